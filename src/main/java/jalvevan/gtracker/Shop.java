/*
 * Runs the shopping screen, which moves between four tabs over one shopping list: a product
 * catalog to add from, the list itself, a cart of checked items, and a stock step that moves cart
 * items into inventory. fillData rebuilds every view by choosing a database cursor for CURRENT_TAB
 * and binding it to one of two list views; filters such as category, first letter, catalog, store
 * and search text are kept in fields and folded into each query. Choice popups start with a return
 * code and their answers come back through popup_return, while full activities come back through
 * onActivityResult. A tap first loads the tapped row into the loc_ and ploc_ fields, and then
 * click_add, click_shop or click_stock writes the change. With a buddy profile, changes are also
 * posted to a web service, and a background service broadcasts incoming lists back to
 * DataUpdateReceiver.
 */
package jalvevan.gtracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Shop extends Activity implements AdapterView.OnItemSelectedListener,
		GestureDetector.OnGestureListener {

	/*
	 * Shop Class. Handles Shopping List & Shopping Catalogs. Includes custom
	 * list adapters for the shopping cart and stock views.
	 */

	private boolean bfDEBUG = false;
	/**
	 * When true, onPause and onDestroy write a trace line through log, which only prints while
	 * bfDEBUG is also true, so both flags must be set to see those lines.
	 */
	private boolean bfDebugOnPause = false;

	/**
	 * Created once in onResume and registered there for the PASSMESS action, then unregistered in
	 * onPause, so it only receives broadcasts while this screen is in front.
	 */
	private DataUpdateReceiver dataUpdateReceiver;

	/**
	 * btnToolBar and btnOptionsT are both bound to R.id.btnToolbar in initControls and both open
	 * the main options menu; the later setOnClickListener call replaces the earlier listener on
	 * that one view.
	 */
	private Button btnToolBar;
	private Button btnOptions;
	private Button btnOptionsT;
	private Button btnTitle;

	/**
	 * Toolbar buttons; set_screen_elements decides their visibility for each tab from the Setup
	 * Toolbar flags and the pro key.
	 */
	private Button btnCalc;
	private Button btnCategory;
	private Button btnAlpha;
	private Button btnAdd;
	private Button btnLeft;
	private Button btnStock;
	private Button btnRight;
	private Button btnSpin;

	/**
	 * btnPlus cycles the plus/minus mode held in bfPlus, and a long press sets it back to 0; the
	 * others open popups or toggles named by their handlers in initControls.
	 */
	private Button btnPlus;
	private Button btnLocation;
	private Button btnFilter;
	private Button btnLOptions;
	private Button btnUndo;
	private Button btnSortPrices;
	private Button btnShare;
	private Button btnIloc;
	private Button btnSort;
	private Button btnCatalog;
	private Button btnScard;
	private Button btnScan;
	private Button btnSearch;

	/**
	 * Bound to the same view id that display_filter_icon shows and hides while a store filter is
	 * active.
	 */
	private ImageView ivFilter;
	private TextView tvFilterName;

	/**
	 * tvList shows the list count and total and tvCount the cart count and total, both written by
	 * show_count; show_count_stock puts the stock row count in tvList and blanks tvCount.
	 */
	private TextView tvCount;
	private TextView tvList;
	private TextView tvName;
	private TextView tvSubTitle;

	/**
	 * Fields of the price dialog built in popupPrice; they are kept as fields so the sale-price
	 * popup can read the quantity and price and so its answer can write the computed sale back.
	 */
	private EditText etPrice;
	private EditText etQuantity;

	private EditText etSearch;
	private EditText etSale;
	/**
	 * Declared as a TextView but assigned an EditText in popupPrice; onActivityResult writes the
	 * date picked for RET_POP_EXPIRE into it while the dialog is still open.
	 */
	private TextView etExpires;

	/**
	 * The toolbar row that tb_toggle shows or hides through utils.tb_toggle.
	 */
	private View llToolbar;
	private LinearLayout btnGluten;
	private LinearLayout btnEquiv;

	/**
	 * Shopping-list row id of the item being worked on; load_rec, load_rec2 and click_add set it,
	 * and later writes, undo and buddy sends read it, so it must be loaded before any of those
	 * run.
	 */
	private int loc_id;
	/**
	 * Working copy of the tapped list row, filled by load_rec2 and load_rec3 and written back by
	 * click_add, set_popupPrice and save_quick_note; prices stay text so empty means no price.
	 */
	private String loc_note = "";
	private String loc_price = "";
	private String loc_coupon = "";
	private String loc_crossed = "";
	private String loc_sale = "";
	private String loc_expires = "";
	private double loc_quantity;
	private double loc_deposit = 0.0;
	private String loc_name = "";
	private String loc_barcode = "";

	/**
	 * Product id of the current row; load_rec3 falls back to ploc_ioid when the product is not yet
	 * on the list, so a tap on an unlisted catalog product can still be added.
	 */
	private int loc_ioid;
	/**
	 * Product-side values such as catalog price, note, taxable flag and last price; load_rec2
	 * reads some of them on the catalog and list tabs, and load_product fills the rest for
	 * send_list_add.
	 */
	private int ploc_ioid = 0;
	private String ploc_brand = "";
	private String ploc_barcode = "";
	private String ploc_price = "";
	private String ploc_lprice = "";
	private String ploc_taxable = "";
	private String ploc_note = "";
	private String ploc_name = "";
	private String ploc_generic = "";
	private String ploc_pkg = "";
	private String ploc_container = "";
	private String ploc_bulk = "";
	private String ploc_size = "";

	private String ploc_weight = "";

	/**
	 * Category name set by load_product and placed in the record that send_list_add posts.
	 */
	private String loc_cat_name = "";
	private String loc_unit = "";

	// edit
	private String loc_squantity;
	/**
	 * Text form of loc_quantity, set in load_rec2 and shown in the price dialog's quantity and
	 * stock fields.
	 */
	private String loc_stock = "";
	private String loc_primary = "";
	/**
	 * Primary product of an equivalence group; a row whose loc_primary is V and whose primary id
	 * equals its own product id is treated as a group head that opens the equivalents chooser.
	 */
	private int loc_primary_id = 0;
	private String loc_weight = "";
	/**
	 * Product picked in the equivalents chooser from the price dialog; popupPrice resets it to 0,
	 * and set_popupPrice uses it as the product id when it is above 0.
	 */
	private int loc_new_ioid;
	private String loc_pkg = "";

	/**
	 * Category of the last loaded row; load_rec copies it into LAST_CAT, which buddy sends append.
	 */
	private String loc_cat = "";

	// scroll
	private static final int SWIPE_MAX_OFF_PATH = 50;
	/**
	 * onFling ignores a fling whose vertical travel exceeds 50 pixels and needs a horizontal speed
	 * above 200 pixels per second; it compares against those same literal values.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Receives touch events from both list views and from onTouchEvent; because the activity
	 * itself is the listener, a recognised fling lands in onFling below.
	 */
	private GestureDetector gestureDetecter;
	View.OnTouchListener gestureListener;
	/**
	 * Input method manager used to force the keyboard up for the price dialog and hide it
	 * afterwards; quick_note reassigns it before forcing the keyboard.
	 */
	InputMethodManager imm;

	/**
	 * myListView serves the list, cart and stock tabs and myListViewAdd the catalog tab;
	 * setup_screen shows only the container for CURRENT_TAB, and both share my_Cursor.
	 */
	ListView myListView;
	ListView myListViewAdd;
	/**
	 * Helpers built in onCreate: sutils serialises lists and makes web posts, sutils_db
	 * redistributes and stocks, utils formats and styles.
	 */
	private shop_utilities sutils;
	private shop_utilities_db sutils_db;
	private Utilities utils;

	/**
	 * popupShopList_pt2 compares against the same literal text and opens the list setup screen
	 * instead of selecting a list when it matches.
	 */
	static final String ADDEDITSHOP = "Add/Edit Shop Lists,\n   Tax Rates";

	/**
	 * Progress wheel shown while a web sync runs or while the import service signals work, and
	 * hidden when that ends; it is static so the same view is reached from the nested tasks.
	 */
	static ProgressBar pb;

	/**
	 * Per-store background, text and flag colours indexed by store number 1 to 18; slot 0 holds
	 * the current list's store colours copied by setDefaultStoreColor, and all three arrays go to
	 * the list adapters.
	 */
	public static int[] vBCOLOR = new int[19];
	public static int[] vTCOLOR = new int[19];
	public static int[] vGCOLOR = new int[19];

	/**
	 * Formatted totals and counts last computed by show_count; public static, so other classes can
	 * read the last values.
	 */
	public static String vCART_TOTAL;
	public static String vLIST_TOTAL;
	public static String vCART_COUNT;
	public static String vLIST_COUNT;
	/**
	 * Sample text measured to size the quantity column; get_settings replaces it with the Set
	 * Quantity Display Size setting whenever that setting is not empty.
	 */
	public static String vUSIZE = "9.9";
	/**
	 * SQL fragment limiting rows to one catalog; add_catalog_data rebuilds it before each fill,
	 * and it is empty whenever CURRENT_CATALOG is 0.
	 */
	public static String ADD_CATALOG = "";

	// Constants
	private static final int SMT_CHECKED = 100;
	/**
	 * Sub-menu codes passed to runOptions; runOptions_pt2 adds LAST_OPTION to the chosen index
	 * plus one, so the first toolbar entry under SMT_TOOLBAR gives 300 + 0 + 1 = 301, which
	 * toolbar_options turns into a scan.
	 */
	private static final int SMT_SENDLIST = 200;
	private static final int SMT_TOOLBAR = 300;

	/**
	 * Number of this screen in the tab bar; setup_tabs highlights the tab with this number, and a
	 * tab result equal to it keeps this screen instead of launching another.
	 */
	int THIS_TAB = 1;
	/**
	 * Values of CURRENT_TAB for the four shop screens: catalog, list, cart and stock; run_button
	 * moves forward and back through them in that ring.
	 */
	private static final int SHOP_ADD = 101;
	private static final int SHOP_SHOP = 102;
	private static final int SHOP_CART = 103;
	private static final int SHOP_STOCK = 104;

	/**
	 * The same literal is passed as LOAD_LIST by menu_import_list when a buddy list is fetched.
	 */
	private static final String LOAD_LIST_NAME = "Auto Load";

	/**
	 * Request codes for activities started with startActivityForResult; their results are handled
	 * in onActivityResult.
	 */
	private static final int ADD_PRODUCT = 5;
	private static final int RETURN_FROM_TAB = 201;
	private static final int RETURN_FROM_SHOPPOP = 202;
	private static final int ASK_ACTIVATE_PRODUCT = 203;
	private static final int RETURN_FROM_ACTIVATE = 6;
	private static final int RETURN_FROM_ADDSTORE = 204;
	private static final int RETURN_FROM_INITHELP = 205;
	/**
	 * From here through RET_CLEAR_STOCK these are return codes handed to popup_module;
	 * popup_return dispatches on them, separately from the activity codes above.
	 */
	private static final int RET_POP_SETLOC = 5;
	private static final int RET_MOVE_LIST = 2;
	private static final int RET_POP_CATEGORY = 3;
	private static final int RET_POP_ALPHA = 4;
	private static final int RET_CLEAR_CART = 8;
	private static final int RET_CLEAR_LIST = 9;
	private static final int RET_CLEAR_STOCK = 20;

	private static final int RET_SCAN_RESULT = 91;

	/**
	 * This group mixes both kinds: RET_NOTE, RET_IMPORT_LIST, RET_SAVE_DEFAULT, RET_LOAD_LIST,
	 * RET_NOTIFY_IMPORT, RET_NOTIFY_IMPORT_PT2, RET_GET_RECIPE, RET_EQUIV_POPUP and RET_POP_EXPIRE
	 * start activities handled in onActivityResult, while the rest go through popup_module and
	 * popup_return.
	 */
	private static final int RET_NOTE = 75;
	private static final int RET_GET_PRICE_PLAN = 42;
	private static final int RET_SAVE_LIST_GETNAME = 33;
	private static final int RET_IMPORT_LIST = 38;
	private static final int RET_SAVE_DEFAULT = 71;
	private static final int RET_POP_CATALOG = 6;
	private static final int RET_POP_OPTIONS = 7;
	private static final int RET_POP_SHAREDATA = 10;
	private static final int RET_POP_FILTER = 11;
	private static final int RET_LOAD_LIST = 35;
	private static final int RET_POP_PRICEPL = 12;
	private static final int RET_POP_REPRICE = 13;
	private static final int RET_POP_GLUTENF = 39;
	private static final int RET_POP_SORT = 14;
	private static final int RET_POP_SHOPLIST = 15;
	private static final int RET_POP_SHOPCARD = 16;
	private static final int RET_POP_ILOC = 17;
	private static final int RET_POP_LOPTIONS = 18;
	private static final int RET_NOTIFY_IMPORT = 72;
	private static final int RET_NOTIFY_IMPORT_PT2 = 721;
	private static final int RET_GET_RECIPE = 191;
	private static final int RET_EQUIV_POPUP = 76;
	private static final int RET_POP_DOLLARS = 40;
	private static final int RET_POP_SALE_PRICE = 41;
	private static final int RET_POP_EXPIRE = 77;

	/**
	 * Request code of the exit confirmation started by the back key; an answer of true or back
	 * runs exit_module.
	 */
	private static final int EXIT_PROGRAM = 999;
	/**
	 * Request code for the speech recogniser; its first recognised phrase becomes the search text.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private static final boolean VIBRATE = true;
	private static final boolean NOVIBRATE = false;

	Cursor my_Cursor;

	private static final boolean RESET = false;
	private static final boolean SET = true;

	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	EditText etUnit1;
	EditText etUnit2;
	EditText etAns1;
	EditText etAns2;
	EditText etPrice1;
	EditText etPrice2;

	/**
	 * Dismissed in onPause and onDestroy whenever it has been set.
	 */
	private AlertDialog dialog;

	/**
	 * Shared database helper from myjdb.getInstance, opened in onCreate before anything else reads
	 * settings; it is public static, so code outside this activity can use the same instance.
	 */
	public static myjdb mDbHelper;

	/**
	 * Target and parameters for the next webSync_async run; web_sync_service sets both just before
	 * starting the task, which reads them on its worker thread.
	 */
	private String vURL;
	private String[][] vARGS;

	/**
	 * When set, price fields in the price dialog use the plain quantity watcher instead of the
	 * currency watcher; get_settings also sets it whenever the decimal places setting is 0.
	 */
	public static boolean bfDisableMoneyFormat = false;
	public static boolean bfLocationBelow = false;
	/**
	 * Read from the PROKEY setting; it gates the inventory group and card buttons, extra menu
	 * entries, the cart subtotal and store colours.
	 */
	public static boolean bfProKey = false;
	public static boolean bfShowButtons = true;
	public static boolean bfMATERIAL = false;
	/**
	 * Set when the settings tab is launched, so the RETURN_FROM_TAB handler reloads settings and
	 * compares them with the values from before; it is cleared once that handling ends.
	 */
	private static boolean bfSETTINGS;

	private Date vSTARTDATE;
	private long vSTARTTIME;

	Intent mShopServiceIntent;

	/**
	 * Interface style from the Interface Settings value; 2 gives the left and right buttons
	 * gradient backgrounds and white count text, and onCreate writes a stored 3 back as 0.
	 */
	public static int vINTERFACE = 0;
	public static int vTheme = 1;
	public static int vThemeId = 0;
	/**
	 * Equivalent-product mode from settings: 2 and 3 open the equivalents chooser on catalog taps,
	 * 4 on list taps. A negative value is a one-shot skip set after a choice; the next tap turns
	 * it positive again.
	 */
	public static int vEQUIVDISPLAY = 0;

	/**
	 * Set by set_colors from the database colour scheme and passed to adapters and toolbar
	 * styling.
	 */
	public static int vTEXT_COLOR = 0;
	public static int vBACK_COLOR = 0;
	/**
	 * Tab bar font size derived from displayFont; setup_tabs pads each tab name with a space on
	 * both sides when it is above 10.
	 */
	public static int vFONTTB = 18;
	public static String displayFont = "2";
	/**
	 * Digits after the decimal point for money; FMT_STRING uses it as both minimum and maximum, so
	 * with 2 the value 3.5 prints as 3.50 and 3.456 as 3.46.
	 */
	public static int vDECIMAL_PLACES = 2;
	/**
	 * Prefix that fmt_money puts before FMT_STRING's output.
	 */
	public static String vMONEY_SYMBOL = "$";
	public static String vWEIGHT_SYMBOL = "lb(s)";
	/**
	 * Number formatter built in get_settings; fmt_money joins it with vMONEY_SYMBOL, so 1234.5
	 * with two places under Locale.US and the symbol $ gives $1,234.50.
	 */
	public static NumberFormat FMT_STRING;
	public static String FMT_SYMBOL = "US";

	/**
	 * First visible row remembered per tab by set_last_list_position, so fillData can scroll back
	 * to it after a full reload.
	 */
	private int vLAST_SHOPSHOP = 0;
	private int vLAST_SHOPADD = 0;
	private int vLAST_SHOPCART = 0;
	private int vLAST_SHOPSTOCK = 0;
	/**
	 * Last store chosen in the sort popup; it is the popup's default choice and is cleared when
	 * the popup returns Cancel.
	 */
	private String vLAST_SORT = "";

	// list modes
	private int LIST_MODE = 0;
	/**
	 * LIST_MODE holds the store filter mode written by set_store_filter: 1 drops Any Store rows, 2
	 * limits rows to the list's assigned store, 3 is a chosen-store filter; set_list_query and
	 * reprice read it.
	 */
	private final int LM_NORMAL = 0;
	private final int LM_REMOVE_ANY_STORE = 1;
	private final int LM_THIS_STORE_ONLY = 2;
	private final int LM_ONE_STORE_ONLY = 3;
	private final int LM_WISHLIST_HIDE = 3;
	private final int LM_WISHLIST_ONLY = 4;

	// option labels
	private final String SO_SHOP_CATALOG = "Catalog for";
	/**
	 * runOptions builds menus from string literals and runOptions_pt2 matches the chosen text
	 * against the same literals, so a label must be changed in both places; Clear Cart and Normal
	 * carry a trailing space that the match needs.
	 */
	private final String SO_SHOP_SHOP = "Shopping @";
	private final String SO_SHOP_CART = "Shopping Cart";
	private final String SO_SHOP_STOCK = "Stock Inventory";
	private final String SO_COOKING = "Cooking";
	private final String SO_ADD_RECIPE = "Add Recipe";
	private final String SO_CHECK_ALL = "Check All";
	private final String SO_CLEAR_CART = "Clear Cart ";
	private final String SO_CLEAR_LIST = "Clear List";
	private final String SO_DISPLAY_CHECKED = "Display Checked Products";
	private final String SO_ENTER_RECPT_PRICE = "Enter prices from Receipt";
	private final String SO_HELP = "Help";
	private final String SO_HIDE_CHECKED = "Hide Checked";
	private final String SO_LOAD_LIST = "Load List";
	private final String SO_MOVE_TO_LIST = "Move to new list";
	private final String SO_MOVE_TO_BOTTOM = "Move to Bottom";
	private final String SO_NORMAL = "Normal ";
	private final String SO_PREVIEW_PRICE = "Preview Price";
	private final String SO_PREVIEW_STORE = "Preview Store";
	private final String SO_REPRICE_LIST = "Reprice List";
	private final String SO_SAVE_LIST = "Save List";
	private final String SO_SEND_TO_BUDDY = "Send to Buddy";
	private final String SO_SHARE_LIST = "Share List";
	private final String SO_SHOW_CHECKED = "Show Checked";
	private final String SO_STOCK_INVENTORY = "Stock to Inventory";
	private final String SO_STOCK_TO_STORE = "Stock to Store";
	private final String SO_TOGGLE_TOOLBAR = "Toggle Toolbar";
	private final String SO_TOOLBAR_OPTIONS = "Toolbar Options";
	private final String SO_UNCHECK_ALL = "Uncheck All";
	private final String SO_HISTORY = "History";
	private final String SO_REDISTRIBUTE = "Redistribute List";
	private final String SO_SCAN = "Scan";
	private final String SO_SEARCH = "Search";
	private final String SO_UNDO = "Undo";
	private final String SO_SHARE = "Share";
	private final String SO_ALPHA = "Alpha";
	private final String SO_CATEGORY = "Category";
	private final String SO_FILTER = "Filter";
	private final String SO_SORT = "Sort";
	private final String SO_PLUS_MINUS = "Plus/Minus";
	private final String SO_HELP_START = "Getting Started";
	private final String SO_SHARE_LIST_ANDROID = "Share";
	private final String SO_SHARE_SEND_BUDDY = "Send to Buddy";
	private final String SO_SHARE_GET_BUDDY = "Get from Buddy";
	private final String SO_SHARE_SEND_NOTE = "Send Buddy Note";
	private final String SO_SHARE_DISPLAY_INFO = "Display Buddy Info";

	/**
	 * bfSAVE_INVENTORY carries the stocking choice from get_price_plan to the RET_GET_PRICE_PLAN
	 * answer in popup_return.
	 */
	private boolean bfSAVE_INVENTORY = false;
	private boolean bfSAVE_PRICES = false;
	/**
	 * Which store action a price-plan popup serves: 1 reprice, 2 preview the cart, 3 store filter;
	 * set before the popup and read by set_priceplan when it returns.
	 */
	private int vPRICEHOW = 0;
	/**
	 * Current inventory group id, stored as LAST_ILOCATION; vILOCDEF is used when a chosen name
	 * has no group id, and vsILOC holds the group's display name.
	 */
	private int vILOC = 1;
	private int vILOCDEF = 0;
	private String vsILOC = "";
	/**
	 * Starts at SHOP_SHOP, so the screen opens on the shopping tab.
	 */
	private int CURRENT_TAB = SHOP_SHOP;
	/**
	 * Row position of the last long press, also kept in the saved instance state.
	 */
	private int LAST_POSITION = -1;
	/**
	 * Category of the last tapped row; buddy sends append it as 'Last category'.
	 */
	private String LAST_CAT = "";
	/**
	 * Buddy info from the last received record with flag 0, shown by Display Buddy Info.
	 */
	private String vBUDDY_LAST_CAT = "";
	/**
	 * Category filter; besides real category names it holds the pseudo values All, Display
	 * Categories, Display Aisles and Shopping List Headers, which popupCategory_pt2 turns into
	 * header flags.
	 */
	private String CURRENT_CATEGORY = "All";
	/**
	 * First-letter filter; A-Z means no filter, and every category change resets it to A-Z.
	 */
	private String CURRENT_ALPHA = "A-Z";
	/**
	 * Name of the active list, also stored as the SHOP_LIST setting; All Stores and Any Store are
	 * built-in names that set_list_query and several handlers treat specially.
	 */
	private String CURRENT_SHOPLIST = "Any Store";
	private int CURRENT_STORE = 0;
	/**
	 * Inventory location id for the stock tab; the first plain stock tap while it is 0 adopts the
	 * tapped row's own location.
	 */
	private int CURRENT_LOCATION = 1;
	/**
	 * Text shown on the category button, derived from CURRENT_CATEGORY and the header flags by
	 * set_btnCategoryText.
	 */
	private String CURRENT_DCATEGORY = "All";
	/**
	 * Catalog id filter; 0 means all catalogs and gives an empty ADD_CATALOG.
	 */
	private int CURRENT_CATALOG = 0;
	private String ALL_CATALOGS = "All Catalogs";
	private String CATALOG_NAME = ALL_CATALOGS;
	/**
	 * The four tax rates of the current list, reloaded by setTaxRate whenever the list changes and
	 * passed to the cart adapter and the tax sum.
	 */
	private String TAXRATE1 = "0";
	private String TAXRATE2 = "0";
	private String TAXRATE3 = "0";
	private String TAXRATE4 = "0";
	private int vLSIZE = 0;
	private String showMore = "1";
	/**
	 * How checked rows are shown: 0 show, 1 hide, 2 move to bottom, matching menu_show_ck.
	 * udisplayChecked keeps a user choice above 0 so get_settings does not replace it.
	 */
	private int displayChecked = 0;
	private int udisplayChecked = -1;
	/**
	 * Visible-tab flags as last loaded; the settings return compares the old and new strings to
	 * decide whether the tab bar must be rebuilt.
	 */
	private String TABS_SETTINGS = "111111111111";
	private boolean bfShowTabBar = true;
	private boolean bfDisplayNote = false;
	private boolean bfDisplayCat = false;
	private boolean bfDisplayPrices = false;
	private boolean bfDisplayNormal = false;
	private boolean bfClickNameOnly = false;
	private boolean bfDisplayCoupon = false;
	private boolean bfDisplayScrollbar = true;
	private boolean bfClearSearch = false;
	private boolean bfSmartTap = false;
	/**
	 * bfDisplayAisle switches headers from categories to store aisles; popupCategory_pt2 records
	 * the choice in bfLastCatOrAisle and copies it back, so picking a single category keeps the
	 * last header style.
	 */
	private boolean bfDisplayAisle = false;
	private boolean bfLastCatOrAisle = false;
	/**
	 * Compared with bfDisplayAisle in popupCategory; when the two are equal the plain category
	 * query is used rather than the aisle query.
	 */
	private boolean bfCAT = false;
	private boolean bfPriceBook = false;
	private int vNotifyShop = 0;
	private int vEQUIV_MODE = 0;
	private int vPICSIZE = 0;
	private boolean bfNotifyActive = false;
	private boolean bfActiveRec = false;
	private boolean bfKeepAwake = false;
	private boolean bfVibrate = false;
	private boolean bfShowStockCk = false;
	/**
	 * Colour style for checked rows from settings, passed to the list and cart adapters.
	 */
	private int vCROSSOFF = 0;
	private int vCB_SIZE = 0;
	private int vPRC_WIDTH = 0;
	private int vQTY_WIDTH = 0;
	private int vPRE_PAD = 1;
	/**
	 * bfUndo says whether undo has something to revert; set_undo keeps it in step with the undo
	 * button image. bfUndoADD lets the catalog tab show the undo button.
	 */
	private boolean bfUndo = false;
	private boolean bfUndoADD = false;
	private boolean bfPopup = false;
	private boolean bfPopupLoad = false;
	/**
	 * Plus/minus mode: 0 normal taps, 1 each tap adds one, 2 each tap removes one; toggle_plus
	 * resets any other value to 0, so a third press of the button returns to normal.
	 */
	private int bfPlus = 0;
	/**
	 * Set by a scan result so fillShopShop checks off the scanned row once it finds it;
	 * fillShopShop clears it after any positive-id fill.
	 */
	private boolean bfFromScan = false;
	private int vORIENTATION = 0;
	/**
	 * True above API level 12; only then does onTouchEvent pass activity touches to the gesture
	 * detector.
	 */
	private boolean bfGesturesOK = false;
	private boolean bfDisableSwipe = false;
	private boolean bfVoice = false;
	private boolean bfAutoStoreFilter = false;
	private boolean bfReceiptEntry = false;
	/**
	 * Gluten-free filter value returned by the popup; empty means the filter is off and the icon
	 * is hidden.
	 */
	private String vGLUTEN_FREE = "";
	private boolean bfIGNORE_CASE = false;
	private String vDOLLARS = "";
	/**
	 * Price column mode chosen through sub_dollars: 0 dollars, 1 unit cost, 2 price book.
	 */
	private int vSORT_PRICES = 0;
	private boolean bfHistorySaved = false;
	/**
	 * Equivalent search state: 0 off, 1 waiting for the tap that picks a product, 2 showing the
	 * group whose primary id is held in EQUIV_STRING.
	 */
	private int EQUIVALENT = 0;
	private String EQUIV_STRING = "";
	/**
	 * Toolbar display setting; above 0 the toolbar starts hidden, and 2 makes tb_click toggle it
	 * after each toolbar button press.
	 */
	private int vToolbar = 0;
	private Boolean bfToolbarState = true;

	// search
	private String SEARCH_STRING = "";
	/**
	 * Store filter code as text: a store number, or 99, 98, 96 or 95 for the special filters set
	 * in set_store_filter; empty means no filter. SEARCH_STORE_NAME is its caption.
	 */
	private String SEARCH_STORE = "";
	private String SEARCH_STORE_NAME = "";
	private String SEARCH_STRING_LAST = "";
	/**
	 * Tab to return to when search closes; setup_screen overwrites it with its own argument, so
	 * sub_search saves and restores it around those calls.
	 */
	private int vSEARCH_TAB = 0;
	/**
	 * Product to scroll to when search closes; -1 scrolls back to the remembered row instead.
	 */
	private int SEARCH_IOID = -1;
	private boolean bfSEARCHMODE = false;
	private boolean bfShopSearch = false;
	private int vSearchToolbars = 0;

	/**
	 * LAST_CHECKED is the product of the last row checked on the list tab, which undo unchecks;
	 * LAST_ADDED and LAST_IOID hold the list row and product of the last catalog add.
	 */
	private int LAST_CHECKED = 0;
	private int LAST_ADDED = 0;
	private int LAST_IOID = 0;
	/**
	 * Gradient drawable of the current tab, chosen in setup_screen and passed to set_colors.
	 */
	private int vGRAD = R.drawable.btn_grad;
	/**
	 * Horizontal pixels a fling must cover to count as a swipe; set_screen_elements resets it to
	 * 120 and lowers it to 50 on the list tab when tapping the quantity deducts.
	 */
	private int SWIPE_MIN_DISTANCE = 120;
	private String upc_unit1 = "";
	private String upc_price1 = "";
	private String upc_qty1 = "1";
	private String upc_ans1 = "";
	public EditText input = null;
	/**
	 * Inventory counts from loadInv, shown on the notification line as warn / expire; when both
	 * are 0 that line is left out.
	 */
	int vLastInvExpire = 0;
	int vLastInvWarn = 0;
	private int vPRICE_START = 1;
	/**
	 * Item and cart counts of the current list; show_count, notify_user and exit_module compare
	 * them to decide whether a notification is still due.
	 */
	int notifyList = 0;
	int notifyCart = 0;
	String notifyImport = "";
	/**
	 * Scratch list for building popup choices; each menu builder clears and refills it, and
	 * setup_tabs replaces it with the tab names from the database.
	 */
	private ArrayList<String> vOPTIONS = new ArrayList<>();
	/**
	 * Sub-menu code of the last menu shown; runOptions_pt2 adds it to the chosen index.
	 */
	private int LAST_OPTION = 0;
	/**
	 * List names of the last list popup in display order, so popupShopList_only can map a chosen
	 * index back to a bare name without the counts prefix; it has 200 slots.
	 */
	final String[] rdata = new String[200];
	String[] vTABS = new String[200];

	// buddy
	private String loc_custid = "";
	/**
	 * Own login and buddy identity loaded by load_profile from the stored profiles and sent with
	 * every sync post and service start.
	 */
	private String loc_passwd = "";
	private String loc_cname = "";
	private String loc_alias = "";
	private String bud_custid = "";
	private String bud_alias = "";

	/**
	 * Polling period in seconds from isShopPollingSet; -1 means no profile and 0 means polling is
	 * not set.
	 */
	private int vTIMELOOP = 0;
	/**
	 * True while this screen has started the import service; single-item sends to the buddy only
	 * go out while it is set.
	 */
	private boolean bfTimer = false;
	private String vReturnMessage = "";
	/**
	 * Set while a webSync_async task works so that a second task started meanwhile returns at
	 * once; DataUpdateReceiver also checks it before prompting for an import.
	 */
	private boolean bfSyncRunning = false;
	private boolean bfSendOne = false;
	/**
	 * Whether the user turned list sync on from the share menu; startstopShare flips it and the
	 * editor and settings returns restart sync while it is set.
	 */
	private boolean bfSyncMode = false;
	/**
	 * Data of an import waiting for the user's answer; it is restored when RET_NOTIFY_IMPORT
	 * returns true.
	 */
	private String vIMPORT_DATA = "";
	/**
	 * Type codes sent as 'type' in sync posts; a received record whose mode field is 5 means
	 * remove the item rather than add it.
	 */
	private int SEND_ADD = 3;
	private int SEND_UPDATE = 4;
	private int SEND_REMOVE = 5;
	private int SEND_NOTE = 6;

	/**
	 * Called when the activity is first created. Sets up the interface.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is turned off before any content view is set, since a window feature
		// requested after setContentView throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Begin database
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		
		utils = new Utilities(this);
		sutils = new shop_utilities(this);
		sutils_db = new shop_utilities_db(this);
		
		vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");
		
		// A stored interface value of 3 is written back as 0, while vINTERFACE keeps 3 for the
		// rest of this start.
		if (vINTERFACE == 3) {
			mDbHelper.put_settings("Interface Settings", "0", "M");
		}
		
		// get_layout_size sets a measuring layout as the content view, which is why the real
		// layout is set again further down.
		get_layout_size();
		
		// Loads CURRENT_SHOPLIST from settings, falling back to another list when the stored name
		// is unusable.
		pop_shoplist();

		mDbHelper.true_shoppinglist();
		
		// With screen saving on, the tab that exit_module stored as SHOP_MODE reopens; a stored 0
		// keeps the list tab.
		if (mDbHelper.isset_settings("Save shop screen when exit.", "C")) {
			int wTAB = utils.rInt((mDbHelper.pop_settings("SHOP_MODE", "S")));
			if (wTAB != 0) {
				CURRENT_TAB = wTAB;
			}
		}
		
		vSEARCH_TAB = CURRENT_TAB;
		
		
		// initialize Toobar
		vToolbar = utils.rInt(mDbHelper.pop_settings("Display Toolbars", "M"));
		bfToolbarState = true;
		if (vToolbar > 0) bfToolbarState = false;
		
		
		// Restore from the saved instance state
		if (savedInstanceState != null) {
			CURRENT_CATEGORY = savedInstanceState.getString("CURRENT_CATEGORY");
			CURRENT_ALPHA = savedInstanceState.getString("CURRENT_ALPHA");
			bfDisplayCat = savedInstanceState.getBoolean("DISPLAY_CAT");
			
			SEARCH_STRING = savedInstanceState.getString("SEARCH_STRING");
			SEARCH_STORE = savedInstanceState.getString("SEARCH_STORE");
			
			LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
			CURRENT_TAB = savedInstanceState.getInt("CURRENT_TAB");
			displayChecked = savedInstanceState.getInt("SHOW_CHECKED");
			bfSEARCHMODE = savedInstanceState.getBoolean("bfSEARCHMODE");
			SEARCH_STORE_NAME =  savedInstanceState.getString("SEARCH_STORE_NAME");
			vCROSSOFF = savedInstanceState.getInt("CROSSOFF_ITEMS");
			bfDisableMoneyFormat = savedInstanceState.getBoolean("TEXTWATCHER");
			vToolbar = savedInstanceState.getInt("TOOLBAR");
		}

		setContentView(R.layout.shop);
		
		// Gestures on the activity itself are only enabled above API level 12.
		if (Build.VERSION.SDK_INT > 12) bfGesturesOK = true;
		
		// Create Swipe Gesture Detector for ListView items
    	gestureDetecter = new GestureDetector(this, this);
    	// The activity is the listener passed to the detector, so flings reach onFling.
    	if (bfGesturesOK) {
    		gestureListener = new OnTouchListener() {
    			
	    	    public boolean onTouch(View v, MotionEvent event) {
	    			if (gestureDetecter.onTouchEvent(event))
	                      return true;
	                else
	                      return false;
	            }
	    
    		};
    	}
		
		// initControls must run before setup_screen, which uses the buttons and list views it
		// looks up.
		initControls();
		setup_screen(CURRENT_TAB);
		
		// The once-a-day server message check is skipped while main.bfINIT is set.
		if (!main.bfINIT) web_ck_messages();
		
		// Starts the import service when a polling interval is set and a buddy is active.
		web_ck_poll();
		
    	// check to see if Shop screen is set to display a search on open
		bfShopSearch = mDbHelper.isset_settings("Display Search when Shop screen opens.", "C");
		// bfSEARCHMODE is cleared first so sub_search takes its opening path; bfShopSearch is
		// cleared afterwards so later searches use the normal layout.
		if (bfShopSearch) {
			bfSEARCHMODE = false;
			sub_search(false);
			bfShopSearch = false;
		}
		
    	// Reports postponed items waiting in a saved list unless that notice is turned off.
    	notify_postponed_items();
    	
    	mShopServiceIntent = new Intent(getApplicationContext(), shop_import_service.class);
    	
    	// Set Startup Screen
    	int nLaunch = mDbHelper.pop_settings_int("Set Startup Screen", "M") + 1;
    	if (nLaunch > 1) {
    		if (nLaunch > 7) nLaunch = 1;
    		notify_user(true);
    		run_tab(nLaunch);
    	}
    	
    	// fade shows the scrolling-tabs hint once; view_hint shows the screen hint on the first
    	// starts.
    	fade();
    	view_hint(false);
	}
	
	
	/**
	 * initializes the UI
	 */
	private void initControls() {
		
		// Reloaded here because initControls is also called again when RETURN_FROM_INITHELP comes
		// back.
		vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");
		
		pb = (ProgressBar) findViewById(R.id.xmlDialog);
		
		pop_shoplist();
		
		// Settings load before the views are bound, so bfProKey is known when the pro-only buttons
		// are hidden below.
		get_settings();
		
		// Clears the stored sort-for-store of the current list, so every start shows the list
		// unsorted.
		update_lshopSort("");
		
		tvList = (TextView) findViewById(R.id.xmlList);
		tvCount = (TextView) findViewById(R.id.xmlCount);
		ivFilter = (ImageView) findViewById(R.id.xmlFilter);
		
		tvFilterName = (TextView) findViewById(R.id.tvFilterName);

		//toolbar layout
		llToolbar = (View) findViewById(R.id.llToolbar);
		
		btnFilter = (Button) findViewById(R.id.btnFilter);
		// Tap opens the store filter popup, with choice 3 remembered in vPRICEHOW.
		btnFilter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				popup_filter(3);
				tb_click();
				
			}
			
		});
		
		// set_priceplan with choice 3 and index 0 reaches set_store_filter(0, ""), which resets
		// the store filter without a popup.
		btnFilter.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				set_priceplan(3, 0, "");
				tb_click();
				return true;
			}
			
		});
		
		btnCalc = (Button) findViewById(R.id.btnCalc);
		btnCalc.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				popup_unit_price();
				tb_click();
			}
			
		});
		
		btnSortPrices = (Button) findViewById(R.id.btnSortPrices);
		btnSortPrices.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				sub_dollars();
			}
			
		});
		
		
		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				scanBarcode();
				tb_click();				
			}
			
		});
		
		// Picks the inventory location used for stock taps.
		btnLocation = (Button) findViewById(R.id.btnLocSpin);
		btnLocation.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				setLoc();
				tb_click();
				
			}
			
		});
		
	
		// Starts stocking the cart into inventory, asking about default prices when the list has
		// no price plan.
		btnStock = (Button) findViewById(R.id.btnStock);
		btnStock.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				ask_how_to_stock_cart();
				tb_click();
				
			}
			
		});
		
		// The label is set here; set_colors later trims whatever text the button holds.
		btnIloc = (Button) findViewById(R.id.btnIloc);
		btnIloc.setText("Inventory Groups");
		btnIloc.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popup_iloc();
				tb_click();
				
			}
			
		});
		// Long press passes an empty name; when that matches no group, popup_iloc2 falls back to
		// vILOCDEF.
		btnIloc.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				popup_iloc2(-1, "");
				return true;
				
			}
			
		});
		
		// Inventory groups are a pro feature; set_screen_elements shows the button again on the
		// stock tab for pro users.
		if (!bfProKey) btnIloc.setVisibility(View.GONE);
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				sub_search(false);
				tb_click();
			}
			
		});
		
		btnUndo = (Button) findViewById(R.id.btnUndo);
		btnUndo.setVisibility(View.VISIBLE);
		btnUndo.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				undo();
				tb_click();
			}
			
		});
		
		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popupShareData();
				tb_click();
			}
			
		});
		// Long press starts or stops list sync directly, skipping the share menu.
		btnShare.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				startstopShare();
				return true;
			}
			
		});
		
		// Both tap and long press toggle the equivalent search, arming it or cancelling it.
		btnEquiv = (LinearLayout) findViewById(R.id.btnEquivF);
		btnEquiv.setVisibility(View.VISIBLE);
		btnEquiv.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				menu_equiv();
				tb_click();
			}
			
		});
		btnEquiv.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				menu_equiv();
				tb_click();
				return true;
			}
			
		});
		
		btnGluten = (LinearLayout) findViewById(R.id.btnGlutenF);
		btnGluten.setVisibility(View.VISIBLE);
		btnGluten.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popup_gluten_free();
				tb_click();
			}
			
		});
		// Long press sets the gluten filter from the None choice and reloads the list.
		btnGluten.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				set_gluten_free_filldata("None");
				tb_click();
				return true;
			}
			
		});
		
		btnToolBar = (Button) findViewById(R.id.btnToolbar);
		btnToolBar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				runOptions(0);
				
			}
			
		});
		
		// btnLeft steps back and btnRight forward through the catalog, list, cart and stock ring,
		// with a beep.
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				run_button(0, true);
				
			}
			
		});
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				add_product();
				
			}
			
		});
		
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				run_button(1, true);
				
			}
			
		});
		
		// The title and spinner both open the list chooser; on the stock tab popupShopList returns
		// at once.
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popupShopList();
			}
		});
		
		tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
		
		btnSpin = (Button) findViewById(R.id.btnSpin);
		btnSpin.setVisibility(View.VISIBLE);
		btnSpin.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popupShopList();
			}
		});
		
		btnCategory = (Button) findViewById(R.id.btnCatSpin);
		btnCategory.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popupCategory();
				tb_click();
			}
		});
		// Long press turns headers off and goes back to all categories with a refill.
		btnCategory.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				bfDisplayCat = false;
				popupCategory_pt2(1, "All");
				message("Category reset!");
				tb_click();
				return true;
			}
			
		});
		
		btnAlpha = (Button) findViewById(R.id.btnAlphaSpin);
		btnAlpha.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popup_alpha(true);
				tb_click();
			}
		});
		// Long press resets the letter filter to A-Z without a popup.
		btnAlpha.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				popup_alpha(false);
				message("A-Z reset!");
				return true;
			}
		});
		
		btnCatalog = (Button) findViewById(R.id.btnCatalogSpin);
		btnCatalog.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				popupCatalog();
				tb_click();
				
			}
			
		});
		// Long press clears the catalog filter straight away without a popup.
		btnCatalog.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				// reset to All Catalogs
				btnCatalog.setText(ALL_CATALOGS);
				CURRENT_CATALOG = 0;
				fillData(-1, false);
				return true;
			}
			
		});
		
		btnSort = (Button) findViewById(R.id.btnSort);
		btnSort.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				popup_sort();
				tb_click();
				
			}
			
		});
		// The stored sort is set to the current list's own name for one refill and then cleared
		// again, so it does not persist.
		btnSort.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				set_shopsort(CURRENT_SHOPLIST);
				fillData(-1, false);
				set_shopsort("");
				return true;
			}
			
		});
		
		// Pre-increments bfPlus, so presses go 1, 2, then 3, which toggle_plus turns back to 0.
		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				toggle_plus(++bfPlus);
				tb_click();
			}
		});
		
		btnPlus.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				bfPlus = 0;
				toggle_plus(bfPlus);
				return true;
			}
			
		});
		
		// Tap shows the card linked to the current list; long press offers every stored card.
		btnScard = (Button) findViewById(R.id.btnScard);
		btnScard.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				getScard();
				tb_click();
				
			}
			
		});
		btnScard.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View view) {
				popupScard();
				return true;
				
			}
			
		});
		
		if (!bfProKey) btnScard.setVisibility(View.GONE);
		
		
		// Opens the tab list as a menu, returning through RET_POP_LOPTIONS.
		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				runOptions(RET_POP_LOPTIONS);
				
			}
			
		});
		
		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				runOptions(0);
				
			}
			
		});
		
		// Same view id as btnToolBar, so this listener is the one left on it.
		btnOptionsT = (Button) findViewById(R.id.btnToolbar);
		btnOptionsT.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				runOptions(0);
				
			}
			
		});
		
		
		myListView = (ListView) findViewById(R.id.my_ListView);
		
		myListViewAdd = (ListView) findViewById(R.id.my_listViewShopAdd);
		
		// Swipes on the lists are only wired when the setting allows them; returning false for
		// ACTION_CANCEL and for events the detector does not consume leaves the list view its own
		// scrolling and clicks.
		bfDisableSwipe = mDbHelper.isset_settings("Disable Swipe Motion", "C");
		if (!bfDisableSwipe) {
			myListView.setOnTouchListener(new OnTouchListener() {
				
			    public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
			            return false;		        
			        else
			            return gestureDetecter.onTouchEvent(event);
			    }
			
			});
			
			myListViewAdd.setOnTouchListener(new OnTouchListener() {
				
			    public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_CANCEL)
			            return false;		        
			        else
			            return gestureDetecter.onTouchEvent(event);
			    }
			
			});
		}
		
		// Both lists route taps to onClicked and long presses to onClickedLong, which read
		// my_Cursor at the tapped position, so my_Cursor must always belong to the visible list.
		myListView.setOnItemClickListener(new OnItemClickListener() {
			
		    public void onItemClick(AdapterView<?> myAdapter, View myView,
		    	int position, long mylng) {
		    	onClicked(myView, position, mylng);
		    }
		    
		});
		
		myListViewAdd.setOnItemClickListener(new OnItemClickListener() {
			
		    public void onItemClick(AdapterView<?> myAdapter, View myView,
		    	int position, long mylng) {
		    	onClicked(myView, position, mylng);
		    }
		    
		});
		
		// Returning true consumes the long press, so no plain click follows it.
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    
		    public boolean onItemLongClick(AdapterView<?> myAdapter, View myView,
		    	int position, long mylng) {
		    	onClickedLong(myView, position, mylng);
		    	return true;
		    }
		    
		});
		
		myListViewAdd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
		    public boolean onItemLongClick(AdapterView<?> myAdapter, View myView,
		    	int position, long mylng) {
		    	onClickedLong(myView, position, mylng);
		    	return true;
		    }
		    
		});
		
        // The voice button in the search bar is only shown when some activity can handle speech
        // recognition.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);		
        if (activities.size() != 0) bfVoice = true;		
		
		imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Catalog and colours depend on CURRENT_SHOPLIST, loaded above; store colours must load
		// before slot 0 is copied from them.
		get_current_catalog();
		
		setup_store_colors();
		
		setDefaultStoreColor();
	
	}
	
	/**
	 * Reapplies the orientation lock from vORIENTATION after each configuration change.
	 */
	public void onConfigurationChanged(  Configuration newConfig ) {
		super.onConfigurationChanged(newConfig);
		
		set_orientation();

	}
	
	/**
	 * 1 locks portrait and 2 landscape; any other value follows the sensor only when the system
	 * auto-rotate setting is 1, and otherwise leaves the requested orientation as it was.
	 */
	private void set_orientation() {
		if (vORIENTATION == 1) {
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (vORIENTATION == 2) {
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			int rotation = android.provider.Settings.System.getInt(getContentResolver(), 
		            android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		    if (rotation == 1) this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
		
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Each key written here must match the key read back in onCreate.
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putString("CURRENT_CATEGORY", CURRENT_CATEGORY);
		savedInstanceState.putString("CURRENT_ALPHA", CURRENT_ALPHA);
		savedInstanceState.putBoolean("DISPLAY_CAT", bfDisplayCat);
		
		savedInstanceState.putInt("LAST_POSITION", LAST_POSITION);
		savedInstanceState.putInt("CURRENT_TAB", CURRENT_TAB);
		savedInstanceState.putInt("SHOW_CHECKED", displayChecked);
		
		savedInstanceState.putString("SEARCH_STRING", SEARCH_STRING);	
		savedInstanceState.putBoolean("bfSEARCHMODE", bfSEARCHMODE);
		
		savedInstanceState.putString("SEARCH_STORE", SEARCH_STORE);
		
		savedInstanceState.putString("SEARCH_STORE_NAME", SEARCH_STORE_NAME);
		savedInstanceState.putInt("CROSSOFF_ITEMS", vCROSSOFF);
		
		savedInstanceState.putBoolean("TEXTWATCHER", bfDisableMoneyFormat);
		savedInstanceState.putInt("TOOLBAR", vToolbar);
	}

	private void setup_tabs() {

		// When utils.isTabbedInterface accepts the interface setting, the tab row is hidden and
		// bfShowTabBar cleared, which makes the back key finish at once instead of asking.
		if (utils.isTabbedInterface(mDbHelper.pop_settings_int("Interface Settings", "M"))) {
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			bfShowTabBar = false;
		}
		
		vFONTTB = utils.getTabbarFont(displayFont);
		Constants.setFONTTB(vFONTTB);

		// vOPTIONS is cleared here and replaced with the tab names at the end.
		vOPTIONS.clear();

		// one flag per tab, padded so that missing flags count as visible
		String vVISIBLE = mDbHelper.visibleTabs()+"111111111111";
		
		// With a font above 10 each name is padded with one space on both sides.
		String vSPACE = "";
		
		if(vFONTTB > 10) vSPACE = " ";

		// One pass per entry of Constants.TABS, each a view id and tab number; the same index
		// picks the name and visibility flag, so visibleTabs '101' hides the second tab unless it
		// is tab 11 or this screen's tab.
		for (int x = 0; x < Constants.TABS.length; x++) {
			
			final int id = Constants.TABS[x][0];
			final int tab = Constants.TABS[x][1];
			
			String name = vSPACE + Constants.TABNAMES[x] + vSPACE;			
	        
			// The listener captures tab rather than x, so each button launches its own tab.
			findViewById(id).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { run_tab(tab); } });
			((Button) findViewById(id)).setText(name);
			((Button) findViewById(id)).setTextSize(vFONTTB);

			int visibility = vVISIBLE.substring(x, x+1).equals("0") ? View.GONE : View.VISIBLE;
			// the settings tab is always shown
			if(tab == 11) visibility = View.VISIBLE;
			
			findViewById(id).setVisibility(visibility);

			if(bfShowButtons) findViewById(id).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_change));
			else findViewById(id).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_change_text));
			
			// This screen's own tab is always shown and drawn bold italic in white.
			if (tab == THIS_TAB) {

				Button button = (Button) findViewById(id);
				button.setTypeface(null, Typeface.BOLD_ITALIC);
				button.setVisibility(View.VISIBLE);
				button.setTextColor(Color.WHITE);					

			}
			
		}
		
		// When this screen's tab sits past the fifth, the bar scrolls to its right end; post runs
		// the scroll after the view has been laid out.
		if(THIS_TAB > 5) {
			
			final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.svTabs);

		    sv.post(new Runnable() {
		        @Override
		        public void run() {
		            sv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		        }
		    });			
			
		}

		display_scrollBars();
		
		// vTABS keeps an array copy of the tab names for the tab options menu.
		vOPTIONS = mDbHelper.setup_vtabs();
		
		vTABS = vOPTIONS.toArray(new String[vOPTIONS.size()]);	
		
	}

	private void run_tab(int tab) {
		
		// Every call beeps first, even for numbers that launch nothing.
		playBeepSoundAndVibrate();

		Intent myIntent = null;
		
		// 99 exits the screen without launching anything.
		if(tab == 99) {
			exit_module(); 
			return;
		} else if (tab==7) {
			myIntent = new Intent(this, Tasks.class);
		} else if (tab==2) {
			myIntent = new Intent(this, Inventory.class);
		} else if (tab==3) {
			myIntent = new Intent(this, Menus.class);
		} else if (tab==4) {
			myIntent = new Intent(this, Recipes.class);
		} else if (tab==5) {
			myIntent = new Intent(this, Coupons.class);
		} else if (tab==11) {
			myIntent = new Intent(this, Settings.class);
		} else if (tab==8) {
			myIntent = new Intent(this, History.class);
		} else if (tab == 10 || tab == 12 || tab == 9) {
			myIntent = new Intent(this, More.class);
			myIntent.putExtra("run_mode", tab);
		} else if (tab == 6) {	
			
			// Android 1.x ("1.5", "1.6") takes the web fallback; "10" and later are not 1.x.
			if(Build.VERSION.RELEASE.startsWith("1.")) {
				pause(true,"", "Cell Fire requires Android Version 2.0 or higher for full functionality!");
				myIntent = new Intent(this, cellfire_web.class);
			} else {
				myIntent = new Intent(this, Cellfire.class);
			}
			
		} else return;

		// Sync polling stops before another screen opens.
		stopShare();
		
		displayFont = mDbHelper.pop_font();
		vFONTTB = utils.getTabbarFont(displayFont);	
		Constants.setFONTTB(vFONTTB);

		// Marks the settings launch so RETURN_FROM_TAB reloads and compares settings.
		if(tab == 11) bfSETTINGS = true;
		
		// The result comes back as RETURN_FROM_TAB, whose run_mode can chain straight into another
		// tab.
		startActivityForResult(myIntent, RETURN_FROM_TAB);

	}

	private void get_settings() {

		// Loads every display and behaviour setting into fields; it is rerun after returning from
		// settings so the fields can be compared.
		TABS_SETTINGS = mDbHelper.visibleTabs();

		bfDisplayNormal = mDbHelper.isset_settings("Display Name, Brand", "C");
		bfDisplayNote = mDbHelper.isset_settings("Display Item Notes", "C");	

		bfDisplayPrices = mDbHelper.isset_settings("Display Prices", "C");

		// Picture size is forced to 0 whenever pictures are turned off.
		vPICSIZE = mDbHelper.rInt(mDbHelper.pop_settings("Display Pictures Size", "M"));
		if(!mDbHelper.isset_settings("Display Pictures", "C")) vPICSIZE = 0;
		bfClickNameOnly = mDbHelper.isset_settings("Tap Quantity to deduct from list.", "C");
		bfVibrate = mDbHelper.isset_settings("Vibrate on key press", "C");
		bfDisableSwipe = mDbHelper.isset_settings("Disable Swipe Motion", "C");
		bfDisableMoneyFormat = mDbHelper.isset_settings("Disable Automatic Money Format", "C");
		bfDisplayScrollbar = mDbHelper.isset_settings("Display Scroll Bars", "C");
		bfIGNORE_CASE = mDbHelper.isset_settings("Ignore case in lists", "C");
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
		bfClearSearch = mDbHelper.isset_settings("Clear Search on Tap", "C");
		bfShopSearch = mDbHelper.isset_settings("Display Search when Shop screen opens.", "C");
		bfShowTabBar = mDbHelper.isset_settings("Display Search when Shop screen opens.", "C");
		bfSmartTap = mDbHelper.isset_settings("Enable Smart-Tap", "C");

		// Only changes the window flag when the wanted state differs from the current one.
		set_window_awake(mDbHelper.isset_settings("Keep Shop screen awake", "C"));

		vEQUIVDISPLAY = mDbHelper.rInt(mDbHelper.pop_settings("Display Equivalent Products", "M"));
		displayChecked = mDbHelper.rInt(mDbHelper.pop_settings("Display Checked Products", "M"));
		vCROSSOFF = mDbHelper.rInt(mDbHelper.pop_settings("Display Checked Products Color", "M"));
		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));
		vSearchToolbars = mDbHelper.rInt(mDbHelper.pop_settings("Display Toolbars on Search", "M"));

		bfShowButtons = mDbHelper.isset_settings("Interface Buttons", "C");
		bfLocationBelow = mDbHelper.isset_settings("Display Location Below Name", "C");

		showMore = mDbHelper.pop_settings("More Details", "M");

		displayFont = mDbHelper.pop_font();
		Constants.setFONTTB(utils.getTabbarFont(displayFont));

		vNotifyShop = utils.rInt(mDbHelper.pop_settings("Display List in Notification Bar", "M"));
		utils.setMessageSize(mDbHelper.isset_settings("Set Message Size to Big", "C"));

		// Read early and applied to vUSIZE further down only when not empty.
		String vTEMP = mDbHelper.pop_settings("Set Quantity Display Size", "M");

		vWEIGHT_SYMBOL = mDbHelper.pop_settings("Set Symbol for Weight", "M");

		// An empty weight symbol falls back to lb(s).
		if(vWEIGHT_SYMBOL==null || vWEIGHT_SYMBOL.length()==0) vWEIGHT_SYMBOL="lb(s)";
		
		set_orientation();

		// Only turns headers on, never off, so a restored or chosen header view survives a
		// settings reload.
		if (!bfDisplayCat)
			bfDisplayCat = mDbHelper.isset_settings("Display Categories on Start", "C");
		// Negative values count as 0, show checked rows.
		if (displayChecked < 0) displayChecked = 0;
		// A user choice of 1 or 2 from menu_show_ck outranks the stored setting.
		if (udisplayChecked > 0) displayChecked = udisplayChecked;
		
		// Tax rates and inventory counts are loaded before the notification is refreshed below.
		setTaxRate();
		loadInv();

		if(vTEMP!=null && vTEMP.length() > 0) vUSIZE = vTEMP;

		FMT_SYMBOL = mDbHelper.pop_settings("CURRENCY_SYMBOL", "S");

		// An empty currency setting falls back to US.
		if(FMT_SYMBOL.length()==0) FMT_SYMBOL = "US";

		vDECIMAL_PLACES = mDbHelper.get_decimal_places();
		
		// With no decimal places the price dialog skips the currency watcher.
		if(vDECIMAL_PLACES == 0) bfDisableMoneyFormat = true;

		Locale locale = utils.getLocale(FMT_SYMBOL);
		vMONEY_SYMBOL = utils.getSymbol(FMT_SYMBOL);

		if(locale == null) {
			FMT_STRING = NumberFormat.getNumberInstance();
		} else {
			FMT_STRING = NumberFormat.getNumberInstance(Locale.US);
		}

		// Equal minimum and maximum make every amount show exactly vDECIMAL_PLACES digits.
		FMT_STRING.setMaximumFractionDigits(vDECIMAL_PLACES);				
		FMT_STRING.setMinimumFractionDigits(vDECIMAL_PLACES);
		
		// A notification mode above 0 refreshes the notification; 0 removes it.
		if(vNotifyShop > 0) {
			notify_user(true);
		} else {
			notify_user(false);
		}
		
		// Polling period in seconds, or -1 without a profile.
		vTIMELOOP = isShopPollingSet();

	}	
	
	private void set_screen_elements(int nIO_ID) {

		// Starts from a base state, with plus/minus off and the tab-specific buttons hidden, then
		// reveals buttons per tab.
		toggle_plus(View.GONE);

		if(bfProKey) btnScard.setVisibility(View.VISIBLE);
		btnLocation.setVisibility(View.GONE);
		btnStock.setVisibility(View.GONE);
		btnIloc.setVisibility(View.GONE);
		btnEquiv.setVisibility(View.GONE);
		btnGluten.setVisibility(View.GONE);
		btnSort.setVisibility(View.GONE);
		btnShare.setVisibility(View.GONE);
		btnUndo.setVisibility(View.GONE);
		tvFilterName.setVisibility(View.GONE);
		btnCatalog.setVisibility(View.VISIBLE);
		btnSortPrices.setVisibility(View.GONE);

		// Setup Toolbar is a string of flags: index 1 scan, 2 search, 3 undo, 4 share, 5 alpha, 6
		// category, 7 filter, 8 sort, 9 plus/minus; any character other than 0 shows the button.
		String vBUTTONS = mDbHelper.pop_settings("Setup Toolbar", "M");		

		// flags up to index 9 are read below
		if(vBUTTONS.length() < 10) vBUTTONS += "111111111111";

		int vSearch = vBUTTONS.substring(1,2).equals("0") ? View.GONE : View.VISIBLE;
		int vSearch2 = vBUTTONS.substring(2,3).equals("0") ? View.GONE : View.VISIBLE;
		int vUndo = vBUTTONS.substring(3,4).equals("0") ? View.GONE : View.VISIBLE;
		int vShare = vBUTTONS.substring(4,5).equals("0") ? View.GONE : View.VISIBLE;
		int vAlpha = vBUTTONS.substring(5,6).equals("0") ? View.GONE : View.VISIBLE;
		int vCat = vBUTTONS.substring(6,7).equals("0") ? View.GONE : View.VISIBLE;
		int vFilter = vBUTTONS.substring(7,8).equals("0") ? View.GONE : View.VISIBLE;
		int vSort = vBUTTONS.substring(8,9).equals("0") ? View.GONE : View.VISIBLE;			
		int vPlus = vBUTTONS.substring(9,10).equals("0") ? View.GONE : View.VISIBLE;

		// Reset on every call so the lower list-tab value does not carry to other tabs.
		SWIPE_MIN_DISTANCE = 120;

		findViewById(R.id.llCount).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_cart).setVisibility(View.GONE);
		tvList.setVisibility(View.VISIBLE);
		tvCount.setVisibility(View.VISIBLE);

		btnScan.setVisibility(vSearch);
		btnSearch.setVisibility(vSearch2);
		btnUndo.setVisibility(vUndo);
		btnShare.setVisibility(vShare);
		btnAlpha.setVisibility(vAlpha);
		btnCategory.setVisibility(vCat);
		btnFilter.setVisibility(vFilter);
		btnSort.setVisibility(vSort);
		btnPlus.setVisibility(vPlus);

		btnCalc.setVisibility(View.VISIBLE);

		// The catalog tab shows undo only after an add armed it, and shows the equivalent and
		// gluten filters.
		if(CURRENT_TAB == SHOP_ADD) {	//Add products
			if(bfUndoADD) { btnUndo.setVisibility(vUndo); set_undo(false); }
			if(bfProKey) btnSortPrices.setVisibility(View.VISIBLE);
			btnEquiv.setVisibility(View.VISIBLE);
			btnGluten.setVisibility(View.VISIBLE);
			btnCatalog.setVisibility(View.VISIBLE);
		} else if(CURRENT_TAB==SHOP_SHOP) { // Shop
			btnUndo.setVisibility(vUndo);
			btnSort.setVisibility(vSort);
			btnShare.setVisibility(vShare);
			if(bfProKey) btnSortPrices.setVisibility(View.VISIBLE);
			// When tapping the quantity deducts, swipes on the list need only 50 pixels.
			if(bfClickNameOnly) SWIPE_MIN_DISTANCE = 50;
		} else if(CURRENT_TAB==SHOP_CART) { // Cart
			// The cart replaces the list/cart count line with its totals panel and hides scan,
			// undo, equivalents and search.
			findViewById(R.id.ll_cart).setVisibility(View.VISIBLE);
			tvList.setVisibility(View.INVISIBLE);
			tvCount.setVisibility(View.INVISIBLE);
			btnScan.setVisibility(View.GONE);	
			btnUndo.setVisibility(View.GONE);
			btnEquiv.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);	

		} else if(CURRENT_TAB==SHOP_STOCK) { // Check Inventory
			// The stock tab always starts at the location named Home, or the fallback getLocation
			// picks, and reloads the current inventory group.
			CURRENT_LOCATION = getLocation("Home");
			vILOC = mDbHelper.current_iloc();
			setup_iloc();
			btnLocation.setVisibility(View.VISIBLE);
			btnStock.setVisibility(View.VISIBLE);
			if(bfProKey) btnIloc.setVisibility(View.VISIBLE);
			btnScan.setVisibility(View.GONE);
			btnAlpha.setVisibility(View.GONE);
			btnFilter.setVisibility(View.GONE);
			btnSort.setVisibility(View.GONE);	
			btnEquiv.setVisibility(View.GONE);
			btnCalc.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
			btnScard.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
			btnUndo.setVisibility(View.GONE);
			btnCatalog.setVisibility(View.GONE);
		}		

		btnAlpha.setText(CURRENT_ALPHA);

	}

	private void fillData(int nIO_ID, boolean bfSwipe) {

		// Dispatches on CURRENT_TAB; with nIO_ID -1 the list scrolls back to the row remembered
		// for that tab, and a product id instead lets the tab's fill locate that product.
		int nRETURN_ROW = 0;

		if(CURRENT_TAB == SHOP_ADD) {	//Add Products
			fillShopAdd(nIO_ID, bfSwipe);
			nRETURN_ROW = vLAST_SHOPADD;
		} else if (CURRENT_TAB==SHOP_SHOP) { // Shop
			fillShopShop(nIO_ID, bfSwipe);
			nRETURN_ROW = vLAST_SHOPSHOP;
		} else if(CURRENT_TAB == SHOP_CART) { // Cart
			fillShopCart(nIO_ID, -1);
			nRETURN_ROW = vLAST_SHOPCART;
		} else if (CURRENT_TAB==SHOP_STOCK) { //Check Inventory
			fillShopStock(nIO_ID, -1);
			nRETURN_ROW = vLAST_SHOPSTOCK;
		}

		// Row 0 needs no scrolling, so only positive remembered rows are restored.
		if(nIO_ID == -1 && nRETURN_ROW > 0) {
			if(CURRENT_TAB == SHOP_ADD) {
				myListViewAdd.setSelection(nRETURN_ROW);						
			} else {
				myListView.setSelection(nRETURN_ROW);	
			}					
		}	

	}

	private void fillShopAdd(int nIO_ID, boolean bfSwipe) {

		// The catalog filter fragment must be rebuilt before the query is made.
		add_catalog_data();

		myListViewAdd.setFastScrollEnabled(false);
		myListViewAdd.setScrollingCacheEnabled(false);

		my_Cursor = mDbHelper.fillShopAdd(CURRENT_SHOPLIST, CURRENT_CATEGORY, CURRENT_ALPHA, bfDisplayCat, 
				SEARCH_STRING, SEARCH_STORE, EQUIV_STRING, vEQUIVDISPLAY, vGLUTEN_FREE, ADD_CATALOG, bfIGNORE_CASE);

		// startManagingCursor hands the new cursor to the activity, which deactivates and
		// requeries it with the activity lifecycle.
		manageCursor();

		String[] from = new String[] { "prod_barcode" };
		int[] to = new int[] { R.id.header };

		// Any fill while EQUIV_STRING is empty ends the equivalent search, including mode 1 still
		// waiting for its tap.
		if(EQUIVALENT > 0 && EQUIV_STRING.length()==0) equiv_cancel();
		
		// The gluten icon follows whether a gluten filter value is set.
		if(vGLUTEN_FREE.length()==0) display_gluten_icon(View.GONE);
		else display_gluten_icon(View.VISIBLE);

		myListViewAdd.setAdapter(new shopDisplayAdapterAdd(this, R.layout.found_row, my_Cursor, from, to, bfDisplayCat, 
				displayFont, vTEXT_COLOR, bfDisplayPrices, bfClickNameOnly, vSORT_PRICES, FMT_SYMBOL, vDECIMAL_PLACES, 
				vBCOLOR, vTCOLOR, vGCOLOR, EQUIVALENT, vPICSIZE, bfDisplayNote, setSize()+1, vUSIZE, vPRICE_START));	

		myListViewAdd.setFastScrollEnabled(true);
		myListViewAdd.setScrollingCacheEnabled(true);

		utils.setListDivider(myListViewAdd, vINTERFACE, vTEXT_COLOR);

		// For a product id the cursor is walked to find its row; if no row matches, the position
		// the cursor had before the walk is used.
		if(nIO_ID > -1) {

			int nRowPos = 0, vCOLUMNINDEX = my_Cursor.getColumnIndex("io_id");
			nRowPos = my_Cursor.getPosition();

			for(int x=0; x<my_Cursor.getCount(); x++) {

				my_Cursor.moveToPosition(x);

				if(my_Cursor.getInt(vCOLUMNINDEX)==nIO_ID) {

					nRowPos = my_Cursor.getPosition();
					break;

				}

			}

			myListViewAdd.setSelection(nRowPos);

		}

		// Counts are recalculated after every catalog fill, since adds change the list totals.
		show_count(0);

	}

	private void fillShopShop(int nIO_ID, boolean bfSwipe) {

		add_catalog_data();

		// Keeps the button text on Shopping List Headers while that view is active.
		if(CURRENT_CATEGORY.equals("Shopping List Headers")) CURRENT_DCATEGORY="Shopping List Headers";

		myListView.setFastScrollEnabled(false);
		myListView.setScrollingCacheEnabled(false);

		my_Cursor = mDbHelper.fillShop(CURRENT_SHOPLIST, CURRENT_CATEGORY, CURRENT_ALPHA, bfDisplayCat, 
				SEARCH_STRING, SEARCH_STORE, displayChecked, 0, "", ADD_CATALOG, bfIGNORE_CASE);

		manageCursor();

		String[] from = new String[] { "lcat_category" };
		int[] to = new int[] { R.id.header };

		boolean bfHeader = bfDisplayCat;

		boolean bfHeaderSetUp = false;

		// Shopping List Headers forces headers on and tells the adapter to group by list.
		if(CURRENT_CATEGORY.equals("Shopping List Headers")) { bfHeader = true; bfHeaderSetUp = true; }

		String vLIST = CURRENT_SHOPLIST;
		String vSTORES = "";

		// SQL list of the stores whose prices are shown
		if(!vLIST.equals("All Stores")) {

			vLIST = vLIST.replaceAll("'", "''");

			// Single quotes were doubled so a name like Joe's stays one SQL literal; without a
			// store filter Any Store rows are included, so Joe's gives ('Any Store', 'Joe''s').
			if(SEARCH_STORE.length()==0) {
				vSTORES = "('Any Store', '"+vLIST+"')";			
			} else {
				vSTORES = "( '"+vLIST+"' )";
			}
		}		


		myListView.setAdapter(new shopDisplayAdapter(this, R.layout.shop_row, my_Cursor, from, to, bfHeader, bfHeaderSetUp, vSTORES,
				displayFont, vTEXT_COLOR, vCROSSOFF, bfDisplayPrices, bfClickNameOnly, vSORT_PRICES, showMore,
				FMT_SYMBOL, vDECIMAL_PLACES, vBCOLOR, vTCOLOR, vGCOLOR, bfDisplayNote, displayChecked, vPICSIZE, setSize()+1, vUSIZE));	

		myListView.setFastScrollEnabled(true);
		myListView.setScrollingCacheEnabled(true);

		// Unlike fillShopAdd this needs a positive id; it scrolls to the product and loads its
		// quantity and name for a follow-up action.
		if(nIO_ID > 0) {

			if(my_Cursor.moveToFirst()) {
				int x = 0;
				do {

					if(my_Cursor.getInt(my_Cursor.getColumnIndex("io_id"))==nIO_ID) {
						myListView.setSelection(x);	
						loc_quantity = my_Cursor.getInt(my_Cursor.getColumnIndex("sl_quantity"));
						loc_name = my_Cursor.getString(my_Cursor.getColumnIndex("name"));

						// A scan arriving here checks the found row off through click_shop with no
						// smart-tap id.
						if(bfFromScan) {
							message("Checking off product!");
							click_shop(0L);
						}

						break;
					}
					x++;
				} while(my_Cursor.moveToNext());
			}		

			// Cleared even when the product was not found, so a later fill does not check anything
			// off.
			bfFromScan = false;

		}		

		show_count(0);

	}  

	private void fillShopCart(int xShowCOncount, int displayCheckMode) {
		// DIFFERENT INSTRUCTIONS to fill the Cart
		add_catalog_data();
		String xTMPStR = "";
		// Mode -1 limits the cart to checked rows; other values come from the preview popup and
		// are passed on to fillShop and the totals without the checked filter.
		if (displayCheckMode == -1) {
			xTMPStR = xTMPStR + " and ( " + "sl_crossed"
					+ " = \"V\" )";
		}
		my_Cursor = mDbHelper.fillShop(CURRENT_SHOPLIST, CURRENT_CATEGORY,
				CURRENT_ALPHA, bfDisplayCat, SEARCH_STRING, SEARCH_STORE, 0,
				displayCheckMode, xTMPStR, ADD_CATALOG, bfIGNORE_CASE);
		manageCursor();
		String[] from = { "lcat_category" };
		int[] to = { R.id.header };
		// create the adapter using the cursor pointing to the desired data as
		// well
		// as the layout information
		shopDisplayAdapterCart sfListAdapter = new shopDisplayAdapterCart(this,
				R.layout.found_row, my_Cursor, from, to, bfDisplayCat,
				displayFont, vTEXT_COLOR, vCROSSOFF, bfClickNameOnly,
				vDECIMAL_PLACES, vUSIZE, TAXRATE1, TAXRATE2, TAXRATE3, TAXRATE4);
		myListView.setAdapter(sfListAdapter);
		// Cart totals use the same mode as the rows shown.
		show_count_cart(displayCheckMode);
	}

	private void fillShopStock(int xCOnCount, int displayCheckMode) {
		String tmpstr = "";
		// With bfShowStockCk set, rows already checked into stock are hidden.
		if (bfShowStockCk) {
			tmpstr = " and ( sc_crossed is null or sc_crossed = \"\")";
		}
		my_Cursor = mDbHelper.fillShopStock(CURRENT_SHOPLIST, CURRENT_CATEGORY,
				bfDisplayCat, SEARCH_STORE, tmpstr);
		manageCursor();
		// create an array to specify the fields we want to display in the list
		String[] from = { "sc_crossed", "sc_quantity" };
		// create an array of the display item we want to bind our data to
		int[] to = { R.id.check1, R.id.qty };
		// create the adapter using the cursor pointing to the desired data as
		// well
		// as the layout information
		shopDisplayAdapterStock sfListAdapter = new shopDisplayAdapterStock(
				this, R.layout.shop_row_stock_cart, my_Cursor, from, to,
				bfDisplayCat, displayFont, vTEXT_COLOR, bfClickNameOnly,
				CURRENT_LOCATION, vUSIZE);
		myListView.setAdapter(sfListAdapter);
		myListView.setFastScrollEnabled(false);
		myListView.setFastScrollEnabled(true);
		// Stock shows only its row count.
		show_count_stock();
	}

	private void add_catalog_data() {
		// Reset first so a cleared catalog also drops the filter.
		ADD_CATALOG = "";
		if (CURRENT_CATALOG > 0) {
			CATALOG_NAME = mDbHelper
					.dbio_ret_rstring("select lmcat_name  from lshop, lmcat where lshop_mcat = lmcat._id  and lshop._id = "
							+ CURRENT_CATALOG);
			if (mDbHelper.vS(CATALOG_NAME).length() > 0) {
				// A catalog id with a name limits rows by lcat_mcat; id 4, for example, gives '
				// and ( lcat_mcat = 4)'.
				ADD_CATALOG = " and ( lcat_mcat = "
						+ CURRENT_CATALOG + ")";
			}
		}
	}

	private void show_count_stock() {
		// The spaces keep the cart count line blank but sized.
		tvList.setText("List: " + Integer.toString(my_Cursor.getCount()));
		tvCount.setText("                ");
	}

	private void show_count(int displayCheckMode) {
		// Calculates current shopping list count/total
		if (bfSEARCHMODE) {
			return;
		}
		double xTOT = 0.0;
		String cTOT = "";
		String lTOT = "";
		int xCOUNT = 0;
		String lCOUNT = "";
		String ztmp = "";
		xTOT = mDbHelper.db_sum_slist(set_list_query(), CURRENT_CATEGORY,
				displayCheckMode, " and ( sl_crossed != 'V')");
		// Unchecked rows give vLIST_COUNT and vLIST_TOTAL, while the displayed list line shows the
		// count of all rows with the unfiltered cart sum.
		xCOUNT = mDbHelper.count_shoppinglist(" and ( sl_crossed != 'V')");
		vLIST_COUNT = mDbHelper.rsInt(xCOUNT);
		vLIST_TOTAL = fmt_money(Double.toString(xTOT));
		lTOT = fmt_money(Double.toString(mDbHelper.db_sum_slist_cart(
				CURRENT_SHOPLIST, displayCheckMode, "")));
		mDbHelper.db_sum_slist(set_list_query(), CURRENT_CATEGORY,
				displayCheckMode, " and ( sl_crossed =  'V' )");
		ztmp = Double.toString(mDbHelper.db_sum_slist_cart(CURRENT_SHOPLIST,
				displayCheckMode, " and ( sl_crossed = 'V' )"));
		cTOT = fmt_money(ztmp);
		xCOUNT = mDbHelper.count_shoppinglist("");
		lCOUNT = Integer.toString(xCOUNT);
		notifyList = xCOUNT;
		// Checked rows give the cart count and total shown on the right.
		xCOUNT = mDbHelper.count_shoppinglist(" and ( sl_crossed =  'V' )");
		ztmp = Integer.toString(xCOUNT);
		notifyCart = xCOUNT;
		tvList.setVisibility(0);
		tvList.setText("List: " + lCOUNT + " - " + lTOT);
		tvCount.setText("Cart: " + ztmp + " - " + cTOT);
		vCART_TOTAL = cTOT;
		vCART_COUNT = ztmp;
		// With notification mode 1 the notification is removed once every list item is in the
		// cart, for example 5 of 5; other modes always refresh it.
		if (vNotifyShop == 1) {
			// Alert for SHOPPING CART NOTIFICATIONS?
			if (notifyCart == notifyList) {
				notify_user(false);
			} else {
				notify_user(true);
			}
		} else {
			notify_user(true);
		}
	}

	private void show_count_cart(int displayCheckMode) {
		// Calculates current shopping cart count/total
		double xTOT = 0.0;
		double cTOT = 0.0;
		double rTOT = 0;
		double couponTOT = 0;
		double taxTOT = 0;
		int couponCOUNT = 0;
		String couponColor = "";
		String chk = "All";
		String xTAX_TOTAL = "";
		String xCART_TOTAL = "";
		// The item count is the number of rows the cart cursor returned.
		String xCART_COUNT = utils.rsInt(my_Cursor.getCount());
		String sumQuery = " and ( sl_crossed = 'V' )";
		// Below 0 only checked rows are summed; otherwise the whole list.
		if (displayCheckMode < 0) {
			chk = "V";
		} else {
			sumQuery = "";
		}
		// Get Tax Total
		taxTOT = mDbHelper.db_sum_tax(CURRENT_SHOPLIST, CURRENT_CATEGORY, chk,
				displayCheckMode, true, TAXRATE1, TAXRATE2, TAXRATE3, TAXRATE4);
		// END Get Tax Total
		xTOT = mDbHelper.db_sum_slist_cart(CURRENT_SHOPLIST, displayCheckMode,
				sumQuery);
		rTOT = mDbHelper.db_raw_total("");
		couponTOT = mDbHelper.db_sum_coupons();
		couponCOUNT = mDbHelper.db_count_coupons();
		// CHECK COUPON TOT
		if (couponTOT != 0 && couponCOUNT != 0) {
			findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
			couponColor = "(" + mDbHelper.fmt(vDECIMAL_PLACES, couponTOT) + ")";
		} else {
			findViewById(R.id.ll_coupon).setVisibility(View.GONE);
		}
		// Pro users see the subtotal before tax.
		if (bfProKey) {
			xCART_TOTAL = mDbHelper.fmt(vDECIMAL_PLACES, xTOT);
			findViewById(R.id.ll_subtotal).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvSubTotal)).setText(xCART_TOTAL);
		}
		// Tax is only added when positive; the subtotal was formatted before this, so a subtotal
		// of 10.00 and tax of 0.80 shows 10.00 and a total of 10.80.
		if (taxTOT > 0) {
			xTOT = xTOT + taxTOT;
			cTOT = taxTOT;
			utils.fmt_money(FMT_SYMBOL, Double.toString(cTOT), true,
					vDECIMAL_PLACES);
		}
		xTAX_TOTAL = mDbHelper.fmt(vDECIMAL_PLACES, taxTOT);
		xCART_TOTAL = fmt_money(Double.toString(xTOT));
		TextView tvCount = (TextView) findViewById(R.id.cp_count);
		TextView tvTotA = (TextView) findViewById(R.id.cp_tot_coupons);
		TextView tvTaxRate = (TextView) findViewById(R.id.tax);
		TextView tvResult = (TextView) findViewById(R.id.tot_count);
		TextView tvTot = (TextView) findViewById(R.id.total);
		tvCount.setText(Integer.toString(couponCOUNT));
		tvResult.setText(xCART_COUNT);
		tvTotA.setText(couponColor);
		tvTaxRate.setText(xTAX_TOTAL);
		tvTot.setText(xCART_TOTAL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		runOptions(0);
		return(false);
	}

	private void runOptions(int preOP) {
		// Builds the option list for the current tab, or for a sub-menu code, and shows it through
		// RET_POP_OPTIONS, or RET_POP_LOPTIONS for the tab list; separator lines are plain entries
		// that match no label.
		String step = "Select", prompt = "";
		tb_click();
		vOPTIONS.clear();
		int returnCode = RET_POP_OPTIONS;
		int childOP = -2;
		// preOP 0 is the main menu; its entries differ per tab.
		if (preOP == 0) {
			// OPTIONS BEGIN
			// determine for current tab type
			if (CURRENT_TAB == SHOP_ADD) {
				// no extra options for the catalog tab
			} else if (CURRENT_TAB == SHOP_SHOP) { // shopping list
				// Set Menu Options
				vOPTIONS.add("Clear List");
				vOPTIONS.add("Move to new list");
				if (bfProKey) vOPTIONS.add("Redistribute List"); // PRO
				vOPTIONS.add("Reprice List");
				vOPTIONS.add("----------");
				vOPTIONS.add("Save List");
				vOPTIONS.add("Load List");
				vOPTIONS.add("----------");
				vOPTIONS.add("Check All");
				vOPTIONS.add("Uncheck All");
				vOPTIONS.add("----------");
				if (bfProKey) vOPTIONS.add("Add Recipe"); // PRO
				vOPTIONS.add("History");
			} else if (CURRENT_TAB == SHOP_CART) {
				vOPTIONS.add("Clear Cart ");
				vOPTIONS.add("----------");
				vOPTIONS.add("Normal ");
				vOPTIONS.add("Preview Price");
				vOPTIONS.add("Preview Store");
				vOPTIONS.add("Enter prices from Receipt");
				vOPTIONS.add("----------");
			} else if (CURRENT_TAB == SHOP_STOCK) {
				vOPTIONS.add("Stock to Inventory");
				vOPTIONS.add("Stock to Store");
				vOPTIONS.add("----------");
				vOPTIONS.add("Check All");
				vOPTIONS.add("Uncheck All");
				if (!bfShowStockCk) {
					vOPTIONS.add("Hide Checked");
				} else {
					vOPTIONS.add("Show Checked");
				}
				vOPTIONS.add("----------");
			}
			// add default options to all screen options
			vOPTIONS.add("Toggle Toolbar");
			vOPTIONS.add("----------");
			vOPTIONS.add("Getting Started");
			vOPTIONS.add("Help");
		}
		else if (preOP == SMT_CHECKED) {
			step = "Display Checked Products";
			vOPTIONS.add("Show Checked");
			vOPTIONS.add("Hide Checked");
			vOPTIONS.add("Move to Bottom");
		} else if (preOP == SMT_SENDLIST) {
			vOPTIONS.add("Send to Buddy");
			vOPTIONS.add("Share List");
		} else if (preOP == SMT_TOOLBAR) {
			vOPTIONS.add("Scan");
			vOPTIONS.add("Search");
			vOPTIONS.add("Undo");
			vOPTIONS.add("Share");
			vOPTIONS.add("Alpha");
			vOPTIONS.add("Category");
			vOPTIONS.add("Filter");
			vOPTIONS.add("Sort");
			vOPTIONS.add("Plus/Minus");
		} else if (preOP == RET_POP_LOPTIONS) {
			for (String VT : vTABS) {
				vOPTIONS.add(VT);
			}
			returnCode = RET_POP_LOPTIONS;
			childOP = -1;
			step = "Select";
		}
		// Recorded so runOptions_pt2 can offset the chosen index by the sub-menu code.
		LAST_OPTION = preOP;
		popup_module(returnCode, step, vOPTIONS
				.toArray(new String[vOPTIONS.size()]), prompt, childOP, false,
				false, false);
	}

	private void popup_set(int returnCode, int value, int additionalNo,
			String retValue) {
		popup_return(value, additionalNo, retValue);
	}

	private void tb_toggle(boolean useToggle) {
		// utils.tb_toggle returns the new visibility state, which is kept in bfToolbarState.
		bfToolbarState = utils.tb_toggle(llToolbar, useToggle, bfToolbarState);
	}

	private void tb_click() {
		// Only toolbar mode 2 reacts: it marks the toolbar shown and toggles it after each button
		// press.
		if (vToolbar == 2) {
			bfToolbarState = true;
			tb_toggle(true);
		}
	}

	private void runOptions_pt2(int POPUP_REQUEST, int ZPOS, String RETVAL) {
		// ZPOS is the chosen index and RETVAL its text; options are matched by text per tab, so a
		// label can act differently per tab and a label missing from a branch does nothing.
		int wID = 0;
		// SETTING ID OF STEP
		if (LAST_OPTION > 0) {
			wID = LAST_OPTION + ZPOS + 1;
		} else {
			wID = ZPOS + 1;
		}
		// Only codes 301 to 329 go to toolbar_options; main-menu indices give small codes and fall
		// through to the text matches.
		if ((wID > 300) && (wID < 330)) {
			toolbar_options(wID);
		} else if (RETVAL.equals("Getting Started")) {
			view_hint(true);
		} else if (RETVAL.equals("Help")) {
			menu_help();
		} else if (CURRENT_TAB == SHOP_ADD) {
			if (RETVAL.equals("Toolbar Options")) {
				runOptions(SMT_TOOLBAR);
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			}
		} else if (CURRENT_TAB == SHOP_SHOP) {
			if (RETVAL.equals("Load List")) {
				menu_load_list();
			} else if (RETVAL.equals("Add Recipe")) {
				menu_add_recipe(0);
			} else if (RETVAL.equals("Clear List")) {
				menu_clear_list(1);
			} else if (RETVAL.equals("Save List")) {
				menu_save_list();
			} else if (RETVAL.equals("Reprice List")) {
				popup_reprice();
			} else if (RETVAL.equals("Move to new list")) {
				menu_move_list();
			} else if (RETVAL.equals("Display Checked Products")) {
				runOptions(SMT_CHECKED);
			} else if (RETVAL.equals("Check All")) {
				menu_check(true);
			} else if (RETVAL.equals("Uncheck All")) {
				menu_check(false);
			} else if (RETVAL.equals("Redistribute List")) {
				menu_least_cost();
			} else if (RETVAL.equals("Toolbar Options")) {
				runOptions(SMT_TOOLBAR);
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			} else if (RETVAL.equals("Show Checked")) {
				menu_show_ck(0);
			} else if (RETVAL.equals("Hide Checked")) {
				menu_show_ck(1);
			} else if (RETVAL.equals("Move to Bottom")) {
				menu_show_ck(2);
			} else if (RETVAL.equals("History")) {
				sub_history();
			}
		} else if (CURRENT_TAB == SHOP_CART) {
			if (RETVAL.equals("Clear Cart ")) {
				menu_clear_list(2);
			} else if (RETVAL.equals("Normal ")) {
				findViewById(R.id.llSubtitle).setVisibility(View.GONE);
				fillShopCart(0, -1);
			} else if (RETVAL.equals("Preview Price")) {
				menu_preview_cart(0);
			} else if (RETVAL.equals("Preview Store")) {
				menu_priceplan(2);
			} else if (RETVAL.equals("Enter prices from Receipt")) {
				menu_toggle_receipt_entry();
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			}
		} else if (CURRENT_TAB == SHOP_STOCK) {
			if (RETVAL.equals("Stock to Inventory")) {
				ask_how_to_stock_cart();
			} else if (RETVAL.equals("Stock to Store")) {
				stock_the_cart_to_store();
			} else if (RETVAL.equals("Check All")) {
				menu_check(true);
			} else if (RETVAL.equals("Uncheck All")) {
				menu_check(false);
			} else if (RETVAL.equals("Hide Checked")) {
				menu_toggle_stock_checked();
			} else if (RETVAL.equals("Show Checked")) {
				menu_toggle_stock_checked();
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			}
		}
		// END TABS MENU
	}

	private void toolbar_options(int wID) {
		// 301 = scan, 302 = search, etc
		switch ((wID - 300)) {
		// wID - 300 gives 1 to 9 for the nine SMT_TOOLBAR entries in menu order; 0 and any other
		// value show help.
		case 1:
			scanBarcode();
			break;
		case 2:
			sub_search(false);
			break;
		case 3:
			undo();
			break;
		case 4:
			popupShareData();
			break;
		case 5:
			popup_alpha(true);
			break;
		case 6:
			popupCategory();
			break;
		case 7:
			popup_filter(3);
			break;
		case 8:
			popup_sort();
			break;
		case 9:
			// The same step as the plus button: pre-increment, with toggle_plus turning 3 back to
			// 0.
			bfPlus++;
			toggle_plus(bfPlus);
			break;
		case 0:
			menu_help();
			break;
		default:
			menu_help();
			break;
		}
	}

	private void ask_how_to_stock_cart() {
		// Determines if the list will be stocked with the prices on the
		// shopping list or not.
		String CUR_SHOP = "";
		String xTMPSTR = "";
		String tOPT7 = "";
		Intent xIB;
		// Reads the price plan of the stored SHOP_LIST; with no plan or plan 0 it asks about
		// saving default prices and continues from RET_SAVE_DEFAULT, otherwise it stocks at once.
		CUR_SHOP = mDbHelper.pop_settings("SHOP_LIST", "S");
		tOPT7 = mDbHelper.dbl_priceplan(CUR_SHOP);
		// Marked unsaved so the stocking run writes history once.
		bfHistorySaved = false;
		if ((tOPT7 == null) || (tOPT7.equals("0"))) {
			xTMPSTR = "Save to Default Prices?";
			xIB = new Intent(this, zalert.class);
			xIB.putExtra("alert_how", 2);
			xIB.putExtra("alert_string", xTMPSTR);
			startActivityForResult(xIB, RET_SAVE_DEFAULT);
		} else {
			stock_the_cart(true, true);
		}
	}

	private void menu_preview_cart(int displayCheckMode) {
		preview_cart(displayCheckMode, CURRENT_SHOPLIST);
	}

	private void menu_help() {
		// Picks the help heading and file for the current tab; the list tab keeps the defaults.
		String heading = "Shopping @";
		String file = "h_shop";
		if (CURRENT_TAB == SHOP_ADD) {
			heading = "Catalog for";
			file = "h_shop_add";
		} else if (CURRENT_TAB == SHOP_CART) {
			heading = "Shopping Cart";
			file = "h_shop_cart";
		} else if (CURRENT_TAB == SHOP_STOCK) {
			heading = "Stock Inventory";
			file = "h_shop_stock";
		}
		display_help(false, heading, file);
	}

	private void display_help(boolean getStarted, String heading, String file) {
		Intent xIB = new Intent(this, help.class);
		xIB.putExtra("HHOW", 1);
		xIB.putExtra("HFILE", file);
		xIB.putExtra("HTITLE", heading);
		xIB.putExtra("DIALOG", getStarted);
		startActivity(xIB);
	}

	private void view_hint(boolean force_hint) {
		// Counts openings in HINT_SHOP: stored counts 0 and 1 become 1 and 2 and show the hint, so
		// the first two starts show it; afterwards only force_hint does.
		int c = mDbHelper.rInt(mDbHelper.pop_settings("HINT_SHOP", "S"));
		if (c < 2) {
			c++;
			mDbHelper.put_settings("HINT_SHOP", mDbHelper.rsInt(c), "S");
			force_hint = true;
		}
		if (force_hint) {
			run_help_dialog("hh_shop.hlp");
		}
	}

	private void save_history() {
		// Self-executing via public variables
		if (!bfHistorySaved) {
			boolean bfBUDDY = false;
			// A store filter marks the history entry with bfBUDDY.
			if (SEARCH_STORE.length() > 0) {
				bfBUDDY = true;
			}
			mDbHelper.db_store_history(CURRENT_SHOPLIST, bfBUDDY);
		}
		bfHistorySaved = true;
	}

	/**
	 * Offers a plain clear (index 0) or saving then clearing (index 1).
	 */
	private void menu_clear_list(int displayCheckMode) {
		String verb = "";
		int RETID = RET_CLEAR_LIST;
		// Mode 2 comes from the cart menu and answers through RET_CLEAR_CART; any other mode
		// answers through RET_CLEAR_LIST.
		if (displayCheckMode == 2) {// Clear Cart
			verb = "Clear Cart";
			RETID = RET_CLEAR_CART;
		} else {
			verb = "Clear List";
		}
		popup_module(RETID, verb, (new String[] {
				verb, "Save Prices & History then " + verb }), "", 0, false,
				false, false);
	}

	private void clear_list_pt2(int displayCheckMode, String response) {
		// BUDDY = SEARCH_STORE
		if (displayCheckMode == 0) {
			mDbHelper.clear_shoppinglist(CURRENT_SHOPLIST, SEARCH_STORE);
		} else {
			save_history();
			mDbHelper.db_prep_stock(CURRENT_SHOPLIST, SEARCH_STORE);
			stock_the_cart(false, true);
		}
		fillData(-1, false);
	}

	private void clear_cart_pt2(int displayCheckMode, String response) {
		// History is saved whichever option was picked; index 0 empties the cart and, on the stock
		// tab, steps back to the cart.
		save_history();
		if (displayCheckMode == 0) {
			mDbHelper.db_clear_cart(CURRENT_SHOPLIST, SEARCH_STORE, "true");
			if (CURRENT_TAB == SHOP_STOCK) {
				run_button(0, true);
			}
		} else if (displayCheckMode == 1) {
			mDbHelper.db_prep_stock(CURRENT_SHOPLIST, SEARCH_STORE);
			stock_the_cart(false, true);
		}
		fillData(-1, false);
	}

	private void menu_save_list() {
		// Saving starts by offering existing saved-list names and a field for a new one.
		show_saved_lists();
	}

	private void save_list(String vWhichList) {
		mDbHelper.db_save_savedlist(CURRENT_SHOPLIST, vWhichList);
		message("List Saved");
	}

	private void menu_check(boolean doit) {
		// The stock tab checks rows of the shopping cart table; other tabs check list rows of the
		// current list under the store filter.
		if (CURRENT_TAB == SHOP_STOCK) {
			mDbHelper.crossoff_shoppingcart_all(doit);
		} else {
			mDbHelper.crossoff_shoppinglist_all(CURRENT_SHOPLIST, SEARCH_STORE,
					doit);
		}
		if (doit) {
			message("All Checked!");
		} else {
			message("All Unchecked!");
		}
		fillData(-1, false);
	}

	private void scanBarcode() {
		Intent xIB;
		xIB = new Intent(this, scanner.class);
		// The result returns as RET_SCAN_RESULT.
		startActivityForResult(xIB, RET_SCAN_RESULT);
	}

	private void getScard() {
		Cursor mySql = null;
		boolean popit = false;
		// Finds the card linked to the current list by name; only a card that also exists in
		// lscard is found.
		mySql = mDbHelper
				.dbio_rselect("select lshop_scard from lshop, lscard where lshop_scard = lscard_name and lshop_name = "
						+ mDbHelper.add_smquotes(CURRENT_SHOPLIST));
		// A null cursor or one without rows both mean no linked card.
		if (mySql != null) {
			if (mySql.moveToFirst()) {
				popit = true;
			}
		}
		if (popit) {
			// use name show details
			String name = mySql.getString(mySql
					.getColumnIndex("lshop_scard"));
			popupScard_pt2(name);
		} else {
			message("No linked shopping card!");
		}
		mDbHelper.close_cursor(mySql);
	}

	private void displayScard(String bcode, String name, String tnum,
			String snotes) {
		Intent xIB;
		xIB = new Intent(this, barcodeDisplay.class);
		xIB.putExtra("BARCODE", bcode);
		xIB.putExtra("TITLE", name);
		xIB.putExtra("TEL", tnum);
		xIB.putExtra("NOTES", snotes);
		startActivity(xIB);
	}

	private void popupScard() {
		String sstr[];
		// Offers every stored card name in id order.
		sstr = mDbHelper
				.dbio_ret_string_array("lscard_name",
						"lscard_name", "lscard",
						"1=1", "lscard._id", null);
		popup_module(RET_POP_SHOPCARD, "Shopping Card", sstr, "", 0, false, false, false);
	}

	private void popupScard_pt2(String RETVAL) {
		String name, tnum, snotes, bcode;
		// select scards record and jump to scard details
		Cursor mySql = null;
		// Shows the barcode screen for the first card with the chosen name; no match shows
		// nothing.
		mySql = mDbHelper.dbio_rselect("select * from lscard where lscard_name = "
				+ mDbHelper.add_smquotes(RETVAL));
		if (mySql != null) {
			if (mySql.moveToFirst()) {
				name = mySql.getString(mySql
						.getColumnIndex("lscard_name"));
				bcode = mySql.getString(mySql
						.getColumnIndex("lscard_barcode"));
				tnum = mySql.getString(mySql
						.getColumnIndex("lscard_telnum"));
				snotes = mySql.getString(mySql
						.getColumnIndex("lscard_notes"));
				displayScard(bcode, name, tnum, snotes);
			}
		}
		mDbHelper.close_cursor(mySql);
	}

	private void menu_show_ck(int filter) {
		// Stored in both fields so a choice of 1 or 2 survives get_settings after returning from
		// settings.
		displayChecked = filter;
		udisplayChecked = filter;
		fillData(-1, false);
	}

	private void menu_send_list(int mode) {
		String email = "";
		
		// Mode 1 requires an active buddy and looks up that buddy's email before sending;
		// send_list then builds the records from my_Cursor.
		if ( mode == 1 ) {
			if ( active_buddy() ) {
				Cursor mCursor = mDbHelper.dbio_select( "*", "buddy", "buddy_active = \"true\"" , "");
			
				if (mCursor != null && mCursor.moveToFirst()) {
					email = vS(mCursor.getString(mCursor.getColumnIndex("buddy_email")));
				}
				
				mDbHelper.close_cursor( mCursor );
			}
		}
		
		send_list( mode , email, 0 );
	}
	
	private void menu_import_list(int mode) {
		Intent i;
		int iNUM;
		
		// Removes the import notification before the import runs.
		cancelNotify(998);
		
		// Starts the backup screen in run mode 251; with an active buddy, mode 2 asks it to load
		// the list named Auto Load and returns through RET_NOTIFY_IMPORT_PT2, which
		// onActivityResult ignores.
		i = new Intent(this, backup_control.class);
		i.putExtra( "run_mode" , 251  );
		
		iNUM = RET_IMPORT_LIST;
		
		if ( active_buddy() ) {
			if ( mode == 2 ) {
				i.putExtra( "LOAD_LIST" , "Auto Load"  );
				iNUM = RET_NOTIFY_IMPORT_PT2;
			} else {
				i.putExtra( "LOAD_LIST" , ""  );
			}
		}
		
		startActivityForResult(i, iNUM);
	}
	
	private void menu_equiv() {
		// Toggles equivalent search: the first use arms mode 1 and waits for a catalog tap, the
		// second cancels and reloads.
		if (EQUIVALENT > 0) {
			equiv_cancel();
			fillData(-1, false);
		} else {
			set_equiv(true);
			EQUIVALENT = 1;
			message( "Tap item to find equivalents for!" );
		}
	}
	
	private void equiv_cancel() {
		// Clears both the mode and the primary id, so fillShopAdd stops filtering by group.
		EQUIVALENT = 0;
		EQUIV_STRING = "";
		set_equiv( false );
		message( "Equivalent Product Check Cancelled!" );
	}
	
	private void set_equiv(boolean bfOn) {
		// Turning on shows the icon and asks utils to mark the equivalent flag with the text
		// colour; turning off only hides the icon.
		if ( bfOn ) {
			display_equiv_icon( 0 );
			utils.set_equivFlag( getWindow().getDecorView().getRootView(), bfOn , vTEXT_COLOR);
		} else {
			display_equiv_icon( View.GONE );
		}	
	}

	private void popup_gluten_free() {
		popup_module( RET_POP_GLUTENF, Constants.GF_TITLE, Constants.GF_OPTIONS, "", 0, false, false, false );
	}
	
	private void set_gluten_free_filldata(String sResult) {
		set_gluten_free( sResult );
		fillData(-1, false);
	}
	
	private void set_gluten_free(String sResult) {
		// utils.get_popup_return maps the picked text through Constants.GF_DEFAULTS; an empty
		// result hides the icon and turns the filter off.
		vGLUTEN_FREE = utils.get_popup_return( sResult, Constants.GF_DEFAULTS );
		
		if ( vGLUTEN_FREE.length() > 0 ) {
			display_gluten_icon( 0 );
			utils.set_gluten_free( vTEXT_COLOR, (TextView) findViewById( R.id.tvGlutenFree1 ) , (TextView) findViewById( R.id.tvGlutenFree2 ) , vGLUTEN_FREE );
		} else {
			display_gluten_icon( View.GONE );
		}
	}

	private void display_equiv_icon(int vID) {
		findViewById( R.id.llEQ ).setVisibility( vID );
	}
	
	private void display_gluten_icon( int vID) {
		findViewById( R.id.llGF2 ).setVisibility( vID );
	}
	
	private void display_sort_icon( int vID) {
		findViewById( R.id.xmlAZ ).setVisibility( vID );
	}
	
	private void display_filter_icon( int vID) {
		findViewById( R.id.xmlFilter ).setVisibility( vID );
	}
	
	private void display_plus_minus( int vID) {
		findViewById( R.id.xmlPlusMinus ).setVisibility( vID );
	}
	
	private void popup_filter( int vTOTALS ) {
		String sSTR = "Filter by:";
		String[] rSSARRAY = null;
		// set_store_filter maps indices 1 and 2 and the two wish-list names to special codes and
		// subtracts 4 from other indices to get a store number.
		String[] sADDMORE = { "Reset", "Remove Any Store", "This Store Only", "Wish List Items Only", "Hide Wish List Items" };
		
		vPRICEHOW = vTOTALS;
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lstore_name", "lstore_name", "lstore", "lstore_name != ''" , "lstore_id" , sADDMORE );
		
		popup_module(RET_POP_FILTER, sSTR, rSSARRAY, "", 2, false, false, false);
	}
	
	// __________________________ GENERAL 

	private void popup_module( int iRET, String sSTR, String[] rSSARRAY, String sDEF, int vCOLORS, boolean bfEDITADD, boolean bfADDFIELD, boolean bfADDFIELDNUM ) {
		// Registers this activity with the helper, then starts Utilities_popup with the title,
		// choices and return code in RETURNTO; it starts without a request code, so
		// onActivityResult receives nothing from it.
		mDbHelper.write_context( this );
		
		Intent i = new Intent(this, Utilities_popup.class);
	
		// A negative colour value is turned into the MATERIAL_DESIGN extra as a positive number
		// and the colours are reset to 0.
		if ( vCOLORS < 0 ) {
			i.putExtra( "MATERIAL_DESIGN" , ( vCOLORS * -1 ) );
			vCOLORS = 0;
		}		
			
		i.putExtra( "TITLE" , sSTR );
		i.putExtra( "DATA_ARRAY" , rSSARRAY );
		i.putExtra( "DEFAULT" , sDEF );
		
		i.putExtra( "MODULE" , 1  );
		i.putExtra( "RETURNTO" , iRET );
		
		i.putExtra( "COLORS" , vCOLORS  );
		
		i.putExtra( "ADDEDIT" , bfEDITADD  );
		
		// A non-empty default shows radio buttons with that choice marked.
		if ( sDEF.length() > 0 ) {
			i.putExtra( "RADIOBTN" , true  );
		}
		
		if ( bfADDFIELD ) {
			i.putExtra( "ADDFIELD" , true  );
			i.putExtra( "ADDFIELDTEXT" , "Enter Name"  );
		}
		
		startActivity(i);
	}

	private void popup_sort() {
		String sSTR = "Sort list by:";
		String[] rSSARRAY = null;
		// Reset, All Stores and Any Store are offered besides the named lists; the last choice is
		// the default.
		String[] sADDMORE = { "Reset" , "All Stores", "Any Store" };
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lshop_name", "lshop_name", "lshop", " lshop_name not in ( 'All Stores', 'Any Store'  )" , "lshop_name" , sADDMORE );
		
		popup_module(RET_POP_SORT, sSTR, rSSARRAY, vLAST_SORT, 0, false, false, false);
	}
	
	// ____________________________________________________ inventory routines  
	
	private void popup_iloc() {
		String sSTR = "Inventory Groups";
		String[] rSSARRAY = null;
		// All is offered besides the stored groups; the current group name is the default.
		String[] sADDMORE = { "All" };
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "liloc_name", "liloc_name", "liloc", "liloc_name != 'All'" , "liloc_name" , sADDMORE );
		
		popup_module(RET_POP_ILOC, sSTR, rSSARRAY, vsILOC, 0, false, false, false);
	}	
	
	private void popup_iloc2(int vI, String sR) {
		// An id above 0 selects that group; otherwise the default group is used and the name
		// cleared. The choice persists as LAST_ILOCATION.
		int iTEST = mDbHelper.current_iloc_id( sR );
		
		if ( iTEST > 0 ) {
			vILOC = iTEST;
			vsILOC = sR;
		} else {
			vILOC = vILOCDEF;
			vsILOC = "";
		}
		
		mDbHelper.put_settings( "LAST_ILOCATION", utils.rsInt( vILOC ) , "S" );
		
		setup_iloc();
		fillData(-1, false);
	}
	
	private void setup_iloc() {
		String sSTR = "";
		
		// Shows the group name under the title unless it is empty or GENERAL.
		sSTR = mDbHelper.current_iloc_name( vILOC );
		
		vsILOC = sSTR;
		
		if ( sSTR.length() > 0 && sSTR.equals( "GENERAL" ) == false ) {
			tvFilterName.setVisibility( View.VISIBLE );
			tvFilterName.setText( "Inventory Groups: " + sSTR );
		} else {
			tvFilterName.setVisibility( View.GONE );
		}
	}

	// ____________________________________________________ STORES 

	private void menu_priceplan( int vTOTALS ) {
		// Builds the store popup for action vTOTALS, recorded in vPRICEHOW; on the list tab
		// actions 2 and 3 also offer Remove Any Store.
		String sSTR = "Reprice List";
		String[] rSSARRAY = null;
		String[] sADDMORE;
		
		vPRICEHOW = vTOTALS;
		sADDMORE = new String[ 0 ];
		
		if ( vTOTALS == 2 || vTOTALS == 3 ) {
			if ( CURRENT_TAB == SHOP_SHOP ) {
				sADDMORE = new String[ 1 ];
				sADDMORE[ 0 ] = "Remove Any Store";
			} else if ( vTOTALS == 2 ) {
				sSTR = "Preview Store";
			}
			
			if ( vTOTALS == 3 ) {
				sSTR = "Filter by";
			}
		}
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lstore_name", "lstore_name", "lstore", "lstore_id > 0" , "lstore_id" , sADDMORE );
		
		popup_module(RET_POP_PRICEPL, sSTR, rSSARRAY, "", 2, false, false, false);
	}

	private void set_priceplan( int vCHOICE, int i, String sNAME ) {
		// Index 0 resets for actions 1 and 2: it restores the list's own sort, clears LIST_MODE
		// and refills. Action 3 always goes to set_store_filter, where index 0 is itself a reset.
		if ( i == 0 && vCHOICE != 3 ) {
			message( "Filter reset!" ); 
			
			set_shopsort( CURRENT_SHOPLIST );
			
			LIST_MODE = 0;
			
			fillData(-1, false);
			
			if ( CURRENT_TAB == SHOP_CART ) {
				findViewById( R.id.llSubtitle ).setVisibility( View.GONE );
			}
			
			reQuery();

		} else {
			if ( vCHOICE == 1 ) {
				reprice( i, sNAME);
				
				fillData(-1, true);
			} else if ( vCHOICE == 2 ) {
				preview_cart( i, sNAME);
			} else if ( vCHOICE == 3 ) {
				set_store_filter( i, sNAME );
			}
		}
	}
	
	private void set_shopsort( String sNAME ) {
		mDbHelper.vS( get_lshopSort() );
		
		// An empty name hides the sort icon and caption; any other name shows 'List sorted for'
		// it. Either way the name is written as the list's stored sort.
		sNAME = mDbHelper.vS( sNAME );
		
		if ( sNAME.equals( "" ) ) {
			display_sort_icon( View.GONE);
			display_sub_name( false , "" );
		} else {
			display_sort_icon( 0);
			display_sub_name( true , "List sorted for " + sNAME );
		}
		
		update_lshopSort( sNAME );
	}
	
	private void toggle_plus( int vN ) {
		ImageView btnBothLVs = (ImageView) findViewById(R.id.xmlPlusMinus);
		
		// 1 shows the plus icon and 2 the minus icon; any other value, such as 3 or View.GONE,
		// resets bfPlus to 0 and hides the icon.
		if ( vN == 1 ) {
			display_plus_minus( 0);
			btnBothLVs.setBackgroundDrawable( getResources().getDrawable( R.drawable.btn_plus ) );
		} else if ( vN == 2 ) {
			display_plus_minus( 0);
			btnBothLVs.setBackgroundDrawable( getResources().getDrawable( R.drawable.btn_minus ) );
		} else {
			bfPlus = 0;
			display_plus_minus( View.GONE );
		}
	}
	
	private void update_lshopSort(String sVAL) {	
		// Double quotes are doubled inside both literals, so a name containing a double quote is
		// matched as written.
		mDbHelper.dbio_raw( "update lshop set lshop_sortlist = \"" + sVAL.replace("\"", "\"\"") + "\" where lshop_name = \"" + CURRENT_SHOPLIST.replace("\"", "\"\"") + "\"" );
	}
	
	private String get_lshopSort() {
		String sDEP = mDbHelper.dbio_ret_rstring( "select lshop_sortlist from lshop where lshop_name = " + mDbHelper.add_smquotes(CURRENT_SHOPLIST) );

		// No row gives an empty sort name rather than null.
		if ( sDEP == null ) {
			sDEP = "";
		}
		
		return sDEP;
	}
	
	private void set_sort_icon( int vTEMP) {
		if ( CURRENT_TAB == SHOP_SHOP) {
			findViewById( R.id.xmlAZ ).setVisibility( vTEMP );
		}
	}
	
	private void preview_cart(int iNUM, String sNAME) {
		// Fills the cart with the preview mode and labels it with the store name.
		fillShopCart(-1, iNUM);
		
		subMenuDisplay( true,  "Preview Store " + sNAME);
	}
	
	private void popup_reprice() {
		String sSTR = "Reprice List";
		String[] sADDMORE;
		String[] rSSARRAY = null;
		
		sADDMORE = null;
	
		// Offers every store with an id above 0; the answer returns through RET_POP_REPRICE.
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lstore_name", "lstore_name", "lstore", "lstore_id > 0" , "lstore_id" , sADDMORE );
		
		popup_module(RET_POP_REPRICE, sSTR, rSSARRAY, "", 2, false, false, false);
	}
	
	private void reprice(int iNUM, String sNAME) {
		int iSTORE = mDbHelper.dbl_lstore( sNAME );
		// List names are double-quoted with inner quotes doubled so they can be joined into the IN
		// list below.
		String sCART = "\"" + CURRENT_SHOPLIST.replace("\"", "\"\"") + "\"";
		String sCLAUSE = "";
		
		// outside assigned/preview mode the "Any Store" list is repriced too 
		if ( LIST_MODE != 2 && LIST_MODE != 1) {				
			sCART += ", \"Any Store\""; 
	    }
		
		// Each row takes the chosen store's price for its product, or the product's base price
		// when that store has none; the left join keeps products without a store price.
		sCLAUSE = " update shoppinglist set sl_price =  ( select  case when pr_price is not null then pr_price else price end " +
				" from products left join prices on ( pr_store = " + iSTORE + " and pr_link = products._id )" +
				" where sl_io_id = products._id ) where sl_cart in ( " + sCART + " )" ;
		
		mDbHelper.dbio_raw( sCLAUSE );
		
		reQuery();
		show_count(0);
		message( "Repriced using " + sNAME + " prices!" );
	}
	
	private void menu_toggle_stock_checked() {
		// Flips whether checked stock rows are hidden and refills.
		if(bfShowStockCk == true){
			bfShowStockCk = false;
		} else {
			bfShowStockCk = true;
		}
		
		fillData(-1, true);
	}
		
	private void menu_toggle_receipt_entry() {
		// Receipt entry turns every list tap into the price dialog; turning it on clears the
		// tap-quantity setting, and turning it off restores it from settings.
		bfPlus = 0;

		if(bfReceiptEntry == true){
			bfReceiptEntry = false;
			bfClickNameOnly = mDbHelper.isset_settings( "Tap Quantity to deduct from list." , "C" );
			
			subMenuDisplay( false , "Receipt entry off!" );		
		} else {
			bfReceiptEntry = true;
			bfClickNameOnly = false;
			
			subMenuDisplay( true , "Receipt entry on!" );
			fillData(-1, true);
		}
	}
	
	private void subMenuDisplay(boolean bfON, String sTEXT) {
		TextView vTV_CART = (TextView) findViewById( R.id.tvSubMenu );
		
		if ( bfON ) {
			vTV_CART.setText( sTEXT );
		}
	}
	
	private boolean active_buddy() {
		boolean vRETURN = true;
		
		// Returns false and shows a self-closing notice when no buddy row is marked active.
		if ( mDbHelper.dbio_lookup("buddy", "buddy_active", "true") == 0 ) {
			pause( false, "", "No active Buddy found!" );
			vRETURN = false;
		}
		
		return vRETURN;
	}	
	
	private void popupShopList() {
		// Lists visible shopping lists with '(checked/total) ' before each name; a list with 2
		// checked of 7 items shows as '(2/7) Weekly'. rdata keeps the bare names in the same
		// order.
		String sSTR = "Select Shopping List";
		String sCHECK = "";
		String sRCOUNT = "";
		String sSTRARR = "";
		String[] rSSARRAY = null;
		int iCOUNT = 0;
		int vCART = 0;
		
		// The stock tab works on the cart, so the list cannot be changed there.
		if ( CURRENT_TAB == SHOP_STOCK ) {
			return;
		}
		
		sCHECK = CURRENT_SHOPLIST;
		
		set_last_list_position();

		String[] sADDMORE = { "All Stores", "Any Store" };
		
		// On the catalog tab All Stores is blanked, and the length test below skips it, since
		// items cannot be added to it.
		if ( CURRENT_TAB == SHOP_ADD ) {
			sADDMORE[ 0 ] = "";
		}
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lshop_name", "lshop_name", "lshop", " lshop_name not in ( 'All Stores', 'Any Store'  )" + " and lshop_misc1 = 'V'"  , "lshop_name" , sADDMORE );
		
		String[] sLABEL = new String[rSSARRAY.length];
		
		for ( int i = 0; i < rSSARRAY.length; i++ ){
			if ( rSSARRAY[i].length() != 0) {
				sSTRARR = vS(rSSARRAY[ i ]);
				
				vCART = (vS(rSSARRAY[i])).equals(sCHECK) ? 1 : 0;
				
				String sCART = sSTRARR.replaceAll("'", "''");

				String sQ_E = " where sl_cart = '" + sCART + "'";
				// All Stores counts every row that has a product instead of filtering by list
				// name.
				if ( sCART.equals( "All Stores" ) ) {
					sQ_E =  " , products where sl_io_id = products._id ";
				}
				
				String sQUERY = "select count(*) from shoppinglist " + sQ_E ;
				int iNUM = mDbHelper.dbio_rcount(sQUERY);
				
		         String sClaus2 = " and sl_crossed = 'V'";
		         
		 		sQUERY = "select count(*) from shoppinglist " + sQ_E + sClaus2;
				int iNUM2 = mDbHelper.dbio_rcount(sQUERY);
				
				sRCOUNT = Integer.toString(iNUM);
				sRCOUNT = "(" + Integer.toString(iNUM2) + "/" + sRCOUNT + ") ";

				// The current list's labelled text becomes the popup default, so it shows as
				// selected.
				if (vCART>0) {
					sCHECK = sRCOUNT + sSTRARR;
				}
				
				sLABEL[ iCOUNT ] = sRCOUNT + sSTRARR;
				
				rdata[ iCOUNT ] = sSTRARR;
				
				iCOUNT++;
			}
		}	
		
		// Only the filled entries are passed on, since skipped names leave empty slots.
		String[] rSSARRAY2 = new String[iCOUNT];
		
        System.arraycopy(sLABEL, 0, rSSARRAY2, 0, iCOUNT);
		
		popup_module(RET_POP_SHOPLIST, sSTR, rSSARRAY2, sCHECK, 3, true, false, true);
	}
		
	private void popupShopList_only( int vI , String sNAME ) {
		// A negative index, from the add field, opens the list setup screen.
		if ( vI < 0 ) {
			add_new_shoplist();
		} else {
			popupShopList_pt2( rdata[ vI ], false, true );
		}
	}

	private void popupShopList_pt2(String sSTRARR, boolean bfSORT, boolean bfSAVE) {
		// Serves both list selection and, with bfSORT, the sort popup's answer.
		if ( sSTRARR.equals( "Add/Edit Shop Lists,\n   Tax Rates" ) ) {
			add_new_shoplist();
			return;
		}
		
		if ( sSTRARR.equals( "Cancel" ) ) {
			vLAST_SORT = "";
			return;
		}
		
		
		if ( bfSORT ) {
			// Reset clears the stored sort; any other name sorts the list for that store and shows
			// the sort icon.
			if ( sSTRARR.equals( "Reset" ) ) {
				sSTRARR = "";
				set_shopsort( sSTRARR );
			} else {
				vLAST_SORT = sSTRARR;
				
				set_shopsort( sSTRARR );
				
				findViewById( R.id.xmlAZ ).setVisibility( View.VISIBLE );
			}
		} else {
			// A new list is stored as SHOP_LIST, so the next start opens it.
			CURRENT_SHOPLIST = sSTRARR;
			
			mDbHelper.put_settings( "SHOP_LIST", CURRENT_SHOPLIST , "S" );
		
			String sCART = "Shopping @";
			
			if ( CURRENT_TAB == SHOP_ADD ) {
				sCART = "Catalog for";
			} else if ( CURRENT_TAB == SHOP_SHOP ) {
				sCART = "Shopping @";
			} else if ( CURRENT_TAB == SHOP_CART ) {
				sCART = "Shopping Cart";
			} else if ( CURRENT_TAB == SHOP_STOCK ) {
				sCART = "Stock Inventory";
			} 
	
			( findViewById( R.id.btnSubSpin )).setVisibility( View.GONE );
			
			btnTitle.setText( sCART );
			tvSubTitle.setText( CURRENT_SHOPLIST );
			setCatalogName( CURRENT_CATALOG  );
			
			// Tax rates follow the selected list.
			setTaxRate();
			
			// Only a real user choice reloads the list's own catalog; setup_screen's call keeps
			// the current catalog.
			if ( bfSAVE ) {
				get_current_catalog();
			}
			
			// The list's store number picks the colours copied to slot 0.
			CURRENT_STORE = mDbHelper.get_store( CURRENT_SHOPLIST );
			
			setDefaultStoreColor();
		}
	
		// _________________preview handling 
		
		String sSTRTEST = "";
		
		// While filtering to the list's own store, the new list's store is looked up; a plan of 0
		// means it has no store, so the filter is dropped.
		if ( LIST_MODE == 2 && ( CURRENT_TAB == SHOP_SHOP || CURRENT_TAB == SHOP_ADD ) ) {
			String sNAME = CURRENT_SHOPLIST.replaceAll("'", "''");
			sSTRTEST = mDbHelper.dbio_ret_rstring( "select lshop_priceplan " +
			 " from lshop " +
			 " where lshop_name = '" + sNAME + "'" );
			
			if ( sSTRTEST.equals( "0" ) ) {
				message( CURRENT_SHOPLIST + " not assigned to store!" );
				
				SEARCH_STORE = "";
				SEARCH_STORE_NAME = "";
			} else {
				SEARCH_STORE = sSTRTEST;
				LIST_MODE = 2;
			}
		}
		
		// A Shopping List Headers view is switched to category headers whenever a list is
		// selected.
		if ( CURRENT_CATEGORY.equals( "Shopping List Headers" ) ) {
			popupCategory_pt2( 0 , "Display Categories" );
		}
		
		// With the automatic store filter on, set_store_filter both filters and refills; otherwise
		// a plain refill.
		if ( bfAutoStoreFilter ) {
			set_store_filter( 1 , "Remove Any Store" );
		} else {
			fillData(-1, false);
		}
	}
	
	private void add_new_shoplist() { 
		// The answer returns as RETURN_FROM_ADDSTORE, which reloads tax rates and reopens the list
		// chooser.
		startActivityForResult( new Intent(this, setup_lshop.class), RETURN_FROM_ADDSTORE ); 
	}
    
    // ______________ COST / UNIT 

	private void sub_dollars() {
		String sSTR = "Options"; 
		// The current mode's label is the default choice.
		String[] rSSARRAY = { "Dollars", "Unit Cost", "Price Book" };
		
		popup_module(RET_POP_DOLLARS, sSTR, rSSARRAY, vDOLLARS, 0, false, false, false);
	}
	
	private void sub_adjust_cost(int iID) {
		String[] sVAR = { "Dollars" , "Unit Cost", "Price Book" };
		
		// An index above 2, such as a cancel, is ignored; 0 to 2 set the price column mode and the
		// button label.
		if ( iID > 2 ) {
			return;
		}

		vSORT_PRICES = iID;
		set_last_list_position();
		fillData(LAST_POSITION, false);
		
		vDOLLARS = sVAR[ iID ];
		btnSortPrices.setText( sVAR[ iID ] );
		}
	
    // ______________________________ SEARCH 
	
	private void sub_search(boolean bfMOD) {
		// bfMOD forces the opening path by clearing search mode first.
		if (bfMOD) {
			bfSEARCHMODE = false;
		}
		
		// Opens the search bar when closed, showing results on the catalog tab; when open, closes
		// it, restores the tab and layout and refills.
		etSearch = (EditText) findViewById( R.id.etSearch );
		
		etSearch.setTextColor( utils.getColor( "BLACK" ) );
			 		
		// _ setup voice.. 
		Button speakButton = (Button) findViewById( R.id.btnVoice );
		
		// The voice button starts speech recognition and is hidden when no recogniser exists.
		speakButton.setOnClickListener( new View.OnClickListener() {
		    public void onClick( View v ) {
		        startVoiceRecognitionActivity();
		    }
		});
		
		if ( bfVoice == false ) {
			speakButton.setVisibility(View.GONE);
		}
		
		// _ tie action to "+" button 
	    	
		Button btnSearchAdd = (Button) findViewById( R.id.btnSearchAdd );
	    
	    // The plus button adds a new product named after the search text.
	    btnSearchAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_product();
	        }
	    });
	       
	    // _ setup clear button 
	    
		Button btnClear = (Button) findViewById( R.id.btnClear );
	    
	    btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// first clear the text.. 
				etSearch.setText( "" );
	    	}
	    });

		// _ setup tie action to cancel button
		
	    Button btnSearchCancel = (Button) findViewById( R.id.btnSearchCancel );
	    
	    // Cancel restores the starting tab and runs this method again; search mode is still on, so
	    // that call takes the closing path.
	    btnSearchCancel.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				if ( vSEARCH_TAB > 0  ) {
		   			 CURRENT_TAB = vSEARCH_TAB;
				}
				
		   		 vSEARCH_TAB = 0;
				
		   		sub_search( false );
	    	}
	    });
	    
		// ______________________________ SEARCH 
	    
	    // _ clear search strings 
	    
	    SEARCH_STRING = "";
	    SEARCH_STRING_LAST = "";
	    
	    if (bfSEARCHMODE) {
   			 if ( vSEARCH_TAB > 0  ) {
	   			 CURRENT_TAB = vSEARCH_TAB;
   			 }
   		 
	   		 vSEARCH_TAB = 0;
	     	
	   		 bfSEARCHMODE = false;
	   		 
	   		 // The tab row comes back unless the interface setting is 0.
	   		 if ( vINTERFACE != 0 ) {
				findViewById( R.id.rlTabs ).setVisibility( View.VISIBLE );
	   		 } 
        	
	        (findViewById( R.id.ll_search )).setVisibility( View.GONE );
	        (findViewById( R.id.llTitlebar )).setVisibility( View.VISIBLE );
	        
	        // The toolbar only returns if it was showing before.
	        if ( bfToolbarState ) {
	        	findViewById( R.id.llToolbar ).setVisibility( View.VISIBLE );	        
	        }
	        
	        if ( SEARCH_STORE.length() > 0 ) {
	        	tvFilterName.setVisibility(View.VISIBLE);
	        } else {
	        	tvFilterName.setVisibility(View.GONE); 	
	        }

	        // Hides the keyboard from the search field's window.
	        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	        
	        // _ keep vSEARCH_TAB across setup_screen 
	        int dbl_vSEARCH_TAB = vSEARCH_TAB;
	        setup_screen( CURRENT_TAB );
	        vSEARCH_TAB=dbl_vSEARCH_TAB;
	
	    	// Scrolls to SEARCH_IOID, or the remembered row when it is -1.
	    	fillData(SEARCH_IOID, false);
	    } else {
	        // Opening records the tab to return to and turns search mode on.
	        vSEARCH_TAB = CURRENT_TAB;
	        bfSEARCHMODE = true;	        
	        
	        etSearch.setText( "" ); 
	        etSearch.requestFocus();
        	tvFilterName.setVisibility( View.GONE );
        	
	    	String sSTR = mDbHelper.pop_settings( "HINT_SEARCH", "S" );
			
			// A missing counter starts at 1; each opening steps it 1, 2, 3, 4, so the hint shows
			// until it reads 4.
			if ( sSTR == null || sSTR.length() == 0 ) {
				sSTR = "1";
			}
			
			boolean bfONOFF = true;
			
			// search hint is shown until the counter reaches 4 
			if ( sSTR.equals( "4" ) == false ) {			
				if ( sSTR.equals( "0" ) ) {
					sSTR = "1";
				} else if ( sSTR.equals( "1" ) )  {
					sSTR = "2";
				} else if ( sSTR.equals( "2" ) )  {
					sSTR = "3";
				} else if ( sSTR.equals( "3" ) )  {
					sSTR = "4";
				}
					
				mDbHelper.put_settings( "HINT_SEARCH", sSTR, "S" );		
			} else {
				bfONOFF = false;
			}
			
			// A search opened automatically at start shows only the search bar; otherwise
			// utils.setupSearch arranges the bars by the Display Toolbars on Search setting.
			if (bfShopSearch) {
				(findViewById( R.id.ll_search )).setVisibility( View.VISIBLE );
			} else {
		        utils.setupSearch( vSearchToolbars, bfShowTabBar, bfONOFF, findViewById( R.id.ll_search ), findViewById( R.id.rlTabs ), findViewById( R.id.llCount ), findViewById( R.id.llTitlebar ), findViewById( R.id.llToolbar ) );
	        } 
	        
		     if ( CURRENT_TAB == SHOP_ADD  ) {
		    	 btnSearchAdd.setVisibility( View.VISIBLE );
		     }
		    
		    int dbl_vSEARCH_TAB = vSEARCH_TAB;
		    // Results are shown on the catalog tab whichever tab search started from.
		    setup_screen( SHOP_ADD );
		    vSEARCH_TAB=dbl_vSEARCH_TAB;
		    
		    get_search_text();
		    
		    // The keyboard stays down for the automatic search at start.
		    display_keyboard( !bfShopSearch );
	    }

	}

	private void startVoiceRecognitionActivity() {
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
	    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

    private void display_keyboard(boolean bf) { // display/hide keyboard 

        // Showing asks the input method for the search field; hiding sets the window's soft input
        // state.
        if (bf) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(etSearch, 0);
        } else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    private void get_search_text() {
        // While search mode is on, any scroll of the list hides the keyboard.
        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int s) {
                // hide the keypad while scrolling in search mode
                int pos = myListView.getFirstVisiblePosition();
                View v2 = myListView.getChildAt(0);
                int top = (v2 == null) ? 0 : v2.getTop();
                if (pos <= 0 && (pos != 0 || (pos == 0 && top <= 0))) {
                    if (bfSEARCHMODE) {
                        display_keyboard(false);
                    }
                } else {
                    if (bfSEARCHMODE) {
                        display_keyboard(false);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        // A search starts at two characters; dropping back below two clears the filter and refills
        // once.
        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(android.text.Editable editable) {
                String search_for = editable.toString();
                if (search_for.length()  > 1 ) {
                    SEARCH_STRING = search_for;
                    // The same text as the last search that found rows does nothing, which avoids
                    // repeated refills.
                    if (SEARCH_STRING.equals ( SEARCH_STRING_LAST )) return ;
                    int lvcount = myListView.getCount();
                        if ( lvcount > 0 ) SEARCH_STRING_LAST = SEARCH_STRING ;
                        // no refill when a longer text of an empty search is typed
                        if ( lvcount != 0 || SEARCH_STRING_LAST.length() <= 3 ||
                                        !SEARCH_STRING.startsWith(SEARCH_STRING_LAST ) ) {
                                // Typing on the list tab moves results to the catalog tab and
                                // remembers the list tab in vSEARCH_TAB.
                                if ( CURRENT_TAB == SHOP_SHOP) {
                                        vSEARCH_TAB = CURRENT_TAB;
                                        CURRENT_TAB = SHOP_ADD;
                                }
                                fillData(-1,false);
                        }
                } else {
                    if (SEARCH_STRING.length() > 0) { // only when change is less then two characters long
                        SEARCH_STRING = "";
                        fillData(-1,false);
                    }
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
    }

    private void undo() {
        // undo adds and remove undo ability
        log("MMM undo: bfPlus="+bfPlus+" bfUndo="+bfUndo+" loc_id="+loc_id);
        // Nothing is undone while plus/minus mode is on.
        if ( bfPlus > 0 ) return; // dialog is popped
        if ( !bfUndo ) return;
        // On the list tab the last checked product is reloaded and unchecked, keeping its
        // quantity.
        if (CURRENT_TAB == SHOP_SHOP && LAST_CHECKED > 0) {
                // uncheck the last checked item
        	load_rec2(LAST_CHECKED);
            if ( loc_quantity > 0) {
                if ( loc_crossed.equals("V"))  //only check if it is checked
                    message(loc_name + " unchecked!");
                mDbHelper.crossoff_shoppinglist(loc_id, false, loc_quantity);
                reQuery();
            }
            } else {
            // On the catalog tab the last add is reverted by running the tap again with bfPlus
            // forced to 2, so the quantity drops by one, then undo is disabled.
            if (CURRENT_TAB == SHOP_ADD && LAST_ADDED > 0) {
                log("  MMM SHOP_ADD: LAST_ADDED="+LAST_ADDED+" loc_id="+loc_id);
                loc_id = LAST_ADDED;
                reQuery();
                locate_rec(LAST_IOID);
                int hold = bfPlus;
                bfPlus = 2;
                // The click goes through onClicked on the row locate_rec moved my_Cursor to.
                onClicked(findViewById(R.id.cp_linespacer), my_Cursor.getPosition(), 0);
                bfPlus = hold;
                set_undo(false);
            } else
                message("Nothing to undo!");
        }
    }

    private void set_undo(boolean flag) {
        // Keeps the undo button image in step with bfUndo.
        if (flag) {
            btnUndo.setBackgroundResource(R.drawable.btn_undo);
            bfUndo = true;
        } else {
            btnUndo.setBackgroundResource(R.drawable.btn_undo_na);
            bfUndo = false;
        }
    }

    private void find_product_alpha(int io_id) {
        // Drops the letter filter first, so the product's row is present when fillData looks for
        // it.
        CURRENT_ALPHA = "A-Z";
        fillData(io_id,true);
    }

    private void findProduct_FromScan(String bar_code) {
        // find barcode that has been scanned and switch to name view, bar code
        // view in non add mode
        loc_id = 0;
        String qbar = bar_code.replace("\"", "\"\""); // escape quotes for the sql string
        int io_id = mDbHelper.dbio_rlookup("select _id from products  where prod_barcode = \"" + qbar + "\"");
        // An unknown barcode asks whether to add the product; a yes opens setup_product with
        // loc_barcode through ASK_ACTIVATE_PRODUCT.
        if ( io_id <= 0 ) { 
            Intent i  = new Intent(this,zalert.class); 
            i.putExtra("alert_how",2);
            i.putExtra("alert_string","Product not found in device, search Grocery-Tracker's database and add it if found?");
            startActivityForResult(i,ASK_ACTIVATE_PRODUCT );
            return;
        }
        // A product not on the list is replaced by its primary product unless it is itself a
        // primary, so a scanned variant adds its group head.
        int slio_id = mDbHelper.dbl_isProductOnList(io_id, CURRENT_SHOPLIST);
        if (slio_id <= 0) {
            int prod_primary_id = mDbHelper.dbio_ret_int ( "select prod_primary_id from products where prod_barcode = \"" + qbar+"\"");
            String prod_primary = mDbHelper.dbio_ret_string ("select prod_primary from products where prod_barcode = \"" + qbar+"\"");
            if (!prod_primary.equals("V")) {
                if (prod_primary_id > 0 && io_id != prod_primary_id) // get primary
                io_id = prod_primary_id; // if not then if a child the adjust up to parent
            }
        } else {
            loc_id = slio_id ; // crossoff in case
        }

        loc_ioid = io_id; // recall if not existing on shopping list
            load_rec2(io_id);
            if (loc_ioid == 0) {
                bfActiveRec = false;
                loc_ioid = ploc_ioid; // so this can be pressed as an add from
                loc_note = ploc_note;
                loc_price = ploc_price;
            }
            else
            bfActiveRec = true; // used by click add
        String bc = Integer.toString(io_id);

        // On the catalog tab the scan counts as a tap on the product, and the view jumps to it
        // with the letter filter cleared.
        if (CURRENT_TAB == SHOP_ADD) {
            click_add();
            find_product_alpha(loc_ioid);
        } else {
            // check if bar code exists in shopping list
            int id = mDbHelper.dbio_lookup("shoppinglist", "sl_io_id", bc);
            if (id == 0) { // not on shopping list
                message("Adding product to shopping list!");
                load_rec2(io_id);
                bfActiveRec = false;
                loc_ioid = ploc_ioid; // so this can be pressed as an add from
                loc_note = ploc_note;
                loc_price = ploc_price;
                click_add();
                return;
            }
        }
        fillData(io_id,false);
    }

    private void popupCategory() {
        // popup a list of categories avaiable on shopping list
        String sopt2 = "Select Category";
        String fld;
        String table;
        String where;
        String aisle_query;
        // The catalog tab lists every category that has products, within the catalog filter.
        if (CURRENT_TAB == SHOP_ADD) {
            fld = " distinct lcat_category";
            table = "products, lcat";
            where = " ( prod_category = lcat._id ) and ( lcat_category <> \"All\" )"+ADD_CATALOG;
            aisle_query = "";
        } else if (CURRENT_TAB != SHOP_STOCK) { // tab =102 or 103
            fld = " distinct lcat_category";
            table = " shoppinglist, products, lcat, lcats";
            where = "( lcats_link = lcat._id ) and ( prod_category = lcat._id ) and ( lcat_category <> \"All\" ) and ( sl_io_id = products._id )" + set_list_query()+ADD_CATALOG;

            int shopid = mDbHelper.get_shoplist_id(CURRENT_SHOPLIST);
        	// When bfDisplayAisle differs from bfCAT, categories come from aisle assignments for
        	// the list's store, with the product category as fallback.
        	if (bfDisplayAisle == bfCAT) {
        		aisle_query = " select distinct lcat_category from shoppinglist, products, lcat, lcats "
                    			+ "where ( lcats_link = lcat._id ) and ( prod_category = lcat._id ) and ( lcat_category <> \"All\" ) and ( sl_io_id = products._id )"
                    			+ set_list_query();
        	} else {
        		aisle_query = " select distinct lcat_category from shoppinglist, products, lcats, lcat "
        					+ " left join laisle on ( products._id = laisle_ioid  and laisle_shoppinglist = " 
        					+ shopid + ")  where "
                			+ "(shoppinglist.sl_io_id = products._id ) and "
                			+ "  ( lcat._id = lcats_link ) and  "
                			+ " (( laisle_category > 0  and laisle_category = lcat._id   ) "
                			+ "or ( laisle_category is null  and lcat._id = prod_category ) ) "
                			+ "and   ( lcats_store = " + shopid + " )" 
        					+ set_list_query();
        	}
        	
            // The cart only offers categories of checked rows; hiding checked rows limits the
            // choices to unchecked ones.
            if (CURRENT_TAB == SHOP_CART) 
                aisle_query = aisle_query + " and ( sl_crossed = \"V\" )";
            else if ( displayChecked ==1 )
                aisle_query = aisle_query + " and (sl_crossed is null or sl_crossed =\"\")";
            aisle_query = aisle_query + " order by 1";
            if (CURRENT_TAB == SHOP_CART) 
                where = where + " and ( sl_crossed = \"V\" )";
            if ( displayChecked ==1 )
                where = where + " and (sl_crossed is null or sl_crossed =\"\")";
        } else {
            fld = "distinct lcat_category";
            table = " shoppingcart, products, lcat";
            where = " ( prod_category = lcat._id ) and ( lcat_category <> \"All\" ) and ( sc_io_id = products._id )";
            aisle_query = "";
        }

        Cursor cat = mDbHelper.dbio_select(fld, table, where, " 1");
        // On list and cart tabs the aisle query's cursor is the one used, and the title mentions
        // aisles.
        if (CURRENT_TAB != SHOP_STOCK && aisle_query.length() > 0) {
            sopt2 = "Select Category/Aisle";
            cat = mDbHelper.dbio_rselect(aisle_query);
        }

        int name_id = cat.getColumnIndexOrThrow("lcat_category");
        vOPTIONS.clear();
        vOPTIONS.add("All");
        vOPTIONS.add( "Display Categories" );       
        if ( CURRENT_TAB == SHOP_ADD || CURRENT_TAB == SHOP_SHOP  || CURRENT_TAB == SHOP_CART  ) vOPTIONS.add( "Display Aisles" );
        if ( CURRENT_TAB == SHOP_SHOP && CURRENT_SHOPLIST.equals("All Stores") ) vOPTIONS.add( "Shopping List Headers" );
        if (cat.moveToFirst()) {
            do {
                String opt = cat.getString(name_id);
                vOPTIONS.add(vS(opt));
            } while (cat.moveToNext());
        }

        mDbHelper.close_cursor(cat);
        // The popup default reflects header mode: All with headers shows as Display Categories or
        // Display Aisles.
        CURRENT_DCATEGORY = CURRENT_CATEGORY;
        if (bfDisplayCat && CURRENT_CATEGORY.equals("All")) {
        	CURRENT_DCATEGORY = "Display Categories";
        	if (bfDisplayAisle) CURRENT_DCATEGORY = "Display Aisles";
        }
        popup_module ( RET_POP_CATEGORY,sopt2,vOPTIONS.toArray( new String[vOPTIONS.size()]),CURRENT_DCATEGORY, 1,false,false,true) ;
    }

    private void popupCategory_pt2( int p_val, String p_sopt ) {
        CURRENT_CATEGORY = p_sopt;
        // Both header views warn when the stored sort belongs to another list.
        if (CURRENT_CATEGORY.equals( "Display Categories" ) ) {
        	String x = get_lshopSort();
        	if  (x.length() > 0 && !x.equals(CURRENT_SHOPLIST))  message ("List sorted for "+x+"!");
            bfDisplayCat = true;
            bfLastCatOrAisle = false;
            CURRENT_DCATEGORY = "All";
        } else if (CURRENT_CATEGORY.equals( "Display Aisles" )) {
        	bfLastCatOrAisle = true;
        	bfDisplayAisle = true;
        	String x = get_lshopSort();
        	if  (x.length() > 0 && !x.equals(CURRENT_SHOPLIST))  message ("List sorted for "+x+"!");
            bfDisplayCat = true;
            CURRENT_DCATEGORY = "Display Aisles";
        } else if (CURRENT_CATEGORY.equals( "All" )) { 
            bfDisplayCat = false;
            bfLastCatOrAisle = false;
            CURRENT_DCATEGORY = "All";
            update_lshopSort ("");
        } else {
            bfDisplayCat = true;
            CURRENT_DCATEGORY = CURRENT_CATEGORY;
        }
        // Every category change resets the letter filter.
        CURRENT_ALPHA = "A-Z";
        btnAlpha.setText(CURRENT_ALPHA);
        bfDisplayAisle = bfLastCatOrAisle;
        set_btnCategoryText();
        fillData(-1,false);
    }

    private void set_btnCategoryText() {
        // A specific category always shows its own name; otherwise header mode shows Display
        // Categories or Display Aisles, and no headers shows All Categories.
        if (bfDisplayCat) {
        	CURRENT_DCATEGORY = "Display Categories";
        	if ( bfDisplayAisle ) CURRENT_DCATEGORY = "Display Aisles";
        	if ( ! CURRENT_CATEGORY.equals("All")) CURRENT_DCATEGORY = CURRENT_CATEGORY;
        } else {
            if (CURRENT_CATEGORY.equals("All")) CURRENT_DCATEGORY = "All Categories";
            else CURRENT_DCATEGORY = CURRENT_CATEGORY;
        }
        btnCategory.setText(CURRENT_DCATEGORY);
    }

    private void popup_alpha(boolean flag) {
        // popup a list of first letters available
        if (!flag) {
            CURRENT_ALPHA = "A-Z";
            btnAlpha.setText(CURRENT_ALPHA);
            fillData(-1,false);
            return;
        }
        int catid = -1;
        String where2;
        // -1 matches no category, and it is only compared when the category is not All.
        if (!CURRENT_CATEGORY.equals("All")) {
            catid = mDbHelper.dbio_lookup("lcat", "lcat_category",
                    CURRENT_CATEGORY);
        }

        String fld;
        // Letters are taken from the same name order the list displays.
        if (bfDisplayNormal)
            fld = "distinct substr( prod_namebrand, 1, 1 ) alpha";
        else fld = "distinct substr( prod_brandname, 1, 1 ) alpha";
        String table;
        if (CURRENT_TAB == SHOP_ADD) {
            where2 = "( prod_category = lcat._id ) and ( \"" + CURRENT_CATEGORY
                    + "\" = \"All\" or prod_category = " + catid + " )";
            table = " products, lcat";
        } else {
            where2 = "( prod_category = lcat._id ) and ( sl_io_id = products._id )"
                    + set_list_query()
                    + " and ( \""
                    + CURRENT_CATEGORY
                    + "\" = \"All\" or prod_category = " + catid + " )";
		           
		    // Empty names are dropped so no blank letter is offered.
		    if (bfDisplayNormal)
		           where2 = where2 + " and prod_namebrand != ''";
		    else where2 = where2 + " and prod_brandname != ''";
		    
		    if (CURRENT_TAB == SHOP_CART) 
		               where2 = where2 + " and ( sl_crossed = \"V\" )";
		    if ( displayChecked ==1 )
		               where2 = where2 + " and (sl_crossed is null or sl_crossed =\"\")";
		    	
            table = "shoppinglist, products, lcat";
        }
        Cursor cat = mDbHelper.dbio_select(fld, table,   where2 , " 1");
        int name_id = cat.getColumnIndexOrThrow("alpha");
        vOPTIONS.clear();
        vOPTIONS.add("A-Z");
        if (cat.moveToFirst()) {
            do {
                String opt = cat.getString(name_id);
                vOPTIONS.add(vS(opt));
            } while (cat.moveToNext());
        }

        mDbHelper.close_cursor(cat);
        popup_module (RET_POP_ALPHA,"Select Alpha",vOPTIONS.toArray( new String[vOPTIONS.size()]),CURRENT_ALPHA , 0,false,false,true) ;
    }

    private void popup_alpha_pt2( int p_val, String p_sopt ) {
        // Refills only when the letter changed, but always updates the button.
        if (!p_sopt.equals(CURRENT_ALPHA) ) {
            CURRENT_ALPHA = p_sopt;
            fillData(-1,false);
        }
        btnAlpha.setText(p_sopt);
    }

    private void setLoc() {
        // Copies location names into an array sized from a count query plus 2, then trims it to
        // the rows read; the button's current text is the default.
        Cursor cat = mDbHelper.dbio_rselect("select * from lloc order by lloc_name");
        int name_id = cat.getColumnIndexOrThrow("lloc_name");
        String[] HoldLocs = new String[mDbHelper.dbio_rcount("select count(*) from lloc") + 2];
        int max = 0;
        if (cat.moveToFirst()) {
            do {
                String opt = cat.getString(name_id);
                HoldLocs[max] = vS(opt);
                max++;
            } while (cat.moveToNext());
        }
        mDbHelper.close_cursor(cat);

        String hld = btnLocation.getText().toString();
        String[] Locs = new String[max];
        System.arraycopy(HoldLocs, 0, Locs, 0, max);

        popup_module (RET_POP_SETLOC,"Select Location",Locs,hld , 0,false,false,true) ;
    }
    
    public void setLoc_pt2( int p_val, String p_sopt ) {
        // Refills only when the location changed; getLocation already updated the button.
        int name = getLocation(p_sopt);
        if (CURRENT_LOCATION != name) {
            CURRENT_LOCATION = name;
            fillData(-1,false);
        }
    }

    public int getLocation(String opt) {
        // Falls back to the alphabetically first location, then to the lowest id, and writes the
        // name it settled on to the location button.
        int id = mDbHelper.dbio_lookup("lloc", "lloc_name", opt);
        if (id == 0) {
        	opt = mDbHelper.dbio_ret_string("select min( lloc_name ) from lloc");
            id = mDbHelper.dbio_lookup("lloc", "lloc_name", opt);
            if (id == 0) {
            	id = mDbHelper.dbio_ret_int("select min(_id) from lloc");
            	opt = mDbHelper.dbio_lookup_name("lloc", "lloc_name", id);
            }
        }
        btnLocation.setText(opt);
        return id;
    }

    private void popupCatalog() {
        // popup a list of catalogs available
        String[] first_opts = { ALL_CATALOGS };
        String where4 = "";
        if (CURRENT_TAB == SHOP_ADD) {
            where4 = " select distinct lmcat_name " +
                " from lmcat, lcat, products " +
                " where lmcat._id = lcat_mcat " +
                " and lcat._id = prod_category ";
        } else if ( CURRENT_TAB == SHOP_SHOP ||  CURRENT_TAB == SHOP_CART) {
            where4 = " select distinct lmcat_name " +
                " from lmcat, lcat, products, shoppinglist" +
                " where lmcat._id = lcat_mcat " +
                " and lcat._id = prod_category "+
                " and products._id = sl_io_id "
                + set_list_query();
            if (CURRENT_TAB == SHOP_CART)
                where4 = where4 + " and ( sl_crossed = \"V\" )";
        } 
        String[] opt = mDbHelper.dbio_ret_rstring_array (where4 + " order by 1",first_opts);
        popup_module (RET_POP_CATALOG,"Select Catalog",opt,"" , 0,false,false,true) ;
    }
    
    public void popupCatalog_pt2( int p_val, String p_sopt ) {
        // All Catalogs maps to 0, which add_catalog_data treats as no filter.
        if (p_sopt.equals(ALL_CATALOGS)) {
            CURRENT_CATALOG = 0;
        } else {
            CURRENT_CATALOG = mDbHelper.dbio_lookup("lmcat", "lmcat_name",p_sopt);
        }
        CATALOG_NAME = p_sopt;
        btnCatalog.setText(CATALOG_NAME);
        fillData(-1,false);
    }

    private void popupShareData () { 
        // Pro users also get note and info entries while sync mode is on, and a start or stop
        // entry worded from bfTimer.
        String share_msg = "Start Shopping List Sync";
        if ( bfTimer) share_msg = "Stop Shopping List Sync";
        vOPTIONS.clear();
        vOPTIONS.add("Send to Buddy");
        vOPTIONS.add("Get from Buddy");
        vOPTIONS.add("Share");
        if ( bfProKey ) {
                if ( bfSyncMode ) vOPTIONS.add("Send Buddy Note");
                if ( bfSyncMode )vOPTIONS.add("Display Buddy Info");
                vOPTIONS.add(share_msg);
        }
        popup_module (RET_POP_SHAREDATA, "Share Data", vOPTIONS.toArray( new String[vOPTIONS.size()]),"" , 0,false,false,false) ;
    }

    private void popupShareData_pt2( int p_val, String p_sopt ) {
        log("popupShareData_pt2 p_val="+p_val+" p_sopt="+p_sopt);
        // Any entry not matched by text, in practice the start/stop entry, toggles sync.
        if ( p_sopt.equals("Send to Buddy") )
                menu_send_list(1);
        else		
        if ( p_sopt.equals("Get from Buddy")) {
                menu_import_list(2);
        } else if ( p_sopt.equals("Share") ) {
                share_list();
        } else if ( p_sopt.equals("Send Buddy Note") ) {
            send_buddy_note();
        } else if (  p_sopt.equals("Display Buddy Info") ) {
            pause(false,"","Buddy:\n"+vBUDDY_LAST_CAT);
        }  else
        startstopShare();
    }

    private void run_button(int whichButton,boolean flag) {
        // run one of the three buttons by number add cart inventory
        if ( flag ) playBeepSoundAndVibrate();
        // Button 0 steps back and 1 forward through the ring catalog, list, cart, stock and back
        // to catalog; 2 opens inventory.
        if (whichButton == 0) {
            if (CURRENT_TAB == SHOP_ADD) {
                setup_screen(SHOP_STOCK);
            } else if (CURRENT_TAB == SHOP_SHOP) {
            	// Nothing can be added to All Stores, so the catalog tab cannot open from it.
            	if (CURRENT_SHOPLIST.equals("All Stores")) {
            		pause_cannot_add_to_all();
            		return; 
            	} else {
            		setup_screen(SHOP_ADD); // go from shopping list
            	}
            } else if (CURRENT_TAB == SHOP_CART) {
                setup_screen(SHOP_SHOP);
            } else if (CURRENT_TAB == SHOP_STOCK) {
                setup_screen(SHOP_CART);
            }
        } else if (whichButton == 1) {
            if (CURRENT_TAB == SHOP_ADD) { // go from add products to shopping list
                setup_screen(SHOP_SHOP);
            } else if (CURRENT_TAB == SHOP_SHOP) {
                // Entering the cart first prepares cart rows for the list.
                mDbHelper.db_prep_cart(CURRENT_SHOPLIST);
                setup_screen(SHOP_CART);
            } else if (CURRENT_TAB == SHOP_CART) {
                // Entering stock first prepares stock rows from the cart for the list and store
                // filter.
                mDbHelper.db_prep_stock(CURRENT_SHOPLIST, SEARCH_STORE); // inventory
                // processing
                setup_screen(SHOP_STOCK);
            } else if (CURRENT_TAB == SHOP_STOCK) {
                // if in shopping cart then jump back to products
                setup_screen(SHOP_ADD);
            }
        } else if (whichButton == 2) { // inventory button
            startActivity(new Intent(this, Inventory.class));
            return;
        }
    }

    private void run_swipe(int whichDirection) { 
        // Behaves like run_button without the beep, after a short vibration; the catalog and stock
        // branches repeat run_button's own moves.
        if (whichDirection == 0) { // swipe right to left goto left button
            vibrate_swipe(0);
            if (CURRENT_TAB == SHOP_ADD)  {
                setup_screen(SHOP_STOCK); // add to shopping cart
            } else
                run_button(whichDirection,false);
        } else if (whichDirection == 1) {
            // swipe left to right goto right button
            vibrate_swipe(1);
            if (CURRENT_TAB == SHOP_STOCK) { // swipe from shopping cart to add
                setup_screen(SHOP_ADD);
            } else
                run_button(whichDirection,false);
        }
    }

	private void setup_screen( int vSEARCH_TAB ) {
		// Switches to the given tab: clears search text and receipt entry, records the old tab's
		// row, sets buttons, colours and tabs, and ends by reselecting the current list, which
		// refills.
		SEARCH_STRING = "";

		// The parameter shadows the field of the same name, so this copies it into the field.
		this.vSEARCH_TAB = vSEARCH_TAB;

		if ( bfReceiptEntry ) {
			 menu_toggle_receipt_entry();
		}
		if ( bfSEARCHMODE && etSearch != null ) {
			etSearch.setText( "" );
		}

		display_gluten_icon( View.GONE );
		display_equiv_icon( View.GONE );

		String strLeftTab = "";
		String strRightTab = "";
		int    iLTabGrad = R.drawable.btn_grad_red;
		int    iRTabGrad = R.drawable.btn_grad_yellow;

		int vTOTAL_IDENT_COLOR 		= Color.parseColor("#009900");
		int vINCOMPLETE_IDENT_COLOR = Color.parseColor("#DAA520");
		int vCOMPLETE_IDENT_COLOR 	= Color.parseColor("#CC0000");
		int vSALE_IDENT_COLOR 		= Color.parseColor("#0000FF");

		bfHistorySaved = false;

		// The old tab's row is recorded before CURRENT_TAB changes, because set_last_list_position
		// files it under CURRENT_TAB.
		set_last_list_position();

		CURRENT_TAB = vSEARCH_TAB;

		btnSpin.setVisibility( View.VISIBLE );

		// set_screen_elements reads CURRENT_TAB, so it runs after the assignment.
		set_screen_elements( 102 );

		btnAdd.setVisibility( View.GONE );
		// Only the container of the visible list view is shown.
		if ( vSEARCH_TAB == SHOP_ADD ) {
			findViewById(R.id.llShop).setVisibility(View.GONE);
			findViewById(R.id.llShopAdd).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llShopAdd).setVisibility(View.GONE);
			findViewById(R.id.llShop).setVisibility(View.VISIBLE);
		}

		if ( CURRENT_TAB == SHOP_ADD ) {
			strLeftTab = "Stock";
			strRightTab = "Shop";
			btnShare.setVisibility( View.GONE );
			btnAdd.setVisibility( View.VISIBLE );

			btnCatalog.setText( CATALOG_NAME );

			vGRAD = R.drawable.btn_grad_yellow;
			btnSort.setVisibility( View.GONE );

			// A store filter shows its caption on the catalog and list tabs.
			if ( SEARCH_STORE_NAME.length() > 0 ) {
				message( SEARCH_STORE_NAME );
				display_filter_name( true, SEARCH_STORE_NAME );
			}

			if ( EQUIVALENT == 2 ) {
				set_equiv( true );
			} 

			iLTabGrad   = R.drawable.btn_grad_blue;
			iRTabGrad  	= R.drawable.btn_grad_green;

			
		} else if ( CURRENT_TAB == SHOP_SHOP ) {
			// Row column widths are measured before the list is built.
			setup_row_sizes();

			strLeftTab = "Catalog";
			strRightTab = "Cart";
			btnCatalog.setText( CATALOG_NAME );

			vGRAD = R.drawable.btn_grad_green;
			if ( SEARCH_STORE_NAME.length() > 0 ) {
				message( SEARCH_STORE_NAME );
				display_filter_name( true, SEARCH_STORE_NAME );
			}

			// Reapplies the list's stored sort to the icon and caption.
			set_shopsort( get_lshopSort() );

			set_undo( bfUndo );

			iLTabGrad   = R.drawable.btn_grad_yellow;
			iRTabGrad  	= R.drawable.btn_grad_red;

		} else if ( CURRENT_TAB == SHOP_CART ) {
			// cart
			set_screen_elements( 103 );
			strLeftTab = "Shop";
			strRightTab = "Stock";

			btnCatalog.setText( CATALOG_NAME );

			vGRAD = R.drawable.btn_grad_red;

	        if ( SEARCH_STORE_NAME.length() > 0 ) {
				display_filter_icon( View.VISIBLE );
			}
			
			set_undo( bfUndo );

			iLTabGrad   = R.drawable.btn_grad_green;
			iRTabGrad  	= R.drawable.btn_grad_blue;

		} else if ( CURRENT_TAB == SHOP_STOCK ) {
			set_screen_elements( 104 );
			strLeftTab =  "Cart";
			strRightTab = "Catalog";
			
			vGRAD = R.drawable.btn_grad_blue;

		} else {
			iLTabGrad   = 0;
			iRTabGrad  	= 0;
		}

		set_colors();

		setup_tabs();

		btnLeft.setText( strLeftTab );
		btnRight.setText( strRightTab );

		// Gradient backgrounds for the step buttons only appear in interface 2.
		if ( vINTERFACE == 2 ) {
			btnLeft.setBackgroundDrawable( getResources().getDrawable( iLTabGrad ) );
			btnRight.setBackgroundDrawable( getResources().getDrawable( iRTabGrad ) );
		}

		set_btnCategoryText();
		tb_toggle( false );
		// Reselecting the same list refreshes captions, tax and colours and performs the refill.
		popupShopList_pt2( CURRENT_SHOPLIST, false, false );
	}

	private void set_last_list_position() {
		// Records the first visible row of the current tab's list view under that tab.
		if ( myListView != null || myListViewAdd != null ) {
			int vPOSITION = 0;
		    if ( CURRENT_TAB == SHOP_ADD ) {
		      vPOSITION = myListViewAdd.getFirstVisiblePosition();
		    } else {
		      vPOSITION = myListView.getFirstVisiblePosition();
		    }
		    if ( CURRENT_TAB == SHOP_SHOP ) {
		      vLAST_SHOPSHOP = vPOSITION;
		    } else if ( CURRENT_TAB == SHOP_ADD ) {
		      vLAST_SHOPADD = vPOSITION;
		    } else if ( CURRENT_TAB == SHOP_CART ) {
		      vLAST_SHOPCART = vPOSITION;
		    } else if ( CURRENT_TAB == SHOP_STOCK ) {
		      vLAST_SHOPSTOCK = vPOSITION;
		    }
		}
	}

	private void add_product() {
		// Opens product setup in add mode with the search text as name and the current category; a
		// NEW_ID in the result scrolls to the new product.
		Intent intent = new Intent( this, setup_product.class );

		intent.putExtra("run_mode", 1);
	    intent.putExtra("run_from", 5);

	    intent.putExtra("add_name",   SEARCH_STRING);
	    intent.putExtra("run_category", CURRENT_CATEGORY);

	    startActivityForResult(intent, ADD_PRODUCT );
	}

	public void onClicked(View v, int pos, long rowid) {
		playBeepSoundAndVibrate();
		long vID;

	    // Nothing can be added to All Stores from the catalog.
	    if ( CURRENT_TAB == SHOP_ADD && CURRENT_SHOPLIST.equals( "All Stores" ) ) {
	    	pause_cannot_add_to_all();
	      return;
	    } // if current tab

	    // An empty cursor gives nothing to act on.
	    if ( my_Cursor.getCount() == 0 ) 
	    	return; 

	    // The cursor moves to the tapped row so load_rec reads that row.
	    my_Cursor.moveToPosition( pos );

		// With smart tap on, the tapped view's id reaches click_shop; tapping the check box then
		// skips the price pop-up.
		vID = v.getId();
	    if ( ! bfSmartTap ) {
	    	vID = 0;
	    }

	    log( "in onClicked pos="+pos+" CURRENT_TAB="+CURRENT_TAB );

		load_rec(); // get into local buckets
		  
	    if ( CURRENT_TAB == SHOP_ADD ) {
		    click_add();

	    } else if ( CURRENT_TAB == SHOP_SHOP ) {
	        click_shop( vID );

	    } else if ( CURRENT_TAB == SHOP_CART ) {
	    	click_shop( vID );

	    } else if ( CURRENT_TAB == SHOP_STOCK ) {
	    	click_stock();
	    }
	        
	    // With Clear Search on Tap, a catalog tap clears the search, returns to the list tab when
	    // search began there, and refills at the added product.
	    if ( CURRENT_TAB == SHOP_ADD && bfClearSearch ) {
		    if ( etSearch != null ) {
			    etSearch.setText( "" );
			    if ( vSEARCH_TAB == SHOP_SHOP ) {
				    CURRENT_TAB = vSEARCH_TAB;
			    }
			    fillData( LAST_IOID, false );
		    } // if is EDITTEXT
	    } // if cat tab
	} // fn


	private void click_add() {

		// equivalent search and finding primary
        if ( EQUIVALENT == 1 ) {
        	// In mode 1 the tap only picks the product whose group to show.
        	get_equiv( loc_ioid );
        	return;
          } 

        // A group head not yet on the list opens the equivalents chooser instead of being added.
        if ( vEQUIVDISPLAY == 2 || vEQUIVDISPLAY == 3 ) { // search equiv products
        	if ( loc_quantity <= 0 ) {
               log( "loc_primary_id="        + loc_primary_id + " loc_ioid=" + loc_ioid  );
               if ( loc_primary != null ) {
                 if ( loc_primary.equals( "V" ) && loc_primary_id == loc_ioid ) { // it's unordered equiv product
            	   popupEquivProducts( 0, loc_ioid );
            	   return;
                 }
              } 
	        }
	    } else {
    	  // -2 is the one-shot skip set after an equivalent was chosen; it returns to 2 here.
    	  if ( vEQUIVDISPLAY == -2 ) 
    		  vEQUIVDISPLAY = 2;
        } 


        boolean btoQUICK_NOTE = false;

        // Pro: a product named Constants.QUICK_NOTE is always added as a new row with quantity 1
        // and then asks for the note text.
        if ( bfProKey ) { 
        	
        	String vSDS_SEARCH = loc_name.trim();
        	if ( vSDS_SEARCH.equalsIgnoreCase( Constants.QUICK_NOTE )) {
        		btoQUICK_NOTE = true;	
        		bfActiveRec = false;
        		loc_quantity = 0;
        	}
        } // if pro version quick note

        // bfPlus 0 and 1 both add one and 2 removes one; a listed quantity of 2 with mode 2
        // becomes 1.
        double vQTY = loc_quantity;

        if ( bfPlus == 0 ) {
        	vQTY++;
        } else if ( bfPlus == 1 ) {
        	vQTY++;
        } else if ( bfPlus == 2 ) {
          vQTY--;
        }
  
        loc_sale = ck_sale( loc_sale );
        
        // A listed row that drops to 0 is deleted rather than kept at zero.
        if ( bfActiveRec && vQTY == 0 ) {
        	mDbHelper.delete_shoppinglist( loc_id );
        } else if ( bfActiveRec ) {
        		String vDEPOSIT = "";
        		if ( loc_deposit != 0 ) {
        			vDEPOSIT = Double.toString( loc_deposit );
        		}
        		mDbHelper.update_shoppinglist( loc_id, loc_ioid, vQTY, "", 
        				                         loc_note, loc_price, vDEPOSIT, loc_coupon, loc_sale, "" );
        } else {

                // Minus on an unlisted product is refused.
                if ( vQTY < 0 ) {
                	message( "Not on list, cannot reduce!" );
                } else {

                	String vPriceplan = mDbHelper.dbl_priceplan( CURRENT_SHOPLIST );
                	int  vSHOP        = mDbHelper.rInt( vPriceplan );
                	
                	loc_price = ploc_price;

                	if ( ! SEARCH_STORE.equals( "" ) ) {
                		vSHOP = mDbHelper.rInt( SEARCH_STORE );
                	} 
                	
                	// Store numbers 1 to 18 come from the list's price plan or the store filter; a
                	// store price or unit above 0 replaces the catalog values. Filter codes 95 to
                	// 99 fall outside this range.
                	if ( vSHOP > 0 && vSHOP < 19 ) {   // user set plan has a store number
                		double d_stock_price = mDbHelper.get_storePrice( loc_ioid, vSHOP );
                		double dTmpUnit = mDbHelper.get_storeUnit( loc_ioid, vSHOP );
                		if ( dTmpUnit > 0 ) {
                			loc_unit = utils.rsDouble( dTmpUnit );
                		}

                		if ( d_stock_price > 0 ) {
                			loc_price = Double.toString( d_stock_price );
                		}
                	 } // if store

                   loc_quantity = 1;
        		   String vDEPOSIT = "";
        		   if ( loc_deposit != 0 ) {
        			   vDEPOSIT = utils.fmt_money( "", Double.toString( loc_deposit ), false, vDECIMAL_PLACES );
        		   }

       		    Boolean bfLinkedCoupon = false;
         		// The coupon step runs when the cursor carries a t_coupon_ioid column.
         		int c_col_coupon_ioid   = my_Cursor.getColumnIndex("t_coupon_ioid");
        		if ( c_col_coupon_ioid > 0 ) {
        			bfLinkedCoupon = true;
        		}

        		// With no price yet, the last price paid is used.
        		if ( loc_price.length() == 0 && ploc_lprice.length() > 0 ) {
        			loc_price = ploc_lprice;
        		}

        		loc_id = (int) mDbHelper.insert_shoppinglist( CURRENT_SHOPLIST, loc_ioid, loc_quantity, 
        				                                   "", loc_note, loc_price, 
        				                                   vDEPOSIT, loc_coupon, loc_sale, loc_unit );

        		// load_coupon adjusts coupon, sale and possibly quantity fields, which are then
        		// written to the new row.
        		if ( bfLinkedCoupon ) {
         			 load_coupon( loc_ioid );
        			 mDbHelper.update_shoppinglist( loc_id, loc_ioid, vQTY, "", 
        					                          loc_note, loc_price,  
        					                          vDEPOSIT, loc_coupon, loc_sale, "" );
        		} // if coupon
        	} // if qty not below 0
        } // else new record

        // Recorded so undo on the catalog tab can revert this add.
        LAST_ADDED = loc_id;
        LAST_IOID  = loc_ioid;

        set_undo( true ); // editing shoplist so set undo to true

        // Sends the row to the buddy only while sync polling runs.
        send_list_add( loc_id );
		show_count( 0 );

		// A quick note asks for its text before the list is refreshed.
		if ( btoQUICK_NOTE ) {
				loc_quantity = vQTY;
				loc_expires = "";
			  	quick_note( loc_id );
		} else {
			reQuery();
		}
	} // fn

	private void click_shop( long vID ) {
		boolean bfCHECKED_POPUP = true;
		// Handles a list or cart tap: receipt mode opens the price dialog; otherwise the check
		// toggles, or with bfPlus one is added or removed, and the row is written.
		if ( bfReceiptEntry ) {
			popupPrice();
			reQuery();
			return;
		}

		// equivalent search
		if ( vEQUIVDISPLAY == 4 ) {
	      log( "loc_primary_id="        + loc_primary_id + " loc_ioid=" + loc_ioid  );
	      if ( loc_primary != null ) {
	        if ( loc_primary.equals( "V" ) && loc_primary_id == loc_ioid ) { // it's unordered equiv product
	        	popupEquivProducts( 4, loc_ioid );
	        	return;
	        } // if primary
	      } // if not null primary
	    } else {
	        // Turns the one-shot skip back into its mode after it was used once.
	        if ( vEQUIVDISPLAY < 0 ) {
	            vEQUIVDISPLAY = vEQUIVDISPLAY * -1;
	        } 
	    } 

	      
	    bfCHECKED_POPUP = mDbHelper.isset_settings( "Display Price Pop-up on Checked", "C" );

	    // A tap on the check box itself never opens the price pop-up.
	    if ( vID == R.id.row_checked ) {
	        bfCHECKED_POPUP = false;
	    } 

		double vQTY 		= loc_quantity;
		boolean bfCHECK    	= false;

		if ( bfPlus == 1 ) {
			vQTY       		  = vQTY + 1;    // mode what do we add by 

		} else if ( bfPlus == 2 ) {
			vQTY       		  = vQTY - 1;    // mode what do we add by 
		}

		// Plus/minus edits are not undoable; plain toggles are.
		if ( bfPlus != 0 ) {
			set_undo( false );
		} else {
			set_undo( true );   // editing shoplist so set undo to true
		}			

		bfCHECK = loc_crossed.equals( "V" );

		if ( CURRENT_TAB == SHOP_SHOP || CURRENT_TAB == SHOP_CART ) {

			// Checking with the price pop-up enabled defers the write to the dialog's OK button
			// and set_popupPrice; unchecking writes at once.
			if ( bfPlus == 0 ) {
				bfCHECK = ( loc_crossed.equals( "V" ) ? false : true );  // toggle
				if ( bfCHECK ) {
					if ( bfCHECKED_POPUP ) {
						popupPrice();
						return;
					} // popup on check

				} // if checking	

				// Remembered so undo can uncheck it again.
				LAST_CHECKED = loc_ioid;
				set_undo( true );   // editing shoplist so set undo to true			

				mDbHelper.crossoff_shoppinglist( loc_id, bfCHECK, vQTY );

		     } else if ( bfPlus == 1 ) {
		    	 mDbHelper.crossoff_shoppinglist( loc_id, bfCHECK, vQTY );

		     } else if ( bfPlus == 2 && vQTY == 0 ) {
		    	 mDbHelper.delete_shoppinglist( loc_id ); 
		    	 send_list_remove( utils.rsInt( loc_id ) );

			 } else {
		    	 mDbHelper.crossoff_shoppinglist( loc_id, bfCHECK, vQTY );
			 }
		}  // tab is cart

		if ( bfCHECK ) {
			loc_crossed = "V";
		} else {
			loc_crossed = "";
		}

		// The list tab requeries and sends the one row; the cart refills because a check change
		// adds or removes rows from it.
		if ( CURRENT_TAB == SHOP_SHOP ) {
			reQuery();
			send_list_one();
			show_count( 0 );
		} else {
				fillData( -1, false );
		}
	} // fn

    private void click_stock() {
        int vSCID;
    	
   	    boolean bfStock_BOOL = false;
        double vSQTY = 0d;
        String vSCROSSED;
        int vSLOCATION = 0;

		playBeepSoundAndVibrate();
        // Reads the stock row straight from my_Cursor at the tapped position.
        vSCID       = my_Cursor.getInt( my_Cursor.getColumnIndex( "sc_id" ) );
        vSCROSSED   = vS( my_Cursor.getString( my_Cursor.getColumnIndex( "sc_crossed" ) )); 

        vSQTY       = my_Cursor.getDouble( my_Cursor.getColumnIndex( "sc_quantity" ) );
        vSLOCATION  = my_Cursor.getInt( my_Cursor.getColumnIndex( "sc_location" ) );

        if ( bfPlus != 0 ) {
        	if ( bfPlus == 1 ) {
        		vSQTY++;
        	} else if ( bfPlus == 2 ) {
        		vSQTY--;
        	}
        }
        
        if ( vSCROSSED != null ) {
        	bfStock_BOOL = vSCROSSED.equals( "V" );
        }

        // Plain taps toggle the check; plus or minus always leaves the row checked.
        if ( bfPlus == 0 ) {

        	bfStock_BOOL = ( vSCROSSED != null && vSCROSSED.equals( "V" ) ? false : true );  // toggle

        	// The first plain tap with no location adopts the row's location for later taps; after
        	// that every tapped row moves to CURRENT_LOCATION.
        	if ( CURRENT_LOCATION == 0 ) {  // first click, create new location for stock
        		CURRENT_LOCATION = vSLOCATION;
        	} else {
        		vSLOCATION = CURRENT_LOCATION;
        	}
        } else {
        	bfStock_BOOL = true;
        }

        // Quantity never goes below 0, so minus on 0 stays 0.
        if ( vSQTY < 0 ) {
        	vSQTY = 0;
        }

        mDbHelper.crossoff_shoppingstock( vSCID, bfStock_BOOL, vSQTY, vSLOCATION );
	    reQuery();
	    show_count_stock();
	} // click stock


// Shopping List Routines 
	protected void onClickedLong(View v, int pos, long rowid) {
		// Long press opens the editor for the row; the result returns as RETURN_FROM_SHOPPOP.
		playBeepSoundAndVibrate();
	    my_Cursor.moveToPosition( pos );
	    LAST_POSITION = my_Cursor.getPosition();
	    load_rec();
	    shop_pop();
	} // onClickedLong

	private void load_rec() {
		// Reads ids, name and category from my_Cursor's current row, then load_rec2 fills the
		// list-row fields from the database and load_rec3 fills defaults.
		loc_ioid   = my_Cursor.getInt(   my_Cursor.getColumnIndex("io_id") );
		loc_id     = my_Cursor.getInt(   my_Cursor.getColumnIndex("_id") );
		loc_name   = vS( my_Cursor.getString( my_Cursor.getColumnIndex("name") ) );

		loc_cat    = vS( my_Cursor.getString( my_Cursor.getColumnIndex("lcat_category") ) );

		LAST_CAT   = loc_cat;

		log("MM in load_rec loc_id = "+loc_id + " loc_ioid="+loc_ioid + " loc_name="+loc_name );		

		load_rec2( loc_ioid );   // more vars loaded and cleaned
		load_rec3();
	} // load_rec	

	private void load_rec2( int vIOID ) {
		Cursor p_Cursor;
		
		// Queries the list row for loc_id and vIOID on the current list; with no row, loc_quantity
		// is 0 and the other loc_ fields keep their previous values.
		p_Cursor     = mDbHelper.dbl_Shoppinglist( true, loc_id, vIOID, CURRENT_SHOPLIST );

		loc_quantity = 0;
		if (p_Cursor != null) {
			if (p_Cursor.moveToFirst()) {
					int p_col_sl_id      = p_Cursor.getColumnIndex("sl_id");
					p_Cursor.getInt( p_col_sl_id );

					int p_col__id       = p_Cursor.getColumnIndex("_id");
					int p_col_note      = p_Cursor.getColumnIndex("sl_note");
					int p_col_quantity  = p_Cursor.getColumnIndex("sl_quantity");
					int p_col_ioid      = p_Cursor.getColumnIndex("sl_io_id");
					int p_col_coupon    = p_Cursor.getColumnIndex("sl_coupon");
					int p_col_crossed   = p_Cursor.getColumnIndex("sl_crossed");
					int p_col_price     = p_Cursor.getColumnIndex("sl_price");
					int p_col_sale      = p_Cursor.getColumnIndex("sl_sale");
					int p_col_unit      = p_Cursor.getColumnIndex("sl_unit");
					int p_col_weight    = p_Cursor.getColumnIndex("prod_weight");
					int p_col_pkg       = p_Cursor.getColumnIndex("prod_pkg");
					int p_col_expires   = p_Cursor.getColumnIndex("sl_expires");
					int p_col_deposit   = p_Cursor.getColumnIndex("prod_dprice");
					int p_col_primary   = p_Cursor.getColumnIndex("prod_primary");
					int p_col_primary_id   = p_Cursor.getColumnIndex("prod_primary_id");

					int  col_prod_unit 	= p_Cursor.getColumnIndex("prod_unit");
					String vDSU = vS( p_Cursor.getString(col_prod_unit) );
					
					loc_deposit     = p_Cursor.getDouble(p_col_deposit);
						
					
					loc_id          = p_Cursor.getInt(p_col__id);
					loc_quantity    = p_Cursor.getDouble( p_col_quantity );
					loc_ioid        = p_Cursor.getInt(   p_col_ioid );

					loc_expires     = vS( p_Cursor.getString(p_col_expires) );
					// The stored date is converted to display form.
					loc_expires     = utils.format_date( loc_expires, "from_db" );
					loc_note        = vS( p_Cursor.getString(p_col_note) );
					loc_coupon      = vS( p_Cursor.getString(p_col_coupon) );
					loc_crossed     = vS( p_Cursor.getString(p_col_crossed) );
					loc_price       = vS( p_Cursor.getString(p_col_price) );
					loc_sale        = vS( p_Cursor.getString(p_col_sale) );
					loc_unit        = vS( p_Cursor.getString(p_col_unit)  );
					loc_weight      = vS( p_Cursor.getString(p_col_weight)  );
					loc_pkg         = vS( p_Cursor.getString(p_col_pkg) );
					loc_primary     = vS( p_Cursor.getString(p_col_primary)  );
					loc_primary_id  = p_Cursor.getInt( p_col_primary_id);
					
					// An empty row unit falls back to the product unit.
					if ( loc_unit.length() == 0 ) {
						loc_unit = vDSU;
					}
					 
					loc_squantity   = Double.toString( loc_quantity );
					   
					
					// The catalog-side ploc_ fields are only read on the catalog and list tabs.
					if ( CURRENT_TAB == SHOP_ADD || CURRENT_TAB == SHOP_SHOP ) {
						int p_col_prod_ioid  = p_Cursor.getColumnIndex("io_id");
						int p_col_prod_price = p_Cursor.getColumnIndex("price");
						int p_col_prod_note  = p_Cursor.getColumnIndex("prod_note");
						int p_col_taxable    = p_Cursor.getColumnIndex("prod_taxable");
						int p_col_last       = p_Cursor.getColumnIndex("prod_last_price");

						ploc_ioid     = p_Cursor.getInt(   p_col_prod_ioid );
						ploc_price    = vS( p_Cursor.getString( p_col_prod_price ) );
						ploc_note     = vS( p_Cursor.getString( p_col_prod_note ) );
						ploc_taxable  = vS( p_Cursor.getString( p_col_taxable ) );
						ploc_lprice   = vS( p_Cursor.getString( p_col_last ) );

					} // if screen catalog 
			 } // if move to first
		} // if cursor
		mDbHelper.close_cursor( p_Cursor );

		// Prices are normalised to the configured decimal places after the cursor is closed.
		loc_price = utils.fmtDecimal( vDECIMAL_PLACES, loc_price );
		loc_sale  = utils.fmtDecimal( vDECIMAL_PLACES, loc_sale  );


		log( "MMM in load_rec2 loc_quantity=" + loc_quantity );
	} // load_rec2


	private void load_rec3() {
		// Null text fields become empty before the listed check below.
		if ( loc_note == null ) {
			loc_note = "";
		}

		if ( loc_price == null ) {
			loc_price = "";
		}

		if ( loc_coupon == null ) {
			loc_coupon = "";
		}

		if ( ploc_note== null ) {
			ploc_note= "";
		}
		if ( ploc_price == null ) {
			ploc_price= "";
		}
		if ( ploc_taxable == null ) {
			ploc_taxable= "";
		}

		// A product id above 0 marks a listed row; otherwise the catalog note and price become the
		// values for a new row.
		if ( loc_ioid > 0 ) {     // just means id > 0
			bfActiveRec = true;
		} else {              // not on the shopinglist
			bfActiveRec = false;
			loc_ioid     = ploc_ioid;

			loc_note     = ploc_note;
			loc_price    = ploc_price;
		} // if ioid

	} // load_rec3


	private void get_equiv( int p_ioid ) {
		String sqlString;
		// A product with a primary id shows its whole group as mode 2; without one the search is
		// turned off through menu_equiv.
		sqlString =  "select prod_primary_id from products where _id = " + p_ioid;
		int vPRIMARY = mDbHelper.dbio_ret_int( sqlString );
		if ( vPRIMARY > 0 ) {
			EQUIV_STRING  = utils.rsInt( vPRIMARY );
			EQUIVALENT  = 2;
			fillData( -1, false );
		} else {
			message( "No equivalent products found for that product!" );
			menu_equiv();
		}
	}

	private void pop_shoplist() {
		CURRENT_SHOPLIST = mDbHelper.pop_settings( "SHOP_LIST", "S" );

		int    intLength = CURRENT_SHOPLIST.length();
		for ( int x = 0; x < intLength; x++ ) 	 // a stored name containing " is replaced
			if ( CURRENT_SHOPLIST.charAt( x ) == '"' ) {
				CURRENT_SHOPLIST = "Any Store";
				mDbHelper.put_settings( "SHOP_LIST", CURRENT_SHOPLIST, "S" );
				break;
			}

		// A name with no lshop row falls back to the list with the highest id.
		if ( mDbHelper.dbio_lookup( "lshop", "lshop_name", CURRENT_SHOPLIST ) == 0 ) {
			String sqlString =  " select lshop_name from lshop where lshop._id = ( select max( abc._id ) from lshop abc)";
			CURRENT_SHOPLIST = mDbHelper.dbio_ret_rstring( sqlString );
		}
		
		if ( CURRENT_SHOPLIST.length() == 0 ) {
			mDbHelper.put_settings( "SHOP_LIST", CURRENT_SHOPLIST, "S" );
		} 

	} //pop_shoplist

	private void get_current_catalog() {
		int vNEW_MCAT = CURRENT_CATALOG;
		
		// double quotes in the list name are doubled so they stay inside the SQL string
		String vSHOP_NAME = ( CURRENT_SHOPLIST == null ) ? null : CURRENT_SHOPLIST.replace( "\"", "\"\"" );
		String sqlString =  "select lshop_mcat  from lshop  where lshop_name = \"" + vSHOP_NAME + "\"";
		// A list with no catalog gives 0, shown as All Catalogs.
		CURRENT_CATALOG = mDbHelper.dbio_ret_int( sqlString );
		
		setCatalogName( CURRENT_CATALOG );
	} 

	private void setCatalogName( int vNEW_MCAT ) {
		// An id with no catalog name shows All Catalogs.
		String vTMP_MCAT_NAME = mDbHelper.dbio_lookup_name( "lmcat", "lmcat_name",  vNEW_MCAT );
		if ( vTMP_MCAT_NAME.length() == 0 ) {
			vTMP_MCAT_NAME = ALL_CATALOGS;
		}
		btnCatalog.setText( vTMP_MCAT_NAME );
	}

	/***********************************************************************
	*
	* @GroceryModuleShopping
	*
	***********************************************************************/

	@Override  
	protected void onActivityResult(final int requestCode, final int resultCode,  
			final Intent intent) {  
		// Handles results of full activities; a nonzero new_id at the end scrolls to that product
		// unless bfRefresh was cleared.
		super.onActivityResult(requestCode, resultCode, intent);  

		Bundle notePadData = null;
		int new_id = 0;
		String vTxt = "false";
		boolean bfRefresh = true;
		int vInt = 0;

		//intent may be null
		try {
			// A null intent throws here and is absorbed, leaving notePadData null.
			notePadData = intent.getExtras();
		} catch (Exception e) {
		}

		switch (requestCode) { 

		// An empty name means nothing was picked.
		case RET_LOAD_LIST: //load saved list
			Bundle listData = intent.getExtras();
			if (listData != null) {
				String saved_list = listData.getString("LIST_NAME");
				if (saved_list.length() == 0) return;

				load_saved_list(saved_list);
			}

			break;

		case RET_IMPORT_LIST://menu
			// After an import the saved-list chooser opens so the imported list can be loaded.
			menu_load_list();
			break;

		case ADD_PRODUCT: //NEW
			reQuery();
			if (resultCode == RESULT_OK) {
				new_id = intent.getExtras().getInt("NEW_ID");
				if (new_id > 0) {
					reQuery();
				} else {
					bfRefresh = false;
				}
			}	
			break;

		case RET_NOTE: //send buddy note

			String vNum = "false";
			Bundle noteData = intent.getExtras();
			// The note text comes back under LIST_NAME.
			if (noteData != null) vNum = utils.vS(noteData.getString("LIST_NAME"));  
			if (vNum.length() > 0) {send_buddy_note_pt2(vNum);}
			break;

		case RET_EQUIV_POPUP: //equiv products

			String vName = "";
			String vID = "";

			if (notePadData != null) {
				vID = utils.vS(notePadData.getString("ID"));
				vName = utils.vS(notePadData.getString("NAME"));
			}

			// An empty id or 0 means the chooser was cancelled.
			if (vID.length() >0 && !vID.equals("0")) {
				popupEquivProducts_pt2(vEQUIV_MODE, vName, vID);
			}

			break;

		case RET_POP_EXPIRE: //expire date

			if (notePadData != null) {
				String new_date = utils.vS(notePadData.getString("DATE"));
				if (new_date.length() > 0) {
					new_date = utils.format_date(new_date, "from_db");
					etExpires.setText(new_date);
				}

			}
			break;

		case RET_NOTIFY_IMPORT_PT2:
			return;
			
 		// 8 is the value of RET_CLEAR_CART; TRUE of true clears the list on the list tab or the
 		// cart otherwise.
 		case 8: //shop cart clear

			Bundle myDATA = intent.getExtras();
			String combine = "false";
			if (myDATA != null) combine = myDATA.getString("TRUE");
			if (combine.equals("true")) {
				if (CURRENT_TAB == SHOP_SHOP) {
					mDbHelper.clear_shoppinglist(CURRENT_SHOPLIST, SEARCH_STORE);
				} else {
					mDbHelper.db_clear_cart(CURRENT_SHOPLIST, SEARCH_STORE, "true");
				}

			}
			if (CURRENT_TAB == SHOP_STOCK) run_button(0, true);
			else {fillData(-1, false);}
			break;

		case RETURN_FROM_ADDSTORE:
			setTaxRate();
			popupShopList();
			break;

		// 205 is RETURN_FROM_INITHELP; the controls are rebuilt.
		case 205:
			initControls();
			break;

		case RETURN_FROM_TAB:  

			Bundle data = intent != null ? intent.getExtras() : null;
			boolean bfRefreshTabs = true;
			if (data != null) {
				int run_mode = data.getInt("run_mode");
				
				// run_mode 99 exits; a run_mode naming another tab launches it straight away, so
				// tabs can chain without showing this screen.
				if (run_mode == 99) {
					exit_app();
					bfRefreshTabs = false;
				} else {
					mDbHelper.setSettings();
					
					if (run_mode != THIS_TAB) {
						bfShowButtons = mDbHelper.isset_settings("Interface Buttons", "C");
						run_tab(run_mode);
						return;
					}

					playBeepSoundAndVibrate();
					//scroll the tabs back to the start
					final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.svTabs);
					 
					sv.post(new Runnable() {
					    @Override
					    public void run() {
					        sv.fullScroll(HorizontalScrollView.FOCUS_LEFT);
					    }
					});
				}
			}
			
			if (!bfRefreshTabs) {break;}
			mDbHelper.setSettings();
			Shop.displayFont = mDbHelper.pop_font();
			Constants.setFONTTB(utils.getTabbarFont(Shop.displayFont));
			
			// After the settings tab the fields are reloaded and compared: changed tab flags
			// rebuild the tabs, display changes reapply colours and refill, and no change rebuilds
			// the screen and restarts sync if it was on.
			if (bfSETTINGS)
			{

				boolean  S_Before_bfDisplayNormal = bfDisplayNormal;
				boolean  S_Before_bfDisplayNote   = bfDisplayNote;
				boolean  S_Before_bfDisplayPrices = bfDisplayPrices;
				boolean  S_Before_bfDisplayCoupon = bfDisplayCoupon;
				boolean  S_Before_bfClickNameOnly = bfClickNameOnly;
				int vC_CROSSOFF = vCROSSOFF;
				int vC_PICSIZE  = vPICSIZE;
				boolean  S_Before_bfDisplayScrollbar = bfDisplayScrollbar;
				int vC_DisplayNotifyShop = vNotifyShop;
				String vC_Taxrate        = TAXRATE1;
				String vC_displayFont = displayFont;
				String vC_showMore = showMore;
				String vC_FMT_SYMBOL = FMT_SYMBOL;

				int vC_displayChecked = displayChecked;
				String vC_TABS_SETTINGS = TABS_SETTINGS;
				int vC_TEXT_COLOR = vTEXT_COLOR;
				int vC_BACK_COLOR = vBACK_COLOR;

				get_settings();
				
				if (!vC_TABS_SETTINGS.equals(TABS_SETTINGS)) {
					set_colors();
					setup_tabs();
					setup_screen(CURRENT_TAB);
				}

				if (S_Before_bfDisplayNormal != bfDisplayNormal ||
						S_Before_bfDisplayNote   != bfDisplayNote ||
						S_Before_bfDisplayPrices != bfDisplayPrices ||
						S_Before_bfDisplayCoupon != bfDisplayCoupon ||
						S_Before_bfClickNameOnly != bfClickNameOnly ||
						vC_displayChecked        != displayChecked ||
						vC_DisplayNotifyShop     != vNotifyShop ||
						vC_CROSSOFF              != vCROSSOFF ||
						vC_PICSIZE               != vPICSIZE ||
						vC_TEXT_COLOR            != vTEXT_COLOR ||
						vC_BACK_COLOR            != vBACK_COLOR ||
						S_Before_bfDisplayScrollbar != bfDisplayScrollbar ||
						!vC_Taxrate.equals(TAXRATE1) ||
						!vC_displayFont.equals(displayFont) ||
						!vC_showMore.equals(showMore) ||
						!vC_FMT_SYMBOL.equals(FMT_SYMBOL)
						) {


					if (S_Before_bfDisplayCoupon != bfDisplayCoupon) {
						//tab name changes, re create button tab
						setup_screen(CURRENT_TAB);
						setup_tabs();
					}

					//set new colors on screen
					display_scrollBars();
					set_colors();
					fillData(-1, false);
				} else {
					setup_screen(CURRENT_TAB);
					if (bfSyncMode)
						startShare();
				}
			}
			// Cleared so the next tab return skips the settings comparison.
			bfSETTINGS = false;

			//keep screen awake
			set_window_awake(mDbHelper.isset_settings("Keep Shop screen awake", "C"));
			reQuery();
			break;


		case EXIT_PROGRAM: //yes or no
			Bundle myZDATA = intent.getExtras();
			String currAns = "false";
			if (myZDATA != null) currAns = myZDATA.getString("TRUE");

			// Both true and back confirm the exit.
			if (currAns.equals("true") || currAns.equals("back")) {
				exit_module();
			}

			break;

		case RET_GET_RECIPE: //add to list
			int recipe_id = 0;
			if (notePadData != null) recipe_id = notePadData.getInt("ID");
			if (recipe_id > 0) {
				menu_add_recipe(recipe_id);
			} else {
				message("Add Recipe Cancelled!");
			}
			break;

		case RETURN_FROM_SHOPPOP: //popup price
			int pop_result;
			String remoteID = "";

			// After the editor: temporary coupons are rebuilt, the list refills at a product the
			// edit switched to or requeries, totals update, and RETURN 1 or 2 sends the change or
			// removal to the buddy.
			bfPopup = false;
			
			//set temp coupon
			mDbHelper.fillTempCoupons(CURRENT_SHOPLIST);

			vInt = 0;
			try {
				vInt = notePadData.getInt("IOID");
			} catch (Exception e) {
			}

			if (vInt > 0  && vInt != loc_ioid) {
				fillData(vInt, false);
			} else {
				reQuery();
			}

			//display totals
			if (CURRENT_TAB == SHOP_CART ) {
				show_count_cart(-1);
			} else {
				show_count(-1);
			}

			if (bfSyncMode) 
				startShare();

			pop_result = 0;
			try {
				pop_result = notePadData.getInt("RETURN");
			} catch (Exception e) {
			}
			if (pop_result == 1) {
				send_list_one();
			} else if (pop_result == 2) {
				remoteID = "";
				try {
					remoteID = notePadData.getString("REMOVE_REC");
				} catch (Exception e) {
				}
				send_list_remove(remoteID);
			}
			break;

		case ASK_ACTIVATE_PRODUCT: //pop program store with barcode
			Bundle zDATA;
			// A yes opens product setup with the scanned barcode.
			if (resultCode == RESULT_OK) {
				zDATA = intent.getExtras();

				String vBar = "false";
				if (zDATA != null) vBar = zDATA.getString("TRUE");

				if (!vBar.equals("true")) return;

				Intent pinv = new Intent(this, setup_product.class);
				pinv.putExtra("run_mode", 1); //new
				pinv.putExtra("run_from", 6); //popup from popup price
				pinv.putExtra("barcode", loc_barcode);
				pinv.putExtra("run_category", CURRENT_CATEGORY);
				startActivityForResult(pinv, RETURN_FROM_ACTIVATE);		
			}

			break;

		// No extras stocks with false as the second flag; TRUE of true passes true.
		case RET_SAVE_DEFAULT: //place basket in the cart
			zDATA = intent.getExtras();
			if (zDATA == null) {
				stock_the_cart(true, false);
			} else {
				String vDelete_images = zDATA.getString("TRUE");
				if (vDelete_images.equals("true")) {
					stock_the_cart(true, true);
				} else {
					stock_the_cart(true, false);
				}

			}
			break;

		case RET_NOTIFY_IMPORT: //shop import
			// A yes loads the waiting import held in vIMPORT_DATA; the return skips the refresh at
			// the end.
			bfPopupLoad = false;
			mDbHelper.put_settings("NOTIFY_IMPORT", "0", "S");
			zDATA = intent.getExtras();
			if (zDATA == null) {
				vTxt = "false";
			} else {
				vTxt = zDATA.getString("TRUE");
			}
			if (vTxt.equals("true")) {
				notifyImport = "";
				notify_user(true);
				sync_restore_shoplist(vIMPORT_DATA);
			} 


			return;

		case RET_SCAN_RESULT: //import from scan
			//scan return
			if (resultCode == RESULT_OK) {
				bfFromScan = true;
				loc_barcode = notePadData.getString("SCAN_RESULT"); 
				if (Utilities.isNumber(loc_barcode)) {
					findProduct_FromScan(loc_barcode);
				} else {
					message("Invalid barcode, please try again!");
				}

			} else if (resultCode == RESULT_CANCELED) {
				message("Scan cancelled!");
			}
			break;

		case RETURN_FROM_ACTIVATE: //return from new product
			if (resultCode == RESULT_OK) {
				new_id = intent.getExtras().getInt("NEW_ID");
				if (new_id > 0) {	
					reQuery();
				} else {
					bfRefresh = false;
				}
			} 
			break;

		case VOICE_RECOGNITION_REQUEST_CODE:
			// The first recognised phrase becomes the search text, which the search watcher then
			// runs.
			if (resultCode == RESULT_OK) {
				ArrayList<String> thingsYouSaid = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (thingsYouSaid.size()>0) {
					etSearch.setText(thingsYouSaid.get(0));
					message(thingsYouSaid.get(0));
				}
			}
			break;

		}

		//refresh to the new record
		if (!bfRefresh) return;
		// No new product means nothing to scroll to.
		if (new_id == 0) return;
		
		fillData(new_id, false);
		

	}  

	private void display_scrollBars() {
		// Both the tab bar and the toolbar follow the scroll bar setting.
		if (bfDisplayScrollbar) {
			findViewById(R.id.svTabs).setHorizontalScrollBarEnabled(true);
			findViewById(R.id.svToolbar).setHorizontalScrollBarEnabled(true);
		} else {
			findViewById(R.id.svTabs).setHorizontalScrollBarEnabled(false);
			findViewById(R.id.svToolbar).setHorizontalScrollBarEnabled(false);
		}
	}

	//********************************************************************
	//
	//unit price pop up
	//
	//********************************************************************
	private void popup_unit_price() {

		Intent nintent = new Intent(this, shop_popup_unit_price.class);   
		startActivity(nintent);
	}	

	private void load_saved_list(String saved_list) {
		String vStore;

		// With no store filter the saved rows go to Any Store, otherwise the marker DoNotUse is
		// passed.
		if (SEARCH_STORE.length() == 0)  {
			vStore = "Any Store";
		} else {
			vStore = "DoNotUse";
		}

		mDbHelper.db_load_savedlist(saved_list, CURRENT_SHOPLIST, vStore);

		if (saved_list.length() > 5) {
			if (saved_list.substring(0,5).equals("From ")) {
			}
		}

		fillData(-1, false);
		pb.setVisibility (View.GONE);		
	}	


	//********************************************************************
	//
	//shop pop up
	//
	//********************************************************************
	private void shop_pop() {
		// Opens the row editor: stock rows use shop_popup_stock with the cart row id, others
		// shop_edit with the product id and its catalog type; polling stops while it is open.
		int new_en = 0;

		Intent nintent = new Intent(this, shop_edit.class);   
		bfPopup = true;

		if (CURRENT_TAB == SHOP_STOCK) {
			loc_id = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
			nintent = new Intent(this, shop_popup_stock.class); 
		} else {
			new_en = mDbHelper.dbio_ret_int("select prod_misc3   from products where _id = " + loc_ioid);
			nintent.putExtra("IOID", loc_ioid);
			nintent.putExtra("CATALOG_TYPE", new_en);
		}

		stopShare();

		//always pass passed ID
		nintent.putExtra("ID", loc_id);
		startActivityForResult(nintent, RETURN_FROM_SHOPPOP);   

	}	


	//********************************************************************
	//
	//Price pop up
	//
	//********************************************************************	
	private void popupPrice() {

		//set the flag to invalid
		loc_new_ioid = 0;

		// A local dialog that shadows the field; it carries quantity, price, sale, expiry, unit
		// and stock fields prefilled from the loc_ values, and OK writes them through
		// set_popupPrice.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.shop_popup_price);  
		dialog.setCancelable(true);
		dialog.show();
		//show keyboard		
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		TextView tvUnit = (TextView) dialog.findViewById(R.id.tvUnit);
		final EditText etStock = (EditText) dialog.findViewById(R.id.etStock);
		final EditText etUnit = (EditText) dialog.findViewById(R.id.etUnit);
		final CheckBox ckChecked = (CheckBox) dialog.findViewById(R.id.ckChecked);

		tvName = (TextView) dialog.findViewById(R.id.tvName);
		etPrice = (EditText) dialog.findViewById(R.id.etPrice);
		etExpires = (EditText) dialog.findViewById(R.id.etExpires);
		etQuantity = (EditText) dialog.findViewById(R.id.etQuantity);
		etSale = (EditText) dialog.findViewById(R.id.etSalePrice);
		
		
		// Long press on the expiry opens the date picker, which answers through RET_POP_EXPIRE.
		etExpires.setOnLongClickListener(new View.OnLongClickListener() {  
			public boolean onLongClick(View v) {  
				imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
				popup_expire(77, loc_expires);
				return true;
			}
		});

		// Long press on the sale field offers sale calculations from the current quantity and
		// price.
		etSale.setOnLongClickListener(new View.OnLongClickListener() {  
			public boolean onLongClick(View v) {  
				imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
				popup_sale_price();
				return true;
			}
		});

		//always decimal for units
		etQuantity.addTextChangedListener(new TextWatcherQuantity());
		etStock.addTextChangedListener(new TextWatcherQuantity());

		// Price fields get the currency watcher unless money formatting is off.
		if (!bfDisableMoneyFormat) {
			etPrice.addTextChangedListener(new TextWatcherCurrency()); 
			etSale.addTextChangedListener(new TextWatcherCurrency()); 
		} else {
			etPrice.addTextChangedListener(new TextWatcherQuantity()); 
			etSale.addTextChangedListener(new TextWatcherQuantity()); 
		}

		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnEquiv = (Button) dialog.findViewById(R.id.btnEquiv);

		// The equivalents button only appears for products in a group.
		if (loc_primary_id > 0) btnEquiv.setVisibility(View.VISIBLE);

		// The shown name gets package and weight added, and loc_name keeps that longer form
		// afterwards.
		loc_name = utils.add_pkg(loc_pkg, loc_weight, loc_name);
		tvName.setText(loc_name);
		etQuantity.setText(loc_squantity);
		etPrice.setText(loc_price);
		etSale.setText(loc_sale);
		etExpires.setText(loc_expires);
		etUnit.setText(loc_unit);
		etStock.setText(loc_squantity);
		// The checked box starts ticked, since the dialog is opened by a check.
		ckChecked.setChecked(true);

		btnEquiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popupEquivProducts(1, loc_primary_id); //from shop
				tvName.setText(loc_name);
			}
		});


		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				double vFormat_qty    = mDbHelper.rDouble(etQuantity.getText().toString());
				String sQuantity = Double.toString(vFormat_qty); 

				double vFormat_price  = mDbHelper.rDouble(etPrice.getText().toString());
				String sPrice        = Double.toString(vFormat_price); 

				double vFormat_value = mDbHelper.rDouble(etSale.getText().toString());
				String sSale        =  Double.toString(vFormat_value);

				vFormat_value = mDbHelper.rDouble(etStock.getText().toString());
				String sStock = Double.toString(vFormat_value);

				vFormat_value = mDbHelper.rDouble(etUnit.getText().toString());
				String sUnit = Double.toString(vFormat_value);

				String checked = "";
				if (ckChecked.isChecked()) { checked = "V";} else {checked = "";}

				String expires = etExpires.getText().toString();

				if (vFormat_qty == -1) {
					message("Invalid Price!");
				} else if (vFormat_price == -1) {
					message("Invalid Unit Price!");
				} else {
					set_popupPrice(loc_ioid, loc_new_ioid, sQuantity, sPrice, sSale, sStock, sUnit, expires, checked);
					imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
					dialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Outside search the keyboard is hidden as the dialog closes.
				if (!bfSEARCHMODE) imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
	}	

	private void popup_expire(int resultCode, String vDate) { 
		// The date is converted to database form for the picker; onActivityResult converts the
		// answer back for display.
		Bundle myData = new Bundle();
		Intent nintent = new Intent(this, Utilities_datepicker.class); 	

		myData.putString("DATE", utils.format_date(vDate, "to_db"));
		nintent.putExtras(myData);
		startActivityForResult(nintent, RET_POP_EXPIRE);
	}	

	private void popup_sale_price() {

		// The last entry quotes the dialog's current quantity and price, for example 'Buy 3 for
		// 5.00'; the answer returns through RET_POP_SALE_PRICE.
		popup_module(RET_POP_SALE_PRICE, "Calculate Sale Type", new String[] {
				"Sale Amount",
				"Clear Sale Amount",
				"Buy 1 Get 1 Free",
				"Buy 2 Get 1 Free",
				"Buy 1 2nd 50% off",
				"Buy " +  etQuantity.getText().toString() + " for " + etPrice.getText().toString()}, 
				"", 0, false, false, false);

	}	

	private void popup_sale_price_pt2(int imode, String vWhat) {
		// utils.set_sale_price computes the sale field from the chosen text and the dialog's price
		// and quantity.
		utils.set_sale_price(etPrice, etQuantity, etSale, vWhat);
	}	

	private void set_popupPrice(int vO1, int vO2, String vQty, String vPrice, String vSale,
			String vStock, String vUnit, String vExpires, String vChecked) {


		loc_ioid = loc_new_ioid;

		//use the new id when one is set
		if (vO2 > 0) vO1 = vO2;
		
		loc_squantity = vQty;
		loc_price = vPrice;
		loc_sale = vSale;
		loc_unit = vUnit;
		loc_expires = vExpires;
		// The row is marked checked in the loc_ fields; the database gets vChecked from the box.
		loc_crossed = "V";
		loc_stock = vStock;

		// A non-empty expiry is converted to database form.
		if (loc_expires.length() > 0) {
			loc_expires = utils.format_date(loc_expires, "todb");
		}


		if (loc_unit == null) loc_unit = "1";
		if (loc_sale == null) loc_sale = "";
		if (loc_price == null) loc_price = "";

		loc_sale = ck_sale(loc_sale);

		//update shoppinglist
		mDbHelper.update_shoppinglist_price(loc_id, vO1, loc_squantity, loc_price, loc_sale, 
				loc_stock, loc_unit, loc_expires, vChecked);

		// Writes the dialog values, recounts, and sends the row to the buddy.
		reQuery();
		show_count(0);

		send_list_one();

		// In receipt entry the cart totals are refreshed as well.
		if (bfReceiptEntry) show_count_cart(-1);

	}	

	private String ck_sale(String vSale) {
		String vNew_sale = "";
		double vDouble = 0;

		// Returns vSale only when loc_sale parses to a value other than 0 or -1; both callers pass
		// loc_sale itself.
		vDouble = mDbHelper.rDouble(loc_sale);
		if (vDouble == 0 || vDouble == -1) {
			vNew_sale = "";
		} else { 
			vNew_sale = vSale;
		}

		return vNew_sale;
	}	


	private void setTaxRate() {

		// Loads the four tax rates of the current list.
		TAXRATE1 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 1);

		TAXRATE2 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 2);

		TAXRATE3 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 3);

		TAXRATE4 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 4);
	}

    // ******************* PRICE PLAN ******************************************** 
    private void stock_the_cart(boolean bfCheckaround, boolean bfListOnly) {
        // Looks up the price plan of the stored list; -1 asks for a store first, any other plan
        // stocks at once, and an empty plan counts as 0.
        String plv = mDbHelper.pop_settings("SHOP_LIST","S");
        String price_plan = mDbHelper.dbl_priceplan(plv);
        if (price_plan  == null || price_plan.length() == 0) {
            price_plan = "0";
        } // end if
        save_history() ;
        int iPricePlan = Integer.parseInt(price_plan)  ;
        if (iPricePlan == -1 ) {
            get_price_plan(bfCheckaround,bfListOnly)	;
        } else {    
            stock_the_cart_pt2(bfCheckaround,bfListOnly,iPricePlan) ;
        } // end if
    } // end stock_the_cart 

    private void stock_the_cart_to_store() {
        // Always asks which store to stock to.
        get_price_plan(true,true);
    } // stock_the_cart_to_store

    private void stock_the_cart_pt2(boolean bfCheckaround, boolean bfListOnly, int iPricePlan) {
        // sutils_db moves cart rows into inventory at the plan's store and the group vILOC, then
        // the clear choice is offered.
        sutils_db.stock_the_cart_pt2(bfCheckaround,bfListOnly,iPricePlan,CURRENT_SHOPLIST, vILOC  );
        save_history() ;
        stock_clear_cart();
    } // stock_the_cart_pt2

// ************** PRICE PLAN *********************************************************   	       

    private void stock_clear_cart() {
        String[] stock_array = new String[2]; 
        stock_array[0] = "Clear Shopping List"  ;
        stock_array[1] = "Clear Stocked Items Only"  ;
        // The answer returns through RET_CLEAR_STOCK.
        popup_module(RET_CLEAR_STOCK,"Items Stocked, Clear Cart",stock_array,"",0,false,false,false);


    } // end stock_clear_cart

    private void stock_clear_cart_pt2(int position) {
        // 0 clears the whole list; 1 deletes only list rows whose product was checked in the cart
        // for the same list; then the list tab shows.
        if ( position  == 0    )  {
            mDbHelper.clear_shoppinglist(CURRENT_SHOPLIST,SEARCH_STORE);
            message("Cart cleared!");
        } else {
            mDbHelper.dbio_raw("delete from shoppinglist where exists ( select _id from shoppingcart where sc_cart = sl_cart  and  sc_crossed = 'V' and sc_io_id = sl_io_id )");
            message("Stocked items cleared!");
        } // end if
        setup_screen(SHOP_SHOP)  ;
    } // stock_clear_cart_pt2

    private void set_store_filter(int location,String loc_name) {
        // Turns a filter popup index into SEARCH_STORE and its caption, then refills; on list,
        // catalog and cart tabs index 1 is Remove Any Store (99), 2 This Store Only (98), and
        // wish-list names give 96 and 95.
        LIST_MODE = 0;
        if  ((CURRENT_TAB == SHOP_SHOP || CURRENT_TAB == SHOP_ADD || CURRENT_TAB == SHOP_CART) && location > 0   )  {
            // map the first list entries and wish list options to special store codes
            if ( location == 1   )  {
                LIST_MODE = 1  ;
                location = 99 ;
            } else if ( location == 2 ) {
                LIST_MODE = 2  ;
                location = 98 ;
            } else {
                if ( loc_name.equals("Hide Wish List Items") )  {
                    LIST_MODE = 3  ;
                    location = 96 ;
                } else if ( loc_name.equals("Wish List Items Only") )  {
                    LIST_MODE = 4  ;
                    location = 95 ;
                } else {
                    // Other indices less 4 are store numbers, so index 7 picks store 3.
                    location = location - 4 ;
                }
            }
        } // end if

        if (location  == 0)  {
            SEARCH_STORE 			= 	""  ;
        } else {
            if ( location == 98 )  {
                SEARCH_STORE 			= 	"98"  ;
            } else if ( location == 99 )  {
                SEARCH_STORE 			= 	"99"  ;
            } else if ( location == 96 )  {
                SEARCH_STORE 			= 	"96"  ;
            } else if ( location == 95 )  {
                SEARCH_STORE 			= 	"95"  ;
            } else if ( location  > 0 && location  < 98      ) {
                SEARCH_STORE 			= 	utils.rsInt(location)  ;
            }
        } // end if

        // Index 0 resets the caption and icon.
        if (location == 0) {
            SEARCH_STORE_NAME 		= 	""  ;
            display_filter_name(false,"Filter reset!");
            if ( CURRENT_TAB == SHOP_CART   ) {
                display_filter_icon(View.GONE);
            } else {
                display_filter_icon(View.GONE) ;
            } // end if

        } else {

            if ( location == 99 )  {  
                SEARCH_STORE_NAME 		= 	"Any Store Removed"  ; 
                LIST_MODE = 1  ;
            } else if ( location == 98 )  {  
                SEARCH_STORE_NAME 		= 	"This Store Only"  ; 
                String currList 		= 	CURRENT_SHOPLIST.replaceAll("'", "''")  ;
                String storeid = mDbHelper.dbio_ret_rstring("select lshop_priceplan  from lshop  where lshop_name = '" + currList + "'");
                if (storeid.equals("0"))  {
                    message(currList + " not assigned to store!");
                    SEARCH_STORE 	= 	""  ;
                    SEARCH_STORE_NAME 		= 	""  ; 
                } else {
                    SEARCH_STORE 		= 	storeid  ;
                    LIST_MODE = 2  ;
                }  // end if
            } else {
                // A named store or wish-list choice uses mode 3 with a 'List filtered for'
                // caption.
                LIST_MODE      =3 ;
                SEARCH_STORE_NAME 		= "List filtered for "+loc_name;
            }
            display_filter_name(true,SEARCH_STORE_NAME);
        } // end if
        fillData(-1,false);
    } // end set_store_filter


    private void display_filter_name(boolean bfShow,String name) {
        // Shows or hides the caption together with the filter icon.
        if ( bfShow ) {
            tvFilterName.setVisibility(View.VISIBLE);
            tvFilterName.setText(name);
            display_filter_icon(View.VISIBLE) ;
        } else {
            tvFilterName.setVisibility(View.GONE);
            display_filter_icon(View.GONE) ;
            if ( CURRENT_TAB == SHOP_CART   ) {
                display_filter_icon(View.GONE);
            } // end if
        } // end if
    } // end display_filter_name

    void display_sub_name(boolean bfShow,String name) {
        // Caption only, without the filter icon; used for the sort caption.
        if ( bfShow ) {
            tvFilterName.setVisibility(View.VISIBLE);
            tvFilterName.setText(name);
        } else {
            tvFilterName.setVisibility(View.GONE);
        } // end if
    } // end display_sub_name

// *********** MENU OPTIONS ******************************  

    private void sub_history() {
        // History opens in run mode 100.
        Intent i = new Intent(this, History.class);
        i.putExtra("run_mode", 100  );
        startActivity(i);
        return;
    }  // end sub_history

// ********** GET PLAN ********************************************* 
    private void get_price_plan(boolean bfCheckaround,boolean bfListOnly) {
        bfSAVE_INVENTORY = bfCheckaround  ;
        bfSAVE_INVENTORY = bfListOnly  ;
        // show list of stores
        String[] myFilter = mDbHelper.dbio_ret_string_array("lstore_name","lstore_name","lstore","lstore_id > 0","lstore_id",null);
        popup_module(RET_GET_PRICE_PLAN,"Select Store",myFilter,"",0,false,false,false);
    } // get_price_plan
// ****************** GET PLAN *************************************************

// ***** BACK BUTTON *********************************************** 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open search first; otherwise with the tab bar it asks before exiting, and
        // without it finishes. The method reports every key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ( bfSEARCHMODE  ) {
                sub_search(false);
            } else {
                if ( bfShowTabBar     )  {
                    Intent i = new Intent(this, zalert.class);
                    i.putExtra("alert_how", 2);
                    i.putExtra("alert_string", "Exit Program?");
                    i.putExtra("alert_back", true );
                    startActivityForResult(i, EXIT_PROGRAM);
                } else {
                    finish();
                }
            }
        } // end if
        return false;
    } // end onkeydown

    /*
     * Exit module
     */	
    private void exit_module() {
        // Before finishing: refreshes the notification when list items are still outside the cart,
        // stops polling, saves the tab as SHOP_MODE and closes the cursor.
        if ( notifyList > 0  && notifyCart != notifyList   ) {
            notify_user(true)  ;
        }

        if ( bfTimer ) {
            stopShare() ;
        }
        mDbHelper.put_settings("SHOP_MODE",utils.rsInt(CURRENT_TAB),"S") ; 
        mDbHelper.close_cursor(my_Cursor)  ;
        finish();
    }   // end exit_module


    private void menu_pricebook() {
        // Flips the price book flag and refills.
        if ( bfPriceBook ) {
            bfPriceBook = false ;
        } else {
            bfPriceBook = true ;
        } // end if
        fillData(-1,true);
    } // menu_pricebook 


    private void menu_load_list() {
        // The chosen list name returns through RET_LOAD_LIST; the import notification is cleared.
        Intent zintent = new Intent(Shop.this, saved_lists.class);
        zintent.putExtra("run_how", 2);
        startActivityForResult(zintent, RET_LOAD_LIST);
        cancelNotify ( 998 ) ;
    } // end menu_load_list

// **** MOVE TO LIST ***************************************************************
    private void menu_move_list() {
        // Offers every list except the blank name and All Stores; the answer returns through
        // RET_MOVE_LIST.
        String[] myFilter = mDbHelper.dbio_ret_string_array("lshop_name","lshop_name","lshop","lshop_name not in ('','All Stores')","lshop_name",null);
        popup_module(RET_MOVE_LIST,"Move to List",myFilter,"",2,false,false,false);
    } // end menu_move_list

    private void menu_move_list_pt2(int position,String my_value) {
        // Reprices rows for the target list's store before moving them: store price above 0, else
        // product price above 0, else the row keeps its price; units follow the same order. Then
        // every row is relabelled with the target name.
        String target = CURRENT_SHOPLIST .replaceAll("'", "''")  ;
        String tolist = my_value .replaceAll("'", "''")  ;
        int store = mDbHelper.get_shoplistid(my_value) ;

        String sql=" update shoppinglist  " + 
            " set  sl_price = " +
            " ( SELECT " +
            " case  when pr_price > 0 then pr_price " +
            " when price    > 0 then price   else sl_price   end  " + 
            " FROM shoppinglist sss, products   left join prices on (products._id = pr_link  and pr_store = " + store   + ") " +
            " WHERE sl_io_id = products._id and shoppinglist ._id = sss._id " +  
            " ), sl_unit = " +
            " ( SELECT " +
            " case  when pr_unit   > 0 then pr_unit   when prod_unit > 0 then prod_unit  else sl_unit  end  " +
            " FROM shoppinglist sss, products   left join prices on (products._id = pr_link  and pr_store = " + store   + ") " +
            " WHERE sl_io_id = products._id and shoppinglist ._id = sss._id " +  
            " ) " +
            " where sl_cart = '" + target + "'";
        mDbHelper.dbio_raw(sql);

        sql = "update shoppinglist set sl_cart = '" + tolist + "' where sl_cart = '" + target + "'"  ;

        mDbHelper.dbio_raw(sql);
        message("List moved to " + my_value);
        reQuery() ;
    } // end menu_move_list_pt2    

//*** LEAST COST

    private void menu_least_cost(){   					  
        message("Updating all records for Any Store to best price & store");
        // redistribute returns 'moved|unchanged'; '4|10', for example, reports 4 records moved and
        // 10 not altered.
        String transmode = sutils_db.redistribute() ;
        String[] return_val = transmode .split("\\|")  ;
        pause(false,"Complete",return_val[0]+" recs moved\n"+return_val[1]+" recs not altered!\n\n Set to ALL STORES and select \n 'Shopping List Headers' \n to see results." );
        fillData(-1,false);
    } // end menu_least_cost


    private void menu_add_recipe(int position) {
        // A recipe id above 0 is prepared as a saved list for quantity 1 and the saved-list screen
        // opens; 0 first asks for a recipe, which returns its id through RET_GET_RECIPE.
        if ( position   > 0    ) {  
            Double qty = 1.0  ;
            String my_value = 		utils.rsInt(position);
            mDbHelper.prepare_recipe_savedlist(CURRENT_SHOPLIST,my_value,qty)  ;
            Intent i = new Intent(this, recipe_saved_lists.class);
            i.putExtra("run_how", 10 );
            startActivity(i);
        } else { 
            Intent i = new Intent(this, recipe_get_recipe.class);
            i.putExtra("MODE", recipe_get_recipe.MODE_SHOP );
            startActivityForResult(i, RET_GET_RECIPE);
        } // end if
    } // end menu_add_recipe 
// *************** MENU OPTIONS *************************************************       

// **** NOTIFICATIONS *****************************************************************
    private void notify_user(boolean execute)  {
        // Mode 0 removes any active notification.
        if ( vNotifyShop == 0  ) {
            if (bfNotifyActive)  {
                cancelNotify(999) ;
            }
            return;
        }

        notifyList = mDbHelper.countShoplist(1, CURRENT_SHOPLIST);
        notifyCart = mDbHelper.countShoplist(2, CURRENT_SHOPLIST);
        // Mode 1 only shows it when execute is true and items remain outside the cart, for example
        // 6 listed and 4 in the cart.
        if (vNotifyShop  == 1)  {
            boolean bfSuppress = true;
            if (execute)  {
                if ( notifyList  != notifyCart )  {
                    bfSuppress = false;
                }
            } // end if
            if (bfSuppress)  {
                bfNotifyActive = false ;
                cancelNotify(999) ;
                return;
            }
        }

        // The text reaches the notifyUser screen through the stored preferences pMess1 and pMess2;
        // a zero count drops its line.
        String s1 = CURRENT_SHOPLIST + ": " + notifyList + " / " + notifyCart;
        if (notifyList == 0 && notifyCart == 0)   {
            s1 = "";
        }

        String s2 = "Inventory: " + vLastInvWarn + " / " + vLastInvExpire;
        if (vLastInvWarn == 0 && vLastInvExpire == 0)  {
            s2 = "";
        }

        myjdb.put_prefs("pMess1", s1);
        myjdb.put_prefs("pMess2", s2);

        Intent intent = new Intent(Shop.this,notifyUser.class);
        startActivity(intent);
        bfNotifyActive = true ;
    } // notify_user

    private void cancelNotify(int what) {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 the channel gtchannel02 is deleted instead of cancelling the given id.
        if (Build.VERSION.SDK_INT >= 26 )  {
            mgr.deleteNotificationChannel("gtchannel02");
        } else {
            mgr.cancel(what);
        } // end if
    } // end cancelNotify

// **********  NOTIFY  ************************* 

// ********* STANDARD ActivityS ***************************** 
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {dialog.dismiss();}
        if ( bfDebugOnPause   ) { log("Shop onDestroy");   }
    } // end OnDestroy

    @Override
    public void onPause() {
        super.onPause();
        if ( bfDebugOnPause   ) { log("Shop onPause");   }
        // Unregistered here to pair with each registration in onResume.
        if (dataUpdateReceiver != null) unregisterReceiver(dataUpdateReceiver);
        if (dialog != null) {dialog.dismiss();}
    } // end OnPause

    @Override
    public void onResume() {
        super.onResume();   	
        // Font and colours are reread each time the screen comes back.
        displayFont = mDbHelper.pop_font() ;
        set_colors  ();
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        // The receiver object is reused across resumes.
        IntentFilter intentFilter = new IntentFilter("PASSMESS");
        // Only the app's own services send PASSMESS, so other apps cannot reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(dataUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(dataUpdateReceiver, intentFilter);
    } // end OnResume

// ***************** STANDARD ActivityS ********************************************************     	        


    private void set_window_awake(boolean awake) {
        // Adds or clears the keep-screen-on flag only when the wanted state differs from
        // bfKeepAwake.
        if ( bfKeepAwake == awake   ) {
            return;
        } if ( awake  )  {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bfKeepAwake = true;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bfKeepAwake = false;
        }
    } // end set_window_awake
    // **** VIBRATE *****************************************************************************

    private void vibrate_swipe(int way)  {
        // Pattern of no delay, 20 ms on, 20 off, 20 on; -1 plays it once, the same for both
        // directions.
        long[] pattern = { 0, 20 , 20, 20 };
        if ( bfVibrate  ) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (way   == 0)   {
                vibrator.vibrate(pattern, -1);
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }
    } // end vibrate_swipe

    private void playBeepSoundAndVibrate() {    	
        utils.playBeepSoundAndVibrate(bfVibrate)  ;
    }

    private void message(String s) {    	
        mDbHelper.message(s)  ;
    }

    private void log(String sxc) {    	
        // Prints only while bfDEBUG is true.
        if ( bfDEBUG   )  {
            Log.w("MIKE","Shop: " + sxc)  ; 
        }
    } // log

    private void exit_app() {
        // Shows a brief Exiting dialog, then after 100 ms dismisses it and runs exit_module;
        // exceptions there are ignored.
        AlertDialog.Builder builder = new AlertDialog.Builder(Shop.this);
        builder.setTitle("Exiting...");
        final AlertDialog dialog = builder.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {	dialog.dismiss();   }
                    exit_module();
                } catch (Exception e) {
                }
            }
        }, 100);
    } // end exit_app


    // ***************** SWIPE *******************************************  
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Activity touches reach the detector only above API level 12.
        if (ev != null   && bfGesturesOK  ) {
            return gestureDetecter.onTouchEvent(ev);
        } else { 
            return false;
        }
    } // OnTouchEvent

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A right-to-left fling covering more than SWIPE_MIN_DISTANCE above 200 px/s runs
        // run_swipe(1) and the reverse run_swipe(0); with the 120-pixel default, a 150-pixel
        // leftward fling at 300 px/s moves forward. It always returns false.
        if (bfDisableSwipe || e1 == null || e2 == null)  {  return false;}
        try {
            if (Math.abs(e1.getY() - e2.getY()) > 50 )  {   	
                return false;
            }
            if ( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE    && Math.abs(velocityX) > 200)  {
                run_swipe(1)  ;
            } else {
                if ( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 200)  {
                    run_swipe(0)  ;
                }
            }
        } catch (Exception e) {   }
        return false;

    } // end OnFling

    private void loadInv() {
        // The two calls fill the expire and warning counts shown in the notification.
        vLastInvExpire  = mDbHelper.invExpire(-1)  ;
        vLastInvWarn  = mDbHelper.invExpire(-999)  ;
    } // end loadInv

    private void show_saved_lists() {	
        // Offers existing saved-list names except three built-in lists, with a field for a new
        // name; the answer returns through RET_SAVE_LIST_GETNAME to setGeneric.
        String[] myFilter = mDbHelper.dbio_ret_string_array("distinct savl_name","savl_name","savedlist"," savl_name not in ('Predicted List', 'Reorder List', 'RECIPE LIST')","1",null)   ;
        popup_module(RET_SAVE_LIST_GETNAME,"Save List",myFilter,"",0,true,true,false);
    } // end show_saved_lists

    private void notify_postponed_items() {
        // Shows how many postponed items wait, unless hidden by setting.
        if ( !mDbHelper.isset_settings("Hide postponed items on start.","C") )  { 
            int type_cnt = mDbHelper.dbio_rcount("select count(*) from savedlist where savl_name = 'Postpone'");
            if (  type_cnt   > 0   ) {
                pause(false,"Postponed Items Found",type_cnt +  "\nUse Load-List to add to list!" );                                                   	
            }
        } // end if
    } //notify_postponed_items



    private void setGeneric(int  mode, int my_val, String value ) {
        // Mode 33 saves the list under the upper-cased name, refusing names that contain quotes;
        // mode 2 relabels all rows to another list.
        if (mode == 33) {
            if ( value.length() == 0   ) {
                save_list(mDbHelper.upshift(value));
            } else {
                if ( utils.hasQuote_DisplayError(Shop.this,"name",value) ) {
                    return;
                }
                save_list(mDbHelper.upshift(value));
            } // if
        } else if (mode  == 2) {
            String target = 	CURRENT_SHOPLIST.replaceAll("'", "''")  ;
            String tolist = 	value .replaceAll("'", "''")  ;
            String sql = "update shoppinglist " + 
                "set sl_cart = '" + tolist + "' " + 
                "where sl_cart = '" + target + "'"  ;

            mDbHelper.dbio_raw(sql);
            message("List moved to " + value) ;
            reQuery()  ;
        }		
    } // end setGeneric


    private void send_list(int sync_action, String item_note, int ploc_id) {
        // Only type 1 and the add, update and note types are sent; sutils.bld_list serialises
        // my_Cursor, or row ploc_id, and lists of 10 characters or fewer are not sent.
        if ( sync_action  != SEND_ADD && sync_action != SEND_UPDATE && sync_action != SEND_NOTE && sync_action != 1   )  { return; }
        String buddy_list = sutils.bld_list(my_Cursor,ploc_id,false) ;
        log("send buddy_list=" + buddy_list);

        if ( buddy_list.length() > 10    ) {
            if (LAST_CAT.length() > 0   )  {
                // A category record has id 0 and the text in its sixth field, padded with '-'
                // fields.
                String last_cat = "0|-|-|-|-|" + "Last category: " + LAST_CAT + "|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|~"   ;
                buddy_list +=  last_cat ;
            }
            web_sync_service(sync_action,buddy_list); 	
        }
    } // send_list

    private void send_buddy_note() {
        // The note text returns through RET_NOTE.
        Intent i = new Intent(this, zalert.class);
        i.putExtra("alert_how", 1);
        i.putExtra("alert_prompt1", "Send"  );
        i.putExtra("alert_title", "Send Buddy Note" );
        startActivityForResult(i, RET_NOTE);
    } // end send_buddy_note

    private void send_buddy_note_pt2(String message) { 
        String customnote, buddy_list ;
        customnote = message  ;
        if (LAST_CAT.length() > 0   )  {
            LAST_CAT = "Last category: " + LAST_CAT  ;
        }	

        // The note goes in the fourth field and the last category in the sixth of a record with id
        // 0.
        buddy_list = "0|-|-|" + customnote + "|-|" + LAST_CAT + "|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|~"   ;
        web_sync_service(SEND_NOTE,buddy_list); 	

    } // send_buddy_note_pt2



    private void send_list_remove(String ploc_id) {
        // Removals are only sent while polling runs.
        if ( !bfTimer   ) { return ; }
        web_sync_service(SEND_REMOVE,ploc_id);      
    } // end send_list_remove

    private void load_product(int myid) {
        // Fills the ploc_ fields and category of one product for send_list_add.
        String sql  = "select *  from products, lcat  where lcat._id = prod_category and   products._id = " + myid ;
        Cursor myCursor = mDbHelper.dbio_rselect (sql);

        if ( myCursor .moveToFirst  () )    {  
            do {
                ploc_ioid= myid ;
                ploc_barcode =  vS(myCursor.getString(myCursor .getColumnIndex("prod_barcode"))) ;
                ploc_size =  vS(myCursor.getString(myCursor .getColumnIndex("prod_size"))) ;
                ploc_weight =  vS(myCursor.getString(myCursor .getColumnIndex("prod_weight"))) ;
                ploc_pkg =  vS(myCursor.getString(myCursor .getColumnIndex("prod_pkg"))) ;
                ploc_brand =  vS(myCursor.getString(myCursor .getColumnIndex("prod_brand"))) ;
                ploc_name =  vS(myCursor.getString(myCursor .getColumnIndex("prod_name"))) ;
                ploc_generic =  vS(myCursor.getString(myCursor.getColumnIndex("prod_generic_name"))) ;
                ploc_taxable =  vS(myCursor.getString(myCursor.getColumnIndex("prod_taxable"))) ;
                ploc_note =  vS(myCursor.getString(myCursor.getColumnIndex("prod_note"))) ;
                ploc_pkg =  vS(myCursor.getString(myCursor.getColumnIndex("prod_pkg"))) ;
                ploc_container =  vS(myCursor.getString(myCursor.getColumnIndex("prod_container"))) ;
                ploc_bulk =  vS(myCursor.getString(myCursor.getColumnIndex("prod_bulk"))) ;
                loc_cat_name =  vS(myCursor.getString(myCursor.getColumnIndex("lcat_category"))) ;
            } while (myCursor .moveToNext());
        }
    } // end load_product  


    private void send_list_add(int ploc_id) {
        // Sends one record of product and list-row fields joined by '|' and closed by '~', only
        // while polling runs.
        if ( !bfTimer   ) { return ; }
        load_product(ploc_ioid);

        String buddy_list = ploc_ioid + "|" + ploc_barcode   + "|" + ploc_brand + "|" + ploc_name + "|" + ploc_size + "|" +    
            loc_cat_name + "|" + ploc_generic  + "|" + ploc_weight + "|" + ploc_pkg + "|" + ploc_container + "|" + ploc_bulk + "|" + ploc_price + "|" + ploc_taxable + "|" + ploc_note + "|" + loc_quantity + 
            "|" + loc_note + "|" + loc_price + "|" + loc_coupon + "|" + loc_deposit + "|" + loc_crossed  + "|~"  ;
        web_sync_service(SEND_ADD,buddy_list);
    } // end send_list_add


    private void send_list_one(  ) {
        log("in send_list_one bfTimer=" + bfTimer);

        // Sends the current row as an update while polling runs.
        bfSendOne = true ;
        if ( bfTimer && bfSendOne   ) {  	    
            send_list(SEND_UPDATE,"",loc_id) ;
            pb  .setVisibility(View.GONE); 
        }
    } // end send_list_one

    private void share_list() {
        // Builds plain text from my_Cursor: checked rows get an x, a marker line where checked
        // rows begin, store and category headings when headers are on, and nonzero prices in
        // brackets.
        String vOut = "";
        String vLastCart = "";
        String vCatName = "";
        String vLastCrossed = "";
        String vSymbol = utils.getSymbol(FMT_SYMBOL);
        String vHeader = "'" + CURRENT_SHOPLIST + " Shopping List'\n\n";
        String vBody = "";

        if (my_Cursor.moveToFirst()) {
            int vCnt = 0;
            do {
                String vCart = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_cart")));
                String vName = vS(my_Cursor.getString(my_Cursor.getColumnIndex("name")));
                double vQty = my_Cursor.getDouble(my_Cursor.getColumnIndex("sl_quantity"));
                String vCrossedOff = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_crossed")));
                String vLastCat = vCatName;
                vCatName = vS(my_Cursor.getString(my_Cursor.getColumnIndex("lcat_category")));
                String vPrice = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_price")));
                String vNote = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_note")));
                String vPkg = vS(my_Cursor.getString(my_Cursor.getColumnIndex("prod_pkg")));

                String vPriceStr = (vPrice.length() > 0 && !vPrice.equals("0.00") && !vPrice.equals("0"))
                        ? " (" + vSymbol + vPrice + ")" : "";
                String vQuantity = utils.rsmartDouble(vQty);

                String vGap = "\n";
                if (vCrossedOff.equals("V") && !vLastCrossed.equals("V")) {
                    vOut += "\n<--------- In Cart --------->\n";
                    vGap = "";
                }
                // -- store heading
                if (bfDisplayCat && CURRENT_CATEGORY.equals("Shopping List Headers") && !vCart.equals(vLastCart)) {
                    vOut += vGap + " " + vCart + ":\n";
                    vLastCat = "";
                }
                // -- category heading
                if (bfDisplayCat
                        && (CURRENT_CATEGORY.equals("Display Categories") || CURRENT_CATEGORY.equals("All")
                        || CURRENT_CATEGORY.equals("Shopping List Headers"))
                        && !vCatName.equals(vLastCat)) {
                    vOut += vGap + " --- " + vCatName + " ---\n";
                }

                String vMark = vCrossedOff.length() == 0 ? " " : "x";
                String vLine = utils.fmt_wpad(60, vName + " " + vPkg, "\n             ");
                if (vNote.length() > 0)
                    vLine += " " + vNote;
                String vPad = "   ";
                // Quantities longer than two characters get one space instead of three after them.
                if (vQuantity.length() > 2)
                    vPad = " ";

                vOut += "    " + "[" + vMark + "]  " + vQuantity + vPad + vLine + vPriceStr + "\n";

                vCnt++;
                vLastCart = vCart;
                vLastCrossed = vCrossedOff;
            } while (my_Cursor.moveToNext());
            vBody = vOut + "\n\n    ( " + vCnt + " ) items on list\n";
        }

        share_maillist(vHeader, "\nList prepared using 'Grocery-Tracker'!\n", vBody);
    }

    private void share_maillist(String pH, String pT, String pP) {
        // Offers the text to any app accepting text/plain through a chooser.
        String hdr = "Grocery-Tracker Shopping List";
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, hdr);
        sendIntent.putExtra(Intent.EXTRA_TEXT, pH + pP + pT);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share using:"));
    }

    // ----------------------------------------------------------
    private void set_colors() {

        // Reloads interface and colours and applies them to the screen, toolbar and, on the cart
        // tab, the totals panel.
        int[] vret;

        vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");

        vret = mDbHelper.getColors(1, 1);

        vBACK_COLOR = vret[0];
        vTEXT_COLOR = vret[1];
        int vTEXT_COLOR2 = vret[2];

        utils.setMaterialDesign3(getWindow().getDecorView().getRootView(),
                (LinearLayout) findViewById(R.id.llScreen), myListView, vINTERFACE,
                vBACK_COLOR, vTEXT_COLOR, vTEXT_COLOR2, vGRAD);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);

        if (vINTERFACE == 2) {
            tvList.setTextColor(Color.WHITE);
            tvCount.setTextColor(Color.WHITE);

            utils.setListColor(myListViewAdd, vBACK_COLOR, vTEXT_COLOR2);
        } else {
            tvList.setTextColor(Color.BLACK);
            tvCount.setTextColor(Color.BLACK);
        }

        String vT = btnAlpha.getText().toString().trim();
        btnAlpha.setText(vT);
        vT = btnCategory.getText().toString().trim();
        btnCategory.setText(vT);
        vT = btnLocation.getText().toString().trim();
        btnLocation.setText(vT);
        vT = btnStock.getText().toString().trim();
        btnStock.setText(vT);

        utils.set_equivTB(getWindow().getDecorView().getRootView(), vTEXT_COLOR);
        utils.set_glutenTB(getWindow().getDecorView().getRootView(), vTEXT_COLOR);
        utils.setToolbar2(vINTERFACE, vTEXT_COLOR,
                (LinearLayout) findViewById(R.id.llToolbar),
                vFONTTB,
                true,
                btnAlpha, btnCategory, btnLocation, btnStock, btnIloc, btnCatalog, btnSortPrices);

        if (CURRENT_TAB == SHOP_CART) {
            findViewById(R.id.ll_cart).setBackgroundColor(vBACK_COLOR);
            TextView tv;
            tv = (TextView) findViewById(R.id.cp_coupon_title);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.cp_count);
            tv.setTextColor(vTEXT_COLOR);

            tv = (TextView) findViewById(R.id.cp_tot_coupons);
            tv.setTextColor(vTEXT_COLOR);

            tv = (TextView) findViewById(R.id.tax);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tot_count);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.total);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tax_title);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.total_title);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tvSubTotal);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tvSubTotalTitle);
            tv.setTextColor(vTEXT_COLOR);

        }

    } // end set_colors

    // --------------------------------------------------
    // tell the user a new import list is waiting
    // --------------------------------------------------
    private void import_list_alert(String pMess2) {
        // Skipped while the editor or another import prompt is open; otherwise it updates the
        // notification and asks, answering through RET_NOTIFY_IMPORT.
        if (bfPopup || bfPopupLoad)
            return;
        String pMess = "New import list is available: " + pMess2 + " Item(s)!";
        notifyImport = pMess;
        notify_user(true);
        bfPopupLoad = true;
        Intent myIntent = new Intent(this, zalert.class);
        myIntent.putExtra("alert_how", 2);
        myIntent.putExtra("alert_string", "New import list available !\n" + "Load " + pMess2 + " Item(s)");
        startActivityForResult(myIntent, RET_NOTIFY_IMPORT);
    }

    private void sNotify() {
        // Opens the notification screen with the stored messages.
        Intent myIntent = new Intent(this, notifyUser.class);
        startActivity(myIntent);
    }

    // ---------------------------------------------
    // go to the coupon Table
    // ---------------------------------------------
    private void load_coupon(int p_iloc) {

        // Applies coupons linked to the product that still have stock: plain coupons add their
        // positive amounts, the first typed coupon sets the discount kind, and later typed ones
        // are reported and ignored.
        Cursor mCursor;
        String vQuery, loc_ctype, loc_cpnprice, loc_cpnmess;
        String vCPRICE = "";
        String vCDISCOUNT = "";
        int cpn_id;

        vQuery = "select *, coupons._id cpn_id from coupons, couponsplink  where cplp_cpn_link = coupons._id " + "   and cplp_pr_link = " + p_iloc + "   and coupons_quantity > 0 "
                + " order by couponsplink._id ";

        String cap_TYPE = "";
        double cap_TOTAL_COUPON;

        mCursor = mDbHelper.dbio_rselect(vQuery);


        if (mCursor.moveToFirst()) {
            cap_TOTAL_COUPON = 0;
            do {
                loc_ctype = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_type"));
                vCPRICE = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_saleprice"));
                loc_cpnprice = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_cpnamt"));
                loc_cpnmess = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_item"));
                cpn_id = mCursor.getInt(mCursor.getColumnIndexOrThrow("cpn_id"));

                // An empty or 0 type is a plain amount coupon; a sale price on one clears any
                // current sale.
                if ((loc_ctype == null) || (loc_ctype.length() == 0) || loc_ctype.equals("0")) {
                    if ((loc_cpnprice != null) && (loc_cpnprice.length() > 0)) {
                        double vZZT = mDbHelper.rDouble(loc_cpnprice);
                        // --ignore neg values
                        if (vZZT > 0) {
                            cap_TOTAL_COUPON += vZZT;
                        }
                    }
                    if ((vCPRICE != null) && (vCPRICE.length() > 0)) {
                        loc_sale = "";
                    }
                } else {
                    if (cap_TYPE.length() > 0)
                        message("Multiple discount ignored: " + loc_cpnmess);
                    else {
                        cap_TYPE = loc_ctype;
                        vCDISCOUNT = loc_cpnprice;
                    }
                }

            } while (mCursor.moveToNext());
        } else {
            cpn_id = 0;
            cap_TOTAL_COUPON = 0;
        }
        mDbHelper.close_cursor(mCursor);

        // -- use up one of the last coupon found
        if (cpn_id > 0) {
            vQuery = "update coupons " + " set coupons_quantity = coupons_quantity - 1 " + " where _id = " + cpn_id;
            mDbHelper.dbio_raw(vQuery);

            mDbHelper.insert_couponslink(null, Integer.toString(cpn_id), Integer.toString(loc_id), "V");
        }
        // end checking for coupons
        double lPRICE = mDbHelper.rDouble(loc_price);
        if (cap_TYPE.length() > 0) {
            // Type 1 is a percentage of the price, so 20 on a 4.00 price adds 0.80; types 2 and 3
            // take a whole or half price and raise a quantity of 1 to 2.
            if (cap_TYPE.equals("1")) { // %
                cap_TOTAL_COUPON += lPRICE * (mDbHelper.rDouble(vCDISCOUNT) * .01);
            } else if (cap_TYPE.equals("2")) {
                String vTT = "";
                if (loc_quantity == 1) {
                    loc_quantity = 2;
                    vTT = "Coupon:  Quantity should chang to 2 !";
                }
                message(vTT + " Coupon reflects discount and savings!");
                cap_TOTAL_COUPON += lPRICE;

            } else if (cap_TYPE.equals("3")) { // 50% Of
                String vTT = "";
                if (loc_quantity == 1) {
                    loc_quantity = 2;
                    vTT = "Coupon:  Quantity should chang to 2 !";
                }
                message(vTT + " Coupon reflects discount and savings!");
                cap_TOTAL_COUPON += lPRICE * .5;
            }
        }
        // Only a positive total is stored as the row's coupon.
        if (cap_TOTAL_COUPON > 0)
            loc_coupon = Double.toString(cap_TOTAL_COUPON);

        // -- store the sale price
        if ((vCPRICE != null) && (vCPRICE.length() > 0))
            loc_sale = vCPRICE;

    } // end load coupon

    public String fmt_money(String pT) {

        // Null or unparsable text counts as 0, so 'abc' gives the symbol followed by 0.00 with two
        // places.
        double num;
        try {
            if (pT == null)
                pT = "0";

            num = Double.parseDouble(pT);

        } catch (NumberFormatException e) {
            num = 0;
        }
        return vMONEY_SYMBOL + FMT_STRING.format(num);

    } // fmt_money

    private String q(String vstr) {
        // double any embedded quotes so the value cannot break out of the literal
        return "\"" + (vstr == null ? null : vstr.replace("\"", "\"\"")) + "\"";
    }

    // ---------------------------------------------
    // set up the base query for the list
    // ---------------------------------------------
    private String set_list_query() {

        // Returns the SQL condition on sl_cart: All Stores takes every list unless Any Store is
        // removed, Any Store only itself, and a named list also Any Store rows unless a store
        // filter is set.
        String vquery = "";

        if (CURRENT_SHOPLIST.equals("All Stores")) { // ALL is the basic one ...allows for filtering by store
            if (LIST_MODE == 1) {
                vquery = " and ( sl_cart != 'Any Store') ";
            } else {
                vquery = "";
            }
        } else if (CURRENT_SHOPLIST.equals("Any Store"))
            vquery = " and ( sl_cart = " + q("Any Store") + " ) ";
        else if (SEARCH_STORE.length() == 0) {
            vquery = " and ( sl_cart = " + q("Any Store") + " or sl_cart = "
                    + q(CURRENT_SHOPLIST) + ")";
        } else {
            vquery = " and  ( sl_cart = " + q(CURRENT_SHOPLIST) + ")";
        }
        // -- limit to products carried by the searched store
        int ox = utils.rInt(SEARCH_STORE);
        if ((ox > -1) && (LIST_MODE == 2 || LIST_MODE == 3))
            vquery += " and ( substr( prod_stores, " + ox + ",1 ) = 'X' )";

        return vquery;

    } // end set_list_query

    // -------------------------------------------------------------------
    // pop alternative product info
    // -------------------------------------------------------------------
    private void popupEquivProducts(int pMODE, int pioid) {

        // Opens the equivalents chooser for the row's group; the mode is kept in vEQUIV_MODE for
        // the answer.
        vEQUIV_MODE = pMODE;
        log("in equiv p_how=" + pMODE);
        String vproduct;
        String vuseprod = "prod_brandname";
        if (bfDisplayNormal)
            vuseprod = "prod_namebrand";

        vproduct = vuseprod + " || ' ' || prod_size || ' ' || prod_pkg";
        Intent intent = new Intent(this, shop_popup_equiv.class);
        intent.putExtra("HOW", pMODE);
        intent.putExtra("ID", loc_id);
        intent.putExtra("IOID", loc_primary_id);
        intent.putExtra("NAME", loc_name);
        startActivityForResult(intent, RET_EQUIV_POPUP);
    }

    private void popupEquivProducts_pt2(int vServ, String vTitle, String vIOID) {

        { // -- replace primary
            // Mode 0 adds the chosen equivalent in place of a still-unlisted head; mode 4 changes
            // the row's product and toggles it as a tap would; any other mode, from the price
            // dialog, renames the dialog and remembers the id for set_popupPrice.
            if (vServ == 0) {
                vEQUIVDISPLAY = -2;
                if ((loc_primary != null) && loc_primary.equals("V") && (loc_primary_id == loc_ioid)) {
                    load_rec2(utils.rInt(vIOID));
                    load_rec3();
                    click_add();
                    message(vTitle + " added");
                }
            } else if (vServ == 4) {
                if ((loc_id > 0) && (utils.rInt(vIOID) > 0)) {
                    mDbHelper.dbio_update("shoppinglist", "sl_io_id", loc_id, vIOID);
                    vEQUIVDISPLAY = -4;
                    reQuery();
                    locate_rec(utils.rInt(vIOID));
                    load_rec();
                    click_shop(0L);
                }
            } else {
                tvName.setText(vTitle);
                loc_new_ioid = utils.rInt(vIOID);
            }
        }
    } // end popupEquiv pt2

    private void locate_rec(int p_ioid) {

        // Moves my_Cursor to the product's row and loads it; with no match the cursor ends past
        // the last row.
        Cursor vmCursor = my_Cursor;
        int lIOID;
        if (p_ioid > 0) {
            if (vmCursor.moveToFirst()) {
                do {
                    lIOID = vmCursor.getInt(vmCursor.getColumnIndex("io_id"));
                    if (lIOID == p_ioid) {
                        load_rec();
                        break;
                    }
                } while (vmCursor.moveToNext());
            }
        }
    } // end locate

    /**
     * REQUERY THE CURSOR
     */
    private void reQuery() {
        // Reruns the cursor's query so adapters showing it pick up database changes.
        my_Cursor.requery();
    }

    private void manageCursor() {
        // Hands the cursor to the activity lifecycle.
        startManagingCursor(my_Cursor);
    }

    protected void popup_return(int vSID, int resultCode, String vStr) {

        // vSID is the return code given to popup_module, resultCode the chosen index and vStr its
        // text; resultCode 99 exits the screen whatever the popup.
        if (resultCode == 99) {
            exit_module();
            return;
        }

        if (vSID == RET_SAVE_LIST_GETNAME) {
            setGeneric(vSID, resultCode, vStr);
            return;
        }

        switch (vSID) {
            case RET_MOVE_LIST: // move_list
                menu_move_list_pt2(resultCode, vStr);
                break;

            case RET_POP_CATEGORY: // show_categories
                popupCategory_pt2(resultCode, vStr);
                break;

            case RET_POP_ALPHA: // show_alpha
                popup_alpha_pt2(resultCode, vStr);
                break;

            case RET_POP_SETLOC: // set_location
                setLoc_pt2(resultCode, vStr);
                break;

            case RET_POP_CATALOG: // catalog
                popupCatalog_pt2(resultCode, vStr);
                break;

            case RET_POP_OPTIONS: // optionsMenu
                // The index is passed twice; runOptions_pt2 uses the second as the position.
                runOptions_pt2(resultCode, resultCode, vStr);
                break;

            case RET_CLEAR_CART: // popup clear cart
                clear_cart_pt2(resultCode, vStr);
                break;

            case RET_CLEAR_LIST: // popup clear list
                clear_list_pt2(resultCode, vStr);
                break;

            case RET_POP_SHAREDATA:
                popupShareData_pt2(resultCode, vStr);
                break;

            case RET_POP_FILTER: // set store filter
                set_store_filter(resultCode, vStr);
                break;

            case RET_POP_PRICEPL:
                set_priceplan(vPRICEHOW, resultCode, vStr);
                break;

            case RET_POP_REPRICE:
                reprice(resultCode, vStr);
                break;

            case RET_POP_SORT:
                popupShopList_pt2(vStr, true, false);
                break;

            case RET_POP_SHOPLIST:
                popupShopList_only(resultCode, vStr);
                break;

            case RET_POP_SHOPCARD:
                popupScard_pt2(vStr);
                break;

            case RET_POP_ILOC:
                popup_iloc2(resultCode, vStr);
                break;

            case RET_POP_LOPTIONS:
                run_tab(utils.getTab(vStr));
                break;

            case 19: // -- add items to shopping list from popup or scanner
                message("we would add this product=" + vStr);
                run_tab(resultCode);
                break;

            case RET_CLEAR_STOCK:
                stock_clear_cart_pt2(resultCode);
                break;

            case RET_POP_GLUTENF:
                set_gluten_free_filldata(vStr);
                break;
            case RET_POP_DOLLARS:
                sub_adjust_cost(resultCode);
                break;
            case RET_POP_SALE_PRICE:
                popup_sale_price_pt2(resultCode, vStr);
                break;

            case RET_GET_PRICE_PLAN: {
                // The chosen store name becomes its number for stocking.
                int l = mDbHelper.dbl_lstore(vStr);
                stock_the_cart_pt2(bfSAVE_INVENTORY, bfSAVE_INVENTORY, l);
                break;
            }

            // 99 launches the tab numbered by the index.
            case 99:
                run_tab(resultCode);
                break;

            default:
                break;
        }

    } // end activity result

    // ----------------------------------------------------------
    // Report information back to the web
    // ---------------------------------------------------------
    private void web_sync_service(int p_send, String PD) {

        // Packs the record PD with login, buddy and type into POST parameters and starts
        // webSync_async, passing the URL and parameters through vURL and vARGS.
        log("web_sync_service p_send=" + p_send);

        if (p_send > 0)  {
            load_profile(); // the own login and the buddy, also when no sync was started
            // -- make up command string

            String vType = utils.rsInt(p_send);

            // A buddy without an alias is named by its id.
            if (bud_alias.length() == 0)
                bud_alias = bud_custid;

            String pParams[][] = {{"reqtype", "backup"}, {"rectype", "shoplist"}, {"custid", loc_custid},
                            {"passwd", loc_passwd}, {"custname", loc_cname}, {"sendname", loc_alias},
                            {"fromcust", bud_custid}, {"fromname", bud_alias},

                            {"emailonly", "false"}, {"type", vType}, {"data", PD}};

            log("in original sync vType=" + vType + " :" + PD);

            String vurl = new StringBuilder().append("https://www.listsync.example/")
                    .append("dbpoll_pushshop3_new.php").toString();
            vARGS = pParams;
            vURL = vurl;

            new webSync_async("").execute();
        }
    } // web sync

    private boolean load_profile() {
        // Returns true when the own profile has more than five fields; indexes 1 to 4 of it and 1
        // and 3 of the buddy profile are read either way.
        boolean bf = false;
        String vT[] = mDbHelper.db_get_profile(true);
        if (vT.length > 5) {
            bf = true;
        }

        loc_custid = vT[1];
        loc_passwd = vT[2];
        loc_cname = vT[3];
        loc_alias = vT[4];

        vT = mDbHelper.db_get_profile(false);

        bud_custid = vT[1];
        bud_alias = vT[3];

        return bf;

    } // load_profile

    // -------------------------------------------------
    // check for web update
    // -------------------------------------------------
    private void web_ck_poll() {

        // Maps NOTIFY_WAIT choices to seconds: 1 gives 1, 2 30, 3 60, 4 120, 5 300, 6 600, and
        // other values pass through; a positive period with an active buddy starts the service in
        // normal mode.
        String vVal = mDbHelper.pop_settings("NOTIFY_WAIT", "S");
        int ix = mDbHelper.rInt(vVal);
        int timer2use = ix;

        if (ix == 0)
            timer2use = 0;
        else if (ix == 1)
            timer2use = 1;
        else if (ix == 2)
            timer2use = 30;
        else if (ix == 3)
            timer2use = 60;
        else if (ix == 4)
            timer2use = 60 * 2;
        else if (ix == 5)
            timer2use = 60 * 5;
        else if (ix == 6)
            timer2use = 60 * 10;

        if (timer2use > 0) {
            if (!active_buddy())
                return;
            Intent intent = new Intent(Shop.this, shop_import_service.class);

            Bundle b = new Bundle();
            b.putInt("TIMER", timer2use);
            b.putString("CUSTID", loc_custid);
            b.putString("PASSWD", loc_passwd);
            b.putString("CNAME", loc_cname);
            b.putString("BUD_CUSTID", bud_custid);
            b.putString("BUD_ALIAS", bud_alias);
            b.putInt(shop_import_service.SIS_HOW, shop_import_service.SIS_NORMAL);
            b.putBoolean("DEBUG", bfDEBUG);

            intent.putExtras(b);

            bfTimer = true;

            startService(intent);
        }

    } // web_ck_poll

    // -------------------------------------------------
    // check for web messages
    // -------------------------------------------------
    private void web_ck_messages() {

        // At most once per day, by comparing today's yy/MM/dd date with LAST_MESS, a server
        // message is fetched in the background.
        if (!mDbHelper.isset_settings("Allow System Messages from GTracker", "C"))
            return;

        String vToday;
        SimpleDateFormat ft = new SimpleDateFormat("yy/MM/dd");

        Date mDate = new Date();

        vToday = ft.format(mDate);

        String vDone = mDbHelper.pop_settings("LAST_MESS", "S");
        if (vToday.equals(vDone))
            return;


        // The date is stored before the request, so a failed fetch is not retried the same day.
        mDbHelper.put_settings("LAST_MESS", vToday, "S");
        String pNM[][] = {{"", ""}};

        new web_ck_messages_async("https://www.listsync.example/Tools/dbpoll_pullmess2.php", pNM).execute();

    } // web_ck_messages

    /**
     * Posts on a worker thread and keeps the text from isMessageValid in vReturnMessage;
     * onPostExecute on the UI thread shows it when not empty.
     */
    private class web_ck_messages_async extends AsyncTask<String, Void, Boolean> {

        String v_url;
        String[][] v_args;

        public web_ck_messages_async(String p_url, String[][] p_args) {
            v_url = p_url;
            v_args = p_args;
        }

        /** The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute() */
        @Override
        protected Boolean doInBackground(String... p8) {

            String vmess = sutils.run_post(v_url, v_args);

            vReturnMessage = "";
            if ((vmess != null) && (vmess.length() > 0)) {
                vReturnMessage = sutils.isMessageValid(Shop.this, vmess);
            }
            return false;

        }

        /** The system calls this to perform work in the UI thread and delivers the result from doInBackground() */
        @Override
        protected void onPostExecute(Boolean retInt) {

            log("in ckMess onPostExecute");

            if (vReturnMessage.length() > 0) {
                pause(true, "", vReturnMessage);
            }
        }

        @Override
        protected void onPreExecute() {
            log("in onPreExecute");
        } // end onPrex

    } // end web_async

    // Converts the polling setting into seconds
    public int get_timer(int p_time){
        // 0 or less gives 0 and settings 1 to 7 give 5, 10, 30, 60, 120, 300 and 600 seconds;
        // larger values pass through unchanged.
        log("p_time="+p_time);
        int i = p_time;
        if (p_time < 1){
            i = 0;
        }else if (p_time == 1){
            i = 5;
        }else if (p_time == 2){
            i = 10;
        }else if (p_time == 3){
            i = 30;
        }else if (p_time == 4){
            i = 60;
        }else if (p_time == 5){
            i = 120;
        }else if (p_time == 6){
            i = 300;
        }else if (p_time == 7){
            i = 600;
        }

        log("exit get_timer i="+i);
        return i;
    }

    private int locate_rec(int p_pid, String p_upc, String p_name, String p_desc, String p_size){
        // Finds the product id that matches the received fields.
        return mDbHelper.find_product(p_pid, p_upc, p_name, p_desc, p_size);

    } //locate_rec

    private void fade(){
        // Shows the scrolling-tabs hint once, then stores Fade as false.
        if ( mDbHelper.isset_settings("Fade", "S") ){
            mDbHelper.put_settings("Fade", "false", "S");
            pause(true, "Top Tabs", "Top tab bar scrolls left and right for more options!");
        }
    }

    // SYNC, SHARE and TIMER dependencies

    // Returns the polling time in seconds, or -1 when no profile is set
    private int isShopPollingSet() {
        if (load_profile() ) {
            return get_timer(utils.rInt(mDbHelper.pop_settings("Set Polling for Shopping Mode", "M")));
        }

        return -1;
    }

    private void startstopShare(){
        // Flips sync mode; starting also shows the polling message and sends the whole list once.
        log("in startstopShare bfSyncMode="+bfSyncMode);
        if (bfSyncMode){                       													// Needs to stop
            log("in startstopShare calling stopShare");
            stopShare();
            bfSyncMode = false;
            message("Shopping List Sync stopped!");
        }else{                 																										// Needs to start
            log("in startstopShare calling startShare");
            startShare();
            bfSyncMode = true;
        }
    }

    private void startShare(){
        // Restarts the service in share mode; with the setting unset, 0 becomes 10 seconds through
        // messageShare, and with no profile, -1, nothing starts.
        vTIMELOOP = isShopPollingSet();
        log("startShare vTIMELOOP="+vTIMELOOP);

        messageShare();

        if (vTIMELOOP > 0) {
            bfTimer = true;

            final Intent intent = new Intent(this, shop_import_service.class);

            // The service is stopped first so it starts again with these extras.
            stopService(intent);
            Bundle bundle = new Bundle();
            bundle.putInt("TIMER", vTIMELOOP);
            bundle.putString("CUSTID", loc_custid);
            bundle.putString("PASSWD", loc_passwd);
            bundle.putString("CNAME", loc_cname);
            bundle.putString("BUD_CUSTID", bud_custid);
            bundle.putString("BUD_ALIAS", bud_alias);
            bundle.putInt(shop_import_service.SIS_HOW, shop_import_service.SIS_SHARE);

            bundle.putBoolean("DEBUG", bfDEBUG);

            intent.putExtras(bundle);
            startService(intent);

            setTimerNotification();																																				// notify of Share Sync

            send_list(1, "", 0);
        }
    }

    private void stopShare(){
        log("bfTimer="+bfTimer);

        // Only acts while polling runs; it also resets the title and share button looks.
        if (bfTimer == true) {
            bfTimer = false;
            stopService(new Intent(this, shop_import_service.class));
            setTimerNotification();        // Change button looks
            pb.setVisibility(View.GONE);
        }
    }

    private void messageShare(){

        // -1 warns of no buddy; 0 warns and sets 10 seconds.
        if (vTIMELOOP < 0){
            pause(true, "Warning", "\n< No active buddy found! >");
            return;
        }
        else if (vTIMELOOP < 1) {
            pause(false, "Warning", " Shopping Mode not set in Settings!\n\n< Polling set to 10 seconds! >");
            vTIMELOOP = 10;
        }else{
            message("Shopping List Sync started!\nSync every "+vTIMELOOP+" seconds!");
        }
    }

    private void setTimerNotification(){
        // A running sync shows a yellow title and the active share button.
        if (bfTimer) {                            																													// Change button looks
            btnTitle.setTextColor(getResources().getColor(R.color.yellow));																						// Change btnTitle color to Yellow
            btnShare.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_share_active));															// Change btnShare looks
        }else{																//If bfTimer == false
            btnTitle.setTextColor(getResources().getColor(R.color.white));				  																						// Change btnTitle color to White
            btnShare.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_share));																	// Change btnShare looks
        }
    }

                private int setSize(){

                    // FIT_FIELDS 1 gives 4; landscape adds 4 to the stored value instead, so 1 in
                    // landscape gives 5.
                    vLSIZE = utils.rInt(mDbHelper.pop_settings("FIT_FIELDS", "S"));

                    int vSIZE = vLSIZE;

                    if (vLSIZE == 1)
                    {
                        vSIZE = 4;
                    }

                    if (utils.getOrientation() == 2){
                        vSIZE = vLSIZE + 4;
                    }													//  Increased text size if landscape
                    return vSIZE;
                }	//setSize

    //MEASURED ROWS
    private void setup_row_sizes(){

        int dwCheckboxSize;

        // Measures vUSIZE in the padding view's font to size the quantity column plus vPRE_PAD.
        dwCheckboxSize = utils.getDisplaySize(displayFont);

        vCB_SIZE = utils.getCheckboxSize(dwCheckboxSize);

        vPRE_PAD = 1;
        vPRC_WIDTH = 50;
        vQTY_WIDTH = 50;

        TextView		   tvListLine1         = (TextView) findViewById(R.id.tvListLine1);
        TextView		   tvListLine2         = (TextView) findViewById(R.id.tvListLine2);
        TextView	       tvListPad           = (TextView)findViewById(R.id.tvListPad);

        tvListPad.setTextSize(dwCheckboxSize);

        Paint tvQ = tvListPad.getPaint();

        vQTY_WIDTH = (int) tvQ.measureText(vUSIZE)+(1*vPRE_PAD);

        utils.fmt_money("", "99.99", false, vDECIMAL_PLACES);

        vPRC_WIDTH = (int) tvQ.measureText(vUSIZE)+(1*vPRE_PAD);

    } 	//setup_row_sizes

    private void setDefaultStoreColor(){                                                  // STORE TEXT COLORS
        // Slot 0 gets the colours of the list's store when it is 1 to 18, else 0.
        vBCOLOR[0] = 0;
        vTCOLOR[0] = 0;
        vGCOLOR[0] = 0;

        if (CURRENT_STORE > 0 && CURRENT_STORE < 19){
            vBCOLOR[0] = vBCOLOR[CURRENT_STORE];
            vTCOLOR[0] = vTCOLOR[CURRENT_STORE];
            vGCOLOR[0] = vGCOLOR[CURRENT_STORE];
        }

    } //setDefaultStoreColor

    private void setup_store_colors(){                                                  // STORE TEXT COLORS
        String 	my_query = "";

        // All 19 slots are cleared, then pro users load store colours of type 2 indexed by
        // lcolors_link.
        for (int s=0; s < 19; s++){
            vBCOLOR[s] = 0;
            vTCOLOR[s] = 0;
            vGCOLOR[s] = 0;
        }

        if (!bfProKey){
            return;
        }

        my_query = "select lcolors_link,  lcolors_bcolor, lcolors_tcolor, lcolors_gcolor " +
            " from lcolors" +
            " where lcolors_type = 2" +
            " order by lcolors_link";

        Cursor c = mDbHelper.dbio_rselect(my_query);

        if (c.moveToFirst()) {
            do {
                int x = c.getInt(0);

                int y = c.getInt(1);
                int z = c.getInt(2);
                int b = c.getInt(3);

                // A store with no background colour is kept only if it has a text colour or the flag set
                if (y != 0 || z != 0 || b == 1){
                    vBCOLOR[x] = y;
                    vTCOLOR[x] = z;
                    vGCOLOR[x] = b;
                }
            } while (c.moveToNext());
        } //if (c.moveToFirst())

        mDbHelper.close_cursor(c);
    }//setup_store_colors

    private void get_layout_size(){

        // Sets a measuring layout and reads the size text it holds; onCreate then sets the real
        // layout.
        setContentView(R.layout.layout_size);

        TextView txtMySize = (TextView) findViewById(R.id.mysize);

        vLSIZE = utils.get_layout_size(txtMySize.getText().toString());
    } 	//get_layout_size

    private void pause_cannot_add_to_all(){
        // Shown whenever an add is tried on All Stores.
        pause(false, "", "You cannot add items to All Stores.\nAll Stores is just a combination,\nof all your lists together!");
    }

    public void pause(boolean bfShort, String pTitle, String pMess) {
        // A short message closes by itself after five seconds

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // With bfShort false the dialog dismisses itself after 5000 ms; with true it stays until
        // OK.
        if (pTitle != null && pTitle.length() > 0){
            builder.setTitle(pTitle);
        }

        builder.setMessage(pMess);
        builder.setPositiveButton("OK", null);
        final AlertDialog dialog = builder.show();

        if (bfShort == false){
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    try {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 5000);
        }
    }

    private void quick_note(final int p_id){
        // Asks for the note with the keyboard forced up; Save stores it, and Cancel passes an
        // empty note, which deletes the row just added.
        AlertDialog.Builder	builder		= new AlertDialog.Builder(this);
        builder.setTitle("Quick Note");
        final EditText input = new EditText(this);
        builder.setView(input);

        imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        input.setText("");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                save_quick_note(p_id, input.getText().toString());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                save_quick_note(p_id, "");

                return;
            }
        });
        builder.show();
    } //quick_note


    // An empty note removes the item from the shopping list
    private void save_quick_note(int p_id, String p_note)
        {
            if (p_note == null || p_note.length() == 0)
            {
                mDbHelper.delete_shoppinglist(p_id);
            }
            else
            {
                String vDEPOSIT = "";

                if (loc_deposit != 0.0 ){
                    vDEPOSIT = utils.fmt_money("", Double.toString(loc_deposit), false, vDECIMAL_PLACES);
                }

                // The note is written to loc_id, the row click_add just created.
                mDbHelper.update_shoppinglist(loc_id, loc_ioid, loc_quantity, loc_expires, p_note, loc_price, vDEPOSIT, loc_coupon, loc_sale, "");
            }
            reQuery();
        }

    /**
     * Runs one POST of vURL and vARGS on a worker thread; a run that finds bfSyncRunning set
     * returns false at once, and onPostExecute clears the flag and hides the wheel.
     */
    private class webSync_async extends AsyncTask<String, Void, Boolean>
    {

        String vReturnData = "";

        public webSync_async(String p_source){
        }

        @Override
        protected void onPreExecute(){
            log("in onPreExecute");
            pb.setVisibility(View.VISIBLE);
        }  //onPreExecute


        @Override
        protected Boolean doInBackground( String... params)
        {

            log("in doinbackground bfSyncRunning="+bfSyncRunning);

            if (bfSyncRunning == true) {
                return false;
            }

            bfSyncRunning = true;

            log("b4 network not available");
            if (!sutils.isNetworkAvailable(Shop.this)) {						                                                   // Check to see if network is available, but do not alert if not available
                log("network not available");
                return false;
            }

            log("b4 system not available");
            if (!sutils.isSystemAvailable(Shop.this)) {
                log("system not available");
                return false;
            }

            log("still here calling run_post");
            vReturnData = sutils.run_post(vURL, vARGS);

            if (vReturnData == null){
                vReturnData = "";
            }

            log("still here after run_post vReturnMessage="+vReturnData);

            return true;
        } //doInBackground


        @Override
        protected void onPostExecute(final Boolean success)
        {

            log("in onPostExecute");
            bfSyncRunning = false;
            pb.setVisibility(View.GONE);

            // A login error from the server is shown in a dialog.
            if (vReturnData.equals("Invalid Login or Password")) {
                pause(true, "", vReturnData);							  //Display invalid login or password in a dialog box
            }

        }  //onPostExecute
    }  //webSync_async

    private void sync_restore_shoplist(String p_data){

        // Turns received '~'-separated records of '|' fields into a saved list named 'From ' plus
        // the sender, then loads it into the current list; a record with flag 0 in its second
        // field carries buddy info instead.
        String[] lines = p_data.split("~");
        if ( lines[0].equals("") || lines.length == 0 ){
            vReturnMessage = "No New Buddy information found!";
        }
        else
        {
            String record  = lines[0];
            String fields[] = record.split("\\|");

            String vTK_NAME = fields[0].trim();

            if (vTK_NAME.equals("Invalid Login or Password")){
                vReturnMessage = "Invalid Login or Password!";
                return;
            }

            // A sender name that is empty or longer than 20 characters stops the restore.
            if (vTK_NAME.length() == 0 || (vTK_NAME.length() > 20)) { return ;}

            String vN        = "From " + vTK_NAME;

            // Any earlier saved list from the same sender is removed first, so the new one
            // replaces it.
            mDbHelper.dbio_delete_all("savedlist", " savl_name = "+DatabaseUtils.sqlEscapeString(vN) );

            // The mode of a record carries over to following records that do not send one
            int vModes = 0;

            for( int x=0; x<lines.length; x=x+1)
            {
                record  = lines[x];

                // '--!--' in the data stands for a single quote.
                record = record.replace("--!--", "'");

                fields = record.split("\\|");

                // Records with fewer than 19 fields are skipped.
                if(fields.length > 18)
                {

                    int vFLG = utils.rInt(fields[1].trim());
                    if (vFLG == 0){
                        vBUDDY_LAST_CAT = fields[6].trim();										// Last cat for Confirm alert

                        if (!fields[4].trim().equals("-")){
                            vBUDDY_LAST_CAT = vBUDDY_LAST_CAT + "\n" + fields[4].trim();               // Add last name for Confirm alert
                        }
                        pause(true, "Buddy info: ", vBUDDY_LAST_CAT);
                        continue;
                    }

                    vN        = "From " + fields[0].trim();

                    if (vN.length() == 0 || (vN.length() > 20))
                    {
                        vReturnMessage = "Invalid list name retrieved: " + vN;
                        continue;
                    }

                    int vPID    = utils.rInt(fields[1].trim());

                    String vUPC = fields[2].trim();

                    String vSUPPLIER = fields[3].trim();
                    String vPRODUCT = fields[4].trim();

                    String vPHONE = fields[5].trim();

                    String vPRICE = fields[6].trim();

                    String vQTY = fields[7].trim();
                    String vCOUPON = fields[8].trim();
                    String vSALE   = fields[9].trim();
                    String vEXPIRES = fields[10].trim();

                    int vSIG = utils.rInt(fields[11].trim());

                    int vIOID   = utils.rInt(fields[15].trim());

                    String vPREFIX = fields[16].trim();
                    String vMFG    = fields[17].trim();
                    String vNOTES = fields[18].trim();

                    String vEXTRA = fields[19].trim();
                    String vTM = fields[20].trim();

                    if (fields.length > 21)
                    {
                        vModes = utils.rInt(fields[21].trim());
                    }

                    // Both present gives 'Product, Supplier' and 'Supplier Product'; one missing
                    // uses the other alone.
                    String vNAME = vSUPPLIER + " " + vPRODUCT;
                    String vLNAME;
                    String vMNAME;

                    if (vPRODUCT.length() == 0){
                        vMNAME = vSUPPLIER;
                        vLNAME = vMNAME;
                    } else if (vSUPPLIER.length() == 0){
                        vMNAME = vPRODUCT.trim();
                        vLNAME = vPRODUCT.trim();
                    }else{
                        vMNAME = vPRODUCT.trim() + ", " + vSUPPLIER;
                        vLNAME = vSUPPLIER.trim() + " " + vPRODUCT;
                    }

                    int vIO_LOC = 0;
                    int vLOC_ID = 0;

                    // Remove the item from the shopping list instead of adding it
                    if (vModes == SEND_REMOVE){
                        // The record's product is located and its list row removed when it is in
                        // the current cursor.
                        vLOC_ID = locate_rec(vPID, vUPC, vSUPPLIER, vPRODUCT, vPHONE);

                        if (vLOC_ID > 0)
                        {

                            vIO_LOC = find_in_cursor(vLOC_ID);

                            if (vIO_LOC > 0)
                            {
                                mDbHelper.delete_shoppinglist(vIO_LOC);
                                reQuery();
                            }

                        } //if (vLOC_ID > 0)
                        continue;
                    } //if (vModes == SEND_REMOVE)

                    // manage_Products finds or creates the product from the record and returns its
                    // id for the saved list.
                    vLOC_ID = mDbHelper.manage_Products(vPID, vUPC, vSUPPLIER, vPRODUCT, vPHONE, vQTY, vMNAME, vLNAME, vPRICE, vPRICE, 1,
                            0.0, vMFG, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                            "", vEXTRA, vPREFIX, vCOUPON, vSALE, vEXPIRES, vSIG, "", "X", "", "", "", "", "", "", "", "", "", "", "",
                            "", 0, "", "", "", "", "", "", "", "", "", "", "", "");

                    if (vLOC_ID > 0) {
                        mDbHelper.manage_savedlist(vN, vLOC_ID, vIOID, vPREFIX, vMFG, vEXTRA, vNOTES, vTM, vModes);

                    }else{
                        vReturnMessage = "Error loading " + vNAME +"!";
                    }
                }  			// if (fields.length > 18)
                vReturnMessage = "Buddy Shopping List ("+vTK_NAME+") loaded!";

            } 				//  for( int x=0; x<lines.length; x=x+1)

            // Loads the last sender's saved list into the current list.
            load_saved_list(vN);
        } 			// if (lines[0].equals("") || lines.length == 0 )
    }  			//sync_restore_shoplist


    private int find_in_cursor(int p_id)
    {
        // Returns the list-row id of the first cursor row with the product, or 0; my_Cursor is
        // left at that row or the last one.
        int vID = 0;

        for (int x=0; x<  my_Cursor.getCount(); x=x+1)
        {
            my_Cursor.moveToPosition(x);

            int vVAL = my_Cursor.getInt(my_Cursor.getColumnIndex("io_id"));

            if (p_id == vVAL)
            {
                vID = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));

                break;
            }
        }
        return vID;
    }

    private String vS(String p_string){
        // Null becomes an empty string.
        String    res = ("");
        if( p_string != null ){ res = p_string; }

        return(res);
    }  //vS

    private void run_help_dialog(String p_html)
    {
        // Wraps the help file in white text on a transparent WebView background.
        String MyHTML = "<div style=\"color:#FFFFFF ;  \">"+utils.readData(p_html)+" </div>";

        AlertDialog.Builder	builder		= new AlertDialog.Builder(this);

        View layout = getLayoutInflater().inflate(R.layout.shop_hint,null);

        WebView  wb = (WebView)layout.findViewById(R.id.WebView);

        wb.loadData(MyHTML, "text/html", "utf-8");
        wb.setBackgroundColor(0x00000000);


        builder.setView(layout);
        builder.setPositiveButton("OK", null);

        builder.show();
    } //run_help_dialog

    public boolean onRight(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    /**
     * Receives PASSMESS broadcasts from the import service; SIS_TOKEN says whether to show or hide
     * the wheel, load data at once, show a message, or store the data and ask first.
     */
    public class DataUpdateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();

            log("in onReceive action="+action);

            if (action.equalsIgnoreCase("PASSMESS"))
            {
                vIMPORT_DATA = "";

                int v_token = extras.getInt(shop_import_service.SIS_TOKEN);

                String pMess3 = utils.vS(extras.getString("pMess3"));
                String v_data = utils.vS(extras.getString("DATA"));
                String v_count = utils.vS(extras.getString("COUNT"));

                log(" v_data="+v_data);
                log("in Shop v_token="+v_token);

                if (v_token == shop_import_service.SIS_START_WHEEL){
                    pb.setVisibility(View.VISIBLE);
                }else if (v_token == shop_import_service.SIS_STOP_WHEEL){
                    pb.setVisibility(View.GONE);
                }else if (v_token == shop_import_service.SIS_LOAD_DATA){
                    pb.setVisibility(View.VISIBLE);
                    sync_restore_shoplist(v_data);
                    pb.setVisibility(View.GONE);
                }else if (v_token == shop_import_service.SIS_MESSAGE){
                    message(v_data);
                }else if (v_token == shop_import_service.SIS_LOAD_ASK){
                    // The ask path records pMess3 for the notification screen and only prompts
                    // when no sync task is running.
                    myjdb.put_prefs("pMess3",pMess3);

                    sNotify();

                    if (bfSyncRunning == false) {
                        vIMPORT_DATA = v_data;
                        import_list_alert(v_count);
                    }
                }
            }
        }
    } //DataUpdateReceiver

}
