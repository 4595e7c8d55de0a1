/*
 * Lets the user pick one recipe. onCreate reads every rcph row once into parallel lists. fillData
 * then rebuilds the visible list from those lists whenever the search text or the meal filter
 * changes. shownIds maps each list position back to its rcph _id. The meal-type popup is started
 * without asking for a result, and its choice comes back through popup_return on the context
 * registered by write_context. Every way out (row tap, left button, back) ends in exit_module.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Picks one recipe and returns its rcph _id as int "ID" (0 when cancelled). MODE 2 adds it to a
 * recipe (recipe_include), MODE_SHOP puts its ingredients on the shopping list (Shop). The list
 * can be searched by name and filtered by meal type (Utilities_popup MODULE 45).
 */
public class recipe_get_recipe extends ListActivity {

	public static final int MODE_SHOP = 1;
	private static final int POP_MEAL_TYPE = 1;

	private myjdb mDbHelper;
	/**
	 * Stays 0 when the intent has no extras; here it only changes the title, to "Add Recipe to
	 * List" when it equals MODE_SHOP.
	 */
	private int vMODE = 0;
	private String ckMeal = "Any";
	private String SEARCH_STRING = "";
	/**
	 * allIds, allNames and allTypes are parallel: index i of each describes the same rcph row, in
	 * name order.
	 */
	private final ArrayList<Integer> allIds = new ArrayList<Integer>();
	private final ArrayList<String> allNames = new ArrayList<String>();
	private final ArrayList<String> allTypes = new ArrayList<String>();
	/**
	 * Indexed by the position in the shown list, not by the position in allIds, so it must be
	 * rebuilt together with the adapter.
	 */
	private final ArrayList<Integer> shownIds = new ArrayList<Integer>();
	private Button btnFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recipe_get_recipe);
		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		mDbHelper.open();
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			vMODE = extras.getInt("MODE");

		((TextView) findViewById(R.id.btnTitle)).setText(vMODE == MODE_SHOP ? "Add Recipe to List" : "Select Recipe");
		((Button) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module(0);
			}
		});
		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_meal_type();
			}
		});
		((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Lower-cased here and compared against lower-cased names in fillData, so "chi"
				// and "CHI" both match "Chili".
				SEARCH_STRING = s.toString().trim().toLowerCase();
				fillData();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		// Read once, so the filtering below runs in memory and rows added to rcph while this
		// screen is open do not appear.
		Cursor c = mDbHelper.dbio_rselect("select _id, rcph_name, rcph_meal_type from rcph order by rcph_name");
		// A null cursor skips the loop and leaves an empty list instead of failing.
		while (c != null && c.moveToNext()) {
			allIds.add(c.getInt(0));
			allNames.add(mDbHelper.vS(c.getString(1)));
			allTypes.add(mDbHelper.vS(c.getString(2)));
		}
		mDbHelper.close_cursor(c);
		fillData();
	}

	/** Recipes typed "Any" stay visible under every meal-type filter, as in menus_addmeal. */
	private void fillData() {
		ArrayList<String> names = new ArrayList<String>();
		shownIds.clear();
		for (int i = 0; i < allIds.size(); i++) {
			String type = allTypes.get(i);
			// With ckMeal "Dinner", rows typed "Dinner" or "Any" stay and a row typed "Lunch" is
			// skipped; with ckMeal "Any" every row passes.
			if (!ckMeal.equals("Any") && !type.equals(ckMeal) && !type.equals("Any"))
				continue;
			// An empty search string keeps every row that passed the meal filter.
			if (SEARCH_STRING.length() > 0 && !allNames.get(i).toLowerCase().contains(SEARCH_STRING))
				continue;
			// Added in the same order as names, so list position n maps to shownIds.get(n).
			shownIds.add(allIds.get(i));
			names.add(allNames.get(i));
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.found_row, names));
		btnFilter.setText(ckMeal);
	}

	private void popup_meal_type() {
		// Distinct lrecipe_name values of type MTYPE, ordered by name, become the popup's choices.
		String[] a_type = mDbHelper.dbio_ret_string_array(" distinct lrecipe_name", "lrecipe_name", "lrecipe",
				"lrecipe_type = 'MTYPE'", "lrecipe_name", new String[]{"Any"});
		// Must be registered before the popup starts, since the popup reports back through
		// popup_return on this context rather than through onActivityResult.
		mDbHelper.write_context(this);
		Intent i = new Intent(this, Utilities_popup.class);
		i.putExtra("MODULE", 45);
		i.putExtra("RETURNTO", POP_MEAL_TYPE);
		i.putExtra("TITLE", "Meal Type");
		i.putExtra("DATA_ARRAY", a_type);
		i.putExtra("DEFAULT", ckMeal);
		i.putExtra("COLORS", android.graphics.Color.WHITE);
		startActivity(i);
	}

	protected void popup_return(int what, int result_code, String ret_string) {
		// A null or empty choice leaves the current filter and list unchanged.
		if (what == POP_MEAL_TYPE && ret_string != null && ret_string.length() > 0) {
			ckMeal = ret_string;
			fillData();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position is valid for shownIds because the adapter was built from names in the same
		// pass.
		exit_module(shownIds.get(position));
	}

	@Override
	public void onBackPressed() {
		// Back gives RESULT_OK with ID 0, the same as the left button, so callers tell a cancel
		// apart by ID 0 and not by the result code.
		exit_module(0);
	}

	private void exit_module(int recipe_id) {
		Intent i = new Intent();
		i.putExtra("ID", recipe_id);
		setResult(RESULT_OK, i);
		finish();
	}
}
