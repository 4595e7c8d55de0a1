/*
 * Reports this installation to a web script on a background thread and stores the user id the
 * server sends back. onCreate builds a query string from the installation id, the active buddy's
 * code and name, version, patch and any stored USERID. The worker fetches the URL and hands a
 * filtered reply to log_user_id_pt2, which saves it and finishes the activity.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class main_loguser extends Activity 	{

	private findHelperGetString finder = new findHelperGetString();
	private String vPHP = "GT_loguser.php";
	private myjdb mDbHelper;
	

	// ********************************************************************************
	// !! STARTUP !!
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		// get user name and code from system
		String vUNIQID = Installation.id(this);
		String vCODE = mDbHelper.dbio_ret_string("select buddy_custid from buddy where buddy_active = \"B\"");
		String vNAME = mDbHelper.dbio_ret_string("select buddy_name from buddy where buddy_active = \"B\"");
		String vUSERID = mDbHelper.pop_settings("USERID", "S");

		String vLog = "?uniqid=" + vUNIQID
				+ "&usercode=" + vCODE 
				+ "&version=" + mDbHelper.get_current_version()
				+ "&patch=" + mDbHelper.pop_settings("PATCH", "S")
				+ "&name=" + vNAME;
					
		if (vUSERID.length() > 0) {
			vLog += "&userid=" + vUSERID;
		}

		// Spaces become underscores; no other characters are escaped.
		vLog = vLog.replaceAll(" ", "_");

		final String v_url = "https://www.listapp.example/" + vPHP + vLog;

		final String v_userid = vUSERID;
		
		Thread thread = new Thread() {
			public void run() {

				// report to the server and read back the assigned user id
				String vOUT = finder.run_get(v_url);
				
				// A reply is kept only if it is 1 to 9 characters long and differs from the stored
				// id; e.g. a stored "42" and a reply "42" give "0", so nothing is rewritten.
				if ( vOUT == null || vOUT.length() <= 0 || vOUT.length() >= 10 || vOUT.equals(v_userid))
					vOUT = "0";
				
				log_user_id_pt2(vOUT);

			}
		};
		thread.start();

	}
	
	// ********************************************************************************
	// !! INPUT !!
	
	private void log_user_id_pt2(String vID) {

		if (!vID.equals("0")) {

			mDbHelper.open();

			int vi = mDbHelper.rInt(vID);

			// Saved only when the reply parses to a positive number.
			if (vi > 0) {
				mDbHelper.put_settings("USERID", vID, "S");
			}

		}

		exit_module();

	}

	// ********************************************************************************
	// !! WRAP-UP !!
	
	public void onDestroy() {
		super.onDestroy();

	}

	public void exit_module() {

		finish();
	}

} // end of Class
