/*
 * Shows a filterable list of coupon records from the app's database and lets the user open, add,
 * remove, scan for, or link coupons, depending on the run mode passed by the caller. onCreate
 * reads run_mode and the shopping-list and product ids, builds the controls, and starts a
 * background task that tidies the coupon tables and rebuilds a per-coupon link summary; only when
 * that task finishes does fillData fill the list for the first time. Filter buttons, the popup
 * activity, the search bar and the sort choice write into fields such as CURRENT_STORE,
 * CURRENT_EXPIRE and vORDERBY, and every change calls fillData, which rebuilds one SQL query from
 * all of them and installs a new listDisplayAdapter. Popup choices arrive through popup_return,
 * keyed by the RETURNTO code given to popup_module. The adapter draws each row, and in link mode
 * its checkbox handlers add or remove couponslink rows and adjust coupon quantities.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Most screen state is held in instance fields, but run_mode, run_sub_mode and the sub-mode
 * constants are static, so they are shared by every instance in the process and must be set again
 * on each launch.
 */
public class Coupons extends Activity {

	// *************** BEGIN MODE SETTINGS *****************//
	// THIS is the ONLY Outer SCREEN Run_mode Master setting
	public final static int NORMAL_MODE = 1;
	/**
	 * Link mode is the only mode whose checkbox clicks create or edit couponslink rows, and the
	 * only one that shows the linked quantity column; initControls gives its final else branch to
	 * this mode and any other unlisted value.
	 */
	public final static int LINK_MODE = 5;
	
	/**
	 * Product mode lists only the coupons tied to product loc_pr_id through couponsplink, using
	 * sub mode PROD_LINKED.
	 */
	public final static int PROD_MODE = 9;
	
	/**
	 * Sub mode used with PROD_MODE. Its value must stay different from SHOW_ALL and SHOW_LINKED,
	 * because fillData picks its join by comparing run_sub_mode with all three.
	 */
	private static int PROD_LINKED = 3;
	
	/**
	 * View mode starts in SHOW_LINKED and hides the tab row. A plain tap on a row opens the
	 * coupon's picture when one exists, instead of the editor.
	 */
	public final static int VIEW_MODE = 7;

	/**
	 * change_sub_mode switches between SHOW_ALL, which left-joins so every coupon is listed, and
	 * SHOW_LINKED.
	 */
	private static int SHOW_ALL = 1;
	private static int SHOW_LINKED = 2;

	/**
	 * Passed to runButton for the add button; false is the only value that does anything there.
	 */
	private final static boolean RIGHT = false;

	// *************** END MODE SETTINGS *****************//

	// Menu and request codes
	private static final int EDIT_COUPON = 10;
	/**
	 * setOptions compares the popup index plus one with these values, so they must follow the
	 * order in which runOptions adds its entries.
	 */
	private static final int MM_REMOVE = 1;
	private static final int MM_HELP = 2;
	private static final int MM_INEXPORT = 3;

	/**
	 * Request code for the scanner activity; onActivityResult reads the SCAN_RESULT string extra
	 * and looks the barcode up.
	 */
	private static final int SCAN_RESULT = 11;

	/**
	 * Shows the number of rows in the current query, rewritten at the end of every fillData.
	 */
	private TextView tvCount;

	// Database
	private myjdb mDbHelper;
	/**
	 * Cursor behind the current list. Every fillData replaces it, and removeSet, edit_coupon and
	 * editItem act on it, so they always work on the rows the current filters show.
	 */
	Cursor my_Cursor;

	/**
	 * Helper for pictures, sizes, money and date formatting and coupon type names.
	 */
	private Utilities utils;
	private Utilities_tabs utils_tabs;
	/**
	 * Tab number of this screen. run_tab ignores a request to switch to it, and popup_module sends
	 * it as MODULE.
	 */
	int THIS_TAB = 5;
	private ProgressDialog pbdialog;

	/**
	 * Vibration length in milliseconds for row taps when VIBRATE is set.
	 */
	private static final long VIBRATE_DURATION = 30L;
	// ---------user configurable ---------------------//
	private boolean VIBRATE = false;
	/**
	 * Start values only; the adapter constructor overwrites both from the font setting each time
	 * fillData builds a new adapter.
	 */
	private int vDISPLAY_SIZE = 18;
	private int vCB_SIZE = 35;
	private String vFONT = "2";

	/**
	 * Set by set_colors; link mode forces black and white, other modes take the stored color
	 * scheme.
	 */
	private int vBACK_COLOR = 0;
	private int vTEXT_COLOR = 0;
	private boolean displayCat = false;
	// ---------end user configurable ---------------------//

	private Button btnScan, btnAdd, btnCategory, btnStore, btnActive, btnLink,
			btnExpires, btnSearch, btnTitle, btnType, btnSort, btnUndo;
	private EditText etName, etSearch;
	private ListView myListView;

	/**
	 * Becomes true once a checkbox click has added or removed a link; exit_module then returns it
	 * to the caller with RESULT_OK.
	 */
	private boolean CLICKED = false; // we click a linked cb

	/**
	 * Empty means sort by item name. When it is set, fillData also hides coupons that have no
	 * expire date.
	 */
	private String vORDERBY = "";

	/**
	 * undo restores a quantity only while this is above zero, and always resets it to zero
	 * afterwards.
	 */
	int LAST_REMOVED = 0; // stores the count of last removed recs

	private int vGRAD = R.drawable.zgrad_coupon;

	/**
	 * Scratch list rebuilt by each generic_popup call before it is copied to an array.
	 */
	private ArrayList<String> VOPTIONS = new ArrayList<String>();

	// --------------
	private String last_pop = "";
	/**
	 * RETURNTO codes passed to popup_module for the filter popups; popup_return switches on them.
	 */
	static final int POP_STORE = 1;
	static final int POP_AVAIL = 2;
	static final int POP_CATEGORY = 3;
	static final int POP_TYPE = 4;
	/**
	 * setPopup recognizes these fixed entries only by comparing the chosen label with the text, so
	 * a store or category named the same would be handled the same way.
	 */
	static final String POP_CLEAR = "Clear";
	static final String POP_CANCEL = "Cancel";
	static final String POP_ADD = "Add/Edit item";
	static final String POP_ANY = "Any";
	static final String POP_ALL = "All";

	/**
	 * Extra fixed entries for the next popup. A handler fills the first POP_COUNT slots, and
	 * generic_popup copies exactly that many wherever digit 9 appears in its options number.
	 */
	String[] POP_OPTIONS = new String[10];
	int POP_COUNT = 0;

	private String last_store = "";
	private String last_category = "";
	private String last_avail = "";

	/**
	 * Which options menu runOptions opened last; popup_return passes it to setOptions when the
	 * choice comes back.
	 */
	private int RET_OPTION = 0;

	private static int run_mode = NORMAL_MODE;
	
	private static int run_sub_mode = 1;
	
	/**
	 * RETURNTO codes for the options, screen-select and sort popups. They must stay apart from the
	 * POP_* codes, because popup_return tests those first and sends these to its default branch.
	 */
	private final int RET_POP_LOPTIONS = 101, RET_POP_OPTIONS = 102,
			RET_POP_SORTBY = 103;
	private Button btnLOptions, btnOptions;

	static final int RETURN_FROM_ADDCAT = 102;
	static final int RETURN_FROM_ADDLIST = 103;
	
	/**
	 * The label texts serve both as button captions and as the filter values fillData compares
	 * CURRENT_AVAIL with.
	 */
	private String AVIALABLE = "Available";
	private String NOT_AVIALABLE = "Not Available";
	/**
	 * Current filters read by fillData: "All" for category and "Any" for store mean no filter.
	 */
	private String CURRENT_CATEGORY = "All";
	private String CURRENT_STORE = "Any";
	private String CURRENT_AVAIL = AVIALABLE;
	/**
	 * -1 means every coupon type; any other value is compared with coupons_ccategory.
	 */
	private int CURRENT_TYPE = -1;
	private String SEARCH_STRING = "";
	private boolean SEARCH_MODE = false;
	/**
	 * A complete SQL fragment that begins with " and", appended to the WHERE clause as it is;
	 * empty means no expire filter.
	 */
	private String CURRENT_EXPIRE = "";

	/**
	 * loc_id is the coupon found by the last barcode lookup. loc_sl_id and loc_pr_id are the
	 * shopping list and product given by the caller and used in the link joins; they are 0 when
	 * the screen runs as a tab.
	 */
	private int loc_id = 0, loc_quantity =0, loc_sl_id=0, loc_pr_id=0;
	private String loc_item_name = "";

	/**
	 * Dates stored as yyyymmdd integers so that later and earlier compare numerically.
	 * initControls replaces these start values with today and today plus 7 days.
	 */
	private int vToday = 20120216, vTodayPlus = 20120223;
	
	/**
	 * 1 locks portrait and 2 locks landscape; any other value follows the system auto-rotate
	 * setting.
	 */
	private int vORIENTATION = 0;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setLayout calls setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		utils_tabs = new Utilities_tabs(this);

		setLayout(R.layout.coupons);

		// Read once here, so a change to the vibrate setting takes effect the next time the screen
		// opens.
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		vFONT = mDbHelper.pop_font();

		// No extras means the screen was opened as a tab in normal mode. Bundle.getInt returns 0
		// for a missing key, so extras without run_mode give run_mode 0, which takes the final
		// else branch of initControls.
		Bundle extras = getIntent().getExtras();
		if (extras == null) { // by tab
			run_mode = NORMAL_MODE;
		} else { // passed in
			run_mode = extras.getInt("run_mode");
			loc_sl_id = extras.getInt("loc_id");
			loc_pr_id = extras.getInt("loc_pr_id");
			loc_item_name = extras.getString("loc_name");
		}

		// Integrity cleanup runs on a background task while initControls runs on the UI thread;
		// the first list fill runs once the cleanup has finished.
		new Async_true_database().execute();
		
		initControls();
	}

	// cleans up coupon data, run once at start
	private void true_coupons() {
		// first convert pre-update
		mDbHelper
				.dbio_raw("update coupons set coupons_totsave = coupons_cpnamt "
						+ " where coupons_totsave in ('-1', '-1.00', '0.00' )");
		// Same rule for the after-coupon amount: a placeholder of -1, -1.00 or 0.00 is replaced by
		// the coupon amount.
		mDbHelper
				.dbio_raw("update coupons set coupons_aftcoupon = coupons_cpnamt "
						+ " where coupons_aftcoupon in ('-1', '-1.00', '0.00' )");
		// Runs after the previous update, so when the percent is a placeholder, the after-coupon
		// value just copied is set to 0 again.
		mDbHelper
				.dbio_raw("update coupons set coupons_aftcoupon = 0 "
						+ " where coupons_totpct in ('-1', '-1.00', '0.00' )");

		// remove links to coupons that no longer exist
		mDbHelper
				.dbio_raw(" delete from couponsplink where not exists "
						+ " ( select coupons_item from coupons where coupons._id = cplp_cpn_link )");

		// Same cleanup for shopping-list links; the statement before it covers product links.
		mDbHelper
				.dbio_raw(" delete from couponslink where not exists "
						+ " ( select coupons_item from coupons where coupons._id = cpl_cpn_link )");

		// Rebuilds t_cpl as one summary row per linked coupon, with the summed quantity and the
		// checked flag 'V', so normal mode can tick every coupon linked to any list. For example,
		// two couponslink rows for coupon 5 with quantities 1 and 2 become one t_cpl row for
		// coupon 5 with quantity 3.
		if (run_mode == NORMAL_MODE) {
			// first create the table if it does not exist
			mDbHelper
					.dbio_raw("create table if not exists t_cpl ( "
							+ " _id integer primary key autoincrement, "
							+ " cpl_cpn_link  int not null, " // Coupon Id
							+ " cpl_sl_link int not null, " // Shop List ID
							+ " cpl_quantity int not null, "
							+ " cpl_checked text not null, " // bool
							+ " cpl_misc1 text not null" + " );");
	
			// Emptied before each refill so rows from an earlier start are not counted twice.
			mDbHelper.dbio_raw("delete from t_cpl");
	
			// insert new static data into table
			mDbHelper
					.dbio_raw("insert into t_cpl "
							+ " select null, cpl_cpn_link, 0, sum( cpl_quantity ), 'V', ''  from couponslink"
							+ " group by cpl_cpn_link ");
		} else if ( run_mode == VIEW_MODE ) {
			// View mode rebuilds the same summary. Link and product modes do not, because their
			// queries join couponslink and couponsplink directly.
			mDbHelper
					.dbio_raw("create table if not exists t_cpl ( "
							+ " _id integer primary key autoincrement, "
							+ " cpl_cpn_link  int not null, " // Coupon Id
							+ " cpl_sl_link int not null, " // Shop List ID
							+ " cpl_quantity int not null, "
							+ " cpl_checked text not null, " // bool
							+ " cpl_misc1 text not null" + " );");
	
			mDbHelper.dbio_raw("delete from t_cpl");
	
			// insert new static data into table
			mDbHelper
					.dbio_raw("insert into t_cpl "
							+ " select null, cpl_cpn_link, 0, sum( cpl_quantity ), 'V', ''  from couponslink"
							+ " group by cpl_cpn_link ");		
		}
	}

	/**
	 * Finds every control, attaches the click and long-click handlers, sets the mode-specific
	 * layout, computes the date thresholds used by the row warnings, and applies the orientation
	 * lock. It does not fill the list; the background cleanup does that when it finishes.
	 */
	private void initControls() {
		findViewById(R.id.btnToolbar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runOptions(0);
			}
		});
		// Title button; its click handler does nothing, and it only shows the mode title.
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// RIGHT is false, so this is the add path of runButton.
				runButton(RIGHT); // Update clicked
			}
		});
		btnAdd.setVisibility(View.VISIBLE);

		myListView = (ListView) findViewById(R.id.my_ListView);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position in the list equals the cursor position, because the adapter maps rows
				// one to one.
				onClicked(position);
			}
		});

		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClickedLong(position);
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
		
		Button btnFind = (Button)findViewById(R.id.btnFind);
		btnFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				search();
			}
		});

		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				scanBarcode();
			}
		});

		btnUndo = (Button) findViewById(R.id.btnUndo);
		btnUndo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				undo();
			}
		});

		// Options 49 give "Any", then POP_OPTIONS ("Manufacturer Coupons"), then each distinct
		// store name from lstore that matches some coupon's store.
		btnStore = (Button) findViewById(R.id.btnStore);
		btnStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				last_pop = last_store;
				POP_OPTIONS[0] = "Manufacturer Coupons";
				POP_COUNT = 1;

				generic_popup(POP_STORE, 
						49, "Store", "lstore_name",
						"lstore, coupons",
						"( lstore_name = coupons_store)");
			}
		});

		// A long press clears the store filter without opening the popup.
		btnStore.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				btnStore.setText("Any Store");
				CURRENT_STORE = POP_ANY;
				fillData(-1);
				// Return true to consume the click event. In this case, the
				// onClick() event will not be called.
				return true;
			}
		});

		// Options 9 give only POP_OPTIONS ("All", "Display Categories"), then each category that
		// some coupon uses.
		btnCategory = (Button) findViewById(R.id.btnCat);
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				last_pop = last_category;
				POP_OPTIONS[0] = "All";
				POP_OPTIONS[1] = "Display Categories";
				POP_COUNT = 2;

				generic_popup(POP_CATEGORY, 9, "Category",
						"lcat_category", "lcat, coupons ",
						" ( lcat._id = coupons_category)");
			}
		});

		btnCategory.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				btnCategory.setText("All Categories");
				CURRENT_CATEGORY = POP_ALL;
				fillData(-1);
				// Return true to consume the click event. In this case, the
				// onClick() event will not be called.
				return true;
			}
		});

		// Options 59 give "All", then Available and Not Available. The empty table name means no
		// rows are read from the database.
		btnActive = (Button) findViewById(R.id.btnAvail);
		btnActive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				last_pop = last_avail;
				POP_OPTIONS[0] = AVIALABLE;
				POP_OPTIONS[1] = NOT_AVIALABLE;
				POP_COUNT = 2;

				generic_popup(POP_AVAIL, 59, AVIALABLE + " Coupons", "",
						"", "1 = 1 ");
			}
		});

		btnActive.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				btnActive.setText("All Cpns");
				CURRENT_AVAIL = POP_ALL;
				fillData(-1);
				// Return true to consume the click event. In this case, the
				// onClick() event will not be called.
				return true;
			}
		});

		btnExpires = (Button) findViewById(R.id.btnExpires);
		btnExpires.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sub_expire();
			}
		});

		// A long press drops the expire filter; sub_expire_set with an empty string clears it and
		// refills the list.
		btnExpires.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				sub_expire_set("");
				message("Expire settings cleared!");
				return true;
			}
		});

		btnType = (Button) findViewById(R.id.btnType);

		btnType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popup_type();
			}
		});

		// Selecting POP_ALL goes through the same type lookup as a popup choice; a result of -1
		// resets the caption to "Type" and clears the type filter.
		btnType.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				set_type(POP_ALL);
				message("Type settings cleared!");
				return true;
			}
		});

		btnSort = (Button) findViewById(R.id.btnSortC);

		btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupSortBy();
			}
		});

		// 0 is the reset case in setSortBy, the same as choosing "Normal".
		btnSort.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				setSortBy(0);
				return true;
			}
		});

		etName = (EditText) findViewById(R.id.etName);
		
		// Assigned before set_colors, which recolors tvCount together with the filter buttons
		// found above.
		tvCount = (TextView) findViewById(R.id.tvCount);
		
		// now set each color for button
		set_colors();

		setup_tabs();
		
		// Replaces the reference that setup_tabs stored. In the tabbed layout both point to the
		// same view.
		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runOptions(0);
			}
		});

		// Opens the screen list from setup_vtabs; a choice comes back as RET_POP_LOPTIONS and
		// switches screens through run_tab.
		btnLOptions = (Button)findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runOptions(RET_POP_LOPTIONS);
			}
		});		
		
		// Every other mode loses the add button background.
		if ( run_mode != NORMAL_MODE )
			btnAdd.setBackgroundDrawable(null);
		
		// VIEW_MODE and PROD_MODE show the passed item name and hide the tab row. The final branch
		// covers LINK_MODE and any other value, swapping the toolbar for the back arrow and the
		// link toggle.
		if ( run_mode == NORMAL_MODE ) {
			btnTitle.setText("Coupons");
		} else if ( run_mode == VIEW_MODE) {
			// run_sub_mode is static, so each mode sets it here or a value from an earlier launch
			// would remain.
			run_sub_mode = SHOW_LINKED;
			btnTitle.setText("View Coupons");
			etName.setText(loc_item_name);
			etName.setVisibility(View.VISIBLE);
			etName.setTextColor(Color.BLACK);
			
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
		} else if ( run_mode == PROD_MODE) {
			run_sub_mode = PROD_LINKED;
			btnTitle.setText("View Coupons");
			etName.setText(loc_item_name);
			etName.setVisibility(View.VISIBLE);
			
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
		} else {
			// The back arrow leaves through exit_module, so the caller learns whether any link
			// changed.
			findViewById(R.id.btnArrowLeft).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					exit_module();	
				}
			});

			findViewById(R.id.llLOptions).setVisibility(View.GONE);
			
			findViewById(R.id.btnOptions).setVisibility(View.GONE);
			findViewById(R.id.btnArrowLeft).setVisibility(View.VISIBLE);
			
			findViewById(R.id.ll_link).setVisibility(View.VISIBLE);
			findViewById(R.id.llToolbar).setVisibility(View.GONE);
			
			btnLink = (Button) findViewById(R.id.btnLink);
			btnLink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					change_sub_mode();
				}
			});

			btnLink.setText("Showing Linked");
			btnAdd.setVisibility(View.GONE);

			run_sub_mode = SHOW_LINKED;
			btnTitle.setText("Link Coupons");
			etName.setText(loc_item_name);
			etName.setVisibility(View.VISIBLE);
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
		}
		
		// today and today + 7 as yyyymmdd numbers
		String cvt_date = mDbHelper.calc_date(0);
		// calc_date is cut at fixed offsets 0-4, 5-7 and 8-10, so it must return yyyy-mm-dd; the
		// dashes are dropped to give a yyyymmdd number such as vToday.
		cvt_date = cvt_date.substring(0,4) + cvt_date.substring(5,7) + cvt_date.substring(8,10);
		vToday = mDbHelper.rInt(cvt_date);
		
		// Parses the fixed 7-day warning window; the same window is used by check_expire.
		int expire_plus = mDbHelper.rInt("7");
		
		cvt_date = mDbHelper.calc_date(expire_plus);
		cvt_date = cvt_date.substring(0,4) + cvt_date.substring(5,7) + cvt_date.substring(8,10);
		
		vTodayPlus = mDbHelper.rInt(cvt_date);
	
		// Warns once at start with the number of coupons in stock that expire in the coming week.
		check_expire();
		
		// SCREEN ORIENTATION	
		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));		
		set_orientation();
		
	}

	/**
	 * The interface setting chooses between the tabbed layout, which hides the tab row and shows
	 * btnOptions, and a tab bar built by utils_tabs from THIS_TAB, the visible tab list and the
	 * scroll-bar setting.
	 */
	private void setup_tabs() {
		
		if ( utils.isTabbedInterface(mDbHelper.pop_settings_int("Interface Settings", "M")) ) {
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			this.btnOptions = (Button)findViewById(R.id.btnOptions);
			btnOptions.setVisibility(View.VISIBLE);
			
		} else {
			findViewById(R.id.btnOptions).setVisibility(View.GONE);
			this.btnOptions = (Button)findViewById(R.id.btnToolbar);

			boolean useScrollTabs  = mDbHelper.isset_settings("Display Scroll Bars", "C");
			
			View currentView = findViewById(android.R.id.content).getRootView();
			
			String tabs = mDbHelper.visibleTabs();

			utils_tabs.setup_tabs(THIS_TAB, currentView, tabs, useScrollTabs);
		}
	}
	
	/**
	 * Switches screens by finishing with RESULT_OK and the target tab stored under run_mode for
	 * the caller to act on. A request for this screen's own tab does nothing.
	 */
	private void run_tab(int TO_TAB) {
	    if ( TO_TAB == THIS_TAB )
	    	return;
		
		Bundle bundle = new Bundle();
        bundle.putInt("run_mode", TO_TAB );
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();		
	}	
	
	/**
	 * Applies the orientation lock again after any configuration change delivered to the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    set_orientation();
	}	
	
	/**
	 * With no lock and auto-rotate off in system settings, no orientation is requested and the
	 * current one stays.
	 */
	private void set_orientation() {
		if ( vORIENTATION == 1 )
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if ( vORIENTATION == 2 )
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		else if ( android.provider.Settings.System.getInt(getContentResolver(), 
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
		}
	}		
	
	/**
	 * Builds one SELECT from the filter fields in five parts: column list, tables and joins, a
	 * WHERE that starts as 1 = 1 so every filter can append " and ...", an optional UNION, and the
	 * sort. It then swaps in a new adapter. An id above -1 scrolls to the row whose _id equals it,
	 * as findRec uses after a scan.
	 */
	private void fillData(int id) {

		String from = "select coupons._id cpn_id, coupons.*, coupons_item name ";
		String from_data = " coupons";

		String where = " ( 1 = 1 ) ";
		String orderby = " coupons_item";
		String unions = "";

		// Sorting by expire date also drops coupons with an empty expire date.
		if (vORDERBY.length() > 0) {
			orderby = vORDERBY;
			where += " and ( coupons_date_expire != \"\" )";
		}

	
		// Double quotes in the search text are doubled so the text stays inside the quoted
		// literal. The % on both sides matches the text anywhere in the item name.
		if ( SEARCH_STRING.length() > 0 )
			 where += " and ( coupons_item like \"%" + SEARCH_STRING.replace("\"", "\"\"") + "%\")";

		displayCat = false;
		// Any category choice joins lcat, which adds lcat's own _id column to each row.
		if (!CURRENT_CATEGORY.equals(POP_ALL)) {
			from = "select coupons._id cpn_id, coupons.*, coupons_item name "
					+ ", lcat.*";

			from_data = " coupons" + ", lcat";
			where += " and ( lcat._id = coupons_category )";

			// "Display Categories" keeps every category but sorts by category name first, so the
			// adapter can draw a header where the category changes.
			if (CURRENT_CATEGORY.equals("Display Categories")) { // as
																	// header
				displayCat = true;
				where += " and ( coupons_category = lcat._id )";
				orderby = "lcat_category, coupons_item ";
			} else
				where += " and ( " + mDbHelper.dbl_category(CURRENT_CATEGORY) + " = coupons_category )";
		}

		// STORE IS SPECIAL
		if ( !CURRENT_STORE.equals(POP_ANY ) ) {
			// "Manufacturer Coupons" matches any coupon with a non-empty coupon amount. Any other
			// value is a store name, with single quotes doubled for the SQL literal.
			if (CURRENT_STORE.equals("Manufacturer Coupons"))
				where += " and ( coupons_cpnamt != '' )";
			else  // store name
				where += " and ( '" + CURRENT_STORE.replaceAll("'", "''") + "' = coupons_store )";
		}
		
		// only these 2 items for mode 1
		if (run_mode == NORMAL_MODE) {
			// Availability and type apply only in normal mode. Available means quantity above 0
			// and Not Available means quantity 0; both also require no expire date or one no
			// earlier than yesterday by SQLite's date('now', '-1 day').
			if ( !CURRENT_AVAIL.equals(POP_ALL)) {
				if (CURRENT_AVAIL.equals(AVIALABLE))
					where += " and ( coupons_quantity > 0 )"
							+"and ( coupons_date_expire = '' or coupons_date_expire >= date('now', '-1 day'))";
				else if ( CURRENT_AVAIL.equals(NOT_AVIALABLE))
					where += " and ( coupons_quantity = 0 )"
							+"and ( coupons_date_expire = '' or coupons_date_expire >= date('now', '-1 day'))";
			}
			
			if (CURRENT_TYPE != -1)
				where += " and ( coupons_ccategory = " + CURRENT_TYPE + ")";
		}
		
		// The expire fragment built by sub_expire_set applies in every mode.
		if ( CURRENT_EXPIRE.length() > 0 ) {
			where += CURRENT_EXPIRE;
		} 
		
		// Link-type modes join the real link tables. SHOW_LINKED returns coupons linked to
		// shopping list loc_sl_id unioned with coupons linked to product loc_pr_id. PROD_LINKED
		// returns only product links. The last case left-joins so every coupon appears, with null
		// link columns where it has no link to this list.
		if (run_mode == LINK_MODE || run_mode == VIEW_MODE || run_mode == PROD_MODE) {
			if ( run_sub_mode == SHOW_LINKED ) {
				// also include coupons linked to the product
				unions = " union " + from
						+ ", couponslink._id cpl_id, cpl_checked checked, cpl_quantity qty"
						+ " from " + from_data
						+ ", couponsplink  left join couponslink "
						+ " on ( coupons._id = cpl_cpn_link ) where "
						+ where + " and ( cplp_cpn_link = coupons._id " + " and cplp_pr_link = "
						+ loc_pr_id + " )";

				// unions was built from the from string before this line and added the same three
				// columns itself, so both halves of the UNION list the same columns; a change to
				// one half must be made in the other too.
				from += ", couponslink._id cpl_id, cpl_checked checked, cpl_quantity qty";
				from_data += ", couponslink";
				where += " and ( cpl_cpn_link = coupons._id " + " and cpl_sl_link = " + loc_sl_id + " )";
			} else if ( run_sub_mode == PROD_LINKED ) {
				from += ", couponslink._id cpl_id, cpl_checked checked, cpl_quantity qty";
				from_data += ", couponsplink  left join couponslink "
						+ " on ( coupons._id = cpl_cpn_link )";
				
				where += " and ( cplp_cpn_link = coupons._id " + " and cplp_pr_link = "
						+ loc_pr_id + " )";
			} else {
				from += ", couponslink._id cpl_id, cpl_checked checked, cpl_quantity qty";
				from_data += " left join couponslink  on ( coupons._id = cpl_cpn_link " + " and cpl_sl_link = " + loc_sl_id + " )";	
			}
		} else {
			// Normal and unlisted modes read the per-coupon summary t_cpl. There is no qty column
			// in this branch, which is why the adapter reads qty only in LINK_MODE.
			from += ", t_cpl._id cpl_id, cpl_checked checked";
			from_data += " left join t_cpl "
					+ " on coupons._id = cpl_cpn_link ";
		}

		if (mDbHelper.isset_settings("Debug", "C")) {
			Log.w("COUPONS", "Debug: run_mode=" + run_mode + " sub_mode=" + run_sub_mode);
			Log.w("COUPONS", "Debug: select " + from + " from " + from_data + " where "
				+ where);
		}
	
		// ORDER BY comes after the union, so it sorts the combined rows.
		String query = from + " from " + from_data + " where "
				+ where + unions + " order by " + orderby;
		
		my_Cursor = mDbHelper.dbio_rselect(query);

		// Lets the activity manage the new cursor across its lifecycle.
		startManagingCursor(my_Cursor);

		String[] from2 = new String[] { "coupons_item" };

		int[] to = new int[] { R.id.text1 };

		// from2 and to only reach the SimpleCursorAdapter base; getView inflates and fills its own
		// row layout.
		listDisplayAdapter notes = new listDisplayAdapter(this, R.layout.found_row, my_Cursor, from2, to,
				vFONT, vTEXT_COLOR, displayCat);

		myListView.setAdapter(notes);

		myListView.setFastScrollEnabled(false);
		myListView.setFastScrollEnabled(true);
		
		// Walks the new cursor to the first row whose _id equals id, selects it and names it in a
		// message. The cursor is left on that row, or on the last row checked if there is no
		// match.
		if ( id > -1 ) {
			int lid = my_Cursor.getColumnIndex("_id");
			
		    for ( int k = 0; k < myListView.getCount(); k++ ) {
		    	my_Cursor.moveToPosition(k);
		    	if ( my_Cursor.getInt(lid) == id ) {
		        	myListView.setSelection(k);
		        	message(my_Cursor.getString(my_Cursor.getColumnIndex("coupons_item")) + " found!");			        		
		    		break;			        		
		    	}			        	
		    }
		}		

		// The count reflects the rows of this query, including both halves of any union.
		int cnt = myListView.getCount();
		tvCount.setText("( " + cnt + " items found )");
	}

	/**
	 * Only the add path with right false does anything, and only in normal mode.
	 */
	private void runButton(boolean right) {
		// add mode
		if (!right) {
			if ( run_mode == NORMAL_MODE)
				add_rec("");
		}
	}

	/**
	 * Reached only from btnLink, which exists only in the final branch of initControls.
	 */
	private void change_sub_mode() {
		if (run_sub_mode == SHOW_LINKED) {
			run_sub_mode = SHOW_ALL;
			btnLink.setText("Showing All Coupons");
		} else {
			run_sub_mode = SHOW_LINKED;
			btnLink.setText("Showing Linked");
		}
		fillData(-1);		
	}
	
	/**
	 * Code 0 builds the Options menu ("Remove" in normal mode only, then "Help") with RETURNTO
	 * RET_POP_OPTIONS. RET_POP_LOPTIONS lists screens from setup_vtabs and sends -1, which
	 * popup_module turns into MATERIAL_DESIGN 1. RET_OPTION remembers the code for setOptions.
	 */
	private void runOptions( int options_code ) {
		
		ArrayList<String>tabs = new ArrayList<String>();
		tabs.clear();
	
		int RET_VALUE = RET_POP_LOPTIONS;
		int BLUE_ITEMS = 0;
		String TITLE = "";
		
		RET_OPTION = options_code;
		
		if ( options_code == 0 ) {
			if ( run_mode == NORMAL_MODE )
				tabs.add("Remove");
			
			tabs.add("Help");

			RET_VALUE = RET_POP_OPTIONS;
			TITLE = "Options";
			BLUE_ITEMS = 0;
		} else if ( options_code == RET_POP_LOPTIONS ) {
			tabs = mDbHelper.setup_vtabs();	
			TITLE = "Select Screen";
			BLUE_ITEMS = -1;
		} else  {
			RET_VALUE = RET_POP_OPTIONS;
			TITLE = "Options";
			BLUE_ITEMS = 0;
		} 
		
		
		popup_module(RET_VALUE, TITLE, tabs.toArray(new String[tabs.size()]), "", BLUE_ITEMS, false);
		tabs = null;
	}
	
	
	/**
	 * which is the popup index plus one: 1 Remove, 2 Help, 3 import. When Remove is not listed, as
	 * outside normal mode, Help is at index 0 and arrives as 1, so the number is shifted up by one.
	 */
	private void setOptions( int options_code, int which ) {
		if ( options_code == 0 ) {
			if ( run_mode != NORMAL_MODE )
				which++;
			switch (which) {
				case MM_REMOVE:
					removeSet(false);
					break;	
	
				case MM_HELP:
					menu_help();
					break;
					
				case MM_INEXPORT:
					Intent intent = new Intent(this, importCoupons.class);
					startActivity(intent);
					break;
				} 
		}
	}

	/**
	 * Opens the help screen for the coupons topic.
	 */
	private void menu_help() {

		Intent intent = new Intent(this, help.class);
		intent.putExtra("HHOW", 1);
		intent.putExtra("HFILE", "h_coupons");
		intent.putExtra("HTITLE", "Coupons");
		startActivity(intent);

	}


	/**
	 * Works in two steps. The first call asks zalert for confirmation under request code 1, and
	 * onActivityResult calls back with true. Every row of the current cursor, that is every coupon
	 * the filters show, is then deleted together with its shopping-list and product links.
	 */
	private void removeSet(boolean from_confirm ) {
        if ( from_confirm == false ) {
        	int recc_count = my_Cursor.getCount();
        	
    		Intent intent = new Intent(this, zalert.class); 
    		intent.putExtra("alert_how", 2);
    		intent.putExtra("alert_string", "Remove " + recc_count + " Displayed Coupons?");
    		startActivityForResult(intent, 1);     		
        	
        } else {
			if (my_Cursor.moveToFirst()) {

				message("Removing coupons!");
				do {
					// Column 0 is coupons._id aliased cpn_id, the first column in every query
					// fillData builds.
					int lid = my_Cursor.getInt(0); // Index number for ID

					// now remove any link in item
					mDbHelper.dbio_delete_all("couponslink",
							"cpl_cpn_link = " + lid);
					
					mDbHelper.dbio_delete_all("couponsplink",
							"cplp_cpn_link = " + lid);					

					// The coupon row is removed after its links, so no link is left pointing at a
					// missing coupon.
					mDbHelper.dbio_delete("coupons", lid);

				} while (my_Cursor.moveToNext());
			}

			message("Coupons removed!");
			fillData(-1);        	
        }
	}

	/**
	 * If the child returns no intent, getExtras throws on null; the exception is caught and bundle
	 * stays null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		String from_alert = "cancel";
		Bundle bundle = null;
		try {
			bundle = intent.getExtras();
		} catch (Exception e) {
		}

		// RET FROM DEL Dialog
		if (requestCode == 1) {
			// zalert confirms by returning the string "true" under the key TRUE.
			if (bundle != null)
				from_alert = bundle.getString("TRUE");

			if (from_alert.equals("true")) { // remove displayed coupons
				removeSet(true);
			}
		} else if (requestCode == SCAN_RESULT) {
			// Only a successful scan is looked up; a cancelled scan does nothing.
			if (resultCode == RESULT_OK) {
			    String contents = intent.getStringExtra("SCAN_RESULT");
			    findRec(contents);
			}
		} 
	}

	/**
	 * A found coupon is located by refilling with its id. If the current filters exclude it, the
	 * scan finds no row and no "found" message appears.
	 */
	private void findRec(String str) {
		
		// Lets check to see if it exists
		if ( coupon_exists(str) == true ) {
			fillData(loc_id);
		} else {
			message("Barcode not found! Eventually, we will activate here!");
		}
	}
	
	// sets loc_id to the matching coupon id
	private boolean coupon_exists(String barcode) {
		loc_id=0;
		// The barcode is compared with coupons_barcode inside a double-quoted literal, with double
		// quotes doubled. Any id above 0 counts as a match.
		loc_id = mDbHelper.dbio_rlookup("select _id from coupons "
		 		+ " where coupons_barcode = \"" + String.valueOf(barcode).replace("\"", "\"\"") + "\"");

		if ( loc_id > 0 )
			return true;
		
		return false;
	}

	/**
	 * A tap and a long press both open the coupon; they differ only in view mode, where a tap
	 * shows the picture first.
	 */
	public void onClicked(int listItemPosition) {
		playBeepSoundAndVibrate();

		edit_coupon(listItemPosition, true);
	}

	public void onClickedLong(int listItemPosition) {
		playBeepSoundAndVibrate();

		edit_coupon(listItemPosition, false);
	}
	
	/**
	 * Moves the shared cursor to the tapped row and reads cpn_id, not _id, because a category
	 * filter adds lcat.* and the row then holds two _id columns.
	 */
	public void edit_coupon(int my_pos, boolean from_click) {
		my_Cursor.moveToPosition(my_pos);

		int id = my_Cursor.getInt(my_Cursor
				.getColumnIndexOrThrow("cpn_id"));

		// in view mode a click shows the coupon picture if there is one
		if ( from_click && run_mode == VIEW_MODE ) { 
		 	// Pictures are stored as cpn.<id>.jpg in the picture folder; coupon 42 would be
		 	// cpn.42.jpg. If the folder or file check fails, the editor opens instead.
		 	String sPath = utils.getPicDir() + "/cpn." + Integer.toString(id) + ".jpg";
		 	
		 	if (utils.ckPicDir() && utils.fileExists(sPath)) {
		 		Intent intent = new Intent(this, picControl.class);
		 		intent.putExtra("PICTURE", sPath);
		 		intent.putExtra("ACTION", false);
		 		startActivity(intent);
		 		return;
		 	}			
		}
		
		
		// HOW 2 opens the editor for an existing record.
		Intent intent = new Intent(this, coupons_edit.class);
		intent.putExtra("ID", id);
		intent.putExtra("HOW", 2); // Edit rec

		startActivityForResult(intent, EDIT_COUPON);
	}

	/**
	 * HOW 1 opens an empty editor. When the search bar calls this, the text typed there is sent as
	 * ADD_NAME.
	 */
	private void add_rec(String recname) {

		Intent intent = new Intent(this, coupons_edit.class);
		intent.putExtra("ID", 0);
		intent.putExtra("HOW", 1); // Add new rec
		if (recname.length() > 0)
			intent.putExtra("ADD_NAME", recname);
		startActivityForResult(intent, 20);
	}

	/**
	 * Writes the saved quantity loc_quantity back to coupon loc_id.
	 */
	private void undo() {
		if ( LAST_REMOVED > 0 ) {
			mDbHelper.update_coupon_qty(loc_id, loc_quantity);
			message("Coupon restored!");
			fillData(-1);
		} else
			message("Nothing to undo!");
		LAST_REMOVED = 0;
	}

	/**
	 * The type names from coupon_array come back with POP_TYPE and go to set_type.
	 */
	private void popup_type() {

		String[] types_loc = utils.coupon_array(1, "All");
		popup_module(POP_TYPE, "Coupon Type", types_loc, "", 0, false);
		types_loc = null;
	}

	/**
	 * Asks for a day count, 7 by default, using the phone keypad. Ok applies it, Clear removes the
	 * filter and Cancel leaves everything as it was.
	 */
	private void sub_expire() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Expired Coupons");
		alert.setMessage("Enter number of days until item expires!  Use 'Clear' button to remove filter!");
		
		final EditText input = new EditText(this);
		alert.setView(input);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		input.setText("7");
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sub_expire_set(input.getText().toString());
			}
		});
		
		alert.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sub_expire_set("");
			}
		});		

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// DO NOTHING
					}
				});

		alert.show();
	}	
	
	/**
	 * Turns a day count into the expire filter. Empty text clears it; "0" means cutoff today; any
	 * other text must parse to a non-zero number, and negatives are rejected. For example, "7"
	 * sets the cutoff to calc_date(7) and keeps coupons with an expire date before it, already
	 * expired ones included.
	 */
	private void sub_expire_set(String days) {
		String where = "";
		int vEXPIRE = 0;
		
		// The old filter and its icon are cleared before the input is checked, so a rejected entry
		// leaves no expire filter in CURRENT_EXPIRE; the list shows this at its next refill.
		CURRENT_EXPIRE = "";
		findViewById(R.id.ivFilter).setVisibility(View.INVISIBLE);
		
		if ( days.length() < 1 ) {
			message("Expire settings cleared!");
			fillData(-1);
			return;
		}
		
		if ( days.length() > 0 && days.equals("0")) {
			vEXPIRE = 0;
		} else {
			vEXPIRE = mDbHelper.rInt(days);
			// Only the literal "0" may mean zero days, so a parse result of 0 from any other text
			// counts as invalid.
			if ( vEXPIRE == 0 ) {
				message("Invalid value entered!");
				return;			
			}			
		}
		
		if ( vEXPIRE > -1 ) {
			String cvt_date = mDbHelper.calc_date(vEXPIRE);
			
			// coupons that expire before the given date
			where = " and ( coupons_date_expire != '' " +
					" and date( coupons_date_expire ) < date( '" + cvt_date + "')) ";

			message("Checking for coupons older then " + utils.format_date(cvt_date, "from_db"));
			findViewById(R.id.ivFilter).setVisibility(View.VISIBLE);
			
			CURRENT_EXPIRE = where;
			fillData(-1);	
		} else {
			message("Invalid value entered!");
		}
	}	
	
	/**
	 * Entries 0 and 1 come back as index + 1, that is as 1 and 2.
	 */
	private void popupSortBy() {
		popup_module(RET_POP_SORTBY, "Sort By", new String[] { "Normal", "Expire Date"} , "", 0, false);
	}

	/**
	 * 1 ("Normal") and 0 (the long press) both clear the sort; 2 sorts by expire date.
	 */
	private void setSortBy(int which) {
		switch (which) {
		case 1:
		case 0:
			vORDERBY = "";
			message("Sort reset!");
			break;
		case 2:	
			vORDERBY = " coupons_date_expire";
			break;			
		}
		fillData(-1);
	}

	/**
	 * Reads options digit by digit: 1 Add, 2 Clear, 3 Cancel, 4 Any, 5 All, and 9 inserts the
	 * first POP_COUNT entries of POP_OPTIONS. For example, 49 with POP_COUNT 1 gives "Any",
	 * "Manufacturer Coupons". If tables is set, each distinct value of column from those tables
	 * matching wwhere is added after the fixed entries.
	 */
	private void generic_popup(int type, int options, String title, String column, String tables, String wwhere) {
		String where = "";
		Cursor local_Cursor = null;
		int array_cnt = 0;
		int loop_cnt = 1, ij = 0;
		String str = "";
		
		// each digit of options selects fixed entries, 9 adds POP_OPTIONS
		String ops = Integer.toString(options);
		String cols = "distinct " + column;
		if ( wwhere.length()==0 )
			where = "1=1";
		else 
			where = wwhere;
			
		VOPTIONS.clear();
		
		loop_cnt = ops.length();
		for ( int j = 0; j < loop_cnt; j++, str = "" ) {
			str = ops.substring(j, j+1);
			
			if ( str.equals("1")) {
				VOPTIONS.add(POP_ADD);
			} else if ( str.equals("2")) {
				VOPTIONS.add(POP_CLEAR);
			} else if ( str.equals("3")) {
				VOPTIONS.add(POP_CANCEL);
			} else if ( str.equals("4")) {
				VOPTIONS.add(POP_ANY);
			} else if ( str.equals("5")) {
				VOPTIONS.add(POP_ALL);
			}

			// ij ends equal to POP_COUNT, so array_cnt grows by the number of entries just added.
			if ( str.equals("9") ) {
				for ( ij = 0; ij < POP_COUNT; ij++ ) {
					VOPTIONS.add(POP_OPTIONS[ij]);
				}
				array_cnt += ij;
			} else {
				array_cnt++;
			}
		}
		
		//-------------
		// entries from the database
		if ( tables.equals("") == false) {
			// cols carries "distinct", so each store or category name appears once however many
			// coupons use it.
			local_Cursor = mDbHelper.dbio_select( cols, tables, where, " 1");		
			
			int choice_index = local_Cursor.getColumnIndexOrThrow(column);
	
			if (local_Cursor.moveToFirst()) {
				do {
					String title_ = local_Cursor.getString(choice_index);
	
					VOPTIONS.add(title_);
	
					if (title_.equals(last_pop)) {
					}
					array_cnt++;
				} while (local_Cursor.moveToNext());
			}
	
			local_Cursor.close();
		}
		 
		// convert from ArrayList to Array
		String[] stOPT = new String[array_cnt];

		// For the digit values used in this class, array_cnt equals the number of entries in
		// VOPTIONS, so the copy fills stOPT exactly.
		for ( int j = 0; j < VOPTIONS.size(); j++ ) {
			stOPT[j] = VOPTIONS.get(j);
		}
		
		popup_module(type, title, stOPT, "", 0, false);
		
	}
	
	/**
	 * Clear refreshes with the filters unchanged, and Cancel returns without refreshing. Add opens
	 * category or list setup. Any other label becomes the filter for that popup. For example,
	 * choosing "All" in the category popup sets CURRENT_CATEGORY to "All" and the caption to "All
	 * Categories".
	 */
	private void setPopup( int type, String pop_selected ) {
		if ( pop_selected.equals(POP_CLEAR)) {
			// just refresh
		} else if ( pop_selected.equals( POP_CANCEL) ) {
			return;
		} else if ( pop_selected.equals( POP_ADD) ) {
			
			if ( type == POP_CATEGORY ) {  // add category item
				Intent intent = new Intent(this, setup_lcat.class);
				intent.putExtra("run_mode", 1);
				
				startActivityForResult(intent, RETURN_FROM_ADDCAT);
			} else if ( type == POP_AVAIL ) {
				
				Intent intent = new Intent(this, setup_ltasks.class);
				intent.putExtra("run_mode", 2);
				
				startActivityForResult(intent, RETURN_FROM_ADDLIST);
			}
			
		} else {
			if ( type == POP_STORE ) {
				// The raw label is kept for fillData's comparison with POP_ANY; only the caption
				// gets the " Store" suffix.
				CURRENT_STORE = pop_selected;
				
				if ( CURRENT_STORE.equals(POP_ANY))
					pop_selected = POP_ANY + " Store";
				
				btnStore.setText(pop_selected);
				last_store = pop_selected;
			} else if ( type == POP_CATEGORY ) {
				CURRENT_CATEGORY = pop_selected;

				if ( CURRENT_CATEGORY.equals(POP_ALL))
					pop_selected = POP_ALL + " Categories";
				
				btnCategory.setText(pop_selected);
				last_category = pop_selected;
			} else if ( type == POP_AVAIL ) {
				CURRENT_AVAIL = pop_selected;
				
				if ( CURRENT_AVAIL.equals(POP_ALL))
					pop_selected = POP_ALL + " Cpns";
				
				btnActive.setText(pop_selected);
				last_avail = pop_selected;
			}
		}
		
		fillData(-1);
	}
	
	/**
	 * coupon_get_type maps the chosen name to its type number. -1 clears the type filter and
	 * resets the caption to "Type".
	 */
	private void set_type(String which) {
		
		int my_id = utils.coupon_get_type(which);
		
		if ( my_id == -1 )
			which = "Type";

		btnType.setText(which);
		
		CURRENT_TYPE = my_id;
		
		fillData(-1);
	}

	// search controls ------------------------------------------------
   private void search() {
    	
    	// Toggles search mode. Entering hides the tabs and title bar, shows the search bar and
    	// keyboard, and starts watching the text. Leaving clears SEARCH_STRING, restores the bars,
    	// hides the keyboard and refills.
    	etSearch = (EditText)findViewById(R.id.etSearch);
    	
    	if ( SEARCH_MODE == true ) {
    		SEARCH_MODE = false;
    		SEARCH_STRING = "";

    		this.findViewById(R.id.rlTabs).setVisibility(View.VISIBLE);
    				
    		this.findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
    		this.findViewById(R.id.llCount).setVisibility(View.VISIBLE);
    		this.findViewById(R.id.ll_search).setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);    	
			
			fillData(-1);
		} else {   		
    		SEARCH_MODE = true;
    		
			etSearch.setText("");
			
    		etSearch.requestFocus();

    		this.findViewById(R.id.rlTabs).setVisibility(View.GONE);
			this.findViewById(R.id.llTitlebar).setVisibility(View.GONE);
    		this.findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
    		
    		Button btnSearchCancel = (Button)findViewById(R.id.btnSearchCancel);
    		// Cancel calls search again, which takes the leaving branch because SEARCH_MODE is now
    		// true.
    		btnSearchCancel.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				search();
    			}
    		});
    		
    		Button btnSearchAdd = (Button)findViewById(R.id.btnSearchAdd);
    		btnSearchAdd.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View view) {
    				String where = etSearch.getText().toString();
    				add_rec(where);
    			}
    		});
    		
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(etSearch, 0);
			get_search_text();
    	}
    	
    }   
   
 
   private void get_search_text() {
   	// filter the list once more than 2 characters are typed
   	etSearch.addTextChangedListener(new TextWatcher() {

   		@Override
   		public void afterTextChanged(Editable arg0) {
   			// Three or more characters filter the list. Going back to two or fewer clears the
   			// filter once: "abc" filters, deleting to "ab" clears and refills, and deleting
   			// further does nothing because SEARCH_STRING is already empty.
   			String s = arg0.toString();
   			if ( s.length() > 2 ) {
   				SEARCH_STRING = s;
   				
   				fillData(-1);
   			} else if ( SEARCH_STRING.length() > 0 ) {
   				SEARCH_STRING = "";
   				fillData(-1);
   			}
   			
   		}

   		@Override
   		public void beforeTextChanged(CharSequence s, int start, int count,
   				int after) {
   		}

   		@Override
   		public void onTextChanged(CharSequence s, int start, int before,
   				int count) {
   		}
   		
   	});   	
   }

 
	
	/**
	 * Only vibrates; no sound is played.
	 */
	private void playBeepSoundAndVibrate() {
		if (VIBRATE) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Back first leaves search mode if it is active, then asks for tab 1 through run_tab. The
		// method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if ( SEARCH_MODE == true ) {
    			search();
    			return false;
    		}
    		
			run_tab(1);
			return false;
		}

		return false;

	}
	
	/**
	 * The result comes back in onActivityResult under SCAN_RESULT.
	 */
	private void scanBarcode() {
	    Intent intent = new Intent(this, scanner.class);
	    startActivityForResult(intent, SCAN_RESULT);
	}
	
	/**
	 * Sets the layout_size layout and finds its mysize view, then replaces the content with the
	 * requested layout.
	 */
	private void setLayout( int view ) {
		setContentView(R.layout.layout_size);
		
		TextView tvScreen = (TextView)findViewById(R.id.mysize);
		
		setContentView(view);	
	}
	
	/**
	 * Returns RESULT_OK with CLICKED only when a link changed. Otherwise the result stays as it
	 * was, which is RESULT_CANCELED unless something set it before.
	 */
	public void exit_module() {
		if ( CLICKED ) {
			Bundle bundle = new Bundle();
			Intent mIntent = new Intent();   // new intent for returning data
			bundle.putBoolean("CLICKED", CLICKED);
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
		}
			
		finish();   		
	}
	
	@Override 
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public void onResume() {		
		super.onResume();	
    }
    
    /**
     * Messages are shown through the database helper, not directly.
     */
    private void message(String msg) {
    	mDbHelper.message(msg);
    }
	
	
	/**
	 * Draws coupon rows into coupons_row views, inflated in getView and not the layout given to
	 * the base class. It also supplies fast-scroll sections from an AlphabetIndexer on the name
	 * column, or on lcat_category when category headers are shown.
	 */
	private class listDisplayAdapter extends SimpleCursorAdapter implements SectionIndexer {
		AlphabetIndexer alphaIndexer;
		/**
		 * Its own copy, taken from the constructor argument; it hides the activity field of the
		 * same name.
		 */
		private boolean displayCat = false;	
		private Cursor cursor;
		private Context context;
		/**
		 * Category of the row drawn last; it keeps its value between getView calls.
		 */
		private String cat;
		public listDisplayAdapter(Context _context, int layout, Cursor c, String[] from, int[] to,
				String font, int my_color, boolean _displayCat) {
			super(_context, layout, c, from, to);
			
			cursor = c;
			context = _context;
			displayCat = _displayCat;

			// Writes the activity's size and color fields, so every adapter fillData builds
			// updates them for the whole screen.
			vDISPLAY_SIZE = utils.getDisplaySize(font);
			vCB_SIZE = utils.getCheckboxSize(vDISPLAY_SIZE);
			vTEXT_COLOR  = my_color;				
		
			int alphaIdx = c.getColumnIndex((displayCat) ? "lcat_category" : "name");
			String alphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			alphaIndexer = new AlphabetIndexer(c, alphaIdx, alphabet);
		}
		
		/**
		 * Builds a ViewHolder with sizes and colors only when it has to inflate a new row. It then
		 * fills the holder from the cursor row at position on every call, recycled views included.
		 */
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			View v;
			if ( convertView == null ) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.coupons_row, null);

				ViewHolder holder = new ViewHolder();
				holder.tvHeader = (TextView)v.findViewById(R.id.header);
				holder.tvQuantity = (TextView)v.findViewById(R.id.tvQty);
				holder.tvName = (TextView)v.findViewById(R.id.tvName);
				holder.tvPrice = (TextView)v.findViewById(R.id.tvPrice);
				holder.tvDescript = (TextView)v.findViewById(R.id.tvDescript);
				holder.tvQtyLinked = (TextView)v.findViewById(R.id.tvCpnLinkQty);
				holder.tvPercent1 = (TextView)v.findViewById(R.id.tvPercent1);
				holder.tvPercent2 = (TextView)v.findViewById(R.id.tvPercent2);
				holder.tvStore = (TextView)v.findViewById(R.id.tvStore);
				holder.tvCpnAmt = (TextView)v.findViewById(R.id.tvCpnAmt);
				holder.tvDblStack = (TextView)v.findViewById(R.id.tvDblStack);
				holder.ivChecked = (ImageView)v.findViewById(R.id.ivCheck);
				holder.ivWarning = (ImageView)v.findViewById(R.id.ivExpireWarning);
				holder.tvFiller2 = (TextView)v.findViewById(R.id.tvFiller2);
				
				// Checkbox, spacer and linked quantity share the checkbox size, so those columns
				// line up across rows.
				holder.ivChecked.getLayoutParams().width = vCB_SIZE;
				
				holder.tvQuantity.setTextSize(vDISPLAY_SIZE - 3);					
				holder.tvName.setTextSize(vDISPLAY_SIZE);	
				holder.tvPrice.setTextSize(vDISPLAY_SIZE - 3);
				holder.tvDescript.setTextSize(vDISPLAY_SIZE - 3);	
				holder.tvQtyLinked.setTextSize(vDISPLAY_SIZE - 3);	
				holder.tvPercent1.setTextSize(vDISPLAY_SIZE - 3);
				holder.tvPercent2.setTextSize(vDISPLAY_SIZE - 3);
				holder.tvStore.setTextSize(vDISPLAY_SIZE - 3);
				holder.tvCpnAmt.setTextSize(vDISPLAY_SIZE - 3);
				holder.tvDblStack.setTextSize(vDISPLAY_SIZE - 6);
				
				holder.tvQuantity.setTextColor(vTEXT_COLOR);
				holder.tvName.setTextColor(vTEXT_COLOR);
				holder.tvPrice.setTextColor(vTEXT_COLOR);
				holder.tvQtyLinked.setTextColor(vTEXT_COLOR);
				holder.tvPercent2.setTextColor(vTEXT_COLOR);
				holder.tvDescript.setTextColor(vTEXT_COLOR);
				holder.tvStore.setTextColor(vTEXT_COLOR);
				holder.tvCpnAmt.setTextColor(vTEXT_COLOR);				
				holder.tvDblStack.setTextColor(vTEXT_COLOR);				
				
				holder.ivChecked.getLayoutParams().height = vCB_SIZE;
				holder.tvFiller2.getLayoutParams().width = vCB_SIZE;
				holder.tvQtyLinked.getLayoutParams().width = vCB_SIZE;
				
				// size the price columns to fit a formatted amount
				int c_width = (int) holder.tvPrice.getPaint().measureText( utils.fmt_money("", "99.99", false, 2));
				// All three price columns get the width of a formatted 99.99, so amounts up to
				// that width fit without shifting the row.
				holder.tvPrice.getLayoutParams().width = c_width;
				holder.tvPercent1.getLayoutParams().width = c_width;
				holder.tvPercent2.getLayoutParams().width = c_width;
				
				v.setTag(holder);

				if (myjdb.bfsMODERN) {
					utils.setTransparent(
							v.findViewById(R.id.tvLines1),
							v.findViewById(R.id.tvLines2),
							v.findViewById(R.id.tvLines3),
							v.findViewById(R.id.tvLines4),
							v.findViewById(R.id.tvLines5),
							v.findViewById(R.id.tvLines6),
							v.findViewById(R.id.tvLines7),
							v.findViewById(R.id.tvLines8),
							v.findViewById(R.id.tvLines9));
				}
			} else {
				v = convertView;
			}
			
			final ViewHolder holder = (ViewHolder)v.getTag();

			// Moves the adapter's cursor. The header check at the end moves it again, so every
			// column must be read before that step.
			cursor.moveToPosition(position);
		
			if ( displayCat )
				cat = cursor.getString(cursor.getColumnIndex("lcat_category")); 

			String item = cursor.getString(cursor.getColumnIndex("coupons_item"));
			String size = cursor.getString(cursor.getColumnIndex("coupons_size"));
			String descript = cursor.getString(cursor.getColumnIndex("coupons_notes"));
			String totsave = cursor.getString(cursor.getColumnIndex("coupons_totsave"));
			String qty = cursor.getString(cursor.getColumnIndex("coupons_quantity"));
			String qtyneeded = cursor.getString(cursor.getColumnIndex("coupons_qtyneeded"));
			String checked = "";
			
			String cpl_qty = "";
			// Only that mode reads the qty column.
			if ( run_mode == LINK_MODE )
				cpl_qty = cursor.getString(cursor.getColumnIndex("qty"));

			// These columns must exist in every query, and getColumnIndexOrThrow fails on the row
			// if one is missing.
			String percent = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_totpct"));
			String price = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_origprice"));
			String saleprice = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_saleprice"));
			String store = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_store"));
			
			String cpnamt = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_cpnamt"));
			int cpntype = cursor.getInt(cursor.getColumnIndexOrThrow( "coupons_type"));
			int ccategory = cursor.getInt(cursor.getColumnIndexOrThrow( "coupons_ccategory"));
			String dbl = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_double"));
			String stack = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_stackable"));
			String expire = cursor.getString(cursor.getColumnIndexOrThrow( "coupons_date_expire"));
			
			// checked is null when the left join found no link row, and is treated as unchecked.
			checked = cursor.getString(cursor.getColumnIndexOrThrow( "checked"));
			if ( checked == null )
				checked = "";
			
			holder.tvQuantity.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					return false;
				}
			});			
			
			// Store names longer than 13 characters are cut to 13 to fit the column.
			if ( store.length() > 13 )
				store = store.substring(0, 13);
			
			// "0.00" is treated as no price.
			if ( saleprice.equals("0.00"))
				saleprice = "";

			if ( price.equals("0.00"))
				price = "";
			
			// The original price is shown only when there is also a sale price, placed above the
			// store. Price 3.49 with store "Market" gives "Orig: 3.49" and "Market" on the next
			// line.
			if ( price.length() > 0 && saleprice.length() > 0 ) {
				if ( store.length() > 0 )
					store = "Orig: " + price + "\n" + store;
				else
					store = "Orig: " + price;
			}
			
			String type = utils.coupon_get_name(cpntype);

			String display_amt = "";
			
			if ( cpntype == 0 ) {
				if ( mDbHelper.rDouble("") > 0 && !"".equals(totsave))
					display_amt = "Amt: " + utils.fmtDecimal(2, "");
			} else if ( cpntype == 1 ) {
				// Percent coupons show the text after the first "." of cpnamt, so "0.25" becomes
				// "25 % off". With no "." indexOf returns -1 and the whole string is shown.
				display_amt = cpnamt.substring(cpnamt.indexOf(".") + 1) + " % off";
			} else if ( cpntype == 2) {
				display_amt = "BOGO: " + cpnamt;
			} else {
				// Types other than 0, 1 and 2 are labelled with their type name from
				// coupon_get_name.
				display_amt = type + ": " + cpnamt;
			}
			
			// A sale price is placed above the coupon amount, or shown alone when there is no
			// amount text.
			if ( saleprice.length() > 0 && !saleprice.equals("0.00")) {
				if ( display_amt.length() > 0 )
					display_amt = "Sale: " + saleprice + "\n" + display_amt;
				else
					display_amt = "Sale: " + saleprice;
			}
			
			// A formatted ".00" means no savings and is shown blank.
			String save_amt = utils.fmtDecimal(2, totsave);			
			
			if ( save_amt.equals(".00"))
				save_amt = "";
			
			int show_descript = 0;
			if ( descript.length() > 0 )
				show_descript = View.VISIBLE;
			else {
				show_descript = View.GONE;
				descript = "";
			}
					
			
			// 0 means no warning; any other value is the drawable to show. The icon is hidden
			// first because recycled views keep the previous row's state.
			int img_id = calc_date_expire(expire);
			holder.ivWarning.setVisibility(View.GONE);
			
			if ( img_id > 0 ) {
				holder.ivWarning.setImageResource(img_id);
				holder.ivWarning.setVisibility(View.VISIBLE);
			}
				
			// A dated coupon always shows the second line with "(Exp: ...)" in front of its notes,
			// even when the notes are empty.
			if ( expire.length() > 0 ) {
				descript = "(Exp: " + utils.format_date(expire, "from_db") + ") " + descript; 
				v.findViewById(R.id.llRow2).setVisibility(View.VISIBLE);
				show_descript = View.VISIBLE;
			} else {
				v.findViewById(R.id.llRow2).setVisibility(View.GONE);
			}
			
			
			holder.tvHeader.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
				}
			});
			
			// Outside normal mode each tap target calls clickCheckBox with this call's position.
			// Listeners are set again on every bind, so a recycled view always acts on its current
			// row.
			if ( run_mode != NORMAL_MODE ) {
				holder.ivChecked.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						clickCheckBox(position);
					}
				});
				
				holder.tvQuantity.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						clickCheckBox(position);
					}
				});
	
				holder.tvQtyLinked.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						clickCheckBox(position);
					}
				});				
				
				holder.tvDblStack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						clickCheckBox(position);
					}
				});				
			}
			
			// A flag stored as 'V' is shown as D (double) or S (stackable), so both set give "DS";
			// other stored values are shown as they are.
			String dbl_stack = "";
			if( dbl.equals("V"))
				dbl = "D";
			 if ( stack.equals("V"))
					stack = "S";
	
			dbl_stack = dbl + stack;

			holder.tvCpnAmt.setText(display_amt);
			holder.tvStore.setText(store);
			holder.tvDblStack.setText(dbl_stack);

			// Hidden by default, because recycled views may still show a header from another row.
			holder.tvHeader.setVisibility(View.GONE);
			holder.tvHeader.setText( cat );

			// Display category at start of each category group
			if (displayCat) {
				// A header appears where the previous row's category differs. The first row
				// compares with "", so it gets one unless its category is empty. This moves the
				// cursor back one row.
				String last_header = "";
				
				if (cursor.getPosition() > 0) {
					cursor.moveToPrevious();
					last_header = cursor.getString(cursor.getColumnIndex("lcat_category"));
				}
				
				if ( last_header.equals(cat) == false ) {
					holder.tvHeader.setVisibility(View.VISIBLE);
				}
			}
			
			// INVISIBLE rather than GONE, so the column keeps its width in every mode.
			holder.tvQtyLinked.setVisibility(View.INVISIBLE);
			// Other modes keep the linked-quantity column's space but hide it.
			if (run_mode == LINK_MODE ) {
				holder.tvQtyLinked.setVisibility(View.VISIBLE);
				holder.tvQtyLinked.setText(cpl_qty);
			}

			holder.tvDescript.setVisibility(show_descript);
			// Quantity needed goes in front and size after; qtyneeded 2 and size 12oz turn "Item"
			// into "(2) Item 12oz".
			if ( qtyneeded.length() > 0 )
				item = "(" + qtyneeded + ") " + item;

			if ( size.length() > 0 )
				item = item + " " + size;

			if ( checked.equals("V"))
				holder.ivChecked.setBackgroundResource(R.drawable.checkbox_on);
			else
				holder.ivChecked.setBackgroundResource(R.drawable.checkbox_off);

			holder.tvName.setText(item);
			holder.tvQuantity.setText(qty);
			holder.tvDescript.setText(descript);
			holder.tvPrice.setText(save_amt);		
			holder.tvPercent2.setText(percent);
			
			return v;
		}
		
		/**
		 * Only LINK_MODE and unlisted modes get past the two checks. In link mode a ticked row
		 * opens editItem to change the quantity or unlink. An unticked row inserts a couponslink
		 * row for loc_sl_id and lowers the coupon quantity by one, so quantity 3 becomes 2.
		 */
		void clickCheckBox(int position) {
			cursor.moveToPosition(position);
			
			if ( run_mode == PROD_MODE && loc_sl_id == 0 ) {
				message("You can only link coupons from the 'Edit Shopping List' screen!");
				return;
			}

			if ( run_mode == NORMAL_MODE || run_mode == VIEW_MODE || run_mode == PROD_MODE ) {
				message("You can only link coupons from the 'Edit Shopping List' screen!");
				return;
			}
			
			String id = cursor.getString(cursor.getColumnIndex("cpn_id"));
			int id2 = cursor.getInt(cursor.getColumnIndex("cpl_id"));
			String checked = cursor.getString(cursor
					.getColumnIndex("checked"));
			String lqty = cursor.getString(cursor.getColumnIndex("qty"));
			
			if ( checked == null )
				checked = "";

			int cur_id = mDbHelper.rInt(id);
			
			// A ticked row in an unlisted mode unlinks at once, deleting the link and giving the
			// coupon back with +1.
			if (checked.equals("V")) {
				// now remove item from coupon
				
				if ( run_mode == LINK_MODE ) {
					
					editItem(cur_id, id2, lqty);
					
				} else {
					mDbHelper.dbio_delete("couponslink", id2);
					
					update_coupon_quantity(id, 1);
					// Noted so exit_module tells the caller that links changed.
					CLICKED = true;
				}
			} else {
				mDbHelper.insert_couponslink(null, id, Integer
						.toString(loc_sl_id), "V");
				
				update_coupon_quantity(id, -1);
				CLICKED = true;
			}
			
			// Re-runs the same query, so the checkbox and quantity update without building a new
			// adapter.
			cursor.requery();
		}	
		
		// returns the warning icon for an expire date, 0 for none
		private int calc_date_expire( String cmp_date ) {
			int vResult = 0;
			
			if ( cmp_date == null || cmp_date.length() == 0 )
				return 0;
			
			// Only 10-character yyyy-mm-dd strings are checked, turned into yyyymmdd numbers like
			// vToday. Before today gives red, today gives yellow, and later but before vTodayPlus
			// (the next 6 days) gives green; anything else gives no icon.
			if ( cmp_date.length() == 10 ) {
				cmp_date = cmp_date.substring(0,4) + cmp_date.substring(5,7) + cmp_date.substring(8,10);
				
				int vToday2 = mDbHelper.rInt(cmp_date);
				if ( vToday2 > 0 ) {
					if ( vToday2 < vToday )
						vResult = R.drawable.warning_red;
					else if ( vToday2 == vToday )
						vResult = R.drawable.warning_yellow;
					else if ( vToday2 < vTodayPlus)
						vResult = R.drawable.warning_green;
				} else
					return vToday2;
			}
			else
				return 0;
			
			return vResult;
		}
		
		/**
		 * Adds value to the stored quantity in SQL, so -1 uses one coupon and +1 returns one.
		 */
		private void update_coupon_quantity( String cpn_id, int value ) {
			mDbHelper.dbio_raw( "update coupons "
							+ " set coupons_quantity = coupons_quantity + " + value
							+ " where _id = " + cpn_id );
		}

		/**
		 * The section methods delegate to the AlphabetIndexer built on this adapter's cursor.
		 */
		@Override
		public int getPositionForSection(int id) {
			return alphaIndexer.getPositionForSection(id);
		}

		@Override
		public int getSectionForPosition(int id) {
			return alphaIndexer.getSectionForPosition(id);
		}

		@Override
		public Object[] getSections() {
			return alphaIndexer.getSections();
		}
		
	}
	
	/**
	 * Holds the views of one row, found once at inflation and reused on every later bind of that
	 * view.
	 */
	static class ViewHolder {
		TextView tvQuantity;
		TextView tvHeader;
		TextView tvName;
		TextView tvPrice;
		TextView tvDescript;
		TextView tvQtyLinked;
		TextView tvPercent1;
		TextView tvPercent2;
		ImageView ivChecked;
		TextView tvStore;
		TextView tvCpnAmt;
		TextView tvDblStack;
		ImageView ivWarning;
		TextView tvFiller2;
	}

	
    /**
     * Link mode forces a black background with white text and no title bar color. Other modes take
     * background, text and title bar color from entries 0-2 of getColors(1, 1). Both then go to
     * setMaterialDesign3 and setToolbar2 together with the interface style setting.
     */
    private void set_colors() {

    	// -- header bar color
    	int [] my_colors = mDbHelper.getColors(1, 1); 
    	
    	int TITLEBAR_COLOR = 0;

    	if ( LINK_MODE == run_mode ) {
    		vBACK_COLOR  = Color.BLACK;
    		vTEXT_COLOR = Color.WHITE;
    		TITLEBAR_COLOR = 0;
    	} else {
	    	vBACK_COLOR  = my_colors[0];
	    	vTEXT_COLOR = my_colors[1];
	    	TITLEBAR_COLOR  = my_colors[2];    		
    	}
    	
    	int utils_color = mDbHelper.pop_settings_int("Interface Settings", "M");
    	
    	utils.setMaterialDesign3(this.getWindow().getDecorView().getRootView(), (LinearLayout)findViewById(R.id.llScreen),
    			myListView, utils_color, vBACK_COLOR, vTEXT_COLOR, TITLEBAR_COLOR, vGRAD);
    	
    	if ( utils_color != 2 ) {
    		tvCount.setTextColor(-16777216);
    	}  

    	utils.setToolbar2(utils_color, vTEXT_COLOR, 
    			   (LinearLayout) findViewById(R.id.llToolbar), Shop.vFONTTB, false, 
    			   btnStore, btnCategory, btnExpires, btnType, btnActive);

  
    }
    
    /**
     * Counts coupons in stock whose expire date lies from today through calc_date(7); BETWEEN
     * includes both ends.
     */
    private void check_expire() {
    	
    	int expire_plus = mDbHelper.rInt("7");
		
		String cvt_date = mDbHelper.calc_date(expire_plus);
		
    	String sql_add = " select count(*) from coupons where coupons_date_expire!= '' "
    			+ " and date( coupons_date_expire)"
    			+ " between date( 'now' ) and date('" + cvt_date + "')"
    			+ " and ( coupons_quantity > 0 )";
    	
    	
    	int ccnt = mDbHelper.dbio_rcount(sql_add);
    	
    	if ( ccnt > 0) {
    		message( ccnt + " coupons(s) expire within 7 days!");
    	}

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so true_coupons must not touch views. The Boolean result is not used.
     */
    private class Async_true_database extends AsyncTask<String, Void, Boolean> {


		@Override
		protected void onPreExecute() {
			start_dialog("Verifying coupon integrity, please wait!");	
		}
		

		@Override
		protected Boolean doInBackground(String... params) {		
			
			true_coupons();
			
			return false;		

		}
		

		@Override
		protected void onPostExecute(final Boolean success) {
			// Closes the dialog opened in onPreExecute, then fills the list for the first time;
			// until this runs the list is empty.
			pbdialog.dismiss();
			fillData(-1);
		}


    }
    
	/**
	 * Positive is labelled Cancel and does nothing. Neutral, "Un Link", deletes the link row and
	 * returns one coupon. Negative, "Save", writes the parsed quantity into the link row. Both
	 * changes requery my_Cursor so the list updates at once.
	 */
	protected void editItem(int p_cpn_id, int p_cpl_id, String cur_qty) {

		final int p_cpn_id_final = p_cpn_id;
		final int p_cpl_id_final = p_cpl_id;
		final String p_cpl_qty_final = cur_qty;
		
		final EditText input = new EditText(this);
		input.setText(p_cpl_qty_final);
		input.setInputType(InputType.TYPE_CLASS_PHONE);
		
		new AlertDialog.Builder(this)
				.setTitle("Enter quantity to use.").setView(input)
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Used to put dialog away
							}
						})
				.setNeutralButton("Un Link",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mDbHelper.dbio_delete("couponslink", p_cpl_id_final);
								mDbHelper.dbio_raw( "update coupons "
											+ " set coupons_quantity = coupons_quantity + 1"
											+ " where _id = " + p_cpn_id_final );
								my_Cursor.requery();
							}
						})
				.setNegativeButton("Save", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String str = input.getText().toString();
								
								// The typed text is parsed by rInt and written as a plain number
								// into the SQL.
								int qty = mDbHelper.rInt(str);
								
								mDbHelper.dbio_raw( "update couponslink "
										+ " set cpl_quantity = " + qty
										+ " where _id = " + p_cpl_id_final );
								my_Cursor.requery();
							}
						}).show();
	}	
    
	
    /**
     * Opens Utilities_popup with startActivity, not for a result; write_context gives this
     * activity to the database helper, and RETURNTO carries the code that popup_return switches
     * on. A negative blue_main_items is sent as a positive MATERIAL_DESIGN value with COLORS 0, so
     * -1 gives MATERIAL_DESIGN 1.
     */
    private void popup_module( int returnto, String title, String[] arraylist, String org, int blue_main_items, boolean add_edit_opt ) {
    	
    	int vMODULE = THIS_TAB;

        mDbHelper.write_context(this);

    	Intent intent = new Intent(this, Utilities_popup.class);  
    	
    	if ( blue_main_items < 0 ) {
    		intent.putExtra("MATERIAL_DESIGN", blue_main_items * -1);
    		blue_main_items = 0;
    	}
    	
    	intent.putExtra("TITLE", title);	
    	intent.putExtra("DATA_ARRAY", arraylist );
    	intent.putExtra("DEFAULT", org );
    	intent.putExtra("MODULE", vMODULE );
    	intent.putExtra("RETURNTO", returnto );
    	intent.putExtra("COLORS", blue_main_items);
    	intent.putExtra("ADDEDIT", add_edit_opt);
    	intent.putExtra("RADIOBTN", true );
    	
    	startActivity(intent);   	

    	
    }
    
    /**
     * index is the 0-based position of the chosen entry and result is its label. A returnto of
     * 88888888 switches to tab index; the filter codes pass the label to setPopup or set_type,
     * while options and sort use index + 1.
     */
    protected void popup_return( int returnto, int index, String result ) {
    	
    	if ( returnto == 88888888 ) {
	   		 run_tab(index);			
	   		 return;
    	}	    	

    	switch (returnto) {
    	case POP_STORE:
    		setPopup(POP_STORE, result );
    		break;
    	case POP_AVAIL:	
    		setPopup(POP_AVAIL, result );
    		break;
    	case POP_CATEGORY:
    		setPopup(POP_CATEGORY, result );
    		break;
    	case POP_TYPE:
    		set_type(result);
    		break;
    	default:
    		switch (returnto) {
    		case RET_POP_LOPTIONS: // switch tabs
	   			 String thetab = result;
	   			 run_tab(utils.getTab(thetab));
	   			 break;
    		case RET_POP_OPTIONS:
    			setOptions(RET_OPTION , index + 1);
    			break;
    		case RET_POP_SORTBY:
    			setSortBy( index + 1);
    			break;
    		}   	
    		break;
    	}
    }
    
	/**
	 * Cancelable, so the user can close it before the cleanup ends; onPostExecute still dismisses
	 * and fills the list.
	 */
	private void start_dialog(String message) {
		pbdialog = new ProgressDialog(this);
		pbdialog.setCancelable(true);
		pbdialog.setMessage(message);
		pbdialog.show();		
	}	

	public void onItemSelected() {
	}
	    
	public void onNothingSelected() {
	}    


}
