/*
 * Presents a list of database maintenance actions and runs the chosen one against the shared myjdb
 * helper. A tap is mapped back to an option code by its label text. run_option either acts at
 * once, starts a background task, or opens zalert to ask for confirmation, using the option code
 * as the request code. onActivityResult passes a confirmed code to run_option_pt2, which runs SQL
 * deletes directly or starts doAsyncTask. Before each execute, the code sets vMESSAGE and vDOWHAT,
 * because the task reads both. OK_EXIT blocks leaving the screen while a task is running.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class database_maintenance extends ListActivity implements AdapterView.OnItemSelectedListener{
	private boolean bfDebug = false;
	private Utilities utils;
	private myjdb mDbHelper;
	private static final long VIBRATE_DURATION = 30;
	/**
	 * OK_EXIT is cleared in onPreExecute and set again in onPostExecute, and exit_module refuses
	 * to finish while it is false; VIBRATE is loaded once in onCreate.
	 */
	private boolean OK_EXIT = true, VIBRATE = false;
    /**
     * These codes serve both as zalert request codes and as vDOWHAT values, and they must stay
     * above zero because onListItemClick only acts on a positive code.
     */
    private static final int C_CLEAR_INVENTORY=1, C_CLEAR_PRODUCTS=3, C_CLEAR_RECIPES=5;
    private static final int C_REPAIR_INVENTORY=6, C_REPAIR_PRICES=7, C_REPAIR_PRICES_HIST=9, C_BUILD_PRICEBOOK=13;
    private static final int C_REPAIR_CATEGORIES=11, C_REPAIR_SHOPPINGLIST=15, C_LIST_DIR = 17, C_RESET_PACKAGES = 18;
    private static final int C_SETTINGS=99;
	
	/**
	 * The labels double as lookup keys: onListItemClick compares the tapped text against them, so
	 * each label must be distinct from the others.
	 */
	private final String SO_CLEAR_INVENTORY = "Clear Inventory", SO_CLEAR_PRODUCTS = "Clear Products";
	private final String SO_CLEAR_RECIPES = "Clear Recipes", SO_RESET_PACKAGES = "Reset Packages to defaults";  
	private final String SO_REPAIR_INVENTORY = "Repair Inventory", SO_REPAIR_PRICES = "Repair Prices";
	private final String SO_REPAIR_PRICES_HIST = "Repair Prices from History";
	private final String SO_REPAIR_CATEGORIES = "Repair Categories", SO_BUILD_PRICEBOOK = "Build Price Book";
	private final String SO_REPAIR_SHOPPINGLIST = "Recover Shoppinglist", SO_LIST_DIR = "List APK";
	
	/**
	 * vDOWHAT is read by doInBackground on the worker thread, so it has to be assigned before
	 * every execute call.
	 */
	private int vDOWHAT = 0;
	/**
	 * The array order is the on-screen row order; the empty strings show as blank rows that map to
	 * no action.
	 */
	String[] vOptions = new String[] { SO_CLEAR_INVENTORY,  				SO_CLEAR_PRODUCTS,  
					  SO_CLEAR_RECIPES,  	"",  SO_RESET_PACKAGES,  		"",
				      SO_REPAIR_INVENTORY,  SO_REPAIR_PRICES,
			          SO_REPAIR_PRICES_HIST, SO_REPAIR_CATEGORIES,  			SO_BUILD_PRICEBOOK,
					 SO_REPAIR_SHOPPINGLIST, "","" };

	/**
	 * vMESSAGE becomes the progress dialog text in onPreExecute, so callers set it just before
	 * starting the task.
	 */
	private String  vMESSAGE="Running update!";
	
	/**
	 * The task ignores its String arguments and chooses the job from vDOWHAT instead, so the
	 * strings passed to execute have no effect.
	 */
	private class doAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        	// This runs on the UI thread before the work starts, so a back press during the job
        	// sees OK_EXIT false.
        	OK_EXIT = false;
        	start_dialog( vMESSAGE );
        }

        @Override
        protected Boolean doInBackground(String... params) {
        	if( vDOWHAT == C_REPAIR_PRICES_HIST ) {
        		true_products_internal_price_hist();
        	}
        	else if( vDOWHAT == C_REPAIR_PRICES ) {
        		mDbHelper.true_products_internal_price();
        	}
        	else if( vDOWHAT == C_REPAIR_INVENTORY ) {
        		repair_inventory();
        	}
        	else if( vDOWHAT == C_BUILD_PRICEBOOK ) {
        		build_price_book();
        	}
        	else
        		reset( vDOWHAT );
        	// onPostExecute never reads this result.
        	return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	message("Finished!");
            OK_EXIT = true;
            // pbdialog is the dialog that start_dialog created in onPreExecute; because the dialog
            // is cancelable, the user can close it early while the job keeps running.
            pbdialog.dismiss();
        }
    }

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.more_list);
		
		//	CHECK FOR DATABASE
        mDbHelper = myjdb.getInstance( getApplicationContext() );
        // The helper is opened before any settings query below.
        mDbHelper.open();
        utils = new Utilities( this );
		
		// Both flags are read once here, so a change to these settings takes effect only when the
		// screen is recreated.
		VIBRATE = mDbHelper.isset_settings( "Vibrate on key press", "C" );
        bfDebug = mDbHelper.isset_settings( "Debug", "C" );
		initControls();
		set_color();
	}
	
	private void initControls() {
		TextView mtitle = (TextView) findViewById( R.id.btnTitle ); mtitle.setText( "Database Maintenance" );
		findViewById( R.id.btnLeft ).setVisibility( View.GONE );
		Button btnLeft = (Button) findViewById( R.id.btnLeft );
		btnLeft.setVisibility( View.VISIBLE ); 
		btnLeft.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) { exit_module(); }});
		// The font size is computed once and captured by the adapter, so every row uses the same
		// size.
		final int vFONT = utils.getDisplaySize( mDbHelper.pop_font() );
		findViewById(R.id.rlTabs).setVisibility( View.GONE );
     
		ListAdapter adapter = new ArrayAdapter<String>( this, R.layout.found_row, vOptions) {
			public View getView(int position, View convertView, ViewGroup parent ) {
			        View view = super.getView(position, convertView, parent);
			        TextView text1 = (TextView) view.findViewById(R.id.text1);
			        text1.setTextSize( vFONT );
			        return view;
				}
			};
		getListView().setAdapter( adapter );
		
	}

	// ListView click handler, position = selected item.
	public void onListItemClick( ListView parent, View v, int position, long id) {
	  super.onListItemClick( parent, v, position, id );
	  int vWHAT = 0;
	  playBeepSoundAndVibrate();
	  // position indexes vOptions directly, because the adapter was built from that array.
	  String vSTXT = vOptions[position]; 
	  if( vSTXT.equals( SO_CLEAR_INVENTORY) ) vWHAT = C_CLEAR_INVENTORY;
	  else if( vSTXT.equals( SO_CLEAR_PRODUCTS ) ) vWHAT = C_CLEAR_PRODUCTS;
	  else if( vSTXT.equals( SO_CLEAR_RECIPES ) ) vWHAT = C_CLEAR_RECIPES;
	  else if( vSTXT.equals( SO_REPAIR_INVENTORY ) ) vWHAT = C_REPAIR_INVENTORY;  
	  else if( vSTXT.equals( SO_REPAIR_PRICES ) ) vWHAT = C_REPAIR_PRICES;
	  else if( vSTXT.equals( SO_REPAIR_PRICES_HIST ) ) vWHAT = C_REPAIR_PRICES_HIST;
	  else if( vSTXT.equals( SO_REPAIR_CATEGORIES ) ) vWHAT = C_REPAIR_CATEGORIES;
	  else if( vSTXT.equals( SO_BUILD_PRICEBOOK ) ) vWHAT = C_BUILD_PRICEBOOK;
	  else if( vSTXT.equals( SO_REPAIR_SHOPPINGLIST ) ) vWHAT = C_REPAIR_SHOPPINGLIST;
	  else if( vSTXT.equals( SO_LIST_DIR ) ) vWHAT = C_LIST_DIR;
	  else if( vSTXT.equals( SO_RESET_PACKAGES ) ) vWHAT = C_RESET_PACKAGES;
	  else {
	      // A blank row does nothing, unless debug is enabled, in which case it opens ztest.
	      if( vSTXT.length() == 0 ) {
	    	  if( bfDebug )
	    		  startActivity( new Intent( this, ztest.class ));
	      }
	      vWHAT = 0;
	  }
	  if( vWHAT > 0 ) run_option( vWHAT, vSTXT );
	}
	
	/**
	 * An option ends up on one of three paths: categories are repaired at once; prices and price
	 * history start the task without asking; the rest add a question to vMessage and go through
	 * zalert. A code that matches no branch returns silently.
	 */
	private void run_option( int vWHAT, String vSTXT ) {
		String vMessage = "It is recommended that you backup your database before continung.\n" +
		 "Answering Yes will run Maintenance routine!\n";
		if( vWHAT == C_SETTINGS ) vMessage += "  Clear Settings?";
		if( vWHAT == C_CLEAR_INVENTORY ) vMessage += "Clear Inventory?";
		else if( vWHAT == C_CLEAR_PRODUCTS ) vMessage += " Using this option will also delete all Inventory and " +
							"clear any shopping lists!  Clear Products?";
		else if( vWHAT == C_CLEAR_RECIPES ) vMessage += "  Clear Recipes?";
		else if( vWHAT == C_REPAIR_INVENTORY ) vMessage += "  Repair Inventory?";
		else if( vWHAT == C_REPAIR_PRICES ) { vMESSAGE = "Repairing Prices!";
									vDOWHAT = C_REPAIR_PRICES;
									new doAsyncTask().execute( "exampledb", "exampledata" );
									return;
		}
		else if( vWHAT == C_REPAIR_PRICES_HIST ) { vMESSAGE = "Updating prices from history!";
									vDOWHAT = C_REPAIR_PRICES_HIST;
									new doAsyncTask().execute( "exampledb", "exampledata" );
									return;
		}
		else if( vWHAT == C_BUILD_PRICEBOOK ) vMessage += "\n\nBuild Price Book?";
		else if( vWHAT == C_REPAIR_CATEGORIES ) { mDbHelper.true_lcats();
				message("Categories repaired!");	return;}
		else if( vWHAT == C_REPAIR_SHOPPINGLIST ) {
			// The recovery needs the backup table shoppinglist_safe, so the code checks
			// sqlite_master for it and stops with a message when it is absent.
			if( mDbHelper.field_exists( "select tbl_name from sqlite_master where  tbl_name = 'shoppinglist_safe'" )) 
				vMessage += "  Repair Shoppinglist?"; 
			else { message("We cannot repair the shoppinglist at this time!"); return; }
		}
		else if( vWHAT == C_LIST_DIR ) list_dir();
		else if( vWHAT == C_RESET_PACKAGES ) vMessage += "Reset Packages to defaults?"; 
		else return;
	
		// The request code is the option constant, and onActivityResult hands it back to
		// run_option_pt2 to say which action was confirmed.
		Intent intent = new Intent( this, zalert.class );
		intent.putExtra( "alert_how", 2);
		intent.putExtra( "alert_string", vMessage );
		startActivityForResult(intent, vWHAT );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		Bundle bundle = null;
		// data can be null when zalert returns no intent; the exception is swallowed and bundle
		// stays null, which still lets the action run.
		try { bundle = data.getExtras(); }
		catch( Exception e ) {};

		if( resultCode == RESULT_OK ) {
			// An explicit TRUE value of "false" cancels even though the result code is RESULT_OK.
			if (bundle != null) { if( bundle.getString("TRUE").equals("false")) return; }
			run_option_pt2( requestCode );
		}
	}
	
	/**
	 * This runs only after the user has confirmed in zalert; the clear actions run synchronously,
	 * while inventory, price book and package reset are handed to the background task.
	 */
	private void run_option_pt2( int vWHAT ) {
		
 		if( vWHAT == 9999 ) { mDbHelper.reset_settings(); }
		else if( vWHAT == C_CLEAR_INVENTORY ) {
			mDbHelper.dbio_raw( "delete from items" ); 
			message( "Inventory cleared!" );
		}
		else if( vWHAT == C_CLEAR_PRODUCTS ) { 
			// Shopping lists, saved lists and inventory are emptied before products, matching the
			// warning in the confirmation text that clearing products also removes these.
			mDbHelper.dbio_raw( "delete from shoppinglist" );
			mDbHelper.dbio_raw( "delete from savedlist" ); 
			mDbHelper.dbio_raw( "delete from items" );
			mDbHelper.dbio_raw( "delete from products" ); 
			message( "Products cleared!" ); 
		}
		else if( vWHAT == C_CLEAR_RECIPES ) { 
			mDbHelper.dbio_raw( "delete from rcph" );
			mDbHelper.dbio_raw( "delete from rcpi" ); 
			mDbHelper.dbio_raw( "delete from rcpd" ); 
			mDbHelper.dbio_raw( "delete from rcpil" ); 
			message( "Recipes cleared!" ); 
		}
		else if( vWHAT == C_REPAIR_INVENTORY ) {  	
			vMESSAGE = "Repairing Inventory!";
		    vDOWHAT = C_REPAIR_INVENTORY;
		    new doAsyncTask().execute( "notused", "notused" );
		}
		else if( vWHAT == C_REPAIR_SHOPPINGLIST ) { repair_shoppinglist(); }
		else if( vWHAT == C_BUILD_PRICEBOOK ) {
			vMESSAGE = "Building Price Book!";
		    vDOWHAT = C_BUILD_PRICEBOOK;
		    new doAsyncTask().execute( "exampledb", "exampledata" );
		}
		else if( vWHAT == C_RESET_PACKAGES ) {
			vMESSAGE = "Reset Packages to defaults";
		    vDOWHAT = C_RESET_PACKAGES;
		    new doAsyncTask().execute( "exampledb", "exampledata" );
		}
	}
	
	/**
	 * The parameter shadows the field of the same name; doInBackground passes the field's value
	 * in.
	 */
	private void reset( int vDOWHAT ) {
		if( vDOWHAT == C_RESET_PACKAGES )
			mDbHelper.init_packages();

	}
	
	/**
	 * Copies the backup rows back into shoppinglist by column position, since the insert names no
	 * columns. Each SELECT yields seventeen values, so both layouts must match the column order of
	 * shoppinglist, with the trailing empty strings filling its last three columns.
	 */
	private void repair_shoppinglist() {
		String insert_str = "";
		// If the backup has sl_expires, it uses the newer column set; otherwise the older misc and
		// incart columns are mapped into those positions.
		if( mDbHelper.field_exists_name( "shoppinglist_safe", "sl_expires" ) )
			insert_str = "insert into shoppinglist select shoppinglist_safe._id, " +
			" sl_cart, sl_io_id, sl_quantity, sl_crossed, sl_quantity, " +
			" sl_note, sl_price, sl_coupon, sl_taxable, sl_expires, " +
			" sl_sale, sl_deposit, " + " sl_unit, " + " '', '', ''  " +
			" from shoppinglist_safe left join products on ( products._id = sl_io_id )";
		else
			insert_str = "insert into shoppinglist select shoppinglist_safe._id, " +
			" sl_cart, sl_io_id, sl_quantity, sl_crossed, sl_quantity, " +
			" sl_note, sl_price, sl_coupon, '', sl_incart, " +
			" sl_misc2, sl_taxable, " + " sl_misc1, " + " '', '', ''  " +
			" from shoppinglist_safe left join products on ( products._id = sl_io_id )";
		
		mDbHelper.run_convert( insert_str );
		
		message( "Complete" );
	}
	
    /**
     * Writes product prices from SHOP history in two passes. The first pass walks rows sorted by
     * product, store and newest date, and updates on the first row of each product and of each new
     * store within it, which is that pair's newest purchase. The second pass repeats the update
     * for the rows dated at each product's newest history entry, so the most recent purchase is
     * applied last.
     */
    public void true_products_internal_price_hist() {
    	String hist_ioid="", hist_store="", hist_price="", hist_qty="", sname="";
      	String select_stmt = " select hist_ioid, hist_store, hist_price, hist_date, hist_quantity, prod_unit, lstore_name from hist, products" +
			" left join lstore on ( lstore_id = hist_store ) " +
			" where hist_ioid = products._id " +
			" and hist_type = 'SHOP' order by hist_ioid, hist_store, hist_date desc ";
    	
     	Cursor cr_products = mDbHelper.dbio_rselect( select_stmt );
       	// Both start at "0", so the first row counts as a new product unless its product id is 0.
       	String hd_ioid="0", hd_store="0";
       	
     	if( cr_products.moveToNext() ) {
    		do {
    			hist_ioid = cr_products.getInt(0)+"";
    			hist_store = cr_products.getInt(1)+"";
    			hist_price = cr_products.getDouble(2)+"";
    			String hd_date = cr_products.getString( 3 );
    			hist_qty = cr_products.getDouble(4)+"";
    			String hist_size = cr_products.getString( 5 );
    			String hd_scheme = "";
    			sname = cr_products.getString( 6 );
    			sname = utils.vS( sname );
    			
    			// For rows (5, store 1, newest), (5, store 1, older), (5, store 2), (8, store 2),
    			// updates happen on rows one, three and four; row two is skipped as the same
    			// product and store.
    			if( hd_ioid.equals( hist_ioid ) ) {
    				if( !hd_store.equals( hist_store )) { /* new store */
    					mDbHelper.update_productsPrice( Integer.parseInt( hist_ioid ), 
    							Double.parseDouble( hist_price ), Double.parseDouble( hist_qty ), 
    							hist_size, sname, hd_date, Integer.parseInt(hist_store),  hd_scheme );
   					}
    			}
    			else { /* new product */
    					mDbHelper.update_productsPrice( Integer.parseInt( hist_ioid ), 
       							Double.parseDouble( hist_price ), Double.parseDouble( hist_qty ), 
    							hist_size, sname, hd_date, Integer.parseInt(hist_store),  hd_scheme );;
    			}
    			// hd_store is refreshed on every row, but it is only compared when the product id
    			// is unchanged.
    			hd_store = cr_products.getInt(1)+"";
    			
    			hd_ioid = hist_ioid;
    		} while (cr_products.moveToNext());
        }

     	//double up for last transaction
     	select_stmt = " select hist_ioid, hist_store, hist_price, hist_date, hist_quantity, prod_unit, lstore_name from hist myhist, products" +
		" left join lstore on ( lstore_id = hist_store ) " +
		" where hist_ioid = products._id " +
		" and hist_type = 'SHOP'" +
		" and hist_date =  ( select max( hist_date ) d " +
				"  from hist h  where h.hist_ioid = myhist.hist_ioid " +
				" ) order by hist_ioid ";

     	// The subquery takes the maximum date over all history rows for the product, whatever
     	// their type, while the outer query keeps only SHOP rows.
     	cr_products = mDbHelper.dbio_rselect( select_stmt );
     	if( cr_products.moveToNext() ) {
    		do {
    			hist_ioid = cr_products.getInt(0)+"";
    			hist_store = cr_products.getInt(1)+"";
    			hist_price = cr_products.getDouble(2)+"";
    			String hd_date = cr_products.getString( 3 );
    			hist_qty = cr_products.getDouble(4)+"";
    			String hist_size = cr_products.getString( 5 );
    			String hd_scheme = "";
    			sname = cr_products.getString( 6 );
    			sname = utils.vS( sname );
    			
    			mDbHelper.update_productsPrice( Integer.parseInt( hist_ioid ), 
       							Double.parseDouble( hist_price ), Double.parseDouble( hist_qty ), 
    							hist_size, sname, hd_date, Integer.parseInt(hist_store),  hd_scheme );;
    		} while (cr_products.moveToNext());
        }
    	cr_products.close();
	}
    
	/**
	 * Rebuilds the price book: for each pr_link, the cheapest 'P' price row is copied as a row
	 * with store -1.
	 */
	private void build_price_book() {
		// The old book rows are removed first, so the select below doesn't read them back as
		// candidates or duplicate them.
		mDbHelper.dbio_raw( "delete from prices where pr_store = -1" );
		String select_stmt = "select * from prices " +
				" where pr_type = 'P' order by pr_link, pr_unitcost";
		// old_link starts at 0, so a link of 0 never gets a book row.
		int old_link = 0, link = 0;
		String upc="", ppi="", pinc="", size="";
		Cursor c = mDbHelper.dbio_rselect( select_stmt );
		if( c.moveToNext() ) {
			do {
				// The columns are read by position from select *, so these indexes depend on the
				// column order of prices.
				link = c.getInt(1);
				upc = c.getString(3);
				size = c.getString(5);
				ppi = c.getString(6);
				pinc = c.getString(7);

				// The rows are sorted by unit cost within each link, so the first row of a link is
				// its cheapest; for costs 1.20 and 0.95 on link 7, the 0.95 row is copied.
				if( old_link != link ) {
					String insert_stmt = "insert into prices values( "+
							"null, "+ link +",'P','"+ sql_quote( upc ) +"'," +
							"-1,'"+ sql_quote( size ) +"','"+ sql_quote( ppi ) +"'," +
							"'"+ sql_quote( pinc ) +"',0)";
					mDbHelper.dbio_raw( insert_stmt );
				}
				old_link = link;
			}while( c.moveToNext() );			
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal.
	private String sql_quote( String value ) {
		return value == null ? null : value.replace( "'", "''" );
	}
	
	/**
	 * Moves inventory items whose location id matches no liloc row onto one existing location.
	 */
	private void repair_inventory() {
		// The lookup query sorts liloc ids ascending, so its first row is the lowest location id.
		int c = mDbHelper.dbio_rlookup( "select _id from liloc order by _id" );
		mDbHelper.dbio_raw( "update items " +
			" set items_iloc = " + c + " where items_iloc not in "
			+ " ( select liloc._id from liloc "
			+ " where liloc._id = items_iloc ) " );
	}

    /**
     * These two selection callbacks are empty; list taps are handled by onListItemClick.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
    
    public void onNothingSelected(AdapterView<?> parent) {}

 	private void set_color() {
		findViewById( R.id.llScreen ).setBackgroundColor( Color.BLACK );
		// setTheme is called after setContentView, once the views already exist.
		setTheme( R.style.WhiteText );
  	}

    private void message( String vMess ) {
    	mDbHelper.message( vMess );
    }

    private void playBeepSoundAndVibrate() {
    	// Despite its name, the method only vibrates, for VIBRATE_DURATION milliseconds, and only
    	// when the setting is on.
    	if( VIBRATE  ) {
    		Vibrator vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
    		vibrator.vibrate( VIBRATE_DURATION );
    	}
  }
  
  	/**
  	 * While a task is running, exiting only shows a message instead of finishing the activity.
  	 */
  	private void exit_module() {
  		if( OK_EXIT )
  			finish();
  		else
  			message( "Still busy!" );
   	}
  	
	/**
	 * A new dialog is created for every run and stored in pbdialog, replacing the reference
	 * onPostExecute will dismiss.
	 */
	private void start_dialog( String in_message ) {
		pbdialog = new ProgressDialog( this );            	 		
		pbdialog.setCancelable( true );
		pbdialog.setMessage( in_message );
		pbdialog.show();
	}
	private ProgressDialog pbdialog;
	
	private void list_dir() {
		
	}
	
}
