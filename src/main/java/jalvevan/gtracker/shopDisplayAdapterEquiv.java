/*
 * Binds each cursor row into a shop_row_equiv list row that shows the item name with its package,
 * and an equivalent price block with store, units, unit cost and price. The constructor fixes the
 * text size, decimal places, currency symbol and NumberFormat once. getView then reads the row
 * into shared instance fields, replaces nulls, formats every price through fmt_money, builds the
 * name and fills the cached ViewHolder. Each call overwrites the values left by the previous row.
 * bfPriceFound is reset for each row and is set by fmt before the prices are reformatted.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class shopDisplayAdapterEquiv extends SimpleCursorAdapter {

	// database
	private Cursor c;
	private myjdb mDbHelper;
	private Context context;
	// local vars
	private Utilities utils;
	private String loc_weight, loc_name, loc_pkg, loc_store,
			loc_def_price, loc_units, loc_unitc, loc_price1, loc_price2, 
			loc_price3, loc_price4, loc_price5, loc_price6,  loc_lastprice, 
			loc_equiv_price, loc_unit_cost;
	private boolean bfPriceFound = false;
	private boolean bfDisplayPrices = false;
	private String fCurrency = "$";
	private int displaySize = 18;
	private int vHOW = 0;
	private String loc_gluten_free = "";
	private NumberFormat FMT_STRING;
	private String FMT_SYMBOL = "$";
	private int vDPLACES = 2;
	
	/**
	 * HOW chooses the price source in getView: a non-zero value reads the joined store-price
	 * columns, and zero uses the item's own price; dplaces sets the fixed number of decimals for
	 * every formatted amount.
	 */
	public shopDisplayAdapterEquiv(Context ctx, int layout, Cursor c,
			String[] from, int[] to, String iDISPLAY_SIZE, boolean bfDisplayPrices,
			String STsACTIVITY, String currency, int dplaces, 
			int pLocation, String page1, String page2, int HOW) {

		super(ctx, layout, c, from, to);
		this.c = c;
		context = ctx;
		mDbHelper = Shop.mDbHelper;
		utils = new Utilities(context);
		displaySize = utils.getDisplaySize(iDISPLAY_SIZE);
		this.bfDisplayPrices = bfDisplayPrices;
		fCurrency = currency;
		vDPLACES = dplaces;
		vHOW = HOW;
		Locale mLocale = utils.getLocale(fCurrency);
		FMT_SYMBOL = utils.getSymbol(fCurrency);
		// With no locale for the currency, the device default number format is used, otherwise US
		// grouping and decimal marks; in both cases the symbol comes from FMT_SYMBOL, not from the
		// locale.
		if (mLocale == null ) FMT_STRING = NumberFormat.getNumberInstance();
		else FMT_STRING = NumberFormat.getNumberInstance(Locale.US);
		// currency formatting
		FMT_STRING.setMaximumFractionDigits(vDPLACES);
		// Minimum and maximum fraction digits are equal, so with dplaces 2 the value 3 formats as
		// "3.00" and 2.456 as "2.46".
		FMT_STRING.setMinimumFractionDigits(vDPLACES);

	}
	
	public void onDestroy() {
	}
	
    /**
     * Caches the view lookups for one inflated row; only the fields assigned in getView are
     * filled, and the rest stay null.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvQuantity;
        TextView tvFiller1;
        TextView tvFiller2;
        TextView tvFiller3;
        TextView tvStoreName;
        TextView tvUnits;
        TextView tvUnitc;
        TextView tvPrice;
        TextView tvPrice2;
        TextView tvHeader;
        TextView tvCpnItem;
        ImageView ivGlutenFree;
        ImageView ivPushpin;
        ImageView ivEquiv;
        ImageView ivPicture;
        ImageView ivPictureH;
        LinearLayout llPushpins;

    }

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		View v = inView;
		// A recycled row already has its holder and text sizes, so only a freshly inflated row
		// does the lookups and sizing.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.shop_row_equiv, null);
			ViewHolder holder = new ViewHolder();
			
            holder.tvName = (TextView) v.findViewById(R.id.name);
            holder.ivGlutenFree = (ImageView) v.findViewById(R.id.ivGlutenFree);
            holder.tvFiller1 = (TextView) v.findViewById(R.id.tvFiller1);
            holder.tvStoreName = (TextView) v.findViewById(R.id.tvStore);
            holder.tvUnits = (TextView) v.findViewById(R.id.tvUnits);
            holder.tvUnitc = (TextView) v.findViewById(R.id.tvUnitc);
            holder.tvPrice = (TextView) v.findViewById(R.id.tvPrice);            
            holder.tvPrice2 = (TextView) v.findViewById(R.id.tvPrice2);

            holder.tvName.setTextSize(displaySize);
            holder.tvStoreName.setTextSize(displaySize);
            holder.tvUnits.setTextSize(displaySize);
            holder.tvUnitc.setTextSize(displaySize);
            holder.tvPrice.setTextSize(displaySize);
            // The secondary price line is two units smaller than the other fields.
            holder.tvPrice2.setTextSize(displaySize-2);

            if ( bfDisplayPrices == false ) {
            	View llprices = v.findViewById(R.id.llPrices);            
            	// 8 is View.GONE, so the whole prices block takes no space in the row.
            	llprices.setVisibility(8);
            }
            v.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) v.getTag();

		c.moveToPosition(pos);
		loc_name = c.getString(c
				.getColumnIndex("name"));
		loc_weight = c
				.getString(c.getColumnIndex("prod_weight"));
		loc_pkg = c.getString(c
				.getColumnIndex("prod_pkg"));
		loc_def_price = c.getString(c
				.getColumnIndex("price"));
		loc_price1 = c
				.getString(c.getColumnIndex("price1"));
		loc_price2 = c
				.getString(c.getColumnIndex("price2"));
		loc_price3 = c
				.getString(c.getColumnIndex("price3"));
		loc_price4 = c
				.getString(c.getColumnIndex("price4"));
		loc_price5 = c
				.getString(c.getColumnIndex("price5"));
		loc_price6 = c
				.getString(c.getColumnIndex("price6"));
		
		// A non-zero HOW reads the store name and store-price columns; zero falls back to the
		// item's own price, unit cost and size, each passed through utils.vS.
		if ( vHOW != 0 ) {
			loc_store = c.getString(c
					.getColumnIndex("lstore_name"));
			loc_equiv_price = c.getString(c
				.getColumnIndex("pr_price"));
			loc_units = c.getString(c
				.getColumnIndex("pr_unit"));
			loc_unitc = c.getString(c
				.getColumnIndex("pr_unitcost"));
		}
		else {
			loc_equiv_price = loc_def_price;
			loc_unitc = utils.vS(c
				.getString(c.getColumnIndex("unit_cost")));
			loc_units = utils.vS(c
				.getString(c.getColumnIndex("prod_size")));
		}
		
		View llprice = v.findViewById(R.id.llPrice);
		// The price block starts hidden on every bind, including recycled rows, and is shown again
		// below only when an equivalent price remains.
		llprice.setVisibility(8);
		
		if ( loc_equiv_price == null ) loc_equiv_price = "";
		
		if ( loc_units == null ) loc_units = "";
		if ( loc_unitc == null ) loc_unitc = "";
		
		bfPriceFound = false;
		
		// Only the raw price1 to price3 strings set bfPriceFound. This must run before fmt_money,
		// because a formatted value such as "$0.00" is never "0" and would always count as a
		// price.
		fmt(loc_price1);
		fmt(loc_price2);
		fmt(loc_price3);
		
		// format money
		loc_def_price = fmt_money(loc_def_price);
		loc_price1 = fmt_money(loc_price1);
		loc_price2 = fmt_money(loc_price2);
		loc_price3 = fmt_money(loc_price3);
		loc_price4 = fmt_money(loc_price4);
		loc_price5 = fmt_money(loc_price5);
		loc_price6 = fmt_money(loc_price6);
		loc_lastprice = fmt_money(loc_lastprice);
		// An empty equivalent price stays empty instead of being formatted to zero, which keeps
		// the price block hidden.
		if ( loc_equiv_price.length() > 0 ) 
			loc_equiv_price = fmt_money(loc_equiv_price);
	
		// set to blank if zero
        if ( loc_def_price.equals("$0.00" )) loc_def_price = "";
        // A zero equivalent price is blanked, which also keeps the price block hidden; the match
        // is on the exact text "$0.00", so it applies only with symbol "$" and two decimal places.
        if ( loc_equiv_price.equals("$0.00" )) loc_equiv_price = "";
		// build name
		
		// V=Weight
		if ( loc_weight != null && loc_weight.length() > 0 && loc_weight.equals("V") == true) {
			// if this is weight varying then add the pkg to the field
			// for example, DELI COLBY, 1/2 POUND PKG
			if ( loc_pkg != null && loc_pkg.length() > 0 ) {
				// Variable-weight items lead with the package, e.g. package "1/2 POUND" and name
				// "COLBY" give "1/2 POUND(s) COLBY".
				loc_name = loc_pkg + "(s) " + loc_name;	
			}
		}
		else {
			// Every other item appends the package after a space, e.g. "MILK" and "1 GAL" give
			// "MILK 1 GAL".
			loc_name = loc_name + " " + loc_pkg;
		}
		
		// highlight the first row when prices are displayed
		if ( bfDisplayPrices == true && c.isFirst() == true ) {
			// Only the cursor's first row gets the asterisk prefix and white text, and only when
			// prices are displayed.
			loc_name = "*** " + loc_name;
			holder.tvStoreName.setTextColor(Color.WHITE);
			holder.tvStoreName.setTextColor(Color.WHITE);
			holder.tvUnits.setTextColor(Color.WHITE);
			holder.tvUnitc.setTextColor(Color.WHITE);
			holder.tvPrice.setTextColor(Color.WHITE);
			holder.tvName.setTextColor(Color.WHITE);
		}
		
		// turn on layout if there is a price
		if ( loc_equiv_price.length() > 0 ) {
			v.findViewById(R.id.llPrice).setVisibility(View.VISIBLE);
			holder.tvStoreName.setText( loc_store );
			holder.tvUnits.setText( loc_units );
			holder.tvUnitc.setText( loc_unitc );
			holder.tvPrice.setText( loc_equiv_price );
		}
		
		// priceText holds the formatted equivalent price, plus all six prices in angle brackets when any
		// of price1 to price3 is non-zero.
		String priceText = utils.vS(loc_equiv_price);
		
		if ( bfPriceFound == true ) 
			priceText = priceText + " <" + loc_price1 + " " + loc_price2 + " " + loc_price3 
			  + " " + loc_price4 + " " + loc_price5 + " " + loc_price6 + ">";			
		holder.tvPrice2.setText(priceText);
		
		// name
        holder.tvName.setVisibility(View.VISIBLE);
        holder.tvName.setText(loc_name);

		return v;

	}
	
	// sets flag if there is a price
	private void fmt(String p) {
		// Null, empty and the exact string "0" count as no price; a string such as "0.00" still
		// sets the flag.
		if ( p != null && p.length() > 0 && !p.equals("0") ) 
			bfPriceFound = true;
	}
	
	/**
	 * Parses the amount as a double and puts FMT_SYMBOL in front of the formatted number. Null
	 * becomes 0, and an unparsable string also leaves 0, so with "$" and two places "abc" gives
	 * "$0.00" and "2.5" gives "$2.50".
	 */
	public String fmt_money(String amount) {
		double dAmount = 0;
		try {
			if ( amount == null ) amount = "0";
			dAmount = Double.parseDouble(amount);
		} catch ( NumberFormatException e ) {
		    // probably not A NUMBER
		}
		return FMT_SYMBOL + FMT_STRING.format(dAmount); 
	}

}
