/*
 * Shows the purchase and meal records kept in the hist table as one list, and rebuilds that list
 * by assembling a single SQL query in fillData from mode fields. current_mode chooses the shape of
 * the query, display_mode chooses how listDisplayAdapter draws each row, and prep_mode refines the
 * product view. Tapping a row drills down from monthly totals to the trips in a month to one trip,
 * and ok_exit climbs back up the same path. Option menus open as a separate popup activity whose
 * choice is dispatched by popup_return, while confirmations from zalert come back through
 * onActivityResult, keyed by request code. Multi-step actions such as restoring a shopping list or
 * changing a date keep their progress in fields between these round trips.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class History extends Activity {
	/**
	 * Display modes read by the row adapter. Several share numeric values with the CM_ constants:
	 * 0, 2 and 3 match, and DM_RESTORE equals CM_STORE at 8. Both current_mode and display_mode
	 * are compared against either set, so changing one value changes which branches match.
	 */
	private static final int DM_NORMAL = 0;
	private static final int DM_ONE = 1;
	private static final int DM_HISTORY = 2;
	private static final int DM_MONTHLY = 3;
	private static final int DM_WEEKLY = 33;
	private static final int DM_RESTORE = 8;

	/**
	 * Query modes held in current_mode and switched on in fillData. CM_CHANGE_DATE makes the next
	 * list tap pick a date instead of drilling down.
	 */
	private static final int CM_NORMAL = 0;
	private static final int CM_HISTORY = 2;
	private static final int CM_MONTHLY = 3;
	private static final int CM_WEEKLY = 5;
	private static final int CM_ONEWEEK = 6;
	private static final int CM_STORE = 8;
	private static final int CM_CHANGE_DATE = 10;

	/**
	 * RO_NORM tags the filter popup's reply. RO_RESTORE - 1 and RO_RESTORE are the confirm step
	 * and the write step of sub_restore. RO_CHANGE_DATE is the request code of the change-date
	 * dialogs.
	 */
	private static final int RO_NORM = 0;
	private static final int RO_PROD = 1;
	private static final int RO_MONTHLY = 2;
	private static final int RO_RESTORE = 3;
	private static final int RO_CHANGE_DATE = 4;
	private static final int RO_HELP = 5;

	/**
	 * Request codes for zalert dialogs; onActivityResult switches on them.
	 */
	private static final int ME_NOTIFY_RESTORE = 15;
	private static final int ME_RETURN_REMOVE_SHOP = 22;
	private static final int ME_RETURN_REMOVE_MENU = 21;
	private static final int ME_RETURN_LOAD_MENU = 23;

	/**
	 * These values serve as run_mode from the launching intent and as the vHOW selector.
	 * popup_return maps title choices 0 and 1 onto them by adding 100.
	 */
	public static final int ME_SHOPPING = 100;
	public static final int ME_MENUS = 101;

	/**
	 * Vibration length in milliseconds for playBeepSoundAndVibrate.
	 */
	private static final long VIBRATE_DURATION = 30L;

	private View llToolbar;
	private EditText etName;
	/**
	 * Cursor behind the current list, replaced on every fillData. onClicked and onClickedLong move
	 * it to the adapter position, so positions must match the rows the adapter shows.
	 */
	Cursor my_Cursor;

	private TextView tvTitle;
	private TextView tvAverage;
	private TextView tvTotal;
	private ListView myListView;
	private Button btnTitle;
	private Button btnFilter;
	private Button btnSearch;
	private Button btnShopList;
	private Button btnArrowLeft;
	private Button btnOptions;
	private Button btnLOptions;

	private myjdb mDbHelper;
	private Utilities utils;
	private Utilities_tabs utils_tabs;
	/**
	 * Module id sent with every popup. run_tab compares against it, so choosing this same tab does
	 * nothing.
	 */
	int THIS_TAB = 8;
	private boolean bfProKey = false;
	/**
	 * RET_POP_LOPTIONS and RET_POP_TITLE are popup reply tags handled in popup_return; RET_EDIT is
	 * the request code used when opening the edit screen.
	 */
	private final int RET_POP_LOPTIONS = 18;
	private final int RET_POP_TITLE = 19;
	private final int RET_EDIT = 24;

	/**
	 * runOptions_pt2 matches the returned label text against these strings, so a label shown in
	 * the popup and its constant must stay identical; runOptions adds "Remove Duplicates" and
	 * "Help" as literals equal to SO_REMOVE_DUPS and SO_HELP.
	 */
	private final String SO_RELOAD_MENUS = "Reload Menus";
	private final String SO_REMOVE_MENUS = "Remove Menus";
	private final String SO_REMOVE_HISTORY = "Remove History";
	private final String SO_CHANGE_DATE = "Change Date";
	private final String SO_REMOVE_DUPS = "Remove Duplicates";
	private final String SO_HELP = "Help";

	/**
	 * vCHANGE_DATE_SUB is the next step that onActivityResult passes to sub_change_date. FROM
	 * holds the database-format date of the tapped row, and TO holds the entered date after the
	 * "to_db" conversion.
	 */
	private int vCHANGE_DATE_SUB = 0;
	private String vCHANGE_DATE_FROM = "";
	private String vCHANGE_DATE_TO = "";

	private boolean VIBRATE = false;

	/**
	 * called_mode is run_mode from the intent. It is 0 when launched inside the tab interface, and
	 * then tabs and the title popup are active.
	 */
	private int current_mode = CM_NORMAL;
	private int prep_mode = DM_NORMAL;
	private int display_mode = DM_NORMAL;
	private int called_mode = 0;
	private int vINTERFACE = 0;
	private String vFONT = "2";
	private int vBACK_COLOR = 0;
	private int vTEXT_COLOR = 0;
	private int vGRAD = R.drawable.zgrad_menu;
	private int displaySize = 18;

	/**
	 * bfAddShop makes a tap on a shopping row also add that product to a list. bfAddAnyStore sends
	 * such adds to "Any Store" instead of current_shoplist. DISPLAY_HEADER turns on the adapter's
	 * group headers.
	 */
	private boolean bfAddShop = false;
	private boolean bfAddAnyStore = true;
	private boolean DISPLAY_HEADER = false;
	/**
	 * Set by sub_restore(1); the next tap records that row's list and date for the restore.
	 */
	private boolean bfRestore = false;
	/**
	 * PICKED_PRODUCT is the hist_ioid chosen in the product view and filters fillData. V_sid,
	 * V_slist and V_date are the list id, list name and date captured for a restore.
	 */
	private int PICKED_PRODUCT = 0;
	private int V_sid = 0;
	private String V_slist = "";
	private String V_date = "";

	/**
	 * vSEARCH is a one-shot WHERE fragment that fillData appends and then clears. bfSEARCH records
	 * whether the last query used it, and the adapter reads that to pick the menu row's date
	 * column. bfFILTER means the product or recipe filter is on, so the next choice of it toggles
	 * it off.
	 */
	private int vHOW = ME_SHOPPING;
	private String vSEARCH = "";
	private boolean bfSEARCH = false;
	private boolean bfFILTER = false;

	private int vORIENTATION = 0;

	private String current_shoplist = "Any Store";
	private String loc_item_name = "";
	private int loc_ioid = 0;
	private int loc_prod_id;
	private String loc_prod_note;
	private String loc_prod_price;

	/**
	 * SQL expression used as the row's name column; initControls switches it to the prod_namebrand
	 * form when "Display Name, Brand" is set.
	 */
	private String vNAME = "prod_brandname || ' ' || prod_size";
	private ArrayList<String> vOPTIONS = new ArrayList<String>();
	/**
	 * SQL for the figure in the totals bar. It is cleared at the start of every fillData and set
	 * only in the monthly, weekly and one-week modes.
	 */
	private String vSUM = "";

	/**
	 * WHERE clauses built when drilling into a month or a single date. They are kept so that
	 * ok_exit can rebuild the parent view with the same filter.
	 */
	private String vWDATE = "";
	private String vODATE = "";

	/**
	 * SEARCH_STRING is typed text, stored once it is longer than two characters; SEARCH_MODE says
	 * the search bar is open.
	 */
	private String SEARCH_STRING = "";
	private boolean SEARCH_MODE = false;
	private EditText etSearch;
	/**
	 * "Display Toolbars" setting: above 0 the toolbar starts with its state false, and at 2
	 * tb_click forces it back after toolbar actions.
	 */
	private int vToolbar;
	private Boolean bfToolbarState = true;

	/**
	 * The database helper is opened before any setting is read, and initControls must run before
	 * setTitle, which uses btnTitle, etName and the list view. A run_mode of ME_MENUS or
	 * ME_SHOPPING locks the screen to that history with a back arrow. With run_mode 0 the tabs are
	 * built and vHOW keeps its default ME_SHOPPING.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		// setLayout inflates a measuring layout before the real one; see setLayout.
		setLayout(R.layout.history);
		llToolbar = findViewById(R.id.btnToolbar);
		findViewById(R.id.btnSpin).setVisibility(View.VISIBLE);

		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			called_mode = extras.getInt("run_mode");
			loc_item_name = extras.getString("loc_name");
		}

		// utils_tabs exists only when run_mode is 0, and setup_tabs, called from initControls
		// under the same condition, depends on it.
		if (called_mode == 0)
			utils_tabs = new Utilities_tabs(this);

		initControls();

		findViewById(R.id.btnLeft).setVisibility(View.GONE);
		findViewById(R.id.btnRight).setVisibility(View.GONE);

		if (called_mode == ME_MENUS) {
			setTitle(called_mode, "Menu History");
			setBack();
		} else if (called_mode == ME_SHOPPING) {
			setTitle(called_mode, "Shopping History");
			setBack();
		}

		fillData(-1);

	}

	/**
	 * Draws history_row itself from cursor columns chosen by vHOW and display_mode, rather than
	 * through the name-to-text1 mapping given to super. It reads outer fields at draw time, so
	 * changing a mode without calling fillData alters how the rows already shown are drawn.
	 */
	private class listDisplayAdapter extends SimpleCursorAdapter {
		private Cursor cursor;
		private Context context;
		private boolean bfBold = false;

		public listDisplayAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
			this.cursor = c;
			this.context = context;

			// The constructor writes the outer displaySize, which every getView call then applies
			// to all five text views.
			displaySize = utils.getDisplaySize(vFONT);
			if (vFONT.equals("3"))
				bfBold = true;
		}

		@Override
		public View getView(int pos, View inView, ViewGroup parent) {
			View v = inView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.history_row, parent, false);
			}
			// The header logic below moves the shared cursor to the previous row, so every call
			// must reposition it first.
			cursor.moveToPosition(pos);

			String nameCol = "";
			String qtyCol = "";
			String priceCol = "";
			String md4_str = "";
			String md3_str = "";

			String lstore_name = "";

			String w1 = "";
			String a = "";
			String pkg = "";
			String misc = "";
			String ha = "hist_date";

			String vSlide = "";

			if (vHOW == ME_SHOPPING) {

				// Grouped monthly and weekly rows have no product columns; their name is set in
				// the mode branches below.
				if (display_mode == DM_MONTHLY || display_mode == DM_WEEKLY) {
					a = "";
				} else {
					nameCol = cursor.getString(cursor.getColumnIndex("name"));
					pkg = cursor.getString(cursor.getColumnIndex("prod_pkg"));
					misc = cursor.getString(cursor
							.getColumnIndex("prod_weight"));
					qtyCol = cursor.getString(cursor
							.getColumnIndex("hist_quantity"));
					a = cursor.getString(cursor.getColumnIndex("hist_misc2"));

					if (pkg == null)
						pkg = "";
					if (misc == null)
						misc = "";

					// A prod_weight of "V" puts the package first: with pkg "Box" and name
					// "Cereal" the result is "Box(s) Cereal". Otherwise the result is "Cereal
					// Box", or "Cereal " when pkg is empty.
					if (misc.equals("V")) {
						if (pkg.length() > 0)
							nameCol = pkg + "(s) " + nameCol;
					} else {
						nameCol = nameCol + " " + pkg;
					}
				}

				// display_mode is compared with CM_STORE here, which has the same value as
				// DM_RESTORE.
				if (display_mode == CM_STORE) {

					lstore_name = cursor.getString(cursor
							.getColumnIndex("lstore_name"));
				}

				// In the single-product history each row is one purchase, labelled with its date
				// and store as "date : store".
				if (display_mode == DM_HISTORY) {
					md4_str = cursor.getString(cursor
							.getColumnIndex("hist_date"));
					priceCol = cursor.getString(cursor
							.getColumnIndex("hist_price"));
					a = cursor.getString(cursor.getColumnIndex("hist_misc2"));
					lstore_name = cursor.getString(cursor
							.getColumnIndex("lstore_name"));

					md3_str = utils.format_date(md4_str, "from_db");
					if (lstore_name == null)
						lstore_name = "";
					nameCol = md3_str + " : " + lstore_name;

				} else if (display_mode == DM_MONTHLY) { // monthly
					md4_str = cursor.getString(cursor.getColumnIndex("year"));
					md3_str = cursor.getString(cursor.getColumnIndex("name"));
					priceCol = cursor
							.getString(cursor.getColumnIndex("quantity"));
					nameCol = md4_str + ": "
							+ utils.getMonthName(md3_str);

				} else if (display_mode == DM_WEEKLY) {
					md4_str = cursor.getString(cursor.getColumnIndex("name"));
					priceCol = cursor
							.getString(cursor.getColumnIndex("quantity"));
					md3_str = utils.format_date(md4_str, "from_db_y4");
					nameCol = md3_str;
				} else {
					// While prep_mode is DM_HISTORY (picking a product), store, date and price
					// stay empty, so those rows show only name and quantity.
					if (prep_mode != DM_HISTORY) {
						lstore_name = cursor.getString(cursor
								.getColumnIndex("lstore_name"));
						md4_str = cursor.getString(cursor
								.getColumnIndex("hist_date"));
						md3_str = utils.format_date(md4_str, "from_db_y4");
						priceCol = cursor.getString(cursor
								.getColumnIndex("hist_price"));

					}
				}

				// getString returns null for SQL NULL columns; empty strings keep the equals and
				// concatenation calls below from failing.
				if (lstore_name == null)
					lstore_name = "";
				if (md4_str == null)
					md4_str = "";
				if (priceCol == null)
					priceCol = "";

			} else if (vHOW == ME_MENUS) {

				// Menu rows: recipe name, the raw and formatted date, and the menu name from
				// hist_misc1.
				nameCol = cursor.getString(cursor.getColumnIndex("hist_recipe"));
				md4_str = cursor.getString(cursor.getColumnIndex("hist_date"));
				md3_str = utils.format_date(md4_str, "from_db_y4");
				misc = cursor.getString(cursor.getColumnIndex("hist_misc1"));

			}

			TextView tvHeader = (TextView) v.findViewById(R.id.header);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			TextView tvQty = (TextView) v.findViewById(R.id.tvQty);
			TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
			TextView tvDate = (TextView) v.findViewById(R.id.tvDate);

			tvHeader.setTextSize(displaySize);
			tvName.setTextSize(displaySize);
			tvQty.setTextSize(displaySize);
			tvPrice.setTextSize(displaySize);
			tvDate.setTextSize(displaySize);

			tvName.setTextColor(vTEXT_COLOR);
			tvQty.setTextColor(vTEXT_COLOR);
			tvPrice.setTextColor(vTEXT_COLOR);
			tvDate.setTextColor(vTEXT_COLOR);

			int i = 0;
			// Menu rows hide quantity and price, and tvDate shows the date while a search is
			// active, or the menu name otherwise.
			if (vHOW == ME_MENUS) {
				tvQty.setVisibility(View.GONE);
				tvPrice.setVisibility(View.GONE);
				tvDate.setVisibility(View.VISIBLE);

				if (bfSEARCH) {
					tvDate.setText(md3_str);
				} else
					tvDate.setText(misc);

			} else {
				// The price column is fixed to the measured width of a sample string so that
				// prices line up: "9999.99" for totals rows and "99.99" for single purchases.
				if (display_mode == DM_WEEKLY || display_mode == DM_MONTHLY) {
					String m = "9999.99";

					i = (int) tvPrice.getPaint().measureText(m);
					LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
							i, LinearLayout.LayoutParams.WRAP_CONTENT);

					tvQty.setVisibility(View.GONE);
					tvPrice.setLayoutParams(rowLayoutParams);

				} else {
					String m = "99.99";

					i = (int) tvPrice.getPaint().measureText(m);
					LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
							i, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvPrice.setLayoutParams(rowLayoutParams);

				}

			}

			// Recycled row views may still show the header from an earlier row, so each call hides
			// it before deciding again.
			tvHeader.setVisibility(View.GONE);

			utils.setDefaultHeader(vINTERFACE, tvHeader);

			// For menus a header appears when this row's date differs from the previous row's
			// hist_date. The first row compares against "" and so always gets one.
			if (display_mode == DM_NORMAL && DISPLAY_HEADER) {
				if (vHOW != ME_SHOPPING) {
					if (cursor.getPosition() > 0) {
						cursor.moveToPrevious();
						w1 = cursor.getString(cursor.getColumnIndex(ha));
					}
					if (!w1.equals(md4_str)) {
						tvHeader.setVisibility(View.VISIBLE);

						priceCol = cursor.getString(cursor
								.getColumnIndex("hist_price"));
					}

				} else {
					// For shopping a header appears when store or date differs from the previous
					// row; the rows (D1, StoreA), (D1, StoreA), (D1, StoreB) get headers on rows 0
					// and 2. The header text becomes the date followed by the store, coloured from
					// dbio_getStoreColors when its first value is nonzero.
					if (cursor.getPosition() > 0) {
						cursor.moveToPrevious();
						String shoplist = cursor.getString(cursor
								.getColumnIndex("lshop_name"));
						String storeMove = cursor.getString(cursor
								.getColumnIndex("lstore_name"));
						String k = cursor.getString(cursor
								.getColumnIndex("hist_date"));
						if (storeMove == null)
							storeMove = "";
						if (k == null)
							k = "";
						w1 = storeMove;
						vSlide = k;
					}
					if (!w1.equals(lstore_name) || !vSlide.equals(md4_str)) {
						tvHeader.setVisibility(View.VISIBLE);

						int[] z = mDbHelper.dbio_getStoreColors(lstore_name);

						if (z[0] != 0) {
							utils.setFieldColor(tvHeader, vTEXT_COLOR,
									z[0], z[1], z[2]);
						}
						md3_str = md3_str + "         " + lstore_name;
					} else {
						md3_str = lstore_name;
					}
				}
			} else {
				md3_str = lstore_name;
			}
			// Giving the header a listener makes it take taps itself, so tapping a header does not
			// run the list's item click.
			tvHeader.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			tvName.setText(nameCol);
			// The price is parsed and reformatted by fmt(2, ...). A non-empty hist_misc2, after
			// vSDollar, is appended on a new line with a leading minus.
			priceCol = mDbHelper.fmt(2,
					mDbHelper.rDouble (priceCol));
			a = utils.vSDollar(a);
			if (a.length() > 0)
				priceCol = priceCol + "\n-" + a;

			tvHeader.setText(md3_str);
			tvQty.setText(qtyCol);
			tvPrice.setText(priceCol);

			return v;
		}
	};

	/**
	 * Reads the display settings and wires every button to its handler. It must run before the
	 * first fillData, because it sets myListView, vFONT, displaySize and the colours that the
	 * adapter uses.
	 */
	private void initControls() {

		// The toolbar button opens the normal options popup, since runOptions(0) is not
		// RET_POP_LOPTIONS.
		vToolbar = utils.rInt (mDbHelper.pop_settings("Display Toolbars","M"));

    	bfToolbarState = true;
    	if (vToolbar > 0) {
    		bfToolbarState = false;
    	}
    	llToolbar = findViewById(R.id.llToolbar);
    	 
     	findViewById(R.id.btnToolbar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				runOptions(0);

			}
		});
		// current_shoplist is the target for adds when bfAddAnyStore is false, and the name shown
		// when add mode is turned on.
		current_shoplist = mDbHelper.pop_settings("SHOP_LIST", "S");

		if (mDbHelper.isset_settings("Display Name, Brand", "C")) {
			vNAME = "prod_namebrand || ' ' || prod_size";
		}

		bfAddAnyStore = mDbHelper.isset_settings("Add items to Any Store.",
				"C");

		current_mode = CM_NORMAL;
		prep_mode = DM_NORMAL;

		vFONT = mDbHelper.pop_font();

		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnTitle.setText("Shopping History");
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popupTitle();
			}
		});

		btnArrowLeft = (Button) findViewById(R.id.btnArrowLeft);
		btnArrowLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ok_exit();
			}
		});

		// Filter and search toggle with a tap, and a long press on either resets everything
		// through sub_normal.
		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sub_filter();
				tb_click();
			}
		});
		btnFilter.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				sub_normal();
				return true;
			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sub_search();
				tb_click();
			}
		});
		btnSearch.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				sub_normal();
				return true;
			}
		});

		btnShopList = (Button) findViewById(R.id.btnShoplist);
		btnShopList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleShoplist(false);
				tb_click();
			}
		});

		myListView = (ListView) findViewById(R.id.my_ListView);
		// Item positions are passed on unchanged; onClicked relies on them matching my_Cursor
		// rows.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClicked(position, id);
			}
		});

		myListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						onClickedLong(arg2, arg3);
						return true;
					}
				});

		etName = (EditText) findViewById(R.id.etName);
		tvTitle = (TextView) findViewById(R.id.tvName);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvAverage = (TextView) findViewById(R.id.tvAverage);

		displaySize = utils.getDisplaySize(vFONT);

		set_colors();

		// setup_tabs needs utils_tabs, which exists only in tab mode.
		if (called_mode == 0)
			setup_tabs();

		btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(RO_NORM + 1);
			}
		});

		btnLOptions = (Button) findViewById(R.id.btnLOptions);
		btnLOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(RET_POP_LOPTIONS);
			}
		});

		// Orientation lock: 1 is portrait, 2 is landscape, and anything else follows the system
		// auto-rotate setting.
		vORIENTATION = mDbHelper.rInt (mDbHelper.pop_settings("Lock Main Screen Orientation",
						"M"));

		set_orientation();

	}

	/**
	 * When isTabbedInterface is true the rlTabs strip is hidden and the options button shown.
	 * Otherwise the options button is hidden and utils_tabs draws the visible tabs. initControls
	 * reassigns btnOptions to R.id.btnOptions right after this call.
	 */
	private void setup_tabs() {
		int pop_int = mDbHelper.pop_settings_int("Interface Settings", "M");
		if (utils.isTabbedInterface(pop_int)) {
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			btnOptions = (Button) findViewById (R.id.btnOptions);
			btnOptions.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnOptions).setVisibility(View.GONE);
			btnOptions = (Button) findViewById (R.id.btnToolbar);
			boolean bfScrollBars = mDbHelper.isset_settings("Display Scroll Bars",
					"C");
			View vRoot = this.findViewById(android.R.id.content).getRootView();
			String tab_string = mDbHelper.visibleTabs();
			utils_tabs.setup_tabs(THIS_TAB, vRoot, tab_string, bfScrollBars);
		}
	}

	/**
	 * Hands the chosen tab back to the launching activity as run_mode in a RESULT_OK result and
	 * closes this screen.
	 */
	private void run_tab(int tab) {

		if (tab == THIS_TAB)
			return;

		Bundle myBundle = new Bundle();
		myBundle.putInt("run_mode", tab);

		Intent returnIntent = new Intent();
		returnIntent.putExtras(myBundle);
		setResult(RESULT_OK, returnIntent);

		finish();
	}
	private void tb_toggle (boolean bfVisible) {

		bfToolbarState = utils.tb_toggle (llToolbar, bfVisible, bfToolbarState);
	}
	/**
	 * With the toolbar setting at 2, each toolbar action resets the state to true and calls
	 * tb_toggle(true).
	 */
	private void tb_click() {
        if (vToolbar == 2) {
        	bfToolbarState = true;
        	tb_toggle (true);
        }		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		set_orientation();
	}

	/**
	 * With a setting of 0 and auto-rotate off, no orientation is requested, so the activity keeps
	 * whatever orientation it already had.
	 */
	private void set_orientation() {
		if (vORIENTATION == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (vORIENTATION == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			boolean bfAutoRotate = (android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
			if (bfAutoRotate) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	/**
	 * Assembles "select vC from vTAB where vW vG order by vO". It starts from the per-purchase
	 * join and overrides the pieces per mode, then adds the vHOW filter and then the search. For
	 * example, weekly mode after tapping a month yields: select 1 _id, hist_date name, sum(...)
	 * quantity, hist_date from hist where <month and year match> and hist_type != "MENU" group by
	 * 1, 2 order by 2 desc.
	 */
	private void fillData(int rowid) {
		vSUM = "";

		// hist is inner-joined to products through the default vW, while store and shopping list
		// are left-joined, so rows without them still appear.
		String vTAB = " hist, products  left join lstore   on ( hist_store = lstore_id   ) left join lshop    on ( hist_slist = lshop._id   ) ";

		String vG = "";
		String vW = " hist_ioid = products._id";

		String vO = " hist_date desc, lstore_name, prod_namebrand, hist_ioid ";

		String vName = vNAME;

		// hist._id is aliased to hist_id because * brings in more than one _id column, and
		// onClickedLong reads hist_id. Menu history uses the literal 'x' as its name.
		String vC = " hist._id hist_id, *, "
				+ (vHOW == ME_MENUS ? "'x'" : vName) + " name ";

		// Search applies in every mode except monthly and weekly. It is rebuilt from SEARCH_STRING
		// on each call and appended further down.
		if (SEARCH_STRING.length() > 0 && current_mode != CM_MONTHLY
				&& current_mode != CM_WEEKLY) {
			// double quotes in the typed text would end the SQL string literal
			String vSearchText = SEARCH_STRING.replace("\"", "\"\"");
			if (vHOW == ME_MENUS) {
				vSEARCH = " ( hist_recipe like \"%" + vSearchText + "%\")";
			} else
				vSEARCH = "( prod_namebrand like \"%" + vSearchText + "%\")";

		}

		// current_mode is compared with DM_HISTORY, which equals CM_HISTORY. prep_mode DM_HISTORY
		// lists every purchase to pick from, DM_MONTHLY groups one row per product with a purchase
		// count, and any other value shows only PICKED_PRODUCT's rows, newest first.
		if (current_mode == DM_HISTORY) {
			if (prep_mode == DM_HISTORY) { // keep the default query

			} else if (prep_mode == DM_MONTHLY) { // one row per product

				vC = " count(*) hist_quantity" // change quantity to number
						// purchased
						+ " , prod_namebrand" + ",  products._id prod_id"
						+ ", hist_ioid, hist_ioid _id, 'x' name";
				vO = " prod_namebrand ";
				vG = " group by prod_namebrand, prod_id";

			} else { // show all dates for the selected product
				vW = vW + " and ( hist_ioid = " + PICKED_PRODUCT + " )";
				vO = " hist_date desc";

			}
		} else if (current_mode == CM_STORE) {
			// Groups by store with the summed price as the row figure.
			vC = " lstore name" + ", sum( hist_price ) quantity";
			vG = " group by lstore";
		} else if (current_mode == CM_MONTHLY) {
			// Monthly mode covers the last 365 days of hist alone, grouped by year and month and
			// newest first. The constant "1 _id" supplies the _id column that the cursor adapter
			// requires, and vSUM totals the same window for the totals bar.
			vC = " 1 _id, strftime('%Y', hist_date ) year, strftime('%m', hist_date ) name, sum( hist_quantity * hist_price ) quantity, hist_date ";
			vW = " julianday(hist_date) between "
					+ " julianday('now') - 365 and julianday('now') ";
			vTAB = " hist";
			vG = " group by ";
			vO = " 2 desc, 3 desc";

			vG = vG + " 1, 2, 3 ";

			vSUM = " select sum( hist_quantity * hist_price ) quantity "
					+ " from hist where "
					+ " julianday(hist_date) between "
					+ " julianday('now') - 365 and julianday('now') ";
		} else if (current_mode == CM_WEEKLY) {
			// One row per hist_date inside the month held in vWDATE.
			vC = " 1 _id, hist_date name, sum(hist_quantity * hist_price) quantity, hist_date";
			vW = vWDATE;
			vTAB = " hist";
			vG = " group by ";
			vO = " 2 desc";

			vG = vG + "1, 2";
			vSUM = " select sum( hist_quantity * hist_price ) quantity "
					+ " from hist where " + vWDATE;
		} else if (current_mode == CM_ONEWEEK) {

			// One trip keeps the default columns but joins from hist with left joins, filtered to
			// the exact date in vODATE.
			vW = vODATE;

			vTAB = " hist  "
					+ " left join products on ( hist_ioid = products._id  ) "
					+ " left join lshop    on ( hist_slist = lshop._id   ) "
					+ " left join lstore   on ( hist_store = lstore_id   )";

			vSUM = " select sum( hist_quantity * hist_price ) quantity "
					+ " from hist where " + vODATE;

		}

		if (vHOW == ME_SHOPPING) {
			// The shopping filter is appended with "and", so vW must be non-empty here. onClicked
			// sets vWDATE and vODATE before it enters the modes that use them.
			vW = vW + " and hist_type != \"MENU\""; // MENUS not shopping lists

		} else if (vHOW == ME_MENUS) {
			// Menu history replaces the tables, filter, grouping and order but keeps vC from the
			// current mode. setTitle resets current_mode to CM_NORMAL when switching to menus.
			vTAB = " hist"
					+ "  left join lmenu on ( hist_misc1 = lmenu_name ) ";
			vG = "";
			vW = "hist_type = \"MENU\"";
			vO = " hist_date desc, lmenu_misc1 + 1 , hist_ioid ";
		}

		// vSEARCH is used once: appended here and then cleared, so a recipe filter set by a tap
		// lasts only for this one load.
		bfSEARCH = false;
		if (vSEARCH.length() > 0) {
			vW = vW + " and " + vSEARCH;
			bfSEARCH = true;
			vSEARCH = "";
		}

		String query = " select " + vC + " from " + vTAB + " where " + vW + vG
				+ " order by " + vO;

		DISPLAY_HEADER = true;
		my_Cursor = mDbHelper.dbio_rselect(query);
		// The activity manages each new cursor's lifecycle; every fillData registers another one.
		startManagingCursor(my_Cursor);

		String[] from = new String[] { "name" };
		int[] to = new int[] { R.id.text1 };

		listDisplayAdapter curr = new listDisplayAdapter(this,
				R.layout.found_row, my_Cursor, from, to);
		myListView.setAdapter(curr);
		// Called after setAdapter because set_title reads the list count.
		set_title(current_mode);

		// The totals bar shows the vSUM total and the total divided by the row count. For example,
		// 300 over 4 rows shows an average of 75. With an empty list the Double division gives NaN
		// or Infinity instead of throwing.
		if (display_mode == DM_MONTHLY
				|| current_mode == CM_WEEKLY || current_mode == CM_ONEWEEK) {

			findViewById(R.id.llTotals).setVisibility(View.VISIBLE);

			int pcnt = myListView.getCount();
			Double x = mDbHelper.dbio_ret_double(false, vSUM);
			Double y = x / pcnt;
			tvTotal.setText(mDbHelper.fmt(2, x));
			tvAverage.setText(mDbHelper.fmt(2, y));
			tvTotal.setTextSize(displaySize - 2);
			tvAverage.setTextSize(displaySize - 2);
		} else {
			findViewById(R.id.llTotals).setVisibility(View.GONE);

		}

	}

	/**
	 * A tap in change-date mode takes that row's date for the change and resets the mode first.
	 * Otherwise shopping taps may add the product and then drill down by mode: a month opens its
	 * dates, a date opens that single trip, and in the product view a tap filters to one product.
	 * In menus, a tap in the recipe filter shows only that recipe.
	 */
	public void onClicked(int position, long id) {
		playBeepSoundAndVibrate();
		my_Cursor.moveToPosition(position);
		if (current_mode == CM_CHANGE_DATE) {
			String x = my_Cursor
					.getString(my_Cursor.getColumnIndexOrThrow("hist_date"));
			current_mode = CM_NORMAL;
			sub_change_date(1, x);
			return;
		}
		if (vHOW == ME_SHOPPING) {
			// Adding to a list does not end the handling; the mode branches below still run on the
			// same tap.
			if (bfAddShop) {
				loc_ioid = my_Cursor.getInt(my_Cursor
						.getColumnIndex("hist_ioid"));
				add_to_shoplist();

			}
			// current_mode is compared with DM_MONTHLY, which has the same value as CM_MONTHLY.
			if (current_mode == DM_MONTHLY) {

				String hdate = my_Cursor.getString(my_Cursor
						.getColumnIndexOrThrow("hist_date"));

				// For a value shaped like "yyyy-mm-dd", characters 0–3 are the year and characters
				// 5–6 the month. Values of seven characters or fewer are ignored.
				if (hdate.length() > 7) {
					set_mode(CM_WEEKLY);
					display_mode = DM_WEEKLY;
					String yyyy = hdate.substring(0, 4);
					String mm1 = hdate.substring(5, 7);

					vWDATE = " strftime( '%m', hist_date ) = \"" + sqlEscape(mm1, "\"")
							+ "\" and" + " strftime( '%Y', hist_date ) = \""
							+ sqlEscape(yyyy, "\"") + "\"";
					fillData(-1);
				}
				return;

			} else if (current_mode == CM_WEEKLY) {
				// fillData then calls set_title, which replaces this text with "Filter: One Week :
				// n".
				dTitle("Week List");
				display_mode = DM_NORMAL;
				set_mode(CM_ONEWEEK);
				prep_mode = DM_ONE;

				String dd = " hist_date = \""

				+ sqlEscape(my_Cursor.getString(my_Cursor.getColumnIndexOrThrow("name")), "\"")
						+ "\"";

				vODATE = dd;
				fillData(-1);
				return;

			}

			// The restore is checked before the product view, so an armed restore takes the tap
			// whatever the mode.
			if (bfRestore) {
				V_sid = my_Cursor.getInt(my_Cursor
						.getColumnIndexOrThrow("hist_slist"));
				V_date = my_Cursor.getString(my_Cursor
						.getColumnIndexOrThrow("hist_date"));

				V_slist = mDbHelper.dbio_lookup_name("lshop",
						" lshop_name", V_sid);

				sub_restore(RO_RESTORE - 1);
				return;
			} else if (current_mode == DM_HISTORY) {

				PICKED_PRODUCT = my_Cursor.getInt(my_Cursor
						.getColumnIndexOrThrow("hist_ioid"));
				// prep_mode DM_NORMAL under current_mode DM_HISTORY makes fillData filter to
				// PICKED_PRODUCT.
				prep_mode = DM_NORMAL;
				display_mode = DM_HISTORY;
				String npkt = my_Cursor
						.getString(my_Cursor
								.getColumnIndexOrThrow("prod_namebrand"));
				etName.setVisibility(View.VISIBLE);
				etName.setText(npkt);
				fillData(-1);

			}
		} else if (vHOW == ME_MENUS) {// menu history
			if (current_mode == DM_HISTORY) {
				String dd = my_Cursor.getString(my_Cursor
						.getColumnIndexOrThrow("hist_recipe"));
				// The filter is set as a one-shot vSEARCH, so it is dropped again on the next
				// load.
				vSEARCH = "hist_recipe = \"" + sqlEscape(dd, "\"") + "\"";

				etName.setVisibility(View.VISIBLE);
				etName.setText(dd);
				fillData(-1);

				return;

			}

		}

	}

	/**
	 * Sends one unit of the tapped product to a shopping list. The product's own price is replaced
	 * by the store price for the list's price plan when that price is above 0. The cart is "Any
	 * Store" or current_shoplist, unless the product's prod_misc1 names a cart, which then wins.
	 */
	private void add_to_shoplist() {
		String q;
		int qty = 1;
		q = "";

		load_product();

		q = mDbHelper.dbl_priceplan(current_shoplist);
		int pl = mDbHelper.rInt (q);

		double ptest = mDbHelper.get_storePrice(loc_prod_id, pl);
		if (ptest > 0) {
			String dd = Double.toString(ptest);
			loc_prod_price = dd;
		}

		String c = utils.vS(mDbHelper
				.dbio_ret_string("select prod_misc1 from products where _id = "
						+ loc_prod_id));

		String cart = "";
		if (bfAddAnyStore)
			cart = "Any Store";
		else
			cart = current_shoplist;

		if (c.length() > 0)
			cart = c;

		if (mDbHelper.db_add_shoppinglist(cart, false, loc_prod_id, qty,
				loc_prod_note, loc_prod_price, "", "", "", "")) {
			message("Shoppinglist Updated!");

		}

	}

	/**
	 * Fills the loc_prod_ fields from the products row for loc_ioid. If no row matches, they keep
	 * the previous product's values.
	 */
	private void load_product() {

		Cursor my_p = mDbHelper
				.dbio_rselect("select * from products  where _id = "
						+ loc_ioid);

		if (my_p != null) {
			if (my_p.moveToFirst()) {

				loc_prod_id = my_p.getInt(my_p.getColumnIndex("_id"));

				loc_prod_note = my_p.getString(my_p.getColumnIndex("prod_note"));
				loc_prod_price = my_p.getString(my_p.getColumnIndex("price"));
			}

		}
		my_p.close();
	}

	/**
	 * Editing works only in normal mode and with the pro key. It opens the edit screen for the
	 * tapped row's hist id under request code RET_EDIT.
	 */
	public void onClickedLong(int position, long id) {
		playBeepSoundAndVibrate();

		if (current_mode != CM_NORMAL) {
			message("Invalid mode to edit item!");
			return;
		} else {
			if (!bfProKey) {
				pause(true, "Pro-Key only feature!", "");
				return;
			}
		}

		my_Cursor.moveToPosition(position);

		int x = my_Cursor.getInt(my_Cursor.getColumnIndex("hist_id"));
		Intent ii = new Intent(this, jalvevan.gtracker.history_edit.class);
		ii.putExtra("id", x);
		startActivityForResult(ii, RET_EDIT);

	}

	/**
	 * With clr_only set the flag is forced true first, so the toggle below always switches add
	 * mode off. With false it flips the flag, showing or hiding the plus icon.
	 */
	private void toggleShoplist(boolean clr_only) {
		if (clr_only)
			bfAddShop = true;

		if (bfAddShop) {
			bfAddShop = false;
			findViewById(R.id.ivPlusShop).setVisibility(View.INVISIBLE);
		} else {
			bfAddShop = true;
			findViewById(R.id.ivPlusShop).setVisibility(View.VISIBLE);
			String s = "Tapped items added to " + current_shoplist;
			message(s);

		}
	}

	/**
	 * runOptions_pt2 reads the index of the chosen label. For shopping, 0 is normal, 1 is product
	 * and 2 is monthly; for menus, 0 is normal and 1 is the recipe filter.
	 */
	private void sub_filter() {
		vOPTIONS.clear();
		if (vHOW == ME_SHOPPING) {
			vOPTIONS.add("Normal");
			vOPTIONS.add("Product");
			vOPTIONS.add("Monthly Totals");
		} else if (vHOW == ME_MENUS) {
			vOPTIONS.add("Normal");
			vOPTIONS.add("Search");
		}

		popup_module (RO_NORM, "Options",
				vOPTIONS.toArray(new String[vOPTIONS.size()]), "", 0, false);

	}

	/**
	 * Starts the list popup with startActivity, not for a result, so the choice does not arrive
	 * through onActivityResult. "how" travels as RETURNTO and comes back as returnTo. A negative
	 * vCOLOR is sent as a positive MATERIAL_DESIGN value, and write_context registers this
	 * activity with the helper before the popup starts.
	 */
	private void popup_module (int how, String title, String[] data_array, String d, int vCOLOR, boolean bfButton)
	{
		int mod_id = this.THIS_TAB;
		mDbHelper.write_context (this);
		
        Intent myIntent = new Intent (this, jalvevan.gtracker.Utilities_popup.class );
        if (vCOLOR < 0) myIntent.putExtra("MATERIAL_DESIGN", -1 * vCOLOR);
        myIntent.putExtra("TITLE", title);
        myIntent.putExtra("DATA_ARRAY", data_array);
        myIntent.putExtra("DEFAULT",  d);
        myIntent.putExtra("MODULE", mod_id);
        myIntent.putExtra("RETURNTO", how);
        startActivity (myIntent);
	}

	/**
	 * RET_POP_LOPTIONS shows the tab list from setup_vtabs. Any other value shows the options
	 * menu, tagged 8 for menus or 9 for shopping, with "Change Date" added only with the pro key.
	 */
	private void runOptions(int i) {
		int RETURN_FLAG = 0;
		int vCOLOR = 0;
		
		vOPTIONS.clear();

		if (i == RET_POP_LOPTIONS) {
			vOPTIONS = mDbHelper.setup_vtabs();
			RETURN_FLAG = RET_POP_LOPTIONS;
			vCOLOR = -1;
		} else {
			if (vHOW == ME_MENUS) {
				vOPTIONS.add(SO_RELOAD_MENUS);
				vOPTIONS.add(SO_REMOVE_MENUS);
				RETURN_FLAG = 8;
			} else {
				RETURN_FLAG = 9;
				vOPTIONS.add(SO_REMOVE_HISTORY);
			}
			if (bfProKey)
				vOPTIONS.add(SO_CHANGE_DATE);
			
			vOPTIONS.add("Remove Duplicates");
			vOPTIONS.add("Help");
			vCOLOR = -2;
		}

		popup_module (RETURN_FLAG, "Options",
				vOPTIONS.toArray(new String[vOPTIONS.size()]), "", vCOLOR, false);
	}

	/**
	 * Index choices are used only for the RO_NORM and 1 tags; the 8 and 9 tags match label text.
	 * The duplicate and help labels are checked after the branches for every tag.
	 */
	private void runOptions_pt2(int returnTo, int how, String settings_string) {

		if (returnTo == RO_NORM) {

			if (vHOW == ME_SHOPPING) {
				switch (how) {
				case 0:
					sub_normal();
					break;
				case 1:
					sub_product();
					break;
				case 2:
					sub_monthly();
					break;
				case 5:
					sub_help();
					break;
				}

			} else if (vHOW == ME_MENUS) { // menus
				switch (how) {
				case 0:
					sub_normal();
					break;
				case 1:
					sub_recipe(); // search
					break;

				}

			}

		} else if (returnTo == 1) {
			switch (how) {
			case 3:
				sub_restore(1);
				break;
			case 5:
				sub_help();
				break;
			}
		} else if (returnTo == 9) {
			if (settings_string.equals(SO_REMOVE_HISTORY)) {
				remove_history_shop(false, "");
			}
			if (settings_string.equals(SO_CHANGE_DATE)) {
				sub_change_date(0, "");
			}

		} else if (returnTo == 8) { // menus
			if (settings_string.equals(SO_RELOAD_MENUS)) {
				load_meals(false, "");
			} else if (settings_string.equals(SO_REMOVE_MENUS)) {
				remove_history_meals(false, "");
			}

		}

		if (settings_string.equals(SO_REMOVE_DUPS)) {
			sub_remove_dups();
		}

		if (settings_string.equals(SO_HELP)) {
			sub_help();

		}

	}

	private void sub_help() {
		Intent i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HFILE", "h_history");
		i.putExtra("HTITLE", "History");
		startActivity(i);

	}

	/**
	 * A second call turns the filter off through sub_normal. The first call sets the modes without
	 * reloading, and the list changes when a recipe is tapped.
	 */
	private void sub_recipe() {

		if (bfFILTER) {
			sub_normal();
		} else {

			display_mode = DM_ONE;
			set_mode(DM_HISTORY);

			prep_mode = DM_HISTORY;
			bfFILTER = true;

			vSEARCH = "";
			btnShopList.setVisibility(View.GONE);
			message("Tap item to see it's history");
		}

	}

	/**
	 * Turns add mode off and arms the product picker without reloading. A second call resets
	 * through sub_normal, and ok_exit calls this to step back from one product's history.
	 */
	private void sub_product() {

		if (bfFILTER) {
			sub_normal();
		} else {

			toggleShoplist(true);

			display_mode = DM_ONE;
			set_mode(DM_HISTORY);

			prep_mode = DM_HISTORY;
			bfFILTER = true;

			btnShopList.setVisibility(View.GONE);
			message("Tap item to see it's history");
		}

	}

	/**
	 * Switches to monthly totals, turns off add mode, and places the back arrow to the right of
	 * btnLOptions so ok_exit can climb out.
	 */
	private void sub_monthly() {

		toggleShoplist(true);

		display_mode = DM_MONTHLY;
		set_mode(CM_MONTHLY);
		dTitle("Monthly");
		btnArrowLeft.setVisibility(View.VISIBLE);

		prep_mode = DM_NORMAL;
		bfFILTER = false;
		etName.setVisibility(View.GONE);
		btnShopList.setVisibility(View.GONE);

		RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rowLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.btnLOptions);

		btnArrowLeft.setLayoutParams(rowLayoutParams);

		fillData(-1);

	}

	/**
	 * Resets all three modes and the filter, then reloads. SEARCH_STRING and bfRestore are left as
	 * they are.
	 */
	private void sub_normal() {
		String name = "";
		display_mode = DM_NORMAL;
		set_mode(CM_NORMAL);
		prep_mode = DM_NORMAL;
		bfFILTER = false;
		name = "";

		etName.setVisibility(View.GONE);

		String s = "Filter reset!";
		message(s);

		tvTitle.setText(name);
		if (vHOW == ME_SHOPPING)
			btnShopList.setVisibility(View.VISIBLE);
		btnArrowLeft.setVisibility(View.GONE);
		fillData(-1);

	}

	/**
	 * For each hist row, the subquery returns the ids of every row equal to it in all ten columns
	 * except the first one returned. If ids 4, 7 and 9 are identical and are returned in that
	 * order, 7 and 9 are deleted. A NULL in any compared column never equals anything, so such
	 * rows are never removed.
	 */
	private void sub_remove_dups() {
		String str;

		str = " delete from hist where _id in (  select _id from hist as d "
				+ " where d.hist_ioid = hist.hist_ioid "
				+ " and   d.hist_slist = hist.hist_slist "
				+ " and   d.hist_store = hist.hist_store "
				+ " and   d.hist_date = hist.hist_date "
				+ " and   d.hist_quantity = hist.hist_quantity "
				+ " and   d.hist_price = hist.hist_price "
				+ " and   d.hist_type = hist.hist_type "
				+ " and   d.hist_recipe = hist.hist_recipe "
				+ " and   d.hist_misc1 = hist.hist_misc1 "
				+ " and   d.hist_misc2 = hist.hist_misc2 "
				+ " limit -1 offset 1 "
				+ " )";
		
		mDbHelper.dbio_raw(str);
		fillData(-1);
	}

	private void dTitle(String s) {

		tvTitle.setText(s);
	}

	// doubles the quote character so the value stays inside its SQL string literal
	private static String sqlEscape(String s, String quote) {
		// A null argument comes back as null, which string concatenation writes as the text null.
		if (s == null)
			return null;
		return s.replace(quote, quote + quote);
	}

	/**
	 * Any mode other than the three drill-down modes clears the title, including any text set
	 * through dTitle.
	 */
	private void set_title(int m) {

		int pcnt = myListView.getCount();
		if (m == CM_MONTHLY) {
			tvTitle.setText("Filter: Monthly : " + pcnt);
		} else if (m == CM_WEEKLY) {
			tvTitle.setText("Filter: Trips in Month : " + pcnt);
		} else if (m == CM_ONEWEEK) {
			tvTitle.setText("Filter: One Week : " + pcnt);
		} else
			tvTitle.setText("");
	}

	private void set_mode(int m) {
		current_mode = m;
	}

	/**
	 * Runs the restore in steps selected by N. Step 1 arms the next tap, step 2 (RO_RESTORE - 1)
	 * asks for confirmation through zalert, and step 3 (RO_RESTORE) rewrites the list.
	 */
	private void sub_restore(int N) {

		if (N == 1) {
			bfRestore = true;
			message("Tap on any item in shopping list to restore!");

		} else if (N == RO_RESTORE - 1) {
			bfRestore = false;

			String mes = "This option will ERASE existing products in shopping list: \n"
					+ V_slist + "\n\nContinue ";

			Intent ii = new Intent(this, jalvevan.gtracker.zalert.class);
			ii.putExtra("alert_how", 2);
			ii.putExtra("alert_string", mes);
			startActivityForResult(ii, ME_NOTIFY_RESTORE);

		} else if (N == RO_RESTORE) {

			// The select has no column list, so its values must follow the shoppinglist column
			// order. It copies every hist row with the captured date and list id into cart
			// V_slist.
			String q = " insert into shoppinglist select"
					+ " null, '"
					+ sqlEscape(V_slist, "'")
					+ "'"
					+ ",hist_ioid, hist_quantity, '', '', '',hist_price, '', '',1,hist_recipe"
					+ " from hist "
					+ " where hist_date = '"
					+ sqlEscape(V_date, "'")
					+ "' and "
					+ " hist_slist = " + V_sid;

			// The delete runs before the insert, so the list ends up holding only the restored
			// rows.
			String w = "delete from shoppinglist  where sl_cart = '" + sqlEscape(V_slist, "'")
					+ "'";
			mDbHelper.dbio_raw(w);

			mDbHelper.dbio_raw(q);
			message("Shopping list restored!");
			bfRestore = false;
		}

	}

	/**
	 * Toggles the search bar. Closing it clears SEARCH_STRING, restores the title bar, shows the
	 * tabs again only when vINTERFACE is above 0, hides the keyboard and reloads. Opening it hides
	 * tabs and title and shows the keyboard; the watcher then runs searches as the text changes.
	 */
	private void sub_search() {

		etSearch = (EditText) findViewById(R.id.etSearch);

		int vCOLOR = utils.getColor("BLACK");
		etSearch.setTextColor(vCOLOR);

		Button btnVoice = (Button) findViewById(R.id.btnVoice);
		btnVoice.setVisibility(View.GONE);

		Button btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				etSearch.setText("");
			}
		});

		if (SEARCH_MODE) {
			SEARCH_MODE = false;
			SEARCH_STRING = "";
			findViewById(R.id.ll_search).setVisibility(View.GONE);
			if (vINTERFACE > 0)
				findViewById(R.id.rlTabs).setVisibility(View.VISIBLE);

			findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			fillData(-1);

		} else {
			SEARCH_MODE = true;
			etSearch.setText("");
			etSearch.requestFocus();
			findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
			findViewById(R.id.rlTabs).setVisibility(View.GONE);
			findViewById(R.id.llTitlebar).setVisibility(View.GONE);

			final Button btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
			btnSearchCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sub_search();
				}
			});
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etSearch, 0);

			get_search_text();

		}

	}

	/**
	 * Steps of the date change, driven by vCHANGE_DATE_SUB through onActivityResult. Step 0 arms
	 * the next tap, step 1 asks for a new date, step 2 checks and converts it and asks for
	 * confirmation, and step 3 writes it.
	 */
	private void sub_change_date(int i, String x) {
		if (i == 0) {
			current_mode = CM_CHANGE_DATE;
			pause(false, "Change Date", "Click on an item within date to change!");
		} else if (i == 1) {
			vCHANGE_DATE_SUB = 2;
			vCHANGE_DATE_FROM = x;
			// Passing CM_CHANGE_DATE + 1 as A makes alert send alert_how 1 with alert_method 2.
			alert(
				RO_CHANGE_DATE, 
				CM_CHANGE_DATE + 1, 
				"Change Shopping List history ",
				"Enter new date for " + utils.format_date(vCHANGE_DATE_FROM, "from_db"));
		} else if (i == 2) {
			vCHANGE_DATE_SUB = 3;
			vCHANGE_DATE_TO = utils.format_date(x, "to_db");

			// format_date signals a bad date with the string "ERROR". An empty result also
			// cancels.
			if (vCHANGE_DATE_FROM.equals("ERROR") || vCHANGE_DATE_TO.equals("ERROR")
					|| vCHANGE_DATE_TO.length() == 0) {
				pause(false, "Change Date", "Invalid date.  Cancelled!");
			} else {
				alert(
					RO_CHANGE_DATE, 
					2, 
					"Change Shopping List history ",
					"From: "
					+ utils.format_date(vCHANGE_DATE_FROM, "from_db") + "\n"
					+ "To  : "
					+ utils.format_date(vCHANGE_DATE_TO, "from_db"));
			}

		} else if (i == 3) {
			vCHANGE_DATE_SUB = 0;
			// Moves every hist row on the old date, whatever its list, store or type.
			String s = "update hist set hist_date = \""
					+ sqlEscape(vCHANGE_DATE_TO, "\"")
					+ "\" where hist_date = \""
					+ sqlEscape(vCHANGE_DATE_FROM, "\"")
					+ "\"";
			
			if (vCHANGE_DATE_FROM.equals("ERROR") || vCHANGE_DATE_TO.equals("ERROR")) {
				message ("Invalid date.  Cancelled!");
			} else {
				mDbHelper.dbio_raw(s);
				
			}
			// Re-runs the current cursor's query rather than rebuilding it through fillData.
			my_Cursor.requery();
		}

	}

	/**
	 * Starts free-form speech recognition with request code 1234; VoiceClickListener calls this.
	 */
	final void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, 1234);
	 }
	
	/**
	 * Searches only once the text is longer than two characters: "ap" does nothing, and "app"
	 * searches. Dropping back below three characters clears the search once, since the reload
	 * happens only while SEARCH_STRING is non-empty.
	 */
	private void get_search_text() {
		
		etSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			    String w = s.toString();
			    if (w.length() > 2) {
			    	SEARCH_STRING = w;
					fillData(-1);
			    	
			    } else if (SEARCH_STRING.length() > 0) {
			    	SEARCH_STRING = "";
					fillData(-1);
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
	private void popupTitle() {
		// The title popup works only inside the tab interface. popup_return turns choice 0 or 1
		// into ME_SHOPPING or ME_MENUS.
		if (called_mode != 0)
			return;
		String[] CHOICES = new String[] {
				"Shopping History",
				"Menu History"
				};
		
		popup_module(RET_POP_TITLE, "History", CHOICES, "", 0, false);

	}

	/**
	 * Sets vHOW and shows the matching panels. Menus also reset the modes and switch off add mode,
	 * while the shopping branch keeps the current mode. The pending one-shot search is cleared
	 * before the reload.
	 */
	private void setTitle(int how, String s) {
		vHOW = how;
		if (how == ME_SHOPPING) {
			findViewById(R.id.llCount).setVisibility(View.VISIBLE);
			findViewById(R.id.llMenu).setVisibility(View.GONE);
			findViewById(R.id.btnShoplist).setVisibility(View.VISIBLE);
		} else if (how == ME_MENUS) {
			current_mode = CM_NORMAL;
			display_mode = DM_NORMAL;
			findViewById(R.id.llCount).setVisibility(View.GONE);
			findViewById(R.id.llMenu).setVisibility(View.VISIBLE);
			findViewById(R.id.btnShoplist).setVisibility(View.INVISIBLE);
			toggleShoplist(true);
		}
		btnTitle.setText(s);
		etName.setVisibility(View.GONE);
		vSEARCH = "";
		fillData(-1);
	}

	/**
	 * A dialog result carries "TRUE" and LIST_NAME, which holds the entered text, such as a date.
	 * A missing intent makes getExtras throw, which is caught, and a missing or blank TRUE counts
	 * as "false". Each request code acts only on "true", and a declined restore also disarms
	 * bfRestore.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		String TRUE = "false";
		String LIST_NAME = "";
		
		super.onActivityResult(requestCode, resultCode, i);
		Bundle extras = null;
		
		try {
			extras = i.getExtras();
		} catch (Exception e) {
		} 
		if (extras != null) {
			TRUE = extras.getString("TRUE");
			LIST_NAME = extras.getString("LIST_NAME");
		}
		if (TRUE == null || TRUE.length() == 0)
			TRUE = "false";
		if (LIST_NAME == null || LIST_NAME.length() == 0)
			LIST_NAME = "";

		switch (requestCode) {
		case ME_NOTIFY_RESTORE:
			if (TRUE.equals("true")) {
				sub_restore(RO_RESTORE);
			} else
				bfRestore = false;
			break;
		case ME_RETURN_REMOVE_SHOP:
			if (TRUE.equals("true")) {
				remove_history_shop(true, LIST_NAME);

			}
			break;
		case ME_RETURN_REMOVE_MENU:
			if (TRUE.equals("true")) {
				remove_history_meals(true, LIST_NAME);
			}
			break;
		case ME_RETURN_LOAD_MENU:
			if (TRUE.equals("true")) {
				load_meals(true, LIST_NAME);
			}
			break;
		case RO_CHANGE_DATE:
			if (TRUE.equals("true"))
				sub_change_date(vCHANGE_DATE_SUB, LIST_NAME);

			break;

		}

	}

	/**
	 * getColors returns background, text and header colours in that order. The totals bar starts
	 * hidden and is shown later by fillData.
	 */
	private void set_colors () {
		int[] vIN = mDbHelper.getColors (1,1);
		vBACK_COLOR = vIN[0]; //back-color
		vTEXT_COLOR = vIN[1]; //text_color
		int vHEAD_COLOR = vIN[2];
		
		vINTERFACE = mDbHelper.pop_settings_int("Interface Settings","M");
        utils.setMaterialDesign3 (getWindow().getDecorView().getRootView(), (LinearLayout) findViewById (R.id.llScreen),
				   myListView, 
				   vINTERFACE,
				   vBACK_COLOR, 
				   vTEXT_COLOR, vHEAD_COLOR, vGRAD);
	    utils.setToolbar2(vINTERFACE, vTEXT_COLOR, (LinearLayout) findViewById (R.id.llToolbar), Shop.vFONTTB, true);

	    utils.setTextViewColor (0xFF000000, (TextView) findViewById (R.id.tvQty), (TextView) findViewById (R.id.tvName));
		
		utils.setTextViewColor(vTEXT_COLOR, tvAverage, tvTotal);
		tvTotal.setTextColor(vTEXT_COLOR);
		tvAverage.setTextColor(vTEXT_COLOR);
		((TextView) findViewById(R.id.tvSubTotal)).setTextColor(vTEXT_COLOR);
		((TextView) findViewById(R.id.tvTotalV)).setTextColor(vTEXT_COLOR);
	    findViewById(R.id.llTotals).setVisibility(View.GONE);
		findViewById(R.id.llTotals).setBackgroundColor(vBACK_COLOR);
	}


	/**
	 * Without confirmation this only asks. Once confirmed, it deletes MENU rows after the entered
	 * date, or all of them when the date is blank, and re-inserts them from wmd, wmm, rcph and
	 * lmenu. An entered date that converts to "ERROR" stops it before any change.
	 */
	private void load_meals(boolean TRUE, String date) {
		String vX = "";
		String vY = "";
		if (TRUE == false) {
			alert(ME_RETURN_LOAD_MENU, 
					1,
					"Remove existing meals and load from meal tab?", 
					"Replace history after.");
		} else {
			if (date != null && date.length() > 0) {
				date = utils.format_date (date, "to_db");
				if (date.equals("ERROR")) {
					pause(true, "Invalid date entered!", "");
					return;
				} else {
					vX = " and hist_date > \"" + sqlEscape(date, "\"") + "\"";
					vY = " and wmd_rdate > \"" + sqlEscape(date, "\"") + "\"";
				}
			}
			String my_sql;
			my_sql = "delete from hist where hist_type = \"MENU\"" + vX;
			mDbHelper.dbio_raw (my_sql);

			// wmm rows with an empty wmm_misc1 record the recipe name, and the union adds rows
			// whose wmm_misc1 text replaces it. Each select lists hist's columns by position, and
			// UNION drops identical rows.
			my_sql = " insert into hist select" // wmm
					+ " null, 0, 0, 0, wmd_rdate, 0, 0, \"MENU\", rcph_name, lmenu_name, \"\""
					+ " from wmd, rcph, wmm, lmenu" + " where"
					+ " wmm_wmd_link = wmd._id" + " and"
					+ "   wmm_rcph_id = rcph._id" + " and" + "   lmenu._id = wmm_type"
					+ " and" + "   wmm.wmm_misc1  = \"\"" 
					+ vY
					+ " union select" + " null, 0, 0, 0, wmd_rdate, 0, 0, \"MENU\", wmm_misc1, lmenu_name, \"\""
					+ " from wmd, rcph, wmm, lmenu" + " where"
					+ " wmm_wmd_link = wmd._id" + " and"
					+ "   wmm_rcph_id = rcph._id" + " and" + "   lmenu._id = wmm_type"
					+ " and" + "   wmm.wmm_misc1 != \"\""
					+ vY;

			mDbHelper.dbio_raw (my_sql);

			// Adds a MENU row carrying wmd_misc1 for each joined row where that field is
			// non-empty.
			my_sql = " insert into hist select" // wmd
					+ " null, 0, 0, 0, wmd_rdate, 0, 0, \"MENU\", wmd_misc1, lmenu_name, \"\""
					+ " from wmd, rcph, wmm, lmenu" + " where"
					+ " wmm_wmd_link = wmd._id" + " and"
					+ "   wmm_rcph_id = rcph._id" + " and" + "   lmenu._id = wmm_type"
					+ " and" + "   wmd_misc1 != \"\""
					+ vY;
			mDbHelper.dbio_raw (my_sql);
			fillData(-1);

			message("Menus loaded!");
		}
	}

	/**
	 * Without confirmation this only asks. Once confirmed, it deletes MENU rows before the entered
	 * date, or all of them when the date is blank.
	 */
	private void remove_history_meals(boolean TRUE, String date) {
		String my_sql, vX = "";
		if (TRUE == false) {
			alert(ME_RETURN_REMOVE_MENU, 
					1,
					"Remove Menu history?", 
					"Remove history before.");

		} else {
			if (date != null && date.length() > 0) {
				date = utils.format_date (date, "to_db");
				if (date.equals("ERROR")) {
					pause(true, "Invalid date entered!", "");
					return;
				} else {
					vX = " and hist_date < \"" + sqlEscape(date, "\"") + "\"";
				}
			}
			my_sql = "delete from hist where hist_type = \"MENU\"" + vX;
			mDbHelper.dbio_raw (my_sql);
			fillData(-1);
			message("Records deleted!");
		}
	}

	/**
	 * Deletes only rows of type "SHOP" before the entered date, or all of them when the date is
	 * blank. A date that converts to "ERROR" stops it before any change.
	 */
	private void remove_history_shop(boolean TRUE, String date) {
		String my_sql, vX = "";
		if (TRUE == false) {
			alert(ME_RETURN_REMOVE_SHOP,
					1,
					"Remove Shopping List history?", 
					"Remove history before.");
		} else {
			if (date != null && date.length() > 0) {
				date = utils.format_date (date, "to_db");
				if (date.equals("ERROR")) {
					pause(true, "Invalid date entered!", "");
					return;
				} else {
					vX = " and hist_date < \"" + sqlEscape(date, "\"") + "\"";
				}
			}
			my_sql = "delete from hist where hist_type = \"SHOP\"" + vX;
			mDbHelper.dbio_raw (my_sql);
			fillData(-1);
			message("Records deleted!");
		}

	}

	/**
	 * Launches zalert with request code R, so its answer returns to onActivityResult under R. An A
	 * equal to CM_CHANGE_DATE + 1 is a marker that becomes alert_how 1 plus alert_method 2.
	 */
	private void alert(int R, int A, String T, String S) {
		int vSubA = 0;
		if (A == CM_CHANGE_DATE + 1) {
			A = 1;
			vSubA = 2;
		}
		Intent ii = new Intent(this, jalvevan.gtracker.zalert.class);
		ii.putExtra("alert_how", A);
		ii.putExtra("alert_title", T);
		ii.putExtra("alert_string", S);
		if (vSubA > 0) {
			ii.putExtra("alert_method", vSubA);
		}

		startActivityForResult(ii, R);
	}

	private void playBeepSoundAndVibrate() {
		if (VIBRATE) {
			Vibrator vibrator = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * Back goes through ok_exit, which steps up one view level or leaves. False is returned for
	 * every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ok_exit();
			return false;
		}

		return false;
	}

	/**
	 * Steps back one level. One product's history returns to the picker (only in tab mode),
	 * monthly returns to normal, weekly to monthly, and one trip to weekly, where the kept vWDATE
	 * rebuilds the same month. Anything else leaves the screen.
	 */
	public void ok_exit() {

		if (current_mode == DM_HISTORY && prep_mode == DM_NORMAL
				&& called_mode == 0) {
			etName.setText("");
			sub_product();
		} else if (current_mode == DM_MONTHLY) {
			set_mode(DM_NORMAL);
			display_mode = DM_NORMAL;
			btnArrowLeft.setVisibility(View.GONE);
			fillData(-1);
		} else if (current_mode == CM_WEEKLY) {
			set_mode(DM_MONTHLY);
			display_mode = DM_MONTHLY;
			fillData(-1);

		} else if (current_mode == CM_ONEWEEK) {
			set_mode(CM_WEEKLY);
			display_mode = DM_WEEKLY;
			fillData(-1);
		} else {

			exit_module();
		}

	}

	/**
	 * Reads the text of mysize from layout_size and converts it with get_layout_size. It then sets
	 * the real layout, which replaces the first one, and sizes llCount with the result.
	 */
	private void setLayout(int layout) {

		setContentView(R.layout.layout_size);
		TextView mSize = (TextView) findViewById(R.id.mysize);
		String layout_size = mSize.getText().toString();
		int lSize = utils.get_layout_size (layout_size);
		setContentView(layout);

		LinearLayout ll = (LinearLayout) findViewById(R.id.llCount);
		utils.setLLcountSize (ll, lSize);
	}

	/**
	 * Leaves by handing back tab 1, which never equals THIS_TAB, so the screen always closes.
	 */
	public void exit_module() {
		int rcode = 1;

		run_tab(rcode);
	}

	private void message(String m) {
		mDbHelper.message(m);
	}

	// from popup choice
	protected void popup_return(int returnTo, int how, String settings_string) {

		switch (returnTo) {
		case RO_NORM:
			runOptions_pt2(returnTo, how, settings_string);
			break;
		case 1:
			runOptions_pt2(returnTo, how, settings_string);
			break;
		case 8:
			runOptions_pt2(returnTo, how, settings_string);
			break;
		case 9:
			runOptions_pt2(returnTo, how, settings_string);
			break;
		case RET_POP_LOPTIONS:
			run_tab (utils.getTab(settings_string));
			break;
		case RET_POP_TITLE:
			setTitle(how + 100, settings_string);
			break;
		case 88888888:
			run_tab (how);
			break;
		}

	}

	/**
	 * Used when a run_mode was given. It hides tab controls and rewires the back arrow to finish
	 * without a result, bypassing ok_exit; the hardware back key still goes through ok_exit.
	 */
	public void setBack() {
		findViewById(R.id.btnLOptions).setVisibility(View.GONE);
		findViewById(R.id.rlTabs).setVisibility(View.GONE);
		Button btnArrowLeft = (Button) findViewById(R.id.btnArrowLeft);
		btnArrowLeft.setVisibility(View.VISIBLE);
		btnArrowLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * Shows an OK dialog. When bfExit is false it closes itself after 5000 ms, and any exception
	 * from that dismissal is swallowed.
	 */
	public void pause (boolean bfExit, String title, String s) {
		
		String t = "OK";
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    if (title != null && title.length() > 0) alert.setTitle(title);
	    alert.setMessage(s);
	    alert.setPositiveButton(t, (DialogInterface.OnClickListener) null);
	    final AlertDialog dialog3 = alert.show();
		if (!bfExit) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					try {
					   if (dialog3.isShowing()) dialog3.dismiss();
					} catch (Exception e) {   }
				};
			}, 5000); //default timeout
		}

	}


}
