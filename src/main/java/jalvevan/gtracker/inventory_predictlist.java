/*
 * Builds a predicted shopping list from each product's recent rate of use. The Go button reads a
 * trip horizon in days and queries products whose last purchased quantity is above current stock.
 * For each one it estimates units used per day since that purchase. Any product whose expected use
 * before the trip would take stock below its reorder level is added to the saved list named
 * "Predicted List". Counts of reviewed, predicted and not-needed products are then shown. The View
 * button, visible only when something was predicted, opens that list; otherwise an alert reports
 * that nothing is needed.
 */
package jalvevan.gtracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Predict shopping list based on estimated use per day
 */
public class inventory_predictlist extends Activity{
	
	private TextView tvReviewed;
	private TextView tvPredicted;
	private TextView tvNotNeeded;
	private EditText etDays;
	private Button btnView;
	private myjdb mDbHelper;
	private Utilities utils;
	
	/**
	 * Per-row working values, overwritten for every cursor row in build_list; days_to_trip keeps
	 * its value after a run so nolistneeded can quote it in the alert.
	 */
	String name = "";
	String brand = "";
	String ldate = "";
	int iqty = 0;
	int rqty = 0;
	int lqty = 0;
	double units_per_day = 0;
	int uqty = 0;
	int ioid = 0;
	int tday = 0;
	int lday = 0;
	int days = 0;
	int days_to_trip = 0;
	double ddays;
	
	Cursor c;

	@Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.predictlist);
	    	utils = new Utilities(this);
	        mDbHelper = myjdb.getInstance(getApplicationContext());       
			mDbHelper.open();
	        initControls();
	 }
	 
	 private void initControls() {
	        Button btnGo = (Button) findViewById(R.id.btn_go);
	        btnView = (Button) findViewById(R.id.btn_view);
	        etDays = (EditText) findViewById(R.id.xmlDays);
	        
	        TextView tvTitle = (TextView)findViewById(R.id.btnTitle);
	        tvTitle.setText("Predict Shopping List");
	        
	        // The horizon defaults to one week, and View stays hidden until a run predicts at
	        // least one product.
	        etDays.setText("7");
	        btnView.setVisibility(View.INVISIBLE);
	        
	        tvReviewed = (TextView) findViewById(R.id.xmlReviewed);
	        tvPredicted = (TextView) findViewById(R.id.xmlPredicted);
	        tvNotNeeded = (TextView) findViewById(R.id.xmlNotNeeded);
	        
	        btnGo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					build_list();
				}
	        });	         
	        Button btnExit = (Button) findViewById(R.id.btnLeft);
	        btnExit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					exit_module();
				}
	        });		
	        
	        btnView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					view_list();
				}
	        });
	        Button btnHelp = (Button)findViewById(R.id.btnOptions);
	        btnHelp.setOnClickListener(new OnClickListener() {
	 			public void onClick(View v) {
				// SHOW HELP
	            	menu_help(); 
	 			}
	        });
	 }
	 
	 private void build_list(){
		message("Calculating list!");
		// Today's date is formatted like prod_last_date (MM/dd/yy), so the query can exclude
		// products last bought today by a plain string comparison.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat dbDateFormat = new SimpleDateFormat("MM/dd/yy");
	 	Date date = new Date();
	 	String today = dbDateFormat.format(date);
	 	
	 	String sdays = etDays.getText().toString();
	 	int reviewed = 0;
	 	int predicted = 0;
	 	int not_needed = 0;
	 	
	 	tvReviewed.setText("");
	 	tvPredicted.setText("");
	 	tvNotNeeded.setText("");
	 	
	 	// days to trip 
	 	try{
	 		// Non-numeric input becomes -1 so it takes the same rejection path as a negative
	 		// count; zero is accepted.
	 		days_to_trip = Integer.parseInt(sdays);
	 	}catch(NumberFormatException ex){
	 		days_to_trip = -1;
	 	}
	 	if(days_to_trip < 0){
	 		message("Invalied number of days!");
	 		return;
	 	}
	 	
	 	// uqty is the number of units used since the last purchase (last purchased quantity minus
	 	// current stock). ldate turns the MM/dd/yy last date into a 20yy-MM-dd string so julianday
	 	// gives a day number comparable with today. The filters keep only products with a positive
	 	// last quantity, some use, a reorder level and a last date other than today.
	 	c = mDbHelper.dbio_rselect( "" +
"select io_id, prod_brand, prod_name, prod_last_date," +
"prod_last_qty,prod_reorder,  prod_note, price, prod_taxable, quantity, "+ 
"prod_last_qty - quantity uqty, julianday('now') today, " +
"julianday('20'  || substr(prod_last_date,7,2 ) ||'-'|| substr(prod_last_date,1,2 ) ||'-'|| substr(prod_last_date,4,2)) ldate from products, items " +
"where products._id = io_id  " +
"and prod_last_date > ''  " +
"and prod_last_qty > 0 " +
"and prod_last_date <> '" + today + "' and prod_last_qty > quantity " +
" and prod_reorder > 0 "+
" order by prod_brandname"
);
	 	String list_name = "Predicted List";
	 	// Earlier predictions are deleted first, so each run replaces the predicted list rather
	 	// than adding to it.
	 	mDbHelper.dbio_delete_all("savedlist", " savl_name = '" + list_name +"'");
	 	if (c.moveToFirst()) {
		 	do{
		 		reviewed ++;
		 		ioid = c.getInt(c.getColumnIndex("io_id"));
		 		name = c.getString(c.getColumnIndex("prod_name"));
		 		brand = c.getString(c.getColumnIndex("prod_brand"));
		 		String note = c.getString(c.getColumnIndex("prod_note"));
		 		String price = c.getString(c.getColumnIndex("price"));
		 		String taxable = c.getString(c.getColumnIndex("prod_taxable"));
		 		ldate = c.getString(c.getColumnIndex("prod_last_date"));
		 		lqty = c.getInt(c.getColumnIndex("prod_last_qty"));
		 		iqty = c.getInt(c.getColumnIndex("quantity"));
		 		rqty = c.getInt(c.getColumnIndex("prod_reorder"));
		 		uqty = c.getInt(c.getColumnIndex("uqty"));
		 		// The Julian day numbers are read as ints, so days is the whole-day gap since the
		 		// last purchase.
		 		tday = c.getInt(c.getColumnIndex("today"));
		 		lday = c.getInt(c.getColumnIndex("ldate"));
		 		
		 		days = tday - lday;
		 		ddays = new Double(days);
		 		units_per_day = uqty / ddays;
		 		// A product is predicted when its expected use over the horizon exceeds the stock
		 		// above its reorder level. Example: 6 units used over 3 days gives 2 per day, so a
		 		// 7-day horizon needs 14. With stock 10 and reorder level 2, only 8 can be spent,
		 		// and since 14 > 8 the product is added.
		 		if ((days_to_trip * units_per_day) > (iqty-rqty)) {
		 			predicted ++;
		 			String note2 = "";
		 			mDbHelper.manage_savedlist(list_name, ioid, 1, note, price, taxable, note2, "", 0);
		 		} else {
		 			not_needed ++;
		 		}		 		
		 		
		 	}while(c.moveToNext());
	 	}
	 	utils.rsInt(reviewed);
	 	tvReviewed.setText(Integer.toString(reviewed));
	 	tvPredicted.setText(Integer.toString(predicted));
	 	tvNotNeeded.setText(Integer.toString(not_needed));
	 	c.close();
	 	// View only makes sense when the list received rows; with none, the user is told directly
	 	// instead.
	 	if (predicted > 0) {
	 		btnView.setVisibility(View.VISIBLE);
	 	} else {
	 		nolistneeded();
	 		btnView.setVisibility(View.INVISIBLE);
	 	}
	 }//end build list
	 
	 private void view_list(){
 		Intent i = new Intent(this, saved_lists.class);
 		i.putExtra("run_how", 6);
 		startActivity(i);
	 }
	 private void nolistneeded(){
	 	Intent i = new Intent(this, zalert.class);
	 	i.putExtra("alert_how", 3);
	 	i.putExtra("alert_string", "No inventory needed within " + days_to_trip + " days");
	 	startActivity(i);		 
	 }
	 
	 
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu)
	  {
	    super.onCreateOptionsMenu(menu);
	    menu.add(Menu.NONE, 1, Menu.NONE, "Help");
	    return true;
	  }
	  @Override
	  public boolean onMenuItemSelected(int featureId, MenuItem item)
	  {
	    // Handle all of the possible menu actions.
	    switch (item.getItemId())
	    {
	    	
	      case 1: 	
	    	
	    	  break;
	    }
	    return super.onMenuItemSelected(featureId, item);
	  }
	 	  
	  /**
	   * Displays Help file for this module
	   */
	    private void menu_help(){
	      	Intent i = new Intent(this, help.class);
	      	i.putExtra("HHOW",1);
	      	i.putExtra("HFILE","h_predictlist");
	      	i.putExtra("HTITLE", "Predicted Lists");
	      	startActivity(i);     
	      	
	    }	  
	  /**
	   * This allows us to intercept the use of the hard
	   * buttons. Used this to catch the use of the <- key
	   * to exit the program.
	   */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent msg) {
	        // Back finishes the activity; every key returns false, so this method never reports a
	        // key event as consumed.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		exit_module();
	    		return false;
	    	}
	        return false;
	    }
	    
	    public void exit_module(){
	    	finish();
	    }  	 	    
	    
	    private void message(String display_text){
	    	mDbHelper.message(display_text);		
	    }	
}
