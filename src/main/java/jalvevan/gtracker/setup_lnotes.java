/*
 * Lists and edits condiment notes (table lnotes) and the groups they belong to (table lnotesg),
 * switching between a notes tab and a groups tab. onCreate creates both tables if needed and seeds
 * them through init_lnotes when lnotes is empty. fillData then builds a SQL query from the current
 * tab and category filter and binds the resulting my_Cursor to the list. Tapping a row copies the
 * cursor's current row into the loc_* fields and opens an edit dialog whose save, remove and
 * category buttons act on those shared fields. Pick-lists open Utilities_popup and come back
 * through popup_return; confirmations open zalert and come back through onActivityResult.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_lnotes extends ListActivity implements AdapterView.OnItemSelectedListener{

	/**
	 * CURRENT_TAB is TAB_NOTES (0) or TAB_GROUP (1) and picks both the query and the table that
	 * saves and deletes use. LAST_POSITION of -1 means no row to restore. loc_id is the id of the
	 * record being edited, and add_rec sets it to 0.
	 */
	private int CURRENT_TAB=0, LAST_POSITION=-1, loc_id;
	/**
	 * vGROUP stays -1, which fillData reads as "no group filter".
	 */
	private int TAB_NOTES=0, TAB_GROUP=1, vGROUP=-1;
	
	/**
	 * Request codes handed to Utilities_popup and returned through popup_return; the options popup
	 * in runOptions has its own code, RET_POP_OPTIONS.
	 */
	private final int RET_POP_TITLE=1, RET_POP_OPTIONS=2, RET_POP_CATEGORY=3, RET_POP_DCATEGORY=4;
	/**
	 * Read once in onCreate, so a changed setting takes effect the next time the activity is
	 * created.
	 */
	private boolean VIBRATE =false;
	private myjdb mDbHelper; 
	private Utilities utils;
	private EditText getData;

	/**
	 * These fields hold the record currently being edited and are shared by load_rec, the dialogs,
	 * save_rec and the remove methods. loc_old_val keeps the removed name until the confirmation
	 * returns.
	 */
	private String loc_name, loc_type="Condiment", loc_group="0", loc_groupn="", 
			loc_active="V", loc_old_val=""; 
	/**
	 * While CURRENT_CATEGORY is "All", fillData adds no category clause. loc_title is used in
	 * dialog titles and messages.
	 */
	private String CURRENT_CATEGORY="All", loc_title="Condiments";
	/**
	 * Holds the list's current query result; load_rec and restore_state read the row it currently
	 * points at.
	 */
	Cursor my_Cursor;
	private Button btnCategory, btndCategory, btnTitle;

	/**
	 * Request codes for the zalert confirmations, handled in onActivityResult.
	 */
	private static final int RESET_NOTES = 0;
	private static final int REMOVE_REC = 93;
	private static final long VIBRATE_DURATION = 30;

	/* ********************************************************************************
	 *                                                                              
	 * /global/setup_lnotes/onCreate
	 * 
	 * ********************************************************************************
	 */						
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_lnotes);
		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		
		this.utils = new Utilities(this);
		// Stored in VIBRATE so that playBeepSoundAndVibrate does not have to query settings on
		// every tap.
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
		
		getIntent().getExtras(); 
		initControls();

		// This must run before restore_state, which reads from the my_Cursor created here.
		fillData(vGROUP);

		if (savedInstanceState != null) {
			LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
			if ( LAST_POSITION > -1){
				restore_state();
			}
		}

	}
	private void initControls(){
		((LinearLayout) this.findViewById(R.id.main)).setBackgroundColor(getResources().getColor(R.color.black));
		setTheme (R.style.WhiteText);  
		// Both tables are created on every start only if they are missing. lnotes_group holds the
		// same code as lnotesg_group, and fillData joins the tables on it.
		mDbHelper.run_convert("create table if not exists lnotes(  _id integer primary key autoincrement,  lnotes_name text secondary key,  lnotes_type text not null,  lnotes_group text not null,  lnotes_active text not null, lnotes_misc1 text not null, lnotes_misc2 text not null)");
		mDbHelper.run_convert("create table if not exists lnotesg(  _id integer primary key autoincrement,  lnotesg_group text secondary key,  lnotesg_name text not null, lnotesg_active text not null, lnotesg_misc1 text not null, lnotesg_misc2 text not null)");
		// An empty table is taken as unseeded and triggers the default load, so notes the user
		// deleted stay deleted.
		if (mDbHelper.dbio_rcount ("select count(*) from lnotes") == 0){
			mDbHelper.init_lnotes();
		}
		getData =  (EditText) 	 findViewById(R.id.add_data);

		Button b=(Button)findViewById(R.id.btnTitle);
		b.setText("Note Builder: Notes");
		
		// The title button and the spinner button open the same Notes/Groups pick-list, which is
		// handled as RET_POP_TITLE.
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupTitleButton();
			}
		});
		
		Button btnSpin = (Button)findViewById(R.id.btnSpin);
		btnSpin.setVisibility(View.VISIBLE);
		btnSpin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupTitleButton();
			}
		});
		
		b=(Button)findViewById(R.id.btnLeft);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		b=(Button)findViewById(R.id.btnAdd);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_rec();
			}
		});
		b=(Button)findViewById(R.id.btnOptions);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions();
			}
		});
		
		// btnCategory shows the active category filter; popup_return updates its text and
		// CURRENT_CATEGORY together.
		btnCategory = (Button)findViewById(R.id.btnCatSpin);
		btnCategory.setText("All");
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_category(RET_POP_CATEGORY);
			}
		});
	}

	/* ********************************************************************************
	 *                                                                              
	 * /global/setup_lnotes/fillData
	 * 
	 * ********************************************************************************
	 */						
	private void fillData(int filterby) {

		// vcheck is passed to genericDisplayAdapter unchanged and is shortened to "1" on the
		// groups tab.
		String sbGROUP = "", vcheck="1    8", order_by=" lnotesg_name, lnotes_name ";
		if ( ! CURRENT_CATEGORY.equals("All")){
			// The category filter resolves the chosen group name to its lnotesg group code, the
			// same value the join compares lnotes_group with.
			sbGROUP ="and lnotes_group = "+mDbHelper.dbio_rlookup("select lnotesg_group from lnotesg "+
					" where lnotesg_name = \""+CURRENT_CATEGORY+"\"");
		}

		/* typical query build */
		String hsql = "select  lnotes._id, lnotes_name name, lnotes_type, "+
				" lnotes_group lgroup, lnotes_active ck, lnotesg_name header "+
				" from lnotes, lnotesg "+
				" where lnotes_type = 'Condiment' "+
				" and ( lnotes_group = lnotesg_group) "+
				" and ("+filterby+" = -1 or lnotes_group = "+filterby+" ) "+ sbGROUP;
		// With filterby -1 the clause becomes "(-1 = -1 or lnotes_group = -1)", which is true for
		// every row, so only the category clause narrows the list.
		order_by=" lnotesg_name, lnotes_name ";
		// On the groups tab, lnotesg is queried alone but its columns are aliased to the same
		// names and order (id, name, type, lgroup, ck, header) that load_rec reads by index.
		if (CURRENT_TAB != TAB_NOTES){
			hsql = " select  lnotesg._id, lnotesg_name name, '' type, "+
					" lnotesg_group lgroup, lnotesg_active ck, lnotesg_name header "+
					" from  lnotesg ";
			order_by="lnotesg_name";
			vcheck="1";
		}
		hsql += " order by "+order_by;
		my_Cursor = mDbHelper.dbio_rselect(hsql);
		// Create an array to specify the fields we want to display in the listx
		int[] ids = new int[]{R.id.checkmark, R.id.name};
		// The "name" column goes to R.id.checkmark and "ck" goes to R.id.name, matched by array
		// position.
		String[] columns = new String[]{"name", "ck"};

		// Now create an array adapter and set it to display using our row
		setListAdapter(new genericDisplayAdapter
				(this, R.layout.found_row_ck, my_Cursor, columns, ids, mDbHelper.pop_font(), vcheck));  
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The edit dialog opens for whatever row my_Cursor currently points at; this handler does
		// not move the cursor itself.
		update_rec();
	}
	public void onLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		super.onListItemClick((ListView) arg0, arg1, position, arg3);	
		update_rec();
	}

	private void load_rec(){
		int col=0;
		// The column indexes follow the select list in fillData: 0 _id, 1 name, 2 type, 3 group
		// code, 4 active flag, 5 group name shown on the dialog's category button.
		loc_id = my_Cursor.getInt(col++);
		loc_name = my_Cursor.getString(col++);
		loc_type = my_Cursor.getString(col++);
		loc_group = my_Cursor.getString(col++);
		loc_active = my_Cursor.getString(col++);
		loc_groupn = my_Cursor.getString(col++);
	}
	private void save_rec(boolean p_bfAdd, String name, String group, String rate) {
		// An empty name or one rejected by the quote check is dropped without saving. Double
		// quotes become spaces and newlines are removed, because names are later placed inside
		// quoted SQL literals.
		if ( name.equals("")) return;
		if (utils.hasQuote_DisplayError(this, loc_title, name)) return;
		name = name.replace("\"", " ");
		name = name.replace("\n", "");
		name = name.replace("\n", "");
		// Only notes take the group chosen in the dialog; a group record keeps loc_group as it was
		// loaded.
		if (CURRENT_TAB == TAB_NOTES) loc_group = group;
		if (mDbHelper.manage_Lnotes(CURRENT_TAB, loc_id, name, loc_type, loc_group, loc_active, "", "") > 0){
			message (name+" saved!");
			fillData(vGROUP);
		}
		// This runs even when manage_Lnotes reports no success, so the list always reflects the
		// database.
		reQuery();
	}
	private void restore_state(){
		int col=0;
		// Reads the same first five columns as load_rec, but not the group name.
		loc_id = my_Cursor.getInt(col++);
		loc_name = my_Cursor.getString(col++);
		loc_type = my_Cursor.getString(col++);
		loc_group = my_Cursor.getString(col++);
		loc_active = my_Cursor.getString(col++);

	}



	/**
	 * Clearing loc_name hides Remove in the dialog and clearing loc_id makes the save insert;
	 * loc_group keeps its last value and is passed on to the save.
	 */
	private void add_rec(){
		loc_name="";
		loc_id=0;
		// The dialog is filled from loc_name, so the name field starts out empty.
		popup_dialog(true);
	}
	private void update_rec(){
		// This vibrates only when VIBRATE is set. The fields are loaded before the dialog opens
		// because the dialog fills its widgets from them.
		playBeepSoundAndVibrate();
		load_rec();
		popup_dialog(false);
	}

	
	/*
	 * ********************************************************************************
	 *                                                                              
	 * /global/setup_lnotes/popup_dialog
	 * 
	 * ********************************************************************************
	 */						
	private void popup_dialog(final boolean p_bfAdd) {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.manage_lists_popup);
		dialog.show();
		
		TextView title1 = (TextView)dialog.findViewById(R.id.tvTitle);
		/*
		 * Buttons
		 */			
		Button cancelButton = (Button)dialog.findViewById(R.id.btnCancel);
		Button removeButton = (Button)dialog.findViewById(R.id.btnRemove);
		Button saveButton = (Button)dialog.findViewById(R.id.btnSave);

		final EditText userInput = (EditText)dialog.findViewById(R.id.userdata);
		// Kept in a field so that popup_return can write the group picked under RET_POP_DCATEGORY
		// onto this button.
		btndCategory = (Button)dialog.findViewById(R.id.btn_category);
		
		title1.setText("Edit Condiment");
		btndCategory.setVisibility(View.VISIBLE);
		
		userInput.setText(loc_name);
		if (p_bfAdd){
			title1.setText("Add "+loc_title);
			removeButton.setVisibility(View.GONE);
		} else {
			title1.setText("Manage "+loc_title);
		}
		if (loc_type==null) loc_type="";

		// Remove is also hidden when editing a row whose name is blank, which matches remove_rec's
		// refusal of empty names.
		if (loc_name==null || loc_name.length()==0){
			removeButton.setVisibility(View.GONE);
		}
		btndCategory.setText(loc_groupn);
		if (CURRENT_TAB == TAB_GROUP) btndCategory.setVisibility(View.GONE);
		
		btndCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_category(RET_POP_DCATEGORY);
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String val1 = userInput.getText().toString().trim();
				String val2 = btndCategory.getText().toString().trim();
				if (CURRENT_TAB == TAB_NOTES){
					// The button shows a group name, but notes store the group code, so the name
					// is looked up in lnotesg before saving.
					val2  = mDbHelper.dbio_ret_rstring(" select lnotesg_group from lnotesg "+
														" where lnotesg_name = \""+val2+"\"");
				}
				// The duplicate check runs only for additions; edits go straight to save_rec.
				if (p_bfAdd && ! valid_name(val1)) return;
				save_rec(p_bfAdd, val1, val2, "");
				LAST_POSITION = -1;
				dialog.dismiss();
				reQuery();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String val1 = userInput.getText().toString().trim();
				remove_rec(true, val1);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extras ;
		String value = "false";
		// Each zalert result carries a "TRUE" extra, and only the string "true" confirms. If there
		// are no extras, value stays "false" and nothing happens.
		switch (requestCode){
		case RESET_NOTES:
			extras = intent.getExtras();
			if (extras != null) value = extras.getString("TRUE");
			if (value.equals("true")) reset_lnotes(true);
			break;
		case REMOVE_REC:
			extras = intent.getExtras();
			if (extras != null) value = extras.getString("TRUE");
			if (value.equals("true")){
				remove_rec2();
			}
			break;
		}
		// Requeries after every result, whichever code it had.
		reQuery();
	}


	/*
	 * ********************************************************************************
	 *                                         
	 * /global/setup_lnotes/valid_name
	 * 	
	 *	
	 * ********************************************************************************
	 */
	private boolean valid_name(String name){
			if ( name.equals("")) return false;
			if (utils.hasQuote_DisplayError(this, loc_title, name)) return false;
			// Looks for a note with the same type, group and name. Any id above 0 counts as a
			// duplicate, for example adding "Salt" to a group that already has "Salt".
			int chk_id = mDbHelper.dbio_rlookup("select _id from lnotes "+
												" where lnotes_type = '"+loc_type+"'"+
												" and   lnotes_group = '"+loc_group+"'"+
												" and lnotes_name='"+name+"'");
			if (chk_id > 0){
				message (name+" already exists!");
				return false;
			}
			return true;
		}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result -1 with an empty LIST_NAME, and then exit_module sets the result again
		// before finishing. Every key returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Bundle bundle = new Bundle();
			Intent mIntent = new Intent(); 
			bundle.putString("LIST_NAME", "");
			mIntent.putExtras(bundle); 
			setResult(-1, mIntent);
			exit_module();
			return false;
		}
		return false;
	}

	
	/*
	 * ********************************************************************************
	 *                                         
	 * /global/setup_lnotes/onCreateOptionsMenu
	 * 	
	 *	
	 * ********************************************************************************
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu key opens the same Reload/Help pick-list as the Options button.
		runOptions();
		return true;
	}


	
	/*
	 * ********************************************************************************
	 *                                         
	 * /global/setup_lnotes/reset_lnotes
	 * 	
	 *	
	 * ********************************************************************************
	 */
	public void reset_lnotes(boolean ok_reset_lnotes){
		// When called with true, both tables are dropped and init_lnotes rebuilds them with the
		// default data. When called with false, zalert asks first, and a "true" answer comes back
		// through RESET_NOTES as a call with true.
		if (ok_reset_lnotes){
			mDbHelper.dbio_raw("drop table lnotes");
			mDbHelper.dbio_raw("drop table lnotesg");
			mDbHelper.init_lnotes();
		} else {
			Intent MyIntent = new Intent (this, zalert.class);
			MyIntent.putExtra("alert_how", 2);
			MyIntent.putExtra("alert_string", "Reset Condiments Lookups");
			startActivityForResult(MyIntent, RESET_NOTES);
		}

	}

	
	/*
	 * ********************************************************************************
	 *                                         
	 * /global/setup_lnotes/exit_module
	 * 	
	 *	
	 * ********************************************************************************
	 */
	public void exit_module(){
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent(); 
		mIntent.putExtras(bundle); 
		setResult(-1, mIntent);
		// The cursor is closed before finish so it is not left open while the activity goes away.
		my_Cursor.close();
		finish();
	}
	
	private void playBeepSoundAndVibrate() {
		if (VIBRATE){
			Vibrator mVibrator;
			mVibrator = (Vibrator) this.getSystemService( Context.VIBRATOR_SERVICE );
			// VIBRATE_DURATION is in milliseconds, so each tap gives a 30 ms pulse.
			mVibrator.vibrate( VIBRATE_DURATION );
		}
	}
	public void onDestroy() {
		super.onDestroy();
	}


	public void onPause() {
		super.onPause();
	}

	private void message(String msg){
		// Shown through mDbHelper's message method, not directly by this activity.
		mDbHelper.message(msg);
	}
	
	private void popup(){
		/*
		 * Set Resources
		 */	
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.manage_lists_popup);
		dialog.show();
		
		// This dialog looks up different view ids than popup_dialog, and its save goes through the
		// three-argument update_rec.
		TextView title1 = (TextView)dialog.findViewById(R.id.title1);
		title1.setText("Edit Condiment");
		
		final EditText etUserInput = (EditText)dialog.findViewById(R.id.userdata);
		etUserInput.setText(loc_name);
		if (loc_type==null) loc_type="";
		
		Button btn_save = (Button)dialog.findViewById(R.id.btn_save);
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_remove = (Button)dialog.findViewById(R.id.btn_remove);
		
		btndCategory = (Button)dialog.findViewById(R.id.btn_category);
		btndCategory.setVisibility(View.VISIBLE);
		
		if (loc_name==null || loc_name.length()==0){
			btn_remove.setVisibility(View.GONE);
		}
		btndCategory.setText(loc_groupn);
		if (CURRENT_TAB == TAB_GROUP) btndCategory.setVisibility(View.GONE);
		
		btndCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_category(RET_POP_DCATEGORY);
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String val1 = etUserInput.getText().toString().trim();
				String val2 = btndCategory.getText().toString().trim();
				// Converts the displayed group name into its lnotesg_group code, as popup_dialog
				// does.
				if (CURRENT_TAB == TAB_NOTES){
					val2  = mDbHelper.dbio_ret_rstring(" select lnotesg_group from lnotesg "+
														" where lnotesg_name = \""+val2+"\"");
				}
				update_rec(val1, val2,"");
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});
		btn_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String val1 = etUserInput.getText().toString().trim();
				remove_rec(true, val1);
				LAST_POSITION = -1;
				dialog.dismiss();
			}
		});

	}

	private void popup_category(int fromWhere){
		// The {"All"} filler is passed for the category filter and the dialog's group picker.
		// RET_POP_TITLE passes null instead.
		String[] filler = {"All"};
		if (fromWhere == RET_POP_TITLE){
			filler=null; 
		}
		popup_module (fromWhere,
				"Categories",
				mDbHelper.dbio_ret_string_array(
						"lnotesg_name", "lnotesg_name", 
						"lnotesg", "", "lnotesg_name", filler),"");
	}
	
	private void popup_module(int fromWhere, String module, 
			String[] morestuff, String selected_name){
		// The activity is registered with mDbHelper before the popup starts. The request code goes
		// out as RETURNTO, and popup_return switches on the same values.
		mDbHelper.write_context(this);

		Intent i = new Intent(this, Utilities_popup.class);
		i.putExtra("MODULE", 20);
		i.putExtra("RETURNTO", fromWhere);
		i.putExtra("TITLE", module);
		i.putExtra("DATA_ARRAY", morestuff);		
		i.putExtra("DEFAULT", selected_name);
		i.putExtra("MODULE", 20);
		startActivity (i);
	}


	/**
	 * Cleans the name like save_rec does, but has no empty-name or quote check.
	 */
	private void update_rec(String name, String group, String rate) {
		name = name.replace("\"", " ");
		name = name.replace("\n", "");
		name = name.replace("\n", "");

		if (CURRENT_TAB == TAB_NOTES) loc_group = group;
		
		long result = mDbHelper.manage_Lnotes(CURRENT_TAB, loc_id, name, loc_type, loc_group, loc_active, "", "");
		// A positive result from manage_Lnotes becomes the new loc_id, so later edits in the same
		// session target that record.
		if (result > 0) loc_id = (int)result;
		my_Cursor.requery();
	}

	private void remove_rec( boolean default_val, String old_val) {
		if ( default_val ){
			// Blank names are refused. Otherwise the name is kept in loc_old_val for the
			// confirmation message, and ok_remove_lmenu must return "OK" before zalert asks;
			// confirming reaches remove_rec2 through REMOVE_REC.
			if (old_val.length() ==0){
				message ("Not allowed to remove this "+loc_title);
				return ;
			}
			loc_old_val = old_val;
			// ---------- special check if used in lmenu
			String chk = mDbHelper.ok_remove_lmenu(loc_type, loc_id);
			if (! chk.equals("OK")){
				message (old_val+loc_title+" currently being used in "+chk+"!");
				return;
			}
			Intent MyIntent = new Intent (this, zalert.class);
			MyIntent.putExtra("alert_how", 2);
			MyIntent.putExtra("alert_string", "Remove ("+old_val+") ?");
			startActivityForResult(MyIntent, REMOVE_REC);
		} else {
			// The false branch deletes from lnotes directly, whatever tab is active.
			if (mDbHelper.dbio_delete("lnotes",loc_id)){
				message(loc_old_val+" removed!");
			}
		}
		reQuery();
	}

	private void remove_rec2() {
		// Deletes loc_id from the table that matches the current tab, so on the groups tab a group
		// row is removed.
		if (mDbHelper.dbio_delete(CURRENT_TAB == TAB_NOTES ? "lnotes" : "lnotesg",loc_id)){
			message(loc_old_val+" removed!");
		}
	}
	
	private void popupTitleButton(){
		// The item index 0 or 1 returned for this list becomes the tab number in setTitleButton.
		String[] filler ={"Notes", "Groups"};
		popup_module(RET_POP_TITLE, "Select", filler, "");
	}
	private void setTitleButton(int listNum){
		Button b=(Button)findViewById(R.id.btnTitle);
		// For example, choosing "Groups" (item 1) sets the title, makes CURRENT_TAB 1 and reloads
		// the full group list. Index 3 returns before anything changes, and any other index skips
		// the title but still switches the tab.
		switch (listNum){
		case 0:
			b.setText("Note Builder: Notes");
			break;
		case 1:
			b.setText("Note Builder: Groups");
			break;
		case 3:
			return; // nothing changes
		}
		CURRENT_TAB = listNum;
		// The old cursor is closed before fillData replaces my_Cursor with a new query.
		my_Cursor.close();
		fillData(-1);
	}
	private void runOptions(){
		// Of these options, popup_return only acts on "Reload".
		String[] opts = {"Reload","Help"};
		popup_module(RET_POP_OPTIONS, "Select Option", opts, "");
		return;
	}

	protected void popup_return(int list_id, int item_id, String selected_item){
		switch(list_id){
		case RET_POP_TITLE:
			// The item index, not the text, picks the tab.
			setTitleButton(item_id);
			break;
		case RET_POP_OPTIONS:
			if ("Reload".equals(selected_item)){
				// Reload closes the cursor and reruns the full query, keeping the current tab and
				// category.
				my_Cursor.close();
				fillData(vGROUP);
			}
			break;
		case RET_POP_CATEGORY:
			btnCategory.setText(selected_item);
			// The picked name becomes the filter; choosing "All" clears the category clause in
			// fillData.
			CURRENT_CATEGORY = selected_item;
			fillData(vGROUP);
			break;
		case RET_POP_DCATEGORY:
			// Only the dialog's button changes here; the save handler turns this text into a group
			// code later.
			btndCategory.setText(selected_item);
			break;
		}
	}
	/**
	 * Reruns the existing query without rebuilding the adapter, so tab or filter changes need
	 * fillData.
	 */
	private void reQuery(){ my_Cursor.requery();}
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {}
	public void onNothingSelected(AdapterView<?> arg0) {}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Returning true marks every menu item as handled without acting on it.
		return true;
	}
}
