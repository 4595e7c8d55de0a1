/*
 * Shows one of three menu lists (help, general "more", or tables and options), picked by the
 * "run_mode" extra, and launches the screen or action behind the tapped entry. onCreate reads the
 * mode, open_database loads key flags and display settings from the database helper, initControls
 * styles the screen and wires the buttons, and fillData binds the matching label array to the
 * list. Taps go through onClicked, which maps the entry's text to an activity, a web page, a share
 * chooser or the about popup. onActivityResult and popup_return both end in run_tab, which
 * finishes this screen with a tab number in its result.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class More extends Activity {
	private myjdb mDbHelper;
	private Button btnLeft, btnOptions, btnLOptions;
	private TextView tvTitle;
	private ListView myListView;
	/**
	 * Tab number passed to the tab bar and to the popup as MODULE; onCreate changes it to 12 or 9
	 * to match the run mode and otherwise leaves it at 10.
	 */
	int THIS_TAB = 10;
	int vINTERFACE = 0;
	private boolean bfProKey = false;
	private boolean bfBusKey = false;
	/**
	 * Picks the list: 12 is help, 10 is "more", 9 is tables and options. Without extras it stays
	 * 10, but an extras bundle that lacks the key gives 0, which shows only the "---" placeholder.
	 */
	int vRUN_MODE = 10;
	private Utilities utils;
	private int vFONT = 15;
	private int vBACK_COLOR = 0, vTEXT_COLOR = 0, vGRAD = R.drawable.btn_grad;
	private String vPATCH, vVERSION, vINIT;
	private int vORIENTATION = 0;
	private boolean bfBETA = false;
	private Utilities_tabs utils_tabs;
	/**
	 * Request code for the screen-picker popup, matched again in popup_return.
	 */
	private final int RET_POP_LOPTIONS = 18;
	private final String SO_HELP_FILES = "Help Topics";
	private final String SO_INFORMATION = "Information";
	private final String SO_SYSTEM_MESS = "System Messages";
	private final String SO_VIDEO_TUTS = "Video Tutorials";
	private final String SO_PRIVACY_POL = "Privacy Policy";
	private final String SO_USER_PROFILE = "User Profile";
	private final String SO_SHARING = "Sharing";
	private final String SO_BACKUP_RESTORE = "Backup/Restore";
	private final String SO_DATABASE = "Database Maintenance";
	private final String SO_GET_PROKEY = "Get Grocery-Tracker ProKey";
	private final String SO_RATE_APP = "Rate Grocery-Tracker";
	private final String SO_SHARE_APP = "Share App with Friends";
	private final String SO_CONTACT_DEV = "Contact Developer";
	private final String SO_BETA_UPDATE = "Beta Update";
	private final String SO_SEND_LOG = "Send Log";
	private final String SO_PROD_CATALOG = "Product Catalog";
	private final String SO_LOCATIONS = "Locations";
	private final String SO_SHOP_LISTS = "Shopping Lists & Tax Rates";
	private final String SO_SAVE_LISTS = "Saved Lists";
	private final String SO_STORE_TITLES = "Store Titles";
	private final String SO_CATEGORIES = "Categories";
	private final String SO_CAT_SORT_CONF = "Category Sort/Configure";
	private final String SO_CATALOGS = "Catalogs (Category Groups)";
	private final String SO_PACKAGES = "Packages";
	private final String SO_RECIPE_LKUP = "Recipe: Lookups";
	private final String SO_MENUS_LKUP = "Menus: Lookups";
	private final String SO_TASK_LKUP = "Task : Lookups";
	private final String SO_INV_GROUP = "Inventory Groups";
	private final String SO_SHOP_CARDS = "Shopping Cards";
	private final String SO_NOTES = "Note Builder";
	private final String SO_ABOUT = "About";
	/**
	 * Single-space entries are separators; onClicked matches no label for them and returns without
	 * doing anything.
	 */
	private String[] SUB_TAB_HELP = new String[]{SO_HELP_FILES, SO_INFORMATION, SO_SYSTEM_MESS,
			SO_VIDEO_TUTS, " ", SO_GET_PROKEY, SO_RATE_APP, SO_SHARE_APP, SO_CONTACT_DEV, " ", SO_PRIVACY_POL, SO_ABOUT};
	private String[] SUB_TAB_MORE = new String[]{SO_USER_PROFILE, SO_SHARING, " ", SO_BACKUP_RESTORE,
			" ", SO_DATABASE, " "};
	/**
	 * SUB_TAB_MORE is a prefix of this array, so onClicked can index this one in mode 10 and still
	 * get the label shown at that position.
	 */
	private String[] SUB_TAB_BETA = new String[]{SO_USER_PROFILE, SO_SHARING, " ", SO_BACKUP_RESTORE,
			" ", SO_DATABASE, " ", SO_BETA_UPDATE, SO_SEND_LOG};
	String[] SUB_TAB_OPTIONS = new String[]{SO_PROD_CATALOG, SO_LOCATIONS, SO_SHOP_LISTS,
			SO_SAVE_LISTS, SO_STORE_TITLES, SO_CATEGORIES, SO_CAT_SORT_CONF, SO_CATALOGS,
			SO_PACKAGES, SO_RECIPE_LKUP, SO_MENUS_LKUP, SO_TASK_LKUP};
	/**
	 * SUB_TAB_OPTIONS is a prefix of this array, so the same index works with or without ProKey;
	 * the trailing empty entry matches no label and does nothing when tapped.
	 */
	String[] SUB_TAB_OPTIONS_PK = new String[]{SO_PROD_CATALOG, SO_LOCATIONS, SO_SHOP_LISTS,
			SO_SAVE_LISTS, SO_STORE_TITLES, SO_CATEGORIES, SO_CAT_SORT_CONF, SO_CATALOGS,
			SO_PACKAGES, SO_RECIPE_LKUP, SO_MENUS_LKUP, SO_TASK_LKUP,
			SO_SHOP_CARDS, SO_INV_GROUP, ""};
	String S_AHELP = "Available Help";
	String S_MORE = "More";
	String S_OPTIONS = "Tables & Options";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		utils = new Utilities(this);
		utils_tabs = new Utilities_tabs(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vRUN_MODE = extras.getInt("run_mode");
		}
		// Only modes 12 and 9 change the tab; mode 10 keeps the default 10.
		if (vRUN_MODE == 12) { // Help
			THIS_TAB = 12;
		} else if (vRUN_MODE == 9) {
			THIS_TAB = 9;
		}

		// Must run before initControls and fillData, which read the orientation, flags and font
		// size it loads.
		open_database();

		initControls();

		fillData();
	}

	void open_database() {
		mDbHelper.open();

		bfProKey = mDbHelper.proKey();
		bfBusKey = mDbHelper.busKey();
		
		bfBETA = mDbHelper.isset_settings("Beta", "C");
		// 1 locks portrait, 2 locks landscape, and any other value follows the system auto-rotate
		// switch in set_orientation.
		vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));
		vFONT = utils.getDisplaySize(mDbHelper.pop_font());

		vVERSION = mDbHelper.get_current_version();
		// These prefixed strings are used only by the about popup.
		vINIT = "Initialized: " + mDbHelper.pop_settings("INITIALIZE", "S");
		vPATCH = "Database Level: " + mDbHelper.pop_settings("PATCH", "S");
	}

	private void initControls() {
		// Looked up first because set_colors passes the list to setMaterialDesign3.
		myListView = findViewById(R.id.list);

		set_colors();
		setup_tabs();
		
		setTheme(R.style.WhiteText);
		tvTitle = findViewById(R.id.btnTitle);
		tvTitle.setTextColor(Color.WHITE);


		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				onClicked(pos);
			}
		});

		set_orientation();

		findViewById(R.id.btnLeft).setVisibility(View.GONE);

		Button btnMainLeft = findViewById(R.id.btnArrowLeft);
		btnMainLeft.setVisibility(View.GONE);
		btnMainLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btnMainRight = findViewById(R.id.btnOptions);
		btnLOptions = findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(RET_POP_LOPTIONS);
			}
		});
		// In help mode the right button becomes an About button; in other modes it opens the help
		// page for the current list through runOptions(1).
		if (vRUN_MODE == 12) {
			btnMainRight.setText(SO_ABOUT);
			btnMainRight.setTextColor(Color.WHITE);
			btnMainRight.setBackgroundResource(R.drawable.btn);
		}
		btnMainRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (vRUN_MODE == 12) {
					popup_about();
				} else {
					runOptions(1);
				}
			}
		});
	}

	/**
	 * Any mode other than 12, 10 or 9 keeps the single "---" entry, and onClicked ignores a tap on
	 * it because no label matches.
	 */
	private void fillData() {
		String[] myButtons = new String[]{"---"};

		if (vRUN_MODE == 12) {
			myButtons = SUB_TAB_HELP;
			tvTitle.setText(S_AHELP);
		} else if (vRUN_MODE == 10) {
			myButtons = bfBETA ? SUB_TAB_BETA : SUB_TAB_MORE;
			tvTitle.setText(S_MORE);
		} else if (vRUN_MODE == 9) {
			myButtons = bfProKey ? SUB_TAB_OPTIONS_PK : SUB_TAB_OPTIONS;
			tvTitle.setText(S_OPTIONS);
		}
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.found_row,
				myButtons) {
			@Override
			@NonNull
			public View getView(int position, final View convertView, @NonNull ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				TextView tv = view.findViewById(R.id.text1);
				tv.setTextSize(vFONT);
				tv.setTextColor(vTEXT_COLOR);

				return view;
			}
		};

		myListView.setAdapter(myAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		set_orientation();
	}

	/**
	 * With no lock, the sensor orientation is requested only when the auto-rotate setting reads 1.
	 * When it reads 0, or is missing (default 0), the requested orientation is left unchanged.
	 * Also called from onConfigurationChanged.
	 */
	private void set_orientation() {
		if (vORIENTATION == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (vORIENTATION == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			int setting = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			if (setting == 1)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Only RET_POP_LOPTIONS (from the left options button) opens the screen picker, filled with
	 * the names from setup_vtabs. Any other code, such as the 1 sent by the right button, opens
	 * help instead.
	 */
	private void runOptions(int pos) {
		ArrayList<String> arrayItems = new ArrayList<>();
		arrayItems.clear();

		if (pos == RET_POP_LOPTIONS) {
			arrayItems = mDbHelper.setup_vtabs();
			int arSize = arrayItems.size();

			// A colour code of -1 makes popup_module send MATERIAL_DESIGN 1 and COLORS 0.
			popup_module(RET_POP_LOPTIONS, "Select Screen",
					arrayItems.toArray(new String[arSize]), "", -1, false);
		} else {
			sub_help();
		}
	}

	/**
	 * The help file and title follow the run mode: 12 gives h_help/Help, 9 gives
	 * h_options/Options, and any other mode gives h_more/More.
	 */
	private void sub_help() {
		String HFILE = "h_more";
		String HTITLE = "More";
		if (vRUN_MODE == 12) {
			//help
			HFILE = "h_help";
			HTITLE = "Help";
		} else if (vRUN_MODE == 9) {
			// options
			HFILE = "h_options";
			HTITLE = "Options";
		}
		Intent iHelp = new Intent(this, help.class);

		iHelp.putExtra("HHOW", 1);
		iHelp.putExtra("HFILE", HFILE);
		iHelp.putExtra("HTITLE", HTITLE);
		startActivity(iHelp);
	}

	/**
	 * write_context stores this activity in the helper before the popup starts. The popup is
	 * started without a result request, and popup_return handles RET_POP_LOPTIONS, the code sent
	 * here as RETURNTO.
	 */
	private void popup_module(int resultcode, String dialog_title, String[] myArray, String cv_name,
							  int colorCode, boolean MULTI_SELECT) {
		int MODULE = THIS_TAB;
		boolean bfRADIOBTN = true;

		mDbHelper.write_context(this);
		Intent intent = new Intent(this, Utilities_popup.class);
		// A negative colour code is a design flag: its absolute value goes into MATERIAL_DESIGN
		// and COLORS is sent as 0. For example, -1 sends MATERIAL_DESIGN 1 and COLORS 0.
		if (colorCode < 0) {
			intent.putExtra("MATERIAL_DESIGN", (colorCode * -1));
			colorCode = 0;
		}
		intent.putExtra("TITLE", dialog_title);
		intent.putExtra("DATA_ARRAY", myArray);

		intent.putExtra("DEFAULT", cv_name);
		intent.putExtra("MODULE", MODULE);
		intent.putExtra("RETURNTO", resultcode);
		intent.putExtra("COLORS", colorCode);
		intent.putExtra("ADDEDIT", MULTI_SELECT);
		intent.putExtra("RADIOBTN", bfRADIOBTN);
		startActivity(intent);
	}

	/**
	 * pos indexes the longest array for the mode, which works because each shown list is a prefix
	 * of it. For example, in mode 9 without ProKey, pos 3 is "Saved Lists" in both arrays. An
	 * unknown mode leaves the value empty, so it falls to the final return.
	 */
	private void onClicked(int pos) {
		String selectedValue = "";

		if (vRUN_MODE == 10) {
			selectedValue = SUB_TAB_BETA[pos];
		} else if (vRUN_MODE == 12) {
			selectedValue = SUB_TAB_HELP[pos];
		} else if (vRUN_MODE == 9) {
			selectedValue = SUB_TAB_OPTIONS_PK[pos];
		}

		// Most screens use request 100. Backup uses 101 so that onActivityResult reads its EXIT
		// flag.
		int REQUEST_ITEM = 100;
		Intent i1;

		// Matching is by label text, so an SO_ constant controls both the text shown and which
		// branch a tap takes.
		if (selectedValue.equals(SO_HELP_FILES)) {
			i1 = new Intent(this, Help_list.class);

			i1.putExtra("run_mode", 1);
		} else if (selectedValue.equals(SO_INFORMATION)) {
			i1 = new Intent(this, messages.class);

			i1.putExtra("run_mode", 1);
		} else if (selectedValue.equals(SO_SYSTEM_MESS)) {
			i1 = new Intent(this, messages.class);
		} else if (selectedValue.equals(SO_VIDEO_TUTS)) {
			i1 = new Intent(this, Help_list.class);

			i1.putExtra("HHOW", 2);
			i1.putExtra("HFILE", "");
			i1.putExtra("HTITLE", "Videos");
		} else if (selectedValue.equals(SO_PRIVACY_POL)) {
			// Option 2 shows the privacy policy page; these branches return because they start
			// nothing for a result here.
			runBrowser(2);
			return;
		} else if (selectedValue.equals(SO_ABOUT)) {
			popup_about();
			return;
		} else if (selectedValue.equals(SO_USER_PROFILE)) {
			i1 = new Intent(this, setup_buddy.class);
		} else if (selectedValue.equals(SO_SHARING)) {
			i1 = new Intent(this, backup_sharing.class);
		} else if (selectedValue.equals(SO_BACKUP_RESTORE)) {
			i1 = new Intent(this, backup_menu.class);
			REQUEST_ITEM = 101;
		} else if (selectedValue.equals(SO_DATABASE)) {
			i1 = new Intent(this, database_maintenance.class);
		} else if (selectedValue.equals(SO_GET_PROKEY)) {
			getProkey();
			return;
		} else if (selectedValue.equals(SO_RATE_APP)) {
			rateApp();
			return;
		} else if (selectedValue.equals(SO_SHARE_APP)) {
			shareApp();
			return;
		} else if (selectedValue.equals(SO_CONTACT_DEV)) {
			sendEmail();
			return;
		} else if (selectedValue.equals(SO_BETA_UPDATE)) {
			// Option 1 shows the downloads page in the web screen.
			runBrowser(1);
			return;
		} else if (selectedValue.equals(SO_SEND_LOG)) {
			logit();
			return;
		} else if (selectedValue.equals(SO_PROD_CATALOG)) {
			i1 = new Intent(this, setup_product_catalog.class);
		} else if (selectedValue.equals(SO_LOCATIONS)) {
			i1 = new Intent(this, setup_lloc.class);
		} else if (selectedValue.equals(SO_SHOP_LISTS)) {
			i1 = new Intent(this, setup_lshop.class);
		} else if (selectedValue.equals(SO_SAVE_LISTS)) {
			i1 = new Intent(this, setup_saved_lists.class);
		} else if (selectedValue.equals(SO_STORE_TITLES)) {
			i1 = new Intent(this, setup_lstore.class);
		} else if (selectedValue.equals(SO_CATEGORIES)) {
			i1 = new Intent(this, setup_lcat.class);

			i1.putExtra("run_type", 0);
		} else if (selectedValue.equals(SO_CAT_SORT_CONF)) {
			i1 = new Intent(this, setup_lcat_alter.class);
		} else if (selectedValue.equals(SO_CATALOGS)) {
			i1 = new Intent(this, setup_lmcat.class);
		} else if (selectedValue.equals(SO_PACKAGES)) {
			i1 = new Intent(this, setup_lpkg.class);
		} else if (selectedValue.equals(SO_RECIPE_LKUP)) {
			i1 = new Intent(this, setup_lrecipe.class);

			i1.putExtra("run_mode", 1);
		} else if (selectedValue.equals(SO_MENUS_LKUP)) {
			i1 = new Intent(this, setup_lmenu.class);

			i1.putExtra("run_mode", 1);
		} else if (selectedValue.equals(SO_TASK_LKUP)) {
			i1 = new Intent(this, setup_ltasks.class);

			i1.putExtra("run_mode", 1);
		} else if (selectedValue.equals(SO_SHOP_CARDS)) {
			i1 = new Intent(this, setup_lscard.class);

			i1.putExtra("run_mode", 1);
		} else if (selectedValue.equals(SO_INV_GROUP)) {
			i1 = new Intent(this, setup_liloc.class);
		} else if (selectedValue.equals(SO_NOTES)) {
			i1 = new Intent(this, setup_lnotes.class);
		} else {
			return;
		}
		startActivityForResult(i1, REQUEST_ITEM);
	}

	/**
	 * Back closes the screen without setting a result, unlike run_tab.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				break;
		}
		return false;
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}


	private void popup_about() {
		utils.popup_about(this, bfProKey, bfBusKey, vVERSION, vINIT, vPATCH);
	}

	/**
	 * The message/rfc822 type limits the chooser to apps that handle email.
	 */
	private void sendEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@shoplist-app.example"});
		emailIntent
				.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Grocery Tracker Question");
		startActivity(Intent.createChooser(emailIntent, "Select email application."));
	}

	public void getProkey() {
		try {
			// Open the ProKey page in the Play Store app.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jalvevan.gtrackerpro"));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// No Play Store app: open the ProKey store page in a browser.
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jalvevan.gtrackerpro"));
			startActivity(intent2);
		}
	}

	/**
	 * Shares the store link as the body of an email-type message.
	 */
	public void shareApp() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Grocery Tracker in Market");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=jalvevan.gtracker&hl=en ");
		startActivity(Intent.createChooser(emailIntent, "Select email application."));
	}

	public void rateApp() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jalvevan.gtracker"));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// No Play Store app: open the store page in a browser.
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jalvevan.gtracker"));
			startActivity(intent2);
		}
	}

	/**
	 * opt 1 opens the downloads page and any other value opens the privacy policy, both in
	 * webDisplayPage under request 99. onActivityResult does not act on request 99.
	 */
	private void runBrowser(int opt) {

		String sUrl = "http://www.vendor-site.example/privacypolicy.htm";
		if (opt == 1) sUrl = "http://www.shoplist-app.example/downloads";

		Intent myIntent = new Intent(this, webDisplayPage.class);
		myIntent.putExtra("TITLE", "Recipe");
		myIntent.putExtra("URL", sUrl);
		this.startActivityForResult(myIntent, 99);
	}

	private void logit() {
		String ls = utils.vS(utils.logit());
		// An empty log path shows a message instead of opening the share chooser.
		if (ls.length() > 0) {
			try {
				URLEncoder.encode(ls, "UTF-8");

				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				Uri logify = Uri.parse("file://" + ls);

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, "");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@shoplist-app.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, "User log");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				intent.putExtra(Intent.EXTRA_STREAM, logify);
				startActivity(Intent.createChooser(intent, "Share using:"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			message("no log file created");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle extras = null;
		// data is null when the started screen set no result; catching here turns that into null
		// extras.
		try {
			extras = data.getExtras();
		} catch (Exception e) {
			// data may be null when no result was set
		}
		// Only the backup screen (101) is acted on: an EXIT value of "true" finishes this screen
		// and returns tab 99 to its caller.
		if (requestCode == 101) {
			if (extras != null) {
				String EXIT = extras.getString("EXIT");

				if (utils.vS(EXIT).equals("true")) {
					run_tab(99);
				}
			}
		}

	}

	/**
	 * With the tabbed interface, the tab strip is hidden and the options button is shown.
	 * Otherwise that button is hidden, the toolbar button is used, and utils_tabs builds the bar
	 * from visibleTabs with THIS_TAB as the active tab.
	 */
	private void setup_tabs() {
		int vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");

		boolean useTabs = utils.isTabbedInterface(vINTERFACE);
		if (useTabs) {
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			btnOptions = findViewById(R.id.btnOptions);
			btnOptions.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnOptions).setVisibility(View.GONE);
			btnOptions = findViewById(R.id.btnToolbar);

			boolean BTN_BAR = mDbHelper.isset_settings("Display Scroll Bars", "C");

			View view_rootView = findViewById(android.R.id.content).getRootView();
			String visibleTabs = mDbHelper.visibleTabs();
			utils_tabs.setup_tabs(THIS_TAB, // int ACT_TAB,
					view_rootView, // View view_rootView,
					visibleTabs, // String visibleTabs,
					BTN_BAR // boolean bfBTN_BAR
			);
		}
	}

	/**
	 * Puts the tab number under "run_mode" in a RESULT_OK result and finishes, so the caller reads
	 * which tab to open.
	 */
	private void run_tab(int open_tab) {
		Bundle bundle = new Bundle();
		bundle.putInt("run_mode", open_tab);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);

		this.setResult(RESULT_OK, mIntent);
		this.finish();
	}

	private void message(String msg) {
		mDbHelper.message(msg);
	}

	/**
	 * getColors returns the background, text and title colours at indices 0, 1 and 2. vTEXT_COLOR
	 * is read again for each list row in fillData.
	 */
	private void set_colors() {
		int ALTERNATE = 1;
		int RETURN_TITLE_COLOR = 1;
		int[] colors = mDbHelper.getColors(ALTERNATE, RETURN_TITLE_COLOR);
		vBACK_COLOR = colors[0];
		vTEXT_COLOR = colors[1];
		int TITLE_TEXT_COLOR = colors[2];

		vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");
		utils.setMaterialDesign3(getWindow().getDecorView().getRootView(),
				(LinearLayout) findViewById(R.id.llScreen),
				myListView,
				vINTERFACE,
				vBACK_COLOR,
				vTEXT_COLOR,
				TITLE_TEXT_COLOR,
				vGRAD);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * RET_POP_LOPTIONS turns the chosen screen name into a tab through utils.getTab. Code 88888888
	 * returns start_mode as the tab. Any other code does nothing.
	 */
	protected void popup_return(int request_code, int start_mode, String popup_string) {
		switch (request_code) {
			case (RET_POP_LOPTIONS):
				run_tab(utils.getTab(popup_string));
				break;
			case 88888888:
				run_tab(start_mode);
				break;
		}
	}

}
