package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class Shop extends Activity 
       implements AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {
	
    private Button btnShare, btnSpin, btnAdd, btnCatalog, btnSort;
    private Button btnLeft, btnRight;

	public  static int     vEQUIVDISPLAY;
	public  static boolean   bfProKey = false;
	public  static int     vINTERFACE = 0;
	
	private int     vLAST_SHOPSHOP  = 0;
	private int     vLAST_SHOPADD   = 0;
	private int     vLAST_SHOPCART  = 0;
	private int     vLAST_SHOPSTOCK = 0;

	private int CURRENT_TAB;
	private int LAST_POSITION;
	private String LAST_CAT;

	private String CURRENT_CATEGORY;
	private String CURRENT_SHOPLIST;
	private int CURRENT_LOCATION;
	private int CURRENT_CATALOG;
	private String ALL_CATALOGS;
	private String CATALOG_NAME;
	
	private boolean  bfClearSearch, bfSmartTap;
	private boolean  bfReceiptEntry = false;
	private boolean bfUndo, bfActiveRec;
	private int bfPlus;   // 0 toggles, 1 adds one, 2 subtracts one
	private boolean bfHistorySaved = false;
	private int EQUIVALENT = 0;
	private String EQUIV_STRING;
	public static int  vDECIMAL_PLACES = 2;

	private String SEARCH_STRING;
	private String SEARCH_STORE;
	private String SEARCH_STORE_NAME;

	private EditText etSearch;

	ListView myListView;
	ListView myListViewAdd;

	Cursor my_Cursor;
	

	private int vSEARCH_TAB;
	private boolean bfSEARCHMODE;
	
	private double   loc_quantity;
	private String   loc_squantity;
	private String   loc_note;
	private String   loc_price;
	private String   loc_coupon;
	private String   loc_crossed;
	private String   loc_sale;
	private String   loc_expires;
	private double   loc_deposit;
	private int      loc_id;
	private int      loc_ioid;
	private String   loc_name;
	
	private int      ploc_ioid;
	private String   ploc_price;
	private String   ploc_lprice;
	private String   ploc_taxable;
	private String   ploc_note;	
 
	private String   loc_unit;
	private String   loc_primary;
	private int      loc_primary_id;
	private String   loc_weight, loc_pkg;
	
	private String   loc_cat;
	
	private int      LAST_CHECKED, LAST_ADDED, LAST_IOID;
	
	private int      vGRAD;

	private Utilities utils;
	public static myjdb mDbHelper;

	/**
	 * Tabs are 101 add/catalog, 102 shop, 103 cart and 104 stock; each sets its neighbouring tab
	 * labels, its colour gradient and the controls it shows.
	 */
	private void setup_screen( int vSEARCH_TAB ) {
		SEARCH_STRING = "";

		this.vSEARCH_TAB = vSEARCH_TAB;

		if ( bfReceiptEntry ) {
			 menu_toggle_receipt_entry();
		}
		if ( bfSEARCHMODE && etSearch != null ) {
			etSearch.setText( "" );
		}

		display_gluten_icon( View.GONE );
		display_equiv_icon( View.GONE );

		String strLeftTab = "";
		String strRightTab = "";
		int    iLTabGrad = R.drawable.btn_grad_red;
		int    iRTabGrad = R.drawable.btn_grad_yellow;

		int vTOTAL_IDENT_COLOR 		= Color.parseColor("#009900");
		int vINCOMPLETE_IDENT_COLOR = Color.parseColor("#DAA520");
		int vCOMPLETE_IDENT_COLOR 	= Color.parseColor("#CC0000");
		int vSALE_IDENT_COLOR 		= Color.parseColor("#0000FF");

		bfHistorySaved = false;

		// The scroll position is saved under the old CURRENT_TAB before it is replaced below, so
		// the order of these two steps matters.
		set_last_list_position();

		CURRENT_TAB = vSEARCH_TAB;

		btnSpin.setVisibility( View.VISIBLE );

		set_screen_elements( 102 );

		btnAdd.setVisibility( View.GONE );
		// Tab 101 uses its own layout and list; all other tabs share llShop.
		if ( vSEARCH_TAB == 101 ) {
			findViewById(R.id.llShop).setVisibility(View.GONE);
			findViewById(R.id.llShopAdd).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llShopAdd).setVisibility(View.GONE);
			findViewById(R.id.llShop).setVisibility(View.VISIBLE);
		}

		if ( CURRENT_TAB == 101 ) {
			strLeftTab = "Stock";
			strRightTab = "Shop";
			btnShare.setVisibility( View.GONE );
			btnAdd.setVisibility( View.VISIBLE );

			btnCatalog.setText( CATALOG_NAME );

			vGRAD = R.drawable.btn_grad_yellow;
			btnSort.setVisibility( View.GONE );

			// SEARCH_STORE_NAME must not be null, since length() is called on it in three of the
			// tab branches.
			if ( SEARCH_STORE_NAME.length() > 0 ) {
				message( SEARCH_STORE_NAME );
				display_filter_name( true, SEARCH_STORE_NAME );
			}

			if ( EQUIVALENT == 2 ) {
				set_equiv( true );
			} 

			iLTabGrad   = R.drawable.btn_grad_blue;
			iRTabGrad  	= R.drawable.btn_grad_green;

			
		} else if ( CURRENT_TAB == 102 ) {
			setup_row_sizes();

			strLeftTab = "Catalog";
			strRightTab = "Cart";
			btnCatalog.setText( CATALOG_NAME );

			vGRAD = R.drawable.btn_grad_green;
			if ( SEARCH_STORE_NAME.length() > 0 ) {
				message( SEARCH_STORE_NAME );
				display_filter_name( true, SEARCH_STORE_NAME );
			}

			String vSORT_TO_SET = get_lshopSort();
			set_shopsort( vSORT_TO_SET );

			set_undo( bfUndo );

			iLTabGrad   = R.drawable.btn_grad_yellow;
			iRTabGrad  	= R.drawable.btn_grad_red;

		} else if ( CURRENT_TAB == 103 ) {
			// cart
			set_screen_elements( 103 );
			strLeftTab = "Shop";
			strRightTab = "Stock";

			btnCatalog.setText( CATALOG_NAME );

			vGRAD = R.drawable.btn_grad_red;

	        if ( SEARCH_STORE_NAME.length() > 0 ) {
				display_filter_icon( View.VISIBLE );
			}
			
			set_undo( bfUndo );

			iLTabGrad   = R.drawable.btn_grad_green;
			iRTabGrad  	= R.drawable.btn_grad_blue;

		} else if ( CURRENT_TAB == 104 ) {
			set_screen_elements( 104 );
			strLeftTab =  "Cart";
			strRightTab = "Catalog";
			
			vGRAD = R.drawable.btn_grad_blue;

		} else {
			iLTabGrad   = 0;
			iRTabGrad  	= 0;
		}

		set_colors();

		setup_tabs();

		btnLeft.setText( strLeftTab );
		btnRight.setText( strRightTab );

		// The tab gradients are applied only in interface style 2; an unknown tab leaves them at
		// 0.
		if ( vINTERFACE == 2 ) {
			btnLeft.setBackgroundDrawable( getResources().getDrawable( iLTabGrad ) );
			btnRight.setBackgroundDrawable( getResources().getDrawable( iRTabGrad ) );
		}

		set_btnCategoryText();
		tb_toggle( false );
		popupShopList_pt2( CURRENT_SHOPLIST, false, false );
	}

	private void set_last_list_position() {
		// Only one list needs to exist for this check to pass, but the branch below reads the
		// other one directly, so both lists must be set before this runs.
		if ( myListView != null || myListViewAdd != null ) {
			int vPOSITION = 0;
		    // Tab 101 shows the add list and every other tab shares myListView, so the saved
		    // scroll position comes from whichever list is on screen.
		    if ( CURRENT_TAB == 101 ) {
		      vPOSITION = myListViewAdd.getFirstVisiblePosition();
		    } else {
		      vPOSITION = myListView.getFirstVisiblePosition();
		    }
		    if ( CURRENT_TAB == 102 ) {
		      vLAST_SHOPSHOP = vPOSITION;
		    } else if ( CURRENT_TAB == 101 ) {
		      vLAST_SHOPADD = vPOSITION;
		    } else if ( CURRENT_TAB == 103 ) {
		      vLAST_SHOPCART = vPOSITION;
		    } else if ( CURRENT_TAB == 104 ) {
		      vLAST_SHOPSTOCK = vPOSITION;
		    }
		}
	}

	private void add_product() {
		Intent intent = new Intent( this, setup_product.class );

		intent.putExtra("run_mode", 1);
	    intent.putExtra("run_from", 5);

	    intent.putExtra("add_name",   SEARCH_STRING);
	    intent.putExtra("run_category", CURRENT_CATEGORY);

	    startActivityForResult(intent, 5 );
	}

	public void onClicked(View v, int pos, long rowid) {
		playBeepSoundAndVibrate();
		long vID;

	    // A catalog tap cannot add to the combined "All Stores" list, because an item has to
	    // belong to one real list.
	    if ( CURRENT_TAB == 101 && CURRENT_SHOPLIST.equals( "All Stores" ) ) {
	    	pause_cannot_add_to_all();
	      return;
	    } // if current tab

	    if ( my_Cursor.getCount() == 0 ) 
	    	return; 

	    my_Cursor.moveToPosition( pos );

		vID = v.getId();
	    // When smart tap is off the view id is cleared, so click_shop treats a tap on the check
	    // box like a tap on the row.
	    if ( ! bfSmartTap ) {
	    	vID = 0;
	    }

	    log( "in onClicked pos="+pos+" CURRENT_TAB="+CURRENT_TAB );

		load_rec(); // get into local buckets
		  
	    if ( CURRENT_TAB == 101 ) {
		    click_add();

	    } else if ( CURRENT_TAB == 102 ) {
	        click_shop( vID );

	    } else if ( CURRENT_TAB == 103 ) {
	    	click_shop( vID );

	    } else if ( CURRENT_TAB == 104 ) {
	    	click_stock();
	    }
	        
	    // After an add with clear-search on, the search text is cleared and, if the search started
	    // from the shop tab, the screen goes back to it.
	    if ( CURRENT_TAB == 101 && bfClearSearch ) {
		    if ( etSearch != null ) {
			    etSearch.setText( "" );
			    if ( vSEARCH_TAB == 102 ) {
				    CURRENT_TAB = vSEARCH_TAB;
			    }
			    fillData( LAST_IOID, false );
		    } // if is EDITTEXT
	    } // if cat tab
	} // fn


	private void click_add() {

		// equivalent search and finding primary
        if ( EQUIVALENT == 1 ) {
        	get_equiv( loc_ioid );
        	return;
          } 

        // Display modes 2 and 3 show the equivalent picker only for an item with no quantity yet
        // whose own id is its primary id.
        if ( vEQUIVDISPLAY == 2 || vEQUIVDISPLAY == 3 ) { // search equiv products
        	if ( loc_quantity <= 0 ) {
               log( "loc_primary_id="        + loc_primary_id + " loc_ioid=" + loc_ioid  );
               if ( loc_primary != null ) {
                 if ( loc_primary.equals( "V" ) && loc_primary_id == loc_ioid ) { // it's unordered equiv product
            	   popupEquivProducts( 0, loc_ioid );
            	   return;
                 }
              } 
	        }
	    } else {
    	  // A negative display mode that was switched off for this list is turned back on here
    	  // when it is -2.
    	  if ( vEQUIVDISPLAY == -2 ) 
    		  vEQUIVDISPLAY = 2;
        } 


        boolean btoQUICK_NOTE = false;

        // With the pro key, a product named after the quick-note constant is always added as a new
        // row with quantity 1 and then opens the note editor instead of requerying.
        if ( bfProKey ) { 
        	
        	String vSDS_SEARCH = loc_name.trim();
        	if ( vSDS_SEARCH.equalsIgnoreCase( Constants.QUICK_NOTE )) {
        		btoQUICK_NOTE = true;	
        		bfActiveRec = false;
        		loc_quantity = 0;
        	}
        } // if pro version quick note

        double vQTY = loc_quantity;

        // Modes 0 and 1 both add one on the add tab; only mode 2 subtracts.
        if ( bfPlus == 0 ) {
        	vQTY++;
        } else if ( bfPlus == 1 ) {
        	vQTY++;
        } else if ( bfPlus == 2 ) {
          vQTY--;
        }
  
        loc_sale = ck_sale( loc_sale );
        
        // An existing row that reaches zero is deleted rather than stored with quantity 0.
        if ( bfActiveRec && vQTY == 0 ) {
        	mDbHelper.delete_shoppinglist( loc_id );
        } else if ( bfActiveRec ) {
        		String vDEPOSIT = "";
        		if ( loc_deposit != 0 ) {
        			vDEPOSIT = Double.toString( loc_deposit );
        		}
        		mDbHelper.update_shoppinglist( loc_id, loc_ioid, vQTY, "", 
        				                         loc_note, loc_price, vDEPOSIT, loc_coupon, loc_sale, "" );
        } else {

                // A row that is not on the list cannot go below zero; with bfPlus 2 and quantity
                // 0, vQTY is -1 and nothing is written.
                if ( vQTY < 0 ) {
                	message( "Not on list, cannot reduce!" );
                } else {

                	String vPriceplan = mDbHelper.dbl_priceplan( CURRENT_SHOPLIST );
                	int  vSHOP        = mDbHelper.rInt( vPriceplan );
                	
                	loc_price = ploc_price;

                	// A non-empty store filter overrides the store taken from the list's price
                	// plan.
                	if ( ! SEARCH_STORE.equals( "" ) ) {
                		vSHOP = mDbHelper.rInt( SEARCH_STORE );
                	} 
                	
                	// Only plan values from 1 to 18 count as a store number; 0 or a negative means
                	// there is no store, so the catalog price stays.
                	if ( vSHOP > 0 && vSHOP < 19 ) {   // user set plan has a store number
                		double d_stock_price = mDbHelper.get_storePrice( loc_ioid, vSHOP );
                		double dTmpUnit = mDbHelper.get_storeUnit( loc_ioid, vSHOP );
                		if ( dTmpUnit > 0 ) {
                			loc_unit = utils.rsDouble( dTmpUnit );
                		}

                		if ( d_stock_price > 0 ) {
                			loc_price = Double.toString( d_stock_price );
                		}
                	 } // if store

                   // A new row always starts at quantity 1, whatever bfPlus asked for, unless the
                   // coupon update below writes vQTY over it.
                   loc_quantity = 1;
        		   String vDEPOSIT = "";
        		   if ( loc_deposit != 0 ) {
        			   vDEPOSIT = utils.fmt_money( "", Double.toString( loc_deposit ), false, vDECIMAL_PLACES );
        		   }

       		    Boolean bfLinkedCoupon = false;
         		// getColumnIndex returns -1 when the column is missing, so the test is really for
         		// the presence of t_coupon_ioid; a column at index 0 would not count.
         		int c_col_coupon_ioid   = my_Cursor.getColumnIndex("t_coupon_ioid");
        		if ( c_col_coupon_ioid > 0 ) {
        			bfLinkedCoupon = true;
        		}

        		// The last paid price is a fallback, used only when neither the catalog nor the
        		// store gave a price.
        		if ( loc_price.length() == 0 && ploc_lprice.length() > 0 ) {
        			loc_price = ploc_lprice;
        		}

        		loc_id = (int) mDbHelper.insert_shoppinglist( CURRENT_SHOPLIST, loc_ioid, loc_quantity, 
        				                                   "", loc_note, loc_price, 
        				                                   vDEPOSIT, loc_coupon, loc_sale, loc_unit );

        		if ( bfLinkedCoupon ) {
         			 load_coupon( loc_ioid );
        			 // A linked coupon row is written twice: the insert creates it, then
        			 // load_coupon refreshes the coupon fields and this update stores them, using
        			 // vQTY rather than the quantity of 1 that was inserted.
        			 mDbHelper.update_shoppinglist( loc_id, loc_ioid, vQTY, "", 
        					                          loc_note, loc_price,  
        					                          vDEPOSIT, loc_coupon, loc_sale, "" );
        		} // if coupon
        	} // if qty not below 0
        } // else new record

        LAST_ADDED = loc_id;
        LAST_IOID  = loc_ioid;

        set_undo( true ); // editing shoplist so set undo to true

        send_list_add( loc_id );
		show_count( 0 );

		if ( btoQUICK_NOTE ) {
				loc_quantity = vQTY;
				loc_expires = "";
			  	quick_note( loc_id );
		} else {
			reQuery();
		}
	} // fn

	private void click_shop( long vID ) {
		boolean bfCHECKED_POPUP = true;
		if ( bfReceiptEntry ) {
			popupPrice();
			reQuery();
			return;
		}

		// equivalent search
		if ( vEQUIVDISPLAY == 4 ) {
	      log( "loc_primary_id="        + loc_primary_id + " loc_ioid=" + loc_ioid  );
	      if ( loc_primary != null ) {
	        if ( loc_primary.equals( "V" ) && loc_primary_id == loc_ioid ) { // it's unordered equiv product
	        	popupEquivProducts( 4, loc_ioid );
	        	return;
	        } // if primary
	      } // if not null primary
	    } else {
	        if ( vEQUIVDISPLAY < 0 ) {
	            vEQUIVDISPLAY = vEQUIVDISPLAY * -1;
	        } 
	    } 

	      
	    bfCHECKED_POPUP = mDbHelper.isset_settings( "Display Price Pop-up on Checked", "C" );

	    // A tap aimed at the check box itself skips the price pop-up even when the setting asks
	    // for it.
	    if ( vID == R.id.row_checked ) {
	        bfCHECKED_POPUP = false;
	    } 

		double vQTY 		= loc_quantity;
		boolean bfCHECK    	= false;

		if ( bfPlus == 1 ) {
			vQTY       		  = vQTY + 1;    // mode what do we add by 

		} else if ( bfPlus == 2 ) {
			vQTY       		  = vQTY - 1;    // mode what do we add by 
		}

		if ( bfPlus != 0 ) {
			set_undo( false );
		} else {
			set_undo( true );   // editing shoplist so set undo to true
		}			

		bfCHECK = loc_crossed.equals( "V" );

		if ( CURRENT_TAB == 102 || CURRENT_TAB == 103 ) {

			if ( bfPlus == 0 ) {
				// In toggle mode the crossed state flips; checking an item with the pop-up enabled
				// hands everything to popupPrice and returns before any database write.
				bfCHECK = ( loc_crossed.equals( "V" ) ? false : true );  // toggle
				if ( bfCHECK ) {
					if ( bfCHECKED_POPUP ) {
						popupPrice();
						return;
					} // popup on check

				} // if checking	

				LAST_CHECKED = loc_ioid;
				set_undo( true );   // editing shoplist so set undo to true			

				mDbHelper.crossoff_shoppinglist( loc_id, bfCHECK, vQTY );

		     } else if ( bfPlus == 1 ) {
		    	 mDbHelper.crossoff_shoppinglist( loc_id, bfCHECK, vQTY );

		     } else if ( bfPlus == 2 && vQTY == 0 ) {
		    	 mDbHelper.delete_shoppinglist( loc_id ); 
		    	 send_list_remove( utils.rsInt( loc_id ) );

			 } else {
		    	 mDbHelper.crossoff_shoppinglist( loc_id, bfCHECK, vQTY );
			 }
		}  // tab is cart

		if ( bfCHECK ) {
			loc_crossed = "V";
		} else {
			loc_crossed = "";
		}

		// Only the shop tab sends the change to the shared list; the cart tab just reloads its
		// data.
		if ( CURRENT_TAB == 102 ) {
			reQuery();
			send_list_one();
			show_count( 0 );
		} else {
				fillData( -1, false );
		}
	} // fn

    private void click_stock() {
        int vSCID;
    	
   	    boolean bfStock_BOOL = false;
        double vSQTY = 0d;
        String vSCROSSED;
        int vSLOCATION = 0;

		playBeepSoundAndVibrate();
        vSCID       = my_Cursor.getInt( my_Cursor.getColumnIndex( "sc_id" ) );
        vSCROSSED   = vS( my_Cursor.getString( my_Cursor.getColumnIndex( "sc_crossed" ) )); 

        vSQTY       = my_Cursor.getDouble( my_Cursor.getColumnIndex( "sc_quantity" ) );
        vSLOCATION  = my_Cursor.getInt( my_Cursor.getColumnIndex( "sc_location" ) );

        if ( bfPlus != 0 ) {
        	if ( bfPlus == 1 ) {
        		vSQTY++;
        	} else if ( bfPlus == 2 ) {
        		vSQTY--;
        	}
        }
        
        if ( vSCROSSED != null ) {
        	bfStock_BOOL = vSCROSSED.equals( "V" );
        }

        if ( bfPlus == 0 ) {

        	// With bfPlus 0 the stock crossed state is toggled; plus or minus always marks the
        	// item as stocked.
        	bfStock_BOOL = ( vSCROSSED != null && vSCROSSED.equals( "V" ) ? false : true );  // toggle

        	// The first toggle takes its location from the row, and later toggles reuse that
        	// location so a run of taps goes to one place.
        	if ( CURRENT_LOCATION == 0 ) {  // first click, create new location for stock
        		CURRENT_LOCATION = vSLOCATION;
        	} else {
        		vSLOCATION = CURRENT_LOCATION;
        	}
        } else {
        	bfStock_BOOL = true;
        }

        // Stock quantity is kept at zero or more.
        if ( vSQTY < 0 ) {
        	vSQTY = 0;
        }

        mDbHelper.crossoff_shoppingstock( vSCID, bfStock_BOOL, vSQTY, vSLOCATION );
	    reQuery();
	    show_count_stock();
	} // click stock


// Shopping List Routines 
	protected void onClickedLong(View v, int pos, long rowid) {
		playBeepSoundAndVibrate();
	    LAST_POSITION = my_Cursor.getPosition();
	    load_rec();
	    shop_pop();
	} // onClickedLong

	/**
	 * The cursor must already be on the tapped row; the row gives the ids, and load_rec2 then
	 * replaces them with the shopping-list record when there is one.
	 */
	private void load_rec() {
		loc_ioid   = my_Cursor.getInt(   my_Cursor.getColumnIndex("io_id") );
		loc_id     = my_Cursor.getInt(   my_Cursor.getColumnIndex("_id") );
		loc_name   = vS( my_Cursor.getString( my_Cursor.getColumnIndex("name") ) );

		loc_cat    = vS( my_Cursor.getString( my_Cursor.getColumnIndex("lcat_category") ) );

		LAST_CAT   = loc_cat;

		log("MM in load_rec loc_id = "+loc_id + " loc_ioid="+loc_ioid + " loc_name="+loc_name );		

		load_rec2( loc_ioid );   // more vars loaded and cleaned
		load_rec3();
	} // load_rec	

	private void load_rec2( int vIOID ) {
		Cursor p_Cursor;
		
		p_Cursor     = mDbHelper.dbl_Shoppinglist( true, loc_id, vIOID, CURRENT_SHOPLIST );

		// The quantity is reset first, so an item that is not on the list reads as 0; the other
		// loc_ fields keep their earlier values unless load_rec3 replaces them.
		loc_quantity = 0;
		if (p_Cursor != null) {
			if (p_Cursor.moveToFirst()) {
					int p_col_sl_id      = p_Cursor.getColumnIndex("sl_id");
					p_Cursor.getInt( p_col_sl_id );

					int p_col__id       = p_Cursor.getColumnIndex("_id");
					int p_col_note      = p_Cursor.getColumnIndex("sl_note");
					int p_col_quantity  = p_Cursor.getColumnIndex("sl_quantity");
					int p_col_ioid      = p_Cursor.getColumnIndex("sl_io_id");
					int p_col_coupon    = p_Cursor.getColumnIndex("sl_coupon");
					int p_col_crossed   = p_Cursor.getColumnIndex("sl_crossed");
					int p_col_price     = p_Cursor.getColumnIndex("sl_price");
					int p_col_sale      = p_Cursor.getColumnIndex("sl_sale");
					int p_col_unit      = p_Cursor.getColumnIndex("sl_unit");
					int p_col_weight    = p_Cursor.getColumnIndex("prod_weight");
					int p_col_pkg       = p_Cursor.getColumnIndex("prod_pkg");
					int p_col_expires   = p_Cursor.getColumnIndex("sl_expires");
					int p_col_deposit   = p_Cursor.getColumnIndex("prod_dprice");
					int p_col_primary   = p_Cursor.getColumnIndex("prod_primary");
					int p_col_primary_id   = p_Cursor.getColumnIndex("prod_primary_id");

					int  col_prod_unit 	= p_Cursor.getColumnIndex("prod_unit");
					String vDSU = vS( p_Cursor.getString(col_prod_unit) );
					
					loc_deposit     = p_Cursor.getDouble(p_col_deposit);
						
					
					loc_id          = p_Cursor.getInt(p_col__id);
					loc_quantity    = p_Cursor.getDouble( p_col_quantity );
					loc_ioid        = p_Cursor.getInt(   p_col_ioid );

					loc_expires     = vS( p_Cursor.getString(p_col_expires) );
					loc_expires     = utils.format_date( loc_expires, "from_db" );
					loc_note        = vS( p_Cursor.getString(p_col_note) );
					loc_coupon      = vS( p_Cursor.getString(p_col_coupon) );
					loc_crossed     = vS( p_Cursor.getString(p_col_crossed) );
					loc_price       = vS( p_Cursor.getString(p_col_price) );
					loc_sale        = vS( p_Cursor.getString(p_col_sale) );
					loc_unit        = vS( p_Cursor.getString(p_col_unit)  );
					loc_weight      = vS( p_Cursor.getString(p_col_weight)  );
					loc_pkg         = vS( p_Cursor.getString(p_col_pkg) );
					loc_primary     = vS( p_Cursor.getString(p_col_primary)  );
					loc_primary_id  = p_Cursor.getInt( p_col_primary_id);
					
					if ( loc_unit.length() == 0 ) {
						loc_unit = vDSU;
					}
					 
					loc_squantity   = Double.toString( loc_quantity );
					   
					
					// Catalog price, note and tax data are read only on the add and shop tabs; on
					// other tabs the ploc_ fields keep whatever they held before.
					if ( CURRENT_TAB == 101 || CURRENT_TAB == 102 ) {
						int p_col_prod_ioid  = p_Cursor.getColumnIndex("io_id");
						int p_col_prod_price = p_Cursor.getColumnIndex("price");
						int p_col_prod_note  = p_Cursor.getColumnIndex("prod_note");
						int p_col_taxable    = p_Cursor.getColumnIndex("prod_taxable");
						int p_col_last       = p_Cursor.getColumnIndex("prod_last_price");

						ploc_ioid     = p_Cursor.getInt(   p_col_prod_ioid );
						ploc_price    = vS( p_Cursor.getString( p_col_prod_price ) );
						ploc_note     = vS( p_Cursor.getString( p_col_prod_note ) );
						ploc_taxable  = vS( p_Cursor.getString( p_col_taxable ) );
						ploc_lprice   = vS( p_Cursor.getString( p_col_last ) );

					} // if screen catalog 
			 } // if move to first
		} // if cursor
		mDbHelper.close_cursor( p_Cursor );

		// Prices are formatted even when no record was found.
		loc_price = utils.fmtDecimal( vDECIMAL_PLACES, loc_price );
		loc_sale  = utils.fmtDecimal( vDECIMAL_PLACES, loc_sale  );


		log( "MMM in load_rec2 loc_quantity=" + loc_quantity );
	} // load_rec2


	private void load_rec3() {
		if ( loc_note == null ) {
			loc_note = "";
		}

		if ( loc_price == null ) {
			loc_price = "";
		}

		if ( loc_coupon == null ) {
			loc_coupon = "";
		}

		if ( ploc_note== null ) {
			ploc_note= "";
		}
		if ( ploc_price == null ) {
			ploc_price= "";
		}
		if ( ploc_taxable == null ) {
			ploc_taxable= "";
		}

		// A positive loc_ioid means the shopping-list record was found; otherwise the catalog
		// product's id, note and price are used in its place.
		if ( loc_ioid > 0 ) {     // just means id > 0
			bfActiveRec = true;
		} else {              // not on the shopinglist
			bfActiveRec = false;
			loc_ioid     = ploc_ioid;

			loc_note     = ploc_note;
			loc_price    = ploc_price;
		} // if ioid

	} // load_rec3


	/**
	 * Looks up the product's primary id; when there is one, the list is filtered to that group
	 * (EQUIVALENT 2), otherwise equivalent mode is left.
	 */
	private void get_equiv( int p_ioid ) {
		String sqlString;
		sqlString =  "select prod_primary_id from products where _id = " + p_ioid;
		int vPRIMARY = mDbHelper.dbio_ret_int( sqlString );
		if ( vPRIMARY > 0 ) {
			EQUIV_STRING  = utils.rsInt( vPRIMARY );
			EQUIVALENT  = 2;
			fillData( -1, false );
		} else {
			message( "No equivalent products found for that product!" );
			menu_equiv();
		}
	}

	private void pop_shoplist() {
		// A stored list name that contains a double quote is replaced with "Any Store" and saved
		// again.
		CURRENT_SHOPLIST = mDbHelper.pop_settings( "SHOP_LIST", "S" );

		int    intLength = CURRENT_SHOPLIST.length();
		for ( int x = 0; x < intLength; x++ ) 	 // a stored name containing " is replaced
			if ( CURRENT_SHOPLIST.charAt( x ) == '"' ) {
				CURRENT_SHOPLIST = "Any Store";
				mDbHelper.put_settings( "SHOP_LIST", CURRENT_SHOPLIST, "S" );
				break;
			}

		// When the name matches no list, the most recently created list is used.
		if ( mDbHelper.dbio_lookup( "lshop", "lshop_name", CURRENT_SHOPLIST ) == 0 ) {
			String sqlString =  " select lshop_name from lshop where lshop._id = ( select max( abc._id ) from lshop abc)";
			CURRENT_SHOPLIST = mDbHelper.dbio_ret_rstring( sqlString );
		}
		
		// This saves the name only when it is empty.
		if ( CURRENT_SHOPLIST.length() == 0 ) {
			mDbHelper.put_settings( "SHOP_LIST", CURRENT_SHOPLIST, "S" );
		} 

	} //pop_shoplist

	private void get_current_catalog() {
		int vNEW_MCAT = CURRENT_CATALOG;
		
		// double quotes in the list name are doubled so they stay inside the SQL string
		String vSHOP_NAME = ( CURRENT_SHOPLIST == null ) ? null : CURRENT_SHOPLIST.replace( "\"", "\"\"" );
		String sqlString =  "select lshop_mcat  from lshop  where lshop_name = \"" + vSHOP_NAME + "\"";
		CURRENT_CATALOG = mDbHelper.dbio_ret_int( sqlString );
		
		setCatalogName( CURRENT_CATALOG );
	} 

	private void setCatalogName( int vNEW_MCAT ) {
		String vTMP_MCAT_NAME = mDbHelper.dbio_lookup_name( "lmcat", "lmcat_name",  vNEW_MCAT );
		if ( vTMP_MCAT_NAME.length() == 0 ) {
			vTMP_MCAT_NAME = ALL_CATALOGS;
		}
		btnCatalog.setText( vTMP_MCAT_NAME );
	}
}
