/*
 * Runs one web backup or restore as a chain of steps sharing instance fields. onCreate takes the
 * "BACKUP" mark and reads the extras. initiateRun checks the profile and starts a worker thread
 * running run_program, which picks the script and label for runWhat and either POSTs local rows
 * through backup_records or fetches records into reload_lines through restore_products. A backup
 * then exits. A restore opens zalert, whose answer reaches onActivityResult, sets loadHow and
 * starts run_load's second thread, where run_program2 hands reload_lines to the matching loader.
 * exit_module ends every path and returns returnMessage as RETURN_MESS.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Downloads a product and price backup for this user or the selected buddy, asks whether to merge
 * or replace, and then writes the records into the local database.
 * The same screen serves every web backup/restore code ("run_what", Constants BK_*): a backup
 * POSTs the table as "~" records of "|" fields, a restore reads them back the same way.
 */
public class backup_pt2 extends Activity {

	/**
	 * Request code of the zalert opened by prompt_for_load; onActivityResult ignores results under
	 * any other code.
	 */
	private static int RESTORE = 2;	
	String getData;
	
	private myjdb mDbHelper; 

	private boolean bfDEBUG = false;
	
	private Utilities utils;
	
	String base_url = "";
	/**
	 * Full address of the current request, built in get_data and written to the debug log.
	 */
	String send_url;
	/**
	 * A Constants BK_* code or a bare number from the "run_what" extra. getInt gives 0 when the
	 * key is missing, and 0 reaches run_program's default branch.
	 */
	private int runWhat = 0;
	
	TextView tvSub, tvTitle;
	int v_id;
	/**
	 * Records of the current restore, one per "~" piece. restore_products writes them on the first
	 * worker thread and the loaders read them on the second; for products, they are replaced by
	 * the price records part way through the load.
	 */
	String[] reload_lines = null;

	/**
	 * Decides whose records get_data asks for: true sends the local account as custname and
	 * fromcust, false sends the active buddy.
	 */
	private boolean MYDATA = false;
	/**
	 * The alert's answer, false for Merge and true for Replace, passed to the loaders as option.
	 */
	private boolean loadHow = false;

	/**
	 * Local account, read by load_profile; custid and passwd go out with every request, whether
	 * for own or buddy data.
	 */
	private String loc_custid = "";
	private String loc_passwd = "";
	private String loc_cname = "";	
	/**
	 * Active buddy; both stay empty when no buddy row is selected, and buddy requests then send an
	 * empty fromcust and fromname.
	 */
	private String bud_custid = ""; 
	private String bud_alias = "";

	/**
	 * Scratch values for the product being loaded. restore_products_pt2 assigns every one of them
	 * for each accepted line before calling manage_Products, so nothing carries over between
	 * records.
	 */
	String v_barcode ="", v_brand="", v_name="", v_size="", v_namebrand="", v_brandname="", v_category="";
	int  v_location=1,  v_primary_id=0;
	Double   v_reorder=0.0;
	String v_price="", v_price1="", v_price2="", v_price3="", v_price4="",
			v_price5="", v_price6="", v_taxable="", v_note="", v_laststore="", v_lastprice="",
			v_lastdate="", v_lastqty="", v_primary="", v_generic="", v_weight="", v_pkg="",
			v_container="", v_lastcrate1 = "", v_lastcrate2 = "", v_misc1="", v_misc2="", v_misc3="";
	int v_bulk = 0;

	//prices
	String v_units="", v_perishable = "", v_allstores = "", v_stores = "";
	String v_inv_type = "", v_quantity= "";
	
	String v_dprice="", v_unit="", v_coupon="", v_coupon_type="", v_onsale="";

	/**
	 * Scratch values for one price line, assigned in full before each manage_Prices call.
	 */
	String v_pr_link="", v_pr_type="", v_pr_date="", v_pr_store="", v_pr_price="", v_pr_unit="", v_pr_unitcost="", v_pr_savings="";

	//FP
	String  v_serving_size="",v_calories="",v_fat_calories="",v_total_fat="",
			v_saturated_fat="",v_cholesterol="",v_sodium="",v_total_carbs="",
			v_fiber="",v_sugars="",v_protein="",v_gluten_free="";
	//FP
	
	private String DBBACKUP = "/dbbackup_prodfull3.php";
	private String reqType = "restore";		// "backup", "restore", or "" when the code is not served
	/**
	 * Sent as "emailonly" on every request; only BK_EMAIL_INVENTORY sets it to "true".
	 */
	private String emailOnly = "false";
	/**
	 * The "data" field of a backup POST, rebuilt by backup_records on each call.
	 */
	private String sendData = "";
	/**
	 * Plural label for the alert question and the loading title; it stays "Products" unless
	 * run_program sets another for the code.
	 */
	private String vWHAT = "Products";
	/**
	 * LOAD_LIST: the list name that filters a shopping-list backup through bld_records' match, and
	 * the saved list that a shopping-list restore writes into.
	 */
	private String loadList = "";
	/**
	 * DISPLAY_CHECKED, read only by the shopping-list backup query.
	 */
	private int vCHECKED = 0;
    private boolean Found = false;
    /**
     * Becomes RETURN_MESS. get_data sets it from the server reply, the loaders overwrite it with
     * their counts, and exception_mess sets the access error.
     */
    private String returnMessage = "";
    private String invalidMessage = "";
    String currentLine = "";
    String[] reload_data = null;
	boolean saved = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The progress layout supplies the title and subtitle views that initiateRun and run_load
		// fill in.
		setContentView(R.layout.progressdialog);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();		
		
        utils = new Utilities(this);
		
		// Read once; it gates the logmess output and the request dump in get_data.
		bfDEBUG = mDbHelper.isset_settings("Debug","C");
		
		// The "BACKUP" setting marks a run in progress. A second start while it says "running"
		// leaves at once, so two restores cannot load the tables together.
		String status = mDbHelper.pop_settings("BACKUP", "S");
		// Only the exact stored text "running" blocks a start.
		if (status.equals("running")) {
			exit_module();
			return;
		}
		else {
			saved = false;
			mDbHelper.put_settings("BACKUP", "running", "S");			
		}
		
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
		
		    runWhat = extras.getInt("run_what");
		    loadList = utils.vS(extras.getString("LOAD_LIST"));
		    vCHECKED = extras.getInt("DISPLAY_CHECKED");
			// initiateRun dispatches on runWhat, so it must come after the extras are read.
			initiateRun();
			
		}
		
	} 
	
	private void initiateRun() {
		
		String title = "";
		String subtitle = "Loading Data...";
		
		// Only the subtitle differs by code; every title here is "Please Wait".
		switch(runWhat) {
							  
		  case Constants.BK_RESTORE_PRODUCTS :
		  title = "Please Wait";
		  subtitle = "Downloading Products...";
		  break;		
		  
		  case Constants.BK_RESTORE_BUDDY_PRODUCTS:
		  title = "Please Wait";		  
		  subtitle = "Downloading Buddy Products...";
		  break;
		  
		  default:
		  title = "Please Wait";
          break;
		  
		  }

		// Run code 21 needs no profile. Every other code needs the local account row before it can
		// contact the server.
		if (runWhat != Constants.BK_INIT_PRODUCTS && ! load_profile()) {
			message("Profile must be built before using this operation!");
			exit_module();
			return;
		}	
		
		((TextView) this.findViewById(R.id.title)).setText(title);
		((TextView) this.findViewById(R.id.subtitle)).setText(subtitle);
		
			// The request runs on a new thread so that the UI thread does not wait on the network.
			Thread thread = new Thread() {
	            @Override
	            public void run() {
	            	  
					// Download errors are swallowed so that the user is always asked by the alert.
					// With no records it shows the error or "No items found".
					try {	          	  
			    	  run_program();
					} catch (Exception e) { }
	              
	                // A restore always asks through the alert, whether or not records were found. A
	                // backup, or a code that is not served, returns at once.
	                if (!reqType.equals("restore")) {
	                   exit_module();
	                } 
	                else {
	                   prompt_for_load();
	                }
	                
	            }
	        };
	        thread.start();	
	}
	
	/**
	 * Sets the address and label for runWhat, then either sends a backup or fetches a restore.
	 * reqType stays "restore" unless backup_records or the default branch changes it.
	 */
	private void run_program() {
	
		// The server host is fixed here, and get_data builds an https address from it.
		base_url = "www.backup-server.example";
		// Own data is the default; only the buddy codes below clear MYDATA.
		MYDATA = true;
		switch(runWhat) {
		
	      // 10 takes the same path as BK_RESTORE_PRODUCTS.
	      case 10 :
	      case Constants.BK_RESTORE_PRODUCTS :
	      MYDATA = true;	      
	      // restore_products only fetches the records; nothing is written until the user answers
	      // the alert.
	      restore_products("products");
	      break;	      
	  		
	      case Constants.BK_RESTORE_BUDDY_PRODUCTS:
     	  MYDATA = false;	      
	      restore_products("products");
	      break;
	      
	      // 12 takes the same path as BK_BACKUP_PRODUCTS.
	      case 12 :
	      case Constants.BK_BACKUP_PRODUCTS :
	      // The 55 product columns, 0 to 54, are the positions restore_products_pt2 reads back,
	      // and the 9 price columns are the exact field count it requires for a price line.
	      backup_records("products", "", "select _id, prod_barcode, prod_brand, prod_name, prod_size, prod_category, prod_location, prod_reorder,"
	    		  + " price, price1, price2, price3, price4, price5, price6, prod_taxable, prod_note, prod_last_store, prod_last_price,"
	    		  + " prod_last_date, prod_last_qty, prod_last_crate1, prod_last_crate2, prod_generic_name, prod_weight, prod_pkg,"
	    		  + " prod_container, prod_bulk, prod_misc1, prod_misc2, prod_misc3, prod_perishable, prod_allstores, prod_stores,"
	    		  + " prod_crossed, prod_quantity, prod_dprice, prod_unit, prod_coupon, prod_coupon_type, prod_onsale, prod_primary,"
	    		  + " prod_primary_id, prod_serving_size, prod_calories, prod_fat_calories, prod_total_fat, prod_saturated_fat,"
	    		  + " prod_cholesterol, prod_sodium, prod_total_carbs, prod_fiber, prod_sugars, prod_protein, prod_gluten_free"
	    		  + " from products order by _id");
	      // The products reply is saved because the prices call may overwrite returnMessage. The
	      // two replies are joined one per line, and trim removes the line break when either is
	      // empty.
	      String mess = returnMessage;
	      backup_records("prices", "", "select _id, pr_link, pr_type, pr_date, pr_store, pr_price, pr_unit, pr_unitcost, pr_savings"
	    		  + " from prices order by _id");
	      returnMessage = (mess + "\n" + returnMessage).trim();
	      break;

	      // Inventory: id|io_id|location|quantity|date_added|date_expire|iloc|product name
	      case Constants.BK_EMAIL_INVENTORY :
	      // No break: this code runs the inventory backup below with emailonly set to "true".
	      emailOnly = "true";
	      case 13 :
	      case Constants.BK_BACKUP_INVENTORY :
	      // The other tables use Constants.URL_BACKUP and their own script, while products keep
	      // the fixed host and the default DBBACKUP.
	      base_url = Constants.URL_BACKUP;
	      DBBACKUP = Constants.WEBDATA2;
	      // The product name comes through a left join, so an item whose product no longer exists
	      // is sent with an empty last field.
	      backup_records("items", "", "select items._id, io_id, location, quantity, items_date_added, items_date_expire, items_iloc,"
	    		  + " prod_name from items left join products on products._id = io_id order by items._id");
	      break;

	      case 11 :
	      case Constants.BK_RESTORE_INVENTORY :
	      case Constants.BK_RESTORE_BUDDY_INVENTORY :
	      // Only the buddy inventory code fetches the buddy's records; 11 and BK_RESTORE_INVENTORY
	      // fetch the own ones.
	      MYDATA = (runWhat != Constants.BK_RESTORE_BUDDY_INVENTORY);
	      base_url = Constants.URL_BACKUP;
	      DBBACKUP = Constants.WEBDATA2;
	      vWHAT = "Inventory Records";
	      restore_products("items");
	      break;

	      // Recipes: the rcph, rcpi and rcpd records in the layout importRecipes_buddy reads, with
	      // the columns it leaves out added at the end, each header followed by its own rows (the
	      // import links a row to the header read last). Every record ends in its recipe's id, so
	      // none ends in empty fields, which split("\\|") would drop. 42 loads the sample recipes.
	      case 42 :
	      case Constants.BK_BACKUP_RECIPES :
	      case Constants.BK_RESTORE_RECIPES :
	      base_url = Constants.URL_BACKUP;
	      DBBACKUP = Constants.WEBDATA2;
	      vWHAT = "Recipe Records";
	      // 42 and BK_RESTORE_RECIPES fetch; only BK_BACKUP_RECIPES goes on to the send below.
	      if (runWhat != Constants.BK_BACKUP_RECIPES) {
	    	  // 42 asks for rectype "samples" instead of "recipes", and both are loaded by
	    	  // restore_recipes_pt2.
	    	  restore_products(runWhat == 42 ? "samples" : "recipes");
	    	  break;
	      }
	      // Each branch yields 27 columns, as union all requires, with empty strings filling out
	      // the shorter tables. The sort groups rows by recipe id k and then puts rcph before rcpi
	      // before rcpd. For k = 5 the rows come as the rcph row, then its rcpi rows by _id, then
	      // its rcpd rows, because t = 'rcpd' sorts false first and 'rcph' sorts before 'rcpi'.
	      backup_records("recipes", "", "select * from (select 'rcph' t, _id, rcph_gt_id, rcph_name, rcph_desc, rcph_summary, rcph_meal_type, rcph_cuisine,"
	    		  + " rcph_main_ing, rcph_servings, rcph_prep_time, rcph_ready_time, rcph_difficulty, rcph_rating, rcph_active,"
	    		  + " rcph_author, rcph_date, rcph_picture_path, rcph_url, rcph_misc1, rcph_misc2, rcph_misc3,"
	    		  + " rcph_quick_meal, rcph_cooking_method, rcph_source, rcph_use, _id k from rcph"
	    		  + " union all select 'rcpi', _id, rcpi_gt_id, rcpi_link, rcpi_sort, rcpi_type, rcpi_desc, rcpi_qty, rcpi_rqty, rcpi_cqty,"
	    		  + " rcpi_jqty, rcpi_prod_name, rcpi_generic, rcpi_notes, rcpi_units, rcpi_check, '', '', '', '', '', '', '', '', '', '',"
	    		  + " rcpi_link from rcpi where rcpi_link in (select _id from rcph)"
	    		  + " union all select 'rcpd', _id, rcpd_gt_id, rcpd_link, rcpd_sort, rcpd_directions, '', '', '', '', '', '', '', '', '', '',"
	    		  + " '', '', '', '', '', '', '', '', '', '', rcpd_link from rcpd where rcpd_link in (select _id from rcph))"
	    		  + " order by k, t = 'rcpd', t, _id");
	      break;

	      // Menus: wmh|id|rdate|ddate|misc1, wmd|id|wmh_link|rdate|ddate|misc1,
	      // wmm|id|wmh_link|wmd_link|type|rcph_id|checked|misc1|recipe name
	      case Constants.BK_BACKUP_MENUS :
	      case Constants.BK_RESTORE_MENUS :
	      base_url = Constants.URL_BACKUP;
	      DBBACKUP = Constants.WEBDATA;
	      vWHAT = "Menu Records";
	      if (runWhat == Constants.BK_RESTORE_MENUS) {
	    	  restore_products("menus");
	    	  break;
	      }
	      // The queries are sent in this order, so on restore every week comes before its days and
	      // every day before its meals; restore_menus_pt2 skips a row whose parent it has not yet
	      // seen.
	      backup_records("menus", "", "select 'wmh', _id, wmh_rdate, wmh_ddate, wmh_misc1 from wmh order by _id",
	    		  "select 'wmd', _id, wmd_wmh_link, wmd_rdate, wmd_ddate, wmd_misc1 from wmd order by _id",
	    		  "select 'wmm', wmm._id, wmm_wmh_link, wmm_wmd_link, wmm_type, wmm_rcph_id, wmm_checked, wmm_misc1,"
	    		  + " rcph_name from wmm left join rcph on rcph._id = wmm_rcph_id order by wmm._id");
	      break;

	      // Shopping list, sent to / read from the active buddy:
	      // io_id|barcode|brand|name|size|quantity|note|price|coupon|crossed|expires|sale|deposit|unit|list
	      case Constants.BK_BACKUP_SHOPLIST :
	      case Constants.BK_BACKUP_SHOPLIST_SNS :
	      case Constants.BK_RESTORE_SHOPLIST :
	      base_url = Constants.URL_BACKUP;
	      // BK_BACKUP_SHOPLIST_SNS posts to Constants.DBBACKUPSNS, and the other shopping-list
	      // codes use Constants.DBBACKUP.
	      DBBACKUP = (runWhat == Constants.BK_BACKUP_SHOPLIST_SNS) ? Constants.DBBACKUPSNS : Constants.DBBACKUP;
	      vWHAT = "List Items";
	      if (runWhat == Constants.BK_RESTORE_SHOPLIST) {
	    	  restore_products("shoplist");
	    	  break;
	      }
	      // DISPLAY_CHECKED 1 hides the checked items, so they are not sent either
	      backup_records("shoplist", loadList, "select sl_io_id, prod_barcode, prod_brand, prod_name, prod_size, sl_quantity, sl_note, sl_price,"
	    		  + " sl_coupon, sl_crossed, sl_expires, sl_sale, sl_deposit, sl_unit, sl_cart from shoppinglist, products"
	    		  + " where products._id = sl_io_id" + (vCHECKED == 1 ? " and ifnull(sl_crossed, '') != 'V'" : "")
	    		  + " order by shoppinglist._id");
	      break;

	      // 21 init products and the specialty catalog (153, 252, 352) name no server in the code.
	      default:
	      // An empty reqType sends the worker thread straight to exit_module with this message,
	      // without the alert.
	      reqType = "";
	      returnMessage = "This option is not available!";
	      break;
		}
	}
	
	/**
	 * A fetch that threw before its split leaves reload_lines null, so it also gets the
	 * one-message alert, with "No items found!" unless returnMessage starts with "Invalid".
	 */
	private void prompt_for_load() {
		
        String alert_string = "";
		Intent i = new Intent(this, zalert.class);
		
        // A single-element array is treated like an empty reply, so one record alone still shows
        // the "No items found" alert.
        if (reload_lines != null && reload_lines.length != 1) {
          
		  // With two or more records, the user picks Merge, Replace or Cancel.
		  i.putExtra("alert_how", 4);
        
		  // The count is the number of "~" pieces. split drops the empty piece after a final "~",
		  // so "a|b~c|d~" counts 2. For products it counts product lines only, since prices are
		  // fetched during the load.
		  alert_string = "Restore " + reload_lines.length + " " + vWHAT + "?";
		  i.putExtra("alert_string", alert_string);
		  i.putExtra("alert_prompt1", "Merge");
		  i.putExtra("alert_prompt2", "Replace");
		  i.putExtra("alert_prompt3", "Cancel");
	        
          }
        else {            
	      
	      // An "Invalid..." reply from the server is shown as it came; any other empty result
	      // shows the fixed text.
	      if (returnMessage.matches("Invalid.*")) {
	    	  alert_string = returnMessage;
	      }
	      else {
              alert_string =  "No items found!";
	      }
	      
	      i.putExtra("alert_how", 3);
		  i.putExtra("alert_string", alert_string);
              
          }		
		// The alert returns its choice in onActivityResult under the RESTORE request code.
		startActivityForResult(i, RESTORE);
		 
	}

	private void run_load() {

		String title = "";
		String subtitle = "Please Wait";

		switch(runWhat) {


			case Constants.BK_RESTORE_PRODUCTS :
				title = "Loading Products...";
				break;

			case Constants.BK_RESTORE_BUDDY_PRODUCTS:
				title = "Loading Buddy Products...";
				break;

			default:
				title = "Loading " + vWHAT + "...";
				break;
		}

		// run_load is called from onActivityResult on the UI thread, so the views are set here
		// before the loader thread starts.
		TextView tvTitle = (TextView) findViewById(R.id.title);
		TextView tvSub = (TextView) findViewById(R.id.subtitle);

		tvTitle.setText(title);
		tvSub.setText(subtitle);

		Thread thread = new Thread() {
			@Override
			public void run() {


				// Loading runs off the UI thread. The activity always finishes afterwards, even if
				// parsing fails part way through.
				try {
					run_program2();
				} catch (Exception e) { }

				exit_module();
			}
		};
		thread.start();
	}

	private void run_program2() {
		
		// Each restore code that fetched in run_program needs its loader here; 10 has no case and
		// reaches the default, which also loads products.
		switch(runWhat) {
		
      	  case Constants.BK_RESTORE_PRODUCTS :
        	  restore_products_pt2(loadHow);
       	  break;	      
	  		
      	  case Constants.BK_RESTORE_BUDDY_PRODUCTS:
       	  restore_products_pt2(loadHow);
	      break;

      	  case 11 :
      	  case Constants.BK_RESTORE_INVENTORY :
      	  case Constants.BK_RESTORE_BUDDY_INVENTORY :
      	  restore_items_pt2(loadHow);
      	  break;

      	  case 42 :
      	  case Constants.BK_RESTORE_RECIPES :
      	  restore_recipes_pt2(loadHow);
      	  break;

      	  case Constants.BK_RESTORE_MENUS :
      	  restore_menus_pt2(loadHow);
      	  break;

      	  case Constants.BK_RESTORE_SHOPLIST :
      	  restore_shoplist_pt2();
      	  break;

      	  default :
      	  restore_products_pt2(loadHow);
      	  break;
	    }
		
	}

	/**
	 * Fetches the records of rectype into reload_lines on the first worker thread; the answer to
	 * the alert later decides how they are loaded.
	 */
	private void restore_products(String rectype) {
		
		// Records are separated by "~". An empty reply splits into a single empty element, which
		// the check below treats as no data.
		reload_lines = get_data(rectype, MYDATA).split("~");

        if (reload_lines[0].equals("")) {
          // Finishes with the message get_data left, such as an "Invalid..." reply or the access
          // error.
          exit_module();
          return;
        }
        
        // get_data stored the whole reply in returnMessage; clearing it keeps the raw records out
        // of RETURN_MESS if no loader replaces it.
        this.returnMessage = "";
        Found = true;
		
	}

	/**
	 * Loads the product lines already in reload_lines, then fetches and loads the prices.
	 */
	private void restore_products_pt2(boolean option) {
		
		String recs = "";
		reload_data = null;
		currentLine = null;
		int counter = 0;
		int idx;	
		// A true option means Replace: every product and price row is deleted before loading. A
		// false option means Merge: rows are written over the existing tables.
		if (option) {
			mDbHelper.dbio_delete_all("products", "");
			mDbHelper.dbio_delete_all("prices", "");	    	
		}

		for (idx=0;idx<reload_lines.length;idx++) {

			currentLine = reload_lines[idx];

			// A field the server sent as the text "null" becomes empty here, so "a|null|b" reads
			// as "a||b".
			currentLine = currentLine.replaceAll("\\|null", "\\|");
			// The server sends apostrophes as "--!--", and they are restored before the line is
			// split.
			currentLine = currentLine.replace("--!--", "'");

			// The -1 limit keeps empty trailing fields, so "5|a||" splits into four fields, not
			// two.
			reload_data = currentLine.split("\\|", -1);

			// Each product record is a pipe-separated line read by position: 0 id, 1 barcode, 2
			// brand, 3 name, 4 size, 5 category, 6 location, 7 reorder, 8 to 14 prices, 31 to 35
			// store and inventory fields, 36 to 40 price details, 41 and 42 primary link, 43 to 54
			// nutrition values.
			if (reload_data.length >= 40) {

				// Older records carry fewer fields; the missing trailing ones are read as empty.
				if (reload_data.length < 55) {
					// Arrays.copyOf fills the new slots with null, so they are set to "" before
					// any trim; a 45-field record gets positions 45 to 54 empty.
					String[] padded = Arrays.copyOf(reload_data, 55);
					Arrays.fill(padded, reload_data.length, 55, "");
					reload_data = padded;
				}

				// parseInt throws on a blank or non-numeric id or location. The exception stops
				// the whole load in run_load's catch, and products written before it remain.
				int v_id = Integer.parseInt(reload_data[0].trim());	
				v_barcode = reload_data[1].trim();
				v_brand = reload_data[2].trim();
				v_name = reload_data[3].trim();
				v_size = reload_data[4].trim();					
				v_category = reload_data[5].trim();
				v_location = Integer.parseInt(reload_data[6].trim());
				v_reorder = utils.rDouble(reload_data[7].trim());
				v_price = reload_data[8].trim();
				v_price1 = reload_data[9].trim();
				v_price2 = reload_data[10].trim();
				v_price3 = reload_data[11].trim();
				v_price4 = reload_data[12].trim();
				v_price5 = reload_data[13].trim();
				v_price6 = reload_data[14].trim();
				v_taxable = reload_data[15].trim();
				v_note = reload_data[16].trim();
				v_laststore = reload_data[17].trim();
				v_lastprice = reload_data[18].trim();
				v_lastdate = reload_data[19].trim();
				v_lastqty = reload_data[20].trim();
				v_lastcrate1 = reload_data[21].trim();
				v_lastcrate2 = reload_data[22].trim();
				v_generic = reload_data[23].trim();
				v_weight =  reload_data[24].trim();
				v_pkg = reload_data[25].trim();
				v_container = reload_data[26].trim();
				v_bulk = mDbHelper.rInt(reload_data[27].trim());
				v_misc1 = reload_data[28].trim();
				v_misc2 = reload_data[29].trim();
				v_misc3 = reload_data[30].trim();

				//prices
				v_perishable = reload_data[31].trim();
				v_allstores = reload_data[32].trim();			
				// Fifteen spaces are appended before the substring below, so a stores field
				// shorter than 12 characters is padded rather than failing; for example "YN"
				// becomes "YN" followed by ten spaces.
				v_stores = reload_data[33] + "               ";
				v_inv_type = reload_data[34].trim();
				v_quantity= reload_data[35].trim();

				v_dprice = reload_data[36].trim();
				v_unit = reload_data[37].trim();
				v_coupon = reload_data[38].trim();
				v_coupon_type = reload_data[39].trim();
				v_onsale = reload_data[40].trim();

				v_primary = reload_data[41].trim();
				v_primary_id = mDbHelper.rInt(reload_data[42].trim());

				//FP
				v_serving_size=reload_data[43].trim();
				v_calories=reload_data[44].trim();
				v_fat_calories=reload_data[45].trim();
				v_total_fat=reload_data[46].trim();
				v_saturated_fat=reload_data[47].trim();
				v_cholesterol=reload_data[48].trim();
				v_sodium=reload_data[49].trim();
				v_total_carbs=reload_data[50].trim();
				v_fiber=reload_data[51].trim();
				v_sugars=reload_data[52].trim();
				v_protein=reload_data[53].trim();
				v_gluten_free=reload_data[54].trim();
				//FP

				// stores field was padded above so it always has 12 characters
				v_stores = v_stores.substring(0,12);

				// A record with only a brand is stored with that brand as its name and an empty
				// brand.
				if (v_name.length() == 0) {
					v_name = v_brand;
					v_brand = "";
				}

				if (v_brand.length() == 0) {                    
					v_namebrand = v_name.trim();
					v_brandname = v_name.trim();
				}
				else {
					// Two display forms are kept: "Name, Brand" for name ordering and "Brand Name"
					// for brand ordering, for example "Milk, Acme" and "Acme Milk".
					v_namebrand = v_name.trim() + ", " + v_brand;
					v_brandname = v_brand.trim() + " " + v_name;
				}

				// The location id comes from the backup and may not exist on this device; when the
				// lookup returns 0 the product is stored with location 0.
				String query = "select _id from lloc where _id =" + v_location;

				if (mDbHelper.dbio_rlookup(query) == 0) {
					v_location = 0;
				}
				//FP
				if  (v_serving_size.equals("0"))
				    v_serving_size="";
				// A nutrition value of exactly "0" is stored as empty, like the serving size
				// above, while "0.0" is kept.
				if  (v_calories.equals("0"))
				    v_calories="";
				if  (v_fat_calories.equals("0"))
				    v_fat_calories="";
				if  (v_total_fat.equals("0"))
				    v_total_fat="";
				if  (v_saturated_fat.equals("0"))
				    v_saturated_fat="";
				if  (v_cholesterol.equals("0"))
				    v_cholesterol="";
				if  (v_sodium.equals("0"))
				    v_sodium="";
				if  (v_total_carbs.equals("0"))
				    v_total_carbs="";
				if  (v_fiber.equals("0"))
				    v_fiber="";
				if  (v_sugars.equals("0"))
				    v_sugars="";
				if  (v_protein.equals("0"))
				    v_protein="";
				if  (v_gluten_free.equals("0"))
				    v_gluten_free="";
				//FP

				mDbHelper.manage_Products(v_id,v_barcode,v_brand,v_name,v_size,v_generic,v_namebrand,v_brandname,v_category,v_category,v_location,v_reorder,v_price,
						v_price1,v_price2,v_price3,v_price4,v_price5,v_price6,
						"","","","","","","","","","",
						"","","","","","","","","","",
						"","","","","","","","","","",
						v_laststore,v_lastprice,v_lastdate,v_lastqty,v_lastcrate1,v_lastcrate2,v_taxable,v_note,v_weight,v_pkg,v_container,v_bulk,
						v_perishable,v_allstores,v_stores,v_inv_type,v_quantity,v_dprice,v_unit,v_coupon,v_coupon_type,v_onsale,v_misc1,v_misc2,v_misc3,
						v_primary,v_primary_id,v_serving_size,v_calories,v_fat_calories,v_total_fat,v_saturated_fat,v_cholesterol,v_sodium,
						v_total_carbs,v_fiber,v_sugars,v_protein,v_gluten_free);  

				// Counts each line with at least 40 fields that reached manage_Products; shorter
				// lines are skipped without notice. The call is positional, with thirty empty
				// values after price6 and v_category passed twice, so its order must follow
				// manage_Products' parameters.
				counter++;
			}
		}

		// The product count is kept in recs because the prices fetch overwrites returnMessage.
		recs = "Products: " + counter + " records proccessed.";

        /***** Restore prices now... ****/
		
		reload_lines = get_data("prices", MYDATA).split("~");

        // With no price data the product count is still reported, and the activity finishes here
        // instead of returning to the caller.
        if (reload_lines[0].equals("")) {
        	this.returnMessage = recs;
            exit_module();
            return;
        }
        
		// reload_lines now holds the price records from a second request with the same MYDATA and
		// address, and the product lines are gone.
		reload_data = null;
		currentLine = null;

        for (int i=0;i<reload_lines.length;i++) {
	    	 
	       currentLine = reload_lines[i];
				
		   // The -1 limit keeps empty last fields, which the nine-field check needs: "1|2|||||||"
		   // still has nine fields.
		   reload_data = currentLine.split("\\|", -1);
				
	       // Price lines are used only when they have exactly nine fields; any other line is
	       // skipped without a message.
	       if (reload_data.length == 9) {
	    	   int id = Integer.parseInt(reload_data[0].trim());	
	    	   v_pr_link = reload_data[1].trim();
	    	   v_pr_type = reload_data[2].trim();
	    	   v_pr_date = reload_data[3].trim();
	    	   v_pr_store = reload_data[4].trim();					
	    	   v_pr_price = reload_data[5].trim();
	    	   v_pr_unit = reload_data[6].trim();
	    	   v_pr_unitcost = reload_data[7].trim();
	    	   v_pr_savings = reload_data[8].trim();
	    	   
               mDbHelper.manage_Prices(id, v_pr_link,v_pr_type,v_pr_date,v_pr_store,v_pr_price,v_pr_unit,v_pr_unitcost,v_pr_savings);
			}
        }
		
	    // Only the product count is reported; price lines are not counted.
	    this.returnMessage = recs;
	}
	
	/**
	 * Sends one table as "~" records of "|" fields, built from the rows of each query in column
	 * order. The server's reply becomes the message returned to the caller.
	 */
	private void backup_records(String rectype, String match, String... queries) {

		// reqType "backup" makes get_data add the data field, and makes initiateRun's thread exit
		// without the alert.
		reqType = "backup";
		sendData = "";
		// The records of each query are appended in order into one payload.
		for (String sql : queries) {
			sendData = sendData + bld_records(sql, match);
		}
		// The returned text is not used, because get_data leaves the reply in returnMessage. A
		// reply of five characters or fewer without "|" leaves returnMessage as it was.
		get_data(rectype, MYDATA);
	}

	/**
	 * One record per row, a null column as an empty field, "'" sent as "--!--". With match set, only
	 * rows whose last column equals it are written (the shopping list name).
	 */
	private String bld_records(String sql, String match) {

		StringBuilder records = new StringBuilder();
		Cursor cursor = mDbHelper.dbio_rselect(sql);
		// No rows give an empty string, and the POST still goes out with empty data.
		if (cursor.moveToFirst()) {
			do {
				int last = cursor.getColumnCount() - 1;
				// match is compared with the last column, so a query used with match must put the
				// list name last, as the shopping-list query does with sl_cart. continue in a
				// do-while jumps to the while test, so moveToNext still moves past the skipped
				// row.
				if (match.length() > 0 && !match.equals(cursor.getString(last))) {
					continue;
				}
				for (int col = 0; col <= last; col++) {
					// A "|" or "~" inside a value becomes a space, so it cannot split the record:
					// "A|B" is sent as "A B".
					records.append(mDbHelper.vS(cursor.getString(col)).replace("'", "--!--").replace("|", " ").replace("~", " "));
					// Every row ends in "~", so the payload ends with one, which split("~") drops
					// again on restore.
					records.append(col < last ? "|" : "~");
				}
			} while (cursor.moveToNext());
		}
		mDbHelper.close_cursor(cursor);
		return records.toString();
	}

	/**
	 * Splits one restored record into its fields, undoing the "null" and "--!--" markers. Empty
	 * trailing fields are kept, so a record always has all its positions.
	 */
	private String[] split_record(String line) {

		return line.replaceAll("\\|null", "\\|").replace("--!--", "'").split("\\|", -1);
	}

	/**
	 * Inventory rows (see run_program). Replace deletes every items row first; Merge adds the rows.
	 */
	private void restore_items_pt2(boolean option) {

		int counter = 0;
		if (option) {
			mDbHelper.dbio_delete_all("items", "");
		}
		for (int idx = 0; idx < reload_lines.length; idx++) {
			reload_data = split_record(reload_lines[idx]);
			// Lines with fewer than 7 fields are skipped. Field 0, the old id, and field 7, the
			// product name, are not used, so the item takes its product id from field 1 as it
			// stands.
			if (reload_data.length >= 7) {
				mDbHelper.insert_items_w_date(mDbHelper.rInt(reload_data[6]), mDbHelper.rInt(reload_data[1]), mDbHelper.rInt(reload_data[2]),
						mDbHelper.rDouble(reload_data[3]), reload_data[4], reload_data[5]);
				counter++;
			}
		}
		// Counts only the lines that were inserted; skipped short lines are not reported.
		this.returnMessage = "Inventory: " + counter + " records proccessed.";
	}

	/**
	 * Recipe headers get new ids, and their ingredients and directions follow them through the old
	 * id. Merge skips a recipe whose name exists; Replace first deletes every recipe except the
	 * reserved ones, which importRecipes_buddy never loads either.
	 */
	private void restore_recipes_pt2(boolean option) {

		// Maps an old recipe id, as text, to the new local id: old 12 becoming 57 maps "12" to
		// "57".
		HashMap<String, String> ids = new HashMap<String, String>();
		int counter = 0;
		if (option) {
			// The deletes run parent first so that each subquery sees the earlier ones: first
			// ingredients and directions whose recipe is gone, then rcpil rows whose ingredient is
			// gone.
			mDbHelper.dbio_delete_all("rcph", "rcph_name not in ('Eating Out','Leftovers','Direct Entry')");
			mDbHelper.dbio_delete_all("rcpi", "rcpi_link not in (select _id from rcph)");
			mDbHelper.dbio_delete_all("rcpd", "rcpd_link not in (select _id from rcph)");
			mDbHelper.dbio_delete_all("rcpil", "rcpil_link not in (select _id from rcpi)");
		}
		for (int idx = 0; idx < reload_lines.length; idx++) {
			String[] f = split_record(reload_lines[idx]);
			// A header whose name dbio_lookup finds is skipped and its id never mapped, so its
			// rcpi and rcpd rows fail containsKey and are skipped too. After Replace, this keeps
			// the reserved recipes from being loaded twice.
			if (f[0].equals("rcph") && f.length > 25 && mDbHelper.dbio_lookup("rcph", "rcph_name", f[3]) == 0) {
				// Fields are passed in manage_rcph's order, not the record's, and f[17]
				// (rcph_picture_path) and f[19] (rcph_misc1) are not passed.
				long id = mDbHelper.manage_rcph(1, "0", f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11],
						f[20], f[21], f[12], f[13], f[15], f[22], f[25], f[14], f[23], f[24], f[16], f[18]);
				// The id is mapped only after the insert, so a header's own rows must follow it,
				// which the backup's sort provides.
				ids.put(f[1], Long.toString(id));
				// Counts recipe headers only; ingredient and direction rows are not counted.
				counter++;
			}
			else if (f[0].equals("rcpi") && f.length > 15 && ids.containsKey(f[3])) {
				mDbHelper.dbio_rcpi(true, "0", f[2], ids.get(f[3]), f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[14], f[15], f[11], f[13]);
			}
			else if (f[0].equals("rcpd") && f.length > 5 && ids.containsKey(f[3])) {
				mDbHelper.dbio_rcpd(true, "0", f[2], ids.get(f[3]), f[4], f[5]);
			}
		}
		this.returnMessage = "Recipes: " + counter + " recipes loaded.";
	}

	/**
	 * Weeks, days and meals get new ids and keep their links; a meal finds its recipe by name.
	 * Replace first deletes every week.
	 */
	private void restore_menus_pt2(boolean option) {

		// Weeks and days share one map through a prefix: old week 3 is "h3" and old day 3 is "d3",
		// so equal ids from the two tables do not collide.
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		int counter = 0;
		if (option) {
			// Children go first: meals, then days, then weeks.
			mDbHelper.dbio_delete_all("wmm", "");
			mDbHelper.dbio_delete_all("wmd", "");
			mDbHelper.dbio_delete_all("wmh", "");
		}
		for (int idx = 0; idx < reload_lines.length; idx++) {
			String[] f = split_record(reload_lines[idx]);
			if (f[0].equals("wmh") && f.length > 4) {
				// manage_wmh's returned id is narrowed to int for the map.
				ids.put("h" + f[1], (int) mDbHelper.manage_wmh(0, f[2], f[3], f[4]));
				counter++;
			}
			else if (f[0].equals("wmd") && f.length > 5 && ids.containsKey("h" + f[2])) {
				mDbHelper.insert_wmd(0, ids.get("h" + f[2]), f[3], f[4], f[5]);
				// The new day's id is read back as the highest _id in wmd rather than taken from
				// insert_wmd.
				ids.put("d" + f[1], mDbHelper.dbioMax("wmd", "_id", ""));
			}
			else if (f[0].equals("wmm") && f.length > 8 && ids.containsKey("h" + f[2]) && ids.containsKey("d" + f[3])) {
				// The meal's recipe is found by name, from f[8], in the local rcph, and f[5], the
				// old recipe id, is not used. Only weeks are counted.
				mDbHelper.manage_wmm(0, 0, ids.get("h" + f[2]), ids.get("d" + f[3]), f[4],
						mDbHelper.dbio_lookup("rcph", "rcph_name", f[8]), f[6], f[7]);
			}
		}
		this.returnMessage = "Menus: " + counter + " weeks loaded.";
	}

	/**
	 * The buddy's list goes into the saved list LOAD_LIST, or "From <buddy>" as the list sync does,
	 * where Shop's Load List finds it. Products are found by barcode/name, or added.
	 */
	private void restore_shoplist_pt2() {

		// With no LOAD_LIST and a buddy alias X, the list is "From X".
		String list = (loadList.length() > 0) ? loadList : "From " + bud_alias;
		int counter = 0;
		for (int idx = 0; idx < reload_lines.length; idx++) {
			String[] f = split_record(reload_lines[idx]);
			// Records carry 15 fields, 0 to 14, and lines with fewer than 14 are skipped. f[0],
			// the sender's product id, is not used, because products are matched here by barcode,
			// brand, name and size.
			if (f.length >= 14) {
				int ioid = mDbHelper.find_product(0, f[1], f[2], f[3], f[4]);
				if (ioid == 0) {
					// A 0 from find_product creates the product, with the same "Name, Brand" and
					// "Brand Name" forms as restore_products_pt2 and with f[7] as its price.
					ioid = mDbHelper.manage_Products(0, f[1], f[2], f[3], f[4], "",
							(f[2].length() == 0) ? f[3] : f[3] + ", " + f[2], (f[2].length() == 0) ? f[3] : f[2] + " " + f[3],
							"0", "0", 0, 0.0, f[7], "", "", "", "", "", "",
							"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
							"", "", "", "", "", "", "", "", "", "", "", 0,
							"", "", "            ", "", "", "", "", "", "", "", "", "", "",
							"", 0, "", "", "", "", "", "", "", "", "", "", "", "");
				}
				if (ioid > 0) {
					// (int) drops the fraction of the quantity from rDouble. Note, price, coupon
					// and sale come from f[6], f[7], f[8] and f[11].
					mDbHelper.manage_savedlist(list, ioid, (int) mDbHelper.rDouble(f[5]), f[6], f[7], f[8], f[11], "", 0);
					counter++;
				}
			}
		}
		this.returnMessage = "Shopping List: " + counter + " items saved to " + list + ".";
	}

	/**
	 * Sends one POST and returns the reply when it holds records, or an empty string otherwise;
	 * the reply text also sets returnMessage as described below.
	 */
	private String get_data(String rectype, boolean myData) {
		
		String remoteName = "",
			   fcustid = "",
			   fcustname = "";
		
		 // Own data uses the local customer id and name. Buddy data uses the active buddy's id and
		 // alias, while the login id and password stay the local ones.
		 if (rectype != "shoplist" && myData) {
	         // The shopping list always uses the active buddy, whatever MYDATA is.
	         fcustid = loc_custid; 
	         fcustname = loc_cname;
		     remoteName = loc_cname;
		 }	
		 else {
	         fcustid = bud_custid; 
	         fcustname = bud_alias;
		     remoteName = bud_alias;      	
		 }

         // A new client is made for each call, so the products and prices requests each get their
         // own.
         DefaultHttpClient httpclient = new DefaultHttpClient();
		 
		 send_url = "https://"+ base_url + DBBACKUP;

		if (bfDEBUG) {
			logmess("------------------");
			logmess("get_data send_url=" + send_url);
			logmess("reqtype=" + reqType);
			logmess("rectype="+rectype);
			logmess("custid="+this.loc_custid);
			// The password is masked in the log, and the real value goes only into the POST.
			logmess("passwd=****");
			logmess("custname="+remoteName);
			logmess("fromcust="+fcustid);
			logmess("fromname="+fcustname);
			logmess("------------------");
		}
		HttpPost httppost = new HttpPost(send_url);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Every request sends these eight fields, and only a backup adds "data".
        nameValuePairs.add(new BasicNameValuePair("reqtype", reqType));
        nameValuePairs.add(new BasicNameValuePair("rectype", rectype));
        nameValuePairs.add(new BasicNameValuePair("custid", this.loc_custid));
        nameValuePairs.add(new BasicNameValuePair("passwd", loc_passwd));
        nameValuePairs.add(new BasicNameValuePair("custname", remoteName));
        nameValuePairs.add(new BasicNameValuePair("fromcust", fcustid));
        nameValuePairs.add(new BasicNameValuePair("fromname", fcustname));
        nameValuePairs.add(new BasicNameValuePair("emailonly", emailOnly));
        if (reqType.equals("backup")) {
        	nameValuePairs.add(new BasicNameValuePair("data", sendData));
        }
          
	    try {
	      // The fields are URL-encoded as UTF-8 in the request body.
	      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	    } catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	    }
	      
  		String s = null;
  		  		
	    try {
  		  // Blocks the calling worker thread until generateString has read the whole reply.
  		  HttpResponse response = httpclient.execute(httppost);
  		  InputStream in = response.getEntity().getContent(); 
  		  s = generateString(in);
   	    } catch (ClientProtocolException e) {
           returnMessage = "Client Protocol Exception!";
           e.printStackTrace();
		} catch (IOException e) {
           exception_mess();
           e.printStackTrace();
		}

	    // A reply with no "|" holds no records. If it is longer than five characters it is kept as
	    // the message shown to the user, and the data returned is empty.
	    int i = s.indexOf("|");
	    if (i == -1) {
	    	// For example, "Invalid password" becomes the message, while "OK", at two characters,
	    	// leaves returnMessage as it was; both return empty data.
	    	if (s.length() > 5) {
	    	          returnMessage = s;
	        }
	    	
	    	s = "";
	    }
	    else {
		   // A reply with records is stored whole here too. restore_products clears it after a
		   // good fetch, and for a backup it is the answer passed back.
		   returnMessage = s; 

		}
			
        return s;	
	}	
		
	/**
	 * Lines are joined without their line breaks, so records must be split by "~" and "|" rather
	 * than by newline.
	 */
	public String generateString(InputStream stream) {
		
	    // Reads with the platform's default charset.
	    InputStreamReader input = new InputStreamReader(stream);
	    BufferedReader reader = new BufferedReader(input);
	    StringBuilder result = new StringBuilder();
	    String line;
	    try {
	        while ((line = reader.readLine()) != null) {
	            result.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        // A read error drops any partial text, so the caller sees an empty reply along with
	        // the access message.
	        result.setLength(0);
	        exception_mess();
	    }
	    try {
			// The stream is closed here, so callers do not close it themselves.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();		 
	}	
		
	private boolean load_profile() {
		
	     Cursor cursor = null;		
		 boolean status = false;
		 
       	 // The row marked "B" holds this device's own login. Column 1 is the customer id, 2 the
       	 // password and 3 the name.
       	 cursor = mDbHelper.dbio_select("*","buddy","buddy_active = \"B\"", "");
			
       	 if (cursor != null && cursor.moveToFirst()) {      
       		
			   loc_custid = cursor.getString(1);
			   loc_passwd = cursor.getString(2);
			   loc_cname = cursor.getString(3);
			  
			   // The first cursor is closed before the variable is reused for the buddy query.
			   cursor.close();
			   
			   // The row marked "true" is the selected buddy. Without it, the buddy id and alias
			   // stay empty.
			   cursor = mDbHelper.dbio_select("*","buddy","buddy_active = \"true\"", "");
			   
			   if(cursor != null && cursor.moveToFirst()){
				    
				   bud_custid = cursor.getString(1); 
				   bud_alias = cursor.getString(3);
				   
			   }
			   
			   cursor.close();

			   // The result depends only on the own row, so a missing buddy still counts as a
			   // loaded profile.
			   status = true;
			   
       	 }
       	 else {
       	   cursor.close();
       	 }	
		 return status;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {

		super.onActivityResult(requestCode, resultCode, i);

		Bundle extras = i.getExtras();

		if (requestCode == RESTORE) {
			if (extras != null) {
				String TRUE = extras.getString("TRUE");
				// The alert returns "true" for Merge (first prompt) and "false" for Replace
				// (second prompt). Any other value is a cancel.
				if (TRUE.equals("true")) {
					loadHow = false;
					run_load();
				} else if (TRUE.equals("false")) {
					loadHow = true;
					run_load();
				} else {
					// "Cancelled" is passed back as RETURN_MESS, and nothing is written.
					this.returnMessage = "Cancelled";
					exit_module();
				}
			} else {
				// Without extras, the alert's result ends the run like a cancel but returns the
				// current message.
				exit_module();
			}
		}

	}

	private void message(String mess) {
		
		mDbHelper.message(mess);
		
	}
    
	private void logmess(String display_text) {
		
		if (this.bfDEBUG) {
		  Log.w("SAM", "backup_pt2:" + display_text);
		}
	}
	
	private void exception_mess() {
		
		// Set on both the request failure and the stream-reading failure paths.
		this.returnMessage = "Unable to access web database, please try later!";
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// This flag is set whenever the activity pauses, including while the alert is shown.
		saved = true;
	}
	
	/**
	 * Called from both worker threads and from the UI thread; every path of a run ends here.
	 */
	public void exit_module() {

		String returnMessage1 = "";
		// A run that took the "BACKUP" mark (runWhat is read after the check) gives it back.
		if (runWhat != 0) mDbHelper.put_settings("BACKUP", "notrunning", "S");
		
		// Messages starting with "Invalid" have already been shown in the restore alert, so they are
		// not passed back to the caller.
		if (this.returnMessage.matches("Invalid.*") && reqType.equals("restore")) {
		   returnMessage1 = "";		   
		}
		else {
    	   returnMessage1 = this.returnMessage;
		}

		 // RETURN_MESS may hold a server reply, a load count, "Cancelled", the access error or
		 // nothing.
		 Bundle bundle = new Bundle();
    	 bundle.putString("RETURN_MESS", returnMessage1);

    	// Create an intent for the reply
    	final Intent intent = new Intent();
    	intent.putExtras(bundle);

    	// The caller always receives RESULT_OK. The outcome is carried only in the "RETURN_MESS"
    	// extra.
    	this.setResult(RESULT_OK, intent);
    	finish();		
	}
	
	@Override
	public boolean onKeyDown(int key, KeyEvent evt) {
		
        // Back always ends the module and returns the current message to the caller.
        if (key == KeyEvent.KEYCODE_BACK) {
            exit_module();	
        }    
        return false;
    }
}
