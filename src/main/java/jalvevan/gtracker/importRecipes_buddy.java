/*
 * Downloads a buddy's shared recipes from a web service and writes them into the local recipe
 * tables. get_data posts the user and buddy credentials on a worker thread, and runHandler picks
 * up the reply on the UI thread. load_arraylist splits the reply into records and counts the
 * headers, then a dialog offers Merge, Replace or Cancel. load_recipes walks the records in order,
 * turning each "rcph" header into a new recipe and attaching the following "rcpi" and "rcpd"
 * records to it. It pauses at a name clash and resumes from CURRENT_LINE once the user picks an
 * answer in the dialog.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class importRecipes_buddy extends Activity {
	// ==============================================================================
	// import the recipes from the Buddy point of view
	// ==============================================================================

	private static final int START = 0;
	/**
	 * Message codes for runHandler; LOAD_ALL and LOAD_ONE are also passed as the dialog's "what",
	 * so they must stay 1 and 2 to match the cases in dialog_return.
	 */
	private static final int LOAD_ALL=1;
	private static final int LOAD_ONE=2;

	private static final int M_HELP = Menu.FIRST;

	private TextView btnTitle;
	private Button btnLeft;
	private Button btnRight;
	
	/**
	 * Created in initControls and shown by get_data; every handler branch cancels it, so
	 * initControls must run before any message can arrive.
	 */
	ProgressDialog pb;
	
	private myjdb mDbHelper;
	private Utilities util;
	
	/**
	 * Index into vData where load_recipes restarts after it has paused on a duplicate name; it is
	 * set to the line after the clashing header.
	 */
	private int CURRENT_LINE = 0;
	/**
	 * Gates the "rcpi" and "rcpd" records: while false, they are skipped until the next "rcph"
	 * header sets it again.
	 */
	private boolean bfCONTINUE = true;
	
	private int LOADED = 0;   // how many recipes were loaded
	/**
	 * Accumulated error text shown at the end of load_recipes; any content makes the run end with
	 * the error message instead of the loaded count.
	 */
	private String ERRORS = "";
	/**
	 * Holds the heading for the current recipe's errors, so addError writes the recipe name only
	 * once per recipe; load_recipes clears it at each header.
	 */
	private String ERRORS_NAME = "";
	/**
	 * Id of the existing recipe whose name matched, or "0" for a new record; exit_module returns
	 * it to the caller as LOC_ID.
	 */
	private String loc_id = "";
	
	
	// ==============================================================================
	//  Recipe Information
	// ==============================================================================
	private String rcph_id = "";
	/**
	 * Header fields are filled from one "rcph" record by load_rcph_fields and read by
	 * addRecipeHeader; rcph_id is then overwritten with the new local row id.
	 */
	private String rcph_gt_id = "";
	private String rcph_name = "";
	private String rcph_desc = "";
	private String rcph_summary="";
	private String rcph_meal_type = "";
	private String rcph_cuisine = "";
	private String rcph_main_ing = "";
	private String rcph_servings = "";
	private String rcph_prep_time = "";
	private String rcph_ready_time = "";
	private String rcph_difficulty = "";
	private String rcph_rating = "";
	private String rcph_active = "";
	private String rcph_author = "";
	private String rcph_date = "";
	private String rcph_picture_path = "";
	private String rcph_url = "";
	private String rcph_misc1 = "";
	private String rcph_misc2 = "";
	private String rcph_misc3 = "";
	private String rcph_use = "";
	
	/**
	 * Ingredient fields from one "rcpi" record; rcpi_link is replaced by the local rcph_id before
	 * the insert, so the received link value is never stored.
	 */
	private String rcpi_id = "";
	private String rcpi_gt_id = "";
	private String rcpi_link = "";
	private String rcpi_sort = "";
	private String rcpi_type = "";
	private String rcpi_desc = "";
	private String rcpi_qty = "";
	private String rcpi_rqty = "";
	private String rcpi_cqty = "";
	private String rcpi_jqty = "";
	private String rcpi_prod_name = "";
	private String rcpi_generic = "";
	private String rcpi_notes = "";
	private String rcpi_check = "";
	private String rcpi_units = "";
	
    /**
     * Direction fields from one "rcpd" record; like the ingredients, they are linked to the most
     * recently inserted header through rcph_id.
     */
    private String rcpd_id= "";
    private String rcpd_gt_id= "";
    private String rcpd_link= "";
    private String rcpd_sort= "";
    private String rcpd_directions= ""; 
    private String rcpd_check= "";
    

    // ==============================================================================
    //  Buddy Inforamtion
    // ==============================================================================
	
	private String loc_custid = "";
	/**
	 * Credentials and names of the local user, read by load_profile; only custid and passwd are
	 * sent to the server.
	 */
	private String loc_passwd = "";
	private String loc_cname = "";
	private String loc_alias = "";
	private String loc_email_only = "";
	private String loc_email = "";
	private String loc_smail = "";

	/**
	 * The buddy whose recipes are fetched, read from the second profile lookup and posted as
	 * fromcust and fromname.
	 */
	private String bud_custid = "";
	private String bud_alias = "";
	
	private findHelperGetString findList = new findHelperGetString();
	private String loadFile="";
	/**
	 * Raw records from the reply, one entry per "~"-separated chunk, including short or empty
	 * chunks that load_recipes has to handle.
	 */
	private ArrayList<String> vData = new ArrayList<String>();
	
	/**
	 * Written by the worker thread in get_data and read by runHandler on the UI thread after the
	 * message is sent.
	 */
	String vReturnMessage;
	String vReturnData;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before initControls looks up its views.
		setContentView(R.layout.recipe_import);

		// open the general db
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		util = new Utilities(this);

		// Must run before get_data, since get_data shows pb and the handler cancels it.
		initControls();
		

		
		/* Handler for background work */
		runHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == START) {

					pb.cancel();
				}  
				else if (msg.what == LOAD_ALL) {
					
					pb.cancel();
					// Parse the reply, then ask how to load only when at least one header was
					// counted; with zero headers the screen just stays open.
					load_arraylist();
                    if (vCOUNT>0)  ask_ok_to_load();
				}  
				else if (msg.what == LOAD_ONE) {
					
					pb.cancel();
				}  
				else if (msg.what == 8) {

					pb.cancel();
					util.pause(importRecipes_buddy.this, false, "", vReturnMessage);
				}
				else if (msg.what == 11) {
					pb.cancel();
					
					util.pause(importRecipes_buddy.this, false, "", "in 11");
				}

			}
		};
		
		// Only a profile lookup with more than five entries counts as a valid user; otherwise the
		// activity closes before any network call.
		if (load_profile()) {
			get_data();
		}
		else
		{
			message("Invalid user!");
			finish();
		}
		
	} // oncreate

	
	// ==============================================================================
    private void initControls() {
    // ==============================================================================

        btnTitle = (TextView)findViewById(R.id.btnTitle);
        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnRight = (Button)findViewById(R.id.btnRight);

        btnLeft.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                        left_button();
        }});
        btnRight.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                        right_button();
        }});
        
        // Right button has empty text and right_button does nothing, so only Back and the dialogs
        // drive this screen.
        btnLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
        btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
        btnTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
        btnLeft.setText("Back");
        btnRight.setText("");
        btnTitle.setText("Load Buddy Recipes");

        pb = new ProgressDialog(this);		
		// Cancelable, so the user can dismiss the spinner while the worker thread keeps running.
		pb.setCancelable(true);
		pb.setMessage("Download Recipes");
        return;
    } // initControls

		// ===============================================================================
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
		// ===============================================================================

			super.onActivityResult(requestCode, resultCode, intent);
			// A result code of 0 is Activity.RESULT_CANCELED, so nothing is read in that case.
			if (resultCode == 0)
				return;

			try {
				intent.getExtras();
			} catch (Exception e) {
			}

		} // onActivityResult	

	// ===============================================================================
		private boolean load_profile() {
	// ===============================================================================

			// get the custid 
			String[] c = mDbHelper.db_get_profile(true);
			
			// The first lookup is the user's own profile (true) and the second is the buddy
			// (false); the return value comes only from the first lookup's length.
			boolean ret = c.length>5;
			loc_custid = c[1];
			loc_passwd = c[2];
			loc_cname = c[3];
			loc_alias = c[4];
			c = mDbHelper.db_get_profile(false);
			bud_custid=c[1];
			bud_alias=c[3];		
		
		return ret;
	} // load_profile
	
	
// ===============================================================================
	private void get_data() {
// ===============================================================================

		String cURL = "https://www.recipe-host.example/" + "/dbrestore_buddy_recipe.php";
		// Four name and value pairs posted as the request: the user's custid and passwd, plus the
		// buddy's custid and alias.
		String[][] postArgs = {{ "custid",loc_custid },{ "passwd",loc_passwd },
				               { "fromcust",bud_custid },{ "fromname",bud_alias }};
		pb.show();		
		
		Thread workthread = new Thread() {
	        public void run() {
	        	
	    	    // Exits at once if the thread was interrupted before it started the request.
	    	    if (Thread.interrupted()){
                    return;
	    	    }
	        	
	    		vReturnData = findList.run_post(importRecipes_buddy.this, cURL, postArgs);
	    		
	    		// A null reply is turned into an empty string, so both null and empty replies take
	    		// the "No data found." path.
	    		if(vReturnData==null) vReturnData ="";
	    		if(vReturnData.length()>0){
	    			runHandler.sendEmptyMessage(LOAD_ALL);
	    		}  
	    		else
	    		{
	    			vReturnMessage = "No data found.";
	    			runHandler.sendEmptyMessage(8);    			
	    		}  		
	    	}
		};
		workthread.start();		
	
	} // get_data
	
// ===============================================================================
	private void load_arraylist() {
// ===============================================================================

		String [] vDataX = vReturnData.split("~");
        
		for (int i1 = 0; i1<vDataX.length;i1++) {
			
			// A record counts as a recipe only if it is longer than five characters and starts
			// with "rcph", e.g. "rcph|7|..." counts but "rcpi|..." and "rcph" alone do not.
			if (vDataX[i1].length()>5) {
				if (vDataX[i1].substring(0,4).equals("rcph")) {
					vCOUNT++;
				}
			}
		
			// Every chunk is kept, counted or not, so ingredient and direction records stay in
			// order behind their header.
			vData.add(vDataX[i1]) ;    // fill the array
		}

	}
	

// ===============================================================================
	private void ask_ok_to_load() {
// ===============================================================================
    
	  show_dialog(LOAD_ALL,"Load",""+vCOUNT+" Buddy Recipes","Merge","Replace","","Cancel");	
	  
	} 	
	

	// ================================================	
	Handler runHandler;
    /**
     * Number of "rcph" headers found in the reply, shown in the load prompt; it is only ever added
     * to.
     */
    int vCOUNT=0;
	// ================================================

	private void message(String msg)
	{
        mDbHelper.message(msg);
		return;
	} //message

	// ===============================================================================
	private void showMess(String vMsg)
	// ===============================================================================
	{

		Intent i = new Intent(this, zalert.class);
		// Extras read by zalert: alert_how 5 with the text to show and alert_back set.
		i.putExtra("alert_how", 5); // confirm only
		i.putExtra("alert_string", vMsg);
		i.putExtra("alert_back", true);
		startActivity(i);

		return;
	}

	// ==============================================================================
	private void load_recipes() {
	// ==============================================================================

		String []vData2;
		// Recipe names that are never imported; a header with one of these names is skipped along
		// with its ingredient and direction records.
		String UNITS[] = {"Eating Out","Leftovers","Direct Entry"};
		
		boolean bfFOUND;
		// Starts at CURRENT_LINE, so a call made after the duplicate-name dialog continues after
		// the header that caused the pause.
		for(int i1 = CURRENT_LINE; i1<vData.size();i1++){
			
		   String vCurrent = vData.get(i1);
		   
		   // The pipe must be escaped because split takes a regex; Java's split also drops
		   // trailing empty fields, so a record ending in blanks can come back short and fail the
		   // length checks in the load_*_fields methods.
		   vData2 = vCurrent.split("\\|"); 
		   
		   String cType = vData2[0];
		   
		   if (cType.equals("rcph")) {
			   bfCONTINUE = true;
			   load_rcph_fields(vData2);
			   // Assume the header will be imported unless its name matches one of the reserved
			   // UNITS names below.
			   bfFOUND = true;  // reserved names are skipped
				for(int i3=0;i3<UNITS.length;i3++) {
					if (UNITS[i3].equals(rcph_name)) {
	    				bfCONTINUE = false;
	    				bfFOUND = false;
					}
				}
		    	
		    	if (bfFOUND) {
			    	ERRORS_NAME = "";
			   	
		    		// Single quotes are doubled so the name can sit inside the SQL string literal,
		    		// e.g. O'Brien becomes O''Brien.
		    		String vName = rcph_name.trim().replaceAll("\'", "''");
		    		
		    		int vId = mDbHelper.dbio_ret_int("select _id from rcph  where rcph_name like '"+vName+"'");
		    		// A positive id means a recipe with this name already exists; the loop saves
		    		// its place and returns, and dialog_return_one_recipe later calls load_recipes
		    		// again to carry on.
		    		if (vId>0) {
		    			CURRENT_LINE = i1 + 1;   // next line
		    			loc_id = Integer.toString(vId);   // hid id
		    			show_dialog(LOAD_ONE, rcph_name, "already exists!","Replace it","Add Duplicate Name","Ignore it","Cancel");
	
		    			return;
		    		}
		    		else addRecipeHeader();
					
		    	}
		    	   
		   }  //rcph
		   else
		   {
			    // Child records are attached to rcph_id, the header inserted last, so they are
			    // only written while that header was accepted.
			    if (bfCONTINUE) {   // can we continue
				    if (cType.equals("rcpi")) {
				    	load_rcpi_fields(vData2);
				    	addRecipeIngredient();
				    	
				    }
				    else if (cType.equals("rcpd")) {
				    	load_rcpd_fields(vData2);
				    	addRecipeDirections();
				    	
				    }
				}	// can we continue		   
		   }
		} // for 
		// Errors take priority over the loaded count; if there were no errors and nothing loaded,
		// the screen stays open with no message.
		if (ERRORS.length()>0) {
			showMess("Errors Found\n"+ERRORS);
			exit_module();
		}
		else if (LOADED>0) {
			showMess(""+LOADED+ " Recipes loaded!");
			exit_module();			
		}
		
	} // load_recipes
	
	// ===============================================================================
	private void addError(String c) {
	// ===============================================================================
        if (ERRORS_NAME.length()==0) {
        	// The first error for a recipe adds a heading with its name, e.g. two errors give
        	// "\nErrors in recipe:\nSoup\nmsg1\nmsg2".
        	ERRORS_NAME = "Errors in recipe:\n"+rcph_name;
        	ERRORS = ERRORS + "\n"+ERRORS_NAME;
        }
        ERRORS = ERRORS+"\n"+c;
	} // addError
	// ====================== L.E.F.T.  B.U.T.T.O.N.==========================
		private void left_button()
	{
	// ====================== L.E.F.T.  B.U.T.T.O.N.==========================

			exit_module();
			return;

	}

	// ====================== R.I.G.H.T.              ==========================
	private void right_button()
	{
	// ====================== R.I.G.H.T.              ==========================

	        return;
	}
	
    // ==============================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    // ==============================================================================
	 	   super.onCreateOptionsMenu(menu);

    	 	// The single menu entry opens the help screen through menu_help.
    	 	menu.add(0, M_HELP,0, "Help");

            return true;
      }
    
    
    // ==============================================================================
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    // ==============================================================================

           switch (item.getItemId()) {

           case M_HELP: menu_help();break;

           }

           // Returns false even when Help was handled.
           return false;
    }    // Item Selected
 
    
// ===============================================================================
    private void menu_help() {
// ===============================================================================

        Intent i = new Intent(this, help.class);
        // HHOW, HFILE and HTITLE tell the help activity which help text to show and what title to
        // give it.
        i.putExtra("HHOW",1);
        i.putExtra("HFILE","h_recipe_import");
        i.putExtra("HTITLE","Recipe Import");
        startActivity(i);

          return;
    }    //menu_help
	
// ===============================================================================
	private void addRecipeHeader() {
// ===============================================================================
		
		loc_id = "0";     // new record
		
		// new recipe (or) IMPORT 
		if (rcph_name.length()==0) {
			// An empty name, including a header too short for load_rcph_fields to fill, is
			// recorded as an error, and no row is inserted.
			addError("No recipe header found!");
			return;
		}
		
		// the new rcph_id will be stored here
		String vToday = util.today();
    	// Mode 1 with loc_id "0" inserts a new header; the returned id becomes rcph_id, which
    	// later ingredient and direction records link to.
    	long vID = mDbHelper.manage_rcph(1,loc_id,"0",
									    rcph_name,rcph_desc,rcph_summary,
									    rcph_meal_type,rcph_cuisine,
									    rcph_main_ing,rcph_servings,
									    rcph_prep_time,rcph_ready_time,
									    "","",rcph_difficulty,rcph_rating, 
									    "C" ,rcph_author,
									    rcph_date,"C","","",
									    vToday,rcph_url
    		              				  );
       	// rcph_id is overwritten even when the insert did not return a positive id.
       	rcph_id = Long.toString(vID);
      	bfCONTINUE=true;
	   	
      	// Clears the child rows for loc_id, which addRecipeHeader always sets to "0" before this
      	// point, and counts the recipe as loaded.
      	if (vID>0) {   // insert the ingred and  direction now
      	    clear_recipe(loc_id);  // clear out the recipe
			LOADED++;
			
		}
		
	} // add recipe header
	
	
// ===============================================================================
	private void load_rcph_fields(String vData2[]) {
// ===============================================================================
		
		if (vData2.length>21) {

		    // Index 0 is the record type; the 21 data fields follow, so the record needs at least
		    // 22 parts, or every field keeps its value from the previous header.
		    rcph_id = vData2[1].trim();
		    rcph_gt_id = vData2[2].trim();
		    rcph_name = vData2[3].trim();
		    rcph_desc = vData2[4].trim();
		    rcph_summary = vData2[5].trim();
		    rcph_meal_type = vData2[6].trim();
		    rcph_cuisine = vData2[7].trim();
		    rcph_main_ing = vData2[8].trim();
		    rcph_servings = vData2[9].trim();
		    rcph_prep_time = vData2[10].trim();
		    rcph_ready_time = vData2[11].trim();
		    rcph_difficulty = vData2[12].trim();
		    rcph_rating = vData2[13].trim();
		    rcph_active = vData2[14].trim();
		    rcph_author = vData2[15].trim();
		    rcph_date = vData2[16].trim();
		    rcph_picture_path = vData2[17].trim();
		    rcph_url = vData2[18].trim();
		    rcph_misc1 = vData2[19].trim();
		    rcph_misc2 = vData2[20].trim();
		    rcph_misc3 = vData2[21].trim();
		    rcph_use = "";
		    
		}
	} //load_rcph_fields		

// ===============================================================================
	private void load_rcpi_fields(String vData2[]) {
// ===============================================================================
		
		if (vData2.length>14) {
		    // Needs at least 15 parts; rcpi_check is not among the fields read here.
		    rcpi_id = vData2[1].trim();
		    rcpi_gt_id = vData2[2].trim();
		    rcpi_link = vData2[3].trim();
		    rcpi_sort = vData2[4].trim();
		    rcpi_type = vData2[5].trim();
		    rcpi_desc = vData2[6].trim();
		    rcpi_qty = vData2[7].trim();
		    rcpi_rqty = vData2[8].trim();
		    rcpi_cqty = vData2[9].trim();
		    rcpi_jqty = vData2[10].trim();
		    
		    rcpi_prod_name = vData2[11].trim();
		    rcpi_generic = vData2[12].trim();
		    rcpi_notes = vData2[13].trim();
	        rcpi_units = vData2[14].trim();
		}
	} //load_rcpi_fields	

// ===============================================================================
	private void load_rcpd_fields(String vData2[]) {
// ===============================================================================
		
		if (vData2.length>5) {
		    // Needs at least 6 parts; a shorter record leaves the previous direction values in
		    // place, and they are still inserted.
		    rcpd_id = vData2[1].trim();
		    rcpd_gt_id = vData2[2].trim();
		    rcpd_link = vData2[3].trim();
		    rcpd_sort = vData2[4].trim();
		    rcpd_directions = vData2[5].trim();		    
	
		}
		
	} //load_rcpd_fields		
	
	// ===============================================================================
	private void clear_recipe(String vId) {
	//===============================================================================	
        // remove the ingredients,categories in buddy recipes only!	
		mDbHelper.dbio_raw("delete from rcpil  where exists  "+
                           "( select * from rcpi, rcph  where rcpi_link = "+loc_id+
                           "  and  rcpil_link = rcpi._id  and rcph_gt_id is not null)");
    	// remove the recipe detail
		mDbHelper.dbio_raw("delete from rcpi where rcpi_link = "+vId);
		// remove the recipe directions
		mDbHelper.dbio_raw("delete from rcpd where rcpd_link = "+vId);
		
	} // clear_recipe	

	// ===============================================================================
	private void addRecipeIngredient() {
	// ===============================================================================
		
		
		// does this unit exists ?
		if (mDbHelper.dbio_rlookup("select _id from lrecipe where lrecipe_type = 'UNITS'"+
                " and lrecipe_name = '"+rcpi_units.replaceAll("\'", "''")+"'")==0) {
			
			// A unit name missing from the lrecipe UNITS list is added first, with flag "V", so
			// the ingredient always refers to a known unit.
			mDbHelper.insert_lrecipe("UNITS",rcpi_units, "V");
			
		}
		  	
	
		// Links the ingredient to the local header id and never to the id sent by the server.
		rcpi_link = rcph_id;
		
		// The true flag and the "0" id are passed to dbio_rcpi for every ingredient, along with
		// the fields read from the record.
		mDbHelper.dbio_rcpi(true,"0",  rcpi_gt_id, rcpi_link, rcpi_sort, rcpi_type, rcpi_desc,
				            rcpi_qty, rcpi_rqty, rcpi_cqty, rcpi_jqty, rcpi_units, rcpi_prod_name,
				            rcpi_generic, rcpi_notes 
						    ); 
		
		return;
		
	}  //addRecipeIngredient
	
	
	// ===============================================================================
	private void addRecipeDirections() {
	// ===============================================================================
		

		rcpd_link = rcph_id;
		
		// Same linking as ingredients: each direction is written against the header inserted most
		// recently.
		mDbHelper.dbio_rcpd(true,"0", rcpd_gt_id, rcpd_link, rcpd_sort, rcpd_directions        
						    ); 
		
		
		
		return;
		
	}  //addRecipeDirections


// ===============================================================================	
private void show_dialog(final int what, String title1,String title2,String btn1,String btn2,String btn3,String btn4) {
// ===============================================================================

   final Dialog dialog = new Dialog(this);
   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   dialog.setContentView(R.layout.recipe_dialog);
   // Shown before its views are filled; the buttons are set up right after.
   dialog.show();   
 
   TextView vTitle1 = (TextView) dialog.findViewById(R.id.title1);
   vTitle1.setText(title1);  
   TextView vTitle2 = (TextView) dialog.findViewById(R.id.title2);
   vTitle2.setText(title2);  
   
   Button btn_prompt1 = (Button) dialog.findViewById(R.id.btn_prompt1); 
   Button btn_prompt2 = (Button) dialog.findViewById(R.id.btn_prompt2); 
   Button btn_prompt3 = (Button) dialog.findViewById(R.id.btn_prompt3);  
   Button btn_prompt4 = (Button) dialog.findViewById(R.id.btn_prompt4);  
   
   btn_prompt1.setText(btn1);
   btn_prompt2.setText(btn2);
   btn_prompt3.setText(btn3);
   btn_prompt4.setText(btn4);
   
   // An empty label hides that button with INVISIBLE, which keeps its space in the layout.
   if (btn1.length()==0) btn_prompt1.setVisibility(View.INVISIBLE);
   if (btn2.length()==0) btn_prompt2.setVisibility(View.INVISIBLE);
   if (btn3.length()==0) btn_prompt3.setVisibility(View.INVISIBLE);
   if (btn4.length()==0) btn_prompt4.setVisibility(View.INVISIBLE);
   
   btn_prompt1.setOnClickListener(new View.OnClickListener() {  
       public void onClick(View v) {  
          // Every button passes its position 1 to 4 and the dialog's what code, then closes the
          // dialog.
          dialog_return(what, 1);
          dialog.dismiss();  
       }  
   });  
   
   btn_prompt2.setOnClickListener(new View.OnClickListener() {  
       public void onClick(View v) { 
     	  dialog_return(what, 2);
          dialog.dismiss();                
       }  
   });  
   
   btn_prompt3.setOnClickListener(new View.OnClickListener() {  
       public void onClick(View v) { 
     	  dialog_return(what, 3);
           dialog.dismiss();                
        }  
   }); 
   
   btn_prompt4.setOnClickListener(new View.OnClickListener() {  
       public void onClick(View v) { 
     	  dialog_return(what, 4);
           dialog.dismiss();                
        }  
   }); 
   
   
} // show_dialog

// ===============================================================================
private void dialog_return(int what, int vShow) {
// ===============================================================================

	switch (what) {
	// 1 is the LOAD_ALL prompt and 2 is the LOAD_ONE duplicate prompt.
	case 1:dialog_return_all_recipe(vShow);break;
	case 2:dialog_return_one_recipe(vShow);break;
	}  
	
	
} // dialog_return

// ===============================================================================
private void dialog_return_all_recipe(int vShow) {
// ===============================================================================
	
	switch (vShow) {
	// Merge: import alongside the existing recipes, pausing on each name clash.
	case 1:load_recipes();break;
	case 2:
		    // delete all recipes
					mDbHelper.dbio_raw("delete FROM rcpd ");
					mDbHelper.dbio_raw("delete FROM rcpi ");
					mDbHelper.dbio_raw("delete FROM rcpil ");
					mDbHelper.dbio_raw("delete FROM rcph ");
					

		   load_recipes();break;
    
	// Button 3 is hidden in this dialog; choosing it would leave the activity open.
	case 3:    		      
		break;
    // Cancel, button 4, returns to the caller without importing.
    default: exit_module();	
	} // switch
	
	
} // dialog_return_all_recipe


// ===============================================================================
private void dialog_return_one_recipe(int vShow) {
// ===============================================================================
	
	switch (vShow) {
	case 1:    // replace 
		
		    // Replace: the existing recipe's children and header are deleted, then a new header is
		    // inserted from the current rcph fields, and the loop resumes at CURRENT_LINE to add
		    // this recipe's records.
		    clear_recipe(loc_id);
			mDbHelper.dbio_raw("delete from rcph where _id = "+loc_id);
			addRecipeHeader();	
			bfCONTINUE=true;
		    load_recipes();break;
	case 2:   // add new record
			// Add duplicate: insert the header again under the same name as a new record.
			loc_id = "0";    // new id;
			addRecipeHeader();	
			bfCONTINUE=true;
			load_recipes();
			break;
	// Ignore: this recipe's ingredient and direction records are skipped until the next header.
	case 3:   bfCONTINUE = false;
	          load_recipes();
		      break;
    
	case 4:  exit_module();;	
	
	} // switch
	
	
} // dialog_return_one_recipe

// ===============================================================================
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
// ===============================================================================

	if (keyCode == KeyEvent.KEYCODE_BACK) {

		// Back always leaves through exit_module, so the caller gets RESULT_OK with LOC_ID.
		exit_module();

		return false;
	}

	return false;

} // onKeyDown
   
// ===============================================================================
private void exit_module() {
// ===============================================================================
	
           Bundle bundle = new Bundle();
		
		   Intent mIntent = new Intent();
		   // loc_id is converted with rInt and sent back with RESULT_OK, whichever path ended the
		   // import.
		   bundle.putInt("LOC_ID", mDbHelper.rInt(loc_id));
		   mIntent.putExtras(bundle);
           setResult(Activity.RESULT_OK, mIntent);
           finish();
	
} // exit_module


}
