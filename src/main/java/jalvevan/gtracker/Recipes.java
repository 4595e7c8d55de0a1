/*
 * Shows the recipe list as a filtered, sortable list and lets the user narrow it by meal type,
 * cuisine, main ingredient, cooking method, source, user tags, quick-meal kind, date range, a
 * search string and several ingredient modes. onCreate opens the shared database helper and wires
 * the buttons in initControls. It starts a background pass that fills numeric quantities, then
 * calls fillData. fillData turns the filter fields into one SQL query and binds its cursor to
 * recipeDisplayAdapter. A filter button builds a grouped count query, runs it in doAsyncTask and
 * opens Utilities_popup with the values; popup_return and set_popup store the chosen value and
 * call fillData again. The ingredient modes fill the table t_prod and show it in a second list,
 * and clicking that list narrows the recipes through vSUBQUERYR and vSUBQUERYP.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Recipes extends Activity {
	/**
	 * Assigned again on every onCreate from myjdb.getInstance. It is shared by the UI thread, the
	 * thread in true_ingredients and both AsyncTask classes.
	 */
	public static myjdb mDbHelper;
	// Cursors
	Cursor my_Cursor;
	/**
	 * Product or ingredient cursor behind prListView, replaced on each fillData_ingredients call;
	 * my_Cursor holds the recipe list and is replaced on each fillData call.
	 */
	Cursor pr_Cursor;

	private boolean bfDEBUG = false;
	private boolean bfProKey = false;

	private EditText etSearch;

	private TextView btnTitle;
	private TextView tvCount;
	private ListView myListView;
	private ListView prListView;
	private Button btnLeft;
	private Button btnLOptions;
	private Button btnOptions;
	private Button btnMealType,  btnCuisine,  btnCmethod, btnMainIng, btnSource, btnDate, btnIngredient,
			btnUserTags, btnQuickMeal;

	private ProgressDialog pbdialog;

	private Utilities utils;
	private Utilities_tabs utils_tabs;
	private picUtilities picutils;

	int THIS_TAB = 4;
	/**
	 * THIS_TAB makes run_tab ignore a request to switch to this screen and is sent as the MODULE
	 * extra to popups; THIS_CLASS is sent as the CLASS extra to popups and to recipe_view.
	 */
	int THIS_CLASS = 4;

	private String PIC_PREFIX = "rcp";

	private View llToolbar;

	// Request codes for each "select" button.
	private final int RET_POP_MEALTYPE = 1;
	private final int RET_POP_CUISINE = 2;
	private final int RET_POP_MAINING = 3;
	private final int RET_POP_CMETHOD = 4;
	private final int RET_POP_SOURCE = 5;
	private final int RET_POP_QMEAL = 6;
	private final int RET_POP_DATE = 7;
	private final int RET_POP_INGREDIENT = 8;
	private final int RET_POP_USER_TAGS = 9;
	/**
	 * The MO_ values double as positions in the options list built by runOptions: Load Samples 0,
	 * Import Recipes 1, Community Recipes 2 and Help 3 when the pro key is set. MO_LOAD and
	 * MO_IMPORT are also the request codes that onActivityResult handles.
	 */
	private static final int MO_LOAD = 0;
	private static final int MO_IMPORT = 1;
	private static final int MO_PUBLIC = 2;
	private static final int MO_HELP = 3;
	private final int RET_POP_OPTIONS = 11;
	private final int RET_FROM_RECIPE = 16;
	private final int RET_POP_LOPTIONS = 18;
	private static final int NEW_RECIPE = 29;

	// PopUp Ingredients
	private final String S_ING_NORMAL = "Normal";
	private final String S_ING_DISPLAY_ING = "Display Ingredients";
	private final String S_ING_DISPLAY_PRICES = "Display Prices";
	private final String S_ING_HIDE_PRICES = "Hide Prices";
	private final String S_ING_HIDE_ING = "Hide Ingredients";
	private final String S_ING_HAS_ING = "Has Ingredient";
	private final String S_ING_HAS_PRODUCT = "Has Product Ingredient";
	private final String S_ING_HAS_ING_INV = "Has Ing. & in Inventory";

	// modes
	private int ING_MODE1 = 1;
	private int ING_MODE2 = 2;
	private int ING_MODE3 = 3;
	/**
	 * 0 is the plain recipe list; ING_MODE1 lists recipe ingredient names, ING_MODE2 lists linked
	 * products, and ING_MODE3 keeps only recipes whose ingredients are all in stock.
	 */
	private int vING_MODE = 0;

	// Checkdown data holds the current checkdown settings.
	private String ckMeal = "Any";
	private String ckCusine = "Any";
	private String ckMainIng = "Any";
	private String ckCmethod = "Any";
	private String ckCsource = "Any";
	private String ckUserTags = "Any";
	/**
	 * "Any" means no filter for each checkdown. Because ckQuickMeal starts as "Recipes", the first
	 * list already excludes rows with rcph_misc1 'V' and the rows named 'Eating Out' and
	 * 'Leftovers'.
	 */
	private String ckQuickMeal = "Recipes";
	/**
	 * Holds a ready SQL fragment built by set_date_range, such as " and ( rcph_date > '...')".
	 * fillData appends it unchanged, and an empty string adds nothing.
	 */
	private String vDATE_RANGE = "";

	private boolean bfVIBRATE = false;
	/**
	 * Set to 1 only while the meal filter is "Meals for Menus Only!", otherwise 0. It is passed as
	 * the "use" extra to recipe_view and recipe_edit_header.
	 */
	private int vUSE = 0;

	private String displayFont = "2";

	private int vBACK_COLOR = 0;
	private int vTEXT_COLOR = 0;

	private ArrayList<String> vOPTIONS = new ArrayList<String>();
	private int vORIENTATION = 0;

	private int vGRAD = R.drawable.zgrad_recipe;

	private int vPICSIZE = 0;

	private String SEARCH_STRING = "";
	private boolean SEARCH_MODE = false;

	private boolean bfVoice = false;

	private int vToolbar = 0;

	/**
	 * Replaced in initControls by true when the "Display Toolbars" setting is 0 or less, and by
	 * false otherwise.
	 */
	private Boolean bfToolbarState = true;
	
	private int vDISPLAY_MODE = 0;

	// current catalog (master)
	private int CURRENT_CATALOG = 0;
	// current category
	private String CURRENT_CATEGORY = "All";
	// current alpha
	private String CURRENT_ALPHA = "A-Z";
	// current location
	private String CURRENT_LOCATION = "All";

	// in ingredient mode the subquery
	private String vSUBQUERYR = "";
	/**
	 * vSUBQUERYR is appended to the recipe query and vSUBQUERYP to the product query. Both hold "
	 * and ... in (...)" style fragments and are cleared whenever sub_ingredient changes mode.
	 */
	private String vSUBQUERYP = "";

	private boolean displayNameBrand = false;

	private boolean bfGLUTEN_FREE = false;
	private boolean displayCat = false;

	private String prSEARCH_STRING = "";
	
	private boolean bfDISPLAY_INGREDIENTS = false;
	private boolean bfDISPLAY_PRICES = false;
	
	private int vDECIMAL_PLACES = 2;
	
	private boolean vADDCOUNT = true;
	private String vQUERY = "";
	private int vRETURN_TO = 0;
	private String vTITLE = "";
	/**
	 * popup_build_list hands its arguments to doAsyncTask and build_popup through vADDCOUNT,
	 * vQUERY, vRETURN_TO and vTITLE, because the task ignores its execute parameters. A
	 * vLAST_POSITION above -1 makes fillData restore that list position once and then reset it.
	 */
	private int vLAST_POSITION = -1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		// The helper is opened before initControls, because initControls reads settings and runs
		// an update through it.
		mDbHelper.open();

		utils = new Utilities(this);
		utils_tabs = new Utilities_tabs(this);
		picutils = new picUtilities(this);

		setContentView(R.layout.recipes);
		
		// initControls reassigns llToolbar to R.id.llToolbar, so this value is replaced before any
		// toolbar toggle uses it.
		llToolbar = (View) findViewById(R.id.btnToolbar);

		bfVIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		// initControls must run before fillData because it assigns btnTitle, tvCount and
		// myListView, which fillData and setCount use.
		initControls();
		//update ingredients
		true_ingredients();
		// true_ingredients runs on its own thread, so this first load does not wait for the
		// quantity update to finish.
		fillData(false);
	}
	
	/**
	 * Reads the settings, binds every view and listener, and applies pictures, orientation, colors
	 * and tabs. It ends by switching on ingredient display when that setting is on.
	 */
	private void initControls() {
	
		// Settings are read by name and kind; PROKEY is an "S" setting, while Debug and the
		// display flags are "C" settings.
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
		bfDEBUG = mDbHelper.isset_settings("Debug", "C");

		myListView = (ListView) findViewById(R.id.my_ListView);
		prListView = (ListView) findViewById(R.id.my_prListView);

		myListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// A click opens the recipe at that row through viewRecipe.
						onClicked(v, position, id);
					}
				});

		prListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// A click is handled according to vING_MODE; see onClicked2.
				onClicked2(v, position, id);
			}
		});

		displayFont = mDbHelper.pop_font();

		// init the left button
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				run_tab(1);
			}
		});

		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(RET_POP_LOPTIONS);
			}
		});
		
		vToolbar = utils.rInt(mDbHelper.pop_settings("Display Toolbars", "M"));
		// A "Display Toolbars" value of 0 or less starts with the toolbar state true. tb_click
		// acts only when the value is exactly 2.
		bfToolbarState = (vToolbar <= 0) ? true : false;
		llToolbar = (View) findViewById(R.id.llToolbar);
		
		// The ingredient lines are built with SQLite || concatenation, and concatenating NULL
		// yields NULL. A null rcpi_units would therefore blank that whole ingredient line, so
		// nulls become empty strings here.
		mDbHelper.dbio_raw("update rcpi set rcpi_units = '' where rcpi_units is null");

		btnTitle = (TextView) findViewById(R.id.btnTitle);
		tvCount = (TextView) findViewById(R.id.tvCount);

		findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newRecipe(1, 0);
			}
		});

		//find
		findViewById(R.id.btnFind).setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// The same button opens and closes search mode, since sub_search toggles
					// SEARCH_MODE.
					sub_search();
					tb_click();
				}
			});

		// init the buttons with listeners
		btnMealType = (Button) findViewById(R.id.xmlMealType);
		btnMealType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_meal_type();
				tb_click();
			}
		});

		// init the buttons with listeners
		btnCuisine = (Button) findViewById(R.id.xmlCuisine);
		btnCuisine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_cuisine();
				tb_click();
			}
		});

		// init the buttons with listeners
		btnMainIng = (Button) findViewById(R.id.xmlMainIng);
		btnMainIng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_main_ing();
				tb_click();
			}
		});

		// init the buttons with listeners
		btnCmethod = (Button) findViewById(R.id.btnCmethod);
		btnCmethod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_cmethod();
				tb_click();
			}
		});
		
		// show the pro key header
		if (bfProKey) {
			findViewById(R.id.llProKeyTitles).setVisibility(View.VISIBLE);
			findViewById(R.id.llProKeyButtons).setVisibility(View.VISIBLE);
		}

		// init the buttons with listeners
		btnSource = (Button) findViewById(R.id.btnSource);
		btnSource.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_source();
				tb_click();
			}
		});

		// init the buttons with listeners
		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_date();
				tb_click();
			}
		});
		btnDate.setVisibility(View.VISIBLE);
		findViewById(R.id.tvDate).setVisibility(View.VISIBLE);

		// init the buttons with listeners
		btnIngredient = (Button) findViewById(R.id.btnIngredient);
		btnIngredient.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_ingredient();
				tb_click();
			}
		});
		
		// init the buttons with listeners
		btnUserTags = (Button) findViewById(R.id.btnUserTags);
		btnUserTags.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_usertags();
				tb_click();
			}
		});

		btnQuickMeal = (Button) findViewById(R.id.btnQuickMeal);
		btnQuickMeal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_quick_meal();
				tb_click();
			}
		});

		// long click resets a filter
		btnMealType.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_MEALTYPE, "Any");
				return true;
			}
		});
		btnCuisine.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_CUISINE, "Any");
				return true;
			}
		});
		btnMainIng.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_MAINING, "Any");
				return true;
			}
		});
		btnCmethod.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_CMETHOD, "Any");
				return true;
			}
		});
		btnSource.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_SOURCE, "Any");
				return true;
			}
		});
		// A date long click reaches set_popup with RET_POP_DATE, which ignores the text and clears
		// the range through set_date_range("", "").
		btnDate.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_DATE, "Any");
				return true;
			}
		});
		// Quick meal resets to "Recipes" rather than "Any", which puts back the starting filter
		// that excludes quick meals.
		btnQuickMeal.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_QMEAL, "Recipes");
				return true;
			}
		});
		// Returns to the plain list: sub_ingredient hides the product list, clears both
		// subqueries, sets vING_MODE to 0, turns ingredient display off and refreshes.
		btnIngredient.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				sub_ingredient(S_ING_NORMAL);
				return true;
			}
		});

		btnUserTags.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_popup(RET_POP_USER_TAGS, "Any");
				return true;
			}
		});

		displayFont = mDbHelper.pop_font();

		//display pics
		vPICSIZE = mDbHelper.rInt(mDbHelper.pop_settings("Display Pictures Size","M"));
		// When pictures are turned off the size is forced to 0, and recipeDisplayAdapter skips
		// loading pictures when vPICSIZE is 0.
		if (!mDbHelper.isset_settings("Display Pictures","C")) {vPICSIZE = 0;}

		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));
		set_orientation();

		// set colors
		vDECIMAL_PLACES = mDbHelper.get_decimal_places();
		set_colors();
		// setup_tabs has to come before the listener below, because it is where btnOptions is
		// assigned; it is R.id.btnOptions in tabbed mode and R.id.btnToolbar otherwise.
		setup_tabs();

		// init the buttons with listeners
		btnOptions.setOnClickListener(new View.OnClickListener() {
			// Any value other than RET_POP_LOPTIONS makes runOptions build the main options menu
			// (load, import, community, help).
			public void onClick(View v) {
				runOptions(1);
			}
		});

		bfDISPLAY_INGREDIENTS = mDbHelper.isset_settings("Display Ingredients", "C");
		// sub_ingredient sets the display flag and calls fillData itself; onCreate then calls
		// fillData once more.
		if (bfDISPLAY_INGREDIENTS) {
			sub_ingredient(S_ING_DISPLAY_ING);
		}
	}

	private void tb_toggle(boolean state) {
		// utils.tb_toggle gets the toolbar view, the requested state and the current state, and
		// its return value becomes the stored state.
		bfToolbarState = utils.tb_toggle(llToolbar, state, bfToolbarState);
	}
	
	private void tb_click() {
		//do nothing if regular toolbar
		if (vToolbar != 2 ) {return;}
		bfToolbarState = true;
		tb_toggle(true);
		return;
	}
	
	// Procedure to display the tabs at the bottom of the screen
	private void setup_tabs() {

		// are we in tabbed mode?
		int vInterface = mDbHelper.pop_settings_int("Interface Settings", "M");
		// A tabbed interface hides the bottom tab strip and shows the top options button.
		// Otherwise the left and options buttons are hidden, the toolbar button acts as options,
		// and utils_tabs draws the bottom tabs for the visible tab list.
		if (utils.isTabbedInterface(vInterface)) { 
			
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			
			btnOptions = (Button) findViewById(R.id.btnOptions);
			btnOptions.setVisibility(View.VISIBLE);
			return;	
		}
		
		findViewById(R.id.btnLeft).setVisibility(View.GONE);
		findViewById(R.id.btnOptions).setVisibility(View.GONE);
		
		btnOptions = (Button) findViewById(R.id.btnToolbar);

		// option for scrollbars
		boolean bfScrollable = mDbHelper.isset_settings("Display Scroll Bars","C");
		View vw = findViewById(android.R.id.content).getRootView();

		// get visible tabs
		String vTabs = mDbHelper.visibleTabs();

		utils_tabs.setup_tabs(THIS_TAB, vw, vTabs, bfScrollable);
	} // end setup_tabs

	private void run_tab(int vTab) {

		// can not call yourself!
		if (vTab == THIS_TAB) {
			return;
		}

		// Asks the caller to switch screens: the target tab goes back as "run_mode" in the result,
		// and this activity finishes.
		Bundle extras = new Bundle();
		extras.putInt("run_mode", vTab);

		Intent mIntent = new Intent();
		mIntent.putExtras(extras);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		set_orientation();
	}

	private void set_orientation() {
		// 1: Portrait, 2: Landscape
		if (vORIENTATION == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (vORIENTATION == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	// need to fill the listview with an adapter
	private void fillData(boolean vProg) {

		// Recipes whose rcph_use is 'S' are always hidden and those with 'M' are hidden by
		// default, giving "rcph_use not in ( 'S', 'M')". The menus-only meal choice empties v_use
		// so the clause becomes "not in ( 'S')" and adds rcph_use = 'M' instead.
		String v_use = ", 'M'";
		// Zero price columns keep min_price and max_price in the result even when prices are off,
		// so the adapter can read those columns in every query.
		String v_pricing = " ,0 min_price, 0 max_price ";
		String v_pricing2 = "";
		
		vUSE = 0;
		// "1=1" lets every later condition start with " and". Passing 999 matches no request code,
		// so pop_string includes all six checkdown filters.
		String v_where = " where 1=1  " + pop_string(999);
		
		// t_min gets, for each recipe ingredient, the cheapest and dearest rcpi_cqty * price among
		// its linked products with a positive price; t_min2 sums these per recipe. Example: an
		// ingredient with cqty 2 and products at 2 and 3 gives 4 to 6; adding one at cqty 1 and
		// price 1.5 makes the recipe range 5.5 to 7.5.
		if (bfDISPLAY_PRICES) {
				//create the temp prices table
			mDbHelper.dbio_raw(" drop table if exists t_min ");
			mDbHelper.dbio_raw(" drop table if exists t_min2 ");
				
			String prc_query = " create temp table t_min as "
					+ "select rcph._id rcph_id, rcpi._id, "
					+ "min( rcpi_cqty * price ) min_price, max( rcpi_cqty * price ) max_price "
					+ " from rcph, rcpi, rcpil, products "
					+ " where  1 = 1"
					+ " and    rcpi_rqty != 0 "
					+ " and    rcph._id = rcpi_link"
					+ " and    rcpi._id = rcpil_link"
					+ " and    rcpil_io_id = products._id"
					+ " and    price > 0"
					+ " group by 1, 2";
			mDbHelper.dbio_raw(prc_query);
				
			//min/max	
			prc_query = " create temp table t_min2 as "
						+ "select rcph_id, "
						+ "  sum( min_price ) min_price, "
						+ "  sum( max_price ) max_price "
						+ " 	from t_min "
						+ " 	group by 1 ";
				mDbHelper.dbio_raw(prc_query);
					
				//create join for final select
				v_pricing2 = " left join t_min2 on ( rcph_id = rcph._id ) ";
				// The left join keeps recipes that have no priced ingredients, with null prices
				// that the adapter skips.
				v_pricing = " , min_price, max_price ";
		}

		//set title
		btnTitle.setText("Recipes");

		// process the meal menu checkdown
		if (ckMeal.length() > 0 && !ckMeal.equals("Any")) {
			
			// special case, meals
			if (ckMeal.equals("Meals for Menus Only!") ) {
				// This choice selects menu-use recipes directly instead of matching
				// rcph_meal_type.
				v_use = "";
				v_where += " and rcph_use = 'M'";
				vUSE = 1;  
				
			}else{
				v_where += " and rcph_meal_type = '" + sq(ckMeal) + "'";
			}
		}

		// process the quick meal checkdown
		if (ckQuickMeal.length() > 0 && !ckQuickMeal.equals("Any")) {
			
			// "Recipes" drops quick meals (rcph_misc1 'V') and the two named entries; any other
			// value except "Any", such as "Quick Meal", keeps only the quick meals.
			if (ckQuickMeal.equals("Recipes")) {
				v_where += " and rcph_misc1 !='V' and rcph_name not in ('Eating Out', 'Leftovers')";
			} else {
				v_where += " and rcph_misc1 ='V'";
			}
		}

		// process the search field
		String vSEARCH_STRING = "";
		// The term matches anywhere in the name, description or author. dq doubles any double
		// quote so the value stays inside the "%...%" literal.
		if (SEARCH_STRING.length() > 0) {
			vSEARCH_STRING = " and ( rcph_name like \"%" + dq(SEARCH_STRING) + "%\" "
					+ " or rcph_desc like \"%" + dq(SEARCH_STRING) + "%\" "
					+ " or rcph_author like \"%"+ dq(SEARCH_STRING) + "%\")";
		}

		// process the date range
		String vDATE = "";
		// A null or empty range adds no date condition.
		if (vDATE_RANGE != null) {
			if (vDATE_RANGE.length() > 0) {
				vDATE = vDATE_RANGE;
			}
		}

		// process ingredient mode
		String vQ = "";

		// In every ingredient mode vQ first holds the recipe subquery. Each query below reads that
		// old vQ while it builds the new one, so the subquery lands after the rcph_use clause.
		if (vING_MODE > 0) {
			vQ = vSUBQUERYR;
		}

		//get ingredients data first for matching ingredients
		//custom query with group_concat!
		if (vING_MODE == ING_MODE3) {
			// In the in-stock mode the inner joins list only recipes with at least one linked
			// ingredient of type 'V'. group_concat builds one line per ingredient as "~sort~qty
			// units desc", and the adapter strips the "~sort~" part.
			vQ = " select distinct rcph._id, rcph_name name, rcph_desc desc, " 
					+ "group_concat ('~' || rcpi_sort || '~' || rcpi_qty || ' ' || rcpi_units || ' ' || rcpi_desc, '\n' ) ing "
					+ v_pricing
					+ " from rcph,  rcpi, rcpil "
					+ " left outer join items on io_id = rcpil_io_id "
					+ v_pricing2
					+ v_where
					+ " and  ( rcph._id    = rcpi_link "
					+ " and rcpi._id  = rcpil_link "
					+ " and rcpi_type = 'V' ) "
					+ vSEARCH_STRING + vDATE + " and rcph_use not in ( 'S'" + v_use + ") " + vQ + " "
					+ "group by rcph_name collate nocase order by rcph_name collate nocase"; 
				
			//normal mode - ingredient is normal query
		}else  if (bfDISPLAY_INGREDIENTS) {
			// The left outer join keeps recipes with no matching ingredients, whose ing is null,
			// and grouping by rcph._id gives one row per recipe.
			vQ = " select rcph._id, rcph_name name, rcph_desc desc, "
					+ " group_concat ('~' || rcpi_sort || '~' || rcpi_qty || ' ' || rcpi_units || ' ' || rcpi_desc, '\n' ) ing "
					+ v_pricing
					+ " from  rcph "
					+ "left outer join rcpi on rcpi_link = rcph._id and rcpi_prod_name = 'V'"
					+ v_pricing2
					+ v_where
					+ vSEARCH_STRING + vDATE + " and rcph_use not in ( 'S'" + v_use + ") "
					+ vQ 
					+ " group by rcph._id  order by rcph_name collate nocase";	
					
		} else {
			// Without ingredient display, rcph_misc2 is read as "ing" so the adapter finds that
			// column in every query.
			vQ = " select rcph._id, rcph_name name, rcph_desc desc, "
				+ "rcph_misc2 ing "
				+ v_pricing
				+ " from rcph " + v_pricing2 
				+ v_where
				+ vSEARCH_STRING + vDATE + " and rcph_use not in ( 'S'" + v_use + ") "
				+ vQ
				+ " order by rcph_name collate nocase";
		}
		
		// The previous recipe cursor is closed before it is replaced; the activity then stops
		// managing it and manages the new one instead.
		if(my_Cursor != null) {my_Cursor.close();}

		logmess("main_query=" + vQ);

		stopManagingCursor(my_Cursor);
		my_Cursor = mDbHelper.dbio_rselect(vQ);
		startManagingCursor(my_Cursor);

		// recipeDisplayAdapter.getView inflates its own row layout and fills it by column name
		// rather than through these mappings.
		String[] from = new String[] { "name", "desc", };
		int[] to = new int[] { R.id.text1, R.id.text2 };

		recipeDisplayAdapter notes = new recipeDisplayAdapter(this,
		R.layout.found_row_ck, my_Cursor, from, to, 
		displayFont, vPICSIZE, vTEXT_COLOR);
		
		myListView.setAdapter(notes);		
			
		// When a saved position exists the list scrolls to it once, then the marker goes back to
		// -1.
		if(vLAST_POSITION > -1) {
			my_Cursor.moveToPosition(vLAST_POSITION);
			myListView.setSelection(vLAST_POSITION);
			vLAST_POSITION = -1;
		}	
		
		setCount();
		
	} // end fillData

	// need to fill the listview with an adapter
	private void fillData_ingredients(boolean vFORCE) {
		
		// With vFORCE true only the progress bar is shown and nothing is queried;
		// Async_prep_products does this before it rebuilds t_prod. With false the progress bar is
		// hidden and the separators and product list are shown before the query runs.
		ProgressBar pb = (ProgressBar) this.findViewById(R.id.pbDialog);
		if (vFORCE) {
			pb.setVisibility(View.VISIBLE);
			return;
		}else{
			pb.setVisibility(View.GONE);
			findViewById(R.id.tvSeparator1).setVisibility(View.VISIBLE);
			findViewById(R.id.tvSeparator2).setVisibility(View.VISIBLE);
			findViewById(R.id.my_prListView).setVisibility(View.VISIBLE);
		}

		String q = "";
		String vCatalog = "";
		String vAlpha = "";
		String vCategory = "";
		String vSearch = "";
		String vLocation = "";	
		String vGLUTEN = "";
		
		// process gluten free only
		if (bfGLUTEN_FREE) {
			// The gluten-free filter keeps only products marked "V".
			vGLUTEN = " and ( prod_gluten_free=\"V\" )";
		}
		
		//process a master catalog
		if (CURRENT_CATALOG > 0) {
			// A catalog value of 0 or less means every catalog.
			vCatalog = " and ( lcat_mcat = " + CURRENT_CATALOG + ")";
		}
		
		// process the search field
		if (prSEARCH_STRING.length() > 0) {
			vSearch = " and ( prod_namebrand like \"%" + dq(prSEARCH_STRING) + "%\")";
		}

		// process category
		if (!CURRENT_CATEGORY.equals("All")) {
			// The category name is turned into its id by dbl_category and compared with
			// prod_category.
			String vCat = "" + mDbHelper.dbl_category(CURRENT_CATEGORY);
			vCategory = " and ( " + vCat + " = prod_category )";
		}


		// process alpha
		if (!CURRENT_ALPHA.equals("A-Z")) {
			// The letter filter checks the same name order that is displayed: name then brand, or
			// brand then name.
			if (displayNameBrand) {
				vAlpha = " and ( upper(prod_namebrand) like \""
						+ CURRENT_ALPHA + "%\")";
			} else {
				vAlpha = " and ( upper(prod_brandname) like \""
						+ CURRENT_ALPHA + "%\")";
			}
		}


		// process a location as a search tool
		if (CURRENT_LOCATION.length() > 0) {
			// get the id
			int vLoc = mDbHelper.dbio_lookup("lloc", "lloc_name", CURRENT_LOCATION);
			// A location whose lookup returns 0 or less adds no filter, which covers the default
			// "All" when no row matches it.
			if (vLoc > 0) {
				vLocation = " and ( prod_location = " + vLoc + " )";
			}
		}

		String vName = "";
		// The display name joins the name parts, size and package into one "name" column, for
		// example "brand name size pkg".
		if (displayNameBrand) {
			vName = "select distinct products._id _id, prod_namebrand || ' ' || prod_size || ' ' || prod_pkg name, ";
		}else{
			vName = "select distinct products._id _id, prod_brandname || ' ' || prod_size || ' ' || prod_pkg name, ";
		}
		
		//recreate query with inner join
		String vOrder = "";
		if (displayCat) {
			vOrder = " order by lcat_category, name collate nocase";
		}else{
			vOrder = " order by name collate nocase";	
		}
		
		// display mode 2 sorts by product units
		if (vDISPLAY_MODE == 2) {
			// Display mode 2 replaces either category or name order with a sort by descending
			// product units.
			vOrder = " order by prod_unit desc, name collate nocase";
		}

		
		// Mode 1 lists checked state and names from t_prod whose description matches a recipe
		// ingredient description by LIKE; t_prod_desc holds upper-case names, and SQLite LIKE
		// ignores ASCII case. In modes 2 and 3 the else branch joins products to t_prod, rcpil,
		// rcpi and lcat, keeps categories with lcat_misc1 '0', and applies all product filters. In
		// both branches "distinct" collapses a product linked to several recipe lines.
		if (vING_MODE == 1) {
			
			// ING_MODE1: checked entries of t_prod matched against recipe ingredient descriptions
			q = " select distinct  t_prod._id _id, t_prod_desc name, "
					+ " t_prod_checked ck, t_prod._id tp_id "
					+ " from rcpi, t_prod "
					+ " where ( t_prod_desc like rcpi_desc )";
			// In mode 1 a typed term searches t_prod_desc instead of the product name.
			if (prSEARCH_STRING.length() > 0) {
				q += " and ( t_prod_desc like \"%" + dq(prSEARCH_STRING) + "%\")";
			} else {
				q += vSearch;
			}

			// vSUBQUERYP limits the list to ingredients of the recipes that still match the
			// checked entries.
			q += vSUBQUERYP + " order by name";

		} else {
			// ING_MODE2 and ING_MODE3
			q = vName + " t_prod_checked ck, t_prod._id tp_id, "
					+ "products._id id,prod_weight,prod_pkg,prod_gluten_free,prod_unit qty,lcat_category header, lcat_category "
					+ " from products, lcat, t_prod, rcpil, rcpi "
					+ " where ( products._id = t_prod_io_id ) "
					+ "and   ( products._id = rcpil_io_id ) "
					+ "and   ( rcpi._id = rcpil_link ) "
					+ "and ( prod_category = lcat._id ) "
					+ "and   ( lcat_misc1 = '0') " 
					+  vCatalog + vGLUTEN + vAlpha + vCategory + vSearch + vLocation
					+ vSUBQUERYP 
					+ vOrder;
		}

		logmess("fillData_Prod q=" + q);

		// Both queries return _id, name, ck and tp_id, which onclicked_ing and
		// onclicked_ingproduct read by column name.
		pr_Cursor = mDbHelper.dbio_rselect(q);
		startManagingCursor(pr_Cursor);

		String[] from = new String[] { "name"};
		int[] to = new int[] { R.id.text1	};

		genericDisplayAdapter notes = new genericDisplayAdapter(this,
				R.layout.found_row_ck, pr_Cursor, from, to, mDbHelper.pop_font(), "14B");

		prListView.setAdapter(notes);
	}

	// show a progress dialog
	private void start_dialog(String vMessage) {
		// pbdialog is a single shared field, dismissed in onPostExecute of both AsyncTask classes.
		pbdialog = new ProgressDialog(this);
		pbdialog.setCancelable(true);
		pbdialog.setMessage(vMessage);
		pbdialog.show();
	}

	private void setCount() {

		// For example 12 rows give "( 12 Recipes found )", with " - Display Ingredients! "
		// appended while ingredients are shown.
		int totalRecipes = my_Cursor.getCount();
		String vCurrent = "( " + totalRecipes + " Recipes found )";
		
		if (bfDISPLAY_INGREDIENTS) {vCurrent += " - Display Ingredients! ";}
		tvCount.setText(vCurrent);

	}

	// open the clicked recipe
	public void onClicked(View v, int position, long id) {

		// Column 0 is rcph._id in all three fillData queries, so it is the recipe id.
		my_Cursor.moveToPosition(position);

		//play a little music (and vibrate)
		utils.playBeepSoundAndVibrate(bfVIBRATE);
		
		viewRecipe(2, my_Cursor.getInt(0));
	}

	// pr clicked event - mode specific
	public void onClicked2(View v, int position, long id) {

		// Only modes 1 and 2 react to product list clicks; in mode 3 and the plain list a click
		// does nothing.
		if (vING_MODE == ING_MODE1) {
			onclicked_ing(v, position, id);
		} else if (vING_MODE == ING_MODE2) {
			onclicked_ingproduct(v, position, id);
		}
	}

	// toggle an ingredient and filter the recipes by the checked ingredients
	public void onclicked_ing(View v, int position, long id) {
		
		String vQ;
		String vRecs = "";
		
		// The cursor is moved to the clicked row so tp_id and ck come from that entry.
		pr_Cursor.moveToPosition(position);

		int vid = pr_Cursor.getInt(pr_Cursor.getColumnIndex("tp_id") );
		String vCK = pr_Cursor.getString(pr_Cursor.getColumnIndex("ck") );
		// The flag flips between "V" (checked) and an empty string.
		if (vCK.equals( "V") ) { 
			vCK = "";
		}else{
			vCK = "V";
		}
		
		vQ = "update t_prod set t_prod_checked = \"" + vCK + "\" where _id = " + vid;
		logmess( "update=" + vQ );
		mDbHelper.dbio_raw( vQ );

		//requery
		pr_reQuery();

		// recipes that contain every checked ingredient
		vQ = " select group_concat( rcph._id ) "
			+" from rcph "
			+" where rcph._id IN ( "
			+"   SELECT rcpi_link "
			+"       FROM rcpi INNER JOIN t_prod ON "
			+"          rcpi_desc like t_prod_desc AND t_prod_checked = 'V' "
			+"      GROUP BY rcpi_link "
			+"   HAVING COUNT(DISTINCT rcpi_desc) = ( "
			+"       SELECT COUNT(t_prod_desc) FROM t_prod WHERE t_prod_checked = 'V' "
			+"       ) "
			+"   ) "
			;
		
		
		// The subquery keeps a recipe only when the number of distinct descriptions matched equals
		// the number of checked entries. Example: with FLOUR and EGG checked, a recipe with both
		// scores 2 and stays, while one with only flour scores 1 and drops.
		Cursor cRecs = mDbHelper.dbio_rselect(vQ);

		// An aggregate query returns one row. group_concat gives NULL when no recipe qualifies,
		// including when nothing is checked.
		if( cRecs.moveToFirst() ) {
			vRecs =  cRecs.getString(0);
		}
		cRecs.close();

		logmess("vRecs = " + vRecs);
			
		// A NULL result is treated like an empty list, so the else branch below clears the filter
		// and the full list is shown.
		if ( vRecs == null ) {vRecs ="";}

		
		if ( vRecs.length() > 0) {
			
			// vRecs is a comma list such as "3,7,12", giving " and rcph._id in ( 3,7,12 )" for
			// recipes and the same list on rcpi_link for products.
			vSUBQUERYR = " and rcph._id "
					+" in ( " + vRecs + " )";

			vSUBQUERYP = " and rcpi_link"
					+" in ( " + vRecs + " )";

			logmess(" vSUBQUERYP=" + vSUBQUERYP );
			//both
			fillData_ingredients(false);
			fillData(true);
		} else {
			
			vSUBQUERYR = "";
			vSUBQUERYP = "";
			//both
			fillData_ingredients(false);
			fillData(false);
		}
	}

	// toggle a product ingredient and filter the recipes by the checked products
	public void onclicked_ingproduct(View v, int position, long id) {
			
		// Each checked product narrows the recipe id list in turn, so the result is the set of
		// recipes that contain every checked product.
		int vCount;
		String vRecs = "";
		
		// list view stays in place
		pr_Cursor.moveToPosition(position);

		// The row position is kept because the cursor is only moved, not requeried, before the
		// update.
		int vid = pr_Cursor.getInt( pr_Cursor.getColumnIndex("tp_id") );

		// reverse the 'V'/'' state on ck
		String vCK= pr_Cursor.getString(pr_Cursor.getColumnIndex("ck") );
		if (vCK.equals("V")) { 
			vCK = "";
		} else {
			vCK = "V";
		}
	
		String vQ = "update t_prod set t_prod_checked = \"" + vCK + "\" where _id = " + vid;
		mDbHelper.dbio_raw(vQ);

		// count the checked entries
		vQ = "select count(*) from t_prod where t_prod_checked = 'V'";
		
		// The count decides between rebuilding the filter and clearing it.
		vCount = mDbHelper.dbio_rcount(vQ);
		
		//extra tables for the inventory check
		String vTables = "";
		String vWhere = "";
		if (vING_MODE == 33) {
			vTables = ", rcpi, items";
			vWhere = " and ( rcpil_io_id = io_id )";
			vWhere += " and ( rcpi._id = rcpil_link ) ";
			vWhere += " and ( quantity >= rcpi_rqty ) ";
		}

		// Example: product 5 is in recipes 1,2,3 and product 9 is in 2,3,4. The first pass gives
		// "1,2,3", and the second is restricted to those ids, giving "2,3".
		if ( vCount > 0 ) {
			
			// 1st we have some data, ingredient id are fed to correct query
			vQ = "select distinct t_prod_io_id  from t_prod, rcpil "
					+ vTables + " where t_prod_io_id = rcpil_io_id "
					+ " and t_prod_checked = 'V'" + vWhere ;
			logmess("vq=" + vQ);
			
			// Each checked product id that is linked through rcpil is returned once.
			Cursor vCursor = mDbHelper.dbio_rselect(vQ);
			while (vCursor.moveToNext() ) {
				
				// for each required ingredient = subquery
				vQ = "select "
					+ " group_concat( rcpi_link ) "
					+ "from rcpi, rcpil "
					+ " where rcpi._id = rcpil_link "
					+ " and rcpil_io_id = " +  vCursor.getInt(0) ;	
				
				logmess( "vRecs=" + vRecs);
				
				// From the second product on, the search is limited to the recipes already found.
				if ( vRecs.length() > 0) {
					vQ += " and rcpi_link in ( " + vRecs + " )" ;
				}
				
				logmess("inner loop vQ=" + vQ);
				//execute the current query first
				Cursor vq = mDbHelper.dbio_rselect(vQ);
				
				// The group_concat aggregate always yields one row, so moveToFirst succeeds and
				// getString(0) is either the id list or null.
				vq.moveToFirst();
				vRecs =  vq.getString(0);

				// no recipe holds all checked products
				if (vRecs == null) {
					// Once the running result is empty no later product can add recipes, so the
					// loop stops early.
					vRecs = "";
					break;
				}
			}
			vCursor.close();
			logmess("vRecs = " + vRecs);
			
			// The leading "0" keeps the in-list valid when vRecs is empty, giving "in ( 0 )".
			vSUBQUERYR = " and rcph._id " +
					" in ( 0" + vRecs + " )";

			vSUBQUERYP = " and rcpi_link"	+
					" in ( 0" + vRecs + " )";
			fillData_ingredients(false);
			fillData(true);

		} else {
			
			// With nothing checked both subqueries are cleared and both lists show everything.
			vSUBQUERYR = "";
			vSUBQUERYP = "";
			
			//both
			fillData_ingredients(false);
			fillData(false);
		}
	}

	// opens up a recipe
	public void viewRecipe(int vMode, int vID) {
		// The recipe id is sent as a string extra together with the mode, the vUSE flag and this
		// class code. The result comes back under RET_FROM_RECIPE.
		Intent i = new Intent(this, recipe_view.class);
		String vRID = Integer.toString(vID);
		i.putExtra("mode", vMode);
		i.putExtra("recid", vRID);
		i.putExtra("use", vUSE);
		i.putExtra("CLASS", THIS_CLASS);
		startActivityForResult(i, RET_FROM_RECIPE);
	}

	// opens the editor for a new recipe
	public void newRecipe(int vMode, int vID) {
		// Opens the header editor with recid 0. The NEW_RECIPE result may carry LOC_ID, which
		// onActivityResult uses to open the new recipe.
		Intent i = new Intent(this, recipe_edit_header.class);
		i.putExtra("mode", vMode);
		i.putExtra("recid", 0);
		i.putExtra("use", vUSE);
		startActivityForResult(i, NEW_RECIPE);
	}

	private void runOptions(int vMode) {
		
		// vOPTIONS is cleared here and kept after the popup opens, because set_popup finds the
		// chosen entry's index in it by text.
		vOPTIONS.clear();
		int return_to = 0;
		int colors = 0;
		
		//option button default...
		if (vMode == RET_POP_LOPTIONS) {
			// The left-options list comes from setup_vtabs, and its choice is later turned into a
			// tab by utils.getTab.
			vOPTIONS = mDbHelper.setup_vtabs();
			return_to = RET_POP_LOPTIONS;
			colors = -1;
		}else{
			vOPTIONS.add("Load Samples");
			vOPTIONS.add("Import Recipes");
			// Without the pro key the list has three entries, so Help is at index 2; setOptions
			// maps index 2 to Help in that case.
			if (bfProKey) {vOPTIONS.add("Community Recipes");}
			vOPTIONS.add("Help");
			return_to = RET_POP_OPTIONS;
			colors = -2;
		}
		
		
		// A negative colors value asks popup_module for material design; -1 and -2 tell the two
		// menus apart.
		popup_module(return_to, "Options",
			vOPTIONS.toArray(new String[vOPTIONS.size()]),
				"", colors, false);
	}

	/*******************************************************************************************
	 * popup_module
	 ******************************************************************************************/
	private void popup_module(int vRETURNTO, String vTITLE,
			String[] vDATA_ARRAY, String vDEFAULT, int colors, boolean addedit) {

		// The popup is started without a request code, so its choice never reaches
		// onActivityResult.
		int module = THIS_TAB;
		
		// pass the context in as it may have changed
		mDbHelper.write_context(this);
		
		Intent i = new Intent(this, Utilities_popup.class);

		//negative colors request material design
		if (colors < 0 ) {
			// A negative colors value becomes the positive MATERIAL_DESIGN extra and the color
			// value is reset, so -2 sends MATERIAL_DESIGN 2 with COLORS 0.
			i.putExtra("MATERIAL_DESIGN", colors*-1);
			colors = 0;
		}
		i.putExtra("TITLE", vTITLE);
		i.putExtra("DATA_ARRAY", vDATA_ARRAY);
		i.putExtra("DEFAULT", vDEFAULT);
		i.putExtra("MODULE", module);
		i.putExtra("RETURNTO", vRETURNTO);
		i.putExtra("COLORS", colors);
		i.putExtra("ADDEDIT", addedit);
		i.putExtra("RADIOBTN", true);
		i.putExtra("CLASS", THIS_CLASS);
		
		// RADIOBTN is always true here, and ADDEDIT is false for both calls made from runOptions.
		startActivity(i);
	}

	private void setOptions(int vChoice) {
		
		//intercept procedure for missing prokey
		if (!bfProKey && vChoice == MO_PUBLIC) {vChoice = MO_HELP;}
		
		// A value that matches no case, such as the list size set by set_popup when no text
		// matches, does nothing.
		switch (vChoice) {
		case MO_LOAD:
			menu_load();
			break;
		case MO_IMPORT:
			menu_import();
			break;	
		case MO_PUBLIC:
			sub_load_public_recipes();
			break;
		case MO_HELP:
			menu_help();
			break;
		}
	}

	private void menu_help() {
		
		String vHint = mDbHelper.pop_settings("HINT_RECIPES", "S");
		// A missing, empty or "0" HINT_RECIPES value counts as first use: the short hint is shown
		// once and the setting is set to "1". Later calls open the full help page.
		if (vHint == null || vHint.length() == 0 || vHint.equals("0") ) {
			
			mDbHelper.put_settings("HINT_RECIPES", "1", "S");
			
			Intent hint_i = new Intent(this, help_hint.class);
			hint_i.putExtra("HHOW", 1);
			hint_i.putExtra("HFILE", "h" + "h_recipes");
			hint_i.putExtra("HTITLE", "Recipe Screen");
			startActivity(hint_i);
			
		}else{
			
			Intent i = new Intent(this, help.class);
			i.putExtra("HHOW", 1);
			i.putExtra("HFILE", "h_recipes");
			i.putExtra("HTITLE", "Recipe Screen");
			startActivity(i);
		}
	}
		
	/*******************************************************************************************
	 * onActivityResult Handles all the return results from external class calls
	 ******************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {

		// Returning from a viewed recipe requeries the current cursor with the same filters and
		// then updates the count.
		case RET_FROM_RECIPE:
			reQuery();

			setCount();
			break;
			
		// recipe_public is started with request code 0, the same value as MO_LOAD, so returning
		// from it also rebuilds the list here.
		case MO_LOAD: // load recipes
			// requery
			fillData(false);
			break;

		case MO_IMPORT: // import recipes
			// requery
			fillData(false);
			break;

		// The list is only requeried when the editor returned extras. A LOC_ID above 0 opens that
		// recipe straight away in mode 2.
		case NEW_RECIPE:
			// requery
			Bundle getBackBundle = null;
			if (intent != null) {
			     getBackBundle= intent.getExtras();
			}

			if (getBackBundle != null){
				int vLOC_ID = getBackBundle.getInt("LOC_ID");
				
				if (vLOC_ID > 0) {
					viewRecipe(2, vLOC_ID);	
				}
				
				reQuery();
			}
			break;
		}
	}

	private void menu_load() {

		message("Loading Recipes");

		Intent intent = new Intent(Recipes.this, backup_pt2.class);
		intent.putExtra("run_what", 42);
		startActivityForResult(intent, MO_LOAD);
	}

	private void menu_import() {

		Intent intent = new Intent(Recipes.this, importRecipes.class);
		startActivityForResult(intent, MO_IMPORT);
	}

	private void sub_load_public_recipes() {

		Intent intent = new Intent(Recipes.this, recipe_public.class);
		startActivityForResult(intent, 0);
	}
	
	private void sub_display_ingredients(boolean vSwitch) {
		bfDISPLAY_INGREDIENTS = vSwitch;
		fillData(false);
	}

	private void sub_display_prices(boolean vSwitch) {
		// Only the flag changes here; the callers in sub_ingredient run fillData so the price
		// tables are built.
		bfDISPLAY_PRICES = vSwitch;
	}
	
	// fill in missing real quantities in the background
	private void true_ingredients() {
		// The thread turns each ingredient's text rcpi_qty into a number for rows whose rcpi_rqty
		// is 0. It then copies rcpi_rqty into rcpi_cqty where that is empty or 0, so the price and
		// stock queries have numbers to work with. Any exception ends the pass without a message.
		Thread thread = new Thread() {
		    @Override
		    public void run() {
		    	
				try {

					//update rqty
					String vQ = "select * from rcpi where rcpi_rqty = 0";
					
					String vRQTY = "";
					Cursor c1 = mDbHelper.dbio_rselect(vQ);

					if (c1.moveToFirst())
					{
						do { 
								vRQTY = "";

								int vid = c1.getInt(c1.getColumnIndex("_id"));
								String vqty = c1.getString(c1.getColumnIndex("rcpi_qty"));

								// The converted value is placed in the update without quotes, so
								// it has to be a valid SQL number for the row to be written.
								vRQTY = utils.convertRecipeQuantity(vqty);
								vQ = "update rcpi set rcpi_rqty = " + vRQTY + " where _id = " + vid;
								mDbHelper.dbio_raw(vQ);
						}
						while (c1.moveToNext() );	
					}
					//also cqty
					vQ = "update rcpi set rcpi_cqty = rcpi_rqty where rcpi_cqty in( '', 0 )";
					mDbHelper.dbio_raw(vQ);

				} catch (Exception e) {
					
				}
		    }
		  };

		  thread.start();
	}
	
	//sq singlequote!
	private String sq(String v) {
		// Doubles single quotes for SQL '...' literals, so "Tom's" becomes "Tom''s".
		return v.replaceAll("'", "''"); 
	}	

	//dq doublequote, for values inside "..." literals
	private String dq(String v) {
		// Doubles double quotes for SQL "..." literals, so say "hi" becomes say ""hi"".
		return v.replaceAll("\"", "\"\"");
	}
	
	//pass in which popup not to span!
	private String pop_string(int how) {

		// The argument names the one checkdown to leave out. This lets a popup count the values of
		// its own column under all the other filters. Example: with meal "Dinner" and cuisine
		// "Italian" set, pop_string(RET_POP_CUISINE) returns only the meal clause, so the cuisine
		// popup lists every cuisine among dinner recipes. Date, search, quick meal and ingredient
		// filters are never part of this string.
		String vWhere = "";

		// process the meal menu checkdown
		if (how != RET_POP_MEALTYPE) {
			// Any non-empty value other than "Any" is matched exactly after quote escaping.
			if (ckMeal.length() > 0 && !ckMeal.equals("Any")) {
				vWhere += " and rcph_meal_type = '" + sq(ckMeal) + "'";
			}
		}

		//process the cuisine menu checkdown
		if (how != RET_POP_CUISINE) {
			if (ckCusine.length() > 0 && !ckCusine.equals("Any")) {
				vWhere += " and rcph_cuisine = '" + sq(ckCusine) + "'";
			}
		}
		
		// process the main ingredient menu checkdown
		if (how != RET_POP_MAINING) {
			if (ckMainIng.length() > 0 && !ckMainIng.equals("Any")) {
				vWhere += " and rcph_main_ing = '" + sq(ckMainIng) + "'";
			}
		}
		// process the cooking method menu checkdown
		if (how != RET_POP_CMETHOD) {
			if (ckCmethod.length() > 0 && !ckCmethod.equals("Any")) {
				vWhere += " and rcph_cooking_method = '" + sq(ckCmethod) + "'";
			}
		}
		// process the source menu checkdown
		if (how != RET_POP_SOURCE) {
			if (ckCsource.length() > 0 && !ckCsource.equals("Any")) {
				vWhere += " and rcph_source = '" + sq(ckCsource) + "'";
			}
		}
		
		// process the user tags menu checkdown
		if (how != RET_POP_USER_TAGS) {
			if (ckUserTags.length() > 0 && !ckUserTags.equals("Any")) {
				vWhere += " and rcph_author = '" + sq(ckUserTags) + "'";
			}
		}

		logmess(vWhere + "how=" + how +
				" v_where + " + vWhere);
		return vWhere;
	}
	
	//**************************************************************************************
	private void popup_meal_type() {
		String vQ;
		String vTitle = "Meal Type";

		// Each popup query returns the value in column 0 and its row count in column 1, grouped
		// and sorted by value; build_popup reads both columns by position.
		vQ = "select rcph_meal_type, count(*) cnt "
				+ " from rcph where rcph_meal_type not in ('Any','')" 
				+ pop_string(RET_POP_MEALTYPE)
				+" group by 1 order by 1";
		
		popup_build_list(RET_POP_MEALTYPE, vTitle, true, vQ);
	}

	// **************************************************************************************
	private void popup_cuisine() {
		String vQ;
		String vTitle = "Cuisine";
		vQ = "select distinct rcph_cuisine, count(*) cnt "
				+ " from rcph where rcph_cuisine not in ('Any','')" 
				+ pop_string(RET_POP_CUISINE)
				+ " group by 1 order by 1";
		
		popup_build_list(RET_POP_CUISINE, vTitle, true, vQ);
	}

	// **************************************************************************************
	private void popup_main_ing() {
		String vQ;
		String vTitle = "Main Ingredient";
		vQ = "select distinct rcph_main_ing, count(*) cnt "
				+ " from rcph where rcph_main_ing not in ('Any','')" 
				+ pop_string(RET_POP_MAINING)
				+" group by 1 order by 1";
		
		popup_build_list(RET_POP_MAINING, vTitle, true, vQ);
	}

	// **************************************************************************************
	private void popup_cmethod() {
		String vQ;
		String vTitle = "Cooking Method";

		vQ = "select distinct rcph_cooking_method, count(*) cnt "
				+ " from rcph where rcph_cooking_method not in ('Any','')" 
				+ pop_string(RET_POP_CMETHOD)
				+ " group by 1 order by 1";
	
		popup_build_list(RET_POP_CMETHOD, vTitle, true, vQ);
	}

	// **************************************************************************************
	private void popup_source() {
		
		String vQ;
		String vTitle = "Source";

		vQ = "select distinct rcph_source, count(*) cnt "
				+ " from rcph where rcph_source not in ('Any','')" 
				+ pop_string(RET_POP_SOURCE)
				+ " group by 1 order by 1";
		
		popup_build_list(RET_POP_SOURCE, vTitle, true, vQ);

	}

	// **************************************************************************************
	private void popup_usertags() {
		String vQ;
		String vTitle = "User Tags";

		vQ = "select distinct rcph_author, count(*) cnt "
				+ " from rcph where rcph_author not in ('Any','')" 
				+ pop_string(RET_POP_USER_TAGS)
				+ " group by 1 order by 1";
		
		popup_build_list(RET_POP_USER_TAGS, vTitle, true, vQ);

	}
	// **************************************************************************************
	private void popup_ingredient() {
		// The entries toggle: only "Display" or "Hide" is offered for ingredients and for prices,
		// according to the current flag.
		vOPTIONS.clear();
		vOPTIONS.add(S_ING_NORMAL);
		if (!bfDISPLAY_INGREDIENTS) {
			vOPTIONS.add(S_ING_DISPLAY_ING);
		}else{
			vOPTIONS.add(S_ING_HIDE_ING);
		}
		
		//prices (and ingredients)
		if (!bfDISPLAY_PRICES) {
			vOPTIONS.add(S_ING_DISPLAY_PRICES);	
		}else{
			vOPTIONS.add(S_ING_HIDE_PRICES);	
		}
		vOPTIONS.add(S_ING_HAS_ING);
		vOPTIONS.add(S_ING_HAS_PRODUCT);
		vOPTIONS.add(S_ING_HAS_ING_INV);
		popup(RET_POP_INGREDIENT, "Ingredients");
	}

	// **************************************************************************************
	private void popup_quick_meal() {
		vOPTIONS.clear();
		// The texts added here are the exact values fillData compares ckQuickMeal against.
		vOPTIONS.add("Any");
		vOPTIONS.add("Recipes");
		vOPTIONS.add("Quick Meal");
		popup(RET_POP_QMEAL, "Quick Meal");
	}

	private void popup_date() {
		View v;

		//get earliest and latest rcph_date 
		String rcph_min;
		String rcph_max;
		
		// Dates of 1 or less are left out of the earliest and latest labels and of the pick list.
		rcph_min = mDbHelper.dbio_ret_string("select min( rcph_date ) from rcph "
		          + " where rcph_date > 1 ");
		rcph_max = mDbHelper.dbio_ret_string("select max( rcph_date ) from rcph "
		          + " where rcph_date > 1 ");
		
		//create array at once
		String[] vOptions = mDbHelper.dbio_ret_string_array(" distinct rcph_date", "rcph_date", "rcph"
				, "rcph_date > 1 ", "1", null);
		
		//format the dates for display
		for (int i = 0; i < vOptions.length; i++) {
			// The dates are turned from database form into display form before being shown as
			// dialog items.
			vOptions[i] = utils.format_date(vOptions[i], "from_db");
		}
		
		String rcph_min_f = utils.format_date(rcph_min, "from_db");
		String rcph_max_f = utils.format_date(rcph_max, "from_db");

		// The range layout with its own buttons is the dialog's custom view, and the list of
		// distinct dates is shown as dialog items.
		v = LayoutInflater.from(this).inflate(R.layout.recipe_date_range, null);
		TextView tvSdate = (TextView) v.findViewById(R.id.tvSdate);
		TextView tvEdate = (TextView) v.findViewById(R.id.tvEdate);
		final EditText etSdate = (EditText) v.findViewById(R.id.etSdate);
		final EditText etEdate = (EditText) v.findViewById(R.id.etEdate);
		tvSdate.setText(rcph_min_f);
		tvEdate.setText(rcph_max_f);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(v);
		builder.setTitle("Select Date Range");
		builder.setItems(vOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Choosing a listed date passes "=" as the first argument, which set_date_range
				// reads as an exact-date match on the second argument.
				set_date_range("=", vOptions[item]);
			}
		});
		builder.create();
		final Dialog dialog = builder.show();

		// The buttons are looked up in the shown dialog, so this must come after builder.show().
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Button btnGo = (Button) dialog.findViewById(R.id.btnGo);
		Button btnClear = (Button) dialog.findViewById(R.id.btnClear);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clear sends two empty strings, which removes the date filter and sets the button
				// back to "Any".
				set_date_range("", "");
				dialog.dismiss();
			}
		});

		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Go sends the typed start and end as they are; set_date_range converts them to
				// database form.
				String vDate1 = etSdate.getText().toString();
				String vDate2 = etEdate.getText().toString();
				set_date_range(vDate1, vDate2);
				dialog.dismiss();
			}
		});
	}

	private void set_date_range(String vDate1, String vDate2) {
		
		String vQ = "";
		String vD1;
		String vD2;
		String vD2Show;
		
		// The "=" marker is kept as it is, and every other start value is converted to database
		// form.
		if (vDate1.length() > 0 && vDate1.equals("=")) {
			// no convert
		}else{
			vDate1 = utils.format_date(vDate1, "to_db");
		}
		// process parms
		vD2 = utils.format_date(vDate2, "to_db");

		// display forms
		vD1 = utils.format_date(vDate1, "from_db");
		// The display forms are used only for the button label; the query uses the database forms.
		vD2Show = utils.format_date(vD2, "from_db");
		
		//compose the query
		
		if (vDate1.length() == 0 && vD2.length() == 0){
			
			// Empty start and end clear the filter.
			vQ = "";
			
			btnDate.setText("Any");
			
		}else if (vDate1.length() > 0 && vDate1.equals("=")){
			
			// The "=" marker gives an exact match on the second date.
			vQ = " and ( rcph_date ='" + vD2 + "')";
			btnDate.setText(vD2Show);
					
		}else if (vDate1.length() > 0 && vD2.length() > 0){
			
			// With both dates set the range includes both ends, because SQL between is inclusive.
			vQ = " and ( rcph_date " + " between '" + vDate1 + "' and '" + vD2 + "')";
			btnDate.setText(vD1 + " " + vD2Show);
			
		}else if (vDate1.length() > 0){
			
			// A start date alone keeps dates strictly after it; an end date alone keeps dates
			// strictly before it.
			vQ = " and ( rcph_date > '" + vDate1 + "')";
			btnDate.setText(">" + vD1);
				
		}else if (vD2.length() > 0){
			
			btnDate.setText("<" + vD2Show);
			vQ = " and ( rcph_date < '" + vD2 + "')";
		}
		

		// The fragment is stored for fillData, which runs right after with the new range.
		vDATE_RANGE = vQ;
		
		fillData(false);
	}
		
	// final query MUST be passed in!
	private void popup_build_list(int how, String title, boolean addcount, String query) {

		// The fields carry the arguments to doAsyncTask, whose string parameters are not used.
		vRETURN_TO = how;
		vTITLE = title;
		vADDCOUNT = addcount;
		vQUERY = query;
		
		// The query runs off the UI thread, and the popup opens from onPostExecute after vOPTIONS
		// is filled.
		new doAsyncTask().execute("notused", "notused");
	}

	private void popup(int how, String title){
		
		int module = THIS_TAB;
		
		mDbHelper.write_context(this);
		
		// The current vOPTIONS list is sent as the popup's data.
		String[] vDATA_ARRAY = vOPTIONS.toArray(new String[vOPTIONS.size()]);
		
		Intent i = new Intent(this, Utilities_popup.class);
		i.putExtra("CLASS", THIS_CLASS );
		i.putExtra("RETURNTO", how );
		i.putExtra("TITLE", title );
		i.putExtra("DATA_ARRAY", vDATA_ARRAY);
		i.putExtra("MODULE", module );

		startActivity(i);
	}
	
	//process the string returned
	protected void popup_return(int how, int vTab, String cmd) {

		// Left options map the chosen text to a tab; main options use the chosen index with
		// setOptions.
		if (how == RET_POP_LOPTIONS) {
			run_tab(utils.getTab(cmd));
		} else if (how == RET_POP_OPTIONS) {
			setOptions(vTab);
		}else  if (how == 88888888) {
			// 88888888 takes vTab as a tab number directly; every other code is treated as a
			// filter choice.
			run_tab(vTab);
		}else{
			set_popup(how, cmd);
		}

		return;
	}
		
	// process click from popups
	private void set_popup(int how, String vText) {

		String t = "";
		
		logmess("set_popup how=" + how + " opt=" + vText);
		// Popup entries may carry a count suffix, so only the text before the first "(" is kept.
		// For example "Dinner  (14)" becomes "Dinner".
		String[] xP = vText.split("\\(");		
		t = xP[0].trim();

		if (how == RET_POP_MEALTYPE) {
			ckMeal = t;
			btnMealType.setText(t);

		} else if (how == RET_POP_CUISINE) {
			ckCusine = t;
			btnCuisine.setText(t);

		} else if (how == RET_POP_MAINING) {
			ckMainIng = t;
			btnMainIng.setText(t);

		} else if (how == RET_POP_CMETHOD) {
			ckCmethod = t;
			btnCmethod.setText(t);

		} else if (how == RET_POP_SOURCE) {
			ckCsource = t;
			btnSource.setText(t);
			
		} else if (how == RET_POP_USER_TAGS) {
			ckUserTags = t;
			// Any tag other than "Any" is shown on the button as "Custom", while ckUserTags keeps
			// the actual tag.
			if (ckUserTags.equals("Any")) {
				btnUserTags.setText("Any");
			}else{
				btnUserTags.setText("Custom");
			}
			
		} else if (how == RET_POP_DATE) {
			set_date_range("", "");
			
		} else if (how == RET_POP_INGREDIENT) {
			// sub_ingredient refreshes the lists itself, so this branch returns before the final
			// fillData.
			sub_ingredient(t);
			return;

		} else if (how == RET_POP_QMEAL) {
			ckQuickMeal = t;
			btnQuickMeal.setText(t);
			
		} else if (how == RET_POP_OPTIONS) {
			// The chosen text is looked up in vOPTIONS without case. When no entry matches,
			// vChoice is the list size, for example 4 with four options, which matches no case in
			// setOptions.
			int vChoice = vOPTIONS.size();
			for (int i=0; i < vOPTIONS.size(); i++) {
				if (vOPTIONS.get(i).equalsIgnoreCase(t )) {
					vChoice = i;
					break;
				}
			}
			setOptions(vChoice);
		}
		
		fillData(false);
	}

	// toggle ingredient screen
	private void sub_ingredient(String vName) {

		// Both subqueries are cleared before any choice is handled, so switching modes always
		// drops the previous ingredient filter.
		vSUBQUERYR = "";
		vSUBQUERYP = "";

		// Normal hides the product list, leaves every ingredient mode and turns ingredient display
		// off.
		if (vName.equals(S_ING_NORMAL)) {

			btnIngredient.setText("Any");
			findViewById(R.id.tvSeparator1).setVisibility(View.GONE);
			findViewById(R.id.tvSeparator2).setVisibility(View.GONE);
			findViewById(R.id.my_prListView).setVisibility(View.GONE);
			
			vING_MODE = 0;
			vSUBQUERYR = "";
			vSUBQUERYP = "";
			bfDISPLAY_INGREDIENTS = false;
			fillData(false);	
			return;	
		}
		
		//set ind
		if (vName.equals(S_ING_DISPLAY_ING)) {
						
			// Showing or hiding ingredient lines keeps the current ingredient mode and only
			// changes the display flag.
			btnIngredient.setText("Display Ing.");
			sub_display_ingredients(true);
			return;
		}
		
		if (vName.equals(S_ING_HIDE_ING)) {
			
			btnIngredient.setText("Any");
			sub_display_ingredients(false);
			return;
		}
		
		// 1-has ingredient
		if (vName.equals(S_ING_HAS_ING)) {
			// The two product-list modes only set vING_MODE here and then run the shared steps at
			// the end of this method.
			btnIngredient.setText("Has Ing.");
			vING_MODE = ING_MODE1;
		}
		if (vName.equals(S_ING_HAS_PRODUCT)) {
			btnIngredient.setText("Has Prod. Ing.");
			vING_MODE = ING_MODE2;
		}

		if (vName.equals(S_ING_HAS_ING_INV)) {
			// The in-stock mode needs no product list; it filters recipes through the t_qty table.
			vING_MODE = ING_MODE3;
			btnIngredient.setText("Has Ing. in Inv");
			//1st - quantities
			mDbHelper.dbio_raw("create temp table if not exists t_qty "
					+ "( t_rcph_link, t_rcpi_link integer, t_qty real )");

			// t_qty is emptied on each use, so the stock totals are taken fresh from items every
			// time this mode is chosen.
			mDbHelper.dbio_raw("delete from t_qty");
			
			// Stock is summed per recipe ingredient of type 'V' over all linked products; the left
			// join gives NULL where nothing is stocked, which the next update turns into 0.
			String vQ = "insert into t_qty "
					+ " select  rcpi_link, rcpi._id, sum( quantity ) "
					+ " from rcpi, rcpil "
					+ "left join items on ( rcpil_io_id = items.io_id ) "
					+ " where rcpi._id = rcpil_link "
					+ "     and rcpi_type = 'V' " + " group by 1, 2";

			mDbHelper.dbio_raw(vQ);
			
			//replace nulls with zero
			mDbHelper.dbio_raw("update t_qty set t_qty = 0 where t_qty is null ");
			
			// The grouped HAVING takes the smallest t_qty of the recipe, so every ingredient
			// must be in stock.
			vSUBQUERYR = " and exists "
					+ " (  select t_rcph_link "
					+ "  from t_qty "
					+ " where 1 = 1 " + " and    t_rcph_link = rcph._id "
					+ " group by t_rcph_link" + " having ( min( t_qty ) > 0 ) " + " )";
			// The exists clause keeps a recipe only when its smallest ingredient stock is above
			// zero. For stocks 2, 0 and 5 the minimum is 0, so that recipe is dropped.
			fillData(false);
			return;	
		}
		
		if (vName.equals(S_ING_DISPLAY_PRICES)) {
			sub_display_prices(true);
			fillData(false);
			return;
		}
		
		if (vName.equals(S_ING_HIDE_PRICES)) {
			sub_display_prices(false);
			fillData(false);
			return;
		}
		
		// The product list is rebuilt in the background. fillData runs at once with the cleared
		// subqueries, so the recipe list is unfiltered until the user checks entries.
		new Async_prep_products().execute();
		// Together with the task above this is reached in the two product-list modes.
		fillData(false);
		return;

	}
		
	protected class Async_prep_products extends AsyncTask<String, Void, String> {
		
		/**
		 * A progress dialog opens, and fillData_ingredients(true) shows the progress bar without
		 * querying the table that is being rebuilt.
		 */
		protected void onPreExecute() {
			//progress dialog
			start_dialog("Preparing recipe ingredients, please wait!");
			
			fillData_ingredients(true);
		}
		
		protected String doInBackground(String... params) {
			
			String vQ = "";
			logmess("vING_MODE=" + vING_MODE);
			
			// t_prod is dropped and created again, so every entry starts unchecked and _id numbers
			// start over.
			mDbHelper.dbio_raw("drop table if exists t_prod ");
			vQ = "create table if not exists t_prod "
					+ " ( _id integer primary key autoincrement, "
					+ " t_prod_checked text,"
					+ " t_prod_io_id int,"
					+ " t_prod_desc )";
			mDbHelper.dbio_raw(vQ);

			// fill t_prod with the names, user selects
			mDbHelper.dbio_raw("delete from  t_prod ");
			
			// Mode 1 stores one row per distinct upper-case ingredient description, using the
			// smallest matching rcpi id as t_prod_io_id.
			if (vING_MODE == ING_MODE1) {
				// recipe style made ingredients
				mDbHelper.dbio_raw("drop table if exists t_prod_names");
				mDbHelper.dbio_raw(" create temp table t_prod_names as select distinct upper( rcpi_desc ) names "
					+ " from rcpi where rcpi_desc != '' and rcpi_type = 'V' ");
				
				mDbHelper.dbio_raw("insert into t_prod"
					+ " select distinct null, '', min( rcpi._id), names "
					+ " from rcpi, t_prod_names "
					+ " where rcpi_desc like names"
					+ " group by names ");
			}

			// Mode 2 stores one row per product linked to any recipe ingredient, with an empty
			// description.
			if (vING_MODE == ING_MODE2) {
				//products
				mDbHelper.dbio_raw("insert into t_prod"
						+ " select distinct null, '', products._id, '' "
						+ " from products, rcpil "
						+ " where products._id = rcpil_io_id");
			}	
			if (vING_MODE == ING_MODE3) {
				//products in stock
				vQ = "insert into t_prod"
						+ " select distinct null, '', products._id "
						+ " from products, rcpil, rcpi, items "
						+ " where products._id = rcpil_io_id"
						+ " and rcpil_link = rcpi._id"
						+ " and rcpil_io_id = io_id"
						+ " and quantity >= rcpi_rqty ";
				
				logmess("setup=" + vQ);
						
				mDbHelper.dbio_raw(vQ);
								
				mDbHelper.dbio_raw(vQ);
			}
			return "Executed";
		}
		
		protected void onPostExecute(String result) {
			
			// Back on the UI thread the dialog closes and the product list is queried and shown.
			pbdialog.dismiss();
			fillData_ingredients(false);
		}
	}
	
	private void sub_search() {

		
		etSearch = (EditText) findViewById(R.id.etSearch);
		Button btnVoice = (Button) findViewById(R.id.btnVoice);

		// When bfVoice is false the voice button is hidden and gets no listener.
		if (bfVoice) {
			btnVoice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startVoiceRecognitionActivity();
				}
			});
		} else {
			btnVoice.setVisibility(View.GONE);
		}

		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
			
		// Leaving search mode clears both search strings, restores the tabs and title bar, hides
		// the keyboard and refreshes. The product list is refreshed only in modes 1 and 2, where
		// it is shown.
		if (SEARCH_MODE) {
			SEARCH_MODE = false;
			SEARCH_STRING = "";
			prSEARCH_STRING = "";
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			findViewById(R.id.rlTabs).setVisibility(View.VISIBLE);
			
			findViewById(R.id.llTitlebar).setVisibility(LinearLayout.VISIBLE);
			
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			fillData(false);
			if (vING_MODE == ING_MODE1 || vING_MODE == ING_MODE2) {fillData_ingredients(false);}
			return;
		}
		
		// Entering search mode shows the search bar in place of the tabs and title bar, and a text
		// watcher is attached.
		SEARCH_MODE = true;
		etSearch.setText("");
		etSearch.requestFocus();
		findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
		findViewById(R.id.rlTabs).setVisibility(View.GONE);

		findViewById(R.id.llTitlebar).setVisibility(LinearLayout.GONE);
		//hide the add button
		findViewById(R.id.btnSearchAdd).setVisibility(View.GONE);
		
		Button btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
		btnSearchCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sub_search();
			}
		});

		// display keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.showSoftInput(etSearch, 0);
		
		// Typing now updates the lists through the watcher added in get_search_text.
		get_search_text();

	} // search

	private void get_search_text() {

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				String v = s.toString();
				int vLen = v.length();

				// A search starts at three characters: "ch" does nothing and "chi" searches.
				// Dropping below three clears an active search once. Mode 0 searches recipes,
				// modes 1 and 2 search the product list, and mode 3 ignores typing.
				if (vING_MODE == 0) {
					// normal search
					if (vLen > 2) {
						// Only the recipe search string changes here; fillData applies it to name,
						// description and author.
						SEARCH_STRING = v;
						fillData(false);
					} else {
						if (SEARCH_STRING.length() > 0) {
							SEARCH_STRING = "";
							fillData(false);
						}
					}
				} else if (vING_MODE != ING_MODE3) {
					//search the ingredient list
					if (vLen > 2) {
						// The product search string is applied by fillData_ingredients.
						prSEARCH_STRING = v;
						fillData_ingredients(false);
					} else {
						if (prSEARCH_STRING.length() > 0) {
							prSEARCH_STRING = "";
							fillData_ingredients(false);
						}
					}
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

	private final static int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private void startVoiceRecognitionActivity() {
		// The request code 1234 is not handled in onActivityResult.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	/***************************************************************************
	 * reQuery - requery the recipe list
	 **************************************************************************/
	private void reQuery() {

		// requery the list
		my_Cursor.requery();
	}

	/***************************************************************************
	 * pr_reQuery - requery the ingredient list
	 **************************************************************************/
	private void pr_reQuery() {

		// requery the list
		pr_Cursor.requery();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void exit_module() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// log message
	private void logmess(String vMessage) {
		
				
		// Messages are written to the log only when the Debug setting is on.
		if (bfDEBUG) {
			Log.w("DANA", "Recipes: " + vMessage);
		}
	}

	/***************************************************************************
	 * Simplified routine to send a message to the user.
	 **************************************************************************/
	private void message(String vMessage) {
		mDbHelper.message(vMessage);
	}
		
	// setColors
	private void set_colors() {
	
		// getColors returns the background, text and foreground colors in that order.
		int[] arrCol = mDbHelper.getColors(1,1);
		vBACK_COLOR = arrCol[0];
		vTEXT_COLOR = arrCol[1];
		int vFORE_COLOR = arrCol[2];

		//material design?
		int vInterface = mDbHelper.pop_settings_int("Interface Settings", "M");
		View vw = getWindow().getDecorView().getRootView();
		LinearLayout ll = (LinearLayout) findViewById(R.id.llScreen);
		utils.setMaterialDesign3(vw, ll , myListView, 
				vInterface, vBACK_COLOR, vTEXT_COLOR, vFORE_COLOR, vGRAD);
		
		// Except in interface setting 2, the count text is black and the filter labels use the
		// text color. Their size is the toolbar font less 6, with a floor of 14; for example 18
		// gives 12, which becomes 14, and 24 gives 18.
		if (vInterface != 2) {
		
			TextView tvTT = (TextView) findViewById(R.id.tvCount);
			tvTT.setTextColor(Color.BLACK);

			utils.setTextViewColor(vTEXT_COLOR, 
					(TextView) findViewById(R.id.tvMealType),
					(TextView) findViewById(R.id.tvCuisine),
					(TextView) findViewById(R.id.tvMainIng), 
					(TextView) findViewById(R.id.tvCmethod), 
					(TextView) findViewById(R.id.tvSource), 
					(TextView) findViewById(R.id.tvUserid), 
					(TextView) findViewById(R.id.tvDate), 
					(TextView) findViewById(R.id.tvIngredient), 
					(TextView) findViewById(R.id.tvUserTags), 
					(TextView) findViewById(R.id.tvQuickMeal)
					);		
			
			int vRF = Shop.vFONTTB - 6;
			if (vRF < 14) {vRF = 14;}

			utils.setTextSize(vRF, 
					(TextView) findViewById(R.id.tvMealType),
					(TextView) findViewById(R.id.tvCuisine),
					(TextView) findViewById(R.id.tvMainIng), 
					(TextView) findViewById(R.id.tvCmethod), 
					(TextView) findViewById(R.id.tvSource), 
					(TextView) findViewById(R.id.tvUserid), 
					(TextView) findViewById(R.id.tvDate), 
					(TextView) findViewById(R.id.tvIngredient), 
					(TextView) findViewById(R.id.tvQuickMeal), 
					(TextView) findViewById(R.id.tvUserTags), 
					(TextView) findViewById(R.id.tvMealType)
					); 
		}
		
		//toolbar (button font size, top toolbar?)
		utils.setToolbar2(vInterface, vTEXT_COLOR, (LinearLayout) findViewById(R.id.llToolbar), 
				Shop.vFONTTB, false, 
				btnMealType, btnCuisine, btnMainIng, 
				btnCmethod, btnSource, 
				btnQuickMeal, btnDate, btnIngredient, 
				btnUserTags);
	} 

	
	public void onItemSelected() {

	}

	public void onNothingSelected() {

	}

	/**
	 * Cursor adapter for the recipe rows that adds price ranges, pro-key age labels, ingredient
	 * lines and pictures, and supplies alphabet sections from the name column.
	 */
	private class recipeDisplayAdapter extends SimpleCursorAdapter {
	
		private Context context;
		private Cursor c;
		private int vDISPLAY_SIZE = 0;
		private int vPICSIZE = 0;
		int vAlphaMax = 0;
		AlphabetIndexer alphaIndexer;
		
		public recipeDisplayAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, String vFONT, int vPICSIZE, int vTEXTCOLOR) {
			
			super(context, layout, c, from, to);
			this.c = c;
			this.context = context;
			this.vDISPLAY_SIZE = utils.getDisplaySize(vFONT);
			this.vPICSIZE = vPICSIZE;
			// There is no adapter field of this name, so this sets the activity's vTEXT_COLOR,
			// which getView then reads.
			vTEXT_COLOR = vTEXTCOLOR;
			
			this.vAlphaMax = c.getCount() - 1;
			
			int vIndexColumn = c.getColumnIndex("name");
			// The section string starts with a space, so names sorting before "A" fall in the
			// first section.
			alphaIndexer = new AlphabetIndexer(c, vIndexColumn, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			
			// Rows are inflated and their views are looked up only once; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				
				  convertView = inflater.inflate(R.layout.recipes_row, parent, false);
				  ViewHolder holder = new ViewHolder();
				  
				  holder.tvName = (TextView) convertView.findViewById(R.id.name);
		
				  holder.tvDescript = (TextView) convertView.findViewById(R.id.desc);
				  holder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
				  
				  holder.tvIngDash = (TextView) convertView.findViewById(R.id.tvIngDash);
				  holder.tvIng = (TextView) convertView.findViewById(R.id.tvIng);
				  holder.tvAge = (TextView) convertView.findViewById(R.id.tvAge);
				  
				  // The secondary texts are drawn 2 units smaller than the name.
				  holder.tvName.setTextSize(vDISPLAY_SIZE);
				  holder.tvDescript.setTextSize(vDISPLAY_SIZE - 2);
				  holder.tvIngDash.setTextSize(vDISPLAY_SIZE - 2);
				  holder.tvIng.setTextSize(vDISPLAY_SIZE - 2);
				  holder.tvAge.setTextSize(vDISPLAY_SIZE - 2);
				  
				  holder.tvName.setTextColor(vTEXT_COLOR);
				  holder.tvDescript.setTextColor(vTEXT_COLOR);
				  holder.tvIngDash.setTextColor(vTEXT_COLOR);
				  holder.tvIng.setTextColor(vTEXT_COLOR);
				  holder.tvAge.setTextColor(vTEXT_COLOR);
				  
				  //set picture size
				  picutils.setPictureSize(holder.ivPicture, vPICSIZE);
				  
				  convertView.setTag(holder);
			}
				
			   // Initialize data
			   ViewHolder holder = (ViewHolder) convertView.getTag();
			
			   String name, desc,min_price,max_price;
			   
			   int vRCPH_ID = 0;
			   
			   c.moveToPosition(position);
						   	
			   c.moveToPosition(position);
				
			   // Values are read by column name, so every query in fillData must return name, desc
			   // and _id, plus min_price, max_price and ing.
			   name = c.getString(c.getColumnIndex("name"));
			   desc = c.getString(c.getColumnIndex("desc"));
			   vRCPH_ID = c.getInt(c.getColumnIndex("_id"));
			   
			   if (desc == null) {desc = "";}
			   
			   String vDash = "";
			   		   
			   // append the price range
			   if (bfDISPLAY_PRICES) {
				   // With prices on, the prices come from t_min2; both are null for recipes
				   // without priced ingredients, and nothing is added when either is null or both
				   // are "0".
				   min_price = c.getString(c.getColumnIndex("min_price"));
				   max_price = c.getString(c.getColumnIndex("max_price"));
				   if ( min_price != null && max_price != null ) {
						if ( !min_price.equals("0") || !max_price.equals("0")) {
							   //break up to possible multiple lines
							   if (desc.length() > 0) {
								   desc += "\n";
							   }
							   String fmin_price = utils.fmt_money(vDash, min_price, false, vDECIMAL_PLACES);
							   String fmax_price = utils.fmt_money(vDash, max_price, false, vDECIMAL_PLACES);
							   

							   // Equal bounds show one amount in parentheses; otherwise the
							   // cheapest and dearest totals are shown as a range.
							   if (fmin_price.equals(fmax_price)) {
								   desc +=  " ( " + fmin_price + " )";   
							   }else{
								   desc +=  " ( " + fmin_price + " - " +
											fmax_price + " )";  
							   }
				       }
				   }
			   }
   
			   // Age is looked up by recipe name and shown only with the pro key and a non-empty
			   // result.
			   holder.tvAge.setVisibility(View.GONE);
			   if (bfProKey) {
				   String vAge = mDbHelper.recipe_age(name);
				   if ( !vAge.equals("") ) {
					   holder.tvAge.setVisibility(View.VISIBLE);
					   holder.tvAge.setText(vAge);
				   }
			   }
			   
			   
			   holder.tvIngDash.setVisibility(View.GONE);
			   holder.tvIng.setVisibility(View.GONE);
			   
		  	   if ( bfDISPLAY_INGREDIENTS ) {
		  			String vIng =  c.getString(c.getColumnIndex("ing"));
		  			if ( vIng != null ) {
		  				if ( vIng.length() > 0) {  
			  				  holder.tvIngDash.setVisibility(View.VISIBLE);
							  holder.tvIng.setVisibility(View.VISIBLE);
							  // The regex removes the "~sort~" prefix on each line, because "."
							  // stops at the newline. For example "~1~2 cups flour\n~2~1 tsp salt"
							  // becomes "2 cups flour\n1 tsp salt".
							  vIng = vIng.replaceAll("~.*~", "");
							  holder.tvIng.setText(vIng);
						  }
		  			}
		  	   }
		  	   
			   holder.tvName.setVisibility(View.VISIBLE);	
			   holder.tvDescript.setVisibility(View.VISIBLE);
			   
			   holder.tvName.setText(name);
			   holder.tvDescript.setText(desc);
			   
			   // An empty description hides its text view, so rows without one have no blank line.
			   if (desc.length() == 0) {
				   holder.tvDescript.setVisibility(View.GONE);   
			   }
					  
			   //load picture
			   holder.ivPicture.setVisibility(View.GONE);
			   // With size 0 the picture stays hidden; otherwise displayPic loads the picture for
			   // this recipe id with the "rcp" prefix.
			   if(vPICSIZE != 0) {
				   picutils.displayPic(false, holder.ivPicture, PIC_PREFIX, vRCPH_ID);
			   }
			   
			   return(convertView);
		}	

		public int getPositionForSection(int section) {
			
			// In any ingredient mode fast-scroll sections are turned off, and position 0 is
			// returned.
			if (vING_MODE != 0) {return 0;}
			
			return alphaIndexer.getPositionForSection(section);
		}

		public int getSectionForPosition(int position) {
			
			if (vING_MODE != 0) {return 0;}
			
			return alphaIndexer.getSectionForPosition(position);
		}

		public Object[] getSections() {
			return alphaIndexer.getSections();
		}
	}
	
	static class ViewHolder{
		  TextView tvName;
		  TextView tvDescript;
		  ImageView ivPicture;
		  TextView tvIngDash;
		  TextView tvIng;
		  TextView tvAge;
	}

	private class doAsyncTask extends AsyncTask<String, Void, Boolean> {

		protected void onPreExecute() {
			//progress dialog
			start_dialog("Please Wait...");
		}
		
		// Do the long-running work in here
		protected Boolean doInBackground(String... param) {

			// The list query runs on the background thread; onPostExecute runs on the UI thread
			// and opens the popup.
			build_popup();

			return false;
		}

		// This is called when doInBackground() is finished
		protected void onPostExecute(Boolean v) {

			// The dialog is closed before the popup is opened with the stored return code and
			// title.
			pbdialog.dismiss();
			
			popup(vRETURN_TO, vTITLE);
		}
	}
	
	public void build_popup() {
		
		// "Any" is always the first entry, so any filter can be cleared from its own popup.
		vOPTIONS.clear();
		vOPTIONS.add("Any");
		
		Cursor c = mDbHelper.dbio_rselect(vQUERY);
		
		if (c.moveToFirst() ){
			do {
				// With counts, an entry reads "Italian  (5)"; set_popup later cuts it at "(" and
				// trims it back to "Italian".
				if (vADDCOUNT) {
					vOPTIONS.add(c.getString(0) + "  " +
						"(" +  c.getInt(1) + ")");	
				}else{
					vOPTIONS.add(c.getString(0));
				}
			}while( c.moveToNext() );
		}
		c.close();	
	}
}
