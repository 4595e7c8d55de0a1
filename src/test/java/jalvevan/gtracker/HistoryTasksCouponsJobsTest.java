/*
 * Drives the purchase history, menu history, tasks, coupons and web-coupon screens end to end,
 * starting the program at Shop and moving between screens through the shared AppHost kept in
 * InventoryJobsTest.host. Each test seeds the database through db(), opens a screen with tab or
 * allTabs, acts through the statically imported click, tap, text, choose and zalert helpers, and
 * then checks results by counting list rows or by querying tables directly. A prompt must be
 * brought to the top with host.followTo before its dialog is read, and the test must return to the
 * list screen before the next action.
 */
package jalvevan.gtracker;

import static jalvevan.gtracker.InventoryJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Purchase history, tasks and coupons, driven from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTasksCouponsJobsTest {

	/** Shows every tab, as Settings ▸ Setup Tabs does, starts the program again and opens the screen. */
	static <T extends Activity> T allTabs(String screen, Class<T> cls) {
		// The setting is written before a new AppHost replaces the shared one, so the restarted
		// program reads it. Every helper called later acts on this new host.
		db().put_settings("DISPLAY_TABS", "111111111111", "S");
		host = new AppHost();
		host.startTo(Shop.class);
		return tab(screen, cls);
	}

	static int id(String name) {
		// Gives the products row id for a name. Tests use it as the product link when they write
		// hist rows and when they check link tables.
		return db().dbio_lookup("products", "prod_namebrand", name);
	}

	static int hist() {
		// Counts every hist row of any type, so menu records would be counted too. menuHist counts
		// only those.
		return db().dbio_ret_int("select count(*) from hist");
	}

	/**
	 * Four records are seeded: Apples forty days back, and Apples, Bread and a second, identical
	 * Bread today. A month has at most 31 days, so the forty-day-old record always falls in an
	 * earlier calendar month than today's three. That is why Monthly Totals later shows 2 rows.
	 */
	@Test
	public void reviewAndMaintainHistory() {
		startPro();
		String today = db().calc_date(0), old = db().calc_date(-40);
		db().dbio_hist(0, id("Apples"), 1, 1, old, 2, 1.5, "SHOP", "", "", "");
		db().dbio_hist(0, id("Apples"), 1, 1, today, 1, 2, "SHOP", "", "", "");
		db().dbio_hist(0, id("Bread"), 1, 1, today, 1, 3, "SHOP", "", "", "");
		db().dbio_hist(0, id("Bread"), 1, 1, today, 1, 3, "SHOP", "", "", "");
		History h = allTabs("History", History.class);
		assertEquals(4, rows(h));
		// re-buy: shop-list mode, then a tap
		click(h, R.id.btnShoplist);
		// With shop-list mode on, this tap puts one Bread on the Any Store list. The button is
		// pressed a second time afterwards so that later taps act normally again.
		tap(h, "Bread", false);
		assertEquals(1, onList("Bread", "Any Store"), 0);
		click(h, R.id.btnShoplist);
		// one product's dates
		click(h, R.id.btnFilter);
		host.choose("Product");
		tap(h, "Apples", false);
		// With the Product filter chosen, tapping Apples lists only its own records: one from
		// forty days back and one from today.
		assertEquals(2, rows(h));
		// monthly totals: a row a month
		click(h, R.id.btnFilter);
		host.choose("Monthly Totals");
		assertEquals(2, rows(h));
		click(h, R.id.btnFilter);
		host.choose("Normal");
		// edit a record (Pro): a quantity below 0 is refused
		tap(h, "Apples", true);
		// A long tap in Normal mode opens history_edit on an Apples record. The -1 is refused with
		// a toast and the screen stays open, so the same editor takes the valid values next.
		history_edit ed = host.followTo(history_edit.class);
		text(ed, R.id.etQuantity, "-1");
		click(ed, R.id.btnHSave);
		assertEquals("Cannot set below 0, use Remove option!", toast());
		text(ed, R.id.etQuantity, "5");
		text(ed, R.id.etPrice, "2.25");
		click(ed, R.id.btnHSave);
		h = host.followTo(History.class);
		assertEquals(1, db().dbio_ret_int("select count(*) from hist where hist_quantity = 5 and hist_price = 2.25"));
		// duplicates go, then the records before a date
		click(h, R.id.btnToolbar);
		host.choose("Remove Duplicates");
		// Remove Duplicates drops one of the two identical Bread rows, so the count goes from 4 to
		// 3.
		assertEquals(3, hist());
		click(h, R.id.btnToolbar);
		host.choose("Remove History");
		host.followTo(zalert.class);
		// The prompt's field is found as the first EditText in the newest dialog's view tree.
		// "abc" is not a date, so an error alert appears and nothing is removed.
		edit(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("abc");
		zalert(R.id.btn_prompt1);
		ShadowLooper.idleMainLooper();
		assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Invalid date entered!"));
		assertEquals(3, hist());
		// After the error, the host is led back to History before the option is chosen again.
		click(host.followTo(History.class), R.id.btnToolbar);
		host.choose("Remove History");
		host.followTo(zalert.class);
		// The cutoff is ten days back, typed in display form through format_date with "from_db".
		// Only the forty-day-old Apples record is before it, so 3 rows become 2.
		edit(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(new Utilities(h).format_date(db().calc_date(-10), "from_db"));
		zalert(R.id.btn_prompt1);
		h = host.followTo(History.class);
		assertEquals(2, hist());
		assertEquals(2, rows(h));
		// change the date of a trip (Pro): tap a row of that date, give the new date, confirm
		click(h, R.id.btnToolbar);
		host.choose("Change Date");
		// Clears the alert dialogs kept from the earlier prompts before the date flow opens new
		// ones.
		ShadowAlertDialog.reset();
		tap(h, "Apples", false);
		host.followTo(zalert.class);
		edit(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("01-05-2020");
		// The first yes submits the typed date and the second confirms the change. Both remaining
		// records are from today, so both move to the new date, stored in db form.
		zalert(R.id.btn_prompt1);
		zalert(R.id.btn_prompt1);
		assertEquals(2, db().dbio_ret_int("select count(*) from hist where hist_date = '2020-01-05'"));
	}

	/** History ▸ Options ▸ option, then the date asked for (db form, "" for none, else as typed) and Ok. */
	static void dateOption(History h, String option, String date) {
		// A date that starts with four digits and a dash is taken as db form and turned into
		// display form. Anything else, such as "" or "abc", is typed exactly as given. Idling at
		// the end lets any alert raised by Ok appear before the caller checks it.
		click(h, R.id.btnToolbar);
		host.choose(option);
		host.followTo(zalert.class);
		edit(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.setText(date.matches("\\d{4}-.*") ? new Utilities(h).format_date(date, "from_db") : date);
		zalert(R.id.btn_prompt1);
		ShadowLooper.idleMainLooper();
	}

	static int menuHist() {
		return db().dbio_ret_int("select count(*) from hist where hist_type = 'MENU'");
	}

	// the menu history
	@Test
	public void rebuildAndRemoveMenuHistory() {
		startPro();
		// The Dinner slot id is kept as a String because manage_wmm takes the slot that way.
		// RecipeJobsTest.recipe returns the new recipe's id as a String, which is parsed below.
		String dinner = Integer.toString(db().dbio_lookup("lmenu", "lmenu_name", "Dinner"));
		int chili = Integer.parseInt(RecipeJobsTest.recipe("Chili", "Beans", "Corn", 0));
		int tacos = Integer.parseInt(RecipeJobsTest.recipe("Tacos", "Beans", "Cheese", 0));
		// a week of the Menus tab: Chili 40 days ago, Chili and Tacos yesterday
		int wmh = (int) db().manage_wmh(0, db().calc_date(-40), "", "");
		// One week header starts forty days back. Each pass adds a day row, picks it up again as
		// max(_id), and links Chili to it, with Tacos added only for yesterday. That gives 3 meal
		// entries in all.
		for (int day : new int[] { -40, -1 }) {
			db().insert_wmd(0, wmh, db().calc_date(day), "", "");
			int wmd = db().dbio_ret_int("select max( _id ) from wmd");
			db().manage_wmm(0, 0, wmh, wmd, dinner, chili, "", "");
			if (day == -1)
				db().manage_wmm(0, 0, wmh, wmd, dinner, tacos, "", "");
		}
		History h = allTabs("History", History.class);
		click(h, R.id.btnTitle);
		host.choose("Menu History");
		// Menu History is empty until Reload Menus builds it. Given an empty date, the reload
		// turns all 3 meal entries into MENU records.
		assertEquals(0, rows(h));
		dateOption(h, "Reload Menus", "");
		assertEquals(3, menuHist());
		assertEquals(3, rows(h));
		// search: a tapped meal shows its dates
		click(h, R.id.btnFilter);
		host.choose("Search");
		// Search, then a tap on Chili, lists only Chili's two dates.
		tap(h, "Chili", false);
		assertEquals(2, rows(h));
		click(h, R.id.btnFilter);
		host.choose("Normal");
		// a bad date changes nothing; a good one rebuilds the later days only
		dateOption(h, "Reload Menus", "abc");
		assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Invalid date entered!"));
		// Tacos is taken out of the menu directly. A reload from ten days back then recreates only
		// yesterday's Chili, and the forty-day-old Chili record is kept, which makes 2 MENU
		// records.
		db().dbio_raw("delete from wmm where wmm_rcph_id = " + tacos);
		h = host.followTo(History.class);
		dateOption(h, "Reload Menus", db().calc_date(-10));
		assertEquals(2, menuHist());
		// the records before a date go
		dateOption(h, "Remove Menus", db().calc_date(-10));
		// Removing records before ten days back drops the old Chili, so only yesterday's record
		// remains.
		assertEquals(1, rows(h));
		assertEquals(db().calc_date(-1), db().dbio_ret_string("select hist_date from hist where hist_type = 'MENU'"));
	}

	static String task(String title, String col) {
		return db().dbio_ret_string("select " + col + " from todo where todo_title = '" + title + "'");
	}

	/** "+" on Tasks: a new task with a priority. */
	static void addTask(Tasks t, String title, String priority) {
		// The priority popup returns to tasks_edit, which is followed again before Save. Save then
		// leads back to Tasks.
		click(t, R.id.btnAdd);
		tasks_edit ed = host.followTo(tasks_edit.class);
		text(ed, R.id.etTitle, title);
		click(ed, R.id.btnPriority);
		host.choose(priority);
		click(host.followTo(tasks_edit.class), R.id.btnSave);
		host.followTo(Tasks.class);
	}

	@Test
	public void manageTasks() {
		// A host is started at Shop before allTabs writes the tab setting and starts the program
		// again.
		host = new AppHost();
		host.startTo(Shop.class);
		Tasks t = allTabs("Tasks", Tasks.class);
		addTask(t, "Buy stamps", "Low");
		addTask(t, "Call plumber", "High");
		// The Low priority chosen in the popup is stored as "2".
		assertEquals("2", task("Buy stamps", "todo_priority"));
		assertEquals(2, rows(t));
		// priority order by default, then by title
		assertTrue(AppHost.texts(list(t).getAdapter().getView(0, null, null)).contains("Call plumber"));
		// Before the sort is changed, the first row is the High task, which shows the default
		// priority order. After sorting by Title, "Buy stamps" comes first.
		click(t, R.id.btnOrderBy);
		host.choose("Title");
		assertTrue(AppHost.texts(list(t).getAdapter().getView(0, null, null)).contains("Buy stamps"));
		// a tap marks it done
		tap(t, "Buy stamps", false);
		assertEquals("V", task("Buy stamps", "todo_checked"));
		// edit a note, then remove the other one
		tap(t, "Buy stamps", true);
		tasks_edit ed = host.followTo(tasks_edit.class);
		text(ed, R.id.etNote, "at the post office");
		click(ed, R.id.btnSave);
		t = host.followTo(Tasks.class);
		assertEquals("at the post office", task("Buy stamps", "todo_note"));
		tap(t, "Call plumber", true);
		click(host.followTo(tasks_edit.class), R.id.btnRemove);
		zalert(R.id.btn_prompt1);
		t = host.followTo(Tasks.class);
		assertEquals(1, rows(t));
		// Move to the first list the popup offers
		tap(t, "Buy stamps", true);
		click(host.followTo(tasks_edit.class), R.id.btnMove);
		host.choose("Any List");
		click(host.followTo(tasks_edit.class), R.id.btnSave);
		t = host.followTo(Tasks.class);
		assertEquals("Any List", task("Buy stamps", "todo_list"));
		// find
		click(t, R.id.btnFind);
		// The plumber task was removed above, so a search for "plumb" finds no rows.
		text(t, R.id.etSearch, "plumb");
		assertEquals(0, rows(t));
	}

	static int coupons() {
		return db().dbio_ret_int("select count(*) from coupons");
	}

	/** Back to Shop and to Coupons again. */
	static Coupons reopen() {
		// Going to Shop and back opens Coupons again, so its list is built from the current table.
		tab("Shop", Shop.class);
		return tab("Coupons", Coupons.class);
	}

	@Test
	public void manageCouponsAndLinkProducts() {
		host = new AppHost();
		host.startTo(Shop.class);
		// Coupons is reached through tab without allTabs, so it is among the tabs that show at
		// first.
		Coupons c = tab("Coupons", Coupons.class);
		click(c, R.id.btnAdd);
		coupons_edit ed = host.followTo(coupons_edit.class);
		text(ed, R.id.etItem, "Cereal");
		text(ed, R.id.etOrigPrice, "4.00");
		text(ed, R.id.etCpnAmt, "1.00");
		text(ed, R.id.etQuantity, "2");
		// a bad expire date keeps the screen open and writes nothing
		text(ed, R.id.xmlDateExpires, "abc");
		// Ok with an unreadable expire date shows a toast and writes no coupon row.
		click(ed, R.id.btnOk);
		assertEquals("Invalid expire date! MM-DD-YYYY format!", toast());
		assertEquals(0, coupons());
		// Calc fills the after-coupon field: 4.00 less 1.00 gives "3.00".
		click(ed, R.id.btnCalc);
		assertEquals("3.00", ((android.widget.EditText) ed.findViewById(R.id.etAfterCpn)).getText().toString());
		text(ed, R.id.xmlDateExpires, "12-31-2030");
		click(ed, R.id.btnOk);
		c = host.followTo(Coupons.class);
		// The expire date typed in MM-DD-YYYY form is stored in db form.
		assertEquals("2030-12-31", db().dbio_ret_string("select coupons_date_expire from coupons where coupons_item = 'Cereal'"));
		// the host does not stop and restart the screen below, so its managed cursor is not
		// requeried: the list is opened again
		c = reopen();
		assertEquals(1, rows(c));
		// link a product, then duplicate the coupon
		tap(c, "Cereal", true);
		// The long tap opens the coupon's editor. Link opens coupons_link_prod, where Show All
		// Products lists the catalog so that Apples can be tapped.
		ed = host.followTo(coupons_edit.class);
		click(ed, R.id.btnLink);
		coupons_link_prod lp = host.followTo(coupons_link_prod.class);
		click(lp, R.id.btnLink); // Show All Products
		tap(lp, "Apples", false);
		click(lp, R.id.btnArrowLeft);
		ed = host.followTo(coupons_edit.class);
		// Leaving with the left arrow keeps the link: one couponsplink row points at Apples.
		assertEquals(1, db().dbio_ret_int("select count(*) from couponsplink where cplp_pr_link = " + id("Apples")));
		click(ed, R.id.btnOptions);
		host.choose("Duplicate");
		click(host.followTo(coupons_edit.class), R.id.btnOk);
		host.followTo(Coupons.class);
		// Duplicate copies the coupon in the editor, and Ok saves the copy, so there are 2
		// coupons.
		assertEquals(2, coupons());
		c = reopen();
		// Options: remove the displayed coupons, after a yes
		click(c, R.id.btnToolbar);
		// Remove acts on the coupons on display, after the yes. Their product link rows go with
		// them, as the next check shows.
		host.choose("Remove");
		zalert(R.id.btn_prompt1);
		host.followTo(Coupons.class);
		assertEquals(0, coupons());
		assertEquals(0, db().dbio_ret_int("select count(*) from couponsplink"));
	}

	@Test
	public void useACouponOnTheList() {
		host = new AppHost();
		host.startTo(Shop.class);
		// A coupon named "Apple coupon" is written straight to the table, linked to Apples through
		// couponsplink, and Apples is put on My Store. A new AppHost is then started so Shop
		// builds its list from these rows.
		db().dbio_coupons(true, 0, "", "0", "0", 0, "2", "", "", "Apple coupon", "", "", "", "2.00", "", "1", "0.50", "1.50", "0.50", "",
				"", "", "", "", "", "", "", "", "V", "", "", "");
		int cpn = db().dbio_ret_int("select max( _id ) from coupons");
		db().insert_couponsplink(null, cpn, id("Apples"), "V");
		db().db_add_shoppinglist("My Store", false, id("Apples"), 1, "", "2.00", "", "", "", "");
		host = new AppHost();
		Shop shop = host.startTo(Shop.class);
		tap(shop, "Apples", true);
		// The Coupon button of the item's shop_edit opens Coupons for that item.
		click(host.followTo(shop_edit.class), R.id.btnCoupon);
		Coupons c = host.followTo(Coupons.class);
		android.widget.ListView l = list(c);
		// The check image in the coupon's row is clicked on a view built by the adapter. This
		// applies the coupon to the list item: a couponslink row is written and the coupon's
		// quantity then reads 1.
		l.getAdapter().getView(row(l, "Apple coupon"), null, l).findViewById(R.id.ivCheck).performClick();
		assertEquals(1, db().dbio_ret_int("select count(*) from couponslink where cpl_cpn_link = " + cpn));
		assertEquals(1, db().dbio_ret_int("select coupons_quantity from coupons where _id = " + cpn));
	}

	@Test
	public void couponWebTab() {
		host = new AppHost();
		host.startTo(Shop.class);
		// A buddy record supplies the phone, e-mail and zip that appear in the web tab's loaded
		// address. The tab is shown only after allTabs.
		db().dbio_buddy("INSERT", 0, "5551234", "pw", "Ann", "Ann", "ann@mail.example", "", "B", "12345", "1980", "F");
		Cellfire cf = allTabs("CellFire", Cellfire.class);
		String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) cf.findViewById(R.id.WebView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.cellfire.com/mobile/?cfm_tlc=dmr&cfm_phone=5551234&cfm_email=ann@mail.example&cfm_zip=12345"));
	}
}
