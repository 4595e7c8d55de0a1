/*
 * Binds each row of a shopping-cart cursor to a reusable list row that shows quantity, name, line
 * price, coupon or note pin, tax tag and an optional category header, and supplies an alphabet
 * index for fast scrolling. getView reads the row into the shared loc_* fields, works out the
 * discounted total and savings, and sets click handlers that open the edit, coupon or category
 * screens through popupNote and sub_header. Those fields and the cursor position are shared, so
 * each method first moves the cursor to its own position before reading.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Each row is filled by hand in getView rather than through the from/to column mapping passed to
 * the superclass.
 */
public class shopDisplayAdapterCart extends SimpleCursorAdapter implements SectionIndexer {

	private Context context;
	private Cursor c;
	
	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvHeader;
		ImageView ivChecked;
		TextView tvQuantity;
		TextView tvPrice;
		ImageView ivPushpin;
		TextView tvTaxable;
    }

	private boolean bfProKey = false;
	private boolean bfHIDECHECK = true;
	private boolean bfNoteFound = false;
	   
	private boolean bfDisplayCat = false;
	private boolean bfClickNameOnly = false;
	private boolean bfInterface = false;
	
	private int vCrossOff = 0;
	private int vDISPLAY_SIZE = 18;
	private int vDISPLAY_SIZE2 = vDISPLAY_SIZE;
	private int vDISPLAY_SIZE3 = vDISPLAY_SIZE;
	private int vDISPLAY_SIZE_TAX = vDISPLAY_SIZE;
	private int vCB_SIZE = 35;
	private int vTEXT_COLOR = 0;
	private String vUSIZE = "9.9";
	private int vDPLACES = 2;
	
	private Utilities utils;
	private myjdb mDbHelper;

	private String loc_coupon, loc_weight, loc_pkg, loc_note;
	private String loc_quantity, loc_price, loc_sale, loc_deposit; 
	private String loc_crossed, loc_name, loc_cat, loc_taxable;
	/**
	 * Scratch values for the row being bound; getView and popupNote overwrite them on every call,
	 * so they hold nothing between calls.
	 */
	private int loc_id = 0, loc_ioid = 0;
	private boolean bfTax1 = false;
	private boolean bfTax2 = false;
	private boolean bfTax3 = false;
	private boolean bfTax4 = false;
	/**
	 * When true, the next inflated row measures the fixed quantity and price column widths, then
	 * clears it, so every later row reuses those widths.
	 */
	private boolean bfSETSIZE = true;
	private int vQtyWidth = 0;
	private int vPrcWidth = 0;
	private int vPrePad = 0;
	
	public shopDisplayAdapterCart(Context context, int layout, Cursor c, String[] from, int[] to, boolean pbfDisplayCat, String pFontSize, int pVT_COLOR, int pCrossoff, boolean pbfClickNameOnly, int pDPLACES, String pUSIZE, String p_tax1, String p_tax2, String p_tax3, String p_tax4) {
		super(context, layout, c, from, to);
		this.c = c;
		this.context = context;		
		mDbHelper = Shop.mDbHelper;
		utils = new Utilities(context);
		
		bfProKey = mDbHelper.isset_settings("PROKEY","S");
		
		bfClickNameOnly = pbfClickNameOnly;
		bfDisplayCat = pbfDisplayCat;
		vCrossOff = pCrossoff;
		vTEXT_COLOR = pVT_COLOR;
		
		vDPLACES = pDPLACES;
		bfTax1 = ckTax(p_tax1);
		bfTax2 = ckTax(p_tax2);
		bfTax3 = ckTax(p_tax3);
		bfTax4 = ckTax(p_tax4);
		
		if (pUSIZE!= null) if (pUSIZE.length() > 0) vUSIZE = pUSIZE;
		bfInterface = mDbHelper.pop_settings_flat();
		vDISPLAY_SIZE = utils.getDisplaySize(pFontSize);
		vCB_SIZE = utils.getCheckboxSize(vDISPLAY_SIZE);
		vPrePad = utils.getPricePad(pFontSize);
		vDISPLAY_SIZE2 = vDISPLAY_SIZE;
		vDISPLAY_SIZE3 = vDISPLAY_SIZE-1;
		// With a display size of 18, the price text is 17 and the tax tag is (int)(18*0.6) = 10,
		// since the cast truncates 10.8.
		vDISPLAY_SIZE_TAX = (int) (vDISPLAY_SIZE*.6);
		
		// The fast-scroll index keys on category when rows are grouped by category, otherwise on
		// name; the leading space in the alphabet makes section 0 hold rows that sort before A.
		int indexFrom = c.getColumnIndex((pbfDisplayCat ? "lcat_category" : "name"));
		alphaIndexer = new AlphabetIndexer(c, indexFrom, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.shop_row_cart, parent, false);
			
			holder = new ViewHolder();
			holder.tvHeader = (TextView) v.findViewById(R.id.header);
			holder.ivChecked = (ImageView) v.findViewById(R.id.ckmark);
			holder.tvQuantity = (TextView) v.findViewById(R.id.qty);
			holder.tvName = (TextView) v.findViewById(R.id.name);
			holder.ivPushpin = (ImageView) v.findViewById(R.id.coupon);
			holder.tvTaxable = (TextView) v.findViewById(R.id.taxable);
			holder.tvPrice = (TextView) v.findViewById(R.id.price);
			if (bfHIDECHECK) holder.ivChecked.setVisibility(View.GONE);
			holder.tvName.setTextSize(vDISPLAY_SIZE2);
			holder.tvHeader.setTextSize(vDISPLAY_SIZE2);
			holder.tvQuantity.setTextSize(vDISPLAY_SIZE2);
			holder.tvPrice.setTextSize(vDISPLAY_SIZE3);
			holder.tvQuantity.setTextColor(vTEXT_COLOR);
			holder.tvName.setTextColor(vTEXT_COLOR);
			holder.tvPrice.setTextColor(vTEXT_COLOR);
			holder.tvTaxable.setTextColor(vTEXT_COLOR);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(vCB_SIZE, vCB_SIZE); 
			holder.ivPushpin.setLayoutParams(layoutParams);
			holder.tvTaxable.setTextSize(vDISPLAY_SIZE_TAX);
			
			// Column widths come from the quantity view's paint: the width of vUSIZE (default
			// "9.9") and of "999.99", each plus vPrePad.
			if (bfSETSIZE) {
				Paint mPaint = holder.tvQuantity.getPaint();
				vQtyWidth = (int) mPaint.measureText(vUSIZE)+vPrePad;
				vPrcWidth = (int) mPaint.measureText("999.99")+vPrePad;
				bfSETSIZE = false;
			}
			layoutParams = new LinearLayout.LayoutParams(vQtyWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.tvQuantity.setLayoutParams(layoutParams);
	
			layoutParams = new LinearLayout.LayoutParams(vPrcWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.tvPrice.setLayoutParams(layoutParams);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		if (myjdb.bfsLINES) {
			utils.setTransparent(v.findViewById(R.id.lines1),v.findViewById(R.id.lines3),v.findViewById(R.id.lines4),v.findViewById(R.id.lines6));
		}
		
		// The cursor may have been moved by an earlier row or a click handler, so it is placed at
		// this row before any column is read.
		c.moveToPosition(pos);
		loc_id = c.getInt(c.getColumnIndex("_id"));
		loc_name = c.getString(c.getColumnIndex("name"));
		loc_ioid = c.getInt(c.getColumnIndex("sl_io_id"));
		loc_crossed = c.getString(c.getColumnIndex("sl_crossed"));
		loc_quantity = c.getString(c.getColumnIndex("sl_quantity"));
		loc_note = c.getString(c.getColumnIndex("sl_note"));
		loc_price = c.getString(c.getColumnIndex("sl_price"));
		loc_sale = c.getString(c.getColumnIndex("sl_sale"));
		loc_deposit = c.getString(c.getColumnIndex("sl_deposit"));
		loc_coupon = c.getString(c.getColumnIndex("sl_coupon"));
		loc_weight = c.getString(c.getColumnIndex("prod_weight"));
		loc_pkg = c.getString(c.getColumnIndex("prod_pkg"));
		loc_taxable = c.getString(c.getColumnIndex("prod_taxable"));
		loc_cat = c.getString(c.getColumnIndex("lcat_category"));
		
		// The note flag is taken before a quick-note row moves its note into the name, so such a
		// row still gets the yellow pin.
		bfNoteFound = loc_note.length() > 0;
		if (loc_price == null) loc_price = "";
		if (loc_coupon == null) loc_coupon = "";
		if (loc_sale == null) loc_sale = "";
		
		// A quick-note row shows its note text as the name; other rows get the package and weight
		// folded into the name.
		if (loc_name.trim().equalsIgnoreCase(Constants.QUICK_NOTE) && loc_note.length() > 0) {
			loc_name = loc_note;
			loc_note = "";
		} else {
			loc_name = utils.add_pkg(loc_pkg, loc_weight, loc_name);
		}
		
		double dprice = mDbHelper.rDouble(loc_price);
		double dsale = mDbHelper.rDouble(loc_sale);
		double dquan = mDbHelper.rDouble(loc_quantity);
		double dcoupon = mDbHelper.rDouble(loc_coupon);
		double ddeposit = mDbHelper.rDouble(loc_deposit);
		
		String diff = "";
		double dp1, dp2;
		// Savings example: price 2.50, quantity 3, sale 2.00, coupon 0.50 give dp1 = 7.50 and dp2
		// = 6.00 - 0.50 = 5.50, so diff holds 2.00. With no price, diff is just the coupon amount.
		if (dprice != 0) {
			dp1 = (dprice * dquan);
			dp2 = dp1;
			if (dsale>0) dp2 = (dsale * dquan) - dcoupon;
			else dp2 = dp1 - dcoupon;
			if (dp2 != dp1) diff=utils.fmtDecimalD(vDPLACES,dp1-dp2);
		} else {
			if (dcoupon>0) diff=utils.fmtDecimalD(vDPLACES,dcoupon);
		}
		
		// A sale adds a second line with the regular and sale unit prices and, when positive, the
		// percent off, e.g. (1 - 2.00/2.50)*100 = 20%; the sale price then replaces the price for
		// the total below.
		if (loc_sale.length() > 0) {
			double percent = (1.0 - (dsale/dprice))*100;
			String sPrice = totPrice(loc_price,"1","");
			String sSale = totPrice(loc_sale,"1","");
			String spercent = utils.fmtDecimalD(0, percent);
			loc_name = loc_name + "\nPR: " + sPrice + "   SP: " + sSale;
			if (percent>0) {
				loc_name = loc_name + "    " + spercent + "%";
			}
			loc_price = loc_sale;
		}
		
		
		//-- Coupon and Notes pushpin
		int ccount = mDbHelper.dbio_rcount("select count(*) from couponslink where cpl_sl_link = " + loc_id);
		// A linked coupon takes priority over a note, so a row with both shows the green pin.
		if (ccount > 0) {
			holder.ivPushpin.setImageResource(R.drawable.pushpin_green);
			holder.ivPushpin.setVisibility(View.VISIBLE);
		} else {
			if (bfNoteFound) {
				holder.ivPushpin.setImageResource(R.drawable.pushpin_yellow);
				holder.ivPushpin.setVisibility(View.VISIBLE);
			} else holder.ivPushpin.setVisibility(View.GONE);
		}
		
		//-- Price & quantity
		
		if (loc_price.length() != 0) {
			// Only an empty price or the exact string "0" shows the placeholder; any other value,
			// such as "0.00", goes through totPrice.
			if (!loc_price.equals("0")) {
				loc_price = totPrice(loc_price,loc_quantity, loc_coupon);
				loc_price = utils.fmtDecimal(vDPLACES, loc_price);
			} else {
				loc_price = "---.--";
			}
		} else {
			loc_price = "---.--";
		}
		
		// Savings are shown in brackets on a second price line only when the formatted text is
		// longer than one character.
		if (diff.length()>1) loc_price += "\n(" + diff + ")";
		
		holder.tvTaxable.setVisibility(View.GONE);
		if (bfProKey) {
			// The tag only shows when the product's tax class 1 to 4 matches a tax rate given to
			// the constructor; an unmatched value leaves the tag visible but empty.
			if (loc_taxable.length() > 0) {
				String loc_tax = "";
				if (loc_taxable.equals("1") && bfTax1) loc_tax = "T1";
				else if (loc_taxable.equals("2") && bfTax2) loc_tax = "T2";
				else if (loc_taxable.equals("3") && bfTax3) loc_tax = "T3";
				else if (loc_taxable.equals("4") && bfTax4) loc_tax = "T4";
				
				holder.tvTaxable.setVisibility(View.VISIBLE);
				holder.tvTaxable.setText(loc_tax);
			}
		}
		// A listener that does nothing makes the price and header clickable, so a tap on them is
		// handled by the child view instead of the row.
		holder.tvPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				return;
			}
		});	
		holder.tvHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				return;
			}
		});
		// Row id and link id are copied into finals so the listeners keep this row's values after
		// the shared fields change.
		final int c_id = loc_id;
		final int c_ioid = loc_ioid;
		holder.ivPushpin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupNote(2, pos, c_id, c_ioid);
			}
		});
		if (bfClickNameOnly) {
			holder.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupNote(2, pos,c_id,c_ioid);
				}
			});
			holder.tvPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupNote(2, pos,c_id,c_ioid);
				}
			});
			holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			holder.tvPrice.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
		}
		
		if (Shop.bfProKey) {
			holder.tvHeader.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					sub_header(pos);
					return true;
				}
			});			
		}
		
		bfNoteFound = loc_note.length() != 0;
		int headColor = Color.WHITE;
		// The flat interface switches the header to black text on a light background, and black is
		// then passed on as the header color.
		if (bfInterface) {headColor = Color.BLACK;holder.tvHeader.setBackgroundResource(R.drawable.header_flat_light); holder.tvHeader.setTextColor(Color.BLACK);}
		holder.tvHeader.setText(loc_cat);
		holder.tvHeader.setVisibility(View.GONE);
		
		// A header appears only above the first row of each category: the previous row's category
		// is compared, and the first row compares with "".
		if (bfDisplayCat) {
			String prevCat = "";
			if (c.getPosition() > 0) {
				c.moveToPrevious();
				prevCat = c.getString(c.getColumnIndex("lcat_category"));
			}
			
			//-- Hide category header
			holder.tvHeader.setVisibility(View.GONE);
			if (!prevCat.equals(loc_cat)) {
				holder.tvHeader.setVisibility(View.VISIBLE);
				
				int[] tRet = mDbHelper.dbio_getCatColors(loc_cat);
				utils.setFieldColor(holder.tvHeader, headColor, tRet[0], tRet[1], tRet[2]);
			}
		}
		
		if (loc_crossed.equals("V")) {
			holder.ivChecked.setImageResource(R.drawable.checkbox_on);
		} else {
			holder.ivChecked.setImageResource(R.drawable.checkbox_off);
		}
		// Strike-through is set on crossed rows in cross-off mode 2 and cleared otherwise, so a
		// recycled row does not keep it.
		if (vCrossOff == 2 && loc_crossed.equals("V"))	holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		
		holder.tvQuantity.setText(loc_quantity);
		holder.tvName.setText(loc_name);
				
		// Deposit is per unit times quantity, e.g. 0.10 * 6 = 0.60, shown as a "dp " line under
		// the price.
		if (ddeposit != 0) {
			loc_deposit = utils.fmtDecimalD(vDPLACES, ddeposit*dquan);
			holder.tvPrice.setText(utils.setTextSpan((loc_price + "\n"),"dp ", loc_deposit));
		} else holder.tvPrice.setText(loc_price);
		
		return v;
	}
	
	
	
	/**
	 * Rows with linked coupons open the coupon screen in run mode 7 with the row id and name;
	 * other rows open the item editor with the id, the link id and the mode in how.
	 */
	private void popupNote(int how, int pos, int id, int ioid) {
		Intent cart_edit;		
		c.moveToPosition(pos);
		loc_id = c.getInt(c.getColumnIndex("_id"));
		loc_name = c.getString(c.getColumnIndex("name"));
		
		int ccount = mDbHelper.dbio_rcount("select count(*) from couponslink where cpl_sl_link = " + loc_id);
		if (ccount > 0) {
			cart_edit = new Intent(context, Coupons.class);
			cart_edit.putExtra("loc_id", loc_id);
			cart_edit.putExtra("loc_name", loc_name);
			cart_edit.putExtra("run_mode", 7);
		} else {
			cart_edit = new Intent(context, shop_edit.class);
			cart_edit.putExtra("ID", id);
			cart_edit.putExtra("IOID", ioid);
			cart_edit.putExtra("HOW", how);
		}
		this.context.startActivity(cart_edit);		
	}
	
	/**
	 * Null or empty arguments count as "0", so a missing quantity gives a total of minus the
	 * coupon; e.g. "2.00", "3", "0.50" give 5.50 formatted to vDPLACES places.
	 */
	public String totPrice(String price, String quant, String coupon) {
		if (price==null) price = "0";
		if (price.length() == 0) price = "0";
		if (quant==null) quant = "0";
		if (quant.length() == 0) quant = "0";
		if (coupon==null) coupon = "0";
		if (coupon.length() == 0) coupon = "0";
		
		double dprice = rDouble(price);
		double dquan = rDouble(quant);
		double dcoupon = rDouble(coupon);
		
		double dtot = (dprice * dquan) - dcoupon;
		price = utils.fmtDecimalD(vDPLACES, dtot);
		return price;
	}
	
	/**
	 * Text that is not a number, such as "abc", gives 0 rather than an exception.
	 */
	private double rDouble(String valString) {
		if (valString == null) valString = "0";
		if (valString.length() == 0) valString = "0";
		double retVal = 0;
		try {
			retVal = Double.parseDouble(valString);
		} catch (NumberFormatException e) {}
		return retVal;
	}
	
	/**
	 * A rate counts as set unless it is null, empty or exactly "0"; "0.0" still counts as set.
	 */
	private boolean ckTax(String str1) {
		boolean bfRet = false;
		if (str1 != null) {
			if (str1.length()!=0) {
				if (!str1.equals("0")) bfRet = true;
			}
		}
		return bfRet;
	}
	
	/**
	 * Opens category setup for the category of the row at pos, placing the cursor there first.
	 */
	private void sub_header(int pos) {
		c.moveToPosition(pos);
		String category = c.getString(c.getColumnIndex("lcat_category"));
		Intent subcat_edit = new Intent(context, setup_lcat.class);
		subcat_edit.putExtra("CAT_NAME", category);
		this.context.startActivity(subcat_edit);
	}
	
	//-- for fastscroller indexer
	AlphabetIndexer alphaIndexer;
	@Override
	public int getPositionForSection(int section) {
		return alphaIndexer.getPositionForSection(section);
	}

	/**
	 * Any exception from the indexer is swallowed and yields section 0.
	 */
	@Override
	public int getSectionForPosition(int pVal) {
		int retVal = 0;
		try {
			retVal = alphaIndexer.getSectionForPosition(pVal);
		} catch (Exception e) {}
		return retVal;
	}

	@Override
	public Object[] getSections() {
		return alphaIndexer.getSections();
	}
	
	public void onDestroy() {}
	
}
