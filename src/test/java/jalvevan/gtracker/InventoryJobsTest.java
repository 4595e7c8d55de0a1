/*
 * Holds the driving helpers that the other screen tests import statically, together with
 * end-to-end tests of the Inventory screen. One static AppHost, replaced each time the program is
 * started, tracks the activity on top. The helpers find views on it, click buttons or tap list
 * rows, and then idle the main looper so that posted work and dialogs settle before the next step.
 * db() reaches the app's database, which tests seed directly and later query to check results. The
 * dialog helpers read Robolectric's newest AlertDialog or Dialog, so each dialog must be the
 * newest one when it is answered, and stale ones are cleared with ShadowAlertDialog.reset.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Inventory screen, driven from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class InventoryJobsTest {

	/**
	 * Shared by every helper and by the test classes that import them. It is reassigned by open,
	 * startPro, allTabs and by tests that start the program themselves.
	 */
	static AppHost host;

	static myjdb db() {
		// Each call asks myjdb.getInstance for the database bound to Robolectric's application
		// context.
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Starts the program and opens a screen through Shop's Select Screen button. */
	static <T extends Activity> T open(String screen, Class<T> cls) {
		host = new AppHost();
		host.startTo(Shop.class);
		return tab(screen, cls);
	}

	static <T extends Activity> T tab(String screen, Class<T> cls) {
		// Acts on whatever activity is on top, which must have the Select Screen button. After the
		// popup pick, followTo advances the host until the wanted screen class is on top.
		host.top().findViewById(R.id.btnLOptions).performClick();
		host.choose(screen);
		return host.followTo(cls);
	}

	/** Index of the first row of a list whose texts hold text. */
	static int row(ListView list, String text) {
		// The looper is idled first so that pending list updates are in the adapter. Each row view
		// is then built and searched for the text. The first match wins, and no match throws an
		// AssertionError that gives the row count.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		throw new AssertionError("no row " + text + " in " + list.getAdapter().getCount() + " rows");
	}

	static void tap(Activity a, String text, boolean bfLong) {
		tap(list(a), text, bfLong);
	}

	static ListView list(Activity a) {
		// Screens with my_ListView use it, and list activities fall back to android.R.id.list.
		View v = a.findViewById(R.id.my_ListView);
		return (ListView) (v != null ? v : a.findViewById(android.R.id.list));
	}

	static void tap(ListView list, String text, boolean bfLong) {
		// A long tap calls the list's long-click listener directly. A short one goes through
		// performItemClick. Both pass the row view, its position and the adapter's item id.
		int i = row(list, text);
		View v = list.getAdapter().getView(i, null, list);
		if (bfLong)
			list.getOnItemLongClickListener().onItemLongClick(list, v, i, list.getAdapter().getItemId(i));
		else
			list.performItemClick(v, i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	static int rows(Activity a) {
		// Idling first makes the count include changes posted by the last action.
		ShadowLooper.idleMainLooper();
		return list(a).getAdapter().getCount();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a button of the AlertDialog in front. */
	static void dialog(int which) {
		// The reset after the click keeps the next getLatestAlertDialog from returning this dialog
		// again.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		ShadowAlertDialog.reset();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the zalert in front with one of its buttons (btn_prompt1 = yes). */
	static void zalert(int id) {
		// followTo first brings the zalert activity to the top. The button is then found in the
		// newest Dialog.
		host.followTo(zalert.class);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		// the result is the one set at finish, as the system takes it; the dismiss that follows
		// sets another
		host.finishTop();
	}

	static String toast() {
		// Returns the text of the latest toast shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static double qty(String name) {
		// Sums quantity over every items row, across all locations, for products whose name starts
		// with the given text.
		return db().dbio_ret_double(false, "select sum( quantity ) from items, products where io_id = products._id and prod_namebrand like '" + name + "%'");
	}

	/** Sets the quantity field of the Increase/Decrease dialog and taps one of its buttons. */
	static void stockDialog(String qty, int which) {
		// The quantity field is the first EditText in the dialog. The tests use the negative
		// button to take stock out.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		edit(d.getWindow().getDecorView()).setText(qty);
		dialog(which);
	}

	/** Types text into a field key by key, through the field's own key listener. */
	static void type(android.widget.EditText e, String text) {
		// The virtual keyboard map turns each character into key events. Sent through
		// dispatchKeyEvent, they pass the field's key listener, unlike setText, so input the
		// listener filters out never arrives.
		for (android.view.KeyEvent k : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
			e.dispatchKeyEvent(k);
	}

	/** Puts a product in stock at a location, as the stock-in step would. */
	static void stock(String name, double q, String loc, String expire) {
		// Stock is added at the location's id with today's date as the added date. The expire date
		// is in db form, and "" means none. The assert stops the test when the product name is
		// unknown.
		int io = db().dbio_lookup("products", "prod_namebrand", name);
		assertTrue(name, io > 0);
		db().insert_items_w_date(1, io, db().current_lloc_id(loc), q, db().calc_date(0), expire);
	}

	/** The first text field in a view tree. */
	static android.widget.EditText edit(View v) {
		// Searches depth first in child order and returns the first EditText found, or null if
		// there is none.
		if (v instanceof android.widget.EditText)
			return (android.widget.EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/**
	 * Milk expires in three days, which causes the toast when Inventory opens. Apples, 2 below a
	 * reorder level of 4, is the Low qty row, and Bread at 0 is the Zero qty row.
	 */
	@Test
	public void browseAndFilterTheInventory() {
		startPro();
		db().insert_lloc("Fridge", 0);
		stock("Apples", 2, "Home", "");
		stock("Bread", 0, "Home", "");
		stock("Milk", 5, "Fridge", db().calc_date(3));
		db().dbio_raw("update products set prod_reorder = 4 where prod_namebrand = 'Apples'");
		db().dbio_raw("update products set price = 1.5 where prod_namebrand = 'Milk'");
		Inventory inv = tab("Inventory", Inventory.class);
		assertEquals("1 product(s) expire within 7 days!", toast());
		assertEquals(3, rows(inv));
		// Options ▸ Display Prices (Pro): the location column shows each row's stock value
		click(inv, R.id.btnToolbar);
		// With prices shown, Milk's row reads 5 × 1.50 = "7.50".
		host.choose("Display Prices");
		row(list(inv), "7.50");
		click(inv, R.id.btnToolbar);
		host.choose("Hide Prices");
		// quantity filters
		click(inv, R.id.btnFilter);
		host.choose("Zero qty");
		assertEquals(1, rows(inv));
		tap(inv, "Bread", false);
		// Tapping the zero-quantity Bread row opens a dialog, which is discarded here unanswered.
		ShadowAlertDialog.reset();
		click(inv, R.id.btnCatSpin);
		host.choose("All");
		click(inv, R.id.btnFilter);
		host.choose("Low qty");
		assertEquals(1, rows(inv));
		row((ListView) inv.findViewById(R.id.my_ListView), "Apples");
		click(inv, R.id.btnFilter);
		host.choose("Normal");
		assertEquals(3, rows(inv));
		// location, category, alpha
		click(inv, R.id.btnTitle);
		// The Fridge entry shows its row count in brackets, and only Milk is kept there. The
		// category filter then keeps Bread, and "A" keeps Apples.
		host.choose("(1) Fridge");
		assertEquals(1, rows(inv));
		click(inv, R.id.btnTitle);
		host.choose("All");
		click(inv, R.id.btnCatSpin);
		host.choose("Bread / Bakery");
		assertEquals(1, rows(inv));
		click(inv, R.id.btnCatSpin);
		host.choose("All");
		click(inv, R.id.btnAlphaSpin);
		host.choose("A");
		assertEquals(1, rows(inv));
		inv.findViewById(R.id.btnAlphaSpin).performLongClick();
		// expiry: a bad number is refused, 7 days keeps the milk
		click(inv, R.id.btnExpire);
		// "x" is refused with a toast and the list stays at 3 rows. A seven-day window keeps only
		// Milk, which expires in three days.
		stockDialog("x", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Invalid value entered!", toast());
		assertEquals(3, rows(inv));
		click(inv, R.id.btnExpire);
		stockDialog("7", DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(inv));
		inv.findViewById(R.id.btnExpire).performLongClick();
		// sort by expiry shows only dated items
		click(inv, R.id.btnSortInv);
		// Sorting by expiry keeps only Milk, the one item with an expire date.
		host.choose("Expire Date");
		assertEquals(1, rows(inv));
		inv.findViewById(R.id.btnSortInv).performLongClick();
		// search
		click(inv, R.id.btnSearch);
		((android.widget.EditText) inv.findViewById(R.id.etSearch)).setText("Bre");
		// The typed "Bre" leaves only Bread.
		assertEquals(1, rows(inv));
	}

	@Test
	public void addUseUpAndTopUpStock() {
		Inventory inv = open("Inventory", Inventory.class);
		assertEquals(0, rows(inv));
		// In catalog mode each tap adds one: 2 Apples and 1 Bread. The second press of btnLeft
		// returns to the stock list.
		click(inv, R.id.btnLeft); // Catalog: Add to Inventory
		tap(inv, "Apples", false);
		tap(inv, "Apples", false);
		tap(inv, "Bread", false);
		click(inv, R.id.btnLeft); // back to the stock
		assertEquals(2, rows(inv));
		assertEquals(2, qty("Apples"), 0);
		// a tap asks how many to take out
		tap(inv, "Apples", false);
		// The negative button takes the typed amount out: 2 − 1 = 1.
		stockDialog("1", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, qty("Apples"), 0);
		// the field takes digits only: "0.5" types as 05, letters not at all
		tap(inv, "Apples", false);
		// "0.5" arrives as "05" and "x" types nothing. Cancelling leaves the quantity at 1.
		android.widget.EditText et = edit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		et.setText("");
		type(et, "0.5");
		assertEquals("05", et.getText().toString());
		et.setText("");
		type(et, "x");
		dialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, qty("Apples"), 0);
		// more than there is: floored at 0, no dates kept
		tap(inv, "Bread", false);
		// Taking 3 from 1 Bread floors the quantity at 0 and clears its added date.
		stockDialog("3", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, qty("Bread"), 0);
		assertEquals("", db().dbio_ret_string("select items_date_added from items, products where io_id = products._id and prod_namebrand = 'Bread'"));
		// Undo gives one back
		click(inv, R.id.btnUndo);
		// The first Undo restores Bread to 1. The second finds nothing left to undo.
		assertEquals(1, qty("Bread"), 0);
		click(inv, R.id.btnUndo);
		assertEquals("Nothing to undo!", toast());
		// Plus mode: a tap adds one
		click(inv, R.id.btnPlus);
		// In Plus mode a tap adds one Apple without a dialog: 1 becomes 2.
		tap(inv, "Apples", false);
		assertEquals(2, qty("Apples"), 0);
	}

	static double onList(String name, String list) {
		// Sums the quantities of one product, matched by exact name, on the list whose sl_cart
		// equals the given list name.
		return db().dbio_ret_double(false, "select sum( sl_quantity ) from shoppinglist, products where sl_io_id = products._id and sl_cart = '" + list + "' and prod_namebrand = '" + name + "'");
	}

	static void text(Activity a, int id, String t) {
		((android.widget.EditText) a.findViewById(id)).setText(t);
	}

	/** Moves qty of the row that shows name to location through inventory_edit's Move. */
	private Inventory move(Inventory inv, String name, String qty, String location) {
		// The long tap opens inventory_edit. Its quantity field holds the amount to move, and the
		// location is picked in the Move popup.
		tap(inv, name, true);
		inventory_edit ed = host.followTo(inventory_edit.class);
		text(ed, R.id.etQuantity, qty);
		click(ed, R.id.btnMove);
		host.choose(location);
		return host.followTo(Inventory.class);
	}

	@Test
	public void editMoveRemoveAndListItems() {
		host = new AppHost();
		host.startTo(Shop.class);
		db().insert_lloc("Fridge", 0);
		stock("Apples", 4, "Home", "");
		stock("Milk", 2.5, "Home", "");
		Inventory inv = tab("Inventory", Inventory.class);
		tap(inv, "Apples", true);
		inventory_edit ed = host.followTo(inventory_edit.class);
		// a quantity below 0 is refused and nothing is written
		text(ed, R.id.etQuantity, "-1");
		// Save with -1 shows a toast and writes nothing. Inventory is then followed again so the
		// row can be reopened.
		click(ed, R.id.btnSave);
		assertEquals("Cannot set below 0, use Clr Qty option!", toast());
		assertEquals(4, qty("Apples"), 0);
		tap(host.followTo(Inventory.class), "Apples", true);
		ed = host.followTo(inventory_edit.class);
		text(ed, R.id.etQuantity, "3");
		click(ed, R.id.btnExpire);
		Utilities_datepicker dp = host.followTo(Utilities_datepicker.class);
		((android.widget.DatePicker) dp.findViewById(R.id.dpDate)).updateDate(2031, 4, 20);
		// DatePicker months count from zero, so index 4 is stored as month 05.
		click(dp, R.id.btnOk);
		ed = host.followTo(inventory_edit.class);
		text(ed, R.id.etAddShop, "2");
		// Save writes the quantity of 3 and the expiry, and puts 2 Apples on My Store, the current
		// list.
		click(ed, R.id.btnSave);
		inv = host.followTo(Inventory.class);
		assertEquals(3, qty("Apples"), 0);
		assertEquals("2031-05-20", db().dbio_ret_string("select items_date_expire from items, products where io_id = products._id and prod_namebrand = 'Apples'"));
		assertEquals(2, onList("Apples", "My Store"), 0);
		// move one to the fridge
		inv = move(inv, "Apples", "1", "Fridge");
		assertEquals("Item moved!", toast());
		assertEquals(2, db().dbio_ret_int("select quantity from items, lloc where location = lloc._id and lloc_name = 'Home' and io_id = (select _id from products where prod_namebrand = 'Apples')"));
		assertEquals(1, db().dbio_ret_int("select quantity from items, lloc where location = lloc._id and lloc_name = 'Fridge'"));
		// all of a part quantity moved: its old row goes
		inv = move(inv, "Milk", "2.5", "Fridge");
		// All 2.5 of the Milk is moved, so its Home row is dropped and only the Fridge row
		// remains.
		assertEquals(1, db().dbio_ret_int("select count(*) from items, products where io_id = products._id and prod_namebrand = 'Milk'"));
		// remove the milk, after a yes
		tap(inv, "Milk", true);
		// Remove on the edit screen asks first. The yes deletes the Milk row.
		host.followTo(inventory_edit.class);
		click(host.top(), R.id.btnRemove2);
		zalert(R.id.btn_prompt1);
		inv = host.followTo(Inventory.class);
		assertEquals(0, db().dbio_ret_int("select count(*) from items, products where io_id = products._id and prod_namebrand = 'Milk'"));
		// shop-list mode: a tap puts the item on the current list
		click(inv, R.id.btnShoplist);
		// In shop-list mode a tap puts one Apple on the current store's list and shows a toast
		// naming it.
		tap(inv, "Apples", false);
		// "Add items to Any Store." is on at first
		assertEquals("Any Store Shoppinglist Updated!", toast());
		assertEquals(1, onList("Apples", "Any Store"), 0);
	}

	@Test
	public void reorderAndPredictedLists() {
		host = new AppHost();
		host.startTo(Shop.class);
		// Apples at 1 and Milk at 1 are below their reorder levels of 4 and 2, and Bread at 5 is
		// not. That makes 2 reorder rows.
		stock("Apples", 1, "Home", "");
		stock("Bread", 5, "Home", "");
		stock("Milk", 1, "Home", "");
		db().dbio_raw("update products set prod_reorder = 4 where prod_namebrand = 'Apples'");
		db().dbio_raw("update products set prod_reorder = 2 where prod_namebrand in ( 'Bread', 'Milk' )");
		// milk: 11 bought ten days ago, 1 left, so 1 a day
		String last = new java.text.SimpleDateFormat("MM/dd/yy").format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L));
		db().dbio_raw("update products set prod_last_qty = 11, prod_last_date = '" + last + "' where prod_namebrand = 'Milk'");
		Inventory inv = tab("Inventory", Inventory.class);
		click(inv, R.id.btnToolbar);
		host.choose("Display Reorder List");
		saved_lists sl = host.followTo(saved_lists.class);
		assertEquals(2, rows(sl));
		tap(sl, "Apples", false);
		// Only the checked Apples is added, in the amount that brings it to its reorder level: 4 −
		// 1 = 3. Milk was not checked and stays at 0.
		click(sl, R.id.btnAddChecked);
		inv = host.followTo(Inventory.class);
		assertEquals(3, onList("Apples", "My Store"), 0);
		assertEquals(0, onList("Milk", "My Store"), 0);
		// predicted list: a bad number of days is refused, then 3 days
		click(inv, R.id.btnToolbar);
		host.choose("Create  Predict List");
		inventory_predictlist pl = host.followTo(inventory_predictlist.class);
		text(pl, R.id.xmlDays, "x");
		// "x" is refused. For three days at one a day, Milk's 1 runs short, so one product is
		// predicted, and View lists it.
		click(pl, R.id.btn_go);
		assertEquals("Invalied number of days!", toast());
		text(pl, R.id.xmlDays, "3");
		click(pl, R.id.btn_go);
		assertEquals("1", ((android.widget.TextView) pl.findViewById(R.id.xmlPredicted)).getText().toString());
		click(pl, R.id.btn_view);
		sl = host.followTo(saved_lists.class);
		assertEquals(1, rows(sl));
		row(list(sl), "Milk");
	}

	/** Scans a code with the typed-in scanner ("Use External Scanner" 3 and above). */
	static void scan(Activity a, String code) {
		// Each step advances the host by one screen change: first to the scanner that asks for the
		// number, then back to the caller. The reset before the button click lets the next dialog
		// be found fresh.
		click(a, R.id.btnScan);
		host.step(); // the scanner opens and asks for the number
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		edit(d.getWindow().getDecorView()).setText(code);
		ShadowAlertDialog.reset();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step(); // and hands it back
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void scanKnownAndUnknownBarcodes() {
		host = new AppHost();
		host.startTo(Shop.class);
		// Scanner setting 3 selects the typed-in scanner that scan drives.
		db().put_settings("Use External Scanner", "3", "M");
		db().dbio_raw("update products set prod_barcode = '041333424019' where prod_namebrand = 'Apples'");
		db().dbio_raw("update products set prod_barcode = '012345678905' where prod_namebrand = 'Bread'");
		stock("Apples", 3, "Home", "");
		Inventory inv = tab("Inventory", Inventory.class);
		// a known product in stock: the Decrease dialog
		scan(inv, "041333424019");
		stockDialog("2", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, qty("Apples"), 0);
		// a known product not in stock
		scan(inv, "012345678905");
		assertEquals(1, qty("Bread"), 0);
		// an unknown one: add it?
		scan(inv, "0099887766554");
		zalert(R.id.btn_prompt1);
		setup_product sp = host.followTo(setup_product.class);
		assertEquals("0099887766554", ((android.widget.EditText) sp.findViewById(R.id.etBarcode)).getText().toString());
		text(sp, R.id.etName, "Olive Oil");
		click(sp, R.id.btnCategory);
		host.choose("Condiments");
		click(host.followTo(setup_product.class), R.id.btnSave);
		inv = host.followTo(Inventory.class);
		assertEquals("Condiments", db().dbio_ret_string("select lcat_category from products, lcat where prod_category = lcat._id and prod_barcode = '0099887766554'"));
		// scanned again, it is stocked
		scan(inv, "0099887766554");
		assertEquals(1, qty("Olive Oil"), 0);
	}

	/** Starts the program with the ProKey package installed, so main.checkProKey finds it. */
	static void startPro() {
		// The ProKey package is installed before the program starts, so the start sees it.
		AppHost.installProKey();
		host = new AppHost();
		host.startTo(Shop.class);
	}

	@Test
	public void shareBackUpAndRestoreTheInventory() throws Exception {
		startPro();
		// The account id is built from "5" and nanoTime, so each run posts a fresh id. The
		// matching buddy record then lets backup and restore use that account.
		String id = "5" + (System.nanoTime() % 100000000L);
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", id, "passwd", "pw", "custname", "Ann");
		db().dbio_buddy("INSERT", 0, id, "pw", "Ann", "Ann", "", "", "B", "", "", "");
		stock("Apples", 2, "Home", "");
		stock("Milk", 1, "Home", db().calc_date(3));
		Inventory inv = tab("Inventory", Inventory.class);
		click(inv, R.id.btnShare);
		host.choose("Share");
		// Share starts a chooser. The send intent inside it carries the text body, which must list
		// both products.
		android.content.Intent send = org.robolectric.Shadows.shadowOf(host.followTo(Inventory.class)).getNextStartedActivity();
		assertEquals(android.content.Intent.ACTION_CHOOSER, send.getAction());
		String body = ((android.content.Intent) send.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getStringExtra(android.content.Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Apples") && body.contains("Milk"));
		click(inv, R.id.btnShare);
		host.choose("Backup Inventory");
		host.followTo(backup_pt2.class);
		inv = host.followTo(Inventory.class);
		// After the backup, all items are deleted. Restore with Replace, the second prompt button,
		// brings back 2 Apples and Milk's expiry.
		db().dbio_raw("delete from items");
		click(inv, R.id.btnShare);
		host.choose("Restore Inventory");
		host.followTo(backup_pt2.class);
		zalert(R.id.btn_prompt2); // Replace
		inv = host.followTo(Inventory.class);
		assertEquals(2, qty("Apples"), 0);
		assertEquals(db().calc_date(3), db().dbio_ret_string("select items_date_expire from items, products where io_id = products._id and prod_namebrand = 'Milk'"));
		assertEquals(2, rows(inv));
	}

	// inventory_edit puts the product on a list picked there, not the current one
	@Test
	public void editPutsItemOnAnotherList() {
		host = new AppHost();
		host.startTo(Shop.class);
		// A second store is added so that inventory_edit's list popup has a list other than My
		// Store.
		db().insert_lshop("Costco", "0", "0", "0", "0", "", "", "0");
		stock("Apples", 4, "Home", "");
		tap(tab("Inventory", Inventory.class), "Apples", true);
		inventory_edit ed = host.followTo(inventory_edit.class);
		click(ed, R.id.btnShop);
		host.choose("Costco");
		ed = host.followTo(inventory_edit.class);
		// The 2 go to the list picked through btnShop, not the current one. The stock quantity of
		// 4 is left unchanged.
		text(ed, R.id.etAddShop, "2");
		click(ed, R.id.btnSave);
		host.followTo(Inventory.class);
		assertEquals(2, onList("Apples", "Costco"), 0);
		assertEquals(0, onList("Apples", "My Store"), 0);
		assertEquals(4, qty("Apples"), 0);
	}

	// (Pro) Restore Buddy Inventory merges what the active buddy backed up; without one nothing comes
	@Test
	public void restoreBuddyInventory() {
		// Two account ids are built, one for the user and one for the buddy, and the buddy's items
		// backup is posted through stubs.WebServers. Records are split by "~" and fields by "|":
		// Milk 3 at Home with an expiry, and Bread 1 at Home.
		startPro();
		String me = "5" + (System.nanoTime() % 100000000L), bud = "6" + (System.nanoTime() % 100000000L);
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", me, "passwd", "pw", "custname", "Ann");
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", bud, "passwd", "pb", "custname", "Bob");
		int home = db().current_lloc_id("Home");
		stubs.WebServers.post("https://www.service-one.example/dbbackup_w_lookups.php", "reqtype", "backup", "rectype", "items", "custid", bud, "passwd", "pb",
				"data", "1|" + db().dbio_lookup("products", "prod_namebrand", "Milk") + "|" + home + "|3|2024-01-02|2031-05-20|1|Milk~2|"
						+ db().dbio_lookup("products", "prod_namebrand", "Bread") + "|" + home + "|1|2024-01-02||1|Bread~");
		db().dbio_buddy("INSERT", 0, me, "pw", "Ann", "Ann", "", "", "B", "", "", "");
		stock("Apples", 2, "Home", "");
		Inventory inv = tab("Inventory", Inventory.class);
		click(inv, R.id.btnShare);
		host.choose("Restore Buddy Inventory");
		inv = host.followTo(Inventory.class);
		// With no buddy record for the second account yet, the restore adds nothing and only
		// Apples is shown.
		assertEquals(1, rows(inv));
		// Inserting the buddy record for the second account gives the restore an account to read.
		db().dbio_buddy("INSERT", 0, bud, "", "Bob", "Bob", "", "false", "true", "", "", "");
		click(inv, R.id.btnShare);
		host.choose("Restore Buddy Inventory");
		host.followTo(backup_pt2.class);
		// Merge adds Milk and Bread and keeps Apples at 2, which makes 3 rows.
		zalert(R.id.btn_prompt1); // Merge
		inv = host.followTo(Inventory.class);
		assertEquals(3, qty("Milk"), 0);
		assertEquals("2031-05-20", db().dbio_ret_string("select items_date_expire from items, products where io_id = products._id and prod_namebrand = 'Milk'"));
		assertEquals(2, qty("Apples"), 0);
		assertEquals(3, rows(inv));
	}
}
