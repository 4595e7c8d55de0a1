/*
 * Runs a web backup or restore of either the database or the pictures, after first getting a user
 * id from the server. onCreate reads MODE, BACKUPRESTORE and BACKUPDIR, loads the stored login
 * from the buddy table and starts DownloadService with it. The service's broadcast is caught by
 * receiver, which stores the returned id in vUID and calls runWhat. runWhat starts
 * backup_FilesToWeb for the database or backup_ZipControl for pictures. onActivityResult turns
 * their answers into a message dialog or an immediate exit.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

public class backup_DB_WebControl extends Activity {
	private myjdb mDbHelper;
	private boolean bfDEBUG = false;
	private boolean bfEXIT;
	private int vMODE = 0;
	/**
	 * Request codes for the database upload and download activities. The download code also tells
	 * onActivityResult to look for FOUND.
	 */
	private final int O_DBTOWEB = 53;
	private final int O_DBFROMWEB = 54;
    /**
     * Values of the BACKUPRESTORE extra. runDBtoWeb compares it with vBACKUP and treats any other
     * value as a restore.
     */
    public static int vBACKUP = 11;
    public static int vRESTORE = 12;
	private int vBACKUPRESTORE = 0;
	private String vBACKUPDIR = "GTRACKER";
	/**
	 * Request code for the picture activity. Its result always ends this activity with RESTORE_DB
	 * set.
	 */
	private final int vRET_PICS = 5;
    
	private String toWeb = "to_web";
	private String fromWeb = "from_web";
    BroadcastReceiver receiver;
    private String vREGISTERCK = "GT_register_ck.php";
    private String loc_custid = "";
	private String loc_passwd = "";
    private String loc_cname = "";
	private String vUID = "";	

    /**
     * Sent to DownloadService as TYPE. In this class it otherwise appears only in the receiver's
     * log text.
     */
    public final static String vSERVICE_DBWEB = "909";

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        bfDEBUG = myjdb.bfDEBUG;		
	    logmess("in onCreate");

        
        // Created here but registered for "gtracker.receiver" only between onResume and onPause.
        // Broadcasts sent while the activity is paused are not seen.
        receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String payload;
				String strResultCode;
				 
				Bundle extras = intent.getExtras();
				if (extras != null) {
					strResultCode = String.valueOf(extras.getInt("result"));
					logmess("resultCode=" + strResultCode);

					// The result extra is compared with RESULT_OK as text. A missing result reads
					// as 0 and is treated as a failed login. An OK result with an empty or missing
					// RETURN does nothing and leaves the activity open.
					if (strResultCode.equals(String.valueOf(Activity.RESULT_OK))) {
						logmess("We are back vSERVICE=" + vSERVICE_DBWEB);
								 
						payload = extras.getString("RETURN");
						if ( payload != null && payload.length() > 0) {
							vUID = payload;
							logmess("vUID="+vUID);
							runWhat();
							logmess("running to web");							
						}
					} else {
						pause(true, "Invalid login or password!");
						logmess("Could not retrieve data");
					}
				}
			}
		};      
         
        
        Bundle mres = this.getIntent().getExtras();
        // Without extras the activity exits at once, with no RESTORE_DB flag.
        if (mres != null) {
        	vMODE = mres.getInt("MODE");		//	0=db 1=pics
            vBACKUPRESTORE = mres.getInt("BACKUPRESTORE");

            String tempo = mres.getString("BACKUPDIR");
            if (tempo != null && tempo.length() > 0) { 	//	override default
            	vBACKUPDIR = tempo;
            }
            logmess("vBACKUPDIR = " + vBACKUPDIR);
        	if (load_profile() == true) {
        		get_uid();
        	} else {
    			pause(true, "Profile not built!");
        	}
        } else {
            exit_module(false);       	
        }
    }
	
	private boolean load_profile() {
	    boolean bf_okay = true;

		// Takes the first buddy row marked "B" and reads the id, password and name from columns 1
		// to 3. If there is no such row, the caller shows "Profile not built!" and exits.
		Cursor mportCursor = mDbHelper.dbio_select("*", "buddy", "buddy_active = \"B\"", "");
		if (mportCursor != null && mportCursor.moveToFirst()) { 
			loc_custid = mportCursor.getString(1);
			loc_passwd = mportCursor.getString(2);
			loc_cname = mportCursor.getString(3);
			mportCursor.close();
		} else {
			bf_okay = false;
		}
		if (mportCursor != null) {
			mportCursor.close();
		}
		
		return bf_okay;
	}
	
	
	private void get_uid() {

		String v_url = "https://www.app-backend.example/" + vREGISTERCK;
		String TYPE = vSERVICE_DBWEB; 

		// The credentials and TYPE travel as extras. The answer comes back later through the
		// broadcast handled by receiver, not as a return value.
		Intent DownloadService = new Intent(backup_DB_WebControl.this, DownloadService.class);
		DownloadService.putExtra("TYPE",TYPE);
		DownloadService.putExtra("url", v_url);
		DownloadService.putExtra("custid", loc_custid);
		DownloadService.putExtra("custname", loc_cname);
		DownloadService.putExtra("passwd", loc_passwd);
		
    	logmess( "custid  =" + loc_custid);
    	logmess( "custname=" + loc_cname);
    	logmess( "v_url   =" + v_url);
	
		startService(DownloadService);
		logmess( "calling startService- TYPE="+TYPE);		
	}

	private void runWhat() {
		if (vMODE == 0) {
			runDBtoWeb();
		} else {
			runPICStoWeb();
		}
	}
	
	private void runPICStoWeb() {
        logmess("in runPICStoWeb vBACKUPRESTORE="+vBACKUPRESTORE);
        logmess("in runPICStoWeb vUID="+vUID);
        Intent utils_mint = new Intent(this, backup_ZipControl.class);
        utils_mint.putExtra("MODE", vBACKUPRESTORE);
        utils_mint.putExtra("UID", vUID);
        utils_mint.putExtra("CUSTNAME", loc_cname);
        startActivityForResult(utils_mint, vRET_PICS);	
	}
	
	private void runDBtoWeb() {
		
		int vRETURN = O_DBTOWEB;
        String SD_CARD = Environment.getExternalStorageDirectory().getPath();
	    String sourcefile = "";

	    // A backup sends the app's own itemsDB database file and stops with a message if that file
	    // does not exist.
	    if (vBACKUPRESTORE == vBACKUP) {    //	backup
		    Context c = new ContextWrapper(this); 
		    sourcefile = c.getDatabasePath("itemsDB").getPath();
            File v_sf = new File(sourcefile);
            if (v_sf.isFile() == false) {
    			pause(true, "Could not backup database to local storage in preparation for web backup!");
            	return;	
            }    
	    } else {	//	restore
	    	// A restore downloads into BACKUPDIR on external storage. The directory is created if
	    	// absent, and any earlier download with the same name is deleted first, so a file left
	    	// from a previous run cannot be taken as this run's result.
	    	String directory = SD_CARD + "/" + vBACKUPDIR + "/";		    
		    String backupfile = SD_CARD + "/GTRACKER/"  + fromWeb + ".itemsDB";
		    sourcefile = directory + fromWeb + ".itemsDB";
            File v_dir = new File(directory);
            if (v_dir.exists() == false) {
            	v_dir.mkdirs();
            }
            File v_sf = new File(sourcefile);
            if (v_sf.isFile() == true) {
            	v_sf.delete();
            }
	        vRETURN = O_DBFROMWEB;
	    }          		
    	
        logmess("calling backup_DB_Web with vRETURN="+vRETURN);
		Intent utils_mint = new Intent(this, backup_FilesToWeb.class);
		utils_mint.putExtra("HOW", vBACKUPRESTORE);
		utils_mint.putExtra("SAVEFILE", sourcefile);
        utils_mint.putExtra("UID", vUID);
        utils_mint.putExtra("CUSTNAME", loc_cname);
        startActivityForResult(utils_mint, vRETURN);	
	}

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);  
       
        Bundle extras = null;
        // A null intent throws here and is caught, leaving extras null so the cases below use
        // their defaults.
        try {extras = intent.getExtras();       		
        } catch(Exception e) {}
        
        logmess("requestCode="+requestCode+" O_DBTOWEB="+O_DBTOWEB);

		String RETURN_MESS = "";

		switch (requestCode) {
		case vRET_PICS:
			exit_module(true);
			break;
		case O_DBFROMWEB:
			RETURN_MESS = "false";
			String RETURN_FOUND = "";
			if (extras != null) {
				RETURN_MESS = extras.getString("RETURN_MESS");
				RETURN_FOUND = extras.getString("FOUND");
	       	}
			// Only a FOUND of "true" ends with RESTORE_DB set. Otherwise the message is shown, and
			// a null message leaves the activity open with nothing shown.
			if (RETURN_FOUND != null && RETURN_FOUND.equals("true")) {
				vBACKUPRESTORE = vRESTORE;
				exit_module(true);
			} else {
		        if (RETURN_MESS != null) {
					pause(true,RETURN_MESS);
		        }	
			}
			break;
		// The upload always ends through the message dialog, whose Ok exits without RESTORE_DB. A
		// null message leaves the activity open.
		case O_DBTOWEB:
			logmess("in O_DBTOWEB");
        	RETURN_MESS = "false";
			if (extras != null) {
				RETURN_MESS = extras.getString("RETURN_MESS");
       		}
			logmess("answer="+RETURN_MESS);	       
	        if (RETURN_MESS != null) {
				pause(true,RETURN_MESS);
	        }	
        	break;
        }     
    }
		
	/**
	 * Pressing Ok on the dialog exits without RESTORE_DB. When bfUse is false, the activity also
	 * exits on its own after 5000 ms and the dialog is dismissed.
	 */
	private void pause(boolean bfUse, String RETURN_MESS) {
		
	   final AlertDialog thisDialog = new AlertDialog.Builder(this)
	   .setMessage(RETURN_MESS)
        .setIcon(null)
        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	exit_module(false);
            }
        })
       .create();
		thisDialog.show();
		
		if (!bfUse) {
			// hide after 5 seconds
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				public void run() {
					exit_module(false);
					thisDialog.dismiss();
				}
			};
			handler.postDelayed(runnable, 5000);
		}
	}
	
    /**
     * RESULT_OK is sent in every case, so callers must read RESTORE_DB and EXIT to tell the
     * outcomes apart. RESTORE_DB is added only when res is true.
     */
    public void exit_module(boolean res) {
    	logmess("exit_module res="+String.valueOf(res));
        Bundle bundle = new Bundle();
	    Intent mIntent = new Intent();
		if (bfEXIT) {
			bundle.putString("EXIT", "true");
		}
	    if (res) {
	    	bundle.putBoolean("RESTORE_DB", true);
	    }
	    mIntent.putExtras(bundle);
	    setResult(RESULT_OK, mIntent);
    	finish();
    }
    
 

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(
        		"gtracker.receiver"));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
    
    /**
     * Writes only when the flag copied from myjdb.bfDEBUG in onCreate is set.
     */
    private void logmess(String logmessage) {
    	if (bfDEBUG) {
    		Log.w("DEVLOG", "backup_DB_WebControl: " + logmessage);
    	}
    }

}
