/*
 * Shows the shopping-card records of the lscard table as a checkable list and lets the user add,
 * edit, toggle and remove them. fillData queries every row into the shared my_Cursor that backs
 * the list. A tap loads the row under the cursor into the loc_* fields, flips its flag between "V"
 * and "N" and writes it back. A long tap loads the same fields into a popup dialog instead. The
 * popup can start a scanner activity or a confirmation activity, and their replies come back
 * through onActivityResult, which works on the loc_* fields and the barcode box the popup left
 * behind; each save or removal requeries the cursor and refreshes the count.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class setup_lscard extends ListActivity implements AdapterView.OnItemSelectedListener {

	private myjdb mDbHelper;

	private boolean VIBRATE = false;
	/**
	 * Holds -1 when no list position should be restored; it is saved in onSaveInstanceState and
	 * read back in onCreate, and each popup button resets it to -1.
	 */
	private int LAST_POSITION = -1;

	/**
	 * The loc_* fields hold the record being worked on: load_rec fills them from the cursor,
	 * add_rec blanks them, and save_rec and remove_rec act on loc_id.
	 */
	private int loc_id;
	private String loc_title = "Shopping Card";
	private String loc_type = "Shopping";
	private String loc_name = "";
	private String loc_barcode = "";
	private String loc_store = "";
	private String loc_notes = "";
	private String loc_telnum = "";

	private Utilities utils;
	private Utilities_barcode utils_bc;

	private static final int SCAN_RESULT = 11;

	private static final int REMOVE_REC = 93; // remove confirmation

	/**
	 * Holds "V" or "N"; a tap toggles it, and new records start as "V".
	 */
	private String loc_checked = "V";
	/**
	 * Keeps the name shown in the removal prompt, so the later confirmed delete can name the
	 * removed card in its message.
	 */
	private String loc_old_val = "";

	Cursor my_Cursor;
	/**
	 * Kept as a field rather than a local so onActivityResult can write a scanned code into the
	 * dialog that is still open.
	 */
	EditText etBarcode;
	private TextView tvCount;

	private static final long VIBRATE_DURATION = 30;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_lists);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		utils = new Utilities(this);
		utils_bc = new Utilities_barcode(this);

		// Read once per creation, so a change to the setting applies the next time the activity is
		// created.
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		initControls();
		fillData();

		// A saved position of -1 means a popup button was last used, so nothing is restored.
		if (savedInstanceState != null) {
			LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
			if (LAST_POSITION > -1) {
				restore_state();
			}
		}
	}

	private void initControls() {

		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.main);
		layoutMain.setBackgroundColor(getResources().getColor(R.color.black));
		setTheme(R.style.WhiteText);

		((TextView) findViewById(R.id.btnTitle)).setText(loc_title);
		tvCount = (TextView) findViewById(R.id.count);

		findViewById(R.id.btnLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit_module();
					}
				});

		findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
		findViewById(R.id.btnAdd).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						add_rec();
					}
				});

		findViewById(R.id.btnOptions).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						runOptions(0);
					}
				});

		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						onLongClick(parent, v, position, id);
						return true;
					}
				});
	}

	private void fillData() {

		String sSQL = "";

		sSQL += " select lscard._id, lscard_active ck, lscard_name name, ";
		sSQL += " lscard_name, lscard_type, lscard_barcode, lscard_store, lscard_notes, lscard_telnum";
		sSQL += " from lscard";

		// Sorts by the third select column, the name alias of lscard_name, so the list is
		// alphabetical by card name.
		sSQL += " order by 3";

		// Replaces my_Cursor on every call, so setCount and load_rec always see the latest query.
		my_Cursor = mDbHelper.dbio_rselect(sSQL);

		// the desired columns to be bound
		int[] xViewIDs = new int[] { R.id.name };
		String[] xColumns = new String[] { "name" };

		genericDisplayAdapter dtAdapter = new genericDisplayAdapter(this,
				R.layout.found_row_ck, my_Cursor, xColumns, xViewIDs,
				mDbHelper.pop_font(), "1  4   ");

		setListAdapter(dtAdapter);
		setCount();
	}

	private void setCount() {
		// Reads the count from my_Cursor, so it must run after fillData or a requery to be
		// current, e.g. "( 3 )" for three cards.
		tvCount.setText("( " + my_Cursor.getCount() + " )");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// load_rec reads the row at the cursor's current position; the position argument is not
		// used here.
		load_rec();

		if (loc_checked.equals("V"))
			loc_checked = "N";
		else
			loc_checked = "V";

		// Passes newRec false so the existing loc_id row is updated with only its flag changed.
		save_rec(false, loc_name, loc_barcode, loc_store, loc_telnum, loc_notes,
				loc_checked);

		reQuery();
	}

	public void onLongClick(AdapterView<?> parent, View v, int position, long id) {
		// Calls the superclass handler directly rather than this class's onListItemClick, so a
		// long press opens the editor without toggling the flag.
		super.onListItemClick((ListView) parent, v, position, id);
		update_rec();
	}

	private void load_rec() {
		loc_id = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
		loc_checked = my_Cursor.getString(my_Cursor.getColumnIndex("ck"));
		loc_name = my_Cursor
				.getString(my_Cursor.getColumnIndex("lscard_name"));
		loc_type = my_Cursor
				.getString(my_Cursor.getColumnIndex("lscard_type"));
		loc_barcode = my_Cursor.getString(my_Cursor
				.getColumnIndex("lscard_barcode"));
		loc_store = my_Cursor
				.getString(my_Cursor.getColumnIndex("lscard_store"));
		loc_notes = my_Cursor
				.getString(my_Cursor.getColumnIndex("lscard_notes"));
		loc_telnum = my_Cursor
				.getString(my_Cursor.getColumnIndex("lscard_telnum"));
	}

	private void add_rec() {
		// An id of 0 stands for a record that does not exist yet; it is passed as is to
		// manage_lscard.
		loc_id = 0;
		loc_name = "";
		loc_checked = "V";
		loc_barcode = "";
		loc_store = "";
		loc_notes = "";
		loc_telnum = "";

		// Display add-record-popup window
		popup_dialog(true);
	}

	private void update_rec() {
		playBeepSoundAndVibrate();

		load_rec();

		// Display update-record-popup window
		popup_dialog(false);
	}

	private void popup_dialog(final boolean p_bfAdd) {

		final boolean bfAdd = p_bfAdd;
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.setup_lscard_popup);

		dialog.show();

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		final EditText etName = (EditText) dialog.findViewById(R.id.etName);
		etBarcode = (EditText) dialog.findViewById(R.id.etBarcode);
		final EditText etStore = (EditText) dialog.findViewById(R.id.etStore);
		final EditText etTelnum = (EditText) dialog.findViewById(R.id.etTelnum);
		final EditText etNotes = (EditText) dialog.findViewById(R.id.etNotes);

		ImageView ivPicture = (ImageView) dialog.findViewById(R.id.ivPicture);
		
		if (bfAdd == true) {
			tvTitle.setText("Add " + loc_title);
			btnRemove.setVisibility(View.GONE);
		} else {
			tvTitle.setText("Manage " + loc_title);
		}

		try {
			// Draws the stored code as a 600 by 300 CODE_128 image; a null bitmap hides the image,
			// while a WriterException is only printed.
			Bitmap bmBarcode = utils_bc.encodeAsBitmap(loc_barcode, BarcodeFormat.CODE_128, 600, 300);
			if (bmBarcode == null) {
				ivPicture.setVisibility(View.GONE);
			} else {
				ivPicture.setImageBitmap(bmBarcode);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		etName.setText(loc_name);
		etBarcode.setText(loc_barcode);
		etStore.setText(loc_store);
		etTelnum.setText(loc_telnum);
		etNotes.setText(loc_notes);

		// The type read from the cursor can be null; it is replaced with "" before save_rec passes
		// it to manage_lscard.
		if (loc_type == null)
			loc_type = "";

		View btnScan = dialog.findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanBarcode();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String l_name = etName.getText().toString().trim();
				String l_bCode = etBarcode.getText().toString().trim();
				String l_store = etStore.getText().toString().trim();
				String l_telnum = etTelnum.getText().toString().trim();
				String l_notes = etNotes.getText().toString().trim();

				// Don't allow empty-name
				if (bfAdd == true) {
					if (!valid_name(l_name))
						return;
				}
				
				// Passes the current loc_checked, so editing keeps the card's flag.
				save_rec(bfAdd, l_name, l_bCode, l_store, l_telnum, l_notes,
						loc_checked);
				LAST_POSITION = -1; // Tell system NOT to restore list position
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LAST_POSITION = -1; // Tell system NOT to restore list position
				dialog.dismiss();
			}
		});

		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tempMsg = etName.getText().toString().trim();
				remove_rec(true, tempMsg);
				LAST_POSITION = -1; // Tell system NOT to restore list position
				dialog.dismiss();
			}
		});
	}

	/**
	 * Rejects an empty name, a name that utils reports as containing a quote (it shows the error
	 * itself), and a name that already has a matching lscard_name row.
	 */
	private boolean valid_name(String l_name) {
		if (l_name.equals(""))
			return false;

		if (utils.hasQuote_DisplayError(this, loc_title, l_name))
			return false;

		// does it already exist
		if (mDbHelper.dbio_lookup("lscard", "lscard_name", l_name) > 0) {
			message(l_name + " already exists!");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bundle extras;
		boolean no_err = true;
		String sResult = "";

		// The intent can be null when the called activity returns no data; getExtras then throws,
		// and no_err stays false so the scan result becomes "".
		try {
			extras = intent.getExtras();
		} catch (Exception e) {
			extras = null;
			no_err = false;
		}

		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case SCAN_RESULT:
			if (resultCode == RESULT_OK) {
				sResult = "";
				if (no_err == true)
					sResult = extras.getString("SCAN_RESULT");
				etBarcode.setText(sResult);

			} else if (resultCode == RESULT_CANCELED) {
				// Handle cancel
				message("Scan cancelled!");
			}
			break;
		case REMOVE_REC:
			// Deletes only when the reply carries the string "true" under the key "TRUE"; a
			// missing bundle leaves the answer as "false".
			Bundle bRemove_rec = intent.getExtras();
			String tempMsgAnswer = "false";
			if (bRemove_rec != null) {
				tempMsgAnswer = bRemove_rec.getString("TRUE");
			}
			if (tempMsgAnswer.equals("true")) {
				remove_rec(false, "");
			}
			break;
		default:
			break;
		}
		// Runs for every request code, so the list is refreshed after any returning activity.
		reQuery();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets a result whose LIST_NAME is empty before exit_module replaces it with its own empty
		// result and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			Intent mIntent = new Intent();
			bundle.putString("LIST_NAME", "");
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			exit_module();
			return false;
		}
		return false;
	}

	private void scanBarcode() {
		Intent intent = new Intent(this, scanner.class);
		startActivityForResult(intent, SCAN_RESULT);
	}

	public void exit_module() {
		Bundle bundle = new Bundle();

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);

		// Closes the cursor before finishing; the list is not used after this.
		my_Cursor.close();
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void message(String msg) {
		mDbHelper.message(msg);
	}

	private void reQuery() {
		my_Cursor.requery();
	}

	private void restore_state() {
		my_Cursor.moveToPosition(LAST_POSITION);
		loc_id = my_Cursor.getInt(0);
		loc_name = my_Cursor.getString(1);
		loc_checked = my_Cursor.getString(2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("LAST_POSITION", LAST_POSITION);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Vibrates for VIBRATE_DURATION, 30 ms, only when the setting was on at creation.
	 */
	private void playBeepSoundAndVibrate() {
		if (VIBRATE == true) {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			v.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Saves one card through manage_lscard using loc_id and loc_type. An empty name returns
	 * without touching the database. A positive id counts as success and rebuilds the list with
	 * fillData; requery and count run in every other case.
	 */
	private void save_rec(boolean newRec, String l_name, String l_bCode,
			String l_store, String l_telnum, String l_notes, String lCk) {
		String sMsg = "";
		if (l_name.equals(""))
			return;

		long affectedID = -1;

		// Double quotes become spaces, e.g. Joe"s becomes Joe s, before the name reaches the
		// database.
		l_name = l_name.replace("\"", " ");

		if (newRec == true) {
			affectedID = mDbHelper.manage_lscard(loc_id, loc_type, l_name,
					l_bCode, l_store, l_notes, l_telnum, lCk, "");
		} else {
			l_name = l_name.replace("\n", "");
			l_name = l_name.replace("\n", "");

			affectedID = mDbHelper.manage_lscard(loc_id, loc_type, l_name,
					l_bCode, l_store, l_notes, l_telnum, lCk, "");
		}

		if (affectedID > 0) {
			sMsg = l_name + " saved!";
			message(sMsg);
			fillData();
		}
		reQuery();
		setCount();
	}

	/**
	 * Works in two phases. With bConfirm true it checks the name and usage, then starts the zalert
	 * prompt under REMOVE_REC. With bConfirm false, called from onActivityResult after a "true"
	 * answer, it deletes loc_id.
	 */
	private void remove_rec(boolean bConfirm, String p_old_val) {
		// Supports confirmation to remove record

		boolean bResult = false;

		if (bConfirm == true) {
			// A name box emptied in the dialog blocks the removal.
			if (p_old_val.length() == 0) {
				message("Not allowed to remove this " + loc_title);
				return;
			}

			// Display confirmation window
			loc_old_val = p_old_val;
			// Returns "OK" when the card may go; any other value names what uses it and is shown
			// to the user.
			String cc_catg = mDbHelper.ok_remove_lscard(loc_id);
			if (!cc_catg.equals("OK")) {
				message(loc_old_val + loc_title + " currently being used in "
						+ cc_catg + "!");
				return;
			}

			Intent mintent = new Intent(this, zalert.class);
			mintent.putExtra("alert_how", 2);
			mintent.putExtra("alert_string", "Remove (" + loc_old_val + ") ?");
			startActivityForResult(mintent, REMOVE_REC);

		} else {
			bResult = mDbHelper.dbio_delete("lscard", loc_id);
			if (bResult == true)
				message(loc_old_val + " removed!");
		}
		reQuery();
		setCount();
	}

	/**
	 * The How argument is ignored; every call opens the help screen.
	 */
	private void runOptions(int How) {
		sub_help();
		return;
	}

	private void sub_help() {
		// Display help screen
		Intent intent;

		// The help activity is told which help file and title to show through the HHOW, HFILE and
		// HTITLE extras.
		intent = new Intent(this, help.class);
		intent.putExtra("HHOW", 1);
		intent.putExtra("HFILE", "h_lscard");
		intent.putExtra("HTITLE", "S1opping Cards");
		startActivity(intent);
	}

	/**
	 * Returns true without calling the superclass, so every menu selection is consumed and nothing
	 * else happens.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return true;
	}
}
