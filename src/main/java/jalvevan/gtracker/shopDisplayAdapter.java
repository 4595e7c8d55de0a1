/*
 * Builds each row of a shopping-list ListView from a database cursor. It extends
 * SimpleCursorAdapter but does all of the binding itself in getView. The constructor fixes the
 * display options, number formatting and column colors once. getView inflates a row with a
 * ViewHolder, measures column widths on the first inflation only, then reads the cursor row into
 * the loc_* fields and uses them to decide headers, prices, notes, coupons, pictures and checked
 * styling. Helper methods format money, load per-store unit costs for the sorted-price modes and
 * look up coupons through the shared database helper. Because loc_*, holder, pushpin and the
 * number formatter are shared fields, each row's steps must run in the order getView gives them.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Most adapter state is either an option fixed in the constructor or per-row scratch data. getView
 * overwrites the scratch fields on every call, so between calls they only describe the row bound
 * last.
 */
class shopDisplayAdapter extends SimpleCursorAdapter {

    private String vtext;
    private Resources res;
    /**
     * Index of the last cursor row, used to clamp section numbers in getPositionForSection.
     */
    private int vAlphaMax = 0;

    /**
     * Holder being filled while a new row is inflated. modern_init_Holder writes into this same
     * object, so it must be created before that call.
     */
    private ViewHolder viewHolder;

    private int vCrossOff = 0;
    private Context context;
    private Cursor c;
    private String FMT_SYMBOL;
    private int vDPLACES;
    private Utilities utils;
    private picUtilities picutils;
    private NumberFormat FMT_STRING;
    private int vTEXT_COLOR = 0;
    /**
     * True until the first inflated row has measured the quantity and price widths. Those widths
     * are then reused for every later row this adapter inflates.
     */
    private boolean bfSETSIZE = true;
    /**
     * Text size for item names. The constructor replaces it with the size utils.getDisplaySize
     * derives from the caller's setting.
     */
    private int vDISPLAY_SIZE = 18;
    private int vCB_SIZE = 26;
    /**
     * Sample text measured for the quantity column width. After the first measurement it holds a
     * formatted sample price, measured for the price column width.
     */
    private String vUSIZE = "9.9";
    /**
     * Headers, quantity, notes and prices are drawn this many units smaller than the name.
     */
    private int vREDUCE_SIZE = 2;
    private int vLSIZE = 0;
    private int vPICSIZE = 150;
    private int vQtyWidth = 0;
    private int vPrcWidth = 0;
    private int vPrePad = 1;
    private String PIC_PREFIX = "pro";
    private String loc_picture;
    private int pushpin;
    private myjdb mDbHelper;
    private boolean bfShowPrices = false;
    private boolean bfDisplayCat = false;
    private boolean bfShowNote = false;
    private boolean bfPriceFound = false;
    private boolean bfDisplayShopListHeaders = false;
    private boolean bfIgnoreNameClick = false;
    private int vINTERFACE = 0;
    private String fCurrency = "$";
    private String fShowMore = "1";
    private boolean bfLinked = false;
    private LinearLayout.LayoutParams vLpQty;
    private boolean bfCouponFound = false;
    private boolean bfNoteFound = false;
    private boolean bfChecked = false;
    private int vDisplayChecked = 0;
    private String vSHOP_LIST = "";
    /**
     * Per-store background, text and third color for the price cells, indexed by store number.
     * Fixed-column coloring uses entries 1 to 18.
     */
    private int[] vBCOLOR = new int[19];
    private int[] vTCOLOR = new int[19];
    private int[] vGCOLOR = new int[19];
    /**
     * 0 shows fixed per-store price columns. 1 shows per-store unit costs sorted cheapest first. 2
     * hides the price block and appends the item's own price record to its note.
     */
    private int vSORT_PRICES = 0;
    private int MAX_PRICES = 18;
    private AlphabetIndexer alphaIndexer;
    /**
     * Filled by setup_sort_unit_cost. Slot i holds a unit cost string and the store number it came
     * from, both read back by set_field_color.
     */
    private String[][] storePriceArray = new String[MAX_PRICES + 1][2]; // unit cost, store number
    // modern ui
    private boolean bfModern = myjdb.bfsMODERN;
    private int vCartColor = R.drawable.header_flat_red;
    /**
     * Position of the last row. modern_show_cost draws the totals trailer only under that row.
     */
    private int vTOTAL_REC_COUNT = 0;
    private int loc_id = 0;
    private int loc_sl_ioid = 0;

    private static class ViewHolder {
        ImageView ivPushpin;
        ImageView ivPicture;
        ImageView ivPictureH;
        ImageView ivChecked;
        TextView tvHeaderSlist;
        TextView tvHeader;
        TextView tvHeaderCart;
        TextView tvQuantity;
        TextView tvName;
        LinearLayout llHeaderSlist;
        LinearLayout llHeaderCart;
        LinearLayout llHeader;
        LinearLayout llNote;
        LinearLayout llName;
        LinearLayout llPrice;
        LinearLayout llPushpins;
        LinearLayout llClickQty;
        LinearLayout llTrailerSlist;
        LinearLayout llTrailerCart;
        TextView tvTrailerLeftPad;
        TextView tvTrailerLine;
        TextView tvTrailerLeft;
        TextView tvTrailerRight;
        TextView tvTrailerCartLeftPad;
        TextView tvTrailerCartLine;
        TextView tvTrailerCartLeft;
        TextView tvTrailerCartRight;
        TextView tvNote;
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
        TextView tvCpnItem;
        TextView tvFiller1;
        TextView tvFiller1a;
        TextView tvFiller2;
        TextView tvFiller2a;
        TextView tvFiller3;
        TextView tvFiller3a;
    }

    private Paint textPaint;
    /**
     * Holder of the row currently being bound in getView. The modern_* helpers read it, so it must
     * point at the current row before they run.
     */
    ViewHolder holder;

    /**
     * Keeps a reference to the cursor passed in, and getView later reads columns from it by name.
     * The cursor must contain every column getView asks for, because getColumnIndex returns -1 for
     * a missing column and the read then fails. Each color array needs at least 19 entries.
     */
    shopDisplayAdapter(Context context, int layout, Cursor c,
               String[] from, int[] to, boolean bfDisplayCat, 
               boolean bfDisplayShopListHeaders, String vSHOP_LIST, String vDISPLAY_SIZE, 
               int vTEXT_COLOR, int vCrossOff, boolean bfShowPrices, 
               boolean bfIgnoreNameClick, int vSORT_PRICES, 
               String fShowMore, String fCurrency, int vDPLACES,
               int bColors[], int tColors[], int gColors[],  
               boolean bfShowNote, int vDisplayChecked, int vPICSIZE,
               int vLSIZE, String vUSIZE) {
        super(context, layout, c, from, to);
        storePriceArray = new String[MAX_PRICES+1][2];
        this.c = c;
        this.context = context;
        // The database helper and interface mode come from static fields of Shop, so those must be
        // set before this adapter is built.
        mDbHelper = Shop.mDbHelper;
        utils = new Utilities(context);
        picutils = new picUtilities(context);
        vINTERFACE = Shop.vINTERFACE;

        if (vINTERFACE == 2) bfModern = false;  // interface 2 never uses the modern look
        
        this.bfDisplayCat = bfDisplayCat;
        this.vTEXT_COLOR = vTEXT_COLOR;
        
        // Zero-based index of the last row. For an empty cursor it is -1, so no position ever
        // matches it.
        vTOTAL_REC_COUNT = (c.getCount() - 1);

        // Shop list stuff /////////////////////////
        this.bfDisplayShopListHeaders = bfDisplayShopListHeaders;
        this.vSHOP_LIST = vSHOP_LIST;
        this.bfShowPrices = bfShowPrices;
        this.bfIgnoreNameClick = bfIgnoreNameClick;

        ///////// colors ///////////////////////////////////////////////////////  
        this.vSORT_PRICES = vSORT_PRICES;
        // Mode 2 shows its price inside the note instead, so the price block is switched off.
        if (vSORT_PRICES == 2) this.bfShowPrices = false;
        this.fShowMore = fShowMore;
        this.fCurrency = fCurrency;
        this.vDPLACES = vDPLACES;
        // Copies entries 0 to 18 of each color array. A shorter array throws
        // ArrayIndexOutOfBoundsException here.
        for (int i=0; i < 19; i++) {
            vBCOLOR[i] = bColors[i];
            vTCOLOR[i] = tColors[i];
            vGCOLOR[i] = gColors[i];
        }
        this.bfShowNote        = bfShowNote;
        this.vDisplayChecked   = vDisplayChecked;
        this.vCrossOff         = vCrossOff;
         
        this.vPICSIZE = vPICSIZE;
        this.vLSIZE = vLSIZE;

        if (vUSIZE != null && vUSIZE.length() > 0) this.vUSIZE = vUSIZE;
    
        // The display-size setting arrives as a string and utils turns it into a text size. The
        // checkbox size is then derived from that size, so checkbox and text scale together.
        int vDISPLAY_SIZE_8a = 18;
        vDISPLAY_SIZE_8a = utils.getDisplaySize(vDISPLAY_SIZE);

        this.vDISPLAY_SIZE = vDISPLAY_SIZE_8a;

        this.vCB_SIZE = utils.getCheckboxSize(vDISPLAY_SIZE_8a); 
 
        // The currency setting supplies the symbol that fmt_money puts in front of every amount.
        Locale currentLocale = utils.getLocale(this.fCurrency);
        this.FMT_SYMBOL = utils.getSymbol(this.fCurrency);

        if (currentLocale == null) {
           this.FMT_STRING = NumberFormat.getNumberInstance();
        } else {
           this.FMT_STRING = NumberFormat.getNumberInstance(Locale.US);
        }
        
        // Sorted modes show unit costs, so five decimal places replace the caller's value. Mode 2
        // also forces notes on, because its price line is written into the note.
        if (this.vSORT_PRICES > 0) {
           this.vDPLACES = 5;
           if (this.vSORT_PRICES == 2) this.bfShowNote = true;
        }

        // Setting both the minimum and the maximum makes every amount show exactly vDPLACES
        // digits. For example, 3.5 becomes 3.50 with 2 places and 3.50000 with 5.
        this.FMT_STRING.setMaximumFractionDigits(this.vDPLACES);
        this.FMT_STRING.setMinimumFractionDigits(this.vDPLACES);
        
        if (bfModern) vCartColor = 0; // no cart header background if modern
        
        res = context.getResources();
      ///////////////////////////////////////////////
      vAlphaMax = c.getCount() - 1;
      // The alphabet index over the name column is built only for lists that are not grouped by
      // category. With category display alphaIndexer stays null, and getSectionForPosition falls
      // back to 0 through its catch.
      if (!this.bfDisplayCat) {
         int idxName=c.getColumnIndex("name");
         this.alphaIndexer = new AlphabetIndexer(c, idxName, " ABCDEFGHIJKLMNOPQRSTUVWXYZ"  );
         alphaIndexer.setCursor(c);
      }
      
    }  /// end constructor  ////////////////////////////////////

    /**
     * Binds row pos by reading the cursor directly rather than through SimpleCursorAdapter's
     * from/to mapping. Each call first hides every optional part of the recycled row, then shows
     * only what this row needs. This way a reused view does not keep another row's headers, prices
     * or notes.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View vi = convertView;   
        // View lookups, text sizes and fixed widths are set only when a new row is inflated.
        // Recycled rows keep them and get the holder back through the tag.
        if (convertView == null) {
                // inflate the row layout
                LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.shop_row, parent, false);

       /////////////////////////////// ViewHolder /////////////////////////////////
       viewHolder = new ViewHolder();
       viewHolder.tvHeader = (TextView) vi.findViewById(R.id.header);
       viewHolder.tvHeaderSlist = (TextView) vi.findViewById(R.id.tvHeaderSlist);
       viewHolder.tvHeaderCart = (TextView) vi.findViewById(R.id.tvHeaderCart);
       viewHolder.tvQuantity = (TextView) vi.findViewById(R.id.qty);
       
       viewHolder.tvName = (TextView) vi.findViewById(R.id.name);
       viewHolder.ivPushpin = (ImageView) vi.findViewById(R.id.ivPushpin);

       viewHolder.ivPicture = (ImageView) vi.findViewById(R.id.ivPicture);
       viewHolder.ivPictureH = (ImageView) vi.findViewById(R.id.ivPictureH);
       viewHolder.ivChecked = (ImageView) vi.findViewById(R.id.ckmark);
       viewHolder.tvNote = (TextView) vi.findViewById(R.id.note);
       
       viewHolder.llHeaderSlist = (LinearLayout) vi.findViewById(R.id.ll_header_slist);
       viewHolder.llHeaderCart = (LinearLayout) vi.findViewById(R.id.ll_header_cart);
       viewHolder.llClickQty = (LinearLayout) vi.findViewById(R.id.llClickQty);
       viewHolder.llHeader = (LinearLayout) vi.findViewById(R.id.ll_header);
       viewHolder.llName = (LinearLayout) vi.findViewById(R.id.llName);
       viewHolder.llNote = (LinearLayout) vi.findViewById(R.id.llNote);
       viewHolder.llPrice = (LinearLayout) vi.findViewById(R.id.llPrice);
       viewHolder.llPushpins = (LinearLayout) vi.findViewById(R.id.llPushpins);
       viewHolder.tvCpnItem = (TextView) vi.findViewById(R.id.tvCpnItem);
       
       viewHolder.tvFiller2 = (TextView) vi.findViewById(R.id.tvFiller2);
       viewHolder.tvFiller2a = (TextView) vi.findViewById(R.id.tvFiller2a);
       viewHolder.tvFiller3 = (TextView) vi.findViewById(R.id.tvFiller3);
       viewHolder.tvFiller3a = (TextView) vi.findViewById(R.id.tvFiller3a);
       viewHolder.tvFiller1 = (TextView) vi.findViewById(R.id.tvFiller1); 
       viewHolder.tvFiller1a = (TextView) vi.findViewById(R.id.tvFiller1a); 
       viewHolder.tvPrice0 = (TextView) vi.findViewById(R.id.tvPrice0);  
       viewHolder.tvPrice1 = (TextView) vi.findViewById(R.id.tvPrice1);
       viewHolder.tvPrice2 = (TextView) vi.findViewById(R.id.tvPrice2);
       viewHolder.tvPrice3 = (TextView) vi.findViewById(R.id.tvPrice3);
       viewHolder.tvPrice4 = (TextView) vi.findViewById(R.id.tvPrice4);
       viewHolder.tvPrice5 = (TextView) vi.findViewById(R.id.tvPrice5);
       viewHolder.tvPrice6 = (TextView) vi.findViewById(R.id.tvPrice6);
       viewHolder.tvPrice7 = (TextView) vi.findViewById(R.id.tvPrice7);
       viewHolder.tvPrice8 = (TextView) vi.findViewById(R.id.tvPrice8);
       viewHolder.tvPrice9 = (TextView) vi.findViewById(R.id.tvPrice9);
       viewHolder.tvPrice10 = (TextView) vi.findViewById(R.id.tvPrice10);
       viewHolder.tvPrice11 = (TextView) vi.findViewById(R.id.tvPrice11);
       viewHolder.tvPrice12 = (TextView) vi.findViewById(R.id.tvPrice12);
       viewHolder.tvPrice13 = (TextView) vi.findViewById(R.id.tvPrice13);
       viewHolder.tvPrice14 = (TextView) vi.findViewById(R.id.tvPrice14);
       viewHolder.tvPrice15 = (TextView) vi.findViewById(R.id.tvPrice15);
       viewHolder.tvPrice16 = (TextView) vi.findViewById(R.id.tvPrice16);
       viewHolder.tvPrice17 = (TextView) vi.findViewById(R.id.tvPrice17);
       viewHolder.tvPrice18 = (TextView) vi.findViewById(R.id.tvPrice18);

       // Must follow the creation of viewHolder, because it fills the trailer fields of that same
       // object.
       modern_init_Holder(vi);
       ////////////////////////////////////////////////////////////////////////////////////
       
       vi.setTag(viewHolder);
       
      viewHolder.tvHeaderSlist.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);
      viewHolder.tvHeader.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);
      viewHolder.tvHeaderCart.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);
      viewHolder.tvName.setTextSize(vDISPLAY_SIZE);
      viewHolder.tvQuantity.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);
      viewHolder.tvNote.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);
      viewHolder.tvPrice0.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);    
      viewHolder.tvPrice1.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);    
      viewHolder.tvPrice2.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);    
      viewHolder.tvPrice3.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);   
      viewHolder.tvPrice4.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice5.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice6.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice7.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice8.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice9.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice10.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice11.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice12.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice13.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice14.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice15.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice16.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice17.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);  
      viewHolder.tvPrice18.setTextSize(vDISPLAY_SIZE - vREDUCE_SIZE);

      // The picture cell is sized from the caller's picture size, which is later also used to
      // decide whether to show a picture at all.
      picutils.setPictureSize(viewHolder.ivPicture, vPICSIZE);

      if (bfModern) modern_init_size(vi);

      // measure the quantity and price column widths once
      if (bfSETSIZE) {
          vPrePad = 1;
          viewHolder.tvQuantity.setTextSize(vDISPLAY_SIZE);
          textPaint = viewHolder.tvQuantity.getPaint();
          vQtyWidth = (int) textPaint.measureText(vUSIZE) + vPrePad;
          vLpQty = new LinearLayout.LayoutParams(vQtyWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
          // vUSIZE is reused here as the price sample, so the quantity sample is gone once it has
          // been measured.
          if (vSORT_PRICES == 0) vUSIZE = fmt_money("99.99");
          else vUSIZE = fmt_money("99.9999");
          vPrcWidth = (int) textPaint.measureText(vUSIZE) + vPrePad;
          bfSETSIZE = false;
      }

      // Checkbox fillers take the checkbox size and quantity fillers take the quantity width. This
      // keeps headers and trailers aligned with the item columns.
      viewHolder.ivChecked.getLayoutParams().width = vCB_SIZE;
      viewHolder.ivChecked.getLayoutParams().height = vCB_SIZE;
      viewHolder.tvFiller1.getLayoutParams().width = vCB_SIZE;
      viewHolder.tvFiller2.getLayoutParams().width = vCB_SIZE;
      viewHolder.tvFiller3.getLayoutParams().width = vCB_SIZE;
      viewHolder.tvQuantity.setLayoutParams(vLpQty);
      viewHolder.tvFiller1a.getLayoutParams().width = vQtyWidth;
      viewHolder.tvFiller2a.getLayoutParams().width = vQtyWidth;
      viewHolder.tvFiller3a.getLayoutParams().width = vQtyWidth;
      viewHolder.tvPrice0.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice1.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice2.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice3.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice4.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice5.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice6.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice7.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice8.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice9.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice10.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice11.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice12.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice13.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice14.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice15.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice16.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice17.getLayoutParams().width = vPrcWidth;
      viewHolder.tvPrice18.getLayoutParams().width = vPrcWidth;

      // Fixed store colors apply only in mode 0, where price cell n always shows store n. In mode
      // 1, set_field_color colors each cell by the store that lands in it.
      viewHolder.tvPrice0.setTextColor(vTEXT_COLOR);
      if (vSORT_PRICES == 0) {
          utils.setFieldColor(viewHolder.tvPrice1, vTEXT_COLOR, vBCOLOR[1], vTCOLOR[1], vGCOLOR[1]);
          utils.setFieldColor(viewHolder.tvPrice2, vTEXT_COLOR, vBCOLOR[2], vTCOLOR[2], vGCOLOR[2]);
          utils.setFieldColor(viewHolder.tvPrice3, vTEXT_COLOR, vBCOLOR[3], vTCOLOR[3], vGCOLOR[3]);
          utils.setFieldColor(viewHolder.tvPrice4, vTEXT_COLOR, vBCOLOR[4], vTCOLOR[4], vGCOLOR[4]);
          utils.setFieldColor(viewHolder.tvPrice5, vTEXT_COLOR, vBCOLOR[5], vTCOLOR[5], vGCOLOR[5]);
          utils.setFieldColor(viewHolder.tvPrice6, vTEXT_COLOR, vBCOLOR[6], vTCOLOR[6], vGCOLOR[6]);
          utils.setFieldColor(viewHolder.tvPrice7, vTEXT_COLOR, vBCOLOR[7], vTCOLOR[7], vGCOLOR[7]);
          utils.setFieldColor(viewHolder.tvPrice8, vTEXT_COLOR, vBCOLOR[8], vTCOLOR[8], vGCOLOR[8]);
          utils.setFieldColor(viewHolder.tvPrice9, vTEXT_COLOR, vBCOLOR[9], vTCOLOR[9], vGCOLOR[9]);
          utils.setFieldColor(viewHolder.tvPrice10, vTEXT_COLOR, vBCOLOR[10], vTCOLOR[10], vGCOLOR[10]);
          utils.setFieldColor(viewHolder.tvPrice11, vTEXT_COLOR, vBCOLOR[11], vTCOLOR[11], vGCOLOR[11]);
          utils.setFieldColor(viewHolder.tvPrice12, vTEXT_COLOR, vBCOLOR[12], vTCOLOR[12], vGCOLOR[12]);
          utils.setFieldColor(viewHolder.tvPrice13, vTEXT_COLOR, vBCOLOR[13], vTCOLOR[13], vGCOLOR[13]);
          utils.setFieldColor(viewHolder.tvPrice14, vTEXT_COLOR, vBCOLOR[14], vTCOLOR[14], vGCOLOR[14]);
          utils.setFieldColor(viewHolder.tvPrice15, vTEXT_COLOR, vBCOLOR[15], vTCOLOR[15], vGCOLOR[15]);
          utils.setFieldColor(viewHolder.tvPrice16, vTEXT_COLOR, vBCOLOR[16], vTCOLOR[16], vGCOLOR[16]);
          utils.setFieldColor(viewHolder.tvPrice17, vTEXT_COLOR, vBCOLOR[17], vTCOLOR[17], vGCOLOR[17]);
          utils.setFieldColor(viewHolder.tvPrice18, vTEXT_COLOR, vBCOLOR[18], vTCOLOR[18], vGCOLOR[18]);
      }
    } //////////// end viewholder stuff /////////////////
           
    // Taken from the tag so new and recycled views are handled alike. Everything below, including
    // the modern_* helpers, works through this field.
    holder = (ViewHolder) vi.getTag();
    
    if (bfModern) modern_set_transparent(vi);
      
    // The header logic below moves this shared cursor to neighbouring rows. That is why all of
    // this row's reads happen right after this positioning.
    c.moveToPosition(pos);
    loc_name    = c.getString(c.getColumnIndex("name"));
    loc_quantity= c.getString(c.getColumnIndex("sl_quantity"));
    loc_id      = c.getInt(c.getColumnIndex("_id"));
    loc_sl_ioid = c.getInt(c.getColumnIndex("sl_io_id"));
    loc_checked = c.getString(c.getColumnIndex("sl_crossed"));
    loc_cart   = c.getString(c.getColumnIndex("sl_cart"));
    loc_note    = c.getString(c.getColumnIndex("sl_note"));
    loc_price   = c.getString(c.getColumnIndex("sl_price"));
    loc_lastprice = c.getString(c.getColumnIndex("prod_last_price"));
    loc_saleprice = c.getString(c.getColumnIndex("sl_sale"));
    loc_coupon    = c.getString(c.getColumnIndex("sl_coupon"));
    loc_weight  = c.getString(c.getColumnIndex("prod_weight"));
    loc_pkg     = c.getString(c.getColumnIndex("prod_pkg"));
    loc_picture  = c.getString(c.getColumnIndex("prod_last_crate1"));

    loc_cat     = c.getString(c.getColumnIndex("lcat_category"));
    loc_cpn_link  = c.getInt(c.getColumnIndex("t_coupon_ioid"));
    loc_unitcost = c.getString(c.getColumnIndex("unitcost"));
    loc_sl_unitcost = c.getString(c.getColumnIndex("sl_unitcost"));
 
    // Each store price passes through utils.vSDollar here and through fmt_money further down.
    loc_price1 = utils.vSDollar(c.getString(c.getColumnIndex("price1")));
    loc_price2 = utils.vSDollar(c.getString(c.getColumnIndex("price2")));
    loc_price3 = utils.vSDollar(c.getString(c.getColumnIndex("price3")));
    loc_price4 = utils.vSDollar(c.getString(c.getColumnIndex("price4")));
    loc_price5 = utils.vSDollar(c.getString(c.getColumnIndex("price5")));
    loc_price6 = utils.vSDollar(c.getString(c.getColumnIndex("price6")));
    loc_price7 = utils.vSDollar(c.getString(c.getColumnIndex("price7")));
    loc_price8 = utils.vSDollar(c.getString(c.getColumnIndex("price8")));
    loc_price9 = utils.vSDollar(c.getString(c.getColumnIndex("price9")));
    loc_price10 = utils.vSDollar(c.getString(c.getColumnIndex("price10")));
    loc_price11 = utils.vSDollar(c.getString(c.getColumnIndex("price11")));
    loc_price12 = utils.vSDollar(c.getString(c.getColumnIndex("price12")));
    loc_price13 = utils.vSDollar(c.getString(c.getColumnIndex("price13")));
    loc_price14 = utils.vSDollar(c.getString(c.getColumnIndex("price14")));
    loc_price15 = utils.vSDollar(c.getString(c.getColumnIndex("price15")));
    loc_price16 = utils.vSDollar(c.getString(c.getColumnIndex("price16")));
    loc_price17 = utils.vSDollar(c.getString(c.getColumnIndex("price17")));
    loc_price18 = utils.vSDollar(c.getString(c.getColumnIndex("price18")));

    // These columns become empty strings so the later equals and length checks on them cannot meet
    // null.
    if (loc_unitcost == null) loc_unitcost = "";
    if (loc_sl_unitcost == null) loc_sl_unitcost = "";
    if (loc_quantity == null) loc_quantity = "";
    if (loc_cat == null) loc_cat = "";
    if (loc_weight == null) loc_weight = "";
    if (loc_pkg == null) loc_pkg = "";
    if (loc_checked == null) loc_checked = "";
    if (loc_saleprice == null) loc_saleprice = "";
    if (loc_cart == null) loc_cart = "";

    // The coupon becomes empty unless it parses to a positive amount, and bfCouponFound relies on
    // that.
    loc_coupon  = valid_price(loc_coupon);
    
    // Mode 2 only appends the price record to the note. Mode 1 also fills the sorted cells, where
    // cell n takes slot n-1 of storePriceArray.
    if (vSORT_PRICES == 2) {   // load per-store unit costs
        setup_sort_unit_cost(loc_sl_ioid);
    }
    if (vSORT_PRICES == 1) {   // load per-store unit costs
        setup_sort_unit_cost(loc_sl_ioid);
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
    
    // A non-empty sale price replaces the regular price for display. orig_prc, taken after this,
    // therefore holds the sale price when one exists, still unformatted.
    if (loc_saleprice.length() > 0) {
       loc_price = loc_saleprice; // update price
    }   
    
    String orig_prc = loc_price; // original price before formatting
    // fmt_money sets this flag when it formats any nonzero amount, so the price block appears only
    // if this row has a price. Calls made earlier by set_field_color or setup_sort_unit_cost do
    // not count, because they come before this reset.
    bfPriceFound = false;  //  must reset for every record
    
    loc_price = fmt_money(loc_price);
    loc_price1 = fmt_money(loc_price1);
    loc_price2 = fmt_money(loc_price2);
    loc_price3 = fmt_money(loc_price3);
    loc_price4 = fmt_money(loc_price4);
    
    // Prices 1 to 4 are formatted for every row. Price n from 5 on is formatted only when vLSIZE
    // is at least n; otherwise it keeps the value returned by vSDollar.
    if (vLSIZE > 4) loc_price5 = fmt_money(loc_price5);
    if (vLSIZE > 5) loc_price6 = fmt_money(loc_price6);
    if (vLSIZE > 6) loc_price7 = fmt_money(loc_price7);
    if (vLSIZE > 7) loc_price8 = fmt_money(loc_price8);
    if (vLSIZE > 8) loc_price9 = fmt_money(loc_price9);
    if (vLSIZE > 9) loc_price10 = fmt_money(loc_price10);
    if (vLSIZE > 10) loc_price11 = fmt_money(loc_price11);
    if (vLSIZE > 11) loc_price12 = fmt_money(loc_price12);
    if (vLSIZE > 12) loc_price13 = fmt_money(loc_price13);
    if (vLSIZE > 13) loc_price14 = fmt_money(loc_price14);
    if (vLSIZE > 14) loc_price15 = fmt_money(loc_price15);
    if (vLSIZE > 15) loc_price16 = fmt_money(loc_price16);
    if (vLSIZE > 16) loc_price17 = fmt_money(loc_price17);
    if (vLSIZE > 17) loc_price18 = fmt_money(loc_price18);

    // put quick note in name
    if (loc_name.trim().equalsIgnoreCase(Constants.QUICK_NOTE) && (loc_note.length() > 0) ) {
        loc_name = loc_note;
        loc_note = "";
    } else {
        // append quantity and weight if required
        loc_name = utils.add_pkg(loc_pkg, loc_weight, loc_name);
    }    

    ///////////////   header click ////////////////////////////////////////////////////
    holder.tvHeaderSlist.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
             return;                 
          }    
    });
    
    holder.tvHeader.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
          return;                    
       }    
    });
    
    holder.tvHeaderCart.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
           return;                    
        }    
     }); 
    
    ///////////////   pushpin click /////////////////////////////////////////////////
    holder.llPushpins.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          popupNote(pos);   
        }
    });
    
    ////////////////   item click ////////////////////////////////////// ///////////
    if (bfIgnoreNameClick) {
         
                holder.tvName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            //do nothing in this override                       
            }
         });
          
         holder.tvNote.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                 //do nothing in this override                       
                 }
         });
                
         holder.llPrice.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                 //do nothing in this override                       
                 }
         });
         
         // enable long click to allow check of item
         holder.tvName.setOnLongClickListener(new View.OnLongClickListener() {
                 public boolean onLongClick(View v) {
                     return false;
                 }
         });

         // enable long click to allow check of item
         holder.tvNote.setOnLongClickListener(new View.OnLongClickListener() {
                 public boolean onLongClick(View v) {
                     return false;
                 }
         });

         holder.llPrice.setOnLongClickListener(new View.OnLongClickListener() {
                 public boolean onLongClick(View v) {
                     return false;
                 }
         });

    } else {
         // Only when Shop.bfProKey is set is a tap on the name area passed to the ListView as an
         // item click, with id 0. This requires parent to be a ListView for the cast.
         if (Shop.bfProKey) {
           holder.llName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Repositions the cursor because later binds may have moved it since this row was
                // drawn.
                c.moveToPosition(pos); 
                ((ListView) parent).performItemClick(v, pos, 0); 
            }
           });
           // enable long click to allow check of item
           holder.llName.setOnLongClickListener(new View.OnLongClickListener() {
               public boolean onLongClick(View v) {
                 return false;
               }
           });
         }
    }
    
    ///////////   long click on HEADER to sub ///////////////////////////////////
    if (Shop.bfProKey) {
      holder.tvHeader.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
               sub_header(pos);
               return true;
            }
      });
    }

    // Default header colors for interfaces other than 2. The filler under the header spans the
    // checkbox and quantity columns.
    if (vINTERFACE != 2) {
        // color header bars - bgd, text - black
        holder.tvHeaderSlist.setBackgroundResource(R.drawable.header_flat_dark);
        holder.tvHeader.setBackgroundResource(R.drawable.header_flat_light);
        holder.tvHeaderCart.setBackgroundResource(vCartColor);
        holder.tvHeader.setTextColor(Color.BLACK);
        holder.tvHeaderCart.setTextColor(Color.BLACK);
        vi.findViewById(R.id.llPad).getLayoutParams().height = 20;  
        vi.findViewById(R.id.tvFiller4).getLayoutParams().width = vCB_SIZE + vQtyWidth;
    }
   
   // Computed after setup_sort_unit_cost, so in mode 2 the appended price line counts as a note.
   bfNoteFound   = (loc_note.length() != 0);
   bfCouponFound = (loc_coupon.length() > 0);
                   
   // Every header and optional block starts hidden for each bind and is shown again below only
   // when this row needs it.
   holder.llHeaderSlist.setVisibility(View.GONE);
   holder.llHeaderCart.setVisibility(View.GONE); 
   holder.llHeader.setVisibility(View.GONE);
   holder.llPrice.setVisibility(View.GONE);
   holder.llNote.setVisibility(View.GONE);
   if (bfModern) modern_set_gone();
   

   // In the modern look the first row carries the cart header if it is already checked. Otherwise
   // it carries a header with the to-do title.
   if (bfModern && pos == 0 ) {
        if (loc_checked.equals("V") )
            holder.llHeaderCart.setVisibility(View.VISIBLE); 
        else if (bfModern) {
            modern_set_header_visible(
                        context.getResources().getString(R.string.shopping_to_do)); 
        }
    }
   
   // The previous row's category and cart decide whether this row starts a new group. On the first
   // row both stay empty, so a non-empty category or cart there starts a group.
   String slistprevcart = "";
   String slistprevcat = "";
   boolean bfMovedAhead = false;
   
   // With vDisplayChecked 2, a checked row whose previous row is unchecked is where the checked
   // rows begin. It gets the cart header, and slistprevcat gets a sentinel so the category test
   // below also shows a header. The cursor is left on the previous row.
   if ((vDisplayChecked == 2) && (loc_checked.equals("V")) && (c.getPosition() > 0)  ) {
       c.moveToPrevious();
       String p_ck = c.getString(c.getColumnIndex("sl_crossed"));
       if (p_ck == null) p_ck = "";
       slistprevcat = c.getString(c.getColumnIndex("lcat_category"));
       slistprevcart = c.getString(c.getColumnIndex("sl_cart"));
       bfMovedAhead = true;
       if (!p_ck.equals("V")) {
          holder.llHeaderCart.setVisibility(View.VISIBLE); 
          if (bfModern) holder.llTrailerSlist.setVisibility(View.VISIBLE); 
          if (vINTERFACE != 2) holder.tvHeaderCart.setBackgroundResource(vCartColor);
          if (bfDisplayShopListHeaders ) holder.tvHeaderSlist.setVisibility(View.VISIBLE);
          slistprevcat = "a_a";  // force a category header on the first checked item
       }
   } 
 
   String pc_cat = ""; 
   String pc_cartst = "";
   String pc_cartend = "";
   if (bfDisplayCat) {
       if (vINTERFACE != 2) {
          holder.tvHeader.setBackgroundResource(R.drawable.header_flat_light);
          holder.tvHeader.setTextColor(Color.BLACK);  
       }
       // Reads the previous row only if the checked-row test above has not already read it.
       if (!bfMovedAhead && (c.getPosition() > 0) ) {
           c.moveToPrevious();
           slistprevcat = c.getString(c.getColumnIndex("lcat_category"));
           slistprevcart = c.getString(c.getColumnIndex("sl_cart"));
       }
          
       if (!slistprevcat.equals(loc_cat)) {
           if (bfModern) holder.tvHeader.setGravity(Gravity.START);
           // A header that opens a checked group gets a red look, or a transparent one in the
           // modern look with other interfaces. Any other category header takes the category's
           // colors from the database when the first returned value is below zero.
           if ( (vDisplayChecked == 2) && (loc_checked.equals("V")) ) {
               pc_cat = "V"; 
               holder.llHeader.setVisibility(View.VISIBLE);
               
               
               if (vINTERFACE != 2) {
                 if (bfModern) modern_set_header_transparent(vi); 
                 else holder.tvHeader.setBackgroundResource(R.drawable.header_flat_red2);
               } else {
                 holder.tvHeader.setBackgroundResource(R.drawable.header_red);
                 holder.tvHeader.setTextColor(Color.WHITE);
               }
          } else {
               holder.llHeader.setVisibility(View.VISIBLE);
               int[] cat_colors = mDbHelper.dbio_getCatColors(loc_cat);
               if (cat_colors[0] < 0) {
                  utils.setFieldColor(holder.tvHeader, -1, cat_colors[0], cat_colors[1], cat_colors[2]);
               }
               else if (bfModern) modern_set_header_transparent(vi);
          }  
           
          // With a named shop list, the category header also shows how many consecutive rows share
          // this category. For example, categories A, A, B at rows 0 to 2 give (2) on row 0. The
          // walk starts at pos and stops at the first different category or at the last row.
          if (vSHOP_LIST.length() != 0 ) {
              // count the following rows of the same category
              int rowCount = c.getCount();
              c.moveToPosition(pos);
              boolean bfCounting = true;
              int catCount = 1;
              while (bfCounting) {
                  if (c.getPosition() == rowCount - 1) {
                      pc_cartend = " (" + utils.rsInt(catCount) + ")";
                      bfCounting = false;
                      continue;
                  }
                  c.moveToNext();
                  if (!c.getString(c.getColumnIndex("lcat_category")).equals(loc_cat)) {
                      c.moveToPosition(pos);
                      pc_cartend = " (" + utils.rsInt(catCount) + ")";
                      bfCounting = false;
                      continue;
                  }
                  catCount++;
              }
          }
       }
    
    ///////////// shop list /////////////////////////////////////////////////////////////////////////////////////
    if (bfDisplayShopListHeaders ) {
      
       // A new cart group shows the cart header with a count from a separate query. The query
       // counts all shopping-list rows in this cart that share this row's crossed state.
       if (!slistprevcart.equals(loc_cart)) {
              holder.llHeaderSlist.setVisibility(View.VISIBLE);
              holder.llHeader.setVisibility(View.VISIBLE);
             
              if ( (vDisplayChecked == 2) && (loc_checked.equals("V")) ) {
                  pc_cat = "V";
              } else {
                  pc_cat = "";
              }
              
              // Double quotes in the cart name are doubled so the name stays a single quoted SQL
              // string. For example, a cart named a"b is written as "a""b".
              String w_select = 
                 "select count(*) from shoppinglist " +
                 " where sl_crossed='" + pc_cat + "' and sl_cart = \"" + loc_cart.replace("\"", "\"\"") + "\"";
              
              pc_cartst = " (" + mDbHelper.dbio_rcount(w_select) + ")";
       } 
    }
      
    // Header texts are set whenever category display is on, even for headers left hidden.
    // pc_cartst and pc_cartend stay empty unless a count was computed above.
    String lbl_sc = loc_cart + pc_cartst;
    holder.tvHeaderSlist.setText(lbl_sc);
    ///////////// shop list /////////////////////////////////////////////////////////////////////////////////////
    String lbl_c = loc_cat + pc_cartend;
    holder.tvHeader.setText(lbl_c);
   }
   
   bfChecked = loc_checked.equals("V");
   
   // Visibility and colors are reset here because checked-row styling below may have changed them
   // on a reused view.
   holder.ivChecked.setVisibility(View.VISIBLE);    
   holder.tvQuantity.setVisibility(View.VISIBLE);
   holder.tvName.setVisibility(View.VISIBLE);
   holder.tvQuantity.setTextColor(vTEXT_COLOR);
   holder.tvName.setTextColor(vTEXT_COLOR);
   holder.tvNote.setTextColor(vTEXT_COLOR);
   holder.tvCpnItem.setTextColor(vTEXT_COLOR); 
   
   // pushpin for a hidden note and/or a coupon
   if (!bfShowNote)
    if (bfNoteFound )
         pushpin = R.drawable.pushpin_yellow;
   if (bfCouponFound)
         pushpin = R.drawable.pushpin_red;
   if (!bfShowNote)
      if ( (bfCouponFound)  && (bfNoteFound) )
         pushpin = R.drawable.pushpin_redyellow;
   
   bfLinked = false;
   
   // Rows linked to a coupon look up coupon text through displayCoupons. All other rows hide the
   // coupon area and the pushpin.
   if (loc_cpn_link > 0) {                
            holder.ivPushpin.setVisibility(View.VISIBLE);
            displayCoupons(vi, this.loc_id, this.loc_sl_ioid);        
   } else {  
            vi.findViewById(R.id.llCoupons).setVisibility(View.GONE);
            holder.ivPushpin.setVisibility(View.GONE);
   }
   
   
   
   // Both pictures start hidden. Only unchecked rows with a nonzero picture size then show this
   // item's picture.
   holder.ivPicture.setVisibility(View.GONE);
   holder.ivPictureH.setVisibility(View.GONE);

   if (!bfChecked && vPICSIZE != 0 ) {
      picutils.displayPic(false, holder.ivPicture, PIC_PREFIX, loc_sl_ioid);
   }   
   
   // calc coupon savings from the original price
   if (fShowMore.equals("3")) {
      Double ddPRICE = rDouble(orig_prc);
      if (ddPRICE > 0) {
         Double ddCPN = rDouble(loc_coupon);
         Double ddQTY = rDouble(loc_quantity);
         Double ddSAL = rDouble(loc_saleprice);     
         Double full_cost = (ddPRICE * ddQTY);
         Double sal_cost = 0.0d;
         
         if (ddSAL > 0) {
            sal_cost = (ddSAL * ddQTY) - ddCPN;  //sub coupon from sale if on sale
         } else 
            sal_cost = full_cost - ddCPN;        //or sub coupon if not on sale
         if ( (sal_cost > 0 )                    //checking if greater than zero
              && (sal_cost < full_cost) ) {      //if coupon reduced price
              String tCPN = fmt_money(Double.toString(full_cost - sal_cost));         
              
              loc_coupon = tCPN;
         }
      } 
   }
   
   // Applied after displayCoupons, so a coupon-link image chosen there is the one shown.
   holder.ivPushpin.setImageResource(pushpin);
   
   if (bfCouponFound || bfLinked || (!bfShowNote && bfNoteFound) ) {
         holder.ivPushpin.setVisibility(View.VISIBLE);
   }
         
   // The copies let the displayed note and price change without altering loc_note and loc_price.
   String note_copy = loc_note;
   String price_copy = loc_price;
   
   if ((!bfShowNote) || (!bfNoteFound)) note_copy = "";
   // A note consisting only of $0.00 is displayed as empty.
   if (note_copy.trim().equals("$0.00")) note_copy = "";
   
   holder.tvNote.setText(note_copy);
   
   /////////////////////////////////////////////////////////////////////////////
   if (bfModern) {
      holder.tvTrailerLeft.setText(Shop.vLIST_COUNT);
      String s = res.getString(R.string.shopping_total_cost);
      vtext = s + Shop.vLIST_TOTAL;
      holder.tvTrailerRight.setText(vtext);
   }
   
   
   // Prices show only when enabled, when at least one amount formatted as nonzero, and when the
   // row is unchecked. In the sorted modes tvPrice0 shows the shopping-list unit cost if present,
   // else the item's unit cost, else the price. In mode 0 it shows the price, and the eighteen
   // store cells are filled.
   if (bfShowPrices) {
      if (bfPriceFound) {  // do not display price if price is not available
      if (!loc_checked.equals("V")) {   //dont display if item is cross-off
         holder.llPrice.setVisibility(View.VISIBLE);
         if (this.vSORT_PRICES > 0) {
            if (loc_sl_unitcost.length() > 0 && !loc_sl_unitcost.equals("0"))
               price_copy = fmt_money(loc_sl_unitcost);
            else
            if (loc_unitcost.length() > 0 && !loc_unitcost.equals("0"))
               price_copy = fmt_money(loc_unitcost);
         } else {
             holder.tvPrice1.setText(loc_price1);    
             holder.tvPrice2.setText(loc_price2);
             holder.tvPrice3.setText(loc_price3);
             holder.tvPrice4.setText(loc_price4);
             holder.tvPrice5.setText(loc_price5);
             holder.tvPrice6.setText(loc_price6);
             holder.tvPrice7.setText(loc_price7);
             holder.tvPrice8.setText(loc_price8);
             holder.tvPrice9.setText(loc_price9);
             holder.tvPrice10.setText(loc_price10);
             holder.tvPrice11.setText(loc_price11);
             holder.tvPrice12.setText(loc_price12);
             holder.tvPrice13.setText(loc_price13);
             holder.tvPrice14.setText(loc_price14);
             holder.tvPrice15.setText(loc_price15);
             holder.tvPrice16.setText(loc_price16);
             holder.tvPrice17.setText(loc_price17);
             holder.tvPrice18.setText(loc_price18);
         }
         holder.tvPrice0.setText(price_copy);  
      } // end if not checked
      } // end if bfPriceFound
   } // end if bfShowPrices
          
   
   // Notes show only on unchecked rows, only when notes are enabled, and only if there is note
   // text left to display.
   if (!bfChecked) {
    if (bfShowNote && bfNoteFound)  {  //dont display if item is cross-off etc.
      if (note_copy.length() != 0) { // do not show if no text
        holder.llNote.setVisibility(View.VISIBLE);
      }
    }
   }
   
   // Sizes are reset on every bind because checked rows shrink them by 2 and the view may be
   // reused.
   holder.tvName.setTextSize(vDISPLAY_SIZE);
   holder.tvQuantity.setTextSize(vDISPLAY_SIZE);
   
   // For checked rows: vCrossOff 0 draws the name and quantity in red without strike-through. 1
   // leaves colors and flags as they are. Any other value strikes the name through.
   if (bfChecked) {
      holder.tvName.setTextSize(vDISPLAY_SIZE-2);
      holder.tvQuantity.setTextSize(vDISPLAY_SIZE-2); 
      if (vCrossOff == 0) {
          holder.tvQuantity.setTextColor(Color.RED);
          holder.tvName.setTextColor(Color.RED);  
          holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
      } else if (vCrossOff != 1) {
          holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      }
      holder.ivChecked.setImageResource(R.drawable.checkbox_on);
   } else {
      // Unchecked rows clear any strike-through left by an earlier use of the view.
      holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
      holder.ivChecked.setImageResource(R.drawable.checkbox_off);
   }
   
   // A quantity of 0 is shown blank.
   if (loc_quantity.equals("0")) loc_quantity = "";   
   holder.tvName.setText(loc_name);
   holder.tvQuantity.setText(loc_quantity);

   // Runs last so the totals trailer is decided after bfChecked is known for this row.
   if (bfModern) modern_show_cost(pos);

   return vi;
} ///////// end main getview ///////////////////////////////////////////////////////

    /**
     * Opens shop_edit for the row at position, passing its _id, item id and mode 2. It moves the
     * shared cursor and overwrites loc_id, loc_sl_ioid, loc_name and loc_cpn_link; getView reloads
     * all of these on its next bind.
     */
    private void popupNote(int position) {
         c.moveToPosition(position); 
         loc_id       = c.getInt(c.getColumnIndex("_id"));
         loc_sl_ioid  = c.getInt(c.getColumnIndex("sl_io_id"));
         loc_name     = c.getString(c.getColumnIndex("name"));  
         loc_cpn_link = c.getInt(c.getColumnIndex("t_coupon_ioid"));
         
         Intent intent = new Intent(context, shop_edit.class);
         intent.putExtra("ID", loc_id);
         intent.putExtra("IOID", loc_sl_ioid);
         intent.putExtra("HOW", 2);
         context.startActivity(intent);
    }
    
    /**
     * Turns a numeric string into the symbol plus the amount at the current decimal places; for
     * example 2.5 with 2 places gives the symbol followed by 2.50. Empty, null, zero or unparsable
     * input returns an empty string, which callers treat as no price. Any nonzero amount also sets
     * bfPriceFound as a side effect.
     */
    public String fmt_money(String in) {    
          
       if (in == null || in.length() == 0) in = "0";
       
       double my_float = 0;
       
       try {
           my_float = Double.parseDouble(in);
           if (my_float == 0) return "";
           else 
              bfPriceFound = true;
       } catch (NumberFormatException nfe) {
           return "";  // bad price
       }
       String cout = this.FMT_STRING.format(my_float); 

       cout = this.FMT_SYMBOL + cout;
       return cout;
    }    

    /**
     * Lenient parse: null, empty or unparsable text gives 0. The savings calculation therefore
     * treats missing values as zero.
     */
    private double rDouble(String str) {  
      if (str == null || str.length() == 0) str = "0";
        double sngReturn = 0;
        try {
           sngReturn = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
        }
        return sngReturn;
    }

    /**
     * Looks up coupon text first by row id with mode 2, then by item id with mode 1. The coupon
     * area is hidden first so a reused view drops old text, and the first non-empty result is
     * shown three sizes below the display size. The pushpin becomes green when the first lookup
     * succeeds and green-red otherwise, and that choice stays in the pushpin field for getView to
     * apply.
     */
    private void displayCoupons(View vi, int id, int ioid) {
        String sAvailable = "";
        ViewHolder holder = (ViewHolder) vi.getTag();

        sAvailable = mDbHelper.getCoupons(id, 2);
        this.pushpin = R.drawable.pushpin_greenred;
        vi.findViewById(R.id.llCoupons).setVisibility(View.GONE); 
        if (sAvailable.length() > 0) {
            this.pushpin = R.drawable.pushpin_green;
            vi.findViewById(R.id.llCoupons).setVisibility(View.VISIBLE); 
            holder.tvCpnItem.setTextSize(vDISPLAY_SIZE - 3);
            holder.tvCpnItem.setText(sAvailable);    
            holder.ivPushpin.setImageResource(this.pushpin);
            holder.ivPushpin.setVisibility(View.VISIBLE);
        } else {
            sAvailable = mDbHelper.getCoupons(ioid, 1);
            if (sAvailable.length() > 0) {     
               vi.findViewById(R.id.llCoupons).setVisibility(View.VISIBLE); 
               holder.tvCpnItem.setTextSize(vDISPLAY_SIZE - 3);
               holder.tvCpnItem.setText(sAvailable);
               holder.ivPushpin.setImageResource(this.pushpin);
               holder.ivPushpin.setVisibility(View.VISIBLE);
            }
        }
    
    }
    
    /**
     * Reads the category of the row at position from the shared cursor and opens setup_lcat with
     * it as CAT_NAME.
     */
    private void sub_header(int position) {
        c.moveToPosition(position); 
        String catname = c.getString(c.getColumnIndex("lcat_category"));  
         
        Intent intent = new Intent(context, setup_lcat.class);
        intent.putExtra("CAT_NAME", catname);
        context.startActivity(intent);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Closes the cursor this adapter reads from. Binding rows or handling their clicks after this
     * needs a new cursor.
     */
    public void onDestroy() {
        c.close();
    }

    /**
     * Scratch values of the row being bound. They are filled at the start of getView and adjusted
     * as it decides what to show, and they belong to no particular row between calls.
     */
    private String loc_name;
    private String loc_price;
    private String loc_lastprice;
    private String loc_price1;
    private String loc_price2;
    private String loc_price3;
    private String loc_price4;
    private String loc_price5;
    private String loc_price6;
    private String loc_price7;
    private String loc_price8;
    private String loc_price9;
    private String loc_price10;
    private String loc_price11;
    private String loc_price12;
    private String loc_price13;
    private String loc_price14;
    private String loc_price15;
    private String loc_price16;
    private String loc_price17;
    private String loc_price18;
    private String loc_coupon;
    private String loc_cat;
    private String loc_unitcost;
    private String loc_sl_unitcost;

    private String loc_saleprice;
    private String loc_note;
    private String loc_cart;
    private String loc_checked;
    private String loc_quantity;
    private String loc_weight;
    private String loc_pkg;

    private int loc_cpn_link;

    /**
     * Fills storePriceArray for one item from the prices table. Slots 0 to 17 are first reset to
     * an empty cost with store numbers 1 to 18. Matching rows then fill the slots from 1 upward,
     * cheapest unit cost first and lower store number on ties. Mode 1 reads stores 1 to
     * MAX_PRICES; mode 2 reads only pr_store -1 rows and appends a price line to loc_note.
     */
    private void setup_sort_unit_cost(int io_id) {
       
        int idx = 0;
        String new_store = "";
        String w_price = "", w_unit ="", w_unitcost = "", w_date = "";
        
        // i is incremented first, so the loop writes slot i-1 for i from 1 to 18.
        for (int i=0;i < MAX_PRICES;) {
            i++;
            new_store = String.valueOf(i);  
            storePriceArray[i-1][0] = "";
            storePriceArray[i-1][1] = new_store;
        }

        String wherec = "and pr_store > 0 ";
        if (vSORT_PRICES == 2) wherec = "and pr_store == -1";
        
        // Only rows with a positive price are read. io_id and MAX_PRICES are numbers, so the
        // concatenated query contains no quoted text.
        String w_select = 
                    "select pr_store, pr_price, pr_unit, pr_unitcost, pr_date from  prices " +
                    " where pr_link = " + io_id + " and pr_store <= " + MAX_PRICES + " " + wherec + " " +
                    " and pr_price > 0 " +
                    " order by pr_unitcost, pr_store ";
        
        Cursor curs = mDbHelper.dbio_rselect(w_select);
        if (curs != null)
           if (curs.moveToFirst()) {
              idx = 1;
              do {
                  String new_store1 = curs.getString(0);
                  w_price  = curs.getString(1);
                  w_unit   = curs.getString(2);
                  w_unitcost = curs.getString(3);
                  w_date   = curs.getString(4); 
                  storePriceArray[idx][0] = w_unitcost;
                  storePriceArray[idx][1] = new_store1;
                  idx++;
              } while (curs.moveToNext());
           }
        
        String unit = "", date = "", prc = "";
        // idx passes 1 only after at least one row has been read, and the w_ values then hold the
        // last row read. The appended line lists unit cost, unit, price and date, and is separated
        // from any existing note by a newline.
        if (vSORT_PRICES == 2 && idx > 1) {                
            // unit cost, unit, price, date
            if (this.loc_note!= null && this.loc_note.length() > 0) this.loc_note+="\n";
            date = utils.format_date(w_date, "from_db");
            
            // The unit cost keeps the current decimal places while the price is formatted with 2.
            // FMT_STRING is shared, so its places must be restored afterwards, or every later
            // amount would print with 2. For example, with five places a unit cost of 0.125 prints
            // as 0.12500 and a price of 2.5 as 2.50.
            int t_places = this.vDPLACES;
            
            prc = fmt_money(w_unitcost);
            
            this.vDPLACES = 2;
            this.FMT_STRING.setMaximumFractionDigits(this.vDPLACES);
            this.FMT_STRING.setMinimumFractionDigits(this.vDPLACES);
            unit = fmt_money(w_price);
                
            this.vDPLACES = t_places; // restore decimal places
            this.FMT_STRING.setMaximumFractionDigits(this.vDPLACES);
            this.FMT_STRING.setMinimumFractionDigits(this.vDPLACES);
            
            this.loc_note+=prc + "   " + w_unit + "  " + unit + "   " + date;
        }
        
        curs.close();
    }
    
    /**
     * Shows slot i of storePriceArray in tv. An empty slot, or one holding 9999999.0, hides the
     * cell. Otherwise the formatted cost is shown in the store's own colors when the mode is not 2
     * and that store has a nonzero background color, else in the plain text color. The slot's
     * store number must parse as an integer from 0 to 18 to index the color arrays.
     */
    private void set_field_color(TextView tv, int i) {
        
        String w_uc = storePriceArray[i][0];     
        
        int idx = Integer.parseInt(storePriceArray[i][1]);
        
        if (w_uc.equals("9999999.0") || w_uc.equals("")) {
            tv.setVisibility(TextView.GONE);
        } else {
            String Price = fmt_money(w_uc);
            tv.setVisibility(TextView.VISIBLE);
            tv.setText(Price);
            
            if (vSORT_PRICES != 2 && vBCOLOR[idx] != 0)                         
                utils.setFieldColor(tv, vTEXT_COLOR, vBCOLOR[idx], vTCOLOR[idx], vGCOLOR[idx]);
            else
                tv.setTextColor(vTEXT_COLOR);
        }        
        
    }
    
    /**
     * Returns the text unchanged when mDbHelper.rDouble reads it as more than zero, and an empty
     * string otherwise.
     */
    private String valid_price(String inprice) {
       double dd_price = mDbHelper.rDouble(inprice);  
       if (inprice == null || dd_price <= 0.0d )
           inprice = "";
       return inprice;
    }


     /**
      * Section numbers above vAlphaMax are clamped, and category display answers 0 without
      * touching the index.
      */
     public int getPositionForSection(int section) {
         if (section > vAlphaMax) section = vAlphaMax;
         if (bfDisplayCat) return 0;
         return alphaIndexer.getSectionForPosition(section);
     }            
    
     /**
      * Any exception from the index, including the null index used with category display, yields
      * section 0.
      */
     public int getSectionForPosition(int position) {
         int sec = 0;
         try {
            sec = alphaIndexer.getSectionForPosition(position);
         } catch (Exception ex) {
             sec = 0;
         }
         return sec;
     }
     
     public Object[] getSections() {
         return alphaIndexer.getSections();
     }
     
     /**
      * Finds the trailer and cart views of a newly inflated row. The left trailer cells take the
      * quantity width and checkbox size so totals line up under the items. Colors follow the text
      * color only in the modern look.
      */
     private void modern_init_Holder(View vi) {
       viewHolder.llTrailerSlist = (LinearLayout) vi.findViewById(R.id.ll_trailer_slist);
       viewHolder.tvTrailerLine = (TextView) vi.findViewById(R.id.tvTrailerLine);
       viewHolder.tvTrailerLeftPad = (TextView) vi.findViewById(R.id.tvTrailerLeftPad);
       viewHolder.tvTrailerLeft = (TextView) vi.findViewById(R.id.tvTrailerLeft);
       viewHolder.tvTrailerRight = (TextView) vi.findViewById(R.id.tvTrailerRight);
       viewHolder.tvTrailerLeft.getLayoutParams().width = vQtyWidth;
       viewHolder.tvTrailerLeftPad.getLayoutParams().width = vCB_SIZE;
       viewHolder.tvTrailerLine.setBackgroundColor(vTEXT_COLOR); 
 
       viewHolder.tvHeaderCart = (TextView) vi.findViewById(R.id.tvHeaderCart); 
       viewHolder.llTrailerCart = (LinearLayout) vi.findViewById(R.id.ll_trailer_cart);
       viewHolder.tvTrailerCartLine = (TextView) vi.findViewById(R.id.tvTrailerCartLine);
       viewHolder.tvTrailerCartLeftPad = (TextView) vi.findViewById(R.id.tvTrailerCartLeftPad);
       viewHolder.tvTrailerCartLeft = (TextView) vi.findViewById(R.id.tvTrailerCartLeft);
       viewHolder.tvTrailerCartRight = (TextView) vi.findViewById(R.id.tvTrailerCartRight); 
   
       if (bfModern) {
         viewHolder.tvTrailerCartLeft.getLayoutParams().width = vQtyWidth;
         viewHolder.tvTrailerCartLeftPad.getLayoutParams().width = vCB_SIZE;
         viewHolder.tvTrailerLeft.setTextColor(vTEXT_COLOR); 
         viewHolder.tvTrailerRight.setTextColor(vTEXT_COLOR); 
         viewHolder.tvTrailerCartLeft.setTextColor(vTEXT_COLOR); 
         viewHolder.tvTrailerCartRight.setTextColor(vTEXT_COLOR);
         viewHolder.tvHeaderCart.setTextColor(vTEXT_COLOR);
         viewHolder.tvTrailerCartLine.setBackgroundColor(vTEXT_COLOR);
       } 
     }
     
     /**
      * In the modern look the cart header is drawn 4 units larger than the display size, and its
      * pad is shown.
      */
     private void modern_init_size(View vi) {
       viewHolder.tvHeaderCart.setTextSize(vDISPLAY_SIZE+4);
       vi.findViewById(R.id.tvCartPad).setVisibility(View.VISIBLE);
     }
     
     /**
      * Makes the row's divider lines transparent in the modern look, for every bind.
      */
     private void modern_set_transparent(View vi) {
       utils.setTransparent(
               vi.findViewById(R.id.lines1),
               vi.findViewById(R.id.lines3),
               vi.findViewById(R.id.lines5),
               vi.findViewById(R.id.lines6),
               vi.findViewById(R.id.lines7),
               vi.findViewById(R.id.lines8),
               vi.findViewById(R.id.lines1_n),
               vi.findViewById(R.id.lines3_n),
               vi.findViewById(R.id.tvPline1),
               vi.findViewById(R.id.tvPline2) );
     }
      
     /**
      * Turns the category header into underlined bold text on a transparent background. The flags
      * are built from tvName's current paint flags, and the header's lines become transparent too.
      */
     private void modern_set_header_transparent(View vi) {
       holder.tvHeader.setPaintFlags(holder.tvName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
       holder.tvHeader.setBackgroundColor(Color.TRANSPARENT);     
       utils.setTransparent(vi.findViewById(R.id.hline),
                      vi.findViewById(R.id.hline2));
     }
     
     /**
      * Hides both trailers at the start of each bind so only the rows that need them show them.
      */
     private void modern_set_gone() {   
       holder.llTrailerSlist.setVisibility(View.GONE); 
       holder.llTrailerCart.setVisibility(View.GONE); 
     }
     
     /**
      * Shows the cart header with the given title, underlined.
      */
     private void modern_set_header_visible(String tline) {
                holder.llHeaderCart.setVisibility(View.VISIBLE); 
                holder.tvHeaderCart.setText(tline);    
                holder.tvHeaderCart.setPaintFlags(holder.tvHeaderCart.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
     }
     
     /**
      * Only the last row shows the cart trailer. It shows the cart count and cart total when that
      * row is checked, otherwise the list count and total, all read from Shop's static fields.
      */
     private void modern_show_cost(int pos) {  
         if (vTOTAL_REC_COUNT == pos) {  
             holder.llTrailerCart.setVisibility(View.VISIBLE); 
             if (bfChecked) {
                holder.tvTrailerCartLeft.setText(Shop.vCART_COUNT);
                String s = res.getString(R.string.shopping_total_cart_cost);
                vtext = s + Shop.vCART_TOTAL;
                holder.tvTrailerCartRight.setText(vtext);   
             } else {
                holder.tvTrailerCartLeft.setText(Shop.vLIST_COUNT);
                String s = res.getString(R.string.shopping_total_cost);
                vtext = s + Shop.vLIST_TOTAL;
                holder.tvTrailerCartRight.setText(vtext);
             }
         }
     }

} ///////// end shopDisplayAdapter
