/*
 * Database maintenance screen that lists clear and repair options and runs the chosen one against
 * the shared database. Destructive options first open zalert with a warning and run only when it
 * returns RESULT_OK without a "false" answer. The price repairs run in a background task, while
 * category repair runs at once. A list position maps to an option code by adding one, so the blank
 * rows between entries give even codes that fall through without action.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class system_maintenance extends ListActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Cleared in onPreExecute and set again in onPostExecute of doAsyncTask; exit_module checks it
	 * so the screen is not closed while a price repair is running.
	 */
	private boolean OK_EXIT = true;
	private myjdb mDbHelper;
	private Utilities utils;
	/**
	 * Read from the "Vibrate on key press" setting in onCreate; playBeepSoundAndVibrate does
	 * nothing when it is false.
	 */
	private boolean VIBRATE = false;
	/**
	 * Vibration length in milliseconds, as passed to Vibrator.vibrate(long).
	 */
	private static final long VIBRATE_DURATION = 30;
	/**
	 * Tells doAsyncTask which price repair to run; run_option sets it just before starting the
	 * task.
	 */
	private int vDOWHAT = 0;
	private static final int C_SETTINGS = 0;
	/**
	 * Option codes are a list position plus one and also serve as the request code for the
	 * confirmation activity, e.g. row 0 "Clear Inventory" gives code 1.
	 */
	private static final int C_INVENTORY = 1;
	private static final int C_PRODUCTS = 3;
	private static final int C_RECIPES = 5;

	private static final int C_REPAIR_PRICES = 7;
	private static final int C_REPAIR_PRICES_HIST = 9;
	private static final int C_REPAIR_CATEGORIES = 11;
	
	private static final int C_REPAIR_SHOPPINGLIST = 13;
	
	/**
	 * Labels sit at even indexes with blank spacer rows between them; index 12 "Recover
	 * Shoppinglist" plus one gives 13, C_REPAIR_SHOPPINGLIST.
	 */
	String[] vOptions = 
		{
		"Clear Inventory"
		,""
	
		,"Clear Products "
		,""
		
		,"Clear Recipes "
		,""
		
		,"Repair Prices  "
		,""

		,"Repair Prices from History"
		,""


		,"Repair Categories"
		,""

		,"Recover Shoppinglist"
		,""
		,""
	};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.more);

        mDbHelper = myjdb.getInstance(getApplicationContext());
    	mDbHelper.open();
    	utils = new Utilities(this);
    	VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
    	initControls();
    	set_color();
    }   
    
	private void initControls() {
		// Set customized title
		TextView topLabel = (TextView) this.findViewById(R.id.btnTitle);
		topLabel.setText("Database Maintenance");
		// Set handlers for left button
		Button btnLeft = (Button) this.findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			exit_module();
					}
		});
		
    	int vFONT = utils.getDisplaySize(mDbHelper.pop_font());
       	// Final copy so the anonymous adapter below can read the font size.
       	final int fFONT =vFONT;
		findViewById(R.id.rlTabs).setVisibility(View.GONE); 
    	// Each row view is built by the default ArrayAdapter, then its text is sized to the user's
    	// font setting.
    	this.getListView().setAdapter(new ArrayAdapter<String>(this, R.layout.found_row, vOptions) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textview = (TextView) view.findViewById(R.id.text1);
                textview.setTextSize(fFONT);
                return view;
            } 
    	});
		
	}///////////// end initControls ////////////////////
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);
		playBeepSoundAndVibrate();
		// Shift to the one-based option code: tapping row 4 "Clear Recipes" gives 5, while blank
		// row 1 gives 2, which hits default and does nothing.
		int vWHICH = position + 1;
		switch (vWHICH) {
		case C_SETTINGS:
		case C_INVENTORY:
		case C_PRODUCTS:
		case C_RECIPES:
		case C_REPAIR_PRICES:
		case C_REPAIR_PRICES_HIST:
		case C_REPAIR_CATEGORIES:
		case C_REPAIR_SHOPPINGLIST:
		case 15:
			run_option(vWHICH);
			break;
		default:
			return;
		} 
	}
	
	private void run_option(int vWHICH) {
		String vMSG = "";
		// Destructive choices only build a warning and fall through to the confirmation activity
		// below; the repair choices that return early act without asking.
		switch (vWHICH) {
		case C_SETTINGS:
			vMSG = "It is recommended that you backup your database before continung." + 
			"\n" + "Answering Yes will run Maintenance routine!"+ "  Clear Settings?";
			break;
		case C_INVENTORY:
			vMSG = "It is recommended that you backup your database before continung." + 
			"\n" + "Answering Yes will run Maintenance routine!"+ "  Clear Inventory?";
			break;
		case C_PRODUCTS:
			vMSG = "It is recommended that you backup your database before continung." + 
			"\n" + "Answering Yes will run Maintenance routine!"+ " Using this option will also delete all Inventory and clear any " +
					"shopping lists!  Clear Products?";
			break;
		case C_RECIPES:
			vMSG = "It is recommended that you backup your database before continung." + 
			"\n" + "Answering Yes will run Maintenance routine!"+ "  Clear Recipes?";
			break;
		case C_REPAIR_PRICES:
			message("Repairing Prices!");  
			// Set before execute so doInBackground sees which repair to run.
			vDOWHAT = C_REPAIR_PRICES;
			new doAsyncTask().execute("exampledb", "exampledata");
			
			return;
		case C_REPAIR_PRICES_HIST:
			message("Updating prices from history!"); 
			vDOWHAT = C_REPAIR_PRICES_HIST;
			new doAsyncTask().execute("exampledb", "exampledata");
			
			return;
		case C_REPAIR_CATEGORIES:
			mDbHelper.true_lcats();
			message("Categories repaired!");  
			return;
		case C_REPAIR_SHOPPINGLIST:
			// Recovery copies rows from shoppinglist_safe, so without that table there is nothing
			// to restore and no prompt is shown.
			if (!mDbHelper.field_exists("select tbl_name from sqlite_master where  tbl_name = 'shoppinglist_safe'")) {
				message("We cannot repair the shoppinglist at this time!");  
				return;
			}
			vMSG = "It is recommended that you backup your database before continung." + 
			"\n" + "Answering Yes will run Maintenance routine!"+ "  Repair Shoppinglist?";
			break;
		default:
			return;
		}
				
		// The option code is the request code, so onActivityResult can pass it straight to
		// run_option_pt2.
		Intent i = new Intent(this, zalert.class);
		i.putExtra("alert_how", 2);	
		i.putExtra("alert_string", vMSG);
		startActivityForResult(i, vWHICH);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle extras = null;
		// If data is null, getExtras throws, the catch leaves extras null, and a RESULT_OK result
		// still runs the option.
		try {
			extras = data.getExtras();
        }
        catch(Exception e) {
        }			
		if (resultCode == RESULT_OK) {
			if (extras != null) {
				// The confirmation reports a No answer as the string "false" under the key "TRUE";
				// any other value goes ahead.
				if (extras.getString("TRUE").equals("false")) {
					return;
				}
			}
			run_option_pt2(requestCode);
		}
	}

	private void run_option_pt2(int vWHICH) {
		switch (vWHICH) {
		case C_SETTINGS:
			mDbHelper.reset_settings();
			break;
		case C_INVENTORY:
			mDbHelper.dbio_raw("delete from items");
			message("Inventory cleared!");  
			break;
		case C_PRODUCTS:
			// Rows in shoppinglist, savedlist and items are deleted before products, matching the
			// warning that clearing products also clears inventory and shopping lists.
			mDbHelper.dbio_raw("delete from shoppinglist");
			mDbHelper.dbio_raw("delete from savedlist");
			mDbHelper.dbio_raw("delete from items");
			mDbHelper.dbio_raw("delete from products");
			message("Products cleared!");  
			break;
		case C_RECIPES:
			mDbHelper.dbio_raw("delete from rcph");
			mDbHelper.dbio_raw("delete from rcpi");
			mDbHelper.dbio_raw("delete from rcpd");
			mDbHelper.dbio_raw("delete from rcpil");
			message("Recipes cleared!");  
			break;
		case C_REPAIR_SHOPPINGLIST:
			repair_shoppinglist();
			break;
		}
	}
	
	private void repair_shoppinglist() {
		String vQUERY = "insert into shoppinglist ";
		// The backup table comes in two layouts, and the presence of sl_expires decides which
		// columns feed each position.
		if (mDbHelper.field_exists_name("shoppinglist_safe", "sl_expires")) {
			 // The insert names no columns, so these 17 values, with sl_quantity twice and three
			 // empty strings at the end, must follow the column order of shoppinglist.
			 vQUERY = vQUERY + 
				"select shoppinglist_safe._id, "
				+ " sl_cart, sl_io_id, sl_quantity, sl_crossed, sl_quantity, "
			    + " sl_note, sl_price, sl_coupon, sl_taxable, sl_expires, "
		        + " sl_sale, sl_deposit, "
		         + " sl_unit, "
		         +" '', '', ''"
		   + "   from shoppinglist_safe left join products on ( products._id = sl_io_id )";
		} else {
			 // Older layout: positions 10 to 14 take '', sl_incart, sl_misc2, sl_taxable and
			 // sl_misc1 where the newer layout has sl_taxable, sl_expires, sl_sale, sl_deposit and
			 // sl_unit.
			 vQUERY = vQUERY + 
				"select shoppinglist_safe._id, "
				+ " sl_cart, sl_io_id, sl_quantity, sl_crossed, sl_quantity, "
			    + " sl_note, sl_price, sl_coupon, '', sl_incart, "
		        + " sl_misc2, sl_taxable, "
		         + " sl_misc1, "
		         +" '', '', ''"
		   + "   from shoppinglist_safe left join products on ( products._id = sl_io_id )";
		}

		   mDbHelper.run_convert(vQUERY);
			message("Complete");  
	}

	/**
	 * Sets each product's price from its latest SHOP history row. Rows come sorted by product,
	 * then by date, and vKEY holds the previous product id so only the first row of each group is
	 * used. With rows (5, newer), (5, older), (8, only), product 5 gets the newer entry and
	 * product 8 its only one. The left join on lstore keeps history rows whose store has no
	 * matching entry.
	 */
	public void true_products_internal_price_hist() {
		/////// update using historical data
		int vKEY = 0;
		String vQUERY = " select hist_ioid, hist_store, hist_price, hist_date, hist_quantity, prod_unit, lstore_name" +
		" from hist, products left join lstore on ( lstore_id = hist_store ) " +
		" where hist_ioid = products._id  and hist_type = 'SHOP'" +
		" order by hist_ioid, hist_date desc";
		Cursor c = mDbHelper.dbio_rselect(vQUERY);
		if ( c.moveToNext() ) {
			vKEY = 0;
			do {
				int vNEW_ID = c.getInt(0);
				// rows are ordered newest first, so only the first row per product is used
				if (vNEW_ID != vKEY) {
					int vSTORE = c.getInt(1);
					double vPRICE = c.getDouble(2);
					String vWHEN = c.getString(3);
					double vQUAN = c.getDouble(4);
					String vUNIT = c.getString(5);
					String vSTORENAME = utils.vS(c.getString(6));
						mDbHelper.update_productsPrice(vNEW_ID, vPRICE, vQUAN, vUNIT, vSTORENAME, vWHEN, vSTORE, "");
				}
				vKEY = vNEW_ID;
			} while ( c.moveToNext() ); 
		}
		c.close();
	}
	
	/**
	 * Runs one of the two price repairs off the UI thread, chosen by vDOWHAT; onPostExecute only
	 * reports completion and lets the screen be closed again.
	 */
	private class doAsyncTask extends AsyncTask<String,Void,Boolean> {
		protected void onPreExecute() {
			OK_EXIT = false;
		}

		protected Boolean doInBackground(final String... args) {
			if (vDOWHAT == C_REPAIR_PRICES_HIST) {
				true_products_internal_price_hist();
			} else if (vDOWHAT == C_REPAIR_PRICES) {
				mDbHelper.true_products_internal_price();
			}
			return false;
		}

		protected void onPostExecute(final Boolean success) {
			message("Finished!");
			OK_EXIT = true;
		}
	}
		
	private void set_color() {
		final int ssBLACK = 0xFF000000;
		findViewById(R.id.main).setBackgroundColor(ssBLACK);
		setTheme(R.style.WhiteText);
		}

/////////////////////message//////////////
	private void message(String vMSG) {
		// All user messages on this screen go through the database helper's message method.
		mDbHelper.message(vMSG);
}

//////////////////feedback start//////////	
private void playBeepSoundAndVibrate() {
	if (VIBRATE) {
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE );
		v.vibrate( VIBRATE_DURATION );
	}
}

private void exit_module() {
	if (OK_EXIT) {
		this.finish();
	} else {
		message("Still busy!");
	}
}


/////////// SPINNER /////////////////////
@Override
public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
} 

public void onNothingSelected(AdapterView<?> parent) {
	}

}
