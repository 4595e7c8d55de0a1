/*
 * Screen for sharing and restoring data. It lists buddy records with a checkmark for their active
 * flag and lets the user pick one of three restore options with check boxes. It also starts other
 * activities for restoring, editing buddies and help. Tapping a row flips that buddy's active flag
 * in the database and requeries the shared cursor; a long press opens setup_buddy to edit the
 * buddy, and the add button opens it in add mode. The "BACKUP" setting is set to "notrunning" on
 * create, after a restore screen returns and on exit, and the list is rebuilt whenever a started
 * activity returns.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class backup_sharing extends ListActivity implements OnItemSelectedListener {
	/**
	 * Request codes used when starting setup_buddy; onActivityResult does not tell them apart and
	 * refills the list for every return.
	 */
	private static final int ADD_REC = 101;
	private static final int UPD_REC = 102;
	private static final int ADD    = 1;
	private static final int UPDATE = 2;
	
	private myjdb mDbHelper;
	Cursor my_Cursor;
	private Button btnAdd;
	private Button btnGo;
	private Button btnLeft;
	private TextView title = null;
	private CheckBox cbProducts, cbInventory, cbRecipe;
	private boolean bfProKey = false;
	private int run_how = ADD;
	/**
	 * Restore option chosen with the check boxes: 0 none, 1 products, 2 inventory, 3 recipes.
	 * runRestore reads it when the restore button is pressed.
	 */
	private int vWHAT = 0;
	private final int BACKUP = 1;
	private final int RESTORE = 2;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.sharing);	
		// set_backup_color looks up R.id.main, so it must run after setContentView has inflated
		// the layout.
		set_backup_color();
        setTheme(R.style.WhiteText);
        
		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		mDbHelper.open();
		mDbHelper.put_settings("BACKUP", "notrunning", "S");
		// The recipe option and its label are shown only when the PROKEY setting is present;
		// initControls hides both otherwise.
		bfProKey = mDbHelper.isset_settings("PROKEY", "S");
		initControls();
	}
	

	private void initControls()	{	
		Bundle extras = getIntent().getExtras(); 
		if (extras != null)	{
			run_how = extras.getInt("run_mode");
		}
		title = (TextView)findViewById(R.id.btnTitle);

		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
   	 		public void onClick(View v) {
   	 			exit_module();
				}
    			});
		
		btnAdd = (Button)findViewById(R.id.btnAddBuddy);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_new_buddy();
			}
		});

		Button btnOptions = (Button)findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions(0);
			}
		});
		
		//Get options
		cbProducts = (CheckBox)findViewById(R.id.cbProducts); 
		cbProducts.setOnClickListener(new View
				.OnClickListener() {
			public void onClick(View v) {
				setWhat(1);
			}
		});
		
		cbInventory = (CheckBox)findViewById(R.id.cbInventory); 
		cbInventory.setOnClickListener(new View
				.OnClickListener() {
			public void onClick(View v) {
				setWhat(2);
			}
		});
		
		cbRecipe = (CheckBox)findViewById(R.id.cbRecipe); 
		cbRecipe.setOnClickListener(new View
				.OnClickListener() {
			public void onClick(View v) {
				setWhat(3);
			}
		});
		
		if (!bfProKey) {
			cbRecipe.setVisibility(View.GONE);
			View tv_recipe = (View)findViewById(R.id.tvRecipe); 
			tv_recipe.setVisibility(View.GONE);
		} 
		
		//Restore the selected option
		btnGo = (Button)findViewById(R.id.btnRestore); 
		btnGo.setOnClickListener(new View
				.OnClickListener() {
			public void onClick(View v) {
				runRestore(vWHAT);
			}
		});
		
		title.setText("Sharing Options");

    	fillData();
    	getListView().setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){
    		public boolean onItemLongClick(AdapterView<?> av, View v, int position, long id) {
	    		longClick(position, id);
	    		return true;
	        }	
        }); 
	}

	    
	private void fillData() {
		// Rows whose buddy_active is 'B' are left out. The 'name' column joins alias and name with
		// a space, so alias 'Mom' and name 'Smith' give 'Mom Smith'. The 'ck' column carries the
		// active flag that onListItemClick reads as column 2.
		String query = " select _id, buddy_alias || ' ' || buddy_name name, buddy_active ck  "
			+ " from buddy "
			+" where buddy_active != 'B' "
			+" order by name";
		// The new cursor replaces my_Cursor, which onListItemClick's requery and longClick also
		// use.
		my_Cursor = mDbHelper.dbio_rselect(query);
		int[] to = new int[] { R.id.checkmark, R.id.name };
		String[] from = new String[] {"name","ck"};
        ListAdapter adapter = new genericDisplayAdapter(this, R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font(),"1 4   ");
        setListAdapter(adapter);
	}

	
	/**
	 * Clears all three boxes and then checks only the chosen one, so the boxes act as a single
	 * choice. Clicking a box that is already checked leaves it checked, because the click's own
	 * toggle is overwritten.
	 */
	private void setWhat (int what){
		//Marks only the selected option
		vWHAT = what;
		restore_buttons();
		if (what==1) cbProducts.setChecked(true);
		else if (what==2) cbInventory.setChecked(true);
		else if (what==3) cbRecipe.setChecked(true);
	}
	

	private void restore_buttons(){
		cbProducts.setChecked(false);
		cbInventory.setChecked(false);
		cbRecipe.setChecked(false);
	}
	
	
	/**
	 * Options 1 and 2 open backup_control with run_mode 211 or 212, option 3 opens
	 * importRecipes_buddy with run_mode 0, and 0 only shows a message. Every started screen uses
	 * request code 2, so onActivityResult resets the BACKUP setting when it returns.
	 */
	private void runRestore (int what){
		Intent myIntent;
		int which = 0;
		if (what==1){
			which = 211;
		}else if (what==2){
			which = 212;
		}else if (what==3){
			//Restore recipes
			myIntent = new Intent(backup_sharing.this, importRecipes_buddy.class);
			myIntent.putExtra("run_mode", 0);
			startActivityForResult(myIntent, 2);
			return;
		}else{
			message("No option selected to restore.");
			return;
		}
		
		myIntent = new Intent(backup_sharing.this, backup_control.class);
		myIntent.putExtra("run_mode", which);
		startActivityForResult(myIntent, 2);
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    runOptions (0);
	    return true;  
	}		 
	

	private void runOptions(int type){
		 Intent myIntent = new Intent(backup_sharing.this, help.class);
		 myIntent.putExtra("HHOW",1);
		 myIntent.putExtra("HFILE","h_backup_sharing");
		 myIntent.putExtra("HTITLE","Sharing Options");
		 startActivity(myIntent);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String status;
		int buddyId;
		// The clicked item is the cursor moved to that row; column 0 is _id and column 2 is the
		// 'ck' active flag.
		Cursor c = (Cursor)l.getItemAtPosition(position);
		buddyId = c.getInt(0); //column 0
		status =  c.getString(2); //column 2 - active
		String newStatus = "";
		
		// Only the exact text "true" counts as active; any other value becomes "true".
		if (status.equals("true")){
			newStatus = "false";
		}else{
			newStatus = "true";
		}

		mDbHelper.activate_buddy(buddyId, newStatus);
		my_Cursor.requery();
	}	

	

	/**
	 * Moves the shared cursor to the pressed row and sends its _id and joined display name to
	 * setup_buddy in edit mode, under request code UPD_REC.
	 */
	public void longClick(int position, long id) {
		int shelf_id; String shelf_name;
		my_Cursor.moveToPosition(position);
    	shelf_id = my_Cursor.getInt(0);
		shelf_name = my_Cursor.getString(1);
		
		Intent myIntent = new Intent(backup_sharing.this, setup_buddy.class);
    	myIntent.putExtra("run_mode", UPDATE);
		myIntent.putExtra("loc_id", shelf_id);
		myIntent.putExtra("loc_name", shelf_name);
		startActivityForResult(myIntent, UPD_REC);	
	}

	
	private void add_new_buddy(){	
		Intent myIntent = new Intent(backup_sharing.this, setup_buddy.class);
		myIntent.putExtra("run_mode", ADD);
		startActivityForResult(myIntent, ADD_REC);	
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
		// Request code 2 comes only from runRestore; other returns skip the reset but still refill
		// the list.
		if (requestCode==2){
	    	mDbHelper.put_settings("BACKUP", "notrunning", "S");
	    }
	    fillData();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back goes through exit_module so the BACKUP setting is reset and RESULT_OK is set; false
		// is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			exit_module();
			return false;
		} 
		return false; 
	} 


	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,	long arg3) {
	}


	public void onNothingSelected(AdapterView<?> arg0) {
	}
    
    
	/**
	 * Resets the BACKUP setting and finishes with RESULT_OK and an empty bundle of extras.
	 */
	public void exit_module() {  
		mDbHelper.put_settings("BACKUP", "notrunning", "S");
 		Bundle bundle = new Bundle();				
 		Intent mIntent = new Intent();
 		mIntent.putExtras(bundle);
 		setResult(RESULT_OK, mIntent);
 		finish();
    } 
	
	
	private void message(String msg){
		mDbHelper.message(msg);
	}
	
	private void set_backup_color(){
		int color = getResources().getColor(R.color.black);
		LinearLayout mainLl = (LinearLayout)findViewById(R.id.main);
		mainLl.setBackgroundColor(color);
	}
	
	
}
