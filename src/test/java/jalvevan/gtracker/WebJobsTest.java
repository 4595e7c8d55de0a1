package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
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
		// the new password goes in the posted form, never in an address the server logs
		assertFalse(AppHost.served().contains("newpass"));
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
}
