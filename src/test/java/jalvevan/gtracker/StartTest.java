/*
 * Checks what starting the program does to the database and to the screens it passes through. Each
 * test drives AppHost.startTo up to Shop, and some drive it twice, because the myjdb singleton
 * carries over between starts within one test. The first start seeds lists, categories, products
 * and settings, and a later start skips setup. An older stored PATCH value makes a later start run
 * the update. The host's opened list shows which start-up paths ran.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Fetches the program's myjdb singleton for the Robolectric application, so the assertions
	 * read the same data that the started screens wrote.
	 */
	private myjdb db() {
		return myjdb.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void firstStartSeedsTheDatabaseAndReachesShop() {
		AppHost host = new AppHost();
		host.startTo(Shop.class);
		// main_init in opened shows that the first-start setup path ran.
		assertTrue(host.opened.contains("main_init"));
		myjdb db = db();
		assertEquals("My Store", db.pop_settings("SHOP_LIST", "S"));
		assertTrue(db.dbio_lookup("lshop", "lshop_name", "Any Store") > 0);
		// Setup adds one lcat row per entry of Constants_init.lcatString, so the two counts must
		// match exactly.
		assertEquals(Constants_init.lcatString.length, db.dbio_ret_int("select count(*) from lcat"));
		assertTrue(db.dbio_ret_int("select count(*) from products") > 0);
		assertTrue(db.settings_exist("Display Item Notes", "C"));
	}

	@Test
	public void laterStartSkipsSetup() {
		// The first start seeds the database, so the second host sees a later start.
		new AppHost().startTo(Shop.class);
		AppHost second = new AppHost();
		// no task runs: Shop's busy indicator is not showing
		assertFalse(second.startTo(Shop.class).findViewById(R.id.xmlDialog).isShown());
		assertFalse(second.opened.contains("main_init"));
		assertFalse(second.opened.contains("main_update"));
	}

	@Test
	public void backOnTheStartMessageStartsTheProgram() {
		new AppHost().startTo(Shop.class);
		// After a finished start, building main on its own shows the start-up dialog. Idling the
		// main looper lets that dialog appear before the test presses Back on it.
		main m = Robolectric.buildActivity(main.class).setup().get();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		// The Intent for the next screen is read from main's shadow, so Back on the start message
		// must still start Shop and not merely close the dialog.
		Intent next = shadowOf(m).getNextStartedActivity();
		assertTrue("nothing started after Back", next != null);
		assertEquals(Shop.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void olderPatchRunsTheUpdate() {
		new AppHost().startTo(Shop.class);
		// Storing a patch level below the program's own makes the next start take the update path.
		db().put_settings("PATCH", "15.0", "S");
		AppHost second = new AppHost();
		second.startTo(Shop.class);
		assertTrue(second.opened.contains("main_update"));
		// rDouble turns the stored text back into a number, and the 0.0001 tolerance absorbs
		// rounding in that text-to-double round trip.
		assertEquals(myjdb.PATCH_LEVEL, db().rDouble(db().pop_settings("PATCH", "S")), 0.0001);
	}
}
