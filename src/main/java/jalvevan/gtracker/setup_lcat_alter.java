/*
 * Lists every store by name. When one is tapped, a popup asks whether to set that store's category
 * sort order or to configure its categories. The tapped store id is kept in loc_id between the tap
 * and the popup's reply through popup_return, which opens the matching screen with that id as
 * SHOPID. onActivityResult requeries the store list.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_lcat_alter extends ListActivity implements AdapterView.OnItemSelectedListener {

    Cursor my_Cursor;
	private myjdb mDbHelper;
	
	private Utilities utils;
	/**
	 * Read once in onCreate, so changing the setting takes effect only when this screen is created
	 * again.
	 */
	private boolean VIBRATE = false;

    //KEY PRESS BEEP RELATED DECLARATIONS
    private static final long VIBRATE_DURATION = 30;
    
	/**
	 * Passed to the popup as RETURNTO and matched in popup_return.
	 */
	private final int RET_POP_WHAT = 1;
	private int loc_id;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manage_lists);
		
		mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        
        utils = new Utilities (this);

		//check whether to vibrate on key press
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
        
        initControls();
        fillData();

    }

    private void initControls() {
	        	
		//set things up	

		int cbg_color = getResources().getColor(R.color.black);		               
    	((LinearLayout) findViewById(R.id.main)).setBackgroundColor(cbg_color);
    	       	
		setTheme(R.style.WhiteText);	
		
		TextView title = (TextView)findViewById(R.id.btnTitle);
		
		View btn = findViewById(R.id.btnLeft);
		btn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {

        		exit_module();
        	}
        });		
		
        btn = (Button)findViewById(R.id.btnOptions);
        btn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {

        		runOptions();
        	}
        });
      
		//put up the title
		title.setText( utils.setTitleSpan( "Category Sort/Configure\n",  "Shopping Lists" )); 

    }
    
    private void fillData() {

    	// The ck column is always empty. order by 3 sorts on the third selected column, the store
    	// name.
    	String sql_qry = " select lshop._id, '' ck, lshop_name name from lshop order by 3";
        my_Cursor = mDbHelper.dbio_rselect( sql_qry );

        int to[] = {R.id.name};
        String[] from = new String[] { "name" };
        genericDisplayAdapter entfil =
        		new genericDisplayAdapter (this, R.layout.found_row_ck, my_Cursor, from, to,  mDbHelper.pop_font(), "1     " ); 
       	// The list reads my_Cursor through this adapter, which is why onActivityResult only needs
       	// to requery it.
       	setListAdapter(entfil);
       	
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);

            playBeepSoundAndVibrate();
            
            // For a cursor-backed list, getItemAtPosition returns the cursor moved to this row, so
            // column 0 is the store id.
            Cursor c = (Cursor) l.getItemAtPosition(position);

            loc_id = c.getInt( 0 );
            // loc_id must stay unchanged until the popup answers, since setWhat passes it on.
            popup_what_todo();

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		my_Cursor.requery();
	}
    
	private void runOptions( ) {

	   	//goto the help file
	    final Intent i = new Intent (this, help.class);
	    i.putExtra("HHOW", 1);
	    i.putExtra("HFILE", "h_lcat_sort");
	    i.putExtra("HTITLE", "Category Sort");
	    startActivity(i);
	}

    private void popup_what_todo() {

		String loc_default = "";	
		String title = "Categories";
		
		String[] arr = new String[] {"Set Category Sort Order", "Configure Categories"};

    	//put up the popup	
		popup_module(RET_POP_WHAT, title, arr, loc_default);
		
    }  

	/**
	 * Choice 0 opens the sort screen; every other value, including unexpected ones, opens the
	 * configure screen.
	 */
	private void setWhat( int dWhichOne  ) {
        
		if( dWhichOne == 0 ) {
        	Intent i = new Intent (this, setup_lcat_alter_sort.class);
        	i.putExtra("SHOPID", loc_id );
        	startActivity(i);
	    } else {
        	Intent i = new Intent (this, setup_lcat_alter_configure.class);
        	i.putExtra("SHOPID", loc_id );
        	startActivity(i);
	    }

    }

	public void exit_module() {
		
		Bundle bundle = new Bundle();
  		Intent mIntent = new Intent();
  		mIntent.putExtras(bundle);
  		setResult(RESULT_OK, mIntent); 
  		// The cursor is closed here, so nothing may requery it after exit_module.
  		my_Cursor.close();
        finish();
	}

	private void playBeepSoundAndVibrate() {
        if(VIBRATE) {
	        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	        // A short pulse of VIBRATE_DURATION milliseconds, only when the vibrate setting was on
	        // at creation.
	        v.vibrate(VIBRATE_DURATION);
        }
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
   
    @Override
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * Started without a result request; the choice comes back through popup_return. The second
     * MODULE put repeats the same value, so it changes nothing.
     */
    private void popup_module(int returnTo, String title, String[] arr, String defaultVal) {

    	//goto the popup
    	mDbHelper.write_context(this);  
    	
    	Intent i = new Intent(this, Utilities_popup.class);
    	i.putExtra("MODULE", 31);
    	i.putExtra("RETURNTO", returnTo);
    	i.putExtra("TITLE", title);
    	i.putExtra("DATA_ARRAY", arr);
    	i.putExtra("DEFAULT", defaultVal);

    	i.putExtra("MODULE", 31);

      
    	startActivity(i);
   
    }
    
    /**
     * Only RET_POP_WHAT is handled; other request types are ignored.
     */
    protected void popup_return( int requestType, int dWhichOne, String dLetter ) {
  	   switch(requestType) {
	   
		   case RET_POP_WHAT:
			   setWhat( dWhichOne );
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
