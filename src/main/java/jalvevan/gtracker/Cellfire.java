/*
 * Shows a full-screen WebView pointed at a remote mobile site, with JavaScript, DOM storage, web
 * databases and the app cache enabled, and web databases kept in the app's private "qmobile"
 * directory. onCreate sets up the view and wires the back button to finish. It then calls
 * load_profile before loadUrl, because load_profile fills the url field that loadUrl reads.
 * load_profile reads the local profile row whose buddy_active is 'B' and adds its values as query
 * parameters. With no such row, the base address with only cfm_tlc is loaded. Page errors appear
 * as long toasts.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class Cellfire extends Activity{

   
	   	private WebView webview;
	   	/**
	   	 * Empty until load_profile assigns it, so load_profile has to run before
	   	 * webview.loadUrl(url) in onCreate.
	   	 */
	   	private String url = "";
	   	private Button bTnok;
	
        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                
                setContentView(R.layout.cellfire);
                
                webview = (WebView) findViewById(R.id.WebView);
                
                webview.getSettings().setJavaScriptEnabled(true);
                
                webview.getSettings().setDatabaseEnabled(true);
                webview.getSettings().setLoadsImagesAutomatically(true);
                webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                
                
                final Activity activity = this;
                
        		webview.getSettings().setDomStorageEnabled(true);
                
                
                webview.getSettings().setAppCacheEnabled(true);
                // Mode 0 is the private mode, so the directory belongs to this app; getDir creates
                // it if it does not exist yet.
                File dir = this.getDir("qmobile", 0);
                webview.getSettings().setDatabasePath(dir.getAbsolutePath());
				
                bTnok = (Button) findViewById(R.id.btn_back);
                bTnok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit_module();
					}
                });
                
                webview.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                      activity.setProgress(progress * 1000);
                    }
                    // Every quota request gets a fixed 200000 bytes, whatever estimatedSize or the
                    // current quota is.
                    public void onExceededDatabaseQuota(String url,String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,WebStorage.QuotaUpdater quotaUpdater) {
                          quotaUpdater.updateQuota(200000);
                    }
                  });
                
                webview.setWebViewClient(new WebViewClient() {
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                     // The toast joins the error code, the failing URL and the description,
                     // separated by spaces.
                     Toast.makeText(activity, "Oh no! " + errorCode+" "+ failingUrl +" "+ description, Toast.LENGTH_LONG).show();
                    }
                    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) { 
                    }
                  });
                message("Loading Cellfire...please wait");
                load_profile();
                webview.loadUrl(url);
        }
        
        private void load_profile(){
        	url = "https://www.cellfire.com/mobile"+"/";
        	String vCustid = "";
        	String vEmail = "";
        	String vZip = "";
        	String vYear = "";
        	String vGender = "";
        	
			// This parameter is part of the address in both outcomes: here when no profile row is
			// found, and again in the rebuilt string below.
			url = url + "?cfm_tlc=dmr";													//add this param to get user already logged in
			
			myjdb mDb = myjdb.getInstance(getApplicationContext());
			mDb.open();
			// The columns are read back by position 0 to 4, so getString indexes below depend on
			// this column order; only the first matching row is used.
			Cursor vcursor = mDb.dbio_select("buddy_custid, buddy_email,buddy_zip, buddy_yob, buddy_gender ", "buddy", "buddy_active = 'B'", "");
			if ((vcursor != null) && (vcursor.moveToFirst())) {
				// When a row is found, the phone parameter is added unconditionally, while email,
				// zip, birth year and gender are added only when their values are non-empty.
				vCustid = "&cfm_phone="+vcursor.getString(0);
				String vEmailValue = vcursor.getString(1);
				if(vEmailValue != null && vEmailValue.length()>0){
					vEmail = "&cfm_email="+vEmailValue;}
				vZip = vcursor.getString(2);
				// A null column becomes an empty string so the length test works; an empty value
				// adds no parameter.
				if(vZip==null) vZip = "";
				if(vZip.length()>0){
					vZip = "&cfm_zip="+vZip;}
				vYear = vcursor.getString(3);
				if(vYear==null) vYear = "";
				if(vYear.length()>0){
					vYear = "&cfm_yob="+vYear;}
				vGender = vcursor.getString(4);
				if(vGender==null) vGender = "";
				if(vGender.length()>0){
					vGender = "&cfm_gender="+vGender;}
				vcursor.close();
				// The address is rebuilt from the base rather than appended to, with the
				// parameters in a fixed order and the app name last. Example: phone 100, empty
				// email and zip 200 give ?cfm_tlc=dmr&cfm_phone=100&cfm_zip=200&cfm_appName=...,
				// with no email parameter.
				url = "https://www.cellfire.com/mobile"+"/?cfm_tlc=dmr"  	//already logged in
										+vCustid										//cust id is phone number
										+vEmail
										+vZip
										+vYear
										+vGender
										+"&cfm_appName=GroceryTracker";
			} 
        }
	   	
		private void exit_module(){
			finish();
		}
        
    	private void message(String my_msg){
    		Toast.makeText(Cellfire.this, my_msg, Toast.LENGTH_LONG).show();
    	}
}
