/*
 * Tests myjdb's shopping list, cart, history, saved-list and coupon code on the list "My Store".
 * setUp adds a store row for that list and names it in the SHOP_LIST setting. It then puts taxable
 * Milk (2 at 1.50) and untaxed Bread (1 at 3.00) on the list, so the full total is 6.00.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyjdbListsTest {

	private static final String LIST = "My Store";
	private myjdb mDbHelper;
	private int milk, bread;

	@Before
	public void setUp() {
		mDbHelper = new myjdb(RuntimeEnvironment.getApplication()).open();
		mDbHelper.dbio_raw("insert into lshop ( lshop_name, lshop_taxrate0, lshop_taxrate1, lshop_taxrate2, lshop_taxrate3, "
				+ " lshop_priceplan, lshop_mcat, lshop_scard, lshop_discount1, lshop_discount2, lshop_sortlist ) "
				+ " values ( 'My Store', '0', '0', '0', '0', '0', 0, 0, 0, 0, '' )");
		mDbHelper.put_settings("SHOP_LIST", LIST, "S");
		mDbHelper.initProductsRaw("Milk", 1);
		mDbHelper.initProductsRaw("Bread", 1);
		milk = mDbHelper.dbio_lookup("products", "prod_name", "Milk");
		bread = mDbHelper.dbio_lookup("products", "prod_name", "Bread");
		mDbHelper.dbio_raw("update products set prod_taxable = '1' where _id = " + milk);
		mDbHelper.db_add_shoppinglist(LIST, false, milk, 2, "", "1.50", "", "", "", "");
		mDbHelper.db_add_shoppinglist(LIST, false, bread, 1, "", "3.00", "", "", "", "");
	}

	@After
	public void tearDown() {
		mDbHelper.close();
	}

	/**
	 * Converts a product id into that product's row id on LIST, which is what the crossoff and
	 * coupon calls take.
	 */
	private int row(int ioid) {
		return mDbHelper.dbl_isProductOnList(ioid, LIST);
	}

	@Test
	public void checkingOffMovesTotalsAndTax() {
		// Crossing off Milk moves 2 × 1.50 into the checked part of the list.
		mDbHelper.crossoff_shoppinglist(row(milk), true, 2);
		assertEquals(1, mDbHelper.count_shoppinglist(" and ( sl_crossed = 'V' )"));
		// 6.0 is the whole list: 2 × 1.50 + 1 × 3.00.
		assertEquals(6.0, mDbHelper.db_sum_slist_cart(LIST, 0, ""), 0.001);
		assertEquals(3.0, mDbHelper.db_sum_slist_cart(LIST, -1, " and ( sl_crossed = 'V' )"), 0.001);
		// A rate of 10 applied to the crossed, taxable Milk total of 3.00 gives 0.30. Bread is not
		// taxable.
		assertEquals(0.30, mDbHelper.db_sum_tax(LIST, "All", "V", -1, true, "10", "0", "0", "0"), 0.001);
		// Only the uncrossed Bread row comes back.
		Cursor c = mDbHelper.fillShop(LIST, "All", "A-Z", false, "", "", 1, 0, "", "", true);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(bread, c.getInt(c.getColumnIndex("io_id")));
		c.close();
	}

	@Test
	public void cartClearsIntoHistory() {
		mDbHelper.crossoff_shoppinglist(row(milk), true, 2);
		// db_prep_stock must run before the cart is read, and the cart must be stored in history
		// before it is cleared.
		mDbHelper.db_prep_stock(LIST, "");
		Cursor c = mDbHelper.get_shoppingcart("V", LIST);
		assertEquals(1, c.getCount());
		c.close();
		mDbHelper.db_store_history(LIST, false);
		mDbHelper.db_clear_cart(LIST, "", "true");
		assertEquals(1, mDbHelper.dbio_count("hist", "hist_type = 'SHOP' and hist_ioid = " + milk));
		// After clearing, Milk is gone from the list, Bread remains, and the cart table is empty.
		assertEquals(1, mDbHelper.countShoplist(1, LIST));
		assertEquals(0, mDbHelper.dbio_rcount("select count(*) from shoppingcart"));
	}

	@Test
	public void savedListLoadsBack() {
		mDbHelper.db_save_savedlist(LIST, "Weekly");
		mDbHelper.clear_shoppinglist(LIST, "");
		assertEquals(0, mDbHelper.countShoplist(1, LIST));
		mDbHelper.db_load_savedlist("Weekly", LIST, "Any Store");
		assertEquals(2, mDbHelper.countShoplist(1, LIST));
		// The same 6.0 total shows that the loaded rows kept their quantities and prices.
		assertEquals(6.0, mDbHelper.db_sum_slist_cart(LIST, 0, ""), 0.001);
	}

	@Test
	public void linkedCouponCountsInCouponSum() {
		mDbHelper.dbio_coupons(true, 0, "", "0", "", 0, "1", "", "", "Milk", "", "", "", "", "", "", "0.50", "", "",
				"", "", "", "", "", "", "", "", "", "V", "", "", "");
		int cpn = mDbHelper.dbio_rlookup("select max( _id ) from coupons");
		// The coupon is linked to Milk's list row, not to the product id.
		mDbHelper.insert_couponslink(null, Integer.toString(cpn), Integer.toString(row(milk)), "V");
		assertEquals(1, mDbHelper.db_count_coupons());
		assertEquals(0.50, mDbHelper.db_sum_coupons(), 0.001);
		assertTrue(mDbHelper.getCoupons(row(milk), 2).startsWith("Milk"));
	}

	@Test
	public void emptyListHasZeroTotals() {
		mDbHelper.clear_shoppinglist(LIST, "");
		assertEquals(0, mDbHelper.count_shoppinglist(""));
		assertEquals(0.0, mDbHelper.db_sum_slist_cart(LIST, 0, ""), 0.0);
		// An empty list sums to exactly zero. Delta 0.0 allows no rounding.
		assertEquals(0.0, mDbHelper.db_sum_tax(LIST, "All", "All", 0, true, "10", "0", "0", "0"), 0.0);
		assertEquals(0.0, mDbHelper.db_sum_coupons(), 0.0);
	}
}
