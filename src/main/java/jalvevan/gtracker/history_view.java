/*
 * Shows the purchase history of one product. onCreate takes the product id and name from the
 * intent extras and opens the shared database helper. It then sets up the title, back arrow and
 * name field, and fills the list from the hist table. When proKey() returns true, it also fills a
 * panel with the product's last purchase and generic price; otherwise that panel is hidden. The
 * list cursor is kept in my_Cursor until exit_module closes it.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class history_view extends Activity {
	// Miscellaneous Screen stuff
	private ListView myListView;

	// Cursor and Database Pointer
	private Cursor my_Cursor;
	private myjdb mDbHelper;
	
	// String formatting instance
	private Utilities utils;

	// Instance Variables
	private int loc_pr_id = 0;
	private String loc_item_name ="";
	private boolean bfProKey = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove default title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.history_view);
		
		// Initialize database instance
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		utils = new Utilities(this);
		
		// Processing calling parameters
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stays 0 when no extras are passed, so the queries below then match product id 0.
			loc_pr_id = extras.getInt("loc_pr_id");
			loc_item_name = extras.getString("loc_name");
		}
		
		// Read once here; it decides whether fillProductData runs or the llProKey panel is hidden.
		bfProKey = mDbHelper.proKey();

		initControls();
		fillData();
		if (bfProKey)
			fillProductData();
		else {
			View myOFView;
			myOFView = findViewById(R.id.llProKey);
			myOFView.setVisibility(View.GONE);
		}
	}

	// ---------- This method is used to load and display selected item -----
	private void initControls() {
		
		((Button) findViewById(R.id.btnTitle)).setText("Shopping History");
		
		// Get handle to the items
		Button btnLeft;

		View myOFView;

		// The default left button is hidden and replaced by the arrow button, which leaves the
		// screen.
		myOFView = findViewById(R.id.btnLeft);
		myOFView.setVisibility(View.GONE);
		
		btnLeft = (Button) findViewById(R.id.btnArrowLeft);
		btnLeft.setVisibility(View.VISIBLE);
		
		// Bind listeners
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exit_module();
			}
		});
		
		myListView = (ListView) findViewById(R.id.my_ListView);
		
		EditText etName = (EditText) findViewById(R.id.etName);
		etName.setVisibility(View.VISIBLE);
		etName.setText(loc_item_name);
	}
	
	/**
	 * Builds one row per history entry for loc_pr_id, newest date first and then by store name;
	 * each row shows a label such as "03-15-2024  :   storename".
	 */
	private void fillData() {
		// This is my primary query
		String sql = " select hist._id _id, hist_quantity qty," +
				"strftime( '%m-%d-%Y', hist_date) ||'  :   ' || COALESCE( lstore_name , '') name," +
				" hist_price price " +
				" from hist, products " +
					" left join lstore " +
						"  on ( hist_store = lstore_id " +
							"  ) " +
				" where " +
					" ( hist_ioid = products._id ) and ( hist_ioid = "+loc_pr_id+" )" +
				" order by hist_date desc, lstore_name ";

		// The activity manages this cursor's lifecycle, and exit_module also closes it.
		my_Cursor = mDbHelper.dbio_rselect(sql);
		startManagingCursor(my_Cursor);

		// Take the Item_Name from Table and display accordingly
		String[] from = { "name" };
		// Only the combined date/store column "name" is bound to the row layout; qty and price go
		// to the adapter through the cursor.
		int[] to = { R.id.text1 };

		// Now create an array adapter and set it to display using my layout
		genericDisplayAdapter adapter = new genericDisplayAdapter(this,
				R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font(), "1 37");
		
		myListView.setAdapter(adapter);
	}

	/**
	 * The left join keeps the product row even when it has no generic price row (pr_store = -1);
	 * columns 4 to 7 then come back null.
	 */
	private void fillProductData() {
		String prod_last_store = "";
		String prod_last_price = "";
		String prod_last_date = "";
		String prod_last_qty = "";
		String generic_price = "";
		String generic_unit = "";
		String generic_unitcost = "";
		String generic_date = "";
		
		// Get info from both product record and generic price record all at once
		String sql = " select prod_last_store,prod_last_price,prod_last_date,prod_last_qty,"+
				"pr_price,pr_unit,pr_unitcost,pr_date " +
				"from products left join prices on ( products._id = pr_link and pr_store = -1) " +
				"where products._id = "+loc_pr_id;
		
		Cursor ff = mDbHelper.dbio_rselect(sql);
		// With no matching product, every field keeps its empty-string default, and the money
		// values are formatted from those blanks.
		if (ff.moveToFirst()) {
			prod_last_store = ff.getString(0);
			prod_last_price = ff.getString(1);
			prod_last_date = utils.format_date(ff.getString(2), "from_db");
			prod_last_qty = ff.getString(3);
			generic_price = ff.getString(4);
			generic_unit = ff.getString(5);
			generic_unitcost = ff.getString(6);
			generic_date = utils.format_date(ff.getString(7), "from_db");	
		}
		
		// Used to format both money values
		int iDecimals = mDbHelper.get_decimal_places();
		
		// Both prices use the same decimal-place setting read just above.
		prod_last_price = utils.fmt_money("", prod_last_price, false, iDecimals);
		generic_price = utils.fmt_money("", generic_price, false, iDecimals);
		
		((TextView) findViewById(R.id.etLastStore)).setText(prod_last_store);
		((TextView) findViewById(R.id.etLastDate)).setText(prod_last_date);
		((TextView) findViewById(R.id.etLastQty)).setText(prod_last_qty);
		((TextView) findViewById(R.id.etLastPrice)).setText(prod_last_price);
		
		((TextView) findViewById(R.id.etPrice0)).setText(generic_price);
		((TextView) findViewById(R.id.etUnit0)).setText(generic_unit);
		((TextView) findViewById(R.id.etCalc0)).setText(generic_unitcost);
		((TextView) findViewById(R.id.etDate0)).setText(generic_date);
		
		// Close the dangling cursor
		ff.close();
	}

	/**
	 * Called by the back-arrow button; closes the list cursor before the activity finishes.
	 */
	public void exit_module() {
		my_Cursor.close();
		finish();
	}
}
