/*
 * Lists saved shopping lists or saved weekly menus by name, one entry per distinct name, and lets
 * the user delete every row stored under a name. fillData queries savedlist or wmm_s according to
 * run_how and shows a count or a hint. A tap stores the row's position and name, then opens a
 * read-only popup whose Remove button asks zalert to confirm. The confirmation returns through
 * onActivityResult, which calls remove_rec2 and rebuilds the list, while the title popup switches
 * run_how through popup_return and setTitleButton.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class setup_saved_lists extends ListActivity implements AdapterView.OnItemSelectedListener {

	private myjdb mDbHelper;
	Cursor my_Cursor;

	/**
	 * Request code passed to Utilities_popup; popup_return switches on it.
	 */
	private final int RET_POP_TITLE = 1;
	private boolean VIBRATE = false;
	private static final long VIBRATE_DURATION = 30L;

	/**
	 * Cursor position of the row whose popup is open, saved across rotation; -1 means none, so
	 * onCreate reopens the popup only for a real row.
	 */
	private int LAST_POSITION = -1;
	/**
	 * Name of the tapped saved list or menu; remove_rec2 deletes by this value, not by the dialog
	 * text.
	 */
	private String loc_input1;
	/**
	 * 1 for saved lists and 2 for saved weekly menus; set in initControls and by the title popup.
	 */
	private int run_how;
	
	private TextView count;
	private EditText getData;
	private String loc_table;
	private String loc_title;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_lists);
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		// initControls must come first: it sets run_how and finds btnTitle and count, which
		// fillData uses.
		initControls();
		fillData();

		// -------------- Restore after rotation -------------------
		if (savedInstanceState != null) {
			LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
			if (LAST_POSITION > -1)
				restore_state();
		}
	}

	private void initControls() {

		setTheme(R.style.WhiteText);

		// ------------------ Get parms ----------------
		@SuppressWarnings("unused")
		Bundle extras = getIntent().getExtras();
	
		// -------------- Count Array -------------------
		count = (TextView) findViewById(R.id.count);
		getData = (EditText) findViewById(R.id.add_data);

		// -------------- Title Button -------------------
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupTitleButton();
			}
		});
		View mySpin = findViewById(R.id.btnSpin);
		mySpin.setVisibility(View.VISIBLE);
	
		// -------------- Back Button -------------------
		Button leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exit_module();
			}
		});
		// -------------- Options Button -------------------
		Button btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runOptions(0);
			}
		});
		// Saved lists are the view shown on start.
		run_how = LP_SAVEDLIST;
	}
	
	private TextView btnTitle;
	private static final int SHOP_RUN = 92;
	private static final int REMOVE_REC = 93;
	private static final int START = 2;
	private static final int LP_SAVEDLIST = 1;
	private static final int LP_SAVEDMENU = 2;

	private static final int DA_04 = 54;
	
	/**
	 * Sets the loc_table field for the current mode. sub_help then builds the help file name
	 * from it.
	 */
	private void fillData() {
		String loc_data = "*";
		loc_table = "";
		String loc_where = "";		// where
		String sOrder = "";
		// Every row gets _id 1 and an empty ck, with the name in column 2; distinct then leaves
		// one row per name, which is why the handlers read getString(2).
		if (run_how == LP_SAVEDLIST) {
			loc_title = "Saved Lists";
			loc_table = "savedlist";
			loc_data = "distinct 1 _id, \"\" ck, savl_name name";
		} else if (run_how == LP_SAVEDMENU) {
			loc_title = "Saved Weekly Menu";
			loc_table = "wmm_s";
			loc_data = "distinct 1 _id, \"\" ck, wmm_s_name name";
		}
		btnTitle.setText(loc_title);
		my_Cursor = mDbHelper.dbio_select(loc_data, loc_table, loc_where, sOrder);
		// Ties the cursor's lifecycle to this activity.
		startManagingCursor(my_Cursor);
		String[] from = new String[] { "name" };
		int[] control_id = new int[] { R.id.name };
		genericDisplayAdapter notes = new genericDisplayAdapter(this, R.layout.found_row_ck, my_Cursor,
				from, control_id, mDbHelper.pop_font(), "1   ");
		setListAdapter(notes);
		int count_ = my_Cursor.getCount();
		// For example, 3 names give "(3 items found)"; with zero names, a hint for the current
		// mode replaces the count.
		String displayString = "(" + Integer.toString(count_) + " items found)";
		if (count_ == 0) {
			if (run_how == LP_SAVEDLIST) {
				displayString = "Saved lists are created in the Shop tab.";
			} else {
				displayString = "Use Menu to add records.";
			}
		}
		count.setText(displayString);
	}

	private void runOptions(int cmd) {
		sub_help();
	}

	private void sub_help() {
		// For example, the saved-list view opens h_savedlist and the menu view opens h_wmm_s.
		String title = "h_" + loc_table;
		Intent i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", title);
		i.putExtra("HTITLE", loc_title);
		startActivity(i);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		playBeepSoundAndVibrate();
		// The adapter returns the cursor moved to the tapped row; its position is kept for
		// rotation and its name for removal.
		Cursor cur = (Cursor) l.getItemAtPosition(position);
		LAST_POSITION = cur.getPosition();
		loc_input1 = cur.getString(2);
		load_rec();
		popup();
	}

	/**
	 * Reopens the popup after rotation; it relies on fillData having created my_Cursor first.
	 */
	private void restore_state() {
		my_Cursor.moveToPosition(LAST_POSITION);
		loc_input1 = my_Cursor.getString(2);
		load_rec();
		popup();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("LAST_POSITION", LAST_POSITION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String loc_response = "false";
		switch (requestCode) {
		case REMOVE_REC:
			Bundle extras23 = intent.getExtras();
			if (extras23 != null)
				loc_response = extras23.getString("TRUE");
			// Deletes only when zalert returned "true" in its TRUE extra.
			if (loc_response.equals("true") == true) {
				remove_rec2();
			}
			break;
		}
		// Rebuilds the list after any result, so a deleted name disappears.
		fillData();
	}
	
	/**
	 * Only the back key is acted on, and it finishes through exit_module; both branches return
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Bundle bundle = new Bundle();
			Intent mIntent = new Intent();

			String passBack = "";

			bundle.putString("LIST_NAME", passBack);
			mIntent.putExtras(bundle);

			setResult(RESULT_OK, mIntent);
			exit_module();
			return false;
		}
		return false;
	}

	/**
	 * Back button
	 */
	public void exit_module() {

		// Returns RESULT_OK with empty extras and closes my_Cursor before finishing.
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		my_Cursor.close();
		finish();
	}

	// ----------------------------------------------
	// VIBRATE section
	// ----------------------------------------------
	private void playBeepSoundAndVibrate() {
		if (VIBRATE) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// ----------------------------------------------
	private void message(String msg) {
		mDbHelper.message(msg);
	}

	// ----------------------------------------------
	// ---------- Popup dialog statements
	// ----------------------------------------------
	private void popup() {
		final Dialog dialog = new Dialog(setup_saved_lists.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.manage_lists_popup);
		dialog.show();

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		final EditText userInput = (EditText) dialog.findViewById(R.id.userdata);
		final EditText userInput2 = (EditText) dialog.findViewById(R.id.etUser2);
		final Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		final Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
		final Button btnCategory = (Button) dialog.findViewById(R.id.btn_category);

		tvTitle.setText("Edit " + loc_title);
		userInput.setText(loc_input1);
		userInput2.setText("");
		btnSave.setVisibility(View.GONE);
		userInput.setFocusable(false);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String loc_new_val = userInput.getText().toString().trim();
				// Only asks for confirmation; the delete happens in remove_rec2 after zalert
				// answers.
				remove_rec(loc_new_val);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String title1 = "Adjust Category Sort for " + loc_input1;
				// Shows a message only; no data changes.
				message(title1);
			}
		});
	}

	// ----------------------------------------------
	// ---------- Update statements
	// ----------------------------------------------
	@SuppressWarnings("unused")
	private void update_rec(String s_idate) {
		String newval = mDbHelper.upshift(s_idate).trim()
				.replace("\"", " ").replace("\n", "").replace("\n", "");
		fillData();
	}

	/**
	 * The answer comes back through onActivityResult under REMOVE_REC.
	 */
	private void remove_rec(String val2) {
		Intent myIntent = new Intent(this, zalert.class);
		myIntent.putExtra("alert_how", 2);
		String youSure = "Remove (" + val2 + ") ?";
		myIntent.putExtra("alert_string", youSure);
		startActivityForResult(myIntent, REMOVE_REC);
	}

	private void remove_rec2() {
		// Doubles single quotes so the name forms a valid SQL literal; for example, Mom's becomes
		// Mom''s.
		String key = loc_input1.replaceAll("\\'", "\'\'");
		// Deletes every row stored under that name in the current mode's table, matching the
		// single list entry the distinct query showed.
		switch (run_how) {
		case LP_SAVEDLIST:
			mDbHelper.dbio_delete_all("savedlist", "savl_name = '" + key + "'");
			break;
		case LP_SAVEDMENU:
			mDbHelper.dbio_delete_all("wmm_s", "wmm_s_name = '" + key + "'");
			break;
		}
	}

	public void load_rec() {
		switch (run_how) {
		case LP_SAVEDLIST:
			break;
		}
	}

	// -------- Title Menu ---------------
	private void popupTitleButton() {
		String loc_list_names[] = new String[] { "Shopping Lists", "Weekly Menus" };
		String loc_default = "";
		popup_module(RET_POP_TITLE, "Select", loc_list_names, loc_default);
	}

	/**
	 * Receives the popup index plus one: "Shopping Lists" (0) gives 1 and "Weekly Menus" (1) gives
	 * 2. The old cursor is closed before fillData opens the new one.
	 */
	private void setTitleButton(int loc_result2) {
		run_how = loc_result2;
		my_Cursor.close();
		fillData();
	}

	// --------------------------------------------------------------------
	// POPUP GENERAL MODULE
	// --------------------------------------------------------------------
	private void popup_module(int returnCde, String loc_title, String[] loc_options,
			String loc_default) {
		// Started with startActivity, not for a result, so nothing arrives in onActivityResult;
		// RETURNTO carries returnCde, the code popup_return switches on.
		mDbHelper.write_context(this);
		Intent myIntent = new Intent(this, Utilities_popup.class);
		myIntent.putExtra("MODULE", 35);
		myIntent.putExtra("RETURNTO", returnCde);
		myIntent.putExtra("TITLE", loc_title);
		myIntent.putExtra("DATA_ARRAY", loc_options);
		myIntent.putExtra("DEFAULT", loc_default);
		myIntent.putExtra("MODULE", 35);
		startActivity(myIntent);
	}

	/**
	 * resultCode is the chosen index, shifted by one to a run_how value.
	 */
	protected void popup_return(int requestCode, int resultCode, String result) {
		switch (requestCode) {
		case RET_POP_TITLE:
			setTitleButton(resultCode + 1);
			break;
		}
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
