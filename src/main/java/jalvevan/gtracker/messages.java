/*
 * Shows a list of messages read from the local "mess" table, either only INFO rows or all other
 * types, with Beta and Pro rows filtered by stored settings. onCreate opens the database, picks
 * the mode from the launching intent and builds the list through fillData, which leaves its cursor
 * in my_Cursor. A tap marks a row read and opens its page. A long press opens an edit dialog that
 * can rename the row, set its read flag or hide it after a confirmation screen. Every database
 * change ends in reQuery so that the shared cursor refreshes the list.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The list activity for both message modes. The vRUN_MODE field chooses which rows are shown and
 * where a tapped row opens.
 */
public class messages extends ListActivity implements AdapterView.OnItemSelectedListener
{
  
  /**
   * Shared database helper. It is opened in onCreate before any query runs.
   */
  private myjdb mDbHelper;
  
  private Utilities utils;
  
  private TextView title;
  private Button btnLeft;
  
  /**
   * The run mode comes from the "run_mode" extra. RM_INFO (1) selects information mode, and any
   * other value shows system messages.
   */
  private int     vRUN_MODE = 0;
  
  /**
   * RM_INFO and RET_POP_OPTIONS share the value 1 but are compared in different places: run mode
   * and options-popup caller.
   */
  private final int RM_INFO = 1, REMOVE_REC = 93, RETURN_READ = 91,
                  RET_POP_OPTIONS     = 1;
 
  /**
   * These fields hold the values of the record being edited, which popup reads when it fills the
   * dialog.
   */
  private String     loc_mess = "", loc_date="", loc_checked="", loc_title="System Messages", loc_old_val = "";
  
  private int     loc_id;
  Cursor           my_Cursor;
  /**
   * Position to reopen after a restart. It is -1 when no dialog is pending, and every dialog
   * button resets it to -1.
   */
  private int     LAST_POSITION = -1;
  /**
   * When set, the next tap is consumed and the flag is cleared.
   */
  private boolean bfClicked     = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // Hide the window title.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.lookups);
    
    // INITIATE DATA MANAGER CLASSES.
    mDbHelper = myjdb.getInstance(getApplicationContext());
    
    utils = new Utilities(this);
    
    mDbHelper.open();
    
    // CHECK CALLING VALUES.
    Bundle extras = getIntent().getExtras();
    if (extras != null)
    {
      vRUN_MODE = extras.getInt("run_mode");
    }
    
    // loc_title must be set before initControls, which copies it into the title view.
    if ( vRUN_MODE == RM_INFO )
      loc_title = "Information";
    
    initControls();
    
    // fillData must run before restore_state, because restore_state moves my_Cursor.
    fillData();
    
    if ( savedInstanceState != null )
    {
      LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
      
      if ( LAST_POSITION > -1 )
        restore_state();
    }
  }
  
  private void initControls()
  {
    
    int color = getResources().getColor(R.color.black);
    LinearLayout view = (LinearLayout) findViewById(R.id.main);
    view.setBackgroundColor(color);
    setTheme(R.style.WhiteText);
    
    // CONTROLS:
    title  = (TextView) findViewById(R.id.btnTitle);
    btnLeft = (Button) findViewById(R.id.btnLeft);
    
    View.OnClickListener listener = new View.OnClickListener()
    { // LEFT BUTTON.
        @Override
        public void onClick(View v)
        {
          exit_module();
        }
    };
    btnLeft.setOnClickListener(listener);
    
    View.OnClickListener listenerOtherTwo = new View.OnClickListener()
        {                               // RIGHT
          @Override
          public void onClick(View v)
          {
            
            runOptions();
  
          }
        };
        
     View v_options = findViewById(R.id.btnOptions);
     v_options.setOnClickListener(listenerOtherTwo);      
         
         
    title.setText( loc_title );
    
    // A long press is routed to onLongListItemClick and returns true, so the event counts as
    // handled.
    getListView().setOnItemLongClickListener( 
    		    new AdapterView.OnItemLongClickListener()  
    		    {
    		        @Override
    		        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    		        {
    		            messages.this.onLongListItemClick(parent, view, position, id);
    		            return true;
    		        }
    		    }
	);
    
    View add_bar = findViewById(R.id.addBar);
    // The add bar of the shared lookups layout is hidden because this screen never adds rows.
    add_bar.setVisibility(View.GONE);
    
        
  }
  
  // retrieves messages FROM local db.
  private void fillData()
  {
    
	String vSQL = "";
	
	// get our options....
	boolean vPRO = mDbHelper.isset_settings("PROKEY", "S");
	// The Beta setting alone is not enough to show Beta rows. A settings name matching
	// "%Beta%Version%" must also exist.
	boolean vBETA = mDbHelper.isset_settings("Beta", "C");
	
	if ( vBETA)  // only check if we are "looking like" a beta system.
	{
		String vSQLX = "select count(*) from settings " + " where set_name like \"%Beta%Version%\"" ;
		
		if (mDbHelper.dbio_rcount(vSQLX) > 0 )
			vBETA = true;
		else
			vBETA = false;
	}

	// The clause "1 = 1" lets every later filter begin with "and". With no Pro key, Beta off and
	// mode 0, the text becomes: where 1 = 1 and mess_type != "Beta" and mess_type != "Pro" and
	// mess_type != "INFO".
	vSQL = " where 1 = 1 ";
	
	if ( vBETA != true )
		vSQL += " and mess_type != \"Beta\"";
	
	if ( vPRO != true )
		vSQL += " and mess_type != \"Pro\"";
	
	if ( vRUN_MODE == RM_INFO )
		vSQL += " and mess_type = \"INFO\"";
	else
		vSQL += " and mess_type != \"INFO\"";
	
    StringBuilder vSELsql = new StringBuilder();
    vSELsql.append(" select mess._id, mess_read ck,  mess_name name, ");
    vSELsql.append (" mess_date_in date, mess_type desc, ");
    // srt ranks "System message to All users" first and "Beta System Message" second, then every
    // other row. Rows with the same rank are ordered newest first by mess_date_in.
    vSELsql.append (" case mess_name ");
    vSELsql.append (" when 'System message to All users' then 1 ");
    vSELsql.append (" when 'Beta System Message' then 2 ");
    vSELsql.append (" else  3 end as srt, ");
    vSELsql.append (" mess.* from mess " );
    vSELsql.append (vSQL);
    // Rows hidden by remove_rec2 have mess_active 'H' and are left out here.
    vSELsql.append ("  and mess_active != 'H' ");
    vSELsql.append (" order by srt, mess_date_in desc");

    String             loc_sql2 = vSELsql.toString();
    
    my_Cursor = mDbHelper.dbio_rselect(loc_sql2);
    
    int[] to;
    String strDisplayField, strCheckedField; 
    
    // Each row binds the ck column to the checkmark view and name to the text view, so ck = 'V' is
    // the read state shown.
    to = new int[] { R.id.checkmark, R.id.name };
    strDisplayField = "name";
    strCheckedField = "ck";
         
    String from[] = { strDisplayField, strCheckedField };
    
    // Now create an adapter and set it to display using our row
    genericDisplayAdapter recs = new genericDisplayAdapter(this,
        R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font(), "1 24 D " );
    
    setListAdapter(recs);
    
  }
  
  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    
    super.onListItemClick(l, v, position, id);
    if (bfClicked)
    {
      bfClicked = false;
      return;
    }
    
    // The adapter item is the cursor moved to the tapped row, and column 0 is mess._id from the
    // select.
    Cursor localCursor = (Cursor) l.getItemAtPosition(position);
    loc_id = localCursor.getInt(0);
    
    int  Id = localCursor.getInt(localCursor.getColumnIndex("_id"));
    String vName = localCursor.getString(localCursor.getColumnIndex("mess_name"));
    String vUrl = localCursor.getString(localCursor.getColumnIndex("mess_url"));
          
    // Opening a message marks it read with 'V', the same value that the popup checkbox uses.
    String upd_sql = "update mess set mess_read = 'V' where _id = " +  Id ;
    mDbHelper.dbio_raw(upd_sql);
    
    
    Intent localIntent; 
    
    // In information mode, mess_url is passed as a help file name. In the other mode it is
    // appended to a web path.
    if (vRUN_MODE == RM_INFO) {
    	localIntent = new  Intent(this, help.class);
    	localIntent.putExtra("HHOW", 1);
    	localIntent.putExtra("HTITLE", vName);
    	localIntent.putExtra("HFILE", vUrl);
    
    } else {
        String vURL = "http://www.listapp.example/Messages/" + vUrl ;
    	localIntent = new   Intent(this, webHelp.class); 
    	localIntent.putExtra("title", vName);
    	localIntent.putExtra("url", vURL);
    }
    
    startActivityForResult(localIntent, RETURN_READ);
    
    // The query runs again both here and on return, so the read mark appears at once.
    reQuery();
 
  }
  
  protected void onLongListItemClick(AdapterView<?> l, View v, int position, long id)
  {

	  long_click(l,  v,  position,  id);
  }
  
  public void long_click(AdapterView<?> l, View v, int position, long id)
  {
            
 	super.onListItemClick( (ListView) l, v, position, id);
 	
    // Values are read from my_Cursor at its current position and kept in the loc_ fields for
    // popup.
    loc_id = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
          
    // GET OLD (EXISTING) VALUES FOR THIS RECORD.
    
    loc_mess = 
    	my_Cursor.getString(my_Cursor.getColumnIndex("mess_name"));
    
    loc_date = 
        	my_Cursor.getString(my_Cursor.getColumnIndex("mess_date_in"));
 
    loc_checked = 
        	my_Cursor.getString(my_Cursor.getColumnIndex("ck"));    
    
    // Slashes in the stored date become dashes before utils.format_date converts it with the
    // "from_db" mode.
    loc_date = loc_date.replaceAll("/", "-");
    loc_date = utils.format_date(loc_date, "from_db");
    
    // CALL A SPECIAL SCREEN FOR OVERRIDING/POPUP;
    popup();
  }
  
  /* Restore State */
  private void restore_state()
  {
    
    // The row id is restored from the saved position, and the dialog is reopened for that row.
    my_Cursor.moveToPosition(LAST_POSITION);
    loc_id = my_Cursor.getInt(0);
    
    popup();
  }
  
  // store the current state of the list cursor position
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Only the position is saved, and onCreate reopens the dialog only when it is above -1.
    outState.putInt("LAST_POSITION", LAST_POSITION);
  }
  
  /* ACTIVITY RESULTS HANDLER */
  protected void onActivityResult(int requestCode, int resultCode,
      Intent vIntent)
  {
    super.onActivityResult(requestCode, resultCode, vIntent);

    
    // A return from reading only refreshes the list. Any other request also refreshes it after the
    // removal check.
    if (requestCode == RETURN_READ)
    	{
    		reQuery();
    	}
    else {
        String vValue = "false";
        // The confirmation screen reports its answer in the "TRUE" extra, and only the string
        // "true" hides the record.
        if (requestCode == this.REMOVE_REC)
        {
          Bundle extras = vIntent.getExtras();
          if (extras != null)
            vValue = extras.getString("TRUE");
  
          if (vValue.equals("true"))
          	remove_rec2();
        }

        reQuery();
    }
    
  }
  
  // handle the <BACK> key press
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      Bundle bundle = new Bundle();
      Intent vIntent = new Intent();
      bundle.putString("LIST_NAME", "");
      // Add the bundle to the intent.
      vIntent.putExtras(bundle);
      // return the result to the calling Intent.
      setResult(RESULT_OK, vIntent);
      
      // exit_module sets the result again with an empty bundle, closes the cursor and finishes.
      exit_module();
      return false;
    }
    return false;
  }
  
  private void runOptions()
  {
    
	  String vPN = "Recover removed messages!";
	    
	  // The order of vTA fixes the result indexes: 0 recovers removed messages and 1 opens help.
	  String vTA[] = { vPN, "Help" };

	    	    
	  popup_module(RET_POP_OPTIONS, "Options", vTA,""); 

 
  }
  
  private void setOptions(int vOptionNo)
    {

      // Any index other than 0 opens help.
      if (vOptionNo == 0)
    	  recover_messages();
      else
    	  help();
}
  
  private void help()
  {

	    Intent vIntent2 = null;
	                   
	    vIntent2 = new Intent(messages.this, help.class);
	    vIntent2.putExtra("HHOW", 1);
	    vIntent2.putExtra("HFILE", "h_smessages");
	    vIntent2.putExtra("HTITLE", "System Messages");
	    startActivity(vIntent2);

    	  
  }

  
  private void recover_messages()
  {
	  // Clearing mess_active un-hides every row of the current mode, so rows marked 'H' appear
	  // again after reQuery.
	  if (vRUN_MODE == RM_INFO)
		  mDbHelper.dbio_raw("update mess set mess_active = ''  where mess_type = \"INFO\" ");
	  else
		  mDbHelper.dbio_raw("update mess set mess_active = ''  where mess_type != \"INFO\" ");

	  reQuery();
  }
  
  public void exit_module()
  {
    Bundle bundle = new Bundle();
    Intent vIntent = new Intent();
    // Add the bundle to the intent.
    vIntent.putExtras(bundle);
    // return the result to the calling Intent.
    setResult(RESULT_OK, vIntent);
    
    // The cursor is closed here before finish, so nothing may requery after this call.
    my_Cursor.close();
    
    finish();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  // show a message to the user.
  private void message(String vMess)
  {
    mDbHelper.message(vMess);
  }
  
  private void popup()
  {
    
	    // custom dialog
	    final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.messages_popup);
	    
	    // The dialog is shown before its views are looked up and filled.
	    dialog.show();
	 
	    int color = getResources().getColor(R.color.black);
	    LinearLayout view = (LinearLayout) dialog.findViewById(R.id.main);
		view.setBackgroundColor(color);
		
	    final EditText etMessageName = (EditText) dialog.findViewById(R.id.etMessageName);
	    etMessageName.setText(loc_mess);
	    
	    TextView title2 = (TextView)dialog.findViewById(R.id.title2);
	    title2.setText(loc_date);
	    
         
	    Button btnSave = (Button) dialog.findViewById(R.id.btn_save);
	    Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
	    Button btnRemove = (Button) dialog.findViewById(R.id.btn_remove);
	    
	    final CheckBox cHecked = (CheckBox)dialog.findViewById(R.id.btn_check);  
	    
	    
	    // The checkbox starts ticked only when the ck value is exactly "V".
	    if (loc_checked.equals("V"))
	    	cHecked.setChecked(true);
		else
			cHecked.setChecked(false);
       
        btnSave.setOnClickListener(new android.view.View.OnClickListener()
        {

          public void onClick(View view)  
	         {
	  	      
	        	String vUpd = "";
	        	

	        	// When the box is unticked, mess_read is written as an empty string, which marks
	        	// the row unread.
	        	if ( cHecked.isChecked() )
        			 vUpd = "V";

	        	 
        	    // quotes are doubled so the name stays inside its SQL literal
        	    String vNam = etMessageName.getText().toString().replace("'", "''");
        	 
        		 // The name is written with doubled quotes, so Bob's becomes 'Bob''s' in the SQL.
        		 // loc_id is an int and goes into the statement as a number.
        		 mDbHelper.dbio_raw("update mess set mess_read = '" + vUpd + "', mess_name = '" + vNam + "' where _id = " + loc_id) ;
        					
	 	    	
         	    LAST_POSITION = -1;
            
	            dialog.dismiss();
	            reQuery();
  
	          }
        });
        
        btnCancel.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View view)
            {
            LAST_POSITION = -1;
            
          dialog.dismiss();
            }
        });
        
        btnRemove.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View view)
            {
            	// Only the confirmation screen is launched here. The row is hidden later in
            	// onActivityResult, after the dialog has closed.
            	remove_rec();
             
            LAST_POSITION = -1;
            
          dialog.dismiss();
            }
        });
     }  
  
  private void remove_rec()
  {

	    // Alert style 2 is passed to zalert as "alert_how". The answer returns under request code
	    // REMOVE_REC.
	    int vAST = 2;
	    
	    Intent local = new Intent(messages.this, zalert.class);
	    local.putExtra("alert_how", vAST); 
	    local.putExtra("alert_string", "Remove message?");
	    startActivityForResult(local, REMOVE_REC);
	  
  }

  
  private void remove_rec2()
  {
	  String vKey = "_id";
      // Removal is a soft delete: setting mess_active to 'H' hides the row from fillData, and
      // recover_messages can restore it.
      String upd_sql = "update mess set mess_active = 'H' where " + vKey + " = " + loc_id ;
      
	  mDbHelper.dbio_raw( upd_sql );
	  message(loc_old_val + " removed!");
  }

  @Override
  public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
      int position, long id)
  {
    
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> parentView)
  {
    
    
  }
  
  /* REQUERY */
  private void reQuery()
  {
    // Reruns the cursor's query so the adapter shows the current table contents.
    my_Cursor.requery();
  }
  
  
  private void popup_module(int vCALLER, String vTITLE, String[] vARRAY, String vDEFAULT)
  {
      
	    // The helper is given this activity before the shared popup is started, and the popup's
	    // choice comes back through popup_return.
	    mDbHelper.write_context(this );
	    
	      Intent i = new Intent(this, Utilities_popup.class);
	      
	      // The extras give the popup its module code 501, the caller code that is echoed to
	      // popup_return, a title, the choices and a default.
	      i.putExtra("MODULE", 501);
	      i.putExtra("RETURNTO", vCALLER);
	      i.putExtra("TITLE", vTITLE);
	      i.putExtra("DATA_ARRAY", vARRAY);
	      i.putExtra("DEFAULT", vDEFAULT);
	      i.putExtra("MODULE", 501);
	      startActivity(i);
	  }

  protected void popup_return(int vCaller, int vResult, String vNewValue)
  {
  	  // Only the options caller is handled, and its result index goes to setOptions.
  	  if (vCaller == RET_POP_OPTIONS )
    	  setOptions(vResult);
}
  
}
