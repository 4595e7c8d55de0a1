/*
 * Activity that shows ProKey feature information from a remote page in a WebView and, from a
 * button, lists the pro-only settings in a dialog. onCreate opens the shared database helper,
 * takes an optional run mode from the intent, shows a wait message through Utilities, wires the
 * controls and then loads the page. The settings button fills a temporary table from
 * Constants_init.settingsStringPro, marks the matching rows of the settings table with 'P', and
 * shows the temporary rows in a single-choice dialog. The back button steps back through web
 * history before the activity finishes with RESULT_OK.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class proKey extends Activity
{
	private myjdb mDbHelper;
	private Utilities utils;

	Cursor my_Cursor;
	private static String displayFont="2";
	private String S_OPTIONS="index.html";	
	private String S_PROKEY="Display ProKey Settings";
	WebView webView;
	
	/**
	 * Defaults to 1; only a positive run_mode extra replaces it.
	 */
	int CURRENT_MODE=1;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prokey);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		
		utils = new Utilities(this);

		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			// getInt yields 0 when the key is absent, so a missing run_mode keeps the default
			// mode.
			int runmode=extras.getInt("run_mode");
			if(runmode>0)
			{
                CURRENT_MODE=runmode;
			}
		}

		utils.pause(this,false,"ProKey Features", "Loading web data...");

		initControls();
		webHelp(S_OPTIONS);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity declares it handles; it reapplies
		// sensor-driven orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	private void initControls()
	{	
		((LinearLayout) findViewById(R.id.main)).setBackgroundColor(getResources().getColor(R.color.black));
		setTheme(R.style.WhiteText);

		((TextView) findViewById(R.id.btnTitle)).setText("ProKey");

		// displayFont is static, so the font read here is shared by all instances and is later
		// passed to the settings adapter.
		displayFont=mDbHelper.pop_font();

		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) 
			{
				smart_exit();
			}
		});
		btnLeft.setVisibility(View.VISIBLE);
		
		((Button) findViewById(R.id.btnLOptions)).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnOptions)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btnSpin)).setVisibility(View.GONE);
		
		int fontSize=utils.getDisplaySize(mDbHelper.pop_font());
		
		Button btnSettings = (Button) findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) 
			{
				display_prokey_settings();
			}
		});
		btnSettings.setText(S_PROKEY);
		btnSettings.setPaintFlags(btnSettings.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		btnSettings.setTextSize(fontSize);

		((Button) findViewById(R.id.btnOptions)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
	        {
				runOptions(0);
        	}
		});
		
		webView = (WebView) findViewById(R.id.WebView);
		// Colour 0 is fully transparent, so the black layout background shows through the page.
		webView.setBackgroundColor(0);
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
		    // data can be null when an activity returns without an intent; the try keeps that from
		    // throwing.
		    Bundle extras = data.getExtras();
	    }
        catch (Exception e)
		{
	    }
		switch(resultCode) 
		{
	        case RESULT_OK:
	            break;
	        case RESULT_CANCELED:
	            break;
		}
	}
	
	private void display_prokey_settings()
	{
		// Rows are deleted right after creating the table, so each opening of the dialog shows
		// each pro setting once rather than piling up copies.
		mDbHelper.dbio_raw("create temp table t_settings (  _id integer primary key autoincrement,  " +
				"set_name text secondary key,  " +
				"set_var text, " +
				"set_use text, " +
				"set_desc text, " +
        		"set_group text, " +
        		"set_sort text, " +
        		"set_misc1 text, " +
        		"set_misc2 text, " +
        		"set_dname text);");
		mDbHelper.dbio_raw("delete from t_settings");

        for (String[] row: Constants_init.settingsStringPro)
        {
            // Column 2 of each row is passed first; it is the same value set_prokey_settings
            // matches against set_name.
            mDbHelper.add_t_settings(row[2], row[0], row[1],row[3], row[4],row[5]);
        }

        set_prokey_settings();
        // Rows are sorted by set_sort, then by set_name; the adapter binds set_name to R.id.name.
        Cursor cmyCur = mDbHelper.dbio_rselect(
                " select t_settings.* from t_settings  order by set_sort,set_name"
        		);
        
        String[] from = new String[] {"set_name"};
        int[] to = { R.id.name };

        settingsDisplayAdapter mySetting
        = new settingsDisplayAdapter(this, R.layout.settings_row, cmyCur, from, to,displayFont,Color.BLACK,false);
        
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// -1 starts with no item checked, and tapping any item just closes the dialog.
		builder.setSingleChoiceItems(mySetting, -1, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	dialog.dismiss();
		    }
		});
		builder.setTitle("Settings with ProKey");
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.show();
    }
	
	/**
	 * Updates the permanent settings table, not t_settings, setting set_misc2 to 'P' for every
	 * name in the pro list.
	 */
	private void set_prokey_settings()
	{
        for(int x=0;x<Constants_init.settingsStringPro.length; x++)
	    {
		    String tname=Constants_init.settingsStringPro[x][2];

            String mySql="update settings set set_misc2 = 'P' where " +
            			" set_name = \"" + tname + "\"";
            mDbHelper.dbio_raw(mySql);
	    }
	}
	
	private void webHelp(String url)
	{
		// The page name is appended to a fixed base address. The client set below keeps links
		// opening inside this WebView.
		url="http://www.listapp.example/gtp_ol/"+url;
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		
		webView.setPadding(0, 0, 0, 0);
		webView.setInitialScale(getScale());
		
		Activity pgAct=this;
		WebViewClientImpl webClient = new WebViewClientImpl(pgAct);
		webView.setWebViewClient(webClient);
		webView.loadUrl(url);
	}
	
	/**
	 * Initial scale is a percentage of a 500-pixel reference width. A 720-pixel display gives 144.
	 * If the style's width is "600.0dip", 600 is used instead, giving 120.
	 */
	private int getScale(){
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    int width = display.getWidth(); // deprecated
	    int ret=getStyle(width);
	    Double val = Double.valueOf(new Double(ret)/new Double(500));
	    val = val * 100d;
	    return val.intValue();
	}
	
	private int getStyle(int ret)
	{
	    TypedArray a = obtainStyledAttributes(R.style.width_match_parent_max, new int[]{
	        android.R.attr.layout_width});
	    //NOTE: the supplied id (android.R.attr.layout_width) must be an attribute of the View 
	    String width = a.getString(0);
	    // Returns the display width unchanged unless the style's layout_width reads exactly
	    // "600.0dip".
	    if(width.equals(new String("600.0dip"))){
	        ret=600;
	    }

	    return ret;
	}

	public class WebViewClientImpl extends WebViewClient 
	{
	    private Activity activity = null;
	    public WebViewClientImpl(Activity activity) 
	    {
	        this.activity = activity;
	    }
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
	        if (url != null) 
	        {
	            return false;
	        }
	        return false;
	    }
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		exit_module();
	}

	//back button pressed
	public void smart_exit()
	{
		if(webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			exit_module();
		}
	}

	/**
	 * Always reports RESULT_OK with an empty bundle, closes my_Cursor when one is held, then
	 * finishes.
	 */
	public void exit_module()
	{
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		if(my_Cursor!=null)
			my_Cursor.close();
		finish();
	}
	
	private void message(String m)
	{
		mDbHelper.message(m);
	}

	public void onNothingSelected(AdapterView<?> arg0) 
	{
	}   

	private void runOptions(int vAct)
	{
		
	}

}
