/*
 * Lets the user pick the recipe for one meal entry (a wmm row) and saves the choice through the
 * database helper before closing. onCreate reads the entry ids and the mode from the intent
 * extras, and loads the existing row when the mode is above zero. With mode 0 it first asks for a
 * meal type; that pick comes back through popup_return into setMtype, which sets the meal filter
 * and fills the list. The filter buttons build choice lists and record which filter is open in
 * POP_WHAT, so the shared popup result can reach setPopupFilter, which rebuilds the recipe query
 * in fillData. Tapping a row saves and exits; SAVE stores the typed note with whatever recipe id
 * is current.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class menus_addmeal  extends Activity implements
AdapterView.OnItemSelectedListener {

	/**
	 * Request codes. RET_SELECT_MEAL and RET_POPUP are sent as RETURNTO by popup_module and are
	 * the cases popup_return switches on. RET_RECIPE is used when opening the recipe view.
	 */
	private final int RET_RECIPE = 5;
	private final int RET_SELECT_MEAL = 2;
	private final int RET_POPUP = 3;
	
	// database helper class
	private myjdb mDbHelper;
	private Utilities utils;

	ListView myListView;
	/**
	 * Holds the current list query. Row clicks read from it by position, so it must be the same
	 * cursor the adapter shows; fillData replaces both together.
	 */
	Cursor my_Cursor;
	/**
	 * The meal type's lmenu id as a string, made by utils.rsInt from the lookup, and copied into
	 * v_wmm_type for saving.
	 */
	String v_mtype;
	/**
	 * Which filter popup is open: 1 meal type, 2 cuisine, 3 main ingredient, 4 quick meal. It is
	 * needed because all four return under the same RET_POPUP code.
	 */
	private int POP_WHAT = 0;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
	/**
	 * Set only when the intent carries extras; without them onCreate finishes the activity at
	 * once.
	 */
	boolean bfContinue = false;
	private Button btnFind, btnMealType,btnCuisine,btnMainIng,btnQuickMeal;
	private EditText etSearch,etNote;
	
	private String displayFont = "2";
	/**
	 * Fields of the wmm row being edited. When MODE is above zero, LoadRec fills them before the
	 * controls are built.
	 */
	int v_wmm_rcph_id = 0;
	String v_wmm_checked, v_wmm_note, v_wmm_type;
	int v_wmm_wmd_link, v_wmm_wmh_link, v_wmm_id;
	/**
	 * Filter values. "Any" (or "All" for the quick meal filter) adds no condition in fillData or
	 * pop_string. ckQuickMeal starts as "Recipes", so the first list leaves out rows whose
	 * rcph_misc1 is 'V'.
	 */
	private String ckMeal = "Any",ckCusine="Any", ckMainIng="Any", ckQuickMeal="Recipes";
	

	int displaySize = 18;
	boolean bfBold = false;
	
	/**
	 * Taken from the "MODE" extra and passed unchanged to every manage_wmm call. 0 makes onCreate
	 * ask for a meal type first; above zero loads the existing entry.
	 */
	private int MODE = 0;
	/**
	 * _id of the 'Direct Entry' recipe row, found or created in initControls. It is used whenever
	 * no recipe id has been set.
	 */
	int RECIPE_DIRECT_ENTRY = 0;
	/**
	 * Limits the "Meal type set to" message to the first successful setMtype.
	 */
	private boolean bfMEALTYPE = false; 
	/**
	 * SEARCH_STRING is the text filter for fillData, where empty means none. SEARCH_MODE records
	 * whether the search bar is showing, so sub_search can toggle it.
	 */
	private String SEARCH_STRING = "";
	private boolean SEARCH_MODE = false;
	
	/**
	 * True when some activity can handle speech recognition; it decides whether the voice button
	 * shows in the search bar.
	 */
	private boolean bfVoice = false;
	/**
	 * Shared choice list. The popup_ builders fill it just before popup turns it into an array.
	 */
	private ArrayList<String> lMenu = new ArrayList<String>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.menus_addmeal);
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			v_wmm_id = extras.getInt("WMM_ID");
			v_wmm_wmd_link = extras.getInt("WMD_LINK");
			v_wmm_wmh_link = extras.getInt("WMH_LINK");
			int iMode = extras.getInt("MODE");
			logmess("passed: mode=" + iMode + " v_wmm_id =" + v_wmm_id 
					+ " v_wmm_wmd_link=" + v_wmm_wmd_link  + " v_wmm_wmh_link =" + v_wmm_wmh_link);
			
			if (iMode > 0){
			   	this.MODE = iMode;
			   	// LoadRec must run before initControls, because initControls writes v_wmm_note
			   	// into the note field.
			   	this.LoadRec( v_wmm_id );  //load record information
			}
			this.bfContinue = true;
			
		}
		if ( this.bfContinue) {
			initControls();
			if ( MODE == 0){
				this.add_meal_type();
			} else {
				// When editing, the list opens with the default filters and scrolls to the recipe
				// this entry already points to (see fillData).
				this.fillData(v_wmm_id);
			}
		} else {
			// exit module
			this.exit_module();
		}
	}

	private void initControls() {
        // Find RECIPE_DIRECT_ENTRY value
        RECIPE_DIRECT_ENTRY = mDbHelper.dbio_ret_int("select _id from rcph where rcph_name = 'Direct Entry'" );
        // A result of 0 or less is taken to mean no such row exists. One is inserted and the query
        // repeated, so later saves have a recipe id to fall back to.
        if ( RECIPE_DIRECT_ENTRY <= 0 ){
        	mDbHelper.dbio_raw("insert into rcph values( null,'','Direct Entry','user entered menu item','','','','',0,0,0,0,0,'V','','','','','','','', 'S' )");
        	RECIPE_DIRECT_ENTRY = mDbHelper.dbio_ret_int("select _id from rcph where rcph_name = 'Direct Entry'" );
        }

        TextView tvLabel = (TextView)findViewById( R.id.btnTitle );
		
		Button btnBack = (Button)findViewById( R.id.btnArrowLeft );
		Button btnSave = (Button)findViewById( R.id.btnOk );
		btnBack.setVisibility( View.VISIBLE );
		btnSave.setVisibility( View.VISIBLE );
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save_record();
			}
		});
	       
        // The title bar colour comes from the "Interface Settings" setting.
        int iColor = mDbHelper.pop_settings_int("Interface Settings", "M" );
        utils.setTitleColor( getWindow().getDecorView().getRootView(), iColor, R.drawable.zgrad_menu );   
		
        tvLabel.setText( "Select Recipe" );
		
        btnFind = (Button) findViewById(R.id.btnFind);
        btnFind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sub_search();
			}
        	
        });
   
        btnMealType = (Button) findViewById(R.id.xmlMealType);
        btnMealType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_meal_type();				
			}
        });
        
        btnCuisine = (Button) findViewById(R.id.xmlCuisine);
        btnCuisine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_cuisine();				
			}
        });
        
        btnMainIng = (Button) findViewById(R.id.xmlMainIng);
        btnMainIng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup_main_ing();				
			}
        });
        // A long press on any of the three filter buttons resets that filter to "Any" and
        // refreshes the list without opening the popup.
        btnMealType.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setPopupFilter(1,"Any");
				return true;
			}
        });
        btnCuisine.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setPopupFilter(2,"Any");
				return true;
			}
        });
        btnMainIng.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setPopupFilter(3,"Any");
				return true;
			}
        });
        
        btnQuickMeal = (Button) findViewById(R.id.btnQuickMeal);
        btnQuickMeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_quick_meal();
			}
        	
        });

        Button btnHelp = (Button) findViewById(R.id.btnOptions);
        btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runOptions();				
			}
        });

        myListView = (ListView) findViewById(R.id.my_ListView);
        // A tap on a row saves that recipe for the entry and closes (onClicked). A long press goes
        // to onClickedLong, which also saves and closes.
        myListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				onClicked(position, id);
			}
		});
        
        myListView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				onClickedLong(position, id);
				return true;
			}
        	
        });

        TextView tvTypeName = (TextView)findViewById( R.id.tvName );
        // In MODE 0, v_mtype is still null at this point; setMtype writes the label later.
        tvTypeName.setText( v_mtype );
		
		// font size for list
        displayFont = mDbHelper.pop_font();        
        //set v_wmm_note
        etNote = (EditText)findViewById( R.id.etNote );
        etNote.setText( v_wmm_note );
        
        // check to see if voice is available...
        PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

		// Any activity that answers ACTION_RECOGNIZE_SPEECH counts as voice being available.
		if (activities.size() != 0){
			// voice available
			bfVoice = true;
		}
		
	}

	/**
	 * Builds extra WHERE conditions for the choice queries from every filter except the one
	 * numbered i. Each popup then offers only values that exist alongside the other active
	 * filters. Example: with ckMeal 'Dinner', ckCusine 'Italian' and ckMainIng 'Any',
	 * pop_string(2) gives " and rcph_meal_type = 'Dinner'" and pop_string(1) gives " and
	 * rcph_cuisine = 'Italian'". Passing 4 also adds an lmenu_type condition.
	 */
	private String pop_string( int i ){
		String ret = "";
		if ( i != 1 ){
			if (this.ckMeal.length() > 0 && !this.ckMeal.equals("Any")) {
				ret = " and rcph_meal_type = '" + this.ckMeal + "'";
			}
		}
		if ( i != 2 ){
			if (this.ckCusine.length() > 0 && !this.ckCusine.equals("Any")) {
				ret += " and rcph_cuisine = '" + this.ckCusine + "'";
			}
		}
		if ( i != 3) {
			if (this.ckMainIng.length() > 0 && !this.ckMainIng.equals("Any")) {
				ret += " and rcph_main_ing = '" + this.ckMainIng + "'";
			}
		}
		if ( i == 4) {
			ret += " and lmenu_type = 'MTYPE'";
		}
		
		return ret;		
	}
	
	// popup of meal type
	private void popup_meal_type() {
		lMenu.clear();
		lMenu.add("Any");
		// Lists the distinct meal types from rcph, with 'Any' first and 'Meals for Menus Only!'
		// last. fillData recognises that last text and filters on rcph_use = 'M' instead.
		String qry = "select distinct rcph_meal_type  from rcph where rcph_meal_type not in ('Any','')" + pop_string(1);
		Cursor c = mDbHelper.dbio_rselect( qry );
		if (c.moveToFirst()) { // add existing categories to array list.
			do {
				lMenu.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		lMenu.add("Meals for Menus Only!");
		popup( 1 );
	}

	private void popup_cuisine() {
		lMenu.clear();
		lMenu.add("Any");
		String qry = "select distinct rcph_cuisine  from rcph where rcph_cuisine not in ('Any','')" + pop_string(2);
		Cursor c = mDbHelper.dbio_rselect( qry );
		if (c.moveToFirst()) { // add existing categories to array list.
			do {
				lMenu.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		popup( 2 );
	}
    
	private void popup_main_ing() {
		lMenu.clear();
		lMenu.add("Any");
		String qry = "select distinct rcph_main_ing  from rcph where rcph_main_ing not in ('Any','')" + pop_string( 3 );
		Cursor c = mDbHelper.dbio_rselect( qry );
		if (c.moveToFirst()) { // add existing categories to array list.
			do {
				lMenu.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		popup( 3 );
	}
	
	/**
	 * Fixed choices with no query. fillData matches the chosen text literally, so these strings
	 * must stay in step with it.
	 */
	private void popup_quick_meal(){
		lMenu.clear();
		lMenu.add("All");
		lMenu.add("Recipes");
		lMenu.add("Quick Meal");
		popup( 4 );
	}
	
	// show array list in a pick list.
	private void popup (int whatFlag){
		// whatFlag 4 keeps the plain "Select " title. POP_WHAT is set before the popup starts so
		// popup_return knows which filter the returned text belongs to.
		String sMessage = "Select ";
		if ( whatFlag == 1){
			sMessage = "Filter Meal Type";
		} else if  ( whatFlag == 2){
			sMessage = "Filter Cuisine Type";
		} else if  ( whatFlag == 3){
			sMessage = "Filter Main Ingredient";
		}
		
		String[] array = lMenu.toArray(new String[lMenu.size()]);  
		POP_WHAT = whatFlag;
		popup_module( RET_POPUP, sMessage, array, "" );		
	}
	
	/**
	 * Flags 1 to 4 pick the filter whose value and button label change; any other flag changes
	 * nothing but still refreshes. Passing -1 to fillData means no row is scrolled to.
	 */
	private void setPopupFilter( int flag, String value ){
		if ( flag == 1){
			this.ckMeal = value;
			this.btnMealType.setText( value );
		} else if ( flag == 2){
			this.ckCusine = value;
			this.btnCuisine.setText( value );	
		} else if (flag == 3) {
			this.ckMainIng = value;
			this.btnMainIng.setText( value );
		} else if (flag == 4){
			this.ckQuickMeal = value;
			this.btnQuickMeal.setText( value );
		}
		//refresh screen
		this.fillData( -1 );
	}
	
	private void add_meal_type(){
		// The choices are active MTYPE names from lmenu, ordered by lmenu_misc1 and then by name.
		// The pick comes back under RET_SELECT_MEAL.
		String[] list = mDbHelper.dbio_ret_string_array(" distinct lmenu_name", "lmenu_name", "lmenu", "lmenu_type = 'MTYPE' and lmenu_name != '' and lmenu_active = 'V'", "lmenu_misc1, lmenu_name", null );
		popup_module( RET_SELECT_MEAL, "Select Meal", list, "");
	}
	
	private void setMtype( String s_m_type ) {
		// Checks whether any recipe has this meal type or 'Any'. If so, set_mtype stores the type
		// and also makes it the meal filter. If not, only the stored type changes and the list
		// stays unfiltered by meal. In both cases the list is refilled and the one-time hint may
		// show.
		String select_string = "";

		if (s_m_type.length() == 0){
			this.exit_module();
		}
		select_string = "select _id from rcph where rcph_meal_type = \"" + s_m_type + "\" or rcph_meal_type = \"Any\"";
		
		if (mDbHelper.data_exists(select_string)) {
			set_mtype( s_m_type );
			
			TextView tvTypeName = (TextView) findViewById(R.id.tvName);
			tvTypeName.setText(s_m_type);
			if ( !this.bfMEALTYPE ){
				this.message("Meal type set to " + s_m_type);
				this.bfMEALTYPE = true;
			}
		} else {
			// The entry still takes the chosen type; only the recipe filter is left as it was.
			v_mtype = utils.rsInt( mDbHelper.dbio_lookup( "lmenu", "lmenu_name", s_m_type) );
			v_wmm_type = v_mtype;
			this.message("No reipes found for " + s_m_type + "\ndisplaying all recipes!");
		}
		//refresh screen
		this.fillData( -1 );
		this.show_hint();
	}
	
	private void set_mtype( String s_m_type ){
		// Looks up the lmenu id of the name and keeps it as a string in v_mtype and v_wmm_type.
		// setPopupFilter(1) then sets the meal filter and refreshes the list.
		int index = mDbHelper.dbio_lookup( "lmenu", "lmenu_name", s_m_type);
		v_mtype = utils.rsInt( index );
		v_wmm_type = v_mtype;
		this.setPopupFilter( 1, s_m_type );
	}

	/**
	 * Fill out data adapter to select recipe
	 */

	private void fillData( int select_id ) {
		int count;
		// select_string starts as ' where 1=1 ' so each filter can be appended as ' and ...'. The
		// meal filter replaces the string rather than appending to it, which is why it comes
		// first.
		String select_string = " where 1=1 ";
		String extra = "";

		if (ckMeal.length() > 0 && !ckMeal.equals("Any")) {
			// 'Meals for Menus Only!' filters on rcph_use = 'M' instead of a meal type. Any other
			// meal value also admits recipes typed 'Any'.
			if ( ckMeal.equals("Meals for Menus Only!")){
				select_string = " where 1=1 ";
				select_string += " and rcph_use = 'M'";
			} else {
				select_string = " where 1=1 " + " and rcph_meal_type in ( '"
						+ ckMeal + "', 'Any') ";
			}
		}
		
		if (ckCusine.length() > 0 && !ckCusine.equals("Any")) {
			select_string +=  " and rcph_cuisine = '" + ckCusine + "'";
		}
		if (ckMainIng.length() > 0 && !ckMainIng.equals("Any")) {
			select_string += " and rcph_main_ing = '" + ckMainIng + "'";
		}
		// "Recipes" keeps rows whose rcph_misc1 is not 'V'. "Quick Meal", or any other value
		// except "All", keeps only the 'V' rows.
		if ( ckQuickMeal.length() > 0 && !ckQuickMeal.equals("All")){
			if (ckQuickMeal.equals("Recipes")){
				select_string += " and rcph_misc1 !=" + "'V'";
			} else {
				select_string += " and rcph_misc1 ='V'";
			}
		}
		if (SEARCH_STRING.length() > 0) {
			// double any quotes so typed text cannot break out of the literal
			String search = SEARCH_STRING.replace("\"", "\"\"");
			extra = " and ( rcph_name like " + "\"%" + search + "%\"" + "  or rcph_desc like " + "\"%" + search + "%\"" + ")";
		}
		// The left join brings in the wmm row only when it points to this recipe and is the entry
		// being edited. So 'checked' (wmm._id) is non-null only on that recipe's rows. Example:
		// with v_wmm_id 12 linked to recipe 40, only recipe 40 has checked = 12. Rows are ordered
		// by rcph_use descending, then by name.
		String my_sql = " select wmm._id checked, rcph._id, rcph_name name, rcph_desc desc, rcph_use from rcph  left join wmm on ( wmm_rcph_id = rcph._id and wmm._id = " + v_wmm_id + " )" + select_string + extra + " order by rcph_use desc, rcph_name";
		
		my_Cursor = mDbHelper.dbio_rselect( my_sql );
		// The activity manages this cursor's lifecycle; exit_module also closes it.
		startManagingCursor(my_Cursor);

		// Name of field to pull data from
		String[] from = new String[] { "name", "desc" };
		// Field IDs to display data into
		int[] to = new int[] { R.id.text1, R.id.text2 };

		// set to adapter and display
		listDisplayAdapter adapter = new listDisplayAdapter(this,
				R.layout.found_row, my_Cursor, from, to);
		myListView.setAdapter(adapter);
		
		// With a select_id of 0 or more, walks the rows to the first whose checked value equals it
		// and scrolls there. In the example above, passing 12 scrolls to recipe 40.
		if ( select_id > -1 ){
			int cid = my_Cursor.getColumnIndex("checked");
			count = myListView.getCount();
			for ( int i =0; i < count; i++){
				my_Cursor.moveToPosition(i);
				int r_id = my_Cursor.getInt(cid);
				if ( r_id== select_id ){
					myListView.setSelection(i);
					break;
				}
			}
		}
		
	}

	public void onClicked(int position, long id) {
		// The list position maps straight to a cursor row because the adapter was built on this
		// same cursor.
		my_Cursor.moveToPosition(position);
		
		String v_wmm_name = my_Cursor.getString( my_Cursor.getColumnIndex("name"));
		v_wmm_rcph_id = my_Cursor.getInt( my_Cursor.getColumnIndex("_id") );

    	//set v_wmm_note
		v_wmm_note = etNote.getText().toString().trim();
		// The typed note passes through vS before it is saved.
		v_wmm_note = mDbHelper.vS( v_wmm_note );

		// A recipe id of 0 falls back to the Direct Entry recipe.
		if (v_wmm_rcph_id == 0) {
			v_wmm_rcph_id = this.RECIPE_DIRECT_ENTRY;
		}
		
		logmess("v_wmm_wmd_link=" + v_wmm_wmd_link  + " _wmm_wmd_link =" + v_wmm_wmh_link + " v_wmm_rcph_id=" + v_wmm_rcph_id);
		
		long iRet = mDbHelper.manage_wmm(MODE, v_wmm_id, v_wmm_wmh_link, v_wmm_wmd_link,
				v_wmm_type, v_wmm_rcph_id, "", v_wmm_note);

		// When adding a new entry (id 0), a positive return value is kept as v_wmm_id.
		if (v_wmm_id == 0 && iRet > 0){
			v_wmm_id = (int)iRet;
		}
		// check for direct entry
		if (v_wmm_name.equals("Direct Entry")){
			if ( v_wmm_note.length() == 0 ){
				if ( v_wmm_note.length() > 0 ){
					// just exit as they have entered something
					this.exit_module();
				} else {
					message("Enter meal and tap SAVE button!");
					fillData( -1 );				
				}
			} else {
				this.exit_module();
			}
		} else {		
			this.exit_module();
		}
	}

	protected void onClickedLong(int position, long id) {
		// Saves with entry id 0 and an empty note, passing v_wmm_wmd_link in both link positions,
		// then closes.
		v_wmm_rcph_id = my_Cursor.getInt( my_Cursor.getColumnIndex("_id") );
		
		mDbHelper.manage_wmm(MODE, 0, v_wmm_wmd_link, v_wmm_wmd_link,
				v_wmm_type, v_wmm_rcph_id, "", "");
		
		this.exit_module();
	}
	
	public void save_record(){
		// Falls back to the Direct Entry recipe when no recipe was chosen, and turns a null type
		// or note into an empty string. The note is then read again from the field, so the typed
		// text is what gets saved.
		if (this.v_wmm_rcph_id == 0) {
			this.v_wmm_rcph_id = this.RECIPE_DIRECT_ENTRY;
		}

		if (this.v_wmm_type == null){
			this.v_wmm_type = "";
		}

		if (this.v_wmm_note == null){
			this.v_wmm_note = "";
		}
		
		this.v_wmm_note = this.etNote.getText().toString().trim();
		
		// Saves with the current MODE and entry id, passing v_wmm_wmd_link in both link positions.
		mDbHelper.manage_wmm(MODE, v_wmm_id, v_wmm_wmd_link, v_wmm_wmd_link,
				v_wmm_type, v_wmm_rcph_id, "", v_wmm_note);

		this.exit_module();

	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		viewRecipe( position);
	}
	
	/**
	 * Rows whose rcph_use is 'S' have no recipe to show. Other rows open recipe_view in mode 5
	 * with the recipe id as a string. A null rcph_use counts as viewable, since it becomes "".
	 */
	private void viewRecipe( int position ){
		my_Cursor.moveToPosition(position);
		v_wmm_rcph_id = my_Cursor.getInt( my_Cursor.getColumnIndex("_id") );
		String type = my_Cursor.getString( my_Cursor.getColumnIndex("rcph_use") );
		
		if ( type == null ){
			type = "";
		}
		
		if ( type.equals("S") ){
			message("No recpie to view for that selection.");
		} else {
			// pass this value to next activity
			String in_rec_id = Integer.toString( v_wmm_rcph_id );
			Intent intent = new Intent(this, recipe_view.class);
			// open recipe detail mode=RecipeDetail
			intent.putExtra("mode", 5);
			intent.putExtra("recid", in_rec_id);
	
			// Go to detail recipe form.
			this.startActivityForResult(intent, RET_RECIPE);
		}
	}
	
	private void show_hint(){
		// The hint shows once. The setting is stored as "1" before help_hint starts, so a null,
		// empty or "0" value shows the hint and any other value skips it.
		String check = mDbHelper.pop_settings( "HINT_ADDMEAL", "S" );

		if ( check == null ){
			check = "";
		}
				
		if ( check.length() == 0 || check.equals("0") ){
			mDbHelper.put_settings("HINT_ADDMEAL", "1", "S" );
			Intent i;
			i = new Intent(this, help_hint.class);
			i.putExtra("HHOW", 1);
			i.putExtra("HFILE", "hh_addmeal");
			i.putExtra("HTITLE", "Add Meal");
			startActivity(i);
		}
	}
	
	private void runOptions() {
		Intent i;
		// Opens the help page for this screen.
		i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", "h_menus_addmeal");
		i.putExtra("HTITLE", "Menus Add Meal");
		startActivity(i);
	}
	
	private void LoadRec( int wmm_id ){
		
		// Copies the entry's links, type, recipe id, checked flag and note (wmm_misc1). If no row
		// has this id, the fields keep their earlier values.
		Cursor my_Cursor = mDbHelper.dbio_rselect("select * from wmm where _id = " + wmm_id);
		if (my_Cursor != null) {
			if (my_Cursor.moveToFirst()) {
				this.v_wmm_wmh_link = my_Cursor.getInt( my_Cursor.getColumnIndex( "wmm_wmh_link") );
				this.v_wmm_wmd_link = my_Cursor.getInt( my_Cursor.getColumnIndex( "wmm_wmd_link") );
				this.v_wmm_type = my_Cursor.getString( my_Cursor.getColumnIndex( "wmm_type") );
				this.v_wmm_rcph_id = my_Cursor.getInt( my_Cursor.getColumnIndex( "wmm_rcph_id") );
				this.v_wmm_checked = my_Cursor.getString( my_Cursor.getColumnIndex( "wmm_checked") );
				this.v_wmm_note = my_Cursor.getString( my_Cursor.getColumnIndex( "wmm_misc1") );				
			} 
		}
		my_Cursor.close();
	}
	
	private void sub_search(){

		etSearch = (EditText) findViewById(R.id.etSearch);
		Button btnVoice = (Button) findViewById(R.id.btnVoice);

		// Without a speech recogniser, the voice button is removed from the bar.
		if ( this.bfVoice ){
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

		if (this.SEARCH_MODE) {
			this.SEARCH_MODE = false;
			this.SEARCH_STRING = "";
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			findViewById(R.id.llMisc).setVisibility(View.VISIBLE);
			findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
			findViewById(R.id.svToolbar).setVisibility(View.VISIBLE);
			InputMethodManager keyboard = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			keyboard.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			//refresh screen
			this.fillData( -1 );
		} else {
			this.SEARCH_MODE = true;
			etSearch.setText("");
			etSearch.requestFocus();
			findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
			findViewById(R.id.llMisc).setVisibility(View.GONE);
			findViewById(R.id.llTitlebar).setVisibility(View.GONE);
			findViewById(R.id.svToolbar).setVisibility(View.GONE);
			findViewById(R.id.btnSearchAdd).setVisibility(View.GONE);

			// Cancel button
			Button btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
			btnSearchCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sub_search();
				}
			});

			InputMethodManager keyboard = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			keyboard.showSoftInput( etSearch, 0);
			this.get_search_text();
		}

	}
	
	private void get_search_text() {
		etSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String s_str = s.toString();
				// The search runs from the third character. Typing 'c' then 'h' leaves the list
				// alone; 'chi' filters it. Deleting back below three characters clears the search
				// and refills the list once.
				if (s_str.length() > 2) {
					SEARCH_STRING = s_str;
					fillData( -1 );
				} else {
					if (SEARCH_STRING.length() > 0) {
						// user delete characters, refresh.
						SEARCH_STRING = "";
						fillData( -1 );
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}
	
	/**
	 * Fire an intent to start the voice recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		// The recognizer's result comes back to onActivityResult under
		// VOICE_RECOGNITION_REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Puts the first match into etSearch. Setting the text fires the search watcher, so the
		// list filters when the text is longer than two characters. etSearch is checked because it
		// is only looked up in sub_search.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && !matches.isEmpty() && etSearch != null) {
				etSearch.setText(matches.get(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		// back key closes the module
		if( keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key closes the module through exit_module; this method returns false for
			// every key.
			exit_module();
			return false;
		}
		return false;
	}


	/**
	 * Builds each row itself from menus_addmeal_row in getView, reading name, desc and checked
	 * from the cursor at the row's position. It also exposes an AlphabetIndexer over the name
	 * column as scroll sections.
	 */
	private class listDisplayAdapter extends SimpleCursorAdapter implements
			SectionIndexer {
		private Context context;
		private Cursor cursor;

		public listDisplayAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);

			cursor = c;
			this.context = context;
			String font = displayFont;
			// The text size comes from the stored font setting; font code "3" also sets bfBold.
			displaySize = utils.getDisplaySize(font);

			if (font.equals("3")  ){
				bfBold = true;
			}
			int iName = c.getColumnIndex("name");
	        // construct indexer
	        alphaIndexer = new AlphabetIndexer(c, iName, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.menus_addmeal_row, null);
			}
				
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvDesc = (TextView) v.findViewById(R.id.tvDesc);
			ImageView ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
			TextView tvAge = (TextView) v.findViewById(R.id.tvAge);

			// set font size
			tvName.setTextSize(displaySize);
			// The description and age lines are 3 and 5 points smaller than the name; with a size
			// of 18 they are 15 and 13.
			tvDesc.setTextSize(displaySize - 3);
			tvAge.setTextSize(displaySize - 5);
		
			cursor.moveToPosition(position);
			String name = cursor.getString( cursor.getColumnIndexOrThrow("name"));
			String desc = cursor.getString( cursor.getColumnIndexOrThrow("desc"));
			// checked is wmm._id from the left join in fillData. It is non-null only on the recipe
			// linked to the entry being edited, which shows the checkbox as on.
			String bl_checked = cursor.getString( cursor.getColumnIndexOrThrow("checked"));
			String checked = "unselected";
			if ( bl_checked == null ) {
				bl_checked = "";
			} else {
				checked = "selected";
			}
			
	        // Tapping the name opens the recipe view, not the row click that saves, because the
	        // name view takes the click itself.
	        tvName.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	viewRecipe(position);
	            }
	        });
			
			
			if ( checked.equals( "selected")) {
				ivCheck.setImageResource(R.drawable.checkbox_on);
			} else {
				ivCheck.setImageResource(R.drawable.checkbox_off);
			}
			
			tvName.setText(name);
			tvDesc.setText(desc);
			
			// show age
			tvAge.setVisibility( View.GONE );
			if ( Shop.bfProKey ) {
				String age = mDbHelper.recipe_age ( name );
				if ( !age.equals("")){
					tvAge.setVisibility(View.VISIBLE);
					tvAge.setText( age ); 
				}
			}
			return v;
		}

       @Override
       public int getPositionForSection(int sectionIndex) {
               // The section methods pass straight through to alphaIndexer, so they follow the
               // cursor it was built on.
               return alphaIndexer.getPositionForSection(sectionIndex);
       }
       @Override
       public int getSectionForPosition(int position) {
               return alphaIndexer.getSectionForPosition(position);
       }
       @Override
       public Object[] getSections() {
               return alphaIndexer.getSections();
       }

       AlphabetIndexer alphaIndexer;
	}

	private void exit_module(){
		// Closes the list cursor, if one was opened, before finishing.
		if ( my_Cursor != null){
			my_Cursor.close();
		}
		finish();
	}
	

	private void message( String message ){
		// Messages are shown through the database helper.
		mDbHelper.message(message);
	}	
	
	private void logmess( String message ){
		// Logs only when myjdb.bfDEBUG is set.
		if ( myjdb.bfDEBUG ){
			Log.w("DEVLOG", "menus_addmeal: " + message );
		}
	}

	// start popup module
	private void popup_module( int what, String which_type, String[] a_type, String misc1 ){
		// Hands this activity to the helper before the popup starts. RETURNTO carries the code
		// that popup_return later switches on.
		mDbHelper.write_context( this );
		
		Intent i = new Intent( this, Utilities_popup.class);
		i.putExtra("MODULE", 51);
		i.putExtra("RETURNTO", what );
		i.putExtra("TITLE", which_type);
		i.putExtra("DATA_ARRAY", a_type );
		i.putExtra("DEFAULT", misc1 );
		i.putExtra("MODULE", 51);
		i.putExtra("COLORS", android.graphics.Color.WHITE );
		startActivity(i);		
	}

	protected void popup_return( int what, int result_code, String ret_string ){
		//goto correct function based on return code
		switch ( what ){
		case RET_SELECT_MEAL:{
			// select meal type
			this.setMtype( ret_string );
			break;
		}
		case RET_POPUP: {
			this.setPopupFilter( this.POP_WHAT, ret_string);
			break;
		}			
		}
	}

	/**
	 * Empty methods needed to satisfy OnItemSelectedListener.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	
}
