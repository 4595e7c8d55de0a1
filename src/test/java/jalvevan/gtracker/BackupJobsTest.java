/*
 * Runs the app's backup, restore, maintenance and beta tools through an AppHost, starting from
 * Shop's More list. Results are checked in files under the GTRACKER folder on external storage, in
 * the intents the app starts, in toasts and in database rows. Web jobs need an own profile that
 * the server knows (profile()), and some of them run in IntentServices that the host starts
 * through runServices. Restoring a whole database closes the app, so those tests wait in closed()
 * for main to finish, then start a fresh AppHost and check that a setting written after the backup
 * is gone.
 */
package jalvevan.gtracker;

import static jalvevan.gtracker.AccountJobsTest.answer;
import static jalvevan.gtracker.AccountJobsTest.tapRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

	private final AppHost host = new AppHost();

	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * A file in the app's folder, whose name is in upper case; AppHost.startTo also links a
	 * lower-case name to it.
	 */
	private static File gtracker(String name) {
		return new File(new File(Environment.getExternalStorageDirectory(), "GTRACKER"), name);
	}

	/** backup_menu -> the row of that text, then the host opens what it started. */
	private void backupMenu(String row) {
		tapRow(host.followTo(backup_menu.class).getListView(), row);
		// The step opens the screen the row started, if there is one, so the next followTo finds
		// it.
		host.step();
	}

	static String toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next screen the app started, waited for up to 5 seconds (some start it from a thread). */
	static Intent started() {
		Intent i = null;
		// Up to 100 polls, 50 ms apart, about 5 seconds in all; returns null if nothing was
		// started.
		for (int n = 0; n < 100 && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; n++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { break; }
			ShadowLooper.idleMainLooper();
		}
		return i;
	}

	/** Runs the host until the app has closed: main, in front, has finished (the download's thread is waited for up to 5 seconds). */
	private void closed() {
		// Each round sleeps, runs main-looper tasks due within 200 ms and takes one host step,
		// which passes finished screens' results down toward main.
		for (int i = 0; i < 100 && !(host.top() instanceof main && host.top().isFinishing()); i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { break; }
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			host.step();
		}
		assertTrue(host.top() instanceof main && host.top().isFinishing());
	}

	@Test
	public void databaseIsBackedUpToStorageMailedAndRestored() {
		AccountJobsTest.more(host, "Backup/Restore");
		// Restoring before any backup exists fails with a toast.
		backupMenu("Restore Database from Storage");
		host.followTo(backup_menu.class);
		assertEquals("Backup directory does not exist!", toast());

		backupMenu("Backup Database to Storage");
		host.followTo(backup_menu.class);
		assertTrue(toast(), toast().startsWith("Export Successful!"));
		// The copy on storage must be exactly as long as the app's own database file.
		assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("itemsDB").length(), gtracker("itemsDB").length());

		backupMenu("E-mail Database");
		host.followTo(backup_menu.class);
		// E-mail starts a chooser that wraps an ACTION_SEND, with the copied database attached.
		Intent chooser = started();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" DB Export"));
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/GTRACKER/itemsDB"));

		// This setting is written after the backup, so it must be gone once the restore brings
		// back the older database.
		db().put_settings("MARK", "after the backup", "S");
		backupMenu("Restore Database from Storage");
		// backup_menu returns EXIT "true", More returns tab 99 and the app closes
		closed();
		// The app has closed, so a new host starts it again before the setting is read.
		new AppHost().startTo(Shop.class);
		assertEquals("", db().pop_settings("MARK", "S"));
	}

	/** The own profile of a user the server knows: a customer id of this test alone. */
	private String profile() throws Exception {
		// A clock-based id starting with 7, so each run registers a fresh user.
		String id = "7" + System.nanoTime() % 100000000L;
		stubs.WebServers.start();
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", id, "passwd", "pw", "custname", "ANN LEE");
		// The user is stored as the own profile, with "B" as its flag.
		db().dbio_buddy("ADD", 0, id, "pw", "ANN LEE", "ANN", "ann@mail.example", "", "B", "", "", "");
		return id;
	}

	/** Waits for backup_DB_WebControl's message and taps its Ok. */
	private void tapOk() {
		android.app.AlertDialog d = null;
		// Up to 200 rounds, each stepping the host or sleeping 50 ms, until the latest alert shows
		// its negative button, which is the one labelled Ok.
		for (int i = 0; i < 200; i++) {
			d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE)
				break;
			if (!host.step())
				try { Thread.sleep(50); } catch (InterruptedException e) { break; }
			ShadowLooper.idleMainLooper();
		}
		// Saved in the texts() form, for example "Profile not built! | Ok |".
		lastText = AppHost.texts(d.getWindow().getDecorView());
		d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		org.robolectric.shadows.ShadowAlertDialog.reset();
	}
	private String lastText;

	@Test
	public void webJobsNeedAProfile() {
		AccountJobsTest.more(host, "Backup/Restore");
		// Without an own profile, the inventory backup refuses with a toast, while the picture
		// backup answers with a message dialog.
		backupMenu("Backup Inventory to Web");
		host.followTo(backup_menu.class);
		assertEquals("Your User Profile must be built before using this function.", toast());
		backupMenu("Backup Pictures to Web");
		tapOk();
		assertEquals("Profile not built! | Ok |", lastText);
		assertTrue(host.followTo(backup_menu.class) != null);
	}

	@Test
	public void databaseAndPicturesGoToTheWebAndComeBack() throws Exception {
		host.startTo(Shop.class);
		profile();
		// Two pictures with known contents go into GTRACKER/PICS to be backed up, deleted and
		// restored.
		File pics = gtracker("PICS");
		pics.mkdirs();
		Files.write(new File(pics, "pro.1.jpg").toPath(), "first".getBytes());
		Files.write(new File(pics, "cpn.2.jpg").toPath(), "second".getBytes());
		AccountJobsTest.more(host, "Backup/Restore");
		backupMenu("Backup Pictures to Web");
		assertEquals(1, host.runServices()); // the login
		host.followTo(backup_menu.class);
		// Emptying the folder makes the web restore the only way the files can come back.
		for (String f : pics.list())
			new File(pics, f).delete();
		backupMenu("Restore Pictures from Web");
		host.runServices();
		host.followTo(backup_menu.class);
		assertEquals("first", new String(Files.readAllBytes(new File(pics, "pro.1.jpg").toPath())));
		assertEquals("second", new String(Files.readAllBytes(new File(pics, "cpn.2.jpg").toPath())));
		// sent and fetched over https only
		String served = AppHost.served();
		assertFalse(served.contains("http POST /Tools/GT_webdb.php") || served.contains("http GET /Tools/uploads/"));

		backupMenu("Backup Database to Web");
		host.runServices();
		tapOk();
		assertEquals("Database saved to web! | Ok |", lastText);
		host.followTo(backup_menu.class);
		db().put_settings("MARK", "after the backup", "S");
		// Like the storage restore, a web restore replaces the database and closes the app.
		backupMenu("Restore Database from Web");
		host.runServices();
		closed();
		new AppHost().startTo(Shop.class);
		assertEquals("", db().pop_settings("MARK", "S"));
	}

	@Test
	public void databaseMaintenanceClearsAndBuilds() {
		host.startTo(Shop.class);
		// Two inventory rows, and two prices for product 1 at 3.00 and 2.50, are set up for the
		// clear and price-book checks.
		db().insert_items_w_date(0, 1, 1, 2, "", "");
		db().insert_items_w_date(0, 2, 1, 1, "", "");
		db().manage_Prices(0, "1", "P", "", "1", "3.00", "1", "3.00", "0");
		db().manage_Prices(0, "1", "P", "", "2", "2.50", "1", "2.50", "0");
		AccountJobsTest.more(host, "Database Maintenance");
		database_maintenance dm = host.followTo(database_maintenance.class);
		tapRow(dm.getListView(), "Clear Inventory");
		// Button 2 declines, so both inventory rows stay.
		assertTrue(answer(host, 2).contains("Clear Inventory?"));
		assertEquals(2, db().dbio_count("items", ""));
		tapRow(dm.getListView(), "Clear Inventory");
		answer(host, 1);
		assertEquals("Inventory cleared!", toast());
		assertEquals(0, db().dbio_count("items", ""));
		tapRow(dm.getListView(), "Build Price Book");
		answer(host, 1);
		// Polls the latest toast for about 5 seconds, until the build reports that it has
		// finished.
		for (int i = 0; i < 100 && !"Finished!".equals(toast()); i++)
			try { Thread.sleep(50); } catch (InterruptedException e) { break; }
		assertEquals(1, db().dbio_count("prices", "pr_store = -1 and pr_link = 1"));
		// The built price book keeps a single row for product 1, with store -1 and the lower price
		// of 2.50.
		assertEquals(2.5, db().rDouble(str("select pr_price from prices where pr_store = -1")), 0.001);
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows; the
	 * cursor is closed in both cases.
	 */
	private String str(String sql) {
		android.database.Cursor c = db().dbio_rselect(sql);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	@Test
	public void betaToolsOpenTheDownloadPageAndTheLog() throws Exception {
		host.startTo(Shop.class);
		// With this setting, More offers the Beta Update and Send Log rows used below.
		db().put_settings("Beta", "V", "C");
		host.top().findViewById(R.id.btnLOptions).performClick();
		host.choose("More");
		More more = host.followTo(More.class);
		tapRow((ListView) more.findViewById(R.id.list), "Beta Update");
		webDisplayPage page = host.followTo(webDisplayPage.class);
		// Beta Update opens a page that loads the download address into its WebView.
		assertEquals("http://www.shoplist-app.example/downloads", shadowOf(((android.webkit.WebView) page.findViewById(R.id.WebView))).getLastLoadedUrl());
		page.findViewById(R.id.btnCancel).performClick();
		tapRow((ListView) host.followTo(More.class).findViewById(R.id.list), "Send Log");
		// logcat (the stand-in in stubs/bin) writes the log; the app hands it on to be mailed
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@shoplist-app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("User log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The log file sits at the top of external storage and is attached to the mail as a file
		// Uri.
		File log = new File(Environment.getExternalStorageDirectory(), "gtracker_log.txt");
		assertEquals(android.net.Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// logcat runs on its own; its file is waited for
		for (int n = 0; n < 100 && log.length() == 0; n++)
			Thread.sleep(50);
		assertTrue(log.length() > 0);
	}

	@Test
	public void pictureIsTakenSavedAndRemoved() throws Exception {
		Shop shop = host.startTo(Shop.class);
		db().put_settings("Display Picture Toolbar", "V", "C");
		int apples = db().dbio_lookup("products", "prod_name", "Apples");
		// Apples is put on the list through the add list, so that it has a row to long-press.
		shop.findViewById(R.id.btnLeft).performClick();
		tapRow((ListView) shop.findViewById(R.id.my_listViewShopAdd), "Apples");
		shop.findViewById(R.id.btnRight).performClick();
		ListView list = (ListView) shop.findViewById(R.id.my_ListView);
		// Long-pressing the Apples row opens shop_edit for that product.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains("Apples"))
				list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		host.followTo(shop_edit.class).findViewById(R.id.btnManagePic).performClick();
		picControl pic = host.followTo(picControl.class);
		pic.findViewById(R.id.btnTakePic).performClick();
		// the system asks the user; the user allows
		Utilities_permission perm = host.followTo(Utilities_permission.class);
		String[] asked = shadowOf(perm).getLastRequestedPermission().requestedPermissions;
		assertTrue(java.util.Arrays.asList(asked).contains(android.Manifest.permission.CAMERA));
		// Zero is PackageManager.PERMISSION_GRANTED, so every permission asked for is answered as
		// granted.
		perm.onRequestPermissionsResult(1, asked, new int[] { 0, 0, 0 });
		host.followTo(picControl.class);
		// the camera app writes its picture where the app asked
		Intent camera = started();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		// The picture is written to the EXTRA_OUTPUT path, and RESULT_OK then comes back with no
		// data, as a camera app returns when it was given an output Uri.
		java.io.FileOutputStream os = new java.io.FileOutputStream(out.getPath());
		shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		shadowOf(pic).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		pic.findViewById(R.id.btnSave).performClick();
		// The saved picture is named "pro." plus the product id, under PICS.
		File saved = new File(gtracker("PICS"), "pro." + apples + ".jpg");
		assertTrue(saved.length() > 0);
		shop_edit edit = host.followTo(shop_edit.class);
		assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.btnPicture).getVisibility());
		edit.findViewById(R.id.btnManagePic).performClick();
		host.followTo(picControl.class).findViewById(R.id.btnRemove).performClick();
		assertEquals("Picture removed!", toast());
		assertFalse(saved.exists());
	}

	/** backup_menu -> a web data row -> backup_control's or backup_pt2's question, answered; returns the question. */
	private String webData(String row, int button) {
		backupMenu(row);
		String asked = answer(host, button);
		host.followTo(backup_menu.class);
		return asked;
	}

	@Test
	public void ownInventoryRecipesAndMenusGoToTheServerAndBack() throws Exception {
		host.startTo(Shop.class);
		String id = profile();
		db().dbio_delete_all("items", "");
		// Two items are added; product 2, with quantity 3 and its second date, is the one checked
		// after the restore.
		db().insert_items_w_date(0, 1, 1, 2, "2026-12-01", "");
		db().insert_items_w_date(0, 2, 1, 3, "", "2027-01-01");
		RecipeJobsTest.recipe("Chili", "Rice", "Corn", 0);
		int recipes = db().dbio_count("rcph", "");
		// Adds a Bean Soup recipe with one ingredient, one direction and a dinner in one week's
		// menu, so that each web backup has rows of its own.
		long r = db().manage_rcph(1, "0", "0", "Bean Soup", "Hot", "", "Dinner", "Italian", "Beans", "4", "", "", "", "", "", "", "",
				"", "", "V", "", "", "", "");
		db().dbio_rcpi(true, "0", "0", String.valueOf(r), "1", "", "Beans", "2", "", "", "", "cup", "", "", "");
		db().dbio_rcpd(true, "0", "0", String.valueOf(r), "1", "Boil the beans.");
		int week = (int) db().manage_wmh(0, "2026-12-14", "2026-12-20", "");
		db().insert_wmd(0, week, "2026-12-15", "", "");
		db().manage_wmm(0, 0, week, db().dbioMax("wmd", "_id", ""), "Dinner", (int) r, "", "");
		AccountJobsTest.more(host, "Backup/Restore");
		assertEquals("Backup 2 Items? | Yes | No |", webData("Backup Inventory to Web", 1));
		assertEquals("2 items records saved", toast());
		// The count of saved records includes each header's ingredient and direction rows; with
		// Chili alone already there, its 1 + 2 + 2 and Bean Soup's 1 + 1 + 1 make 8, which is
		// recipes + 7.
		assertEquals("Backup " + (recipes + 1) + " Recipes? | Yes | No |", webData("Backup Recipes to Web", 1));
		assertEquals((recipes + 7) + " recipes records saved", toast());
		webData("Backup Menus to Web", 1);
		// Three menu records: the week, its day and its meal.
		assertEquals("3 menus records saved", toast());

		db().dbio_delete_all("items", "");
		db().dbio_delete("rcph", (int) r);
		db().dbio_delete_all("wmm", "");
		// Button 2 answers the inventory question from its Merge, Replace and Cancel choices.
		assertEquals("Restore 2 Inventory Records? | Merge | Replace | Cancel |", webData("Restore Inventory from Web", 2));
		assertEquals("Inventory: 2 records proccessed.", toast());
		assertEquals(1, db().dbio_count("items", "io_id = 2 and quantity = 3 and items_date_expire = '2027-01-01'"));
		// Merge leaves the recipes that are there, and brings the missing one with its rows
		webData("Restore Recipes from Web", 1);
		assertEquals("Recipes: 1 recipes loaded.", toast());
		int soup = db().dbio_lookup("rcph", "rcph_name", "Bean Soup");
		assertEquals(1, db().dbio_count("rcpi", "rcpi_link = " + soup));
		assertEquals(1, db().dbio_count("rcpd", "rcpd_link = " + soup));
		webData("Restore Menus from Web", 2);
		assertEquals("Menus: 1 weeks loaded.", toast());
		assertEquals(1, db().dbio_count("wmm", "wmm_rcph_id = " + soup));

		// a buddy's phone loads that backup with More ▸ Sharing ▸ Recipes ▸ Restore, Replace: each recipe with its own rows
		String bob = "8" + System.nanoTime() % 100000000L;
		// A new user replaces the own profile, and the former own user is added as the active
		// buddy, so the backup just made can be read as a buddy's.
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", bob, "passwd", "pb", "custname", "BOB");
		db().dbio_buddy("UPDATE", db().dbio_ret_int("select _id from buddy where buddy_active = 'B'"), bob, "pb", "BOB", "BOB", "", "", "B", "", "", "");
		db().dbio_buddy("ADD", 0, id, "", "ANN", "ANN", "", "false", "true", "", "", "");
		host.tap(host.followTo(backup_menu.class).findViewById(R.id.btnLeft));
		tapRow((ListView) host.followTo(More.class).findViewById(R.id.list), "Sharing");
		backup_sharing sharing = host.followTo(backup_sharing.class);
		sharing.findViewById(R.id.cbRecipe).performClick();
		sharing.findViewById(R.id.btnRestore).performClick();
		host.followTo(importRecipes_buddy.class);
		// Waits up to 20 seconds for the import dialog, which the download thread shows when it
		// ends.
		for (int i = 0; i < 400 && !AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Buddy Recipes"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Load | 2 Buddy Recipes"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_prompt2).performClick(); // Replace
		String loaded = answer(host, 1);
		assertTrue(loaded, loaded.contains("2 Recipes loaded!"));
		// After Replace, only Chili and Bean Soup remain, each with its own ingredients and
		// directions in order.
		assertEquals("Chili:Rice,Corn:Brown the meat.,Simmer an hour.|Bean Soup:Beans:Boil the beans.", db().dbio_ret_rstring(
				"select group_concat(rcph_name || ':' || (select group_concat(rcpi_desc, ',') from rcpi where rcpi_link = rcph._id) || ':'"
				+ " || (select group_concat(rcpd_directions, ',') from rcpd where rcpd_link = rcph._id), '|') from rcph"));
	}
}
