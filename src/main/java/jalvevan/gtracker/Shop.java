package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Activity that holds the shop screen's state: toolbar and list widgets, the product being edited,
 * display settings, search state and buddy-sync state. It listens for spinner selection and
 * gestures itself.
 */
public class Shop extends Activity implements AdapterView.OnItemSelectedListener,
		GestureDetector.OnGestureListener {

	private boolean bfDEBUG = false;
	private boolean bfDebugOnPause = false;

	private DataUpdateReceiver dataUpdateReceiver;

	private Button btnToolBar;
	private Button btnOptions;
	private Button btnOptionsT;
	private Button btnTitle;

	private Button btnCalc;
	private Button btnCategory;
	private Button btnAlpha;
	private Button btnAdd;
	private Button btnLeft;
	private Button btnStock;
	private Button btnRight;
	private Button btnSpin;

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

	private ImageView ivFilter;
	private TextView tvFilterName;

	private TextView tvCount;
	private TextView tvList;
	private TextView tvName;
	private TextView tvSubTitle;

	private EditText etPrice;
	private EditText etQuantity;

	private EditText etSearch;
	private EditText etSale;
	private TextView etExpires;

	private View llToolbar;
	private LinearLayout btnGluten;
	private LinearLayout btnEquiv;

	private int loc_id;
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

	private int loc_ioid;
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

	private String loc_cat_name = "";
	private String loc_unit = "";

	// edit
	private String loc_squantity;
	private String loc_stock = "";
	private String loc_primary = "";
	private int loc_primary_id = 0;
	private String loc_weight = "";
	private int loc_new_ioid;
	private String loc_pkg = "";

	private String loc_cat = "";

	// scroll
	private static final int SWIPE_MAX_OFF_PATH = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetecter;
	View.OnTouchListener gestureListener;
	InputMethodManager imm;

	ListView myListView;
	ListView myListViewAdd;
	private shop_utilities sutils;
	private shop_utilities_db sutils_db;
	private Utilities utils;

	static final String ADDEDITSHOP = "Add/Edit Shop Lists,\n   Tax Rates";

	static ProgressBar pb;

	/**
	 * Colour tables shared with other classes through static access. Each holds 19 entries, so
	 * valid indexes run from 0 to 18 and anything higher throws.
	 */
	public static int[] vBCOLOR = new int[19];
	public static int[] vTCOLOR = new int[19];
	public static int[] vGCOLOR = new int[19];

	/**
	 * Totals and counts stored as display strings, not numbers, and shared statically so other
	 * screens can read the most recent values.
	 */
	public static String vCART_TOTAL;
	public static String vLIST_TOTAL;
	public static String vCART_COUNT;
	public static String vLIST_COUNT;
	public static String vUSIZE = "9.9";
	public static String ADD_CATALOG = "";

	// Constants
	private static final int SMT_CHECKED = 100;
	private static final int SMT_SENDLIST = 200;
	private static final int SMT_TOOLBAR = 300;

	/**
	 * The SHOP_ values start at 101 so they don't collide with the small tab index held in
	 * THIS_TAB.
	 */
	int THIS_TAB = 1;
	private static final int SHOP_ADD = 101;
	private static final int SHOP_SHOP = 102;
	private static final int SHOP_CART = 103;
	private static final int SHOP_STOCK = 104;

	private static final String LOAD_LIST_NAME = "Auto Load";

	/**
	 * Several result codes share a value: ADD_PRODUCT and RET_POP_SETLOC are both 5, and
	 * RETURN_FROM_ACTIVATE and RET_POP_CATALOG are both 6. A handler that switches on the code
	 * alone can't tell them apart, so keep them on separate paths or give them new values.
	 */
	private static final int ADD_PRODUCT = 5;
	private static final int RETURN_FROM_TAB = 201;
	private static final int RETURN_FROM_SHOPPOP = 202;
	private static final int ASK_ACTIVATE_PRODUCT = 203;
	private static final int RETURN_FROM_ACTIVATE = 6;
	private static final int RETURN_FROM_ADDSTORE = 204;
	private static final int RETURN_FROM_INITHELP = 205;
	private static final int RET_POP_SETLOC = 5;
	private static final int RET_MOVE_LIST = 2;
	private static final int RET_POP_CATEGORY = 3;
	private static final int RET_POP_ALPHA = 4;
	private static final int RET_CLEAR_CART = 8;
	private static final int RET_CLEAR_LIST = 9;
	private static final int RET_CLEAR_STOCK = 20;

	private static final int RET_SCAN_RESULT = 91;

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
	/**
	 * Second stage of the import notification. Its value carries a trailing 1 after
	 * RET_NOTIFY_IMPORT's 72, giving 721.
	 */
	private static final int RET_NOTIFY_IMPORT_PT2 = 721;
	private static final int RET_GET_RECIPE = 191;
	private static final int RET_EQUIV_POPUP = 76;
	private static final int RET_POP_DOLLARS = 40;
	private static final int RET_POP_SALE_PRICE = 41;
	private static final int RET_POP_EXPIRE = 77;

	private static final int EXIT_PROGRAM = 999;
	/**
	 * Request code used for the voice recognition activity result. It has to stay distinct from
	 * the other request codes.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private static final boolean VIBRATE = true;
	private static final boolean NOVIBRATE = false;

	Cursor my_Cursor;

	/**
	 * Named booleans for readable arguments. RESET is false and SET is true.
	 */
	private static final boolean RESET = false;
	private static final boolean SET = true;

	/**
	 * Side constants, 0 and 1, used for left and right.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	EditText etUnit1;
	EditText etUnit2;
	EditText etAns1;
	EditText etAns2;
	EditText etPrice1;
	EditText etPrice2;

	private AlertDialog dialog;

	public static myjdb mDbHelper;

	private String vURL;
	private String[][] vARGS;

	public static boolean bfDisableMoneyFormat = false;
	public static boolean bfLocationBelow = false;
	public static boolean bfProKey = false;
	public static boolean bfShowButtons = true;
	public static boolean bfMATERIAL = false;
	private static boolean bfSETTINGS;

	private Date vSTARTDATE;
	private long vSTARTTIME;

	Intent mShopServiceIntent;

	public static int vINTERFACE = 0;
	public static int vTheme = 1;
	public static int vThemeId = 0;
	public static int vEQUIVDISPLAY = 0;

	public static int vTEXT_COLOR = 0;
	public static int vBACK_COLOR = 0;
	public static int vFONTTB = 18;
	public static String displayFont = "2";
	public static int vDECIMAL_PLACES = 2;
	public static String vMONEY_SYMBOL = "$";
	public static String vWEIGHT_SYMBOL = "lb(s)";
	public static NumberFormat FMT_STRING;
	public static String FMT_SYMBOL = "US";

	private int vLAST_SHOPSHOP = 0;
	private int vLAST_SHOPADD = 0;
	private int vLAST_SHOPCART = 0;
	private int vLAST_SHOPSTOCK = 0;
	private String vLAST_SORT = "";

	// list modes
	private int LIST_MODE = 0;
	private final int LM_NORMAL = 0;
	private final int LM_REMOVE_ANY_STORE = 1;
	private final int LM_THIS_STORE_ONLY = 2;
	/**
	 * LM_ONE_STORE_ONLY and LM_WISHLIST_HIDE are both 3, so a mode check can't tell them apart.
	 */
	private final int LM_ONE_STORE_ONLY = 3;
	private final int LM_WISHLIST_HIDE = 3;
	private final int LM_WISHLIST_ONLY = 4;

	// option labels
	private final String SO_SHOP_CATALOG = "Catalog for";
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
	/**
	 * SO_SHARE_LIST_ANDROID has the same text as SO_SHARE, and SO_SHARE_SEND_BUDDY the same text
	 * as SO_SEND_TO_BUDDY, so matching on the label alone can't separate each pair.
	 */
	private final String SO_SHARE_LIST_ANDROID = "Share";
	private final String SO_SHARE_SEND_BUDDY = "Send to Buddy";
	private final String SO_SHARE_GET_BUDDY = "Get from Buddy";
	private final String SO_SHARE_SEND_NOTE = "Send Buddy Note";
	private final String SO_SHARE_DISPLAY_INFO = "Display Buddy Info";

	private boolean bfSAVE_INVENTORY = false;
	private boolean bfSAVE_PRICES = false;
	private int vPRICEHOW = 0;
	private int vILOC = 1;
	private int vILOCDEF = 0;
	private String vsILOC = "";
	/**
	 * Starts at 102, the value of SHOP_SHOP, so the screen opens on the shopping tab.
	 */
	private int CURRENT_TAB = 102;
	/**
	 * -1 means no list position has been recorded yet.
	 */
	private int LAST_POSITION = -1;
	private String LAST_CAT = "";
	private String vBUDDY_LAST_CAT = "";
	private String CURRENT_CATEGORY = "All";
	private String CURRENT_ALPHA = "A-Z";
	private String CURRENT_SHOPLIST = "Any Store";
	private int CURRENT_STORE = 0;
	private int CURRENT_LOCATION = 1;
	private String CURRENT_DCATEGORY = "All";
	private int CURRENT_CATALOG = 0;
	/**
	 * CATALOG_NAME starts out equal to this label, which means no single catalog is selected.
	 */
	private String ALL_CATALOGS = "All Catalogs";
	private String CATALOG_NAME = ALL_CATALOGS;
	/**
	 * Tax rates are kept as decimal strings, each defaulting to "0".
	 */
	private String TAXRATE1 = "0";
	private String TAXRATE2 = "0";
	private String TAXRATE3 = "0";
	private String TAXRATE4 = "0";
	private int vLSIZE = 0;
	private String showMore = "1";
	private int displayChecked = 0;
	/**
	 * -1 means unset, as distinct from the displayChecked value of 0.
	 */
	private int udisplayChecked = -1;
	/**
	 * One flag character per tab, twelve in all, with every tab on by default.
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
	private boolean bfDisplayAisle = false;
	private boolean bfLastCatOrAisle = false;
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
	private int vCROSSOFF = 0;
	private int vCB_SIZE = 0;
	private int vPRC_WIDTH = 0;
	private int vQTY_WIDTH = 0;
	private int vPRE_PAD = 1;
	private boolean bfUndo = false;
	private boolean bfUndoADD = false;
	private boolean bfPopup = false;
	private boolean bfPopupLoad = false;
	/**
	 * Despite its bf prefix this is an int, so it can hold more than two states.
	 */
	private int bfPlus = 0;
	private boolean bfFromScan = false;
	private int vORIENTATION = 0;
	private boolean bfGesturesOK = false;
	private boolean bfDisableSwipe = false;
	private boolean bfVoice = false;
	private boolean bfAutoStoreFilter = false;
	private boolean bfReceiptEntry = false;
	private String vGLUTEN_FREE = "";
	private boolean bfIGNORE_CASE = false;
	private String vDOLLARS = "";
	private int vSORT_PRICES = 0;
	private boolean bfHistorySaved = false;
	private int EQUIVALENT = 0;
	private String EQUIV_STRING = "";
	private int vToolbar = 0;
	/**
	 * A boxed Boolean, so it can be null if assigned null. Unboxing it in that state throws.
	 */
	private Boolean bfToolbarState = true;

	// search
	private String SEARCH_STRING = "";
	private String SEARCH_STORE = "";
	private String SEARCH_STORE_NAME = "";
	private String SEARCH_STRING_LAST = "";
	private int vSEARCH_TAB = 0;
	/**
	 * -1 means no product is targeted by the search.
	 */
	private int SEARCH_IOID = -1;
	private boolean bfSEARCHMODE = false;
	private boolean bfShopSearch = false;
	private int vSearchToolbars = 0;

	private int LAST_CHECKED = 0;
	private int LAST_ADDED = 0;
	private int LAST_IOID = 0;
	private int vGRAD = R.drawable.btn_grad;
	/**
	 * Not final, unlike the other swipe limits, so it can change at run time. The distance is in
	 * pixels.
	 */
	private int SWIPE_MIN_DISTANCE = 120;
	private String upc_unit1 = "";
	private String upc_price1 = "";
	/**
	 * The quantity defaults to "1" so a unit price is computed for a single item until another
	 * count is entered.
	 */
	private String upc_qty1 = "1";
	private String upc_ans1 = "";
	public EditText input = null;
	int vLastInvExpire = 0;
	int vLastInvWarn = 0;
	private int vPRICE_START = 1;
	int notifyList = 0;
	int notifyCart = 0;
	String notifyImport = "";
	private ArrayList<String> vOPTIONS = new ArrayList<>();
	private int LAST_OPTION = 0;
	/**
	 * Fixed buffers of 200 entries. Writing a 201st element throws ArrayIndexOutOfBoundsException.
	 */
	final String[] rdata = new String[200];
	String[] vTABS = new String[200];

	// buddy
	private String loc_custid = "";
	private String loc_passwd = "";
	private String loc_cname = "";
	private String loc_alias = "";
	private String bud_custid = "";
	private String bud_alias = "";

	private int vTIMELOOP = 0;
	private boolean bfTimer = false;
	private String vReturnMessage = "";
	private boolean bfSyncRunning = false;
	private boolean bfSendOne = false;
	private boolean bfSyncMode = false;
	private String vIMPORT_DATA = "";
	/**
	 * Action codes for buddy sync messages, each one distinct: add 3, update 4, remove 5, note 6.
	 */
	private int SEND_ADD = 3;
	private int SEND_UPDATE = 4;
	private int SEND_REMOVE = 5;
	private int SEND_NOTE = 6;

}
