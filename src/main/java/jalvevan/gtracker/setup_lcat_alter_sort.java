/*
 * Lets the user set the sort order of one shopping list's categories. onCreate reads the SHOPID
 * extra and the list's name, builds a query for that shop's active category links, and opens a
 * drag-and-drop list with it. When that screen returns, a "true" result carries the category names
 * in their new order, which a background task writes back as each link's order index before the
 * activity closes. An "options" result leads to a confirmation alert and then a reset to defaults;
 * any other result closes the activity. The database helper opened in onCreate is used by every
 * later step.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collections;

public class setup_lcat_alter_sort extends ListActivity {
	private boolean bfDEBUG = false;

	/**
	 * Request codes: RET_SORT_DATA and RET_RESET_CATEGORIES are matched in onActivityResult, while
	 * RET_POP_OPTIONS goes to the popup and is matched in popup_return.
	 */
	private final int RET_POP_OPTIONS 				= 1;
	private final int RET_SORT_DATA 				= 202;
	private static final int RET_RESET_CATEGORIES 	= 5;

	private ProgressDialog pbdialog;

	private final String sMENU_RESET_CAT 	= "Reset to Categories ";
	private final String sMENU_HELP 		= "Help";

	private String PRE = "Set Category Sort Order for\n";

	private myjdb mDbHelper;

	/**
	 * Stays -1 when the starting intent has no extras, and onCreate treats any negative value as
	 * having no list to work on.
	 */
	private int loc_shop = -1;

	/**
	 * Filled from the drag-and-drop result in display order, so each name's index becomes its
	 * saved sort position.
	 */
	private ArrayList<String> vNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle b) {

		super.onCreate(b);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dragndroplistview);

		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		mDbHelper.open();

		// Fetch the ID of the shop we are working on as key
		Bundle bx = getIntent().getExtras();
		if (bx != null) {
			loc_shop = bx.getInt("SHOPID");
		}

		// With no valid shop there is nothing to query, so the user is told and the activity
		// finishes at once.
		if (loc_shop < 0) {
			message("Invalid Shopping List!");
			exit_module();

		} else {
			// get title
			String shop_title = mDbHelper.dbl_lshop_name(loc_shop);

			// build our custom query
			String query = " select  lcat_category name, lcats._id, lcats_order, lcats_store, lcats_active checked, lcats._id lcats_id"
					+ " from lcat, lcats"
					+ " where ( lcat._id = lcats_link )"
					+ " and ( lcats_store = " + loc_shop + " ) "
					+ " and ( lcat_misc1 < 2 )"
					+ " and ( lcats_active = '"
					+ "V"
					+ "' ) "
					+ " order by lcats_order, lcat_category";

			// using modified DragNDroplistview
			Intent i = new Intent(this, Utilities_DragNdrop.class);

			// The title, heading prefix, query and option label all travel as extras to the
			// drag-and-drop screen, which answers under RET_SORT_DATA.
			i.putExtra("TITLE", shop_title);
			i.putExtra("PRE", PRE);
			i.putExtra("QUERY", query);
			i.putExtra("OPTIONS", sMENU_RESET_CAT);
			startActivityForResult(i, RET_SORT_DATA);
		}
	}

	// reset = false asks for confirmation first, true performs the reset
	private void reset_to_categories(boolean reset) {

		if (!reset) {
			Intent i = new Intent(this, zalert.class);
			i.putExtra("alert_how", 2);
			i.putExtra("alert_string", "Reset Category Sort to defaults!\nSelecting yes resets sort and saves data!");

			startActivityForResult(i, RET_RESET_CATEGORIES);

		} else {
			// The confirmed branch writes the defaults straight away; the caller closes the
			// activity afterwards.
			mDbHelper.reset_categories(loc_shop);
		}
	}

	@Override
	protected void onActivityResult(int req_code, int result_code,
			Intent intent) {
		super.onActivityResult(req_code, result_code, intent);

		Bundle result_bundle;
		// A result with no data intent makes getExtras throw, so the catch leaves the bundle null
		// and the switch below skips the sort branch.
		try {
			result_bundle = intent.getExtras();
		} catch (Exception e) {
			result_bundle = null;

		}
		;

		String data = "";

		switch (req_code) {

		case RET_SORT_DATA:
			if (result_bundle != null) {

				data = result_bundle.getString("RETURN");

				if (data.equals("true")) {
					// get string array
					String[] string_array_extra = result_bundle
							.getStringArray("RET_ARRAY");

					// Names are appended in the order returned, e.g. {"Dairy","Bread"} stores
					// Dairy at index 0 and Bread at index 1.
					Collections.addAll(vNames, string_array_extra);

					// Writing every row runs off the UI thread behind a progress dialog, and the
					// activity finishes only when the task completes.
					new save_data_async().execute();

				} else if (data.equals("options")) {
					setOptions(sMENU_RESET_CAT);

				} else {

					exit_module();
				}
			}
			break;

		case RET_RESET_CATEGORIES:
			// get response
			data = result_bundle != null ? result_bundle.getString("TRUE") : "";

			// Only the exact string "true" performs the reset, and the activity closes whichever
			// answer comes back.
			if (data.equals("true")) {
				// confirmed reset categories
				reset_to_categories(true);
				exit_module();
			} else {
				exit_module();
			}
			break;

		default:
			break;

		}
	}

	// popup options
	private void runOptions() {
		popup_module(RET_POP_OPTIONS, "Options", new String[] {sMENU_RESET_CAT, sMENU_HELP}, "");
	};

	private void setOptions(String data) {
		// data is option selected

		if (data.equals(sMENU_RESET_CAT)) {
			reset_to_categories(false);
		}

		if (data.equals(sMENU_HELP)) {
			Intent i = new Intent(this, help.class);
			i.putExtra("HHOW", 1);
			i.putExtra("HFILE", "h_lcats_sort");
			i.putExtra("HTITLE", "Category Sort");

			startActivity(i);
		}
	};

	private void popup_module(int return_to, String title,
			String[] data_array, String def) {
		// pass context to database helper
		mDbHelper.write_context(this);

		Intent i = new Intent(this, Utilities_popup.class);

		i.putExtra("MODULE", 32);
		i.putExtra("RETURNTO", return_to);
		i.putExtra("TITLE", title);
		i.putExtra("DATA_ARRAY", data_array);
		i.putExtra("DEFAULT", def);

		i.putExtra("MODULE", 32);

		startActivity(i);

	}

	/* process data from popup window */
	protected void popup_return(int req_code, int resp_code, String data) {
		switch (req_code) {

		case RET_POP_OPTIONS:
			setOptions(data);
			break;

		default:
			exit_module();
			break;
		}
	};

	private void exit_module() {
		finish();
	}

	private void message(String msg) {
		mDbHelper.message(msg);
	}

	private void start_dialog(String msg) {
		pbdialog = new ProgressDialog(this);
		pbdialog.setCancelable(true);
		pbdialog.setMessage(msg);
		pbdialog.show();
	}

	private class save_data_async extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			start_dialog("Saving data, please wait!");
		}

		protected Boolean doInBackground(String... strings) {
			int rec_id = 0;
			String cat_name = "";

			// update lcats with new order
			for (int i = 0; i < vNames.size(); i++) {
				cat_name = vNames.get(i);
				rec_id = mDbHelper.dbl_lcats_id(cat_name, loc_shop);
				mDbHelper.update_lcats(rec_id, loc_shop, i);
			}

			return true;
		}

		protected void onPostExecute(Boolean success) {
			// finish() is asked for first, and the dialog is still dismissed afterwards so it does
			// not outlive the activity.
			if (success) {
				exit_module();
			}

			pbdialog.dismiss();
		}

	}

}
