/*
 * Turns rows of a weekly menu cursor into list rows showing week, day, meal type and recipe, and
 * groups consecutive rows by hiding week, day and meal labels that repeat the previous row.
 * getView reads the row through the database helper, fills and styles the views, then steps the
 * cursor back one row to decide which group headers to show. Unless in load-menu mode, taps on the
 * week, day and add-meal areas and a long press on the meal type are passed to the ListView as
 * item clicks with the row's wmm_id as id. Taps on the checkmark or meal type go to ckMeal, which
 * writes the toggled state and requeries the cursor, so every path moves the cursor to its
 * position before reading.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class MenusDisplayAdapter extends SimpleCursorAdapter {
	private            Cursor c;
    /**
     * Static, so the most recently constructed adapter's context is the one all instances use for
     * inflating rows.
     */
    private static Context context;
    private  Utilities utils;
    private  myjdb mDbHelper;
    /**
     * Number of the day that starts the week, used by calc_dow to shift day numbers.
     */
    private int vSTARTDATE=1;
    private int vDISPLAY_SIZE=18;
    private int vTEXT_COLOR=0;
    private boolean    bfDayName=false;
    private boolean    bfLoadMenu=false;

    /**
     * The helper is taken from Menus.mDbHelper, so that static must be set before an adapter is
     * built; the size string is turned into a number by Utilities.getDisplaySize.
     */
    MenusDisplayAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, String vsDISPLAY_SIZE, int vTEXT_COLOR, int vSTARTDATE,boolean bfDayName, boolean bfLoadMenu) {
		super(context, layout, c, from, to);
		this.c = c;
		MenusDisplayAdapter.context=context;
		utils=new Utilities(context);
		mDbHelper=Menus.mDbHelper;
		this.vSTARTDATE=vSTARTDATE;
        vDISPLAY_SIZE=utils.getDisplaySize(vsDISPLAY_SIZE);
        this.vTEXT_COLOR=vTEXT_COLOR;
        this.bfDayName=bfDayName;
        this.bfLoadMenu=bfLoadMenu;
	}

    /**
     * These fields are scratch space that each getView call overwrites; they only hold the row
     * being bound.
     */
    private String v_header;
    private String v_weekname;
    private String v_ddate;
    private String v_dow;
    private String v_mtype;
    private String v_recipe;
    private String v_note;
    private String v_checked;
    private String v_rdate;
    private int    v_dowi;
    @Override
	public View getView(final int pos, View inView, final ViewGroup parent) {
		View v = inView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.menus_row, parent, false);
		}

        // The cursor is shared with the click handlers and with the previous-row lookup below, so
        // it is positioned here before any column is read.
        c.moveToPosition(pos);
        v_header     = mDbHelper.getStr(c,"headername");
        v_weekname   = mDbHelper.getStr(c,"weekname");
        v_ddate      = mDbHelper.getStr(c,"wmd_ddate");
        v_rdate      = mDbHelper.getStr(c,"wmd_rdate");
        v_dow        = mDbHelper.getStr(c,"dow");                        // day of week number
        v_checked    = mDbHelper.getStr(c,"wmm_checked");
        v_note       = mDbHelper.getStr(c,"wmm_misc1");              // notes
        v_recipe     = mDbHelper.getStr(c,"rcph_name");
        v_mtype      = mDbHelper.getStr(c,"lmenu_name");
        v_dowi       = mDbHelper.getInt(c,"dow");                        // day of week number
        // The text read from dow above is replaced by the shifted number from calc_dow.
        v_dow        = calc_dow(v_dowi);
        // The header must be at least four characters long, or substring throws.
        String v_hd=v_header.substring(0,4);

        TextView tvWeekName    = (TextView) v.findViewById(R.id.tvWeekName);
        TextView tvDayName     = (TextView) v.findViewById(R.id.tvDayName);
        TextView tvMealType    = (TextView) v.findViewById(R.id.tvMealType);
        TextView tvRecipeName  = (TextView) v.findViewById(R.id.tvRecipeName);
        ImageView ivCheckmark  = (ImageView) v.findViewById(R.id.ivCheckmark);
        LinearLayout ll_Header = (LinearLayout) v.findViewById(R.id.ll_header);
        LinearLayout ll_Day    = (LinearLayout) v.findViewById(R.id.ll_day);
        LinearLayout ll_Meal   = (LinearLayout) v.findViewById(R.id.ll_Meal);

        // Outside load-menu mode the first four header characters are appended, e.g. header
        // "ABCDxy" and week "W1" give "W1 (ABCD)".
        if (!bfLoadMenu)
            v_weekname=v_weekname+" ("+v_hd+")";
        logmess(v_weekname+"\n "+v_dow+" mtype="+v_mtype+" recipe="+v_recipe+" note="+ v_note);
        tvWeekName.setTextSize(vDISPLAY_SIZE-1);
        tvRecipeName.setTextSize(vDISPLAY_SIZE);

        tvDayName.setTextColor(vTEXT_COLOR);
        tvMealType.setTextColor(vTEXT_COLOR);
        tvRecipeName.setTextColor(vTEXT_COLOR);

        // A "Direct Entry" recipe counts as no recipe, so only the note shows; otherwise a note
        // goes on a new line below the recipe.
        if (v_recipe.equals("Direct Entry")) v_recipe="";
        if (v_note.length() > 0) {
            if (v_recipe.length() > 0) {
                v_recipe = v_recipe + "\n" + v_note;
            }
            else v_recipe=v_note;
        }
        // INVISIBLE keeps the checkmark's space so columns stay aligned, while the add-meal area
        // is removed, and no listeners are attached in this mode.
        if (bfLoadMenu) {
            ivCheckmark.setVisibility(View.INVISIBLE);
            v.findViewById(R.id.llAddMeal).setVisibility(View.GONE);
        }
        else {
            // Each handler moves the cursor back to the captured pos before reading wmm_id,
            // because the cursor may have moved since binding; the cast assumes the parent is a
            // ListView.
            tvWeekName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    c.moveToPosition(pos);
                    int id = c.getInt(c.getColumnIndex("wmm_id"));
                    ((ListView) parent).performItemClick(v, pos, id);
                }
            });
            // When bfDayName is set, taps on the day name are not passed on.
            if (!bfDayName) {
                tvDayName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c.moveToPosition(pos);
                        int id = c.getInt(c.getColumnIndex("wmm_id"));
                        ((ListView) parent).performItemClick(v, pos, id);
                    }
                });
            }

            v.findViewById(R.id.llAddMeal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    c.moveToPosition(pos);
                    int id = c.getInt(c.getColumnIndex("wmm_id"));
                    ((ListView) parent).performItemClick(v, pos, id);
                }
            });

            ivCheckmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ckMeal(pos);
                }
            });
            tvMealType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ckMeal(pos);
                }
            });
            // Returning true consumes the long press, so the short-click toggle from ckMeal does
            // not also run.
            tvMealType.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    c.moveToPosition(pos);
                    int id = c.getInt(c.getColumnIndex("wmm_id"));
                    ((ListView) parent).performItemClick(v, pos, id);
                    return true;
                }
            });
        }

		tvWeekName.setText(v_weekname);

        tvDayName.setText(v_dow+v_ddate);

        tvMealType.setText(v_mtype);
        tvRecipeName.setText(v_recipe);

        // Both "V" and "true" count as checked.
        if (v_checked.equals("V") || v_checked.equals("true"))
            ivCheckmark.setImageResource(R.drawable.checkbox_on);
        else
            ivCheckmark.setImageResource(R.drawable.checkbox_off);



        // On the first row the previous values stay empty, so its week and day headers always
        // show.
        String prev_wmh_rdate="";
        String prev_wmd_ddate="";
        String prev_lmenu_name="";
        if (c.getPosition() > 0) {
            // This leaves the cursor on the previous row; the next bind or click repositions it.
            c.moveToPrevious();
            prev_wmh_rdate   = mDbHelper.getStr(c,"wmh_rdate");
            prev_wmd_ddate   = mDbHelper.getStr(c,"wmd_ddate");
            prev_lmenu_name  = mDbHelper.getStr(c,"lmenu_name");
        }
        if (prev_wmh_rdate == null) prev_wmh_rdate="";
        if (prev_wmd_ddate == null) prev_wmd_ddate="";
        if (prev_lmenu_name== null) prev_lmenu_name="";
        // Rows are recycled, so every header is hidden first and shown again only when needed.
        ll_Header.setVisibility(View.GONE);
        ll_Day.setVisibility(View.GONE);
        ll_Meal.setVisibility(View.GONE);
        tvMealType.setVisibility(View.VISIBLE);
        // show group headers only where the value changes from the previous row
        if (!prev_wmh_rdate.equals(v_header))
            ll_Header.setVisibility(View.VISIBLE);
        // A new day clears the previous meal type, so the first meal of a day is always labelled
        // even if the last meal of the prior day had the same type.
        if (v_ddate.length() > 0 && !prev_wmd_ddate.equals(v_ddate)) {
            ll_Day.setVisibility(View.VISIBLE);
            prev_lmenu_name="";
        }
        if (!v_mtype.equals("")) {
            ll_Meal.setVisibility(View.VISIBLE);
            // A repeat of the previous row's meal type keeps its space but hides the label.
            if (prev_lmenu_name.length() > 0 && v_mtype.equals(prev_lmenu_name))
                tvMealType.setVisibility(View.INVISIBLE);
        }
        return v;
	}

    /**
     * Toggles only between "true" and empty, so a row stored as "V" becomes "true". Rows with
     * wmm_id 0 are skipped, and the history entry uses the note instead of the recipe name when a
     * note exists.
     */
    private void ckMeal(int pos){
        String v_checked2="";

        c.moveToPosition(pos);
        int iwmm_id          = mDbHelper.getInt(c,"wmm_id");
        String v_checked     = mDbHelper.getStr(c,"wmm_checked");
        String v_rdate       = mDbHelper.getStr(c,"wmd_rdate");
        String v_recipe      = mDbHelper.getStr(c,"rcph_name");
        String v_note        = mDbHelper.getStr(c,"wmm_misc1");             // notes
        String v_lmt_name    = mDbHelper.getStr(c,"lmenu_name");
        if (iwmm_id == 0) return;
        if (v_checked.equals("true"))
            v_checked2 = "";
        else
            v_checked2 = "true";
        if (v_note.length() > 0) {
            v_recipe=v_note;
        }
        mDbHelper.dbio_update("wmm", "wmm_checked",iwmm_id, v_checked2);
        mDbHelper.dbio_hist_menu(v_rdate,v_recipe, v_lmt_name, v_checked2);
        c.requery();
     }

    private String calc_dow(int dowi){
        String dow="";
        // Shifts by the week start and wraps: with vSTARTDATE 2, day 3 gives 2 and day 1 gives 0,
        // then 7.
        int dowi2=dowi - (vSTARTDATE -1);
        if (dowi2 <= 0) dowi2=dowi2+7;
        // The trailing space separates the number from the date it is joined to in getView.
        dow = Integer.toString(dowi2)+" ";
        return dow;
    }

    private void logmess(String mess){
        // Logs only when myjdb.bfDEBUG is set.
        if (myjdb.bfDEBUG) Log.w("MIKE","MenusDisplayAdapter: "+ mess);
    }
}
