/*
 * Runs as a splash-screen activity that brings the app's SQLite data up to the level in
 * myjdb.PATCH_LEVEL and then hands off to the main_loguser screen. onCreate reads the stored PATCH
 * setting. When it is below the target, a backup_card screen is started first and its result
 * resumes the flow in onActivityResult; otherwise the update starts at once. run_update shows a
 * progress dialog and runs run_update_pt2 on a new thread, which repairs tables and indexes,
 * applies in ascending order each patch rung whose threshold is above the stored level, and writes
 * the target level back. All steps share the static mDbHelper, the bfProKey flag and the pbMess,
 * counter and pbincrement progress state, which a Handler pushes to the dialog.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

public class main_update extends Activity
{
	/**
	 * Shared helper behind every database call in this class. It is opened once in onCreate before
	 * any step uses it, and being public and static, other classes can reach the same reference.
	 */
	public static myjdb mDbHelper;
	/**
	 * Set from the Debug setting in initiateRun; only logit reads it.
	 */
	boolean bfDEBUG = false;

	/**
	 * Request code for main_loguser; when its result arrives, onActivityResult finishes this
	 * activity.
	 */
	private final int ME_EXIT = 11;
	/**
	 * Request code for backup_card; its result resumes the update by calling run_update.
	 */
	private final int ME_CARD_RESULT = 15;		
	/**
	 * Built in initiateRun, shown in run_update and dismissed at the end of run_update_pt2;
	 * between those points only progressHandler changes its bar and text.
	 */
	private ProgressDialog pbdialog;
	/**
	 * Read at the start of run_update_pt2, before patch_settings and run_patch9_01 decide whether
	 * to add their extra settings.
	 */
	private boolean bfProKey = false;
	/**
	 * Grows by one on every updcounter call, and the whole current value is added to the bar each
	 * time a progress message is handled, so later steps move the bar further than early ones.
	 */
	private int pbincrement = 0;
	/**
	 * Counts addToCounter calls; only its remainder against MOD is used.
	 */
	private int counter = 0;
	/**
	 * Every MOD-th addToCounter call sends a progress update. run_patch4 and run_patch6 change it
	 * and nothing sets it back, so later rungs keep the last value set.
	 */
	private int MOD = 5;
	/**
	 * Holds the stored PATCH text only briefly in onCreate; after that it holds myjdb.PATCH_LEVEL
	 * as text, which run_update_pt2 writes back as the new stored level.
	 */
	private String PatchLevel = "";
	/**
	 * Level the database was at when the activity started. Every rung of the patch ladder is
	 * tested against this same value, since nothing in the run updates it.
	 */
	private double PatchCurrent = 0;
	private double PatchLevelI  = 0;
	/**
	 * Progress caption. The Handler reads it when it handles a message, so the text shown is
	 * whatever was last assigned at that moment, which may be newer than the step that sent the
	 * message.
	 */
	private static String pbMess = "";
	private findHelperGetString finder = new findHelperGetString();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		// The helper is fetched with the application context and opened before any setting is read
		// below.
		mDbHelper = myjdb.getInstance( getApplicationContext() );
		mDbHelper.open();
		// pop_settings returns the stored level as text and rDouble turns it into the number the
		// ladder compares.
		PatchLevel = mDbHelper.pop_settings("PATCH", "S");
		PatchCurrent = mDbHelper.rDouble( PatchLevel);
		// From here on PatchLevel holds the target level as text, not the stored value.
		PatchLevel = Double.toString( myjdb.PATCH_LEVEL );

		initiateRun();
	}

	private void initiateRun()
	{
		// Must run after mDbHelper.open in onCreate; it fixes whether logit writes anything for
		// the rest of the run.
		bfDEBUG = mDbHelper.isset_settings( "Debug", "C");
		
		// The dialog is only configured here and shown later by run_update. Progress runs from 0
		// to a maximum of 100, and setCancelable(true) lets the back key dismiss it.
		pbdialog = new ProgressDialog( this );
		pbdialog.setCancelable( true );
		pbdialog.setMessage("Updating System...");
		pbdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pbdialog.setProgress(0);
		pbdialog.setMax(100);

		
		start_routine();
	}

	private void start_routine()
	{
		
		// This first update runs on the main thread, so its message is handled only after
		// pbincrement has already become 1, and the bar starts at 1.
		pbMess = "Creating recovery backup.";
		updcounter();
		// The yyMMdd date text becomes part of the backup name below.
		String sDate = mDbHelper.get_date("yyMMdd");
		logit( "backup to card" );
		String DBName =  "sys_" + sDate + ".itemsDB";
		// The backup runs only when the stored level is below the target. Equal levels go straight
		// to run_update, and so does a stored level above the target.
		if( PatchCurrent < myjdb.PATCH_LEVEL ){
			// Name is sys_, then the stored level as Double.toString writes it, then the date; a
			// database at 12.07 backs up as sys_12.07_ followed by the yyMMdd text.
			String bkup = "sys_" + Double.toString( PatchCurrent) + "_" + sDate;
			Intent intent = new Intent(this, backup_card.class );
			intent.putExtra("NAME", bkup );
			intent.putExtra("run_mode", 1 );
			// The update does not continue here; it resumes only when backup_card returns and
			// onActivityResult sees ME_CARD_RESULT.
			startActivityForResult( intent, ME_CARD_RESULT );			
		}
	    else {
			run_update();
	    }
		
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Dispatch uses only the request code. resultCode and data are not read, so the update
		// goes on whatever result the backup screen returned.
		switch( requestCode )
		{
		case ME_EXIT:
			exit_module();
			break;
			
		case ME_CARD_RESULT:
			pbMess = "Recovery backup complete.";
			addToCounter();
			updcounter();
			logit( "backup to card end" );
			run_update();
			break;
		}
	}
	
	private void run_update()
	{		
		// Shown on the main thread before the worker starts, so the first progress messages find
		// the dialog visible.
		pbdialog.show();
		
		// All database work runs on a plain Thread so the main thread stays free; progress reaches
		// the dialog only through progressHandler messages.
		new Thread(){
			public void run(){
				run_update_pt2();
			};
		}.start();
	}
	
	private void run_update_pt2()
	{
		// Read before true_tables so patch_settings and run_patch9_01 see the flag.
		bfProKey = mDbHelper.isset_settings("PROKEY", "S" );     // pro key set

		addToCounter();
		updcounter();
		
		// Any difference from the target, above or below, runs true_tables and patch_settings.
		// Equal levels skip every database change here and go straight to the user-id screen.
		if( PatchCurrent != myjdb.PATCH_LEVEL ){
			true_tables();
			patch_settings();
			// Rungs run in ascending order and each compares the level read at startup, so every
			// rung whose threshold is above it runs. A database at 9.33 skips the twelve rungs up
			// to run_patch9_01 and runs the seven from run_patch9_03 to run_patch15_00. The
			// threshold, not the method name, decides: run_patch7_6 runs below 7.82.
			if( PatchCurrent < 5.0 )   run_patch4();
			if( PatchCurrent < 6.0 )   run_patch5();
			if( PatchCurrent < 7.0 )   run_patch6();
			if( PatchCurrent < 7.5 )   run_patch7();
			if( PatchCurrent < 7.82 )  run_patch7_6();
			if( PatchCurrent < 7.83 )  run_patch7_61();
			if( PatchCurrent < 7.84 )  run_patch7_8();
			if( PatchCurrent < 7.91 )  run_patch7_9();
			if( PatchCurrent < 8.05 )  run_patch8_01();
			if( PatchCurrent < 8.06 )  run_patch8_02();
			if( PatchCurrent < 8.1 )   run_patch8_10();
			if( PatchCurrent < 9.33 )   run_patch9_01();
			if( PatchCurrent < 9.35 )   run_patch9_03();
			if( PatchCurrent < 11.04 )   run_patch11_00();
			if( PatchCurrent < 12.06 )   run_patch12_00();  
			if( PatchCurrent < 12.07 )   run_patch12_07();  
			if( PatchCurrent < 13.13 )   run_patch13_00();  
			if( PatchCurrent < 14.06 )   run_patch14_00();
			if( PatchCurrent < 15.92 )   run_patch15_00();
			// Written only after every rung has run, so a run that stops earlier leaves the stored
			// level below the target and the rungs are applied again on the next start.
			mDbHelper.put_settings("PATCH", PatchLevel, "S" );
		}

		// Starts main_loguser for ME_EXIT; the dialog is dismissed and exit_module is called
		// straight after, without waiting for that screen.
		log_user_id();

		pbdialog.dismiss();
		exit_module();
	}
	
	private void true_tables()
	{
		pbMess = "True tables...";
		addToCounter();
		updcounter();
		logit( "true tables" );
		// Each create uses if not exists, so on a database that already has these tables they and
		// their rows are left as they are.
		mDbHelper.run_convert( "create table if not exists lcolors (  _id integer primary key autoincrement,  lcolors_type int,  lcolors_link int,  lcolors_bcolor int,  lcolors_tcolor int,  lcolors_gcolor int,  lcolors_misc1 int,  lcolors_misc2 int )" );
		mDbHelper.run_convert( "create table if not exists lmenu (  _id integer primary key autoincrement,  lmenu_type text secondary key,  lmenu_name text secondary key,  lmenu_active text not null, lmenu_misc1 text)");
		mDbHelper.run_convert( "create table if not exists t_coupon (  t_coupon_ioid int  );" );
		mDbHelper.run_convert( "create table if not exists lscard (  _id integer primary key autoincrement,  lscard_type text not null,  lscard_name text not null,  lscard_barcode text not null,  lscard_store text not null,  lscard_notes text not null,  lscard_telnum text not null,  lscard_active text not null,  lscard_misc1 text)" );
		mDbHelper.run_convert(" create table if not exists laisle (_id integer primary key autoincrement, laisle_shoppinglist int not null," + 
	            "laisle_ioid int not null," +
	            "laisle_category int not null," +
				"laisle_misc1 text);");
		
		// The sqlite_master query matches only when the table's stored create statement contains
		// the column name, which is how this class tests for a column; % matches any run of
		// characters.
		if( !mDbHelper.field_exists( "select * from sqlite_master where name = 'items' and sql like '%items_date_updated%' " ) ){
			addToCounter();
			updcounter();
			mDbHelper.true_items_updated();
		}	
		
		addToCounter();
		updcounter();
		logit( "true tables 2" );
		// Runs before the index and picture steps below; it may rename and rebuild the products
		// table.
		true_products_table();
		
		if( !mDbHelper.field_exists_name("lshop", "lshop_taxrate0") ){
			convert_lshop();
		}
		
		// hist is rebuilt when its create statement lacks hist_type. The new table has 11 columns,
		// and select *, '', '' copies every old column plus two blanks, so the copy lines up only
		// when the renamed t_hist has 9 columns.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'hist' and sql like '%hist_type%' " ) ){
			// A t_hist left from an earlier run is dropped first so the rename below does not
			// collide with it.
			mDbHelper.dbio_raw( "drop table if exists t_hist " );		
			mDbHelper.dbio_raw( "alter table hist rename to t_hist" );
			
			mDbHelper.dbio_raw( "create table if not exists hist (  _id integer primary key autoincrement,  hist_ioid integer not null,  hist_slist integer not null,  hist_store integer not null,  hist_date date not null,  hist_quantity double not null,  hist_price  double not null,  hist_type text not null, hist_recipe text not null, hist_misc1 text not null, hist_misc2 text not null )" );
			mDbHelper.dbio_raw( "insert into hist select *, '', '' from t_hist" );
			// items_idx1 is dropped and created again on items(io_id), so afterwards it covers
			// that column whatever it covered before.
			mDbHelper.dbio_raw("drop index items_idx1");
			mDbHelper.dbio_raw("create index if not exists items_idx1 on items( io_id )");
		}
		
		// Converts the old N value of this M-typed setting to 0; a missing setting, which comes
		// back as null, or any other value is left unchanged.
		String cc = mDbHelper.pop_settings("Use External Scanner", "M");
		if( cc != null ){
			if( cc.equals("N") )
			   mDbHelper.put_settings("Use External Scanner", "0", "M" );
		}

		addToCounter();
		updcounter();
		logit( "true tables 3" );
		
		// lnotes is created and seeded by init_lnotes only when its create statement lacks
		// lnotes_name, so the seed rows are added once.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'lnotes' and sql like '%lnotes_name%' " ) ){
			mDbHelper.dbio_raw( "create table if not exists lnotes(  _id integer primary key autoincrement,  lnotes_name text secondary key,  lnotes_type text not null,  lnotes_group text not null,  lnotes_active text not null, lnotes_misc1 text not null, lnotes_misc2 text not null)" );
			mDbHelper.init_lnotes();
		}
		
		// The four recipe columns are added one alter at a time. The two updates then copy
		// rcph_misc1 into rcph_quick_meal and rcph_misc2 into rcph_how_created, touching only rows
		// where the new column is still null.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'rcph' and sql like '%rcph_cooking_method%' " ) ){
			String[] sCols = { " rcph_quick_meal text", " rcph_how_created text", " rcph_cooking_method text", " rcph_source text" };
			addToCounter();
			updcounter();	
			for( String line: sCols)
			    mDbHelper.dbio_raw( "alter table rcph add " + line );
			
			mDbHelper.run_convert("update rcph set rcph_quick_meal = rcph_misc1 where rcph_quick_meal is null" );
			mDbHelper.run_convert("update rcph set rcph_how_created = rcph_misc2 where rcph_how_created is null" );
		}
		

		pbMess = "True tables pt2...";
		logit( "true tables 4" );
		// The helper's own true_tables and true_products, then run_index, run after the schema
		// fixes above.
		mDbHelper.true_tables();
		addToCounter();
		updcounter();
		pbMess = "True product prices...";
		logit( "true tables 5" );
		mDbHelper.true_products();
		logit( "true tables 5" );		
		pbMess = "End True tables";
		addToCounter();
		updcounter();
		run_index();		
		
		pbMess = "True Pictures...";
		addToCounter();
		updcounter();
		// truePictures is started with startActivity, not for a result, so this method returns
		// without waiting for it. The extras give it the folder, the jpg extension, the pro prefix
		// and a FROM value of 199.
		Intent intent = new Intent(this, truePictures.class );
		String[] cPre = { "pro" };
		String[] cExt = { "jpg" };
		intent.putExtra("DIR", "GTRACKER/PICS" );
		intent.putExtra("EXT", cExt );
		intent.putExtra("PRE", cPre );
		intent.putExtra("FROM", 199 );
		startActivity( intent );

	}
	
	/**
	 * Each create uses if not exists on the index name, so an index already present under that
	 * name is left as it is, even when its columns differ from the ones listed here. Every unique
	 * index includes _id, the table's integer primary key, so its key pairs are always distinct
	 * and creating it cannot fail on duplicate values.
	 */
	public void run_index()
	{
		mDbHelper.run_convert( "create index if not exists prod_idx1 on products( prod_category, _id )" );
		mDbHelper.run_convert( "create index if not exists pr_idx1 on prices( pr_link, _id )" );
		mDbHelper.run_convert( "create index if not exists sl_cart_idx1 on shoppinglist( sl_io_id, _id );" );
		mDbHelper.run_convert( "create index if not exists items_idx1 on items( io_id )" );
		mDbHelper.run_convert( "create index if not exists lcats_idx1 on lcats( lcats_link, _id );" );
		mDbHelper.run_convert( "create unique index if not exists lcats_idx1 on lcats( lcats_store, _id  )" );
		mDbHelper.run_convert( "create unique index if not exists liloc_idx1 on liloc( liloc_name )" );		
		mDbHelper.run_convert( "create index if not exists nut_idx1 on nutrition( nut_table, nut_link, _id )" );
		mDbHelper.run_convert( "create index if not exists t_coupon_idx1 on t_coupon( t_coupon_ioid  )" );
		mDbHelper.run_convert( "create unique index if not exists shop_idx1 on shoppinglist( sl_io_id, _id  )" );
		mDbHelper.run_convert( "create unique index if not exists shop_idx2 on shoppinglist( sl_crossed, _id  )" );
		mDbHelper.run_convert( "create unique index if not exists lcat_idx1 on lcat( lcat_mcat, _id  )" );
		mDbHelper.run_convert( "create index if not exists lcolors_idx1 on lcolors( lcolors_type, lcolors_link )" );
		mDbHelper.run_convert( "create unique index if not exists wmd_idx1 on wmd( wmd_wmh_link, _id )" );
	}
	
	public void run_patch15_00()
	{
		pbMess = "Update to Patch 15_00";
		addToCounter();
		updcounter();

		// rcpi_type is copied into rcpi_prod_name only when no row already holds V there; the
		// later update then marks with V every rcpi row that has an rcpil link.
		if( mDbHelper.dbio_count( "rcpi", " rcpi_prod_name = 'V'" ) == 0 )
		   mDbHelper.run_convert("update rcpi set rcpi_prod_name = rcpi_type" );		
		
		// Gluten-free G markers are cleared when every product has one, or when there are more
		// than 100 products and fewer than 100 lack it. With 250 products and 160 marked, 160 >
		// 150 and all are cleared; with 80 products and 79 marked, neither test holds and they
		// stay.
		int pall = mDbHelper.dbio_rcount("select count(*) from products");	    
	    int pgf = mDbHelper.dbio_rcount("select count(*) from products where prod_gluten_free = 'G'");	    
		if( (pall == pgf) ||
		    ((pall > 100) && (pgf > (pall - 100 ) ) ) )
		    mDbHelper.run_convert("update products set prod_gluten_free = '' where prod_gluten_free = 'G'" );		
	    
		// Null or blank lshop_misc1 becomes V; other values are kept.
		mDbHelper.run_convert("update lshop set lshop_misc1 = 'V' where lshop_misc1 is null  or lshop_misc1 = '' " );
		mDbHelper.run_convert("update rcpi set rcpi_prod_name = 'V' where exists ( select * from rcpil where rcpi._id = rcpil_link)" );
		
		mDbHelper.add_settings2("Display Categories on Start", "N", "C", "Configures Shop screen to automatically display Category headers when screen is first entered.", "Shop Tab Settings", "100101");
		
	}
	
	public void run_patch14_00()
	{
		// Only sets the caption, which the next rung replaces before any progress message is sent;
		// no data changes at this rung.
		pbMess = "Update to Patch 14";
	}
	
	public void run_patch13_00()
	{
		pbMess = "Apply Patch 13";
		addToCounter();
		updcounter();		
		// Drops leftover copy tables; t_products2 is the name true_products_table gives products
		// before rebuilding it.
		mDbHelper.run_convert("drop table if exists settings2");
		mDbHelper.run_convert("drop table if exists t_products");
		mDbHelper.run_convert("drop table if exists t_products2");
		
		
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'settings' and sql like 'Interface Settings'") ){
			// Interface Settings is added with 0 and raised to 2 when the tabbed-interface
			// checkbox is set; that old setting then becomes type M and the flat-look one type X.
			mDbHelper.add_settings2("Interface Settings", "0",    "M", "Configures system for main interface.", "Novice / Advanced Settings", "101101");
			if( mDbHelper.isset_settings( "Set Tabbed Interface On", "C" ) )
				mDbHelper.run_convert( "update settings set set_var = 2  where set_name = 'Interface Settings'" );
			
			mDbHelper.run_convert( "update settings set set_use = 'M'  where set_name in ('Set Tabbed Interface On')" );
			mDbHelper.run_convert( "update settings set set_use = 'X'  where set_name in (\"Set Colors to Flat look!\")" );
					
		}
		// A Default Tax Rate of 5 becomes 1; any other value stays.
		mDbHelper.run_convert( "update settings set set_var = '1' where set_name = 'Default Tax Rate' and set_var = '5'" );
						
		// The unique index on liloc_name is created before the rename and insert that follow, so
		// neither statement can leave two liloc rows with the same name.
		mDbHelper.run_convert( "create unique index if not exists liloc_idx1 on liloc( liloc_name )" );		
		mDbHelper.run_convert("update liloc set liloc_name = 'All' where liloc_name = 'GENERAL'");				
		mDbHelper.run_convert("insert into liloc values ( 1, 'All', 'V', '', '')" );
		// Order matters: V becomes 0 first, then every value other than 0 and 1 becomes 2. Run the
		// other way round, V would end up as 2.
		mDbHelper.run_convert("update settings set set_var = '0' where set_name = 'Set Caps for Product entry' and set_var = 'V'" );
		mDbHelper.run_convert("update settings set set_var = '2' where set_name = 'Set Caps for Product entry' and set_var not in ('0', '1') " );

		mDbHelper.init_messages();
		


		// The description update selects the setting by its new name, so it has to follow this
		// rename.
		mDbHelper.run_convert("update settings set set_name = 'Tap Quantity to deduct from list.' where set_name = 'Click Checkbox Only'" );
		mDbHelper.run_convert("update settings set set_desc = 'Configures row action when tapped.  If checked, only checkbox checks items.' where set_name = 'Tap Quantity to deduct from list.'" );
		mDbHelper.run_convert("update settings set set_name = 'Tap Quantity to deduct from Inventory' where set_name = 'Tap Quantity to deduct'" );
		mDbHelper.run_convert("delete from settings where set_name = \"Display Prices (UnitCost) in Ascending Order\"" );
		mDbHelper.run_convert("delete from settings where set_name = \"Lock main screens in Portrait mode\"" );
		mDbHelper.run_convert("delete from settings where set_name = \"Set Colors to Flat look!\"" );
		mDbHelper.run_convert("delete from settings where set_name = \"Turn debugging on\"" );

		mDbHelper.run_convert("update settings set set_group = 'Shop Tab Settings' where set_name = 'Display Search when Shop screen opens.'" );
		
		pbMess = "Patch 13 installed!";		

		addToCounter();
		updcounter();		
	}

	public void run_patch12_07()
	{
		
		// A General row is added only when no lmcat row has _id 1; passing null for _id lets
		// SQLite assign the next id.
		if( !mDbHelper.value_exists("lmcat", "lmcat._id = 1") )
		   mDbHelper.dbio_raw( "insert into lmcat values( null, 'General', 'V', '', '', '0')" );
	}
	   
	public void run_patch12_00()
	{
		
		mDbHelper.run_convert( "create table if not exists  rcphc  ( _id integer primary key autoincrement,rcphc_master integer not null, rcphc_child integer not null, rcphc_order integer not null,rcphc_misc1 text not null);" );
        mDbHelper.true_items_updated();
		// Removes shopping-list rows whose sl_cart is empty.
		mDbHelper.dbio_raw( " delete from shoppinglist where sl_cart = '' " );
		
		mDbHelper.run_convert("update settings set set_name = 'Display Prices', set_desc = \"Configures Shop screens to display product prices under products.\" where set_name = \"Display Item Prices\"");

		// liloc and its All row with _id 1 are created only when field_exists_name does not report
		// liloc_name.
		if( !mDbHelper.field_exists_name("liloc", "liloc_name") ){
			mDbHelper.run_convert( "create table if not exists liloc (  _id integer primary key autoincrement,  liloc_name text secondary key,  liloc_active  text not null, liloc_misc1 text, liloc_misc2 text)" );
			mDbHelper.run_convert("insert into liloc values ( 1, 'All', 'V', '', '')" );		
		}
		

		// Type-1 colors are seeded once from COLOR_BACK, COLOR_TEXT and COLOR_GRAD; rInt turns
		// each stored text into an int before update_colors stores them.
		if( !mDbHelper.value_exists("lcolors", "lcolors_type = 1") ){
			
			int all = mDbHelper.rInt(mDbHelper.pop_settings("COLOR_BACK", "S"));
			int at  = mDbHelper.rInt(mDbHelper.pop_settings("COLOR_TEXT", "S"));			
			int ag  = mDbHelper.rInt(mDbHelper.pop_settings("COLOR_GRAD", "S"));

			mDbHelper.update_colors( 1, 1, all, at, ag );

		}		
		
		// Type-3 rows are copied once from lcatc, one per lcatc row, with lcatc_id as the link and
		// blank misc values.
		if( !mDbHelper.value_exists("lcolors", "lcolors_type = 3") ){
			mDbHelper.run_convert( "insert into lcolors select null, 3, lcatc_id,  lcatc_bcolor, lcatc_tcolor, lcatc_gcolor, '', '' from lcatc" );
		}

	}
    
	public void run_patch11_00()
	{
		// items_iloc is added and set to 1 where it is null or 0, which is the _id of the All row
		// inserted into liloc below.
		mDbHelper.run_convert( "alter table items add items_iloc int" );
		mDbHelper.run_convert("update items set items_iloc = 1 where items_iloc is null or items_iloc = 0");
		
		mDbHelper.run_convert( "create table if not exists liloc (  _id integer primary key autoincrement,  liloc_name text secondary key,  liloc_active  text not null, liloc_misc1 text, liloc_misc2 text)" );
		mDbHelper.run_convert("insert into liloc values ( 1, 'All', 'V', '', '')" );
		
		mDbHelper.run_convert( "create table if not exists public_rcph_list ( _id integer primary key autoincrement,  public_rcph_list_id integer not null,  public_rcph_list_user_id integer not null,  public_rcph_list_recid integer not null,  public_rcph_list_name text not null,  public_rcph_list_desc text not null,  public_rcph_list_summary text not null,  public_rcph_list_meal_type text not null,  public_rcph_list_cuisine text not null,  public_rcph_list_main_ing text not null,  public_rcph_list_date text not null,  public_rcph_list_misc1 text not null )" );
	    mDbHelper.run_convert( "create table if not exists nutrition ( _id integer primary key autoincrement,  nut_table text not null, nut_link int not null,  nut_serving_size text, nut_calories decimal, nut_fat_calories decimal, nut_total_fat decimal, nut_saturated_fat decimal, nut_cholesterol decimal, nut_sodium decimal, nut_total_carbs decimal, nut_fiber decimal, nut_sugars decimal, nut_protein decimal, nut_gluten_free text, nut_ww_points text, nut_diabetic_ex text, nut_potassium text, nut_misc1 text, nut_misc2 text, nut_misc3 text);" );
		mDbHelper.run_convert( "create index if not exists nut_idx1 on nutrition( nut_table, nut_link, _id )" );
		    // These six columns are already in the create statement above, so the alters add
		    // something only to a nutrition table made before those columns existed.
		    mDbHelper.run_convert( "alter table nutrition add nut_ww_points text" );
		    mDbHelper.run_convert( "alter table nutrition add nut_diabetic_ex text" );
		    mDbHelper.run_convert( "alter table nutrition add nut_potassium text" );
		    mDbHelper.run_convert( "alter table nutrition add nut_misc1 text" );
		    mDbHelper.run_convert( "alter table nutrition add nut_misc2 text" );
		    mDbHelper.run_convert( "alter table nutrition add nut_misc3 text" );

		mDbHelper.run_convert( "create index if not exists sl_cart_idx1 on shoppinglist( sl_io_id, _id );" );
		mDbHelper.run_convert( "create index if not exists pr_idx1 on prices( pr_link, _id )" );
		mDbHelper.run_convert( "create index if not exists items_idx1 on items( io_id )" );
		mDbHelper.run_convert( "create index if not exists nut_idx1 on nutrition( nut_table, nut_link, _id )" );
		mDbHelper.run_convert( "create index if not exists lcats_idx1 on lcats( lcats_link, _id );" );
		mDbHelper.run_convert( "create index if not exists prod_idx1 on products( prod_category, _id )" );

		mDbHelper.run_convert( "create table if not exists t_coupon (  t_coupon_ioid int  );" );
	}
	   
	/**
	 * Empty; the 9.35 rung changes nothing.
	 */
	public void run_patch9_03()
	{
		
	   
	}

	public void run_patch9_01()
	{
		// Moves settings between sort codes; the third update puts every setting whose name
		// contains tax under 100801.
		mDbHelper.dbio_raw("update settings set set_sort = '100101' where set_sort = '100102'" );
		mDbHelper.dbio_raw("update settings set set_sort = '100801' where set_sort = '100802'" );
		mDbHelper.dbio_raw("update settings set set_sort = '100801' where set_name like '%tax%'" );		
		mDbHelper.dbio_raw( "insert into lstore values ( 99, '' )" );

		if( !mDbHelper.field_exists_name("shoppinglist", "sl_deposit") || !mDbHelper.field_exists_name("shoppinglist", "sl_taxable") ||
				mDbHelper.field_exists_name("shoppinglist", "sl_location") || mDbHelper.field_exists_name("shoppinglist", "sl_location") ){
			// convert taxable, deposit, incart
			convert_shoppinglist();
		}
		
		mDbHelper.run_convert("update products set prod_taxable = 4 where prod_taxable = 0 " );

		if( !mDbHelper.field_exists_name("lshop", "lshop_taxrate0") )
		      convert_lshop();

		mDbHelper.run_convert( "create table if not exists lscard (  _id integer primary key autoincrement,  lscard_type text not null,  lscard_name text not null,  lscard_barcode text not null,  lscard_store text not null,  lscard_notes text not null,  lscard_telnum text not null,  lscard_active text not null,  lscard_misc1 text)" );
		mDbHelper.run_convert( "update settings set set_name = 'COLOR_BACK' where set_name = 'COLOR_BG'" );
		// prod_unit is rebuilt in three steps: units containing x are blanked, products that have
		// prices take their largest non-null pr_unit, and whatever is still blank becomes 1. A
		// product with no prices whose unit was 2x ends as 1.
		mDbHelper.run_convert( "update products set prod_unit = '' where prod_unit like '%x%'" );
		mDbHelper.run_convert( "update products set prod_unit = (select max( pr_unit) from prices  where pr_link = products._id  and pr_unit is not null)  where exists ( select pr_link from prices where pr_link = products._id )" );
		mDbHelper.run_convert( "update products set prod_unit = 1 where prod_unit = ''" );
		mDbHelper.run_convert( "update products set prod_primary = 'V' where prod_misc3 = 2" );		
		
		mDbHelper.run_convert(" create table if not exists laisle (_id integer primary key autoincrement, laisle_shoppinglist int not null," + 
	            "laisle_ioid int not null," +
	            "laisle_category int not null," +
				"laisle_misc1 text);");

		// Keeps the first Display Toolbars row the cursor returns and deletes the rest by _id;
		// with rows 4, 9 and 12 returned in that order, 9 and 12 are deleted. The query has no
		// order by, so SQLite decides which row comes first.
		int iCount = 0;
		Cursor cs = mDbHelper.dbio_rselect( "select * from settings where set_name = \"Display Toolbars\"" );		
		if( cs != null ){
		    if(  cs.moveToFirst() == true ){	            
	            do { 
	                iCount++;
	                if( iCount > 1){
	                	int id = cs.getInt( cs.getColumnIndex("_id") );
	                	mDbHelper.run_convert( "delete from settings where _id = " + id );
	                }
	            }
	            while( cs.moveToNext() ); 
	        }
        }
        mDbHelper.close_cursor( cs );
		mDbHelper.add_settings2("Display Toolbars", "0", "M", "Automatically display toolbars when screen opens.", "General Display Settings", "101201");
		mDbHelper.add_settings2("Display Scroll Bars", "V", "C", "Display Scroll Bars when objects scroll.", "General Display Settings", "101201");
		mDbHelper.add_settings2("Ignore case in lists", "V", "C", "When selected, case will be ignored when sorting lists by name.", "General Display Settings", "101201");
		mDbHelper.add_settings2("Allow System Messages from GTracker", "V", "C", "When set, notification of new system messages will be displayed.", "General Settings", "101501");
		mDbHelper.add_settings2("Display Checked Products Color", "0", "M", "Configures color of checked products, or crossoff if selected.", "Shop Tab Settings", "100101");
		mDbHelper.add_settings2("Display Toolbars on Search", "3", "M", "Configures system to display top and bottom toolbars when the Search Toolbar is displayed.", "General Display Settings", "101201");		
		mDbHelper.run_convert("update settings set set_sort = '101201' where set_sort = '101200'" );
 
		if( bfProKey ){	
		   mDbHelper.add_settings2("Set Polling for Shopping Mode", "0", "M", "Configures Shopping Mode list syncing interval.", "General Settings", "101501");	
		   mDbHelper.add_settings2("Setup Toolbar", "0", "M", "Setup Toolbar display.", "General Display Settings", "101201");
		   mDbHelper.add_settings2("Set Message Size to Big", "", "C", "Configures system to display Big messages if set, or normal if not set.", "General Display Settings", "101201");
		   mDbHelper.add_settings2("Automatic Backup Settings", "8", "M", "Configures system to automatically backup database!", "General Settings", "101501");
		}
        // A V value sets Display Checked Products Color to 2 and the old setting stays; any other
        // non-empty value drops the old setting.
        String tc = mDbHelper.pop_settings( "Crossoff Products", "C" );		
		if( tc.length() > 0 ) {              // convert over crossoff product setting
           if( tc.equals("V") ) 
     	      mDbHelper.put_settings( "Display Checked Products Color", "2", "M" );
           else if( tc.length() > 0 ) 
             mDbHelper.drop_settings( "Crossoff Products");				
        }		
				
		// Copies POLLING_RESET's value into Set Import Polling before the next statement deletes
		// it; if POLLING_RESET is absent the subquery yields null.
		mDbHelper.run_convert( "update settings set set_var =  ( select set_var from settings a  where set_name = 'POLLING_RESET' )  where set_name = \"Set Import Polling\"" );
		mDbHelper.run_convert( "delete from settings where set_name = 'POLLING_RESET' " );

		mDbHelper.run_convert( "delete from prices where pr_store < 0" );
		// For stores 1 to 6, priceN takes the lowest pr_price stored for that store, and the
		// exists test leaves products with no price there unchanged. For i = 3, price3 becomes
		// min(pr_price) over rows with pr_store = 3. Each pass counts two progress steps and sends
		// one update.
		for( int i = 1; i < 7; i++){
			addToCounter();
			addToCounter();
			updcounter();
			
			String sS = "price" + i;
			String cSQL = "update products set " + sS + "= ( select min(pr_price) from prices where products._id = pr_link and pr_store = " + i + ") where 1 = 1 and exists ( select pr_price from prices "
			+ " where pr_store = " + i + " and products._id = pr_link )";
			mDbHelper.run_convert( cSQL );			
		}
		mDbHelper.run_convert( "update lshop set lshop_mcat = 1 where lshop_mcat < 1" ); 
		mDbHelper.put_settings( "DISPLAY_TABS", "11111111111111111", "S" );			

	}
	
	public void run_patch8_10()
	{
		mDbHelper.run_convert( "update lcat set lcat_misc1 = 0 where lcat_misc1 = \" \"" );	
	}

	public void run_patch8_02()
	{
		mDbHelper.add_settings2("Set Quantity Display Size", "9.9", "M", "Set width of quantity display", "General Display Settings", "101201");
	}
	
	public void run_patch8_01()
	{
		
		// The old setting is deleted first and added again below with default 0 under Product
		// Entry Settings.
		mDbHelper.run_convert( "delete from settings where set_name = \"Set Default Tax Rate\"" );				
		// Removes the All_Combined store and every shopping-list row filed under it.
		mDbHelper.run_convert( "delete from lshop where lshop_name = 'All_Combined'" );
		mDbHelper.run_convert( "delete from shoppinglist where sl_cart = 'All_Combined'" );
		
		mDbHelper.run_convert("delete from settings where set_name = \"Lock main screens in Portrait mode\"" );
		mDbHelper.add_settings2("Lock Main Screen Orientation", "0", "M", "This option locks primary screens orientation.", "General Display Settings", "101201");
		mDbHelper.add_settings2("Display Pictures", "N", "C", "Display pictures when found.", "General Display Settings", "101201");
		mDbHelper.add_settings2("Set Default Tax Rate", "0", "M", "Configures default tax rate for products.", "Product Entry Settings", "100801");
		
        // Only the C-typed row is deleted, so the add that follows sets the setting up as type M.
        mDbHelper.run_convert( "delete from settings where set_name = \"Display Equivalent Products\" and set_use = \"C\"" );
		mDbHelper.add_settings2("Display Equivalent Products", "0", "M", "Configures how to display equivalent products.", "General Display Settings", "101201");
		
        mDbHelper.run_convert( "update lcat set lcat_mcat = 1 where lcat_mcat is null or lcat_mcat = ''" );

		// lmcat_type is added only when the create statement lacks it, and existing rows get 0.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'lmcat' and sql like '%lmcat_type%' " ) ){
			mDbHelper.run_convert( "alter table lmcat add lmcat_type int" );
			mDbHelper.run_convert( "update lmcat set lmcat_type = 0 where lmcat_type is null" );
		}			
        
		mDbHelper.run_convert( "update lcat set lcat_misc1 = 0 where lcat_misc1 is null or lcat_misc1 = '' ");
		mDbHelper.run_convert( "update products set prod_misc3 = 0 where prod_misc3 is null");
	}
	
	public void run_patch7_9()
	{		
		mDbHelper.run_convert( "create index if not exists pr_idx1 on prices( pr_link, _id )" );
		mDbHelper.add_settings2("Display Nutrition Data", "N", "C", "When selected, nutrition data entry and display will be enabled.", "General Display Settings", "101201");
		
	    mDbHelper.insert_ltasks("LISTS", "Any List", "LIST", "V" );  // add Any list to todo list
	    mDbHelper.run_convert("update todo set todo_list = \"Any List\" where todo_list = \"All\"" );
	    mDbHelper.run_convert("update todo set todo_list = \"Any List\" where todo_list = \"All Lists\"" );
	    mDbHelper.run_convert("update settings set set_var = \"All Lists\" where set_name = \"TODO_LIST\" and set_var like \"All%\" ");		
		
		fix_shoppinglist_prices();		

	}	
	
	public void run_patch7_8()
	{	
		
		mDbHelper.run_convert( "delete from settings where set_name = \"PIC\" or set_name = \"Pic\"" );		
		mDbHelper.run_convert( "delete from settings where set_name = \"Display Pictires\"" );
		mDbHelper.add_settings2("Display Picture Toolbar", "N", "C", "Display Picture Tools.", "General Display Settings", "101201");

			
		// MENU history rows are built only when none exist yet, from wmm rows with wmm_checked
		// 'true' and empty wmm_misc1. The eleven selected values map in order onto hist's eleven
		// columns: wmm_rcph_id as hist_ioid, wmd_rdate as hist_date, rcph_name as hist_recipe and
		// lmenu_name as hist_misc1, with zeros and blanks elsewhere.
		if( !mDbHelper.data_exists( "select * from hist where hist_type = \"MENU\"") ){
		    String cSql = " insert into hist select null, wmm_rcph_id, 0, 0, wmd_rdate, 0, 0, \"MENU\", rcph_name, lmenu_name, '' "+ 
				  " from wmm, wmd, rcph, lmenu where wmm_wmd_link = wmd._id and " +
				  "   wmm_rcph_id = rcph._id and " + 
			      "   wmm_type = lmenu._id  and " +
				  "   wmm_checked = 'true' and " +
			      "   wmm_misc1 = ''";
		    
		     mDbHelper.run_convert(cSql);
		}	   
	}
	/**
	 * Empty; the 7.83 rung changes nothing.
	 */
	public void run_patch7_61()
	{
	}
	
	public void run_patch7_6()
	{
        // Deposit values 1 and 2 are blanked.
        mDbHelper.run_convert( "update shoppinglist set sl_deposit = '' where sl_deposit = '1' or sl_deposit = '2'" );		
		mDbHelper.run_convert( "update products set prod_taxable = 1 where prod_taxable='V' " );
		if( mDbHelper.dbio_rcount("select count(*) from lmenu") == 0 )
		   mDbHelper.init_menu_data();
		mDbHelper.run_convert("update lmenu set lmenu_misc1 = _id  where lmenu_misc1 is null or lmenu_misc1 ='' " );  
		
		// Two-step normalisation. First a product pointing at itself gets 0; then a V product that
		// some non-V product points at gets its own _id back. With product 10 (V, primary 10) and
		// product 11 (empty prod_primary, primary 10), 10 drops to 0 and is restored to 10 because
		// 11 points at it; a V product nobody points at keeps 0.
		mDbHelper.dbio_raw("update products set prod_primary_id = 0 where prod_primary_id = _id");
		mDbHelper.dbio_raw("update products set prod_primary_id = _id where prod_primary = 'V'  and _id in ( select distinct prod_primary_id myid  from products  where prod_primary != 'V'  and prod_primary_id > 0   and prod_primary_id != _id )");
// menu id's for the weekly menu
		mDbHelper.run_convert("update rcph set rcph_misc1 = 'V' where rcph_meal_type like 'Meals For Menus%'" );
		mDbHelper.run_convert("update rcph set rcph_misc1 = '' where rcph_misc1 is null " );
		mDbHelper.drop_settings("Set Tool-Bars On");
		mDbHelper.drop_settings("Use Backup Database Server");
		mDbHelper.add_settings2("Disable Automatic Money Format", "N", "C", "Disable automatic decimal format in Money fields.", "General Display Settings", "101201");
		
		// fix the external scanner
		mDbHelper.dbio_raw( "update settings set set_use = \"M\" where set_name = \"Use External Scanner\"" );
		// N becomes 0 and V becomes 1; other values are left as they are.
		mDbHelper.dbio_raw( "update settings set set_var = 0 where set_name = \"Use External Scanner\" and set_var = \"N\"" );
		mDbHelper.dbio_raw( "update settings set set_var = 1 where set_name = \"Use External Scanner\" and set_var = \"V\"" );
		
		//caps lock
		mDbHelper.dbio_raw( "update settings set set_use = \"M\" where set_name = \"Set Caps for Product entry\"" );
		mDbHelper.dbio_raw( "update settings set set_var = 0 where set_name = \"Set Caps for Product entry\" and set_var = \"\"" );
		mDbHelper.dbio_raw( "update settings set set_var = 1 where set_name = \"Set Caps for Product entry\" and set_var = \"V\"" );		
		
		// An empty brandname is filled with brand and name joined by a space, or with the name
		// alone when brand is empty; the two where clauses split the rows so each is handled by
		// one statement.
		mDbHelper.dbio_raw("update products set prod_brandname = prod_brand || ' ' || prod_name where prod_brandname = '' and prod_brand != ''");
		mDbHelper.dbio_raw("update products set prod_brandname = prod_name where prod_brandname = '' and prod_brand = ''");
	
		// Expiry dates whose third character is a dash, the yy-MM-dd form, get 20 in front and
		// become yyyy-MM-dd.
		mDbHelper.dbio_raw("update coupons set coupons_date_expire = '20' || coupons_date_expire where substr( coupons_date_expire, 3, 1 ) = '-'" );
		mDbHelper.dbio_raw("delete from settings where set_use = 'M' and set_group is null");
		
// repair date
        repair_hist();
	}		
	
	private void repair_hist()
	{		
// history dates stored as M/d/yy are rewritten as yyyy-MM-dd

		mDbHelper.run_convert( "update hist set hist_date = '20'  || substr( hist_date, 5 ) || '-0' || substr( hist_date, 1, 1 )  || '-0' || substr( hist_date, 3, 1 ) where hist_date like '_/_/%' " );

		// MM/d/yy: month from characters 1 and 2, day from character 4 padded with 0, year from
		// character 6 onward.
		mDbHelper.run_convert( "update hist set hist_date = '20'  || substr( hist_date, 6) || '-'  || substr( hist_date, 1,2 )  || '-0' || substr( hist_date, 4, 1 ) where hist_date like '__/_/%' " );
        
	    // M/dd/yy: month from character 1 padded with 0, day from characters 3 and 4, year from
	    // character 6 onward.
	    mDbHelper.run_convert( "update hist set hist_date = '20'  || substr( hist_date, 6) || '-0' || substr( hist_date, 1,1 )  || '-'  || substr( hist_date, 3, 2 ) where hist_date like '_/__/%' " );

	    // MM/dd/yy: month from characters 1 and 2, day from 4 and 5, year from character 7 onward.
	    mDbHelper.run_convert( "update hist set hist_date = '20'  || substr( hist_date, 7) || '-'  || substr( hist_date, 1,2 )  || '-'  || substr( hist_date, 4, 2 ) where hist_date like '__/__/%' " );
	}
	
	private void run_patch4()
	{		
		// Every step sits inside one try, so an SQLException from any of them skips the rest of
		// this rung without a message and the ladder goes on with run_patch5.
		try{
   	        pbMess = "Updating Products...";
   	        // MOD is raised so the many addToCounter calls in these conversions, such as the one
   	        // per setting in convert_settings, send fewer progress messages.
   	        MOD = 7;            		
  	        convert_tables_products();
  	        addToCounter();
    	    pbMess = "Updating Prices...";	
		    pbMess = "Updating Settings...";
		    MOD = 10;
            convert_tables_settings();
            addToCounter();
            MOD = 10;
  	        convert_settings();
    	    pbMess = "Updating Misc...";
            MOD = 10;
        	convert_tables_lshop();
        	addToCounter();
            MOD = 10;
            convert_tables_coupons();
        	addToCounter();        	
            MOD = 10;
            create_mess();
        	addToCounter();
            MOD = 10;
	        create_hist();
        	addToCounter();
            MOD = 10;
	        convert_todo();
        	addToCounter();
            MOD = 10;
 	        convert_hist();
 	        updcounter();
            MOD = 10;
	        add_allstores();
            MOD = 10;
	        upd_shoppinglist();
            mDbHelper.run_convert( "create index if not exists items_idx1 on items( io_id )" );
            
            mDbHelper.run_convert( "create table if not exists couponslink (  _id integer primary key autoincrement,  cpl_cpn_link  int not null,  cpl_sl_link int not null,  cpl_quantity int not null,  cpl_checked text not null,  cpl_misc1 text not null );" );
	        mDbHelper.run_convert( "create table if not exists couponsplink (  _id integer primary key autoincrement,  cplp_cpn_link  int not null,  cplp_pr_link int not null,  cplp_quantity int not null,  cplp_checked text not null,  cplp_misc1 text not null );" );
	        mDbHelper.run_convert( "update products set prod_unit = '1'  where prod_unit like '%X%' or prod_unit is null or prod_unit = 'null'" );
	        mDbHelper.run_convert( " alter table rcpi add rcpi_units text ;" );
	        mDbHelper.init_recipe_data();
	        mDbHelper.init_menu_data();
	        mDbHelper.true_recipe_units();
          	add_settings();
          	mDbHelper.init_ltasks();
            mDbHelper.create_lstore();
        }
        catch (SQLException e){
        }
	}
	
	private void run_patch5()
	{
		try{
     	      mDbHelper.patch_lcats();
              mDbHelper.create_lstore();
              mDbHelper.dbio_raw( "insert into lstore values ( 0, '' )" );
              // The level this step reaches is saved here, in the middle of the ladder, so a run
              // that stops later repeats the remaining steps.
              mDbHelper.put_settings("PATCH", "6.0", "S" );			
              mDbHelper.add_settings2("Disable Swipe Motion", "N", "C", "Disables swipe screen changes in Shop screens.", "Shop Tab Settings", "100102");
              mDbHelper.add_settings2("Inventory Display Reorder", "N", "C", "Display reorder value next to quantity.", "Inventory Settings", "100301");
              mDbHelper.add_settings2("Start menu week on Monday", "N", "C", "Menus start on Monday if checked.", "Weekly Menus/Recipe Settings", "100601" );
		      mDbHelper.add_settings2("Clear Search on Tap", "N", "C", "Configures system to clear the Search box when product selected.", "General Display Settings", "101200" );
   	          // Order matters: every non-V value becomes 0 before V becomes 1. Run the other way
   	          // round, the 1 just written would itself be != V and be reset to 0.
   	          mDbHelper.dbio_raw( "update settings set set_var = 0  where set_name = \"Use External Scanner\" and set_var != \"V\"" );
   	          mDbHelper.dbio_raw( "update settings set set_var = 1  where set_name = \"Use External Scanner\" and set_var = \"V\"" );			
   	          mDbHelper.dbio_raw( "update settings set set_use = \"M\"  where set_name = \"Use External Scanner\"" );			
   	    }
        catch (SQLException e){
        }
    }
	    
	public void run_patch6()
	{
		pbMess = "Updating Primary Products...";	
		// MOD 7 stays in force for every later addToCounter call in this run.
		MOD = 7;		
	    updcounter();
	    mDbHelper.dbio_raw( "create index if not exists sl_cart_idx1 on shoppinglist( sl_io_id, _id );" );
	    mDbHelper.dbio_raw( "create index if not exists lcats_idx1 on lcats( lcats_link, _id );" );
	    mDbHelper.dbio_rcount("select count(*) from settings where set_name = \"Display List in Notification Bar\"" );
	    mDbHelper.add_settings2("Setup Tabs", "N", "M", "Setup top Tabs for Advanced Tabbed Interface.", "General Display Settings", "101201");
	    // The primary-product columns are built only once; a products table whose create statement
	    // already mentions prod_primary_id returns here.
	    if( mDbHelper.field_exists("select * from sqlite_master where name = 'products' and sql like '%prod_primary_id%' " ) )
	        return;
	    patch_primary_id();		
	}
	
	private void patch_primary_id()
	{
		mDbHelper.insert_category( "ZConversion", "V", 1, "99", 0 );
		// The three columns are added and every product starts as its own primary: prod_primary V
		// and prod_primary_id equal to its _id.
		mDbHelper.run_convert("alter table products add prod_generic_name text" );
		mDbHelper.run_convert("alter table products add prod_primary text" );
		mDbHelper.run_convert("alter table products add prod_primary_id integer" );
		mDbHelper.run_convert( "update products set prod_primary = 'V' where prod_primary is null" );
		mDbHelper.run_convert( "update products set prod_primary_id = _id where prod_primary_id is null" );

		mDbHelper.run_convert( "create temp table pri ( pri_name text )" );
		mDbHelper.run_convert( "insert into pri select distinct prod_generic_name from products where prod_generic_name != '' " );

		// For each distinct non-empty generic name, the product whose name equals it becomes
		// primary for the group. With generic name Milk, product 5 named Milk and products 8 and 9
		// named otherwise but with generic name Milk, 8 and 9 get prod_primary_id 5 and an empty
		// prod_primary while 5 keeps V.
		String SQL = "select distinct prod_generic_name from products  where prod_generic_name != '' ";
		Cursor cs = mDbHelper.dbio_rselect( SQL );
		if( cs != null ){
		    if(  cs.moveToFirst() == true ){	            
	            do {
	            	String cpn = cs.getString( cs.getColumnIndex("prod_generic_name"));
	            	// Quotes are doubled so the name stays inside the SQL string literals below;
	            	// Baker's becomes Baker''s.
	            	cpn = cpn.replaceAll( "'", "''" );
			        // id > 0 means a product with exactly that name was found; otherwise the
			        // group's products stay their own primaries.
			        int id = mDbHelper.dbio_rlookup("select _id from products where prod_name = '" + cpn + "'");
			        if( id > 0 ){            // make the primary products primary.
				        mDbHelper.run_convert( "update products set prod_primary_id = " + id + " , prod_primary = '' where prod_generic_name = '" + cpn + "' and prod_name != '" + cpn + "'" );
				        mDbHelper.run_convert( "update products set prod_primary_id = " + id + " where _id = " + id );
				    }     
	            }
	            while( cs.moveToNext() );
		    }
		}
		mDbHelper.close_cursor(cs);

		// Same two-step normalisation as run_patch7_6; in the Milk example, product 5's
		// self-pointer drops to 0 and is restored to 5 because product 8 points at it.
		mDbHelper.dbio_raw("update products set prod_primary_id = 0 where prod_primary_id = _id");
		mDbHelper.dbio_raw("update products set prod_primary_id = _id where prod_primary = 'V'  and _id in ( select distinct prod_primary_id myid  from products  where prod_primary != 'V'  and prod_primary_id > 0   and prod_primary_id != _id )");			
	}	
	
	public void run_patch7()
	{
	    add_allstores();
	    
		// this is for the weekly menu
		
		
		int idrc = mDbHelper.dbio_ret_int("select _id from rcph where rcph_name = 'Direct Entry'");
		if( idrc < 0)
     	   mDbHelper.run_convert("insert into rcph values( null,'','Direct Entry','user entered menu item','','','','',0,0,0,0,0,'V','','','','','','','', 'S' )");
		
		mDbHelper.run_convert( "update lcat set lcat_mcat = 1 where lcat_mcat is null or lcat_mcat = \"\"" );
		// Renames Start menu week on Monday to Weekly Menu Start Day and makes it type M, so the
		// value updates below select it by its new name.
		mDbHelper.run_convert( "update settings set set_name = " + "\"Weekly Menu Start Day\"" + ", set_desc = \"Set day for Weekly Menus to start on.\", set_use = \"M\" " +
				        "where set_name = " + "\"Start menu week on Monday\"" );
		mDbHelper.run_convert( "update settings set set_var = \"2\" where set_name = " + "\"Weekly Menu Start Day\"" + " and set_var = \"V\"" );  // Monday
		mDbHelper.run_convert( "update settings set set_var = \"1\" where set_name = " + "\"Weekly Menu Start Day\"" + " and set_var != \"V\"" );
		mDbHelper.dbio_raw( "create index if not exists sl_cart_idx1 on shoppinglist( sl_io_id, _id );" );
		mDbHelper.dbio_raw( "create index if not exists lcats_idx1 on lcats( lcats_link, _id );" );
	}
	
	private void convert_lshop()
	{
		// Returns when lshop already has lshop_taxrate0, so the copy happens only once.
		if( mDbHelper.field_exists_name("lshop", "lshop_taxrate0") ) 
		    return;
		// A leftover lshop_safe is dropped so the rename can use that name.
		mDbHelper.run_convert( "drop table if exists lshop_safe "  );
		mDbHelper.run_convert( "alter table lshop rename to lshop_safe"  );
		String cSQL = "create table if not exists lshop (  _id integer primary key autoincrement,  lshop_name text secondary key,  lshop_taxrate0 text not null, lshop_taxrate1 text not null, lshop_taxrate2 text not null, lshop_taxrate3 text not null, lshop_priceplan text not null, lshop_mcat int not null,  lshop_scard int not null,  lshop_discount1 real not null, lshop_discount2 real not null, lshop_sortlist text not null, lshop_misc1 text, lshop_misc2 text)";
		mDbHelper.run_convert( cSQL );
		// Null misc values become 0 before the copy because lshop_misc2 fills lshop_taxrate0 and
		// lshop_misc1 fills lshop_sortlist, both not null in the new table.
		mDbHelper.run_convert( "update lshop_safe set lshop_misc1 = 0 where lshop_misc1 is null" );
		mDbHelper.run_convert( "update lshop_safe set lshop_misc2 = 0 where lshop_misc2 is null" );
		// Fourteen values for fourteen columns: taxrate0 from misc2, taxrate1 from taxrate,
		// taxrate2 from taxrate2, taxrate3 from discount1, then priceplan and mcat, a blank scard,
		// both discounts, sortlist from misc1 and two blank misc columns.
		mDbHelper.run_convert( "insert into lshop select _id, lshop_name, lshop_misc2, lshop_taxrate, lshop_taxrate2, lshop_discount1, lshop_priceplan, lshop_mcat, "
				               + "'',lshop_discount1, lshop_discount2, lshop_misc1, '', ''  from lshop_safe" );
	}
	
	private void convert_shoppinglist()
	{
	          // sl_taxable and sl_incart are added to the old table before the rename, so the
	          // selects below can name them whichever layout the old table had.
	          mDbHelper.run_convert( "alter table shoppinglist add sl_taxable text" );
		      mDbHelper.run_convert( "alter table shoppinglist add sl_incart text" );
		      mDbHelper.run_convert( "drop table if exists shoppinglist_safe "  );
		      mDbHelper.run_convert( "alter table shoppinglist rename to shoppinglist_safe"  );
	  
		    String cSQL = "create table if not exists shoppinglist ( _id integer primary key autoincrement, sl_cart text, sl_io_id integer, sl_quantity real not null, "+
		    		      "sl_crossed text, sl_incart integer,  sl_note text not null, sl_price real, sl_coupon text, sl_taxable text, sl_expires text, sl_sale text, sl_deposit text, sl_unit text, sl_misc1 text, sl_misc2 text, sl_misc3 text);";
		    mDbHelper.run_convert( cSQL );
		    mDbHelper.run_convert( "create index if not exists sl_cart_idx1 on shoppinglist( sl_io_id, _id );" );
		    
		    mDbHelper.run_convert( "update shoppinglist_safe set sl_taxable = 0 where sl_taxable is null" );
		    mDbHelper.run_convert( "update shoppinglist_safe set sl_misc1   = 0 where sl_misc1 is null" );
		    mDbHelper.run_convert( "update shoppinglist_safe set sl_misc2   = 0 where sl_misc2 is null" );
		    
		    // sl_expires picks the old layout. With it, columns copy by name and sl_incart takes
		    // sl_quantity. Without it, sl_taxable is blank, sl_expires takes sl_incart, sl_sale
		    // takes sl_misc2, sl_deposit takes sl_taxable and sl_unit takes sl_misc1.
		    if( mDbHelper.field_exists_name("shoppinglist_safe", "sl_expires") ) {
		        cSQL = "insert into shoppinglist select shoppinglist_safe._id, " + 
		    	" sl_cart, sl_io_id, sl_quantity, sl_crossed, sl_quantity, " +
	            " sl_note, sl_price, sl_coupon, sl_taxable, sl_expires, " +
        	    " sl_sale, sl_deposit, " + 
	            " sl_unit,  '', '', ''  " +
      		    " from shoppinglist_safe left join products on ( products._id = sl_io_id )";
		    }
		    else
		    	cSQL = "insert into shoppinglist select shoppinglist_safe._id, " + 
				    	" sl_cart, sl_io_id, sl_quantity, sl_crossed, sl_quantity, " +
			            " sl_note, sl_price, sl_coupon, '', sl_incart, " +
		        	    " sl_misc2, sl_taxable, " + 
			            " sl_misc1,  '', '', ''  " +
		      		    " from shoppinglist_safe left join products on ( products._id = sl_io_id )";
		    // The left join on the products primary key yields exactly one row per old list row,
		    // including rows whose product no longer exists.
		    mDbHelper.run_convert( cSQL );
	}
		
	private void addToCounter()
	{
	    // With MOD 5, calls 5, 10, 15 and so on send an update. counter is not reset when MOD
	    // changes, so after MOD becomes 10 the next update comes at the next multiple of 10.
	    counter++;
	    if ((counter % MOD ) == 0)
	    	updcounter();
	}
	
	private void updcounter()
	{		
        // The message carries no data; the Handler reads pbincrement and pbMess when it runs. When
        // this is called on the main thread, the increment below has already happened by the time
        // the message is handled.
        progressHandler.sendMessage(progressHandler.obtainMessage());            
	    pbincrement++;
	}
	

	private void updovTitke()
	{		
        progressHandler.sendMessage(progressHandler.obtainMessage());            
	    pbincrement++;
	}

	/**
	 * Created as a field with the no-argument constructor, so it is bound to the main thread that
	 * builds the activity, and handleMessage runs there even when the worker thread sends. Each
	 * message adds the current pbincrement, so three updates handled after it reaches 1, 2 and 3
	 * raise the bar by 6.
	 */
	private Handler progressHandler = new Handler(){
		@Override
            public void handleMessage(Message msg){
                pbdialog.incrementProgressBy(  pbincrement );
                pbdialog.setMessage( pbMess );
            }
    };

	/**
	 * Finishes this activity; reached from the ME_EXIT result and at the end of run_update_pt2.
	 */
	public void exit_module()
	{
		finish();
	}
	
	private void log( String ttl )
	{
		Log.w( "MIKE", ttl );		
	}
    
	public void convert_tables_products( )
	{
		// Returns once products has prod_crossed, so this rebuild runs only on the oldest products
		// layout.
		if( mDbHelper.field_exists("select * from sqlite_master where name = 'products' and sql like '%prod_crossed%' " ) )
			return;

		// Null misc1 and misc2 become empty strings before the copy reads them.
		mDbHelper.run_convert( "update products set misc1 = '' where misc1 is null" );
		mDbHelper.run_convert( "update products set misc2 = '' where misc2 is null" );

		// The old table is kept as products_safe, and the insert below reads from it.
		mDbHelper.run_convert( "alter table products rename to products_safe");
		
        String cSQL = "create table if not exists products ( _id integer primary key autoincrement,  "+
        		"prod_barcode text,  prod_brand text not null,  prod_name text not null,  prod_size text not null,  prod_generic_name text not null,  prod_namebrand text not null,  prod_brandname text not null,  prod_category int not null,  prod_location int not null,  prod_reorder  int not null,  price   real not null,  " +
        		"price1  real not null,  price2  real not null,  price3  real not null,  price4  real not null,  price5  real not null,  price6  real not null,  price7  real not null,  price8  real not null,  price9  real not null,  price10 real not null,  price11 real not null,  price12 real not null,  price13 real not null,  price14 real not null,  price15 real not null,  price16 real not null,  price17 real not null,  price18 real not null,  prod_last_store   text not null,  prod_last_price   real not null,  " + 
                "prod_last_date    date not null,  prod_last_qty     real not null,  prod_last_crate1   double not null,  "+
                "prod_last_crate2   double not null,  prod_taxable text not null,  prod_note    text not null,  " + 
                "prod_weight text not null,  prod_pkg text not null,  prod_container text not null,  prod_bulk  int not null, prod_perishable text not null, prod_allstores text not null, prod_stores text not null, prod_crossed text not null, prod_quantity  double not null, prod_dprice  double not null, prod_unit  double not null, prod_coupon text not null, prod_coupon_type text not null, prod_onsale text not null, prod_misc1 text, prod_misc2 text, prod_misc3 text, prod_primary text, prod_primary_id integer, prod_serving_size text, prod_calories decimal, prod_fat_calories decimal, prod_total_fat decimal, prod_saturated_fat decimal, prod_cholesterol decimal, prod_sodium decimal, prod_total_carbs decimal, prod_fiber decimal, prod_sugars decimal, prod_protein decimal, prod_gluten_free text, prod_aisle int );";
		mDbHelper.run_convert( cSQL );

		cSQL = "insert into products select _id, " +
			    "barcode,   brand,       name,        size,        generic_name,  namebrand, "+
                "brandname,   category,    location,    reorder, " +
                "price,     price1,      price2,      price3,      price4,  price5,    price6, " +
                "last_store,  last_price,  last_date,  last_qty,  last_crate1, last_crate2, " +
                "taxable,     note,  weight, pkg, container, bulk, " +
                " misc2,  'X', '             ',   '', '0', '0', " + 
                "misc1,   '', '', '', misc1,       misc2,      misc3 " +
				"from products_safe";

		mDbHelper.run_convert( cSQL );
	}

	private void upd_shoppinglist()
	{
        mDbHelper.run_convert( "update shoppinglist set sl_sale = '' where sl_sale = 'V'" );		
		
	}
	
	private void add_allstores()
	{

		 // Each store row is inserted only when its name is missing, so the repeated calls from
		 // run_patch4 and run_patch7 add nothing twice.
		 if( mDbHelper.dbio_rcount("select count(*) from lshop where lshop_name = 'All Stores'" ) == 0 )
				mDbHelper.insert_lshop( "All Stores", "", "", "", "", "0", "", "" );
		 
		 if( mDbHelper.dbio_rcount("select count(*) from lshop where lshop_name = 'Any Store'" ) == 0 )
				mDbHelper.insert_lshop( "Any Store", "", "", "", "", "0", "", "" );
		 
	}
	
	public void convert_tables_lshop( )
	{
		 // Once lshop has lshop_taxrate2, only the two V-to-1 flag updates run; the rebuild branch
		 // ends with the same two updates.
		 if( mDbHelper.field_exists("select * from sqlite_master where name = 'lshop' and sql like '%lshop_taxrate2%' " ) ){	 
	           mDbHelper.run_convert( "update products set prod_taxable = 1 where prod_taxable='V' " );
	           mDbHelper.run_convert( "update shoppinglist set sl_sale = 1 where sl_sale='V' " );
		       return;
		 }

		mDbHelper.run_convert( "alter table lshop rename to lshop_safe"  );
        String cSQL = "create table if not exists lshop (  _id integer primary key autoincrement,  lshop_name text secondary key,  lshop_taxrate0 text not null, lshop_taxrate1 text not null, lshop_taxrate2 text not null, lshop_taxrate3 text not null, lshop_priceplan text not null, lshop_mcat int not null,  lshop_scard int not null,  lshop_discount1 real not null, lshop_discount2 real not null, lshop_sortlist text not null, lshop_misc1 text, lshop_misc2 text)";
		mDbHelper.run_convert( cSQL );		       

		cSQL = "insert into lshop select _id, lshop_name, lshop_taxrate, '',  lshop_priceplan, lshop_mcat, '', '', '', '' from lshop_safe";
		mDbHelper.run_convert( cSQL);
		
		mDbHelper.run_convert( "update products set prod_taxable = 1 where prod_taxable='V' " );
		mDbHelper.run_convert( "update shoppinglist set sl_sale = 1 where sl_sale='V' " );
        if( mDbHelper.dbio_rcount("select count(*) from lshop where lshop_name = 'All Stores'" ) == 0 )
		   mDbHelper.insert_lshop( "All Stores", "", "", "", "", "0", "", "" );

	}
	
	public void convert_tables_coupons()
	{
		mDbHelper.run_convert( "create table if not exists t_cpl (  _id integer primary key autoincrement,  cpl_cpn_link  int not null,  cpl_sl_link int not null,  cpl_quantity int not null,  cpl_checked text not null,  cpl_misc1 text not null );"  );
		if( mDbHelper.field_exists("select * from sqlite_master where name = 'coupons' and sql like '%coupons_cpnamt%' " )  )
			return;

		
		// The old coupons table is dropped with all its rows and created again in the new layout;
		// nothing is copied across.
		mDbHelper.run_convert( "drop table if exists coupons" );
		
		String cSQL = "create table if not exists coupons (  _id integer primary key autoincrement,  coupons_store  text not null,  coupons_type   text not null,  coupons_category  text not null,  coupons_ccategory text not null,  coupons_quantity real not null,  coupons_vendor text not null,  coupons_brand  text not null,  coupons_item   text not null,  coupons_size   text not null,  coupons_descript text not null,  coupons_notes text not null,  coupons_origprice text not null,  coupons_saleprice text not null,  coupons_qtyneeded text not null,  coupons_cpnamt text not null,  coupons_aftcoupon text not null,  coupons_totsave text not null,  coupons_totpct text not null,  coupons_double text not null,  coupons_stackable text not null,  coupons_limit text not null,  coupons_required text not null,  coupons_date_added  date not null,  coupons_date_expire date not null,  coupons_barcode  text not null,  coupons_crossed text not null,  coupons_active  text not null,  coupons_misc1 text not null, coupons_misc2 text not null, coupons_misc3 text not null, coupons_misc4 text not null, coupons_misc5 text not null);";		
		mDbHelper.run_convert( cSQL );

	}
	   
  public void create_mess()
  {
     mDbHelper.run_convert( "create table if not exists mess (  _id integer primary key autoincrement,  mess_id integer not null,  mess_type text not null,  mess_name text not null,  mess_date_in date not null,  mess_date_exp date not null,  mess_title text not null, mess_short text not null, mess_full text not null, mess_url text not null, mess_read text not null, mess_active text not null, mess_misc1 text not null)"  );		
  }
         		 
  public void create_hist()
  {
	     // Same eleven-column layout as the hist table true_tables builds.
	     mDbHelper.run_convert( "create table if not exists hist (  _id integer primary key autoincrement,  hist_ioid integer not null,  hist_slist integer not null,  hist_store integer not null,  hist_date date not null,  hist_quantity double not null,  hist_price  double not null,  hist_type text not null, hist_recipe text not null, hist_misc1 text not null, hist_misc2 text not null )" );		  
  }

  public void convert_todo()
  {
		if( mDbHelper.field_exists("select * from sqlite_master where name = 'todo' and sql like '%todo_list%' " ) )
			return;
   	    mDbHelper.run_convert( "drop table if exists todo"  );
		
		String cSQL = "create table if not exists todo (  _id integer primary key autoincrement,  " +
				"todo_list        text not null,  "+
				"todo_title       text not null,  " +
				"todo_subtitle    text not null,  " +
				"todo_note        text not null,  " +
				"todo_category    text not null,  " +
				"todo_priority    int  not null,  " +
				"todo_datedue     date not null,  " +
				"todo_timedue     String  not null,  " +
				"todo_datealarm   date not null,  " +
				"todo_timealarm   String  not null,  " +
				"todo_checked     text not null,  " +
				"todo_alarm       text not null,  " +
				"todo_upd_date    date not null,  " +
				"todo_order       int not null,   " +
			    "todo_misc1       text not null, " +
			    "todo_misc2       text not null, " +
			    "todo_misc3       text not null" +
				");"; 
		
		mDbHelper.run_convert( cSQL );
    }

   public void convert_hist()
   {
	     
	   
		 // Seeds history only when hist is empty, one row per product that has a last date and a
		 // last store matching an lstore name. The value dbio_lookup returns for All Stores is
		 // written into the SQL as hist_slist, lstore_id becomes hist_store, and the last date,
		 // quantity and price fill the next three columns.
		 if( mDbHelper.dbio_count("hist", "") == 0 ){
			 String cSql = "insert into hist select null, _id, " + 
			              mDbHelper.dbio_lookup("lshop", "lshop_name", "All Stores") +
						  ", lstore_id, prod_last_date, prod_last_qty, prod_last_price, '', '', '', '' " 
						  + "from products, lstore where prod_last_date != '' and prod_last_store = lstore_name";
			    
			 mDbHelper.dbio_raw(cSql);
		 }
	   
		
   }
	
    public void add_settings( )
    {

	    mDbHelper.dbio_raw( "delete from settings where set_name = 'Set Click Checkbox Off'" );
	    mDbHelper.add_settings2("Disable Swipe Motion", "N", "C", "Disables swipe to change screens.", "Shop Tab Settings", "100102");
	    mDbHelper.add_settings2("Inventory Display Reorder", "N", "C", "Display reorder value next to quantity.", "Inventory Settings", "100301");
	    mDbHelper.add_settings2("Weekly Menu Start Day", "N", "M", "Set day for Weekly Menus to start on.", "Weekly Menus/Recipe Settings", "100601");
        mDbHelper.add_settings2("Lock Main Screen Orientation", "N", "M", "This option locks primary screens orientation.", "General Display Settings", "101201");
        mDbHelper.add_settings2("Tap Quantity to deduct from Inventory", "N", "C", "Configures row action when tapped.  If checked, only checkbox checks items.", "Shop Tab Settings", "100301");
    }
	       
     
	public void convert_settings()
	{		
        // Each row of settingsString is read as value, type, name, description, group and sort,
        // which is not the argument order of add_settings2, so the fields are unpacked by position
        // below.
        String[][] string2 = Constants_init.settingsString;
//  Deletes
	    mDbHelper.run_convert( "delete from settings where set_name = '" + getString( R.string.O_COUPON ) + "'" );
	    mDbHelper.run_convert( "delete from settings where set_name = '" + getString( R.string.O_SHOPSEARCH ) + "'" );
	    mDbHelper.run_convert( "delete from settings where set_name = '" + getString( R.string.O_CONMAN ) + "'" );
	    mDbHelper.run_convert( "delete from settings where set_name = '" + getString( R.string.O_NUMERICTEXT ) + "'" );
	    
		// Current C and M values are saved by name in t_set, those rows are deleted and added
		// again from the constants, and the saved values are written back. A saved name no longer
		// in the list matches no row and its value is lost; a newly listed name keeps its default.
		mDbHelper.run_convert( "create table t_set ( t_set_name text, t_set_var text )" );
		mDbHelper.run_convert( "insert into t_set select set_name, set_var from settings where set_use in ('C','M')" );
		mDbHelper.run_convert( "delete from settings where set_use in ('M','C')" );	
		
//  Inserts				
        for( String string[] : string2 ){     			        	 
            String cValue  = string[0];
            String cType   = string[1];
            String cName   = string[2];
            String cDesc   = string[3];
            String cGroup  = string[4];
            String cSort   = string[5];
            mDbHelper.add_settings2(cName, cValue, cType, cDesc, cGroup, cSort );    
            addToCounter();        	 
        }
        
        Cursor s =  mDbHelper.dbio_rselect("select * from t_set ");
        if( s.moveToFirst() ){
        	do {
        		String cName = s.getString(s.getColumnIndex("t_set_name") );
        		String cVar = s.getString(s.getColumnIndex("t_set_var") );
        		// escape quotes so saved values cannot break the statement
        		if( cName != null ) cName = cName.replace( "'", "''" );
        		if( cVar != null ) cVar = cVar.replace( "'", "''" );
        		// Matched by name, so every settings row with that name takes the saved value.
        		mDbHelper.run_convert( "update settings set set_var = '" + cVar + "' where set_name='" + cName + "'" );
        	} while( s.moveToNext() );
      
        }
       s.close();
       
	   mDbHelper.run_convert( "drop table t_set " );  // get rid of this table on all databases.
       
	   mDbHelper.run_convert( "update settings set set_var = 'V' where set_name = 'Set Tabbed Interface On'" );  //turn tabs on!
	   mDbHelper.run_convert( "update settings set set_var = 'V' where set_name = 'Set Tool-Bars On'" );   // turn toolbars on
        
 	}
	       
	public void convert_tables_settings()
	{
	    // Adds the five extra settings columns once; the set_group test skips the alters on any
	    // later call.
	    if( mDbHelper.field_exists("select * from sqlite_master where name = 'settings' and sql like '%set_group%' " ) ) return;
	     	    
	    String cSQL = " alter table settings add set_desc text ;";
	    mDbHelper.run_convert( cSQL );
       	cSQL = " alter table settings add set_group text ;";
    	mDbHelper.run_convert( cSQL );	        	
    	cSQL = " alter table settings add set_sort text ;";
	    mDbHelper.run_convert( cSQL );
	    cSQL = " alter table settings add set_misc1 text ;";
	    mDbHelper.run_convert( cSQL );
       	cSQL = " alter table settings add set_misc2 text ;";
    	mDbHelper.run_convert( cSQL );	        	
	}
	

	public void fix_shoppinglist_prices()
	{
		// Only prices containing a comma are reworked; rmoney's result is placed into the SQL
		// unquoted, as a number.
		Cursor cs = mDbHelper.dbio_rselect( "select _id, sl_price from shoppinglist where sl_price like '%,%' " );		
		if( cs != null ){		
	        if(  cs.moveToFirst() == true ){
	            do {
	            	int id = cs.getInt(0);
	            	String sl_price = cs.getString(1);	            	
	            	sl_price = mDbHelper.rmoney( sl_price );
	            	mDbHelper.run_convert( "update shoppinglist set sl_price = " + sl_price + " where _id = " + id );
	            	

	            } 
	            while( cs.moveToNext() );
	        }
		}
		mDbHelper.close_cursor( cs );
	}
	
	public void true_products_table( )
	{		
	       addToCounter();
	       updcounter();		
	       logit( "true_products_table 6" );		
		// patch_primary_id runs first when products lacks prod_primary_id, since both rebuild
		// copies below select those columns by name.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'products' and sql like '%prod_primary_id%' " ) ){			
		       addToCounter();
		       updcounter();		
			    patch_primary_id();
		}

		// In LIKE, _ matches any single character, so '%prod_serving_size_%' matches the column
		// name followed by the space before its type.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'products' and sql like '%prod_serving_size_%' " ) ){		       	
	        String[] sCols = { " prod_serving_size text", " prod_calories decimal", " prod_fat_calories decimal", " prod_total_fat decimal", " prod_saturated_fat decimal", " prod_cholesterol decimal", " prod_sodium decimal", " prod_total_carbs decimal", " prod_fiber decimal", " prod_sugars decimal", " prod_protein decimal", " prod_gluten_free text" };
	        addToCounter();
	        updcounter();			
	        for( String line: sCols)
	            mDbHelper.dbio_raw( "alter table products add " + line );
		}
		
		// prod_aisle starts as a copy of prod_category.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'products' and sql like '%prod_aisle%' " ) ){
			mDbHelper.dbio_raw( "alter table products add prod_aisle int " );
        	mDbHelper.run_convert("update products set prod_aisle = prod_category where prod_aisle is null or prod_aisle = ''");
		}
					

		// The column adds above come first because both rebuild copies select every one of those
		// columns from t_products2. A table with only price1 to price6 takes this branch; one that
		// has price12 but not price13 takes the next.
		if( !mDbHelper.field_exists("select * from sqlite_master where name = 'products' and sql like '%price7%' " ) ){
	        addToCounter();
		    updcounter();			
			mDbHelper.dbio_raw( "drop table if exists t_products2 " );		
			mDbHelper.dbio_raw( "alter table products rename to t_products2" );
			String cSQL = "create table if not exists products ( _id integer primary key autoincrement,  "+
	        		"prod_barcode text,  prod_brand text not null,  prod_name text not null,  prod_size text not null,  prod_generic_name text not null,  prod_namebrand text not null,  prod_brandname text not null,  prod_category int not null,  prod_location int not null,  prod_reorder  int not null,  price   real not null,  " +
	        		"price1  real not null,  price2  real not null,  price3  real not null,  price4  real not null,  price5  real not null,  price6  real not null,  price7  real not null,  price8  real not null,  price9  real not null,  price10 real not null,  price11 real not null,  price12 real not null,  price13 real not null,  price14 real not null,  price15 real not null,  price16 real not null,  price17 real not null,  price18 real not null,  prod_last_store   text not null,  prod_last_price   real not null,  " + 
	                "prod_last_date    date not null,  prod_last_qty     real not null,  prod_last_crate1   double not null,  "+
	                "prod_last_crate2   double not null,  prod_taxable text not null,  prod_note    text not null,  " + 
	                "prod_weight text not null,  prod_pkg text not null,  prod_container text not null,  prod_bulk  int not null, prod_perishable text not null, prod_allstores text not null, prod_stores text not null, prod_crossed text not null, prod_quantity  double not null, prod_dprice  double not null, prod_unit  double not null, prod_coupon text not null, prod_coupon_type text not null, prod_onsale text not null, prod_misc1 text, prod_misc2 text, prod_misc3 text, prod_primary text, prod_primary_id integer, prod_serving_size text, prod_calories decimal, prod_fat_calories decimal, prod_total_fat decimal, prod_saturated_fat decimal, prod_cholesterol decimal, prod_sodium decimal, prod_total_carbs decimal, prod_fiber decimal, prod_sugars decimal, prod_protein decimal, prod_gluten_free text, prod_aisle int );";			
			mDbHelper.run_convert( cSQL );
		

	        // The select list must line up one to one with the new table's columns. The new price
	        // columns (price7 to price18) are filled with 0.
	        String cRun = "insert into products select  _id, " +
	        		"prod_barcode, prod_brand, prod_name, prod_size, prod_generic_name, prod_namebrand, prod_brandname, prod_category, prod_location, prod_reorder, price, "+
	        		"price1, price2, price3, price4, price5, price6, " +
	        		"0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, prod_last_store, prod_last_price, prod_last_date, prod_last_qty, prod_last_crate1, prod_last_crate2, prod_taxable, prod_note, prod_weight, prod_pkg, prod_container, prod_bulk, prod_perishable, prod_allstores, prod_stores, prod_crossed, "+
	                "prod_quantity, prod_dprice, prod_unit, prod_coupon, prod_coupon_type, prod_onsale, prod_misc1, prod_misc2, prod_misc3, prod_primary, prod_primary_id, prod_serving_size, prod_calories, prod_fat_calories, prod_total_fat, prod_saturated_fat, "+
	        		       "prod_cholesterol, prod_sodium, prod_total_carbs, prod_fiber, prod_sugars, prod_protein, prod_gluten_free, prod_aisle from t_products2";
	        mDbHelper.run_convert( cRun );
			
		} else if( !mDbHelper.field_exists("select * from sqlite_master where name = 'products' and sql like '%price13%' " ) ){
		       addToCounter();
		       updcounter();			
		   	 mDbHelper.dbio_raw( "drop table if exists t_products2 " );		
			 mDbHelper.dbio_raw( "alter table products rename to t_products2" );
            String cSQL = "create table if not exists products ( _id integer primary key autoincrement,  "+
            		"prod_barcode text,  prod_brand text not null,  prod_name text not null,  prod_size text not null,  prod_generic_name text not null,  prod_namebrand text not null,  prod_brandname text not null,  prod_category int not null,  prod_location int not null,  prod_reorder  int not null,  price   real not null,  " +
            		"price1  real not null,  price2  real not null,  price3  real not null,  price4  real not null,  price5  real not null,  price6  real not null,  price7  real not null,  price8  real not null,  price9  real not null,  price10 real not null,  price11 real not null,  price12 real not null,  price13 real not null,  price14 real not null,  price15 real not null,  price16 real not null,  price17 real not null,  price18 real not null,  prod_last_store   text not null,  prod_last_price   real not null,  " + 
	                "prod_last_date    date not null,  prod_last_qty     real not null,  prod_last_crate1   double not null,  "+
                "prod_last_crate2   double not null,  prod_taxable text not null,  prod_note    text not null,  " + 
	                "prod_weight text not null,  prod_pkg text not null,  prod_container text not null,  prod_bulk  int not null, prod_perishable text not null, prod_allstores text not null, prod_stores text not null, prod_crossed text not null, prod_quantity  double not null, prod_dprice  double not null, prod_unit  double not null, prod_coupon text not null, prod_coupon_type text not null, prod_onsale text not null, prod_misc1 text, prod_misc2 text, prod_misc3 text, prod_primary text, prod_primary_id integer, prod_serving_size text, prod_calories decimal, prod_fat_calories decimal, prod_total_fat decimal, prod_saturated_fat decimal, prod_cholesterol decimal, prod_sodium decimal, prod_total_carbs decimal, prod_fiber decimal, prod_sugars decimal, prod_protein decimal, prod_gluten_free text, prod_aisle int );";			
	        		mDbHelper.run_convert( cSQL );
			// price7 to price12 are copied and price13 to price18 are filled with 0.
			String cRun = "insert into products select  _id, " +
	        		"prod_barcode, prod_brand, prod_name, prod_size, prod_generic_name, prod_namebrand, prod_brandname, prod_category, prod_location, prod_reorder, price, "+
	        		" price1, price2, price3, price4, price5, price6, price7, price8, price9, price10, price11, price12, 0, 0, 0, 0, 0, 0, prod_last_store, prod_last_price, prod_last_date, prod_last_qty, prod_last_crate1, prod_last_crate2, prod_taxable, prod_note, prod_weight, prod_pkg, prod_container, prod_bulk, prod_perishable, prod_allstores, prod_stores, prod_crossed, "+
	                "prod_quantity, prod_dprice, prod_unit, prod_coupon, prod_coupon_type, prod_onsale, prod_misc1, prod_misc2, prod_misc3, prod_primary, prod_primary_id, prod_serving_size, prod_calories, prod_fat_calories, prod_total_fat, prod_saturated_fat, "+
	        		       "prod_cholesterol, prod_sodium, prod_total_carbs, prod_fiber, prod_sugars, prod_protein, prod_gluten_free, prod_aisle from t_products2";
	        mDbHelper.run_convert( cRun );
		}
			
	}
		
	private void patch_settings( )
	{		
		pbMess = "Patch Settings...";		
	    addToCounter();
	    updcounter();		    
		mDbHelper.true_settings();
		
		mDbHelper.update_settings2( "Hide separator lines in lists.", "Hide lines in lists.", "Hide lines in lists.", "-1", "-1", "Configures system to display or not display lines in lists.  Not used with Classic Interface", "-1", "-1" );		
		mDbHelper.add_settings2("Hide lines in lists.", "N", "C", "Configures system to display or not display lines in lists.  Not used with Classic Interface", "Novice / Advanced Settings", "101101");
		mDbHelper.add_settings2("Display Checked Products", "0", "M", "Configures action to take when products are checked off in the Shop screen.  You can set then to Show, Hide or move to the bottom of the screen.", "Shop Tab Settings", "100101");
		mDbHelper.add_settings2("Set Symbol for Weight", "lb", "M", "Configures the Weight display symbol.", "General Display Settings", "101201");
		mDbHelper.add_settings2("Display Unit Pricing", "N", "C", "Configures system to display unit pricing in the Shop Pop-Up screen.", "Shop Tab Settings", "100101");
		mDbHelper.add_settings2("Add items to Any Store.", "V", "C", "Set for 'Any Store', unset for current shopping list.", "Inventory Settings", "100301");
		mDbHelper.add_settings2("Display Checked Products", "0", "M", "Configures action to take when products are checked off in the Shop screen.  You can set then to Show, Hide or move to the bottom of the screen.", "Shop Tab Settings", "100101");
		// do pro only settings
		if( bfProKey ){
			   mDbHelper.add_settings2("Interface Buttons", "N", "C", "Configures system to display or not display button outlines.", "Novice / Advanced Settings", "101101");
			   mDbHelper.add_settings2("Display Ingredients", "N", "C", "Display Recipe Ingredients in Recipe Screen.", "Weekly Menus/Recipe Settings", "100601");			
			   mDbHelper.add_settings2("Display Location Below Name", "N", "C", "Set to place location name below product name.", "Inventory Settings", "100301");			
			   mDbHelper.add_settings2("Set Startup Screen", "0", "M", "Configures system start in selected screen.", "Novice / Advanced Settings", "101101");
			   mDbHelper.add_settings2("Enable Smart-Tap", "N", "C", "In the Shop screen:\n--tapping on Quantity/Checkbox invokes the price pop-up, tapping on the name checks it off.\n\nIn the Inventory screen:\n--tapping on the Quantity pops up the Quantity selector, tapping on name deducts 1.", "General Display Settings", "101201");
			   mDbHelper.add_settings2("Display Pictures Size", "1", "M", "Set picture size for lists.", "General Display Settings", "101201");		
			   mDbHelper.add_settings2("Hide postponed items on start.", "N", "C", "Configures system to hide postponed items when system starts.", "Shop Tab Settings", "100101");
			   mDbHelper.add_settings2("Allow System to maintain Price Book", "V", "C", "When set, Price Book prices will be updated if saved price is lower.", "General Settings", "101501" );
			   mDbHelper.add_settings2("Automatic Backup to Email", "N", "C", "Configures system to backup database to email!", "General Settings", "101501");
			   mDbHelper.add_settings2("Automatic Backup Settings", "0", "M", "Configures system to automatically backup database!", "General Settings", "101501");		   
			   mDbHelper.add_settings2("Allow Zero as quantity.", "N", "C", "This option allows you to enter a 0 as the quantity.  This can be usefull as a placeholder in your shopping list.", "Shop Tab Settings", "100101");
			   mDbHelper.add_settings2("Save shop screen when exit.", "N", "C", "Save the shop screen mode when exiting and restart in same.", "Shop Tab Settings", "100101");
			   mDbHelper.add_settings2("Display Search when Shop screen opens.", "N", "C", "Configures system to display search bar when screen opens.", "Shop Tab Settings", "100101");			   
			   mDbHelper.add_settings2("Weekly Menu Add style", "N", "C", "Display Calendar when checked, days when not.", "Weekly Menus/Recipe Settings", "100601");
		}

		mDbHelper.drop_settings("Display Prices (UnitCost) in Ascending Order");
		mDbHelper.drop_settings("Configures system to display unit pricing in the Shop Pop-Up screen.");
		mDbHelper.drop_settings("Minimize spacing in pop up lists.");
		
		// SQLite's like ignores ASCII case, so Enable Smart-Tap matches and becomes type C.
		mDbHelper.run_convert("update settings set set_use = 'C' where set_name like '%smart-tap%'" );
		mDbHelper.update_settings2( "Default Tax Rate", "Set Default Tax Rate", "Set Default Tax Rate", "-1", "-1", "Configures default tax rate for products.", "General Display Settings", "101201" );
	}

    private void log_user_id( )
    {		
    	   	// Started for ME_EXIT, whose result makes onActivityResult finish this activity.
    	   	Intent intent = new Intent(this, main_loguser.class );
    	    startActivityForResult( intent, ME_EXIT );
    }
		
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}  	 
    
	private void logit( String input )
	{       	
		// Writes only when the Debug setting read in initiateRun was set.
		if( bfDEBUG )
		    Log.w( "MIKE", input );
	}
 	    
}
