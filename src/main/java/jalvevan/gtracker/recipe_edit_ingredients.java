/*
 * An Android list screen for adding, editing, ordering and removing the ingredient rows (table
 * rcpi) of one recipe, tied to the recipe by rcpi_link. onCreate reads the recipe id, recipe name
 * and an optional ingredient id from the intent, builds the controls and fills the list from a
 * cursor, then loads that ingredient into the form or clears the form for a new one. The form's
 * state lives in vLOC_ID and the loc_* fields; save_rec writes them back, then clears the form or
 * first asks whether to link a product picked from the catalog. Child screens are started with
 * request codes that onActivityResult dispatches on, while the units list is started without one
 * and its choice is handled in popup_return.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The item-selected listener methods are left empty; taps on list rows are handled in
 * onListItemClick.
 */
public class recipe_edit_ingredients extends ListActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Milliseconds passed to Vibrator.vibrate on each list tap when VIBRATE is on.
     */
    private static final long VIBRATE_DURATION = 30L;
    
	private EditText 	etDesc, etQty, etUnit;
	private ListView 	myListView;
	private CheckBox 	ckInv, ckDisplay, ckLink;
	private myjdb		mDbHelper;
    /**
     * Backs the list adapter; save_rec and save_sort_data requery it, so fillData must have set it
     * first, which onCreate does.
     */
    Cursor				my_Cursor;
	private Utilities 	utils;
	/**
	 * Read in initControls; when false the sort button is hidden.
	 */
	private boolean 	bfProKey 			= false;
	/**
	 * Sent as the MODULE extra to the popup list screen.
	 */
	int					THIS_CLASS			= 44;
	private boolean 	VIBRATE				= false;
	
	/**
	 * Request codes read in onActivityResult; each must stay distinct. The units setup (ADD_UNIT)
	 * reopens the units list on return.
	 */
	private final int REMOVE_REC 			= 10;
	private final int RETURN_FROM_LINK_INGRED= 99;
	private final int ADD_UNIT 				= 100;
	private final int RETURN_FROM_LIST 		= 200;
	private final int AUTOLINK_INGREDIENT 	= 201;
	private final int RET_SORT_DATA			= 202;
	
	// Recipe
	private String 		loc_gt_id 			= "0";													
	/**
	 * Id of the ingredient in the form. save_rec treats null, empty or "0" as a new row to insert,
	 * and newRec sets it back to "0".
	 */
	private String 		vLOC_ID 			= "0";													
	/**
	 * Recipe id, spliced unquoted into several SQL where clauses.
	 */
	private String		vLOC_LINK			= "";
	private String		vLOC_NAME			= "";
	private String 		loc_sort 			= "";
	/**
	 * loc_ck_inv and loc_display hold "V" when their box is checked and "" otherwise.
	 */
	private String 		loc_ck_inv 			= "";
	private String 		loc_display 		= "";
	private String 		loc_desc 			= "";
	private String 		loc_qty 			= "";
	/**
	 * loc_rqty is derived from loc_qty through convertRecipeQuantity; loc_cqty falls back to
	 * loc_rqty whenever it is empty.
	 */
	private String 		loc_rqty 			= "";
	private String 		loc_cqty 			= "";
	private String 		loc_jqty			= "";
	private String 		loc_unit 			= "";
	private String 		loc_checked 		= "";
	/**
	 * Product id picked from the catalog, 0 when none; a positive value lets the next save offer
	 * to link it.
	 */
	private int 		loc_prod_link 		= 0;
	/**
	 * Id of the ingredient just saved, kept while the link question is open.
	 */
	private int 		loc_rcpi_link 		= 0;
	/**
	 * Set by set_link_flag from the database.
	 */
	private boolean		bfLinked			= false;

	/**
	 * Default entry handed to the units list; displayRec and a picked unit update it.
	 */
	String				vLAST_UNIT			= "";

	private int			vLAST_POSITION 		= 0; 

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 		// remove window title bar
		setContentView(R.layout.recipe_edit_ingredients);

		// The database must be open before initControls, which reads the pro key and deletes link
		// rows.
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		VIBRATE	= mDbHelper.isset_settings("Vibrate on key press", "C");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// recid is the recipe and subid the ingredient to open.
			vLOC_LINK 		= mDbHelper.vS(extras.getString("recid"));
			vLOC_NAME 		= extras.getString("name");
			vLOC_ID 		= mDbHelper.vS(extras.getString("subid"));
		}
		
        initControls();
        fillData();
		// The default "0" has length 1, so it also takes this branch; newRec runs only when subid
		// yielded an empty string.
		if (vLOC_ID.length() > 0) {
			load_rec(vLOC_ID);
		} else {
			newRec();
		}
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	return;
    }

    
    //*******************************************************************
    //* initControls
    //*******************************************************************
    private void initControls() 
    {
		Button button; 

		bfProKey		= mDbHelper.proKey();
		
		etDesc 			= (EditText) findViewById(R.id.xmlDesc);
		etQty 			= (EditText) findViewById(R.id.etQty);
		etUnit 			= (EditText) findViewById(R.id.etUnit);
		
		EditText etName = (EditText) findViewById(R.id.xmlName);
		etName.setText(vLOC_NAME);
		TextView textView = (TextView) findViewById(R.id.btnTitle);
		textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
		textView.setText("Edit Recipe Ingredients");
		
		findViewById(R.id.btnLeft).	 	setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { exit_module(); return; } });
		
		findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
		findViewById(R.id.btnOk).		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { save_rec(); 		return; } });
		findViewById(R.id.btnOptions).	setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { runOptions(0);  	return; } });

		
		// Only the visibility changes; the click listener below is still attached.
		if ( !bfProKey){
			findViewById(R.id.btnNew1).setVisibility(View.GONE);
		}
		
		findViewById(R.id.btnNew1).		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { sortData();  		return; } });
		findViewById(R.id.btnNew2).		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { newRec();  		return; } });
		findViewById(R.id.btnNew3).		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { removeRec(false);return; } });
		findViewById(R.id.btnList).		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {show_product_list();  return; } });		
		
		button = (Button) findViewById(R.id.btnQty);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 	popup_quantity(); 	return; } });

	    ckInv 		= (CheckBox) findViewById(R.id.ckInv);
	    ckDisplay 	= (CheckBox) findViewById(R.id.ckDisplay);
	    ckLink		= (CheckBox) findViewById(R.id.ckLinked);
	    // A tap on this box opens the link screen; link_products and set_link_flag then set its
	    // checked state from the stored links rather than from the tap.
	    ckLink.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { link_products();  return; } });
	    
	    // Tapping the unit field opens the units list instead of typing.
	    etUnit.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { popup_units();  return; } });

	    setTheme(R.style.WhiteText);
	    
		// remove ingredients that do not have matching products
		mDbHelper.dbio_raw(" delete "
				+ " from rcpil "
				+ " where not exists "
				+ " ( select prod_name from products where products._id = rcpil_io_id )"
				);
	    
		myListView = getListView();
		
    	return;
   }

 
    //*******************************************************************
    //* save_rec
    //*******************************************************************
    private void save_rec()
    {
    	long	dbid		= 0;
    	boolean bfNew		= true;
    	
    	// Remembers the quantity before the field is read, so a changed quantity forces loc_rqty
    	// to be recomputed below.
    	String 	loc_qty_save = loc_qty;
    	
    	loc_desc 		= etDesc.getText().toString().trim();
    	loc_unit 		= etUnit.getText().toString().trim();
    	
		loc_qty 		= etQty.getText().toString().trim();

		loc_ck_inv 		= "";
    	if ( ckInv.isChecked() ) {
    		loc_ck_inv	= "V";
    	}
    	
    	loc_display 	= "";
    	
    	if ( ckDisplay.isChecked() ) {
    		loc_display	= "V";
    	}
    	
    	// Example: a row loaded with qty "1" is saved with "1 1/2" typed in; the quantities
    	// differ, so loc_rqty becomes convertRecipeQuantity("1 1/2"). This runs before the
    	// empty-description check.
    	if ( !loc_qty_save.equals(loc_qty) 
    			|| loc_rqty.length() == 0
    			|| loc_rqty.equals("0")
    			|| loc_rqty.contains(" ")
    			|| loc_rqty.contains("\\/"))
    	{
    		loc_rqty = utils.convertRecipeQuantity(loc_qty);
    	}

   		// With no description nothing is written, and the early return also skips hiding the
   		// keyboard and the list refresh.
   		if ( loc_desc.length() == 0 ){
			message("No data to save.");
			return;
   		}
   		else
   		{
   			message("Saving Record");
   			if ( vLOC_ID == null  
   					|| vLOC_ID.length() == 0 
   					|| vLOC_ID.equals("0")) {
   				bfNew = true;
   			} else {
   				bfNew = false;
   			}
    	
   			
    		// The container quantity defaults to the recipe quantity.
    		if ( loc_cqty == null
    				|| loc_cqty.length() == 0 ) {
    			loc_cqty = loc_rqty;
    		}
    		
    		// The returned id is taken as success only when positive.
    		dbid = mDbHelper.dbio_rcpi(
    			bfNew, vLOC_ID, loc_gt_id, vLOC_LINK, loc_sort 
    				,loc_ck_inv, loc_desc, loc_qty, loc_rqty, loc_cqty  
    				,loc_jqty, loc_unit, loc_checked, loc_display 
    				,""
				);

    		// Asks about linking only when the save gave an id, a catalog product was picked, and
    		// no rcpil row already joins this ingredient to that product. The answer arrives under
    		// AUTOLINK_INGREDIENT; otherwise the form is cleared at once.
    		if ( dbid > 0
    				&& loc_prod_link > 0
    				&& mDbHelper.dbio_count("rcpil"
    						," rcpil_link = " + dbid
							+ " and rcpil_io_id = " + loc_prod_link) == 0) {
    			
       			loc_rcpi_link 	= (int)dbid;
    			
    			popup_link_ingredient();
    			
       		} else {
       			
       			newRec();
       		}
   		}	
   		
   		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etDesc.getWindowToken(), 0);
		
		// Refreshes the list so the saved row shows.
		my_Cursor.requery();
    }

    
    //*******************************************************************
    //* popup_link_ingredient
    //*******************************************************************
	private void popup_link_ingredient()
	{
		// The yes/no answer is read back from the TRUE extra in onActivityResult.
		Intent i = new Intent(this, zalert.class);
		i.putExtra("alert_how", 2);
		i.putExtra("alert_string", "Link to Products?");
		startActivityForResult(i, AUTOLINK_INGREDIENT);
		return;
	}
	
    //*******************************************************************
    //* link_ingredient
    //*******************************************************************
	private void link_ingredient()
	{
		// Stores the link row with the recipe quantity; newRec then sets both link ids back to 0.
		mDbHelper.insert_rcpil(
				null
				,utils.rsInt(loc_rcpi_link)
				,utils.rsInt(loc_prod_link)
				,"V"
				,loc_rqty );
		
		newRec();
		
		return;
	}
	
	
    //*******************************************************************
    //* sortData
    //*******************************************************************
	private void sortData()
	{
		Intent i = new Intent(this, Utilities_DragNdrop.class);
		
		// Aliases the description as name and rcpi_sort as rcpi_order; the reordered names come
		// back in RET_ARRAY under RET_SORT_DATA.
		String loc_query = " select "
				+ " rcpi_desc name, rcpi._id, rcpi_sort rcpi_order"
				+ " from rcpi"
				+ " where ( rcpi_link = " + vLOC_LINK + ")"
				+ " order by rcpi_sort, rcpi_desc"; 

		i.putExtra("TITLE", "Order Recipe Ingredients");
		i.putExtra("QUERY", loc_query);
		
		startActivityForResult(i, RET_SORT_DATA);

		return;
	}

	
    //*******************************************************************
    //* newRec
    //*******************************************************************
    private void newRec()
    {
    	vLOC_ID 		= "0";
    	// The new row goes last: a highest rcpi_sort of 4 gives "5", while a result of 0 or less
    	// (e.g. no rows) gives "1".
    	int max_id = mDbHelper.dbioMax("rcpi", "rcpi_sort", "rcpi_link = " + vLOC_LINK);
    	loc_sort = "1";
    	if ( max_id >0) {
    		max_id++;
    		loc_sort = Integer.toString(max_id);
    	}
    	
		loc_gt_id 		= "0";													
		vLOC_ID 		= "0";													
		loc_desc 		= "";
		loc_qty 		= "1";
		loc_rqty 		= "1";
		loc_cqty 		= "1";
		loc_jqty 		= "1";
		loc_unit 		= "";

		// Clearing both link ids drops any pending link offer.
		loc_rcpi_link 	= 0;
		loc_prod_link 	= 0;
		
		etDesc.setText(loc_desc);
		etQty.setText(loc_qty);
		etUnit.setText(loc_unit);
		
		ckLink.setChecked(false);
		ckInv.setChecked(false);
		ckDisplay.setChecked(false);
    	return;
    }

    
    //*******************************************************************
    //* removeRec
    //*******************************************************************
    private void removeRec(boolean pbfConfirmed)
	{
		

		// Deletion takes two passes: the first call only asks, and a "true" answer under
		// REMOVE_REC calls again with true.
		if (pbfConfirmed){
			mDbHelper.remove_rcpi(vLOC_ID);
			newRec();
			// Rebuilds the list with a fresh cursor after the delete.
			fillData();
		}
		else {
			// Stops with a message when vS gives an empty id.
			String loc_id = mDbHelper.vS(vLOC_ID);
			if ( loc_id.equals("")) {
				message("No ingredient selected to remove!");
			}
			else {
				Intent confirm = new Intent(this, zalert.class);
				confirm.putExtra("alert_how", 2);
				confirm.putExtra("alert_string", "Remove (" + loc_desc + ") ?");
				startActivityForResult(confirm, REMOVE_REC);
			}
		}
		return;				

    }

    
    //*******************************************************************
    //* exit_module - close the cursor and finish
    //*******************************************************************
    private void exit_module()
	{
		// The cursor is also managed by the activity through startManagingCursor.
		if (my_Cursor != null) { my_Cursor.close();}
		finish();
		return;
	}
	
   //*******************************************************************
   //* options menu - shows the help screen
   //*******************************************************************
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       super.onCreateOptionsMenu(menu);
       // The menu key opens help instead of showing a menu.
       runOptions(0);
       return true;
   }   
   
   private void runOptions(int pbQuick)
   {
		Intent i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", "h_recipe_ing");
		i.putExtra("HTITLE", "Edit Recipe Ingredients");
		
		startActivity(i);
		
	   return;		
   }
	 
   //*******************************************************************
   //* onActivityResult
   //*******************************************************************
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

      super.onActivityResult(requestCode, resultCode, intent);

      		Bundle extras = null;
      		// A child that finishes without data returns a null intent; getExtras then throws, the
      		// exception is swallowed and extras stays null.
      		try {
      			extras = intent.getExtras();
      		} catch (Exception e) {};
      		
      switch (requestCode) {
            
            case ADD_UNIT:
            popup_units();
            break;
	        
            case REMOVE_REC:
            String 	loc_answer = "cancel";
            if ( extras != null ) { loc_answer = extras.getString("TRUE"); }		

            // Only the exact answer "true" deletes.
            if (loc_answer.equals("true") ) {
		        removeRec(true);
            }
            break;

            case RETURN_FROM_LIST:
            
       		if ( extras != null) {

				String 	loc_sel1 		= extras.getString("PRODUCT");
				int 	loc_sel_id 		= extras.getInt("NEW_ID");
				
				
				// An empty product name ignores the pick; a positive NEW_ID is kept so the next
				// save can offer the link.
				if ( loc_sel1.length() > 0) {
					if ( loc_sel_id > 0 ) {
						loc_prod_link = loc_sel_id;
					}
					etDesc.setText(loc_sel1);
				}
			}
			break;
								
            case RETURN_FROM_LINK_INGRED:
            
       		// The link screen may have added or removed links, so the box is reread from the
       		// database.
       		set_link_flag();
            
			break;
								
            case AUTOLINK_INGREDIENT:
            loc_answer = "cancel";
            
            if (extras != null){
                loc_answer = extras.getString("TRUE");
            }
            
            // Either branch clears the form: link_ingredient calls newRec after inserting.
            if (loc_answer.equals("true") ) {
            	link_ingredient();
            }
            else {
            	newRec();
            }
            break;

            case RET_SORT_DATA:
            
            if ( extras != null ) {
			   loc_answer = extras.getString("RETURN");
			
				// Only a RETURN of "true" saves the new order.
				if ( loc_answer.equals("true") ) {
					String[] loc_list = extras.getStringArray("RET_ARRAY");
	             	save_sort_data(loc_list);
				}
            }
            break;
            
      } // End switch

      return;
   }
	    
   //*******************************************************************
   //* popup_units
   //*******************************************************************
	private void popup_units()
	{
		// Active UNITS entries from lrecipe, sorted case-insensitively by name.
		String vLIST[] = mDbHelper.dbio_ret_string_array(
				"lrecipe_name"
				, "lrecipe_name"
				, "lrecipe"
				, "lrecipe_type = 'UNITS' and lrecipe_active = 'V'"
				, "1 collate nocase"
				, null
				);
		
		// RETURNTO 1 routes the choice to the units branch of setPopup; editing is allowed in the
		// list.
		popup( 1, "Units", vLIST, vLAST_UNIT, true );
		
		
	}
	
  //*******************************************************************
  //* fillData
  //*******************************************************************
  private void fillData()
  {
		
	  // SQLite's || yields NULL when either side is NULL, so NULL units would blank the name
	  // column below.
	  mDbHelper.dbio_raw("update rcpi set rcpi_units = '' where rcpi_units is null ");
	  
	  // name is units and description joined with no separator, e.g. "cup" and "flour" give
	  // "cupflour".
	  my_Cursor 		= mDbHelper.dbio_rselect(" select *, rcpi_units || rcpi_desc name, rcpi_qty qty from rcpi "
				+ " where rcpi_link = " + vLOC_LINK
				+ " order by rcpi_sort" );
			
			// Ties the cursor's lifecycle to the activity.
			startManagingCursor(my_Cursor);
		
			// qty goes to text1 and name to text2.
			String[] from = new String[] { "rcpi_qty", "name"  };
		    int[] to = new int[] { R.id.text1 , R.id.text2};

	      	Cursor my_cursor2 = my_Cursor;

	      	genericDisplayAdapter adapter2 = new genericDisplayAdapter(
	      			this, R.layout.found_row_ck, my_cursor2
	      			,from, to
	      			,mDbHelper.pop_font(), "1 3  6"
	      			);
			setListAdapter(adapter2);

			return;
  }
   
    
    
    //-------------------------------------------------------------------
    // LISTVIEW Related code
    //-------------------------------------------------------------------
   
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        playBeepSoundAndVibrate();
        
        Cursor pc = (Cursor) l.getItemAtPosition(position);
        // The row's _id becomes the form's current ingredient.
        vLOC_ID = pc.getString(pc.getColumnIndexOrThrow("_id"));
        load_rec(vLOC_ID);
        
        v.getFocusables(position);
        
       
        v.setSelected(true);
        
        return;
	}
      
    //*******************************************************************
    //* load_rec
    //*******************************************************************
    private void load_rec(String pLOC_ID)
    {
		Cursor	rc;

	    // If no row matches the id, the form and fields are left as they were.
	    int loc_rcpi = mDbHelper.rInt(pLOC_ID);

	    rc = mDbHelper.dbio_get("rcpi", loc_rcpi);

	   	if (rc != null) {
   		if(rc.moveToFirst()){
   			vLOC_ID 		= rc.getString(rc.getColumnIndexOrThrow("_id"));
   			loc_sort 		= rc.getString(rc.getColumnIndexOrThrow("rcpi_sort"));
   			// The inventory flag is stored in rcpi_type and, below, the display flag in
   			// rcpi_prod_name; loc_jqty is not reloaded and keeps its prior value.
   			loc_ck_inv 		= rc.getString(rc.getColumnIndexOrThrow("rcpi_type"));
   			loc_desc 		= rc.getString(rc.getColumnIndexOrThrow("rcpi_desc"));
   			loc_qty 		= rc.getString(rc.getColumnIndexOrThrow("rcpi_qty"));
   			loc_rqty 		= rc.getString(rc.getColumnIndexOrThrow("rcpi_rqty"));
   			loc_cqty 		= rc.getString(rc.getColumnIndexOrThrow("rcpi_cqty"));
   			loc_unit 		= rc.getString(rc.getColumnIndexOrThrow("rcpi_units"));
   			loc_checked 	= rc.getString(rc.getColumnIndexOrThrow("rcpi_check"));
   			loc_display 	= rc.getString(rc.getColumnIndexOrThrow("rcpi_prod_name"));

   			displayRec();
   		}
   	}
		
   	return;
    }
    
    
    //*******************************************************************
    //* displayRec
    //*******************************************************************
    public void displayRec()
    {
		etDesc.setText(loc_desc);
		etQty.setText(loc_qty);
		etUnit.setText(loc_unit);
		// Makes the units list open on this row's unit.
		vLAST_UNIT = loc_unit;
		
		// A box is checked only for the exact value "V".
		if ( loc_ck_inv.equals("V")) {
			ckInv.setChecked(true);
		}
		else {
			ckInv.setChecked(false);
		}
		if ( loc_display.equals("V")) {
			ckDisplay.setChecked(true);
		}
		else {
			ckDisplay.setChecked(false);
		}
		set_link_flag();
    }

    //*******************************************************************
    //* link_products
    //*******************************************************************
    public void link_products()
    { 
    	// Linking needs a saved ingredient; otherwise both boxes are unchecked.
    	if ( vLOC_ID == null 
    			|| vLOC_ID.equals("") 
    			|| vLOC_ID.equals("0") ) {
    		message("No ingredient selected to link!");
    		ckInv.setChecked(false);
    		ckLink.setChecked(false);
    		
    	} else {
        	// Undoes the tap's toggle; the real state is reread by set_link_flag when the link
        	// screen returns.
        	if ( bfLinked ) {
        		ckLink.setChecked(true);
        	} else {
        		ckLink.setChecked(false);
        	}
        	
        	Intent i = new Intent(this, recipe_link_ingredients.class);
        	
        	i.putExtra("recid", vLOC_ID);
        	i.putExtra("rcph_name", vLOC_NAME);
        	i.putExtra("rcpi_desc", loc_desc);
        	i.putExtra("rcpi_qty", loc_qty);
        	i.putExtra("rcpi_rqty", loc_rqty);
        	i.putExtra("rcpi_unit", loc_unit);
        	i.putExtra("gtid", "");
        	
        	startActivityForResult(i, RETURN_FROM_LINK_INGRED);
    	}
    	
    	return;
    }
 
	//*************************************************************************
	// popup alert window
	//*************************************************************************
	 private void popup(int pRETURNTO, String pTitle, String[] loc_list
			 , String pDefault, boolean pbfEditAdd)
	 {
		int loc_module = THIS_CLASS;
		// The list is started without a request code, so onActivityResult never receives it;
		// popup_return handles the choice.
		mDbHelper.write_context(this);
		Intent i = new Intent(this, Utilities_popup.class);

		i.putExtra("TITLE", pTitle);
		i.putExtra("DATA_ARRAY", loc_list);
		i.putExtra("DEFAULT", pDefault);
		i.putExtra("MODULE", loc_module);
		i.putExtra("RETURNTO", pRETURNTO);
		i.putExtra("ADDEDIT", pbfEditAdd);

		startActivity(i);
	 }

    //*************************************************************************
    // popup alert return
    //*************************************************************************
     protected void popup_return(int pRETURNTO, int pResultCode, String pValue)
     {
    	 setPopup(pRETURNTO, pResultCode, pValue);
     }
	  
	 private void setPopup(int pRETURNTO, int pStatusCode, String pValue)
	 {
			// Only RETURNTO 1, the units list, is handled; other codes do nothing.
			if (pRETURNTO == 1){

			// open the units setup; the list is shown again on return
			if ( pStatusCode == Activity.RESULT_OK) {
				etUnit.setText(pValue);

				Intent i = new Intent(this, setup_lrecipe.class);
				i.putExtra("run_mode", 4);

				startActivityForResult(i, ADD_UNIT);
			}
			else {
				// Any other status accepts the value and remembers it as the last unit.
				etUnit.setText(pValue);
				vLAST_UNIT = pValue;
			}
		 }
	 }

    
    
    //*******************************************************************
    //* popup_quantity
    //*******************************************************************
	private void popup_quantity()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 		// remove window title bar
		dialog.setContentView(R.layout.recipe_edit_ingredients_popup);
        
        dialog.show();
        
        loc_qty  = etQty.getText().toString().trim();
		if ( loc_qty == null ) { loc_qty = ""; } 
		// Keeps the container quantity from showing empty when the recipe quantity is set.
		if ( loc_cqty == null 
				|| loc_cqty.length() == 0) {
			loc_cqty = loc_rqty;
		}

		EditText etIng 	  	= (EditText) dialog.findViewById(R.id.etIngredient);
		EditText etQuantity = (EditText) dialog.findViewById(R.id.etQuantity);
		EditText etRQuantity= (EditText) dialog.findViewById(R.id.etRQuantity);
		EditText etCQuantity= (EditText) dialog.findViewById(R.id.etCQuantity);
		EditText etContain  = (EditText) dialog.findViewById(R.id.etContainer);

		etIng.setText(loc_desc);
		etQuantity.setText(loc_qty);
		etRQuantity.setText(loc_rqty);
		etCQuantity.setText(loc_cqty);		
		
		Button btnSave = (Button) dialog.findViewById(R.id.btn_save);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnCalc = (Button) dialog.findViewById(R.id.btn_calc);
		
		btnSave.setOnClickListener(new Button.OnClickListener()          // handle OK click
	    {
			public void onClick(View v)      // On click function
	        {
				// These locals shadow the fields, so the fields are set through the qualified
				// this.
				String loc_qty 		= etQuantity.getText().toString();
				String loc_rqty 	= etRQuantity.getText().toString();
				String loc_cqty 	= etCQuantity.getText().toString();
					
				// loc_qty and the field get the same value before save_rec, so save_rec sees no
				// quantity change and keeps the dialog's recipe quantity unless it is empty, "0",
				// or contains a space or backslash-slash.
				recipe_edit_ingredients.this.loc_qty 	= loc_qty;
				etQty.setText(loc_qty);
				recipe_edit_ingredients.this.loc_rqty 	= loc_rqty;
				recipe_edit_ingredients.this.loc_cqty 	= loc_cqty;
				
				dialog.dismiss();
				
				save_rec();
	        }
	    });
		
		btnCalc.setOnClickListener(new Button.OnClickListener()          // handle Calc click
	    {
			public void onClick(View v)          // On click function
	        {
				String  	loc_rqty, loc_con, loc_cqty;
				Double 		dbl_rqty, dbl_con, dbl_cqty;
						
				loc_rqty = etRQuantity.getText().toString();
				loc_con  = etContain.getText().toString();
				
				// Per-container quantity is recipe quantity over container size, e.g. 2 and 8 give
				// 0.25, formatted by rsDouble; zero or negative inputs only show a message.
				dbl_rqty = utils.rDouble(loc_rqty);
				dbl_con  = utils.rDouble(loc_con);
				
				if (dbl_rqty > 0 && dbl_con > 0 ) {
					dbl_cqty = dbl_rqty / dbl_con;
					loc_cqty = utils.rsDouble(dbl_cqty);
					etCQuantity.setText(loc_cqty);
				}
				else {
					message("Quantity in Container must be > 0 !");
				}
	        }
	    });
		
	    btnCancel.setOnClickListener(new Button.OnClickListener()        // handle Cancel click
	    {
	        public void onClick(View v)          // On click function
	        {
	            // Cancel discards the dialog's edits without saving.
	            dialog.dismiss();
	            return;
	        }
	    });       
        
	}
	 
    private	void set_link_flag(){
		String lsql = "";
		
		// Joining products means links to a product that no longer exists don't count; a vLOC_ID
		// of "0" finds no row.
		lsql = "select rcpil._id from"
				+ " rcpil, products"
				+ " where rcpil_io_id = products._id"
				+ " and rcpil_link = " + vLOC_ID ;
		
		int i = mDbHelper.dbio_rlookup(lsql);

		if (  i > 0) {
			bfLinked = true;
			ckLink.setChecked(true);
		} else {
			bfLinked = false;
			ckLink.setChecked(false);
		}
    }
    
    //*******************************************************************
    //* show_product_list
    //*******************************************************************
	private void show_product_list()
	{
        Intent i = new Intent(this, setup_product_catalog.class);
       	// The picked name and id come back as PRODUCT and NEW_ID under RETURN_FROM_LIST.
       	i.putExtra("run_how", 4);
       	       	
       	startActivityForResult(i, RETURN_FROM_LIST);

		return;
	}
	
    //***************************************************************
    //* save_sort_data
    //***************************************************************
	private void save_sort_data(String[] ret_array)
	{
		String 	cname	= "";
		int 	ar_len	= 0;
		int		val2	= 0;
		// Rows are found by recipe id and description, not by _id, so the array's names must match
		// rcpi_desc text.
		val2 = mDbHelper.rInt(vLOC_LINK);
		int cid	 		= 0;
		
		ar_len 			= ret_array.length;
	
		for (int i=0; i< ar_len; i ++){
			cname 		= ret_array[i];
			cid 		= mDbHelper.dbl_rcpi_id(val2, cname);
			// Each row's sort becomes its array index from 0, e.g. ["salt","flour"] gives salt 0
			// and flour 1.
			mDbHelper.update_rcpi_sort(cid, i);
		}
		my_Cursor.requery();
	}
	
	
	
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        
    }    

    //*****************************
    //* playBeepSoundAndVibrate
    //*****************************
    private void playBeepSoundAndVibrate() 
    {
		// VIBRATE is read once in onCreate from the settings.
		if ( VIBRATE ) {
			Vibrator 	lv;
			lv = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			lv.vibrate(VIBRATE_DURATION);
		}
		return;
    }

    //*****************************
    //* message
    //*****************************
	private void message(	String loc_string ) 
	{ 
		mDbHelper.message(loc_string);
		return; 
	}

	@SuppressWarnings("unused")
	private void log(String arg1) {
		Log.w("MIKE", arg1);
	}	    
    
}
