package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;

public class Shop extends Activity implements AdapterView.OnItemSelectedListener,
		GestureDetector.OnGestureListener {

	/*
	 * Shop Class. Handles Shopping List & Shopping Catalogs. Includes custom
	 * list adapters for the shopping cart and stock views.
	 */

	public static boolean bfProKey = false;

	ListView myListView;
	private int displayChecked;
	private int udisplayChecked;
	private int CURRENT_TAB;
	private String CURRENT_CATEGORY; // Current category in addition category
										// mode
	private String CURRENT_ALPHA;
	private String CURRENT_SHOPLIST; // Current shopping list
	private int CURRENT_LOCATION; // Current location id - shopping location
	private int CURRENT_CATALOG; // Current catalog id
	private String CATALOG_NAME; // Current name of current catalog
	public static int vDECIMAL_PLACES = 2; // $ Price Decimal Places to display
	public static String vUSIZE = "9.9"; // $ Price Display Size in characters
											// max
	public static String displayFont = "2";
	private String TAXRATE1;
	private String TAXRATE2;
	private String TAXRATE3;
	private String TAXRATE4;
	private boolean bfDisplayCat; // True is displaying category headers, false
									// for none
	private boolean bfClickNameOnly; // True is checking off items via name
										// click only, false for whole row
	int notifyList = 0;
	int notifyCart = 0;
	private boolean bfShowStockCk; // True if hiding checked items on stock tab
	private int bfPlus = 0; // Highlight with Plus, Minus or no Highlight (0)
							// signs?
	private boolean bfIGNORE_CASE = false;
	private boolean bfHistorySaved = false; // Is a purchase history currently
											// saved?
	private int vToolbar; // [0-none], => 1 Top, 2 Bottom, 3 Side
	// *** toolbar stuff
	private TextView tvCount; // Count textview
	private TextView tvList;
	private View llToolbar; // Toolbar
	private Boolean bfToolbarState; // on or off?
	public static int vTEXT_COLOR;
	private String SEARCH_STRING;
	private String SEARCH_STORE;
	private boolean bfSEARCHMODE = false;
	private int vCROSSOFF = 0; // parse textview crossoff color and style 0-none
								// 1-black strike, 2-color strike, 3-bold, 4 +5.
								// no strike colored, bold? - [0-4]
	private int vNotifyShop; // Alert for shopping cart notifications?
	// *** Popup generator things **
	private ArrayList<String> vOPTIONS; // Dropdown prompts
	private int LAST_OPTION; // Tracks which popup occurred last to handle
								// responses
	private Utilities utils;
	Cursor my_Cursor;
	String[] vTABS;
	public static String ADD_CATALOG = "";
	public static String vCART_COUNT; // values for alerting
	public static String vCART_TOTAL;
	public static String vLIST_COUNT; // values for alerting
	public static String vLIST_TOTAL;

	public static String FMT_SYMBOL = "US"; // Defaults to US formatting
	public static myjdb mDbHelper;

	/**
	 * Fills the cart tab. A mode of -1 restricts the rows to items crossed off as "V", so the cart
	 * shows only what has been checked. Any other mode leaves the extra filter empty.
	 * xShowCOncount is not read here.
	 */
	private void fillShopCart(int xShowCOncount, int displayCheckMode) {
		// DIFFERENT INSTRUCTIONS to fill the Cart
		add_catalog_data();
		String xTMPStR = "";
		if (displayCheckMode == -1) {
			xTMPStR = xTMPStR + " and ( " + "sl_crossed"
					+ " = \"V\" )";
		}
		my_Cursor = mDbHelper.fillShop(CURRENT_SHOPLIST, CURRENT_CATEGORY,
				CURRENT_ALPHA, bfDisplayCat, SEARCH_STRING, SEARCH_STORE, 0,
				displayCheckMode, xTMPStR, ADD_CATALOG, bfIGNORE_CASE);
		manageCursor();
		String[] from = { "lcat_category" };
		int[] to = { R.id.header };
		// create the adapter using the cursor pointing to the desired data as
		// well
		// as the layout information
		shopDisplayAdapterCart sfListAdapter = new shopDisplayAdapterCart(this,
				R.layout.found_row, my_Cursor, from, to, bfDisplayCat,
				displayFont, vTEXT_COLOR, vCROSSOFF, bfClickNameOnly,
				vDECIMAL_PLACES, vUSIZE, TAXRATE1, TAXRATE2, TAXRATE3, TAXRATE4);
		myListView.setAdapter(sfListAdapter);
		// The totals are read from my_Cursor, so this must run after the cursor above has been
		// replaced.
		show_count_cart(displayCheckMode);
	}

	/**
	 * Fills the stock tab. When bfShowStockCk is set, only rows with a null or empty sc_crossed
	 * are kept, which hides checked items. Neither parameter is read here.
	 */
	private void fillShopStock(int xCOnCount, int displayCheckMode) {
		String tmpstr = "";
		if (bfShowStockCk) {
			tmpstr = " and ( sc_crossed is null or sc_crossed = \"\")";
		}
		my_Cursor = mDbHelper.fillShopStock(CURRENT_SHOPLIST, CURRENT_CATEGORY,
				bfDisplayCat, SEARCH_STORE, tmpstr);
		manageCursor();
		// create an array to specify the fields we want to display in the list
		String[] from = { "sc_crossed", "sc_quantity" };
		// create an array of the display item we want to bind our data to
		int[] to = { R.id.check1, R.id.qty };
		// create the adapter using the cursor pointing to the desired data as
		// well
		// as the layout information
		shopDisplayAdapterStock sfListAdapter = new shopDisplayAdapterStock(
				this, R.layout.shop_row_stock_cart, my_Cursor, from, to,
				bfDisplayCat, displayFont, vTEXT_COLOR, bfClickNameOnly,
				CURRENT_LOCATION, vUSIZE);
		myListView.setAdapter(sfListAdapter);
		// Fast scroll is switched off and back on after the new adapter is set, so its index is
		// rebuilt for the new row count.
		myListView.setFastScrollEnabled(false);
		myListView.setFastScrollEnabled(true);
		show_count_stock();
	}

	/**
	 * Resets ADD_CATALOG on every call, so a stale filter never carries over. The filter is added
	 * only for a positive catalog id whose name lookup returns text. For catalog 5 it becomes "
	 * and ( lcat_mcat = 5)".
	 */
	private void add_catalog_data() {
		ADD_CATALOG = "";
		if (CURRENT_CATALOG > 0) {
			CATALOG_NAME = mDbHelper
					.dbio_ret_rstring("select lmcat_name  from lshop, lmcat where lshop_mcat = lmcat._id  and lshop._id = "
							+ CURRENT_CATALOG);
			if (mDbHelper.vS(CATALOG_NAME).length() > 0) {
				ADD_CATALOG = " and ( lcat_mcat = "
						+ CURRENT_CATALOG + ")";
			}
		}
	}

	private void show_count_stock() {
		String tmpstr = "List: " + Integer.toString(my_Cursor.getCount());
		tvList.setText(tmpstr);
		// Blanks the cart label, because the stock tab shows no cart figures.
		tvCount.setText("                ");
	}

	/**
	 * Computes the list and cart counts and totals for the toolbar and the static alert values. It
	 * does nothing in search mode, so the last figures stay on screen.
	 */
	private void show_count(int displayCheckMode) {
		// Calculates current shopping list count/total
		if (bfSEARCHMODE) {
			return;
		}
		double xTOT = 0.0;
		String cTOT = "";
		String lTOT = "";
		int xCOUNT = 0;
		String lCOUNT = "";
		String ztmp = "";
		xTOT = mDbHelper.db_sum_slist(set_list_query(), CURRENT_CATEGORY,
				displayCheckMode, " and ( sl_crossed != 'V')");
		// The alert count covers only items not yet crossed off, while lCOUNT below covers every
		// item.
		xCOUNT = mDbHelper.count_shoppinglist(" and ( sl_crossed != 'V')");
		vLIST_COUNT = mDbHelper.rsInt(xCOUNT);
		vLIST_TOTAL = fmt_money(Double.toString(xTOT));
		lTOT = fmt_money(Double.toString(mDbHelper.db_sum_slist_cart(
				CURRENT_SHOPLIST, displayCheckMode, "")));
		mDbHelper.db_sum_slist(set_list_query(), CURRENT_CATEGORY,
				displayCheckMode, " and ( sl_crossed =  'V' )");
		ztmp = Double.toString(mDbHelper.db_sum_slist_cart(CURRENT_SHOPLIST,
				displayCheckMode, " and ( sl_crossed = 'V' )"));
		cTOT = fmt_money(ztmp);
		xCOUNT = mDbHelper.count_shoppinglist("");
		lCOUNT = Integer.toString(xCOUNT);
		// notifyList and notifyCart must both be set before the notification check at the end.
		notifyList = xCOUNT;
		xCOUNT = mDbHelper.count_shoppinglist(" and ( sl_crossed =  'V' )");
		ztmp = Integer.toString(xCOUNT);
		notifyCart = xCOUNT;
		tvList.setVisibility(0);
		tvList.setText("List: " + lCOUNT + " - " + lTOT);
		tvCount.setText("Cart: " + ztmp + " - " + cTOT);
		vCART_TOTAL = cTOT;
		vCART_COUNT = ztmp;
		// With cart notifications on, the flag passed is false only once every list item is in the
		// cart, for example 12 of 12. With notifications off, true is always passed.
		if (vNotifyShop == 1) {
			// Alert for SHOPPING CART NOTIFICATIONS?
			if (notifyCart == notifyList) {
				notify_user(false);
			} else {
				notify_user(true);
			}
		} else {
			notify_user(true);
		}
	}

	/**
	 * Computes the cart footer. A negative mode sums only rows crossed off as "V", both for tax
	 * (chk) and for the subtotal (sumQuery). Any other mode sums every row.
	 */
	private void show_count_cart(int displayCheckMode) {
		// Calculates current shopping cart count/total
		double xTOT = 0.0;
		double cTOT = 0.0;
		double rTOT = 0;
		double couponTOT = 0;
		double taxTOT = 0;
		int couponCOUNT = 0;
		String couponColor = "";
		String chk = "All";
		String xTAX_TOTAL = "";
		String xCART_TOTAL = "";
		String xCART_COUNT = utils.rsInt(my_Cursor.getCount());
		String sumQuery = " and ( sl_crossed = 'V' )";
		if (displayCheckMode < 0) {
			chk = "V";
		} else {
			sumQuery = "";
		}
		// Get Tax Total
		taxTOT = mDbHelper.db_sum_tax(CURRENT_SHOPLIST, CURRENT_CATEGORY, chk,
				displayCheckMode, true, TAXRATE1, TAXRATE2, TAXRATE3, TAXRATE4);
		// END Get Tax Total
		xTOT = mDbHelper.db_sum_slist_cart(CURRENT_SHOPLIST, displayCheckMode,
				sumQuery);
		rTOT = mDbHelper.db_raw_total("");
		couponTOT = mDbHelper.db_sum_coupons();
		couponCOUNT = mDbHelper.db_count_coupons();
		// CHECK COUPON TOT
		if (couponTOT != 0 && couponCOUNT != 0) {
			findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
			couponColor = "(" + mDbHelper.fmt(vDECIMAL_PLACES, couponTOT) + ")";
		} else {
			findViewById(R.id.ll_coupon).setVisibility(View.GONE);
		}
		// The pro subtotal is formatted before tax is added to xTOT below, so it shows the pre-tax
		// amount.
		if (bfProKey) {
			xCART_TOTAL = mDbHelper.fmt(vDECIMAL_PLACES, xTOT);
			findViewById(R.id.ll_subtotal).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvSubTotal)).setText(xCART_TOTAL);
		}
		// Tax is added to the total only when it is positive. For example, a subtotal of 10.00
		// with tax of 0.80 shows 10.80.
		if (taxTOT > 0) {
			xTOT = xTOT + taxTOT;
			cTOT = taxTOT;
			utils.fmt_money(FMT_SYMBOL, Double.toString(cTOT), true,
					vDECIMAL_PLACES);
		}
		xTAX_TOTAL = mDbHelper.fmt(vDECIMAL_PLACES, taxTOT);
		xCART_TOTAL = fmt_money(Double.toString(xTOT));
		TextView tvCount = (TextView) findViewById(R.id.cp_count);
		TextView tvTotA = (TextView) findViewById(R.id.cp_tot_coupons);
		TextView tvTaxRate = (TextView) findViewById(R.id.tax);
		TextView tvResult = (TextView) findViewById(R.id.tot_count);
		TextView tvTot = (TextView) findViewById(R.id.total);
		tvCount.setText(Integer.toString(couponCOUNT));
		tvResult.setText(xCART_COUNT);
		tvTotA.setText(couponColor);
		tvTaxRate.setText(xTAX_TOTAL);
		tvTot.setText(xCART_TOTAL);
	}

	/**
	 * Returning false keeps the system menu from showing. The custom popup from runOptions is used
	 * instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		runOptions(0);
		return(false);
	}

	/**
	 * Builds the option list for the popup. LAST_OPTION keeps preOP so that runOptions_pt2 can
	 * turn the chosen index into an id. The order of the entries matters to that mapping and to
	 * the string matching there. Some entries end with a space, such as "Clear Cart " and "Normal
	 * ", and must match exactly.
	 */
	private void runOptions(int preOP) {
		String step = "Select", prompt = "";
		tb_click();
		vOPTIONS.clear();
		int returnCode = 7;
		int childOP = -2;
		if (preOP == 0) {
			// OPTIONS BEGIN
			// determine for current tab type
			if (CURRENT_TAB == 101) {
				// no extra options for the catalog tab
			} else if (CURRENT_TAB == 102) { // shopping list
				// Set Menu Options
				vOPTIONS.add("Clear List");
				vOPTIONS.add("Move to new list");
				// Pro-only entries shift the positions of the entries after them, which is why
				// their handlers match on text rather than on position.
				if (bfProKey) vOPTIONS.add("Redistribute List"); // PRO
				vOPTIONS.add("Reprice List");
				vOPTIONS.add("----------");
				vOPTIONS.add("Save List");
				vOPTIONS.add("Load List");
				vOPTIONS.add("----------");
				vOPTIONS.add("Check All");
				vOPTIONS.add("Uncheck All");
				vOPTIONS.add("----------");
				if (bfProKey) vOPTIONS.add("Add Recipe"); // PRO
				vOPTIONS.add("History");
			} else if (CURRENT_TAB == 103) {
				vOPTIONS.add("Clear Cart ");
				vOPTIONS.add("----------");
				vOPTIONS.add("Normal ");
				vOPTIONS.add("Preview Price");
				vOPTIONS.add("Preview Store");
				vOPTIONS.add("Enter prices from Receipt");
				vOPTIONS.add("----------");
			} else if (CURRENT_TAB == 104) {
				vOPTIONS.add("Stock to Inventory");
				vOPTIONS.add("Stock to Store");
				vOPTIONS.add("----------");
				vOPTIONS.add("Check All");
				vOPTIONS.add("Uncheck All");
				if (!bfShowStockCk) {
					vOPTIONS.add("Hide Checked");
				} else {
					vOPTIONS.add("Show Checked");
				}
				vOPTIONS.add("----------");
			}
			// add default options to all screen options
			vOPTIONS.add("Toggle Toolbar");
			vOPTIONS.add("----------");
			vOPTIONS.add("Getting Started");
			vOPTIONS.add("Help");
		}
		else if (preOP == 100) {
			step = "Display Checked Products";
			vOPTIONS.add("Show Checked");
			vOPTIONS.add("Hide Checked");
			vOPTIONS.add("Move to Bottom");
		} else if (preOP == 200) {
			vOPTIONS.add("Send to Buddy");
			vOPTIONS.add("Share List");
		} else if (preOP == 300) {
			vOPTIONS.add("Scan");
			vOPTIONS.add("Search");
			vOPTIONS.add("Undo");
			vOPTIONS.add("Share");
			vOPTIONS.add("Alpha");
			vOPTIONS.add("Category");
			vOPTIONS.add("Filter");
			vOPTIONS.add("Sort");
			vOPTIONS.add("Plus/Minus");
		} else if (preOP == 18) {
			for (String VT : vTABS) {
				vOPTIONS.add(VT);
			}
			returnCode = 18;
			childOP = -1;
			step = "Select";
		}
		LAST_OPTION = preOP;
		popup_module(returnCode, step, vOPTIONS
				.toArray(new String[vOPTIONS.size()]), prompt, childOP, false,
				false, false);
	}

	/**
	 * returnCode is not used; only the value, the extra number and the text are passed on.
	 */
	private void popup_set(int returnCode, int value, int additionalNo,
			String retValue) {
		popup_return(value, additionalNo, retValue);
	}

	private void tb_toggle(boolean useToggle) {
		bfToolbarState = utils.tb_toggle(llToolbar, useToggle, bfToolbarState);
	}

	/**
	 * With the toolbar at the bottom (2), the state is forced to true before toggling.
	 */
	private void tb_click() {
		if (vToolbar == 2) {
			bfToolbarState = true;
			tb_toggle(true);
		}
	}

	/**
	 * Turns a popup choice into an action. The id is LAST_OPTION + ZPOS + 1, or ZPOS + 1 when
	 * there was no earlier menu. Ids from 301 to 329 go to toolbar_options. Everything else is
	 * dispatched by the entry text and the current tab.
	 */
	private void runOptions_pt2(int POPUP_REQUEST, int ZPOS, String RETVAL) {
		int wID = 0;
		// SETTING ID OF STEP
		if (LAST_OPTION > 0) {
			// For example, from the toolbar menu (300) the fourth entry (ZPOS 3) gives id 304,
			// which is Share.
			wID = LAST_OPTION + ZPOS + 1;
		} else {
			wID = ZPOS + 1;
		}
		if ((wID > 300) && (wID < 330)) {
			toolbar_options(wID);
		} else if (RETVAL.equals("Getting Started")) {
			view_hint(true);
		} else if (RETVAL.equals("Help")) {
			menu_help();
		} else if (CURRENT_TAB == 101) {
			if (RETVAL.equals("Toolbar Options")) {
				runOptions(300);
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			}
		} else if (CURRENT_TAB == 102) {
			if (RETVAL.equals("Load List")) {
				menu_load_list();
			} else if (RETVAL.equals("Add Recipe")) {
				menu_add_recipe(0);
			} else if (RETVAL.equals("Clear List")) {
				menu_clear_list(1);
			} else if (RETVAL.equals("Save List")) {
				menu_save_list();
			} else if (RETVAL.equals("Reprice List")) {
				popup_reprice();
			} else if (RETVAL.equals("Move to new list")) {
				menu_move_list();
			} else if (RETVAL.equals("Display Checked Products")) {
				runOptions(100);
			} else if (RETVAL.equals("Check All")) {
				menu_check(true);
			} else if (RETVAL.equals("Uncheck All")) {
				menu_check(false);
			} else if (RETVAL.equals("Redistribute List")) {
				menu_least_cost();
			} else if (RETVAL.equals("Toolbar Options")) {
				runOptions(300);
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			} else if (RETVAL.equals("Show Checked")) {
				menu_show_ck(0);
			} else if (RETVAL.equals("Hide Checked")) {
				menu_show_ck(1);
			} else if (RETVAL.equals("Move to Bottom")) {
				menu_show_ck(2);
			} else if (RETVAL.equals("History")) {
				sub_history();
			}
		} else if (CURRENT_TAB == 103) {
			if (RETVAL.equals("Clear Cart ")) {
				menu_clear_list(2);
			} else if (RETVAL.equals("Normal ")) {
				findViewById(R.id.llSubtitle).setVisibility(View.GONE);
				fillShopCart(0, -1);
			} else if (RETVAL.equals("Preview Price")) {
				menu_preview_cart(0);
			} else if (RETVAL.equals("Preview Store")) {
				menu_priceplan(2);
			} else if (RETVAL.equals("Enter prices from Receipt")) {
				menu_toggle_receipt_entry();
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			}
		} else if (CURRENT_TAB == 104) {
			if (RETVAL.equals("Stock to Inventory")) {
				ask_how_to_stock_cart();
			} else if (RETVAL.equals("Stock to Store")) {
				stock_the_cart_to_store();
			} else if (RETVAL.equals("Check All")) {
				menu_check(true);
			} else if (RETVAL.equals("Uncheck All")) {
				menu_check(false);
			} else if (RETVAL.equals("Hide Checked")) {
				menu_toggle_stock_checked();
			} else if (RETVAL.equals("Show Checked")) {
				menu_toggle_stock_checked();
			} else if (RETVAL.equals("Toggle Toolbar")) {
				tb_toggle(true);
			}
		}
		// END TABS MENU
	}

	private void toolbar_options(int wID) {
		// 301 = scan, 302 = search, etc
		switch ((wID - 300)) {
		case 1:
			scanBarcode();
			break;
		case 2:
			sub_search(false);
			break;
		case 3:
			undo();
			break;
		case 4:
			popupShareData();
			break;
		case 5:
			popup_alpha(true);
			break;
		case 6:
			popupCategory();
			break;
		case 7:
			popup_filter(3);
			break;
		case 8:
			popup_sort();
			break;
		case 9:
			// bfPlus is only ever incremented here, and toggle_plus receives the raw count.
			bfPlus++;
			toggle_plus(bfPlus);
			break;
		case 0:
			menu_help();
			break;
		default:
			menu_help();
			break;
		}
	}

	/**
	 * Stocks the cart with the list prices directly when the store has a price plan. When the plan
	 * is null or "0", the user is asked first through an alert started with request code 71.
	 * Clears bfHistorySaved, so the next stocking saves history again.
	 */
	private void ask_how_to_stock_cart() {
		// Determines if the list will be stocked with the prices on the
		// shopping list or not.
		String CUR_SHOP = "";
		String xTMPSTR = "";
		String tOPT7 = "";
		Intent xIB;
		CUR_SHOP = mDbHelper.pop_settings("SHOP_LIST", "S");
		tOPT7 = mDbHelper.dbl_priceplan(CUR_SHOP);
		bfHistorySaved = false;
		if ((tOPT7 == null) || (tOPT7.equals("0"))) {
			xTMPSTR = "Save to Default Prices?";
			xIB = new Intent(this, zalert.class);
			xIB.putExtra("alert_how", 2);
			xIB.putExtra("alert_string", xTMPSTR);
			startActivityForResult(xIB, 71);
		} else {
			stock_the_cart(true, true);
		}
	}

	private void menu_preview_cart(int displayCheckMode) {
		preview_cart(displayCheckMode, CURRENT_SHOPLIST);
	}

	private void menu_help() {
		String heading = "Shopping @";
		String file = "h_shop";
		if (CURRENT_TAB == 101) {
			heading = "Catalog for";
			file = "h_shop_add";
		} else if (CURRENT_TAB == 103) {
			heading = "Shopping Cart";
			file = "h_shop_cart";
		} else if (CURRENT_TAB == 104) {
			heading = "Stock Inventory";
			file = "h_shop_stock";
		}
		display_help(false, heading, file);
	}

	private void display_help(boolean getStarted, String heading, String file) {
		Intent xIB = new Intent(this, help.class);
		xIB.putExtra("HHOW", 1);
		xIB.putExtra("HFILE", file);
		xIB.putExtra("HTITLE", heading);
		xIB.putExtra("DIALOG", getStarted);
		startActivity(xIB);
	}

	/**
	 * HINT_SHOP counts how many times the hint has been shown. The hint is forced for the first
	 * two calls, and after that it appears only when force_hint is passed.
	 */
	private void view_hint(boolean force_hint) {
		int c = mDbHelper.rInt(mDbHelper.pop_settings("HINT_SHOP", "S"));
		if (c < 2) {
			c++;
			mDbHelper.put_settings("HINT_SHOP", mDbHelper.rsInt(c), "S");
			force_hint = true;
		}
		if (force_hint) {
			run_help_dialog("hh_shop.hlp");
		}
	}

	/**
	 * Saves history at most once until bfHistorySaved is cleared again. A non-empty SEARCH_STORE
	 * marks the history as a buddy list.
	 */
	private void save_history() {
		// Self-executing via public variables
		if (!bfHistorySaved) {
			boolean bfBUDDY = false;
			if (SEARCH_STORE.length() > 0) {
				bfBUDDY = true;
			}
			mDbHelper.db_store_history(CURRENT_SHOPLIST, bfBUDDY);
		}
		bfHistorySaved = true;
	}

	/**
	 * Offers a plain clear (index 0) or saving then clearing (index 1). Return code 8 is for the
	 * cart and 9 is for the list.
	 */
	private void menu_clear_list(int displayCheckMode) {
		String verb = "";
		int RETID = 9;
		if (displayCheckMode == 2) {// Clear Cart
			verb = "Clear Cart";
			RETID = 8;
		} else {
			verb = "Clear List";
		}
		popup_module(RETID, verb, (new String[] {
				verb, "Save Prices & History then " + verb }), "", 0, false,
				false, false);
	}

	/**
	 * Mode 0 only clears. Any other mode saves history and stocks the cart before the list is
	 * reloaded.
	 */
	private void clear_list_pt2(int displayCheckMode, String response) {
		// BUDDY = SEARCH_STORE
		if (displayCheckMode == 0) {
			mDbHelper.clear_shoppinglist(CURRENT_SHOPLIST, SEARCH_STORE);
		} else {
			save_history();
			mDbHelper.db_prep_stock(CURRENT_SHOPLIST, SEARCH_STORE);
			stock_the_cart(false, true);
		}
		fillData(-1, false);
	}

	private void clear_cart_pt2(int displayCheckMode, String response) {
		save_history();
		// Mode 0 clears the cart. Mode 1 stocks it instead. Any other mode only saves history and
		// refreshes.
		if (displayCheckMode == 0) {
			mDbHelper.db_clear_cart(CURRENT_SHOPLIST, SEARCH_STORE, "true");
			if (CURRENT_TAB == 104) {
				run_button(0, true);
			}
		} else if (displayCheckMode == 1) {
			mDbHelper.db_prep_stock(CURRENT_SHOPLIST, SEARCH_STORE);
			stock_the_cart(false, true);
		}
		fillData(-1, false);
	}

	private void menu_save_list() {
		show_saved_lists();
	}

	private void save_list(String vWhichList) {
		mDbHelper.db_save_savedlist(CURRENT_SHOPLIST, vWhichList);
		message("List Saved");
	}

	private void menu_check(boolean doit) {
		if (CURRENT_TAB == 104) {
			mDbHelper.crossoff_shoppingcart_all(doit);
		} else {
			mDbHelper.crossoff_shoppinglist_all(CURRENT_SHOPLIST, SEARCH_STORE,
					doit);
		}
		if (doit) {
			message("All Checked!");
		} else {
			message("All Unchecked!");
		}
		fillData(-1, false);
	}

	private void scanBarcode() {
		Intent xIB;
		xIB = new Intent(this, scanner.class);
		startActivityForResult(xIB, 91);
	}

	private void getScard() {
		Cursor mySql = null;
		boolean popit = false;
		mySql = mDbHelper
				.dbio_rselect("select lshop_scard from lshop, lscard where lshop_scard = lscard_name and lshop_name = "
						+ mDbHelper.add_smquotes(CURRENT_SHOPLIST));
		// popit is true only when the query returned a row, so getString is read from a positioned
		// cursor.
		if (mySql != null) {
			if (mySql.moveToFirst()) {
				popit = true;
			}
		}
		if (popit) {
			// use name show details
			String name = mySql.getString(mySql
					.getColumnIndex("lshop_scard"));
			popupScard_pt2(name);
		} else {
			message("No linked shopping card!");
		}
		// The cursor is passed to close_cursor on every path, including when it is null.
		mDbHelper.close_cursor(mySql);
	}

	private void displayScard(String bcode, String name, String tnum,
			String snotes) {
		Intent xIB;
		xIB = new Intent(this, barcodeDisplay.class);
		xIB.putExtra("BARCODE", bcode);
		xIB.putExtra("TITLE", name);
		xIB.putExtra("TEL", tnum);
		xIB.putExtra("NOTES", snotes);
		startActivity(xIB);
	}

	private void popupScard() {
		String sstr[];
		sstr = mDbHelper
				.dbio_ret_string_array("lscard_name",
						"lscard_name", "lscard",
						"1=1", "lscard._id", null);
		popup_module(16, "Shopping Card", sstr, "", 0, false, false, false);
	}

	private void popupScard_pt2(String RETVAL) {
		String name, tnum, snotes, bcode;
		// select scards record and jump to scard details
		Cursor mySql = null;
		mySql = mDbHelper.dbio_rselect("select * from lscard where lscard_name = "
				+ mDbHelper.add_smquotes(RETVAL));
		if (mySql != null) {
			if (mySql.moveToFirst()) {
				name = mySql.getString(mySql
						.getColumnIndex("lscard_name"));
				bcode = mySql.getString(mySql
						.getColumnIndex("lscard_barcode"));
				tnum = mySql.getString(mySql
						.getColumnIndex("lscard_telnum"));
				snotes = mySql.getString(mySql
						.getColumnIndex("lscard_notes"));
				displayScard(bcode, name, tnum, snotes);
			}
		}
		mDbHelper.close_cursor(mySql);
	}

	/**
	 * The filter is 0 to show checked items, 1 to hide them, and 2 to move them to the bottom.
	 * Both display fields are set before the refresh.
	 */
	private void menu_show_ck(int filter) {
		displayChecked = filter;
		udisplayChecked = filter;
		fillData(-1, false);
	}

}
