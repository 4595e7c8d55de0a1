/*
 * Tests myjdb's inventory, recipe, weekly menu and task code. The tests add rows with myjdb calls
 * or direct inserts, then read them back with SQL. The product helper writes a products row
 * directly, so the stock test controls the reorder level and price.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyjdbStockTest {

	private myjdb db;

	@Before
	public void setUp() {
		db = myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	private int product(String name, int reorder) {
		ContentValues cv = new ContentValues();
		// As in the category test, each not-null column gets "" so the insert works whatever the
		// schema holds. The row id returned as a long is cast to int.
		Cursor c = db.mDb.rawQuery("pragma table_info(products)", null);
		while (c.moveToNext())
			if (c.getInt(c.getColumnIndex("notnull")) == 1) cv.put(c.getString(1), "");
		c.close();
		cv.put("prod_brandname", name);
		cv.put("prod_reorder", reorder);
		cv.put("price", 2.5);
		return (int) db.mDb.insert("products", null, cv);
	}

	@Test
	public void stockIsUsedUpAndExpiredItemsCount() {
		db.dbio_raw(myjdb_constants.ADD_HOME);
		int home = db.current_lloc_id("Home");
		int milk = product("Milk", 3);
		int id = (int) db.insert_items(db.current_iloc(), milk, home, 1);
		// The item's quantity goes from 1 to 2 before one is deducted.
		db.update_items_qty(id, 2, -1);
		// deduct one, as the Inventory tap does
		db.update_items_with_expire("_id = " + id, milk, home, 1, db.today(), "", -1);
		// A second batch dated three days back is the one expired item that invExpire counts.
		db.insert_items_w_date(1, milk, home, 1, db.today(), db.calc_date(-3));

		Cursor c = db.fillInventory(101, "Home", "All", "A-Z", false, " and items._id = " + id, "", false, "", false);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(c.getColumnIndex("quantity")));
		// quantity covers this row only, while tot_qty adds the expired batch: 1 + 1 = 2.
		assertEquals(2, c.getInt(c.getColumnIndex("tot_qty")));
		assertEquals("Home", c.getString(c.getColumnIndex("lloc_name")));
		c.close();
		assertEquals(1, db.invExpire(-1));

		// two on hand against a reorder level of 3: LOW lists both rows, the reorder list needs 1
		c = db.fillInventory(101, "All", "All", "A-Z", false, "LOW", "", false, "", false);
		assertEquals(2, c.getCount());
		c.close();
		db.build_reorder_list();
		assertEquals(1, db.dbio_rcount("select savl_quantity from savedlist where savl_name = 'Reorder List'"));
	}

	@Test
	public void recipeReadsBackInOrderAfterSort() {
		String r = Long.toString(db.manage_rcph(1, "0", "0", "Soup", "", "", "Any", "Any", "Any", "4", "", "", "",
				"", "5", "5", "", "", "", "V", "", "", db.today(), ""));
		db.dbio_rcpi(true, "0", "0", r, "1", "", "Onion", "1", "1", "1", "1", "", "", "", "");
		db.dbio_rcpi(true, "0", "0", r, "2", "", "Carrot", "2", "2", "2", "2", "", "", "", "");
		db.dbio_rcpd(true, "0", "0", r, "1", "Boil water");

		String[] sorted = { "Carrot", "Onion" };
		for (int i = 0; i < sorted.length; i++)
			db.update_rcpi_sort(db.dbl_rcpi_id(db.rInt(r), sorted[i]), i);

		Cursor c = db.dbio_rselect("select rcpi_desc from rcpi where rcpi_link = " + r + " order by rcpi_sort");
		c.moveToFirst();
		assertEquals("Carrot", c.getString(0));
		c.moveToNext();
		assertEquals("Onion", c.getString(0));
		c.close();
		assertTrue(db.dbl_rcpd_id(db.rInt(r), "Boil water") > 0);
		assertEquals(2, db.recipe_count_link(false, r));
	}

	@Test
	public void mealIsStoredInItsWeekAndRemoved() {
		int week = (int) db.manage_wmh(0, "2024-01-01", "Mon Jan 01 - Sun Jan 07", "");
		db.insert_wmd(0, week, "2024-01-01", "Jan 01  Monday", "");
		int day = db.dbio_rlookup("select _id from wmd where wmd_wmh_link = " + week);
		// menus_addmeal passes the day link in the week's place
		int meal = (int) db.manage_wmm(0, 0, day, day, "6", 1, "", "Pizza");
		// The row's wmm_wmh_link is still the week, even though the day id was passed in the
		// week's place.
		assertEquals(week, db.dbio_rlookup("select wmm_wmh_link from wmm where _id = " + meal));

		db.dbio_delete("wmm", meal);
		assertEquals(0, db.dbio_count("wmm", ""));
	}

	@Test
	public void taskIsAddedCheckedAndRemoved() {
		db.insert_tasks("My First List", "Call", "", "", "General", 1, "2024-01-02", "", "", "", "", "", db.today());
		int id = db.dbio_rlookup("select _id from todo where todo_title = 'Call'");
		db.update_tasks(id, "My First List", "Call", "", "", "General", 1, "2024-01-02", "", "", "", "V", "", db.today());
		assertEquals("V", db.dbio_ret_string("select todo_checked from todo where _id = " + id));

		db.dbio_delete("todo", id);
		assertEquals(0, db.dbio_count("todo", ""));
	}
}
