package jalvevan.gtracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	private AppHost host;
	private Shop shop;

	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	private Shop start() {
		host = new AppHost();
		shop = host.startTo(Shop.class);
		return shop;
	}

	private void click(int id) {
		host.top().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row of the visible list of the Shop screen that shows text. */
	private void tap(String text, boolean longPress) {
		tapIn((ListView) shop.findViewById(shop.findViewById(R.id.my_listViewShopAdd).isShown() ? R.id.my_listViewShopAdd : R.id.my_ListView), text, longPress);
	}

	private void tapIn(ListView list, String text, boolean longPress) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(text)) {
				if (longPress)
					list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getAdapter().getItemId(i));
				else
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
	}

	/** The value of a column of the list row of a product. */
	private String sl(String name, String col) {
		return db().dbio_ret_string("select " + col + " from shoppinglist, products where sl_io_id = products._id and prod_name = '" + name + "'");
	}

	private String shown() {
		return AppHost.texts(shop.getWindow().getDecorView());
	}

	/** Catalog taps add and raise the quantity, Undo takes the last add back; list taps check off. */
	@Test
	public void addFromCatalogThenCheckOff() {
		start();
		click(R.id.btnLeft);
		tap("Apples", false);
		tap("Apples", false);
		tap("Asparagus", false);
		assertEquals(2.0, Double.parseDouble(sl("Apples", "sl_quantity")), 0.001);
		assertEquals("My Store", sl("Asparagus", "sl_cart"));
		click(R.id.btnUndo);
		assertEquals("", sl("Asparagus", "sl_quantity"));
		click(R.id.btnRight);
		assertTrue(shown(), shown().contains("Apples"));
		tap("Apples", false);
		assertEquals("V", sl("Apples", "sl_crossed"));
		click(R.id.btnUndo);
		assertNotEquals("V", sl("Apples", "sl_crossed"));
	}

	/** Adds products to the current list through the catalog, back on the list view. */
	private void add(String... names) {
		click(R.id.btnLeft);
		for (String n : names)
			tap(n, false);
		click(R.id.btnRight);
	}

	/** Opens the Options popup of Shop and picks a row. */
	private void menu(String choice) {
		click(R.id.btnOptions);
		host.choose(choice);
	}

	/** Answers the zalert in front: types text when given, then taps button 1, 2 or 3. */
	private void zalert(String text, int button) {
		host.followTo(zalert.class);
		Dialog d = ShadowDialog.getLatestDialog();
		if (text != null)
			((EditText) d.findViewById(R.id.userdata)).setText(text);
		host.tap(d.findViewById(button == 1 ? R.id.btn_prompt1 : button == 2 ? R.id.btn_prompt2 : R.id.btn_prompt3));
		ShadowLooper.idleMainLooper();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void back() {
		shop = host.followTo(Shop.class);
	}

	private int count(String sql) {
		return db().dbio_ret_int(sql);
	}

	/** Pick a list from the title popup; Add/Edit opens setup_lshop, where an empty name is refused. */
	@Test
	public void chooseAndCreateShoppingList() {
		start();
		click(R.id.btnTitle);
		Utilities_popup popup = host.followTo(Utilities_popup.class);
		assertTrue(AppHost.texts(popup.getWindow().getDecorView()), AppHost.texts(popup.getWindow().getDecorView()).contains("(0/0) My Store"));
		popup.findViewById(R.id.btnAddEdit).performClick();
		setup_lshop lshop = host.followTo(setup_lshop.class);
		int lists = count("select count(*) from lshop");
		for (String name : new String[] { "", "Weekly" }) {
			lshop.findViewById(R.id.btnAdd).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.userdata)).setText(name);
			((EditText) d.findViewById(R.id.taxrate1)).setText("8");
			d.findViewById(R.id.btnSave).performClick();
			if (name.length() == 0) {
				assertEquals(lists, count("select count(*) from lshop"));
				d.findViewById(R.id.btnCancel).performClick();
			}
		}
		assertEquals("8", db().dbio_ret_string("select lshop_taxrate1 from lshop where lshop_name = 'Weekly'"));
		lshop.findViewById(R.id.btnLeft).performClick();
		host.choose("(0/0) Weekly");
		back();
		assertEquals("Weekly", db().pop_settings("SHOP_LIST", "S"));
		assertTrue(shown().contains("Weekly"));
		click(R.id.btnTitle);
		host.choose("(0/0) All Stores");
		back();
		click(R.id.btnLeft);
		assertTrue(((TextView) shop.findViewById(R.id.btnTitle)).getText().toString().startsWith("Shopping"));
		assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("You cannot add items to All Stores"));
	}

	/** shop_edit saves quantity and note (a zero quantity is refused), moves an item to another list and removes one. */
	@Test
	public void editMoveAndRemoveItem() {
		start();
		click(R.id.btnTitle);
		host.choose("(0/0) My Store");
		back();
		add("Apples", "Asparagus", "Baking Potatoes");
		tap("Apples", true);
		shop_edit edit = host.followTo(shop_edit.class);
		((EditText) edit.findViewById(R.id.etQuantity)).setText("0");
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals("Invalid quantity, use Remove option to remove item.", toast());
		((EditText) edit.findViewById(R.id.etQuantity)).setText("3");
		((EditText) edit.findViewById(R.id.item_note)).setText("ripe");
		EditText price = (EditText) edit.findViewById(R.id.etPrice);
		price.setText(""); // typed digits come in from the right, as cents
		for (String digit : new String[] { "3", "5", "0" })
			price.append(digit);
		assertEquals("3.50", price.getText().toString());
		edit.findViewById(R.id.btnSave).performClick();
		back();
		assertEquals(3.0, Double.parseDouble(sl("Apples", "sl_quantity")), 0.001);
		assertEquals(3.5, Double.parseDouble(sl("Apples", "sl_price")), 0.001);
		assertEquals("ripe", sl("Apples", "sl_note"));
		tap("Asparagus", true);
		host.followTo(shop_edit.class).findViewById(R.id.btnMove).performClick();
		host.choose("Any Store");
		back();
		assertEquals("Any Store", sl("Asparagus", "sl_cart"));
		tap("Baking Potatoes", true);
		host.followTo(shop_edit.class).findViewById(R.id.btnRemove2).performClick();
		zalert(null, 1);
		back();
		assertEquals("", sl("Baking Potatoes", "sl_cart"));
	}

	/** Save the list under a name, clear it, load the saved list back; check and uncheck all; saving then "Clear Shopping List" clears unchecked rows too. */
	@Test
	public void saveClearLoadAndCheckAll() {
		start();
		add("Apples", "Asparagus");
		menu("Save List");
		Utilities_popup popup = host.followTo(Utilities_popup.class);
		((EditText) popup.findViewById(R.id.etAddField)).setText("weekend");
		popup.findViewById(R.id.btnAddEdit).performClick();
		back();
		assertEquals(2, count("select count(*) from savedlist where savl_name = '" + db().upshift("weekend") + "'"));
		menu("Check All");
		back();
		assertEquals(2, count("select count(*) from shoppinglist where sl_crossed = 'V'"));
		menu("Uncheck All");
		back();
		assertEquals(0, count("select count(*) from shoppinglist where sl_crossed = 'V'"));
		menu("Clear List");
		host.choose("Clear List");
		back();
		assertEquals(0, count("select count(*) from shoppinglist"));
		menu("Load List");
		saved_lists saved = host.followTo(saved_lists.class);
		tapIn(saved.getListView(), db().upshift("weekend"), true);
		back();
		assertEquals(2, count("select count(*) from shoppinglist where sl_cart = 'My Store'"));
		tap("Apples", false);
		menu("Clear List");
		host.choose("Save Prices & History then Clear List");
		host.choose("Clear Shopping List");
		back();
		assertEquals(0, count("select count(*) from shoppinglist"));
		// a look into the Postpone list, then the checked items of another list: that list keeps them
		db().manage_savedlist("Postpone", product("Bananas"), 1, "", "", "", "", "", 0);
		menu("Load List");
		saved = host.followTo(saved_lists.class);
		tapIn(saved.getListView(), "Postpone", false);
		saved.findViewById(R.id.btnLeft).performClick();
		tapIn(saved.getListView(), db().upshift("weekend"), false);
		tapIn(saved.getListView(), "Apples", false);
		saved.findViewById(R.id.btnAddChecked).performClick();
		back();
		assertEquals(1, count("select count(*) from shoppinglist"));
		assertEquals(2, count("select count(*) from savedlist where savl_name = '" + db().upshift("weekend") + "'"));
	}

	/** Checked items go to the cart with tax on the total; the stock view stocks them into inventory and clears the list. */
	@Test
	public void cartTotalsThenStockToInventory() {
		start();
		db().dbio_raw("update lshop set lshop_taxrate1 = '10' where lshop_name = 'My Store'");
		db().dbio_raw("update products set price = 2, prod_taxable = '1' where prod_name = 'Apples'");
		db().dbio_raw("update products set price = 3 where prod_name = 'Asparagus'");
		click(R.id.btnTitle);
		host.choose("(0/0) My Store");
		back();
		add("Apples", "Asparagus", "Baking Potatoes");
		tap("Apples", true);
		shop_edit edit = host.followTo(shop_edit.class);
		((EditText) edit.findViewById(R.id.etQuantity)).setText("2");
		edit.findViewById(R.id.btnSave).performClick();
		back();
		tap("Apples", false);
		tap("Asparagus", false);
		click(R.id.btnRight);
		assertEquals("Shopping Cart", ((TextView) shop.findViewById(R.id.btnTitle)).getText().toString());
		assertEquals("2", ((TextView) shop.findViewById(R.id.tot_count)).getText().toString());
		assertEquals("0.40", ((TextView) shop.findViewById(R.id.tax)).getText().toString());
		assertTrue(shown(), ((TextView) shop.findViewById(R.id.total)).getText().toString().contains("7.40"));
		click(R.id.btnRight);
		tap("Apples", false);
		tap("Asparagus", false);
		tap("Apples", true); // its expiry date, picked in the stock popup
		shop_popup_stock stock = host.followTo(shop_popup_stock.class);
		stock.findViewById(R.id.btnExpire).performClick();
		Utilities_datepicker date = host.followTo(Utilities_datepicker.class);
		((android.widget.DatePicker) date.findViewById(R.id.dpDate)).updateDate(2031, 4, 17);
		date.findViewById(R.id.btnOk).performClick();
		host.followTo(shop_popup_stock.class).findViewById(R.id.btnSave).performClick();
		back();
		click(R.id.btnStock);
		zalert(null, 1);
		host.choose("Clear Stocked Items Only");
		back();
		assertEquals(2.0, db().dbio_ret_double(false, "select sum(quantity) from items, products where items.io_id = products._id and prod_name = 'Apples'"), 0.001);
		assertEquals("2031-05-17", db().dbio_ret_string("select items_date_expire from items, products where items.io_id = products._id and prod_name = 'Apples'"));
		assertEquals(1, count("select count(*) from shoppinglist"));
		assertEquals("Baking Potatoes", db().dbio_ret_string("select prod_name from shoppinglist, products where sl_io_id = products._id"));
	}

	/** The unit-price calculator shows each price per unit and marks the cheaper one. */
	@Test
	public void compareUnitPrices() {
		start();
		click(R.id.btnCalc);
		shop_popup_unit_price calc = host.followTo(shop_popup_unit_price.class);
		Dialog d = ShadowDialog.getLatestDialog();
		String[][] in = { { "2", "6.00", "3" }, { "1", "4.00", "2" } };
		int[][] ids = { { R.id.etUnit1, R.id.etPrice1, R.id.etQty1 }, { R.id.etUnit2, R.id.etPrice2, R.id.etQty2 } };
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++)
				((EditText) d.findViewById(ids[i][j])).setText(in[i][j]);
		d.findViewById(R.id.btn_go).performClick();
		assertTrue(((EditText) d.findViewById(R.id.etAns1)).getText().toString().contains("1.00"));
		assertTrue(((EditText) d.findViewById(R.id.etAns2)).getText().toString().contains("2.00"));
		assertEquals(Color.GREEN, ((ColorDrawable) d.findViewById(R.id.etAns1).getBackground()).getColor());
	}

	/** Share hands the list as text, with its [x] marks and the cart divider, to the chooser. */
	@Test
	public void shareListAsText() {
		start();
		add("Apples", "Asparagus");
		tap("Asparagus", false);
		click(R.id.btnShare);
		host.choose("Share");
		host.step();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("My Store Shopping List"));
		assertTrue(text, text.matches("(?s).*\\[ \\].*Apples.*In Cart.*\\[x\\].*Asparagus.*\\( 2 \\) items on list.*"));
	}

	/** A typed barcode of a bad length is refused; a known one adds the product, on the list view it checks it off, in the catalog after it another one not on the list is added; an unknown one asks to search. */
	@Test
	public void scanBarcodes() {
		start();
		db().put_settings("Use External Scanner", "3", "M");
		db().dbio_raw("update products set prod_barcode = '041333424019' where prod_name = 'Apples'");
		scan("123", "041333424019");
		assertEquals(1.0, Double.parseDouble(sl("Apples", "sl_quantity")), 0.001);
		scan("041333424019");
		assertEquals("V", sl("Apples", "sl_crossed"));
		// in the catalog, after a product on the list, a scan of one not on the list adds it
		db().dbio_raw("update products set prod_barcode = '041333424026' where prod_name = 'Asparagus'");
		click(R.id.btnLeft);
		scan("041333424026");
		assertEquals(1.0, Double.parseDouble(sl("Asparagus", "sl_quantity")), 0.001);
		scan("012345678905");
		zalert(null, 1);
		setup_product product = host.followTo(setup_product.class);
		assertEquals("012345678905", product.getIntent().getStringExtra("barcode"));
	}

	/** Taps Scan and types each code in the scanner's number dialog, the last one accepted. */
	private void scan(String... codes) {
		click(R.id.btnScan);
		host.step();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (String code : codes) {
			setDialogText(d, code);
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			if (code.length() == 3)
				assertEquals("Invalid barcode length!", toast());
		}
		ShadowAlertDialog.reset();
		shop = host.followTo(Shop.class);
	}

	private static void setDialogText(AlertDialog d, String text) {
		EditText et = findEdit(d.getWindow().getDecorView());
		et.setText(text);
	}

	static EditText findEdit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	private int rows() {
		return ((ListView) shop.findViewById(R.id.my_ListView)).getAdapter().getCount();
	}

	/** Typed text switches to the matching catalog rows, a tap adds; "+" opens a new product with the typed name, saved and shown. */
	@Test
	public void searchThenCreateProduct() {
		start();
		click(R.id.btnSearch);
		EditText search = (EditText) shop.findViewById(R.id.etSearch);
		search.setText("ban");
		assertTrue(shop.findViewById(R.id.my_listViewShopAdd).isShown());
		tap("Bananas", false);
		assertEquals(1.0, Double.parseDouble(sl("Bananas", "sl_quantity")), 0.001);
		search.setText("Quinoa");
		click(R.id.btnSearchAdd);
		setup_product product = host.followTo(setup_product.class);
		assertEquals("Quinoa", ((EditText) product.findViewById(R.id.etName)).getText().toString());
		product.findViewById(R.id.btnSave).performClick();
		assertEquals("Select a category!", toast());
		product.findViewById(R.id.btnCategory).performClick();
		host.choose("Baked Goods");
		host.followTo(setup_product.class);
		host.tap(product.findViewById(R.id.btnSave));
		back();
		assertEquals(1, count("select count(*) from products where prod_name = 'Quinoa'"));
	}

	/** The store filter hides Any Store items and long-press resets it; the sort choice is kept on the list. */
	@Test
	public void filterAndSortTheList() {
		start();
		add("Apples", "Asparagus", "Bananas");
		db().dbio_raw("update shoppinglist set sl_cart = 'Any Store' where sl_io_id = (select _id from products where prod_name = 'Asparagus')");
		click(R.id.btnFilter);
		host.choose("Reset");
		back();
		assertEquals(3, rows());
		click(R.id.btnFilter);
		host.choose("Remove Any Store");
		back();
		assertEquals(2, rows());
		assertEquals("Any Store Removed", ((TextView) shop.findViewById(R.id.tvFilterName)).getText().toString());
		shop.findViewById(R.id.btnFilter).performLongClick();
		assertEquals(3, rows());
		click(R.id.btnSort);
		host.choose("My Store");
		back();
		assertEquals("My Store", db().dbio_ret_string("select lshop_sortlist from lshop where lshop_name = 'My Store'"));
		click(R.id.btnAlphaSpin);
		host.choose("B");
		back();
		assertEquals(1, rows());
	}

	/** Reprice takes the chosen store's price, else the catalog price; Move to new list moves every row. */
	@Test
	public void repriceAndMoveTheList() {
		start();
		db().dbio_raw("update products set price = 2 where prod_name in ('Apples', 'Asparagus')");
		add("Apples", "Asparagus");
		String store = db().dbio_ret_string("select lstore_name from lstore where lstore_id = 2");
		db().manage_Prices(0, "" + db().dbio_ret_int("select _id from products where prod_name = 'Apples'"), "P", "2026-01-01", "2", "1.25", "1", "1.25", "0");
		menu("Reprice List");
		host.choose(store);
		back();
		assertEquals(1.25, Double.parseDouble(sl("Apples", "sl_price")), 0.001);
		assertEquals(2.0, Double.parseDouble(sl("Asparagus", "sl_price")), 0.001);
		menu("Move to new list");
		host.choose("Any Store");
		back();
		assertEquals(2, count("select count(*) from shoppinglist where sl_cart = 'Any Store'"));
	}

	/** Select Screen opens Inventory through Shop, Inventory's pick goes back through Shop; Exit saves the view and closes the program. */
	@Test
	public void switchScreensAndExit() {
		start();
		click(R.id.btnLeft);
		click(R.id.btnLOptions);
		host.choose("Inventory");
		Inventory inv = host.followTo(Inventory.class);
		inv.findViewById(R.id.btnLOptions).performClick();
		host.choose("Recipes");
		Recipes recipes = host.followTo(Recipes.class);
		recipes.findViewById(R.id.btnLOptions).performClick();
		host.choose("Exit");
		Activity main = host.stack.get(1);
		for (int i = 0; i < 20 && host.stack.size() > 1; i++) {
			host.step();
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		assertTrue(shop.isFinishing() && main.isFinishing());
		assertEquals("101", db().pop_settings("SHOP_MODE", "S"));
	}

	/** An installed key package is found at start: PROKEY and the pro settings are stored, Shop shows its pro buttons. */
	@Test
	public void proKeyFoundAtStart() {
		AppHost.installProKey();
		start();
		assertTrue(db().settings_exist("PROKEY", "S"));
		assertTrue(db().settings_exist(Constants_init.settingsStringPro[0][2], Constants_init.settingsStringPro[0][1]));
		assertTrue(shop.findViewById(R.id.btnScard).getVisibility() == View.VISIBLE);
	}

	/** An overdue backup on the chosen weekday writes GTRACKER/auto_<day>.itemsDB before Shop, and with e-mail on hands that file to the chooser. */
	@Test
	public void weeklyBackupAtStart() throws Exception {
		start();
		int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1;
		db().put_settings("Automatic Backup Settings", "" + day, "M");
		db().put_settings("LAST_BACKUP", "2020-01-01", "S");
		db().put_settings("Automatic Backup to Email", "V", "C");
		db().dbio_raw("insert into buddy (buddy_custid, buddy_passwd, buddy_name, buddy_alias, buddy_email, buddy_usesns, buddy_active, buddy_zip, buddy_yob, buddy_gender) values ('1', 'pw', 'Me', 'Me', 'me@home.example', '', 'B', '', '', '')");
		// a new process: FileProvider's static roots were taken from an earlier test's folders
		java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		AppHost second = new AppHost();
		second.startTo(Shop.class);
		assertTrue(second.opened.contains("backup_card"));
		File backup = new File(Environment.getExternalStorageDirectory(), "GTRACKER/auto_" + day + ".itemsDB");
		assertTrue(backup.exists());
		assertFalse("2020-01-01".equals(db().pop_settings("LAST_BACKUP", "S")));
		Intent mail = null;
		for (int n = 0; n < 100 && mail == null; n++) {
			Thread.sleep(100);
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (Intent.ACTION_CHOOSER.equals(i.getAction()))
					mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		assertEquals("me@home.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("auto_" + day + ".itemsDB"));
	}

	/** On a later start a new server message is stored and announced, postponed items are reported, and the list counts go to the notification bar. */
	@Test
	public void startUpNoticesAndNotificationBar() throws InterruptedException {
		start();
		add("Apples", "Asparagus");
		tap("Apples", false);
		db().manage_savedlist("Postpone", db().dbio_ret_int("select _id from products where prod_name = 'Bananas'"), 1, "", "", "", "", "", 0);
		db().put_settings("Allow System Messages from GTracker", "V", "C");
		db().put_settings("Display List in Notification Bar", "2", "M");
		stubs.WebServers.post("https://www.listsync.example/Tools/dbpoll_pushmess.php", "type", "A", "text", "Prices updated", "date_in", "2026-12-01", "title", "News", "active", "V");
		host = new AppHost();
		shop = host.restartTo(Shop.class);
		String stored = "select count(*) from mess where mess_full like '%Prices updated%' or mess_short like '%Prices updated%'";
		for (int i = 0; i < 100 && !host.dialogs.toString().contains("System Message Available"); i++) {
			Thread.sleep(100);
			host.followTo(Shop.class);
		}
		assertEquals(1, count(stored));
		assertTrue(host.dialogs.toString(), host.dialogs.toString().contains("System Message Available"));
		String shownDialogs = host.dialogs.toString();
		for (Dialog d : ShadowDialog.getShownDialogs())
			shownDialogs += AppHost.texts(d.getWindow().getDecorView());
		assertTrue(shownDialogs, shownDialogs.contains("Postponed Items Found"));
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("gtracker", 0);
		assertEquals("My Store: 2 / 1", prefs.getString("pMess1", ""));
		assertTrue(host.opened.contains("notifyUser"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		String posted = "";
		for (Notification n : shadowOf(nm).getAllNotifications())
			posted += n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		assertTrue(posted, posted.contains("My Store: 2 / 1"));
	}

	private int product(String name) {
		return db().dbio_ret_int("select _id from products where prod_name = '" + name + "'");
	}

	/** (Pro) the Move popup offers Postpone, which puts the item on the saved list "Postpone"; its Split button splits off the typed quantity. */
	@Test
	public void postponeAndSplitItems() {
		AppHost.installProKey();
		start();
		add("Apples", "Asparagus");
		tap("Apples", true);
		shop_edit edit = host.followTo(shop_edit.class);
		edit.findViewById(R.id.btnMove).performClick();
		host.choose("Postpone");
		back();
		assertEquals("", sl("Apples", "sl_cart"));
		assertEquals(1, count("select count(*) from savedlist where savl_name = 'Postpone' and savl_io_id = " + product("Apples")));
		tap("Asparagus", true);
		edit = host.followTo(shop_edit.class);
		((EditText) edit.findViewById(R.id.etQuantity)).setText("5");
		edit.findViewById(R.id.btnSave).performClick();
		back();
		tap("Asparagus", true);
		edit = host.followTo(shop_edit.class);
		((EditText) edit.findViewById(R.id.etQuantity)).setText("2");
		edit.findViewById(R.id.btnMove).performClick();
		Utilities_popup popup = host.followTo(Utilities_popup.class);
		assertEquals("Split", ((TextView) popup.findViewById(R.id.btnAddEdit)).getText().toString());
		popup.findViewById(R.id.btnAddEdit).performClick();
		back();
		assertEquals("3.0,2.0", db().dbio_ret_string("select group_concat(sl_quantity) from (select sl_quantity from shoppinglist where sl_io_id = " + product("Asparagus") + " order by _id)"));
	}

	/** (Pro) Redistribute moves Any Store items to the list of the store with the best price. */
	@Test
	public void redistributeAnyStoreItems() {
		AppHost.installProKey();
		start();
		db().dbio_raw("update lshop set lshop_priceplan = '2' where lshop_name = 'My Store'");
		db().dbio_raw("update products set prod_misc1 = 'My Store' where prod_name = 'Apples'");
		db().manage_Prices(0, "" + product("Apples"), "P", "2026-01-01", "2", "1.10", "1", "1.10", "0");
		click(R.id.btnTitle);
		host.choose("(0/0) Any Store");
		back();
		add("Apples", "Asparagus");
		menu("Redistribute List");
		back();
		assertEquals("My Store", sl("Apples", "sl_cart"));
		assertEquals(1.10, Double.parseDouble(sl("Apples", "sl_price")), 0.001);
		assertEquals("Any Store", sl("Asparagus", "sl_cart"));
	}

	/** (Pro) the store-card button shows the list's card; without a linked card it says so, long-press picks any card. */
	@Test
	public void showStoreCard() {
		AppHost.installProKey();
		start();
		click(R.id.btnScard);
		assertEquals("No linked shopping card!", toast());
		db().manage_lscard(0, "", "Club Card", "123456789012", "", "Show at the till", "555-0100", "V", "");
		shop.findViewById(R.id.btnScard).performLongClick();
		host.choose("Club Card");
		barcodeDisplay card = host.followTo(barcodeDisplay.class);
		assertEquals("123456789012", card.getIntent().getStringExtra("BARCODE"));
		String text = AppHost.texts(card.getWindow().getDecorView());
		assertTrue(text, text.contains("Club Card") && text.contains("555-0100") && text.contains("Show at the till"));
	}

	/** (Pro) Add Recipe picks a recipe, its linked ingredients are offered and the checked ones go on the list. */
	@Test
	public void addRecipeIngredients() {
		AppHost.installProKey();
		start();
		long rec = db().manage_rcph(1, "0", "0", "Apple Pie", "", "", "", "", "", "4", "", "", "", "", "", "", "", "", "", "V", "", "", "", "");
		db().manage_rcph(1, "0", "0", "Tomato Soup", "", "", "", "", "", "2", "", "", "", "", "", "", "", "", "", "V", "", "", "", "");
		for (String p : new String[] { "Apples", "Bananas" }) {
			long ing = db().dbio_rcpi(true, "0", "0", "" + rec, "1", "I", p, "2", "2", "0", "", "", "", p, "");
			db().insert_rcpil(null, "" + ing, "" + product(p), "", "");
		}
		menu("Add Recipe");
		recipe_get_recipe pick = host.followTo(recipe_get_recipe.class);
		int all = pick.getListView().getAdapter().getCount();
		((EditText) pick.findViewById(R.id.etSearch)).setText("pie"); // the search narrows the list
		assertTrue(all > 1);
		assertEquals(1, pick.getListView().getAdapter().getCount());
		tapIn(pick.getListView(), "Apple Pie", false);
		recipe_saved_lists ingredients = host.followTo(recipe_saved_lists.class);
		ingredients.findViewById(R.id.btnAddAll).performClick();
		host.tap(ingredients.findViewById(R.id.btnAddChecked));
		back();
		assertEquals(2.0, Double.parseDouble(sl("Apples", "sl_quantity")), 0.001);
		assertEquals(2.0, Double.parseDouble(sl("Bananas", "sl_quantity")), 0.001);
	}

	/** Send to Buddy posts the list to the sync server under the own login, where the active buddy picks it up. */
	@Test
	public void sendListToBuddy() throws InterruptedException {
		start();
		String[] ids = buddies();
		add("Apples", "Asparagus");
		click(R.id.btnShare);
		host.choose("Send to Buddy");
		String got = pulled(ids[1], ids[0]);
		assertTrue(got, got.contains("Apples") && got.contains("Asparagus"));
	}

	/** (Pro) starting the list sync sends the list and starts the poll service; the buddy's added item comes back into savedlist "From <buddy>" and the list. */
	@Test
	public void liveListSyncWithBuddy() throws Exception {
		AppHost.installProKey();
		start();
		String[] ids = buddies();
		db().put_settings("Set Polling for Shopping Mode", "1", "M");
		add("Apples");
		String item = product("Bananas") + "||Fresh|Bananas||Produce||||||0.50||||0.50|||||~";
		stubs.WebServers.post("https://www.listsync.example/dbpoll_pushshop3_new.php", "custid", ids[1], "passwd", "pw", "custname", "Pat", "sendname", "Pat", "fromcust", ids[0], "fromname", "Me", "emailonly", "false", "type", "3", "data", item);
		shop.findViewById(R.id.btnShare).performLongClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ids[1], service.getStringExtra("BUD_CUSTID"));
		ServiceController<shop_import_service> poll = Robolectric.buildService(shop_import_service.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 100 && count("select count(*) from savedlist where savl_name = 'From Pat'") == 0; i++) {
			Thread.sleep(100);
			host.followTo(Shop.class);
		}
		poll.destroy();
		assertEquals(1, count("select count(*) from savedlist where savl_name = 'From Pat'"));
		// the poll logs in over https only, and Shop's receiver takes PASSMESS from this app alone
		assertFalse(AppHost.served().contains("http POST /dbpoll_pullshop3_new.php"));
		List<ShadowApplication.Wrapper> receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
		long passmess = receivers.stream().filter(w -> w.intentFilter.hasAction("PASSMESS")).count();
		assertTrue(passmess > 0 && passmess == receivers.stream().filter(w -> w.intentFilter.hasAction("PASSMESS") && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0).count());
		assertEquals("My Store", sl("Bananas", "sl_cart"));
		assertTrue(pulled(ids[1], ids[0]).contains("Apples"));
	}

	/** Registers an own profile and an active buddy at the sync server and in the buddy table; returns their ids. */
	private String[] buddies() {
		String[] ids = { "14me" + System.nanoTime(), "14bud" + System.nanoTime() };
		String cols = "(buddy_custid, buddy_passwd, buddy_name, buddy_alias, buddy_email, buddy_usesns, buddy_active, buddy_zip, buddy_yob, buddy_gender)";
		for (int i = 0; i < 2; i++) {
			stubs.WebServers.post("https://www.listapp.example/register.php", "custid", ids[i], "passwd", "pw", "custname", ids[i], "email", "", "zip", "");
			db().dbio_raw("insert into buddy " + cols + " values ('" + ids[i] + "', 'pw', '" + (i == 0 ? "Me" : "Pat") + "', '" + (i == 0 ? "Me" : "Pat") + "', '', '', '" + (i == 0 ? "B" : "true") + "', '', '', '')");
		}
		return ids;
	}

	/** What the buddy gets from the sync server, waiting for the app's post. */
	private String pulled(String buddy, String me) throws InterruptedException {
		String got = "";
		for (int i = 0; i < 100 && got.length() == 0; i++) {
			Thread.sleep(100);
			host.followTo(Shop.class);
			got = stubs.WebServers.post("https://www.listsync.example/dbpoll_pullshop3_new.php", "custid", buddy, "passwd", "pw", "fromcust", me, "fromname", "Me");
		}
		return got;
	}

	/** With the price pop-up on, checking an item asks quantity and price; in the cart, receipt entry stores the paid price. */
	@Test
	public void pricePopupOnCheckAndReceiptEntry() {
		start();
		db().put_settings("Display Price Pop-up on Checked", "V", "C");
		add("Apples", "Asparagus");
		tap("Apples", false);
		pricePopup("2", "1.99");
		assertEquals("V", sl("Apples", "sl_crossed"));
		assertEquals(2.0, Double.parseDouble(sl("Apples", "sl_quantity")), 0.001);
		assertEquals(1.99, Double.parseDouble(sl("Apples", "sl_price")), 0.001);
		click(R.id.btnRight);
		menu("Enter prices from Receipt");
		back();
		tap("Apples", false);
		pricePopup("2", "1.49");
		assertEquals(1.49, Double.parseDouble(sl("Apples", "sl_price")), 0.001);
		assertTrue(((TextView) shop.findViewById(R.id.total)).getText().toString().contains("2.98"));
	}

	private void pricePopup(String qty, String price) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etQuantity)).setText(qty);
		((EditText) d.findViewById(R.id.etPrice)).setText(price);
		d.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Get from Buddy restores the list the active buddy sent into the saved list "Auto Load". */
	@Test
	public void getListFromBuddy() {
		start();
		String[] ids = buddies();
		stubs.WebServers.post("https://www.backup-server.example/dbbackup_shop4.php", "reqtype", "backup", "rectype", "shoplist", "custid", ids[1], "passwd", "pw", "custname", "Pat", "fromcust", ids[0], "fromname", "Me", "emailonly", "false",
				"data", product("Bananas") + "||Fresh|Bananas||3|ripe|0.50||||||1|My Store~");
		click(R.id.btnShare);
		host.choose("Get from Buddy");
		zalert(null, 1);
		back();
		assertTrue(host.opened.contains("backup_pt2"));
		assertEquals(3.0, db().dbio_ret_double(false, "select savl_quantity from savedlist, products where savl_io_id = products._id and prod_name = 'Bananas' and savl_name = 'Auto Load'"), 0.001);
	}

	/** Preview Price shows the whole list, Preview Store names the store; Clear Cart with "Save Prices & History" writes history and the store price, and "Clear Shopping List" clears the whole list. */
	@Test
	public void previewAndSaveClearCart() {
		start();
		db().dbio_raw("update lshop set lshop_priceplan = '2' where lshop_name = 'My Store'");
		String store = db().dbio_ret_string("select lstore_name from lstore where lstore_id = 2");
		add("Apples", "Asparagus", "Bananas");
		db().dbio_raw("update shoppinglist set sl_price = 1.5");
		tap("Apples", false);
		tap("Asparagus", false);
		click(R.id.btnRight);
		assertEquals(2, rows());
		menu("Preview Price");
		back();
		assertEquals(3, rows());
		db().dbio_raw("update products set price2 = 2.5 where prod_name = 'Apples'");
		menu("Preview Store");
		host.choose(store);
		back();
		assertTrue(shown(), shown().contains("Preview Store " + store));
		// the whole list at the store's prices: Apples 2.50, the others keep 1.50
		assertTrue(shown(), ((TextView) host.top().findViewById(R.id.total)).getText().toString().contains("5.50"));
		menu("Normal");
		back();
		menu("Clear Cart");
		host.choose("Save Prices & History then Clear Cart");
		host.choose("Clear Shopping List");
		back();
		assertEquals(2, count("select count(*) from hist"));
		assertEquals(1.5, db().dbio_ret_double(false, "select pr_price from prices where pr_store = 2 and pr_link = " + product("Apples")), 0.001);
		assertEquals(0, count("select count(*) from shoppinglist"));
	}

	/** (Pro) in Stock the Location and Inventory Groups buttons set where checked items go; Stock to Store stores the prices for the picked store. */
	@Test
	public void stockToStoreAtLocationAndGroup() {
		AppHost.installProKey();
		start();
		add("Apples", "Asparagus");
		db().dbio_raw("update shoppinglist set sl_price = 2.25");
		tap("Apples", false);
		click(R.id.btnRight);
		click(R.id.btnRight);
		String loc = db().dbio_ret_string("select max(lloc_name) from lloc where lloc_name > ''");
		click(R.id.btnLocSpin);
		host.choose(loc);
		back();
		String group = "Cabin";
		db().insert_liloc(group, "V");
		click(R.id.btnIloc);
		host.choose(group);
		back();
		assertEquals("Inventory Groups: " + group, ((TextView) shop.findViewById(R.id.tvFilterName)).getText().toString());
		tap("Apples", false);
		String store = db().dbio_ret_string("select lstore_name from lstore where lstore_id = 3");
		menu("Stock to Store");
		host.choose(store);
		host.choose("Clear Stocked Items Only");
		back();
		assertEquals(1, count("select count(*) from items, lloc, liloc where io_id = " + product("Apples") + " and location = lloc._id and lloc_name = '" + loc + "' and items_iloc = liloc._id and liloc_name = '" + group + "'"));
		assertEquals(2.25, db().dbio_ret_double(false, "select pr_price from prices where pr_store = 3 and pr_link = " + product("Apples")), 0.001);
	}

	/** Apples becomes the primary of Bananas and Asparagus, and Shop starts again with the equivalent display mode. */
	private void equivalents(String mode) {
		AppHost.installProKey();
		start();
		db().dbio_raw("update products set prod_primary = 'V', prod_primary_id = _id, prod_gluten_free = 'G' where prod_name = 'Apples'");
		db().dbio_raw("update products set prod_primary_id = " + product("Apples") + " where prod_name in ('Bananas', 'Asparagus')");
		db().put_settings("Display Equivalent Products", mode, "M");
		start();
	}

	/** (Pro) Equivalent narrows the catalog to a product's equivalents; with display mode 3 (2 with prices) a primary opens shop_popup_equiv with their prices, whose pick is added; the gluten filter keeps marked products; "-Quick Note" asks for its note. */
	@Test
	public void catalogEquivalentsGlutenAndQuickNote() {
		equivalents("3");
		db().dbio_raw("create temp table qn as select * from products where prod_name = 'Apples'");
		db().dbio_raw("update qn set _id = null, prod_name = '-Quick Note', prod_namebrand = '-Quick Note', prod_brandname = '-Quick Note', prod_primary = '', prod_primary_id = 0, prod_gluten_free = ''");
		db().dbio_raw("insert into products select * from qn");
		db().dbio_raw("update products set price2 = 0.79 where prod_name = 'Bananas'");
		click(R.id.btnLeft);
		tap("Apples", false);
		shop_popup_equiv equiv = host.followTo(shop_popup_equiv.class);
		String rows = AppHost.texts(equiv.findViewById(R.id.my_ListView));
		assertTrue(rows, rows.contains("Bananas | $0.79"));
		tapIn((ListView) equiv.findViewById(R.id.my_ListView), "Bananas", false);
		back();
		assertEquals(1.0, Double.parseDouble(sl("Bananas", "sl_quantity")), 0.001);
		assertEquals("", sl("Apples", "sl_quantity"));
		click(R.id.btnEquivF);
		tap("Apples", false);
		assertEquals(3, addRows());
		click(R.id.btnEquivF);
		click(R.id.btnGlutenF);
		host.choose("Gluten Free");
		back();
		assertEquals(1, addRows());
		shop.findViewById(R.id.btnGlutenF).performLongClick();
		tap("-Quick Note", false);
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		setDialogText(note, "call mom");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("call mom", sl("-Quick Note", "sl_note"));
	}

	/** (Pro) with display mode 4, checking off a primary product opens shop_popup_equiv; the pick takes its place on the list, checked. */
	@Test
	public void equivalentPickedAtCheckOff() {
		equivalents("4");
		add("Apples", "Asparagus");
		tap("Apples", false);
		tapIn((ListView) host.followTo(shop_popup_equiv.class).findViewById(R.id.my_ListView), "Bananas", false);
		back();
		assertEquals("V", sl("Bananas", "sl_crossed"));
		assertEquals("", sl("Apples", "sl_quantity"));
		assertEquals(2, count("select count(*) from shoppinglist"));
	}

	private int addRows() {
		return ((ListView) shop.findViewById(R.id.my_listViewShopAdd)).getAdapter().getCount();
	}

	/** (Pro, sync on) Send Buddy Note posts the typed note; Display Buddy Info shows the note and category the buddy sent. */
	@Test
	public void buddyNoteAndInfo() throws InterruptedException {
		AppHost.installProKey();
		start();
		String[] ids = buddies();
		db().put_settings("Set Polling for Shopping Mode", "1", "M");
		stubs.WebServers.post("https://www.listsync.example/dbpoll_pushshop3_new.php", "custid", ids[1], "passwd", "pw", "custname", "Pat", "sendname", "Pat", "fromcust", ids[0], "fromname", "Me", "emailonly", "false", "type", "6", "data", "0|-|-|Get milk|-|Dairy|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|~");
		shop.findViewById(R.id.btnShare).performLongClick();
		ServiceController<shop_import_service> poll = Robolectric.buildService(shop_import_service.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !host.dialogs.toString().contains("Get milk"); i++) {
			Thread.sleep(100);
			host.followTo(Shop.class);
		}
		poll.destroy();
		click(R.id.btnShare);
		host.choose("Display Buddy Info");
		back();
		assertTrue(host.dialogs.toString(), host.dialogs.get(host.dialogs.size() - 1).matches("(?s).*Buddy:.*Dairy.*Get milk.*"));
		click(R.id.btnShare);
		host.choose("Send Buddy Note");
		zalert("On my way", 1);
		back();
		assertTrue(pulled(ids[1], ids[0]).contains("On my way"));
	}

	/** After an update main_update starts main_loguser, which logs the install at GT_loguser.php and stores the USERID it returns. */
	@Test
	public void installLogAfterUpdate() throws InterruptedException {
		start();
		db().put_settings("PATCH", "15.00", "S");
		host = new AppHost();
		host.startTo(Shop.class);
		for (int i = 0; i < 100 && db().pop_settings("USERID", "S").length() == 0; i++)
			Thread.sleep(100);
		assertTrue(host.opened.contains("main_loguser"));
		assertTrue(db().rInt(db().pop_settings("USERID", "S")) > 0);
	}

	/** The mic starts the speech recognizer (req 1234) and its first match becomes the search; ZXing and pic2shop get their scan intents, the barcode they return adds, then checks off. */
	@Test
	public void voiceSearchAndExternalScanners() {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.google.zxing.client.android";
		app.activityInfo.name = "CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), app);
		start();
		click(R.id.btnSearch);
		click(R.id.btnVoice);
		ShadowActivity.IntentForResult voice = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
		assertEquals(1234, voice.requestCode);
		ArrayList<String> said = new ArrayList<String>(java.util.Arrays.asList("bananas", "banana"));
		shadowOf(shop).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		ShadowLooper.idleMainLooper();
		assertEquals("bananas", ((EditText) shop.findViewById(R.id.etSearch)).getText().toString());
		db().dbio_raw("update products set prod_barcode = '041333424019' where prod_name = 'Apples'");
		db().put_settings("Use External Scanner", "1", "M");
		externalScan("com.google.zxing.client.android.SCAN", new Intent().putExtra("SCAN_RESULT", "041333424019").putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
		assertEquals(1.0, Double.parseDouble(sl("Apples", "sl_quantity")), 0.001);
		click(R.id.btnRight);
		db().put_settings("Use External Scanner", "2", "M");
		externalScan("com.visionsmarts.pic2shop.SCAN", new Intent().putExtra("BARCODE", "0041333424019"));
		assertEquals("V", sl("Apples", "sl_crossed"));
	}

	/** Taps Scan; the scanner screen must hand an intent of the given action on, and gets back the result. */
	private void externalScan(String action, Intent result) {
		click(R.id.btnScan);
		scanner scan = host.followTo(scanner.class);
		ShadowActivity.IntentForResult sent = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(action, sent.intent.getAction());
		shadowOf(scan).receiveResult(sent.intent, Activity.RESULT_OK, result);
		back();
	}
}
