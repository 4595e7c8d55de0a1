/*
 * Imports recipes passed in as one "DATA" string extra, with records separated by "~", fields by
 * "|", and the first field naming the record type. initControls splits the string into vData, and
 * load_recipe walks those lines from CURRENT_LINE. It writes headers, directions, ingredients and
 * nutrition rows, attaching each detail row to the header id held in loc_id. When a header's name
 * matches a stored recipe, the scan pauses and a four-choice dialog resumes it through
 * dialog_return, which calls load_recipe again. At the end, the errors collected by addError or
 * the count of loaded recipes are shown in an alert and the activity finishes.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class recipe_public_import extends Activity {
	
	private myjdb mDbHelper;
	private Utilities utils;
	private Button btnLeft;
	private Button btnRight;
	private TextView btnTitle;
	
	/**
	 * Fields of the line load_recipe parsed last; after a pause on a duplicate header this still
	 * holds that header, which dialog_return's "Add Duplicate Name" choice writes.
	 */
	private String [] vFields;
	
	/**
	 * Index in vData where load_recipe starts; set just past a header that opened the duplicate
	 * dialog so the scan resumes after it.
	 */
	private int CURRENT_LINE = 0;
	/**
	 * Counts headers written by addRecipeHeader plus recipes chosen for replacement in
	 * dialog_return.
	 */
	private int LOADED = 0;
	/**
	 * Accumulated error text; ERRORS_NAME is set by the first error and never cleared here, so the
	 * "Errors in recipe" heading with its name appears only once.
	 */
	private String ERRORS = "";
	private String ERRORS_NAME = "";
	/**
	 * Id that detail rows are attached to; "0" makes load_recipe skip detail rows until the next
	 * header.
	 */
	private String loc_id = "";
	/**
	 * Name from the latest header with at least four fields; addRecipeHeader and addError read it.
	 */
	private String loc_name = "";
	private ArrayList<String> vData = new ArrayList<String>();
	
	String vDataString = "";
	int vCOUNT = 0;

	
    private static final int M_HELP      = Menu.FIRST;
    private static final int M_DUPLICATE = Menu.FIRST +1;
    
    private static final int START = 0;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.recipe_import);
	    
       	Bundle extras = getIntent().getExtras(); 
    	if (extras != null) {
    		vDataString = extras.getString("DATA"); 
    	}
    	
    	// With no data the activity finishes before the database is opened or any view is touched.
    	if (vDataString == null || vDataString.length() == 0){
    		exit_module();
    		return;
    	}
		// The database must be open before initControls, because initControls ends by calling
		// load_recipe, which queries it.
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
	    initControls();
  }
	
	private void initControls() {
		String [] vLines;
		
		// Each "~"-separated record becomes one entry; "rcph|..~rcpi|.." gives two, and
		// String.split drops trailing empty pieces.
		vLines = vDataString.split("~");
		for (int xx=0; xx < vLines.length; xx++){
			vCOUNT++;
			vData.add(vLines[xx]);
		}
		
		btnTitle = (TextView) this.findViewById(R.id.btnTitle);
		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		btnRight = (Button) this.findViewById(R.id.btnRight);
		
		TextView MessView = (TextView) this.findViewById(R.id.tvMessage);
		
		btnLeft.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				left_button();
			}
		});

		btnRight.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				right_button();
			}
		});

		
		btnLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
		btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
		btnTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
		
		// This text stays on screen only when load_recipe ends with no errors and nothing loaded,
		// since that is the one outcome where the activity does not finish.
		MessView.setText("Problems accessing network!");
		
		btnLeft.setText("Back");
		btnRight.setText("");
		btnTitle.setText("Load Recipes");
		
		// The import runs straight from onCreate, with no user action needed.
		load_recipe();
	}
	
	/**
	 * Starts the zalert activity with the message text; the extra values are passed as they stand.
	 */
	private void showMess(String vMess){
    	Intent myIntent = new Intent(this, zalert.class);
    	myIntent.putExtra("alert_how", 5);
    	myIntent.putExtra("alert_string", vMess);
		myIntent.putExtra("alert_back", true);
    	startActivity(myIntent);
  }
	
	private void load_recipe() {
		String  vLine = "";
		
		for (int ii = CURRENT_LINE; ii < vData.size(); ii++){
			vLine = vData.get(ii);
			// Blank lines and lines made only of one to three commas are skipped.
			if (vLine.length() == 0 || vLine.equals(",")|| vLine.equals(",,")|| vLine.equals(",,,")){
				continue;
			}
			
			// The pipe is escaped because split takes a regular expression; a line with fewer than
			// two fields, such as "rcph", is skipped.
			vFields = vLine.split("\\|");
			if (vFields.length < 2){
				continue;
			}
			
			String vType = vFields[0].trim();

			if (vType.equals("rcph")){
				// A header too short to hold a name goes straight to addRecipeHeader, which records
				// the length error.
				if (vFields.length < 4){
					addRecipeHeader(vFields);
					continue;
				}
				loc_name = vFields[3].trim();
				String vName = loc_name.trim();
				// Single quotes are doubled so the name fits in the SQL literal: O'Brien becomes
				// O''Brien.
				vName = vName.replaceAll("'", "''");	
				int locID = mDbHelper.dbio_ret_int("select _id from rcph  where rcph_name like '" + vName + "'" );

				// On a match, the loop stops and the dialog's button handler continues the import
				// later from CURRENT_LINE.
				if (locID > 0){
					CURRENT_LINE = ii + 1;
					loc_id = Integer.toString(locID);
					show_dialog(loc_name, "already exists!", "Replace it", "Add Duplicate Name", "Ignore it", "Cancel");
					return;
				}
				addRecipeHeader(vFields);
			}else if (loc_id.equals("0")){
				// Details of a header that was not written or was ignored are skipped.
			}else if (vType.equals("rcpd")){
				addRecipeDirections(vFields);
			}else if (vType.equals("rcpi")){
				addRecipeIngredient(vFields);
			}else if (vType.equals("nut")){
				addRecipeNutrition(vFields);
			}

		}
		// Errors take precedence over the loaded count; if there are neither, the activity stays
		// open.
		if (ERRORS.length() > 0){
			showMess("Errors Found\n" + ERRORS);
			exit_module();
		}else{
			if (LOADED > 0){
				showMess(LOADED + " Recipes loaded!");
				exit_module();
			}
		}
	}
	
	private void addError(String vError){
		if (ERRORS_NAME.length() == 0){
			ERRORS_NAME = "Errors in recipe:\n" + loc_name;
			ERRORS = ERRORS + "\n" + ERRORS_NAME;
		}
		ERRORS = ERRORS + "\n" + vError;
	}

	private void left_button() {
		exit_module();
	}
	private void right_button() {
		
	}

	
	/* Create the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, M_HELP, 0, "Help");
        return true;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case M_HELP:
                menu_help();
        		break;
        }

		return false;
    }
    
	private void menu_help(){
		Intent myIntent1 = new Intent(this, help.class);
    	myIntent1.putExtra("HHOW", 1);
    	myIntent1.putExtra("HFILE", "h_recipe_import");
    	myIntent1.putExtra("HTITLE", "Recipe Import");
    	startActivity(myIntent1);
	}
	
	/**
	 * Writes one header row and makes its id the target for the detail rows that follow. loc_id is
	 * reset to "0" first, so a rejected header causes its details to be skipped. A header needs at
	 * least 14 fields; index 2 is not read, and url, rating, photo and gt_id are left empty.
	 */
	private void addRecipeHeader(String [] vFields){
		final int MODE_ADD = 1;
		
		String rcph_rcph_number = "";
		String rcph_name = "";
		String rcph_link = "";
		String rcph_category = "";
		String rcph_sub_category = "";
		String rcph_type = "";
		String rcph_link_type = "";
		String rcph_yield_no = "";
		String rcph_yield_per = "";
		String rcph_servings = "";
		String rcph_serving_size = "";
		String rcph_source= "";
		String rcph_url= "";
		String rcph_rating= "";
		String rcph_rating_who= "";
		String rcph_photo= "";
		String rcph_link1= "";
		String rcph_created_date= "";
		String rcph_gt_id= "";
		
		loc_id = "0";
		if (vFields.length < 14){
			addError("incorrect header length=" + vFields.length);
			return;
		}
		
		rcph_rcph_number = vFields[1];
		rcph_name = vFields[3];
		rcph_link = vFields[4];
		rcph_category = vFields[5];
		rcph_sub_category = vFields[6];
		rcph_type = vFields[7];
		rcph_link_type = vFields[8];
		rcph_yield_no = vFields[9];
		rcph_yield_per = vFields[10];
		rcph_servings = vFields[11];
		rcph_serving_size = vFields[12];
		rcph_source = vFields[13];

		rcph_created_date = utils.today(); 

		// This tests loc_name, which load_recipe took from the trimmed field 3, not rcph_name.
		if (loc_name.length() == 0){
			addError("No recipe header found!");
			return;
		}

		// Adds the header with MODE_ADD; the id it returns becomes loc_id for the following detail
		// rows.
		long vRet = mDbHelper.manage_rcph(
				MODE_ADD, 
				loc_id, 
				rcph_rcph_number, 
				rcph_name, 
				rcph_link, 
				rcph_category, 
				rcph_sub_category, 
				rcph_type, 
				rcph_link_type, 
				rcph_servings, // manage_rcph takes the servings here
				"", // rcph_updated 
				rcph_yield_no, 
				rcph_yield_per, 
				rcph_servings, 
				rcph_serving_size, 
				rcph_source, 
				rcph_url, 
				rcph_rating, 
				rcph_rating_who, 
				"C",
				rcph_photo,
				rcph_link1,
				rcph_created_date,
				rcph_gt_id
				);
			
			loc_id = Long.toString(vRet);
			
		// A positive id has any existing detail rows removed before new ones arrive, and counts as
		// loaded.
		if (vRet > 0){
			clear_recipe(loc_id);
			LOADED++;
		}
	}
	
	/**
	 * Removes all detail rows of a recipe. The rcpil rows go first because their subquery finds
	 * them through rcpi rows, which the next statement deletes. Nutrition rows are limited to type
	 * 'R', the type addRecipeNutrition writes.
	 */
	private void clear_recipe(String vID){
		mDbHelper.dbio_raw("delete from rcpil " +
				" where exists  ( select * from rcpi, rcph " +
				" where rcpi_link = " + loc_id + 
				"  and  rcpil_link = rcpi._id  and rcph_gt_id is not null)");

		mDbHelper.dbio_raw("delete from rcpi where rcpi_link = " + vID);
		mDbHelper.dbio_raw("delete from rcpd where rcpd_link = " + vID);	
		mDbHelper.dbio_raw("delete from nutrition where nut_type = 'R' and nut_link = " + vID);	
	}
		
	
	/**
	 * Needs at least 9 fields; index 2 is not read, and index 6 supplies both the serving size and
	 * the measure link.
	 */
	private void addRecipeIngredient(String [] vFields){
		
		String rcpi_qty = "";
		String rcpi_name = "";
		String rcpi_sort = "";
		String rcpi_name_link = "";
		String rcpi_measure_link = "";
		String rcpi_serving_size= "";
		String rcpi_serving_qty= "";
		String rcpi_notes= "";

		if (vFields.length < 9){
			addError("incorrect ingredient length=" + vFields.length);
			return;
		}
		rcpi_name = vFields[1].trim();
		rcpi_sort = vFields[3].trim();
		rcpi_qty = vFields[4].trim();
		rcpi_serving_qty = vFields[5].trim();
		rcpi_serving_size = vFields[6].trim();
		rcpi_measure_link = vFields[6].trim();
		rcpi_notes = vFields[7].trim();
		rcpi_name_link = vFields[8].trim();
		
		// An empty or "0" serving quantity is worked out from the plain quantity by
		// convertRecipeQuantity.
		if (rcpi_serving_qty.length() == 0 || rcpi_serving_qty.equals("0")){
			rcpi_serving_qty = utils.convertRecipeQuantity(rcpi_qty);
		}

		// A unit name not yet in lrecipe under type UNITS (lookup returns 0) is inserted before
		// the ingredient that uses it.
		int lID = mDbHelper.dbio_rlookup("select _id from lrecipe where lrecipe_type = 'UNITS' and lrecipe_name = '" + rcpi_name_link.replaceAll("'", "''") +"'");

		if (lID == 0){
			mDbHelper.insert_lrecipe("UNITS",rcpi_name_link, "V");
		}
			
		mDbHelper.dbio_rcpi(
				true, 
				"0", 
				"0",
				loc_id,
				rcpi_sort,
				"",
				rcpi_name,
				rcpi_qty, 
				rcpi_serving_qty,
				rcpi_serving_size,
				rcpi_measure_link,
				rcpi_name_link,
				"", 
				"", 
				rcpi_notes);
	}
	/**
	 * Needs at least 4 fields: the sort key is at index 2 and the text at index 3, and index 1 is
	 * not read.
	 */
	private void addRecipeDirections(String [] vFields){
		String rcpd_instruction = "";
		String rcpd_sort = "";

		if (vFields.length < 4){
			addError("incorrect directions length=" + vFields.length);
			return;
		}		

		rcpd_sort = vFields[2];
		rcpd_instruction = vFields[3];

		
		mDbHelper.dbio_rcpd(
				true, 
				"0", 
				"0", 
				loc_id, 
				rcpd_sort, 
				rcpd_instruction);
		
	}
	
	/**
	 * Needs at least 20 fields; indexes 2 to 19 map to the nutrient values in order, and the row
	 * is stored with type "R" against the header id converted by rInt.
	 */
	private void addRecipeNutrition(String [] vFields){
		String nut_type = "";
		String nut_category = "";
		String nut_cup = "";
		String nut_servings = "";
		String nut_serving_size = "";
		String nut_size = "";
		String nut_calories = "";
		String nut_fat = "";
		String nut_fat_sat = "";
		String nut_fat_mono = "";
		String nut_fat_poly = "";
		String nut_cholesterol = "";
		String nut_sodium = "";
		String nut_potassium = "";
		String nut_carbohydrate = "";
		String nut_fiber = "";
		String nut_solvable = "";
		String nut_sugar = "";
		
		if (vFields.length < 20){
			addError("incorrect nutrition length=" + vFields.length);
			return;
		}
		
		nut_type = vFields[2];
		nut_category = vFields[3];
		nut_cup = vFields[4];
		nut_servings = vFields[5];
		nut_serving_size = vFields[6];
		nut_size = vFields[7];
		nut_calories = vFields[8];
		nut_fat = vFields[9];
		nut_fat_sat = vFields[10];
		nut_fat_mono = vFields[11];
		nut_fat_poly = vFields[12];
		nut_cholesterol = vFields[13];
		nut_sodium = vFields[14];
		nut_potassium = vFields[15];
		nut_carbohydrate = vFields[16];
		nut_fiber = vFields[17];
		nut_solvable = vFields[18];
		nut_sugar = vFields[19];

		int nut_link = mDbHelper.rInt(loc_id);
		
		mDbHelper.manage_nutrition(
				0, 
				"R", 
				nut_link,
				nut_type, 
				nut_category, 
				nut_cup, 
				nut_servings, 
				nut_serving_size,
				nut_size,
				nut_calories, 
				nut_fat, 
				nut_fat_sat, 
				nut_fat_mono,
				nut_fat_poly,
				nut_cholesterol,
				nut_sodium,
				nut_potassium,
				nut_carbohydrate,
				nut_fiber,
				nut_solvable,
				nut_sugar
				);
	}
	
	
	
	/**
	 * Builds the duplicate-recipe dialog. Its four buttons pass codes 1 to 4 to dialog_return and
	 * then dismiss the dialog, so the import continues only through that callback.
	 */
	private void show_dialog( String string1, String messages, String prompt1, String prompt2, String prompt3, String prompt4) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.recipe_dialog);
		dialog.show();

		TextView title = (TextView) dialog.findViewById(R.id.title1);
		title.setText(string1);

		TextView title2 = (TextView) dialog.findViewById(R.id.title2);
		title2.setText(messages);

		Button dp1 = (Button) dialog.findViewById(R.id.btn_prompt1);
		Button dp2 = (Button) dialog.findViewById(R.id.btn_prompt2);
		Button dp3 = (Button) dialog.findViewById(R.id.btn_prompt3);
		Button dp4 = (Button) dialog.findViewById(R.id.btn_prompt4);

		dp1.setText(prompt1);
		dp2.setText(prompt2);
		dp3.setText(prompt3);
		dp4.setText(prompt4);

		dp1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog_return(1);
				dialog.dismiss();

			}
		});

		dp2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog_return(2);
				dialog.dismiss();

			}
		});

		dp3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog_return(3);
				dialog.dismiss();

			}
		});

		dp4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				dialog_return(4);
				dialog.dismiss();
			}
		});

	}

	/**
	 * Code 1 keeps the stored header, clears its details so the incoming ones replace them, and
	 * counts it as loaded. Code 2 writes the paused header as a new recipe, and code 4 ends the
	 * import. Codes 1 to 3 resume load_recipe from CURRENT_LINE.
	 */
	private void dialog_return(int vWHO) {
		if (vWHO == 1) {
			LOADED++;
			clear_recipe(loc_id);
			load_recipe();
		}else if (vWHO == 2) {
			loc_id = "0";
			addRecipeHeader(vFields);
			load_recipe();
		}else if (vWHO == 3) {
			// Ignore: the existing recipe is kept and the details that follow are skipped.
			loc_id = "0";
			load_recipe();
		}else if (vWHO == 4) {
			exit_module();
		}
	}
	
    /**
     * Back finishes the activity through exit_module with RESULT_OK.
     */
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		exit_module();
    		return false;
    	}

    	return false;
    }

	/**
	 * Returns RESULT_OK with an empty bundle, so the caller gets no message from this activity.
	 */
	private void exit_module() {

		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	private void message(String vx) {
		mDbHelper.message(vx);
	}
}
