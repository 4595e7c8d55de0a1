/*
 * Backs up, restores or emails the app's itemsDB database by copying it to or from a directory,
 * picking the action from the run_mode extra when the activity is created. initControls reads the
 * extras, turns the default directory name into a folder under the external storage root, and then
 * starts one AsyncTask. Each task does its file work in doInBackground and reports through
 * exit_module, which returns RESULT_OK with RESPONSE and MESS extras and finishes. Email mode runs
 * in two steps: the export task runs first, and on success it starts the email task, which shares
 * the exported copy. The tasks read fields set in initControls, so those fields must be set before
 * any task runs.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class backup_card extends Activity {
//----------
// Default backup/restore directory or external/GTRACKER
//----------
	
	boolean bfDEBUG = myjdb.bfDEBUG;
	/**
	 * Mode code taken from the run_mode extra; it stays 0 when the extra is absent, and then no
	 * task is started.
	 */
	private int run_prog = 0;
	/**
	 * Only the exact value "GTRACKER" is resolved against external storage; a DIRECTORY extra that
	 * holds any other value is used as a path as given.
	 */
	private String backupDir="GTRACKER";
	/**
	 * File-name prefix that includes its dot, so NAME "home" gives "home.itemsDB"; when empty, the
	 * file is plain "itemsDB".
	 */
	private String vNAME="";
	private String vEMAILTO="";
	
	public static final int BACKUP_TO_CARD = 1;
	public static final int BACKUP_RESTORE_CARD = 2;
	public static final int BACKUP_TO_EMAIL = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControls();
	}
	
	private void initControls(){
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is missing, which matches no mode.
			run_prog = extras.getInt("run_mode");
			String tempdir = extras.getString("DIRECTORY");
			if ((tempdir != null) && (tempdir.length() > 0)) {
				backupDir = tempdir;
			}
			String tempname = extras.getString("NAME");
			String tempemail = extras.getString("EMAILTO");
			if ((tempname != null) && (tempname.length() > 0)){
				vNAME = tempname+".";
			}
			if ((tempemail != null) && (tempemail.length() > 0)){
				vEMAILTO = tempemail;
			}
		}
		logmess("start backupDir="+backupDir);
		
		if (backupDir.equals("GTRACKER")) {
			// With no DIRECTORY extra, this gives the GTRACKER folder at the root of external
			// storage.
			backupDir = new File(Environment.getExternalStorageDirectory(),backupDir).toString();
		}
		logmess("run_prog="+run_prog);
		if (run_prog == BACKUP_TO_CARD) {
			backup_data();
		} else if (run_prog == BACKUP_RESTORE_CARD) {
			restore_data();
		} else if (run_prog == BACKUP_TO_EMAIL) {
			email_data();
		}
	}
	
	private void backup_data(){
		
	   	if (isExternalStorageAvail()) {
	   		new ExportDatabaseFileTask().execute();
	   	} else {
	   		message("External storage is not available, unable to export data.");      		
	   	}
	}
	
	private void restore_data() {
		logmess("restore_data");
		if (!isExternalStorageAvail()) {
	   		message("External storage is not available, unable to inport data.");
	   		logmess("External storage not available");
		} else {
   		logmess("restore_data in else");
			// Only the directory is checked here; a missing backup file makes the copy throw, so
			// the task returns false.
			File inputDir = new File(backupDir); 
			if(!inputDir.exists()) {
				logmess("Restore: backup directory not exists");
				message("Backup directory does not exist!");
				exit_module(false,"");
				return;
			}
			logmess("restore_data calling Import");
			// doInBackground does not read these two arguments; it builds the file name from
			// vNAME.
			new ImportDatabaseFileTask().execute("exampledb","exampledata");     			
		}
	}

	
	
	private void email_data(){
		logmess("backing up data");
		backup_email_data();
		logmess("after backing up data");
	}
	
	
	private void backup_email_data(){
		logmess("backup_email_data backupDir="+backupDir);
		// This is the same export task as backup; its onPostExecute sees BACKUP_TO_EMAIL and
		// chains the email task.
		new ExportDatabaseFileTask().execute();
	}
	
	private boolean isExternalStorageAvail(){

		String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state);
	}

	protected void onPostExecute(String result) {
		if (result == null) {
			message("Export succesful!");
		} else {
			message("Export failed - " + result);
		}
	}
	
	private void message(String me){
		Toast.makeText(this, me, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The result code is always RESULT_OK; success or failure travels in the RESPONSE boolean, and
	 * any text in MESS.
	 */
	private void exit_module(boolean fb, String data){
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		bundle.putBoolean("RESPONSE",fb);
		bundle.putString("MESS",data);
		mIntent.putExtras(bundle);
		setResult(RESULT_OK,mIntent);
		finish();
	}
	
	private void logmess(String lstr) {
		if (bfDEBUG) {
			Log.w("DEVLOG", "backup_card: "+lstr);
		}
	
	}

	private class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Built when the task is constructed, which is after initControls resolved backupDir, so
		 * it holds the full path.
		 */
		String v_dir="\nDatabase backed up to...\n\n"+backupDir+"\n";
		
	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected Boolean doInBackground(final String... args){
	    	File dbFile = getDatabasePath("itemsDB");

	       File exportDir = new File(backupDir);
	       if (!exportDir.exists()) {
	          // The mkdirs result is not checked; if the folder cannot be made, createNewFile
	          // throws and the task returns false.
	          exportDir.mkdirs();
	       }
	       String vfname = vNAME+dbFile.getName();
	       File file = new File(exportDir, vfname);
	       try {
	          // createNewFile only returns false for an existing file, and the FileOutputStream in
	          // copyFile then truncates it, so an older backup with the same name is overwritten.
	          file.createNewFile();
	          this.copyFile(dbFile, file);
	          return true;
	       } catch (IOException e) {
	    	   return false;
	       }

	    }

		@Override
		protected void onPostExecute(final Boolean success){
			if (success) {
				// email mode mails the exported file; run_prog 4 returns without the directory message
				if (run_prog == BACKUP_TO_EMAIL) {
					new EmailDatabaseFileTask().execute();
				} else if (run_prog == 4) {
					exit_module(true,"");
				} else {
					// Gives, for example, "Export Successful!\nDatabase backed up
					// to...\n\n/path/GTRACKER\n" in MESS.
					v_dir = "Export Successful!" + v_dir;
					exit_module(true,v_dir);
					backup_card.this.finish();
				}
			} else {
				message("Export failed!");
			}
		}
		/**
		 * Copies the whole file with one transferTo from offset 0; both channels are closed in
		 * finally, even when the transfer throws.
		 */
		void copyFile(File src, File dst) throws IOException {
		    FileChannel inChannel = new FileInputStream(src).getChannel();
		    FileChannel outChannel = new FileOutputStream(dst).getChannel();
		   try
		   {
		      inChannel.transferTo(0, inChannel.size(), outChannel);
		   }
		   finally
		   {
		      if (inChannel != null) {
		      inChannel.close();
		      }
		      if (outChannel != null) {
		      outChannel.close();
		      }
		   }
		}
	}
	
	private class ImportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute(){
			message("Importing database...");
			logmess("Importing database...");
		}

		@Override
		protected Boolean doInBackground(final String... args){

       // Uses the same name the export writes, so the NAME extra has to match the one given at
       // backup time.
       String vfname = vNAME+"itemsDB";
			File dbFile = getDatabasePath("itemsDB");
			File exportDir = new File(backupDir);
			// A missing directory is created and the import then fails, which returns "Import
			// failed!" to the caller.
			if (!exportDir.exists()) {
				exportDir.mkdirs();
				return false;
			}
			File file = new File(exportDir, vfname);

			try {
				// The copy writes over the live database file in place.
				dbFile.createNewFile();
				logmess("import async createNewFile");
				this.copyFile(file, dbFile);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		@Override
		protected void onPostExecute(final Boolean success){
			if (success) {
				exit_module(true,"");
			} else {
				message("Import failed!");
	        	exit_module(false,"Import failed!");
			}
		}

		void copyFile(File src, File dst) throws IOException {
			logmess("copyFile");
			FileChannel inChannel = new FileInputStream(src).getChannel();
			FileChannel outChannel = new FileOutputStream(dst).getChannel();
			try {
				inChannel.transferTo(0, inChannel.size(), outChannel);
				logmess("copyFile inChannel");
			} finally {
				if (inChannel != null) inChannel.close();
				if (outChannel != null) outChannel.close();
			}
		}
	}
	
	
	private class EmailDatabaseFileTask extends AsyncTask<String, Void, Boolean> {

	    @Override
	    protected void onPreExecute() {
	        message("Mailing database...");
        }

        @Override
	    protected Boolean doInBackground(final String... args){
	    	Uri u1;
	    	String vEmailTO = vEMAILTO;
	    	Context context = backup_card.this;
	    	File inputDir = new File(backupDir); 
	    	
	    	logmess("inputDir="+inputDir.toString());
			if(!inputDir.exists()) {
				inputDir.mkdirs();					
				return false;
			}
			
			// The attachment is the NAME-prefixed file the export wrote in backupDir.
			String vSQf=new File(inputDir, vNAME+"itemsDB").toString();
			logmess("mFilename="+vSQf);

	        // getUriForFile throws IllegalArgumentException if the file is not under a path that
	        // the named provider is set up to serve.
	        u1 = FileProvider.getUriForFile(
	                context,
	                "com.myfileprovider",
	                new File(vSQf));
			  Intent sharingIntent = new Intent(Intent.ACTION_SEND);

			  sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String [] { vEmailTO });
			  sharingIntent
					  .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			  sharingIntent.putExtra(Intent.EXTRA_STREAM, u1);
			  sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Grocery-Tracker DB Export");
			  sharingIntent.putExtra(Intent.EXTRA_TEXT, "DB export attached.");
			  sharingIntent.setType("text/csv");
			  // The task returns true as soon as the chooser is launched, not when a mail is
			  // actually sent.
			  context.startActivity(Intent.createChooser(sharingIntent, "Email:"));
			  
	        return true;
	    }

		@Override
		protected void onPostExecute(final Boolean success){
			// Finishes the activity right after the chooser starts, with RESPONSE set to the
			// task's result.
			exit_module(success, "");
		}
	}

}
