/*
 * Lets the user set, for one product passed in as the IOID extra, which category or aisle it sits
 * in at each store. onCreate opens the shared database helper and shows the product name. fillData
 * then builds a cursor with one row per store, carrying that store's assigned category or an empty
 * one. Tapping a row records the store and its current category and starts a popup of active
 * categories. The popup reports back through popup_return, which sets or removes the product's
 * aisle row for that store and requeries the cursor that the click handler, row adapter and
 * exit_module all share.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class setup_laisle extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Created in fillData and read by onClicked, restore_state, reQuery, exit_module and the row
     * adapter, so none of these may run before fillData.
     */
    Cursor my_Cursor;
    
    /**
     * Product id from the IOID extra. It is pasted as a literal into the fillData query.
     */
    private int loc_id;
    ListView myListView;
	private myjdb mDbHelper;
	
	/**
	 * Text size for both row columns. initControls replaces it from the font setting before any
	 * row is drawn.
	 */
	private int vDISPLAY_SIZE = 18;
	/**
	 * A value of -1 means there is nothing to restore; onCreate calls restore_state only for
	 * larger values.
	 */
	private int LAST_POSITION = -1;
	/**
	 * Store id and category text of the tapped row, kept so setCategory knows which store to
	 * update once the popup answers.
	 */
	private int loc_slist;
	private String loc_cat;
	private Utilities utils;
	
	/**
	 * Passed to the popup as RETURNTO and matched again in popup_return.
	 */
	private static final int RET_POP_CATEGORY = 3;
	
    private TextView title;
    private TextView tvItem;
    private Button btnLeft;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup_laisle);
		
		mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        
        utils = new Utilities (this);

		//get passed variables from calling activity
		Bundle bundle = this.getIntent().getExtras();
		// Without extras loc_id keeps its default 0, and the lookup and query below run with that
		// id.
		if (bundle != null) {
			loc_id = bundle.getInt("IOID");
		}
								
		// initControls must come first because fillData sets its adapter on myListView, which
		// initControls looks up.
		initControls();
        fillData();
        
        // check for orientation change VIA screen rotate
        if( savedInstanceState != null) {
        	// restore_state reads my_Cursor, so it can only run here, after fillData has opened
        	// it.
        	LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
        	if( LAST_POSITION > -1 ) {
        		restore_state();
        	}
		}
        
    }
    
    private void initControls() {

    	//set things up	
		int cbg_color = getResources().getColor(R.color.black);		               
    	((LinearLayout) findViewById(R.id.main)).setBackgroundColor(cbg_color);
    	       	
		setTheme(R.style.WhiteText);	
        
		title = (TextView)findViewById(R.id.btnTitle);
        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
                exit_module();
        	}
        });		
		//show options button
        Button btn = (Button)findViewById(R.id.btnOptions);
		btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

			

        	@Override
        	public void onClick(View arg0) {

        		runOptions(0);
        	}
        });
        
        //initialize display values
        tvItem = (TextView) findViewById(R.id.tvItem);
        //check if we should display shortname namebrand
        boolean is_namebrand = mDbHelper.isset_settings("Display Name, Brand", "C");
        // The display text is built in SQL: the chosen string is an expression that joins one of
        // two name columns, a space and the size. It is not a plain column name.
        String flder_name;
        
		if( is_namebrand ) {
			flder_name = "prod_namebrand || ' ' || prod_size";
		} else {
			flder_name = "prod_brandname || ' ' || prod_size";
		}
        
        String loc_item =  mDbHelper.dbio_lookup_name("products", flder_name , loc_id );
		tvItem.setText( loc_item );
        
		//put up the title
		title.setText("Shopping List Aisles"); 
		
        //tell the list view what to do if an item is selected
        myListView = (ListView)findViewById(R.id.my_ListView); 
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	 
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	onClicked(position, id);
            }
        });

		// Set before fillData creates the adapter, so rows pick up this size from their first
		// draw.
		vDISPLAY_SIZE = utils.getDisplaySize(mDbHelper.pop_font());
      
    }
    
    private void fillData() {

		// The first branch lists stores with no laisle row for this product and gives them an
		// empty cat. The second lists stores that have one, with its lcat_category. UNION takes
		// column names from the first branch, so the category lands in column cat (index 2). UNION
		// also drops duplicate rows, such as the repeats that arise when lshop_mcat = 0 matches
		// every lmcat row. Stores named Any Store, All Stores or My Store get sort key 0 and come
		// before all others (key 2); ties have no defined order.
		String q_select = "select * from ( " +
		 " select lshop._id _id, lshop_name store, '' cat from " +
		 "lshop, lmcat " +
		 " where ( lshop_mcat = 0 or lshop_mcat = lmcat._id) " +
		 " and not exists  " +
		 "  ( " +
		 " select * " +
		 " from products, lcat, laisle " +
		 " where ( 1 = 1 )" +
		 " and ( laisle_ioid = products._id and products._id = " + loc_id + " ) " +
		 " and ( lcat._id = laisle_category ) " +
		 " and ( laisle_shoppinglist = lshop._id ) and ( products._id = laisle_ioid ) and ( laisle_ioid = " + loc_id + " ) " +
		 " ) " +
		 " union " +
		 " select " +
		 " lshop._id, " +
		 " lshop_name store, lcat_category from " + 
		 " lshop, lmcat, products, lcat, laisle " +
		 " where ( lshop_mcat = 0 or lshop_mcat = lmcat._id) " +
		 " and ( laisle_ioid = products._id and products._id = " + loc_id + "  ) " +
		 " and ( lcat._id = laisle_category ) " +
		 " and ( laisle_shoppinglist = lshop._id ) and ( products._id = laisle_ioid ) and ( laisle_ioid = " + loc_id + " ) )" +		
		 " order by " +
		 " case when store in ('Any Store', 'All Stores', 'My Store' )  then 0" + 
		 " else 2 end " 
		 ;   

        my_Cursor = mDbHelper.dbio_rselect(q_select);

        // The _id alias in the query is required by the cursor adapter.
        int to[] = { R.id.name };
        String[] from = new String[] {"store"};
        
        // getView below inflates its own row layout and fills it itself, so the found_row layout
        // and the store-to-name mapping passed here do not shape the drawn rows.
        listDisplayAdapter entfil =
    		       new listDisplayAdapter (this, R.layout.found_row, my_Cursor, from, to); 

       	myListView.setAdapter(entfil);

    }

    /**
     * The list position indexes the cursor directly, because the adapter draws cursor row n at
     * position n. Column 0 is the store id; column 2 is the category text, which is empty for
     * stores without an aisle.
     */
    public void onClicked(int position, long id) {
    	my_Cursor.moveToPosition(position);
    	loc_slist = my_Cursor.getInt(0);
		loc_cat = my_Cursor.getString(2);
    	popup_category();
    	// startActivity returns at once, so this requery runs before any choice is made. The
    	// choice itself is applied later in setCategory, which requeries again.
    	reQuery();
   	
    }

    /**
     * Offers only categories with lcat_misc1 of 0 or 1 and lcat_active of V, sorted by name, with
     * the row's current category as the default.
     */
    private void popup_category() {
		String loc_default = loc_cat;	
		String title = "Categories/Aisle";
		
		String[] arr = mDbHelper.dbio_ret_string_array( "lcat_category", "lcat_category", "lcat", "lcat_misc1 in (0, 1) " + 
				" and lcat_active = \"V\"", "lcat_category", null);
		
		//put up the popup	
		popup_module(RET_POP_CATEGORY, title, arr, loc_default, 1, true);
		
    }  

    /**
     * A dWhichOne of -1 deletes this store's aisle row for the product. Any other value resolves
     * dLetter to a category id and writes it only when the id is positive, so an unmatched name
     * changes nothing but still requeries.
     */
    private void setCategory( int dWhichOne, String dLetter ) {

		int lcat_id = 0;

		if( dWhichOne == -1 ) {
			remove_laisle();
		} else {
			lcat_id = mDbHelper.dbl_category( dLetter );
			if( lcat_id > 0 ) {
				mDbHelper.manage_laisle( loc_slist, loc_id, lcat_id );
			}
		}

		//re-query and set back
		reQuery();

	}
    
    /**
     * write_context registers this activity with the helper before the popup starts. The popup is
     * launched without a result request, and its answer arrives through popup_return.
     */
    private void popup_module(int returnTo, String title, String[] arr, String defaultVal, int use_colors, boolean ckAddEdit) {

    	//goto the popup
    	mDbHelper.write_context(this);  
    	
    	Intent i = new Intent(this, Utilities_popup.class);
    	i.putExtra("TITLE", title);
    	i.putExtra("DATA_ARRAY", arr);
    	i.putExtra("DEFAULT", defaultVal);

    	i.putExtra("MODULE", 23);
    	i.putExtra("RETURNTO", returnTo);
    	i.putExtra("COLORS", use_colors);
    	i.putExtra("ADDEDIT", ckAddEdit);
    	i.putExtra("BTNTEXT", "Clear");
    	i.putExtra("RADIOBTN", true);
      
    	startActivity(i);
   
    }
    
    private void remove_laisle() {
		mDbHelper.remove_laisle(loc_slist, loc_id);	
    }

    private void reQuery() {
    	//re-query and set back
    	my_Cursor.requery();
       	
    }

    /**
     * Needs the cursor from fillData; moving to a position past the end leaves getInt without a
     * valid row.
     */
    private void restore_state() {
        my_Cursor.moveToPosition(LAST_POSITION);

        //retrieve the id
        loc_id = my_Cursor.getInt(0);
    }
    
    
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    	//not sure what, if anything, should be done in this case
    }
    
    public void onNothingSelected(AdapterView<?> arg0) {
    	//not sure what, if anything, should be done in this case
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Only this value survives rotation; the tapped store and category are not saved.
		outState.putInt("LAST_POSITION", LAST_POSITION);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Requeries for any request or result code, so the list reflects whatever a started screen
		// changed.
		reQuery();
	}

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            // exit_module calls setResult again with an empty bundle, so that later result is the
            // one delivered.
            case KeyEvent.KEYCODE_BACK:
                
        		Bundle bundle = new Bundle();
        		Intent mIntent = new Intent();
        		bundle.putString("LIST_NAME", "");
          		mIntent.putExtras(bundle);
          		setResult(RESULT_OK, mIntent); 
          		exit_module();         	
        		return( false );

        }

        // Returning false for every key leaves keys other than Back to the default handling.
        return( false );
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
 		super.onCreateOptionsMenu(menu);
    	
    	// Opens the help screen each time the options menu is created, instead of adding menu
    	// items.
    	runOptions(0);
    	
    	return true;
    }

    private void runOptions( int opt ) {

    	//goto the help file
        final Intent i = new Intent (this, help.class);
        i.putExtra("HHOW", 1);
        i.putExtra("HFILE", "h_store_aisle");
        i.putExtra("HTITLE", "Store Aisles");
        startActivity(i);
    }
    
    /**
     * Closes the shared cursor before finishing, so nothing may touch my_Cursor afterwards.
     */
    public void exit_module() {
 		
 		Bundle bundle = new Bundle();

  		Intent mIntent = new Intent();
  		mIntent.putExtras(bundle);
  		setResult(RESULT_OK, mIntent); 
  		
  		my_Cursor.close();
  		
        finish();
        
    }

    public void onDestroy() {
    	super.onDestroy();
    }
   
    public void onPause() {
    	super.onPause();
	      

    }
    
    private void message( String msg ) {
		mDbHelper.message(msg);
    }
 
    /**
     * Called with the RETURNTO code given to the popup; codes other than RET_POP_CATEGORY are
     * ignored.
     */
    protected void popup_return( int popReturn, int dWhichOne, String dLetter) {
		
 	   switch(popReturn) {
 	   
		   case RET_POP_CATEGORY:
			   setCategory( dWhichOne, dLetter );
			   break;
	   }
	   
    }
    
	/**
	 * Draws each store row in two text views and colours the category cell from that category's
	 * stored colours.
	 */
	private class listDisplayAdapter extends SimpleCursorAdapter {
   
		private Cursor cursor;
	    private Context context;
   
		public listDisplayAdapter(final Context context, final int layout, final Cursor res_cursor, final String[] from, final int to[]) {
	 	
			super(context, layout, res_cursor, from, to);
		
			cursor = res_cursor;
			this.context = context;

		}

 		@Override
 	    public View getView(int position, View convertView, ViewGroup parent) {

 			TextView tvStore;
 			TextView tvCat;
 			int[] args;
 			
			View view = convertView;

			if( view == null ) {

				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				view = vi.inflate(R.layout.setup_laisle_row, parent, false);

			}
			
            tvStore = (TextView) view.findViewById(R.id.tvStore);
            tvCat = (TextView) view.findViewById(R.id.tvCat);
            tvStore.setTextSize(vDISPLAY_SIZE);
            tvCat.setTextSize(vDISPLAY_SIZE);

	    	// The adapter keeps its own reference to the activity's cursor, so moving it here also
	    	// moves the cursor that onClicked and restore_state read.
	    	cursor.moveToPosition(position);
	    	
	        String store = cursor.getString(cursor.getColumnIndex("store"));
	        String cat = cursor.getString(cursor.getColumnIndex("cat"));
	        
			// The three values are handed to setFieldColor only when args[0] is negative;
			// otherwise the cell falls back to white text on black.
			args = mDbHelper.dbio_getCatColors(cat);
	        
	        if( args[0] < 0 ) {
	        	  utils.setFieldColor(tvCat, -1, args[0], args[1], args[2] );
	        } else {
	        	tvCat.setBackgroundColor(Color.BLACK);
	        	tvCat.setTextColor(Color.WHITE);
	        }
	        
	        tvStore.setText( store );
	        tvCat.setText( cat );

	        return view;

 		}
 			
	}
	
}
