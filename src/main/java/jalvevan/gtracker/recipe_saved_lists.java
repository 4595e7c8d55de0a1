/*
 * Lists the saved entries named "RECIPE" and either copies the checked ones to shopping lists or
 * lowers stock quantities, depending on the "run_how" extra read in initControls. onCreate opens
 * the database helper, wires the buttons and loads settings, and then fillData runs a
 * mode-specific join into my_Cursor. The list adapter, the click handlers and manage_list all read
 * that cursor. A tap toggles the savl_misc1 check mark, a long tap edits or deletes a row, and a
 * click on the check box view opens a shopping-list picker whose answer comes back through
 * popup_return to tag every row under the same header. Each edit writes SQL through mDbHelper and
 * then requeries or rebuilds the cursor, and manage_list closes the screen after it has processed
 * the rows.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class recipe_saved_lists extends ListActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Request code passed to the picker as RETURNTO; popup_return matches the same value to route
	 * the chosen list name into popup_stores.
	 */
	private static final int  RET_POP_SLIST    = 21;
	
	/**
	 * Values expected in the "run_how" extra; they choose the query in fillData, the button
	 * labels, the title and the help file.
	 */
	private static final int RECIPE_ADD_SHOP = 10;
	private static final int RECIPE_DED_INV  = 11;
	
	private myjdb mDbHelper;
    private Utilities utils;

	/**
	 * Read from the PROKEY setting; when set, fillData chooses the wider display specs and shows
	 * recipe_view.vPRICES under the count.
	 */
	private boolean bfProKey      = false;
	/**
	 * State of the check-all toggle; because it starts false, the first press marks every row and
	 * the next press clears them.
	 */
	private boolean bfCheckAll    = false;
	
	private int vMODE     = 0;
	
	private TextView btnTitle;
	private TextView count;
	
	
	/**
	 * Name matched against savl_name by fillData and check_uncheck_all; initControls sets it
	 * before the first query.
	 */
	private String  loc_slist     = ""; 
	/**
	 * Header (savl_taxable) of the row whose check box was clicked; popup_stores uses it to pick
	 * which rows receive the chosen list.
	 */
	private String  loc_header    = ""; 

	/**
	 * Loaded from the SHOP_LIST setting; used in the title, as the target for rows without a list
	 * of their own, and for the price plan lookup.
	 */
	private String current_shoplist = "";	// selected shopping list
	private String displayFont = "2";
	/**
	 * SQL expression for the product part of the name column; initControls swaps in prod_namebrand
	 * when the "Display Name, Brand" setting is on, so it has to run before fillData.
	 */
	private String vNAME = "prod_brandname || ' ' || prod_size";
	
	/**
	 * Shared result set: the adapter draws it, the click handlers read its current row, and
	 * manage_list walks it from the start, so column positions follow the active mode's select.
	 */
	private Cursor my_Cursor;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.saved_list);
        
        // One shared helper instance, opened here because initControls reads settings through it.
        mDbHelper = myjdb.getInstance(getApplicationContext());
	    mDbHelper.open();

        // setup the Utils class
        utils = new Utilities(this);
        
        // Must run before fillData, because it sets vMODE, displayFont and vNAME, which the query
        // and the adapter use.
        initControls();
        
        fillData();
	}

	private void initControls() {
		Bundle extras;
		Button o;

		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
		
		// pick up info from calling module
		extras = getIntent().getExtras();
		if (extras != null) {
			vMODE = extras.getInt("run_how");
		}

		loc_slist = "RECIPE";
		
		// set up the events for the buttons
        o = (Button) findViewById(R.id.btnLeft);
        o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit_module();
            }
        });
        
        o = (Button) findViewById(R.id.btnOptions);
        o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	runOptions(0);
            }
        });
        
        o = (Button) findViewById(R.id.btnAddAll);
        o.setVisibility(View.VISIBLE);

        o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	check_uncheck_all();
            }
        });

        o = (Button) findViewById(R.id.btnWhole);
        o.setVisibility(View.VISIBLE);

        o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
	            sub_round();
            }
        });
        
        o = (Button) findViewById(R.id.btnAddChecked);
        o.setVisibility(View.VISIBLE);

        o.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
	           	manage_list(false);
            }
        });

        // In deduct mode the two buttons are only relabelled; their click handlers stay as set
        // above.
        if (vMODE == RECIPE_DED_INV) {
        	o = (Button) findViewById(R.id.btnAddAll);
        	o.setText("Deduct All");
        	o = (Button) findViewById(R.id.btnAddChecked);
        	o.setText("Deduct Checked");        	
        }

		// display the title of the screen
        btnTitle = (TextView) findViewById(R.id.btnTitle);

       	// display the count of items displayed
        count  = (TextView) findViewById(R.id.count);

		// Read before display_title, which shows this name in add mode.
		current_shoplist = mDbHelper.pop_settings("SHOP_LIST", "S");

        display_title();
        
        ListView list = getListView();
        // Returning true consumes the long press, so it is not also handled as a normal item
        // click.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	@Override
        	public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
        		onLongListItemClick(v, position, id);
        		return true;
        	}
        });

    	displayFont = mDbHelper.pop_font();

        String iName = "Display Name, Brand";
		if (mDbHelper.isset_settings(iName, "C")) {
			vNAME = "prod_namebrand || ' ' || prod_size";
		}

	}
	
    private void display_title() {
    	String c2 = "";
    	
    	// Any vMODE other than the two codes leaves the title as the layout has it.
    	switch( vMODE ) {
    	case RECIPE_ADD_SHOP:
    		c2 = current_shoplist;
        	btnTitle.setText(
        		utils.setTitleSpan("Add to shopping list:\n", c2));
    		break;
    		
    	case RECIPE_DED_INV:
    		btnTitle.setText("Viewing: Deduct Inventory");
    		break;
    	}
    	
        setTheme(R.style.WhiteText);
    }
    
    ////////////////////////////////////////////////
    // fill the list with the selected 'items'
    ////////////////////////////////////////////////
    private void fillData() { 
        String sql = "";
        String vPRICES = "";
        String vDisplay = "1 34Q";

		int[] to = new int[]{R.id.name};
		String[] from = new String[] { "name" };

		String vFilter = loc_slist;
		// Doubling quotes keeps the name valid inside a SQL string literal, for example a'b
		// becomes a''b.
		vFilter = vFilter.replaceAll("\\'", "''"); 	// process for single quote in the name
		
		// The add query also sums stock per product from items and shopping-list quantity per
		// product, so each row carries inv_qty and qty2; ordering by savl_taxable keeps rows of
		// one header together.
		if (vMODE == RECIPE_ADD_SHOP) {			
			// The column order matters: onListItemClick and manage_list read _id, ck, qty,
			// savl_io_id, savl_note, savl_price, savl_coupon and price by position (0 to 8);
			// prod_dprice is read by name.
			sql = " select savedlist._id _id, savl_misc1 ck, savl_quantity qty, "
				+    vNAME 
				+ " || ' ' || substr(savl_note, 1, 8) name," 
				+ "savl_io_id, savl_note, savl_price, savl_coupon, savl_price price, "
				+ "savl_taxable header, savl_misc2 slist, prod_dprice,  "
				+ "sl.[DEPOSIT] as deposit,  sl.[SLQTY] as qty2,  inv.[INVQTY] as inv_qty  "
				+ "from savedlist, products "
				+ "left outer join ( select io_id, sum( items.quantity) as [INVQTY]  from items "
				+ "group by io_id ) inv    ON inv.io_id = products._id  " 
				+ "left outer join ( select sl_io_id, sl_deposit as [DEPOSIT] , sum( shoppinglist.sl_quantity) as [SLQTY]  " 
				+ "from shoppinglist " 
				+ "group by sl_io_id ) sl ON sl.sl_io_id = products._id  " 
				+ "where products._id = savl_io_id and savl_name ='"+ vFilter +"' "
				+ "order by savl_taxable, name";
			// With the pro key, the prices text from recipe_view is added on its own line below
			// the count; a null or empty value adds nothing.
			if (bfProKey) {
				vDisplay = "1 3478sQSi";
				vPRICES = recipe_view.vPRICES;
				if (vPRICES != null) {
					if (vPRICES.length() > 0) {
						vPRICES = "\n" + vPRICES;
						
					}
				} else {
					vPRICES = "";
				}
			}
		} else if (vMODE == RECIPE_DED_INV) {
			// Each saved row is left-joined to items by product id, so a product with several
			// stock records gives one row per record and one with none gives a row with null
			// item_id; manage_list reads item_id at position 10 and qty2 at 11.
			sql = " select " +
					" savedlist._id _id, savl_misc1 ck, savl_quantity qty, "
					+    vNAME 
						+ " || ' ' || substr(savl_note, 1, 8) name," 
						+ " savl_io_id, savl_note, " 
						+ " savl_price, savl_coupon, " 
						+ " savl_price price, prod_dprice, " 
						+ " items._id item_id, quantity qty2," 
						+ " savl_taxable header, '0' inv_qty from" 
						+ " savedlist, products left join items " 
						+ "  on ( savedlist.savl_io_id = items.io_id ) " 
						+ " where products._id = savl_io_id and savl_name ='" 
						+ vFilter + "' order by savl_taxable, name"; 
			vDisplay = "1 34q";
			if (bfProKey) {
				vDisplay = "1 348q";
			}
		}
		// The cursor is replaced, not requeried, so fillData can run again after a bulk change;
		// the activity then manages the new cursor.
		my_Cursor = mDbHelper.dbio_rselect(sql);
		manageCursor();

		// setup the parameters for the display
		genericDisplayAdapter my_Adapter = 
			new genericDisplayAdapter(this, R.layout.found_row_ck,
					my_Cursor, from, to, displayFont, vDisplay);
		setListAdapter(my_Adapter);
		
		// For example, 12 rows and no prices text give "(12 items found)"; sql is reused only to
		// hold this text.
		sql = "(" + Integer.toString(my_Cursor.getCount()) + " items found)" + vPRICES;
        count.setText(sql);
		return;
	}
	
    public void onListItemClick(ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);
        
    	// Id, header and check mark come from the cursor's current row and are read before
    	// deciding whether the click hit the check box view.
    	int vctr        = my_Cursor.getInt(0);
    	loc_header      = my_Cursor.getString(my_Cursor.getColumnIndex("header"));	
		String chk  = my_Cursor.getString(1);

    	// A click on the check box view only opens the shopping-list picker and leaves the check
    	// mark unchanged.
    	switch (v.getId()) {
        case R.id.ckIS_CHECKED:
          	loc_slist  = my_Cursor.getString(my_Cursor.getColumnIndex("slist"));
          	popup_stores(false, "");
        	return;
    	}
    	
    	// "V" becomes empty and anything else becomes "V"; the row is then written and the cursor
    	// requeried so the list redraws.
    	if ( chk.equals("V")) {
    		chk = "";
    	} else {
    		chk = "V";	
    	}
		mDbHelper.dbio_check("savedlist", "savl_misc1", vctr, chk);
		reQuery();
    }
    
    /////////////////////////////////
    // long click event
    /////////////////////////////////
    protected void onLongListItemClick(View v, int position, long id) {    	
    	
    	// The dialog shows the displayed name column, that is the product text plus the first 8
    	// characters of the note.
    	int pk_id = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
        String iName = my_Cursor.getString(my_Cursor.getColumnIndex("name"));
        String qty = my_Cursor.getString(my_Cursor.getColumnIndex("qty"));
		
    	edit_item(pk_id, iName, qty);
    	return;
    }
    
	/////////////////////////////////
    // select option menu from top
	/////////////////////////////////
    private void runOptions(int run_how) {
		menu_help();
	}

	/////////////////////////////////
    // help
	/////////////////////////////////
	private void menu_help() {
		String vFile = "";
		Intent i = new Intent(this, help.class);

		// Any other mode sends an empty file name to the help screen.
		if (vMODE == RECIPE_ADD_SHOP) {
			vFile = "h_recipe_add_shop";
		} else if (vMODE == RECIPE_DED_INV) {
			vFile = "h_recipe_ded_inv";
		}
		i.putExtra("HHOW", 1);
		i.putExtra("HTITLE", "Saved Lists");
		i.putExtra("HFILE", vFile);
		startActivity(i);
	}

	public void exit_module() {
		// Hands RESULT_OK with an empty LIST_NAME back to the caller, then closes the shared
		// cursor before finishing; manage_list also ends here.
		Bundle bundle   = new Bundle();
        Intent mIntent = new Intent();
        bundle.putString("LIST_NAME", "");
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);

		my_Cursor.close();
		finish();
	}
	
    @Override  
    public void onDestroy() {
        super.onDestroy();
		my_Cursor.close();
    }
    
    @Override  
    public void onPause() {
        super.onPause();
    }

    ////////////////////////////////// 
    // call module to display message
    //////////////////////////////////
    private void message(String msg) {
    	mDbHelper.message( msg );
    	return;
    }

    
    //////////////////////////////////////
    // edit item
    //////////////////////////////////////
    private void edit_item(final int pk_id, String product_name, String r_qty) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );                   
	    dialog.setContentView(R.layout.savedlists_popup);
	    // Not cancelable, so the dialog closes only through its three buttons, each of which
	    // dismisses it.
	    dialog.setCancelable(false);
	    dialog.show();

	    Button btnSave      = (Button) dialog.findViewById(R.id.btn_save);
	    Button btnRemove    = (Button) dialog.findViewById(R.id.btn_remove);
	    Button btnCancel    = (Button) dialog.findViewById(R.id.btn_cancel);

	    TextView tvName     = (TextView)  dialog.findViewById(R.id.tvName);  
	    final EditText etQty = (EditText) dialog.findViewById(R.id.etQty);
	    tvName.setText(product_name);
	    etQty.setText(r_qty);
	    
	    /////////////////////////////////
    	// update qty
	    /////////////////////////////////
        btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The raw text goes to set_new_qty, which decides whether it is usable; the dialog
				// closes either way.
				String rStr = etQty.getText().toString();
            	set_new_qty(pk_id, rStr);
            	dialog.dismiss();                            		
			}
        });       

        btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	delete_item(pk_id);
            	dialog.dismiss();                            		
			}
        });       

        btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	dialog.dismiss();                            		
			}
        });       

    }

	
    //////////////////////////////////////
    // set new qty
    //////////////////////////////////////
    private void set_new_qty(int pk_id, String rStr) {
    	// only a numeric quantity may go into the statement
    	try {
    		Double.parseDouble(rStr);
    	} catch (NumberFormatException e) {
    		// Non-numeric text such as "abc" leaves the row unchanged and skips the requery.
    		return;
    	}

    	String sql = "update savedlist set savl_quantity = "
    		+ rStr
    		+ " where _id = "
    		+ pk_id;
    	
    	mDbHelper.dbio_raw(sql);
    	reQuery();
    }

    //////////////////////////////////////
    // round off quantities
    //////////////////////////////////////
    private void sub_round() {
    	// SQLite round() goes to the nearest whole number, for example 2.5 to 3 and 0.4 to 0; the
    	// second update then turns such a 0 into 1.
    	String sql = "update savedlist set savl_quantity = round( savl_quantity) where savl_name = 'RECIPE'";
    	mDbHelper.dbio_raw(sql);

    	sql = "update savedlist set savl_quantity = 1 where savl_name = 'RECIPE' and savl_quantity = 0 ";
    	mDbHelper.dbio_raw(sql);

    	reQuery();
    }

    //////////////////////////////////////
    // pick a shopping list (rClear = false)
    // or store the picked one for the header
    //////////////////////////////////////
   private void popup_stores(boolean rClear, String store_name) {    	

		// False opens the picker; true is the return path from popup_return, which carries the
		// picked name.
		if (rClear == false) {
			String [] daList;
			String vTitle = "Shopping List";
			String vField = "lshop_name";

			// The picker choices are the lshop names, leaving out 'All Stores'.
			daList = mDbHelper.dbio_ret_string_array(
				vField, vField, "lshop",
				vField + " not in ('All Stores')",
				vField, null);
			
			popup_module(RET_POP_SLIST, vTitle, daList, "", 0, false);	
		} else {
			// Both names are quoted for SQL, and the chosen list is written to savl_misc2 of every
			// RECIPE row whose header matches the one captured at the last check-box click, so one
			// choice covers a whole header group.
			store_name = store_name.replaceAll("'", "''"); // process for single quote in the name
			String loc_hdr = loc_header.replaceAll("'", "''"); // process for single quote in the name
			
			String sql = "update savedlist set savl_misc2 = '" + store_name + "' where savl_taxable = '"
			   + loc_hdr + "' and savl_name = 'RECIPE'";

			mDbHelper.dbio_raw(sql);
			my_Cursor.requery();
		}

		return;
	}
    
    //////////////////////////////////
    // call the pop-up window module
    //////////////////////////////////
    private void popup_module(int bRet, String title, String[] dList, String default_value, int bCOLORS, boolean bRADIOBTN) {
    	
    	// save the 'context' for the pop-up to use
    	mDbHelper.write_context(this);
    	
		Intent i = new Intent(this, Utilities_popup.class);
		
		// A negative colour code is split off; for example -2 sends MATERIAL_DESIGN 2 and COLORS
		// 0. popup_stores passes 0, so only COLORS 0 is sent.
		if ( bCOLORS < 0 ) {
			i.putExtra("MATERIAL_DESIGN", (bCOLORS * -1));
			bCOLORS = 0;
		}
		
		i.putExtra("TITLE", title);
		i.putExtra("DATA_ARRAY", dList);
		i.putExtra("DEFAULT", default_value);
		i.putExtra("MODULE", 42);
		i.putExtra("RETURNTO", bRet);
		i.putExtra("COLORS", bCOLORS);
		i.putExtra("ADDEDIT", bRADIOBTN);
		i.putExtra("RADIOBTN", true);
		startActivity(i);	
    }

    ///////////////////////////////
    // delete item
    ///////////////////////////////
    private void delete_item(int pk_id) {
    	// Deletes the saved row by primary key only, leaving the product row as it is, and then
    	// requeries.
    	String sql = "delete from savedlist where _id = "
    		+ pk_id;    		
    		mDbHelper.dbio_raw(sql);
    		reQuery();
    	return;
    }

	///////////////////////////////////// 
    // check or uncheck all records
    ///////////////////////////////////// 
    private void check_uncheck_all() {
		// Holds a ready SQL literal, either '' or 'V', so it is inserted without added quotes.
		String vmisc1 = "''";
		
		String vFilter = loc_slist;
		vFilter = vFilter.replaceAll("\\'", "''"); 	// process for single quote in the name

		// turn it on/off		
		if (bfCheckAll) {
			bfCheckAll = false;
		} else {
			bfCheckAll = true;
			vmisc1 = "'V'";
		}
		String sql = "update savedlist set savl_misc1 = "+vmisc1 +" where savl_name ='"+ vFilter +"'";
		mDbHelper.dbio_raw(sql);

		// fillData builds a fresh cursor and adapter rather than requerying the old one.
		fillData();
    }

    ///////////////////////////////// 
    // add checked records to
    // the shopping list or deduct
    // from inventory
    /////////////////////////////////
    private void manage_list( boolean rAll ) {
		double qty2 = 0, qty3 = 0;
		
		String new_slist = "";

		int vctr = 0, item_id = 0;
		
		double new_inv_qty = 0;
		
		String work = "", vPrice= "" ,Note = "", vDPRICE = "", vCoupon = "";
	    
		// Walks the shared cursor, so positions follow the current mode's select; with rAll false
		// only rows whose check is "V" are handled.
		Cursor ul_Cursor = my_Cursor;
		if (ul_Cursor.moveToFirst()) {
			do {
				work    = ul_Cursor.getString(1);
				qty3    = ul_Cursor.getDouble(2);					
				vctr    = ul_Cursor.getInt(4);				
				Note    = ul_Cursor.getString(5);
				vPrice  = ul_Cursor.getString(6);	
				vCoupon = ul_Cursor.getString(7);	

				if( rAll || (work.equals("V")) ) {
					if (vMODE == RECIPE_ADD_SHOP) {
						// determine shopping list to use
						new_slist  = ul_Cursor.getString(ul_Cursor.getColumnIndexOrThrow("slist"));	
						// A null or empty slist falls back to current_shoplist.
						if (new_slist == null) {
							new_slist = "";
						}
						if (new_slist.length() == 0) {
							new_slist = current_shoplist;
						}
						String vSavedPrice = ul_Cursor.getString(8);	
						vDPRICE = ul_Cursor.getString(ul_Cursor.getColumnIndexOrThrow("prod_dprice"));

						// use the store price of the current price plan when there is one
						String sPrList = mDbHelper.dbl_priceplan( current_shoplist );
						int PL = mDbHelper.rInt(sPrList);
								
						double price2 = mDbHelper.get_storePrice( vctr, PL );
						
						if (price2 > 0 ) {
							vPrice = Double.toString( price2 );
						}
						if( vPrice == null) {
							vPrice = "0";
						}
						// The saved price from position 8 goes in separately from vPrice, so the
						// shopping-list row receives both values.
						mDbHelper.db_add_shoppinglist( new_slist, false, vctr, qty3, 
								 	Note, vPrice , vSavedPrice, vCoupon, "", vDPRICE);
					} else {
						// deduct the inventory
						item_id = ul_Cursor.getInt(10);
						qty2    = ul_Cursor.getDouble(11);
						
						// Stock is not allowed below zero: 2 in stock minus 5 needed gives 0,
						// while 5 minus 2 gives 3.
						new_inv_qty = qty2 - qty3;
						if (new_inv_qty < 0) {
							new_inv_qty = 0;
						}
						// Only positive item ids reach update_items_qty.
						if (item_id  > 0) {
							mDbHelper.update_items_qty( item_id, new_inv_qty, -1);   
						}
					}
				}			
			} while (ul_Cursor.moveToNext());
		}
		
		// tell the user what was done
		if (vMODE == RECIPE_ADD_SHOP) {
			// The message is shown whether or not any row was checked, and exit_module then closes
			// the screen.
			message("Records added to shopping list!");			
		} else {
			message("Inventory reduced!");			
		}
		
		exit_module();
		return;
	}


    ////////////////////////////// 
    // call returned from
    // pop-up window module
    //////////////////////////////
    protected void popup_return(int bRet, int rID, String rValue) {
    	
    	// Codes other than RET_POP_SLIST are ignored.
    	switch(bRet) {
    	case RET_POP_SLIST:
    		popup_stores(true, rValue);
    		break;
    	}    	
    }
    private void reQuery() {
		my_Cursor.requery();
    }
	private void manageCursor() {
		startManagingCursor(my_Cursor);
    }
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
}
