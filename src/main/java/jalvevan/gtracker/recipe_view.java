/*
 * Shows one recipe read-only in a list: a header block, its ingredients and its directions, or the
 * same rows for each recipe included in a chained recipe, all from one union query. onCreate reads
 * the recipe id from the intent and picks a database helper. It then loads the header into the
 * loc_ fields, totals ingredient cost into the static vPRICES and builds the cursor and
 * listDisplayAdapter; the adapter reads those fields and vMULTIPLIER while drawing rows, so this
 * order matters. Taps toggle check marks, and long taps or menu choices open edit screens whose
 * return reloads the header, requeries and recalculates cost. Option, rating and report choices
 * come back through popup_return; remove confirmation, community submission and pictures come back
 * through onActivityResult.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The activity keeps its state in fields that the inner adapter, the dialog listeners and the
 * popup callback read directly, so those fields must hold current values before the list is
 * redrawn.
 */
public class recipe_view extends Activity {

	
	// =====================================================================================================
	// 		This program is for recipe processing.  This is the '(V)iew' program
	// =====================================================================================================
	
	
	// =====================================================================================================
	private	Utilities			utils;
	/**
	 * Used only by the adapter, to turn scaled ingredient quantities back into fraction text.
	 */
	private recipe_utils		rutils;
	/**
	 * Sets up and fills the nutrition panel inside the header row in display_header.
	 */
	private Utilities_nutrition	utils_nut;
	/**
	 * Every query and setting lookup goes through this helper; onCreate either borrows the one
	 * held by Recipes (CLASS 4) or opens the singleton instance.
	 */
	private myjdb  				mDbHelper;
	/**
	 * Looks up and shows the recipe picture, keyed by pic_id and PIC_PREFIX.
	 */
	private picUtilities		picutils;

	// *****************************************************************************************************
	private final	int			UPDATE_REC      = 10;
	
    /**
     * Base index for editRec: START to START+3 map to header, ingredients, directions and remove.
     */
    private final   int			START			= 0;
	
	// -----------------------------------------------------------------------------------------	
	private			boolean		bfProKey		= false;
	/**
	 * Read from the "Debug" setting in onCreate; gates log().
	 */
	private			boolean		bfDEBUG		 	= false;
	/**
	 * Read from the "Vibrate on key press" setting; checked on each tap and long tap.
	 */
	private 		boolean		VIBRATE			= false;
	/**
	 * Vibration length in milliseconds for a tap.
	 */
	private static final long 	VIBRATE_DURATION= 30; 
	
	// =====================================================================================================
	//	Access local data
	private Button				btnLeft;
	/**
	 * Opens the option popup through runOptions(1).
	 */
	private Button				btnOptions;
	/**
	 * Shows the recipe name; refreshed from loc_name after any screen that returns with
	 * UPDATE_REC.
	 */
	private EditText 			etName;
	/**
	 * Bound to the header row's picture view in pic_init, so it stays null until row 0 has been
	 * drawn once.
	 */
	private ImageView			ivPicture;
	
	
	// *****************************************************************************************************
	//  Set up cursor to fill listview
	ListView myListView;
	/**
	 * Holds the union rows built in fillData. onClicked, onLongClicked, load_dir_ing and the
	 * adapter all move its position, so each positions it before reading.
	 */
	Cursor my_Cursor;


	// =====================================================================================================
	//  Global Vars
	// =====================================================================================================
	private final	int			TYPE_HEADER		= 0;
	/**
	 * These values must match the literal rec_type column (0, 1, 2) written into the fillData
	 * queries.
	 */
	private final	int			TYPE_INGREDIENT	= 1;
	private final	int			TYPE_DIRECTIONS = 2;
	
	
	
	
	/**
	 * Sent as MODULE with every popup so the popup can tell which screen asked.
	 */
	int						THIS_TAB		= 41;		//	Talking with popup dynamically
	
	/**
	 * RETURNTO value for the rating popup; popup_return dispatches on it.
	 */
	private final	int		RET_RATE		= 55;
	/**
	 * RETURNTO value for the report popup, also used as that popup's request code.
	 */
	private final	int		RET_REPORT		= 56;
	/**
	 * Request code for the picture screen; its return re-renders the picture.
	 */
	private final   int		RETURN_FROM_PICTURE = 9010;
	
	/**
	 * Request code for community submit, rate and report screens; onActivityResult shows the
	 * returned MESSAGE.
	 */
	private final	int		RET_SUBMIT		= 66;
	
    /**
     * Request code of the rating popup; onActivityResult has no case for it, the choice comes
     * through popup_return as RET_RATE.
     */
    private final   int		PM_RATE    		= 6;
    /**
     * popup_return case that routes the selected row index to editRec.
     */
    private final   int		PM_RIGHT		= 7;
    private final   int		ADD_LRECIPE		= 8;
    /**
     * Request code for the remove confirmation screen.
     */
    private final   int		REMOVE_REC		= 9;
	

	// -----------------------------------------------------------------------------------------	
	public	static	String	FMT_SYMBOL;
	
	/**
	 * Always a plain numeric string after onCreate, because it is concatenated straight into SQL
	 * text.
	 */
	private	String	loc_id="0";
	/**
	 * Community id from rcph_gt_id; rating and reporting require it to parse to a positive number.
	 */
	private	String	loc_gt_id="0";
	private	String	loc_name="";
	private	String	loc_desc="";
	private	String	loc_summary="";
	/**
	 * Filled from the rcph_author column in loadRec.
	 */
	private	String	loc_user_tags		="";
	/**
	 * An empty value makes run_url show "No url found!" and hides the url field.
	 */
	private	String	loc_url				="";
	
	/**
	 * These defaults stay only if loadRec finds no header row; otherwise every loc_ field is
	 * overwritten.
	 */
	private	String	loc_meal_type		="Any";
	private	String	loc_cuisine			="Any";
	private	String	loc_main_ing		="Any";
	/**
	 * Base for resizing: the multiplier is the new serving count divided by this value.
	 */
	private	String	loc_servings		="2";
	private	String	loc_preptime		="10";
	private	String	loc_readytime		="30";
	/**
	 * Cook temperature and time come from rcph_misc2 and rcph_misc3.
	 */
	private	String	loc_cooktemp		="";
	private	String	loc_cooktime		="";
	/**
	 * Filled by load_dir_ing only when sharing, as plain text lines.
	 */
	private	String	loc_ingredients		="";
	private	String	loc_directions		="";
	/**
	 * display_header passes these to Integer.parseInt, so loadRec replaces an empty value with
	 * "1".
	 */
	private	String	loc_difficulty		="5";
	private	String	loc_rating			="5";
	/**
	 * From rcph_misc1; turned into the quick meal check by setckVal.
	 */
	private	String	loc_qmeal			="";
	/**
	 * rcph_active; with the pro key, "C" gives the menu with rating and reporting, any other value
	 * gives the one with submit.
	 */
	private	String	loc_active			="";

	private	String	loc_cmethod			="";
	private	String	loc_source			="";
	

	/**
	 * Counts shown on the ingredient section header; set in loadRec.
	 */
	private	int		v_linked = 0;
	private	int		v_nlinked = 0;
	
	
	
    // *****************************************************************************************************
    //	CLASS=0 --> Normal entry of program
    //	CLASS=4 --> Called from Recipes (inherit mDbHelper)
 	private int		vCLASS=0;
	/**
	 * Picks the help page: 2 gives the view help, anything else the header edit help.
	 */
	private	int		vMODE			= 1;
 	/**
 	 * Gradient drawable handed to setTitleColor for the title bar.
 	 */
 	private int		vGRAD			= R.drawable.zgrad_recipe;

 	//	Inventory parm
	private	boolean	bfDoNotDeduct		= false;
	
	/**
	 * initControls sets this to the font size minus vREDUCE_SIZE, but the adapter constructor then
	 * resets it to the full size before any row is drawn.
	 */
	private int		displaySize			= 18;
	/**
	 * Subtracted from the font size in initControls.
	 */
	private int		vREDUCE_SIZE		= 4;
	/**
	 * Font code from pop_font; the adapter converts it to a size.
	 */
	private String	displayfont			= "2";
	
	/**
	 * Becomes "NONE" when the picture toolbar setting is off, and is passed to every picture call.
	 */
	private	String	PIC_PREFIX		= "rcp";
	/**
	 * Picture key taken from the raw recid extra.
	 */
	private	int		pic_id			= 0; 
	/**
	 * Saved and restored across recreation through the "DISPLAY_PICTURE" key.
	 */
	private boolean	bfPictureIsVisible = false;
	/**
	 * Toggled by the picture button and passed to pic_hide to show or hide the image.
	 */
	private boolean bfPictureDisplay = false;
	
	// =====================================================================================================
	//  Nutrition information
	private	boolean			bfDisplayNutrition	= false;
	
	/**
	 * Starting line limits for description and summary; summary taps change vSUMM_MAXLINES between
	 * 2 and 50.
	 */
	private int		vDESC_MAXLINES		= 2;
	private	int 	vSUMM_MAXLINES  	= 2;

    
	// =====================================================================================================
	//  Global Vars (fraction)
	// =====================================================================================================
	public		static			int				vDECIMAL_PLACES	 = 2;
	/**
	 * Cost text built by calculate_price; empty means the price line under the ingredient header
	 * is hidden.
	 */
	public		static			String			vPRICES 		= "";
    /**
     * Serving scale; 1.0 shows stored quantities, anything else makes the adapter, header and cost
     * scale by it.
     */
    private		Double 			vMULTIPLIER 	= 1.00;
    /**
     * When true, scaled quantities are shown as fractions through convert_to_fraction.
     */
    private		boolean			bfFractions		= true;

	
	// *****************************************************************************************************
	//  Stuff for chain recipes
	private	boolean	bfChained 			= false;
	/**
	 * When true, the label before an included recipe's name is shown as well as the name.
	 */
	private	boolean	bfDisplayChain		= true;
	/**
	 * Cleared after the first ingredient header is drawn and never set back, so only that first
	 * draw writes the linked counts text.
	 */
	private	boolean	bfDisplayIngredientTV= true;
	

	// *****************************************************************************************************
	private	final   String   SO_EDIT_HEADER		= "Edit Header";
	/**
	 * runOptions_pt2 matches the chosen text against these strings with equals, so changing a
	 * label changes its dispatch too.
	 */
	private	final   String   SO_EDIT_INGREDIENTS = "Edit Ingredients";
	private	final   String   SO_EDIT_DIRECTIONS = "Edit Directions";
	private	final   String   SO_EDIT_CHAIN		= "Edit Included Recipes";
	private	final   String   SO_EDIT_CLEAR_CKD  = "Clear Checked";
	private	final   String   SO_EDIT_SHARE  	= "Share Recipe";
	private	final   String   SO_EDIT_ADDSHOP	= "Add to Shoplist";
	private	final   String   SO_EDIT_VIEW_INV   = "View Inventory";
	private	final   String   SO_EDIT_REM_INV   	= "Remove from Inventory";
	private	final   String   SO_EDIT_RESIZE		= "Resize Recipe";

	private	final   String   SO_EDIT_COMM_RATE	= "Community Rate";
	private	final   String   SO_EDIT_COMM_REPT	= "Community Report";
	private	final   String   SO_EDIT_COMM_SUBMIT= "Community Submit";

	private	final   String   SO_EDIT_HELP		= "Help";
	
	
	
    // *****************************************************************************************************
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Creation order matters: helper, intent data, database helper, settings, controls, header
        // load, cost, then the list, since each step reads fields the previous ones set.
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		//  This establishes some instances that can be used
		utils = new Utilities(this);
		picutils = new picUtilities(this);
		utils_nut = new Utilities_nutrition(this);
		rutils = new recipe_utils();
		
		
        // Views must exist before initControls looks them up.
        setContentView(R.layout.recipe_view);

		//  Check for passed data		
	 	Bundle b = getIntent().getExtras();
	 	// With no extras, vCLASS stays 0, vMODE stays 1 and loc_id stays "0".
	 	if ( b != null ) {
	 		vCLASS = b.getInt("CLASS");

			// Bundle.getInt returns 0 for a missing key, so a bundle without "mode" gives vMODE 0
			// and the edit help page.
			vMODE  = b.getInt("mode");
	 		loc_id = b.getString("recid");
	 		// pic_id comes from the raw string, before numericId normalises loc_id.
	 		pic_id	= utils.rInt( loc_id );
	 	}


	 	// ****************************************************************************************************
	 	//  Set up mDbHelper
		if ( vCLASS == 4) {
			// CLASS 4 reuses the helper that Recipes already holds, so no open() is done here.
			mDbHelper = Recipes.mDbHelper;
		} else {
			// Other callers take the shared singleton and open it here.
			mDbHelper = myjdb.getInstance(getApplicationContext());
			mDbHelper.open();
		}
		
		// getString gives null for a missing recid; numericId needs a non-null value.
		if ( loc_id == null ) loc_id = "0";
		// Normalising here keeps loc_id numeric before it is concatenated into any query.
		loc_id = numericId( loc_id );
		
		//  Get debug and vibrate parameters
		VIBRATE 	= mDbHelper.isset_settings("Vibrate on key press",	"C");
		bfDEBUG			= mDbHelper.isset_settings("Debug", "C");
		
		// Must precede loadRec: it reads bfProKey, which calculate_price and the adapter depend
		// on.
		initControls();

		loadRec();
		// Fills vPRICES before fillData so the first draw of the ingredient header has the cost
		// text.
		calculate_price();
		fillData();
		// Restored after the list is built; the picture itself is drawn from bfPictureDisplay.
		if ( savedInstanceState != null ) {
			bfPictureIsVisible=savedInstanceState.getBoolean("DISPLAY_PICTURE");
		}
    }
    
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the picture visibility flag across rotation or recreation.
		outState.putBoolean("DISPLAY_PICTURE", bfPictureIsVisible);
	}

	
	//  Record ids are numeric; anything else maps to "0"
	private String numericId( String id ) {
		// Trimming and reparsing drops padding and leading zeros, e.g. " 042 " becomes "42"; a
		// value such as "12a" fails and gives "0". The caller must pass non-null.
		try {
			return Long.toString( Long.parseLong( id.trim() ) );
		} catch ( NumberFormatException e ) {
			return "0";
		}
	}

	
	// ****************************************************************************************************
	private void initControls() {
		// Read here and kept in bfDoNotDeduct for deductInventory.
		bfDoNotDeduct = mDbHelper.isset_settings("Disable Inventory reduction", "C");
		displayfont			= mDbHelper.pop_font();
		// For example, if getDisplaySize returns 18, this stores 14.
		displaySize			= utils.getDisplaySize( displayfont ) - vREDUCE_SIZE;
		
		//  See if 'Pro' is registered..
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");

		
		//  Set updated title
		final TextView  titleView  = (TextView)findViewById(R.id.btnTitle);
		
		btnLeft  			= (Button)findViewById(R.id.btnLeft);
		btnOptions			= (Button)findViewById(R.id.btnOptions);

		// The options button and the hardware menu both open the same popup with return tab 1.
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				runOptions(1);
			}
		});  
	
		// Left button leaves the screen through exit_module so the list cursor is closed first.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				left_button();
			}
		});

		
		titleView.setText("View Recipe");
		

		//  Initialize title color
		int mColor = mDbHelper.pop_settings_int("Interface Settings", "M");
		// The title color is applied to the whole decor view, using the colour from "Interface
		// Settings" and vGRAD.
		View mv = getWindow().getDecorView().getRootView();
		utils.setTitleColor( mv, mColor, vGRAD);
		  
		
		//  Take care of remove button
		Button btnRemove 	= (Button)findViewById(R.id.btnRemove);
		// Remove asks for confirmation first; removeRec runs only if the confirmation returns
		// "true".
		btnRemove.setVisibility(View.VISIBLE);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				editRemove();
			}
		});
		
	    //  Keep screen awake if set
	    if ( mDbHelper.isset_settings("Keep Recipe screen awake", "C") ) { 
			// Only set when the user setting asks for it; cleared with the window when the
			// activity finishes.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		}

	    
	    //  Set up so that a regular tap is displayed
		myListView = (ListView) findViewById(R.id.my_ListView);
		// Taps toggle check marks; long taps open an edit screen for the row's type.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				onClicked(position, id);
			}
        });

		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {	
				onLongClicked(position, id);
				// Returning true consumes the long press so the regular click does not also fire.
				return true;
			}
	    });
		
	    etName 			= (EditText)findViewById(R.id.etNameView);
		// The name is read here for the text field; loadRec reads it again with the rest of the
		// header.
		loc_name = mDbHelper.dbio_ret_rstring("select rcph_name from rcph where _id = " + loc_id);
		etName.setText( loc_name );
		
	}

	
	/**
	 * Shows or hides the nutrition panel found in the header row; the second part of it appears
	 * only with the pro key.
	 */
	private void toggle_nutrition() {
		
		if ( bfDisplayNutrition ) {
			bfDisplayNutrition = false;
			findViewById(R.id.llNutrition  ).setVisibility(View.GONE);
			
		} else {
			bfDisplayNutrition = true;
			findViewById(R.id.llNutrition  ).setVisibility(View.VISIBLE);
			
			if ( bfProKey ) {
				findViewById(R.id.llPart2).setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	// =====================================================================================================
	//  Regular tap toggles the checked state of an ingredient or direction
	public void onClicked(int pos, long id) {
		// The cursor is moved to the tapped position before reading, because the adapter may have
		// left it anywhere.
		playBeepSoundAndVibrate();

		my_Cursor.moveToPosition(pos);
		int rType 	 = mDbHelper.getInt( my_Cursor, "rec_type");
		// Uses the row's own _id, which is the rcpi or rcpd id for ingredient and direction rows.
		int rID 	 = mDbHelper.getInt( my_Cursor, "_id");
		
		if ( rType == TYPE_INGREDIENT ) {
			// When ckIngredientOff returns false, deductInventory runs for that ingredient.
			if ( ! mDbHelper.ckIngredientOff( loc_id, rID ) ) {
				deductInventory( rID );
			}
			// Requery makes the adapter redraw with the updated checked column, which sets the
			// checkbox image.
			reQuery();
			
		} else if ( rType == TYPE_DIRECTIONS ) {
			// Header rows fall through both branches, so tapping the header does nothing but
			// vibrate.
			mDbHelper.ckRecipeDirections( loc_id, rID );
			reQuery();
		}
	}

	
	// *****************************************************************************************************
	//  Refresh cursor after updates are made.
	private void reQuery() {
		// Reruns the same query; the adapter then redraws with current data and the current
		// vMULTIPLIER.
		my_Cursor.requery();
	}


	//  Set up so that a long tap exchanges for true edit screen
	public void onLongClicked(int pos, long id) {
		playBeepSoundAndVibrate();

		Intent pWindow;
		
		my_Cursor.moveToPosition(pos);
		int rType 	 = mDbHelper.getInt( my_Cursor, "rec_type");
		// rec_id equals _id in every fillData select, so it is the ingredient, direction or header
		// id.
		int rID 	 = mDbHelper.getInt( my_Cursor, "rec_id");

		if ( rType == TYPE_INGREDIENT ) {
			pWindow = new Intent(this, recipe_edit_ingredients.class);
		} else if ( rType == TYPE_DIRECTIONS )  {
			pWindow = new Intent(this, recipe_edit_directions.class);
		} else {
			// Any row that is neither ingredient nor direction, i.e. a header row, opens header
			// edit.
			pWindow = new Intent(this, recipe_edit_header.class);
		}
		
		String sIndex = Integer.toString(rID);
		pWindow.putExtra("recid", loc_id);
		pWindow.putExtra("name", loc_name);
		// subid tells the edit screen which ingredient, direction or header row was pressed.
		pWindow.putExtra("subid", sIndex);
		pWindow.putExtra("gtid", loc_gt_id);
		// UPDATE_REC makes onActivityResult reload the header, requery and recost on return.
		startActivityForResult(pWindow, UPDATE_REC);
	}


	
	// =====================================================================================================
	//  Calulate absolute minimum and maximum ingredient costs
	private void calculate_price() {
		// Cleared first so a non-pro user or a recipe with no priced links shows no cost line.
		vPRICES = "";
		//  Only do this if prokey turned on
		if ( bfProKey )  {	
			
			String	query;
			
			// Grouping by recipe name, ingredient link and description yields one row per
			// ingredient with its cheapest and dearest linked product cost (rcpi_cqty times
			// price), skipping zero-quantity ingredients and unpriced products.
			query = " select rcph_name, rcpil_link, rcpi_desc,  min( rcpi_cqty * price ) min_price, max( rcpi_cqty * price ) max_price "
					+" from rcph, rcpi, rcpil, products "
					+" where  rcph._id = "+ loc_id 
					+" and    rcpi_rqty != 0 "
					+" and    rcph._id = rcpi_link "
					+" and    rcpi._id = rcpil_link "	
					+" and    rcpil_io_id = products._id "
					+" and    price > 0 "
					+" group by 1, 2, 3";
			
			// Totals of the per-ingredient minima and maxima, e.g. ingredient A at 1.50 or 2.00
			// and B at 3.00 give 4.50 and 5.00.
			double minVal = 0;
			double maxVal = 0;
			Cursor c = mDbHelper.dbio_rselect( query );		
			if (c.moveToFirst() ) {
				do {
					double minCost 	= mDbHelper.getDbl( c, "min_price");
					double maxCost 	= mDbHelper.getDbl( c, "max_price");
					minVal += minCost;
					maxVal += maxCost;
					
				} while (c.moveToNext());
			}
			c.close();

			// If both totals stay 0, vPRICES remains empty and the adapter hides the price line.
			if ( minVal > 0 || maxVal > 0 ) {
				// A resized recipe scales both totals, e.g. 4.50 to 5.00 with multiplier 1.5 gives
				// 6.75 to 7.50.
				if ( vMULTIPLIER != 1.00 ) {
					minVal = minVal * vMULTIPLIER;
					maxVal = maxVal * vMULTIPLIER;
				}
				FMT_SYMBOL 	= mDbHelper.pop_settings( "CURRENCY_SYMBOL", "S");
				// An empty currency setting falls back to "US" for fmt_money.
				if ( FMT_SYMBOL.length() == 0 ) FMT_SYMBOL = "US";

				vPRICES = "Ingredients cost : ";
				// Equal totals, such as when each ingredient links to one product, print a single
				// amount instead of a range.
				if ( maxVal == minVal ) {
					vPRICES = vPRICES + " " + utils.fmt_money( FMT_SYMBOL, Double.toString(maxVal), true, vDECIMAL_PLACES);
					
				} else {
					vPRICES = vPRICES + utils.fmt_money( FMT_SYMBOL, Double.toString(minVal), true, vDECIMAL_PLACES)
									  + " to "
									  + utils.fmt_money( FMT_SYMBOL, Double.toString(maxVal), true, vDECIMAL_PLACES);	
				}
			}
		}
	}

	
	//  Fill data fields from listview using cursor
	// *****************************************************************************************************
	private void fillData() {
		/* _id , _type(0=header,1=ingredient,2=directions) */
		int i;
		// Each select lists the same columns in the same order so the UNION lines up; the adapter
		// reads them by the names rec_type, checked, qty, rqty, desc and name.
		String query;

		bfChained = false;
		// The recipe is treated as chained when the lookup on rcphc_master for this id returns a
		// positive value.
		i = mDbHelper.dbio_lookup( "rcphc", "rcphc_master", loc_id);
		if ( i > 0 ) {
			bfChained = true;
		}
		
		if ( bfChained) {
			// Chained form: one header row per included recipe, then its ingredients and
			// directions, ordered by include order, recipe name, type and sort order, so each
			// recipe's rows stay together.
			query = " select rcph._id _id, rcph._id rec_id, 0 rec_type, 0 qty, '' checked, '' desc, 0 sort_order, 0 rqty, rcphc_order, rcph_name name "
				  +" from rcph, rcphc "
				  +" where rcphc_master = " + loc_id
				  +" and   rcph._id = rcphc_child "
				  
				  +" union select rcpi._id _id, rcpi._id rec_id, 1 rec_type, "
				  +"    rcpi_qty qty, rcpi_check checked, rcpi_units || rcpi_desc desc, "
				  +"    rcpi_sort sort_order, rcpi_rqty rqty , rcphc_order, rcph_name name "
				  +" from rcpi, rcph, rcphc "
				  +" where rcphc_master = " + loc_id 
				  +" and   rcph._id   = rcphc_child "
				  +" and   rcpi_link = rcphc_child "
				  
				  +" union select rcpd._id _id, rcpd._id rec_id, 2 rec_type, "
				  +"    rcpd_sort qty, rcpd_check checked, rcpd_directions desc, "
				  +"    rcpd_sort sort_order , 0 rqty, rcphc_order, rcph_name name "
				  +" from rcpd, rcph, rcphc "
				  +" where rcphc_master = " + loc_id 
				  +" and   rcph._id   = rcphc_child "
				  +" and   rcpd_link =  rcphc_child "
				  +" order by rcphc_order,  rcph_name, rec_type,  sort_order";
			
			
		} else {
			// Plain form: one header row for this recipe, then its ingredients and directions;
			// ordering by rec_type puts the header (type 0) first, which the adapter needs at
			// position 0.
			query = " select rcph._id _id, rcph._id rec_id, 0 rec_type, 0 qty, '' checked, '' desc, 0 sort_order, 0 rqty, 1 rcphc_id "
				  +" from rcph where rcph._id = "+ loc_id 
				
				  +" union select rcpi._id _id, rcpi._id rec_id, 1 rec_type, "
				  +"    rcpi_qty qty, rcpi_check checked, rcpi_units || rcpi_desc desc, "
				  +"    rcpi_sort sort_order, rcpi_rqty rqty , 1 rcphc_id "
				  +" from rcpi "
				  +" where rcpi_link = "+ loc_id +" "
				
				  +" union select rcpd._id _id, rcpd._id rec_id, 2 rec_type, "
				  +"    rcpd_sort qty, rcpd_check checked, rcpd_directions desc, "
				  +"    rcpd_sort sort_order , 0 rqty, 1 rcphc_id "
				  +" from rcpd "
				  +" where rcpd_link = "+ loc_id +" "
				  +" order by rec_type, sort_order";
		}


		// startManagingCursor ties the cursor to the activity lifecycle; exit_module also closes
		// it.
		my_Cursor = mDbHelper.dbio_rselect( query );		
		this.startManagingCursor(my_Cursor);
        
        //  Now create an adapter and set it to display using our row
        String[] fields = new String[] {"rec_type"};
        int[] fieldNames = new int[] {R.id.text1};
        
        //  Set button - Load List
        Button bLoad = new Button(this);
        bLoad.setText("Load More");

   		// Written to the log only when the Debug setting is on.
   		log("recipe_view="+query);

        // The adapter draws rows itself in getView; fields and fieldNames only satisfy the
        // SimpleCursorAdapter constructor.
        listDisplayAdapter notes = new listDisplayAdapter(this, R.layout.recipe_view_row, my_Cursor, fields, fieldNames);
        myListView.setAdapter(notes);		
	}
	
	

	// *****************************************************************************************************
	//  Handle basic tab option
	// *****************************************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result first re-renders the picture from bfPictureDisplay.
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle=null;
		String tval="cancel";
		
		pic_hide( bfPictureDisplay );
		
		try {
			// data may be null, e.g. a cancelled screen; the exception is swallowed and bundle
			// stays null.
			bundle = data.getExtras();
		} catch (Exception e) {	
		}
		
		//  Carry out processing
		switch (requestCode) {
		
			case RETURN_FROM_PICTURE: 	pic_hide( bfPictureDisplay );
										break;
			
			// Edit screens may change the header, name, quantities or links, so all derived
			// display state is rebuilt.
			case UPDATE_REC:			loadRec(); 
										etName.setText( loc_name );
										reQuery();
										calculate_price();
										break;	
	
										
			//  comes back from community submit
			case RET_SUBMIT:			String msgx = bundle.getString("MESSAGE");
									 	// Shows the submit screen's message, if it returned one,
									 	// in an OK dialog.
									 	if ( msgx != null && msgx.length() > 0 ) { 
									 		pause( msgx, "" );
									 	}
									 	break;
								
									
								
			//  comes back from remove confirmation
			case REMOVE_REC:			if ( bundle != null )   tval = bundle.getString("TRUE");
										if ( tval.equals( "true" )) {
											removeRec();							
										}								
										break;	
		}	
	}

	
	/**
	 * Maps a popup row index to an edit action; START is 0, so 0..3 give header, ingredients,
	 * directions and remove.
	 */
	private void editRec(int p) {		
		if ( p == START ) 			editHeader();
		else if ( p == START + 1 )	editIngredients();
		else if ( p == START + 2 )	editDirections();
		else if ( p == START + 3 )	editRemove();
	}
	
	private void left_button() {
		// Leaving by this button closes the cursor and finishes the activity.
		exit_module();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
	     // The option popup replaces the system menu; returning false keeps Android from showing a
	     // menu.
	     runOptions( 1 );
	     return false;
   }
  
   
	//  case 1 in popup
	private void runOptions(int returnTo)   {
 	   
		// Without the pro key only this short list is offered; the dashed entries are separators
		// that runOptions_pt2 matches to nothing and so sends to help.
		String data[] = {  SO_EDIT_HEADER, SO_EDIT_INGREDIENTS, SO_EDIT_DIRECTIONS, 
				   "----------", SO_EDIT_CLEAR_CKD, SO_EDIT_SHARE, SO_EDIT_ADDSHOP, SO_EDIT_REM_INV,
				   SO_EDIT_HELP };
		
		String dataBasic[] = {  SO_EDIT_HEADER, SO_EDIT_INGREDIENTS, SO_EDIT_DIRECTIONS, 
				   SO_EDIT_CHAIN, 
				   "----------", SO_EDIT_CLEAR_CKD, SO_EDIT_RESIZE, SO_EDIT_SHARE,
				   "----------", SO_EDIT_ADDSHOP,
				   "----------", SO_EDIT_VIEW_INV, SO_EDIT_REM_INV,
				   "----------", SO_EDIT_COMM_RATE, SO_EDIT_COMM_REPT,
				   SO_EDIT_HELP };

		String dataInactive[] = {  SO_EDIT_HEADER, SO_EDIT_INGREDIENTS, SO_EDIT_DIRECTIONS, 
				   SO_EDIT_CHAIN, 
				   "----------", SO_EDIT_CLEAR_CKD, SO_EDIT_SHARE, SO_EDIT_ADDSHOP, SO_EDIT_VIEW_INV, SO_EDIT_REM_INV,
				   SO_EDIT_RESIZE,
				   "----------", SO_EDIT_COMM_SUBMIT, SO_EDIT_HELP };
		
		// Pro users get dataBasic when loc_active is "C" (rate and report) and dataInactive
		// otherwise (submit).
		if ( bfProKey ) {
			data = dataBasic;
			if ( ! loc_active.equals( "C" ) ) {
				data = dataInactive;
			}
		}
	   
	   popup( returnTo, "Select Option", data, "", false );
	}

	
	
	//  case 1 in popup_return
	private void runOptions_pt2( int from_tab, String ret_message ) {
		// Only tab 1 is handled; the chosen text is compared against the menu labels and any
		// unmatched text, separators included, opens help.
		if (from_tab == 1) {
			if (ret_message.equals(SO_EDIT_HEADER) ) 
				editHeader();
			else if (ret_message.equals(SO_EDIT_INGREDIENTS) )
				editIngredients();
			else if (ret_message.equals(SO_EDIT_DIRECTIONS) )
				editDirections();
			else if (ret_message.equals(SO_EDIT_CHAIN) )
				editChain();
			else if (ret_message.equals(SO_EDIT_CLEAR_CKD))
				menu_clear();
			else if (ret_message.equals(SO_EDIT_SHARE))
				menu_share();
			else if (ret_message.equals(SO_EDIT_ADDSHOP))
				menu_save_list( true );
			else if (ret_message.equals(SO_EDIT_VIEW_INV))
				menu_view_inventory();
			else if (ret_message.equals(SO_EDIT_REM_INV))
				menu_save_list( false );
			else if (ret_message.equals(SO_EDIT_RESIZE))
				menu_resize( loc_servings );
			else if (ret_message.equals(SO_EDIT_COMM_RATE))
				recipe_rate();
			else if (ret_message.equals(SO_EDIT_COMM_REPT))
				recipe_report();
			else if (ret_message.equals(SO_EDIT_COMM_SUBMIT))
				menu_submit();
			else 
				menu_help();
		}
	}

	
	
	private void menu_resize( String existing_servings ) {
		// rInt of the servings must be at least 1, since the multiplier divides by the servings
		// count.
		if ( utils.rInt( loc_servings ) < 1 ) {
			pause( "Servings", "Servings quantity cannot be blank for resize activity!" );			
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
          
			alert.setTitle("Enter serving size: ("+ existing_servings +")"); 

			final EditText input = new EditText(this); 
			alert.setView(input); 
			
			final InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard open for the number field; each button hides it again.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			input.setSelectAllOnFocus( true );
			input.setText("");

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 

				  // The typed serving count goes to menu_resize_pt2, where 0 is treated as a
				  // reset.
				  double resize = utils.rDouble( input.getText().toString() ); 
		          
				  //  Hide input method
				  imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				  
				  //  Apply new serving size
				  menu_resize_pt2( resize );
				} 
			});  
			
			alert.setNeutralButton("Reset", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 

				  //  Hide input method
				  imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				  
				  //  Reset to original size
				  menu_resize_pt2( -99.00 );
				} 
			});  

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 

				  // Canceled. 
				  //  Hide input method
				  imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				} 
			});  

			alert.show();
		}
	}
	
	private void menu_resize_pt2(Double resize) {
		// -99 from Reset and 0 from an empty or zero entry both restore the stored quantities.
		if ( resize == -99.0 || resize == 0.0 ) {
			vMULTIPLIER = 1.0;
		} else {
			Double num = utils.rDouble( loc_servings );
			// New servings divided by stored servings, e.g. 6 over "4" gives 1.5, so every scaled
			// ingredient is 1.5 times its stored amount.
			vMULTIPLIER = resize  / num;
		}
		// Cost is rescaled and the list requeried so quantities, servings and cost all use the new
		// multiplier.
		calculate_price();
		reQuery();
	}
	
	
	
	private void editChain() {
		// Opens the include editor for this recipe; its return comes back as UPDATE_REC.
		Intent pWindow = new Intent(this, recipe_include.class);
		pWindow.putExtra("recid", loc_id);
		pWindow.putExtra("name", loc_name);
		startActivityForResult(pWindow, UPDATE_REC);
	}

	
	//  Clear ingredients for recipe marked 'ckd'
	private void menu_clear() {
		// clearIng is given the recipe id; the requery then redraws the check marks.
		mDbHelper.clearIng( loc_id );
		reQuery();
	}

	
	private void menu_help() {
		Intent pWindow = new Intent(this, help.class);
		
		// help.class reads HFILE and HTITLE to pick the page shown.
		pWindow.putExtra("HHOW", 1); 
		if ( vMODE == 2 ) {
			pWindow.putExtra("HFILE", "h_recipe_view"); 
			pWindow.putExtra("HTITLE", "View Recipe");
		} else {
			pWindow.putExtra("HFILE", "h_recipe_edit"); 
			pWindow.putExtra("HTITLE", "Edit Header");
		}
		startActivity(pWindow);
	}
	
	
	private void menu_view_inventory() {
		Intent pWindow = new Intent(this, recipe_view_inv.class);
		pWindow.putExtra("recid", loc_id);
		pWindow.putExtra("name", loc_name);
		pWindow.putExtra("gtid", loc_gt_id);
		// The current multiplier is passed so the inventory view can use the resized amounts.
		pWindow.putExtra("vMULTIPLIER", vMULTIPLIER);
		startActivityForResult(pWindow, UPDATE_REC);
	}
	
	
	private void editRemove() {
		Intent pWindow = new Intent(this, zalert.class);
		// alert_how 2 selects the confirmation style; the answer returns under REMOVE_REC.
		pWindow.putExtra("alert_how", 2); 
		pWindow.putExtra("alert_string", "Remove " + loc_name); 
		startActivityForResult(pWindow, REMOVE_REC);		
	}

	
	private void menu_share() {			
		// Quoted title line that leads the shared text.
		String message1 = "'" + loc_name + " Recipe'" +"\n\n";

		// Rebuilds loc_ingredients and loc_directions from the list cursor; quantities are the
		// stored qty column, not scaled by vMULTIPLIER.
		load_dir_ing();
		
		String message = 				  "\nRecipe  : " + loc_name;
		message = message			+ "\nDescript: " + loc_desc;
		message = message			+ "\nSummary : " + loc_summary;
		message = message			+ "\nUser Tag: " + loc_user_tags;
		message += "\n";		
		message = message			+ "\nMeal Type : " + loc_meal_type;
		message = message			+ "\nCusine    : " + loc_cuisine;
		message = message			+ "\nMain Ing. : " + loc_main_ing;	
		message += "\n";		
		message = message			+ "\nServings  : " + loc_servings;	
		message = message			+ "\nPrep Time : " + loc_preptime;	
		message = message			+ "\nReady In  : " + loc_readytime;	
		message += "\n";		

		message = message					  + "\nIngredients:";	
		message = message					  + "\n"+ loc_ingredients;	
		message += "\n";		
		message = message					  + "\nDirections:";	
		message = message					  + "\n"+ loc_directions;		
		String footer = "\n\n\nRecipe prepared using 'Grocery-Tracker'!\n";
		share_recipe(message1, footer, message);
	}

	
	private void load_dir_ing() {
		// Walks every row of my_Cursor from the first; header rows add nothing, ingredient and
		// direction rows each add one line with a check box prefix.
		String msg;
		
		loc_ingredients = "";
		loc_directions = "";
		
		my_Cursor.moveToFirst();
		do {
			int rType 	 = mDbHelper.getInt( my_Cursor, "rec_type");
			String rQty  = mDbHelper.getStr( my_Cursor, "qty");
			
			String rDesc = mDbHelper.getStr( my_Cursor, "desc");
			
			// Empty quantity becomes five spaces; ingredient quantities get a trailing space and
			// direction step numbers a ") ", e.g. step 3 becomes "3) ".
			if ( rQty.length() == 0 ) {
				rQty = "     ";
			} else {
				if ( rType == TYPE_INGREDIENT ) {
					rQty += " ";
				} else {
					rQty += ") ";
				}
			}
			// Pads the quantity to a width of 6 so descriptions line up.
			rQty = mDbHelper.pad(false, 6, rQty);
			if ( rType == TYPE_INGREDIENT ) {
				loc_ingredients = loc_ingredients + "\n[  ]  " +rQty +" "+ rDesc;
				
			} else if (rType != TYPE_HEADER )  {
				// Directions are wrapped at 60 characters, with continuation lines indented to sit
				// under the text.
				msg = utils.fmt_wpad( 60, rDesc, "\n             "); 
				loc_directions = loc_directions + "\n[  ]  " +rQty +" "+ msg;
			}

		} while (my_Cursor.moveToNext());
	}

	
	
	//  Deduct inventory for a checked ingredient
    // *****************************************************************************************************
	private void deductInventory( int i_id ) {	
		bfDoNotDeduct = true;  // Inventory deduction is disabled
		if ( bfDoNotDeduct) return;
		
		//  Deduct inventory if required. (modify section)
		String query =	" select items.*, products.prod_reorder, rcpi_rqty, rcpi_cqty, rcpil_misc1  "
	               		+" from products, items, rcpi, rcpil  "
	               		+" where ( rcpil_link = rcpi._id ) "
	               		+" and ( rcpil_io_id = products._id ) "
	               		+" and ( products._id = items.io_id ) "
	               		+" and ( rcpi._id = "+ i_id +" ) ";
         
		Cursor cursor = mDbHelper.dbio_rselect( query );		
		if ( cursor != null ) {
	         if ( cursor.moveToFirst() ) {
			 	int    td_ent	=  mDbHelper.getInt( cursor,"_id");
				int    td_mkey 	=  mDbHelper.getInt( cursor,"io_id");
				double td_qty 	=  mDbHelper.getDbl( cursor,"quantity");
				int    td_loc 	=  mDbHelper.getInt( cursor,"location");
				
				double td_rqty 	=  mDbHelper.getDbl( cursor,"rcpi_rqty");  // Quantity - recipe
				double td_cqty 	=  mDbHelper.getDbl( cursor,"rcpi_cqty");  // Quantity - recipe shoplist

				double td_mqty 	=  mDbHelper.getDbl( cursor,"rcpil_misc1"); // Quantity - hard coded in rule
				
				if ( td_cqty > 0 ) {
					td_rqty = td_cqty;
				}

				
				if (td_mqty > 0 ) {
					td_rqty = td_mqty;
				}
				
				if ( td_qty > 0 ) {
					String t = "Inventory Reduced by " + td_rqty;
					td_qty = td_qty - td_rqty;
					if ( td_qty < 0 ) td_qty = 0;
					mDbHelper.update_items("_id = " + td_ent, td_mkey, td_loc, td_qty);
					message(t);
				}
			 }		
		}
		cursor.close();
	}
								
			
    // *****************************************************************************************************
	private void removeRec() {
		// After removal the screen closes, since the recipe no longer exists.
		mDbHelper.removeRecipe( loc_id );
		message("Recipe removed!");		
		exit_module();
	}
	
	
	//  *****************************************************************************************************************
	private void share_recipe(String message1, String footer, String strOut) {
		// Plain text share through the system chooser; the subject and text carry the recipe.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		 sendIntent.setType("text/plain");
		 sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Grocery-Tracker Recipe");
		 sendIntent.putExtra(Intent.EXTRA_TEXT, message1 + strOut + footer);
		 // Lets the chosen app start its own task.
		 sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(Intent.createChooser(sendIntent, "Share using:"));
	}
	
      
    private void menu_save_list( boolean b ) {
		// run_how 10 opens the saved-list screen for adding to the shoplist, 11 for removing from
		// inventory.
		int i=11;
		if ( b ) {
			i=10;
		}
		
		// The saved list is prepared with the current multiplier before the screen opens.
		mDbHelper.prepare_recipe_savedlist("", loc_id, vMULTIPLIER);
		Intent pWindow = new Intent(this, recipe_saved_lists.class);
		pWindow.putExtra("run_how", i);  // 10/11
		startActivity(pWindow);
	}
    
    
    
    //  **************************************************************************************
    private void menu_submit() {
    	// Submission needs a positive local recipe id; "0" gives the error message.
    	int pid = utils.rInt( loc_id ); 

		if ( pid > 0 ) {
	 		Intent pWindow2 = new Intent(this, recipe_public_submit.class);
	 		pWindow2.putExtra("MODE", 1);  
	 		pWindow2.putExtra("ID",  pid);
	 		startActivity(pWindow2);
		} else {
			message( "Error submitting recipe!" );
		}		
    }
	
    
	
	// *****************************************************************************************************
	//  Edits
	private void editHeader() {
		Intent pWindow = new Intent(this, recipe_edit_header.class);
		pWindow.putExtra("recid", loc_id);
		pWindow.putExtra("name", loc_name);
		pWindow.putExtra("gtid", loc_gt_id);
		// mode 1 is passed only to the header editor.
		pWindow.putExtra("mode", 1);
		startActivityForResult(pWindow, UPDATE_REC);
	}
	
	private void editIngredients() {
		Intent pWindow = new Intent(this, recipe_edit_ingredients.class);
		pWindow.putExtra("recid", loc_id);
		pWindow.putExtra("name", loc_name);
		// The ingredient editor also gets the community id, the direction editor does not.
		pWindow.putExtra("gtid", loc_gt_id);
		startActivityForResult(pWindow, UPDATE_REC);
	}
	
	private void editDirections() {
		Intent pWindow = new Intent(this, recipe_edit_directions.class);
		pWindow.putExtra("recid", loc_id);
		pWindow.putExtra("name", loc_name);
		startActivityForResult(pWindow, UPDATE_REC);
	}

	 
	//  Load Recipes
	// *****************************************************************************************************
	private void loadRec() {

		// Reads the header row by id; if no row is found, every loc_ field keeps its current
		// value.
		Cursor cursor = mDbHelper.dbio_select("*", "rcph", " _id = " + loc_id, "");

		if ( cursor != null ) {
	         if ( cursor.moveToFirst() ) {
	        	 loc_gt_id	= mDbHelper.getStr( cursor, "rcph_gt_id");
	        	 loc_name 	= mDbHelper.getStr( cursor, "rcph_name");
	        	 loc_desc 	= mDbHelper.getStr( cursor, "rcph_desc");
	        	 loc_summary = mDbHelper.getStr( cursor, "rcph_summary");
	        	 loc_user_tags 	= mDbHelper.getStr( cursor, "rcph_author");
	        	 loc_url			= mDbHelper.getStr( cursor, "rcph_url");
	        	 
	        	 loc_meal_type 	= mDbHelper.getStr( cursor, "rcph_meal_type");
	        	 loc_cuisine 	= mDbHelper.getStr( cursor, "rcph_cuisine");
	        	 loc_main_ing 	= mDbHelper.getStr( cursor, "rcph_main_ing");
	        	 loc_servings 	= mDbHelper.getStr( cursor, "rcph_servings");
	        	 loc_preptime 	= mDbHelper.getStr( cursor, "rcph_prep_time");
	        	 loc_readytime 	= mDbHelper.getStr( cursor, "rcph_ready_time");
	        	 loc_cooktemp 	= mDbHelper.getStr( cursor, "rcph_misc2");
	        	 loc_cooktime 	= mDbHelper.getStr( cursor, "rcph_misc3");
	        	 
	        	 loc_difficulty = mDbHelper.getStr( cursor, "rcph_difficulty");
	        	 loc_rating 	= mDbHelper.getStr( cursor, "rcph_rating");
	        	 loc_qmeal 		= mDbHelper.getStr( cursor, "rcph_misc1");
	        	 loc_active		= mDbHelper.getStr( cursor, "rcph_active");

	        	 loc_cmethod		= mDbHelper.getStr( cursor, "rcph_cooking_method");
	        	 loc_source			= mDbHelper.getStr( cursor, "rcph_source");
	        	 
	        	 
	        	 //  Cleanup
	        	 if ( loc_difficulty == null || loc_difficulty.length() == 0) {
	        		 // display_header feeds difficulty and rating to Integer.parseInt, so empty
	        		 // values get "1".
	        		 loc_difficulty = "1";
	        	 }
	 	         if ( loc_rating == null || loc_rating.length() == 0) {
	 	        	 loc_rating = "1";
	 	         }
	        	 
	        	 // Closed before the link counts are taken, which run their own queries.
	        	 cursor.close();
	        	 
	        	 //  Set number of linked and not linked ingredients
	        	 v_linked 		= mDbHelper.recipe_count_link( true, loc_id ); 
	        	 v_nlinked 		= mDbHelper.recipe_count_link( false, loc_id );
	        	 // When the false count exceeds the true count it is reduced by it, e.g. 7 and 4
	        	 // give 3; otherwise it is kept as returned.
	        	 if ( v_nlinked > v_linked ) {
	        		 v_nlinked = v_nlinked - v_linked;
	        	 }
	         } else {
	        	 cursor.close();	 
	         }
		}
	}

	
	//  Run webhelp, if required...
    // *****************************************************************************************************
	private void run_url() {
		// Pro users reach this from the header url button.
		if ( loc_url.length() == 0 ) {
			message( "No url found!" );
		} else {
			Intent intent = new Intent(this, webHelp.class);
			intent.putExtra( "title", loc_name);
			intent.putExtra( "url",   loc_url);
			// Returns through UPDATE_REC, so the header is reloaded afterwards.
			startActivityForResult(intent, UPDATE_REC);
		}
	}
	
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   	// Back goes through exit_module so the cursor is closed before finishing; every key
	   	// returns false.
	   	if (keyCode == KeyEvent.KEYCODE_BACK) {
	   		exit_module();
	   		return false;
	   	}
		return false;
    }

    
    private void exit_module() {
		//  Force garbage collection
   		System.gc();
   		
		// Closes the list cursor before finish.
		my_Cursor.close();
   		
   		finish();
    }
    
    
    // *****************************************************************************************************
    private void  playBeepSoundAndVibrate() {
		// Only vibrates when the setting is on; no sound is played.
		if ( VIBRATE)
			((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
    }
    
    private void  message( String text  ) {
    	// Messages are shown through the database helper.
    	mDbHelper.message( text );
    }

    
    // *****************************************************************************************************
    private void  log( String text  ) {
    	// Logs under the "DEVLOG" tag only when the Debug setting is on.
    	if ( bfDEBUG ) Log.w( "DEVLOG", text );
    }
   
   	
	//  ========================================================================================================================
	//  Adapter follows
    // *****************************************************************************************************
	private class listDisplayAdapter extends SimpleCursorAdapter {

	 	/**
	 	 * Draws each union row into recipe_view_row; the row's sections are shown or hidden from
	 	 * rec_type and from the previous row.
	 	 */
	 	private Context context;
	    private Cursor cursor;	    
	    /**
	     * Scratch values for the row being drawn; they are overwritten on every getView call.
	     */
	    private String v_Ck;
	    private String v_Desc;
	    private String v_Qty;	
	    private String v_Sqty;
	    private String v_Name;
	    private int    currType;
	    /**
	     * Type and recipe name of the row above, used to decide whether a section header or recipe
	     * name is shown.
	     */
	    private int    prevType;
	    private String prevName;
	    private String currName;	    
	    private double v_Rqty;
		
	    /**
	     * Checkbox edge in pixels; replaced in the constructor by the size for the display font.
	     */
	    private int	   vCB_SIZE = 26;
	    
 

	    public listDisplayAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
	    	super(context, layout, cursor, from, to);
	        	
	        this.cursor = cursor;
	        this.context = context;

	        // Sets the activity's displaySize to the full font size, replacing the reduced value
	        // from initControls.
	        displaySize	= utils.getDisplaySize( displayfont );
	        vCB_SIZE	= utils.getCheckboxSize( displaySize );
	    }


	    // *****************************************************************************************************
	    //	Process a row
	    // *****************************************************************************************************
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View v = convertView;
	    	
	        if (v == null) {
	           LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           // Recycled rows are reused; every optional section is reset below because a
	           // recycled view keeps the previous row's visibility.
	           v = vi.inflate(R.layout.recipe_view_row, parent, false);
	        }
	        
	        // The shared cursor is positioned for this row before any column is read.
	        cursor.moveToPosition(position);
	      	        
	        //* _id , 	   1/rec_type  			2/checked,  3/qty, 	   4/desc		*/
	        currType   =  mDbHelper.getInt( cursor,"rec_type");
		    v_Ck   	   =  mDbHelper.getStr( cursor,"checked");
		    v_Qty  	   =  mDbHelper.getStr( cursor,"qty");	
		    v_Sqty	   =  mDbHelper.getStr( cursor,"rqty");
		    v_Desc 	   =  mDbHelper.getStr( cursor,"desc");
		    
		    if ( bfChained ) {
		    	// Only the chained query has a name column, so it is read only when bfChained is
		    	// set.
		    	v_Name =  mDbHelper.getStr( cursor,"name");
		    }
		    
		    // rqty is the numeric base that resizing multiplies.
		    v_Rqty = utils.rDouble( v_Sqty );
		    

	        //  set sections
	        ImageView  image = (ImageView) v.findViewById(R.id.ivCheck);
	        TextView   qty = (TextView) v.findViewById(R.id.tvQty);
	        TextView   desc = (TextView) v.findViewById(R.id.tvDesc);

	        TextView   jobNameT  = (TextView) v.findViewById(R.id.tvJnameT);
	        TextView   jobName   = (TextView) v.findViewById(R.id.tvJname);
    	    // The name field in the header layout is never shown here; the name sits in etName
    	    // above the list.
    	    v.findViewById(R.id.xmlName).setVisibility(View.GONE);

	        qty.setTextSize( displaySize );
	        desc.setTextSize( displaySize - 2);
	        
	        jobNameT.setVisibility(View.GONE);
	        jobName.setVisibility(View.GONE);
	        	        
	        
        	// **************************************************************************************
	        //  Set size of checkbox
	        image.getLayoutParams().width = vCB_SIZE;
	        image.getLayoutParams().height = vCB_SIZE;
			
			
	        // **************************************************************************************
	   		v.findViewById(R.id.llHeader	).setVisibility(View.GONE);
	   		
	   	    v.findViewById(R.id.llIngHeader	).setVisibility(View.GONE);
	   	    v.findViewById(R.id.llDirHeader	).setVisibility(View.GONE);
	   	    v.findViewById(R.id.llInstructions	).setVisibility(View.GONE);
	        v.findViewById(R.id.llBaseIngredients).setVisibility(View.GONE);
	        
	        int curpos = cursor.getPosition();
	        // Row 0 is the header row in both query forms, so it shows the header block with every
	        // field filled.
	        if ( curpos == 0 ) {
		        v.findViewById(R.id.llHeader	).setVisibility(View.VISIBLE);
	        	display_header( v );
	        	
 	        } else {
 	        	// Reads the row above to compare types and recipe names; the cursor is not moved
 	        	// back, as nothing later reads it.
 	        	cursor.moveToPrevious();
 	        	prevType  =  mDbHelper.getInt( cursor,"rec_type");
 	        	
 	        	if ( bfChained ) {
 	        		prevName =  mDbHelper.getStr( cursor,"name");	
 	        		// A change of recipe name marks the start of an included recipe, so its name
 	        		// is shown on that row.
 	        		if (  ! prevName.equals( v_Name ) ) {
 	        			if ( bfDisplayChain ) { 
 	        				jobNameT.setVisibility(View.VISIBLE);
 	        			}
 						jobName.setVisibility(View.VISIBLE);
 						jobName.setText( v_Name );	
 					}
 				}
 	        	
 	        	
 	        	// The first ingredient and the first direction after another type each carry their
 	        	// section header.
 	        	if ( prevType != currType ) {

 	        		if ( currType == TYPE_INGREDIENT ) {
 	        			v.findViewById(R.id.llIngHeader	).setVisibility(View.VISIBLE);
 	        			TextView pr = (TextView) v.findViewById(R.id.tvPriceRange);
 	        			pr.setText( vPRICES );
 	        			// The price line is hidden when calculate_price left vPRICES empty.
 	        			if ( vPRICES.length() == 0 ) {
 	        				pr.setVisibility(View.GONE);
 	        			}
 	        			if ( bfDisplayIngredientTV ) { 
     	        			TextView ing = (TextView) v.findViewById(R.id.tvIngredients);
     	        			ing.setText( "Ingredients:   Linked=" + v_linked + "  NotLinked=" + v_nlinked );
 	        			}
 	        			// Set false on the first ingredient header drawn, whatever the previous
 	        			// value was.
 	        			bfDisplayIngredientTV = false;
 	        			
 	        		} else if ( currType == TYPE_DIRECTIONS ) {
 	        			v.findViewById(R.id.llDirHeader	).setVisibility(View.VISIBLE);	
 	        		}

 	        	}
 	        }
 	        
 	        if ( currType != TYPE_HEADER ) {
 	        	v.findViewById(R.id.llInstructions	).setVisibility(View.VISIBLE);
 	        	
	  	        if ( currType == TYPE_INGREDIENT ) {
	  	        	// With a multiplier, the stored qty text is replaced by rqty times the
	  	        	// multiplier, e.g. rqty 0.5 at 1.5 shows 0.75 before fraction formatting.
	  	        	if ( vMULTIPLIER != 1.00 ) {
	  	        		Double dQty = v_Rqty * vMULTIPLIER;
	  	        		String vEntry = v_Qty;
	  	        			
		  	        	v_Qty = utils.rsDouble( dQty );
		  	        	if ( bfFractions ) {
		  	        		int option=1;
		  	        		// When rsDouble's text splits into more than two space parts, the
		  	        		// original entry's denominator picks the option: "/8" gives 2, "/16"
		  	        		// gives 3, anything else keeps 1.
		  	        		if ( v_Qty.split(" ").length > 2 ) {
		  	        			
		  	        			String[] as = vEntry.split("/");
		  	        			if ( as.length == 2 ) {
		  	        				String div = as[1];
		  	        				if ( div.equals("8") ) option=2;
		  	        				if ( div.equals("16") ) option=3;
		  	        			}
		  	      			}
		  	     			
		  	     			v_Qty = rutils.convert_to_fraction( option, dQty );
	  	        	}
 	        		}
	  	        } else if ( currType == TYPE_DIRECTIONS ) {
	  	        		// For direction rows qty holds the step number, so step 2 shows as "2) ".
	  	        		v_Qty = v_Qty +") " ;
	  	        }
	        }
	        
	        qty.setText( v_Qty );
	        desc.setText( v_Desc );
	      
	        //  Set checkbox image from checked state
		    if ( v_Ck != null && v_Ck.equals("V")) {
		    	image.setImageResource(R.drawable.checkbox_on);
		    	
		    } else {
		    	image.setImageResource(R.drawable.checkbox_off);
		    }
	        

	        // *****************************************************************************************************
		    return v;
	};
 }
    
   
	// *****************************************************************************************************
	//  Load header elements
	// *****************************************************************************************************
	private void display_header( View view ) {
    	
		//  Formatting
		final EditText etDesc 			= (EditText)view.findViewById(R.id.xmlDesc);
		// Fills the header row from the loc_ fields and runs again on every draw of row 0.
		final EditText etSummary 		= (EditText)view.findViewById(R.id.xmlSummary);
		final EditText etUserTags 		= (EditText)view.findViewById(R.id.etUserTags);
		final EditText etUrl			= (EditText)view.findViewById(R.id.etUrl);
		
		etDesc.setMaxLines( vDESC_MAXLINES );
		etSummary.setMaxLines( vSUMM_MAXLINES );
		etUserTags.setMaxLines( vSUMM_MAXLINES );
		
		// Description and summary taps both flip vSUMM_MAXLINES between 2 and 50, so one tap also
		// changes the next result of the other.
		etDesc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				//  Toggle between short and long display
				if ( vSUMM_MAXLINES > 2 ) {
					vSUMM_MAXLINES = 2;	
				} else {
					vSUMM_MAXLINES = 50;	
				}
				
				etDesc.setMaxLines( vSUMM_MAXLINES );
			}
		});
		
		etSummary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( vSUMM_MAXLINES > 2 ) {
					vSUMM_MAXLINES = 2;	
				} else {
					vSUMM_MAXLINES = 50;	
				}
				etSummary.setMaxLines( vSUMM_MAXLINES );
			}
		});

		// The url row and its button work only with the pro key, and the row appears only for a
		// non-empty url.
		if ( bfProKey ) {
			if ( loc_url.length() > 0 ) {
				view.findViewById(R.id.llUrl).setVisibility(View.VISIBLE);
			}
			view.findViewById(R.id.btnUrl   ).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					run_url();
				}
			});
		}
		
		final TextView etCuisine			= (TextView)view.findViewById(R.id.xmlCuisine);
		final TextView etMainIng			= (TextView)view.findViewById(R.id.xmlMainIng);
		final TextView etMealType			= (TextView)view.findViewById(R.id.xmlMealType);
		
		final Button	etCookMethod			= (Button)view.findViewById(R.id.btnCMethod);
		final Button	etSource				= (Button)view.findViewById(R.id.btnSource);
		
		if ( bfProKey ) {
			view.findViewById(R.id.llCookingMethod	).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llUserTags	).setVisibility(View.VISIBLE);			
		}
		// The user tags button is always hidden in this read-only view.
		view.findViewById(R.id.btnUserTags  ).setVisibility(View.GONE);
		
		final EditText etServings			= (EditText)view.findViewById(R.id.xmlServings);
		final EditText etPrepTime			= (EditText)view.findViewById(R.id.xmlPrepTime);
		final EditText etReadyTime		= (EditText)view.findViewById(R.id.xmlReadyTime);
		final EditText etCookTemp			= (EditText)view.findViewById(R.id.etCookTemp);
		final EditText etCookTime		= (EditText)view.findViewById(R.id.etCookTime);
		final CheckBox ckQuickMeal		= (CheckBox)view.findViewById(R.id.ckQuickMeal);		
		final SeekBar 	  spDifficulty  = (SeekBar)view.findViewById(R.id.DifficultyBar);
		final SeekBar 	  spRating  	= (SeekBar)view.findViewById(R.id.RatingBar);


    	//  Set placement based upon whether description and notes exist
		if ( ! mDbHelper.vSL( loc_desc ) ) {
			etDesc.setVisibility(View.GONE);
		}
		if ( ! mDbHelper.vSL( loc_summary ) ) {
			etSummary.setVisibility(View.GONE);
		}
		
	    if ( ! mDbHelper.vSL( loc_user_tags ) ) {
	    	view.findViewById(R.id.llUserTags).setVisibility(View.GONE);
	    }
	    
	    if ( ! mDbHelper.vSL( loc_url ) ) {
	    	etUrl.setVisibility(View.GONE);
	    }
	    
		etDesc.setText( loc_desc );
		etSummary.setText( loc_summary ); 
		etUserTags.setText( loc_user_tags ); 
		etUrl.setText( loc_url);	
		
		etCuisine.setText( loc_cuisine ); 
		etMainIng.setText( loc_main_ing ); 
		etMealType.setText( loc_meal_type ); 
		
		// With a multiplier, servings are scaled and shown in red, e.g. "4" at 1.5 shows "6.0"; if
		// rDouble returns -1.00 the stored text is shown in red unchanged.
		if ( vMULTIPLIER != 1.00 ) {
			Double myserv = utils.rDouble( loc_servings );
			if ( myserv != -1.00 ) {
				Double myout = myserv * vMULTIPLIER;
				etServings.setText( Double.toString(myout) );	
			} else {
				etServings.setText( loc_servings );
			}
			etServings.setTextColor(Color.RED);
		} else {
			etServings.setText(loc_servings ); 
			etServings.setTextColor(Color.BLACK);
		}
		
		etPrepTime.setText(loc_preptime ); 
		etReadyTime.setText( loc_readytime ); 
		etCookTemp.setText( loc_cooktemp ); 
		etCookTime.setText( loc_cooktime ); 
		
		etCookMethod.setText( loc_cmethod ); 
		etSource.setText( loc_source ); 
		
		ckQuickMeal.setChecked( mDbHelper.setckVal( loc_qmeal) );				
		// Difficulty and rating are plain integers; loadRec only guarantees they are not empty.
		spDifficulty.setProgress( Integer.parseInt( loc_difficulty ));		
		spRating.setProgress( 	  Integer.parseInt( loc_rating ));


		   
		//  ***********************************************************************************************************************
		//  Now on to the nutrients
		utils_nut.setup_nutrition( view );
		
		// The 18 nutrition values are collected in the order display_nutrition takes them.
		String [] arg = new String[18]; 
		int vCount    = 0;
		// Nutrition rows for recipes are those with nut_table 'R' linked to this id; only the
		// first is used.
		Cursor cursor = mDbHelper.dbio_select("*", "nutrition", " nut_table = 'R' and nut_link = " + loc_id, "");
		if ( cursor != null && cursor.moveToFirst() ) {
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_serving_size");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_calories");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_fat_calories");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_total_fat");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_saturated_fat");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_cholesterol");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_sodium");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_total_carbs");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_fiber");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_sugars");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_protein");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_gluten_free");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_potassium");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_ww_points");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_diabetic_ex");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_misc1");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_misc2");
			arg[vCount++] = mDbHelper.getStr( cursor, "nut_misc3");
			cursor.close();
			utils_nut.display_nutrition( view, arg[0], arg[1], arg[2], arg[3], arg[4], arg[5], arg[6], arg[7], arg[8], arg[9], arg[10], arg[11], arg[12], arg[13], arg[14], arg[15], arg[16], arg[17], true);
		} else {
			cursor.close();
		}

		// The fields are made non-focusable, and the seek bars are also disabled, so the header
		// cannot be edited here.
		etDesc.setFocusable(false);
		etSummary.setFocusable(false);
		
		etCuisine.setFocusable(false);
		etMainIng.setFocusable(false);
		etMealType.setFocusable(false);
		
		etServings.setFocusable(false);
		etPrepTime.setFocusable(false);
		etReadyTime.setFocusable(false);
		
		etCookTemp.setFocusable(false);
		etCookTime.setFocusable(false);
		etUrl.setFocusable(false);
		
		spDifficulty.setFocusable( false );
		spRating.setFocusable( false );
		
		spRating.setEnabled(false);
		spDifficulty.setEnabled(false);
		
		
		// The toolbar setting decides whether the picture buttons show and whether PIC_PREFIX
		// becomes "NONE".
		pic_init( view, mDbHelper.isset_settings("Display Picture Toolbar", "C"));   // Hide picture controls	

		// Uses the current bfPictureDisplay so a redraw of row 0 keeps the picture state.
		pic_hide( bfPictureDisplay );
		
		init_nut( view );
	}
	
	
	//  *****************************************************************************************************
	private void init_nut( View view ) {
		// Without the pro key the nutrition block is hidden; with it the toggle button is shown.
		if ( ! bfProKey ) {
			view.findViewById(R.id.llNutrition  ).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.btnNutrition).setVisibility(View.VISIBLE);
		}
		
		// The toggle is wired either way; toggle_nutrition finds the panel through the activity.
		view.findViewById(R.id.btnNutrition).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				toggle_nutrition();
			}
		});
	}
	
	
	// **************************************************************************************
	private void pic_init( View view, boolean type ) {
		
		// The picture toolbar setting is off, so the buttons are hidden and lookups use "NONE" as
		// prefix.
		if ( ! type ) {
			view.findViewById(R.id.llPicButtons).setVisibility(View.GONE);
			PIC_PREFIX = "NONE";
		}
		
		 // Kept in the ivPicture field so pic_hide can later draw into it.
		 ivPicture = (ImageView) view.findViewById(R.id.ivPicture);
		 
		 view.findViewById(R.id.btnManagePic).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // Action code 4 is passed to the picture control screen.
				 pic_manage( 4 );
			 }             
		 });			
		 
		 view.findViewById(R.id.btnPicture).setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				// Flips the picture flag and redraws, so each tap shows or hides the picture.
				if ( bfPictureDisplay ) {
					bfPictureDisplay = false;
				} else {
					bfPictureDisplay = true;
				}
				pic_hide( bfPictureDisplay );
			 }             
		 });			 
		 pic_prep( view );
	}
	
	
	
	//	**************************************************************************************
	private void pic_prep( View view ) {
	    // A non-empty result from isPicAvailable shows the manage and view buttons; otherwise the
	    // view button is hidden.
	    if ( picutils.isPicAvailable( pic_id, PIC_PREFIX ).length() > 0 ) {
	    	view.findViewById(R.id.btnManagePic).setVisibility(View.VISIBLE);
	    	view.findViewById(R.id.btnPicture).setVisibility(View.VISIBLE);
	    } else {
	    	view.findViewById(R.id.btnPicture).setVisibility(View.GONE);
	    }
	}
	
	
	// **************************************************************************************
	private void pic_hide( boolean bStatus ) {
		// Shows or hides the picture in ivPicture according to bStatus.
		picutils.displayPic2( bStatus, ivPicture, PIC_PREFIX, pic_id);
	}
	
	//	**************************************************************************************
	private void pic_manage( int picActionCode ) {

		// The picture screen opens only when prep_pic returns true.
		boolean rc = picutils.prep_pic();
		if ( rc ) {
			String sPicture = picutils.get_Picture( pic_id, PIC_PREFIX );
	    	Intent pWindow = new Intent(this, picControl.class);
	    	pWindow.putExtra("PICTURE", sPicture);
	    	pWindow.putExtra("ACTION", picActionCode);
	    	pWindow.putExtra("PROKEY", bfProKey);
	    	// RETURN_FROM_PICTURE makes onActivityResult redraw the picture on return.
	    	startActivityForResult(pWindow, RETURN_FROM_PICTURE);
		}
	}
	
	
	// =====================================================================================================
	//	popup
	private void popup( int ret, String title, String data[],  String defaultString, boolean edit ) {
		// Hands this activity to the helper before the popup starts.
		mDbHelper.write_context( this );
  	   
		Intent pWindow = new Intent(this, Utilities_popup.class);
		pWindow.putExtra("MODULE", THIS_TAB);
		pWindow.putExtra("RETURNTO", ret);
		pWindow.putExtra("TITLE", title);
		pWindow.putExtra("DATA_ARRAY", data);
		pWindow.putExtra("DEFAULT", defaultString);
		pWindow.putExtra("ADDEDIT", edit);
		// Started without a request code, so onActivityResult gets nothing back from it.
		startActivity(pWindow);  		
	}
	
	
	//  ***************************************************************************************************************************
	//  Called back with the selection made in the popup
	protected void popup_return(int tr, int tm, String ret_string) {

		switch (tr) {
		
			// Tabs 1 and 2 both go to runOptions_pt2, which acts only on tab 1.
			case 1:				runOptions_pt2( tr, ret_string );
								break;
		
			case 2:  			runOptions_pt2( tr, ret_string );
								break;
			
			// tm is the selected row index, passed straight to editRec.
			case PM_RIGHT:		editRec( tm );
								break;
								
			case RET_RATE:		recipe_rate_pt2( tm + 1, ret_string ); // rows count from 0, ratings from 1
								break;
								
			case RET_REPORT:	recipe_report_pt2( tm, ret_string );
								break;
		}
	}

	
	
	//  ***************************************************************************************************************************
	private   void    	recipe_rate() {
		// Ratings are listed from best to worst; recipe_rate_pt2 turns the row order around.
		String data[] = {   "Excellent", "Good", "Average", "Below Average", "Poor" };

		mDbHelper.write_context( this );
  	   
		Intent pWindow = new Intent(this, Utilities_popup.class);
		pWindow.putExtra("MODULE", THIS_TAB);
		pWindow.putExtra("RETURNTO", RET_RATE);
		pWindow.putExtra("TITLE", "Rate Recipe");
		pWindow.putExtra("SUBTITLE", "Enter comment, if any, then select rating to submit.");
		pWindow.putExtra("DATA_ARRAY", data);
		pWindow.putExtra("DEFAULT", "");
		// ADDFIELD asks the popup for a comment field, returned as ret_string.
		pWindow.putExtra("ADDFIELD", true);
		pWindow.putExtra("ADDFIELDTEXT", "Comment");
		
		// Started for result with PM_RATE, but the rating itself arrives in popup_return under
		// RET_RATE.
		startActivityForResult(pWindow, PM_RATE);  		
	}
	
	private void recipe_rate_pt2( int rate_num, String comment ) {
		// Rating uses the community id, not the local recipe id.
		int pid = utils.rInt( loc_gt_id ); 

		//  Turn rating around
		if ( rate_num == 1 ) {
			rate_num = 5;
		} else if ( rate_num == 2 ) {
			rate_num = 4;
		} else if ( rate_num == 3 ) {
			rate_num = 3;
		} else if ( rate_num == 4 ) {
			rate_num = 2;
		} else if ( rate_num == 5 ) {
			rate_num = 1;
		}
		
		String vRate = utils.rsInt( rate_num );
		

		
		if ( pid > 0 ) {
	 		Intent pWindow2 = new Intent(this, recipe_public_submit.class);
	 		// MODE 2 is rating, 3 is reporting and 1 is submission; all return under RET_SUBMIT.
	 		pWindow2.putExtra("MODE", 2);  
	 		pWindow2.putExtra("ID",  pid);
	 		pWindow2.putExtra("RATE",  vRate);
	 		pWindow2.putExtra("COMMENT",  comment);
	 		startActivityForResult(pWindow2, RET_SUBMIT);
		} else {
			message( "Error submitting recipe!" );
		}		
	}
	
	
	
    // ********************************************************************************************************
	private   void    	recipe_report() {
		// The selected reason's 0-based row index is sent as-is, e.g. "Incomplete" sends "1".
		String data[] = {  "Profanity", "Incomplete", "Inappropriate"};
		
		mDbHelper.write_context( this );
  	   
		Intent pWindow = new Intent(this, Utilities_popup.class);
		pWindow.putExtra("MODULE", THIS_TAB);
		pWindow.putExtra("RETURNTO", RET_REPORT);
		pWindow.putExtra("TITLE", "Report Recipe");
		pWindow.putExtra("SUBTITLE", "Enter comment, if any, then select rating to submit.");
		pWindow.putExtra("DATA_ARRAY", data);
		pWindow.putExtra("DEFAULT", "");
		pWindow.putExtra("ADDFIELD", true);
		pWindow.putExtra("ADDFIELDTEXT", "Comment");
		
		// The chosen reason arrives in popup_return under RET_REPORT.
		startActivityForResult(pWindow, RET_REPORT);  		
	}

	
	private void recipe_report_pt2( int report_rc, String comment ) {
		// Reporting also needs a positive community id, otherwise the error message is shown.
		int pid = utils.rInt( loc_gt_id ); 

		String vRate = utils.rsInt( report_rc );
		
		if ( pid > 0 ) {
	 		Intent pWindow2 = new Intent(this, recipe_public_submit.class);
	 		pWindow2.putExtra("MODE", 3);  
	 		pWindow2.putExtra("ID",  pid);
	 		pWindow2.putExtra("RATE", vRate);
	 		pWindow2.putExtra("COMMENT",  comment);
	 		startActivityForResult(pWindow2, RET_SUBMIT);
		} else {
			message( "Error reporting recipe!" );
		}		
	}
	

	//	**************************************************************************************************
	//  pause.  generic ok
	// *****************************************************************************************************
	public void pause( String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(text);
		// A null listener just dismisses the dialog on OK.
		builder.setPositiveButton("OK", null);
		builder.show();    	
	}
}
