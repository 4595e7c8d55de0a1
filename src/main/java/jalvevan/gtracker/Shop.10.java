package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Shop extends Activity
        implements AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {

    public static NumberFormat FMT_STRING;
    public static String FMT_SYMBOL = "US";
    public static myjdb mDbHelper;
    public static int vBACK_COLOR;
    public static int vEQUIVDISPLAY;
    public static int vFONTTB = 18;
    public static int vINTERFACE;
    public static String vMONEY_SYMBOL = "$";
    public static int vTEXT_COLOR;

    Cursor my_Cursor;
    ListView myListView;
    ListView myListViewAdd;

    private Button btnAlpha, btnCategory, btnLocation, btnIloc, btnCatalog, btnStock, btnSortPrices, btnLeft, btnRight;
    private View llToolbar;
    private TextView tvCount, tvList, tvName;
    private Utilities utils;

    private int CURRENT_TAB, vGRAD, loc_id, loc_ioid, loc_new_ioid, loc_primary_id, vEQUIV_MODE, vPRICEHOW;
    private int LIST_MODE = 0;
    private double loc_quantity;
    private String CURRENT_SHOPLIST, CURRENT_CATEGORY, SEARCH_STORE, loc_price, loc_coupon, loc_sale, loc_name,
            loc_primary, loc_custid, loc_alias, loc_passwd, loc_cname, bud_custid, bud_alias;
    String notifyImport;
    private boolean bfPopup, bfPopupLoad, bfTimer, bfSAVE_INVENTORY, bfDisplayCat, bfDisplayNormal;
    private boolean bfDEBUG = false;

    private String vURL;
    private String[][] vARGS;


    private void share_list() {
        String vOut = "";
        String vLastCart = "";
        String vCatName = "";
        String vLastCrossed = "";
        String vSymbol = utils.getSymbol(FMT_SYMBOL);
        String vHeader = "'" + CURRENT_SHOPLIST + " Shopping List'\n\n";
        String vBody = "";

        if (my_Cursor.moveToFirst()) {
            int vCnt = 0;
            do {
                String vCart = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_cart")));
                String vName = vS(my_Cursor.getString(my_Cursor.getColumnIndex("name")));
                double vQty = my_Cursor.getDouble(my_Cursor.getColumnIndex("sl_quantity"));
                String vCrossedOff = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_crossed")));
                String vLastCat = vCatName;
                vCatName = vS(my_Cursor.getString(my_Cursor.getColumnIndex("lcat_category")));
                String vPrice = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_price")));
                String vNote = vS(my_Cursor.getString(my_Cursor.getColumnIndex("sl_note")));
                String vPkg = vS(my_Cursor.getString(my_Cursor.getColumnIndex("prod_pkg")));

                // Prices that are empty, "0" or "0.00" print nothing, so unpriced items show no
                // symbol.
                String vPriceStr = (vPrice.length() > 0 && !vPrice.equals("0.00") && !vPrice.equals("0"))
                        ? " (" + vSymbol + vPrice + ")" : "";
                String vQuantity = utils.rsmartDouble(vQty);

                String vGap = "\n";
                // The cart divider prints once, at the first crossed-off row after uncrossed ones;
                // this relies on the cursor ordering crossed-off rows last. It also suppresses the
                // blank line before the next heading.
                if (vCrossedOff.equals("V") && !vLastCrossed.equals("V")) {
                    vOut += "\n<--------- In Cart --------->\n";
                    vGap = "";
                }
                // -- store heading
                if (bfDisplayCat && CURRENT_CATEGORY.equals("Shopping List Headers") && !vCart.equals(vLastCart)) {
                    vOut += vGap + " " + vCart + ":\n";
                    vLastCat = "";
                }
                // -- category heading
                if (bfDisplayCat
                        && (CURRENT_CATEGORY.equals("Display Categories") || CURRENT_CATEGORY.equals("All")
                        || CURRENT_CATEGORY.equals("Shopping List Headers"))
                        && !vCatName.equals(vLastCat)) {
                    vOut += vGap + " --- " + vCatName + " ---\n";
                }

                // Any non-empty sl_crossed value marks the line, not only "V".
                String vMark = vCrossedOff.length() == 0 ? " " : "x";
                String vLine = utils.fmt_wpad(60, vName + " " + vPkg, "\n             ");
                if (vNote.length() > 0)
                    vLine += " " + vNote;
                // Quantities longer than two characters get a narrower gap so item names stay
                // roughly aligned.
                String vPad = "   ";
                if (vQuantity.length() > 2)
                    vPad = " ";

                vOut += "    " + "[" + vMark + "]  " + vQuantity + vPad + vLine + vPriceStr + "\n";

                vCnt++;
                vLastCart = vCart;
                vLastCrossed = vCrossedOff;
            } while (my_Cursor.moveToNext());
            // When the cursor is empty, vBody stays empty and only the header and trailer are
            // shared.
            vBody = vOut + "\n\n    ( " + vCnt + " ) items on list\n";
        }

        share_maillist(vHeader, "\nList prepared using 'Grocery-Tracker'!\n", vBody);
    }

    private void share_maillist(String pH, String pT, String pP) {
        String hdr = "Grocery-Tracker Shopping List";
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, hdr);
        sendIntent.putExtra(Intent.EXTRA_TEXT, pH + pP + pT);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share using:"));
    }

    // ----------------------------------------------------------
    private void set_colors() {

        int[] vret;

        // Interface mode 2 uses white list and count text and recolors the add list; other modes
        // use black.
        vINTERFACE = mDbHelper.pop_settings_int("Interface Settings", "M");

        vret = mDbHelper.getColors(1, 1);

        vBACK_COLOR = vret[0];
        vTEXT_COLOR = vret[1];
        int vTEXT_COLOR2 = vret[2];

        utils.setMaterialDesign3(getWindow().getDecorView().getRootView(),
                (LinearLayout) findViewById(R.id.llScreen), myListView, vINTERFACE,
                vBACK_COLOR, vTEXT_COLOR, vTEXT_COLOR2, vGRAD);
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);

        if (vINTERFACE == 2) {
            tvList.setTextColor(Color.WHITE);
            tvCount.setTextColor(Color.WHITE);

            utils.setListColor(myListViewAdd, vBACK_COLOR, vTEXT_COLOR2);
        } else {
            tvList.setTextColor(Color.BLACK);
            tvCount.setTextColor(Color.BLACK);
        }

        // Button labels are trimmed before the toolbar is styled, so the styling works on the bare
        // text.
        String vT = btnAlpha.getText().toString().trim();
        btnAlpha.setText(vT);
        vT = btnCategory.getText().toString().trim();
        btnCategory.setText(vT);
        vT = btnLocation.getText().toString().trim();
        btnLocation.setText(vT);
        vT = btnStock.getText().toString().trim();
        btnStock.setText(vT);

        utils.set_equivTB(getWindow().getDecorView().getRootView(), vTEXT_COLOR);
        utils.set_glutenTB(getWindow().getDecorView().getRootView(), vTEXT_COLOR);
        utils.setToolbar2(vINTERFACE, vTEXT_COLOR,
                (LinearLayout) findViewById(R.id.llToolbar),
                vFONTTB,
                true,
                btnAlpha, btnCategory, btnLocation, btnStock, btnIloc, btnCatalog, btnSortPrices);

        // The cart totals panel exists only on tab 103, so its views are colored only there.
        if (CURRENT_TAB == 103) {
            findViewById(R.id.ll_cart).setBackgroundColor(vBACK_COLOR);
            TextView tv;
            tv = (TextView) findViewById(R.id.cp_coupon_title);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.cp_count);
            tv.setTextColor(vTEXT_COLOR);

            tv = (TextView) findViewById(R.id.cp_tot_coupons);
            tv.setTextColor(vTEXT_COLOR);

            tv = (TextView) findViewById(R.id.tax);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tot_count);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.total);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tax_title);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.total_title);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tvSubTotal);
            tv.setTextColor(vTEXT_COLOR);
            tv = (TextView) findViewById(R.id.tvSubTotalTitle);
            tv.setTextColor(vTEXT_COLOR);

        }

    } // end set_colors

    // --------------------------------------------------
    // tell the user a new import list is waiting
    // --------------------------------------------------
    private void import_list_alert(String pMess2) {
        // Only one import alert may be open at a time; bfPopupLoad stays set until the result for
        // request 72 is handled.
        if (bfPopup || bfPopupLoad)
            return;
        String pMess = "New import list is available: " + pMess2 + " Item(s)!";
        notifyImport = pMess;
        notify_user(true);
        bfPopupLoad = true;
        Intent myIntent = new Intent(this, zalert.class);
        myIntent.putExtra("alert_how", 2);
        myIntent.putExtra("alert_string", "New import list available !\n" + "Load " + pMess2 + " Item(s)");
        startActivityForResult(myIntent, 72);
    }

    private void sNotify() {
        Intent myIntent = new Intent(this, notifyUser.class);
        startActivity(myIntent);
    }

    // ---------------------------------------------
    // go to the coupon Table
    // ---------------------------------------------
    private void load_coupon(int p_iloc) {

        Cursor mCursor;
        String vQuery, loc_ctype, loc_cpnprice, loc_cpnmess;
        String vCPRICE = "";
        String vCDISCOUNT = "";
        int cpn_id;

        vQuery = "select *, coupons._id cpn_id from coupons, couponsplink  where cplp_cpn_link = coupons._id " + "   and cplp_pr_link = " + p_iloc + "   and coupons_quantity > 0 "
                + " order by couponsplink._id ";

        String cap_TYPE = "";
        double cap_TOTAL_COUPON;

        mCursor = mDbHelper.dbio_rselect(vQuery);


        if (mCursor.moveToFirst()) {
            cap_TOTAL_COUPON = 0;
            do {
                loc_ctype = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_type"));
                vCPRICE = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_saleprice"));
                loc_cpnprice = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_cpnamt"));
                loc_cpnmess = mCursor.getString(mCursor.getColumnIndexOrThrow("coupons_item"));
                cpn_id = mCursor.getInt(mCursor.getColumnIndexOrThrow("cpn_id"));

                // A blank or "0" coupon type is a flat amount: positive amounts add to the running
                // total, and a row with a sale price clears loc_sale so the sale price set at the
                // end comes from the last such row.
                if ((loc_ctype == null) || (loc_ctype.length() == 0) || loc_ctype.equals("0")) {
                    if ((loc_cpnprice != null) && (loc_cpnprice.length() > 0)) {
                        double vZZT = mDbHelper.rDouble(loc_cpnprice);
                        // --ignore neg values
                        if (vZZT > 0) {
                            cap_TOTAL_COUPON += vZZT;
                        }
                    }
                    if ((vCPRICE != null) && (vCPRICE.length() > 0)) {
                        loc_sale = "";
                    }
                } else {
                    // Only the first typed discount (percent, second-item or half-off) is kept;
                    // later typed coupons for the same product are reported and skipped.
                    if (cap_TYPE.length() > 0)
                        message("Multiple discount ignored: " + loc_cpnmess);
                    else {
                        cap_TYPE = loc_ctype;
                        vCDISCOUNT = loc_cpnprice;
                    }
                }

            } while (mCursor.moveToNext());
        } else {
            cpn_id = 0;
            cap_TOTAL_COUPON = 0;
        }
        mDbHelper.close_cursor(mCursor);

        // -- use up one of the last coupon found
        if (cpn_id > 0) {
            // Only the coupon from the last row read is decremented and linked to this item, even
            // when several matching coupons were summed above. cpn_id stays 0 when no row matched,
            // so nothing is spent then.
            vQuery = "update coupons " + " set coupons_quantity = coupons_quantity - 1 " + " where _id = " + cpn_id;
            mDbHelper.dbio_raw(vQuery);

            mDbHelper.insert_couponslink(null, Integer.toString(cpn_id), Integer.toString(loc_id), "V");
        }
        // end checking for coupons
        double lPRICE = mDbHelper.rDouble(loc_price);
        // Typed discounts apply after the flat coupons are summed. Type "1" is a percent of the
        // item price: a price of 4.00 with a discount of 25 adds 1.00 to the coupon total.
        if (cap_TYPE.length() > 0) {
            if (cap_TYPE.equals("1")) { // %
                cap_TOTAL_COUPON += lPRICE * (mDbHelper.rDouble(vCDISCOUNT) * .01);
            } else if (cap_TYPE.equals("2")) {
                String vTT = "";
                // Types "2" and "3" assume two units are bought. A quantity of 1 is bumped to 2 so
                // the saving matches; type "2" credits one full price and type "3" credits half,
                // so 3.00 adds 1.50.
                if (loc_quantity == 1) {
                    loc_quantity = 2;
                    vTT = "Coupon:  Quantity should chang to 2 !";
                }
                message(vTT + " Coupon reflects discount and savings!");
                cap_TOTAL_COUPON += lPRICE;

            } else if (cap_TYPE.equals("3")) { // 50% Of
                String vTT = "";
                if (loc_quantity == 1) {
                    loc_quantity = 2;
                    vTT = "Coupon:  Quantity should chang to 2 !";
                }
                message(vTT + " Coupon reflects discount and savings!");
                cap_TOTAL_COUPON += lPRICE * .5;
            }
        }
        // loc_coupon is left unchanged when there is no positive saving, so an earlier value
        // survives a product with no coupons.
        if (cap_TOTAL_COUPON > 0)
            loc_coupon = Double.toString(cap_TOTAL_COUPON);

        // -- store the sale price
        if ((vCPRICE != null) && (vCPRICE.length() > 0))
            loc_sale = vCPRICE;

    } // end load coupon

    public String fmt_money(String pT) {

        double num;
        try {
            // A null amount formats as zero, and text that is not a number also falls back to
            // zero, so this never throws for bad input.
            if (pT == null)
                pT = "0";

            num = Double.parseDouble(pT);

        } catch (NumberFormatException e) {
            num = 0;
        }
        return vMONEY_SYMBOL + FMT_STRING.format(num);

    } // fmt_money

    private String q(String vstr) {
        // double any embedded quotes so the value cannot break out of the literal
        String vxx = "\"" + (vstr == null ? null : vstr.replace("\"", "\"\"")) + "\"";
        return vxx;
    }

    // ---------------------------------------------
    // set up the base query for the list
    // ---------------------------------------------
    private String set_list_query() {

        String vquery = "";

        // "All Stores" adds no store filter unless LIST_MODE is 1, which hides "Any Store" rows. A
        // named list also includes "Any Store" rows, but only while no store search is active.
        if (CURRENT_SHOPLIST.equals("All Stores")) { // ALL is the basic one ...allows for filtering by store
            if (LIST_MODE == 1) {
                vquery = " and ( sl_cart != 'Any Store') ";
            } else {
                vquery = "";
            }
        } else if (CURRENT_SHOPLIST.equals("Any Store"))
            vquery = " and ( sl_cart = " + q("Any Store") + " ) ";
        else if (SEARCH_STORE.length() == 0) {
            vquery = " and ( sl_cart = " + q("Any Store") + " or sl_cart = "
                    + q(CURRENT_SHOPLIST) + ")";
        } else {
            vquery = " and  ( sl_cart = " + q(CURRENT_SHOPLIST) + ")";
        }
        // -- limit to products carried by the searched store
        int ox = utils.rInt(SEARCH_STORE);
        if ((ox > -1) && (LIST_MODE == 2 || LIST_MODE == 3))
            vquery += " and ( substr( prod_stores, " + ox + ",1 ) = 'X' )";

        return vquery;

    } // end set_list_query

    // -------------------------------------------------------------------
    // pop alternative product info
    // -------------------------------------------------------------------
    private void popupEquivProducts(int pMODE, int pioid) {

        // The mode is kept so the result for request 76 can be handled in the same mode.
        vEQUIV_MODE = pMODE;
        log("in equiv p_how=" + pMODE);
        String vproduct;
        String vuseprod = "prod_brandname";
        if (bfDisplayNormal)
            vuseprod = "prod_namebrand";

        vproduct = vuseprod + " || ' ' || prod_size || ' ' || prod_pkg";
        Intent intent = new Intent(this, shop_popup_equiv.class);
        intent.putExtra("HOW", pMODE);
        intent.putExtra("ID", loc_id);
        intent.putExtra("IOID", loc_primary_id);
        intent.putExtra("NAME", loc_name);
        startActivityForResult(intent, 76);
    }

    private void popupEquivProducts_pt2(int vServ, String vTitle, String vIOID) {

        { // -- replace primary
            if (vServ == 0) {
                vEQUIVDISPLAY = -2;
                // Replacing the primary only happens when the current row is itself the primary
                // product; otherwise the choice is silently ignored.
                if ((loc_primary != null) && loc_primary.equals("V") && (loc_primary_id == loc_ioid)) {
                    load_rec2(utils.rInt(vIOID));
                    load_rec3();
                    click_add();
                    message(vTitle + " added");
                }
            } else if (vServ == 4) {
                // Mode 4 repoints the shopping list row to the chosen product, then requeries so
                // the cursor holds the new data before locating and reloading that product.
                if ((loc_id > 0) && (utils.rInt(vIOID) > 0)) {
                    mDbHelper.dbio_update("shoppinglist", "sl_io_id", loc_id, vIOID);
                    vEQUIVDISPLAY = -4;
                    reQuery();
                    locate_rec(utils.rInt(vIOID));
                    load_rec();
                    click_shop(0L);
                }
            } else {
                tvName.setText(vTitle);
                loc_new_ioid = utils.rInt(vIOID);
            }
        }
    } // end popupEquiv pt2

    /**
     * Moves my_Cursor to the first row whose io_id matches and loads it; a value of 0 or less, or
     * no match, loads nothing and leaves the cursor wherever the scan stopped.
     */
    private void locate_rec(int p_ioid) {

        Cursor vmCursor = my_Cursor;
        int lIOID;
        if (p_ioid > 0) {
            if (vmCursor.moveToFirst()) {
                do {
                    lIOID = vmCursor.getInt(vmCursor.getColumnIndex("io_id"));
                    if (lIOID == p_ioid) {
                        load_rec();
                        break;
                    }
                } while (vmCursor.moveToNext());
            }
        }
    } // end locate

    /**
     * REQUERY THE CURSOR
     */
    private void reQuery() {
        my_Cursor.requery();
    }

    private void manageCursor() {
        startManagingCursor(my_Cursor);
    }

    protected void popup_return(int vSID, int resultCode, String vStr) {

        // Result code 99 closes this screen whichever popup returned it, before any per-popup
        // handling.
        if (resultCode == 99) {
            exit_module();
            return;
        }

        // Popup 33 goes to the generic handler with its own id and code.
        if (vSID == 33) {
            setGeneric(vSID, resultCode, vStr);
            return;
        }

        switch (vSID) {
            case 2: // move_list
                menu_move_list_pt2(resultCode, vStr);
                break;

            case 3: // show_categories
                popupCategory_pt2(resultCode, vStr);
                break;

            case 4: // show_alpha
                popup_alpha_pt2(resultCode, vStr);
                break;

            case 5: // set_location
                setLoc_pt2(resultCode, vStr);
                break;

            case 6: // catalog
                popupCatalog_pt2(resultCode, vStr);
                break;

            case 7: // optionsMenu
                runOptions_pt2(resultCode, resultCode, vStr);
                break;

            case 8: // popup clear cart
                clear_cart_pt2(resultCode, vStr);
                break;

            case 9: // popup clear list
                clear_list_pt2(resultCode, vStr);
                break;

            case 10:
                popupShareData_pt2(resultCode, vStr);
                break;

            case 11: // set store filter
                set_store_filter(resultCode, vStr);
                break;

            case 12:
                set_priceplan(vPRICEHOW, resultCode, vStr);
                break;

            case 13:
                reprice(resultCode, vStr);
                break;

            case 14:
                popupShopList_pt2(vStr, true, false);
                break;

            case 15:
                popupShopList_only(resultCode, vStr);
                break;

            case 16:
                popupScard_pt2(vStr);
                break;

            case 17:
                popup_iloc2(resultCode, vStr);
                break;

            case 18:
                run_tab(utils.getTab(vStr));
                break;

            case 19: // -- add items to shopping list from popup or scanner
                message("we would add this product=" + vStr);
                run_tab(resultCode);
                break;

            case 20:
                stock_clear_cart_pt2(resultCode);
                break;

            case 39:
                set_gluten_free_filldata(vStr);
                break;
            case 40:
                sub_adjust_cost(resultCode);
                break;
            case 41:
                popup_sale_price_pt2(resultCode, vStr);
                break;

            case 42: {
                // The returned string is turned into a store id before stocking the cart; the
                // saved-inventory flag is passed for both flag arguments.
                int l = mDbHelper.dbl_lstore(vStr);
                stock_the_cart_pt2(bfSAVE_INVENTORY, bfSAVE_INVENTORY, l);
                break;
            }

            case 99:
                run_tab(resultCode);
                break;

            default:
                break;
        }

    } // end activity result

    // ----------------------------------------------------------
    // Report information back to the web
    // ---------------------------------------------------------
    private void web_sync_service(int p_send, String PD) {

        log("web_sync_service p_send=" + p_send);

        if (p_send > 0)  {
            // -- make up command string

            String vType = utils.rsInt(p_send);

            // Falls back to the customer id when the other party has no alias, so the request
            // always carries a sender name.
            if (bud_alias.length() == 0)
                bud_alias = bud_custid;

            String pParams[][] = {{"reqtype", "backup"}, {"rectype", "shoplist"}, {"custid", loc_custid},
                            {"passwd", loc_passwd}, {"custname", loc_cname}, {"sendname", loc_alias},
                            {"fromcust", bud_custid}, {"fromname", bud_alias},

                            {"emailonly", "false"}, {"type", vType}, {"data", PD}};

            log("in original sync vType=" + vType + " :" + PD);

            String vurl = new StringBuilder().append("https://www.listsync.example/")
                    .append("dbpoll_pushshop3_new.php").toString();
            // The URL and parameters are kept in fields for webSync_async, which is started with
            // an empty argument.
            vARGS = pParams;
            vURL = vurl;

            new webSync_async("").execute();
        }
    } // web sync

    /**
     * Returns true only when the own profile has more than five fields, but fields 1 to 4 are read
     * regardless, so the profile array must have at least five entries.
     */
    private boolean load_profile() {
        boolean bf = false;
        String vT[] = mDbHelper.db_get_profile(true);
        if (vT.length > 5) {
            bf = true;
        }

        loc_custid = vT[1];
        loc_passwd = vT[2];
        loc_cname = vT[3];
        loc_alias = vT[4];

        // The second profile lookup supplies the other party's id at index 1 and alias at index 3.
        vT = mDbHelper.db_get_profile(false);

        bud_custid = vT[1];
        bud_alias = vT[3];

        return bf;

    } // load_profile

    // -------------------------------------------------
    // check for web update
    // -------------------------------------------------
    private void web_ck_poll() {

        String vVal = mDbHelper.pop_settings("NOTIFY_WAIT", "S");
        int ix = mDbHelper.rInt(vVal);
        int timer2use = ix;

        // Setting codes map to timer values: 0 off, 1 is 1, 2 is 30, 3 is 60, 4 is 120, 5 is 300,
        // 6 is 600. Any other code is used as given.
        if (ix == 0)
            timer2use = 0;
        else if (ix == 1)
            timer2use = 1;
        else if (ix == 2)
            timer2use = 30;
        else if (ix == 3)
            timer2use = 60;
        else if (ix == 4)
            timer2use = 60 * 2;
        else if (ix == 5)
            timer2use = 60 * 5;
        else if (ix == 6)
            timer2use = 60 * 10;

        // The import service starts only with a positive timer and an active other party; bfTimer
        // records that it was started.
        if (timer2use > 0) {
            if (!active_buddy())
                return;
            Intent intent = new Intent(Shop.this, shop_import_service.class);

            Bundle b = new Bundle();
            b.putInt("TIMER", timer2use);
            b.putString("CUSTID", loc_custid);
            b.putString("PASSWD", loc_passwd);
            b.putString("CNAME", loc_cname);
            b.putString("BUD_CUSTID", bud_custid);
            b.putString("BUD_ALIAS", bud_alias);
            b.putInt(shop_import_service.SIS_HOW, shop_import_service.SIS_NORMAL);
            b.putBoolean("DEBUG", bfDEBUG);

            intent.putExtras(b);

            bfTimer = true;

            startService(intent);
        }

    } // web_ck_poll

    // -------------------------------------------------
    // check for web messages
    // -------------------------------------------------
    private void web_ck_messages() {

        // At most one message check per day: the date in yy/MM/dd form is stored before the
        // request, so a failed request is not retried that day.
        if (!mDbHelper.isset_settings("Allow System Messages from GTracker", "C"))
            return;

        String vToday;
        SimpleDateFormat ft = new SimpleDateFormat("yy/MM/dd");

        Date mDate = new Date();

        vToday = ft.format(mDate);

        String vDone = mDbHelper.pop_settings("LAST_MESS", "S");
        if (vToday.equals(vDone))
            return;


        mDbHelper.put_settings("LAST_MESS", vToday, "S");
        String pNM[][] = {{"", ""}};

        new web_ck_messages_async("https://www.listsync.example/Tools/dbpoll_pullmess2.php", pNM).execute();

    } // web_ck_messages

    private class web_ck_messages_async extends AsyncTask<String, Void, Boolean> {

        String v_url;
        String[][] v_args;

        public web_ck_messages_async(String p_url, String[][] p_args) {
            v_url = p_url;
            v_args = p_args;
        }

        /** The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute() */
        @Override
        protected Boolean doInBackground(String... p8) {

            // Runs on a worker thread; only the check of the reply touches the activity, and the
            // pause is shown later on the UI thread.
            String vmess = sutils.run_post(v_url, v_args);

            vReturnMessage = "";
            if ((vmess != null) && (vmess.length() > 0)) {
                vReturnMessage = sutils.isMessageValid(Shop.this, vmess);
            }
            return false;

        }

        /** The system calls this to perform work in the UI thread and delivers the result from doInBackground() */
        @Override
        protected void onPostExecute(Boolean retInt) {

            log("in ckMess onPostExecute");

            // An empty or missing reply leaves vReturnMessage empty, so nothing is shown.
            if (vReturnMessage.length() > 0) {
                pause(true, "", vReturnMessage);
            }
        }

        @Override
        protected void onPreExecute() {
            log("in onPreExecute");
        } // end onPrex

    } // end web_async

} // end gtracker activity
