/*
 * Each list row starts one of three child activities, chosen by position alone. Rows 0 to 2 start
 * backup_card with run_mode position + 1, rows 3 to 6 start backup_DB_WebControl, and rows from 7
 * on start backup_control with a run_mode from WEB_DATA. onActivityResult shows backup_card's
 * message, and leaves with EXIT "true" once a storage restore reports success. A web database
 * restore is completed by chaining into backup_card run_mode 2 with NAME "from_web".
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Backup/Restore screen opened from More (request 101): the database on storage (backup_card),
 * the database and pictures on the web (backup_DB_WebControl) and the own data on the web
 * (backup_control). After a restore that replaced the database it returns EXIT "true".
 */
public class backup_menu extends ListActivity {

	/**
	 * onListItemClick maps these labels to actions by index, so inserting or moving a label shifts
	 * every action after it.
	 */
	private static final String[] OPTIONS = {"Backup Database to Storage", "Restore Database from Storage", "E-mail Database",
			"Backup Database to Web", "Restore Database from Web", "Backup Pictures to Web", "Restore Pictures from Web",
			"Backup Products to Web", "Backup Inventory to Web", "Backup Recipes to Web", "Backup Menus to Web",
			"Restore Products from Web", "Restore Inventory from Web", "Restore Recipes from Web", "Restore Menus from Web"};
	// backup_control run_mode of each web data row, from the 8th row on
	private static final int[] WEB_DATA = {101, 102, 103, 104, 201, 202, 203, 204};
	private static final int RET_CARD = 1;
	private static final int RET_WEB = 2;
	private static final int RET_DATA = 3;

	private myjdb mDbHelper;
	private int vCARD_MODE = 0;	//	backup_card run_mode last started
	private int vWEB_ROW = 0;	//	web row last started

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backup_menu);
		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		mDbHelper.open();

		((TextView) findViewById(R.id.btnTitle)).setText("Backup/Restore");
		((Button) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
   	 		public void onClick(View v) {
   	 			exit_module(false);
   	 		}
		});
		setListAdapter(new ArrayAdapter<String>(this, R.layout.found_row, OPTIONS));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i;
		if (position < 3) {
			// The run_mode is remembered because the result does not say which mode ran, and
			// onActivityResult checks it for 2.
			vCARD_MODE = position + 1;
			i = new Intent(this, backup_card.class);
			i.putExtra("run_mode", vCARD_MODE);
			startActivityForResult(i, RET_CARD);
		} else if (position < 7) {
			// The row is remembered so that only row 4, the web database restore, chains into the
			// install.
			vWEB_ROW = position;
			i = new Intent(this, backup_DB_WebControl.class);
			// Rows 3 and 4 (database) send MODE 0 and rows 5 and 6 (pictures) send MODE 1. The odd
			// rows are the backups, so row 5 gets vBACKUP and row 6 gets vRESTORE.
			i.putExtra("MODE", position < 5 ? 0 : 1);
			i.putExtra("BACKUPRESTORE", position % 2 == 1 ? backup_DB_WebControl.vBACKUP : backup_DB_WebControl.vRESTORE);
			startActivityForResult(i, RET_WEB);
		} else {
			i = new Intent(this, backup_control.class);
			// Row 7 maps to WEB_DATA[0] = 101 and row 14 to WEB_DATA[7] = 204, so the array needs
			// one entry for every row from the eighth on.
			i.putExtra("run_mode", WEB_DATA[position - 7]);
			startActivityForResult(i, RET_DATA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child that ends without a result Intent, or with no extras, is ignored.
		Bundle extras = data == null ? null : data.getExtras();
		if (extras == null)
			return;
		if (requestCode == RET_CARD) {
			String mess = extras.getString("MESS");
			if (mess != null && mess.length() > 0)
				mDbHelper.message(mess);
			// run_mode 2 replaced the database
			if (vCARD_MODE == 2 && extras.getBoolean("RESPONSE"))
				exit_module(true);
		} else if (requestCode == RET_WEB && extras.getBoolean("RESTORE_DB") && vWEB_ROW == 4) {
			// the database came down as GTRACKER/from_web.itemsDB: backup_card puts it in place
			vCARD_MODE = 2;
			// The chained run comes back under RET_CARD, so a successful install then exits
			// through the branch above.
			Intent i = new Intent(this, backup_card.class);
			i.putExtra("run_mode", vCARD_MODE);
			i.putExtra("NAME", "from_web");
			startActivityForResult(i, RET_CARD);
		}
	}

	/**
	 * EXIT tells the caller whether the database was replaced, and both outcomes use RESULT_OK.
	 */
	private void exit_module(boolean restored) {
		Intent i = new Intent();
		i.putExtra("EXIT", restored ? "true" : "false");
		setResult(RESULT_OK, i);
		finish();
	}
}
