/*
 * Lists storage locations from the lloc table, each joined to its inventory catalog name in liloc,
 * and lets the user add, rename, reassign or remove them. fillData builds the cursor and list
 * adapter, narrowed by the vILOC where clause that setIloc sets from the catalog filter popup. A
 * tap or long tap runs update_rec, which copies the cursor's current row into the loc_* fields
 * through load_rec and opens popup_dialog, whose buttons call save_rec or remove_rec. Removal
 * needs a confirmation that comes back through onActivityResult. Catalog pickers go out through
 * popup_module and come back in popup_return, which routes by the RETURNTO code to the list filter
 * or to the open dialog.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The OnItemSelectedListener methods are empty; row taps go through onListItemClick and long
 * presses through the listener set in initControls.
 */
public   class     setup_lloc       extends        ListActivity        implements  
                                                       AdapterView.OnItemSelectedListener {
	
    /***********************************************************************************************
     * Maintains the list of locations (lloc), each assigned to an inventory catalog (liloc)
    ***********************************************************************************************/	
	
	private	  myjdb	  mDbHelper;
	
	/**
	 * Cursor behind the list adapter, replaced by every fillData call and requeried after edits.
	 * Its columns are, in order, _id, name, lloc_parent and desc, and load_rec reads them by
	 * index.
	 */
	Cursor   	my_Cursor;
	/**
	 * Row position kept across instance state. -1 means no row, and every dialog button resets it
	 * to -1.
	 */
	private    int             LAST_POSITION    =   -1;
	/**
	 * The row being edited: load_rec fills these fields for an existing row and add_rec for a new
	 * one, then popup_dialog and save_rec read them.
	 */
	private    int             loc_id;
	private    String          loc_name;
	private    int             loc_parent;
	/**
	 * Where clause placed between the join and the order by in fillData. An empty string shows
	 * every location; otherwise setIloc stores " where lloc_parent = <id>" here.
	 */
	private    String          vILOC            =   "";
	/**
	 * Catalog name shown on the dialog's catalog button: the row's desc column when editing, or
	 * the name of catalog 1 when adding.
	 */
	private    String          last_pop         =   "";
	/**
	 * Sent as the DEFAULT preselection to both catalog popups.
	 */
	private    String  	       vLAST_CATALOG    =   "";
	private    TextView        tvCount;
	private    Button          btnIloc;
    /**
     * Catalog button of the dialog currently open. popup_dialog sets it, and setIlocDialog,
     * reached later from popup_return, changes its text.
     */
    private    Button          btnIlocDialog;
    private    Utilities       utils;
  
    
    /**
     * RETURNTO codes sent to the popup and matched in popup_return: 1 changes the list filter and
     * 2 changes the catalog of the open dialog.
     */
    @SuppressWarnings("unused")
    private    final int       RET_POP_ILOC = 1;
    private    final int       RET_POP_CATALOG_DIALOG = 2;
    
    /**
     * Singular label used in the screen title, the dialog title and user messages.
     */
    private    String  	       loc_title        =   "Location";
    private    String          loc_old_val      =   "";
    private    boolean         VIBRATE          =   false;
    /**
     * Vibration length in milliseconds, used only when the "Vibrate on key press" setting is on.
     */
    private    static final long VIBRATE_DURATION =  30;

	/**
	 * Request code of the removal confirmation; onActivityResult deletes the row only for this
	 * code.
	 */
	private    static final int REMOVE_REC     =     93;
	
    /*********************************************************************************************** 
	 * open db and retrieve all records sorted by name
	***********************************************************************************************/	

	@Override
	public   void    onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		// Window features must be requested before setContentView, so this line has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.manage_lists);        

		/***********************************************************************
		* initialize options/utilities
		***********************************************************************/
		mDbHelper     =   myjdb.getInstance(getApplicationContext());
		// The helper must be open before fillData runs its query below.
		mDbHelper.open();
		utils         =   new Utilities(this);
		   	    
	    VIBRATE       =   mDbHelper.isset_settings("Vibrate on key press", "C");

	    // initControls must run before fillData, because fillData ends in setCount, which writes
	    // to the tvCount view that initControls looks up.
	    initControls();

	    fillData();
        
	  /*********************************************************************************************** 
	   * pick up last record and position we were in - if any...
	  ***********************************************************************************************/  
	    if  (  pSavedInstanceState  !=  null  )  
	    {
	    	// Only the position is saved; restore_state reads that row from the cursor that
	    	// fillData has just built.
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
		 * let user filter the list by inventory catalog
		 *******************************************************************************************/		
        btnIloc          =   (Button)  findViewById(R.id.btnCatalog);  
        btnIloc.setText("Inventory Groups");  
        btnIloc.setOnClickListener(new View.OnClickListener() {
         
          public void onClick(View view) {
              // The choice comes back through popup_return with RET_POP_ILOC, which calls setIloc.
              popupIloc(RET_POP_ILOC);             
          }
        });  
        // The filter button is made visible only when Shop.bfProKey is set; otherwise it keeps the
        // visibility set in the layout.
        if (Shop.bfProKey)
        	btnIloc.setVisibility(View.VISIBLE);  
        
        /*******************************************************************************************
        * long click to reset filter to 'All'
        *******************************************************************************************/
        btnIloc.setOnLongClickListener(new View.OnLongClickListener() {
             public boolean onLongClick(View view) {       		 
            	 // Returning true consumes the long press, so the plain click listener does not
            	 // also open the popup.
            	 setIloc(0,"All");
            	return true;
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
         // A long press on a row takes the same edit path as a tap. Returning true consumes the
         // event, so no tap follows it.
         list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				onLongClick(arg0, arg1, arg2, arg3);
				return true;
			}
         });
      }  
	
	/*******************************************************************************************
     * fill list of locations
	 *******************************************************************************************/
	private void fillData() 
	{  
 	   /**************************************************************************************
 	    * get items to display
 	    **************************************************************************************/	
 	   String              vLook           =   ( Shop.bfProKey ? "1 d" : "1" );

 	   // "order by 2" sorts by the second selected column, the name alias. The left outer join
 	   // keeps locations whose lloc_parent matches no liloc row, and their desc is null. With
 	   // vILOC set to " where lloc_parent = 4", only locations of catalog 4 remain.
 	   String              sql             =   " select lloc._id, lloc_name name, lloc_parent, liloc_name desc from lloc  "
 			                               + " left outer join liloc on ( lloc_parent = liloc._id ) "
 			                               +   vILOC
 			                               +   " order by 2";
 	   
 	   // From here on, load_rec, setCount and reQuery all use this newly built result, filter
 	   // included.
 	   my_Cursor  =   mDbHelper.dbio_rselect(sql);           

 	   /**************************************************************************************
 	    * setup array for cursor -- used to build view 
 	    **************************************************************************************/
 	   int[]      to        = new int[]    {   R.id.name   };
 	   // Binds the name column to R.id.name in the found_row_ck row layout.
 	   String[]   colsList  = new String[] {   "name"      };

 	   genericDisplayAdapter notes =  new genericDisplayAdapter(this, R.layout.found_row_ck, 
 			                                                        my_Cursor,
 			                                                        colsList, 
 			                                                        to, 
 			                                                        mDbHelper.pop_font(),
 			                                                        vLook
 			                                                        );
 	   setListAdapter(notes);
 	   
 	   // The count is refreshed after each rebuild, so the header matches the filtered list.
 	   setCount();
  
        return;
	}	

	/***********************************************************************************************
	 * setCount 
	***********************************************************************************************/
	private  void   setCount()
	{
		// Shows the number of rows in parentheses; twelve locations show as "( 12 )".
		tvCount.setText("( " + my_Cursor.getCount() + " )");
	}
	
	@Override
	public   void   onListItemClick(ListView l, 
                                    View v, 
                                    int position, 
                                    long id) {
		super.onListItemClick(l, v, position, id);
		// update_rec reads whatever row the cursor is on through load_rec, so that row becomes the
		// one edited.
		update_rec();  
   }	
	
	public   void   onLongClick(AdapterView<?> l, 
                                View v, 
                                int position, 
                                long id) {
        // The cast holds because the listener is attached to getListView(). Long presses end in
        // the same update_rec as taps.
        super.onListItemClick((ListView)l, v, position, id);
		update_rec();  
   }

	/*******************************************************************************************
	 * load record
	 *******************************************************************************************/
	public   void   load_rec() 
	{ 
	    // These indexes follow the select list in fillData: 0 _id, 1 name, 2 lloc_parent, 3 desc.
	    // Reordering that select list breaks these reads.
	    loc_id     =   my_Cursor.getInt(   0  );   // lloc._id
	    loc_name   =   my_Cursor.getString(1  );   // lloc_name
	    loc_parent =   my_Cursor.getInt(   2  );   // lloc_parent
	    last_pop   =   my_Cursor.getString(3  );   // liloc_name
	    
	}

	/*******************************************************************************************
	 * add new "record"
	 ******************************************************************************************/   
	private  void   add_rec() 
	{ 
		loc_name        = "";  
		// New locations start under the catalog with _id 1, and its name is fetched for the
		// dialog's button. If the lookup gives null or an empty array, the button is blank.
		loc_parent      =  1;     // DEFAULT CATALOG
		String[]  vDefault = mDbHelper.dbio_ret_string_array(
			"liloc_name", "liloc_name", "liloc", "_id = 1", "1", null);
		last_pop        =  ( vDefault != null && vDefault.length > 0 ? vDefault[0] : "" );
	 
		popup_dialog(true);
				 					
	}
	
	/*******************************************************************************************
	 * update "record"
	 *******************************************************************************************/
	private  void   update_rec() 
	{  
       // Vibrates first, then loads the row and opens the dialog.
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
		         
		         dialog.setContentView(R.layout.setup_lloc_popup);
		         
		         // The dialog is shown before its views are looked up. setContentView has already
		         // created them, so findViewById still finds them.
		         dialog.show() ;
				 
		/*******************************************************************************************
		 * get our controls from dialog layout
		 *******************************************************************************************/				 
		final TextView  tvTitle  =    (TextView)dialog.findViewById(R.id.tvTitle);
				 
		final EditText  userdata =    (EditText)dialog.findViewById(R.id.userdata);				 
						   		 
		Button          btnCan   =    (Button)  dialog.findViewById(R.id.btnCancel);
		Button          btnRem   =    (Button)  dialog.findViewById(R.id.btnRemove);
		Button          btnSave  =    (Button)  dialog.findViewById(R.id.btnSave);   
    	// Kept in a field so that setIlocDialog, which runs after the catalog popup returns, can
    	// reach the button of this dialog.
    	btnIlocDialog            =    (Button)  dialog.findViewById(R.id.btnILoc);
    	// last_pop is the catalog name of the row last loaded, or of the default catalog when
    	// adding.
    	btnIlocDialog.setText(last_pop);
        
    /*******************************************************************************************
	 * initialize dialog from db record
	 *******************************************************************************************/				 
		 userdata.setText(loc_name);
		 
		 // Add mode hides Remove, since no stored row exists yet.
		 if (pp_bfAdd)
		 {
		    tvTitle.setText("Add " + loc_title);
		    btnRem.setVisibility(View.GONE);
		 }
		 else 
		    tvTitle.setText("Manage " + loc_title);
				
         btnSave.setOnClickListener(
	              new View.OnClickListener() 
	              {				 
	        	      public void onClick(View view) 
	        	      {				
						
	        		      String     vUDATA  = userdata.getText().toString().trim();
	        		      
							// Only adds go through valid_name, with its empty, quote and duplicate
							// checks. Updates reach save_rec, which checks for empty and quoted
							// names but not for duplicates. A failed check returns with the dialog
							// still open.
							if (pp_bfAdd)
								if (!valid_name(vUDATA))
									return;

							// save_rec takes loc_parent from the field, so a catalog picked with
							// the dialog's button is saved together with the name.
							save_rec(pp_bfAdd, vUDATA);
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
				          // Nothing is written; the loc_* fields keep what was loaded.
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
		    	        	 // delete happens later in onActivityResult. The dialog closes in
		    	        	 // either case.
		    	        	 remove_rec(true, vUDATA);
							 LAST_POSITION  = -1;
		    	        	 dialog.dismiss();
		    	         }
		             });
		 
         btnIlocDialog.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {
            	 // The chosen name comes back through popup_return with RET_POP_CATALOG_DIALOG,
            	 // and setIlocDialog then changes both the button text and loc_parent.
            	 popupCatalog(RET_POP_CATALOG_DIALOG);
         }
       });
	}
	/*******************************************************************************************
	* popup list of all inventory catalogs
	*******************************************************************************************/
	private   void   popupCatalog(int pReturnTo)  
	{
		 String vCURRENT     =   vLAST_CATALOG;
			
		// Offers every catalog name in liloc, sorted by name, as radio choices.
		popup_module(pReturnTo, "Select Inventory Catalog", mDbHelper.dbio_ret_string_array(
			"liloc_name", "liloc_name", "liloc", "1=1", "1", null), vCURRENT, true);
	}      
	/*******************************************************************************************
	 * popup list of inventory catalogs in use, plus 'All'
	*******************************************************************************************/
	private   void   popupIloc(int pReturnTo)  
	{
		 String vCURRENT     =   vLAST_CATALOG;
		 
		 String[]  vIlocLlocArgs   = new String[1];				
		   	  	   vIlocLlocArgs[0] = "All";
			
		// Offers only the catalog names that some location refers to through lloc_parent, made
		// unique by distinct. The array holding "All" is passed along with the query.
		popup_module(pReturnTo, "Select Inventory Catalog", mDbHelper.dbio_ret_string_array(
			"distinct liloc_name", "liloc_name", "liloc, lloc", "liloc._id = lloc_parent", "1", 
		                                                                             vIlocLlocArgs), vCURRENT, true);
	}     
	
	/*******************************************************************************************
	* valid_name
	*******************************************************************************************/
	private  boolean  valid_name(String pp_name) 
	{
		// An empty name fails without a message. A name with a quote fails after
		// hasQuote_DisplayError shows its error. A name that already exists in lloc_name fails
		// with a message.
		if ( pp_name.equals("") )  
		{  
		 	return false; 
		} 
	  	
		else if ( utils.hasQuote_DisplayError(this, loc_title, pp_name) ) 
		{ 
	   		 return false; 
		} 
	  	
		else if ( mDbHelper.dbio_lookup("lloc", "lloc_name", pp_name) > 0)  
		{ 
		 	message(pp_name + " already exists!");	
		 	return false; 
		} 
		
		return true;
  }
  /***********************************************************************************************
   * save record      
  ***********************************************************************************************/
  private void save_rec(final boolean pAddOrUpdate, String               pUserData) { 
	  
		// The same empty and quote checks as valid_name, repeated here because updates do not go
		// through valid_name.
		if ( pUserData.equals("") )
			 return;
		else if ( utils.hasQuote_DisplayError(this, loc_title, pUserData) ) 
		   	 return;
			 long 	loc_saved =	0;
			 
			 if ( pAddOrUpdate )
			 {  
			     loc_saved = mDbHelper.insert_lloc(pUserData, loc_parent);
			 }
			 else               
			 {				  
				 // On update, double quotes become spaces and newlines are removed before the
				 // write; inserts store the text as given.
				 pUserData = pUserData.replace("\"", " ").replace("\n", "").replace("\n", "");     
				 mDbHelper.update_lloc( loc_id, pUserData, loc_parent);     
			 }
	  
	          // loc_saved stays 0 on update, so only an insert that returns an id above 0 shows
	          // the saved message and rebuilds the list. reQuery and setCount then run in both
	          // cases.
	          if (loc_saved > 0) 
	          { 
	    	      message(pUserData + " saved!");
	    	      fillData(); 
	    	   
	          } 
	          reQuery();	
			  setCount();
 }
	
   /*****************************************************************************************
	* remove_rec
   *****************************************************************************************/  
   private void remove_rec(boolean pUser_action, String pUserData) 
   { 		
	  // Called twice for each removal: first with true from the dialog, to check and ask, then
	  // with false from onActivityResult after the user confirms.
	  if (pUser_action)   
	  {
		  if ( pUserData.length() == 0 )
		  {
		     message("Not allowed to remove this " + loc_title );
		     return;
		  }

		  // Stored because the confirming call passes an empty string, yet its message needs the
		  // name.
		  loc_old_val  =  pUserData;
		  
		  // ok_remove_lloc returns "OK" when the location may be removed. Any other string names
		  // where the location is used, and it is shown to the user instead.
		  String vWho  =  mDbHelper.ok_remove_lloc( loc_id );		  
 	      if ( !vWho.equals("OK") )
 	      {
 	    	 message ( pUserData + loc_title + " currently being used in " + vWho + "!");
 	    	 return;
 	      }
 	      
 	      // zalert, started with alert_how 2, asks the question, and its answer arrives under
 	      // REMOVE_REC. loc_id must still name the same row when the answer comes back, because
 	      // the delete uses it.
 	      Intent      iAlert    =  new Intent(this, zalert.class);
          iAlert.putExtra("alert_how",    2);
          iAlert.putExtra("alert_string", "Remove (" + pUserData + ") ?");       
          startActivityForResult(iAlert, REMOVE_REC);   	  
	  }
	  
	  else 
	  {
    	  // Deletes the lloc row loc_id. The message appears only when dbio_delete reports
    	  // success.
    	  if (mDbHelper.dbio_delete("lloc", loc_id))
          {
               message(loc_old_val + " removed!");				
          }
	  } 
      // Runs on every path that reaches it, including right after the confirmation is launched,
      // before any delete.
      reQuery();
      setCount();
  }

  /***********************************************************************************************
   * popup module to let user pick a value
  ***********************************************************************************************/
  private   void    popup_module(int pp_returnto, String pp_title, String[] pp_data, String pp_default, boolean radio_btn)   
  {
      // Passes this activity to the database helper before the popup starts.
      mDbHelper.write_context(this);
       
      Intent      iPopup                  =  new   Intent(this, Utilities_popup.class);

      iPopup.putExtra("TITLE",            pp_title                 );   
      iPopup.putExtra("DATA_ARRAY",       pp_data                  );
      iPopup.putExtra("DEFAULT",          pp_default               );  // default  
      iPopup.putExtra("MODULE",           34                       );   
      iPopup.putExtra("RETURNTO"  ,       pp_returnto              );   
      iPopup.putExtra("RADIOBTN"  ,       radio_btn                );                            
          
      // Started without requesting a result; the choice comes back through popup_return, keyed by
      // RETURNTO.
      startActivity(iPopup); 
  }   
	
	  /*******************************************************************************************
	   * set the "parent" Catalog chosen from the popup for the record in the dialog
	  *******************************************************************************************/
	  public   void   setIlocDialog(int pInt, String pp_str)
	  {
		   // An empty choice changes only the button text and leaves loc_parent as it was.
		   // Otherwise loc_parent becomes the _id of the liloc row with that name, which
		   // sqlEscapeString quotes as an SQL string literal.
		   btnIlocDialog.setText( pp_str );
		   
		   // update parent
		  
			if (!pp_str.equals(""))       
				loc_parent = mDbHelper.dbio_ret_int("select _id from liloc "
                                           +       " where liloc_name = "
						                   + DatabaseUtils.sqlEscapeString(pp_str));  	
	  }
	
	  /*******************************************************************************************
	   * set INVENTORY filter to display, chosen from the popup
	  *******************************************************************************************/
	  public   void   setIloc(int pInt, String pp_str)
	  {
		   // Choosing "All" or nothing clears vILOC and shows every location. Choosing a catalog
		   // whose _id is 3 sets vILOC to " where lloc_parent = 3".
		   btnIloc.setText( pp_str );
		   
		   // UPDATE FILTER
		   if ( pp_str.equals("All") || pp_str.length() == 0 )
			   vILOC = ""; 
		   else if ( !pp_str.equals("") )       
			   vILOC = " where lloc_parent = "
					   + mDbHelper.dbio_ret_int("select _id from liloc "
	                                           +       " where liloc_name = "
							                   + DatabaseUtils.sqlEscapeString(pp_str));  
		      // fillData builds a new cursor and adapter, so the new where clause takes effect and
		      // the count follows.
		      fillData();		     
	  } 
  /*******************************************************************************************
   * Help
  *******************************************************************************************/
  private void runOptions(int pInt) 
  {
        // Opens the help screen with the h_lloc help file and the title "Locations".
        Intent     iHelp   =  new  Intent(this, help.class);
	       iHelp.putExtra("HHOW",    1);
	       iHelp.putExtra("HFILE",   "h_lloc");
	       iHelp.putExtra("HTITLE",  "Locations");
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
		    // The confirmation's answer is read from the "TRUE" extra. Only the string "true"
		    // leads to the delete; any other answer leaves the row in place.
		    Bundle     info     =  data.getExtras();	
		    			vTRUE   = (info != null ? info.getString("TRUE") : vTRUE);
		    if (vTRUE.equals("true"))
		    {
		    	// The empty name is fine here, because the false branch uses loc_id and
		    	// loc_old_val, both set by the first call.
		    	remove_rec(false, "");
		    }
			
		}	
	}
	
    // rerun query following add/update/delete to reload cursor
	private  void  reQuery()	{		my_Cursor.requery(); 	}
	
	// retrieve current field values from current position in list/cursor
	private  void  restore_state()  
	{
		// Moves the cursor to the saved position before the reads below, so they come from that
		// row.
		my_Cursor.moveToPosition(LAST_POSITION);
		loc_id      =    my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
		loc_name    =    my_Cursor.getString(my_Cursor.getColumnIndex("lloc_name"));
		loc_parent  =    my_Cursor.getInt(my_Cursor.getColumnIndex("lloc_parent"));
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

	  /*******************************************************************************************
	   * return here from popup module - value is in pp_str
	   * Return Values: pp_returnto to differentiate who is returning
	  *******************************************************************************************/
	  protected   void    popup_return(int pp_returnto, int   pInt, String pp_str) 
	  {
	      switch (pp_returnto) 
	      {
	          // The return codes match what popupIloc(RET_POP_ILOC) and popupCatalog(RET_POP_CATALOG_DIALOG)
	          // pass as RETURNTO, so the popup's answer is sent back to the screen filter or to
	          // the open dialog.
	          case RET_POP_ILOC:  setIloc(pInt,pp_str);
                       break;
	          
	          // No break follows, but control only falls into the empty default case.
	          case RET_POP_CATALOG_DIALOG:  setIlocDialog(pInt,pp_str);
	          
	          default:  break;
	      }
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
