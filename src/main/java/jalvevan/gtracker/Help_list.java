/*
 * Help menu activity with two modes chosen by the HHOW extra: 0 builds the topic list and 2 shows
 * two video tutorials. initControls merges the built-in options_list triples (title, sort number,
 * file key) with category-1 rows of the info table. A stored row with the same sort number
 * replaces the built-in title and key, and rows with higher sort numbers are appended. The
 * parallel lists o1, o2 and o3 hold title, sort and key, and clicks index into them by row
 * position. A tapped topic is routed by its key: "line" does nothing, w_ opens a web page, c_
 * starts a class, and anything else opens the local help viewer.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Help_list extends Activity implements AdapterView.OnItemSelectedListener{
	int THIS_TAB = 10;
	/**
	 * Request code that onActivityResult reacts to by rebuilding the list.
	 */
	private static final int THIS_MODULE=92;
	int vINTERFACE = 0;
	int run_mode = 1;
	private boolean VIBRATE=false;
	/**
	 * Replaced by the HHOW extra when extras exist; Bundle.getInt returns 0 for a missing key, so
	 * extras without HHOW select the topic list.
	 */
	private int run_how = 1;
	private String HelpFile = "h_nohelp";
	private String HelpTitle = "";
	private int vORIENTATION = 0;

	
	/**
	 * o1, o2 and o3 are parallel: the same index holds one row's title, sort number and file key,
	 * and they must be cleared and filled together.
	 */
	ArrayList<String> o1 = new ArrayList<String>();
	ArrayList<String> o2 = new ArrayList<String>();
	ArrayList<String> o3 = new ArrayList<String>();
	/**
	 * CustomAdapter compares row names against this same literal to decide which rows are drawn as
	 * dividers.
	 */
	String vBLANK = "----------"; 				//seperator bar

	private TextView title;
	int vFONT = 0;
	
	/**
	 * Read three entries at a time as title, sort number and file key, so the length must stay a
	 * multiple of three or the trailing partial triple is dropped. Sort 99 marks separators. Sort
	 * numbers need not be unique: entries sharing one, such as 31, look up the same info row.
	 */
	String[] options_list={"Getting Started","1","w_getstart"
			,"Release Notes","3","w_releasenotes"
			,"What is ProKey","5","w_prokey_whatis"
			,"ProKey Features","5","c_proKey"
			,vBLANK,"99","line"
			
			,"Frequently Asked Questions","6","w_faq"
			
			,"Scanning "									,"7","h_scan"
			,"System Map "									,"8","w_map"
			,"Menus,Recipes,History & More"					,"81","h_menus_and_more"
			,vBLANK,"99","line"

			,"Catalog for"								,"10","h_shop_add"
			,"Shopping @"									,"9","h_shop"
			,"Shopping Cart"								,"11","h_shop_cart"
			,"Stock Cart"									,"12","h_shop_stock"
			,"Shop Popup"									,"13","h_shop_popup"
			,vBLANK,"99","line"
			
			,"Inventory"									,"14","h_inventory"
			,"Inventory Popup"								,"15","h_inventory_pop"
			,"Menus"										,"16","h_menus"
			,"Recipes"										,"17","h_recipes"
			,"More"											,"18","h_more"
			,vBLANK,"99","line"
			
			,"Coupons"										,"19","h_coupons"
			,"Tasks"										,"20","h_todo"
			,"History"										,"21","h_history"
			,"Settings"										,"22","h_settings"
			,vBLANK,"99","line"
			
			,"Options"										,"23","h_options"
			,"Products"										,"24","h_products"
			,"Locations"									,"25","h_locations"
			,"Shopping Lists"								,"26","h_slists"
			,"Saved Lists"									,"27","h_savedlist"
			,"Store Titles"									,"28","h_stores"
			,"Categories"									,"29","h_categories"
			,"Category Sort Order"							,"30","h_category_sort"
			,"Catalogs"										,"31","h_catalogs"
			,"Packages"										,"32","h_packages"
			,vBLANK,"99","line"
			
			,"User Profile"									,"31","h_profile"
			,"Backup"										,"32","h_backup"
			,"Sharing"										,"33","w_sharing"
			,"System Messages"								,"35","h_sysmess"
			,vBLANK,"99","line"
			
			,"Main System"									,"43","h_system"
			,"Two Interfaces "								,"2","h_two_uis"
			,"Predicted Lists"								,"42","h_predictlist"
			,"Initial"										,"43","h_initial"
			,"Pricing Concepts"								,"44","h_prices"
			,"User Suggestions"								,"46","h_z_beta_users"
			,"Prices in Shop Tab"							,"47","h_shop_prices"
			
			,""												,"00","line"
			};
	
	
	/**
	 * run_web turns this key into a versioned release-notes address instead of the generic
	 * help-page address.
	 */
	final String RELEASE_NOTES = "w_releasenotes";
		
	/**
	 * Title, sort, video id triples; run_video_list reads exactly the first two triples by fixed
	 * index.
	 */
	String[] options_list2={"Getting Started Landscape"			,"1","H_Xs3N-msGU"
			                ,"Getting Started Portrait"			,"1","4OIx1g9PbBI"
			};
	
	String S_AVAIL_HELP = "Available Help";
	String S_ABOUT = "About";
	String S_VIDEO_TUT = "Video Tutorials";
	String S_LINE="line";

	private myjdb mDbHelper;
	private Utilities utils;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_list);

        mDbHelper = myjdb.getInstance(getApplicationContext());
        
        utils = new Utilities(this);
        // Read once here, so a change to the vibrate setting takes effect only when the activity
        // is created again.
        VIBRATE = mDbHelper.isset_settings("Vibrate on key press","C");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			run_how = extras.getInt("HHOW");
			HelpFile = utils.vS(extras.getString("HFILE"));
			HelpTitle = utils.vS(extras.getString("HTITLE"));
		}
		// A missing or empty title falls back to "Help".
		if (HelpTitle.length()==0) HelpTitle = "Help";

        
        // Only HHOW values 0 and 2 fill the screen; any other value leaves the layout without list
        // content or button handlers.
        if(run_how == 0){
        	initControls();
        	run_help_list();
        }else if(run_how == 2){												
			run_video_list();
        }
	}

	/**
	 * Built by initControls with one entry per o1 title and shown by CustomAdapter, so list
	 * positions match indexes into o1 and o3.
	 */
	ArrayList<PopupData> details;
    private void initControls() {
    	vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation","M"));
    	set_orientation();   

		String vh_name = "";
		String vh_string = "";
		String vh_sort = "";
		String vh_url = "";
		int vh_count = 0;
		// Position within the current triple, 1 to 3; set to 0 on the third entry and then
		// incremented back to 1 at the bottom of the loop.
		int oLen = 1;
		int vh_category = 1;														//is a user help

		Cursor ccursor = null;
		o1.clear();
		o2.clear();
		o3.clear();
		// Removes any stored row with this name before merging, so neither lookup below can pick
		// it up.
		mDbHelper.dbio_raw("delete from info where info_name = 'Release Notes'");						//delete the app releasenotes record if it is there ...
		for (String ss : options_list) {
			if(oLen == 1){
				vh_string = ss;
			}
			if(oLen==2){
				vh_sort = ss;
			}
			if(oLen==3){
				vh_url = ss;
			}
			if(oLen==3){
				oLen = 0;
				// Looks up a user-help row with this entry's sort number; if one exists, its name
				// and url replace the built-in title and file key.
				ccursor = mDbHelper.dbio_rselect("select *  from info "
						+ " where info_sort = " + vh_sort
						+ " and info_category = " + vh_category);
				vh_name = vh_string;
				if (ccursor != null) {
					if (ccursor.moveToFirst()) {
						vh_name = ccursor.getString(ccursor.getColumnIndex("info_name"));
						vh_url = ccursor.getString(ccursor.getColumnIndex("info_url"));
					}
				}
				mDbHelper.close_cursor(ccursor);
				
				o1.add(vh_name);
				o2.add(vh_sort);
				o3.add(vh_url);
				// remember the highest sort number, ignoring separator rows
				int vh_sortnum = 0;
				try {
					vh_sortnum = Integer.parseInt(vh_sort);
				} catch (Exception e) {}
				// For the built-in array this leaves vh_count at 47, because the separator rows
				// with sort 99 are skipped.
				if (vh_sortnum != 99 && vh_sortnum > vh_count) vh_count = vh_sortnum;
			}
			oLen++;
		}
		mDbHelper.close_cursor(ccursor);
		
		// Stored rows with a sort above the highest built-in number are appended in cursor order
		// and renumbered from vh_count+1, so the first two become 48 and 49 whatever their stored
		// values are.
		ccursor = mDbHelper.dbio_rselect("select *  from info "
				+ " where info_sort > " + (vh_count)
				+ " and info_category = " + vh_category);
		if (ccursor != null) {
			if (ccursor.moveToFirst()) {
				do {
					vh_name = ccursor.getString(ccursor.getColumnIndex("info_name"));
					vh_url = ccursor.getString(ccursor.getColumnIndex("info_url"));
					vh_count++;
					vh_sort = Integer.toString(vh_count);
					
					o1.add(vh_name);
					o2.add(vh_sort);
					o3.add(vh_url);
				} while (ccursor.moveToNext());
			}
		}		
		mDbHelper.close_cursor(ccursor);
    	
    	// Rebuilt from o1 on each call, so the adapter data always matches the current o1 and o3.
    	details = new ArrayList<PopupData>();
    	for (String name : o1){
    		PopupData dta = new PopupData();
    		dta.setName(name);
    		details.add(dta);
    		}
	}
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the stored orientation lock again after every configuration change.
        set_orientation();
    }
    
    private void set_orientation()
    {
   		// 1 locks portrait and 2 locks landscape; any other value follows the sensor only when
   		// system auto-rotate is on, otherwise the requested orientation is left unchanged.
   		if(vORIENTATION==1)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   		else if(vORIENTATION==2)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
   		else if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION,0) == 1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
	
	private void run_help_list() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			run_mode = extras.getInt("run_mode");
		}

		
		title = (TextView) findViewById(R.id.btnTitle);
		Button back = (Button) findViewById(R.id.btnLeft);

		title.setText(S_AVAIL_HELP);
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		
 		Button options = (Button)findViewById(R.id.btnOptions);
		options.setText(S_ABOUT);
		options.setTextColor(Color.WHITE);
 		options.setBackgroundResource(R.drawable.btn);
 		options.setVisibility(Button.VISIBLE);

		options.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_about();
			}
		});

		// Text size applied by CustomAdapter to every row.
		vFONT = utils.getDisplaySize(mDbHelper.pop_font());

        ListView lv1 = (ListView) findViewById(R.id.list);	
        // A click position indexes straight into o1 and o3, which line up with details because all
        // three come from the same pass in initControls.
        lv1.setAdapter(new CustomAdapter(details, this));

				lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						run_list_help(position);
					}
		});

    }
	
	private void run_help() { 		
		Intent myIntent = new Intent(this, help.class);
		// Opens the local help viewer with HHOW 3 and the selected file key and title.
		myIntent.putExtra("HHOW", 3);
		myIntent.putExtra("HFILE", HelpFile);
		myIntent.putExtra("HTITLE", HelpTitle);
		startActivity(myIntent);
	}
	
	private void run_class() { 
		// Only the c_proKey key starts an activity; any other c_ key does nothing.
		if(HelpFile.equals("c_proKey")){
			startActivity(new Intent(this, proKey.class)); 
		}
	}
	
	private void run_web() {
		if(HelpFile.equals(RELEASE_NOTES)){
			// The release-notes address is built from a string resource. Any other w_ key becomes
			// the file parameter with .htm appended, so w_faq is sent as w_faq.htm.
			HelpFile = "http://www.helpsite.example/help/releasenotes/"+getResources().getString(R.string.relasenotes)+"/index.html";
		}else{
			HelpFile = "http://www.helpsite.example/app_help.php?file="+HelpFile + ".htm";
		}
		if (myjdb.bfDEBUG) Log.w("ROBIN", "HelpFile="+HelpFile);
		Intent myIntent = new Intent(this, webHelp.class);
		myIntent.putExtra("url", HelpFile);
		myIntent.putExtra("title", HelpTitle);
		startActivity(myIntent);
	}
	
	private void run_video_list(){											//run video list
		ListView lv1 = (ListView) findViewById(R.id.list);	

		title = (Button) findViewById(R.id.btnTitle);
		o1.clear();
		o2.clear();
		o3.clear();
		
		// Copies the two video triples by fixed index into the parallel lists.
		o1.add(options_list2[0]);
		o2.add(options_list2[1]);
		o3.add(options_list2[2]);
			
		o1.add(options_list2[3]);
		o2.add(options_list2[4]);
		o3.add(options_list2[5]);
			
		title.setText(S_VIDEO_TUT);
		
		// The video list uses a plain ArrayAdapter of trimmed titles rather than CustomAdapter, so
		// it draws no separators.
		ArrayAdapter<String> adapter  = new ArrayAdapter<String>(this, R.layout.found_row_white);
		for (int i = 0; i < o1.size(); i++) {
			adapter.add(o1.get(i).trim());
		}

		lv1.setAdapter(adapter);															//set the list
		// Hides the About button, which is not used in video mode.
		findViewById(R.id.btnOptions).setVisibility(Button.INVISIBLE);
		
		Button back = (Button)findViewById(R.id.btnLeft);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				run_video_help(position);																				//position = selected entry
			}
		});
	}
	
	private void run_video_help(int pos) {
		playBeepSoundAndVibrate();
		HelpTitle = o1.get(pos);																					//Title
		HelpFile = o3.get(pos);
		// A "line" key does nothing, "future" only shows a message, and any other key is treated
		// as a video id.
		if(HelpFile.equals(S_LINE)){

		}else if(HelpFile.equals("future")){
			message("Video not available yet!");
		}else{
			this.run_video(HelpFile);
		}	
	}
	
	private void run_video(String videoId) {
		String videoUrl = "http://m.youtube.com/watch?v="+videoId;
		
		// Uses an app that handles the vnd.youtube scheme when one resolves; with none, it opens
		// the mobile web page through whatever handles that http address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		PackageManager packageManager = this.getPackageManager();
		List<ResolveInfo> list =  packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() == 0) {
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
		}else{
		    startActivity(intent);
		}
	}
	
	private void run_list_help(int pos) {
		playBeepSoundAndVibrate();
		HelpTitle = o1.get(pos);																					//Title
		HelpFile = o3.get(pos);
		// "line" is checked first, so the prefix tests below assume a key of at least two
		// characters.
		if(HelpFile.equals(S_LINE)){

		}else if(HelpFile.substring(0,2).equals("w_")){
			run_web();
		}else if(HelpFile.substring(0,2).equals("c_")){
			run_class();
		}else{
			run_help();
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu icicle) {
		super.onCreateOptionsMenu(icicle);
		icicle.add(0, 1, 0, "Refresh");
		icicle.add(0, 2, 0, "Help");
		return true;
	}



	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from THIS_MODULE, run_how 1 rebuilds the topic list and any other value
		// rebuilds the video list.
		if(requestCode == THIS_MODULE){
			if(run_how == 1){
				initControls();
				run_help_list();
			}else{
				run_video_list();						
			}
        	return;
		}

	}

	private void playBeepSoundAndVibrate() {
		if(VIBRATE)utils.playBeepSoundAndVibrate(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back places run_mode 1 in a RESULT_OK result and finishes the activity. The method
		// returns false for every key, including Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle extras = new Bundle();
			extras.putInt("run_mode", 1);
			Intent mIntent = new Intent();
			mIntent.putExtras(extras);
			setResult(RESULT_OK, mIntent);
			exit_module();
		}
		return false;
	}
	private void exit_module(){
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	private void message(String msg){
		mDbHelper.message(msg);
	}

	private void popup_about() {
		// Collects the version, the INITIALIZE and PATCH settings and both key flags for
		// utils.popup_about.
		String vVersion = mDbHelper.get_current_version();
		String vInitialized = "Initialized: " + mDbHelper.pop_settings("INITIALIZE", "S");
		String vDbLevel = "Database Level: " + mDbHelper.pop_settings("PATCH", "S");
		boolean vProKey = mDbHelper.proKey();
		boolean vBusKey = mDbHelper.busKey();
		utils.popup_about(this, vProKey, vBusKey, vVersion, vInitialized, vDbLevel);
	}
	
	/**
	 * Row data for CustomAdapter: just the display name.
	 */
	private class PopupData {
		String name;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	private class CustomAdapter extends BaseAdapter {
		private ArrayList<PopupData> v_data;
		Context v_ctx;
		String v_name;
		
		CustomAdapter(ArrayList<PopupData> data, Context ctx) {
			this.v_data = data;
			this.v_ctx = ctx;
		}
		@Override
		public int getCount() {
			return v_data.size();
		}
		@Override
		public Object getItem(int item) {
			return v_data.get(item);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so every visibility below is set again on each call; a
			// recycled view may have been drawn as a separator.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) v_ctx .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.utils_popup_row, parent, false);
			}
			
			v_name = v_data.get(position).name;
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			TextView tvSeparator = (TextView) convertView.findViewById(R.id.tvSeparator);
			
			tvName.setTextSize(vFONT);
			tvName.setTextColor(Color.WHITE);
			tvName.setText(v_name);
			tvSeparator.setVisibility(TextView.GONE);
			convertView.findViewById(R.id.llHeader).setVisibility(View.GONE);
			convertView.findViewById(R.id.radioButton1).setVisibility(RadioButton.GONE);
			convertView.findViewById(R.id.llList).setVisibility(View.VISIBLE);
			// Separator rows show only the separator view and hide the list line that holds the
			// name.
			if(v_name.equals("----------")){
				tvSeparator.setVisibility(TextView.VISIBLE);
				convertView.findViewById(R.id.llList).setVisibility(TextView.GONE);
			}

			return convertView;
		} 
	}
	
	/**
	 * Required by OnItemSelectedListener; both callbacks do nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
}
