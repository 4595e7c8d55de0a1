package jalvevan.gtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs that talk to the web servers, answered by the stand-in in stubs/ (the store starts empty). */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	private final AppHost host = new AppHost();
	/** A customer id of this test alone: the stand-in's store is shared by the tests. */
	private final String id = "5" + System.nanoTime() % 100000000L;

	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Waits, moving the host on, until the condition holds. */
	private void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			if (done.call())
				return;
			if (!host.step())
				Thread.sleep(50);
		}
		throw new AssertionError("timed out, in front: " + host.top() + " " + host.opened);
	}

	private <T extends Activity> T screen(Class<T> cls) throws Exception {
		await(() -> cls.isInstance(host.top()) && !host.top().isFinishing());
		return cls.cast(host.top());
	}

	/** The text of the zalert in front, answered with its first button. */
	private String answer() throws Exception {
		zalert z = screen(zalert.class);
		Dialog d = ShadowDialog.getLatestDialog();
		String text = AppHost.texts(d.getWindow().getDecorView());
		d.findViewById(R.id.btn_prompt1).performClick();
		host.step(); // its result is handed back as it stands at finish(), before the dialog's dismissal runs
		await(() -> !host.stack.contains(z));
		return text;
	}

	private void tap(Activity a, int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.texts(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + a.getClass().getSimpleName());
	}

	/** Shop ▸ Select Screen ▸ More ▸ row. */
	private void more(String row) throws Exception {
		if (host.stack.isEmpty())
			host.startTo(Shop.class);
		await(() -> !host.top().isFinishing());
		if (!(host.top() instanceof More)) {
			screen(Shop.class).findViewById(R.id.btnLOptions).performClick();
			host.choose("More");
		}
		tap(screen(More.class), R.id.list, row);
	}

	/** Back from More to Shop. */
	private Shop shop() throws Exception {
		if (host.top() instanceof More)
			host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return screen(Shop.class);
	}

	private void type(int field, String text) {
		((EditText) host.top().findViewById(field)).setText(text);
	}

	/** More ▸ User Profile: the own profile, sent to the server with Register; returns its answer. */
	private String register(String custid, String passwd, String name) throws Exception {
		more("User Profile");
		screen(setup_buddy.class);
		type(R.id.et_custid, custid);
		type(R.id.et_passwd, passwd);
		type(R.id.et_cname, name);
		type(R.id.et_email, name + "@mail.example");
		host.top().findViewById(R.id.btn_register).performClick();
		return answer();
	}

	private void leave() throws Exception {
		screen(setup_buddy.class).findViewById(R.id.btnLeft).performClick();
		screen(More.class);
	}

	@Test
	public void registerThenChangePassword() throws Exception {
		assertTrue(register(id, "first", "Ann").contains("Registration complete!"));
		type(R.id.et_passwd, "second");
		host.top().findViewById(R.id.btn_passwd).performClick();
		assertTrue(answer().contains("Password changed!"));
		assertEquals("second", db().db_get_profile(true)[2]);
		leave();
		// the server now knows the new password only
		assertTrue(register(id, "first", "Ann").contains("already registered"));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		register(id, "right", "Ann");
		type(R.id.et_passwd, "wrong");
		host.top().findViewById(R.id.btnOk).performClick();
		more("Backup/Restore");
		tap(screen(backup_menu.class), android.R.id.list, "Restore Products from Web");
		assertTrue(answer().contains("Invalid Login or Password"));
	}

	@Test
	public void productsBackedUpComeBackOnAnEmptyDatabase() throws Exception {
		register(id, "pw", "Ann");
		leave();
		int products = db().dbio_count("products", "");
		more("Backup/Restore");
		tap(screen(backup_menu.class), android.R.id.list, "Backup Products to Web");
		assertTrue(answer().contains("Backup " + products + " Products?"));
		await(() -> host.top() instanceof backup_menu);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(products + " products records saved"));
		db().dbio_delete_all("products", "");
		tap(host.top(), android.R.id.list, "Restore Products from Web");
		assertTrue(answer().contains("Restore " + products + " Products?"));
		await(() -> host.top() instanceof backup_menu);
		assertEquals(products, db().dbio_count("products", ""));
		assertEquals(1, db().dbio_count("products", "prod_name = 'Apples'"));
	}

	@Test
	public void listSentToABuddyReachesTheBuddysShop() throws Exception {
		register("6" + id, "pb", "Bob");
		leave();
		register(id, "pa", "Ann");
		leave();
		db().dbio_buddy("ADD", 0, "6" + id, "", "BOB", "BOB", "", "false", "true", "", "", "");
		Shop shop = shop();
		shop.findViewById(R.id.btnLeft).performClick();
		tap(shop, R.id.my_listViewShopAdd, "Apples");
		tap(shop, R.id.my_listViewShopAdd, "Asparagus");
		shop.findViewById(R.id.btnRight).performClick();
		shop.findViewById(R.id.btnShare).performClick();
		host.choose("Send to Buddy");
		View busy = shop.findViewById(R.id.xmlDialog);
		await(() -> busy.getVisibility() == View.GONE);

		// the buddy's phone: Bob's profile, Ann his active buddy
		int me = db().dbio_ret_int("select _id from buddy where buddy_active = 'B'");
		int buddy = db().dbio_ret_int("select _id from buddy where buddy_active = 'true'");
		db().dbio_buddy("UPDATE", me, "6" + id, "pb", "BOB", "BOB", "", "", "B", "", "", "");
		db().dbio_buddy("UPDATE", buddy, id, "", "ANN", "ANN", "", "false", "true", "", "", "");
		shop.findViewById(R.id.btnShare).performClick();
		host.choose("Get from Buddy");
		assertTrue(answer().contains("Restore 2 List Items?"));
		await(() -> host.top() instanceof Shop && host.stack.size() == 1 + host.stack.indexOf(shop));
		assertEquals("Shopping List: 2 items saved to Auto Load.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, db().dbio_count("savedlist", "savl_name = 'Auto Load'"));
	}

	@Test
	public void submittedCommunityRecipeIsListedAndImported() throws Exception {
		register(id, "pw", "Ann");
		leave();
		String name = "Soup " + id;
		long rcph = db().manage_rcph(1, "0", "0", name, "Hot", "", "Dinner", "Italian", "Beans", "4", "", "", "", "", "", "", "",
				"", "", "V", "", "", "", "");
		db().dbio_rcpd(true, "0", "0", String.valueOf(rcph), "1", "Boil the beans.");
		Intent submit = new Intent(RuntimeEnvironment.getApplication(), recipe_public_submit.class);
		submit.putExtra("MODE", 1);
		submit.putExtra("ID", (int) rcph);
		Activity sent = host.open(submit, false);
		await(() -> sent.isFinishing());
		db().dbio_delete("rcph", (int) rcph);

		recipe_public community = (recipe_public) host.open(new Intent(RuntimeEnvironment.getApplication(), recipe_public.class), false);
		community.findViewById(R.id.btnOptions).performClick();
		host.choose("Load or Reload Recipes");
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt1) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt1).performClick();
		await(() -> ((ListView) community.findViewById(R.id.my_ListView)).getAdapter().getCount() > 0);
		tap(community, R.id.my_ListView, name);
		webDisplayPage page = screen(webDisplayPage.class);
		page.findViewById(R.id.btnLoad).performClick();
		assertTrue(answer().contains("1 Recipes loaded!"));
		assertEquals(1, db().dbio_count("rcph", "rcph_name = '" + name + "'"));
	}

	@Test
	public void dailyMessagesShowInMessages() throws Exception {
		stubs.WebServers.start();
		String title = "News " + id;
		stubs.WebServers.post("https://www.listsync.example/Tools/dbpoll_pushmess.php", "type", "A", "text", "news.htm",
				"date_in", "2026-12-14 " + id, "title", title, "active", "V");
		host.startTo(Shop.class);
		main.bfINIT = false; // a later start of the app, in a new process
		AppHost later = new AppHost();
		later.startTo(Shop.class);
		await(() -> db().dbio_count("mess", "mess_type = 'All'") > 0);
		later.top().findViewById(R.id.btnLOptions).performClick();
		later.choose("Help");
		tap(later.followTo(More.class), R.id.list, "System Messages");
		assertTrue(AppHost.texts(later.followTo(messages.class).getListView()).contains(title));
	}

	@Test
	public void databaseUploadedThenDownloadedIsTheSame() throws Exception {
		host.startTo(Shop.class);
		File db = RuntimeEnvironment.getApplication().getDatabasePath("itemsDB");
		File back = new File(Environment.getExternalStorageDirectory(), "GTRACKER/from_web.itemsDB");
		back.getParentFile().mkdirs();
		for (int how : new int[] { backup_FilesToWeb.O_TOWEB_DB, backup_FilesToWeb.O_FROMWEB_DB }) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), backup_FilesToWeb.class);
			i.putExtra("HOW", how);
			i.putExtra("SAVEFILE", (how == backup_FilesToWeb.O_TOWEB_DB ? db : back).getPath());
			i.putExtra("UID", id);
			i.putExtra("CUSTNAME", "ANN SMITH");
			Activity a = host.open(i, false);
			await(() -> a.isFinishing());
		}
		assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(back.toPath()));
	}
}
