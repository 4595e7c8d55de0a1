/*
 * Edits one shopping-cart stock row, its quantity and expiry date, in a title-less popup with the
 * soft keyboard raised. onCreate takes the row id from the extras and calls initControls, load_rec
 * and display_rec in that order. load_rec fills the loc_ fields from a shoppingcart and products
 * join, and display_rec copies them into the widgets. Save reads the edited text back, converts
 * the date to database form and updates the row. Expire opens a date picker whose result refreshes
 * the expiry field. Split opens a location list popup, and Options opens help.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class shop_popup_stock extends Activity { 
EditText etQuantity;
Button btnCancel;
Button btnSplit;
Button btnSave;
Button btnOptions;
TextView tvName;
EditText etExpires;

private Utilities utils;

private myjdb mDbHelper;
private InputMethodManager imm;

/**
 * When true, exit_module and the lifecycle methods write trace lines through log.
 */
boolean MIKEDEBUG = false;

//Main Variables Usesd by this scren
private int loc_id = 0;
/**
 * A stored quantity of 0 is shown as 1 (see the end of load_rec).
 */
private double loc_quantity = 0;
private int loc_location = 0;
/**
 * Held in display form after load_rec and in database form after Save; format_date converts
 * between the two.
 */
private String loc_expires = "";
private String loc_name = "";
private boolean bfDISPLAY_NAMEBRAND = false;



//General Constants
private static final int RET_POP_STOCK_LOC  = 11;
private static final int RET_POP_EXPIRE   = 77;

private void popup_expire(int p_ret_code,String p_indate) {
    Bundle bundle = new Bundle();
    Intent i = new Intent(this, Utilities_datepicker.class);
    // The picker receives the date in database form under "DATE", and its reply comes back to
    // onActivityResult under the same request code.
    String lDt = utils.format_date(p_indate, "to_db");
    bundle.putString("DATE", lDt);
    i.putExtras(bundle);
    startActivityForResult(i, p_ret_code);
}

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  
  // No title bar
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  
  setContentView(R.layout.shop_popup_stock);
  
  mDbHelper = myjdb.getInstance(getApplicationContext());
  mDbHelper.open();
  
  utils = new Utilities(this);
  
  // Chooses which of the two name aliases load_rec shows: "nameBrand" or "brandName".
  bfDISPLAY_NAMEBRAND = mDbHelper.isset_settings("Display Name, Brand","C");
  
  Bundle extras = getIntent().getExtras(); 
  if (extras != null) {
    loc_id = extras.getInt("ID");		      
  }
  
  initControls();
  load_rec();	  
  // display_rec reads the fields that load_rec fills, so these two calls must run in this order.
  display_rec();
  
  imm = (InputMethodManager) getBaseContext().getSystemService(INPUT_METHOD_SERVICE);  
  // The keyboard is forced open for quantity entry. It is hidden before the date picker opens and
  // again in exit_module.
  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

 
}

private void initControls() {
	
  etQuantity = (EditText)findViewById(R.id.etQuantity);
  tvName     = (TextView)findViewById(R.id.tvName);
  btnCancel  = (Button)  findViewById(R.id.btnCancel);
  btnSplit   = (Button) findViewById(R.id.btnSplit);
  btnSave    = (Button) findViewById(R.id.btnSave);
  btnOptions     = (Button) findViewById(R.id.btnOptions);
  etQuantity = (EditText) findViewById(R.id.etQuantity);
  etExpires  = (EditText) findViewById(R.id.etExpires);

  Button btnTitle     = (Button) findViewById(R.id.btnTitle);
  btnTitle.setText("Edit Stock Item");

  btnCancel.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Cancel returns RETURN -1, with no Qty and no change to the database.
      exit_module(-1);
    }
  });
  
  btnSplit.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      split_item();
    }
  });
  btnSave.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {		      	  
      String qty = etQuantity.getText().toString().trim();
      // Both values are re-read from the edit fields, so a date chosen in the picker counts only
      // through what it wrote into etExpires.
      loc_quantity = utils.rDouble(qty);
      loc_expires = etExpires.getText().toString().trim();
	  loc_expires = utils.format_date(loc_expires,"to_db");
      save_rec();
      exit_module(-1);
    }
  });
  
  btnOptions.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      runOptions(0);
    }
  });
  
  btnOptions.setVisibility(View.VISIBLE);
  
  // Button backgrounds are made transparent unless Shop.vINTERFACE is 2.
  if (Shop.vINTERFACE!=2)
    setButtons();
  
  //Date
  View btnExpireDate = findViewById(R.id.btnExpire);
  btnExpireDate.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    	imm.hideSoftInputFromWindow(etQuantity.getWindowToken(), 0); 
    	popup_expire(RET_POP_EXPIRE, loc_expires);
    }
  });


}

private void setButtons() {
  btnCancel.setBackgroundColor(Color.TRANSPARENT);
  btnSplit.setBackgroundColor(Color.TRANSPARENT);
  btnSave.setBackgroundColor(Color.TRANSPARENT);
}
 

private void load_rec() {  
  //move it into the loc_ fields	  
  Cursor rec = mDbHelper.dbio_select(" shoppingcart.*, prod_weight, prod_brandname || ' ' || prod_size brandName, prod_namebrand nameBrand"
                                       , " shoppingcart, products"
                                       ," sc_io_id = products._id "
                                         + " and shoppingcart._id = " + loc_id , "");            
  if (rec != null) {
    if (rec.moveToFirst()) {
      loc_quantity = rec.getDouble(rec.getColumnIndex("sc_quantity"));
      loc_location = rec.getInt(rec.getColumnIndex("sc_location"));
      loc_expires = rec.getString(rec.getColumnIndex("sc_expires"));
      loc_expires = utils.format_date(loc_expires,"from_db");
      
      if (bfDISPLAY_NAMEBRAND) 
        loc_name = rec.getString(rec.getColumnIndex("nameBrand"));
      else
        loc_name = rec.getString(rec.getColumnIndex("brandName"));
      
      String sw = rec.getString(rec.getColumnIndex("prod_weight"));
      // A prod_weight of exactly "V" adds a "V" prefix to the name; any other value leaves the
      // name as is.
      if (sw!=null && sw.length() > 0)
        if (sw.equals("V")) loc_name = sw + loc_name;

    }
  }
  // The cursor is closed whether or not a row was found.
  mDbHelper.close_cursor(rec);
  // The default applies when there is no row too, so the edit field never starts at 0.
  if (loc_quantity == 0) loc_quantity = 1;
} 

private void display_rec() {
  tvName.setText(loc_name);
  // Double.toString always shows a decimal, so a quantity of 2 appears as "2.0".
  String qty = Double.toString(loc_quantity); 
  etQuantity.setText(qty);
  etExpires.setText(loc_expires);
}

private void save_rec() {
  // Writes the location loaded by load_rec unchanged, with the edited quantity and the expiry in
  // database form.
  mDbHelper.update_shoppingcart(loc_id
                                   ,loc_location
                                   ,loc_quantity
                                   ,loc_expires);
  message("Record Saved");
  // Finishes with RETURN 1, which is the only code that also carries the Qty extra.
  exit_module(1);
}

@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Bundle extras = null;
    // data is null when the picker is cancelled, and the catch leaves extras null, so nothing
    // changes.
    try { extras = data.getExtras(); } catch (Exception e) {}
                            
    if (requestCode == RET_POP_EXPIRE  
      && extras!=null) {
      // An empty date string leaves the field untouched. Otherwise the database-form date is shown
      // in display form, and loc_expires itself is not updated here.
      String refresh = utils.vS(extras.getString("DATE"));
      if (refresh.length() > 0) {
        refresh = utils.format_date(refresh,"from_db");
        etExpires.setText(refresh);
      }
    }
}


private void runOptions(int p_group) {
 // Every option group currently just opens this screen's help page.
 menu_help(); 
}

private void menu_help() {
  Intent i = new Intent(this, help.class);
  i.putExtra("HHOW",1);
  i.putExtra("HFILE","h_shop_popup_stock");
  i.putExtra("HTITLE","Edit Stock Item");
  startActivity(i);
}

private void exit_module(int p_cmd) {

	// Hides the keyboard that onCreate forced open so it does not stay on screen over the caller.
	imm.hideSoftInputFromWindow(etQuantity.getWindowToken(), 0);	  
  if (MIKEDEBUG) log("exit_module");
  Bundle backup = new Bundle();
  backup.putInt("RETURN",p_cmd);
  if (p_cmd == 1) { // Save and exit
    backup.putDouble("Qty",loc_quantity);      
  } 
  final Intent mIntent = new Intent();
  mIntent.putExtras(backup);
  // The result is always RESULT_OK; callers must read RETURN (1 saved, -1 cancelled) to learn what
  // happened.
  setResult(RESULT_OK, mIntent);            
  finish();
}

@Override
public void onDestroy(){
	super.onDestroy();
  if (MIKEDEBUG) log("shop_popup onDestroy");
}

@Override
public void onPause(){
	super.onPause();
  if (MIKEDEBUG) log("shop_popup onPause");
}

@Override
public void onResume(){
	super.onResume();
  if (MIKEDEBUG) log("shop_popup onResume");
}

private void log(String p_message) {
  Log.w("DEVLOG",p_message);        
}

private void split_item() {
  popup_module( RET_POP_STOCK_LOC
              , "Split"
              , mDbHelper.dbio_ret_string_array(" distinct lloc_name" 
                                           ,"lloc_name" 
                                           ,"lloc", "lloc_name != ' ' ", "1",null)
              , ""
              , 0 // colors
              , false // bfAddEdit
              );        
}

private void popup_module(int p_ret_code
                               , String p_title
                               , String[] p_list_ent  //Bootom display entries
                               , String p_field1
                               , int p_field_color
                               , boolean p_bfAddEdit
                               ) { 
    // Registers this activity with the helper before the popup opens. The popup is started with
    // startActivity, not for a result, so its choice never reaches onActivityResult here; RETURNTO
    // carries the request code instead.
    mDbHelper.write_context(shop_popup_stock.this);
    Intent i = new Intent(this, Utilities_popup.class);
    i.putExtra("TITLE",          p_title);
    i.putExtra("DATA_ARRAY",     p_list_ent);
    i.putExtra("DEFAULT",        p_field1); 
    i.putExtra("MODULE",         14);
    i.putExtra("RETURNTO",       p_ret_code);      
    i.putExtra("COLORS",         p_field_color); 
    i.putExtra("ADDEDIT",        p_bfAddEdit);
    i.putExtra("RADIOBTN",       true);
    startActivity(i);

}

//shared utilities methods
    protected void popup_return(int prequestCode,  int presultCode,String p_return_val) {
}

private void message(String p_message) {
  mDbHelper.message(p_message);
}
}
