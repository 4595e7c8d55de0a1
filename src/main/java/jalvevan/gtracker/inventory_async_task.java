package jalvevan.gtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

/**
 *  -------------------------------------------------------------AsyncTask
 *  Beginning of AsyncTask Code
 *  ASYNCTASK is used for database tasks that take a long time to complete.
 *  The calling program passes the required function number together with the
 *  messages shown at the start and at the end of the task.
 */
public class inventory_async_task extends Activity{

	/**
	 * Shared helper from myjdb.getInstance; all database work here goes through it.
	 */
	private myjdb mDbHelper;
	private ProgressDialog pbdialog;
    private int vDOWHAT = 0;
    private String vSMESSAGE = "";
    private String vEMESSAGE = "";
	
	//  Task number passed by the calling program for building the reorder list.
	private final int C_REORDER_LIST = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // GET THE KEY VARIABLES BACK FROM THE CALLING PROGRAM
        mDbHelper = myjdb.getInstance(getApplicationContext());        
        Bundle extras = getIntent().getExtras();
        if(extras != null){
        	vDOWHAT = extras.getInt("WHAT");
        	vSMESSAGE = extras.getString("SMESSAGE");
        	vEMESSAGE = extras.getString("EMESSAGE");
        }
                    
        // LAUNCH THE ASYNCTASK TO RUN THE TASK IN THE BACKGROUND
        new doAsyncTask().execute("exampledb","exampledata");
        
	}
	/**
	 * Start the Dialog while task is running in the background
	 * @param mwhat message shown in the progress dialog
	 */
	private void start_dialog(String mwhat){
    	pbdialog = new ProgressDialog(this);
        pbdialog.setCancelable(true);
        pbdialog.setMessage(mwhat);
        pbdialog.show();				
	}
	
	/**
	 * Display a message directly from this class
	 * @param mwhat message to display
	 */
	private void message(String mwhat){		
		mDbHelper.message(mwhat);		
	}	

	
	/**-------------------------------------AsyncTask
	 * Beginning of the section that manages the AsyncTask.
	 * The execute command from the calling program starts the AsyncTask, onPreExecute
	 * starts the dialog and displays the progress message. doInBackground runs the
	 * requested activity that needs to run in the background. When the
	 * task completes onPostExecute shows the end message and dismisses the progress dialog.
	 */
	private class doAsyncTask extends AsyncTask<String, Void, Boolean> {
         
        @Override
        protected void onPreExecute() {
            start_dialog(vSMESSAGE);
            
        }
 
        @Override
        protected Boolean doInBackground(String...params) {	
            // Only task number 1 (build the reorder list) does any work; any other "WHAT" value
            // runs nothing and still shows both messages and closes.
            if(vDOWHAT == C_REORDER_LIST){
        		build_reorder_list();
            }
            
            // The result is always false and onPostExecute ignores it, so callers cannot tell
            // success from failure.
            return false;
                  
        }       
        @Override
        protected void onPostExecute(Boolean result) {
            // An empty or absent end message is skipped; the extras may leave it null when
            // "EMESSAGE" was not passed.
            if(vEMESSAGE != null && vEMESSAGE.length() > 0)
            	message(vEMESSAGE);
            // Dismiss before finish so the dialog is not left attached to a closed activity.
            pbdialog.dismiss();
            finish();
        }
    }
	
    /**
     * Opens the shared database helper first, because this activity never opens it in onCreate.
     */
    public void build_reorder_list(){
    	mDbHelper.open();
    	mDbHelper.build_reorder_list();
    }
}
