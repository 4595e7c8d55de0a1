/*
 * Binds rows of a database cursor into one shared row layout for a list. A string of one-character
 * flags passed to the constructor chooses which columns are read and which views are shown. The
 * constructor parses those flags into boolean fields once. getView then, for each position, moves
 * the shared cursor, reads only the flagged columns, and sets visibility, text, colors and click
 * forwarding on a recycled ViewHolder. The SectionIndexer methods use an AlphabetIndexer over the
 * "name" column that exists only when the name flag is given, and onDestroy or onStop closes the
 * cursor.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class genericDisplayAdapter extends SimpleCursorAdapter implements
		SectionIndexer {
	/**
	 * The constructor's cursor. getView and the click handlers reposition it on every call, so its
	 * position between calls is whatever the last caller left.
	 */
	private Cursor c;

	private Context context;
	private myjdb mDbHelper;
	private Utilities utils;
	private picUtilities picutils;

	/**
	 * Created only when flag '1' is present; it stays null otherwise, and the three SectionIndexer
	 * methods depend on it.
	 */
	AlphabetIndexer alphaIndexer;
	private String alphaField = "";

	/**
	 * Text color passed to setFieldColor for header and store-colored fields; it is white only
	 * when flag 'W' appears.
	 */
	private int vTCOLOR = Color.BLACK;
	private boolean bfDisplayName = false;
	private boolean bfDisplayCheck = false;
	private boolean bfDisplayDesc = false;
	private boolean bfDisplaySubDesc = false;
	private boolean bfDisplayType = false;
	private boolean bfDisplayQty = false;
	/**
	 * Unlike the other flags this starts true; flag '6' turns off the three divider lines beside
	 * the quantity.
	 */
	private boolean bfDisplayLines = true;
	private boolean bfDisplayPrice = false;
	private boolean bfDisplayHeader = false;
	private boolean bfDisplayEdit = false;
	private boolean bfDisplayGluten = false;
	private boolean bfDisplayAddShop = false;
	private boolean bfDisplayPicture = false;
	private boolean bfDisplayEquiv = false;
	private boolean bfDisplayDate = false;
	private boolean bfDisplayQty2 = false;
	private boolean bfDisplayQty2_minus = false;
	private boolean bfDisplayQty2L = false;
	private boolean bfInventoryQty = false;
	private boolean bfPackage = false;
	private boolean bfBlackText = false;
	private boolean bfWhiteText = false;
	private boolean bfDisplaySlist = false;
	private boolean bfDisplaySlistC = false;

	private String PIC_PREFIX = "pro";
	/**
	 * Overridden from setup_product_catalog when flag 'p' is given; a value of 0 stops getView
	 * from loading any picture.
	 */
	private int vPICSIZE = 150;

	Drawable vEdit = null;
	private int displaySize = 18;
	/**
	 * The currency symbol and decimal places used by fmt_money; they are replaced with
	 * recipe_view's values only when flag 's' is given.
	 */
	private String FMT_SYMBOL = "$";
	private int vDPLACES = 2;

	/**
	 * displayFlags holds case-sensitive one-character codes in any order, and unknown characters
	 * are ignored. For example, "13e" shows name and quantity with an edit-box background on the
	 * quantity, and "d" (sub description) differs from "D" (date). sizeSetting is resolved to a
	 * text size by utils.getDisplaySize.
	 */
	public genericDisplayAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, String sizeSetting, String displayFlags) {
		super(context, layout, c, from, to);
		int index;
		this.c = c;
		this.context = context;
		mDbHelper = new myjdb(context);
		utils = new Utilities(context);
		picutils = new picUtilities(context);

		String s;
		int picFlag = 0;

		// get display flags from calling module to specify which fields to
		// display + more
		displayFlags = displayFlags.trim();

		// parse display flags
		for (index = 0; index < displayFlags.length(); index++) {
			// Reads one character per pass, so repeated codes are harmless and order does not
			// matter.
			s = displayFlags.substring(index, index + 1);
			if (s.equals("1")) {
				bfDisplayName = true;
			} else if (s.equals("2")) {
				bfDisplayDesc = true;
			} else if (s.equals("3")) {
				bfDisplayQty = true;
			} else if (s.equals("4")) {
				bfDisplayCheck = true;
			} else if (s.equals("5")) {
				bfDisplayType = true;
			} else if (s.equals("6")) {
				bfDisplayLines = false;
			} else if (s.equals("7")) {
				bfDisplayPrice = true;
			} else if (s.equals("8")) {
				bfDisplayHeader = true;
			} else if (s.equals("d")) {
				bfDisplaySubDesc = true;
			} else if (s.equals("e")) {
				bfDisplayEdit = true;
			} else if (s.equals("g")) {
				bfDisplayGluten = true;
			} else if (s.equals("s")) {
				bfDisplayAddShop = true;
			} else if (s.equals("E")) {
				bfDisplayEquiv = true;
			} else if (s.equals("P")) {
				bfDisplayPicture = true;
			} else if (s.equals("D")) {
				bfDisplayDate = true;
			} else if (s.equals("Q")) {
				bfDisplayQty2 = true;
			} else if (s.equals("q")) {
				bfDisplayQty2_minus = true;
			} else if (s.equals("S")) {
				bfDisplaySlist = true;
			} else if (s.equals("l")) {
				bfDisplaySlistC = true;
			} else if (s.equals("p")) {
				picFlag = 1;
			} else if (s.equals("L")) {
				bfDisplayQty2L = true;
			} else if (s.equals("i")) {
				bfInventoryQty = true;
			} else if (s.equals("K")) {
				bfPackage = true;
			} else if (s.equals("B")) {
				bfBlackText = true;
			} else if (s.equals("W")) {
				bfWhiteText = true;
			}
			// Checked on every pass, so once 'W' is seen the color stays white; a later 'B' does
			// not reset it.
			if (bfWhiteText)
				vTCOLOR = Color.WHITE;
		}

		// get display size from settings
		displaySize = 18;
		displaySize = utils.getDisplaySize(sizeSetting);

		// get product catalog picture size
		if (picFlag == 1)
			vPICSIZE = setup_product_catalog.vPICSIZE;

		// get editbox background for display fields that are editable
		vEdit = context.getResources().getDrawable(
				R.drawable.editbox_background_normal);

		if (bfDisplayAddShop) {
			FMT_SYMBOL = recipe_view.FMT_SYMBOL;
			vDPLACES = recipe_view.vDECIMAL_PLACES;
		}
		// The indexer's sections are a leading space followed by A to Z, matched against the name
		// column of the same cursor the rows come from.
		if (bfDisplayName) {
			alphaField = "name";
			alphaIndexer = new AlphabetIndexer(c, c
					.getColumnIndex(alphaField), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
	}

	/**
	 * Fills every field by hand and never calls the superclass, so the from/to mapping handed to
	 * the constructor is not applied here.
	 */
	public View getView(final int pos, View inView, final ViewGroup parent) {
		View v = inView;
		final ViewHolder tag;
		int id = 0;
		int[] rgb = new int[3];

		// set up layout and viewholder based on which fields to display

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation and view lookup happen once per new row. Sizes are relative to
			// displaySize: with 18, the name is 18, the quantity and price 16, the sub description
			// 14, and the gluten and equivalent labels 11.
			v = vi.inflate(R.layout.found_row_generic, parent, false);
			tag = new ViewHolder();
			tag.ckChecked = (ImageView) v.findViewById(R.id.checkmark);
			tag.tvGluten1 = (TextView) v.findViewById(R.id.tvGlutenFree1);
			tag.tvGluten2 = (TextView) v.findViewById(R.id.tvGlutenFree2);
			tag.tvEq1 = (TextView) v.findViewById(R.id.tvEq1);
			tag.tvEq2 = (TextView) v.findViewById(R.id.tvEq2);
			tag.tvEq3 = (TextView) v.findViewById(R.id.tvEq3);
			tag.ivPicture = (ImageView) v.findViewById(R.id.xmlPicture);
			tag.tvHeader = (TextView) v.findViewById(R.id.header);
			tag.tvSlist = (TextView) v.findViewById(R.id.tvSlist);
			tag.tvName = (TextView) v.findViewById(R.id.name);
			tag.tvDescript = (TextView) v.findViewById(R.id.desc);
			tag.tvSubDesc = (TextView) v.findViewById(R.id.subdesc);
			tag.tvQuantity = (TextView) v.findViewById(R.id.qty);
			tag.tvQuantity2 = (TextView) v.findViewById(R.id.qty2);
			tag.tvPrice = (TextView) v.findViewById(R.id.price);
			tag.tvEquiv = (TextView) v.findViewById(R.id.equiv);
			tag.tvDate = (TextView) v.findViewById(R.id.tvDate);
			tag.tvCheckPad = (TextView) v.findViewById(R.id.tvCheckPad);
			tag.tvQtyPad = (TextView) v.findViewById(R.id.tvQtyPad);
			tag.llHeader = (LinearLayout) v.findViewById(R.id.llHeader);
			tag.llPrice = (LinearLayout) v.findViewById(R.id.llPrice);
			tag.tvHeader.setTextSize(displaySize);
			tag.tvSlist.setTextSize(displaySize);
			tag.tvName.setTextSize(displaySize);
			tag.tvDescript.setTextSize(displaySize - 2);
			tag.tvSubDesc.setTextSize(displaySize - 4);
			tag.tvQuantity.setTextSize(displaySize - 2);
			tag.tvQuantity2.setTextSize(displaySize - 2);
			tag.tvPrice.setTextSize(displaySize - 2);
			tag.tvGluten1.setTextSize(displaySize - 7);
			tag.tvGluten2.setTextSize(displaySize - 7);
			tag.tvEq1.setTextSize(displaySize - 7);
			tag.tvEq2.setTextSize(displaySize - 7);
			tag.tvEq3.setTextSize(displaySize - 7);
			picutils.setPictureSize(tag.ivPicture, vPICSIZE);
			v.setTag(tag);
		} else {
			// A recycled row keeps whatever visibility, colors and listeners the previous row set,
			// unless this call sets them again.
			tag = (ViewHolder) v.getTag();
		}

		String name = "";
		String desc = "";
		String subDesc = "";
		String qty = "";
		String qty2 = "";
		String equiv = "";
		String date = "";
		String gluten = "";
		String check = "";
		String type = "";
		String price = "";
		String header = "";
		String prev_header = "";
		String pkg = "";
		String wt = "";
		String invQty = "";
		String slist = "";

		final String no_data = "";

		// get data from cursor
		c.moveToPosition(pos);

		if (bfDisplayName)
			name = nullToEmpty(c.getString(c.getColumnIndex("name")));
		if (bfDisplayDesc)
			desc = nullToEmpty(c.getString(c.getColumnIndex("desc")));
		// The sub description reads the same "desc" column as the description.
		if (bfDisplaySubDesc)
			subDesc = nullToEmpty(c.getString(c.getColumnIndex("desc")));
		if (bfDisplayQty)
			qty = nullToEmpty(c.getString(c.getColumnIndex("qty")));
		// All three qty2 flags read the same "qty2" column; they differ only in how it is shown
		// further down.
		if (bfDisplayQty2)
			qty2 = nullToEmpty(c.getString(c.getColumnIndex("qty2")));
		if (bfDisplayQty2_minus)
			qty2 = nullToEmpty(c.getString(c.getColumnIndex("qty2")));
		if (bfDisplayQty2L)
			qty2 = nullToEmpty(c.getString(c.getColumnIndex("qty2")));
		if (bfInventoryQty)
			invQty = nullToEmpty(c.getString(c.getColumnIndex("inv_qty")));
		if (bfDisplayCheck)
			check = nullToEmpty(c.getString(c.getColumnIndex("ck")));
		if (bfDisplayType)
			type = nullToEmpty(c.getString(c.getColumnIndex("type")));
		if (bfDisplayPrice)
			price = nullToEmpty(c.getString(c.getColumnIndex("price")));
		if (bfDisplayHeader)
			header = nullToEmpty(c.getString(c.getColumnIndex("header")));
		if (bfDisplayEquiv)
			equiv = nullToEmpty(c.getString(c.getColumnIndex("equiv")));
		if (bfDisplayGluten)
			gluten = nullToEmpty(c.getString(c.getColumnIndex("prod_gluten_free")));
		if (bfDisplayDate)
			date = nullToEmpty(c.getString(c.getColumnIndex("date")));
		if (bfDisplayPicture)
			id = c.getInt(c.getColumnIndex("id"));
		// Package and weight are appended to the name through add_pkg. These two values are passed
		// as read, without nullToEmpty, and name is still empty unless flag '1' is also set.
		if (bfDisplayPicture) {
			pkg = c.getString(c.getColumnIndex("prod_pkg"));
			wt = c.getString(c.getColumnIndex("prod_weight"));
			name = utils.add_pkg(pkg, wt, name);
		}
		if (bfDisplaySlist)
			slist = c.getString(c.getColumnIndex("slist"));

		// A zero inventory counts as no data, so no "(0)" line is appended to the quantity.
		if (invQty.equals("0") || invQty.equals("0.0"))
			invQty = no_data;

		// strip a leading zero from the quantity fields
		qty = format_quantity(qty);
		// A leading zero is stripped, so "0.5" becomes ".5" and "" stays "".
		qty2 = format_quantity(qty2);

		// use the shop text color, if applicable
		if (bfBlackText) {
			tag.tvName.setTextColor(Shop.vTEXT_COLOR);
			tag.tvDescript.setTextColor(Shop.vTEXT_COLOR);
			tag.tvSubDesc.setTextColor(Shop.vTEXT_COLOR);
			tag.tvQuantity.setTextColor(Shop.vTEXT_COLOR);
			tag.tvQuantity2.setTextColor(Shop.vTEXT_COLOR);
			tag.tvPrice.setTextColor(Shop.vTEXT_COLOR);
			tag.tvHeader.setTextColor(Shop.vTEXT_COLOR);
			tag.tvDate.setTextColor(Shop.vTEXT_COLOR);
		}

		// set up display fields that are non-static (display depends on data
		// conditions)
		if (bfDisplayEdit) {
			// Runs after the 'B' coloring, so for the quantity the black edit-box look overrides
			// the shop text color.
			tag.tvQuantity.setBackgroundDrawable(vEdit);
			tag.tvQuantity.setTextColor(context.getResources().getColor(
					R.color.black));
		}

		if (bfDisplaySlist) {
			tag.tvSlist.setVisibility(View.VISIBLE);
			// Clicking the shopping list text is forwarded as an item click on the list, which
			// requires parent to be a ListView. The cursor is moved back to this row first because
			// other rows may have moved it.
			tag.tvSlist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					c.moveToPosition(pos);
					((ListView) parent).performItemClick(v, pos, 0);
				}
			});
		}

		if (bfDisplayCheck)
			tag.ckChecked.setVisibility(View.VISIBLE);
		else
			tag.ckChecked.setVisibility(View.GONE);

		if (bfDisplayDesc)
			tag.tvDescript.setVisibility(View.VISIBLE);
		else
			tag.tvDescript.setVisibility(View.GONE);

		if (bfDisplaySubDesc)
			tag.tvSubDesc.setVisibility(View.VISIBLE);
		else
			tag.tvSubDesc.setVisibility(View.GONE);

		// Both quantity views and the three divider lines are hidden on every call; only the
		// flagged branches below show them again.
		tag.tvQuantity.setVisibility(View.GONE);
		tag.tvQuantity2.setVisibility(View.GONE);

		v.findViewById(R.id.line1).setVisibility(View.GONE);
		v.findViewById(R.id.line2).setVisibility(View.GONE);
		v.findViewById(R.id.line3).setVisibility(View.GONE);

		// clickable quantity2 field with its dividing line
		if (bfDisplayQty2L) {
			tag.tvQuantity2.setVisibility(View.VISIBLE);
			v.findViewById(R.id.tvLineqty2).setVisibility(View.VISIBLE);
			tag.tvQuantity2.setVisibility(View.VISIBLE);
			tag.tvQuantity2.setText(qty2);

			// Same forwarding as the shopping list text: the cursor is restored to this row, then
			// the click is passed to the ListView.
			tag.tvQuantity2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					c.moveToPosition(pos);
					((ListView) parent).performItemClick(v, pos, 0);
				}
			});
		}

		// signed quantity with optional inventory quantity below it
		if (bfDisplayQty2 || bfDisplayQty2_minus) {
			tag.tvQuantity2.setVisibility(View.VISIBLE);
			// The sign and the inventory line are added to qty, which goes into tvQuantity;
			// tvQuantity2 is only made visible and gets qty2. For example, qty "2" with flag 'Q'
			// and inventory "5" becomes "+2", a newline, then "(5)".
			if (qty.length() > 0) {
				if (bfDisplayQty2)
					qty = "+" + qty;
				else if (bfDisplayQty2_minus)
					qty = "-" + qty;
			}
			if (invQty.length() > 0)
				qty = qty + "\n(" + invQty + ")";
		}

		if (bfDisplayQty) {
			tag.tvQuantity.setVisibility(View.VISIBLE);
			if (bfDisplayLines) {
				v.findViewById(R.id.line1).setVisibility(View.VISIBLE);
				v.findViewById(R.id.line2).setVisibility(View.VISIBLE);
				v.findViewById(R.id.line3).setVisibility(View.VISIBLE);
			}
		}

		if (bfDisplayPrice)
			tag.llPrice.setVisibility(View.VISIBLE);

		// Date mode shows padding views under the check and quantity columns so the date lines up.
		// Slash separators become dashes before format_date converts from the stored form.
		if (bfDisplayDate) {
			if (bfDisplayCheck)
				tag.tvCheckPad.setVisibility(View.VISIBLE);
			if (bfDisplayQty)
				tag.tvQtyPad.setVisibility(View.VISIBLE);
			tag.tvDate.setVisibility(View.VISIBLE);
			date = date.replaceAll("/", "-");
			date = utils.format_date(date, "from_db");
		}

		// set up gluten free field
		utils.set_gluten_free(-1, tag.tvGluten1, tag.tvGluten2, gluten);

		// set up equivalent field
		boolean equ_flag = false;
		// A row is marked as having an equivalent only when the value is non-empty and not "0".
		if (equiv != null && equiv.length() > 0 && !equiv.equals("0"))
			equ_flag = true;
		utils.set_equivFlag(v, equ_flag, -1);

		// set up picture field
		tag.ivPicture.setVisibility(View.GONE);
		// The picture view is hidden first, then filled only when flag 'P' is set and the picture
		// size is nonzero.
		if (bfDisplayPicture) {
			if (vPICSIZE != 0)
				picutils.displayPic(false, tag.ivPicture, PIC_PREFIX, id);
		}

		// header clicks do nothing
		tag.tvHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// hide header field to start
		tag.llHeader.setVisibility(View.GONE);

		// if new section, show header row
		if (bfDisplayHeader) {
			// The header row appears only where a row's header differs from the row before it.
			// With headers A, A, B, rows 0 and 2 show a header and row 1 does not. Row 0 is
			// compared against "", so it shows a header unless its own header is empty. Stepping
			// back leaves the cursor one row before pos.
			if (c.getPosition() > 0) {
				c.moveToPrevious();
				prev_header = c.getString(c.getColumnIndex("header"));
				if (prev_header == null)
					prev_header = "";
			}
			if (!prev_header.equals(header)) {
				tag.llHeader.setVisibility(View.VISIBLE);
				// Category colors come from the database as three RGB components; this lookup and
				// the header coloring are skipped when flag 'i' is set.
				if (!bfInventoryQty) {
					mDbHelper.open();
					rgb = mDbHelper.dbio_getCatColors(header);

					utils.setFieldColor(tag.tvHeader, vTCOLOR, rgb[0], rgb[1],
							rgb[2]);
				}
			}
		}

		// display shopping list field
		if (bfDisplaySlist) {
			tag.tvSlist.setText(slist);
		}

		// color the sub description field with the store's colors
		if (bfDisplaySlistC) {
			// Store colors are looked up by the sub description text, so 'l' is only meaningful
			// together with 'd'.
			mDbHelper.open();
			rgb = mDbHelper.dbio_getStoreColors(subDesc);

			utils.setFieldColor(tag.tvSubDesc, vTCOLOR, rgb[0], rgb[1], rgb[2]);
		}

		// format price field
		String money = utils.fmt_money(FMT_SYMBOL, price, false, vDPLACES);

		// read data into display fields
		tag.tvName.setText(name);
		// Text is set after the visibility setup; empty description and sub description fields are
		// then hidden again regardless of their flags.
		tag.tvDescript.setText(desc);
		tag.tvSubDesc.setText(subDesc);
		tag.tvQuantity.setText(qty);
		tag.tvQuantity2.setText(qty2);
		tag.tvPrice.setText(money);
		tag.tvHeader.setText(header);
		tag.tvDate.setText(date);

		// hide description field if no data
		if (desc.length() == 0)
			tag.tvDescript.setVisibility(View.GONE);

		// hide sub description field if no data
		if (subDesc.length() == 0)
			tag.tvSubDesc.setVisibility(View.GONE);

		// show checked state - radio button for type "M", checkbox otherwise
		if (check.equals("V") || check.equals("true")
				|| (type.equals("M") && !check.equals(""))) {
			// A row counts as checked when ck is "V" or "true", or when its type is "M" and ck is
			// non-empty. Radio images replace checkboxes only when the check column is shown and
			// the type is "M".
			if (bfDisplayCheck && type.equals("M"))
				tag.ckChecked.setImageResource(R.drawable.btn_radio_on);
			else
				tag.ckChecked.setImageResource(R.drawable.checkbox_on);
		} else {
			// set check to unchecked
			if (bfDisplayCheck && type.equals("M"))
				tag.ckChecked.setImageResource(R.drawable.btn_radio_off);
			else
				tag.ckChecked.setImageResource(R.drawable.checkbox_off);
		}
		return v;
	}

	// remove a single leading zero from number
	private String format_quantity(String qty) {
		// Removes at most one zero: "05" becomes "5", "00" becomes "0", and "0" becomes "". Null
		// or empty input gives "".
		String out;
		String s;
		if (qty == null || qty.length() < 1)
			return ("");
		out = qty;
		s = qty.substring(0, 1);
		if (s.equals("0"))
			out = qty.substring(1);
		return out;
	}

	/**
	 * Holder for data to be displayed on screen.
	 */
	static class ViewHolder {
		TextView tvGluten1;
		TextView tvGluten2;
		TextView tvEq1;
		TextView tvEq2;
		TextView tvEq3;
		ImageView ivPicture;
		ImageView ckChecked;
		TextView tvName;
		TextView tvDescript;
		TextView tvSubDesc;
		TextView tvQuantity;
		TextView tvQuantity2;
		TextView tvPrice;
		TextView tvEquiv;
		TextView tvDate;
		TextView tvHeader;
		TextView tvSlist;
		TextView tvCheckPad;
		TextView tvQtyPad;
		LinearLayout llHeader;
		LinearLayout llPrice;
	}

	/**
	 * Delegates to the indexer, which exists only when flag '1' was given.
	 */
	public int getPositionForSection(int section) {
		return alphaIndexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position) {
		int x = 0;
		try {
			// Any failure from the indexer maps the position to section 0.
			x = alphaIndexer.getSectionForPosition(position);
		} catch (Exception e) {
			x = 0;
		}
		return x;
	}

	public Object[] getSections() {
		return alphaIndexer.getSections();
	}

	/**
	 * onDestroy and onStop both close the same cursor, so the adapter cannot bind rows after
	 * either one.
	 */
	public void onDestroy() {
		c.close();
	}

	public void onStop() {
		c.close();
	}

	private String nullToEmpty(String string) {
		if (string == null) {
			string = "";
		}
		return string;
	}
}
