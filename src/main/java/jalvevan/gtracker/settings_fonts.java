/*
 * Lets the user choose a list font size, previews it on six sample rows, and stores it as the
 * "FONTS" setting. onCreate loads the stored size into vFONT (default 15), initControls wires
 * Cancel, Save, the seek bar and seven preset buttons, and fillData builds the preview. The seek
 * bar's progress is vFONT minus 10; when it changes, its listener calls setFont, which rebuilds
 * the preview. Presets set vFONT and move the seek bar, which reaches setFont the same way. Save
 * writes vFONT and returns RESULT_OK, while Cancel finishes without storing anything.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class settings_fonts extends ListActivity implements SeekBar.OnSeekBarChangeListener {
	private myjdb mDbHelper; 
	private Utilities utils;

	/**
	 * Without this setting the seek bar is hidden and only the presets change the size.
	 */
	private boolean bfProKey = false;
	/**
	 * The current size, read by the preview rows when they draw; it keeps 15 when the stored value
	 * is missing, empty or converts to zero or less.
	 */
	private int vFONT = 15;
	private String displayFont = "15";

	private SeekBar sbFont;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	       requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.set_fonts);
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);

		// A null or empty result skips the conversion below and keeps the default.
		displayFont = mDbHelper.pop_settings("FONTS","S");
		
		if (!(displayFont==null)){
			if (displayFont.length() > 0){
				int trialFont = utils.getDisplaySize(displayFont);
				if (trialFont > 0)
					vFONT = trialFont;
			}
		}
		View mainView = findViewById(R.id.main);
		mainView.setBackgroundColor(Color.BLACK);

		initControls();
    	fillData();
    }

	
	 private void initControls() {
	
		 // Read before the seek bar is set up because it decides below whether the bar stays
		 // visible.
		 bfProKey = mDbHelper.isset_settings("PROKEY", "S");
			Button btnCancel = (Button) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Passing 0 makes exit_module skip saving.
					exit_module( 0);
				}
			});
			Button btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					exit_module(vFONT);
				}
			});

			sbFont = (SeekBar) findViewById(R.id.sbFont);
			sbFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setFont(progress);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {}

				public void onStopTrackingTouch(SeekBar seekBar) {}
				
			});
			// Progress is size minus 10, so 15 becomes 5. If this changes the progress, the
			// listener runs setFont, which builds the preview before onCreate's own fillData call.
			sbFont.setProgress(vFONT - 10);
			setRadioFont(vFONT);
			
			// The bar is only hidden, so the presets can still move its progress and reach setFont
			// through the listener.
			if (!bfProKey)
				sbFont.setVisibility(View.GONE);
			initCannedFontButtons();
	 }	
	/**
	 * The seven preset sizes match, in order, the sizes that setRadioFont highlights on rbtn1 to
	 * rbtn7.
	 */
	private void initCannedFontButtons() {
		findViewById(R.id.llbtn1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontProgress(15);
			}
		});	
		findViewById(R.id.llbtn2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontProgress(18);
			}
		});	
		findViewById(R.id.llbtn3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontProgress(21);
			}
		});	
		findViewById(R.id.llbtn4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontProgress(24);
			}
		});
		findViewById(R.id.llbtn5).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontProgress(28);
			}
		});	
		findViewById(R.id.llbtn6).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontProgress(32);
			}
		});	
		findViewById(R.id.llbtn7).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setFontProgress(35);
			}
		});			
	}
    private void fillData() {

    	// Six identical sample rows, each a text line and a smaller detail line.
    	List<String[]> vOPTIONS = new LinkedList<String[]>();
    	for (int i=0;i<6;i++){
    		String a[] = {"This is a text line","this is a detail line"};
    		vOPTIONS.add(a);
    	}
    	
        // A fresh adapter is set on every call, so the list redraws using vFONT as it is at draw
        // time.
        setListAdapter(new ArrayAdapter<String[]>(this, R.layout.set_fonts_row, android.R.id.text1, vOPTIONS) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass inflates or reuses the row and fills text1 with the array's
                // toString, which the lines below replace with the two entries.
                View view = super.getView(position, convertView, parent);

                String[] entry = vOPTIONS.get(position);
                
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                text1.setTextColor(Color.WHITE);
                text2.setTextColor(Color.WHITE);
                
                text1.setText(entry[0].toString());
                text2.setText(entry[1].toString());

				text1.setTextSize(vFONT);
				// The detail line is 3 units smaller, e.g. 24 gives 21.
				text2.setTextSize(vFONT - 3);

                
                return view;
            }
        });
    }
  
	 //===================================================================
	 //	setFont - sets and displays font size
	 //===================================================================
	private void setFont(int progress){
		// Only sizes from 11 to 50 are accepted; progress 0 (size 10) and anything above 40 leave
		// vFONT unchanged. For example, progress 8 gives 18, which lights rbtn2.
		int trial = progress + 10;
		if ((trial < 11) || (trial > 50))
			return;
		vFONT = trial;		
		fillData();
		setRadioFont(trial);
	}
	
	/**
	 * This sets vFONT directly, without setFont's range check, and the progress change then runs
	 * setFont to refresh the preview.
	 */
	private void setFontProgress(int v){
		vFONT = v;
		sbFont.setProgress(vFONT - 10);
		setRadioFont(v);		
	}
	/**
	 * All seven are cleared first, then only an exact preset match is lit, so a size between
	 * presets such as 20 leaves none selected.
	 */
	private void setRadioFont(int v){
		findViewById(R.id.rbtn1).setBackgroundResource(R.drawable.btn_radio_off);
		findViewById(R.id.rbtn2).setBackgroundResource(R.drawable.btn_radio_off);
		findViewById(R.id.rbtn3).setBackgroundResource(R.drawable.btn_radio_off);
		findViewById(R.id.rbtn4).setBackgroundResource(R.drawable.btn_radio_off);
		findViewById(R.id.rbtn5).setBackgroundResource(R.drawable.btn_radio_off);
		findViewById(R.id.rbtn6).setBackgroundResource(R.drawable.btn_radio_off);
		findViewById(R.id.rbtn7).setBackgroundResource(R.drawable.btn_radio_off);
		if (v == 15)
			findViewById(R.id.rbtn1).setBackgroundResource(R.drawable.btn_radio_on);
		else if (v == 18)
			findViewById(R.id.rbtn2).setBackgroundResource(R.drawable.btn_radio_on);
		else if (v == 21)
			findViewById(R.id.rbtn3).setBackgroundResource(R.drawable.btn_radio_on);
		else if (v == 24)
			findViewById(R.id.rbtn4).setBackgroundResource(R.drawable.btn_radio_on);
		else if (v == 28)
			findViewById(R.id.rbtn5).setBackgroundResource(R.drawable.btn_radio_on);
		else if (v == 32)
			findViewById(R.id.rbtn6).setBackgroundResource(R.drawable.btn_radio_on);
		else if (v == 35)
			findViewById(R.id.rbtn7).setBackgroundResource(R.drawable.btn_radio_on);
	}
	//===================================================================
	 //	exit_module or Cancel
	 //===================================================================
 	private void exit_module(int v){

 		// Only a positive size is stored and reported as RESULT_OK; with 0 the activity finishes
 		// with its default result of RESULT_CANCELED.
 		if (v > 0){
 			String rval = Integer.toString(v);
 			// Stored as a decimal string such as "24", which onCreate converts back through
 			// getDisplaySize.
 			mDbHelper.put_settings("FONTS", rval,"S");
    		Intent i = new Intent();
			setResult(RESULT_OK, i);
 		}
 		finish();
	}
	
 	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
 	public void onStartTrackingTouch(SeekBar seekBar) {}
 	public void onStopTrackingTouch(SeekBar seekBar) {}
 	
}
