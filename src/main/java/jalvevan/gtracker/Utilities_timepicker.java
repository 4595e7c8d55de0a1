/*
 * Shows a date picker, a time picker or both, preset from the caller's DATE and TIME strings, and
 * hands back the chosen values. onCreate reads the extras into fields before calling initControls,
 * which relies on them to hide a picker, parse the presets in the device's date order and wire the
 * buttons. Ok formats the pickers into "HH:MM" and a date string, and exit_module returns both
 * with the caller's FIELD under RESULT_OK. Cancel finishes without setting a result.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utilities_timepicker extends Activity {
	
	/**
	 * A HOW of 1 hides the time picker, 2 hides the date picker, and any other value keeps both.
	 */
	private int vHOW = 0; //	both | date | time
	private int vFIELD = 0; //	field id handed back to the caller
	private String vTITLE = "";	//	Title
	private String vDATE = ""; //	date
	private String vTIME = ""; //	time
	/**
	 * When true, the Ok result uses yyyy-MM-dd and the preset date is parsed year first.
	 */
	protected boolean bfDB = false; //	dates in the db form yyyy-MM-dd (Utilities_datepicker)
	
	DatePicker mDatePicker;
	TimePicker mTimePicker;
	TextView tvTitle;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_timepicker);

        Bundle mres = this.getIntent().getExtras();
        if (mres != null) {
        	vHOW = mres.getInt("HOW");
        	vFIELD = mres.getInt("FIELD");
        	vTITLE = mres.getString("TITLE");
        	vDATE = mres.getString("DATE");
        	vTIME = mres.getString("TIME");
        }
    
        initControls();
        
    }
    
    private void initControls() {
    	mDatePicker = (DatePicker) findViewById(R.id.dpDate); 
    	mTimePicker = (TimePicker) findViewById(R.id.dpTime);
    	tvTitle = (TextView) findViewById(R.id.tvTitle);
    	
    	tvTitle.setText(vTITLE);
    	
    	if (vHOW == 1) {		//	date
    		mTimePicker.setVisibility(View.GONE);
    	} else if (vHOW == 2) {	//	time
    		mDatePicker.setVisibility(View.GONE);    		
    	}
        
    	Calendar cal = Calendar.getInstance();
		Button btnCancel = ((Button)this.findViewById(R.id.btnCancel));  
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		 });    
		 Button btnOk = ((Button)this.findViewById(R.id.btnOk));  
		 btnOk.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
		
				 mDatePicker.clearFocus();
				 mTimePicker.clearFocus();
				 int yyyy = mDatePicker.getYear();
				 int mm = mDatePicker.getMonth();
				 int dd = mDatePicker.getDayOfMonth();
				 // The minute is read into hh and the hour into mi, which matches Time.set's order
				 // of second, minute, hour, day, month, year. So hour 9 and minute 5 format as
				 // "09:05".
				 int hh = mTimePicker.getCurrentMinute();
				 int mi = mTimePicker.getCurrentHour();
				 Time timey = new Time();
		         String sndate = "";
		         String sntime = "";
		         timey.set(00, hh, mi, dd, mm, yyyy);
		         sntime = timey.format("%H:%M");
		         // The Date constructor takes years since 1900 and a zero-based month, the same
		         // month index the picker returns. Month index 2 and day 7 therefore start as
		         // "03-07-" under MM-dd-yyyy.
		         Date date = new Date((int) (yyyy - 1900),mm,dd);
		         final SimpleDateFormat sdf = new SimpleDateFormat(bfDB ? "yyyy-MM-dd" : "MM-dd-yyyy",Locale.US);	//	mm-dd-yyyy
		         sndate = sdf.format(date);
		         exit_module(sndate,sntime);
			 }
		 }); 
		 
		 // Only the first two characters of the system date format setting are compared. The eight
		 // spaces keep substring(0,2) in range for short values. A null setting becomes "nu", so a
		 // null or unrecognised setting leaves style 0.
		 String sformat = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
		 sformat = (sformat + "        ").substring(0,2);
		 int date_style = 0;
		 //	 0=mm-dd-yyyy	1=yy-mm-dd	2=dd-mm-yyyy
		 if (sformat.equals("mm")) {date_style = 0;}
		 if (sformat.equals("yy")) {date_style = 1;}
		 if (sformat.equals("dd")) {date_style = 2;}
		 if (bfDB) {date_style = 1;}
		 
		 //	default to current
		 int nuYear = cal.get(Calendar.YEAR);
		 int nuMonth = cal.get(Calendar.MONTH);
		 int nuDay = cal.get(Calendar.DAY_OF_MONTH);
		 int nuHour = cal.get(Calendar.HOUR_OF_DAY);
		 int nuMin = cal.get(Calendar.MINUTE);
		 
		 // A preset of 10 or 8 characters that splits on "-" into three parts is read in the order
		 // date_style gives. Months are stored zero-based to suit updateDate. A year below 100 has
		 // 2000 added, so 25 becomes 2025. Any other length keeps today's date.
		 if (vDATE.length() == 10 || vDATE.length() == 8) {
			 String[] arr = vDATE.split("-");
			 if (arr.length == 3) {
				 if (date_style  == 1) {
					 nuYear = rInt(arr[0]);							
					 nuMonth = rInt(arr[1]) - 1;
					 nuDay = rInt(arr[2]);							
				 } else if (date_style  == 2) {
					 nuDay = rInt(arr[0]);							
					 nuMonth = rInt(arr[1]) - 1;
					 nuYear = rInt(arr[2]);							
				 } else {
					 nuMonth = rInt(arr[0]) - 1;	
					 nuDay = rInt(arr[1]);							
					 nuYear = rInt(arr[2]);							
				 }
				if (nuYear < 100 ) {	
					nuYear = nuYear + 2000;	
				}
			}
		}
	 	// Only a five-character "HH:MM" time is used; otherwise the current hour and minute stay.
	 	if (vTIME.length() == 5) {
			 String[] arr = vTIME.split(":");
			 if (arr.length == 2) {
				 nuHour = rInt(arr[0]);							
				 nuMin = rInt(arr[1]);	
			 }
	 	}
         
	 	mDatePicker.updateDate(nuYear, nuMonth, nuDay);
	 	mTimePicker.setCurrentHour(nuHour);
	 	mTimePicker.setCurrentMinute(nuMin);

    }
    
    /**
     * Null or empty text gives 0, and text that is not an integer gives -1. The starting value of
     * -2 is always replaced.
     */
    public int rInt(String value) {
    	int result = -2;
    	String i_value = value;
    	if (i_value == null || i_value.length() == 0) {
    		i_value = "0";
    	}
    	try {
    		result =  Integer.parseInt(i_value);
    	}catch(NumberFormatException nFE) {
    		result = -1;
    	}
    	return result;
    }
    
    /**
     * DATE and TIME are both returned whatever HOW was. FIELD goes back with them so the caller
     * can tell which field opened the picker.
     */
    private void exit_module(String sndate, String sntime) {
        Bundle bundle = new Bundle();
	    Intent mIntent = new Intent();
	    bundle.putInt("FIELD", vFIELD);
	    bundle.putString("DATE", sndate);
	    bundle.putString("TIME", sntime);
	    mIntent.putExtras(bundle);
	    setResult(RESULT_OK, mIntent);
	    finish();
    }
    

}
