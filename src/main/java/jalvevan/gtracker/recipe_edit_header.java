/*
 * Runs the screen that edits one recipe header row in the rcph table, together with its nutrition
 * row in the nutrition table keyed by nut_table 'R' and the recipe id. onCreate reads the intent
 * extras, builds the controls, then calls load_rec and display_rec. The loc_* fields are the
 * shared buffer: load_rec fills them from the database, display_rec copies them into the widgets,
 * and save_rec copies the widgets back before writing through manage_rcph and manage_nutrition.
 * Category buttons open a list popup filled from the lrecipe table, and the chosen entry comes
 * back through popup_return. On exit the record id is returned to the caller as LOC_ID.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class recipe_edit_header extends Activity {

	/**
	 * Shared helper from myjdb.getInstance, opened in onCreate before initControls runs its first
	 * settings query; every read and write on this screen goes through it.
	 */
	private myjdb mDbHelper;

	private TextView btnTitle, tvIngredients;
	private Button btnSource, btnCMethod, btnGluten_free, btnUrl, btnMealType, btnCuisine, btnMainIng;
	private EditText etName, etDesc, etSummary;
	private EditText etServings, etPrepTime, etReadyTime, etCookTime, etCalories, etFatCalories, etTotal_fat, etSaturated_fat, etCholesterol, etSodium, etCarbs;
	private EditText etFiber, etSugars, etProtein, etPotassium, etWWPoints, etDiabEx, etServing_size;
	private EditText etUser1, etUser2, etUser3, etCookTemp, etUrl;
	private CheckBox ckQuickMeal;
	private SeekBar sbDifficulty, sbRating;
	private AutoCompleteTextView etUserTags;

	private ImageView ivPicture;

	private Utilities utils;
	private picUtilities picutils;

	/**
	 * Set from the PROKEY setting in initControls; it reveals the cooking method, cooking
	 * temperature, url, user tags and nutrition toggle rows, and it is forwarded to picControl.
	 */
	private boolean bfProKey = false;

	/**
	 * 101 and 102 sit outside the category numbers 1, 2, 3, 5 and 6 used by popup_lrecipe, so
	 * popup_return can tell the two kinds of popup apart.
	 */
	private static final int RET_GLUTEN_FREE = 101;
	private static final int RET_USER_TAGS = 102;
	private static final int M_HELP = Menu.FIRST;
	private static final int ADD_LRECIPE = Menu.FIRST + 7;
	private static final int M_DUPLICATE = Menu.FIRST + 1;
	/**
	 * MODE value at which popup_lrecipe refuses to open a list.
	 */
	private static final int START = 0;
	/**
	 * Request code for webHelp; when it returns, onActivityResult rebuilds the controls and
	 * reloads the record from the database.
	 */
	private final int UPDATE_REC = 10;
	private static final int RETURN_FROM_PICTURE = 9010;
	/**
	 * Sent as MODULE with every popup so the answer can be routed back to this screen.
	 */
	int THIS_CLASS = 43;
	private int vGRAD = R.drawable.zgrad_recipe;

	/**
	 * loc_id 0 means no stored row yet; save_rec replaces it with the id returned by manage_rcph.
	 */
	private int loc_id = 0, v_linked, v_nlinked;
	/**
	 * Defaults used for a new record, because load_rec returns early in that case; "Any" is
	 * non-empty, so the category check in save_rec passes even if the user never picks one.
	 */
	private String loc_gt_id = "0", loc_name = "", loc_summary = "", loc_desc = "", loc_meal_type = "Any", loc_cuisine = "Any",
			loc_main_ing = "Any";
	private String loc_servings = "2", loc_preptime = "10", loc_readytime = "30", loc_url = "";
	/**
	 * loc_difficulty and loc_rating must hold integer text, because display_rec passes them to
	 * Integer.parseInt; loc_active falls back to "V" in save_rec when it is empty.
	 */
	private String loc_difficulty="5", loc_rating="5", loc_qmeal="", loc_use = "", loc_active = "V", loc_cooktemp = "", loc_cooktime = "";
	private String loc_serving_size = "", loc_calories = "", loc_fat_calories = "", loc_total_fat = "", loc_saturated_fat = "";
	private String loc_cholesterol = "", loc_sodium = "", loc_total_carbs = "", loc_fiber = "", loc_sugars = "", loc_protein = "";
	private String loc_gluten_free = "", loc_potassium = "", loc_ww_points = "", loc_diabetic_ex = "", loc_user_tags = "";
	private String loc_misc1 = "", loc_misc2 = "", loc_misc3 = "", loc_cmethod = "", loc_source = "";

	/**
	 * Tracks whether the nutrition block is shown; only toggle_nutrition changes it.
	 */
	private boolean bfDisplayNutrition = false;
	
	/**
	 * Prefix handed to every picUtilities call; pic_init switches it to "NONE" when the picture
	 * toolbar setting is off.
	 */
	private String PIC_PREFIX = "rcp";
	/**
	 * Follows loc_id so the picture is stored under the record id; it stays 0 until a new record
	 * is saved.
	 */
	private int pic_id = 0;
	/**
	 * Starts at 1, the ADD value; onCreate overwrites it from the "mode" extra only when recid is
	 * 0, and save_rec sets it back to 1.
	 */
	private int MODE = 1;
	private boolean bfPictureIsVisible = false, bfPictureExists = false;
	private final int ADD = 1;
	/**
	 * Reused buffer for category lists; popup_lrecipe clears it before each fill.
	 */
	private ArrayList<String> VOPTIONS = new ArrayList<String>();

	/**
	 * Flips the nutrition block; showing it also makes llPart2 visible, while hiding it leaves
	 * llPart2 as it is.
	 */
	private void toggle_nutrition() {
		if (bfDisplayNutrition) {
			bfDisplayNutrition = false;
			findViewById(R.id.llNutrition).setVisibility(View.GONE);
		} else {
			bfDisplayNutrition = true;
			findViewById(R.id.llNutrition).setVisibility(View.VISIBLE);
			findViewById(R.id.llPart2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recipe_edit_header);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		picutils = new picUtilities(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// recid arrives as a string and is converted with utils.rInt; a missing or zero id
			// means a new record.
			loc_id = utils.rInt(extras.getString("recid"));
			if (loc_id == 0) {
				// Bundle.getInt returns 0 when "mode" is absent, and 0 is START, which disables
				// the category popups.
				MODE = (extras.getInt("mode"));
			}
			pic_id = loc_id;

			// use == 1 stores "M" in loc_use, which save_rec passes to manage_rcph.
			if (extras.getInt("use") == 1) {
				loc_use = "M";
				message("Adding Meals for Menus Only");
			}
		}

		// initControls must run before load_rec, because load_rec writes to tvIngredients, and
		// display_rec must follow load_rec to show the loaded values.
		initControls();
		int INTRO = mDbHelper.pop_settings_int("Interface Settings", "M");
		utils.setTitleColor(this.getWindow().getDecorView().getRootView(), INTRO, vGRAD);

		load_rec();
		display_rec();
	}

	/**
	 * Looks up every widget and wires its listener, then applies visibility rules from the PROKEY
	 * and other settings; onActivityResult calls it again for UPDATE_REC.
	 */
	private void initControls() {
		
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");

		btnTitle = (TextView) findViewById(R.id.btnTitle);

		// The left button leaves through exit_module without calling save_rec, so unsaved edits
		// are dropped.
		findViewById(R.id.btnLeft).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				left_button();
			}
		});

		findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
			// The screen closes only when save_rec succeeds; when it refuses to save (no name or
			// missing categories) the message shows and the screen stays open.
			public void onClick(View v) {
				// The screen closes only when save_rec succeeds; when it refuses to save (no name
				// or missing categories) the message shows and the screen stays open.
				if (save_rec(MODE))
					exit_module();
			}
		});

		findViewById(R.id.btnOptions).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menu_help();
			}
		});

		btnTitle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.zgrad_recipe));
		btnTitle.setText("Edit Recipe Header");

		etName = (EditText) findViewById(R.id.xmlName);
		etDesc = (EditText) findViewById(R.id.xmlDesc);
		etSummary = (EditText) findViewById(R.id.xmlSummary);
		etUserTags = (AutoCompleteTextView) findViewById(R.id.etUserTags);
		etUrl = (EditText) findViewById(R.id.etUrl);

		btnCuisine = (Button) findViewById(R.id.xmlCuisine);
		btnMainIng = (Button) findViewById(R.id.xmlMainIng);
		btnMealType = (Button) findViewById(R.id.xmlMealType);
		btnUrl = (Button) findViewById(R.id.btnUrl);
		btnCMethod = (Button) findViewById(R.id.btnCMethod);
		btnSource = (Button) findViewById(R.id.btnSource);

		// Pro-only rows; the user tag autocomplete reads rcph_author, the column load_rec maps to
		// loc_user_tags.
		if (bfProKey) {
			findViewById(R.id.llCookingMethod).setVisibility(View.VISIBLE);
			findViewById(R.id.llCookingTemp).setVisibility(View.VISIBLE);
			findViewById(R.id.llUrl).setVisibility(View.VISIBLE);
			findViewById(R.id.llUserTags).setVisibility(View.VISIBLE);
			mDbHelper.setup_AutoCompleteTextView("rcph", "rcph_author", etUserTags);
		}

		etServings = (EditText) findViewById(R.id.xmlServings);
		etPrepTime = (EditText) findViewById(R.id.xmlPrepTime);
		etReadyTime = (EditText) findViewById(R.id.xmlReadyTime);
		etCookTemp = (EditText) findViewById(R.id.etCookTemp);
		etCookTime = (EditText) findViewById(R.id.etCookTime);
		ckQuickMeal = (CheckBox) findViewById(R.id.ckQuickMeal);
		sbDifficulty = (SeekBar) findViewById(R.id.DifficultyBar);
		sbRating = (SeekBar) findViewById(R.id.RatingBar);

		tvIngredients = (TextView) findViewById(R.id.tvBaseIngredients);

		etServing_size = (EditText) findViewById(R.id.etServing_size);
		etCalories = (EditText) findViewById(R.id.etCalories);
		etFatCalories = (EditText) findViewById(R.id.etFatCalories);
		etTotal_fat = (EditText) findViewById(R.id.etTotal_fat);
		etSaturated_fat = (EditText) findViewById(R.id.etSaturated_fat);
		etCholesterol = (EditText) findViewById(R.id.etCholesterol);
		etSodium = (EditText) findViewById(R.id.etSodium);
		etCarbs = (EditText) findViewById(R.id.etCarbs);
		etFiber = (EditText) findViewById(R.id.etFiber);
		etSugars = (EditText) findViewById(R.id.etSugars);
		etProtein = (EditText) findViewById(R.id.etProtein);
		btnGluten_free = (Button) findViewById(R.id.btnGluten_free);
		etPotassium = (EditText) findViewById(R.id.etPotassium);
		etWWPoints = (EditText) findViewById(R.id.etWWPoints);
		etDiabEx = (EditText) findViewById(R.id.etDiabEx);
		etUser1 = (EditText) findViewById(R.id.etUser1);
		etUser2 = (EditText) findViewById(R.id.etUser2);
		etUser3 = (EditText) findViewById(R.id.etUser3);

		btnGluten_free.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_gluten_free();
			}
		});

		// Category numbers: 1 meal type, 2 cuisine, 3 main ingredient, 5 cooking method, 6 source;
		// popup_lrecipe and set_popup use the same numbers.
		btnMealType.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_lrecipe(1);
			}
		});

		btnCuisine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_lrecipe(2);
			}
		});

		btnMainIng.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_lrecipe(3);
			}
		});

		btnCMethod.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_lrecipe(5);
			}
		});

		btnSource.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_lrecipe(6);
			}
		});

		btnUrl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				run_url();
			}
		});

		// Keeps the display on while this screen is open when the setting is on.
		if (mDbHelper.isset_settings("Keep Recipe screen awake", "C")) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		etPrepTime.addTextChangedListener(new TextWatcherTime());
		etReadyTime.addTextChangedListener(new TextWatcherTime());
		etCookTime.addTextChangedListener(new TextWatcherTime());
		
		// pic_id is already set from the extras at this point, so pic_prep inside pic_init checks
		// the right picture.
		pic_init(mDbHelper.isset_settings("Display Picture Toolbar", "C"));
		
		// With the pro key, nutrition starts collapsed behind btnNutrition; without it,
		// llNutrition keeps the visibility given in the layout.
		if (bfProKey){
			findViewById(R.id.llNutrition).setVisibility(View.GONE);
			findViewById(R.id.btnNutrition).setVisibility(View.VISIBLE);
			findViewById(R.id.btnNutrition).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					toggle_nutrition();
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. A return from setup_lrecipe (ADD_LRECIPE) matches no case, so
		// a newly added category is not picked automatically.
		switch (requestCode) {

		case UPDATE_REC:
			// Reloads from the database and redisplays, which replaces any unsaved edits on
			// screen.
			initControls();
			load_rec();
			display_rec();
			break;
		case RETURN_FROM_PICTURE:
			// After picControl, rechecks whether a picture exists, then refreshes the image view.
			pic_prep();
			pic_hide();
			break;
		}
	}

	/**
	 * Pushes every loc_* value into its widget; checkbox text passes through setckVal and the two
	 * seek bars through Integer.parseInt.
	 */
	private void display_rec() {
		etName.setText(loc_name);
		etDesc.setText(loc_desc);
		etSummary.setText(loc_summary);
		etUserTags.setText(loc_user_tags);
		etUrl.setText(loc_url);

		btnCuisine.setText(loc_cuisine);
		btnMainIng.setText(loc_main_ing);
		btnMealType.setText(loc_meal_type);
		btnCMethod.setText(loc_cmethod);
		btnSource.setText(loc_source);
		etServings.setText(loc_servings);
		etPrepTime.setText(loc_preptime);
		etReadyTime.setText(loc_readytime);
		etCookTemp.setText(loc_cooktemp);
		etCookTime.setText(loc_cooktime);
		ckQuickMeal.setChecked(mDbHelper.setckVal(loc_qmeal));
		sbDifficulty.setProgress(Integer.parseInt(loc_difficulty));
		sbRating.setProgress(Integer.parseInt(loc_rating));
		// In ADD mode the summary field shows the hint "summary" when it is empty.
		if (MODE == ADD)
			etSummary.setHint("summary");

		etServing_size.setText(loc_serving_size);
		etCalories.setText(loc_calories);
		etFatCalories.setText(loc_fat_calories);
		etTotal_fat.setText(loc_total_fat);
		etSaturated_fat.setText(loc_saturated_fat);
		etCholesterol.setText(loc_cholesterol);
		etSodium.setText(loc_sodium);
		etCarbs.setText(loc_total_carbs);
		etFiber.setText(loc_fiber);
		etSugars.setText(loc_sugars);
		etProtein.setText(loc_protein);
		btnGluten_free.setText(loc_gluten_free);
		etPotassium.setText(loc_potassium);
		etWWPoints.setText(loc_ww_points);
		etDiabEx.setText(loc_diabetic_ex);
		etUser1.setText(loc_misc1);
		etUser2.setText(loc_misc2);
		etUser3.setText(loc_misc3);
		
		// Refreshes the picture through displayPic using the current visibility flag.
		pic_hide();
	}

	private void load_rec() {
		// A new record that was never saved has nothing to load, so the loc_* defaults stay in
		// place.
		if (MODE == ADD && loc_id == 0) return;
		String qry = " _id = " + loc_id;
		Cursor mCursor = mDbHelper.dbio_select("*", "rcph", qry, "");

		if (mCursor == null || !mCursor.moveToFirst()) {
			mCursor.close();
			return;
		}
		loc_gt_id = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_gt_id"));
		loc_name = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_name"));
		loc_desc = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_desc"));
		loc_summary = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_summary"));
		loc_url = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_url"));
		loc_meal_type = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_meal_type"));
		loc_cuisine = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_cuisine"));
		loc_main_ing = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_main_ing"));
		loc_servings = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_servings"));
		loc_preptime = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_prep_time"));
		loc_readytime = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_ready_time"));
		// Cook temperature and cook time live in the rcph_misc2 and rcph_misc3 columns; save_rec
		// passes them back to manage_rcph in its cooktemp and cooktime positions.
		loc_cooktemp = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_misc2"));
		loc_cooktime = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_misc3"));
		loc_difficulty = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_difficulty"));
		// User tags are stored in the rcph_author column.
		loc_user_tags = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_author"));
		loc_rating = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_rating"));
		loc_qmeal = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_quick_meal"));
		loc_active = mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_active"));
		loc_cmethod = utils.vS(mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_cooking_method")));
		loc_source = utils.vS(mCursor.getString(mCursor.getColumnIndexOrThrow("rcph_source")));
		mCursor.close();
		mCursor = null;

		// nutrition section

		qry = " nut_table = 'R' and nut_link = " + loc_id;
		mCursor = mDbHelper.dbio_select("*", "nutrition", qry, "");

		// When no nutrition row exists, the nutrition loc_* fields keep their earlier values,
		// which are empty strings for a fresh screen.
		if (mCursor != null && mCursor.moveToFirst()) {

			loc_serving_size = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_serving_size"));
			loc_calories = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_calories"));
			loc_fat_calories = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_fat_calories"));
			loc_total_fat = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_total_fat"));
			loc_saturated_fat = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_saturated_fat"));
			loc_cholesterol = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_cholesterol"));
			loc_sodium = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_sodium"));
			loc_total_carbs = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_total_carbs"));
			loc_fiber = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_fiber"));
			loc_sugars = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_sugars"));
			loc_protein = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_protein"));
			loc_gluten_free = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_gluten_free"));
			loc_potassium = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_potassium"));
			loc_ww_points = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_ww_points"));
			loc_diabetic_ex = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_diabetic_ex"));
			loc_misc1 = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_misc1"));
			loc_misc2 = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_misc2"));
			loc_misc3 = mCursor.getString(mCursor.getColumnIndexOrThrow("nut_misc3"));
			mCursor.close();
			mCursor = null;
		}

		v_linked = mDbHelper.recipe_count_link(true, utils.rsInt(loc_id));
		v_nlinked = mDbHelper.recipe_count_link(false, utils.rsInt(loc_id));
		// The false count is treated as a total that includes the linked ones; for example, 7 from
		// the false call and 4 linked gives Linked=4 NotLinked=3.
		v_nlinked = v_nlinked - v_linked;

		tvIngredients.setText("Ingredients:   Linked=" + v_linked + "  NotLinked=" + v_nlinked);
	}

	// *********************************************************
	// Menu Options
	// *********************************************************
	private void left_button() {

		exit_module();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, M_HELP, 0, "Help");
		return true;
	}

	/**
	 * The help item opens help; the method returns false after handling it.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case M_HELP:
			menu_help();
			break;
		}
		return false;
	}

	// *********************************************************
	// ** POPUPS, MENU'S AND LISTENERS
	// *********************************************************


	private void menu_help() {
		// Opens the help screen on the h_recipe_edit topic.
		Intent in = new Intent(this, help.class);
		in.putExtra("HHOW", 1);
		in.putExtra("HFILE", "h_recipe_edit");
		in.putExtra("HTITLE", "Edit Header");
		startActivity(in);
	}

	/**
	 * Builds VOPTIONS with "Add new <title>" at index 0, followed by the distinct lrecipe names of
	 * the chosen type. item_count counts every entry, so 3 stored names give 4 entries and
	 * item_count 4. Index 0 is what set_popup treats as a request to add a category.
	 */
	private void popup_lrecipe(int param) {
		if (MODE == START)
			return;
		String pScreen = "";
		String pScreenT = "";
		int item_count = 1;
		if (param == 1) {
			pScreen = "MTYPE";
			pScreenT = "Meal Type";
		} else if (param == 2) {
			pScreen = "CUISINE";
			pScreenT = "Cuisine";
		} else if (param == 3) {
			pScreen = "MAINING";
			pScreenT = "Main Ingredient";
		} else if (param == 5) {
			pScreen = "CMETHOD";
			pScreenT = "Cooking Method";
		} else if (param == 6) {
			pScreen = "SOURCE";
			pScreenT = "Source";
		}

		VOPTIONS.clear();

		VOPTIONS.add("Add new " + pScreenT);
		// pScreen is always one of the fixed type codes set above, never user text.
		String qry = "select distinct lrecipe_name  from lrecipe where lrecipe_type = '" + pScreen + "' order by lrecipe_name";
		Cursor mCursor = mDbHelper.dbio_rselect(qry);
		if (mCursor.moveToFirst()) {
			do {
				String ITEM = mCursor.getString(0);
				VOPTIONS.add(ITEM);
				item_count++;
			} while (mCursor.moveToNext());
		}
		mCursor.close();

		popup(pScreenT, param, item_count);
	}

	/**
	 * write_context is called before the popup starts. The popup is opened with startActivity
	 * rather than for a result, so no answer reaches onActivityResult; the choice is handled in
	 * popup_return, keyed by RETURNTO.
	 */
	private void popup(String title, int params, int item_count) {

		mDbHelper.write_context(this);
		
		String[] DATA_ARRAY = VOPTIONS.toArray(new String[VOPTIONS.size()]);
		
		Intent in = new Intent(this, Utilities_popup.class);
		in.putExtra("MODULE", THIS_CLASS);
		in.putExtra("RETURNTO", params);
		in.putExtra("TITLE", title);
		in.putExtra("DATA_ARRAY", DATA_ARRAY);
		startActivity(in);
	}

	/**
	 * RET_GLUTEN_FREE and RET_USER_TAGS match the RETURNTO codes sent by popup_module. Any other
	 * value is treated as a popup_lrecipe category number and passed to set_popup as both the
	 * category and the run mode.
	 */
	protected void popup_return(int params, int response, String option) {

		switch (params) {
		case RET_GLUTEN_FREE:
			set_gluten_free(response);
			break;
		case RET_USER_TAGS:
			etUserTags.setText(option);
			break;
		default:
			set_popup(params, params, response, option);
		}

	}

	/**
	 * response 0 is the "Add new" entry, which opens setup_lrecipe with run_mode set to the
	 * category number. Any other response writes the option text onto the matching button; for
	 * example, param 2 with "Italian" sets btnCuisine.
	 */
	private void set_popup(int param, int pMode, int response, String option) {
		if (response == 0) {
			Intent inte = new Intent(this, setup_lrecipe.class);
			inte.putExtra("run_mode", pMode);
			startActivityForResult(inte, ADD_LRECIPE);
		} else {
			if (param == 1)
				btnMealType.setText(option);
			else if (param == 2)
				btnCuisine.setText(option);
			else if (param == 3)
				btnMainIng.setText(option);
			else if (param == 5)
				btnCMethod.setText(option);
			else if (param == 6)
				btnSource.setText(option);
		}
	}

	/**
	 * Turns the stored code into its label so the popup can preselect it; text that matches none
	 * of the three codes, such as "", is passed on unchanged.
	 */
	private void popup_gluten_free() {
		String v = btnGluten_free.getText().toString();
		if (v.equals("G")) {
			v = "Gluten Free";
		} else if (v.equals("L")) {
			v = "Lactose Free";
		} else if (v.equals("GL")) {
			v = "Gluten & Lactose Free";
		}

		// Positions 0 to 3 here match the response numbers that set_gluten_free turns back into
		// "", G, L and GL.
		String[] DATA_ARRAY = { "None", "Gluten Free", "Lactose Free", "Gluten & Lactose Free" };
		popup_module(RET_GLUTEN_FREE, "Gluten/Lactose Free", DATA_ARRAY, v);
	}

	private void popup_user_tags() {

		// Offers the distinct rcph_author values from every recipe as a radio list, with the
		// current tag text as the default.
		String v = etUserTags.getText().toString();
		String qry = "distinct rcph_author";
		String okey = "rcph_author";
		String STable = "rcph";
		String aWHERE = "";
		String[] DATA_ARRAY = mDbHelper.dbio_ret_string_array(qry, okey, STable, aWHERE, okey, null);
		popup_module(RET_USER_TAGS, "Select", DATA_ARRAY, v);
	}

	private void set_gluten_free(int response) {
		if (response == 0) {
			btnGluten_free.setText("");
		} else if (response == 1) {
			btnGluten_free.setText("G");
		} else if (response == 2) {
			btnGluten_free.setText("L");
		} else if (response == 3) {
			btnGluten_free.setText("GL");
		}
	}


	/**
	 * Uses loc_url, the last loaded or saved value, rather than the etUrl text, so a typed url
	 * takes effect only after saving. The page opens for UPDATE_REC, so returning reloads the
	 * record.
	 */
	private void run_url() {
		if (loc_url.length() == 0)
			message("No url found!");
		else {
			Intent in = new Intent(this, webHelp.class);
			in.putExtra("title", loc_name);
			in.putExtra("url", loc_url);
			startActivityForResult(in, UPDATE_REC);
		}
	}

	// *********************************************************
	// ** INTERNAL HELPERS
	// *********************************************************
	
	private boolean save_rec(int mode_id){
		
		// Copies every widget into loc_* before validating, so even a refused save leaves loc_*
		// holding the screen values.
		loc_name = etName.getText().toString().trim();
		loc_desc = etDesc.getText().toString().trim();
		loc_summary = etSummary.getText().toString().trim();
		loc_user_tags = etUserTags.getText().toString().trim();
		loc_url = etUrl.getText().toString().trim();
		
		loc_meal_type = btnMealType.getText().toString().trim();
		loc_cuisine = btnCuisine.getText().toString().trim();
		loc_main_ing = btnMainIng.getText().toString().trim();
		loc_cmethod = btnCMethod.getText().toString().trim();
		loc_source = btnSource.getText().toString().trim();
		
		loc_servings = etServings.getText().toString().trim();
		loc_preptime = etPrepTime.getText().toString().trim();
		loc_readytime = etReadyTime.getText().toString().trim();
		
		loc_cooktemp = etCookTemp.getText().toString().trim();
		loc_cooktime = etCookTime.getText().toString().trim();
		// Seek bar progress is stored as integer text, which keeps display_rec's parseInt valid.
		loc_difficulty = Integer.toString(sbDifficulty.getProgress());
		loc_rating = Integer.toString(sbRating.getProgress());
		// getckVal converts the checkbox state to its stored form; display_rec reverses it with
		// setckVal.
		loc_qmeal = mDbHelper.getckVal(ckQuickMeal.isChecked());
		
		loc_serving_size = etServing_size.getText().toString().trim();
		loc_calories = etCalories.getText().toString().trim();
		loc_fat_calories = etFatCalories.getText().toString().trim();
		loc_total_fat = etTotal_fat.getText().toString().trim();
		loc_saturated_fat = etSaturated_fat.getText().toString().trim();
		loc_cholesterol = etCholesterol.getText().toString().trim();
		loc_sodium = etSodium.getText().toString().trim();
		loc_total_carbs = etCarbs.getText().toString().trim();
		loc_fiber = etFiber.getText().toString().trim();
		loc_sugars = etSugars.getText().toString().trim();
		loc_protein = etProtein.getText().toString().trim();
		loc_potassium = etPotassium.getText().toString().trim();
		loc_ww_points = etWWPoints.getText().toString().trim();
		loc_diabetic_ex = etDiabEx.getText().toString().trim();
		loc_gluten_free = btnGluten_free.getText().toString().trim();
		loc_misc1 = etUser1.getText().toString().trim();
		loc_misc2 = etUser2.getText().toString().trim();
		loc_misc3 = etUser3.getText().toString().trim();
		
		

		if (loc_name.length() == 0) {
			message("Cannot save recipe with no name!");
			return false;
		}

		
		// Fails only when a category button shows empty text; the "Any" defaults pass.
		if (loc_meal_type.length() == 0 || loc_cuisine.length() == 0 || loc_main_ing.length() == 0) {
			message("Recipe must have Meal Type, Cuisine and Main Ingredient!");
			return false;
		}

		if (loc_active == null || loc_active.length() == 0)
			loc_active = "V";

		String cdate = utils.today();
		// Passes mode_id and the current loc_id; the returned id becomes the record id.
		long id = mDbHelper.manage_rcph(mode_id, utils.rsInt(loc_id), loc_gt_id, loc_name,
				loc_desc, loc_summary, loc_meal_type, loc_cuisine, loc_main_ing, loc_servings,
				loc_preptime, loc_readytime, loc_cooktemp, loc_cooktime, loc_difficulty, loc_rating, loc_user_tags, loc_qmeal,
				loc_use, loc_active, loc_cmethod, loc_source, cdate, loc_url);

		// An id below 1 counts as failure; the nutrition row is not written and the screen stays
		// open.
		if (id < 1) {
			message("Error inserting record");
			return false;
		}
		// Later saves and exit_module use this id, and pic_id follows it so pictures are keyed to
		// the stored record.
		loc_id = (int) id;
		pic_id = loc_id;
		// Writes the nutrition row under the same "R" and loc_id pair that load_rec queries.
		mDbHelper.manage_nutrition(0, "R", loc_id, loc_serving_size, loc_calories,
				loc_fat_calories, loc_total_fat, loc_saturated_fat, loc_cholesterol, loc_sodium,
				loc_total_carbs, loc_fiber, loc_sugars, loc_protein, loc_gluten_free, loc_potassium,
				loc_ww_points, loc_diabetic_ex, loc_misc1, loc_misc2, loc_misc3);

		message("Record Saved");
		// Sets MODE to the ADD value that exit_module checks before copying the picture.
		MODE = 1;
		
		return true;
	}

	// **********************
	// PICTURE
	// **********************
	private void pic_init(boolean bf_use_pic_edit) {
		
		// With the toolbar off, the picture buttons are hidden and every later picture call uses
		// the prefix "NONE".
		if (!bf_use_pic_edit){
			findViewById(R.id.llPicButtons).setVisibility(View.GONE);
			PIC_PREFIX = "NONE";
		}

		// A new unsaved record uses picture slot 0, so any picture already stored under 0 is
		// deleted first.
		if (MODE == ADD && loc_id == 0) {
			picutils.deletePic(0, PIC_PREFIX);

		}
		ivPicture = (ImageView) findViewById(R.id.ivPicture);

		findViewById(R.id.btnManagePic).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pic_manage(4);
			}
		});

		findViewById(R.id.btnPicture).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pic_hide();
			}
		});
		pic_prep();
	}

	/**
	 * A non-empty string from isPicAvailable means a picture exists. When it is absent, only
	 * btnPicture is hidden, so btnManagePic can still be used to add one.
	 */
	private void pic_prep() {
		String bfPic = picutils.isPicAvailable(pic_id, PIC_PREFIX);
		if (bfPic.length() > 0) {
			bfPictureExists = true;
			findViewById(R.id.btnManagePic).setVisibility(View.VISIBLE);
			findViewById(R.id.btnPicture).setVisibility(View.VISIBLE);
		} else {
			bfPictureExists = false;
			findViewById(R.id.btnPicture).setVisibility(View.GONE);
		}
	}

	private void pic_hide() {
		// displayPic receives the visibility flag and returns the new one; storing the result lets
		// the next call toggle from the right state.
		bfPictureIsVisible = picutils.displayPic(bfPictureIsVisible, ivPicture, PIC_PREFIX, pic_id);
	}

	private void pic_manage(int showMode) { 
		// Opens picControl only when prep_pic returns true, passing the file name for pic_id and
		// the requested action (4 from btnManagePic).
		if (picutils.prep_pic()) {
			String Filename = picutils.get_Picture(pic_id, PIC_PREFIX);
			Intent in = new Intent(this, picControl.class);
			in.putExtra("PICTURE", Filename);
			in.putExtra("ACTION", showMode);
			in.putExtra("PROKEY", bfProKey);
			startActivityForResult(in, RETURN_FROM_PICTURE);
		}
	}

	private void exit_module() {

		// When MODE is ADD and the record has an id, the picture kept under slot 0 is copied to
		// the record's id.
		if (MODE == ADD && loc_id > 0) {
			picutils.copyPic(PIC_PREFIX, 0, loc_id);
		}
		
		// Returns RESULT_OK with LOC_ID; this is 0 when a new record was never saved.
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		bundle.putInt("LOC_ID", loc_id);

		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	private void message(String ok) {
		mDbHelper.message(ok);
	}

	private void logmess(String msg) {
		Log.w("MIKE", msg);
	}
	
	/**
	 * Radio-button popup with DEFAULT preselected; like popup, it calls write_context first and
	 * sends THIS_CLASS as MODULE with moduleReturn as RETURNTO.
	 */
	private void popup_module(int moduleReturn, String title, String[] opts, String def) {
		
		int moduleId = THIS_CLASS;
		
		mDbHelper.write_context(this);
		Intent in = new Intent(this, Utilities_popup.class);
		in.putExtra("TITLE", title);
		in.putExtra("DATA_ARRAY", opts);
		in.putExtra("DEFAULT", def);
		
		in.putExtra("MODULE", moduleId);
		in.putExtra("RETURNTO", moduleReturn);
		in.putExtra("RADIOBTN", true);
		
		startActivity(in);
	}

}
