/*
 * Runs the app's startup sequence from a splash screen, then hosts the shopping screen until it
 * returns. onCreate loads constants, opens the shared database and reads settings. It then sends a
 * first install to main_init, a patch or version mismatch to main_update, or a current install
 * straight to display_message. Child activities report back through onActivityResult, which routes
 * each request code into display_message; that either shows one dialog whose dismissal calls
 * start_program, or calls start_program itself. start_program may run a weekly backup first,
 * clearing bfBACKUP so the second pass skips it, then refreshes notification settings and launches
 * Shop; when Shop returns, the database is closed and the activity finishes.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * 	------------------------------------Main Program for Grocery Tracker
	This control program is responsible for opening and closing the main database.  It acts as the base for all of the interior programs.
 */
public class main extends Activity{
	
	private final int EXIT_SHOP = 99;
	private myjdb mDbHelper;
	private Utilities utils;

	private static final int RET_CARD_RESULT = 15;	
	private static final int INIT_LOAD = 1;
	private static final int INIT_UPDATE = 2;
	private static final int INIT_NOTIFY = 3;
	static public boolean bfINIT;
	/**
	 * Cleared once the backup step has run or been skipped, so the next start_program call goes
	 * straight on to notifications and Shop.
	 */
	private boolean bfBACKUP = true;	
	
	
	/**
	 * Configured backup weekday, compared with the 0-6 weekday number computed in run_backup.
	 */
	private int vBACKUP_DOW = 5;
	String start_message = "     starting\nGrocery Tracker";
	String vLINE = "--------------------";
	private String vPROKEY_MESSAGE = "";
	private boolean bfProKey = false;
	private boolean bfChecked = false;
	
    String vBACKUP_MESSAGE = "System automatically backed up!";
    
	private final int vNORMAL = 0;
	private final int vINIT = 1;	
	private final int vUPDATE = 2;
	private final int vNOTIFY = 3;
	private final int vBACKUP = 4;
	
	String vTODAY = "";
    
    
    //--------------------------------------- constants
    Constants constants = new Constants(this);
    
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.splash);
        
        mDbHelper = myjdb.getInstance(getApplicationContext());
        utils = new Utilities(this);
        
        // constants are loaded before opening the database
        constants.setVars();
        
        mDbHelper.open();
        
        // load the core settings
        mDbHelper.setVars();
        
        String init_init = mDbHelper.pop_settings("INITIALIZE", "S");
        String patch = mDbHelper.pop_settings("PATCH", "S");
        double dPatch = mDbHelper.rDouble(patch);
        // Read before set_version is called below, so the comparison uses the version recorded
        // before this launch.
        String db_version = mDbHelper.get_current_version();
         
        vTODAY = mDbHelper.get_date("yyyy-MM-dd");
        // set the database date once, when it is not set yet
        if(mDbHelper.pop_settings("DATABASE_DATE", "S").length() == 0){
        	mDbHelper.put_settings("DATABASE_DATE", vTODAY, "S");
        }

        
        mDbHelper.set_version(myjdb.VERSION);
        message(start_message);
        // Initialization is for first time installation only
        if(init_init == null || init_init.length() == 0){
        	// Any non-empty INITIALIZE value marks setup as done, so later launches take the else
        	// branch.
        	mDbHelper.put_settings("INITIALIZE", "10/28/17", "S");
    		Intent i = new Intent(this, main_init.class);
			i.putExtra("run_mode", 0);
    		startActivityForResult(i, INIT_LOAD);
			bfINIT = true;
        }else{   
        	if(dPatch == myjdb.PATCH_LEVEL && db_version.equals(myjdb.VERSION)){
        		//alert dialog to ok, then start the program
        		display_message(vNORMAL);
        	}else{
        		Intent i = new Intent(this, main_update.class);
    			i.putExtra("run_mode", 21);
        		startActivityForResult(i, INIT_UPDATE);
        	}
        }
    }       
      
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    }   
    
    private void start_program(){
    	// Both settings are stored as text and converted with rInt. The backup branch takes
    	// priority, so notification setup waits for the pass that runs after the backup.
    	int vNOTIFY = mDbHelper.rInt(mDbHelper.pop_settings("Display List in Notification Bar", "M"));
        vBACKUP_DOW = mDbHelper.rInt(mDbHelper.pop_settings("Automatic Backup Settings", "M"));
    	if(bfBACKUP && vBACKUP_DOW < 7){
    		run_backup();
    	}else if(vNOTIFY > 0){
    		setupNotificationBar(vNOTIFY);
    		start_program_pt2();
    	}else{
    		cancelNotificationBar();
    		start_program_pt2();
    	}   
    }
    
    private void start_program_pt2(){
    	
    	// On first run, FONTS is set to "2", or to "6" when the mysize view in the splash layout
    	// holds the text "large".
    	if(mDbHelper.pop_settings("FONTS", "S").length() == 0){
			String vNEWFONT;
			vNEWFONT = "2";
			EditText et = (EditText) findViewById(R.id.mysize);
			String mytext = et.getText().toString().trim();
			if(mytext.equals("large"))
				vNEWFONT = "6";
			mDbHelper.add_settings("FONTS", vNEWFONT, "S"); 
			
    	}
    	if(mDbHelper.pop_settings("CURRENCY_SYMBOL", "S").equals("false"))
    		mDbHelper.put_settings("CURRENCY_SYMBOL", "", "S");
    	
    	// set the app to enabled on startup program
        mDbHelper.true_lshop();
        
        // TEST AND INSTALL DEFAULT COLOR
        int cArray[] = mDbHelper.getColors(1, 1);
        if(cArray[0] == 0)
        	mDbHelper.update_colors(1,1,-1,-16777216, 0);	// default color is black/white

        // Shop is started for a result so that its return reaches onActivityResult, which shuts
        // the app down through exit_module.
        Intent i = new Intent(this, Shop.class);
        startActivityForResult(i, EXIT_SHOP);   
    }

    
    private void cancelNotificationBar(){
    	// Clearing all three preference keys removes any notification text left from an earlier
    	// run.
    	myjdb.clear_prefs("pMess1");
    	myjdb.clear_prefs("pMess2");
    	myjdb.clear_prefs("pMess3");
    	
    }
    private void setupNotificationBar(int vNOTIFY){
        // BUILD NOTIFICATION NAME   	
    	String vSET_NAME = mDbHelper.pop_settings("SHOP_LIST", "S");
    	
    	// COUNT the list names and products on the shoppting list 
    	String vSET_NAME_STRING = vSET_NAME + ": ";
		String mline = "";
		int reccount = 0;
		int reccount2 = 0;
		reccount = mDbHelper.countShoplist(1, vSET_NAME);
		reccount2 = mDbHelper.countShoplist(2, vSET_NAME);
			
	    // In mode 1 the notification is refreshed only when the two list counts differ; any other
	    // mode always refreshes it. pMess1 becomes "name: count1 / count2", and pMess2 becomes
	    // "Inventory: " followed by the invExpire result for 7, then the result for -1.
	    if(vNOTIFY != 1 || reccount != reccount2){
	    	int mexp_day = -1;
			int mexp_day2 = mDbHelper.invExpire(mexp_day);
			mexp_day = 7;
			int mexp_day1 = mDbHelper.invExpire(mexp_day);
			mline = " / ";
			vSET_NAME = Integer.toString(reccount) + mline + Integer.toString(reccount2);
			myjdb.put_prefs("pMess1", vSET_NAME_STRING+vSET_NAME);
			// SETUP INVENTORY PORTION OF NOTIFICATION LINE	
			vSET_NAME = "Inventory: ";
			vSET_NAME = vSET_NAME + Integer.toString(mexp_day1) + mline + Integer.toString(mexp_day2);
			myjdb.put_prefs("pMess2", vSET_NAME);
			myjdb.put_prefs("pMess3", "");
			// notifyUser is started with request code 3, which onActivityResult does not handle,
			// so its return changes nothing here.
			startActivityForResult(new Intent(this,notifyUser.class),3);
	    }    	
    }
    
    private void display_message(int msg){
    	// Must run before prokey_message, which depends on bfProKey already being set.
    	checkProKey();
    	boolean bfSTART = false;
    	String prokey = prokey_message();
    	// backup_message is called for every selector, so its update of NOTIFY_BACKUP happens even
    	// when the text is discarded, as in the vBACKUP case.
    	String backup_message = backup_message();
    	String mymessage = "";
    	boolean bfBackupMessage = backup_message.length() > 0;
    	if(bfBackupMessage)
    		mymessage = mymessage + backup_message;
    	
    	// On a normal launch with no backup notice and a pro key, there is nothing to say, so the
    	// program starts without a dialog; otherwise the notice and pro-key text are shown. An
    	// update always shows release text, a finished backup shows only its fixed message, and
    	// first-time setup starts directly.
    	if(msg == vNORMAL){
    		// start directly when there is nothing to show
    		if(!bfBackupMessage && bfProKey)
    			start_program();
    		else
    			bfSTART = true;   
    		mymessage = mymessage + prokey;
    	}else if(msg == vUPDATE){
    		bfSTART = true; 
    		mymessage = mymessage +"\nSystem Update\n"+myjdb.VERSION+ "\n\nSee  Help - Help Topics - Release Notes\nfor the latest updates!\n\n" + prokey;
    	}else if(msg == vBACKUP){
    		bfSTART = true; 
    		mymessage = vBACKUP_MESSAGE;
    	}else if(msg != vINIT){
    		bfSTART = bfBackupMessage;
    	}
    	if(bfSTART){
    		actual_message_display(mymessage);
    	}else{
    		// After first-time setup the program starts with no dialog when none
    		// is needed.
    		if(msg == vINIT)
    			start_program();
    	}
    }
    
    void actual_message_display(String display_text){
		AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
		builder.setMessage(display_text);
		// Both the Ok button and cancelling continue startup, so either way of leaving the dialog
		// reaches start_program.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				start_program();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				start_program();
			}
		});
		AlertDialog alert = builder.show();
		// The message view exists only after the dialog is shown, which is why builder.show runs
		// before the text is centered.
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();

    }
    
    String backup_message(){
    	String vBMessage = "";
    	 // SKIP THIS ROUTINE IF THE LAST BACKUP WAS LESS THAN 7 DAYS AGO
        if(mDbHelper.check_settings_date("LAST_BACKUP", 7)){
        
        	// NOTIFY_BACKUP is tested before it is overwritten with today, so the notice text is
        	// built only when the check passes for the previous notice date, and each call pushes
        	// back the next notice.
        	boolean vNotify = mDbHelper.check_settings_date("NOTIFY_BACKUP", 7);
        	mDbHelper.put_settings("NOTIFY_BACKUP", vTODAY, "S");
        	if(vNotify){
        		vBMessage = vLINE + "\n";
            	vBMessage = vBMessage + utils.readData("i_backup.hlp");
            	vBMessage = vBMessage + vLINE +"\n";
        	}
        }
        return vBMessage;
    }
    
    String prokey_message(){    	
    	if(bfProKey)
    		return "";
    	
    	String vBlank = "";
    	vBlank = vBlank + "Pro-Key now available\nin the Play store.\n\n";
    	vBlank = vBlank + "To unlock additional features\nand help support additional development, please install:\n\nGrocery-Tracker ProKey\n";
    	
		return vBlank;
    }

    /*
     * Checks once whether the pro key or the business key is installed
     * and loads their settings.
     */
    private void checkProKey(){
    	// The checks run at most once per activity instance, so the scan of installed packages is
    	// not repeated.
    	if(bfChecked)
    		return;
    	bfChecked = true;
    	// A stored PROKEY setting wins. Otherwise, finding the pro package stores the setting and
    	// loads the pro settings once. The business key is checked separately from the pro key.
    	if(mDbHelper.settings_exist("PROKEY", "S"))
    		bfProKey = true;
    	else if(packageExists("jalvevan.gtrackerpro" + "")){
      		mDbHelper.put_settings("PROKEY", "true", "S");
      		
      		String[][] settingsString = Constants_init.settingsStringPro;
			mDbHelper.load_settings(settingsString); // adds or remove options to the customized settings
			bfProKey = true;
			vPROKEY_MESSAGE = "Grocery-Tracker Pro Key \nhas been installed.\n\nThank you for supporting\n\nGrocery-Tracker\n\nAdditional features unlocked!\n";
			
    	}  	
    	// bus key
    	if(!mDbHelper.settings_exist("BUSKEY", "S") && packageExists("jalvevan.gtrackerbusiness")){
      		mDbHelper.put_settings("BUSKEY", "true", "S");
      		
      		String[][] settingsString = Constants_init.settingsStringBus;
			mDbHelper.load_settings(settingsString); // adds or remove options to the customized settings
    	}
    	
    	    	
    	return;
    }
    
    public boolean packageExists(String targetPackage){
    	List<ApplicationInfo> packages;
    	PackageManager pm;
    	pm = getPackageManager();
    	packages = pm.getInstalledApplications(0);
    	for (ApplicationInfo packageInfo : packages) {
    		if(packageInfo.packageName.equals(targetPackage))
    			return true;
    	}
    	return false;
    }
    
    /**
     * BELOW IS THE BACKUP PROGRAM
     */
    public void run_backup(){
        String vLAST_BACKUP = mDbHelper.pop_settings("LAST_BACKUP", "S");
        int exp_days = 7;
        // Returns the settings row id when LAST_BACKUP is dated more than 7 days before now; any
        // positive id forces a backup whatever the weekday.
        String vSQL = "select _id from settings where set_name = 'LAST_BACKUP' and date( set_var) < date('now','-" + exp_days + " days')";
        int vBackupOverDue = mDbHelper.dbio_ret_int(vSQL);
        boolean bfBackupOverDue = false;
        if(vBackupOverDue > 0)
        	bfBackupOverDue = true;// end check for last backup too long ago
        
        boolean bfMailBackup = mDbHelper.isset_settings("Automatic Backup to Email", "C");
        // GET THE NUMBER OF THE CURRENT DAY OF THE WEEK
        Calendar c = Calendar.getInstance();
		int i = c.get(Calendar.DAY_OF_WEEK);
		int ii = 0;
		// Calendar numbers the days from Sunday as 1 to Saturday as 7. This maps Monday to 1
		// through Saturday to 6, and Sunday keeps the default 0. Example: Wednesday is 4 and maps
		// to 3.
		switch(i){
		case(2):
			ii = 1;
			break;
		case(3):
			ii = 2;
			break;
		case(4):
			ii = 3;
			break;
		case(5):
			ii = 4;
			break;
		case(6):
			ii = 5;
			break;			
		case(7):
			ii = 6;
			break;			
		}
		boolean bfRunAutoBackup = true;
		// When a backup is not overdue, it runs only if none ran today and today matches the
		// configured weekday; if either condition fails, no backup runs.
		if(!bfBackupOverDue){
			int vAssistCounter = 0;
			boolean bfBackupToday = vLAST_BACKUP.equals(vTODAY);
			
			// to run this routine ONLY ONE system backup per day is allowed
			
			if(bfBackupToday)
				vAssistCounter = 1;
			
			// test for the backup day of the week
			if(vBACKUP_DOW != ii)
				vAssistCounter++;	
			
			// now test for running the backup
			if(vAssistCounter > 0)
				bfRunAutoBackup = false;
		}
	
       	if(bfRunAutoBackup){       		
			// There is one file name per weekday slot, e.g. auto_3 for Wednesday, so each week's
			// backup reuses the same name.
			String filename = "auto_" + Integer.toString(ii);
  
			int IMAIL = 1;
			if(bfMailBackup)
				IMAIL = 3;  
	  		// LAST_BACKUP is updated before backup_card starts, so a relaunch on the same day does
	  		// not back up again.
	  		mDbHelper.put_settings("LAST_BACKUP", vTODAY, "S");  

			Intent intent = new Intent(this, backup_card.class);
				intent.putExtra("NAME", filename);
				
				intent.putExtra("run_mode", IMAIL);
				
				// The email address is added only when an active buddy row with status B yields a
				// non-empty string.
				String vEmailto = mDbHelper.dbio_ret_rstring(" select buddy_email from buddy where buddy_active = 'B'");
				if(vEmailto.length() > 0)
					intent.putExtra("EMAILTO", vEmailto);
				startActivityForResult(intent, RET_CARD_RESULT);
	  	}else{ // ELSE TO "if(bfRunAutoBackup){"	  		
	  		// Skipping the backup still clears the flag, so start_program does not come back here.
	  		bfBACKUP = false;
	  		start_program();	  		
	  	}       		

    }// END OF BACKUP PROGRAM    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
    	super.onActivityResult(requestCode, resultCode, returnIntent);
    	switch(requestCode) {
    	case(RET_CARD_RESULT):
    		// Cleared before display_message, so the start_program call from the dialog goes on to
    		// notifications and Shop.
    		bfBACKUP = false;
    		display_message(vBACKUP);
    		break;
    	case(INIT_LOAD):
    		display_message(vINIT);
    		break;
    	case(INIT_UPDATE):
    		display_message(vUPDATE);
    		break;
    	case(EXIT_SHOP):
    		exit_module();   
    		break;
    		 		
    	}

    }	
    
    private void exit_module(){
    	mDbHelper.close();
    	finish();
    }

    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
    }
    @Override
    public void onPause(){	
    	super.onPause();
    }	
    
    private void message(String display_text){
    	mDbHelper.message(display_text);		
    }	  
}
