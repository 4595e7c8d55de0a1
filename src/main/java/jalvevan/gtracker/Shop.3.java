package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Shop extends Activity implements AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {

	public static String ADD_CATALOG = "";

	public static NumberFormat FMT_STRING;

	public static boolean bfDisableMoneyFormat, bfLocationBelow, bfProKey;

	private static boolean bfSETTINGS;

	public static boolean bfShowButtons = true;

	public static myjdb mDbHelper;

	public static int vDECIMAL_PLACES = 2;

	public static int vFONTTB = 18, vEQUIVDISPLAY, vINTERFACE, vTEXT_COLOR;

	public static int[] vBCOLOR = new int[19], vTCOLOR = new int[19], vGCOLOR = new int[19];

	public static String FMT_SYMBOL = "US", vMONEY_SYMBOL = "$", displayFont = "2", vUSIZE = "9.9", vWEIGHT_SYMBOL = "lb(s)";

	private Button btnAlpha, btnCalc, btnCatalog, btnCategory, btnFilter, btnIloc, btnLocation, btnPlus, btnScan, btnScard;

	private Button btnSearch, btnShare, btnSort, btnSortPrices, btnStock, btnUndo;

	private LinearLayout btnEquiv, btnGluten;

	ListView myListView;
	ListView myListViewAdd;
	Cursor my_Cursor;

	private TextView tvList, tvCount, tvFilterName;

	private Utilities utils;

	int THIS_TAB = 1;

	private int vILOC, CURRENT_TAB, CURRENT_LOCATION;

	private String CURRENT_CATEGORY, CURRENT_ALPHA, CURRENT_SHOPLIST;

	private String TABS_SETTINGS, CURRENT_DCATEGORY;

	private String showMore;

	private int SWIPE_MIN_DISTANCE, displayChecked, udisplayChecked, vPRICE_START;

	private boolean bfDisplayNormal, bfDisplayPrices, bfClickNameOnly, bfDisplayScrollbar, bfDisplayCat, bfVibrate;

	private boolean bfSmartTap, bfShowTabBar, bfClearSearch, bfShopSearch, bfIGNORE_CASE;

	private int vNotifyShop, vPICSIZE, vCROSSOFF;

	private boolean bfDisplayNote, bfUndoADD, bfFromScan, bfDisableSwipe;

	private int vSORT_PRICES, EQUIVALENT;

	private int vSearchToolbars, vORIENTATION;

	private String loc_name, vGLUTEN_FREE;

	private String EQUIV_STRING, SEARCH_STRING, SEARCH_STORE;

	private double loc_quantity;
	
	private ArrayList<String> vOPTIONS;

	String[] vTABS;

	private void setup_tabs() {

		if (utils.isTabbedInterface(mDbHelper.pop_settings_int("Interface Settings", "M"))) {
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			bfShowTabBar = false;
		}
		
		vFONTTB = utils.getTabbarFont(displayFont);
		Constants.setFONTTB(vFONTTB);

		// vOPTIONS is cleared and then replaced from the database at the end, and vTABS is built
		// from the new list.
		vOPTIONS.clear();

		// one flag per tab, padded so that missing flags count as visible
		String vVISIBLE = mDbHelper.visibleTabs()+"111111111111";
		
		String vSPACE = "";
		
		if(vFONTTB > 10) vSPACE = " ";

		for (int x = 0; x < Constants.TABS.length; x++) {
			
			final int id = Constants.TABS[x][0];
			final int tab = Constants.TABS[x][1];
			
			String name = vSPACE + Constants.TABNAMES[x] + vSPACE;			
	        
			findViewById(id).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { run_tab(tab); } });
			((Button) findViewById(id)).setText(name);
			((Button) findViewById(id)).setTextSize(vFONTTB);

			int visibility = vVISIBLE.substring(x, x+1).equals("0") ? View.GONE : View.VISIBLE;
			// the settings tab is always shown
			if(tab == 11) visibility = View.VISIBLE;
			
			findViewById(id).setVisibility(visibility);

			if(bfShowButtons) findViewById(id).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_change));
			else findViewById(id).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_change_text));
			
			// The current tab is drawn bold, italic and white, and is made visible even when its
			// flag would hide it.
			if (tab == THIS_TAB) {

				Button button = (Button) findViewById(id);
				button.setTypeface(null, Typeface.BOLD_ITALIC);
				button.setVisibility(View.VISIBLE);
				button.setTextColor(Color.WHITE);					

			}
			
		}
		
		// Tabs above 5 lie off screen to the right, so the bar is scrolled right. This is posted
		// so that it runs after layout, when the scroll width is known.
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
		
		vOPTIONS = mDbHelper.setup_vtabs();
		
		vTABS = vOPTIONS.toArray(new String[vOPTIONS.size()]);	
		
	}

	private void run_tab(int tab) {
		
		playBeepSoundAndVibrate();

		Intent myIntent = null;
		
		// 99 leaves the module; codes that match no screen return before any state changes.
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
			
			// Only the first character of the release string is checked, so any release starting
			// with "1" takes the web fallback.
			if(Build.VERSION.RELEASE.substring(0,1).equals("1")) {
				pause(true,"", "Cell Fire requires Android Version 2.0 or higher for full functionality!");
				myIntent = new Intent(this, cellfire_web.class);
			} else {
				myIntent = new Intent(this, Cellfire.class);
			}
			
		} else return;

		// The font is read again before leaving so a change made on another screen reaches the tab
		// bar; the settings flag marks that Settings was opened.
		stopShare();
		
		displayFont = mDbHelper.pop_font();
		vFONTTB = utils.getTabbarFont(displayFont);	
		Constants.setFONTTB(vFONTTB);

		if(tab == 11) bfSETTINGS = true;
		
		// Every tab screen is started with request code 201, so all their results come back
		// through the same path.
		startActivityForResult(myIntent, 201);

	}

	private void get_settings() {

		TABS_SETTINGS = mDbHelper.visibleTabs();

		bfDisplayNormal = mDbHelper.isset_settings("Display Name, Brand", "C");
		bfDisplayNote = mDbHelper.isset_settings("Display Item Notes", "C");	

		bfDisplayPrices = mDbHelper.isset_settings("Display Prices", "C");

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

		set_window_awake(mDbHelper.isset_settings("Keep Shop screen awake", "C"));

		vEQUIVDISPLAY = mDbHelper.rInt(mDbHelper.pop_settings("Display Equivalent Products", "M"));
		displayChecked = mDbHelper.rInt(mDbHelper.pop_settings("Display Checked Products", "M"));
		vCROSSOFF = mDbHelper.rInt(mDbHelper.pop_settings("Display Checked Products Color", "M"));
		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));
		vSearchToolbars = mDbHelper.rInt(mDbHelper.pop_settings("Display Toolbars on Search", "M"));

		bfShowButtons = mDbHelper.isset_settings("Interface Buttons", "C");
		bfLocationBelow = mDbHelper.isset_settings("Display Location Below Name", "C");

		showMore = mDbHelper.pop_settings("More Details", "S");

		displayFont = mDbHelper.pop_font();
		Constants.setFONTTB(utils.getTabbarFont(displayFont));

		vNotifyShop = utils.rInt(mDbHelper.pop_settings("Display List in Notification Bar", "M"));
		utils.setMessageSize(mDbHelper.isset_settings("Set Message Size to Big", "C"));

		String vTEMP = mDbHelper.pop_settings("Set Quantity Display Size", "M");

		vWEIGHT_SYMBOL = mDbHelper.pop_settings("Set Symbol for Weight", "M");

		if(vWEIGHT_SYMBOL==null || vWEIGHT_SYMBOL.length()==0) vWEIGHT_SYMBOL="lb(s)";
		
		set_orientation();

		// Once the category display is on, the stored start setting does not turn it off again.
		if (!bfDisplayCat)
			bfDisplayCat = mDbHelper.isset_settings("Display Categories on Start", "C");
		// A negative stored value becomes 0, and a value above 0 chosen in this session overrides
		// the stored one.
		if (displayChecked < 0) displayChecked = 0;
		if (udisplayChecked > 0) displayChecked = udisplayChecked;
		
		setTaxRate();
		loadInv();

		// The quantity display size is kept only when a value is stored; otherwise the earlier
		// vUSIZE stays.
		if(vTEMP!=null && vTEMP.length() > 0) vUSIZE = vTEMP;

		FMT_SYMBOL = mDbHelper.pop_settings("CURRENCY_SYMBOL", "S");

		if(FMT_SYMBOL.length()==0) FMT_SYMBOL = "US";

		vDECIMAL_PLACES = mDbHelper.get_decimal_places();
		
		// With no decimal places, the automatic money format is switched off.
		if(vDECIMAL_PLACES == 0) bfDisableMoneyFormat = true;

		Locale locale = utils.getLocale(FMT_SYMBOL);
		vMONEY_SYMBOL = utils.getSymbol(FMT_SYMBOL);

		// Without a locale for the symbol, the default-locale format is used; otherwise US
		// grouping and decimals are used no matter which locale is found.
		if(locale == null) {
			FMT_STRING = NumberFormat.getNumberInstance();
		} else {
			FMT_STRING = NumberFormat.getNumberInstance(Locale.US);
		}

		// Minimum and maximum fraction digits are equal, so amounts always show exactly
		// vDECIMAL_PLACES digits, e.g. 2 gives 3.50.
		FMT_STRING.setMaximumFractionDigits(vDECIMAL_PLACES);				
		FMT_STRING.setMinimumFractionDigits(vDECIMAL_PLACES);
		
		if(vNotifyShop > 0) {
			notify_user(true);
		} else {
			notify_user(false);
		}
		
		vTIMELOOP = isShopPollingSet();

	}	
	
	private void set_screen_elements(int nIO_ID) {

		// Every mode starts from the same base: most optional buttons are hidden, then the toolbar
		// flags and the mode's rules switch them back on.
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

		// Add Products mode (101): the undo button comes back only after an add that can be
		// undone, and the undo flag is cleared here.
		if(CURRENT_TAB == 101) {	//Add products
			if(bfUndoADD) { btnUndo.setVisibility(vUndo); set_undo(false); }
			if(bfProKey) btnSortPrices.setVisibility(View.VISIBLE);
			btnEquiv.setVisibility(View.VISIBLE);
			btnGluten.setVisibility(View.VISIBLE);
			btnCatalog.setVisibility(View.VISIBLE);
		} else if(CURRENT_TAB==102) { // Shop
			btnUndo.setVisibility(vUndo);
			btnSort.setVisibility(vSort);
			btnShare.setVisibility(vShare);
			if(bfProKey) btnSortPrices.setVisibility(View.VISIBLE);
			// Tap-to-deduct mode needs swipes to be told apart from taps on the quantity, so the
			// swipe threshold drops from 120 to 50 pixels.
			if(bfClickNameOnly) SWIPE_MIN_DISTANCE = 50;
		} else if(CURRENT_TAB==103) { // Cart
			findViewById(R.id.ll_cart).setVisibility(View.VISIBLE);
			tvList.setVisibility(View.INVISIBLE);
			tvCount.setVisibility(View.INVISIBLE);
			btnScan.setVisibility(View.GONE);	
			btnUndo.setVisibility(View.GONE);
			btnEquiv.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);	

		} else if(CURRENT_TAB==104) { // Check Inventory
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

		int nRETURN_ROW = 0;

		if(CURRENT_TAB == 101) {	//Add Products
			fillShopAdd(nIO_ID, bfSwipe);
			nRETURN_ROW = vLAST_SHOPADD;
		} else if (CURRENT_TAB==102) { // Shop
			fillShopShop(nIO_ID, bfSwipe);
			nRETURN_ROW = vLAST_SHOPSHOP;
		} else if(CURRENT_TAB == 103) { // Cart
			fillShopCart(nIO_ID, -1);
			nRETURN_ROW = vLAST_SHOPCART;
		} else if (CURRENT_TAB==104) { //Check Inventory
			fillShopStock(nIO_ID, -1);
			nRETURN_ROW = vLAST_SHOPSTOCK;
		}

		// The saved row is restored only when no product is being targeted (nIO_ID is -1) and a
		// row was saved; row 0 needs no restore.
		if(nIO_ID == -1 && nRETURN_ROW > 0) {
			if(CURRENT_TAB == 101) {
				myListViewAdd.setSelection(nRETURN_ROW);						
			} else {
				myListView.setSelection(nRETURN_ROW);	
			}					
		}	

	}

	private int vLAST_SHOPADD = 0;
	private int vLAST_SHOPSHOP = 0;
	private int vLAST_SHOPCART = 0;
	private int vLAST_SHOPSTOCK = 0;

	private void fillShopAdd(int nIO_ID, boolean bfSwipe) {

		add_catalog_data();

		// Fast scroll and the scrolling cache are off while the adapter is swapped and come back
		// on after, as in fillShopShop.
		myListViewAdd.setFastScrollEnabled(false);
		myListViewAdd.setScrollingCacheEnabled(false);

		my_Cursor = mDbHelper.fillShopAdd(CURRENT_SHOPLIST, CURRENT_CATEGORY, CURRENT_ALPHA, bfDisplayCat, 
				SEARCH_STRING, SEARCH_STORE, EQUIV_STRING, vEQUIVDISPLAY, vGLUTEN_FREE, ADD_CATALOG, bfIGNORE_CASE);

		manageCursor();

		String[] from = new String[] { "prod_barcode" };
		int[] to = new int[] { R.id.header };

		// An active equivalent-product view with no equivalent string is cancelled before the
		// adapter reads EQUIVALENT.
		if(EQUIVALENT > 0 && EQUIV_STRING.length()==0) equiv_cancel();
		
		if(vGLUTEN_FREE.length()==0) display_gluten_icon(View.GONE);
		else display_gluten_icon(View.VISIBLE);

		myListViewAdd.setAdapter(new shopDisplayAdapterAdd(this, R.layout.found_row, my_Cursor, from, to, bfDisplayCat, 
				displayFont, vTEXT_COLOR, bfDisplayPrices, bfClickNameOnly, vSORT_PRICES, FMT_SYMBOL, vDECIMAL_PLACES, 
				vBCOLOR, vTCOLOR, vGCOLOR, EQUIVALENT, vPICSIZE, bfDisplayNote, setSize()+1, vUSIZE, vPRICE_START));	

		myListViewAdd.setFastScrollEnabled(true);
		myListViewAdd.setScrollingCacheEnabled(true);

		utils.setListDivider(myListViewAdd, vINTERFACE, vTEXT_COLOR);

		if(nIO_ID > -1) {

			// If no row has this io_id, the selection stays at the cursor's position from before
			// the search.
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

		show_count(0);

	}

	private void fillShopShop(int nIO_ID, boolean bfSwipe) {

		add_catalog_data();

		// The headers pseudo-category is also kept as the display category, and it forces headers
		// on in the adapter.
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

		if(CURRENT_CATEGORY.equals("Shopping List Headers")) { bfHeader = true; bfHeaderSetUp = true; }

		String vLIST = CURRENT_SHOPLIST;
		String vSTORES = "";

		// SQL list of the stores whose prices are shown
		if(!vLIST.equals("All Stores")) {

			// Quotes in the list name are doubled so the name can sit inside an SQL string
			// literal, e.g. Joe's becomes 'Joe''s'.
			vLIST = vLIST.replaceAll("'", "''");

			// With no store filter, prices from "Any Store" are shown next to the current list's
			// store; with a filter, only that store counts.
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

		// Only ids above 0 are searched here, while fillShopAdd also accepts 0; a match selects
		// the row and stores its quantity and name for later actions.
		if(nIO_ID > 0) {

			if(my_Cursor.moveToFirst()) {
				int x = 0;
				do {

					if(my_Cursor.getInt(my_Cursor.getColumnIndex("io_id"))==nIO_ID) {
						myListView.setSelection(x);	
						loc_quantity = my_Cursor.getInt(my_Cursor.getColumnIndex("sl_quantity"));
						loc_name = my_Cursor.getString(my_Cursor.getColumnIndex("name"));

						// A product reached by scanning is checked off at once; the scan flag is
						// then cleared whether or not a match was found, so the next refresh does
						// not check it off again.
						if(bfFromScan) {
							message("Checking off product!");
							click_shop(0L);
						}

						break;
					}
					x++;
				} while(my_Cursor.moveToNext());
			}		

			bfFromScan = false;

		}		

		show_count(0);

	}  

	private int vTIMELOOP;

}
