package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import java.util.ArrayList;

public class Shop extends Activity implements AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {

    ListView myListView;

    private int CURRENT_TAB;
    private String CURRENT_CATEGORY;
    private String CURRENT_ALPHA;
    private String CURRENT_SHOPLIST;
    private int CURRENT_LOCATION;

    private boolean bfDisplayCat;
    private boolean bfDisplayNormal; // how to display search
    private boolean bfCAT;
    private boolean bfActiveRec;
    private boolean bfUndo;
    private int bfPlus; // boolean increase number in popup used for
    // linespacer and cartspacer

    private int loc_id;
    private int loc_ioid;
    private double loc_quantity; // lsl_quant
    private String loc_crossed;
    private String loc_name;
    private int ploc_ioid;

    private int LAST_CHECKED;
    private int LAST_ADDED;
    private ArrayList<String> vOPTIONS;

    public static myjdb mDbHelper;

    private Button btnCatalog;
    private Button btnAlpha;
    private Button btnCategory;
    private Button btnLocation;
    private String CURRENT_DCATEGORY;
    private Button btnUndo;
    private EditText etSearch;
    private int CURRENT_CATALOG;
    private int displayChecked; // 1 hide checked
    private boolean bfDisplayAisle;
    private boolean bfLastCatOrAisle;
    public static String ADD_CATALOG="";
    
    private String SEARCH_STRING;
    private String SEARCH_STORE;
    private String SEARCH_STRING_LAST;
    private int vSEARCH_TAB;
    private boolean bfSEARCHMODE;
    private String loc_note;
    private String loc_price;
    private String ploc_price;
    private String ploc_note;
    private String ALL_CATALOGS;
    private boolean bfTimer;
    public static boolean bfProKey = false;
    private boolean bfSyncMode; // have tried or will share now
    
    private String vBUDDY_LAST_CAT ;
    private String CATALOG_NAME ;
    
    private void display_keyboard(boolean bf) { // display/hide keyboard 

        if (bf) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(etSearch, 0);
        } else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    private void get_search_text() {
        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView v, int s) {
                // hide the keypad while scrolling in search mode
                int pos = myListView.getFirstVisiblePosition();
                View v2 = myListView.getChildAt(0);
                int top = (v2 == null) ? 0 : v2.getTop();
                // Both branches hide the keyboard when in search mode, so any scroll hides it
                // whatever the first visible row or its offset.
                if (pos <= 0 && (pos != 0 || (pos == 0 && top <= 0))) {
                    if (bfSEARCHMODE) {
                        display_keyboard(false);
                    }
                } else {
                    if (bfSEARCHMODE) {
                        display_keyboard(false);
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(android.text.Editable editable) {
                String search_for = editable.toString();
                // Searches start at two characters; one or zero characters clears the search
                // instead.
                if (search_for.length()  > 1 ) {
                    SEARCH_STRING = search_for;
                    // Repeated text events with an unchanged string do not refill the list.
                    if (SEARCH_STRING.equals ( SEARCH_STRING_LAST )) return ;
                    int lvcount = myListView.getCount();
                        // The last search is remembered only when it found rows, so an empty
                        // result keeps the shorter text that last matched.
                        if ( lvcount > 0 ) SEARCH_STRING_LAST = SEARCH_STRING ;
                        // no refill when a longer text of an empty search is typed
                        if ( lvcount != 0 || SEARCH_STRING_LAST.length() <= 3 ||
                                        !SEARCH_STRING.startsWith(SEARCH_STRING_LAST ) ) {
                                // A search typed on the shopping list switches to the products tab
                                // (101); the list tab is kept in vSEARCH_TAB.
                                if ( CURRENT_TAB == 102) {
                                        vSEARCH_TAB = CURRENT_TAB;
                                        CURRENT_TAB = 101;
                                }
                                fillData(-1,false);
                        }
                } else {
                    // Only refills when a search was active, so deleting down to one character
                    // from an empty search does nothing.
                    if (SEARCH_STRING.length() > 0) { // only when change is less then two characters long
                        SEARCH_STRING = "";
                        fillData(-1,false);
                    }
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

    private void undo() {
        // undo adds and remove undo ability
        log("MMM undo: bfPlus="+bfPlus+" bfUndo="+bfUndo+" loc_id="+loc_id);
        // bfPlus above zero means a quantity popup is open; undo waits until it closes.
        if ( bfPlus > 0 ) return; // dialog is popped
        if ( !bfUndo ) return;
        // On the shopping list tab undo unchecks LAST_CHECKED; on the add tab it removes
        // LAST_ADDED. Any other tab or a zero id gives "Nothing to undo!".
        if (CURRENT_TAB == 102 && LAST_CHECKED > 0) {
                // uncheck the last checked item
        	load_rec2(LAST_CHECKED);
            // A zero quantity means load_rec2 found nothing usable, so no crossoff is written.
            if ( loc_quantity > 0) {
                if ( loc_crossed.equals("V"))  //only check if it is checked
                    message(loc_name + " unchecked!");
                mDbHelper.crossoff_shoppinglist(loc_id, false, loc_quantity);
                reQuery();
            }
            } else {
            if (CURRENT_TAB == 101 && LAST_ADDED > 0) {
                log("  MMM SHOP_ADD: LAST_ADDED="+LAST_ADDED+" loc_id="+loc_id);
                // loc_id is set before reQuery so the line-spacer click acts on the last added
                // row.
                loc_id = LAST_ADDED;
                reQuery();
                // bfPlus is forced to 2 for this one click to drive the popup path, then restored
                // so later clicks act as before.
                int hold = bfPlus;
                bfPlus = 2;
                onClicked(findViewById(R.id.cp_linespacer), 0, 0);
                bfPlus = hold;
                // Undo of an add works once; the button is greyed until set_undo(true) is called
                // again.
                set_undo(false);
            } else
                message("Nothing to undo!");
        }
    }

    private void set_undo(boolean flag) {
        if (flag) {
            btnUndo.setBackgroundResource(R.drawable.btn_undo);
            bfUndo = true;
        } else {
            btnUndo.setBackgroundResource(R.drawable.btn_undo_na);
            bfUndo = false;
        }
    }

    private void find_product_alpha(int io_id) {
        CURRENT_ALPHA = "A-Z";
        fillData(io_id,true);
    }

    private void findProduct_FromScan(String bar_code) {
        // find barcode that has been scanned and switch to name view, bar code
        // view in non add mode
        loc_id = 0;
        // Doubling quotes keeps a barcode containing a quote from ending the quoted SQL literal
        // early.
        String qbar = bar_code.replace("\"", "\"\""); // escape quotes for the sql string
        int io_id = mDbHelper.dbio_rlookup("select _id from products  where prod_barcode = \"" + qbar + "\"");
        // Zero or negative means the barcode is not in products; the alert returns through request
        // code 203.
        if ( io_id <= 0 ) { 
            Intent i  = new Intent(this,zalert.class); 
            i.putExtra("alert_how",2);
            i.putExtra("alert_string","Product not found in device, search Grocery-Tracker's database and add it if found?");
            startActivityForResult(i,203 );
            return;
        }
        int slio_id = mDbHelper.dbl_isProductOnList(io_id, CURRENT_SHOPLIST);
        if (slio_id <= 0) {
            int prod_primary_id = mDbHelper.dbio_ret_int ( "select prod_primary_id from products where prod_barcode = \"" + qbar+"\"");
            String prod_primary = mDbHelper.dbio_ret_string ("select prod_primary from products where prod_barcode = \"" + qbar+"\"");
            // A product not marked primary ("V") with a different primary id is replaced by that
            // primary, so scanning a child adds its parent.
            if (!prod_primary.equals("V")) {
                if (prod_primary_id > 0 && io_id != prod_primary_id) // get primary
                io_id = prod_primary_id; // if not then if a child the adjust up to parent
            }
        } else {
            // The product is already on the list; keeping its list row id lets a later add cross
            // it off.
            loc_id = slio_id ; // crossoff in case
        }

        loc_ioid = io_id; // recall if not existing on shopping list
            load_rec2(io_id);
            // loc_ioid of 0 after load_rec2 means no list row; the ploc_ fields from the product
            // record are copied so the add button still works.
            if (loc_ioid == 0) {
                loc_ioid = ploc_ioid; // so this can be pressed as an add from
                loc_note = ploc_note;
                loc_price = ploc_price;
            }
            else
            bfActiveRec = true; // used by click add
        String bc = Integer.toString(io_id);

        // On the add tab a scan adds at once and then shows the product in A-Z order.
        if (CURRENT_TAB == 101) {
            click_add();
            find_product_alpha(loc_ioid);
        } else {
            // check if bar code exists in shopping list
            int id = mDbHelper.dbio_lookup("shoppinglist", "sl_io_id", bc);
            // On other tabs a product missing from the list is added and the method returns
            // without refilling.
            if (id == 0) { // not on shopping list
                message("Adding product to shopping list!");
                load_rec2(io_id);
                bfActiveRec = false;
                loc_ioid = ploc_ioid; // so this can be pressed as an add from
                loc_note = ploc_note;
                loc_price = ploc_price;
                click_add();
                return;
            }
        }
        fillData(io_id,false);
    }

    private void popupCategory() {
        // popup a list of categories avaiable on shopping list
        String sopt2 = "Select Category";
        String fld;
        String table;
        String where;
        String aisle_query;
        if (CURRENT_TAB == 101) {
            fld = " distinct lcat_category";
            table = "products, lcat";
            where = " ( prod_category = lcat._id ) and ( lcat_category <> \"All\" )"+ADD_CATALOG;
            aisle_query = "";
        } else if (CURRENT_TAB != 104) { // tab =102 or 103
            fld = " distinct lcat_category";
            table = " shoppinglist, products, lcat, lcats";
            where = "( lcats_link = lcat._id ) and ( prod_category = lcat._id ) and ( lcat_category <> \"All\" ) and ( sl_io_id = products._id )" + set_list_query()+ADD_CATALOG;

            int shopid = mDbHelper.get_shoplist_id(CURRENT_SHOPLIST);
        	// When aisle display matches bfCAT the category query is used; otherwise aisles from
        	// laisle override the product category for this store.
        	if (bfDisplayAisle == bfCAT) {
        		aisle_query = " select distinct lcat_category from shoppinglist, products, lcat, lcats "
                    			+ "where ( lcats_link = lcat._id ) and ( prod_category = lcat._id ) and ( lcat_category <> \"All\" ) and ( sl_io_id = products._id )"
                    			+ set_list_query();
        	} else {
        		aisle_query = " select distinct lcat_category from shoppinglist, products, lcats, lcat "
        					+ " left join laisle on ( products._id = laisle_ioid  and laisle_shoppinglist = " 
        					+ shopid + ")  where "
                			+ "(shoppinglist.sl_io_id = products._id ) and "
                			+ "  ( lcat._id = lcats_link ) and  "
                			+ " (( laisle_category > 0  and laisle_category = lcat._id   ) "
                			+ "or ( laisle_category is null  and lcat._id = prod_category ) ) "
                			+ "and   ( lcats_store = " + shopid + " )" 
        					+ set_list_query();
        	}
        	
            // Tab 103 (cart) lists only checked rows; with displayChecked 1 only unchecked rows
            // are listed.
            if (CURRENT_TAB == 103) 
                aisle_query = aisle_query + " and ( sl_crossed = \"V\" )";
            else if ( displayChecked ==1 )
                aisle_query = aisle_query + " and (sl_crossed is null or sl_crossed =\"\")";
            aisle_query = aisle_query + " order by 1";
            if (CURRENT_TAB == 103) 
                where = where + " and ( sl_crossed = \"V\" )";
            if ( displayChecked ==1 )
                where = where + " and (sl_crossed is null or sl_crossed =\"\")";
        } else {
            fld = "distinct lcat_category";
            table = " shoppingcart, products, lcat";
            where = " ( prod_category = lcat._id ) and ( lcat_category <> \"All\" ) and ( sc_io_id = products._id )";
            aisle_query = "";
        }

        Cursor cat = mDbHelper.dbio_select(fld, table, where, " 1");
        // For any tab other than 104 with an aisle query, the aisle cursor replaces the first
        // cursor; that first one is not closed here.
        if (CURRENT_TAB != 104 && aisle_query.length() > 0) {
            sopt2 = "Select Category/Aisle";
            cat = mDbHelper.dbio_rselect(aisle_query);
        }

        int name_id = cat.getColumnIndexOrThrow("lcat_category");
        vOPTIONS.clear();
        // Fixed entries come first and category names follow, so popupCategory_pt2 can test for
        // these names before treating a choice as a category.
        vOPTIONS.add("All");
        vOPTIONS.add( "Display Categories" );       
        if ( CURRENT_TAB == 101 || CURRENT_TAB == 102  || CURRENT_TAB == 103  ) vOPTIONS.add( "Display Aisles" );
        // List headers are offered only for the combined "All Stores" list.
        if ( CURRENT_TAB == 102 && CURRENT_SHOPLIST.equals("All Stores") ) vOPTIONS.add( "Shopping List Headers" );
        if (cat.moveToFirst()) {
            do {
                String opt = cat.getString(name_id);
                vOPTIONS.add(vS(opt));
            } while (cat.moveToNext());
        }

        mDbHelper.close_cursor(cat);
        CURRENT_DCATEGORY = CURRENT_CATEGORY;
        // With grouping on and no single category chosen, the popup highlights the grouping mode
        // instead of "All".
        if (bfDisplayCat && CURRENT_CATEGORY.equals("All")) {
        	CURRENT_DCATEGORY = "Display Categories";
        	if (bfDisplayAisle) CURRENT_DCATEGORY = "Display Aisles";
        }
        popup_module ( 3,sopt2,vOPTIONS.toArray( new String[vOPTIONS.size()]),CURRENT_DCATEGORY, 1,false,false,true) ;
    }

    private void popupCategory_pt2( int p_val, String p_sopt ) {
        CURRENT_CATEGORY = p_sopt;
        // Choosing a grouping warns when the sort order was saved for a different shop list.
        if (CURRENT_CATEGORY.equals( "Display Categories" ) ) {
        	String x = get_lshopSort();
        	if  (x.length() > 0 && !x.equals(CURRENT_SHOPLIST))  message ("List sorted for "+x+"!");
            bfDisplayCat = true;
            bfLastCatOrAisle = false;
            CURRENT_DCATEGORY = "All";
        } else if (CURRENT_CATEGORY.equals( "Display Aisles" )) {
        	bfLastCatOrAisle = true;
        	bfDisplayAisle = true;
        	String x = get_lshopSort();
        	if  (x.length() > 0 && !x.equals(CURRENT_SHOPLIST))  message ("List sorted for "+x+"!");
            bfDisplayCat = true;
            CURRENT_DCATEGORY = "Display Aisles";
        } else if (CURRENT_CATEGORY.equals( "All" )) { 
            bfDisplayCat = false;
            bfLastCatOrAisle = false;
            CURRENT_DCATEGORY = "All";
            // Choosing "All" also clears the saved shop sort.
            update_lshopSort ("");
        } else {
            bfDisplayCat = true;
            CURRENT_DCATEGORY = CURRENT_CATEGORY;
        }
        // Any category change resets the letter filter to A-Z.
        CURRENT_ALPHA = "A-Z";
        btnAlpha.setText(CURRENT_ALPHA);
        // Aisle display follows the last grouping choice; picking a single category keeps the
        // previous mode.
        bfDisplayAisle = bfLastCatOrAisle;
        set_btnCategoryText();
        fillData(-1,false);
    }

    private void set_btnCategoryText() {
        if (bfDisplayCat) {
        	CURRENT_DCATEGORY = "Display Categories";
        	if ( bfDisplayAisle ) CURRENT_DCATEGORY = "Display Aisles";
        	// A chosen category overrides the grouping label on the button.
        	if ( ! CURRENT_CATEGORY.equals("All")) CURRENT_DCATEGORY = CURRENT_CATEGORY;
        } else {
            if (CURRENT_CATEGORY.equals("All")) CURRENT_DCATEGORY = "All Categories";
            else CURRENT_DCATEGORY = CURRENT_CATEGORY;
        }
        btnCategory.setText(CURRENT_DCATEGORY);
    }

    private void popup_alpha(boolean flag) {
        // popup a list of first letters available
        if (!flag) {
            CURRENT_ALPHA = "A-Z";
            btnAlpha.setText(CURRENT_ALPHA);
            fillData(-1,false);
            return;
        }
        // catid stays -1 for "All"; the query then passes through the "All" = "All" test.
        int catid = -1;
        String where2;
        if (!CURRENT_CATEGORY.equals("All")) {
            catid = mDbHelper.dbio_lookup("lcat", "lcat_category",
                    CURRENT_CATEGORY);
        }

        String fld;
        // The first-letter field follows the display order, name-brand or brand-name.
        if (bfDisplayNormal)
            fld = "distinct substr( prod_namebrand, 1, 1 ) alpha";
        else fld = "distinct substr( prod_brandname, 1, 1 ) alpha";
        String table;
        if (CURRENT_TAB == 101) {
            where2 = "( prod_category = lcat._id ) and ( \"" + CURRENT_CATEGORY
                    + "\" = \"All\" or prod_category = " + catid + " )";
            table = " products, lcat";
        } else {
            where2 = "( prod_category = lcat._id ) and ( sl_io_id = products._id )"
                    + set_list_query()
                    + " and ( \""
                    + CURRENT_CATEGORY
                    + "\" = \"All\" or prod_category = " + catid + " )";
		           
		    // Blank names are left out so no empty letter is offered.
		    if (bfDisplayNormal)
		           where2 = where2 + " and prod_namebrand != ''";
		    else where2 = where2 + " and prod_brandname != ''";
		    
		    if (CURRENT_TAB == 103) 
		               where2 = where2 + " and ( sl_crossed = \"V\" )";
		    if ( displayChecked ==1 )
		               where2 = where2 + " and (sl_crossed is null or sl_crossed =\"\")";
		    	
            table = "shoppinglist, products, lcat";
        }
        Cursor cat = mDbHelper.dbio_select(fld, table,   where2 , " 1");
        int name_id = cat.getColumnIndexOrThrow("alpha");
        vOPTIONS.clear();
        vOPTIONS.add("A-Z");
        if (cat.moveToFirst()) {
            do {
                String opt = cat.getString(name_id);
                vOPTIONS.add(vS(opt));
            } while (cat.moveToNext());
        }

        mDbHelper.close_cursor(cat);
        popup_module (4,"Select Alpha",vOPTIONS.toArray( new String[vOPTIONS.size()]),CURRENT_ALPHA , 0,false,false,true) ;
    }

    private void popup_alpha_pt2( int p_val, String p_sopt ) {
        if (!p_sopt.equals(CURRENT_ALPHA) ) {
            CURRENT_ALPHA = p_sopt;
            fillData(-1,false);
        }
        btnAlpha.setText(p_sopt);
    }

    private void setLoc() {
        Cursor cat = mDbHelper.dbio_rselect("select * from lloc order by lloc_name");
        int name_id = cat.getColumnIndexOrThrow("lloc_name");
        // Sized from a separate count plus 2 spare slots; only the first max entries are copied to
        // the popup.
        String[] HoldLocs = new String[mDbHelper.dbio_rcount("select count(*) from lloc") + 2];
        int max = 0;
        if (cat.moveToFirst()) {
            do {
                String opt = cat.getString(name_id);
                HoldLocs[max] = vS(opt);
                max++;
            } while (cat.moveToNext());
        }
        mDbHelper.close_cursor(cat);

        String hld = btnLocation.getText().toString();
        String[] Locs = new String[max];
        System.arraycopy(HoldLocs, 0, Locs, 0, max);

        popup_module (5,"Select Location",Locs,hld , 0,false,false,true) ;
    }
    
    public void setLoc_pt2( int p_val, String p_sopt ) {
        int name = getLocation(p_sopt);
        if (CURRENT_LOCATION != name) {
            CURRENT_LOCATION = name;
            fillData(-1,false);
        }
    }

    public int getLocation(String opt) {
        int id = mDbHelper.dbio_lookup("lloc", "lloc_name", opt);
        // An unknown name falls back to the first location by name, then to the lowest id, and the
        // button shows the name used.
        if (id == 0) {
        	opt = mDbHelper.dbio_ret_string("select min( lloc_name ) from lloc");
            id = mDbHelper.dbio_lookup("lloc", "lloc_name", opt);
            if (id == 0) {
            	id = mDbHelper.dbio_ret_int("select min(_id) from lloc");
            	opt = mDbHelper.dbio_lookup_name("lloc", "lloc_name", id);
            }
        }
        btnLocation.setText(opt);
        return id;
    }

    private void popupCatalog() {
        // popup a list of catalogs available
        String[] first_opts = { ALL_CATALOGS };
        // For tab 104 the query stays empty, so only the ALL_CATALOGS entry can be offered.
        String where4 = "";
        if (CURRENT_TAB == 101) {
            where4 = " select distinct lmcat_name " +
                " from lmcat, lcat, products " +
                " where lmcat._id = lcat_mcat " +
                " and lcat._id = prod_category ";
        } else if ( CURRENT_TAB == 102 ||  CURRENT_TAB == 103) {
            where4 = " select distinct lmcat_name " +
                " from lmcat, lcat, products, shoppinglist" +
                " where lmcat._id = lcat_mcat " +
                " and lcat._id = prod_category "+
                " and products._id = sl_io_id "
                + set_list_query();
            if (CURRENT_TAB == 103)
                where4 = where4 + " and ( sl_crossed = \"V\" )";
        } 
        String[] opt = mDbHelper.dbio_ret_rstring_array (where4 + " order by 1",first_opts);
        popup_module (6,"Select Catalog",opt,"" , 0,false,false,true) ;
    }
    
    public void popupCatalog_pt2( int p_val, String p_sopt ) {
        // CURRENT_CATALOG 0 means no catalog filter.
        if (p_sopt.equals(ALL_CATALOGS)) {
            CURRENT_CATALOG = 0;
        } else {
            CURRENT_CATALOG = mDbHelper.dbio_lookup("lmcat", "lmcat_name",p_sopt);
        }
        CATALOG_NAME = p_sopt;
        btnCatalog.setText(CATALOG_NAME);
        fillData(-1,false);
    }

    private void popupShareData () { 
        String share_msg = "Start Shopping List Sync";
        if ( bfTimer) share_msg = "Stop Shopping List Sync";
        vOPTIONS.clear();
        vOPTIONS.add("Send to Buddy");
        vOPTIONS.add("Get from Buddy");
        vOPTIONS.add("Share");
        // Sync options need the pro key; note and info also need sync mode.
        if ( bfProKey ) {
                if ( bfSyncMode ) vOPTIONS.add("Send Buddy Note");
                if ( bfSyncMode )vOPTIONS.add("Display Buddy Info");
                vOPTIONS.add(share_msg);
        }
        popup_module (10, "Share Data", vOPTIONS.toArray( new String[vOPTIONS.size()]),"" , 0,false,false,false) ;
    }

    private void popupShareData_pt2( int p_val, String p_sopt ) {
        log("popupShareData_pt2 p_val="+p_val+" p_sopt="+p_sopt);
        if ( p_sopt.equals("Send to Buddy") )
                menu_send_list(1);
        else		
        if ( p_sopt.equals("Get from Buddy")) {
                menu_import_list(2);
        } else if ( p_sopt.equals("Share") ) {
                share_list();
        } else if ( p_sopt.equals("Send Buddy Note") ) {
            send_buddy_note();
        } else if (  p_sopt.equals("Display Buddy Info") ) {
            pause(false,"","Buddy:\n"+vBUDDY_LAST_CAT);
        }  else
        startstopShare();
    }

    private void run_button(int whichButton,boolean flag) {
        // run one of the three buttons by number add cart inventory
        if ( flag ) playBeepSoundAndVibrate();
        // Button 0 steps one tab back (101 wraps to 104), button 1 one tab forward (104 wraps to
        // 101).
        if (whichButton == 0) {
            if (CURRENT_TAB == 101) {
                setup_screen(104);
            } else if (CURRENT_TAB == 102) {
            	// Adding products is blocked while the combined "All Stores" list is shown.
            	if (CURRENT_SHOPLIST.equals("All Stores")) {
            		pause_cannot_add_to_all();
            		return; 
            	} else {
            		setup_screen(101); // go from shopping list
            	}
            } else if (CURRENT_TAB == 103) {
                setup_screen(102);
            } else if (CURRENT_TAB == 104) {
                setup_screen(103);
            }
        } else if (whichButton == 1) {
            if (CURRENT_TAB == 101) { // go from add products to shopping list
                setup_screen(102);
            } else if (CURRENT_TAB == 102) {
                // The cart is prepared from the list before switching to the cart tab.
                mDbHelper.db_prep_cart(CURRENT_SHOPLIST);
                setup_screen(103);
            } else if (CURRENT_TAB == 103) {
                // Leaving the cart for tab 104 first moves cart contents to stock for this store.
                mDbHelper.db_prep_stock(CURRENT_SHOPLIST, SEARCH_STORE); // inventory
                // processing
                setup_screen(104);
            } else if (CURRENT_TAB == 104) {
                // if in shopping cart then jump back to products
                setup_screen(101);
            }
        } else if (whichButton == 2) { // inventory button
            startActivity(new Intent(this, Inventory.class));
            return;
        }
    }

    private void run_swipe(int whichDirection) { 
        // Swipes map onto buttons 0 and 1 but skip the beep; the wrap between tabs 101 and 104 is
        // done here directly.
        if (whichDirection == 0) { // swipe right to left goto left button
            vibrate_swipe(0);
            if (CURRENT_TAB == 101)  {
                setup_screen(104); // add to shopping cart
            } else
                run_button(whichDirection,false);
        } else if (whichDirection == 1) {
            // swipe left to right goto right button
            vibrate_swipe(1);
            if (CURRENT_TAB == 104) { // swipe from shopping cart to add
                setup_screen(101);
            } else
                run_button(whichDirection,false);
        }
    }
}
