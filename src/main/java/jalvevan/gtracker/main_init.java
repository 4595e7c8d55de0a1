/*
 * Seeds a fresh database with starter data on a background thread while a horizontal progress
 * dialog on the splash screen tracks it, then closes the activity. onCreate opens the shared myjdb
 * instance and reads the run_mode extra. run_app shows the dialog and starts the worker. run_init
 * inserts stores, locations, categories, settings and products in that order, since products look
 * up their category ids. Progress goes through ckcounter and updcounter on the worker, which post
 * messages to progressHandler so the dialog is changed by the Handler rather than by the worker
 * thread.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

public class main_init extends Activity {

	private boolean bfDEBUG = false;

	private myjdb mDbHelper;

	private int runWhat = 0;
	private ProgressDialog pbdialog;
	/**
	 * Amount added to the dialog for each handled message; it grows by one after each message is
	 * posted, so later steps are larger.
	 */
	private int pbincrement = 0;
	private int pbmaximum = 30;
	private int counter = 0;

	// ================================================================================================
	// HANDLE PROGRESS DIALOG MESSAGE

	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// pbincrement is read when the message is handled, not when it was posted, so the
			// amount added is whatever the worker has raised it to by then.
			pbdialog.incrementProgressBy(pbincrement);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		initiateRun();

	}

	private void initiateRun() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			runWhat = extras.getInt("run_mode");

		}

		run_app();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	// ================================================================================================

	private void run_app() {

		String vMessage;

		switch (runWhat) {
		case 0:
			// !! INIT !!
			vMessage = "Initializing System...";
			break;
		case 1:
			// !! UPDATE !!
			vMessage = "Updating System...";
			break;

		default:
			vMessage = "Initializing System...";
		}

		// One unit per seed row, e.g. 5 settings, 20 products and 10 categories give a maximum of
		// 35.
		pbmaximum = Constants_init.settingsString.length
				+ Constants_init.productsString.length
				+ Constants_init.lcatString.length;

		pbdialog = new ProgressDialog(main_init.this);
		pbdialog.setCancelable(true);
		pbdialog.setMessage(vMessage);
		pbdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pbdialog.setProgress(0);
		pbdialog.setMax(pbmaximum);
		pbdialog.show();

		// start thread

		Thread thread = new Thread() {
			public void run() {

				// Any mode other than 0, including values the switch labels as initializing, goes
				// to run_update.
				if (runWhat == 0) {
					run_init();
				} else {
					run_update();

				}

			}
		};
		thread.start();

	}

	private void run_init() {

		ckcounter();
		updcounter();

		log("init lshop, lloc and lmcat");
		mDbHelper.insert_lshop("Any Store", "", "", "", "", "0", "", "");
		mDbHelper
				.dbio_raw("insert into lloc (lloc_name, lloc_parent) values ('Home',1)");
		mDbHelper.dbio_raw("insert into liloc values ( 1, 'All', 'V', '', '')");
		mDbHelper
				.dbio_raw("insert into lmcat values( null, 'General', 'V', '', '', '0')");

		// populate lcat
		log("init lcat");
		for (int i = 0; i < Constants_init.lcatString.length; i++) {
			String vLCAT = Constants_init.lcatString[i];

			mDbHelper.dbio_raw("insert into lcat values (  "
					+ "null,'" + vLCAT + "','V',1,1,'0'  " + ");");
			ckcounter();
		}

		ckcounter();

		mDbHelper.dbio_raw("update lcat set lcat_order = _id ");

		mDbHelper
				.dbio_raw("insert into lcats select null, _id,1,'V',_id, '' from lcat");

		// additional init for shops
		mDbHelper.insert_lshop("All Stores", "", "", "", "", "0", "", "");
		mDbHelper.insert_lshop("My Store", "", "", "", "", "0", "", "");

		ckcounter();

		// populate settings
		log("init settings");

		update_settings();

		// populate products
		log("init products");

		for (int i = 0; i < Constants_init.productsString.length; i++) {
			String vPROD = Constants_init.productsString[i][0];
			String vLCAT = Constants_init.productsString[i][1];

			// Products name their category by text, so lcat must already be filled; an unknown
			// name (lookup below 1) falls back to category id 1.
			int vLCATid = mDbHelper.dbio_lookup("lcat", "lcat_category", vLCAT);

			if (vLCATid < 1) {
				vLCATid = 1;
			}

			// insert data
			mDbHelper.initProductsRaw(vPROD, vLCATid);
			ckcounter();
		}

		mDbHelper.init_packages();
		mDbHelper.init_recipe_data();
		mDbHelper.init_menu_data();
		mDbHelper.init_ltasks();
		mDbHelper.init_lnotes();

		mDbHelper.init_messages();

		// setup colors
		mDbHelper.update_colors(1, 1, -1, -16777216, 0);

		String sdate = mDbHelper.get_date("MM/dd/yy");
		mDbHelper
				.put_settings(
						"SHOP_LIST", "My Store",
						"S");

		/* set up date parameter */
		mDbHelper.put_settings("DATABASE_DATE", sdate, "S");

		pbdialog.dismiss();
		exit_module();

	}

	private void run_update() {

	}

	// ===========================================================================
	// UPDATE SETTINGS
	public void update_settings() {

		for (String[] vSet : Constants_init.settingsString) {

			String vS0 = vSet[0];
			String vS1 = vSet[1];
			String vS2 = vSet[2];
			String vS3 = vSet[3];
			String vS4 = vSet[4];
			String vS5 = vSet[5];

			// Arguments are passed as columns 2, 0, 1, 3, 4, 5 of each settings row, and each row
			// counts once toward progress.
			mDbHelper.add_settings2(vS2, vS0, vS1, vS3, vS4, vS5);

			ckcounter();
		}

		mDbHelper.put_settings("PATCH",
				Double.toString(myjdb.PATCH_LEVEL), "S");

		mDbHelper.true_settings();

	}

	// ===========================================================================

	// ===========================================================================
	// UTILITIES WORKERS

	private void ckcounter() {

		// Called once per seeded row; a counter at 19 becomes 20 and posts a message, and at 20 it
		// becomes 21 and posts nothing.
		counter++;

		if ((counter % 10) == 0) {

			updcounter();

		}
	}

	private void updcounter() {

		Message msg = progressHandler.obtainMessage();
		progressHandler.sendMessage(msg);

		pbincrement++;

	}

	public void exit_module() {

		finish();

	}

	private void log(String S) {

		// bfDEBUG is only ever set at its declaration, to false, so nothing is logged as written.
		if (bfDEBUG) {
			Log.w("MIKE", S);
		}
	}

}
