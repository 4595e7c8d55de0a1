package jalvevan.gtracker;

import static jalvevan.gtracker.RecipeJobsTest.db;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	private final AppHost host = new AppHost();

	/** Answers the popup in front with its row n (the rows are dates of today's weeks). */
	private String chooseRow(int n) {
		Utilities_popup p = host.followTo(Utilities_popup.class);
		ListView list = (ListView) p.findViewById(R.id.myListView);
		View row = list.getAdapter().getView(n, null, list);
		String text = AppHost.texts(row);
		host.choose(text.substring(0, text.indexOf(" |")));
		return text;
	}

	/** The row view the Menus list shows at the row that holds text. */
	private View rowView(Menus m, String text) {
		ListView lv = (ListView) m.findViewById(R.id.my_ListView);
		// back in front, the system requeries the screen's managed cursor (Activity.performRestart)
		((android.widget.CursorAdapter) lv.getAdapter()).getCursor().requery();
		return lv.getAdapter().getView(RecipeJobsTest.row(lv, text), null, lv);
	}

	@Test
	public void planAWeekOfMeals() {
		Shop s = host.startTo(Shop.class);
		RecipeJobsTest.recipe("Chili", "Beans", "Corn", 0);
		Menus m = RecipeJobsTest.go(host, s, "Menus", Menus.class);
		m.findViewById(R.id.btnAdd).performClick();
		chooseRow(1);
		m = host.followTo(Menus.class);
		assertEquals(1, db().dbio_ret_int("select count(*) from wmh"));
		assertEquals(7, db().dbio_ret_int("select count(*) from wmd"));
		// the same week again is found, not made again
		m.findViewById(R.id.btnAdd).performClick();
		chooseRow(1);
		m = host.followTo(Menus.class);
		assertEquals(1, db().dbio_ret_int("select count(*) from wmh"));
		m = addMeal(m, "Dinner", "Chili");
		assertEquals("Dinner", db().dbio_ret_rstring("select lmenu_name from wmm, rcph, lmenu where wmm_rcph_id = rcph._id and lmenu._id = wmm_type and rcph_name = 'Chili'"));
		rowView(m, "Chili").findViewById(R.id.ivCheckmark).performClick();
		assertEquals("true", db().dbio_ret_rstring("select wmm_checked from wmm"));
		// a meal type no recipe has still goes with the meal, picked from all recipes
		m = addMeal(m, "Breakfast", "Chili");
		assertEquals("Breakfast", db().dbio_ret_rstring("select lmenu_name from wmm, lmenu where lmenu._id = wmm_type and wmm_checked <> 'true'"));
		m.findViewById(R.id.btnTrashcan).performClick();
		chooseRow(1);
		RecipeJobsTest.zalert(host, R.id.btn_prompt1);
		host.followTo(Menus.class);
		assertEquals(0, db().dbio_ret_int("select count(*) from wmh") + db().dbio_ret_int("select count(*) from wmd") + db().dbio_ret_int("select count(*) from wmm"));
	}
	/** Adds a meal of the meal type and recipe on the first day through the day's Add Meal; back in Menus. */
	private Menus addMeal(Menus m, String type, String recipe) {
		ListView lv = (ListView) m.findViewById(R.id.my_ListView);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.llAddMeal).performClick();
		host.followTo(menus_addmeal.class);
		host.choose(type);
		RecipeJobsTest.tap((ListView) host.followTo(menus_addmeal.class).findViewById(R.id.my_ListView), recipe);
		return host.followTo(Menus.class);
	}

	/** One week (the first offered), Chili on its first day and Tacos on its second, both for Dinner; Beans of both linked to Beef. */
	private Menus week(boolean pro) {
		if (pro)
			AppHost.installProKey();
		Shop s = host.startTo(Shop.class);
		int beef = db().dbio_lookup("products", "prod_name", "Beef");
		RecipeJobsTest.recipe("Chili", "Beans", "Corn", beef);
		RecipeJobsTest.recipe("Tacos", "Beans", "Cheese", beef);
		Menus m = RecipeJobsTest.go(host, s, "Menus", Menus.class);
		m.findViewById(R.id.btnAdd).performClick();
		chooseRow(1);
		int wmh = db().dbio_ret_int("select _id from wmh");
		String dinner = Integer.toString(db().dbio_lookup("lmenu", "lmenu_name", "Dinner"));
		for (String[] meal : new String[][] { { "Chili", "0" }, { "Tacos", "1" } })
			db().manage_wmm(0, 0, wmh, db().dbio_ret_int("select _id from wmd order by wmd_rdate limit 1 offset " + meal[1]), dinner,
					db().dbio_lookup("rcph", "rcph_name", meal[0]), "", "");
		m = host.followTo(Menus.class);
		rowView(m, "Chili");
		return m;
	}

	private void option(Menus m, String choice) {
		m.findViewById(R.id.btnOptions).performClick();
		host.choose(choice);
	}

	private String meals() {
		return db().dbio_ret_rstring("select group_concat(rcph_name || '@' || strftime('%w', wmd_rdate), ',') from"
				+ " (select rcph_name, wmd_rdate from wmm, rcph, wmd where rcph._id = wmm_rcph_id and wmd._id = wmm_wmd_link order by wmd_rdate, rcph_name)");
	}

	// (edit and remove by long press)
	@Test
	public void weekToShoppingList() {
		Menus m = week(false);
		m.findViewById(R.id.btnShoplist).performClick();
		m = host.followTo(Menus.class); // "Tap meal in week to add !"
		ListView lv = (ListView) m.findViewById(R.id.my_ListView);
		RecipeJobsTest.tap(lv, "Tacos");
		recipe_saved_lists sl = host.followTo(recipe_saved_lists.class);
		sl.findViewById(R.id.btnAddAll).performClick();
		sl.findViewById(R.id.btnAddChecked).performClick();
		assertEquals("Beef|4.0", db().dbio_ret_rstring("select group_concat(prod_name || '|' || sl_quantity) from shoppinglist, products where sl_io_id = products._id"));

		m = host.followTo(Menus.class);
		option(m, "View Inventory");
		host.choose("All");
		assertTrue(host.dialogs.toString(), host.followTo(Menus.class) != null && host.dialogs.get(host.dialogs.size() - 1).contains("All not a valid selection."));
		option(m, "View Inventory");
		host.choose(db().dbio_ret_rstring("select wmh_ddate from wmh"));
		RecipeJobsTest.tap((ListView) host.followTo(recipe_view_inv.class).findViewById(R.id.my_ListView), "Beans");
		assertEquals("Beef already on Shopping List", RecipeJobsTest.toast());
		host.tap(host.top().findViewById(R.id.btnLeft));

		m = host.followTo(Menus.class);
		RecipeJobsTest.longTap((ListView) m.findViewById(R.id.my_ListView), "Chili");
		host.choose("Edit");
		RecipeJobsTest.tap((ListView) host.followTo(menus_addmeal.class).findViewById(R.id.my_ListView), "Tacos");
		m = host.followTo(Menus.class);
		assertEquals("Tacos@" + dow(0) + ",Tacos@" + dow(1), meals());
		RecipeJobsTest.longTap((ListView) m.findViewById(R.id.my_ListView), "Tacos");
		host.choose("Remove");
		RecipeJobsTest.zalert(host, R.id.btn_prompt1);
		host.followTo(Menus.class);
		assertEquals(1, db().dbio_ret_int("select count(*) from wmm"));
	}

	/** In Save Menu mode: the week header tapped, then name typed in the popup's field and its Add/Edit button. */
	private void saveWeek(Menus m, String name) {
		rowView(m, "Chili").findViewById(R.id.tvWeekName).performClick();
		Utilities_popup p = host.followTo(Utilities_popup.class);
		((android.widget.EditText) p.findViewById(R.id.etAddField)).setText(name);
		host.tap(p.findViewById(R.id.btnAddEdit));
		host.followTo(Menus.class);
	}

	@Test
	public void saveLoadAndSwapMenus() {
		Menus m = week(true);
		option(m, "Save Menu");
		host.followTo(Menus.class); // "Tap week header of week to save!"
		saveWeek(m, "");
		assertTrue(host.dialogs.get(host.dialogs.size() - 1).contains("We cannot save a list without a name!"));
		saveWeek(m, "Fiesta");
		assertEquals(2, db().dbio_ret_int("select count(*) from wmm_s where wmm_s_name = 'Fiesta'"));
		option(m, "Load Menu");
		host.followTo(Menus.class);
		assertTrue(host.dialogs.get(host.dialogs.size() - 1).contains("You can only load data into a blank week!"));

		option(m, "Swap Meal");
		host.followTo(Menus.class);
		RecipeJobsTest.tap((ListView) m.findViewById(R.id.my_ListView), "Chili");
		host.followTo(Menus.class); // "Tap meal to swap-to!"
		RecipeJobsTest.tap((ListView) m.findViewById(R.id.my_ListView), "Tacos");
		assertEquals("Tacos@" + dow(0) + ",Chili@" + dow(1), meals());

		m.findViewById(R.id.btnAdd).performClick();
		chooseRow(2);
		m = host.followTo(Menus.class);
		option(m, "Load Menu");
		RecipeJobsTest.tap((ListView) host.followTo(menus_load_list.class).findViewById(R.id.my_ListView), "Fiesta");
		host.choose(db().dbio_ret_rstring("select wmh_ddate from wmh order by wmh_rdate desc limit 1"));
		host.followTo(Menus.class);
		assertEquals("Tacos@" + dow(0) + ",Chili@" + dow(1) + ",Chili@" + dow(0) + ",Tacos@" + dow(1), meals());
	}

	// (Pro) Swap Days, a day tapped then another, trades their meals
	@Test
	public void swapDays() {
		Menus m = week(true);
		option(m, "Swap Days");
		m = host.followTo(Menus.class); // "Tap day to swap!"
		ListView lv = (ListView) m.findViewById(R.id.my_ListView);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, lv.getAdapter().getItemId(0));
		host.followTo(Menus.class); // "Tap day to swap-to!"
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getAdapter().getItemId(1));
		ShadowLooper.idleMainLooper();
		assertEquals("Tacos@" + dow(0) + ",Chili@" + dow(1), meals());
	}

	/** The weekday (strftime %w) of day n of the week. */
	private String dow(int n) {
		return db().dbio_ret_rstring("select strftime('%w', wmd_rdate) from wmd order by wmd_rdate limit 1 offset " + n);
	}
}
