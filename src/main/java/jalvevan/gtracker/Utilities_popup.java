/*
 * Shows a list of strings passed in the starting Intent as a popup picker, with an optional text
 * field, add/edit button and extra button, and hands the choice back to the calling screen.
 * onCreate reads the extras and picks a database helper. It then either rebuilds the list through
 * popTop for the menu-bar layout, or calls initControls and then fillData directly. initControls
 * must run before fillData and onClicked, because it assigns etAddField and the button listeners.
 * Every outcome goes through return_to_class, which casts the shared static mCtx to the type
 * chosen by MODULE and calls its popup_return, and then through exit_module, which finishes with
 * RESULT_OK.
 */
package jalvevan.gtracker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class Utilities_popup extends Activity {

	private EditText etAddField;
	private boolean bfMODERN = false;
	/**
	 * Set from the CLASS extra and reset to 0 on each onCreate; the value 4 makes this popup reuse
	 * the Recipes helper instead of opening the singleton.
	 */
	private static int vCLASS;
	@SuppressLint("StaticFieldLeak")
	private static Context mCtx;
	/**
	 * Rows built by fillData, in the same order as the list positions that onClicked receives.
	 */
	ArrayList<PopupData> details;
	/**
	 * Raw item labels from DATA_ARRAY; popTop replaces it. Entries made of or starting with dashes
	 * become separators or headers in the adapter.
	 */
	private String[] vDATA;
	private String vDATA_DEFAULT = "", vTITLE = "", vSUBTITLE = "";
	/**
	 * vDATA_MODULE chooses the receiver in return_to_class, vRETURNTO is passed through as rec,
	 * and vCOLORS values 1, 2 and 3 pick category, store or shop colouring.
	 */
	private int vDATA_MODULE = 0, vRETURNTO = 1, vCOLORS = 1;
	@SuppressLint("StaticFieldLeak")
	private static myjdb mDbHelper;
	/**
	 * Compared against vPOSITION; POS_CENTER also sends onCreate through popTop's menu-bar branch.
	 */
	private final int POS_LEFT = 1, POS_RIGHT = 2, POS_CENTER = 3, POS_LCENTER = 11;
	/**
	 * Mode codes for popTop; the menu-bar branch is selected by POS_CENTER, not by a POP_
	 * constant.
	 */
	private final int POP_SET = 0, POP_COOKING = 11;
	private final String SO_COOK_RECIPE = "Recipes", SO_COOK_MENUS = "Menus", SO_SETTINGS = "Settings";
	ListView myListView;
	private String BTN_TEXT = "", vADD_TEXT = "", vBTN_TEXT = "", vBTN_MISC_TEXT = ""	;
	/**
	 * bfRetCan is set only by a negative COLORS extra and makes Cancel report the default back.
	 */
	private boolean bfDialogMode = true, bfAddEdit = false, bfMiscBtn = false, bfRadio = false, bfRetCan = false, bfAddField = false;
	/**
	 * vPOSITION 0 means a plain titled list; vRBSize is measured lazily from the first rendered
	 * row; vDEFAULT_POS is the list index of the default entry.
	 */
	private int vPOSITION = 0, vRBSize = 0, vDEFAULT_POS = 0, vFONT = Shop.vFONTTB + 3;
	protected Utilities utils;
	private boolean bfWhite = false;
	/**
	 * Scratch field the adapter overwrites for each row it renders.
	 */
	String v_name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    utils = new Utilities(this);
	    
		// With no extras, all fields keep their declared defaults and vDATA stays null.
		Bundle bundle = getIntent().getExtras();
		
		// "Add/Edit" is the default label and also the marker used below to tell whether BTNTEXT
		// replaced it.
		BTN_TEXT = "Add/Edit";
		vADD_TEXT = BTN_TEXT;
		vBTN_TEXT = vADD_TEXT;
		vCLASS = 0;
		
        if (bundle != null) {
        	
        	vCLASS = bundle.getInt("CLASS");
        	vDATA_DEFAULT = utils.vS(bundle.getString("DEFAULT"));
        	vDATA_MODULE = bundle.getInt("MODULE");
        	vRETURNTO = bundle.getInt("RETURNTO");
        	vCOLORS = bundle.getInt("COLORS");
        	
        	if (vCOLORS < 0) {  // negative value also returns the default on cancel
        		vCOLORS = 1;
        		bfRetCan = true;
        	}
        	
        	vTITLE = utils.vS(bundle.getString("TITLE"));
        	vSUBTITLE = utils.vS(bundle.getString("SUBTITLE"));
        	vDATA = bundle.getStringArray("DATA_ARRAY");
        	bfAddEdit = bundle.getBoolean("ADDEDIT");
        	String testv = utils.vS(bundle.getString("BTNTEXT"));
        	if (testv != null && testv.length() > 0)
        		vBTN_TEXT = testv;
        	
        	bfMiscBtn = bundle.getBoolean("MISCBTN");
        	testv = utils.vS(bundle.getString("MISCBTNTEXT"));
        	if (testv != null && testv.length() > 0)
        		vBTN_MISC_TEXT = testv;
        	
        	bfDialogMode = bundle.getBoolean("DIALOG");
        	bfRadio = bundle.getBoolean("RADIOBTN");
        	bfAddField = bundle.getBoolean("ADDFIELD");
        	
        	testv = utils.vS(bundle.getString("ADDFIELDTEXT"));
        	
        	// MATERIAL_DESIGN doubles as the window position code; zero or negative values leave
        	// vPOSITION at 0.
        	int testv2 = bundle.getInt("MATERIAL_DESIGN");
        	
        	if (testv2 > 0)
        		vPOSITION = testv2;
        	
        	if (testv != null && testv.length() > 0)
        		vADD_TEXT = testv;
        	
        	// Radio indicators need a default entry to mark, so they are turned off when DEFAULT
        	// is empty.
        	if (vDATA_DEFAULT.length() == 0)
        		bfRadio = false;
        	
        	// When the add field is shown and the caller kept the default label, the button reads
        	// "Save" instead of "Add/Edit".
        	if (bfAddField && vBTN_TEXT.equals(BTN_TEXT))
        		vBTN_TEXT = "Save";
        	
        	if (vDATA_DEFAULT == null)
        		vDATA_DEFAULT = "";
        }
        
        // Class 4 borrows the Recipes helper as is; every other class gets the shared instance and
        // opens it.
        if (vCLASS == 4) {
        	mDbHelper = Recipes.mDbHelper;
        }
        else {
        	mDbHelper = myjdb.getInstance(getApplicationContext());
        
        	mDbHelper.open();
        }
        
        // The theme is applied before setContentView so that it affects the inflated layout.
        if (bfDialogMode)
        	super.setTheme(android.R.style.Theme);
        
       	setContentView(R.layout.utils_popup);
       	// Later casts in return_to_class assume this context is an instance of the class that
       	// MODULE names.
       	mCtx = mDbHelper.get_context();
        
       	// popTop rebuilds vDATA and then calls initControls and fillData itself.
       	if (vPOSITION == POS_CENTER) {
       		
       		popTop(vPOSITION);
       	}
       	else {
       		
       		initControls();
       		fillData();
       	}
	}
	
	//---------------------------------------------------------------
	
	private void initControls() {
		
		// A first colour of -1 selects a white list; bfWhite then makes the adapter draw row text
		// in black.
		int[] colorsFromDB = mDbHelper.getColors(1, 1);
    	if (colorsFromDB[0] == -1) { 
    		bfWhite = true;
    		findViewById(R.id.myListView).setBackgroundColor(Color.WHITE);
    	}
    	
    	TextView surveyTitle = findViewById(R.id.btnTitle);
    	surveyTitle.setText(vTITLE);
    	surveyTitle.setTextSize(vFONT);
    	
    	TextView surveySubTitle = findViewById(R.id.tvSubTitle);
    	surveySubTitle.setText(vSUBTITLE);
    	
    	// Positioned dialogs drop the title bar.
    	if (vPOSITION > 0)
    		findViewById(R.id.llTitle).setVisibility(View.GONE);
    	
    	TextView tvEdit = findViewById(R.id.tvAddField);
    	
    	etAddField = findViewById(R.id.etAddField);
    	
    	if (vDATA_DEFAULT.length() > 0)
    		etAddField.setText(vDATA_DEFAULT);
    	
    	if (bfAddField)
    		findViewById(R.id.llAddField).setVisibility(View.VISIBLE);
    	
    	// vADD_TEXT starts as "Add/Edit", so this label shows that text unless ADDFIELDTEXT
    	// replaced it.
    	if (vADD_TEXT.length() > 0) {
    		tvEdit.setVisibility(View.VISIBLE);
    		tvEdit.setText(vADD_TEXT);
    	}
    	
		Button myBtn = findViewById(R.id.btnCancel);
		//noinspection Convert2Lambda
		myBtn.setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View v) {
        		
        		// With bfRetCan, Cancel reports the default index and text before closing;
        		// otherwise the caller gets no popup_return call.
        		if (bfRetCan)
        			return_to_class(vDATA_MODULE, vRETURNTO, vDEFAULT_POS, vDATA_DEFAULT);
        		
        		exit_module();
        	}
        });
		
    	myBtn = findViewById(R.id.btnAddEdit);
    	//noinspection Convert2Lambda
    	myBtn.setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View v) {
        		// With the add field, the typed text is returned with record 0; otherwise record
        		// -1 and an empty string signal a plain add/edit request.
        		if (bfAddField) {
        			String s = etAddField.getText().toString();
        			return_to_class(vDATA_MODULE, vRETURNTO, 0, s);
        		}
        		else
        			return_to_class(vDATA_MODULE, vRETURNTO, -1, "");
        		
        		exit_module();
        	}
        });
    	
    	if (bfAddEdit)
    		myBtn.setVisibility(View.VISIBLE);
    	
    	if (vBTN_TEXT.length() > 0)
    		myBtn.setText(vBTN_TEXT);
    	
    	myBtn = findViewById(R.id.btnMisc);
    	//noinspection Convert2Lambda
    	myBtn.setOnClickListener(new View.OnClickListener() {
			
        	public void onClick(View v) {
        		// The misc button is reported as record -9.
        		return_to_class(vDATA_MODULE, vRETURNTO, -9, "");
        		exit_module();
        	}
        });
    	
    	if (bfMiscBtn)
    		myBtn.setVisibility(View.VISIBLE);
    	
    	if (vBTN_MISC_TEXT.length() > 0)
    		myBtn.setText(vBTN_MISC_TEXT);
    	
    	// Sizing only applies to positioned dialogs and iterates vDATA, so it needs a non-null
    	// array.
    	if (vPOSITION > 0) { // Resize the dialog box to fit the longest entry
    		
    		TextView sText = findViewById(R.id.tvSize);
    		
    		// Entries containing four dashes are skipped, and an eight-character floor applies.
    		// For {"Milk","Frozen vegetables"}, longest becomes "Frozen vegetables" (17
    		// characters).
    		String longest = "XXXXXXXX", comp;
    		int bgIndex = 8, ln;
    		for (int i=0; i<vDATA.length; i++) {
    			if ( ! vDATA[i].matches(".*----.*")) {
    				
    				ln = vDATA[i].length();
    				if (ln > bgIndex) {
    					longest = vDATA[i];
    					bgIndex = ln;
    				}
    			}
    		}
    		
    		comp = longest + "AA";  //cushion
    		
    		// Measured with a font three points larger than the rows, to add slack.
    		sText.setTextSize(vFONT + 3);
    		
    		Rect bounds = new Rect();
    		Paint textPaint = sText.getPaint();
    		textPaint.getTextBounds(comp, 0, comp.length(), bounds);
    		int h = 0 + bounds.height();
    		int w = 0 + bounds.width();
    		
    		// tvSize is made visible only for lists with fewer than 12 entries.
    		if (vDATA.length < 12)
    			sText.setVisibility(View.VISIBLE);    // Size Dialog Here
    		
    		// Takes the larger of the text's height and width, clamped to 500..1500 pixels. A
    		// 620-pixel width stays 620, and a 300-pixel width becomes 500.
    		int sizeW = h;
    		
    		if (h <= w)
    			sizeW = w;
    		
    		if (sizeW > 1500)
    			sizeW = 1500;
    		
    		if (sizeW < 500)  // minimum width
    			sizeW = 500;
    		
    		//----- Set the width and height of the dialog:
    		
    		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = sizeW;
            lp.height = LayoutParams.WRAP_CONTENT;
            
            // Position codes other than these four leave the window gravity unchanged.
            if (vPOSITION == POS_LEFT)
            	lp.gravity = Gravity.TOP | Gravity.START;
            else if (vPOSITION == POS_RIGHT)
            	lp.gravity = Gravity.TOP | Gravity.END;
            else if (vPOSITION == POS_CENTER)
            	lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            else if (vPOSITION == POS_LCENTER)
            	lp.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
            
            this.getWindow().setAttributes(lp);
            
            //----- Make button linear width match size:
            
            LinearLayout llButtons = findViewById(R.id.llButtons);
            // sizeW is reduced in place, so the button row is 30 pixels narrower than the window
            // (620 gives 590).
            LinearLayout.LayoutParams lpBtns = new LinearLayout.LayoutParams(sizeW -= 30, LayoutParams.WRAP_CONTENT);
            llButtons.setLayoutParams(lpBtns);
            
            // Positioned dialogs never show radio indicators, whatever RADIOBTN said.
            bfRadio = false;
    	}
	}
	
	//---------------------------------------------------------------
	
	private void fillData() {
		
	    details = new ArrayList<>();
	    
	    //---------------------------------------------------------------
	    
	    String st = "";
	    
	    // j ends as the index of the last entry equal to the default, or 0 when none matches.
	    int j = 0;
	    for (int i=0; i<vDATA.length; i++) {
	    	
	    	st = vDATA[i];
	    	
	    	// Null entries are skipped and get no row.
	    	if (st != null) {
	    		
	    		if (vDATA_DEFAULT.length() > 0 && vDATA[i].equals(vDATA_DEFAULT))
	    			j = i;
	    		
	    		PopupData data = new PopupData();
	    		data.setName(vDATA[i]);
	    		details.add(data);
	    	}
	    }
	    
	    //---------------------------------------------------------------
	    
	    myListView = findViewById(R.id.myListView);
	    
	    CustomAdapter customAdapter = new CustomAdapter(details, this);
	    
	    myListView.setAdapter(customAdapter);
	    
	    // Scrolls so that the default entry is visible.
	    myListView.setSelection(j);
	    
	    myListView.setDivider(null);
	    myListView.setDividerHeight(0);
	    
	    if (vPOSITION > 0)
	    	myListView.setDivider(null);
	    
	    // Used by Cancel when bfRetCan is set.
	    vDEFAULT_POS = j;
	    
	    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	public void onItemClick(AdapterView<?> parent, View myView, int position, long id) {
	    		onClicked(myView, position, id);
	    	}
	    });
	}
	
	//-------------------------------------------------------------------------
	
	public void onClicked(View myView, int n, long id) {
    	
    	// n is the list position, which indexes details directly.
    	String lname = details.get(n).getName();
    	
    	String s = etAddField.getText().toString();
    	// Relies on etAddField having been assigned by initControls.
    	if (bfAddField && bfAddEdit==false && s.length() > 0)   // Text typed in the add field overrides the clicked item
    		lname = s;
    	
    	// "Cooking" opens a sub-list in this same activity instead of returning.
    	if (lname.equals("Cooking")) {
    		popTop(POP_COOKING);
    		return;
    	}
    	
    	// The settings sub-list opens only when bfMODERN is true.
    	if (bfMODERN && lname.equals("Settings")) {
    		popTop(POP_SET);
    		return;
    	}
    	
    	// Rows labelled "dheader" ignore clicks.
    	if (lname.equals("dheader"))
    		return;
    	
    	// Returns the position and label, then closes the popup.
    	return_to_class(vDATA_MODULE, vRETURNTO, n, lname);
		
		exit_module();
	}
	
	//---------------------------------------------------------------
	
	ArrayList<String> vOPTIONS = new ArrayList<>();
	
	@SuppressWarnings("UnusedAssignment")
	void popTop(int what) {
		
		// Cleared on each call, so a sub-list replaces the previous entries rather than adding to
		// them.
		vOPTIONS.clear();
		
		if (what == POP_SET) {
			
			Collections.addAll(vOPTIONS, Constants.SUB_TAB_SETTINGS);
		}
		
		else if (what == POS_CENTER) {  // main menu bar: Menus and Recipes collapse into one Cooking item
			
			String s = "";
			int bfADD = 0;
			
			for (int i=0; i<vDATA.length; i++) {
				
				s = vDATA[i];
				
				// For example, {"Shop","Menus","Recipes","Settings"} becomes {"Shop","Cooking"}.
				if (s.equals("Settings") || s.equals("Help") || s.equals("Exit") || s.equals("History") || s.equals("Options") || s.equals("More")) continue; // ignore
				
				else if (s.equals("Menus") || s.equals("Recipes")) {
					if (bfADD == 0) {  // Only show one Cooking item
						vOPTIONS.add("Cooking");
						bfADD = 1;
					}
					continue;
				}
				
				vOPTIONS.add(s);
			}
		}

		else if (what == POP_COOKING) {
			vOPTIONS.add (SO_COOK_MENUS);
			vOPTIONS.add (SO_COOK_RECIPE);
		}
		
		// The presized array is filled in place by toArray.
		vDATA = new String[vOPTIONS.size()];
		vDATA = vOPTIONS.toArray(vDATA);
		
		initControls();
		fillData();
    }
    
    //----------------------------------------------------------------------

	private class PopupData {

	    String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
	
	//-------------------------------------------------------------------------
	
	private class CustomAdapter extends BaseAdapter {

	    private ArrayList<PopupData> v_data;
	    Context v_ctx;
	    
		CustomAdapter(ArrayList<PopupData> data, Context ctx) {
	        v_data = data;
	        v_ctx = ctx;
	    }
	    
	    public int getCount() {	return v_data.size();}

	    public Object getItem(int position) { return v_data.get(position); }
	    
	    /**
	     * The id is simply the position, matching the index onClicked uses.
	     */
	    public long getItemId(int position) { return position;}

	    public View getView(final int position, View convertView, ViewGroup parent) {

	        // A layout is inflated only when there is no recycled view.
	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) v_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.utils_popup_row, parent, false);
	        }

	        PopupData data = v_data.get(position);

	        v_name = data.name;
	        
	        if (vPOSITION > 0) { // This view is for dialogs. Need to make some background view sections blank
	        	
	        	convertView.findViewById(R.id.tvSeparator).setVisibility(View.GONE);
	        	convertView.findViewById(R.id.tvHeightPad1).setVisibility(View.VISIBLE);
	        	convertView.findViewById(R.id.tvHeightPad2).setVisibility(View.VISIBLE);
	        }
	        //-------------------------------------------------------------------------------------------
	        
	        TextView cName = convertView.findViewById(R.id.tvName);
	        
	        ImageView radioButton = convertView.findViewById(R.id.radioButton1);
			
			TextView tvSep = convertView.findViewById(R.id.tvSeparator);
			
			TextView tvHead = convertView.findViewById(R.id.tvHeader);
			
	        LinearLayout llButton = convertView.findViewById(R.id.llList);
	        LinearLayout llList = convertView.findViewById(R.id.llHeader);
	        // The variable llList holds the header layout (R.id.llHeader), while llButton holds
	        // R.id.llList; headers swallow clicks so that they never reach onItemClick.
	        llList.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Header rows consume clicks without action
				}
			});
	        
	        cName.setTextSize(vFONT);
	        tvHead.setTextSize(vFONT - 4);
	        
	        // Reset for every row because a recycled view may have been a header or separator.
	        cName.setVisibility(View.VISIBLE);
	        cName.setBackgroundColor(0);
	        if (bfWhite) {
	        	cName.setTextColor(Color.BLACK);
	        	tvHead.setTextColor(Color.BLACK);
	        }
	        else {
	        	cName.setTextColor(Color.WHITE);
	        	tvHead.setTextColor(Color.WHITE);
	        }
	        cName.setText(v_name);
	        
	        tvSep.setVisibility(View.GONE);
	        llButton.setVisibility(View.VISIBLE);
	        llList.setVisibility(View.GONE);
	        
	        //------------------------------------------
	        
	        if (v_name.equals("----------")) {
	        	tvSep.setVisibility(View.VISIBLE);
	        	llButton.setVisibility(View.GONE);
	        }
	        else if (v_name.matches("----.*")) { // Header row: strip the leading dashes
	        	v_name = v_name.substring(4);
	        	llList.setVisibility(View.VISIBLE);
	        	tvHead.setText(v_name);
	        	llButton.setVisibility(View.GONE);
	        }
	        
	        //------------------------------------------
	        
	        if (vRBSize == 0) {
	        	
	        	cName.measure(0, 0);
	        	vRBSize = cName.getMeasuredHeight();
	        }
	        
	        // INVISIBLE keeps the icon's space, so labels stay aligned.
	        if ( ! bfRadio)
	        	radioButton.setVisibility(View.INVISIBLE);
	        
	        // Compares the label after any header dashes are stripped.
	        if (v_name.equals(vDATA_DEFAULT)) 
	        	scale_radio_btn(radioButton, R.drawable.btn_radio_on, vRBSize);
	        else
	        	 scale_radio_btn(radioButton, R.drawable.btn_radio_off, vRBSize);
	        
	        //---------------------------------------------
	        
	        int[] colors = {0};
	        
	        // colors starts as {0}, so nothing is coloured unless a lookup returns a negative
	        // first value. Category colours are fetched only when dbl_category is nonzero.
	        if (vCOLORS == 1 || vCOLORS == 2 || vCOLORS == 3) {
	        	
	        	if (vCOLORS == 1) {
	        		
	        		if (mDbHelper.dbl_category(v_name) != 0)
	        			colors = mDbHelper.dbio_getCatColors(v_name);
	            }
	        	else if (vCOLORS == 3){
	        		colors = mDbHelper.dbio_getShopColors(v_name);
	            }
	        	else {
	        		colors = mDbHelper.dbio_getStoreColors(v_name);
	        	}
	        	
	        	if (colors.length > 0 && colors[0] < 0) {
		        	
	        		// Uses the first three returned values; the text colour is black.
	        		utils.setFieldColor(cName, Color.BLACK, colors[0], colors[1], colors[2]);
		        }
	        }
	        
	        return convertView;
	    }
	    
	}   //   End of CustomAdapter class ---------------------------------------------------------------
	
	//-------------------------------------------------------------------------
	
	public void exit_module() {
		
		Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();   
	}
	
	//-------------------------------------------------------------------------
	
	// Routes the result to the calling class.
	
	private static void return_to_class(int class_fm, int rec, int record, String rString) {
	
		switch (class_fm) {

			case 1:
				
				Shop ce = (Shop) mCtx;
				ce.popup_return(rec, record, rString);
				break;
				
			case 2:
				
				Inventory ci = (Inventory) mCtx;
				ci.popup_return(rec, record, rString);
				break;
				
			case 3:
				
				Menus cm = (Menus) mCtx;
				cm.popup_return(rec, record, rString);
				break;
				
			case 4:
				
				Recipes rp = (Recipes) mCtx;
				rp.popup_return(rec, record, rString);
				break;
				
			case 5:
				
				Coupons cp = (Coupons) mCtx;
				cp.popup_return(rec, record, rString);
				break;
				
			case 7:
				
				Tasks ct = (Tasks) mCtx;
				ct.popup_return(rec, record, rString);
				break;
				
			case 8:
				
				History ch = (History) mCtx;
				ch.popup_return(rec, record, rString);
				break;
				
			case 9:
				
				More cv = (More) mCtx;
				cv.popup_return(rec, record, rString);
				break;
				
			case 10:
				
				More cvo = (More) mCtx;
				cvo.popup_return(rec, record, rString);
				break;
				
			case 11:
				
				Settings cvg = (Settings) mCtx;
				cvg.popup_return(rec, record, rString);
				break;
				
			case 12:
				
				More cvb = (More) mCtx;
				cvb.popup_return(rec, record, rString);
				break;
				
			case 13:
				
				shop_edit sc = (shop_edit) mCtx;
				sc.popup_return(rec, record, rString);
				break;
				
			case 14:
				
				shop_popup_stock sp = (shop_popup_stock) mCtx;
				sp.popup_return(rec, record, rString);
				break;
				
			case 15:
				
				shop_edit sz = (shop_edit) mCtx;
				sz.popup_return(rec, record, rString);
				break;
				
			case 19:
				
				setup_buddy sb = (setup_buddy) mCtx;
				sb.popup_return(rec, record, rString);
				break;
				
			case 20:
				
				setup_lnotes sl = (setup_lnotes) mCtx;
				sl.popup_return(rec, record, rString);
				break;
				
			case 21:
				
				setup_product sp2 = (setup_product) mCtx;
				sp2.popup_return(rec, record, rString);
				break;
				
			case 22:
				
				setup_product_catalog sz1 = (setup_product_catalog) mCtx;
				sz1.popup_return(rec, record, rString);
				break;
				
			case 23:
				
				setup_laisle sz7 = (setup_laisle) mCtx;
				sz7.popup_return(rec, record, rString);
				break;
				
			case 24:
				
				setup_lshop sz2 = (setup_lshop) mCtx;
				sz2.popup_return(rec, record, rString);
				break;
				
			case 27:
				
				setup_lcat sz3 = (setup_lcat) mCtx;
				sz3.popup_return(rec, record, rString);
				break;
				
			case 28:
				
				setup_lrecipe sz4 = (setup_lrecipe) mCtx;
				sz4.popup_return(rec, record, rString);
				break;
				
			case 29:
				
				setup_lmenu sz5 = (setup_lmenu) mCtx;
				sz5.popup_return(rec, record, rString);
				break;
				
			case 30:
				
				setup_ltasks sz6 = (setup_ltasks) mCtx;
				sz6.popup_return(rec, record, rString);
				break;
				
			case 31:
				
				setup_lcat_alter sz8 = (setup_lcat_alter) mCtx;
				sz8.popup_return(rec, record, rString);
				break;
				
			case 32:
				
				setup_lcat_alter_sort sz8a = (setup_lcat_alter_sort) mCtx;
				sz8a.popup_return(rec, record, rString);
				break;
				
			case 33:
				
				setup_lcat_alter_configure sz8b = (setup_lcat_alter_configure) mCtx;
				sz8b.popup_return(rec, record, rString);
				break;
				
			case 34:
				
				setup_lloc sz9 = (setup_lloc) mCtx;
				sz9.popup_return(rec, record, rString);
				break;
				
			case 35:
				
				setup_saved_lists sz10 = (setup_saved_lists) mCtx;
				sz10.popup_return(rec, record, rString);
				break;
				
			case 41:
				
				recipe_view rcv = (recipe_view) mCtx;
				rcv.popup_return(rec, record, rString);
				break;
				
			case 42:
				
				recipe_saved_lists r_zi = (recipe_saved_lists) mCtx;
				r_zi.popup_return(rec, record, rString);
				break;
				
			case 43:
				
				recipe_edit_header cri = (recipe_edit_header) mCtx;
				cri.popup_return(rec, record, rString);
				break;
				
			case 44:
				
				recipe_edit_ingredients cr2 = (recipe_edit_ingredients) mCtx;
				cr2.popup_return(rec, record, rString);
				break;
				
			case 45:
				
				recipe_get_recipe cr3 = (recipe_get_recipe) mCtx;
				cr3.popup_return(rec, record, rString);
				break;
				
			case 46:
				
				recipe_link_ingredients cr4 = (recipe_link_ingredients) mCtx;
				cr4.popup_return(rec, record, rString);
				break;
				
			case 47:
				
				coupons_link_prod c4 = (coupons_link_prod) mCtx;
				c4.popup_return(rec, record, rString);
				break;
				
			case 203:
				
				inventory_edit c2 = (inventory_edit) mCtx;
				c2.popup_return(rec, record, rString);
				break;
				
			case 205:
				
				coupons_edit ce2 = (coupons_edit) mCtx;
				ce2.popup_return(rec, record, rString);
				break;
				
			case 402:
				
				colorPickerActivity rcv2 = (colorPickerActivity) mCtx;
				rcv2.popup_return(rec, record, rString);
				break;
				
			case 403:
				importProducts irp = (importProducts) mCtx;
				irp.popup_return(rec, record, rString);
				break;
				
			case 401:
				
				recipe_public rcv23 = (recipe_public) mCtx;
				rcv23.popup_return(rec, record, rString);
				break;
				
			case 208:
				
				tasks_edit rcv24 = (tasks_edit) mCtx;
				rcv24.popup_return(rec, record, rString);
				break;
				
			case 210:
				
				Utilities_DragNdrop rcv25 = (Utilities_DragNdrop) mCtx;
				rcv25.popup_return(rec, record, rString);
				break;
				
			case 501:
				
				messages md2 = (messages) mCtx;
				md2.popup_return(rec, record, rString);
				break;
				
			case 51:
				
				menus_addmeal rcv27 = (menus_addmeal) mCtx;
				rcv27.popup_return(rec, record, rString);
				break;
				
			case 301:
				
				menus_load_list rcv28 = (menus_load_list) mCtx;
				rcv28.popup_return(rec, record, rString);
				break;

			case 39:

				history_edit hedit = (history_edit) mCtx;
				hedit.popup_return(rec, record, rString);
				break;
		}
	}
	
	/**
	 * Makes the icon a square of hsize pixels by editing its existing layout parameters, then sets
	 * the drawable.
	 */
	private void scale_radio_btn(ImageView v, int resId, int hsize) {
		
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.height = hsize;
	    layoutParams.width = hsize;
		
		v.setImageResource(resId);
	}
	
	//---------------------------------------------------------------

	// Quick logging helper
	
	@SuppressWarnings("unused")
	private void logmess(String m) {  String cn = "Utilities_popup";  Log.w("DEVLOG", cn + ": " + m); }
}
