/*
 * Manages the list of inventory groups stored as liloc rows, showing each with a check mark and a
 * row count. A tap flips the row's active flag between "V" and "N", a long press opens an edit
 * dialog for that row, and the Add button opens the same dialog empty. Saving goes through
 * save_rec, and removal through remove_rec in two phases: check whether the row is in use and ask
 * for confirmation, then delete when the alert answers yes. The fields loc_id, loc_name and
 * loc_checked carry the current row from the list into the dialog and the database calls. After
 * each change the cursor is requeried so the list shows the new data.
 */
package jalvevan.gtracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_liloc extends ListActivity implements AdapterView.OnItemSelectedListener {
	private myjdb mDbHelper;
	private static final int REMOVE_REC = 93;
	private Utilities utils;
	private boolean VIBRATE = false;
	private static final long VIBRATE_DURATION = (long) 30.0;
	private TextView tvCount;
	private int loc_id;
	/**
	 * -1 means no row is remembered; it is kept across recreation by onSaveInstanceState and set
	 * back to -1 when the dialog closes.
	 */
	private int LAST_POSITION = -1;
	private String loc_name;
	private String loc_checked = "";
	private String loc_title = "Inventory Groups";
	Cursor my_Cursor;
	/**
	 * Keeps the name between the confirmation phase and the actual delete so the "removed" message
	 * can still show it.
	 */
	private String loc_old_val = "";;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_lists);
		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);

		// Read once at creation, so a change to the setting applies the next time this screen
		// opens.
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press",
				"C");
		initControls();
		fillData();

		// Restoring comes after fillData because restore_state needs the cursor that fillData
		// creates.
		if (b != null) {
			LAST_POSITION = b.getInt("LAST_POSITION");

			if (LAST_POSITION > -1) {
				restore_state();
			}
		}
	}

	private void initControls() {
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.setBackgroundColor(getResources().getColor(R.color.black));
		setTheme(R.style.WhiteText);
		TextView tvTitle = (TextView) findViewById(R.id.btnTitle);
		tvTitle.setText(loc_title);
		tvCount = (TextView) findViewById(R.id.count);

		View v = findViewById(R.id.btnLeft);
		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exit_module();
			}
		});

		Button b = (Button) findViewById(R.id.btnAdd);
		b.setVisibility(View.VISIBLE);

		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				add_rec();
			}
		});

		v = findViewById(R.id.btnOptions);
		v.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				runOptions(0);
			}
		});
		// determine behaviour of long click
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				onLongClick(arg0, arg1, arg2, arg3);
				return true;
			}
		});

	}

	/*
	 * Retrieve data from db and set display controls to visible/gone where
	 * appropriate
	 */
	private void fillData() {
		// Columns are 0 id, 1 active flag, 2 name, and load_rec reads them by these positions;
		// "order by 3" sorts by name.
		my_Cursor = mDbHelper
				.dbio_rselect(" select liloc._id, liloc_active ck, liloc_name name "
								+ " from liloc"
								+ " order by 3");

		int[] to = { R.id.checkmark };
		String[] from = { "name" };

		// fill records into listview
		genericDisplayAdapter rec_by_string = new genericDisplayAdapter(this,
				R.layout.found_row_ck, my_Cursor, from, to, mDbHelper
						.pop_font(), "1  4   ");

		setListAdapter(rec_by_string);

		setCount();
	}

	private void setCount() {
		tvCount.setText("( " + my_Cursor.getCount() + " )");
	}

	public void onListItemClick(ListView parent, View v, int position,
			long id_) {
		super.onListItemClick(parent, v, position, id_);

		// get row data
		load_rec();

		// checkbox clicked, process actuel status of check box
		if (loc_checked.equals("V")) {
			loc_checked = "N";

		} else {
			loc_checked = "V";
		}
		save_rec(false, loc_name, loc_checked);

		// must requery to refresh after record update
		reQuery();
	}

	// use long click for list items
	public void onLongClick(AdapterView<?> parent, View v, int position,
			long id_) {
		// Calls the superclass handler rather than this class's override, so a long press never
		// toggles the check mark.
		super.onListItemClick((ListView) parent, v, position, id_);
		update_rec();
	}

	public void load_rec() {
		loc_id = my_Cursor.getInt(0);
		loc_checked = my_Cursor.getString(1);
		loc_name = my_Cursor.getString(2);
	}

	private void add_rec() {
		// reset to empty strings
		loc_name = "";

		// default to checked
		loc_checked = "V";

		popup_dialog(true);
	}

	private void update_rec() {
		playBeepSoundAndVibrate();
		load_rec();
		popup_dialog(false);
	}

	/*
	 * custom dialog to process adding or editing records
	 */
	private void popup_dialog(boolean p_bfAdd) {
		// Final copy so the anonymous button listeners below can read the mode.
		final boolean bfAdd = p_bfAdd;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.manage_lists_popup);
		dialog.show();

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		final EditText userInput = (EditText) dialog.findViewById(R.id.userdata);
		userInput.setText(loc_name);

		// Add mode hides Remove because there is no stored record to delete yet.
		if (bfAdd) {
			tvTitle.setText("Add " + loc_title);
			btnRemove.setVisibility(View.GONE);
		} else
			tvTitle.setText("Manage " + loc_title);

		btnSave.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String loc_data = userInput.getText().toString().trim();
				save_rec(bfAdd, loc_data, loc_checked);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btnRemove.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String loc_data = userInput.getText().toString().trim();
				remove_rec(true, loc_data);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});

	}

	private void save_rec(boolean p_bfAdd, String p_data, String p_checked) {
		boolean bfAdd = p_bfAdd;
		long row = 0;

		// Empty names are ignored, and names containing a quote are rejected after the utility
		// shows its error.
		if (p_data.equals(""))
			return;

		if (utils.hasQuote_DisplayError(this, loc_title, p_data))
			return;

		// Only the insert path can make row positive, so only new records show "saved" and rebuild
		// the adapter; updates rely on the requery below.
		if (bfAdd)
			row = mDbHelper.insert_liloc(p_data, p_checked);
		else {
			// substitue quotes before update
			p_data = p_data.replace("\"", " ").replace("\n", "").replace("\n",
					"");
			mDbHelper.update_liloc(loc_id, p_data, p_checked);
		}

		if (row > 0) {
			message(p_data + " saved!");
			fillData();
		}

		// must requery to refresh after record update
		reQuery();

		setCount();
	}

	/*
	 * remove current location record
	 */
	private void remove_rec(boolean p_bfConfirm, String p_loc_data) {
		boolean bfConfirm = p_bfConfirm;
		String p_data = p_loc_data;

		if (bfConfirm) {

			// don't allow removal without a name
			if (p_data.length() == 0) {
				message("Not allowed to remove this " + loc_title);
				return;
			}

			loc_old_val = p_data;
			// check whether the record is still in use
			String ret = mDbHelper.ok_remove_liloc(loc_id);
			if (!ret.equals("OK")) {
				// not ok
				String message = " currently being used in " + ret + "!";
				pause(true, loc_old_val, message);
				return;

			} else {
				// ok to delete
				Intent i = new Intent(this, zalert.class);
				i.putExtra("alert_how", 2);
				i.putExtra("alert_string", "Remove (" + p_data + ") ?");

				// Nothing is deleted here; onActivityResult calls back with confirm=false once the
				// alert answers yes.
				startActivityForResult(i, REMOVE_REC);
			}

		} else {

			// Deletes by the loc_id loaded before the dialog opened, not by the name passed in,
			// which is empty in this phase.
			if (mDbHelper.dbio_delete("liloc", loc_id)) {
				message(loc_old_val + " removed!");
			}
		}

		// must requery to refresh after record update
		reQuery();

		setCount();
	}

	private void runOptions(int source) {
		Intent i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", "h_liloc");
		i.putExtra("HTITLE", loc_title);

		startActivity(i);
	};

	@Override
	protected void onActivityResult(int req_code, int result_code,
			Intent intent) {
		super.onActivityResult(req_code, result_code, intent);

		Bundle result_bundle;
		String data = "false";

		switch (req_code) {

		case REMOVE_REC:
			result_bundle = intent.getExtras();
			// The alert's answer arrives under the key "TRUE"; without a bundle, data keeps
			// "false" and nothing is removed.
			data = result_bundle != null ? result_bundle.getString("TRUE") : data;
			// whether to keep or remove
			if (data.equals("true")) {
				remove_rec(false, "");
			}

			break;

		}
	}

	private void reQuery() {
		my_Cursor.requery();
	}

	private void restore_state() {
		// move cursor to last touched position
		my_Cursor.moveToPosition(LAST_POSITION);

		loc_id = my_Cursor.getInt(0);
		loc_name = my_Cursor.getString(1);
		loc_checked = my_Cursor.getString(2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		outstate.putInt("LAST_POSITION", LAST_POSITION);
	}

	private void playBeepSoundAndVibrate() {
		// vibrate rather than beep
		if (VIBRATE) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(VIBRATE_DURATION);
		}
	}

	public void exit_module() {
		// Returns RESULT_OK with empty extras and closes the cursor before finishing.
		Bundle b = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(b);
		setResult(RESULT_OK, mIntent);

		my_Cursor.close();

		finish();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	private void message(String msg) {
		mDbHelper.message(msg);
	}

	/**
	 * Shows a message with an OK button and an optional title; when no_close is false a handler
	 * dismisses it after 5 seconds, and any error at that point is ignored.
	 */
	public void pause(boolean no_close, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}

		builder.setMessage(msg);
		builder.setPositiveButton("OK", null);

		final AlertDialog dialog = builder.show();
		if (!no_close) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						// ignore
					}
				}
			}, 5 * 1000);
		}
	}

	/**
	 * Required by the implemented listener interface; selection events cause no action here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
