/*
 * Shows one stored inventory row for editing and writes the changes back through the shared myjdb
 * helper. The row id and product id arrive as intent extras, and fillData loads the row into the
 * loc_* fields and the display. The user changes the quantity with the plus/minus buttons, a
 * calculator dialog or a level popup. Dates are picked in a date-picker activity, and the removal
 * is confirmed in an alert; both return through onActivityResult. List choices come back through
 * popup_return. Save runs update_item, while move, split and remove each rewrite the row and then
 * leave through exit_module. Dates are kept in display form and converted to db form just before
 * each write.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The screen's state lives in the fields below. initControls seeds some of them from the intent
 * extras, and fillData then overwrites most of them from the database row.
 */
public class inventory_edit extends Activity implements
                   AdapterView.OnItemSelectedListener {

//================MODULE SPECIFIC VARIABLES=================//
  private EditText etQuantity, etAddShop, etDateAdded, etDateExpire;
  private Button btnShop, btnCancel, btnRemove, btnEdit, btnMove, btnSave, btnInvGroup;
  private myjdb mDbHelper;
  /**
   * Holds the single-row result of fillData. It is closed right after the row is read and again in
   * onDestroy.
   */
  Cursor my_Cursor;
  /**
   * current_shoplist comes from the "SHOP_LIST" setting. target_shoplist is the list shown on
   * btnShop, chosen in fillData from the setting and the product's own list.
   */
  private String current_shoplist = "All"; 
  private String target_shoplist = "All"; 
  private String sloc_location = "Home";
  /**
   * loc_id is the _id of the items row. It is used as the load filter and as the WHERE key for
   * update and delete, while loc_io_id identifies the product behind that row.
   */
  private int loc_id = 0;
  private int loc_io_id = 0;
  private String loc_quantity = "";
  private String loc_name = "";
  /**
   * These hold the quantity and location exactly as loaded. move_item_pt2 compares the user's
   * amount against orig_dqty rather than against the text field.
   */
  private int orig_qty = 0;
  private double orig_dqty = 0;
  private int orig_loc = 0;
  private String loc_date_added = "";
  private String loc_date_expire = "";
  private String loc_date_updated = "";
  /**
   * loc_ilocation is the liloc (inventory group) id of the row. fillData replaces the default of 1
   * with the stored value.
   */
  private int loc_ilocation = 1;
  private String loc_prod_weight = "";
  private int loc_prod_reorder = 0;
  private String loc_prod_pkg = "";
  private String loc_prod_note = "";
  private String loc_prod_price = "";
  private String loc_prod_slist = "";
  /**
   * Read from the prod_crossed column. A value of "V" sends popup_quantity to the level list
   * instead of the calculator.
   */
  private String loc_inv_type = "";
  private Utilities utils;
	/**
	 * These are marker values, not location names. popup_return passes them into move_item_pt2 or
	 * setIlocation when the popup's Add/Edit or Split button was used.
	 */
	private final String ADD_LOCATION = "Add/Edit Location";
	private final String SPLIT_ITEM   = "Split Item";
	private final int FROM_ADD_LOCATION = 2;
  private boolean bfAddAnyStore = true;
  /**
   * These RETURNTO codes are sent with each popup so that popup_return can tell which list a
   * returned choice belongs to.
   */
  private static final int RET_MOVE_ITEM = 200;
  private static final int RET_INV_LOC = 201;
  private static final int RET_SHOP_LIST = 202;
  private static final int RET_INV_GROUP = 203;
  private static final int RET_QUANTITY = 204;
//================MODULE SPECIFIC VARIABLES=================//

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	mDbHelper = myjdb.getInstance(getApplicationContext());
    // The database must be open before initControls, because initControls reads settings through
    // the helper.
    mDbHelper.open();
    utils = new Utilities(this);
    setContentView(R.layout.inventory_edit);
    // initControls must run before fillData, because fillData writes into the views and buttons
    // that initControls looks up.
    initControls();
    fillData();
   
  } 
  
  private void initControls() {
  //----------------------MODULE SPECIFIC--------------------------//
          Bundle extras = getIntent().getExtras();
          if(extras != null) { 
        	  loc_id = extras.getInt("id");
        	  loc_io_id = extras.getInt("io_id");
        	  sloc_location  = extras.getString("slocation");
        	  double    quant     = extras.getDouble("quantity");
        	  // The editable quantity field is seeded only from the caller's "quantity" extra, and
        	  // only when it is above 0. fillData later shows the stored quantity in a read-only
        	  // text view, not in etQuantity.
        	  if (quant > 0) loc_quantity = utils.rsDouble(quant);
          }
      //------------------------SET TITLE-------------------------//
  		  Button btnTitle = (Button) findViewById(R.id.btnTitle);
  		  String titleStr = "Edit Inventory Item";
  	      	
  		  btnTitle.setText(titleStr);	  
  		  
          etQuantity = (EditText) findViewById(R.id.etQuantity);
          etAddShop  = (EditText) findViewById(R.id.etAddShop);
          etQuantity.setText( loc_quantity);
          
          View btnQuantity = (View) findViewById(R.id.btnQuantity);
          btnQuantity.setOnClickListener( new View.OnClickListener(
        	        ) { @Override public void onClick(
            View v) {   popup_quantity();}});
          
          btnCancel = (Button) findViewById(R.id.btnCancel);
          btnRemove = (Button) findViewById(R.id.btnRemove2);
          btnEdit   = (Button) findViewById(R.id.btnEdit);
          btnMove   = (Button) findViewById(R.id.btnMove);
          btnSave   = (Button) findViewById(R.id.btnSave);
          bfAddAnyStore = mDbHelper.isset_settings("Add items to Any Store.", "C");
          
          btnCancel.setOnClickListener( new View.OnClickListener(
        	        ) { @Override public void onClick(
            View v) {   exit_module();}});
          
          btnRemove.setOnClickListener( new View.OnClickListener(
      	        ) { @Override public void onClick(
          View v) {   remove_rec(false);}});  
          
          btnSave.setOnClickListener( new View.OnClickListener(
    	        ) { @Override public void onClick(
        View v) {   save_rec();}});
          
          btnMove.setOnClickListener( new View.OnClickListener(
    	        ) { @Override public void onClick(
        View v) {   move_item();}});      
          
          btnEdit.setOnClickListener( new View.OnClickListener(
                ) { @Override public void onClick(
                    View v) {   edit_product();}});  
                    
            // This must be read before fillData runs, because fillData falls back to this list
            // when the product has none of its own.
            current_shoplist = mDbHelper.pop_settings("SHOP_LIST", "S");
            etDateAdded      = (EditText) findViewById(R.id.etAdded);
            // A long press on either date field clears that date through the _C codes, while the
            // buttons next to the fields open the date picker.
            etDateAdded.setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) {
                set_date(DATE_ADDED_C);  return true;  }});
                    
            View btnAdded = (View) findViewById(R.id.btnAdded);
            btnAdded.setOnClickListener( new View.OnClickListener(
                ) { @Override public void onClick(
                    View v) {   set_date(DATE_ADDED); }});  
                    
            etDateExpire = (EditText) findViewById(R.id.etExpire);
            etDateExpire.setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) {
                set_date(DATE_EXPIRES_C);  return true;  }});
               
            View btnExpire = (View) findViewById(R.id.btnExpire);
            btnExpire.setOnClickListener( new View.OnClickListener(
                ) { @Override public void onClick(
                    View v) {   set_date(DATE_EXPIRES); }}); 
            
            btnShop = (Button) findViewById(R.id.btnShop);
            btnShop.setOnClickListener( new View.OnClickListener(
                ) { @Override public void onClick(
                    View v) {   popup_shoplist();}});
            
            btnInvGroup      = (Button) findViewById(R.id.btnInvGroup);
            btnInvGroup.setOnClickListener( new View.OnClickListener(
                ) { @Override public void onClick(
                    View v) {   popup_invgroup();}});
            
            // The plus and minus buttons step the quantity by whole units through upd_amt.
            View btnPlus = (View) findViewById(R.id.btnPlus);
            btnPlus.setOnClickListener( new View.OnClickListener(
                ) { @Override public void onClick(
                    View v) {   upd_amt(1); }}); 
            
            View btnMinus = (View) findViewById(R.id.btnMinus);
            btnMinus.setOnClickListener( new View.OnClickListener(
                ) { @Override public void onClick(
                    View v) {   upd_amt(-1); }}); 
            
  	        Button btnOptions = (Button) findViewById(R.id.btnOptions);
  	        btnOptions.setVisibility(View.VISIBLE); // makes it visible
  	        btnOptions.setOnClickListener( new View.OnClickListener(
  	        ) { @Override public void onClick(
  	    	View v) {   runOptions(); }});  
  	        utils.setButtons(btnCancel, btnRemove, btnEdit, btnMove, btnSave);
  //----------------------MODULE SPECIFIC--------------------------//
  }
//======================================================================================================//
  private void upd_amt(int i) {
	      String squantity = etQuantity.getText().toString(); 
 	      // The text is parsed, shifted by i and floored at 0. For example, "2.5" with -1 gives
 	      // 1.5, and "0.5" with -1 gives -0.5, which is clamped to 0 before rsDouble formats it.
 	      double dbl_quant = Double.valueOf( utils.rDouble(squantity) );
 	      dbl_quant = dbl_quant + i;
 	      if (dbl_quant < 0) dbl_quant = 0;
 	      String parmTotal = utils.rsDouble(dbl_quant );
 		  etQuantity.setText( parmTotal); 	
  }
//======================================================================================================//
	private void set_date(int id) {
		   String orig_date = "";
		   String type_name = "";

		   // For DATE_ADDED and DATE_EXPIRES the id is kept and reused as the request code, so
		   // that onActivityResult can route the picked date. The _C codes only clear the field to
		   // "none", empty the matching loc_ date and return without starting the picker.
		   if (id == DATE_ADDED) {
			   orig_date = loc_date_added;
			   type_name = "Date Added";
			   id        = DATE_ADDED;
		   }
		   else if (id == DATE_EXPIRES) {
			   orig_date = loc_date_expire;
			   type_name = "Date Expires";  
			   id        = DATE_EXPIRES;
		   }
		   else if (id == DATE_ADDED_C) {
			   String date_added = "none";
			   loc_date_added = "";
			   etDateAdded.setText(date_added);
			   return;
		   }		   
		   else if (id == DATE_EXPIRES_C) {
			   String date_exp = "none";
			   loc_date_expire = "";
			   etDateExpire.setText(date_exp);
			   return;
		   }
           Bundle bundle  = new Bundle();
           Intent mIntent = new Intent(this, Utilities_datepicker.class);
     	   // The current display date is converted to db form and passed to the picker as its
     	   // starting value under "DATE".
     	   String InDate  = utils.format_date(orig_date, "todb");
           bundle.putInt("FIELD", id);
           bundle.putString("TITLE", type_name );
           bundle.putString("DATE", InDate );
           mIntent.putExtras(bundle);
           startActivityForResult(mIntent, id);
		
	}
  //======================================================================================================//
  private void updateDateDisplay (int id, String d_date) {
       // Both the field and the loc_ date are set, so that a later move uses the new date. Any
       // other id is ignored.
       if (id == DATE_ADDED) {
           	   loc_date_added = d_date;
               etDateAdded.setText(d_date);
       } else if (id == DATE_EXPIRES) {
    	   loc_date_expire = d_date;
           etDateExpire.setText(d_date);
       }
  }	
  //======================================================================================================//
  private void edit_product() {
	    // Opens product setup with mode 7 for this row's product, sending loc_io_id under the
	    // "loc_id" key. It is started without a result request, so nothing on this screen reloads
	    // when it returns.
	    Intent mIntent = new Intent( this, setup_product.class);
	    mIntent.putExtra("run_mode", 7 );
	    mIntent.putExtra("run_from", 7 );
	    mIntent.putExtra("loc_id", loc_io_id );
	    startActivity(mIntent);
	    return;	     
  }  
  //======================================================================================================//
  private void fillData() {
	  
	  TextView    tv1  = (TextView) findViewById(R.id.text1);
	  TextView    tv2  = (TextView) findViewById(R.id.text2);
	  // The view variable names are crossed: text3 (tv4) shows the location name, and etUpdated
	  // (tv3) shows the last-updated date.
	  TextView    tv4  = (TextView) findViewById(R.id.text3);
	  TextView    tv3  = (TextView) findViewById(R.id.etUpdated);
	  
	  tv2.setTextSize(utils.getDisplaySize(Inventory.displayFont));
	  tv4.setTextSize(utils.getDisplaySize(Inventory.displayFont));
	  tv1.setTextSize(utils.getDisplaySize(Inventory.displayFont));
	  
	  // The filter limits the query to this one items row.
	  String filter1 = " and items._id = " + Integer.toString(loc_id);
	  
	  my_Cursor = mDbHelper.fillInventory(STOCK_INVENTORY, "All", "All", 
			      "A-Z", false, filter1 , "", false, "", false);
	  // If the row is gone, exit_module only schedules finish(). The code after this if/else still
	  // runs, using the field defaults.
	  if (my_Cursor == null || !my_Cursor.moveToFirst()) {
		  message("No quantity left!");
		  exit_module();
	  }
	  else
	  {
       loc_name          = my_Cursor.getString(my_Cursor.getColumnIndex("name"));
       loc_prod_pkg      = my_Cursor.getString(my_Cursor.getColumnIndex("prod_pkg"));
       loc_prod_weight   = my_Cursor.getString(my_Cursor.getColumnIndex("prod_weight"));
       loc_prod_reorder  = my_Cursor.getInt(my_Cursor.getColumnIndex("prod_reorder"));
       loc_prod_slist    = my_Cursor.getString(my_Cursor.getColumnIndex("prod_misc1"));
       sloc_location     = my_Cursor.getString(my_Cursor.getColumnIndex("lloc_name"));
       // The quantity column is read three ways: as a string for display, as an int and as a
       // double. orig_dqty is what the move logic compares against.
       loc_quantity      = my_Cursor.getString(my_Cursor.getColumnIndex("quantity"));
       loc_date_added    = my_Cursor.getString(my_Cursor.getColumnIndex("items_date_added"));
       loc_date_expire   = my_Cursor.getString(my_Cursor.getColumnIndex("items_date_expire"));
       loc_date_updated  = my_Cursor.getString(my_Cursor.getColumnIndex("items_date_updated"));
       loc_ilocation     = my_Cursor.getInt(my_Cursor.getColumnIndex("items_iloc"));
       loc_inv_type      = my_Cursor.getString(my_Cursor.getColumnIndex("prod_crossed"));
       orig_loc          = my_Cursor.getInt(my_Cursor.getColumnIndex("location"));
       orig_qty          = my_Cursor.getInt(my_Cursor.getColumnIndex("quantity"));
       orig_dqty         = my_Cursor.getDouble(my_Cursor.getColumnIndex("quantity"));
       
       my_Cursor.close();
       
       // Stored dates are converted to display form here. convert_dates_to_db and update_item
       // convert them back before writing.
       loc_date_added    = utils.format_date(loc_date_added, "from_db");
       loc_date_expire   = utils.format_date(loc_date_expire, "from_db");
       loc_date_updated  = utils.format_date(loc_date_updated, "from_db");
       // Null columns become empty strings, so the length checks below and in move_item_pt2 can
       // run without null tests.
       if (loc_prod_pkg == null) loc_prod_pkg ="";
       if (loc_prod_weight == null) loc_prod_weight ="";
       if (loc_prod_slist == null) loc_prod_slist ="";
       
       // The display name depends on the weight flag. With weight "V" and package "Can", "Beans"
       // becomes "Can(s) Beans"; with "V" and no package it becomes "V" + name. Any other weight
       // gives name + " " + package, such as "Rice Box".
       if ((loc_prod_weight != null)
      	&&  (loc_prod_weight.length() > 0) 
      	&&  (loc_prod_weight.equals("V") ) ) {
      	   if ((loc_prod_pkg != null) && (loc_prod_pkg.length() > 0) ){
      	      loc_name = loc_prod_pkg +"(s) " + loc_name;	   
      	   }
      	   else
      	   loc_name = loc_prod_weight + loc_name;	
       }
       else loc_name = loc_name + " " + loc_prod_pkg;
       
       
       // Empty dates are shown as the literal "none". update_item maps "none" back to an empty
       // string before saving.
       if ((loc_date_added == null) || (loc_date_added.length() == 0)) etDateAdded.setText("none");
       else etDateAdded.setText(loc_date_added);
       if ((loc_date_expire == null) || (loc_date_expire.length() == 0)) etDateExpire.setText("none");
       else etDateExpire.setText(loc_date_expire);
       
	   tv1.setText(loc_quantity);
	   tv2.setText(loc_name);
	   tv4.setText(sloc_location);
	   tv3.setText(loc_date_updated);
	  }
       // The product's own list takes precedence over the setting. For example, setting "Weekly"
       // with product list "" gives "Weekly", while a product list of "All Stores" gives "", which
       // add_to_shoppinglist refuses.
       target_shoplist = current_shoplist;
       if (loc_prod_slist.length() > 0) target_shoplist = loc_prod_slist;
       if (target_shoplist.equals("All Stores")) target_shoplist = "";

       // The group button shows the liloc name looked up from the stored group id.
       String sloc = mDbHelper.dbio_lookup_name("liloc", "liloc_name", loc_ilocation);
       btnShop.setText(target_shoplist);
       btnInvGroup.setText(sloc);

 }
  //======================================================================================================//
  private void save_rec() {
	   // update_item already reloads the display, but the screen then exits, even when update_item
	   // rejected a negative quantity.
	   update_item();
	   exit_module();	
  }  
  //======================================================================================================//
  private void remove_rec(boolean confirm_flg) {
	    // Removal takes two steps. With false, the zalert confirmation starts under REMOVE_REC,
	    // and onActivityResult calls back with true when the alert returns "true".
	    if (confirm_flg == false) {
	    	Intent AlertIntent = new Intent(this, zalert.class);
	    	AlertIntent.putExtra("alert_how", 2);
	    	AlertIntent.putExtra("alert_string", "Remove item from list?");
	    	startActivityForResult(AlertIntent, REMOVE_REC);
	    }
	    else 
	    { 
	    	mDbHelper.delete_items(loc_id);
	    	message("Item removed!");
	    	exit_module();
	    } 
  }
  //======================================================================================================//
  private String ck_reorder() {
	  String msg = "";
	  // Sums the quantity across every items row of this product, not just this one, so the
	  // reorder check sees total stock.
	  String chk_stuff = "select sum( quantity ) from items where io_id = " + loc_io_id;
	  int curr_qnty    = mDbHelper.dbio_sum(chk_stuff);

	  // Only the shortfall is queued. For example, a reorder level of 5 with a total of 3 adds 2
	  // to reorder list 1. A reorder level of 0 skips the check.
	  if ((loc_prod_reorder > 0) && (loc_prod_reorder > curr_qnty)) { 
		  curr_qnty = loc_prod_reorder - curr_qnty;
		  boolean didthis = mDbHelper.db_add_reorder(1, loc_io_id, curr_qnty);
		  if (didthis) msg = " Reorder list updated!";
	  } 
	  // Returns either an empty string or a suffix that update_item appends to "Item Updated!".
	  return msg;
  }
  //======================================================================================================//
  private void add_to_shoppinglist(double d_quantity) {
	  	// The target list is taken from the button text, so a list picked in popup_shoplist is
	  	// used here. An empty text means no list is selected.
	  	String newShop     =  btnShop.getText().toString();
	  	if (newShop.length() == 0) {
	  		message("Cannot add item - no Shopping List selected");
	  		return;
	  	}
		double re_price  =  0.0;
		// The list's price plan id is used to look up the store price for this product. A price of
		// 0 or below leaves loc_prod_price as it was.
		String priceplan = mDbHelper.dbl_priceplan(newShop);
		int plan_id      = mDbHelper.rInt(priceplan);
	    re_price   = mDbHelper.get_storePrice(loc_io_id, plan_id);	
	    if (re_price > 0) loc_prod_price = Double.toString(re_price); 

		// Quantities of 0 or below are raised to 1.
		if (d_quantity <= 0) d_quantity = 1;
	    boolean didthis = mDbHelper.db_add_shoppinglist(newShop, false, loc_io_id,  d_quantity, loc_prod_note, loc_prod_price, "","","","");
	    if (didthis) message("Shoppinglist updated!");	  
  }
  //======================================================================================================//
  private void update_item() {
	  	  
	  	String sCurrQty   = etQuantity.getText().toString().trim();
	  	String sCurrAddSL = etAddShop.getText().toString().trim();
	  	String sAddedDate = etDateAdded.getText().toString().trim();
	  	String sExpireDate= etDateExpire.getText().toString().trim();
	  	
	  	// "none" is the display marker for an empty date and is mapped back before the db
	  	// conversion.
	  	if (sAddedDate.equals("none")) sAddedDate = "";
	  	String s_added_date = utils.format_date(sAddedDate, "to_db");
	  	
	  	String s_expire_date = "";
	  	if (!sExpireDate.equals("none")) s_expire_date = utils.format_date(sExpireDate, "to_db");

		String fullWhere = "_id =" + loc_id;
	  	
	  	// The quantity and the extra shopping-list amount are both parsed by the helper's rDouble.
	  	Double curr_qty  = mDbHelper.rDouble(sCurrQty);
	  	Double newAddSL  =  mDbHelper.rDouble(sCurrAddSL);
	  	
	  	// A negative quantity stops the save before any write or reload.
	  	if (curr_qty < 0) { message("Cannot set below 0, use Clr Qty option!") ; return;  }
	  	String sNewGroup =  btnInvGroup.getText().toString();
	  	// The group is resolved from the button text, so a group chosen in popup_invgroup takes
	  	// effect only here.
	  	int d_iloc_id    = mDbHelper.current_iloc_id(sNewGroup);
	  	// orig_loc is written back unchanged. Location changes go through move_item_pt2 instead.
	  	boolean didthis = mDbHelper.update_items_with_expire( fullWhere, loc_io_id, orig_loc , curr_qty, s_added_date, s_expire_date, d_iloc_id);
	    if (didthis){  
	    	String msg = ck_reorder();
	    	message("Item Updated!" + msg);
	    }
	  	// The shopping-list amount is added whether or not the item update succeeded.
	  	if (newAddSL > 0) add_to_shoppinglist(newAddSL);
	  	// The reload refreshes the displayed row, including its updated date.
	  	fillData();
	  	
  }
  //======================================================================================================//
  private void move_item() {
      String[] null_temp = new String[1];	
      // Lists every location name. The true flag passed to popup_module adds the Split button to
      // the popup.
      String[] mylist       =  mDbHelper.dbio_ret_string_array("lloc_name", "lloc_name", "lloc", "", "lloc_name", null_temp);
	  
      popup_module( RET_MOVE_ITEM, "Move To", mylist, "", true);
  }
  
  /**
   * Receives the chosen location name or one of the ADD_LOCATION and SPLIT_ITEM markers from
   * popup_return.
   */
  private void move_item_pt2(String newLloc) {   
	  String sNewLoc    = newLloc;

	  String sCurrQty   = etQuantity.getText().toString().trim();
	  double mod_qty   = mDbHelper.rDouble(sCurrQty);
	  // curr_qty is the stored quantity, while mod_qty is the amount typed on screen.
	  double curr_qty  = orig_dqty;
	  int loc_id2 = 0, mode = 0;
	  
	  // The Add/Edit choice opens location setup instead of moving.
	  if (newLloc.equals(ADD_LOCATION)){
		   add_new_location();
		   return;  
	  }
	  // A split uses mode 2 and stays at the same location. Splitting the full amount is rejected,
	  // because that would move the whole row.
	  if (newLloc.equals(SPLIT_ITEM)){
		  mode    = 2;
	      loc_id2 = orig_loc;
		  if (mod_qty == curr_qty) {
			  message("Quantity to split must not equal original quantity!"); 
			  return;
		  }
	  }
	  else
	        loc_id2   = mDbHelper.dbio_lookup("lloc", "lloc_name", sNewLoc);
	  
	  // A zero amount is rejected while stock is positive. For a row with stock 0, a 0 move is
	  // allowed.
	  if ((mod_qty == 0) && (curr_qty > 0)) {
		   message("You must specify a quantity to move!");
		   return;
	  }
	  // This rewrites loc_date_added and loc_date_expire in place. That is acceptable only because
	  // the screen exits below.
	  convert_dates_to_db();
	  boolean didthis  = mDbHelper.moveItems(loc_ilocation, mode, loc_io_id, loc_id2, mod_qty, loc_date_added, loc_date_expire );
	  // After a successful move the source row is reduced by the moved amount. For example, 5
	  // stored with 2 moved leaves 3 at the old location.
	  if (didthis) { 
		   // orig_dqty is the stored quantity as loaded, so moving all of it deletes the row.
		   if (orig_dqty == mod_qty)
			   mDbHelper.delete_items(loc_id);
		   else
		   mDbHelper.update_items("_id = " + loc_id, loc_io_id, orig_loc, (orig_dqty - mod_qty ));
		   if (newLloc.equals(SPLIT_ITEM))  message("Item split!");
		   else
		                                    message("Item moved!");
	  }
	  else
		   message("DB Error moving item!");
	  // Exits after success or failure alike.
	  exit_module();
  }
  //======================================================================================================//
  private void convert_dates_to_db() {
	  	// Empty dates are left as they are, so the move passes them through unchanged.
	  	if (loc_date_added.length() > 0)    loc_date_added  = utils.format_date(loc_date_added, "to_db");
	  	if (loc_date_expire.length() > 0)   loc_date_expire = utils.format_date(loc_date_expire, "to_db");
  }
  //======================================================================================================//
  private void add_new_location() {

      // Opens location setup in add mode with request code 2.
      Intent zReturnIntent = new Intent(this, setup_lloc.class);
      zReturnIntent.putExtra("run_how", FROM_ADD_LOCATION);
      startActivityForResult(zReturnIntent, 2);

   }
  //======================================================================================================//
  private void add_new_ilocation() {

      // Opens inventory-group setup in add mode with request code 2.
      Intent zReturnIntent = new Intent(this, setup_liloc.class);
      zReturnIntent.putExtra("run_how", FROM_ADD_LOCATION);
      startActivityForResult(zReturnIntent, 2);

   }
//======================================================================================================//
  private void popup_quantity() {
	    // The level list is offered only with the pro key and an item type of "V". Every other
	    // case uses the numeric calculator.
	    if (Inventory.bfProKey && loc_inv_type.equals("V")) popup_quantity1();
	    else
	    popup_quantity2();
  }
  //======================================================================================================//
  private void popup_quantity1() {

	  String[] myStuff = {"Full", "Mostly Full 3/4", "Half Full 1/2", "Low 1/4", "Empty"};
	  String   current = loc_quantity; 
	  // Maps the numeric level to a reversed list index. For example, 4 gives index 0 "Full", 1
	  // gives index 3 "Low 1/4", and values outside 0..4 are clamped. popup_return reverses this
	  // mapping.
	  int      value   = 4 - utils.rDoubleInt(etQuantity.getText().toString().trim());
	  if (value > 4) value = 4;
	  if (value < 0) value = 0;
	  
	  popup_module( RET_QUANTITY, "Quantity Level", myStuff, myStuff[value], false);
	   
   }
  //======================================================================================================//
   private void popup_quantity2() {
	  // Captures the current field text as the base that setQuantity adds to or deducts from.
	  loc_quantity      = etQuantity.getText().toString().trim();
      final Dialog dialog = new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.inventory_quantity_calc);
      dialog.setCancelable(false);
      dialog.show();

      Button btnTitle = (Button) dialog.findViewById(R.id.btnTitle);
      btnTitle.setText("Quantity Calculator");

		InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so that the calculator's amount can be typed.
		imm.toggleSoftInput(2, 1);

      final EditText etQuantityOrig  = (EditText) dialog.findViewById(R.id.etQuantityOrig);
      // This local etQuantity shadows the field. The dialog's buttons read the amount from here,
      // and setQuantity writes the result to the screen's field.
      final EditText etQuantity      = (EditText) dialog.findViewById(R.id.etQuantity);
      TextView     tvName  = (TextView) dialog.findViewById(R.id.tvName);
      tvName.setText(loc_name);
      etQuantityOrig.setText(loc_quantity);
      // The amount defaults to 1.
      etQuantity.setText("1");

      Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
      Button btnAdd    = (Button) dialog.findViewById(R.id.btnCAdd);
      Button btnDeduct = (Button) dialog.findViewById(R.id.btnDeduct);

      btnAdd.setOnClickListener( new View.OnClickListener(
        ) { @Override public void onClick(
            View v) {
                  String eqty = etQuantity.getText().toString();
                  setQuantity(true, eqty);
                  dialog.cancel();
                  }});
      btnDeduct.setOnClickListener( new View.OnClickListener(
        ) { @Override public void onClick(
            View v) {
                  String eqty = etQuantity.getText().toString();
                  setQuantity(false, eqty);
                  dialog.cancel(); 
                  }});
      btnCancel.setOnClickListener( new View.OnClickListener(
        ) { @Override public void onClick(
            View v) {   dialog.cancel(); }});
	 
}
  //======================================================================================================//
  private void setQuantity(boolean add, String qty2) {
	  	 // Works from loc_quantity as captured when the dialog opened. For example, 3 plus 2 gives
	  	 // 5, while 3 minus 5 gives -2, which update_item then refuses to save.
	  	 double parmAmt   = utils.rDouble(qty2);
	     double parmQty   = utils.rDouble(loc_quantity);
	     double parmTotal = 0;
	     if (add) parmTotal = parmQty + parmAmt;
	     else     parmTotal = parmQty - parmAmt;
	     etQuantity.setText(utils.rsDouble(parmTotal));
  }
   //======================================================================================================//
 private void popup_shoplist() {
	  // "All Stores" is excluded, so this popup offers only named lists. The current button text
	  // is preselected.
	  String query = "select lshop_name from lshop where lshop_name not in ('All Stores') order by 1";
	  String[] mylist   = mDbHelper.dbio_ret_rstring_array(query, null);
	  popup_module( RET_SHOP_LIST, "Select Shoplist", mylist, btnShop.getText().toString(), false);	
 }
   //======================================================================================================//
  private void popup_invgroup() {
	  // The choice only changes the button text. update_item reads it when saving.
	  String query = "select liloc_name from liloc order by 1";
	  String[] mylist   = mDbHelper.dbio_ret_rstring_array(query, null);
      popup_module( RET_INV_GROUP, "Select Inventory Group", mylist, btnInvGroup.getText().toString(), false);
 }
   
 //======================================================================================================//
  private void popup_ilocation() {
	  String query = "select liloc_name from liloc  order by 1";
	  String[] mylist   = mDbHelper.dbio_ret_rstring_array(query, null);
      String sloc = mDbHelper.dbio_lookup_name("liloc", "liloc_name", loc_ilocation);
      popup_module( RET_INV_LOC, "Move Inventory To", mylist, sloc, false);
}
  //======================================================================================================//
  private void setIlocation(String selected) {
    // The Add/Edit marker opens group setup. Any other name becomes loc_ilocation, and the item is
    // saved and the screen closed.
    String sNewLoc = "";    
    if (selected.equals(ADD_LOCATION)) add_new_ilocation();
    else {
        sNewLoc   = selected;
    	loc_ilocation = mDbHelper.dbio_lookup("liloc", "liloc_name", sNewLoc); 
        update_item();
    	exit_module(); 
    }
  }
  //======================================================================================================//
  private void runOptions() { 
    menu_help();
  }	

  
  //======================================================== ITEM SPECIFIC FUNCTIONS=============================================//
  //======================================================================================================//
  private void menu_help() {
  	  // Opens the help screen with this screen's help file and title.
  	  Intent iAnotherActivity = new Intent(this, help.class);
  	  iAnotherActivity.putExtra("HHOW", 1);
      iAnotherActivity.putExtra("HFILE", "h_inventory_edit");
      iAnotherActivity.putExtra("HTITLE", "Edit Inventory Screen");
      startActivity(iAnotherActivity);	  
  }
//======================================================================================================//
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent i) {
  super.onActivityResult(requestCode, resultCode, i);
	  Bundle extras = null;

	  // A null intent makes getExtras throw. That exception is swallowed, so extras stays null and
	  // each case below checks it.
	  try   { extras = i.getExtras(); } 
      catch (Exception e) {  }
	   
      // Only RESULT_OK is handled. A cancelled picker or alert leaves everything unchanged.
      if (resultCode == RESULT_OK ) { 
    	switch (requestCode) {
    	  case REMOVE_REC: {
          		String aStr  = "";
    	    	// When there are no extras, aStr stays empty, so removal does not run.
    	    	if ( extras != null) aStr = extras.getString("TRUE");
    	    	if (aStr.equals("true")) remove_rec(true);    	    
    	    	break;}     
    	 // The picker returns a db-form date, which is converted to display form before the field
    	 // and loc_date_added are updated.
    	 case DATE_ADDED:
    	        if (extras != null) {
    	        	String new_date = extras.getString("DATE");
    	        	String dformat  = utils.format_date(new_date, "from_db");
    	        	updateDateDisplay(DATE_ADDED, dformat);
    	        }
    	        break;    
    	 case DATE_EXPIRES:
 	        if (extras != null) {
 	        	String new_date = extras.getString("DATE");
 	        	String dformat  = utils.format_date(new_date, "from_db");
 	        	updateDateDisplay(DATE_EXPIRES, dformat);
 	        }
 	        break; 	        	        
  } } } 
  //======================================================================================================//
  private boolean doubleBackToExitPressedOnce;
  @Override
  public void onBackPressed() {
      // Leaving takes two back presses within 2000 ms. The first press sets the flag and posts a
      // reset, and a second press inside the window exits without saving.
      if (doubleBackToExitPressedOnce) {
          super.onBackPressed();
          return;
      }
      this.doubleBackToExitPressedOnce = true;
      message("Tap BACK again to exit!\nAny changes you have made and not saved will be lost!");
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
              doubleBackToExitPressedOnce=false;
          }
      }, 2000);
  }
  //======================================================================================================//
  @Override
  public void onDestroy() {
	my_Cursor.close();
	super.onDestroy();
  } 
  //======================================================================================================//
  public void exit_module() {
  	// Returns RESULT_OK with an empty bundle. Cancel, save, remove and move all leave this way.
  	Bundle bundle = new Bundle();
  	Intent mIntent = new Intent();
  	mIntent.putExtras(bundle);
  	setResult(RESULT_OK, mIntent);
  	finish();  	
   }
  //======================================================================================================//
  @Override
  public void onPause()
  {       
      super.onPause();
  }
//======================================END COMMON MODULE CODE===============================================//
  private void message(String msg) { mDbHelper.message(msg); }
//====================================================================================================//
  private void popup_module(int returnTo, String pTitle, String[] valueArray, String radioBtn, boolean bMisc) {

  	 // The popup activity is started without a result request. Its choices come back through
  	 // popup_return, keyed by RETURNTO.
  	 mDbHelper.write_context(this);
     final Intent mIntent;
     mIntent = new Intent(this, Utilities_popup.class);
     mIntent.putExtra("MODULE", 203);
     mIntent.putExtra("RETURNTO", returnTo);
     mIntent.putExtra("TITLE", pTitle);
     mIntent.putExtra("DATA_ARRAY", valueArray );
     mIntent.putExtra("DEFAULT", radioBtn );
     mIntent.putExtra("MODULE", 203 );
     mIntent.putExtra("ADDEDIT",  true);
     mIntent.putExtra("BTNTEXT", "Add/Edit");
     if (bMisc) {
    	 mIntent.putExtra("MISCBTN",  true);
         mIntent.putExtra("MISCBTNTEXT", "Split");
     }
     // The radio-button mode is requested only when a default choice is given.
     if ((radioBtn != null) && (radioBtn.length() > 0)) mIntent.putExtra("RADIOBTN",  true);
     startActivity(mIntent);
  }
  //======================================================================================================//
  protected void popup_return(int module, int result, String value) {
		    // In the result, -9 means the Split button and -1 means the Add/Edit button. Any other
		    // result carries the chosen name in value.
		    switch (module) {
		       case RET_MOVE_ITEM:
		    	 	  if (result == -9) move_item_pt2(SPLIT_ITEM);
		    	 	    else
		    	 	    if (result == -1) move_item_pt2(ADD_LOCATION); // ADD LOCATION
		    	        else
	                    move_item_pt2(value);
		        break;
		       case RET_INV_LOC:
		    	 	  if (result == -1) setIlocation(ADD_LOCATION); // ADD LOCATION
		    	      else
	                    setIlocation(value);
		        break;	
		       case RET_SHOP_LIST:
		         	 	btnShop.setText(value);
		        break;	

		       case RET_INV_GROUP:
         	 	  btnInvGroup.setText(value);
		        break;
		       case RET_QUANTITY:
        	 	  // This turns the level list's index back into a quantity. For example, index 1
        	 	  // "Mostly Full 3/4" becomes 3, and index 4 "Empty" becomes 0.
        	 	  if (result == 0) result = 4; // Full
        	 	   else
        	 	  if (result == 1) result = 3; // Mostly
      	 	       else
      	 	  if (result == 2) result = 2; // Half
   	           else
	   	      if (result == 3) result = 1; // Low
	   	       else
    	      if (result == 4) result = 0; // Empty
	          etQuantity.setText(utils.rsDouble(result));
		        break;		        		        		        		        
		    }
	  }  
  //======================================================================================================//   
     @Override
     public void onItemSelected(AdapterView<?> parent, View v, int position, long l) { }
     @Override
     public void onNothingSelected(AdapterView<?> arg0) { }
//==============================================================================================//
 	private static final int DATE_ADDED       = 401;
 	/**
 	 * The _C codes only pick the clearing branch in set_date and are never used as request codes.
 	 * DATE_ADDED and DATE_EXPIRES serve as both selectors and request codes.
 	 */
 	private static final int DATE_ADDED_C	   = 4011;
 	private static final int DATE_EXPIRES     = 402;
 	private static final int DATE_EXPIRES_C   = 4021;
 	private static final int REMOVE_REC	   = 301;
 	private static final int CURRENT_TAB      = 101;
 	/**
 	 * Passed as the first argument to fillInventory when loading the row.
 	 */
 	private static final int STOCK_INVENTORY  = 101; 
	
}
