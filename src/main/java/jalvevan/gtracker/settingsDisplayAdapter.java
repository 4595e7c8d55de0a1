/*
 * Binds rows of a settings cursor to settings_row views and exposes alphabet sections built from
 * the set_group column. The constructor asks Utilities to turn the text-size code into a display
 * size and a checkbox size, and builds an AlphabetIndexer over the same cursor that getView uses.
 * getView moves that shared cursor to the requested row and reads its columns. It then steps back
 * one row to compare group names, so a header shows only at the first row of each group.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class settingsDisplayAdapter extends SimpleCursorAdapter {

	/**
	 * Static, so one flag is shared by every instance, and the most recently constructed adapter
	 * sets it for all of them; when true, descriptions stay hidden.
	 */
	private static boolean bfSlevel;
	/**
	 * Defaults only; the constructor replaces both sizes from fTextSize.
	 */
	private int vDISPLAY_SIZE = 18;
	private int vCB_SIZE = 26;
	/**
	 * Applied to the name and description only; the header keeps the style set by
	 * setDefaultHeader.
	 */
	private int vTEXT_COLOR = 0;
	private boolean bfBold = false;
	
    private Utilities utils;
    private Context context;
    AlphabetIndexer alphaIndexer;

    private Cursor c;

    public settingsDisplayAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, String fTextSize, int fColor, boolean bRootSet) {
        super(context, layout, c, from, to);

        this.c = c;
        this.context = context;
        bfSlevel = bRootSet;
        vTEXT_COLOR = fColor;
        utils = new Utilities(context);
        
        vDISPLAY_SIZE = utils.getDisplaySize(fTextSize);
        vCB_SIZE = utils.getCheckboxSize(vDISPLAY_SIZE);
		// Only the text-size code "3" turns bold on; a null fTextSize would throw here.
		if (fTextSize.equals("3"))
			bfBold = true;

        // The alphabet is a space followed by A–Z, so there are 27 sections, and the cursor must
        // already be sorted by set_group for the indexer's binary search to return correct
        // positions.
        alphaIndexer =  new AlphabetIndexer(c, c.getColumnIndex("set_group"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.settings_row, parent, false);
        }

        // The cursor is shared with the indexer and with the row lookups below, so every read in
        // this method depends on this positioning.
        c.moveToPosition(position); 


        	TextView tvHeader = (TextView)v.findViewById(R.id.header);
        	ImageView checkBox = (ImageView)v.findViewById(R.id.checkmark);
            TextView tvName = (TextView)v.findViewById(R.id.name);
            TextView tvDescript = (TextView)v.findViewById(R.id.tvDescript);
            
			tvHeader.setTextSize(vDISPLAY_SIZE);
			tvName.setTextSize(vDISPLAY_SIZE);
			// The description is drawn 3 units smaller than the name, e.g. 18 gives 15.
			tvDescript.setTextSize(vDISPLAY_SIZE - 3);//smaller for description
            tvName.setTextColor(vTEXT_COLOR);
            tvDescript.setTextColor(vTEXT_COLOR);
            
			checkBox.getLayoutParams().width=vCB_SIZE;
			checkBox.getLayoutParams().height=vCB_SIZE;
            
            String var = c.getString(c.getColumnIndex("set_var")); 
            String dname = c.getString(c.getColumnIndex("set_dname")); 
            String desc = c.getString(c.getColumnIndex("set_desc"));  
            String group = c.getString(c.getColumnIndex("set_group"));  
            String type = c.getString(c.getColumnIndex("set_use"));  
            // Null columns become empty strings so the equals and length checks below cannot
            // throw.
            if (var == null) var="";
            if (dname == null) dname="";
            if (desc == null) desc ="";
            if (group == null) group ="";
            if (type == null) type ="";

            tvHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            
            tvHeader.setVisibility(View.GONE);
            String currentTitle = group;
            String previousTitle = "";
            utils.setDefaultHeader(Settings.vINTERFACE, tvHeader);
            
            // For the first category only the header needs to be set
            if (c.getPosition() > 0) {
                // This leaves the cursor one row before position. On row 0 previousTitle stays "",
                // so the header shows unless the group is empty too. For groups "A","A","B", row 1
                // hides its header and row 2 shows "B".
                c.moveToPrevious();
                previousTitle = c.getString(c.getColumnIndex("set_group"));  
                if (previousTitle == null)
                	previousTitle="";
            }
            if (!previousTitle.equals(currentTitle)){
                tvHeader.setVisibility(View.VISIBLE);
            }
            
            tvDescript.setVisibility(View.GONE);
            // The description appears only when it is non-empty and the static bfSlevel flag is
            // false.
            if ((desc.length() > 0) && (!bfSlevel))
                tvDescript.setVisibility(View.VISIBLE);
            
            // "V" or "true" marks a checked setting; type "M" shows a drop-down arrow
            if (   ((var.equals("V")) || (var.equals("true"))) 
            	|| ((type.equals("M")) && (!var.equals(""))) ){
                // Type "M" gets the arrow in both branches, so var only picks between checkbox_on
                // and checkbox_off for other types, e.g. var "true" gives on and var "false" gives
                // off.
                if (type.equals("M"))
                	checkBox.setImageResource(R.drawable.arrow_down_gray);
                else
                	checkBox.setImageResource(R.drawable.checkbox_on);
            } else {
            	if (type.equals("M"))
                    checkBox.setImageResource(R.drawable.arrow_down_gray);
            	else
            		checkBox.setImageResource(R.drawable.checkbox_off);
            }

            // In bold mode the display name is wrapped in a bold StyleSpan covering its whole
            // length.
            if (bfBold){
	            SpannableString ss = new SpannableString(dname);
	            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
	            tvName.setText(ss);
	            tvDescript.setText(ss);
            } else {
                tvName.setText(dname);
            }
            tvDescript.setText(desc);
            tvHeader.setText(group);
            
        return v;
    }
    
    /**
     * These three methods delegate section lookups to the indexer built in the constructor.
     */
    public int getPositionForSection(int section) {
        return alphaIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return alphaIndexer.getSectionForPosition(position);
    }

    public Object[] getSections() {
        return alphaIndexer.getSections();
    } 
}
