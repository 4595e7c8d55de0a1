/*
 * Wraps the app's one SQLite database. getInstance hands out a shared instance and opens it,
 * DatabaseHelper builds the schema the first time, and the methods below read and write settings,
 * lookup tables, shopping lists, inventory, recipes, menus and tasks through the shared mDb
 * handle. Most writes catch SQLException and pass it to log, which prints nothing unless bfDEBUG
 * is set, so a failure usually shows up only as 0, "", -1 or an empty cursor. The true_* and
 * init_* steps repair and seed rows and can run again without adding duplicates. The shop queries
 * build their SQL from small where fragments that append their bind values to one shared list, in
 * text order.
 */
package jalvevan.gtracker;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import java.util.Arrays;

/**
 * The app's database helper: one SQLite file "itemsDB", its schema from myjdb_constants, the
 * settings, and the generic dbio_* calls that the screens pass their own SQL to.
 */
public class myjdb {

	public static final String VERSION = "15.92";
	/**
	 * Written to the S-setting "PATCH"; main_update runs its patch ladder while the stored level
	 * is lower. 15.92 is the highest step of that ladder.
	 */
	public static final double PATCH_LEVEL = 15.92;

	/**
	 * Static switches that screens read without an instance; they keep the last values setVars
	 * loaded until it runs again.
	 */
	public static boolean bfDEBUG = false;
	public static boolean bfsMODERN = false;
	public static boolean bfsLINES = false;

	private static final String TAG = "myjdb";
	private static final String DATABASE_NAME = "itemsDB";
	/**
	 * With the version fixed at 1, SQLiteOpenHelper has no version bump to react to, so schema
	 * changes go through run_convert instead.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The SharedPreferences file behind put_prefs and clear_prefs; it is separate from the
	 * settings table.
	 */
	private static final String PREFS_NAME = "gtracker";

	/**
	 * Shared by getInstance; it is replaced when a call arrives with a different application
	 * context.
	 */
	private static myjdb sInstance;
	/**
	 * Set by every constructor, with the last one winning; put_prefs and clear_prefs read it, so a
	 * myjdb must be built before they are called.
	 */
	private static Context sCtx;

	private DatabaseHelper mDbHelper;
	/**
	 * Null until open runs; every query method below uses it directly.
	 */
	SQLiteDatabase mDb;
	Context mCtx;
	/**
	 * A screen context for toasts, set through write_context and held until it is replaced.
	 */
	private Context mWriteCtx;

	/**
	 * Tables first, then indexes: several indexes name tables created later in myjdb_constants.
	 * The items triggers have no "if not exists" and are made once, in onCreate.
	 */
	private static final String[] CREATE_TABLES = {
		myjdb_constants.CREATE_ITEMS, myjdb_constants.CREATE_PRICES, myjdb_constants.CREATE_INFO,
		myjdb_constants.CREATE_LSHOP, myjdb_constants.CREATE_LMCAT, myjdb_constants.CREATE_LILOC,
		myjdb_constants.CREATE_LLOC, myjdb_constants.CREATE_LSTORE, myjdb_constants.CREATE_LCAT,
		myjdb_constants.CREATE_LCATS, myjdb_constants.CREATE_PRODUCTS,
		myjdb_constants.CREATE_PUBLIC_RCPH_LIST, myjdb_constants.CREATE_RCPH, myjdb_constants.CREATE_RCPD,
		myjdb_constants.CREATE_RCPIL, myjdb_constants.CREATE_RCPHC, myjdb_constants.CREATE_RCPI,
		myjdb_constants.CREATE_RCPI_TEMP, myjdb_constants.CREATE_SETTINGS, myjdb_constants.CREATE_SETTINGS2,
		myjdb_constants.CREATE_LRECIPE, myjdb_constants.CREATE_LMENU, myjdb_constants.CREATE_LPKG,
		myjdb_constants.CREATE_LNOTES, myjdb_constants.CREATE_LNOTESG, myjdb_constants.CREATE_MESS,
		myjdb_constants.CREATE_LSCARD, myjdb_constants.CREATE_LTODO, myjdb_constants.CREATE_LCOLORS,
		myjdb_constants.CREATE_TODO, myjdb_constants.CREATE_NUTRITION, myjdb_constants.CREATE_WMH,
		myjdb_constants.CREATE_WMD, myjdb_constants.CREATE_WMM, myjdb_constants.CREATE_T_WMM,
		myjdb_constants.CREATE_BUDDY, myjdb_constants.CREATE_HIST, myjdb_constants.CREATE_T_COUPON,
		myjdb_constants.CREATE_COUPONS, myjdb_constants.CREATE_COUPONS_LINK,
		myjdb_constants.CREATE_COUPONS_PLINK, myjdb_constants.CREATE_LAISLE,
		myjdb_constants.CREATE_T_COUPON_LINK, myjdb_constants.CREATE_SAVEDLIST,
		myjdb_constants.CREATE_TEMP_SAVEDLIST, myjdb_constants.CREATE_SHOPPINGLIST,
		myjdb_constants.CREATE_SHOPPINGCART
	};

	private static final String[] CREATE_INDEXES = {
		myjdb_constants.CREATE_ITEMS_IDX1, myjdb_constants.CREATE_PR_IDX1, myjdb_constants.CREATE_LILOC_IDX1,
		myjdb_constants.CREATE_LCAT_IDX1, myjdb_constants.CREATE_LCATS_IDX1, myjdb_constants.CREATE_LCATS_IDX2,
		myjdb_constants.CREATE_PROD_IDX1, myjdb_constants.CREATE_SHOPL_IDX1, myjdb_constants.CREATE_SHOPL_IDX2,
		myjdb_constants.CREATE_LCOLORS_IDX2, myjdb_constants.CREATE_NUTRITION_IDX,
		myjdb_constants.CREATE_WMD_IDX1, myjdb_constants.CREATE_T_COUPON_IDX, myjdb_constants.CREATE_SL_IDX1
	};

	/**
	 * Opens itemsDB; onCreate runs only when the database file does not exist yet.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// empty tables only: main_init seeds the rows (ADD_HOME / ADD_ILOC included)
			for (String vSQL : CREATE_TABLES)
				db.execSQL(vSQL);
			for (String vSQL : CREATE_INDEXES)
				db.execSQL(vSQL);
			// These triggers are created here with no guard, while true_items_updated first checks
			// sqlite_master before it makes them on an older file.
			db.execSQL(myjdb_constants.CREATE_ITEMS_TRIG1);
			db.execSQL(myjdb_constants.CREATE_ITEMS_TRIG2);
			// stores 1..18 by name, as create_lstore gives an older database (main_init seeds none)
			for (int i = 1; i <= Constants.MAXSTORES; i++)
				db.execSQL("insert into lstore (lstore_id, lstore_name) values (?, ?)", new Object[] { i, "Store " + i });
		}

		/**
		 * Left empty because the version never changes here, and main_update handles schema steps
		 * on its own.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// schema changes are made by main_update
		}
	}

	// ================================================================ statics

	public static synchronized myjdb getInstance(Context ctx) {
		// a new application (a new process) gets its own instance
		if (sInstance == null || sInstance.mCtx != ctx.getApplicationContext())
			sInstance = new myjdb(ctx.getApplicationContext());
		// open runs on every fetch, so a handle that close() shut is opened again here.
		sInstance.open();
		return sInstance;
	}

	/**
	 * Nothing is opened here; mDb stays null until open is called.
	 */
	public myjdb(Context ctx) {
		mCtx = ctx;
		// Each new instance overwrites the static context that the prefs helpers use.
		sCtx = ctx.getApplicationContext();
		mDbHelper = new DatabaseHelper(ctx);
	}

	public static void put_prefs(String name, String value) {
		// commit writes to disk before it returns; its boolean result is ignored.
		SharedPreferences.Editor editor = sCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(name, value);
		editor.commit();
	}

	public static void clear_prefs(String name) {
		SharedPreferences.Editor editor = sCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.remove(name);
		editor.commit();
	}

	/**
	 * Anything Double.parseDouble accepts counts, so "1e3" and "NaN" pass, while "1,5", "" and
	 * null give false.
	 */
	public static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			return false;
		} catch (NullPointerException npe) {
			return false;
		}
		return true;
	}

	// ================================================================ lifecycle

	public myjdb open() {
		// Only a missing or closed handle is replaced; getWritableDatabase may create the file and
		// run onCreate on the way.
		if (mDb == null || !mDb.isOpen())
			mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// The helper closes the database, but mDb keeps its reference; open sees it as closed and
		// reopens it.
		mDbHelper.close();
	}

	/**
	 * Loads the static switches the screens and adapters read.
	 */
	public void setVars() {
		// The Debug setting is read first, so log calls made later in this method already follow
		// it.
		bfDEBUG = isset_settings("Debug", "C");
		// The interface choice is an M-setting holding a number; a missing setting reads as 0
		// through rInt.
		bfsMODERN = pop_settings_int(Constants.S_INTERFACE, "M") == Constants.UI_MODERN;
		bfsLINES = isset_settings(Constants.S_INTERFACE_LINES, "C");
	}

	public void set_version(String version) {
		// Stored as the S-setting VERSION through put_settings, so an existing VERSION row of any
		// type is overwritten.
		put_settings("VERSION", version, "S");
	}

	public String get_current_version() {
		// "" when no version has been stored yet.
		return pop_settings("VERSION", "S");
	}

	/**
	 * Creates whatever table or index of myjdb_constants is missing; existing ones are left alone.
	 */
	public void true_tables() {
		// Each statement runs on its own through run_convert, so one failure is only logged and
		// the rest still run.
		for (String vSQL : CREATE_TABLES)
			run_convert(vSQL);
		for (String vSQL : CREATE_INDEXES)
			run_convert(vSQL);
	}

	public void true_items_updated() {
		// The column is added first and the triggers after it; each check runs before its change,
		// so running this twice changes nothing more.
		if (!field_exists_name("items", "items_date_updated"))
			run_convert("alter table items add items_date_updated text");
		if (!data_exists("select name from sqlite_master where type = 'trigger' and name = 'items_date_trig1'"))
			run_convert(myjdb_constants.CREATE_ITEMS_TRIG1);
		if (!data_exists("select name from sqlite_master where type = 'trigger' and name = 'items_date_trig2'"))
			run_convert(myjdb_constants.CREATE_ITEMS_TRIG2);
	}

	/**
	 * Stores 1 to MAXSTORES; rows already there keep their names.
	 */
	public void create_lstore() {
		// The table is created first so the inserts have somewhere to go on an old database.
		run_convert(myjdb_constants.CREATE_LSTORE);
		for (int i = 1; i <= Constants.MAXSTORES; i++) {
			ContentValues cv = new ContentValues();
			cv.put("lstore_id", i);
			cv.put("lstore_name", "Store " + i);
			try {
				// CONFLICT_IGNORE with an explicit lstore_id keeps a row that is already there:
				// store 3 renamed "Market" stays "Market", while a missing store 7 comes back as
				// "Store 7".
				mDb.insertWithOnConflict("lstore", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
			} catch (SQLException e) {
				log("create_lstore: " + e.getMessage());
			}
		}
	}

	/**
	 * One lcats row (per-list category order) for every shopping list and category that lacks it.
	 */
	public void patch_lcats() {
		// A cross join of every category with every list, keeping the pairs that have no sort row
		// yet; new rows start with the category's global lcat_order and are active. With 3 lists
		// and 10 categories up to 30 rows are added, and a second run adds none.
		run_convert("insert into lcats (lcats_link, lcats_store, lcats_active, lcats_order, lcats_misc1) "
				+ " select lcat._id, lshop._id, 'V', lcat_order, '' from lcat, lshop "
				+ " where not exists ( select 1 from lcats where lcats_link = lcat._id and lcats_store = lshop._id )");
	}

	public void true_lcats() {
		// Orphan sort rows are removed first and null orders filled in before patch_lcats, so the
		// new sort rows copy a real order rather than null.
		run_convert("delete from lcats where lcats_link not in ( select _id from lcat )");
		run_convert("update lcat set lcat_order = _id where lcat_order is null");
		patch_lcats();
	}

	/**
	 * Lists without a visibility mark are shown, and the current list must name a list.
	 */
	public void true_lshop() {
		// Null and "" both count as unmarked and become visible.
		run_convert("update lshop set lshop_misc1 = 'V' where lshop_misc1 is null or lshop_misc1 = ''");
		String vLIST = pop_settings("SHOP_LIST", "S");
		// dbio_lookup gives 0 both for an unknown list and for an empty setting.
		if (dbio_lookup("lshop", "lshop_name", vLIST) == 0) {
			// Takes the first real list by _id; "" when there is none, and then the setting is
			// left as it was.
			String vFIRST = dbio_ret_string("select lshop_name from lshop where lshop_name not in ('Any Store', 'All Stores') order by _id");
			if (vFIRST.length() > 0)
				put_settings("SHOP_LIST", vFIRST, "S");
		}
	}

	/**
	 * Price columns are not null in the schema, but columns added by alter table may hold nulls.
	 */
	public void true_products() {
		// Builds one update that covers price and every price1..priceN column, for example ",
		// price1 = ifnull(price1, 0)", so all nulls are cleared in a single pass.
		StringBuilder vSQL = new StringBuilder("update products set price = ifnull(price, 0)");
		for (int i = 1; i <= Constants.MAXSTORES; i++)
			vSQL.append(", price").append(i).append(" = ifnull(price").append(i).append(", 0)");
		run_convert(vSQL.toString());
		run_convert("update products set prod_primary = '' where prod_primary is null");
		run_convert("update products set prod_primary_id = 0 where prod_primary_id is null");
	}

	/**
	 * A product is primary ('V') when other products point at it through prod_primary_id.
	 */
	public void true_products_catalog() {
		// The first statement marks every product that others point at; the second clears the mark
		// from products nobody points at any more. Self links (prod_primary_id = _id) are ignored
		// in both, so a primary pointing at itself does not count.
		run_convert("update products set prod_primary = 'V' where _id in "
				+ " ( select prod_primary_id from products where prod_primary_id > 0 and prod_primary_id != _id )");
		run_convert("update products set prod_primary = '' where prod_primary = 'V' and _id not in "
				+ " ( select prod_primary_id from products where prod_primary_id > 0 and prod_primary_id != _id )");
	}

	public void true_products_primary_id() {
		// Links to deleted products are reset to 0 first, and then every marked primary points at
		// itself.
		run_convert("update products set prod_primary_id = 0 where prod_primary_id > 0 "
				+ " and prod_primary_id not in ( select _id from products )");
		run_convert("update products set prod_primary_id = _id where prod_primary = 'V'");
	}

	/**
	 * Store prices price1..price18 taken back from the newest price-book row of each store.
	 */
	public void true_products_internal_price() {
		for (int i = 1; i <= Constants.MAXSTORES; i++) {
			// A correlated subquery per store takes the newest price-book row, by pr_date and then
			// by _id when dates tie. The exists clause skips products that have no row for the
			// store, so their price stays as it is instead of becoming null. Both placeholders
			// take the store number.
			String vSQL = "update products set price" + i + " = "
					+ " ( select pr_price from prices where pr_link = products._id and pr_store = ? and pr_type = 'P' order by pr_date desc, _id desc limit 1 ) "
					+ " where exists ( select 1 from prices where pr_link = products._id and pr_store = ? and pr_type = 'P' )";
			try {
				// A failure for one store is logged and the loop moves on to the next store.
				mDb.execSQL(vSQL, new Object[] { i, i });
			} catch (SQLException e) {
				log("true_products_internal_price: " + e.getMessage());
			}
		}
	}

	public void true_recipe_units() {
		// Null units become "" before seeding, so later comparisons of rcpi_units against names do
		// not meet nulls.
		run_convert("update rcpi set rcpi_units = '' where rcpi_units is null");
		for (String vUNIT : Constants_init.recipe_unitsString) {
			if (vUNIT.length() > 0)
				seed_row("lrecipe", new String[] { "lrecipe_type", "lrecipe_name", "lrecipe_active" },
						new String[] { "UNITS", vUNIT, "V" }, "lrecipe_type = ? and lrecipe_name = ?", new String[] { "UNITS", vUNIT });
		}
	}

	public void true_shoppinglist() {
		// List rows with no cart or with a deleted product are dropped, and a null check mark
		// becomes "".
		run_convert("delete from shoppinglist where sl_cart is null or sl_cart = ''");
		run_convert("delete from shoppinglist where sl_io_id not in ( select _id from products )");
		run_convert("update shoppinglist set sl_crossed = '' where sl_crossed is null");
	}

	public void true_wmm() {
		// Days go first and meals after, so meals whose day was just removed are removed in the
		// same run.
		run_convert("delete from wmd where wmd_wmh_link not in ( select _id from wmh )");
		run_convert("delete from wmm where wmm_wmd_link not in ( select _id from wmd )");
	}

	// ---------------------------------------------------------------- seeders

	public void init_packages() {
		// Keyed by name, so a second run adds no packages.
		for (String vPKG : Constants_init.pkgString)
			seed_row("lpkg", new String[] { "lpkg_name", "lpkg_active" }, new String[] { vPKG, "V" },
					"lpkg_name = ?", new String[] { vPKG });
	}

	public void init_recipe_data() {
		// Each name is keyed by its type and name, so one name can appear under two types.
		seed_lrecipe("MTYPE", Constants_init.lrecipeMtype);
		seed_lrecipe("CUISINE", Constants_init.lrecipeCuisine);
		seed_lrecipe("MAINING", Constants_init.llrecipMaining);
		seed_lrecipe("UNITS", Constants_init.lrecipeUnits);
	}

	private void seed_lrecipe(String type, String[] names) {
		for (String vNAME : names)
			seed_row("lrecipe", new String[] { "lrecipe_type", "lrecipe_name", "lrecipe_active" },
					new String[] { type, vNAME, "V" }, "lrecipe_type = ? and lrecipe_name = ?", new String[] { type, vNAME });
	}

	public void init_menu_data() {
		// The second field of each meal goes to lmenu_misc1, the column insert_lmenu uses for the
		// sort.
		for (String[] vMEAL : Constants_init.lmenuMeals)
			seed_row("lmenu", new String[] { "lmenu_type", "lmenu_name", "lmenu_active", "lmenu_misc1" },
					new String[] { "MTYPE", vMEAL[0], "V", vMEAL[1] }, "lmenu_type = ? and lmenu_name = ?",
					new String[] { "MTYPE", vMEAL[0] });
	}

	public void init_ltasks() {
		// Each entry is {type, name, list type}; a row is matched by type and name.
		for (String[] vTASK : Constants_init.ltodoString)
			seed_row("ltodo", new String[] { "ltodo_type", "ltodo_name", "ltodo_ltype", "ltodo_active", "ltodo_misc1" },
					new String[] { vTASK[0], vTASK[1], vTASK[2], "V", "" }, "ltodo_type = ? and ltodo_name = ?",
					new String[] { vTASK[0], vTASK[1] });
	}

	public void init_lnotes() {
		// The tables are created first because a patched database may not have them yet.
		run_convert(myjdb_constants.CREATE_LNOTES);
		run_convert(myjdb_constants.CREATE_LNOTESG);
		for (String[] vNOTE : Constants_init.lNotesString)
			seed_row("lnotes", new String[] { "lnotes_name", "lnotes_type", "lnotes_group", "lnotes_active", "lnotes_misc1", "lnotes_misc2" },
					new String[] { vNOTE[0], vNOTE[1], vNOTE[2], "V", "", "" }, "lnotes_name = ? and lnotes_group = ?",
					new String[] { vNOTE[0], vNOTE[2] });
		for (String[] vGROUP : Constants_init.lNotesGroupString)
			seed_row("lnotesg", new String[] { "lnotesg_group", "lnotesg_name", "lnotesg_active", "lnotesg_misc1", "lnotesg_misc2" },
					new String[] { vGROUP[0], vGROUP[1], "V", "", "" }, "lnotesg_group = ?", new String[] { vGROUP[0] });
	}

	/**
	 * System messages come from the server (manage_mess); a new or patched database only needs
	 * the table.
	 */
	public void init_messages() {
		run_convert(myjdb_constants.CREATE_MESS);
		// the information guides: INFO messages whose url is their help file
		String[] cols = { "mess_id", "mess_type", "mess_name", "mess_date_in", "mess_date_exp", "mess_title", "mess_short", "mess_full", "mess_url", "mess_read", "mess_active", "mess_misc1" };
		// INFO guides are matched by their url, so the same guide under a changed title is not
		// added twice; the date in is today.
		for (String[] row : Constants_init.infoString)
			seed_row("mess", cols, new String[] { "0", "INFO", row[0], today(), "", row[0], "", "", row[1], "", "", "" },
					"mess_type = 'INFO' and mess_url = ?", new String[] { row[1] });
	}

	/**
	 * Inserts one row unless a row matching where/whereArgs is already there.
	 */
	private void seed_row(String table, String[] cols, String[] vals, String where, String[] whereArgs) {
		// The check and the insert are two separate statements; cols and vals are parallel arrays
		// and must have the same length.
		Cursor c = null;
		try {
			// Only _id is selected, so any table seeded this way needs an _id column.
			c = mDb.query(table, new String[] { "_id" }, where, whereArgs, null, null, null);
			if (c.getCount() == 0) {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < cols.length; i++)
					cv.put(cols[i], vals[i]);
				// insert reports failure by returning -1 rather than throwing.
				mDb.insert(table, null, cv);
			}
		} catch (SQLException e) {
			log("seed_row " + table + ": " + e.getMessage());
		} finally {
			// The finally block closes the cursor even when the query threw.
			close_cursor(c);
		}
	}

	// ================================================================ settings

	/**
	 * The value of setting name, "" when absent. Rows are found by set_name and by the type
	 * letter (set_use) the caller passes, so a setting of another type is not found.
	 */
	public String pop_settings(String name, String type) {
		// vS turns a null name or type into "", because SQLiteDatabase rejects null bind
		// arguments; with duplicate names, the row with the lowest _id wins.
		return vS(query_string("select set_var from settings where set_name = ? and set_use = ? order by _id", new String[] { vS(name), vS(type) }));
	}

	public int pop_settings_int(String name, String type) {
		// A missing setting gives 0, and text that is not a number gives -1.
		return rInt(pop_settings(name, type));
	}

	/**
	 * Flat headers go with the modern interface.
	 */
	public boolean pop_settings_flat() {
		return pop_settings_int(Constants.S_INTERFACE, "M") == Constants.UI_MODERN;
	}

	public String pop_font() {
		// A missing font size falls back to "2".
		String vFONT = pop_settings(Constants.V_FONTSIZE, "S");
		if (vFONT.length() == 0)
			vFONT = "2";
		return vFONT;
	}

	/**
	 * A checkbox is on when its value is "V" or "true".
	 */
	public boolean isset_settings(String name, String type) {
		return setckVal(pop_settings(name, type));
	}

	public void put_settings(String name, String value, String type) {
		ContentValues cv = new ContentValues();
		cv.put("set_var", value);
		try {
			// A row of that name is updated whatever its type, and every duplicate of the name
			// changes too; set_use, set_name and set_dname are written only when nothing matched
			// and a row is inserted.
			if (mDb.update("settings", cv, "set_name = ?", new String[] { name }) == 0) {
				cv.put("set_name", name);
				cv.put("set_use", type);
				cv.put("set_dname", name);
				mDb.insert("settings", null, cv);
			}
		} catch (SQLException e) {
			log("put_settings: " + e.getMessage());
		}
	}

	public void add_settings(String name, String value, String type) {
		// Same as put_settings, so an existing value is overwritten.
		put_settings(name, value, type);
	}

	/**
	 * Adds a setting shown in the Settings screen; an existing row of that name and type keeps its value.
	 */
	public void add_settings2(String name, String value, String type, String desc, String group, String sort) {
		// The check uses both name and type; the check and the insert are two statements.
		if (!settings_exist(name, type))
			mDb.insert("settings", null, settings_values(name, value, type, desc, group, sort));
	}

	public void add_t_settings(String name, String value, String type, String desc, String group, String sort) {
		try {
			// A plain insert with no duplicate check, so each call adds one more row.
			mDb.insert("t_settings", null, settings_values(name, value, type, desc, group, sort));
		} catch (SQLException e) {
			log("add_t_settings: " + e.getMessage());
		}
	}

	private ContentValues settings_values(String name, String value, String type, String desc, String group, String sort) {
		ContentValues cv = new ContentValues();
		cv.put("set_name", name);
		cv.put("set_var", value);
		cv.put("set_use", type);
		cv.put("set_desc", desc);
		cv.put("set_group", group);
		cv.put("set_sort", sort);
		cv.put("set_dname", name);
		return cv;
	}

	/**
	 * Rows of Constants_init.settingsStringPro / settingsStringBus: {default, type, name, desc,
	 * group, sort}.
	 */
	public void load_settings(String[][] rows) {
		// Each row {default, type, name, desc, group, sort} is reordered into the (name, value,
		// type, desc, group, sort) arguments add_settings2 takes.
		for (String[] row : rows)
			add_settings2(row[2], row[0], row[1], row[3], row[4], row[5]);
	}

	public boolean update_settings(int id, String name, String value, String type) {
		ContentValues cv = new ContentValues();
		cv.put("set_var", value);
		int rows;
		try {
			// A positive id changes that one row, otherwise every row with the name; the result is
			// true when at least one row changed.
			if (id > 0)
				rows = mDb.update("settings", cv, "_id = ?", new String[] { Integer.toString(id) });
			else
				rows = mDb.update("settings", cv, "set_name = ?", new String[] { name });
		} catch (SQLException e) {
			log("update_settings: " + e.getMessage());
			return false;
		}
		return rows > 0;
	}

	/**
	 * Patches the row named oldName; "-1" leaves a column unchanged.
	 */
	public void update_settings2(String oldName, String newName, String newDname, String var, String use, String desc, String group, String sort) {
		String[] cols = { "set_name", "set_dname", "set_var", "set_use", "set_desc", "set_group", "set_sort" };
		String[] vals = { newName, newDname, var, use, desc, group, sort };
		ContentValues cv = new ContentValues();
		for (int i = 0; i < cols.length; i++) {
			// "-1" leaves a column alone: update_settings2("A", "B", "-1", "-1", "-1", "-1", "-1",
			// "-1") only renames set_name from A to B.
			if (!"-1".equals(vals[i]))
				cv.put(cols[i], vals[i]);
		}
		// SQLiteDatabase.update rejects empty values, so with nothing to change it returns early.
		if (cv.size() == 0)
			return;
		try {
			mDb.update("settings", cv, "set_name = ?", new String[] { oldName });
		} catch (SQLException e) {
			log("update_settings2: " + e.getMessage());
		}
	}

	public void drop_settings(String name) {
		// Every row with that name is deleted, whatever its type; errors are not caught here.
		mDb.delete("settings", "set_name = ?", new String[] { name });
	}

	public boolean settings_exist(String name, String type) {
		return settings_id(name, type) > 0;
	}

	public int settings_id(String name, String type) {
		// _id of the first matching row, 0 when none; with duplicates the lowest _id is returned.
		return rInt(query_string("select _id from settings where set_name = ? and set_use = ? order by _id", new String[] { name, vS(type) }));
	}

	/**
	 * True when the yyyy-MM-dd date in setting name is missing or more than days old.
	 */
	public boolean check_settings_date(String name, int days) {
		// date('now', '-7 days') with days 7 is a week back in UTC; a setting dated 10 days back
		// fails the >= test and gives true, and text that date() cannot read gives null, which
		// also finds no row.
		String vFOUND = query_string("select _id from settings where set_name = ? and date(set_var) >= date('now', ?)",
				new String[] { name, "-" + days + " days" });
		return vFOUND == null;
	}

	/**
	 * Settings, colours and font back to their defaults; rows not installed stay out.
	 */
	public void reset_settings() {
		// Only rows of type C or M take their default back, matched by name; rows of other types
		// keep their values.
		String[][][] vDEFAULTS = { Constants_init.settingsString, Constants_init.settingsStringPro, Constants_init.settingsStringBus };
		for (String[][] rows : vDEFAULTS) {
			for (String[] row : rows) {
				ContentValues cv = new ContentValues();
				cv.put("set_var", row[0]);
				mDb.update("settings", cv, "set_name = ? and set_use in ('C','M')", new String[] { row[2] });
			}
		}
		put_settings(Constants.V_FONTSIZE, "2", "S");
		update_colors(1, 1, -1, -16777216, 0);
		// setVars runs last so the static switches pick up the reset values.
		setVars();
	}

	/**
	 * Every setting has a display name and its name only once.
	 */
	public void true_settings() {
		// Blank display names are filled from set_name first.
		run_convert("update settings set set_dname = set_name where set_dname is null or set_dname = ''");
		// Keeps the lowest _id of each name, which is the same row pop_settings reads, so the
		// values in use survive.
		run_convert("delete from settings where _id not in ( select min(_id) from settings group by set_name )");
	}

	public void setSettings() {
		// Reloads the static switches from settings.
		setVars();
	}

	// The ProKey gate: the key's own setting, written when the key package is installed.
	public boolean proKey() {
		// An S-setting that counts as on when it holds "V" or "true".
		return isset_settings("PROKEY", "S");
	}

	public boolean busKey() {
		return isset_settings("BUSKEY", "S");
	}

	public boolean setMessageSize() {
		return isset_settings("Set Message Size to Big", "C");
	}

	/**
	 * One '0'/'1' flag per Constants.TABNAMES entry.
	 */
	public String visibleTabs() {
		String vTABS = pop_settings(Constants.V_DISPLAY_TABS, "S");
		// An empty setting means the default layout in Constants.TABSVISIBLE.
		if (vTABS.length() == 0)
			vTABS = Constants.TABSVISIBLE;
		return vTABS;
	}

	/**
	 * Names of the visible screens for "Select Screen"; Settings is always listed.
	 */
	public ArrayList<String> setup_vtabs() {
		ArrayList<String> tabs = new ArrayList<String>();
		// Twelve '1's are appended so that a stored string shorter than TABNAMES treats the tabs
		// it lacks as visible. For example, "0101" with six tabs becomes "0101111111111111", and
		// tabs 5 and 6 are listed.
		String vVISIBLE = visibleTabs() + "111111111111";
		for (int x = 0; x < Constants.TABNAMES.length; x++) {
			// The Settings tab is listed even when its flag is '0', so the screen list is never
			// left without it.
			if (vVISIBLE.charAt(x) != '0' || Constants.TABS[x][1] == Constants.TAB_SETTINGS)
				tabs.add(Constants.TABNAMES[x]);
		}
		return tabs;
	}

	public int get_decimal_places() {
		String vDEC = pop_settings("CURRENCY_DECIMAL", "S");
		// A missing setting gives 2, "abc" gives -1 and so also 2, and "0" keeps zero decimal
		// places.
		int iDEC = rInt(vDEC);
		if (vDEC.length() == 0 || iDEC < 0)
			iDEC = 2;
		return iDEC;
	}

	// ---------------------------------------------------------------- colours

	/**
	 * {bcolor, tcolor, gcolor} of lcolors row (type, link); {0,0,0} when there is none.
	 */
	public int[] getColors(int type, int link) {
		// The first row by _id is used; a null colour column reads as 0.
		return query_colors("select lcolors_bcolor, lcolors_tcolor, lcolors_gcolor from lcolors where lcolors_type = ? and lcolors_link = ? order by _id",
				new String[] { Integer.toString(type), Integer.toString(link) });
	}

	/**
	 * Matches the named scheme kept in lcolors_misc1, the column save_colors writes, and ignores
	 * link.
	 */
	public int[] getColors2(int type, int link, String name) {
		return query_colors("select lcolors_bcolor, lcolors_tcolor, lcolors_gcolor from lcolors where lcolors_type = ? and lcolors_misc1 = ? order by _id",
				new String[] { Integer.toString(type), name });
	}

	private int[] query_colors(String sql, String[] args) {
		int[] colors = { 0, 0, 0 };
		Cursor c = null;
		try {
			c = mDb.rawQuery(sql, args);
			if (c.moveToFirst()) {
				colors[0] = c.getInt(0);
				colors[1] = c.getInt(1);
				colors[2] = c.getInt(2);
			}
		} catch (SQLException e) {
			log("getColors: " + e.getMessage());
		} finally {
			close_cursor(c);
		}
		return colors;
	}

	/**
	 * Updates the (type, link) row or inserts it; SQL errors are not caught here.
	 */
	public void update_colors(int type, int link, int bcolor, int tcolor, int gcolor) {
		ContentValues cv = new ContentValues();
		cv.put("lcolors_bcolor", bcolor);
		cv.put("lcolors_tcolor", tcolor);
		cv.put("lcolors_gcolor", gcolor);
		String[] args = { Integer.toString(type), Integer.toString(link) };
		// update returns the number of rows changed, so 0 means no row existed and one is
		// inserted.
		if (mDb.update("lcolors", cv, "lcolors_type = ? and lcolors_link = ?", args) == 0) {
			cv.put("lcolors_type", type);
			cv.put("lcolors_link", link);
			mDb.insert("lcolors", null, cv);
		}
	}

	// ================================================================ generic dbio

	/**
	 * Runs a caller's statement; a failing one is logged and the caller goes on.
	 */
	public void dbio_raw(String sql) {
		try {
			// Warns through Log.w even when bfDEBUG is off, unlike log.
			mDb.execSQL(sql);
		} catch (SQLException e) {
			Log.w(TAG, "dbio_raw: " + e.getMessage());
		}
	}

	/**
	 * Migration statements: old databases make some of them fail, which is expected.
	 */
	public void run_convert(String sql) {
		try {
			// Same as dbio_raw, but with its own log prefix so that migration failures can be told
			// apart.
			mDb.execSQL(sql);
		} catch (SQLException e) {
			Log.w(TAG, "run_convert: " + e.getMessage());
		}
	}

	/**
	 * A failing query gives an empty cursor.
	 */
	public Cursor dbio_rselect(String sql) {
		try {
			return mDb.rawQuery(sql, null);
		} catch (SQLException e) {
			Log.w(TAG, "dbio_rselect: " + e.getMessage());
			// An empty cursor with a single _id column lets callers call moveToFirst and close
			// without a null check.
			return new MatrixCursor(new String[] { "_id" });
		}
	}

	public Cursor dbio_select(String cols, String tables, String where, String orderBy) {
		// cols, tables, where and orderBy are joined in as raw SQL text, so any value inside where
		// must already be quoted, as add_smquotes does.
		String vSQL = "select " + cols + " from " + tables;
		if (vSL(where))
			vSQL = vSQL + " where " + where;
		if (vSL(orderBy))
			vSQL = vSQL + " order by " + orderBy;
		return dbio_rselect(vSQL);
	}

	public Cursor dbio_get(String table, long id) {
		// The cursor stays open for the caller to close; errors are not caught.
		return mDb.query(table, null, "_id = ?", new String[] { Long.toString(id) }, null, null, null);
	}

	public boolean dbio_delete(String table, int id) {
		// True when a row was deleted.
		return mDb.delete(table, "_id = ?", new String[] { Integer.toString(id) }) > 0;
	}

	public void dbio_delete_all(String table, String where) {
		// An empty where deletes every row of the table.
		if (vSL(where))
			dbio_raw("delete from " + table + " where " + where);
		else
			dbio_raw("delete from " + table);
	}

	public void dbio_update(String table, String column, int id, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		try {
			mDb.update(table, cv, "_id = ?", new String[] { Integer.toString(id) });
		} catch (SQLException e) {
			log("dbio_update: " + e.getMessage());
		}
	}

	public void dbio_check(String table, String column, int id, String value) {
		dbio_update(table, column, id, value);
	}

	public int dbio_count(String table, String where) {
		// where is raw SQL text, the same as in dbio_select.
		String vSQL = "select count(*) from " + table;
		if (vSL(where))
			vSQL = vSQL + " where " + where;
		return dbio_rcount(vSQL);
	}

	public int dbio_rcount(String sql) {
		return dbio_ret_int(sql);
	}

	/**
	 * _id of the first row whose column equals value; 0 when there is none.
	 */
	public int dbio_lookup(String table, String column, String value) {
		// The column name is trimmed and pasted into the SQL, while the value is bound; null
		// searches for "".
		return rInt(query_string("select _id from " + table + " where " + column.trim() + " = ? order by _id", new String[] { vS(value) }));
	}

	public String dbio_lookup_name(String table, String column, int id) {
		// "" when there is no such row or its value is null.
		return vS(query_string("select " + column + " from " + table + " where _id = ?", new String[] { Integer.toString(id) }));
	}

	public int dbio_rlookup(String sql) {
		return dbio_ret_int(sql);
	}

	/**
	 * First column of the first row as int; 0 when there is no row.
	 */
	public int dbio_ret_int(String sql) {
		// The double is cut to an int, so a query returning 2.7 gives 2.
		return (int) dbio_ret_double(false, sql);
	}

	/**
	 * Works through dbio_rselect, so a failing query, no row or a null value all give 0.
	 */
	public double dbio_ret_double(boolean flag, String sql) {
		double vRET = 0;
		Cursor c = dbio_rselect(sql);
		// The column check matters only for the empty fallback cursor, which has a column but no
		// row.
		if (c.moveToFirst() && c.getColumnCount() > 0)
			vRET = c.getDouble(0);
		close_cursor(c);
		return vRET;
	}

	/**
	 * First column of the first row; "" when there is none.
	 */
	public String dbio_ret_string(String sql) {
		return dbio_ret_rstring(sql);
	}

	public String dbio_ret_rstring(String sql) {
		String vRET = null;
		Cursor c = dbio_rselect(sql);
		if (c.moveToFirst() && c.getColumnCount() > 0)
			vRET = c.getString(0);
		close_cursor(c);
		// A missing row and a null value both come back as "".
		return vS(vRET);
	}

	/**
	 * prefix entries (may be null) followed by column of: select [select] from [table] where
	 * [where] order by [orderBy].
	 */
	public String[] dbio_ret_string_array(String select, String column, String table, String where, String orderBy, String[] prefix) {
		String vSQL = "select " + select + " from " + table;
		if (vSL(where))
			vSQL = vSQL + " where " + where;
		if (vSL(orderBy))
			vSQL = vSQL + " order by " + orderBy;
		ArrayList<String> list = new ArrayList<String>();
		if (prefix != null)
			for (String s : prefix)
				list.add(s);
		Cursor c = dbio_rselect(vSQL);
		// The column is found by name after trimming, and an unknown name falls back to the first
		// column. For example, column "lcat_category" with prefix {"All"} gives {"All", then every
		// category name}.
		int col = c.getColumnIndex(column.trim());
		if (col < 0)
			col = 0;
		while (c.moveToNext())
			list.add(vS(c.getString(col)));
		close_cursor(c);
		return list.toArray(new String[list.size()]);
	}

	public String[] dbio_ret_rstring_array(String sql, String[] prefix) {
		ArrayList<String> list = new ArrayList<String>();
		if (prefix != null)
			for (String s : prefix)
				list.add(s);
		Cursor c = dbio_rselect(sql);
		// Always the first column; nulls become "".
		while (c.moveToNext())
			list.add(vS(c.getString(0)));
		close_cursor(c);
		return list.toArray(new String[list.size()]);
	}

	public int dbio_sum(String sql) {
		return dbio_ret_int(sql);
	}

	public double dbioSum(String table, String column, String where) {
		// A sum over no rows is null in SQL, which dbio_ret_double returns as 0.
		String vSQL = "select sum(" + column + ") from " + table;
		if (vSL(where))
			vSQL = vSQL + " where " + where;
		return dbio_ret_double(false, vSQL);
	}

	public int dbioMax(String table, String column, String where) {
		// The max is cut to an int like every dbio_ret_int result.
		String vSQL = "select max(" + column + ") from " + table;
		if (vSL(where))
			vSQL = vSQL + " where " + where;
		return dbio_ret_int(vSQL);
	}

	public boolean data_exists(String sql) {
		Cursor c = dbio_rselect(sql);
		// True when the query gives at least one row, whatever its values; a failing query gives
		// false through the empty fallback cursor.
		boolean bfFOUND = c.moveToFirst();
		close_cursor(c);
		return bfFOUND;
	}

	public boolean value_exists(String table, String where) {
		return dbio_count(table, where) > 0;
	}

	public boolean field_exists(String sql) {
		return data_exists(sql);
	}

	/**
	 * The table has the column; false when the table is missing.
	 */
	public boolean field_exists_name(String table, String column) {
		boolean bfFOUND = false;
		Cursor c = dbio_rselect("pragma table_info(" + table + ")");
		int col = c.getColumnIndex("name");
		while (col >= 0 && c.moveToNext()) {
			// Compared without case, as SQLite matches column names.
			if (column.equalsIgnoreCase(c.getString(col)))
				bfFOUND = true;
		}
		close_cursor(c);
		return bfFOUND;
	}

	private String query_string(String sql, String[] args) {
		String vRET = null;
		Cursor c = null;
		try {
			// Returns null, not "", when there is no row, which lets check_settings_date tell a
			// missing row apart.
			c = mDb.rawQuery(sql, args);
			if (c.moveToFirst())
				vRET = c.getString(0);
		} catch (SQLException e) {
			log("query_string: " + e.getMessage());
		} finally {
			close_cursor(c);
		}
		return vRET;
	}

	// ---------------------------------------------------------------- cursor

	public void close_cursor(Cursor c) {
		// Accepts null and already closed cursors, so finally blocks can call it without checks.
		if (c != null && !c.isClosed())
			c.close();
	}

	public String getStr(Cursor c, String column) {
		int col = c.getColumnIndex(column);
		// getColumnIndex gives -1 for an absent column, which maps to "".
		if (col < 0)
			return "";
		return vS(c.getString(col));
	}

	public int getInt(Cursor c, String column) {
		int col = c.getColumnIndex(column);
		if (col < 0)
			return 0;
		// A null value reads as 0.
		return c.getInt(col);
	}

	public double getDbl(Cursor c, String column) {
		int col = c.getColumnIndex(column);
		if (col < 0)
			return 0;
		return c.getDouble(col);
	}

	// ================================================================ formatting / utility

	/**
	 * null or "" gives 0, text that is no integer gives -1 (as Utilities.rInt).
	 */
	public int rInt(String s) {
		// " 12 " gives 12; "12.5" and "abc" give -1, and callers have to allow for that marker.
		if (s == null || s.length() == 0)
			return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	public String rsInt(int i) {
		return Integer.toString(i);
	}

	public double rDouble(String s) {
		if (s == null || s.length() == 0)
			return 0;
		// Like rInt: "abc" gives -1, which the price code clamps to 0 with Math.max.
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	public String rsDouble(double d) {
		return Double.toString(d);
	}

	public String vS(String s) {
		if (s == null)
			return "";
		return s;
	}

	public boolean vSL(String s) {
		return s != null && s.length() > 0;
	}

	public String upshift(String s) {
		// Uses the default locale, so results can differ by device language for letters such as
		// 'i'.
		return vS(s).toUpperCase(Locale.getDefault());
	}

	/**
	 * right = true pads on the right (text), false on the left (numbers).
	 */
	public String pad(boolean right, int width, String s) {
		// Never truncates: a longer text comes back whole, and pad(false, 6, "12") gives "    12".
		StringBuilder sb = new StringBuilder(vS(s));
		while (sb.length() < width) {
			if (right)
				sb.append(' ');
			else
				sb.insert(0, ' ');
		}
		return sb.toString();
	}

	public String fmt(int decimals, double value) {
		// Locale.US keeps '.' as the decimal mark on every device; fmt(2, 3.5) gives "3.50".
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	/**
	 * A money text as a plain number: "1,99" gives "1.99", "1,234.50" gives "1234.50".
	 */
	public String rmoney(String s) {
		String vMONEY = vS(s).trim();
		// When a '.' is present, commas count as thousands separators: "1,234.50" becomes
		// "1234.50".
		if (vMONEY.indexOf('.') >= 0)
			vMONEY = vMONEY.replace(",", "");
		else
			vMONEY = vMONEY.replace(',', '.');
		// Anything other than digits, '.' and '-' is dropped, so currency signs and spaces go.
		vMONEY = vMONEY.replaceAll("[^0-9.\\-]", "");
		// Whatever is left that does not parse, such as "" or "-", becomes "0".
		if (!isNumber(vMONEY))
			vMONEY = "0";
		return vMONEY;
	}

	public String add_smquotes(String s) {
		// The text is wrapped in single quotes with inner quotes doubled, so it's becomes 'it''s',
		// ready to paste into a where clause.
		return DatabaseUtils.sqlEscapeString(vS(s));
	}

	public String getckVal(boolean checked) {
		return checked ? "V" : "";
	}

	public boolean setckVal(String v) {
		// "true" counts as well as "V", for values that were stored as booleans.
		return "V".equals(v) || "true".equals(v);
	}

	/**
	 * Today plus days, as yyyy-MM-dd.
	 */
	public String calc_date(int days) {
		// Local calendar days: calc_date(-1) is yesterday and calc_date(0) is today.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	public String get_date(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	String today() {
		return get_date("yyyy-MM-dd");
	}

	/**
	 * Inserts a row; a failing insert is logged and gives -1.
	 */
	long insert_row(String table, ContentValues cv) {
		try {
			// insertOrThrow throws on failure, so the error can be caught and logged here, and -1
			// is returned.
			return mDb.insertOrThrow(table, null, cv);
		} catch (SQLException e) {
			log("insert " + table + ": " + e.getMessage());
			return -1;
		}
	}

	// ---------------------------------------------------------------- context, messages, log

	public void write_context(Context ctx) {
		// Kept until it is replaced, and message prefers it over the application context.
		mWriteCtx = ctx;
	}

	public Context get_context() {
		return mWriteCtx;
	}

	public void message(String text) {
		// Falls back to the application context when no screen context has been set.
		Context ctx = mWriteCtx != null ? mWriteCtx : mCtx;
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public void log(String msg) {
		// With the Debug setting off, every failure reported through log prints nothing.
		if (bfDEBUG)
			Log.w(TAG, msg);
	}

	public void log(String tag, String msg) {
		if (bfDEBUG)
			Log.w(TAG, tag + ": " + msg);
	}

	public void logd(String msg) {
		if (bfDEBUG)
			Log.d(TAG, msg);
	}



	// ====================================================================
	// Shopping list, cart and stock, saved lists, products and
	// prices, coupons, history
	// ====================================================================

	// one row's money on the list: sale price when set, else the price, times quantity, less the coupon
	private static final String SL_LINE = " ( ( case when cast( ifnull( sl_sale, '' ) as real ) > 0 "
			+ " then cast( sl_sale as real ) else ifnull( sl_price, 0 ) end ) * sl_quantity "
			+ " - cast( ifnull( sl_coupon, '' ) as real ) ) ";

	// product columns the shop cursors carry next to the list columns
	private static final String PROD_COLS = " price, price1, price2, price3, price4, price5, price6, price7, price8, price9, "
			+ " price10, price11, price12, price13, price14, price15, price16, price17, price18, "
			+ " prod_barcode, prod_brand, prod_name, prod_size, prod_generic_name, prod_pkg, prod_weight, prod_note, "
			+ " prod_taxable, prod_container, prod_bulk, prod_dprice, prod_unit, prod_primary, prod_primary_id, "
			+ " prod_last_price, prod_last_crate1, prod_gluten_free, prod_stores, prod_misc1, prod_misc3, "
			+ " prod_category, prod_location, "
			+ " case when prod_unit > 0 then price / prod_unit else 0 end unitcost ";

	/**
	 * Category picker entries that mean "no category filter" rather than a real category name.
	 */
	private static final String[] NO_FILTER = { "All", "Display Categories", "Display Aisles", "Shopping List Headers" };

	// the list the Shop screen has open
	private String cur_shoplist() {
		return pop_settings("SHOP_LIST", "S");
	}

	// "Display Name, Brand" picks the name column the lists show
	private String name_col() {
		// The column name is pasted into queries as a sort key and alias, not bound.
		return (isset_settings("Display Name, Brand", "C") ? "prod_namebrand" : "prod_brandname");
	}

	// rows of a list: "All Stores" is every cart, "Any Store" only its own, a named list also takes
	// "Any Store" rows unless a store filter is on
	private String list_where(String col, String list, String store, ArrayList<String> args) {
		// Each branch appends its bind values to args in the same order as its placeholders, so a
		// caller must add this fragment where its placeholders fall in the SQL text.
		String where = "";
		list = vS(list);
		if (list.equals("All Stores")) {
			// With "All Stores", store "99" hides the "Any Store" rows.
			if (vS(store).equals("99")) {
				where = " and ( " + col + " != ? )";
				args.add("Any Store");
			}
		} else if (list.equals("Any Store") || vS(store).length() > 0) {
			where = " and ( " + col + " = ? )";
			// Any store filter narrows a named list to its own rows, leaving out "Any Store".
			args.add(list);
		} else {
			where = " and ( " + col + " = ? or " + col + " = ? )";
			// A named list with no store filter also shows the shared "Any Store" rows: "Weekly"
			// binds "Any Store", then "Weekly".
			args.add("Any Store");
			args.add(list);
		}
		return where;
	}

	// a store number filter keeps the products that store carries (prod_stores holds an X per store)
	private String store_where(String store, ArrayList<String> args) {
		int st = rInt(store);
		// prod_stores is read by position, one character per store, 1-based: for "X-X", store 2
		// reads '-', so the product is left out.
		if (st > 0 && st <= Constants.MAXSTORES) {
			args.add(Integer.toString(st));
			return " and ( substr( prod_stores, ?, 1 ) = 'X' )";
		}
		return "";
	}

	private String cat_where(String category, ArrayList<String> args) {
		String cat = vS(category);
		if (cat.length() == 0) return "";
		// Picker entries such as "All" or "Display Aisles" remove the category filter.
		for (String s : NO_FILTER) if (s.equals(cat)) return "";
		args.add(cat);
		return " and ( lcat_category = ? )";
	}

	private String alpha_where(String alpha, String name, ArrayList<String> args) {
		String a = vS(alpha);
		if (a.length() == 0 || a.equals("A-Z")) return "";
		// SQLite LIKE ignores case for ASCII letters, so "b" also matches names that start with
		// "B".
		args.add(a + "%");
		return " and ( " + name + " like ? )";
	}

	private String search_where(String search, ArrayList<String> args) {
		String s = vS(search).trim();
		if (s.length() == 0) return "";
		// Three values for three placeholders: two name patterns and the exact barcode.
		args.add("%" + s + "%");
		args.add("%" + s + "%");
		args.add(s);
		return " and ( prod_namebrand like ? or prod_brandname like ? or prod_barcode = ? )";
	}

	private Cursor raw(String sql, ArrayList<String> args) {
		// No catch here: an SQL error reaches the caller, and the caller closes the cursor.
		return mDb.rawQuery(sql, args.toArray(new String[args.size()]));
	}

	/**
	 * No row, a null value or a failing query all give 0.
	 */
	private double sql_double(String sql, ArrayList<String> args) {
		double ret = 0;
		Cursor c = null;
		try {
			c = raw(sql, args);
			if (c.moveToFirst()) ret = c.getDouble(0);
		} catch (SQLException e) {
			log("sql_double " + e.getMessage());
		} finally {
			close_cursor(c);
		}
		return ret;
	}

	private int sql_int(String sql, ArrayList<String> args) {
		return (int) sql_double(sql, args);
	}

	private String sql_string(String sql, ArrayList<String> args) {
		String ret = "";
		Cursor c = null;
		try {
			c = raw(sql, args);
			if (c.moveToFirst()) ret = vS(c.getString(0));
		} catch (SQLException e) {
			log("sql_string " + e.getMessage());
		} finally {
			close_cursor(c);
		}
		return ret;
	}

	private void sql_exec(String sql, ArrayList<String> args) {
		try {
			// Values are bound as text, in the order they were added.
			mDb.execSQL(sql, args.toArray());
		} catch (SQLException e) {
			log("sql_exec " + e.getMessage());
		}
	}

	private ArrayList<String> args(String... vals) {
		ArrayList<String> a = new ArrayList<String>();
		for (String v : vals) a.add(v);
		return a;
	}

	private String sid(long id) {
		return Long.toString(id);
	}

	// ---------------------------------------------------------------------
	// Shopping list
	// ---------------------------------------------------------------------

	public Cursor fillShop(String list, String category, String alpha, boolean bfDisplayCat, String search,
			String store, int displayChecked, int checkMode, String extraWhere, String addCatalog, boolean ignoreCase) {
		String name = name_col();
		ArrayList<String> a = new ArrayList<String>();
		// The list id must be the first bind value, because the lcats join placeholder comes
		// before every where fragment in the text.
		a.add(Integer.toString(get_shoplist_id(list)));
		// preview_price replaces sl_price under the same alias, so a preview shows store prices
		// without changing the rows. t_coupon_ioid is non-null for products that fillTempCoupons
		// marked.
		String sql = "select shoppinglist._id _id, shoppinglist._id sl_id, products._id io_id, sl_cart, sl_io_id, "
				+ " sl_quantity, ifnull( sl_crossed, '' ) sl_crossed, sl_note, " + preview_price(checkMode) + " sl_price, sl_coupon, sl_taxable, "
				+ " sl_expires, sl_sale, sl_deposit, sl_unit, "
				+ " case when sl_unit > 0 then sl_price / sl_unit else 0 end sl_unitcost, "
				+ name + " name, lcat_category, lcat_mcat, " + PROD_COLS + ", "
				+ " ( select max( t_coupon_ioid ) from t_coupon where t_coupon_ioid = products._id ) t_coupon_ioid "
				+ " from shoppinglist "
				+ " join products on ( sl_io_id = products._id ) "
				+ " left join lcat on ( prod_category = lcat._id ) "
				+ " left join lcats on ( lcats_link = lcat._id and lcats_store = ? ) "
				+ " where 1 = 1 "
				+ list_where("sl_cart", list, store, a) + store_where(store, a)
				+ cat_where(category, a) + alpha_where(alpha, name, a) + search_where(search, a);
		// displayChecked 1 hides rows already checked off.
		if (displayChecked == 1) sql += " and ( ifnull( sl_crossed, '' ) != 'V' )";
		// Both pieces are added as text and contribute no bind values.
		sql += vS(extraWhere) + vS(addCatalog);

		String order = "";
		// The headers view groups rows by cart before anything else.
		if (vS(category).equals("Shopping List Headers")) order += "sl_cart, ";
		// displayChecked 2 sorts checked rows last, since false (0) comes before true (1).
		if (displayChecked == 2) order += "( ifnull( sl_crossed, '' ) = 'V' ), ";
		// The list's own category order from lcats is used first; without a sort row, the
		// category's global lcat_order applies.
		if (bfDisplayCat) order += "ifnull( lcats_order, lcat_order ), lcat_category, ";
		// nocase makes "apple" sort next to "Apple".
		order += "name" + (ignoreCase ? " collate nocase" : "");
		return raw(sql + " order by " + order, a);
	}

	// catalog rows with the product's row on the list (if any) and a store price
	private Cursor shop_add_query(String list, String category, String alpha, boolean bfDisplayCat, String search,
			String store, String equivString, int equivDisplay, String glutenFree, String addCatalog,
			boolean ignoreCase, String name) {
		ArrayList<String> a = new ArrayList<String>();
		// A non-empty equivString switches the query to showing equivalents of that product.
		boolean bfEquiv = vS(equivString).length() > 0;
		// The join keeps the newest list row (max _id) of each product; list_where puts its values
		// in args first, because its placeholders come first in the text.
		String sql = "select ifnull( shoppinglist._id, 0 ) _id, products._id io_id, " + name + " name, "
				+ " lcat_category, lcat_mcat, lstore_id, lstore_name, pr_price, pr_unit, pr_unitcost, pr_unitcost unit_cost, "
				+ " sl_cart, sl_note, sl_price, sl_quantity, ifnull( sl_crossed, '' ) sl_crossed, "
				+ " case when sl_unit > 0 then sl_price / sl_unit else 0 end sl_unitcost, " + PROD_COLS
				+ " from products "
				+ " left join lcat on ( prod_category = lcat._id ) "
				+ " left join shoppinglist on ( shoppinglist._id = ( select max( s2._id ) from shoppinglist s2 "
				+ " where s2.sl_io_id = products._id " + list_where("s2.sl_cart", list, store, a) + " ) ) ";
		// Stores above 0 with a positive price are the only candidates; ties on unit cost go to
		// the lower store number.
		if (bfEquiv) {
			// equivalents show the store with the lowest unit cost
			sql += " left join prices on ( prices._id = ( select p2._id from prices p2 where p2.pr_link = products._id "
					+ " and p2.pr_store > 0 and p2.pr_price > 0 order by p2.pr_unitcost, p2.pr_store limit 1 ) ) ";
		} else {
			int st = rInt(store);
			// A store filter outside 1..MAXSTORES falls back to the list's price plan store.
			if (st <= 0 || st > Constants.MAXSTORES) st = get_shoplistid(list);
			// The newest prices row of that store, whatever its pr_type.
			sql += " left join prices on ( prices._id = ( select max( p2._id ) from prices p2 where p2.pr_link = products._id "
					+ " and p2.pr_store = ? ) ) ";
			// This value is added after the join's list values and before the where fragments,
			// matching where its placeholder sits in the text.
			a.add(Integer.toString(st));
		}
		sql += " left join lstore on ( lstore_id = pr_store ) where 1 = 1 "
				+ store_where(store, a) + cat_where(category, a) + alpha_where(alpha, name, a) + search_where(search, a);
		// equivString is a product id: the primary itself and every product pointing at it are
		// shown.
		if (bfEquiv) {
			sql += " and ( prod_primary_id = ? or products._id = ? )";
			a.add(equivString);
			a.add(equivString);
		} else if (equivDisplay == 2 || equivDisplay == 3) {
			// equivalents are picked from their primary product
			sql += " and ( ifnull( prod_primary_id, 0 ) = 0 or prod_primary = 'V' or prod_primary_id = products._id )";
		}
		String gf = vS(glutenFree);
		// Each character must appear in prod_gluten_free: "GD" adds two conditions, one for 'G'
		// and one for 'D'.
		for (int i = 0; i < gf.length(); i++) {
			sql += " and ( instr( ifnull( prod_gluten_free, '' ), ? ) > 0 )";
			a.add(gf.substring(i, i + 1));
		}
		sql += vS(addCatalog);

		String order = "";
		// Priced rows come first by unit cost, unpriced last, since (pr_unitcost is null) sorts
		// false before true.
		if (bfEquiv) order = "( pr_unitcost is null ), pr_unitcost, ";
		else if (bfDisplayCat) order = "lcat_order, lcat_category, ";
		order += "name" + (ignoreCase ? " collate nocase" : "");
		return raw(sql + " order by " + order, a);
	}

	public Cursor fillShopAdd(String list, String category, String alpha, boolean bfDisplayCat, String search,
			String store, String equivString, int equivDisplay, String glutenFree, String addCatalog, boolean ignoreCase) {
		return shop_add_query(list, category, alpha, bfDisplayCat, search, store, equivString, equivDisplay,
				glutenFree, addCatalog, ignoreCase, name_col());
	}

	public Cursor Equiv_query(String ioid, int mode, String nameExpr, String displayExpr, int lshopId, String s6,
			String s7, String s8, String s9, boolean flag) {
		String name = vS(nameExpr).length() > 0 ? nameExpr : name_col();
		// Reuses the catalog query on the current list with every filter off, showing the
		// equivalents of ioid, ordered without case; nameExpr replaces the name column when given.
		return shop_add_query(cur_shoplist(), "All", "A-Z", false, "", "", vS(ioid), 0, "", "", true, name);
	}

	public Cursor fillShopStock(String list, String category, boolean bfDisplayCat, String store, String extra) {
		String name = name_col();
		ArrayList<String> a = new ArrayList<String>();
		// Rows staged by db_prep_stock, with their location names for the stock screen.
		String sql = "select shoppingcart._id _id, shoppingcart._id sc_id, sc_io_id io_id, sc_cart, sc_quantity, "
				+ " ifnull( sc_crossed, '' ) sc_crossed, sc_location, sc_expires, lloc_name, "
				+ name + " name, lcat_category, prod_pkg, prod_weight "
				+ " from shoppingcart "
				+ " join products on ( sc_io_id = products._id ) "
				+ " left join lcat on ( prod_category = lcat._id ) "
				+ " left join lloc on ( lloc._id = sc_location ) "
				+ " where 1 = 1 " + list_where("sc_cart", list, store, a) + cat_where(category, a) + vS(extra);
		// Sorted by category when asked, then by name without case.
		String order = (bfDisplayCat ? "lcat_order, lcat_category, " : "") + "name collate nocase";
		return raw(sql + " order by " + order, a);
	}

	public int count_shoppinglist(String extraWhere) {
		ArrayList<String> a = new ArrayList<String>();
		// The current list with no store filter; extraWhere is raw SQL with no bind values.
		String sql = "select count(*) from shoppinglist where 1 = 1 " + list_where("sl_cart", cur_shoplist(), "", a)
				+ vS(extraWhere);
		return sql_int(sql, a);
	}

	// mode 1: rows on the list, mode 2: rows checked into the cart
	public int countShoplist(int mode, String list) {
		ArrayList<String> a = new ArrayList<String>();
		String sql = "select count(*) from shoppinglist where 1 = 1 " + list_where("sl_cart", list, "", a);
		// Mode 2 counts only the rows checked off.
		if (mode == 2) sql += " and ( sl_crossed = 'V' )";
		return sql_int(sql, a);
	}

	public boolean on_shoppinglist(int ioid) {
		// True when the product has any row on the current list, "Any Store" rows included.
		return dbl_isProductOnList(ioid, cur_shoplist()) > 0;
	}

	public int dbl_isProductOnList(int ioid, String list) {
		ArrayList<String> a = args(Integer.toString(ioid));
		// The newest row's _id, 0 when the product is not on the list.
		String sql = "select _id from shoppinglist where sl_io_id = ? " + list_where("sl_cart", list, "", a)
				+ " order by _id desc limit 1";
		return sql_int(sql, a);
	}

	// the product with its row on the list; a product not on the list gives sl_io_id 0
	public Cursor dbl_Shoppinglist(boolean flag, int slId, int ioid, String list) {
		ArrayList<String> a = args(Integer.toString(slId));
		// Prefers the row slId when it belongs to the product, otherwise the newest row on the
		// list; the (s2._id = ?) desc sort puts an exact match first.
		String inner = "select s2._id from shoppinglist s2 where s2.sl_io_id = products._id "
				+ " and ( s2._id = ? or ( 1 = 1 " + list_where("s2.sl_cart", list, "", a) + " ) ) "
				+ " order by ( s2._id = ? ) desc, s2._id desc limit 1";
		// Bind order follows the text: slId, the list values, slId again for the sort, and then
		// ioid for the outer where.
		a.add(Integer.toString(slId));
		a.add(Integer.toString(ioid));
		// ifnull turns the missing side of the left join into 0 and "", so the edit screen can
		// fill its fields from a product that is not on the list.
		String sql = "select ifnull( shoppinglist._id, 0 ) _id, ifnull( shoppinglist._id, 0 ) sl_id, "
				+ " ifnull( sl_io_id, 0 ) sl_io_id, ifnull( sl_quantity, 0 ) sl_quantity, ifnull( sl_cart, '' ) sl_cart, "
				+ " ifnull( sl_note, '' ) sl_note, ifnull( sl_price, '' ) sl_price, ifnull( sl_coupon, '' ) sl_coupon, "
				+ " ifnull( sl_sale, '' ) sl_sale, ifnull( sl_crossed, '' ) sl_crossed, ifnull( sl_expires, '' ) sl_expires, "
				+ " ifnull( sl_unit, '' ) sl_unit, ifnull( sl_deposit, '' ) sl_deposit, "
				+ " products._id io_id, " + name_col() + " name, " + PROD_COLS
				+ ", prod_last_store, prod_last_date, prod_last_qty, prod_last_crate2, prod_serving_size, prod_calories, "
				+ " prod_fat_calories, prod_total_fat, prod_saturated_fat, prod_cholesterol, prod_sodium, "
				+ " prod_total_carbs, prod_fiber, prod_sugars, prod_protein "
				+ " from products left join shoppinglist on ( shoppinglist._id = ( " + inner + " ) ) "
				+ " where products._id = ?";
		return raw(sql, a);
	}

	private long sl_insert(String cart, int ioid, double qty, String expires, String note, String price,
			String deposit, String coupon, String sale, String unit, String crossed) {
		ContentValues cv = new ContentValues();
		// "All Stores" is a view, not a cart
		cv.put("sl_cart", vS(cart).equals("All Stores") ? "Any Store" : vS(cart));
		cv.put("sl_io_id", ioid);
		cv.put("sl_quantity", qty);
		cv.put("sl_crossed", vS(crossed));
		// sl_incart starts at 0 until db_prep_cart marks the checked rows.
		cv.put("sl_incart", 0);
		cv.put("sl_note", vS(note));
		// An empty price leaves sl_price null, which SL_LINE counts as 0.
		if (vS(price).length() > 0) cv.put("sl_price", rDouble(price));
		cv.put("sl_coupon", vS(coupon));
		cv.put("sl_expires", vS(expires));
		cv.put("sl_sale", vS(sale));
		cv.put("sl_deposit", vS(deposit));
		cv.put("sl_unit", vS(unit));
		// -1 when the insert failed.
		return insert_row("shoppinglist", cv);
	}

	public long insert_shoppinglist(String cart, int ioid, double qty, String expires, String note, String price,
			String deposit, String coupon, String sale, String unit) {
		return sl_insert(cart, ioid, qty, expires, note, price, deposit, coupon, sale, unit, "");
	}

	public void insert_shoppinglist_checked(String cart, int ioid, double qty, String expires, String note,
			String price, String deposit, String coupon, String sale, String unit, String crossed) {
		sl_insert(cart, ioid, qty, expires, note, price, deposit, coupon, sale, unit, crossed);
	}

	public void update_shoppinglist(int id, int ioid, double qty, String expires, String note, String price,
			String deposit, String coupon, String sale, String crossed) {
		// sl_cart is not changed here; update_shoplist_data moves a row between lists.
		ContentValues cv = new ContentValues();
		cv.put("sl_io_id", ioid);
		cv.put("sl_quantity", qty);
		cv.put("sl_expires", vS(expires));
		cv.put("sl_note", vS(note));
		// An empty price is written as an explicit null, so a price can be cleared.
		if (vS(price).length() > 0) cv.put("sl_price", rDouble(price));
		else cv.putNull("sl_price");
		cv.put("sl_deposit", vS(deposit));
		cv.put("sl_coupon", vS(coupon));
		cv.put("sl_sale", vS(sale));
		cv.put("sl_crossed", vS(crossed));
		mDb.update("shoppinglist", cv, "_id = ?", new String[] { sid(id) });
	}

	// the price pop-up; the quantity to stock is kept in sl_misc1 for db_prep_stock
	public void update_shoppinglist_price(int id, int ioid, String qty, String price, String sale, String stock,
			String unit, String expires, String checked) {
		ContentValues cv = new ContentValues();
		// An ioid of 0 keeps the row's product.
		if (ioid > 0) cv.put("sl_io_id", ioid);
		cv.put("sl_quantity", rDouble(qty));
		if (vS(price).length() > 0) cv.put("sl_price", rDouble(price));
		else cv.putNull("sl_price");
		cv.put("sl_sale", vS(sale));
		cv.put("sl_misc1", vS(stock));
		cv.put("sl_unit", vS(unit));
		cv.put("sl_expires", vS(expires));
		cv.put("sl_crossed", vS(checked));
		mDb.update("shoppinglist", cv, "_id = ?", new String[] { sid(id) });
	}

	/**
	 * Moves a list row to another cart with the price for that store.
	 */
	public void update_shoplist_data(String storeName, double price, int slId) {
		ContentValues cv = new ContentValues();
		cv.put("sl_cart", vS(storeName));
		cv.put("sl_price", price);
		mDb.update("shoppinglist", cv, "_id = ?", new String[] { sid(slId) });
	}

	public void delete_shoppinglist(int id) {
		// Coupon links go first, so none is left pointing at a deleted row.
		mDb.delete("couponslink", "cpl_sl_link = ?", new String[] { sid(id) });
		mDb.delete("shoppinglist", "_id = ?", new String[] { sid(id) });
	}

	public void clear_shoppinglist(String list, String store) {
		ArrayList<String> a = new ArrayList<String>();
		// One fragment and one args list serve both statements, because both have the same
		// placeholders in the same order.
		String where = list_where("sl_cart", list, store, a);
		// The links are deleted first, while their subquery can still find the list rows.
		sql_exec("delete from couponslink where cpl_sl_link in ( select _id from shoppinglist where 1 = 1 " + where + " )", a);
		sql_exec("delete from shoppinglist where 1 = 1 " + where, a);
	}

	public void crossoff_shoppinglist(int id, boolean checked, double qty) {
		ContentValues cv = new ContentValues();
		cv.put("sl_crossed", getckVal(checked));
		cv.put("sl_quantity", qty);
		mDb.update("shoppinglist", cv, "_id = ?", new String[] { sid(id) });
	}

	public void crossoff_shoppinglist_all(String list, String store, boolean checked) {
		// The new check value is bound first, since its placeholder comes before the list
		// fragment.
		ArrayList<String> a = args(getckVal(checked));
		sql_exec("update shoppinglist set sl_crossed = ? where 1 = 1 " + list_where("sl_cart", list, store, a), a);
	}

	public void crossoff_shoppingcart_all(boolean checked) {
		// Every staged stock row, across all lists.
		sql_exec("update shoppingcart set sc_crossed = ?", args(getckVal(checked)));
	}

	public void crossoff_shoppingstock(int id, boolean checked, double qty, int location) {
		ContentValues cv = new ContentValues();
		cv.put("sc_crossed", getckVal(checked));
		cv.put("sc_quantity", qty);
		cv.put("sc_location", location);
		mDb.update("shoppingcart", cv, "_id = ?", new String[] { sid(id) });
	}

	// adds to the quantity when the product is already on that list
	public boolean db_add_shoppinglist(String list, boolean flag, int ioid, double qty, String note, String price,
			String p7, String coupon, String p9, String deposit) {
		// "All Stores" is stored as "Any Store", the same mapping sl_insert uses.
		String cart = vS(list).equals("All Stores") ? "Any Store" : vS(list);
		// An exact cart match, so a product on "Any Store" does not count as already on a named
		// list.
		int id = sql_int("select _id from shoppinglist where sl_io_id = ? and sl_cart = ? order by _id limit 1",
				args(Integer.toString(ioid), cart));
		// A repeat adds to the quantity (3 plus 2 gives 5) and ignores the other arguments.
		if (id > 0) {
			sql_exec("update shoppinglist set sl_quantity = sl_quantity + ? where _id = ?",
					args(Double.toString(qty), sid(id)));
			return true;
		}
		return sl_insert(cart, ioid, qty, "", note, price, deposit, coupon, "", "", "") > 0;
	}

	// marks the checked rows as in the cart
	public void db_prep_cart(String list) {
		ArrayList<String> a = new ArrayList<String>();
		// Every row of the list is set, 1 for checked and 0 for the rest, "Any Store" rows
		// included.
		sql_exec("update shoppinglist set sl_incart = ( case when sl_crossed = 'V' then 1 else 0 end ) where 1 = 1 "
				+ list_where("sl_cart", list, "", a), a);
	}

	// stages the checked rows in shoppingcart (sc_incart holds the list row) for stocking; rows
	// already staged keep their stock marks
	public void db_prep_stock(String list, String store) {
		// Staged rows whose list row is no longer checked are dropped first, on every list.
		dbio_raw("delete from shoppingcart where sc_incart not in ( select _id from shoppinglist where sl_crossed = 'V' )");
		ArrayList<String> a = new ArrayList<String>();
		// The quantity to stock comes from sl_misc1 when it is positive, else the list quantity:
		// misc1 "6" with quantity 2 stocks 6. The location is the product's default, and not
		// exists skips rows already staged, so a second run keeps their marks.
		sql_exec("insert into shoppingcart ( sc_cart, sc_io_id, sc_quantity, sc_crossed, sc_incart, sc_location, sc_expires ) "
				+ " select sl_cart, sl_io_id, "
				+ " case when cast( ifnull( sl_misc1, '' ) as real ) > 0 then cast( sl_misc1 as real ) else sl_quantity end, "
				+ " '', shoppinglist._id, prod_location, ifnull( sl_expires, '' ) "
				+ " from shoppinglist, products where sl_io_id = products._id and sl_crossed = 'V' "
				+ list_where("sl_cart", list, store, a)
				+ " and not exists ( select 1 from shoppingcart where sc_incart = shoppinglist._id )", a);
	}

	// removes the checked rows (and their staged stock rows) once shopping is done
	public void db_clear_cart(String list, String store, String flag) {
		// Runs only when flag is the text "true".
		if (!vS(flag).equals("true")) return;
		ArrayList<String> a = new ArrayList<String>();
		// Coupon links and staged stock are deleted before the list rows, because their subqueries
		// read those rows.
		String where = " sl_crossed = 'V' " + list_where("sl_cart", list, store, a);
		sql_exec("delete from couponslink where cpl_sl_link in ( select _id from shoppinglist where " + where + " )", a);
		sql_exec("delete from shoppingcart where sc_incart in ( select _id from shoppinglist where " + where + " )", a);
		sql_exec("delete from shoppinglist where " + where, a);
	}

	public Cursor get_shoppingcart(String crossed, String cart) {
		// The crossed value is bound first, then the list values.
		ArrayList<String> a = args(vS(crossed));
		String sql = "select shoppingcart._id sc_id, sc_io_id, sc_quantity, sc_location, sc_expires, "
				+ " ifnull( sc_crossed, '' ) sc_crossed, sl_price, sl_unit, sl_sale, prod_bulk, prod_primary, prod_primary_id "
				+ " from shoppingcart "
				+ " join products on ( sc_io_id = products._id ) "
				+ " join shoppinglist on ( shoppinglist._id = sc_incart ) "
				+ " where sl_crossed = ? " + list_where("sc_cart", cart, "", a);
		return raw(sql, a);
	}

	public void update_shoppingcart(int id, int location, double qty, String expires) {
		ContentValues cv = new ContentValues();
		cv.put("sc_location", location);
		cv.put("sc_quantity", qty);
		cv.put("sc_expires", vS(expires));
		mDb.update("shoppingcart", cv, "_id = ?", new String[] { sid(id) });
	}

	// items table rows matching the caller's where (io_id, location, expiry, group)
	public Cursor select_item(String where) {
		// where is raw SQL from the caller, with no bind values.
		return dbio_rselect("select * from items where " + where);
	}

	public double db_sum_slist(String listQuery, String category, int mode, String extraWhere) {
		ArrayList<String> a = new ArrayList<String>();
		// SL_LINE per row: sale "2.50", price 3, quantity 2 and coupon "0.50" give 2.50 × 2 − 0.50
		// = 4.50; an empty sale casts to 0, so the price applies instead. listQuery is raw SQL,
		// and only the category adds a bind value.
		String sql = "select sum(" + SL_LINE + ") from shoppinglist join products on ( sl_io_id = products._id ) "
				+ " left join lcat on ( prod_category = lcat._id ) where 1 = 1 " + vS(listQuery)
				+ cat_where(category, a) + vS(extraWhere);
		return sql_double(sql, a);
	}

	public double db_sum_slist_cart(String list, int mode, String extraWhere) {
		ArrayList<String> a = new ArrayList<String>();
		// Priced through preview_line, so the cart total follows the picked store.
		String sql = "select sum(" + preview_line(mode) + ") from shoppinglist join products on ( sl_io_id = products._id ) "
				+ " where 1 = 1 " + list_where("sl_cart", list, "", a) + vS(extraWhere);
		return sql_double(sql, a);
	}

	/**
	 * Preview Store (the cart) passes the picked row of the store list, which starts at store 1: the rows are
	 * priced at that store's product price where it has one. Other modes keep the list's own price.
	 */
	private String preview_price(int mode) {
		// Mode 1 reads price2 and mode 17 reads price18; mode 0, or a store past MAXSTORES, keeps
		// the list's own price.
		int store = mode + 1;
		if (mode <= 0 || store > Constants.MAXSTORES)
			return "sl_price";
		// The store price is used only when it is positive; otherwise the list row's price
		// applies.
		return "( case when cast( ifnull( price" + store + ", '' ) as real ) > 0 then price" + store + " else sl_price end )";
	}

	private String preview_line(int mode) {
		// The replacement depends on SL_LINE holding exactly "ifnull( sl_price, 0 )", spaces
		// included; if that text changes, the swap silently does nothing.
		return SL_LINE.replace("ifnull( sl_price, 0 )", "ifnull( " + preview_price(mode) + ", 0 )");
	}

	// tax: prod_taxable "1".."4" picks the list's rate (a percent) for the row
	public double db_sum_tax(String list, String category, String chk, int mode, boolean flag, String tax1,
			String tax2, String tax3, String tax4) {
		ArrayList<String> a = new ArrayList<String>();
		// The four rates are bound first because their placeholders come before the list fragment;
		// a negative rate or bad text becomes 0.
		for (String t : new String[] { tax1, tax2, tax3, tax4 }) a.add(Double.toString(Math.max(rDouble(t), 0)));
		// A row worth 10.00 with prod_taxable '2' and rate 8 adds 10.00 × 8 / 100.0 = 0.80; other
		// taxable values add nothing.
		String sql = "select sum(" + preview_line(mode) + " * ( case prod_taxable when '1' then ? when '2' then ? "
				+ " when '3' then ? when '4' then ? else 0 end ) / 100.0 ) "
				+ " from shoppinglist join products on ( sl_io_id = products._id ) "
				+ " left join lcat on ( prod_category = lcat._id ) where 1 = 1 " + list_where("sl_cart", list, "", a)
				+ cat_where(category, a);
		// chk "V" taxes only the rows already checked off.
		if (vS(chk).equals("V")) sql += " and ( sl_crossed = 'V' )";
		return sql_double(sql, a);
	}

	// price times quantity of the checked rows, before sale prices, coupons and tax
	public double db_raw_total(String where) {
		ArrayList<String> a = new ArrayList<String>();
		// Plain price times quantity on the current list, so it can be compared with the SL_LINE
		// totals.
		String sql = "select sum( ifnull( sl_price, 0 ) * sl_quantity ) from shoppinglist where sl_crossed = 'V' "
				+ list_where("sl_cart", cur_shoplist(), "", a) + vS(where);
		return sql_double(sql, a);
	}

	// ---------------------------------------------------------------------
	// Saved lists
	// ---------------------------------------------------------------------

	public void db_save_savedlist(String list, String savedName) {
		// Saving under an existing name replaces it: the old rows are deleted first.
		mDb.delete("savedlist", "savl_name = ?", new String[] { vS(savedName) });
		// The saved name is the first bind value, for the select's leading placeholder.
		ArrayList<String> a = args(vS(savedName));
		sql_exec("insert into savedlist ( savl_name, savl_io_id, savl_quantity, savl_note, savl_price, savl_coupon, "
				+ " savl_taxable, savl_misc1, savl_misc2 ) "
				+ " select ?, sl_io_id, sl_quantity, sl_note, sl_price, sl_coupon, ifnull( sl_taxable, '' ), '', '' "
				+ " from shoppinglist where 1 = 1 " + list_where("sl_cart", list, "", a) + " order by _id", a);
	}

	// store "Any Store": a product already on "Any Store" counts as on the list; "DoNotUse": only the list itself
	public void db_load_savedlist(String savedName, String list, String store) {
		// "All Stores" loads into "Any Store", as sl_insert does.
		String cart = vS(list).equals("All Stores") ? "Any Store" : vS(list);
		// The price plan store is looked up once for all the rows.
		int plan = get_shoplistid(cart);
		Cursor c = null;
		try {
			c = mDb.rawQuery("select savl_io_id, savl_quantity, savl_note, savl_price, savl_coupon from savedlist "
					+ " where savl_name = ? order by _id", new String[] { vS(savedName) });
			while (c.moveToNext()) {
				int ioid = c.getInt(0);
				double qty = c.getDouble(1);
				ArrayList<String> a = args(Integer.toString(ioid), cart);
				String sql = "select _id from shoppinglist where sl_io_id = ? and ( sl_cart = ? ";
				// Store "Any Store" also matches the product's row on the shared cart.
				if (vS(store).equals("Any Store")) {
					sql += " or sl_cart = ? ";
					a.add("Any Store");
				}
				int id = sql_int(sql + ") order by _id limit 1", a);
				// A product already there gets the saved quantity added to it.
				if (id > 0) {
					sql_exec("update shoppinglist set sl_quantity = sl_quantity + ? where _id = ?",
							args(Double.toString(qty), sid(id)));
				} else {
					// A new row takes the store price when it is positive, else the saved price.
					double price = get_storePrice(ioid, plan);
					String sprice = (price > 0 ? Double.toString(price) : vS(c.getString(3)));
					sl_insert(cart, ioid, qty, "", c.getString(2), sprice, "", c.getString(4), "", "", "");
				}
			}
		} catch (SQLException e) {
			log("db_load_savedlist " + e.getMessage());
		} finally {
			close_cursor(c);
		}
	}

	// one saved-list row; the same product on that list again adds its quantity
	public void manage_savedlist(String name, int ioid, int qty, String note, String price, String coupon,
			String taxable, String misc2, int mode) {
		// Matched by list name and product; a repeat adds to the quantity and ignores the other
		// fields.
		int id = sql_int("select _id from savedlist where savl_name = ? and savl_io_id = ?",
				args(vS(name), Integer.toString(ioid)));
		if (id > 0) {
			sql_exec("update savedlist set savl_quantity = savl_quantity + ? where _id = ?",
					args(Integer.toString(qty), sid(id)));
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("savl_name", vS(name));
		cv.put("savl_io_id", ioid);
		cv.put("savl_quantity", qty);
		cv.put("savl_note", vS(note));
		// An empty price leaves savl_price null.
		if (vS(price).length() > 0) cv.put("savl_price", rDouble(price));
		cv.put("savl_coupon", vS(coupon));
		cv.put("savl_taxable", vS(taxable));
		cv.put("savl_misc1", "");
		cv.put("savl_misc2", vS(misc2));
		insert_row("savedlist", cv);
	}

	// ---------------------------------------------------------------------
	// Products and prices
	// ---------------------------------------------------------------------

	// every NOT NULL products column with an empty value
	private ContentValues prod_defaults() {
		ContentValues cv = new ContentValues();
		for (String s : new String[] { "prod_barcode", "prod_brand", "prod_name", "prod_size", "prod_generic_name", "prod_namebrand",
				"prod_brandname", "prod_last_store", "prod_last_date", "prod_taxable", "prod_note", "prod_weight",
				"prod_pkg", "prod_container", "prod_perishable", "prod_allstores", "prod_stores", "prod_crossed",
				"prod_coupon", "prod_coupon_type", "prod_onsale" }) cv.put(s, "");
		for (String s : new String[] { "prod_category", "prod_location", "prod_reorder", "prod_bulk" }) cv.put(s, 0);
		for (String s : new String[] { "price", "prod_last_price", "prod_last_qty", "prod_last_crate1",
				"prod_last_crate2", "prod_quantity", "prod_dprice", "prod_unit" }) cv.put(s, 0d);
		// price1..priceN for every store start at 0.
		for (int i = 1; i <= Constants.MAXSTORES; i++) cv.put("price" + i, 0d);
		return cv;
	}

	// a category given as an id or as a name
	private int prod_category(String category, String category2) {
		for (String c : new String[] { category, category2 }) {
			// rInt gives -1 for a name, so the text is then looked up as a category name: ("",
			// "Dairy") finds Dairy's id, and ("7", ...) gives 7.
			int id = rInt(c);
			if (id <= 0) id = dbio_lookup("lcat", "lcat_category", vS(c));
			if (id > 0) return id;
		}
		// Category 1 when neither argument names a category.
		return 1;
	}

	private void put_nut(ContentValues cv, String col, String val) {
		// An empty value is stored as null, not "", so it can be told from a real 0.
		if (vS(val).length() == 0) cv.putNull(col);
		else cv.put(col, val);
	}

	/**
	 * Inserts (id 0, or an id not in products, as in a restore) or updates product id; returns its
	 * _id. The 30 slots after price6 start with price7..price18; the other 18 are not stored.
	 */
	public int manage_Products(int id, String barcode, String brand, String name, String size, String generic,
			String namebrand, String brandname, String category, String category2, int location, double reorder,
			String price, String price1, String price2, String price3, String price4, String price5, String price6,
			String price7, String price8, String price9, String price10, String price11, String price12,
			String price13, String price14, String price15, String price16, String price17, String price18,
			String x32, String x33, String x34, String x35, String x36, String x37, String x38, String x39, String x40,
			String x41, String x42, String x43, String x44, String x45, String x46, String x47, String x48, String x49,
			String lastStore, String lastPrice, String lastDate, String lastQty, String lastCrate1, String lastCrate2,
			String taxable, String note, String weight, String pkg, String container, int bulk, String perishable,
			String allstores, String stores, String crossed, String quantity, String dprice, String unit,
			String coupon, String couponType, String onsale, String misc1, String misc2, String misc3, String primary,
			int primaryId, String servingSize, String calories, String fatCalories, String totalFat,
			String saturatedFat, String cholesterol, String sodium, String totalCarbs, String fiber, String sugars,
			String protein, String glutenFree) {
		// The defaults fill every column first, and the fields below overwrite them.
		ContentValues cv = prod_defaults();
		cv.put("prod_barcode", vS(barcode));
		cv.put("prod_brand", vS(brand));
		cv.put("prod_name", vS(name));
		cv.put("prod_size", vS(size));
		cv.put("prod_generic_name", vS(generic));
		cv.put("prod_namebrand", vS(namebrand));
		cv.put("prod_brandname", vS(brandname));
		cv.put("prod_category", prod_category(category, category2));
		cv.put("prod_location", location);
		cv.put("prod_reorder", (int) reorder);
		String[] prices = { price, price1, price2, price3, price4, price5, price6, price7, price8, price9, price10,
				price11, price12, price13, price14, price15, price16, price17, price18 };
		// Slot 0 goes to "price" and slot i to "price" + i; negative numbers or bad text become 0.
		for (int i = 0; i < prices.length; i++) cv.put(i == 0 ? "price" : "price" + i, Math.max(rDouble(prices[i]), 0));
		cv.put("prod_last_store", vS(lastStore));
		cv.put("prod_last_price", Math.max(rDouble(lastPrice), 0));
		cv.put("prod_last_date", vS(lastDate));
		cv.put("prod_last_qty", Math.max(rDouble(lastQty), 0));
		cv.put("prod_last_crate1", Math.max(rDouble(lastCrate1), 0));
		cv.put("prod_last_crate2", Math.max(rDouble(lastCrate2), 0));
		cv.put("prod_taxable", vS(taxable));
		cv.put("prod_note", vS(note));
		cv.put("prod_weight", vS(weight));
		cv.put("prod_pkg", vS(pkg));
		cv.put("prod_container", vS(container));
		cv.put("prod_bulk", bulk);
		cv.put("prod_perishable", vS(perishable));
		cv.put("prod_allstores", vS(allstores));
		cv.put("prod_stores", vS(stores));
		cv.put("prod_crossed", vS(crossed));
		cv.put("prod_quantity", Math.max(rDouble(quantity), 0));
		cv.put("prod_dprice", Math.max(rDouble(dprice), 0));
		cv.put("prod_unit", Math.max(rDouble(unit), 0));
		cv.put("prod_coupon", vS(coupon));
		cv.put("prod_coupon_type", vS(couponType));
		cv.put("prod_onsale", vS(onsale));
		cv.put("prod_misc1", vS(misc1));
		cv.put("prod_misc2", vS(misc2));
		cv.put("prod_misc3", vS(misc3));
		cv.put("prod_primary", vS(primary));
		cv.put("prod_primary_id", primaryId);
		cv.put("prod_serving_size", vS(servingSize));
		put_nut(cv, "prod_calories", calories);
		put_nut(cv, "prod_fat_calories", fatCalories);
		put_nut(cv, "prod_total_fat", totalFat);
		put_nut(cv, "prod_saturated_fat", saturatedFat);
		put_nut(cv, "prod_cholesterol", cholesterol);
		put_nut(cv, "prod_sodium", sodium);
		put_nut(cv, "prod_total_carbs", totalCarbs);
		put_nut(cv, "prod_fiber", fiber);
		put_nut(cv, "prod_sugars", sugars);
		put_nut(cv, "prod_protein", protein);
		cv.put("prod_gluten_free", vS(glutenFree));
		// When id is set but the update changes no row, as in a restore into an empty table, the
		// row is inserted under that id.
		if (id > 0 && mDb.update("products", cv, "_id = ?", new String[] { sid(id) }) > 0) return id;
		if (id > 0) cv.put("_id", id);
		// A failed insert gives -1, cast to int.
		return (int) insert_row("products", cv);
	}

	/**
	 * Coupon import: the layout of manage_Products with 39 slots after price (price1..price18 first)
	 * and one more slot after perishable. exists > 0 updates that product.
	 */
	public long insert_Products(int exists, String barcode, String brand, String name, String size, String generic,
			String namebrand, String brandname, String category, String category2, int location, double reorder,
			String price, String price1, String price2, String price3, String price4, String price5, String price6,
			String price7, String price8, String price9, String price10, String price11, String price12,
			String price13, String price14, String price15, String price16, String price17, String price18,
			String x32, String x33, String x34, String x35, String x36, String x37, String x38, String x39, String x40,
			String x41, String x42, String x43, String x44, String x45, String x46, String x47, String x48, String x49,
			String x50, String x51, String x52,
			String lastStore, String lastPrice, String lastDate, String lastQty, String lastCrate1, String lastCrate2,
			String taxable, String note, String weight, String pkg, String container, int bulk, String perishable,
			String x66, String allstores, String stores, String crossed, String quantity, String dprice, String unit,
			String coupon, String couponType, String onsale, String misc1, String misc2, String misc3, String primary,
			int primaryId, String servingSize, String calories, String fatCalories, String totalFat,
			String saturatedFat, String cholesterol, String sodium, String totalCarbs, String fiber, String sugars,
			String protein, String glutenFree) {
		// Drops x32..x52 and x66 and passes eighteen blanks into manage_Products' x32..x49 slots,
		// so the other fields line up.
		return manage_Products(exists, barcode, brand, name, size, generic, namebrand, brandname, category, category2,
				location, reorder, price, price1, price2, price3, price4, price5, price6, price7, price8, price9,
				price10, price11, price12, price13, price14, price15, price16, price17, price18,
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				lastStore, lastPrice, lastDate, lastQty, lastCrate1, lastCrate2, taxable, note, weight, pkg, container,
				bulk, perishable, allstores, stores, crossed, quantity, dprice, unit, coupon, couponType, onsale,
				misc1, misc2, misc3, primary, primaryId, servingSize, calories, fatCalories, totalFat, saturatedFat,
				cholesterol, sodium, totalCarbs, fiber, sugars, protein, glutenFree);
	}

	// a seed product (Constants_init.productsString)
	public void initProductsRaw(String name, int lcatId) {
		ContentValues cv = prod_defaults();
		cv.put("prod_name", vS(name));
		cv.put("prod_namebrand", vS(name));
		cv.put("prod_brandname", vS(name));
		cv.put("prod_category", lcatId);
		cv.put("prod_location", 1);
		// A seed product is marked "X" for all stores at location 1.
		cv.put("prod_allstores", "X");
		cv.put("prod_primary_id", 0);
		insert_row("products", cv);
	}

	// the product and the rows that point at it
	public boolean delete_Products(int id) {
		String[] a = { sid(id) };
		// An unknown product returns false before any dependent row is touched.
		if (mDb.delete("products", "_id = ?", a) == 0) return false;
		// Coupon links are removed before the list rows, because their subquery reads
		// shoppinglist.
		mDb.delete("couponslink", "cpl_sl_link in ( select _id from shoppinglist where sl_io_id = ? )", a);
		mDb.delete("shoppinglist", "sl_io_id = ?", a);
		mDb.delete("shoppingcart", "sc_io_id = ?", a);
		mDb.delete("items", "io_id = ?", a);
		mDb.delete("prices", "pr_link = ?", a);
		mDb.delete("savedlist", "savl_io_id = ?", a);
		mDb.delete("couponsplink", "cplp_pr_link = ?", a);
		return true;
	}

	// import line: a field is written when its column was found (flag > 0) or it has a value
	public boolean update_product_import(int fName, int fBrand, int fSize, int fCategory, int fPrice, int fPkg,
			int fBarcode, int id, String name, String brand, String size, int categoryId, String price, String pkg,
			String barcode, String namebrand, String brandname) {
		ContentValues cv = new ContentValues();
		// fName 0 with an empty name leaves the name columns alone; fName 1 with an empty name
		// clears them.
		if (fName > 0 || vS(name).length() > 0) {
			cv.put("prod_name", vS(name));
			cv.put("prod_namebrand", vS(namebrand));
			cv.put("prod_brandname", vS(brandname));
		}
		if (fBrand > 0 || vS(brand).length() > 0) cv.put("prod_brand", vS(brand));
		if (fSize > 0 || vS(size).length() > 0) cv.put("prod_size", vS(size));
		// Only a positive categoryId is written; a found column with no category does not clear
		// the product's category.
		if ((fCategory > 0 || categoryId > 0) && categoryId > 0) cv.put("prod_category", categoryId);
		if (fPrice > 0 || vS(price).length() > 0) cv.put("price", Math.max(rDouble(price), 0));
		if (fPkg > 0 || vS(pkg).length() > 0) cv.put("prod_pkg", vS(pkg));
		if (fBarcode > 0 || vS(barcode).length() > 0) cv.put("prod_barcode", vS(barcode));
		// Nothing to write gives false without calling update, which rejects empty values.
		if (cv.size() == 0) return false;
		return mDb.update("products", cv, "_id = ?", new String[] { sid(id) }) > 0;
	}

	// a shared-list product: by barcode, else by brand, name and size; 0 when not found
	public int find_product(int pid, String upc, String name, String desc, String size) {
		int id = 0;
		// The barcode is tried first when one is given.
		if (vS(upc).length() > 0) id = sql_int("select _id from products where prod_barcode = ? order by _id limit 1",
				args(vS(upc)));
		// Here the name argument is compared with prod_brand and desc with prod_name.
		if (id <= 0) id = sql_int("select _id from products where prod_brand = ? and prod_name = ? and prod_size = ? "
				+ " order by _id limit 1", args(vS(name), vS(desc), vS(size)));
		return id;
	}

	public String get_product_name(int ioid) {
		return sql_string("select " + name_col() + " from products where _id = ?", args(sid(ioid)));
	}

	// the price-plan store's price, else the product price
	public double get_price(int ioid, int pricePlan) {
		// A store price of 0 falls back to the base price.
		double p = get_storePrice(ioid, pricePlan);
		if (p > 0) return p;
		return sql_double("select price from products where _id = ?", args(sid(ioid)));
	}

	// price1..price18 of the product; 0 for no store
	public double get_storePrice(int ioid, int store) {
		// Stores outside 1..MAXSTORES give 0 without a query; the number becomes part of the
		// column name.
		if (store < 1 || store > Constants.MAXSTORES) return 0;
		return sql_double("select price" + store + " from products where _id = ?", args(sid(ioid)));
	}

	public double get_storeUnit(int ioid, int store) {
		// Unit of the newest prices row for that store, 0 when there is none.
		return sql_double("select pr_unit from prices where pr_link = ? and pr_store = ? order by _id desc limit 1",
				args(sid(ioid), sid(store)));
	}

	public double get_unit(int ioid) {
		return sql_double("select prod_unit from products where _id = ?", args(sid(ioid)));
	}

	/**
	 * A purchase: last store/price/date/quantity of the product and, for a store 1..18, that
	 * store's price and its prices row (unit cost = price / unit).
	 */
	public void update_productsPrice(int ioid, double price, double qty, String unit, String storeName, String date,
			int store, String note) {
		ContentValues cv = new ContentValues();
		cv.put("prod_last_store", vS(storeName));
		cv.put("prod_last_price", price);
		cv.put("prod_last_date", vS(date));
		cv.put("prod_last_qty", qty);
		// The store's own price changes only for a store in range and a positive price.
		if (store > 0 && store <= Constants.MAXSTORES && price > 0) cv.put("price" + store, price);
		mDb.update("products", cv, "_id = ?", new String[] { sid(ioid) });
		// Without a store or a price, only the last-purchase fields are written.
		if (store <= 0 || price <= 0) return;
		double dunit = rDouble(unit);
		// A missing or bad unit counts as 1: price 4.00 with unit "2" costs 2.00 a unit, and with
		// unit "" costs 4.00.
		if (dunit <= 0) dunit = 1;
		ContentValues pv = new ContentValues();
		pv.put("pr_link", ioid);
		pv.put("pr_type", "P");
		pv.put("pr_date", vS(date));
		pv.put("pr_store", store);
		pv.put("pr_price", price);
		pv.put("pr_unit", dunit);
		pv.put("pr_unitcost", price / dunit);
		pv.put("pr_savings", 0);
		// One 'P' row per product and store is kept up to date in place; only a missing one is
		// inserted.
		if (mDb.update("prices", pv, "pr_link = ? and pr_store = ? and pr_type = 'P'",
				new String[] { sid(ioid), sid(store) }) == 0) insert_row("prices", pv);
	}

	// restore of a prices row, keeping its id
	public void manage_Prices(int id, String link, String type, String date, String store, String price,
			String unit, String unitcost, String savings) {
		ContentValues cv = new ContentValues();
		cv.put("pr_link", rInt(link));
		cv.put("pr_type", vS(type));
		cv.put("pr_date", vS(date));
		cv.put("pr_store", rInt(store));
		cv.put("pr_price", rDouble(price));
		cv.put("pr_unit", rDouble(unit));
		cv.put("pr_unitcost", rDouble(unitcost));
		cv.put("pr_savings", rDouble(savings));
		// A positive id that matches no row is inserted under that id.
		if (id > 0 && mDb.update("prices", cv, "_id = ?", new String[] { sid(id) }) > 0) return;
		if (id > 0) cv.put("_id", id);
		insert_row("prices", cv);
	}

	// prod_last_crate1 flags a product that has a picture (as truePictures sets it)
	public void setProductPicture(int ioid, String picName) {
		ContentValues cv = new ContentValues();
		// Any non-empty picture name sets the flag to 1, and "" clears it.
		cv.put("prod_last_crate1", vS(picName).length() > 0 ? 1 : 0);
		mDb.update("products", cv, "_id = ?", new String[] { sid(ioid) });
	}

	// products' own list (prod_misc1) follows a renamed list
	public void update_product_last_slist(String oldList, String newList) {
		ContentValues cv = new ContentValues();
		cv.put("prod_misc1", vS(newList));
		// Every product pointing at the old list name follows the new one.
		mDb.update("products", cv, "prod_misc1 = ?", new String[] { vS(oldList) });
	}

	// ---------------------------------------------------------------------
	// Coupons
	// ---------------------------------------------------------------------

	public void dbio_coupons(boolean add, int id, String store, String type, String category, int ccategory,
			String quantity, String vendor, String brand, String item, String size, String descript, String notes,
			String origprice, String saleprice, String qtyneeded, String cpnamt, String aftcoupon, String totsave,
			String totpct, String dbl, String stackable, String limit, String required, String dateAdded,
			String dateExpire, String barcode, String crossed, String active, String misc1, String misc2,
			String misc3) {
		ContentValues cv = new ContentValues();
		cv.put("coupons_store", vS(store));
		cv.put("coupons_type", vS(type));
		cv.put("coupons_category", vS(category));
		// The number is stored as text.
		cv.put("coupons_ccategory", Integer.toString(ccategory));
		// "" gives 0 and bad text gives -1.
		cv.put("coupons_quantity", rDouble(quantity));
		cv.put("coupons_vendor", vS(vendor));
		cv.put("coupons_brand", vS(brand));
		cv.put("coupons_item", vS(item));
		cv.put("coupons_size", vS(size));
		cv.put("coupons_descript", vS(descript));
		cv.put("coupons_notes", vS(notes));
		cv.put("coupons_origprice", vS(origprice));
		cv.put("coupons_saleprice", vS(saleprice));
		cv.put("coupons_qtyneeded", vS(qtyneeded));
		cv.put("coupons_cpnamt", vS(cpnamt));
		cv.put("coupons_aftcoupon", vS(aftcoupon));
		cv.put("coupons_totsave", vS(totsave));
		cv.put("coupons_totpct", vS(totpct));
		cv.put("coupons_double", vS(dbl));
		cv.put("coupons_stackable", vS(stackable));
		cv.put("coupons_limit", vS(limit));
		cv.put("coupons_required", vS(required));
		cv.put("coupons_date_added", vS(dateAdded));
		cv.put("coupons_date_expire", vS(dateExpire));
		cv.put("coupons_barcode", vS(barcode));
		cv.put("coupons_crossed", vS(crossed));
		cv.put("coupons_active", vS(active));
		cv.put("coupons_misc1", vS(misc1));
		cv.put("coupons_misc2", vS(misc2));
		cv.put("coupons_misc3", vS(misc3));
		// The two extra misc columns are set only on insert, so an update leaves them alone.
		if (add) {
			cv.put("coupons_misc4", "");
			cv.put("coupons_misc5", "");
			insert_row("coupons", cv);
		} else {
			mDb.update("coupons", cv, "_id = ?", new String[] { sid(id) });
		}
	}

	public void update_coupon_qty(int id, int qty) {
		ContentValues cv = new ContentValues();
		cv.put("coupons_quantity", qty);
		mDb.update("coupons", cv, "_id = ?", new String[] { sid(id) });
	}

	public void insert_couponslink(String id, String cpnLink, String slLink, String checked) {
		ContentValues cv = new ContentValues();
		// An id given as text keeps the row's old _id, as in a restore; null takes the next id.
		if (id != null) cv.put("_id", rInt(id));
		cv.put("cpl_cpn_link", rInt(cpnLink));
		cv.put("cpl_sl_link", rInt(slLink));
		// Each link counts one coupon.
		cv.put("cpl_quantity", 1);
		cv.put("cpl_checked", vS(checked));
		cv.put("cpl_misc1", "");
		insert_row("couponslink", cv);
	}

	public void insert_couponsplink(Integer id, int cpnLink, int prodLink, String checked) {
		ContentValues cv = new ContentValues();
		if (id != null) cv.put("_id", id);
		cv.put("cplp_cpn_link", cpnLink);
		cv.put("cplp_pr_link", prodLink);
		cv.put("cplp_quantity", 1);
		cv.put("cplp_checked", vS(checked));
		cv.put("cplp_misc1", "");
		insert_row("couponsplink", cv);
	}

	// mode 2: coupons on list row id, mode 1: coupons still available for product id; one line each
	public String getCoupons(int id, int mode) {
		String sql;
		// Mode 2 lists the coupons linked to list row id; any other mode lists the product's
		// coupons that still have a quantity, for example "Cereal 0.75" on one line and "Coffee
		// 1.00" on the next.
		if (mode == 2) sql = "select coupons_item, coupons_cpnamt from coupons, couponslink "
				+ " where cpl_cpn_link = coupons._id and cpl_sl_link = ? order by couponslink._id";
		else sql = "select coupons_item, coupons_cpnamt from coupons, couponsplink "
				+ " where cplp_cpn_link = coupons._id and cplp_pr_link = ? and coupons_quantity > 0 order by couponsplink._id";
		StringBuilder sb = new StringBuilder();
		Cursor c = null;
		try {
			c = mDb.rawQuery(sql, new String[] { sid(id) });
			while (c.moveToNext()) {
				if (sb.length() > 0) sb.append("\n");
				sb.append(vS(c.getString(0)).trim()).append(" ").append(vS(c.getString(1)));
			}
		} catch (SQLException e) {
			log("getCoupons " + e.getMessage());
		} finally {
			close_cursor(c);
		}
		return sb.toString().trim();
	}

	// t_coupon: products with a coupon left (fillShop marks them)
	public void fillTempCoupons(String list) {
		// The table is rebuilt from scratch on each call.
		dbio_raw("delete from t_coupon");
		// distinct lists a product once even when several coupons point at it.
		dbio_raw("insert into t_coupon ( t_coupon_ioid ) select distinct cplp_pr_link from couponsplink, coupons "
				+ " where cplp_cpn_link = coupons._id and coupons_quantity > 0");
	}

	public int db_count_coupons() {
		ArrayList<String> a = new ArrayList<String>();
		return sql_int("select count(*) from couponslink, shoppinglist where cpl_sl_link = shoppinglist._id "
				+ list_where("sl_cart", cur_shoplist(), "", a), a);
	}

	public double db_sum_coupons() {
		ArrayList<String> a = new ArrayList<String>();
		// Each link's amount text is cast to a number and multiplied by its count; only links of
		// rows on the current list count.
		return sql_double("select sum( cast( coupons_cpnamt as real ) * cpl_quantity ) "
				+ " from couponslink, coupons, shoppinglist "
				+ " where cpl_cpn_link = coupons._id and cpl_sl_link = shoppinglist._id "
				+ list_where("sl_cart", cur_shoplist(), "", a), a);
	}

	// ---------------------------------------------------------------------
	// History
	// ---------------------------------------------------------------------

	public long dbio_hist(int id, int ioid, int slist, int store, String date, double qty, double price, String type,
			String recipe, String misc1, String misc2) {
		ContentValues cv = new ContentValues();
		cv.put("hist_ioid", ioid);
		cv.put("hist_slist", slist);
		cv.put("hist_store", store);
		cv.put("hist_date", vS(date));
		cv.put("hist_quantity", qty);
		cv.put("hist_price", price);
		cv.put("hist_type", vS(type));
		cv.put("hist_recipe", vS(recipe));
		cv.put("hist_misc1", vS(misc1));
		cv.put("hist_misc2", vS(misc2));
		// A positive id is updated and returned, even when no row matched it.
		if (id > 0) {
			mDb.update("hist", cv, "_id = ?", new String[] { sid(id) });
			return id;
		}
		return insert_row("hist", cv);
	}

	// a checked menu meal is recorded as a "MENU" row; unchecking removes it
	public void dbio_hist_menu(String rdate, String recipe, String mealTypeName, String checked) {
		// Only the text "true" records a meal.
		if (vS(checked).equals("true")) {
			dbio_hist(0, 0, 0, 0, rdate, 1, 0, "MENU", recipe, mealTypeName, "");
		} else {
			// The date, recipe and meal type must all match, so only that meal's records go.
			mDb.delete("hist", "hist_type = 'MENU' and hist_date = ? and hist_recipe = ? and hist_misc1 = ?",
					new String[] { vS(rdate), vS(recipe), vS(mealTypeName) });
		}
	}

	// the checked rows of the list become "SHOP" history rows (note in hist_misc2)
	public void db_store_history(String list, boolean buddy) {
		// List id, store and today are bound first, for the select's three leading placeholders;
		// the list values follow.
		ArrayList<String> a = args(Integer.toString(get_shoplist_id(list)), Integer.toString(get_shoplistid(list)),
				today());
		// Each row records the sale price when it is positive, else the list price, with the list
		// note in hist_misc2.
		sql_exec("insert into hist ( hist_ioid, hist_slist, hist_store, hist_date, hist_quantity, hist_price, hist_type, "
				+ " hist_recipe, hist_misc1, hist_misc2 ) "
				+ " select sl_io_id, ?, ?, ?, sl_quantity, "
				+ " case when cast( ifnull( sl_sale, '' ) as real ) > 0 then cast( sl_sale as real ) else ifnull( sl_price, 0 ) end, "
				+ " 'SHOP', '', '', sl_note from shoppinglist where sl_crossed = 'V' "
				+ list_where("sl_cart", list, "", a), a);
	}


	// ==================================================================================
	// INVENTORY (items, locations, reorder)
	// ==================================================================================

	/**
	 * Inventory list. Tab 101 gives one row per items row; tab 102 (Add to Inventory) gives one
	 * row per product with its first items row, _id 0 when it has none. The rows come from a
	 * sub-select named items, so the callers' own filters (items._id, io_id, quantity,
	 * items_date_expire, prod_*, lcat_mcat) read the same columns on both tabs. andWhere may start
	 * with the filter codes ZERO or LOW. grpby is the header text: the location for "Display
	 * Locations", the category when bfDisplayCat is set.
	 */
	public Cursor fillInventory(int tab, String ilocWhere, String category, String alpha, boolean bfDisplayCat,
			String andWhere, String orderBy, boolean checkExpire, String addCatalog, boolean ignoreCase) {
		ArrayList<String> args = new ArrayList<String>();
		String vName = "prod_brandname";
		// The same name choice as name_col, here as a local column.
		if (isset_settings("Display Name, Brand", "C"))
			vName = "prod_namebrand";

		// Inventory group: 1 is "All", any other group narrows the items rows.
		int vIloc = current_iloc();
		String sIloc = "";
		// The group value is bound first, because sIloc sits inside the inner query, before every
		// outer placeholder.
		if (vIloc > 1) {
			sIloc = " and items_iloc = ?";
			args.add(Integer.toString(vIloc));
		}

		// tot_qty adds the product's stock across every group, so the LOW filter compares the
		// reorder level against total stock.
		String cols = " products._id prod_id, prod_barcode, prod_brandname, prod_namebrand, prod_size, prod_generic_name,"
				+ " prod_note, price, prod_location, prod_perishable, prod_weight, prod_pkg, prod_reorder, prod_misc1,"
				+ " prod_crossed, prod_category, prod_stores, lcat_category, lcat_mcat, lloc_name,"
				+ " trim( " + vName + " || ' ' || prod_size ) name,"
				+ " ifnull( ( select sum( s.quantity ) from items s where s.io_id = products._id ), 0 ) tot_qty ";

		String inner;
		if (tab == 102) {
			// The first items row of the product in the group, by _id; without one, the location
			// falls back to the product's default.
			inner = "select ifnull( items._id, 0 ) _id, products._id io_id, ifnull( items.quantity, 0 ) quantity,"
					+ " ifnull( items.location, prod_location ) location, ifnull( items_date_added, '' ) items_date_added,"
					+ " ifnull( items_date_expire, '' ) items_date_expire, ifnull( items_date_updated, '' ) items_date_updated,"
					+ " ifnull( items_iloc, 0 ) items_iloc," + cols + ", ifnull( items.quantity, 0 ) * price tot_price"
					+ " from products"
					+ " left join items on items._id = ( select min( t._id ) from items t where t.io_id = products._id" + sIloc + " )"
					+ " left join lcat on lcat._id = prod_category"
					+ " left join lloc on lloc._id = ifnull( items.location, prod_location )";
		} else {
			// One row per stocked items row; products with no stock do not appear.
			inner = "select items._id _id, items.io_id io_id, items.quantity quantity, items.location location,"
					+ " items_date_added, items_date_expire, items_date_updated, items_iloc," + cols
					+ ", items.quantity * price tot_price"
					+ " from items"
					+ " join products on products._id = items.io_id"
					+ " left join lcat on lcat._id = prod_category"
					+ " left join lloc on lloc._id = items.location"
					+ " where 1 = 1" + sIloc;
		}

		// vGroup stays '' unless headers are on, and the order below depends on that.
		String vGroup = "''";
		if ("Display Locations".equals(ilocWhere))
			vGroup = "ifnull( lloc_name, '' )";
		else if (bfDisplayCat)
			vGroup = "ifnull( lcat_category, '' )";

		// The sub-select is named items, so clauses such as "items._id = 5" from callers still
		// resolve.
		String sql = "select *, " + vGroup + " grpby from ( " + inner + " ) items where 1 = 1";

		// Any other ilocWhere value is taken as a location name to filter on.
		if (vSL(ilocWhere) && !ilocWhere.equals("All") && !ilocWhere.equals("Display Locations")) {
			sql += " and lloc_name = ?";
			args.add(ilocWhere);
		}
		if (vSL(category) && !category.equals("All")) {
			sql += " and lcat_category = ?";
			args.add(category);
		}
		if (vSL(alpha) && !alpha.equals("A-Z")) {
			// Compares the first character exactly, so "B" does not match names that start with
			// "b".
			sql += " and substr( name, 1, 1 ) = ?";
			args.add(alpha);
		}

		// The quantity filter codes stand in front of the rest of the caller's clause.
		String vWhere = vS(andWhere);
		// "ZERO and prod_id = 4" becomes " and quantity <= 0  and prod_id = 4"; "LOW" in the same
		// way becomes a reorder test against total stock.
		if (vWhere.startsWith("ZERO"))
			vWhere = " and quantity <= 0 " + vWhere.substring(4);
		else if (vWhere.startsWith("LOW"))
			vWhere = " and prod_reorder > tot_qty " + vWhere.substring(3);
		sql += " " + vWhere + vS(addCatalog);

		String vOrder = "";
		// With headers on, rows sort by header and then by location.
		if (!vGroup.equals("''"))
			vOrder = "grpby, location, ";
		// A caller's order takes the place of the expire-date sort.
		if (vSL(orderBy))
			vOrder += orderBy.trim() + ", ";
		else if (checkExpire)
			vOrder += "items_date_expire, ";
		vOrder += "name" + (ignoreCase ? " collate nocase" : "");

		// The cursor is left open for the caller.
		return mDb.rawQuery(sql + " order by " + vOrder, args.toArray(new String[args.size()]));
	}

	/**
	 * Adds a stock row dated today with no expire date; returns its _id.
	 */
	public long insert_items(int iloc, int ioid, int location, int qty) {
		return insert_items_row(iloc, ioid, location, qty, today(), "");
	}

	public void insert_items_w_date(int iloc, int ioid, int location, double qty, String dateAdded, String dateExpire) {
		insert_items_row(iloc, ioid, location, qty, vS(dateAdded), vS(dateExpire));
	}

	private long insert_items_row(int iloc, int ioid, int location, double qty, String dateAdded, String dateExpire) {
		ContentValues cv = new ContentValues();
		cv.put("io_id", ioid);
		cv.put("location", location);
		cv.put("quantity", qty);
		cv.put("items_date_added", dateAdded);
		cv.put("items_date_expire", dateExpire);
		cv.put("items_iloc", iloc);
		return insert_row("items", cv);
	}

	/**
	 * where is the caller's own clause ("_id = n").
	 */
	public void update_items(String where, int ioid, int location, double qty) {
		ContentValues cv = new ContentValues();
		cv.put("io_id", ioid);
		cv.put("location", location);
		cv.put("quantity", qty);
		// where is raw SQL from the caller with no bind values; every matching row is changed.
		mDb.update("items", cv, where, null);
	}

	/**
	 * A location of -1 keeps the row's location.
	 */
	public void update_items_qty(int id, double qty, int location) {
		ContentValues cv = new ContentValues();
		cv.put("quantity", qty);
		// -1 is the marker for keeping the location.
		if (location != -1)
			cv.put("location", location);
		mDb.update("items", cv, "_id = ?", new String[] { Integer.toString(id) });
	}

	/**
	 * An iloc of -1 keeps the row's inventory group. True when a row was written.
	 */
	public boolean update_items_with_expire(String where, int ioid, int location, double qty, String dateAdded,
			String dateExpire, int iloc) {
		ContentValues cv = new ContentValues();
		cv.put("io_id", ioid);
		cv.put("location", location);
		cv.put("quantity", qty);
		cv.put("items_date_added", vS(dateAdded));
		cv.put("items_date_expire", vS(dateExpire));
		if (iloc != -1)
			cv.put("items_iloc", iloc);
		// True when at least one row matched the caller's where.
		return mDb.update("items", cv, where, null) > 0;
	}

	public void delete_items(int id) {
		mDb.delete("items", "_id = ?", new String[] { Integer.toString(id) });
	}

	/**
	 * Puts qty of the product in a new row at toLocation, keeping the dates and group; mode 2
	 * (split) passes the row's own location. The caller then reduces or deletes the source row.
	 */
	public boolean moveItems(int iloc, int mode, int ioid, int toLocation, double qty, String dateAdded,
			String dateExpire) {
		// True when the new row was inserted; nothing is taken from the source row here.
		return insert_items_row(iloc, ioid, toLocation, qty, vS(dateAdded), vS(dateExpire)) > 0;
	}

	/**
	 * Number of stocked items by expire date: -1 counts those already expired, -999 those within
	 * the "Inventory Expire Warning" days, any other value those within that many days.
	 */
	public int invExpire(int days) {
		// -1 becomes 0, which counts items whose date is already before today.
		if (days == -1)
			days = 0;
		else if (days == -999)
			days = rInt(pop_settings("Inventory Expire Warning", "M"));
		// Stock with a quantity and a date before today plus days: with days 3, an item expiring
		// the day after tomorrow counts. Blank dates and empty stock are left out.
		return (int) DatabaseUtils.longForQuery(mDb,
				"select count(*) from items where quantity > 0 and items_date_expire != ''"
						+ " and date( items_date_expire ) < date( ? )",
				new String[] { calc_date(days) });
	}

	/**
	 * Locations that hold stock, for the inventory location popup; filter, when given, is the
	 * start of the name.
	 */
	public Cursor find_inv_location(String filter) {
		// Lists the locations that have at least one items row, whatever its quantity.
		String sql = "select _id, lloc_name from lloc where exists ( select 1 from items where items.location = lloc._id )";
		String[] args = null;
		if (vSL(filter)) {
			sql += " and lloc_name like ?";
			// filter is a name prefix, and SQLite LIKE ignores ASCII case.
			args = new String[] { filter + "%" };
		}
		return mDb.rawQuery(sql + " order by lloc_name", args);
	}

	/**
	 * Current inventory group (S-setting LAST_ILOCATION); 1, the group "All", when none is set.
	 */
	public int current_iloc() {
		int i = rInt(pop_settings("LAST_ILOCATION", "S"));
		// A missing, zero or non-numeric setting gives 1.
		return (i > 0) ? i : 1;
	}

	public int current_iloc_id(String name) {
		// min over no rows is null, which ifnull makes 0, so longForQuery always has a row to
		// read.
		return (int) DatabaseUtils.longForQuery(mDb,
				"select ifnull( min( _id ), 0 ) from liloc where liloc_name = ?", new String[] { vS(name) });
	}

	public String current_iloc_name(int id) {
		return DatabaseUtils.stringForQuery(mDb,
				"select ifnull( min( liloc_name ), '' ) from liloc where _id = ?", new String[] { Integer.toString(id) });
	}

	public int current_lloc_id(String name) {
		return (int) DatabaseUtils.longForQuery(mDb,
				"select ifnull( min( _id ), 0 ) from lloc where lloc_name = ?", new String[] { vS(name) });
	}

	// Products whose total stock is under their reorder level, with the quantity still needed.
	private static final String REORDER_SELECT =
			" select ?, products._id, prod_reorder - ifnull( sum( quantity ), 0 ), '', price, '', prod_taxable, '', ''"
			+ " from products left join items on items.io_id = products._id"
			+ " where prod_reorder > 0";
	/**
	 * Columns in the order REORDER_SELECT returns them: its leading placeholder is the saved list
	 * name, and the quantity is the reorder level less the stock, so reorder 6 with 2 in stock
	 * gives 4. The left join lets unstocked products count as 0, and callers append group by and
	 * having after their own where conditions.
	 */
	private static final String REORDER_INSERT =
			"insert into savedlist ( savl_name, savl_io_id, savl_quantity, savl_note, savl_price, savl_coupon,"
			+ " savl_taxable, savl_misc1, savl_misc2 )";

	/**
	 * Rebuilds the saved list "Reorder List" from the products under their reorder level.
	 */
	public void build_reorder_list() {
		// A full rebuild, so rows and check marks already on the list are lost.
		mDb.delete("savedlist", "savl_name = ?", new String[] { "Reorder List" });
		// Products still at or above their reorder level are filtered out by having.
		mDb.execSQL(REORDER_INSERT + REORDER_SELECT
				+ " group by products._id having ifnull( sum( quantity ), 0 ) < prod_reorder",
				new Object[] { "Reorder List" });
	}

	/**
	 * Adds the products that fell under their reorder level to "Reorder List", keeping the rows
	 * (and check marks) already there.
	 */
	public void prep_reorder_list() {
		// Both placeholders take the list name: the first fills savl_name and the second the not
		// in test.
		mDb.execSQL(REORDER_INSERT + REORDER_SELECT
				+ " and products._id not in ( select savl_io_id from savedlist where savl_name = ? )"
				+ " group by products._id having ifnull( sum( quantity ), 0 ) < prod_reorder",
				new Object[] { "Reorder List", "Reorder List" });
	}

	/**
	 * Puts the product on "Reorder List" with qty, or sets the quantity of its row there.
	 */
	public boolean db_add_reorder(int mode, int ioid, int qty) {
		ContentValues cv = new ContentValues();
		cv.put("savl_quantity", qty);
		String[] args = new String[] { "Reorder List", Integer.toString(ioid) };
		// An existing row has its quantity set, not added to.
		if (mDb.update("savedlist", cv, "savl_name = ? and savl_io_id = ?", args) > 0)
			return true;
		cv.put("savl_name", "Reorder List");
		cv.put("savl_io_id", ioid);
		cv.put("savl_note", "");
		// The base price comes back as text; ifnull gives 0 for an unknown product.
		cv.put("savl_price", DatabaseUtils.stringForQuery(mDb,
				"select ifnull( max( price ), 0 ) from products where _id = ?", new String[] { Integer.toString(ioid) }));
		cv.put("savl_coupon", "");
		cv.put("savl_misc1", "");
		cv.put("savl_misc2", "");
		return insert_row("savedlist", cv) > 0;
	}

	// ==================================================================================
	// RECIPES
	// ==================================================================================

	/**
	 * Writes a recipe header: id "0" (or empty) inserts, any other id updates that row. Returns
	 * the row id, 0 when nothing was written. User tags go to rcph_author, cook temperature and
	 * cook time to rcph_misc2 and rcph_misc3 (as recipe_edit_header reads them).
	 */
	public long manage_rcph(int mode, String id, String gtId, String name, String desc, String summary,
			String mealType, String cuisine, String mainIng, String servings, String prepTime, String readyTime,
			String cookTemp, String cookTime, String difficulty, String rating, String userTags, String quickMeal,
			String use, String active, String cookingMethod, String source, String date, String url) {
		ContentValues cv = new ContentValues();
		// "" or bad text gives 0 or -1 through rInt.
		cv.put("rcph_gt_id", rInt(gtId));
		cv.put("rcph_name", vS(name));
		cv.put("rcph_desc", vS(desc));
		cv.put("rcph_summary", vS(summary));
		cv.put("rcph_meal_type", vS(mealType));
		cv.put("rcph_cuisine", vS(cuisine));
		cv.put("rcph_main_ing", vS(mainIng));
		cv.put("rcph_servings", vS(servings));
		cv.put("rcph_prep_time", vS(prepTime));
		cv.put("rcph_ready_time", vS(readyTime));
		cv.put("rcph_misc2", vS(cookTemp));
		cv.put("rcph_misc3", vS(cookTime));
		cv.put("rcph_difficulty", vS(difficulty));
		cv.put("rcph_rating", vS(rating));
		cv.put("rcph_author", vS(userTags));
		cv.put("rcph_quick_meal", vS(quickMeal));
		cv.put("rcph_use", vS(use));
		cv.put("rcph_active", vS(active));
		cv.put("rcph_cooking_method", vS(cookingMethod));
		cv.put("rcph_source", vS(source));
		cv.put("rcph_date", vS(date));
		cv.put("rcph_url", vS(url));

		int rid = rInt(id);
		// An id that matches no row gives 0, and nothing is inserted.
		if (rid > 0)
			return (mDb.update("rcph", cv, "_id = ?", new String[] { Integer.toString(rid) }) > 0) ? rid : 0;
		// These two columns are set only on insert, so an update keeps the picture.
		cv.put("rcph_picture_path", "");
		cv.put("rcph_misc1", "");
		return insert_row("rcph", cv);
	}

	/**
	 * Adds one row of the community recipe list (recipe_public passes its fields 2,1,3..9).
	 */
	public void manage_public_rcph(int mode, String name, String id, String desc, String mealType, String cuisine,
			String summary, String mainIng, String userId, String recid, String date) {
		ContentValues cv = new ContentValues();
		// Ids arrive as text and are converted with rInt, so "" gives 0.
		cv.put("public_rcph_list_id", rInt(id));
		cv.put("public_rcph_list_user_id", rInt(userId));
		cv.put("public_rcph_list_recid", rInt(recid));
		cv.put("public_rcph_list_name", vS(name));
		cv.put("public_rcph_list_desc", vS(desc));
		cv.put("public_rcph_list_summary", vS(summary));
		cv.put("public_rcph_list_meal_type", vS(mealType));
		cv.put("public_rcph_list_cuisine", vS(cuisine));
		cv.put("public_rcph_list_main_ing", vS(mainIng));
		cv.put("public_rcph_list_date", vS(date));
		cv.put("public_rcph_list_misc1", "");
		insert_row("public_rcph_list", cv);
	}

	/**
	 * Inserts (add) or updates ingredient id; returns its id. check is the in-inventory flag
	 * (rcpi_check), display goes to rcpi_prod_name, where recipe_edit_ingredients reads it.
	 */
	public long dbio_rcpi(boolean add, String id, String gtId, String link, String sort, String type, String desc,
			String qty, String rqty, String cqty, String jqty, String units, String check, String display,
			String notes) {
		ContentValues cv = new ContentValues();
		cv.put("rcpi_link", rInt(link));
		cv.put("rcpi_sort", rInt(sort));
		cv.put("rcpi_type", vS(type));
		cv.put("rcpi_desc", vS(desc));
		cv.put("rcpi_qty", vS(qty));
		cv.put("rcpi_rqty", vS(rqty));
		cv.put("rcpi_cqty", vS(cqty));
		cv.put("rcpi_jqty", vS(jqty));
		cv.put("rcpi_units", vS(units));
		cv.put("rcpi_check", vS(check));
		cv.put("rcpi_prod_name", vS(display));
		cv.put("rcpi_notes", vS(notes));
		// An update returns the id it was given, even when no row matched.
		if (!add) {
			mDb.update("rcpi", cv, "_id = ?", new String[] { vS(id) });
			return rInt(id);
		}
		// gt_id and the generic name are written only on insert.
		cv.put("rcpi_gt_id", rInt(gtId));
		cv.put("rcpi_generic", "");
		return insert_row("rcpi", cv);
	}

	public void dbio_rcpd(boolean add, String id, String gtId, String link, String sort, String directions) {
		ContentValues cv = new ContentValues();
		cv.put("rcpd_link", rInt(link));
		cv.put("rcpd_sort", rInt(sort));
		cv.put("rcpd_directions", vS(directions));
		// Updates return without touching the check mark or gt_id.
		if (!add) {
			mDb.update("rcpd", cv, "_id = ?", new String[] { vS(id) });
			return;
		}
		cv.put("rcpd_gt_id", rInt(gtId));
		cv.put("rcpd_check", "");
		insert_row("rcpd", cv);
	}

	/**
	 * Links ingredient rcpiLink to product ioid; misc1 is the quantity to deduct. A null id takes
	 * the next one.
	 */
	public void insert_rcpil(String id, String rcpiLink, String ioid, String ck, String misc1) {
		ContentValues cv = rcpil_values(rcpiLink, ioid, ck, misc1);
		// A given id is kept, as in a restore.
		if (id != null)
			cv.put("_id", rInt(id));
		cv.put("rcpil_misc2", "");
		insert_row("rcpil", cv);
	}

	public void update_rcpil(String id, String rcpiLink, String ioid, String ck, String misc1) {
		mDb.update("rcpil", rcpil_values(rcpiLink, ioid, ck, misc1), "_id = ?", new String[] { vS(id) });
	}

	/**
	 * Shared by insert and update, so both write the same four columns.
	 */
	private ContentValues rcpil_values(String rcpiLink, String ioid, String ck, String misc1) {
		ContentValues cv = new ContentValues();
		cv.put("rcpil_link", rInt(rcpiLink));
		cv.put("rcpil_io_id", rInt(ioid));
		cv.put("rcpil_ck", vS(ck));
		cv.put("rcpil_misc1", vS(misc1));
		return cv;
	}

	public void insert_rcphc(int master, int child, int order, String misc1) {
		ContentValues cv = new ContentValues();
		cv.put("rcphc_master", master);
		cv.put("rcphc_child", child);
		cv.put("rcphc_order", order);
		cv.put("rcphc_misc1", vS(misc1));
		insert_row("rcphc", cv);
	}

	public void update_rcphc_sort(int id, int order) {
		update_sort("rcphc", "rcphc_order", id, order);
	}

	public void update_rcpd_sort(int id, int sort) {
		update_sort("rcpd", "rcpd_sort", id, sort);
	}

	public void update_rcpi_sort(int id, int sort) {
		update_sort("rcpi", "rcpi_sort", id, sort);
	}

	private void update_sort(String table, String column, int id, int sort) {
		ContentValues cv = new ContentValues();
		cv.put(column, sort);
		mDb.update(table, cv, "_id = ?", new String[] { Integer.toString(id) });
	}

	public int dbl_rcph_id(String name) {
		// 0 when no recipe has the name; with duplicates the lowest id wins.
		return int_for_query("select ifnull( min( _id ), 0 ) from rcph where rcph_name = ?", vS(name));
	}

	public int dbl_rcphc_id(int master, int child) {
		return int_for_query("select ifnull( min( _id ), 0 ) from rcphc where rcphc_master = ? and rcphc_child = ?",
				Integer.toString(master), Integer.toString(child));
	}

	/**
	 * Step of recipe link whose text is directions (the sort screen returns the texts).
	 */
	public int dbl_rcpd_id(int link, String directions) {
		return int_for_query("select ifnull( min( _id ), 0 ) from rcpd where rcpd_link = ? and rcpd_directions = ?",
				Integer.toString(link), vS(directions));
	}

	public int dbl_rcpi_id(int link, String desc) {
		return int_for_query("select ifnull( min( _id ), 0 ) from rcpi where rcpi_link = ? and rcpi_desc = ?",
				Integer.toString(link), vS(desc));
	}

	/**
	 * longForQuery throws when no row comes back, which is why every query passed here is an
	 * aggregate that always returns one row.
	 */
	private int int_for_query(String sql, String... args) {
		return (int) DatabaseUtils.longForQuery(mDb, sql, args);
	}

	public void remove_rcpd(String id) {
		mDb.delete("rcpd", "_id = ?", new String[] { vS(id) });
	}

	/**
	 * Deletes the ingredient and its product links.
	 */
	public void remove_rcpi(String id) {
		String[] args = new String[] { vS(id) };
		// The product links go first, while the ingredient still exists.
		mDb.delete("rcpil", "rcpil_link = ?", args);
		mDb.delete("rcpi", "_id = ?", args);
	}

	/**
	 * Deletes the recipe with its ingredients, links, directions, included-recipe rows and
	 * nutrition.
	 */
	public void removeRecipe(String id) {
		String[] args = new String[] { vS(id) };
		// Links are found through the recipe's ingredients, so they are deleted before the
		// ingredients.
		mDb.delete("rcpil", "rcpil_link in ( select _id from rcpi where rcpi_link = ? )", args);
		mDb.delete("rcpi", "rcpi_link = ?", args);
		mDb.delete("rcpd", "rcpd_link = ?", args);
		// Rows where the recipe is the parent or the included one are both removed.
		mDb.delete("rcphc", "rcphc_master = ? or rcphc_child = ?", new String[] { vS(id), vS(id) });
		// 'R' marks recipe nutrition; product rows share the table.
		mDb.delete("nutrition", "nut_table = 'R' and nut_link = ?", args);
		mDb.delete("rcph", "_id = ?", args);
	}

	/**
	 * linked: ingredients of the recipe with a product link; otherwise all its ingredients.
	 */
	public int recipe_count_link(boolean linked, String rcphId) {
		String sql = "select count(*) from rcpi where rcpi_link = ?";
		// An ingredient counts as linked when at least one rcpil row points at it.
		if (linked)
			sql += " and exists ( select 1 from rcpil where rcpil_link = rcpi._id )";
		return int_for_query(sql, vS(rcphId));
	}

	/**
	 * How long ago the recipe was last eaten from a menu (MENU history), e.g. "12 days"; "" when
	 * never.
	 */
	public String recipe_age(String name) {
		// Whole days between today's local start and the last MENU date: 12 days back gives "12
		// days", yesterday "1 day", and no MENU row gives null, which ifnull turns into -1 and
		// then "".
		int days = int_for_query("select ifnull( cast( julianday( 'now', 'localtime', 'start of day' )"
				+ " - julianday( max( hist_date ) ) as integer ), -1 )"
				+ " from hist where hist_type = 'MENU' and hist_recipe = ?", vS(name));
		if (days < 0)
			return "";
		if (days == 0)
			return "today";
		return days + ((days == 1) ? " day" : " days");
	}

	/**
	 * Toggles the ingredient's check mark; true when it was checked (and is now cleared).
	 */
	public boolean ckIngredientOff(String rcphId, int rcpiId) {
		return toggle_check("rcpi", "rcpi_check", rcpiId);
	}

	public void ckRecipeDirections(String rcphId, int rcpdId) {
		toggle_check("rcpd", "rcpd_check", rcpdId);
	}

	private boolean toggle_check(String table, String column, int id) {
		String[] args = new String[] { Integer.toString(id) };
		// Reads the old mark first; max over one row gives "" for an unknown id, so that row
		// counts as unchecked.
		boolean was = "V".equals(DatabaseUtils.stringForQuery(mDb,
				"select ifnull( max( " + column + " ), '' ) from " + table + " where _id = ?", args));
		ContentValues cv = new ContentValues();
		cv.put(column, was ? "" : "V");
		mDb.update(table, cv, "_id = ?", args);
		// "V" becomes "" and returns true; anything else becomes "V" and returns false.
		return was;
	}

	/**
	 * Clears the check marks of the recipe and of the recipes it includes.
	 */
	public void clearIng(String rcphId) {
		// The same id fills both placeholders.
		String[] args = new String[] { vS(rcphId), vS(rcphId) };
		ContentValues cv = new ContentValues();
		cv.put("rcpi_check", "");
		mDb.update("rcpi", cv, "rcpi_link = ? or rcpi_link in ( select rcphc_child from rcphc where rcphc_master = ? )", args);
		cv = new ContentValues();
		cv.put("rcpd_check", "");
		mDb.update("rcpd", cv, "rcpd_link = ? or rcpd_link in ( select rcphc_child from rcphc where rcphc_master = ? )", args);
	}

	/**
	 * Writes the nutrition row of (table, link): id, or the row already there, is updated.
	 */
	public void manage_nutrition(int id, String table, int link, String servingSize, String calories,
			String fatCalories, String totalFat, String saturatedFat, String cholesterol, String sodium,
			String totalCarbs, String fiber, String sugars, String protein, String glutenFree, String potassium,
			String wwPoints, String diabeticEx, String misc1, String misc2, String misc3) {
		ContentValues cv = new ContentValues();
		cv.put("nut_table", vS(table));
		cv.put("nut_link", link);
		cv.put("nut_serving_size", vS(servingSize));
		cv.put("nut_calories", vS(calories));
		cv.put("nut_fat_calories", vS(fatCalories));
		cv.put("nut_total_fat", vS(totalFat));
		cv.put("nut_saturated_fat", vS(saturatedFat));
		cv.put("nut_cholesterol", vS(cholesterol));
		cv.put("nut_sodium", vS(sodium));
		cv.put("nut_total_carbs", vS(totalCarbs));
		cv.put("nut_fiber", vS(fiber));
		cv.put("nut_sugars", vS(sugars));
		cv.put("nut_protein", vS(protein));
		cv.put("nut_gluten_free", vS(glutenFree));
		cv.put("nut_potassium", vS(potassium));
		cv.put("nut_ww_points", vS(wwPoints));
		cv.put("nut_diabetic_ex", vS(diabeticEx));
		cv.put("nut_misc1", vS(misc1));
		cv.put("nut_misc2", vS(misc2));
		cv.put("nut_misc3", vS(misc3));
		// Without an id, the row already there for (table, link) is found, so each pair keeps one
		// nutrition row.
		if (id <= 0)
			id = int_for_query("select ifnull( min( _id ), 0 ) from nutrition where nut_table = ? and nut_link = ?",
					vS(table), Integer.toString(link));
		if (id > 0)
			mDb.update("nutrition", cv, "_id = ?", new String[] { Integer.toString(id) });
		else
			insert_row("nutrition", cv);
	}

	/**
	 * Fills the view's drop-down with the distinct non-empty values of column.
	 */
	public void setup_AutoCompleteTextView(String table, String column, AutoCompleteTextView view) {
		ArrayList<String> values = new ArrayList<String>();
		// column and table are pasted into the SQL; blanks and nulls are left out, and duplicates
		// show once, sorted.
		Cursor c = mDb.rawQuery("select distinct " + column + " from " + table
				+ " where ifnull( " + column + ", '' ) != '' order by 1", null);
		while (c.moveToNext())
			values.add(c.getString(0));
		// Closed before the adapter is built, since the values were already copied into the list.
		c.close();
		view.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_dropdown_item_1line, values));
	}

	/**
	 * Adds the product to list unless it is already there; true when added.
	 */
	public boolean db_add_recipe_product(String list, int ioid, double qty) {
		String[] args = new String[] { vS(list), Integer.toString(ioid) };
		// An exact cart match: rows on "Any Store" do not count as already on list.
		if (int_for_query("select count(*) from shoppinglist where sl_cart = ? and sl_io_id = ?", args) > 0)
			return false;
		ContentValues cv = new ContentValues();
		cv.put("sl_cart", vS(list));
		cv.put("sl_io_id", ioid);
		cv.put("sl_quantity", qty);
		cv.put("sl_crossed", "");
		cv.put("sl_note", "");
		// The base price comes back as text, 0 for an unknown product.
		cv.put("sl_price", DatabaseUtils.stringForQuery(mDb,
				"select ifnull( max( price ), 0 ) from products where _id = ?", new String[] { Integer.toString(ioid) }));
		return insert_row("shoppinglist", cv) > 0;
	}

	/**
	 * Rebuilds the saved list "RECIPE" (read by recipe_saved_lists) from the linked products of
	 * the recipe and the recipes it includes. Quantity: the link's deduct quantity, else the
	 * shopping quantity, else the recipe quantity, times multiplier; savl_taxable holds the
	 * category (the list header), savl_misc2 the target shopping list ("" = current).
	 */
	public void prepare_recipe_savedlist(String list, String rcphId, double multiplier) {
		// The previous RECIPE rows are deleted first, so the list matches the current recipe.
		mDb.delete("savedlist", "savl_name = ?", new String[] { "RECIPE" });
		// The bind values follow the placeholders: multiplier for the quantity, list for
		// savl_misc2, then the recipe id twice. Ingredients with no product link are left out by
		// the inner join. A deduct quantity of "2" with multiplier 1.5 gives 3.
		mDb.execSQL("insert into savedlist ( savl_name, savl_io_id, savl_quantity, savl_note, savl_price,"
				+ " savl_coupon, savl_taxable, savl_misc1, savl_misc2 )"
				+ " select 'RECIPE', rcpil_io_id,"
				+ " case when cast( rcpil_misc1 as real ) > 0 then cast( rcpil_misc1 as real )"
				+ " when rcpi_cqty > 0 then rcpi_cqty else rcpi_rqty end * ?,"
				+ " '', price, '', ifnull( lcat_category, '' ), '', ?"
				+ " from rcpi"
				+ " join rcpil on rcpil_link = rcpi._id"
				+ " join products on products._id = rcpil_io_id"
				+ " left join lcat on lcat._id = prod_category"
				+ " where rcpi_link = ? or rcpi_link in ( select rcphc_child from rcphc where rcphc_master = ? )",
				new Object[] { multiplier, vS(list), vS(rcphId), vS(rcphId) });
	}

	// ==================================================================================
	// WEEKLY MENUS
	// ==================================================================================

	/**
	 * Inserts (id 0) or updates a week header; returns its id. With id 0 the week of that start
	 * date is found when it is there, not made again.
	 */
	public long manage_wmh(int id, String rdate, String ddate, String misc1) {
		if (id == 0) {
			// A week with the same start date is returned as it is, without updating its end date
			// or misc1.
			int found = int_for_query("select ifnull( min( _id ), 0 ) from wmh where wmh_rdate = ?", vS(rdate));
			if (found > 0)
				return found;
		}
		ContentValues cv = new ContentValues();
		cv.put("wmh_rdate", vS(rdate));
		cv.put("wmh_ddate", vS(ddate));
		cv.put("wmh_misc1", vS(misc1));
		// A positive id is updated and returned, even when no row matched it.
		if (id > 0) {
			mDb.update("wmh", cv, "_id = ?", new String[] { Integer.toString(id) });
			return id;
		}
		return insert_row("wmh", cv);
	}

	public void insert_wmd(int id, int wmhLink, String rdate, String ddate, String misc1) {
		ContentValues cv = new ContentValues();
		// A positive id is kept, as in a restore.
		if (id > 0)
			cv.put("_id", id);
		cv.put("wmd_wmh_link", wmhLink);
		cv.put("wmd_rdate", vS(rdate));
		cv.put("wmd_ddate", vS(ddate));
		cv.put("wmd_misc1", vS(misc1));
		insert_row("wmd", cv);
	}

	/**
	 * Inserts (id 0) or updates a meal; returns its id. The week link is taken from the day,
	 * since menus_addmeal passes the day link in that place; checked is kept on update.
	 */
	public long manage_wmm(int mode, int id, int wmhLink, int wmdLink, String type, int rcphId, String checked,
			String misc1) {
		// The week comes from the day row; 0 means the day is unknown, and then the caller's
		// wmhLink is used.
		int dayWeek = int_for_query("select ifnull( min( wmd_wmh_link ), 0 ) from wmd where _id = ?", Integer.toString(wmdLink));
		ContentValues cv = new ContentValues();
		cv.put("wmm_wmh_link", (dayWeek > 0) ? dayWeek : wmhLink);
		cv.put("wmm_wmd_link", wmdLink);
		cv.put("wmm_type", vS(type));
		cv.put("wmm_rcph_id", rcphId);
		cv.put("wmm_misc1", vS(misc1));
		// An update keeps the meal's check mark.
		if (id > 0) {
			mDb.update("wmm", cv, "_id = ?", new String[] { Integer.toString(id) });
			return id;
		}
		cv.put("wmm_checked", vS(checked));
		return insert_row("wmm", cv);
	}

	public void dbio_update_wmd(int id, int wmhLink, String rdate, String ddate) {
		ContentValues cv = new ContentValues();
		cv.put("wmd_wmh_link", wmhLink);
		cv.put("wmd_rdate", vS(rdate));
		cv.put("wmd_ddate", vS(ddate));
		mDb.update("wmd", cv, "_id = ?", new String[] { Integer.toString(id) });
	}

	public void dbio_update_wmm(int id, int wmhLink, int wmdLink) {
		ContentValues cv = new ContentValues();
		cv.put("wmm_wmh_link", wmhLink);
		cv.put("wmm_wmd_link", wmdLink);
		mDb.update("wmm", cv, "_id = ?", new String[] { Integer.toString(id) });
	}

	// ==================================================================================
	// TASKS
	// ==================================================================================

	public void insert_tasks(String list, String title, String subtitle, String note, String category, int priority,
			String dateDue, String timeDue, String dateAlarm, String timeAlarm, String checked, String alarm,
			String updDate) {
		// Order and misc columns are set only on insert, so update_tasks keeps them.
		ContentValues cv = tasks_values(list, title, subtitle, note, category, priority, dateDue, timeDue, dateAlarm,
				timeAlarm, checked, alarm, updDate);
		cv.put("todo_order", 0);
		cv.put("todo_misc1", "");
		cv.put("todo_misc2", "");
		cv.put("todo_misc3", "");
		insert_row("todo", cv);
	}

	public void update_tasks(int id, String list, String title, String subtitle, String note, String category,
			int priority, String dateDue, String timeDue, String dateAlarm, String timeAlarm, String checked,
			String alarm, String updDate) {
		mDb.update("todo", tasks_values(list, title, subtitle, note, category, priority, dateDue, timeDue, dateAlarm,
				timeAlarm, checked, alarm, updDate), "_id = ?", new String[] { Integer.toString(id) });
	}

	private ContentValues tasks_values(String list, String title, String subtitle, String note, String category,
			int priority, String dateDue, String timeDue, String dateAlarm, String timeAlarm, String checked,
			String alarm, String updDate) {
		ContentValues cv = new ContentValues();
		cv.put("todo_list", vS(list));
		cv.put("todo_title", vS(title));
		cv.put("todo_subtitle", vS(subtitle));
		cv.put("todo_note", vS(note));
		cv.put("todo_category", vS(category));
		cv.put("todo_priority", priority);
		cv.put("todo_datedue", vS(dateDue));
		cv.put("todo_timedue", vS(timeDue));
		cv.put("todo_datealarm", vS(dateAlarm));
		cv.put("todo_timealarm", vS(timeAlarm));
		cv.put("todo_checked", vS(checked));
		cv.put("todo_alarm", vS(alarm));
		cv.put("todo_upd_date", vS(updDate));
		return cv;
	}


	/* ********************************************************************************
	 * Lookup tables, colours, buddies and messages
	 * ********************************************************************************/

	// First column of the first row as int; 0 when there is no row (or a null name was asked for).
	private int lk_int(String sql, String... args) {
		int ret = 0;
		// A null argument returns 0 without running the query, since bind arguments cannot be
		// null.
		if (Arrays.asList(args).contains(null)) return ret;
		Cursor c = mDb.rawQuery(sql, args);
		if (c.moveToFirst()) ret = c.getInt(0);
		c.close();
		return ret;
	}

	// First column of the first row as String; "" when there is no row or it is null.
	private String lk_str(String sql, String... args) {
		String ret = "";
		if (Arrays.asList(args).contains(null)) return ret;
		Cursor c = mDb.rawQuery(sql, args);
		// A null value counts as "" as well.
		if (c.moveToFirst() && !c.isNull(0)) ret = c.getString(0);
		c.close();
		return ret;
	}

	private boolean lk_used(String sql, String... args) {
		return lk_int(sql, args) > 0;
	}

	/**
	 * The number of rows changed, 0 when id matches none.
	 */
	private int lk_update(String table, ContentValues cv, int id) {
		return mDb.update(table, cv, "_id = ?", new String[] { Integer.toString(id) });
	}

	/* ---------- shopping lists (lshop) ---------- */

	/**
	 * Tax rates 1-3 go to lshop_taxrate1-3 and rate 4 to lshop_taxrate0, which is where setup_lshop
	 * reads them back. mcat is a catalog name (setup_lshop) or an id ("0" from main_init); the
	 * price plan is the store id as text, "0" when none.
	 */
	private ContentValues lshop_values(String name, String tax1, String tax2, String tax3, String tax4,
			String mcat, String scard, String priceplan) {
		// mcat is looked up as a catalog name first; when that fails it is read as a number, and
		// "abc" gives 0 through Math.max.
		int vMCAT = lk_int("select _id from lmcat where lmcat_name = ?", mcat);
		if (vMCAT == 0) vMCAT = Math.max(0, rInt(mcat));
		ContentValues cv = new ContentValues();
		cv.put("lshop_name", name);
		cv.put("lshop_taxrate1", tax1);
		cv.put("lshop_taxrate2", tax2);
		cv.put("lshop_taxrate3", tax3);
		cv.put("lshop_taxrate0", tax4);
		cv.put("lshop_mcat", vMCAT);
		cv.put("lshop_scard", scard);
		// An empty plan is stored as "0", which means no store.
		cv.put("lshop_priceplan", priceplan.length() == 0 ? "0" : priceplan);
		return cv;
	}

	public long insert_lshop(String name, String tax1, String tax2, String tax3, String tax4,
			String mcat, String scard, String priceplan) {
		ContentValues cv = lshop_values(name, tax1, tax2, tax3, tax4, mcat, scard, priceplan);
		cv.put("lshop_discount1", 0);
		cv.put("lshop_discount2", 0);
		cv.put("lshop_sortlist", "");
		// -1 when the insert failed; patch_lcats still runs.
		long id = insert_row("lshop", cv);
		// The new list gets its own category sort rows, in the default category order.
		patch_lcats();
		return id;
	}

	public void update_lshop(int id, String name, String tax1, String tax2, String tax3, String tax4,
			String mcat, String scard, String priceplan) {
		lk_update("lshop", lshop_values(name, tax1, tax2, tax3, tax4, mcat, scard, priceplan), id);
	}

	// The list's rows, category sort and aisles go with it.
	public void delete_lshop(String name) {
		// The id is read first, because the lshop row it comes from is deleted last.
		int id = get_shoplist_id(name);
		String[] args = { Integer.toString(id) };
		// Sort rows and aisles are linked by list id, and list rows by name.
		mDb.delete("lcats", "lcats_store = ?", args);
		mDb.delete("laisle", "laisle_shoppinglist = ?", args);
		mDb.delete("shoppinglist", "sl_cart = ?", new String[] { name });
		mDb.delete("lshop", "lshop_name = ?", new String[] { name });
	}

	// After a rename the list's rows and the current-list setting follow the new name.
	public void update_lshop_slist(String oldName, String newName) {
		// An empty old name would match rows with no cart, so it is skipped.
		if (oldName.length() == 0) return;
		mDb.execSQL("update shoppinglist set sl_cart = ? where sl_cart = ?", new Object[] { newName, oldName });
		// The current-list setting changes only when it named the old list.
		mDb.execSQL("update settings set set_var = ? where set_name = 'SHOP_LIST' and set_var = ?",
				new Object[] { newName, oldName });
	}

	public String dbl_lshop_name(int id) {
		return lk_str("select lshop_name from lshop where _id = ?", Integer.toString(id));
	}

	// Store id of the list as text; "0" (no store) when the list is unknown.
	public String dbl_priceplan(String list) {
		// "" from an unknown list becomes "0".
		String plan = lk_str("select lshop_priceplan from lshop where lshop_name = ?", list);
		return plan.length() == 0 ? "0" : plan;
	}

	// Rate n = 1..3 is lshop_taxrate1..3, rate 4 is lshop_taxrate0 (as setup_lshop stores it).
	public String dbl_taxrate(String list, int n) {
		// n = 4 reads lshop_taxrate0 and n = 2 reads lshop_taxrate2.
		String col = "lshop_taxrate" + (n == 4 ? 0 : n);
		return lk_str("select " + col + " from lshop where lshop_name = ?", list);
	}

	public int get_store(String list) {
		// "0" gives 0, and a plan that is not a number gives -1.
		return rInt(dbl_priceplan(list));
	}

	public int get_shoplist_id(String list) {
		// 0 when no list has that name.
		return lk_int("select _id from lshop where lshop_name = ?", list);
	}

	// Store (price plan) of the list, for pricing rows moved onto it.
	public int get_shoplistid(String list) {
		// Same as get_store.
		return get_store(list);
	}

	/* ---------- stores (lstore) ---------- */

	public int dbl_lstore(String storeName) {
		return lk_int("select lstore_id from lstore where lstore_name = ?", storeName);
	}

	/**
	 * Writes store id with its title, then its colours when bfColors is set and any colour is set;
	 * setup_lstore removes the colour row itself for an uncoloured store.
	 */
	public void dbio_lstore(boolean bfColors, int id, String name, int bcolor, int tcolor, int gcolor) {
		ContentValues cv = new ContentValues();
		cv.put("lstore_id", id);
		cv.put("lstore_name", name);
		// REPLACE swaps out any row with that id, so the store is written whether or not it
		// existed.
		mDb.insertWithOnConflict("lstore", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		// When all three colours are 0, any existing colour row is left as it is.
		if (bfColors && (bcolor != 0 || tcolor != 0 || gcolor != 0))
			update_colors(2, id, bcolor, tcolor, gcolor);
	}

	// Puts the store titles on the price titles of a screen; an empty title reads "Store n".
	public void display_store_titles(View root) {
		// Index 0 is skipped; index i is the title of store i.
		for (int i = 1; i < Constants.tvSTORE_TITLES.length; i++) {
			TextView tv = (TextView) root.findViewById(Constants.tvSTORE_TITLES[i]);
			if (tv == null) continue;
			// A blank or missing title reads "Store n".
			String title = lk_str("select lstore_name from lstore where lstore_id = ?", Integer.toString(i)).trim();
			tv.setText(title.length() == 0 ? "Store " + i : title);
		}
	}

	/* ---------- catalogs (lmcat) ---------- */

	public long insert_lmcat(String name, String active, int type) {
		ContentValues cv = new ContentValues();
		cv.put("lmcat_name", name);
		cv.put("lmcat_active", active);
		cv.put("lmcat_type", type);
		cv.put("lmcat_misc1", "");
		cv.put("lmcat_misc2", "");
		return insert_row("lmcat", cv);
	}

	public void update_lmcat(int id, String name, String active, int type) {
		ContentValues cv = new ContentValues();
		cv.put("lmcat_name", name);
		cv.put("lmcat_active", active);
		cv.put("lmcat_type", type);
		lk_update("lmcat", cv, id);
	}

	public String ok_remove_lmcat(int id) {
		String vID = Integer.toString(id);
		// Returns the first table still using it, or "OK" when nothing does.
		if (lk_used("select count(*) from lcat where lcat_mcat = ?", vID)) return "Categories";
		if (lk_used("select count(*) from lshop where lshop_mcat = ?", vID)) return "Shopping Lists";
		return "OK";
	}

	/* ---------- inventory groups (liloc) and locations (lloc) ---------- */

	public long insert_liloc(String name, String active) {
		ContentValues cv = new ContentValues();
		cv.put("liloc_name", name);
		cv.put("liloc_active", active);
		cv.put("liloc_misc1", "");
		cv.put("liloc_misc2", "");
		return insert_row("liloc", cv);
	}

	public void update_liloc(int id, String name, String active) {
		ContentValues cv = new ContentValues();
		cv.put("liloc_name", name);
		cv.put("liloc_active", active);
		lk_update("liloc", cv, id);
	}

	public String ok_remove_liloc(int id) {
		String vID = Integer.toString(id);
		// Checks stock first and then child locations.
		if (lk_used("select count(*) from items where items_iloc = ?", vID)) return "Inventory";
		if (lk_used("select count(*) from lloc where lloc_parent = ?", vID)) return "Locations";
		return "OK";
	}

	public long insert_lloc(String name, int parent) {
		ContentValues cv = new ContentValues();
		cv.put("lloc_name", name);
		cv.put("lloc_parent", parent);
		return insert_row("lloc", cv);
	}

	public void update_lloc(int id, String name, int parent) {
		ContentValues cv = new ContentValues();
		cv.put("lloc_name", name);
		cv.put("lloc_parent", parent);
		lk_update("lloc", cv, id);
	}

	public String ok_remove_lloc(int id) {
		String vID = Integer.toString(id);
		// Stock and product defaults are both checked.
		if (lk_used("select count(*) from items where location = ?", vID)) return "Inventory";
		if (lk_used("select count(*) from products where prod_location = ?", vID)) return "Products";
		return "OK";
	}

	/* ---------- categories (lcat) and their per-list sort (lcats) ---------- */

	/**
	 * type goes to lcat_misc1 (0 category, 1 aisle, 9 misc). Every shopping list gets a sort row
	 * for the new category, so it shows in aisle order and in the sort screens.
	 */
	public long insert_category(String name, String active, int mcat, String order, int type) {
		ContentValues cv = new ContentValues();
		cv.put("lcat_category", name);
		cv.put("lcat_active", active);
		cv.put("lcat_order", order);
		cv.put("lcat_mcat", mcat);
		cv.put("lcat_misc1", Integer.toString(type));
		long id = insert_row("lcat", cv);
		// Gives every list a sort row for the new category.
		patch_lcats();
		return id;
	}

	public void update_lcat(int id, String name, int mcat, String active, String order, int type) {
		ContentValues cv = new ContentValues();
		cv.put("lcat_category", name);
		cv.put("lcat_mcat", mcat);
		cv.put("lcat_active", active);
		cv.put("lcat_order", order);
		cv.put("lcat_misc1", Integer.toString(type));
		lk_update("lcat", cv, id);
	}

	// Removes the category with its sort rows, aisle links and colours; true when it was there.
	public boolean delete_lcat(int id) {
		String[] args = { Integer.toString(id) };
		// Sort rows, aisle links and the type 3 colours are removed before the category itself.
		mDb.delete("lcats", "lcats_link = ?", args);
		mDb.delete("laisle", "laisle_category = ?", args);
		remove_lcolors(3, id);
		return mDb.delete("lcat", "_id = ?", args) > 0;
	}

	public String ok_remove_category(int id) {
		String vID = Integer.toString(id);
		if (lk_used("select count(*) from products where prod_category = ?", vID)) return "Products";
		if (lk_used("select count(*) from coupons where coupons_category = ?", vID)) return "Coupons";
		return "OK";
	}

	public int dbl_category(String name) {
		return lk_int("select _id from lcat where lcat_category = ? order by _id", name);
	}

	public String dbl_category_name(int id) {
		return lk_str("select lcat_category from lcat where _id = ?", Integer.toString(id));
	}

	// Category of an imported line: found by name, or added; 0 for a blank name.
	public int manage_Category(String name, int mcat, int type) {
		// " Dairy " is trimmed to "Dairy", then found or added as active with order "99", in
		// catalog mcat or catalog 1 when mcat is not positive.
		String vNAME = name.trim();
		if (vNAME.length() == 0) return 0;
		int id = dbl_category(vNAME);
		if (id == 0)
			id = (int) insert_category(vNAME, "V", mcat > 0 ? mcat : 1, "99", type);
		return id;
	}

	public int dbl_lcats_id(String catName, int store) {
		// Matched through the category name for one list; 0 when there is no sort row.
		return lk_int("select lcats._id from lcats, lcat where lcat._id = lcats_link "
				+ " and lcat_category = ? and lcats_store = ?", catName, Integer.toString(store));
	}

	public void update_lcats(int id, int store, int order) {
		ContentValues cv = new ContentValues();
		cv.put("lcats_order", order);
		// The store must match as well as the id.
		mDb.update("lcats", cv, "_id = ? and lcats_store = ?",
				new String[] { Integer.toString(id), Integer.toString(store) });
	}

	// Back to the default order (lcat_order) for one list; missing sort rows are added.
	public void reset_categories(int store) {
		// Copies each category's default order into this list's sort rows.
		mDb.execSQL("update lcats set lcats_order = ( select lcat_order from lcat where lcat._id = lcats_link ) "
				+ " where lcats_store = ?", new Object[] { store });
		// Then adds the sort rows the list lacks.
		patch_lcats();
	}

	/* ---------- per-list aisles (laisle) ---------- */

	public void manage_laisle(int slist, int ioid, int lcatId) {
		ContentValues cv = new ContentValues();
		cv.put("laisle_category", lcatId);
		String[] args = { Integer.toString(slist), Integer.toString(ioid) };
		// One aisle row per list and product: updated when there, inserted otherwise.
		if (mDb.update("laisle", cv, "laisle_shoppinglist = ? and laisle_ioid = ?", args) == 0) {
			cv.put("laisle_shoppinglist", slist);
			cv.put("laisle_ioid", ioid);
			cv.put("laisle_misc1", "");
			insert_row("laisle", cv);
		}
	}

	public void remove_laisle(int slist, int ioid) {
		mDb.delete("laisle", "laisle_shoppinglist = ? and laisle_ioid = ?",
				new String[] { Integer.toString(slist), Integer.toString(ioid) });
	}

	/* ---------- packages (lpkg) ---------- */

	public long insert_lpkg(String name, String active) {
		ContentValues cv = new ContentValues();
		cv.put("lpkg_name", name);
		cv.put("lpkg_active", active);
		cv.put("lpkg_misc1", "");
		return insert_row("lpkg", cv);
	}

	public void update_lpkg(int id, String name, String active) {
		ContentValues cv = new ContentValues();
		cv.put("lpkg_name", name);
		cv.put("lpkg_active", active);
		lk_update("lpkg", cv, id);
	}

	public String ok_remove_lpkg(String name) {
		// Products name their package by text, so the name is checked.
		if (lk_used("select count(*) from products where prod_pkg = ?", name)) return "Products";
		return "OK";
	}

	/* ---------- recipe lookups (lrecipe) ---------- */

	public long insert_lrecipe(String type, String name, String active) {
		ContentValues cv = new ContentValues();
		cv.put("lrecipe_type", type);
		cv.put("lrecipe_name", name);
		cv.put("lrecipe_active", active);
		cv.put("lrecipe_misc1", "");
		return insert_row("lrecipe", cv);
	}

	public void update_lrecipe(String type, int id, String name, String active) {
		ContentValues cv = new ContentValues();
		cv.put("lrecipe_type", type);
		cv.put("lrecipe_name", name);
		cv.put("lrecipe_active", active);
		lk_update("lrecipe", cv, id);
	}

	// Recipes keep the lookup's name in the rcph column of its type; units are kept per ingredient.
	public String ok_remove_lrecipe(String type, int id) {
		// Units are checked against ingredients, by the lookup's name.
		String name = lk_str("select lrecipe_name from lrecipe where _id = ?", Integer.toString(id));
		if (type.equals("UNITS"))
			return lk_used("select count(*) from rcpi where rcpi_units = ?", name) ? "Recipe Ingredients" : "OK";
		// Types outside this chain map to "", and the check below is skipped.
		String col = type.equals("MTYPE") ? "rcph_meal_type" : type.equals("CUISINE") ? "rcph_cuisine"
				: type.equals("MAINING") ? "rcph_main_ing" : type.equals("CMETHOD") ? "rcph_cooking_method"
				: type.equals("SOURCE") ? "rcph_source" : "";
		// Only a mapped type with a recipe using the name blocks removal.
		if (col.length() > 0 && lk_used("select count(*) from rcph where " + col + " = ?", name)) return "Recipes";
		return "OK";
	}

	public boolean dbl_lrecipe(String type, String name) {
		return lk_used("select count(*) from lrecipe where lrecipe_type = ? and lrecipe_name = ?", type, name);
	}

	/* ---------- menu lookups (lmenu) ---------- */

	public long insert_lmenu(String type, String name, String sort, String active) {
		ContentValues cv = new ContentValues();
		cv.put("lmenu_type", type);
		cv.put("lmenu_name", name);
		cv.put("lmenu_active", active);
		// The sort goes into lmenu_misc1, the column init_menu_data seeds.
		cv.put("lmenu_misc1", sort);
		return insert_row("lmenu", cv);
	}

	public void update_lmenu(String type, int id, String name, String sort, String active) {
		ContentValues cv = new ContentValues();
		cv.put("lmenu_type", type);
		cv.put("lmenu_name", name);
		cv.put("lmenu_active", active);
		cv.put("lmenu_misc1", sort);
		lk_update("lmenu", cv, id);
	}

	public void update_lmenu_sort(int id, int sort) {
		ContentValues cv = new ContentValues();
		cv.put("lmenu_misc1", sort);
		lk_update("lmenu", cv, id);
	}

	// Meal types are used by weekly-menu meals (wmm_type = lmenu._id); other types by nothing.
	public String ok_remove_lmenu(String type, int id) {
		// Meals store the meal type's id as wmm_type, so the id is compared as text.
		if (type.equals("MTYPE") && lk_used("select count(*) from wmm where wmm_type = ?", Integer.toString(id)))
			return "Menus";
		return "OK";
	}

	/* ---------- note builder (lnotes, lnotesg) ---------- */

	/**
	 * tab 0 writes a note, tab 1 a note group; id 0 adds. A new group gets the next group code.
	 * Returns the row id, 0 when nothing was written.
	 */
	public long manage_Lnotes(int tab, int id, String name, String type, String group, String active,
			String misc1, String misc2) {
		ContentValues cv = new ContentValues();
		String table = tab == 1 ? "lnotesg" : "lnotes";
		if (tab == 1) {
			cv.put("lnotesg_name", name);
			cv.put("lnotesg_active", active);
			// The next code is one more than the highest numeric code: codes "1", "2" and "5" give
			// "6", an empty table gives "1", and an update keeps the group's code.
			if (id == 0)
				cv.put("lnotesg_group", Integer.toString(
						lk_int("select ifnull(max(cast(lnotesg_group as int)), 0) + 1 from lnotesg")));
		} else {
			cv.put("lnotes_name", name);
			cv.put("lnotes_type", type);
			cv.put("lnotes_group", group);
			cv.put("lnotes_active", active);
		}
		// misc1 and misc2 are written only on insert.
		if (id == 0) {
			cv.put(table + "_misc1", misc1);
			cv.put(table + "_misc2", misc2);
			// A failed insert gives -1, which becomes 0.
			return Math.max(0, insert_row(table, cv));
		}
		// The id when a row changed, else 0.
		return lk_update(table, cv, id) > 0 ? id : 0;
	}

	/* ---------- shopping cards (lscard) ---------- */

	// Updates row id when it exists, otherwise adds the card; returns the row id.
	public long manage_lscard(int id, String type, String name, String barcode, String store, String notes,
			String telnum, String active, String misc1) {
		ContentValues cv = new ContentValues();
		cv.put("lscard_type", type);
		cv.put("lscard_name", name);
		cv.put("lscard_barcode", barcode);
		cv.put("lscard_store", store);
		cv.put("lscard_notes", notes);
		cv.put("lscard_telnum", telnum);
		cv.put("lscard_active", active);
		cv.put("lscard_misc1", misc1);
		// A positive id that matches no row also falls through to an insert.
		if (id > 0 && lk_update("lscard", cv, id) > 0) return id;
		return insert_row("lscard", cv);
	}

	// Lists name their card in lshop_scard.
	public String ok_remove_lscard(int id) {
		// Lists name their card by text, so the join compares names.
		if (lk_used("select count(*) from lshop, lscard where lshop_scard = lscard_name and lscard._id = ?",
				Integer.toString(id)))
			return "Shopping Lists";
		return "OK";
	}

	/* ---------- task lists and categories (ltodo) ---------- */

	public long insert_ltasks(String type, String name, String ltype, String active) {
		ContentValues cv = new ContentValues();
		cv.put("ltodo_type", type);
		cv.put("ltodo_name", name);
		cv.put("ltodo_ltype", ltype);
		cv.put("ltodo_active", active);
		cv.put("ltodo_misc1", "");
		return insert_row("ltodo", cv);
	}

	// Tasks name their list and category, so a rename carries over to them.
	public void update_ltasks(String type, int id, String name, String ltype, String active) {
		// The old name is read before the update, for the rename step below.
		String old = lk_str("select ltodo_name from ltodo where _id = ?", Integer.toString(id));
		ContentValues cv = new ContentValues();
		cv.put("ltodo_name", name);
		cv.put("ltodo_ltype", ltype);
		cv.put("ltodo_active", active);
		lk_update("ltodo", cv, id);
		// A rename changes the tasks using the old name; "CAT" types rename task categories, all
		// others task lists.
		if (old.length() > 0 && !old.equals(name)) {
			String col = type.equals("CAT") ? "todo_category" : "todo_list";
			mDb.execSQL("update todo set " + col + " = ? where " + col + " = ?", new Object[] { name, old });
		}
	}

	public String ok_remove_ltasks(String type, String name) {
		String col = type.equals("CAT") ? "todo_category" : "todo_list";
		if (lk_used("select count(*) from todo where " + col + " = ?", name)) return "Tasks";
		return "OK";
	}

	/* ---------- colours (lcolors: 2 store, 3 category, 9 named scheme) ---------- */

	public void save_colors(int type, int link, int bcolor, int tcolor, int gcolor, String name) {
		ContentValues cv = new ContentValues();
		cv.put("lcolors_bcolor", bcolor);
		cv.put("lcolors_tcolor", tcolor);
		cv.put("lcolors_gcolor", gcolor);
		// A scheme is matched by type and name; link is written only when a row is inserted.
		if (mDb.update("lcolors", cv, "lcolors_type = ? and lcolors_misc1 = ?",
				new String[] { Integer.toString(type), name }) == 0) {
			cv.put("lcolors_type", type);
			cv.put("lcolors_link", link);
			cv.put("lcolors_misc1", name);
			insert_row("lcolors", cv);
		}
	}

	public void remove_lcolors(int type, int link) {
		mDb.delete("lcolors", "lcolors_type = ? and lcolors_link = ?",
				new String[] { Integer.toString(type), Integer.toString(link) });
	}

	public int[] dbio_getCatColors(String categoryName) {
		// An unknown category gives id 0, which matches no colour row in the usual case, so the
		// result is {0,0,0}.
		return getColors(3, dbl_category(categoryName));
	}

	public int[] dbio_getStoreColors(String storeName) {
		return getColors(2, dbl_lstore(storeName));
	}

	// A list takes its store's colours; the list picker shows names as "(checked/total) name".
	public int[] dbio_getShopColors(String listName) {
		// "(3/10) Weekly" becomes "Weekly" before the lookup.
		String name = listName.replaceFirst("^\\(\\d+/\\d+\\) ", "");
		// The list's colours are its price plan store's colours.
		return getColors(2, get_store(name));
	}

	/* ---------- buddies and own profile (buddy: active 'B' = profile, "true" = active buddy) ---------- */

	public void dbio_buddy(String mode, int id, String custid, String passwd, String name, String alias,
			String email, String usesns, String active, String zip, String yob, String gender) {
		ContentValues cv = new ContentValues();
		cv.put("buddy_custid", custid);
		cv.put("buddy_passwd", passwd);
		cv.put("buddy_name", name);
		cv.put("buddy_alias", alias);
		cv.put("buddy_email", email);
		cv.put("buddy_usesns", usesns);
		cv.put("buddy_active", active);
		cv.put("buddy_zip", zip);
		cv.put("buddy_yob", yob);
		cv.put("buddy_gender", gender);
		// Only the exact mode "UPDATE" updates; any other mode inserts.
		if (mode.equals("UPDATE"))
			lk_update("buddy", cv, id);
		else
			insert_row("buddy", cv);
	}

	public void activate_buddy(int id, String status) {
		ContentValues cv = new ContentValues();
		cv.put("buddy_active", status);
		lk_update("buddy", cv, id);
	}

	// Makes buddy id the one active buddy; the own profile ('B') is left alone.
	public void active_buddy(int id) {
		// Every other active buddy becomes "false", and rows marked 'B' are not touched.
		mDb.execSQL("update buddy set buddy_active = 'false' where buddy_active = 'true' and _id != ?",
				new Object[] { id });
		activate_buddy(id, "true");
	}

	/**
	 * All columns of the own profile (own) or of the active buddy, in table order: 1 custid,
	 * 2 passwd, 3 name, 4 alias, 5 email ... 8 zip. Callers take a longer array as "found" (own:
	 * more than 5, buddy: more than 4) and still read the first fields, so none found gives 5 or 4
	 * blanks.
	 */
	public String[] db_get_profile(boolean own) {
		Cursor c = mDb.rawQuery("select * from buddy where buddy_active = ? order by _id",
				new String[] { own ? "B" : "true" });
		String[] ret = new String[own ? 5 : 4];
		Arrays.fill(ret, "");
		// With no match, the default blanks are returned.
		if (c.moveToFirst()) {
			ret = new String[c.getColumnCount()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = c.isNull(i) ? "" : c.getString(i);
		}
		c.close();
		return ret;
	}

	// Only the first profile row stays the profile, others become plain buddies; no nulls left.
	public void true_profile() {
		// Every profile row after the lowest _id becomes a plain buddy.
		mDb.execSQL("update buddy set buddy_active = 'false' where buddy_active = 'B' "
				+ " and _id > ( select min(_id) from buddy where buddy_active = 'B' )");
		// Nulls in these three columns become "".
		mDb.execSQL("update buddy set buddy_zip = ifnull(buddy_zip, ''), buddy_yob = ifnull(buddy_yob, ''), "
				+ " buddy_gender = ifnull(buddy_gender, '')");
	}

	/* ---------- system messages (mess) ---------- */

	/**
	 * Adds (id <= 0) or replaces a message from the server. The title is also its list name, the text
	 * is the page shown for it (mess_url); a changed message is unread again.
	 */
	public void manage_mess(int id, String type, String text, String dateIn, String title, String active) {
		ContentValues cv = new ContentValues();
		cv.put("mess_type", type);
		cv.put("mess_name", title);
		cv.put("mess_title", title);
		cv.put("mess_date_in", dateIn);
		cv.put("mess_short", text);
		cv.put("mess_url", text);
		cv.put("mess_read", "");
		cv.put("mess_active", active);
		// An update clears mess_read, so a changed message shows as unread.
		if (id > 0 && lk_update("mess", cv, id) > 0) return;
		// Columns the server does not send start out blank on insert.
		cv.put("mess_id", 0);
		cv.put("mess_date_exp", "");
		cv.put("mess_full", "");
		cv.put("mess_misc1", "");
		insert_row("mess", cv);
	}
}
