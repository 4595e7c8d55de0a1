/*
 * Binds inventory rows from a database cursor into list rows and gives the list fast-scroll
 * sections. The constructor stores the display flags and builds an AlphabetIndexer on the name,
 * category or location column. When prices are shown by group, it also walks the cursor once to
 * fill parallel arrays of per-group price subtotals. getView reuses cached row views through
 * ViewHolder, reads the current row into shared fields, then sets text, colors, visibility, expiry
 * icons, group headers and click handlers; a header shows where a row's grpby differs from the row
 * before it. The cursor is shared and repositioned by the constructor, getView, click handlers and
 * sub_header, so its position means something only right after a move.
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;

public class inventoryDisplayAdapter extends SimpleCursorAdapter implements SectionIndexer {
	// alphabet scroller stuff
	private AlphabetIndexer alphaIndexer;
	/**
	 * Same cursor handed to the superclass; getView, the click handlers and sub_header each move
	 * it before reading.
	 */
	private Cursor c;
	private Context context;
	/**
	 * Row count at construction, used to clamp section lookups to the last row.
	 */
	private int vAlphaMax = 0;
	// end scroller stuff
	private String v_groupby;
	private String loc_name;
	private String loc_quantity;
	private String loc_reorder;
	private String loc_location;
	private String loc_weight;
	private String loc_package;
	private String loc_expiredate;
	private String loc_inv_type;

	private boolean bfDisplayCat = false;
	private boolean bfDisplayLoc = false;
	private boolean bfClickQtyOnly = false;
	private boolean bfDisplayExpire = false;
	private boolean bfDisplayReorder = false;
	private boolean bfDisplayTotal = false;
	private boolean bfDisplayPrice = false;
	/**
	 * Integer dates in the yyyyMMdd form that calc_date_expire builds; the constructor overwrites
	 * both defaults.
	 */
	private int vToday = 20120216;
	private int vTodayPlus = 20120223;
	private int vINTERFACE = 0;
	private String WEIGHT = "lb(s) ";
	/**
	 * Index of the last filled subtotal slot, so the group count minus one; stays 0 when no
	 * subtotals are built.
	 */
	private int total_array_size = 0;
	private Paint textPaint;
	private LinearLayout.LayoutParams vLpQty, vLpReorder, vLpLocation;
	private double loc_tot_quantity;
	private String loc_category;
	private String loc_tot_price;
	/**
	 * Group id (location or category) of the row being bound, used as the key into the subtotal
	 * arrays.
	 */
	private int vSUBTOTAL;
	private String vFMT_SYMBOL = "$";
	private int vDISPLAY_SIZE = 18;
	private int vTEXT_COLOR = 0;
	private String vUSIZE = "9.9";
	private Utilities utils;
	private int vScreenSize = 0;
	/**
	 * Column widths are measured on the first inflated row only, and every later row reuses the
	 * same layout params.
	 */
	private boolean bfSIZE_ISSET = false;
	private NumberFormat FMT_STRING;
	private int vQtyWidth = 0;
	private int vAddWidth = 0;
	private int vLocWidth = 0;
	/**
	 * Parallel to subLoc: slot i holds the summed tot_price of the group whose id is in subLoc[i].
	 * Both are sized to the row count, the largest possible number of groups.
	 */
	private double[] subTotal;
	private int[] subLoc;
	private int loc_ioid;
	private myjdb mDbHelper;
	/**
	 * Running sum for the current group while the constructor walks the cursor; a field, so it
	 * starts at 0.
	 */
	private double subtotalhold;
	private int vPrePad = 0;
	// with static elements, just need to do this.
	// would not be static if only used for single ListView
	static class ViewHolder {
		/**
		 * Child views are looked up once per inflated row and stored as the row's tag, so recycled
		 * rows skip findViewById.
		 */
		TextView tvName;
		TextView tvQuantity;
		TextView tvHeader;
		TextView tvReorder;
		TextView tvReorderL;
		TextView tvTotal;
		TextView tvTotalL;
		TextView tvLocation;
		TextView tvShopAmt;
		ImageView ivWarning;
		ImageView ivShoplist;
		TextView tvLines1;
		TextView tvLines2;
		TextView tvLines3;
		LinearLayout llClickQty;
		LinearLayout llLocation;
	}

	/**
	 * Display flags and formats are fixed here for the adapter's lifetime; a change of mode needs
	 * a new adapter. The cursor must be sorted by the indexed column and, for subtotals, grouped
	 * by location or category.
	 */
	inventoryDisplayAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
			boolean bfDisplayCat, boolean bfDisplayLoc, int vScreenSize, String vDB,
			int vTEXT_COLOR, boolean bfClickQtyOnly, 
			boolean bfDisplayReorder, boolean bfDisplayTotal, int vToday, int vTodayPlus,
			boolean bfDisplayExpire, String vUSIZE, boolean bfDisplayPrice, String vFMT_SYMBOL, NumberFormat fmt_format
			) {
		super(context, layout, c, from, to);

		utils = new Utilities(context);
		mDbHelper = Inventory.mDbHelper;
		vINTERFACE = Inventory.vINTERFACE;
		this.c = c;
		this.context = context;
		vAlphaMax = c.getCount();
		this.bfDisplayCat = bfDisplayCat;
		this.bfDisplayLoc = bfDisplayLoc;
		this.bfDisplayReorder = bfDisplayReorder;
		this.bfDisplayTotal = bfDisplayTotal;
		this.bfClickQtyOnly = bfClickQtyOnly;
		this.vTEXT_COLOR = vTEXT_COLOR;
		this.vToday = vToday;
		this.vTodayPlus = vTodayPlus;
		this.bfDisplayExpire = bfDisplayExpire;
		this.bfDisplayPrice = bfDisplayPrice;
		// In price mode the location column shows money, so the expiry date text is turned off.
		if (this.bfDisplayPrice) {
			this.bfDisplayExpire = false;
		}
		this.vFMT_SYMBOL = vFMT_SYMBOL;
		this.FMT_STRING = fmt_format;
		// A null or empty sample keeps the default width sample.
		if (vUSIZE != null && vUSIZE.length() > 0) {
			this.vUSIZE = vUSIZE;
		}
		this.vScreenSize = vScreenSize;
		vDISPLAY_SIZE = utils.getDisplaySize(vDB);
		vPrePad = utils.getPricePad(vDB);

		// When both flags are set, location wins because its check runs last.
		String FldAlpha = "name";
		if (this.bfDisplayCat) {
			FldAlpha = "lcat_category";
		}
		if (this.bfDisplayLoc) {
			FldAlpha = "lloc_name";
		}
		int alphabetColIndex = c.getColumnIndex(FldAlpha);
		// need the first item here to force to header (and width)
		String alphabet = " 1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// AlphabetIndexer binary-searches the column, so it gives right positions only if the
		// cursor is sorted on that column.
		alphaIndexer = new AlphabetIndexer(c, alphabetColIndex, alphabet);

		// build subtotal array for category.
		int intx = 0;
		subTotal = new double[c.getCount()];
		subLoc = new int[c.getCount()];
		// Subtotals are built only for priced, grouped lists that have rows; otherwise both arrays
		// stay all zero.
		if (bfDisplayPrice && (bfDisplayLoc || bfDisplayCat) && c.getCount() > 0) {
			c.moveToFirst();
			int intlastloc = 0;
			if (bfDisplayLoc) {
				intlastloc = c.getInt(c.getColumnIndex("location"));
			} else {
				intlastloc = c.getInt(c.getColumnIndex("prod_category"));
			}
			int intloc = 0;

			while (c.isAfterLast() == false) {
				if (bfDisplayLoc) {
					intloc = c.getInt(c.getColumnIndex("location"));
				} else {
					intloc = c.getInt(c.getColumnIndex("prod_category"));
				}
				// Each group must be contiguous for its sum to be whole. Example: group ids 5,5,7
				// with prices 1,2,4 give slot 0 = (5, 3.0) when row three changes group, and after
				// the loop slot 1 = (7, 4.0), with total_array_size 1.
				if (intloc != intlastloc) {
					subTotal[intx] = subtotalhold;
					subLoc[intx] = intlastloc;
					intx = intx + 1;
					subtotalhold = 0;
					intlastloc = intloc;
				}
				Double line2 = c.getDouble(c.getColumnIndex("tot_price"));
				subtotalhold = subtotalhold + line2;
				c.moveToNext();
			}
			// The last group never sees a change of id inside the loop, so it is stored here. The
			// cursor is left after the last row.
			subTotal[intx] = subtotalhold;
			subLoc[intx] = intlastloc;
			// indicates number of array elements (one less than real)
			// use it to determine loop for array;
			total_array_size = intx;
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Section indexes past the row count map to the last row; for example, with 3 rows section
		// 10 returns 2.
		if (section > vAlphaMax - 1) {
			return vAlphaMax - 1;
		} else {
			return alphaIndexer.getPositionForSection(section);
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		int returnCode = 0;
		// Any exception from the indexer is swallowed and section 0 is returned.
		try {
			returnCode = alphaIndexer.getSectionForPosition(position);
		} catch (Exception e) {
		}
		return returnCode;
	}

	@Override
	public Object[] getSections() {
		return alphaIndexer.getSections();
	}

	/**
	 * Binds one row. It inflates and caches views on first use, reads the row's columns, then sets
	 * every view state that can differ between rows, because recycled rows keep whatever the
	 * previous row left.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// this will cache the individual rows so scrolling performance is way
		// better
		// wrap class holder around all elements
		View v = convertView;
		ViewHolder holder; // can be static because don't need both alphabet and
							// category displays

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (vi != null) {
				// A null inflater would leave v null, and the findViewById calls below would then
				// throw.
				v = vi.inflate(R.layout.inventory_row, parent, false);
			}

			holder = new ViewHolder();
			holder.tvHeader = (TextView) v.findViewById(R.id.header);
			holder.tvQuantity = (TextView) v.findViewById(R.id.qty);
			holder.tvReorder = (TextView) v.findViewById(R.id.reorder);
			holder.tvReorderL = (TextView) v.findViewById(R.id.reorderl);
			holder.tvTotal = (TextView) v.findViewById(R.id.tvTotal);
			holder.tvTotalL = (TextView) v.findViewById(R.id.tvTotalL);
			holder.tvName = (TextView) v.findViewById(R.id.name);
			// The location text goes either beside the name or below it, chosen by a global
			// Inventory flag when the row is created.
			if (!Inventory.bfLocationBelow) {
				holder.tvLocation = (TextView) v.findViewById(R.id.tvLocation);
			} else {
				holder.tvLocation = (TextView) v
						.findViewById(R.id.tvLocationBelow);
			}
			holder.ivWarning = (ImageView) v.findViewById(R.id.ivExpireWarning);
			holder.ivShoplist = (ImageView) v.findViewById(R.id.ivShoplist);
			holder.tvShopAmt = (TextView) v.findViewById(R.id.tvShopAmt);
			holder.tvLines1 = (TextView) v.findViewById(R.id.tvLines1);
			holder.tvLines2 = (TextView) v.findViewById(R.id.tvLines2);
			holder.tvLines3 = (TextView) v.findViewById(R.id.tvLines3);
			holder.llLocation = (LinearLayout) v.findViewById(R.id.llLocation);
			holder.llClickQty = (LinearLayout) v.findViewById(R.id.llClickQty);
			holder.tvName.setTextSize(vDISPLAY_SIZE);
			holder.tvReorder.setTextSize(vDISPLAY_SIZE);
			holder.tvQuantity.setTextSize(vDISPLAY_SIZE);
			holder.tvTotal.setTextSize(vDISPLAY_SIZE);
			holder.tvHeader.setTextSize(vDISPLAY_SIZE - 2);
			holder.tvLocation.setTextSize(vDISPLAY_SIZE - 3);
			holder.tvShopAmt.setTextSize(vDISPLAY_SIZE - 2);
			holder.tvQuantity.setTextColor(vTEXT_COLOR);
			holder.tvReorder.setTextColor(vTEXT_COLOR);
			holder.tvReorderL.setTextColor(vTEXT_COLOR);
			holder.tvTotal.setTextColor(vTEXT_COLOR);
			holder.tvTotalL.setTextColor(vTEXT_COLOR);
			holder.tvName.setTextColor(vTEXT_COLOR);
			holder.tvShopAmt.setTextColor(vTEXT_COLOR);
			holder.tvLocation.setTextColor(vTEXT_COLOR);

			if (!bfSIZE_ISSET) {
				holder.tvQuantity.setTextSize(vDISPLAY_SIZE);
				textPaint = holder.tvQuantity.getPaint();
				// Quantity width is the measured width of the vUSIZE sample plus the price pad;
				// the same params are later used for the total column.
				vQtyWidth = (int) textPaint.measureText(vUSIZE) + vPrePad;
				vLpQty = new LinearLayout.LayoutParams(vQtyWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// From here textPaint is the reorder view's paint, and the location width below is
				// measured with it too.
				textPaint = holder.tvReorder.getPaint();
				vAddWidth = (int) textPaint.measureText("99") + vPrePad;
				vLpReorder = new LinearLayout.LayoutParams(vAddWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// The location column width comes from a sample string that depends on the mode:
				// price, location below, or screen size class.
				String vMaxWidthText;
				vMaxWidthText = "Laundry";
				if (bfDisplayPrice) {
					vMaxWidthText = "$99.99";
				} else if (Inventory.bfLocationBelow) {
					vMaxWidthText = "00000";
				} else if (vScreenSize > 2) {
					vMaxWidthText = "Spice Cabinet";
				} else if (vScreenSize > 0) {
					vMaxWidthText = "05-05-14";
				}

				vLocWidth = (int) textPaint.measureText(vMaxWidthText);
				bfSIZE_ISSET = true;
				vLpLocation = new LinearLayout.LayoutParams(vLocWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			// set all the layouts
			holder.tvReorder.setLayoutParams(vLpReorder);
			holder.tvQuantity.setLayoutParams(vLpQty);
			holder.tvTotal.setLayoutParams(vLpQty);
			holder.llLocation.setLayoutParams(vLpLocation);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// get the information from cursor
		c.moveToPosition(position);
		loc_name = c.getString(c.getColumnIndex("name"));
		loc_quantity = c.getString(c.getColumnIndex("quantity"));
		loc_location = c.getString(c.getColumnIndex("lloc_name"));
		loc_weight = c.getString(c.getColumnIndex("prod_weight"));
		loc_package = c.getString(c.getColumnIndex("prod_pkg"));
		loc_category = c.getString(c.getColumnIndex("lcat_category"));
		loc_reorder = c.getString(c.getColumnIndex("prod_reorder"));
		loc_expiredate = c.getString(c.getColumnIndex("items_date_expire"));
		loc_inv_type = c.getString(c.getColumnIndex("prod_crossed"));
		loc_tot_quantity = c.getDouble(c.getColumnIndex("tot_qty"));
		loc_ioid = c.getInt(c.getColumnIndex("io_id"));
		loc_tot_price = c.getString(c.getColumnIndex("tot_price"));

		v_groupby = c.getString(c.getColumnIndex("grpby"));
		
		// bind variable to the subtotal value if not inventory
		if (bfDisplayPrice) {
			if (bfDisplayLoc) {
				vSUBTOTAL = c.getInt(c.getColumnIndex("location"));
			} else {
				vSUBTOTAL = c.getInt(c.getColumnIndex("prod_category"));
			}
		}

		// take care of 'null' values so can concatentate strings easily

		if (loc_quantity == null || loc_quantity.equals("0")) {
			loc_quantity = "";
		}
		if (loc_reorder == null || loc_reorder.equals("0")) {
			loc_reorder = "";
		}
		if (loc_location == null) {
			loc_location = "";
		}
		if (loc_package == null) {
			loc_package = "";
		}
		if (loc_weight == null) {
			loc_weight = "";
		}
		if (loc_expiredate == null) {
			loc_expiredate = "";
		}

		if (loc_tot_price == null) {
			loc_tot_price = "";
		}
		if (loc_tot_price.equals("0")) {
			loc_tot_price = "";
		}

		// The flag only turns these views on; nothing here hides them again.
		if (bfDisplayReorder) {
			holder.tvReorder.setVisibility(View.VISIBLE);
			holder.tvReorderL.setVisibility(View.VISIBLE);
		}

		if (myjdb.bfsLINES) {
			holder.tvLines1.setVisibility(View.INVISIBLE);
			holder.tvLines2.setVisibility(View.INVISIBLE);
			holder.tvLines3.setVisibility(View.INVISIBLE);
			holder.tvReorderL.setVisibility(View.INVISIBLE);
		}
		// something low - signal changes
		if (loc_reorder.length() > 0 && utils.rDouble(loc_reorder) > loc_tot_quantity) {
			holder.tvQuantity.setTextColor(Color.RED);
			holder.tvName.setTextColor(Color.RED);
		} else {
			holder.tvQuantity.setTextColor(vTEXT_COLOR);
			holder.tvName.setTextColor(vTEXT_COLOR);
		}
		// The icon is computed before format_date runs, because calc_date_expire needs the
		// 10-character database form.
		int vImageID = calc_date_expire(loc_expiredate);
		holder.ivWarning.setVisibility(View.GONE);
		if (bfDisplayExpire) {
			loc_expiredate = utils.format_date(loc_expiredate , "from_db");
		}
		holder.tvLocation.setVisibility(View.VISIBLE);
		// The location view gets one of three texts: the formatted price, a combined
		// expiry/category/location line, or the location and expiry date on two lines.
		if (bfDisplayPrice) {
			loc_location = "";
			// formated total price for the item in the location
			if (loc_tot_price.length() > 0) {
				loc_location = fmt_money(loc_tot_price);
			}
			holder.tvLocation.setText(loc_location);
		} else if (Inventory.bfLocationBelow) {
			if (loc_expiredate.length() > 0) {
				loc_expiredate = "expires: " + loc_expiredate;
			}
			if (bfDisplayLoc && bfDisplayCat) {
				// just use date - not location
				loc_location = loc_expiredate;
			} else if (bfDisplayLoc) {
				loc_location = utils.addString(" ", loc_expiredate,  "-" ,loc_category );
			} else if (bfDisplayCat) {
				// use date and location
				// need a space for concatenation
				loc_location = utils.addString(" ", loc_expiredate, "-", loc_location );
			} else {
				loc_location = utils.addString(" ", loc_expiredate, "-", loc_category , "-" , loc_location );
			}
			holder.tvLocation.setText(loc_location);
			// Cleared after use so the location text is not reused later in this call.
			loc_location = "";
		} else {
			// location and expire date
			loc_location = utils.addString("\n", loc_location, loc_expiredate);
			holder.tvLocation.setText(loc_location);
		}

		if (vImageID > 0) {
			holder.ivWarning.setImageResource(vImageID);
			holder.ivWarning.setVisibility(View.VISIBLE);
		}

		// A prod_weight of "V" puts the package or the weight unit before the name; any other
		// value appends the package after it.
		if (loc_weight.length() > 0 && loc_weight.equals("V")) {
			// replace the quantity you buy something in
			if (loc_package.length() > 0) {
				loc_name = loc_package + "(s) " + loc_name;
			} else {
				loc_name = WEIGHT + loc_name;
			}
		} else {
			// name (left) + package (right)
			loc_name = loc_name + " " + loc_package;
		}

		// default to hidden (then change if needed)
		holder.tvHeader.setVisibility(View.GONE);

		// The no-op click listener takes taps on the name, and the long-click listeners return
		// false so the long press is not consumed here.
		if (bfClickQtyOnly) {
			holder.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// do nothing
				};
			});

			holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			holder.tvLocation.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}

		// The empty listener takes header taps so they do not act as a row click.
		holder.tvHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			};
		});

		if (Inventory.bfProKey) {
			holder.tvHeader
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A long press on a header opens the setup screen for that group.
							sub_header(position);
							return true;
						}
					});
			if (!bfClickQtyOnly) {
				holder.llClickQty.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Moves the cursor to this row first, so code handling the
								// ListView item click reads the tapped row.
								c.moveToPosition(position);
								((ListView) parent).performItemClick(v,
										position, 0);
							};
						});
				holder.tvName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								c.moveToPosition(position);
								((ListView) parent).performItemClick(v,
										position, 0);
							};
						});
				
				holder.tvName
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// all the work is done in the parent inventory display
						return false;
					}
				});
			}
			
		}

		// add a header for each section (by category or location, inventory is
		// empty)
		if (bfDisplayCat || bfDisplayLoc) {
			// Sections are only shown for grouped lists; prev_grpby stays empty for row 0, so the
			// first row always gets a header.
			String prev_grpby = "";
			if (vINTERFACE != 2) {
				holder.tvHeader.setBackgroundResource(R.drawable.header_flat_light);
				holder.tvHeader.setTextColor(Color.BLACK);
			}

			// Moving back one row is fine here, because every column this call needs has already
			// been read.
			if (c.getPosition() > 0) {
				c.moveToPrevious();
				prev_grpby = c.getString(c.getColumnIndex("grpby"));
			}
			if (!prev_grpby.equals(v_groupby)) {
				holder.tvHeader.setVisibility(View.VISIBLE);
				// get the color defintions for category color
				if (!bfDisplayLoc) {
					int[] ints;
					ints = mDbHelper.dbio_getCatColors(v_groupby);
					// Custom category colors are applied only when the first returned value is
					// negative.
					if (ints[0] < 0) {
						utils.setFieldColor(holder.tvHeader, Color.WHITE, ints[0],ints[1], ints[2]);
					}
				}
			}

			// In price mode the group's precomputed subtotal is appended to the header text.
			if (bfDisplayPrice) {
				// get sub-total from array
				String totstring = fmt_money(utils.rsDouble(getSubtotal(vSUBTOTAL)));
				v_groupby = v_groupby + " " + totstring;
			}
		}

		// update the shoping list image display
		holder.ivShoplist.setVisibility(View.GONE);
		holder.tvShopAmt.setVisibility(View.GONE);

		double vShopAmt = 0;
		// A positive quantity on the shopping list shows the icon; the amount text needs the pro
		// key.
		vShopAmt = lookupShoppinglist(loc_ioid);
		if (vShopAmt > 0) {
			holder.ivShoplist.setVisibility(View.VISIBLE);
			if (Inventory.bfProKey) {
				String txtShopAmt = fmt(vShopAmt);
				holder.tvShopAmt.setVisibility(View.VISIBLE);
				holder.tvShopAmt.setText(txtShopAmt);
			}
		}

		// Example: 2.0 becomes "2", 2.5 stays "2.5", and 0 becomes "".
		String fldquantity = Double.toString(loc_tot_quantity);
		int tot_int_qty = (int) loc_tot_quantity;
		if (tot_int_qty == loc_tot_quantity) {
			fldquantity = Integer.toString(tot_int_qty);
		}
		if (fldquantity.equals("0") || fldquantity.equals("0.0")) {
			fldquantity = "";
		}

		if (bfDisplayTotal) {
			holder.tvTotal.setVisibility(View.VISIBLE);
			holder.tvTotalL.setVisibility(View.VISIBLE);
			// Marks an item whose total over all rows differs from this row's own quantity.
			if (bfDisplayCat && !fldquantity.equals(loc_quantity)) {
				loc_name = loc_name + " (split)";
			}
		}

		holder.tvQuantity.setVisibility(View.VISIBLE);
		
		// Fully transparent, so a background set on a recycled row is cleared.
		holder.tvQuantity.setBackgroundColor(0x00000000);

		// For rows whose prod_crossed is "V", quantity levels 0 to 4 become single letters; other
		// values keep their number.
		if (Inventory.bfProKey && loc_inv_type.equals("V")) {
			int tmp_quantity = utils.rInt(loc_quantity);
			if (tmp_quantity == 4) {
				loc_quantity = "F";
			} else if (tmp_quantity == 3) {
				loc_quantity = "M";
			} else if (tmp_quantity == 2) {
				loc_quantity = "H";
			} else if (tmp_quantity == 1) {
				loc_quantity = "L";
			} else if (tmp_quantity == 0) {
				loc_quantity = "E";
			}
		}

		// All text is set last, after every branch above has changed the strings.
		holder.tvHeader.setText(v_groupby);
		holder.tvReorder.setText(loc_reorder);
		holder.tvQuantity.setText(loc_quantity);
		holder.tvTotal.setText(fldquantity);
		holder.tvName.setText(loc_name);
		return v;
	}

	/**
	 * Turns a 10-character database date into yyyyMMdd by dropping the characters at indexes 4 and
	 * 7, then picks red if past, yellow if today, green if before vTodayPlus, and 0 (no icon) if
	 * later. Any other length also gives 0.
	 */
	private int calc_date_expire(String vDate) {
		int intDate = 0;
		// set the length of field to default
		if (vDate.length() == 0) {
			return 0;
		}

		int intImageID = 0;

		if (vDate.length() == 10) {
			vDate = vDate.substring(0, 4) + vDate.substring(5, 7)
					+ vDate.substring(8, 10);
			intDate = utils.rInt(vDate);
			if (intDate > 0) {
				if (intDate < vToday) {
					intImageID = R.drawable.warning_red;
				} else if (intDate == vToday) {
					intImageID = R.drawable.warning_yellow;
				} else if (intDate < vTodayPlus) {
					intImageID = R.drawable.warning_green;
				}
			} else {
				// A non-positive parse result is returned as is, and getView shows an icon only
				// for values above 0.
				intImageID = intDate;
			}
		}
		return intImageID;
	}

	/**
	 * Text that does not parse is formatted as 0 with the currency symbol in front.
	 */
	private String fmt_money(String vTot_price) {
		double vD = 0.00;
		try {
			vD = Double.parseDouble(vTot_price);
		} catch (NumberFormatException nfe) {
		}
		return vFMT_SYMBOL + FMT_STRING.format(vD);
	}

	// subtotal must be calculated above as initialization
	private Double getSubtotal(int passLoc) {
		// loop through array
		for (int intx = 0; intx < total_array_size + 1; intx++) {
			// Linear scan over slots 0 through total_array_size; the first slot with a matching
			// group id wins, and no match gives 0.0.
			if (subLoc[intx] == passLoc) {
				return subTotal[intx];
			}
		}
		return 0.00;
	}

	// returns what is in the shopping list
	private double lookupShoppinglist(int io_id) {
		// Sums sl_quantity over shopping-list rows with this io_id; the id is added to the
		// condition text as an integer.
		return mDbHelper.dbioSum("shoppinglist", "sl_quantity", "sl_io_id = " + io_id);
	}

	// run setup_lloc or setup_lcat for this header
	private void sub_header(int position) {
		// note position is different from id for an indexed result (fast
		// scroller)
		c.moveToPosition(position);
		String loc_tmp = "";
		Intent i;
		// Opens the location or category setup screen and passes the group's name, not its id.
		if (bfDisplayLoc) {
			loc_tmp = c.getString(c.getColumnIndex("lloc_name"));
			i = new Intent(context, setup_lloc.class);
			// send the name as opposed to the id
			i.putExtra("LOC_NAME", loc_tmp);
		} else {
			loc_tmp = c.getString(c.getColumnIndex("lcat_category"));
			i = new Intent(context, setup_lcat.class);
			// send the name as opposed to the id
			i.putExtra("CAT_NAME", loc_tmp);
		}
		context.startActivity(i);
	}

	/**
	 * Whole values print without a decimal, for example 3.0 gives "3" and 2.5 gives "2.5".
	 */
	public static String fmt(double d) {
		if (d == (long) d)
			return String.format("%d", (long) d);
		else
			return String.format("%s", d);
	}

	void log(String msg) {
		// Sends the message to the database helper's logger with an adapter prefix.
		mDbHelper.logd("invDispAdapt: " + msg);
	}

} // end of displayadapter
