/*
 * Lists saved weekly menus and copies the one the user taps into an empty week. onCreate makes
 * sure the wmm_s table exists, reads the start-day and font settings, and fills the list from
 * wmm_s. A tap records the saved menu's name, then sub_select_date offers the wmh weeks that have
 * no wmm entries through the Utilities_popup activity. popup_return with RET_LIST_GETNAME passes
 * the chosen week to sub_select_date_pt2, which inserts the copied entries and closes the screen.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class menus_load_list extends Activity {

	private myjdb mDbHelper;

	private ListView myListView;

	Cursor my_Cursor;

	private Utilities utils;

	
	private String vFONT = "2";
	private int vTEXT_COLOR = Color.WHITE ;

	private int loc_wmm_s_id = 0;
	/**
	 * Name of the tapped saved menu with the query's padding trimmed; the copy selects wmm_s rows
	 * by this name.
	 */
	private String loc_name = "";
	
	/**
	 * Passed to MenusDisplayAdapter; setStartDate leaves it at 0 unless the setting gives a
	 * positive number.
	 */
	private int vSTARTDATE = 1;
	
	
	private final int RET_LIST_GETNAME = 106;
	private String vSAVE_TYPE = "W";
	

	
	// ********************************************************************************
	// !! STARTUP !!
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menus_load_list);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		utils = new Utilities( this );

		initControls();

		fillData(false);

	}

	private void initControls() {

		// Created here when absent so the query in fillData works on a database that has never
		// saved a menu.
		mDbHelper
				.dbio_raw("create table if not exists wmm_s ( "
						+ " _id integer primary key autoincrement, "

						+ " wmm_s_name text not null,       "
						+ " wmm_s_rdate text not null,       "
						+ " wmm_s_ddate text not null,       "
						+ " wmm_s_dow   text not null,       "
						+ " wmm_s_type text not null,       "
						+ " wmm_s_rcph_id integer not null, "
						+ " wmm_s_misc1 text, "
						+ " wmm_s_misc2 text )");
		
		
		setStartDate();
		
		// set header and subtext
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		TextView txtCount = (TextView) findViewById(R.id.count);
		btnTitle.setText("Load Menu");
		txtCount.setText("Tap on recipe in week to load.");

		/* Set Fonts */
		vFONT = mDbHelper.pop_font();

		/* Set Left Button */
		final Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exit_module();
			}
		});

		myListView = (ListView) findViewById(R.id.my_ListView);

		myListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						onClicked(view, position, arg3);
					}
				});

	} // end initControls

	/* ================================================================================ */
	/* ================================================================================ */

	/* Populate list with saved menus */
	private void fillData(boolean direction) {

		// Aliases reuse the column names the menu adapter reads: the saved name fills headername,
		// weekname and wmh_rdate, indented by four spaces, and wmm_s._id is returned as wmd_id and
		// wmm_id. Only rows whose wmm_s_misc2 is null, W or empty appear. dow turns strftime's 0
		// to 6 weekday into 1 to 7.
		String vSelectString = "select  "
				+ "wmm_s._id, "
				+ "'    ' || wmm_s_name headername, "
				+ "'    ' || wmm_s_name weekname, "
				+ "'    ' || wmm_s_name wmh_rdate, "
				+ "wmm_s_name wmh_ddate, "
				+ "wmm_s._id wmd_id, "
				+ "wmm_s_rdate wmd_rdate, "
				+ "wmm_s_ddate wmd_ddate,   " 
				+ "wmm_s._id wmm_id, "
				+ "'' wmm_checked, " 
				+ "wmm_s_misc1 wmm_misc1, "
				+ "rcph_name, "
				+ "lmenu_name,  " 
				+ "strftime('%w', wmm_s_rdate) +1 dow, " 
				+ "julianday(wmm_s_rdate) -1721059.5 as jdate "
				+ " from wmm_s  "
				+ "  left join rcph on ( wmm_s_rcph_id = rcph._id )   " 
				+ "  left join lmenu on ( wmm_s_type = lmenu._id )   " 
				+ "  where 1 = 1 "

				+ " and ( wmm_s_misc2 is null or wmm_s_misc2 in ( \"W\", \"\" ) ) "
				+ " order by wmh_rdate, wmm_s_rdate, wmm_s_type";

		my_Cursor = mDbHelper.dbio_rselect(vSelectString);
		
		startManagingCursor(my_Cursor);

		String[] from = new String[] { "wmd_rdate" };
		int[] to = new int[] { R.id.name };

		final MenusDisplayAdapter notes = new MenusDisplayAdapter(
				this, R.layout.found_row, my_Cursor, from, to, vFONT,
				vTEXT_COLOR, vSTARTDATE, false, true);

		myListView.setAdapter(notes);

	}

	public void onClicked(View view, int position, long arg3) {

		my_Cursor.moveToPosition(position);

		loc_wmm_s_id = my_Cursor.getInt(my_Cursor.getColumnIndex("wmd_id"));
		// Trimmed because the query puts four spaces in front of this column.
		loc_name = my_Cursor
				.getString(my_Cursor.getColumnIndex("wmh_rdate")).trim();

		sub_select_date();

	}
	
	private void setStartDate() {
		String vv = mDbHelper.pop_settings("Weekly Menu Start Day",
				"M");

		int vi = mDbHelper.rInt(vv);
		vSTARTDATE = 0;

		if ( vi > 0) {
			vSTARTDATE = vi;
		}

		
	}
	

	void sub_select_date () {

		// Only weeks with no wmm row linked to them are offered, so a load never adds entries to a
		// week that already has some.
		String vWHERE = " select distinct wmh_ddate from wmh "  +
						" where not exists  " +
						"(   " +
						"  select * " +
						"    from wmm "   +
						" where wmm_wmh_link = wmh._id " +
				" )   ";


		String[] vList = mDbHelper.dbio_ret_rstring_array(vWHERE, null);

		popup_module(RET_LIST_GETNAME, "Select Week", vList, "", 0, false ,false);
	
	}

	void sub_select_date_pt2 (String vDATE) {
		
		
		// The week id is looked up from the chosen ddate. For each day of that week whose weekday
		// number (0 for Sunday to 6) equals a saved row's wmm_s_dow, one wmm row is added with
		// that day, type, recipe and misc1. Double quotes in the name are doubled to keep the
		// literal intact, e.g. a"b becomes a""b.
		String sSQL0 = 
					" insert into wmm " +
					" select null, wmh._id, wmd._id, wmm_s_type, wmm_s_rcph_id, '', wmm_s_misc1 " +
					" from wmd, wmm_s, wmh " +
					" where wmd_wmh_link = wmh._id " +
					" and     wmd_wmh_link = " +
					mDbHelper.dbio_lookup("wmh", "wmh_ddate", vDATE) +
					" and  wmm_s_name = \"" + loc_name.replace("\"", "\"\"") +
					"\" and   strftime('%w', wmd_rdate) = wmm_s_dow  ";      

		mDbHelper.dbio_raw(sSQL0);
		
		exit_module();
	}

	
	// ********************************************************************************

	private void popup_module(int calling_module, String prompt,
			String[] vArrayString, String vCurrent, int colors, boolean input, boolean edit) {

		mDbHelper.write_context(this);

		Intent vIntent = new Intent(this, Utilities_popup.class);

		// A negative value selects a material design index instead, e.g. -3 sends MATERIAL_DESIGN
		// 3 and COLORS 0.
		if (colors < 0) {
			int i = colors * -1;
			vIntent.putExtra("MATERIAL_DESIGN", i);
			colors = 0;
		}

		vIntent.putExtra("TITLE", prompt);
		vIntent.putExtra("DATA_ARRAY", vArrayString);
		vIntent.putExtra("DEFAULT", vCurrent);
		vIntent.putExtra("MODULE", 301);
		vIntent.putExtra("RETURNTO", calling_module);
		vIntent.putExtra("COLORS", colors);
		vIntent.putExtra("ADDEDIT", edit);
		vIntent.putExtra("RADIOBTN", true);

		if (input) {
			String prompt2 = getResources().getString(R.string.enter_name);

			vIntent.putExtra("ADDFIELD", true);
			vIntent.putExtra("ADDFIELDTEXT", prompt2);

		}

		startActivity(vIntent);

	}

	protected void popup_return(int callingActivity, int resultCode, String vValue) {

		if (callingActivity == RET_LIST_GETNAME) {

			sub_select_date_pt2(vValue);

		}

	}
	
	// ********************************************************************************

	public void exit_module() {

		// write bundle and pass

		Bundle bundle = new Bundle();

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);

		// my_Cursor is set by fillData during onCreate, so it exists by the time either exit path
		// runs.
		my_Cursor.close();
		finish();
	}

} // end of Class
