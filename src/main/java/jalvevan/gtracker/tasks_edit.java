package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class tasks_edit extends Activity implements AdapterView.OnItemSelectedListener {
	private myjdb		mDbHelper;	
	/**
	 * Request codes: 93 and 94 are matched in onActivityResult, 95 and 96 start the setup screen,
	 * and 97 is compared with setId in popup_return to pick out a combined "date,time" value.
	 */
	private static final int RETURN_FROM_REMOVE_REC = 93; 
	private static final int RETURN_FROM_DATE_TIME  = 94; 
	private static final int RETURN_FROM_ADDCAT    	= 95; 
	private static final int RETURN_FROM_ADDLIST    = 96; 		
	private static final int DATE_TIME 				= 97; 
	Cursor my_Cursor;
	/**
	 * 1 means a new record built by add_rec; any other MODE value loads the row whose id is
	 * loc_id.
	 */
	int    run_mode   = 1;
	private EditText etTitle,etSubTitle,etNote;
    private Button    btnMove,btnRemove,btnSave,btnCancel,btnCategory,btnPriority,
 	                  btnDateDue,btnDateClear;
	private CheckBox ckStatus,ckAlarm;	
	private static final long VIBRATE_DURATION = 30;
	private boolean VIBRATE = false;
	int loc_id = 0;
	private String current_todo_list = "My First List";
	/**
	 * Working copy of the record's columns: load_rec or add_rec fills them and display_rec shows
	 * them. saveRec takes the list, due and alarm date/time from these fields, but reads title,
	 * note, category, priority and the flags back from the widgets.
	 */
	private String loc_list     = "";
	private String loc_title    = "";
	private String loc_sub      = "";
	private String loc_note     = "";	
	private String loc_category = "";
	private String loc_priority = "";
	private String loc_alarm = "";	
	private String loc_datedue  = "";
	private String loc_timedue  = "";
	private String loc_datealarm = "";
	private String loc_timealarm = "";
	private String loc_checked  = "";	
	/**
	 * Holds the button text, or the list name, that was current when a popup was opened.
	 */
	private String last_pop     = "";
	/**
	 * Date and time captured when the activity object is built; HOUR is the 12-hour field.
	 */
	Calendar c=Calendar.getInstance(); 
	int mYear=c.get(Calendar.YEAR); 
	int mMonth=c.get(Calendar.MONTH); 
	int mDay=c.get(Calendar.DAY_OF_MONTH); 
	int mHour=c.get(Calendar.HOUR); 
	int mMin=c.get(Calendar.MINUTE);	
	int dateField = 0;
	private Utilities utils; 	
	/**
	 * Choices for the next popup, rebuilt from scratch by each generic_popup call.
	 */
	private ArrayList<String> VOPTIONS = new ArrayList<String>();
	/**
	 * Index order equals the stored priority code: High 0, Medium 1, Low 2, None 3, matching
	 * load_rec and saveRec.
	 */
	String[] s_priority = {"High","Medium","Low","None"};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);           
	    setContentView(R.layout.tasks_edit); 
		// The shared helper is opened before the settings below are read through it.
		mDbHelper = myjdb.getInstance(getApplicationContext());			
	    mDbHelper.open();
	    utils = new Utilities(this);
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press","C");		
		current_todo_list = mDbHelper.pop_settings("TODO_LIST","S");
		loc_list = current_todo_list;
		// Without extras, run_mode stays 1 and loc_id stays 0, so a new record is prepared.
		Bundle extras = getIntent().getExtras(); 
		if (extras !=null){ 
		    run_mode = extras.getInt("MODE");
		    loc_id   = extras.getInt("ID");
		} 
	    // Must run before add_rec and display_rec, which use the widget fields.
	    initControls();
	    if (run_mode == 1) {
			add_rec();			
	    } else { 
	    	load_rec();
	    }
		display_rec();	    
	}
	private void initControls() {
		etTitle    = (EditText)findViewById(R.id.etTitle);
		etSubTitle = (EditText)findViewById(R.id.etSubTitle);
		etNote     = (EditText)findViewById(R.id.etNote);		
		btnSave    = (Button)findViewById(R.id.btnSave);
		btnCancel  = (Button)findViewById(R.id.btnCancel);
		btnRemove  = (Button)findViewById(R.id.btnRemove);
		btnMove    = (Button)findViewById(R.id.btnMove);
		btnCategory = (Button)findViewById(R.id.btnCat);
		btnPriority = (Button)findViewById(R.id.btnPriority);
		btnDateDue = (Button)findViewById(R.id.btnDateDue);
		btnDateClear = (Button)findViewById(R.id.btnDateClear);		
		ckStatus = (CheckBox)findViewById(R.id.ckStatus);
		ckAlarm  = (CheckBox)findViewById(R.id.ckAlarm);
		btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	last_pop = btnCategory.getText().toString().trim();            	
            	// Row 0 is the "Add Category" entry, followed by the distinct ltodo_name values of
            	// ltodo rows typed CAT; key 1 sends the choice to setPopup.
            	generic_popup(1,true,"Category","Add Category",
            			"ltodo_name", "ltodo", "ltodo_type = 'CAT'");                                            
            }
        });
	
		btnPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	last_pop = btnPriority.getText().toString().trim();
                // Key 2 makes generic_popup list s_priority directly, so the field, table and
                // where arguments are not queried.
                generic_popup(2,false,"Priority","","","", " = 'CAT'");                                            
            }
        });
		btnDateDue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Due date/time is edited in tasks_edit_date, and the result arrives under
            	// RETURN_FROM_DATE_TIME.
            	dateField = 0;
            	date_time_picker(loc_datedue,loc_timedue);                                            
            }
        });
		btnDateClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Blanking both parts makes saveRec store an empty due date and time.
            	loc_datedue = "";
            	loc_timedue = "";
            	btnDateDue.setText("");
            }
        });
		btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            	
            	String title = etTitle.getText().toString().trim();
            	String subti = etSubTitle.getText().toString().trim();
            	String note  = etNote.getText().toString().trim();
            	String catno = btnCategory.getText().toString().trim();
            	String prior = btnPriority.getText().toString().trim();
            	String chstr = "N";
            	// Ticked boxes are stored as "V", unticked as "N"; display_rec treats only "V" as
            	// ticked.
            	if (ckStatus.isChecked()) chstr = "V";
            	String alstr = "N";
            	if (ckAlarm.isChecked()) alstr = "V";
            	// No validation is done, so an empty title is saved as it is.
            	saveRec(title,subti,note,catno,prior,chstr,alstr);
            	exit_module();
            }
        });
	
		btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// false only asks for confirmation; the delete itself runs from onActivityResult.
            	removeRec(false);
            }
        });
		btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Key 3 only changes loc_list, the list the record is saved into; no label on
            	// screen changes.
            	last_pop = loc_list;            	
            	generic_popup(3,false,"Todo List","",
            			"ltodo_name", "ltodo", "ltodo_type = 'LISTS'");                                            
            }
        });
		btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            	
            	exit_module();
            }
        });
	}
	private void load_rec(){
		// When no row matches, the loc_ fields keep their defaults and priority becomes None
		// below.
		my_Cursor = mDbHelper.dbio_rselect(" select * from todo where _id = "+loc_id);			
		if (my_Cursor != null && my_Cursor.moveToFirst()) {
			loc_id       = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));
			loc_list     = my_Cursor.getString(my_Cursor.getColumnIndex("todo_list"));
			loc_title    = my_Cursor.getString(my_Cursor.getColumnIndex("todo_title"));
			loc_sub      = my_Cursor.getString(my_Cursor.getColumnIndex("todo_subtitle"));
			loc_note     = my_Cursor.getString(my_Cursor.getColumnIndex("todo_note"));
			loc_category = my_Cursor.getString(my_Cursor.getColumnIndex("todo_category"));
			loc_priority = my_Cursor.getString(my_Cursor.getColumnIndex("todo_priority"));
			loc_alarm  = my_Cursor.getString(my_Cursor.getColumnIndex("todo_alarm"));
			loc_datedue  = my_Cursor.getString(my_Cursor.getColumnIndex("todo_datedue"));
			loc_timedue  = my_Cursor.getString(my_Cursor.getColumnIndex("todo_timedue"));
			loc_datealarm = my_Cursor.getString(my_Cursor.getColumnIndex("todo_datealarm"));
			loc_timealarm = my_Cursor.getString(my_Cursor.getColumnIndex("todo_timealarm"));
			loc_checked  = my_Cursor.getString(my_Cursor.getColumnIndex("todo_checked"));
		}
		my_Cursor.close();
		// Stored codes "0", "1" and "2" become labels; any other value, "3" included, shows as
		// None.
		if (loc_priority.equals("0"))loc_priority = "High";
		else if (loc_priority.equals("1"))loc_priority = "Medium";
		else if (loc_priority.equals("2"))loc_priority = "Low";
		else loc_priority = "None";		
	}
	
	private void display_rec() {
		etSubTitle.setText(loc_sub);
		etTitle.setText(loc_title);
		etNote.setText(loc_note);
		btnPriority.setText(loc_priority);
		btnCategory.setText(loc_category);
		display_date();
		// Only "V" ticks a box; empty or "N" leaves it clear.
		if (loc_checked.equals("V")) {
			ckStatus.setChecked(true);
		} else {
			ckStatus.setChecked(false);
		}	
		if (loc_alarm.equals("V")) {
			ckAlarm.setChecked(true);
		} else {
			ckAlarm.setChecked(false);
		}	
	}
	private void display_date(){
		// Loaded dates use the from_db_y4 format, while a date just picked is shown by
		// display_date_time with from_db_dow.
		String show_date = utils.format_date(loc_datedue,"from_db_y4")+" "+loc_timedue;
        btnDateDue.setText(show_date);			
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item 1 opens help; item 2 is not handled in onMenuItemSelected.
        menu.add(0, 1, 0, "Help");
        menu.add(0, 2, 0, "Pic");
        return true;
    }
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item){
		if (item.getItemId() == 1) {			
			Intent intent = new Intent(this, help.class);
			intent.putExtra("HHOW",1);
			intent.putExtra("HFILE", "h_todo");
			intent.putExtra("HTITLE", "Todo List");						
			startActivity(intent);	
		}
		return super.onMenuItemSelected(featureId, item);
    }	
	 /**
	  * Resets the fields for a new record; loc_list keeps the current list set in onCreate, and
	  * loc_id 0 makes saveRec insert.
	  */
	 private void add_rec(){
		 loc_id = 0;
		 loc_title = "";
		 loc_sub   = "";
		 loc_note  = "";
		 loc_category = "";
		 loc_priority = "None";
		 loc_alarm  = "";
		 loc_datedue  = "";
		 loc_timedue  = "";
		 loc_checked  = "";
		 playBeepSoundAndVibrate();
	 }	
	 private void generic_popup(int returnToKey,boolean add_it,
			 		String title, String first_value, String field, String table, String where_clause){
		 String loc_wclause = "";
		 String dist_string = "distinct "+field;					
		 // An empty where clause becomes "1=1" so the query always gets a condition.
		 if (where_clause.length() > 0) {
			 loc_wclause = where_clause;
		 } else {
			 loc_wclause = "1=1";				
		 }		 
		 int count = 0;
		 VOPTIONS.clear();
		 // The add row is counted too, so it takes position 0 and the array below is sized to
		 // match.
		 if (add_it) {
				 VOPTIONS.add(first_value);										 
				 count++;			 
		 }
		if (returnToKey == 2) {
			for(int i = 0; i < s_priority.length; i++) {					
				String value = s_priority[i];
				VOPTIONS.add(s_priority[i]);
				count++;
			}		
		} else {
			// Asks for "distinct <field>" so repeated names show once.
			Cursor my_Cursor = mDbHelper.dbio_select(dist_string,table,loc_wclause," 1");
			int column_index = my_Cursor.getColumnIndexOrThrow(field);
			if (my_Cursor.moveToFirst()) {
				do {
					String value = my_Cursor.getString(column_index);
					VOPTIONS.add(value);
					count++;
				} while (my_Cursor.moveToNext());
			}
	    	my_Cursor.close();						
		}				
		// count always equals VOPTIONS.size(), because every add above increments it. Example:
		// three CAT names plus the add row give count 4.
		String[] listValues = new String[count];
		for(int j = 0; j < VOPTIONS.size(); j++) {
			listValues[j] = VOPTIONS.get(j);
		}	
		popup_module(returnToKey,title,listValues,"",true);						 
	 }	 
	 private void popup_module(int returnToKey,String title, String[] data, 
				String default_item, boolean how) {
			mDbHelper.write_context(this); 
			Intent intent = new Intent(this, Utilities_popup.class);
			intent.putExtra("TITLE", title);
			intent.putExtra("DATA_ARRAY", data);
			intent.putExtra("DEFAULT", default_item);
			intent.putExtra("MODULE", 208);
			intent.putExtra("RETURNTO", returnToKey);
			intent.putExtra("RADIOBTN", how);
			// Started with startActivity, so the choice comes back through popup_return instead of
			// onActivityResult.
			startActivity(intent);
	 }
		/**
		 * Position 0 opens a setup screen only for key 1, whose popup has the add row. For keys 2
		 * and 3, position 0 is a choice like any other.
		 */
		private void setPopup(int setKey,  boolean action_okay, int position, String value) {		
			if(action_okay && position == 0 && setKey == 1) {
				if (setKey == 1) {
					Intent intent = new Intent(this, setup_ltasks.class); 		
					intent.putExtra("run_mode",1);
					startActivityForResult(intent,RETURN_FROM_ADDCAT);
				} else if (setKey == 3) {
					Intent intent = new Intent(this, setup_ltasks.class);
					intent.putExtra("run_mode",2);													
					startActivityForResult(intent,RETURN_FROM_ADDLIST); 
				} 
			} else {
				// Category and priority are kept only as button text, which saveRec reads back.
				if (setKey == 1) {
					btnCategory.setText(value);			
				} else if (setKey == 2) {
					btnPriority.setText(value);						
				} else if (setKey == 3) {
					loc_list = value;					
				}
			}
		}	 
	 	
	private void saveRec(String title,String subt, String note, String category, String prior,
					String check, String alarm) {
		// Today's date in yyyy-MM-dd with the US locale is passed as the last column on both
		// insert and update.
		Date mydate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String today_date = formatter.format(mydate);	    						
		// A label other than the four leaves pri at 0, the same as High.
		int pri = 0;
		if (prior.equals("High")) pri = 0; 
		else if (prior.equals("Medium"))pri = 1;
		else if (prior.equals("Low"))pri = 2;
		if (prior.equals("None")) pri = 3;
		// loc_id 0 marks a record not yet in the table, so it is inserted.
		if (loc_id == 0) {
			mDbHelper.insert_tasks(loc_list,title,subt,note,category,pri,
					loc_datedue, loc_timedue,
					loc_datealarm, loc_timealarm,
					check,alarm,today_date);						
		} else 	{
			mDbHelper.update_tasks(loc_id,loc_list,title,subt,note,
					category,pri,
					loc_datedue, loc_timedue,
					loc_datealarm, loc_timealarm,
					check,alarm,today_date);							
		}	    				    							
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	    String w_value = "";
	    Bundle extras = null;
	    // If the child returns no intent, extras stays null and the cases below skip reading it.
	    try { extras = intent.getExtras(); } catch (Exception e) {}
		switch(requestCode) { 		    
		    case RETURN_FROM_REMOVE_REC: 
		        // The confirmation screen sends TRUE = "true" when the user agrees to the delete.
		        if (extras != null) w_value = extras.getString("TRUE");
		    	if (w_value.equals("true")) removeRec(true);
		    	break;
		    case RETURN_FROM_DATE_TIME:
			    if (resultCode == RESULT_OK ) {
			        if (extras != null) {
					    String ret_date = extras.getString("RET_DATE");
					    String ret_time = extras.getString("RET_TIME");
					    // A date of "-1" from the picker is treated as a cancel and changes
					    // nothing.
					    if (ret_date.equals("-1")) {
					        // - assume cancelled 
					    } else {	
					    	loc_datedue = utils.format_date(ret_date,"from_db");
					    	loc_datedue = ret_date;
					    	loc_timedue = ret_time;
					    	display_date_time(ret_date,ret_time);
					    }				   
			        }
			    }
			    break;	    
			default:
				// act on items not covered elsewhere 
				break;
		}
	}
	
    /**
     * Receives a popup choice under the key passed as RETURNTO; DATE_TIME carries a "date,time"
     * string, while other keys go to setPopup.
     */
    protected void popup_return(int setId, int position, String value) {
    	if (setId == DATE_TIME) {
    		updateDateDisplay(value);
    	} else {
    		setPopup(setId,true,position,value);
    		
    	}
    }	
	private void updateDateDisplay(String ret_date) {		
		// The value must contain a comma: words[0] is the date and words[1] the time.
		String[] words=ret_date.split(",");
		String ret_date2 = words[0];
		String ret_time  = words[1];
		loc_datedue = utils.format_date(ret_date2,"from_db");	    	
		loc_datedue = ret_date2;
		loc_timedue = ret_time;			
		display_date_time(ret_date2,ret_time);		    		    		    
	}
	private void removeRec(boolean confirm) {
		// The first call opens the confirmation screen, and the "true" result calls back here with
		// confirm set.
		if (confirm == false) {  
			Intent intent = new Intent(tasks_edit.this,zalert.class);
			intent.putExtra("alert_how",2);
			intent.putExtra("alert_string","Remove ("+loc_title+") ?");
			startActivityForResult(intent,RETURN_FROM_REMOVE_REC);		 											
		} else {
			// The message and exit happen only when dbio_delete reports success; otherwise the
			// screen stays open.
			if (mDbHelper.dbio_delete("todo",loc_id)) {
				message(loc_title+" removed!");
				exit_module();
			}
		}
		
	}
	private void date_time_picker(String d_date,String d_time){
		Intent intent = new Intent(tasks_edit.this,tasks_edit_date.class);  
		// Mode 3 keeps both the date and the time rows visible, since tasks_edit_date hides a row
		// only for modes 1 and 2.
		intent.putExtra("alert_how",3);
		intent.putExtra("alert_Title","Set Date/Time");
		intent.putExtra("alert_date",d_date);
		intent.putExtra("alert_time",d_time);					
		startActivityForResult(intent,RETURN_FROM_DATE_TIME);						
	}
	private void display_date_time(String ret_date, String ret_time) {
		String show_date = utils.format_date(ret_date,"from_db_dow")+"   "+ret_time;
        btnDateDue.setText(show_date);							    		    		    		    		    		    		  
	}
	private void playBeepSoundAndVibrate() {
	    // The vibrate setting is read once in onCreate.
	    if(VIBRATE){
	        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(VIBRATE_DURATION);
	    }
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	public void exit_module() {		
		// Returns RESULT_OK with an empty bundle, so the caller gets no record data.
		Bundle bundle = new Bundle();				
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}    
	@Override
	public void onDestroy() {
		super.onDestroy();	
	}
	@Override
	public void onResume() {
		super.onResume();	
	}
	private void message(String wtext){
		mDbHelper.message(wtext);
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Both branches return false without calling super.onKeyDown, so the default key handling,
	    // back included, does not run.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	return false;
	    }
	  return false;
	}	 
}
