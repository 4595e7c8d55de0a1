/*
 * Manages shopping lists. Every lshop row is shown in a checkable list, and a tap flips that row's
 * flag. A long press or the Add button opens an edit dialog, which is filled from the loc_ fields
 * that load_rec or add_rec set first. Save hands the entered values to save_rec, which writes the
 * lshop row and carries a rename over to related records. Store, shopping card and catalog are
 * picked in a separate popup activity, and the choice comes back through popup_return into the
 * open dialog's buttons. Removal waits for an answer from a confirmation activity, and my_Cursor
 * is requeried after each change.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_lshop extends ListActivity  implements OnItemSelectedListener {

	/**
	 * Request codes sent to the popup activity as RETURNTO; popup_return switches on them to
	 * decide which dialog button receives the chosen value.
	 */
	private static final int RET_STORE_NAME = 98;	// returning from popup dialogs
	private static final int RET_SCARD_NAME = 99;	// returning from popup dialogs
	private static final int RET_POP_CATALOG = 100;
	/**
	 * Request code for the remove confirmation, started with startActivityForResult and matched
	 * again in onActivityResult.
	 */
	private static final int REMOVE_REC = 199;
	
	/**
	 * Read from settings in onCreate; when false, playBeepSoundAndVibrate does nothing.
	 */
	private boolean VIBRATE = false;
	private static final long VIBRATE_DURATION = 30;

	private myjdb mDbHelper;
	/**
	 * Cursor shared by the list adapter and the handlers; column 0 is the sort group ss and column
	 * 1 is lshop._id.
	 */
	Cursor my_Cursor;
	private Utilities utils;
	private Button btnStore;
	private Button btnScard;
	private Button btnCatalog;
	/**
	 * Label the popups use for "no choice"; set_store, set_scard and setCatalog turn it into blank
	 * text before it reaches a button.
	 */
	private String vNONE = "None";
	/**
	 * List position kept across activity recreation; -1 means none, and it is reset whenever the
	 * edit dialog closes.
	 */
	private int LAST_POSITION = -1;
	private String loc_title = "";
	/**
	 * The loc_ fields buffer the record being edited: load_rec or add_rec fill them before
	 * popup_dialog reads them, and save_rec and remove_rec still use loc_id and loc_name as the
	 * record's old identity.
	 */
	private int loc_id = 0;
	private String loc_name = "";
	private String loc_taxrate1 = "";
	private String loc_taxrate2 = "";
	private String loc_taxrate3 = "";
	private String loc_taxrate4 = "";
	private String loc_store = "";
	private String loc_catalog = "";
	private String loc_scard = "";
	private Button btnTaxRate;
	private TextView tvCount;
	/**
	 * Flag value of the record last loaded, "V" or "N" once a tap has flipped it.
	 */
	private String loc_checked = "";
	private int loc_icatalog = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.manage_lists);
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press","C");
		initControls();
		// Gives every row a flag before the first query: null or empty becomes V, the same value
		// save_rec gives new lists.
		mDbHelper.run_convert("update lshop set lshop_misc1 = 'V' where lshop_misc1 is null "
				+ " or lshop_misc1 = '' ");
		// Trimmed store names let the exact-name lookup in save_rec match the trimmed button text
		// it is given.
		mDbHelper.run_convert("update lstore set lstore_name = trim(lstore_name)");
		fillData();
	    if (savedInstanceState != null) {
	    	LAST_POSITION = savedInstanceState.getInt("LAST_POSITION"); 
	    	// Only a position saved as 0 or above is restored.
	    	if (LAST_POSITION > -1) {restore_state();}
	    }			    
	}
	
	
	

	private void initControls() {
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.main);
		int tvLetters = R.color.black;
		ll.setBackgroundColor(this.getResources().getColor(tvLetters));
		setTheme(R.style.WhiteText);
		
		loc_title = "Shopping Lists";
		TextView tvTitle = (TextView) findViewById(R.id.btnTitle);	
		tvTitle.setText(loc_title);

		tvCount = (TextView) findViewById(R.id.count);
		
		Button btn = (Button) findViewById(R.id.btnLeft);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		btn = (Button) findViewById(R.id.btnAdd);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_rec();
			}
		});

		findViewById(R.id.btnOptions).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(0);
			}
		});	

		
		// A long press opens the edit dialog; returning true consumes the press, so the normal
		// click that toggles the flag does not also fire.
		getListView().setOnItemLongClickListener(new OnItemLongClickListener() {

	        @Override
	        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int //<-- pos
	                arg2, long arg3) {
	        	onLongClick(arg0,arg1,arg2,arg3);

	            return true; //if you are done, otherwise false.
	        }
	    });
		
	}
	
	
	private void fillData() {
		
		String mydata[] = {  "name"};
		int views[] = { R.id.name };
		
		// Chooses which of two option strings is passed to the adapter, depending on
		// Shop.bfProKey.
		String bfProKey = "1 4";
		if (Shop.bfProKey) {
			bfProKey = "1 dl 4W";
		}
		
		// Both halves of the union select the same columns; ss is 1 for 'All Stores' and 'Any
		// Store' and 2 for every other list, so ordering by ss and then name keeps those two on
		// top. For example, Groceries, Any Store and Hardware come out as Any Store, Groceries,
		// Hardware.
		my_Cursor = mDbHelper.dbio_rselect(" select 1 ss, lshop._id, lshop_name name, lstore_name desc, lshop_misc1 ck, *"
				+ ", lscard_name"
				+ " from lshop " 
				+ " left join lscard on ( lscard._id = lshop._id )"
				+ " left join lstore on (  lshop_priceplan = lstore_id )"
				+ " where lshop_name in ('All Stores', 'Any Store' ) "
				 + " union  select 2 ss, lshop._id, lshop_name name, lstore_name desc, lshop_misc1 ck, *"
				+ ", lscard_name"
				+ " from lshop " 
				+ " left join lscard on ( lscard._id = lshop._id )"
				+ " left join lstore on (  lshop_priceplan = lstore_id )"
				+ " where lshop_name not in ('All Stores', 'Any Store' ) "
				 + " order by ss, name");

		genericDisplayAdapter st_adapter = new genericDisplayAdapter(this, R.layout.found_row_ck,  my_Cursor, 
				mydata, views,  mDbHelper.pop_font(),bfProKey );
		
		setListAdapter(st_adapter);
		setCount();
		
	}

    private void setCount() {
    	// Shows the row count in brackets, e.g. "( 5 )" for five lists.
    	tvCount.setText("( " + my_Cursor.getCount() + " )");
	}




	@Override
    public void  onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);  

        // Loads the row my_Cursor sits on into the loc_ fields, including its current flag.
        load_rec();
        // Flips the flag: V becomes N, and any other value becomes V.
        if (loc_checked.equals("V")) {
        	loc_checked = "N" ;
        } else {
        	loc_checked = "V" ;
        }
        // Writes the new flag, then requeries so the row redraws with it.
        mDbHelper.dbio_check("lshop","lshop_misc1",loc_id,loc_checked);
        reQuery();
	}
	
	 public void onLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
         // Calls ListActivity's own handler rather than this class's override, so a long press
         // never toggles the flag before the dialog opens.
         super.onListItemClick((ListView)arg0,arg1,arg2,arg3);



         update_rec();
    }


     public void load_rec() {
      	// Takes the id from column 1 of the cursor's current row, then rereads the full lshop row
      	// by that id so every field comes from the table.
      	loc_id = my_Cursor.getInt(1);
      	Cursor xc = mDbHelper.dbio_rselect("select * from lshop where _id = " + loc_id );
        int p_store = 0;
        if (xc.moveToFirst()) {
    	    loc_name = xc.getString(xc.getColumnIndex("lshop_name"));
    	    loc_taxrate1 = xc.getString(xc.getColumnIndex("lshop_taxrate1"));
    	    loc_taxrate2 = xc.getString(xc.getColumnIndex("lshop_taxrate2"));
    	    loc_taxrate3 = xc.getString(xc.getColumnIndex("lshop_taxrate3"));
    	    // The fourth tax field comes from lshop_taxrate0 and goes back to save_rec as
    	    // cf_taxrate4.
    	    loc_taxrate4 = xc.getString(xc.getColumnIndex("lshop_taxrate0"));
    	    loc_scard = xc.getString(xc.getColumnIndex("lshop_scard"));
    	    p_store = xc.getInt(xc.getColumnIndex("lshop_priceplan"));
    	    loc_icatalog = xc.getInt(xc.getColumnIndex("lshop_mcat"));
    	    loc_checked = xc.getString(xc.getColumnIndex("lshop_misc1"));



        }
        // A priceplan of -1 means the store is asked for later and is shown as "Prompt for Store";
        // any other value is looked up as an lstore_id. p_store stays 0 when no lshop row is
        // found.
        if (p_store == -1) {
        	loc_store = "Prompt for Store";
        } else {
        	loc_store = mDbHelper.dbio_ret_string("select lstore_name from lstore "
        			+ " where lstore_id = " + p_store );
        }

        // A catalog id of 0 or less leaves the catalog text blank.
        loc_catalog = "";
        if (loc_icatalog > 0) {
        	loc_catalog = mDbHelper.dbio_ret_string("select lmcat_name from lmcat where _id = " 
        			+ loc_icatalog );
        }

     }   
	
	
    private void add_rec() {
    	loc_name = "";
     	loc_taxrate1 = "";
     	loc_taxrate2 = "";
     	loc_taxrate3 = "";
     	loc_taxrate4 = "";
    	loc_store = "";
     	// Fills the four tax fields from the saved default rates before the empty Add dialog is
     	// shown.
     	setTaxRates();
    	popup_dialog(true);
    }

	
	 private void setTaxRates() {
		 // The setting holds up to four comma-separated rates. For "7.5,-1,2": loc_taxrate1 =
		 // "7.5", loc_taxrate2 = "" and loc_taxrate3 = "2", while loc_taxrate4 keeps its previous
		 // value because there is no fourth token. Tokens past the fourth are ignored.
		 String p_tax = mDbHelper.pop_settings("DEF_TAXRATES", "S");
		 String spData[] = p_tax.split(",");
		  
			for (int loopcnt = 0; loopcnt  < spData.length; loopcnt ++) {
				String token = spData[loopcnt];
				// "-1" marks an empty slot in the setting and is shown as a blank field.
				if (token.equals("-1")) {token = "";}
				if (loopcnt == 0) {loc_taxrate1 = token;}
				if (loopcnt == 1) {loc_taxrate2 = token;}
				if (loopcnt == 2) {loc_taxrate3 = token;}
				if (loopcnt == 3) {loc_taxrate4 = token;}
			}
	 }
    
    
    private void update_rec() {
    	// Short vibration as feedback for the long press, when the setting allows it.
    	playBeepSoundAndVibrate();
    	load_rec();
    	popup_dialog(false);
    }
	
    
    /**
     * p_bfAdd picks the dialog title and hides Remove for new lists; the dialog's fields start
     * from the loc_ values already loaded.
     */
    private void popup_dialog(final boolean p_bfAdd) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.setup_lshop_popup);
    	dialog.show();
    	TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
    	
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        // Kept in fields rather than locals so popup_return can set their text while the dialog is
        // still open.
        btnStore = (Button) dialog.findViewById(R.id.btnStore);
        btnScard = (Button) dialog.findViewById(R.id.btnScard);
        btnCatalog = (Button) dialog.findViewById(R.id.btnCatalog);
        btnTaxRate = (Button) dialog.findViewById(R.id.btnTaxRate);
        final EditText etName = (EditText) dialog.findViewById(R.id.userdata);
        final EditText etTaxrate1 = (EditText) dialog.findViewById(R.id.taxrate1);
        final EditText etTaxrate2 = (EditText) dialog.findViewById(R.id.taxrate2);
        final EditText etTaxrate3 = (EditText) dialog.findViewById(R.id.taxrate3);
        final EditText etTaxrate4 = (EditText) dialog.findViewById(R.id.taxrate4);
    	
        
        
        if (p_bfAdd) {
        	tvTitle.setText("Add Shopping List " + loc_title);
        } else {
        	tvTitle.setText("Manage " + loc_title);
        }

        etName.setText(loc_name);
        etTaxrate1.setText(loc_taxrate1);
        etTaxrate2.setText(loc_taxrate2);
        etTaxrate3.setText(loc_taxrate3);
        etTaxrate4.setText(loc_taxrate4);
        btnStore.setText(loc_store);
        btnScard.setText(loc_scard);
        btnCatalog.setText(loc_catalog);
        
        // Shows "None" as blank; save_rec then maps blank store text to id 0.
        set_store(loc_store);
        // The two fixed lists cannot be renamed or removed from the dialog.
        if (loc_name.equals("Any Store") ||
        		loc_name.equals("All Stores")) {
        	etName.setFocusable(false);
        	btnRemove.setVisibility(View.GONE);
        }
       if (p_bfAdd) {
    	   btnRemove.setVisibility(View.GONE);
       }
        
        btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String cf_name = etName.getText().toString().trim();
				String cf_taxrate1 = etTaxrate1.getText().toString().trim();
				String cf_taxrate2 = etTaxrate2.getText().toString().trim();
				String cf_taxrate3 = etTaxrate3.getText().toString().trim();
				String cf_taxrate4 = etTaxrate4.getText().toString().trim();
				String cf_store = btnStore.getText().toString().trim();
				String cf_scard = btnScard.getText().toString().trim();
				String cf_catalog = btnCatalog.getText().toString().trim();
				// Only adds go through valid_name; an edit saves the name as typed.
				if (!p_bfAdd || valid_name(cf_name)) {
					// A catalog shown as "None" is stored as blank.
					if (cf_catalog.equals(vNONE)) {cf_catalog = "";}
					save_rec(p_bfAdd,cf_name,cf_taxrate1,cf_taxrate2, cf_taxrate3, cf_taxrate4,
							cf_store, cf_scard,cf_catalog,loc_checked);
					LAST_POSITION = -1;
					dialog.dismiss();
					// Refreshes the list after save_rec has changed the rows.
					reQuery();
				}
			}
		});
	        
        btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
	    
        btnRemove.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String cf_name = etName.getText().toString().trim();
				// Passing false starts the active-list check and the confirmation; the delete
				// itself waits for the answer in onActivityResult.
				remove_rec(false,cf_name);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
	    
        btnStore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_store();
			}
		});
	    
        btnScard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_lscard();
			}
		});
	    
        btnCatalog.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popup_catalog();
			}
		});
	    
        btnTaxRate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		        // Resets the four tax fields to the saved defaults.
		        setTaxRates();
		        etTaxrate1.setText(loc_taxrate1);
		        etTaxrate2.setText(loc_taxrate2);
		        etTaxrate3.setText(loc_taxrate3);
		        etTaxrate4.setText(loc_taxrate4);
			}
		});
	    
    }	
	
	
	private void save_rec(boolean bfAdd, String cf_name, String cf_taxrate1, String cf_taxrate2,
			String cf_taxrate3, String cf_taxrate4, String cf_store, String cf_scard,
			String cf_catalog, String cf_checked) {
		
		int p_store = 0;
		// Maps store text to a priceplan id: "Prompt for Store" gives -1, blank gives 0, and any
		// other name is looked up in lstore.
		if (cf_store.equals("Prompt for Store")) {
			p_store = -1;
		} else if (cf_store.length() == 0) {
			p_store = 0;
		} else {
			// Doubles each single quote for the SQL literal, so Joe's becomes Joe''s.
			cf_store = cf_store.replaceAll("'", "\\''");
			p_store = mDbHelper.dbio_ret_int("select lstore_id from lstore where lstore_name = '" 
					+ cf_store + "'");
		}
		String p_store_string = Integer.toString(p_store);
		
		// Keeps a single row for each fixed name: every other row with that name, except loc_id,
		// is deleted.
		if (cf_name.equals("Any Store")) {
			mDbHelper.dbio_raw("delete from lshop where lshop_name = \"Any Store\" and _id != "  
					+ loc_id);
		} else if (cf_name.equals("All Stores")) {
			mDbHelper.dbio_raw("delete from lshop where lshop_name = \"All Stores\" and _id != "  
					+ loc_id);
		}
		if (bfAdd) {
			loc_id = (int) mDbHelper.insert_lshop(cf_name, cf_taxrate1,cf_taxrate2,cf_taxrate3,
					cf_taxrate4,cf_catalog, cf_scard,p_store_string);
			// New lists start with their flag set to V.
			mDbHelper.dbio_check("lshop","lshop_misc1",loc_id,"V");
		} else {
			mDbHelper.update_lshop(loc_id, cf_name, cf_taxrate1,cf_taxrate2,cf_taxrate3,cf_taxrate4,
					cf_catalog, cf_scard, p_store_string );
		}
		// On a rename, lists and products that refer to the old name are moved to the new one.
		// After add_rec, loc_name is "", so this runs with an empty old name.
		if (!loc_name.equals(cf_name)) {
			mDbHelper.update_lshop_slist(loc_name, cf_name);
			mDbHelper.update_product_last_slist(loc_name, cf_name);
		}
		reQuery();
		setCount();
		
	}

	/**
	 * Runs in two phases. With bfAlert false it checks the list and asks for confirmation; with
	 * bfAlert true (from onActivityResult) it deletes.
	 */
	private void remove_rec(boolean bfAlert, String cf_name) {
		if (bfAlert) {
			// Deletes by loc_name, which still holds the name loaded before the confirmation was
			// shown.
			mDbHelper.delete_lshop(loc_name);
		} else {
			String slist = mDbHelper.pop_settings("SHOP_LIST", "S");
			// The list stored in the SHOP_LIST setting cannot be removed.
			if (loc_name.equals(slist)) {
				message("You cannot remove the active shopping list!");
				return;
			} else {
				Intent i = new Intent(this, zalert.class);
				i.putExtra("alert_how", 2);
				i.putExtra("alert_string","Remove (" + cf_name + ") ?");
				startActivityForResult(i,REMOVE_REC);
			}
		}	
		reQuery();
		setCount();
		
	}

	
	
    private void runOptions(int p_type) {
 		Intent i;
 		// Opens the help screen for this module, titled with loc_title.
 		i = new Intent(this, help.class);
 		i.putExtra("HHOW", 1);
 		i.putExtra("HFILE", "h_lshop");
 		i.putExtra("HTITLE",loc_title );
 		startActivity(i);
  		
    }	
  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode,resultCode, intent);
		Bundle extras;
		String s = "";
		switch(requestCode) {
		case REMOVE_REC:
			// The confirmation returns the string "true" under the key "TRUE" when the user
			// agrees.
			extras = intent.getExtras();
			if(extras != null)
				s = extras.getString("TRUE");
			if (s.equals("true")) {
				remove_rec(true,"");
			}
			break;		
		}
    }
    
 

	private void reQuery() {
		// Requerying the shared cursor refreshes the list adapter in place.
		my_Cursor.requery();
	}
	
    private boolean valid_name(String cf_name) {
    	// A name is rejected when it is empty, contains a quote (the utility shows its own error),
    	// or already exists in lshop.
    	if (cf_name.equals("")) { return false;}
    	if (utils.hasQuote_DisplayError(this,"Shopping list ",cf_name) ) {return false;}
    	if (mDbHelper.dbio_lookup("lshop", "lshop_name", cf_name) > 0) { 
    		message(cf_name + " already exists!");
    		return false;
    	}
    	
    	return true;
    }
    
    
    private void popup_store() {

		// Two fixed choices passed to the helper with the store names: "Prompt for Store" maps to
		// id -1 in save_rec, and "None" becomes blank.
		String array0[] = {"Prompt for Store" ,"None"};

        popup_module(RET_STORE_NAME,"Store:",					 
        		mDbHelper.dbio_ret_string_array("lstore_name","lstore_name","lstore","lstore_name != ''", "lstore_id", array0), 
        		loc_store, 2,false);
    }

    
    private void popup_lscard() {
        popup_module(RET_SCARD_NAME, "Shopping Card",	 
        		mDbHelper.dbio_ret_string_array("lscard_name","lscard_name","lscard","1=1", "lscard._id", null), loc_scard, 0, false);
    }

    private void popup_module(int p_return, String p_title,String p_sqlarray[],String p_current,int p_rsx,boolean p_bfAdd) {
      	mDbHelper.write_context(this);

      	Intent i = new Intent(this, Utilities_popup.class);
        i.putExtra("TITLE", p_title);
        i.putExtra("DATA_ARRAY", p_sqlarray);

        i.putExtra("DEFAULT", p_current);        // currently selected value
        i.putExtra("MODULE", 24);			// module number
        i.putExtra("RETURNTO", p_return);			// value passed back to popup_return
        i.putExtra("COLORS", p_rsx);			// color option
        i.putExtra("ADDEDIT", p_bfAdd);  		// want to allow adds from popup methods
        i.putExtra("RADIOBTN", true);  		// does user want radio button  
        // Started without a result code; the selected value comes back through popup_return with
        // the RETURNTO code.
        startActivity(i);
    	
    }
    
    private void set_store(String p_current) {
    	if (p_current.equals(vNONE)) {p_current = "";}
    	btnStore.setText(p_current);
    }
    
    private void set_scard(String p_current) {
    	if (p_current.equals(vNONE)) {p_current = "";}
    	btnScard.setText(p_current);
    }
 
	private void popup_catalog() {
		String p_current = btnCatalog.getText().toString(); 
		String array0[] = {"None"};
		popup_module(RET_POP_CATALOG, "Select Catalog",	 
        		mDbHelper.dbio_ret_string_array("lmcat_name","lmcat_name","lmcat","", "lmcat_name", array0), 
        		p_current, 0,false);
	}
 		
	
	private void setCatalog(String p_current) {
    	if (p_current.equals(vNONE)) {p_current = "";}
		btnCatalog.setText(p_current);
	}

	/**
	 * rc is the RET_ code given to popup_module; each case writes cf_current into its button, with
	 * "None" turned to blank.
	 */
	protected void popup_return(int rc, int resultCode,String cf_current) {
		switch (rc) {
		
		case RET_STORE_NAME:
			set_store(cf_current);
			break;
		
		case RET_SCARD_NAME:
			set_scard(cf_current);
			break;

		case RET_POP_CATALOG:
			setCatalog(cf_current);
			break;
			
		}
	}

	
	
	private void restore_state() {
	    // Moves the new cursor back to the position saved before recreation.
	    my_Cursor.moveToPosition(LAST_POSITION);
	    loc_id = my_Cursor.getInt(0);
		
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {    
    	super.onSaveInstanceState(outState);
        outState.putInt("LAST_POSITION", LAST_POSITION);
    }
   
	
	

	/**
	 * Returns RESULT_OK with an empty bundle and closes the cursor before finishing.
	 */
	public void exit_module() {
 		Bundle bundle = new Bundle();
 		Intent mIntent = new Intent();
 		mIntent.putExtras(bundle);
 		setResult(RESULT_OK, mIntent);
 		my_Cursor.close();
 		finish();
	}
	
	  private void playBeepSoundAndVibrate() {
		    if(VIBRATE) {
		      Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		      vibrator.vibrate(VIBRATE_DURATION);
		    }
		  }	

	
	  public void onDestroy() { 
	  	super.onDestroy();
	  }

	  public void onPause() {
	  	super.onPause();  		
	  }


	  private void message(String p_msg) {
	  	mDbHelper.message(p_msg);
	  }



	  
	  /**
	   * Required by OnItemSelectedListener; selection events are ignored.
	   */
	  @Override
	  public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		  
	    }


	    public void onNothingSelected(AdapterView<?> parent) {
	      // Do nothing.
	    }	  
	
	
}
