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
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Tasks extends Activity implements OnItemSelectedListener {

	// constants
	int THIS_TAB = 7;
	static final String POP_ALL = "All Lists";
	static final String POP_ADD = "Add/Edit Lists";
	static final String POP_CANCEL = "Cancel";
	static final String POP_CLEAR = "Clear";
	static final String POP_ANY = "Any";
	// menu options
	private static final int SMT_CHECKED = 100;
	/**
	 * Values stored in displayChecked; runOptions_pt2 gets them by adding the chosen menu index
	 * plus one to SMT_CHECKED (100).
	 */
	private static final int SM_SHOW_CHECKED = 101;
	private static final int SM_HIDE_CHECKED = 102;
	private static final int SM_MOVE_CHECKED = 103;
	/**
	 * Main-menu ids, reached as the chosen index plus one over an offset of 0, so their numbers
	 * must follow the order in which runOptions adds the entries.
	 */
	private static final int MM_HELP = 1;
	private static final int MM_SHOW_CHECKED = 3;
	private static final int MM_EXPAND_ALL = 2;
	static final int POP_SORT = 2;
	static final int POP_LIST = 1;


	/**
	 * Request code for tasks_edit; onActivityResult refills the list for this code as for any
	 * other.
	 */
	static final int RETURN_FROM_ADDREC = 101;
	static final int RETURN_FROM_ADDCAT = 102;
	static final int RETURN_FROM_ADDLIST = 103;
static final int TIME_DIALOG_ID = 1;
static final int DATE_DIALOG_ID = 0;

	int run_mode = 1;
	private ListView myListView;
	/**
	 * Return code of the list, category or order-by popup now open; it is static, so every
	 * instance of this screen shares it.
	 */
	private static int POP_WHAT;
	private static final int POP_LISTS = 0;
	private static final int POP_CATEGORY = 1;
	private static final int POP_ORDERBY = 2;
	private TextView tvCount;
	private Button btnTitle;
	private EditText etSearch;
	private Button btnCategory;
	private Button btnOrderBy;
	private Button btnLOptions;

	// class variables
	private boolean VIBRATE = false;
	private int vGRAD = R.drawable.zgrad_menu;
	private myjdb mDbHelper;
	private Utilities utils;
	private Utilities_tabs utils_tabs;
	int loc_id = 0;
	private String DEFAULT_LIST = "All";
	private String CURRENT_LIST = DEFAULT_LIST;
	private String setOrder = "";
	private String loc_checked = "";
	private String vFONT = "2";

	private int vBACK_COLOR = 0;
	private int vTEXT_COLOR = 0;

	private String LIST_TYPE = "";
	private boolean bfDisplayCat = false;
	private boolean bfDisplayNotes = false;

	/**
	 * Holds one of the SM_* values, or 0 before any choice; fillData reads it to filter or reorder
	 * checked rows.
	 */
	private int displayChecked = 0;
	/**
	 * 0 shows subtitles and lets the search also match subtitles; 1 hides subtitles.
	 */
	private int displayDetails = 0;
	private int POP_OPTION = 0; // current popup option
	Cursor my_Cursor;
	

	/**
	 * Search text in force; fillData adds a LIKE filter only while it is non-empty, and the text
	 * watcher sets it only for input of three or more characters.
	 */
	private String SEARCH_STRING = "";
	private boolean SEARCH_MODE = false;
	private Button btnOptions;
	private Button btnAdd;
	private Button btnFind;
	
	Calendar c = Calendar.getInstance();
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	int mHour = c.get(Calendar.HOUR);
	int mMin = c.get(Calendar.MINUTE);

	// temp calendar variables
	int tYear = mYear;
	int tMonth = mMonth;
	int tDay = mDay;
	// last date and time picklist choice
	int lYear = mYear;
	int lMonth = mMonth;
	int lDay = mDay;
	int lHour = mHour;
	int lMin = mMin;
	
	/**
	 * Return code for the screen-picker popup; popup_return turns the chosen screen name into a
	 * tab number.
	 */
	private final int RET_POP_LOPTIONS = 18;
	private ArrayList<String> VOPTIONS = new ArrayList<String>();
	private String last_pop = "";
	String POP_OPTIONS[] = new String[10];
	int POP_COUNT = 0;
	
	ArrayList<String> vOPTIONS = new ArrayList<String>();
	private String ALL_CATEGORIES = "All Categories";
	private String CURRENT_CATEGORY = ALL_CATEGORIES;
	String s_priority[] = { "High", "Medium", "Low", "None" };
	/**
	 * These labels are compared by fillData to pick the ORDER BY columns; "Reset" empties setOrder
	 * so the default priority order is used.
	 */
	String s_orderby[] = { "Priority/DateDue", "DateDue/Priority", "Title",	"Reset" };

	/**
	 * Opens the database before setLayout and the settings reads, and runs initControls before
	 * fillData because fillData needs the list view, the count label and the text color that
	 * initControls sets up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		utils = new Utilities(this);
		utils_tabs = new Utilities_tabs(this);
		mDbHelper.open();
		setLayout(R.layout.tasks);
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
		CURRENT_LIST = mDbHelper.pop_settings("TODO_LIST", "S");
		// No list saved yet: fall back to "All" and store it so the next start finds a value.
		if (CURRENT_LIST.length() == 0) {
			CURRENT_LIST = DEFAULT_LIST;
			mDbHelper.put_settings("TODO_LIST", CURRENT_LIST, "S");
		}
		// what type of list is this? - default LIST_TYPE = "GEN"
		String LOC_TYPE = mDbHelper.dbio_ret_rstring("select ltodo_ltype from ltodo  where ltodo_name = \""	+ escapeQuotes(CURRENT_LIST) + "\" and ltodo_type = \"LISTS\"");
		// LIST_TYPE stays empty unless the list's ltodo row gives a non-empty type; fillData then
		// treats empty as "GEN".
		if (LOC_TYPE != null) {
			if (LOC_TYPE.length() > 0)
				LIST_TYPE = LOC_TYPE;
		}
		message("Under development - Preview Only!");
		initControls();
		fillData();
	}
	// doubles double quotes so a value can sit inside a double-quoted SQL literal
	private static String escapeQuotes(String value) {
		if (value == null) return null;
		return value.replace("\"", "\"\"");
	}
	/**
	 * Finds the views and attaches their listeners, applies colors and the tab strip, checks for a
	 * speech recognizer and applies the orientation lock; fillData needs this done first.
	 */
	private void initControls() { 
		vFONT = mDbHelper.pop_font();
		tvCount = (TextView) findViewById(R.id.tvCount);
		
		
		View imgBtnMenu = findViewById(R.id.btnToolbar);
		imgBtnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				runOptions(0); 
			}
		});
		
		
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setText(CURRENT_LIST);
		// The title shows "Tasks" on one line and the current list name under it; this second
		// setText replaces the plain name set just above.
		btnTitle.setText(utils.setTitleSpan("Tasks\n",CURRENT_LIST));
		btnTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupLists();
			}
		});
		findViewById(R.id.btnSpin).setVisibility(View.VISIBLE);
		findViewById(R.id.btnAdd).setVisibility(View.VISIBLE);
		findViewById(R.id.btnLeft).setVisibility(View.GONE);
		findViewById(R.id.btnRemove).setVisibility(View.GONE);
		findViewById(R.id.btnOptions).setVisibility(View.GONE);
		
	
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_rec(false);
			}
		});
		
		// category
		btnCategory = (Button) findViewById(R.id.btnCatSpin);
		btnCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupCategory();
			}
		});
		btnCategory.setText(ALL_CATEGORIES);
		// A long press resets the category the same way as picking "All" in the category popup.
		btnCategory.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				popupCategory_pt2("All");
				message("Category reset!");
				return true;
			}
		});
		
		// orderby
		btnOrderBy = (Button) findViewById(R.id.btnOrderBy);
		btnOrderBy.setText("Order By");
		btnOrderBy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupOrderBy();
			}
		});
		
		btnFind = (Button) findViewById(R.id.btnFind);
		btnFind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sub_search();
			}
		});
		
		myListView = (ListView) findViewById(R.id.my_ListView);
		myListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				onClicked(v, position, id);
			}
		});
		myListView.setOnItemLongClickListener(new OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
	           onClickedLong(v, position, id);
	           return true; // must return true; otherwise the short click event will fire
	        }
	    });
		// set colors
		set_colors();
		setup_tabs();
		// Reassigned after setup_tabs, so the options listener is attached to the btnOptions view
		// whichever branch setup_tabs took.
		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				runOptions(0);
			}
		});
	
		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				runOptions(RET_POP_LOPTIONS);
			}
		});
		// hide voice button if no voice services available
		PackageManager pm = getPackageManager();
		// Any activity that answers the speech intent sets bfVoice, which sub_search uses to show
		// or hide the voice button.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			bfVoice = true;
		}
		// Orientation lock setting: 1 is portrait, 2 is landscape, any other value follows the
		// system auto-rotate switch.
		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings(
				"Lock Main Screen Orientation", "M"));
		set_orientation();
		
		
		
	} // init ends
	/**
	 * Reads the same "Interface Settings" value that set_colors uses; when isTabbedInterface
	 * returns true the tab strip is hidden and btnOptions shown, otherwise btnOptions is hidden
	 * and the tab helper builds the strip with THIS_TAB marked as this screen.
	 */
	private void setup_tabs() {
		// setup tabs
		
		if (utils.isTabbedInterface(mDbHelper.pop_settings_int("Interface Settings", "M"))) {
			//using menu
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			btnOptions = (Button) findViewById(R.id.btnOptions);
			btnOptions.setVisibility(View.VISIBLE);
		} else {
			//using tabs
			findViewById(R.id.btnOptions).setVisibility(View.GONE);
			btnOptions = (Button) findViewById(R.id.btnToolbar);
			// set scroll bars
			boolean bDisplayScrollbars = mDbHelper.isset_settings("Display Scroll Bars", "C");
			View rootView = this.findViewById(android.R.id.content).getRootView();
			String TABS_VER = mDbHelper.visibleTabs();
			utils_tabs.setup_tabs(THIS_TAB, rootView,TABS_VER, bDisplayScrollbars);	
		}		
		
	}
	/**
	 * Touching this screen's own tab does nothing; any other tab index is returned as run_mode and
	 * the screen closes, so the activity that started it can open that tab.
	 */
	private void run_tab(int idx) {
		if (idx == THIS_TAB) return;
		Bundle b = new Bundle();
		b.putInt("run_mode", idx); // run_mode determined by which tab user touches
		Intent i = new Intent();
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}
	private int vORIENTATION = 0;
	private boolean bfVoice = false;

	/**
	 * Applies the lock again after each configuration change so the requested orientation survives
	 * rotation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		set_orientation();
	}

	/**
	 * When no lock is set and auto-rotate is off, the requested orientation is left as it is.
	 */
	private void set_orientation() {
		if (vORIENTATION == 1)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (vORIENTATION == 2)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// not locked - follow the system auto-rotate setting
		else if (android.provider.Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	private void fillData() { // fill the list in alphabetical order or by date	due using a simple cursor adapter  
		// set rest of where clause
		String s_order = " todo_priority, todo_datedue, todo_timedue";
		String s_where = " where todo_list = \"" + escapeQuotes(CURRENT_LIST) +  "\"";
		String sub_where = "";
		if (!CURRENT_CATEGORY.equals(ALL_CATEGORIES))
			sub_where += " and ( todo_category = \"" + escapeQuotes(CURRENT_CATEGORY) + "\")";
		// check for search criteria
		if (SEARCH_STRING.length() > 0) {
				sub_where += " and (( todo_title like \"%" + escapeQuotes(SEARCH_STRING) + "%\")";
				if (displayDetails == 0)
					sub_where += " or ( todo_subtitle like \"%" + escapeQuotes(SEARCH_STRING) + "%\")";
				sub_where += ")";			
		}
		// For "All Lists" the list test becomes the always-true 1 = 1, so the clauses starting
		// with "and" that follow still fit.
		if (CURRENT_LIST.equals(POP_ALL))
			s_where =  "where 1 = 1 ";			
		if (setOrder.equals(s_orderby[0])) {
			s_order = " todo_priority, todo_datedue, todo_timedue";
		} else if (setOrder.equals(s_orderby[1])) {
			s_order = " todo_datedue, todo_priority, todo_timedue";
		} else if (setOrder.equals(s_orderby[2])) {
			s_order = " todo_title, todo_datedue, todo_priority, todo_timedue";
		}
		// The hide-checked clause is added after the "All Lists" replacement above, so it is kept
		// in both cases; SM_SHOW_CHECKED adds nothing.
		if (displayChecked == SM_SHOW_CHECKED) {
		} else if (displayChecked == SM_HIDE_CHECKED) {
			s_where = s_where + " and todo_checked != \"V\"";
		}
		// The list type overrides any order-by choice: BDAY sorts on the due-date text from
		// character 6 on, DAILY on date then time.
		if (LIST_TYPE.equals("BDAY")) {
			// if BDAY sort by month/day
			s_order = " substr( todo_datedue, 6, 10 )";
		} else if (LIST_TYPE.equals("DAILY")) {
			s_order = " todo_datedue, todo_timedue";
		}
		// check for display category
		if (bfDisplayCat) {
			// Category comes first so rows of one category sit together; the adapter shows a
			// header only where a row's category differs from the row before it.
			s_order = "todo_category, " + s_order;
		}
		// check for move checked to bottom of list
		if (displayChecked == SM_MOVE_CHECKED) // move complete to bottom
			s_order = "todo_checked, " + s_order;
		s_order = " order by " + s_order;
		// query
		String strSql = "select *  from todo " + s_where + sub_where + s_order;
		my_Cursor = mDbHelper.dbio_rselect(strSql);
		// The activity manages the cursor's lifecycle; onClicked and onClickedLong read rows from
		// this same cursor by list position.
		startManagingCursor(my_Cursor);
		int[] to = new int[] { R.id.tvTitle, };
		String[] from = new String[] { "todo_title", };
		if (LIST_TYPE == null || LIST_TYPE.length() == 0) LIST_TYPE = "GEN";
		listDisplayAdapter dataAdapter = new listDisplayAdapter(
				this, R.layout.found_row, my_Cursor, from, to, bfDisplayCat, vFONT, vTEXT_COLOR, displayDetails, LIST_TYPE);
			myListView.setAdapter(dataAdapter);
		
		// The count comes from the list view, so it reflects every filter applied above.
		int iCount = myListView.getCount();
		tvCount.setText(iCount + " task(s) found");
	} // fillData ends
	
	/**
	 * Toggles the tapped row in the database: "V" becomes empty, and anything else, including null
	 * or "true", becomes "V"; requery then refreshes the cursor behind the list.
	 */
	public void onClicked(View v, int position, long id) {
		playBeepSoundAndVibrate();
		my_Cursor.moveToPosition(position);
		// set current record's id
		loc_id = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
		// get current checked and switch status
		// current check status - populate loc_checked
		String sChecked = my_Cursor.getString(my_Cursor.getColumnIndex("todo_checked"));
		loc_checked = sChecked == null ? "" : sChecked;
		if ( loc_checked.equals("V")) {
			loc_checked = "";
		} else {
		    loc_checked = "V";
		}
		mDbHelper.dbio_raw("update todo set todo_checked = \"" + loc_checked + "\" where _id = " + loc_id);
		my_Cursor.requery();
	}
	
	/**
	 * Opens the long-pressed task in edit mode; loc_id must be set from the cursor first because
	 * edit_rec sends it as the record id.
	 */
	protected void onClickedLong(View v, int position, long id) {
		playBeepSoundAndVibrate(); 
		my_Cursor.moveToPosition(position);
		// set current record's id
		loc_id = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
		edit_rec(true);	
	}
	
	/**
	 * The custom options popup stands in for the menu; returning false stops the system menu from
	 * showing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		runOptions(0);
		return false;
	}
	
	/**
	 * pop_option 0 builds the main menu and SMT_CHECKED the checked-rows submenu, and POP_OPTION
	 * keeps it as the offset for the reply. Both use return code SMT_CHECKED, which popup_return
	 * sends down its default branch. The screen picker instead goes out under RET_POP_LOPTIONS
	 * with pop_mode -1.
	 */
	private void  runOptions(int pop_option) {
		ArrayList<String> s_lists = new ArrayList<String>();
		//fill options
		s_lists.clear();
		if (pop_option == RET_POP_LOPTIONS) {
			ArrayList<String> vTABS = mDbHelper.setup_vtabs();
			String OPT_OPTIONS[] = vTABS.toArray(new String[vTABS.size()]);
			popup_module(RET_POP_LOPTIONS, "Select Screen", OPT_OPTIONS, "", -1, false);			
			return;		
		} else if (pop_option == 0) {
			s_lists.add("Help");
			// The label shows the opposite of the current state: "Collapse All" while details are
			// shown (displayDetails 0).
			if (displayDetails == 0) {
				s_lists.add("Collapse All");
			} else {
				s_lists.add("Expand All");
			}
			s_lists.add("Show Checked");
		} else if (pop_option == SMT_CHECKED) {
			s_lists.add("Show Checked");
			s_lists.add("Hide Checked");
			s_lists.add("Move to Bottom");
		}
		String OPT_OPTIONS[] = s_lists.toArray(new String[s_lists.size()]);
		POP_OPTION = pop_option;
		popup_module(SMT_CHECKED, "Options", OPT_OPTIONS, "", 0, false);
	}
	/**
	 * Adds the offset to the reply. Example from the main menu (offset 0): choosing "Show Checked"
	 * at index 2 arrives as retOption 3, giving MM_SHOW_CHECKED, which opens the checked-rows
	 * submenu. A sum with no case does nothing.
	 */
	private void runOptions_pt2(int retOption, int pop_option) {
		if (retOption > 0)
			pop_option = retOption + pop_option;
		switch (pop_option) {
		case SM_SHOW_CHECKED:
			menu_show_ck(SM_SHOW_CHECKED);
			break;
		case SM_HIDE_CHECKED:
			menu_show_ck(SM_HIDE_CHECKED);
			break;
		case SM_MOVE_CHECKED:
			menu_show_ck(SM_MOVE_CHECKED);
			break;
		case MM_HELP:
			sub_help();
			break;
		case MM_EXPAND_ALL:
			menu_expand();
			break;
		case MM_SHOW_CHECKED:
			runOptions(SMT_CHECKED); 
			break;
		default:
			break;
		}
	}	
	
	/**
	 * A negative pop_mode is sent as its positive value under MATERIAL_DESIGN with COLORS forced
	 * to 0, so -1 asks for design 1. The popup is started without a request code, so its choice
	 * does not come back through onActivityResult.
	 */
	private void popup_module(int pop_return_code, String pop_title, String pop_list[], 
			String pop_default, int pop_mode, boolean bfAddEdit) {
		// pop_mode = 0 then normal popup
		// pop_mode = negative number then material design - reverse number
		// bfAddEdit true display add/edit buttons
		int tab_number = THIS_TAB;
		mDbHelper.write_context(this);
		Intent i = new Intent(this, Utilities_popup.class);
		int mx_pop_mode;
		if (pop_mode < 0) {
			mx_pop_mode = pop_mode * -1;
			i.putExtra("MATERIAL_DESIGN", mx_pop_mode);
			pop_mode = 0; //force normal popup
		}
		i.putExtra("TITLE", pop_title);
		i.putExtra("DATA_ARRAY", pop_list);
		i.putExtra("DEFAULT", pop_default);
		i.putExtra("MODULE", tab_number);
		i.putExtra("RETURNTO", pop_return_code);
		i.putExtra("COLORS", pop_mode);
		i.putExtra("ADDEDIT", bfAddEdit);
		i.putExtra("RADIOBTN", true);
		startActivity(i);
	}
	private void sub_help() {
		// display help screen
		Intent i = new Intent(this, help.class);   
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", "h_todo");
		i.putExtra("HTITLE", "Todo List");
		startActivity(i);
	}
	/**
	 * MODE 1 adds and MODE 2 edits; loc_id is sent in both modes and holds the last tapped row's
	 * id, or 0 before any tap.
	 */
	private void edit_rec(boolean bfEdit) {
		int MODE;
		if (bfEdit) {
			MODE = 2;
		} else {
			MODE = 1;
		}
		// add a new record or edit the current record
		Intent i = new Intent(this, tasks_edit.class);  
		i.putExtra("MODE", MODE);
		i.putExtra("ID", loc_id);
		startActivityForResult(i, RETURN_FROM_ADDREC);
	}
	/**
	 * Uses the s_orderby labels directly; runOptions_pt2 puts the chosen label on the button and
	 * into setOrder.
	 */
	private void popupOrderBy() {
		String POP_OPTIONS[] = s_orderby;
		POP_WHAT = this.POP_ORDERBY;
		runOptionsAlert(POP_OPTIONS, "", "Order By");
	}
	/**
	 * The first test compares two quoted values, so it holds only while "All Lists" is shown; then
	 * categories from every list are offered, otherwise only those of the current list. "All" and
	 * "Display Categories" are always the first two entries.
	 */
	private void popupCategory() {
		vOPTIONS.clear();
		String s_where = " where (" + '"' + escapeQuotes(CURRENT_LIST) + '"' + " = " + '"' + POP_ALL + '"' + " " +
				"   or todo_list = " + '"' + escapeQuotes(CURRENT_LIST) + '"' + ")";
		String strSql = "select distinct todo_category from todo " + s_where + " order by 1";
		Cursor tmp_Cursor = mDbHelper.dbio_rselect(strSql);
		int tmpCategory = tmp_Cursor.getColumnIndexOrThrow("todo_category");
		// continue loading records into array
		vOPTIONS.add("All");
		vOPTIONS.add("Display Categories");
		if (tmp_Cursor.moveToFirst()) {
			do {
				vOPTIONS.add(tmp_Cursor.getString(tmpCategory));
			} while (tmp_Cursor.moveToNext());
		}// end if
		tmp_Cursor.close();
		String POP_OPTIONS[] = vOPTIONS.toArray(new String[vOPTIONS.size()]);
		// set popup type
		POP_WHAT = this.POP_CATEGORY;
		runOptionsAlert(POP_OPTIONS, CURRENT_CATEGORY, "Select Category");
	} 
	private void popupLists() {
		vOPTIONS.clear();
		String strSql = "select distinct ltodo_name from ltodo where ltodo_type = \"LISTS\" order by 1";
		Cursor tmp_Cursor = mDbHelper.dbio_rselect(strSql);
		int tmpList = tmp_Cursor.getColumnIndexOrThrow("ltodo_name");
        strSql = "select count(*) from todo";
        int iActiveLct = mDbHelper.dbio_rcount(strSql);
        String sActiveL = "(" + iActiveLct + ") " +  POP_ALL;
		// add option all
		vOPTIONS.add(POP_ADD);
		vOPTIONS.add(sActiveL);		
		if (tmp_Cursor.moveToFirst()) {
			do {
				String tList = tmp_Cursor.getString(tmpList);
				// todo where list
		        strSql = "select count(*) from todo where todo_list = " + 
		            '"' + escapeQuotes(tList) + '"';
		        iActiveLct = mDbHelper.dbio_rcount(strSql);
		        sActiveL = "(" + iActiveLct + ") " +  tList;
				vOPTIONS.add(sActiveL);
			} while (tmp_Cursor.moveToNext());
		}// end if
		tmp_Cursor.close();
		String POP_OPTIONS[] = vOPTIONS.toArray(new String[vOPTIONS.size()]);
		// set popup type
		POP_WHAT = this.POP_LISTS;
		runOptionsAlert(POP_OPTIONS, CURRENT_LIST, "Todo List");
	}
	/**
	 * POP_WHAT is sent as the return code, so it must be set before this call; the popup gets an
	 * empty default.
	 */
	private void runOptionsAlert(String POP_OPTIONS[], String POP_SELECTED, String POP_TITLE) { 
		int pop_mode = 0; 
		popup_module(POP_WHAT, POP_TITLE, POP_OPTIONS, "", pop_mode, false);
	}
	
	/**
	 * For lists, "(5) Groceries" splits on ")" into "(5" and " Groceries", and index 1 trimmed
	 * gives "Groceries". "Add/Edit Lists" has no ")", so it splits into one part and index 0 keeps
	 * it whole.
	 */
	private void runOptions_pt2(int tmp_Pop_What, int tmp_Pop_Option, String tmp_Pop_Selected) {
		if (tmp_Pop_What == POP_LISTS) {
			String ALIST[] = tmp_Pop_Selected.split("\\)");
			int i_Rows = ALIST.length;
			if (i_Rows <= 1)
				i_Rows = 0;
			else
				i_Rows = 1;
			popupLists_pt2(ALIST[i_Rows].trim());
		} else if (tmp_Pop_What == POP_CATEGORY) {
			popupCategory_pt2(tmp_Pop_Selected);
		} else if (tmp_Pop_What == this.POP_ORDERBY) {
			if (tmp_Pop_Selected.equals("Reset")) {
				setOrder = "";
				btnOrderBy.setText("Order By");
			} else {
				btnOrderBy.setText(tmp_Pop_Selected);
				setOrder = tmp_Pop_Selected;
			}
			fillData();
		}
	}
	/**
	 * Every choice first resets the category filter. "Display Categories" and a named category
	 * both turn on grouping with headers; only a named category also filters rows, while "All"
	 * turns grouping off.
	 */
	private void popupCategory_pt2(String tmp_Pop_Selected) {
		CURRENT_CATEGORY = ALL_CATEGORIES;
		if (tmp_Pop_Selected.equals("Display Categories")) {
			bfDisplayCat = true;
			btnCategory.setText("Display Categories");
		} else if (tmp_Pop_Selected.equals("All")) {
			bfDisplayCat = false;
			btnCategory.setText(ALL_CATEGORIES);
		} else {
			CURRENT_CATEGORY = tmp_Pop_Selected;
			bfDisplayCat = true;
			btnCategory.setText(CURRENT_CATEGORY);
		}// end if
		fillData();
	}
	private void popupLists_pt2(String sValue) {
		if (sValue.equals(POP_ADD)) {
			// edit lists - ret from setup_ltasks
			Intent i = new Intent(this, setup_ltasks.class);
	    	i.putExtra("run_mode", 1); 
	    	startActivityForResult(i, RETURN_FROM_ADDLIST);
		} else {
			// set list being displayed
			btnTitle.setText(sValue);
			CURRENT_LIST = sValue;
			mDbHelper.put_settings("TODO_LIST", CURRENT_LIST, "S");
			fillData();
		}
	}

	/**
	 * The list is refilled after every result, including cancelled ones. A voice result fills
	 * etSearch with the first match, and the search text watcher filters on it when it has three
	 * or more characters.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == RETURN_FROM_ADDLIST) {
			// return from setup_lists
		} else {
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {		
				// If Voice recognition is successful then it returns RESULT_OK   
				if(resultCode == RESULT_OK) {
					ArrayList<String> textMatchList = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);	
					if (textMatchList.size() > 0) {
						// use the first result as the search text
						String sVoiceText = textMatchList.get(0);
						etSearch.setText(sVoiceText);
						message(sVoiceText);
					}			
				}
			} 
		}
		fillData();
	}
	/**
	 * Toggles between 0 and 1; fillData passes the new value to the adapter, which shows or hides
	 * subtitles by it.
	 */
	private void menu_expand() {
		// check current setting
		if (displayDetails  == 0) {
			displayDetails  = 1;
		} else if (displayDetails  == 1) {
			displayDetails  = 0;
		}
		fillData();	
	}
	/**
	 * Stores the SM_* choice for fillData and refreshes right away.
	 */
	private void menu_show_ck(int cShow) {
		displayChecked = cShow;
		fillData();
	}
	/**
	 * Toggles search mode, and the cancel button calls this method again to leave it. Entering
	 * hides the tabs, title bar, count and toolbar and shows the keyboard. Leaving restores them,
	 * clears SEARCH_STRING and refills the full list.
	 */
	private void sub_search() {	
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setTextColor(utils.getColor("BLACK"));
		Button btnVoice = (Button) findViewById(R.id.btnVoice);
		if (bfVoice) {
		    btnVoice.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startVoiceRecognitionActivity();
				}
			});	
		} else {
			btnVoice.setVisibility(View.GONE);
		}
		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// clear etSearch
				etSearch.setText("");
			}
		});
		
		if (SEARCH_MODE) {
			SEARCH_MODE = false;
			SEARCH_STRING = "";
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			findViewById(R.id.rlTabs).setVisibility(View.VISIBLE);
			findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
			findViewById(R.id.llCount).setVisibility(View.VISIBLE);
			findViewById(R.id.rlToolbar).setVisibility(View.VISIBLE);
			InputMethodManager inputManager = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);      
			fillData();
		} else {
			SEARCH_MODE = true;		
			etSearch.setText("");
			etSearch.requestFocus();
			findViewById(R.id.btnSearchAdd).setVisibility(View.GONE);
			findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			findViewById(R.id.llTitlebar).setVisibility(View.GONE);
			findViewById(R.id.llCount).setVisibility(View.GONE);
			findViewById(R.id.rlToolbar).setVisibility(View.GONE);
			Button btnSearchOK = (Button) findViewById(R.id.btnSearchCancel);
			btnSearchOK.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sub_search();
				}
			});	
			// added to show keyboard
		    InputMethodManager mgr = (InputMethodManager)
		    	getSystemService(Context.INPUT_METHOD_SERVICE);
		    mgr.showSoftInput(etSearch, 0);
		    get_search_text();
		}
	}
	/**
	 * Matched in onActivityResult to tell a speech result apart from the other returning screens.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	private void startVoiceRecognitionActivity() {
	       Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	       intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	       intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
	       startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}	
	/**
	 * Input of three or more characters becomes the filter, e.g. "mil" filters while "mi" does
	 * not. Shortening below three clears a filter in force once, and the list is refilled only
	 * then.
	 */
	private void get_search_text() {
		// Add text changed Listener for editbox for search
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// set string
				String search_line = s.toString();
				if (search_line.length() > 2) {
					SEARCH_STRING = search_line;
					fillData();
				} else {
					if (SEARCH_STRING.length() > 0) {
						SEARCH_STRING = "";
						fillData();
					}
				}// end if
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}
	/**
	 * Renders each task row straight from the cursor in getView, so the from and to mappings given
	 * to the parent only fill tvTitle on views the parent creates.
	 */
	private class listDisplayAdapter extends SimpleCursorAdapter implements SectionIndexer {
		private Cursor c;
		private Context context;
		private boolean displayCheck = true;
		private boolean displayCat = false;
		private String vFONT = "2";
		private int displaySize = 16;
		private int displayDetails=0;
		private String listType = "";
		private Utilities utils;

		public listDisplayAdapter(Context context, int row,
				Cursor c, String[] from, int[] to, 
				boolean bfDisplayCat, String VFONT, int vTEXT_COLOR, 
				int vDisplayDetails, String listType) {
			super(context, row, c, from, to);
			utils = new Utilities(context);
			this.c = c;
			this.context = context;
			this.displayCat = bfDisplayCat;
			this.vFONT = VFONT;
			// Writes the activity's vTEXT_COLOR, which getView then reads for the title and
			// subtitle color.
			Tasks.this.vTEXT_COLOR = vTEXT_COLOR;
			this.displayDetails = vDisplayDetails;
			this.listType = listType;
			displaySize = 18;
			// The font setting decides the size, replacing the 18 set just above; getView derives
			// the header and subtitle sizes from it.
			displaySize = utils.getDisplaySize(vFONT);
		}
		// renders the views
		public View getView(int pos, View inView, ViewGroup parent) {
			// Reuses the recycled row view when there is one, so every visibility, flag and image
			// below must be set again for each row.
			View v = inView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.tasks_row, null);
			}

			TextView header = (TextView) v.findViewById(R.id.header);
			ImageView ckMark = (ImageView) v.findViewById(R.id.ckMark);
			TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			TextView tvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
			RatingBar rbRating = (RatingBar) v.findViewById(R.id.rbRating);
			TextView tvNote = (TextView) v.findViewById(R.id.tvNote);

			// set record font size
			header.setTextSize(displaySize - 2);
			tvTitle.setTextSize(displaySize);
			tvSubTitle.setTextSize(displaySize - 3);
			// some color settings
			tvTitle.setTextColor(vTEXT_COLOR);
			tvSubTitle.setTextColor(vTEXT_COLOR);

			// All columns are read before the category check below moves the cursor back one row.
			c.moveToPosition(pos);
			String sTitle = c.getString(c.getColumnIndex("todo_title"));
			String sSubTitle = c.getString(c.getColumnIndex("todo_subtitle"));
			String sDateDue = c.getString(c.getColumnIndex("todo_datedue"));
			String sTimeDue = c.getString(c.getColumnIndex("todo_timedue"));
			String sChecked = c.getString(c.getColumnIndex("todo_checked"));
			String sCategory = c.getString(c.getColumnIndex("todo_category"));
			int iPriority = c.getInt(c.getColumnIndex("todo_priority"));
			String sNote = c.getString(c.getColumnIndex("todo_note"));
			// category details
			header.setOnClickListener(new OnClickListener() {
			    @Override
				public void onClick(View v) {
			    }
			});
			header.setVisibility(View.GONE);
			header.setText(sCategory);
			if (bfDisplayNotes) {
				tvNote.setVisibility(View.VISIBLE);
			} else {
				tvNote.setVisibility(View.GONE);
			}
			// A header shows only for the first row of each category run. Row 0 always compares
			// against "", so it gets a header unless its category is empty.
			if (displayCat) {
				String lastCategory = "";
				if (c.getPosition() > 0) {
					c.moveToPrevious();
					lastCategory = c.getString(c.getColumnIndex("todo_category"));
				}
				if (!lastCategory.equals(sCategory)) {
					header.setVisibility(View.VISIBLE);
				}
			}
			// rating bar
			if (iPriority == 0) {
				iPriority = 3;
			} else if (iPriority == 1) {
				iPriority = 2;
			} else if (iPriority == 2) {
				iPriority = 1;
			} else if (iPriority == 3) {
				iPriority = 0;
			}
			// make sure that none of the elements are NULL
			if (sChecked == null)
				sChecked = "";
			if (sSubTitle == null)
				sSubTitle = "";
			if (sDateDue == null)
				sDateDue = "";
			if (sTimeDue == null)
				sTimeDue = "";
			// A time of "00:00" counts as no time, so only the date goes into the subtitle.
			if (sTimeDue.equals("00:00")) sTimeDue = "";
			if (listType.equals("BDAY"))
				sDateDue = utils.format_date(sDateDue, "from_db_bday");
			else
				sDateDue = utils.format_date(sDateDue, "from_db_dow");
			// The subtitle is the formatted date and time, then the stored subtitle text, e.g.
			// date D and time "09:30" give "D 09:30 " followed by the subtitle; without a date
			// only the subtitle text remains.
			String tmp_SubTitle = "";
			if (sDateDue.length() > 0)
				tmp_SubTitle = sDateDue + " " + sTimeDue + " ";
			tmp_SubTitle += sSubTitle;
			sSubTitle = tmp_SubTitle;

			// Resets the recycled row to unchecked before the checked test sets it again.
			ckMark.setImageResource(R.drawable.checkbox_off);
			tvTitle.setPaintFlags(tvTitle.getPaintFlags()
					& ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
			if (displayDetails == 0) {
				tvSubTitle.setVisibility(View.VISIBLE);
			} else if (displayDetails == 1) {
				tvSubTitle.setVisibility(View.GONE);
			}
			// checked rows hold "V" or "true"
			if ((sChecked.equals("V")) || (sChecked.equals("true"))) {
				ckMark.setImageResource(R.drawable.checkbox_on);
				tvTitle.setPaintFlags(tvTitle.getPaintFlags()
						| android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

				// always hide subtitle field if checked
				tvSubTitle.setVisibility(View.GONE);
			}
			// The subtitle row is hidden when the built subtitle is empty, even if details are
			// expanded.
			v.findViewById(R.id.llSubTitle).setVisibility(View.GONE);
			if (sSubTitle.length() > 0)
				v.findViewById(R.id.llSubTitle).setVisibility(View.VISIBLE);

			if (displayCheck) {
				ckMark.setVisibility(View.VISIBLE);
			} else {
				ckMark.setVisibility(View.INVISIBLE);
			}
			
			// DAILY rows show the time in front of the title and hide the subtitle and rating.
			if (listType.equals("DAILY")) {
				tvSubTitle.setVisibility(View.GONE);
				rbRating.setVisibility(View.GONE);
				sTitle = sTimeDue + " " +  sTitle;
			}

			tvTitle.setText(sTitle);
			tvSubTitle.setText(sSubTitle);
			tvNote.setText(sNote);
			rbRating.setRating(iPriority);
			return v;

		}// get view ends
		/**
		 * The SectionIndexer methods report a single section 0 and no section objects.
		 */
		public int getSectionForPosition(int position) {
			return 0;
		}
		public Object[] getSections() {
			return null;
		}
		public int getPositionForSection(int sectionIndex) {
			return 0;
		}
	} // listDisplayAdapter Ends
	/**
	 * Gives a 30 ms vibration on taps, only when the "Vibrate on key press" setting is on.
	 */
	private void playBeepSoundAndVibrate() {
		if (VIBRATE) {
			final long VIBRATE_DURATION = 30;
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	} // playBeepSoundAndVibrate ends

	/**
	 * Loads a probe layout first, reads its mysize text and converts it with get_layout_size, then
	 * sets the real layout and sizes llCount by that value.
	 */
	private void setLayout(int newLayout) { // check layout screen size
		setContentView(R.layout.layout_size); // need to dynamically check size
		TextView tvScreenSize = (TextView) findViewById(R.id.mysize);
		int screen_size = utils.get_layout_size(tvScreenSize.getText().toString());
		setContentView(newLayout);
		LinearLayout llCount = (LinearLayout) findViewById(R.id.llCount);
		utils.setLLcountSize(llCount, screen_size);
	}
	// back key - return to the first tab
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns tab 1 to the starting activity through run_tab and closes this screen; all
		// keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			run_tab(1);
			return false;
		}
		return false;
	}
	/**
	 * Closes the list cursor and finishes with an empty result, so no run_mode is returned.
	 */
	public void exit_module() {
		Bundle b = new Bundle();
		Intent i = new Intent();
		i.putExtras(b);
		setResult(RESULT_OK, i);
		my_Cursor.close();
		finish();
	}
	public void onDestroy() {
		super.onDestroy();
	}
	public void onResume() {
		super.onResume();
	} // on resume ends

	/**
	 * Passes messages through the database helper's message method.
	 */
	private void message(String sMessage) {
		mDbHelper.message(sMessage);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long arg3) {
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * Uses the first three values of getColors as background, text and disabled colors;
	 * vTEXT_COLOR must be set here before fillData builds the adapter. The count label is set to
	 * black whatever the color setting.
	 */
	private void set_colors() {
		int colors[] = mDbHelper.getColors(1, 1);
		vBACK_COLOR = colors[0];
		vTEXT_COLOR = colors[1];
		int disabled_color = colors[2];
		int vDESIGN = mDbHelper.pop_settings_int("Interface Settings", "M");
	    utils.setMaterialDesign3(
	    		getWindow().getDecorView().getRootView(),
	    		(LinearLayout) findViewById(R.id.llScreen),
	    		myListView,
	    		vDESIGN,
	    		vBACK_COLOR,
	    		vTEXT_COLOR,
	    		disabled_color,
	    		vGRAD);
	    utils.setTextViewColor(Color.BLACK, tvCount);
	}
	/**
	 * Routes a popup choice by the return code it was opened with: list, category and order-by
	 * codes go to runOptions_pt2 with the selected text, the screen picker maps the name to a tab,
	 * and 88888888 uses the option itself as the tab number.
	 */
	protected void popup_return(int pop_return_code, int pop_option,
			String pop_selected) {
		// The Options menus use code SMT_CHECKED, so their choices arrive under the default.
		switch (pop_return_code) {
		case POP_LISTS:
			// lists
			runOptions_pt2(POP_LISTS, pop_option, pop_selected);
			break;
		case POP_CATEGORY:
			// categories
			runOptions_pt2(POP_CATEGORY, pop_option, pop_selected);
			break;
		case POP_ORDERBY:
			runOptions_pt2(POP_ORDERBY, pop_option, pop_selected);
			break;
		case RET_POP_LOPTIONS:
			this.run_tab(utils.getTab(pop_selected));
			break;
		case 88888888:
			run_tab(pop_option);
			break;
		default: 
			// Default route for the Options popups: the offset is stored in POP_OPTION (0 for the
			// main menu, SMT_CHECKED for the checked submenu), so adding the chosen index gives
			// MM_* or SM_* ids, e.g. 100 + 2 = SM_HIDE_CHECKED (102).
			runOptions_pt2(pop_option + 1, POP_OPTION);
			break; 
		}
	}

} // Tasks Ends
