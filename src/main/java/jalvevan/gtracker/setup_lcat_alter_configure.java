/*
 * Shows the categories linked to one store, taken from the SHOPID extra, with each one's active
 * flag, and each tap flips that flag between V and empty. An options popup can either reset every
 * category of the store to active or open help. The store id is read in onCreate and pasted into
 * each query and update. Every change requeries the shared cursor so the list follows the table.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class setup_lcat_alter_configure extends ListActivity implements AdapterView.OnItemSelectedListener {

    Cursor my_Cursor;
	private myjdb mDbHelper;
	private Utilities utils;
	
	private String pre = "Configure Categories for\n";
	
	private final int RET_POP_OPTIONS = 1;
	/**
	 * Stays -1 when no extras arrive.
	 */
	private int loc_shop = -1;
	private String loc_shop_name = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setup_lcat_configure);
		
		mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        
        utils = new Utilities (this);

		//get the calling information
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			loc_shop = bundle.getInt("SHOPID");
			if( loc_shop < 0 ) {
				message("Invalid store!");
				exit_module();
			} 
			// The name is looked up before initControls, which puts it into the title.
			loc_shop_name = mDbHelper.dbl_lshop_name(loc_shop);
			   
		}
        
        initControls();
        fillData();

    }

    private void initControls() {
	        	
		//add the relevant titles
		Button btn = (Button)findViewById(R.id.btnTitle);
		btn.setText(utils.setTitleSpan( pre,  loc_shop_name )); 

		View btnView = findViewById(R.id.btnArrowLeft);
		btnView.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		exit_module();
        	}
        });		
		btnView.setVisibility(View.VISIBLE);

		btnView = findViewById(R.id.btnOptions);
        btnView.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {

	        		runOptions();
	        }
        });
	    
    }
    
    private void fillData() {

    	// Lists only categories whose lcat_misc1 is below 2 and whose global flag is V, each
    	// through its lcats row for this store. _id is the lcats row id, the one that save_rec
    	// updates, while ck is the per-store flag.
    	String sql_qry = " select lcats._id _id,  lcats_active ck,  lcat_category name "
				+ " from lcat, lcats where ( lcat._id = lcats_link ) "
				+ " and ( lcats_store = " + loc_shop + " ) "
				+ " and ( lcat_misc1 < 2 ) "
				+ " and ( lcat_active = 'V') "
				+ " order by lcat_category"
		;
	
        my_Cursor = mDbHelper.dbio_rselect( sql_qry );

        int to[] = { R.id.checkmark, R.id.name };
        String[] from = new String[] { "name", "ck" };
        genericDisplayAdapter entfil =
        		new genericDisplayAdapter (this, R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font(), "1  4   " ); 
       	setListAdapter(entfil);
       	
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

            // For a cursor-backed list this is the cursor moved to the tapped row: column 0 is the
            // lcats id and column 1 the current flag.
            Cursor c = (Cursor) l.getItemAtPosition(position);

            save_rec( c.getInt( 0 ), c.getString( 1 ) );

    }
    
	private void runOptions( ) {
		
		String loc_default = "";	
		String title = "Options";
		
		String[] arr = new String[] {"Reset All to Active", "Help"};

    	//put up the popup	
		popup_module(RET_POP_OPTIONS, title, arr, loc_default);
		
		
 	}

	private void setOptions( int dWhichOne  ) {

		switch( dWhichOne ) {

			case 0: 
				// Sets the flag back to V for this store's lcats rows only; other stores are
				// untouched.
				mDbHelper.dbio_raw("update lcats set lcats_active = 'V' where lcats_store = " + loc_shop ); 
				message( "All categories set to Active" );
	   	        reQuery();
				break;
				
			// Help is the second entry of the options array, so its index is 1.
			case 1: 
			   	//goto the help file
			    final Intent i = new Intent (this, help.class);
			    i.putExtra("HHOW", 1);
			    i.putExtra("HFILE", "h_lcat_configure");
			    i.putExtra("HTITLE", "Configure Categories");
			    startActivity(i);
			    break;

		}
		
	}

    public void exit_module() {
		
		Bundle bundle = new Bundle();
  		Intent mIntent = new Intent();
  		mIntent.putExtras(bundle);
  		setResult(RESULT_OK, mIntent); 
  		// the cursor is not yet opened when leaving early from onCreate
  		if( my_Cursor != null ) {
  			my_Cursor.close();
  		}
        finish();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
   
    private void message( String msg ) {
		mDbHelper.message(msg);
    }
 
    /**
     * V becomes empty and any other value becomes V. For example, a row whose ck is V is written
     * as empty, and the next tap writes V back.
     */
    private void save_rec( int id_wtf, String active ) {
    	String act;
    	if( active.equals( "V" ) ) {
    		act ="";
    	} else {
    		act = "V";
    	}
    	// The requery that follows redraws the checkmark from the updated flag.
    	mDbHelper.dbio_update("lcats", "lcats_active", id_wtf, act );
    	reQuery();
   }

    private void reQuery() {
    	//re-query and set back
    	my_Cursor.requery();
       	
    }

    /**
     * Started without a result request; the answer comes back through popup_return. The repeated
     * MODULE put keeps the same value.
     */
    private void popup_module(int returnTo, String title, String[] arr, String defaultVal) {

    	//goto the popup
    	mDbHelper.write_context(this);  
    	
    	Intent i = new Intent(this, Utilities_popup.class);
    	i.putExtra("MODULE", 33);
    	i.putExtra("RETURNTO", returnTo);
    	i.putExtra("TITLE", title);
    	i.putExtra("DATA_ARRAY", arr);
    	i.putExtra("DEFAULT", defaultVal);

    	i.putExtra("MODULE", 33);

       
    	startActivity(i);
   
    }
    
    /**
     * Only RET_POP_OPTIONS is handled; dLetter is not used here.
     */
    protected void popup_return( int requestType, int dWhichOne, String dLetter ) {
  	   switch(requestType) {
	   
		   case RET_POP_OPTIONS:
			   setOptions( dWhichOne );
			   break;
    }
   }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    	//not sure what, if anything, should be done in this case
    }
    
    public void onNothingSelected(AdapterView<?> arg0) {
    	//not sure what, if anything, should be done in this case
    }
    
}
