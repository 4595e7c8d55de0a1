/*
 * Holds the app's shared constants and a few shared mutable settings as static members of an
 * Application subclass, so any class can read them without an instance. The numeric groups are
 * dialog, tab, screen, notification, backup and coupon codes; the string groups are preference
 * keys, settings labels, coupon and sale type names, and server script paths. onCreate stores the
 * running instance for getInstance, the Context constructor stores a context in the static mCtx,
 * and setVars reads the language strings through that context, so setVars needs the constructor to
 * have run first. Several string and int fields are not final and are reassigned at run time, so
 * every reader sees the last value written.
 */
package jalvevan.gtracker;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

// -------------------------------------------------------------------------------------------------

public class Constants extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null when called earlier.
     */
    private static Constants singleton;
    /**
     * Static, so it is shared by all instances: constructing another instance replaces the context
     * that every later setVars call reads resources from.
     */
    private static Context mCtx;

    /**
     * Returns the instance stored by onCreate, or null if onCreate has not run yet.
     */
    public static Constants getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Storing this makes the running instance reachable from static code through getInstance.
        singleton = this;
    }

    /**
     * Sets no instance fields; it only replaces the shared static context used by setVars.
     */
    public Constants(Context con) {
        mCtx = con;
    }

    /**
     * Overwrites the "English" and "en" defaults with the string resources resolved for the
     * current configuration, so the values follow the device locale. It throws a
     * NullPointerException if no context was ever passed to the constructor.
     */
    public void setVars() {
        LANGUAGE = mCtx.getResources().getString(R.string.language);
        LANGUAGE_EXT = mCtx.getResources().getString(R.string.language_ext);
    }

    /**
     * Writes the static field, so the new toolbar font value is seen by every caller, not just
     * this instance.
     */
    public static void setFONTTB(int vFONTTB) {
        Constants.vFONTTB = vFONTTB;
    }

    /**
     * Writes the static field; vSUBOPT stays null until this has been called once.
     */
    public static void setSUBOPT(String vSUBOPT) {
        Constants.vSUBOPT = vSUBOPT;
    }
// --------------------------------------------------------------------------------------------------
// Dialog Responses
// --------------------------------------------------------------------------------------------------

    public static final int ZA_GETFIELD = 1;
    /**
     * The dialog response codes run from 1 to 5 with no gaps or repeats.
     */
    public static final int ZA_YESNO = 2;
    public static final int ZA_OK = 3;
    public static final int ZA_3PROMPTS = 4;
    public static final int ZA_LONGTEXT = 5;

    public static final int STORE_COLORS = 19;

// --------------------------------------------------------------------------------------------------
// Constants
// --------------------------------------------------------------------------------------------------

    public static final int RESTORE_INFO = 20;

    public static final String GTDIR = "GTRACKER";

    /**
     * These equal Color.WHITE and Color.BLACK as packed ARGB ints (0xFFFFFFFF is -1 and 0xFF000000
     * is -16777216), so they can be used wherever INITIAL_BACK_COLOR and INITIAL_TEXT_COLOR are.
     */
    public static final int WHITE = -1;
    public static final int BLACK = -16777216;
    public static final int INITIAL_BACK_COLOR = Color.WHITE;
    public static final int INITIAL_TEXT_COLOR = Color.BLACK;
    public static final String COLOR_BACK = "COLOR_BACK";
    public static final String COLOR_GRAD = "COLOR_GRAD";
    public static final String COLOR_TEXT = "COLOR_TEXT";

    // Background choices
    public static final int BG_WHITE = 1;
    /**
     * The background codes run from 1 to 10 with no gaps; they are small choice numbers, not ARGB
     * colour values like WHITE and BLACK above.
     */
    public static final int BG_BEIGE = 2;
    public static final int BG_YELLOW = 3;
    public static final int BG_LGREEN = 4;
    public static final int BG_LBLUE = 5;
    public static final int BG_BLACK = 6;
    public static final int BG_GREY = 7;
    public static final int BG_GRGRAD = 8;
    public static final int BG_BLGRAD = 9;
    public static final int BG_PAPER = 10;

    public static final String PROKEY = "PROKEY";
    public static final String BUSKEY = "BUSKEY";
    public static final String NOTIFY_BACKUP = "NOTIFY_BACKUP";
    public static final String NOTIFY_PROKEY = "NOTIFY_PROKEY";
    /**
     * Intent actions are matched as exact strings, so the sender and any receiver must both use
     * this constant unchanged.
     */
    public static final String BROADCAST_ACTION = "in.grocerytracker.intentservicedemo.BROADCAST";

    public static final int REGISTER = 99;
    public static final int RESETPASSWORD = 98;

    /**
     * Tab codes run from 1 to 12 in order, with 99 for exit.
     */
    public static final int TAB_SHOP = 1;
    public static final int TAB_INVENTORY = 2;
    public static final int TAB_MENUS = 3;
    public static final int TAB_RECIPES = 4;
    public static final int TAB_COUPONS = 5;
    public static final int TAB_CELLFIRE = 6;
    public static final int TAB_TODO = 7;
    public static final int TAB_HISTORY = 8;
    public static final int TAB_OPTIONS = 9;
    public static final int TAB_MORE = 10;
    public static final int TAB_SETTINGS = 11;
    public static final int TAB_HELP = 12;
    public static final int TAB_EXIT = 99;

    // Tab button view ids paired with their tab numbers
    public static final int[][] TABS = {{R.id.btnTab1, 1}, {R.id.btnTab2, 2}, {R.id.btnTab3, 3}, {R.id.btnTab4, 4},
            {R.id.btnTab5, 5}, {R.id.btnTab6, 6}, {R.id.btnTab7, 7}, {R.id.btnTab8, 8}, {R.id.btnTab9, 9},
            {R.id.btnTab10, 10}, {R.id.btnTab11, 11}, {R.id.btnTab12, 12}, {R.id.btnExit, 99}};
    /**
     * TABNAMES has 13 entries, matched by index to the 13 rows of TABS: TABS[3] is {btnTab4, 4}
     * and TABNAMES[3] is "Recipes", the same number as TAB_RECIPES. For the first 12 rows the tab
     * number is the index plus one; the last row pairs btnExit with 99, TAB_EXIT, and the name
     * "Exit". Index 6 is named "Tasks" while its tab constant is TAB_TODO.
     */
    public static final String[] TABNAMES = {"Shop", "Inventory", "Menus", "Recipes", "Coupons", "CellFire", "Tasks",
            "History", "Options", "More", "Settings", "Help", "Exit"};

    /**
     * Screen codes 1 to 12 reuse the tab numbers one for one; CLASS_TASKS is 7, the same as
     * TAB_TODO.
     */
    public static final int CLASS_SHOP = 1;
    public static final int CLASS_INVENTORY = 2;
    public static final int CLASS_MENUS = 3;
    public static final int CLASS_RECIPES = 4;
    public static final int CLASS_COUPONS = 5;
    public static final int CLASS_CELLFIRE = 6;
    public static final int CLASS_TASKS = 7;
    public static final int CLASS_HISTORY = 8;
    public static final int CLASS_OPTIONS = 9;
    public static final int CLASS_MORE = 10;
    public static final int CLASS_SETTINGS = 11;
    public static final int CLASS_HELP = 12;

    /**
     * The shop popup and edit screens carry on from 13 to 15, right after the tab-numbered
     * screens.
     */
    public static final int CLASS_SHOP_POPUP = 13;
    public static final int CLASS_SHOP_POPUP_STOCK = 14;
    public static final int CLASS_SHOP_EDIT = 15;

    /**
     * From here on, the codes are not sequential, and some numbers repeat across groups in this
     * class: 301 is CLASS_MENU_LOAD_LIST, BROADCAST_SHOP and BK_BACKUP_ALL. A bare number
     * therefore only tells screens apart when it is compared against constants from the same
     * group.
     */
    public static final int CLASS_MENU_LOAD_LIST = 301;
    public static final int CLASS_MESSAGES = 501;

    public static final int BROADCAST_SHOP = 301;
    public static final int BROADCAST_SHOP_DATA = 302;

    public static final int CLASS_INVENTORY_EDIT = 203;
    public static final int CLASS_COUPON_EDIT = 205;
    public static final int CLASS_TASKS_EDIT = 208;

    public static final int CLASS_IMPORT_PRODUCTS = 403;
    public static final int CLASS_MENUS_ADDMEAL = 51;
    public static final int CLASS_UTILITIES_DRAGNDROP = 210;
    public static final int CLASS_RECIPE_EDIT_HEADER = 43;
    public static final int CLASS_RECIPE_EDIT_INGREDIENTS = 44;
    public static final int CLASS_RECIPE_GET_RECIPE = 45;
    public static final int CLASS_RECIPE_LINK_INGREDIENTS = 46;
    public static final int CLASS_COUPONS_LINK_PRODUCTS = 47;
    public static final int CLASS_HISTORY_EDIT = 39;
    public static final int CLASS_COLOR_PICKER = 402;
    public static final int CLASS_PUBLIC_RECIPE = 401;
    public static final int CLASS_RECIPE_SAVEDLIST = 42;
    public static final int CLASS_RECIPE_VIEW = 41;
    public static final int CLASS_SAVED_LISTS = 38;
    public static final int CLASS_RETURN = 88888888;

    /**
     * The setup screen codes are each distinct within this group and lie between 19 and 35, listed
     * out of numeric order; 19 and 20 also appear as STORE_COLORS and RESTORE_INFO.
     */
    public static final int CLASS_SETUP_BUDDY = 19;
    public static final int CLASS_SETUP_LNOTES = 20;
    public static final int CLASS_SETUP_LSHOP = 24;
    public static final int CLASS_SETUP_PRODUCT = 21;
    public static final int CLASS_SETUP_PRODUCT_LIST = 22;
    public static final int CLASS_SETUP_LAISLE = 23;
    public static final int CLASS_SETUP_LCAT = 27;
    public static final int CLASS_SETUP_LCAT_ALTER = 31;
    public static final int CLASS_SETUP_LCAT_ALTER_SORT = 32;
    public static final int CLASS_SETUP_LCAT_ALTER_CONF = 33;
    public static final int CLASS_SETUP_LRECIPE = 28;
    public static final int CLASS_SETUP_LMENU = 29;
    public static final int CLASS_SETUP_LTASKS = 30;
    public static final int CLASS_SETUP_SAVED_LISTS = 35;
    public static final int CLASS_SETUP_LLOC = 34;
    public static final int CLASS_SETUP_LSCARD = 25;

    /**
     * Defaults that stay in force until setVars replaces them from resources.
     */
    public static String LANGUAGE = "English";
    public static String LANGUAGE_EXT = "en";

    /**
     * Same string as V_IMPORT_POLL, so a lookup by either constant matches the same key.
     */
    public static final String C_IMPORT_POLL = "NOTIFY_WAIT";

    /**
     * Price display modes numbered 0 to 2.
     */
    public static final int PRICES_DOLLARS = 0;
    public static final int PRICES_UNITCOST = 1;
    public static final int PRICES_PRICEBOOK = 2;

    public static final int CAT_SPECIAL = 9;

// --------------------------------------------------------------------------------------------------

    public static final int CBSIZE1 = 18;
    /**
     * Checkbox sizes rise in steps of 6, from 18 to 36.
     */
    public static final int CBSIZE2 = 24;
    public static final int CBSIZE3 = 30;
    public static final int CBSIZE4 = 36;
    /**
     * Sizes rise by 2 from 33 to 43, except SIZE2 and SIZE3, which are both 35, so levels 2 and 3
     * give the same size.
     */
    public static final int SIZE1 = 33;
    public static final int SIZE2 = 35;
    public static final int SIZE3 = 35;
    public static final int SIZE4 = 37;
    public static final int SIZE5 = 39;
    public static final int SIZE6 = 41;
    public static final int SIZE7 = 43;
    /**
     * FONT2 and FONT3 are both 18, so levels 2 and 3 give the same font; the other levels rise to
     * 32.
     */
    public static final int FONT1 = 15;
    public static final int FONT2 = 18;
    public static final int FONT3 = 18;
    public static final int FONT4 = 21;
    public static final int FONT5 = 24;
    public static final int FONT6 = 28;
    public static final int FONT7 = 32;
    /**
     * The 11 to 50 bounds enclose every FONT and NFONT value here, the lowest being 15 and the
     * highest NFONT7 at 35.
     */
    public static final int MINFONT = 11;
    public static final int MAXFONT = 50;
    public static final int REDUCEFONT = 3;
    /**
     * Unlike the FONT ladder, each NFONT level is strictly larger than the one before it.
     */
    public static final int NFONT1 = 15;
    public static final int NFONT2 = 18;
    public static final int NFONT3 = 21;
    public static final int NFONT4 = 24;
    public static final int NFONT5 = 28;
    public static final int NFONT6 = 32;
    public static final int NFONT7 = 35;
    /**
     * Not final, so it can be reassigned at run time, unlike AISLES below it.
     */
    public static String ALL_CATEGORIES = "All Categories";
    public static final String AISLES = "Aisles";

    public static final int MAXSTORES = 18;
    /**
     * Index 0 holds 0 as a filler, so store number n maps straight to index n: store 5 gives
     * R.id.tvPricetitle5. The array length is 19, which is MAXSTORES plus one.
     */
    public static final int[] tvSTORE_TITLES = {0, R.id.tvPricetitle1, R.id.tvPricetitle2, R.id.tvPricetitle3,
            R.id.tvPricetitle4, R.id.tvPricetitle5, R.id.tvPricetitle6, R.id.tvPricetitle7, R.id.tvPricetitle8,
            R.id.tvPricetitle9, R.id.tvPricetitle10, R.id.tvPricetitle11, R.id.tvPricetitle12, R.id.tvPricetitle13,
            R.id.tvPricetitle14, R.id.tvPricetitle15, R.id.tvPricetitle16, R.id.tvPricetitle17, R.id.tvPricetitle18};

    public static final String SYNCSERVICEALERT = "ALERT";

    public static final int MD = 1;

    /**
     * Picture modes numbered 1 to 4.
     */
    public static final int PIC_FULL = 1;
    public static final int PIC_VIEW = 2;
    public static final int PIC_TAKE = 3;
    public static final int PIC_MANAGE = 4;

    /**
     * Recipe actions numbered 1 to 3.
     */
    public static final int RECIPE_SUBMIT = 1;
    public static final int RECIPE_RATE = 2;
    public static final int RECIPE_REPORT = 3;

    /**
     * Notification codes 998 and 999 sit just below REGISTER's 99 times ten and are distinct from
     * each other.
     */
    public static final int NOTIFY_LOAD_LIST = 998;
    public static final int NOTIFY_LIST_STATUS = 999;

    public static final String V_NOTIFY_IMPORT = "NOTIFY_IMPORT";
    public static final String TABS_COOKING = "Cooking";
    public static final String TABS_HEADER = "dheader";
    public static final String TABS_LINE = "----------";
    /**
     * Holds 13 characters, the same count as the rows of TABS and the entries of TABNAMES.
     */
    public static final String TABSVISIBLE = "1111100011111";
    public static final String TRUE_TABLES = "TRUE_TABLES";
    /**
     * Same string as FONT, so either constant reads or writes the same key.
     */
    public static final String V_FONTSIZE = "FONTS";

    public static final String V_MORE = "MORE";

    public static final String V_DISPLAY_TABS = "DISPLAY_TABS";
    public static final String V_HIDE_TABS = "HIDE_TABS";
    /**
     * Same text as S_DISPLAYLIST, so the two constants compare as equal strings.
     */
    public static final String V_NOTIFYSHOP = "Display List in Notification Bar";
    public static final String V_IMPORT_POLL = "NOTIFY_WAIT";
    public static final String V_COLORS = "COLOR";


    public static final String S_START_TIMER = "START_TIMER";

// Website pages
    public static final String BASE_URL = "www.service-one.example";
    /**
     * BASE_URL, URL and URL_BACKUP all hold the same host name, written without a scheme.
     */
    public static final String URL = "www.service-one.example";
    public static final String URL_BACKUP = "www.service-one.example";
    public static final String PHP_WEB_BKUP = "Tools/GT_webdb.php";
    public static final String WEB_BKUP_DIR = "Tools/uploads";
    /**
     * DBBACKUP, DBBACKUPSNS, WEBDATA and WEBDATA2 begin with a slash while the other script paths
     * do not, and WEBMESSDIR already includes the host.
     */
    public static final String DBBACKUP = "/dbbackup_shop4.php";
    public static final String DBBACKUPSNS = "/dbbackup2.php";
    public static final String WEBDATA = "/dbbackup_menus.php";
    public static final String WEBDATA2 = "/dbbackup_w_lookups.php";
    public static final String WEBMESS = "Tools/dbpoll_pullmess2.php";
    public static final String WEBMESSDIR = "www.service-one.example/Messages";
    public static final String WEBPOLL = "dbpoll_pollshop.php";
    public static final String WEBPUSH = "dbpoll_pushshop3_new.php";
    public static final String WEBPULL = "dbpoll_pullshop3_new.php";
    public static final String WEBBETA = "dbpoll_pullbeta.php";

    public static final String MENU_ONLY = "Meals for Menus Only!";

    /**
     * Backup codes used as operation selectors; the values are not contiguous.
     */
    public static final int BK_EXPORT = 0;
    public static final int BK_IMPORT = 1;
    public static final int BK_EMAIL_DATABASE = 19;
    public static final int BK_INIT_PRODUCTS = 21;
    public static final int BK_IMPORT_SCATALOG = 352;
    public static final int BK_LOAD_SCATALOG = 252;
    public static final int BK_EMAIL_INVENTORY = 30;
    public static final int BK_EMAIL_STRUCTURE = 32;
    public static final int BK_EMAIL_LOGCAT = 33;
    public static final int BK_PING_GTRACKER = 35;

    /**
     * Each restore code is its backup code plus 100: BK_BACKUP_RECIPES 103 pairs with
     * BK_RESTORE_RECIPES 203, and the shop list runs 151 to 251. The all-tables pair is 301 and
     * 401.
     */
    public static final int BK_BACKUP_PRODUCTS = 101;
    public static final int BK_BACKUP_INVENTORY = 102;
    public static final int BK_BACKUP_RECIPES = 103;
    public static final int BK_BACKUP_MENUS = 104;
    public static final int BK_BACKUP_TODO = 105;
    public static final int BK_BACKUP_COUPONS = 106;
    public static final int BK_BACKUP_OPTIONS = 107;
    public static final int BK_BACKUP_ALL = 301;
    public static final int BK_BACKUP_SHOPLIST = 151;
    public static final int BK_RESTORE_PRODUCTS = 201;
    public static final int BK_RESTORE_INVENTORY = 202;
    public static final int BK_RESTORE_RECIPES = 203;
    public static final int BK_RESTORE_MENUS = 204;
    public static final int BK_RESTORE_TODO = 205;
    public static final int BK_RESTORE_COUPONS = 206;
    public static final int BK_RESTORE_OPTIONS = 207;
    public static final int BK_RESTORE_ALL = 401;
    public static final int BK_RESTORE_SHOPLIST = 251;

    /**
     * The buddy restores 211 and 212 sit in the restore range, next to the product and inventory
     * restores 201 and 202.
     */
    public static final int BK_RESTORE_BUDDY_PRODUCTS = 211;
    public static final int BK_RESTORE_BUDDY_INVENTORY = 212;

    /**
     * Both codes sit beside BK_BACKUP_SHOPLIST 151 in the 150 range.
     */
    public static final int BK_BACKUP_SHOPLIST_SNS = 152;
    public static final int BK_BACKUP_SCATALOG = 153;

    /**
     * Null until setSUBOPT assigns it.
     */
    public static String vSUBOPT;

    public static final String INVENTORY_HOME = "All";
    public static final String INVENTORY_GRP = "Inventory Groups";

    public static final String SC_GENERAL = "General Settings";
    public static final String SC_GENERAL_DISPLAY = "General Display Settings";
    public static final String SC_INVENTORY = "Inventory Settings";
    public static final String SC_PRODUCT_ENTRY = "Product Entry Settings";
    public static final String SC_SHOP_TAB = "Shop Tab Settings";
    public static final String SC_WEEK_MENU = "Weekly Menus/Recipe Settings";
    public static final String SC_ADVANCED_MODE = "Novice / Advanced Settings";

    /**
     * Coupon value kind labels; their numeric codes are the I_ constants further down.
     */
    public static final String COUPON_PERCENT_OFF = "% Off";
    public static final String COUPON_AMOUNT = "Coupon Amount";
    public static final String COUPON_BUYONE_GETONE = "Buy 1 Get 1 Free";
    public static final String COUPON_ONE_2ND_HALF = "Buy 1 2nd 50% off";
    public static final String COUPON_QTY_FOR_PRICE = "Buy Quantity for Price";

    public static final String COUPON_TYPE_GENERAL = "General";
    public static final String COUPON_TYPE_MANUF = "Manufacturer";
    public static final String COUPON_TYPE_STORE = "Store";
    public static final String COUPON_TYPE_REBATE = "Rebate";
    public static final String COUPON_TYPE_DIGITAL = "Digital";

    /**
     * The numeric suffix runs from 0 to 5. SALE_TYPE2, SALE_TYPE4 and SALE_TYPE5 have the same
     * text as the matching coupon labels, so a string comparison alone cannot tell a sale kind
     * from a coupon kind.
     */
    public static final String SALE_TYPE0 = "Sale Amount";
    public static final String SALE_TYPE1 = "Clear Sale Amount";
    public static final String SALE_TYPE2 = "Buy 1 Get 1 Free";
    public static final String SALE_TYPE3 = "Buy 2 Get 1 Free";
    public static final String SALE_TYPE4 = "Buy 1 2nd 50% off";
    public static final String SALE_TYPE5 = "Buy Quantity for Price";

    /**
     * Same text as SALE_TYPE0, so the two compare as equal strings.
     */
    public static final String SALE_AMOUNT = "Sale Amount";

    /**
     * Button captions are not final, so a reassignment anywhere changes the text every later
     * reader sees.
     */
    public static String View = "View";
    public static String Default = "Default";
    public static String Clear = "Clear";
    public static String Cancel = "Cancel";
    public static String Save = "Save";
    public static String Ok = "Ok";

    public static final String DEF_TAXRATES = "DEF_TAXRATES";

    public static final String S_SETTING_DESCRIPT = "Turn Setting Descriptions off";

    /**
     * These labels are compared as exact text wherever they are used as keys, so punctuation
     * counts: several end with a period.
     */
    public static final String S_DISPLAY_PRICES = "Display Prices";
    public static final String S_DISPLAY_UNITP = "Display Unit Pricing";
    public static final String S_PRICEBOOK = "Allow System to maintain Price Book";
    public static final String S_DISPLAY_CAT = "Display Categories on Start";
    public static final String S_DISPLAY_CHECKED = "Display Checked Products";
    public static final String S_DISPLAY_TOOLBAR = "Display Toolbars";
    public static final String S_DISPLAY_NOTES = "Display Item Notes";
    public static final String S_NAME_BRAND = "Display Name, Brand";
    public static final String S_MORE_DETAILS = "More Details";
    public static final String S_QTYSIZE = "Set Quantity Display Size";
    public static final String S_DISPLAYPICTURE = "Display Pictures";
    public static final String S_DISPLAYPICTURESIZE = "Display Pictures Size";
    public static final String S_PICTUREBAR = "Display Picture Toolbar";
    public static final String S_DISPLAYSCROLLBAR = "Display Scroll Bars";
    public static final String S_DISPLAYEQUIV = "Display Equivalent Products" ;
    public static final String S_CLICK_CHECKBOX = "Tap Quantity to deduct from list." ;
    public static final String S_CLICK_CHECKBOX_OLD = "Click Checkbox Only";
    public static final String S_EXT_SCANNER = "Use External Scanner";
    public static final String S_SEND_TO_GT = "Send New Products To GTracker";
    public static final String S_SET_FONT = "Set Font Size";
    public static final String S_SET_POLLING = "Set Import Polling";
    public static final String S_SET_SHOP_POLLING = "Set Polling for Shopping Mode";
    public static final String S_TABBED_INTERFACE = "Set Tabbed Interface On";
    public static final String S_SET_COLORS = "Set Colors";
    public static final String S_STARTTAB = "Set Startup Screen";
    public static final String S_SETUP_TABS = "Setup Tabs";
    public static final String S_SETUP_TOOLBAR = "Setup Toolbar";
    public static final String S_NUTRITION = "Display Nutrition Data";
    public static final String S_SHOP_AWAKE = "Keep Shop screen awake";
    public static final String S_RECIPE_AWAKE = "Keep Recipe screen awake";
    public static final String S_POSTPONE = "Hide postponed items on start.";
    public static final String S_SHOPSEARCH = "Display Search when Shop screen opens.";
    public static final String S_SHOPZERO = "Allow Zero as quantity.";
    public static final String S_SHOPSTART = "Save shop screen when exit.";
    public static final String S_IGNORECASE = "Ignore case in lists";
    public static final String S_CHECKOFF = "Display Checked Products Color";
    public static final String S_OLD_CROSSOFF = "Crossoff Products";
    public static final String S_VIBRATE = "Vibrate on key press";
    public static final String S_FADE = "Fade";
    public static final String S_NOSWIPE = "Disable Swipe Motion";
    public static final String S_SHOW_SPLASH = "Show splash screen at startup";
    public static final String S_PRICE_POPUP = "Display Price Pop-up on Checked";
    public static final String S_SMARTTAP = "Enable Smart-Tap";
    public static final String S_MESSAGE_SIZE = "Set Message Size to Big";
    public static final String S_CURRENCY_SYMBOL = "Set Symbol for Currency";
    public static final String S_WEIGHT_SYMBOL = "Set Symbol for Weight";
    public static final String S_DEFAULT_TAX= "Set Default Tax Rate";
    public static final String S_DEBUG_ON = "Turn debugging on";
    public static final String S_AUTO_BACKUP = "Automatic Backup Settings";
    public static final String S_AUTO_BACKUP_EMAIL = "Automatic Backup to Email";
    public static final String S_INC_PUBLIC_DB = "Include Public Database in Search";
    public static final String S_INC_USER_DB = "Include User Database in Search";
    public static final String S_SYS_MESSAGES = "Allow System Messages from GTracker";
    public static final String S_PROD_SET_CAPS ="Set Caps for Product entry";
    public static final String S_INV_CLICK_QTY_ONLY = "Tap Quantity to deduct from Inventory";
    public static final String S_INV_CLICK_QTY_ONLY_OLD = "Tap Quantity to deduct";
    public static final String S_INTERFACE_LINES = "Hide lines in lists.";
    public static final String S_RESET_HINTS = "Reset Hints to display";
    public static final String S_MENU_STARTD = "Weekly Menu Start Day";
    public static final String S_MENU_STARTSTYLE = "Weekly Menu Add style";
    public static final String S_MONEY_INPUT = "Disable Automatic Money Format";
    public static final String S_DISPLAYLIST = "Display List in Notification Bar";
    public static final String S_ORIENTATION = "Lock Main Screen Orientation";
    public static final String S_SEARCHTOOLBAR = "Display Toolbars on Search";
    public static final String S_SEARCHCLEAR = "Clear Search on Tap";
    public static final String S_DISMISS_HELP = "Dismiss Initial Help";
    public static final String S_INV_DISPLAY_CAT = "Inventory Display Categories";
    public static final String S_INV_DISPLAY_REORD = "Inventory Display Reorder";
    public static final String S_INV_EXPIRE_WARN = "Inventory Expire Warning";
    /**
     * The value ends with a trailing space, so any exact match against it must include that space.
     */
    public static final String S_INV_TRUE = "Physical Inventory Display ";
    public static final String S_INV_LOCATION = "Display Location Below Name";
    public static final String S_INV_ADD_ANYSTORE = "Add items to Any Store.";
    public static final String S_RECIPE_NO_DEDUCT = "Disable Inventory reduction";
    public static final String S_INV_DEDUCT = "Inventory Deduct Without Pause";
    public static final String S_RECIPE_INGREDIENTS = "Display Ingredients";

    /**
     * Interface modes numbered 0 to 3.
     */
    public static final int UI_STD = 0;
    public static final int UI_TAB = 1;
    public static final int UI_CLASSIC = 2;
    public static final int UI_MODERN = 3;

    // Interface Button Options
    public static final String S_INTERFACE = "Interface Settings";
    public static final String S_INTERFACE_BUTTONS = "Interface Buttons";


    public static final String SET_APP_SETTINGS = "App Settings";
    public static final String SET_USER_ACT = "User Settings";
    public static final String SET_TABLES = "Table Settings";
    /**
     * Holds the same three strings as the SET_ constants above, in the same order, so
     * SUB_TAB_SETTINGS[1] equals SET_USER_ACT.
     */
    public static final String[] SUB_TAB_SETTINGS = {"App Settings", "User Settings", "Table Settings"};

    public static final String SNS_URL = "www.service-two.example";
    public static final String SNS_URL2 = "www.service-three.example";

    /**
     * GF_TITLE and GF_OPTIONS are not final, so they can be reassigned at run time.
     */
    public static String GF_TITLE = "Gluten/Lactose Free";
    public static String[] GF_OPTIONS = {"None", "Gluten Free", "Lactose Free","Gluten & Lactose Free"};
    /**
     * Each row pairs a short code with a label; the label column matches GF_OPTIONS index for
     * index as long as GF_OPTIONS keeps its initial value. The code "GL" is the two single-letter
     * codes "G" and "L" joined together.
     */
    public static final String[][] GF_DEFAULTS = {{ "",   "None" },
                                                  { "G",  "Gluten Free" },
                                                  { "L",  "Lactose Free" },
                                                  { "GL", "Gluten & Lactose Free" }};

    /**
     * Coupon value kinds take codes 0 to 4 and coupon types 10 to 14, so the two groups never
     * share a number. Each code pairs by name with a COUPON_ label: I_PERCENT_OFF 1 goes with
     * COUPON_PERCENT_OFF.
     */
    public static final int I_COUPON_AMOUNT = 0;
    public static final int I_PERCENT_OFF = 1;
    public static final int I_BUYONE_GETONE = 2;
    public static final int I_ONE_2ND_HALF = 3;
    public static final int I_QTY_FOR_PRICE = 4;
    public static final int I_COUPON_GENERAL = 10;
    public static final int I_COUPON_MANUF = 11;
    public static final int I_COUPON_STORE = 12;
    public static final int I_COUPON_REBATE = 13;
    public static final int I_COUPON_DIGITAL = 14;

    /**
     * Not final, so the value "INITIALIZE" can be replaced at run time.
     */
    public static String INITIALIZED = "INITIALIZE";

    public static final String ILOCATION = "LAST_ILOCATION";

    public static final String FONT = "FONTS";

    public static String QUICK_NOTE = "-Quick Note";
    /**
     * Starts at 16 and changes only through setFONTTB or a direct write to the field.
     */
    public static int vFONTTB = 16;

    public static final String FIELDS_FIT = "FIT_FIELDS";

    /**
     * LAST_DBCHECK's value contains spaces, unlike the underscore-joined keys around it.
     */
    public static final String LAST_BACKUP = "LAST_BACKUP";
    public static final String LAST_DBCHECK = "LAST DB CHECK";
    public static final String WEBLASTBETA = "LAST_BETA";
    public static final String WEBLASTVERS = "LAST_VERS";
    public static final String WEBLASTPRO = "LAST_PRO";
    public static final String WEBLASTMESS = "LAST_MESS";
    public static final String WEBLASTDATE = "LAST_DATE";
    public static final String YOUTUBE1 = "H_Xs3N-msGU";
    public static final String YOUTUBE2 = "4OIx1g9PbBI";
    public static final String PHP_COUPON = "coupon_demo.php";
    public static final String URL_COUPON = "coupon_demo.htm";
    public static final String PHP_PROMO = "promo_demo.php";
    public static final String URL_PROMO = "promo_demo.htm";
    /**
     * Package-style names that share this class's package prefix.
     */
    public static final String PROKEYPROGRAM = "jalvevan.gtrackerpro";
    public static final String BUSKEYPROGRAM = "jalvevan.gtrackerbusiness";
    public static final String BETA = "Beta";
    public static final String SS_BACKUPDIR = "BackupDir";

}
