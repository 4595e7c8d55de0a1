/*
 * Lists the ingredients of one recipe, or in MODE 4 of every recipe tied through wmm rows to the
 * id passed in, next to inventory and shopping-list quantities for each linked product, and lets a
 * tap add that product to the current shopping list. onCreate reads settings and intent extras,
 * then rewrites fractional raw quantities in rcpi as decimals, wires the controls, and calls
 * fillData. fillData refills three temp tables, builds one query, and binds its cursor to
 * recipe_view_invAdapter. onClicked reads that cursor at the tapped position, adds the product,
 * and calls fillData again. exit_module returns RESULT_OK with an empty LIST_NAME and closes the
 * cursor.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.text.NumberFormat;

public class recipe_view_inv extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Copied from myjdb when the activity is built; it only gates the Log.w calls in log().
     */
    private boolean bfDEBUG = myjdb.bfDEBUG;

    ListView myListView;
    /**
     * Replaced on every fillData call; onClicked reads it by list position, so it must be the
     * cursor the adapter is showing.
     */
    Cursor my_Cursor;
    private Utilities utils;
    private recipe_utils rutils;
    private static final long VIBRATE_DURATION = 30;
    private myjdb mDbHelper;
    private boolean bfProKey = false;
    private boolean VIBRATE = false;

    /**
     * Request code for the zalert confirmation; onActivityResult compares against it.
     */
    private final int REMOVE_REC = 10;

    private static final int ALPHAFIND = 55;

    private String loc_id = "";
    private String loc_rcph_name = "";
    private String loc_rcpi_link = "";
    private String loc_wmh_id = "";
    private String loc_desc = "";
    /**
     * Stays 0 unless the caller passes a positive MODE; only the value 4 changes which queries
     * fillData runs.
     */
    private int MODE = 0;

    /**
     * Name of the active store list. "All Stores" turns off the shopping-list filter in fillData
     * and blocks adding in onClicked.
     */
    private String current_shoplist = "All";
    private String FMT_SYMBOL = "$";
    private int vDECIMAL_PLACES = 2;
    private NumberFormat FMT_STRING;
    /**
     * Passed to the adapter to scale the quantities it shows. It stays 1.0 unless the caller
     * supplies a nonzero vMULTIPLIER extra.
     */
    private Double vMULTIPLIER=1.0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recipe_view_inv);

        // The shared helper is opened before any settings read below uses it.
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();

        utils = new Utilities(this);
        rutils = new recipe_utils();

        VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");
        bfProKey = mDbHelper.isset_settings("PROKEY", "S");
        current_shoplist = mDbHelper.pop_settings("SHOP_LIST", "S");


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loc_rcpi_link = extras.getString("recid");
            loc_rcph_name = extras.getString("name");
            int loc_MODE = extras.getInt("MODE");
            // Bundle.getDouble returns 0.0 when the key is absent, so the check below keeps the
            // default multiplier of 1.0.
            Double tV = extras.getDouble("vMULTIPLIER");

            if (tV != 0)
                vMULTIPLIER = tV;
            if (loc_MODE > 0)
                MODE = loc_MODE;
            // In MODE 4 the "recid" extra is not a recipe id; it is reused as the wmm_wmh_link
            // value that fillData filters on.
            if (loc_MODE == 4)
                loc_wmh_id = loc_rcpi_link;
        }
        // Quantities are normalized first so the arithmetic in fillData's SQL works on numbers.
        // Controls are set up before fillData because fillData sets the adapter on myListView.
        true_raw_qty();
        initControls();
        fillData();
    }

    private void true_raw_qty() {
        // Picks every ingredient whose raw quantity contains a slash. Each one converted to a
        // positive number is written back as rsDouble text. A value that converts to zero or less
        // is left as stored.
        Cursor my_cursor = mDbHelper.dbio_rselect( "select * from rcpi where rcpi_rqty like '%/%'" );
        if( my_cursor.moveToFirst() ) {
            do {
                int recid  = my_cursor.getInt( my_cursor.getColumnIndex("_id"));
                String sQty = my_cursor.getString( my_cursor.getColumnIndex("rcpi_rqty"));
                double vAdj_QTY = rutils.convert_from_fraction( sQty );
                if( vAdj_QTY > 0.00 ) {
                    sQty = utils.rsDouble( vAdj_QTY );
                    mDbHelper.dbio_update( "rcpi", "rcpi_rqty", recid, sQty );
                }
            } while (my_cursor.moveToNext());
        }
        // Closed after the loop, and also when no row matched.
        my_cursor.close();
    }

	private void initControls() {
        final EditText myName = (EditText) findViewById(R.id.xmlName);
        myName.setText(loc_rcph_name);

        final Button Xtitle = (Button) findViewById(R.id.btnTitle);
        // The title shows which shopping list a tap will add to.
        Xtitle.setText(utils.setTitleSpan("View Inventory: add to shopping list:\n", current_shoplist));
        myListView = (ListView) findViewById(R.id.my_ListView);

        // Only the row index is forwarded; onClicked looks the row up in my_Cursor.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int itemIndex, long id) {
                onClicked(itemIndex);
            }
        });

        Button leftBtn = (Button) findViewById(R.id.btnLeft);
        leftBtn.setVisibility(View.VISIBLE);
        // Behaves like the back key.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exit_module();
            }
        });

        Button options = (Button) findViewById(R.id.btnOptions);
        options.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                help();
            }
        });
        options.setVisibility(View.VISIBLE);

    }

    /**
     * Works in two steps. With false it opens zalert, using REMOVE_REC, to ask the user.
     * onActivityResult calls back with true when the reply's "TRUE" extra equals "true", and then
     * the rcpil row with id loc_id is deleted and the list is rebuilt.
     */
    private void removeRec(boolean bfyes) {
        if (bfyes) {
            int recid = Integer.parseInt(loc_id);
            mDbHelper.dbio_delete("rcpil", recid);
            fillData();
        } else {
            Intent aleIntent = new Intent(recipe_view_inv.this, zalert.class);
            aleIntent.putExtra("alert_how", 2);
            aleIntent.putExtra("alert_string", "Remove (" + loc_desc + ") ?");
            startActivityForResult(aleIntent, REMOVE_REC);
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, "Help");

        return true;
    }

    /**
     * Returns false even after opening help.
     */
    public boolean onMenuItemSelected(int panel, MenuItem item) {
        if (item.getItemId() == 1) {
            help();
        }
        return false;
    }

    private void help() {
        Intent help = new Intent(this, help.class);
        help.putExtra("HHOW", 1);
        help.putExtra("HFILE", "w_recipe_view_inv");
        help.putExtra("HTITLE", "Recipe View Inventory");
        startActivity(help);
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case(REMOVE_REC): {
                // yesno stays "cancel" when the reply carries no extras, so nothing is removed.
                Bundle b = data.getExtras();
                String yesno = "cancel";
                if (b != null)
                    yesno = b.getString("TRUE");
                if (yesno.equals("true"))
                    removeRec(true);
                break;
            }
            case (ALPHAFIND): {
                if (resultCode == Activity.RESULT_OK) {
                    data.getExtras();
                }
                break;
            }
        }
    }


    /**
     * Rebuilds the cursor from scratch. Temp tables hold the product ids linked to the shown
     * ingredients (tt_ioid), their summed inventory (tt_items_qty) and, in MODE 4, their summed
     * shopping-list quantity (tt_sl_qty). The final SELECT left-joins these so ingredients with no
     * linked product still appear.
     */
    private void fillData() {
        String whereclause = "";
        String sT;

        // "if not exists" lets repeated calls reuse the session's temp tables; the deletes below
        // clear rows left by the previous refresh.
        mDbHelper.dbio_raw("create temp table if not exists tt_ioid ( tt_ioid_id text ) ;");
        log("create temp table if not exists tt_ioid ( tt_ioid_id text ) ;");

        mDbHelper.dbio_raw( "create temp table if not exists tt_items_qty ( tt_items_ioid text, tt_items_qty int )" );
        log("create temp table if not exists tt_items_qty ( tt_items_ioid text, tt_items_qty int )");

        mDbHelper.dbio_raw( "create temp table if not exists tt_sl_qty ( tt_sl_ioid text, tt_sl_qty int )" );
        log( "create temp table if not exists tt_sl_qty ( tt_sl_ioid text, tt_sl_qty int )" );
        
        // Limits shopping-list rows to the current list's cart or "Any Store". sqlEscapeString
        // quotes the list name so it can be spliced into SQL.
        if (!current_shoplist.equals("All Stores")) {
            whereclause = "  and sl_cart in ( " + DatabaseUtils.sqlEscapeString(current_shoplist) + ", \"Any Store\")";
        }

        String SQL = null;

        mDbHelper.dbio_raw( "delete from tt_ioid" );
        mDbHelper.dbio_raw( "delete from tt_sl_qty" );
        mDbHelper.dbio_raw( "delete from tt_items_qty" );

        // MODE 4 collects distinct product ids for the ingredients of every recipe whose id
        // appears as wmm_rcph_id in wmm rows matching wmhId.
        if (MODE == 4) {
            String wmhId = sqlInteger(loc_wmh_id);
            sT = "insert into tt_ioid " +
                    "select distinct rcpil_io_id " +
                    "from rcpi, rcpil, wmm " +
                    "where rcpi._id = rcpil_link " +
                    " and   rcpi_link = wmm_rcph_id" +
                    " and   wmm_wmh_link = " + wmhId +
                    " and   rcpi_link = wmm_rcph_id ";

            log( sT );
            mDbHelper.dbio_raw(sT);

            // Sums shopping-list quantity per product, using only the rows the store filter keeps.
            sT = " insert into tt_sl_qty " +
                    " select tt_ioid_id, sum( sl_quantity ) sl_quantity " +
                    " from   tt_ioid, shoppinglist " +
                    " where  tt_ioid_id = sl_io_id  " +
                    whereclause +
                    " group by 1";

            log( sT );
            mDbHelper.dbio_raw(sT);

            // Sums inventory quantity from items for each collected product id.
            sT = " insert into tt_items_qty " +
                    " select tt_ioid_id, sum( quantity ) " +
                    " from   tt_ioid, items " +
                    " where  tt_ioid_id = items.io_id " +
                    " group by 1";
            log( sT );
            mDbHelper.dbio_raw(sT);

            // Grouping by product, description and type merges one ingredient used by several
            // recipes into one row with a summed rcpi_rqty. Sorting rcpi_type descending puts "V"
            // rows before rows with an empty type, which the adapter uses to place its header.
            SQL = "select rcpi._id _id, rcpi_desc, rcpi_type, prod_namebrand PRODNAMEBRAND , rcpi_qty, rcpi_units,  "+
                    " rcpil_io_id io_id,  " +
                    "  tt_items_qty quantity, " +
                    "price *  rcpi_rqty tot_price, " +
                    " sum( rcpi_rqty ) rcpi_rqty, " +
                    " tt_sl_qty sl_quantity " +
                    " from rcpi, wmm " +
                    " left join rcpil " +
                    "   on ( rcpi._id = rcpil_link ) " +
                    " left join products on ( rcpil_io_id = products._id ) " +
                    " left join tt_items_qty " +
                    " on ( rcpil_io_id = tt_items_ioid ) " +
                    " left join tt_sl_qty on ( rcpil_io_id = tt_sl_ioid  " +
                    ")" +
                    " where wmm_wmh_link = " + wmhId +
                    " and   wmm_rcph_id = rcpi_link " +
                    " group by prod_namebrand , rcpi_desc, rcpi_type " +
                    " order by rcpi_type desc, rcpi_desc, quantity desc ";
        } else {
            // sqlInteger makes sure only digits or NULL are spliced into the SQL below.
            String rcpiLink = sqlInteger(loc_rcpi_link);
            String left_select_on = " where rcpi._id = rcpil_link ";
            String left_select_link = " and rcpi_link = " + rcpiLink;
            String insert_from_table = " from rcpi, rcpil ";
            String left_select_master_link = "where rcpi_link = " + rcpiLink;
            String from_table = " from rcpi ";

            // a master recipe pulls its ingredients from its child recipes
            if (mDbHelper.dbio_lookup("rcphc", "rcphc_master", loc_rcpi_link) > 0 ) {
                // When the recipe is a master, the fragments join rcphc and match rcpi_link
                // against rcphc_child instead of the recipe's own id.
                left_select_link = " and rcpi_link = rcphc_child  and rcphc_master = " + rcpiLink;
                insert_from_table = " from rcphc, rcpi, rcpil ";
                left_select_master_link = " where rcpi_link = rcphc_child and rcphc_master = " + rcpiLink;
                from_table = " from rcpi, rcphc ";
            }
            // Assembled from the fragments above. For a plain recipe with id 12 this reads "… from
            // rcpi, rcpil where rcpi._id = rcpil_link and rcpi_link = 12".
            sT = "insert into tt_ioid " +
                    "select distinct rcpil_io_id" +
                    insert_from_table +
                    left_select_on +
                    left_select_link;
            mDbHelper.dbio_raw( sT );
            log( sT );

            sT = " insert into tt_items_qty " +
                 " select tt_ioid_id, sum( quantity ) " +
                 " from   tt_ioid, items " +
                 " where  tt_ioid_id = items.io_id " +
                 " group by 1";
            log( sT );
            mDbHelper.dbio_raw( sT );


            // Shopping-list rows are left-joined directly, with the store filter inside the ON
            // clause, so ingredients with no list row are kept. A product on several list rows
            // gives repeated rows with the same _id, and the adapter shows the ingredient line
            // only once for them.
            SQL = "select rcpi._id _id, rcpi_desc, rcpi_type, prod_namebrand PRODNAMEBRAND , " +
                    "rcpi_qty, " +
                    "rcpi_units,  " +
                    " rcpil_io_id io_id,  " +
                    "  tt_items_qty quantity, " +
                    " rcpi_rqty , " +
                    "price *  rcpi_rqty tot_price, " +
                    " sl_quantity" + 
                    from_table +
                    " left join rcpil " +
                    "   on ( rcpi._id = rcpil_link ) " + 
                    " left join products on ( rcpil_io_id = products._id ) " +
                    " left join tt_items_qty " +
                    " on ( rcpil_io_id = tt_items_ioid ) " +
                    " left join shoppinglist on ( rcpil_io_id = sl_io_id " + 
                    whereclause + " )" +
                    left_select_master_link +
                    " order by rcpi_type desc, rcpi_desc, rcpi_sort, quantity desc ";
            log( SQL );
        }

        // Currency symbol and decimal places are re-read on every refresh and handed to the
        // adapter.
        FMT_SYMBOL = mDbHelper.pop_settings("CURRENCY_SYMBOL", "S");
        vDECIMAL_PLACES = mDbHelper.get_decimal_places();
        log( SQL );
        my_Cursor = mDbHelper.dbio_rselect( SQL );

        // Lets the activity manage this cursor across its lifecycle.
        startManagingCursor( my_Cursor );
        // These are the mappings handed to SimpleCursorAdapter; the adapter's getView fills the
        // row views itself.
        String[] from = new String[] {"rcpi_qty","rcpi_desc"};
        int[] to = new int[] { R.id.rcpi_qty, R.id.rcpi_desc };

        recipe_view_invAdapter myAdapter = new recipe_view_invAdapter( this, R.layout.found_row, my_Cursor, from, to, bfProKey,
                FMT_SYMBOL, vDECIMAL_PLACES, vMULTIPLIER );
        myListView.setAdapter(myAdapter);
    } 

	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
	}

    public void onNothingSelected(AdapterView<?> arg0) {
    }



    /**
     * Works from the cursor row at the tapped position. A row whose ingredient has no linked
     * product gives no positive io_id and gets the "not linked" message.
     */
    public void onClicked(int itemIndex) {
        playBeepSoundAndVibrate();
        my_Cursor.moveToPosition(itemIndex);
        int items_ioid = my_Cursor.getInt(my_Cursor.getColumnIndex("io_id"));
        String prod_namebrand = my_Cursor.getString(my_Cursor.getColumnIndex("PRODNAMEBRAND"));

        // The raw required quantity is sent as it is; vMULTIPLIER is not applied here.
        double need_qty = my_Cursor.getDouble(my_Cursor.getColumnIndex("rcpi_rqty"));

        if (items_ioid > 0) {
            if (current_shoplist.equals("All Stores")) {
                message("Cannot add to All Stores");
            } else {
                // A false return is reported as the product already being on the list. On success
                // the list is rebuilt so the list quantities update.
                boolean bfOK = mDbHelper.db_add_recipe_product(current_shoplist, items_ioid, need_qty);
                if (bfOK) {
                    message(prod_namebrand + " added to Shopping List");
                    fillData();
                } else {
                    message(prod_namebrand + " already on Shopping List");
                }
            }
        } else {
            message("Ingredient not linked to Products!");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed through exit_module so the result is set before finishing.
            case KeyEvent.KEYCODE_BACK:
                exit_module();
                return false;
        }
        return false;
    }

    /**
     * Always returns RESULT_OK with an empty LIST_NAME, and closes the cursor before finish().
     */
    private void exit_module() {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        bundle.putString("LIST_NAME", "");
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        my_Cursor.close();
        finish();
    }

    private void playBeepSoundAndVibrate() {
        if (VIBRATE) {
            // Get instance of Vibrator from current Context
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for VIBRATE_DURATION milliseconds
            v.vibrate(VIBRATE_DURATION);
        }
    }

    private void message(String tempStr) {
        mDbHelper.message( tempStr );
    }

    /**
     * Turns text into a plain integer literal or NULL, e.g. " 42 " gives "42" and "abc" gives
     * "NULL". In SQL "= NULL" matches no row, so bad input gives an empty list.
     */
    private static String sqlInteger(String value) {
        if (value == null)
            return "NULL";
        try {
            return Long.toString(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return "NULL";
        }
    }

    private void log(String t) {
        // Writes only when bfDEBUG is set, with every message prefixed by the class name.
        if( bfDEBUG )
            Log.w("MIKE", "recipe_view_inv: " + t);
    }
}
