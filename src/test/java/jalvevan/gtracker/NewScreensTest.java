package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;

import jalvevan.gtracker.barcode.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens added to the first commit (setup_product, recipe_get_recipe, Utilities_DragNdrop,
 * Utilities_datepicker, settings_toolbar, backup_pt2) and the helper classes (text watchers,
 * Utilities_barcode, scanner, CaptureActivity), each reached from the screen that calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

	private final AppHost host = new AppHost();

	static myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** The position of the row of list that shows text. */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ((" | " + AppHost.texts(list.getAdapter().getView(i, null, list))).contains(" | " + text + " |"))
				return i;
		throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
	}

	static void tap(ListView list, String text) {
		int i = row(list, text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	static void longTap(ListView list, String text) {
		int i = row(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** Steps the host until a screen of cls is in front, even one that is finishing. */
	private <T extends Activity> T reach(Class<T> cls) {
		for (int i = 0; i < 100 && !cls.isInstance(host.top()); i++)
			if (!host.step())
				ShadowLooper.idleMainLooper();
		return cls.cast(host.top());
	}

	/** Opens a screen through Shop's Select Screen button. */
	private <T extends Activity> T screen(Shop shop, String name, Class<T> cls) {
		click(shop, R.id.btnLOptions);
		host.choose(name);
		return host.followTo(cls);
	}

	@Test
	public void shopSearchAddsANewProduct() {
		Shop shop = host.startTo(Shop.class);
		click(shop, R.id.btnSearch);
		type(shop, R.id.etSearch, "Kohlrabi");
		click(shop, R.id.btnSearchAdd);
		setup_product sp = host.followTo(setup_product.class);
		assertEquals("Kohlrabi", text(sp, R.id.etName));
		click(sp, R.id.btnSave);
		assertEquals("Select a category!", ShadowToast.getTextOfLatestToast());
		click(sp, R.id.btnCategory);
		host.choose("Fruits / Vegetables");
		click(sp, R.id.btnSave);
		host.followTo(Shop.class);
		int id = shadowOf(sp).getResultIntent().getIntExtra("NEW_ID", 0);
		assertTrue(id > 0);
		assertEquals(id, db().dbio_lookup("products", "prod_name", "Kohlrabi"));
		row((ListView) shop.findViewById(R.id.my_listViewShopAdd), "Kohlrabi");
	}

	@Test
	public void catalogEditRenamesAProduct() {
		Shop shop = host.startTo(Shop.class);
		More more = screen(shop, "Options", More.class);
		tap((ListView) more.findViewById(R.id.list), "Product Catalog");
		setup_product_catalog cat = host.followTo(setup_product_catalog.class);
		tap(cat.getListView(), "Apples");
		setup_product sp = host.followTo(setup_product.class);
		type(sp, R.id.etName, "");
		click(sp, R.id.btnSave);
		assertEquals("Cannot save product with no name!", ShadowToast.getTextOfLatestToast());
		type(sp, R.id.etName, "Green Apples");
		click(sp, R.id.btnSave);
		host.followTo(setup_product_catalog.class);
		assertTrue(db().dbio_lookup("products", "prod_name", "Green Apples") > 0);
		assertEquals(0, db().dbio_lookup("products", "prod_name", "Apples"));
		row(cat.getListView(), "Green Apples");
	}

	private static int recipe(String name, String mealType) {
		return (int) db().manage_rcph(0, "0", "0", name, "", "", mealType, "", "", "2", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "");
	}

	@Test
	public void addRecipeFromShopReturnsTheRecipeId() {
		AppHost.installProKey();
		Shop shop = host.startTo(Shop.class);
		recipe("Tomato Soup", "Lunch");
		int pancakes = recipe("Pancakes", "Breakfast");
		click(shop, R.id.btnOptions);
		host.choose("Add Recipe");
		recipe_get_recipe rg = host.followTo(recipe_get_recipe.class);
		type(rg, R.id.etSearch, "pan");
		assertEquals(1, rg.getListView().getAdapter().getCount());
		tap(rg.getListView(), "Pancakes");
		host.followTo(recipe_saved_lists.class);
		assertEquals(pancakes, shadowOf(rg).getResultIntent().getIntExtra("ID", 0));
	}

	@Test
	public void directionsReorderedByDragAndDrop() {
		AppHost.installProKey();
		recipe("Pancakes", "Breakfast");
		Shop shop = host.startTo(Shop.class);
		Recipes rs = screen(shop, "Recipes", Recipes.class);
		tap((ListView) rs.findViewById(R.id.my_ListView), "Pancakes");
		recipe_view rv = host.followTo(recipe_view.class);
		click(rv, R.id.btnOptions);
		host.choose("Edit Directions");
		recipe_edit_directions ed = host.followTo(recipe_edit_directions.class);
		for (String d : new String[] { "Mix", "Rest", "Fry" }) {
			type(ed, R.id.xmlDesc, d);
			click(ed, R.id.btnOk);
		}
		click(ed, R.id.btnNew1);
		Utilities_DragNdrop dd = host.followTo(Utilities_DragNdrop.class);
		ListView lv = dd.getListView();
		longTap(lv, "Fry");
		View first = lv.getChildAt(0);
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, first.getTop() + 2, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, first.getTop() + 2, 0));
		click(dd, R.id.btnOk);
		host.followTo(recipe_edit_directions.class);
		assertEquals("Fry,Mix,Rest", db().dbio_ret_string("select group_concat(rcpd_directions) from (select rcpd_directions from rcpd order by rcpd_sort)"));
	}

	@Test
	public void stockItemExpiryPickedWithTheDatePicker() {
		Shop shop = host.startTo(Shop.class);
		click(shop, R.id.btnLeft);
		tap((ListView) shop.findViewById(R.id.my_listViewShopAdd), "Bananas");
		click(shop, R.id.btnRight);
		tap((ListView) shop.findViewById(R.id.my_ListView), "Bananas");
		click(shop, R.id.btnRight);
		click(shop, R.id.btnRight);
		host.followTo(Shop.class);
		longTap((ListView) shop.findViewById(R.id.my_ListView), "Bananas");
		shop_popup_stock ps = host.followTo(shop_popup_stock.class);
		click(ps, R.id.btnExpire);
		Utilities_datepicker dp = host.followTo(Utilities_datepicker.class);
		((DatePicker) dp.findViewById(R.id.dpDate)).updateDate(2031, 4, 17);
		click(dp, R.id.btnOk);
		host.followTo(shop_popup_stock.class);
		click(ps, R.id.btnSave);
		host.followTo(Shop.class);
		assertEquals("2031-05-17", db().dbio_ret_string("select sc_expires from shoppingcart"));
	}

	@Test
	public void toolbarFlagOffHidesTheShopButton() {
		AppHost.installProKey();
		Shop shop = host.startTo(Shop.class);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.btnUndo).getVisibility());
		Settings st = screen(shop, "Settings", Settings.class);
		tap(st.getListView(), "Setup Toolbar");
		settings_toolbar tb = host.followTo(settings_toolbar.class);
		click(tb, R.id.cbTool3);
		click(tb, R.id.btnOk);
		back(host.followTo(Settings.class));
		host.followTo(Shop.class);
		assertEquals(View.GONE, shop.findViewById(R.id.btnUndo).getVisibility());
	}

	@Test
	public void inventoryRestoreWithoutProfileAnswersWithItsMessage() {
		AppHost.installProKey();
		Shop shop = host.startTo(Shop.class);
		Inventory inv = screen(shop, "Inventory", Inventory.class);
		// the second request is answered too: the first gave its "BACKUP" mark back
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			click(inv, R.id.btnShare);
			host.choose("Restore Inventory");
			backup_pt2 bp = reach(backup_pt2.class);
			host.followTo(Inventory.class);
			assertEquals("Profile must be built before using this operation!", ShadowToast.getTextOfLatestToast());
			assertEquals("", shadowOf(bp).getResultIntent().getStringExtra("RETURN_MESS"));
		}
	}

	@Test
	public void shopEditMoneyFieldShiftsTypedDigitsAndKeepsThePrice() {
		Shop shop = host.startTo(Shop.class);
		click(shop, R.id.btnLeft);
		tap((ListView) shop.findViewById(R.id.my_listViewShopAdd), "Bananas");
		click(shop, R.id.btnRight);
		longTap((ListView) shop.findViewById(R.id.my_ListView), "Bananas");
		shop_edit se = host.followTo(shop_edit.class);
		assertEquals("1.0", text(se, R.id.etQuantity));
		EditText price = (EditText) se.findViewById(R.id.etPrice);
		price.setText("");
		price.append("3");
		assertEquals("0.03", price.getText().toString());
		price.append("5");
		price.append("0");
		assertEquals("3.50", price.getText().toString());
		click(se, R.id.btnSave);
		host.followTo(Shop.class);
		assertEquals(3.5, db().dbio_ret_double(false, "select sl_price from shoppinglist"), 0.001);
		longTap((ListView) shop.findViewById(R.id.my_ListView), "Bananas");
		assertEquals("3.50", text(host.followTo(shop_edit.class), R.id.etPrice));
	}

	@Test
	public void typedBarcodeOfAnUnknownProductOpensANewProduct() {
		Shop shop = host.startTo(Shop.class);
		Settings st = screen(shop, "Settings", Settings.class);
		tap(st.getListView(), "Use External Scanner");
		host.choose("Type the Number");
		back(host.followTo(Settings.class));
		host.followTo(Shop.class);
		click(shop, R.id.btnScan);
		reach(scanner.class);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = find(d.getWindow().getDecorView(), EditText.class);
		input.setText("12345");
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Invalid barcode length!", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		input.setText("041333424019");
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		host.followTo(zalert.class);
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt1));
		assertEquals("041333424019", text(host.followTo(setup_product.class), R.id.etBarcode));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedStoreCardIsShownAsABarcode() throws Exception {
		AppHost.installProKey();
		Shop shop = host.startTo(Shop.class);
		More more = screen(shop, "Options", More.class);
		tap((ListView) more.findViewById(R.id.list), "Shopping Cards");
		setup_lscard lc = host.followTo(setup_lscard.class);
		click(lc, R.id.btnAdd);
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, card.findViewById(R.id.ivPicture).getVisibility());
		((EditText) card.findViewById(R.id.etName)).setText("Club Card");
		card.findViewById(R.id.btnScan).performClick();
		scanner sc = host.followTo(scanner.class);
		sc.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
		CaptureActivity cap = host.followTo(CaptureActivity.class);
		Intent camera = shadowOf(cap).getNextStartedActivityForResult().intent;
		shadowOf(cap).getNextStartedActivity();
		Bitmap picture = new Utilities_barcode(cap).encodeAsBitmap("041333424019", BarcodeFormat.UPC_A, 400, 200);
		shadowOf(cap).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		host.followTo(setup_lscard.class);
		assertEquals("041333424019", ((EditText) card.findViewById(R.id.etBarcode)).getText().toString());
		card.findViewById(R.id.btnSave).performClick();
		click(lc, R.id.btnLeft);
		back(host.followTo(More.class));
		host.followTo(Shop.class).findViewById(R.id.btnScard).performLongClick();
		host.choose("Club Card");
		barcodeDisplay bd = host.followTo(barcodeDisplay.class);
		assertNotNull(((ImageView) bd.findViewById(R.id.ivPicture)).getDrawable());
	}

	static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null)
					return f;
			}
		return null;
	}
}
