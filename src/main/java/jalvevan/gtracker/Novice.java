/*
 * Main menu screen that lists the app's sections and opens the screen for whichever row is tapped.
 * onCreate opens the settings database, reads the vibrate flag, may show a welcome hint, and then
 * builds the list with the stored font size and colours. Row clicks go through onClicked, which
 * turns the 0-based row into a 1-based ME_ code and starts the matching activity. Settings and
 * More are started for a result, and onActivityResult either reapplies colours or closes this
 * screen. The Back key and the More screen share the EXIT_PROGRAM request code, so either one can
 * end the screen through exit_module.
 */
package jalvevan.gtracker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class Novice extends ListActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Request code shared by the More screen and the Back-key exit prompt, so onActivityResult
     * handles both results in one branch.
     */
    private static final int EXIT_PROGRAM = 999;
	private Utilities 		utils;
    private myjdb mDbHelper;
    private ListView myListView;
    private static final long VIBRATE_DURATION = 30L;
	/**
	 * Each code is a 1-based row in OPTIONS. The missing numbers 3, 6, 8, 10 and 11 are the blank
	 * rows, so onClicked ignores them.
	 */
	private static final int ME_SHOP = 1, ME_INVENTORY =2, ME_MENUS=4,
			ME_RECIPES = 5, ME_COUPONS = 7, ME_VIDEO = 9,
			ME_OPTIONS=12, ME_MORE=13, ME_SETTINGS =14, ME_HELP =15;
	/**
	 * Request code for Settings. onClicked never tests 10 as a row code, so row 10 (a blank) still
	 * does nothing.
	 */
	private final int RET_SETTINGS=10;
	private boolean VIBRATE=false;
    /**
     * The order must match the ME_ codes, because the row at index i is handled as code i+1. Empty
     * strings are rows that do nothing when tapped.
     */
    String[] OPTIONS = { "Shopping List", "Inventory", "",   //2
    					 "Weekly Menus","Recipes", "",		//5	
    					 "Coupons", "", //7, 8
    					 "Getting Started Video", "", "","Options/Lookups", //9, 10, 11, 12
    					 "More",                      //13
    					 "Settings", "Help"};      //14, 15
	
	/**
	 * Starts true so the welcome check in onCreate runs. It is cleared only when the "Dismiss
	 * Initial Help" setting is set.
	 */
	private boolean bfShowInit=true;
	/**
	 * getView reads both fields each time it draws a row. set_colors updates vTEXT_COLOR, so a
	 * redraw picks up the new colour.
	 */
	private int vFONT=15, vTEXT_COLOR = 0;
	
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

    	// The window feature has to be requested before setContentView, or the framework throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.novice);
        mDbHelper = new myjdb(this);
        utils 	  = new Utilities(this);
        // The database must be open before the settings reads below it.
        mDbHelper.open();
        VIBRATE=mDbHelper.isset_settings(getString(R.string.S_VIBRATE), "C");
       
        // The else belongs to the inner if. The hint shows when dismissal is not set, and
        // bfShowInit becomes false only when it is set.
        if (bfShowInit) if(!mDbHelper.isset_settings("Dismiss Initial Help", "C")) //Dismiss Initial Help
		   display_hint("Welcome to Grocery Tracker", "hh_initial");
		else 
    		bfShowInit=false;

        // Runs after the database is open, because it reads the font and colour settings.
        initControls();
    }
	
    //
    //===========================
    private void initControls() {
		myListView = getListView();     
        // myListView must be assigned first, because set_colors passes it to utils.setListColor.
        set_colors();

       
		Button btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// runOptions ends up opening Settings.
				runOptions();
			}
		});		 
    	
		String[] Options = OPTIONS;
		
		//SETUP ListView
		vFONT = utils.getDisplaySize(mDbHelper.pop_font());
		int v_layout = R.layout.found_row;

		myListView.setAdapter(new ArrayAdapter<String>(this,
									v_layout, Options) {
									
		// Applies the size and colour to every row view, including recycled ones, so the styling
		// always matches the current fields.
		public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(R.id.text1);
					textView.setTextSize(vFONT);
				    textView.setTextColor(vTEXT_COLOR);	
					return view;
				}
				
			});
		
		//Exit Button
		final Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setText("Back");
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});		   
       
    }
    
    //===========================
    // LISTENERS IN ONE PLACE! ------------------------------------
    //===========================
    //list = the id of the list
    //l = the part of the list that was clicked
    //position = the position in the list
    //id = the row id for that element
    public void onListItemClick(ListView l, View v, int position,long id) {
    	super.onListItemClick(l, v, position, id);
    	// The position is passed on unchanged, and onClicked adds 1 to it.
    	onClicked(position);
    }

    //
    // ======================
    public void onClicked(int p_what) 
    {
    	Intent run_intent;
    	//
        playBeepSoundAndVibrate();
    	
    	// Example: a tap on the fourth row gives position 3, which becomes 4, ME_MENUS, and opens
    	// Menus.
    	p_what = p_what+1; // adjust for 0 based list
    	//
    	if (p_what==ME_SHOP) { 
    		run_intent = new Intent(this, Shop.class);
    	
		} else if (p_what==ME_INVENTORY) { 
			run_intent = new Intent(this, Inventory.class);
			
		} else if (p_what==ME_MENUS) { 
   			run_intent = new Intent(this, Menus.class);
   
		} else if (p_what==ME_RECIPES) { 
   			run_intent = new Intent(this, Recipes.class);
   
		} else if (p_what==ME_COUPONS) { 
			run_intent = new Intent(this, Coupons.class);
			
		} else if (p_what == ME_VIDEO) {
			// The video path shows an orientation dialog first and starts Help_list by itself, so
			// no intent is built here.
			run_video(0);
			return; //No need to start intent
			
		} else if (p_what==ME_OPTIONS) { 
	        run_intent = new Intent(this, Options.class);	
			
		} else if (p_what==ME_MORE) { 
			run_intent = new Intent(this, More.class);	
	        // Started for a result under EXIT_PROGRAM, so the More screen can ask this screen to
	        // close.
	        startActivityForResult(run_intent, EXIT_PROGRAM);
	        return;
			
		} else if (p_what==ME_SETTINGS) {
	       	run_intent = new Intent(this, Settings.class);
			// Its result makes onActivityResult call set_colors, so colour changes show at once.
			startActivityForResult(run_intent, RET_SETTINGS);
			return;

		} else if (p_what==ME_HELP) {
			run_intent = new Intent(this, Help_list.class);
	       	run_intent.putExtra("HHOW", 0);
	       	run_intent.putExtra("HFILE", "h_system");
	       	run_intent.putExtra("HTITLE", "System");

		} else
			return;
	    // Every branch that gets this far has assigned run_intent; rows with no match returned
	    // earlier.
	    startActivity(run_intent);
    }

    private void run_video(int p_how) {
    	// 0 shows the choice dialog, whose buttons call back with 1 or 2. Any value other than 0
    	// or 1 picks the second file.
    	if (p_how == 0) {
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	       
    		alert.setTitle("Please Note");
    		alert.setMessage(" This video shows the 'Pro Version' tabs at the top of the screen. Everything else in the video is for all versions.");

    		alert.setPositiveButton("Portrait", 
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				run_video(1);
                }
    		});

    		alert.setNegativeButton("Lanscape", 
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
	   			  	run_video(2);
    			}
    		});
    		alert.create().show();

    	} else {
    		final String vFile;
    		if (p_how == 1) 
    		     vFile = "H_Xs3N-msGU";
    		else
    			vFile = "4OIx1g9PbBI";

			// Help_list receives HHOW 2 here, while the Help row sends 0, so the extras choose
			// what that screen shows.
			Intent i = new Intent(this, Help_list.class);
	       	i.putExtra("HHOW", 2);
	       	i.putExtra("HFILE", vFile);
	       	i.putExtra("HTITLE", "System");
	        startActivity(i);
    	}
    }
    
    /**
     * Opens Settings each time the options menu is about to show, and returns true.
     */
    public boolean onPrepareOptionsMenu(Menu menu) { 
    	super.onPrepareOptionsMenu(menu);  
        runOptions();
        return true;
    }

    private void runOptions() {
    	// onClicked adds 1 to its 0-based position, so runOptions passes ME_SETTINGS - 1 to
    	// open Settings (14).
    	onClicked(ME_SETTINGS - 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	Bundle extras;
    	// RET_SETTINGS reapplies colours; EXIT_PROGRAM decides whether to close this screen.
    	switch (requestCode) {
    	case RET_SETTINGS:
    		set_colors();
    		break;
    	case EXIT_PROGRAM:
            String answer="false";
            // A result under EXIT_PROGRAM that comes back with no Intent leaves extras null.
            extras = (intent != null) ? intent.getExtras() : null;
            // A run_mode of 99 exits at once. Otherwise the "TRUE" string is checked: "true" or
            // "back" exits, while a missing key gives null and the screen stays open.
            if (extras!=null) {
                answer=extras.getString("TRUE");
                
    			if (extras.getInt("run_mode") == 99) {
    				exit_module();
    				break;
    			}
            }if (answer!=null)
        	   if (answer.equals("true")  || answer.equals("back")) 
        	 	 exit_module();	    
        break;    
    	}
    }
    //=========================================
    private void display_hint(String p_title, String p_file) {
    	// HINT_MAINSTART counts how many times the welcome hint has been shown, and a missing or
    	// empty value counts as 0.
    	String HINT_FLAG = "HINT_MAINSTART";
		final String hint = mDbHelper.pop_settings(HINT_FLAG, "S");
		int SHOW_HINT;
		
		if (hint==null || hint.length()==0)
			SHOW_HINT = 0;
		else
			SHOW_HINT = Integer.parseInt(hint); 
		
		// Example: a stored "3" shows the hint and saves "4", and from then on the hint is
		// skipped.
		if (SHOW_HINT < 4 ){
			display_hint2(p_title, p_file);
			SHOW_HINT++;
		    mDbHelper.put_settings(HINT_FLAG, 
		    					   Integer.toString(SHOW_HINT), "S");
		}
    }
    private void display_hint2(String p_title, String p_file) {
		Intent i = new Intent(this, help_hint.class);
        i.putExtra("HHOW", 1);
        i.putExtra("HFILE", p_file);
       	i.putExtra("HTITLE", p_title);
        startActivity(i);
    }
    
    //
    //===================================
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back asks for confirmation in zalert under EXIT_PROGRAM, and the answer is handled in
     // onActivityResult.
     if (keyCode == KeyEvent.KEYCODE_BACK) {
          	Intent i = new Intent(this, zalert.class);
  	        i.putExtra("alert_how", 2);
  	        i.putExtra("alert_string", "Exit Program?");
  	        i.putExtra("alert_back", true);
  	        startActivityForResult(i, EXIT_PROGRAM);
  	    }
  	    return false;
  	}  
    
  	public void exit_module() {
  		// Closes the database before finishing. The caller gets RESULT_OK with an empty bundle.
  		mDbHelper.close();
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
  	}
  	
    //
    //=============================
    //SPINNER - Spinner
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
		
	public void onNothingSelected(AdapterView<?> parent) {
	    //Do nothing.
	}

    //
    //===============================================  	
	private void playBeepSoundAndVibrate() {
	   // Vibrates only when the vibrate setting was set at onCreate.
	   if (VIBRATE) { ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION); }
	}
    //----------
    //Non standard Material with gradient
    private void set_colors() {
    	final int vBACK_COLOR, vGRAD_COLOR;
    	
    	// The array holds the background colour, the text colour and the gradient colour, in that
    	// order.
    	int	vCOLORS[] 		= mDbHelper.getColors(1, 1);
    		vBACK_COLOR 	= vCOLORS[0];
    		vTEXT_COLOR 	= vCOLORS[1];
    		vGRAD_COLOR 	= vCOLORS[2];
    		
    	LinearLayout ll=(LinearLayout)findViewById(R.id.main);
    	
    	//Non-Material
    	if (vBACK_COLOR == 8)	//Dark Green
     	   ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dgreen));
    	else if (vBACK_COLOR == 9)	  //Light Blue
	       ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_lblue));
    	else if (vBACK_COLOR == 10)
  	       ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gbag));
       	else {
    		utils.setListColor(myListView, vBACK_COLOR, vGRAD_COLOR);
    		findViewById(R.id.padding).setBackgroundColor(vBACK_COLOR); 
    	}
     }
}
