/*
 * An Android list screen for editing the numbered direction steps of one recipe. onCreate reads
 * the recipe link, recipe name and an optional step id from the intent extras and opens the shared
 * database helper. It then lists the recipe's steps by sort value and either loads the chosen step
 * into the text field or prepares a blank new one. The fields vLOC_ID, loc_sort and loc_dir hold
 * the step being edited, and an id of "0" marks a step that save_rec will insert rather than
 * update. Confirming a removal and reordering steps run in other activities started for a result,
 * and onActivityResult finishes each of them by its request code.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class recipe_edit_directions extends ListActivity implements AdapterView.OnItemSelectedListener {

	Cursor		my_Cursor;
	private myjdb mDbHelper;
	/**
	 * Set from the helper's proKey check in initControls; when false, the sort button is hidden.
	 */
	private boolean 	bfProKey = false;
	private	boolean 	VIBRATE = false;
	private static final long VIBRATE_DURATION	= 30L;	

	/**
	 * Request codes that let onActivityResult tell the confirm dialog's answer apart from the
	 * drag-and-drop result.
	 */
	private final int REMOVE_REC = 10;
	private final int RET_SORT_DATA = 202;

	/**
	 * Id of the step being edited, kept as a string; newRec sets it to "0" for a step that is not
	 * yet stored.
	 */
	private String vLOC_ID = "";
	private String vLOC_NAME = "";
	/**
	 * Recipe id from the "recid" extra, used as the rcpd_link filter in every query and write
	 * here.
	 */
	private String vLOC_LINK = "";
	private String loc_sort	= "";
	private String loc_dir    ="";
		
	EditText etDesc;
	private ListView myListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recipe_edit_directions);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();

		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C" );

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vLOC_LINK = extras.getString("recid");
			vLOC_NAME = extras.getString("name");
			vLOC_ID = mDbHelper.vS(extras.getString("subid"));	
		} 

		// initControls must run before newRec or load_rec, because both write into etDesc, which
		// it looks up.
		initControls();
		fillData();
		
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (vLOC_ID.length() > 0) load_rec(vLOC_ID);
		else newRec();
		
	}
	
	private void initControls() {

		bfProKey = mDbHelper.proKey();
		
		etDesc = (EditText)findViewById(R.id.xmlDesc);

		EditText et_recipe_name = (EditText)findViewById(R.id.xmlName);
		et_recipe_name.setText(vLOC_NAME);

		TextView bar_title = (TextView)findViewById(R.id.btnTitle);
		bar_title.setBackgroundColor(getResources().getColor( R.color.colorPrimary2 ));
		bar_title.setText("Edit Recipe Directions");

		View btnLeft = findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { cancelRec();
		}});
		
		View btnOk = findViewById(R.id.btnOk);
		btnOk.setVisibility( View.VISIBLE );
		btnOk.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { save_rec();
		}});

		View btnOptions = findViewById(R.id.btnOptions);
		btnOptions.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { runOptions(0);
		}});

		// Only the visibility depends on the pro key; the click listener is attached either way.
		if ( !bfProKey ) findViewById(R.id.btnNew1).setVisibility( View.GONE );
		findViewById(R.id.btnNew1).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { sortData();
		}});

		findViewById(R.id.btnNew2).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { newRec();
		}});

		findViewById(R.id.btnNew3).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { removeRec( false );
		}});

		setTheme(R.style.WhiteText);
		myListView = this.getListView();
	}

	private void cancelRec() {

		exit_module();
	}

	private void save_rec() {

		loc_dir = etDesc.getText().toString().trim();
		// Text that is empty or only whitespace after trimming is rejected with a message and
		// nothing is written.
		if (loc_dir.length() == 0) { message("No data to save."); return; }

		message("Saving Record");

		boolean bfADD = false;
		if (vLOC_ID.equals("0"))
			bfADD = true;

		mDbHelper.dbio_rcpd( bfADD, vLOC_ID, "8", vLOC_LINK, loc_sort, loc_dir );	

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etDesc.getWindowToken(), 0);		

		// After a save the list is reloaded and the editor resets to a new step, so saving again
		// appends another step.
		fillData();
		newRec();
	}

	private void sortData() {

		Intent i;
		// The drag-and-drop screen receives this query; its rows carry the step text as name and
		// the row id as _id, which it hands back in new order.
		String key = ""
				+ " select  rcpd_directions name, rcpd._id, rcpd_sort rcpd_order"
				+ " from rcpd"
				+ " where ( rcpd_link = " + mDbHelper.rInt(vLOC_LINK) + ")"
				+ " order by rcpd_sort, rcpd_directions"

				;
		i = new Intent(this, Utilities_DragNdrop.class);
		i.putExtra("TITLE", "Order Recipe Directions" );
		i.putExtra("QUERY", key);
		startActivityForResult(i, RET_SORT_DATA);

	}

	private void newRec() {

		// Next sort position: if the highest rcpd_sort for this recipe is 4, the new step gets
		// "5"; if the max is 0 or less, it starts at "1".
		int ii = mDbHelper.dbioMax("rcpd", "rcpd_sort", "rcpd_link = " + mDbHelper.rInt(vLOC_LINK));
		loc_sort = "1";
		if (ii > 0) {
			ii += 1;
			loc_sort = Integer.toString(ii);
		}

		vLOC_ID	= "0";
		loc_dir = "";
		etDesc.setText(loc_dir);

	}

	/**
	 * Runs in two phases: false asks for confirmation through the alert activity, and true, called
	 * from onActivityResult after a "true" answer, deletes the step.
	 */
	private void removeRec(boolean remove_it) {

		if (remove_it) {
			mDbHelper.remove_rcpd(vLOC_ID);
			etDesc.setText("");
			fillData();	
			newRec();
		} else {

			String temp = mDbHelper.vS(vLOC_ID);
			if (temp.equals("")) {
				message("No ingredient selected to remove!");
				return;
			}
			Intent mIntent = new Intent(this, zalert.class);
			mIntent.putExtra("alert_how", 2);
			mIntent.putExtra("alert_string", "Remove (" + loc_dir + ") ?");
			startActivityForResult(mIntent, REMOVE_REC);
		}
	}

	private void exit_module() {
		// The list cursor is closed before finishing the activity.
		if (my_Cursor != null) my_Cursor.close();
		finish();
	}

	/**
	 * Opening the options menu shows the help screen instead of building menu items.
	 */
	@Override      public boolean onCreateOptionsMenu(Menu menu) { super.onCreateOptionsMenu(menu);
	runOptions(0); return true; }

	private void runOptions(int i) {
		Intent mIntent = new Intent(this, help.class);
		mIntent.putExtra("HHOW", 1);
		mIntent.putExtra("HFILE", "h_recipe_dir");  
		mIntent.putExtra("HTITLE", "Edit Recipe Directions");
		startActivity(mIntent);
	}

	@Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent i;
		switch (item.getItemId()) {

		case 1:
			i = new Intent(this, help.class);
			i.putExtra("HHOW", 1);
			i.putExtra("HFILE", "h_rcpd");
			i.putExtra("HTITLE", "Recipe Ingredients");
			startActivity(i);
			break;

		case 2:
			removeRec(false);
			break;
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		Bundle extras = null;
		// A missing result intent makes getExtras throw; the exception is swallowed and extras
		// stays null, so neither case acts.
		try {extras = intent.getExtras();} catch (Exception e) {}
		String tf = "cancel";

		switch(requestCode) {

		case REMOVE_REC:
			tf = "cancel";
			if ( extras != null ) tf = extras.getString("TRUE");
			if ( tf.equals("true") ) { removeRec(true); } 
			break;

		case RET_SORT_DATA:

			if ( extras != null ) {
				String answer = extras.getString ("RETURN");
				if ( answer.equals ("true") ) {
					// Step ids in the order the user arranged them.
					String[] RET_ARRAY = extras.getStringArray ("RET_ARRAY");
					save_sort_data ( RET_ARRAY );
				}
			}
			break;

		}
	}

	private void fillData() {

		// The name alias feeds the adapter's "name" column; rows come back ordered by rcpd_sort.
		my_Cursor = mDbHelper.dbio_rselect( 
				" select *, rcpd_sort qty, rcpd_directions name from rcpd " +
				" where rcpd_link = " + mDbHelper.rInt(vLOC_LINK) + " order by rcpd_sort" );

		// The activity manages this cursor, and save_sort_data refreshes it with requery.
		startManagingCursor(my_Cursor);

		String[] from = new String[] { "name"};
		int[] to = new int[] { R.id.text1 };

		genericDisplayAdapter adapter = new genericDisplayAdapter(this, R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font(), "1 3  6" );
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		playBeepSoundAndVibrate();

		Cursor rs = (Cursor) l.getItemAtPosition(position);
		// The tapped row's _id becomes the current step, so a later save updates that row instead
		// of inserting.
		vLOC_ID = rs.getString(rs.getColumnIndexOrThrow("_id"));

		load_rec(vLOC_ID);

		v.getFocusables(position);
		v.setSelected(true);

	}

	private void load_rec(String mID) {

		int recid = mDbHelper.rInt(mID);
		Cursor rs = mDbHelper.dbio_get("rcpd", recid);
		if (rs != null) {
			if (rs.moveToFirst()) {
				// Loading keeps the step's stored sort value, so saving an edit does not move it.
				loc_sort = rs.getString(rs.getColumnIndexOrThrow("rcpd_sort"));
				loc_dir = rs.getString(rs.getColumnIndexOrThrow("rcpd_directions"));
				displayRec();
			}
		}
	}

	public void displayRec() {
		etDesc.setText(loc_dir);
	}

	/**
	 * Each id at index x gets sort value x+1, e.g. ids [a, b, c] become 1, 2, 3; dbl_rcpd_id maps
	 * each returned entry to a row id within this recipe.
	 */
	private void save_sort_data( String[] RETURN_ARRAY ) {

		int rcpd_link = mDbHelper.rInt(vLOC_LINK);
		String temp_id = "";

		for ( int x = 0; x < RETURN_ARRAY.length; x++ ) {
			temp_id = RETURN_ARRAY[ x ];
			int recipe_node_id = mDbHelper.dbl_rcpd_id( rcpd_link, temp_id );
			mDbHelper.update_rcpd_sort( recipe_node_id, (x+1) );
		}
		my_Cursor.requery();
	}

	/**
	 * Vibrates for VIBRATE_DURATION (30 ms) only when the vibrate setting was on at startup.
	 */
	private void playBeepSoundAndVibrate() {
		if (VIBRATE) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(VIBRATE_DURATION);
		}
	}

	private void message(String what) {
		mDbHelper.message(what);
	}

	/**
	 * Required by the implemented listener interface; no selection handling is done here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,	long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

}
