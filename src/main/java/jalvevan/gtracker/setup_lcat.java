/*
 * Shows the rows of the lcat table as a checkable list, each with its catalog name joined from
 * lmcat, and lets the user toggle a row's active mark, or add, edit and remove rows through a
 * custom dialog. Catalog and category/aisle filters rebuild the query in fillData; choices from
 * Utilities_popup come back through popup_return, and colour and confirmation screens come back
 * through onActivityResult. The row being edited lives in the loc_* fields: load_rec fills them
 * from the cursor's current row, the dialog changes them, and save_rec writes them back together
 * with SET_CATALOG and vCAT_COLOR. When started with a CAT_NAME extra, the list is skipped, the
 * edit dialog for that one record opens at once, and the activity finishes after the first save.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class setup_lcat extends Activity  implements AdapterView.OnItemSelectedListener {

    ListView myListView;
    Cursor my_Cursor;
    private myjdb mDbHelper;
    private boolean bfProKey = false;

    /**
     * Request code for the zalert confirmation started by remove_rec; onActivityResult finishes
     * the deletion when it returns.
     */
    private final int REMOVE_REC= 93;
    
    /**
     * Codes sent to Utilities_popup as RETURNTO, which popup_return switches on; RET_COLORPICKER
     * is instead a startActivityForResult request code.
     */
    private final int RET_POP_CATALOG = 1;
    private final int RET_POP_CATALOG_DIALOG = 2;
    private final int RET_POP_CATTYPE = 3;
    private final int RET_POP_OPTIONS = 4;
    private final int RET_COLORPICKER = 7;

    /**
     * Background, text and gradient colour of the record in the dialog, indexes 0 to 2. All three
     * zero means no colour, and save_rec then removes the stored colours instead of updating them.
     */
    private final int[] vCAT_COLOR = new int[3];
    /**
     * Taken from the run_mode extra; value 9 changes how setCatalog handles the add button and
     * CATALOG_TYPE.
     */
    private int vCURRENT_MODE = 0;
    /**
     * Cursor position of the row whose dialog is open, or -1 when none; it goes into the saved
     * instance state so onCreate can reopen the dialog.
     */
    private int LAST_POSITION = -1;
    private int vDISPLAY_SIZE = 18;
    private Utilities utils;
    /**
     * lmcat id that save_rec stores as the record's catalog; set by load_rec, setCatalog and
     * setCatalogDialog.
     */
    private int SET_CATALOG = 1;
    /**
     * lcat _id of the single record when launched with CAT_NAME; above 0 it selects one-record
     * mode.
     */
    private int vONE_ID = 0;

    //MENU
    private Button btnAdd;
    private Button btnCatalog;
    private Button btnCatType;
    Button btnColor;
    private Button btnCatalogDialog;
    private String last_pop = "";

    /**
     * 0 means no catalog filter in fillData; otherwise it is the lmcat id matched against
     * lcat_mcat.
     */
    private int CURRENT_CATALOG = 0;
    /**
     * lmcat_type used to build the catalog list in popupCatalog; 9 also brings in type 2 catalogs.
     */
    private int CATALOG_TYPE = 0;
    private String vCATTYPE_NAME = "All";
    private String ALL_CATALOGS = "All Catalogs";
    private String vLAST_CATALOG= ALL_CATALOGS;
    
    /**
     * Working copy of the record being edited. loc_type is written to lcat_misc1: the aisle
     * checkbox gives 1, an unchecked box gives 0 unless the type is already 9.
     */
    private int loc_id = 0;
    private String loc_name = "";
    private String loc_checked = "";
    private String loc_title = "";
	private int loc_mcat = 1;
    private int loc_type = CATALOG_TYPE;
	/**
	 * Sort order handed to insert and update; only ever set to "99" in this class.
	 */
	private String loc_order = "99";
    /**
     * Name kept when removal is asked for, so the message after confirmation can still show it
     * once the dialog is gone.
     */
    private String loc_old_val = "";
	private TextView tvCount;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
 		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.setup_lcat);

        // The helper is opened before anything below queries it, including proKey and the catalog
        // lookup.
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        utils = new Utilities(this);
        bfProKey = mDbHelper.proKey();

        Bundle extras = getIntent().getExtras();
		if (extras != null){

            // getInt returns 0 for a missing key, so an absent run_mode or CATALOG_TYPE leaves the
            // defaults.
            int vRETURN_TO = extras.getInt("run_mode");
            if (vRETURN_TO > 0)
                vCURRENT_MODE = vRETURN_TO;

            int vCTYPE = extras.getInt("CATALOG_TYPE");

            String vCAT = extras.getString("CAT_NAME");
            if (vCAT != null && vCAT.length() > 0){
                // The returned value is used as the lcat _id of the single record in run_one.
                vONE_ID = mDbHelper.dbl_category(vCAT);
            }

            if (vCTYPE > 0){
                CATALOG_TYPE = vCTYPE;
                loc_type = CATALOG_TYPE;
            }

        }

        // Must run before fillData or run_one: they use myListView, tvCount, vDISPLAY_SIZE and
        // loc_title set here.
        initControls();

        // In one-record mode the list is never filled and my_Cursor holds only that record.
        if(vONE_ID > 0){
            run_one();
        }else{
            fillData();
        }

        // After recreation the dialog is reopened on the saved row, which relies on the refilled
        // cursor having the same filters and order.
        if (savedInstanceState != null) {
            LAST_POSITION = savedInstanceState.getInt("LAST_POSITION");
            if (LAST_POSITION > -1){
                restore_state();
            }

        }
    }

    private void run_one() {

        // Same column order as fillData's query so load_rec can read either cursor; no join, so
        // subdesc is empty.
        String sSQL = " select lcat._id, lcat_active ck, lcat_category name, lcat_mcat, lcat_misc1, '' subdesc " +
                " from lcat" +
                " where _id = " + vONE_ID;

        my_Cursor = mDbHelper.dbio_rselect(sSQL);
        // load_rec reads the cursor's current row, so it is placed on the first, and only, row
        // first.
        my_Cursor.moveToPosition(0);

        load_rec();
        popup_dialog(false);

    }


    private void initControls() {

        LinearLayout mLayout = (LinearLayout) findViewById(R.id.main);
        mLayout.setBackgroundColor(getResources().getColor(R.color.black));
        setTheme(R.style.WhiteText);

        TextView tvTitle = (TextView) findViewById(R.id.btnTitle);
        loc_title = "Categories/Aisles";
		// Type 9 gets its own title, which the dialog reuses as "Add ..." or "Manage ...".
		if (CATALOG_TYPE == 9)
            loc_title = "Speciality Categories"; 
			
        tvTitle.setText(loc_title);
        
		tvCount = (TextView) findViewById(R.id.count);

        Button btnExit = (Button) findViewById(R.id.btnLeft);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit_module();
            }

        });

        btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add_rec();
            }
        });

        btnCatalog = (Button) findViewById(R.id.btnCatalogSpin);
        btnCatalog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupCatalog(RET_POP_CATALOG);
            }
        });
        // A long press clears the catalog filter without opening the chooser.
        btnCatalog.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                setCatalog(ALL_CATALOGS);
                return true;
            }
        });
        
		btnCatType = (Button) findViewById(R.id.btnCatType);
        btnCatType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup_cattype();
            }
        });
        // A long press resets the type filter to "All", which adds no type clause in fillData.
        btnCatType.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                setCatType(0, "All");
                return true;
            }
        });


        findViewById(R.id.btnOptions).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                runOptions(0);
            }
        });

        myListView = (ListView) findViewById(R.id.my_ListView);
        myListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onClicked(position, id);
            }
        });

        myListView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                onLongClicked(v, position);
                return true;
            }
        });

        // Row text size comes from the FONTS setting; getView also derives checkbox size and
        // subtitle size from it.
        vDISPLAY_SIZE = utils.getDisplaySize(mDbHelper.pop_settings("FONTS", "S"));
    }

    
    private void fillData() {

        // Example: CURRENT_CATALOG 4 with "Aisles" gives "where lcat_misc1 in (0, 1) and (
        // lcat_mcat = 4) and ( lcat_misc1 = '1' )"; "All" adds no type clause, and rows with other
        // lcat_misc1 values never show.
        String sMCAT = "";
        if(CURRENT_CATALOG > 0){
            sMCAT = " and ( lcat_mcat = " + Integer.toString(CURRENT_CATALOG) + ")";
        }

        String sTYPE = "";
        if(vCATTYPE_NAME.equals("Categories")) {
            sTYPE = " and ( lcat_misc1 = '0' )";
        }

         // The left outer join keeps records with no catalog, their subdesc then being null.
         // "order by 5, 3" sorts by lcat_misc1 then name, so categories (0) come before aisles
         // (1).
         String sSQL = " select lcat._id, lcat_active ck, lcat_category name, lcat_mcat, lcat_misc1, lmcat_name subdesc" +
                 " from lcat " +
                 " left outer join lmcat on (lcat_mcat = lmcat._id )" +
                 " where lcat_misc1 in (0, 1)" +
                 sMCAT + (vCATTYPE_NAME.equals("Aisles") ? " and ( lcat_misc1 = '1' )" : sTYPE ) + 
		 " order by 5, 3";

		my_Cursor = mDbHelper.dbio_rselect(sSQL);

        // getView below reads name, ck and subdesc by column name itself, so these mappings are
        // not what draws the rows.
        String[] from = new String[] { "name", "ck"};
        int[] to = new int[] { R.id.checkmark, R.id.name};

		// The adapter keeps this cursor, so later requery calls on my_Cursor refresh the list
		// without a new adapter.
		listDisplayAdapter items_in_List_Adapter =
				new listDisplayAdapter(this, R.layout.found_row, my_Cursor, from, to);
        myListView.setAdapter(items_in_List_Adapter);

	    setCount();
        
    }

	
	private void setCount(){
		// exit_module closes the cursor, so the count is only read while it is open.
		if (!my_Cursor.isClosed())
        	tvCount.setText("( " + my_Cursor.getCount() + " )");
	}
	
	
    public void onClicked (int position, long id) {

        // load_rec reads whichever row the cursor is on, and getView moves the same cursor while
        // drawing, so the tapped row must be selected first.
        my_Cursor.moveToPosition(position);

        //Fill global vars for processing
        load_rec();

        // Only "V" becomes "N"; any other value, including null-free "N" or "true", becomes "V".
        if(loc_checked.equals("V")){
            loc_checked = "N";
        }else{
            loc_checked = "V";
        }

        // Colours are skipped and no requery is asked for, so only the active flag, name and
        // current SET_CATALOG are written; the list is refreshed on the next line.
        save_rec(false, loc_name, loc_checked, true, false);
        my_Cursor.requery();
        
    }

    public void onLongClicked (View v, final int position) {

        // Stores the cursor's current position, which onSaveInstanceState keeps so the dialog can
        // be restored.
        LAST_POSITION = my_Cursor.getPosition();

        //Fill global vars for processing
        load_rec();

        // update_rec calls load_rec again before opening the edit dialog.
        update_rec();

    }

    
    /**
     * Column order is fixed by the queries: _id, ck, name, lcat_mcat, lcat_misc1. The
     * single-record query also selects lcat_misc1 in column 4.
     */
    private void load_rec() {

        loc_id = my_Cursor.getInt(0);
        loc_checked = my_Cursor.getString(1);
        loc_name = my_Cursor.getString(2);
        loc_mcat = my_Cursor.getInt(3);
        loc_type = my_Cursor.getInt(4);
        
        // last_pop labels the dialog's catalog button, and SET_CATALOG starts at the record's own
        // catalog, so saving without choosing a catalog keeps it.
        last_pop = lookup_catalog_name(loc_mcat);
        SET_CATALOG = loc_mcat;

    }


    private void update_rec() {
        load_rec();
        popup_dialog(false);
    }

    private void restore_state() {
        // Uses the position saved before recreation, then opens the edit dialog the same way a
        // long press does.
        my_Cursor.moveToPosition(LAST_POSITION);
        load_rec();
        popup_dialog(false);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keep the row being edited so its dialog can be reopened after a restart
        outState.putInt("LAST_POSITION", LAST_POSITION);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle;
		boolean vREMOVE;
		
		// data is null when the started screen ends without a result intent; the bundle is then
		// null.
		try{
			bundle = data.getExtras();
		}catch (Exception e) {
			bundle = null; 
		}

        int loc_color = 0;
        int loc_color2 = 0;
        int loc_gcolor = 0;

        switch (requestCode) {

			case REMOVE_REC:
				vREMOVE = false;
				// zalert answers through a "TRUE" string extra; only "true" confirms.
				if (bundle != null)
					vREMOVE = bundle.getString("TRUE").equals("true") ? true : false;
				if(vREMOVE){ 
					// The second pass deletes loc_id, which is still the record chosen when the
					// question was asked.
					remove_rec(false, "");
				}
				break;

			case RET_COLORPICKER:   

				// Only a confirmed pick changes vCAT_COLOR; the colours are stored later when the
				// dialog's save button calls save_rec.
				if (resultCode == RESULT_OK ) { 
				
					loc_color = bundle.getInt("BCOLOR");
					loc_color2 = bundle.getInt("TCOLOR");
					loc_gcolor = bundle.getInt("GCOLOR");

					vCAT_COLOR[0] = loc_color;
					vCAT_COLOR[1] = loc_color2;
					vCAT_COLOR[2] = loc_gcolor;
					
					setCatColor();

				} 
        }

		// Runs for every request code, so the list refreshes after any returning screen.
		my_Cursor.requery();

    }


    private void runOptions(int pos) {

        // The chosen index comes back through popup_return to setOptions: 0 builds numbers,
        // anything else opens help.
        String[] items = { "Create Numbers", "Help"};

        popup_module(RET_POP_OPTIONS, "Options", items, "", false);

    }

    private void setOptions(int pos) {

        if(pos == 0)
            popup_build_numbers();
        else{
            Intent intent = new Intent(setup_lcat.this, help.class);
            intent.putExtra("HHOW", 1);
            intent.putExtra("HFILE", "h_lcat");
            intent.putExtra("HTITLE", "Categories");
            startActivity(intent);
        }
        
    }


    private void popup_build_numbers() {

        LayoutInflater factory = LayoutInflater.from(this);
        final View your_view = factory.inflate(R.layout.lcat_num, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Build Numbered Aisles");
        builder.setView(your_view);

        final EditText input1 = (EditText) your_view.findViewById(R.id.etInput1);
        final EditText input2 = (EditText) your_view.findViewById(R.id.etInput2);

        // Phone input gives a numeric keypad for both fields.
        input1.setInputType (InputType.TYPE_CLASS_PHONE);
        input2.setInputType (InputType.TYPE_CLASS_PHONE);

        // Defaults build 20 aisles starting at 1.
        input1.setText("1");
        input2.setText("20");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                // The first field is passed as the first argument, which
                // create_numbered_categories treats as the start number, and the second as the
                // count.
                String last_num = input1.getText().toString().trim();
                String start_num = input2.getText().toString().trim();

                create_numbered_categories(last_num, start_num);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled
            }
        });

        builder.show();

    }

    private void create_numbered_categories(String last_num, String start_num) {

        // rInt turns the field text into an int before the range checks.
        int vSTART_NUM = mDbHelper.rInt(last_num);
        int vNUM = mDbHelper.rInt(start_num);
        // Every generated record is an aisle (lcat_misc1 = 1).
        loc_type = 1;

        if(vSTART_NUM < 1 || vSTART_NUM > 100){
            message("Start number must be between 1 and 100");
            return;
        }

        if(vNUM < 2 || vNUM > 30){
            message("You must build at least 2 aisles and not more then 30");
            return;
        }

        // vNUM becomes one past the last number: start 1 with count 20 gives 21, so the loop makes
        // 1 to 20.
        vNUM += vSTART_NUM;
        
        // Names are padded to three characters: 1 becomes "  1" and 10 becomes " 10", so text
        // order matches number order; save_rec strips only trailing spaces, so the padding stays.
        for(int i = vSTART_NUM; i < vNUM; i++){

            String sTEMP = Integer.toString(i);
            if(sTEMP.length()==1)
                sTEMP = " " + sTEMP;

            String sCAT = " " + sTEMP;
            // Inserts use SET_CATALOG and loc_order; colours are skipped and the list is refreshed
            // once after the loop, not per row.
            save_rec(true, sCAT, sCAT, true, false);
        }

        message("Records added!");
        reQuery();

    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press sets a result and finishes; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            Intent mIntent = new Intent();
            bundle.putString("LIST_NAME", "");
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
            exit_module();
        }
        return false;
    }

    public void exit_module() {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        // The cursor is closed before finishing; setCount checks isClosed for this reason.
        my_Cursor.close();
        finish();
    }
    

    // Standard lifecycle callbacks
    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }
    
    
     
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {

	
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void message(String msg){
        mDbHelper.message(msg);
    }

    
    /**
     * Draws each row itself from the cursor instead of the SimpleCursorAdapter column mapping.
     */
    private class listDisplayAdapter extends SimpleCursorAdapter {

        private Context context;
        private Cursor c;
        

        public listDisplayAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {

            super(context, layout, c, from, to);

            this.c = c;
            this.context = context;
		
        }

        public View getView(int position, View convertView, ViewGroup parent) {

			int[] catColor = null;
            
            // Recycled row views are reused; new ones come from found_row_ck rather than the
            // layout passed to the constructor.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.found_row_ck, parent, false);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.name);
            ImageView tvCheckmark = (ImageView) convertView.findViewById(R.id.checkmark);
            TextView tvSub = (TextView) convertView.findViewById(R.id.subdesc);

            tvName.setVisibility(View.VISIBLE);
            tvCheckmark.setVisibility(View.VISIBLE);

            // The checkbox image is sized from the font size so it scales with the text.
            int cWIDTH = utils.getCheckboxSize(vDISPLAY_SIZE);

            tvCheckmark.getLayoutParams().width = cWIDTH;
            tvCheckmark.getLayoutParams().height = cWIDTH;

            tvName.setTextSize(vDISPLAY_SIZE);
            tvName.setTextColor(Color.WHITE);
            tvName.setBackgroundColor(Color.BLACK);

            tvSub.setTextSize(vDISPLAY_SIZE - 4);
            tvSub.setTextColor(Color.WHITE);

            // The catalog subtitle shows only when Shop.bfProKey is set.
            if(Shop.bfProKey ){
                tvSub.setVisibility(View.VISIBLE);
            }else{
                tvSub.setVisibility(View.GONE);
            }

            // This moves the same cursor as my_Cursor, so after a redraw its position is the last
            // row drawn.
            c.moveToPosition(position);
            String sTEXT = utils.vS(c.getString(c.getColumnIndex("name")));
            String sCLICK = utils.vS(c.getString(c.getColumnIndex("ck")));
            String sSUB = utils.vS(c.getString(c.getColumnIndex("subdesc")));
            
            // Colours are looked up by name for each row; a stored colour is applied only when its
            // first value is negative, which any colour int with a high alpha is, while 0 means
            // none.
            catColor = mDbHelper.dbio_getCatColors(sTEXT);
            if (catColor.length > 0 && catColor[0] < 0){
                utils.setFieldColor(tvName, -1, catColor[0], catColor[1], catColor[2]);
            }

            tvName.setText(sTEXT);
            tvSub.setText(sSUB);

            // Both "V" and "true" count as checked.
            if(sCLICK.equals("V") || sCLICK.equals("true")) {
                tvCheckmark.setImageResource(R.drawable.checkbox_on);
            } else {
                tvCheckmark.setImageResource(R.drawable.checkbox_off);
            }

            return convertView;

        }
    }
    


    //***************   LIST DIALOG   *********************//
	
    private void popup_dialog(final boolean insert) {
    
    	// A fresh dialog is built on every call; btnColor and btnCatalogDialog are fields so
    	// setCatColor and setCatalogDialog can update the open dialog.
    	final Dialog dialog = new Dialog(setup_lcat.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setup_lcat_popup);	
 		dialog.show();

        final EditText userInput = (EditText) dialog.findViewById(R.id.userdata);
		final CheckBox cbAisle = (CheckBox) dialog.findViewById(R.id.cbAisle);

		final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);

        Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
        Button remove = (Button) dialog.findViewById(R.id.btnRemove);
        Button save = (Button) dialog.findViewById(R.id.btnSave);

        btnColor = (Button) dialog.findViewById(R.id.btnColor);
        btnCatalogDialog = (Button) dialog.findViewById(R.id.btnCatalog);

        if (insert) {
            tvTitle.setText("Add " + loc_title);
            remove.setVisibility(View.GONE);
        } else
            tvTitle.setText("Manage " + loc_title);

        // For a new record loc_name and last_pop were cleared by add_rec, so both start blank.
        userInput.setText(loc_name);
        btnCatalogDialog.setText(last_pop);
        
        btnColor.setVisibility(View.VISIBLE);
        btnCatalogDialog.setVisibility(View.VISIBLE);

        if(!bfProKey)
            btnColor.setVisibility(View.GONE);

        // The aisle checkbox mirrors loc_type, and the save handler turns it back into loc_type.
        if(loc_type == 1)
			cbAisle.setChecked(true);
		else
			cbAisle.setChecked(false);

        // vCAT_COLOR is reset on each open: all zeros for an insert, otherwise the stored colours,
        // with zero for any entry the lookup does not return.
        int[] catColor = mDbHelper.dbio_getCatColors(loc_name);
        for (int i = 0; i < vCAT_COLOR.length; i++)
            vCAT_COLOR[i] = (!insert && catColor.length > i) ? catColor[i] : 0;
        if (catColor.length > 0 && catColor[0] < 0){
            utils.setFieldColor(btnColor, -1, catColor[0], catColor[1], catColor[2]);
        }

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean vGO = true;
                String new_name = userInput.getText().toString();

				// A checked box makes the record an aisle; an unchecked box makes it a category
				// unless it is type 9, which keeps its type.
				if(cbAisle.isChecked())
					loc_type = 1;
				else						
					if(loc_type != 9) loc_type = 0;

                // Only new names are validated; an edit saves whatever name is typed.
                if (insert){
                    if(!valid_name(new_name))
                        vGO = false;
                }

                if(vGO){
                    // Colours are written and the list requeried; in one-record mode save_rec
                    // finishes the activity here.
                    save_rec(insert, new_name, loc_checked, false, true);

                    LAST_POSITION = -1;
                    dialog.dismiss();
                    reQuery();
                    setCount();
                    
                }
                // Also reached when validation fails, in which case the dialog stays open.
                LAST_POSITION = -1;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LAST_POSITION = -1;
                dialog.dismiss();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The typed name is used only in messages; the record deleted is loc_id.
                String loc_name_last = userInput.getText().toString().trim();
                remove_rec(true, loc_name_last);
                LAST_POSITION = -1;
                dialog.dismiss();
            }
        });

        // The choice returns through popup_return as RET_POP_CATALOG_DIALOG and lands in
        // setCatalogDialog.
        btnCatalogDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupCatalog(RET_POP_CATALOG_DIALOG);
            }
        });

        btnColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setColorsFromDialog();
            }
        });

    }

    private boolean valid_name(String new_name) {
        String vMODE = "";
        // The catalog clause is added only when a run_mode was given.
        if(vCURRENT_MODE > 0){
            vMODE = " and ( lcat_mcat = " + Integer.toString(CURRENT_CATALOG) + ")";
        }

        if(new_name.equals(""))
                return false;

        // The name goes inside a double-quoted SQL literal below, so names with quotes are
        // rejected here with a message.
        if(utils.hasQuote_DisplayError(this, "Category ", new_name)) {
            return false;
        }

        // The duplicate check matches lcat_misc1 too, so "Bakery" can exist once as a category (0)
        // and once as an aisle (1).
        String sSQL = "select _id from lcat where  lcat_category = \"" + new_name + "\"" + vMODE + " and lcat_misc1 = " + loc_type;

        int vFOUND = mDbHelper.dbio_rlookup(sSQL);
        
        if(vFOUND > 0){
            message(new_name + " already exists!");
            return false;
        }

        return true;

    }

    private void setColorsFromDialog() {
        //pop colorpicker
        Intent intent = new Intent(this, colorPickerActivity.class);

        // The picker opens with the record's stored colours and reports back to onActivityResult
        // under RET_COLORPICKER.
        int[] catColor = mDbHelper.dbio_getCatColors(loc_name);
        intent.putExtra("BCOLOR",  catColor[0]);
        intent.putExtra("TCOLOR", catColor[1]);
        intent.putExtra("GCOLOR", catColor[2]);
        intent.putExtra("FIELD", true);
        intent.putExtra("GRADIENT", true);

        startActivityForResult(intent, RET_COLORPICKER);

    }

    
    /**
     * Used by load_rec to label the dialog's catalog button from the record's lcat_mcat.
     */
    private String lookup_catalog_name(int id) {
        String where = "select lmcat_name from lmcat where _id = " + id;
        return mDbHelper.dbio_ret_string(where);
    }

    private void popupCatalog(int vRET_CODE) {

        // For the list filter the choices start with "All Catalogs", which setCatalog treats as no
        // filter.
        String[] catalog_array = {ALL_CATALOGS};

        String sLAST = vLAST_CATALOG;
        String sTYPE = Integer.toString(CATALOG_TYPE);

        // Type 9 builds "lmcat_type in ( 9, 2)", listing both kinds of catalog.
        if (CATALOG_TYPE == 9)
			sTYPE = CATALOG_TYPE + ", 2";
		
        // For the dialog the lead entry is set to null in place of "All Catalogs", and the default
        // is the record's own catalog.
        if(vRET_CODE == RET_POP_CATALOG_DIALOG) {
			catalog_array[0] = null;
			sLAST = last_pop;
		}		

        popup_module(vRET_CODE, "Select Catalog", mDbHelper.dbio_ret_string_array("lmcat_name",
                "lmcat_name", "lmcat", "lmcat_type in ( " + sTYPE + ")", "1", catalog_array),
                 sLAST, true);

    }


	
    private void popup_cattype() {
		
		// These are the three names fillData checks; "All" adds no type clause.
		String[] catalog_array = {"All", "Categories", "Aisles"};

		popup_module(RET_POP_CATTYPE, "Categories or Aisles ",  catalog_array, vCATTYPE_NAME, true);
	}

    public void setCatalog(String name) {

        // "All Catalogs" sets CURRENT_CATALOG to 0; in mode 9 it also hides the add button and
        // sets CATALOG_TYPE back to 9.
        if(name.equals(ALL_CATALOGS)){
            CURRENT_CATALOG = 0;
            if(vCURRENT_MODE == 9){
                btnAdd.setVisibility(View.GONE);
                CATALOG_TYPE = 9;
            }

        }else{
            CURRENT_CATALOG = mDbHelper.dbio_lookup("lmcat", "lmcat_name", name);
            if(vCURRENT_MODE == 9){
                // In mode 9 the catalog list that follows takes the type of the catalog just
                // chosen.
                CATALOG_TYPE = mDbHelper.dbio_ret_int("select lmcat_type from lmcat where lmcat_name = \"" + name + "\"" );
            }
        }

        // SET_CATALOG follows the filter, so a record added next goes to the filtered catalog, or
        // 0 under "All Catalogs".
        SET_CATALOG = CURRENT_CATALOG;
        vLAST_CATALOG = name;
        btnCatalog.setText(vLAST_CATALOG);

        fillData();

    }


	public void setCatType(int id, String name) {
		// The name alone drives filtering in fillData; the id is not used.
		vCATTYPE_NAME = name;
		btnCatType.setText(vCATTYPE_NAME);
        fillData();
	}

    public void setCatColor() {

        // The array always has three entries, so this tests only whether a background colour is
        // set; otherwise the button gets its default white text and drawable.
        if (vCAT_COLOR.length > 0 && vCAT_COLOR[0] < 0){
            utils.setFieldColor(btnColor, -1, vCAT_COLOR[0], vCAT_COLOR[1], vCAT_COLOR[2]);
        } else {
            btnColor.setTextColor(Color.WHITE);
            btnColor.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_change));
        }
    }

    private void popup_module(int vRET_CODE, String vTITLE, String[] array, String vDEFAULT, boolean bCHECK) {
        // Launched with startActivity, not for a result; RETURNTO carries the code that
        // popup_return switches on.
        mDbHelper.write_context(this);
        Intent intent = new Intent(setup_lcat.this, Utilities_popup.class);
        intent.putExtra("TITLE", vTITLE);
        intent.putExtra("DATA_ARRAY", array);
        intent.putExtra("DEFAULT", vDEFAULT);
        intent.putExtra("MODULE", 27);
        intent.putExtra("RETURNTO", vRET_CODE);
        intent.putExtra("RADIOBTN", bCHECK);
        startActivity(intent);
    }
    
    private void setCatalogDialog(String name){

        btnCatalogDialog.setText(name);

        // An empty choice only blanks the button and leaves SET_CATALOG and loc_type unchanged.
        if (!name.equals("")) {
            int vID = 0;
            vID =  mDbHelper.dbio_ret_int("select _id from lmcat  where lmcat_name = \"" + name + "\"");
            if (vID > 0)
              SET_CATALOG = vID;

            int vNEW = mDbHelper.dbio_ret_int("select lmcat_type from lmcat where lmcat_name = \"" + name + "\"" );
 			// A positive catalog type replaces loc_type; for example choosing a type 9 catalog
 			// makes the record type 9 unless the aisle box is checked on save.
 			if(vNEW > 0)
            	loc_type = vNEW;

        }

    }

    private void add_rec() {

        // loc_id is not cleared because save_rec takes the new id from the insert; SET_CATALOG and
        // loc_type keep their current values.
        loc_name = "";
        loc_checked = "V";
        loc_order = "99";
        last_pop = "";
        	
       // DIALOG
        popup_dialog(true);

    }

    private void save_rec(boolean adding, String vNAME, String vCHECK, boolean bSKIP_COLOR, boolean requery) {
        // Starts as loc_id so an update keeps the same id in the loc_id assignment below.
        long row = loc_id;

        // Example: Dairy "x" with trailing spaces becomes Dairy  x  followed by one space, since
        // trailing spaces go first and the closing quote then turns into a space.
        vNAME = vNAME.replaceFirst("\\s+$",""); // removes trailing whitespace
        vNAME = vNAME.replace("\"", " "); // double quotes become spaces
        vNAME = vNAME.replace("\n", "");
        vNAME = vNAME.replace("\n", "");
        
        if (adding) {
            // New records are always stored active ("V"), whatever vCHECK holds.
            row = mDbHelper.insert_category(vNAME, "V", SET_CATALOG, loc_order, loc_type);
        } else {
            mDbHelper.update_lcat(loc_id, vNAME, SET_CATALOG, vCHECK, loc_order, loc_type);
        }
        
        loc_id = (int) row;
        
        // Colour handling is skipped for list toggles and generated aisles; otherwise all-zero
        // colours remove the stored entry and any other values replace it.
        if(!bSKIP_COLOR){
            if (row > 0){
                if (vCAT_COLOR[0] == 0 && vCAT_COLOR[1] == 0 && vCAT_COLOR[2] == 0){
                    mDbHelper.remove_lcolors(3, loc_id);
                }else{
                    mDbHelper.update_colors(3, loc_id, vCAT_COLOR[0], vCAT_COLOR[1], vCAT_COLOR[2]);
                }
            }
        }

        // In one-record mode any save finishes the activity.
        if(vONE_ID > 0){
            exit_module();
        }

        if(requery)
        	my_Cursor.requery();
        	
    }

    private void remove_rec(boolean vQUESTION, String vNAME){

        // The first pass checks that the category is not in use and asks for confirmation; the
        // deletion runs in the second pass, started from onActivityResult.
        if(vQUESTION){ 
            loc_old_val = vNAME;	        	        	
			//Check to make sure category not being used
			String sOK = mDbHelper.ok_remove_category(loc_id);

			// ok_remove_category returns "OK" when removal is allowed, otherwise text naming where
			// the category is used, shown in the message.
			if(!sOK.equals("OK")){
				message(vNAME + " Category currently being used in " + sOK + "!");
				return;
			}

			Intent intent = new Intent(setup_lcat.this, zalert.class);
			intent.putExtra("alert_how", 2);
			intent.putExtra("alert_string", "Remove (" + vNAME + ") ?");
			startActivityForResult(intent, REMOVE_REC);
        }else{
            if(mDbHelper.delete_lcat(loc_id))
                message(loc_old_val + " removed!");

        }
	
        // Runs on both passes, so the list also refreshes when only the question was asked.
        reQuery();
	    setCount();
        
    }

	
    protected void popup_return(int vRETURN_TO, int list_id, String sDATA){

        // Receives the choice from Utilities_popup: the chosen text goes to the catalog and type
        // setters, and the chosen index goes to setOptions.
        switch(vRETURN_TO){

            case RET_POP_CATALOG:
                setCatalog(sDATA);
            break;

            case RET_POP_CATALOG_DIALOG:
                setCatalogDialog(sDATA);
            break;

            case RET_POP_CATTYPE:
                setCatType(list_id, sDATA);
                break;

            case RET_POP_OPTIONS:
                setOptions(list_id);
                break;
        }

    }


    private void reQuery() {

        // Refreshes the current cursor in place; the filters and SQL stay as fillData last built
        // them.
        my_Cursor.requery();

    }


}
