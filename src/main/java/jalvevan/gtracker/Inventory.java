/*
 * Drives the inventory screen, an Android activity that lists stocked items from myjdb in a
 * ListView and switches between an Inventory view and an Add to Inventory view. In those views the
 * user can deduct, add, undo, share, filter, sort and search. Screen state lives in instance
 * fields: current location, category, alpha letter, catalog, filter clauses, search text and tap
 * modes. Most changes to that state end in fillData, which rebuilds the cursor and adapter from
 * it. Popup picks go out through popup_module to Utilities_popup and are handled by popup_return,
 * keyed by the RET_ codes. Other screens (scanner, product setup, item editor, backup, reorder
 * builder) answer through onActivityResult. The loc_ fields hold the row last tapped, loaded or
 * scanned, and the add, deduct, undo and edit paths all read and write them, so a row must be
 * loaded before any of these acts.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Its OnItemSelectedListener handlers only log. The static mDbHelper below is the shared myjdb
 * helper; onCreate fetches and opens it before any setting is read, and every query in this class
 * goes through it.
 */
public class Inventory extends Activity implements OnItemSelectedListener {
    // find inventory items by product
	public static myjdb mDbHelper;

	/**
	 * Extra SQL clause limiting rows to one catalog. add_catalog_data rebuilds it at the start of
	 * each fillData, it is passed to fillInventory, and it is empty whenever CURRENT_CATALOG is 0.
	 */
	public static String ADD_CATALOG = "" ;

	/**
	 * Tab number of this screen; run_tab ignores a request for it, and setup_tabs passes it to the
	 * tab bar.
	 */
	int			THIS_TAB = 2;

	/**
	 * Pseudo-location names. Choosing DISP_LOCATIONS groups the list by location, and addDialog
	 * passes the same text as the location to fillInventory.
	 */
	private static final String DISP_LOCATIONS = "Display Locations" ;
	private static final String ADD_LOCATIONS  = "Add/Edit Locations" ;

	/**
	 * Button code for run_button; any other value acts as the add button on the add view.
	 */
	private static final int LEFT = 0;

	/**
	 * Interface style read in set_colors; the value 2 turns off the forced black label colors
	 * there.
	 */
	public static int vINTERFACE;

	// menuing stuff
	ArrayList<String> vOPTIONS = new ArrayList<String>() ;

	/**
	 * Plain location names kept index-parallel to vOPTIONS while the location popup is built,
	 * because vOPTIONS entries carry a "(count) " prefix.
	 */
	ArrayList<String> alLoc = new ArrayList<String>();

	/**
	 * Records which popup or menu was opened last. runOptions_pt2 and runPopup branch on it when
	 * the answer comes back, so it must be set before popup_module is called.
	 */
	private int			MENU_SUBOPT = 0;

	/**
	 * Request codes for activities started for a result, matched in onActivityResult.
	 */
	private static final int MENU_OPTION = 1000;
	private static final int THIS_MODULE = 99 ;
	private static final int STOCK_MANAGE = 100;
	public static final int STOCK_INVENTORY = 101;
	public static final int STOCK_ADD = 102;

	// subroutine return `ids
	private static final int RET_POPUP = 7;
	/**
	 * Codes only need to differ within the one switch or comparison that reads them; RET_POPUP,
	 * RETURN_FROM_BACKUP, MO_BACKUP and RET_SHARE all equal 7.
	 */
	private static final int RETURN_FROM_BACKUP = 7;
	private static final int RETURN_FROM_ACTIVATE = 4;
	private static final int RETURN_FROM_SCAN = 21;

	// select case type of value
	private static final int MFO_ZERO = 2;
	/**
	 * Filter kinds passed to filter_quantity; passing 0 there clears the filter.
	 */
	private static final int MFO_LOW = 3;
	private static final int MFO_NONZERO = 4;

	// sub return codes
	private static final int POP_LOCATION = 1001;
	/**
	 * Values stored in MENU_SUBOPT by the category and alpha popups.
	 */
	private static final int POP_CATEGORY = 1002;
	private static final int POP_ALPHA = 1003;

	// subroutine return to codes
	private static final int MS_BACKUP = 1;
	/**
	 * Backup actions given to menu_backup, which maps each to a run_what extra.
	 */
	private static final int MS_RESTORE = 2;
	private static final int MS_RESTOREB = 3;

	// subroutine return `ids
	private static final int MO_BACKUP = 7;

	// RETURN from procedures
	private static final int RET_TOOLBAR = 8;

	// RETURN to codes from subs
	private static final int RET_FILTERS = 3;
	/**
	 * Return codes: each is either passed as RETURNTO by popup_module and switched on in
	 * popup_return, or stored in MENU_SUBOPT and read by runOptions_pt2.
	 */
	private static final int RET_BACKUP = 2;
	private static final int RET_SHARE = 7;
	private static final int RET_SORTBY = 6;
	private static final int RET_POP_OPTIONS = 1;
	/**
	 * Every runOptions menu except the screen list comes back with this code, while the original
	 * request code travels in MENU_SUBOPT.
	 */
	private static final int RET_POP_OPTIONS2 = 101;
	private static final int RET_POP_LOPTIONS = 18;
	private static final int RET_BUILD_REORDER = 19;
	private static final int RET_POP_CAT = 12;
	private static final int RET_POP_CATALOG = 16;
	private static final int RET_POP_A_Z = 13;
	private static final int RET_POP_LOC = 14;
	private static final int RET_POP_ILOC = 15;
	private static final int RET_POP_LOCATION = 21;
	private static final int RET_STORE_FILTER = 11;

    // ask activate product codes
    private static final int ASK_ACTIVATE_PRODUCT = 203;

    /**
     * Request code for the speech recognizer; its first match is typed into the search box.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;


    //
	private final  String SO_HIDE_REORDER_QTY = "Hide Reorder Qty";
	/**
	 * Menu captions also serve as the keys that runOptions_pt2 compares the chosen text against,
	 * so editing a caption changes both what is shown and what matches.
	 */
	private final  String SO_DISP_REORDER_QTY = "Display Reorder Qty";
	private final  String SO_DISP_REORDER_LIST = "Display Reorder List";
	private final  String SO_CREATE_PREDICT_LIST = "Create  Predict List";
	private final  String SO_DISP_PREDICT_LIST = "Display Predict List";
	private final  String SO_HIDE_PRICES = "Hide Prices";
	private final  String SO_DISP_PRICES = "Display Prices";
	private final  String SO_HIDE_TOT_QTY = "Hide Total Qty";
	private final  String SO_DISP_TOT_QTY = "Display Total Qty";
	private final  String SO_TBAR_TOGGLE = "Toggle Toolbar";
	private final  String SO_TRUE_INV_DISP = "True Inventory Display";

	private final  String SO_HELP = "Help";
	private final  String SO_BKUP_SHARE = "Share";
	private final  String SO_BKUP_INV = "Backup Inventory";
	private final  String SO_REST_INV = "Restore Inventory";
	private final  String SO_REST_BUDDY = "Restore Buddy Inventory";

	/**
	 * Toolbar menu entries; toolbar_options receives their 1-based position, so their order
	 * matters.
	 */
	private final  String SO_TB_SCAN = "Scan";
	private final  String SO_TB_SEARCH = "Search";
	private final  String SO_TB_UNDO = "Undo";
	private final  String SO_TB_SHARE = "Share";
	private final  String SO_TB_ALPHA = "Alpha";
	private final  String SO_TB_CATEGORY = "Category";
	private final  String SO_TB_FILTER = "Filter";
	private final  String SO_TB_SORT = "Sort";
	private final  String SO_TB_PLUS_MINUS = "Plus/Minus";

	/**
	 * Filter menu entries, matched by text in runOptions_pt2.
	 */
	private final  String SO_FILT_NORMAL = "Normal";
	private final  String SO_FILT_ZERO = "Zero qty";
	private final  String SO_FILT_LOW = "Low qty";
	private final  String SO_FILT_NON_ZERO = "Non-Zero qty";
	private final  String SO_FILT_STORE = "Store";


	/**
	 * Feature flags read from settings; onCreate turns bfProKey on whenever bfBusKey is set.
	 */
	public static boolean	bfProKey = false;
	public static boolean	bfBusKey = false;
	private   boolean VIBRATE = true;
	private String CURRENT_TITLE = "Inventory" ;
	private String CURRENT_PRE = "" ;

	/**
	 * Public static flag that addDialog sets once its first row is loaded; fillData, a row tap in
	 * the dialog and the dialog buttons clear it.
	 */
	public static boolean bfFirst = false;

	/**
	 * Which view is shown: STOCK_INVENTORY or STOCK_ADD.
	 */
	private int     CURRENT_TAB = STOCK_INVENTORY ;

	private int vBACK_COLOR = 0;
	private int vTEXT_COLOR = 0;
	/**
	 * Quantity display size from settings, kept as text and handed to the adapter.
	 */
	private String	vUSIZE = "9.9";

    private Button btnOptions;
    private Button btnLOptions;
    private Button btnSpin;

	private TextView tvCount ;
	private TextView tvLoc;
	private TextView tvFilterName;


    private Button btnTitle;
    private Button btnLeft;
	private Button btnAdd;
	private TextView		tvSubTitle;

	private LinearLayout	llCount;

	ListView myListView;
	Cursor my_Cursor;

	private boolean	bfShowTabBar = true;

	private boolean	bfDisplayCat = false;
	private boolean	bfDisplayLoc = false;
	private boolean	bfDisplayReorder = false;
	private boolean	bfBuildReorder = false;
	private boolean	bfIGNORE_CASE = false;

	private boolean bfClickQtyOnly = false;
	private boolean bfSmartTap = false;
	private int vNotifyMess = 0;

	/**
	 * ORDER BY text passed to fillInventory. The expire sort sets it to items_date_expire, and
	 * resets empty it.
	 */
	private String		vORDERBY = "" ;

	/**
	 * Orientation lock from settings: 1 means portrait, 2 means landscape, and anything else
	 * follows the sensor only when system auto-rotate is on.
	 */
	private int vORIENTATION = 0;

	private boolean	bfAddAnyStore = false;

	/**
	 * Toolbar setting: values of 0 or less start with bfToolbarState true, and the value 2 makes
	 * each toolbar action call tb_toggle.
	 */
	private int     vToolbar = 0;
	public static boolean bfLocationBelow;

    private View    llToolbar;
    private Boolean bfToolbarState = true;
    private Button  btnScan;
    private Button  btnSearch;
    private Button  btnUndo;
    private Button  btnShare;
    private Button  btnAlpha;
    private Button  btnCategory;
    private Button  btnFilter;
    private Button  btnSort;
    private Button  btnPlus;
    private Button  btnExpire;
    private Button  btnShopList;

	// catalog stuff
	private int		CURRENT_CATALOG = 0;
	/**
	 * CURRENT_CATALOG 0 means no catalog limit, and ALL_CATALOGS is the label shown then.
	 */
	private String	ALL_CATALOGS = "All Catalogs";
	private String	CATALOG_NAME = ALL_CATALOGS;
	private Button	btnCatalog;


	private Button	btnInventoryGroup;

	private LinearLayout	btnEquiv;

	/**
	 * Current category, alpha letter and location filters, where "All" and "A-Z" mean no limit.
	 * CURRENT_LOCATION is also pasted into SQL as a double-quoted literal.
	 */
	private String CURRENT_CATEGORY = "All";
	private String CURRENT_ALPHA = "A-Z";
	private String CURRENT_LOCATION = "All";

	/**
	 * Last scanned or loaded barcode, read by product_exists, load_rec and activate_product.
	 */
	private String	loc_barcode = "";
	private String	current_shoplist = "Any Store";
	/**
	 * Inventory group id given to insert_items; it becomes 0 after choosing All in the group
	 * popup.
	 */
	private int  	vILOC = 1;

	private String	vsILOC = "";

	/**
	 * Saved list positions, so switching views or rotating restores the scroll place.
	 */
	private int		last_position = 0;
	private int		last_position_stock = 0;
	private int		last_position_add = 0;

	/**
	 * Location id used when a new item row is inserted. It starts at the smallest lloc id and
	 * follows the chosen location on the add view.
	 */
	private int 	default_add_location = 1;
	/**
	 * Tap modes set by toggle_plus; turning one on turns the other off.
	 */
	private boolean	bfAddShop = false;
	private boolean	bfPlus = false;

	/**
	 * SQL clause for the expire filter or the expire sort, appended after loc_and in fillData.
	 */
	private String	vEXPIREDATE = "" ;
	private boolean	bfCHECK_EXPIRE = false;

	/**
	 * Quantity filter: empty, a SQL clause, or the codes ZERO and LOW that sql_and expands.
	 */
	private String loc_and = "";

	// undo stuff
	private int  	loc_id ;
	/**
	 * Fields of the row last loaded by load_item, load_rec or load_product. Deduct, add, undo,
	 * shopping-list add and edit all act on these, so they must first be loaded from the intended
	 * row.
	 */
	private int 	loc_ioid ;
	private double 	loc_quantity ;
	private int 	loc_location;
	private String 	loc_date_added;
	private String loc_date_expire;
	private int 	loc_ilocation;
	private int   	loc_prod_id ;
	private String 	loc_prod_note;
	private String 	loc_prod_price;
	private int 	loc_prod_bulk;
	private int 	loc_prod_location;
	private String 	loc_prod_perishible;
	private String 	loc_prod_weight;
	private int 	loc_prod_reorder;
	private String	loc_slist;
	private String 	loc_location_name;

    private Button dbtnLocation;

	private Utilities	utils;
	private Utilities_tabs	utils_tabs;


	/**
	 * Item id of the last deduction; a nonzero value enables one sub_undo, which then clears it.
	 */
	int LAST_REMOVED = 0;

	boolean bfDeductNoPause = false;

	/**
	 * Equivalent-product search: EQUIVALENT arms it, the next tap fills EQUIVALENT_STRING with the
	 * tapped product's generic name, and fillData then limits the list to that name.
	 */
	private boolean	EQUIVALENT = false;
	private boolean	EQUIVALENT_FOUND = false;
	private String	EQUIVALENT_STRING = "";

	/**
	 * Today, and today plus the expire warning days, as yyyymmdd integers computed in initControls
	 * and passed to the adapter.
	 */
	private int	vToday = 0;
	private int	vTodayPlus = 0;

	/**
	 * The value 2 makes sub_share write the reconciliation format; menu_toggle_true_inv switches
	 * it.
	 */
	private int vDISPLAY_TYPE = 0;

	/**
	 * Search filter text; fillData applies it only when it is not empty.
	 */
	private String	SEARCH_STRING = "";
	private boolean	bfSEARCH = false;
	private int 	vSearchToolbars = 0;

	private EditText etSearch;
	private boolean	bfVoice = false;

	private boolean	bfDisplayTotals = false ;
	private boolean	bfDisplayPrice = false ;

	/**
	 * Currency settings read in initControls; vFMT_STRING is built from them with a fixed number
	 * of fraction digits.
	 */
	private String	vFMT_SYMBOL = "US";
	private String	vMONEY_SYMBOL = "$";
	private int		vDECIMAL_PLACES = 2;

	private int 	vSCREENSIZE = 0;
	private NumberFormat 	vFMT_STRING;

	private int	vGRAD = R.drawable.btn_bblue;

	public static String displayFont = "2";

    /**
     * Quantity shown in addDialog's box; its plus and minus buttons change it but never take it
     * below 0.
     */
    int db_vQty = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The helper is obtained and opened here, before the first settings read below.
		mDbHelper = myjdb.getInstance(this.getApplicationContext());

		utils = new Utilities( this );
		utils_tabs = new Utilities_tabs( this );
		mDbHelper.open();

        // get_layout_size briefly shows a measuring layout, so it must run before the real layout
        // is set. Every findViewById after it depends on setContentView(R.layout.inventory).
        get_layout_size();
		setContentView(R.layout.inventory);
		findViewById(R.id.btnSpin).setVisibility(View.VISIBLE);

		bfProKey = mDbHelper.isset_settings("PROKEY",   "S");
		bfBusKey = mDbHelper.isset_settings("BUSKEY",   "S");

		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
		bfSmartTap = mDbHelper.isset_settings("Enable Smart-Tap", "C");
		bfClickQtyOnly = mDbHelper.isset_settings("Tap Quantity to deduct from Inventory", "C");
		bfDeductNoPause = mDbHelper.isset_settings("Inventory Deduct Without Pause", "C");
		bfDisplayReorder = mDbHelper.isset_settings("Inventory Display Reorder", "C");
		bfAddAnyStore = mDbHelper.isset_settings("Add items to Any Store.", "C");
		bfLocationBelow = mDbHelper.isset_settings("Display Location Below Name", "C");
        vORIENTATION = mDbHelper.rInt( mDbHelper.pop_settings("Lock Main Screen Orientation", "M") );

		// A business key implies the pro key.
		if (bfBusKey) {
			bfProKey = true;
		}

		vILOC = mDbHelper.current_iloc();
		vSearchToolbars = mDbHelper.rInt( mDbHelper.pop_settings("Display Toolbars on Search", "M") );

		set_orientation();

        vNotifyMess = mDbHelper.rInt( mDbHelper.pop_settings("Display List in Notification Bar", "M") );
		bfIGNORE_CASE = mDbHelper.isset_settings("Ignore case in lists", "C");

		CURRENT_CATEGORY = "All";

		// Any item whose location is 0 or negative is moved to the lowest location id, so later
		// joins with lloc find a row for it.
		default_add_location = mDbHelper.dbio_ret_int("select min( _id ) from lloc");
		mDbHelper.dbio_raw("update items set location = " + default_add_location + " where location <= 0");

		// Restores the state written by onSaveInstanceState; the keys must match the ones written
		// there.
		if (savedInstanceState != null) {
			loc_barcode = savedInstanceState.getString("SCANNED_BARCODE");
			CURRENT_TITLE = savedInstanceState.getString("CURRENT_TITLE");
			CURRENT_TAB = savedInstanceState.getInt("CURRENT_TAB");
			CURRENT_LOCATION	= savedInstanceState.getString("CURRENT_LOCATION");
			CURRENT_ALPHA	= savedInstanceState.getString("CURRENT_ALPHA");
			CURRENT_CATEGORY	= savedInstanceState.getString("CURRENT_CATEGORY");
			bfSEARCH			= savedInstanceState.getBoolean("SEARCH_MODE");
			SEARCH_STRING		= savedInstanceState.getString("SEARCH_STRING");
			bfDisplayCat		= savedInstanceState.getBoolean("DISPLAY_CAT");
			bfDisplayLoc		= savedInstanceState.getBoolean("DISPLAY_LOC");
			last_position		= savedInstanceState.getInt("LAST_POSITION");
			last_position_stock = savedInstanceState.getInt("LAST_POSITION_STOCK");
			last_position_add	= savedInstanceState.getInt("LAST_POSITION_ADD");
		}

		// Order matters: initControls finds views and reads display settings, set_colors styles
		// them, and setup_tabs assigns btnOptions, which the next statement uses.
		initControls();
		set_colors();
		setup_tabs();

		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions( RET_POP_OPTIONS );
			}
		});
		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions( RET_POP_LOPTIONS );
			}
		});

		// Shows a toast with the number of soon-expiring items, then builds the list for the
		// current view.
		check_expire();
		setup_screen(CURRENT_TAB);

		// sub_search toggles, so the flag restored from the bundle is cleared first to make the
		// call enter search mode again.
		if (bfSEARCH) {
			bfSEARCH = false;
			sub_search();
		}

		// Renames settings saved under the old name with a trailing period to the name read
		// earlier in onCreate.
		mDbHelper.run_convert("update settings set set_name = 'Display Location Below Name' where set_name = 'Display Location Below Name.'");
		mDbHelper.run_convert("update settings set set_dname = 'Display Location Below Name' where set_dname = 'Display Location Below Name.'");
	}

	/**
	 * When isTabbedInterface returns true, the tab bar is hidden and btnOptions is the options
	 * button. Otherwise the tab bar is built from the visible tab list, and btnOptions refers to
	 * the toolbar button.
	 */
	private void    setup_tabs() {
		if ( utils.isTabbedInterface( mDbHelper.pop_settings_int("Interface Settings", "M") ) ) {
			( (View) findViewById(R.id.rlTabs) ) .setVisibility( View.GONE );
			btnOptions = (Button) findViewById(R.id.btnOptions);
			btnOptions.setVisibility(View.VISIBLE);

			bfShowTabBar = false;
		}
		else {
			findViewById(R.id.btnOptions).setVisibility(View.GONE);
			btnOptions = (Button) findViewById(R.id.btnToolbar);

			boolean bfScrollBars = mDbHelper.isset_settings("Display Scroll Bars", "C");
			View r = findViewById(android.R.id.content).getRootView();
			String tvPool = mDbHelper.visibleTabs();
			utils_tabs.setup_tabs( THIS_TAB, r, tvPool, bfScrollBars );
		}

	}

	/**
	 * Leaves this screen by returning run_mode set to the chosen tab. A reorder flag left by
	 * deduct_from_inventory makes it prepare the reorder list first, and the list cursor is closed
	 * before finish.
	 */
	private void    run_tab( int tab_id ) {
		if (tab_id == THIS_TAB)
			return;

		if (bfBuildReorder)
			mDbHelper.prep_reorder_list();

		Bundle b_results = new Bundle();
		b_results.putInt("run_mode", tab_id);
		Intent mIntent = new Intent();
		mIntent.putExtras(b_results);
        setResult(RESULT_OK, mIntent);

		my_Cursor.close();

		finish();
	}

	/**
	 * Saves the view state that onCreate restores; both sets of keys must stay in step.
	 */
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState(outState);
		outState.putInt( "CURRENT_TAB", CURRENT_TAB );
		outState.putString( "CURRENT_TITLE", CURRENT_TITLE );
		outState.putString("SCANNED_BARCODE", loc_barcode);
		outState.putBoolean( "SEARCH_MODE", bfSEARCH );
		outState.putBoolean( "DISPLAY_CAT", bfDisplayCat );
		outState.putBoolean( "DISPLAY_LOC", bfDisplayLoc );
		outState.putString("CURRENT_LOCATION", CURRENT_LOCATION);
		outState.putString("CURRENT_ALPHA", CURRENT_ALPHA);
		outState.putString("CURRENT_CATEGORY", CURRENT_CATEGORY);
		outState.putString("SEARCH_STRING", SEARCH_STRING);

		outState.putInt("LAST_POSITION", last_position);
		outState.putInt("LAST_POSITION_STOCK", last_position_stock);
		outState.putInt("LAST_POSITION_ADD", last_position_add);
	}
	/**
	 * Reapplies the orientation rule after a configuration change.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		set_orientation();
		return;
	}
	private void set_orientation() {
        if (vORIENTATION == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (vORIENTATION == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Reads the system auto-rotate switch. Only when it is 1 is the sensor followed;
            // otherwise the requested orientation is left as it was.
            int o = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
            if (o == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
	}
	/**
	 * Finds the views, wires every click and long-click handler, and loads the display settings
	 * that fillData and the adapter rely on. Long clicks generally reset the filter that their
	 * button sets.
	 */
	private void	initControls() {
		current_shoplist = mDbHelper.pop_settings("SHOP_LIST", "S");

		tvCount		= (TextView) findViewById(R.id.tvCount);
		tvLoc		= (TextView) findViewById(R.id.tvLoc);
		tvFilterName	= (TextView) findViewById(R.id.tvFilterName);
		btnTitle	= (Button) findViewById(R.id.btnTitle);
		btnLeft		= (Button) findViewById(R.id.btnLeft);
		btnAdd		= (Button) findViewById(R.id.btnAdd);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
		tvSubTitle	= (TextView)   findViewById(R.id.tvSubTitle);
		llCount		= (LinearLayout) findViewById(R.id.llCount);

		btnLeft.setText("Catalog");

		myListView = (ListView) findViewById(R.id.my_ListView);

		( (Button) findViewById(R.id.btnToolbar) ).setOnClickListener( new View.OnClickListener() {
			public void	onClick(View v) {
				runOptions( RET_POP_OPTIONS );
			}
		});

		btnTitle.setText("Inventory");
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_location();
			}
		});
		btnTitle.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick( View v) {
				// reset location
				popup_location_pt2( 0, "All" );
				message("Locations reset!");
				return true;
			}
		});

		llCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_location();
			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_button(LEFT, VIBRATE);
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loc_barcode = "";
				activate_product();
			}
		});

        // With vToolbar 2, tb_click forces the state to true and toggles after each toolbar
        // action.
        vToolbar = utils.rInt(mDbHelper.pop_settings("Display Toolbars", "M"));
        bfToolbarState = (vToolbar <= 0);
        llToolbar = findViewById(R.id.llToolbar);

        btnScan		= (Button) findViewById( R.id.btnScan );
        btnScan.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                scanBarcode();
                tb_click();
            }
        });

        btnSearch   = (Button) findViewById( R.id.btnSearch );
        btnSearch.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                sub_search();
                tb_click();
            }
        });

        btnUndo     = (Button) findViewById( R.id.btnUndo );
        btnUndo.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                sub_undo();
                tb_click();
            }
        });

        btnShare    = (Button) findViewById( R.id.btnShare );
        btnShare.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                runOptions( RET_BACKUP );
                tb_click();
            }
        });
        // Share is a pro feature; setup_toolbar may also hide it from settings.
        if ( !bfProKey ) {
            btnShare.setVisibility(View.GONE);
        }

		btnAlpha	= (Button) findViewById( R.id.btnAlphaSpin );
		btnAlpha.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				popup_alpha();
				tb_click();
			}
		});
		btnAlpha.setText("A-Z");
		btnAlpha.setOnLongClickListener( new OnLongClickListener() {
				public boolean onLongClick(View v) {
				CURRENT_ALPHA = "A-Z";
				btnAlpha.setText( CURRENT_ALPHA );
				fillData(-1); // reset alpha
				message("A-Z reset!");
				return true;
				}
		});

		btnCategory	= (Button) findViewById( R.id.btnCatSpin );
		btnCategory.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				popup_category();
				tb_click();
			}
		});
		btnCategory.setText("All Categories");
		btnCategory.setOnLongClickListener( new OnLongClickListener() {
				public boolean onLongClick( View v) {
				// Category reset is blocked while the list is grouped by location.
				if (!bfDisplayLoc) {
					popup_category_pt2("All"); // reset category
					message("Category reset!");
				}
				return true;
				}
		});

		btnFilter = (Button) findViewById( R.id.btnFilter );
		btnFilter.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				runOptions( RET_FILTERS );
				tb_click();
			}
		});
		btnFilter.setOnLongClickListener( new OnLongClickListener() {
				public boolean onLongClick( View v) {
				filter_quantity( 0 );
				message("Filter cleared!");
				return true;
				}
		});

		btnExpire = (Button) findViewById( R.id.btnExpire );
		btnExpire.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				menu_expire();
				tb_click();
			}
		});
		btnExpire.setOnLongClickListener( new OnLongClickListener() {
				public boolean onLongClick( View v) {
					menu_expire_set( "" );
					message("Expire settings cleared!");
				return true;
				}
		});

		btnShopList = (Button) findViewById( R.id.btnShoplist );
		btnShopList.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Mode 2 is the shopping-list tap mode and mode 1 the plus mode.
				toggle_plus( 2 );
				tb_click();
			}
		});


        btnPlus     =	(Button) findViewById( R.id.btnPlus );
        btnPlus.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				toggle_plus( 1 );
                tb_click();
			}
		});



        btnSort = (Button) findViewById( R.id.btnSortInv );
        btnSort.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
                popupSortBy();
                tb_click();
			}
		});
		btnSort.setOnLongClickListener( new OnLongClickListener() {
				public boolean onLongClick( View v) {
				popupSortBy_pt2( 0 );
				return true;
				}
		});

		btnCatalog = (Button) findViewById( R.id.btnCatalogSpin );
		btnCatalog.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
				popupCatalog();
				tb_click();
			}
		});
		// A long press drops the catalog limit and refills.
		btnCatalog.setOnLongClickListener( new OnLongClickListener() {
				public boolean onLongClick( View v) {
				btnCatalog.setText( ALL_CATALOGS );
				CURRENT_CATALOG	= 0;
				fillData( -1 );
				return true;
				}
		});

		btnInventoryGroup = (Button) findViewById( R.id.btnInventoryGroup );
		btnInventoryGroup.setText("Inventory Groups");
        btnInventoryGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup_iloc();
                tb_click();
            }
        });
		// A long press passes an empty name; popup_iloc2 changes vILOC only if current_iloc_id
		// resolves it.
		btnInventoryGroup.setOnLongClickListener( new OnLongClickListener() {
				public boolean onLongClick( View v) {
                    popup_iloc2( -1, "" );
				return true;
			}
		});
		if (!bfProKey) {
			btnInventoryGroup.setVisibility(View.GONE);
		}

		btnEquiv = (LinearLayout)	findViewById(R.id.btnEquivF);
		btnEquiv.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
				menu_equiv();
				tb_click();
			}
		});

		myListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View v, int position, long id) {
				onClicked(v, position, id );
			}
		});


		// Row taps go to onClicked and long taps to onClickedLong. Returning true consumes the
		// long press, so no tap follows it.
		myListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick( AdapterView<?> parent, View v, int position, long id) {
				onClickedLong ( v, position, id);
				return true;
			}
		});

		displayFont = mDbHelper.pop_settings("FONTS", "S");

		// A category display restored from the bundle takes precedence over the saved setting.
		if ( !bfDisplayCat )
			bfDisplayCat = mDbHelper.isset_settings("Inventory Display Categories", "C");

		String lsize = mDbHelper.pop_settings("Set Quantity Display Size", "M");
		if (lsize != null  &&  lsize.length() > 0) {
			vUSIZE = lsize;
		}

		if (bfDisplayCat) {
			btnCategory.setText("Display Categories");
		}


		// The calc_date text is cut at positions 0-4, 5-7 and 8-10, which assumes a ten-character
		// year-month-day layout with separators. Joining the parts gives a yyyymmdd number that
		// compares in date order.
		String	chk_dt = mDbHelper.calc_date( 0 );
		String  vUSA = chk_dt.substring(0, 4) + chk_dt.substring(5, 7) + chk_dt.substring(8, 10);
		vToday = mDbHelper.rInt(vUSA);

		// The same conversion for today plus the expire warning days.
		chk_dt = mDbHelper.pop_settings("Inventory Expire Warning", "M");
		int n = mDbHelper.rInt( chk_dt );
		chk_dt = mDbHelper.calc_date( n );
		vUSA = chk_dt.substring(0, 4) + chk_dt.substring(5, 7) + chk_dt.substring(8, 10);
		vTodayPlus = mDbHelper.rInt(vUSA);

		vFMT_SYMBOL = mDbHelper.pop_settings("CURRENCY_SYMBOL", "S");
		if (vFMT_SYMBOL.length() == 0)
			vFMT_SYMBOL = "US";

		vDECIMAL_PLACES = mDbHelper.get_decimal_places();

		Locale  vLOC = utils.getLocale( vFMT_SYMBOL );
		this.vMONEY_SYMBOL = utils.getSymbol( vFMT_SYMBOL );

		// With no locale for the symbol, the device default format is used; otherwise US format.
		// Both are fixed to vDECIMAL_PLACES digits, so with 2 a quantity of 3.5 prints as 3.50.
		if (vLOC == null)
			vFMT_STRING = NumberFormat.getNumberInstance();
		else
			vFMT_STRING = NumberFormat.getNumberInstance(Locale.US);

		vFMT_STRING.setMaximumFractionDigits( vDECIMAL_PLACES );
		vFMT_STRING.setMinimumFractionDigits( vDECIMAL_PLACES );

		// Voice search is offered only if some installed activity handles the speech recognition
		// intent.
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if (activities.size() != 0) {
			bfVoice = true;
		}
        // setup_toolbar hides the buttons turned off in settings, and tb_toggle(false) applies the
        // starting toolbar state.
        setup_toolbar();
		tb_toggle(false);
		setup_iloc();
		display_location();
	}

    /**
     * utils.tb_toggle returns the new state, which is kept for the next call and for sub_search.
     */
    private  void   tb_toggle(boolean bfClick) {
        bfToolbarState = utils.tb_toggle(llToolbar, bfClick, bfToolbarState);
        return;
    }

    private  void   tb_click() {
        if (vToolbar == 2) {
            bfToolbarState = true;
            tb_toggle( true );
        }
    }



    /**
     * Switches between the stocked-items view and the add view, clears any search text and refills
     * the list. In the inventory view the buttons are made visible first, and setup_toolbar then
     * hides those switched off in settings; the add view hides Undo, Filter, Plus and Equiv.
     */
    private  void setup_screen( int nTab ) {

		CURRENT_TAB = nTab;
		SEARCH_STRING = "";

		switch( CURRENT_TAB ) {
			case STOCK_INVENTORY:
			CURRENT_PRE = "";
			btnLeft.setText("Catalog");
			btnAdd.setVisibility(View.GONE);
			btnUndo.setVisibility(View.VISIBLE);
			btnFilter.setVisibility(View.VISIBLE);
			btnPlus.setVisibility(View.VISIBLE);
			btnShopList.setVisibility(View.VISIBLE);
            btnEquiv.setVisibility(View.VISIBLE);

            setup_toolbar();
			break;
			case STOCK_ADD:
			CURRENT_PRE = "Add to:\n";
			btnLeft.setText("Back");
			btnAdd.setVisibility(View.VISIBLE);

            setup_toolbar();

            btnUndo.setVisibility(View.GONE);
			btnFilter.setVisibility(View.GONE);
			btnPlus.setVisibility(View.GONE);
            btnEquiv.setVisibility(View.GONE);
			break;
		}

		// display subtitle
        btnTitle.setText(CURRENT_TITLE) ;
        tvSubTitle.setText( CURRENT_LOCATION );

		fillData( -1 );
	}

	/**
	 * Rebuilds the list from the current filter state. The quantity filter, expire clause, search
	 * text and equivalent name are joined into one WHERE tail, and the catalog clause is passed
	 * beside it; fillInventory returns a cursor and a new inventoryDisplayAdapter is bound. A
	 * show_id of -1 restores last_position; any other value scrolls to the row whose _id equals it
	 * and remembers that position for the current view.
	 */
	private void fillData( int show_id ) {
		String w_location = CURRENT_LOCATION;
		String w_orderby = "";
		w_orderby	= vORDERBY;
		String w_and = "";
		bfFirst = false;

		w_and	= loc_and + vEXPIREDATE;

		add_catalog_data();


		if (SEARCH_STRING.length() > 0) {
			// double embedded quotes so they stay inside the SQL string literal
			String search = SEARCH_STRING.replace("\"", "\"\"");
			// A search for rice matches names containing rice anywhere, or a barcode exactly equal
			// to rice.
			w_and += " and ( prod_namebrand like \"%" + search + "%\" or prod_barcode = \"" + search + "\")";
		}

		if (EQUIVALENT_STRING.length() > 0)  {
			// EQUIV_LIST selects every product that has a generic name; any other value limits
			// rows to that exact generic name.
			if ( EQUIVALENT_STRING.equals( "EQUIV_LIST" ) ) {
				w_and += "";
				w_and += " and ( ";
				w_and += "prod_generic_name";
				w_and += " !=\"\")" ;
			}
			else
				w_and += " and ( prod_generic_name = \"" + EQUIVALENT_STRING + "\")" ;
		}

		String w_iloc = w_location ;
		// The add view lists products regardless of location.
		if (CURRENT_TAB == STOCK_ADD) {
			w_iloc = "All";
		}

		// Fast scroll and the scrolling cache are off while the adapter is replaced and are turned
		// back on afterwards.
		myListView.setFastScrollEnabled( false );
		myListView.setScrollingCacheEnabled( false );

		boolean bfDISPLAY_CAT = bfDisplayCat;
		// Grouping by location also sets the grouping flag given to fillInventory, while the
		// adapter still gets bfDisplayCat itself.
		if (bfDisplayLoc) {
			bfDISPLAY_CAT = true;
		}
		my_Cursor = mDbHelper.fillInventory( CURRENT_TAB, w_iloc, CURRENT_CATEGORY, CURRENT_ALPHA, bfDISPLAY_CAT, w_and, w_orderby, bfCHECK_EXPIRE, ADD_CATALOG, this.bfIGNORE_CASE );
		startManagingCursor(my_Cursor);

		String[] from = new String[] { "quantity", "lloc_name" };
		int[] to = new int[] { R.id.text1, R.id.text3 };
		// The add view never shows location grouping; this also clears the flag for later calls.
		if (CURRENT_TAB == STOCK_ADD)
			bfDisplayLoc = false;
		inventoryDisplayAdapter mAdapter =  new inventoryDisplayAdapter( this, R.layout.inventory_row, my_Cursor, from, to, bfDisplayCat, bfDisplayLoc, this.vSCREENSIZE, displayFont, this.vTEXT_COLOR, bfClickQtyOnly, bfDisplayReorder, bfDisplayTotals, vToday, vTodayPlus, true, vUSIZE, bfDisplayPrice, vMONEY_SYMBOL, vFMT_STRING );
		
		myListView.setAdapter(mAdapter);
		myListView.setFastScrollEnabled( true );
		myListView.setScrollingCacheEnabled( true );

		if (show_id > -1)  {
			int  new_position = 0;
			int current_id = 0;
			int index;

			index	= my_Cursor.getColumnIndex( "_id" );

			// Linear scan that compares _id values, not positions. If no row matches, the
			// selection is not changed.
			for (int i = 0; i < myListView.getCount(); i++)
			{
				my_Cursor.moveToPosition(i);
				current_id = my_Cursor.getInt( index  );
				if (current_id == show_id) {
					new_position = i;
					myListView.setSelection( new_position );
					if (CURRENT_TAB == STOCK_INVENTORY) {
						last_position = new_position;
					} else {
						last_position_add = new_position;
					}
					break;
				}
			}
		} else {
			myListView.setSelection( last_position );
		}

		// Count text, for example "12 items".
		String vT = String.valueOf( my_Cursor.getCount() ) + " items";
		tvCount.setText(vT) ;

		// A setting value of 2 refreshes the notification after each rebuild.
		if (vNotifyMess == 2) {
			notify_user();
		}

	}
	/**
	 * Lists the categories that have rows in the current location and filter, with All first and
	 * then, unless grouping by location, Display Categories. The add view queries ADD_TAB_FROM, so
	 * categories of products without a stock row also appear.
	 */
	private void popup_category() {
		MENU_SUBOPT = POP_CATEGORY;
		vOPTIONS.clear();

		String mWhere = " items, products, lcat, lloc" ;
		String mFilter = "( prod_category = lcat._id ) and ( lcat_category <> \"All\" ) and ( io_id = products._id ) and   ( items.location = lloc._id ) and ( \"" + this.CURRENT_LOCATION + "\" = \"All\"    or \"" + this.CURRENT_LOCATION + "\" = lloc_name )" + sql_and() ;

		if (CURRENT_TAB == STOCK_ADD) {
			mWhere  = ADD_TAB_FROM;
			mFilter = "( prod_category = lcat._id ) and ( lcat_category <> \"All\" )" + sql_and();
		}

		Cursor  my_Cursor = mDbHelper.dbio_select("distinct lcat_category", mWhere, mFilter, " 1" );
		int index = my_Cursor.getColumnIndexOrThrow("lcat_category");

		vOPTIONS.add( "All" );
		if (!bfDisplayLoc) {
			vOPTIONS.add("Display Categories");
		}

		if (my_Cursor.moveToFirst())  {
			do {
				vOPTIONS.add(my_Cursor.getString(index));
			} while ( my_Cursor.moveToNext() );
		}
		my_Cursor.close();

		popup_module( RET_POP_CAT, "Select Category", vOPTIONS.toArray( new String[ vOPTIONS.size() ]),  CURRENT_CATEGORY, 1, false );
		return;
	}
	/**
	 * Display Categories turns on grouping for all categories, All turns grouping off, and a
	 * category name both limits the list to that category and turns grouping on. Any pick resets
	 * the alpha letter.
	 */
	private void popup_category_pt2( String cat_name ) {

		CURRENT_ALPHA = "A-Z";
		btnAlpha.setText( CURRENT_ALPHA );

		if (cat_name.equals( "Display Categories" )) {
			bfDisplayCat = true;
			CURRENT_CATEGORY = "All";
			btnCategory.setText("Display Categories");
		} else
			if (cat_name.equals( "All" )) {
				bfDisplayCat = false;
				CURRENT_CATEGORY = "All";
				btnCategory.setText("All Categories");
			} else {
				bfDisplayCat = true;
                CURRENT_CATEGORY = cat_name;
				btnCategory.setText(CURRENT_CATEGORY);
			}
		fillData( -1 ); // reset category
	}

	/**
	 * Applies the chosen first letter; A-Z means no letter limit.
	 */
	private void popup_alpha_pt2( String a_name ) {
		CURRENT_ALPHA = a_name;
		btnAlpha.setText( CURRENT_ALPHA );
		fillData( -1 );
	}


	/**
	 * Builds the location popup. The inventory view lists locations from find_inv_location after
	 * All and Display Locations; the add view lists every lloc row. Each entry shows its item
	 * count: a location Pantry with 5 item rows appears as (5) Pantry, while alLoc keeps Pantry at
	 * the same index.
	 */
	private void popup_location() {
		MENU_SUBOPT = POP_LOCATION;

		vOPTIONS.clear();
		alLoc.clear();
		Cursor my_Cursor;
		if (CURRENT_TAB == STOCK_INVENTORY) {
			my_Cursor = mDbHelper.find_inv_location( null );
		} else {
			my_Cursor = mDbHelper.dbio_rselect("select * from lloc");
		}
		int index = my_Cursor.getColumnIndexOrThrow("lloc_name");

		// add special location codes
		if (CURRENT_TAB == STOCK_INVENTORY ) {
			vOPTIONS.add( "All" );
			vOPTIONS.add( DISP_LOCATIONS ) ;
			alLoc.add( "All" );
			alLoc.add( DISP_LOCATIONS ) ;
		}

		if (my_Cursor.moveToFirst())  {
			do {
				int iloc = my_Cursor.getInt( my_Cursor.getColumnIndex("_id") );
				String slocname = my_Cursor.getString(index);

				int	count = 0;
				String  mWhere = "select count(*) from items where location = " + iloc;
				// One count query runs per location.
				count = mDbHelper.dbio_rcount( mWhere );

				alLoc.add( slocname );
				slocname = "(" + count + ") " + slocname;
				vOPTIONS.add( slocname );
			} while ( my_Cursor.moveToNext() );
		}
		my_Cursor.close();


		popup_module( RET_POP_LOC, "Select Location", vOPTIONS.toArray( new String[ vOPTIONS.size() ]),  CURRENT_LOCATION, 0, false );
		return;
	}

	/**
	 * Applies a location pick. For the entry (5) Pantry at index 3, CURRENT_LOCATION first takes
	 * that text, then the plain name Pantry is read from alLoc. The last branch stores Pantry,
	 * turns on location display and, on the add view, makes its id the insert location. Every pick
	 * resets category and alpha and refills the list.
	 */
	private void popup_location_pt2( int pos, String location) {

		CURRENT_PRE = "" ;
		CURRENT_LOCATION = location;
		bfDisplayLoc = false;

		// "All" uses the passed name; other popup positions take the plain name from
		// alLoc, as vOPTIONS entries carry a "(count) " prefix.
		if (pos >= 0 && pos < alLoc.size() && !location.equals( "All" )) {
			location = alLoc.get( pos );
		}

		if (location.equals( "All" )) {
			bfDisplayCat = false;
		} else if (location.equals(DISP_LOCATIONS)) {
				// Display Locations keeps its own label in CURRENT_LOCATION and groups the list by
				// location.
				bfDisplayLoc = true;
		} else if (location.equals(ADD_LOCATIONS)) {
			// Opens location setup and returns without refreshing this list.
			Intent myIntent = new Intent(this, setup_lloc.class);
			myIntent.putExtra("run_how", 2);
			startActivity(myIntent);
			return;
		} else {


			if (!location.equals("All")) {
				CURRENT_LOCATION = location;
				bfDisplayLoc = true;
			}
			location = CURRENT_LOCATION;

			if (CURRENT_TAB == STOCK_INVENTORY) {
				CURRENT_PRE = "Inventory In:\n";
			} else {
				CURRENT_PRE = "Add to:\n";
				default_add_location = mDbHelper.dbio_ret_int("select _id from lloc where lloc_name = \"" + CURRENT_LOCATION + "\"");
			}
		}
        tvSubTitle.setText( CURRENT_LOCATION );
		CURRENT_CATEGORY = "All";
		btnCategory.setText("All Categories");

		CURRENT_ALPHA = "A-Z";
		btnAlpha.setText( CURRENT_ALPHA );
		fillData(-1);
	}


	/**
	 * Feeds the location button in addDialog. The pick comes back as RET_POP_LOCATION and only
	 * changes the button text, which the dialog buttons later turn into an id.
	 */
	private void popup_location_name() {
		String[]	data_array = mDbHelper.dbio_ret_string_array("lloc_name", "lloc_name",  "lloc", "", "lloc_name", null);
		popup_module( RET_POP_LOCATION,   "Locations", data_array,  loc_location_name, 1, false );
	}

	// MENU Functions ---------------------------------------
	public boolean onPrepareOptionsMenu( Menu menu) {
		// Instead of a system menu, the options popup opens each time the menu would be prepared.
		super.onPrepareOptionsMenu(menu);
		runOptions( RET_POP_OPTIONS );
		return true;
	}

	/**
	 * Handles RET_POPUP, RET_POP_OPTIONS and RET_FILTERS returns: only a pending location pick
	 * changes state, and the list is refilled in every case.
	 */
	private void runPopup( String vITEM ) {
		//--------------------------------------------------------------------
		if (MENU_SUBOPT == POP_LOCATION ) {
			CURRENT_LOCATION = vITEM;
			popup_location_pt2( 0, CURRENT_LOCATION );
		}

		fillData(-1);
	}
	/**
	 * Fills vOPTIONS for one menu and opens it. MENU_SUBOPT keeps the request code while the
	 * popup's return code is replaced. For example, Filter calls this with RET_FILTERS and the
	 * pick Low qty returns as RET_POP_OPTIONS2. popup_return then passes RET_FILTERS from
	 * MENU_SUBOPT to runOptions_pt2, which calls filter_quantity(MFO_LOW).
	 */
	private void runOptions(int vRET) {
		String ltitle = "Select";
		MENU_SUBOPT = vRET;

		vOPTIONS.clear();

		// vOT is passed to popup_module as the color value; it turns -2 and -1 into a
		// MATERIAL_DESIGN extra.
		int vOT = -2;

		if (vRET == RET_POP_OPTIONS) {
			if (bfDisplayReorder)	vOPTIONS.add( SO_HIDE_REORDER_QTY );
			else				 	vOPTIONS.add( SO_DISP_REORDER_QTY );
			vOPTIONS.add( SO_DISP_REORDER_LIST );
			// Separator rows are ordinary entries; runOptions_pt2 sends any unmatched text in this
			// menu, separators included, to menu_help.
			vOPTIONS.add( "----------" );
			vOPTIONS.add( SO_CREATE_PREDICT_LIST );
			vOPTIONS.add( SO_DISP_PREDICT_LIST );

			vOPTIONS.add( "----------" );

			if (bfProKey) {
				if (bfDisplayPrice)	vOPTIONS.add( SO_HIDE_PRICES );
				else				vOPTIONS.add( SO_DISP_PRICES );

				if (bfDisplayTotals)	vOPTIONS.add( SO_HIDE_TOT_QTY );
				else					vOPTIONS.add( SO_DISP_TOT_QTY );
			}
			if ( bfBusKey ) {
				vOPTIONS.add( SO_TRUE_INV_DISP );
			}


			vOPTIONS.add( "----------" );
            vOPTIONS.add( SO_TBAR_TOGGLE );
			vOPTIONS.add( SO_HELP );
			vOT = -2;

		} else if (vRET == RET_BACKUP) {
			vOPTIONS.add( SO_BKUP_SHARE );
			vOPTIONS.add( SO_BKUP_INV );
			vOPTIONS.add( SO_REST_INV );
			vOPTIONS.add( SO_REST_BUDDY );
			ltitle = "Share";
			vOT = 0;
		} else if (vRET == RET_TOOLBAR) {
            vOPTIONS.add( SO_TB_SCAN );
            vOPTIONS.add( SO_TB_SEARCH );
            vOPTIONS.add( SO_TB_UNDO );
            vOPTIONS.add( SO_TB_SHARE );
            vOPTIONS.add( SO_TB_ALPHA );
            vOPTIONS.add( SO_TB_CATEGORY );
            vOPTIONS.add( SO_TB_FILTER );
            vOPTIONS.add( SO_TB_SORT );
            vOPTIONS.add( SO_TB_PLUS_MINUS );
        }

		if (vRET == RET_FILTERS) {
			ltitle = "Filter";
			vOPTIONS.add( SO_FILT_NORMAL );
			vOPTIONS.add( SO_FILT_ZERO );
			vOPTIONS.add( SO_FILT_LOW );
			vOPTIONS.add( SO_FILT_NON_ZERO );
			if (bfProKey)
				vOPTIONS.add( SO_FILT_STORE );
			vRET = RET_POP_OPTIONS2;
		} else if (vRET == RET_POP_LOPTIONS) {
			// The screen list from setup_vtabs replaces vOPTIONS; popup_return turns its pick into
			// a tab with utils.getTab.
			vOPTIONS = mDbHelper.setup_vtabs();
			ltitle = "Select Screen";
			vRET = RET_POP_LOPTIONS;
			vOT = -1;
		} else {
			vRET = RET_POP_OPTIONS2;
		}

		popup_module(vRET, ltitle, vOPTIONS.toArray( new String[ vOPTIONS.size() ]),  "", vOT, false);
		return;
	}

	// options menu handling
	private void runOptions_pt2( int vRET, int menuN, String menuS ) {
		// Acts on a menu pick by comparing the chosen text with the SO_ captions of the menu
		// recorded in vRET, which holds the earlier MENU_SUBOPT; menuN is the 1-based position.
		if ( MENU_SUBOPT == POP_LOCATION   ) {
			if (MENU_SUBOPT == POP_LOCATION) {
				String slocation = alLoc.get( menuN );
				slocation	= slocation.trim();
			}
		} else if (vRET == RET_POP_OPTIONS) {
			if (menuS.equals( SO_HIDE_REORDER_QTY ))	menu_reorder_qty();
			else
				if (menuS.equals( SO_DISP_REORDER_QTY ))	menu_reorder_qty();
			else
				if (menuS.equals( SO_DISP_REORDER_LIST ))		menu_reorder_list();
			else
				if (menuS.equals( SO_CREATE_PREDICT_LIST )) 	menu_predict_needed();
			else
				if (menuS.equals( SO_DISP_PREDICT_LIST ))		menu_predicted_list();
			else
				if (menuS.equals( SO_HIDE_PRICES ))			menu_toggle_prices();
			else
				if (menuS.equals( SO_DISP_PRICES ))				menu_toggle_prices();
			else
				if (menuS.equals( SO_HIDE_TOT_QTY ))			menu_toggle_totals();
			else
				if (menuS.equals( SO_DISP_TOT_QTY ))			menu_toggle_totals();
			else
				if (menuS.equals( SO_BKUP_INV ))				runOptions( RET_BACKUP );
			else
				if (menuS.equals( SO_TRUE_INV_DISP ))			menu_toggle_true_inv();
            else
                if (menuS.equals( SO_TBAR_TOGGLE ))				tb_toggle( true );
                else
                    menu_help();

		} else if (vRET == RET_FILTERS) {
			if (menuS.equals( SO_FILT_NORMAL ))		 			filter_quantity( 0 );
			else
				if (menuS.equals( SO_FILT_ZERO ))				filter_quantity( MFO_ZERO );
			else
				if (menuS.equals( SO_FILT_LOW ))				filter_quantity( MFO_LOW );
			else
				if (menuS.equals( SO_FILT_NON_ZERO ))			filter_quantity( MFO_NONZERO );
			else
				if (menuS.equals( SO_FILT_STORE ))				filter_store(-1, "");

		} else if (vRET == RET_BACKUP) {
			if (menuS.equals( SO_BKUP_SHARE ))		 			sub_share();
			else
				if (menuS.equals( SO_BKUP_INV ))				menu_backup( MS_BACKUP );
			else
				if (menuS.equals( SO_REST_INV ))			menu_backup( MS_RESTORE );
			else
				if (menuS.equals( SO_REST_BUDDY )) 				menu_backup( MS_RESTOREB );
		} else if (vRET == RET_TOOLBAR) {
            toolbar_options( menuN );
		}
	}

    /**
     * menuN is 1-based and follows the order of the SO_TB_ entries; numbers without a case open
     * help.
     */
    private void toolbar_options( int menuN ) {

        switch( menuN ) {
            case 1:
                scanBarcode();
                break;
            case 2:
                sub_search();
                break;
            case 4:
                sub_share();
                break;
            case 5:
                popup_alpha();
                break;
            case 6:
                popup_category();
                break;
            case 7:
                runOptions( RET_FILTERS );
                break;
            case 8:
                popupSortBy();
                break;
            case 9:
                toggle_plus( 1 );
                break;
            default:
                menu_help();
        }
        return;
    }

    /**
     * Swaps the header between Location and Price to match the bfDisplayPrice flag given to the
     * adapter. display_location blanks the header again when the location is shown below the name.
     */
    private void menu_toggle_prices() {
		if (bfDisplayPrice) {
			this.tvLoc.setText( "Location" );
			bfDisplayPrice = false;
			display_location();
		} else {
			this.tvLoc.setText( "Price" );
			bfDisplayPrice = true;
		}
		fillData(last_position);
	}
	void	display_location() {
		if (bfLocationBelow) {
			tvLoc.setText("");
		}
	}

	private void menu_toggle_totals() {
		bfDisplayTotals = !bfDisplayTotals;
		fillData(-1);
	}
	/**
	 * Only changes how sub_share formats its text.
	 */
	private void menu_toggle_true_inv() {
		if (vDISPLAY_TYPE == 2) {
			vDISPLAY_TYPE = 0;
			message("Email Display reset!");
		} else {
			vDISPLAY_TYPE = 2;
			message("Shared data will be formatted\nto a True Inventory format.");
		}
	}

	private void menu_reorder_qty() {
		bfDisplayReorder = !bfDisplayReorder;
		fillData(-1);
	}

	/**
	 * Requeries so the builder sees current quantities. Its result code, RET_BUILD_REORDER, opens
	 * the saved reorder list in onActivityResult.
	 */
	private void menu_reorder_list() {
		reQuery();
		Intent myIntent = new Intent( this, inventory_async_task.class );
		myIntent.putExtra("WHAT", 1 );
		myIntent.putExtra( "SMESSAGE", "Generating reorder list!" );
		startActivityForResult( myIntent, RET_BUILD_REORDER );
	}
	// MENU Functions ---------------------------------------

	// backup menu handling
	private void menu_backup( int vRET ) {
        // Maps the MS_ action to a run_what value for backup_pt2; the return refills the list.
        Intent myIntent = new Intent( this, backup_pt2.class
        );
		if (vRET == MS_BACKUP)        	myIntent.putExtra("run_what", 102 );
		else if (vRET == MS_RESTORE)  myIntent.putExtra("run_what", 202 );
		else if (vRET == MS_RESTOREB) myIntent.putExtra("run_what", 212 );

		startActivityForResult( myIntent, RETURN_FROM_BACKUP );
	}
	// backup menu handling

	private void menu_predicted_list() {
		Intent myIntent = new Intent( this, saved_lists.class
		);
		myIntent.putExtra("run_how", 6 );
		startActivity( myIntent);
	}

	private void menu_predict_needed() {
		Intent myIntent = new Intent( this, inventory_predictlist.class );
		startActivity(  myIntent);
	}

	/**
	 * Builds a plain-text list from the current cursor's rows, in their order, and hands it to the
	 * system share chooser. Each line gives quantity, location (unless grouped by location), name
	 * with package, and expiry date. A heading and dashed rule are written whenever the location,
	 * or else the category, differs from the previous row. The True Inventory format adds a report
	 * heading and a dashed prefix before each name.
	 */
	private void sub_share() {
		String last_category = "";
		String last_location = "";
		String body = "";
		String prefix = "";

		if (vDISPLAY_TYPE == 2) {
			prefix = "----  ";
			body = "Inventory Reconciliation Report" + "\n" + "--------------------------------" + "\n" + "\n" ;
		}

        String pad = "";

		if ( my_Cursor.moveToFirst() ) {
			do {
				String lname	= my_Cursor.getString( my_Cursor.getColumnIndex("name") );
				String lreorder	= my_Cursor.getString( my_Cursor.getColumnIndex("prod_reorder") );
				String lpkg		= my_Cursor.getString( my_Cursor.getColumnIndex("prod_pkg") );
				String lqty		= my_Cursor.getString( my_Cursor.getColumnIndex("quantity") );
				String ldate	= my_Cursor.getString( my_Cursor.getColumnIndex("items_date_expire") );
				String lloc_name = my_Cursor.getString( my_Cursor.getColumnIndex("lloc_name") );
				String lcat = my_Cursor.getString( my_Cursor.getColumnIndex("lcat_category") );

				String temp = "";
				if (lqty == null)	lqty = "";
				if (ldate == null)	ldate = "";
				if (lloc_name == null)	lloc_name = "";
				if (lpkg == null)	lpkg = "";



				pad = "";
				// Quantity is padded to width 4 and, when not grouped by location, the location
				// name to width 10; temp keeps the unpadded name for heading comparison.
				lqty = this.mDbHelper.pad( false, 4, lqty );
				temp = lloc_name;

				if (bfDisplayLoc == false) {
					lloc_name = this.mDbHelper.pad( true, 10, lloc_name );
				}

				// A reorder level of 0 prints as a blank. With reorder display on, each line
				// begins with the reorder value and a comma.
				if (lreorder.equals("0")) {
					lreorder = " ";
				}
				if (bfDisplayReorder)
					pad = lreorder + ", ";
				else
					pad = "";

				if (ldate.length() > 0) {

					ldate = ", " + utils.format_date( ldate, "from_db" ) ;
				}

				if (lpkg.length() > 0)
					lname = lname + " " + lpkg;
				// Location headings take precedence; category headings are checked only when a
				// location heading was not written.
				if (bfDisplayLoc == true  && !temp.equals( last_location )) {
					body = body + "\n" +  temp + "\n" + "-------------------------" + "\n";
				} else
					if (bfDisplayCat == true  && !lcat.equals( last_category )) {
						body = body + "\n" +  lcat + "\n" + "-------------------------" + "\n";
			}


				if (bfDisplayLoc)
					body = body + pad + lqty + ", " + prefix + lname + ldate + "\n";
				else
					body = body + pad + lqty + ", " + prefix + lloc_name + ", " + lname + ldate + "\n";
				if (bfDisplayCat)
					last_category = lcat;
				if (bfDisplayLoc)
					last_location = temp;
			} while ( my_Cursor.moveToNext() );
		}


			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(Intent.createChooser(sendIntent, "Share using:"  ) );
	}


	/**
	 * Asks for a day count, preset to 7. Ok applies it through menu_expire_set, Clear removes the
	 * expire filter, and Cancel does nothing.
	 */
	private void menu_expire() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Expired Products");
		alert.setMessage("Enter number of days until item expires!  Use 'Clear' button to remove filter!");

		final EditText input = new EditText(this);
		alert.setView(input);
		// phone-style number pad
		input.setInputType(InputType.TYPE_CLASS_PHONE);

		input.setText("7");

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				menu_expire_set( input.getText().toString() );
			}
		});

		alert.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				menu_expire_set( "" );
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * Clears any expire filter, then sets a new one for a non-empty entry. The entry 0 means items
	 * already past today. Any other entry that rInt turns into 0 is rejected, and so is a negative
	 * number. For 7, the clause keeps rows whose expiry date is set and earlier than calc_date(7).
	 * Clearing also drops the expire sort order.
	 */
	private void menu_expire_set( String sDays ) {

		int dNumber = 0;
		
		String strWarn = mDbHelper.pop_settings( "Inventory Expire Warning", "M" );
		dNumber	= mDbHelper.rInt( strWarn );
		bfCHECK_EXPIRE	= false;
		vEXPIREDATE = "";
		display_filter_icon( View.GONE );
		display_expire_icon( View.GONE );
		if (sDays.length() == 0) {
			message("Expire settings cleared!");
			vORDERBY	= "";
            fillData(-1);
		} else {
			if ((sDays.length() > 0) && (sDays.equals( "0" ))) {
				dNumber	= 0;
			}
			else {
				dNumber = mDbHelper.rInt(sDays);
				if (dNumber == 0) {
					message("Invalid value entered!");
					return;
				}
			}

			if (dNumber > -1) {
				sDays = mDbHelper.calc_date( dNumber );
				message("Checking for older then " + sDays ) ;
				bfCHECK_EXPIRE	= true;
				vEXPIREDATE = " and ( items_date_expire != ''  and date( items_date_expire ) < date( '" + sDays + "')) " ;
				display_expire_icon( View.VISIBLE );
                fillData(-1);
			}
			else {
				message("Invalid value entered!");
			}
		}

	}

	private void deduct_popupWAS() {
		addDialog( loc_ioid, loc_id );
	}

	/**
	 * Shows a dialog listing the stock rows of product io_id, or only row item_id when it is
	 * positive, with a quantity box. The first row is loaded into the loc_ fields at once and
	 * highlighted, and tapping another row reloads them. Decrease, and Increase for pro users,
	 * read the typed quantity and the location button's name, resolve that name to loc_location,
	 * and call deduct_from_inventory or add_to_inventory on the loaded row. The positive button is
	 * labeled Cancel and only clears bfFirst.
	 */
	private void addDialog(final int io_id, final int  item_id ) {
        String extra_wand = "";

        if (item_id > 0)
            extra_wand = " and items._id = " + item_id   ;

        db_vQty = 1;
        int selectedText = getResources().getColor( R.color.selected_text );

        boolean bfNEW_ADD = mDbHelper.isset_settings("Display Name, Brand", "C");
        LayoutInflater factory = LayoutInflater.from(this);
        final View dView = factory.inflate(R.layout.inventory_add, null);
        if (bfDisplayPrice) {
            ( (TextView) dView.findViewById(R.id.dtvLoc) ).setText( "Price" );
        }

        final EditText etQuantity;
        etQuantity = (EditText) dView.findViewById(R.id.etQuantity);
        etQuantity.setText( utils.rsInt( db_vQty ) );

        dbtnLocation = (Button)    dView.findViewById(R.id.dbtnLocation);
        dbtnLocation.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
				popup_location_name();
			}
		});
        View btnPlus    = dView.findViewById(R.id.dbtnPlus);
        btnPlus.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
                db_vQty += 1;
                etQuantity.setText( utils.rsInt( db_vQty ) );
			}
		});
        View btnMinus    = dView.findViewById(R.id.dbtnMinus);
        btnMinus.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
                db_vQty -= 1;
                if (db_vQty < 0)
                    db_vQty = 0;
                etQuantity.setText( utils.rsInt( db_vQty ) );
			}
		});
		if (!bfProKey) {
			dbtnLocation.setVisibility(View.GONE);
			dView.findViewById(R.id.dbtnMinus).setVisibility(View.GONE);
			dView.findViewById(R.id.dbtnPlus).setVisibility(View.GONE);
		}
        final ListView dialog_ListView = (ListView)    dView.findViewById(R.id.my_ListView);

        // Uses the same fillInventory call as the main list, with DISP_LOCATIONS as location and
        // the product filter in the WHERE tail.
        final Cursor d_Cursor = mDbHelper.fillInventory( CURRENT_TAB, DISP_LOCATIONS, CURRENT_CATEGORY, CURRENT_ALPHA, bfDisplayCat, "and io_id = " + io_id + extra_wand, "", bfCHECK_EXPIRE, ADD_CATALOG, this.bfIGNORE_CASE );
        startManagingCursor(d_Cursor);

        int dindex = 0;
        // Row 0 is loaded up front, so a button press with no row tapped acts on the first row.
        d_Cursor.moveToPosition(dindex);
        load_item( d_Cursor );
        dbtnLocation.setText( loc_location_name );
        bfFirst = true;

        String[] from = new String[] { "quantity", "lloc_name" };
        int[] to = new int[] { R.id.text1, R.id.text3 };
        final  inventoryDisplayAdapter adapter =  new inventoryDisplayAdapter( this, R.layout.inventory_row, d_Cursor, from, to, false, false, vSCREENSIZE, this.displayFont, -1, false, false, false, vToday, vTodayPlus, false, vUSIZE, bfDisplayPrice, vMONEY_SYMBOL, vFMT_STRING  );
        dialog_ListView.setAdapter(adapter);

        // Child views exist only after layout, so highlighting row 0 is posted to run after the
        // list is drawn.
        dialog_ListView.post(new Runnable() {
                public void run() {
                 dialog_ListView.getChildAt( 0 ).setBackgroundColor( selectedText );
                }
            });

        dialog_ListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick( AdapterView<?> parent, View v, int position, long id) {
                bfFirst = false;
                d_Cursor.moveToPosition( position );
                load_item( d_Cursor );
                dbtnLocation.setText( loc_location_name );
                // Highlights the tapped child and clears the background of the other visible
                // children.
                for (int i = 0; i < (dialog_ListView.getChildCount() ); i++) {
                    if (position == i) {
				        dialog_ListView.getChildAt( i ).setBackgroundColor( selectedText  );
                    } else {
                        dialog_ListView.getChildAt( i ).setBackgroundColor( 0 );
                    }
                }
            } // on itemclick
            }); // list onclick


        AlertDialog.Builder builder = null;

        builder = new AlertDialog.Builder(this);
        builder.setView(dView);
        builder.setTitle(null);

        builder.setPositiveButton("Cancel",   new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                bfFirst = false;
            }
        });

        final EditText text2 = etQuantity;
        if ( bfProKey ) {
            builder.setNeutralButton("Increase", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // add to inventory
                    String strQty = text2.getText().toString();
                    // The typed quantity is read as an int.
                    int vQty = utils.rInt( strQty );
                    String sloc = dbtnLocation.getText().toString();

                    if (sloc != null) {
                        loc_location = mDbHelper.current_lloc_id( sloc );

                    }
                    add_to_inventory( vQty );
                    bfFirst = false;
                }
            });
        }
        final EditText text1 = etQuantity;
        builder.setNegativeButton("Decrease", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // deduct from inventory
                    String strQty = text1.getText().toString();
                    int vQty = utils.rInt( strQty );
                    String sloc = dbtnLocation.getText().toString();

                    if (sloc != null) {
                        loc_location = mDbHelper.current_lloc_id( sloc );

                    }

                    deduct_from_inventory( vQty );
                    bfFirst = false;

            }
            });
        builder.create();

		builder.show();

	}

	/**
	 * Resolves a scanned barcode. A known product opens addDialog for all its rows, or is stocked
	 * through findProduct_FromScan_pt2. An unknown barcode asks whether to create the product, and
	 * a yes returns as ASK_ACTIVATE_PRODUCT.
	 */
	private void findProduct_FromScan() {
		if ( product_exists() ) {
			// a product with no stock row has nothing to show in the dialog outside Add to Inventory: it is stocked instead
			if ( CURRENT_TAB == STOCK_ADD || item_exists( loc_ioid ) )
				addDialog( loc_prod_id, 0 );
			else
				findProduct_FromScan_pt2( 1 );
		} else {
			Intent myIntent = new Intent( this, zalert.class );
			myIntent.putExtra("alert_how", 2 );
			myIntent.putExtra("alert_string", "Item not found, Add it?");
			startActivityForResult( myIntent, ASK_ACTIVATE_PRODUCT);
		}
	}

	/**
	 * Acts on a scanned product with quantity dEditQty. With no item row, the product's
	 * prod_primary_id is tried instead, and then, unless prod_primary is V, that primary product's
	 * row is loaded. With a row, the active mode decides: search puts the barcode in the search
	 * box, plus mode and the add view add the bulk size when set (12 for a bulk of 12) or else
	 * dEditQty, shopping mode adds to the list, and the inventory view deducts 1. Without a row,
	 * add_rec creates one. The list then scrolls to loc_id.
	 */
	private void findProduct_FromScan_pt2( int dEditQty ) {
		int add_to_inv = 0;

		if ( product_exists() ) {
			if (!( item_exists( loc_ioid) )) {
// Check if primary barcode exists
				int pol_cnt	  = mDbHelper.dbio_ret_int("select prod_primary_id from products where prod_barcode = " + sqlText( loc_barcode ));

				// pol_cnt holds the prod_primary_id for this barcode; a value above 0 replaces
				// loc_ioid for the second item_exists check.
				if (pol_cnt > 0) 	loc_ioid = pol_cnt;

			}
			if (!( item_exists( loc_ioid) )) {

// Check if primary blank or not virtual
				int pol_cnt	  = mDbHelper.dbio_ret_int("select prod_primary_id from products where prod_barcode = " + sqlText( loc_barcode ));
				String strProdPrimary	 = mDbHelper.dbio_ret_string("select prod_primary from products where prod_barcode = " + sqlText( loc_barcode ));
				strProdPrimary = mDbHelper.vS( strProdPrimary );
				if (strProdPrimary.equals( "V" )) {
				} else {

					if (pol_cnt > 0) {
						if (loc_ioid != pol_cnt) {
							loc_ioid	= pol_cnt;
							load_rec( loc_ioid, "" );
						}
					}
				}

			} else
				add_to_inv = 1;

			if (add_to_inv == 1) {
				if (bfSEARCH) 		{
					etSearch.setText(loc_barcode) ;
				} else if (bfPlus) {
					add_to_inventory( (loc_prod_bulk > 0 ) ?  loc_prod_bulk : dEditQty);
				} else if (bfAddShop) {
					add_to_shoplist();
				} else {
					if (CURRENT_TAB == STOCK_INVENTORY) {
						deduct_from_inventory( 1 );
					} else {
						add_to_inventory( (loc_prod_bulk > 0 ) ?  loc_prod_bulk : dEditQty);
					}
				}

			} else {
				add_rec();
			}

			fillData( loc_id );
		}
	}



	/**
	 * Copies one row of a fillInventory cursor, already positioned on that row, into the loc_
	 * fields. Reorder level and bulk size are not set here; load_product fills them.
	 */
	private void load_item( Cursor i_Cursor ) {

		loc_id	= i_Cursor.getInt( i_Cursor.getColumnIndex("_id") );
		loc_ioid	= i_Cursor.getInt( i_Cursor.getColumnIndex("io_id") );
		loc_quantity	= i_Cursor.getDouble( i_Cursor.getColumnIndex("quantity") );
		loc_location	= i_Cursor.getInt( i_Cursor.getColumnIndex("location") );
		loc_date_added	= i_Cursor.getString( i_Cursor.getColumnIndex("items_date_added") );
		loc_date_expire	= i_Cursor.getString( i_Cursor.getColumnIndex("items_date_expire") );
		loc_ilocation = i_Cursor.getInt( i_Cursor.getColumnIndex("items_iloc") );

		loc_prod_id	= i_Cursor.getInt( i_Cursor.getColumnIndex("prod_id") );
		loc_barcode = i_Cursor.getString( i_Cursor.getColumnIndex("prod_barcode") );

		loc_prod_note	= i_Cursor.getString( i_Cursor.getColumnIndex("prod_note") );
		loc_prod_price	= i_Cursor.getString( i_Cursor.getColumnIndex("price") );

		loc_prod_location	= i_Cursor.getInt( i_Cursor.getColumnIndex("prod_location") );
		loc_prod_perishible	= i_Cursor.getString( i_Cursor.getColumnIndex("prod_perishable") );
		loc_prod_weight	= i_Cursor.getString( i_Cursor.getColumnIndex("prod_weight") );

		loc_location_name	= i_Cursor.getString( i_Cursor.getColumnIndex("lloc_name") );

	}

	/**
	 * Loads the first item row whose product is ioid or whose product barcode equals barcode,
	 * leaving loc_id 0 when none matches so item_exists can test it. A null or empty barcode is
	 * replaced with fixed non-empty text, so the barcode half of the OR does not match products
	 * with blank barcodes.
	 */
	private void load_rec( int ioid, String barcode ) {
		String strBarcode = (barcode == null  || barcode.length() == 0) ?  " _-_ " : barcode;

		// items._id is selected as ID because the * also returns products._id.
		String	strSelect =			"select items._id ID, *  from items, products  where io_id = products._id  and (io_id = '" + ioid + "' or ";
		strSelect += "  prod_barcode = " + sqlText( strBarcode ) + ")";

		Cursor i_Cursor = mDbHelper.dbio_rselect( strSelect );

		loc_id = 0;

		if (i_Cursor != null && i_Cursor.moveToFirst()) {
			loc_id	= i_Cursor.getInt( i_Cursor.getColumnIndex("ID") );
			loc_ioid	= i_Cursor.getInt( i_Cursor.getColumnIndex("io_id") );
			loc_quantity	= i_Cursor.getDouble( i_Cursor.getColumnIndex("quantity") );
			loc_location	= i_Cursor.getInt( i_Cursor.getColumnIndex("location") );
			loc_ilocation = i_Cursor.getInt( i_Cursor.getColumnIndex("items_iloc") );
		}
		i_Cursor.close();
	}
	/**
	 * Loads the product of loc_ioid, including reorder level, bulk size and the product's own
	 * shopping list name from prod_misc1. loc_slist stays empty when no product matches.
	 */
	private void load_product() {
		Cursor i_Cursor = mDbHelper.dbio_rselect("select * from products  where _id = "  + loc_ioid );
		loc_slist = "";
		
		if (i_Cursor != null && i_Cursor.moveToFirst()) {
			loc_prod_id	= i_Cursor.getInt( i_Cursor.getColumnIndex("_id") );
			loc_prod_reorder = i_Cursor.getInt( i_Cursor.getColumnIndex("prod_reorder") );
			loc_prod_bulk = i_Cursor.getInt( i_Cursor.getColumnIndex("prod_bulk") );
			loc_prod_note	= i_Cursor.getString( i_Cursor.getColumnIndex("prod_note") );
			loc_prod_price	= i_Cursor.getString( i_Cursor.getColumnIndex("price") );
			loc_prod_location	= i_Cursor.getInt( i_Cursor.getColumnIndex("prod_location") );
			loc_slist = i_Cursor.getString( i_Cursor.getColumnIndex("prod_misc1") );
			loc_slist = utils.vS( loc_slist );
		}
		i_Cursor.close();
	}
	/**
	 * Subtracts dEditQty from the loaded row, rounds to the precision of dEditQty, and clamps at
	 * 0, clearing the dates at 0. It writes the row and remembers it for undo. It then sums the
	 * product's quantity over all rows and flags the reorder list when that total is below the
	 * reorder level, for example reorder 4 against a total of 3.
	 */
	private void deduct_from_inventory( double dEditQty ) {

		String sm = "Inventory Reduced by " + dEditQty;

		if (loc_quantity > 0) {
			loc_quantity =	loc_quantity - dEditQty;
			// Counts the decimals of dEditQty from its text. Adding 10 keeps small values out of
			// the exponent form Double.toString uses below 0.001: 0.0005 alone prints 5.0E-4, but
			// 10.0005 gives 4 decimals. The result is then rounded to that many places, so 2.3
			// minus 0.1 becomes 2.2 without float noise.
			String sqty = Double.toString(dEditQty + 10);
			String[]   amount_array = sqty.split("\\.");
			int dci = 0;
			if (amount_array.length > 1 ) {
				dci = amount_array[1].length();
			}
			String total = utils.fmtDecimal( dci, utils.rsDouble( loc_quantity) );
			loc_quantity = utils.rDouble(total);
		}  else {
			sm = "Inventory already at 0." ;
		}

		if (loc_quantity <= 0) {
			loc_quantity = 0;
			loc_date_expire = "";
			loc_date_added = "";
		}

		if (loc_date_expire == null) 	loc_date_expire = "";
		if (loc_date_added == null) 	loc_date_added = "";


		mDbHelper.update_items_with_expire("_id = " + loc_id , loc_ioid, loc_location,  loc_quantity, loc_date_added, loc_date_expire, loc_ilocation );
		LAST_REMOVED = loc_id;
		my_Cursor.moveToPosition( last_position );

		String	strFormula = "select sum( quantity )  from items where io_id = " + loc_ioid ;
		int sumqty = mDbHelper.dbio_sum( strFormula   );

		load_product();

		if ( (loc_prod_reorder > 0) &&  ( loc_prod_reorder > sumqty ) ) {
			sm = sm + " Reorder list updated!";
			bfBuildReorder = true;
		}

		message(sm);
		reQuery();
	}
	/**
	 * Adds one unit of the loaded product to a shopping list. The list is current_shoplist, or Any
	 * Store when that setting is on, and the product's own list in loc_slist overrides both. A
	 * store price from the current list's price plan replaces the product price when it is above
	 * 0.
	 */
	private void add_to_shoplist() {
		String	bl_plan_id = 	"";
		int	int_plan_id = 	0;
		double 	plan_price = 	0;

		load_product();

		bl_plan_id	= mDbHelper.dbl_priceplan( this.current_shoplist );
		int_plan_id	= mDbHelper.rInt( bl_plan_id );
		plan_price = mDbHelper.get_storePrice( loc_prod_id, int_plan_id );
		if (plan_price > 0) {
			loc_prod_price = Double.toString(plan_price);
		}

		String	slist = this.current_shoplist ;
		if ( bfAddAnyStore ) {
			slist = "Any Store";
		}
		if (loc_slist.length() > 0)
			slist = loc_slist;

		if (mDbHelper.db_add_shoppinglist( slist, false, loc_prod_id, 1, loc_prod_note, loc_prod_price, "", "", "","" ) ) {
			slist += " Shoppinglist Updated!";
			message(slist);
		}
	}

	/**
	 * Adds one unit for a scanned or tapped product, incrementing the row if one exists. Otherwise
	 * a new row is inserted at default_add_location, or at the chosen named location if one is
	 * set. When the location is All and the product has its own location, that location is used
	 * instead: location All with prod_location 5 gives a new row at location 5.
	 */
	private void add_rec() {
		int loc_iloc = 0;
		if (loc_prod_id == 0) {
			load_rec( 0, loc_barcode);
		}

		int NEW_ID = 0;
		if (loc_id > 0) {
			loc_quantity =	loc_quantity + 1;
			mDbHelper.update_items_qty( loc_id, loc_quantity, loc_location );
		} else if ((loc_id == 0) && ( loc_prod_id > 0 )) {
			loc_iloc = this.default_add_location;

			if (( CURRENT_LOCATION.length() > 0 ) && !(  CURRENT_LOCATION.equals( "All" ) )) {
				loc_iloc = mDbHelper.dbio_ret_int("select _id from lloc where lloc_name = \"" + CURRENT_LOCATION + "\"" );
			}

			if (( CURRENT_LOCATION.equals( "All" )) &&  (loc_prod_location > 0)) {
				loc_iloc = loc_prod_location ;
			}

			NEW_ID	= (int) mDbHelper.insert_items(  vILOC, loc_prod_id, loc_iloc, 1 );
			loc_id = NEW_ID;
		}
		reQuery();
	}

	/**
	 * The left button flips between the two views, saving the scroll position of the view being
	 * left and restoring the other's. Any other button opens product setup on the add view.
	 */
	private void run_button( int which, boolean bfPlaySound) {
		if (bfPlaySound)	playBeepSoundAndVibrate();


		if (which == LEFT) {
			if (CURRENT_TAB == STOCK_INVENTORY) {
				last_position_stock	= myListView.getFirstVisiblePosition();
				CURRENT_TITLE = "Add to Inventory";
				setup_screen( STOCK_ADD );
				myListView.setSelection( last_position_add );
			} else {
				last_position_add	= myListView.getFirstVisiblePosition();
				
				CURRENT_TITLE = "Inventory";
				setup_screen( STOCK_INVENTORY );
				reQuery();
				myListView.setSelection( last_position_stock );
			}
		} else {
			if (CURRENT_TAB == STOCK_ADD) {
				loc_barcode = "";
				activate_product();
			}
		}
	}

	/**
	 * popup_return adds 1 to the index, so the entries map to popupSortBy_pt2 values 1 and 2; the
	 * long press passes 0.
	 */
	private void popupSortBy() {
		String[] sb_array = {SO_FILT_NORMAL, "Expire Date" };
		popup_module( RET_SORTBY, "Sort By", sb_array,  "", 0, false );
		return;
	}
	private void popupSortBy_pt2(  int which ) {
		switch (which) {
			case 0:
				vEXPIREDATE = "";
				vORDERBY = "";
				display_sort_icon( View.GONE );
				display_filter_icon( View.GONE );
				message("Sort reset!");
				break;
			case 1:
				vEXPIREDATE = "" ;
				vORDERBY = "";
				display_sort_icon( View.GONE );
				display_filter_icon( View.GONE );
				message("Sort reset!");
				break;

			// Sorting by expiry also hides rows without an expiry date, unless an expire filter
			// clause already exists.
			case 2:
				vORDERBY	= " items_date_expire";
				if (vEXPIREDATE.length() == 0)
					vEXPIREDATE = " and items_date_expire != '' " ;
				display_sort_icon( View.VISIBLE );
				break;
		}
		fillData(-1);
	}


	/**
	 * Sets loc_and for a filter kind and refills. 0 clears it and hides the icon and group label,
	 * ZERO and LOW are codes expanded later, and non-zero is a plain clause.
	 */
	private void filter_quantity( int i_type ) {
		display_filter_icon( View.VISIBLE );

		if (i_type == 0) {
			loc_and = "";
			display_filter_icon( View.GONE );
			tvFilterName.setVisibility(View.GONE);
		} else if (i_type == MFO_ZERO) {
			loc_and = "ZERO";
		} else if (i_type == MFO_LOW) {
			loc_and = "LOW";
		} else if (i_type == MFO_NONZERO) {
			loc_and = " and quantity > 0 ";
		}
		fillData(-1);
	}
	/**
	 * Derived table for the add view: every product, each with the quantity of its lowest-_id item
	 * row or 0 when it has none, joined with lcat, so the category and alpha popups also see
	 * unstocked products.
	 */
	private static final String ADD_TAB_FROM = " ( select products.*, ifnull( ( select quantity from items t where t._id = ( select min( u._id ) from items u where u.io_id = products._id ) ), 0 ) quantity from products ) products, lcat ";
	// fillInventory reads the ZERO and LOW codes; the popups' own queries need them as SQL.
	private String sql_and() {
		if (loc_and.equals("ZERO"))	return " and quantity <= 0 ";
		if (loc_and.equals("LOW"))	return " and prod_reorder > ( select sum( s.quantity ) from items s where s.io_id = products._id ) ";
		return loc_and;
	}
	/**
	 * With -1, opens the store list ordered by lstore_id. A pick comes back 1-based and limits
	 * rows to products whose prod_stores holds X at that character position; the third store
	 * checks character 3. Store 0 does nothing.
	 */
	private void filter_store( int store, String sname ) {
		if (store == -1) {
			String[]	store_array	= mDbHelper.dbio_ret_rstring_array("select lstore_name from lstore where lstore_id > 0 order by lstore_id", null);
			popup_module( RET_STORE_FILTER, "Filter by store", store_array,  "", 2, false );
		} else if (store > 0) {
			loc_and = " and ( substr( prod_stores, " + (store ) + ",1 ) = 'X' )";
			message("Inventory filtered by " + sname);
			display_filter_icon( View.VISIBLE );
			tvFilterName.setText("Inventory For: "  + sname ) ;
			fillData(-1);
		}
	}
	/**
	 * While the hint setting is missing, empty or 0, shows the hint screen and stores 1; after
	 * that, opens the full help.
	 */
	private void    menu_help() {
		String	strHint = mDbHelper.pop_settings("HINT_INVENTORY", "S");

		if ((strHint == null) || (strHint.length() == 0) || strHint.equals("0")) {
			show_hint("HINT_INVENTORY", "Inventory Screen", "h" + "h_inventory");
		} else {
			Intent myIntent = new Intent( this, help.class );
			myIntent.putExtra( "HHOW", 1);
			myIntent.putExtra( "HFILE", "h_inventory");
			myIntent.putExtra( "HTITLE", "Inventory Screen");
			startActivity( myIntent);
		}
		return;
	}
	private void scanBarcode() {
		Intent myIntent = new Intent(this, scanner.class );
		startActivityForResult(myIntent, RETURN_FROM_SCAN);
	}

    /**
     * The first press arms the equivalent search and shows its flag; a second press cancels it and
     * refills the full list.
     */
    private void menu_equiv() {
		if (EQUIVALENT == true) {
			equiv_cancel();
            fillData(-1);
		} else {
			set_equiv(true);
			EQUIVALENT = true;
			message("Tap item to find equivalents for!");
		}
	}

	private  void equiv_cancel() {
		this.EQUIVALENT = false;
        this.EQUIVALENT_STRING = "";
		set_equiv( false );
		message("Equivalent Product Check Cancelled!");
	}
	private void  set_equiv(boolean bfShow) {
		if (bfShow) {
			display_equiv_icon( View.VISIBLE );
			utils.set_equivFlag(  getWindow().getDecorView().getRootView(),  bfShow, vTEXT_COLOR);
		} else {
			display_equiv_icon( View.GONE );
		}
	}
	private void display_equiv_icon(int VISIBILITY) {
		final View mTextView = findViewById(R.id.llEQ);
		mTextView.setVisibility( VISIBILITY );
	}
	private void display_sort_icon(int VISIBILITY) {
		final View mTextView = findViewById(R.id.ivSort);
		mTextView.setVisibility( VISIBILITY );
	}
	private void display_filter_icon(int VISIBILITY) {
		final View mTextView = findViewById(R.id.ivFilter);
		mTextView.setVisibility( VISIBILITY );
	}
	private void display_expire_icon(int VISIBILITY) {
		final View mTextView = findViewById(R.id.ivExpire);
		mTextView.setVisibility( VISIBILITY );
	}
	private void display_plus_minus(int VISIBILITY) {
		final View mTextView = findViewById(R.id.ivPlus);
		mTextView.setVisibility( VISIBILITY );
	}
	private void display_plus_shop(int VISIBILITY) {
		final View mTextView = findViewById(R.id.ivPlusShop);
		mTextView.setVisibility( VISIBILITY );
	}

	/**
	 * Puts back one unit after a deduction: loc_quantity goes up by 1, or becomes 1 from zero. If
	 * the product has no item row left, a new row of 1 is inserted at the default location.
	 * Otherwise the loc_id row is rewritten from the saved loc_ fields. LAST_REMOVED is cleared in
	 * every case, allowing one undo per deduction.
	 */
	private void sub_undo() {
		if ( LAST_REMOVED > 0 ) {
			if (loc_quantity > 0) {
				loc_quantity = loc_quantity + 1;
			}
			else
				loc_quantity = 1;
			int i_id	= 0;
			String	binvclause = "select _id from items " ;
			binvclause += " where io_id = \"" + loc_ioid + "\"" ;

			i_id	= mDbHelper.dbio_rlookup( binvclause );

			if (i_id == 0) {
				message("Product added to inventory!");
				mDbHelper.insert_items( vILOC, loc_ioid, this.default_add_location, 1 );
			} else {
				message("Product restored!");
				mDbHelper.update_items_with_expire("_id = " + loc_id , loc_ioid, loc_location, loc_quantity, loc_date_added, loc_date_expire, loc_ilocation );
			}

			reQuery();
		} else {
			message("Nothing to undo!");
		}
		LAST_REMOVED = 0;
	}
	
	/**
	 * Toggles search mode. Turning it on shows the search bar through utils.setupSearch, wires the
	 * voice, clear, cancel and scan buttons, opens the keyboard and attaches the text watcher.
	 * Turning it off hides the bar and restores the title bar, plus any toolbar and tab bar that
	 * were shown. It then hides the keyboard and refills without the search text.
	 */
	private void sub_search() {
	
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setTextColor( utils.getColor("BLACK") ) ;

		Button b = (Button) findViewById(R.id.btnVoice);
		if (bfVoice) {

			b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					startVoiceRecognitionActivity();
				}
			});
		} else {
			b.setVisibility(View.GONE);
		}


		b = (Button) findViewById(R.id.btnClear);
		b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				etSearch.setText("");
			}
		});


		if (bfSEARCH) {
			bfSEARCH = false;
			SEARCH_STRING = "";
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
			if ( bfToolbarState ) {
				findViewById(R.id.llToolbar).setVisibility(View.VISIBLE);
			}
			if (bfShowTabBar)
				findViewById(R.id.rlTabs).setVisibility( View.VISIBLE );

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            fillData(-1);
		}
		else {
			bfSEARCH = true;
			etSearch.setText("");
			etSearch.requestFocus();
			findViewById(R.id.btnSearchAdd).setVisibility(View.GONE);
			utils.setupSearch( vSearchToolbars, bfShowTabBar, false, findViewById(R.id.ll_search), findViewById( R.id.rlTabs), findViewById( R.id.llCount), findViewById( R.id.llTitlebar), findViewById( R.id.llToolbar) );
			b = (Button) findViewById(R.id.btnSearchCancel);
			b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					sub_search();
				}
			});
			b = (Button) findViewById(R.id.btnScan2);
            b.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    scanBarcode();
                    tb_click();
                }
            });

			if (bfProKey)
				b.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etSearch, 0);
			get_search_text();
		}
	}
	/**
	 * The result arrives as VOICE_RECOGNITION_REQUEST_CODE, and its first match goes into the
	 * search box, where the text watcher applies it.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}


	/**
	 * Filters only from three characters up: typing ri leaves the list alone, ric filters it, and
	 * deleting back below three clears the filter once.
	 */
	private void get_search_text() {
		etSearch.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable vEdits) {
				String vEDIT = vEdits.toString();
				if (vEDIT.length() > 2) {
					SEARCH_STRING = vEDIT;
					fillData( -1 );
				} else
					if (SEARCH_STRING.length() > 0) {
					SEARCH_STRING = "";
					fillData( -1 );
				}

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}
	/**
	 * Switches tap modes: 1 toggles plus mode and 2 toggles shopping-list mode, and turning either
	 * on turns the other off. Shopping mode is refused when the current list is All Stores. Both
	 * indicator icons are hidden first, and only the active one is shown again.
	 */
	private void toggle_plus( int pTABLET ) {
		// turn off all plus flags
		findViewById(R.id.ivPlus).setVisibility(View.GONE);
		findViewById(R.id.ivPlusShop).setVisibility(View.GONE);
		if (pTABLET == 1) {
			bfAddShop	= false;
			if (bfPlus) {
				bfPlus = false;
				message("Tapped items removed from inventory!");
			} else {
				bfPlus	= true;
				display_plus_minus( View.VISIBLE );
				message("Tapped items added to inventory!");
			}
		} else {
			bfPlus = false;
			if (bfAddShop) {
				bfAddShop	= false;
				if (CURRENT_TAB == STOCK_INVENTORY)
					message("Tapped items removed from inventory!");
				else
					message("Tapped items added to inventory!");

			} else {
				if (this.current_shoplist.equals("All Stores")) {
					message("Cannot add items to All Stores shoppinglist!");
				} else {
					bfAddShop	= true;
					( (View) findViewById(R.id.ivPlusShop) ).setVisibility( View.VISIBLE );
					String	slist = this.current_shoplist;
					String	slb = (this.bfAddAnyStore) ? "Any Store" : slist;
					message("Tapped items added to " + slb );
				}
			}
		}
	}
	/**
	 * Decides what a tap does, in this order. Armed equivalents take the generic name; shopping
	 * mode adds to the list; the add view adds or creates a row; plus mode adds one. On a stocked
	 * row, quick deduct takes one off at once, and otherwise addDialog opens. Quick deduct comes
	 * from the no-pause setting, or from a tapped view with id text1 while Smart-Tap or
	 * tap-quantity is on.
	 */
	public void onClicked(View v, int position, long id ) {

		int OVPOS = this.last_position;
        boolean LASTITEM_ADDED = this.bfDeductNoPause;
        String SOURCE = this.getResources().getResourceEntryName( v.getId() );
        
        if (v.getId() == R.id.text1) {
            if (bfSmartTap || bfClickQtyOnly) {
                LASTITEM_ADDED = true;
            }
        }
        playBeepSoundAndVibrate();
        
        my_Cursor.moveToPosition( position );
		load_item( my_Cursor );
		this.last_position = loc_id;
		if ((EQUIVALENT) && !(EQUIVALENT_FOUND)) {
			String	genname = my_Cursor.getString( my_Cursor.getColumnIndex("prod_generic_name") );

			if ((genname == null) || (genname.length() == 0)) {
				// no equivalent name
				this.last_position = OVPOS;
				my_Cursor.moveToPosition(OVPOS);
				equiv_cancel();
				EQUIVALENT_FOUND = false;
				message( "No equivalent product to that one!" );
			} else {
				EQUIVALENT_STRING = genname ;
				EQUIVALENT_FOUND	= true;
                fillData(-1);
			}
		} else
			if (bfAddShop) {
			add_to_shoplist();
            reQuery();

		} else
			if (CURRENT_TAB == STOCK_ADD) {
			if (loc_id > 0)
				add_to_inventory( 1 );
			else
				add_rec();

            reQuery();

		} else
			if (bfPlus) {
			if (loc_id > 0)
				add_to_inventory( 1 );

		} else
			if (loc_quantity > 0) {
			if (LASTITEM_ADDED) { // control this with settings
				deduct_from_inventory( 1 );
			} else
				addDialog( loc_ioid, loc_id );
		} else {
			addDialog( loc_ioid, loc_id );
		}
	}
	/**
	 * Loads the row ids and quantity and opens the item editor. On the add view, a product with
	 * quantity 0 has no row to edit, and the long tap is refused.
	 */
	public void onClickedLong(View v, int position, long id) {
		playBeepSoundAndVibrate();
		my_Cursor.moveToPosition( position );

		loc_id	 = my_Cursor.getInt(  my_Cursor.getColumnIndex("_id") );
		loc_ioid	 = my_Cursor.getInt(  my_Cursor.getColumnIndex("io_id") );
		loc_quantity	 = my_Cursor.getDouble(  my_Cursor.getColumnIndex("quantity") );
		loc_location	 = my_Cursor.getInt(  my_Cursor.getColumnIndex("location") );

		if ((CURRENT_TAB == STOCK_ADD) && (loc_quantity == 0)) {
			message("Product not in inventory, long tap invalid!");
		} else {
			popup_inventory();
		}
	}


	/**
	 * Handles the results of screens this activity starts. data can be null, in which case the
	 * exception from getExtras is swallowed and extras_results stays null. After the switch, a
	 * newly activated product that already has an item row is shown, and every other case
	 * requeries in place. A successful scan, and a STOCK_MANAGE answer other than true, return
	 * early and skip that refresh.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		Bundle extras_results = null;
		boolean bfAddExists = false;
		int new_item_id = 0;
		try {
			extras_results = data.getExtras();
		} catch (Exception e) {
		}
		switch ( requestCode ) {
			case RETURN_FROM_ACTIVATE:
				if (resultCode == RESULT_OK) {
					// from activate product-- add to inventory
					int lastscan_ioid	= data.getExtras().getInt("NEW_ID");
					new_item_id = mDbHelper.dbio_rlookup("select _id from items  where io_id = \"" + lastscan_ioid + "\"");
					bfAddExists	 = (new_item_id > 0);
				}

				reQuery();
				break;  // activate
			case RETURN_FROM_BACKUP:
				fillData(-1);
				break;
			case RET_BUILD_REORDER:
				Intent mIntent6 = new Intent(this, saved_lists.class);
				mIntent6.putExtra("run_how", 8 );
				startActivity(mIntent6);
				break ; // build reorder
			case RETURN_FROM_SCAN: {
				if (resultCode == RESULT_OK) {
					loc_barcode = extras_results.getString("SCAN_RESULT");
					if (bfSEARCH) {
						SEARCH_STRING = loc_barcode;
						fillData( -1 );
					} else
						findProduct_FromScan();
					return;
				} else
					if (resultCode == RESULT_CANCELED) {
					message("Scan cancelled!");
				}
				break;
			}
			case ASK_ACTIVATE_PRODUCT:
				Bundle extras = data.getExtras();
				String sTrue = (extras != null) ? extras.getString("TRUE") : "";
				if (sTrue.equals("true")) {
					activate_product();
				}
				break;
			case MENU_OPTION:
				if (extras_results != null) {
					int vRETURNED = extras_results.getInt("MENU_RETURN");
					// A MENU_RETURN of 0 or less means nothing was chosen.
					if (vRETURNED > 0) {
						String vRETURNEDS = extras_results.getString("MENU_STRING");
						runOptions_pt2( MENU_SUBOPT, vRETURNED, vRETURNEDS );
					}
				}
				break ;
			case VOICE_RECOGNITION_REQUEST_CODE:
				if (resultCode == RESULT_OK) {

					ArrayList<String> thingsYouSaid = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if ( thingsYouSaid.size() > 0) {
						String vWHAT = thingsYouSaid.get(0);
						etSearch.setText(vWHAT);
						message(vWHAT);
					}
				}
				break;
			case THIS_MODULE:
				if (this.vNotifyMess == 2) {
					notify_user();
				}
				break;
			case STOCK_MANAGE:
				if (extras_results.getString("TRUE").equals("true"))
					deduct_from_inventory( 1 );
				else
					return;
				break;
			default:
				break;
		}

		// show a newly activated item, otherwise refresh in place
		if (bfAddExists && (new_item_id > 0)) {
			fillData(-1);
			fillData(new_item_id);
		} else {
			reQuery();
			my_Cursor.moveToPosition( last_position );
		}
	}

	/**
	 * Adds dQty to the loaded row. With no row (loc_id 0), it instead inserts a new row of
	 * quantity 1 at the default location. A product whose perishable flag is V then opens the item
	 * editor for the row.
	 */
	private  void add_to_inventory(  double dQty ) {
		if (loc_id > 0) {
			loc_quantity = 	loc_quantity + dQty;

			mDbHelper.update_items_qty( loc_id, loc_quantity, loc_location );
		} else {
			int ri_id	= (int) mDbHelper.insert_items( vILOC, loc_ioid, this.default_add_location, 1);
			loc_id = ri_id;
			// default location
		}
		reQuery();

		if ( (loc_prod_perishible != null)  && ( loc_prod_perishible.equals( "V" )) ) {
			popup_inventory();
		}

	}
	/**
	 * Opens inventory_edit for the loaded row; its return refreshes the notification when that
	 * setting is 2.
	 */
	private void	popup_inventory() {
		Intent myIntent = new Intent( this, inventory_edit.class );
		myIntent.putExtra( "id", loc_id);
		myIntent.putExtra( "io_id", loc_ioid);
		myIntent.putExtra( "loc", loc_location);
		myIntent.putExtra( "quantity", loc_quantity);
		myIntent.putExtra( "location", loc_location);
		myIntent.putExtra( "slocation", CURRENT_LOCATION);

		startActivityForResult( myIntent, THIS_MODULE);
	}
	/**
	 * Counts items with an expiry date earlier than today plus the warning days and shows the
	 * count. Nothing happens when the warning setting is empty.
	 */
	private void check_expire() {
		// check for inventory expiration messages
		String	strWarn = mDbHelper.pop_settings( "Inventory Expire Warning", "M" );
		if ((strWarn == null)  || (strWarn.length() == 0))
			return;
		int dN = mDbHelper.rInt( strWarn );
		String lExW = mDbHelper.calc_date( dN );
		String str_count = " select count(*) from items where items_date_expire != ''  and date( items_date_expire ) < date( '" + lExW + "') " ;
		dN = mDbHelper.dbio_rcount( str_count );
		if (dN > 0) {
			message("" + dN + " product(s) expire within " + strWarn + " days!");
		}
		return;
	}

	/**
	 * Stores text built from two invExpire results in the pMess2 preference, then starts
	 * notifyUser.
	 */
	private void   notify_user() {
        int  payload = mDbHelper.invExpire( -1 );

		myjdb.put_prefs( "pMess2", "Inventory: " + mDbHelper.invExpire( -999 ) + " / " + payload);

		Intent dialogIntent = new Intent(this, notifyUser.class);
		startActivity(dialogIntent);
		return;
	}

	/**
	 * Lists active inventory groups other than All, passing {All} as extra entries and the current
	 * group name as the default.
	 */
	private void popup_iloc() {

		String[] ilocs = {"All"};
		String[]	data_array = mDbHelper.dbio_ret_string_array( "liloc_name", "liloc_name", "liloc", "liloc_name != 'All' and liloc_active = 'V'", "liloc_name", ilocs );
		popup_module( RET_POP_ILOC, "Inventory Groups", data_array, vsILOC, 0, false );
	}

	/**
	 * Applies a group pick: a known group sets vILOC and saves it as LAST_ILOCATION, All saves 0,
	 * and an unresolved name changes nothing. The label and the list are refreshed from the top in
	 * every case.
	 */
	private void popup_iloc2( int pos, String slocation ) {

		int	iloc = mDbHelper.current_iloc_id( slocation );

		if (iloc > 0) {
			vILOC = iloc;
			mDbHelper.put_settings("LAST_ILOCATION", utils.rsInt( iloc ), "S");

		} else if (slocation.equals( "All" )) {
			mDbHelper.put_settings("LAST_ILOCATION", utils.rsInt( 0 ), "S");
			vILOC = 0;
		}

		setup_iloc();
		last_position = 0;
		fillData(-1);
	}

	/**
	 * Lists the catalogs that have products, with All Catalogs passed as an extra entry.
	 */
	private void popupCatalog() {
		String[]   ca = {ALL_CATALOGS};
		String[]	catalog_array	= mDbHelper.dbio_ret_rstring_array(
		" select distinct lmcat_name " +
		" from lmcat, lcat, products " +
		" where lmcat._id = lcat_mcat " +
		" and lcat._id = prod_category " +
		" order by 1", ca);


		popup_module( RET_POP_CATALOG, "Select Catalog",  catalog_array, "", 0, false );
		return;
	}

	/**
	 * All Catalogs stores 0 and any other name stores its lmcat id; fillData then builds
	 * ADD_CATALOG from that id.
	 */
	public void popupCatalog_pt2( int pos, String lmcat ) {
		if (lmcat.equals( ALL_CATALOGS)) {
			CURRENT_CATALOG = 0;
		}
		else {
			CURRENT_CATALOG = mDbHelper.dbio_lookup("lmcat", "lmcat_name", lmcat);
		}

		CATALOG_NAME = lmcat;
		btnCatalog.setText( CATALOG_NAME);
		fillData(-1);
	}

	/**
	 * Reads the name of vILOC, used for the label and as the group popup's default.
	 */
	private void setup_iloc() {

		vsILOC	= mDbHelper.current_iloc_name( vILOC );
		if ((vsILOC.length() <= 0) ||
			(vsILOC.equals( "All" ))) {
			tvFilterName.setVisibility(View.GONE);
		} else {

			tvFilterName.setVisibility(View.VISIBLE);
			tvFilterName.setText("Inventory Groups: "  + vsILOC ) ;
		}
		return;
	}

	/**
	 * Opens product setup for loc_barcode, prefilled with the current location unless it is All,
	 * and with the current category. Its result, handled as RETURN_FROM_ACTIVATE, carries the new
	 * product id in NEW_ID.
	 */
	private void activate_product() {
		String	dCat = "";

		if (( CURRENT_LOCATION.length() > 0 ) && !(  CURRENT_LOCATION.equals( "All" ))) {
			dCat = CURRENT_LOCATION;
		}


		Intent myIntent = new Intent( this, setup_product.class );

		myIntent.putExtra("run_mode", 1);
		myIntent.putExtra("run_from", 4);
		myIntent.putExtra("barcode",  loc_barcode);
		myIntent.putExtra("location", dCat);
		myIntent.putExtra( "run_category", this.CURRENT_CATEGORY );
		startActivityForResult( myIntent, RETURN_FROM_ACTIVATE);
	}

	/**
	 * The setting is set to 1, so menu_help opens the full help next time.
	 */
	private void show_hint(String sSetting, String sTitle, String sFile) {
		display_hint(sTitle, sFile);
		mDbHelper.put_settings(sSetting, "1", "S");
	}
	private void display_hint(String sTitle, String sFile) {
		Intent myIntent = new Intent( this, help_hint.class );
		myIntent.putExtra( "HHOW", 1);
		myIntent.putExtra( "HFILE", sFile);
		myIntent.putExtra( "HTITLE", sTitle);
		startActivity( myIntent);
		return;
	}

    /**
     * Sets a measuring layout, reads its mysize text and converts it to vSCREENSIZE; onCreate
     * replaces the layout right after.
     */
    private void get_layout_size() {

        setContentView( R.layout.layout_size);
        TextView   mytv = (TextView) findViewById( R.id.mysize );
        vSCREENSIZE = utils.get_layout_size( mytv.getText().toString() );
    }


	private void playBeepSoundAndVibrate() {
		utils.playBeepSoundAndVibrate( VIBRATE );
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	private void message(String sMess) {
		mDbHelper.message( sMess );
	}
	private void	log(String sMess) {
		Log.w("DEVLOG", sMess);
	}

	public void onResume() {
		super.onResume();
	}
	public void onItemSelected( AdapterView<?> parent, View v, int position, long id) {
		log("in onclick");
	}
	public void     onNothingSelected( AdapterView<?> parent) {
	}

	/**
	 * Back leaves search mode first, then returns from the add view, and only from the inventory
	 * view leaves the screen through run_tab(1). It returns false in every case.
	 */
	public boolean  onKeyDown( int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bfSEARCH) {
				sub_search();
			} else if (CURRENT_TAB == STOCK_ADD) {
				last_position_add	= myListView.getFirstVisiblePosition();
				CURRENT_TITLE = "Inventory";
				setup_screen( STOCK_INVENTORY );
				reQuery();
				myListView.setSelection( last_position_stock );

			} else {
                run_tab(1);
            }
            return false;
		}
		return false;
	}


	/**
	 * Lists the distinct first letters of brand names, or of name-brand when Display Name, Brand
	 * is set, among rows in the current category, location and filter. For brands Acme, Apex and
	 * Bolt, the options are A-Z, A and B. The add view draws from ADD_TAB_FROM without a location
	 * test.
	 */
	private void popup_alpha() {
		MENU_SUBOPT = POP_ALPHA;
		vOPTIONS.clear();
		vOPTIONS.add( "A-Z" );

		String   a_mWhere = "";
		boolean	bfName = mDbHelper.isset_settings("Display Name, Brand",  "C");

		int	category_id	= -1;

		// category_id stays -1 for All; the All test in the SQL then leaves the id unused.
		if (!( CURRENT_CATEGORY.equals( "All" ) )) {
			category_id	= mDbHelper.dbio_lookup("lcat", "lcat_category", CURRENT_CATEGORY);
		}


		String   a_mFilter = "";

		String	a_mColumn=	"distinct substr( prod_brandname, 1, 1 ) alpha";
		a_mFilter	= loc_and ;
		a_mWhere = "items, products, lcat, lloc";

		if (bfName) {
			a_mColumn	= "distinct substr( prod_namebrand, 1, 1 ) alpha";
		}
		if (CURRENT_TAB == STOCK_INVENTORY ) {
			a_mFilter	= " ( lcat._id = prod_category ) and " ;
			a_mFilter += "  ( items.io_id = products._id ) and " ;
			a_mFilter += "  ( items.location = lloc._id ) and" ;
			a_mFilter += " ( \"" + this.CURRENT_CATEGORY + "\" = \"All\" or prod_category = " ;
			a_mFilter +=  category_id + " ) and" ;
			a_mFilter += " ( \"" + this.CURRENT_LOCATION + "\" = \"All\" or lloc_name = \"" + this.CURRENT_LOCATION  +"\" )" ;
			a_mFilter	= a_mFilter + sql_and() ;

		} else {
			a_mWhere = ADD_TAB_FROM;
			a_mFilter	= " ( lcat._id = prod_category ) and" ;
			a_mFilter += " ( \"" + this.CURRENT_CATEGORY + "\" = \"All\" or prod_category = " ;
			a_mFilter += category_id + " )";
			a_mFilter	= a_mFilter + sql_and() ;
		}
		Cursor	wa_Cursor	= mDbHelper.dbio_select(a_mColumn, a_mWhere, a_mFilter, "1");
		int index			= wa_Cursor.getColumnIndexOrThrow("alpha");

		if (wa_Cursor.moveToFirst())  {
			do {
				vOPTIONS.add(
				wa_Cursor.getString(index));
			} while (wa_Cursor.moveToNext());
		}
		wa_Cursor.close();

		popup_module( RET_POP_A_Z, "Select Alpha", vOPTIONS.toArray( new String[vOPTIONS.size()]),  CURRENT_ALPHA, 0, false );
		return;

	}

	/**
	 * Finds the product with the escaped loc_barcode and sets both loc_ioid and loc_prod_id to its
	 * id, or to 0 when there is none. A match also loads the product fields.
	 */
	private boolean	product_exists() {
		loc_ioid = 0;
		loc_ioid = mDbHelper.dbio_rlookup("select _id from products  where prod_barcode = " + sqlText( loc_barcode ) );
		loc_prod_id = loc_ioid;

		if (loc_ioid > 0) {
				load_product();
			return true;
		} else
		return false;
	}
	/**
	 * Loads the item row of product iTEM or of loc_barcode, and returns true when one exists.
	 */
	private boolean	item_exists( int iTEM) {

		load_rec( iTEM , loc_barcode);
		return (  loc_id > 0);
	}

	/**
	 * Reruns the list cursor's query in place; the adapter and filters stay unchanged.
	 */
	private void reQuery() {
		my_Cursor.requery();
	}

	/**
	 * Quotes text for SQL with DatabaseUtils.sqlEscapeString, which wraps it in single quotes and
	 * doubles inner ones: O'Brien becomes 'O''Brien'. A null becomes the text null.
	 */
	private static String sqlText( String value ) {
		return DatabaseUtils.sqlEscapeString( String.valueOf( value ) );
	}

	private void menu_predict_placeholder_unused() {
	}

    /**
     * Reads a string of 0 and 1 flags. Characters 1 to 9 hide Scan, Search, Undo, Share, Alpha,
     * Category, Filter, Sort and Plus when 0, and character 0 is not read. It only hides, never
     * shows. A string shorter than 10 is padded with ones, so an empty setting keeps every button,
     * and 1101111111 hides Search.
     */
    private void setup_toolbar() {

		String lsettings = mDbHelper.pop_settings( "Setup Toolbar", "M" );

		if (lsettings.length() < 10)
			lsettings += "111111111111";

		if (lsettings.substring(1, 2).equals("0")) {
			btnScan.setVisibility( View.GONE );
		}
		if (lsettings.substring(2, 3).equals("0")) {
			btnSearch.setVisibility( View.GONE );
		}
		if (lsettings.substring(3, 4).equals("0")) {
			btnUndo.setVisibility( View.GONE );
		}
		if (lsettings.substring(4, 5).equals("0")) {
			btnShare.setVisibility( View.GONE );
		}
		if (lsettings.substring(5, 6).equals("0")) {
			btnAlpha.setVisibility( View.GONE );
		}
		if (lsettings.substring(6, 7).equals("0")) {
			btnCategory.setVisibility( View.GONE );
		}
		if (lsettings.substring(7, 8).equals("0")) {
			btnFilter.setVisibility( View.GONE );
		}
		if (lsettings.substring(8, 9).equals("0")) {
			btnSort.setVisibility( View.GONE );
		}

		if (lsettings.substring(9, 10).equals("0")) {
			btnPlus.setVisibility( View.GONE );
		}

	}

	/**
	 * Runs at the start of every fillData. A CURRENT_CATALOG above 0 limits rows to that lcat_mcat
	 * and refreshes CATALOG_NAME.
	 */
	private void add_catalog_data() {
		ADD_CATALOG = "";
		if (CURRENT_CATALOG > 0) {
			CATALOG_NAME = mDbHelper.dbio_ret_rstring("select lmcat_name from lmcat where _id = " + CURRENT_CATALOG);
			ADD_CATALOG = " and ( lcat_mcat = " + CURRENT_CATALOG + ")";
		}
	}

    /**
     * Applies the getColors set and the interface style to the screen, list and toolbar. For
     * styles other than 2, the count, location header and filter labels are set to black, and
     * style 2 passes -1 as the equivalent toolbar's text color.
     */
    private void set_colors() {
        int[]   bfArray = mDbHelper.getColors(1, 1);
        vBACK_COLOR = bfArray[0];
        vTEXT_COLOR = bfArray[1];
        int vBUTTON_COLOR = bfArray[2];
        vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");
        LinearLayout lMAIN = (LinearLayout) findViewById(R.id.llScreen);

        utils.setMaterialDesign3( getWindow().getDecorView().getRootView(), lMAIN, this.myListView, vINTERFACE, vBACK_COLOR, vTEXT_COLOR, vBUTTON_COLOR, vGRAD);

        btnLeft.setVisibility(View.VISIBLE);
        findViewById(R.id.btnRight).setVisibility(View.GONE);

        if ( vINTERFACE != 2 ) {
            tvCount.setTextColor(Color.BLACK);
            tvLoc.setTextColor(Color.BLACK);
            tvFilterName.setTextColor(Color.BLACK);
        }

        LinearLayout   toolBar = (LinearLayout) findViewById(R.id.llToolbar);
        utils.setToolbar2(vINTERFACE, vTEXT_COLOR, toolBar, Shop.vFONTTB, true, btnAlpha, btnCategory, btnCatalog, btnInventoryGroup);

        int vTEXT_COLOR2 = vTEXT_COLOR;
        if ( vINTERFACE == 2 ) {
            vTEXT_COLOR2 = -1;
        }
        this.utils.set_equivTB(  getWindow().getDecorView().getRootView(), vTEXT_COLOR2  );

        return;
    }

	/**
	 * Opens Utilities_popup with the title, entries, default pick and vRETURN as RETURNTO, after
	 * giving mDbHelper this context. A negative vOT becomes a MATERIAL_DESIGN extra of its
	 * absolute value with COLORS 0, so -2 sends MATERIAL_DESIGN 2. The popup is started with
	 * startActivity, so no result reaches onActivityResult; popup_return handles the same RETURNTO
	 * codes.
	 */
	private void    popup_module( int vRETURN, String sTITLE, String[] vARRAY, String vDEFAULT, int vOT, boolean bfADDEDIT ) {

		mDbHelper.write_context( this );
		Intent myIntent = new Intent( this, Utilities_popup.class );

		if (vOT < 0) {
		       myIntent.putExtra("MATERIAL_DESIGN", vOT * -1 );
		vOT = 0;
		}
		myIntent.putExtra("TITLE", sTITLE);
		myIntent.putExtra("DATA_ARRAY", vARRAY);
		myIntent.putExtra("DEFAULT", vDEFAULT);
		myIntent.putExtra("MODULE", 2 );
		myIntent.putExtra("RETURNTO", vRETURN);
		myIntent.putExtra("COLORS", vOT);
		myIntent.putExtra("ADDEDIT", bfADDEDIT);
		myIntent.putExtra("RADIOBTN", true);
		startActivity( myIntent );
	}

	/**
	 * Routes a popup pick by its RETURNTO code. nIndex is 0-based: the sort, store and option
	 * handlers get nIndex + 1, while the location, group and catalog handlers get it unchanged.
	 * RET_POP_LOPTIONS turns the chosen text into a tab through utils.getTab, and 88888888 uses
	 * nIndex directly as the tab.
	 */
	protected void popup_return(int vRET, int nIndex, String sItem) {

		switch (vRET) {
			case RET_POP_A_Z:
				popup_alpha_pt2( sItem );
				break;
			case RET_POP_LOC:
				popup_location_pt2( nIndex, sItem  );
				break;
			case RET_POP_CAT:
				popup_category_pt2( sItem );
				break;
			case RET_POP_LOCATION:
				dbtnLocation.setText( sItem );
				break;
			case RET_SORTBY:
				popupSortBy_pt2(nIndex + 1);
				break;
			case RET_STORE_FILTER:
				filter_store( nIndex + 1, sItem );
				break;
            case RET_POP_ILOC:
                popup_iloc2(nIndex, sItem);
                break;
            case RET_POPUP:
				runPopup( sItem );
				break;
			case RET_POP_OPTIONS:
				runPopup( sItem );
				break;
			case RET_POP_CATALOG:
					popupCatalog_pt2( nIndex, sItem );
				break;
			case RET_POP_LOPTIONS:
                run_tab( utils.getTab(sItem));
                break;
			case RET_FILTERS:
				runPopup( sItem );
				break;
			case RET_POP_OPTIONS2:
				runOptions_pt2( MENU_SUBOPT, nIndex + 1, sItem );
                break;
           case 88888888:
                run_tab( nIndex);
                break;
			default:
				break;

		}
	}
}
