/*
 * Shows the products linked to one coupon and lets the user link or unlink products. The coupon's
 * id and name come in through the launching intent's extras. In LINK_MODE the list holds only the
 * coupon's linked products, and a tap removes that link. In SHOW_MODE the list holds every
 * product, filtered by category, first letter and search text, and a tap toggles the link. Each
 * change in mode, filter or search rebuilds the list: fillDataQuery writes the SQL, fillData runs
 * it and binds it to listDisplayAdapter. On exit the activity returns a CLICKED flag telling the
 * caller whether any row was tapped.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class coupons_link_prod extends Activity implements AdapterView.OnItemSelectedListener {
    static final String POP_CANCEL = "Cancel";
    static final String POP_CLEAR = "Clear";
    private EditText etName;
    private Button btnTitle;
    private myjdb mDbHelper;
    /**
     * Read from the "Vibrate on key press" setting in onCreate; playBeepSoundAndVibrate vibrates
     * only when it is true.
     */
    private boolean VIBRATE = false;
    private Utilities utils;
    private Button btnLink;
    private Button btnLeft;
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    private final int LINK_MODE = 0;
    private final int SHOW_MODE = 1;

    private final int COUPONS_ADD_REC = 8;

    private String displayFont = "2";

    private static final long VIBRATE_DURATION = 30;
    /**
     * Coupon id from the "ID" extra, used as cplp_cpn_link in every query and insert; it stays 0
     * when no extras are passed.
     */
    private int loc_id = 0;
    private int loc_sl_id = 0;
    private String loc_name = "";
    /**
     * Starts in LINK_MODE, so the list first shows only linked products and the filter toolbar is
     * hidden.
     */
    private int Mode = LINK_MODE;

    private Button btnCategory;
    private Button btnAlpha;
    private Button btnSearch;

    private EditText etSearch;

    static final int RET_POP_CATEGORY = 1;
    static final int RET_POP_ALPHA = 2;

    /**
     * CURRENT_CATEGORY and CURRENT_ALPHA hold the raw values fillDataQuery tests against "All" and
     * "A-Z"; the button labels may differ from them.
     */
    private String LAST_CATEGORY = "All";
    private int LAST_ALPHA = 0;

    private String CURRENT_CATEGORY = "All";
    private String CURRENT_ALPHA = "A-Z";
    private String SEARCH_STRING = "";

    /* Search Mode Booleans */
    private boolean bfSEARCH_MODE = false;
    /**
     * Stays false in this code, so sub_search hides the voice button instead of wiring it to
     * speech recognition.
     */
    private boolean bfVoice = false;
    /**
     * Set on the first row tap and sent back by exit_module, so the caller can tell whether any
     * link changed.
     */
    private boolean CLICKED = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coupons_link_prod);
        Bundle extras;
        // The helper is opened before the settings lookup, because isset_settings reads through
        // it.
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        utils = new Utilities(this);
        VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

        // Extras are read before initControls, which copies loc_name into etName.
        extras = getIntent().getExtras();
        if (null != extras) {
            loc_id = extras.getInt("ID");
            loc_name = extras.getString("NAME");
        }

        mDbHelper
                .run_convert("create table if not exists couponslink (  _id integer primary key autoincrement,  cpl_cpn_link  int not null,  cpl_sl_link int not null,  cpl_quantity int not null,  cpl_checked text not null,  cpl_misc1 text not null );");
        // Controls are bound before load_rec and fillData, because both use etName and myListView.
        initControls();
        load_rec();
        fillData();
    }

    private void initControls() {
        etName = (EditText) findViewById(R.id.etName);
        btnTitle = (Button) findViewById(R.id.btnTitle);
        etName.setText(loc_name);
        btnTitle.setText(utils.setTitleSpan("Link Products to\n", "Coupon"));
        btnTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
        btnLeft = (Button) findViewById(R.id.btnArrowLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_module();
            }
        });
        btnLink = (Button) findViewById(R.id.btnLink);
        btnLink.setVisibility(View.VISIBLE);
        btnLink.setText("Show All Products");
        btnLink.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                changeMode();
            }
        });

        btnCategory = (Button) findViewById(R.id.btnCat);
        btnCategory.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                popupCategory();
            }
        });
        btnCategory.setText("All Categories");
        btnAlpha = (Button) findViewById(R.id.btnAlpha);
        btnAlpha.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                getAlpha();
            }
        });
        btnAlpha.setText("A-Z");
        findViewById(R.id.btnAddP).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add_product();
            }
        });

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                sub_search();
            }
        });

        myListView = (ListView) findViewById(R.id.my_ListView);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                coupons_link_prod.this.onClicked(position, id);
            }
        });
        // The toolbar starts hidden to match LINK_MODE; changeMode shows it again for SHOW_MODE.
        setTheme(R.style.WhiteText);
        findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
    }

    private void fillData() {
        String sql_query = "";
        sql_query = fillDataQuery();
        // The previous cursor is simply replaced here; exit_module closes only the most recent
        // one.
        my_Cursor = mDbHelper.dbio_rselect(sql_query);
        String[] from = new String[] { "name", };
        int[] to = new int[] { R.id.text1, R.id.text2 };
        // A new adapter is built on every refresh, because its AlphabetIndexer is tied to the
        // cursor passed to its constructor.
        listDisplayAdapter adapter = new listDisplayAdapter(this, R.layout.coupons_link_row, my_Cursor, from, to);
        myListView.setAdapter(adapter);
    }

    private String fillDataQuery() {
        String catTable = "";
        String catfilter = "";
        String catwhere = "";
        String alphawhere = "";
        String searchwhere = "";
        String sql_query = "";
        if (Mode == SHOW_MODE) {
            // Double quotes in the search text are doubled so it stays inside the quoted LIKE
            // pattern; for example, 12"pipe becomes 12""pipe. Matching runs on brand name plus
            // size, the same text shown as the row name.
            if (SEARCH_STRING.length() > 0)
                searchwhere = " and ( prod_namebrand || ' ' || prod_size like \"%"
                        + SEARCH_STRING.replace("\"", "\"\"") + "%\")";

            // When Shop.ADD_CATALOG is non-empty, the lcat table is joined and that text is
            // appended as an extra condition.
            if (Shop.ADD_CATALOG.length() > 0) {
                catTable = ", lcat";
                catwhere = " and ( prod_category = lcat._id )" + Shop.ADD_CATALOG;
            }
            if (!CURRENT_CATEGORY.equals("All")) {
                catfilter = " and ( " + mDbHelper.dbl_category(CURRENT_CATEGORY) + " = prod_category )";
            }
            if (!CURRENT_ALPHA.equals("A-Z"))
                alphawhere = " and ( upper(prod_namebrand) like \"" + CURRENT_ALPHA + "%\")";

            // The left join keeps products with no link to this coupon; for those rows checked and
            // cplp_id come back null, and onClicked relies on this to decide between insert and
            // delete. products._id is aliased last so the adapter sees the product id as _id, not
            // the link row's id.
            sql_query = " select products.*, prod_namebrand || ' ' || prod_size name,"
                    + " cplp_checked checked, " + " couponsplink._id cplp_id, products._id _id "
                    + " from products " + catTable + " left join couponsplink "
                    + "on ( products._id = cplp_pr_link " + " and cplp_cpn_link = " + loc_id
                    + ")" + " where 1 = 1" + catwhere + alphawhere + catfilter + searchwhere + " order by name";
        } else {
            // The inner join returns only products already linked to loc_id, ordered by the first
            // column of products.
            sql_query = " select products.*, prod_namebrand || ' ' || prod_size name,"
                    + "cplp_checked checked, couponsplink._id cplp_id, products._id _id " + " from couponsplink, products "
                    + " where products._id = cplp_pr_link and cplp_cpn_link = " + loc_id + " order by 1";
        }
        return sql_query;
    }

    private void load_rec() {
        String name = "";
        String sql = "";
        // Only a non-empty result replaces etName, so when no shopping-list row matches, the
        // coupon name from the extras stays.
        sql = "select prod_namebrand from shoppinglist, products where sl_io_id = products._id and shoppinglist._id = " + loc_sl_id;
        name = mDbHelper.dbio_ret_string(sql);
        if (name.length() > 0)
            etName.setText(name);
    }

    /**
     * The filter toolbar is shown only in SHOW_MODE, since only that query uses the category,
     * alpha and search filters.
     */
    private void changeMode() { // CHANGE THE MODE
        if (Mode == LINK_MODE) {
            findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
            Mode = SHOW_MODE;
            btnLink.setText("Show Linked");
        } else {
            findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
            Mode = LINK_MODE;
            btnLink.setText("Show All Products");
        }
        fillData();
    }

    ListView myListView;
    Cursor my_Cursor;

    /**
     * A "Cancel" result leaves all filters unchanged and skips the refresh.
     */
    private void setPopup(int returnTo, String result) {
        if (result.equals(POP_CANCEL))
            return;
        if (returnTo == RET_POP_CATEGORY) {
            CURRENT_CATEGORY = result;
            // CURRENT_CATEGORY keeps the raw "All", which fillDataQuery tests for, while the
            // button shows the longer label.
            if (result.equals("All"))
                result = "All Categories";
            btnCategory.setText(result);
            LAST_CATEGORY = result;
        } else if (returnTo == RET_POP_ALPHA) {
            CURRENT_ALPHA = result;
            if (result.equals("All"))
                result = "All Cpns";
            btnAlpha.setText(result);
        }
        fillData();
    }

    private void popupCategory() {
        // "All" is passed as the seed entry of the popup list, ahead of the distinct category
        // names from the query.
        String[] result = { "All" };
        String sql = "select distinct lcat_category from lcat, products where lcat._id = "
                + "prod_category order by 1";
        popup_module(RET_POP_CATEGORY, "Category", mDbHelper.dbio_ret_rstring_array(sql, result), CURRENT_CATEGORY, true);
    }

    private void getAlpha() {
        String[] result = { "A-Z" };
        boolean showName = mDbHelper.isset_settings("Display Name, Brand", "C");

        // When the category is "All", _id stays -1; the query's first condition ('All' = 'All') is
        // then true, so every product's first letter is listed.
        int _id = -1;
        if (!CURRENT_CATEGORY.equals("All"))
            _id = mDbHelper.dbio_lookup("lcat", "lcat_category", CURRENT_CATEGORY);

        // Single quotes are doubled because the category name is placed inside a quoted SQL
        // literal.
        String category = CURRENT_CATEGORY.replace("'", "''");
        String sql = "";
        // The "Display Name, Brand" setting picks which column's first letters fill the popup.
        if (showName)
            sql = "select distinct substr( prod_namebrand, 1, 1 ) alpha " + "from products where ( '" + category
                    + "' = 'All' or prod_category = '" + _id + "' ) order by 1";
        else
            sql = "select distinct substr( prod_brandname, 1, 1 ) alpha " + "from products where ( '" + category
                    + "' = 'All' or prod_category = '" + _id + "' ) order by 1";
        popup_module(RET_POP_ALPHA, "A-Z", mDbHelper.dbio_ret_rstring_array(sql, result), CURRENT_ALPHA, true);
    }

    private void search() {
        etSearch = (EditText) findViewById(R.id.etSearch);
    }

    /**
     * Each call flips bfSEARCH_MODE: opening shows the search bar and keyboard, and closing clears
     * SEARCH_STRING, hides both and refreshes the list. The cancel button calls this method again,
     * which closes the bar.
     */
    private void sub_search() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setTextColor(utils.getColor("BLACK"));
        Button btnVoice = (Button) findViewById(R.id.btnVoice);
        if (bfVoice) {
            btnVoice.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startVoiceRecognitionActivity();
                }
            });
        } else {
            btnVoice.setVisibility(View.GONE);
        }
        Button btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        if (bfSEARCH_MODE) { // close
            bfSEARCH_MODE = false;
            SEARCH_STRING = "";
            findViewById(R.id.ll_search).setVisibility(View.GONE);
            findViewById(R.id.llTitlebar).setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

            fillData();
        } else {
            bfSEARCH_MODE = true;
            etSearch.setText("");
            etSearch.requestFocus();
            findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
            findViewById(R.id.llTitlebar).setVisibility(View.GONE);

            Button btnSearch = (Button) findViewById(R.id.btnSearchCancel);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sub_search();
                }
            });

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(etSearch, 0);
            // A new TextWatcher is added every time the search bar opens; the listeners already on
            // etSearch are not removed here.
            get_search_text();
        }
    }

    private void get_search_text() {
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // get current stuff from etmylist and refresh
                String dirty_search = s.toString();
                // The list is filtered only from three characters on. Typing "mi" does nothing,
                // "mil" sets SEARCH_STRING and refreshes, and deleting back to "mi" clears the
                // filter and refreshes once.
                if (dirty_search.length() > 2) { // put in search string when 3
                                                 // or > chars
                    SEARCH_STRING = dirty_search;
                    fillData();
                } else if (dirty_search.length() <= 2) {
                    if (SEARCH_STRING.length() > 0) {
                        SEARCH_STRING = "";
                        fillData();
                    }
                }
            }
        });
    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Looks up the tapped row by position in my_Cursor, then changes couponsplink and requeries so
     * the adapter redraws the checkbox.
     */
    public void onClicked(int position, long id) {
        playBeepSoundAndVibrate();
        my_Cursor.moveToPosition(position);
        CLICKED = true;
        int keyID = my_Cursor.getColumnIndex("_id");
        int idcol = my_Cursor.getColumnIndex("cplp_id"); // couponsplink _id
        int chkcol = my_Cursor.getColumnIndex("checked"); // 'V' = true
        // In SHOW_MODE an unlinked row has a null cplp_id, which getInt reads as 0.
        int cplp_id = my_Cursor.getInt(idcol);
        int _id = my_Cursor.getInt(keyID);
        String checked = my_Cursor.getString(chkcol);
        if (Mode == LINK_MODE) {
            // Every row in LINK_MODE is an existing link, so the tap always deletes it by its
            // couponsplink id.
            mDbHelper.dbio_delete("couponsplink", cplp_id);
        } else { // toggle on show all products mode
            if (checked == null)
                checked = ""; // Prevents Null Pointer Exception
            // A "V" mark means this product is already linked, so the tap deletes the link;
            // otherwise it inserts a new "V" link for loc_id and the product's _id.
            if (checked.equals("V"))
                mDbHelper.dbio_delete("couponsplink", cplp_id);
            else
                mDbHelper.insert_couponsplink(null, loc_id, _id, "V");
        }
        my_Cursor.requery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extrasa = null;
        // data is null when the started activity returns no intent; the exception is swallowed and
        // extrasa stays null, so nothing is linked.
        try {
            extrasa = data.getExtras();
        } catch (Exception e) {
        }
        // A product created through add_product is linked straight to this coupon using its
        // returned NEW_ID.
        if (requestCode == COUPONS_ADD_REC)
            if (extrasa != null) {
                int new_id = extrasa.getInt("NEW_ID");
                mDbHelper.insert_couponsplink(null, loc_id, new_id, "V");
                fillData();
            }
    }

    private void message(String message) {
        mDbHelper.message(message);
    }

    private void playBeepSoundAndVibrate() {
        if (VIBRATE) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs exit_module so the CLICKED result is set before finishing. Every key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit_module();
            return false;
        }
        return false;
    }

    private void exit_module() {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        bundle.putBoolean("CLICKED", CLICKED);
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        // The cursor is closed before finish so the query result is released with the activity.
        my_Cursor.close();
        finish();
    }

    /**
     * Draws each row with its own layout, showing the product name and a checkbox image for the
     * "V" mark. It also exposes an alphabet index over the name column for the list's fast scroll.
     */
    private class listDisplayAdapter extends SimpleCursorAdapter implements SectionIndexer {
        private boolean displayCat = false;
        private String cat;
        private Cursor cursor;
        private Context context;
        AlphabetIndexer alphaIndexer;

        public listDisplayAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.cursor = c;
            this.context = context;
            int nameCol = c.getColumnIndex("name"); // Name
                                                    // column
                                                    // index
            alphaIndexer = new AlphabetIndexer(c, nameCol, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.coupons_prod_row, null);
            }
            TextView hdr = (TextView) row.findViewById(R.id.header);
            TextView tvName = (TextView) row.findViewById(R.id.tvName);
            ImageView ivCheck = (ImageView) row.findViewById(R.id.ivCheck);
            // Every call moves the shared cursor to its position first, because the header check
            // below can leave it one row earlier.
            cursor.moveToPosition(position);
            if (displayCat)
                cat = cursor.getString(cursor.getColumnIndex("lcat_category"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String checked = cursor.getString(cursor.getColumnIndexOrThrow("checked"));

            if (checked == null)
                checked = ""; // Prevents Null Pointer Exception
            int textSize = 18;
            tvName.setTextSize(textSize);
            hdr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            if (displayFont.equals("1") || displayFont.equals("3"))
                ;
            if (displayFont.equals("4"))
                ;
            hdr.setVisibility(View.GONE);
            hdr.setText(cat);
            // With displayCat on, the header shows only when this row's category differs from the
            // previous row's. The first row compares against "", so its header always shows.
            if (displayCat) {
                String last = "";
                if (cursor.getPosition() > 0) {
                    cursor.moveToPrevious();
                    last = cursor.getString(cursor.getColumnIndex("lcat_category"));
                }
                if (!last.equals(cat))
                    hdr.setVisibility(View.VISIBLE);
            }
            if (checked.equals("V"))
                ivCheck.setImageResource(R.drawable.checkbox_on);
            else
                ivCheck.setImageResource(R.drawable.checkbox_off);

            tvName.setText(name);
            return (row);
        }

        public int getPositionForSection(int section) {
            return alphaIndexer.getPositionForSection(section);
        }

        public int getSectionForPosition(int position) {
            return alphaIndexer.getSectionForPosition(position);
        }

        public Object[] getSections() {
            return alphaIndexer.getSections();
        }
    }

    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    }

    public void onNothingSelected(AdapterView<?> parentView) {
    }

    private void log(String msg) {
    }

    /**
     * The COUPONS_ADD_REC request code routes the new product's id back through onActivityResult.
     */
    public void add_product() {
        // runs add product
        Intent myIntent = new Intent(this, setup_product.class);
        myIntent.putExtra("run_mode", 1); // new
        myIntent.putExtra("run_from", COUPONS_ADD_REC);
        myIntent.putExtra("add_name", loc_name);
        myIntent.putExtra("CURRENT_CATEGORY", CURRENT_CATEGORY);
        startActivityForResult(myIntent, COUPONS_ADD_REC);
    }

    /**
     * Passes the list, title, default item and return code to Utilities_popup. It uses
     * startActivity, so no result reaches onActivityResult; write_context registers this activity
     * with the helper first.
     */
    private void popup_module(int returnTo, String title, String[] data, String defaultItem, boolean select) {
        mDbHelper.write_context(this);
        Intent i = new Intent(this, Utilities_popup.class);
        i.putExtra("TITLE", title);
        i.putExtra("DATA_ARRAY", data);
        i.putExtra("DEFAULT", defaultItem);
        i.putExtra("MODULE", 47);
        i.putExtra("RETURNTO", returnTo);
        i.putExtra("RADIOBTN", select);
        startActivity(i);
    }

    /**
     * Sends a popup choice to setPopup by its RET_POP code. Any other code is ignored.
     */
    protected void popup_return(int returnTo, int resultCode, String result) {
        switch (returnTo) {
        case RET_POP_CATEGORY:
            setPopup(RET_POP_CATEGORY, result);
            break;
        case RET_POP_ALPHA:
            setPopup(RET_POP_ALPHA, result);
            break;
        }
    }
}
