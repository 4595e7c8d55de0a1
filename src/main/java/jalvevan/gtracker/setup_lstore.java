/*
 * Edits the titles and field colors of 18 numbered stores and can swap two store numbers across
 * the database. onCreate opens the shared database helper, reads the pro flag and builds the
 * screen, and load_data then fills the fields from the lstore and lcolors tables. Colors live in
 * three arrays indexed by store number; get_Color, onActivityResult and changeColors update them
 * through the shared vWHAT index. A swap first exchanges titles and colors on screen, then runs
 * the database updates and save_rec on a background task. Saving deletes and rewrites every lstore
 * row, then closes the screen.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class setup_lstore extends Activity {


	  /**
	   * Shared database helper; it is opened in onCreate before any query in this class runs.
	   */
	  private myjdb      mDbHelper;		

	  private Utilities utils;
      /**
       * Assigned only in swap_titles, just before its dialog can be used, so the dialog's button
       * handlers can hide the keyboard through it.
       */
      InputMethodManager imm;
	  
	  /**
	   * Shared by both background tasks: start_dialog creates it in onPreExecute and onPostExecute
	   * dismisses it.
	   */
	  private ProgressDialog pgDialog;
	  
	  private EditText etStoreTitle1;
	  private EditText etStoreTitle2;
	  private EditText etStoreTitle3;
	  private EditText etStoreTitle4;
	  private EditText etStoreTitle5;
	  private EditText etStoreTitle6;
	  private EditText etStoreTitle7;
	  private EditText etStoreTitle8;
	  private EditText etStoreTitle9;
	  private EditText etStoreTitle10;
	  private EditText etStoreTitle11;
	  private EditText etStoreTitle12;
	  private EditText etStoreTitle13;
	  private EditText etStoreTitle14;
	  private EditText etStoreTitle15;
	  private EditText etStoreTitle16;
	  private EditText etStoreTitle17;
	  private EditText etStoreTitle18;
	  
      /**
       * The two store numbers being swapped, validated to 1..18 and distinct by swap_titles_pt2;
       * they are read later by load_screen_data, the swap task and swap_prod_stores.
       */
      private int vONE;
      private int vTWO;
 
	  /**
	   * Request codes for startActivityForResult, telling onActivityResult whether the exit
	   * confirmation or the color picker returned.
	   */
	  private final int  RET_EXIT_OK = 2;
	  private final int RET_COLORPICKER = 7;
  
	  /**
	   * Gates the pro features: the swap button, color picking and loading of saved colors.
	   */
	  private boolean bfProKey = false;
	
	  /**
	   * Store number whose field changeColors repaints; callers must set it to 1..18 first, or the
	   * field lookup finds nothing.
	   */
	  int vWHAT = 0;
	  
	  /**
	   * Indexed by store number 1..18, so index 0 is unused; all zeros for a store means default
	   * styling.
	   */
	  private int vBCOLOR[] = new int[19];
	  private int vTCOLOR[] = new int[19];
	  private int vGCOLOR[] = new int[19];

	  
      /**
       * Set only when a color is picked, so editing titles alone never triggers the exit
       * confirmation.
       */
      boolean bfNeedToSave = false;
  
	 public setup_lstore(){};
	 
	 
	    /** Being called on create */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.setup_lstore);
	        	        
	       	// The database must be open before proKey is read and before initControls, which hides
	       	// pro controls and loads data.
	       	mDbHelper = myjdb.getInstance(getApplicationContext());
	   		mDbHelper.open();
	  
	   		utils  = new Utilities(this);		  

	   		bfProKey = mDbHelper.proKey();
	   		
	       	initControls();
	    }
	 	    


		/* Initializes UI controls */
	    private void initControls() {

	        // The header's left button asks before leaving, the right one is hidden, and the OK
	        // button saves on a background task and then exits.
	        TextView btn_title = (TextView) findViewById(R.id.btnTitle);
	        btn_title.setText(R.string.lstore_title); // set title
			
	        findViewById(R.id.btnLeft).setOnClickListener(new OnClickListener() {
	      	      public void onClick(View view) {
	          		ok_exit_module();
	      	      }
	      	    });

	        findViewById(R.id.btnRight).setVisibility(View.GONE);

			findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
	        findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
		    	      public void onClick(View view) {
		          		new save_rec_async().execute();  
		    	      }
		    	    });


			findViewById(R.id.btnSwap).setOnClickListener(new OnClickListener() {
		    	      public void onClick(View view) {
		    	    	  swap_titles();
		    	      }
		    	    });

			// Without the pro flag the swap button and the ll13 view are hidden.
			if( ! bfProKey ) {
				findViewById(R.id.btnSwap).setVisibility(View.GONE);
				findViewById(R.id.ll13).setVisibility(View.GONE);
			}
	        
	        Button btnOption = (Button) findViewById(R.id.btnOptions);
	        btnOption.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						runOptions();

				}
			});
	        
	        // Fields are numbered to match lstore_id 1..18; a long press opens the color picker
	        // for that store number.
	        etStoreTitle1 = (EditText) findViewById(R.id.etStore1);
	        etStoreTitle2 = (EditText) findViewById(R.id.etStore2);
	        etStoreTitle3 = (EditText) findViewById(R.id.etStore3);
	        etStoreTitle4 = (EditText) findViewById(R.id.etStore4);
	        etStoreTitle5 = (EditText) findViewById(R.id.etStore5);
	        etStoreTitle6 = (EditText) findViewById(R.id.etStore6);
	        etStoreTitle7 = (EditText) findViewById(R.id.etStore7);
	        etStoreTitle8 = (EditText) findViewById(R.id.etStore8);
	        etStoreTitle9 = (EditText) findViewById(R.id.etStore9);
	        etStoreTitle10 = (EditText) findViewById(R.id.etStore10);
	        etStoreTitle11 = (EditText) findViewById(R.id.etStore11);
	        etStoreTitle12 = (EditText) findViewById(R.id.etStore12);
	        etStoreTitle13 = (EditText) findViewById(R.id.etStore13);
	        etStoreTitle14 = (EditText) findViewById(R.id.etStore14);
	        etStoreTitle15 = (EditText) findViewById(R.id.etStore15);
	        etStoreTitle16 = (EditText) findViewById(R.id.etStore16);
	        etStoreTitle17 = (EditText) findViewById(R.id.etStore17);
	        etStoreTitle18 = (EditText) findViewById(R.id.etStore18);

	        etStoreTitle1.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(1);
					return true;
				}
			});

	        etStoreTitle2.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(2);
					return true;
				}
			});

	        etStoreTitle3.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(3);
					return true;
				}
			});

	        etStoreTitle4.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(4);
					return true;
				}
			});

	        etStoreTitle5.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(5);
					return true;
				}
			});

	        etStoreTitle6.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(6);
					return true;
				}
			});

	        etStoreTitle7.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(7);
					return true;
				}
			});

	        etStoreTitle8.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(8);
					return true;
				}
			});

	        etStoreTitle9.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(9);
					return true;
				}
			});

	        etStoreTitle10.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(10);
					return true;
				}
			});

	        etStoreTitle11.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(11);
					return true;
				}
			});

	        etStoreTitle12.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(12);
					return true;
				}
			});

	        etStoreTitle13.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(13);
					return true;
				}
			});

	        etStoreTitle14.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(14);
					return true;
				}
			});

	        etStoreTitle15.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(15);
					return true;
				}
			});

	        etStoreTitle16.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(16);
					return true;
				}
			});

	        etStoreTitle17.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(17);
					return true;
				}
			});

	        etStoreTitle18.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					get_Color(18);
					return true;
				}
			});
	        

	        // Runs last because it writes into the fields found above.
	        load_data();
	    }
	
		/* Loads stores */
	    private void load_data() {
		 // Rows are matched to fields by lstore_id; ids outside 1..18 are skipped.
		 Cursor c = mDbHelper.dbio_rselect("select * from lstore order by lstore_id");
		 if( c.moveToFirst()) {
	     do {
			 		 
			 int vID = c.getInt(0);
			 String vLTITLE = mDbHelper.vS(c.getString(1));

			 // An empty title becomes the default, e.g. id 7 shows "Store 7".
			 if( vLTITLE.equals("")) vLTITLE = "Store " + vID;
			 
			 // Appending 21 spaces guarantees at least 20 characters, so the cut to 20 cannot
			 // fail: "Shop" becomes "Shop" plus 16 spaces, and a 25-character title loses its last
			 // 5. save_rec trims the padding again.
			 String vLTITLE20 = vLTITLE + "                     ";
			 vLTITLE20 = vLTITLE20.substring(0,20);
			 
			 if( vID == 1) etStoreTitle1.setText(vLTITLE20);
			 if( vID == 2) etStoreTitle2.setText(vLTITLE20);
			 if( vID == 3) etStoreTitle3.setText(vLTITLE20);
			 if( vID == 4) etStoreTitle4.setText(vLTITLE20);
			 if( vID == 5) etStoreTitle5.setText(vLTITLE20);
			 if( vID == 6) etStoreTitle6.setText(vLTITLE20);
			 if( vID == 7) etStoreTitle7.setText(vLTITLE20);
			 if( vID == 8) etStoreTitle8.setText(vLTITLE20);
			 if( vID == 9) etStoreTitle9.setText(vLTITLE20);
			 if( vID == 10) etStoreTitle10.setText(vLTITLE20);
			 if( vID == 11) etStoreTitle11.setText(vLTITLE20);
			 if( vID == 12) etStoreTitle12.setText(vLTITLE20);
			 if( vID == 13) etStoreTitle13.setText(vLTITLE20);
			 if( vID == 14) etStoreTitle14.setText(vLTITLE20);
			 if( vID == 15) etStoreTitle15.setText(vLTITLE20);
			 if( vID == 16) etStoreTitle16.setText(vLTITLE20);
			 if( vID == 17) etStoreTitle17.setText(vLTITLE20);
			 if( vID == 18) etStoreTitle18.setText(vLTITLE20);			 
			 
		    } while (c.moveToNext());
		  }
		 

			
		 	/* lcolors table loaded data */
			 
		  	if( bfProKey ) {
		  	
		  		// Makes sure the colors table exists before it is updated or queried.
		  		mDbHelper.dbio_raw("create table if not exists lcolors (" +
		  				"  _id integer primary key autoincrement," +
		                "  lcolors_type int," +
		                "  lcolors_link int," +
		                "  lcolors_bcolor int," +
		                "  lcolors_tcolor int," +
		                "  lcolors_gcolor int," +
		                "  lcolors_misc1 int," +
		                "  lcolors_misc2 int" +
		                " )");		  		
			  	// A type-2 row whose background and text colors are both -1 is reset to 0, so it
			  	// reads as having no colors.
			  	mDbHelper.dbio_raw("update lcolors set lcolors_bcolor = 0, lcolors_tcolor=0" +
			  			" where lcolors_bcolor = -1 and lcolors_tcolor = -1 and lcolors_type = 2 ");

			  	// Type 2 rows hold store colors, with lcolors_link as the store number used as the
			  	// array index, so it must lie within 0..18.
			  	c = mDbHelper.dbio_rselect("select lcolors_link, " +
			  			" lcolors_bcolor, lcolors_tcolor, lcolors_gcolor" +
			  			" from lcolors" +
			  			" where lcolors_type = 2" + 
			  			" order by lcolors_link");
			
			 if( c.moveToFirst()) {
				 
			 	int vBCOLOR = 0;
			 	int vTCOLOR = 0;
			 	int vGCOLOR = 0;			 	
		      do {
		    	  
		    	int vID  = c.getInt(0);
				 
		    	vBCOLOR = c.getInt(1);
		    	vTCOLOR = c.getInt(2);
		    	vGCOLOR = c.getInt(3);
		    	
		    	// A zero background means no saved color, and that store keeps its default
		    	// styling.
		    	if( vBCOLOR != 0 ) {
			    	this.vBCOLOR[vID] = vBCOLOR;
			    	this.vTCOLOR[vID] = vTCOLOR;
			    	this.vGCOLOR[vID] = vGCOLOR;
			    	
			    	// changeColors paints the field chosen by vWHAT, so it is set to this row's
			    	// store first.
			    	vWHAT = vID;
			    	
			    	// Stored colors are always kept in the arrays, but the field is repainted only
			    	// when background and text differ.
			    	if( vBCOLOR != vTCOLOR) {
			    		changeColors(vBCOLOR, vTCOLOR, vGCOLOR );
			    	}
		    	}
		  } while (c.moveToNext());
		 }
		 c.close();
		}		 
	}
	
		/* saves records */
	    private void save_rec() {
	    	
		 // Twenty slots so store numbers 1..18 index directly; slots 0 and 19 stay empty.
		 String[] vLTITLE= {"","","","","","", "","","","","","", "","","","","","", "",""};
		 
	 	 int vID = 1;
	 	 
	 	 // Trimming strips the padding that load_data and load_screen_data add to the titles.
	 	 vLTITLE[1] = etStoreTitle1.getText().toString().trim();
	 	 vLTITLE[2] = etStoreTitle2.getText().toString().trim();
	 	 vLTITLE[3] = etStoreTitle3.getText().toString().trim();
	 	 vLTITLE[4] = etStoreTitle4.getText().toString().trim();
	 	 vLTITLE[5] = etStoreTitle5.getText().toString().trim();
	 	 vLTITLE[6] = etStoreTitle6.getText().toString().trim();
	 	 vLTITLE[7] = etStoreTitle7.getText().toString().trim();
	 	 vLTITLE[8] = etStoreTitle8.getText().toString().trim();
	 	 vLTITLE[9] = etStoreTitle9.getText().toString().trim();
	 	 vLTITLE[10] = etStoreTitle10.getText().toString().trim();
	 	 vLTITLE[11] = etStoreTitle11.getText().toString().trim();
	 	 vLTITLE[12] = etStoreTitle12.getText().toString().trim();
	 	 vLTITLE[13] = etStoreTitle13.getText().toString().trim();
	 	 vLTITLE[14] = etStoreTitle14.getText().toString().trim();
	 	 vLTITLE[15] = etStoreTitle15.getText().toString().trim();
	 	 vLTITLE[16] = etStoreTitle16.getText().toString().trim();
	 	 vLTITLE[17] = etStoreTitle17.getText().toString().trim();
	 	 vLTITLE[18] = etStoreTitle18.getText().toString().trim();
		 
		 int vBCOL = 0;
		 int vTCOL = 0;
		 int vGCOL = 0;
		 
		 // Every lstore row is removed and all 18 are rewritten below, so rows outside 1..18 are
		 // gone after a save.
		 mDbHelper.dbio_raw("delete from lstore");

	     for( vID = 1; vID < 19; vID++) {

	    	 vBCOL = this.vBCOLOR[vID];
	    	 vTCOL = this.vTCOLOR[vID];
	    	 vGCOL = this.vGCOLOR[vID];
	    	 
	    	 // A store with no colors has its type-2 color row removed; it is still written to
	    	 // lstore with zero colors.
	    	 if(vBCOL == 0 && vTCOL == 0 && vGCOL == 0) {
	  		   mDbHelper.remove_lcolors(2, vID);
	    	 }
	    	 
			 mDbHelper.dbio_lstore(true, vID, vLTITLE[vID], this.vBCOLOR[vID],
					 this.vTCOLOR[vID], this.vGCOLOR[vID]);
		 }
		
	}
    
    /**
     * Shows a dialog with two number fields and hands the typed text to swap_titles_pt2 when Go is
     * pressed.
     */
    private void swap_titles() {
    	
	    String vMESS = getResources().getString(R.string.lstore_swap_title);	    

		 LayoutInflater li = LayoutInflater.from(this);
	     View dialogview = li.inflate(R.layout.setup_lstore_swap_prices, null);

	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setView(dialogview);	    	
	     
	     builder.setTitle(vMESS);

	     final EditText etStore1 = (EditText) dialogview.findViewById(R.id.etStore1);
	     final EditText etStore2 = (EditText) dialogview.findViewById(R.id.etStore2);
	    
	     builder.setPositiveButton(R.string.Go, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
	    		 
	    	String vVAR1 = etStore1.getText().toString();
	    	String vVAR2 = etStore2.getText().toString();
	    	

                  // hide the keyboard
    	    imm.hideSoftInputFromWindow(etStore1.getWindowToken(), 0);
                      
	    	// Validation happens in swap_titles_pt2, so any text is passed on as typed.
	    	swap_titles_pt2(vVAR1, vVAR2);
	    	
	      }
	     });

	     builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
              // hide the keyboard
	    	    imm.hideSoftInputFromWindow(etStore1.getWindowToken(), 0);	    	  	    	
	          return;
		  }
		 });

	     AlertDialog alert = builder.create();
	     alert.show();

         // call for keyboard
	     imm =(InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	     // The keyboard is forced open after the dialog shows, and both buttons hide it again.
	     imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    
   }
    
    /**
     * Parses both numbers into vONE and vTWO, rejects numbers outside 1..18 or equal numbers with
     * a message, and otherwise swaps the screen first and the database second.
     */
    private void swap_titles_pt2(String vONE1, String vTWO1) {
	    	
    	vONE = utils.rInt(vONE1);
    	vTWO = utils.rInt(vTWO1);
    	
		if (vONE <= 0 || vTWO <= 0 || vONE > 18 || vTWO > 18) {
	    	message(getResources().getString(R.string.lstore_mess_invalid_num));
	    }else
    	if (vONE == vTWO) {
	    	message(getResources().getString(R.string.lstore_mess_invalid_diff));
	    }else{
    	
    	 // Runs on the UI thread before the task starts, so the save_rec call inside the task
    	 // reads the already swapped titles and color arrays.
    	 load_screen_data();
    	 
         new swap_titles_async().execute();

	   	}
    	
    }

    /**
     * Moves every record tied to store vONE to vTWO and back the other way, rebuilds the price
     * columns of both, saves the screen, and swaps the per-product store flags.
     */
    private class swap_titles_async extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			String vMESS = "Swapping stores, please wait!";
			start_dialog(vMESS);
		}
		
		protected Boolean doInBackground(final String... args) {

		
			// Local copies of the numbers validated by swap_titles_pt2.
			int vONE = setup_lstore.this.vONE;
			int vTWO = setup_lstore.this.vTWO;
			String qry = "";
			String vFROM = "";
			String vTO = "";
			
			// Each swap goes through a temporary number outside 1..18, such as 102 for store 2;
			// without it, rows moved from vONE to vTWO could not be told apart from vTWO's own
			// rows in the second step.
			int vTMP = 100 + vONE;
			qry = "update prices set pr_store = " + vTMP + " where pr_store = " + vONE;
		    mDbHelper.dbio_raw(qry);

			qry = "update prices set pr_store = " + vONE + " where pr_store = " + vTWO;
		    mDbHelper.dbio_raw(qry);
			
			qry = "update prices set pr_store = " + vTWO + " where pr_store = " + vTMP;
		    mDbHelper.dbio_raw(qry);

			
			// recalculate products
			//-----------------------------------------------------------------------				
			if( vONE == 1) vFROM = "price1"; if( vTWO == 1) vTO = "price1"; 
			if( vONE == 2) vFROM = "price2"; if( vTWO == 2) vTO = "price2"; 
			if( vONE == 3) vFROM = "price3"; if( vTWO == 3) vTO = "price3"; 
			if( vONE == 4) vFROM = "price4"; if( vTWO == 4) vTO = "price4"; 
			if( vONE == 5) vFROM = "price5"; if( vTWO == 5) vTO = "price5"; 
			if( vONE == 6) vFROM = "price6"; if( vTWO == 6) vTO = "price6"; 
			if( vONE == 7) vFROM = "price7"; if( vTWO == 7) vTO = "price7"; 
			if( vONE == 8) vFROM = "price8"; if( vTWO == 8) vTO = "price8"; 
			if( vONE == 9) vFROM = "price9"; if( vTWO == 9) vTO = "price9"; 
			if( vONE == 10) vFROM = "price10"; if( vTWO == 10) vTO = "price10"; 
			if( vONE == 11) vFROM = "price11"; if( vTWO == 11) vTO = "price11"; 
			if( vONE == 12) vFROM = "price12"; if( vTWO == 12) vTO = "price12"; 
			if( vONE == 13) vFROM = "price13"; if( vTWO == 13) vTO = "price13"; 
			if( vONE == 14) vFROM = "price14"; if( vTWO == 14) vTO = "price14"; 
			if( vONE == 15) vFROM = "price15"; if( vTWO == 15) vTO = "price15"; 
			if( vONE == 16) vFROM = "price16"; if( vTWO == 16) vTO = "price16"; 
			if( vONE == 17) vFROM = "price17"; if( vTWO == 17) vTO = "price17"; 
			if( vONE == 18) vFROM = "price18"; if( vTWO == 18) vTO = "price18"; 
			
			// Store numbers 1..18 map to columns price1..price18, so after validation both column
			// names are set.
			if( vFROM.length() > 0 ) {
				qry = "update products set " + vFROM + " = '' ";
				mDbHelper.dbio_raw(qry);
				
				// Each product's column gets the lowest pr_price recorded for the store; products
				// with no price row for it keep the empty string set just before.
				qry = "update products set " + vFROM  + 
						" = ( select min(pr_price) from prices where " + 
						"products._id = pr_link and pr_store = " + vONE +
						 ") where 1 = 1 and exists" + 
				        " ( select pr_price from prices  where pr_store = " + vONE +
				        " and products._id = pr_link )";
				mDbHelper.dbio_raw(qry);

				// Null results from the min subquery are replaced by '0.0'.
				qry = "update products set " + vFROM  + " = '0.0' where " + vFROM + " is null";
				mDbHelper.dbio_raw(qry); 
				
			}

			// The same three-step rebuild for the second store's column.
			if( vTO.length() > 0 ) {
				qry = "update products set " + vTO + " = '' ";
				mDbHelper.dbio_raw(qry);
				
				qry = "update products set " + vTO  + 
						" = ( select min(pr_price) from prices where " + 
						"products._id = pr_link and pr_store = " + vTWO +
						 ") where 1 = 1 and exists" + 
				        " ( select pr_price from prices  where pr_store = " + vTWO +
				        " and products._id = pr_link )";
				mDbHelper.dbio_raw(qry);

				qry = "update products set " + vTO  + " = '0.0' where " + vTO + " is null";
				mDbHelper.dbio_raw(qry); 
				
			}
			
			// shops priceplan
			qry = "update lshop set lshop_priceplan = 99 where lshop_priceplan = " + vONE;
	    	// Shop price plans and SHOP history rows use 99 as the temporary value for the same
	    	// three-step swap.
	    	mDbHelper.dbio_raw(qry);				

			qry = "update lshop set lshop_priceplan = " + vONE + " where lshop_priceplan = " + vTWO;
	    	mDbHelper.dbio_raw(qry);				

			qry = "update lshop set lshop_priceplan = " + vTWO + " where lshop_priceplan = 99 ";
	    	mDbHelper.dbio_raw(qry);				
      
			//----------------------------------------------------------------------------------------
	    	// shop history stores
			qry = "update hist set hist_store = 99          where hist_store = " + vONE + " and hist_type = 'SHOP'";
	    	mDbHelper.dbio_raw(qry);				

			qry = "update hist set hist_store = " + vONE + " where hist_store = " + vTWO + " and hist_type = 'SHOP'";
	    	mDbHelper.dbio_raw(qry);				

			qry = "update hist set hist_store = " + vTWO + " where hist_store = 99  and hist_type = 'SHOP'";
	    	mDbHelper.dbio_raw(qry);				
	    	
			// Writes the swapped titles and colors that load_screen_data already put on screen and
			// in the arrays.
			save_rec();

	    	
			// Runs last; it changes only the prod_stores strings and does not depend on the
			// earlier updates.
			swap_prod_stores();
	    	
			return true;
		}

		protected void onPostExecute(Boolean result) { 
		    
			// The background step always returns true, so the message shows and the wait dialog is
			// dismissed every time.
			if (result) {
				message(getResources().getString(R.string.lstore_mess_swapped));
			    pgDialog.dismiss();
			}

		}		

	}

    
    /**
     * Exchanges the two stores' titles and colors on screen and in the color arrays, using the
     * shared vONE and vTWO.
     */
    private void load_screen_data() {

    	String vONE_TITLE = "";    	
    	String vTWO_TITLE = "";
	    	 
	     	// The padding added here is removed by the trim in save_rec.
	     	if( vONE == 1 ) vONE_TITLE = etStoreTitle1.getText().toString() + "                     ";
	     	if( vONE == 2 ) vONE_TITLE = etStoreTitle2.getText().toString() + "                     ";
	     	if( vONE == 3 ) vONE_TITLE = etStoreTitle3.getText().toString() + "                     ";
	     	if( vONE == 4 ) vONE_TITLE = etStoreTitle4.getText().toString() + "                     ";
	     	if( vONE == 5 ) vONE_TITLE = etStoreTitle5.getText().toString() + "                     ";
	     	if( vONE == 6 ) vONE_TITLE = etStoreTitle6.getText().toString() + "                     ";
	     	if( vONE == 7 ) vONE_TITLE = etStoreTitle7.getText().toString() + "                     ";
	     	if( vONE == 8 ) vONE_TITLE = etStoreTitle8.getText().toString() + "                     ";
	     	if( vONE == 9 ) vONE_TITLE = etStoreTitle9.getText().toString() + "                     ";
	     	if( vONE == 10 ) vONE_TITLE = etStoreTitle10.getText().toString() + "                     ";
	     	if( vONE == 11 ) vONE_TITLE = etStoreTitle11.getText().toString() + "                     ";
	     	if( vONE == 12 ) vONE_TITLE = etStoreTitle12.getText().toString() + "                     ";
	     	if( vONE == 13 ) vONE_TITLE = etStoreTitle13.getText().toString() + "                     ";
	     	if( vONE == 14 ) vONE_TITLE = etStoreTitle14.getText().toString() + "                     ";
	     	if( vONE == 15 ) vONE_TITLE = etStoreTitle15.getText().toString() + "                     ";
	     	if( vONE == 16 ) vONE_TITLE = etStoreTitle16.getText().toString() + "                     ";
	     	if( vONE == 17 ) vONE_TITLE = etStoreTitle17.getText().toString() + "                     ";
	     	if( vONE == 18 ) vONE_TITLE = etStoreTitle18.getText().toString() + "                     ";

	     	if( vTWO == 1 ) vTWO_TITLE = etStoreTitle1.getText().toString() + "                     ";
	     	if( vTWO == 2 ) vTWO_TITLE = etStoreTitle2.getText().toString() + "                     ";
	     	if( vTWO == 3 ) vTWO_TITLE = etStoreTitle3.getText().toString() + "                     ";
	     	if( vTWO == 4 ) vTWO_TITLE = etStoreTitle4.getText().toString() + "                     ";
	     	if( vTWO == 5 ) vTWO_TITLE = etStoreTitle5.getText().toString() + "                     ";
	     	if( vTWO == 6 ) vTWO_TITLE = etStoreTitle6.getText().toString() + "                     ";
	     	if( vTWO == 7 ) vTWO_TITLE = etStoreTitle7.getText().toString() + "                     ";
	     	if( vTWO == 8 ) vTWO_TITLE = etStoreTitle8.getText().toString() + "                     ";
	     	if( vTWO == 9 ) vTWO_TITLE = etStoreTitle9.getText().toString() + "                     ";
	     	if( vTWO == 10 ) vTWO_TITLE = etStoreTitle10.getText().toString() + "                     ";
	     	if( vTWO == 11 ) vTWO_TITLE = etStoreTitle11.getText().toString() + "                     ";
	     	if( vTWO == 12 ) vTWO_TITLE = etStoreTitle12.getText().toString() + "                     ";
	     	if( vTWO == 13 ) vTWO_TITLE = etStoreTitle13.getText().toString() + "                     ";
	     	if( vTWO == 14 ) vTWO_TITLE = etStoreTitle14.getText().toString() + "                     ";
	     	if( vTWO == 15 ) vTWO_TITLE = etStoreTitle15.getText().toString() + "                     ";
	     	if( vTWO == 16 ) vTWO_TITLE = etStoreTitle16.getText().toString() + "                     ";
	     	if( vTWO == 17 ) vTWO_TITLE = etStoreTitle17.getText().toString() + "                     ";
	     	if( vTWO == 18 ) vTWO_TITLE = etStoreTitle18.getText().toString() + "                     ";
	   
	     	
	 		 // Each field receives the other store's title.
	 		 if( vONE == 1 ) etStoreTitle1.setText(vTWO_TITLE);
	 		 else if( vONE == 2 ) etStoreTitle2.setText(vTWO_TITLE);
	 		 else if( vONE == 3 ) etStoreTitle3.setText(vTWO_TITLE);
	 		 else if( vONE == 4 ) etStoreTitle4.setText(vTWO_TITLE);
	 		 else if( vONE == 5 ) etStoreTitle5.setText(vTWO_TITLE);
	 		 else if( vONE == 6 ) etStoreTitle6.setText(vTWO_TITLE);
	 		 else if( vONE == 7 ) etStoreTitle7.setText(vTWO_TITLE);
	 		 else if( vONE == 8 ) etStoreTitle8.setText(vTWO_TITLE);
	 		 else if( vONE == 9 ) etStoreTitle9.setText(vTWO_TITLE);
	 		 else if( vONE == 10 ) etStoreTitle10.setText(vTWO_TITLE);
	 		 else if( vONE == 11 ) etStoreTitle11.setText(vTWO_TITLE);
	 		 else if( vONE == 12 ) etStoreTitle12.setText(vTWO_TITLE);
	 		 else if( vONE == 13 ) etStoreTitle13.setText(vTWO_TITLE);
	 		 else if( vONE == 14 ) etStoreTitle14.setText(vTWO_TITLE);
	 		 else if( vONE == 15 ) etStoreTitle15.setText(vTWO_TITLE);
	 		 else if( vONE == 16 ) etStoreTitle16.setText(vTWO_TITLE);
	 		 else if( vONE == 17 ) etStoreTitle17.setText(vTWO_TITLE);
	 		 else if( vONE == 18 ) etStoreTitle18.setText(vTWO_TITLE);
	     	
	 		 if( vTWO == 1 ) etStoreTitle1.setText(vONE_TITLE);
	 		 else if( vTWO == 2 ) etStoreTitle2.setText(vONE_TITLE);
	 		 else if( vTWO == 3 ) etStoreTitle3.setText(vONE_TITLE);
	 		 else if( vTWO == 4 ) etStoreTitle4.setText(vONE_TITLE);
	 		 else if( vTWO == 5 ) etStoreTitle5.setText(vONE_TITLE);
	 		 else if( vTWO == 6 ) etStoreTitle6.setText(vONE_TITLE);
	 		 else if( vTWO == 7 ) etStoreTitle7.setText(vONE_TITLE);
	 		 else if( vTWO == 8 ) etStoreTitle8.setText(vONE_TITLE);
	 		 else if( vTWO == 9 ) etStoreTitle9.setText(vONE_TITLE);
	 		 else if( vTWO == 10 ) etStoreTitle10.setText(vONE_TITLE);
	 		 else if( vTWO == 11 ) etStoreTitle11.setText(vONE_TITLE);
	 		 else if( vTWO == 12 ) etStoreTitle12.setText(vONE_TITLE);
	 		 else if( vTWO == 13 ) etStoreTitle13.setText(vONE_TITLE);
	 		 else if( vTWO == 14 ) etStoreTitle14.setText(vONE_TITLE);
	 		 else if( vTWO == 15 ) etStoreTitle15.setText(vONE_TITLE);
	 		 else if( vTWO == 16 ) etStoreTitle16.setText(vONE_TITLE);
	 		 else if( vTWO == 17 ) etStoreTitle17.setText(vONE_TITLE);
	 		 else if( vTWO == 18 ) etStoreTitle18.setText(vONE_TITLE);

	     	int vBCOL;
	     	int vTCOL;
	     	int vGCOL;
	     	
	     	// A three-way exchange through locals, so neither store's colors are lost.
	     	vBCOL = this.vBCOLOR[vONE];
	     	vTCOL = this.vTCOLOR[vONE];
	     	vGCOL = this.vGCOLOR[vONE];

	     	this.vBCOLOR[vONE] = this.vBCOLOR[vTWO];
	     	this.vTCOLOR[vONE] = this.vTCOLOR[vTWO];
	     	this.vGCOLOR[vONE] = this.vGCOLOR[vTWO];

	     	this.vBCOLOR[vTWO] = vBCOL ;
	     	this.vTCOLOR[vTWO] = vTCOL ;
	     	this.vGCOLOR[vTWO] = vGCOL ;
	  		
	     	// vWHAT must be set before each changeColors call so the right field is repainted; it
	     	// ends pointing at vTWO.
	     	vWHAT  = vONE;
	     	changeColors(this.vBCOLOR[vONE], this.vTCOLOR[vONE], this.vGCOLOR[vONE] );

	     	vWHAT = vTWO;
	     	changeColors(this.vBCOLOR[vTWO], this.vTCOLOR[vTWO], this.vGCOLOR[vTWO] );
	}

    
    /* opens the color picker for one store field */
	public void get_Color(int vWHAT) {

		// Without the pro flag a long press does nothing, though the listener still consumes the
		// event.
		if( !bfProKey ) return;
		
		// Recorded here because onActivityResult calls changeColors, which paints the field vWHAT
		// selects.
		this.vWHAT = vWHAT;
		int vBC = this.vBCOLOR[vWHAT];
		int vTC = this.vTCOLOR[vWHAT];
		int vGC = this.vGCOLOR[vWHAT];
		// The picker starts from the store's current colors; its result returns through
		// onActivityResult under RET_COLORPICKER.
		Intent i = new Intent(this, colorPickerActivity.class);	  
		i.putExtra("BCOLOR", vBC);
		i.putExtra("TCOLOR", vTC);
		i.putExtra("GCOLOR", vGC);
		i.putExtra("FIELD", true); 
		i.putExtra("GRADIENT", true);
		i.putExtra("PROKEY", bfProKey);
		
	    startActivityForResult(i, RET_COLORPICKER );
	}
	
	/* replaces colors to single field */
	public void changeColors(int bgColor, int txtColor, int gColor) {

		// Chooses the field for vWHAT; values outside 1..18 leave it null.
		EditText txtView = null;
		
		if(vWHAT == 1) txtView = etStoreTitle1;
		else if(vWHAT == 2) txtView = etStoreTitle2;
		else if(vWHAT == 3) txtView = etStoreTitle3;
		else if(vWHAT == 4) txtView = etStoreTitle4;
		else if(vWHAT == 5) txtView = etStoreTitle5;
		else if(vWHAT == 6) txtView = etStoreTitle6;
		else if(vWHAT == 7) txtView = etStoreTitle7;
		else if(vWHAT == 8) txtView = etStoreTitle8;
		else if(vWHAT == 9) txtView = etStoreTitle9;
		else if(vWHAT == 10) txtView = etStoreTitle10;
		else if(vWHAT == 11) txtView = etStoreTitle11;
		else if(vWHAT == 12) txtView = etStoreTitle12;
		else if(vWHAT == 13) txtView = etStoreTitle13;
		else if(vWHAT == 14) txtView = etStoreTitle14;
		else if(vWHAT == 15) txtView = etStoreTitle15;
		else if(vWHAT == 16) txtView = etStoreTitle16;
		else if(vWHAT == 17) txtView = etStoreTitle17;
		else if(vWHAT == 18) txtView = etStoreTitle18;

	    // All three colors at zero restore the default field background and black text.
	    if(bgColor == 0 && txtColor == 0 && gColor == 0 ) {
	    	txtView.setBackground(getResources().getDrawable(R.drawable.edittext));
	    	txtView.setTextColor(Color.BLACK);
	    }else {
	    	utils.setFieldColor(txtView, Color.BLACK, bgColor, txtColor, gColor);
	    }
	    
		// The arrays always mirror the last colors applied, so save_rec stores what is shown.
		vBCOLOR[vWHAT] = bgColor;
		vTCOLOR[vWHAT] = txtColor;
		vGCOLOR[vWHAT] = gColor;
		
	}
	   
	   /**
	    * Handles the exit confirmation and the color picker by request code.
	    */
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        Bundle extras = null;
	        // A missing Intent makes getExtras throw, which is ignored, leaving extras null.
	        try { extras = data.getExtras();  }catch(Exception e) {}
	        
	        switch(requestCode) {
	        case RET_EXIT_OK :
	            String vTF = "";
	        	if( extras != null) vTF = extras.getString("TRUE");         	 
	            // The screen closes only when the confirmation returns the string "true" under the
	            // key "TRUE".
	            if( vTF != null && vTF.equals("true")) {exit_module();}
	        break;
	        case RET_COLORPICKER:
				// Any other result code, such as a canceled picker, leaves the colors unchanged.
				if (resultCode == this.RESULT_OK) {
	              bfNeedToSave = true;
	              changeColors(
	            		  extras.getInt("BCOLOR"), extras.getInt("TCOLOR"), extras.getInt("GCOLOR"));
	            }
	        break;
	        }
			
	   }



		/*
	     * initiates help guide
	     * */
	    private void runOptions() {
	    	// Opens the help screen for this page.
	    	Intent i = new Intent(this, help.class);
	    	i.putExtra("HHOW",1);
	 		i.putExtra("HFILE", "h_lstore");
	 		i.putExtra("HTITLE", "Stores");
	    	startActivity(i); 
	    }
	   
		/* asks confirmation before leaving with unsaved colors */
	    private void ok_exit_module() {
	
	 	    // Leaves at once when no color has changed; otherwise exit happens only after the
	 	    // confirmation result arrives in onActivityResult.
	 	    if( ! bfNeedToSave ) {
	 	    	exit_module();
	 	    } else {
		      Intent i = new Intent(this, zalert.class);
		      i.putExtra("alert_how",  2);
		      i.putExtra("alert_string",  "Colors not saved, exit anyway?");
		      startActivityForResult(i, RET_EXIT_OK );       
	 	    }
	    }     	    
		    
		/* leaves current screen */
	    private void exit_module() {
	              finish();
	    }		
	    /**
	     * Delegates to the database helper's message method.
	     */
	    private void message(String vMESS) {
	    	mDbHelper.message(vMESS);
	    }
	    
	    
	    @Override
	    public void onStart() {
	        super.onStart();
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	    }

		/* shows wait dialog */
		private void start_dialog(String vTXT) {
			// A new dialog each time, stored in the shared field so the task that started it can
			// dismiss it.
			pgDialog = new ProgressDialog(this);

			// Set the ProgressDialog cancelable
			pgDialog.setCancelable(true);

			pgDialog.setMessage(vTXT);

			// Show ProgressDialog
			pgDialog.show();
		}			


		/**
		 * Every prod_stores string is normalized and then has the characters at positions vONE and
		 * vTWO exchanged, with position 21 as scratch space.
		 */
		private void swap_prod_stores() {

			int vONE = this.vONE;
			int vTWO = this.vTWO;
			String qry = "";

			// 2. Trim to 18 chars
			//------------------------------------------------------------------------		    		
			qry = "update products set prod_stores " + 
					" = substr( prod_stores, 1, 18)";
			mDbHelper.dbio_raw(qry);
			
			
			// 3. Pad with spaces
			//------------------------------------------------------------------------		    		
			qry = "update products set prod_stores " + 
					" = prod_stores || '" + 
					"                     " + "' where length( prod_stores ) < 20 ;";
			// Strings shorter than 20 get 21 spaces appended and are then cut to exactly 20
			// characters.
			mDbHelper.dbio_raw(qry);
		    	
			
			// 4. Cut to 20 chars
			qry = "update products set prod_stores " + 
					" = substr( prod_stores, 1, 20);";
			mDbHelper.dbio_raw(qry);		    	
			
			
			// 5. Now swap within one string, keeping the first flag at position 21
			//------------------------------------------------------------------------		    		
			qry = "update products set prod_stores  = prod_stores || 'X'" + 
                    " where substr( prod_stores," + vONE + ",1) ='X'";
		    // Position 21 gets a copy of the vONE character: 'X' when it is 'X', a space
		    // otherwise, including empty or null results.
		    mDbHelper.dbio_raw(qry);
			
			qry = "update products set prod_stores  = prod_stores || ' '" + 
	                " where substr( prod_stores," + vONE + ",1) !='X'";
		    mDbHelper.dbio_raw(qry);

		  //----------------------------------------------------------------------------		    		
	    	qry = "update products set prod_stores  =";
			// Position vONE takes the vTWO character, and the string length stays 21. Example,
			// vONE 2 and vTWO 5: " X  " plus a space at 5, then 'X' at 21, becomes a space at 2.
			if( vONE  == 1 ) {
		    	qry = qry + " substr( prod_stores, " + vTWO + ",1) || substr( prod_stores, " + vONE + " + 1 )";
			}else {
				qry = qry + " substr( prod_stores, 1," + vONE + " - 1 ) ||" ;
		    	qry = qry + " substr( prod_stores, " + vTWO + ",1) || substr( prod_stores, " + vONE + " + 1 )";
			}	    		
		    mDbHelper.dbio_raw(qry);
			
		  //----------------------------------------------------------------------------		    		
	    	qry = "update products set prod_stores  =";
			// Position vTWO takes the saved copy from position 21; in the example position 5
			// becomes 'X', completing the swap.
			if( vTWO  == 1 ) {
		    	qry = qry + " substr( prod_stores, 21,1) || substr( prod_stores, " + vTWO + " + 1 )";
			}else {
				qry = qry + " substr( prod_stores, 1," + vTWO + " - 1 ) ||" ;
		    	qry = qry + " substr( prod_stores, 21,1) || substr( prod_stores, " + vTWO + " + 1 )";
			}	    		
		    mDbHelper.dbio_raw(qry);		    	
		}

		/**
		 * Saves the screen on a background thread behind a wait dialog, then closes the screen.
		 */
		private class save_rec_async extends AsyncTask<String, Void, Boolean> {

			@Override
			protected void onPreExecute() {
				String vMESS = "Saving data, please wait!";
				start_dialog(vMESS);
			}
			
			protected Boolean doInBackground(final String... args) {

			      save_rec();  
				return true;
			}

			/**
			 * Runs on the UI thread after save_rec finishes, so the screen closes only once the
			 * save is done.
			 */
			protected void onPostExecute(Boolean result) { 
		     
			    pgDialog.dismiss();
			    
				exit_module();

			}		

		}
}
