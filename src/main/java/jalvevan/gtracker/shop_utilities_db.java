/*
 * Database routines for the shopping list, run through Shop.mDbHelper, which is copied when an
 * instance is created. redistribute moves entries from the Any Store cart to the cheapest store in
 * two passes over price rows and reports how many left. stock_the_cart_pt2 walks the entries of
 * one cart. With bInv set it adds crossed-off items to inventory, merging them into a matching
 * item row or inserting a new one. With ch_store set it records each entry's price and unit cost
 * for a store.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class shop_utilities_db extends Activity {

	private static  Context mCtx;
	private myjdb mDbHelper = Shop.mDbHelper;
	private Date vSTARTDATE;
	public String error_message = "";

	public shop_utilities_db(Context context) {
		mCtx = context;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Returns "moved|remaining" from two counts of the Any Store cart: 10 before and 3 after gives
	 * "7|3".
	 */
	public String redistribute() {

		/*
		 * splits the cart into multiple distinct carts based on store prices
		 */

		int b_sl_id = 0;
		String b_sl_storename = "";
		Double b_sl_storeprice = 0.00;
		int a_sl_id = 0;
		String a_prod_size = "";

		double before = 0;
		double after = 0;
		String myQuery = "";
		Cursor mCursor;

		before = mDbHelper
				.dbio_rcount("select count(*) from shoppinglist where sl_cart = \"Any Store\"");

		myQuery = " select shoppinglist._id, "
				+ "lshop_name, "
				+ "pr_price, "
				+ "prod_namebrand "
				+ "from shoppinglist, products, prices, lstore, lshop"
				+ " where sl_cart  = 'Any Store' "
				+ " and sl_io_id = products._id "
				+ " and sl_io_id = pr_link "
				+ " and lstore_id = lshop_priceplan"
				+ " and pr_store = lstore_id"
				+ " and lshop_name = prod_misc1"
				+ " and pr_price > 0 "
				+ " and pr_type = 'P'"
				+ " and lshop_misc1 = 'V'"
				+ " order by 1, pr_unitcost,  lstore_id "

		;

		mCursor = mDbHelper.dbio_rselect(myQuery);

		// rows are sorted by unit cost, so the first row of each list entry is the cheapest store
		if (mCursor != null && mCursor.moveToFirst()) {
			do {

				a_sl_id = mCursor.getInt(0);
				a_prod_size = mCursor.getString(3);
				// b_sl_id holds the previous row's list id (0 at the start), so only the first,
				// cheapest row of each entry calls the update.
				if (a_sl_id != b_sl_id) {
					b_sl_storename = mCursor.getString(1);
					b_sl_storeprice = mCursor.getDouble(2);

					// override the store on the first occurrence only
					mDbHelper.update_shoplist_data(b_sl_storename, b_sl_storeprice,
							a_sl_id);
				}

				b_sl_id = a_sl_id;

			} while (mCursor.moveToNext());
		}

		// second pass, matching stores through their price plan
		myQuery = " select shoppinglist._id, "
				+ "lshop_name, "
				+ "pr_price, "
				+ "prod_brandname "
				+ " from shoppinglist, products, prices, lstore, lshop"
				+ " where sl_cart  = 'Any Store' "
				+ " and sl_io_id = products._id "
				+ " and sl_io_id = pr_link "
				+ " and pr_store = lshop_priceplan "
				+ " and pr_store != 0"
				+ " and pr_store = lstore_id"
				+ " and pr_price > 0 "
				+ " and pr_type = 'P'"
				+ " and lshop_misc1 = 'V'"
				+ " group by 1, pr_store, pr_price"
				+ " order by 1, pr_unitcost,  lstore_id "

		;


		// The grouping keeps one row per entry, store and price, so duplicate price rows do not
		// repeat a store.
		mCursor = mDbHelper.dbio_rselect(myQuery);
		if (mCursor != null && mCursor.moveToFirst()) {
			do {

				a_sl_id = mCursor.getInt(0);
				a_prod_size = mCursor.getString(3);
				if (a_sl_id != b_sl_id) {
					b_sl_storename = mCursor.getString(1);
					b_sl_storeprice = mCursor.getDouble(2);

					mDbHelper.update_shoplist_data(b_sl_storename, b_sl_storeprice,
							a_sl_id);
				}

				b_sl_id = a_sl_id;

			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		// The difference from before counts the entries no longer in the Any Store cart after both
		// passes.
		after = mDbHelper
				.dbio_rcount("select count(*) from shoppinglist where sl_cart = \"Any Store\"");

		return ((int) (before - after)) + "|" + ((int) after);
	}

	/**
	 * bInv turns on stocking of crossed-off items. ch_store false leaves prices alone, new_store
	 * 99 records prices at location 0, and any other value records them at that store. vSHOPCART
	 * picks the cart, and a p_InvGrp above 0 limits item matches to the current inventory
	 * location.
	 */
	public void stock_the_cart_pt2(boolean bInv, boolean ch_store, int new_store, String vSHOPCART, int p_InvGrp) {
		

		String param = "";
		// update stocking here


		String fmt_now, mQuery;
		
		// US locale keeps the yyyy-MM-dd digits in ASCII whatever the device language.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		fmt_now = dateformat.format(new java.util.Date());

		String v_unit = "";
		int and_store = 0;

		
		int c_invfor =  this.mDbHelper.current_iloc();

		// An and_store of -1 turns off the price update at the end of each row.
		if (ch_store == true) {
			and_store = new_store;
		} else {
			and_store = -1;
		}
		
		
		
		v_unit = this.mDbHelper.pop_settings("SHOP_LIST", "S");

		String s_note = "";
		Cursor mCursor = mDbHelper.get_shoppingcart("V",vSHOPCART);
		
		
		logmess("argument p_InvGrp=" + p_InvGrp + " c_invfor=" + c_invfor);
		String vq_InvGrp = "";
		// The filter uses c_invfor from current_iloc; p_InvGrp only decides whether the filter
		// applies.
		if(p_InvGrp>0)vq_InvGrp =" and items_iloc = " + c_invfor;
		logmess("vq_InvGrp="+vq_InvGrp+"\n");

			int mrow;
			double tot = 0;
			int primary_io_id = 0;
			double mQuantity = 0, qty=0, mPrice,mUnitcost;
			int loc_id = 0;
			String crossed_on = "";


			if (mCursor.moveToFirst()) 
			{
				do 
				{
					
					// Reset per row so the 99 case below records at location 0.
					mrow = 0;
					

					primary_io_id = mCursor.getInt(mCursor.getColumnIndex("sc_io_id"));
					mQuantity = mCursor.getDouble(mCursor.getColumnIndex("sc_quantity"));
					loc_id = mCursor.getInt(mCursor.getColumnIndex("sc_location"));

					crossed_on = mCursor.getString(mCursor.getColumnIndex("sc_crossed"));

					String i_crossed_on_s_date ="";
					
					i_crossed_on_s_date =nullToEmpty(mCursor.getString(mCursor.getColumnIndex("sc_expires")));

					qty = mQuantity;

					int i_bulk = mCursor.getInt(mCursor.getColumnIndex("prod_bulk"));
					mPrice = mCursor.getDouble(mCursor.getColumnIndex("sl_price"));
					s_note = nullToEmpty(mCursor.getString(mCursor.getColumnIndex("sl_sale")));

					mUnitcost = mCursor.getDouble(mCursor.getColumnIndex("sl_unit"));

					String i_primary		 = nullToEmpty(mCursor.getString(mCursor.getColumnIndex("prod_primary")));
					int i_primary_id		= 	mCursor.getInt(mCursor.getColumnIndex("prod_primary_id"));	
					
					
								
					// A bulk of 0 becomes 1, so the bulk > 0 checks below always multiply: bulk 6
					// with quantity 2 stocks 12.
					if (i_bulk==0)i_bulk=1;;
					if (s_note == null) s_note = "";

					if (bInv == true) 
					{

						// only items marked V are stocked
						if (crossed_on.equals("V") ) {

							double step_qty = qty;
							if (i_bulk > 0) {
								step_qty = i_bulk * qty;
							}	

							// In single bin mode stock goes to the list entry's own product;
							// otherwise it goes to the product named by prod_primary_id.
							if (i_primary .equals("V") || primary_io_id ==  i_primary_id || i_primary_id ==0) {
								// means is in single bin mode
								i_primary_id = primary_io_id;
							}

							String vStr = "";

							// Expiry text shorter than 6 characters is dropped, so the item is
							// matched without an expiry condition and stored without one.
							if (i_crossed_on_s_date.length() < 6) {
								i_crossed_on_s_date = "";

							} else {
								vStr = " and ( items_date_expire = \"" + i_crossed_on_s_date+"\")"	;

							}

							mQuery = "io_id = \""+i_primary_id+"\""
									+" and location = \""+loc_id+"\""
									+vStr
									+vq_InvGrp;
							
							logmess(mQuery);							
							
							Cursor mCur = mDbHelper.select_item(mQuery);

							
							// The fourth column, read as o_quan, plus step_qty gives the new
							// total, written with today's date and the entry's expiry.
							if (mCur.moveToFirst()) {
								
								int mMatch = mCur.getInt(0);
								double o_quan = mCur.getDouble(3);
								mCur.getString(4);
								
								tot = o_quan + step_qty;

								mDbHelper.update_items_with_expire("_id = " + mMatch, i_primary_id, loc_id, tot, fmt_now, i_crossed_on_s_date,	-1);

							} else {

								// With no matching row, a new one holds just the added amount,
								// passing c_invfor as its first argument.
								tot = 0;
								if (i_bulk > 0) {
									tot = i_bulk * qty;
								} else {
									tot = qty;
								}

								if (p_InvGrp < 1) p_InvGrp=1;
								this.mDbHelper.insert_items_w_date(c_invfor, i_primary_id, loc_id, tot, fmt_now, i_crossed_on_s_date);


							}// if found

							mDbHelper.close_cursor(mCur);

						}	

					}

					param = "";
					// A positive unit cost from the cart wins; otherwise get_unit supplies the
					// product's stored value.
					if (mUnitcost > 0) {
						param = this.mDbHelper.rsDouble(mUnitcost);
					} else {
						param = this.mDbHelper.rsDouble(this.mDbHelper.get_unit(primary_io_id));
					}

					if (and_store >= 0) {

						// 99 keeps location 0, otherwise the chosen store is used
						if (and_store !=99)mrow = and_store;

						this.mDbHelper.update_productsPrice(primary_io_id, mPrice, mQuantity, param, v_unit, fmt_now, mrow, s_note);
					}


				} while (mCursor.moveToNext());
			}

	}

	private void logmess(String mess) {
		Log.w("SHOPDB", "shop_utilities_db: " + mess);
	}

	
	
	
	private void log_time(boolean bStart, String mess) {
	}
	
	private String nullToEmpty(String p_param) {

		if (p_param == null) {
			return "";
		} else {
			return p_param;
		}
	}

}
