/*
 * Shows the lmenu lookup rows of one type (meal types in run mode 1, the default) as a checkable
 * list over a database cursor, and lets the user add, rename, remove, reorder or reset them. A tap
 * flips a row's active flag. A long press opens an edit dialog, and the add button opens the same
 * dialog with a blank name. Confirmations, sorting and reset come back through onActivityResult,
 * while option choices go to a popup activity whose RETURNTO code popup_return handles. load_rec
 * copies the current cursor row into the loc_ fields that save_rec and remove_rec read, and most
 * changes end with a requery of that cursor.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_lmenu extends ListActivity implements OnItemSelectedListener {

	/**
	 * Request code for the removal confirmation; its result runs the delete phase of remove_rec.
	 */
	private final static int REMOVE_REC = 93;

	private int loc_id;
	/**
	 * Hold the row last copied by load_rec or restore_state: loc_sort is the lmenu_misc1 sort
	 * value and loc_checked is the active flag, "V" or "N".
	 */
	private String loc_name, loc_sort, loc_checked, loc_type;

	Cursor my_Cursor;
	private myjdb mDbHelper;
	private Utilities utils;

	Button btnTitle;

	/**
	 * LAST_POSITION survives recreation through onSaveInstanceState and is set back to -1 whenever
	 * the dialog closes; vMODE comes from the run_mode extra.
	 */
	private int LAST_POSITION = -1, vMODE = 1;
	/**
	 * True when the last dialog opened was an add dialog, false for an edit; restore_state reopens
	 * the dialog in this mode.
	 */
	private boolean LAST_MODE = false;
	private String loc_title = "Menu Lookups";
	private TextView tvCount;
	/**
	 * Keeps the removed name between launching the confirmation and the delete, because the second
	 * call to remove_rec receives an empty keyword.
	 */
	private String loc_old_val = "";

	/**
	 * RET_SORT_DATA comes back through onActivityResult; the two popup codes are sent as RETURNTO
	 * and are matched in popup_return.
	 */
	private final int RET_SORT_DATA = 101, RET_POP_OPTIONS = 102,
			RET_POP_TITLE = 103;

	// Menu Constants
	private static final int MENU_SORT = Menu.FIRST, MENU_RESET = Menu.FIRST + 1,
			MENU_HELP = Menu.FIRST + 2;
	/**
	 * Request code for the reset confirmation alert.
	 */
	private static final int RESET_RECIPE = 99;

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 30;
	private boolean VIBRATE = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_lists);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		utils = new Utilities(this);
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		// Get all the Extras from the Bundle.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when the extra is absent, so vMODE stays 1 unless a positive mode is
			// passed.
			int x = extras.getInt("run_mode");
			if (x > 0)
				vMODE = x;
		}

		// initControls must run first, since fillData writes into btnTitle and tvCount.
		initControls();
		fillData();

		// A non-negative saved position reopens the dialog for that row after the activity is
		// recreated.
		if (savedInstanceState != null) {
			LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
			if (LAST_POSITION > -1)
				restore_state();
		}

	}

	private void initControls() {

		LinearLayout v = (LinearLayout) findViewById(R.id.main);
		v.setBackgroundColor(getResources().getColor(R.color.black));
		setTheme(R.style.WhiteText);

		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setText(loc_title);
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupTitleButton();
			}
		});

		// ** Set Count Textview **//
		tvCount = (TextView) findViewById(R.id.count);

		// ** Spinner Button **/
		View spin = findViewById(R.id.btnSpin);
		spin.setVisibility(View.VISIBLE);

		// ***** Generic **********
		Button btnL = (Button) findViewById(R.id.btnLeft);
		btnL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});

		Button add = (Button) findViewById(R.id.btnAdd);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_rec();
			}
		});

		Button btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(0);
			}
		});

		// ** SET LISTVIEW LISTENER **/
		ListView list = getListView();
		// Returning true consumes the long press, so a normal click is not also delivered to
		// onListItemClick.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongClick(av, v, pos, id);
				return true;
			}
		});

	}

	private void fillData() {

		if (vMODE == 1) {
			loc_type = "MTYPE";
			loc_title = "Menus: Meal Type";
		}
		btnTitle.setText(loc_title);

		// Column order matters: load_rec and restore_state read indexes 0 to 3 as id, name, sort
		// value and active flag. Rows are ordered by sort value, then by name.
		String query = " select lmenu._id, lmenu_name name, lmenu_misc1, "
				+ "lmenu_active ck " + " from lmenu where lmenu_type = '"
				+ loc_type + "' order by 3, 2";

		my_Cursor = mDbHelper.dbio_rselect(query);

		int[] to = new int[] { R.id.checkmark, R.id.name };
		String[] from = new String[] { "name", "ck" };

		genericDisplayAdapter notes1 = new genericDisplayAdapter(this,
				R.layout.found_row_ck, my_Cursor, from, to,
				mDbHelper.pop_font(), "1  4   ");
		setListAdapter(notes1);

		tvCount.setText("( " + my_Cursor.getCount() + " )");

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		load_rec();
		playBeepSoundAndVibrate();

		// Toggle: "V" becomes "N", and any other value becomes "V".
		if (loc_checked.equals("V"))
			loc_checked = "N";
		else
			loc_checked = "V";

		// Passing false makes this an update of loc_id that keeps its name and changes only the
		// flag.
		save_rec(false, loc_name, loc_checked);
		reQuery();

	}

	public void onLongClick(AdapterView<?> av, View v, int pos, long id) {

		// Calls only the superclass hook, not this class's override, so a long press opens the
		// editor without toggling the flag.
		super.onListItemClick((ListView) av, v, pos, id);

		update_rec();

	}

	// ********************************************************************************
	// ** Begin Generic Utilities
	// *********************************************************************************
	private void add_rec() {

		// A new entry starts active. loc_sort is not cleared, so the insert reuses whatever sort
		// value was last loaded.
		loc_name = "";
		loc_checked = "V";

		popup_dialog(true);

	}

	private void update_rec() {

		playBeepSoundAndVibrate();
		load_rec();
		popup_dialog(false);

	}

	/**
	 * Runs in two phases. With ok true it checks the name and usage and then asks for
	 * confirmation. With ok false, after the user confirms, it deletes the row in loc_id.
	 */
	private void remove_rec(boolean ok, String keyword) {

		if (ok) {

			if (keyword.length() == 0) {
				message("Not allowed to remove this " + loc_title);
				return;
			}

			loc_old_val = keyword;

			// The helper returns "OK" when the row may go, and otherwise a text naming where it is
			// used, which the message shows.
			String x = mDbHelper.ok_remove_lmenu(loc_type, loc_id);
			if (!x.equals("OK")) {
				message(keyword + loc_title + " currently being used in " + x
						+ "!");
				return;
			}

			Intent alrt = new Intent(this, zalert.class);
			alrt.putExtra("alert_how", 2);
			alrt.putExtra("alert_string", "Remove (" + keyword + ") ?");
			startActivityForResult(alrt, REMOVE_REC);

		} else {

			if (mDbHelper.dbio_delete("lmenu", loc_id))
				message(loc_old_val + " removed!");
		}

		// Runs in both phases, including the first phase before the user has answered.
		reQuery();

	}

	private void popup_dialog(boolean mode) {

		LAST_MODE = mode;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.manage_lists_popup);
		dialog.show();

		final TextView lblTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		final EditText userInput = ((EditText) dialog.findViewById(R.id.userdata));

		lblTitle.setText("Edit " + loc_title);
		userInput.setText(loc_name);
		if (mode) {
			lblTitle.setText("Add " + loc_title);
			btnRemove.setVisibility(View.GONE);
		} else
			lblTitle.setText("Manage " + loc_title);

		final boolean action_mode = mode;
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String my_value = userInput.getText().toString().trim();
				boolean save = false;

				// Edits skip valid_name, so an entry that keeps its own name is not rejected as a
				// duplicate of itself.
				if (!action_mode || (action_mode && valid_name(my_value)))
					save = true;

				if (save) {

					save_rec(action_mode, my_value, loc_checked);
					// Clearing the position stops restore_state from reopening the dialog after a
					// rotation.
					LAST_POSITION = -1;
					dialog.dismiss();
					reQuery();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = userInput.getText().toString().trim();
				remove_rec(true, name);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});

	}

	private void load_rec() {

		// Reads the cursor's current row by column index, matching the select in fillData.
		loc_id = my_Cursor.getInt(0);
		loc_name = my_Cursor.getString(1);
		loc_sort = my_Cursor.getString(2);
		loc_checked = my_Cursor.getString(3);

	}

	/**
	 * The second parameter carries the item name, and the third carries the
	 * checked flag ("V" or "N"). Empty names and names the quote check rejects are dropped without
	 * saving.
	 */
	private void save_rec(boolean mode, String name, String checked) {

		if (name.equals(""))
			return;
		if (utils.hasQuote_DisplayError(this, loc_title, name))
			return;

		// Inserts store the name as given. Updates replace double quotes with spaces and drop
		// newlines, so My "Dish" is saved as My  Dish with spaces where the quotes were.
		String a = name;
		long key = 0;
		if (mode)
			key = mDbHelper.insert_lmenu(loc_type, name, loc_sort, checked);
		else {
			a = name.replace("\"", " ").replace("\n", "").replace("\n", "");
			mDbHelper.update_lmenu(loc_type, loc_id, a, loc_sort, checked);
		}

		// key is set only by an insert, so only a successful insert (an id above 0) shows the
		// message and rebuilds the adapter through fillData.
		if (key > 0) {
			message(a + " saved!");
			fillData();
		}

		reQuery();

	}

	// ********************************************************************************
	// ** Menu Options
	// *********************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// If data is null, getExtras throws, the catch swallows it, and bX stays null.
		Bundle bX = null;

		try {
			bX = data.getExtras();
		} catch (Exception e) {
		}

		switch (requestCode) {

		case RESET_RECIPE:

			bX = data.getExtras();
			// The alert's answer counts as yes only when its "TRUE" extra equals "true".
			String goX = bX != null ? bX.getString("TRUE") : "false";
			if (goX.equals("true"))
				sub_reset(true);
			break;

		case RET_SORT_DATA:
			if (bX != null) {
				// On "true", RET_ARRAY lists the item names in their new order.
				goX = bX.getString("RETURN");
				if (goX.equals("true"))
					save_sort_data(bX.getStringArray("RET_ARRAY"));
			}
			break;

		case REMOVE_REC:
			bX = data.getExtras();
			goX = bX != null ? bX.getString("TRUE") : "false";
			if (goX.equals("true"))
				remove_rec(false, "");
			break;

		default:
			break;
		}

		reQuery();

	}

	// ********************************************************************************
	// ** Generic Routines
	// *********************************************************************************
	private void popupTitleButton() {

		String[] mydata = { "Menus" };

		// Offers a single choice, and choosing it calls setTitleButton.
		popup_module(RET_POP_TITLE, "Select", mydata, "");

	}

	private void setTitleButton() {

	}

	private void runOptions(int pos) {

		String[] aOption = new String[] { "Sort",
				"Reset to defaults", "Help" };

		// The popup returns a zero-based index that popup_return turns into a menu constant by
		// adding 1. For example, Help at index 2 becomes 3, which is MENU_HELP (Menu.FIRST + 2).
		popup_module(RET_POP_OPTIONS, "Options", aOption, "");

	}

	private void setOptions(int pos) {

		switch (pos) {
		case MENU_SORT:
			sub_sort();
			break;
		case MENU_RESET:
			sub_reset(false);
			break;
		case MENU_HELP:
			sub_help();
			break;

		}

	}

	private void sub_help() {

		Intent myIntent = new Intent(this, help.class);
		myIntent.putExtra("HHOW", 1);
		myIntent.putExtra("HFILE", "h_lmenu");
		myIntent.putExtra("HTITLE", "Menus Lookups");
		startActivity(myIntent);

	}

	public void sub_reset(boolean ok) {

		if (ok) {
			// Deletes every lmenu row of every type, then init_menu_data refills the table.
			mDbHelper.dbio_raw("delete from lmenu");
			mDbHelper.init_menu_data();
		} else {
			Intent alrt = new Intent(this, zalert.class);
			alrt.putExtra("alert_how", 2);
			alrt.putExtra("alert_string", "Reset Menus Lookups");
			startActivityForResult(alrt, RESET_RECIPE);
		}
	}

	public void sub_sort() {

		Intent myIntent = new Intent(this, Utilities_DragNdrop.class);
		myIntent.putExtra("TITLE", "Order Items");

		// Lists names first, then ids, in the current lmenu_misc1 order, restricted to the MTYPE
		// type.
		String query = " select  lmenu_name name, lmenu._id, lmenu_misc1"
				+ " from lmenu " + "where ( lmenu_type = 'MTYPE' ) "
				+ " order by lmenu_misc1";

		myIntent.putExtra("QUERY", query);
		startActivityForResult(myIntent, RET_SORT_DATA);

	}

	private void save_sort_data(String a[]) {

		// Each name's list index becomes its new sort value, so the first name gets 0. Rows are
		// found by name alone, without filtering on type.
		for (int x = 0; x < a.length; x++) {

			String name = a[x];

			int row = mDbHelper.dbio_lookup("lmenu", "lmenu_name", name);

			mDbHelper.update_lmenu_sort(row, x);

		}
		reQuery();

	}

	// ********************************************************************************
	// ** Search Routines
	// *********************************************************************************
	private boolean valid_name(String name) {

		if (name.equals(""))
			return false;
		if (utils.hasQuote_DisplayError(this, loc_title, name))
			return false;

		// An id of 0 or less means no row of this type has that name, so the name is accepted.
		int key = mDbHelper.dbio_rlookup("select _id from lmenu "
				+ "where lmenu_type = '" + loc_type + "' " + "and lmenu_name='"
				+ name + "'");
		if (key <= 0)
			return true;
		else {
			message(name + " already exists!");
			return false;
		}
	}

	// ********************************************************************************
	// ** Save and Restore State Functions
	// *********************************************************************************
	private void reQuery() {

		// Refreshes the existing cursor in place, so the adapter keeps using it without a new
		// query being built.
		my_Cursor.requery();

	}

	private void restore_state() {

		// Does the same as load_rec after moving to the saved position, then reopens the dialog.
		my_Cursor.moveToPosition(LAST_POSITION);
		loc_id = my_Cursor.getInt(0);
		loc_name = my_Cursor.getString(1);
		loc_sort = my_Cursor.getString(2);
		loc_checked = my_Cursor.getString(3);
		popup_dialog(LAST_MODE);

	}

	// ********************************************************************************
	// ** Exit Routine
	// ***********************************************************************************
	private void playBeepSoundAndVibrate() {
		if (VIBRATE) {
			Vibrator vibrator = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public void exit_module() {

		// Returns RESULT_OK with an empty bundle and closes the cursor before finishing.
		Bundle bX = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bX);
		setResult(RESULT_OK, mIntent);

		my_Cursor.close();

		finish();
	}

	// ********************************************************************************
	// ** Life cycle Methods
	// *********************************************************************************
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can reopen the dialog on the same row.
		outState.putInt("LAST_POSITION", LAST_POSITION);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// ********************************************************************************
	// ** Message
	// ***********************************************************************************
	private void message(String msg) {

		mDbHelper.message(msg);

	}

	private void popup_module(int ret, String title, String[] data, String def) {

		// Hands this activity to the helper before the popup is launched with plain startActivity,
		// so no result comes back through onActivityResult.
		mDbHelper.write_context(this);

		Intent myIntent = new Intent(this, Utilities_popup.class);
		myIntent.putExtra("TITLE", title);
		myIntent.putExtra("DATA_ARRAY", data);
		myIntent.putExtra("DEFAULT", def);
		myIntent.putExtra("MODULE", 29);
		myIntent.putExtra("RETURNTO", ret);
		startActivity(myIntent);

	}

	protected void popup_return(int ret, int pos, String value) {

		switch (ret) {

		case RET_POP_OPTIONS:
			// Converts the zero-based popup index to the Menu.FIRST-based constants that
			// setOptions switches on.
			setOptions(pos + 1);
			break;

		case RET_POP_TITLE:
			setTitleButton();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
