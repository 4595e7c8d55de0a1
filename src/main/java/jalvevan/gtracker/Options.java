/*
 * Shows the Options (Lookups) list and opens the setup screen for each lookup table. onCreate
 * opens the settings database, reads the vibrate flag and the pro key, and then initControls wires
 * the buttons, tabs, colours and orientation before run_mode fills the list. The list comes from
 * one of three label arrays, chosen by the "Beta" setting or the pro key. A tap's position plus
 * one is matched against the RO_ codes in run_options. Leaving through run_tab returns a run_mode
 * result naming the tab to open, and then finishes the screen.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

//
//Options 
//
public class Options extends ListActivity implements AdapterView.OnItemSelectedListener {

	private Utilities 			utils;
	private Utilities_tabs 		utils_tabs;
    /**
     * Identifies this screen among the tabs. run_tab stays here when given this value, and
     * popup_module sends it as MODULE.
     */
    int THIS_TAB = 9;

    /**
     * 1-based rows of the shown list, because run_program receives position+1.
     */
    private static final int	 
    							RO_PRODUCTS 	= 1, 
								RO_LLOC 		= 2,
								RO_LSHOP 		= 3, 
								RO_SAVEDLISTS 	= 4, 
								RO_STORES		= 5,
								RO_CATEGORIES 	= 6,
								RO_CATSORT 		= 7,
								RO_CATALOG 		= 8,
								RO_PACKAGES 	= 9,
								RO_RECIPES 		= 10,
								RO_MENUS 		= 11 ,
								RO_TODO 		= 12,
								RO_SCARDS 		= 13,
								RO_LILOC 		= 14,
								RO_LNOTES 		= 15;
    
	private Button btnOptions, btnLOptions;

	/**
	 * Chooses options_listPK when the "Beta" setting is not set.
	 */
	private boolean bfProKey =false;
	private boolean bfMATERIAL =false;

    private myjdb mDbHelper;
    private ListView myListView;
    
    
    private static final long VIBRATE_DURATION = 30L;
    //
    //-----------------------------------
    //Initial setup
    Cursor my_Cursor;
    int vSCREENWIDTH = 0;

    //====================================
    //OPTIONS/MORE MENU
    //====================================
 	int run_mode =1;
    /**
     * RUN_MORE is a compile-time constant, so this forward reference is allowed and starts at 0.
     * Every assignment in this class sets RUN_MORE, so the Back button's first branch is the one
     * that runs.
     */
    private int RUN_MODE = RUN_MORE;
	private static final int RUN_MORE 	   = 0;
	/**
	 * Sent to the popup as RETURNTO, and matched in popup_return to switch tabs.
	 */
	private static final int RET_POP_LOPTIONS =18;      
	
    private boolean VIBRATE=false;
    /**
     * Guards my_Cursor.close in run_tab, so an unopened cursor is never closed.
     */
    private boolean cursorOpen=false;
    /**
     * vGRAD is the gradient drawable passed to setMaterialDesign3.
     */
    private int vFONT=15, vBACK_COLOR=0, vTEXT_COLOR = 0, vGRAD = R.drawable.btn_grad;
    /**
     * 1 locks portrait, 2 locks landscape, and any other value follows the sensor only when
     * auto-rotate is on.
     */
    private int vORIENTATION = 0;
    /**
     * Read from the "Beta" setting, and it takes precedence over the pro key in run_mode.
     */
    private boolean bfADVANCED =false;
    
    private TextView title;

    /**
     * 12 rows map to RO_PRODUCTS through RO_TODO, so the higher codes can only be reached through
     * the longer lists.
     */
    String[] options_list = { "Product Catalog", "Locations", "Shopping Lists & Tax Rates", "Saved Lists", "Store Titles", "Categories", "Category Sort/Configure", "Catalogs", "Packages", "Recipe: Lookups", "Menus: Lookups", "Task : Lookups" };
    
    /**
     * 15 rows: the last is blank but still maps to RO_LNOTES and opens setup_lnotes when tapped.
     */
    String[] options_listPK = { "Product Catalog", "Locations", "Shopping Lists & Tax Rates", "Saved Lists", "Store Titles", "Categories", "Category Sort/Configure", "Catalogs", "Packages", "Recipe: Lookups", "Menus: Lookups", "Task : Lookups", "Shopping Cards", "Manage Inventory For",""};
    
    //These two must always be the same...
    String[] options_listBeta = { "Product Catalog", "Locations", "Shopping Lists & Tax Rates", "Saved Lists", "Store Titles", "Categories", "Category Sort/Configure", "Catalogs", "Packages", "Recipe: Lookups", "Menus: Lookups", "Task : Lookups", "Shopping Cards", "Manage Inventory For",""};

    //=================================
    
    
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);

    	// Must come before setContentView, or the framework throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.more);

        mDbHelper = new myjdb(this);
        utils 	  = new Utilities(this);
        utils_tabs = new Utilities_tabs(this);
		// The database must be open before the settings and pro-key reads below it.
		mDbHelper.open();
        
        VIBRATE=mDbHelper.isset_settings(getString(R.string.S_VIBRATE), "C");
		bfProKey = mDbHelper.proKey();
		
        initControls();
    }
	
    //
    //===========================
    private void initControls() {
		myListView = getListView();
    	// Read before run_mode, which uses it to choose the label array.
    	bfADVANCED = mDbHelper.isset_settings("Beta", "C");
    	title = (TextView) findViewById(R.id.btnTitle);
    	Button btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In RUN_MORE mode, Back returns tab 1 to the caller through run_tab and closes
				// the screen.
				if (RUN_MODE==RUN_MORE){
					mDbHelper.close();
					run_tab(1);
					finish();
				} else {
					RUN_MODE = RUN_MORE;
					run_mode();
				}
			}
		});	    
	    
    	setTheme(R.style.WhiteText);

    	// With no extras the field keeps 1. With extras but no key, getInt gives 0.
    	Bundle extras = getIntent().getExtras();
        if (extras != null){
        	run_mode = extras.getInt("run_mode");
        }
        
        myListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() { 
				public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
					// Converts the 0-based position to the 1-based RO_ code.
					run_program(position+1);
				}
			}
		);
 
		View vButton = findViewById(R.id.btnToolbar);
		vButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menu_help();
			}
		});		 
		
        // Colours are applied before the tabs are built, because setup_tabs reuses the same
        // window.
        set_colors();
        setup_tabs();
		
		//
    	//setup tabs
		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(1);
			}
		});		 
		
		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(RET_POP_LOPTIONS);
			}
		});	
	    
		// The stored string is converted with rInt into the 0/1/2 orientation code.
		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));
		
		set_orientation();
		
		// Fills the list last, once the colours and the mode are set.
		run_mode();
    }
 
    private void setup_tabs(){
    	
    	// Interface setting 0 hides the tab bar and shows the Options button. Any other value
    	// hides that button and builds the tabs from visibleTabs.
    	if (mDbHelper.pop_settings_int("Interface Settings", "M")==0) {
    		findViewById(R.id.rlTabs).setVisibility(View.GONE);
    		btnOptions = (Button) findViewById(R.id.btnOptions);
    		btnOptions.setVisibility(View.VISIBLE);
    		
    	} else {
    		findViewById(R.id.btnOptions).setVisibility(View.GONE);
    		btnOptions = (Button) findViewById(R.id.btnToolbar);
 		
	    	boolean bfScrollbar = mDbHelper.isset_settings("Display Scroll Bars", "C");
	    		         	
	    	final View vView = findViewById(android.R.id.content).getRootView();
	    	
	    	String v_tabs_string = 	mDbHelper.visibleTabs();
	    	utils_tabs.setup_tabs(THIS_TAB, vView, v_tabs_string, bfScrollbar);
    	}
    }

    
    private void run_tab(int how) {
		
		// Choosing this screen's own tab only rebuilds the list.
		if (how == THIS_TAB) {
			RUN_MODE = RUN_MORE;
			
			run_mode();
			
		} else {
			Bundle bundle = new Bundle();
		    // Example: Back calls run_tab(1), so the caller gets run_mode 1 with RESULT_OK before
		    // this screen finishes.
		    bundle.putInt("run_mode", how);
	
			Intent rIntent = new Intent();
	  	  	rIntent.putExtras(bundle);
	  	  	setResult(RESULT_OK,rIntent);
	  	  	
	  	  	
	  	  	if (cursorOpen) 
	  	  		my_Cursor.close();
	  		mDbHelper.close();
	  		finish();
		}
	}
   
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
         // Checks the orientation of the screen
         
        set_orientation();
    }      

    private void set_orientation() {
  	    
		if (vORIENTATION == 1) 
       		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    	else if (vORIENTATION == 2)
       		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	    else {	
     	    // Auto-rotate is read with a default of 0. When it is off, no request is made, and the
     	    // previous orientation request stays.
     	    if (android.provider.Settings.System.getInt(getContentResolver(),android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
     	    	
     	       	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
     	    }
     	}
    }
    
    //===================================
    private void run_mode() {
    	setTheme(R.style.BlackText);
     	title.setText ("Options (Lookups)");

    	String[] options;
    	// Precedence is Beta, then pro key, then the basic 12-row list.
    	if (bfADVANCED)
    		 options = options_listBeta;
    	else if (bfProKey)
    		 options = options_listPK;
    	else
    		options = options_list;
    		
		// set_colors runs before the adapter is built, so vTEXT_COLOR is current for getView.
		set_colors();
    	    	
		vFONT = utils.getDisplaySize(mDbHelper.pop_font());
		int v_layout = R.layout.found_row;
		// A new adapter is built on every call, so the font and label choice are re-read each
		// time.
		myListView.setAdapter(new ArrayAdapter<String>(this,
				  v_layout, options) {
		public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(R.id.text1);
					textView.setTextSize(vFONT);
				    textView.setTextColor(vTEXT_COLOR);	
					return view;
				}
			});		
	}

    private void run_program(int opt) {
    	
        playBeepSoundAndVibrate();
        run_options(opt);
    }
   
    /**
     * Codes with no match return without starting anything. Each started screen receives run_how,
     * and some also get run_type 0 or run_mode 1.
     */
    private void run_options(int how) { 
        Intent i;
        
        if (how == RO_PRODUCTS) //1 
        	i = new Intent(this, setup_product_catalog.class);
		else if (how==RO_LLOC) //2
			i = new Intent(this, setup_lloc.class);
		else if (how==RO_LSHOP) //3
	       	i = new Intent(this, setup_lshop.class);
		else if (how==RO_SAVEDLISTS) //4
	       	i = new Intent(this, setup_saved_lists.class);
		else if (how==RO_STORES) { //5
	       	i = new Intent(this, setup_lstore.class);
		} else if (how==RO_CATEGORIES) { //6
	       	i = new Intent(this, setup_lcat.class);
	       	i.putExtra("run_type", 0);
		} else if (how==RO_CATSORT) {//7 Edit list
	    	   i = new Intent(this, setup_lcat_alter.class);
	       
		} else if (how==RO_CATALOG) {//8 Edit list
			i = new Intent(this, setup_lmcat.class);
		
		} else if (how==RO_PACKAGES) {//9 Edit list
			i = new Intent(this, setup_lpkg.class);
	       
		} else if (how==RO_RECIPES) {//10 Edit list
			i = new Intent(this, setup_lrecipe.class);
	        i.putExtra("run_mode", 1);
	        
		} else if (how==RO_MENUS) { //11
			i = new Intent(this, setup_lmenu.class);
	        i.putExtra("run_mode", 1);
	        
		} else if (how==RO_TODO) { //12
			i = new Intent(this, setup_ltasks.class);
	        i.putExtra("run_mode", 1);

		} else if (how==RO_SCARDS) { //13
			i = new Intent(this, setup_lscard.class);
	        i.putExtra("run_mode", 1);
	        
		} else if (how==RO_LILOC) { //14
	       	i = new Intent(this, setup_liloc.class);
	       	
	    } else if (how==RO_LNOTES)//15
			i = new Intent(this, setup_lnotes.class);
			
		else 
			return;
 
        i.putExtra("run_how", how);
        startActivity(i);	
    }

    //SPINNER - Spinner
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    }
////=======================================
// UTILITIES
////=======================================
    private void runOptions(int p_menu) {
    	ArrayList<String> vOPTIONS = new ArrayList<String>();
    	vOPTIONS.clear();
    	// 18 opens the screen picker filled from setup_vtabs. Any other value opens the Options
    	// help.
    	if (p_menu == RET_POP_LOPTIONS) {
			String 	v_title = "Select Screen";
			int 	v_lright = -1,
		 			v_return = RET_POP_LOPTIONS;
			
			vOPTIONS = mDbHelper.setup_vtabs();

			String[] vOptions = vOPTIONS.toArray(new String[vOPTIONS.size()]);
			// A v_lright of -1 makes popup_module send MATERIAL_DESIGN 1 and COLORS 0.
			popup_module(v_return, v_title,  vOptions, "", v_lright, false);
    	
    	} else {
    		sub_help();
    	}
		
	}
    
    private void sub_help() {
		Intent i = new Intent(this, help.class);
        i.putExtra("HHOW", 1);
        i.putExtra("HFILE", "h_options");
       	i.putExtra("HTITLE", "Options");
       	startActivity(i);
	}

    private void popup_module(int p_returnto, String p_title, String[] p_options, String p_default, int p_colors, boolean p_edit) {
  		int p_class = THIS_TAB;
    	// write_context receives this activity before the popup starts.
    	mDbHelper.write_context(this);

    	Intent i = new Intent(this, Utilities_popup.class);

    	// Example: p_colors -1 becomes MATERIAL_DESIGN 1, and COLORS is then sent as 0.
    	if (p_colors < 0) {
    		i.putExtra("MATERIAL_DESIGN", p_colors * -1);
    		p_colors = 0;
    	}
			
    	i.putExtra("TITLE", p_title);
    	i.putExtra("DATA_ARRAY", p_options);
    	i.putExtra("DEFAULT", p_default);
    	i.putExtra("MODULE", p_class);
    	i.putExtra("RETURNTO", p_returnto);
    	i.putExtra("COLORS", p_colors);
    	i.putExtra("ADDEDIT", p_edit);
    	i.putExtra("RADIOBTN", true);
    	startActivity(i);
	}

	private void menu_help() {
    	String title = "Options",
    		    file = "h_more_options";
    	String HINT_FLAG="HINT_OPTIONS";
    	Intent i;
			
		final String hint = mDbHelper.pop_settings(HINT_FLAG, "S");
		
		// A stored non-empty value other than "0" opens the full help. Otherwise the flag is set
		// to "1" and the short hint opens instead, with file "hh_more_options".
		if (hint!=null && hint.length()!=0) {
			if (!hint.equals("0")) {
				i = new Intent(this, help.class);
		        i.putExtra("HHOW", 1);
		        i.putExtra("HFILE", file);
		       	i.putExtra("HTITLE", title);
		        startActivity(i);
		       	return;
			}
		}
		
		mDbHelper.put_settings(HINT_FLAG, "1", "S");
		i = new Intent(this, help_hint.class);
        i.putExtra("HHOW", 1);
        i.putExtra("HFILE", "h"+file);
       	i.putExtra("HTITLE", title);
        startActivity(i);
    }

    
 	
	private void playBeepSoundAndVibrate() {
	   if (VIBRATE) { ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION); }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
        // The result is not used. With a null intent the NullPointerException is caught and
        // dropped.
        try  { intent.getExtras(); }
	    catch(Exception e) { }
	    
    }

    //
    //
    public void onDestroy() {
        super.onDestroy();
		// Closes the database when the activity is destroyed.
		mDbHelper.close();
    }
 
    //SPINNER - Spinner
    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
    }
    
    public void onResume() {
    	   super.onResume();
    }
    //=====================================
    private void message(String mess) {
    	  mDbHelper.message(mess);
    }
    //
    //=====================================
    //Non standard Material with gradient
    private void set_colors() {
    	// The array holds the background colour, the text colour and the gradient colour, in that
    	// order.
    	int	vCOLORS[] 		= mDbHelper.getColors(1, 1);
    	vBACK_COLOR 	= vCOLORS[0];
   		vTEXT_COLOR 	= vCOLORS[1];
   		int vGRAD_COLOR 	= vCOLORS[2];
   		
   		// The same interface setting that setup_tabs uses, so the colour styling matches the tab
   		// layout.
   		int vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");
   		
   		
   		View cView = getWindow().getDecorView().getRootView();
   		LinearLayout 	llScreen	= (LinearLayout) findViewById(R.id.llScreen);
   		
   		utils.setMaterialDesign3(cView,llScreen, myListView, vINTERFACE, vBACK_COLOR, vTEXT_COLOR, vGRAD_COLOR, vGRAD);

    }
    
    //Returned from LookUps...
    protected void popup_return(int p_what, int p_row, String p_sopt) {
    	// For 88888888, p_row is used directly as the tab number. For RET_POP_LOPTIONS, getTab
    	// turns the chosen screen title into a tab number. Other values are ignored.
    	switch(p_what) {

    	case 88888888:
    		run_tab(p_row);
    	break;	
    	
    	case RET_POP_LOPTIONS:
    		run_tab(utils.getTab(p_sopt));
    	break;
    	
    	}
    }
}
