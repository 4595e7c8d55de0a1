/*
 * Shows and edits the list of recipes included in one master recipe, which are stored as link rows
 * in rcphc with a master id, child id and order. onCreate reads the master id and name from the
 * launching intent, then fillData builds the shared cursor and list adapter. Adding, removing and
 * sorting each start another activity for a result, and onActivityResult writes the change to the
 * database and always requeries that same cursor. On exit the master is linked to itself when it
 * has any children, and the activity returns RESULT_OK.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class recipe_include extends ListActivity {
	
	/**
	 * The embedded newline splits the header text over two lines.
	 */
	private String loc_title = "Included\nRecipes";

		
	/**
	 * Integer form of loc_master, used for inserts and lookups, while the string form is pasted
	 * directly into SQL text.
	 */
	private int i_master   ;

	private String loc_name   ;
	private String loc_rname   ;
	private String loc_master   ;
	/**
	 * rcphc link row id picked by a long press, kept until the confirmation result comes back and
	 * the row is deleted.
	 */
	private int loc_id   ;
	private myjdb mDbHelper;

	/**
	 * One cursor is shared by the adapter, the long-press handler, sort_data, reQuery and
	 * exit_module, so it must stay open until exit.
	 */
	Cursor my_Cursor ;
	
	/**
	 * Request codes that let onActivityResult tell which started activity is returning.
	 */
	private final static int REMOVE_REC = 93 ;
	private final static int RET_GET_RECIPE = 191 ;
	private final static int RET_SORT_DATA = 200 ;


	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		



		setContentView(R.layout.recipe_join);

        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();        

		

	      Bundle extras = getIntent().getExtras(); 
	      if ( extras != null )
	      {
	    	  loc_master = extras.getString( "recid" );
	    	  loc_name = extras.getString( "name" );
	    	  // "recid" must be a numeric string: parseInt throws otherwise, and the same text
	    	  // becomes part of the SQL in every query here.
	    	  i_master = Integer.parseInt( loc_master );
	    	  
	      }

		
		

		initControls();

		fillData();	
	}

	private void initControls() {
		int l_color ;

		l_color = this.getResources().getColor(R.color.black) ;
        LinearLayout lvg1 = (LinearLayout) findViewById(R.id.main);
        lvg1.setBackgroundColor(l_color);
        this.setTheme(R.style.WhiteText);       
        
     
		TextView title = (TextView) findViewById(R.id.btnTitle);  
		title.setText(loc_title);    
		title.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary2));


        View lBtn = findViewById(R.id.btnLeft);
        lBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	exit_module() ;
            }
        });
        

		Button btnOptions = (Button) findViewById(R.id.btnOptions);  
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions() ;
		    }
			});        
		
		Button btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_rec() ;
		    }
		});

		Button btnSort = (Button) findViewById(R.id.btnSortTitlebar);
		btnSort.setVisibility(View.VISIBLE);
		btnSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sort_data() ;
		    }
		});

        TextView title2 = (TextView) findViewById(R.id.tvName);  
		title2.setText(loc_name);    
	
				  

	    this.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {         
	         public boolean onItemLongClick(AdapterView<?> parent, View v,
	                 int position, long id) {
	             onLongClick(parent, v, position, id);
	             return true;
	         }
	     });
 		
	}

    private void fillData() {
   	// Column 0 is the rcphc link id, not the recipe id, so deletes act on the link. The child !=
   	// master test hides the self-link that exit_module adds.
   	my_Cursor = mDbHelper.dbio_rselect( " select rcphc._id _id,"
    		    + " rcph_name name,"
 		        + " rcphc_master,"
 		        + " rcphc_child,"
 		        + " rcphc_order"
 		        + " from rcph,"
 		        + " rcphc"
 		        + " where rcphc_master = "+ loc_master 
 		        + " and rcph._id = rcphc_child"
 		        + " and rcphc_child != "+ loc_master 
 		        + " order by rcphc_order "
   		        ) ;   
    
    	
  	
     int[] toTextPin = new int[] {
              R.id.name,
    		  };

	 String[] fromTextPin = new String[] {
	                 "name",
  };

	 // Only the name column is bound, to R.id.name in each found_row_ck row.
	 genericDisplayAdapter fbcursor =  new genericDisplayAdapter(this, R.layout.found_row_ck, my_Cursor,
	                fromTextPin, toTextPin,
	                mDbHelper.pop_font(), "1     " ); 
	 setListAdapter(fbcursor);      
   	
    }	
  
    public void onLongClick(AdapterView<?> parent, View v, int position, long id) {
        super.onListItemClick((ListView)parent, v, position, id);
        // Reads the link id and name from the cursor's current row; loc_name then fills the
        // confirmation text.
        loc_id = my_Cursor.getInt(0);
        loc_name = my_Cursor.getString(1);        
        remove_rec(true) ;	
    	
    }
    
    /**
     * Every result path ends in reQuery, so the list is refreshed even when nothing was changed.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        String lRet_true = "false" ;
    	int lRec = 0 ;	     
        super.onActivityResult(requestCode, resultCode, intent);

        Bundle extras = intent.getExtras();
		 if ( extras != null )
		   {
			   lRet_true = extras.getString("TRUE") ;		
		   }	        	

     switch(requestCode) {     
     	
	     case (RET_GET_RECIPE) : { 
	    		   
		       if (extras != null) {
		    	   lRec = extras.getInt( "ID" ) ;		    	   
		       }	    	       	                
		       // A missing or zero "ID" counts as a cancelled pick.
		       if ( lRec > 0 ) {
		    	   add_recipe( lRec) ;
		       } else {
		    	   message( "Add Recipe Cancelled!") ;
		       }
		      
	    	}
    	   break;               
	     case (REMOVE_REC) : { 	    		   
	    	 // The row is removed only when the alert returns the string "true" under key "TRUE".
	    	 if (lRet_true.equals("true"))  {
	    		remove_rec(false) ;
	    	 }
	    	}
	       break;                          

	     case (RET_SORT_DATA) : { 

	   		    if (extras != null) {
		            save_sort_data( extras.getStringArray("RET_ARRAY") ) ;
	   		    }

		   }break;               
	  	
     
     }
     reQuery() ;	    		     

 }	
 
    private void runOptions() {
    	
     	 Intent i = new Intent(this, help.class);
		 i.putExtra("HHOW", 1 );		 		 
		 i.putExtra("HFILE", "h_recipe_join" );	
		 i.putExtra("HTITLE", "Chained Recipes" );
		 
		 startActivity(i);
 
     }         

    /**
     * Called twice per removal: first with true to ask, then with false from onActivityResult to
     * delete the loc_id row.
     */
    private void remove_rec( boolean b_confirm) {
        String lMsg = "" ;
        
        if ( b_confirm == true ) {
	    	lMsg = loc_name ;
	    	Intent i = new Intent(this, zalert.class);
		    i.putExtra("alert_how", 2 );	    
			i.putExtra("alert_string", "Remove ("
					+ lMsg + ") ?");	
			this.startActivityForResult(i, REMOVE_REC);
        } else {
     	   mDbHelper.dbio_delete("rcphc", loc_id) ;
     	   message(  "Removed!") ;
     	   this.reQuery() ;	  
      
        }
     	 
    }

   private void add_rec() {
	   	   
       loc_name = "" ;

	   // MODE 2 is passed to the recipe picker, whose chosen id comes back as "ID".
	   Intent i = new Intent(this, recipe_get_recipe.class);
	   i.putExtra("MODE", 2 ) ;
	   startActivityForResult(i, RET_GET_RECIPE);
          
   } 

   private void sort_data()  {

	   // An empty list is not sent to the sorter; a message is shown instead.
	   if (my_Cursor.getCount() > 0 ) {
		   Intent i = new Intent(this, Utilities_DragNdrop.class);		   
		   // Ordering by name after rcphc_order breaks ties, such as several new links that all
		   // have order 99.
		   String lquery = " select  rcph_name name,"
 		        + " rcphc_order"
 		        + " from rcph,"
 		        + " rcphc where rcphc_master = " + loc_master
           		+ " and rcph._id = rcphc_child"
           		+ " and rcphc_child != " + loc_master   
           		+ " order by rcphc_order, rcph_name " ;
		   i.putExtra("TITLE", "Order Recipe Join") ;				
		   i.putExtra("QUERY", lquery) ;				
		   this.startActivityForResult(i, RET_SORT_DATA);	
	   } else {
           message( "No included recipes to sort!") ;
	   }				
		
      	
   } 

   /**
    * The sorter returns recipe names, not ids. Each name is turned into a recipe id, then into the
    * link id under this master.
    */
   private void save_sort_data( String[] arr) {
	   if (arr != null) {
		   int lrcph_id ;
		   int lrcphc_id ;
		   String lchld ;
	   	   
			// The array index becomes the new order; names returned as B, A, C get orders 0, 1 and
			// 2.
			for (int i = 0; i < arr.length; i++) {
				lchld = arr[i] ;
				lrcph_id =  mDbHelper.dbl_rcph_id( lchld  )  ;
				lrcphc_id =  mDbHelper.dbl_rcphc_id( i_master, lrcph_id )  ;
				mDbHelper.update_rcphc_sort ( lrcphc_id, i )  ;	   	   
			 }
			this.reQuery() ;	    
	   }
	}

   private void add_recipe( int irid) {
		
		// Order 99 places a new link after the 0-based orders written by save_sort_data until the
		// list is sorted again.
		mDbHelper.insert_rcphc( i_master, irid, 99, "") ;
	    reQuery() ;	  
	    
}  	  
	
   private void reQuery() {
  		// Refreshes the shared cursor in place, so the adapter picks up the new rows without being
  		// rebuilt.
  		my_Cursor.requery() ;		
       
	}

    public void exit_module() {
  	    Bundle bundle = new Bundle();         
    	
  	    // Only a master with visible children gets the self-link. The where-not-exists guard means
  	    // repeated exits do not duplicate it, and order 0 places it first.
  	    if (my_Cursor.getCount() > 0) {  	                          	    
  		    // link the master recipe to itself unless that link already exists
  		    String lquery = "insert into rcphc ( "
  	        		+ " _id,"
  	        		+ " rcphc_master,"
  	        		+ " rcphc_child,"
  	        		+ " rcphc_order,"
  	        		+ " rcphc_misc1"
  	        		+ " )"
  	        		+ " select null,"
  	        		+ i_master
  	        		+ ", "
  	        		+ i_master
  	        		+ ", 0, '' where not exists " 
  	        		+ " ( select 1 from rcphc where rcphc_master = "  + i_master  
  	        		+ "   and rcphc_child = "  + i_master  
  	        		+ " )" ;
  
    		    mDbHelper.dbio_raw( lquery ) ;
  	    }
    	
        // The result bundle is empty; callers get only RESULT_OK.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
       
        
    	// The cursor is closed here and not in onDestroy, so leaving through any other path skips
    	// this close.
    	my_Cursor.close();				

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

	   private void message(String Err_Msg) {
		   mDbHelper.message(Err_Msg);       
	   }


	   public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		  
	   }

	   public void onNothingSelected(AdapterView<?> arg0) {
		   
	   }
}
