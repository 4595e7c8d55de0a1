/*
 * Presents the app's settings table as a list screen and lets the user edit it. fillData builds an
 * SQL query from the search text, the chosen category and the debug flag, and binds the resulting
 * cursor to the list. A tap either flips a plain row's set_use value or opens an editor for that
 * setting. List-style editors go through popup_module and their choice comes back through
 * popup_return, keyed by a RET_POP_ code; full screens and confirmation alerts return through
 * onActivityResult. Both paths write with put_settings and then requery or rebuild the list.
 * Leaving goes through run_tab, which saves the field count measured by checkSize and hands the
 * chosen tab back as run_mode.
 */
package jalvevan.gtracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Settings extends ListActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Tab number of this screen. run_tab ignores a request for this same number, and popup_module
	 * sends it as the MODULE extra with every popup.
	 */
	int THIS_TAB = 11;
	private Utilities utils;
	private Utilities_tabs utils_tabs;
	private picUtilities picutils;
	private myjdb mDbHelper;	
	private Button  btnLeft, btnLOptions, btnOptions, btnView, btnCategory, btnSearch;
	private EditText etSearch;
	private TextView title;
	private ListView myListView;
		
	/**
	 * Rows of the current settings query. fillData replaces it and closes the old one first, and
	 * edits only requery it. run_tab and onDestroy close it. The click handlers read columns 0 to
	 * 3 as id, name, use and group.
	 */
	Cursor my_Cursor;	
	private boolean bfProKey=false;	
	int run_mode=1; 
	
	private static final long VIBRATE_DURATION=30;  // used by vibrator
	
	/**
	 * RET_POP_ codes are sent as RETURNTO to the popup and come back through popup_return. The
	 * other codes are startActivityForResult request codes, handled in onActivityResult.
	 */
	private final int RET_RESET=11, RET_ADD_SETTING=12, RET_REMOVE_SETTING=13;
	private final int RET_POP_OPTIONS=17, RET_POP_LOPTIONS=18, RET_INTERFACE=21;
	private final int RET_POP_CATEGORY=22, RET_POP_MORE=31;
	private final int RET_POP_CAPWORDS=32, RET_POP_SCAN=33, RET_POP_EQUIV=34;
	private final int RET_POP_ORIENT=35, RET_POP_DISP_LIST=36, RET_POP_SHOP_POLL=37;
	private final int RET_POP_POLLING=38, RET_POP_WEEK=39, RET_POP_CHECKOFF=40;
	private final int RET_POP_DISP_CHECK=41, RET_POP_SEARCH_TB=42, RET_POP_AUTO_BKUP=43;
	private final int RET_POP_DISP_TBAR=44, RET_POP_INTERFACE=45, RET_POP_STARTTAB=46;
	
	/**
	 * specialF latches true once fillData finds no custom setting with set_var "V". add_menu then
	 * stays true and adds the Add and ProKey Features entries to the options popup.
	 */
	private boolean add_menu=false, specialF=false, VIBRATE=false;
	/**
	 * Id of the row picked for removal by a long press. It is held until the confirmation alert
	 * returns RET_REMOVE_SETTING, then cleared by remove_rec.
	 */
	private int vREMOVE_ID=0;
	private boolean bfTurnDescOff=false;
	private String INCLUDE_PICTURES="";
	
	public static int vINTERFACE;
	/**
	 * vDEF_TAX holds the tax radio choice, 1 to 4 for the rate boxes and 5 for none.
	 * set_defaulttaxRadio overwrites it every time the tax dialog opens.
	 */
	private int vORIENTATION=0, vDEF_TAX=4, vGRAD=R.drawable.btn_grad;
	private static String displayFont="2";
	/**
	 * First visible list row, saved before each tap so fillData can scroll back to it after
	 * rebuilding the adapter.
	 */
	private int last_position=0;
	
	private int vBACK_COLOR=0, vTEXT_COLOR=0, vGRAD_COLOR=0;
	private String vCATEGORY="";
	/**
	 * Number of money fields that fit across the screen. checkSize counts it and run_tab stores it
	 * as FIT_FIELDS.
	 */
	private int vLSIZE=0;	
	/**
	 * Shared by the layout listeners in checkSize. Once one test string overflows, it is false and
	 * the remaining listeners skip their measuring.
	 */
	private boolean bfSize = true;
	private String FMT_SYMBOL="US", vMONEY_SYMBOL="$";
	/**
	 * Picture size picked on the seek bar. It starts at 1 each time the dialog opens, and 1 is
	 * also the stored value meaning default.
	 */
	private int vProgress=1;	
	private NumberFormat FMT_STRING;
	
	/**
	 * Options popup positions plus one, in list order: Reset, Help, Add, ProKey Features.
	 */
	private static final int MM_RESET =1, MM_HELP=2, MM_ADD=3, MM_VIEW =4;
	private static final int ME_SETUP_TABS = 4, ME_SETUP_TOOLBAR = 5;
	private static final int RET_FONT=101, RET_COLORPICKER=102;
	
	private String SEARCH_STRING="";	
	/**
	 * True while the search bar replaces the title and tab bars; sub_search flips it.
	 */
	private boolean bfSEARCHMODE=false;
	private boolean bfVoice = false;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.settings);
        
        // The database helper is opened before anything else, because every later step reads
        // settings through it.
        mDbHelper=myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        utils=new Utilities(this);
        utils_tabs=new Utilities_tabs(this);
        picutils=new picUtilities(this);
        
        // The vibrate preference is read once per creation, so a change to it takes effect the
        // next time this screen opens.
        VIBRATE=mDbHelper.isset_settings("Vibrate on key press", "C");
        
        initControls();
        // The ProKey advert appears on every creation of this screen while no ProKey is set.
        if(!bfProKey) display_prokey_message();
              
     }

	private void initControls() {
		// bfProKey must be known before the visibility choices below and before get_color_setting
		// or get_equiv_display use it.
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
				
		title = (TextView) findViewById(R.id.btnTitle);
		
		myListView = this.getListView();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				onClicked(position);
			}
		});
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {				
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)	{
				onLongClicked(position);
				return true;
			}
		});
					
		// These two buttons must be found before set_colors runs, because set_colors colours
		// btnView and passes btnCategory to the toolbar setup.
		btnCategory = (Button) findViewById(R.id.btnCatSpin);
		btnView = (Button) findViewById(R.id.btnView);

		set_colors();
				
		// setup_tabs assigns btnOptions to one of two views, so its click listener can only be
		// attached after this call.
		setup_tabs();
				
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				runOptions(RET_POP_OPTIONS); 	
				}
		});
		
		
		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		
		btnLOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				runOptions(RET_POP_LOPTIONS); 	
			}
		});

		displayFont = mDbHelper.pop_font();	
				
		btnLeft = (Button) findViewById(R.id.btnLeft);	
				
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { run_tab(1);  }
			});
	
		btnSearch = (Button) findViewById(R.id.btnSearch);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { sub_search(); }
		});
		
		btnCategory.setText("All Categories");
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { popup_category(); }
		});
		btnCategory.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// A long press on the category button clears the filter without opening the popup.
				setCategory("All"); return true;								 
			}
		});
		btnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				display_prokey_settings();
			}
		});		
		
		// Without ProKey the search button, category button and toolbar are hidden, and only the
		// ProKey view button stays.
		if(!bfProKey) btnSearch.setVisibility(View.GONE); 
		if(!bfProKey) btnCategory.setVisibility(View.GONE); 
		if(bfProKey) btnView.setVisibility(View.GONE); 
		if(!bfProKey) findViewById(R.id.llToolbar).setVisibility(View.GONE);
	
		// The orientation lock is read and applied before the first fill. onConfigurationChanged
		// applies it again later from this field.
		vORIENTATION=mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));
		set_orientation();
		
		fillData(-1);
		
	}
	
	private void setup_tabs() {
		// The stored interface id decides the layout. A tabbed interface hides the tab strip and
		// shows its own options button; otherwise the toolbar button acts as options and the tab
		// strip is built.
		int interface_id = mDbHelper.pop_settings_int("Interface Settings", "M");
		
		if(utils.isTabbedInterface(interface_id)) {
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			btnOptions = (Button) findViewById(R.id.btnOptions);
			btnOptions.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnOptions).setVisibility(View.GONE);
			btnOptions = (Button) findViewById(R.id.btnToolbar);
		boolean bfshow_scrollbar = mDbHelper.isset_settings("Display Scroll Bars", "C");
		
		// The tab bar is built against the activity's root view, showing only the tabs the
		// database reports as visible.
		View anchor = findViewById(android.R.id.content).getRootView();
		String visible = mDbHelper.visibleTabs();
		utils_tabs.setup_tabs(THIS_TAB, anchor, visible, bfshow_scrollbar);
		}
	}

	private void run_tab(int new_tab) {
		// Asking for this screen's own tab does nothing, so the activity stays open.
		if(new_tab == THIS_TAB) return;
			
		int orientation = utils.getOrientation();
		// vLSIZE is saved only when checkSize has counted something. When utils reports
		// orientation 2 and the count minus four is still above 3, four is taken off: 10 becomes
		// 6, while 7 stays 7 because 3 is not above 3.
		if(vLSIZE!=0) { 
			if(orientation==2 && vLSIZE-4 > 3) vLSIZE=vLSIZE-4;
			mDbHelper.put_settings("FIT_FIELDS", utils.rsInt(vLSIZE), "S");
		} 	 
    
		utils.setMessageSize( mDbHelper.setMessageSize());
    	
    	// The caller learns which tab to open next from the run_mode extra on the result.
    	Bundle bundle = new Bundle();								
		bundle.putInt("run_mode", new_tab);						    							
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);

		// The cursor is closed here before finish. onDestroy closes it again later.
		my_Cursor.close();
		finish();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    set_orientation();
	}
	
	/**
	 * 1 forces portrait and 2 forces landscape. Any other value follows the sensor, but only when
	 * the system's auto-rotate setting is on; otherwise no orientation is requested.
	 */
	private void set_orientation() {
		if(vORIENTATION==1)     	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	else if(vORIENTATION==2) 	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	else {
    		if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0)==1) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	}
	}
	
	//--------------------------------------------------------------------------
	
	private void fillData(int how)  {
		
		// Only set_name is bound by the adapter's column mapping, onto the row's name view.
		String[] from = new String[] { "set_name"};
		int[] to = new int[] { R.id.name};
		String search_str="";
		String add_debug="", add_category="";
    	
		// The description flag is reread on every fill and passed to a new adapter. That is why
		// toggling it in onClicked rebuilds the list instead of requerying.
		bfTurnDescOff=mDbHelper.isset_settings("Turn Setting Descriptions off", "C");
		displayFont = mDbHelper.pop_font();
		Constants.setFONTTB(utils.getTabbarFont(displayFont));		
		
    	// With debugging on, the hidden PROKEY row is OR-ed into the set_use condition so it shows
    	// in the list.
    	if(mDbHelper.isset_settings("Turn debugging on",  "C")) add_debug=" or ( set_name = 'PROKEY') ";
    	// Counts custom settings with set_var "V". Zero latches specialF, and through it add_menu.
    	int scount=mDbHelper.dbio_count("settings","set_use = \"C\" and set_var = \"V\" ");
    	
    	if(scount==0) specialF=true;
    	
    	if(specialF) add_menu=true;
    	
    	if(SEARCH_STRING.length() > 0) {
    		// double quotes are doubled so the text stays inside the quoted literal
    		String safe_search = SEARCH_STRING.replace("\"", "\"\"");
        	
        	search_str=" and ( ( set_name like \"%" + safe_search + "%\")";
        	
        	// Descriptions are searched only while they are displayed.
        	if(!bfTurnDescOff) search_str+=" or ( set_desc like \"%" + safe_search  + "%\")";
        	search_str+=" ) ";
        } 

    	
    	// Single quotes in the category are doubled for the SQL literal, so Don't becomes
    	// 'Don''t'.
    	if(vCATEGORY.length()>0) add_category=" and ( set_group = '" +  vCATEGORY.replace("'", "''") + "') ";
        
    	
    	
    	title.setText("Settings");
    	
		// Shows rows with set_use C or M plus the optional search or debug matches, then applies
		// the category filter. It leaves out the tabbed-interface row and sorts by set_sort, then
		// set_dname.
		String def_query = " select settings.* from settings " + 
		" where ( ( set_use in  ( 'C', 'M')) " + search_str + add_debug + " ) " + 
		INCLUDE_PICTURES + add_category +
		" and ( set_name not in ('Set Tabbed Interface On' ))" + 
		" order by set_sort,set_dname"; 
		
		// The previous cursor is closed before being replaced, because the new adapter takes only
		// the new one.
		if(my_Cursor != null) my_Cursor.close();
		my_Cursor = mDbHelper.dbio_rselect(def_query);
			
		settingsDisplayAdapter din=new settingsDisplayAdapter(this, R.layout.settings_row, my_Cursor, from, to,displayFont,vTEXT_COLOR, bfTurnDescOff);
		setListAdapter(din);
		myListView.setSelection(last_position);
		
		// Remeasures how many money fields fit, since a font or currency change can alter the
		// count.
		checkSize();

		
    }
	
	private void onClicked(int position) {
		
		// Saves the scroll position first, so a later fillData can restore it.
		last_position=myListView.getFirstVisiblePosition();
		playBeepSoundAndVibrate();
				
		// The row is read from the cursor's current position; the tapped position is not used to
		// move it here.
		int ids = my_Cursor.getInt(0);
		String button_name=my_Cursor.getString(1);
		String use=my_Cursor.getString(2);
		String group=my_Cursor.getString(3);
		
		String yesno="V";
		
		
		// Settings with their own editor are matched by exact display name. Renaming a row in the
		// database sends it to the plain toggle branch below.
		if(button_name.equals("Set Colors")) get_color_setting(); 
		else if(button_name.equals("Set Font Size")) get_fonts();
		else if(button_name.equals("More Details")) get_more();
		else if(button_name.equals("Display Checked Products")) get_shop_checked();
		else if(button_name.equals("Display Checked Products Color"))get_checked_color();
		else if(button_name.equals("Set Symbol for Currency")) get_currency();
		else if(button_name.equals("Set Symbol for Weight")) get_weight_symbol();
		else if(button_name.equals("Reset Hints to display")) reset_hints();
		else if(button_name.equals("Inventory Expire Warning"))get_inventory_expire();
		else if(button_name.equals("Set Quantity Display Size"))get_quantity_size(); 
		else if(button_name.equals("Set Polling for Shopping Mode")) get_shop_polling(); 
		else if(button_name.equals("Set Import Polling"))get_polling(); 
		else if(button_name.equals("Set Caps for Product entry")) getCapwords();
		else if(button_name.equals("Set Default Tax Rate")) set_defaulttax(); 
		else if(button_name.equals("Display List in Notification Bar")) getDisplayList(); 
		else if(button_name.equals("Setup Tabs")) set_tabs(); 
		else if(button_name.equals("Setup Toolbar")) get_toolbar(); 
		else if(button_name.equals("Display Toolbars")) get_toolbar_display(); 
		else if(button_name.equals("Weekly Menu Start Day")) get_weekStartDate(); 
		else if(button_name.equals("Lock Main Screen Orientation"))get_orientation_2(); 
		else if(button_name.equals("Use External Scanner"))get_scanner(); 
		else if(button_name.equals("Display Equivalent Products"))get_equiv_display();
		else if(button_name.equals("Display Toolbars on Search")) set_search_toolbar(); 
		else if(button_name.equals("Automatic Backup Settings")) set_auto_backup(); 
		else if(button_name.equals("Display Pictures Size")) set_picture_display();
		else if(button_name.equals("Interface Settings")) get_interface();
		else if(button_name.equals("Set Startup Screen"))get_startup();
		
		else {
		
			// Plain rows flip: a set_use of "V" becomes "N", and any other value becomes "V".
			if(use.equals("V")) yesno="N";
			mDbHelper.update_settings(ids,button_name, yesno, group);
		
		// Switching the picture toolbar on also shows a warning screen.
		if(button_name.equals("Display Picture Toolbar") && yesno.equals("V")) {
			Intent zintent = new Intent(this, zalert.class);
    		zintent.putExtra("alert_how",5);
    		zintent.putExtra("alert_string","Please note\nThis setting is still in the development phase!\nSome devices might cause issues when using this option!");
    		startActivity(zintent);
		}
		// The scroll bar choice is applied to the tab strip at once, without waiting for a
		// rebuild.
		if(button_name.equals("Display Scroll Bars")) {
			boolean bfvalue=yesno.equals("V");
			View view = findViewById(R.id.svTabs);
			view.setHorizontalScrollBarEnabled(bfvalue);
		}
		if(button_name.equals("Turn Setting Descriptions off"))   fillData(-1);
		else reQuery();
		
		}
	}
	
	private void onLongClicked(int position) {
		last_position=myListView.getFirstVisiblePosition();
		playBeepSoundAndVibrate();
				
		// Unlike a plain tap, the cursor is moved to the pressed row before its columns are read.
		my_Cursor.moveToPosition(position);
		
		int ids = my_Cursor.getInt(0);
		String button_name=my_Cursor.getString(my_Cursor.getColumnIndex("set_name"));
		String use=my_Cursor.getString(my_Cursor.getColumnIndex("set_use"));
		String group=my_Cursor.getString(my_Cursor.getColumnIndex("set_group"));
		
		// Only custom rows (set_use "C" with no group) can be removed. A long press on any other
		// row does nothing.
		if(use.equals("C") && group.length()==0) {
			vREMOVE_ID=ids;
			Intent zintent = new Intent(this, zalert.class);
    		zintent.putExtra("alert_how",2);
    		zintent.putExtra("alert_string","Remove this setting?\n" + button_name  );
    		startActivityForResult(zintent, RET_REMOVE_SETTING);
    	}
		
	}
	
	private void remove_rec() {
		// Deletes by the stored id, clears it, then requeries so the row disappears.
		mDbHelper.dbio_delete("settings",vREMOVE_ID);
		message("Record removed!");
		vREMOVE_ID=0;
		reQuery();
	}
	
	private void restart() {
		// Confirming this alert returns RET_INTERFACE, which leaves through run_tab(99).
		Intent zintent = new Intent(this, zalert.class);
   		zintent.putExtra("alert_how",3);
   		zintent.putExtra("alert_string","Interface changed!\nWe must now exit app to finish!");
   		startActivityForResult(zintent, RET_INTERFACE);
	}
	
	
	
	//==============================================================================================
	
	private void runOptions(int returnto) {
		// LOPTIONS lists the visible screens for jumping elsewhere. Every other code builds the
		// Options list, whose length depends on add_menu.
		String[] MyItems={};
		ArrayList<String> myfiles=new ArrayList<String>();
		myfiles.clear();
		String title;
		int ret_load=1, materialD=-2;
		
		if(returnto==RET_POP_LOPTIONS) {
			myfiles=mDbHelper.setup_vtabs();
			ret_load=RET_POP_LOPTIONS;
			title="Select Screen";
			materialD=-1;
			
		} else {
			if(returnto==RET_POP_OPTIONS) {
			
				myfiles.add("Reset");
				myfiles.add("Help");
				// Add and ProKey Features appear only once add_menu is set, so MM_ADD and MM_VIEW
				// can only come back in that case.
				if(add_menu) {
					myfiles.add("Add");
					myfiles.add("ProKey Features");
				}
			}
			ret_load=RET_POP_OPTIONS;
			title="Options";
			materialD=-2;
			
		}
		
		MyItems = myfiles.toArray(new String[myfiles.size()]);
		// The negative materialD value is turned into a MATERIAL_DESIGN extra by popup_module: -1
		// for screen choice, -2 for options.
		popup_module(ret_load, title, MyItems,"",materialD,false);
		
	}
	
	private void runOptions_pt2(int returnTo, int which) {
		
		if(returnTo==RET_POP_OPTIONS) {
			
			// which is the popup position plus one, so position 0 (Reset) matches MM_RESET.
			switch(which) {
				case MM_RESET: menu_reset(false);break;
				case MM_HELP: menu_help(); break;
				case MM_ADD: add_setting(); break;			
				case MM_VIEW: display_prokey_settings(); break;	
		
			}
		}
		
	}
	
	//=======================================================================================
	//=======================================================================================
	
	private void popup_module(int returnTo, String title, String[] MyItems, String mydefault,int colors, boolean bfaddedit) {
		int module=THIS_TAB;
				
		mDbHelper.write_context(this);
		Intent zintent = new Intent(this, Utilities_popup.class);
		// A negative colour argument is a design code, not a colour. For -2, MATERIAL_DESIGN is 2
		// and COLORS is sent as 0.
		if(colors < 0)  {
			zintent.putExtra("MATERIAL_DESIGN", colors*-1);
			colors=0;
		}
		zintent.putExtra("TITLE", title);
		zintent.putExtra("DATA_ARRAY",MyItems);
		zintent.putExtra("DEFAULT",mydefault);
		zintent.putExtra("MODULE",module);
		// popup_return switches on this same RETURNTO code to decide which setter runs.
		zintent.putExtra("RETURNTO",returnTo);
		zintent.putExtra("COLORS",colors);
		zintent.putExtra("ADDEDIT", bfaddedit);
		zintent.putExtra("RADIOBTN",true);
    	startActivity(zintent);
	}
	
	//=============================================================================
	
	private void menu_reset(boolean bfTRUE) {
		String add_text="";
		// With ProKey present the alert adds a note, because a reset also clears the ProKey.
		if(mDbHelper.proKey()) add_text="\nThis will uninstall your ProKey\nand you will have to re-install\nGrocery-Tracker ProKey\nif you have uninstalled it!";				
		
		// Calling with false only asks the question. A "true" answer comes back via RET_RESET and
		// calls this again with true, which does the reset.
		if(!bfTRUE) {
			Intent zintent = new Intent(this, zalert.class);
			zintent.putExtra("alert_how",2);
			zintent.putExtra("alert_string","Reset to Default settings?\n"+ add_text);
			startActivityForResult(zintent, RET_RESET);
		} else {	
			mDbHelper.reset_settings();
			message("Settings, Colors & Fonts reset!");
			fillData(-1);		
		}
	}
	
	
	private void reset_colors() {
		// Colours, then tabs, then list. The adapter reads vTEXT_COLOR, so the list must be
		// rebuilt after set_colors updates it.
		set_colors();
		setup_tabs();
		fillData(last_position);	
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    
	    // Returning false means no system menu is shown; the options popup opens instead.
	    runOptions(RET_POP_OPTIONS);
	    
		return false;
	}
	
	
	private void menu_help() {
		String hint_settings = mDbHelper.pop_settings("HINT_SETTINGS","S");
		// The first request shows the hint screen and records HINT_SETTINGS as "1". reset_hints
		// deletes it again, since it matches HINT%.
		if(hint_settings==null || hint_settings.length()==0 || hint_settings.equals("0") ) {
			mDbHelper.put_settings("HINT_SETTINGS", "1","S");
			Intent intent = new Intent(this, help_hint.class);
			intent.putExtra("HHOW",1);
			intent.putExtra("HFILE","h"+"h_more_settings");
			intent.putExtra("HTITLE","Settings");
			startActivity(intent);
		} 
		else {
		
	    	Intent intent = new Intent(this, help.class);	    	
	    	intent.putExtra("HHOW", 1);
			intent.putExtra("HFILE","h_more_settings");
			intent.putExtra("HTITLE", "Settings");			
			startActivity(intent);
		}
	}
	
	private void add_setting() {
		final Dialog dialog= new Dialog(Settings.this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.settings_add_setting);
		dialog.show();
				     	
		final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		
		final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		final Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
		final Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        final EditText userInput = (EditText) dialog.findViewById(R.id.userdata);
        final CheckBox cbActive = (CheckBox) dialog.findViewById(R.id.cbActive);
        
        btnRemove.setVisibility(View.GONE);
    	
        tvTitle.setText("Enter new setting");
        
    	btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String new_setting=userInput.getText().toString().trim();
				// Only the first letter is raised, so "apples" is saved as "Apples".
				if(new_setting != null && new_setting.length() > 0 ) new_setting=new_setting.substring(0,1).toUpperCase() + new_setting.substring(1);
				
				
				if(new_setting.length()==0) message("You must enter a name.");
				else {
					// An existing name is refused with a message. In every case the dialog closes
					// after Save.
					int checkexist=mDbHelper.dbio_lookup("settings", "SET_NAME", new_setting);
					if(checkexist > 0) message(new_setting + " already exists!");
					else  save_add_setting(new_setting, cbActive.isChecked());
					
				}
				dialog.dismiss();
			}
		});
			
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { dialog.dismiss(); }
		});
    	
    }
    
    private void save_add_setting(String new_setting, boolean active) {
    	
    	// Names are checked for "Patch" before "Pro", and neither is stored as a row. Any name
    	// containing "Pro", such as "Produce", toggles the ProKey flag instead of adding a
    	// setting.
    	if(new_setting.contains("Patch")) {
    		// The second space-separated word becomes PATCH: "Patch 12" stores "12". A name with
    		// no space changes nothing.
    		String[] split_setting = new_setting.split(" ");
    		if(split_setting.length > 1) {
    			String vpatch = split_setting[1];
    			if(vpatch != null && vpatch.length() > 0  ) {
    				mDbHelper.put_settings("PATCH", vpatch, "S");
    				message("Patch level reset!");
    			}
    		}
    	} else if(new_setting.contains("Pro")) {    // used for verification/debugging proKey
    		// Does nothing when no PROKEY row exists; otherwise it flips the stored text between
    		// "true" and "false".
    		int ids= mDbHelper.settings_id("PROKEY", "S");
    		if(ids > 0) {
    			if(mDbHelper.proKey()) {
    				mDbHelper.update_settings(ids,"PROKEY", "false", "S");
    				message("ProKey disabled!");
    			} else {
    				mDbHelper.update_settings(ids,"PROKEY", "true", "S");
    				message("ProKey enabled!");
    			}
    		}
    	} else {
    		String active_add="";
    		// A new setting starts as "V" only when the Active box was ticked.
    		if(active) active_add="V";
    		mDbHelper.add_settings2(new_setting,active_add, "C","","","");
    		reQuery();
    	}
    }
  
	//--------------------------------------------------------------------------
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        String response="false";
        
        // A null data intent leaves extras null. The reset and remove cases then treat the answer
        // as "false".
        try { extras = data.getExtras(); } catch (Exception e) { }
       
        // Any result other than RESULT_OK is ignored, including a cancelled voice search.
        if (resultCode != RESULT_OK) {
        	
        } else {
        	
        	switch(requestCode) {
        
        		case ME_SETUP_TABS:
        			setup_tabs();
        			break;
        	
        		case RET_ADD_SETTING:
        			reQuery();
        			break;
        		
        		// When the answer is not "true", control falls into RET_REMOVE_SETTING, which
        		// reads the same extra again and does nothing further.
        		case RET_RESET:
        			response=(extras != null ? extras.getString("TRUE") : "false");
        			if(response.equals("true")) {
        				menu_reset(true);
        				break;	
        			}
        		
        		case RET_REMOVE_SETTING:
        			response=(extras != null ? extras.getString("TRUE") : "false");
        			if(response.equals("true")) remove_rec();
        			break;
        		
        		// The chosen colours are stored with update_colors(1,1,...), the same pair
        		// set_colors reads. Then the screen is restyled even if reading the extras failed.
        		case RET_COLORPICKER:
                	try {
                		int bcolor = extras.getInt("BCOLOR");
                		int tcolor = extras.getInt("TCOLOR");
                		int gcolor = extras.getInt("GCOLOR");
                		mDbHelper.update_colors(1,1,bcolor,tcolor,gcolor);
                	} catch(Exception e) {}
                	reset_colors();
                	break;
                	
        		// A font change needs both a rebuilt list and restyled bars.
        		case RET_FONT:
        			fillData(-1);
        			reset_colors();
        			break;
        		
        		case VOICE_RECOGNITION_REQUEST_CODE:
                   // If Voice recognition is successful then it returns RESULT_OK and populate ArrayList
                if(resultCode == RESULT_OK) {
                    ArrayList<String> textMatchList = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    
                    // The first match is the recognizer's best guess. Setting it in the search box
                    // fires the TextWatcher, which runs the search.
                    if (textMatchList.size() > 0 ) {
                    	 String search_voice = textMatchList.get(0);	
	                    	etSearch.setText(search_voice);	
	                    	
	                    	message(search_voice);
                    }
                   } 
        			break;
        		
        
	  			case RET_INTERFACE:
	  				// The tab number 99 is handed back as run_mode after an interface change.
	  				run_tab(99);
	     			break;
	
        			
        	}	
        }

	}
	
	//=====================================================================================
    
    private void playBeepSoundAndVibrate() {
    	// Despite the name, no sound is played; only a vibration of VIBRATE_DURATION milliseconds
    	// when the preference is on.
    	if(VIBRATE) {
    		Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE); // used to buzz the phone
    		vb.vibrate(VIBRATE_DURATION);
    	}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through run_tab(1) so the fit count and result are saved. Every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) { run_tab(1);	return false; } 

		return false;
	}
		
	// module functions 
    
    private void get_color_setting() {
    	int how=1;
    	// Without ProKey the picker opens in mode 3 instead of 1.
    	if(!bfProKey) how=3;
    	
    	Intent zintent = new Intent(this, colorPickerActivity.class);
		zintent.putExtra("BCOLOR", vBACK_COLOR);		
		zintent.putExtra("TCOLOR", vTEXT_COLOR);
		zintent.putExtra("GCOLOR", vGRAD_COLOR);
		zintent.putExtra("GRADIENT", true);
		zintent.putExtra("HOW", how);
		zintent.putExtra("PROKEY", bfProKey);
		startActivityForResult(zintent, RET_COLORPICKER);
    	
	}
    
    private void get_fonts() {
    	Intent zintent = new Intent(this, settings_fonts.class);
		startActivityForResult(zintent, RET_FONT);
	}
    
    private void get_more() {
    	String[] more = this.getResources().getStringArray(R.array.set_more);
		
		String mysetting =  mDbHelper.pop_settings("MORE","S");
		// MORE holds the one-based position last picked, so subtracting one gives the index to
		// highlight. A missing or zero value shows the first item.
		int curval = mDbHelper.rInt(mysetting) - 1;	
		if(curval < 0) curval=0;
					
    	popup_module(RET_POP_MORE, "More Details", more, more[curval],0,false);
    }
	private void setMore(int position) {
		
		 String add_value = "V";
		 
		 // The id and name come from the cursor's current row, which was the tapped row when
		 // get_more opened the popup.
		 int ids = my_Cursor.getInt(0);
		 String name=my_Cursor.getString(1);
			
		
		 // Position is the popup index plus one. 1 (first item) stores an empty value and any
		 // other stores "V". For example, the third item gives MORE "3", and the next opening
		 // highlights index 2.
		 if (position == -1) return;
		 else if(position==1) add_value="";
		
		 String add_position=Integer.toString(position);
		 mDbHelper.put_settings("MORE",add_position,"S");	
		
		 mDbHelper.update_settings(ids,name, add_value, "M");
		
		 reQuery();
	}
	
	//------------------------------------------------------------------------------------
	
    private void getCapwords() {
    	String[] MyItems = this.getResources().getStringArray(R.array.set_capwords);
		String mydefault=get_default("Set Caps for Product entry", MyItems);
						
    	popup_module(RET_POP_CAPWORDS, "Set Caps for Product entry", MyItems, mydefault,0,false);
	}
    private void setCapwords(int position) {
    	// The zero-based popup index is stored as text. get_default reads it back as the index to
    	// highlight.
    	String value=utils.rsInt(position);
		mDbHelper.put_settings("Set Caps for Product entry", value,"M");
		reQuery();
	}
    
	//------------------------------------------------------------------------------------
	private void set_defaulttax() {				
		String saved_rate=mDbHelper.pop_settings("Set Default Tax Rate","M");
		
		String[] taxray=mDbHelper.pop_settings("DEF_TAXRATES","S").split(",");
		String rate4=""; 
						
		// An empty rate is the "none" choice, as saveTaxRate stores it.
		if(saved_rate==null || saved_rate.length()==0) saved_rate="5";
		// The stored radio number picks which checkbox starts checked.
		int keepv=mDbHelper.rInt(saved_rate);
	
		String rate1="", rate2="", rate3="";
		int count=0;
		
		// DEF_TAXRATES holds four comma-separated rates, and "-1" marks an empty slot.
		// "6.5,-1,-1,-1" fills only the first box, and any entries past the fourth are ignored.
		for(String trate : taxray){		
			if(trate.equals("-1")) trate="";
			if(count==0) rate1=trate;
			else if(count==1) rate2=trate;	
			else if(count==2) rate3=trate;
			else if(count==3) rate4=trate;
			count++;
		}	
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.set_taxrate, null);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(dialogView);
		alert.setTitle("Set Default Tax Rates");

		final EditText etTax1 = (EditText) dialogView.findViewById(R.id.etRate1);
		final EditText etTax2 = (EditText) dialogView.findViewById(R.id.etRate2);
		final EditText etTax3 = (EditText) dialogView.findViewById(R.id.etRate3);
		final EditText etTax4 = (EditText) dialogView.findViewById(R.id.etRate4);
		final CheckBox cbn 	  = (CheckBox) dialogView.findViewById(R.id.cbRateNone);
		final CheckBox cb1 	  = (CheckBox) dialogView.findViewById(R.id.cbRate1);
		final CheckBox cb2 	  = (CheckBox) dialogView.findViewById(R.id.cbRate2);
		final CheckBox cb3 	  = (CheckBox) dialogView.findViewById(R.id.cbRate3);
		final CheckBox cb4 	  = (CheckBox) dialogView.findViewById(R.id.cbRate4);
		
		
		// The five checkboxes act as one radio group through set_defaulttaxRadio, which also
		// records the choice in vDEF_TAX.
		cb1.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {	
    			set_defaulttaxRadio(cb1, cb2, cb3, cb4, cbn, 1);
    			}
    	});
		
		cb2.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {   			
    			set_defaulttaxRadio(cb1, cb2, cb3, cb4, cbn, 2);
    			}
    	});
		
		cb3.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			set_defaulttaxRadio(cb1, cb2, cb3, cb4, cbn, 3);
    			}
    	});
		
		cb4.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {   			
    			set_defaulttaxRadio(cb1, cb2, cb3, cb4, cbn, 4);
    			}
    	});
		cbn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {   			
    			set_defaulttaxRadio(cb1, cb2, cb3, cb4, cbn, 5);
    			}
    	});
		
		etTax1.setText(rate1);
		etTax2.setText(rate2);
		etTax3.setText(rate3);
		etTax4.setText(rate4);
		
		set_defaulttaxRadio(cb1, cb2, cb3, cb4, cbn, keepv);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton)  {
				String rate1=etTax1.getText().toString();
				String rate2=etTax2.getText().toString();
				String rate3=etTax3.getText().toString();
				String rate4=etTax4.getText().toString();
				if(rate1 == null ) rate1="";
				if(rate2 == null ) rate2="";
				if(rate3 == null ) rate3="";
				if(rate4 == null ) rate4="";
										
				// The default comes from vDEF_TAX, the last box clicked. Cancel saves nothing,
				// though the field keeps the click.
				int d_rate=vDEF_TAX;				
				saveTaxRate(rate1,rate2,rate3,rate4,d_rate);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		AlertDialog myalert = alert.create();
		myalert.show();
		
	}
	
	private void set_defaulttaxRadio(CheckBox cb1, CheckBox cb2, CheckBox cb3, CheckBox cb4, CheckBox cbn, int which) {
		
		// All boxes are cleared first, so at most one stays checked. A value outside 1 to 5 leaves
		// none checked.
		cb1.setChecked(false);
		cb2.setChecked(false);
		cb3.setChecked(false);
		cb4.setChecked(false);
		cbn.setChecked(false);
		
		if(which==1) cb1.setChecked(true);
		else if(which==2) cb2.setChecked(true);
		else if(which==3) cb3.setChecked(true);
		else if(which==4) cb4.setChecked(true);
		else if(which==5) cbn.setChecked(true);
		
		vDEF_TAX=which;
	}
    
	private void saveTaxRate(String rate1, String rate2, String rate3, String rate4, int d_rate) {
		
		String add_value=Integer.toString(d_rate);
		// 5 (None) and 0 are stored as an empty value, which set_defaulttax turns back into 5.
		if(add_value==null || add_value.equals("5") ||  add_value.equals("0")) add_value="";
						
		mDbHelper.put_settings("Set Default Tax Rate", add_value, "M");
		
		// Empty rates are stored as "-1" so the four slots keep their places. The text
		// "6.5","","","" is saved as "6.5,-1,-1,-1".
		if(rate1 ==null || rate1.length()==0 ) rate1="-1";
		if(rate2 ==null || rate2.length()==0 ) rate2="-1";
		if(rate3 ==null || rate3.length()==0 ) rate3="-1";
		if(rate4 ==null || rate4.length()==0 ) rate4="-1";
		
		
		add_value=rate1 + "," + rate2 + "," + rate3 + "," + rate4;
		mDbHelper.put_settings("DEF_TAXRATES", add_value, "S");
		
	}
	
	//------------------------------------------------------------------------------------
   
	private void get_scanner() {
    	String[] MyItems = this.getResources().getStringArray(R.array.set_extscanner);		
		String mydefault=get_default("Use External Scanner", MyItems);
						
    	popup_module(RET_POP_SCAN, "Use External Scanner", MyItems, mydefault,0,false);
    }
	private void setScan(int position) {
		String add_value=utils.rsInt(position);;	
		
		mDbHelper.put_settings("Use External Scanner",add_value,"M");	
		
		reQuery();	
	}
	
	//------------------------------------------------------------------------------------
	
	private void get_equiv_display() {
		String[] MyItems = this.getResources().getStringArray(R.array.set_equiv);
		String[] MyItemsPro = this.getResources().getStringArray(R.array.set_equiv_pro);
		// Without ProKey the shorter list is used both as choices and for finding the highlighted
		// default.
		if(!bfProKey) MyItemsPro=MyItems;
		
		String mydefault=get_default("Display Equivalent Products", MyItemsPro);
		
		popup_module(RET_POP_EQUIV, "Display Equivalent Products", MyItemsPro, mydefault,0,false);
	}
	
	//------------------------------------------------------------------------------------
    
	private void get_orientation_2() {
    	String[] MyItems = this.getResources().getStringArray(R.array.set_orientation);
		
		String mydefault=get_default("Lock Main Screen Orientation", MyItems);
						
    	popup_module(RET_POP_ORIENT, "Lock Main Screen Orientation", MyItems, mydefault,0,false);
    }
	private void setOrient(int position) {
		String add_value=utils.rsInt(position);;			
		mDbHelper.put_settings("Lock Main Screen Orientation",add_value,"M");	
		
		reQuery();	
	}
    
	//------------------------------------------------------------------------------------
	
	private void get_checked_color() {
		
    	String[] MyItems = this.getResources().getStringArray(R.array.set_checked_color);
		
		String mydefault=get_default("Display Checked Products Color", MyItems);
						
    	popup_module(RET_POP_CHECKOFF, "Display Checked Products Color", MyItems, mydefault,0,false);
	}
	
	//------------------------------------------------------------------------------------
	private void set_picture_display() {
		// Text size for the dialog label, taken from the stored font.
		final int dialog_size = utils.getDisplaySize(displayFont);
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.settings_picsize, null);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(dialogView);
		alert.setTitle("Set Pictures Size");
		
		final ImageView ivPic = (ImageView) dialogView.findViewById(R.id.ivPicture);
		final SeekBar sbSize = (SeekBar) dialogView.findViewById(R.id.sbSize);
		final TextView tvList = (TextView) dialogView.findViewById(R.id.tvList);
		
		tvList.setTextSize(dialog_size);
		
		vProgress = 1;		
		// A stored 1 means default. The displayed size is then taken from the picture_height
		// dimension in pixels and halved when above 20: 120 shows as 60, while 18 stays 18.
		int cur_value = mDbHelper.rInt(mDbHelper.pop_settings("Display Pictures Size","M"));
		
		if(cur_value==1) {
			cur_value=(int) this.getResources().getDimension(R.dimen.picture_height);
    	
			if(cur_value > 20) cur_value = cur_value / 2;
		}
    		
		// The seek bar listener is attached only after this call, so the initial progress does not
		// change vProgress. OK without sliding stores "1", the default marker.
		sbSize.setProgress(cur_value);
		
		picutils.setPictureSize(ivPic, cur_value);
		
		
		
		sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	        public void onStopTrackingTouch(SeekBar seekBar) { }

	        public void onStartTrackingTouch(SeekBar seekBar) { }

	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                vProgress=progress;
	                
	                // Both 0 and 1 end up as 2: 0 becomes 1, then that 1 becomes 2. So a slid
	                // value can never be the default marker 1.
	                if(vProgress==0) vProgress=1;
	                if(vProgress==1) vProgress=2;
	                
	                picutils.setPictureSize(ivPic, vProgress);
	        }
		});
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton)  {
				
				mDbHelper.put_settings("Display Pictures Size", utils.rsInt(vProgress), "M");
			}
		});
		
		alert.setNeutralButton("Default", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog,int which) {
				// Default writes the marker 1. The size is then derived again from the dimension
				// on the next opening.
				mDbHelper.put_settings("Display Pictures Size", "1", "M");
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		AlertDialog myalert = alert.create();
		myalert.show();
		
	}
    
	//------------------------------------------------------------------------------------
    
	private void getDisplayList() {		
    	String[] MyItems = this.getResources().getStringArray(R.array.set_displaylist);
		
		String mydefault=get_default("Display List in Notification Bar", MyItems);
						
    	popup_module(RET_POP_DISP_LIST, "Display List in Notification Bar", MyItems, mydefault,0,false);
    }
	private void setDisplayList(int position) {
		String add_value=utils.rsInt(position);			
		mDbHelper.put_settings("Display List in Notification Bar",add_value,"M");	
		reQuery();	
	}
    
	//------------------------------------------------------------------------------------
	
	private void get_shop_polling() {		
    	String[] MyItems = this.getResources().getStringArray(R.array.set_shop_polling);
		
		String mydefault=get_default("Set Polling for Shopping Mode", MyItems);
						
    	popup_module(RET_POP_SHOP_POLL, "Set Polling for Shopping Mode", MyItems, mydefault,0,false);
    }
	private void setShopPoll(int position) {
		String add_value=utils.rsInt(position);			
		mDbHelper.put_settings("Set Polling for Shopping Mode",add_value,"M");	
		reQuery();	
	}
    
	//------------------------------------------------------------------------------------
	
	private void get_polling() {		
    	String[] MyItems = this.getResources().getStringArray(R.array.set_polling);
		
		String mydefault=get_default("Set Import Polling", MyItems);
						
    	popup_module(RET_POP_POLLING, "Set Import Polling", MyItems, mydefault,0,false);
    }
	private void setPolling(int position) {
		String add_value=utils.rsInt(position);			
		mDbHelper.put_settings("Set Import Polling",add_value,"M");	
		reQuery();	
	}
    
	//------------------------------------------------------------------------------------
	
	private void get_shop_checked() {		
    	String[] MyItems = this.getResources().getStringArray(R.array.set_shop_checked);
		
		String mydefault=get_default("Display Checked Products", MyItems);
		
						
    	popup_module(RET_POP_DISP_CHECK, "Display Checked Products", MyItems, mydefault,0,false);
    }
	
	//------------------------------------------------------------------------------------
	
	private void get_currency() {
		// The last entry stands for a typed symbol. Its index, 6, is other_spot.
		final String[] currley=  {"US","GBP","EURO","KR","ZAR","None","User Entered"};
		final int other_spot = currley.length - 1;
		final String vSymbol=mDbHelper.pop_settings("CURRENCY_SYMBOL", "S");
		String vDecimal=mDbHelper.pop_settings("CURRENCY_DECIMAL", "S");
		boolean bfdisable=mDbHelper.isset_settings("Disable Automatic Money Format", "C");
		int spot=-1;
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.set_currency, null);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(dialogView);
		alert.setTitle("Set Symbol for Currency\nscroll list up and down!");

		final EditText etCurrency = (EditText) dialogView.findViewById(R.id.etSymbol);
		final EditText etDecimal = (EditText) dialogView.findViewById(R.id.etDecimal);
		final CheckBox cbDisableM = (CheckBox) dialogView.findViewById(R.id.cbDisable);
		// The box reflects the current "Disable Automatic Money Format" flag.
		if(bfdisable) cbDisableM.setChecked(bfdisable);
			
		// The loop runs once and only gives break a block to leave. A matching stored symbol sets
		// its index, and an empty one counts as US.
		do {    
			if(vSymbol.length()==0 || vSymbol.equals("US")) { spot=0; break; }
			if(vSymbol.equals("GBP")) { spot=1; break; }
			if(vSymbol.equals("EURO")) { spot=2; break; }
			if(vSymbol.equals("KR")) { spot=3; break; }
			if(vSymbol.equals("ZAR")) { spot=4; break; }
			if(vSymbol.equals("None")) { spot=5; break; }
		
			
			// An unknown stored symbol selects User Entered and is shown in the edit box for
			// changing.
			spot=other_spot;
			etCurrency.setText(vSymbol);
		}
		while(false);
		
		etDecimal.setText(vDecimal);
		
		// Each tap on a list item saves at once. A preset's own name is saved; User Entered saves
		// whatever is in the box.
		alert.setSingleChoiceItems(currley,spot, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichB) { 
				
				String vcurrency=etCurrency.getText().toString();
				String vdecimal=etDecimal.getText().toString();
				String disablev=mDbHelper.getckVal(cbDisableM.isChecked());
				
				if(whichB != other_spot) vcurrency=currley[whichB];
				save_currency(vcurrency,vdecimal, disablev);
			}
		});
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton)  {
				
				String vcurrency=etCurrency.getText().toString();
				String vdecimal=etDecimal.getText().toString();
				String disablev=mDbHelper.getckVal(cbDisableM.isChecked());
				
				// OK prefers typed text. With an empty box it uses the checked preset, or keeps
				// the old symbol when nothing or User Entered is checked.
				int whichB=((AlertDialog) dialog).getListView().getCheckedItemPosition();
				if(vcurrency.length()==0) vcurrency=(whichB >= 0 && whichB != other_spot) ? currley[whichB] : vSymbol;
				save_currency(vcurrency,vdecimal,disablev);
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { }
		});

		AlertDialog myalert = alert.create();
		myalert.show();
	}
	
	private void save_currency(String vCur, String vDec, String disablev) {
		mDbHelper.put_settings("CURRENCY_SYMBOL", vCur,"S");
		mDbHelper.put_settings("CURRENCY_DECIMAL", vDec,"S");
		mDbHelper.put_settings("Disable Automatic Money Format", disablev, "C");
		reQuery();
	}
	
	
	//------------------------------------------------------------------------------------
	
	private void get_weight_symbol() {
		String myhint=mDbHelper.pop_settings("Set Symbol for Weight", "M");
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Set Weight Symbol");
					
		final EditText user_input = new EditText(this);
		alert.setView(user_input);
		user_input.setText(myhint);
					
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton)  {
				save_weight_symbol(user_input.getText().toString());
					}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { }
			});

			alert.show();

	}
	
	private void save_weight_symbol(String new_value) {
		mDbHelper.put_settings("Set Symbol for Weight", new_value,"M");
		reQuery();
	}
	
	//-----
	
	private void get_inventory_expire() {
		String myhint=mDbHelper.pop_settings("Inventory Expire Warning", "M");
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Set Inventory Expire Warning");
		alert.setMessage("Enter number of days until item expires!");
					
		final EditText user_input = new EditText(this);
		alert.setView(user_input);
		// The phone keypad is used so the number of days is easy to type. The text is stored as
		// typed, without a numeric check.
		user_input.setInputType(InputType.TYPE_CLASS_PHONE);
		user_input.setText(myhint);
					
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton)  {
				save_inventory_expire(user_input.getText().toString());
					}
			});
		
		
		alert.setNeutralButton("Clear", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton)  {
				save_inventory_expire("");
					}
			});
		
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { }
			});

			alert.show();

	}
	
	private void save_inventory_expire(String days) {
		mDbHelper.put_settings("Inventory Expire Warning", days,"M");
		reQuery();
	}
	
	//------------------------------------------------------------------------------------
	
	private void get_quantity_size() {
		String myhint=mDbHelper.pop_settings("Set Quantity Display Size", "M");
		
		// If the row is missing, an empty value comes back. The row is then created with "9.9", so
		// the later update has a row to change.
		if(myhint.length()==0) {
			mDbHelper.add_settings2("Set Quantity Display Size", "9.9", "M","Set width of quantity display", "General Display Settings", "101201");
			myhint="9.9";
		}
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Set quantity Size");
		alert.setMessage("Enter largest quantity you want displayed!");
					
		final EditText user_input = new EditText(this);
		alert.setView(user_input);
		user_input.setInputType(InputType.TYPE_CLASS_PHONE);
		user_input.setText(myhint);
					
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton)  {
				save_quantiy_size(user_input.getText().toString());
					}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { }
			});

			alert.show();

	}
	
	private void save_quantiy_size(String value) {
		// The row is updated by name with id 0. A false result shows an error message, and the
		// list is requeried either way.
		boolean bfRest=mDbHelper.update_settings(0, "Set Quantity Display Size", value, "M");
		if(!bfRest) { message("Error saving value! Contact Developer!");}
		reQuery();
	}
	
	//------------------------------------------------------------------------------------
	private void set_tabs() {
		Intent zintent = new Intent(this, settings_tabbar.class);
		startActivityForResult(zintent, ME_SETUP_TABS);
	}
	//------------------------------------------------------------------------------------
	private void get_toolbar() {
		Intent zintent = new Intent(this, settings_toolbar.class);
		startActivityForResult(zintent, ME_SETUP_TOOLBAR);
	}
	//------------------------------------------------------------------------------------
	private void get_weekStartDate() {
		String[] WeekDays = this.getResources().getStringArray(R.array.set_week_start_date);
		
		String mydefault=get_default("Weekly Menu Start Day", WeekDays);
		
    	popup_module(RET_POP_WEEK, "Weekly Menu Start Day", WeekDays, mydefault,0,false);
    }
	
	private void setWeekStart(int position) {
		String add_value=utils.rsInt(position);			
		mDbHelper.put_settings("Weekly Menu Start Day",add_value,"M");	
		reQuery();	
	}
	//------------------------------------------------------------------------------------
	private void set_search_toolbar() {
		String[] MyItems = this.getResources().getStringArray(R.array.set_search_toolbar);
		String mydefault=get_default("Display Toolbars on Search", MyItems);
		
		popup_module(RET_POP_SEARCH_TB, "Display Toolbars on Search", MyItems, mydefault,0,false);
	}
	//------------------------------------------------------------------------------------
	private void set_auto_backup() {
		String[] MyItems = this.getResources().getStringArray(R.array.set_auto_backup);
		String mydefault=get_default("Automatic Backup Settings", MyItems);
		
		popup_module(RET_POP_AUTO_BKUP, "Automatic Backup Settings", MyItems, mydefault,0,false);
	}
	//------------------------------------------------------------------------------------
	private void reset_hints() {
		// Clears the row's own value first, then deletes every hidden HINT row. That includes
		// HINT_SETTINGS, so menu_help shows the hint screen again.
		mDbHelper.put_settings("Reset Hints to display","","C");
		mDbHelper.dbio_delete_all("settings","set_name like \"HINT%\" and set_USE='S'");
		message("Hints reset to display!");
		
		
	}
	//------------------------------------------------------------------------------------
    
	private void popup_category() {
		String[] AddItems={"All"};		
		// Distinct non-empty groups in set_sort order, with "All" supplied as an added item.
		String[] MyItems = mDbHelper.dbio_ret_string_array("distinct set_group ", "set_group", "settings", " ( set_group != '' )", "set_sort",AddItems);
		
		String vreturn="";
		
		popup_module(RET_POP_CATEGORY, "Categories", MyItems, vreturn,0,false);
	}

	
	private void setCategory(String returnV) {
		String ttlstring=returnV;	
		
		// "All" clears the filter and relabels the button; any other name filters fillData to that
		// group.
		if(returnV.equals("All")) {
			ttlstring="All Categories";
			vCATEGORY="";
		} else vCATEGORY=returnV;
		
		btnCategory.setText(ttlstring);
		
		fillData(-1);
	}
	
	//------------------------------------------------------------------------------------
private void get_toolbar_display() {
		
		String[] MyItems = this.getResources().getStringArray(R.array.set_toolbar_display);		
		String mydefault=get_default("Display Toolbars", MyItems);
						
    	popup_module(RET_POP_DISP_TBAR, "Display Toolbars", MyItems, mydefault,0,false);
}

	
	private void get_interface() {
		String[] MyItems = this.getResources().getStringArray(R.array.set_interface);
		String mydefault=get_default("Interface Settings", MyItems);
		
		popup_module(RET_POP_INTERFACE, "Interface Settings", MyItems, mydefault,0,false);
		
	}
	
	private void get_startup() {
			
			
			String[] MyItems = this.getResources().getStringArray(R.array.tabstart);
			
			String mydefault=get_default("Set Startup Screen", MyItems);
							
	    	popup_module(RET_POP_STARTTAB, "Set Startup Screen", MyItems, mydefault,0,false);
	}
	
	
	private void sub_search() {
		
		// The search views are looked up and their listeners attached on every toggle.
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setTextColor(utils.getColor("BLACK")); // Color.BLACK
		
		Button btnVoice = (Button) findViewById(R.id.btnVoice);
		// The voice button is wired only when bfVoice is set; otherwise it is hidden.
		if(bfVoice) 
			btnVoice.setOnClickListener(new View.OnClickListener() {
	
					public void onClick(View view) { startVoiceRecognitionActivity(); }
			});
		else btnVoice.setVisibility(View.GONE);
		
		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {  etSearch.setText("");  }
		});
		
		// Closing search clears the text and restores the bars. The tab strip is hidden again for
		// the tabbed interface, matching setup_tabs, and the list is refilled without the filter.
		if(bfSEARCHMODE) {     
			bfSEARCHMODE=false;
			SEARCH_STRING="";
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
			findViewById(R.id.rlTabs).setVisibility(View.VISIBLE);
			
			int interface_id = mDbHelper.pop_settings_int("Interface Settings", "M");
			if(utils.isTabbedInterface(interface_id)) findViewById(R.id.rlTabs).setVisibility(View.GONE);
						
	    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			
			fillData(-1);
        
        } else {
        	// Opening search hides the title and tabs, focuses the empty box and asks for the soft
        	// keyboard.
        	bfSEARCHMODE=true;
        	etSearch.setText("");
        	etSearch.requestFocus();
                
			findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			findViewById(R.id.llTitlebar).setVisibility(View.GONE);
			Button btnCancel = (Button) findViewById(R.id.btnSearchCancel);
			
			btnCancel.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					sub_search();
				} 
			});
			
	        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        mgr.showSoftInput(etSearch, 0); 
                
	        get_search_text();
		}
	}
	
	// Voice recognition functions ======================================================================
	/**
     * Fire an intent to start the speech recognition activity.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        // The result comes back to onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }
	
private void get_search_text() {
		
		// A new watcher is added each time search mode opens.
		etSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				
				String new_search=s.toString();
				
				// Filtering starts at three characters: "mi" runs no query, "mil" does. Shortening
				// below three clears an active filter once.
				if(new_search.length() > 2) {
					SEARCH_STRING=new_search;
					fillData(-1);
				} else if(SEARCH_STRING.length() > 0) {
					SEARCH_STRING="";
					fillData(-1);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {				
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
		});
	}
	
//---------------------------------------------------------
	
	private void reQuery() {
		// Refreshes the existing cursor in place, keeping the adapter and the current filter.
		my_Cursor.requery();			
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onDestroy()	{
		// Closes the cursor held from the last query before the activity is destroyed.
		my_Cursor.close();
		super.onDestroy();
	}

	//------------------------------------------------------------------------------------
	
	private void message(String mess) { mDbHelper.message(mess); }
	
	private void set_colors() {
		// The colour array holds background, text and gradient colours in that order, read for
		// pair 1,1 as update_colors writes them.
		int[] vColor=mDbHelper.getColors(1,1);
		vBACK_COLOR=vColor[0];
		vTEXT_COLOR=vColor[1];
		
		vINTERFACE=mDbHelper.pop_settings_int("Interface Settings", "M");
		// Interface 2 forces white text on the ProKey button; other interfaces use the stored text
		// colour.
		if(vINTERFACE==2) {
			btnView.setTextColor(Color.WHITE);
		} else {
		btnView.setTextColor(vColor[1]);
		}
				
		View root = getWindow().getDecorView().getRootView();
		utils.setMaterialDesign3(root, (LinearLayout) findViewById(R.id.llScreen), myListView, vINTERFACE, vColor[0], vColor[1], vColor[2], vGRAD);
		
		utils.setToolbar2(vINTERFACE, vColor[1], (LinearLayout) findViewById(R.id.llToolbar), Constants.vFONTTB, true, btnCategory);
			
	}
    
    private String get_default(String mysetting, String[] MyItems) {
		String mystring=mDbHelper.pop_settings(mysetting, "M");
		int curval = mDbHelper.rInt(mystring);
		
		// An out-of-range stored index falls back to the first item: "7" with three items
		// highlights item 0.
		if(curval < 0 || curval > (MyItems.length -1)  ) curval=0;
		return MyItems[curval];
		
	}
    
    //------------------------------------------------------------------------------------
    
	protected void popup_return(int returnTo, int position, String returnV) {
		// The zero-based position as text, for the setters that store it directly.
		String add_value=utils.rsInt(position);
		 
		switch(returnTo) {
					
			// The options and More popups add one to the position, to match MM_ codes and MORE's
			// one-based storage.
			case RET_POP_OPTIONS: runOptions_pt2(returnTo,position+1); break;		
			case RET_POP_CATEGORY: setCategory(returnV);break;
			
			case RET_POP_MORE: setMore(position+1); break;					
			case RET_POP_WEEK: setWeekStart(position); break;			
			case RET_POP_CHECKOFF: setPopup("Display Checked Products Color",add_value); break;	
			case RET_POP_SHOP_POLL: setShopPoll(position); break;		
			case RET_POP_CAPWORDS: setCapwords(position); break;
			case RET_POP_POLLING: setPolling(position); break;
			case RET_POP_DISP_CHECK: setPopup("Display Checked Products",add_value); break;
			case RET_POP_SCAN: setScan(position); break;
			case RET_POP_EQUIV: setEquiv(position); break;
			case RET_POP_DISP_LIST: setDisplayList(position); break;
			case RET_POP_ORIENT: setOrient(position); break;	
			case RET_POP_AUTO_BKUP:	setPopup("Automatic Backup Settings",add_value); break;
			case RET_POP_SEARCH_TB:	setPopup("Display Toolbars on Search",add_value); break;
			case RET_POP_DISP_TBAR:	setPopup("Display Toolbars",add_value); break;
			case RET_POP_INTERFACE: setPopup("Interface Settings",add_value); break;
			case RET_POP_STARTTAB: setPopup("Set Startup Screen",add_value); break;
			
			// The screen chosen by name is turned into a tab number and left through run_tab.
			case RET_POP_LOPTIONS: run_tab(utils.getTab(returnV));  break;		
			
			// switch straight to the tab given as position
			case 88888888: run_tab(position); break;
		}
		
	}
    
    private void setEquiv(int position) {
		String add_value=utils.rsInt(position);	
		mDbHelper.put_settings("Display Equivalent Products",add_value,"M");	
		reQuery();	
	}
    
    private void setPopup(String setting, String add_value) {
		
		// The value is saved first. The branches below only add side effects for two settings.
		mDbHelper.put_settings(setting,add_value,"M");	
		
		if(setting.equals("Interface Settings")) {
			// Stored values "1" and "2" also set Fade. "3" turns on hidden list lines and clears
			// Interface Buttons, but only where those rows exist.
			if(add_value.equals("1") ||  add_value.equals("2")) {
				mDbHelper.put_settings("Fade", "V","S");
				
			} else if(add_value.equals("3")) {
				if(mDbHelper.settings_exist("Hide lines in lists.", "C")) mDbHelper.put_settings("Hide lines in lists.","V","C");
				if(mDbHelper.settings_exist("Interface Buttons", "C")) mDbHelper.put_settings("Interface Buttons","","C"); 
			}
		
			// After an interface change the list is not refreshed; the restart alert leads out of
			// the screen.
			restart();
		} else if(setting.equals("Set Startup Screen")) {
			mDbHelper.put_settings("Set Startup Screen",add_value,"M");	
		}
			else reQuery();
		
	}
       
    private void checkSize() {
    	// The count starts at 3, for the three fields always in the test string, and each measured
    	// string that fits adds one.
    	bfSize=true;
    	Locale loc = utils.getLocale(FMT_SYMBOL);
    	
    	FMT_SYMBOL=mDbHelper.pop_settings("CURRENCY_SYMBOL", "S");
		if(FMT_SYMBOL.length()==0) FMT_SYMBOL="US";
    	   
		vMONEY_SYMBOL=utils.getSymbol(FMT_SYMBOL);
		vLSIZE=3;
    	
		// A null locale lookup formats with the device's default locale; any match formats as US.
		if(loc==null) FMT_STRING=NumberFormat.getNumberInstance();  // get the users default Locale		
		else FMT_STRING=NumberFormat.getNumberInstance(Locale.US);
    	
    	do {	    		
    		
    		displayFont = mDbHelper.pop_font();
        	
        	int dialog_size = utils.getDisplaySize(displayFont);
        	
        	TextView tvTtl = (TextView) findViewById(R.id.tvSize);
        	tvTtl.setTextSize(dialog_size - 4);
        	
        	// Commas from grouping are turned into dots so commaEllipsize splits only between
        	// fields. With a "$" symbol, 9999.99 formats as "$9,999.99" and becomes "$9.999.99, ".
        	String add_me = fmt_money("9999.99").replaceAll(",", ".") + ", ";
        	
        	String addstring="xxxxxxx" + add_me + add_me + add_me;
        	int maxfields=16;
			
			// Sixteen strings are measured, each one field longer than the last. All wait for the
			// next layout, because the view's width is not known until then.
			for(int i=0; i<maxfields; i++) {				
				addstring+=add_me;
				sizeFits(tvTtl, add_me, addstring);
			}
    	}
    	while(false);
    }
    
    void sizeFits(TextView p_tv, String p_add, String p_string) {
    	    final TextView tv = p_tv;
    	    final String my_string = p_string;
    	    final String myitem = p_add;
    	    
    	    final ViewTreeObserver vto = tv.getViewTreeObserver();
    	    // A dead observer cannot take listeners, so that string is silently not measured.
    	    if (vto.isAlive()) {
    	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()  {
    	            public void onGlobalLayout() {
    	            	ViewTreeObserver obs = tv.getViewTreeObserver();
    	            	// Each listener removes itself after its first layout pass, so it measures
    	            	// only once.
    	            	obs.removeGlobalOnLayoutListener(this);
    	    	
    	                if(bfSize) updateEllipsizedText(tv, myitem, my_string);
    	            	}
    	        });
    	    }
    	}
    
    private void updateEllipsizedText(TextView p_tv, String p_add, String p_string) {
    	
    	final TextView tv = p_tv;
        final String my_string = p_string;
        final String myitem= p_add;
    	
    	CharSequence ctyp;	
		
		TextPaint paint = tv.getPaint();	
		tv.setText(my_string);
		// commaEllipsize returns the text unchanged when it fits the measured width; otherwise it
		// shortens it and ends with "N more".
		ctyp = TextUtils.commaEllipsize(my_string, paint, tv.getMeasuredWidth(), myitem , "%d more");	
		String mess=ctyp.toString();
		
		// The first overflow clears bfSize, so longer strings measured afterwards no longer raise
		// vLSIZE.
		if(mess.contains("more")) bfSize=false;
		else {
			bfSize=true;
			vLSIZE++;    		
		}
		tv.setText(ctyp);
	}
	
	public int getOrientation() {
	    // Wider than tall counts as landscape and returns 1, and portrait returns 2. Each call
	    // also shows the result through message.
	    if(getResources().getDisplayMetrics().widthPixels>getResources().getDisplayMetrics().heightPixels) {
	        message("LANDSCAPE");
	    	return 1;
	    } else {
	        message("PORTRAIT");
	        return 2;
	    }
	}
	
	public String fmt_money(String add_string) {
		  	
		double my_double = 0.0;
    	// Null is parsed as 0, and unparsable text leaves 0.0, so the result is always symbol plus
    	// a formatted number.
    	try { my_double = Double.parseDouble(add_string == null ? "0" : add_string);
    	} catch(NumberFormatException e) { }
    	
        return vMONEY_SYMBOL + FMT_STRING.format(my_double);
    }
	
	private void display_prokey_message() {
    	
		// Counts grouped settings already present. The difference from both setting lists in
		// Constants_init is advertised, and a difference of zero or less adds no line.
		int mycount=mDbHelper.dbio_ret_int("select count(*) from settings where set_use in ('C', 'M') and set_group != ''");
		
		int addtotal=(Constants_init.settingsString.length + Constants_init.settingsStringPro.length) - mycount;
    	
		String addstring="Pro-Key now available\nin the Play store.\n\nTo unlock additional features\nand help support additional development, please install:\n\nGrocery-Tracker ProKey\n";
		
		if(addtotal > 0) addstring+="\n" + Integer.toString(addtotal) + " additional settings available!\n";
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("ProKey Message");
		alert.setIcon(null);
		alert.setMessage(addstring);

		alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		alert.setNeutralButton("View", new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog,int which) {
				
				display_prokey_settings();
				dialog.cancel();
			}
		});

		AlertDialog myalert = alert.create();
		myalert.show();		

	}
	
	private void display_prokey_settings() {
		Intent zintent = new Intent(this, proKey.class);
		startActivity(zintent);
		}
	
	private void logmess(String s) { Log.w("DEV","Settings: " + s);}

	/**
	 * Both item-selection callbacks are empty.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
