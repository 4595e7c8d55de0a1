/*
 * Walks the Help screens from Shop and checks where each choice leads: lists of topics and
 * messages, help pages by their HFILE extra, web pages by the URL their WebView loaded, and
 * intents handed to other apps. The helpers find list rows by the texts AppHost collects, tap them
 * through the list as a user would, and answer zalert dialogs. handed reads an intent off a
 * screen's own start queue and unwraps choosers. Setup goes through myjdb and the Robolectric
 * package manager, which some tests change to add the ProKey or a video player app.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Help topics, videos, context help, messages, About, contact, rating, ProKey, privacy. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

	private final AppHost host = new AppHost();

	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Shop ▸ Select Screen ▸ Help: the "Available Help" list. */
	private More openHelp() {
		Shop shop = host.startTo(Shop.class);
		shop.findViewById(R.id.btnLOptions).performClick();
		host.choose("Help");
		return host.followTo(More.class);
	}

	/**
	 * Returns the first row whose texts contain the label as a whole field, or -1; the " | "
	 * padding works as in AppHost.choose.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ((" | " + AppHost.texts(list.getAdapter().getView(i, null, list))).contains(" | " + text + " |"))
				return i;
		return -1;
	}

	/** The row of More's list whose label starts so (labels that carry the app's name). */
	private static String option(More more, String start) {
		ListView list = (ListView) more.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Removing " |" turns a row's texts into its plain label, e.g. "About |" becomes
			// "About".
			String label = AppHost.texts(list.getAdapter().getView(i, null, list)).replace(" |", "");
			if (label.startsWith(start))
				return label;
		}
		throw new AssertionError("no row " + start);
	}

	/** Taps the row of a list that shows text, as the list does (the adapter's item id first). */
	static void tap(Activity a, int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		int i = row(list, text);
		// Failing here names the screen, where a -1 index would fail later with a less clear
		// error.
		if (i < 0)
			throw new AssertionError("no row " + text + " in " + a.getClass().getSimpleName());
		View v = list.getAdapter().getView(i, null, list);
		list.performItemClick(v, i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	static void longTap(Activity a, int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		int i = row(list, text);
		View v = list.getAdapter().getView(i, null, list);
		// The listener is called directly, with the same arguments a long press would give it.
		list.getOnItemLongClickListener().onItemLongClick(list, v, i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	static boolean shows(Activity a, int listId, String text) {
		return row((ListView) a.findViewById(listId), text) >= 0;
	}

	/** Answers the zalert in front with its first button (Yes / OK). */
	static void zalertYes(AppHost host) {
		host.followTo(zalert.class);
		// btn_prompt1 is the first button of the dialog that zalert shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt1).performClick();
		// the system takes the result at finish, before the dialog's dismiss listener sets "back"
		host.finishTop();
	}

	/** Moves the host on, without answering dialogs, until a screen of the class is in front. */
	<T extends Activity> T stepTo(Class<T> cls) {
		// Every step must move something. A step that returns false fails at once, so the loop
		// cannot spin forever.
		while (!cls.isInstance(host.top()))
			assertTrue(host.step());
		return cls.cast(host.top());
	}

	static String url(Activity a) {
		// The URL last passed to loadUrl; page() reads HTML that was passed through
		// loadDataWithBaseURL instead.
		return shadowOf((WebView) a.findViewById(R.id.WebView)).getLastLoadedUrl();
	}

	private static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.WebView)).getLastLoadDataWithBaseURL().data;
	}

	/** The intent the screen handed to another app (it is taken off the queue). */
	private static Intent handed(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// A chooser is unwrapped to its EXTRA_INTENT, so the test checks the intent another app
		// would receive.
		if (Intent.ACTION_CHOOSER.equals(i.getAction()))
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return i;
	}

	@Test
	public void readHelpTopics() {
		// a user help row replaces topic 6 (FAQ) and one sorts after every built-in topic
		db().dbio_raw("create table if not exists info (_id integer primary key autoincrement, info_name text, info_url text, info_category int, info_sort int, info_edate date, info_misc1 text)");
		More more = openHelp();
		db().dbio_raw("insert into info (info_name, info_url, info_category, info_sort) values ('Our FAQ', 'h_help', 1, 6), ('Pantry Tips', 'h_prices', 1, 90)");
		tap(more, R.id.list, "Help Topics");
		Help_list list = host.followTo(Help_list.class);
		assertFalse(shows(list, R.id.list, "Frequently Asked Questions"));
		assertTrue(shows(list, R.id.list, "Pantry Tips"));

		tap(list, R.id.list, "Shopping @");
		help topic = host.followTo(help.class);
		assertTrue(AppHost.texts(topic.getWindow().getDecorView()).contains("Help: Shopping @"));
		assertTrue(page(topic).contains("The shopping list for the current store."));
		topic.findViewById(R.id.btnLeft).performClick();

		list = host.followTo(Help_list.class);
		tap(list, R.id.list, "Our FAQ");
		assertTrue(host.followTo(help.class).getIntent().getStringExtra("HFILE").equals("h_help"));
		// finish is called on the page directly, and the next followTo takes the finishing screen
		// off.
		host.top().finish();

		list = host.followTo(Help_list.class);
		tap(list, R.id.list, "Release Notes");
		assertEquals("http://www.helpsite.example/help/releasenotes/1.0/index.html", url(host.followTo(webHelp.class)));
		host.top().findViewById(R.id.btnLeft).performClick();

		list = host.followTo(Help_list.class);
		tap(list, R.id.list, "System Map");
		assertEquals("http://www.helpsite.example/app_help.php?file=w_map.htm", url(host.followTo(webHelp.class)));
	}

	@Test
	public void watchVideoTutorials() {
		More more = openHelp();
		tap(more, R.id.list, "Video Tutorials");
		Help_list list = host.followTo(Help_list.class);
		// no YouTube app: the mobile web page
		tap(list, R.id.list, "Getting Started Landscape");
		// With no activity for the video scheme, the handed intent carries the web address.
		assertEquals(Uri.parse("http://m.youtube.com/watch?v=H_Xs3N-msGU"), handed(list).getData());
		// with an app that plays vnd.youtube: links, the app
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.tube", "Player"));
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("vnd.youtube");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.tube", "Player"), f);
		tap(list, R.id.list, "Getting Started Portrait");
		assertEquals(Uri.parse("vnd.youtube:4OIx1g9PbBI"), handed(list).getData());
	}

	@Test
	public void contextHelpAndHints() {
		Shop shop = host.startTo(Shop.class);
		// the first start showed the Shop hint once and counted it
		assertEquals("1", db().pop_settings("HINT_SHOP", "S"));
		shop.findViewById(R.id.btnToolbar).performClick();
		host.choose("Getting Started");
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("2", db().pop_settings("HINT_SHOP", "S"));
		// reset stops the hint from holding up later followTo calls, which wait while an alert is
		// showing.
		ShadowAlertDialog.reset();
		shop.findViewById(R.id.btnToolbar).performClick();
		host.choose("Help");
		help page = host.followTo(help.class);
		assertEquals("h_shop", page.getIntent().getStringExtra("HFILE"));
		page.finish();

		// Settings ▸ Options ▸ Help: the hint the first time, the help page after
		host.followTo(Shop.class).findViewById(R.id.btnLOptions).performClick();
		host.choose("Settings");
		Settings settings = host.followTo(Settings.class);
		settings.findViewById(R.id.btnOptions).performClick();
		host.choose("Help");
		// stepTo is used here because help_hint shows its alert at once, and followTo would wait
		// for no alert to be showing.
		help_hint hint = stepTo(help_hint.class);
		assertEquals("Settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Tap a setting to change it.\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("1", db().pop_settings("HINT_SETTINGS", "S"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The hint's positive button finishes help_hint, and the next followTo takes it off.
		assertTrue(hint.isFinishing());
		ShadowAlertDialog.reset();
		settings = host.followTo(Settings.class);
		settings.findViewById(R.id.btnOptions).performClick();
		host.choose("Help");
		assertEquals("h_more_settings", host.followTo(help.class).getIntent().getStringExtra("HFILE"));
	}

	@Test
	public void readInformationArticles() {
		More more = openHelp();
		tap(more, R.id.list, "Information");
		messages list = host.followTo(messages.class);
		assertTrue(shows(list, android.R.id.list, "Types of Chicken"));
		assertFalse(shows(list, android.R.id.list, "System message to All users"));

		tap(list, android.R.id.list, "Cuts of Beef");
		help article = host.followTo(help.class);
		assertEquals("h_info_cut_cow", article.getIntent().getStringExtra("HFILE"));
		article.finish();
		list = host.followTo(messages.class);
		// Opening an article marks it as read, with V in mess_read.
		assertEquals("V", db().dbio_ret_string_array("mess_read", "mess_read", "mess", "mess_name = 'Cuts of Beef'", null, null)[0]);

		// long-press: rename and mark unread
		longTap(list, android.R.id.list, "Cuts of Beef");
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.etMessageName)).setText("Beef Cuts");
		((CheckBox) popup.findViewById(R.id.btn_check)).setChecked(false);
		// Saving with the box unchecked leaves mess_read empty, as unread.
		popup.findViewById(R.id.btn_save).performClick();
		assertEquals("", db().dbio_ret_string_array("mess_read", "mess_read", "mess", "mess_name = 'Beef Cuts'", null, null)[0]);

		// long-press: remove (confirmed), then Options ▸ Recover removed messages!
		longTap(list, android.R.id.list, "Picking Fruits");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove).performClick();
		// zalertYes confirms the removal and passes zalert's result on at finish.
		zalertYes(host);
		list = host.followTo(messages.class);
		assertFalse(shows(list, android.R.id.list, "Picking Fruits"));
		assertTrue(shows(list, android.R.id.list, "Beef Cuts"));
		list.findViewById(R.id.btnOptions).performClick();
		host.choose("Recover removed messages!");
		list = host.followTo(messages.class);
		assertTrue(shows(list, android.R.id.list, "Picking Fruits"));
	}

	@Test
	public void readSystemMessages() throws Exception {
		// the server has a message for all users and one for ProKey users
		stubs.WebServers.start();
		// nanoTime in the title keeps this run's message apart from ones posted earlier to the
		// same servers.
		String title = "Notes " + System.nanoTime();
		stubs.WebServers.post("https://www.listsync.example/Tools/dbpoll_pushmess.php", "type", "A", "text", "notes.htm",
				"date_in", "2024-05-01", "title", title, "active", "V");
		stubs.WebServers.post("https://www.listsync.example/Tools/dbpoll_pushmess.php", "type", "P", "text", "pro.htm",
				"date_in", "2024-05-02", "title", "Pro " + title, "active", "V");
		// Shop fetches them in the background at a start after the first
		new AppHost().startTo(Shop.class);
		// The first start counts only as a first start. restartTo clears main.bfINIT, so this
		// second start runs as a later launch, which fetches the messages.
		host.restartTo(Shop.class).findViewById(R.id.btnLOptions).performClick();
		host.choose("Help");
		// The host's dialogs list records each alert that step answered. Polling up to 200 times,
		// 50 ms apart, waits for the notice about the fetched message.
		for (int i = 0; i < 200 && !host.dialogs.toString().contains("System Message Available"); i++) {
			Thread.sleep(50);
			host.step();
		}
		More more = host.followTo(More.class);
		tap(more, R.id.list, "System Messages");
		messages list = host.followTo(messages.class);
		assertTrue(shows(list, android.R.id.list, title));
		// Without the key, the all-users message shows but the ProKey one does not.
		assertFalse(shows(list, android.R.id.list, "Pro " + title));
		assertFalse(shows(list, android.R.id.list, "Cuts of Beef"));
		tap(list, android.R.id.list, title);
		assertEquals("http://www.listapp.example/Messages/notes.htm", url(host.followTo(webHelp.class)));
		assertEquals("V", db().dbio_ret_string_array("mess_read", "mess_read", "mess", "mess_url = 'notes.htm'", null, null)[0]);
	}

	@Test
	public void seeAbout() {
		// The key is installed before the app starts, so About reports it as enabled.
		AppHost.installProKey();
		More more = openHelp();
		tap(more, R.id.list, "About");
		String about = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(about.contains("ProKey Enabled"));
		assertTrue(about.contains("Database Level: " + db().pop_settings("PATCH", "S")));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the right button of Help, and Help Topics' own About
		more.findViewById(R.id.btnOptions).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		tap(more, R.id.list, "Help Topics");
		host.followTo(Help_list.class).findViewById(R.id.btnOptions).performClick();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ProKey Enabled"));
	}

	@Test
	public void contactRateAndPrivacy() {
		More more = openHelp();
		tap(more, R.id.list, "Contact Developer");
		Intent mail = handed(more);
		assertEquals("support@shoplist-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Question"));

		tap(more, R.id.list, option(more, "Rate "));
		assertEquals(Uri.parse("market://details?id=jalvevan.gtracker"), handed(more).getData());
		tap(more, R.id.list, "Share App with Friends");
		assertTrue(handed(more).getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=jalvevan.gtracker"));

		tap(more, R.id.list, "Privacy Policy");
		webDisplayPage policy = host.followTo(webDisplayPage.class);
		assertEquals("http://www.vendor-site.example/privacypolicy.htm", url(policy));
		policy.findViewById(R.id.btnCancel).performClick();
		assertEquals(More.class, host.followTo(More.class).getClass());
	}

	@Test
	public void getOrLearnAboutTheProKey() {
		More more = openHelp();
		tap(more, R.id.list, option(more, "Get "));
		assertEquals(Uri.parse("market://details?id=jalvevan.gtrackerpro"), handed(more).getData());

		tap(more, R.id.list, "Help Topics");
		tap(host.followTo(Help_list.class), R.id.list, "ProKey Features");
		proKey page = host.followTo(proKey.class);
		assertEquals("http://www.listapp.example/gtp_ol/index.html", url(page));
		page.findViewById(R.id.btnSettings).performClick();
		ShadowLooper.idleMainLooper();
		ListView pro = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The dialog lists one row for each entry of Constants_init.settingsStringPro.
		assertEquals(Constants_init.settingsStringPro.length, pro.getAdapter().getCount());
		assertTrue(row(pro, "Setup Toolbar") >= 0);
		// without the key none of them is in the settings
		assertFalse(db().settings_exist("Setup Toolbar", "M"));
	}
}
