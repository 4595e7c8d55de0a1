/*
 * Drives the app's account screens under Robolectric through an AppHost, which opens each started
 * screen, passes results back to the screen that asked and taps through dialogs. Each test reaches
 * its screen from Shop by way of the options popup and the More list. The static helpers more,
 * tapRow and answer are shared with other test classes, which pass in their own host. Checks cover
 * what the screens show (toasts, list rows, dialog texts) and what the database singleton holds
 * afterwards. The sharing tests first register users with stubs.WebServers and write buddies
 * straight into the database before opening Sharing.
 */
package jalvevan.gtracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Each test gets its own host, so the screen stack starts empty and the first call to more
	 * launches the app from splash.
	 */
	private final AppHost host = new AppHost();

	/**
	 * The app's shared database instance, used directly both to set up data and to check what the
	 * screens wrote.
	 */
	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Shop -> Select Screen -> More, then the row of that text. */
	private void more(String row) {
		more(host, row);
	}

	static void more(AppHost host, String row) {
		// An empty stack means the app has not been started in this test yet, so it is launched;
		// otherwise the host follows the current screens back until Shop is in front.
		Shop shop = host.stack.isEmpty() ? host.startTo(Shop.class) : host.followTo(Shop.class);
		// The left options button opens a Utilities_popup, and its More row is chosen through the
		// host.
		shop.findViewById(R.id.btnLOptions).performClick();
		host.choose("More");
		tapRow((ListView) host.followTo(More.class).findViewById(R.id.list), row);
	}

	static void tapRow(ListView list, String text) {
		// texts() joins visible cells as "a | b |", so prefixing " | " and searching for " | text
		// |" matches only a whole cell: the row "BOB BOB | 5550001 |" matches "BOB BOB" but not
		// "BOB".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter with no view to reuse, and that same
			// view is handed to performItemClick.
			View row = list.getAdapter().getView(i, null, list);
			if ((" | " + AppHost.texts(row)).contains(" | " + text + " |")) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Answers the zalert in front with its first (1), second (2) or third (3) button; returns its text. */
	static String answer(AppHost host, int button) {
		// followTo returns only once a zalert is in front and no AlertDialog is showing; the
		// prompt itself is then taken as ShadowDialog's latest dialog.
		host.followTo(zalert.class);
		Dialog d = ShadowDialog.getLatestDialog();
		// The text is read before the click, because the click closes the dialog.
		String text = AppHost.texts(d.getWindow().getDecorView());
		// Any value other than 1 or 2 taps the third button.
		d.findViewById(button == 1 ? R.id.btn_prompt1 : button == 2 ? R.id.btn_prompt2 : R.id.btn_prompt3).performClick();
		// the result goes back as it was when zalert finished (its dismiss listener sets another later)
		host.step();
		// Runs whatever the click and the step posted to the main looper, so the caller sees the
		// effects before checking.
		ShadowLooper.idleMainLooper();
		return text;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Idling first lets a toast posted by the last click show before its text is read; the result
	 * is null if no toast was ever shown.
	 */
	private static String toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void userProfileIsSavedAndShownAgain() {
		more("User Profile");
		setup_buddy profile = host.followTo(setup_buddy.class);
		assertTrue(profile.findViewById(R.id.et_custid).isShown());
		// Saving with every field empty is refused with a toast, and the screen stays open.
		profile.findViewById(R.id.btnOk).performClick();
		assertEquals("Customer ID & Password fields must be filled in!", toast());
		assertFalse(profile.isFinishing());
		type(profile, R.id.et_custid, "5551234");
		type(profile, R.id.et_passwd, "secret");
		type(profile, R.id.et_cname, "Ann Lee");
		type(profile, R.id.et_alias, "annie");
		type(profile, R.id.et_email, "ann@mail.example");
		type(profile, R.id.et_zip, "12345");
		profile.findViewById(R.id.btnOk).performClick();
		assertEquals("Record saved!", toast());
		// db_get_profile(true) returns the own profile as an array: index 1 holds the customer id
		// and index 3 the name, which is stored in upper case.
		String[] own = db().db_get_profile(true);
		assertEquals("5551234", own[1]);
		assertEquals("ANN LEE", own[3]);
		// Back on More, the same row reopens the editor, which must load the saved values.
		host.followTo(More.class);
		tapRow((ListView) host.top().findViewById(R.id.list), "User Profile");
		setup_buddy again = host.followTo(setup_buddy.class);
		// The alias comes back in upper case, while the email is kept exactly as typed.
		assertEquals("annie".toUpperCase(), ((EditText) again.findViewById(R.id.et_alias)).getText().toString());
		assertEquals("ann@mail.example", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
	}

	/**
	 * Opens a new buddy form from Sharing, fills in id, name and alias, and saves; the caller must
	 * follow back to backup_sharing before adding the next buddy.
	 */
	private void addBuddy(backup_sharing sharing, String id, String name, String alias) {
		sharing.findViewById(R.id.btnAddBuddy).performClick();
		setup_buddy buddy = host.followTo(setup_buddy.class);
		type(buddy, R.id.et_custid, id);
		type(buddy, R.id.et_cname, name);
		type(buddy, R.id.et_alias, alias);
		buddy.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void buddiesAreAddedActivatedAndRemoved() {
		more("Sharing");
		backup_sharing sharing = host.followTo(backup_sharing.class);
		addBuddy(sharing, "5550001", "Bob", "bob");
		sharing = host.followTo(backup_sharing.class);
		addBuddy(sharing, "5550002", "Cy", "cy");
		sharing = host.followTo(backup_sharing.class);
		// The alias here differs from the first buddy's only in case, so the save is refused with
		// a toast and the form stays open; its left button then leaves it.
		addBuddy(sharing, "5550003", "Robert", "Bob");
		assertEquals("Buddy BOB already exists!", toast());
		host.top().findViewById(R.id.btnLeft).performClick();
		sharing = host.followTo(backup_sharing.class);
		ListView list = sharing.getListView();
		// Only the two distinct buddies were stored.
		assertEquals(2, list.getAdapter().getCount());
		// Tapping a buddy row makes it the active buddy; db_get_profile(false) then returns that
		// buddy with "true" at index 7 and its id at index 1.
		tapRow(list, "BOB BOB");
		assertEquals("true", db().db_get_profile(false)[7]);
		assertEquals("5550001", db().db_get_profile(false)[1]);
		// A second tap deactivates the buddy, and db_get_profile(false) then yields a four-element
		// array instead of a full record.
		tapRow(list, "BOB BOB");
		assertEquals(4, db().db_get_profile(false).length);
		// long-press cy -> Options -> Remove -> Yes
		int cy = 0;
		// The rows show names in upper case; if no row matched, cy would stay 0 and the first row
		// would be used.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains("CY"))
				cy = i;
		// The long-click listener is called directly with a null view and id 0; the handler uses
		// only the position to open that buddy's editor.
		list.getOnItemLongClickListener().onItemLongClick(list, null, cy, 0);
		setup_buddy edit = host.followTo(setup_buddy.class);
		assertEquals("5550002", ((EditText) edit.findViewById(R.id.et_custid)).getText().toString());
		assertEquals("", ((EditText) edit.findViewById(R.id.et_yob)).getText().toString()); // no year given, not the email-only flag
		edit.findViewById(R.id.btnOptions).performClick();
		host.choose("Remove");
		// The first button confirms, and the question names the buddy in upper case.
		assertTrue(answer(host, 1).contains("Remove (CY) ?"));
		host.followTo(backup_sharing.class);
		// One buddy row is left in the table, and the list on screen has been refreshed to match.
		assertEquals(1, db().dbio_ret_int("select count(*) from buddy"));
		assertEquals(1, sharing.getListView().getAdapter().getCount());
	}

	@Test
	public void buddysProductsAndInventoryAreRestored() throws Exception {
		host.startTo(Shop.class);
		// The ids are built from the clock with distinct leading digits, so each run registers
		// users the server has not seen before, for example "8" followed by up to eight digits.
		String ann = "8" + System.nanoTime() % 100000000L, bob = "9" + System.nanoTime() % 100000000L;
		// a single record reads as none (the app's way), so Bob has two; his phone has put his products, prices and inventory on the server
		String[] p = new String[55];
		// A 55-field product record, all "0" except for the first few fields and index 33; the
		// first field, 900, is the id that the prices and items records link to.
		java.util.Arrays.fill(p, "0");
		p[0] = "900"; p[1] = "0123"; p[2] = "Acme"; p[3] = "Kiwi"; p[4] = "1 lb"; p[33] = "NNNNNNNNNNNN";
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", bob, "passwd", "pb", "custname", "BOB");
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", ann, "passwd", "pa", "custname", "ANN");
		// Fields are joined with "|" and each record ends with "~". The second product copies the
		// first but with id 901, and the two item records hold quantities 4 and 1 for product 900.
		String[][] sent = { { "https://www.backup-server.example/dbbackup_prodfull3.php", "products", String.join("|", p) + "~" + String.join("|", p).replace("900|0123|Acme|Kiwi", "901|0124|Acme|Lime") + "~" },
				{ "https://www.backup-server.example/dbbackup_prodfull3.php", "prices", "1|900|P||1|1.49|1|1.49|0~" },
				{ "https://www.service-one.example/dbbackup_w_lookups.php", "items", "1|900|1|4|2026-12-01||0|Kiwi~2|900|1|1|||0|Kiwi~" } };
		for (String[] b : sent)
			stubs.WebServers.post(b[0], "reqtype", "backup", "rectype", b[1], "custid", bob, "passwd", "pb", "data", b[2]);
		// The first user becomes the own profile, with "B" as its flag; the second is added as a
		// buddy that is already active, so the restore reads that buddy's backups.
		db().dbio_buddy("ADD", 0, ann, "pa", "ANN", "ANN", "", "", "B", "", "", "");
		db().dbio_buddy("ADD", 0, bob, "", "BOB", "BOB", "", "false", "true", "", "", "");
		// The items table is emptied so that the restored quantities can be summed on their own.
		db().dbio_delete_all("items", "");
		more("Sharing");
		backup_sharing sharing = host.followTo(backup_sharing.class);
		// With no checkbox ticked, Restore only shows a toast.
		sharing.findViewById(R.id.btnRestore).performClick();
		assertEquals("No option selected to restore.", toast());
		sharing.findViewById(R.id.cbProducts).performClick();
		sharing.findViewById(R.id.btnRestore).performClick();
		// Button 2 answers the products question; the question counts the buddy's two product
		// records.
		assertTrue(answer(host, 2).contains("Restore 2 Products?"));
		host.followTo(backup_sharing.class);
		assertEquals("Products: 2 records proccessed.", toast());
		// Replace: Bob's two products are all there is
		assertEquals(2, db().dbio_count("products", ""));
		assertEquals(1, db().dbio_count("prices", "pr_link = 900 and pr_price = 1.49"));
		sharing.findViewById(R.id.cbInventory).performClick();
		sharing.findViewById(R.id.btnRestore).performClick();
		// Button 1 answers the inventory question; the two items for product 900 add up to 4 + 1 =
		// 5.
		assertTrue(answer(host, 1).contains("Restore 2 Inventory Records?"));
		host.followTo(backup_sharing.class);
		assertEquals(5, db().dbio_ret_int("select sum(quantity) from items where io_id = 900"));
	}

	/** Waits for the dialog that shows text (the import downloads in a thread of its own), taps its button of that label. */
	private static void dialog(String text, String button) {
		// Polls for up to 20 seconds, idling the main looper each round, because the import's
		// download thread shows its dialog only when it ends.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text)) {
				// Looks for the labelled button among the zalert button ids and the standard
				// positive button id of an AlertDialog.
				for (int id : new int[] { R.id.btn_prompt1, R.id.btn_prompt2, R.id.btn_prompt3, R.id.btn_prompt4, android.R.id.button1 })
					if (d.findViewById(id) != null && ((android.widget.Button) d.findViewById(id)).getText().toString().equals(button))
						d.findViewById(id).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
			try { Thread.sleep(50); } catch (InterruptedException e) { break; }
		}
		throw new AssertionError("no dialog " + text);
	}

	// the buddy's recipes, merged (BackupJobsTest loads the records the app's own backup makes)
	@Test
	public void buddysRecipesAreLoaded() {
		// The pro key is installed before launching, because main looks for it at start.
		AppHost.installProKey();
		host.startTo(Shop.class);
		String ann = "6" + System.nanoTime() % 100000000L, bob = "7" + System.nanoTime() % 100000000L;
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", bob, "passwd", "pb", "custname", "BOB");
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", ann, "passwd", "pa", "custname", "ANN");
		// Bob's phone has backed up his recipes (backup_pt2's records): Chili, Pancakes and the reserved Leftovers
		String h = "|0|%s|desc|sum|Dinner|Mexican|Beef|4|10|30|Easy|5|V|Bob|2024-01-01||||||||C|C~";
		// h is a header template in which %s takes the name. Each rcph record starts with its id,
		// and each rcpi or rcpd row links back to it in its fourth field; for example,
		// "rcpi|21|0|11|" belongs to header 11, Chili.
		stubs.WebServers.post("https://www.service-one.example/dbbackup_w_lookups.php", "reqtype", "backup", "rectype", "recipes",
				"custid", bob, "passwd", "pb", "data", "rcph|11" + String.format(h, "Chili") + "rcpi|21|0|11|1||Beans|2|2|2|0||||can|~"
						+ "rcpd|31|0|11|1|Cook slowly.~rcph|12" + String.format(h, "Pancakes") + "rcpi|22|0|12|1||Flour|1|1|1|0||||cup|~"
						+ "rcpi|23|0|12|2||Eggs|2|2|2|0||||each|~rcph|13" + String.format(h, "Leftovers") + "rcpd|32|0|13|1|Heat.~");
		// The phone already has a Chili recipe, which the import must meet as a duplicate.
		RecipeJobsTest.recipe("Chili", "Rice", "Corn", 0);
		db().dbio_buddy("ADD", 0, ann, "pa", "ANN", "ANN", "", "", "B", "", "", "");
		// The buddy starts out inactive, so the first restore finds no data.
		db().dbio_buddy("ADD", 0, bob, "", "BOB", "BOB", "", "false", "false", "", "", "");
		int recipes = db().dbio_count("rcph", "");
		more("Sharing");
		backup_sharing sharing = host.followTo(backup_sharing.class);
		// no active buddy: nothing comes back
		sharing.findViewById(R.id.cbRecipe).performClick();
		sharing.findViewById(R.id.btnRestore).performClick();
		host.followTo(importRecipes_buddy.class);
		dialog("No data found.", "OK");
		// host.tap passes the import screen's result back as soon as the screen finishes.
		host.tap(host.top().findViewById(R.id.btnLeft));
		// Activating the buddy row makes the next restore fetch that buddy's recipes.
		tapRow(host.followTo(backup_sharing.class).getListView(), "BOB BOB");
		sharing.findViewById(R.id.btnRestore).performClick();
		host.followTo(importRecipes_buddy.class);
		dialog("Load | 3 Buddy Recipes", "Merge");
		dialog("Chili | already exists!", "Replace it");
		// The summary comes as a zalert in front of the import screen.
		host.followTo(zalert.class);
		dialog("2 Recipes loaded!", "Ok");
		// Chili replaced, Pancakes added, the reserved Leftovers skipped
		assertEquals(recipes + 1, db().dbio_count("rcph", ""));
		// Chili now holds the buddy's single ingredient instead of the local ones.
		assertEquals("Beans", db().dbio_ret_string("select rcpi_desc from rcpi, rcph where rcpi_link = rcph._id and rcph_name = 'Chili'"));
		assertEquals(2, db().dbio_ret_int("select count(*) from rcpi, rcph where rcpi_link = rcph._id and rcph_name = 'Pancakes'"));
	}
}
