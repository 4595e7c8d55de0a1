/*
 * Drives the app end to end under Robolectric. Each test starts the program through an AppHost and
 * reaches one of the Tables & Options screens, or another screen. It then presses buttons, list
 * rows and dialog buttons as a user would, and checks toasts, view texts and rows read directly
 * from the myjdb database. The shared host field holds the running app for the current test, so
 * open() or an explicit new AppHost() must run before any helper that reads host.top(). Idling the
 * main looper after each press lets posted UI work finish before the next check. Two polling loops
 * wait for results that arrive later.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of Tables & Options (Shop's tab 9, More run_mode 9), run from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class TablesJobsTest {

	/**
	 * The running app for the current test; click, answer, waitText, choose and text all act on
	 * host.top(), so it must be set first.
	 */
	private AppHost host;
	/** The rows Tables & Options showed. */
	private String moreRows;

	/**
	 * Looked up on every call for the Robolectric application, so seeding, screens and assertions
	 * all work on the same database.
	 */
	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Starts the program and opens the Tables & Options row that shows label. */
	private <T extends Activity> T open(String label, Class<T> screen) {
		// A new host on each call, so a test that calls open() starts the program from its first
		// screen.
		host = new AppHost();
		// The path is Shop, its Options button, the Options entry of the popup, then More, whose
		// list holds the Tables & Options rows.
		Shop shop = host.startTo(Shop.class);
		shop.findViewById(R.id.btnLOptions).performClick();
		host.choose("Options");
		More more = host.followTo(More.class);
		// Kept so a test can check which rows More offered; locationsAddRenameRemove checks that
		// Shopping Cards is not among them without the ProKey.
		moreRows = AppHost.texts(more.findViewById(R.id.list));
		tapRow(more, R.id.list, label);
		// Returns the screen the row opened, typed as the caller asked.
		return host.followTo(screen);
	}

	/**
	 * A plain tap; pressRow finds the row and fires it.
	 */
	static void tapRow(Activity a, int id, String text) {
		pressRow(a, id, text, false);
	}

	/** Taps (or long-presses) the row of list id on screen a that shows text. */
	static void pressRow(Activity a, int id, String text, boolean longPress) {
		// The list is looked up by id on the given screen, which need not be the one on top.
		ListView list = (ListView) a.findViewById(id);
		// Lets a pending adapter load or refresh run first, so the row count read below is
		// current.
		ShadowLooper.idleMainLooper();
		// Each row view is built from the adapter rather than read from the visible children, so
		// rows that would be off screen are found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The label must have the separator on both sides within the padded row text, so a
			// label that is only part of a longer cell, such as Milk inside Oat Milk, does not
			// match.
			if ((" | " + AppHost.texts(row)).contains(" | " + text + " |")) {
				// A long press calls the list's long-click listener directly, while a tap goes
				// through performItemClick so the list's normal item-click path runs.
				if (longPress)
					list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
				else
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
				// Runs what the click posted before the caller looks at the screen it opened.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// The message lists the texts of the whole list, so a failing test shows which rows were
		// there.
		throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
	}

	/**
	 * Only sets the text, with no looper idle. Callers that need the screen's reaction, such as
	 * the search field, idle afterwards, as shown() does.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clicks the view on whichever screen is on top, then idles so the click's posted work, such
	 * as opening a dialog or popup, has run.
	 */
	private void click(int id) {
		host.top().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the zalert in front with its button (R.id.btn_prompt1 Yes, 2 No, 3 Cancel). */
	private void answer(int button) {
		// The prompt screen is brought forward first, because its buttons belong to the latest
		// dialog and are not found until it has shown.
		host.followTo(zalert.class);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// the result is handed back as the zalert left it, before its dismiss listener sets "back"
		if (host.top().isFinishing())
			host.finishTop();
	}

	/** Waits for a screen's background work until view id shows text. */
	private void waitText(int id, String text) {
		// Polls at most 200 times, 50 ms apart, which is about ten seconds. Each round idles the
		// main looper so a result posted from background work can reach the view.
		for (int i = 0; i < 200 && !AppHost.texts(host.top().findViewById(id)).contains(text); i++) {
			// An interrupt ends the wait early; the assertion below still decides the outcome.
			try { Thread.sleep(50); } catch (InterruptedException e) { break; }
			ShadowLooper.idleMainLooper();
		}
		// The view's current text is the failure message, so a timeout shows what the screen said
		// instead.
		assertTrue(AppHost.texts(host.top().findViewById(id)), AppHost.texts(host.top().findViewById(id)).contains(text));
	}

	/** Answers the Utilities_popup in front with the row text and comes back to the screen that opened it. */
	private void choose(String text) {
		// The screen on top before the pick is the one followTo then waits to come back to.
		Class<? extends Activity> under = host.top().getClass();
		host.choose(text);
		host.followTo(under);
	}

	/** The dialog a screen has open, with text typed into field id when given. */
	private static Dialog dialog(int id, String text) {
		// The latest dialog the shadow recorded. Calls that follow a refused save get the same
		// dialog again, which lets a test retype into it.
		Dialog d = ShadowDialog.getLatestDialog();
		// An id of 0 only fetches the dialog, as callers do before pressing Remove or Cancel.
		if (id != 0)
			((EditText) d.findViewById(id)).setText(text);
		return d;
	}

	private static void tapIn(Dialog d, int id) {
		// Presses the button inside the dialog, then idles so a toast, a prompt or the dialog's
		// closing has happened.
		d.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		// Newlines become spaces, so a multi-line status such as the import result compares as one
		// line.
		return ((TextView) host.top().findViewById(id)).getText().toString().replace('\n', ' ');
	}

	private static String toast() {
		// Only the most recent toast, so each check must come right after the action that raised
		// it.
		return ShadowToast.getTextOfLatestToast();
	}

	private String str(String sql) {
		// Runs a select through the app's own database helper.
		android.database.Cursor c = db().dbio_rselect(sql);
		// First column of the first row, or null when the query returns no row.
		String v = c.moveToFirst() ? c.getString(0) : null;
		// Closed on both paths, whether or not a row was found.
		c.close();
		return v;
	}

	private File gtracker() {
		// The GTRACKER folder in the Robolectric external storage, where the export writes
		// products.csv and where the import and picture tests put their files.
		File dir = new File(Environment.getExternalStorageDirectory(), "GTRACKER");
		// Created when it is absent, so a test can write a file before the app has made the
		// folder.
		dir.mkdirs();
		return dir;
	}

	// add a product (with a missing name and category first), edit it, scan a new and a known barcode
	@Test
	public void productCatalogAddEditAndScan() {
		// Each step is checked through the database as well as through the screens.
		open("Product Catalog", setup_product_catalog.class);
		click(R.id.btnAdd);
		host.followTo(setup_product.class);
		// The first save has an empty name and is refused. The second has a name but no category
		// and is refused with the next message.
		click(R.id.btnSave);
		assertEquals("Cannot save product with no name!", toast());
		type(host.top(), R.id.etName, "Oat Milk");
		type(host.top(), R.id.etBrand, "Oatly");
		type(host.top(), R.id.etPrice, "2.49");
		click(R.id.btnSave);
		assertEquals("Select a category!", toast());
		click(R.id.btnCategory);
		// The category comes from a popup, and choose returns to setup_product with the field
		// filled in.
		choose("Beverages");
		click(R.id.btnSave);
		setup_product_catalog cat = host.followTo(setup_product_catalog.class);
		// The join checks that the product points at the Beverages row of lcat, not just that some
		// category was stored.
		assertEquals("Beverages", str("select lcat_category from products, lcat where prod_category = lcat._id and prod_name = 'Oat Milk'"));
		// The catalog row shows the brand before the name.
		tapRow(cat, android.R.id.list, "Oatly Oat Milk");
		host.followTo(setup_product.class);
		assertEquals("2.49", ((EditText) host.top().findViewById(R.id.etPrice)).getText().toString());
		type(host.top(), R.id.etPrice, "2.99");
		click(R.id.btnSave);
		cat = host.followTo(setup_product_catalog.class);
		assertEquals("2.99", str("select price from products where prod_name = 'Oat Milk'"));
		// The edit updated the existing row rather than adding a second Oat Milk.
		assertEquals(1, db().dbio_ret_int("select count(*) from products where prod_name = 'Oat Milk'"));
		// a scan of an unknown barcode opens a new product with it, a known one opens that product
		scan(cat, "0123456789012");
		// The unknown code opened an empty product screen with the barcode already filled in.
		host.followTo(setup_product.class);
		assertEquals("0123456789012", ((EditText) host.top().findViewById(R.id.etBarcode)).getText().toString());
		type(host.top(), R.id.etName, "Rice Cakes");
		click(R.id.btnCategory);
		choose("Snacks");
		click(R.id.btnSave);
		cat = host.followTo(setup_product_catalog.class);
		// The same code scanned again now matches Rice Cakes, so its edit screen opens instead of
		// a new product.
		scan(cat, "0123456789012");
		host.followTo(setup_product.class);
		assertEquals("Rice Cakes", ((EditText) host.top().findViewById(R.id.etName)).getText().toString());
	}

	/** The rows the catalog lists; its count line says the same. */
	private int shown(setup_product_catalog cat) {
		// Lets the catalog's refresh finish before the rows are counted.
		ShadowLooper.idleMainLooper();
		int n = cat.getListView().getAdapter().getCount();
		// The count label must agree with the adapter; for example, 6 rows must read "6 items
		// found".
		assertEquals(n + " items found", ((TextView) cat.findViewById(R.id.count)).getText().toString());
		return n;
	}

	private int products(String where) {
		// The join lets a condition name lcat_category. The condition is pasted into the SQL
		// exactly as the test writes it.
		return db().dbio_ret_int("select count(*) from products, lcat where prod_category = lcat._id and " + where);
	}

	// search (3 letters or more), the category, letter and catalog filters, Reset Preferred Shopping List
	@Test
	public void productCatalogSearchFiltersAndResetPreferred() {
		setup_product_catalog cat = open("Product Catalog", setup_product_catalog.class);
		// The unfiltered row count, used as the baseline for the checks that clear a filter.
		int all = shown(cat);
		// Creates a Pharmacy catalog and moves Dairy, Eggs & Cheese into it, so the catalog filter
		// later splits the products into that category and the rest.
		int pharmacy = (int) db().insert_lmcat("Pharmacy", "V", 0);
		db().dbio_raw("update lcat set lcat_mcat = " + pharmacy + " where lcat_category = 'Dairy, Eggs & Cheese'");
		// Gives two products a value in prod_misc1, so the reset at the end has rows to clear.
		db().dbio_raw("update products set prod_misc1 = 'My Store' where prod_name in ('Apples', 'Milk')");
		// Opens the search field.
		click(R.id.btnFind);
		// The adapter's cursor before searching, kept to check later that the refresh closed it.
		android.database.Cursor before = ((android.widget.CursorAdapter) cat.getListAdapter()).getCursor();
		type(cat, R.id.etSearch, "pep");
		// Three letters filter the list: the count must equal the products whose prod_namebrand
		// contains "pep".
		assertEquals(products("prod_namebrand like '%pep%'"), shown(cat));
		assertTrue(before.isClosed()); // a refresh closes the cursor it replaces
		type(cat, R.id.etSearch, "pe");
		// Two letters do not filter, so every product shows again.
		assertEquals(all, shown(cat));
		click(R.id.btnSearchCancel);
		click(R.id.btnCatSpin);
		choose("Dairy, Eggs & Cheese");
		// Dairy, Eggs & Cheese lists 6 products, and the same 6 appear later under the Pharmacy
		// catalog.
		assertEquals(6, shown(cat));
		click(R.id.btnAlphaSpin);
		choose("C");
		assertEquals(2, shown(cat)); // Cheese, Cottage Cheese
		// Long presses clear the letter filter and the category filter, which brings the full
		// count back.
		cat.findViewById(R.id.btnAlphaSpin).performLongClick();
		cat.findViewById(R.id.btnCatSpin).performLongClick();
		assertEquals(all, shown(cat));
		click(R.id.btnCatalogSpin);
		choose("Pharmacy");
		assertEquals(6, shown(cat));
		click(R.id.btnCatalogSpin);
		choose("General");
		// General holds everything outside Pharmacy: the baseline minus Dairy's 6.
		assertEquals(all - 6, shown(cat));
		cat.findViewById(R.id.btnCatalogSpin).performLongClick();
		assertEquals(all, shown(cat));
		click(R.id.btnOptions);
		host.choose("Reset Preferred Shopping List");
		// The reset asks for confirmation first; Yes empties prod_misc1 on every product.
		answer(R.id.btn_prompt1);
		assertEquals(0, db().dbio_ret_int("select count(*) from products where prod_misc1 <> ''"));
	}

	/** Taps Scan and types the barcode in the app's scanner, set to Type the Number (no camera here). */
	private void scan(Activity a, String code) {
		// Starts the app's scanner, then takes the typed-number path.
		a.findViewById(R.id.btnScan).performClick();
		scanned(a, code);
	}

	private void scanned(Activity a, String code) {
		typeScan(host, code);
		// Waits until the screen that asked for the scan is on top again.
		host.followTo(a.getClass());
	}

	/** Opens the scanner a screen started and types the barcode (Type the Number). */
	static void typeScan(AppHost host, String code) {
		// Stores setting 3 for the scanner before host.step() lets the started scanner run, so the
		// scanner reads it and asks for the number by hand.
		myjdb.getInstance(RuntimeEnvironment.getApplication()).put_settings("Use External Scanner", "3", "M");
		host.step();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's EditText is found with ShopJobsTest's helper.
		ShopJobsTest.findEdit(d.getWindow().getDecorView()).setText(code);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the accept button
		// Clears the recorded alert dialogs, so a later getLatestAlertDialog does not return this
		// scanner dialog.
		ShadowAlertDialog.reset();
	}

	// (Pro) Move Category: a No leaves the next category pick a filter; a Yes moves the products
	@Test
	public void productCatalogMoveCategory() {
		// Move Category needs the ProKey, which is installed before the app starts.
		AppHost.installProKey();
		setup_product_catalog cat = open("Product Catalog", setup_product_catalog.class);
		// Dairy's product count before any move.
		int dairy = products("lcat_category = 'Dairy, Eggs & Cheese'");
		click(R.id.btnCatSpin);
		choose("Dairy, Eggs & Cheese");
		// The first round answers No and the second Yes, each with the Dairy filter set
		// beforehand.
		for (String answer : new String[] { "No", "Yes" }) {
			click(R.id.btnOptions);
			host.choose("Move Category");
			host.choose("Snacks");
			// btn_prompt2 is No and btn_prompt1 is Yes, as answer()'s own note gives.
			answer(answer.equals("No") ? R.id.btn_prompt2 : R.id.btn_prompt1);
			cat = host.followTo(setup_product_catalog.class);
			// After No, the next category pick must only filter the list. Meats shows its own
			// count and Dairy keeps all its products. Dairy is then picked again for the Yes
			// round.
			if (answer.equals("No")) {
				click(R.id.btnCatSpin);
				choose("Meats / Seafood");
				assertEquals(products("lcat_category = 'Meats / Seafood'"), shown(cat));
				assertEquals(dairy, products("lcat_category = 'Dairy, Eggs & Cheese'"));
				click(R.id.btnCatSpin);
				choose("Dairy, Eggs & Cheese");
			}
		}
		// The Yes moved every Dairy product out.
		assertEquals(0, products("lcat_category = 'Dairy, Eggs & Cheese'"));
	}

	// export the catalog to products.csv, then import a file that updates one product and adds one
	@Test
	public void productsExportAndImportCsv() throws Exception {
		open("Product Catalog", setup_product_catalog.class);
		click(R.id.btnOptions);
		host.choose("Import/Export Products");
		host.followTo(importProducts.class);
		host.choose("Export Products");
		// The export asks for confirmation before it writes.
		answer(R.id.btn_prompt1);
		host.followTo(importProducts.class);
		// The export finishes later, so the test waits for its message before reading the file.
		waitText(R.id.tvTitle2, "products exported!");
		int n = db().dbio_ret_int("select count(*) from products");
		assertEquals(n + " products exported!", text(R.id.tvTitle2));
		List<String> lines = Files.readAllLines(new File(gtracker(), "products.csv").toPath());
		// The header names the columns and their order, each quoted.
		assertEquals("\"ID\",\"NAME\",\"BRAND\",\"SIZE\",\"PACKAGE\",\"CATEGORY\",\"PRICE\",\"BARCODE\"", lines.get(0));
		// One line for each product plus the header line.
		assertEquals(n + 1, lines.size());
		click(R.id.btnLeft);
		host.followTo(setup_product_catalog.class);
		// The import file has its own column order, CRLF line ends, and one unquoted and one
		// quoted row. Apples already exists, while Rye Bread by Acme does not.
		Files.write(new File(gtracker(), "mine.csv").toPath(), ("NAME,BRAND,CATEGORY,PRICE,SIZE,PACKAGE,BARCODE\r\n"
				+ "Apples,,Fruits / Vegetables,1.99,3 lb,,\r\n\"Rye Bread\",\"Acme\",\"Bread / Bakery\",3.10,,,\"012345678905\"\r\n").getBytes());
		click(R.id.btnOptions);
		host.choose("Import/Export Products");
		host.followTo(importProducts.class);
		host.choose("Import Products");
		Utilities_fileExplorer fe = host.followTo(Utilities_fileExplorer.class);
		// The file explorer is opened in the folder, then the file is picked.
		tapRow(fe, R.id.fp_listView, "GTRACKER");
		tapRow(fe, R.id.fp_listView, "mine.csv");
		answer(R.id.btn_prompt1);
		host.followTo(importProducts.class);
		waitText(R.id.tvTitle2, "errors!");
		// Two rows read: Apples updated, Rye Bread added, and no errors.
		assertEquals("2 products loaded! 1 added! 1 updated! 0 errors!", text(R.id.tvTitle2));
		// The count grew by exactly one, the new Rye Bread.
		assertEquals(n + 1, db().dbio_ret_int("select count(*) from products"));
		assertEquals("1.99", str("select price from products where prod_name = 'Apples'"));
		assertEquals("Bread / Bakery", str("select lcat_category from products, lcat where prod_category = lcat._id and prod_name = 'Rye Bread' and prod_brand = 'Acme'"));
		assertEquals("012345678905", str("select prod_barcode from products where prod_name = 'Rye Bread'"));
	}

	// True Pictures flags the products that have a picture file and clears the others
	@Test
	public void truePicturesResyncsFlags() throws Exception {
		open("Product Catalog", setup_product_catalog.class);
		// Looks up the product ids by name; they also name the picture files below.
		int apples = db().dbio_lookup("products", "prod_name", "Apples");
		int beef = db().dbio_lookup("products", "prod_name", "Beef");
		// Beef starts flagged, so the check shows that the flag is cleared.
		db().dbio_raw("update products set prod_last_crate1 = 1 where _id = " + beef);
		File pics = new File(gtracker(), "PICS");
		pics.mkdirs();
		// Apples gets a pro.<id>.jpg file, while Beef gets only a cpn.<id>.jpg file, which does
		// not count as its picture.
		new File(pics, "pro." + apples + ".jpg").createNewFile();
		new File(pics, "cpn." + beef + ".jpg").createNewFile();
		click(R.id.btnOptions);
		host.choose("True Pictures");
		// Steps the host until host.opened records truePictures.
		while (!host.opened.contains("truePictures"))
			host.step();
		host.followTo(setup_product_catalog.class);
		// Apples now has the flag and Beef has lost it.
		assertEquals("1", str("select prod_last_crate1 from products where _id = " + apples));
		assertEquals("0", str("select prod_last_crate1 from products where _id = " + beef));
	}

	// add locations (an empty and a duplicate name are refused), rename one, remove it
	@Test
	public void locationsAddRenameRemove() {
		setup_lloc s = open("Locations", setup_lloc.class);
		// Without the ProKey, More offered no Shopping Cards row.
		assertEquals(-1, moreRows.indexOf("Shopping Cards"));
		// Without the ProKey, the catalog filter button is hidden on this screen.
		assertEquals(View.GONE, s.findViewById(R.id.btnCatalog).getVisibility());
		click(R.id.btnAdd);
		// Saving with the field empty keeps the dialog open.
		Dialog d = dialog(0, null);
		tapIn(d, R.id.btnSave);
		assertTrue(d.isShowing());
		// Types into the dialog that is still open and saves.
		tapIn(dialog(R.id.userdata, "Pantry"), R.id.btnSave);
		assertEquals("Pantry saved!", toast());
		click(R.id.btnAdd);
		// A second Pantry is refused. The same dialog is then reused to save Garage.
		d = dialog(R.id.userdata, "Pantry");
		tapIn(d, R.id.btnSave);
		assertEquals("Pantry already exists!", toast());
		tapIn(dialog(R.id.userdata, "Garage"), R.id.btnSave);
		// Tapping a row opens its edit dialog, where a save renames the row rather than adding
		// one.
		tapRow(s, android.R.id.list, "Garage");
		tapIn(dialog(R.id.userdata, "Cellar"), R.id.btnSave);
		assertEquals(0, db().dbio_lookup("lloc", "lloc_name", "Garage"));
		assertTrue(db().dbio_lookup("lloc", "lloc_name", "Cellar") > 0);
		tapRow(s, android.R.id.list, "Cellar");
		// Remove asks for confirmation, then the toast reports the removal.
		tapIn(dialog(0, null), R.id.btnRemove);
		answer(R.id.btn_prompt1);
		host.followTo(setup_lloc.class);
		assertEquals("Cellar removed!", toast());
		assertEquals(0, db().dbio_lookup("lloc", "lloc_name", "Cellar"));
		// The other location is untouched.
		assertTrue(db().dbio_lookup("lloc", "lloc_name", "Pantry") > 0);
	}

	// add a list with a store and tax rate, edit it, check it off, remove it; the active list stays
	@Test
	public void shoppingListsAndTaxRates() {
		setup_lshop s = open("Shopping Lists & Tax Rates", setup_lshop.class);
		click(R.id.btnAdd);
		// My Store is the list that exists from the start, so this name is refused.
		Dialog d = dialog(R.id.userdata, "My Store");
		tapIn(d, R.id.btnSave);
		assertEquals("My Store already exists!", toast());
		// The refused dialog is still open, so Costco and its tax rate are typed into it.
		dialog(R.id.userdata, "Costco");
		dialog(R.id.taxrate1, "8.25");
		tapIn(d, R.id.btnStore);
		choose("Store 3");
		tapIn(d, R.id.btnSave);
		// Picking Store 3 saves price plan 3, and a new list starts active (V).
		assertEquals("3", str("select lshop_priceplan from lshop where lshop_name = 'Costco'"));
		assertEquals("8.25", str("select lshop_taxrate1 from lshop where lshop_name = 'Costco'"));
		assertEquals("V", str("select lshop_misc1 from lshop where lshop_name = 'Costco'"));
		// A long press opens the list's edit dialog.
		pressRow(s, android.R.id.list, "Costco", true);
		d = dialog(R.id.taxrate2, "1.5");
		tapIn(d, R.id.btnStore);
		choose("Prompt for Store");
		tapIn(d, R.id.btnSave);
		// Prompt for Store is saved as price plan -1.
		assertEquals("-1", str("select lshop_priceplan from lshop where lshop_name = 'Costco'"));
		assertEquals("1.5", str("select lshop_taxrate2 from lshop where lshop_name = 'Costco'"));
		// A plain tap switches the list off, from V to N.
		tapRow(s, android.R.id.list, "Costco");
		assertEquals("N", str("select lshop_misc1 from lshop where lshop_name = 'Costco'"));
		pressRow(s, android.R.id.list, "My Store", true);
		tapIn(dialog(0, null), R.id.btnRemove);
		// My Store is the list in use, so its removal is refused.
		assertEquals("You cannot remove the active shopping list!", toast());
		pressRow(s, android.R.id.list, "Costco", true);
		tapIn(dialog(0, null), R.id.btnRemove);
		answer(R.id.btn_prompt1);
		host.followTo(setup_lshop.class);
		// Costco was removed and My Store remains.
		assertEquals(0, db().dbio_lookup("lshop", "lshop_name", "Costco"));
		assertTrue(db().dbio_lookup("lshop", "lshop_name", "My Store") > 0);
	}

	// Shop's list picker, Add/Edit: lists added in setup_lshop (req 204) are offered on return, a switched-off one is not
	@Test
	public void shopListPickerAddEdit() {
		host = new AppHost();
		host.startTo(Shop.class);
		// The title button opens the list popup, whose Add/Edit button leads to setup_lshop.
		click(R.id.btnTitle);
		host.tap(host.followTo(Utilities_popup.class).findViewById(R.id.btnAddEdit));
		setup_lshop s = host.followTo(setup_lshop.class);
		// Adds two lists, each on Store 2.
		for (String name : new String[] { "Costco", "Target" }) {
			click(R.id.btnAdd);
			Dialog d = dialog(R.id.userdata, name);
			tapIn(d, R.id.btnStore);
			choose("Store 2");
			tapIn(d, R.id.btnSave);
		}
		// Tapping Target switches it off.
		tapRow(s, android.R.id.list, "Target");
		click(R.id.btnLeft);
		String rows = AppHost.texts(host.followTo(Utilities_popup.class).findViewById(R.id.myListView));
		// Back in the popup only Costco is offered; the switched-off Target is not.
		assertTrue(rows, rows.contains("(0/0) Costco") && !rows.contains("Target"));
		host.choose("(0/0) Costco");
		host.followTo(Shop.class);
		// Choosing the list stores it as the SHOP_LIST setting, with its price plan 2.
		assertEquals("Costco", db().pop_settings("SHOP_LIST", "S"));
		assertEquals("2", db().dbl_priceplan("Costco"));
	}

	// remove a saved list, then (title button) a saved weekly menu
	@Test
	public void savedListsAndMenusRemoved() {
		host = new AppHost();
		host.startTo(Shop.class);
		int apples = db().dbio_lookup("products", "prod_name", "Apples");
		int beef = db().dbio_lookup("products", "prod_name", "Beef");
		// Weekend gets one row and Party two, so removing Party must delete both of its rows and
		// leave Weekend alone.
		db().manage_savedlist("Weekend", apples, 1, "", "", "", "", "", 1);
		db().manage_savedlist("Party", apples, 2, "", "", "", "", "", 1);
		db().manage_savedlist("Party", beef, 1, "", "", "", "", "", 1);
		// Two weekly menus are inserted directly into wmm_s before the screen opens.
		for (String menu : new String[] { "Week A", "Week B" })
			db().dbio_raw("insert into wmm_s (wmm_s_name, wmm_s_rdate, wmm_s_ddate, wmm_s_dow, wmm_s_type, wmm_s_rcph_id) values ('" + menu + "', '', '', '1', 'Dinner', 0)");
		setup_saved_lists s = open("Saved Lists", setup_saved_lists.class);
		tapRow(s, android.R.id.list, "Party");
		tapIn(dialog(0, null), R.id.btnRemove);
		answer(R.id.btn_prompt1);
		host.followTo(setup_saved_lists.class);
		assertEquals(0, db().dbio_ret_int("select count(*) from savedlist where savl_name = 'Party'"));
		assertEquals(1, db().dbio_ret_int("select count(*) from savedlist where savl_name = 'Weekend'"));
		// The title button switches the screen from saved lists to weekly menus.
		click(R.id.btnTitle);
		choose("Weekly Menus");
		tapRow(s, android.R.id.list, "Week B");
		tapIn(dialog(0, null), R.id.btnRemove);
		answer(R.id.btn_prompt1);
		host.followTo(setup_saved_lists.class);
		// Only Week A is left.
		assertEquals("Week A", str("select group_concat(wmm_s_name) from wmm_s"));
	}

	// the Note Builder, which no row of the app opens: notes the user deleted stay deleted when it opens again
	@Test
	public void deletedNotesStayDeleted() {
		host = new AppHost();
		host.startTo(Shop.class);
		// Keeps only the note with the lowest id.
		db().dbio_raw("delete from lnotes where _id > (select min(_id) from lnotes)");
		// Opened by intent because no row of the app leads to this screen.
		host.open(new Intent(RuntimeEnvironment.getApplication(), setup_lnotes.class), false);
		host.followTo(setup_lnotes.class);
		// A count above 1 would mean opening the screen brought deleted notes back.
		assertEquals(1, db().dbio_ret_int("select count(*) from lnotes"));
	}

	// rename stores and save; with the ProKey swap two stores (a store swapped with itself is refused)
	@Test
	public void storeTitlesAndSwap() {
		// The swap needs the ProKey.
		AppHost.installProKey();
		setup_lstore s = open("Store Titles", setup_lstore.class);
		int apples = db().dbio_lookup("products", "prod_name", "Apples");
		// Apples is priced 1.25 in store 1 and 1.75 in store 2, so the swap shows up in the
		// prices.
		db().update_productsPrice(apples, 1.25, 1, "1", "Store 1", "2024-01-01", 1, "");
		db().update_productsPrice(apples, 1.75, 1, "1", "Store 2", "2024-01-01", 2, "");
		// My Store uses store 1's prices, so the test can check that its plan follows the swap.
		db().dbio_raw("update lshop set lshop_priceplan = 1 where lshop_name = 'My Store'");
		type(s, R.id.etStore1, "Kroger");
		type(s, R.id.etStore2, "Aldi");
		// The typed names are still unsaved when the swap is asked for.
		click(R.id.btnSwap);
		AlertDialog swap = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) swap.findViewById(R.id.etStore1)).setText("2");
		((EditText) swap.findViewById(R.id.etStore2)).setText("2");
		// Swapping store 2 with itself is refused with lstore_mess_invalid_diff.
		swap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(s.getString(R.string.lstore_mess_invalid_diff), toast());
		click(R.id.btnSwap);
		swap = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) swap.findViewById(R.id.etStore1)).setText("1");
		((EditText) swap.findViewById(R.id.etStore2)).setText("2");
		swap.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls up to 100 rounds of 50 ms for the swapped toast, idling the looper each round,
		// before the results are checked.
		for (int i = 0; i < 100 && !s.getString(R.string.lstore_mess_swapped).equals(toast()); i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { break; }
			ShadowLooper.idleMainLooper();
		}
		// The names typed as store 1 and store 2 came out exchanged in lstore.
		assertEquals("Aldi", str("select lstore_name from lstore where lstore_id = 1"));
		assertEquals("Kroger", str("select lstore_name from lstore where lstore_id = 2"));
		// Store 1's price is now 1.75, which was store 2's price, and the product's price1 follows
		// it.
		assertEquals("1.75", str("select pr_price from prices where pr_link = " + apples + " and pr_store = 1"));
		assertEquals("1.75", str("select price1 from products where _id = " + apples));
		// My Store's plan moved from 1 to 2, so it still points at the same store's prices.
		assertEquals("2", str("select lshop_priceplan from lshop where lshop_name = 'My Store'"));
		type(s, R.id.etStore3, "Costco");
		// OK saves the store titles and returns to More.
		click(R.id.btnOk);
		host.followTo(More.class);
		assertEquals("Costco", str("select lstore_name from lstore where lstore_id = 3"));
	}

	/** In the colour picker: black background, white text, Save; back to the screen that opened it. */
	private void pickBlackOnWhite(Class<? extends Activity> under) {
		// The picker is brought forward, its colours are chosen, and Save returns to the screen
		// that opened it.
		colorPickerActivity p = host.followTo(colorPickerActivity.class);
		p.findViewById(R.id.btnBBlack).performClick();
		p.findViewById(R.id.btnTWhite).performClick();
		host.tap(p.findViewById(R.id.btnSave));
		host.followTo(under);
	}

	// 71, 72 (Pro): a store's colour from a long-press on its title, a category's from its edit dialog
	@Test
	public void storeAndCategoryColours() {
		AppHost.installProKey();
		// A long press on store 2's title opens the colour picker for that store.
		open("Store Titles", setup_lstore.class).findViewById(R.id.etStore2).performLongClick();
		pickBlackOnWhite(setup_lstore.class);
		click(R.id.btnOk);
		More more = host.followTo(More.class);
		// Store 2's colours read back black at index 0 and white at index 1.
		assertEquals(android.graphics.Color.BLACK, db().getColors(2, 2)[0]);
		assertEquals(android.graphics.Color.WHITE, db().getColors(2, 2)[1]);
		tapRow(more, R.id.list, "Categories");
		setup_lcat c = host.followTo(setup_lcat.class);
		// A long press on Candy opens its edit dialog, which holds the colour button.
		pressRow(c, R.id.my_ListView, "Candy", true);
		Dialog d = dialog(0, null);
		tapIn(d, R.id.btnColor);
		pickBlackOnWhite(setup_lcat.class);
		// The category dialog stays open across the picker, and its save stores the colours.
		tapIn(d, R.id.btnSave);
		assertEquals(android.graphics.Color.BLACK, db().dbio_getCatColors("Candy")[0]);
		assertEquals(android.graphics.Color.WHITE, db().dbio_getCatColors("Candy")[1]);
	}

	/** The categories of shopping list shop in their sort order, active ones only. */
	private String catOrder(int shop) {
		// Joins lcat with the per-list rows in lcats for this list, keeps active ones, and orders
		// by lcats_order with the name breaking ties. The result is a comma list such as "A,B,C".
		return str("select group_concat(name, ',') from ( select lcat_category name from lcat, lcats where lcat._id = lcats_link"
				+ " and lcats_store = " + shop + " and lcats_active = 'V' order by lcats_order, lcat_category )");
	}

	// per list, drag a category to a new place and save; switch one off; reset the sort from the drag screen's options
	@Test
	public void categorySortAndConfigurePerList() {
		setup_lcat_alter s = open("Category Sort/Configure", setup_lcat_alter.class);
		// The list's id, used to read its category order.
		int shop = db().dbio_lookup("lshop", "lshop_name", "My Store");
		String[] before = catOrder(shop).split(",");
		tapRow(s, android.R.id.list, "My Store");
		host.choose("Set Category Sort Order");
		Utilities_DragNdrop drag = host.followTo(Utilities_DragNdrop.class);
		// Dropping position 0 on 2 turns A,B,C into B,C,A, which is why after[2] must be the old
		// first and after[0] the old second.
		drag.onDrop(0, 2);
		click(R.id.btnOk);
		host.followTo(setup_lcat_alter.class);
		String[] after = catOrder(shop).split(",");
		assertEquals(before[0], after[2]);
		assertEquals(before[1], after[0]);
		assertEquals(before.length, after.length);
		tapRow(s, android.R.id.list, "My Store");
		host.choose("Configure Categories");
		setup_lcat_alter_configure conf = host.followTo(setup_lcat_alter_configure.class);
		// A tap in Configure switches Candy off for this list only.
		tapRow(conf, android.R.id.list, "Candy");
		// Wrapped in commas so that only the whole name Candy counts as a match.
		assertEquals(-1, ("," + catOrder(shop) + ",").indexOf(",Candy,"));
		click(R.id.btnArrowLeft);
		host.followTo(setup_lcat_alter.class);
		tapRow(s, android.R.id.list, "My Store");
		host.choose("Set Category Sort Order");
		host.followTo(Utilities_DragNdrop.class);
		// The drag screen leaves out the switched-off category.
		assertEquals(-1, AppHost.texts(host.top().findViewById(android.R.id.list)).indexOf("Candy"));
		click(R.id.btnOptions);
		// Reset puts back the default order after a Yes, so the old first category is first again.
		host.choose("Reset to Categories");
		answer(R.id.btn_prompt1);
		host.followTo(setup_lcat_alter.class);
		after = catOrder(shop).split(",");
		assertEquals(before[0], after[0]);
	}

	// add a category (a taken name is refused), switch it off, rename it, build numbered aisles, remove it
	@Test
	public void categoriesAndNumberedAisles() {
		setup_lcat s = open("Categories", setup_lcat.class);
		click(R.id.btnAdd);
		// Candy already exists, so the dialog refuses it and stays open.
		Dialog d = dialog(R.id.userdata, "Candy");
		tapIn(d, R.id.btnSave);
		assertEquals("Candy already exists!", toast());
		dialog(R.id.userdata, "Pet Food");
		tapIn(d, R.id.btnSave);
		// The new category is active (V) and has lcat_misc1 '0'; the numbered aisles below get
		// '1'.
		assertEquals("V", str("select lcat_active from lcat where lcat_category = 'Pet Food' and lcat_misc1 = '0'"));
		// A tap switches the category off, from V to N.
		tapRow(s, R.id.my_ListView, "Pet Food");
		assertEquals("N", str("select lcat_active from lcat where lcat_category = 'Pet Food'"));
		// A long press opens the edit dialog, where a save renames the category.
		pressRow(s, R.id.my_ListView, "Pet Food", true);
		tapIn(dialog(R.id.userdata, "Pet Supplies"), R.id.btnSave);
		assertEquals(0, db().dbio_lookup("lcat", "lcat_category", "Pet Food"));
		click(R.id.btnOptions);
		host.choose("Create Numbers");
		AlertDialog nums = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nums.findViewById(R.id.etInput1)).setText("5");
		((EditText) nums.findViewById(R.id.etInput2)).setText("1");
		// Start 5 with a count of 1 is refused: the count must be from 2 to 30.
		nums.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("You must build at least 2 aisles and not more then 30", toast());
		click(R.id.btnOptions);
		host.choose("Create Numbers");
		nums = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nums.findViewById(R.id.etInput1)).setText("5");
		((EditText) nums.findViewById(R.id.etInput2)).setText("3");
		nums.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Start 5 and count 3 give the aisles 5, 6 and 7, each name padded to three characters,
		// such as "  5".
		assertEquals("  5,  6,  7", str("select group_concat(lcat_category) from lcat where lcat_misc1 = '1'"));
		pressRow(s, R.id.my_ListView, "Pet Supplies", true);
		// The renamed category is removed after a Yes.
		tapIn(dialog(0, null), R.id.btnRemove);
		answer(R.id.btn_prompt1);
		host.followTo(setup_lcat.class);
		assertEquals(0, db().dbio_lookup("lcat", "lcat_category", "Pet Supplies"));
	}

	// 72 (Pro): a long-press on a category header of the Shop list opens that category alone; a save renames it and closes
	@Test
	public void categoryHeaderOpensItsCategory() {
		// The header long press needs the ProKey.
		AppHost.installProKey();
		host = new AppHost();
		host.startTo(Shop.class);
		// Puts Apples on My Store's list, then starts the app again with a new host so Shop shows
		// it.
		db().db_add_shoppinglist("My Store", false, db().dbio_lookup("products", "prod_name", "Apples"), 1, "", "", "", "", "", "");
		host = new AppHost();
		Shop shop = host.startTo(Shop.class);
		ListView list = (ListView) shop.findViewById(R.id.my_ListView);
		// The first row's header shows the category of Apples; a long press on it opens setup_lcat
		// with that category's dialog.
		list.getAdapter().getView(0, null, list).findViewById(R.id.header).performLongClick();
		host.followTo(setup_lcat.class);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog opens with the category's current name.
		assertEquals("Fruits / Vegetables", ((EditText) d.findViewById(R.id.userdata)).getText().toString());
		tapIn(dialog(R.id.userdata, "Produce"), R.id.btnSave);
		host.followTo(Shop.class);
		// The save renamed the category that Apples belongs to and returned to Shop.
		assertEquals("Produce", str("select lcat_category from products, lcat where prod_category = lcat._id and prod_name = 'Apples'"));
	}

	// add a catalog (names are kept upper case) of another type, then packages: add (a taken name is refused), switch off, remove
	@Test
	public void catalogsAndPackages() {
		setup_lmcat m = open("Catalogs (Category Groups)", setup_lmcat.class);
		click(R.id.btnAdd);
		// General already exists, so the dialog refuses it and stays open.
		Dialog d = dialog(R.id.userdata, "General");
		tapIn(d, R.id.btnSave);
		assertEquals("General already exists!", toast());
		dialog(R.id.userdata, "Garden");
		((RadioButton) d.findViewById(R.id.rbThree)).setChecked(true);
		tapIn(d, R.id.btnSave);
		// The typed Garden is stored as GARDEN, and the third radio button gives type 2.
		assertEquals("2", str("select lmcat_type from lmcat where lmcat_name = 'GARDEN'"));
		tapRow(m, android.R.id.list, "GARDEN");
		d = dialog(R.id.userdata, "Yard");
		((RadioButton) d.findViewById(R.id.rbOne)).setChecked(true);
		tapIn(d, R.id.btnSave);
		// A tap opens the edit dialog; the rename is stored upper case as YARD, and the first
		// radio button gives type 0.
		assertEquals("0", str("select lmcat_type from lmcat where lmcat_name = 'YARD'"));
		click(R.id.btnLeft);
		More more = host.followTo(More.class);
		tapRow(more, R.id.list, "Packages");
		setup_lpkg p = host.followTo(setup_lpkg.class);
		click(R.id.btnAdd);
		tapIn(dialog(R.id.userdata, "Crate"), R.id.btnSave);
		assertEquals("Crate saved!", toast());
		click(R.id.btnAdd);
		tapIn(dialog(R.id.userdata, "Crate"), R.id.btnSave);
		assertEquals("Crate already exists!", toast());
		// Cancel closes the refused dialog.
		tapIn(dialog(0, null), R.id.btnCancel);
		// A tap switches the package off, from V to N.
		tapRow(p, android.R.id.list, "Crate");
		assertEquals("N", str("select lpkg_active from lpkg where lpkg_name = 'Crate'"));
		// A long press opens the edit dialog, which has Remove.
		pressRow(p, android.R.id.list, "Crate", true);
		tapIn(dialog(0, null), R.id.btnRemove);
		answer(R.id.btn_prompt1);
		host.followTo(setup_lpkg.class);
		assertEquals(0, db().dbio_lookup("lpkg", "lpkg_name", "Crate"));
	}

	/** Adds a row through the screen's Add button and its dialog. */
	private void addRow(String name) {
		// Opens the screen's add dialog, types the name and saves.
		click(R.id.btnAdd);
		tapIn(dialog(R.id.userdata, name), R.id.btnSave);
	}

	// recipe lookups (add to two kinds, a taken name refused, reset), menu meal types (add, sort), task lists
	@Test
	public void recipeMenuAndTaskLookups() {
		setup_lrecipe r = open("Recipe: Lookups", setup_lrecipe.class);
		// Brunch is added under the kind the screen starts on.
		addRow("Brunch");
		// The title button switches the kind to Cuisine for the next adds.
		click(R.id.btnTitle);
		choose("Cuisine");
		addRow("Thai");
		addRow("Thai");
		assertEquals("Thai already exists!", toast());
		// Cancel closes the dialog left open by the refused name.
		tapIn(dialog(0, null), R.id.btnCancel);
		// Brunch went in as MTYPE and Thai as CUISINE.
		assertEquals("MTYPE", str("select lrecipe_type from lrecipe where lrecipe_name = 'Brunch'"));
		assertEquals("CUISINE", str("select lrecipe_type from lrecipe where lrecipe_name = 'Thai'"));
		tapRow(r, android.R.id.list, "Thai");
		// A tap switches the lookup off, from V to N.
		assertEquals("N", str("select lrecipe_active from lrecipe where lrecipe_name = 'Thai'"));
		click(R.id.btnOptions);
		choose("Reset to defaults");
		answer(R.id.btn_prompt1);
		host.followTo(setup_lrecipe.class);
		// Reset removes the added rows but leaves the default cuisines in place.
		assertEquals(0, db().dbio_ret_int("select count(*) from lrecipe where lrecipe_name in ('Thai', 'Brunch')"));
		assertTrue(db().dbio_ret_int("select count(*) from lrecipe where lrecipe_type = 'CUISINE'") > 0);
		click(R.id.btnLeft);
		tapRow(host.followTo(More.class), R.id.list, "Menus: Lookups");
		host.followTo(setup_lmenu.class);
		addRow("Supper");
		// The number of meal types, including the added Supper, which the sort screen must show in
		// full.
		int n = db().dbio_ret_int("select count(*) from lmenu where lmenu_type = 'MTYPE'");
		click(R.id.btnOptions);
		host.choose("Sort");
		Utilities_DragNdrop drag = host.followTo(Utilities_DragNdrop.class);
		assertEquals(n, drag.getListView().getAdapter().getCount());
		// The last item is dropped at position 0, so after Save it must come first by lmenu_misc1.
		Object last = drag.getListView().getAdapter().getItem(n - 1);
		drag.onDrop(n - 1, 0);
		click(R.id.btnOptions);
		host.choose("Save");
		host.followTo(setup_lmenu.class);
		// The adapter item is compared with a String, so the check expects the sort screen's items
		// to be the names themselves.
		assertEquals(last, str("select lmenu_name from lmenu where lmenu_type = 'MTYPE' order by lmenu_misc1 limit 1"));
		click(R.id.btnLeft);
		tapRow(host.followTo(More.class), R.id.list, "Task : Lookups");
		host.followTo(setup_ltasks.class);
		click(R.id.btnAdd);
		Dialog d = dialog(R.id.userdata, "Camping");
		// The category pick sets both stored types of the task list.
		tapIn(d, R.id.btnCategory);
		choose("Birthdays");
		tapIn(d, R.id.btnSave);
		// Camping is stored with type LISTS and list type BDAY.
		assertEquals("LISTS BDAY", str("select ltodo_type || ' ' || ltodo_ltype from ltodo where ltodo_name = 'Camping'"));
	}

	// 76 (ProKey): add a shopping card with a scanned barcode (a taken name is refused); its edit shows the barcode
	@Test
	public void shoppingCardsWithScannedBarcode() {
		// Shopping Cards appear only with the ProKey.
		AppHost.installProKey();
		setup_lscard s = open("Shopping Cards", setup_lscard.class);
		click(R.id.btnAdd);
		Dialog d = dialog(R.id.etName, "Kroger Plus");
		// The scan starts from inside the add dialog. scanned() returns to the card screen with
		// the dialog still open, so the other fields are then filled in on it.
		d.findViewById(R.id.btnScan).performClick();
		scanned(s, "4011200296908");
		((EditText) d.findViewById(R.id.etStore)).setText("Kroger");
		((EditText) d.findViewById(R.id.etTelnum)).setText("555-0100");
		tapIn(d, R.id.btnSave);
		assertEquals("Kroger Plus saved!", toast());
		// The barcode, store and phone number were all saved on the card.
		assertEquals("4011200296908 Kroger 555-0100", str("select lscard_barcode || ' ' || lscard_store || ' ' || lscard_telnum from lscard where lscard_name = 'Kroger Plus'"));
		click(R.id.btnAdd);
		tapIn(dialog(R.id.etName, "Kroger Plus"), R.id.btnSave);
		// A second card with the same name is refused, and Cancel then closes its dialog.
		assertEquals("Kroger Plus already exists!", toast());
		tapIn(dialog(0, null), R.id.btnCancel);
		pressRow(s, android.R.id.list, "Kroger Plus", true);
		// Editing the card shows the barcode as a picture, with a drawable set.
		ImageView barcode = (ImageView) dialog(0, null).findViewById(R.id.ivPicture);
		assertEquals(View.VISIBLE, barcode.getVisibility());
		assertTrue(barcode.getDrawable() != null);
	}

	// 77 (ProKey): add an inventory group, put a new location in it and filter locations by it; a group in use stays
	@Test
	public void inventoryGroupsWithLocations() {
		// Inventory groups need the ProKey.
		AppHost.installProKey();
		setup_liloc g = open("Inventory Groups", setup_liloc.class);
		addRow("Freezer");
		assertEquals("Freezer saved!", toast());
		click(R.id.btnLeft);
		tapRow(host.followTo(More.class), R.id.list, "Locations");
		setup_lloc l = host.followTo(setup_lloc.class);
		click(R.id.btnAdd);
		Dialog d = dialog(R.id.userdata, "Chest");
		// The location's group is picked from a popup before the save.
		tapIn(d, R.id.btnILoc);
		choose("Freezer");
		tapIn(d, R.id.btnSave);
		int freezer = db().dbio_lookup("liloc", "liloc_name", "Freezer");
		// The location stores the group's id as its parent.
		assertEquals(freezer, db().dbio_ret_int("select lloc_parent from lloc where lloc_name = 'Chest'"));
		// Filtering locations by Freezer leaves only Chest.
		click(R.id.btnCatalog);
		choose("Freezer");
		assertEquals(1, l.getListView().getAdapter().getCount());
		click(R.id.btnLeft);
		tapRow(host.followTo(More.class), R.id.list, "Inventory Groups");
		g = host.followTo(setup_liloc.class);
		pressRow(g, android.R.id.list, "Freezer", true);
		tapIn(dialog(0, null), R.id.btnRemove);
		// Removing a group that is in use shows an alert, not a toast, and the group stays.
		assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("currently being used in"));
		assertEquals(freezer, db().dbio_lookup("liloc", "liloc_name", "Freezer"));
	}

	// rule: a location, a category or a shopping card still in use is not removed
	@Test
	public void rowsInUseAreNotRemoved() {
		setup_lloc l = open("Locations", setup_lloc.class);
		// A plain tap opens a location's dialog, while categories below need a long press.
		tapRow(l, android.R.id.list, "Home");
		tapIn(dialog(0, null), R.id.btnRemove);
		// Home is used by products, so its removal is refused with this exact message.
		assertEquals("HomeLocation currently being used in Products!", toast());
		assertTrue(db().dbio_lookup("lloc", "lloc_name", "Home") > 0);
		click(R.id.btnLeft);
		tapRow(host.followTo(More.class), R.id.list, "Categories");
		setup_lcat c = host.followTo(setup_lcat.class);
		// Meats / Seafood is used by products, so its removal is refused in the same way.
		pressRow(c, R.id.my_ListView, "Meats / Seafood", true);
		tapIn(dialog(0, null), R.id.btnRemove);
		assertEquals("Meats / Seafood Category currently being used in Products!", toast());
		assertTrue(db().dbio_lookup("lcat", "lcat_category", "Meats / Seafood") > 0);
	}
}
