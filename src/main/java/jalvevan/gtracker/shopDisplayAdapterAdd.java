/*
 * Turns a cursor of shop items into list rows. Each row shows a name with package details, a
 * quantity, an optional category header, an optional picture, coupon and note text, and either one
 * price or a row of up to eighteen per-store prices. The constructor fixes the display options,
 * the number format and an alphabet indexer once. getView then inflates or reuses a row, caches
 * its views in a ViewHolder, moves the shared cursor to the row's position and reads its columns.
 * Prices pass through fmt_money, which also raises the shared bfPriceFound flag; getView clears
 * that flag for each row and reads it to decide whether the price area shows. In the sort modes,
 * setup_sort_unit_cost loads per-store unit costs into storePriceArray, which set_field_color then
 * reads slot by slot, and taps on parts of a row move the cursor and start other screens.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Implements SectionIndexer so a fast-scrolling list can jump by first letter. All three section
 * methods delegate to an AlphabetIndexer built over either the name column or the category column.
 */
class shopDisplayAdapterAdd extends SimpleCursorAdapter implements SectionIndexer {
	/**
	 * Position of the last cursor row (count minus one), used to clamp positions in the section
	 * methods; for an empty cursor it is -1.
	 */
	private int vAlphaMax = 0;
	private Context context;
    /**
     * The same cursor given to the superclass. getView and the popup methods move it, so its
     * position after any call is wherever that call left it.
     */
    private Cursor cursor;
    private myjdb mDbHelper;
    /**
     * Drawable id picked by getCoupon and applied right after it in getView; when no coupon is
     * found it keeps the value from an earlier row.
     */
    private int pushpin;

    /**
     * True until the first row is inflated, when the quantity and price column widths are
     * measured; all later rows reuse those widths so the columns line up.
     */
    private boolean bfSETSIZE = true;
    private boolean bfShowPrices = false;
    private boolean bfClickCheck = false;
    private boolean bfDisplayCat = false;
    private boolean bfShowNote = false;
    /**
     * Set by fmt_money whenever it formats a non-zero number; getView clears it before formatting
     * a row's prices and then reads it to show or hide the price area.
     */
    private boolean bfPriceFound = false;
    private boolean bfModern;
    private int vDISPLAY_EQUIV = 0;
    private String FMT_SYMBOL = "$";
    private int vPrePad = 1;
    
    /**
     * Per-store colour tables indexed by store id 0 to 18; the constructor copies 19 entries, so
     * each caller array must hold at least that many.
     */
    private int[] vBCOLOR = new int[19];
    private int[] vTCOLOR = new int[19];
    private int[] vGCOLOR = new int[19];
    /**
     * 0 shows fixed per-store price columns, 1 shows those columns ordered by unit cost, and 2
     * turns off the price row and adds the price found to the item note instead.
     */
    private int vSORT_PRICES = 0;
    private int MAX_PRICES = 18;
    /**
     * Each slot holds a unit cost string and a store id string, filled by setup_sort_unit_cost and
     * read by set_field_color; with MAX_PRICES at 18 there are 19 slots.
     */
    private String[][] storePriceArray = new String[MAX_PRICES+1][2];
    
    private int vTEXT_COLOR = 0;
    private int vDISPLAY_SIZE = 18;
    /**
     * Sample text measured to size the quantity column; after that first measurement it is
     * overwritten with a formatted sample price used to size the price columns.
     */
    private String vUSIZE = "9.9";
    private int vPICSIZE = 150;
    /**
     * Number of price columns in use. Prices 1 to 4 are always formatted, and each price n from 5
     * to 18 is formatted only when this exceeds n minus one.
     */
    private int vLSIZE=0;
    private int vQtyWidth = 0;
    private int vPrcWidth = 0;
    private int vDPLACES = 2;
    private int CAT_TEXT = -1;
    private int CAT_DRAW = R.drawable.header_dark;
    private AlphabetIndexer alphaIndexer;
    /**
     * Kept as fields rather than locals, so they carry over between getView calls; loc_note is
     * also extended by setup_sort_unit_cost before getView shows it.
     */
    private String loc_unitcost;
    private String loc_sl_unitcost;
    private String loc_note;
	
    private Utilities utils;
    private picUtilities picutils;
    
    /**
     * One shared formatter for all prices; setup_sort_unit_cost briefly switches it to two decimal
     * places and then restores vDPLACES.
     */
    private NumberFormat FMT_STRING; 
	
	/**
	 * Copies the options into fields, turns the string options into sizes, a currency symbol and a
	 * locale through Utilities, and builds the indexer over the cursor c. BCOLOR, TCOLOR and
	 * GCOLOR must each have at least 19 entries.
	 */
	shopDisplayAdapterAdd(Context context, int layout, Cursor c, String[] from, int[] to, boolean DISPLAY_CAT, 
			String DISPLAY_SIZE, int TEXT_COLOR, boolean SHOW_PRICES, boolean UNIT_CHECK, int SORT_PRICES, 
			String PRICE_TYPE, int DPLACES, int[] BCOLOR, int[] TCOLOR, int[] GCOLOR, int DISPLAY_EQUIV, int PIC_SIZE, boolean SHOW_NOTE, int USER_SIZE, String USE_SIZE,
			int vSDollar) {
		super(context, layout, c, from, to);
		this.cursor = c;
		this.context = context;
		// Taken from the static Shop.mDbHelper, so that field must be set before this adapter is
		// built.
		this.mDbHelper = Shop.mDbHelper;
		this.utils = new Utilities(context); 
		this.picutils = new picUtilities(context);
	    this.bfDisplayCat = DISPLAY_CAT; 

	    this.vTEXT_COLOR = TEXT_COLOR;
	    this.bfShowPrices = SHOW_PRICES;
	    this.bfClickCheck = UNIT_CHECK;
		this.vSORT_PRICES = SORT_PRICES;
		// In best-price mode the per-store price row is switched off; setup_sort_unit_cost puts
		// the price into the note instead.
		if (this.vSORT_PRICES == 2){	//best price
			this.bfShowPrices = false;
		}
		this.vDPLACES = DPLACES;
	    bfModern = myjdb.bfsMODERN;

	    for (int i = 0; i < 19; i++) {
	    	vBCOLOR[i] = BCOLOR[i];
	    	vTCOLOR[i] = TCOLOR[i];
	    	vGCOLOR[i] = GCOLOR[i];
	    }
	    vDISPLAY_EQUIV = DISPLAY_EQUIV;
	    vPICSIZE = PIC_SIZE;
	    bfShowNote = SHOW_NOTE;
	    vLSIZE = USER_SIZE;
	    // A null or empty USE_SIZE keeps the default sample text "9.9" for measuring the quantity
	    // column.
	    if (USE_SIZE != null && USE_SIZE.length() > 0)
	    	vUSIZE = USE_SIZE;
	    
		vDISPLAY_SIZE = utils.getDisplaySize(DISPLAY_SIZE);
		vPrePad = utils.getPricePad(DISPLAY_SIZE);
	    Locale get_locale = utils.getLocale(PRICE_TYPE);
	    FMT_SYMBOL = utils.getSymbol(PRICE_TYPE);

		// A null locale gives the device's default number format; any non-null locale gives
		// US-style separators, for example 1234.5 printed as 1,234.50 with two places.
		if (get_locale == null)
	    	FMT_STRING = NumberFormat.getNumberInstance();
	    else 
	    	FMT_STRING = NumberFormat.getNumberInstance(Locale.US);
	    
	    // Both sort modes show unit costs with five decimal places whatever DPLACES was. Since
	    // minimum and maximum are both set, the value 2 prints as 2.00 with two places and as
	    // 2.00000 with five.
	    if (this.vSORT_PRICES > 0)
	    	this.vDPLACES = 5;
	    FMT_STRING.setMaximumFractionDigits(this.vDPLACES);
	    FMT_STRING.setMinimumFractionDigits(this.vDPLACES);
	
	    
	    // With 10 rows this is 9; with an empty cursor it is -1.
	    vAlphaMax = c.getCount() - 1;

	    // Indexes by the name column, or by the category column when rows are grouped under
	    // category headers. The section alphabet starts with a space ahead of A to Z.
	    int alphcol = c.getColumnIndex("name");
	    if (this.bfDisplayCat) alphcol = c.getColumnIndex("lcat_category");
	    alphaIndexer = new AlphabetIndexer(c, alphcol, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	    alphaIndexer.setCursor(c);
	    
	    // Interface 2 uses a flat light header with black text, and any other value uses the dark
	    // header with white text. getView applies these only when a category header becomes
	    // visible on a row.
	    if (Shop.vINTERFACE != 2) {
	    	this.CAT_DRAW = R.drawable.header_dark;
	    	this.CAT_TEXT = Color.WHITE;
	    } else {
	    	this.CAT_DRAW = R.drawable.header_flat_light;
	    	this.CAT_TEXT = Color.BLACK;
	    }
	    
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A final copy so the click listeners can capture it; each listener moves the cursor back
	    // to this position when it fires.
	    final int position_unique = position;

        View row = convertView;
        ViewHolder holder = null;
        
        // A new row gets its views looked up, text sizes, column widths and fixed colours set
        // here; a reused row keeps the settings it was given when it was inflated.
        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.shop_row_add, parent, false);
            
            holder = new ViewHolder();
            holder.tvHeader = (TextView)row.findViewById(R.id.header);
            holder.tvQuantity = (TextView)row.findViewById(R.id.qty);
            holder.tvName = (TextView)row.findViewById(R.id.name);
            holder.ivPushpin = (ImageView)row.findViewById(R.id.ivPushpin);
            holder.ivPicture = (ImageView)row.findViewById(R.id.ivPicture);
            holder.ivOnList = (ImageView)row.findViewById(R.id.ivOnlist);
            holder.tvCpnItem = (TextView)row.findViewById(R.id.tvCpnItem);
            holder.tvFillerEq = (TextView)row.findViewById(R.id.tvFillerEq);
            holder.tvStoreName = (TextView)row.findViewById(R.id.tvStore);
            holder.tvUnits  = (TextView)row.findViewById(R.id.tvUnits);
            holder.tvUnitc  = (TextView)row.findViewById(R.id.tvUnitc);
            holder.tvEquivPrice = (TextView)row.findViewById(R.id.tvPrice);
            holder.tvPrice0 = (TextView)row.findViewById(R.id.tvPrice0);
            holder.tvPrice1 = (TextView)row.findViewById(R.id.tvPrice1);
            holder.tvPrice2 = (TextView)row.findViewById(R.id.tvPrice2);
            holder.tvPrice3 = (TextView)row.findViewById(R.id.tvPrice3);
            holder.tvPrice4 = (TextView)row.findViewById(R.id.tvPrice4);
            holder.tvPrice5 = (TextView)row.findViewById(R.id.tvPrice5);
            holder.tvPrice6 = (TextView)row.findViewById(R.id.tvPrice6);
            holder.tvPrice7 = (TextView)row.findViewById(R.id.tvPrice7);
            holder.tvPrice8 = (TextView)row.findViewById(R.id.tvPrice8);
            holder.tvPrice9 = (TextView)row.findViewById(R.id.tvPrice9);
            holder.tvPrice10 = (TextView)row.findViewById(R.id.tvPrice10);
            holder.tvPrice11 = (TextView)row.findViewById(R.id.tvPrice11);
            holder.tvPrice12 = (TextView)row.findViewById(R.id.tvPrice12);
            holder.tvPrice13 = (TextView)row.findViewById(R.id.tvPrice13);
            holder.tvPrice14 = (TextView)row.findViewById(R.id.tvPrice14);
            holder.tvPrice15 = (TextView)row.findViewById(R.id.tvPrice15);
            holder.tvPrice16 = (TextView)row.findViewById(R.id.tvPrice16);
            holder.tvPrice17 = (TextView)row.findViewById(R.id.tvPrice17);
            holder.tvPrice18 = (TextView)row.findViewById(R.id.tvPrice18);
            holder.tvGluten1 = (TextView)row.findViewById(R.id.tvGlutenFree1);
            holder.tvGluten2 = (TextView)row.findViewById(R.id.tvGlutenFree2);
            holder.tvEq1 = (TextView)row.findViewById(R.id.tvEq1);
            holder.tvEq2 = (TextView)row.findViewById(R.id.tvEq2);
            holder.tvEq3 = (TextView)row.findViewById(R.id.tvEq3);

            picutils.setPictureSize(holder.ivPicture, vPICSIZE);

            holder.tvFiller1 = (TextView)row.findViewById(R.id.tvFiller1);
            holder.tvFiller3 = (TextView)row.findViewById(R.id.tvFiller3);
            holder.llPushpins = (LinearLayout)row.findViewById(R.id.llPushpins);

            //set text
            holder.tvHeader.setTextSize(vDISPLAY_SIZE-2);
            // Sizes are relative to vDISPLAY_SIZE: with 18 the name is 18, header, quantity and
            // prices are 16, coupon text 15, and the gluten and equivalence flags 11.
            holder.tvName.setTextSize(vDISPLAY_SIZE);
	        holder.tvQuantity.setTextSize(vDISPLAY_SIZE-2);
	    	holder.tvStoreName.setTextSize(vDISPLAY_SIZE);
	    	holder.tvUnits .setTextSize(vDISPLAY_SIZE);
	    	holder.tvUnitc .setTextSize(vDISPLAY_SIZE);
	    	holder.tvEquivPrice.setTextSize(vDISPLAY_SIZE);
	    	holder.tvCpnItem.setTextSize(vDISPLAY_SIZE-3);
	    	holder.tvGluten1.setTextSize(vDISPLAY_SIZE - 7);
	    	holder.tvGluten2.setTextSize(vDISPLAY_SIZE - 7);
	    	holder.tvEq1.setTextSize(vDISPLAY_SIZE - 7);
	    	holder.tvEq2.setTextSize(vDISPLAY_SIZE - 7);
	    	holder.tvEq3.setTextSize(vDISPLAY_SIZE - 7);

            holder.tvPrice0.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice1.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice2.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice3.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice4.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice5.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice6.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice7.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice8.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice9.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice10.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice11.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice12.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice13.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice14.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice15.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice16.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice17.setTextSize(vDISPLAY_SIZE-2);
            holder.tvPrice18.setTextSize(vDISPLAY_SIZE-2);

            picutils.setPictureSize(holder.ivPicture, vPICSIZE);
            
            //get padding 
    	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
    	            vQtyWidth, 
    	            LinearLayout.LayoutParams.WRAP_CONTENT);
    		
            // First inflation only: measures sample text with the quantity view's paint at full
            // display size to get column widths in pixels. vPrePad is set to 1 here, replacing the
            // value the constructor got from getPricePad.
            if (bfSETSIZE){
            	this.vPrePad = 1;
                holder.tvQuantity.setTextSize(vDISPLAY_SIZE);
                Paint paint = holder.tvQuantity.getPaint();  
            	vQtyWidth = ((int)paint.measureText(vUSIZE))+vPrePad;
                
                //need to adjust params to fill qty width
        	    params = new LinearLayout.LayoutParams(
        	            vQtyWidth, 
        	            LinearLayout.LayoutParams.WRAP_CONTENT);
        	    
		    	// The sample price goes through fmt_money so that the symbol and decimal places
		    	// match real prices, for example "$99.99" with two places. This also sets
		    	// bfPriceFound, which getView clears before it reads the flag for a row.
		    	if (this.vSORT_PRICES == 0)
					vUSIZE = fmt_money("99.99");
				else
					vUSIZE = fmt_money("99.9999");
                vPrcWidth = ((int)paint.measureText(vUSIZE))+vPrePad;
            	bfSETSIZE = false;            	
            }
            
            //Now Assign params
    	    holder.tvQuantity.setLayoutParams(params);
    	    // The filler views share the quantity column's width so the lines below the name start
    	    // at the same indent.
    	    holder.tvFillerEq.setLayoutParams(params);
    	    holder.tvFiller1.setLayoutParams(params);
    	    holder.tvFiller3.setLayoutParams(params);

    		// Widths are written into each price view's existing layout params, so all eighteen
    		// columns are the measured sample price's width.
    		holder.tvPrice0.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice1.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice2.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice3.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice4.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice5.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice6.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice7.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice8.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice9.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice10.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice11.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice12.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice13.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice14.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice15.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice16.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice17.getLayoutParams().width = vPrcWidth;
    		holder.tvPrice18.getLayoutParams().width = vPrcWidth;

	    	holder.tvPrice0.setTextColor(vTEXT_COLOR);
	    	// In fixed mode column n always belongs to store n, so its colours are set once here.
	    	// In mode 1 set_field_color recolours each row, because the store order there changes
	    	// per item.
	    	if (this.vSORT_PRICES == 0){
		    	utils.setFieldColor(holder.tvPrice1, vTEXT_COLOR, vBCOLOR[1], vTCOLOR[1], vGCOLOR[1]);
		    	utils.setFieldColor(holder.tvPrice2, vTEXT_COLOR, vBCOLOR[2], vTCOLOR[2], vGCOLOR[2]);
		    	utils.setFieldColor(holder.tvPrice3, vTEXT_COLOR, vBCOLOR[3], vTCOLOR[3], vGCOLOR[3]);
		    	utils.setFieldColor(holder.tvPrice4, vTEXT_COLOR, vBCOLOR[4], vTCOLOR[4], vGCOLOR[4]);
		    	utils.setFieldColor(holder.tvPrice5, vTEXT_COLOR, vBCOLOR[5], vTCOLOR[5], vGCOLOR[5]);
		    	utils.setFieldColor(holder.tvPrice6, vTEXT_COLOR, vBCOLOR[6], vTCOLOR[6], vGCOLOR[6]);
		    	utils.setFieldColor(holder.tvPrice7, vTEXT_COLOR, vBCOLOR[7], vTCOLOR[7], vGCOLOR[7]);
		    	utils.setFieldColor(holder.tvPrice8, vTEXT_COLOR, vBCOLOR[8], vTCOLOR[8], vGCOLOR[8]);
		    	utils.setFieldColor(holder.tvPrice9, vTEXT_COLOR, vBCOLOR[9], vTCOLOR[9], vGCOLOR[9]);
		    	utils.setFieldColor(holder.tvPrice10, vTEXT_COLOR, vBCOLOR[10], vTCOLOR[10], vGCOLOR[10]);
		    	utils.setFieldColor(holder.tvPrice11, vTEXT_COLOR, vBCOLOR[11], vTCOLOR[11], vGCOLOR[11]);
		    	utils.setFieldColor(holder.tvPrice12, vTEXT_COLOR, vBCOLOR[12], vTCOLOR[12], vGCOLOR[12]);
		    	utils.setFieldColor(holder.tvPrice13, vTEXT_COLOR, vBCOLOR[13], vTCOLOR[13], vGCOLOR[13]);
		    	utils.setFieldColor(holder.tvPrice14, vTEXT_COLOR, vBCOLOR[14], vTCOLOR[14], vGCOLOR[14]);
		    	utils.setFieldColor(holder.tvPrice15, vTEXT_COLOR, vBCOLOR[15], vTCOLOR[15], vGCOLOR[15]);
		    	utils.setFieldColor(holder.tvPrice16, vTEXT_COLOR, vBCOLOR[16], vTCOLOR[16], vGCOLOR[16]);
		    	utils.setFieldColor(holder.tvPrice17, vTEXT_COLOR, vBCOLOR[17], vTCOLOR[17], vGCOLOR[17]);
		    	utils.setFieldColor(holder.tvPrice18, vTEXT_COLOR, vBCOLOR[18], vTCOLOR[18], vGCOLOR[18]);
		    }

            // Stores the holder so a recycled row skips all of the lookups and setup above.
            row.setTag(holder);            
        } else {
            holder = (ViewHolder)row.getTag();                        
        }

        // The modern style makes the divider views transparent; this runs on every call, for new
        // and reused rows alike.
        if (bfModern){
        	utils.setTransparent(
        			row.findViewById(R.id.lines1), 
        			row.findViewById(R.id.lines2), 
        			row.findViewById(R.id.lines4), 
        			row.findViewById(R.id.lines5), 
        			row.findViewById(R.id.lines6), 
        			row.findViewById(R.id.lines7), 
        			row.findViewById(R.id.lines1_n), 
        			row.findViewById(R.id.lines3_n),  
        			row.findViewById(R.id.tvPline1), 
        			row.findViewById(R.id.tvPline2)
        			);
        }
        
	    // Every column read below depends on this move; the category header code further down
	    // moves the cursor again.
	    cursor.moveToPosition(position);
  	    final String name = cursor.getString(cursor.getColumnIndex("name"));
  	    String quantity = cursor.getString(cursor.getColumnIndex("sl_quantity"));
	    final String place_price = cursor.getString(cursor.getColumnIndex("sl_price"));
        int row_id = cursor.getInt(cursor.getColumnIndex("_id"));
	    String loc_sl_note = cursor.getString(cursor.getColumnIndex("sl_note"));
	    int io_id = cursor.getInt(cursor.getColumnIndex("io_id"));

	    String category = cursor.getString(cursor.getColumnIndex("lcat_category"));
	    String store_name = cursor.getString(cursor.getColumnIndex("lstore_name"));
	    String weight = cursor.getString(cursor.getColumnIndex("prod_weight"));
	    String pkg = cursor.getString(cursor.getColumnIndex("prod_pkg"));
	    String primary_id = cursor.getString(cursor.getColumnIndex("prod_primary_id"));
	    String prod_gluten_free = cursor.getString(cursor.getColumnIndex("prod_gluten_free"));
	    int prod_last_crate = cursor.getInt(cursor.getColumnIndex("prod_last_crate1"));
	    loc_note = cursor.getString(cursor.getColumnIndex("prod_note"));
	    String price_price = cursor.getString(cursor.getColumnIndex("price"));
	    // Each per-store price goes through utils.vSDollar first; prices 5 to 18 keep that text
	    // unless vLSIZE has them formatted below.
	    String price1 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price1")));  
	    String price2 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price2")));  
	    String price3 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price3")));  
	    String price4 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price4")));  
	    String price5 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price5")));  
	    String price6 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price6")));  
	    String price7 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price7")));  
	    String price8 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price8")));  
	    String price9 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price9")));  
	    String price10 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price10")));  
	    String price11 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price11")));  
	    String price12 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price12")));  
	    String price13 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price13")));  
	    String price14 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price14")));  
	    String price15 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price15")));  
	    String price16 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price16")));  
	    String price17 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price17")));  
	    String price18 = utils.vSDollar(cursor.getString(cursor.getColumnIndex("price18")));  
	    // Unit costs are read only in sort modes without equivalents; otherwise the fields keep
	    // the values from the last row that read them.
	    if (vSORT_PRICES > 0 && vDISPLAY_EQUIV == 0){
		    loc_unitcost = cursor.getString(cursor.getColumnIndex("unitcost"));
		    loc_sl_unitcost = cursor.getString(cursor.getColumnIndex("sl_unitcost"));
	    }
	    // Hidden at the start of each call because the row may be recycled; later steps show them
	    // again only when their conditions hold.
	    row.findViewById(R.id.llPriceEq).setVisibility(View.GONE);
	    row.findViewById(R.id.llPrice).setVisibility(View.GONE);
        row.findViewById(R.id.tvFiller1a).setVisibility(View.GONE);

	    String loc_price_equiv = cursor.getString(cursor.getColumnIndex("pr_price"));
	    String loc_unit_equiv = cursor.getString(cursor.getColumnIndex("pr_unit"));
	    String loc_equiv_unitcost = cursor.getString(cursor.getColumnIndex("pr_unitcost"));


	    // Turns nulls into empty strings so the length and equals calls further down cannot throw
	    // on missing columns.
	    loc_unitcost = vNull(loc_unitcost);
	    loc_sl_unitcost = vNull(loc_sl_unitcost);
	    quantity = vNull(quantity);
	    category = vNull(category);
	    weight = vNull(weight);
	    pkg = vNull(pkg);
	    loc_price_equiv = vNull(loc_price_equiv);
	    loc_unit_equiv = vNull(loc_unit_equiv);
	    loc_equiv_unitcost = vNull(loc_equiv_unitcost);
	    loc_note = vNull(loc_note);
	    loc_sl_note = vNull(loc_sl_note);
	    
	    // Both sort modes load storePriceArray for this item; only mode 1 draws it into the price
	    // columns.
	    if (this.vSORT_PRICES == 2){	//best prices
	    	setup_sort_unit_cost(io_id);
	    	
	    } else if (this.vSORT_PRICES == 1){ 
	    	// Sorted slot 0 goes to tvPrice1 and so on.
	    	setup_sort_unit_cost(io_id);
	    	set_field_color(holder.tvPrice1, 0);
	    	set_field_color(holder.tvPrice2, 1);
	    	set_field_color(holder.tvPrice3, 2);
	    	set_field_color(holder.tvPrice4, 3);
	    	set_field_color(holder.tvPrice5, 4);
	    	set_field_color(holder.tvPrice6, 5);
	    	set_field_color(holder.tvPrice7, 6);
	    	set_field_color(holder.tvPrice8, 7);
	    	set_field_color(holder.tvPrice9, 8);
	    	set_field_color(holder.tvPrice10, 9);
	    	set_field_color(holder.tvPrice11, 10);
	    	set_field_color(holder.tvPrice12, 11);
	    	set_field_color(holder.tvPrice13, 12);
	    	set_field_color(holder.tvPrice14, 13);
	    	set_field_color(holder.tvPrice15, 14);
	    	set_field_color(holder.tvPrice16, 15);
	    	set_field_color(holder.tvPrice17, 16);
	    	set_field_color(holder.tvPrice18, 17);
	    }


	    // Cleared so the flag reflects only this row: any call below that formats a non-zero price
	    // sets it again.
	    this.bfPriceFound = false;
	    String curr_place_price = fmt_money(place_price);
	    String curr_price_price = fmt_money(price_price);

	    String curr_price1 = fmt_money(price1);
	    String curr_price2 = fmt_money(price2);
	    String curr_price3 = fmt_money(price3);
	    String curr_price4 = fmt_money(price4);
	    
	    // For example, with vLSIZE 6 prices 5 and 6 are formatted here, while 7 to 18 keep their
	    // vSDollar text.
	    if (vLSIZE > 4) 
	    	price5 = fmt_money(price5);
	    if (vLSIZE > 5) 
	    	price6 = fmt_money(price6);
	    if (vLSIZE > 6) 
	    	price7 = fmt_money(price7);
	    if (vLSIZE > 7) 
	    	price8 = fmt_money(price8);
	    if (vLSIZE > 8) 
	    	price9 = fmt_money(price9);
	    if (vLSIZE > 9) 
	    	price10 = fmt_money(price10);
	    
	    if (vLSIZE > 10) 
	    	price11 = fmt_money(price11);
	    if (vLSIZE > 11) 
	    	price12 = fmt_money(price12);
	    if (vLSIZE > 12) 
	    	price13 = fmt_money(price13);
	    if (vLSIZE > 13) 
	    	price14 = fmt_money(price14);
	    if (vLSIZE > 14) 
	    	price15 = fmt_money(price15);
	    if (vLSIZE > 15) 
	    	price16 = fmt_money(price16);
	    if (vLSIZE > 16) 
	    	price17 = fmt_money(price17);
	    if (vLSIZE > 17) 
	    	price18 = fmt_money(price18);
	    
	    if(loc_price_equiv.length() > 0)
	    	loc_price_equiv = fmt_money(loc_price_equiv);
	    
	    if (curr_price_price.equals("$0.00")) curr_price_price = "";
	    if (loc_price_equiv.equals("$0.00")) loc_price_equiv = ""; 
	    
	    // A quick-note row shows its list note on a second line under the name; any other row gets
	    // its package and weight added by add_pkg.
	    String full_name = name.trim();
	    if (full_name.equalsIgnoreCase(Constants.QUICK_NOTE) && loc_sl_note.length() > 0)
	    	full_name = full_name + "\n" + loc_sl_note;
	    else
	    	full_name = utils.add_pkg(pkg, weight, full_name);
        

	    // An empty listener still makes the header clickable, so a tap on it is used up here and
	    // does nothing.
	    holder.tvHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

	    // Tapping the pushpin area or the picture opens the item editor, while tapping the pushpin
	    // icon opens the coupon screen.
	    holder.llPushpins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupNote(position_unique);
            }
        });

	    holder.ivPushpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupCoupon(position_unique);
            }
        });

	    holder.ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupNote(position_unique);
            }
        });
	    
	    // With the unit check option, the name and equivalent price get listeners that do nothing;
	    // their long-click handlers return false, so a long press is left for the view's other
	    // handling.
	    if (this.bfClickCheck){	    
		    holder.tvName.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });
		    
		    holder.tvEquivPrice.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            }
	        });

		    holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	            	return false;
	            }
	        });
		    
		    holder.tvEquivPrice.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	            	return false;
	            }
	        });
	    }

	    // Only with the pro key does a long press on the header open the category setup screen for
	    // this row's category.
	    if (Shop.bfProKey)
            holder.tvHeader.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    sub_header(position_unique);
                    return true;
                }
            });

	    // For interfaces other than 2 the header starts each call flat light with black text; a
	    // visible category header may later take CAT_DRAW and CAT_TEXT instead.
	    if (Shop.vINTERFACE != 2) {
	        holder.tvHeader.setBackgroundResource(R.drawable.header_flat_light);
	        holder.tvHeader.setTextColor(Color.BLACK);
	    }
	    

	    boolean bfCheckGlutenFree = false;
	    // In equivalent mode the first row of the list is highlighted, using the store's colours
	    // or green defaults, and shows the equivalent price area; other rows use plain text
	    // colour. isFirst reflects the move to position made above.
	    if (this.vDISPLAY_EQUIV > 0){ //equivalent
	    	if (cursor.isFirst()) {
		    	int lstore_id = cursor.getInt(cursor.getColumnIndex("lstore_id"));
		    	// The store's own colours are used only when its id is below 19 and its background
		    	// or text colour is negative; otherwise black text on green is used.
		    	if (lstore_id < 19 && (vBCOLOR[lstore_id] < 0 || vTCOLOR [lstore_id] < 0 ) ) { 
			    	utils.setFieldColor(holder.tvStoreName, vTEXT_COLOR, vBCOLOR[lstore_id], vTCOLOR[lstore_id], vGCOLOR[lstore_id]);
		    	} else {
			        utils.setFieldColor(holder.tvStoreName, Color.BLACK, Color.GREEN, Color.BLACK, 0);
		    	}
		    	utils.setFieldColor(holder.tvUnits, vTEXT_COLOR, Color.GREEN, Color.BLACK, 0);
		    	utils.setFieldColor(holder.tvUnitc, vTEXT_COLOR, Color.GREEN, Color.BLACK, 0);
		    	utils.setFieldColor(holder.tvEquivPrice, vTEXT_COLOR, Color.GREEN, Color.BLACK, 0);
	    		row.findViewById(R.id.llPriceEq).setVisibility(View.VISIBLE);
	    		
	    	} else {
	    		holder.tvUnits.setTextColor(vTEXT_COLOR);
		    	holder.tvUnitc.setTextColor(vTEXT_COLOR);
		    	holder.tvEquivPrice.setTextColor(vTEXT_COLOR);
		    	holder.tvStoreName.setTextColor(vTEXT_COLOR);
		    	utils.setFieldColor(holder.tvUnits, vTEXT_COLOR, 0, Color.BLACK, 0);
		    	utils.setFieldColor(holder.tvUnitc, vTEXT_COLOR, 0, Color.BLACK, 0);
		    	utils.setFieldColor(holder.tvEquivPrice, vTEXT_COLOR, 0, Color.BLACK, 0);
	    	}
	    } else if (this.vDISPLAY_EQUIV == 0){ //generic
		    // In generic mode the gluten and equivalence check is turned on only when the primary
		    // id is non-empty and not "0".
		    if (primary_id != null && primary_id.length() > 0 && !primary_id.equals("0")) { //enable check
		    	bfCheckGlutenFree = true;
	    	}
	    }
	    utils.set_gluten_free(vTEXT_COLOR, holder.tvGluten1, holder.tvGluten2, prod_gluten_free);
	    utils.set_equivFlag(row, bfCheckGlutenFree, vTEXT_COLOR);

	    holder.ivOnList.setVisibility(View.GONE);
	    // The on-list icon needs the pro key and an empty quantity, because already_on_list
	    // returns false for any non-empty quantity without asking the database.
	    if (Shop.bfProKey && already_on_list(io_id, quantity))
	    	holder.ivOnList.setVisibility(View.VISIBLE);

	    holder.ivPicture.setVisibility(View.GONE);
        // A picture is requested only when the picture size is non-zero and prod_last_crate is
        // above 0.
        if (vPICSIZE != 0 && prod_last_crate > 0) {
            picutils.displayPic(false, holder.ivPicture, "pro", io_id);
        }
	    
	    if (loc_price_equiv.length() > 0){
	    		row.findViewById(R.id.llPriceEq).setVisibility(View.VISIBLE);
			    holder.tvStoreName.setText(store_name);
	    		holder.tvUnits.setText(loc_unit_equiv);
			    holder.tvUnitc.setText(loc_equiv_unitcost);
			    holder.tvEquivPrice.setText(loc_price_equiv);
	    }

	    // The header is hidden by default and its text set anyway, so a reused row never shows a
	    // stale category.
	    holder.tvHeader.setVisibility(View.GONE);
        holder.tvHeader.setText(category);
		// With grouping on, the header shows only when this row's category differs from the
		// previous row's. Position 0 compares with "", so it gets a header unless its category is
		// empty. The moveToPrevious leaves the cursor one row back; the rest of this call uses
		// values already read, and the other cursor users move it before reading.
		if (this.bfDisplayCat) {
			String prevCategory = "";
			if (cursor.getPosition() > 0) {
				cursor.moveToPrevious();
				prevCategory = cursor.getString(cursor.getColumnIndex("lcat_category"));				
			}			
            if (!prevCategory.equals(category)) {
           	 	if (bfModern) {
					holder.tvHeader.setGravity(Gravity.LEFT);
				}	                
            	holder.tvHeader.setVisibility(View.VISIBLE);
	        	int lcat_colors[] = mDbHelper.dbio_getCatColors(category);
		        // A negative first colour means the category has its own colours, applied through
		        // setFieldColor. Otherwise the modern style underlines and bolds the header on top
		        // of the name's paint flags, and the classic style uses CAT_DRAW and CAT_TEXT.
		        if (lcat_colors[0] < 0){
                    utils.setFieldColor(holder.tvHeader, -1, lcat_colors[0], lcat_colors[1], lcat_colors[2]);
		        } else {
		        	if (bfModern){
		        		int flags = 0;
		        		flags |= Paint.UNDERLINE_TEXT_FLAG;
		        		flags |= Paint.FAKE_BOLD_TEXT_FLAG;
                        holder.tvHeader.setPaintFlags(flags | holder.tvName.getPaintFlags());
			            holder.tvHeader.setBackgroundColor(Color.TRANSPARENT);
		        	} else {
	                    holder.tvHeader.setBackgroundResource(this.CAT_DRAW);
                        holder.tvHeader.setTextColor(this.CAT_TEXT);
		        	}
		        }
            }
		}
	    
	    // The general price is the base value, replaced by the formatted equivalent price in
	    // either equivalent mode.
	    String fmt_price = curr_price_price;
	    if (this.vDISPLAY_EQUIV > 0)
	    	fmt_price = loc_price_equiv;
	    
	    // The price area appears only when prices are enabled and at least one non-zero price was
	    // formatted for this row; equivalent mode 2 keeps llPrice hidden even then.
	    if (bfShowPrices == true && bfPriceFound == true){
			if (this.vDISPLAY_EQUIV != 2 && bfPriceFound == true)
				row.findViewById(R.id.llPrice).setVisibility(View.VISIBLE);
	    	// A formatted list price is empty when zero or unparsable, so any real value is longer
	    	// than two characters and replaces the base price.
	    	if (curr_place_price.length() > 2)
		    	fmt_price = curr_place_price;
		    
	    	// The sort modes put a unit cost in tvPrice0, taking the list entry's own unit cost
	    	// first and falling back to the product's; an empty string or "0" is skipped.
	    	if (this.vSORT_PRICES > 0){
	    		if (loc_sl_unitcost.length() > 0 && !loc_sl_unitcost.equals("0"))
	    			fmt_price = fmt_money(loc_sl_unitcost);
	    		else if (loc_unitcost.length() > 0 && !loc_unitcost.equals("0"))
	    			fmt_price = fmt_money(loc_unitcost);
	    	} else {
			    holder.tvPrice1.setText(curr_price1); 
			    holder.tvPrice2.setText(curr_price2); 
			    holder.tvPrice3.setText(curr_price3);
			    holder.tvPrice4.setText(curr_price4);
			    holder.tvPrice5.setText(price5); 
			    holder.tvPrice6.setText(price6); 
			    holder.tvPrice7.setText(price7); 
			    holder.tvPrice8.setText(price8); 
			    holder.tvPrice9.setText(price9); 
			    holder.tvPrice10.setText(price10);
			    holder.tvPrice11.setText(price11);
			    holder.tvPrice12.setText(price12);
			    holder.tvPrice13.setText(price13);
			    holder.tvPrice14.setText(price14);
			    holder.tvPrice15.setText(price15);
			    holder.tvPrice16.setText(price16);
			    holder.tvPrice17.setText(price17);
			    holder.tvPrice18.setText(price18);
	    	}
	    	holder.tvPrice0.setText(fmt_price);
	    }
	    
	    // Also sets pushpin to the colour matching the kind of coupon found.
	    String coup_note = getCoupon(io_id, row_id);
	    
	    row.findViewById(R.id.llCoupons).setVisibility(View.GONE);
	    holder.ivPushpin.setVisibility(View.GONE);
		// The coupon area shows when there is coupon text, or a note while notes are shown. With
		// both, the note follows the coupon on a new line; the pushpin icon shows only when there
		// is a coupon.
		if (coup_note.length() > 0 || (this.bfShowNote && loc_note.length() > 0)){
			
			if (coup_note.length() > 0){
		    	holder.ivPushpin.setImageResource(pushpin);
	    		holder.ivPushpin.setVisibility(View.VISIBLE);

	    		if (this.bfShowNote == true && loc_note.length() > 0)
					coup_note = coup_note + "\n  " + loc_note;
	    	} else if (this.bfShowNote == true && loc_note.length() > 0){
	    		coup_note = "  " + loc_note;
	    	}
			row.findViewById(R.id.llCoupons).setVisibility(View.VISIBLE);
		    holder.tvCpnItem.setText(coup_note);
		    holder.tvCpnItem.setVisibility(View.VISIBLE);
		}
	    
	    holder.tvQuantity.setTextColor(vTEXT_COLOR);
	    holder.tvName.setTextColor(vTEXT_COLOR);
	    holder.tvCpnItem.setTextColor(vTEXT_COLOR);

	    // A quantity of "0" on a row whose id is 0 is shown blank.
	    if (row_id == 0 && quantity.equals("0"))
	    	quantity = "";
	    
	    holder.tvName.setText(full_name);
	    holder.tvQuantity.setText(quantity);


	    return(row);	

	}
	
    /**
     * Returns false for any non-empty quantity without a database call; only rows with no quantity
     * are checked against the shopping list.
     */
    private boolean already_on_list(int io_id, String quantity) {
    	if (quantity != null && quantity.length() > 0)
    		return false;
    	else 
    		return mDbHelper.on_shoppinglist(io_id);
    }
	
    /**
     * Looks up coupons for the list row first (kind 2, green pin), then for the product (kind 1,
     * green and red pin). When neither is found it returns the empty text and leaves pushpin
     * unchanged.
     */
    private String getCoupon(int io_id, int row_id) {
    	String coup_note = mDbHelper.getCoupons(row_id, 2);
    	if (coup_note.length() > 0)
    		pushpin = R.drawable.pushpin_green;
    	else {
    		coup_note = mDbHelper.getCoupons(io_id, 1);
    		if (coup_note.length() > 0)
    			pushpin = R.drawable.pushpin_greenred;
    	}
    	return coup_note;
    }
 
    //opens the coupon screen for the item at the given position
    private void popupCoupon(int position) {
        // Moves the shared cursor to the tapped row to read its ids and name, since the cursor may
        // sit on any row by the time of the tap.
        cursor.moveToPosition(position);
        int row_id = cursor.getInt(cursor.getColumnIndex("_id"));
        int ro_id = cursor.getInt(cursor.getColumnIndex("io_id"));
        String loc_name = cursor.getString(cursor.getColumnIndex("name"));

    	Intent intent = new Intent(context, Coupons.class);
    	intent.putExtra("loc_id", row_id);
        intent.putExtra("loc_pr_id", ro_id);
        intent.putExtra("loc_name", loc_name);
    	
    	// Coupons is started with run_mode 9 together with the row id, product id and name read
    	// above.
    	intent.putExtra("run_mode", 9);
    	context.startActivity(intent);
    }
    
    //opens the item editor for the item at the given position
    private void popupNote(int position) {
        // Same repositioning as popupCoupon; shop_edit gets the row id, the product id and HOW set
        // to 2.
        cursor.moveToPosition(position);
        int row_id = cursor.getInt(cursor.getColumnIndex("_id"));
        int ro_id = cursor.getInt(cursor.getColumnIndex("io_id"));

    	Intent intent = new Intent(context, shop_edit.class);
    	intent.putExtra("ID", row_id);
    	intent.putExtra("IOID", ro_id);
    	intent.putExtra("HOW", 2);
    	context.startActivity(intent);
    }
    
    //opens setup_lcat to show details of the category for item
    private void sub_header(int position) {
    	cursor.moveToPosition(position);
    	String loc_category = cursor.getString(cursor.getColumnIndex("lcat_category"));

    	Intent intent = new Intent(context, setup_lcat.class);
    	intent.putExtra("CAT_NAME", loc_category);
    	context.startActivity(intent);
    }
    	
    
	    /**
	     * Sections past vAlphaMax - 1 clamp to vAlphaMax - 1; with 10 rows, vAlphaMax is 9, so
	     * section 20 gives position 8.
	     */
	    @Override
	    public int getPositionForSection(int sectionIndex) {
	        if (sectionIndex > vAlphaMax - 1) return vAlphaMax -1;
	    	return alphaIndexer.getPositionForSection(sectionIndex);
	    }
	 
	    @Override
	    public int getSectionForPosition(int position) {
	        // Positions past the last row clamp to it. With category grouping every position
	        // reports section 0.
	        if (position > vAlphaMax) 
	        	position = vAlphaMax;
	        if (this.bfDisplayCat) return 0;
	        return alphaIndexer.getSectionForPosition(position);
	    }
	 
	    @Override
	    public Object[] getSections() {
	        return alphaIndexer.getSections();
	    }	     
	    
		/**
		 * Null or empty input counts as "0". Zero or unparsable input returns "" without setting
		 * bfPriceFound; any other value sets it and returns symbol plus formatted number. For
		 * example "3.5" with "$" gives "$3.50" with two places or "$3.50000" with five.
		 */
		public String fmt_money(String money) {
			double value=0.000;
			if (money == null || money.length() ==0)
				money = "0";
			try {
				value = Double.parseDouble(money);
				if (value == 0) return "";
				bfPriceFound = true;
			} catch(NumberFormatException e) { 
			    return ""; 
			}
			return FMT_SYMBOL + FMT_STRING.format(value);
		}	    
		

	    /**
	     * Resets the slots, then reads this product's positive prices ordered by unit cost and
	     * then store, filling slots from 1 upward. Mode 1 reads stores 1 to MAX_PRICES; mode 2
	     * reads only pr_store -1. In mode 2 with at least one row, it appends the unit cost, unit,
	     * price and date of the last row read to loc_note and turns bfShowNote on for the rest of
	     * the adapter's life.
	     */
	    private void setup_sort_unit_cost(int io_id){
	    	String place_price="";
	    	String stUnitPrice="";
	    	String loc_unit =  "";
	    	String loc_date =  "";
	    	String sql_store = "and pr_store > 0 ";
	    	// Each reset slot gets an empty cost, which set_field_color treats as hidden, and its
	    	// own index as store id.
	    	for (int j=0; j < MAX_PRICES; j++){
	    		String i = String.valueOf(j);
            	storePriceArray[j][0] = "";
            	storePriceArray[j][1] = i;
            }
	    	
	    	if (this.vSORT_PRICES == 2)
				sql_store = "and pr_store == -1";
	    	String sql = " select pr_store, pr_price, pr_unit, pr_unitcost, pr_date from  prices  where pr_link = " + io_id
	    			+ " and pr_store <= " + MAX_PRICES + " " + sql_store + "  and pr_price > 0 "
	    			+ " order by pr_unitcost, pr_store ";  

	    	Cursor lCursor = mDbHelper.dbio_rselect(sql); 
			// Starts at 1, so slot 0 keeps the empty value from the reset.
			int loc_count = 1;
            if (lCursor != null && lCursor.moveToFirst()) {
            	do {
            		String  lstore_id = utils.vS(lCursor.getString(0));
            		place_price = lCursor.getString(1);
            		loc_unit = lCursor.getString(2);
            		stUnitPrice = lCursor.getString(3);
            		loc_date = lCursor.getString(4);
	            	storePriceArray[loc_count][0] = stUnitPrice;
			        storePriceArray[loc_count][1] = lstore_id;
			        loc_count++;
	            			
                } while (lCursor.moveToNext());
            }  
            if (this.vSORT_PRICES == 2 && loc_count > 1){

            	if (this.loc_note != null && this.loc_note.length() > 0)             	
            		this.loc_note = this.loc_note + "\n";
            	
            	loc_date = utils.format_date(loc_date, "from_db");
            	// The unit cost is formatted with the current decimal places, then the price with
            	// two; vDPLACES and the shared formatter are restored afterwards so later
            	// fmt_money calls keep the adapter's setting.
            	int save_decimal = this.vDPLACES;
            	stUnitPrice = fmt_money(stUnitPrice);
            	this.vDPLACES = 2;
            	FMT_STRING.setMaximumFractionDigits(this.vDPLACES);
            	FMT_STRING.setMinimumFractionDigits(this.vDPLACES);
            	place_price = fmt_money(place_price);
            	this.vDPLACES = save_decimal;
            	FMT_STRING.setMaximumFractionDigits(this.vDPLACES);
            	FMT_STRING.setMinimumFractionDigits(this.vDPLACES);
            	this.loc_note = this.loc_note + stUnitPrice + "   " + loc_unit + "  " + place_price 
            			+ "   " + loc_date;
            	bfShowNote = true;
            }  
            if (lCursor != null)
            	lCursor.close();
            
	    }
	    

	    
	    /**
	     * Shows one price column from one slot. The column is hidden when the slot's cost is empty
	     * or the string "9999999.0"; otherwise the cost is formatted and the store's colours
	     * applied, or just the text colour when its background is transparent.
	     */
	    private void set_field_color(TextView tvPrice, int idx){
	    	String stUnitPrice = storePriceArray[idx][0];
	    	String lstore_id = storePriceArray[idx][1];
			// The slot's store id string is parsed to an int and used as an index into the
			// 19-entry colour tables.
			int loc_count = utils.rInt(lstore_id);
    		if (!stUnitPrice.equals("9999999.0") && !stUnitPrice.equals("")){
    			stUnitPrice = fmt_money(stUnitPrice);
    			tvPrice.setVisibility(View.VISIBLE);
    			tvPrice.setText(stUnitPrice);
    			
    			if (vBCOLOR[loc_count] != Color.TRANSPARENT){
    				utils.setFieldColor(tvPrice, vTEXT_COLOR, vBCOLOR[loc_count], vTCOLOR[loc_count], vGCOLOR[loc_count]);
    			} else {
    				tvPrice.setTextColor(vTEXT_COLOR);
    			}
    		} else   			
    			tvPrice.setVisibility(View.GONE);
	    }


	private String vNull(String value){
		if (value == null) return "";
		else return value;
	}

	/**
	 * Holds the views found when a row is inflated; it is stored as the row's tag, so reused rows
	 * skip every findViewById call.
	 */
	static class ViewHolder {
        TextView tvHeader;
        TextView tvQuantity;
        TextView tvName;
        ImageView ivPushpin;
        ImageView ivPicture;
        ImageView ivOnList;
        TextView tvCpnItem;
        TextView tvFillerEq;
        TextView tvStoreName;
        TextView tvUnits;
        TextView tvUnitc;
        TextView tvEquivPrice;
        TextView tvPrice0;
        TextView tvPrice1;
        TextView tvPrice2;
        TextView tvPrice3;
        TextView tvPrice4;
        TextView tvPrice5;
        TextView tvPrice6;
        TextView tvPrice7;
        TextView tvPrice8;
        TextView tvPrice9;
        TextView tvPrice10;
        TextView tvPrice11;
        TextView tvPrice12;
        TextView tvPrice13;
        TextView tvPrice14;
        TextView tvPrice15;
        TextView tvPrice16;
        TextView tvPrice17;
        TextView tvPrice18;
        TextView tvGluten1;
        TextView tvGluten2;
        TextView tvEq1;
        TextView tvEq2;
        TextView tvEq3;
        TextView tvFiller1;
        TextView tvFiller3;
        LinearLayout llPushpins;
    }
}
