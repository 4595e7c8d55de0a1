/*
 * Lets the user pick a background color, text color and gradient setting for a text field, shows
 * them live on a sample EditText, and returns the choice to the calling activity. onCreate reads
 * the starting colors and display flags from the intent extras, initControls hides panels and
 * wires the buttons, and fillData redraws the preview from the vBCOLOR, vTCOLOR, vGCOLOR and
 * vREVERSE fields that all handlers share. Handlers set vWHAT before a color is chosen so
 * changeColors knows whether it is the background or the text. Named color sets are saved and
 * loaded through a popup activity whose reply reaches popup_return, the reset confirmation comes
 * back through onActivityResult, and exit_module puts the three colors in the result intent and
 * finishes.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class colorPickerActivity extends Activity {

	private myjdb mDbHelper; //database
	private Utilities utils;		// utils

	private boolean bfProKey = false;

	
	private Button 
			
		btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn10,
		btnSave, btnReset, btnCancel, btnOptions;
	
	private Button btnGradient, btnReverse,
		btnBWhite, btnBBlack, btnBColor, 
		btnTWhite, btnTBlack, btnTColor;
	
	private TextView tvTitle;
	private EditText etText;

	
	/**
	 * Which color the next changeColors call sets, RET_BCOLOR for background or RET_TCOLOR for
	 * text; it must be set before any color is chosen.
	 */
	private int vWHAT = 0;
	private int RET_BCOLOR = 1, RET_TCOLOR = 2;
	/**
	 * Background color; small positive values such as 8, 9 and 10 pick a drawable in fillData,
	 * since opaque ARGB colors are negative ints (Color.WHITE is -1).
	 */
	private int vBCOLOR = Color.WHITE;
	private int vTCOLOR = Color.BLACK;
	/**
	 * Gradient setting, 0 meaning off; its sign carries the reverse direction, because fillData
	 * makes it positive and then multiplies it by vREVERSE.
	 */
	private int vGCOLOR = 0;
	/**
	 * Colors that exit_module compares against before refusing equal text and background; nothing
	 * here changes them from 0.
	 */
	private int vOBCOLOR = 0, vOTCOLOR = 0;
	private boolean bfFIELD = true;
	private boolean bfGRADIENT = false;		// use gradient color
	private int vHOW = 1;		// 1 - normal, 2 - use advanced, 3 - use standard
	private String vTITLE = "Color Selection";
	/**
	 * 1 or -1 picks the gradient direction; button_color sets it to 0, which makes fillData pass a
	 * gradient of 0.
	 */
	private int vREVERSE = 1;
	
	/**
	 * Codes sent to the popup as RETURNTO and matched in popup_return, while RESET_COLOR is the
	 * request code of the confirm dialog.
	 */
	private static final int RET_POP_OPTIONS = 1;
	private static final int RET_LOAD_LIST_GETNAME = 2;
	private static final int RET_SAVE_LIST_GETNAME = 3;
	private static final int RESET_COLOR = 5;

	private String SO_LOAD_LIST = "Load Colors";
	private String SO_SAVE_LIST = "Save Colors";
	private String SO_HELP = "Help";

	   @Override
	    public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);

	        // Shared database helper, opened before use; the save and load of named color sets go
	        // through it.
	        mDbHelper = myjdb.getInstance( getApplicationContext());
	        utils = new Utilities(this);
	        
			mDbHelper.open();		
		    requestWindowFeature(Window.FEATURE_NO_TITLE);		// no title on main screen

	        setContentView(R.layout.set_colors);

	        //get parameters
	        Bundle extras = getIntent().getExtras(); 
	        // getInt returns 0 for a missing key, so 0 is read as not given and the default stays,
	        // which means a color of exactly 0 cannot be passed in.
	        if (extras != null) {     
	            int vTEMP = extras.getInt("BCOLOR");  
	            if (vTEMP != 0) {vBCOLOR = vTEMP;}
	            vTEMP = extras.getInt("TCOLOR");  
	            if (vTEMP != 0) {vTCOLOR = vTEMP;}
	            vTEMP = extras.getInt("GCOLOR");  
	            if (vTEMP != 0) {vGCOLOR = vTEMP;}
	            // A negative gradient from the caller means reversed, e.g. GCOLOR -3 sets vREVERSE
	            // to -1 and fillData turns it into 3 * -1 = -3 again.
	            if (vGCOLOR < 0) {vREVERSE = -1;}
	             
	            vTEMP = extras.getInt("HOW");  
	            if (vTEMP != 0) {vHOW = vTEMP;}
	            
	            String vSTEMP = extras.getString("TITLE");
	            if (vSTEMP != null) {vTITLE = vSTEMP;}

	            // getBoolean defaults to false, so when extras exist but FIELD is absent the true
	            // default of bfFIELD is overwritten.
	            bfGRADIENT = extras.getBoolean("GRADIENT");
	            bfFIELD = extras.getBoolean("FIELD");
	            bfProKey = extras.getBoolean("PROKEY");
	        }

	        initControls();
	        fillData();
	    }


	  private void initControls() {

		// vHOW 1 leaves the layout as it is, 2 removes the standard options row, and 3 makes the
		// advanced row invisible while keeping its space.
		if (vHOW == 1) {vHOW = 1;} 
		else if (vHOW == 2) {
			findViewById(R.id.llStdOptions).setVisibility(LinearLayout.GONE);
		}
		else if (vHOW == 3) {findViewById(R.id.llAdvanced).setVisibility(LinearLayout.INVISIBLE);}

		if (bfGRADIENT == false) {findViewById(R.id.llGradient).setVisibility(LinearLayout.GONE);}
		// In single field mode the standard options row is removed whatever vHOW is.
		if (bfFIELD == true) {findViewById(R.id.llStdOptions).setVisibility(LinearLayout.GONE);}
		// The options button, which leads to saving and loading named sets, is made visible only
		// with PROKEY.
		if (bfProKey == true) {findViewById(R.id.btnOptions).setVisibility(View.VISIBLE);}
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etText = (EditText) findViewById(R.id.etText);

		btnOptions = (Button) this.findViewById(R.id.btnOptions);
		
		btnBBlack = (Button) this.findViewById(R.id.btnBBlack);
		btnBWhite = (Button) this.findViewById(R.id.btnBWhite);
		btnBColor = (Button) this.findViewById(R.id.btnBColor);
		
		btnTBlack = (Button) this.findViewById(R.id.btnTBlack);
		btnTWhite = (Button) this.findViewById(R.id.btnTWhite);
		btnTColor = (Button) this.findViewById(R.id.btnTColor);

		btnGradient = (Button) this.findViewById(R.id.btnGradient);
		btnReverse = (Button) this.findViewById(R.id.btnReverse);

		btn1 = (Button) this.findViewById(R.id.btn1);
		btn2 = (Button) this.findViewById(R.id.btn2);
		btn3 = (Button) this.findViewById(R.id.btn3);
		btn4 = (Button) this.findViewById(R.id.btn4);
		btn5 = (Button) this.findViewById(R.id.btn5);
		btn6 = (Button) this.findViewById(R.id.btn6);
		btn7 = (Button) this.findViewById(R.id.btn7);
		btn8 = (Button) this.findViewById(R.id.btn8);
		btn9 = (Button) this.findViewById(R.id.btn9);
		btn10 = (Button) this.findViewById(R.id.btn10);

		btnSave = (Button) this.findViewById(R.id.btnSave);
		btnReset = (Button) this.findViewById(R.id.btnReset);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);

		LinearLayout llMain = (LinearLayout) this.findViewById(R.id.main);
		
		  llMain.setBackgroundColor(Color.BLACK);
		  btn6.setBackgroundColor(Color.BLACK);
		  tvTitle.setText(vTITLE);
		
		
		
		btnOptions.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	runOptions();
            }});		

		btn1.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(1);
            }});		

		btn2.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(2);
            }});		

		btn3.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(3);
            }});		

		btn4.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(4);
            }});		

		btn5.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(5);
            }});		

		btn6.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(6);
            }});		

		btn7.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(7);
            }});		

		btn8.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v)    {   
		    	button_color(8);
		    }});		
		
		btn9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_color(9);
            }});		

		btn10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_color(10);
					}});		
		
		
		btnBBlack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_bblack();
			}});		
		
		btnBWhite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_bwhite();
			}});		
		
		btnBColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_bcolor();
			}});		
		
		
		btnTBlack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_tblack();
			}});		
		
		btnTWhite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_twhite();
			}});		
		
		btnTColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_tcolor();
			}});		
		

		btnGradient.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_gradient();
			}});		

		btnReverse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				button_reverse();
			}});		
		
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				exit_module(true);
			}});		
		
		btnReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				reset_colors(false);
			}});		

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)    {   
				exit_module(false);
			}});		
		
		
	  }

	  /**
	   * With false it only asks for confirmation; the zalert reply reaches onActivityResult, which
	   * calls back with true to zero all three colors and save them.
	   */
	  private void reset_colors(boolean btrue) {

		  if (btrue == false) {
			  
			Intent i = new Intent(this, zalert.class);
			i.putExtra("alert_how", 2);
			i.putExtra("alert_string", "Reset Colors?");
			startActivityForResult(i, RESET_COLOR);
		  }
		  else {
			  vBCOLOR = 0;
			  vTCOLOR = 0;
			  vGCOLOR = 0;
			  // Saving 0, 0, 0 passes the equal colors check in exit_module because both match the
			  // stored originals of 0.
			  exit_module(true);
		  }
	  }
	  
	  private void fillData() {				// fills screen variables

		// Positive values are drawable indexes, not ARGB colors, so the field gets a drawable
		// background and the text color is set alone.
		if (vBCOLOR > 0) {
	      Drawable colorBackground = null;

		  if (vBCOLOR == 8) {colorBackground = getResources().getDrawable(R.drawable.bg_dgreen);}
		  if (vBCOLOR == 9) {colorBackground = getResources().getDrawable(R.drawable.bg_lblue);}
		  else if (vBCOLOR == 10) {colorBackground = getResources().getDrawable(R.drawable.bg_gbag);}
		  
	      etText.setBackgroundDrawable(colorBackground);
	      
	      
		  // On the drawable backgrounds 8 and 9 an unset text color becomes white.
		  if ((vBCOLOR == 8) || (vBCOLOR == 9) ) {
			  if (vTCOLOR == 0) {vTCOLOR = Color.WHITE;}
		  }
		  etText.setTextColor(vTCOLOR);
	
		}
		else {
			// Strips any old sign and applies the current direction, e.g. vGCOLOR -1 with vREVERSE
			// 1 becomes 1, and with vREVERSE 0 becomes 0.
			if (vGCOLOR < 0) {vGCOLOR = (vGCOLOR) * -1;}
			vGCOLOR = vGCOLOR * vREVERSE;
			utils.setFieldColor( etText, Color.BLACK, vBCOLOR, vTCOLOR, vGCOLOR);
		}
		// Button looks are redrawn here so each caller of fillData gets them in step with the
		// fields.
		set_button_gradient_color();
		set_button_reverse_color();
		
		// One sample line for a single field, six lines otherwise, so the preview matches the
		// shape of the target.
		if (bfFIELD) {etText.setText("Test Text Line 1");}
		else {etText.setText("Test Text Line 1\nTest Text Line 2\nTest Text Line 3\nTest Text Line 4\nTest Text Line 5\nTest Text Line 6");}
	  }
	  

		  
	@Override  
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
	  
	    super.onActivityResult(requestCode, resultCode, intent);  
	    
		Bundle extras = null;

		// getString is called only to throw when the intent or its extras are null; the exception
		// is swallowed and extras then stays null.
		try {
				extras = intent.getExtras(); 
		        extras.getString("TRUE"); 
		}
		catch (Exception e) {}
	 
		if (requestCode == RESET_COLOR) {
			// A missing reply becomes an empty string, so only an explicit "true" leads to the
			// reset.
			String vSTEMP = (extras != null) ? extras.getString("TRUE") : "";
			if (vSTEMP.equals("true")) {reset_colors(true);}
		}
		
	 }
	
	/**
	 * Builds the three item menu and shows it in the popup; the choice comes back through
	 * popup_return to runOptions_pt2.
	 */
	private void runOptions() {
    	ArrayList<String> titles = new ArrayList<String>();
    	titles.clear();
    	titles.add(SO_LOAD_LIST);
    	titles.add(SO_SAVE_LIST);
    	titles.add(SO_HELP);
 
		String[] data_array = titles.toArray(new String[titles.size()]);
		popup_module(RET_POP_OPTIONS, "Select", data_array, "", -2, false, false, false);
	 }

	private void runOptions_pt2(String vSELECT) {
    	//what selected?
    	if (vSELECT.equals(SO_LOAD_LIST)) {load_colors();}	
    	else if (vSELECT.equals(SO_SAVE_LIST)){save_colors();}	
	}

	
    /**
     * Offers the distinct names already stored for type 9 rows, with an add field so a new name
     * can be typed.
     */
    private void save_colors() {
    	// get array of unique colors
		String[] list = mDbHelper.dbio_ret_string_array("distinct lcolors_misc1", "lcolors_misc1", "lcolors", " lcolors_type = 9" , "1", null);
		
    	//launch class
		popup_module(RET_SAVE_LIST_GETNAME, "Save Colors", list, "", 0, true, true, false);
	}
   
    private void save_colors_pt2(String vREPLY) {
    	
    	// An empty name is refused with a message and nothing is stored.
    	if (vREPLY.length() == 0) {message("Invalid name!");}		
    	else {
    		if (utils.hasQuote_DisplayError(this, "name", vREPLY)) {return;}

    		// The name is upshifted and trimmed, so a later load must give the same normalized
    		// name.
    		String vNAME = mDbHelper.upshift( vREPLY ).trim();
    		message("List Saved");

    		mDbHelper.save_colors(9, 0, vBCOLOR, vTCOLOR, vGCOLOR, vNAME);	
    	}
	}
   

    private void load_colors_pt2(String vREPLY) {
    	
    	if (vREPLY.length() == 0) {}		
    	else {
    		if (utils.hasQuote_DisplayError(this, "name", vREPLY)) {return;}

    		String vNAME = mDbHelper.upshift( vREPLY ).trim();

    		// getColors2 returns the background, text and gradient values in that order, which
    		// fillData then redraws.
    		int[] colors = mDbHelper.getColors2(9, 0, vNAME);
			vBCOLOR = colors[0];
			vTCOLOR = colors[1];
			vGCOLOR = colors[2];
    		
    		fillData();	
    	}
	}
   
    
/**
 * Offers the stored type 9 names without an add field, so only an existing set can be picked.
 */
private void load_colors() {
		
    	//get array of unique colors
		String[] list = mDbHelper.dbio_ret_string_array("distinct lcolors_misc1", 
				"lcolors_misc1", 
				"lcolors", 
				 " lcolors_type = 9" ,
				 "1",
				 null);

		//launch class
		popup_module(RET_LOAD_LIST_GETNAME, 
				 "Load Colors", 
				 list, 
				 "", 
				 0, 
				 false, false, false);
		
	}
   	
  	

	/**
	 * Toggles between off (0) and on (1); any other nonzero value also turns it off.
	 */
	private void button_gradient() {
		if (vGCOLOR == 0) {vGCOLOR = 1;}
		else {vGCOLOR = 0;}
		set_button_gradient_color();
		fillData();
	}
	
	/**
	 * A dark button means no gradient, a light one means gradient on.
	 */
	private void set_button_gradient_color() {
		if (vGCOLOR == 0) {
			btnGradient.setBackgroundResource(R.drawable.btn_change);
			btnGradient.setTextColor(Color.WHITE);
		}
		else {
			btnGradient.setBackgroundResource(R.drawable.btn_change_light);
			btnGradient.setTextColor(Color.BLACK);
		}
	}

	/**
	 * A light button means forward direction; reversed and the 0 set by button_color both show
	 * dark.
	 */
	private void set_button_reverse_color() {
		if (vREVERSE > 0) {
			btnReverse.setBackgroundResource(R.drawable.btn_change_light);
			btnReverse.setTextColor(Color.BLACK);
		}
		else {
			btnReverse.setBackgroundResource(R.drawable.btn_change);
			btnReverse.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Packs the title, choices, default and flags into extras for Utilities_popup; RADIOBTN is
	 * always true, and the entry prompt is sent only when ADDFIELD is set.
	 */
	private void popup_module(int returnTo,
								String vTITLE,
								String[] data_array,		// selection array
								String vDEFAULT,
								int COLOR,
								boolean ADDEDIT,
								boolean ADDFIELD,
								boolean vLOGICAL
								) {

        	mDbHelper.write_context(this);
        	Intent i = new Intent(this, Utilities_popup.class);
        	
        	i.putExtra("TITLE", vTITLE);
        	i.putExtra("DATA_ARRAY", data_array);
        	i.putExtra("DEFAULT", vDEFAULT);
        	i.putExtra("MODULE", 402);
        	i.putExtra("RETURNTO", returnTo);
        	i.putExtra("COLORS", COLOR);
        	i.putExtra("ADDEDIT", ADDEDIT);
        	i.putExtra("RADIOBTN", true);
        	if (ADDFIELD) {
        		i.putExtra("ADDFIELD", true);
        		i.putExtra("ADDFIELDTEXT", "Enter Name");
        	}
            // Started without a request code, so the reply does not pass through onActivityResult;
            // popup_return dispatches on the RETURNTO code instead.
            startActivity(i);
                			
	}	


private void button_reverse() {
		
		// Any value other than 1, including the 0 set by button_color, becomes 1.
		if (vREVERSE == 1) {vREVERSE = -1;}
		else {vREVERSE = 1;}
		set_button_reverse_color();
		fillData();
}
	  
 /**
  * Sets the text color first, then the background, e.g. button 6 gives white text and
  * R.color.color6, while button 8 gives white text and leaves vBCOLOR at 8 so fillData uses the
  * bg_dgreen drawable.
  */
 private void button_color(int vCOLOR) {
	 
	 	// Clearing vREVERSE makes fillData multiply the gradient down to 0, so a preset always
	 	// shows flat.
	 	vREVERSE = 0;
	 	bfGRADIENT = false;
	 	vWHAT = RET_TCOLOR;
		if (vCOLOR == 6 || vCOLOR == 8 || vCOLOR == 9) {changeColors(Color.WHITE);}
		else {changeColors(Color.BLACK);}

	 
	    vWHAT = RET_BCOLOR;
		if (vCOLOR == 1) {vCOLOR = getResources().getColor(R.color.color1);}
		else if (vCOLOR == 2) {vCOLOR = getResources().getColor(R.color.color2);}
		else if (vCOLOR == 3) {vCOLOR = getResources().getColor(R.color.color3);}
		else if (vCOLOR == 4) {vCOLOR = getResources().getColor(R.color.color4);}
		else if (vCOLOR == 5) {vCOLOR = getResources().getColor(R.color.color5);}
		else if (vCOLOR == 6) {vCOLOR = getResources().getColor(R.color.color6);}
		else if (vCOLOR == 7) {vCOLOR = getResources().getColor(R.color.color7);}

		set_button_gradient_color();
		set_button_reverse_color();
		changeColors(vCOLOR);
 
 }

 /**
  * Each handler sets vWHAT before changing a color, so the same changeColors and picker code
  * serves both background and text.
  */
 private void button_bblack() {vWHAT = RET_BCOLOR; changeColors(Color.BLACK);}
 private void button_bwhite() {vWHAT = RET_BCOLOR; changeColors(Color.WHITE);}
 private void button_bcolor() {vWHAT = RET_BCOLOR; getColorP(vBCOLOR);}

 private void button_tblack() {vWHAT = RET_TCOLOR; changeColors(Color.BLACK);}
 private void button_twhite() {vWHAT = RET_TCOLOR; changeColors(Color.WHITE);}
 private void button_tcolor() {vWHAT = RET_TCOLOR; getColorP(vTCOLOR);}

 
/**
 * Opens the picker seeded with the given color; the chosen color goes to changeColors, which uses
 * whichever vWHAT the caller set.
 */
public void getColorP(int vCOLOR) {

	int COLOR=0;
	
	// Black is replaced with a fixed value before seeding the picker, and any other color passes
	// through.
	if (vCOLOR == Color.BLACK) {COLOR = -16579837;}
	else {COLOR = vCOLOR;}
	
    ColorPicker picker = new ColorPicker(this, COLOR, new ColorPicker.OnColorSelectedListener() {
        @Override
        public void colorSelected(final Integer color) {
        	changeColors(color.intValue());
        }
    });
    
    picker.setTitle("Pick a color");
    picker.show();
}

/**
 * Stores the color into the background or text field according to vWHAT and redraws; with any
 * other vWHAT value it only redraws.
 */
public void changeColors(int color) {
	
 	if (vWHAT == RET_BCOLOR) {vBCOLOR = color;}
	else if (vWHAT == RET_TCOLOR) {vTCOLOR = color;}
	
	fillData();
}

	private void message(String vMSG) {
		utils.message(vMSG);
	}

	private void exit_module(boolean vSAVE) {
	   	 Bundle bundle = new Bundle();
	   	 
	   	 Intent i = new Intent();
	   	 
	   	 if (vSAVE == true) {
	   		
	   		 // Equal text and background are refused only without a gradient and when at least one
	   		 // of them differs from the stored originals.
	   		 if ((vGCOLOR == 0)
	   		 	&& (vBCOLOR == vTCOLOR)
	   		 	&& ( (vBCOLOR != vOBCOLOR) || (vTCOLOR != vOTCOLOR) )) {
	   			
	   			 message("Text cannot be the same as the background!");
	   			 return;
	   		 }
	   		 bundle.putInt("BCOLOR", vBCOLOR);
	   		 bundle.putInt("TCOLOR", vTCOLOR);
	   		 bundle.putInt("GCOLOR", vGCOLOR);
	        // The same intent object gets the bundle below before finish, so the colors still
	        // travel with RESULT_OK.
	        setResult(RESULT_OK, i);
	   	 }
	   	 else {
	        setResult(RESULT_CANCELED, i);
	   	 }
	   	 
	   	 // On cancel the bundle is empty, so the caller gets no colors.
	   	 i.putExtras(bundle);
	   	 finish();  	 
	    }
 

			/**
			 * Sends the popup reply to the matching second step by its return code; unknown codes
			 * are ignored.
			 */
			protected void popup_return(int vRETURN, int vCALLER, String vREPLY) {
			// do anything that needs to happen after done here
			switch(vRETURN) {
			case RET_POP_OPTIONS: runOptions_pt2(vREPLY);
			break;

			case RET_LOAD_LIST_GETNAME: load_colors_pt2(vREPLY);
			break;

			case RET_SAVE_LIST_GETNAME: save_colors_pt2(vREPLY);
			break;

			}
		}
			
			

}
