/*
 * Drives the recipe screens end to end under Robolectric: each test starts at Shop through an
 * AppHost, moves on with option buttons and popup choices, uses followTo to take the activity in
 * front, and checks the result in the myjdb tables, toasts or dialog texts. The static helpers
 * (db, go, recipe, row, tap, longTap, zalert, type, toast) are shared with other test classes,
 * which seed recipes and pick list rows the same way. UI steps are followed by
 * ShadowLooper.idleMainLooper so posted work has run before anything is asserted. Pro features
 * need AppHost.installProKey before Shop starts, and network replies come from stubs.WebServers.
 */
package jalvevan.gtracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecipeJobsTest {

	/**
	 * JUnit builds a new test instance for every test method, so each test drives its own host.
	 */
	private final AppHost host = new AppHost();

	/**
	 * Static so other test classes can import it; it returns whatever myjdb.getInstance hands back
	 * for the Robolectric application, and every query in these tests goes through it.
	 */
	static myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Shop ▸ Select Screen ▸ name. */
	static <T extends Activity> T toScreen(AppHost host, String name, Class<T> cls) {
		return go(host, host.startTo(Shop.class), name, cls);
	}

	/**
	 * btnLOptions opens the screen list on the from activity; the popup row named name is chosen,
	 * and the activity of type cls that then comes to front is returned.
	 */
	static <T extends Activity> T go(AppHost host, Activity from, String name, Class<T> cls) {
		from.findViewById(R.id.btnLOptions).performClick();
		host.choose(name);
		return host.followTo(cls);
	}

	/** A recipe with two ingredients (the first linked to a product) and two directions. */
	static String recipe(String name, String ing1, String ing2, int prodId) {
		myjdb db = db();
		// Header fields are meal type Dinner, cuisine Mexican, main ingredient Beef and servings
		// 4; findRecipes counts on the Dinner default, and communityRecipes expects the servings
		// of 4 back after a round trip. The returned id is a string because the ingredient and
		// direction calls take their link as a string.
		String id = Long.toString(db.manage_rcph(1, "0", "0", name, "desc", "", "Dinner", "Mexican", "Beef", "4", "", "", "", "",
				"0", "0", "", "", "", "V", "", "", "2024-01-01", ""));
		// The first ingredient gets quantity 2 and sort 1, the second quantity 1 and sort 2, which
		// is why a loaded copy reads "Beans|2,Corn|1"; i1 is kept so the product link can point at
		// it.
		long i1 = db.dbio_rcpi(true, "0", "0", id, "1", "", ing1, "2", "2", "2", "0", "", "", "V", "");
		db.dbio_rcpi(true, "0", "0", id, "2", "", ing2, "1", "1", "1", "0", "", "", "V", "");
		// A prodId of 0 or less leaves the first ingredient without a product; Tacos and Pancakes
		// in findRecipes are seeded this way.
		if (prodId > 0)
			db.insert_rcpil(null, Long.toString(i1), Integer.toString(prodId), "V", "2");
		// Sorts 1 and 2 fix the direction order that the drag and load checks read back.
		db.dbio_rcpd(true, "0", "8", id, "1", "Brown the meat.");
		db.dbio_rcpd(true, "0", "8", id, "2", "Simmer an hour.");
		return id;
	}

	/**
	 * Idles the looper first so a pending requery or adapter change is in the list. Views are
	 * built with getView, so rows that are not on screen are searched as well. The first row whose
	 * text contains text wins, so the search text must not also occur in an earlier row; a miss
	 * fails with the row count.
	 */
	static int row(ListView lv, String text) {
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if ((" | " + AppHost.texts(lv.getAdapter().getView(i, null, lv)) + " |").contains(text))
				return i;
		throw new AssertionError("no row " + text + " in " + lv.getAdapter().getCount() + " rows");
	}

	static void tap(ListView lv, String text) {
		int i = row(lv, text);
		// A fresh row view, the position and the adapter id are passed as a real tap would pass
		// them; idling afterwards lets a started activity or dialog appear before the caller
		// follows it.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	static void longTap(ListView lv, String text) {
		int i = row(lv, text);
		// Calls the list's long-click listener directly with the same view, position and id that
		// tap uses, then idles for the popup it opens.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	/** Answers the zalert in front with its button (R.id.btn_prompt1 yes/ok, 2 no, 3 third). */
	static void zalert(AppHost host, int button) {
		// followTo makes sure the zalert activity is in front before its dialog's button is looked
		// up on the latest dialog.
		host.followTo(zalert.class);
		host.tap(ShadowDialog.getLatestDialog().findViewById(button));
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast is returned, so each check must come right after the step that shows
	 * its toast.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts (with the ProKey when pro), adds recipe Chili (Beans linked to Beef, Corn), opens it. */
	private recipe_view openChili(boolean pro) {
		if (pro)
			AppHost.installProKey();
		// Beef is looked up by name among the products that are already there, and Beans is linked
		// to it.
		Shop s = host.startTo(Shop.class);
		recipe("Chili", "Beans", "Corn", db().dbio_lookup("products", "prod_name", "Beef"));
		return open(go(host, s, "Recipes", Recipes.class), "Chili");
	}

	private recipe_view open(Recipes r, String name) {
		tap((ListView) r.findViewById(R.id.my_ListView), name);
		return host.followTo(recipe_view.class);
	}

	private void option(Activity a, String choice) {
		a.findViewById(R.id.btnOptions).performClick();
		host.choose(choice);
	}

	@Test
	public void createRecipeHeader() {
		Recipes r = toScreen(host, "Recipes", Recipes.class);
		r.findViewById(R.id.btnAdd).performClick();
		recipe_edit_header h = host.followTo(recipe_edit_header.class);
		h.findViewById(R.id.btnOk).performClick();
		assertEquals("Cannot save recipe with no name!", toast());
		// The same header instance still in front shows the empty-name save stayed on the screen;
		// the row count then shows nothing was written.
		assertSame(h, host.followTo(recipe_edit_header.class));
		assertEquals(0, db().dbio_ret_int("select count(*) from rcph"));

		type(h, R.id.xmlName, "Chili");
		type(h, R.id.xmlServings, "4");
		h.findViewById(R.id.xmlMealType).performClick();
		host.choose("Dinner");
		h.findViewById(R.id.xmlCuisine).performClick();
		host.choose("Mexican");
		h.findViewById(R.id.xmlMainIng).performClick();
		host.choose("Beef");
		// Following again after the three popups returns to the header before OK is pressed.
		h = host.followTo(recipe_edit_header.class);
		h.findViewById(R.id.btnOk).performClick();
		recipe_view v = host.followTo(recipe_view.class);
		assertEquals("Chili", ((EditText) v.findViewById(R.id.etNameView)).getText().toString());
		assertEquals("Dinner|Mexican|Beef|4", db().dbio_ret_rstring(
				"select rcph_meal_type || '|' || rcph_cuisine || '|' || rcph_main_ing || '|' || rcph_servings from rcph where rcph_name = 'Chili'"));
		v.findViewById(R.id.btnLeft).performClick();
		r = host.followTo(Recipes.class);
		// row throws if the new recipe is missing from the Recipes list.
		row((ListView) r.findViewById(R.id.my_ListView), "Chili");
	}

	@Test
	public void editIngredientsAndDirections() {
		recipe_view v = openChili(true);
		option(v, "Edit Ingredients");
		recipe_edit_ingredients ei = host.followTo(recipe_edit_ingredients.class);
		// OK with both fields empty only toasts "No data to save.".
		ei.findViewById(R.id.btnOk).performClick();
		assertEquals("No data to save.", toast());
		type(ei, R.id.xmlDesc, "Chili powder");
		// The mixed number "1 1/2" is stored as rcpi_rqty 1.5, as checked below.
		type(ei, R.id.etQty, "1 1/2");
		ei.findViewById(R.id.btnOk).performClick();
		// a barcode scanned in the product list picks its product too
		db().dbio_raw("update products set prod_barcode = '0123456789012' where prod_name = 'Milk'");
		ei.findViewById(R.id.btnList).performClick();
		host.followTo(setup_product_catalog.class).findViewById(R.id.btnScan).performClick();
		TablesJobsTest.typeScan(host, "0123456789012");
		ei = host.followTo(recipe_edit_ingredients.class);
		assertTrue(((EditText) ei.findViewById(R.id.xmlDesc)).getText().toString().contains("Milk"));
		ei.findViewById(R.id.btnList).performClick();
		tap(host.followTo(setup_product_catalog.class).getListView(), "Onions");
		ei = host.followTo(recipe_edit_ingredients.class);
		// Picking Onions from the catalog replaces the Milk text, so only Onions is saved as a new
		// ingredient.
		assertEquals("Onions", ((EditText) ei.findViewById(R.id.xmlDesc)).getText().toString().trim());
		ei.findViewById(R.id.btnOk).performClick();
		zalert(host, R.id.btn_prompt1);
		ei = host.followTo(recipe_edit_ingredients.class);
		assertEquals("1.5", db().dbio_ret_rstring("select rcpi_rqty from rcpi where rcpi_desc = 'Chili powder'"));
		assertEquals(db().dbio_lookup("products", "prod_name", "Onions"), db().dbio_ret_int(
				"select rcpil_io_id from rcpil, rcpi where rcpil_link = rcpi._id and rcpi_desc = 'Onions'"));
		// Onions (last) is dragged onto the first row
		ei.findViewById(R.id.btnNew1).performClick();
		// The rows are Beans, Corn, Chili powder and Onions at positions 0 to 3; dropping 3 over 0
		// gives the order Onions, Beans, Corn, Chili powder once Save has written rcpi_sort.
		drag(host.followTo(Utilities_DragNdrop.class), 3, 0);
		host.followTo(recipe_edit_ingredients.class).findViewById(R.id.btnLeft).performClick();
		assertEquals("Onions,Beans,Corn,Chili powder", db().dbio_ret_rstring(
				"select group_concat(rcpi_desc, ',') from (select rcpi_desc from rcpi order by rcpi_sort)"));

		option(host.followTo(recipe_view.class), "Edit Directions");
		recipe_edit_directions ed = host.followTo(recipe_edit_directions.class);
		type(ed, R.id.xmlDesc, "Serve hot.");
		ed.findViewById(R.id.btnOk).performClick();
		ed.findViewById(R.id.btnNew1).performClick();
		// Serve hot. is added after the two seeded directions at position 2; dropping it over 1
		// puts it between Brown the meat. and Simmer an hour.
		drag(host.followTo(Utilities_DragNdrop.class), 2, 1);
		host.followTo(recipe_edit_directions.class).findViewById(R.id.btnLeft).performClick();
		assertEquals("Brown the meat.,Serve hot.,Simmer an hour.", db().dbio_ret_rstring(
				"select group_concat(rcpd_directions, ',') from (select rcpd_directions from rcpd order by rcpd_sort)"));
		host.followTo(recipe_view.class);
	}

	/** Long press on row from, move, lift over row to, then Save. */
	private void drag(Utilities_DragNdrop d, int from, int to) {
		ListView lv = d.getListView();
		// An exact 480 by 800 measure and layout give the list child views with real positions,
		// which getChildAt and the touch events need.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		View target = lv.getChildAt(to);
		// The drop point is the vertical middle of the target row, and x is 10 pixels from the
		// left edge.
		int y = target.getTop() + target.getHeight() / 2;
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(from), from, from);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; a move then
		// an up at y finishes the drag that the long press started.
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		lv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, y, 0));
		option(d, "Save");
	}

	@Test
	public void cookFromRecipe() {
		AppHost.installProKey();
		Shop s = host.startTo(Shop.class);
		int id = Integer.parseInt(recipe("Chili", "Beans", "Corn", db().dbio_lookup("products", "prod_name", "Beef")));
		// Nutrition record of type R for this recipe with 250 calories, which the panel must show.
		db().manage_nutrition(0, "R", id, "", "250", "", "", "", "", "", "", "", "", "12", "", "", "", "", "", "", "");
		recipe_view v = open(go(host, s, "Recipes", Recipes.class), "Chili");
		ListView lv = (ListView) v.findViewById(R.id.my_ListView);
		// Idling lets the list lay out its children so getChildAt(0) returns the header with the
		// nutrition panel.
		ShadowLooper.idleMainLooper();
		View header = lv.getChildAt(0), panel = header.findViewById(R.id.llNutrition);
		assertEquals(View.GONE, panel.getVisibility());
		// btnNutrition toggles the panel between GONE and VISIBLE on each press.
		header.findViewById(R.id.btnNutrition).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("250", ((TextView) panel.findViewById(R.id.etCalories)).getText().toString());
		header.findViewById(R.id.btnNutrition).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		tap(lv, "Beans");
		tap(lv, "Simmer an hour.");
		// Tapping an ingredient or direction row marks it with check V; Clear Checked sets it back
		// to an empty string.
		assertEquals("V", db().dbio_ret_rstring("select rcpi_check from rcpi where rcpi_desc = 'Beans'"));
		assertEquals("V", db().dbio_ret_rstring("select rcpd_check from rcpd where rcpd_directions = 'Simmer an hour.'"));
		option(v, "Clear Checked");
		assertEquals("", db().dbio_ret_rstring("select rcpi_check from rcpi where rcpi_desc = 'Beans'"));
		option(v, "Resize Recipe");
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("8");
		// Resizing the 4 servings to 8 doubles each quantity, so Beans at 2 shows 4 in its row.
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Resetting the shadow state keeps this dialog from being taken as the latest dialog by
		// later lookups.
		org.robolectric.shadows.ShadowAlertDialog.reset();
		assertTrue(AppHost.texts(lv.getAdapter().getView(row(lv, "Beans"), null, lv)), AppHost.texts(lv.getAdapter().getView(row(lv, "Beans"), null, lv)).contains("4"));
		v.findViewById(R.id.btnRemove).performClick();
		zalert(host, R.id.btn_prompt1);
		host.followTo(Recipes.class);
		// Removing the recipe also removes its ingredients, so both counts drop to 0.
		assertEquals(0, db().dbio_ret_int("select count(*) from rcph"));
		assertEquals(0, db().dbio_ret_int("select count(*) from rcpi"));
	}

	private static String count(Recipes r) {
		// Idles first so the count text reflects the latest filter or search.
		ShadowLooper.idleMainLooper();
		return ((TextView) r.findViewById(R.id.tvCount)).getText().toString().trim();
	}

	/** A filter button of Recipes, answered with the popup row text. */
	private void filter(Recipes r, int button, String text) {
		r.findViewById(button).performClick();
		host.choose(text);
		host.followTo(Recipes.class);
	}

	/**
	 * Chili stays Dinner and Mexican, Tacos becomes Dinner and Tex-Mex, Pancakes becomes Breakfast
	 * and American; popup rows carry their count after two spaces, as in "Dinner  (2)".
	 */
	@Test
	public void findRecipes() throws Exception {
		AppHost.installProKey();
		Shop s = host.startTo(Shop.class);
		int beef = db().dbio_lookup("products", "prod_name", "Beef");
		recipe("Chili", "Beans", "Corn", beef);
		recipe("Tacos", "Beans", "Cheese", 0);
		recipe("Pancakes", "Flour", "Eggs", 0);
		db().dbio_raw("update rcph set rcph_cuisine = 'Tex-Mex' where rcph_name = 'Tacos'");
		db().dbio_raw("update rcph set rcph_meal_type = 'Breakfast', rcph_cuisine = 'American' where rcph_name = 'Pancakes'");
		// the ingredients marked "in inventory" (ckInv), all but Cheese
		db().dbio_raw("update rcpi set rcpi_type = 'V' where rcpi_desc != 'Cheese'");
		Recipes r = go(host, s, "Recipes", Recipes.class);
		assertEquals("( 3 Recipes found )", count(r));
		filter(r, R.id.xmlMealType, "Dinner  (2)");
		assertEquals("( 2 Recipes found )", count(r));
		// the cuisine list counts only the dinners
		filter(r, R.id.xmlCuisine, "Tex-Mex  (1)");
		assertEquals("( 1 Recipes found )", count(r));
		// A long press on a filter button clears that filter, so both cleared give all 3 again.
		r.findViewById(R.id.xmlMealType).performLongClick();
		r.findViewById(R.id.xmlCuisine).performLongClick();
		assertEquals("( 3 Recipes found )", count(r));

		r.findViewById(R.id.btnFind).performClick();
		type(r, R.id.etSearch, "PAN");
		// The search ignores case, so PAN finds Pancakes; text shorter than three letters leaves
		// all recipes shown.
		assertEquals("( 1 Recipes found )", count(r));
		type(r, R.id.etSearch, "pa"); // two letters search nothing
		assertEquals("( 3 Recipes found )", count(r));
		r.findViewById(R.id.btnSearchCancel).performClick();

		filter(r, R.id.btnIngredient, "Has Ingredient");
		ListView ing = (ListView) r.findViewById(R.id.my_prListView);
		// The ingredient list fills in the background, so the looper is idled every 50 ms, for at
		// most 20 seconds, until at least four rows are there.
		for (long end = System.currentTimeMillis() + 20000; (ing.getAdapter() == null || ing.getAdapter().getCount() < 4)
				&& System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		tap(ing, "BEANS");
		assertEquals("( 2 Recipes found )", count(r));
		// Picks add up: BEANS alone matches Chili and Tacos, and BEANS with CORN only Chili.
		tap(ing, "CORN");
		assertEquals("( 1 Recipes found )", count(r));
		row((ListView) r.findViewById(R.id.my_ListView), "Chili");
		r.findViewById(R.id.btnIngredient).performLongClick();
		assertEquals("( 3 Recipes found )", count(r));
		filter(r, R.id.btnIngredient, "Has Ing. & in Inventory");
		assertEquals("( 0 Recipes found )", count(r));
		db().insert_items(0, beef, 1, 5);
		// With 5 Beef in items the inventory filter finds one recipe, since Chili is the only
		// recipe whose ingredient is linked to a product.
		filter(r, R.id.btnIngredient, "Has Ing. & in Inventory");
		assertEquals("( 1 Recipes found )", count(r));

		// the samples come from the backup server: without a profile the load stops at once
		r.findViewById(R.id.btnIngredient).performLongClick();
		option(r, "Load Samples");
		// step runs until the host has no more work, so the whole aborted load has finished before
		// the screens are checked.
		while (host.step())
			ShadowLooper.idleMainLooper();
		assertTrue(host.opened.contains("backup_pt2"));
		assertEquals("( 3 Recipes found )", count(host.followTo(Recipes.class)));
		assertEquals("Profile must be built before using this operation!", toast());
		// with one, they are merged as a restore of recipes is: Chili is there already, Omelet comes
		String id = "7" + System.nanoTime() % 100000000L;
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", id, "passwd", "pw", "custname", "ANN");
		db().dbio_buddy("ADD", 0, id, "pw", "ANN", "ANN", "", "", "B", "", "", "");
		// The stub answers the sample request with records split by a tilde and fields split by
		// bars: a Chili header, an Omelet header with one ingredient Eggs and one direction Beat.;
		// the merge keeps the existing Chili and adds Omelet, giving 4.
		stubs.WebServers.post("https://www.service-one.example/Tools/dbbackup_samples.php", "data", "rcph|1|0|Chili" + "|".repeat(22)
				+ "~rcph|2|0|Omelet|Fluffy||Breakfast|French|Eggs|2" + "|".repeat(16) + "~rcpi|1|0|2|1||Eggs|3|3|3|3||||each|~rcpd|1|0|2|1|Beat.~");
		option(r, "Load Samples");
		zalert(host, R.id.btn_prompt1); // Merge
		assertEquals("( 4 Recipes found )", count(host.followTo(Recipes.class)));
		assertEquals("Eggs|Beat.", db().dbio_ret_rstring("select rcpi_desc || '|' || rcpd_directions from rcph, rcpi, rcpd"
				+ " where rcpi_link = rcph._id and rcpd_link = rcph._id and rcph_name = 'Omelet'"));
	}

	/** Long press on the row that shows name, then qty typed and Save in the quantity dialog. */
	private void editQty(recipe_saved_lists sl, String name, String qty) {
		// The long press opens the quantity dialog for that row; etQty is filled and btn_save
		// pressed.
		longTap(sl.getListView(), name);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etQty)).setText(qty);
		d.findViewById(R.id.btn_save).performClick();
	}

	private String qty(String table, String column, String where) {
		// table and where go straight into the SQL, so the caller supplies the join to products.
		return db().dbio_ret_rstring("select group_concat(" + column + ", ',') from " + table + ", products where " + where);
	}

	@Test
	public void shopOrDeductForRecipe() {
		recipe_view v = openChili(true);
		int beef = db().dbio_lookup("products", "prod_name", "Beef");
		// Corn gets its own product link too, so both ingredients of Chili point at products.
		db().insert_rcpil(null, Integer.toString(db().dbl_rcpi_id(db().dbio_lookup("rcph", "rcph_name", "Chili"), "Corn")),
				Integer.toString(db().dbio_lookup("products", "prod_name", "Corn")), "V", "");
		db().insert_items(0, beef, 1, 5);
		option(v, "Add to Shoplist");
		recipe_saved_lists sl = host.followTo(recipe_saved_lists.class);
		assertTrue(AppHost.texts(sl.findViewById(R.id.btnTitle)).contains("My Store"));
		editQty(sl, "Beef", "a lot");
		// A quantity that is not a number leaves Beef at the recipe's 2.0.
		assertEquals("2.0", qty("savedlist", "savl_quantity", "savl_io_id = products._id and prod_name = 'Beef'"));
		editQty(sl, "Beef", "2.6");
		sl.findViewById(R.id.btnWhole).performClick();
		// After 2.6 is saved, btnWhole turns it into the whole number 3.0.
		assertEquals("3.0", qty("savedlist", "savl_quantity", "savl_io_id = products._id and prod_name = 'Beef'"));
		tap(sl.getListView(), "Beef");
		sl.findViewById(R.id.btnAddChecked).performClick();
		assertEquals("Records added to shopping list!", toast());
		assertEquals("Beef|3.0|My Store", db().dbio_ret_rstring("select group_concat(prod_name || '|' || sl_quantity || '|' || sl_cart)"
				+ " from shoppinglist, products where sl_io_id = products._id"));

		option(host.followTo(recipe_view.class), "Remove from Inventory");
		sl = host.followTo(recipe_saved_lists.class);
		sl.findViewById(R.id.btnAddAll).performClick();
		sl.findViewById(R.id.btnAddChecked).performClick();
		assertEquals("Inventory reduced!", toast());
		// Deducting the recipe takes Beef's 2 from the 5 in stock, leaving 3.0.
		assertEquals("3.0", qty("items", "quantity", "io_id = products._id and prod_name = 'Beef'"));

		option(host.followTo(recipe_view.class), "View Inventory");
		ListView lv = (ListView) host.followTo(recipe_view_inv.class).findViewById(R.id.my_ListView);
		tap(lv, "Beans");
		assertEquals("Beef already on Shopping List", toast());
		// Corn is not on the shopping list yet, so it is added with quantity 1.0.
		tap(lv, "Corn");
		assertEquals("Corn added to Shopping List", toast());
		assertEquals("1.0", qty("shoppinglist", "sl_quantity", "sl_io_id = products._id and prod_name = 'Corn'"));
	}

	/** Moves the host on until done holds (screens that wait for the stand-in). */
	private void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls done for up to 20 seconds; each round fails with the activity in front and the
		// dialogs once past the deadline, idles the looper, and sleeps 50 ms only when the host
		// had no step to take.
		for (long end = System.currentTimeMillis() + 20000; !done.call(); ) {
			assertTrue("timed out, in front: " + host.top() + host.dialogs, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			if (!host.step())
				Thread.sleep(50);
		}
	}

	/** Community Rate or Report from the recipe in front: comment typed, row chosen; returns the reply shown. */
	private String community(recipe_view v, String option, String row, String extra) throws Exception {
		option(v, option);
		Utilities_popup p = host.followTo(Utilities_popup.class);
		((EditText) p.findViewById(R.id.etAddField)).setText("tasty");
		host.choose(row);
		// The rating and comment go out as extras RATE and COMMENT on the started activity; Good
		// maps to 4 and Incomplete to 1, as the callers expect.
		Intent sent = shadowOf(v).peekNextStartedActivity();
		assertEquals(extra, sent.getStringExtra("RATE") + "|" + sent.getStringExtra("COMMENT"));
		int n = host.dialogs.size();
		// The reply counts only once v is back in front and a new dialog other than the Please
		// Wait one has been recorded.
		await(() -> host.top() == v && host.dialogs.size() > n && !host.dialogs.get(host.dialogs.size() - 1).contains("Please Wait"));
		return host.dialogs.get(host.dialogs.size() - 1);
	}

	@Test
	public void communityRecipes() throws Exception {
		// The id in the name makes the community search below match exactly one recipe.
		String id = "7" + System.nanoTime() % 100000000L, name = "Chili " + id;
		stubs.WebServers.start();
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", id, "passwd", "pw", "custname", "ANN");
		AppHost.installProKey();
		Shop s = host.startTo(Shop.class);
		db().dbio_buddy("ADD", 0, id, "pw", "ANN", "ANN", "", "", "B", "", "", "");
		recipe(name, "Beans", "Corn", 0);
		recipe_view v = open(go(host, s, "Recipes", Recipes.class), name);
		option(v, "Community Submit");
		await(() -> host.opened.contains("recipe_public_submit") && host.top() instanceof recipe_view);
		// Renaming the local copy after submitting leaves the loaded copy as the only row under
		// name, so the queries below see only it.
		db().dbio_raw("update rcph set rcph_name = 'My chili'");
		v.findViewById(R.id.btnLeft).performClick();

		option(host.followTo(Recipes.class), "Community Recipes");
		recipe_public rp = host.followTo(recipe_public.class);
		assertEquals("No records found", toast());
		option(rp, "Load or Reload Recipes");
		// Waits for the confirming dialog, which appears only after the background request, before
		// pressing its first button.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt1) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt1).performClick();
		ListView lv = (ListView) rp.findViewById(R.id.my_ListView);
		await(() -> lv.getAdapter().getCount() > 0);
		rp.findViewById(R.id.btnFind).performClick();
		type(rp, R.id.etSearch, id);
		assertEquals("1 Records", ((TextView) rp.findViewById(R.id.count)).getText().toString());
		tap(lv, name);
		webDisplayPage page = host.followTo(webDisplayPage.class);
		page.findViewById(R.id.btnLoad).performClick();
		zalert(host, R.id.btn_prompt1); // "1 Recipes loaded!"
		host.followTo(recipe_public.class);
		// The loaded recipe comes back with active flag C and its servings of 4, and its
		// ingredients and directions in their sort order.
		assertEquals("C 4", db().dbio_ret_rstring("select rcph_active || ' ' || rcph_servings from rcph where rcph_name = '" + name + "'"));
		assertEquals("Beans|2,Corn|1", db().dbio_ret_rstring("select group_concat(rcpi_desc || '|' || rcpi_qty, ',') from (select rcpi_desc,"
				+ " rcpi_qty from rcpi, rcph where rcpi_link = rcph._id and rcph_name = '" + name + "' order by rcpi_sort)"));
		assertEquals("Brown the meat.,Simmer an hour.", db().dbio_ret_rstring("select group_concat(rcpd_directions, ',') from (select"
				+ " rcpd_directions from rcpd, rcph where rcpd_link = rcph._id and rcph_name = '" + name + "' order by rcpd_sort)"));
		host.tap(rp.findViewById(R.id.btnLeft));

		v = open(host.followTo(Recipes.class), name);
		// split at the first exclamation mark keeps only the head of the reply.
		assertEquals("Rating Submitted", community(v, "Community Rate", "Good", "4|tasty").split("!")[0]);
		assertEquals("Report Submitted", community(v, "Community Report", "Incomplete", "1|tasty").split("!")[0]);
	}

	@Test
	public void shareRecipe() {
		recipe_view v = openChili(false);
		option(v, "Share Recipe");
		// Sharing starts a chooser; the wrapped intent carries the recipe as plain text in
		// EXTRA_TEXT.
		Intent chooser = shadowOf(v).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Recipe  : Chili") && text.contains("Beans") && text.contains("Simmer an hour."));
	}

	@Test
	public void importRecipesFromFile() throws Exception {
		Recipes r = toScreen(host, "Recipes", Recipes.class);
		FileWriter w = new FileWriter(new File(android.os.Environment.getExternalStorageDirectory(), "recipes.txt"));
		// Each recipe starts with a name line, then its name and description, then
		// qty,units,description lines after ingredients and one step per line after directions;
		// bad line has one field and is listed in the confirming dialog as fields=1.
		w.write("name\nPancakes,Sunday best\nFluffy\ningredients\n2,cup,Flour\n1,,Egg\nbad line\ndirections\nMix.\nFry.\n"
				+ "name\nToast\ningredients\n2,slice,Bread\ndirections\nToast it.\n");
		w.close();
		option(r, "Import Recipes");
		Utilities_fileExplorer fe = host.followTo(Utilities_fileExplorer.class);
		tap((ListView) fe.findViewById(R.id.fp_listView), "recipes.txt");
		host.followTo(zalert.class);
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("fields=1   bad line"));
		zalert(host, R.id.btn_prompt1);
		ListView lv = (ListView) host.followTo(Recipes.class).findViewById(R.id.my_ListView);
		row(lv, "Pancakes");
		row(lv, "Toast");
		// The empty units field of the egg line is stored as an empty string, giving "Egg|1|".
		assertEquals("Flour|2|cup,Egg|1|", db().dbio_ret_rstring("select group_concat(rcpi_desc || '|' || rcpi_qty || '|' || rcpi_units, ',') from rcpi, rcph"
				+ " where rcpi_link = rcph._id and rcph_name = 'Pancakes'"));
		assertEquals(2, db().dbio_ret_int("select count(*) from rcpd, rcph where rcpd_link = rcph._id and rcph_name = 'Pancakes'"));
	}
}
