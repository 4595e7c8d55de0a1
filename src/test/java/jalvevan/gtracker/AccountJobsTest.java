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

	private final AppHost host = new AppHost();

	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Shop -> Select Screen -> More, then the row of that text. */
	private void more(String row) {
		more(host, row);
	}

	static void more(AppHost host, String row) {
		Shop shop = host.stack.isEmpty() ? host.startTo(Shop.class) : host.followTo(Shop.class);
		shop.findViewById(R.id.btnLOptions).performClick();
		host.choose("More");
		tapRow((ListView) host.followTo(More.class).findViewById(R.id.list), row);
	}

	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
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
		host.followTo(zalert.class);
		Dialog d = ShadowDialog.getLatestDialog();
		String text = AppHost.texts(d.getWindow().getDecorView());
		d.findViewById(button == 1 ? R.id.btn_prompt1 : button == 2 ? R.id.btn_prompt2 : R.id.btn_prompt3).performClick();
		// the result goes back as it was when zalert finished (its dismiss listener sets another later)
		host.step();
		ShadowLooper.idleMainLooper();
		return text;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void userProfileIsSavedAndShownAgain() {
		more("User Profile");
		setup_buddy profile = host.followTo(setup_buddy.class);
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
		String[] own = db().db_get_profile(true);
		assertEquals("5551234", own[1]);
		assertEquals("ANN LEE", own[3]);
		host.followTo(More.class);
		tapRow((ListView) host.top().findViewById(R.id.list), "User Profile");
		setup_buddy again = host.followTo(setup_buddy.class);
		assertEquals("annie".toUpperCase(), ((EditText) again.findViewById(R.id.et_alias)).getText().toString());
		assertEquals("ann@mail.example", ((EditText) again.findViewById(R.id.et_email)).getText().toString());
	}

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
		addBuddy(sharing, "5550003", "Robert", "Bob");
		assertEquals("Buddy BOB already exists!", toast());
		host.top().findViewById(R.id.btnLeft).performClick();
		sharing = host.followTo(backup_sharing.class);
		ListView list = sharing.getListView();
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, "BOB BOB");
		assertEquals("true", db().db_get_profile(false)[7]);
		assertEquals("5550001", db().db_get_profile(false)[1]);
		tapRow(list, "BOB BOB");
		assertEquals(4, db().db_get_profile(false).length);
		// long-press cy -> Options -> Remove -> Yes
		int cy = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppHost.texts(list.getAdapter().getView(i, null, list)).contains("CY"))
				cy = i;
		list.getOnItemLongClickListener().onItemLongClick(list, null, cy, 0);
		setup_buddy edit = host.followTo(setup_buddy.class);
		assertEquals("5550002", ((EditText) edit.findViewById(R.id.et_custid)).getText().toString());
		edit.findViewById(R.id.btnOptions).performClick();
		host.choose("Remove");
		assertTrue(answer(host, 1).contains("Remove (CY) ?"));
		host.followTo(backup_sharing.class);
		assertEquals(1, db().dbio_ret_int("select count(*) from buddy"));
		assertEquals(1, sharing.getListView().getAdapter().getCount());
	}

	@Test
	public void buddysProductsAndInventoryAreRestored() throws Exception {
		host.startTo(Shop.class);
		String ann = "8" + System.nanoTime() % 100000000L, bob = "9" + System.nanoTime() % 100000000L;
		// a single record reads as none (the app's way), so Bob has two; his phone has put his products, prices and inventory on the server
		String[] p = new String[55];
		java.util.Arrays.fill(p, "0");
		p[0] = "900"; p[1] = "0123"; p[2] = "Acme"; p[3] = "Kiwi"; p[4] = "1 lb"; p[33] = "NNNNNNNNNNNN";
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", bob, "passwd", "pb", "custname", "BOB");
		stubs.WebServers.post("https://www.listapp.example/register.php", "custid", ann, "passwd", "pa", "custname", "ANN");
		String[][] sent = { { "https://www.backup-server.example/dbbackup_prodfull3.php", "products", String.join("|", p) + "~" + String.join("|", p).replace("900|0123|Acme|Kiwi", "901|0124|Acme|Lime") + "~" },
				{ "https://www.backup-server.example/dbbackup_prodfull3.php", "prices", "1|900|P||1|1.49|1|1.49|0~" },
				{ "https://www.service-one.example/dbbackup_w_lookups.php", "items", "1|900|1|4|2026-12-01||0|Kiwi~2|900|1|1|||0|Kiwi~" } };
		for (String[] b : sent)
			stubs.WebServers.post(b[0], "reqtype", "backup", "rectype", b[1], "custid", bob, "passwd", "pb", "data", b[2]);
		db().dbio_buddy("ADD", 0, ann, "pa", "ANN", "ANN", "", "", "B", "", "", "");
		db().dbio_buddy("ADD", 0, bob, "", "BOB", "BOB", "", "false", "true", "", "", "");
		db().dbio_delete_all("items", "");
		more("Sharing");
		backup_sharing sharing = host.followTo(backup_sharing.class);
		sharing.findViewById(R.id.btnRestore).performClick();
		assertEquals("No option selected to restore.", toast());
		sharing.findViewById(R.id.cbProducts).performClick();
		sharing.findViewById(R.id.btnRestore).performClick();
		assertTrue(answer(host, 2).contains("Restore 2 Products?"));
		host.followTo(backup_sharing.class);
		assertEquals("Products: 2 records proccessed.", toast());
		// Replace: Bob's two products are all there is
		assertEquals(2, db().dbio_count("products", ""));
		assertEquals(1, db().dbio_count("prices", "pr_link = 900 and pr_price = 1.49"));
		sharing.findViewById(R.id.cbInventory).performClick();
		sharing.findViewById(R.id.btnRestore).performClick();
		assertTrue(answer(host, 1).contains("Restore 2 Inventory Records?"));
		host.followTo(backup_sharing.class);
		assertEquals(5, db().dbio_ret_int("select sum(quantity) from items where io_id = 900"));
	}
}
