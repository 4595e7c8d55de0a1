/*
 * Shows the locally cached community recipe list from table public_rcph_list, narrowed by meal
 * type, cuisine, main ingredient, user id, date and a free-text search, and lets the user download
 * the list from a web service, view or import one recipe, or delete entries. Filter state lives in
 * the ck fields, vDATE_RANGE and SEARCH_STRING, and every change rebuilds the query in fillData.
 * Network calls run on a worker thread started by get_data, which leaves the response in
 * vReturnData and posts a message to runHandler. The handler then acts on CURRENT_MODE, so the
 * mode must be set before get_data is called. Popup choices are handled by popup_return, which
 * switches on the same codes passed as RETURNTO.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Its fields are the shared state between the UI callbacks, the worker threads started by get_data
 * and load_recipes, and runHandler on the main thread.
 */
public class recipe_public extends Activity {

	/**
	 * dialog_return compares the request against the literal 1, which equals Menu.FIRST, so this
	 * value is what lets a Yes answer start load_recipes.
	 */
	private static final int LOAD_ALL = Menu.FIRST;
	/**
	 * Request code for the speech recognizer started by startVoiceRecognitionActivity;
	 * onActivityResult has no case for it and falls to default.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private TextView tvCount;
	private Cursor my_Cursor;
	private EditText etSearch;
	private myjdb mDbHelper;
	private findHelperGetString findList = new findHelperGetString();
	private Utilities utils;
	private ListView myListView;
	private Button btnCuisine;
	private Button btnMainIng;
	private Button btnUserid;
	private Button btnDate;
	private Button btnMinus;
	private Button btnMealType;

	/**
	 * Holds one of the MODE_ values and decides what runHandler does when a download finishes with
	 * message 1.
	 */
	private int CURRENT_MODE = 0;
	/**
	 * Start index into vData for load_recipes_in_background; nothing in this class changes it, so
	 * the whole list is processed.
	 */
	private int CURRENT_LINE = 0;

	/**
	 * Cleared when a header's meal type is in the skip list, so the lines after that header are
	 * ignored until the next rcph line.
	 */
	private boolean bfCONTINUE = true;
	/**
	 * Delete mode, toggled by the minus button; while true, tapping a row deletes it instead of
	 * opening it.
	 */
	private boolean bfPlusMinus = false;

	/**
	 * Request code for the recipe viewer; its result leads to the full download for import.
	 */
	private final int RET_LOAD = 101;
	private final int MODE_BASE = 0;
	private final int MODE_SHOW_ONE_RECIPE = 1;
	private final int MODE_LOAD_LIST_FROM_WEB = 2;
	private final int MODE_INSERT_RECIPE = 4;
	/**
	 * Request code for the zalert confirmation before all community recipes are removed.
	 */
	private final int REMOVE_RECIPES = 9;

	private Button btnFind;
	/**
	 * Pid of the last recipe tapped, kept so load_one_recipe_complete can fetch the full version
	 * after the viewer returns.
	 */
	private int vRECIPE_ID = 0;

	/**
	 * Which filter popup is open; popup_module only carries RET_POPUPS back, so setPopup needs
	 * this to know which ck field to update.
	 */
	int POP_WHAT = 0;

	private final int RET_OPTIONS = 1;
	private final int RET_POPUPS = 2;
	/**
	 * The RET_POP_ codes name each filter and also serve as the skip argument of pop_string.
	 */
	private final int RET_POP_MEALTYPE = 3;
	private final int RET_POP_CUISINE = 4;
	private final int RET_POP_MAINING = 5;
	private final int RET_POP_USERID = 6;
	private final int RET_POP_DATE = 7;

	/**
	 * Shown by get_data and cancelled by runHandler for every message code.
	 */
	ProgressDialog pb;

	// cks
	private String ckMeal = "Any";
	/**
	 * A value of "Any" or empty means no filter for that column; pop_string leaves such fields
	 * out.
	 */
	private String ckCusine = "Any";
	private String ckMainIng = "Any";
	private String ckUserid = "Any";
	private String ckDate = "Any";

	// Create a list from server records
	private ArrayList<String> vData = new ArrayList<String>();
	/**
	 * Number of rcph header lines from the last list download, set by load_arraylist and shown in
	 * the load prompt.
	 */
	int vCOUNT = 0;
	/**
	 * Written by the worker thread in get_data and read by runHandler on the main thread after
	 * message 1.
	 */
	String vReturnData;
	/**
	 * Text shown by runHandler for message 8.
	 */
	String vReturnMessage;
	/**
	 * Set by setOptions: the newest stored date for an incremental load, empty for a full reload.
	 * With it empty, the delete in load_recipes_in_background clears the whole table before
	 * inserting.
	 */
	String vDATE = "";
	Handler runHandler;

	/**
	 * Nothing in this class sets it true, so sub_search always hides the voice button.
	 */
	private boolean bfVoice = false;
	/**
	 * SQL fragment built by set_date_range and appended by fillData; empty means no date limit.
	 */
	private String vDATE_RANGE = "";
	/**
	 * Only applied once the search text has three or more characters.
	 */
	private String SEARCH_STRING = "";
	private boolean SEARCH_MODE = false;

	/**
	 * Choices for the next filter popup; popup_build_list always puts "Any" first.
	 */
	private ArrayList<String> lMenu = new ArrayList<String>();

	/**
	 * The order matters: initControls must bind the buttons before set_colors styles them, and
	 * fillData needs myListView from initControls.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recipe_public_load);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		initControls();
		set_colors();

		// Warns on an empty table but still goes on to show the empty list.
		if (mDbHelper.dbio_count("public_rcph_list", "") == 0) {
			message("No records found");
		}

		fillData();

		// Message codes: 0 and 2 only close the progress dialog, 1 means data arrived and is
		// handled by mode, 8 shows vReturnMessage, 11 shows a fixed note.
		runHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0) {
					pb.cancel();
				} else if (msg.what == 1) {
					pb.cancel();
					// First step of opening a recipe: the downloaded text goes to the viewer, and
					// the mode returns to base.
					if (CURRENT_MODE == MODE_SHOW_ONE_RECIPE) {
						CURRENT_MODE = MODE_BASE;
						show_recipe(vReturnData);
					} else if (CURRENT_MODE == MODE_LOAD_LIST_FROM_WEB) {
						CURRENT_MODE = MODE_BASE;
						load_arraylist();
						if (vCOUNT > 0) {
							ask_ok_to_load();
						}

					} else if (CURRENT_MODE == MODE_INSERT_RECIPE) {
						// The mode is not reset here; it stays MODE_INSERT_RECIPE until another
						// action sets it.
						load_recipe_into_db(vReturnData);

					} else {
						// Base mode, reached after load_recipes finishes, refreshes the list from
						// the table just filled.
						fillData();
					}
				} else if (msg.what == 2) {
					pb.cancel();
				} else if (msg.what == 8) {
					pb.cancel();
					utils.pause(recipe_public.this, false, "", vReturnMessage);
				} else if (msg.what == 11) {
					pb.cancel();
					utils.pause(recipe_public.this, false, "", "in 11");
				}
			} // /HanMessg
		};

	}

	private void initControls() {

		TextView tvTitle = (TextView) findViewById(R.id.btnTitle);
		tvTitle.setText("Community Recipes");

		// The left title button finishes the activity with RESULT_OK.
		findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				left_button();
			}
		});

		findViewById(R.id.btnOptions).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(RET_OPTIONS);
			}
		});

		
		// ==================================//
		// Sub-titlebar
		// ==================================//

		tvCount = (TextView) findViewById(R.id.count);
		
		
		// Showing and Hiding of buttons
		(findViewById(R.id.tvUserid)).setVisibility(View.VISIBLE);
		(findViewById(R.id.btnUser)).setVisibility(View.VISIBLE);
		(findViewById(R.id.tvDate)).setVisibility(View.VISIBLE);
		(findViewById(R.id.btnDate)).setVisibility(View.VISIBLE);

		(findViewById(R.id.tvQuickMeal)).setVisibility(View.GONE);
		(findViewById(R.id.btnQuickMeal)).setVisibility(View.GONE);
				
		// Toggles the search bar; see sub_search.
		btnFind = (Button) findViewById(R.id.btnFind);
		btnFind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sub_search();
			}
		});

		btnMealType = (Button) findViewById(R.id.xmlMealType);
		btnMealType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_meal_type();
			}
		});

		btnCuisine = (Button) findViewById(R.id.xmlCuisine);
		btnCuisine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_cuisine();
			}
		});

		btnMainIng = (Button) findViewById(R.id.xmlMainIng);
		btnMainIng.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_main_ing();
			}
		});

		btnUserid = (Button) findViewById(R.id.btnUser);
		btnUserid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_userid();
			}
		});

		btnDate = (Button) findViewById(R.id.btnDate);
		btnDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_date();
			}
		});

		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				set_minus(true);
			}
		});
		// A short press toggles delete mode; a long press below always turns it off.
		btnMinus.setVisibility(View.VISIBLE);

		
		
		//Handle Long Click Events: reset the filter to "Any"
		btnMealType.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// A long press passes "Any" through setPopup, which clears that filter and
				// refreshes the list.
				setPopup(RET_POP_MEALTYPE, "Any");
				return true;
			}
		});

		btnCuisine.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				setPopup(RET_POP_CUISINE, "Any");
				return true;
			}
		});

		btnMainIng.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				setPopup(RET_POP_MAINING, "Any");
				return true;
			}
		});

		btnUserid.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				setPopup(RET_POP_USERID, "Any");
				return true;
			}
		});

		btnDate.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// This resets ckDate only; a range set through set_date_range stays in
				// vDATE_RANGE.
				setPopup(RET_POP_DATE, "Any");
				return true;
			}
		});

		btnMinus.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				set_minus(false);
				return true;
			}
		});		

		//Progress Bar
		pb = new ProgressDialog(this);
		// The same dialog is reused by every get_data call until load_recipes replaces it.
		pb.setCancelable(true);
		pb.setMessage("Download Recipes");
		
		//List
		myListView = (ListView) findViewById(R.id.my_ListView);
		// The row position matches the cursor row, which onClicked relies on.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				onClicked(position);
			}
		}); 

	}

	private void set_colors() {
		
		// Interface colour setting "M" from the settings table drives the title gradient and
		// toolbar styling.
		int V = mDbHelper.pop_settings_int("Interface Settings", "M");
		utils.setTitleColor(getWindow().getDecorView().getRootView(), V, R.drawable.zgrad_recipe);
		
		utils.setToolbar2(V, -1, (LinearLayout) findViewById(R.id.llToolbar), Shop.vFONTTB, false, btnMealType, btnCuisine, btnMainIng, btnUserid, btnDate, btnMinus  );	
				
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent presult) {
		 
		String vTRUE = "cancel";
		
		 super.onActivityResult(requestCode, resultCode, presult);
		 
		 // Result code 0 is RESULT_CANCELED, so a cancelled confirmation or viewer does nothing.
		 if (resultCode == 0) return;
		 
		 Bundle bRet = null;
			// With no result intent, getExtras throws; the catch leaves bRet null and vTRUE stays
			// "cancel", so nothing is removed.
			try{
				bRet = presult.getExtras();
			}catch(Exception e){ 	}
					 
		switch(requestCode){ 
				
			case REMOVE_RECIPES: 
				if(bRet != null){
					vTRUE = bRet.getString("TRUE");
				}				
				if(vTRUE.equals("true")){
					remove_recipes();
				} 
				break;				
				
			case RET_LOAD:
				//Recipe was loaded
				load_one_recipe_complete();
				break;
				
			default:
				break;
		}	
	}

	private void fillData() {

		// 999 matches no RET_POP code, so pop_string adds every active filter.
		String vAND = " where 1=1  " + pop_string(999);

		//Search String
		String vWHERE2 = "";
		if (SEARCH_STRING.length() > 0) {
			// The search text goes inside double-quoted LIKE patterns, so embedded double quotes
			// are doubled. Example: filter "Dinner" and search "chick" gives where 1=1 and
			// meal_type = 'Dinner' and (name like "%chick%" or desc like "%chick%") order by name.
			String vSEARCH = SEARCH_STRING.replace("\"", "\"\"");
			vWHERE2 = " and ( public_rcph_list_name like \"%" + vSEARCH
					+ "%\"  or public_rcph_list_desc like \"%" + vSEARCH + "%\")";
		}

		// Date Range
		if (vDATE_RANGE != null && vDATE_RANGE.length() > 0) {
			vWHERE2 = vWHERE2 + vDATE_RANGE;
		}	
		
		// onClicked reads column 0 as the row id and column 1 as the recipe pid, so the first two
		// columns must stay in this order; name and desc are aliased for the adapter.
		String qry = "select _id, public_rcph_list_id, public_rcph_list_name name, "
				+ " public_rcph_list_desc desc, "
				+ "public_rcph_list.* from public_rcph_list"
				+ vAND + vWHERE2 + " order by name";
		

		my_Cursor = mDbHelper.dbio_rselect(qry);
		// Each refresh replaces my_Cursor; the activity manages the new cursor's lifecycle.
		startManagingCursor(my_Cursor);						
		
		String[] from = new String[] { "name" };
		int[] to = new int[] { R.id.name };
				
		myListView.setAdapter(new genericDisplayAdapter(this, R.layout.found_row,my_Cursor, from, to, mDbHelper.pop_font(), "1 2"));			

		display_count();

	}

	private void display_count() {
		// Counts the rows the list shows after filtering, not the whole table.
		int linecnt = myListView.getCount();
		String s = linecnt + " Records";
		tvCount.setText(s);
	}

	private void sub_search() {

		etSearch = (EditText) findViewById(R.id.etSearch);
		Button btnVoice = (Button) findViewById(R.id.btnVoice);
		if (bfVoice) {
			btnVoice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startVoiceRecognitionActivity();
				}
			});
		} else {
			btnVoice.setVisibility(View.GONE);
		}

		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		// Closing search clears the text filter, restores the title bar, hides the keyboard and
		// refreshes.
		if (SEARCH_MODE == true) {
			SEARCH_MODE = false;
			SEARCH_STRING = "";
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

			fillData();

		} else {

			// Opening search swaps the title bar for the search bar and attaches the text
			// listener.
			SEARCH_MODE = true;
			etSearch.setText("");
			etSearch.requestFocus();

			findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
			findViewById(R.id.llTitlebar).setVisibility(View.GONE);

			(findViewById(R.id.btnSearchAdd)).setVisibility(View.GONE);

			Button btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
			btnSearchCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sub_search();
				}
			});

			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.showSoftInput(etSearch, 0);

			get_search_text();

		} // if (SEARCH_MODE == true) {

	}

	private void get_search_text() {

		etSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Return if < 3 unless = 0

				String s1 = s.toString();
				// Example: typing "chi" filters; deleting back to "ch" clears SEARCH_STRING once
				// and refreshes; further short edits do nothing while it is already empty.
				if (s1.length() > 2) {
					SEARCH_STRING = s1;
					fillData();
				} else if (SEARCH_STRING.length() > 0) {
					SEARCH_STRING = "";
					fillData();
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

	}

	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The speech activity uses free-form recognition and shows this prompt.
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	private void popup_meal_type() {

		// Counts each meal type under the other active filters but not its own, so every meal type
		// still reachable is offered. A row becomes e.g. "Dinner  (12)".
		final String qry = "select public_rcph_list_meal_type, count(*) cnt  "
				+ "from public_rcph_list where public_rcph_list_meal_type not in ('Any','')"
				+ pop_string(RET_POP_MEALTYPE) + " group by 1 order by 1";
		popup_build_list(1, qry);
		popup(RET_POP_MEALTYPE, "Meal Type");
	}

	private void popup_cuisine() {

		// Same pattern as the meal type popup, for cuisine.
		final String qry = "select distinct public_rcph_list_cuisine, count(*) cnt  "
				+ "from public_rcph_list where public_rcph_list_cuisine not in ('Any','')"
				+ pop_string(RET_POP_CUISINE)
				+ " group by 1 order by 1";
		popup_build_list(1, qry);
		popup(RET_POP_CUISINE, "Cuisine");
	}

	private void popup_main_ing() {

		// Same pattern, for main ingredient.
		final String qry = "select distinct public_rcph_list_main_ing, count(*) cnt  "
				+ "from public_rcph_list where public_rcph_list_main_ing not in ('Any','')"					
				+ pop_string(RET_POP_MAINING) + " group by 1 order by 1";
		popup_build_list(1, qry);
		popup(RET_POP_MAINING, "Main Ingredient");
	}

	private void popup_userid() {

		// Same pattern, for user id.
		final String qry = "select public_rcph_list_user_id, count(*) cnt  "
				+ "from public_rcph_list where public_rcph_list_user_id not in ('Any','')"
				+ pop_string(RET_POP_USERID) + " group by 1 order by 1";
		popup_build_list(1, qry);
		popup(RET_POP_USERID, "User Id");
	}

	private void popup_date() {

		// The oldest and newest stored dates are shown as hints above the date inputs; dates not
		// greater than 1 are left out.
		final String min_date = mDbHelper.dbio_ret_string("select min( public_rcph_list_date ) from public_rcph_list  where public_rcph_list_date > 1 ");
		final String max_date = mDbHelper.dbio_ret_string("select max( public_rcph_list_date ) from public_rcph_list  where public_rcph_list_date > 1 ");


		String[] vOptions = mDbHelper.dbio_ret_string_array(
				" distinct public_rcph_list_date",
				"public_rcph_list_date",
				"public_rcph_list",
				"public_rcph_list_date > 1 ",
				"1",
				null);

		// Dates are converted to display form; a tapped date goes back to set_date_range, which
		// converts it to the stored form.
		for (int x = 0; x < vOptions.length; x++) {
			vOptions[x] = utils.format_date(vOptions[x], "from_db");

		} // for( int x=0;x<vOptions.length;x++ ){
		final String[] final_vOptions = vOptions;

		String min_dateuse = utils.format_date(min_date, "from_db");
		String max_dateuse = utils.format_date(max_date, "from_db");

		View layout = LayoutInflater.from(this).inflate(R.layout.recipe_date_range, null);
		TextView tvSdate = (TextView) layout.findViewById(R.id.tvSdate);
		TextView tvEdate = (TextView) layout.findViewById(R.id.tvEdate);

		final EditText etSdate = (EditText) layout.findViewById(R.id.etSdate);
		final EditText etEdate = (EditText) layout.findViewById(R.id.etEdate);

		tvSdate.setText(min_dateuse);
		tvEdate.setText(max_dateuse);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);

		builder.setTitle("Select Date Range");

		builder.setItems(vOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// "=" tells set_date_range to filter on exactly this one date.
				set_date_range("=", final_vOptions[which]);
			}
		});

		builder.create();
		// The custom buttons live in the inflated layout, so they are looked up on the shown
		// dialog.
		final Dialog dialog = builder.show();

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		Button btnGo = (Button) dialog.findViewById(R.id.btnGo);
		Button btnClear = (Button) dialog.findViewById(R.id.btnClear);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Clear passes two empty strings, which removes the date limit.
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				set_date_range("", "");
				dialog.dismiss();
			}
		});

		btnGo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both fields are typed in display form; either may be empty to leave one end
				// open.
				String vSdate = etSdate.getText().toString();
				String vEdate = etEdate.getText().toString();

				set_date_range(vSdate, vEdate);

				dialog.dismiss();
			}
		});

	} // private void popup_date(){

	private void set_date_range(String s1, String s2) {

		// The "=" marker is kept as is; any other start value, even empty, is converted to the
		// stored form.
		if (s1.length() > 0 && s1.equals("=")) {

		} else {
			s1 = utils.format_date(s1, "to_db");
		}
		s2 = utils.format_date(s2, "to_db");

		String ss1 = utils.format_date(s1, "from_db");
		String ss2 = utils.format_date(s2, "from_db");

		// Single quotes are doubled because the dates go inside single-quoted SQL literals.
		String q1 = s1.replace("'", "''");
		String q2 = s2.replace("'", "''");

		// Example: start empty and end given gives " and ( public_rcph_list_date < 'end')" and the
		// button shows "<end".
		if (s1.length() == 0 && s2.length() == 0) {
			vDATE_RANGE = "";
			btnDate.setText("Any");
		} else if (s1.length() > 0 && s1.equals("=")) {
			vDATE_RANGE = " and ( public_rcph_list_date ='" + q2 + "')";
			btnDate.setText(ss2);
		} else if (s1.length() > 0 && s2.length() > 0) {
			vDATE_RANGE = " and ( public_rcph_list_date "
					+ " between '" + q1 + "' and '" + q2 + "')";
			btnDate.setText(ss1 + "-" + ss2);
		} else if (s1.length() > 0) {// Start Date Only
			vDATE_RANGE = " and ( public_rcph_list_date > '" + q1 + "')";
			btnDate.setText(">" + ss1);
		} else if (s2.length() > 0) {// End Date Only
			btnDate.setText("<" + ss2);
			vDATE_RANGE = " and ( public_rcph_list_date < '" + q2 + "')";
		}

		fillData();

	}

	private void popup_build_list(int withCount, String query) {

		// "Any" stays first so a popup can always clear its filter.
		lMenu.clear();
		lMenu.add("Any");

		Cursor v_Cursor = mDbHelper.dbio_rselect(query);
		if (v_Cursor.moveToFirst()) {

			do {
				if (withCount > 0) {
					// With withCount set, the count is appended as "  (n)"; setPopup strips it
					// again.
					String s1 = v_Cursor.getString(0) + "  ("
							+ v_Cursor.getInt(1) + ")";
					lMenu.add(s1);
				} else {
					lMenu.add(v_Cursor.getString(0));
				}
			} while (v_Cursor.moveToNext());
		}
		v_Cursor.close();

	}

	/**
	 * Builds the AND clauses for all active filters except the one named by skip. Example: ckMeal
	 * "Dinner" and ckCusine "Thai" with skip RET_POP_CUISINE gives " and
	 * public_rcph_list_meal_type = 'Dinner'".
	 */
	private String pop_string(int skip) {

		String s1 = "";

		if (skip != RET_POP_MEALTYPE && ckMeal.length() > 0 && !ckMeal.equals("Any")) {
			s1 = " and public_rcph_list_meal_type = '" + ckMeal.replace("'", "''") + "'";
		}

		if (skip != RET_POP_CUISINE && ckCusine.length() > 0 && !ckCusine.equals("Any")) {

			s1 = s1 + " and public_rcph_list_cuisine = '" + ckCusine.replace("'", "''") + "'";
		}

		if (skip != RET_POP_MAINING && ckMainIng.length() > 0 && !ckMainIng.equals("Any")) {

			s1 = s1 + " and public_rcph_list_main_ing = '" + ckMainIng.replace("'", "''") + "'";
		}

		if (skip != RET_POP_USERID && ckUserid.length() > 0 && !ckUserid.equals("Any")) {

			s1 = s1 + " and public_rcph_list_user_id = '" + ckUserid.replace("'", "''") + "'";

		}
		
		if (skip != RET_POP_DATE && ckDate.length() > 0 && !ckDate.equals("Any")) {

			s1 = s1 + " and public_rcph_list_date = '" + ckDate.replace("'", "''") + "'";

		}

		return s1;

	}
	
	private void popup(int page, String vTITLE) {

		// Must be recorded before the popup opens; setPopup reads it when the choice comes back.
		POP_WHAT = page;
		popup_module(RET_POPUPS, vTITLE, lMenu.toArray(new String[lMenu.size()]), "");
		
	}

	private void setPopup(int page, String s) {
		
		// Takes text before the first "(" and trims it, so "Italian  (4)" becomes "Italian"; a
		// value that itself contains "(" keeps only its first part.
		String s1 = s.split("\\(")[0].trim();

		if (page == RET_POP_MEALTYPE) {
			ckMeal = s1;
			btnMealType.setText(s1);
		} else if (page == RET_POP_CUISINE) {
			ckCusine = s1;
			btnCuisine.setText(s1);
		} else if (page == RET_POP_MAINING) {
			ckMainIng = s1;
			btnMainIng.setText(s1);
		} else if (page == RET_POP_USERID) {
			ckUserid = s1;
			btnUserid.setText(s1);
		} else if (page == RET_POP_DATE) {
			ckDate = s1;
			btnDate.setText(s1);
		}

		fillData();

	}

	/**
	 * iPID 0 asks for the recipe list, adding the date parameter when vDATE is set for an
	 * incremental load. iPID above 0 asks for that one recipe, and recipe 1 adds how=1 for the
	 * full version.
	 */
	private void get_data(final int recipe, final int iPID) {

		// recipe=1 = full recipe
		// vDATE - last date in db

		String destURL = "/tools_recipe/tools_load_public_recipes.php";

		if (iPID > 0) {
			destURL = "/tools_recipe/public_recipe_load_one.php?pid=" + iPID;
			if (recipe == 1) {
				destURL = destURL + "&how=1";
			}
		}

		String v_url = "http://www.sample-site.example/" + destURL;
		
		if (recipe == 0 && iPID == 0 && vDATE.length() > 0) {
			v_url = v_url + "?date=" + vDATE;
		}

		final String v_url2 = v_url;
		final String[][] v_args = {};

		// Shown on the main thread before the worker starts; runHandler closes it for both success
		// and failure.
		pb.show();

		new Thread() {
			public void run() {
				if (Thread.interrupted()) {
					return;
				}

				// The post runs off the main thread; a null result counts as empty, and empty
				// sends message 8 with "No data found.".
				vReturnData = findList.run_post(recipe_public.this, v_url2, v_args);
				if (vReturnData == null) {
					vReturnData = "";
				}

				if (vReturnData.length() > 0) {
					runHandler.sendEmptyMessage(1);
				} else {
					vReturnMessage = "No data found.";
					runHandler.sendEmptyMessage(8);
				}

			}

		}.start();

	}

	private void load_arraylist() {

		// Records are separated by "~"; only lines starting with "rcph" and longer than five
		// characters are kept, so the count line and any other lines are dropped.
		String[] vTEMP = vReturnData.split("~");

		// Clear Arrays
		vData.clear();

		// Put in arrays
		for (String s1 : vTEMP) {
			
			if (s1.length() > 5 && s1.substring(0, 4).equals("rcph")) {				
				vData.add(s1);
			}else if (s1.length() > 4 && s1.substring(0, 5).equals("count")) {
				// count line is skipped
			}
		}

		vCOUNT = vData.size();

	}

	private void ask_ok_to_load() {

		String vMSG = vCOUNT + " Community Recipes";

		ask_to_load_dialog(LOAD_ALL, "Load", vMSG, "Yes", "Cancel");

	}

	private void load_recipes() {

		// Create the progressBar
		pb = new ProgressDialog(this);
		pb.setCancelable(true);
		pb.setMessage("loading");
		pb.show();

		new Thread() {
			public void run() {
				if (Thread.interrupted()) {
					return;
				}

				// Base mode makes message 1 refresh the list instead of starting another download
				// step.
				CURRENT_MODE = MODE_BASE;

				load_recipes_in_background();

				runHandler.sendEmptyMessage(1);

			}
		}.start();

	}

	private void load_recipes_in_background() {

		String[] vSkipTypes = { "Eating Out", "Leftovers", "Direct Entry" };

		// ========================================== //
		// Recipes
		// ========================================== //
		String vr5 = "";
		String vr1 = "";
		String vr2 = "";
		String vr3 = "";
		String vr4 = "";
		String vr6 = "";
		String vr7 = "";
		String vr8 = "";
		String vr9 = "";

		
		// Given a string, parse into array
		mDbHelper.run_convert("delete from public_rcph_list "+ vDATE);
		String ss = "";
		String[] vline;
		for (int x = CURRENT_LINE; x < vData.size(); x++) {
			
			// Literal "null" fields become empty before splitting. Example: "rcph|57|null|Soup"
			// becomes "rcph|57||Soup" and splits to four parts; trailing empty fields are dropped
			// by split, which the length checks cover.
			vline = vData.get(x).replaceAll("\\|null", "\\|").split("\\|");

			ss = vline[0];	

			if (vline.length > 1) {

				// Fields are cleared for each line so values from a longer previous line cannot
				// carry over.
				vr1 = vr2 = vr3 = vr4 = vr5 = vr6 = vr7 = vr8 = vr9 = "";
				if (vline.length > 1) {
					vr1 = vline[1].trim();
				}
				if (vline.length > 2) {
					vr2 = vline[2].trim();
				}
				if (vline.length > 3) {
					vr3 = vline[3].trim();
				}
				if (vline.length > 4) {
					vr4 = vline[4].trim();
				}
				if (vline.length > 5) {
					vr5 = vline[5].trim();
				}
				if (vline.length > 6) {
					vr6 = vline[6].trim();
				}
				if (vline.length > 7) {
					vr7 = vline[7].trim();
				}
				if (vline.length > 8) {
					vr8 = vline[8].trim();
				}
				if (vline.length > 9) {
					vr9 = vline[9].trim();
				}
				
				
				// The value "today" is stored as empty.
				if( vr9 != null && vr9.length() > 0 && vr9.equals("today") ){
					//Force today date
					vr9 = "";
				}
				

				if (ss.equals("rcph")) {
					bfCONTINUE = true;

					// Recipe Header
					// ----------------------------
					int vSKIP = 1;
					// Recipes whose meal type is in vSkipTypes are not inserted.
					for (String s1 : vSkipTypes) {
						if (s1.equals(vr4)) {
							bfCONTINUE = false;
							vSKIP=0;
						}
					} // for( String s1:vSkipTypes ){
					
					if( vSKIP==1 ){
						// The sixth value is always empty; see addRecipe for the field order.
						addRecipe(vr1, vr2, vr3, vr4, vr5, "", vr6, vr7, vr8, vr9);
					}					

				} else {
					if (bfCONTINUE) {
						if (ss.equals("rcpi")) {
							// ingredient
							//1=rcpi, 2=recipe,3=qty,4=notes,5=ingredient,6=food code uom
							
						} else if (ss.equals("rcpd")) {
							//1=rcpd, 2=recipe, 3=direction #,4=description
						}
					}
				}

			} // if(vline.length>1){
		}// for(int x=CRd...

	}

	
	private void runOptions(int what) {

		int page = what;
		String header = "Manage Community Recipes";
		
		// The order of these entries is the index setOptions receives: 0 new only, 1 full reload,
		// 2 remove, 3 help.
		final String[] options = 
			{"Load New Recipes Only",
				"Load or Reload Recipes",
				"Remove Community Recipes",
				"Help"
				};
		
		String nothing = "";
		popup_module(RET_OPTIONS, header, options, nothing);

	}

	private void setOptions(int where) {

		// Cleared on every choice so a full reload never reuses the date from an earlier
		// incremental load.
		vDATE = "";
		if (where == 0) {
			// incremental
			String vMAX_DATE = mDbHelper.dbio_ret_string("select max( public_rcph_list_date ) from public_rcph_list");
			if (vMAX_DATE != null && vMAX_DATE.length() > 0) {
				vDATE = vMAX_DATE;
			}

		} else if (where == 1) {

		} else if (where == 2) {

			// Removal needs confirmation; the answer returns through onActivityResult as
			// REMOVE_RECIPES.
			Intent i = new Intent(this, zalert.class);
			i.putExtra("alert_how", 2);
			i.putExtra("alert_string", "Remove Community Recipes?");
			startActivityForResult(i, REMOVE_RECIPES);
			return;

		} else if (where == 3) {

			menu_help();
			return;

		} else {
			return;
		}

		// Only choices 0 and 1 reach this download.
		CURRENT_MODE = MODE_LOAD_LIST_FROM_WEB;
		get_data(0, 0);

	}

	private void left_button() {

		exit_module();

	}

	private void menu_help() {

		Intent i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", "h_recipe_public");
		i.putExtra("HTITLE", "Community Recipes");

		startActivity(i);

	}

	private void onClicked(int position) {

		// Position must match the cursor row; column 1 is the pid and column 0 the table row id.
		my_Cursor.moveToPosition(position);

		// --PID
		vRECIPE_ID = my_Cursor.getInt(1);

		if (bfPlusMinus) {
			int id = my_Cursor.getInt(0);
			// Delete mode removes the row by its _id and requeries so the list and count update at
			// once.
			mDbHelper.dbio_delete("public_rcph_list", id);
			my_Cursor.requery();
			display_count();

		} else {
			load_one_recipe(my_Cursor.getInt(1));
		}

	}

	private void load_one_recipe(int pid) {

		vRECIPE_ID = pid;

		// Step one of opening a recipe: fetch it for display. The viewer's return then triggers
		// load_one_recipe_complete.
		CURRENT_MODE = MODE_SHOW_ONE_RECIPE;
		get_data(0, pid);

	}

	private void load_one_recipe_complete() {

		// Step two: fetch the full recipe with how=1 for the same pid; runHandler passes it to the
		// import screen.
		CURRENT_MODE = MODE_INSERT_RECIPE;
		get_data(1, vRECIPE_ID);
	}

	private void load_recipe_into_db(String data) {

		// import after it populates cache
		Intent i = new Intent(recipe_public.this, recipe_public_import.class);
		// The raw downloaded text is handed over unparsed.
		i.putExtra("DATA", data);
		startActivity(i);

	}
	
	// ----------------------------
	// 0=rcph, 1=RECIPE, 2=name 3=proc, 4=meal type, 5=cuisine,6=yield,7=yield uom,8=date, 9=time
	// ----------------------------
	private void addRecipe(String s1, String s2, String s3, String s4, String s5, String s6, 
							String s7, String s8, String s9, String s10) {

			// The first two values reach manage_public_rcph in swapped order, record id first and
			// name second, after a leading 0.
			mDbHelper.manage_public_rcph(0, s2, s1, s3, s4, s5, s6, s7, s8, s9,	s10);

	}

	private void ask_to_load_dialog(final int vRequest, String cMsg,
			String message, String p1, String p2) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.recipe_dialog);
		dialog.show();

		TextView tv1 = (TextView) dialog.findViewById(R.id.title1);
		tv1.setText(cMsg);
		TextView tv2 = (TextView) dialog.findViewById(R.id.title2);
		tv2.setText(message);

		// --buttons
		final Button btn1 = (Button) dialog.findViewById(R.id.btn_prompt1);
		final Button btn2 = (Button) dialog.findViewById(R.id.btn_prompt2);
		btn1.setText(p1);
		btn2.setText(p2);
		// An empty label hides its button but keeps its space; buttons 3 and 4 are always removed.
		if (p1.length() == 0) {
			btn1.setVisibility(View.INVISIBLE);
		}
		if (p2.length() == 0) {
			btn2.setVisibility(View.INVISIBLE);
		}

		dialog.findViewById(R.id.btn_prompt3).setVisibility(View.GONE);
		dialog.findViewById(R.id.btn_prompt4).setVisibility(View.GONE);

		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Button 1 reports 1 and button 2 reports 2 to dialog_return with the original
				// request.
				dialog_return(vRequest, 1);
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				dialog_return(vRequest, 2);
			}
		});

	}

	private void dialog_return(int vWHERE, int value) {

		// Only a Yes on request 1 starts the load; every other answer just refreshes the list.
		if (vWHERE == 1 && value == 1) {
			load_recipes();
		} else {
			fillData();
		}

	}

	private void show_recipe(String data) {

		Intent intent = new Intent(this, webDisplayPage.class);
		intent.putExtra("TITLE", "Recipe");
		intent.putExtra("DATA", data);
		// Started for a result so that returning from the viewer leads to the full import
		// download.
		startActivityForResult(intent, RET_LOAD);

	}

	private void set_minus(boolean toggle) {
		
		// true toggles delete mode, false forces it off; the ivMinus indicator follows the flag.
		if (toggle) {
			bfPlusMinus = !bfPlusMinus;
		} else {
			bfPlusMinus = false;
		}
		if (bfPlusMinus) {
			(findViewById(R.id.ivMinus)).setVisibility(View.VISIBLE);
		} else {
			(findViewById(R.id.ivMinus)).setVisibility(View.GONE);
		}

	}

	private void remove_recipes() {
		
		// Clears every row, then refreshes so the list and count show zero.
		mDbHelper.dbio_delete_all("public_rcph_list", "");
		fillData();
		message("Community recipes removed!");

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back always leaves through exit_module with RESULT_OK.
			exit_module();
			result = false;
			break;
		}
		default: {
			break;
		}
		}
		return result;
	}

	
	private void exit_module() {

		Bundle bb = new Bundle();
		Intent i = new Intent();
		// The result bundle is empty; the caller only learns that the screen closed normally.
		i.putExtras(bb);
		setResult(RESULT_OK, i);
		finish();
	}
	
	private void message(String message) {

		mDbHelper.message(message);

	}

	private void popup_module(int what, String title, String[] aOptions, String selected) {

		// The popup is started without a result request and carries its target module and return
		// code as extras.
		mDbHelper.write_context(this);
		Intent intent = new Intent(this, Utilities_popup.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("DATA_ARRAY", aOptions);
		intent.putExtra("DEFAULT", selected);
		intent.putExtra("MODULE", 401);
		intent.putExtra("RETURNTO", what);

		startActivity(intent);
	}

	protected void popup_return(int what, int where, String selected) {

		// For the options menu, where is the chosen index; for filter popups, selected is the
		// chosen text, applied to the filter in POP_WHAT.
		switch (what) {

		case RET_OPTIONS:
			setOptions(where);
			break;
		case RET_POPUPS:
			setPopup(POP_WHAT, selected);
			break;
		default:
			break;
		}

	}

} // public class recipe_public extends Activity {
