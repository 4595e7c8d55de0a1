package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class Shop extends Activity implements AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {
	public static int vINTERFACE;
	public static int vTEXT_COLOR;
	private String vLAST_SORT = ""; // last sort list name 
	private int LIST_MODE = 0;
	private int vPRICEHOW;
	private Button btnSortPrices;
	private int vILOC; // active inventory group filter 
	private int vILOCDEF; // inventory group default 
	private String vsILOC; // active inventory group name 
	private int CURRENT_TAB;
	private int LAST_POSITION;
	private String CURRENT_CATEGORY;
	private String CURRENT_SHOPLIST;
	private int CURRENT_STORE;
	private int CURRENT_CATALOG;
	private boolean bfShowTabBar;
	private boolean bfClickNameOnly;
	private boolean bfShowStockCk; // display stock checked items 
	private boolean bfVoice; // display/hide voice recognition button
	private boolean bfAutoStoreFilter;
	private Button btnTitle;
	private TextView tvSubTitle;
	private TextView tvFilterName;
	private int bfPlus;
	private String vGLUTEN_FREE;
	private boolean bfReceiptEntry; // receipt entry mode 
	private String vDOLLARS; // price display option label 
	private int vSORT_PRICES;
	private View llToolbar;
	private int EQUIVALENT;
	private String EQUIV_STRING;
	private Boolean bfToolbarState;
	// ________________ search
	private String SEARCH_STRING;
	private String SEARCH_STORE;
	private String SEARCH_STORE_NAME;
	private String SEARCH_STRING_LAST;
	private EditText etSearch;
	private int vSEARCH_TAB; // prev/active tab before dropping into search mode 
	private int SEARCH_IOID;
	private boolean bfSEARCHMODE; // used to retain search mode  
	// ________________ search 
	private boolean bfShopSearch;
	private int vSearchToolbars;
	
	// list names matching the entries of the shopping list popup 
	final String[] rdata;
	
	private Utilities utils;
	public static myjdb mDbHelper;
	
	private void menu_send_list(int mode) {
		String email = "";
		
		if ( mode == 1 ) {
			if ( active_buddy() ) {
				Cursor mCursor = mDbHelper.dbio_select( "*", "buddy", "buddy_active = \"true\"" , "");
			
				if (mCursor != null && mCursor.moveToFirst()) {
					email = vS(mCursor.getString(mCursor.getColumnIndex("buddy_email")));
				}
				
				mDbHelper.close_cursor( mCursor );
			}
		}
		
		send_list( mode , email, 0 );
	}
	
	private void menu_import_list(int mode) {
		Intent i;
		int iNUM;
		
		cancelNotify(998);
		
		i = new Intent(this, backup_control.class);
		i.putExtra( "run_mode" , 251  );
		
		iNUM = 38;
		
		// With no active buddy, no LOAD_LIST is sent and request code 38 is used. Mode 2 with a
		// buddy uses request code 721 and auto-loads.
		if ( active_buddy() ) {
			if ( mode == 2 ) {
				i.putExtra( "LOAD_LIST" , "Auto Load"  );
				iNUM = 721;
			} else {
				i.putExtra( "LOAD_LIST" , ""  );
			}
		}
		
		startActivityForResult(i, iNUM);
	}
	
	private void menu_equiv() {
		// A second tap while equivalent mode is on cancels it and reloads the list.
		if (EQUIVALENT > 0) {
			equiv_cancel();
			fillData(-1, false);
		} else {
			set_equiv(true);
			EQUIVALENT = 1;
			message( "Tap item to find equivalents for!" );
		}
	}
	
	private void equiv_cancel() {
		EQUIVALENT = 0;
		EQUIV_STRING = "";
		set_equiv( false );
		message( "Equivalent Product Check Cancelled!" );
	}
	
	private void set_equiv(boolean bfOn) {
		if ( bfOn ) {
			display_equiv_icon( 0 );
			utils.set_equivFlag( getWindow().getDecorView().getRootView(), bfOn , vTEXT_COLOR);
		} else {
			display_equiv_icon( View.GONE );
		}	
	}

	private void popup_gluten_free() {
		popup_module( 39, Constants.GF_TITLE, Constants.GF_OPTIONS, "", 0, false, false, false );
	}
	
	private void set_gluten_free_filldata(String sResult) {
		set_gluten_free( sResult );
		fillData(-1, false);
	}
	
	private void set_gluten_free(String sResult) {
		vGLUTEN_FREE = utils.get_popup_return( sResult, Constants.GF_DEFAULTS );
		
		if ( vGLUTEN_FREE.length() > 0 ) {
			display_gluten_icon( 0 );
			utils.set_gluten_free( vTEXT_COLOR, (TextView) findViewById( R.id.tvGlutenFree1 ) , (TextView) findViewById( R.id.tvGlutenFree2 ) , vGLUTEN_FREE );
		} else {
			display_gluten_icon( View.GONE );
		}
	}

	private void display_equiv_icon(int vID) {
		findViewById( R.id.llEQ ).setVisibility( vID );
	}
	
	private void display_gluten_icon( int vID) {
		findViewById( R.id.llGF2 ).setVisibility( vID );
	}
	
	private void display_sort_icon( int vID) {
		findViewById( R.id.xmlAZ ).setVisibility( vID );
	}
	
	private void display_filter_icon( int vID) {
		findViewById( R.id.xmlFilter ).setVisibility( vID );
	}
	
	private void display_plus_minus( int vID) {
		findViewById( R.id.xmlPlusMinus ).setVisibility( vID );
	}
	
	private void popup_filter( int vTOTALS ) {
		String sSTR = "Filter by:";
		String[] rSSARRAY = null;
		String[] sADDMORE = { "Reset", "Remove Any Store", "This Store Only", "Wish List Items Only", "Hide Wish List Items" };
		
		vPRICEHOW = vTOTALS;
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lstore_name", "lstore_name", "lstore", "lstore_name != ''" , "lstore_id" , sADDMORE );
		
		popup_module(11, sSTR, rSSARRAY, "", 2, false, false, false);
	}
	
	// __________________________ GENERAL 

	private void popup_module( int iRET, String sSTR, String[] rSSARRAY, String sDEF, int vCOLORS, boolean bfEDITADD, boolean bfADDFIELD, boolean bfADDFIELDNUM ) {
		mDbHelper.write_context( this );
		
		Intent i = new Intent(this, Utilities_popup.class);
	
		if ( vCOLORS < 0 ) {
			i.putExtra( "MATERIAL_DESIGN" , ( vCOLORS * -1 ) );
			vCOLORS = 0;
		}		
			
		i.putExtra( "TITLE" , sSTR );
		i.putExtra( "DATA_ARRAY" , rSSARRAY );
		i.putExtra( "DEFAULT" , sDEF );
		
		i.putExtra( "MODULE" , 1  );
		// The chosen entry comes back later under RETURNTO (e.g. 11 filter, 12 priceplan, 14 sort,
		// 15 shop list). It is not a result of this startActivity call.
		i.putExtra( "RETURNTO" , iRET );
		
		i.putExtra( "COLORS" , vCOLORS  );
		
		i.putExtra( "ADDEDIT" , bfEDITADD  );
		
		// Radio buttons are shown only when a default is given. An empty sDEF gives a plain list.
		if ( sDEF.length() > 0 ) {
			i.putExtra( "RADIOBTN" , true  );
		}
		
		if ( bfADDFIELD ) {
			i.putExtra( "ADDFIELD" , true  );
			i.putExtra( "ADDFIELDTEXT" , "Enter Name"  );
		}
		
		startActivity(i);
	}

	private void popup_sort() {
		String sSTR = "Sort list by:";
		String[] rSSARRAY = null;
		String[] sADDMORE = { "Reset" , "All Stores", "Any Store" };
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lshop_name", "lshop_name", "lshop", " lshop_name not in ( 'All Stores', 'Any Store'  )" , "lshop_name" , sADDMORE );
		
		popup_module(14, sSTR, rSSARRAY, vLAST_SORT, 0, false, false, false);
	}
	
	// ____________________________________________________ inventory routines  
	
	private void popup_iloc() {
		String sSTR = "Inventory Groups";
		String[] rSSARRAY = null;
		String[] sADDMORE = { "All" };
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "liloc_name", "liloc_name", "liloc", "liloc_name != 'All'" , "liloc_name" , sADDMORE );
		
		popup_module(17, sSTR, rSSARRAY, vsILOC, 0, false, false, false);
	}	
	
	private void popup_iloc2(int vI, String sR) {
		int iTEST = mDbHelper.current_iloc_id( sR );
		
		// An unknown group name gives a non-positive id, and the group falls back to vILOCDEF. The
		// choice is saved as LAST_ILOCATION.
		if ( iTEST > 0 ) {
			vILOC = iTEST;
			vsILOC = sR;
		} else {
			vILOC = vILOCDEF;
			vsILOC = "";
		}
		
		mDbHelper.put_settings( "LAST_ILOCATION", utils.rsInt( vILOC ) , "S" );
		
		setup_iloc();
		fillData(-1, false);
	}
	
	private void setup_iloc() {
		String sSTR = "";
		
		sSTR = mDbHelper.current_iloc_name( vILOC );
		
		vsILOC = sSTR;
		
		// The GENERAL group and an empty name both hide the filter label.
		if ( sSTR.length() > 0 && sSTR.equals( "GENERAL" ) == false ) {
			tvFilterName.setVisibility( View.VISIBLE );
			tvFilterName.setText( "Inventory Groups: " + sSTR );
		} else {
			tvFilterName.setVisibility( View.GONE );
		}
	}

	// ____________________________________________________ STORES 

	private void menu_priceplan( int vTOTALS ) {
		String sSTR = "Reprice List";
		String[] rSSARRAY = null;
		String[] sADDMORE;
		
		vPRICEHOW = vTOTALS;
		sADDMORE = new String[ 0 ];
		
		// "Remove Any Store" is added only on tab 102 in modes 2 and 3. Mode 3 always retitles to
		// "Filter by", even on tab 102.
		if ( vTOTALS == 2 || vTOTALS == 3 ) {
			if ( CURRENT_TAB == 102 ) {
				sADDMORE = new String[ 1 ];
				sADDMORE[ 0 ] = "Remove Any Store";
			} else if ( vTOTALS == 2 ) {
				sSTR = "Preview Store";
			}
			
			if ( vTOTALS == 3 ) {
				sSTR = "Filter by";
			}
		}
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lstore_name", "lstore_name", "lstore", "lstore_id > 0" , "lstore_id" , sADDMORE );
		
		popup_module(12, sSTR, rSSARRAY, "", 2, false, false, false);
	}

	private void set_priceplan( int vCHOICE, int i, String sNAME ) {
		// Index 0 means "Reset" for reprice and preview. The store filter (choice 3) handles index
		// 0 on its own.
		if ( i == 0 && vCHOICE != 3 ) {
			message( "Filter reset!" ); 
			
			set_shopsort( CURRENT_SHOPLIST );
			
			LIST_MODE = 0;
			
			fillData(-1, false);
			
			if ( CURRENT_TAB == 103 ) {
				findViewById( R.id.llSubtitle ).setVisibility( View.GONE );
			}
			
			reQuery();

		} else {
			if ( vCHOICE == 1 ) {
				reprice( i, sNAME);
				
				fillData(-1, true);
			} else if ( vCHOICE == 2 ) {
				preview_cart( i, sNAME);
			} else if ( vCHOICE == 3 ) {
				set_store_filter( i, sNAME );
			}
		}
	}
	
	/**
	 * An empty name clears the sort and hides the A–Z icon. Any other name is stored on the
	 * current list's lshop row.
	 */
	private void set_shopsort( String sNAME ) {
		mDbHelper.vS( get_lshopSort() );
		
		sNAME = mDbHelper.vS( sNAME );
		
		if ( sNAME.equals( "" ) ) {
			display_sort_icon( View.GONE);
			display_sub_name( false , "" );
		} else {
			display_sort_icon( 0);
			display_sub_name( true , "List sorted for " + sNAME );
		}
		
		update_lshopSort( sNAME );
	}
	
	private void toggle_plus( int vN ) {
		ImageView btnBothLVs = (ImageView) findViewById(R.id.xmlPlusMinus);
		
		if ( vN == 1 ) {
			display_plus_minus( 0);
			btnBothLVs.setBackgroundDrawable( getResources().getDrawable( R.drawable.btn_plus ) );
		} else if ( vN == 2 ) {
			display_plus_minus( 0);
			btnBothLVs.setBackgroundDrawable( getResources().getDrawable( R.drawable.btn_minus ) );
		} else {
			bfPlus = 0;
			display_plus_minus( View.GONE );
		}
	}
	
	private void update_lshopSort(String sVAL) {	
		// Both values are embedded as double-quoted SQL literals, so any embedded quote is doubled
		// first.
		mDbHelper.dbio_raw( "update lshop set lshop_sortlist = \"" + sVAL.replace("\"", "\"\"") + "\" where lshop_name = \"" + CURRENT_SHOPLIST.replace("\"", "\"\"") + "\"" );
	}
	
	private String get_lshopSort() {
		String sDEP = mDbHelper.dbio_ret_rstring( "select lshop_sortlist from lshop where lshop_name = " + mDbHelper.add_smquotes(CURRENT_SHOPLIST) );

		if ( sDEP == null ) {
			sDEP = "";
		}
		
		return sDEP;
	}
	
	private void set_sort_icon( int vTEMP) {
		if ( CURRENT_TAB == 102) {
			findViewById( R.id.xmlAZ ).setVisibility( vTEMP );
		}
	}
	
	private void preview_cart(int iNUM, String sNAME) {
		fillShopCart(-1, iNUM);
		
		subMenuDisplay( true,  "Preview Store " + sNAME);
	}
	
	private void popup_reprice() {
		String sSTR = "Reprice List";
		String[] sADDMORE;
		String[] rSSARRAY = null;
		
		sADDMORE = null;
	
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lstore_name", "lstore_name", "lstore", "lstore_id > 0" , "lstore_id" , sADDMORE );
		
		popup_module(13, sSTR, rSSARRAY, "", 2, false, false, false);
	}
	
	private void reprice(int iNUM, String sNAME) {
		int iSTORE = mDbHelper.dbl_lstore( sNAME );
		// Double quotes are doubled so a list name containing a quote stays one SQL string
		// literal.
		String sCART = "\"" + CURRENT_SHOPLIST.replace("\"", "\"\"") + "\"";
		String sCLAUSE = "";
		
		// outside assigned/preview mode the "Any Store" list is repriced too 
		if ( LIST_MODE != 2 && LIST_MODE != 1) {				
			sCART += ", \"Any Store\""; 
	    }
		
		// Each list item's price becomes the chosen store's price when a prices row exists for
		// that product and store, and the product's own price otherwise. Items whose io_id has no
		// product get a null price.
		sCLAUSE = " update shoppinglist set sl_price =  ( select  case when pr_price is not null then pr_price else price end " +
				" from products left join prices on ( pr_store = " + iSTORE + " and pr_link = products._id )" +
				" where sl_io_id = products._id ) where sl_cart in ( " + sCART + " )" ;
		
		mDbHelper.dbio_raw( sCLAUSE );
		
		reQuery();
		show_count(0);
		message( "Repriced using " + sNAME + " prices!" );
	}
	
	private void menu_toggle_stock_checked() {
		if(bfShowStockCk == true){
			bfShowStockCk = false;
		} else {
			bfShowStockCk = true;
		}
		
		fillData(-1, true);
	}
		
	private void menu_toggle_receipt_entry() {
		bfPlus = 0;

		if(bfReceiptEntry == true){
			bfReceiptEntry = false;
			bfClickNameOnly = mDbHelper.isset_settings( "Tap Quantity to deduct from list." , "C" );
			
			subMenuDisplay( false , "Receipt entry off!" );		
		} else {
			bfReceiptEntry = true;
			bfClickNameOnly = false;
			
			subMenuDisplay( true , "Receipt entry on!" );
			fillData(-1, true);
		}
	}
	
	private void subMenuDisplay(boolean bfON, String sTEXT) {
		TextView vTV_CART = (TextView) findViewById( R.id.tvSubMenu );
		
		if ( bfON ) {
			vTV_CART.setText( sTEXT );
		}
	}
	
	private boolean active_buddy() {
		boolean vRETURN = true;
		
		if ( mDbHelper.dbio_lookup("buddy", "buddy_active", "true") == 0 ) {
			pause( false, "", "No active Buddy found!" );
			vRETURN = false;
		}
		
		return vRETURN;
	}	
	
	private void popupShopList() {
		String sSTR = "Select Shopping List";
		String sCHECK = "";
		String sRCOUNT = "";
		String sSTRARR = "";
		String[] rSSARRAY = null;
		int iCOUNT = 0;
		int vCART = 0;
		
		// The stock inventory tab (104) has no shopping list chooser.
		if ( CURRENT_TAB == 104 ) {
			return;
		}
		
		sCHECK = CURRENT_SHOPLIST;
		
		set_last_list_position();

		String[] sADDMORE = { "All Stores", "Any Store" };
		
		// The catalog tab leaves out "All Stores". The blank it leaves is dropped by the loop
		// below.
		if ( CURRENT_TAB == 101 ) {
			sADDMORE[ 0 ] = "";
		}
		
		rSSARRAY = mDbHelper.dbio_ret_string_array( "lshop_name", "lshop_name", "lshop", " lshop_name not in ( 'All Stores', 'Any Store'  )" + " and lshop_misc1 = 'V'"  , "lshop_name" , sADDMORE );
		
		String[] sLABEL = new String[rSSARRAY.length];
		
		// Empty entries (the blanked "All Stores" slot on tab 101) are skipped, so iCOUNT can end
		// below rSSARRAY.length. sLABEL and rdata are then packed without gaps, and a popup index
		// maps straight to rdata.
		for ( int i = 0; i < rSSARRAY.length; i++ ){
			if ( rSSARRAY[i].length() != 0) {
				sSTRARR = vS(rSSARRAY[ i ]);
				
				vCART = (vS(rSSARRAY[i])).equals(sCHECK) ? 1 : 0;
				
				String sCART = sSTRARR.replaceAll("'", "''");

				String sQ_E = " where sl_cart = '" + sCART + "'";
				// "All Stores" has no cart of its own. Its count is every list row that joins to a
				// product, not the rows whose sl_cart equals that name.
				if ( sCART.equals( "All Stores" ) ) {
					sQ_E =  " , products where sl_io_id = products._id ";
				}
				
				String sQUERY = "select count(*) from shoppinglist " + sQ_E ;
				int iNUM = mDbHelper.dbio_rcount(sQUERY);
				
		         String sClaus2 = " and sl_crossed = 'V'";
		         
		 		sQUERY = "select count(*) from shoppinglist " + sQ_E + sClaus2;
				int iNUM2 = mDbHelper.dbio_rcount(sQUERY);
				
				sRCOUNT = Integer.toString(iNUM);
				// The label reads "(crossed/total) name", e.g. "(3/10) Weekly" when 3 of 10 items
				// are crossed off.
				sRCOUNT = "(" + Integer.toString(iNUM2) + "/" + sRCOUNT + ") ";

				// The default radio choice must match the label text exactly, so the current
				// list's default gets the same count prefix.
				if (vCART>0) {
					sCHECK = sRCOUNT + sSTRARR;
				}
				
				sLABEL[ iCOUNT ] = sRCOUNT + sSTRARR;
				
				// rdata only has room for as many lists as it was created with. A larger lshop
				// table would overrun it.
				rdata[ iCOUNT ] = sSTRARR;
				
				iCOUNT++;
			}
		}	
		
		String[] rSSARRAY2 = new String[iCOUNT];
		
        // Only the filled part of sLABEL is passed, so the popup never shows null entries.
        System.arraycopy(sLABEL, 0, rSSARRAY2, 0, iCOUNT);
		
		popup_module(15, sSTR, rSSARRAY2, sCHECK, 3, true, false, true);
	}
		
	private void popupShopList_only( int vI , String sNAME ) {
		if ( vI < 0 ) {
			add_new_shoplist();
		} else {
			// vI indexes the packed rdata, so it must come from the popup built in popupShopList.
			// A negative index means the add/edit entry was chosen.
			popupShopList_pt2( rdata[ vI ], false, true );
		}
	}

	private void popupShopList_pt2(String sSTRARR, boolean bfSORT, boolean bfSAVE) {
		// These literal labels come back from the popup as menu actions, not list names, and must
		// be handled before anything is treated as a list.
		if ( sSTRARR.equals( "Add/Edit Shop Lists,\n   Tax Rates" ) ) {
			add_new_shoplist();
			return;
		}
		
		if ( sSTRARR.equals( "Cancel" ) ) {
			vLAST_SORT = "";
			return;
		}
		
		
		if ( bfSORT ) {
			if ( sSTRARR.equals( "Reset" ) ) {
				sSTRARR = "";
				set_shopsort( sSTRARR );
			} else {
				vLAST_SORT = sSTRARR;
				
				set_shopsort( sSTRARR );
				
				findViewById( R.id.xmlAZ ).setVisibility( View.VISIBLE );
			}
		} else {
			CURRENT_SHOPLIST = sSTRARR;
			
			mDbHelper.put_settings( "SHOP_LIST", CURRENT_SHOPLIST , "S" );
		
			String sCART = "Shopping @";
			
			if ( CURRENT_TAB == 101 ) {
				sCART = "Catalog for";
			} else if ( CURRENT_TAB == 102 ) {
				sCART = "Shopping @";
			} else if ( CURRENT_TAB == 103 ) {
				sCART = "Shopping Cart";
			} else if ( CURRENT_TAB == 104 ) {
				sCART = "Stock Inventory";
			} 
	
			( findViewById( R.id.btnSubSpin )).setVisibility( View.GONE );
			
			btnTitle.setText( sCART );
			tvSubTitle.setText( CURRENT_SHOPLIST );
			setCatalogName( CURRENT_CATALOG  );
			
			setTaxRate();
			
			if ( bfSAVE ) {
				get_current_catalog();
			}
			
			CURRENT_STORE = mDbHelper.get_store( CURRENT_SHOPLIST );
			
			setDefaultStoreColor();
		}
	
		// _________________preview handling 
		
		String sSTRTEST = "";
		
		// In preview mode the list's assigned store becomes the search store. A priceplan of "0"
		// means no store is assigned, so the store filter is cleared.
		if ( LIST_MODE == 2 && ( CURRENT_TAB == 102 || CURRENT_TAB == 101 ) ) {
			String sNAME = CURRENT_SHOPLIST.replaceAll("'", "''");
			sSTRTEST = mDbHelper.dbio_ret_rstring( "select lshop_priceplan " +
			 " from lshop " +
			 " where lshop_name = '" + sNAME + "'" );
			
			// sSTRTEST is used without a null check, so it depends on the lshop row for
			// CURRENT_SHOPLIST existing.
			if ( sSTRTEST.equals( "0" ) ) {
				message( CURRENT_SHOPLIST + " not assigned to store!" );
				
				SEARCH_STORE = "";
				SEARCH_STORE_NAME = "";
			} else {
				SEARCH_STORE = sSTRTEST;
				LIST_MODE = 2;
			}
		}
		
		if ( CURRENT_CATEGORY.equals( "Shopping List Headers" ) ) {
			popupCategory_pt2( 0 , "Display Categories" );
		}
		
		// The auto store filter calls set_store_filter in place of fillData.
		if ( bfAutoStoreFilter ) {
			set_store_filter( 1 , "Remove Any Store" );
		} else {
			fillData(-1, false);
		}
	}
	
	private void add_new_shoplist() { 
		startActivityForResult( new Intent(this, setup_lshop.class), 204 ); 
	}
    
    // ______________ COST / UNIT 

	private void sub_dollars() {
		String sSTR = "Options"; 
		String[] rSSARRAY = { "Dollars", "Unit Cost", "Price Book" };
		
		popup_module(40, sSTR, rSSARRAY, vDOLLARS, 0, false, false, false);
	}
	
	private void sub_adjust_cost(int iID) {
		String[] sVAR = { "Dollars" , "Unit Cost", "Price Book" };
		
		// Only indexes 0–2 are valid for sVAR. Larger values, for example an add/edit return, are
		// ignored.
		if ( iID > 2 ) {
			return;
		}

		vSORT_PRICES = iID;
		// The position is saved before reloading, so the list stays where the user was.
		set_last_list_position();
		fillData(LAST_POSITION, false);
		
		vDOLLARS = sVAR[ iID ];
		btnSortPrices.setText( sVAR[ iID ] );
		}
	
    // ______________________________ SEARCH 
	
	private void sub_search(boolean bfMOD) {
		if (bfMOD) {
			bfSEARCHMODE = false;
		}
		
		etSearch = (EditText) findViewById( R.id.etSearch );
		
		etSearch.setTextColor( utils.getColor( "BLACK" ) );
			 		
		// _ setup voice.. 
		Button speakButton = (Button) findViewById( R.id.btnVoice );
		
		speakButton.setOnClickListener( new View.OnClickListener() {
		    public void onClick( View v ) {
		        startVoiceRecognitionActivity();
		    }
		});
		
		if ( bfVoice == false ) {
			speakButton.setVisibility(View.GONE);
		}
		
		// _ tie action to "+" button 
	    	
		Button btnSearchAdd = (Button) findViewById( R.id.btnSearchAdd );
	    
	    btnSearchAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_product();
	        }
	    });
	       
	    // _ setup clear button 
	    
		Button btnClear = (Button) findViewById( R.id.btnClear );
	    
	    btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// first clear the text.. 
				etSearch.setText( "" );
	    	}
	    });

		// _ setup tie action to cancel button
		
	    Button btnSearchCancel = (Button) findViewById( R.id.btnSearchCancel );
	    
	    btnSearchCancel.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// A zero vSEARCH_TAB leaves the current tab unchanged.
				if ( vSEARCH_TAB > 0  ) {
		   			 CURRENT_TAB = vSEARCH_TAB;
				}
				
		   		 vSEARCH_TAB = 0;
				
		   		sub_search( false );
	    	}
	    });
	    
		// ______________________________ SEARCH 
	    
	    // _ clear search strings 
	    
	    SEARCH_STRING = "";
	    SEARCH_STRING_LAST = "";
	    
	    // bfSEARCHMODE true means search is open, so this call closes it; otherwise it opens it.
	    // Passing true forces the open path.
	    if (bfSEARCHMODE) {
   			 if ( vSEARCH_TAB > 0  ) {
	   			 CURRENT_TAB = vSEARCH_TAB;
   			 }
   		 
	   		 vSEARCH_TAB = 0;
	     	
	   		 bfSEARCHMODE = false;
	   		 
	   		 if ( vINTERFACE != 0 ) {
				findViewById( R.id.rlTabs ).setVisibility( View.VISIBLE );
	   		 } 
        	
	        (findViewById( R.id.ll_search )).setVisibility( View.GONE );
	        (findViewById( R.id.llTitlebar )).setVisibility( View.VISIBLE );
	        
	        if ( bfToolbarState ) {
	        	findViewById( R.id.llToolbar ).setVisibility( View.VISIBLE );	        
	        }
	        
	        // SEARCH_STORE must not be null here. A non-empty store brings the filter label back
	        // after search closes.
	        if ( SEARCH_STORE.length() > 0 ) {
	        	tvFilterName.setVisibility(View.VISIBLE);
	        } else {
	        	tvFilterName.setVisibility(View.GONE); 	
	        }

	        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	        
	        // _ keep vSEARCH_TAB across setup_screen 
	        int dbl_vSEARCH_TAB = vSEARCH_TAB;
	        setup_screen( CURRENT_TAB );
	        vSEARCH_TAB=dbl_vSEARCH_TAB;
	
	    	fillData(SEARCH_IOID, false);
	    } else {
	        // The active tab is kept so that cancel can return to it. Search itself runs on the
	        // catalog tab 101.
	        vSEARCH_TAB = CURRENT_TAB;
	        bfSEARCHMODE = true;	        
	        
	        etSearch.setText( "" ); 
	        etSearch.requestFocus();
        	tvFilterName.setVisibility( View.GONE );
        	
	    	String sSTR = mDbHelper.pop_settings( "HINT_SEARCH", "S" );
			
			// A missing setting starts the hint counter at "1".
			if ( sSTR == null || sSTR.length() == 0 ) {
				sSTR = "1";
			}
			
			boolean bfONOFF = true;
			
			// search hint is shown until the counter reaches 4 
			if ( sSTR.equals( "4" ) == false ) {			
				if ( sSTR.equals( "0" ) ) {
					sSTR = "1";
				} else if ( sSTR.equals( "1" ) )  {
					sSTR = "2";
				} else if ( sSTR.equals( "2" ) )  {
					sSTR = "3";
				} else if ( sSTR.equals( "3" ) )  {
					sSTR = "4";
				}
					
				mDbHelper.put_settings( "HINT_SEARCH", sSTR, "S" );		
			} else {
				bfONOFF = false;
			}
			
			if (bfShopSearch) {
				(findViewById( R.id.ll_search )).setVisibility( View.VISIBLE );
			} else {
		        utils.setupSearch( vSearchToolbars, bfShowTabBar, bfONOFF, findViewById( R.id.ll_search ), findViewById( R.id.rlTabs ), findViewById( R.id.llCount ), findViewById( R.id.llTitlebar ), findViewById( R.id.llToolbar ) );
	        } 
	        
		     if ( CURRENT_TAB == 101  ) {
		    	 btnSearchAdd.setVisibility( View.VISIBLE );
		     }
		    
		    int dbl_vSEARCH_TAB = vSEARCH_TAB;
		    setup_screen( 101 );
		    vSEARCH_TAB=dbl_vSEARCH_TAB;
		    
		    get_search_text();
		    
		    display_keyboard( !bfShopSearch );
	    }

	}

	private void startVoiceRecognitionActivity() {
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
	    // The result comes back to onActivityResult with request code 1234.
	    startActivityForResult(intent, 1234);
	}
}
