package jalvevan.gtracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class Shop extends Activity implements OnItemSelectedListener, OnGestureListener{

	static ProgressBar pb;
	public static int vINTERFACE;
	public static myjdb mDbHelper;
	private shop_utilities_db sutils_db;
	private shop_utilities sutils;
	private Utilities utils;
	
	
	/**
	 * The screen tab currently displayed.
	 */
	private int CURRENT_TAB;
	
	private int LAST_POSITION;
	private String CURRENT_CATEGORY;
	private String CURRENT_ALPHA;
	private String CURRENT_SHOPLIST;
	private int CURRENT_CATALOG;
	private String ALL_CATALOGS;
	private int displayChecked;
	private boolean bfDisplayCat; 
	private int vCROSSOFF;
	private int bfPlus; 
	
	private int vORIENTATION;
	private LinearLayout btnEquiv, btnGluten;
	private boolean bfGesturesOK; 
	private boolean bfDisableSwipe;
	private boolean bfVoice;
	private int vToolbar;
	private Boolean bfToolbarState;
	public static boolean bfDisableMoneyFormat;
	
	//search string
	private String SEARCH_STRING;
	private String SEARCH_STORE;
	private String SEARCH_STORE_NAME;
	private int vSEARCH_TAB; 
	private boolean bfSEARCHMODE;
	private boolean bfShopSearch;
	public static boolean bfProKey;
	
	
	private Button btnAdd, btnPlus,
	btnTitle, btnCalc, btnToolBar, 
	btnSearch, btnLeft, btnRight, 
	btnSortPrices,
	btnFilter, btnSort,
	btnCategory, btnIloc, 
	btnSpin, btnLocation, btnStock, btnScan, btnUndo, btnAlpha, 
	btnCatalog, btnScard, btnLOptions, btnOptions, btnOptionsT, btnShare;
	
	private ImageView ivFilter;
	private TextView tvFilterName, tvList, tvCount, tvSubTitle;
	private View llToolbar;
	
	ListView myListView, myListViewAdd;
	
    private GestureDetector gestureDetecter;
    View.OnTouchListener gestureListener;
    InputMethodManager imm;

    Intent mShopServiceIntent;
    
    
	/**
	 * Called when the activity is first created. Sets up the interface.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView further down; Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Begin database
		mDbHelper = myjdb.getInstance(getApplicationContext());
		// The helper is held in a static field and opened here, before any settings are read,
		// because every later step in onCreate and initControls queries it.
		mDbHelper.open();
		
		utils = new Utilities(this);
		sutils = new shop_utilities(this);
		sutils_db = new shop_utilities_db(this);
		
		vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");
		
		// An interface setting of 3 is not kept across launches: it is written back as "0" so the
		// next start uses the default interface, while this run still sees 3 in vINTERFACE.
		if (vINTERFACE == 3) {
			mDbHelper.put_settings("Interface Settings", "0", "M");
		}
		
		get_layout_size();
		
		pop_shoplist();

		mDbHelper.true_shoppinglist();
		
		// The saved tab from the database is used only when the option is set and the stored value
		// parses to something other than 0, so 0 or an unparsable value keeps the default tab.
		if (mDbHelper.isset_settings("Save shop screen when exit.", "C")) {
			int wTAB = utils.rInt((mDbHelper.pop_settings("SHOP_MODE", "S")));
			if (wTAB != 0) {
				CURRENT_TAB = wTAB;
			}
		}
		
		// The search tab is taken from CURRENT_TAB before the saved instance state is applied, so
		// after a recreate it holds the database or default tab rather than the restored one.
		vSEARCH_TAB = CURRENT_TAB;
		
		
		// initialize Toobar
		vToolbar = utils.rInt(mDbHelper.pop_settings("Display Toolbars", "M"));
		bfToolbarState = true;
		// Any toolbar setting above 0 starts the toolbar hidden; 0 or a non-numeric value leaves
		// it shown.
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
		
		// Swipe gestures on the whole view are set up only above API level 12; on older devices
		// gestureListener stays null.
		if (Build.VERSION.SDK_INT > 12) bfGesturesOK = true;
		
		// Create Swipe Gesture Detector for ListView items
    	gestureDetecter = new GestureDetector(this, this);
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
		
		// initControls must run after setContentView, because it looks up views by id and a lookup
		// before inflation returns null.
		initControls();
		setup_screen(CURRENT_TAB);
		
		if (!main.bfINIT) web_ck_messages();
		
		web_ck_poll();
		
    	// check to see if Shop screen is set to display a search on open
		bfShopSearch = mDbHelper.isset_settings("Display Search when Shop screen opens.", "C");
		// The search flag is cleared before calling sub_search and reset afterwards, so the search
		// opens once at startup and does not stay in search mode.
		if (bfShopSearch) {
			bfSEARCHMODE = false;
			sub_search(false);
			bfShopSearch = false;
		}
		
    	notify_postponed_items();
    	
    	mShopServiceIntent = new Intent(getApplicationContext(), shop_import_service.class);
    	
    	// Set Startup Screen
    	int nLaunch = mDbHelper.pop_settings_int("Set Startup Screen", "M") + 1;
    	if (nLaunch > 1) {
    		if (nLaunch > 7) nLaunch = 1;
    		notify_user(true);
    		run_tab(nLaunch);
    	}
    	
    	fade();
    	view_hint(false);
	}
	
	
	/**
	 * initializes the UI
	 */
	private void initControls() {
		
		// The interface setting is read again because initControls can be called apart from
		// onCreate, and the value may have changed in the database.
		vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");
		
		pb = (ProgressBar) findViewById(R.id.xmlDialog);
		
		pop_shoplist();
		
		get_settings();
		
		// The sort is refreshed after the shopping list and settings are loaded, since it depends
		// on both.
		update_lshopSort("");
		
		tvList = (TextView) findViewById(R.id.xmlList);
		tvCount = (TextView) findViewById(R.id.xmlCount);
		ivFilter = (ImageView) findViewById(R.id.xmlFilter);
		
		tvFilterName = (TextView) findViewById(R.id.tvFilterName);

		//toolbar layout
		llToolbar = (View) findViewById(R.id.llToolbar);
		
		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				popup_filter(3);
				tb_click();
				
			}
			
		});
		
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
		
		btnLocation = (Button) findViewById(R.id.btnLocSpin);
		btnLocation.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				setLoc();
				tb_click();
				
			}
			
		});
		
	
		btnStock = (Button) findViewById(R.id.btnStock);
		btnStock.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				ask_how_to_stock_cart();
				tb_click();
				
			}
			
		});
		
		btnIloc = (Button) findViewById(R.id.btnIloc);
		// The label is set in code, so it overrides whatever text the layout gives this button.
		btnIloc.setText("Inventory Groups");
		btnIloc.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				popup_iloc();
				tb_click();
				
			}
			
		});
		btnIloc.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				popup_iloc2(-1, "");
				return true;
				
			}
			
		});
		
		// Inventory groups and the store card button are hidden unless bfProKey is set. The check
		// uses whatever value the static field holds when this runs.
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
		btnShare.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				startstopShare();
				return true;
			}
			
		});
		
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
		btnSort.setOnLongClickListener(new OnLongClickListener(){
			
			public boolean onLongClick(View v) {
				// The list sort is set only for one refill and then cleared with "", so a long
				// press sorts the view once without keeping the sort.
				set_shopsort(CURRENT_SHOPLIST);
				fillData(-1, false);
				set_shopsort("");
				return true;
			}
			
		});
		
		btnPlus = (Button) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				// bfPlus is raised before it is passed, so each tap moves to the next plus mode; a
				// long press resets it to 0.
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
		
		
		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				runOptions(18);
				
			}
			
		});
		
		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				runOptions(0);
				
			}
			
		});
		
		// btnOptionsT is looked up with the same id as btnToolBar, so it is the same view, and
		// this listener replaces the one set above. Both run runOptions(0).
		btnOptionsT = (Button) findViewById(R.id.btnToolbar);
		btnOptionsT.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				runOptions(0);
				
			}
			
		});
		
		
		myListView = (ListView) findViewById(R.id.my_ListView);
		
		myListViewAdd = (ListView) findViewById(R.id.my_listViewShopAdd);
		
		bfDisableSwipe = mDbHelper.isset_settings("Disable Swipe Motion", "C");
		// Swipes on the lists are routed to the gesture detector unless the user turns them off.
		// ACTION_CANCEL is not consumed, so the list can still reset its own pressed state when a
		// scroll or parent takes over the touch.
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
		
		// Returning true consumes the long press, so a normal item click does not also fire after
		// it.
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
		
        // Voice input is offered only when some installed activity handles speech recognition;
        // with none found, bfVoice stays false.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);		
        if (activities.size() != 0) bfVoice = true;		
		
		imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		get_current_catalog();
		
		setup_store_colors();
		
		setDefaultStoreColor();
	
	}
	
	/**
	 * Orientation is applied again on each configuration change so the user's fixed portrait or
	 * landscape choice holds after the device turns.
	 */
	public void onConfigurationChanged(  Configuration newConfig ) {
		super.onConfigurationChanged(newConfig);
		
		set_orientation();

	}
	
	/**
	 * A vORIENTATION of 1 fixes portrait and 2 fixes landscape. Any other value follows the
	 * sensor, but only when system auto-rotate is on; otherwise the current request is left as it
	 * is.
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
	
}
