/*
 * Edits one row of the buddy table: either the user's own profile (the row whose buddy_active is
 * 'B') or a buddy row chosen by the loc_id extra. onCreate reads loc_id and run_mode from the
 * intent. initControls then lays out the screen for the mode and loads the row into the loc_*
 * fields, and display_rec copies those fields into the inputs. save_rec checks the inputs and
 * writes them back through myjdb. register and reset_password save first, then post the saved
 * values on a worker thread and show the reply through zalert. Removal goes from the options popup
 * to a confirming zalert, and onActivityResult then deletes the row.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class setup_buddy extends Activity {

	/**
	 * Request code for the removal confirmation zalert; onActivityResult matches on it to decide
	 * whether to delete.
	 */
	private static final int THIS_MODULE = 10;
    
    private myjdb mDbHelper;
    private TextView	t_title;
    private TextView	t_custid,t_passwd,t_cname,t_email,t_alias;
    private TextView	disp_custid,disp_cname,disp_alias;
    private EditText	et_custid,et_passwd,et_cname,et_alias,et_email,et_yob,et_zip,et_gender;
    private findHelperGetString finder = new findHelperGetString() ;
    private Button		btn_register, btn_password, btn_cellfire;
    private CheckBox	ck_emailonly;
	private ProgressDialog pd;
    /**
     * Written by the worker threads in register and reset_password with the server reply, then
     * shown through display_returnMessage.
     */
    String vReturnData="";
    /**
     * Passed to the popup as RETURNTO and matched again in popup_return.
     */
    private final int RET_POP_OPTIONS	= 1;

    /**
     * Tracks whether the llCellfire panel is shown; toggle_cellfire flips it and the visibility
     * together.
     */
    boolean bfCellfire = false;
    
    /**
     * From the run_mode extra: 0 edits the profile, and save_rec treats 1 as adding a buddy and 2
     * as editing one.
     */
    private int			run_mode = 0;
    private boolean		bfProfile = true;
    
    /**
     * Row id of the record. In profile mode load_profile replaces it with the _id of the 'B' row.
     */
    private int			loc_id = 0;
    /**
     * Set by load_rec or load_profile when a row was read; save_rec uses it to choose UPDATE over
     * ADD.
     */
    private boolean		found_rec = false;
    /**
     * The loc_* strings cache the loaded row. save_rec refreshes custid, passwd, cname, email and
     * zip after a write, and register and reset_password send those cached values.
     */
    private String      loc_custid = "";
    private String		loc_passwd = "";
    private String		loc_cname = "";
    private String		loc_alias = "";
    private String		loc_email = "";
    private String		loc_emailonly = "";
    private String		loc_active = "";
    private String		loc_zip = "";
    private String		loc_gender = "";
    private String		loc_yob = "";
    /**
     * Only selects the progress title: the first reset_password call shows "Requesting Password
     * Reset!", and every later call shows "Resetting Password!".
     */
    private boolean		bfRESETPASSWORD = false;

    
    public setup_buddy() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

    	// Set the window layout
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.setup_buddy);

    	// Setup adapter and open the database
    	mDbHelper = myjdb.getInstance(getApplicationContext());
    	// Opened before initControls because the load methods and true_profile query through this
    	// helper.
    	mDbHelper.open();
    	
    	// Check for a bundle with the record id and run mode
    	Bundle extras = getIntent().getExtras();
    	// With no extras, loc_id and run_mode stay 0, so the screen opens in profile mode.
    	if (extras != null) {
    		loc_id = extras.getInt("loc_id");
    		run_mode = extras.getInt("run_mode");
    		if (run_mode !=0 ) {
    			bfProfile = false;
    		}
    	}
    	
		initControls();
	    // initControls must run first: it fills loc_* and registers the text watchers. Then the
	    // setText calls here also fill the disp_ views through displ_buddy_info.
	    display_rec();
    } 

    private void initControls() { 

    	mDbHelper.true_profile();
    	
		// Get the layout heading settings
		t_title = (TextView)findViewById(R.id.btnTitle);

    	// Setup the left hand buttons
    	findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			exit_module();
    		}
    	});
    	
		findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
    	// Ok saves with bfExit true. The activity closes only when validation passes, because
    	// save_rec returns before exit_module on any rejected input.
    	findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Save the record then exit
    			save_rec(true);
    		}
    	});
    	
		// Setup the "Register" button
		btn_register = (Button)findViewById(R.id.btn_register);
		// Each network button saves first so the posted values match what is on screen.
		btn_register.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				register();
			} 
		}); 
    	
		// Setup the "Password" button to reset password
		btn_password = (Button)findViewById(R.id.btn_passwd);
		btn_password.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				reset_password();
			} 
		}); 

		// Setup the "Cellfire" button
		btn_cellfire = (Button)findViewById(R.id.btn_cellfire);
		btn_cellfire.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				toggle_cellfire();
			} 
		}); 
	 
		Button btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Run the options
				runOptions(run_mode);
			}
		});  

	   	// Now for the input & display fields on the layout
	   	et_custid			= (EditText)findViewById(R.id.et_custid);
	   	et_passwd			= (EditText)findViewById(R.id.et_passwd);
	   	et_cname			= (EditText)findViewById(R.id.et_cname);
	   	et_alias			= (EditText)findViewById(R.id.et_alias);
	   	et_email			= (EditText)findViewById(R.id.et_email);
	   	et_yob				= (EditText)findViewById(R.id.et_yob);
	   	et_zip				= (EditText)findViewById(R.id.et_zip);
	   	et_gender			= (EditText)findViewById(R.id.et_gender);
	   	ck_emailonly		= (CheckBox)findViewById(R.id.cbEmailonly);
	   	
	   	
	   	// Now for the TextViews
	   	t_custid						= (TextView)findViewById(R.id.tv_custid);
	   	t_passwd						= (TextView)findViewById(R.id.tv_passwd);
	   	t_cname						= (TextView)findViewById(R.id.tv_cname);
	   	t_email						= (TextView)findViewById(R.id.tv_email);
	   	t_alias						= (TextView)findViewById(R.id.tv_alias);
	   	disp_custid					= (TextView)findViewById(R.id.disp_custid);
	   	disp_cname					= (TextView)findViewById(R.id.disp_cname);
	   	disp_alias					= (TextView)findViewById(R.id.disp_alias);
	   	
	    // Profile mode shows the read-only llBuddyView summary and the Cellfire button. Buddy mode
	    // hides the password, button, Cellfire and notes areas.
	    if(bfProfile) {
	    	findViewById(R.id.llBuddy).setVisibility(View.GONE);
	    	findViewById(R.id.llBuddyView).setVisibility(View.VISIBLE);
			btn_cellfire.setVisibility(View.VISIBLE);

	    	t_title.setText("User Profile");
	    	t_custid.setText("Customer ID (Tel Num)");
	    	t_passwd.setText("Password");
	    	t_cname.setText("Name");
	    	t_email.setText("Email");
	    	
	        load_profile();
	    } else {
    		t_title.setText("Buddy Profile");
    		findViewById(R.id.llBuddy).setVisibility(View.VISIBLE);
			findViewById(R.id.llBuddyView).setVisibility(View.GONE);
	    	findViewById(R.id.llButtons).setVisibility(View.GONE);
	    	findViewById(R.id.llCellfire).setVisibility(View.GONE);
	    	findViewById(R.id.llNotes).setVisibility(View.GONE);
			findViewById(R.id.et_passwd).setVisibility(View.GONE);
			findViewById(R.id.tv_passwd).setVisibility(View.GONE);
			btn_cellfire.setVisibility(View.GONE);

	        load_rec();
	    }
    
	    // Only these three inputs feed the summary TextViews. Watching them keeps disp_custid,
	    // disp_cname and disp_alias in step while the user types.
	    setTextChange(et_custid,et_cname,et_alias);
	    
	    Window win = getWindow();
	    // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
	    win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * Gives each passed view its own watcher. Only afterTextChanged does any work; the other two
     * callbacks are empty.
     */
    private void setTextChange(TextView... TextControls) {

		for(TextView TextControl: TextControls){
    	    TextControl.addTextChangedListener(new TextWatcher() {
    	        public void afterTextChanged (Editable s){
    	        	displ_buddy_info();
    	        	}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
    	   });
			
		}
    }

    /**
     * Copies the trimmed input into the summary views, so typing " Bob " shows "Bob".
     */
    void displ_buddy_info() {
    	String WK_custid = et_custid.getText().toString().trim();
    	String WK_cname = et_cname.getText().toString().trim();
    	String WK_alias = et_alias.getText().toString().trim();
    	
        disp_custid.setText(WK_custid);
        disp_cname.setText(WK_cname);
        disp_alias.setText(WK_alias);
    }    

    //---------------- Options Menu functions ----------------------------
	//---------------------------------------------------------------------
	private void runOptions(int run_code) {
		// Popup positions are zero-based: Remove is 0 and Help is 1. popup_return adds 1 before
		// calling setOptions.
		String[] myPopData = { "Remove", "Help" };
		if(run_code > 0) {
			popup_module(RET_POP_OPTIONS, "Option", myPopData, "");
		} else {
			// In profile mode no popup appears, because a profile cannot be removed. Any position
			// other than 1 leads to help, so 3 opens the help screen directly.
			setOptions(3);	// Just display the help
		}
	}
	
	private void setOptions(int position) {
		Intent zA;
		if(run_mode > 0) {
			// Position 1 (Remove) asks for confirmation with zalert mode 2 under THIS_MODULE. The
			// delete happens only in onActivityResult.
			if(position == 1) {
		        zA = new Intent(setup_buddy.this, zalert.class);
		        zA.putExtra("alert_how", 2);
		        zA.putExtra("alert_string", "Remove (" + loc_cname +") ?");
		        startActivityForResult(zA, THIS_MODULE);
			} else {
		        zA = new Intent(setup_buddy.this, help.class);
		        zA.putExtra("HHOW", 1);
		        if(run_mode == 0) {
			        zA.putExtra("HFILE", "h_profile");
			        zA.putExtra("HTITLE", "Profile");
		        } else {
			        zA.putExtra("HFILE", "h_buddy");
			        zA.putExtra("HTITLE", "Buddy");
		        }
		        startActivity(zA);
			}
		} else { 
	        // Profile mode always reaches this branch and opens the h_profile help page.
	        zA = new Intent(setup_buddy.this, help.class);
	        zA.putExtra("HHOW", 1);
	        if(run_mode == 0) {
		        zA.putExtra("HFILE", "h_profile");
		        zA.putExtra("HTITLE", "Profile");
	        } else {
		        zA.putExtra("HFILE", "h_buddy");
		        zA.putExtra("HTITLE", "Buddy");
	        }
	        startActivity(zA);
		}
	}
	
	private void register() { 

    	// Save the record first
    	save_rec(false);
		// save_rec(false) runs first, but v_args below reads loc_*, which save_rec refreshes only
		// after a successful write. If validation fails, the previously loaded values are sent.
		start_progress_dialog("Sending Registration Data!", "Please Wait");
	    final String v_url = "https://www.listapp.example/"+"register.php";
		// Built on the UI thread before the worker starts, so the thread posts a fixed snapshot of
		// the values.
		final String[][] v_args={
			{"custid",loc_custid}, 
			{"custname",loc_cname}, 
			{"passwd",loc_passwd}, 
			{"email",loc_email}, 
			{"zip",loc_zip} 
			};
			
		// The POST runs off the UI thread. Its reply goes into vReturnData and then to
		// display_returnMessage, which is called from this worker thread.
		new Thread() { 
			public void run() { 
				// check for interruption
				if (Thread.interrupted()){
					//You have been interrupted, just return
					return;
				}
				vReturnData = finder.run_post(setup_buddy.this, v_url, v_args);
				display_returnMessage(vReturnData); 
			} 
		}.start(); 
	}

	/**
	 * Same flow as register, but posts only the customer id and the saved password as newpass.
	 */
	private void reset_password() { 

    	// Save the record first
    	save_rec(false);
		if(bfRESETPASSWORD == false) {
			start_progress_dialog("Requesting Password Reset!", "Please Wait");
			bfRESETPASSWORD = true;
		} else {
			start_progress_dialog("Resetting Password!", "Please Wait");
			bfRESETPASSWORD = true;
		}
	    final String v_url = "https://www.listapp.example/"+"GT_passwd_change.php";
		final String[][] v_args={
			{"custid",loc_custid}, 
			{"newpass",loc_passwd} 
			};
			
		new Thread() { 
			public void run() { 
				// check for interruption
				if (Thread.interrupted()){
					//You have been interrupted, just return
					return;
				}
				vReturnData = finder.run_post(setup_buddy.this, v_url, v_args);
				display_returnMessage(vReturnData); 
			} 
		}.start(); 
	}
	
    /**
     * Shows the reply with zalert mode 3 under request code 1, which onActivityResult does not
     * handle, then dismisses any progress dialog that is open.
     */
    private void display_returnMessage(String sMessage) {
		Intent i = new Intent(setup_buddy.this, zalert.class);
		i.putExtra("alert_how", 3);
		i.putExtra("alert_string", sMessage);
		startActivityForResult(i,1);
		if(pd!= null) { 
			pd.dismiss();
		} 
    }; 

	
    /**
     * Replaces pd on each call, so display_returnMessage dismisses only the most recent dialog.
     * The user can cancel it with back.
     */
    private void start_progress_dialog(String msgTitle,String msgBody) {

    	pd = ProgressDialog.show(this, msgTitle, msgBody);
        pd.setCancelable(true);
    }	
	
	/**
	 * Reads the buddy row loc_id. If no row comes back, the loc_* fields stay empty, found_rec
	 * stays false, and the next save ADDs a row.
	 */
	private void load_rec() {
		
    	// this is not profile so load data as is
    	Cursor c = mDbHelper.dbio_get("buddy", loc_id);
    	if (c!=null && c.moveToFirst()) {
        	// Get the information from the DB
        	loc_custid = c.getString(c.getColumnIndexOrThrow("buddy_custid"));
        	loc_passwd = c.getString(c.getColumnIndexOrThrow("buddy_passwd"));
    		loc_cname = c.getString(c.getColumnIndexOrThrow("buddy_name"));
    		loc_alias = c.getString(c.getColumnIndexOrThrow("buddy_alias"));
    		loc_email = c.getString(c.getColumnIndexOrThrow("buddy_email"));
    		loc_emailonly = c.getString(c.getColumnIndexOrThrow("buddy_usesns"));
    		loc_active = c.getString(c.getColumnIndexOrThrow("buddy_active"));
    		loc_zip	= c.getString(c.getColumnIndexOrThrow("buddy_zip"));
    		loc_gender	= c.getString(c.getColumnIndexOrThrow("buddy_gender"));
    		loc_yob	= c.getString(c.getColumnIndexOrThrow("buddy_yob"));
    		found_rec = true;
    	} 
    	c.close();
	}

	/**
	 * Reads the first row whose buddy_active is 'B' and adopts its _id as loc_id, so a later save
	 * UPDATEs that row.
	 */
	private void load_profile() {
		
    	// For Profile we need to find the "Active" buddy which is the profile.
    	String WK_where = "select * from buddy where buddy_active = 'B'";
    	Cursor c = mDbHelper.dbio_rselect(WK_where);
    	if (c!=null && c.moveToFirst()) {
        	// Get the information from the DB
    		loc_id = c.getInt(c.getColumnIndexOrThrow("_id"));
        	loc_custid = c.getString(c.getColumnIndexOrThrow("buddy_custid"));
        	loc_passwd = c.getString(c.getColumnIndexOrThrow("buddy_passwd"));
    		loc_cname = c.getString(c.getColumnIndexOrThrow("buddy_name"));
    		loc_alias = c.getString(c.getColumnIndexOrThrow("buddy_alias"));
    		loc_email = c.getString(c.getColumnIndexOrThrow("buddy_email"));
    		loc_emailonly = c.getString(c.getColumnIndexOrThrow("buddy_usesns"));
    		loc_active = c.getString(c.getColumnIndexOrThrow("buddy_active"));
    		loc_zip	= c.getString(c.getColumnIndexOrThrow("buddy_zip"));
    		loc_gender	= c.getString(c.getColumnIndexOrThrow("buddy_gender"));
    		loc_yob	= c.getString(c.getColumnIndexOrThrow("buddy_yob"));
    		found_rec = true;
    	} 
    	c.close();
	}

	/**
	 * The checkbox is ticked only when the stored value is exactly "true"; any other text leaves
	 * it clear.
	 */
	private void display_rec() {
    	// Update the display with the data retrieved
    	et_custid.setText(loc_custid);
    	et_passwd.setText(loc_passwd);
    	et_cname.setText(loc_cname);
    	et_alias.setText(loc_alias);
    	et_email.setText(loc_email);
  	    ck_emailonly.setChecked(false);
    	if(loc_emailonly.equals("true")) {
  	    	ck_emailonly.setChecked(true);
    	}
    	et_yob.setText(loc_yob);
    	et_zip.setText(loc_zip);
    	et_gender.setText(loc_gender);
	}
	
	/**
	 * Trims every input and upshifts alias and name. It rejects an empty customer id and, for
	 * buddies, a duplicate alias, then UPDATEs or ADDs through dbio_buddy.
	 */
	private void save_rec(boolean bfExit) {
    	// Save the record
    	// ---------------
    	// WK fields are trimmed of white space before used.
   	
    	String WK_custid = et_custid.getText().toString().trim();
    	String WK_passwd = et_passwd.getText().toString().trim();
    	String WK_cname = et_cname.getText().toString().trim();
    	String WK_alias = et_alias.getText().toString().trim();
    	String WK_email = et_email.getText().toString().trim();
    	String WK_zip = et_zip.getText().toString().trim();
    	String WK_yob = et_yob.getText().toString().trim();
    	String WK_gender = et_gender.getText().toString().trim();
    	String WK_emailonly = "false";
    	String WK_active = "";
    	// Alias and name are stored in upshifted form. The duplicate check and the comparison with
    	// loc_alias therefore use that same form.
    	String WK_chkalias = mDbHelper.upshift(WK_alias).trim();
    	String WK_chkcname = mDbHelper.upshift(WK_cname).trim();
    	
    	if(ck_emailonly.isChecked()) {
    		WK_emailonly = "true";
    	}
    	if(bfProfile) {
    		WK_emailonly = et_yob.getText().toString().trim();
    	}

    	// Marking the profile 'B' is what lets load_profile find it again. Buddies keep the active
    	// value they were loaded with.
    	if(run_mode == 0) {		// Profile -> no "active" field to process
    		WK_active = "B";
    	} else {
    		WK_active = loc_active;
    	}

    	// An empty customer id stops the save. In profile mode, when the password is also empty,
    	// the message names both fields.
    	if(WK_custid.length() == 0) {
    		if(run_mode == 0 && WK_passwd.length() ==0) {
    			message("Customer ID & Password fields must be filled in!");
    		} else {
    			message("Customer ID field must be filled in!");
    		}
    		return;
    	}
    	
    	if(run_mode != 0) {  // only buddy & cust
    		// Buddy routines - so make sure is "buddy" not already there
    		String WK_where = "select * from buddy where buddy_alias = \""+WK_chkalias.replace("\"", "\"\"")+"\" and buddy_active != \"B\"";
    		long WK_count = mDbHelper.dbio_rlookup(WK_where);
    		if(WK_count > 0) {
    			// Adding rejects any match. Editing rejects a match only when the alias was
    			// changed: loaded "JOE" saved as "JOE" passes, but saved as "ANN" while ANN exists
    			// fails.
    			if(run_mode == 1) {				// its a buddy to be added 
    				message("Buddy "+WK_chkalias+" already exists!");
    				return;
    			} else if(run_mode == 2) {
    				if(!WK_chkalias.equals(loc_alias)) {
    	    			message("Buddy "+WK_chkalias+" already exists!");
    					return;
    				}
    			}
    		}
    	}
    	
    	// Update the existing record or add a new one
    	long recid = 1;
    	// found_rec decides between rewriting row loc_id and inserting a new row.
    	if(found_rec == true) {
        	mDbHelper.dbio_buddy("UPDATE", loc_id, WK_custid, WK_passwd, WK_chkcname, WK_chkalias, WK_email, WK_emailonly, WK_active, WK_zip, WK_yob, WK_gender);
    	} else {
			mDbHelper.dbio_buddy("ADD", loc_id, WK_custid, WK_passwd, WK_chkcname, WK_chkalias, WK_email, WK_emailonly, WK_active, WK_zip, WK_yob, WK_gender);
			if(bfProfile) load_profile();	// the new row is the profile: a later save updates it
    	}

 		if(recid > 0) {
    		// Refreshes the caches so register and reset_password post what was just written,
    		// including the upshifted name.
    		loc_custid = WK_custid;
    		loc_passwd = WK_passwd;
    		loc_cname = WK_chkcname;
    		loc_email = WK_email;
    		loc_zip = WK_zip;
    		if(WK_active.equals("true")) {
    			mDbHelper.active_buddy(loc_id);
    		}
    		// Only the Ok button passes true. register and reset_password pass false so the
    		// activity stays open while the POST runs.
    		if(bfExit == true) {
				message("Record saved!");
    			exit_module();
    		}
		} 
    }  

	/**
	 * Reached only after the user confirms in zalert. Deletes row loc_id and closes the screen.
	 */
	private void remove_rec() {
      	
    	mDbHelper.dbio_delete("buddy", loc_id);
    	
    	exit_module();
    }

	/**
	 * Shows or hides the llCellfire panel on each press, keeping bfCellfire in step with it.
	 */
	private void toggle_cellfire() { 

		if(bfCellfire == true) {
			bfCellfire = false;
			findViewById(R.id.llCellfire).setVisibility(View.GONE);
		} else {
			bfCellfire = true;
			findViewById(R.id.llCellfire).setVisibility(View.VISIBLE);
		}
	} 
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        // Defaults to "false" so that an absent TRUE extra does not trigger removal.
        String sValue = "false";
        super.onActivityResult(requestCode, resultCode, data); 
        Bundle bExtras = data.getExtras(); 
        boolean bfExtras = false;
        
		try{
	        bExtras = data.getExtras();
	        bfExtras = true;
		}catch(Exception e){
		}

        // THIS_MODULE carries the removal answer. Case 99 dismisses the progress dialog and shows
        // the RETURN extra through zalert.
        switch(requestCode) { 
        case THIS_MODULE: 
        	if(bExtras != null) {
        		sValue = bExtras.getString("TRUE");
        	}
        	// Deletes only when zalert returned the TRUE extra with the exact text "true".
        	if(sValue.equals("true")) {
        		remove_rec();
        	}
        	break;
        case 99:
        	pd.dismiss();
        	String s;
	        if(bfExtras) { 
            	s = bExtras.getString("RETURN");
	        } else { 
	        	s = "false";
	        } 
			Intent i = new Intent(setup_buddy.this, zalert.class);
			i.putExtra("alert_how", 3);
			i.putExtra("alert_string", s);
			startActivityForResult(i,1);
        	break;
        }   
	} 
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	//---------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Back closes without saving, and Menu opens the options menu. Returning true consumes
    	// every key, including ones not handled here.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
				exit_module();
	    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
	    };
	    return true;
	} 

//---------------------------------------------------------------------
	public void exit_module() {
		finish();
	}	
	//---------------------------------------------------------------------
	public void onClick(View v) {
	}
	//---------------------------------------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	//---------------------------------------------------------------------
	@Override
	public void onPause() {
		super.onPause();
	}
	//---------------------------------------------------------------------
    private void message(String msg) {
    	mDbHelper.message(msg);
    }

	//---------------------------------------------------------------------
    private void popup_module(int iCode, String sTitle, String[] sData, String sDefault) {
    	// Hands this activity to mDbHelper, then starts Utilities_popup with the RETURNTO code
    	// that popup_return later switches on.
    	mDbHelper.write_context(this);
		Intent zA = new Intent(this, Utilities_popup.class);
        zA.putExtra("MODULE", 19);
        zA.putExtra("RETURNTO", iCode);
        zA.putExtra("TITLE", sTitle);
        zA.putExtra("DATA_ARRAY", sData);      
        zA.putExtra("DEFAULT", sDefault);
        zA.putExtra("MODULE", 19);
        startActivity(zA); 
    }
    //---------------------------------------------------------------------
    protected void popup_return(int iFlag, int iPosition, String s) {
        // Positions arrive zero-based; adding 1 maps Remove to 1 and Help to 2 for setOptions.
        switch(iFlag) {
        case RET_POP_OPTIONS:
        	setOptions(iPosition + 1);
        	break;
        }
    }
	

}
