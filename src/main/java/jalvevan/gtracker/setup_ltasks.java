/*
 * Shows the rows of the ltodo table whose ltodo_type matches the current mode, 'LISTS' or 'CAT',
 * sorted by name, and lets the user toggle, add, edit and remove them. A tap flips the row's ck
 * value between "V" and "N" and writes it straight back. A long tap or the Add button opens
 * popup_dialog, and save_rec and remove_rec then read the loc_* fields that the dialog uses.
 * Choices from Utilities_popup arrive at popup_return, while zalert confirmations come back
 * through onActivityResult keyed by REMOVE_REC or RESET_RECIPE. All of these share my_Cursor,
 * which is requeried after each write.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_ltasks extends ListActivity implements AdapterView.OnItemSelectedListener {

	private myjdb mDbHelper;
	private Utilities utils;
	Cursor my_Cursor;

	/**
	 * Request codes passed to Utilities_popup through popup_module; popup_return switches on them
	 * to tell a title choice from a category choice.
	 */
	private final int RET_POP_TITLE = 101;
	private final int RET_POP_CAT = 102;
	/**
	 * Request codes for zalert confirmations started with startActivityForResult; onActivityResult
	 * acts only when the reply's TRUE extra is "true".
	 */
	private static final int REMOVE_REC = 93;
	private static final int RESET_RECIPE = 99;
	/**
	 * Read once in onCreate from the "Vibrate on key press" setting; playBeepSoundAndVibrate
	 * checks it before each 30 ms vibration.
	 */
	private boolean VIBRATE = false;
	private static final long VIBRATE_DURATION = 30L;
	private static final int MENU_RESET = 1;
	private static final int MENU_HELP = 2;

	private String loc_title = "Tasks: Categories";

	/**
	 * Pairs of stored category code and display name. popup_dialog maps a code to its label and
	 * setCat maps a chosen position back to a code, so the rows must stay in the same order as
	 * catOptions.
	 */
	static final String[][] vaLISTTYPES = new String[][] {
			{ "GEN", "General" }, { "BDAY", "Birthdays" }, { "DAILY", "Daily Activities" }, 
			{ "CCARD", "Credit Cards" }, {"SCARD", "Shopping Cards" }, { "CONTACT", "Contacts" }, { "BCONTACT", "Business Contacts" } };

	/**
	 * Labels offered by the category popup; entry i must equal vaLISTTYPES[i][1], because setCat
	 * uses the chosen index into both arrays.
	 */
	static final String[] catOptions = new String[] { "General", "Birthdays",
			"Daily Activities", "Credit Cards", "Shopping Cards", "Contacts", "Business Contacts" };

	/**
	 * Cursor row of an open dialog, saved in onSaveInstanceState; -1 means no dialog, and any
	 * other value makes onCreate reopen the dialog through restore_state.
	 */
	private int LAST_POSITION = -1;
	/**
	 * True when the last dialog was opened for adding; restore_state passes it back to
	 * popup_dialog.
	 */
	private boolean bfLAST_MODE = false;
	/**
	 * ltodo_type value used as the query filter and written into new rows; fillData sets it to
	 * "CAT" or "LISTS" from vMODE.
	 */
	private String loc_type = "LISTS";
	private String loc_name;
	/**
	 * Form state for the current record: loc_ltype holds a vaLISTTYPES code, loc_checked is
	 * toggled between "V" and "N", and loc_id is the ltodo _id used for updates and deletes.
	 */
	private String loc_ltype = "GEN";
	private String loc_old_val = "";
	private String loc_checked;
	private int loc_id;
	
	/**
	 * Display mode: 1 shows lists (TAB_LIST), 2 shows categories (TAB_CATEGORY); a positive
	 * run_mode extra or a title popup choice changes it.
	 */
	private int vMODE = 1;
	private int TAB_LIST = 1;
	private int TAB_CATEGORY = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_lists);
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		// ------------------ Get parms ----------------
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when run_mode is absent, so only a positive value replaces the
			// default list mode.
			int temp = extras.getInt("run_mode");
			if (temp > 0) {
				vMODE = temp;
			}
		}
		// initControls must run first, because fillData writes the title into btnTitle, which
		// initControls looks up.
		initControls();
		fillData();

		// -------------- Restore after rotation -------------------
		if (savedInstanceState != null) {
			LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
			// Runs after fillData because restore_state positions my_Cursor, which fillData
			// creates.
			if (LAST_POSITION > -1)
				restore_state();
		}
	}

	private void initControls() {
		LinearLayout llm = (LinearLayout) findViewById(R.id.main);
		llm.setBackgroundColor(getResources().getColor(R.color.black));
		setTheme(R.style.WhiteText);

		// -------------- Title Button -------------------
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setText(loc_title);
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupTitleButton();
			}
		});

		View mySpin = findViewById(R.id.btnSpin);
		mySpin.setVisibility(View.VISIBLE);

		// -------------- Back Button -------------------
		Button imgBack = (Button) findViewById(R.id.btnLeft);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exit_module();
			}
		});

		// -------------- Add Button -------------------
		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				add_rec();
			}
		});

		// -------------- Options Button -------------------
		View btnOptions = findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The argument is ignored; runOptions always opens help.
				runOptions(0);
			}
		});

		// -------------- Start Long Click Handler-----------------
		ListView lv = getListView();
		// Returning true consumes the long press, so it does not also fire onListItemClick.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				onLongClick(av, v, pos, id);
				return true;
			}

		});
	}

	private Button btnTitle;

	/**
	 * Picks the filter and title from vMODE, then queries ltodo for that type; a vMODE other than
	 * 1 or 2 leaves the previous loc_type and title in place.
	 */
	private void fillData() {
		if (vMODE == TAB_CATEGORY) {
			loc_type = "CAT";
			loc_title = "Tasks: Categories";
		} else if (vMODE == TAB_LIST) {
			loc_type = "LISTS";
			loc_title = "Tasks: Lists";
		}
		btnTitle.setText(loc_title);

		// Column order _id, name, ltype, ck is what load_rec and restore_state read by index 0 to
		// 3; loc_type is spliced into the SQL and in this class only holds "CAT" or "LISTS".
		my_Cursor = mDbHelper
				.dbio_rselect(" select ltodo._id, ltodo_name name, ltodo_ltype ltype, ltodo_active ck from ltodo where ltodo_type = '"
						+ loc_type + "' order by ltodo_name");
		String[] from = new String[] { "name", "ck" };
		int[] control_id = new int[] { R.id.checkmark, R.id.name };
		genericDisplayAdapter notes = new genericDisplayAdapter(this,
				R.layout.found_row_ck, my_Cursor, from, control_id,
				mDbHelper.pop_font(), "1   4 ");
		setListAdapter(notes);
	}

	// ---------------------------------------------------------------
	// * REGION: Manage Event
	// ---------------------------------------------------------------
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// load_rec copies the row my_Cursor currently sits on into the loc_* fields before the
		// flag is flipped.
		load_rec();
		playBeepSoundAndVibrate();
		// A stored "V" becomes "N" and any other value becomes "V"; save_rec then updates row
		// loc_id, keeping its name, type and category.
		if (loc_checked.equals("V")) {
			loc_checked = "N";
		} else {
			loc_checked = "V";
		}
		save_rec(false, loc_name, loc_type, loc_ltype, loc_checked);
		reQuery();
	}

	/**
	 * Long-press handler wired in initControls; it opens the edit dialog for the row instead of
	 * toggling it.
	 */
	public void onLongClick(AdapterView<?> av, View v, int position, long id) {
		super.onListItemClick((ListView) av, v, position, id);
		update_rec();
	}

	private void add_rec() {
		// New records start with an empty name and active; loc_ltype keeps whatever category was
		// last loaded.
		loc_name = "";
		loc_checked = "V";
		popup_dialog(true);
	}

	private void update_rec() {
		playBeepSoundAndVibrate();
		load_rec();
		popup_dialog(false);
	}

	private void load_rec() {
		// Reads by column index in fillData's select order: 0 _id, 1 name, 2 ltype, 3 ck.
		loc_id = my_Cursor.getInt(0);
		loc_name = my_Cursor.getString(1);
		loc_ltype = my_Cursor.getString(2);
		loc_checked = my_Cursor.getString(3);
	}

	/**
	 * Reopens the dialog after rotation for the saved cursor row; unlike load_rec, it leaves
	 * loc_checked unchanged.
	 */
	private void restore_state() {
		my_Cursor.moveToPosition(LAST_POSITION);
		loc_id = my_Cursor.getInt(0);
		loc_name = my_Cursor.getString(1);
		loc_ltype = my_Cursor.getString(2);
		popup_dialog(bfLAST_MODE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("LAST_POSITION", LAST_POSITION);
	}

	// ---------------------------------------------------------------
	// * REGION: Utilities
	// ---------------------------------------------------------------
	private void runOptions(int cmd) {
		sub_help();
	}

	private void sub_help() {
		Intent i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", "h_ltasks");
		i.putExtra("HTITLE", "Tasks Lookups");
		startActivity(i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Starts as "false", so a reply without extras does nothing.
		String loc_response = "false";
		switch (requestCode) {
		case REMOVE_REC:
			Bundle extras23 = intent.getExtras();
			if (extras23 != null)
				loc_response = extras23.getString("TRUE");
			if (loc_response.equals("true")) {
				// false skips the usage check and the confirmation, and deletes row loc_id
				// directly.
				remove_rec(false, "");
			}
			break;
		case RESET_RECIPE:
			Bundle extras24 = intent.getExtras();
			if (extras24 != null)
				loc_response = extras24.getString("TRUE");
			if (loc_response.equals("true")) {
				// Deletes every ltodo row, of both types.
				menu_reset(true);
			}
			break;
		}
		// Runs for every request code, so the list reflects any delete.
		reQuery();
	}

	// -------- Title Menu ---------------
	private void popupTitleButton() {
		String loc_list_names[] = new String[] { "Lists", "Categories" };
		String loc_default = "";
		popup_module(RET_POP_TITLE, "Tasks", loc_list_names, loc_default);
	}

	/**
	 * Receives the popup index plus one: "Lists" (0) becomes 1 and "Categories" (1) becomes 2,
	 * matching TAB_LIST and TAB_CATEGORY. A value of 3 is ignored, and otherwise the old cursor is
	 * closed before fillData opens a new one.
	 */
	private void setTitleButton(int loc_result2) {

		if (loc_result2 == 3) {
		} else {
			vMODE = loc_result2;
			my_Cursor.close();
			fillData();
		}
	}

	/**
	 * With true, deletes all ltodo rows at once. With false, it only asks zalert to confirm, and a
	 * "true" reply under RESET_RECIPE calls back here with true.
	 */
	public void menu_reset(boolean bResetTable) {
		if (bResetTable) {
			String command = "delete from ltodo";
			mDbHelper.dbio_raw(command);
		} else {
			Intent myIntent = new Intent(this, zalert.class);
			myIntent.putExtra("alert_how", 2);
			myIntent.putExtra("alert_string", "Reset Recipe Lookups");
			startActivityForResult(myIntent, RESET_RECIPE);
		}
	}

	/**
	 * Back button
	 */
	public void exit_module() {
		// Returns RESULT_OK with an empty extras bundle and closes my_Cursor before finishing.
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
	// ---------- popup_dialog statements
	// ----------------------------------------------
	private Button btnCategory;

	/**
	 * Builds and shows the add/edit dialog from the loc_* fields. bfAdd picks the title, hides
	 * Remove and tells save_rec to insert rather than update; it is also kept in bfLAST_MODE for
	 * restore_state.
	 */
	private void popup_dialog(final boolean bfAdd) {
		bfLAST_MODE = bfAdd;

		final Dialog dialog = new Dialog(setup_ltasks.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setup_ltasks_popup);
		dialog.show();

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		final Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
		final Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		final EditText etName = (EditText) dialog.findViewById(R.id.userdata);
		btnCategory = (Button) dialog.findViewById(R.id.btnCategory);
		
		if (bfAdd) {
			tvTitle.setText("Add " + loc_title);
			btnRemove.setVisibility(View.GONE);
		} else {
			tvTitle.setText("Manage " + loc_title);
		}
		if (loc_type == null) {
			loc_type = "";
		}
		if (vMODE == TAB_CATEGORY) {
			// The category picker is hidden in category mode, where records are categories
			// themselves.
			btnCategory.setVisibility(View.GONE);
		}
		
		// Load data into form
		etName.setText(loc_name);
		// The raw code is shown first and is replaced by its label when vaLISTTYPES has it; for
		// example, "BDAY" shows as "Birthdays", while an unknown code stays as stored.
		btnCategory.setText(loc_ltype);
		if (loc_name == null || loc_name.length() == 0) {
			// A record without a name cannot be removed, so Remove is hidden.
			btnRemove.setVisibility(View.GONE);
		}
		for (int i = 0; i < vaLISTTYPES.length; i++) {
			if (vaLISTTYPES[i][0].equals(loc_ltype)) {
				btnCategory.setText(vaLISTTYPES[i][1]);
				break;
			}
		}
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popup_category();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String loc_new_val = etName.getText().toString().trim();
				// Passes the dialog's trimmed text; the other values come from the loc_* fields,
				// so a category chosen through setCat is saved too.
				save_rec(bfAdd, loc_new_val, loc_type, loc_ltype, loc_checked);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String val = etName.getText().toString().trim();
				// true runs the usage check and the confirmation first; the row is only deleted
				// after zalert answers.
				remove_rec(true, val);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
	}

	private void popup_category() {
		String loc_list_names[] = new String[] { "Lists", "Categories" };
		popup_module(RET_POP_CAT, "Tasks", catOptions, "");
	}

	/**
	 * pos indexes both catOptions and vaLISTTYPES; for example, pos 3 stores "CCARD" and shows
	 * "Credit Cards".
	 */
	private void setCat(String result, int pos) {
		loc_ltype = vaLISTTYPES[pos][0];
		btnCategory.setText(result);
	}

	// ------------------- Save/Remove ----------------------
	private void save_rec(boolean bfAdd, String loc_new_val, String loc_type, String loc_ltype, String loc_checked) {
		if (loc_new_val.equals("")) {
			return;
		}
		if (utils.hasQuote_DisplayError(this, loc_title, loc_new_val))
			return;
		long result = 0;
		String newval;
		if (bfAdd) {
			result = mDbHelper.insert_ltasks(this.loc_type, loc_new_val, loc_ltype, loc_checked);
			newval = loc_new_val;
		} else {
			// Updates turn double quotes into spaces and drop newlines, so a"b is saved as a b.
			newval = loc_new_val
					.replace("\"", " ").replace("\n", "").replace("\n", "");
			mDbHelper.update_ltasks(this.loc_type, loc_id, newval, loc_ltype, loc_checked);
		}
		// result stays 0 on the update path, so only a successful insert shows the saved message
		// and rebuilds the list through fillData.
		if (result > 0) {
			message(newval + " saved!");
			fillData();
		}
		reQuery();
	}

	/**
	 * In confirm mode, checks ok_remove_ltasks for the loaded record's name and asks zalert to
	 * confirm; in direct mode, deletes the ltodo row with _id loc_id. loc_old_val carries the name
	 * between the two calls so the removed message can show it.
	 */
	private void remove_rec(boolean bfConfirm, String loc_new_val) {
		boolean OK_to_do = false;
		if (bfConfirm) {
			if (loc_new_val.length() == 0) {
				message("Not allowed to remove this " + loc_title);
				return;
			}
			loc_old_val = loc_new_val;
			String ok = mDbHelper.ok_remove_ltasks(loc_type, loc_name);
			// Any answer other than "OK" is shown as the place where the record is still used, and
			// nothing is removed.
			if (ok.equals("OK")) {
				OK_to_do = true;
			} else {
				message(loc_new_val + loc_title + " currently being used in " + ok + "!");
				return;
			}
			if (OK_to_do) {
				Intent myIntent = new Intent(this, zalert.class);
				myIntent.putExtra("alert_how", 2);
				String youSure = "Remove (" + loc_new_val + ") ?";
				myIntent.putExtra("alert_string", youSure);
				startActivityForResult(myIntent, REMOVE_REC);
			}
		} else {
			boolean result = false;
			result = mDbHelper.dbio_delete("ltodo", loc_id);
			if (result) {
				message(loc_old_val + " removed!");
			}
		}
		reQuery();
	}

	private void reQuery() {
		my_Cursor.requery();
	}

	// --------------------------------------------------------------------
	// POPUP GENERAL MODULE
	// --------------------------------------------------------------------
	private void popup_module(int returnCde, String loc_title, String[] loc_options, String loc_default) {
		// Started with startActivity, not for a result, so nothing arrives in onActivityResult;
		// RETURNTO carries returnCde, the code popup_return switches on.
		mDbHelper.write_context(this);
		Intent myIntent = new Intent(this, Utilities_popup.class);
		myIntent.putExtra("TITLE", loc_title);
		myIntent.putExtra("DATA_ARRAY", loc_options);
		myIntent.putExtra("DEFAULT", loc_default);
		myIntent.putExtra("MODULE", 30);
		myIntent.putExtra("RETURNTO", returnCde);
		startActivity(myIntent);
	}

	/**
	 * resultCode is the chosen index: for a title choice it is shifted by one to a vMODE value,
	 * and for a category choice it indexes catOptions.
	 */
	protected void popup_return(int requestCode, int resultCode, String result) {
		switch (requestCode) {
		case RET_POP_TITLE: // Title Button
			setTitleButton(resultCode + 1);
			break;
		case RET_POP_CAT: // Category
			setCat(catOptions[resultCode], resultCode);
			break;
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
