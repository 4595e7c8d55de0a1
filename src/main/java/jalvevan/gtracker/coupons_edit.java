/*
 * Edits one coupon record. onCreate reads the ID, HOW and ADD_NAME extras, loads the row from the
 * coupons table when HOW is 2, and copies the loc_* fields into the widgets. calc_rec rebuilds the
 * derived savings fields from quantity, prices, coupon amount and savings type. save_rec reads the
 * widgets back into loc_* fields, normalizes the date and money values, writes through
 * dbio_coupons and finishes. Pickers open Utilities_popup through popup_module and come back
 * through popup_return with a RETURNTO code. The scanner, date picker, alert and picture screens
 * come back through onActivityResult by request code, and the loc_* fields are the state that
 * load, display, calc and save all share.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class coupons_edit extends Activity {
	/**
	 * Shared helper from myjdb.getInstance, opened in onCreate before use; every read, write,
	 * setting lookup and user message goes through it.
	 */
	private myjdb mDbHelper;
	private Utilities utils;
	private picUtilities picutils;
	/**
	 * Read from the PROKEY setting in initControls and handed to the picture screen in pic_manage.
	 */
	private boolean bfProKey = false;

	// SETUP VARIABLES
	private final int RET_POP_EXPIRE = 21;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; RET_OPTIONS is
	 * instead a RETURNTO code that comes back through popup_return.
	 */
	private static final int REMOVE_REC = 301;
	private static final int RET_OPTIONS = 19;
	/**
	 * These equal the option index plus one, because popup_return passes where + 1; the order of
	 * oitems in runOptions must match.
	 */
	private static final int M_DUPLICATE = 1;
	private static final int M_REMOVE = 2;
	private static final int M_HELP = 3;
	private static final int SCAN_RESULT = 12;
	private static final int LINK_PRODUCT = 11;
	/**
	 * Request code used when the category picker's Add/Edit entry opens setup_lcat.
	 */
	static final int RETURN_FROM_ADDCAT = 102;
	private static final int RETURN_FROM_PICTURE = 9010;

	// LOCAL VARIABLES
	private int new_rec = 0; /* 2 = Edit Record */
	/**
	 * True only after load_rec finds the row; save_rec inserts when false and updates loc_id when
	 * true, and the Duplicate option clears it.
	 */
	private boolean bf_FOUNDREC = false;
	/**
	 * The ID extra, or 0 when no extras were passed; it keys deletion, product linking and picture
	 * lookup.
	 */
	private int loc_id = 0;
	private String loc_store = "";
	private int loc_ctype = 0;
	private int loc_type = 0;
	private String loc_category = "";
	private String loc_ccategory = "";
	/**
	 * Defaults to one unit when no record is loaded.
	 */
	private String loc_quantity = "1";
	private String loc_vendor = "";
	private String loc_brand = "";
	private String loc_item = "";
	private String loc_size = "";
	private String loc_descript = "";
	private String loc_notes = "";
	private String loc_origprice = "";
	private String loc_saleprice = "";
	private String loc_qtyneeded = "";
	private String loc_cpnamt = "";
	private String loc_aftcoupon = "";
	private String loc_totsave = "";
	private String loc_totpct = "";
	/**
	 * Flag columns (double, stackable, active) hold "V" when checked and "" otherwise, as
	 * get_fields and save_rec write them; display_rec turns them back with setckVal.
	 */
	private String loc_double = "";
	private String loc_stackable = "";
	private String loc_limit = "";
	private String loc_required = "";
	private String loc_date_added = "";
	private String loc_date_expire = "";
	private String loc_barcode = "";
	private String loc_crossed = "";
	private String loc_active = "";
	private String loc_misc1 = "";
	private String loc_misc2 = "";
	private String loc_misc3 = "";

	/**
	 * Picker entries, cleared and rebuilt on every popup call.
	 */
	private ArrayList<String> VOPTIONS = new ArrayList<String>();
	/**
	 * Current value of the field being picked, sent to the picker as its default.
	 */
	private String last_pop = "";
	/**
	 * Extra entries added when the option digit 9 appears; POP_COUNT says how many of them are
	 * used.
	 */
	String[] POP_OPTIONS = new String[10];
	int POP_COUNT = 0;
	/**
	 * Picture key prefix; pic_init changes it to "NONE" when the picture toolbar setting is off.
	 */
	private String PIC_PREFIX = "cpn";
	/**
	 * Saved and restored under DISPLAY_PICTURE and updated by each picutils.displayPic call.
	 */
	private boolean bfPictureIsVisible = false;
	/**
	 * Set from the setting, or forced on when the database reports zero decimal places; when true,
	 * no currency watchers are attached.
	 */
	private boolean bfDisableMoneyFormat = false;
	/**
	 * Decimal places from the database; when it is 0, calc_rec leaves its formatted strings empty.
	 */
	private int vDPLACES = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_edit);

		// The helper must be opened here because initControls reads settings from it straight
		// away.
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		picutils = new picUtilities(this);

		// Get data passed in
		Bundle b = getIntent().getExtras();
		// Without extras, loc_id and new_rec stay 0, so nothing is loaded and saving inserts a new
		// record.
		if (b != null) {
			loc_id = b.getInt("ID");
			new_rec = b.getInt("HOW");
			loc_item = b.getString("ADD_NAME");
		}

		// initControls must come first because display_rec writes into the views it finds;
		// pic_init inside it already sees loc_id from the extras.
		initControls();
		if (new_rec == 2) {
			load_rec();
		}
		display_rec();

		// Restored after display_rec has already called pic_hide, so the saved visibility takes
		// effect at the next pic_hide call.
		if (savedInstanceState != null) {
			bfPictureIsVisible = savedInstanceState
					.getBoolean("DISPLAY_PICTURE");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Only picture visibility is kept here; the record fields are rebuilt from the extras and
		// the database in onCreate.
		bundle.putBoolean("DISPLAY_PICTURE", bfPictureIsVisible);
	}

	// Variable references
	private TextView tv_Type;
	private Button btnStore;
	private Button btnLeft;
	private Button btnRight;
	private Button btnCalc;
	private Button btnTitle;
	private Button btnType;
	private Button btnCType;
	private Button btnItem;
	private Button btnCategory;
	private EditText et_Quantity;
	private EditText et_Item;
	private EditText et_Size;
	private CheckBox ck_Double;
	private CheckBox ck_Stackable;
	private EditText et_OrigPrice;
	private EditText et_SalePrice;
	private EditText et_QtyNeeded;
	private EditText et_CpnAmt;
	private EditText et_AfterCpn;
	private EditText et_TotalSave;
	private EditText et_TotalPct;
	private EditText et_TotalRegPrice;
	private EditText et_TotalCpnPrice;
	private EditText et_Notes;
	private EditText et_DateExpire;
	private EditText et_Barcode;
	private Button btnScan;
	private CheckBox ckActive;
	private ImageView ivPicture;

	private void initControls() {
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
		bfDisableMoneyFormat = mDbHelper.isset_settings(
				"Disable Automatic Money Format", "C");
		vDPLACES = mDbHelper.get_decimal_places();
		// With zero decimal places, automatic money formatting is turned off whatever the setting
		// says.
		if (vDPLACES == 0) {
			bfDisableMoneyFormat = true;
		}

		// Action buttons
		btnTitle = (Button) findViewById(R.id.btnTitle);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exit_module();
			}
		});
		btnRight = (Button) findViewById(R.id.btnOk);
		btnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				save_rec();
			}
		});
		// A value of 0 is View.VISIBLE.
		btnRight.setVisibility(0);
		btnTitle.setText("Edit Coupon");
		btnTitle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.zgrad_coupon));
		btnScan = (Button) findViewById(R.id.btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				scanBarcode();
			}
		});
		btnCalc = (Button) findViewById(R.id.btnCalc);
		btnCalc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Passing true writes the after-coupon, total-save and percent fields and lets
				// calc_rec show its warnings.
				calc_rec(true);
			}
		});
		// popup buttons
		btnType = (Button) findViewById(R.id.btnType);
		btnType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_type();
			}
		});
		btnCType = (Button) findViewById(R.id.btnCType);
		btnCType.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_ctype();
			}
		});
		Button btnOptions = (Button) findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(0);
			}
		});

		// Field entry items
		tv_Type = (TextView) findViewById(R.id.tvType);
		et_Quantity = (EditText) findViewById(R.id.etQuantity);
		et_Item = (EditText) findViewById(R.id.etItem);
		et_Size = (EditText) findViewById(R.id.etSize);
		ck_Double = (CheckBox) findViewById(R.id.ckDouble);
		ck_Stackable = (CheckBox) findViewById(R.id.ckStack);
		et_OrigPrice = (EditText) findViewById(R.id.etOrigPrice);
		et_SalePrice = (EditText) findViewById(R.id.etSalePrice);
		et_QtyNeeded = (EditText) findViewById(R.id.etQtyNeeded);
		et_CpnAmt = (EditText) findViewById(R.id.etCpnAmt);
		et_AfterCpn = (EditText) findViewById(R.id.etAfterCpn);
		et_TotalSave = (EditText) findViewById(R.id.etTotalSave);
		et_TotalPct = (EditText) findViewById(R.id.etTotalPct);
		et_TotalRegPrice = (EditText) findViewById(R.id.etTotalRegPrice);
		et_TotalCpnPrice = (EditText) findViewById(R.id.etTotalCpnCost);
		et_Notes = (EditText) findViewById(R.id.xmlNotes);
		et_Barcode = (EditText) findViewById(R.id.xmlBarcode);
		et_DateExpire = (EditText) findViewById(R.id.xmlDateExpires);
		ckActive = (CheckBox) findViewById(R.id.cbActive);
		// Popup fields
		btnStore = (Button) findViewById(R.id.btnStore);
		btnStore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Option 9 with POP_COUNT 1 puts one blank entry first, followed by every distinct
				// lstore_name; "1 = 1 " matches all rows.
				last_pop = loc_store;
				POP_OPTIONS[0] = " ";
				POP_COUNT = 1;
				popup(POP_STORE, 9, "Store", "lstore_name", "lstore",
						"1 = 1 ");
			}
		});
		btnCategory = (Button) findViewById(R.id.btnCat);
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				last_pop = loc_category;
				// Option 0 matches no digit case, so only categories with lcat_misc1 = 0 are
				// listed.
				POP_OPTIONS[0] = "";
				POP_COUNT = 1;
				popup(POP_CATEGORY, 0, "Category", "lcat_category", "lcat",
						"lcat_misc1 = 0 ");
			}
		});
		btnItem = (Button) findViewById(R.id.btnItem);
		btnItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				last_pop = loc_item;
				// Option 23 puts "Clear" then "Cancel" above the distinct item names from all
				// coupons.
				popup(POP_ITEM, 23, "Item", "coupons_item", "coupons", "1 = 1 ");
			}
		});
		View btnExpires = findViewById(R.id.btnExpires);
		btnExpires.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Sends the date as shown; popup_expire converts it to database format first.
				popup_expire(RET_POP_EXPIRE, et_DateExpire.getText().toString()
						.trim());
			}
		});
		View btnLink = findViewById(R.id.btnLink);
		btnLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				link_products();
			}
		});
		// This setting decides whether the picture buttons show and which PIC_PREFIX is used.
		pic_init(mDbHelper.isset_settings("Display Picture Toolbar", "C"));
		// Add CurrencyFormats
		if (!bfDisableMoneyFormat) {
			et_OrigPrice.addTextChangedListener(new TextWatcherCurrency());
			et_CpnAmt.addTextChangedListener(new TextWatcherCurrency());
			et_SalePrice.addTextChangedListener(new TextWatcherCurrency());
			et_AfterCpn.addTextChangedListener(new TextWatcherCurrency());
			et_TotalSave.addTextChangedListener(new TextWatcherCurrency());
			et_TotalRegPrice.addTextChangedListener(new TextWatcherCurrency());
			et_TotalCpnPrice.addTextChangedListener(new TextWatcherCurrency());
		}
	}

	// *************************************************************
	// OPTIONS/NAVIGATION
	// *************************************************************

	// pickers
	private void popup_type() {
		// coupon_array(2, "") supplies the savings type labels, and the pick returns as POP_TYPE
		// to set_type.
		String[] data_array = utils.coupon_array(2, "");
		popup_module(POP_TYPE, "Savings Type", data_array, "", false);
	}

	private void popup_ctype() {
		// coupon_array(1, "") supplies the coupon type labels, and the pick returns as POP_CTYPE
		// to set_ctype.
		String[] data_array = utils.coupon_array(1, "");
		popup_module(POP_CTYPE, "Coupon Type", data_array, "", false);
	}

	private void runOptions(int pick) {
		String[] oitems = { "Duplicate", "Remove", "Help" };
		// The material style is requested unless Shop.vINTERFACE is 2.
		popup_module(RET_OPTIONS, "Select Option", oitems, "",
				Shop.vINTERFACE != 2);
	}

	private void runOptions_pt2(int pick) {
		switch (pick) {
		// Nothing is copied here: clearing the flag makes the next save_rec insert the displayed
		// fields as a new record instead of updating loc_id.
		case M_DUPLICATE:
			bf_FOUNDREC = false;
			message("Save record to duplicate!");
			break;
		case M_REMOVE:
			remove_rec(false);
			break;
		case M_HELP:
			menu_help();
			break;
		}
	}

	private void menu_help() {
		Intent I = new Intent(this, help.class);
		I.putExtra("HHOW", 1);
		I.putExtra("HFILE", "h_coupons_edit");
		I.putExtra("HTITLE", "Edit Coupon");
		startActivity(I);
	}

	/**
	 * Runs in two phases: false starts the zalert confirmation and returns, and true comes from
	 * onActivityResult after the user confirms.
	 */
	private void remove_rec(boolean bfOver) {
		if (!bfOver) {
			Intent I = new Intent(this, zalert.class);
			I.putExtra("alert_how", 2);
			I.putExtra("alert_string", "Remove Coupon?");
			startActivityForResult(I, REMOVE_REC);
			return;
		}

		// Link rows in couponslink and couponsplink that point at this coupon are deleted before
		// the coupon row.
		mDbHelper.dbio_delete_all("couponslink", "cpl_cpn_link = " + loc_id);
		mDbHelper.dbio_delete_all("couponsplink", "cplp_cpn_link = " + loc_id);
		mDbHelper.dbio_delete("coupons", loc_id);
		message("Coupon removed!");

		exit_module();
	}

	/**
	 * The LINK_PRODUCT result is received in onActivityResult but takes no action.
	 */
	private void link_products() {
		Intent I = new Intent(this, coupons_link_prod.class);
		I.putExtra("ID", loc_id);
		I.putExtra("NAME", loc_item);
		startActivityForResult(I, LINK_PRODUCT);
	}

	/**
	 * If no row is found, the fields keep their defaults and bf_FOUNDREC stays false, so a later
	 * save inserts.
	 */
	private void load_rec() {
		long id = loc_id;
		Cursor cursor = mDbHelper.dbio_get("coupons", id);

		if (cursor != null && cursor.moveToFirst()) {

			loc_store = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_store")));
			loc_type = cursor.getInt(cursor.getColumnIndexOrThrow("coupons_type"));
			// The category is stored as a numeric ID and turned into its name below; save_rec
			// converts it back with dbl_category.
			int loc_cat = cursor.getInt(cursor.getColumnIndexOrThrow("coupons_category"));
			loc_ctype = cursor.getInt(cursor.getColumnIndexOrThrow("coupons_ccategory"));
			loc_quantity = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_quantity")));
			loc_vendor = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_vendor")));
			loc_brand = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_brand")));
			loc_item = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_item")));
			loc_size = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_size")));
			loc_descript = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_descript")));
			loc_notes = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_notes")));
			loc_origprice = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_origprice")));
			loc_saleprice = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_saleprice")));
			loc_qtyneeded = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_qtyneeded")));
			loc_cpnamt = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_cpnamt")));
			loc_aftcoupon = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_aftcoupon")));
			loc_totsave = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_totsave")));
			loc_totpct = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_totpct")));
			loc_double = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_double")));
			loc_stackable = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_stackable")));
			loc_limit = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_limit")));
			loc_required = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_required")));
			loc_date_added = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_date_added")));
			loc_date_expire = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_date_expire")));
			loc_barcode = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_barcode")));
			loc_crossed = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_crossed")));
			loc_active = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_active")));
			loc_misc1 = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_misc1")));
			loc_misc2 = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_misc2")));
			loc_misc3 = (cursor.getString(cursor.getColumnIndexOrThrow("coupons_misc3")));

			// Translate category ID to its name
			loc_category = mDbHelper.dbl_category_name(loc_cat);
			bf_FOUNDREC = true;
			// Converts the database date to display form; save_rec does the reverse with "to_db".
			loc_date_expire = utils.format_date(loc_date_expire, "from_db");

		}
		cursor.close();
	}

	/**
	 * calc_rec(false) at the end refreshes the total price fields but keeps the loaded
	 * after-coupon, save and percent values, unless the regular price is zero, which clears them.
	 */
	private void display_rec() {
		btnStore.setText(loc_store);
		btnCategory.setText(loc_category);
		et_Item.setText(loc_item);
		et_Size.setText(loc_size);
		ck_Double.setChecked(mDbHelper.setckVal(loc_double));
		ck_Stackable.setChecked(mDbHelper.setckVal(loc_stackable));
		et_Quantity.setText(loc_quantity);
		et_QtyNeeded.setText(loc_qtyneeded);
		et_DateExpire.setText(loc_date_expire);
		et_OrigPrice.setText(loc_origprice);
		display_type();
		et_CpnAmt.setText(loc_cpnamt);
		et_SalePrice.setText(loc_saleprice);
		et_Notes.setText(loc_notes);
		et_Barcode.setText(loc_barcode);
		et_AfterCpn.setText(loc_aftcoupon);
		et_TotalSave.setText(loc_totsave);
		et_TotalPct.setText(loc_totpct);
		display_ctype();
		ckActive.setChecked(mDbHelper.setckVal(loc_active));

		// Calc
		calc_rec(false);
		pic_hide();
	}

	private void display_type() {

		String typ = utils.coupon_get_name(loc_type);
		tv_Type.setText(typ);
	}

	private void display_ctype() {

		// A type of 0 becomes 10 before lookup, and because loc_ctype itself changes, a save
		// stores 10.
		if (loc_ctype == 0) {
			loc_ctype = 10;
		}

		String typ = utils.coupon_get_name(loc_ctype);
		btnCType.setText(typ);
	}

	/**
	 * Only typed fields and the two checkboxes are read here; store, category and the two types
	 * are set as they are picked, and the active flag is read in save_rec.
	 */
	private void get_fields() {
		loc_quantity = et_Quantity.getText().toString().trim();
		loc_item = et_Item.getText().toString().trim();
		loc_size = et_Size.getText().toString().trim();
		loc_notes = et_Notes.getText().toString().trim();
		loc_origprice = et_OrigPrice.getText().toString().trim();
		loc_saleprice = et_SalePrice.getText().toString().trim();
		loc_qtyneeded = et_QtyNeeded.getText().toString().trim();
		loc_cpnamt = et_CpnAmt.getText().toString().trim();
		loc_aftcoupon = et_AfterCpn.getText().toString().trim();
		loc_totsave = et_TotalSave.getText().toString().trim();
		loc_totpct = et_TotalPct.getText().toString().trim();
		loc_date_expire = et_DateExpire.getText().toString().trim();
		loc_barcode = et_Barcode.getText().toString().trim();
		if (ck_Double.isChecked()) {
			loc_double = "V";
		} else {
			loc_double = "";
		}
		if (ck_Stackable.isChecked()) {
			loc_stackable = "V";
		} else {
			loc_stackable = "";
		}

	}

	private void save_rec() {
		get_fields();

		// id is never reassigned, so the success message and exit always follow the dbio_coupons
		// call.
		long id = 1;
		boolean bfNewRecord = !bf_FOUNDREC;
		// Turns the category name back into its ID for storage.
		String loc_cat = Integer.toString(mDbHelper
				.dbl_category(loc_category));

		// Check to see if date is valid
		String date = utils.format_date(loc_date_expire, "to_db");
		if (date.equals("ERROR")) {
			message("Invalid expire date! MM-DD-YYYY format!");
			return;
		}
		loc_date_expire = date;

		// Default total savings to the coupon amount
		if (loc_totsave.equals("")) {
			loc_totsave = loc_cpnamt;
		}

		// Money format
		loc_origprice = utils.fmtDecimal(2, loc_origprice);
		loc_saleprice = utils.fmtDecimal(2, loc_saleprice);
		loc_cpnamt = utils.fmtDecimal(2, loc_cpnamt);
		loc_aftcoupon = utils.fmtDecimal(2, loc_aftcoupon);
		loc_totsave = utils.fmtDecimal(2, loc_totsave);

		// check box check
		if (ckActive.isChecked()) {
			loc_active = "V";
		} else {
			loc_active = "";
		}

		// A percent that myjdb.isNumber rejects is stored as empty.
		if (!myjdb.isNumber(loc_totpct)) {
			loc_totpct = "";
		}

		// bfNewRecord chooses insert or update of loc_id; the numeric type goes through
		// utils.rsInt.
		mDbHelper.dbio_coupons(bfNewRecord, loc_id, loc_store,
				utils.rsInt(loc_type), loc_cat, loc_ctype, loc_quantity,
				loc_vendor, loc_brand, loc_item, loc_size, loc_descript,
				loc_notes, loc_origprice, loc_saleprice, loc_qtyneeded,
				loc_cpnamt, loc_aftcoupon, loc_totsave, loc_totpct,
				loc_double, loc_stackable, loc_limit, loc_required,
				loc_date_added, loc_date_expire, loc_barcode, loc_crossed,
				loc_active, loc_misc1, loc_misc2, loc_misc3);

		if (id > 0) {
			message("Record saved!");
			exit_module();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extras;
		String strReturn = "cancel";
		// The picture state is applied again for every screen that returns.
		pic_hide();

		// If intent is null, getExtras throws; the exception is caught and extras becomes null.
		try {
			extras = intent.getExtras();
		} catch (Exception e) {
			extras = null;
		}

		switch (requestCode) {
		case SCAN_RESULT:
			// Missing extras throw inside the try, and the barcode field is left unchanged.
			try {
				String tempStr = extras.getString("SCAN_RESULT");
				// Store in barcode
				et_Barcode.setText(tempStr);
			} catch (Exception e) {

			}
			break;
		case RET_POP_EXPIRE: // Select by date
			if (extras == null) {
				break;
			}
			// An empty DATE leaves the field as it was; otherwise the date is converted to display
			// form.
			strReturn = utils.vS(extras.getString("DATE"));
			if (strReturn.length() > 0) {
				strReturn = utils.format_date(strReturn, "from_db");
				et_DateExpire.setText(strReturn);
			}
			break;
		case REMOVE_REC:
			// Only the string "true" under the key TRUE triggers deletion; without extras,
			// strReturn stays "cancel".
			extras = intent.getExtras();
			strReturn = "cancel";
			if (extras != null) {
				strReturn = extras.getString("TRUE");
			}
			if (strReturn.equals("true")) {
				remove_rec(true);
			}
			break;
		case RETURN_FROM_PICTURE:
			// A picture may have been added or removed, so button visibility is worked out again
			// before redisplaying.
			pic_prep();
			pic_hide();
			break;
		case LINK_PRODUCT:
			break;
		}
	}

	/**
	 * setPopup compares returned text with these labels, so a table value that equals a label acts
	 * as that label.
	 */
	static final String POP_CANCEL = "Cancel";
	static final String POP_ADD = "Add/Edit item";
	static final String POP_CLEAR = "Clear";
	static final String POP_ANY = "Any";
	static final String POP_ALL = "All";

	// POPUP STUFF
	static final int POP_STORE = 1;
	/**
	 * RETURNTO codes sent to the picker and routed by popup_return; they must not equal
	 * RET_OPTIONS (19) or each other.
	 */
	static final int POP_TYPE = 2;
	static final int POP_CATEGORY = 3;
	static final int POP_CTYPE = 12;
	static final int POP_ITEM = 5;

	// Options 1=Add/Edit, 2=Clear, 3=Cancel, 4=Any, 5=All
	// 9=Comes from passed in array
	// Table only appears after other fields
	private void popup(int returnTo, int options, String title, String field,
			String table, String qualifier) {
		// Each decimal digit of options adds entries in digit order; for example, 23 gives Clear
		// then Cancel, and 9 adds the first POP_COUNT entries of POP_OPTIONS.
		String strOptions = Integer.toString(options);
		// The "distinct " prefix makes each value appear once, and the column is still looked up
		// by its bare name.
		String tField = "distinct " + field;

		if (qualifier.length() == 0) {
			qualifier = "1=1";
		}

		int pos = 0;
		String troption = "";
		VOPTIONS.clear();

		while (pos < strOptions.length()) {
			troption = strOptions.substring(pos, pos + 1);
			if (troption.equals("1")) {
				VOPTIONS.add(POP_ADD);
			} else if (troption.equals("2")) {
				VOPTIONS.add(POP_CLEAR);
			} else if (troption.equals("3")) {
				VOPTIONS.add(POP_CANCEL);
			} else if (troption.equals("4")) {
				VOPTIONS.add(POP_ANY);
			} else if (troption.equals("5")) {
				VOPTIONS.add(POP_ALL);
			}
			if (troption.equals("9")) {
				for (int i = 0; i < POP_COUNT; i++) {
					VOPTIONS.add(POP_OPTIONS[i]);
				}
			}
			pos++;
		}

		// table should not be empty
		if (!table.equals("")) {
			Cursor c = mDbHelper.dbio_select(tField, table, qualifier, " 1");
			int colID = c.getColumnIndexOrThrow(field);
			if (c.moveToFirst()) {
				do {
					String strVal = c.getString(colID);
					VOPTIONS.add(strVal);
				} while (c.moveToNext());
			}
			c.close();
		}

		// Now send to pop_up
		String[] data_array = VOPTIONS.toArray(new String[VOPTIONS.size()]);
		// popup_module starts the picker without a request code, so the choice does not come back
		// through onActivityResult.
		popup_module(returnTo, title, data_array, last_pop, false);

	}

	private void setPopup(int where, int ret, int pos, String strVal) {
		// "Clear" stores an empty string, "Cancel" changes nothing, and "Add/Edit item" on the
		// category picker also opens setup_lcat.
		if (strVal.equals(POP_CLEAR)) {
			strVal = "";
		} else if (strVal.equals(POP_CANCEL)) {
			return;
		} else if (strVal.equals(POP_ADD) && where == POP_CATEGORY) { // Setup
																		// Category
			Intent I = new Intent(this, setup_lcat.class);
			I.putExtra("run_mode", 1);
			startActivityForResult(I, RETURN_FROM_ADDCAT);
		}
		if (where == POP_STORE) {
			btnStore.setText(strVal);
			loc_store = strVal;
		} else if (where == POP_CATEGORY) {
			btnCategory.setText(strVal);
			loc_category = strVal;
		} else if (where == POP_ITEM) {
			et_Item.setText(strVal);
			loc_item = strVal;
		}
	}

	
	/**
	 * returnTo is the code given to popup_module, where is the zero-based index of the choice, and
	 * strVal is its text.
	 */
	protected void popup_return(int returnTo, int where, String strVal) {
		switch (returnTo) {
		case POP_TYPE: // pick list
			set_type(returnTo, 0, where, strVal);
			break;
		case POP_CTYPE: // pick list
			set_ctype(returnTo, 0, where, strVal);
			break;
		case RET_OPTIONS:
			runOptions_pt2(where + 1);
			break;
		default:
			setPopup(returnTo, returnTo, where, strVal);
			break;
		}
	}

	private void set_type(int ret, int opts, int pick, String strReturn) {
		// Maps the label back to its numeric type, then recalculates because the savings formula
		// depends on loc_type.
		loc_type = utils.coupon_get_type(strReturn);
		tv_Type.setText(strReturn);
		calc_rec(true);
	}

	private void set_ctype(int ret, int opts, int pick, String strReturn) {
		loc_ctype = utils.coupon_get_type(strReturn);
		// Coupon type does not take part in calc_rec, so nothing is recalculated.
		btnCType.setText(strReturn);
	}

	// ******************************************************************
	// CALC STUFF
	private void calc_rec(boolean bf) {
		// Reads the widgets first so it always works from what is on screen; prices are parsed
		// with rDouble.
		get_fields();
		double qty = mDbHelper.rDouble(loc_qtyneeded);
		double orig = mDbHelper.rDouble(loc_origprice);
		double sale = mDbHelper.rDouble(loc_saleprice);
		double cpn = mDbHelper.rDouble(loc_cpnamt);

		// Must have orig_price
		if (orig == 0) {
			et_TotalRegPrice.setText("");
			et_TotalRegPrice.setText("");
			et_AfterCpn.setText("");
			et_TotalSave.setText("");
			et_TotalPct.setText("");
			if (bf) {
				message("Calculations only valid if Regular Price is entered!");
			}
			return;
		}
		// A quantity of zero becomes 1 and is written back into the field.
		if (qty == 0.0) {
			et_QtyNeeded.setText("1");
			qty = 1;
		}
		// If there is no sale price, use regular
		if (!(sale > 0)) {
			sale = orig;
		}
		if (sale == 0) {
			sale = 1;
		}

		// Savings
		double afcoup = 0;
		double after = 0;
		// Dollar coupon: with sale 3, qty 2, coupon 1 and regular 4, after = 6 - 1 = 5, afcoup =
		// 2, amt = 8, tot = 3, pct = 37.5. A coupon above the regular price stops with a message
		// and leaves the outputs as they were.
		if (loc_type == 0) { // Dollar
			if (cpn > orig) {
				message("Coupon cannot be more then price.");
				return;
			}
			after = sale * qty;
			after = after - cpn; // Via Dollar
			afcoup = sale - cpn;
		} else if (loc_type == 1) { // Percent
			afcoup = orig;
			afcoup = afcoup - (cpn * orig);
			after = afcoup * qty;
		} else if (loc_type == 2) { // 2 for 1
			if ((qty % 2) != 0) {
				qty = qty + 1;
				message("Qty Needed changed to " + qty);
			}
			String strQty = mDbHelper.fmt(0, qty);
			et_QtyNeeded.setText(strQty);
			afcoup = orig;
			afcoup = afcoup / 2;
			after = afcoup * qty;
			if (vDPLACES != 0) {
				strQty = utils.fmt(vDPLACES, afcoup);
			} else {
				strQty = fmt(2, afcoup);
			}
			et_CpnAmt.setText(strQty);
			et_SalePrice.setText("");
		} else if (loc_type == 3) { // Buy 1 Get 1 for 50%
			if ((qty % 2) != 0) {
				qty = qty + 1;
				message("Qty changed to " + qty);
			}
			String strQty = mDbHelper.fmt(0, qty);
			et_QtyNeeded.setText(strQty);
			afcoup = orig;
			afcoup = afcoup - (orig * .25); // 25% less for each
			after = afcoup * qty;
			Double db = orig - afcoup;
			if (vDPLACES != 0) {
				strQty = utils.fmt(vDPLACES, db.doubleValue());
			} else {
				strQty = fmt(2, db.doubleValue());
			}
			et_CpnAmt.setText(strQty);
			et_SalePrice.setText("");
		}
		// amt is the regular cost of the whole quantity, and tot is the difference from the
		// after-coupon total.
		double amt = qty * orig; // No coupon
		double tot = amt - after; // How much saved
		double pct = 0;
		if (loc_type == 2) { // no calculation is done
			pct = 50;
		} else if (loc_type == 3) {
			pct = 25;
		} else {
			pct = 1 - (after / amt);
			pct = pct * 100;
		}
		// Drops NaN and extreme percentages rather than displaying them.
		if (Double.isNaN(pct) || pct > 1000) {
			pct = 0;
		}

		String strAfter = "";
		String strSave = "";
		String strCpn = "";
		String str = "";

		// When vDPLACES is 0 these strings stay empty, so the total fields below are blanked.
		if (vDPLACES != 0) {
			str = utils.fmt(vDPLACES, afcoup);
			strAfter = str;
			str = utils.fmt(vDPLACES, tot);
			strSave = str;
			str = utils.fmt(vDPLACES, after);
			strCpn = str;
			str = utils.fmt(vDPLACES, amt);

		}
		// Only the explicit recalculation paths overwrite the after-coupon, save and percent
		// fields; the totals are written every time.
		if (bf) {
			et_AfterCpn.setText(strAfter);
			et_TotalSave.setText(strSave);
			strAfter = fmt(0, pct);
			et_TotalPct.setText(strAfter + "%");
		}
		et_TotalRegPrice.setText(str);
		et_TotalCpnPrice.setText(strCpn);

	}

	// SCANNING
	private void scanBarcode() {
		Intent I = new Intent(this, scanner.class);
		startActivityForResult(I, SCAN_RESULT);
	}

	// *************************************************************
	// GENERAL FUNCTIONS
	// *************************************************************
	private String fmt(int i, double f) {
		// roundStr does not affect the result; a nonzero i is raised by 2 before the fmtDecimalD
		// call, so fmt(2, x) asks for 4 places.
		String roundStr = "0.0000000000";
		if (i != 0) {
			i = i + 2;
			roundStr = roundStr.substring(1, i);
		}
		return utils.fmtDecimalD(i, f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so keys other than menu and back are consumed as well.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;
		case KeyEvent.KEYCODE_BACK:
			exit_module();
			break;
		}
		return true;
	}

	public void exit_module() {
		// Finishes without saving; save_rec and remove_rec call this after their writes.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private void message(String strMsg) {
		// All user messages are routed through the database helper.
		mDbHelper.message(strMsg);
	}

	// *************************************************************
	// POPUP
	// *************************************************************
	private void popup_expire(int RETURN, String inputDate) {
		// Converts the displayed date to database form for the picker, and the chosen DATE comes
		// back through onActivityResult.
		Bundle b = new Bundle();

		Intent I = new Intent(this, Utilities_datepicker.class);
		inputDate = utils.format_date(inputDate, "to_db");
		b.putString("DATE", inputDate);
		I.putExtras(b);
		startActivityForResult(I, RETURN);
	}

	private void popup_module(int returnTo, String title, String[] data_array,
			String defValue, boolean bf_Material) {
		// The helper is given this activity before the picker starts; MODULE and RETURNTO go with
		// each request.
		mDbHelper.write_context(this);
		Intent I = new Intent(this, Utilities_popup.class);
		I.putExtra("TITLE", title);
		I.putExtra("DATA_ARRAY", data_array);
		I.putExtra("DEFAULT", defValue);
		I.putExtra("MODULE", 205);
		I.putExtra("RETURNTO", returnTo);
		if (bf_Material) {
			I.putExtra("MATERIAL_DESIGN", 2);
		}
		startActivity(I);
	}

	// ************************************************************* END
	// POPUP
	// *************************************************************

	// PICTURE CONTROLS
	private void pic_init(boolean bfDisplay) {
		// With the toolbar off, the buttons are hidden and the prefix becomes "NONE".
		if (!bfDisplay) {
			findViewById(R.id.llPicButtons).setVisibility(View.GONE);
			PIC_PREFIX = "NONE";
		}

		ivPicture = (ImageView) findViewById(R.id.ivPicture);

		// Manage Picture
		View btnManagePic = findViewById(R.id.btnManagePic);
		btnManagePic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pic_manage(4);
			}
		});
		// display picture
		View btnPic = findViewById(R.id.btnPicture);
		btnPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pic_hide();
			}
		});

		pic_prep();
	}

	private void pic_prep() {
		// A non-empty result from isPicAvailable shows both picture buttons; otherwise only the
		// display button is hidden.
		if (picutils.isPicAvailable(loc_id, PIC_PREFIX).length() > 0) {
			findViewById(R.id.btnPicture).setVisibility(View.VISIBLE);
			findViewById(R.id.btnManagePic).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnPicture).setVisibility(View.GONE);
		}
	}

	private void pic_hide() {
		// displayPic returns the new visibility, which is kept so that onSaveInstanceState saves
		// it.
		bfPictureIsVisible = picutils.displayPic(bfPictureIsVisible,
				ivPicture, PIC_PREFIX, loc_id);
	}

	private void pic_manage(int how) {
		// If prep_pic fails, the picture screen is not opened.
		if (!picutils.prep_pic()) {
			return;
		}
		// The ACTION value comes from the caller, which is 4 for the manage button.
		String strTitle = picutils.get_Picture(loc_id, PIC_PREFIX);
		Intent i = new Intent(this, picControl.class);
		i.putExtra("PICTURE", strTitle);
		i.putExtra("ACTION", how);
		i.putExtra("PROKEY", bfProKey);
		startActivityForResult(i, RETURN_FROM_PICTURE);
	}

}
