/*
 * Sends one recipe action to a web form. MODE 1 submits the recipe whose id is ID, serialized from
 * the database; MODE 2 sends the RATE value, and MODE 3 a report, with COMMENT. onCreate checks
 * the mode and id and loads the login from the buddy table. runApp then picks the message set and
 * calls submit_data, which posts on a background thread and passes a status code to runHandler.
 * The handler picks the result text, and exit_module returns it to the caller as the "MESSAGE"
 * extra.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

public class recipe_public_submit extends Activity {
	

	private myjdb mDbHelper;
	private findHelperGetString webAccess = new findHelperGetString();
	private ProgressDialog pd;
	Handler runHandler;
	private Utilities utils;
	
	private int vMODE = 0;
	private int vID = 0;
	private String vsID = "";
	private String vNAME = "";
	private String vRATE = "";
	private String vCOMMENT = "";


	/**
	 * Status codes the posting thread sends to runHandler as Message.what.
	 */
	private static final int STAT_ERROR = 0;
	private static final int STAT_GOOD = 1;
	private static final int STAT_MESS = 2;

	private final String MESS_GOOD_SUBMIT = "Recipe Submitted!";
	private final String MESS_GOOD_RATE = "Rating Submitted!";
	private final String MESS_GOOD_REPORT = "Report Submitted!";
	
	
	
	private final String MESS_MESS_SUBMIT = "Submitting recipe!";
	private final String MESS_MESS_RATE = "Rating recipe!";
	private final String MESS_MESS_REPORT = "Reporting recipe!";
	
	private final String MESS_ERR_SUBMIT = "Error submitting recipe!";
	private final String MESS_ERR_RATE = "Error rating recipe!";
	private final String MESS_ERR_REPORT = "Error reporting on recipe!";

	/**
	 * Chosen per mode in runApp; MESS_ERR can be replaced by the server's reply.
	 */
	private String MESS_GOOD = "";
	private String MESS_MESS = "";
	private String MESS_ERR = "";
	private String RETURN_MESS = "";
	private String loc_custid = "";
	private String loc_passwd = "";
	private String loc_cname = "";
	
	String vDataString = "";
	int vCOUNT = 0;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

       	Bundle extras = getIntent().getExtras(); 
    	if (extras != null) {
    		vMODE = extras.getInt("MODE"); 
    		vID = extras.getInt("ID"); 
    		vNAME = extras.getString("NAME"); 
    		vRATE = extras.getString("RATE"); 
    		vCOMMENT = extras.getString("COMMENT"); 
    	}
    	
    	// The handler runs on the main
    	// thread, dismisses the progress dialog and returns the matching message.
    	runHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		if(pd != null){
        			pd.dismiss();
        		}

        		// STAT_MESS also returns MESS_ERR, which the posting thread has set to the
        		// server's "Mess" reply.
        		switch (msg.what) {
        		case STAT_ERROR:
        			RETURN_MESS = MESS_ERR;
        			exit_module();
   				 	break;
        		case STAT_GOOD:
					RETURN_MESS = MESS_GOOD;
					exit_module();
					
					break;
        		case STAT_MESS:
        			RETURN_MESS = MESS_ERR;
        			exit_module();
        			break;
        		}
        	}
    	};

    	// getInt gives 0 for an absent key, so a missing MODE or ID finishes with no result set.
    	if (vMODE <= 0 || vID <= 0){
    		finish();
    	}else{
    		mDbHelper = myjdb.getInstance(getApplicationContext());
    		mDbHelper.open();
    		utils = new Utilities(this);
    		vsID = utils.rsInt(vID);

    		// The account fields read here are required by every mode's post.
    		if (!load_profile()){
    			RETURN_MESS = "Profile must be built before using this operation!";
    			exit_module();
    		}else{
        		runApp();
    		}
    	}
    
    }
	
	String bfStatus = "";
	
	private void runApp(){
			
		if (vMODE == 1){
			MESS_GOOD = MESS_GOOD_SUBMIT;
			MESS_MESS = MESS_MESS_SUBMIT;
			MESS_ERR = MESS_ERR_SUBMIT;
			
			loadRec();
			
			if (vDataString.length() > 0){
				submit_data(vMODE, vDataString);
			}
		}else if (vMODE == 2){
			MESS_GOOD = MESS_GOOD_RATE;
			MESS_MESS = MESS_MESS_RATE;
			MESS_ERR = MESS_ERR_RATE;
			
			submit_data(vMODE, "");
		}else if (vMODE == 3){
			MESS_GOOD = MESS_GOOD_REPORT;
			MESS_MESS = MESS_MESS_REPORT;
			MESS_ERR = MESS_ERR_REPORT;	
			
			submit_data(vMODE, "");		
		}else{
			exit_module();
		}
	}
	
    /**
     * Serializes recipe vID into "~"-separated records, each a type tag followed by every column
     * value and a "|". For example, a header row (5, Soup) gives "rcph|5|Soup|~". Ingredients are
     * ordered by rcpi_sort and directions by rcpd_sort; a null column is appended as the text
     * "null" by string concatenation.
     */
    private void loadRec(){
		int iCount = 0;
		String vLine1 = "";
		String vLine2 = "";
		String vLine3 = "";
		String vLine4 = "";
	
		/*
		 * rcph
		 */
        vLine1 = "rcph|";
    	Cursor acursor = mDbHelper.dbio_select("*", "rcph"," _id = " + vID, "");	
    	iCount = acursor.getColumnCount();
    	for (acursor.moveToFirst(); acursor.getPosition() < acursor.getCount(); acursor.moveToNext()) {
    		for (int xx = 0; xx < iCount; xx++) {
    			vLine1 = vLine1 + acursor.getString(xx) + "|";
    		}		
    	}
    	
		/*
		 * rcpi
		 */
    	vLine1 = vLine1 + "~";
       	vLine2 = "";
    	acursor = mDbHelper.dbio_select("*", "rcpi", " rcpi_link = " + vID, " rcpi_sort");	
    	iCount = acursor.getColumnCount();
    	for (acursor.moveToFirst(); acursor.getPosition() < acursor.getCount(); acursor.moveToNext()) {
    		vLine3 = "rcpi|";
    		for (int xx = 0; xx < iCount; xx++) {
    			vLine3 = vLine3 + acursor.getString(xx) + "|";
    		}
    		vLine2 = vLine2 + vLine3 + "~";
    	}
		
		/*
		 * rcpd
		 */
        vLine3 = "";
    	acursor = mDbHelper.dbio_select("*", "rcpd"," rcpd_link = " + vID, " rcpd_sort");	
    	iCount = acursor.getColumnCount();
    	for (acursor.moveToFirst(); acursor.getPosition() < acursor.getCount(); acursor.moveToNext()) {
    		vLine4 = "rcpd|";
    		for (int xx = 0; xx < iCount; xx++) {
    			vLine4 = vLine4 + acursor.getString(xx) + "|";
    		}	
    		vLine3 = vLine3 + vLine4 + "~";
    	}
		
		vLine4 = "";
		
		/*
		 * nutrition
		 */
    	acursor = mDbHelper.dbio_select("*", "nutrition", " nut_link = " + vID + " and nut_table = 'R'", " 1");	
    	iCount = acursor.getColumnCount();

    	for (acursor.moveToFirst(); acursor.getPosition() < acursor.getCount(); acursor.moveToNext()) {
        String vNut = "nut|";
		for (int xx = 0; xx < iCount; xx++) {
			vNut = vNut + acursor.getString(xx) + "|";
			}
		vLine4 = vLine4 + vNut + "~";
		}       	

		vDataString = vLine1 + vLine2 + vLine3 + vLine4;
    }
        
    
    
    
	/**
	 * Reads the first buddy row marked "B", whose columns 1 to 3 are the customer id, password and
	 * name. It returns false when there is no cursor or no such row.
	 */
	private boolean load_profile() {

		boolean vReturn = true;
		Cursor aCursor = mDbHelper.dbio_select("*", "buddy",
				"buddy_active = \"B\"", "");
		if (aCursor != null) {
			if (aCursor.moveToFirst()) {
				loc_custid = aCursor.getString(1);
				loc_passwd = aCursor.getString(2);
				loc_cname = aCursor.getString(3);
				aCursor.close();
			}else{
				vReturn = false;
			}
		}else{
			vReturn = false;
		}
		
		return vReturn;
	}
    
    
    /**
     * Posts the form on a new thread. A reply of "good" gives STAT_GOOD. A reply longer than five
     * characters starting with "Mess" gives STAT_MESS, with the reply as the message, and one
     * starting with "Invalid" keeps STAT_ERROR but becomes the message. Anything else, including
     * null, is a plain error.
     */
    private void submit_data(int vMODE, String vDATA) { 
    	final String vMODE0 = utils.rsInt(vMODE);
    	
    	start_progress_dialog(MESS_MESS, "Please Wait");

		
		String pageURL = "https://www.recipes.example/" 
				+ "/" 
				+ "tools_recipe/tools_recipe_submit2.php";
		
		final String vDATA0 = vDATA;
		final String vPHP = pageURL;
		
		// DATA is empty for modes 2 and 3; RATING and COMMENT are null when those extras were not
		// passed.
		final String[][]      v_args = {
				{"MODE",      vMODE0},
				{"custid",    loc_custid},
				{"passwd",    loc_passwd},
				{"custname",  loc_cname},
				{"DATA",      vDATA0},
				{"RECID",     vsID},
				{"RATING",    vRATE},		
				{"COMMENT",   vCOMMENT}
		};    	
    	

    	pd.show();
    	new Thread() {
    		public void run() {
        		int iStat = STAT_ERROR;
        		
        		String vReturn;
        		 vReturn = webAccess.run_post(recipe_public_submit.this, vPHP, v_args);
    			if (vReturn !=null && vReturn.equals("good")){
    				iStat = STAT_GOOD;
   			}else{
       			if (vReturn != null && vReturn.length() > 5 ){
       				if (vReturn.startsWith("Mess")){
       					iStat = STAT_MESS;
       					MESS_ERR = vReturn;
       				}else if (vReturn.startsWith("Invalid")){
       					    MESS_ERR = vReturn;
       				}
       			}
    			}
    			runHandler.sendMessage(Message
    					.obtain(runHandler, iStat));

    			dismiss_progress_dialog();
    		}
    	}.start();
    }

    
    /**
     * The dialog is cancelable, but cancelling it does not stop the posting thread.
     */
    private void start_progress_dialog(String vTitle, String vMessage ) {
   	 pd = ProgressDialog.show(this, vTitle, vMessage);
 	 pd.setCancelable(true);
 }
 private void dismiss_progress_dialog() {
 	if (pd != null) {
 		pd.cancel();
 	}
 }

    
    /**
     * Back ends the activity through exit_module with whatever RETURN_MESS holds at that moment.
     */
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		exit_module();
    		return false;
    	}

    	return false;
    }
	
	/**
	 * The result is always RESULT_OK; success or failure is told only through the MESSAGE text.
	 */
	private void exit_module() {
		Bundle bundle = new Bundle();
    	bundle.putString("MESSAGE", RETURN_MESS);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

}
