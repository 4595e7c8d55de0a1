/*
 * Tests myjdb's lookups and upkeep of stores, lists, categories, buddies and messages, using the
 * instance that myjdb.getInstance returns. Each test adds its own rows by name and reads them back
 * through the lookup methods.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertArrayEquals;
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
public class MyjdbLookupsTest {

	private myjdb db;

	@Before
	public void setUp() {
		db = myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void storeAndListAreAddedRenamedAndRemoved() {
		db.dbio_lstore(true, 3, "Corner Shop", -256, -16777216, 0);
		db.dbio_lstore(true, 3, "Market", -256, -16777216, 0);
		assertEquals(0, db.dbl_lstore("Corner Shop"));
		assertEquals(3, db.dbl_lstore("Market"));

		int list = (int) db.insert_lshop("Weekly", "7", "", "", "1", "", "", "3");
		db.dbio_raw("insert into shoppinglist (sl_cart, sl_io_id, sl_quantity, sl_note) values ('Weekly', 1, 1, '')");
		db.update_lshop(list, "Monthly", "7", "", "", "1", "", "", "3");
		// Renaming the lshop row does not touch shoppinglist. This second call moves the list's
		// rows from Weekly to Monthly.
		db.update_lshop_slist("Weekly", "Monthly");
		assertEquals("1", db.dbl_taxrate("Monthly", 4));
		assertEquals(1, db.dbio_rcount("select count(*) from shoppinglist where sl_cart = 'Monthly'"));
		// the list picker shows "(checked/total) name"; a list takes its store's colours
		assertArrayEquals(new int[] {-256, -16777216, 0}, db.dbio_getShopColors("(0/1) Monthly"));

		db.delete_lshop("Monthly");
		assertEquals(0, db.get_shoplist_id("Monthly"));
		// Deleting the list also removed its shoppinglist row.
		assertEquals(0, db.dbio_rcount("select count(*) from shoppinglist"));
	}

	@Test
	public void categoryInUseIsNotRemoved() {
		int list = (int) db.insert_lshop("Weekly", "", "", "", "", "", "", "0");
		int cat = (int) db.insert_category("Snacks", "V", 1, "99", 0);
		assertTrue(db.dbl_lcats_id("Snacks", list) > 0);
		db.update_lcat(cat, "Chips", 1, "V", "99", 0);
		assertEquals(cat, db.dbl_category("Chips"));
		assertEquals(cat, db.manage_Category("Chips", 0, 0));

		ContentValues cv = new ContentValues();
		Cursor c = db.mDb.rawQuery("pragma table_info(products)", null);
		while (c.moveToNext())
			if (c.getInt(c.getColumnIndex("notnull")) == 1) cv.put(c.getString(1), "");
		c.close();
		cv.put("prod_category", cat);
		long prod = db.mDb.insert("products", null, cv);

		// While a product uses the category, ok_remove_category names the blocking table instead
		// of returning "OK".
		assertEquals("Products", db.ok_remove_category(cat));
		db.mDb.delete("products", "_id = " + prod, null);
		assertEquals("OK", db.ok_remove_category(cat));
		assertTrue(db.delete_lcat(cat));
		assertEquals(0, db.dbl_lcats_id("Chips", list));
	}

	@Test
	public void activeBuddyIsTheOneMadeActive() {
		// With no buddies added, the profile is still an array of five.
		assertEquals(5, db.db_get_profile(true).length);
		db.dbio_buddy("ADD", 0, "me", "pw", "Me", "ME", "me@x", "false", "B", "", "", "");
		db.dbio_buddy("ADD", 0, "c1", "", "Ann", "ANN", "a@x", "false", "true", "", "", "");
		db.dbio_buddy("ADD", 0, "c2", "", "Bob", "BOB", "b@x", "false", "", "", "", "");
		int bob = db.dbio_rcount("select _id from buddy where buddy_custid = 'c2'");

		// Making Bob active leaves him the only active buddy, while the profile read with true
		// still returns "me".
		db.active_buddy(bob);

		assertEquals("c2", db.db_get_profile(false)[1]);
		assertEquals(1, db.dbio_rcount("select count(*) from buddy where buddy_active = 'true'"));
		assertEquals("me", db.db_get_profile(true)[1]);
	}

	@Test
	public void messageIsListedThenHidden() {
		String shown = "select count(*) from mess where mess_type != 'INFO' and mess_active != 'H'";
		db.manage_mess(0, "All", "m1.html", "2024-01-02", "Hello", "V");
		assertEquals(1, db.dbio_rcount(shown));
		int id = db.dbio_rcount("select _id from mess where mess_title = 'Hello'");

		// Setting mess_active to 'H' drops the message from the shown count without deleting it.
		db.dbio_raw("update mess set mess_active = 'H' where _id = " + id);
		assertEquals(0, db.dbio_rcount(shown));
	}
}
