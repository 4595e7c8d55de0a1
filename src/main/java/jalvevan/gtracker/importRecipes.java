/*
 * Imports recipes from a user-chosen .csv or .txt file into the recipe tables. After the file
 * explorer returns a path, every line is read into vData and walked by load_recipe. Each "name"
 * row starts a recipe, and rows under "ingredients" and "directions" become rcpi and rcpd rows
 * linked to the header id in loc_id. When a recipe name already exists, the walk stops at
 * CURRENT_LINE and shows a four-way dialog. dialog_return then re-enters load_recipe from that
 * line with bfCONTINUE and bfHeaderPending set for the chosen path.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class importRecipes extends Activity {

    private myjdb mDbHelper;

    private String     bfDEBUG           = "false";
    private Utilities  utils;

    /**
     * Section of the current recipe the next rows belong to; set by "ingredients"/"directions"
     * rows and reset to LOAD_RECIPE by each "name" row.
     */
    private int        CURRENT_TYPE      = LOAD_RECIPE;
    /**
     * Index in vData where load_recipe resumes; set to the row after a duplicate name before the
     * dialog is shown.
     */
    private int        CURRENT_LINE      = 0;
    /**
     * When false, rows are skipped until the next "name" row; cleared by the "Ignore it" choice.
     */
    private boolean    bfCONTINUE        = true;
    /**
     * Count of recipes inserted or replaced, reported once the walk reaches the end of vData.
     */
    private int        LOADED            = 0;
    private int        INGREDIENT_LINE   = 0;
    private int        DIRECTIONS_LINE   = 0;
    private String     ERRORS            = "";
    private String     ERRORS_NAME       = "";
    private boolean    bfHeaderAdded     = false;
    /**
     * True once a recipe name row has passed the duplicate check but its header is not yet
     * inserted, so later description rows can still be added to loc_desc.
     */
    private boolean    bfHeaderPending   = false;

    /**
     * Database id of the recipe being filled; "0" asks manage_rcph for a new header, and its final
     * value is returned as LOC_ID.
     */
    private String     loc_id            = "";
    private String     loc_name          = "";
    private String     loc_desc          = "";
    private String     loc_summary       = "";

    /**
     * Every line of the chosen file, in order, so the walk can stop for the dialog and resume by
     * index.
     */
    private ArrayList<String> vData       = new ArrayList<String>();
    private String     loadFile       = "";

    private static final int   LOAD_RECIPE        = 1;
    private static final int   LOAD_INGREDIENT    = 2;
    private static final int   LOAD_DIRECTIONS    = 3;

    private TextView btnTitle;
    private Button   btnLeft;
    private Button   btnRight;
    private Button   btnGo;

    private static final int START          = 0;
    private static final int M_HELP         = 1;
    private static final int M_DUPLICATE    = 2;
    private static final int FIND_FILE        = 10;
    //============================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recipe_import);

        // The helper is opened here because every import step below reads or writes through it.
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();

        utils = new Utilities(this);

        initControls();
        // The file picker opens at once; its result arrives in onActivityResult under FIND_FILE.
        getFileToLoad();
    }
    //=========================================================================================
    private void initControls(){
        btnTitle    = (TextView) findViewById(R.id.btnTitle);
        btnLeft     = (Button)   findViewById(R.id.btnLeft);
        btnRight    = (Button)   findViewById(R.id.btnRight);
        btnGo       = (Button)   findViewById(R.id.btnGo);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { left_button(); }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { right_button(); }
        });
        btnGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) { getFileToLoad(); }
        });
        btnLeft.setBackgroundDrawable( getResources().getDrawable(R.drawable.zgrad_recipe));
        btnRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
        btnTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.zgrad_recipe));
        btnLeft.setText("Back");
        btnRight.setText("");
        btnTitle.setText("Import Recipes");
    }
    //=========================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the screen open so the Go button can ask again.
        if(resultCode == RESULT_CANCELED)  return;

        Bundle notifyData = null;
        try{
            notifyData = data.getExtras();
        } catch(Exception e){
        }

        switch (requestCode) {
            case FIND_FILE:  // file selected
                // An empty or absent file name ends the activity without importing.
                loadFile = notifyData.getString("FILENAME");
                if(loadFile == null || loadFile.length() ==0)
                    exit_module();
                else
                    importFromFile();
                break;
        }
    }
    //=========================================================================================
    private void getFileToLoad() {
        if (!isExternalStorageAvail()) {
            showMess("Import Recipe\nExternal storage is not available,\n unable to import data.");
            exit_module();
        } else {
            Intent intent = new Intent(this, Utilities_fileExplorer.class);
            // Limits the explorer to these extensions and asks for file selection rather than
            // folders.
            String[] exts = {".csv", ".txt"};
            intent.putExtra("EXT", exts);
            intent.putExtra("PROMPT","Select Recipe file to import.");
            intent.putExtra("PICKFILES", true);
            startActivityForResult(intent, FIND_FILE);
        }
    }

    /**
     * Shows the text through the zalert activity without waiting, so callers that then call
     * exit_module finish while the alert is displayed.
     */
    private void showMess(String s) {
        Intent intent = new Intent(importRecipes.this, zalert.class);
        intent.putExtra("alert_how", 5);
        intent.putExtra("alert_string", s);
        intent.putExtra("alert_back", true);
        startActivity(intent);

    }

    //=========================================================================================
    private void importFromFile() {
        // File name
        String fname        = loadFile;
        // Error text is built per import so the summary shows only problems from this file.
        ERRORS              = "";
        ERRORS_NAME         = "";

        try  {
            File myFile         = new File(fname);
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader( new InputStreamReader(fIn));
            String aDataRow     = new String();

            // The whole file is buffered before parsing so load_recipe can pause at a duplicate
            // and continue by index later.
            while ((aDataRow = myReader.readLine()) != null) {
                vData.add(aDataRow);
            }
            // get it going....
            load_recipe();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e){
            mDbHelper.log(bfDEBUG, "ioexception");
            e.printStackTrace();
        }
    }
    //==============================================================================================
    private void load_recipe() {
        // recipe_row is local, so after a resume it starts at 0 and rows still in the header
        // section are taken as description.
        int cnt         = vData.size();
        int recipe_row  = 0;

        for (int i = CURRENT_LINE; i < cnt; i++) {
            String recipe = vData.get(i);
            // Blank rows and rows holding only up to three empty cells are ignored.
            if(recipe.length()==0 || recipe.equals(",") || recipe.equals(",,") || recipe.equals(",,,")) continue;

            String key = recipe.toLowerCase();
            String[] recipes = utils.parseString(key);

            // The keyword is the first parsed field of the lower-cased row, so "NAME", "Name" and
            // "name" all match, while the original-case row is what gets stored.
            if(recipes.length>0) key  = recipes[0].trim();
            if(key.equals("name")) {
                // A new name row first flushes the previous recipe's header if it is still
                // waiting.
                addPendingHeader();
                loc_desc        = "";
                CURRENT_TYPE    = LOAD_RECIPE;
                bfCONTINUE      = true;
                bfHeaderAdded   = false;
                DIRECTIONS_LINE = 0;
                // Remembers the name row so the very next row is read as the recipe name and later
                // ones as description.
                recipe_row      = i;
                continue;
            }
            // Skipped recipes are passed over here, after the name check, so the next name row
            // still restarts loading.
            if(!bfCONTINUE) continue;
            // The header is inserted before the first section keyword, so loc_id holds the new id
            // before any ingredient or direction uses it.
            if(key.equals("ingredients") || key.equals("directions")) addPendingHeader();
            if(key.equals("ingredients")) {
                CURRENT_TYPE= LOAD_INGREDIENT;
                continue;
            }
            if(key.equals("directions")) {
                CURRENT_TYPE= LOAD_DIRECTIONS;
                continue;
            }

            if(CURRENT_TYPE==LOAD_RECIPE) { // get header
                // Rows after the one following the name row are joined into loc_desc with
                // newlines.
                if(CURRENT_TYPE == LOAD_RECIPE  &&  i>recipe_row+1) {
                    if (loc_desc.length() > 0) loc_desc = loc_desc + "\n";
                    loc_desc = loc_desc + recipe;
                } else {
                    ERRORS_NAME = "";
                    loc_id      = "";
                    loc_name    = recipe.trim();

                    // Given fields "Pancakes", "Fluffy" and "Breakfast", loc_name becomes
                    // "Pancakes" and loc_desc becomes "Fluffy Breakfast " with a trailing space.
                    recipes = utils.parseString(loc_name);
                    if(recipes.length>0) {
                        loc_name = recipes[0].trim();
                        for(int j=1;j<recipes.length; j++) {
                            String rr = recipes[j];
                            loc_desc = loc_desc + recipes[j].trim();
                            if (loc_desc.length() > 0) loc_desc = loc_desc + " ";
                        }
                    }

                    // Single quotes are doubled for the SQL literal, so "Mom's" is queried as
                    // 'Mom''s'.
                    String name  = loc_name.trim().replaceAll("'", "''");
                    int rc = mDbHelper.dbio_ret_int("select _id from rcph  where rcph_name like '" + name +"'");

                    // A match stores the existing id and pauses the walk; the dialog's choice
                    // decides how the rest of this recipe is handled.
                    if(rc>0) {
                        CURRENT_LINE= i+1;
                        loc_id = Integer.toString(rc);
                        show_dialog(recipe, "already exists!", "Replace it", "Add Duplicate Name", "Ignore it", "Cancel");
                        return;
                    }
                    // No match: the header is inserted later by addPendingHeader, after any
                    // description rows.
                    bfHeaderPending = true;
                }
            } else {
                if(bfCONTINUE==true) load_line(recipe);
            }
        }// for
        // Flushes the last recipe when the file ends inside its header section.
        addPendingHeader();


        // When there are no errors and nothing was loaded, the screen stays open.
        if(ERRORS.length()>0) {
            showMess("Errors Found\n" + ERRORS);
            exit_module();
        } else if(LOADED>0) {
            showMess(LOADED +" Recipes loaded!");
            exit_module();
        }
    }
    //=========================================================================================
    private void addPendingHeader() {
        // The pending flag is cleared either way, so a header is never inserted twice or carried
        // into the next recipe.
        if(bfHeaderPending && bfCONTINUE) addRecipeHeader();
        bfHeaderPending = false;
    }
    //=========================================================================================
    private void load_line(String recipe) {
        // Ingredient rows use the first three fields as quantity, units and name; any further
        // fields are ignored.
        String[] recipes = splitString(recipe);
        int lfields = recipes.length;

        if(CURRENT_TYPE==LOAD_INGREDIENT) {
            // Rows with fewer than three fields are reported under the recipe's name and not
            // stored.
            if(lfields<3) {
                addError(" --- ingredients --- fields=" + lfields + "\n  " + recipe);
            } else {
                INGREDIENT_LINE++;
                addRecipeIngredient(recipes[0], recipes[1], recipes[2]);
            }
        } else if(CURRENT_TYPE==LOAD_DIRECTIONS) {
           // A direction keeps its commas: only one leading and one trailing quote are removed,
           // and the whole row becomes one step.
           String s = recipe.replaceAll("^\"|\"$", "");
           lfields  = splitString(s).length;
           // Any non-empty row counts as one field.
           if(s.length()>0) lfields = 1;

           if(lfields<1) {
                addError(" --- directions --- fields=" + lfields + "\n  " + s);
            } else {
                DIRECTIONS_LINE++;
                addRecipeDirections(s);
            }
        }
    }
    //=========================================================================================
    private String[] splitString(String st) {
        // split on commas outside double quotes, then strip surrounding quotes
        String[] vals = st.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        // Commas inside quotes are kept: 1,"cup, packed",sugar gives "1", "cup, packed" and
        // "sugar" after trimming and removing the outer quotes.
        for(int i=0; i<vals.length; i++) {
            vals[i] = vals[i].trim().replaceAll("^\"|\"$","");
        }
    return vals;
    }
    //=========================================================================================
    private void addError(String msg) {
        // ERRORS_NAME is cleared on each recipe name row, so each recipe's errors get one heading
        // line.
        if(ERRORS_NAME.length()==0) {
            ERRORS_NAME = "Errors in recipe:\n" + loc_name;
            ERRORS = ERRORS + "\n" + ERRORS_NAME ;
        }
        ERRORS = ERRORS + "\n" + msg;
    }
    //=========================================================================================
    //=========================================================================================
    //=========================================================================================
    private void left_button() {
        exit_module();
    }
    //=========================================================================================
    private void right_button() {
    }
    //=========================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, M_HELP, 0, "Help");
        return true;
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case M_HELP:                menu_help(); break;
        }
        return false;
    }
    //=========================================================================================
    private void menu_help(){
        Intent intent = new Intent(importRecipes.this,help.class);
        intent.putExtra("HHOW",  1);
        intent.putExtra("HFILE", "h_recipe_import");
        intent.putExtra("HTITLE","Recipe Import");
        startActivity(intent);
    }
    //=========================================================================================
    private void addRecipeHeader(){
        // A new header is always requested with id "0"; the id manage_rcph returns replaces it
        // below.
        loc_id = "0";

        // Counters restart so the new recipe's ingredient and direction sequence numbers begin at
        // 1.
        INGREDIENT_LINE = 0;
        DIRECTIONS_LINE = 0;
        // header
        if(loc_name.length()==0) {
            addError("No recipe header found!");
            return;
        }
        String mod_date = utils.today();
        // The header takes the parsed name, description and summary with fixed defaults in the
        // other fields, stamped with today's date.
        long irs = mDbHelper.manage_rcph(1, loc_id, "0", loc_name, loc_desc, loc_summary,
                    "Any", "Any","Any","","","","","","0","0","","","","V","","",mod_date,"");
        loc_id = Long.toString(irs);
        // The description is cleared after insertion so it does not carry over to the next recipe.
        loc_desc = "";
        bfHeaderAdded = true;
        // Only a positive id counts as loaded and has any old child rows removed.
        if (irs > 0) {
            clear_recipe(loc_id);
            LOADED++;
        }
    }
    //=========================================================================================
    private void clear_recipe(String id) {
        // This runs before rcpi rows are deleted because its EXISTS test joins through rcpi rows
        // linked to the recipe.
        String sql = "delete from rcpil  where exists  ( select * from rcpi, rcph  where rcpi_link = " + loc_id +
                "  and  rcpil_link = rcpi._id  and rcph_gt_id is not null)";
        mDbHelper.dbio_raw(sql);
        sql = "delete from rcpi where rcpi_link = " + id;
        mDbHelper.dbio_raw(sql);
        sql = "delete from rcpd where rcpd_link = " + id;
        mDbHelper.dbio_raw(sql);
    }
    //=========================================================================================
    private void addRecipeIngredient(String qty, String units, String name){
        String seq      = Integer.toString(INGREDIENT_LINE);
        String qty2     = utils.convertRecipeQuantity(qty);
        String safeUnits = units.replaceAll("'", "''");
        // Looks up the unit in the UNITS list, quoting the name the same way as recipe names.
        long units_id   = mDbHelper.dbio_rlookup("select _id from lrecipe where lrecipe_type = 'UNITS' and lrecipe_name = '" + safeUnits + "'");

        // A lookup result of 0 means the unit is new, so it is added before the ingredient that
        // names it.
        if(units_id== 0) {
            mDbHelper.insert_lrecipe("UNITS", units, "V");
        }
        // Stores both the raw quantity text and the form from convertRecipeQuantity, under
        // sequence INGREDIENT_LINE.
        mDbHelper.dbio_rcpi(true, "0", "0", loc_id, seq, "", name, qty,  qty2, "0","0", units, "", "", "");
    }
    //=========================================================================================
    private void addRecipeDirections(String msg){
        // DIRECTIONS_LINE was increased just before, so the first step of a recipe gets sequence
        // "1".
        String seq = Integer.toString(DIRECTIONS_LINE);
        mDbHelper.dbio_rcpd(true, "0", "0", loc_id, seq, msg);
    }
    //========================================================================================
    private void show_dialog(String m1, String m2, String b1, String b2, String b3, String b4) {

        // The dialog does not block: load_recipe has already returned, and each button resumes the
        // import through dialog_return.
        final Dialog dialog = new Dialog(importRecipes.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.recipe_dialog);
        dialog.show();

        TextView dia_msg1 = (TextView) dialog.findViewById(R.id.title1);
        dia_msg1.setText(m1);
        TextView dia_msg2 = (TextView) dialog.findViewById(R.id.title2);
        dia_msg2.setText(m2);

        Button btn_prompt1 = (Button) dialog.findViewById(R.id.btn_prompt1);
        Button btn_prompt2 = (Button) dialog.findViewById(R.id.btn_prompt2);
        Button btn_prompt3 = (Button) dialog.findViewById(R.id.btn_prompt3);
        Button btn_prompt4 = (Button) dialog.findViewById(R.id.btn_prompt4);
        btn_prompt1.setText(b1);
        btn_prompt2.setText(b2);
        btn_prompt3.setText(b3);
        btn_prompt4.setText(b4);

        // Each button passes its position to dialog_return before dismissing, so the order of
        // b1..b4 fixes the meaning of 1..4.
        btn_prompt1.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                dialog_return(1);
                dialog.dismiss();
            }
        });
        btn_prompt2.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                dialog_return(2);
                dialog.dismiss();
            }
        });
        btn_prompt3.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                dialog_return(3);
                dialog.dismiss();
            }
        });
        btn_prompt4.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                dialog_return(4);
                dialog.dismiss();
            }
        });
    }
    //=========================================================================================
    private void dialog_return(int key){
        // Replace keeps the existing header and its id, removes its ingredients and directions,
        // and lets the following rows attach to it again.
        if(key==1) { // replace it
            LOADED++;
            clear_recipe(loc_id);
            bfCONTINUE = true;
            load_recipe();
        } else if(key==2) { // add dup
            loc_id = "0";
            bfHeaderPending = true;
            bfCONTINUE = true;
            load_recipe();
        } else if(key==3) { // ignore it
            // Ignore skips this recipe's rows until the next name row, then resumes the walk.
            bfCONTINUE = false;
            load_recipe();
        } else if(key==4) { // cancel
            exit_module();
        }
    }
    //=========================================================================================
    private boolean isExternalStorageAvail() {
        // Only a mounted state counts; read-only and other states report storage as unavailable.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    //=========================================================================================
    //=========================================================================================
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the screen through exit_module so a result is still set; the method returns
        // false for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exit_module();
        }
        return false;
    }
    //=========================================================================================
    private void exit_module(){
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        // The caller receives the id of the last recipe touched, converted by rInt.
        bundle.putInt("LOC_ID", mDbHelper.rInt(loc_id));
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }
    //=========================================================================================
    private void message(String msg) {
        mDbHelper.message(msg);
    }
}
