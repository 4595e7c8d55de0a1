/*
 * Lists catalogs from the lmcat table, each with an active flag and a numeric type, and lets the
 * user add, rename, retype or remove them. fillData builds a cursor sorted by name. A tap or long
 * tap copies the cursor's current row into the loc_* fields through load_rec and opens
 * popup_dialog. Its Save button maps the checked radio button to type 0, 9 or 2 and calls
 * save_rec. Saving a catalog as type 9 also sets lcat_misc1 to '9' on every lcat row whose
 * lcat_mcat is that catalog. Removal checks whether the catalog is in use, asks for confirmation
 * through zalert, and deletes the row in onActivityResult.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The OnItemSelectedListener methods are empty; row taps go through onListItemClick and long
 * presses through the listener set in initControls.
 */
public   class     setup_lmcat       extends        ListActivity        implements  
                                                       AdapterView.OnItemSelectedListener {
	
    /***********************************************************************************************
     * Maintains the list of catalogs (lmcat) with their active flag and type
    ***********************************************************************************************/	
	
	private	  myjdb	  mDbHelper;
	
	/**
	 * Cursor behind the list, replaced by fillData and requeried after edits. Its columns are, in
	 * order, _id, ck, name and lmcat_type.
	 */
	Cursor   	my_Cursor;
	private    int             LAST_POSITION    =   -1;
	private    int             loc_id;
	private    String          loc_name;
	/**
	 * Active flag: "V" for new catalogs, otherwise lmcat_active from the row. The dialog has no
	 * control for it, so save_rec writes it back as loaded.
	 */
	private    String          loc_checked      =   "";
	/**
	 * Type code: 0, 9 and 2 check rbOne, rbTwo and rbThree in the dialog. Any other value leaves
	 * the radio buttons as the layout sets them.
	 */
	private    int             loc_type         =   0;
	private    TextView        tvCount;
    private    Utilities       utils;
  
    
    /**
     * Singular label used in the titles and messages.
     */
    private    String  	       loc_title        =   "Catalog";
    private    String          loc_old_val      =   "";
    private    boolean         VIBRATE          =   false;
    private    static final long VIBRATE_DURATION =  30;

	/**
	 * Request code of the removal confirmation, matched in onActivityResult.
	 */
	private    static final int REMOVE_REC     =     93;
	
    /*********************************************************************************************** 
	 * open db and retrieve all records sorted by name
	***********************************************************************************************/	

	@Override
	public   void    onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.manage_lists);        

		/***********************************************************************
		* initialize options/utilities
		***********************************************************************/
		mDbHelper     =   myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils         =   new Utilities(this);
		   	    
	    VIBRATE       =   mDbHelper.isset_settings("Vibrate on key press", "C");

	    // initControls looks up tvCount, which fillData's setCount needs, so it has to run first.
	    initControls();

	    fillData();
        
	  /*********************************************************************************************** 
	   * pick up last record and position we were in - if any...
	  ***********************************************************************************************/  
	    if  (  pSavedInstanceState  !=  null  )  
	    {
	    	// Only the position is saved; restore_state reads that row from the cursor fillData
	    	// has just built.
	    	LAST_POSITION  =  pSavedInstanceState.getInt( "LAST_POSITION" );
	    	if  (  LAST_POSITION  >  -1  )
	    		restore_state();
	    } 
  
	}   
 
	/***********************************************************************************************
	* initControls  
	***********************************************************************************************/
	private  void  initControls()  
	{  
	    /*******************************************************************************************
	    * format screen
	    *******************************************************************************************/
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.main); 
        layout.setBackgroundColor(getResources().getColor(R.color.black));
  
        setTheme(R.style.WhiteText);       
  
        TextView  title     =  (TextView)this.findViewById(R.id.btnTitle);
        title.setText(this.loc_title);
        
		tvCount            =  (TextView) findViewById(R.id.count);
		
		/*******************************************************************************************
		 * wire buttons to respective button handler
		 *******************************************************************************************/
		Button btnLeft     =  (Button)   findViewById(R.id.btnLeft);  //Back
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exit_module();
			}
		});
  		
		Button btnAdd     =  (Button)   findViewById(R.id.btnAdd);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				add_rec();
			}
		});	
		
        /*******************************************************************************************
        * view help
        *******************************************************************************************/
		Button btnHfound    =  (Button)   findViewById(R.id.btnOptions);
		btnHfound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runOptions(0);
			}
		});

		
			
         ListView list=getListView();
         // A long press on a row opens the same edit dialog as a tap, and returning true consumes
         // the event.
         list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				onLongClick(arg0, arg1, arg2, arg3);
				return true;
			}
         });
      }  
	
	/*******************************************************************************************
     * fill list of catalogs
	 *******************************************************************************************/
	private void fillData() 
	{  
 	   /**************************************************************************************
 	    * get items to display
 	    **************************************************************************************/	
 	   String              vLook           =   "1      ";

 	   // "order by 3" sorts by the third selected column, lmcat_name. load_rec and restore_state
 	   // read these columns by index, so the select order must stay the same.
 	   String              sql             =   " select lmcat._id, lmcat_active ck, lmcat_name name, lmcat_type  from lmcat"
 			                               + " order by 3";
 	   
 	   my_Cursor  =   mDbHelper.dbio_rselect(sql);           

 	   /**************************************************************************************
 	    * setup array for cursor -- used to build view 
 	    **************************************************************************************/
 	   int[]      to        = new int[]    {   R.id.checkmark, R.id.name   };
 	   String[]   colsList  = new String[] {   "name"      , "ck"       };

 	   genericDisplayAdapter notes =  new genericDisplayAdapter(this, R.layout.found_row_ck, 
 			                                                        my_Cursor,
 			                                                        colsList, 
 			                                                        to, 
 			                                                        mDbHelper.pop_font(),
 			                                                        vLook
 			                                                        );
 	   setListAdapter(notes);
 	   
 	   // Keeps the header count in step with each rebuilt cursor.
 	   setCount();
  
        return;
	}	

	/***********************************************************************************************
	 * setCount 
	***********************************************************************************************/
	private  void   setCount()
	{
		// Shows the row count in parentheses, such as "( 5 )".
		tvCount.setText("( " + my_Cursor.getCount() + " )");
	}
	
	@Override
	public   void   onListItemClick(ListView l, 
                                    View v, 
                                    int position, 
                                    long id) {
		super.onListItemClick(l, v, position, id);
		// update_rec loads whatever row the cursor is on, and that row is then edited.
		update_rec();  
   }	
	
	public   void   onLongClick(AdapterView<?> l, 
                                View v, 
                                int position, 
                                long id) {
        super.onListItemClick((ListView)l, v, position, id);
		update_rec();  
   }

	/*******************************************************************************************
	 * load record
	 *******************************************************************************************/
	public   void   load_rec() 
	{ 
	    // Indexes follow the select list: 0 _id, 1 ck, 2 name, 3 lmcat_type.
	    loc_id     =   my_Cursor.getInt(   0  );   // lmcat._id
	    loc_checked=   my_Cursor.getString(1  );   // lmcat_active
	    loc_name   =   my_Cursor.getString(2  );   // lmcat_name
	    loc_type   =   my_Cursor.getInt(3  );      // lmcat_type
	}

	/*******************************************************************************************
	 * add new "record"
	 ******************************************************************************************/   
	private  void   add_rec() 
	{ 
		loc_name        = "";  
        // New catalogs start active, with "V", and with type 0, so rbOne is checked.
        loc_checked     = "V"; 
        loc_type        = 0;
	 
		popup_dialog(true);
				 					
	}
	
	/*******************************************************************************************
	 * update "record"
	 *******************************************************************************************/
	private  void   update_rec() 
	{  
       playBeepSoundAndVibrate();
       load_rec();
       popup_dialog(false);                
	}	

	/*******************************************************************************************
	 * popup_dialog
	 *******************************************************************************************/
	private  void   popup_dialog(final boolean pp_bfAdd)
	{
		final    Dialog      dialog    = new Dialog(this);
				 
		         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		         
		         dialog.setContentView(R.layout.setup_lmcat_popup);
		         
		         // The views already exist once setContentView has run, so showing the dialog
		         // first does not stop the lookups below.
		         dialog.show() ;
				 
		/*******************************************************************************************
		 * get our controls from dialog layout
		 *******************************************************************************************/				 
		final TextView   tvTitle  =    (TextView)   dialog.findViewById(R.id.tvTitle);
				 
		final EditText   userdata =    (EditText)   dialog.findViewById(R.id.userdata);				 
		
		final RadioGroup rgType   =    (RadioGroup) dialog.findViewById(R.id.rgType);
		      RadioButton rbOne   =    (RadioButton)dialog.findViewById(R.id.rbOne);  
			  RadioButton rbTwo   =    (RadioButton)dialog.findViewById(R.id.rbTwo); 
			  RadioButton rbThree =    (RadioButton)dialog.findViewById(R.id.rbThree);
						   		 
		Button          btnCan   =    (Button)  dialog.findViewById(R.id.btnCancel);
		Button          btnRem   =    (Button)  dialog.findViewById(R.id.btnRemove);
		Button          btnSave  =    (Button)  dialog.findViewById(R.id.btnSave);   
        
    /*******************************************************************************************
	 * initialize dialog from db record
	 *******************************************************************************************/				 
		 userdata.setText(loc_name);
		 
		 if (pp_bfAdd)
		 {
		    tvTitle.setText("Add " + loc_title);
		    // Add mode hides Remove, since no stored row exists yet.
		    btnRem.setVisibility(View.GONE);
		 }
		 else 
		    tvTitle.setText("Manage " + loc_title);
			
		 // The row's stored type picks which radio button starts checked.
		 if ( loc_type == 0 )
			  rbOne.setChecked(true);
		 else if ( loc_type == 9 )
			  rbTwo.setChecked(true);
		 else if ( loc_type == 2 )
			 rbThree.setChecked(true);
				
         btnSave.setOnClickListener(
	              new View.OnClickListener() 
	              {				 
	        	      public void onClick(View view) 
	        	      {				
						
	        		      String     vUDATA  = userdata.getText().toString().trim();
	        		      // getCheckedRadioButtonId returns -1 when no button is checked, and
	        		      // lTYPE starts as that id, so saving with no choice stores -1. Checking
	        		      // rbTwo stores 9.
	        		      int        radID   =  rgType.getCheckedRadioButtonId();
	        		      int        lTYPE   =  radID;
	        		      
	        		      switch(radID)
	        		      {
		        		      case R.id.rbOne:
		        		       { lTYPE  =      0; break; }
		        		      case R.id.rbTwo:
		        		       { lTYPE  =      9; break; }
		        		      case R.id.rbThree:
			        		   { lTYPE  =      2; break; }
	        		      }
	        		      
							// Only adds are validated. An update sends the text straight to
							// save_rec, which does no empty or quote check of its own.
							if (pp_bfAdd)
							{
								if (!valid_name(vUDATA))
									return;
							}

							// loc_checked is passed on as loaded, and true makes save_rec refresh
							// the list and the count.
							save_rec(pp_bfAdd, vUDATA, loc_checked, lTYPE, true);
							LAST_POSITION = -1; // reset position
							dialog.dismiss();

							reQuery();
							
				         }	
	              

	              });
		 
		 btnCan.setOnClickListener(   
	              new View.OnClickListener() 
		          {
	        	      public void onClick(View view) 
	        	      {					
				          LAST_POSITION = -1; // reset position
	                      dialog.dismiss();
				      }				         
		          });
		 
		 btnRem.setOnClickListener(
		             new View.OnClickListener() 
		             {
		     	         public void onClick(View view) 
		    	         {
		    	        	 String     vUDATA  = userdata.getText().toString().trim();
		    	        	 // With true, remove_rec only checks and asks for confirmation; the
		    	        	 // delete comes after the answer in onActivityResult.
		    	        	 remove_rec(true, vUDATA);
							 LAST_POSITION  = -1;
		    	        	 dialog.dismiss();
		    	         }
		             });	 
	}
	/*******************************************************************************************
	* valid_name
	*******************************************************************************************/
	private  boolean  valid_name(String pp_name) 
	{
		// An empty name fails without a message. A name with a quote fails after
		// hasQuote_DisplayError shows its error. A name that already exists in lmcat_name fails
		// with a message.
		if ( pp_name.equals("") )  
		{  
		 	return false; 
		} 
	  	
		else if ( utils.hasQuote_DisplayError(this, loc_title, pp_name) ) 
		{ 
	   		 return false; 
		} 
	  	
		else if ( mDbHelper.dbio_lookup("lmcat", "lmcat_name", pp_name) > 0)  
		{ 
		 	message(pp_name + " already exists!");	
		 	return false; 
		} 
		
		return true;
  }
	/***********************************************************************************************
	 * save record      
	***********************************************************************************************/
	private void save_rec(final boolean pAddOrUpdate, String pUserData, String pIn_loc_checked, int pIn_loc_type, boolean pbRequery) 
	{ 
		
	 		  long 	    loc_saved =	  0;
			  
			  // Convert Input Name to Uppercase	
	 		  String    vUNAME    =   mDbHelper.upshift(pUserData);
			  
			  // After upshift, the name is trimmed, double quotes become spaces and newlines are
			  // dropped, so A"B is stored as "A B".
			  vUNAME  =  vUNAME.trim().replace("\"", " ").replace("\n", "").replace("\n", "");
			 
			 if ( pAddOrUpdate )
			 {  				
			     loc_saved = mDbHelper.insert_lmcat(vUNAME, pIn_loc_checked, pIn_loc_type);  
			 }
			 else               
			 {				  
				 mDbHelper.update_lmcat( loc_id, vUNAME, pIn_loc_checked, pIn_loc_type);     
			 }
	  
	          // On insert, loc_id takes the new row's id so that the type 9 update below reaches
	          // the new catalog. On update, loc_saved stays 0 and loc_id already names the edited
	          // row.
	          if (loc_saved > 0) 
	          { 
	        	  loc_id = (int)loc_saved;
	          } 
	          
	         // now reset the categories on all of the existing records assigned to 
	         // this catalog if it is set to the MISC type -- set to MISC  
	          if  ( pIn_loc_type  ==  9 )
	          {
	              // Runs only for type 9: every lcat row whose lcat_mcat is this catalog gets
	              // lcat_misc1 set to '9'. Other types leave the lcat rows untouched.
	              String vSql  =  " update lcat set lcat_misc1 = '9' "
	            		  +  " where lcat_mcat = " + loc_id ;
	              mDbHelper.dbio_raw(vSql);
	          }
	          
	          // The dialog passes true here, so the cursor and the count are refreshed after the
	          // write.
	          if ( pbRequery )
	          {
				 reQuery();	
				 setCount();				
	          }
	          
 }
	
   /*****************************************************************************************
	* remove_rec
   *****************************************************************************************/  
   private void remove_rec(boolean pUser_action, String pUserData) 
   { 		
	  // Called twice for each removal: first with true from the dialog, then with false from
	  // onActivityResult once the user has confirmed.
	  if (pUser_action)   
	  {
		  if ( pUserData.length() == 0 )
		  {
		     message("Not allowed to remove this " + loc_title );
		     return;
		  }

		  // Stored because the confirming call passes an empty string, yet the removed message
		  // needs the name.
		  loc_old_val  =  pUserData;
		  
		  // "OK" means the catalog may be removed. Any other string names where it is used, and
		  // that is shown instead.
		  String vWho  =  mDbHelper.ok_remove_lmcat( loc_id );		  
 	      if ( !vWho.equals("OK") )
 	      {
 	    	 message ( pUserData + loc_title + " currently being used in " + vWho + "!");
 	    	 return;
 	      }
 	      
 	      Intent      iAlert    =  new Intent(this, zalert.class);
          iAlert.putExtra("alert_how",    2);
          iAlert.putExtra("alert_string", "Remove (" + pUserData + ") ?");       
          // The answer arrives in onActivityResult under REMOVE_REC, and the delete then uses
          // loc_id, so that field must still name this catalog.
          startActivityForResult(iAlert, REMOVE_REC);   	  
	  }
	  
	  else 
	  {
    	  // The removed message appears only when dbio_delete reports success.
    	  if (mDbHelper.dbio_delete("lmcat", loc_id))
          {
               message(loc_old_val + " removed!");				
          }
	  } 
      // Runs on both paths, including right after the confirmation is launched.
      reQuery();
      setCount();
  }

  /*******************************************************************************************
   * Help
  *******************************************************************************************/
  private void runOptions(int pInt) 
  {
        // Opens the help screen with the h_lmcat help file and the title "Categories".
        Intent     iHelp   =  new  Intent(this, help.class);
	       iHelp.putExtra("HHOW",    1);
	       iHelp.putExtra("HFILE",   "h_lmcat");
	       iHelp.putExtra("HTITLE",  "Categories");
	   startActivity(iHelp);  
  } 
	
	@Override
	protected 
	void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

	    super.onActivityResult(requestCode, resultCode, data);

	    String vTRUE      =  "false";
		
		if  (requestCode == REMOVE_REC) 
		{  
		    Bundle     info     =  data.getExtras();	
		    			// Only the string "true" in the "TRUE" extra leads to the delete.
		    			vTRUE   = (info != null ? info.getString("TRUE") : vTRUE);
		    if (vTRUE.equals("true"))
		    {
		    	remove_rec(false, "");
		    }
			
		}	
	}
	
    // rerun query following add/update/delete to reload cursor
	private  void  reQuery()	{		my_Cursor.requery(); 	}
	
	// retrieve current field values from current position in list/cursor
	private  void  restore_state()  
	{
		// Reads _id, the active flag and the name by index at the saved position. loc_type keeps
		// its current value.
		my_Cursor.moveToPosition(LAST_POSITION);
		loc_id       =    my_Cursor.getInt(0);
		loc_name     =    my_Cursor.getString(2);
		loc_checked  =    my_Cursor.getString(1);
		return;
	}
	
	@Override
	protected
	void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Only the position is saved, and onCreate reads it back.
		outState.putInt("LAST_POSITION", LAST_POSITION); // we have focus - save our info
       return;
	}

	/*******************************************************************************************
	 * playBeepSound  
	 *******************************************************************************************/
	private void playBeepSoundAndVibrate() 
	{
	   // Vibrates only when the setting read in onCreate is on.
	   if (VIBRATE) 
	   {
	      ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_DURATION);
	   }
	}	 

	public  void    exit_module()
	{
		Bundle     conData      =   new Bundle();

		Intent     intent       =   new Intent();
		intent.putExtras(conData);
		
		// Returns RESULT_OK with an empty extras bundle, and closes my_Cursor before finishing.
		setResult(RESULT_OK, intent);
		my_Cursor.close();
		finish();
	}
	
	public  void   onDestroy() { super.onDestroy(); }  
	
	public  void   onPause()    
	{		
		super.onPause();		
	}
	
	/**
	 * Every user message goes through the database helper's message method.
	 */
	private void message(String pMsg) 
	{	  mDbHelper.message( pMsg );
	}

	  @Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
					// Do Nothing
					
	 }
	
	 @Override
	 public void onNothingSelected(AdapterView<?> arg0) {
		 // Do Nothing
	 }
}
