/*
 * Opens a coupon web page in a WebView with JavaScript on and caching off, after showing a notice
 * about the Android version it needs. On create it first reads the profile buddy row (buddy_active
 * = 'B') and turns its fields into query-string fragments. It then loads the page held in url. The
 * back button finishes with RESULT_OK and an empty bundle.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

public class cellfire_web extends Activity{    

	 private myjdb mDbHelper;
     private Button bTnok;
 	 WebView web;
 	 private String url = "";
	 private String baseUrl = "https://www.cellfire.com/mobile";
	 private String baseUrlPre2 = "http://coupons.example/coupons.html";
	 private String profCustid = "";
	 private String profEmail = "";
	 private String profZipCode = "";
	 private String profYob = "";
	 private String profGender = "";
	 /**
	  * No-cache mode makes every load fetch the page from the network again.
	  */
	 int CACHE_MODE = WebSettings.LOAD_NO_CACHE;


     @Override
     public void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             requestWindowFeature(Window.FEATURE_NO_TITLE); 
             setContentView(R.layout.cellfire);

 			mDbHelper = myjdb.getInstance(this.getApplicationContext());
 			mDbHelper.open();
 			
 			load_profile();
 			message("Cell Fire requires Android Version 2.0 or higher for complete functionality!");
 			// url must be set before run_http, which loads whatever it holds.
 			url = baseUrlPre2;
 			run_http();
     }


 	private void run_http() {
    	web = (WebView) findViewById(R.id.WebView);
    	
    	web.getSettings().setCacheMode(CACHE_MODE);
    	web.getSettings().setJavaScriptEnabled(true);
    	web.getSettings().setBuiltInZoomControls(true);
    	web.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    	web.getSettings().setSupportMultipleWindows(false);
    	web.getSettings().setSupportZoom(false);
    	web.setVerticalScrollBarEnabled(false);
    	web.setHorizontalScrollBarEnabled(false);
    	
    	bTnok = (Button)findViewById(R.id.btn_back);  
 	    bTnok.setOnClickListener(new View.OnClickListener() {
 	        public void onClick(View v) {
 	        	exit_module();
 	        }
 	    });
 	    
    	web.loadUrl(url);
    	
    	//sleeps up to 10 seconds in the background
		Thread timer = new Thread() {
			public void run() {
				try {
					int count = 0;
					while (count < 10) {
						sleep(1000);  //wait 1 second
						count = count + 1;
					}
				} catch (InterruptedException e) {
				}
			}
		};

		// The started thread sleeps ten one-second steps and then ends; an interrupt stops it
		// early with no error.
		timer.start();
    }
 	
 	 
     /**
      * Reads the first buddy row marked 'B' and stores each field as a "&cfm_...=value" fragment;
      * for example, zip 12345 becomes "&cfm_zip=12345". A null or empty zip, year of birth or
      * gender leaves its fragment empty, while the phone fragment is built whenever a row exists.
      */
     private void load_profile() {
		Cursor c = null;
		String fields = "buddy_custid, buddy_email,buddy_zip, buddy_yob, buddy_gender ";
		c = mDbHelper.dbio_select(fields, "buddy", "buddy_active = 'B'","");
		// With no cursor, every profile field keeps its empty default.
		if (c == null) return;
		if (c.moveToFirst()) {
			profCustid = "&cfm_phone=" + c.getString(0);
			if (c.getString(1).length() > 0) {
				profEmail = "&cfm_email=" + c.getString(1);
			}
			profZipCode = c.getString(2); 
			if (profZipCode == null) profZipCode = "";
			if (profZipCode.length() > 0) {
				profZipCode = "&cfm_zip=" + profZipCode;
			}
			profYob = c.getString(3);
			if (profYob == null) profYob = "";
			if (profYob.length() > 0) {
				profYob = "&cfm_yob=" + profYob;
			}
			profGender = c.getString(4);
			if (profGender == null) profGender = "";
			if (profGender.length() > 0) {
				profGender = "&cfm_gender=" + profGender;
			}

			
			c.close();
			
		}
	}
     
 	private void exit_module() {
		Bundle bundle = new Bundle();	
 		Intent mIntent = new Intent();
 		mIntent.putExtras(bundle);
 		setResult(RESULT_OK, mIntent);
 		finish();
 	}
 	
 	private void message(String msg){
 		mDbHelper.message(msg);
 	}

}
