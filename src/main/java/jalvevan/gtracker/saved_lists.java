/*
 * Shows the rows of the savedlist table in one of two modes, chosen by run_how. In list-name mode
 * it shows one row per saved list. In item mode it shows the items of the list named by loc_slist,
 * joined to products and to any matching shopping-list entry. Tapping a list name opens its items,
 * and Back or the left button goes from the items back to the names before the screen closes. In
 * item mode the user can toggle check marks, edit or delete an item, or copy the checked items
 * into the shopping list. A long press on a list name returns that name to the caller.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class saved_lists extends ListActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Request code that only refreshes the display when its result comes back.
     */
    private static final int THIS_MODULE = 99;

    public static final int DISPLAY_LISTS = 2;
    public static final int IN_SAVED_LIST = 4;
    public static final int PREDICTED_LIST = 6;
    /**
     * Request code for the remove-list confirmation screen, handled in onActivityResult.
     */
    private static final int REMOVE_REC = 93;
    public static final int REORDER_LIST = 8;
    private myjdb mDbHelper;
	private Cursor my_Cursor;
	private TextView count;
	private TextView btnTitle;
	/**
	 * Tracks whether the last check_uncheck_all call set every mark; each call flips it.
	 */
	private boolean bfCheckAll = false;
	ArrayList<String> lMenu = new ArrayList<String>();

	/**
	 * One of the mode constants above; stays 0 when the launching intent gives no "run_how".
	 */
	private int run_how = 0;
	/**
	 * Name of the saved list whose items are shown; used unescaped for titles and quote-escaped
	 * inside SQL.
	 */
	private String loc_slist = "";
	private String current_shoplist = "";
	private boolean bf_inREORDER = false;
	private boolean bf_inPOSTPONE = false;
	private String displayFont = "2";
	/**
	 * SQL expression for the display name; switched to the name-brand column when the matching
	 * setting is on.
	 */
	private String vNAME="prod_brandname || ' ' || prod_size";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.saved_list);
	    mDbHelper = myjdb.getInstance(getApplicationContext());
	    mDbHelper.open();
	    // Controls and the current store must be ready before fillData builds its query.
	    initControls();
    	fillData();
   }
    
    private void initControls() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) run_how = extras.getInt("run_how");
    
    	// Predicted and reorder modes open a fixed list name directly; every other mode prepares
    	// the reorder list first.
    	if (run_how == PREDICTED_LIST)
    		loc_slist = "Predicted List";
    	else if (run_how == REORDER_LIST)
    		loc_slist = "Reorder List";
    	else mDbHelper.prep_reorder_list();
    	
    	btnTitle = (TextView) findViewById(R.id.btnTitle);
	    Button left = (Button) findViewById(R.id.btnLeft);
	    left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ok_exit();
			}
	    	
	    });
	    Button options = (Button) findViewById(R.id.btnOptions);
	    options.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				runOptions(0);
			}
	    	
	    });

	    Button plus = (Button) findViewById(R.id.btnAddAll);
	    plus.setVisibility(View.VISIBLE);
	    plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check_uncheck_all();
			}
	    	
	    });
		Button btnAddChecked = (Button) findViewById(R.id.btnAddChecked);
		btnAddChecked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAll(false);
			}
		});

	    count = (TextView)findViewById(R.id.count);
	    // Store name used to match shopping-list rows in the item query and as the fallback store
	    // in addAll.
	    current_shoplist = mDbHelper.pop_settings("SHOP_LIST","S");
	    display_title();
	    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View selectedItemView,
					int position, long id) {
				onLongListItemClick(parent, selectedItemView, position, id);
				return true;
			}
		});

        displayFont = mDbHelper.pop_font();
        if (mDbHelper.isset_settings("Display Name, Brand", "C"))
            vNAME="prod_namebrand || ' ' || prod_size";
    }
	
	/**
	 * Sets the reorder and postpone flags that addAll reads. bf_inPOSTPONE is set only here,
	 * and is cleared whenever a saved list is opened.
	 */
	private void display_title() {
		switch (run_how) {
		case DISPLAY_LISTS:
    		btnTitle.setText("Saved Lists");
    		break;
		case IN_SAVED_LIST:
    		btnTitle.setText("Viewing: " + loc_slist);
    		bf_inREORDER = false;
    		bf_inPOSTPONE = false;
    		if (loc_slist.equals("Reorder List"))
    			bf_inREORDER = true;
    		else if (loc_slist.equals("Postpone"))
    			bf_inPOSTPONE = true;
    		break;
		case PREDICTED_LIST:
    		btnTitle.setText("Predicted List");
    		bf_inREORDER = false;
    		break;
		case REORDER_LIST:
    		btnTitle.setText("Reorder List");
    		bf_inREORDER = false;
    		break;
		}
		setTheme(R.style.WhiteText);		
	}
	
	/**
	 * Rebuilds the cursor and adapter for the current mode and updates the item count; every edit
	 * in this screen ends by calling it.
	 */
	private void fillData() {
        // Doubling single quotes keeps names such as "Joe's" valid inside the quoted SQL literals
        // below.
        String loc_slist2 = loc_slist.replaceAll("\\'", "''");
        String current_shoplist2 = current_shoplist.replaceAll("\\'", "''");
        String query, types;
            
        findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
		int[] to = new int[] { R.id.name };
		String[] from = new String[] { "name" };
		if (run_how == DISPLAY_LISTS) {
			findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
        	// Every row gets a constant _id of 1 and an empty check column, so grouping by columns
        	// 1, 2 and 4 leaves one row per list name, with its item count in qty. Column 3 holds
        	// the name that the click handlers read.
        	query = "select 1 _id, \"\" ck, count(*) qty, savl_name name"
    				+ " from savedlist group by  1, 2, 4 order by savl_name";
        	my_Cursor = mDbHelper.dbio_rselect(query);
        	manageCursor();
        	// Passed with the layout to genericDisplayAdapter; list-name mode and item mode use
        	// different values.
        	types = "1 3  ";
		} else {
            //note: will not display items not in products; ie deleted
			query = " select savedlist._id _id, savl_misc1 ck, savl_quantity qty, "
					    + " " + vNAME + " || ' ' || substr(savl_note, 1, 8) name, "
					    + " savl_io_id, "
                        + " savl_note, "
                        + " savl_price, "
                        + " savl_coupon, "
                        + " savl_price price, "
					    + " prod_dprice, "
                        + " sl_crossed, "
					    + " sl_quantity qty2, "
					    + " prod_misc1 "
					    + " from savedlist, products "
                        + " left join shoppinglist "
                        + "  on ( savedlist.savl_io_id = sl_io_id "
                        + " and sl_cart in ('" + current_shoplist2 + "', \"Any Store\")) "
                        + " where products._id = savl_io_id"
					    + " and savl_name ='" + loc_slist2 + "'"
                        + " order by name";
	    	my_Cursor = mDbHelper.dbio_rselect(query);
			manageCursor();
			types = "1 34Q";
		}
		genericDisplayAdapter displayData = new genericDisplayAdapter(this, R.layout.found_row_ck, my_Cursor, from, to, displayFont, types);
		setListAdapter(displayData);
		String scount = "(" + Integer.toString(my_Cursor.getCount()) + " items found)";
        count.setText(scount);
	}

	/**
	 * In list-name mode, a tap opens that list. In item mode, it flips the item's check mark
	 * between "V" and empty and refreshes the rows in place.
	 */
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (run_how == DISPLAY_LISTS) {
        	run_how = IN_SAVED_LIST;
            loc_slist = my_Cursor.getString(3);
            current_shoplist = mDbHelper.pop_settings("SHOP_LIST","S");
            // Setting the flag to true first makes check_uncheck_all flip it to false, which
            // clears every check mark on the newly opened list.
            bfCheckAll = true;
            check_uncheck_all();
            display_title();
            // The reorder list is rebuilt from current data each time it is opened, before its
            // rows are queried.
            if (loc_slist.replaceAll("\\'", "''").equals("Reorder List")) {
                //regenerate reorder list
                message("Generating Reorder List");
                mDbHelper.build_reorder_list();
            }
            fillData();
        } else {
            int rec_id = my_Cursor.getInt(0);
            String ck = my_Cursor.getString(1);
            ck = (ck.equals("V") ? "" : "V");
            mDbHelper.dbio_check("savedlist", "savl_misc1", rec_id, ck);
        	reQuery();
        }
	}

	/**
	 * A long press on a list name hands that name back to the caller and closes the screen. A long
	 * press on an item opens the quantity dialog with that row's id, name and quantity.
	 */
	protected void onLongListItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (run_how == DISPLAY_LISTS) {
            loc_slist = my_Cursor.getString(3);
            /* Create a Bundle and it inside */
            Bundle bundle = new Bundle();
            Intent i = new Intent();

            bundle.putString("LIST_NAME", loc_slist);
            /* Add Bundle to the Intent */
            i.putExtras(bundle);

            /* Set state for sending back to the parent Activity */
            setResult(RESULT_OK, i);
            my_Cursor.close();
            message(loc_slist + " loaded into shopping list!");
            finish();
        } else {
            edit_item(my_Cursor.getInt(my_Cursor.getColumnIndex("_id")),
                    my_Cursor.getString(my_Cursor.getColumnIndex("name")),
                    my_Cursor.getString(my_Cursor.getColumnIndex("qty")));
        }
	}

    /**
     * In list-name mode only help is offered. Otherwise a two-entry popup is shown, and its choice
     * comes back through popup_return.
     */
    private void runOptions(int x) {
    	lMenu.clear();
    	if (run_how == DISPLAY_LISTS) {
    		runOptions_pt2(x,2);
    	} else {
    		lMenu.add("Remove List");
    		lMenu.add("Help");
    		popup_module(3, "Select Option", lMenu.toArray(new String[lMenu.size()]), "");
    	}
	}

    private void popup_module(int return2, String title, String[] data_array, String dvalue) {
        // The helper context is recorded before the popup starts, which the popup presumably needs
        // to call back into this screen.
        mDbHelper.write_context(this);
        Intent i = new Intent(this, Utilities_popup.class);
        i.putExtra("MODULE", 38);
        i.putExtra("RETURNTO", return2);
        i.putExtra("TITLE", title);
        i.putExtra("DATA_ARRAY", data_array);
        i.putExtra("DEFAULT", dvalue);
        i.putExtra("MODULE", 38);
        startActivity(i);
    }

	/**
	 * p_how is one-based: popup_return adds 1 to the popup index, so index 0 ("Remove List")
	 * becomes case 1 and index 1 ("Help") becomes case 2. In list-name and reorder modes help is
	 * shown regardless.
	 */
	private void runOptions_pt2(int x, int p_how)  {
		if (run_how != DISPLAY_LISTS && run_how != REORDER_LIST) {
			switch (p_how) {
			case 1:
				menu_remove_list(false);
				break;
			case 2:
				menu_help();
				break;
			}
		} else {
            menu_help();
		}
	}

	private void menu_help() {
		Intent i = new Intent(this, help.class);
		i.putExtra("HHOW", 1);
		i.putExtra("HTITLE", "Saved Lists");
        if (run_how == IN_SAVED_LIST)
            i.putExtra("HFILE", "h_savedlist");
        else
            i.putExtra("HFILE", "h_savedlist2");
        startActivity(i);
    }

    /**
     * Runs in two passes. The first pass asks for confirmation through zalert. The second pass,
     * reached from onActivityResult when the answer is "true", deletes every row of the list and
     * returns to list-name mode.
     */
    private void menu_remove_list(final boolean fromZalert) {
        if (!fromZalert) {
            Intent i = new Intent(this, zalert.class);
            i.putExtra("alert_how", 2);
            i.putExtra("alert_string", "Remove (" + loc_slist + ") ?");
            startActivityForResult(i, REMOVE_REC);
        } else {
            String loc_slist2 = loc_slist.replaceAll("\\'", "''");

            mDbHelper.dbio_delete_all("savedlist", "savl_name = '" + loc_slist2 + "'");
            message(loc_slist + " removed!");
            run_how = DISPLAY_LISTS;
            fillData();
            display_title();
        }
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;
        // data can be null when the started screen returns without an intent, so a failure here
        // leaves bundle null.
        try {
        	bundle = data.getExtras();
        } catch(Exception e) {
        }
        
        switch (requestCode) {
            case THIS_MODULE:
                fillData();
                break;
            case REMOVE_REC: {
                // A missing bundle counts as a refusal, so nothing is deleted.
                String ok = bundle != null ? bundle.getString("TRUE") : "";
                if (ok.equals("true"))
                    menu_remove_list(true);
                break;
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through ok_exit, so it first leaves an open list rather than closing the
        // screen; the super handler is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ok_exit();
        }
    	return false;
    }

    private void ok_exit() {
        if (run_how == IN_SAVED_LIST) {
            run_how = DISPLAY_LISTS;
            fillData();
            display_title();
        } else
            exit_module();
 	}
    
    /**
     * Returns an empty LIST_NAME with RESULT_OK, which tells the caller that no list was loaded.
     */
    public void exit_module() {
        Bundle bundle = new Bundle();
        Intent i = new Intent();

        bundle.putString("LIST_NAME", "");

        /* Add Bundle to the Intent */
        i.putExtras(bundle);

        /* Set state for sending back to the parent Activity */
        setResult(RESULT_OK, i);
        my_Cursor.close();
    	finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor, including when a closing path has already closed it.
        my_Cursor.close();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    private void message(String mess) {
    	mDbHelper.message(mess);
    }

    /**
     * The dialog cannot be cancelled by Back or an outside touch, so only one of its three buttons
     * closes it. Save and Remove each write to the database and refresh the list.
     */
    private void edit_item(final int rec_id, String name, String qty) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.savedlists_popup);
        dialog.setCancelable(false);
        dialog.show();

        Button btnSave = (Button) dialog.findViewById(R.id.btn_save);
        Button btnRemove = (Button) dialog.findViewById(R.id.btn_remove);
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        TextView tvName = (TextView) dialog.findViewById(R.id.tvName);
        final EditText etQty = (EditText) dialog.findViewById(R.id.etQty);

        tvName.setText(name);
        etQty.setText(qty);

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String new_qty = etQty.getText().toString();
                set_new_qty(rec_id, new_qty);
                dialog.dismiss();
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delete_item(rec_id);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void set_new_qty(int rec, String new_qty) {
        // quantity is user input: quote and escape it
        String query = "update savedlist set savl_quantity = '" + new_qty.replaceAll("\\'", "''")
                + "' where _id = " + rec;
        mDbHelper.dbio_raw(query);
        fillData();
    }
    private void delete_item(int rec) {
        String query = "delete from savedlist where _id = " + rec;
        mDbHelper.dbio_raw(query);
        fillData();
    }

    // toggles the check mark on every item of the current saved list
    private void check_uncheck_all() {
        // The local copy shadows the field so that only the escaped form goes into the SQL.
        String loc_slist = this.loc_slist.replaceAll("\\'", "''");
        String ck = "''";

        // Example: with the flag false, it becomes true and every row of the list gets 'V'. The
        // next call sets the flag to false and writes '' to every row.
        if (bfCheckAll)
            bfCheckAll = false;
        else {
            bfCheckAll = true;
            ck = "'V'";
        }
        String query = "update savedlist set savl_misc1 = " + ck
        		+ " where savl_name ='" + loc_slist + "'";
		mDbHelper.dbio_raw(query);
        fillData();
    }

    /**
     * Copies rows from the current cursor into the shopping list: every row when ckall is true,
     * and only rows marked "V" otherwise. Afterwards it exits the screen.
     */
    private void addAll(boolean ckall) {
    	String ck;
        String current_shoplist2 = current_shoplist;
        // The shopping-list table uses "Any Store" for the all-stores view, so that name is
        // substituted for rows without their own store.
        if (current_shoplist.equals("All Stores"))
            current_shoplist2 = "Any Store";

        if (my_Cursor.moveToFirst()) {
	    	 do {
	    		 ck = my_Cursor.getString(1);
	    		 if (ckall || ck.equals("V")) {
                     double qty = my_Cursor.getDouble(2);
                     int pi = my_Cursor.getInt(4);
	    		     String note = my_Cursor.getString(5);
                     String price = my_Cursor.getString(6);
                     String coupon = my_Cursor.getString(7);
                     String regular = my_Cursor.getString(8);
                     String dprice = my_Cursor.getString(9);
                     // Looks up the store's price plan for each row and asks for that product's
                     // price under the plan; a positive store price replaces the saved price.
                     String vpricePlan = mDbHelper.dbl_priceplan(current_shoplist);
                     int price_plan = mDbHelper.rInt(vpricePlan);
                     double nprice =  mDbHelper.get_storePrice(pi, price_plan);

                     // A blank prod_misc1 falls back to the current store. For example, with "All
                     // Stores" selected and a blank value, the row goes to "Any Store".
                     String lstore = mDbHelper.vS(my_Cursor.getString(12));

	    			 if (lstore.length() <= 0) lstore = current_shoplist2;
                     if (nprice > 0)
                         price = Double.toString(nprice);
	    			 if (price == null) price = "0";
                     mDbHelper.db_add_shoppinglist(lstore, false, pi, qty, note, price, regular, coupon, "", dprice);
	    		 }
	    	 } while (my_Cursor.moveToNext());
        }
 	    // The reorder and postpone lists act as queues: items that were copied are removed, either
 	    // all of them or only the checked ones.
 	    if (bf_inREORDER || bf_inPOSTPONE) {
 	    	String sspec = "";
 	    	if (!ckall) sspec = " and savl_misc1 = 'V'";
 	    	mDbHelper.dbio_delete_all("savedlist", "savl_name = \"" + loc_slist + "\"" + sspec);
 	    }
        message("Records added!");
        exit_module();
    }
    
    private void reQuery() {
        // Refreshes the existing cursor in place, so the adapter keeps its rows without being
        // rebuilt.
        my_Cursor.requery();
    }

    private void manageCursor() {
   	 // Hands the cursor to the activity so that it follows the activity's lifecycle.
   	 startManagingCursor(my_Cursor);
   }

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {		
	}

    /**
     * Callback from the options popup; rec is the zero-based index of the chosen entry.
     */
    protected void popup_return(int module, int rec, String field) {
    	runOptions_pt2(0, rec + 1);
    }
    
}
