/*
 * Robolectric tests that drive the Settings screen as a user would. Each test starts Shop through
 * AppHost and opens Settings from the options popup. It then taps rows, answers the dialogs or
 * child screens they open, and reads what was stored back from the settings table through myjdb.
 * The helpers share `host` and `settings`. `settings` is reassigned after each `host.followTo`,
 * because later taps must reach the Settings activity now in front. The dialog helpers idle the
 * main looper before reading the latest AlertDialog, and clear it after a button press so the next
 * lookup finds the new dialog.
 */
package jalvevan.gtracker;

import static jalvevan.gtracker.HelpJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * JUnit makes a new test object for each test, so each test gets its own host and activity
	 * stack.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Read by tap and listed, so it must always point at the Settings activity currently in front.
	 */
	private Settings settings;

	private myjdb db() {
		// The same instance the app uses for this application, so the test's reads and writes see
		// the app's data.
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The value of setting name, whatever its type. */
	private String var(String name) {
		// Returns set_var as text for any row kind: checkbox rows hold "V" or "N", and
		// multi-option rows hold the chosen index, such as "1".
		return db().dbio_ret_rstring("select set_var from settings where set_name = \"" + name + "\"");
	}

	/** Starts the app (with the ProKey package installed when pro) and opens ▸Settings. */
	private Settings open(boolean pro) {
		// Installed before startTo so the key is already present when the app starts.
		if (pro)
			AppHost.installProKey();
		Shop shop = host.startTo(Shop.class);
		// Options opens a popup; choosing "Settings" there starts the Settings activity that
		// followTo returns.
		shop.findViewById(R.id.btnLOptions).performClick();
		host.choose("Settings");
		return settings = host.followTo(Settings.class);
	}

	private void tap(String name) {
		// Clicks the row of the ListActivity's list whose text shows name.
		HelpJobsTest.tap(settings, android.R.id.list, name);
	}

	private boolean listed(String name) {
		return shows(settings, android.R.id.list, name);
	}

	/** The AlertDialog a setting row opened; its own view when it has one. */
	private AlertDialog dialog() {
		// Lets the posted work that shows the dialog run first; otherwise the latest dialog could
		// still be the old one.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// Forgets this dialog so the next dialog() call returns only one opened after it.
		ShadowAlertDialog.reset();
	}

	/** Types into the dialog's only text field (a dialog built around one EditText). */
	private void type(AlertDialog d, String text) {
		((EditText) shadowOf(d).getView()).setText(text);
	}

	@Test
	public void turnCheckboxSettingsOnAndFindThem() {
		open(true);
		// at start no search bar, no sizing line and no List button
		assertEquals(View.GONE, settings.findViewById(R.id.ll_search).getVisibility());
		// The sizing line is INVISIBLE, not GONE, so it still takes up its space.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.tvSize).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.btnSpin).getVisibility());
		// Each tap flips a checkbox row: here N goes to V, and the next tap brings it back to N.
		tap("Display Prices");
		assertEquals("V", var("Display Prices"));
		tap("Display Prices");
		assertEquals("N", var("Display Prices"));

		// Pro: the search bar lists names and descriptions of 3 letters or more
		settings.findViewById(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_search).getVisibility());
		((EditText) settings.findViewById(R.id.etSearch)).setText("vibr");
		assertTrue(listed("Vibrate on key press"));
		assertFalse(listed("Display Prices"));
		tap("Vibrate on key press");
		// The tap gave "N", so this row was on before it.
		assertEquals("N", var("Vibrate on key press"));
		settings.findViewById(R.id.btnSearchCancel).performClick();
		assertTrue(listed("Display Prices"));

		// Pro: the category filter
		settings.findViewById(R.id.btnCatSpin).performClick();
		host.choose("Inventory Settings");
		// Picking a category brings Settings back in front, so the field is reassigned before the
		// next tap.
		settings = host.followTo(Settings.class);
		assertFalse(listed("Display Prices"));
		tap("Inventory Display Reorder");
		assertEquals("V", var("Inventory Display Reorder"));

		// a pro-only row warns when turned on
		settings.findViewById(R.id.btnCatSpin).performClick();
		host.choose("All");
		settings = host.followTo(Settings.class);
		tap("Display Picture Toolbar");
		assertEquals("V", var("Display Picture Toolbar"));
		// The warning arrives as a zalert activity whose text is carried in the "alert_string"
		// extra.
		assertTrue(host.followTo(zalert.class).getIntent().getStringExtra("alert_string").contains("development phase"));
	}

	@Test
	public void chooseMultiOptionSettings() {
		open(false);
		// without the key: no search bar, a View button to the ProKey page
		assertEquals(View.GONE, settings.findViewById(R.id.btnSearch).getVisibility());
		assertFalse(listed("Setup Toolbar"));
		settings.findViewById(R.id.btnView).performClick();
		// btnLeft on the ProKey page returns to Settings.
		host.followTo(proKey.class).findViewById(R.id.btnLeft).performClick();
		settings = host.followTo(Settings.class);

		tap("Display Checked Products");
		// The choice is stored as its position in the list: "Hide Checked" becomes "1".
		host.choose("Hide Checked");
		assertEquals("1", var("Display Checked Products"));
		settings = host.followTo(Settings.class);
		tap("More Details");
		host.choose("Last Prices");
		// "Last Prices" goes to the separate MORE row as "2", and the More Details checkbox is
		// turned on as well.
		assertEquals("2", var("MORE"));
		assertEquals("V", var("More Details"));
		settings = host.followTo(Settings.class);
		tap("Display Equivalent Products");
		// The choice popup for this row offers exactly two options.
		assertEquals(2, ((android.widget.ListView) host.followTo(Utilities_popup.class).findViewById(R.id.myListView)).getAdapter().getCount());
		host.choose("Display Equivalents");
		assertEquals("1", var("Display Equivalent Products"));

		// a new interface asks to exit the app, and Settings hands run_mode 99 to Shop
		settings = host.followTo(Settings.class);
		tap("Interface Settings");
		host.choose("Tab Bar");
		assertEquals("1", var("Interface Settings"));
		// Picking Tab Bar also turns on the Fade row.
		assertEquals("V", var("Fade"));
		HelpJobsTest.zalertYes(host);
		assertTrue(settings.isFinishing());
		// After the exit question is confirmed, Settings finishes with run_mode 99 in its result
		// intent.
		assertEquals(99, shadowOf(settings).getResultIntent().getIntExtra("run_mode", 0));
	}

	@Test
	public void enterFormatsAndNumericDefaults() {
		open(false);
		tap("Set Symbol for Currency");
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.etDecimal)).setText("0");
		// Clicking list item 1 saves the symbol at once, together with the "0" already typed in
		// the decimals field.
		shadowOf(d).clickOnItem(1);
		assertEquals("GBP", var("CURRENCY_SYMBOL"));
		assertEquals("0", var("CURRENCY_DECIMAL"));
		// Ok with no text of its own keeps the picked symbol
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("GBP", var("CURRENCY_SYMBOL"));
		tap("Set Symbol for Currency");
		d = dialog();
		((EditText) d.findViewById(R.id.etSymbol)).setText("CHF");
		((CheckBox) d.findViewById(R.id.cbDisable)).setChecked(true);
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("CHF", var("CURRENCY_SYMBOL"));
		// The checked cbDisable box is saved to its own checkbox row.
		assertEquals("V", var("Disable Automatic Money Format"));

		tap("Set Symbol for Weight");
		d = dialog();
		type(d, "kg");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("kg", var("Set Symbol for Weight"));

		tap("Set Default Tax Rate");
		d = dialog();
		View v = shadowOf(d).getView();
		((EditText) v.findViewById(R.id.etRate1)).setText("6.5");
		((EditText) v.findViewById(R.id.etRate3)).setText("8");
		v.findViewById(R.id.cbRate3).performClick();
		press(d, AlertDialog.BUTTON_POSITIVE);
		// There are four rate slots, and empty ones are stored as -1: 6.5 and 8 fill slots 1 and
		// 3, and the checked cbRate3 puts "3" into the row itself.
		assertEquals("6.5,-1,8,-1", var("DEF_TAXRATES"));
		assertEquals("3", var("Set Default Tax Rate"));
		// None is kept: the dialog shows it checked again
		tap("Set Default Tax Rate");
		shadowOf(d = dialog()).getView().findViewById(R.id.cbRateNone).performClick();
		press(d, AlertDialog.BUTTON_POSITIVE);
		tap("Set Default Tax Rate");
		// Reopening the dialog shows None still checked, so the choice was stored; Cancel then
		// leaves it unchanged.
		assertTrue(((CheckBox) shadowOf(d = dialog()).getView().findViewById(R.id.cbRateNone)).isChecked());
		press(d, AlertDialog.BUTTON_NEGATIVE);

		tap("Set Quantity Display Size");
		d = dialog();
		type(d, "99.9");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("99.9", var("Set Quantity Display Size"));

		tap("Inventory Expire Warning");
		d = dialog();
		type(d, "10");
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals("10", var("Inventory Expire Warning"));
		tap("Inventory Expire Warning");
		// The neutral button clears the value to an empty string.
		press(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("", var("Inventory Expire Warning"));
	}

	@Test
	public void setScreenColours() {
		open(false);
		tap("Set Colors");
		colorPickerActivity picker = host.followTo(colorPickerActivity.class);
		// without the key only the standard panel
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.llAdvanced).getVisibility());
		// and no Options button (Save Colors / Load Colors are for the ProKey)
		assertEquals(View.GONE, picker.findViewById(R.id.btnOptions).getVisibility());
		// the same text and background colour is refused
		picker.findViewById(R.id.btnBBlack).performClick();
		picker.findViewById(R.id.btnTBlack).performClick();
		picker.findViewById(R.id.btnSave).performClick();
		assertEquals("Text cannot be the same as the background!", ShadowToast.getTextOfLatestToast());
		// The picker stays open after the refusal, so the test goes on in the same activity.
		assertFalse(picker.isFinishing());
		picker.findViewById(R.id.btnTWhite).performClick();
		picker.findViewById(R.id.btnSave).performClick();
		host.followTo(Settings.class);
		int[] after = db().getColors(1, 1);
		// The first colour is the background set with btnBBlack, and the second is the text set
		// with btnTWhite.
		assertEquals(android.graphics.Color.BLACK, after[0]);
		assertEquals(android.graphics.Color.WHITE, after[1]);
	}

	/** In the colour picker: Options, Save Colors, the name typed in the popup's field. */
	private void saveColours(String name) {
		// host.top() is the colour picker, since this is only called while it is in front.
		host.top().findViewById(R.id.btnOptions).performClick();
		host.choose("Save Colors");
		Utilities_popup p = host.followTo(Utilities_popup.class);
		((EditText) p.findViewById(R.id.etAddField)).setText(name);
		host.tap(p.findViewById(R.id.btnAddEdit));
		host.followTo(colorPickerActivity.class);
	}

	@Test
	public void saveAndLoadNamedColourSets() {
		open(true);
		tap("Set Colors");
		colorPickerActivity picker = host.followTo(colorPickerActivity.class);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.btnOptions).getVisibility());
		picker.findViewById(R.id.btnBBlack).performClick();
		picker.findViewById(R.id.btnTWhite).performClick();
		saveColours("");
		// with the key "Set Message Size to Big" is on: the message is the toast's own view
		assertEquals("Invalid name! |", AppHost.texts(ShadowToast.getLatestToast().getView()));
		saveColours("night");
		picker.findViewById(R.id.btnBWhite).performClick();
		// The colours are changed to white on black so that loading "night" has to restore black
		// and white.
		picker.findViewById(R.id.btnTBlack).performClick();
		picker.findViewById(R.id.btnOptions).performClick();
		host.choose("Load Colors");
		// The set was saved as "night" and is listed in upper case.
		host.choose("NIGHT");
		picker = host.followTo(colorPickerActivity.class);
		picker.findViewById(R.id.btnSave).performClick();
		host.followTo(Settings.class);
		int[] after = db().getColors(1, 1);
		assertEquals(android.graphics.Color.BLACK, after[0]);
		assertEquals(android.graphics.Color.WHITE, after[1]);
	}

	@Test
	public void setFontSize() {
		open(false);
		tap("Set Font Size");
		settings_fonts fonts = host.followTo(settings_fonts.class);
		// Without the key the slider is hidden, and the fixed size buttons set the font.
		assertEquals(View.GONE, fonts.findViewById(R.id.sbFont).getVisibility());
		fonts.findViewById(R.id.llbtn4).performClick();
		fonts.findViewById(R.id.btnSave).performClick();
		host.followTo(Settings.class);
		// The fourth size button stores 24.
		assertEquals("24", var("FONTS"));
	}

	@Test
	public void chooseVisibleTabsAndToolbarButtons() {
		open(true);
		tap("Setup Tabs");
		settings_tabbar tabs = host.followTo(settings_tabbar.class);
		((CheckBox) tabs.findViewById(R.id.cbMenus)).setChecked(false);
		((CheckBox) tabs.findViewById(R.id.cbTodo)).setChecked(true);
		tabs.findViewById(R.id.btnOk).performClick();
		settings = host.followTo(Settings.class);
		// setup_vtabs lists the visible tabs, so Tasks shows up and Menus is gone.
		assertTrue(db().setup_vtabs().contains("Tasks"));
		assertFalse(db().setup_vtabs().contains("Menus"));

		tap("Setup Toolbar");
		settings_toolbar toolbar = host.followTo(settings_toolbar.class);
		((CheckBox) toolbar.findViewById(R.id.cbTool4)).setChecked(false);
		((CheckBox) toolbar.findViewById(R.id.cbTool8)).setChecked(false);
		toolbar.findViewById(R.id.btnOk).performClick();
		settings = host.followTo(Settings.class);
		// One character per toolbar slot, counted from zero: clearing cbTool4 and cbTool8 puts "0"
		// at positions 4 and 8, giving "1111011101".
		assertEquals("1111011101", var("Setup Toolbar"));

		// back in Shop the two buttons are gone, the others stay
		settings.findViewById(R.id.btnLeft).performClick();
		Shop shop = host.followTo(Shop.class);
		// Share and Sort are the two buttons cleared above, while Scan stays visible.
		assertEquals(View.GONE, shop.findViewById(R.id.btnShare).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.btnSort).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.btnScan).getVisibility());
	}

	@Test
	public void resetSettingsAndHints() {
		open(false);
		tap("Display Prices");
		// These rows are written directly, so the reset below has values of its own to undo.
		db().put_settings("FONTS", "28", "S");
		db().put_settings("HINT_INVENTORY", "2", "S");
		tap("Reset Hints to display");
		assertEquals("", var("HINT_INVENTORY"));
		// Resetting hints empties the hint rows that exist and does not create a HINT_SHOP row.
		assertFalse(db().settings_exist("HINT_SHOP", "S"));

		settings.findViewById(R.id.btnOptions).performClick();
		host.choose("Reset");
		HelpJobsTest.zalertYes(host);
		host.followTo(Settings.class);
		assertEquals("N", var("Display Prices"));
		// A full reset sets FONTS back to "2" and the Display Prices checkbox back to "N".
		assertEquals("2", var("FONTS"));
		assertEquals("Settings, Colors & Fonts reset!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addAndRemoveCustomSettings() {
		host.startTo(Shop.class);
		// Add is offered only while no checkbox setting is on
		db().dbio_raw("update settings set set_var = 'N' where set_use = 'C'");
		host.top().findViewById(R.id.btnLOptions).performClick();
		host.choose("Settings");
		settings = host.followTo(Settings.class);
		addSetting("");
		assertEquals("You must enter a name.", ShadowToast.getTextOfLatestToast());
		addSetting("beta");
		// "beta" is saved with a capital first letter as a checkbox row.
		assertTrue(db().settings_exist("Beta", "C"));
		assertTrue(listed("Beta"));
		addSetting("Beta");
		// "Beta" is refused as already existing, because the stored name matches it.
		assertEquals("Beta already exists!", ShadowToast.getTextOfLatestToast());
		addSetting("Patch 15.5");
		// A name starting with "Patch" writes the number that follows into PATCH.
		assertEquals("15.5", var("PATCH"));
		// without the key there is no PROKEY row to toggle
		addSetting("Pro");
		assertFalse(db().proKey());

		// A long press on a custom row asks to remove it, and the yes answer deletes it.
		HelpJobsTest.longTap(settings, android.R.id.list, "Beta");
		HelpJobsTest.zalertYes(host);
		settings = host.followTo(Settings.class);
		assertFalse(db().settings_exist("Beta", "C"));
		// a setting of the app's own is not offered for removal
		HelpJobsTest.longTap(settings, android.R.id.list, "Display Prices");
		// A long press on an app row opens nothing, so Settings stays in front.
		assertEquals(Settings.class, host.followTo(Settings.class).getClass());

		// a custom setting named like the business key opens no Pro gate: Inventory offers no prices
		addSetting("BUSKEY");
		settings.findViewById(R.id.btnLeft).performClick();
		host.followTo(Shop.class).findViewById(R.id.btnLOptions).performClick();
		host.choose("Inventory");
		host.followTo(Inventory.class).findViewById(R.id.btnToolbar).performClick();
		// With only a custom BUSKEY row, Inventory's toolbar popup still lists no Display Prices.
		assertFalse(shows(host.followTo(Utilities_popup.class), R.id.myListView, "Display Prices"));
	}

	private void addSetting(String name) {
		settings.findViewById(R.id.btnOptions).performClick();
		host.choose("Add");
		settings = host.followTo(Settings.class);
		// Add opens a plain Dialog, not an AlertDialog, so it is found through ShadowDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.userdata)).setText(name);
		((CheckBox) d.findViewById(R.id.cbActive)).setChecked(true);
		d.findViewById(R.id.btnSave).performClick();
		// Runs the work the save posts before the caller checks toasts or rows.
		ShadowLooper.idleMainLooper();
	}
}
