/*
 * Lets the user export coupons to a CSV file on external storage or import a CSV file into the
 * database, with a help screen as a third choice. Each path is a chain of activity results. Export
 * goes through a confirmation alert, then opening the writer, then an AsyncTask that writes a
 * joined coupons/category query. Import goes through a file picker and a confirmation alert, then
 * an AsyncTask that passes each line to load_product. load_product treats the first non-blank line
 * as a header that fixes the column indexes for every later line. The counters and current-row
 * fields are activity state shared by the tasks and the helper methods.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class importCoupons extends Activity  { 
	
	/**
	 * Option codes match the popup's zero-based index plus one, as added in popup_return.
	 */
	private static final int EXPORT_GT  		= 1;
	private static final int IMPORT_GT     		= 2;
	private static final int HELP  				= 3;
	private static final int RET_OPTIONS  		= 1;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to continue each
	 * chain.
	 */
	private static final int FILE_TO_LOAD       = 10;
	private static final int HELP_RETURN 		= 11;
	private static final int OK_EXPORTFILE 		= 12;
	private static final int OK_LOADFILE 		= 13;

	// data base variables
	private myjdb mDbHelper;
	private Utilities  utils;
	
	private ProgressBar pbBar;
	private TextView	tvTitle2;
	private TextView	tvErrors;
	private TextView	btnTitle;
	private Button	btnLeft;
	private Button	btnRight;
    private Cursor myCursor;

    
    // default user choice options list
    String[] OPTIONS_LIST = {"Export Coupons","Import Coupons","Help"};
    
    // default file name to import and export
    private String GTRACKER_DIR   				= "GTRACKER";
    private String COUPONS_FILE 				= "coupons.csv";
    
	/**
	 * Column indexes filled in from the import header line; -1 for ID means the file has no ID
	 * column.
	 */
	private int	   fID		 				= -1; // field number of product ID (FileID)
	private int	   fNAME		 			= 0;  // field number
	private int	   fBRAND			 		= 0;  // field number
	private int	   fPKG						= 0;  // field number
	private int	   fCATEGORY	 			= 0;  // field number
	private int	   fPRICE	 				= 0;  // field number
	private int	   fSIZE		 			= 0;  // field number
	private int	   fBARCODE		 			= 0;  // field number
    
	/**
	 * Set by the first non-blank import line and never cleared here, so only that line is read as
	 * a header for the life of this activity.
	 */
	private boolean bfFORMATFOUND 			= false;
	private String  bfDEBUG     			= "";		// general debug string
    
	/**
	 * Text shown in tvErrors when an import aborts.
	 */
	private String  vErrors		  			= "";
	private String  vLOADFILE	  			= "";
	
    private String  vID  		  			= "";
	private String  vName  		  			= "";
	private String  vBrand  		  		= "";
	private String  vPkg	 		  		= "";
	private String  vCat	 		  		= "";
	private String  vPrice 		  			= "";
	private String  vSize	 		  		= "";
	private String  vBarcode 		  		= "";
	private String  vNameBrand 	  			= "";
	private String  vBrandName 	  			= "";
	
	private int     vRecs		  			= 0; // total number records write/import 
	private int     vLoad		  			= 0; // total number records to load 
	private int     vRead		  			= 0; // total lines read 
	private int     vErr		  			= 0; // total errors found 
	private int     vFmt		  			= 0; // total lines read in incorrect format
	private int     vUpd		  			= 0; // total lines read updated
	private int     vAdd		  			= 0; // total lines read added
	private int     vIgn		  			= 0; // total lines read ignored
	private String  vErrString	  			= "";
	private boolean vSUCCESS			  	= false;
            
    FileWriter  writer;
    /**
     * Sort order appended to the export query: store, then category, then item.
     */
    String vORDERBY = "coupons_store, lcat_category,coupons_item";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.import_export);
         
		//open or create the database
		mDbHelper = myjdb.getInstance(getApplicationContext());
   		// The shared helper is opened before any query runs.
   		mDbHelper.open();		

		utils = new Utilities(this);
		initControls();
		// The options popup appears at once; the choice is handled by popup_return, not by
		// onActivityResult.
		getUserOption(OPTIONS_LIST);
	}
	
	private void initControls() {
		pbBar    	 = (ProgressBar) findViewById(R.id.pbBar);
		tvTitle2     = (TextView) findViewById(R.id.tvTitle2);
		tvErrors     = (TextView) findViewById(R.id.tvErrors);
		btnTitle     = (TextView) findViewById(R.id.btnTitle);
		btnLeft      = (Button) findViewById(R.id.btnLeft);
		btnRight     = (Button) findViewById(R.id.btnRight);	
		
		// Left button
		btnLeft.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	left_button();
	        }
		});

		// Right button
		btnRight.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View view) {
	        	right_button();
	        }
		});
		btnLeft.setText("Back");
		btnRight.setText("");
		btnTitle.setText("Import/Export Coupons");
	}

	private void getUserOption(String[] optionslist) {
		popup_module(RET_OPTIONS, "Select", optionslist, "");
	}	
	/**
	 * Maps the one-based choice to an action; for example "Import Coupons" at index 1 arrives as
	 * 2, which is IMPORT_GT. Other values do nothing.
	 */
	private void setOptions(int select_item,String data) {
		if (select_item == EXPORT_GT) {
			exportCouponsGT();
		} else if (select_item == IMPORT_GT) {
			importCoupons();
		} else if (select_item == HELP) {
			menu_help();
		}
	}
	private void importCoupons() {
		btnTitle.setText("Import Coupons");
		getFileToLoad();
	}
	/**
	 * Asks for confirmation first; writing starts only when the alert returns "true" under
	 * OK_EXPORTFILE.
	 */
	private void exportCouponsGT() {
		Intent myIntent;
		myIntent = new Intent(this,zalert.class);
		myIntent.putExtra("alert_how", 2);
		myIntent.putExtra("alert_string", "Export to "+COUPONS_FILE);
		this.startActivityForResult(myIntent,OK_EXPORTFILE);
	}	
	/**
	 * Runs after confirmation. If prepFileWrite cannot open the file, writer stays null and the
	 * task reports "Export failed!".
	 */
	private void exportCouponsGT_pt2() {
		
		// Check if external storage exists
		if (!isExternalStorageAvail()) {showMess("Emport Coupons\nExternal storage is not available,\n unable to import data." ); exit_module(); return;}

		btnTitle.setText("Export GT Coupons");
		prepFileWrite();
		new exportCouponsGTasync().execute();
	}
	
	/**
	 * CSV escaping doubles each double quote, so 12" Sub becomes 12"" Sub. The value must not be
	 * null.
	 */
	private String prep (String value) {
		// escape double quotes
		return value.replaceAll("\"", "\"\"");		
	}
	/**
	 * Same escaping, but a literal "0" becomes an empty field, so zero values export blank; "0.50"
	 * stays as it is.
	 */
	private String prepp (String value) {
		// escape double quotes
		if (value.equals("0"))
			value = "";
		return value.replaceAll("\"", "\"\"");		
	}
	private void getFileToLoad() {
		// Check if external storage exists
		if (!isExternalStorageAvail()) {showMess("Import Coupons\nExternal storage is not available,\n unable to import data." ); exit_module();}
		else {
			// The picker is limited to .csv and .sql names, and the chosen path comes back under
			// FILE_TO_LOAD as "FILENAME".
			Intent myIntent = new Intent(this, Utilities_fileExplorer.class );
			myIntent.putExtra("EXT", new String[] {".csv",".sql" });
			myIntent.putExtra("PROMPT", "Select Product file to import.");
			this.startActivityForResult(myIntent,FILE_TO_LOAD);		
		}
	}
	
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);
	    Bundle myresults = null;
	    
	    // data may be null (for example when a started activity is cancelled without a result);
	    // myresults then stays null and FILE_TO_LOAD treats it as cancelled.
	    try {
			myresults = data.getExtras();
		} catch (Exception e) {
		}
	    switch(requestCode) {
	        // Leaving help shows the options popup again.
	        case HELP_RETURN: {getUserOption(OPTIONS_LIST);break;}
	        case FILE_TO_LOAD: {
				vLOADFILE = (myresults == null) ? null : myresults.getString("FILENAME");
				// A null or empty path counts as a cancel and closes the activity.
				if (vLOADFILE == null || vLOADFILE.length() == 0) {message("cancelled");exit_module();}
				else {
					// A second confirmation comes back under OK_LOADFILE before anything is read.
					Intent myIntent;
					myIntent = new Intent(this,zalert.class);
					myIntent.putExtra("alert_how", 2);
					myIntent.putExtra("alert_string", "Import File");
					this.startActivityForResult(myIntent,OK_LOADFILE);				
				}
			}
	        break;

	        case OK_EXPORTFILE: {
	        	// Only the exact string "true" under "TRUE" continues; any other value cancels.
	        	String ret_data = myresults.getString("TRUE");
	        	if (ret_data.equals("true")) {exportCouponsGT_pt2();}
	        	else  {message("cancelled");exit_module();}
        		break;
	        }
	        case OK_LOADFILE: {
	        	String ret_data = myresults.getString("TRUE");
	        	// Only vRecs is reset here; the other counters keep their values across imports in
	        	// this activity.
	        	if (ret_data.equals("true")) {vRecs = 0; new importCouponsGTasync(vLOADFILE).execute();}
	        	else  {message("cancelled");exit_module();}
        		break;
	        }
     	}
	}
	
	/**
	 * The path is taken in the constructor, so the execute() arguments are ignored.
	 */
	private class importCouponsGTasync extends AsyncTask<String, Void, Boolean> {
	 
        String filepath;
        
        public importCouponsGTasync(String fpath) {
        	filepath = fpath;
        }
        
        protected void onPreExecute() { 
			pbBar.setVisibility(View.VISIBLE);
			tvTitle2.setText("Please Wait!" ); 
        }
 
        /**
         * Runs off the UI thread and reads one line at a time through load_product.
         */
        protected Boolean doInBackground(final String... args) { 

			try {
				File Store = new File (filepath);
				FileInputStream fis = new FileInputStream(Store);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String myString = new String();
				
				while ((myString = br.readLine()) != null) {
					// load_product returns true only for a successful update. Inserted rows are
					// counted inside insertCoupons, so no row is counted twice.
					if (load_product(myString)) {
						vRecs++;
					}
					else {
						// Header lines, blank lines and inserts also return false; the import
						// stops only when vErr exceeds 10.
						if (vErr > 10) {return false; }
				    }
				}
			} 
			catch (FileNotFoundException e) {e.printStackTrace();} 
			catch (IOException e) {
				mDbHelper.log(bfDEBUG, "ioexception");
				e.printStackTrace();
			}
			// A missing file or a read error still returns true, so the screen shows the counts as
			// a completed import.
			return true;
        }         
         
        /**
         * Runs on the UI thread after the background work, so the views can be updated here.
         */
        protected void onPostExecute(Boolean success) { 
			pbBar.setVisibility(View.INVISIBLE);
			if (success) {
				tvTitle2.setText(vRecs +" coupons imported!\n"+vAdd+" added!\n"+vIgn+" ignored!\n"+vErr+" errors!");
			} else {
				tvTitle2.setText(vRecs +" coupons imported!\n"+vAdd+" added!\n"+vIgn+" ignored!\n"+vErr+" errors!"+
						"\nAborted due to errors!" );
				tvErrors.setText(vErrors);
			}
        } 
	 
	}	
	private class exportCouponsGTasync extends AsyncTask<String, Void, Boolean> {
 
        protected void onPreExecute() { 
			pbBar.setVisibility(View.VISIBLE);
			tvTitle2.setText("Please Wait!" ); 
        }
 
        protected Boolean doInBackground(final String... args) { 
			// With no open writer the task returns false at once.
			vRecs = 0;
			if (writer == null) return false;
			
			// The inner join on coupons_category = lcat._id exports only coupons whose category
			// row exists.
			myCursor = mDbHelper.dbio_rselect("select  coupons._id, coupons_store, " +
					"lcat_category,coupons_item, coupons_size, " +
					"coupons_stackable, coupons_double, " +
					"coupons_quantity, coupons_qtyneeded, " +
					"coupons_cpnamt, coupons_date_expire, " +
					"coupons_type,coupons_saleprice " +
					"from coupons, lcat where coupons_category = lcat._id  order by "+vORDERBY);		
			if (myCursor.moveToFirst()) {
				// The header is written only when the query returns at least one row; otherwise
				// the file stays empty.
				flush("\"ID\",\"STORE\",\"CATEGORY\",\"ITEM\",\"SIZE\",\"STACKABLE\",\"DOUBLE\",\"QUANTITY\",\"QTYNEEDED\",\"CPNAMT\",\"DATE_EXPIRE\",\"TYPE\",\"SALEPRICE\",\"DOUBLE\"");
				do {
					String line = ""; 
					// Column 0 (the id) is written unquoted and every other value is quoted.
					// Columns 1-5 keep zeros, columns 6-12 blank them through prepp, and each line
					// ends with a comma.
					line = myCursor.getString(0)+",\""+
					prep(myCursor.getString(1))+"\",\""+
					prep(myCursor.getString(2))+"\",\""+
					prep(myCursor.getString(3))+"\",\""+
					prep(myCursor.getString(4))+"\",\""+
					prep(myCursor.getString(5))+"\",\""+
					prepp(myCursor.getString(6))+"\",\""+
					prepp(myCursor.getString(7))+"\",\""+
					prepp(myCursor.getString(8))+"\",\""+
					prepp(myCursor.getString(9))+"\",\""+
					prepp(myCursor.getString(10))+"\",\""+
					prepp(myCursor.getString(11))+"\",\""+
					prepp(myCursor.getString(12))+"\",";
					
					flush(line);
					vRecs++;
				} while (myCursor.moveToNext());
			}
			// A failure here is only printed; the task still reports success.
			try {
				writer.flush();
				writer.close();
			} catch (Exception e) {e.printStackTrace();}
			vSUCCESS = true;
			return vSUCCESS;
        }         
         
        protected void onPostExecute(Boolean success) { 
			pbBar.setVisibility(View.INVISIBLE);
			if (success) {
				tvTitle2.setText(vRecs +" coupons exported!" );
			} else {
				message("Export failed!");
			}
        } 
	 
	}
    
	/**
	 * Returns true only when an existing row was updated. Blank lines and lines of up to six
	 * commas return false at once.
	 */
	private boolean load_product(String line) {
		
		if (line.length() == 0 || line.equals(",") || line.equals(",,") || line.equals(",,,") || line.equals(",,,,") || line.equals(",,,,,") || line.equals(",,,,,,"))
			return false;
		
		int i;
		String[] fields = utils.parseString(line);
		// The first non-blank line only sets the column indexes and is never imported.
		if (fields.length > 0 && !bfFORMATFOUND) {
			// field name formatting line
			for (i=0;i<fields.length;i++) {
				// Header names must match exactly and case-sensitively. Columns not named keep
				// their defaults: ID stays at -1 (no column) and the rest at 0, so an unnamed
				// column index of 0 is also column 0.
				if (fields[i].equals("ID"))			{fID = i;}
				else if (fields[i].equals("NAME"))			{fNAME = i;}
				else if (fields[i].equals("BRAND"))			{fBRAND = i;}
				else if (fields[i].equals("PACKAGE"))		{fPKG = i;}
				else if (fields[i].equals("UNIT"))			{fPKG = i;}
				else if (fields[i].equals("CATEGORY"))		{fCATEGORY = i;}
				else if (fields[i].equals("PRICE"))			{fPRICE = i;}
				else if (fields[i].equals("SIZE"))			{fSIZE = i;}
				else if (fields[i].equals("BARCODE"))		{fBARCODE = i;}
			}
			bfFORMATFOUND = true;
			return false;
		} 
		
		// initialize Product Variables
		vID     = "";
		vCat    = "";
		vBarcode = "";
		vName   = "";
		vBrand  = "";
		vPkg    = "";
		vPrice  = "";
		vSize   = "";
		
		// fill variables directly
		for (i=0;i<fields.length;i++) {			
			// In this else-if chain the first matching role wins when indexes coincide. With a
			// header of only ID,X,NAME, fID=0 and fNAME=2 while fBRAND stays 0, so column 0 fills
			// vID, column 1 fills nothing and column 2 fills vName.
			if (i == fID)	    vID	  = fields[i].trim();
			else if (i == fNAME)	vName	   = fields[i].trim();
			else if (i == fBRAND)	vBrand	   = fields[i].trim();
			else if (i == fSIZE)	vSize 	   = fields[i].trim();
			else if (i == fPKG)		vPkg 	   = fields[i].trim();
			else if (i == fCATEGORY) vCat	   = fields[i].trim();
			else if (i == fPRICE)	vPrice 	   = fields[i].trim();
			else if (i == fBARCODE)	vBarcode	   = fields[i].trim();
		}
		
		// commit this information to database
		int mm_catID   = mDbHelper.manage_Category(vCat, 0, 0);
		// Single quotes are doubled to fit inside the SQL literal below; this is taken before the
		// name/brand swap, so an empty name searches for ''.
		String n_name = vName.replaceAll("'", "''");
		vNameBrand = vName;
		vBrandName = vName;
		// With no name, the brand takes the name's place, and the brand is blanked.
		if (vName.length() == 0) {
			vName = vBrand;
			vBrand = "";
		}
		// For example, name Milk and brand Acme give "Milk, Acme" and "Acme Milk"; without a
		// brand, both are just the trimmed name.
		if (vBrand.length() == 0) {
			vNameBrand = vName.trim();
			vBrandName = vName.trim();
		} else {
			vNameBrand = vName.trim()+", "+vBrand;
			vBrandName = vBrand.trim()+" "+vName;
		}
		
		// *** Update or Add ***
		
		int iExists = 0;
		// A non-empty ID from the file is tried first; a name lookup runs only when that yields 0.
		if (vID.length()>0)
			iExists = mDbHelper.rInt(vID);
		
		if (iExists == 0) {
			// LIKE without wildcards matches the whole name, ignoring ASCII case in SQLite.
			String Qst = "select _id from coupons where prod_name like '"+n_name+"'";
			// The brand filter is added only when the BRAND column is past index 0, and it also
			// switches vBrandName to a comma separator.
			if (fBRAND > 0 && vBrand.length() > 0) {
				String n_brand = vBrand.replaceAll("'", "''");
				Qst += " and prod_brand = '"+n_brand+"'";
				vNameBrand = vName.trim()+", "+vBrand;
				vBrandName = vBrand.trim()+", "+vName;
			}
			iExists = mDbHelper.dbio_ret_int(Qst);
		} 
		
		// *  update
		if (iExists > 0) {
			// When the update fails, the row is inserted with the matched id passed along.
			if (mDbHelper.update_product_import(
				fNAME, fBRAND, fSIZE, fCATEGORY,
				fPRICE,fPKG, fBARCODE, iExists, 
				vName ,vBrand,vSize , mm_catID ,
				vPrice,vPkg  , vBarcode , vNameBrand , 
				vBrandName)) {
				return true;
			} else {
				// *  add
				insertCoupons(iExists);
			}
		} else {
			// *  add
			insertCoupons(0);
		}
		
		// Inserts also end here with false, because insertCoupons already counts them.
		return false;
	}	
	
	private void addError(String vline) {
		// The first error adds a heading line before the entries.
		if (vErrors.length() == 0){vErrors = "Errors Found\n";}
		vErrors = vErrors + "\n"+vline;
	}
	
	private void left_button() {
		exit_module();
	}	
	/**
	 * The right button has no action, and its label is blank.
	 */
	private void right_button() {
	}
	
	/******************************************************************************************
	 * Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
        // The menu item uses HELP, the same id that setOptions checks.
        menu.add(0,HELP,0, "Help");
	    return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    
	    switch (item.getItemId()) {
			case HELP:     
				menu_help();
	    
		}
	    // Returns false whichever item was chosen.
	    return false;
        }
	
	/*****************************************************************************
	 *  Write routines  
	 *****************************************************************************/
	  public void prepFileWrite() {
		  // Location
		  File dd = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + GTRACKER_DIR);
		  
		  // The GTRACKER folder under the external storage root is created when missing.
		  if (!(dd.exists())){ 
		    	dd.mkdirs();
		    }
		  File ff = new File ( dd, COUPONS_FILE);
			try {
				// FileWriter without append replaces any existing coupons.csv. On failure, writer
				// is left unchanged.
				writer = new FileWriter(ff);
			} catch (IOException e) {e.printStackTrace();}
	  }	
	  
	  private void flush(String lline) {
		  // Empty strings are skipped; every written line ends in CRLF. writer must be open.
		  if (lline.length() == 0) return;
		  lline += "\r\n";
		  try {
			writer.append(lline);
		} catch (IOException e) {e.printStackTrace();}
	  }
	
	private void insertCoupons(int iexists) { 
		// Counts an add only when insert_Products returns a positive value; iexists is 0 for a new
		// row or the id that was matched.
		if (mDbHelper.insert_Products(
				iexists,vBarcode,vBrand ,vName, vSize		,"" ,
				vNameBrand,vBrandName,vCat,vCat		,0 ,
				Double.valueOf(0),vPrice,"0","0","0","0","0","0","0","0","0","0","0","0","0",
				"0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0","0",
				"0","0","0","0","","","","","","","","1","","",vPkg,"",0,"","","X","","","","",
				"","","","","","","","V",0,"","","","","","","","","","","","")  > 0) {			
			vAdd++;
			vRecs++;
		}
	}
	
    /*
     * Help
     */
    private void menu_help () {
      Intent myIntent;
      myIntent = new Intent (this , help.class);
      myIntent.putExtra("HHOW", 1);
      myIntent.putExtra("HFILE", "h_importprod");
      myIntent.putExtra("HTITLE", "Product Import/Export");
      // Returning from help arrives under HELP_RETURN, which reopens the options.
      this.startActivityForResult (myIntent, HELP_RETURN);		
    }	
    
    private void showMess(String mess) {
      Intent myIntent = new Intent (this, zalert.class);  // alert
      myIntent.putExtra("alert_how", 5);
      myIntent.putExtra("alert_string", mess);
      // The alert is started without waiting for a result, and this activity finishes right away.
      this.startActivity (myIntent);
      finish();			
    }
    
	private boolean isExternalStorageAvail() {
		  boolean mExternalStorageAvailable = false;
		  String state = Environment.getExternalStorageState();
			// Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
			    // We can read and write the media
			    mExternalStorageAvailable = true;
			    return mExternalStorageAvailable;
			}
			return false;
	  }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity through exit_module; every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	exit_module();
            return false;
        } 
        return false;
    }
	
	private void message (String mmessage) {
		mDbHelper.message(mmessage);
	}

	private void exit_module() {
	    Bundle myResults = new Bundle();
		Intent myIntent = new Intent();
		myIntent.putExtras(myResults);  // send data
		// RESULT_OK is sent with an empty bundle even after a cancel.
		setResult(RESULT_OK, myIntent);
		finish();
		}
	
    protected void popup_return(int returnto, int option, String data) {
    	// The popup index is zero-based, so one is added to match EXPORT_GT, IMPORT_GT and HELP.
    	if (returnto == RET_OPTIONS) {setOptions(option + 1, data);		}
	}
  
    private void popup_module(int return_to, String title, String[] data, String dflt) {
	    // The context is stored before the popup starts; RETURNTO carries the tag that
	    // popup_return checks.
	    mDbHelper.write_context(this); // store off context
	    Intent myIntent = new Intent(this, Utilities_popup.class); 
	    myIntent.putExtra("TITLE", title);
	    myIntent.putExtra("DATA_ARRAY", data);
	    myIntent.putExtra("DEFAULT", dflt);
	    myIntent.putExtra("MODULE", 403);
	    myIntent.putExtra("RETURNTO", return_to);
	    startActivity(myIntent);
    }	
}
