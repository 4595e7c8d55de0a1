package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;

public class Shop extends Activity implements  AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener  
{

	/***********************************************************************
	*
	* @GroceryModuleShopping
	*
	***********************************************************************/

	public static myjdb mDbHelper;
	private Utilities utils;

	static ProgressBar pb;

	public static String FMT_SYMBOL = "US";
	//when true, money format is not applied on screen
	public static boolean bfDisableMoneyFormat;
	public static boolean bfShowButtons = true;
	public static String displayFont = "2";

	private boolean bfPopup = false;
	private boolean bfFromScan = false;

	private boolean   bfSyncMode = false;
	private String vIMPORT_DATA;
	String notifyImport;

	//Price popup
	private TextView tvName;
	private EditText etPrice;
	private TextView etExpires;
	private EditText etSale;
	private EditText etQuantity;
	private EditText etSearch;
	private LinearLayout btnEquiv;
	Cursor my_Cursor;
	InputMethodManager imm;
	private String loc_squantity;
	private String loc_price;
	private String loc_crossed;
	private String loc_sale;
	private String loc_expires;
	private String loc_name;
	private String loc_barcode;
	private String loc_unit;
	private String loc_stock;
	private int loc_id;
	private int loc_ioid;
	private int loc_new_ioid;
	private int loc_primary_id;
	private String loc_pkg;
	private String loc_weight;
	
	private static boolean bfSETTINGS = false;

    int THIS_TAB = 1;

	private int CURRENT_TAB;
	private String CURRENT_CATEGORY;
	private String CURRENT_SHOPLIST;

	private String TAXRATE1;
	private String TAXRATE2;
	private String TAXRATE3;
	private String TAXRATE4;

	private String showMore;
	private int displayChecked;
	private String TABS_SETTINGS; //tabs settings

	private boolean bfDisplayNote;
	private boolean bfDisplayPrices;
	private boolean bfDisplayNormal;
	private boolean bfClickNameOnly;
	private boolean bfDisplayCoupon;
	private boolean bfDisplayScrollbar;
	private int vNotifyShop;
	private int vEQUIV_MODE;
	private int vPICSIZE;
	private int vCROSSOFF;

	private boolean bfPopupLoad = false;
	private boolean bfReceiptEntry = false;
	private String SEARCH_STORE;
	private boolean bfSEARCHMODE;

	public static int vBACK_COLOR;
	public static int vTEXT_COLOR;


	@Override  
	protected void onActivityResult(final int requestCode, final int resultCode,  
			final Intent intent) {  
		super.onActivityResult(requestCode, resultCode, intent);  

		Bundle notePadData = null;
		int new_id = 0;
		String vTxt = "false";
		boolean bfRefresh = true;
		int vInt = 0;

		//intent may be null
		try {
			// getExtras is wrapped because a cancelled or plain-finished child activity can return
			// a null intent; notePadData then stays null and the cases below that use it must
			// check it first.
			notePadData = intent.getExtras();
		} catch (Exception e) {
		}

		switch (requestCode) { 

		case 35: //load saved list
			Bundle listData = intent.getExtras();
			if (listData != null) {
				String saved_list = listData.getString("LIST_NAME");
				// An empty list name means nothing was picked, so the method returns before the
				// shared refresh at the end.
				if (saved_list.length() == 0) return;

				load_saved_list(saved_list);
			}

			break;

		case 38://menu
			menu_load_list();
			break;

		case 5: //NEW
			reQuery();
			if (resultCode == RESULT_OK) {
				new_id = intent.getExtras().getInt("NEW_ID");
				if (new_id > 0) {
					reQuery();
				} else {
					bfRefresh = false;
				}
			}	
			break;

		case 75: //send buddy note

			String vNum = "false";
			Bundle noteData = intent.getExtras();
			if (noteData != null) vNum = utils.vS(noteData.getString("LIST_NAME"));  
			if (vNum.length() > 0) {send_buddy_note_pt2(vNum);}
			break;

		case 76: //equiv products

			String vName = "";
			String vID = "";

			if (notePadData != null) {
				vID = utils.vS(notePadData.getString("ID"));
				vName = utils.vS(notePadData.getString("NAME"));
			}

			if (vID.length() >0 && !vID.equals("0")) {
				popupEquivProducts_pt2(vEQUIV_MODE, vName, vID);
			}

			break;

		case 77: //expire date

			if (notePadData != null) {
				String new_date = utils.vS(notePadData.getString("DATE"));
				if (new_date.length() > 0) {
					new_date = utils.format_date(new_date, "from_db");
					etExpires.setText(new_date);
				}

			}
			break;

		case 721:
			return;
			
 		case 8: //shop cart clear

			Bundle myDATA = intent.getExtras();
			String combine = "false";
			if (myDATA != null) combine = myDATA.getString("TRUE");
			// The child reports its answer as the string "true" under key "TRUE"; any other value
			// leaves the list unchanged. Tab 102 clears the whole shopping list, while other tabs
			// only clear the cart.
			if (combine.equals("true")) {
				if (CURRENT_TAB == 102) {
					mDbHelper.clear_shoppinglist(CURRENT_SHOPLIST, SEARCH_STORE);
				} else {
					mDbHelper.db_clear_cart(CURRENT_SHOPLIST, SEARCH_STORE, "true");
				}

			}
			// The stock tab (104) is redrawn through its button handler instead of fillData.
			if (CURRENT_TAB == 104) run_button(0, true);
			else {fillData(-1, false);}
			break;

		case 204:
			setTaxRate();
			popupShopList();
			break;

		case 205:
			initControls();
			break;

		case 201:  

			Bundle data = intent != null ? intent.getExtras() : null;
			boolean bfRefreshTabs = true;
			if (data != null) {
				int run_mode = data.getInt("run_mode");
				
				// run_mode 99 asks the app to close; the settings refresh below is skipped by
				// clearing bfRefreshTabs.
				if (run_mode == 99) {
					exit_app();
					bfRefreshTabs = false;
				} else {
					mDbHelper.setSettings();
					
					// A different tab was chosen from the settings screen, so this activity hands
					// off to it and returns right away, skipping the refresh code below.
					if (run_mode != THIS_TAB) {
						bfShowButtons = mDbHelper.isset_settings("Interface Buttons", "C");
						run_tab(run_mode);
						return;
					}

					playBeepSoundAndVibrate();
					//scroll the tabs back to the start
					final HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.svTabs);
					 
					// The scroll is posted so it runs after layout; calling fullScroll at once
					// would act before the tab bar has its width.
					sv.post(new Runnable() {
					    @Override
					    public void run() {
					        sv.fullScroll(HorizontalScrollView.FOCUS_LEFT);
					    }
					});
				}
			}
			
			if (!bfRefreshTabs) {break;}
			mDbHelper.setSettings();
			Shop.displayFont = mDbHelper.pop_font();
			Constants.setFONTTB(utils.getTabbarFont(Shop.displayFont));
			
			if (bfSETTINGS)
			{

				// Take a snapshot of every display setting before get_settings reloads them;
				// comparing the two sets decides whether the list must be redrawn or only the
				// screen set up again. Any new display setting must be added to both the snapshot
				// and the comparison below.
				boolean  S_Before_bfDisplayNormal = bfDisplayNormal;
				boolean  S_Before_bfDisplayNote   = bfDisplayNote;
				boolean  S_Before_bfDisplayPrices = bfDisplayPrices;
				boolean  S_Before_bfDisplayCoupon = bfDisplayCoupon;
				boolean  S_Before_bfClickNameOnly = bfClickNameOnly;
				int vC_CROSSOFF = vCROSSOFF;
				int vC_PICSIZE  = vPICSIZE;
				boolean  S_Before_bfDisplayScrollbar = bfDisplayScrollbar;
				int vC_DisplayNotifyShop = vNotifyShop;
				String vC_Taxrate        = TAXRATE1;
				String vC_displayFont = displayFont;
				String vC_showMore = showMore;
				String vC_FMT_SYMBOL = FMT_SYMBOL;

				int vC_displayChecked = displayChecked;
				String vC_TABS_SETTINGS = TABS_SETTINGS;
				int vC_TEXT_COLOR = vTEXT_COLOR;
				int vC_BACK_COLOR = vBACK_COLOR;

				get_settings();
				
				// Tabs are rebuilt only when the tab layout setting really changed, because
				// rebuilding them also resets the colors and the current screen.
				if (!vC_TABS_SETTINGS.equals(TABS_SETTINGS)) {
					set_colors();
					setup_tabs();
					setup_screen(CURRENT_TAB);
				}

				if (S_Before_bfDisplayNormal != bfDisplayNormal ||
						S_Before_bfDisplayNote   != bfDisplayNote ||
						S_Before_bfDisplayPrices != bfDisplayPrices ||
						S_Before_bfDisplayCoupon != bfDisplayCoupon ||
						S_Before_bfClickNameOnly != bfClickNameOnly ||
						vC_displayChecked        != displayChecked ||
						vC_DisplayNotifyShop     != vNotifyShop ||
						vC_CROSSOFF              != vCROSSOFF ||
						vC_PICSIZE               != vPICSIZE ||
						vC_TEXT_COLOR            != vTEXT_COLOR ||
						vC_BACK_COLOR            != vBACK_COLOR ||
						S_Before_bfDisplayScrollbar != bfDisplayScrollbar ||
						!vC_Taxrate.equals(TAXRATE1) ||
						!vC_displayFont.equals(displayFont) ||
						!vC_showMore.equals(showMore) ||
						!vC_FMT_SYMBOL.equals(FMT_SYMBOL)
						) {


					// A change to the coupon setting renames a tab, so the screen and tab buttons
					// are rebuilt before colors and data are refreshed.
					if (S_Before_bfDisplayCoupon != bfDisplayCoupon) {
						//tab name changes, re create button tab
						setup_screen(CURRENT_TAB);
						setup_tabs();
					}

					//set new colors on screen
					display_scrollBars();
					set_colors();
					fillData(-1, false);
				} else {
					setup_screen(CURRENT_TAB);
					if (bfSyncMode)
						startShare();
				}
			}
			// Cleared whether or not the settings block ran, so the next return from the settings
			// screen does not compare against stale values.
			bfSETTINGS = false;

			//keep screen awake
			set_window_awake(mDbHelper.isset_settings("Keep Shop screen awake", "C"));
			reQuery();
			break;


		case 999: //yes or no
			Bundle myZDATA = intent.getExtras();
			String currAns = "false";
			if (myZDATA != null) currAns = myZDATA.getString("TRUE");

			if (currAns.equals("true") || currAns.equals("back")) {
				exit_module();
			}

			break;

		case 191: //add to list
			int recipe_id = 0;
			if (notePadData != null) recipe_id = notePadData.getInt("ID");
			if (recipe_id > 0) {
				menu_add_recipe(recipe_id);
			} else {
				message("Add Recipe Cancelled!");
			}
			break;

		case 202: //popup price
			int pop_result;
			String remoteID = "";

			bfPopup = false;
			
			//set temp coupon
			mDbHelper.fillTempCoupons(CURRENT_SHOPLIST);

			vInt = 0;
			try {
				vInt = notePadData.getInt("IOID");
			} catch (Exception e) {
			}

			// Jump to the edited row only when the popup reports a different product id than the
			// one being edited; otherwise just re-run the current query so the list keeps its
			// position.
			if (vInt > 0  && vInt != loc_ioid) {
				fillData(vInt, false);
			} else {
				reQuery();
			}

			//display totals
			if (CURRENT_TAB == 103 ) {
				show_count_cart(-1);
			} else {
				show_count(-1);
			}

			if (bfSyncMode) 
				startShare();

			pop_result = 0;
			try {
				pop_result = notePadData.getInt("RETURN");
			} catch (Exception e) {
			}
			if (pop_result == 1) {
				send_list_one();
			} else if (pop_result == 2) {
				remoteID = "";
				try {
					remoteID = notePadData.getString("REMOVE_REC");
				} catch (Exception e) {
				}
				send_list_remove(remoteID);
			}
			break;

		case 203: //pop program store with barcode
			Bundle zDATA;
			if (resultCode == RESULT_OK) {
				zDATA = intent.getExtras();

				String vBar = "false";
				if (zDATA != null) vBar = zDATA.getString("TRUE");

				if (!vBar.equals("true")) return;

				Intent pinv = new Intent(this, setup_product.class);
				pinv.putExtra("run_mode", 1); //new
				pinv.putExtra("run_from", 6); //popup from popup price
				pinv.putExtra("barcode", loc_barcode);
				pinv.putExtra("run_category", CURRENT_CATEGORY);
				startActivityForResult(pinv, 6);		
			}

			break;

		case 71: //place basket in the cart
			zDATA = intent.getExtras();
			if (zDATA == null) {
				stock_the_cart(true, false);
			} else {
				String vDelete_images = zDATA.getString("TRUE");
				if (vDelete_images.equals("true")) {
					stock_the_cart(true, true);
				} else {
					stock_the_cart(true, false);
				}

			}
			break;

		case 72: //shop import
			bfPopupLoad = false;
			// The import notice is reset before the answer is read, so it is cleared even when the
			// user declines the import.
			mDbHelper.put_settings("NOTIFY_IMPORT", "0", "S");
			zDATA = intent.getExtras();
			if (zDATA == null) {
				vTxt = "false";
			} else {
				vTxt = zDATA.getString("TRUE");
			}
			if (vTxt.equals("true")) {
				notifyImport = "";
				notify_user(true);
				sync_restore_shoplist(vIMPORT_DATA);
			} 


			// Returns instead of break so the new-record refresh at the end never runs after an
			// import.
			return;

		case 91: //import from scan
			//scan return
			if (resultCode == RESULT_OK) {
				bfFromScan = true;
				// Scanned codes must be all digits; any other result is rejected with a message
				// instead of being looked up.
				loc_barcode = notePadData.getString("SCAN_RESULT"); 
				if (Utilities.isNumber(loc_barcode)) {
					findProduct_FromScan(loc_barcode);
				} else {
					message("Invalid barcode, please try again!");
				}

			} else if (resultCode == RESULT_CANCELED) {
				message("Scan cancelled!");
			}
			break;

		case 6: //return from new product
			if (resultCode == RESULT_OK) {
				new_id = intent.getExtras().getInt("NEW_ID");
				if (new_id > 0) {	
					reQuery();
				} else {
					bfRefresh = false;
				}
			} 
			break;

		case 1234:
			if (resultCode == RESULT_OK) {
				ArrayList<String> thingsYouSaid = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The recognizer sorts its matches by confidence, so only the first one is placed
				// in the search box.
				if (thingsYouSaid.size()>0) {
					etSearch.setText(thingsYouSaid.get(0));
					message(thingsYouSaid.get(0));
				}
			}
			break;

		}

		//refresh to the new record
		if (!bfRefresh) return;
		if (new_id == 0) return;
		
		fillData(new_id, false);
		

	}  

	private void display_scrollBars() {
		if (bfDisplayScrollbar) {
			findViewById(R.id.svTabs).setHorizontalScrollBarEnabled(true);
			findViewById(R.id.svToolbar).setHorizontalScrollBarEnabled(true);
		} else {
			findViewById(R.id.svTabs).setHorizontalScrollBarEnabled(false);
			findViewById(R.id.svToolbar).setHorizontalScrollBarEnabled(false);
		}
	}

	//********************************************************************
	//
	//unit price pop up
	//
	//********************************************************************
	private void popup_unit_price() {

		Intent nintent = new Intent(this, shop_popup_unit_price.class);   
		startActivity(nintent);
	}	

	private void load_saved_list(String saved_list) {
		String vStore;

		// An empty store filter loads the saved list for any store; otherwise the marker
		// "DoNotUse" is passed to the database helper.
		if (SEARCH_STORE.length() == 0)  {
			vStore = "Any Store";
		} else {
			vStore = "DoNotUse";
		}

		mDbHelper.db_load_savedlist(saved_list, CURRENT_SHOPLIST, vStore);

		if (saved_list.length() > 5) {
			if (saved_list.substring(0,5).equals("From ")) {
			}
		}

		fillData(-1, false);
		pb.setVisibility (View.GONE);		
	}	


	//********************************************************************
	//
	//shop pop up
	//
	//********************************************************************
	private void shop_pop() {
		int new_en = 0;

		Intent nintent = new Intent(this, shop_edit.class);   
		bfPopup = true;

		// On the stock tab the row id comes straight from the cursor and the stock popup is used;
		// other tabs send the product id and its catalog type to shop_edit.
		if (CURRENT_TAB == 104) {
			loc_id = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
			nintent = new Intent(this, shop_popup_stock.class); 
		} else {
			new_en = mDbHelper.dbio_ret_int("select prod_misc3   from products where _id = " + loc_ioid);
			nintent.putExtra("IOID", loc_ioid);
			nintent.putExtra("CATALOG_TYPE", new_en);
		}

		// Sharing is stopped while the popup is open; the 202 result case starts it again when
		// sync mode is on.
		stopShare();

		//always pass passed ID
		nintent.putExtra("ID", loc_id);
		startActivityForResult(nintent, 202);   

	}	


	//********************************************************************
	//
	//Price pop up
	//
	//********************************************************************	
	private void popupPrice() {

		//set the flag to invalid
		loc_new_ioid = 0;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.shop_popup_price);  
		dialog.setCancelable(true);
		dialog.show();
		//show keyboard		
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		TextView tvUnit = (TextView) dialog.findViewById(R.id.tvUnit);
		final EditText etStock = (EditText) dialog.findViewById(R.id.etStock);
		final EditText etUnit = (EditText) dialog.findViewById(R.id.etUnit);
		final CheckBox ckChecked = (CheckBox) dialog.findViewById(R.id.ckChecked);

		tvName = (TextView) dialog.findViewById(R.id.tvName);
		etPrice = (EditText) dialog.findViewById(R.id.etPrice);
		etExpires = (EditText) dialog.findViewById(R.id.etExpires);
		etQuantity = (EditText) dialog.findViewById(R.id.etQuantity);
		etSale = (EditText) dialog.findViewById(R.id.etSalePrice);
		
		
		etExpires.setOnLongClickListener(new View.OnLongClickListener() {  
			public boolean onLongClick(View v) {  
				imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
				popup_expire(77, loc_expires);
				return true;
			}
		});

		etSale.setOnLongClickListener(new View.OnLongClickListener() {  
			public boolean onLongClick(View v) {  
				imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
				popup_sale_price();
				return true;
			}
		});

		//always decimal for units
		etQuantity.addTextChangedListener(new TextWatcherQuantity());
		etStock.addTextChangedListener(new TextWatcherQuantity());

		if (!bfDisableMoneyFormat) {
			etPrice.addTextChangedListener(new TextWatcherCurrency()); 
			etSale.addTextChangedListener(new TextWatcherCurrency()); 
		} else {
			etPrice.addTextChangedListener(new TextWatcherQuantity()); 
			etSale.addTextChangedListener(new TextWatcherQuantity()); 
		}

		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btnEquiv = (Button) dialog.findViewById(R.id.btnEquiv);

		if (loc_primary_id > 0) btnEquiv.setVisibility(View.VISIBLE);

		loc_name = utils.add_pkg(loc_pkg, loc_weight, loc_name);
		tvName.setText(loc_name);
		etQuantity.setText(loc_squantity);
		etPrice.setText(loc_price);
		etSale.setText(loc_sale);
		etExpires.setText(loc_expires);
		etUnit.setText(loc_unit);
		etStock.setText(loc_squantity);
		// The row is marked as checked by default, since the user is entering a price for it.
		ckChecked.setChecked(true);

		btnEquiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Choosing an equivalent product may change loc_name, so the title is set again
				// from it.
				popupEquivProducts(1, loc_primary_id); //from shop
				tvName.setText(loc_name);
			}
		});


		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				double vFormat_qty    = mDbHelper.rDouble(etQuantity.getText().toString());
				String sQuantity = Double.toString(vFormat_qty); 

				double vFormat_price  = mDbHelper.rDouble(etPrice.getText().toString());
				String sPrice        = Double.toString(vFormat_price); 

				double vFormat_value = mDbHelper.rDouble(etSale.getText().toString());
				String sSale        =  Double.toString(vFormat_value);

				vFormat_value = mDbHelper.rDouble(etStock.getText().toString());
				String sStock = Double.toString(vFormat_value);

				vFormat_value = mDbHelper.rDouble(etUnit.getText().toString());
				String sUnit = Double.toString(vFormat_value);

				String checked = "";
				if (ckChecked.isChecked()) { checked = "V";} else {checked = "";}

				String expires = etExpires.getText().toString();

				// rDouble returns -1 for text it cannot parse, so a -1 keeps the dialog open.
				// Sale, stock and unit values are not checked this way.
				if (vFormat_qty == -1) {
					message("Invalid Price!");
				} else if (vFormat_price == -1) {
					message("Invalid Unit Price!");
				} else {
					set_popupPrice(loc_ioid, loc_new_ioid, sQuantity, sPrice, sSale, sStock, sUnit, expires, checked);
					imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
					dialog.dismiss();
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!bfSEARCHMODE) imm.hideSoftInputFromWindow(etPrice.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
	}	

	private void popup_expire(int resultCode, String vDate) { 
		Bundle myData = new Bundle();
		Intent nintent = new Intent(this, Utilities_datepicker.class); 	

		// The date is sent to the picker in database format, and the 77 result case converts the
		// returned date back for display. The resultCode parameter is not used; the request code
		// is always 77.
		myData.putString("DATE", utils.format_date(vDate, "to_db"));
		nintent.putExtras(myData);
		startActivityForResult(nintent, 77);
	}	

	private void popup_sale_price() {

		// The last choice shows the current quantity and price, for example "Buy 3 for 5.00" when
		// quantity is 3 and price is 5.00.
		popup_module(41, "Calculate Sale Type", new String[] {
				"Sale Amount",
				"Clear Sale Amount",
				"Buy 1 Get 1 Free",
				"Buy 2 Get 1 Free",
				"Buy 1 2nd 50% off",
				"Buy " +  etQuantity.getText().toString() + " for " + etPrice.getText().toString()}, 
				"", 0, false, false, false);

	}	

	private void popup_sale_price_pt2(int imode, String vWhat) {
		utils.set_sale_price(etPrice, etQuantity, etSale, vWhat);
	}	

	private void set_popupPrice(int vO1, int vO2, String vQty, String vPrice, String vSale,
			String vStock, String vUnit, String vExpires, String vChecked) {


		// The current product id is replaced by loc_new_ioid before the update; popupPrice resets
		// loc_new_ioid to 0, so unless an equivalent product was picked in between, loc_ioid
		// becomes 0 here.
		loc_ioid = loc_new_ioid;

		//use the new id when one is set
		if (vO2 > 0) vO1 = vO2;
		
		loc_squantity = vQty;
		loc_price = vPrice;
		loc_sale = vSale;
		loc_unit = vUnit;
		loc_expires = vExpires;
		loc_crossed = "V";
		loc_stock = vStock;

		// An empty expiry date is left as it is; only a filled date is converted to database
		// format.
		if (loc_expires.length() > 0) {
			loc_expires = utils.format_date(loc_expires, "todb");
		}


		// Missing values get defaults before the update: unit becomes "1", and sale and price
		// become empty.
		if (loc_unit == null) loc_unit = "1";
		if (loc_sale == null) loc_sale = "";
		if (loc_price == null) loc_price = "";

		loc_sale = ck_sale(loc_sale);

		//update shoppinglist
		mDbHelper.update_shoppinglist_price(loc_id, vO1, loc_squantity, loc_price, loc_sale, 
				loc_stock, loc_unit, loc_expires, vChecked);

		reQuery();
		show_count(0);

		send_list_one();

		if (bfReceiptEntry) show_count_cart(-1);

	}	

	private String ck_sale(String vSale) {
		String vNew_sale = "";
		double vDouble = 0;

		// The test reads the field loc_sale, not the vSale parameter; the only caller passes
		// loc_sale, so both hold the same value. A value of 0 or -1 from rDouble means no sale or
		// unreadable input, and the sale is stored as empty.
		vDouble = mDbHelper.rDouble(loc_sale);
		if (vDouble == 0 || vDouble == -1) {
			vNew_sale = "";
		} else { 
			vNew_sale = vSale;
		}

		return vNew_sale;
	}	


	private void setTaxRate() {

		// The four tax rates are read for the current shopping list; the 204 result case reloads
		// them before showing the list popup again.
		TAXRATE1 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 1);

		TAXRATE2 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 2);

		TAXRATE3 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 3);

		TAXRATE4 = mDbHelper.dbl_taxrate(CURRENT_SHOPLIST, 4);
	}



}
