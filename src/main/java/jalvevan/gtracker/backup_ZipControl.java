/*
 * Backs up or restores the .jpg files in GTRACKER/PICS on external storage by zipping them and
 * passing the archive through backup_FilesToWeb. MODE selects the path. Backup lists the pictures,
 * zips them in zipPicsTask, starts an upload in send_to_web, and finishes when that upload
 * returns. Restore starts a download into the same folder, and on return runs zipPicsTask again to
 * unzip gtPics.zip into the folder. vMODE, aFiles, zipFile and zipDir are shared by onCreate, the
 * task and onActivityResult, so they must be set before the task starts.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

//-------------------------------------------------------------
// This module zips and unzips picture files.
// For a backup, the zip file is passed to backup_FilesToWeb for upload.
// For a restore, the zip file is first downloaded through
// backup_FilesToWeb and then unzipped.
//-------------------------------------------------------------

public class backup_ZipControl extends Activity {
	/**
	 * This debug switch is local to this class and separate from myjdb.bfDEBUG.
	 */
	private boolean bfDEBUG=false;
	private int vMODE=0;
	/**
	 * Request codes: RET_RESTORE for the download and RET_BACKUPWEB for the upload. RET_BACKUP is
	 * handled in onActivityResult, but no call here requests it.
	 */
	public static final int RET_BACKUP=101;
	public static final int RET_RESTORE=102;
	public static final int RET_BACKUPWEB=103;
	/**
	 * Copies of the backup_DB_WebControl values, so callers pass the same MODE codes.
	 */
	public static final int vBACKUP=backup_DB_WebControl.vBACKUP;
	public static final int vRESTORE=backup_DB_WebControl.vRESTORE;
	private String backupDir = "GTRACKER";
	private String vUID= "";
	private String vName= "";
	/**
	 * Starts at the external storage root and is moved to the PICS folder in onCreate.
	 */
	private File path=new File(""+Environment.getExternalStorageDirectory());
	private File extDir = path;
	private String zipDir;
	private String zipFile;
	/**
	 * Holds the paths of the pictures to zip; only backup_pics fills it.
	 */
	private String[] aFiles;
	File[] files;
	private ProgressDialog mProgressDialog;
	private Utilities utils;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        utils=new Utilities( this );
        logmess("onCreate");
    	Bundle extras = getIntent().getExtras();
    	if(extras!=null){
    		vMODE = extras.getInt("MODE");
    		zipFile=extras.getString("ZIPFILE");
    		vUID =extras.getString("UID");
    		vName =extras.getString("CUSTNAME");    		
    		// The folder is always <external>/GTRACKER/PICS and the archive is always gtPics.zip
    		// inside it, whatever ZIPFILE the caller sent.
    		String vPath=backupDir+"/PICS";
    		path = new File(extDir+"/"+vPath);
    		zipDir=path.toString()+"/";       		
    		zipFile=path.toString()+"/gtPics.zip";
    		logmess("vMODE="+vMODE+" vUID="+vUID+" vName="+vName);
    		// Both values are needed because they form the server file name.
    		if( (vUID!=null) && (vName != null) )
    		{
    			// Any MODE other than vRESTORE runs a backup.
    			if(vMODE==vRESTORE)
    				restore_pics();
    			else
    				backup_pics();
    		}
    		else
    		{
    			utils.pause(this, true, "Login",
    					"Invalud UID");
    			
	        	logmess("null uid");
    			finish();
    		}
    	}
    	else
    		finish();
    }
    

    //-------------------------------------------------------------
    // This module zips all photos into file
    //  .../backupdir/PICS/"gtPics.zip";
    // Then it sends it to the web for customer backup.
    //-------------------------------------------------------------    
    private void backup_pics()
    {
    	
    	 FilenameFilter filter = new FilenameFilter() {
    	        public boolean accept(File dir, String name) {
    	            return name.toLowerCase().endsWith(".jpg");
    	        }
    	    };
    	    
    	 // Matches names ending in .jpg in any case: "IMG.JPG" passes and "a.png" does not.
    	 // listFiles returns null when the folder is missing, which finishes the activity.
    	 File[] files = path.listFiles(filter);
    	 if(files!= null){  
    	  aFiles = new String[files.length];		  
	      for (int i = 0, n = files.length; i<n; i++) {
	    	  aFiles[i] = zipDir+"/"+files[i].getName();	    	    		    	  
	      }
    	 }
    	 else{
    		 finish();
    		 return;
    	 }
    	 
    	 // On unmounted storage this shows a message and returns without zipping; the activity
    	 // stays open.
    	 if (!isExternalStorageAvail()) {
          		message("External storage is not available, unable to export data.");
          		return;
         }
    	 // Forcing vBACKUP makes zipPicsTask zip even if MODE held some other non-restore value.
    	 vMODE=vBACKUP;
    	 new zipPicsTask().execute();
    }
    private void restore_pics()
    {
    	
   	 
   	 if (!isExternalStorageAvail()) {
	    		message("External storage is not available, unable to export data.");
	    		return;
	     }
	    logmess("in unzip");
	    // Does nothing when no dialog exists.
	    stopDialog();
	    get_from_web();
    }
    
    private void send_to_web()
    {
    	// Without an archive nothing is uploaded, and the activity is not finished.
    	if(!new File(zipFile).exists())
       	 return;
    	String vSaveFile=path+"/gtPics.zip";
    	// The upload path gets the folder name in lower case: ".../GTRACKER/PICS/gtPics.zip"
    	// becomes ".../gtracker/PICS/gtPics.zip".
    	vSaveFile=vSaveFile.replace("GTRACKER","gtracker");
    	Intent mIntent = new Intent(this, backup_FilesToWeb.class);		
		mIntent.putExtra("HOW", backup_FilesToWeb.O_TOWEB_PICS);
		mIntent.putExtra("SAVEFILE", vSaveFile);
		mIntent.putExtra("UID", vUID);
		mIntent.putExtra("CUSTNAME", vName);
		// No EXTENSION extra is sent, so the server name is UID.CUSTNAME.pics.
		startActivityForResult(mIntent, RET_BACKUPWEB);       
    }
    
   
    //-------------------------------------------------------------
    // This module calls backup_FilesToWeb to retrieve file
    // from customer temp backup file on website
    //-------------------------------------------------------------
   
    private void get_from_web() {
    	logmess("get_from_web RET_BACKUPWEB="+RET_BACKUPWEB);
    	String vSaveFile=path+"/gtPics.zip";
    	Intent mIntent = new Intent(this, backup_FilesToWeb.class);		
    	vSaveFile=vSaveFile.replace("GTRACKER","gtracker");
 	   	mIntent.putExtra("HOW", backup_FilesToWeb.O_FROMWEB_PICS);
 	   	mIntent.putExtra("SAVEFILE", vSaveFile);
 	   	mIntent.putExtra("UID", vUID);
 	   	mIntent.putExtra("CUSTNAME", vName);
 	   	// The result returns as RET_RESTORE, which starts the unzip.
 	   	startActivityForResult(mIntent, RET_RESTORE);
    	
        
     }
    //-------------------------------------------------------------
    // ON RETURN FROM SENDING OR RECEIVING PICTURES FILE TO/FROM WEB
    //-------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Bundle mextras = null;
    	String v_found="";
        String v_mess="";
        try{
            // data is null when the started activity finished without a result; the catch then
            // leaves mextras null.
            mextras=data.getExtras();
        }
        catch(Exception d){}
        logmess("back requestcode="+requestCode);
        if (mextras==null)
        	logmess("cextras=null");
        switch(requestCode){
        	case RET_BACKUP:
        		if(mextras!=null){
        			v_mess = mextras.getString("RETURN_MESS");
        			v_found = mextras.getString("FOUND");
                }
                logmess("in vRETURN v_found="+v_found+" v_mess="+v_mess);
                if(v_found != null && v_found.equals("true"))
                {
                	send_to_web();
                }
                else
                	logmess("in v_return v_found="+v_found);
                break;
        	case RET_RESTORE:
        		logmess("in RET_RESTORE");
        		stopDialog();
        		// vMODE is still vRESTORE, so the task unzips; this happens whatever message the
        		// download returned.
        		new zipPicsTask().execute();
        		break;
        	case RET_BACKUPWEB:
               logmess("in RET_BACKUPWEB");   
        	   stopDialog();
        	   // After the upload returns, this activity finishes without setting its own result.
        	   finish();
               break;
               
        }
        
  }

//-------------------------------------------------------------
  private void startDialog(String msg) { 
	// Dismisses any earlier dialog before replacing the reference, so only one is shown.
	if (mProgressDialog != null) { 
			mProgressDialog.dismiss(); 
	}	 
    mProgressDialog = new ProgressDialog(this); 
    mProgressDialog.setTitle(msg);    
    mProgressDialog.setMessage("Please Wait...");
    mProgressDialog.setCancelable(true);
    mProgressDialog.show(); 
}

  //-------------------------------------------------------------
  private void stopDialog() 
  { if (mProgressDialog != null) 
    { mProgressDialog.dismiss(); } 
   }
  //-------------------------------------------------------------
  // CHECK AVAILABILITY OF EXTERNAL STORAGE
  //------------------------------------------------------------- 
  private boolean isExternalStorageAvail()
  {
	  String state = Environment.getExternalStorageState();
	  // Only MEDIA_MOUNTED counts as available; a read-only mount does not.
	  return (state.equals(Environment.MEDIA_MOUNTED));
  }
  //-------------------------------------------------------------
  // SHOW MESSAGE TO SYSTEM SCREEN
  //------------------------------------------------------------- 
  
  private void message(String msg)
  {
  	utils.message(msg);	  
  }
  //-------------------------------------------------------------
  // WRITE MESSAGE TO LOG FILE WHEN DEBUG
  //------------------------------------------------------------- 
  
  private void logmess(String msg)
  {
  	if(bfDEBUG)
  		Log.w("APPLOG", "backup_ZipControl: "+ msg);
  }
  //-------------------------------------------------------------
  // PERFORM BACKGROUND ZIP PROCESS
  //-------------------------------------------------------------
  private class zipPicsTask extends AsyncTask<String, Void, Boolean> 
	  {
		   @Override
		   protected void onPreExecute() 
		   { 
			  logmess("zipPicsTask vMODE="+vMODE);
		      if (vMODE==vBACKUP) 
		    	  startDialog("Zipping Pictures"); 
		      else 
		    	  startDialog("Un-Zipping Pictures"); 
		   } 
		   
		   @Override
		   protected Boolean doInBackground(String... params) 
		   { 
			  // On the restore path aFiles was never filled, so it is null here.
			  ZipManager zipMng=new ZipManager(aFiles,zipFile);
			  if (vMODE==vBACKUP) 
				  zipMng.zip(); 
			  else 
			  {
				  logmess("zipFile="+zipFile+" zipDir="+zipDir);
				  zipMng.unzip(zipFile,zipDir); 
			  }
		      // The result is always true, so onPostExecute always takes the success branch.
		      return true; 
		   }
		   @Override 
		   protected void onPostExecute(Boolean result) 
		   {
			   logmess("in postExecute");
		       stopDialog();
		       logmess("after stopDialog");
		       if (result) 
		       { logmess("in zipPicsTask success=true vMODE="+vMODE);
		          // A backup goes on to the upload; a restore ends here.
		          if(vMODE==vBACKUP)
		          {
		        	  send_to_web();
		          }
		          else
		        	  finish();
		       } 
		   } 

	  }	
     
}
