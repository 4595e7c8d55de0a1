/*
 * Shows a help page chosen by the caller's "HFILE" and "HTITLE" extras. Names starting with "w_"
 * or "m_" become a web address that is handed to the webHelp activity, and this activity then
 * finishes. Any other name is read from the app's assets with ".hlp" appended, and its lines are
 * joined with <br> and wrapped in HTML for a WebView. Screen orientation follows a stored setting
 * and is reapplied after configuration changes.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class help extends Activity implements
		android.widget.AdapterView.OnItemSelectedListener {

	private String helpFile = "h_nohelp";
	private String helpTitle = "";

	private Utilities utils;
	private myjdb mDbHelper;
	private int vORIENTATION = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);

		// The stored setting maps 1 to portrait and 2 to landscape; any other value follows the
		// system auto-rotate switch.
		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings(
				"Lock Main Screen Orientation", "M"));
		set_orientation();

		// read help file name from caller
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			helpFile = extras.getString("HFILE");
			helpTitle = extras.getString("HTITLE");
		}

		// if filename is blank, end
		if (helpFile.length() > 0) {
			// Taking the first two characters requires a file name of at least two characters.
			if (helpFile.substring(0, 2).equals("w_")
					|| helpFile.substring(0, 2).equals("m_"))
				run_web();
			else
				run_help();
		} else
			finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// this is needed to check screen rotate settings
		set_orientation();
	}

	private void set_orientation() {
		if (vORIENTATION == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (vORIENTATION == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else {
			final boolean autoRotate = Settings.System.getInt(
					getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
			// With auto-rotate off, no orientation is requested and the current one stays.
			if (autoRotate)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	private void run_help() {
		helpFile = (helpFile + ".hlp");

		// The no-title window feature has to be requested before setContentView, so this order
		// matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);

		View btnLeft = findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView btnTitle = (TextView) findViewById(R.id.btnTitle);
		String s1 = getResources().getString(R.string.Help) + ":\n";
		btnTitle.setText(utils.setTitleSpan(s1, helpTitle));

		String helpData;

		helpData = readData(helpFile);
		display_help(helpData);
	}

	private void display_help(String helpData) {
		String codeType = "UTF-8";

		// DEGF and DEGC tokens in the help text become the single-character Fahrenheit and Celsius
		// degree signs.
		String myData = helpData.replaceAll("DEGF", "\u2109");
		myData = myData.replaceAll("DEGC", "\u2103");
		String hData = "<html><head><meta http-equiv='Content-Type'"
				+ " content='text/html' charset='" + codeType + "' /></head>"
				+ "<body><font color='white'>" + myData + "<font></body></html>";

		WebView vwHelp = (WebView) findViewById(R.id.WebView);
		vwHelp.setBackgroundColor(getResources().getColor(R.color.black));
		WebSettings settings = vwHelp.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setBuiltInZoomControls(true); // enable built-in zoom controls
		settings.setSupportZoom(true); // enable pinch to zoom
		vwHelp.loadDataWithBaseURL(null, hData, "text/html; charset=utf-8",
				codeType, null);
	}

	private void run_web() {
		// The help name plus ".htm" becomes a query parameter of a fixed help-site address, which
		// webHelp receives with the title.
		helpFile = "http://www.helpsite.example/app_help.php?file="
				+ helpFile + ".htm";
		Intent intent = new Intent(this, webHelp.class);
		Bundle b = new Bundle();
		b.putString("url", helpFile);
		b.putString("title", helpTitle);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}

	private String readData(String fileName) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(getAssets().open(
					fileName)));
			String line;
			StringBuilder buffer = new StringBuilder();
			String lineDelimiter = "<br>";
			// Every line, including the last, gets a <br> after it so the line breaks survive HTML
			// rendering; a missing asset returns a fixed message instead.
			while ((line = in.readLine()) != null) {
				buffer.append(line).append(lineDelimiter);
			}
			return buffer.toString();

		} catch (IOException e) {
			return "Help not yet available for this option!";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The spinner-selection callbacks are required by the interface and do nothing.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
