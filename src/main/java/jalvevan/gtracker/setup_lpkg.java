/*
 * Keeps the package list stored in the lpkg table: it shows each package name, a tap flips the
 * row's flag between "V" and "N", a long press opens an edit popup, and the Add button opens the
 * same popup empty. One cursor, my_Cursor, backs the list adapter, and load_rec copies the current
 * cursor row into the loc_ fields that popup_dialog, save_rec and remove_rec then read. Removal
 * takes two steps: the popup's Remove button checks whether the package is in use and starts a
 * confirmation activity, and onActivityResult deletes the row only when that activity answers
 * "true". LAST_POSITION is written to the saved state so a recreated screen can reload the pending
 * row.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_lpkg extends ListActivity implements
AdapterView.OnItemSelectedListener {
    
    /**
     * Shared database helper, fetched as a single instance in onCreate and opened before any query
     * runs.
     */
    private myjdb mDbHelper;
    private Utilities utils;
    
    
    /**
     * Read once from the "Vibrate on key press" setting in onCreate; playBeepSoundAndVibrate does
     * nothing while it is false.
     */
    private boolean VIBRATE = false;
    private static final long VIBRATE_DURATION = 30;
    /**
     * Row of a pending popup, or -1 when none; Save, Cancel and Remove all reset it to -1, and
     * onCreate restores the row only when the saved value is above -1.
     */
    private int LAST_POSITION = -1;
    
    /**
     * Backs the list adapter; fillData replaces it with a new query, reQuery refreshes it in
     * place, and exit_module closes it.
     */
    Cursor my_Cursor;
    
    //local
    
    private static final int REMOVE_REC = 93;
    /**
     * Working copy of the selected row, filled by load_rec or add_rec; loc_checked holds "V" or
     * "N".
     */
    private int loc_id;
    private String loc_name;
    private String loc_checked;
    private String loc_title = "Packages";
    //name of the record pending removal
    private String loc_old_val = "";
    //display
    private TextView tvCount;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.manage_lists);
        
        // The helper must be open before initControls and fillData run queries through it.
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        
        utils = new Utilities(this);
        
        VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
        
        initControls();
        fillData();
        
        if (savedInstanceState != null) {
            LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
            if (LAST_POSITION>-1){
                // Runs after fillData so that my_Cursor already exists when it is moved to the
                // saved row.
                restore_state();
            }
        }
    }
    
    
    private void initControls() {
        
        LinearLayout v = (LinearLayout) findViewById(R.id.main);
        v.setBackgroundColor(getResources().getColor(R.color.black));
        // setTheme here comes after setContentView, so the layout has already been inflated by
        // this point.
        setTheme(R.style.WhiteText);
        
        
        //title
        TextView btnTitle = (TextView)findViewById(R.id.btnTitle);
        btnTitle.setText(loc_title);
        
        //count
        tvCount = (TextView) findViewById(R.id.count);
        
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        // The left button saves nothing; it closes the screen through exit_module.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                exit_module();
            }
        });
        
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                add_rec();
            }
        });
        btnAdd.setVisibility(View.VISIBLE);
        
        View btnOptions = findViewById(R.id.btnOptions);
        btnOptions.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                runOptions(0);
            }
        });
        
        ListView listView = getListView();
        // The listener returns true so the long press is consumed and not also handled as a tap.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick(parent, view, position, id);
                return true;
            }
        });
        
    }
    
    private void fillData() {
        
        
        // Column order matters: load_rec reads index 0 as _id, 1 as the "V"/"N" flag and 2 as the
        // name; "order by 3" sorts by the name column.
        String mySQL = " select lpkg._id, lpkg_active ck, lpkg_name name from lpkg order by 3";
        my_Cursor = mDbHelper.dbio_rselect(mySQL);
        
        int[] to = new int[] {
            R.id.name
        };
        
        String[] from = new String[] {
            "name"
        };
        
        // align like so  "id name"
        String format = "1  4   ";
        // Only the name column is bound to a view, so the flag is not shown through the from/to
        // mapping.
        genericDisplayAdapter Adapter =
        new genericDisplayAdapter(this, R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font(), format);
        setListAdapter(Adapter);
        
        setCount();
    }//fillData
    
    private void setCount(){
        // Shows the row count in brackets, so 5 packages display as "( 5 )".
        tvCount.setText("( " + my_Cursor.getCount() + " )");
    }
    
    /**
     * A tap toggles the flag and saves it at once with no popup; a row with "V" is stored as "N",
     * and any other value becomes "V".
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        load_rec();
        
        if (loc_checked.equals("V")) {
            loc_checked = "N";
        }else{
            loc_checked = "V";
        }
        
        save_rec(false, loc_name, loc_checked);
        
        reQuery();
        
    }//onListItemClick
    
    
    public void onLongClick(AdapterView<?> l, View v, int position, long id) {
        // Passes the long press to the base tap handler first, then loads the row and opens the
        // edit popup through update_rec.
        super.onListItemClick((ListView) l, v, position, id);
        
        update_rec();
        
    }//onLongClick
    
    
    public void onItemSelected(AdapterView<?> parent, View view, int position,
    long id) {
        
    } //onItemSelected
    
    public void onNothingSelected(AdapterView<?> parent) {
        
    } //onNothingSelected
    
    /**
     * Reads whatever row my_Cursor is positioned on and does not move it.
     */
    public void load_rec() {
        
        loc_id = my_Cursor.getInt(0);
        loc_checked = my_Cursor.getString(1);
        loc_name = my_Cursor.getString(2);
        
    }
    
    /**
     * Clears the name and defaults the flag to "V", so a new package starts checked.
     */
    private void add_rec() {
        
        loc_name = "";
        loc_checked = "V";
        
        this.popup_dialog(true);
    }
    
    private void update_rec() {
        
        playBeepSoundAndVibrate();
        
        load_rec();
        
        this.popup_dialog(false);
    }
    
    /**
     * Shared by add and edit; p_bfAdd picks the title and whether Remove is shown, and the
     * handlers close over it and the dialog.
     */
    private void popup_dialog(final boolean p_bfAdd) {
        
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.manage_lists_popup);
        
        dialog.show();
        
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        final EditText userInput = (EditText) dialog.findViewById(R.id.userdata);
        
        userInput.setText(loc_name);
        // The input allows multi-line text; save_rec removes newlines only on the edit path.
        userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        
        if (p_bfAdd) {
            tvTitle.setText("Add " + loc_title);
            btnRemove.setVisibility(View.GONE);
        }else{
            tvTitle.setText("Manage " + loc_title);
        }
        
        btnSave.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                String new_name = userInput.getText().toString().trim();
                
                boolean good_to_go = true;
                
                // Only new names are checked for blanks, quotes and duplicates; edits skip the
                // duplicate check but still pass through the blank and quote checks in save_rec.
                if (p_bfAdd){
                    if (!valid_name(new_name)) {
                        good_to_go = false;
                    }
                }
                
                if (good_to_go) {
                    save_rec(p_bfAdd, new_name, loc_checked);
                    LAST_POSITION = -1;
                    dialog.dismiss();
                    
                    // The dialog closes only after a successful check, so an invalid new name
                    // leaves the popup open for correction.
                    reQuery();
                }
                
                
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                LAST_POSITION = -1;
                dialog.dismiss();
                
            }
        });
        
        btnRemove.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The trimmed text is passed only so remove_rec can refuse a blank field and word
                // its messages; the row actually checked and deleted is the loaded loc_id and
                // loc_name.
                String new_name = userInput.getText().toString().trim();
                remove_rec(true, new_name);
                LAST_POSITION = -1;
                dialog.dismiss();
                
            }
        });
        
    }
    
    
    private boolean valid_name(String p_name) {
        
        //can't be blank or used before
        if (p_name.equals("")) {
            return false;
        }
        // hasQuote_DisplayError shows its own error when it returns true, so only duplicates need
        // a message here.
        if (utils.hasQuote_DisplayError(this, loc_title, p_name)) {
            return false;
        }
        
        // Any count above zero for this name in lpkg_name means the name is already used.
        if (mDbHelper.dbio_lookup("lpkg", "lpkg_name", p_name) > 0){
            message(p_name+ " already exists!");
            return false;
        }
        return true;
    }
    
    private void save_rec(boolean p_bfAdd,
    String p_name,
    String p_checked) {
        
        // A blank or quoted name returns without saving or messaging, which also covers
        // tap-toggles of such rows.
        if (p_name.equals("")) {
            return;
        }
        if (utils.hasQuote_DisplayError(this, loc_title, p_name)) {
            return;
        }
        
        long new_id = 0;
        
        if (p_bfAdd) {
            new_id = mDbHelper.insert_lpkg(p_name, p_checked);
        }else{
            
            // On edits, double quotes become spaces and newlines are dropped, so Big "A" on one
            // line and Box on the next becomes "Big  A Box".
            p_name = p_name.replace("\"", " ").replace("\n","").replace("\n","");
            
            mDbHelper.update_lpkg(loc_id, p_name, p_checked);
        }
        // new_id stays 0 on the edit path, so only a successful insert shows "saved!" and rebuilds
        // the adapter through fillData.
        if (new_id > 0) {
            
            message(p_name+ " saved!");
            
            fillData();
        }
        
        reQuery();
        setCount();
    }
    
    /**
     * With p_bfReset true this runs the checks and asks for confirmation; with false it deletes
     * loc_id, which onActivityResult does after the user confirms.
     */
    private void remove_rec(boolean p_bfReset, String p_val) {
        
        if (p_bfReset) {
            
            if (p_val.length() == 0){
                message("Not allowed to remove this " + loc_title);
                return;
            }
            
            // Keeps the name so the "removed!" message can still show it after the confirmation
            // activity returns.
            loc_old_val = p_val;
            
            // A result other than "OK" names where the package is in use, and the removal stops
            // before any confirmation is asked.
            String Show_Str = mDbHelper.ok_remove_lpkg(loc_name);
            
            if (!Show_Str.equals("OK")) {
                message(p_val+loc_title + " currently being used in " + Show_Str + "!");
                return;
            }
            
            Intent i = new Intent(this, zalert.class);
            i.putExtra("alert_how", 2);
            i.putExtra("alert_string", "Remove (" + p_val + ") ?");
            
            // The delete does not happen here; it waits for onActivityResult with REMOVE_REC.
            startActivityForResult(i, REMOVE_REC);
            
        } else {
            if (mDbHelper.dbio_delete("lpkg", loc_id))  {
                message(loc_old_val+" removed!");
            }
            
        }
        
        reQuery();
        setCount();
    }
    
    /**
     * The which argument is not used; the button always opens the help screen for this list.
     */
    private void runOptions(int which) {
        
        Intent i = new Intent(this, help.class);
        i.putExtra("HHOW", 1);
        i.putExtra("HFILE", "h_lpkg"); //h_lpkg
        i.putExtra("HTITLE", "Packages"); //button text
        startActivity(i);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Defaults to "false", so a result with no extras leaves the record in place.
        String Show_Str = "false";
        
        switch (requestCode) {
            case REMOVE_REC:{
                Bundle extras = intent != null ? intent.getExtras() : null;
                if (extras != null) {
                    Show_Str = extras.getString("TRUE");
                }
                // Only the exact string "true" under the "TRUE" key leads to a delete.
                if (Show_Str.equals("true")) {
                    remove_rec(false, "");
                }
                break;
            }
        } //switch
        
    }//onActivityResult
    
    private void reQuery() {
        my_Cursor.requery();
    }
    
    /**
     * Moves the cursor to the saved row and reloads loc_id, loc_name and loc_checked, reading them
     * by index 0, 1 and 2.
     */
    private void restore_state() {
        
        my_Cursor.moveToPosition(LAST_POSITION);
        
        loc_id = my_Cursor.getInt(0);
        loc_name = my_Cursor.getString(1);
        loc_checked = my_Cursor.getString(2);
        
    }//restore_state
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the row position is saved; the loc_ fields are rebuilt from the cursor in
        // restore_state.
        outState.putInt("LAST_POSITION", LAST_POSITION);
    } //onSaveInstanceState
    
    
    private void playBeepSoundAndVibrate()
    {
        if (VIBRATE){
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, which is 30 milliseconds.
            v.vibrate(VIBRATE_DURATION);
        }
    }
    
    public void exit_module() {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        // Returns RESULT_OK with an empty extras bundle and closes the cursor before the activity
        // finishes.
        setResult(RESULT_OK, mIntent);
        my_Cursor.close();
        finish();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    private void message(String mess) {
        mDbHelper.message(mess);
    }
    
    
}//end class
