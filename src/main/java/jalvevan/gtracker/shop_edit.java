/*
 * Edits one shopping-list entry for a product, or prepares a new entry when the product is not yet
 * on the active list. onCreate reads settings and intent extras, then calls initControls,
 * show_fields, load_rec and display_rec in that order. load_rec and load_prices fill the many loc_
 * and pr_ fields from the database, and display_rec copies them into the widgets. run_save and
 * save_rec read the widgets back, validate them, update or insert the row, and exit_module returns
 * a result bundle to the caller. Sub-screens started for a result come back through
 * onActivityResult by request code, while list popups send their choice to popup_return by return
 * id.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class shop_edit extends Activity {

    /**
     * Request codes used with startActivityForResult and matched in onActivityResult. The RET_POP_
     * values instead travel to the popup screen as RETURNTO and are matched in popup_return.
     */
    private static final int BUILD_NOTE = 303;
    private static final int EDIT_REC = 300;
    private static final int LINK_COUPON = 302;
    private static final int REMOVE_REC = 301;
    /**
     * Used for the picture manager; on return the picture buttons are refreshed and the product's
     * picture flag is written.
     */
    private static final int RETURN_FROM_PICTURE = 9010;
    private static final int RET_EQUIV_POPUP = 5;
    private static final int RET_POP_EXPIRE = 6;
    private static final int RET_POP_MOVE = 2;
    private static final int RET_POP_OPTS = 1;
    private static final int RET_POP_SALE = 4;

    /**
     * Widgets are bound in initControls, which must run before any method that touches them.
     */
    Button btnTitle ;
    Button btnCancel, btnLeft, btnSave;
    Button btnRemove ;
    Button btnEdit, btnMove;
    Button btnEquiv ;
    Button btnHistory  ;
    Button btnNutrition;
    Button btnManagePic;

    Button btnPicture;
    TextView tvName;
    /**
     * The last-purchase fields and the default price are display fields; only the note, quantity,
     * price, sale, deposit, expiry and coupon boxes are read back on save.
     */
    EditText etQuantity, etNote, etPrice, etLastPrice, etLastStore, etLastDate, etLastQty;
    EditText etDefPrice;
    EditText etCoupon , etDeposit , etExpires, etSale;

    /** Track whether back button has been pressed so we know to have user
     * confirm that they want to quit
     *  */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Quantity of the entry: read from the row in load_rec, forced to 1 for a product not on the
     * list, and parsed from the quantity box by run_save.
     */
    private double loc_quantity = 0;

    private int vOPTMENU = 0;

    private String vTITLE = "";

    /**
     * Name of the active shopping list from the SHOP_LIST setting. It filters the lookup in
     * load_rec, is the target list for inserts, and is the default choice in the move popup.
     */
    private String current_shoplist = "";
    private String moneySymbol = "$";

    /**
     * Pipe-separated snapshot of the removed entry, built by remove_rec and returned to the caller
     * under REMOVE_REC when exit code 2 is used.
     */
    private String vREMOVE_REC = "";
    /**
     * Store number (1 to 18) with the lowest unit cost found by load_prices; with 0 no store price
     * is highlighted in display_rec.
     */
    private int lowStore = 0;

    private boolean bfDisplayNutrition = false;
    private boolean bfNutritionIsVisible = false;
    private boolean bfDisplayNormal = false;

    /**
     * When the HOW extra equals RUNVIEW, the screen is read-only: fields are not focusable, the
     * button bar is hidden and save_rec writes nothing.
     */
    private int RUNVIEW = 2;
    private int runHow = 0;

    /**
     * Shopping-list row id from the ID extra. A value above 0 makes save_rec update that row,
     * otherwise a new row is inserted.
     */
    private int loc_id = 0;

    private Utilities_nutrition utils_nut ;

    private String loc_note = "";
    private String loc_deposit = "";
    private String loc_expires = "";
    private String loc_price = "";
    private String loc_crossed = "";
    private String loc_coupon = "";
    private String loc_sale = "";

    /**
     * Product id from the IOID extra; it keys the price, history, note and picture lookups and can
     * be replaced when an equivalent product is chosen.
     */
    private int pr_ioid = 0;
    private String pr_barcode = "";
    private String pr_brand = "";
    private String pr_name = "";
    private String pr_dname = "";// combination of brand-name
    private String pr_lprice = "";
    private String pr_lstore = "";
    private String pr_ldate = "";
    private String pr_lqty = "";
    private String pr_size = "";
    private String pr_unit = "";
    private String pr_weight = "";
    private String pr_pkg = "";
    private String pr_price = "";// This is the default price
    /**
     * Price text per store, indexed by store number 1 to 18 and filled by load_prices_pt2.
     */
    private String pr_price1 = "";
    private String pr_price2 = "";
    private String pr_price3 = "";
    private String pr_price4 = "";
    private String pr_price5 = "";
    private String pr_price6 = "";
    private String pr_price7 = "";
    private String pr_price8 = "";
    private String pr_price9 = "";
    private String pr_price10 = "";
    private String pr_price11 = "";
    private String pr_price12 = "";
    private String pr_price13 = "";
    private String pr_price14 = "";
    private String pr_price15 = "";
    private String pr_price16 = "";
    private String pr_price17 = "";
    private String pr_price18 = "";
    /**
     * Unit text per store, paired with pr_price1 to pr_price18 by the same store number.
     */
    private String pr_unit1 = "";
    private String pr_unit2 = "";
    private String pr_unit3 = "";
    private String pr_unit4 = "";
    private String pr_unit5 = "";
    private String pr_unit6 = "";
    private String pr_unit7 = "";
    private String pr_unit8 = "";
    private String pr_unit9 = "";
    private String pr_unit10 = "";
    private String pr_unit11 = "";
    private String pr_unit12 = "";
    private String pr_unit13 = "";
    private String pr_unit14 = "";
    private String pr_unit15 = "";
    private String pr_unit16 = "";
    private String pr_unit17 = "";
    private String pr_unit18 = "";
    /**
     * Unit-cost text per store; falls back to the store price when the prices row has no unit
     * cost.
     */
    private String loc_calc1 = "";
    private String loc_calc2 = "";
    private String loc_calc3 = "";
    private String loc_calc4 = "";
    private String loc_calc5 = "";
    private String loc_calc6 = "";
    private String loc_calc7 = "";
    private String loc_calc8 = "";
    private String loc_calc9 = "";
    private String loc_calc10 = "";
    private String loc_calc11 = "";
    private String loc_calc12 = "";
    private String loc_calc13 = "";
    private String loc_calc14 = "";
    private String loc_calc15 = "";
    private String loc_calc16 = "";
    private String loc_calc17 = "";
    private String loc_calc18 = "";
    /**
     * Nutrition values from the shopping-list query, passed as they are to
     * utils_nut.display_nutrition.
     */
    private String pr_serving_size = "";
    private String pr_calories = "";
    private String pr_fat_calories = "";
    private String pr_total_fat = "";
    private String pr_saturated_fat = "";
    private String pr_cholesterol = "";
    private String pr_sodium = "";
    private String pr_total_carbs = "";
    private String pr_fiber = "";
    private String pr_sugars = "";
    private String pr_protein = "";
    private String pr_gluten_free = "";
    /**
     * Loaded from the prod_last_crate2 column, not from a potassium-named column.
     */
    private String pr_potassium = "";
    /**
     * When above 0 on an existing entry, the equivalents button is shown, and its value is sent as
     * IOID to the equivalents popup.
     */
    private int pr_primary_id = 0;
    /**
     * Replaced only by a positive CATALOG_TYPE extra, then forwarded to the product editor.
     */
    private int CATALOG_TYPE = 0;

    /** Saves whether the product is on the active list or not*/
    private boolean bfActive = true;


    /**
     * Chooses TextWatcherQuantity over TextWatcherCurrency for the money fields; onCreate also
     * forces it on when the decimal-place setting is 0.
     */
    private boolean bfDisableMoneyFormat = false;
    /**
     * Decimal places used by every fmt and fmtDecimal call in this screen.
     */
    private int vDPLACES = 2;
    /**
     * Sent as MODULE to the popup screen.
     */
    int THIS_TAB = 15;
    private Utilities utils;
    /**
     * Picture name prefix; pic_init sets it to "NONE" when the picture toolbar setting is off, and
     * every picutils call receives it.
     */
    private String PIC_PREFIX = "pro";
    /**
     * Product id whose picture is shown; it starts as pr_ioid and follows it when load_product
     * swaps products.
     */
    private int pic_id = 0;
    private boolean bfPictureIsVisible = false;
    private picUtilities picutils;

    /**
     * Database helper from a shared instance; it is opened at the start of onCreate, before any
     * setting is read.
     */
    private myjdb mDbHelper;
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Must be requested before setContentView, or the window feature call fails.
       requestWindowFeature(Window.FEATURE_NO_TITLE);


		
		// Open the database

		mDbHelper = myjdb.getInstance(getApplicationContext());
		// Opened before load_strings and the settings reads, which all go through this helper.
		mDbHelper.open();
        utils = new Utilities(this);

           picutils = new picUtilities(this);

           utils_nut = new Utilities_nutrition(this);

        

        // The layout must be set before initControls, because initControls resolves every view by
        // id.
        setContentView(R.layout.shop_edit);
        
        // Fills vTITLE, which initControls puts on the title button.
        load_strings();
        int vRUN_NUTRITION = 0;

        // The MORE setting is a level for show_fields: above 1 shows the last-price block, and
        // above 2 also shows the per-store prices.
        vRUN_NUTRITION = utils.rInt(mDbHelper.pop_settings("MORE", "S"));
        bfDisplayNormal = mDbHelper.isset_settings("Display Name, Brand", "C");
        // Read before initControls so the move popup, the split button and the store colours know
        // the key state.
        bfProKey = mDbHelper.isset_settings("PROKEY", "S");
        bfDisableMoneyFormat = mDbHelper.isset_settings("Disable Automatic Money Format", "C");
        bfDisplayNutrition = mDbHelper.isset_settings("Display Nutrition Data", "C");
        vDPLACES = mDbHelper.get_decimal_places();
        // With zero decimal places the currency watcher is skipped, so money fields use the
        // quantity watcher.
        if (vDPLACES == 0) { bfDisableMoneyFormat = true; }

        current_shoplist = mDbHelper.pop_settings("SHOP_LIST", "S");

		Bundle extras2 = getIntent().getExtras(); 

		// Without extras, loc_id, pr_ioid and runHow keep 0, so the screen runs in edit mode for
		// product 0.
		if (extras2 != null) {
			
			
			loc_id = extras2.getInt("ID");
			pr_ioid = extras2.getInt("IOID");
			runHow = extras2.getInt("HOW");
            pic_id = pr_ioid;

			int ex_catalog_type = extras2.getInt("CATALOG_TYPE");
			// getInt returns 0 for a missing key, so a missing extra leaves CATALOG_TYPE at its
			// default.
			if (ex_catalog_type > 0) {
				CATALOG_TYPE = ex_catalog_type;
			}
		}

        // Runs after the extras are read, because it looks up the product note by pr_ioid and
        // checks runHow for view mode.
        initControls();


        // On recreation, reads the values stored by onSaveInstanceState into the fields before
        // load_rec runs.
        if (savedInstanceState != null) {

            loc_note = savedInstanceState.getString("LOC_NOTE");
            loc_sale = savedInstanceState.getString("LOC_SALE");
            loc_coupon = savedInstanceState.getString("LOC_COUPON");
            loc_quantity = savedInstanceState.getDouble("LOC_QUANTITY");
            pr_price = savedInstanceState.getString("LOC_PRICE");
            pr_price2 = savedInstanceState.getString("LOC_PRICE2");
            pr_price3 = savedInstanceState.getString("LOC_PRICE3");
            pr_lprice = savedInstanceState.getString("LOC_LASTPRICE");
            loc_deposit = savedInstanceState.getString("LOC_DEPOSIT");
            loc_expires = savedInstanceState.getString("LOC_EXPIRES");
            pr_lqty = savedInstanceState.getString("LOC_LASTQTY");
        };
        // Order matters: show_fields needs the bound widgets, load_rec fills the fields, and
        // display_rec copies those fields into the widgets.
        show_fields(vRUN_NUTRITION);
        load_rec();
        display_rec();
        
        
	}
    
	//=============================================================
	//=============================================================
	private void initControls() {

        // Binds widgets, attaches click, long-click and text-change listeners, and applies the
        // view-mode look. It uses pr_ioid, runHow and the money-format flag, so onCreate must set
        // those first.
        btnTitle = (Button) findViewById(R.id.btnTitle);
        // vTITLE was loaded by load_strings just before this call.
        btnTitle.setText(vTITLE);
		tvName = (TextView) findViewById(R.id.item_desc);
        etNote = (EditText) findViewById(R.id.item_note);
        etQuantity = (EditText) findViewById(R.id.etQuantity);

        btnNutrition = (Button) findViewById(R.id.btnNutrition);
        btnNutrition.setVisibility(View.VISIBLE);

        btnHistory = (Button) findViewById(R.id.btnHistory);
        btnEquiv = (Button) findViewById(R.id.btnEquiv);
        btnManagePic = (Button) findViewById(R.id.btnManagePic);
        btnPicture = (Button) findViewById(R.id.btnPicture);

        etCoupon = (EditText) findViewById(R.id.etCoupon);
        etPrice = (EditText) findViewById(R.id.etPrice);
        etSale = (EditText) findViewById(R.id.etSale);
        etDeposit = (EditText) findViewById(R.id.etDeposit);
        etExpires = (EditText) findViewById(R.id.etExpires);

		btnLeft = (Button) findViewById(R.id.btnArrowLeft);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnRemove = (Button) findViewById(R.id.btnRemove2);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnMove = (Button) findViewById(R.id.btnMove);
		btnSave = (Button) findViewById(R.id.btnSave);

		// Both the back arrow and Cancel leave with code -1, which returns no edited values.
		btnLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** go back to Shopping List screen */
				exit_module(-1);
			}
		});	
						
		
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** go back to Shopping List screen */
				exit_module(-1);
			}
		});

		// false only opens the confirmation screen; the deletion happens when the REMOVE_REC
		// result comes back with TRUE.
		btnRemove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** Display popup to confirm user wants to remove item from list */
				remove_rec(false);		
			}
		});

        btnEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** run Edit product screen */
				edit_product();
			}
		});

		btnMove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** move item in shopping list to different shop */
				popup_move_item();
			}
		});

		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** Save updates to database */
				run_save();
			}
		});
		
		
		// Opens coupon linking; link_coupons refuses when the product is not on the list.
		findViewById(R.id.btnCoupon).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/** Link coupons to this item */
				link_coupons();
			}
		});
		
		findViewById(R.id.btnSale).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_sale();
			}
		});			
		

		
		// Passes the current expiry text so the date picker opens on that date.
		findViewById(R.id.btnExpires).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_expire(RET_POP_EXPIRE, etExpires.getText().toString().trim());
			}
		});		


        // A long press turns the typed deposit into its negative, for example 0.25 becomes -0.25.
        etDeposit.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                String depoString = etDeposit.getText().toString().trim();
                sub_setDeposit( depoString );
                return true;
            }
        });

        // If product does not have notes then hide the product note element
        String note = mDbHelper.dbio_lookup_name("products","prod_note", pr_ioid);
        // The note-popup button is hidden when the product has no note, so there is nothing to
        // copy in.
        if (note == null || note.length() == 0){
            findViewById(R.id.btn_note_popup).setVisibility(View.GONE);
        }
        // A long press on the note box copies the product's own note into it, when that note is
        // not empty.
        etNote.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                get_product_note();
                return true;
            }
        });

        btnHistory.setVisibility(View.VISIBLE);
		btnHistory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sub_history();
			}
		});			
		
		btnEquiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sub_change();
			}
		});

        // These display-only fields are bound here so display_rec can write into them.
        etLastPrice = (EditText) findViewById(R.id.xmlLastPrice);
        etLastStore = (EditText) findViewById(R.id.xmlLastStore);
        etLastDate = (EditText) findViewById(R.id.xmlLastDate);
        etLastQty = (EditText) findViewById(R.id.xmlLastQty);
        ckChecked = (CheckBox) findViewById(R.id.ckChecked);
        etDefPrice = (EditText) findViewById(R.id.xmlDefaultPrice);

        // The stored currency symbol is normalised by utils.money_symbol; fmt puts it in front of
        // values when asked for it.
        moneySymbol = mDbHelper.pop_settings("CURRENCY_SYMBOL", "S");
        moneySymbol = utils.money_symbol(moneySymbol);

        /// Check if user has disabled automatic money format
        if (!bfDisableMoneyFormat) {
            // Each money box gets its own watcher instance, chosen once by the money-format flag.
            etPrice.addTextChangedListener(new TextWatcherCurrency());
            etCoupon.addTextChangedListener(new TextWatcherCurrency());
            etSale.addTextChangedListener(new TextWatcherCurrency());
            etDeposit.addTextChangedListener(new TextWatcherCurrency());
        } else {
            etPrice.addTextChangedListener(new TextWatcherQuantity());
            etCoupon.addTextChangedListener(new TextWatcherQuantity());
            etSale.addTextChangedListener(new TextWatcherQuantity());
            etDeposit.addTextChangedListener(new TextWatcherQuantity());
        }
        // Quantity always uses the quantity watcher, whatever the money-format setting.
        etQuantity.addTextChangedListener(new TextWatcherQuantity());


        // fullScroll is posted so it runs after the layout pass, when the ScrollView knows its
        // content height.
        final ScrollView sv = (ScrollView) findViewById(R.id.svMain);
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(View.FOCUS_DOWN);
            }
        });

        // Options button opens the help screen
        Button btnOptions = (Button) findViewById(R.id.btnOptions);

            // The options button only opens the help screen.
            btnOptions.setVisibility(View.VISIBLE);
            btnOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOptions();
                }
            });

        // Applies the shared button styling to the main action buttons.
        utils.setButtons( btnLeft, btnCancel, btnRemove, btnEdit, btnMove, btnSave, btnManagePic, btnPicture, btnNutrition, btnHistory );
        // The nutrition panel starts visible only when the Display Nutrition Data setting is on.
        displayNutrition(bfDisplayNutrition);
        pic_init(mDbHelper.isset_settings("Display Picture Toolbar", "C"));


        // The product name uses the display font size from Inventory.displayFont.
        tvName.setTextSize(utils.getDisplaySize(Inventory.displayFont) );


        // In view mode the screen uses a green background, hides the action buttons and side
        // arrows, keeps only the back arrow, and forces the nutrition panel hidden.
        if (runHow == RUNVIEW) {
            LinearLayout llScreen = (LinearLayout) findViewById(R.id.llScreen); //LinearLayout
            llScreen.setBackgroundResource(R.drawable.grad_green);
            btnTitle.setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.llButtons).setVisibility(View.GONE);
            findViewById(R.id.btnArrowLeft).setVisibility(View.VISIBLE);
            findViewById(R.id.btnLeft).setVisibility(View.GONE);
            findViewById(R.id.btnRight).setVisibility(View.GONE);
            btnLeft.setBackgroundResource( R.drawable.btn_change_back);
            /// disable Nutritional facts
            displayNutrition(false);
        }
        /// Display scroll bars option
        if (!mDbHelper.isset_settings("Display Scroll Bars", "C")) {
            // With the setting off, scroll bars are hidden on the main, last-price and tab scroll
            // views.
            findViewById(R.id.svMain).setVerticalScrollBarEnabled(false);
            findViewById(R.id.svLast).setHorizontalScrollBarEnabled(false);
            findViewById(R.id.svTabs).setHorizontalScrollBarEnabled(false);
        }

	}


    //=============================================================
    //=============================================================
    private void show_fields(int vLevel) {

        // Both optional blocks start hidden, and vLevel shows them again. For example, vLevel 2
        // shows only the last-price block, vLevel 3 or more shows both, and 0 or 1 shows neither.
        LinearLayout llLastPrice = (LinearLayout) findViewById(R.id.llLastPrice);
        LinearLayout llPrices = (LinearLayout) findViewById(R.id.llPrices);
        llLastPrice.setVisibility(View.GONE);
        llPrices.setVisibility(View.GONE);
        if (vLevel > 1) { llLastPrice.setVisibility(View.VISIBLE); }
        if (vLevel > 2) { llPrices.setVisibility(View.VISIBLE); }
        // In view mode the edit boxes lose focusability, so the keyboard cannot edit them.
        if (runHow == RUNVIEW){
            etNote.setFocusable(false);
            etQuantity.setFocusable(false);
            etPrice.setFocusable(false);
            etSale.setFocusable(false);
            etDeposit.setFocusable(false);
            etExpires.setFocusable(false);
            etLastPrice.setFocusable(false);
            etDefPrice.setFocusable(false);
            etCoupon.setFocusable(false);
        }

    }
	//=============================================================
	//=============================================================
    private void load_rec() {

        // Holds sl_id of the matched row; it stays 0 when no row matches, which marks the product
        // as not on the list.
        int vFoundStoreID = 0;
        // Looks up the entry by row id, product id and current list name, together with its
        // product columns.
        Cursor cursor = mDbHelper.dbl_Shoppinglist(true, loc_id, pr_ioid, current_shoplist);
        String coupon_list = mDbHelper.getCoupons(loc_id, 2);
        // The coupon summary text is shown when coupons are linked to the entry; otherwise its
        // view is hidden.
        if (coupon_list.length() > 0) {
            ((TextView) findViewById(R.id.tvCouponDisp)).setText(coupon_list);
        } else {
            ((TextView) findViewById(R.id.tvCouponDisp)).setVisibility(View.GONE);
        }
        if (cursor !=null && cursor.moveToFirst()){
            vFoundStoreID = cursor.getInt(cursor.getColumnIndex("sl_id"));
            loc_quantity = cursor.getDouble(cursor.getColumnIndex("sl_quantity"));
            loc_price = cursor.getString(cursor.getColumnIndex("sl_price"));
            loc_coupon = cursor.getString(cursor.getColumnIndex("sl_coupon"));
            loc_note = cursor.getString(cursor.getColumnIndex("sl_note"));
            loc_sale = cursor.getString(cursor.getColumnIndex("sl_sale"));
            loc_crossed = cursor.getString(cursor.getColumnIndex("sl_crossed"));
            loc_deposit = cursor.getString(cursor.getColumnIndex("sl_deposit"));
            loc_expires = cursor.getString(cursor.getColumnIndex("sl_expires"));
            // Converts the stored expiry date to display form; save_rec converts it back with
            // "to_db".
            loc_expires = utils.format_date(loc_expires,"from_db");
            pr_dname = cursor.getString(cursor.getColumnIndex("name"));
            pr_barcode= cursor.getString(cursor.getColumnIndex("prod_barcode"));
            pr_brand = cursor.getString(cursor.getColumnIndex("prod_brand"));
            pr_name = cursor.getString(cursor.getColumnIndex("prod_name"));
            pr_size = cursor.getString(cursor.getColumnIndex("prod_size"));
            pr_pkg = cursor.getString(cursor.getColumnIndex("prod_pkg"));
            pr_weight = cursor.getString(cursor.getColumnIndex("prod_weight"));
            pr_lstore = cursor.getString(cursor.getColumnIndex("prod_last_store"));
            pr_lprice = cursor.getString(cursor.getColumnIndex("prod_last_price"));
            pr_ldate = cursor.getString(cursor.getColumnIndex("prod_last_date"));
            pr_lqty = cursor.getString(cursor.getColumnIndex("prod_last_qty"));
            // The price column goes into pr_price, shown as the default price, while sl_price goes
            // into loc_price for the price box.
            pr_price = cursor.getString(cursor.getColumnIndex("price"));

            /// Load nutritional information
            pr_serving_size = cursor.getString(cursor.getColumnIndexOrThrow("prod_serving_size"));
            pr_calories = cursor.getString(cursor.getColumnIndexOrThrow("prod_calories"));
            pr_fat_calories = cursor.getString(cursor.getColumnIndexOrThrow("prod_fat_calories"));
            pr_total_fat = cursor.getString(cursor.getColumnIndexOrThrow("prod_total_fat"));
            pr_saturated_fat = cursor.getString(cursor.getColumnIndexOrThrow("prod_saturated_fat"));
            pr_cholesterol = cursor.getString(cursor.getColumnIndexOrThrow("prod_cholesterol"));
            pr_sodium = cursor.getString(cursor.getColumnIndexOrThrow("prod_sodium"));
            pr_total_carbs = cursor.getString(cursor.getColumnIndexOrThrow("prod_total_carbs"));
            pr_fiber = cursor.getString(cursor.getColumnIndexOrThrow("prod_fiber"));
            pr_sugars = cursor.getString(cursor.getColumnIndexOrThrow("prod_sugars"));
            pr_protein = cursor.getString(cursor.getColumnIndexOrThrow("prod_protein"));
            pr_gluten_free = cursor.getString(cursor.getColumnIndexOrThrow("prod_gluten_free"));
            pr_potassium = cursor.getString(cursor.getColumnIndexOrThrow("prod_last_crate2"));
            pr_primary_id = cursor.getInt(cursor.getColumnIndex("prod_primary_id"));

            // Fills the per-store price, unit and unit-cost fields and lowStore before the values
            // below are formatted.
            load_prices(); // loads price for each store for product
            loc_price = utils.sDouble(loc_price, vDPLACES);
            pr_price = utils.fmtDecimal(vDPLACES, pr_price);
            // Adds package and weight to the display name.
            pr_dname = utils.add_pkg(pr_pkg, pr_weight, pr_dname);
        }
        
        // Null columns become empty strings, so the equals checks below and in later methods
        // cannot throw on them.
        if ( loc_price == null) { loc_price = ""; }
        if ( loc_coupon == null) { loc_coupon = ""; }
        if ( loc_sale == null) { loc_sale = ""; }
        if ( loc_crossed == null) { loc_crossed = ""; }
        // A sale value of "V" is treated as no sale.
        if ( loc_sale.equals("V")) { loc_sale = ""; }

        mDbHelper.close_cursor(cursor);
        // Product not on the list: coupon linking is disabled through bfActive, the equivalents
        // and move buttons are hidden, the default label is shown and quantity starts at 1.
        if (vFoundStoreID == 0) {
            bfActive = false;
            btnEquiv.setVisibility(View.GONE);
            findViewById(R.id.btnMove).setVisibility(View.GONE);
            findViewById(R.id.tvDefault).setVisibility(View.VISIBLE);
            loc_quantity = 1;
            // if no price is set, use the store price of the list's price plan as a starting point
            if (loc_price.equals("") || loc_price.equals("0.0")) {
                String getPlan = mDbHelper.dbl_priceplan(current_shoplist);
                int getStore = mDbHelper.rInt(getPlan);
                double getDefaultPrice = mDbHelper.get_storePrice(pr_ioid, getStore);
                if (getDefaultPrice > 0) {
                    loc_price = Double.toString(getDefaultPrice);
                }
                // The same variable is reused for the store's unit, which goes into pr_unit and is
                // used by inserts.
                getDefaultPrice = mDbHelper.get_storeUnit(pr_ioid, getStore);
                if (getDefaultPrice > 0) {
                    pr_unit = Double.toString(getDefaultPrice);
                }
            }
            pic_id = pr_ioid;
        }
        String ss ="";
        String vName = "";
        // Collects every list (sl_cart) that holds this product and joins the names with ", ".
        // Lists Home and Work give "Item on list(s) : Home, Work".
        ss = "select distinct sl_cart from shoppinglist where sl_io_id = " + pr_ioid ;
        String[] mItems = mDbHelper.dbio_ret_rstring_array(ss,  null );
        String sep="";
        StringBuilder result = new StringBuilder();
        for (String item: mItems) { result.append(sep); result.append(item); sep=", "; }
        vName = result.toString();

        // The list-name line appears only when the product is on at least one list.
        if (vName.length() > 0) {
            TextView tvName2 = (TextView) findViewById(R.id.tvListName);
            tvName2.setVisibility(View.VISIBLE);
            tvName2.setText("Item on list(s) : " + vName);
        }
        // Store colours are applied after the record loads; setup_store_colors does nothing
        // without the pro key.
        setup_store_colors();
    }

    /**
     * Reloads name, package, weight, last-purchase data, default price and primary id from the
     * products table for an equivalent product, choosing the name column by the Display Name,
     * Brand setting. It leaves the per-store prices and nutrition fields as they were.
     */
    private void load_product(int ioid) {

         Cursor cursor;

         String displayName = "";
         cursor = mDbHelper.dbio_get("products", ioid);

         if (bfDisplayNormal) { displayName = "prod_namebrand"; }
         else { displayName = "prod_brandname"; }
         if (cursor != null && cursor.moveToFirst())
         {
            pr_dname = cursor.getString(cursor.getColumnIndex(displayName));
            pr_name = cursor.getString( cursor.getColumnIndex("prod_name"));
            pr_ioid = cursor.getInt( cursor.getColumnIndex("_id"));
            pr_pkg = cursor.getString( cursor.getColumnIndex("prod_pkg"));
            pr_weight = cursor.getString( cursor.getColumnIndex("prod_weight"));
             pr_lstore = cursor.getString(cursor.getColumnIndex("prod_last_store"));
             pr_lprice = cursor.getString(cursor.getColumnIndex("prod_last_price"));
             pr_ldate = cursor.getString(cursor.getColumnIndex("prod_last_date"));
             pr_lqty = cursor.getString(cursor.getColumnIndex("prod_last_qty"));
            pr_price = cursor.getString(cursor.getColumnIndex("price"));
            pr_primary_id = cursor.getInt(cursor.getColumnIndex("prod_primary_id"));
         }
         // pic_id follows pr_ioid, which keeps its earlier value if no product row is found.
         pic_id = pr_ioid;
         mDbHelper.close_cursor(cursor);
    }

    /**
     * Reads every prices row for the product, stores each through load_prices_pt2, and keeps the
     * store with the smallest unit cost in lowStore.
     */
    private void load_prices()
    {
         // remembers the store with the lowest unit cost
         double loc_unitcost = 9.999999999E07;
         String mSQL = "";
         mSQL = "select *  from prices where pr_link = " + pr_ioid; 
         Cursor cT = mDbHelper.dbio_rselect(mSQL);

         if (cT != null && cT.moveToFirst()) {
            do {
                String mPrice2 = "";
                String mUnit = "";
                String mUnitcost = "";
                int vStore = 0;
                mPrice2 = cT.getString(cT.getColumnIndex("pr_price"));
                vStore = cT.getInt(cT.getColumnIndex("pr_store"));
                mUnit = cT.getString(cT.getColumnIndex("pr_unit"));
                mUnitcost = cT.getString(cT.getColumnIndex("pr_unitcost"));
                // Stored before the comparison, so every row's price shows even when it is not the
                // lowest.
                load_prices_pt2(vStore, mPrice2, mUnit, mUnitcost);
                double loc_unit = utils.rDouble(mUnitcost);
                if (loc_unit < loc_unitcost) { loc_unitcost = loc_unit; lowStore = vStore; }

                } while (cT.moveToNext());

        }
        mDbHelper.close_cursor(cT);

     }    

    /**
     * Normalises one store's values before storing them by store number. An empty unit becomes
     * "1", a price of "" or "0" clears both price and unit, and an empty unit cost copies the
     * price. For example, ("2.50", "", "") is stored as price 2.50, unit 1, cost 2.50. Store
     * numbers outside 1 to 18 are ignored.
     */
    private void load_prices_pt2(int vStore2, String mPrice2a, String mUnit2, String mCalc2){
            // Stores price, unit and unit cost of the given store
            if (mUnit2.equals("")) { mUnit2 = "1"; }
            if (mPrice2a.equals("") || mPrice2a.equals("0")) { 
                mPrice2a = ""; mUnit2 = ""; 
            }
            if (mCalc2.equals("")) { mCalc2 = mPrice2a; }

            if (vStore2 == 1){ pr_price1 = mPrice2a; pr_unit1 = mUnit2; loc_calc1 = mCalc2; }
            else if (vStore2 == 2) { pr_price2 = mPrice2a; pr_unit2 = mUnit2; loc_calc2 = mCalc2; }
            else if (vStore2 == 3) { pr_price3 = mPrice2a; pr_unit3 = mUnit2; loc_calc3 = mCalc2; }
            else if (vStore2 == 4) { pr_price4 = mPrice2a; pr_unit4 = mUnit2; loc_calc4 = mCalc2; }
            else if (vStore2 == 5) { pr_price5 = mPrice2a; pr_unit5 = mUnit2; loc_calc5 = mCalc2; }
            else if (vStore2 == 6) { pr_price6 = mPrice2a; pr_unit6 = mUnit2; loc_calc6 = mCalc2; }
            else if (vStore2 == 7) { pr_price7 = mPrice2a; pr_unit7 = mUnit2; loc_calc7 = mCalc2; }
            else if (vStore2 == 8) { pr_price8 = mPrice2a; pr_unit8 = mUnit2; loc_calc8 = mCalc2; }
            else if (vStore2 == 9) { pr_price9 = mPrice2a; pr_unit9 = mUnit2; loc_calc9 = mCalc2; }
            else if (vStore2 == 10) { pr_price10 = mPrice2a; pr_unit10 = mUnit2; loc_calc10 = mCalc2; }
            else if (vStore2 == 11) { pr_price11 = mPrice2a; pr_unit11 = mUnit2; loc_calc11 = mCalc2; }
            else if (vStore2 == 12) { pr_price12 = mPrice2a; pr_unit12 = mUnit2; loc_calc12 = mCalc2; }
            else if (vStore2 == 13) { pr_price13 = mPrice2a; pr_unit13 = mUnit2; loc_calc13 = mCalc2; }
            else if (vStore2 == 14) { pr_price14 = mPrice2a; pr_unit14 = mUnit2; loc_calc14 = mCalc2; }
            else if (vStore2 == 15) { pr_price15 = mPrice2a; pr_unit15 = mUnit2; loc_calc15 = mCalc2; }
            else if (vStore2 == 16) { pr_price16 = mPrice2a; pr_unit16 = mUnit2; loc_calc16 = mCalc2; }
            else if (vStore2 == 17) { pr_price17 = mPrice2a; pr_unit17 = mUnit2; loc_calc17 = mCalc2; }
            else if (vStore2 == 18) { pr_price18 = mPrice2a; pr_unit18 = mUnit2; loc_calc18 = mCalc2; }
        }


    /**
     * Crossed-off checkbox: run_save turns its state into loc_crossed "V" or "".
     */
    private CheckBox ckChecked;
    /**
     * Bound in pic_init and passed to picutils.displayPic to show or hide the product picture.
     */
    private ImageView ivPicture;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the edit state under fixed keys; the default price is stored under both LOC_PRICE
        // and LOC_DEFPRICE.
        outState.putString("LOC_NOTE", loc_note);
        outState.putDouble("LOC_QUANTITY", loc_quantity);
        outState.putString("LOC_PRICE", pr_price);
        outState.putString("LOC_PRICE2", pr_price2);
        outState.putString("LOC_PRICE3", pr_price3);
        outState.putString("LOC_LASTPRICE", pr_lprice);
        outState.putString("LOC_DEFPRICE", pr_price);
        outState.putString("LOC_DEPOSIT", loc_deposit);
        outState.putString("LOC_EXPIRES", loc_expires);
        outState.putString("LOC_COUPON", loc_coupon);

    }

	//=============================================================
	//=============================================================
    private void display_rec() {
        // Copies the loaded fields into the widgets. Editable money boxes get plain numbers, and
        // read-only price fields get the currency symbol.
        tvName.setText(pr_dname);
        etNote.setText(loc_note);
        etCoupon.setText(fmt(vDPLACES,false, loc_coupon));
        // Double.toString shows whole quantities with a decimal, for example 2 shows as "2.0".
        String qtyString = Double.toString(loc_quantity);
        etQuantity.setText(qtyString);
        etPrice.setText(fmt(vDPLACES, false, loc_price) );
        // The stored sale value is divided by 100 in display_sale before it is shown.
        display_sale(utils.rDouble(loc_sale));

        etDeposit.setText( fmt(vDPLACES, false, loc_deposit) );
        etExpires.setText(loc_expires);

        // Fills the store-name headings over the price columns.
        mDbHelper.display_store_titles(findViewById(android.R.id.content));                                // show the store titles

        // Each store price gets the currency symbol; an empty price or "0" shows blank because fmt
        // returns "".
        String s1 = fmt(vDPLACES, true, pr_price1);
        String s2 = fmt(vDPLACES, true, pr_price2);
        String s3 = fmt(vDPLACES, true, pr_price3);
        String s4 = fmt(vDPLACES, true, pr_price4);
        String s5 = fmt(vDPLACES, true, pr_price5);
        String s6 = fmt(vDPLACES, true, pr_price6);
        String s7 = fmt(vDPLACES, true, pr_price7);
        String s8 = fmt(vDPLACES, true, pr_price8);
        String s9 = fmt(vDPLACES, true, pr_price9);
        String s10 = fmt(vDPLACES, true, pr_price10);
        String s11 = fmt(vDPLACES, true, pr_price11);
        String s12 = fmt(vDPLACES, true, pr_price12);
        String s13 = fmt(vDPLACES, true, pr_price13);
        String s14 = fmt(vDPLACES, true, pr_price14);
        String s15 = fmt(vDPLACES, true, pr_price15);
        String s16 = fmt(vDPLACES, true, pr_price16);
        String s17 = fmt(vDPLACES, true, pr_price17);
        String s18 = fmt(vDPLACES, true, pr_price18);
        /// show unit prices if option is enabled by user
        if (mDbHelper.isset_settings("Display Unit Pricing", "C")) {
            if (pr_unit1.length() > 0) { s1 = s1 + "\n" + pr_unit1 +"\n"+loc_calc1; }

            if (pr_unit2.length() > 0) { s2 = s2 + "\n" + pr_unit2 +"\n"+loc_calc2; }
            if (pr_unit3.length() > 0) { s3 = s3 + "\n" + pr_unit3 +"\n"+loc_calc3; }
            if (pr_unit4.length() > 0) { s4 = s4 + "\n" + pr_unit4 +"\n"+loc_calc4; }
            if (pr_unit5.length() > 0) { s5 = s5 + "\n" + pr_unit5 +"\n"+loc_calc5; }
            if (pr_unit6.length() > 0) { s6 = s6 + "\n" + pr_unit6 +"\n"+loc_calc6; }
            if (pr_unit7.length() > 0) { s7 = s7 + "\n" + pr_unit7 +"\n"+loc_calc7; }
            if (pr_unit8.length() > 0) { s8 = s8 + "\n" + pr_unit8 +"\n"+loc_calc8; }
            if (pr_unit9.length() > 0) { s9 = s9 + "\n" + pr_unit9 +"\n"+loc_calc9; }
            if (pr_unit10.length() > 0) { s10 = s10 + "\n" + pr_unit10 +"\n"+loc_calc10; }
            if (pr_unit11.length() > 0) { s11 = s11 + "\n" + pr_unit11 +"\n"+loc_calc11; }
            if (pr_unit12.length() > 0) { s12 = s12 + "\n" + pr_unit12 +"\n"+loc_calc12; }
            if (pr_unit13.length() > 0) { s13 = s13 + "\n" + pr_unit13 +"\n"+loc_calc13; }
            if (pr_unit14.length() > 0) { s14 = s14 + "\n" + pr_unit14 +"\n"+loc_calc14; }
            if (pr_unit15.length() > 0) { s15 = s15 + "\n" + pr_unit15 +"\n"+loc_calc15; }
            if (pr_unit16.length() > 0) { s16 = s16 + "\n" + pr_unit16 +"\n"+loc_calc16; }
            if (pr_unit17.length() > 0) { s17 = s17 + "\n" + pr_unit17 +"\n"+loc_calc17; }
            if (pr_unit18.length() > 0) { s18 = s18 + "\n" + pr_unit18 +"\n"+loc_calc18; }

        }
        ((TextView) findViewById(R.id.etPrice1)).setText(s1);
        ((TextView) findViewById(R.id.etPrice2)).setText(s2);
        ((TextView) findViewById(R.id.etPrice3)).setText(s3);
        ((TextView) findViewById(R.id.etPrice4)).setText(s4);
        ((TextView) findViewById(R.id.etPrice5)).setText(s5);
        ((TextView) findViewById(R.id.etPrice6)).setText(s6);
        ((TextView) findViewById(R.id.etPrice7)).setText(s7);
        ((TextView) findViewById(R.id.etPrice8)).setText(s8);
        ((TextView) findViewById(R.id.etPrice9)).setText(s9);
        ((TextView) findViewById(R.id.etPrice10)).setText(s10);
        ((TextView) findViewById(R.id.etPrice11)).setText(s11);
        ((TextView) findViewById(R.id.etPrice12)).setText(s12);
        ((TextView) findViewById(R.id.etPrice13)).setText(s13);
        ((TextView) findViewById(R.id.etPrice14)).setText(s14);
        ((TextView) findViewById(R.id.etPrice15)).setText(s15);
        ((TextView) findViewById(R.id.etPrice16)).setText(s16);
        ((TextView) findViewById(R.id.etPrice17)).setText(s17);
        ((TextView) findViewById(R.id.etPrice18)).setText(s18);
        // Only the lowStore column gets the low-price colour; the other columns keep the layout
        // colour.
        int color = getResources().getColor(R.color.lowprice);
        if (lowStore == 1) { ((TextView) findViewById(R.id.etPrice1)).setTextColor(color); }
        if (lowStore == 2) { ((TextView) findViewById(R.id.etPrice2)).setTextColor(color); }
        if (lowStore == 3) { ((TextView) findViewById(R.id.etPrice3)).setTextColor(color); }
        if (lowStore == 4) { ((TextView) findViewById(R.id.etPrice4)).setTextColor(color); }
        if (lowStore == 5) { ((TextView) findViewById(R.id.etPrice5)).setTextColor(color); }
        if (lowStore == 6) { ((TextView) findViewById(R.id.etPrice6)).setTextColor(color); }
        if (lowStore == 7) { ((TextView) findViewById(R.id.etPrice7)).setTextColor(color); }
        if (lowStore == 8) { ((TextView) findViewById(R.id.etPrice8)).setTextColor(color); }
        if (lowStore == 9) { ((TextView) findViewById(R.id.etPrice9)).setTextColor(color); }
        if (lowStore == 10) { ((TextView) findViewById(R.id.etPrice10)).setTextColor(color); }
        if (lowStore == 11) { ((TextView) findViewById(R.id.etPrice11)).setTextColor(color); }
        if (lowStore == 12) { ((TextView) findViewById(R.id.etPrice12)).setTextColor(color); }
        if (lowStore == 13) { ((TextView) findViewById(R.id.etPrice13)).setTextColor(color); }
        if (lowStore == 14) { ((TextView) findViewById(R.id.etPrice14)).setTextColor(color); }
        if (lowStore == 15) { ((TextView) findViewById(R.id.etPrice15)).setTextColor(color); }
        if (lowStore == 16) { ((TextView) findViewById(R.id.etPrice16)).setTextColor(color); }
        if (lowStore == 17) { ((TextView) findViewById(R.id.etPrice17)).setTextColor(color); }
        if (lowStore == 18) { ((TextView) findViewById(R.id.etPrice18)).setTextColor(color); }

        etLastPrice.setText(fmt(vDPLACES, true, pr_lprice));
        etDefPrice.setText(fmt(vDPLACES, true, pr_price));
        /// clicking the last price copies it into the price field
        etLastPrice.setOnClickListener(new OnClickListener() {
            @Override

            public void onClick(View v) { etPrice.setText(pr_lprice);   }
        });
        // The last date is converted to display form just before it is shown.
        pr_ldate = utils.format_date(pr_ldate,"from_db");
        etLastStore.setText(pr_lstore );
        etLastDate.setText( pr_ldate);
        etLastQty.setText( pr_lqty);
        //============================================
        //============================================
        if ( pr_price == null) { pr_price = ""; }
        if ( loc_coupon == null) { loc_coupon = ""; }

        // The nutrition views are prepared and filled with this product's values; the empty
        // arguments and false are passed as they are.
        View vMain = getWindow().getDecorView().findViewById(android.R.id.content);
        utils_nut.setup_nutrition(vMain);
        utils_nut.display_nutrition(vMain, pr_serving_size , pr_calories, pr_fat_calories, pr_total_fat, pr_saturated_fat, pr_cholesterol,
                pr_sodium, pr_total_carbs, pr_fiber, pr_sugars, pr_protein, pr_gluten_free, pr_potassium,
                "", "", "", "", "", false);

        //============================================
        //============================================

		ckChecked.setChecked(mDbHelper.setckVal(loc_crossed));

        // The equivalents button is shown only for an existing entry whose product has a primary
        // id.
        if (loc_id != 0 && pr_primary_id > 0 ) {
            btnEquiv.setVisibility(View.VISIBLE);
        }
        // The nutrition button toggles the panel, tracked by bfNutritionIsVisible.
        btnNutrition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bfNutritionIsVisible = !bfNutritionIsVisible;
                displayNutrition(bfNutritionIsVisible);
            }
        });
        pic_hide();


    }
    //=============================================================
    //=============================================================
	private void run_save() {

       // Reads every editable box into the fields; save_rec then formats and writes them.
       String svQuan = "";

		svQuan = etQuantity.getText().toString().trim();
        loc_note = etNote.getText().toString().trim();
        // The price box goes into pr_price, which is the value save_rec writes as the entry price.
        pr_price = etPrice.getText().toString().trim();
        loc_sale = etSale.getText().toString().trim();
        loc_deposit = etDeposit.getText().toString().trim();
        loc_expires = etExpires.getText().toString().trim();

        if (ckChecked.isChecked()) {
            loc_crossed = "V";
        } else {
            loc_crossed = "";
        }
        // Commas become dots so "1,5" parses as 1.5.
        svQuan = svQuan.replaceAll(",",".");
        svQuan = svQuan.replaceAll(",",".");
        loc_quantity = utils.rDouble(svQuan);

        // Unless zero quantity is allowed in settings, a quantity of 0 stops the save with a
        // message, and the screen stays open.
        if (mDbHelper.isset_settings("Allow Zero as quantity.","C") == false) {
            if (loc_quantity == 0) {
                message("Invalid quantity, use Remove option to remove item.");
                return;
            }
        }
        // A price whose text is "-1.00" is rejected and nothing is saved.
        if (pr_price.equals("-1.00")) {
            message("Invalid price");return;
        } else { save_rec(); }

    }
    //**
    //** END OF SAVE
    //**

    private void displayNutrition(boolean bfDisplay ) {
        // Shows or hides the whole nutrition block; called at start, in view mode and by the
        // nutrition toggle.
        if (bfDisplay) {
            findViewById(R.id.llNutrition).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llNutrition).setVisibility(View.GONE);
        }
    }


    /**
     * Works in two steps. With false it asks for confirmation through zalert; onActivityResult
     * then calls it with true to build the snapshot, delete the row and leave with code 2.
     */
    private void remove_rec(boolean bfTrue) {
        // first asks the user to confirm, then removes the item from the shopping list
        if (!bfTrue) {
            // alert_how 2 and the question text go to zalert; its answer returns under request
            // code REMOVE_REC.
            Intent i = new Intent(this, zalert.class);
            i.putExtra("alert_how", 2);
            i.putExtra("alert_string", "Remove item from list?");
            startActivityForResult(i, REMOVE_REC);
        } else {
            // The snapshot keeps a fixed order of pipe-separated slots: product id, barcode,
            // brand, name, size, blanks, weight, package, blanks, then quantity, note, price,
            // coupon, deposit, crossed and the closing "5|~".
            vREMOVE_REC = pr_ioid + "|"+pr_barcode + "|"+ pr_brand + "|";
            vREMOVE_REC += pr_name + "|"+pr_size+"| | |"+pr_weight+"|"+pr_pkg+"| | | | | |";
            vREMOVE_REC += loc_quantity +  "|"+loc_note+"|"+loc_price+"|";
            vREMOVE_REC += loc_coupon+"|"+loc_deposit+"|"+loc_crossed+"|5|~";

            // Deletion uses only the row id loc_id.
            mDbHelper.delete_shoppinglist(loc_id);

            message("Item removed!");
            exit_module(2);
        }
	}
	//=============================================================
	//=============================================================
	private void save_rec() {
        // In view mode nothing is written, but the screen still exits with code 1.
        if ( runHow != RUNVIEW) {

            // The coupon box is read here rather than in run_save, and all money values get the
            // configured decimal places.
            loc_coupon = etCoupon.getText().toString().trim();
            // The expiry goes back to database form before it is written.
            loc_expires = utils.format_date(loc_expires,"to_db");
            loc_coupon = utils.fmtDecimal(vDPLACES, loc_coupon);
            pr_price = utils.fmtDecimal(vDPLACES, pr_price);
            loc_sale = utils.fmtDecimal(vDPLACES, loc_sale);
            loc_deposit = utils.fmtDecimal(vDPLACES, loc_deposit);
            // A coupon whose text is "-1.00" stops the save with a message; the screen stays open.
            if (loc_coupon.equals("-1.00")) { message("Invalid coupon price!");return; }

            // A sale that parses to 0 or -1 is stored as empty.
            loc_sale = ck_sale(loc_sale);

            // An existing row (loc_id above 0) is updated in place; otherwise a new entry is
            // inserted into the current list with pr_unit and the checked state.
            if (loc_id > 0) {
                mDbHelper.update_shoppinglist(loc_id, pr_ioid, loc_quantity, loc_expires, loc_note, pr_price, loc_deposit, loc_coupon, loc_sale, loc_crossed);
            } else {
                mDbHelper.insert_shoppinglist_checked(current_shoplist, pr_ioid, loc_quantity, loc_expires, loc_note, pr_price, loc_deposit, loc_coupon, loc_sale, pr_unit, loc_crossed);
            }

            message("Record Saved");

        }

        // Code 1 returns the note, quantity, price, coupon and product id to the caller.
        exit_module(1);
	}
	//=============================================================
	//=============================================================
	private String ck_sale(String xSaleds) {
		// Parses the loc_sale field rather than the argument; the only call passes loc_sale, so
		// both hold the same text.
		double loc_Sale = 0;		
		loc_Sale = utils.rDouble(loc_sale);
		if (loc_Sale == 0 || loc_Sale == -1) {
			return "";
		}
		return xSaleds;
	}

	//=============================================================
	//=============================================================
	private void edit_product() {
		// Opens the product editor with run mode 7 for this product id; on return, EDIT_REC
		// reloads and redisplays the entry.
		Intent in = new Intent(this, setup_product.class);
		in.putExtra("run_mode", 7);
		in.putExtra("run_from", 7);
		in.putExtra("loc_id", pr_ioid);

		in.putExtra("CATALOG_TYPE", CATALOG_TYPE);
		startActivityForResult(in, EDIT_REC);		
	}	

    //=============================================================
    //=============================================================
    @Override
    public void onBackPressed() {
        // The first Back press only warns; a second press within 2000 ms finishes through
        // super.onBackPressed. Leaving this way skips exit_module, so no result is set.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        message ("Tap BACK again to exit!\nAny changes you have made and not saved will be lost!");
        // Clears the flag after 2 seconds, so a later single press warns again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    //=============================================================
    //=============================================================
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bxx = null;
		// A null data intent makes getExtras throw; the exception is swallowed and bxx stays null,
		// so each case checks for null.
		try {
			bxx = data.getExtras();
		} catch (Exception e) {}
        switch (requestCode) {

            // After the picture screen, the buttons and image are refreshed and the product's
            // picture flag is written from picutils.isPicAvailable.
            case RETURN_FROM_PICTURE:  // return from picture activity
                pic_prep();
                pic_hide();
                mDbHelper.setProductPicture(pr_ioid, picutils.isPicAvailable(pr_ioid, PIC_PREFIX));


                break;
            case RET_EQUIV_POPUP:
                String mTempID5 = ""; String mTempName = "";
                if (bxx !=null) {

                    mTempID5 = utils.vS( bxx.getString("ID") );
                    mTempName = utils.vS( bxx.getString("NAME") );
                }
                // A missing, empty or "0" ID means no equivalent was chosen, so nothing changes.
                if (mTempID5.length() > 0 && !mTempID5.equals("0")) {

                    popupEquivProducts_pt2(mTempName, mTempID5);

                }
                break;

                // The picked date arrives in database form and is converted for display; an empty
                // DATE leaves the field unchanged.
                case RET_POP_EXPIRE:
                if (bxx != null) {
                    String vNewDate = utils.vS(bxx.getString("DATE") );
                    if (vNewDate.length() > 0) {
                        vNewDate = utils.format_date(vNewDate, "from_db");
                        etExpires.setText(vNewDate);
                    }
                }
                break;
			// The product may have changed in the editor, so the entry is reloaded and redrawn.
			case EDIT_REC:
				load_rec();
				display_rec();
			break;
			case REMOVE_REC:	
				if (bxx !=null) {
					String bServer = bxx.getString("TRUE");
					// Only the exact text "true" under TRUE confirms the removal.
					if (bServer.equals("true")) { remove_rec(true); }

				}
				break;
            // Coupon links may have changed, so the entry is reloaded and the coupon total is
            // worked out again.
            case LINK_COUPON:
				/// Return from calling linkCoupons
				load_rec();
				load_coupon();
				break;

            case BUILD_NOTE:
                /// Return from adding a note to the product
                String s = loc_note;
                if (bxx !=null) {
                    s = bxx.getString("NOTE");
                }
                etNote.setText(s);
                break;

		}

	}

    /**
     * Options and help both lead to the same help screen.
     */
    private void runOptions() {
        menu_help();
    }
    private void menu_help() {
        Intent in2 = new Intent(this, help.class);
        // The help screen is chosen by HHOW, HFILE and HTITLE; it is started without a result.
        in2.putExtra("HHOW", 1);
        in2.putExtra("HFILE", "h_shop_edit");
        in2.putExtra("HTITLE", "Edit Shopping List Item");
        startActivity(in2);
    }


    //=============================================================
	//=============================================================    
	private void popup_sale() {
		// The last choice uses the current box texts, for example quantity 2 and price 3.00 give
		// "Buy 2 for 3.00".
		String appName = "Buy " + etQuantity.getText().toString() + " for " + etPrice.getText().toString();
		String[] aPopupArray = { "Clear Sale Amount", "Sale Amount", "Buy 1 Get 1 Free", "Buy 2 Get 1 Free", "Buy 1 2nd 50% off", appName };
		vOPTMENU = 0;
		// The choice returns to popup_return under RET_POP_SALE.
		popup(RET_POP_SALE, "Sale Type", aPopupArray, "", 0, false, false, false );

	}

    /**
     * Sends a popup choice to its handler by return id: the move handler uses the index and the
     * text, and the sale handler uses only the text. Other ids are ignored.
     */
    protected void popup_return(int return_id, int return_int, String resultName) {
        switch (return_id) {

            case RET_POP_MOVE:
                popup_move_item_pt2(return_int, resultName);
                break;
            case RET_POP_SALE:
                popup_sale_pt2(resultName);
                break;
        }
    }

	/**
	 * utils.set_sale_price reads and sets the price, quantity and sale boxes from the chosen sale
	 * label.
	 */
	private void popup_sale_pt2(String vReturnString) {
		utils.set_sale_price( etPrice, etQuantity, etSale, vReturnString );
	}	
	//=============================================================
	//=============================================================
	
	private void popup_expire(int return_id, String vCurrentDate) {
		/// Calls datepicker popup to change expire date
		Bundle b = new Bundle();
		// The date picker gets the current text in database form and answers under return_id.
		Intent in = new Intent(this, Utilities_datepicker.class);
		b.putString("DATE", utils.format_date(vCurrentDate,"to_db"));
		in.putExtras(b);
		startActivityForResult(in, return_id);
	}

	//=============================================================
	//=============================================================	
	//** link_coupons
	//=============================================================
	//=============================================================	
	private void link_coupons() {
		// Linking needs an existing list row, because the coupons screen is keyed by loc_id.
		if (bfActive == false) {
			message("You can only link coupons to products already added to Shopping list!");
			} else {
				// Coupons runs in mode 5 with the row id, product id and name; LINK_COUPON
				// triggers the reload on return.
				Intent in = new Intent(this, Coupons.class);
				in.putExtra("loc_id", loc_id);
				in.putExtra("loc_pr_id", pr_ioid);
				in.putExtra("loc_name", pr_dname);
				in.putExtra("run_mode", 5);
				log("loc_id=" + loc_id + " ioid=" + pr_ioid +" name=" + pr_dname);
				startActivityForResult(in, LINK_COUPON);
			}
		
	}

	//=============================================================
	//=============================================================
	private void sub_history() {
		// Bring up the product price history screen
		int vHistCount = 0;
		// Counts history rows for the product; with fewer than one, only a message is shown.
		vHistCount = mDbHelper.dbio_lookup("hist", " hist_ioid", utils.rsInt(pr_ioid) );
		if (vHistCount< 1) {
			message("No history available for " + pr_dname);
		} else {
			Intent in20 = new Intent(this, history_view.class);
			in20.putExtra("run_mode", 2);
			in20.putExtra("loc_id", loc_id);
			in20.putExtra("loc_pr_id", pr_ioid);
			in20.putExtra("loc_name", pr_dname);
			startActivity(in20);
		}
	}

	//=============================================================
	//=============================================================	
	private void sub_change() {
		// Opens the equivalents list for the current product's primary id.
		popupEquivProducts(pr_primary_id);
	}
	//=============================================================
	//=============================================================

	private void popupEquivProducts(int prod_id) {
		// The intent uses the pr_primary_id field for IOID, not the prod_id argument; the only
		// call passes that same field.
		Intent in = new Intent(this, shop_popup_equiv.class);
        in.putExtra("HOW", 1);
		in.putExtra("ID", loc_id);
		in.putExtra("IOID", pr_primary_id);
		in.putExtra("NAME", pr_dname);
		startActivityForResult(in, RET_EQUIV_POPUP);
	}


	/**
	 * Swaps the screen to the chosen equivalent: it loads that product's fields and shows its name
	 * and default price. Nothing is written here; the next save passes the new pr_ioid to
	 * update_shoppinglist.
	 */
	private void popupEquivProducts_pt2(String sName, String sID) {

        int loc_pr_ioid = -1;
        loc_pr_ioid = utils.rInt(sID);
        load_product(loc_pr_ioid);
        tvName.setText(sName);
        etPrice.setText(fmt(vDPLACES,false, pr_price));

	}

	//=============================================================
	//=============================================================
	private void exit_module(int vExit) {
        // RETURN codes: -1 leave without changes, 1 saved with values, 2 removed with the
        // snapshot, 0 after a move or postpone. setResult always uses RESULT_OK.
        Bundle bd = new Bundle();
        bd.putInt("RETURN", vExit);
		if (vExit == 1) {

            bd.putString("Note", loc_note);
            bd.putDouble("Qty", loc_quantity);
            bd.putString("Price", pr_price);
            bd.putString("Coupon", loc_coupon);
            bd.putInt("IOID", pr_ioid);
		}

		/** 2 = Removed record from list */
		if (vExit == 2){ bd.putString("REMOVE_REC", vREMOVE_REC); }


		Intent returnIntent = new Intent();
		returnIntent.putExtras(bd);
		setResult(RESULT_OK, returnIntent);
		finish();
		
	}

	/**
	 * Returns "" for null, empty or "0", otherwise utils.fmtDecimal(dPlaces, vInput), with the
	 * currency symbol in front when PrefCurrSymbol is true. Input "0.0" is not caught here and is
	 * formatted.
	 */
	private String fmt ( int dPlaces, boolean PrefCurrSymbol, String vInput) {
		String vRet = "";
		if (vInput == null || vInput.length() == 0 || vInput.equals("0")) { return vRet; }
		String vInputFormatted = utils.fmtDecimal(dPlaces, vInput);
        if (PrefCurrSymbol) {
            vRet = moneySymbol + vInputFormatted;
        } else { vRet = vInputFormatted; }
		return vRet;
	}

	private void popup_move_item() {
		// SPP holds "Postpone" and is passed to dbio_ret_string_array, or null when bfProKey is
		// false.
		String[] SPP = { "Postpone" };
		
		 if (!bfProKey) { SPP = null;}

		String wh = "";
		// Store names from lshop, leaving out "All Stores", with the current list as the default
		// choice and the radio and add/edit flags on.
		wh = "lshop_name != 'All Stores'";
				 
		String[] ax = mDbHelper.dbio_ret_string_array(" distinct lshop_name", "lshop_name", "lshop", wh, "1", SPP);
		popup(RET_POP_MOVE, "Move", ax, current_shoplist, 0, false, true, true);
		
	}	
	//=============================================================
	//=============================================================
	private void popup_move_item_pt2( int vID, String vStore2) {
		//used when moving items through lshops
		int return_code = 0;
		// Single quotes are doubled because the name is put inside SQL string literals below.
		String vStoreSql = vStore2.replaceAll("'", "''");

		if (vStore2.equals("Postpone")) { postpone_item(); }
		else {

			// Index -1 means split: the quantity typed in the box moves to a new entry, and the
			// rest stays. For example, an entry of 5 with 2 typed leaves 3 on the old row and
			// inserts 2.
			if (vID == -1) {
				// split: the entered quantity goes to a new entry, the rest stays
				double qRemains = 0;
				// The remaining amount starts from the quantity loaded from the row, not from the
				// box.
				qRemains = loc_quantity;
				double qValued = 0;
				String qVal1 = "";
				qVal1 = etQuantity.getText().toString().trim();
                qVal1 = qVal1.replaceAll(",",".");
                qVal1 = qVal1.replaceAll(",",".");
				qValued = utils.rDouble(qVal1);

				loc_note = etNote.getText().toString().trim();
				pr_price = etPrice.getText().toString().trim();
				loc_sale = etSale.getText().toString().trim();

				loc_deposit = etDeposit.getText().toString().trim();
                loc_expires = etExpires.getText().toString().trim();
                // The expiry is converted to database form because it goes straight into the
                // insert below.
                loc_expires = utils.format_date(loc_expires,"to_db");

				if (ckChecked.isChecked()) {
					loc_crossed = "V";
				} else {
					loc_crossed = "";
				}
                // Nothing is split when the stored quantity is 0 or less.
                if (qRemains > 0) {
                    qRemains = qRemains - qValued;
                    mDbHelper.dbio_raw("update shoppinglist set sl_quantity = '" + qRemains + "' where _id = " + loc_id);
                    mDbHelper.insert_shoppinglist_checked(current_shoplist, pr_ioid, qValued, loc_expires, loc_note, pr_price, loc_deposit, loc_coupon, loc_sale, pr_unit, loc_crossed);
                }

			} else {
                // Move: the price comes from the target store's price for this product, falls back
                // to the entry's price when that is 0, and is clamped to 0 when negative. Target
                // price 0 and entry price 2.49 gives 2.49.
                Double nPrice = 0d;
                int getStore = mDbHelper.get_store(vStoreSql);
                nPrice = mDbHelper.get_storePrice(pr_ioid,getStore);
                if (nPrice == 0d) {
                    nPrice = utils.rDouble(loc_price);
                }
                if (nPrice < 0d) {
                    nPrice = 0d;
                }
				// The list name and price are updated in two separate statements on the same row
				// id.
				mDbHelper.dbio_raw("update shoppinglist set sl_cart = '" + vStoreSql + "' where _id = " + loc_id);
				mDbHelper.dbio_raw("update shoppinglist set sl_price = " + nPrice + " where _id = " + loc_id);
				message(pr_dname + " moved to " + vStore2);

			}
		}

		exit_module(return_code);
	}
	//=============================================================
	//=============================================================
	private void postpone_item() {

		// Copies the entry to the Postpone saved list, with quantity cast to int (2.5 becomes 2),
		// then deletes the shopping-list row.
		mDbHelper.manage_savedlist("Postpone", pr_ioid, (int) loc_quantity, loc_note, pr_price, loc_coupon, loc_sale, "", 0);
		mDbHelper.delete_shoppinglist(loc_id);

		message(pr_dname + " moved to Postponed list!");
	}	
	

	/**
	 * The stored sale value is a number that is divided by 100 for display: 250 becomes 2.5,
	 * formatted to four places. Zero becomes "0.0000" and is then shown blank.
	 */
	private void display_sale(double iNum) {
		double salePrice = 0;
		salePrice = iNum /100;
		String vFinalSalePrice = Double.toString(salePrice);
		vFinalSalePrice = fmt(4, false, vFinalSalePrice);
		if (vFinalSalePrice.equals("0.0000")) { vFinalSalePrice = ""; }
		etSale.setText(vFinalSalePrice);
	}

    //=============================================================
    //=============================================================
    // get the product note from database and display in note field.
    private void get_product_note() {
        String note = mDbHelper.dbio_lookup_name("products","prod_note", pr_ioid);
        if (note != null && note.length() > 0) {
            etNote.setText(note);
        }
    }
	//=============================================================
	//=============================================================	
	private void load_coupon() {
		// If user assigned one or more coupons to the item then load the calculated
		// coupon value and display in the field.
		double vPriceAmount = 0;
		// Adds up the value of every coupon linked to this row by type and writes the total into
		// the coupon box. It may also raise quantity from 1 to 2 and change the sale box, and it
		// tells the user to save.
		int vType = 0;
		double vCouponPriceAmt = 0;
		double vCplQuantity = 1;
        String sl_crossed_string = "";
		String vCPP = "";
		
		// All percentage and buy-one types use the entry price loaded from the row, not the price
		// box.
		vPriceAmount = utils.rDouble(loc_price);
        loc_sale = utils.vS(loc_sale);
		String sPopup = "";
		
		int vRowsFound = 0;
		String sql = "";
		// Joins each link of this entry to its coupon, in link order; the last row's sale price is
		// the one that sticks.
		sql = "select * from coupons, couponslink  where cpl_cpn_link = coupons._id   ";
		sql += " and cpl_sl_link = " + loc_id ;
		sql += " order by couponslink._id ";
		Cursor mCur= mDbHelper.dbio_rselect(sql);

		if (mCur.moveToFirst()) {
			vRowsFound = 1;
			do {
				vType = mCur.getInt(mCur.getColumnIndexOrThrow("coupons_type") ) ;
				String vCpn = utils.vS(mCur.getString(mCur.getColumnIndexOrThrow("coupons_cpnamt") ));
				vCPP = utils.vS(mCur.getString(mCur.getColumnIndexOrThrow("coupons_saleprice")));
				vCplQuantity = mCur.getDouble(mCur.getColumnIndexOrThrow("cpl_quantity"));

				// An empty amount counts as 0, and a link quantity of 0 counts as 1.
				if (vCpn.length() == 0) { vCpn = "0"; }
				if (vCplQuantity == 0) { vCplQuantity = 1; }
				double vCoupon = utils.rDouble(vCpn);
                double vCouponPrice = utils.rDouble(vCPP);
				// Type 0 adds amount × link quantity, for example 0.50 × 2 = 1.00.
				if (vType == 0) {
					// fixed amount
					vCouponPriceAmt = vCouponPriceAmt + (vCoupon * vCplQuantity);
				}
				// Type 1 adds the coupon amount × price, for example 0.10 × 4.00 = 0.40.
				if (vType == 1) {
					// percentage amount
					vCouponPriceAmt = vCouponPriceAmt + (utils.rDouble(vCpn) * vPriceAmount);
				}
				// Type 2 adds one full price (3.00 on a 3.00 item) and bumps a quantity of 1 to 2
				// in both the field and the box.
				if (vType == 2) {
					//======================================================
					// Buy 1 get 1 on unit Set qty = 2, if is entry is = 1 then changed to 2
					String sQtyChanged = "";
					if (loc_quantity == 1) {
						loc_quantity  = 2;
						etQuantity.setText("2");
						sQtyChanged = "Quantity changed to 2 !";
					}
					sPopup = sQtyChanged + " Coupon reflects discount and savings!";
					vCouponPriceAmt += vPriceAmount;
				}
				// Type 3 adds half the price (1.50 on a 3.00 item) with the same 1-to-2 quantity
				// bump.
				if (vType == 3) {
					// Buy 1 Second 50% off pricing.////
					/// set quantity = 2 if is entry is = 1 then changed to 2
					String sQtyChanged = "";
					if (loc_quantity == 1) {
						loc_quantity = 2;
						etQuantity.setText("2");
						sQtyChanged = "Quantity changed to 2 !";
					}
					sPopup = sQtyChanged + " Coupon reflects discount and savings!";
					vCouponPriceAmt += (vPriceAmount *  .5);
				}
                // Any coupon with a positive sale price marks that the sale box should be replaced
                // by vCPP.
                if (vCouponPrice > 0) { sl_crossed_string = "Y"; }
			} while (mCur.moveToNext());
		}
		mCur.close();
		
		// Results are written only when at least one link was found; the database row is not
		// changed until the user saves.
		if (vRowsFound==1) {
			String vSave = fmt(vDPLACES, false, Double.toString(vCouponPriceAmt));
			etCoupon.setText(vSave);
            if (sl_crossed_string.equals("Y") && !loc_sale.equals(vCPP)) {
                etSale.setText(vCPP);
                sPopup += "\nSaleprice changed!";
            }
            // A total that differs from the entry price adds a change notice to the message.
            if (vPriceAmount != vCouponPriceAmt) { sPopup += "\nCoupon amount changed!"; }
            if (sPopup.length() > 0) { message(sPopup + "\nRemember to Update record!");  }


		}

	}

    /***
     * Sets the deposit to the negative of the given amount
     */
    private void sub_setDeposit(String deposit) {
        double d = 0;
        Locale defaultloc = utils.getLocale("");
        NumberFormat formatter = null;
        if (defaultloc == null) {
            formatter = NumberFormat.getNumberInstance();
        } else {

            formatter = NumberFormat.getNumberInstance(Locale.US);

        }
        int decimalPlaces = mDbHelper.get_decimal_places();
        formatter.setMaximumFractionDigits(decimalPlaces);
        formatter.setMinimumFractionDigits(decimalPlaces);
        d = utils.rDouble(deposit) * -1;
        deposit = formatter.format(d );
        etDeposit.setText(deposit);

    }

	//=============================================================
	//=============================================================
    private int[] vBCOLOR = new int[19];
    private int[] vTCOLOR = new int[19];
    private int[] vGCOLOR = new int[19];

    /**
     * Pro-key flag from the PROKEY setting; it gates store colours, the Postpone move and the
     * Split button.
     */
    private boolean bfProKey = false;

	/**
	 * Resets all colour slots, then, with the pro key only, loads store colours (lcolors_type 2)
	 * and applies them to the store title views. lcolors_link values must be within 0 to 18,
	 * because they index the arrays directly.
	 */
	private void setup_store_colors() {
        //============================
        //============================
        // Load colors for display.
        for (int loc=0;loc<19;loc++) { vGCOLOR[loc] = 0; vTCOLOR[loc] = 0; vBCOLOR[loc] = 0; }
        if (bfProKey) {
            String sql = "";
            sql = "select lcolors_link,  lcolors_bcolor, lcolors_tcolor, lcolors_gcolor  from lcolors";
            sql += " where lcolors_type = 2 order by lcolors_link";/* 2 is storenames in SQL */
            Cursor cc = mDbHelper.dbio_rselect(sql);
            if (cc.moveToFirst()){
                do {
                    int vID = cc.getInt(0);
                    int vBC = cc.getInt(1);
                    int vTC = cc.getInt(2);
                    int vGC = cc.getInt(3);
                    // A store's colours are kept when it has a background or text colour, or a
                    // gradient flag of 1.
                    if (vBC != 0 || vTC != 0 | vGC == 1) {
                        vBCOLOR[vID] = vBC;
                        vTCOLOR[vID] = vTC;
                        vGCOLOR[vID] = vGC;

                    }

                } while (cc.moveToNext());
            }
            cc.close();

            // Starts at 1, and the length of Constants.tvSTORE_TITLES must not exceed 19 to stay
            // inside the colour arrays.
            for (int loc=1;loc<Constants.tvSTORE_TITLES.length;loc++) {
                TextView mTitle = (TextView) findViewById(Constants.tvSTORE_TITLES[loc]);
                utils.setFieldColor( mTitle, -1, vBCOLOR[loc], vTCOLOR[loc], vGCOLOR[loc]);

            }

        }
        //============================
        //============================

    }

    //============================
    private void message(String BodyText) {
        // All user messages go through the database helper's message method.
        mDbHelper.message(BodyText);
    }
    //============================
    //============================
    private void load_strings() {
        // Loads the title string that initControls shows on btnTitle.
        Resources res = getResources();
        vTITLE = res.getString(R.string.Edit_Shop_Title);
    }
    /**
     * Opens the shared list popup with startActivity, not for a result. The choice is routed by
     * RETURNTO to popup_return. A negative iStyle is sent as a positive MATERIAL_DESIGN value, and
     * the Split label is added only with add/edit on and the pro key set.
     */
    private void popup(int return_id, String sTitle, String[] cArray, String vDefault, int iStyle, boolean bfSearch, boolean bfPopup, boolean bfAddEdit) {
        
        int m = 0;
        m = THIS_TAB;
        // The helper gets this activity's context before the popup starts.
        mDbHelper.write_context(this);

        Intent i = new Intent(this, Utilities_popup.class);

        if (iStyle < 0) {
            iStyle = iStyle * -1;
            i.putExtra("MATERIAL_DESIGN", iStyle);
        }
        i.putExtra("TITLE", sTitle);
        i.putExtra("DATA_ARRAY", cArray);
        i.putExtra("DEFAULT", vDefault);
        i.putExtra("MODULE", m);
        i.putExtra("RADIOBTN", bfPopup);
        i.putExtra("ADDEDIT", bfAddEdit);
        i.putExtra("RETURNTO", return_id);
        if (bfAddEdit && bfProKey) {
            i.putExtra("BTNTEXT", "Split");
        }
        startActivity(i);
    }


    /**
     * Hides the picture toolbar and sets the prefix to "NONE" when the setting is off. It binds
     * image tap to action 2, the manage button to action 4 and the picture button to the show/hide
     * toggle, then sets the initial button state.
     */
    private void pic_init(boolean bfShow) {


          if (!bfShow) {
              findViewById(R.id.llPicButtons).setVisibility(View.GONE);
              PIC_PREFIX = "NONE";
          }

        ivPicture = (ImageView) findViewById(R.id.ivPicture);
        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pic_manage(2);
            }
        });
        btnManagePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pic_manage(4);
            }
        });
        btnPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pic_hide();
            }
        });

        pic_prep();

    }
    /**
     * Shows both picture buttons when a picture path exists; otherwise it hides only the toggle
     * button.
     */
    private void pic_prep(){

        String path = picutils.isPicAvailable(pic_id, PIC_PREFIX);
        if (path.length() > 0 ) {
            findViewById(R.id.btnManagePic).setVisibility(View.VISIBLE);
            findViewById(R.id.btnPicture).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnPicture).setVisibility(View.GONE);
        }
    }
    /**
     * Passes the current visibility to picutils.displayPic and keeps the flag it returns for the
     * next toggle.
     */
    private void pic_hide() {

        bfPictureIsVisible = picutils.displayPic(bfPictureIsVisible, ivPicture, PIC_PREFIX, pic_id);
    }

    /**
     * Opens the picture screen only when picutils.prep_pic allows it, passing the path, the action
     * code and the pro-key flag; RETURN_FROM_PICTURE brings the refresh.
     */
    private void pic_manage(int action) {
        boolean go = picutils.prep_pic();
        if(go) {
            String path = picutils.get_Picture(pic_id, PIC_PREFIX);
            // Move to new activity to add, delete, view picture
            Intent in = new Intent(this, picControl.class);
            in.putExtra("PICTURE", path);
            in.putExtra("ACTION", action);
            in.putExtra("PROKEY", bfProKey);
            startActivityForResult(in, RETURN_FROM_PICTURE);
        }
    }
    //=============================================================
    //=============================================================
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    //=============================================================
    //=============================================================
    private void log(String vLog) {
        // Log lines are prefixed with "shop_edit:" before going to the helper's log.
        mDbHelper.log("shop_edit:" + vLog);
    }
}
