/*
 * Keeps the recipe lookup lists stored in the single lrecipe table, where each row carries a type
 * string; vMODE 1 to 6 picks which type is shown, coming from the "run_mode" extra or from the
 * title button. Rows behave as in a plain lookup list: a tap toggles the "V"/"N" flag, a long
 * press edits, Add opens an empty popup, and removal is checked and then confirmed through zalert
 * before the delete. The title and Options buttons open Utilities_popup with a RETURNTO code, and
 * popup_return turns the 0-based choice into a type switch or an option. Options can reset every
 * lookup type to its defaults once the user confirms.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class setup_lrecipe extends ListActivity implements
AdapterView.OnItemSelectedListener {
    
    private myjdb mDbHelper;
    private Utilities utils;
    
    /**
     * RETURNTO codes sent to Utilities_popup; popup_return uses them to tell a title choice from
     * an options choice.
     */
    private final int RET_POP_TITLE = 1;
    private final int RET_POP_OPTIONS = 2;
    
    private static final int MENU_RESET = Menu.FIRST;
    private static final int MENU_HELP = Menu.FIRST + 1;
    
    private boolean VIBRATE = false;
    private static final long VIBRATE_DURATION = 30;
    private int LAST_POSITION = -1;
    /**
     * Records whether the last popup was for adding or editing, so restore_state reopens the same
     * kind.
     */
    private boolean bfLAST_MODE = false;
    
    Button btnTitle;
    
    Cursor my_Cursor;
    /**
     * Each lookup type has three values: the RM_ mode number, the SM_ type string stored in
     * lrecipe_type, and the ST_ title shown to the user.
     */
    int RM_MTYPE = 1; // Meal type
    String SM_MTYPE = "MTYPE";
    String ST_MTYPE = "Meal Type";
    
    int RM_CUISINE = 2; // Cuisine
    String SM_CUISINE = "CUISINE";
    String ST_CUISINE = "Cuisine";
    
    int RM_MAINING = 3; // Main Ing
    String SM_MAINING = "MAINING";
    String ST_MAINING = "Main Ingredient";
    
    int RM_UNITS = 4; // Units
    String SM_UNITS = "UNITS";
    String ST_UNITS = "Ingredient Units";
    
    int RM_CMETHOD = 5; // Cooking Method
    String SM_CMETHOD = "CMETHOD";
    String ST_CMETHOD = "Cooking Method";
    
    int RM_SOURCE = 6; // Source
    String SM_SOURCE = "SOURCE";
    String ST_SOURCE = "Source";
    
    /**
     * Listed in RM_ order, so popup index 0 is mode 1 and index 5 is mode 6; popup_return depends
     * on this when it adds 1.
     */
    String[] STT =
    { ST_MTYPE, ST_CUISINE, ST_MAINING, ST_UNITS, ST_CMETHOD, ST_SOURCE };
    
    //local
    
    private static final int REMOVE_REC = 93;
    /**
     * Request code for the reset confirmation, handled in onActivityResult.
     */
    private static final int RESET_RECIPE = 99;
    private int loc_id;
    private String loc_name;
    private String loc_checked;
    private String loc_title;
    //name of the record pending removal
    private String loc_old_val = "";
    /**
     * The type string used to filter, insert, check for duplicates and check usage; setup_screen
     * sets it from vMODE.
     */
    private String loc_type;
    
    //lookup type being shown, may be passed in as run_mode
    private int vMODE = RM_MTYPE;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.manage_lists);
        
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        
        utils = new Utilities(this);
        
        VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
        
        Bundle extras_det = getIntent().getExtras();
        if (extras_det != null)
        {
            // A missing or non-positive "run_mode" keeps the default Meal Type list.
            int newMode = extras_det.getInt("run_mode");
            if (newMode > 0)
            {
                vMODE = newMode;
            }
        }
        
        initControls();
        fillData();
        
        if (savedInstanceState != null) {
            LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
            if (LAST_POSITION>-1){
                restore_state();
            }
        }
    }
    
    
    private void initControls() {
        
        LinearLayout v = (LinearLayout) findViewById(R.id.main);
        v.setBackgroundColor(getResources().getColor(R.color.black));
        setTheme(R.style.WhiteText);
        
        
        //title
        btnTitle = (Button)findViewById(R.id.btnTitle);
        btnTitle.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                popupTitleButton();
            }
        });
        
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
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
        
        View btnSpin = findViewById(R.id.btnSpin);
        // Makes the spinner-style button visible, which marks the title as selectable.
        btnSpin.setVisibility(View.VISIBLE);
        
        View btnOptions = findViewById(R.id.btnOptions);
        btnOptions.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                runOptions(0);
            }
        });
        
        ListView listView = getListView();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick(parent, view, position, id);
                return true;
            }
        });
        
    }
    
    private void fillData() {
        
        // Must run before the query, because loc_type in the WHERE clause comes from the current
        // vMODE.
        setup_screen();
        
        // Column order here is _id, name, ck, and load_rec reads them as 0, 1 and 2; rows are
        // filtered by loc_type and sorted by name without regard to case.
        String mySQL = " select lrecipe._id, lrecipe_name name, lrecipe_active ck ";
        
        mySQL += " from lrecipe where lrecipe_type = ";
        mySQL += "'" + loc_type + "'";
        
        // order
        mySQL += " order by 2 COLLATE NOCASE";
        
        my_Cursor = mDbHelper.dbio_rselect(mySQL);
        
        
        int[] to = new int[] {
            R.id.checkmark, R.id.name
        };
        
        String[] from = new String[] {
            "name", "ck"
        };
        
        // align like so  "id name"
        String format = "1  4   ";
        genericDisplayAdapter Adapter =
        new genericDisplayAdapter(this, R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font(), format);
        setListAdapter(Adapter);
        
    }//fillData
    
    /**
     * Any vMODE outside 1 to 6 matches no branch and keeps the previous loc_type and loc_title;
     * for example, vMODE 4 gives type "UNITS" and title "Ingredient Units".
     */
    private void setup_screen() {
        
        if (vMODE == RM_MTYPE) {
            loc_type = SM_MTYPE;
            loc_title = ST_MTYPE;
        }
        else
            if (vMODE == RM_CUISINE) {
                loc_type = SM_CUISINE;
                loc_title = ST_CUISINE;
            }
            else
                if (vMODE == RM_MAINING) {
                    loc_type = SM_MAINING;
                    loc_title = ST_MAINING;
                }
                else
                    if (vMODE == RM_UNITS) {
                        loc_type = SM_UNITS;
                        loc_title = ST_UNITS;
                    }
                    else
                        if (vMODE == RM_CMETHOD) {
                            loc_type = SM_CMETHOD;
                            loc_title = ST_CMETHOD;
                        }
                        else
                            if (vMODE == RM_SOURCE) {
                                loc_type = SM_SOURCE;
                                loc_title = ST_SOURCE;
                            }
        
        
        // The title shows "Recipe:" above the lookup title, and setTitleSpan builds the styled
        // text.
        CharSequence myTitleStr = utils.setTitleSpan("Recipe:\n", loc_title);
        btnTitle.setText(myTitleStr);
        
    }
    
    
    /**
     * Same toggle as a tap in the other lookup lists, but it also gives the optional vibration
     * feedback.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        load_rec();
        
        playBeepSoundAndVibrate();
        
        if (loc_checked.equals("V")) {
            loc_checked = "N";
        }else{
            loc_checked = "V";
        }
        
        save_rec(false, loc_name, loc_checked);
        
        reQuery();
        
    }//onListItemClick
    
    
    public void onLongClick(AdapterView<?> l, View v, int position, long id) {
        // Passes the long press to the base tap handler, then update_rec vibrates, loads the row
        // and opens the edit popup.
        super.onListItemClick((ListView) l, v, position, id);
        
        update_rec();
        
    }//onLongClick
    
    
    public void onItemSelected(AdapterView<?> parent, View view, int position,
    long id) {
        
    } //onItemSelected
    
    public void onNothingSelected(AdapterView<?> parent) {
        
    } //onNothingSelected
    
    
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
     * With p_bfReset true this checks and asks for confirmation; with false it deletes loc_id
     * after onActivityResult gets a "true" answer.
     */
    private void remove_rec(boolean p_bfReset, String p_val) {
        
        if (p_bfReset) {
            
            if (p_val.length() == 0){
                message("Not allowed to remove this " + loc_title);
                return;
            }
            
            loc_old_val = p_val;
            
            // Usage is checked by type and id; any result other than "OK" names where the value is
            // in use, and the removal stops.
            String Show_Str = mDbHelper.ok_remove_lrecipe(loc_type, loc_id);
            
            if (!Show_Str.equals("OK")) {
                message(p_val+loc_title + " currently being used in " + Show_Str + "!");
                return;
            }
            
            Intent i = new Intent(this, zalert.class);
            i.putExtra("alert_how", 2);
            i.putExtra("alert_string", "Remove (" + p_val + ") ?");
            
            startActivityForResult(i, REMOVE_REC);
            
        } else {
            if (mDbHelper.dbio_delete("lrecipe", loc_id))  {
                message(loc_old_val+" removed!");
            }
            
        }
        
        reQuery();
    }
    
    private void popup_dialog(final boolean p_bfAdd) {
        
        // Saved before the dialog is built, so the add or edit kind can be reopened later.
        bfLAST_MODE = p_bfAdd;
        
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.manage_lists_popup);
        
        dialog.show();
        
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button btnRemove = (Button) dialog.findViewById(R.id.btnRemove);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        final EditText userInput = (EditText) dialog.findViewById(R.id.userdata);
        
        // This text is always replaced by the Add or Manage title in the branch below.
        tvTitle.setText("Edit " + loc_title);
        userInput.setText(loc_name);
        
        if (p_bfAdd) {
            tvTitle.setText("Add " + loc_title);
            btnRemove.setVisibility(View.GONE);
        }else{
            tvTitle.setText("Manage " + loc_title);
        }
        
        btnSave.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                // Strips only trailing whitespace, so "  Beef  " is saved as "  Beef", while the
                // Remove handler trims both ends.
                String new_name = userInput.getText().toString().replaceFirst("\\s+$", "");
                
                boolean good_to_go = true;
                
                if (p_bfAdd){
                    if (!valid_name(new_name)) {
                        good_to_go = false;
                    }
                }
                
                if (good_to_go) {
                    save_rec(p_bfAdd, new_name, loc_checked);
                    LAST_POSITION = -1;
                    dialog.dismiss();
                    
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
                String new_name = userInput.getText().toString().trim();
                remove_rec(true, new_name);
                LAST_POSITION = -1;
                dialog.dismiss();
                
            }
        });
        
        
    }
    
    /**
     * Reads the row at the cursor's current position; the indexes match the column order in
     * fillData's query.
     */
    private void load_rec() {
        
        loc_id = my_Cursor.getInt(0);
        loc_name = my_Cursor.getString(1);
        loc_checked = my_Cursor.getString(2);
        
    }//load_rec
    
    private void save_rec(boolean p_bfAdd,
    String p_name,
    String p_checked) {
        
        if (p_name.equals("")) {
            return;
        }
        if (utils.hasQuote_DisplayError(this, loc_title, p_name)) {
            return;
        }
        
        long new_id = 0;
        
        if (p_bfAdd) {
            // Inserts under the current loc_type, so a new value joins only the list being shown.
            new_id = mDbHelper.insert_lrecipe(loc_type, p_name, p_checked);
        }else{
            
            // On edits, double quotes become spaces and newlines are dropped before the update.
            p_name = p_name.replace("\"", " ").replace("\n","").replace("\n","");
            
            mDbHelper.update_lrecipe(loc_type, loc_id, p_name, p_checked);
        }
        // Only a successful insert gives a positive id, which triggers the message and a full
        // rebuild of the list.
        if (new_id > 0) {
            
            message(p_name+ " saved!");
            
            fillData();
        }
        
        reQuery();
    }//save_rec
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Stays "false" when the confirmation returns no extras, so nothing is deleted or reset.
        String Show_Str = "false";
        
        
        switch (requestCode) {
            
            case REMOVE_REC:{
                Bundle extras = intent != null ? intent.getExtras() : null;
                if (extras != null) {
                    Show_Str = extras.getString("TRUE");
                }
                if (Show_Str.equals("true")) {
                    remove_rec(false, "");
                }
                break;
            }
            case RESET_RECIPE:{
                Bundle extras = intent != null ? intent.getExtras() : null;
                if (extras != null) {
                    Show_Str = extras.getString("TRUE");
                }
                if (Show_Str.equals("true")) {
                    // Passing true performs the reset itself; the confirmation has already been
                    // given by this point.
                    sub_reset(true);
                }
                break;
            }
        } //switch
        
        // Refreshes the list after every returning activity, including ones not handled above.
        my_Cursor.requery();
        
    }//onActivityResult
    
    //----------------------------------------------------------------------------------
    // TITLE button SUPPORT
    //----------------------------------------------------------------------------------
    private void popupTitleButton() {
        popup_module(RET_POP_TITLE, "Select", STT, "");
    }//popupTitleButton
    
    /**
     * Starts Utilities_popup with the items to choose from; p_nRetPop travels as RETURNTO so
     * popup_return can send the choice to the right handler.
     */
    private void popup_module(int p_nRetPop, String title, String[] DATA_ARRAY, String p_set){
        
        mDbHelper.write_context(this);
        
        Intent i = new Intent(this, Utilities_popup.class);
        i.putExtra("TITLE", title);
        i.putExtra("DATA_ARRAY", DATA_ARRAY);
        i.putExtra("DEFAULT", p_set);
        i.putExtra("MODULE", 28);
        i.putExtra("RETURNTO", p_nRetPop);
        startActivity(i);
        
    }//popup_module
    
    /**
     * Closes the current cursor before fillData builds a new query and adapter for the chosen
     * type.
     */
    private void setTitleButton(int sel) {
        
        vMODE = sel;
        my_Cursor.close();
        fillData();
    }
    //----------------------------------------------------------------------------------
    // OPTION button SUPPORT
    //----------------------------------------------------------------------------------
    private void runOptions(int which) {
        // Item order sets the codes setOptions receives: "Reset to defaults" arrives as 1 and
        // "Help" as 2.
        String[] opt = {"Reset to defaults", "Help"};
        popup_module(RET_POP_OPTIONS, "Options", opt, "");
    }
    private void setOptions(int sel) {
        
        switch (sel){
            case 1: //reset
                sub_reset(false);
                break;
            case 2: //help
                sub_help();
                break;
            default:
                break;
            
        } //switch
    }
    private void sub_help(){
        
        Intent i = new Intent(this, help.class);
        i.putExtra("HHOW", 1);
        i.putExtra("HFILE", "h_lrecipe");
        i.putExtra("HTITLE", "Recipe Lookups"); //button text
        startActivity(i);
    }
    /**
     * Called with false to ask for confirmation; called with true from onActivityResult to delete
     * every lrecipe row of every type and then reload the default data through init_recipe_data.
     */
    public void sub_reset(boolean p_ok){
        
        if (p_ok){
            
            String mySQL = "delete from lrecipe";
            mDbHelper.dbio_raw(mySQL);
            
            mDbHelper.init_recipe_data();
            
        }else{
            Intent i = new Intent(this, zalert.class);
            i.putExtra("alert_how", 2);
            i.putExtra("alert_string", "Reset Recipe Lookups");
            startActivityForResult(i, RESET_RECIPE);
        }//ok
    }
    //----------------------------------------------------------------------------------
    
    private boolean valid_name(String p_name) {
        
        //can't be blank or used before
        if (p_name.equals("")) {
            return false;
        }
        if (utils.hasQuote_DisplayError(this, loc_title, p_name)) {
            return false;
        }
        
        // Duplicates are checked only within loc_type, so the same name may exist under two lookup
        // types.
        if (mDbHelper.dbl_lrecipe(loc_type, p_name)){
            message(p_name+ " already exists!");
            return false;
        }
        
        return true;
    }
    
    private void reQuery() {
        my_Cursor.requery();
    }
    
    /**
     * Moves to the saved row, reloads the loc_ fields and reopens the popup in the add or edit
     * kind held in bfLAST_MODE.
     */
    private void restore_state() {
        
        my_Cursor.moveToPosition(LAST_POSITION);
        
        loc_id = my_Cursor.getInt(0);
        loc_name = my_Cursor.getString(1);
        loc_checked = my_Cursor.getString(3);
        
        
        popup_dialog(bfLAST_MODE);
    }//restore_state
    
    private void playBeepSoundAndVibrate()
    {
        if (VIBRATE){
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATE_DURATION);
        }
    }
    
    public void exit_module() {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        // The cursor is closed before finish, after RESULT_OK has been set with an empty bundle.
        my_Cursor.close();
        finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("LAST_POSITION", LAST_POSITION);
    } //onSaveInstanceState
    
    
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
    
    /**
     * Choices arrive 0-based and are shifted by one: title index 2 selects mode 3, Main
     * Ingredient, and option index 0 gives 1, reset.
     */
    protected void popup_return(int which_calling, int choice, String val){
        
        switch (which_calling) {
            case RET_POP_TITLE: //Title Button
                setTitleButton(choice+1);
                break;
            case RET_POP_OPTIONS: //option Button
                setOptions(choice+1);
                break;
        }
    }
}//end class
