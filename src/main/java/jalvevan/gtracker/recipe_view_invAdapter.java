/*
 * Draws each row of the recipe-inventory cursor as an ingredient line (quantity and description)
 * over a product line (list quantity, product name, inventory quantity, price). getView works out
 * whether inventory covers the need (bfPLENTY) or, if not, whether the shopping list does
 * (bfSLOK). show_parent and show_child then set visibility, colour and strike-through from those
 * flags. Row views are stored in fields on each getView call, so the helpers always act on the row
 * being drawn. Price stays hidden unless bfProKey is set.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

public class recipe_view_invAdapter extends SimpleCursorAdapter {
    private Context context;
    /**
     * The same cursor the base adapter holds; getView moves it directly, including a step back to
     * the previous row.
     */
    private Cursor c;
	private Utilities utils;
	private recipe_utils rutils;
    private boolean bfProKey = false;
    Double vMULTIPLIER = 1.0;
    /**
     * Starts true; while set, rows that are covered get struck through and uncovered rows have the
     * strike-through removed.
     */
    boolean bfCross = true;
    int cHAVEIT, cNEEDIT, cNCHECK, cONLIST;
	private String FMT_SYMBOL = "$";
	private int vDECIMAL_PLACES = 2;  

	/**
	 * Reassigned on every getView call; show_parent, show_child and set_tv_price act on whichever
	 * row set them last.
	 */
	TextView tv_disp_qty, tv_recipe_desc, tv_inv_qty, tv_namebrand, tv_price;
	TextView tv_TopBot1, tv_TopBot2, tv_TopBot3, tv_required_header;

    public recipe_view_invAdapter(Context context, int layout, Cursor c,
                                  String[] from, int[] to, boolean bfProKey,
		String cSymbol, int vDECS, Double vMULT ) {
        super(context, layout, c, from, to);
        this.c = c;
        this.context = context;
        utils = new Utilities(context);
        rutils = new recipe_utils();

        Resources res = context.getResources();
        cHAVEIT = res.getColor(R.color.bgreen);
        cNEEDIT = res.getColor(R.color.red);
        cNCHECK = res.getColor(R.color.byellow );
        cONLIST = res.getColor(R.color.white );
        this.bfProKey = bfProKey;
        FMT_SYMBOL = cSymbol;
        vDECIMAL_PLACES = vDECS;    
        vMULTIPLIER = vMULT;
    }

    
	/**
	 * Views may be recycled, so every visibility and paint flag used below is set on each call
	 * rather than assumed.
	 */
	public View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.recipe_view_inv_row, parent, false);
        }
        c.moveToPosition(pos);
        int recid = c.getInt(c.getColumnIndex("_id"));
		String rcpi_qty = c.getString(c.getColumnIndex("rcpi_qty"));
		String rcpi_rqty = c.getString(c.getColumnIndex("rcpi_rqty"));
		String rcpi_type = c.getString(c.getColumnIndex("rcpi_type"));
		String rcpi_desc = c.getString(c.getColumnIndex("rcpi_desc"));
		String rcpi_units = c.getString(c.getColumnIndex("rcpi_units"));
		String prod_namebrand = c.getString(c.getColumnIndex("PRODNAMEBRAND"));
		String items_qty = c.getString(c.getColumnIndex("quantity"));
		Double slQty = c.getDouble(c.getColumnIndex("sl_quantity"));
        String price = c.getString(c.getColumnIndex("tot_price"));
        double nqty = 0, rNeed_Qty = 0;
        
		// A null inventory sum becomes "0" so the availability test below compares against zero.
		if( items_qty == null )
			items_qty = "0";

        // Units are put directly in front of the description, with no separator added.
        if( rcpi_units != null )
            rcpi_desc = rcpi_units + rcpi_desc;

		// A blank price is turned back into "0" by fmtMoney before it is shown.
		if (price == null || price.equals("0"))
			price = "";
    	
		tv_required_header = (TextView) v.findViewById( R.id.header );

		tv_disp_qty = (TextView) v.findViewById( R.id.rcpi_qty );
		tv_recipe_desc = (TextView) v.findViewById( R.id.rcpi_desc );
		tv_TopBot1 = (TextView) v.findViewById( R.id.topbot1 );
		tv_namebrand = (TextView) v.findViewById( R.id.namebrand );
		tv_inv_qty = (TextView) v.findViewById( R.id.item_qty );
		tv_price = (TextView) v.findViewById ( R.id.tvPrice );
		tv_TopBot2 = (TextView) v.findViewById( R.id.topbot2 );
		tv_TopBot3 = (TextView) v.findViewById( R.id.topbot3 );
           
        TextView tv_Divider = (TextView) v.findViewById( R.id.divider );
        TextView tv_ChildLine = (TextView) v.findViewById( R.id.childline );
        TextView tv_LastLine = (TextView) v.findViewById( R.id.lastline );
           
        // Turns the fractions fmtDouble knows into decimal text, e.g. "1/2" becomes "0.5".
        if( rcpi_rqty != null ) {   
            nqty = fmtDouble( rcpi_rqty );
            if( nqty > 0 ) 
                rcpi_rqty = Double.toString( nqty );
        }    
  
        boolean bfSLOK = false;
        boolean bfPLENTY = false;     

        // A missing need counts as covered. Otherwise need <= inventory, e.g. need "1/2" (0.5)
        // against inventory "1" is covered. An unparseable need reads as -1, so it also counts as
        // covered.
        if( rcpi_rqty == null ) {
            bfPLENTY = true;
        } else {
            rNeed_Qty = fmtDouble(rcpi_rqty);
            double aVAIL = fmtDouble(items_qty);
            bfPLENTY = rNeed_Qty <= aVAIL;
        }

        // The list is checked only when inventory falls short, e.g. need 2, inventory 1, on list 2
        // gives bfSLOK.
        if( !bfPLENTY ) {
            if( rNeed_Qty <= slQty )
                bfSLOK = true;
        }
 
        boolean bfLast = false;
        if( c.getPosition() == (c.getCount()-1)) 
            bfLast = true;
            
        // Both start hidden and are turned on only by the checks below.
        tv_Divider.setVisibility( View.GONE );
        tv_required_header.setVisibility( View.GONE );
        // Steps back to compare with the previous row. No column is read after this, so the cursor
        // is not moved back.
        if( c.getPosition() > 0 ) {
            c.moveToPrevious();
            int prev_recid = c.getInt(c.getColumnIndex("_id"));
            String ptype = c.getString(c.getColumnIndex("rcpi_type"));
            // Under the descending type order, the switch from a "V" row to an empty-type row
            // marks where the header goes.
            if( ptype.equals("V") && rcpi_type.equals("") ) {
                tv_required_header.setVisibility( View.VISIBLE );
            }
            // A repeated _id is another product row for the same ingredient, so only its product
            // line is drawn.
            if( prev_recid != recid ) { 
                tv_Divider.setVisibility( View.VISIBLE );
                show_parent( true, bfPLENTY );
                tv_ChildLine.setVisibility( View.VISIBLE );
            } else {
                show_parent( false, false );
                tv_ChildLine.setVisibility( View.VISIBLE );
            }
        } else {
            if( rcpi_type.equals("") ) 
                tv_required_header.setVisibility( View.VISIBLE );
            show_parent(true, bfPLENTY);
        } 
        if( bfLast )
            tv_LastLine.setVisibility( View.VISIBLE );

        int nQty = 0;
        try {
            nQty = Integer.parseInt( rcpi_rqty );
        } catch (NumberFormatException e) {

        }
        if (nQty > 0) {
            rcpi_qty = rcpi_rqty;
        }

        // Scaling applies only to a positive parsed need, e.g. 0.5 with multiplier 2 passes 1.0 to
        // convert_to_fraction.
        if( vMULTIPLIER != 1 && nqty > 0 ) {
            Double nq = nqty * vMULTIPLIER;
            rcpi_qty = rutils.convert_to_fraction( 1, nq );
        }    
        tv_disp_qty.setText( rcpi_qty );        
        tv_recipe_desc.setText(rcpi_desc);

        String namebrand = "";
        // Shows the list quantity in brackets before the name, e.g. 1.5 gives "(1.5) " and 2.0
        // gives "(2) ".
        if( slQty > 0.00 ) {
            String df = "0.#";
            DecimalFormat dform = new DecimalFormat( df );
            namebrand = "(" + dform.format( slQty ) + ") ";
        }

        // Both a null and the literal text "null" count as no product name.
        if( prod_namebrand == null ) {
            namebrand = namebrand + "";
            prod_namebrand = "";
        } else {
            if( prod_namebrand.equals("null" )) {
                namebrand = namebrand + "";
                prod_namebrand = "";
            } else {
                namebrand = namebrand + prod_namebrand;
            }
        }
        if( items_qty.equals("0") ) 
            items_qty = "";

        price = fmtMoney( price );
        tv_price.setText( price );

        tv_namebrand.setText(namebrand);

        tv_inv_qty.setText(items_qty);

        // Runs after show_parent, so for any type other than "V" this colour replaces the
        // have/need colour.
        if( !rcpi_type.equals("V") ) { 
            int cx = cNCHECK;
            tv_recipe_desc.setTextColor(cx);
            tv_disp_qty.setTextColor(cx);
        }    
           
        if( namebrand.length() > 0 ) {
            if( items_qty.equals("0") ) {
                tv_inv_qty.setVisibility( View.GONE );
                tv_namebrand.setVisibility( View.GONE );
                tv_price.setVisibility( View.GONE );
                tv_TopBot2.setVisibility( View.GONE );
                tv_TopBot3.setVisibility( View.GONE );
            }    
        }

        // The product line is shown whenever there is a list quantity or a product name.
        if( namebrand.length() > 0 ) { 
            show_child( true, bfPLENTY, bfSLOK );
        } else {
            show_child( false, bfPLENTY, bfSLOK );
        }   
        set_tv_price();
        return v;
	}

    /**
     * Shows or hides the ingredient line. When shown, it is coloured cHAVEIT and struck through if
     * covered, otherwise cNEEDIT with no strike-through.
     */
    private void show_parent( boolean bfShow, boolean bfHaveIt ) {
        if( bfShow ) {
            tv_disp_qty.setVisibility( View.VISIBLE );
            tv_recipe_desc.setVisibility( View.VISIBLE );
            tv_TopBot1.setVisibility( View.VISIBLE );

            if( bfHaveIt ) {
                if( bfCross ) {
                    tv_recipe_desc.setPaintFlags(tv_recipe_desc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                tv_disp_qty.setTextColor(cHAVEIT);
                tv_recipe_desc.setTextColor(cHAVEIT);
            } else {
                if( bfCross )
                    tv_recipe_desc.setPaintFlags(tv_recipe_desc.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                tv_disp_qty.setTextColor(cNEEDIT);
                tv_recipe_desc.setTextColor(cNEEDIT);
            }

        } else {
            tv_disp_qty.setVisibility( View.GONE );
            tv_recipe_desc.setVisibility( View.GONE );
            tv_TopBot1.setVisibility( View.GONE );
        }
    }

    /**
     * Shows or hides the product line. When not covered, inventory is cNEEDIT, while the name and
     * price use cONLIST if the list covers the need and cNEEDIT if it does not.
     */
    private void show_child( boolean bfShow, boolean bfHaveIt, boolean bfSLOK ) {
            
        if( bfShow ) {
            tv_inv_qty.setVisibility( View.VISIBLE );
            tv_namebrand.setVisibility( View.VISIBLE );
            tv_price.setVisibility( View.VISIBLE );
            tv_TopBot2.setVisibility( View.VISIBLE );
            tv_TopBot3.setVisibility( View.VISIBLE );
    
            if( bfHaveIt ) {
                if( bfCross )
                     tv_namebrand.setPaintFlags(tv_namebrand.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG );
                tv_inv_qty.setTextColor(cHAVEIT);
                tv_namebrand.setTextColor(cHAVEIT);
                tv_price.setTextColor(cHAVEIT);
            } else {
                if( bfCross )
                     tv_namebrand.setPaintFlags(tv_namebrand.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG );

                tv_inv_qty.setTextColor(cNEEDIT);
                if( bfSLOK ) {
                    tv_namebrand.setTextColor(cONLIST);
                    tv_price.setTextColor(cONLIST);
                } else {
                    tv_namebrand.setTextColor(cNEEDIT);
                    tv_price.setTextColor(cNEEDIT);
                }
            }

        } else {
            tv_inv_qty.setVisibility( View.GONE );
            tv_namebrand.setVisibility( View.GONE );
            tv_price.setVisibility( View.GONE );
            tv_TopBot2.setVisibility( View.GONE );
            tv_TopBot3.setVisibility( View.GONE );
        }
        set_tv_price();
    }

    /**
     * Called last in getView and show_child so price stays hidden when bfProKey is off.
     */
    private void set_tv_price() {
        if( !bfProKey ) 
            tv_price.setVisibility( View.GONE );
    }

    /**
     * Returns 0 for null or empty text and maps five common fractions to decimals, e.g. "1/3"
     * gives 0.33. Any other text that fails to parse, such as "5/8", gives -1.
     */
    private double fmtDouble(String aVal) {
        if( aVal == null ) 
            return( 0.00 );

        if( aVal.length() == 0 ) 
            return( 0.00 );
        if( aVal.equals("1/4") )
            aVal = ".25";
        if( aVal.equals("1/3") )
            aVal = ".33";
        if( aVal.equals("1/2") )
            aVal = ".50";
        if( aVal.equals("2/3") )
            aVal = ".66";
        if( aVal.equals("3/4") )
            aVal = ".75";

        double db = -1;
        try {
            db = Double.parseDouble(aVal);
        } catch (NumberFormatException e) {

        }
        return (db);
    }

	/**
	 * Null or empty values are formatted as zero with the current symbol and decimal places.
	 */
	public String fmtMoney( String value ) {
        if( value == null )
			value = "0";
		if( value.length() == 0 )
			value = "0";
		return( utils.fmt_money( FMT_SYMBOL, value, true, vDECIMAL_PLACES ) );
	}
}
