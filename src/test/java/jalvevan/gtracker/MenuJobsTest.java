package jalvevan.gtracker;

import static jalvevan.gtracker.RecipeJobsTest.db;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	private final AppHost host = new AppHost();

	/** Answers the popup in front with its row n (the rows are dates of today's weeks). */
	private String chooseRow(int n) {
		Utilities_popup p = host.followTo(Utilities_popup.class);
		ListView list = (ListView) p.findViewById(R.id.myListView);
		View row = list.getAdapter().getView(n, null, list);
		String text = AppHost.texts(row);
		host.choose(text.substring(0, text.indexOf(" |")));
		return text;
	}

	/** The row view the Menus list shows at the row that holds text. */
	private View rowView(Menus m, String text) {
		ListView lv = (ListView) m.findViewById(R.id.my_ListView);
		// back in front, the system requeries the screen's managed cursor (Activity.performRestart)
		((android.widget.CursorAdapter) lv.getAdapter()).getCursor().requery();
		return lv.getAdapter().getView(RecipeJobsTest.row(lv, text), null, lv);
	}

	// jobs 39, 40
	@Test
	public void planAWeekOfMeals() {
		Shop s = host.startTo(Shop.class);
		RecipeJobsTest.recipe("Chili", "Beans", "Corn", 0);
		Menus m = RecipeJobsTest.go(host, s, "Menus", Menus.class);
		m.findViewById(R.id.btnAdd).performClick();
		chooseRow(1);
		m = host.followTo(Menus.class);
		assertEquals(1, db().dbio_ret_int("select count(*) from wmh"));
		assertEquals(7, db().dbio_ret_int("select count(*) from wmd"));
		ListView lv = (ListView) m.findViewById(R.id.my_ListView);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.llAddMeal).performClick();
		host.followTo(menus_addmeal.class);
		host.choose("Dinner");
		RecipeJobsTest.tap((ListView) host.followTo(menus_addmeal.class).findViewById(R.id.my_ListView), "Chili");
		m = host.followTo(Menus.class);
		assertEquals("Dinner", db().dbio_ret_rstring("select lmenu_name from wmm, rcph, lmenu where wmm_rcph_id = rcph._id and lmenu._id = wmm_type and rcph_name = 'Chili'"));
		rowView(m, "Chili").findViewById(R.id.ivCheckmark).performClick();
		assertEquals("true", db().dbio_ret_rstring("select wmm_checked from wmm"));
		m.findViewById(R.id.btnTrashcan).performClick();
		chooseRow(1);
		RecipeJobsTest.zalert(host, R.id.btn_prompt1);
		host.followTo(Menus.class);
		assertEquals(0, db().dbio_ret_int("select count(*) from wmh") + db().dbio_ret_int("select count(*) from wmd") + db().dbio_ret_int("select count(*) from wmm"));
	}
}
