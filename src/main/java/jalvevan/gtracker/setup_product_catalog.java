/*
 * Shows a filterable list of products from the app database and sends the user on to add, edit,
 * delete, scan or pick a product. Each filter is held in a field: category, first letter, catalog,
 * preferred store, store, location, gluten-free, search text and equivalent group. Every change to
 * a filter rebuilds one SQL query in fillData, which replaces the list cursor and its adapter.
 * Choices come from Utilities_popup, started by popup_module, and popup_return dispatches on the
 * same RET_ code that popup_module passes as RETURNTO. Confirmations, scans, voice input and
 * product edits come back through onActivityResult. When run_how is FROM_STOCK, tapping a product
 * finishes the activity with that product's id and name as the result.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListActivity whose one list is bound by fillData; the fields below hold the filter and mode
 * state that fillData reads each time it runs.
 */
public class setup_product_catalog extends ListActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Holds the current result of fillData's query, and list clicks read the tapped row from it.
	 * fillData closes it before replacing it, and exit_module and onDestroy close it too.
	 */
	Cursor my_Cursor;

	private myjdb mDbHelper;
	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate.
	 */
	private static final long VIBRATE_DURATION = 30;
	/**
	 * Read from the PROKEY setting in initControls. It shows the quantity header and the
	 * preferred-store button, adds inventory sums to the query and adds two menu options.
	 */
	private boolean bfProKey = false;
	private boolean vibrate = false; // Vibrate on key press
	private boolean displayNameBrand = false; // Display Name on Top - Brand on
												// Bottom

	private EditText etSearch;

	private Button btnTitle;
	private Button btnCategory;
	private Button btnAlpha;
	private Button btnSearch;
	private Button btnFilter;
	private Button btnCatalog;
	private Button btnIloc;
	private Button btnPreferredStore;
	private Button btnScan;
	private Button btnAdd;
	private TextView tvCount;
	private TextView tvFilterName;
	
	private Utilities utils;

	/**
	 * Picture size from the Display Pictures Size setting, forced to 0 when Display Pictures is
	 * off; being static, one value is shared by every instance.
	 */
	public static int vPICSIZE = 0;
	/**
	 * A category of "All" and a letter of "A-Z" add no clause in fillData; a location adds a
	 * clause only when its looked-up id is above zero. All three are saved and restored through
	 * the instance state bundle.
	 */
	private String CURRENT_CATEGORY = "All";
	private String CURRENT_ALPHA = "A-Z";
	private String CURRENT_LOCATION = "All";

	/**
	 * Request codes passed to Utilities_popup as RETURNTO; popup_return switches on these values.
	 */
	private final int RET_POP_CATEGORY = 1;
	private final int RET_POP_ALPHA = 2;
	private final int RET_POP_PREF_STORE = 3;
	private final int RET_POP_CATALOG = 4;
	private final int RET_POP_FILTER = 5;
	private final int RET_POP_LOCATION = 6;
	private final int RET_OPTIONS = 7;
	private final int RET_PRICE_OPTIONS = 11;
	private static final int RET_POP_ILOC = 17;

	/**
	 * Codes used with startActivityForResult and handled in onActivityResult, not in popup_return.
	 */
	private final int RET_RESET_SLIST = 15;
	private final int RET_MOVE_CATEGORY2 = 16;
	private final int RET_REMOVE_REC = 17;
	private static final int RET_POP_GLUTENF = 39;
	private static final int ADD_PRODUCT = 15;
	private static final int SCAN_RESULT = 11;
	private static final int ADD = 1;
	private static final int FROM_STOCK = 4;
	private static final int FROM_ADD = 5;
	private static final int UPDATE = 2;
	private static final int RET_NORMAL = 99;
	/**
	 * Catalog id compared with lcat_mcat; 0 means all catalogs and adds no clause.
	 */
	private int CURRENT_CATALOG = 0;

	/**
	 * Taken from the launching intent's run_how extra; FROM_STOCK makes list taps return the
	 * product to the caller instead of opening it.
	 */
	private int run_how = 0;
	/**
	 * Display layout picked in popupPriceOptions_pt2; fillData maps 0 to 4 onto a format string
	 * and query changes.
	 */
	private int vDISPLAY_MODE = 0;
	private String CATALOG_NAME = "";
	private String loc_title = "Product Catalog";
	int loc_id = 0;
	String loc_name = "";

	/**
	 * When true, fillData sorts by category before name and appends 8 to the display format.
	 */
	private boolean bfDISPLAY_CAT = false;
	private String vLAST_ALPHA = "";
	private String vLAST_CATEGORY = "";
	private String vLAST_PREFSTORE = "";
	private String vLAST_CATALOG = "";
	private String vLAST_FILTER = "";
	private String FILTER_STORE_NAME = "";
	
	/**
	 * Equivalent mode: bfEQUIVALENT waits for a tap, EQUIVALENT_FOUND marks that a group was
	 * chosen, and EQUIVALENT_STRING holds the chosen prod_primary_id used as a filter.
	 */
	private boolean bfEQUIVALENT = false; // Equivalent Products
	private boolean EQUIVALENT_FOUND = false; // Main EQuiv Found
	private String EQUIVALENT_STRING = "";  // Primary Id

	/**
	 * Inventory group id, reset to 1 when cleared and saved to the LAST_ILOCATION setting by
	 * popup_iloc2.
	 */
	private int vILOC = 1; // Inventory Location
	private int vILOCDEF = 0; // Inventory Location to Force
	private String vsILOC =""; // Inventory Location Name
	
	/**
	 * State for the multi-step flow in move_category; while bfMOVE_CATEGORY is set, the next
	 * category popup answer becomes a move target instead of a filter.
	 */
	private boolean bfMOVE_CATEGORY = false;
	private int vLCAT_MOVE_FROM = 0;
	private int vLCAT_MOVE_TO = 0;

	/**
	 * Menu labels; runOptions_pt2 compares the returned text against these same constants.
	 */
	private final String SO_ADD_REC = "Add New Product";
	private final String SO_IMPORT_EXPORT = "Import/Export Products";
	private final String SO_TRUE_EQUIV = "True Primary/Equiv Products";
	private final String SO_TRUE_PICTURES = "True Pictures";
	private final String SO_MOVE_CATEGORY = "Move Category";
	private final String SO_RESET_PREF_SLIST = "Reset Preferred Shopping List";
	private final String SO_DISPLAY_OPTIONS = "Display Options";
	private final String SO_HELP = "Help";

	/**
	 * Delete mode, toggled by the trash button; while it is set, a list tap asks to remove that
	 * product.
	 */
	private boolean bfREMOVE_REC = false;

	/**
	 * Search filter text, set only once three or more characters are typed; bfSEARCH_MODE tracks
	 * whether the search bar is shown.
	 */
	private String SEARCH_STRING = "";
	private boolean bfSEARCH_MODE = false;

	/**
	 * A finished SQL clause from set_store_filter, appended unchanged to the query; empty means no
	 * store filter.
	 */
	private String FILTER_STORE = "";
	private String vGLUTEN_FREE = "";
	/**
	 * Preferred-store filter on prod_misc1: empty means no filter, and BLANK stands for the empty
	 * store name.
	 */
	private String vPREF_STORE = ""; // Preferred Store
	ListView myListView;
	/**
	 * True when initControls finds some activity that handles ACTION_RECOGNIZE_SPEECH.
	 */
	private boolean bfVoice = false; // Voice Search
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	@Override
	public void onCreate(Bundle mSavedInstanceState) {
		super.onCreate(mSavedInstanceState);
		// Must run before setContentView; the layout supplies its own title bar row.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_product_catalog);
		
		View v = (View) findViewById(R.id.btnSpin);
		v.setVisibility(View.VISIBLE);
	
		// The shared helper is opened before any setting or query below reads it.
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		
		utils = new  Utilities(this);
		
		vibrate = mDbHelper.isset_settings("Vibrate on key press", "C");
		displayNameBrand = mDbHelper
				.isset_settings("Display Name, Brand", "C");

		// Bundle.getInt gives 0 when run_how is absent, so a plain launch opens tapped products
		// for editing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.run_how = extras.getInt("run_how");

			String vTITLE = extras.getString("TITLE");
			if (vTITLE != null) {
				if (vTITLE.length() > 0) {
					loc_title = vTITLE;
				}
			}
		}

		// Normalises stored data before listing: a price of 0 becomes empty, and a prod_misc1 of 1
		// becomes empty so those rows match the blank preferred store.
		mDbHelper
				.dbio_raw("update products set price = '' where price = 0");
		mDbHelper.dbio_raw("update products set prod_misc1= '' "
				+ "where prod_misc1= '' or prod_misc1 = 1");

		// initControls must come first, because it binds the views and listeners that set_btnCat,
		// btnAlpha, setup_iloc and fillData use below.
		initControls();
		setup_iloc();

		if (bfSEARCH_MODE) {
			bfSEARCH_MODE = false;
			sub_search();
		}

		// Restored values override the defaults set above, and the category and letter buttons and
		// the filter and equivalent markers are shown to match them.
		if (mSavedInstanceState != null) {

			bfSEARCH_MODE = mSavedInstanceState.getBoolean("SEARCH_MODE");
			bfProKey = mSavedInstanceState.getBoolean("bfProKey");
			displayNameBrand = mSavedInstanceState
					.getBoolean("displayNameBrand");
			bfDISPLAY_CAT = mSavedInstanceState.getBoolean("bfDISPLAY_CAT");

			vGLUTEN_FREE = mSavedInstanceState.getString("vGLUTEN_FREE");
			vPREF_STORE = mSavedInstanceState.getString("vPREF_STORE");
			SEARCH_STRING = mSavedInstanceState.getString("SEARCH_STRING");
			CURRENT_CATEGORY = mSavedInstanceState
					.getString("CURRENT_CATEGORY");
			CURRENT_ALPHA = mSavedInstanceState.getString("CURRENT_ALPHA");
			EQUIVALENT_STRING = mSavedInstanceState
					.getString("EQUIVALENT_STRING");
			CURRENT_LOCATION = mSavedInstanceState
					.getString("CURRENT_LOCATION");
			FILTER_STORE = mSavedInstanceState.getString("FILTER_STORE");

			vDISPLAY_MODE = mSavedInstanceState.getInt("vDISPLAY_MODE");

			CURRENT_CATALOG = mSavedInstanceState.getInt("CURRENT_CATALOG");

			set_btnCat(CURRENT_CATEGORY);
			btnAlpha.setText(CURRENT_ALPHA);
			if (FILTER_STORE.length() > 0) {
				findViewById(R.id.ivFilter).setVisibility(View.VISIBLE);
			}
			if (EQUIVALENT_STRING.length() > 0) {
				findViewById(R.id.ivEquiv).setVisibility(View.VISIBLE);
			}

		}
		// set_gluten_free derives vGLUTEN_FREE from an empty selection, updates its labels and
		// queries the list; fillData then builds the list again with every restored filter.
		set_gluten_free("");
		fillData(-1);

	}

	/**
	 * Save the state of data from the acivity before we exit
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Each key must match the key read back in onCreate; fields not saved here, such as vILOC
		// or FILTER_STORE_NAME, start again from their field defaults after recreation.
		outState.putBoolean("SEARCH_MODE", bfSEARCH_MODE);
		outState.putBoolean("bfProKey", bfProKey);
		outState.putBoolean("displayNameBrand", displayNameBrand);
		outState.putBoolean("bfDISPLAY_CAT", bfDISPLAY_CAT);

		outState.putString("vGLUTEN_FREE", vGLUTEN_FREE);
		outState.putString("vPREF_STORE", vPREF_STORE);
		outState.putString("SEARCH_STRING", SEARCH_STRING);
		outState.putString("CURRENT_CATEGORY", CURRENT_CATEGORY);
		outState.putString("CURRENT_ALPHA", CURRENT_ALPHA);
		outState.putString("EQUIVALENT_STRING", EQUIVALENT_STRING);
		outState.putString("CURRENT_LOCATION", CURRENT_LOCATION);
		outState.putString("FILTER_STORE", FILTER_STORE);

		outState.putInt("vDISPLAY_MODE", vDISPLAY_MODE);
		outState.putInt("CURRENT_CATALOG", CURRENT_CATALOG);

	}

	/**
	 * Program body
	 */
	private void initControls() {

		// Read here, so every method called after initControls sees the pro setting.
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
		setTheme(R.style.WhiteText);

		tvCount = (TextView) findViewById(R.id.count);
		tvFilterName = (TextView) findViewById(R.id.tvFilterName);

		Button backbutton = (Button) findViewById(R.id.btnLeft);
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back_module();
				return;
			}
		});

		View optionsbutton = findViewById(R.id.btnOptions);
		optionsbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions();
				return;
			}
		});

		View addrec = findViewById(R.id.btnAdd);
		addrec.setVisibility(View.VISIBLE);

		addrec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_rec();
				return;
			}
		});

		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_location();
				return;
			}
		});
		
		View vSpin = (View) findViewById(R.id.btnSpin);
		vSpin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_location();
				return;
			}
		});			


		btnTitle.setText(loc_title);

		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanBarcode();
				return;
			}
		});

		btnSearch = (Button) findViewById(R.id.btnFind);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sub_search();
				return;
			}
		});

		btnCategory = (Button) findViewById(R.id.btnCatSpin);
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_category(false);
				return;
			}
		});

		btnCategory.setText("All Categories");

		// A long press feeds popup_category_pt2 the same All answer the popup would send, which
		// also turns off category display.
		btnCategory.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				popup_category_pt2(1, "All");

				message("Category reset!");
				return true;
			}
		});

		btnAlpha = (Button) findViewById(R.id.btnAlphaSpin);
		btnAlpha.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_alpha();
				return;
			}
		});

		btnAlpha.setText("A-Z");

		// A long press clears the letter filter directly and requeries.
		btnAlpha.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				CURRENT_ALPHA = "A-Z";
				btnAlpha.setText(CURRENT_ALPHA);
				fillData(-1);

				message("A-Z reset!");

				return true;
			}
		});

		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterStore();
				return;
			}
		});

		// A long press passes position 0, the reset case in set_store_filter.
		btnFilter.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {

				set_store_filter(0, "");
				return true;
			}
		});

		btnPreferredStore = (Button) findViewById(R.id.btnPreferredStore);
		btnPreferredStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_pref_store();
				return;
			}
		});

		// A long press sends All Stores, which clears vPREF_STORE.
		btnPreferredStore
		.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				popup_pref_store_pt2(0, "All Stores");

				return true;
			}
		});

		btnCatalog = (Button) findViewById(R.id.btnCatalogSpin);
		btnCatalog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popup_catalog();
				return;
			}
		});

		// A long press clears the catalog filter and requeries; vLAST_CATALOG keeps its last
		// value.
		btnCatalog.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				btnCatalog.setText("All Catalogs");
				CURRENT_CATALOG = 0;
				fillData(-1);

				return true;
			}
		});
		
		btnIloc = (Button) findViewById(R.id.btnIloc);
		btnIloc.setText("Inventory Groups");

		btnIloc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				popup_iloc();
				return;
			}
		});	
		
		View vEquivF = (View) findViewById(R.id.btnEquivF);
		vEquivF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sub_equiv();
				return;
			}
		});
		
		View vGlutenF = (View) findViewById(R.id.btnGlutenF);
		vGlutenF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_gluten_free();
				return;
			}
		});		

		btnAdd = (Button) findViewById(R.id.btnSearchAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_product();
				return;
			}
		});

		View deleteRec = findViewById(R.id.btnDelete);
		deleteRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remove_rec();
			}
		});

		// Returning true consumes the long press, so onListItemClick does not also fire for it.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, int position, long id) {
				long_click(parent, view, position, id);
				return true;
			}
		});

		// VOICE - CHECK DEVICE SUPPORT
		PackageManager pm = getPackageManager();
		// If any activity can handle speech recognition, sub_search wires the voice button;
		// otherwise it removes it.
		List<ResolveInfo> activities = pm.queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			bfVoice = true;
		}

		vPICSIZE = mDbHelper.rInt(mDbHelper.pop_settings(
				"Display Pictures Size", "M"));
		// Pictures turned off override any stored size with 0.
		if (mDbHelper.isset_settings("Display Pictures", "C") == false) {
			vPICSIZE = 0;
		}

		// Pro mode shows the quantity header and the preferred-store button; fillData later
		// switches headers to match the display mode.
		if (bfProKey) {
			View vModeQty = (View) findViewById(R.id.llQty);
			vModeQty.setVisibility(View.VISIBLE);
			View vPerfStore = (View) findViewById(R.id.btnPreferredStore);
			vPerfStore.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * Fill the product list from the database, applying the current filters
	 * and display mode.
	 */
	private void fillData(int cur_rec_id) {

		// cur_rec_id is a product _id to scroll to after the query, or -1 for none. Each active
		// filter adds one " and ( ... )" clause, and all clauses follow the fixed join of products
		// to lcat.
		String WHERE_DATA = "";
		String LOC_COLUMN = "";
		String ILOC_TABLE = "";
		String ILOC_JOIN = "";
		String GROUP_BY = "";
		String CATALOG_DATA = "";
		String GF_DATA = "";
		String PREF_DATA = "";
		String vEXTRA = "";

		// vGLUTEN_FREE comes from set_gluten_free; empty means no gluten-free clause.
		if (vGLUTEN_FREE.length() > 0) {
			GF_DATA = " and ( prod_gluten_free=\"" + vGLUTEN_FREE + "\")";
		}

		// BLANK stands for the empty store name picked in the popup; it is turned into an empty
		// string, so the clause becomes prod_misc1 = "".
		if (vPREF_STORE.length() > 0) {
			if (vPREF_STORE.equals("BLANK")) {
				vPREF_STORE = "";
			}
			PREF_DATA = " and ( prod_misc1=\"" + vPREF_STORE + "\")";
		}

		if (CURRENT_CATALOG > 0)
			CATALOG_DATA = " and ( lcat_mcat = " + CURRENT_CATALOG + ")";

		// Double quotes in the search text are doubled so the text stays inside the SQLite string
		// literal, and % on both sides matches anywhere in the name; e.g. milk gives
		// prod_namebrand like "%milk%".
		if (SEARCH_STRING.length() > 0) {
			WHERE_DATA = " and ( prod_namebrand like \"%"
					+ SEARCH_STRING.replace("\"", "\"\"") + "%\")";
		}

		String CATEGORY_DATA = "";
		// dbl_category supplies the value compared with prod_category for the chosen category
		// name.
		if (!CURRENT_CATEGORY.equals("All")) {

			CATEGORY_DATA = " and ( " + mDbHelper.dbl_category(CURRENT_CATEGORY)
					+ " = prod_category )";
		}

		String ALPHA_DATA = "";
		// The letter is matched at the start of the upper-cased name column that the list shows;
		// e.g. B gives like "B%".
		if (!CURRENT_ALPHA.equals("A-Z")) { // Alpha - Substring
			if (displayNameBrand) {
				ALPHA_DATA = " and ( upper(prod_namebrand) like \""
						+ CURRENT_ALPHA + "%\")";
			} else {
				ALPHA_DATA = " and ( upper(prod_brandname) like \""
						+ CURRENT_ALPHA + "%\")";
			}
		}

		// In equivalent mode only products that share the chosen prod_primary_id are listed.
		if (EQUIVALENT_STRING.length() > 0) {
			vEXTRA = " and ( prod_primary_id = \"" + EQUIVALENT_STRING + "\")";
			WHERE_DATA += vEXTRA;		
		}

		String LOCATION_DATA = "";
		// The location name is looked up in lloc, and only a result above zero adds a
		// prod_location clause.
		if ( CURRENT_LOCATION.length() > 0){

			int loc_id = mDbHelper.dbio_lookup("lloc", "lloc_name", CURRENT_LOCATION);
			if ( loc_id > 0) {
				LOCATION_DATA = " and ( prod_location = " + loc_id + " )";
			}
		}

		// get columns to display
		String SELECT_DATA;
		// Column 0 is _id and column 1 is name; onListItemClick and load_rec read those two
		// positions, so they must stay first.
		if (displayNameBrand) {
			SELECT_DATA = "select products._id _id, prod_namebrand || ' ' || prod_size name, ";
		} else {
			SELECT_DATA = "select products._id _id, prod_brandname || ' ' || prod_size name, ";
		}

		String INV_ORDERBY;
		// Category display orders rows by lcat_category and then by name; names sort
		// case-insensitively in every mode.
		if (bfDISPLAY_CAT) {
			GROUP_BY = "8";
			INV_ORDERBY = " lcat_category, name collate nocase";
		} else {
			INV_ORDERBY = " name collate nocase";
		}

		// display format handed to the list adapter
		String DISPLAY_FORMAT = "1    Eg P" + GROUP_BY;
		// The format string is handed to genericDisplayAdapter. Traced for mode 1 with category
		// display and the pro key: "17   Eg P8", then "3L", then "p" at the end.
		if (vDISPLAY_MODE == 0) {
			DISPLAY_FORMAT = "1    Eg P" + GROUP_BY;
		} else if (vDISPLAY_MODE == 1) {
			DISPLAY_FORMAT = "17   Eg P" + GROUP_BY;
		} else if (vDISPLAY_MODE == 2 ) { // Display Units
			DISPLAY_FORMAT = "13   Eg P" + GROUP_BY;
			INV_ORDERBY = "prod_unit desc, name collate nocase";
			displayHeaders(true);
		} else if (vDISPLAY_MODE == 3 ) { // Display Units
			DISPLAY_FORMAT = "137  Eg P" + GROUP_BY;
			displayHeaders(true);
		} else if ( vDISPLAY_MODE == 4){  // Display Location
			LOC_COLUMN = ", lloc_name desc ";
			ILOC_TABLE = " , lloc ";
			ILOC_JOIN = " and prod_location = lloc._id ";
			DISPLAY_FORMAT = "1d  Eg P" + GROUP_BY;
		}

		String INV_JOIN = "";
		String PROD_GROUPBY = "";
		String INV_COLUMNS = "";
		// Outside modes 2 and 3, pro mode left-joins per-product sums of items.quantity and
		// shoppinglist.sl_quantity as qty and qty2; a product with no such rows gets null. Rows
		// are grouped by products._id.
		if (this.bfProKey  && ( vDISPLAY_MODE != 2 && vDISPLAY_MODE != 3)) {
			INV_JOIN = " left outer join ( select io_id, sum( items.quantity) as [INVQTY] from items"
					+ " group by io_id ) li"
					+ "    ON li.io_id = products._id "
					+ "left outer join ( select sl_io_id, sum( shoppinglist.sl_quantity) as [SLQTY] from shoppinglist"
					+ " group by sl_io_id ) ac ON ac.sl_io_id = products._id";
			DISPLAY_FORMAT += "3L";
			displayHeaders(false);
			PROD_GROUPBY = " group by products._id";
			INV_COLUMNS = ", li.[INVQTY] as qty, ac.[SLQTY]  as qty2";
		}

		String my_query;

		// The filter clauses are all joined with and, so their order does not matter; only
		// categories with lcat_misc1 = '0' are listed.
		my_query = SELECT_DATA
				+ "products._id id,prod_weight,prod_pkg,prod_generic_name,"
				+ "prod_primary_id,prod_primary_id equiv,prod_gluten_free,prod_last_crate1 picture,prod_unit qty,prod_note,prod_dprice,price ,"
				+ "lcat_category header, lcat_category "
				+ LOC_COLUMN + INV_COLUMNS + " from products, lcat " + ILOC_TABLE + INV_JOIN
				+ " where ( prod_category = lcat._id ) and   ( lcat_misc1 = '0') "
				+ CATALOG_DATA + GF_DATA + PREF_DATA + ILOC_JOIN + ALPHA_DATA
				+ CATEGORY_DATA + WHERE_DATA + LOCATION_DATA + FILTER_STORE
				+ PROD_GROUPBY + " order by " + INV_ORDERBY;

		log(my_query);

		// With startManagingCursor the activity manages the cursor's lifecycle. Each call to
		// fillData replaces my_Cursor with a new one and closes the one it replaces.
		if (my_Cursor != null) { stopManagingCursor(my_Cursor); my_Cursor.close(); }
		my_Cursor = mDbHelper.dbio_rselect(my_query);
		startManagingCursor(my_Cursor);

		// Create an array to specify the fields we want to display in the list
		// (only TITLE)
		String[] from = new String[] { "name" };

		// and an array of the fields we want to bind those fields to (in this
		// case just text1)
		int[] to = new int[] { R.id.text1 };

		// "p" is appended last in every mode.
		DISPLAY_FORMAT += "p";
		genericDisplayAdapter notes = new genericDisplayAdapter(this,
				R.layout.found_row_ck, my_Cursor, from, to, mDbHelper
						.pop_font(), DISPLAY_FORMAT);
		setListAdapter(notes);

		// Runs only when a row id was passed and myListView is set. It walks the rows in order and
		// selects the first whose _id matches, which leaves the cursor moved to that row.
		if (cur_rec_id > -1 && myListView != null) {
			int rec_id_col = my_Cursor.getColumnIndex("_id");

			for (int position = 0; position < myListView.getCount(); position++) {
				my_Cursor.moveToPosition(position);

				if (my_Cursor.getInt(rec_id_col) == cur_rec_id) {
					myListView.setSelection(position);
					break;
				}
			}
		}

		// Refreshes the count line for the new cursor.
		this.count_recs();

	}

	private void count_recs() {
		// E.g. 12 rows with no store name give "12 items found"; with a store name, the text
		// becomes "12 items in" followed by that name.
		int val = my_Cursor.getCount();
		String vTEXT = "";
		vTEXT = Integer.toString(val);
		if ( FILTER_STORE_NAME.length() > 0){
			  vTEXT += " items in " + FILTER_STORE_NAME;
		}else{
			vTEXT += " items found";
		}		
		tvCount.setText(vTEXT);

	}

	/**
	 * Equivalent Products
	 */
	private void sub_equiv() {

		// Acts as a toggle: a second call leaves equivalent mode, clears the group filter and
		// requeries.
		if (bfEQUIVALENT) { // Remove Equiv

			View v = (View) findViewById(R.id.ivEquiv);
			v.setVisibility(View.INVISIBLE);

			bfEQUIVALENT = false;
			EQUIVALENT_FOUND = false;
			EQUIVALENT_STRING = "";

			message("Equivalent Product Check Cancelled!");
			v = null;
			fillData(-1);

		} else { // Set Equiv

			// Set Primary Product ID from All Values
			mDbHelper.dbio_raw("update products set prod_primary_id = 0"
					+ " where prod_primary_id = _id");

			// Prepares data before the user taps. The first update clears self-references. This
			// one gives each product flagged V that some non-V product points to through
			// prod_primary_id its own _id as prod_primary_id, so the primary product lists itself
			// in its group.
			mDbHelper
					.dbio_raw("update products set prod_primary_id = _id where "
							+ "prod_primary = 'V'  and _id in ( "
							+ "select distinct prod_primary_id myid "
							+ " from products  where prod_primary != 'V'  and "
							+ "prod_primary_id > 0   and "
							+ "prod_primary_id != _id )");

			// No query runs yet; the next tap calls get_equiv, which picks the group.
			View v = (View) findViewById(R.id.ivEquiv);
			v.setVisibility(View.VISIBLE);
			message("Tap item to find equivalents for!");
			bfEQUIVALENT = true;
			v = null;

		}

	}
	
	private void popup_gluten_free(){
		// Options and defaults come from Constants, and the answer comes back as RET_POP_GLUTENF.
		popup_module(RET_POP_GLUTENF, Constants.GF_TITLE, Constants.GF_OPTIONS,
				"", 0, false);		
	}

	/**
	 * Run Gluten Free
	 */
	private void set_gluten_free(String nSelection) {

		// Maps the popup answer to the stored filter value, updates both labels and requeries.
		vGLUTEN_FREE = utils.get_popup_return(nSelection, Constants.GF_DEFAULTS);
		utils.set_gluten_free(-1, (TextView) findViewById(R.id.tvGlutenFree1), 
				(TextView) findViewById(R.id.tvGlutenFree2), vGLUTEN_FREE);
		

		fillData(-1);

	}
	
	/**
	 * INVENTORY LOCATION - POPUP
	 */
	private void popup_iloc() {
		
		// All heads the list, followed by liloc names other than All sorted by name, with vsILOC
		// preselected.
		String[] default_array = { "All" };

		popup_module(
				RET_POP_ILOC,
				"Inventory Groups",
				mDbHelper
						.dbio_ret_string_array(
								"liloc_name",
								"liloc_name",
								"liloc", 
								"liloc_name != 'All'",
								"liloc_name",
								default_array), vsILOC, 0, false);
	}
	
	/**
	 * RETURN VALUE - INVENTORY LOCATION
	 * @param which_button
	 * @param return_value
	 */
	private void popup_iloc2(int which_button, String return_value) {
		// Button 0, or a name with no positive id, resets to group 1 with no name; otherwise the
		// chosen group is kept. In both cases the id is saved to LAST_ILOCATION and the label is
		// refreshed.
		int my_id = mDbHelper.current_iloc_id(return_value);
		if ( which_button == 0 || my_id <= 0){
			this.vILOC = 1;
			this.vsILOC = "";
		}else{
			this.vILOC = my_id;
			this.vsILOC = return_value;
		}	
		mDbHelper.put_settings("LAST_ILOCATION", utils.rsInt(vILOC), "S");
		this.setup_iloc();
	}
	
	/**
	 * Setup Inventory Location
	 */
	private void setup_iloc(){
		// The label shows only for a non-empty name other than ALL, compared with exact case;
		// otherwise it is removed from the layout.
		String vName = mDbHelper.current_iloc_name(vILOC);
		this.vsILOC = vName;
		
		if ( vName.length() > 0 && ! vName.equals("ALL")){
			this.tvFilterName.setVisibility(View.VISIBLE);
			this.tvFilterName.setText("Inventory Group: " + vName);
		}else{
			this.tvFilterName.setVisibility(View.GONE);
		}
	}	
	

	private void runOptions() {
		List<String> options = new ArrayList<String>();

		options.add(SO_ADD_REC);
		options.add(SO_IMPORT_EXPORT);
		options.add(SO_TRUE_EQUIV);
		options.add(SO_TRUE_PICTURES);
		options.add(SO_RESET_PREF_SLIST);
		
		// Move Category and Display Options appear only with the pro key, and Help is always last.
		if ( bfProKey){
			options.add(SO_MOVE_CATEGORY);
			options.add(SO_DISPLAY_OPTIONS);
		}
		

		options.add(SO_HELP);
		String[] default_array = new String[options.size()];
		default_array = options.toArray(default_array);
		popup_module(RET_OPTIONS, "Options", default_array, vLAST_CATEGORY, 0,
				false);
		default_array = null;
		options = null;
	}

	/**
	 * Run from Popup - OPTIONS
	 * 
	 * @param sel
	 */
	private void runOptions_pt2(String sel) {

		// Matches the answer by label text; any text not listed, including Help, opens the help
		// screen.
		if (sel.equals(SO_ADD_REC)) {
			add_rec();
		} else if (sel.equals(SO_IMPORT_EXPORT)) {
			Intent importExport = new Intent(this, importProducts.class);
			startActivity(importExport);
		} else if (sel.equals(SO_TRUE_EQUIV)) {
			true_primary_products();
		} else if (sel.equals(SO_TRUE_PICTURES)) {
			Intent ChName = new Intent(this, truePictures.class);
			ChName.putExtra("DIR", "GTRACKER/PICS");
			ChName.putExtra("EXT", new String[] { "jpg" });
			ChName.putExtra("PRE", new String[] { "pro" });
			startActivity(ChName);
		} else if (sel.equals(SO_RESET_PREF_SLIST)) {
			reset_pref_slist(false);
		} else if (sel.equals(SO_MOVE_CATEGORY)) {
			move_category(0, 0);
		} else if (sel.equals(SO_DISPLAY_OPTIONS)) {
			popupPriceOptions();
		} else { // HELP

			Intent help = new Intent(this, help.class);
			help.putExtra("HHOW", 1);
			help.putExtra("HFILE", "h_product_list");
			help.putExtra("HTITLE", "Products");
			startActivity(help);
		}
	}

	/**
	 * Move Category - Products Move from Category A to Category B
	 */
	private void move_category(int which_button, int new_id) {

		// Step 0 starts the flow and step 2 asks for confirmation. Step 3 moves the products, and
		// any other step cancels, as 1 does after a declined confirmation. popup_category_pt2
		// sends step 2 with the target id, and the zalert answer under RET_MOVE_CATEGORY2 sends
		// step 3 or 1.
		if (which_button == 0) { // Setup
			// A specific source category is required, since All has no single id.
			if (this.CURRENT_CATEGORY.equals("All")) {
				message("You must first select a category to move from.");
			} else {
				bfMOVE_CATEGORY = true;
				vLCAT_MOVE_FROM = mDbHelper.dbl_category(CURRENT_CATEGORY);
				popup_category(true);
			}
		} else if (which_button == 2) {
			this.vLCAT_MOVE_TO = new_id;
			String move_from, move_to;
			move_from = mDbHelper.dbl_category_name(vLCAT_MOVE_FROM);
			move_to = mDbHelper.dbl_category_name(vLCAT_MOVE_TO);

			Intent i = new Intent(this, zalert.class);
			i.putExtra("alert_how", 2);
			i.putExtra("alert_string", "Move products from \n" + move_from
					+ "\n to\n" + move_to);
			startActivityForResult(i, RET_MOVE_CATEGORY2);

		} else if (which_button == 3) {
			bfMOVE_CATEGORY = false;
			// Moves every product in the source category at once; e.g. from 4 to 9 updates all
			// rows whose prod_category is 4.
			String my_sql = "update products set prod_category = "
					+ vLCAT_MOVE_TO + " where prod_category = "
					+ vLCAT_MOVE_FROM;

			mDbHelper.dbio_raw(my_sql);
			message("Products moved.");

			// Category display is switched off before the list is requeried.
			bfDISPLAY_CAT = false;
			fillData(-1);

		} else {
			bfMOVE_CATEGORY = false;
		}

	}

	/**
	 * True Primary Products
	 */
	private void true_primary_products() {

		mDbHelper.true_products_catalog();
		mDbHelper.true_products_primary_id();

		message("Primary flags updated!");

	}

	private void scanBarcode() {
		Intent intent = new Intent(this, scanner.class);
		startActivityForResult(intent, SCAN_RESULT);
	}

	/**
	 * Find a Product via Barcode
	 */
	private void find_product(String vBARCODE) {
		Intent CP;
		CP = new Intent(this, setup_product.class);

		// Looks for an exact prod_barcode match with quotes doubled; a result of 0 is taken as no
		// match.
		loc_id = mDbHelper
				.dbio_rlookup("select _id from products  where prod_barcode = \""
						+ vBARCODE.replace("\"", "\"\"") + "\"");

		// With no match, setup_product opens in add mode, prefilled with the barcode and current
		// category; its result returns as FROM_STOCK and requeries.
		if (loc_id == 0) {
			message("Product not found");
			CP.putExtra("run_mode", ADD);
			CP.putExtra("run_from", FROM_STOCK);
			CP.putExtra("barcode", vBARCODE);
			CP.putExtra("run_category", CURRENT_CATEGORY);

			startActivityForResult(CP, FROM_STOCK);
		} else {
			// With a match, the category and letter filters are cleared before fillData(loc_id)
			// searches for the row; the product then opens for editing.
			vLAST_ALPHA = "";
			CURRENT_CATEGORY = "All";
			CURRENT_ALPHA = "A-Z";
			fillData(loc_id);
			// Product Found
			CP.putExtra("run_from", 1);
			CP.putExtra("run_mode", UPDATE);
			CP.putExtra("loc_id", loc_id);

			startActivityForResult(CP, RET_NORMAL);

		}

	}

	/**
	 * Add Rec
	 */
	private void add_rec() {
		// run_from is FROM_STOCK when this list was opened to pick a stock item, else 1; the new
		// id returns under FROM_ADD, and fillData scrolls to it.
		int mode = 1;
		if (run_how == FROM_STOCK) {
			mode = FROM_STOCK;
		}
		Intent CP;
		CP = new Intent(this, setup_product.class);
		CP.putExtra("run_from", mode);
		CP.putExtra("run_mode", ADD);
		CP.putExtra("run_category", CURRENT_CATEGORY);
		startActivityForResult(CP, FROM_ADD);

	}

	private void remove_rec() {
		// Toggles delete mode and the trash icon; the deletion itself happens on the next list
		// tap.
		if (!bfREMOVE_REC) {
			bfREMOVE_REC = true;

			View iv = findViewById(R.id.ivTrashcan);
			iv.setVisibility(View.VISIBLE);
			iv = null;
		} else {
			bfREMOVE_REC = false;
			View iv = findViewById(R.id.ivTrashcan);
			iv.setVisibility(View.GONE);
			iv = null;
		}
	}

	private void remove_rec_pt2(boolean answer) {

		// false asks zalert to confirm using loc_name; true, sent from onActivityResult, deletes
		// loc_id. requery refreshes the cursor, and count_recs updates the total.
		if (answer == false) {

			Intent intent = new Intent(this, zalert.class);
			intent.putExtra("alert_how", 2);
			intent.putExtra("alert_string", "Remove \n" + loc_name);
			startActivityForResult(intent, RET_REMOVE_REC);
		} else { // Run delete
			if (mDbHelper.delete_Products(loc_id)) {
				message("Product Removed!");
				reQuery();
				this.count_recs();
			} else {
				message("Error: Product could not be removed!");

			}
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		playBeepSoundAndVibrate();

		// A tap on the btnDirections view adds the row to the shopping list. Otherwise the first
		// active mode wins, in this order: delete, equivalent pick, stock pick, then edit.
		long mouse_Click = v.getId();
		// Columns 0 and 1 are _id and name from fillData's select, read at the cursor's current
		// position.
		int loc_rec_id = my_Cursor.getInt(0);
		String my_name = my_Cursor.getString(1);
		loc_id = loc_rec_id;
		if (mouse_Click == R.id.btnDirections) {
			sub_add_shoplist(loc_rec_id, 1);
		} else if (bfREMOVE_REC == true) {
			loc_name = my_name;
			remove_rec_pt2(false);
		} else if (this.bfEQUIVALENT && ! this.EQUIVALENT_FOUND){
			get_equiv();
		}else if (run_how == FROM_STOCK) {
			loc_name = my_name;
			return_item(loc_rec_id);

		} else {

			Intent CP;
			CP = new Intent(this, setup_product.class);
			CP.putExtra("run_from", 1);
			CP.putExtra("run_mode", UPDATE);
			CP.putExtra("loc_id", loc_rec_id);
			CP.putExtra("loc_name", my_name);
			startActivityForResult(CP, RET_NORMAL);

		}

	}

	/**
	 * Long Click
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void long_click(AdapterView<?> parent, final View view,
			int position, long id) {

		// Follows the same path as a tap but skips the directions and delete checks. The edit
		// screen starts without a result request, so the list is not requeried when it returns.
		super.onListItemClick((ListView) parent, view, position, id);
		playBeepSoundAndVibrate();
		load_rec();

		popup();
	}
	
	/**
	 * Popup - long click
	 */
	private void popup(){
		if (this.bfEQUIVALENT && ! this.EQUIVALENT_FOUND){
			get_equiv();
		}else if (run_how == FROM_STOCK) {
			return_item(loc_id);
		} else {

			Intent CP;
			CP = new Intent(this, setup_product.class);
			CP.putExtra("run_from", 1);
			CP.putExtra("run_mode", UPDATE);
			CP.putExtra("loc_id", loc_id);
			CP.putExtra("loc_name", loc_name);

			startActivity(CP);

		}		
	}
	/**
	 * Load Rec data
	 */
	private void load_rec(){
		// Copies the current row's _id and name into loc_id and loc_name, which popup and
		// exit_module read.
		int loc_rec_id = my_Cursor.getInt(0);
		String my_name = my_Cursor.getString(1);
		loc_id = loc_rec_id;
		loc_name = my_name;		
	}


	/**
	 * Get and Return Equivalent Products
	 */
	private void get_equiv(){
		String prim_col;
		// Null, empty or "0" means the row has no group: a message is shown and sub_equiv leaves
		// equivalent mode. Otherwise the list is filtered to that group, and later taps act
		// normally because EQUIVALENT_FOUND is set.
		int cindex = this.my_Cursor.getColumnIndex("prod_primary_id");
		String my_result = "";
		prim_col = my_Cursor.getString(cindex);
		if ( prim_col != null && prim_col.length() > 0 && ! prim_col.equals("0") ){
			this.EQUIVALENT_STRING = prim_col;
			EQUIVALENT_FOUND = true;
			this.fillData(-1);
		}else{
			my_result = "No equivalent products found for that product!";
			message( my_result);
			sub_equiv();
		}

	}

	/**
	 * Action on Key Down
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the search bar when it is open; otherwise the activity finishes through
		// exit_module(2), which sets no result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ( bfSEARCH_MODE ){
				sub_search();
			}else{
			exit_module(2);
			}
			return false;
		}

		return false;
	}

	/**
	 * Return Item
	 */
	private void return_item(int loc_rec_id) {
		// exit_module(1) returns loc_id together with loc_name, which callers set before this
		// call.
		loc_id = loc_rec_id;
		exit_module(1);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The first call with a category set clears it and resets the letter; a later call with an
		// empty category clears the letter.
		if (!"".equals(CURRENT_CATEGORY)) {
			CURRENT_CATEGORY = "";
			CURRENT_ALPHA = "A-Z";
			fillData(-1);
		} else if (!"".equals(CURRENT_ALPHA)) {
			CURRENT_ALPHA = "";
			fillData(-1);
		}
	}

	private void sub_search() {
		// Toggles the search bar. Closing clears SEARCH_STRING, restores the toolbars, hides the
		// keyboard and requeries. Opening hides the toolbars, shows the keyboard and attaches the
		// text watcher.
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setTextColor(utils.getColor("BLACK"));
		
		Button btnVoice = (Button) findViewById(R.id.btnVoice);
		// The voice button is wired only when a recogniser exists; otherwise it is removed from
		// the layout.
		if (bfVoice) {
			btnVoice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startVoiceRecognitionActivity();
					return;
				}
			});
		} else {
			btnVoice.setVisibility(View.GONE);
		}

		Button btnClear = (Button) findViewById(R.id.btnClear);
		// clear etSearch
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				etSearch.setText("");
				return;
			}
		});

		if (bfSEARCH_MODE) {
			bfSEARCH_MODE = false;
			SEARCH_STRING = "";
			View ivSearch = (View) findViewById(R.id.ll_search);
			ivSearch.setVisibility(View.GONE);

			ivSearch = (View) findViewById(R.id.llTitlebar);
			ivSearch.setVisibility(View.VISIBLE);

			ivSearch = (View) findViewById(R.id.llCount);
			ivSearch.setVisibility(View.VISIBLE);

			ivSearch = (View) findViewById(R.id.rlToolbar);
			ivSearch.setVisibility(View.VISIBLE);

			ivSearch = null;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			fillData(-1);

		} else {
			bfSEARCH_MODE = true;
			etSearch.setText("");
			etSearch.requestFocus();

			View ivSearch = (View) findViewById(R.id.ll_search);
			ivSearch.setVisibility(View.VISIBLE);

			ivSearch = (View) findViewById(R.id.llTitlebar);
			ivSearch.setVisibility(View.GONE);

			ivSearch = (View) findViewById(R.id.llCount);
			ivSearch.setVisibility(View.GONE);

			ivSearch = (View) findViewById(R.id.rlToolbar);
			ivSearch.setVisibility(View.GONE);

			Button btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
			btnSearchCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sub_search();
					return;
				}
			});

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etSearch, 0);
			get_search_text();

			ivSearch = null;
			imm = null;
		}

	}

	/**
	 * Search - Voice Button Push
	 */
	private void startVoiceRecognitionActivity() {
		// Asks for free-form recognition; the answer is handled in onActivityResult under
		// VOICE_RECOGNITION_REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);

	}

	/**
	 * Get and Display Search Text Edit and Filter Table
	 */
	private void get_search_text() {

		etSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				String vStr = s.toString();
				// Filtering starts at three characters: typing mil queries, deleting back to mi
				// clears SEARCH_STRING and requeries once, and further short edits run no query.
				if (vStr.length() > 2) {
					SEARCH_STRING = vStr;
					fillData(-1);
				} else {
					if ( SEARCH_STRING.length() > 0 ){
						SEARCH_STRING = "";
						fillData(-1);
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

	/**
	 * Activity Result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {

		super.onActivityResult(requestCode, resultCode, i);
		String vTRUE = "";
		int new_id = -1;
		Bundle extras = null;
		// i can be null when the started activity returns no data, so getExtras is guarded; on
		// failure extras stays null and vTRUE stays empty.
		try {
			extras = i.getExtras();
			vTRUE = extras.getString("TRUE");
			if (vTRUE == null)
				vTRUE = "";
		} catch (Exception e) {

		}
		switch (requestCode) {
		// Edits and adds opened from here refresh the existing cursor with requery.
		case RET_NORMAL: // Re-Get Records
			this.reQuery();
			break;
		case FROM_STOCK:
			this.reQuery();
			break;
		// A successful add yields NEW_ID, and the fillData call after the switch scrolls to it.
		case FROM_ADD:
			if (resultCode == RESULT_OK) {
				new_id = extras.getInt("NEW_ID");
			}
			break;


		// find_product runs first and sets loc_id from the barcode lookup; in stock-pick mode, the
		// name is then built the same way fillData builds it.
		case SCAN_RESULT:
			if (resultCode == RESULT_OK) {
				String vBARCODE = extras.getString("SCAN_RESULT");
				find_product(vBARCODE);
				// When opened to pick a stock item, returns the product the barcode lookup found
				// (id 0 and no name when there is none).
				if (run_how == FROM_STOCK) {
					loc_name = mDbHelper.dbio_lookup_name("products", (displayNameBrand ? "prod_namebrand" : "prod_brandname") + " || ' ' || prod_size", loc_id);
					return_item(loc_id);
				}
			}
			break;

		case VOICE_RECOGNITION_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				ArrayList<String> matches = i
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Putting the text into etSearch fires the watcher, which filters when the text
				// has three or more characters.
				if (matches.size() > 0) {
					String text = matches.get(0);
					etSearch.setText(text);
					message(text);
				}

			}
			break;

		// Only the string true from zalert performs the move; any other answer cancels through
		// step 1.
		case RET_MOVE_CATEGORY2:
			vTRUE = "";
			try {
				vTRUE = extras.getString("TRUE");
			} catch (Exception e) {

			}
			if (vTRUE.equals("true")) {
				move_category(3, 0);
			} else {
				move_category(1, 0);
			}
			break;
		case RET_REMOVE_REC:
			vTRUE = "";
			try {
				vTRUE = extras.getString("TRUE");
			} catch (Exception e) {

			}
			if (vTRUE.equals("true")) {
				remove_rec_pt2(true);
			}
			break;
		// Relies on the vTRUE read before the switch; the reset runs only on true.
		case RET_RESET_SLIST:
			if (vTRUE.equals("true")) {
				reset_pref_slist(true);
			}
			break;
		}

		// new_id is set only by FROM_ADD with RESULT_OK.
		if (new_id > 0) {
			fillData(new_id);
		}

	}

	/**
	 * Location
	 */
	private void set_location(String new_org_passed) {
		// The title shows the chosen location, and All restores Product Catalog; fillData turns
		// the name into a prod_location clause.
		this.CURRENT_LOCATION = new_org_passed;
		String title = ""; 
		if ( ! new_org_passed.equals("All")){
			title = "Products in: " + CURRENT_LOCATION;
		}else{
			title = "Product Catalog";
		}
		btnTitle.setText(title);
	
		fillData(-1);
	}

	private void popupPriceOptions() {
		// Option positions 0 to 4 reach popupPriceOptions_pt2 as which_button.
		popup_module(
				RET_PRICE_OPTIONS,
				"Display Options",
				new String[] { "Normal", "Display Price", "Display Price Units","Display Price & Units",
						"Display Location" }, "", 0, false);
	}

	private void popupPriceOptions_pt2(int nSelection) {
		// Positions 0 to 5 are copied straight into vDISPLAY_MODE; any other value keeps the
		// current mode, and the list is requeried either way.
		if (nSelection == 0) {
			vDISPLAY_MODE = 0;
		} else if (nSelection == 1) {
			vDISPLAY_MODE = 1;

		} else if (nSelection == 2) {
			vDISPLAY_MODE = 2;

		} else if (nSelection == 3) {
			vDISPLAY_MODE = 3;

		} else if (nSelection == 4) {
			vDISPLAY_MODE = 4;
		} else if (nSelection == 5) {
			vDISPLAY_MODE = 5;

		}
		fillData(-1);
	}

	/**
	 * Popup - Category
	 */
	private void popup_category(boolean run_move_category) {

		// Two fixed entries head the list. Normally only categories that at least one product uses
		// are offered; in move mode every lcat category is offered, so an empty target can be
		// chosen. Categories named All, or with lcat_misc1 other than '0', are left out.
		String[] default_array = { "All", "Display Categories" };

		String vSQL = " ( prod_category = lcat._id )";
		String tblName = "lcat, products";
		if (run_move_category) {
			vSQL = "( 1 = 1 )";
			tblName = "lcat";
		}

		popup_module(
				RET_POP_CATEGORY,
				"Categories",
				mDbHelper.dbio_ret_string_array("distinct lcat_category",
						"lcat_category", tblName,
						vSQL + 
						" and ( lcat_category <> \"All\" )" +
						" and ( lcat_misc1 = '0') " ,
						"1", default_array), vLAST_CATEGORY, 1, false);

		vSQL = null;
		tblName = null;

	}
	
	/**
	 * Popup location
	 */
	private void popup_location(){

		// Offers All, then only locations that some product's prod_location refers to.
		String[] default_array = { "All" };

		String vSQL = " (prod_location = lloc._id) ";
		String tblName = "lloc, products";

		popup_module(
				RET_POP_LOCATION,
				"Location",
				mDbHelper.dbio_ret_string_array("distinct lloc_name",
						"lloc_name", tblName, vSQL, "1", default_array), 
						CURRENT_LOCATION, 1, false);

		vSQL = null;
		tblName = null;	
	}
	
	/**
	 * POPUP Carry Over - Category 
	 * @param which_in_array
	 * @param nSelection
	 */
	private void popup_category_pt2(int which_in_array, String nSelection) {
		// In move mode the answer is the target category, passed on as its id. Otherwise it sets
		// the filter: Display Categories and a named category both turn on grouped display, and
		// All turns it off.
		if (bfMOVE_CATEGORY) // Move to Category from bfMOVE
		{
			move_category(2, mDbHelper.dbl_category(nSelection));
		} else {
			if (nSelection.equals("Display Categories")) {
				bfDISPLAY_CAT = true;
				CURRENT_CATEGORY = "All";
				btnCategory.setText("Display Categories");
			} else if (nSelection.equals("All")) {
				bfDISPLAY_CAT = false;
				CURRENT_CATEGORY = "All";
				btnCategory.setText("All Categories");
			} else {
				bfDISPLAY_CAT = true;
				CURRENT_CATEGORY = nSelection;
				btnCategory.setText(CURRENT_CATEGORY);
			}
			vLAST_CATEGORY = nSelection;
			fillData(-1);
		}
	}

	/**
	 * Maps the stored value All back to the button label All Categories.
	 */
	private void set_btnCat(String cSelection) {
		if (cSelection.equals("All")) {
			btnCategory.setText("All Categories");
		} else {
			btnCategory.setText(cSelection);
		}
	}

	private void popup_alpha() {
		String[] default_array = { "A-Z" };
		String tbl_return = "";
		String tbl_sql = "";

		// Category
		int cat_no = -1;
		// cat_no stays -1 for All, where the SQL test 'All' = 'All' already admits every category.
		if (!CURRENT_CATEGORY.equals("All")) {
			cat_no = mDbHelper.dbio_lookup("lcat", "lcat_category",
					CURRENT_CATEGORY);
		}

		// Alpha

		tbl_sql = " distinct substr( prod_namebrand, 1, 1 ) alpha";
		// Letters are taken from the same name column that fillData's letter clause tests, so each
		// offered letter matches some product.
		if ( ! displayNameBrand){
			tbl_sql = " distinct substr( prod_brandname, 1, 1 ) alpha";
		}
		tbl_return = "alpha";

		popup_module(
				RET_POP_ALPHA,
				"Select Alpha",
				mDbHelper.dbio_ret_string_array(tbl_sql, tbl_return,
						" products, lcat ", " ( '" + CURRENT_CATEGORY
								+ "' = 'All' or prod_category = '" + cat_no
								+ "' ) and   ( lcat_misc1 = '0') ", " 1",
						default_array), vLAST_ALPHA, 0, false);
		tbl_sql = null;
		tbl_return = null;
		default_array = null;
	}

	private void popup_alpha_pt2(int which_in_array, String nSelection) {
		// The chosen letter becomes both the filter and the next preselection.
		CURRENT_ALPHA = nSelection;
		vLAST_ALPHA = nSelection;
		btnAlpha.setText(nSelection);
		fillData(-1);

	}

	private void popup_pref_store() {
		// Lists the distinct prod_misc1 values after All Stores.
		String[] default_array = { "All Stores" };

		popup_module(
				RET_POP_PREF_STORE,
				"Preferred Store",
				mDbHelper.dbio_ret_string_array("distinct prod_misc1",
						"prod_misc1", "products", "", "1", default_array),
				vLAST_PREFSTORE, 0, false);
	}

	/**
	 * Pop Up Window - Catalog Name
	 */

	private void popup_catalog() {
		// Only lmcat rows with lmcat_type 0 are offered.
		String[] default_array = { "All" };

		popup_module(
				RET_POP_CATALOG,
				"Catalog",
				mDbHelper.dbio_ret_string_array("lmcat_name", "lmcat_name",
						"lmcat", "lmcat_type = 0", "1", default_array),
				vLAST_CATALOG, 0, false);
	}

	public void popup_pref_store_pt2(int which_in_array, String nSelection) {
		// All Stores clears the filter. An empty answer becomes BLANK, because fillData skips an
		// empty vPREF_STORE; BLANK still yields a prod_misc1 = "" clause.
		if (nSelection.equals("All Stores")) {
			vPREF_STORE = "";
		} else {
			vPREF_STORE = (nSelection.length() == 0) ? "BLANK" : nSelection;
		}

		vLAST_PREFSTORE = nSelection;
		btnPreferredStore.setText(nSelection);
		fillData(-1);
	}

	public void popup_catalog_pt2(int which_in_array, String nSelection) {

		int my_no = 0;
		// All Catalogs sets catalog 0; any other name is looked up in lmcat, and its id filters
		// lcat_mcat.
		if (nSelection.equals("All Catalogs")) {
			CURRENT_CATALOG = 0;
		} else {
			vLAST_CATALOG = nSelection;
			my_no = mDbHelper.dbio_lookup("lmcat", "lmcat_name", nSelection);
			CURRENT_CATALOG = my_no;
		}

		CATALOG_NAME = nSelection;

		btnCatalog.setText(CATALOG_NAME);

		fillData(-1);
	}

	private void add_product() {

		// Opens setup_product in add mode, prefilled with the current search text and category.
		Intent CP;
		CP = new Intent(this, setup_product.class);
		CP.putExtra("run_mode", ADD);
		CP.putExtra("run_from", ADD_PRODUCT);
		CP.putExtra("add_name", SEARCH_STRING);
		CP.putExtra("run_category", CURRENT_CATEGORY);
		startActivityForResult(CP, ADD_PRODUCT);
	}

	private void sub_add_shoplist(int loc_rec_id, int nMode) {

		// The price plan comes from the lshop row named by the SHOP_LIST setting, and note and
		// dprice come from the tapped row. The product added is loc_id, which onListItemClick sets
		// just before this call; nMode is passed on unchanged.
		String myShopList = mDbHelper.pop_settings("SHOP_LIST", "S");
		String SQL_PRJ = "";
		SQL_PRJ = " select lshop_priceplan "
				+ " from lshop where lshop_name = '" + myShopList + "'";
		int my_PP = mDbHelper.dbio_rlookup(SQL_PRJ);

		// getColumnIndexOrThrow throws if fillData stops selecting prod_note or prod_dprice.
		int my_col1 = my_Cursor.getColumnIndexOrThrow("prod_note");
		String v_note = my_Cursor.getString(my_col1);
		my_col1 = my_Cursor.getColumnIndexOrThrow("prod_dprice");
		String v_dprice = my_Cursor.getString(my_col1);

		String v_price;
		v_price = mDbHelper.rsDouble(mDbHelper.get_price(loc_id, my_PP));
		mDbHelper.db_add_shoppinglist(myShopList, false, loc_id, nMode, v_note,
				v_price, v_dprice, "", "", "");

		this.reQuery();
	}

	private void reQuery() {

		// Re-runs the same query in place, so filter changes need fillData instead.
		my_Cursor.requery();
		return;
	}

	private void back_module() {
		// Back steps out one layer at a time: equivalent mode first, then a store filter, and only
		// then the activity. fillData runs only when the activity did not exit, because
		// exit_module has closed the cursor.
		boolean bfEXITED = false;
		if ( this.bfEQUIVALENT ){
			this.sub_equiv();        	
		}else if ( FILTER_STORE_NAME.length() > 0){
			this.set_store_filter(0, "");
		}else{
			this.exit_module(0);
			bfEXITED = true;	
		}

		if ( ! bfEXITED) {
			fillData(-1);
		}

	}


	private void exit_module(int how_exited) {
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();

		// Only how_exited 1 returns data; 0 and 2 finish without setting a result, so the caller
		// gets RESULT_CANCELED.
		if (how_exited == 1) {
			bundle.putInt("NEW_ID", loc_id);
			bundle.putString("PRODUCT", loc_name);

			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);

		}

		my_Cursor.close();

		finish();

	}

	private void playBeepSoundAndVibrate() {

		// Vibrates only when the Vibrate on key press setting is on; no sound is played.
		if (vibrate) {
			// Start Vibrating user device
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(VIBRATE_DURATION);
		}
	}

	// Destroy the object
	@Override
	public void onDestroy() {
		// Releases the last cursor before the activity is destroyed.
		my_Cursor.deactivate();
		my_Cursor.close();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void message(String messageText) {
		// All messages go through the database helper.
		mDbHelper.message(messageText);
	}

	public void products_convert_stores() {

		// Builds prod_stores as a row of flag characters, where character n is X when a price
		// exists for pr_store n. The first update blanks every row and the second flags store 1.
		// The calls for 1 to 11 flag stores 2 to 12, and the last update trims to 12 characters,
		// the positions set_store_filter tests.
		message("Converting prices to stores! Please wait...");
		mDbHelper
				.run_convert("update products set prod_stores = '                      '");
		mDbHelper
				.run_convert("update products set prod_stores = 'X                     '"
						+ " where exists ( select prices._id from prices  "
						+ "where products._id = pr_link and pr_store = 1 )");
		this.product_convert2(1);
		this.product_convert2(2);
		this.product_convert2(3);
		this.product_convert2(4);
		this.product_convert2(5);
		this.product_convert2(6);
		this.product_convert2(7);
		this.product_convert2(8);
		this.product_convert2(9);
		this.product_convert2(10);
		this.product_convert2(11);

		mDbHelper
				.run_convert("update products set prod_stores = substr( prod_stores, 1, 12 )");

	}

	private void product_convert2(int vi) {
		String my_sql = "";

		// Keeps characters 1 to vi, writes X at vi+1 and appends the rest from vi+2, so the length
		// is unchanged before padding; e.g. vi 2 flags the third character for pr_store 3. The
		// trailing spaces are cut by the final trim.
		my_sql = "update products set prod_stores = substr( prod_stores, 1,"
				+ vi + " ) || 'X' || substr( prod_stores, " + (vi + 2)
				+ ") || '            '"
				+ " where exists  ( select prices._id from prices"
				+ "  where products._id = pr_link and pr_store = " + (vi + 1)
				+ " )";

		mDbHelper.run_convert(my_sql);

	}

	private void filterStore() {
		// Reset is position 0 and the stores follow, sorted by lstore_id; set_store_filter uses
		// the returned position as the prod_stores character index.
		String[] default_array = { "Reset" };

		popup_module(
				RET_POP_FILTER,
				"Filter by:",
				mDbHelper.dbio_ret_string_array("lstore_name", "lstore_name",
						"lstore", "lstore_name != ''", "lstore_id",
						default_array), vLAST_FILTER, 2, true);

	}

	private void set_store_filter(int my_position, String spinnerSTORE) {

		int good_pos = my_position; // use in SQL

		// Position 0 clears the filter; any other position n tests character n of prod_stores,
		// e.g. 3 gives substr( prod_stores, 3,1 ) = 'X'.
		if (good_pos == 0) { // Reset
			FILTER_STORE = "";
			this.FILTER_STORE_NAME = "";
			View vFilter = (View) findViewById(R.id.ivFilter);
			vFilter.setVisibility(View.INVISIBLE);

		} else {
			FILTER_STORE = " and ( substr( prod_stores, " + good_pos
					+ ",1 ) = 'X' )";
			vLAST_FILTER = spinnerSTORE;
			View vFilter = (View) findViewById(R.id.ivFilter);
			vFilter.setVisibility(View.VISIBLE);
		}

		fillData(-1);

	}
	
	
	/**
	 * Reset Preferred Shopping Lists
	 * 
	 */
	private void reset_pref_slist( boolean answer){
		
		// false asks for confirmation; true, sent from onActivityResult, blanks prod_misc1 on
		// every product.
		if ( answer){
			mDbHelper.dbio_raw("update products set prod_misc1 = ''");
			message("Preferred Shopping Lists reset!");
		}else{
			Intent i = new Intent(this, zalert.class);
			i.putExtra("alert_how", 2);
			i.putExtra("alert_string",
					"Reset Preferred Shopping Lists?");
			startActivityForResult(i, RET_RESET_SLIST);
		}
	}
	
	

	/**
	 * POPUP Utility
	 * @param return_program
	 * @param vTITLE
	 * @param vDEFAULTS
	 * @param vSELECTED
	 * @param select_mode
	 * @param bf_use_edit
	 */
	private void popup_module(int return_program, String vTITLE,
			String[] vDEFAULTS, String vSELECTED, int select_mode,
			boolean bf_use_edit) {

		mDbHelper.write_context(this);

		// Starts Utilities_popup without a result request; popup_return dispatches on the RETURNTO
		// code. RADIOBTN is sent only when a preselection exists.
		Intent PD;
		PD = new Intent(this, Utilities_popup.class);
		PD.putExtra("TITLE", vTITLE);
		PD.putExtra("DATA_ARRAY", vDEFAULTS);
		PD.putExtra("DEFAULT", vSELECTED);
		PD.putExtra("MODULE", 22);
		PD.putExtra("RETURNTO", return_program);
		PD.putExtra("COLORS", select_mode);
		PD.putExtra("ADDEDIT", bf_use_edit);

		if (vSELECTED.length() > 0) {
			PD.putExtra("RADIOBTN", true);
		}

		startActivity(PD);
	}
	
	/**
	 * Display Headers
	 */
	private void displayHeaders(boolean mode){
		// Hides both headers, then shows units for true or quantity for false, so exactly one
		// stays visible.
		View vModePrice = (View) findViewById(R.id.llUnits);	
		vModePrice.setVisibility(View.GONE);
		vModePrice = (View) findViewById(R.id.llQty);
		vModePrice.setVisibility(View.GONE);
		
		if ( mode){
			vModePrice = (View) findViewById(R.id.llUnits);	
			vModePrice.setVisibility(View.VISIBLE);

		}else{
			vModePrice = (View) findViewById(R.id.llQty);
			vModePrice.setVisibility(View.VISIBLE);			
		}
		
		
	}
	

	/**
	 * RUN FROM UTILITIES POPUP
	 */
	protected void popup_return(int you_return_to, int which_button,
			String nSelection) {

			// which_button carries the chosen position and nSelection its text, and each handler
			// uses what it needs: display options use the position, and location uses the text.
			switch (you_return_to) {
			case RET_POP_CATEGORY:
				popup_category_pt2(which_button, nSelection);
				break;
			case RET_POP_ALPHA:
				popup_alpha_pt2(which_button, nSelection);
				break;
			case RET_POP_PREF_STORE:
				popup_pref_store_pt2(which_button, nSelection);
				break;
			case RET_POP_CATALOG:
				popup_catalog_pt2(which_button, nSelection);
				break;
			case RET_POP_FILTER:
				set_store_filter(which_button, nSelection);
				break;
			case RET_OPTIONS:
				runOptions_pt2(nSelection);
				break;
			case RET_POP_LOCATION:
				set_location(nSelection);
				break;
			case RET_PRICE_OPTIONS:
				this.popupPriceOptions_pt2(which_button);
				break;
			case RET_POP_ILOC:
				popup_iloc2(which_button, nSelection);
				break;
			case RET_POP_GLUTENF:
				set_gluten_free(nSelection);
				break;

		}

	}
	
	// Log data
	private void log(String my_data) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
