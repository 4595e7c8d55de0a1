/*
 * Shows a dialog for a due date and time. onCreate reads the mode, title, date and time from the
 * intent and keeps the incoming date and time as originals, then show_popup parses them, fills the
 * text boxes and builds the dialog. The date and time buttons start picker activities whose
 * results reach updateDateDisplay through onActivityResult. Save returns RESULT_OK with the text
 * box contents, Cancel returns RESULT_CANCELED with the originals. run_return converts the date
 * with format_date "to_db" and falls back to the original date on ERROR.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;

public class tasks_edit_date extends Activity {
	/**
	 * 1 hides the time row, 2 hides the date row, and any other value shows both.
	 */
	private int run_how = 1; 
	/**
	 * Request codes; RET_START_DATE and RET_END_DATE also tell updateDateDisplay which box to
	 * fill.
	 */
	private final int SET_TIME = 12;
	private final int RET_START_DATE = 111;
	private final int RET_END_DATE = 112;	
	private String loc_title = "";
	private String loc_date = "";
	private String loc_time = "";
	/**
	 * Returned on Cancel, and used as the date when the edited one cannot be converted.
	 */
	private String orig_date = "";
	private String orig_time = "";
	    EditText etSDate,etSTime,etEDate;
	    private Utilities utils; 	    
	    Calendar c=Calendar.getInstance(); 
	    int mYear = c.get(Calendar.YEAR); 
	    int mMonth = c.get(Calendar.MONTH); 
	    int mDay = c.get(Calendar.DAY_OF_MONTH); 
	    /**
	     * Default to today and now; show_popup overwrites them when the incoming strings parse.
	     */
	    int tYear = mYear; 
	    int tMonth = mMonth; 
	    int tDay = mDay; 	    
	    int mHour = c.get(Calendar.HOUR); 
	    int mMin =  c.get(Calendar.MINUTE); 
	    int tHour = mHour;
	    int tMin = mMin; 		    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);   
	  	Bundle extras = getIntent().getExtras(); 
	    utils = new Utilities(this);
		if (extras !=null){ 
		    run_how  = extras.getInt("alert_how");
		    loc_title = extras.getString("alert_title");
		    String loc_subtitle = extras.getString("alert_subtitle");
            loc_date   = extras.getString("alert_date");     
		    loc_time   = extras.getString("alert_time");        
		    // Null or empty extras become "", so the later split and length calls have a string to
		    // work on.
		    if (loc_title == null || loc_title.length() == 0) loc_title = "" ;
		    if (loc_subtitle == null || loc_subtitle.length() == 0) loc_title = "" ;
		    if (loc_date == null || loc_date.length() == 0) loc_date = "" ;
		    if (loc_time == null || loc_time.length() == 0) loc_time = "";
		    orig_date = loc_date;
		    orig_time = loc_time;
		}      	    	  		    		  		    
		show_popup();
	} 		
	private void show_popup() {
		// Three dash-separated parts are read as year, month, day, with the month made 0-based: a
		// middle part "03" gives tMonth 2. Any other shape keeps today's values.
		String[] words=loc_date.split("-");
		if (words.length == 3) {
			tYear  = utils.rInt(words[0]);
			tMonth = utils.rInt(words[1])-1;
			tDay   = utils.rInt(words[2]);
		}								
		// Only a five-character time such as "09:45" is parsed, giving tHour 9 and tMin 45.
		if (loc_time.length() == 5) {
			String[] words2 = loc_time.split(":");
			if (words2.length == 2) {
				tHour = utils.rInt(words2[0]); 
				tMin  = utils.rInt(words2[1]);
			}
		}
		// From here on loc_date holds the display form, which set_date converts back with "todb".
		loc_date = utils.format_date(loc_date,"from_db_y4");		
		String loc_etitle = loc_title;
	    LayoutInflater factory = LayoutInflater.from(this);
	    final View textEntryView = factory.inflate(R.layout.task_set_datetime,
	    		null);	  
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setView(textEntryView);		    		    		    
		builder.setTitle(loc_etitle);			
		etSDate = (EditText)textEntryView.findViewById(R.id.etDate);
		etSTime = (EditText)textEntryView.findViewById(R.id.etTime);
		etSDate.setText(loc_date);
		etSTime.setText(loc_time);
		// for multiple date
		etEDate = (EditText)textEntryView.findViewById(R.id.etEDate);
		if (run_how == 1) {
			View llTime = textEntryView.findViewById(R.id.llTime);
			llTime.setVisibility(View.GONE);
		}
		if (run_how == 2) {
			View llDate = textEntryView.findViewById(R.id.llDate);
			llDate.setVisibility(View.GONE);
		}		Button btnDate = (Button)textEntryView.findViewById(R.id.btnDate);
		btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             	
            	// Its request code is RET_START_DATE, so the result fills the start date box.
            	set_date(RET_START_DATE);         		            	
            }
        });
		Button btnClearDate = (Button)textEntryView.findViewById(R.id.btnClearDate);
		btnClearDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             	
            	etSDate.setText("");         		            	
            }
        });
		Button btnTime = (Button)textEntryView.findViewById(R.id.btnTime);
		btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             	
            	// Passes RET_START_DATE as FIELD, but set_time uses SET_TIME as the request code,
            	// so the result is handled as a time.
            	set_time(RET_START_DATE);
            }
        });
		Button btnClearTime = (Button)textEntryView.findViewById(R.id.btnClearTime);
		btnClearTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             	
            	etSTime.setText("");
            }
        });
		Button btnEDate = (Button)textEntryView.findViewById(R.id.btnEDate);
		btnEDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {             	
            	set_date(RET_END_DATE); 
            }
        });		
		builder.setPositiveButton("Save", 
				new DialogInterface.OnClickListener() {
       		    @Override
   			    public void onClick(DialogInterface  dialog, int whichButton) {
       		    	// Reads the text boxes, so typed edits and cleared boxes are what gets
       		    	// returned.
       		    	String  updatedDate =  etSDate.getText().toString();
       		    	String  updatedTime =  etSTime.getText().toString();
       		    	run_return( RESULT_OK, updatedDate,updatedTime);
         } });
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    		// Cancel sends back the values the dialog started with.
		    		run_return( RESULT_CANCELED,orig_date,orig_time);		    	   
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();  		
		}
	    private void set_date(int how) {        
	        Bundle bundle = new Bundle();
	    	Intent mIntent = new Intent(this, Utilities_datepicker.class);
	    	String int_date = utils.format_date(loc_date,"todb");
		    bundle.putInt("FIELD",how);
		    bundle.putString("DATE",int_date);
		    mIntent.putExtras(bundle);
		    // The request code equals how, so onActivityResult can tell the start date from the
		    // end date.
		    startActivityForResult(mIntent, how); 
	       
	    }
	    private void set_time(int how) {     
		    String title = "Start Time";
		    if (how == 2)title = "End time";
		    Bundle bundle = new Bundle();
			Intent mIntent = new Intent(this, Utilities_timepicker.class);
		    // Current display date and time are passed so the picker can start from them.
		    bundle.putInt("HOW",2);
		    bundle.putInt("FIELD",how);
		    bundle.putString("TITLE", title);
		    bundle.putString("DATE",loc_date);		    
		    bundle.putString("TIME",loc_time);
		    mIntent.putExtras(bundle);
		    startActivityForResult(mIntent, SET_TIME);	        
	    }	    
	    /**
	     * Any field other than the two date codes is treated as a time. Both date branches
	     * overwrite loc_date, so picking an end date also changes the date later passed to the
	     * pickers.
	     */
	    private void updateDateDisplay(int field,String seldate) {			
			if (field == RET_START_DATE) {
				loc_date = utils.format_date(seldate, "from_db_y4");
				etSDate.setText(loc_date); 
			} else if (field == RET_END_DATE) {
				loc_date = utils.format_date(seldate, "from_db_y4");
				etEDate.setText(loc_date);
			} else {
				loc_time = seldate;
				etSTime.setText(loc_time);				
			}
		}
		private void run_return(int action_okay, String updatedDate, String updatedTime) {
		// create a bundle and pass back to caller		
		Bundle bundle = new Bundle();				
		Intent mIntent = new Intent();
		// An unparseable date makes format_date return "ERROR", and the original date is sent
		// instead.
		String set_date = utils.format_date(updatedDate, "to_db");
		if (set_date.equals("ERROR")) set_date = orig_date;
		bundle.putString("RET_DATE", set_date);
		bundle.putString("RET_TIME", updatedTime);
		mIntent.putExtras(bundle);
		setResult(action_okay, mIntent);
		finish();			    
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			String dateStr = "";
		    Bundle extras = null;
		    try { extras = intent.getExtras(); } catch (Exception e) {}
			// Results other than RESULT_OK leave the boxes unchanged.
			if (resultCode == RESULT_OK ) {
	    	    switch(requestCode) { 
		    	case RET_START_DATE:
		    		if (extras != null) dateStr = extras.getString("DATE");
		    		updateDateDisplay(RET_START_DATE,dateStr);
			        break;
		    	case RET_END_DATE:
		    		if (extras != null) dateStr = extras.getString("DATE");
		    		updateDateDisplay(RET_END_DATE,dateStr);
			        break;
		    	case SET_TIME:
			        if (extras != null) dateStr = extras.getString("TIME");
		    		updateDateDisplay(SET_TIME,dateStr);
			        break;		    		    	
			    default:
		    			// act on items not covered elsewhere 
			        	break;

	    	    }
			}
	}
}
