/*
 * Shows either an HTML string or a web address in a WebView and returns the button choice to the
 * caller. With no URL extra, the DATA string is rendered and both buttons stay visible; with a
 * URL, the load button is hidden. Both results carry an empty bundle.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class webDisplayPage extends Activity {
	private String vURL, vDATA;
	private TextView tTitle;
	WebView web;
	
	int CACHE_MODE = 2;
	private String v_Title="Web Access";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.public_recipe_display);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			v_Title=extras.getString("TITLE");
			vURL = extras.getString("URL");
			vDATA = extras.getString("DATA");
		}		
		// vURL is also null when there are no extras at all, and then the null vDATA is what gets
		// rendered.
		if (vURL==null) run_http(1);
		else run_http(2);
	}
	private void run_http(int what) {
		Button btnL = (Button) findViewById(R.id.btnCancel);
		Button btnR = (Button) findViewById(R.id.btnLoad);		
		btnL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module(false);
			}
		});
		btnR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    exit_module(true);
			}
		});

		web = (WebView) findViewById(R.id.WebView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);

		if (what==1) web.loadDataWithBaseURL("<html><body>",vDATA,"text/html","UTF-8",null);
		else {
			// In URL mode only the cancel button remains, so this path can only return
			// RESULT_CANCELED.
			btnR.setVisibility(View.GONE);
			web.loadUrl(vURL);
			// For this one address, the activity finishes right after the load starts and returns
			// RESULT_CANCELED.
			if ( vURL.equals("http://www.appvendor.example/downloads") ) exit_module( false );
		}
	}
	private void exit_module(boolean value) {
			Bundle bundle = new Bundle();
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			// RESULT_OK comes only from the load button; the cancel button passes false.
			if (value) setResult(RESULT_OK, mIntent);
			else setResult(RESULT_CANCELED, mIntent);
			finish();	
	}
}
