/*
 * Lets the user export the product table to a CSV file on external storage, or import products
 * from a chosen CSV file. On start it opens the database helper and shows a popup with three
 * options; the choice comes back through popup_return, which runs export, import or help. Export
 * asks for confirmation, opens a FileWriter, and a background task writes one quoted row per
 * product joined with its category. Import picks a file, asks for confirmation, and a background
 * task feeds each line to load_product. The header line maps column names to positions, and each
 * later row updates a matching product or inserts a new one. Column positions, row values and
 * counters are instance fields shared by the UI thread and both tasks.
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

public class importProducts extends Activity {

	/**
	 * Option numbers are one more than the position in OPTIONS_LIST, because popup_return adds one
	 * to the zero-based position. HELP also serves as the menu item id.
	 */
	private final static int EXPORT_GT = 1;
	private final static int IMPORT_GT = 2;
	private final static int HELP = 3;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final static int HELP_RETURN = 11;
	private final static int FILE_TO_LOAD = 10;
	private final static int RET_OPTIONS = 1;
	private final static int OK_EXPORTFILE = 12;
	private final static int OK_LOADFILE = 13;

	/**
	 * The order must stay in step with EXPORT_GT, IMPORT_GT and HELP: position 0 maps to 1,
	 * position 1 to 2, and position 2 to 3.
	 */
	String[] OPTIONS_LIST = { // options
	"Export Products", "Import Products", "Help" };

	private ProgressBar pbBar;

	private TextView tvTitle2, tvErrors, btnTitle;

	private Button btnLeft, btnRight;

	private myjdb mDbHelper;
	private Utilities utils;

	// Program Specific
	private String GTRACKER_DIR = "GTRACKER";
	private String PROD_FILE = "products.csv";
	private Cursor myCursor;
	/**
	 * These are header column positions. fID starts at -1, so a file without an ID header reads no
	 * column as the ID. The others start at 0, so an unmapped field competes for column 0.
	 * bfFORMATFOUND is never reset, so only the first non-skipped line of this activity's life is
	 * treated as the header.
	 */
	private int fID = -1, fNAME = 0, fBRAND = 0, fPKG = 0, fCATEGORY = 0,
			fPRICE = 0, fSIZE = 0, fBARCODE = 0;
	private boolean bfFORMATFOUND = false;
	private String bfDEBUG = "";
	private String vErrors = "", vLOADFILE = "";
	private String vID="", vName="", vBrand="", vPkg="", vCat="", vPrice="", vSize="",vBarcode="";
	private String vNameBrand="", vBrandName="";
	/**
	 * vRead counts non-empty lines, vLoad counts rows added or updated, vFmt counts comma-only
	 * lines, vErr counts failed inserts, and vUpd and vAdd count updates and inserts.
	 */
	private int vRecs = 0, vLoad = 0, vRead = 0, vErr = 0, vFmt = 0,
			vUpd = 0, vAdd = 0;
	private String vErrString = "";
	private boolean vSUCCESS = false;
	FileWriter writer;
	/**
	 * Sets the export sort order; initControls switches it to name first when the "Display Name,
	 * Brand" setting is set.
	 */
	String vORDERBY = "prod_brand, prod_name";

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.import_export);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		// The helper is opened before initControls, which queries a setting through it.
		mDbHelper.open();
		utils = new Utilities(this);

		initControls();
		// The popup is started with startActivity, not for a result, so the choice reaches
		// setOptions through popup_return rather than onActivityResult.
		getUserOption (OPTIONS_LIST);
		
	}

	private void initControls() {

		pbBar = (ProgressBar) findViewById(R.id.pbBar);
		tvTitle2 = (TextView) findViewById(R.id.tvTitle2);
		tvErrors = (TextView) findViewById(R.id.tvErrors);
		btnTitle = (TextView) findViewById(R.id.btnTitle);
		
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);

		btnLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				left_button();
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				right_button();
			}
		});

		btnLeft.setText("Back");
		btnRight.setText("");
		btnTitle.setText("Import/Export Products");

		if (mDbHelper.isset_settings("Display Name, Brand", "C"))
			vORDERBY = "prod_name, prod_brand";

	}

	
	private void getUserOption (String[] array) {
		// Show a Dialog Popup to User ~ Select an option
		popup_module(RET_OPTIONS, "Select", array, "");

	}
	/**
	 * selected is one-based; any other value does nothing.
	 */
	private void setOptions (int selected, String value) {
		
		if (selected == EXPORT_GT) exportProductsGT();		
		else if (selected == IMPORT_GT) importProducts();
		else if (selected == HELP) menu_help();
		
	}
	private void importProducts() {
		
		btnTitle.setText("Import Products");
		getFileToLoad();
		
	}
	
	private void exportProductsGT() {
		//ask to continue
	
		Intent intent1 = new Intent(this, zalert.class);
		intent1.putExtra("alert_how", 2);
		intent1.putExtra("alert_string", "Export to " + PROD_FILE);
		startActivityForResult(intent1, OK_EXPORTFILE);
	}
	
	/**
	 * Runs only after the user confirms in zalert. showMess itself finishes the activity, so both
	 * failure paths stop here.
	 */
	private void exportProductsGT_pt2 () {
		if (!isExternalStorageAvail()) { 
			showMess ("Emport Products\nExternal storage is not available,\n unable to import data.");
			exit_module();
			return;
		}
		btnTitle.setText("Export GT Products");
		
		prepFileWrite();
		if (writer == null) {
			showMess ("Export Products\nUnable to create the export file.");
			return;
		}
		new exportProductsGTasync().execute();
	}
	
	/**
	 * Doubles each double quote so the value can sit inside a quoted CSV field, e.g. 12" pipe
	 * becomes 12"" pipe.
	 */
	private String prep (String item) {
		
		return item.replaceAll("\"", "\"\"");
				
		
	}
	/**
	 * Same as prep, except the exact value "0" becomes empty, so a zero price is exported as a
	 * blank field.
	 */
	private String prepp (String item) {
		
		if (item.equals("0")) item = "";
		
		return item.replaceAll("\"", "\"\"");
				
	}
	/**
	 * Only .csv and .sql files are offered. The chosen path comes back under FILENAME with request
	 * code FILE_TO_LOAD.
	 */
	private void getFileToLoad() {
		//is external storage available?
		//pick the file to load
		
		if (!isExternalStorageAvail()) { 
			showMess ("Import Products\nExternal storage is not available,\n unable to import data.");
			exit_module();
		
		} else {
			Intent intent = new Intent(this, Utilities_fileExplorer.class);

			// BUNDLE EXTENSIONS AND PROMPT
			String[] exts = new String[2];
			exts[0] = ".csv";
			exts[1] = ".sql";
			intent.putExtra("EXT", exts);
			intent.putExtra("PROMPT", "Select Product file to import.");
			intent.putExtra("PICKFILES", true);
			startActivityForResult(intent, FILE_TO_LOAD);
		}
	}

	/**
	 * The import flow runs FILE_TO_LOAD, then a confirmation with OK_LOADFILE, then the import
	 * task. If data is null, getExtras throws, the catch swallows it, and b stays null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = null;

		try {
			b = data.getExtras();
		} catch (Exception e) {
		}

		switch (requestCode) {

		case RET_OPTIONS:
			break;
		case OK_EXPORTFILE:
			// zalert reports the user's answer as the string "true" under the key TRUE.
			if (b.getString("TRUE").equals("true")) {
				exportProductsGT_pt2();
			} else {
				message ("cancelled");
				exit_module();
			}
			break;
			
		case HELP_RETURN:
			getUserOption (OPTIONS_LIST); 
			break;
		
		case OK_LOADFILE:
			if (b.getString("TRUE").equals("true")) {
				vRecs = 0;
				new importProductsGTasync (vLOADFILE).execute();
			} else {
				message ("cancelled");
				exit_module();			}
			break;

		case FILE_TO_LOAD:
			// A null bundle or an empty filename is handled as a cancel.
			vLOADFILE = (b == null) ? null : b.getString("FILENAME");
			if (vLOADFILE == null || vLOADFILE.length() == 0) {
				message ("cancelled");
				exit_module();
			} else {
			Intent intent = new Intent(this, zalert.class);			
			intent.putExtra("alert_how", 2);
			intent.putExtra("alert_string", "Import File");
			startActivityForResult(intent, OK_LOADFILE);
			}
			break;
		
		}
	}
	
	/**
	 * Returns true only when a row was updated or inserted. It returns false for the header line,
	 * for comma-only lines (counted in vFmt) and for failed inserts.
	 */
	private boolean load_product(String line) {
		
		int iNewProdCode = 0;
		
		// skip lines that are empty or hold only commas
		if (line.length() != 0 && !line.equals(",") && !line.equals(",,")
				&& !line.equals(",,,") && !line.equals(",,,,")
				&& !line.equals(",,,,,") && !line.equals(",,,,,,")) {
		
			String[] _aline = utils.parseString(line);
			// The line is parsed twice, so hLine can be uppercased in place for header matching
			// while _aline keeps the original case for values.
			String[] hLine = utils.parseString(line);
			
			// first line is the header: map column names to positions
			if (_aline.length > 0 && !bfFORMATFOUND) {

				// Header matching ignores case, and unknown names are ignored. PACKAGE and UNIT
				// both set fPKG, so whichever comes later in the header wins.
				for (int i = 0; i < hLine.length; i++) {

					hLine[i] = hLine[i].toUpperCase();
					
					if (hLine[i].equals("ID")) fID= i;
					else if (hLine[i].equals("NAME")) fNAME = i;
					else if (hLine[i].equals("BRAND")) fBRAND = i;
					else if (hLine[i].equals("PACKAGE")) fPKG = i;
					else if (hLine[i].equals("UNIT")) fPKG = i;
					else if (hLine[i].equals("CATEGORY")) fCATEGORY = i;
					else if (hLine[i].equals("PRICE")) fPRICE= i;
					else if (hLine[i].equals("SIZE")) fSIZE = i;
					else if (hLine[i].equals("BARCODE")) fBARCODE = i;

											
				}
				bfFORMATFOUND = true;
				// The header is reported as not loaded but leaves vFmt and vErr unchanged, so it
				// never counts toward the abort limit.
				return false;
			} 
					
			// All row fields are cleared per row, so a short row never reuses the previous
			// row's values.
			vID = "";
			vCat = "";
			vBarcode = "";
			vName = "";
			vBrand = "";
			vPkg = "";
			vPrice= "";
			vSize = "";

			for (int i = 0; i < _aline.length; i++ ) {
				
				// The branches are tested in this order, so when two header columns resolve to the
				// same index the earlier field claims it. Unmapped fields default to index 0,
				// except fID, which defaults to -1, so with no ID header no column is read as the
				// ID.
				if (i == fID) vID = _aline[i].trim();
				else if (i == fNAME) vName = _aline[i].trim();
				else if (i == fBRAND) vBrand = _aline[i].trim();
				else if (i == fSIZE) vSize = _aline[i].trim();
				else if (i == fPKG) vPkg = _aline[i].trim();
				else if (i == fCATEGORY) vCat = _aline[i].trim();
				else if (i == fPRICE) vPrice = _aline[i].trim();
				else if (i == fBARCODE) vBarcode = _aline[i].trim();
				
			}
					
			//get Category Code if applicable
			iNewProdCode = mDbHelper.manage_Category(vCat, 0, 0);
			
			// vTemp is escaped for SQL before the brand fallback below. For name "" and brand
			// "Acme", vName becomes "Acme" and vBrand "", but the lookup still searches for an
			// empty name.
			String vTemp = vName.replaceAll("'", "''");
			
			// if name is blank use the brand as name
			vNameBrand = vName;
			vBrandName = vName;
			if (vName.length() == 0){
				vName = vBrand;
				vBrand = "";
			}
			// For name "Milk" and brand "Acme", vNameBrand is "Milk, Acme" and vBrandName is "Acme
			// Milk". The by-name lookup below rewrites vBrandName as "Acme, Milk".
			if (vBrand.length () == 0) {
				vNameBrand = vName.trim();				
				vBrandName = vName.trim();				

			} else {
				vNameBrand = vName.trim() + ", " + vBrand;
				vBrandName = vBrand.trim() + " " + vName;
				
			}
			
			int iProdCode = 0;
			// A non-empty ID is converted with rInt. If the ID is missing or converts to 0, the
			// product is looked up by name instead.
			if (vID.length() > 0 ) iProdCode = mDbHelper.rInt(vID);
			

			if (iProdCode == 0) {
				//find prod code by name (and brand)
				String prod_Select_q = "select _id from products where prod_name like '" + vTemp + "'";
				// Brand narrows the lookup only when the BRAND header mapped to a column after the
				// first and the row has a brand.
				if (fBRAND > 0 && vBrand.length() > 0) {
					prod_Select_q = prod_Select_q + " and prod_brand = '" + vBrand.replaceAll("'", "''") + "'";
					vNameBrand = vName.trim() + ", " + vBrand; 
					vBrandName  = vBrand.trim() + ", " + vName; 
				}
				iProdCode = mDbHelper.dbio_ret_int(prod_Select_q);

			}
			
			// If the update reports failure, the row is inserted using the product code that was
			// found.
			if (iProdCode > 0) {
				if (mDbHelper.update_product_import(fNAME, fBRAND, fSIZE, fCATEGORY, fPRICE, fPKG, fBARCODE, iProdCode, vName, vBrand, vSize, iNewProdCode, 
						vPrice, vPkg, vBarcode, vNameBrand, vBrandName)) {
					vUpd++;
					return true;
				} else  {
					if (insertProducts (iProdCode)) return true;					
				}
				
			} else {
				//insert new product
				if (insertProducts (0))
					return true;
			}
			return false;
		} else {
			vFmt++;
			return false;
		}
	}

	private void left_button() {

		exit_module();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, HELP, 0, "Help");

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int panel, MenuItem item) {

		switch (item.getItemId()) {

		case HELP:
			menu_help();
			break;

		}
		return false;
	}

	public void prepFileWrite() {

		// The GTRACKER folder sits at the root of external storage and is created when missing.
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + GTRACKER_DIR);
		// create directory if doesn't exist
		if (!dir.exists())
			dir.mkdirs();

		File file = new File(dir, PROD_FILE);

		try {
			// FileWriter truncates any existing products.csv. If opening fails, writer is cleared
			// and the export does not start.
			writer = new FileWriter(file);
		} catch (IOException e) {
			writer = null;
			e.printStackTrace();
		}
	}

	/**
	 * Appends one line ending in CRLF. Empty strings are dropped, and writer must already be open
	 * from prepFileWrite.
	 */
	private void flush (String trans) {
		
		if (trans.length() == 0) return;
		
		String s = trans + "\r\n";

		try {
			writer.append(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * manage_Products is given the row fields plus fixed defaults. A return above 0 counts as an
	 * insert; otherwise the row's brand, name and size are added to vErrString.
	 */
	private boolean insertProducts (int prodCode) {
		
    	int rc = mDbHelper.manage_Products ( prodCode, vBarcode, vBrand, vName, vSize, "", vNameBrand, vBrandName, vCat, 
    			vCat, 0, 0,
    			vPrice, "0", "0", "0", "0",
    			"0", "0", "", "", "",
    			"", "", "", "", "",
    			"", "", "", "", "",
    			"", "", "", "", "",
    			"", "", "", "", "",
    			"", "", "", "", "",
    			"", "", "", "", "",
    			"", "", "", "1", "",
    			"", vPkg, "", 0, "",
    			"X", "", "", "", "",
    			"", "", "", "", "",
    			"", "", "V",
    			0, "", "", "", "",
    			"", "", "", "", "",
    			"", "", "");
    	if (rc > 0) {
    		vAdd++;
    		vRecs++;
    		return true;
    	} else  { 
			vErr++;
			vErrString += "\n" + vBrand + ", " + vName + ", " + vSize; 
    		return false;
    	}
    	
	}

	private void menu_help() {

		Intent intent = new Intent(this, help.class);
		intent.putExtra("HHOW", 1);
		intent.putExtra("HFILE", "h_importprod");
		intent.putExtra("HTITLE", "Product Import/Export");
		startActivityForResult(intent, HELP_RETURN);
	}

   /**
    * The alert is started without waiting for a result and the activity then finishes, so every
    * caller ends the module.
    */
   private void showMess (String mess) {

	    	Intent intent1 = new Intent(this, zalert.class);
	    	intent1.putExtra("alert_how", 5);
	    	intent1.putExtra("alert_string", mess); 
	    	startActivity(intent1); 
			exit_module();
	    	
	    }
	

	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageAvail() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Back finishes the activity with RESULT_OK. False is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exit_module();

			return false;
		}
		return false;

	}


	private void message(String message) {
		mDbHelper.message(message);
	}

	private void exit_module() {

		// Always returns RESULT_OK with an empty bundle, whether the user finished or cancelled.
		Bundle bundle = new Bundle();

		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);

		finish();
	}

	private void popup_module(int returnTO, String title, String[] array,
			String value) {
		// Show a Dialog Popup to User ~ Select from list
		mDbHelper.write_context(this);
		Intent intent = new Intent(this, Utilities_popup.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("DATA_ARRAY", array);
		intent.putExtra("DEFAULT", value);
		intent.putExtra("MODULE", 403);
		intent.putExtra("RETURNTO", returnTO);
		startActivity(intent);
	}

	/**
	 * pos is the zero-based list position, so adding one lines it up with the option numbers.
	 */
	protected void popup_return(int returnTo, int pos, String value) {

		// go to return location
		if (returnTo == RET_OPTIONS) setOptions (pos+1, value);
		
	}
			
	private void right_button() {
	}
	
	
	 /**
	  * filepath is the vLOADFILE chosen in the file picker. All counters it updates are fields of
	  * the outer activity.
	  */
	 private class importProductsGTasync extends AsyncTask<String, Void, Boolean> {
        
		String UTF8 = "utf8";
		int BUFFER_SIZE = 8192;
		private BufferedReader buf;
		String filepath; 
		
		public importProductsGTasync(String filepath) {
			this.filepath = filepath;
    	}
		
		@Override
        protected void onPreExecute() {
        	pbBar.setVisibility(View.VISIBLE);   
        	tvTitle2.setText("Please Wait!");
        	
        }
        
		@Override
        protected Boolean  doInBackground(String... params) {
			
			try { 
				
				File sourceFile = new File(filepath);
				
				File newFile = sourceFile;

				FileInputStream is = new FileInputStream(newFile);
						              
				// The file is read as UTF-8 through an 8192-character buffer.
				buf = new BufferedReader(new InputStreamReader(is, UTF8), BUFFER_SIZE);
						        
				String line = new String();
				
				while ((line = buf.readLine()) != null) {
					// Empty lines are skipped before counting, so load_product's empty check only
					// catches comma-only lines.
					if (line.length() == 0) continue;
					vRead++;
					if (!load_product(line)) {
						//error occurred	
						if (vFmt > 10 || vErr > 10) {
							return false;
						}
					} else 
						vLoad++;
				}
				
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
		
			} catch (IOException e) {
				mDbHelper.log(bfDEBUG, "ioexception");
				e.printStackTrace();
			}

			return true;
        }

	 
        @Override
        protected void onPostExecute(Boolean result) {
               pbBar.setVisibility(View.INVISIBLE);

              if (result) { 
           	   tvTitle2.setText(vLoad + " products loaded!\n" + vAdd + " added!\n" + vUpd + " updated!\n" + vErr + " errors!");
              } else {
            	   tvTitle2.setText(vLoad + " products loaded!\n" + vAdd + " added!\n" + vUpd + " updated!\n" + vErr + " errors!\nAborted due to too many errors!");
                   tvErrors.setText(vErrors);
              }
        }
 
 }
	 
	 private class exportProductsGTasync extends AsyncTask<String, Void, Boolean> {
	        
			
			@Override
	        protected void onPreExecute() {
	        	pbBar.setVisibility(View.VISIBLE);   
	        	tvTitle2.setText("Please Wait!");
	        	
	        }
	        
			@Override
	        protected Boolean  doInBackground(String... params) {
	        	  
				// export products
		        vRecs = 0;
		        // This is an inner join on the category, so a product whose prod_category matches
		        // no lcat row is not exported.
		        myCursor = mDbHelper.dbio_rselect("select  products._id, prod_name, prod_brand, " +
		        							"prod_size, prod_pkg, lcat_category," +
		        							"price,prod_barcode from " +
		        							"products, lcat where prod_category = lcat._id " +
		        							" order by " + vORDERBY);
		        if (myCursor.moveToFirst())       {
		           // The header names match those load_product looks for, so an exported file can
		           // be imported again. Its ID column lets the import update the same products. No
		           // header is written when there are no products.
		           flush ("\"ID\",\"NAME\",\"BRAND\",\"SIZE\",\"PACKAGE\",\"CATEGORY\",\"PRICE\",\"BARCODE\"");
		           do   {
		      
		              	 String trans = "";
		              	 
		                 // ID is written unquoted and every other field quoted. A space follows
		                 // the closing quote of the barcode.
		                 trans = myCursor.getString(0)
		                		 + ",\"" + prep(myCursor.getString(1)) 
		                		 + "\",\"" + prep(myCursor.getString(2))
		                		 + "\",\"" + prep(myCursor.getString(3)) 
		                		 + "\",\"" + prep(myCursor.getString(4)) 
		                		 + "\",\"" + prep(myCursor.getString(5)) 
		                		 + "\",\"" + prepp(myCursor.getString(6)) 
		                		 + "\",\"" + prep(myCursor.getString(7)) + "\" ";
		                	
		               		  		                 
		                 flush (trans);
		              
		                 vRecs++;
		              } while (myCursor.moveToNext());
		              
		          } 
		        
		        try {	        	
		        	// The writer is closed once the rows are written. vSUCCESS is set to true on
		        	// every path, so onPostExecute always shows the exported count.
		        	writer.flush();
		        	writer.close();
		           
		          } catch (Exception e) {

					 e.printStackTrace();
					
				}
		        
		        vSUCCESS = true;
		        
				return vSUCCESS;
	        	
	        }

		 
	        @Override
	        protected void onPostExecute(Boolean result) {
	               pbBar.setVisibility(View.INVISIBLE);
	               if (result) tvTitle2.setText(vRecs + " products exported!");
	               else message ("Export failed!");
	        }
	 
	 }
	

}
