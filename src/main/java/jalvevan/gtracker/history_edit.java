package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edits or removes one "hist" row given by the "id" extra; with no id above 0 the fields start
 * blank and saving passes id 0 to dbio_hist.
 */
public class history_edit extends Activity implements AdapterView.OnItemSelectedListener {
	// Miscellaneous Screen stuff
	private Button btnCancel, btnSave, btnRemove;
	private EditText etQuantity, etPrice, etDate;
	private TextView tvStore, tvName;

	// Database Pointer
	private myjdb mDbHelper;
	
	// String formatting instance
	private Utilities utils;

	// Instance Variables
	private static final int REMOVE_REC = 301;		// Used by removal record confirmation
	private static final int RET_STORE_NAME = 302;	// Return string to handle returning store choice

	private int loc_id = 0;
	private int loc_slist = 0;
	private int loc_store = 0;
	private int loc_ioid = 0;
	private String loc_date = "";
	/**
	 * Filled by load_rec only for display; save_rec saves what is in the fields, not these.
	 */
	private Double loc_quantity = 0.0;
	private Double loc_price = 0.0;
	private String loc_type = "";
	private String loc_recipe = "";
	private String loc_misc1 = "";
	private String loc_misc2 = "";
	
	private boolean bfDisableMoneyFormat = false;
	
	// How we are being used: false = normal edit not from shopping list, true = from shoppinglist
	private boolean bfHow = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove default title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.history_edit);
		
		// Initialize database instance
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		utils = new Utilities(this);
		
		initControls();
	}

	// ---------- This method is used to load and display selected item -----
	private void initControls() {
		
		// Processing calling parameters
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			loc_id = extras.getInt("id");
			// When true the screen was opened from the shopping list and the quantity field is
			// hidden, though its value is still saved.
			bfHow = extras.getBoolean("EDIT_SHOPLIST");
		}
		
		// Get handle to the items
		tvName = (TextView) findViewById(R.id.tvName);
		etQuantity = (EditText) findViewById(R.id.etQuantity);
		etDate = (EditText) findViewById(R.id.etDate);
		etPrice = (EditText) findViewById(R.id.etPrice);

		// Initialize automatic money formating
		bfDisableMoneyFormat = mDbHelper.isset_settings("Disable Automatic Money Format", "C");
		if ( ! bfDisableMoneyFormat ) {		
			etPrice.addTextChangedListener(new TextWatcherCurrency());
		}
		
		((Button) findViewById(R.id.btnTitle)).setText("Manage History Item");
		
		btnCancel = (Button) findViewById(R.id.btnHCancel);
		btnSave = (Button) findViewById(R.id.btnHSave);
		btnRemove = (Button) findViewById(R.id.btnHRemove);
		tvStore = (TextView) findViewById(R.id.tvStore);

		// Bind listeners
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { exit_module();}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { remove_rec(false);}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { save_rec();}
		});
		tvStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { popup_store();}
		});
		findViewById(R.id.btnOptions).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) { runOptions(0);}
		});		
		
		// Display Record if ID greater than 0
		if (loc_id > 0) load_rec(loc_id);
		
		// If we are being used from shopping list then disable editing quantity
		if (bfHow) etQuantity.setVisibility(View.GONE);
	}

	// Perform removal of hist record
	private void remove_rec(boolean bfConfirm) {
		// First call only asks for confirmation through zalert; the deletion happens when
		// onActivityResult calls back with true.
		if (! bfConfirm) {
			Intent intent = new Intent(this, zalert.class);
			intent.putExtra("alert_how", 2);	// Two button options
			intent.putExtra("alert_string", "Remove item from list?");
			startActivityForResult(intent, REMOVE_REC);
			return;
		} else {
			mDbHelper.dbio_delete("hist", loc_id);
			message("Record removed!");
			exit_module();
		}
	}
	
	// Perform record addition or update
	private void save_rec() {

		String sQuantity = etQuantity.getText().toString().trim();
		String sdate = etDate.getText().toString().trim();
		String sPrice = etPrice.getText().toString().trim();
		String sStore = tvStore.getText().toString().trim();		
		
		// Get id value for store; embedded double quotes are escaped for the SQL literal
		String sql = "select lstore_id from lstore where lstore_name = \"" + sStore.replace("\"", "\"\"") + "\"";
		loc_store = mDbHelper.dbio_ret_int(sql);

		// Drop off special date label and format date
		if (sdate.equals("none"))
			sdate = "";
		String date = utils.format_date(sdate, "to_db");		

		// Save fields
		Double Quantity = mDbHelper.rDouble(sQuantity);
		Double Price = mDbHelper.rDouble(sPrice);
		
		// See if quantity is beyond lower limit
		if (Quantity < 0) {
			message("Cannot set below 0, use Remove option!");
			return;
		}
		
		// Add or update record
		long intId = mDbHelper.dbio_hist(loc_id, loc_ioid, loc_slist, loc_store, date, 
				Quantity, Price, loc_type, loc_recipe, loc_misc1, loc_misc2);
		if ( intId > 0 ) {
			message("History Updated!");
		}
		// The screen closes whether or not dbio_hist reported a new id.
		exit_module();
	}
	
	private void popup_store() {
		String[] sa = mDbHelper.dbio_ret_string_array("lstore_name", "lstore_name", "lstore",
				"1=1", "lstore_id", null);

		popup_module(RET_STORE_NAME, "Store:", sa, "", 2, false);

		return;
	}

	private void popup_module(int HowUsed, String sTitle, String[] just_message, String sDef, int iColor, boolean bfTrim) {
		// Write out context of database
		mDbHelper.write_context(this);
		
		Intent intent = new Intent(this, Utilities_popup.class);
		intent.putExtra("TITLE", sTitle);
		intent.putExtra("DATA_ARRAY", just_message);
		intent.putExtra("DEFAULT", sDef);
		// Tells Utilities_popup which screen to return the choice to; it must match this screen's
		// number.
		intent.putExtra("MODULE", 39);		// History Edit = 39
		// Comes back as the request code in popup_return, so RET_STORE_NAME selects display_store.
		intent.putExtra("RETURNTO", HowUsed);
		intent.putExtra("COLORS", iColor);
		intent.putExtra("ADDEDIT", bfTrim);
		intent.putExtra("RADIOBTN", true);		
		startActivity(intent);
	}

	private void runOptions(int position) {
		menu_help();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		runOptions(0);

		// Returning false keeps the system menu from showing; the menu key only opens help.
		return false;
	}

	private void menu_help() {
		Intent intent = new Intent(this, help.class);
		intent.putExtra("HHOW", 1);
		intent.putExtra("HFILE", "h_history_edit");		// Help file to load
		intent.putExtra("HTITLE", "History Edit");		// Help Title Bar
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = null;
		try {
			// data is null when the alert is backed out of; the exception is swallowed and extras
			// stays null.
			extras = data.getExtras();
		} catch (Exception e) {

			// Do nothing
		}

		switch (requestCode) {
		case REMOVE_REC:
			if (extras != null) {
				// Assumes a returned bundle always carries "TRUE"; the remove happens only for the
				// exact string "true".
				if (extras.getString("TRUE").equals("true")) {
					remove_rec(true);
				}
			}
			break;
		}
	}

	// Populate form with selected history entry
	private void load_rec(int id) {
		// Reads loc_id rather than the id argument; the two are the same at the only call site.
		Cursor mCursor = mDbHelper.dbio_get("hist", loc_id);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				loc_slist = mCursor.getInt(mCursor.getColumnIndex("hist_slist"));
				loc_store = mCursor.getInt(mCursor.getColumnIndex("hist_store"));
				loc_ioid = mCursor.getInt(mCursor.getColumnIndex("hist_ioid"));
				loc_date = mCursor.getString(mCursor.getColumnIndex("hist_date"));
				loc_quantity = mCursor.getDouble(mCursor.getColumnIndex("hist_quantity"));
				loc_price = mCursor.getDouble(mCursor.getColumnIndex("hist_price"));
				loc_type = mCursor.getString(mCursor.getColumnIndex("hist_type"));
				loc_misc1 = mCursor.getString(mCursor.getColumnIndex("hist_misc1"));
				loc_misc2 = mCursor.getString(mCursor.getColumnIndex("hist_misc2"));
			}
		} 
		String pr_name = mDbHelper.get_product_name(loc_ioid);
		// Dates are stored in database form and converted for display; save_rec converts back with
		// "to_db".
		loc_date = utils.format_date(loc_date, "from_db");
		
		String store = mDbHelper.dbio_ret_string("select lstore_name from lstore where lstore_id = "+loc_store);
		
		tvName.setText(pr_name);
		etQuantity.setText(""+loc_quantity);
		etDate.setText(""+loc_date);
		
		// Diplay price with formatting if available
		String sPrice = utils.rsDouble(loc_price);
		if ( ! bfDisableMoneyFormat)
			sPrice = utils.fmtDecimal(2, sPrice);
			
		etPrice.setText(sPrice);
		display_store(store);
	}
	
	private void display_store(String sStore) {
		tvStore.setText(sStore);
		
		// Highlight as necessary
		int[] iColor = mDbHelper.dbio_getStoreColors(sStore);
		// A zero background from the store colour lookup is treated as unset and shown as white.
		if (iColor[0] == 0) iColor[0] = Color.WHITE;
		utils.setFieldColor(tvStore, Color.BLACK, iColor[0], iColor[1], iColor[2]);
	}

	// Return contents of popups and scanner to this module
	protected void popup_return(int RequestCode, int ResultCode, String return_string) {
		switch (RequestCode) {
		case RET_STORE_NAME:
			display_store(return_string);
			break;
		}
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			exit_module();
			// Back always closes this screen; returning false for every key leaves other keys to
			// default handling.
			return false;
		}
		return false;
	}

	public void exit_module() {
		finish();
	}

	// Process request for message display via the database module
	private void message(String s) {
		mDbHelper.message(s);
	}
	
// ++++++++++++++ The following Routines are not utilized ++++++++++++++++
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {}
	public void onNothingSelected(AdapterView<?> arg0) {}
// ++++++++++++++ End Of The following Routines are not utilized ++++++++++++++++

}
