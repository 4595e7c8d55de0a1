/*
 * Shows a picker of products equivalent to one item and returns the user's choice to the activity
 * that started it. onCreate reads the item id and name from the extras. initControls wires the
 * list, the header row and the Cancel button. fillData loads the equivalents into a cursor-backed
 * list. Every exit goes through exit_module, which returns an ID string and a NAME with RESULT_OK.
 * Cancel returns id 0 and an empty name, the header returns the original item, and a list row
 * returns that row's product.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class shop_popup_equiv extends Activity{

//DECLARATIONS ----------------------------------------------
private myjdb    mDbHelper;
/**
 * The list rows are backed by my_Cursor, so a list position is used directly as a cursor position
 * in onClicked.
 */
private ListView myListView;
Cursor my_Cursor;
private int loc_ioid = 0;
private String loc_name = "";
private Boolean bfDisplayPrices = false;
private Utilities utils;
/**
 * Set by the first Back press and cleared by a Handler 2000 ms later; a second press inside that
 * window closes the screen.
 */
private boolean doubleBackToExitPressedOnce = false;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mDbHelper = myjdb.getInstance(getApplicationContext());
	// The database helper is a shared instance and is opened before initControls and fillData
	// query settings and products.
	mDbHelper.open();
    utils = new Utilities(this);
    
    // requestWindowFeature must run before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.shop_popup_equiv);
    
    Bundle extras = getIntent().getExtras(); 
	if (extras != null) {
		loc_ioid = extras.getInt("IOID");
		loc_name = extras.getString("NAME");
	} 
	
	initControls();  
    fillData();
}


private void initControls() {
	
	TextView tvname =  (TextView)findViewById(R.id.tvName);
	tvname.setText(loc_name);
	
	myListView = (ListView) findViewById(R.id.my_ListView);
    myListView.setOnItemClickListener(new 
            
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                    onClicked(position);
                }
            }
    );

    
	
	Button btnCancel = (Button) findViewById(R.id.btnCancel);
	btnCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
   			// Cancel still reports RESULT_OK; the caller tells it apart from a selection by the id
   			// 0 and the empty name.
   			exit_module(0,"");
   		}
	});

	// Prices are shown only when the "Display Equivalent Products" setting converts to exactly 3.
	if (mDbHelper.rInt(mDbHelper.pop_settings("Display Equivalent Products","M")) == 3) 
		bfDisplayPrices = true;
	
	View llName =  findViewById(R.id.llName);
	llName.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
    	// Tapping the highlighted header returns the item the screen was opened for, meaning the
    	// user keeps the original.
    	exit_module(loc_ioid,loc_name);	
        }
    });
	
	//Show the name highlighted
	TextView tvNameLL =  (TextView)findViewById(R.id.tvNameLL); 
	tvNameLL.setText(loc_name);
	TextView qty_TextView = (TextView) findViewById(R.id.qty);
	qty_TextView.setTextSize(utils.getDisplaySize(Shop.displayFont));		
	// The quantity column is sized to the pixel width of Shop.vUSIZE in the current display font,
	// plus 1 pixel.
	int qtyWidth = (int) qty_TextView.getPaint().measureText(Shop.vUSIZE) + 1; // value in pixels
	LinearLayout.LayoutParams qtyParams = new LinearLayout.LayoutParams(qtyWidth, LinearLayout.LayoutParams.WRAP_CONTENT);	
	qty_TextView.setLayoutParams(qtyParams);     
}

private void fillData() {
	String ioid = utils.rsInt(loc_ioid);
	String[] from = { "prod_barcode"   }; 	
	int[] to = new int[] {R.id.header};		
	
	String anyStore = getResources().getString(R.string.AnyStore);
	// The id of the shop row named by the AnyStore string resource is passed to the query as the
	// list shop.
	int lshopid = mDbHelper.dbio_lookup("lshop","lshop_name", anyStore);
	String nameBrand = "";
	if (mDbHelper.isset_settings("Display Name, Brand","C")) {
		// This is an SQL expression, not a literal, so the query builds the display name from the
		// product columns. The setting decides whether name or brand comes first.
		nameBrand = "prod_namebrand || ' ' || prod_size";
	} else {
		nameBrand = "prod_brandname || ' ' || prod_size";
	}
	my_Cursor = mDbHelper.Equiv_query(ioid, 
		 0
	   , nameBrand   // string  the desired display   ie prod_namebrand + ' ' + prod_barcode
	   , ""                      // string  the desired runtime display
	   , lshopid                   // List shop id
	   , "", "", "", ""
       ,true);
	
	
	shopDisplayAdapterAdd ShopDisplayAdapter =  new shopDisplayAdapterAdd(
		this, R.layout.found_row, my_Cursor, from, to
	  , false, Shop.displayFont, -1, bfDisplayPrices
	  , false                  		 // bfdisplay shopName Cursor
	  , 0                              // Default thumbnail display
	  , Shop.FMT_SYMBOL                //Display symbol
	  , Shop.vDECIMAL_PLACES           //decimals on the list
	  , Shop.vBCOLOR, Shop.vTCOLOR, Shop.vGCOLOR  //cursor colors
	  , 1                              //fmt amt 
	  , 0                              // dissabled
	  , false                          // bfcachecust_item
	  , utils.rInt(mDbHelper.pop_settings("FIT_FIELDS","S")) // cursor display size
	  , "9.9"                          // Qty Var fmt
	  , 0
	);
	myListView.setAdapter(ShopDisplayAdapter);
}
public void onClicked(int position) {
	my_Cursor.moveToPosition(position);
	// These locals shadow the fields, so the fields keep the original item while the chosen row's
	// io_id and name are returned.
	int loc_ioid   = my_Cursor.getInt(my_Cursor.getColumnIndex("io_id"));
	String loc_name = my_Cursor.getString(my_Cursor.getColumnIndex("name"));
	exit_module(loc_ioid,loc_name);
}

@Override
public void onBackPressed(){

    if (doubleBackToExitPressedOnce) {
         super.onBackPressed();
         return;
    }

    this.doubleBackToExitPressedOnce = true;
    // The first press only warns and arms the flag; the screen stays open.
    message("Tap BACK again to exit!\nAny changes you have made and not saved will be lost!");
    new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce=false;   
        }
    }, 2000);
    
    
}


private void exit_module(int ioid, String name){
	// The id is returned as a string under "ID" (via utils.rsInt), so callers must parse it back.
	String loc_s_ioid= utils.rsInt(ioid);
	Bundle bundle = new Bundle();
	bundle.putString("ID", loc_s_ioid);
	bundle.putString("NAME", name);
	Intent mIntent = new Intent();
	mIntent.putExtras(bundle);
	setResult(RESULT_OK, mIntent);	
	finish();	
}

private void message(String p_message) {
	mDbHelper.message(p_message);
}


}
