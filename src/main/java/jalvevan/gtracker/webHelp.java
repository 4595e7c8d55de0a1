/*
 * Shows a help page in a WebView, with the title and address taken from the lower-case extras
 * "title" and "url", or the defaults when there are no extras. The page is loaded with the cache
 * cleared and an initial zoom fitted to the screen width. The OK button returns RESULT_OK with an
 * empty bundle.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class webHelp extends Activity {
	private Button btnOk;
	private TextView tTitle;
	WebView web, webView;
	
	int CACHE_MODE = 2;
	private String v_Title="Web Access";
	private String url="http://www.softhouse.example";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webhelp);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			v_Title=extras.getString("title");
			url = extras.getString("url");
		}
		btnOk = (Button) findViewById(R.id.btnLeft);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});

		tTitle = (TextView) findViewById(R.id.btnTitle);
		tTitle.setText(v_Title);

		web = (WebView) findViewById(R.id.WebView);
		run_http();
	}
	// initial zoom so that a 500px wide page fills the screen width
	private int getScale(){
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int width = display.getWidth();
	    Double val = new Double(width)/new Double(500);
	    val = val * 100d;
	    return val.intValue();
	}

	private void run_http() {
	    // Passing true also clears cached files on disk, so the page is fetched again each time
	    // the activity opens.
	    web.clearCache(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.setPadding(0, 0, 0, 0);
		// setInitialScale takes a percentage, which is why getScale multiplies by 100.
		web.setInitialScale(getScale());
		web.loadUrl(url);
		
	}
	private void run_httpWAS()	{
		btnOk = (Button) findViewById(R.id.btnLeft);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    exit_module();
			}
		});
		web = (WebView) findViewById(R.id.WebView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		web.loadUrl(url);
	}

	private void exit_module() {
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();	
	}

}
