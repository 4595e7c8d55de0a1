/*
 * Binds each shopping-cart cursor row into a shop_row_stock_cart row with a checkbox image,
 * quantity, name with package, and a location or expiry date. A category header is shown when the
 * category differs from the row above. The constructor derives the font size, checkbox size and a
 * sample quantity text; the first inflated row measures that sample once to fix the quantity
 * column width for all rows. Tapping either location field calls setLocation, which writes the
 * adapter's target location into the cart row and requeries the shared cursor so the list rebinds.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class shopDisplayAdapterStock extends SimpleCursorAdapter {

	// database
	private Cursor c;
	private myjdb mDbHelper;
	private Context context;
	// local vars
	private Utilities utils;
	private String loc_cat, loc_checked, loc_location, loc_name, loc_pkg, loc_weight,
			loc_quantity, loc_expiredate;
	private int new_location;
	private boolean bfClickNameOnly = false;
	private boolean bfDisplayCat = false;
	private int vTEXT_COLOR = 0;
	private int vDISPLAY_SIZE = 18;
	private String vUSIZE = "9.9";
	private boolean bfBold = false;
	private boolean bfSETSIZE = true;
	private int vCB_SIZE = 26;
	private int vQtyWidth = 0;
	private int vPrePad = 1;
	
	/**
	 * pLocation is the location that setLocation writes into tapped rows, and a non-empty page2
	 * replaces the sample quantity text used to measure the quantity column.
	 */
	shopDisplayAdapterStock(Context ctx, int layout, Cursor c,
			String[] from, int[] to, boolean iDisplayCat, String iDISPLAY_SIZE,
			int iTEXT_COLOR, boolean iClickNameOnly, int pLocation, String page2) {
		super(ctx, layout, c, from, to);
		this.c = c;
		context = ctx;
		mDbHelper = Shop.mDbHelper;
		utils = new Utilities(context);
		bfDisplayCat = iDisplayCat;
		vTEXT_COLOR = iTEXT_COLOR;
		new_location = pLocation;
		bfClickNameOnly = iClickNameOnly;
		if ( page2 != null && page2.length() > 0 ) vUSIZE = page2;
		
		// font & checkbox size
		vDISPLAY_SIZE = utils.getDisplaySize(iDISPLAY_SIZE);
		vCB_SIZE = utils.getCheckboxSize(vDISPLAY_SIZE);
		// A display size of "3" also turns on bold item names.
		if ( iDISPLAY_SIZE.equals("3") ) bfBold = true;
	}
	
	// binds the row view for each item
	@Override
	public View getView(final int pos, View inView, ViewGroup parent) {
		
		View v = inView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.shop_row_stock_cart, null);
			ViewHolder holder = new ViewHolder();
			holder.llHeader = (LinearLayout) v.findViewById(R.id.ll_header);
			holder.llHeaderSlist = (LinearLayout) v.findViewById(R.id.ll_header_slist);
			holder.tvHeader = (TextView) v.findViewById(R.id.header);
			holder.ivChecked = (ImageView) v.findViewById(R.id.check1);
			holder.tvQuantity = (TextView) v.findViewById(R.id.qty);
			holder.tvName = (TextView) v.findViewById(R.id.name);
			holder.tvLocation = (TextView) v.findViewById(R.id.location);
			holder.tvLocation2 = (TextView) v.findViewById(R.id.tvLocation2);

			// Runs once per adapter: the width of vUSIZE in the quantity field's paint plus 3
			// pixels. For example, if "9.9" measures 20 px the column is 23 px, and every later
			// row reuses vQtyWidth.
			if ( bfSETSIZE == true ) {
				// get the size for the quantity field
				vPrePad = 3;
				vQtyWidth = 1;
				TextView tvT = holder.tvQuantity;
			    Paint paint = tvT.getPaint();
			    vQtyWidth = (int)paint.measureText(vUSIZE); 
				vQtyWidth += vPrePad;
				bfSETSIZE = false;
			}
			
		    // The checkbox image is forced square at vCB_SIZE.
		    holder.ivChecked.getLayoutParams().width = vCB_SIZE;
		    holder.ivChecked.getLayoutParams().height = vCB_SIZE;
			LayoutParams params = new LayoutParams(vDISPLAY_SIZE, vDISPLAY_SIZE);
			params = new LayoutParams(vQtyWidth, LayoutParams.WRAP_CONTENT);
			holder.tvQuantity.setLayoutParams(params);
			
			holder.tvQuantity.setTextSize(vDISPLAY_SIZE);
			holder.tvName.setTextSize(vDISPLAY_SIZE);
			// Location lines are 3 units smaller and the header 2 units smaller than the main
			// text.
			holder.tvLocation.setTextSize(vDISPLAY_SIZE-3);
			holder.tvLocation2.setTextSize(vDISPLAY_SIZE-3);
			holder.tvHeader.setTextSize(vDISPLAY_SIZE-2);
			
			holder.tvQuantity.setTextColor(vTEXT_COLOR);
			holder.tvName.setTextColor(vTEXT_COLOR);
			holder.tvLocation.setTextColor(vTEXT_COLOR);
			holder.tvLocation2.setTextColor(vTEXT_COLOR);
			
            v.setTag(holder);
            
		}
		
		ViewHolder holder = (ViewHolder) v.getTag();		
		
        if ( myjdb.bfsMODERN ) {
        	utils.setTransparent(v.findViewById(R.id.lines1), v.findViewById(R.id.lines2),
        		v.findViewById(R.id.lines4));
        }
		
		c.moveToPosition(pos);

		// get the data
		loc_checked = c.getString(c
				.getColumnIndex("sc_crossed"));
		loc_quantity = c.getString(c
				.getColumnIndex("sc_quantity"));
		loc_name = c.getString(c
				.getColumnIndex("name"));
		loc_location = c.getString(c
				.getColumnIndex("lloc_name"));
		loc_weight = c
				.getString(c.getColumnIndex("prod_weight"));
		loc_pkg = c.getString(c
				.getColumnIndex("prod_pkg"));	
		loc_cat = c
				.getString(c.getColumnIndex("lcat_category"));
		loc_expiredate = c.getString(c
				.getColumnIndex("sc_expires"));	
				
		// With an expiry date, the formatted date takes the main location slot, and when
		// Shop.bfLocationBelow is set the location moves to the second line. Without a date and
		// with bfLocationBelow set, the location goes only to the second line and the main slot is
		// blanked.
		if ( loc_expiredate != null && loc_expiredate.length() > 0 ) {
			loc_expiredate = utils.format_date(loc_expiredate, "from_db");
			// the expiry date is shown in place of the location
			if ( Shop.bfLocationBelow == true ) {
				holder.tvLocation2.setText(loc_location);
				loc_location = loc_expiredate;
			} else {
				loc_location = loc_expiredate;
			}
		} else {
			if ( Shop.bfLocationBelow == true ) {
				holder.tvLocation2.setText(loc_location);
				loc_location = "";
				holder.tvLocation2.setVisibility(View.VISIBLE);
			}
		}
			
		// SHOW THE CATEGORY AS A HEADER
		holder.llHeader.setVisibility(View.GONE);
		holder.tvHeader.setText(loc_cat);
		String prev_cat = "";
		// Reads the previous row's category by moving the cursor back. The first row compares
		// against "", so it gets a header for any category other than the empty string.
		if ( c.getPosition() > 0 ) {
			c.moveToPrevious(); 
			prev_cat = c.getString(c
					.getColumnIndex("lcat_category"));
		}

		if ( bfDisplayCat == true ) {
			if ( prev_cat.equals(loc_cat) == false ) {
				holder.llHeader.setVisibility(View.VISIBLE);
				if ( Shop.vINTERFACE != 2 ) {
					holder.tvHeader.setBackgroundResource(R.drawable.header_flat_light);
					holder.tvHeader.setTextColor(Color.BLACK);
				}
				// get colors if any
				int[] vColors = mDbHelper.dbio_getCatColors(loc_cat);
				// Colors are applied only when the first returned value is negative; all three
				// values go to setFieldColor, with white as the other color.
				if ( vColors[0] < 0 ) {
					utils.setFieldColor(holder.tvHeader, Color.WHITE, vColors[0], vColors[1], vColors[2] );
				}
			}
		}
		
		//	SET EVENT HANDLERS 
	    holder.tvLocation.setOnClickListener(new OnClickListener() {  
	        @Override
	        public void onClick(View v) {  
	            // Perform action on clicks  
	        	setLocation(pos);
	        }  
	    });  
	    holder.tvLocation2.setOnClickListener(new OnClickListener() {  
	        @Override
	        public void onClick(View v) {  
	            // Perform action on clicks  
	        	setLocation(pos);
	        }  
	    });  
	    
	    // With click-name-only set, the name gets a click listener that does nothing and a
	    // long-click listener that returns false, so long clicks are not consumed.
	    if ( bfClickNameOnly == true ) {
		    holder.tvName.setOnClickListener(new OnClickListener() {  
		        @Override
		        public void onClick(View v) {  
		        }  
		    });  
		    holder.tvName.setOnLongClickListener(new OnLongClickListener() {  
		        @Override
		        public boolean onLongClick(View v) {  
		            return false;  
		        }  
		    });  
	    }
   	
		
		// build name
		// V=Weight
		if ( loc_weight != null && loc_weight.length() > 0 && loc_weight.equals("V") == true) {
			// if this is weight varying then add the pkg to the field
			// for example, DELI COLBY, 1/2 POUND PKG
			if ( loc_pkg != null && loc_pkg.length() > 0 ) {
				loc_name = loc_pkg + "(s) " + loc_name;	
			}
		}
		else {
			loc_name = loc_name + " " + loc_pkg;
		}
   		
        holder.tvName.setText(loc_name);
      holder.tvQuantity.setText(loc_quantity);
        holder.tvLocation.setText(loc_location);

		// Only the exact value "V" in sc_crossed shows the checked box.
		if ( loc_checked.equals("V") )
            holder.ivChecked.setImageResource(R.drawable.checkbox_on);
		else
            holder.ivChecked.setImageResource(R.drawable.checkbox_off);
		
		// Bold mode replaces the plain text set above with a span that covers the whole name.
		if ( bfBold ) {		
			SpannableString str = new SpannableString(loc_name); 
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
			holder.tvName.setText(str);
		}
		
		return v;

	}
	
	/**
	 * Re-reads the row's _id and current location. It writes and requeries only when the location
	 * differs from new_location, so tapping an item already at the target location changes
	 * nothing.
	 */
	private void setLocation(int pos) {
		c.moveToPosition(pos);
		int id = c.getInt(c.getColumnIndex("_id"));
		int pLocation = c.getInt(c
				.getColumnIndex("sc_location"));
		if ( pLocation != new_location ) {
	   		mDbHelper.dbio_update("shoppingcart", "sc_location", id, String.valueOf(new_location));
			c.requery();
		}
	}
	
    /**
     * Holds the lookups made once for each inflated row and stored as that view's tag.
     */
    static class ViewHolder {
    	LinearLayout llHeader;
    	LinearLayout llHeaderSlist;
    	TextView tvHeader;
        ImageView ivChecked;
        TextView tvQuantity;
        TextView tvName;
        TextView tvLocation;
        TextView tvLocation2;
    }

}
