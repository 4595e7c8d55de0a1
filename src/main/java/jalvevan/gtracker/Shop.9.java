package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Shop extends Activity implements
        AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {

    Cursor my_Cursor;
    public static myjdb mDbHelper;
    private shop_utilities_db sutils_db;
    private shop_utilities sutils;
    private String CURRENT_SHOPLIST, SEARCH_STORE, SEARCH_STORE_NAME,
            LAST_CAT;
    private String ploc_brand, ploc_name, ploc_size, ploc_weight, loc_note,
            ploc_note, ploc_price, loc_coupon, ploc_pkg,
            ploc_container, ploc_bulk, ploc_generic,
            ploc_taxable, loc_cat_name, loc_crossed, ploc_barcode, loc_price;
    private boolean bfSEARCHMODE,bfPriceBook,bfSAVE_INVENTORY;
    private double loc_deposit,loc_quantity;
    private int ploc_ioid, loc_id,vILOC;
    int vLastInvExpire, vLastInvWarn,
            notifyList, notifyCart;
    private int vNotifyShop;
    private int LIST_MODE = 0;
    private boolean bfKeepAwake,bfShowTabBar,bfVibrate,bfGesturesOK,bfDisableSwipe;
    private DataUpdateReceiver dataUpdateReceiver;
    private  TextView tvFilterName;
    private AlertDialog dialog;
    private GestureDetector gestureDetecter;
    public static String displayFont = "2";
    private int SWIPE_MIN_DISTANCE;

    private boolean bfDEBUG = false;
    private boolean bfDebugOnPause = false;
    private Utilities utils;
    static ProgressBar pb;
    private int CURRENT_TAB;
    private boolean bfNotifyActive;
    private boolean bfTimer;
    private boolean bfSendOne;

    private int 		SEND_ADD, SEND_UPDATE, SEND_REMOVE,SEND_NOTE;






    // ******************* PRICE PLAN ******************************************** 
    private void stock_the_cart(boolean bfCheckaround, boolean bfListOnly) {
        // The list name stored in settings selects the price plan; a missing or empty plan counts
        // as "0".
        String plv = mDbHelper.pop_settings("SHOP_LIST","S");
        String price_plan = mDbHelper.dbl_priceplan(plv);
        if (price_plan  == null || price_plan.length() == 0) {
            price_plan = "0";
        } // end if
        // History is saved before pricing and again after stocking, in stock_the_cart_pt2.
        save_history() ;
        // Throws NumberFormatException if the stored plan is not an integer.
        int iPricePlan = Integer.parseInt(price_plan)  ;
        // A plan of -1 means no store is fixed, so the user picks one from a popup instead.
        if (iPricePlan == -1 ) {
            get_price_plan(bfCheckaround,bfListOnly)	;
        } else {    
            stock_the_cart_pt2(bfCheckaround,bfListOnly,iPricePlan) ;
        } // end if
    } // end stock_the_cart 

    private void stock_the_cart_to_store() {
        get_price_plan(true,true);
    } // stock_the_cart_to_store

    private void stock_the_cart_pt2(boolean bfCheckaround, boolean bfListOnly, int iPricePlan) {
        // vILOC and CURRENT_SHOPLIST must already be set; the cart is stocked before the user is
        // offered to clear it.
        sutils_db.stock_the_cart_pt2(bfCheckaround,bfListOnly,iPricePlan,CURRENT_SHOPLIST, vILOC  );
        save_history() ;
        stock_clear_cart();
    } // stock_the_cart_pt2

// ************** PRICE PLAN *********************************************************   	       

    private void stock_clear_cart() {
        String[] stock_array = new String[2]; 
        stock_array[0] = "Clear Shopping List"  ;
        stock_array[1] = "Clear Stocked Items Only"  ;
        // Popup id 20 routes the chosen position back to stock_clear_cart_pt2; position 0 clears
        // the whole list.
        popup_module(20,"Items Stocked, Clear Cart",stock_array,"",0,false,false,false);


    } // end stock_clear_cart

    private void stock_clear_cart_pt2(int position) {
        if ( position  == 0    )  {
            mDbHelper.db_clear_cart(CURRENT_SHOPLIST,SEARCH_STORE  ,"true");
            message("Cart cleared!");
        } else {
            // Deletes every list row whose product is crossed 'V' in the cart of the same name,
            // across all lists, not just CURRENT_SHOPLIST.
            mDbHelper.dbio_raw("delete from shoppinglist where exists ( select _id from shoppingcart where sc_cart = sl_cart  and  sc_crossed = 'V' and sc_io_id = sl_io_id )");
            message("Stocked items cleared!");
        } // end if
        setup_screen(102)  ;
    } // stock_clear_cart_pt2

    private void set_store_filter(int location,String loc_name) {
        LIST_MODE = 0;
        // Only the shop tabs 101, 102 and 103 remap popup positions; on other tabs the position is
        // used as a store code directly.
        if  ((CURRENT_TAB == 102 || CURRENT_TAB == 101 || CURRENT_TAB == 103) && location > 0   )  {
            // map the first list entries and wish list options to special store codes
            if ( location == 1   )  {
                LIST_MODE = 1  ;
                location = 99 ;
            } else if ( location == 2 ) {
                LIST_MODE = 2  ;
                location = 98 ;
            } else {
                if ( loc_name.equals("Hide Wish List Items") )  {
                    LIST_MODE = 3  ;
                    location = 96 ;
                } else if ( loc_name.equals("Wish List Items Only") )  {
                    LIST_MODE = 4  ;
                    location = 95 ;
                } else {
                    // Real stores start after four fixed entries, so position 5 maps to store 1; a
                    // store code that lands on 95, 96, 98 or 99 would be read as a special mode.
                    location = location - 4 ;
                }
            }
        } // end if

        if (location  == 0)  {
            SEARCH_STORE 			= 	""  ;
        } else {
            if ( location == 98 )  {
                SEARCH_STORE 			= 	"98"  ;
            } else if ( location == 99 )  {
                SEARCH_STORE 			= 	"99"  ;
            } else if ( location == 96 )  {
                SEARCH_STORE 			= 	"96"  ;
            } else if ( location == 95 )  {
                SEARCH_STORE 			= 	"95"  ;
            } else if ( location  > 0 && location  < 98      ) {
                SEARCH_STORE 			= 	utils.rsInt(location)  ;
            }
        } // end if

        if (location == 0) {
            SEARCH_STORE_NAME 		= 	""  ;
            display_filter_name(false,"Filter reset!");
            if ( CURRENT_TAB == 103   ) {
                display_filter_icon(View.GONE);
            } else {
                display_filter_icon(View.GONE) ;
            } // end if

        } else {

            if ( location == 99 )  {  
                SEARCH_STORE_NAME 		= 	"Any Store Removed"  ; 
                LIST_MODE = 1  ;
            } else if ( location == 98 )  {  
                SEARCH_STORE_NAME 		= 	"This Store Only"  ; 
                // Quotes are doubled because the list name is spliced into the SQL text.
                String currList 		= 	CURRENT_SHOPLIST.replaceAll("'", "''")  ;
                String storeid = mDbHelper.dbio_ret_rstring("select lshop_priceplan  from lshop  where lshop_name = '" + currList + "'");
                // A list whose price plan is "0" has no store, so the filter is cleared;
                // SEARCH_STORE_NAME is then empty but the filter label is still shown.
                if (storeid.equals("0"))  {
                    message(currList + " not assigned to store!");
                    SEARCH_STORE 	= 	""  ;
                    SEARCH_STORE_NAME 		= 	""  ; 
                } else {
                    SEARCH_STORE 		= 	storeid  ;
                    LIST_MODE = 2  ;
                }  // end if
            } else {
                // The wish list codes 96 and 95 also land here, so LIST_MODE 3 or 4 set above is
                // overwritten with 3.
                LIST_MODE      =3 ;
                SEARCH_STORE_NAME 		= "List filtered for "+loc_name;
            }
            display_filter_name(true,SEARCH_STORE_NAME);
        } // end if
        // Refilling with -1 reloads the list under the new SEARCH_STORE and LIST_MODE.
        fillData(-1,false);
    } // end set_store_filter


    private void display_filter_name(boolean bfShow,String name) {
        if ( bfShow ) {
            tvFilterName.setVisibility(View.VISIBLE);
            tvFilterName.setText(name);
            display_filter_icon(View.VISIBLE) ;
        } else {
            tvFilterName.setVisibility(View.GONE);
            display_filter_icon(View.GONE) ;
            if ( CURRENT_TAB == 103   ) {
                display_filter_icon(View.GONE);
            } // end if
        } // end if
    } // end display_filter_name

    void display_sub_name(boolean bfShow,String name) {
        if ( bfShow ) {
            tvFilterName.setVisibility(View.VISIBLE);
            tvFilterName.setText(name);
        } else {
            tvFilterName.setVisibility(View.GONE);
        } // end if
    } // end display_sub_name

// *********** MENU OPTIONS ******************************  

    private void sub_history() {
        Intent i = new Intent(this, History.class);
        i.putExtra("run_mode", 100  );
        startActivity(i);
        return;
    }  // end sub_history

// ********** GET PLAN ********************************************* 
    private void get_price_plan(boolean bfCheckaround,boolean bfListOnly) {
        // The second assignment overwrites the first, so only bfListOnly is kept.
        bfSAVE_INVENTORY = bfCheckaround  ;
        bfSAVE_INVENTORY = bfListOnly  ;
        // show list of stores
        String[] myFilter = mDbHelper.dbio_ret_string_array("lstore_name","lstore_name","lstore","lstore_id > 0","lstore_id",null);
        popup_module(42,"Select Store",myFilter,"",0,false,false,false);
    } // get_price_plan
// ****************** GET PLAN *************************************************

// ***** BACK BUTTON *********************************************** 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ( bfSEARCHMODE  ) {
                sub_search(false);
            } else {
                if ( bfShowTabBar     )  {
                    // Result code 999 carries the answer to the exit confirmation.
                    Intent i = new Intent(this, zalert.class);
                    i.putExtra("alert_how", 2);
                    i.putExtra("alert_string", "Exit Program?");
                    i.putExtra("alert_back", true );
                    startActivityForResult(i, 999);
                } else {
                    finish();
                }
            }
        } // end if
        // Returning false lets the system also see the key after the exit prompt or finish.
        return false;
    } // end onkeydown

    /*
     * Exit module
     */	
    private void exit_module() {
        // A reminder is posted on exit only while some listed items are still not in the cart.
        if ( notifyList > 0  && notifyCart != notifyList   ) {
            notify_user(true)  ;
        }

        if ( bfTimer ) {
            stopShare() ;
        }
        // The current tab is saved so the screen can reopen on it.
        mDbHelper.put_settings("SHOP_MODE",utils.rsInt(CURRENT_TAB),"S") ; 
        mDbHelper.close_cursor(my_Cursor)  ;
        finish();
    }   // end exit_module


    private void menu_pricebook() {
        if ( bfPriceBook ) {
            bfPriceBook = false ;
        } else {
            bfPriceBook = true ;
        } // end if
        fillData(-1,true);
    } // menu_pricebook 


    private void menu_load_list() {
        Intent zintent = new Intent(Shop.this, saved_lists.class);
        zintent.putExtra("run_how", 2);
        startActivityForResult(zintent, 35);
        cancelNotify ( 998 ) ;
    } // end menu_load_list

// **** MOVE TO LIST ***************************************************************
    private void menu_move_list() {
        // Empty names and 'All Stores' are excluded so a list cannot be moved there.
        String[] myFilter = mDbHelper.dbio_ret_string_array("lshop_name","lshop_name","lshop","lshop_name not in ('','All Stores')","lshop_name",null);
        popup_module(2,"Move to List",myFilter,"",2,false,false,false);
    } // end menu_move_list

    private void menu_move_list_pt2(int position,String my_value) {
        String target = CURRENT_SHOPLIST .replaceAll("'", "''")  ;
        String tolist = my_value .replaceAll("'", "''")  ;
        // Prices are taken from the target list's store: its price row when positive, else the
        // product price, else the existing value.
        int store = mDbHelper.get_shoplistid(my_value) ;

        String sql=" update shoppinglist  " + 
            " set  sl_price = " +
            " ( SELECT " +
            " case  when pr_price > 0 then pr_price " +
            " when price    > 0 then price   else sl_price   end  " + 
            " FROM shoppinglist sss, products   left join prices on (products._id = pr_link  and pr_store = " + store   + ") " +
            " WHERE sl_io_id = products._id and shoppinglist ._id = sss._id " +  
            " ), sl_unit = " +
            " ( SELECT " +
            " case  when pr_unit   > 0 then pr_unit   when prod_unit > 0 then prod_unit  else sl_unit  end  " +
            " FROM shoppinglist sss, products   left join prices on (products._id = pr_link  and pr_store = " + store   + ") " +
            " WHERE sl_io_id = products._id and shoppinglist ._id = sss._id " +  
            " ) " +
            " where sl_cart = '" + target + "'";
        mDbHelper.dbio_raw(sql);

        // Rows are renamed only after repricing, because the repricing selects rows by the old
        // list name.
        sql = "update shoppinglist set sl_cart = '" + tolist + "' where sl_cart = '" + target + "'"  ;

        mDbHelper.dbio_raw(sql);
        message("List moved to " + my_value);
        reQuery() ;
    } // end menu_move_list_pt2    

//*** LEAST COST

    private void menu_least_cost(){   					  
        message("Updating all records for Any Store to best price & store");
        String transmode = sutils_db.redistribute() ;
        // redistribute returns "moved|unchanged"; a result without '|' makes return_val[1] throw.
        String[] return_val = transmode .split("\\|")  ;
        pause(false,"Complete",return_val[0]+" recs moved\n"+return_val[1]+" recs not altered!\n\n Set to ALL STORES and select \n 'Shopping List Headers' \n to see results." );
        fillData(-1,false);
    } // end menu_least_cost


    private void menu_add_recipe(int position) {
        if ( position   > 0    ) {  
            Double qty = 1.0  ;
            String my_value = 		utils.rsInt(position);
            mDbHelper.prepare_recipe_savedlist(CURRENT_SHOPLIST,my_value,qty)  ;
            Intent i = new Intent(this, recipe_saved_lists.class);
            i.putExtra("run_how", 10 );
            startActivity(i);
        } else { 
            Intent i = new Intent(this, recipe_get_recipe.class);
            i.putExtra("MODE", recipe_get_recipe.MODE_SHOP );
            startActivityForResult(i, 191);
        } // end if
    } // end menu_add_recipe 
// *************** MENU OPTIONS *************************************************       

// **** NOTIFICATIONS *****************************************************************
    private void notify_user(boolean execute)  {
        // Mode 0 turns notifications off and removes any notification still showing.
        if ( vNotifyShop == 0  ) {
            if (bfNotifyActive)  {
                cancelNotify(999) ;
            }
            return;
        }

        notifyList = mDbHelper.countShoplist(1, CURRENT_SHOPLIST);
        notifyCart = mDbHelper.countShoplist(2, CURRENT_SHOPLIST);
        // Mode 1 notifies only on an explicit request with items still not in the cart.
        if (vNotifyShop  == 1)  {
            boolean bfSuppress = true;
            if (execute)  {
                if ( notifyList  != notifyCart )  {
                    bfSuppress = false;
                }
            } // end if
            if (bfSuppress)  {
                bfNotifyActive = false ;
                cancelNotify(999) ;
                return;
            }
        }

        // For example 5 listed and 3 in the cart shows "List: 5 / 3"; both zero blanks the line.
        String s1 = CURRENT_SHOPLIST + ": " + notifyList + " / " + notifyCart;
        if (notifyList == 0 && notifyCart == 0)   {
            s1 = "";
        }

        String s2 = "Inventory: " + vLastInvWarn + " / " + vLastInvExpire;
        if (vLastInvWarn == 0 && vLastInvExpire == 0)  {
            s2 = "";
        }

        // The text goes through shared prefs because notifyUser reads it there rather than from
        // the intent.
        myjdb.put_prefs("pMess1", s1);
        myjdb.put_prefs("pMess2", s2);

        Intent intent = new Intent(Shop.this,notifyUser.class);
        startActivity(intent);
        bfNotifyActive = true ;
    } // notify_user

    private void cancelNotify(int what) {
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 the whole channel is deleted, which removes its notifications regardless of
        // the id passed.
        if (Build.VERSION.SDK_INT >= 26 )  {
            mgr.deleteNotificationChannel("gtchannel02");
        } else {
            mgr.cancel(what);
        } // end if
    } // end cancelNotify

// **********  NOTIFY  ************************* 

// ********* STANDARD ActivityS ***************************** 
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {dialog.dismiss();}
        if ( bfDebugOnPause   ) { log("Shop onDestroy");   }
    } // end OnDestroy

    @Override
    public void onPause() {
        super.onPause();
        if ( bfDebugOnPause   ) { log("Shop onPause");   }
        // The receiver registered in onResume is unregistered here so each resume registers it
        // once.
        if (dataUpdateReceiver != null) unregisterReceiver(dataUpdateReceiver);
        if (dialog != null) {dialog.dismiss();}
    } // end OnPause

    @Override
    public void onResume() {
        super.onResume();   	
        displayFont = mDbHelper.pop_font() ;
        set_colors  ();
        if (dataUpdateReceiver == null) dataUpdateReceiver = new DataUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("PASSMESS");
        registerReceiver(dataUpdateReceiver, intentFilter);
    } // end OnResume

// ***************** STANDARD ActivityS ********************************************************     	        


    private void set_window_awake(boolean awake) {
        // Skips the window call when the flag already matches.
        if ( bfKeepAwake == awake   ) {
            return;
        } if ( awake  )  {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bfKeepAwake = true;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            bfKeepAwake = false;
        }
    } // end set_window_awake
    // **** VIBRATE *****************************************************************************

    private void vibrate_swipe(int way)  {
        // Pattern starts at once and gives two 20 ms pulses with a 20 ms gap; -1 means no repeat.
        long[] pattern = { 0, 20 , 20, 20 };
        if ( bfVibrate  ) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (way   == 0)   {
                vibrator.vibrate(pattern, -1);
            } else {
                vibrator.vibrate(pattern, -1);
            }
        }
    } // end vibrate_swipe

    private void playBeepSoundAndVibrate() {    	
        utils.playBeepSoundAndVibrate(bfVibrate)  ;
    }

    private void message(String s) {    	
        mDbHelper.message(s)  ;
    }

    private void log(String sxc) {    	
        if ( bfDEBUG   )  {
            Log.w("MIKE","Shop: " + sxc)  ; 
        }
    } // log

    private void exit_app() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Shop.this);
        builder.setTitle("Exiting...");
        final AlertDialog dialog = builder.show();
        // The 100 ms delay lets the "Exiting..." dialog draw before exit_module finishes the
        // activity; errors are swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog.isShowing()) {	dialog.dismiss();   }
                    exit_module();
                } catch (Exception e) {
                }
            }
        }, 100);
    } // end exit_app


    // ***************** SWIPE *******************************************  
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null   && bfGesturesOK  ) {
            return gestureDetecter.onTouchEvent(ev);
        } else { 
            return false;
        }
    } // OnTouchEvent

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (bfDisableSwipe || e1 == null || e2 == null)  {  return false;}
        try {
            // Movement over 50 px vertically is treated as a scroll, not a swipe.
            if (Math.abs(e1.getY() - e2.getY()) > 50 )  {   	
                return false;
            }
            // A right-to-left swipe gives run_swipe(1), left-to-right gives 0; both need speed
            // over 200 px/s.
            if ( e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE    && Math.abs(velocityX) > 200)  {
                run_swipe(1)  ;
            } else {
                if ( e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > 200)  {
                    run_swipe(0)  ;
                }
            }
        } catch (Exception e) {   }
        // Returning false leaves the fling unconsumed even after a swipe ran.
        return false;

    } // end OnFling

    private void loadInv() {
        vLastInvExpire  = mDbHelper.invExpire(-1)  ;
        // The argument -1 fills the expire count and -999 the warn count.
        vLastInvWarn  = mDbHelper.invExpire(-999)  ;
    } // end loadInv

    private void show_saved_lists() {	
        // System lists are hidden from the save popup; popup 33 routes to setGeneric mode 33.
        String[] myFilter = mDbHelper.dbio_ret_string_array("distinct savl_name","savl_name","savedlist"," savl_name not in ('Predicted List', 'Reorder List', 'RECIPE LIST')","1",null)   ;
        popup_module(33,"Save List",myFilter,"",0,true,true,false);
    } // end show_saved_lists

    private void notify_postponed_items() {
        if ( !mDbHelper.isset_settings("Hide postponed items on start.","C") )  { 
            int type_cnt = mDbHelper.dbio_rcount("select count(*) from savedlist where savl_name = 'Postpone'");
            if (  type_cnt   > 0   ) {
                pause(false,"Postponed Items Found",type_cnt +  "\nUse Load-List to add to list!" );                                                   	
            }
        } // end if
    } //notify_postponed_items



    private void setGeneric(int  mode, int my_val, String value ) {
        if (mode == 33) {
            // An empty name skips the quote check; other names with a quote are rejected.
            if ( value.length() == 0   ) {
                save_list(mDbHelper.upshift(value));
            } else {
                if ( utils.hasQuote_DisplayError(Shop.this,"name",value) ) {
                    return;
                }
                save_list(mDbHelper.upshift(value));
            } // if
        } else if (mode  == 2) {
            String target = 	CURRENT_SHOPLIST.replaceAll("'", "''")  ;
            String tolist = 	value .replaceAll("'", "''")  ;
            String sql = "update shoppinglist " + 
                "set sl_cart = '" + tolist + "' " + 
                "where sl_cart = '" + target + "'"  ;

            mDbHelper.dbio_raw(sql);
            message("List moved to " + value) ;
            reQuery()  ;
        }		
    } // end setGeneric


    private void send_list(int sync_action, String item_note, int ploc_id) {
        // Only add, update, note or action 1 send a whole list; remove goes through
        // send_list_remove.
        if ( sync_action  != SEND_ADD && sync_action != SEND_UPDATE && sync_action != SEND_NOTE && sync_action != 1   )  { return; }
        String buddy_list = sutils.bld_list(my_Cursor,ploc_id,false) ;
        log("send buddy_list=" + buddy_list);

        // Lists of ten characters or fewer are treated as empty and not sent.
        if ( buddy_list.length() > 10    ) {
            if (LAST_CAT.length() > 0   )  {
                // The record uses '|' fields ending with '~'; the last category fills the sixth
                // field.
                String last_cat = "0|-|-|-|-|" + "Last category: " + LAST_CAT + "|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|~"   ;
                buddy_list +=  last_cat ;
            }
            web_sync_service(sync_action,buddy_list); 	
        }
    } // send_list

    private void send_buddy_note() {
        Intent i = new Intent(this, zalert.class);
        i.putExtra("alert_how", 1);
        i.putExtra("alert_prompt1", "Send"  );
        i.putExtra("alert_title", "Send Buddy Note" );
        startActivityForResult(i, 75);
    } // end send_buddy_note

    private void send_buddy_note_pt2(String message) { 
        String customnote, buddy_list ;
        customnote = message  ;
        if (LAST_CAT.length() > 0   )  {
            // This prefixes LAST_CAT itself, so each call adds another "Last category: ".
            LAST_CAT = "Last category: " + LAST_CAT  ;
        }	

        buddy_list = "0|-|-|" + customnote + "|-|" + LAST_CAT + "|-|-|-|-|-|-|-|-|-|-|-|-|-|-|-|~"   ;
        web_sync_service(SEND_NOTE,buddy_list); 	

    } // send_buddy_note_pt2



    private void send_list_remove(String ploc_id) {
        if ( !bfTimer   ) { return ; }
        web_sync_service(SEND_REMOVE,ploc_id);      
    } // end send_list_remove

    private void load_product(int myid) {
        String sql  = "select *  from products, lcat  where lcat._id = prod_category and   products._id = " + myid ;
        Cursor myCursor = mDbHelper.dbio_rselect (sql);

        if ( myCursor .moveToFirst  () )    {  
            // Every matching row overwrites the same fields, so the last row wins.
            do {
                ploc_ioid= myid ;
                ploc_barcode =  vS(myCursor.getString(myCursor .getColumnIndex("prod_barcode"))) ;
                ploc_size =  vS(myCursor.getString(myCursor .getColumnIndex("prod_size"))) ;
                ploc_weight =  vS(myCursor.getString(myCursor .getColumnIndex("prod_weight"))) ;
                ploc_pkg =  vS(myCursor.getString(myCursor .getColumnIndex("prod_pkg"))) ;
                ploc_brand =  vS(myCursor.getString(myCursor .getColumnIndex("prod_brand"))) ;
                ploc_name =  vS(myCursor.getString(myCursor .getColumnIndex("prod_name"))) ;
                ploc_generic =  vS(myCursor.getString(myCursor.getColumnIndex("prod_generic_name"))) ;
                ploc_taxable =  vS(myCursor.getString(myCursor.getColumnIndex("prod_taxable"))) ;
                ploc_note =  vS(myCursor.getString(myCursor.getColumnIndex("prod_note"))) ;
                ploc_pkg =  vS(myCursor.getString(myCursor.getColumnIndex("prod_pkg"))) ;
                ploc_container =  vS(myCursor.getString(myCursor.getColumnIndex("prod_container"))) ;
                ploc_bulk =  vS(myCursor.getString(myCursor.getColumnIndex("prod_bulk"))) ;
                loc_cat_name =  vS(myCursor.getString(myCursor.getColumnIndex("lcat_category"))) ;
            } while (myCursor .moveToNext());
        }
    } // end load_product  


    private void send_list_add(int ploc_id) {
        if ( !bfTimer   ) { return ; }
        // Loads by ploc_ioid, not the ploc_id passed in, so ploc_ioid must already be set.
        load_product(ploc_ioid);

        // Field order in this record must match what the receiving side parses; it ends with "|~".
        String buddy_list = ploc_ioid + "|" + ploc_barcode   + "|" + ploc_brand + "|" + ploc_name + "|" + ploc_size + "|" +    
            loc_cat_name + "|" + ploc_generic  + "|" + ploc_weight + "|" + ploc_pkg + "|" + ploc_container + "|" + ploc_bulk + "|" + ploc_price + "|" + ploc_taxable + "|" + ploc_note + "|" + loc_quantity + 
            "|" + loc_note + "|" + loc_price + "|" + loc_coupon + "|" + loc_deposit + "|" + loc_crossed  + "|~"  ;
        web_sync_service(SEND_ADD,buddy_list);
    } // end send_list_add


    private void send_list_one(  ) {
        log("in send_list_one bfTimer=" + bfTimer);

        // bfSendOne is set just before the test, so only bfTimer decides whether to send.
        bfSendOne = true ;
        if ( bfTimer && bfSendOne   ) {  	    
            send_list(SEND_UPDATE,"",loc_id) ;
            pb  .setVisibility(View.GONE); 
        }
    } // end send_list_one
 
} // end of module
