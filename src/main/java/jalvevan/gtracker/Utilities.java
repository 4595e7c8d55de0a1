/*
 * Gathers the app's shared helpers in one object that is built with a context rather than started
 * as a screen: storage folders, date and number conversion, currency text, view colouring,
 * messages, coupon type mapping and reading assets. Dialogs, toasts, resources and system services
 * all go through the context saved by the constructor, so an instance only works while that
 * context is alive. Dates move between the device's day, month and year order and the
 * year-month-day text that format_date writes and today returns. Message size and speed are static
 * flags, so setMessageSize and setMessageSpeed change how message and customMessage behave for
 * every instance. ckPicDir shows the needed order for folders: the base folder is made before the
 * picture subfolder is checked or created.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared helper object rather than a screen. onCreate only calls the superclass, and every method
 * works through the context stored by the constructor.
 */
public class Utilities  extends Activity {

    
    /**
     * Folder names are relative to the external storage root. PICDIR is built from GTDIR once,
     * when the instance is created, so changing GTDIR later leaves PICDIR pointing at the old
     * base.
     */
    public String GTDIR = "GTRACKER";
    public String PICDIR = GTDIR + "/PICS";

    /**
     * Gates log. It starts false and no shown method sets it, so with that value every log call
     * returns at once.
     */
    private boolean bfDEBUG = false;

    /**
     * Each instance keeps the context it was built with. Dialogs, toasts and resources use that
     * context.
     */
    private Context mCtx;

    /**
     * Static, so one setting covers all instances. When true, message and customMessage show the
     * custom layout toast instead of a plain toast.
     */
    public static boolean bfMESSAGE_BIG = false;
    /**
     * Static speed flag that message and customMessage pass to customMessageDelay; true gives a
     * short toast, false a long one.
     */
    private static boolean bfMESSAGE_FAST = true;

    public EditText input = null;


    // Constructor
    public Utilities(Context context) {
        // customMessageDelay casts this context to Activity, so that path needs an Activity; the
        // other methods use it for resources, dialogs and services.
        mCtx = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the superclass setup runs; all work is done through the stored context.
        super.onCreate(savedInstanceState);
    }

    // POPUPS

    public void pause(Context mCtx, boolean delay, String title,
                      String message) {

        // The context argument is ignored. The dialog is built on the context stored by the
        // constructor.
        pause2(delay, title, message);
    }

    /**
     * Shows a dialog with one OK button, titled only when the title is non-empty. With delay false
     * it closes itself after 5000 ms; with delay true it stays until OK is pressed.
     */
    public void pause2(boolean delay, String title, String message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);

        if (title != null && title.length() > 0)
            builder.setTitle(title);

        builder.setMessage(message);

        builder.setPositiveButton("OK", null);

        // The dialog is shown before its message and title views are looked up, because those
        // views only exist once the dialog has been built.
        final AlertDialog dialog = builder.show();
        TextView messageText = (TextView) dialog
                .findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

        // The title view has no public id constant, so it is resolved by name in the platform
        // package at run time.
        TextView titleText = (TextView) dialog.findViewById(mCtx.getResources().getIdentifier("alertTitle", "id", "android"));
        titleText.setGravity(Gravity.CENTER);

        if (!delay) {
            // new Handler() binds to the calling thread's looper, so pause2 must run on a thread
            // that has one, such as the UI thread. The isShowing check skips dialogs already
            // closed with OK, and any exception from a window that is already gone is swallowed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    } catch (final Exception e) {
                        // Do nothing.
                    }
                }
            }, 5000);
        }
    }

    // get pic dir
	public String getPicDir() {
		// Returns the absolute picture folder only when storage is mounted read-write. Read-only
		// storage and every other state give an empty string, so callers must check for "" before
		// building paths.
		String tstate = Environment.getExternalStorageState();

		if (tstate.equals(Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			return Environment.getExternalStorageDirectory().getPath() + "/"
					+ PICDIR;
		} else if (tstate.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
			return "";
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need to know is we can neither read nor write
			return "";
		}
	}

	// create the basic directory
	public boolean baseDir() {
		// Creates GTDIR and any missing parents. The result comes from checking existence
		// afterwards rather than from mkdirs, so a folder that already existed also returns true.
		File f3 = new File(Environment.getExternalStorageDirectory(), GTDIR);
		if (!f3.exists()) {
			f3.mkdirs();
		}

		if (f3.exists()) {
			log("GTLOG", "baseDir return true");
			return true;
		}

		log("GTLOG", "baseDir return false");
		return false;
	}

	// check if a sub directory exists
	public boolean ckDir(String p_dir) {
		log("GTLOG", "in ckDir p_dir=" + p_dir);
		// p_dir is relative to the storage root and is joined with "/", for example PICDIR gives
		// root + "/GTRACKER/PICS". A plain file at that path returns false.
		File f3 = new File(Environment.getExternalStorageDirectory() + "/"
				+ p_dir);

		if (f3.exists() && f3.isDirectory()) {
			log("GTLOG", "in ckDir return true");
			return true;
		} else {
			log("GTLOG", "in ckDir return false");
			return false;
		}
	}

	// create a sub directory
	public boolean mkDir(String p_dir) {
		// Always returns true whether or not mkdirs worked, so callers have to confirm with ckDir,
		// as ckPicDir does.
		File f3 = new File(Environment.getExternalStorageDirectory(), p_dir);
		if (!f3.exists()) {
			f3.mkdirs();
		}
		return true;
	}

	// does a file exist
	public boolean fileExists(String p_file) {
		// Unlike ckDir, p_file is taken as a full path, not one relative to the storage root.
		File file = new File(p_file);
		return file.exists();
	}

	// verify that pic dir exists or create it
	public boolean ckPicDir() {
		// Order matters: the base folder must exist before the PICS subfolder is made. The mkDir
		// result is ignored and the second ckDir decides the outcome.
		if (!baseDir())
			return false;

		if (!ckDir(PICDIR)) {
			mkDir(PICDIR);
			if (!ckDir(PICDIR))
				return false;
		}

		return true;
	}

	/**
	 * Reads the device's short date pattern and keeps only its first letter: "d" gives "ddmmyy",
	 * "y" gives "yymmdd", anything else gives "mmddyy". For example, "dd/MM/yyyy" maps to ddmmyy
	 * and "M/d/yy" to mmddyy. Patterns of two characters or fewer keep the mmddyy default. The
	 * cast assumes DateFormat.getDateFormat returns a SimpleDateFormat.
	 */
	public String getDateFormat() {
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat
				.getDateFormat(mCtx);
		String pat = sdf.toLocalizedPattern();

		String format = "mmddyy";
		if (pat.length() > 2) {
			if (pat.substring(0, 1).equals("d"))
				format = "ddmmyy";
			else if (pat.substring(0, 1).equals("y"))
				format = "yymmdd";
		}
		return format;
	}

	/**
	 * rw picks the direction. The from_db variants turn stored year-month-day text into display
	 * text. Any other value validates user entry and returns year-month-day text, "ERROR", or ""
	 * for empty input.
	 */
	public String format_date(String mydate, String rw) {
		String date = mydate;
		String d = "";
		String ddmmyy = "";
		String y = "";
		String m = "";
		String day = "";

		String dateFormat = getDateFormat();

		// behavior changes on if reading from db or writing to db
		if (date == null || date.length() == 0)
			return "";

		// The return above rules out null and empty input, so from here d always holds the input.
		if (date != null)
			d = date;

		// The length is taken before spaces and dots become dashes; each replacement swaps one
		// character for one, so the length is the same afterwards.
		int dsize = d.length();

        // The three dash-separated parts are read by position: first (year), second (month), third
        // (day), whatever the local names say. With stored "YYYY-MM-DD" the year is cut to "YY"
        // and the result is "MM-DD-YY" on mmddyy devices, "DD-MM-YY" on ddmmyy and "YY-MM-DD" on
        // yymmdd. Input without exactly three parts returns "".
        if (rw.equals("from_db")) {    // preferred format = mm-dd-yy
            String[] s = d.split("-");

            if (s.length == 3) {
                m = s[0];
                y = s[1];
                day = s[2];

                // Only a four-digit first part is cut to its last two digits; a two-digit one is
                // kept as is.
                if (m.length() == 4)
                    m = m.substring(2, 4);

                // Default order. Each of the three values getDateFormat can return replaces it
                // below.
                ddmmyy = y + "-" + day + "-" + m;

                if (dateFormat.equals("ddmmyy"))
                    ddmmyy = day + "-" + y + "-" + m;
                else if (dateFormat.equals("mmddyy"))
                    ddmmyy = y + "-" + day + "-" + m;
                else if (dateFormat.equals("yymmdd"))
                    ddmmyy = m + "-" + y + "-" + day;
            }
            return ddmmyy;
        }
        else if (rw.equals("from_db_ddmmyy")) {    // force ddmmyy format
            String[] s = d.split("-");

            if (s.length == 3) {
                m = s[0];
                y = s[1];
                day = s[2];

                if (m.length() == 4)
                    m = m.substring(2, 4);

                ddmmyy = day + "-" + y + "-" + m;

                if (dateFormat.equals("ddmmyy"))
                    ddmmyy = day + "-" + y + "-" + m;
            }
            return ddmmyy;
        }

        else if (rw.equals("from_db_y4")) {    // y4 format
            // Keeps a four-digit year and widens a two-digit first part by adding "20". Output is
            // month-day-year, or day-month-year on ddmmyy devices; yymmdd devices also get
            // month-day-year.
            String[] s = d.split("-");

            if (s.length == 3) {
                m = s[0];
                y = s[1];
                day = s[2];

                if (m.length() == 2)
                    m = "20" + m;

                ddmmyy = y + "-" + day + "-" + m;

                if (dateFormat.equals("ddmmyy"))
                    ddmmyy = day + "-" + y + "-" + m;
            }
            return ddmmyy;
        }
		else if (rw.equals("from_db_bday")) {    // date format for bdays
			// The stored year is replaced by the current year, so the weekday shown is the one
			// this year's occurrence falls on, formatted in US English as weekday, month and day.
			// Input that is not three parts is parsed unchanged, and a parse failure leaves the
			// result "".
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);

            String date_from_db = mydate;
            String[] s = date_from_db.split("-");

            if (s.length == 3) {
                m = s[0];
                y = s[1];
                day = s[2];

                date_from_db = Integer.toString(currentYear) + "-" + y + "-" + day;
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			Date dstartDate = null;

            try {
                dstartDate = (Date) formatter.parse(date_from_db);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (dstartDate != null)
			    ddmmyy = new SimpleDateFormat("E, MMM dd", Locale.US).format(dstartDate);

			return ddmmyy;
		}

		else if (rw.equals("from_db_dow")) {    // date format with day of week
			// Parses the whole stored value as year-month-day and formats it in US English with
			// weekday, month, day and year; a parse failure returns "".
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

			Date dstartDate = null;

			try {
				dstartDate = (Date) formatter.parse(mydate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (dstartDate != null)
			    ddmmyy = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US).format(dstartDate);

			return ddmmyy;
		}
        else {     // converting user entered date to db format
            // User entry path. Spaces and dots become dashes, so "MM DD YY" and "MM.DD.YY" are
            // split like "MM-DD-YY".
            date = date.replaceAll(" ", "-");
            date = date.replaceAll("\\.", "-");

            // Four characters are read as MMDD in the current year, and six as MMDDYY with "20"
            // put before the year. Neither length is reordered by the device format, so they are
            // always read month first.
            if (dsize == 4) {
                m = date.substring(0, 2);
                day = date.substring(2, 4);
                y = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
            } else if (dsize == 6) {
                m = date.substring(0, 2);
                day = date.substring(2, 4);
                y = date.substring(4, 6);
                y = "20" + y;
            } else if (dsize == 8) {
                // get month day and year
                String[] s = date.split("-");

                // if date was in mm-dd-yyyy format then
                if (s.length == 3) {
                    m = s[0];
                    day = s[1];
                    y = s[2];
                } else {
                    // no dashes originally
                    m = date.substring(0, 2);
                    day = date.substring(2, 4);
                    y = date.substring(4, 8);
                }

                // Eight characters are either three dashed parts such as "MM-DD-YY" or eight
                // digits read as MMDDYYYY. The parts are then reordered by the device format.
                if (dateFormat.equals("mmddyy")) {
                    m = m;
                    day = day;
                    y = y;
                } else if (dateFormat.equals("ddmmyy")) {
                    String first = m; // swap day and month
                    m = day;
                    day = first;
                    y = y;
                } else if (dateFormat.equals("yymmdd")) {
                    String first = m;
                    m = day;
                    day = y;
                    y = first;
                }
            } else if (dsize == 10) {
                // Ten characters must be three dash-separated parts, read as month, day and year,
                // or day, month and year on ddmmyy devices.
                // Any other split leaves the fields empty, and the parse below then returns
                // "ERROR".
                String[] s = date.split("-");
                if (s.length == 3) {
                    m = s[0];
                    day = s[1];
                    y = s[2];
                }
                // Only ddmmyy devices reorder ten-character entries; yymmdd devices read them
                // month first like mmddyy.
                if (dateFormat.equals("ddmmyy")) {
                    String first = m; // swap day and month
                    m = day;
                    day = first;
                }
            } else if (dsize > 0)
                return "ERROR";
            else
                return "";

            // Two-digit years are taken to be in the 2000s, so "YY" becomes "20YY".
            if (y.length() == 2)
                y = "20" + y;

            ddmmyy = y + "-" + m + "-" + day;

            // All three device formats use the same pattern, because ddmmyy above is always
            // assembled as year, month and day.
            String pat = "yyyy-MM-dd";		// default mmddyy
            if (dateFormat.equals("ddmmyy")) {
                pat = "yyyy-MM-dd";
            } else if (dateFormat.equals("yymmdd")) {
                pat = "yyyy-MM-dd";
            }

            // report an error if the date can't be parsed
            SimpleDateFormat sdf = new SimpleDateFormat(pat, Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13 or day 32 instead of
            // rolling them into the next month or year.
            sdf.setLenient(false);

            try {
                // The parse only validates. The returned value is the assembled text, not the
                // parser's normalised form.
                sdf.parse(ddmmyy);
            } catch (ParseException e) {
                return "ERROR";
            }
        }
		return ddmmyy;
	}

    // convert string to int
	public int rInt(String s) {
		// Null or empty input counts as "0" and gives 0. Text parseInt rejects, including decimals
		// such as "2.5", gives -1. The double is only a holder and is cast back.
		double tr = 0;
		String s2 = "0";
		
		if (s != null && s.length() != 0)
			s2 = s;
		
		try {
			tr = Integer.parseInt(s2);
		} catch (NumberFormatException nfe) {
			tr = -1;
		}

		return (int) tr;
	}

    // convert string to double to int
	public int rDoubleInt(String s) {
		// Null, empty or unparsable input gives 0. Decimals are cut toward zero, so "2.9" gives 2
		// and "-2.9" gives -2.
		String s2 = "0";
		if (s != null && s.length() != 0)
			s2 = s;

		double tr = 0;
		try {
			tr = Double.parseDouble(s2);
		} catch (NumberFormatException nfe) {
			;
		}

		return (int) tr;
	}

    // convert string to double
	public double rDouble(String s) {
		// Null or empty input gives 0.0, but unparsable text gives -1, the same as a real "-1", so
		// callers that treat -1 as "no value" cannot tell the two apart.
		double tr = -1;
		String s2 = "0";

		if (s != null && s.length() != 0)
			s2 = s;

		try {
			tr = Double.parseDouble(s2);
		} catch (NumberFormatException nfe) {
			;
		}

		return tr;
	}

    // strip commas, spaces and # from a number string
	public String sDouble(String s, int int_return) {
		// Commas, spaces and "#" are removed before parsing, so "1,234.5" gives "1234.5", or
		// "1234" when int_return is 0. Unparsable text gives "-1.0", or "-1" as an int, and null
		// or empty gives "0.0" or "0".
		double tr = -1;
		String s2 = "0";

		if (s != null && s.length() != 0)
			s2 = s;	

		s2 = s2.replaceAll(",", "");
		s2 = s2.replaceAll(" ", "");
		s2 = s2.replaceAll("#", "");

		try {
			tr = Double.parseDouble(s2);
		} catch (NumberFormatException nfe) {
			;
		}

		String sreturn = Double.toString(tr);

		if (int_return == 0) {
			int itr = (int) tr;
			sreturn = Integer.toString(itr);
		}

		return sreturn;
	}

	// double to string
	public String rsDouble(double d) {
		double tr = d;
		String s2 = "";
		
		try {
			// Gives Double.toString text, e.g. 3.0 becomes "3.0"; rsmartDouble drops that ".0".
			s2 = Double.toString(tr);
		} catch (NumberFormatException nfe) {
			;
		}

		return s2;
	}

    // smart double
	public String rsmartDouble(final double d) {
		double tr = d;
		String s2 = "";
		
		try {
	        // A whole value prints with no decimals and any other value keeps Double text, so 3.0
	        // becomes "3" and 2.5 stays "2.5".
	        long l = (long)tr;
	        if (d == (double)l)
	            s2 = String.format("%d",l);
	        else
	            s2 = String.format("%s",d);
			
		} catch (NumberFormatException nfe) {
			;
		}

		return s2;
	}
	
	// int to string
	public String rsInt(int i) {
		int tr = i;
		String s2 = "";
		
		try {
			// Plain decimal text of the int, e.g. -7 becomes "-7".
			s2 = Integer.toString(tr);
		} catch (NumberFormatException nfe) {
			;
		}

		return s2;
	}
	
	
	// create a spannableString
	public SpannableString setTitleSpan(String discount, String total) {

		// The first part is drawn at 70% size and the second at normal size; discount must not be
		// null, because its length sets where the span ends.
		SpannableString span = null;
		String text = discount + total;
		
		span = new SpannableString(text);
		span.setSpan(new RelativeSizeSpan(0.7f), 0, discount.length(),
			    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	// create a spannableString
	public SpannableString setTextSpan(String discount, String total, String last) {

		// Only the middle part is shrunk to 80%. Its range runs from the end of discount to the
		// end of total, so both must be non-null.
		SpannableString span = null;
		String text = discount + total + last;
		
		span = new SpannableString(text);
		span.setSpan(new RelativeSizeSpan(0.8f), discount.length(), discount.length() +  total.length(),
			    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

    // set text size of several text views
    public void setTextSize(int size, TextView... views) {
        for (TextView textView : views) {
            // One less than the given size is applied, in scaled pixels, so 18 gives 17 to every
            // view passed.
            textView.setTextSize(size-1);
        }
    }

    // concatenate strings
    public String addString(String delim, String mstr, String... strings) {
        // Null and empty strings are skipped and delim only goes between kept parts, so
        // addString(", ", "a", null, "b", "") gives "a, b". A null mstr starts as "".
        if (mstr == null)
            mstr = "";

        for (String string : strings) {

            if (string != null && string.length() != 0) {
                if (mstr.length() > 0)
                    mstr += delim;
                mstr += string;
            }
        }
        return mstr;
    }

    /**
     * Colour codes 8, 9 and 10 pick fixed drawables and 0 gives white. Any other value is used as
     * a colour, either flat or as a vertical gradient to black when fggradient is non-zero; a
     * positive fggradient puts the colour at the top and a negative one puts it at the bottom.
     * setLLColor uses the same codes for layouts, so change both together.
     */
    public void setListColor(ListView lv, int color, int fggradient) {

        if (color == 8)
            lv.setBackground(mCtx.getResources().getDrawable(R.drawable.bg_dgreen));
        else if (color == 9)
            lv.setBackground(mCtx.getResources().getDrawable(R.drawable.bg_lblue));
        else if (color == 10)
            lv.setBackground(mCtx.getResources().getDrawable(R.drawable.bg_gbag));
        else if (color == 0)
            lv.setBackgroundColor(Color.WHITE);
        else if (fggradient != 0) {

            int colors[] = new int[2];

            if (fggradient > 0) {
                colors[0] = color;
                colors[1] = Color.BLACK;
            } else {
                colors[1] = color;
                colors[0] = Color.BLACK;
            }

            GradientDrawable dc = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            lv.setBackground(dc);
        } else
            lv.setBackgroundColor(color);
    }

    /**
     * Same codes and gradient rules as setListColor, applied to a LinearLayout.
     */
    public void setLLColor(LinearLayout ll, int color, int fggradient) {

        if (color == 8)
            ll.setBackground(mCtx.getResources().getDrawable(R.drawable.bg_dgreen));
        else if (color == 9)
            ll.setBackground(mCtx.getResources().getDrawable(R.drawable.bg_lblue));
        else if (color == 10)
            ll.setBackground(mCtx.getResources().getDrawable(R.drawable.bg_gbag));
        else if (color == 0)
            ll.setBackgroundColor(Color.WHITE);
        else if (fggradient != 0) {

            int colors[] = new int[2];

            if (fggradient > 0) {
                colors[0] = color;
                colors[1] = Color.BLACK;
            } else {
                colors[1] = color;
                colors[0] = Color.BLACK;
            }

            GradientDrawable dc = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

            ll.setBackground(dc);
        } else
            ll.setBackgroundColor(color);
    }


    // set toolbar colors and sizes
    public void setToolbar2(int theme, int header_text_color, LinearLayout ll, int header_text_size, boolean bfResize, Button... buttons) {

        // Shop.bfShowButtons picks the button drawable: btn_change when set, btn_change_text
        // otherwise.
        final boolean bfFancyButtons = Shop.bfShowButtons;

        int newFont = R.drawable.btn_change;
        if (!bfFancyButtons)
            newFont = R.drawable.btn_change_text;

        // Theme 2 keeps the layout background and button text colours. Other themes clear the
        // layout background and, when no header colour is given (0), use white text.
        if (theme != 2) {
            if (header_text_color == 0)
                header_text_color = Color.WHITE;

            ll.setBackgroundColor(Color.TRANSPARENT);
        }

        Typeface myfont = null;
        myfont = Typeface.defaultFromStyle(Typeface.BOLD);

        for (Button button : buttons) {

            // A non-zero header size pads each label with one space on each side and applies one
            // less than the size. A blank label then becomes two spaces, so it also gets a
            // background below.
            if (header_text_size != 0) {
                String s = button.getText().toString().trim();
                if (s == null)
                    s = "";

                s = " " + s + " ";

                button.setTextSize(header_text_size-1);
                button.setText(s);
            }

            if (theme != 2) {
                button.setTextColor(header_text_color);
            }

            // buttons with text get a background resource
            String s = button.getText().toString();
            // Only buttons whose text is non-empty at this point get the drawable; empty ones keep
            // their current background.
            if (s != null && s.length() > 0)
                button.setBackground(mCtx.getResources().getDrawable(newFont));

            if (bfResize) {
                // Changes the existing layout params in place, so the button must already have
                // params from its parent layout.
                button.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            button.setTypeface(myfont);
        }
    }

    public void setDefaultHeader(int theme, TextView tv) {
        // Theme 2 gets the dark header with white text; every other theme gets the light flat
        // header with black text.
        if (theme == 2) {
            tv.setBackgroundResource(R.drawable.header_dark);
            tv.setTextColor(Color.WHITE);
        } else {
            tv.setBackgroundResource(R.drawable.header_flat_light);
            tv.setTextColor(Color.BLACK);
        }
    }

    // set color
    public void setTextViewColor(int header_text_color, TextView... textViews) {

        for (TextView textView : textViews) {
            textView.setTextColor(header_text_color);
        }
    }

    public void setLLColor2(View v, int color, int fggradient) {

        // Colour 0 leaves the view unchanged. A non-zero fggradient gives a gradient to black with
        // 6 px rounded corners, using the same sign rule as setListColor.
        if (color == 0)
            return;

        GradientDrawable dc;

        if (fggradient != 0) {
            int colors[] = new int[2];

            if (fggradient > 0) {
                colors[0] = color;
                colors[1] = Color.BLACK;
            } else {
                colors[1] = color;
                colors[0] = Color.BLACK;
            }

            dc = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            dc.setCornerRadius(6);

            v.setBackground(dc);

        } else {
            int colors[] = new int[2];

            // Code 1 picks the dark flat header drawable. Any other colour becomes a flat rounded
            // shape built as a gradient whose two ends are the same colour.
            if (color == 1) {
                v.setBackground(mCtx.getResources().getDrawable(R.drawable.header_flat_dark));
            }
            else {

                colors[0] = color;
                colors[1] = color;

                dc = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                dc.setCornerRadius(6);

                v.setBackground(dc);
            }
        }
    }

    /**
     * Color.TRANSPARENT is 0, so colour 0 only sets the text to default_color and leaves the
     * background alone. A non-zero fggradient draws a rounded gradient to black and uses
     * text_color; otherwise the background is flat.
     */
    public void setFieldColor(TextView v, int default_color, int color, int text_color, int fggradient) {

        // if color is 0 then use default color for easy to read label
        if (color == Color.TRANSPARENT) {
            v.setTextColor(default_color);
            return;
        }
        GradientDrawable dc;

        // if we have a fggradient then make a gradient background with black
        // text
        if (fggradient != Color.TRANSPARENT) {
            int colors[] = new int[2];

            if (fggradient > 0) {
                colors[0] = color;
                colors[1] = Color.BLACK;
            } else {
                colors[1] = color;
                colors[0] = Color.BLACK;
            }

            // Gradients run top to bottom only when Shop.vINTERFACE is 2; every other interface
            // value gets a right-to-left gradient.
            GradientDrawable.Orientation o1 = GradientDrawable.Orientation.TOP_BOTTOM;
            // right-left gradient unless interface 2

            if (Shop.vINTERFACE != 2)
                o1 = GradientDrawable.Orientation.RIGHT_LEFT;

            dc = new GradientDrawable(o1, colors);
            dc.setCornerRadius(6);

            v.setBackground(dc);

            v.setTextColor(text_color);

        } else {
            int colors[] = new int[2];

            // text color overrides the default color
            if (text_color != Color.TRANSPARENT)
                default_color = text_color;

            // When both colour and default colour are code 1, the view gets the dark flat header
            // with white text. A non-zero text_color has already replaced default_color, so it
            // stops this case.
            if (color == 0x1 && default_color == 0x1) {
                default_color = Color.WHITE;
                v.setBackground(mCtx.getResources().getDrawable(R.drawable.header_flat_dark));
            } else {
                colors[0] = color;
                colors[1] = color;

                dc = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                dc.setCornerRadius(6);

                v.setBackground(dc);
            }

            v.setTextColor(default_color);
        }
    }


    // set background for entire set of buttons
    public void setButtons(Button... buttons) {

        // Uses the same Shop.bfShowButtons choice as setToolbar2, so toolbar buttons and these
        // buttons share one style.
        final boolean bfFancyButtons = Shop.bfShowButtons;

        int newFont = R.drawable.btn_change;
        if (!bfFancyButtons)
            newFont = R.drawable.btn_change_text;

        for (Button button : buttons)
            button.setBackground(mCtx.getResources().getDrawable(newFont));
    }

    // create a colorful button
    public void setButtonColor(Button buttonView, int default_color, int color,
                               int text_color, int fggradient) {

        // if color is 0 then use default color for easy to read label
        if (color != Color.TRANSPARENT) {

            GradientDrawable dc = null;

            // if we have a fggradient then make a gradient background with black
            // text
            if (fggradient != Color.TRANSPARENT) {
                int colors[] = new int[2];

                if (fggradient > 0) {
                    colors[0] = color;
                    colors[1] = Color.BLACK;
                } else {
                    colors[1] = color;
                    colors[0] = Color.BLACK;
                }

                GradientDrawable.Orientation o1 = GradientDrawable.Orientation.TOP_BOTTOM;

                dc = new GradientDrawable(o1, colors);
                dc.setCornerRadius(6);
                buttonView.setBackground(dc);

                buttonView.setTextColor(text_color);

            } else {
                if (text_color != Color.TRANSPARENT)
                    default_color = text_color;

                int colors[] = new int[2];

                colors[0] = color;
                colors[1] = color;

                GradientDrawable.Orientation o1 = GradientDrawable.Orientation.TOP_BOTTOM;

                dc = new GradientDrawable(o1, colors);
                dc.setCornerRadius(6);

                buttonView.setBackground(dc);

                buttonView.setTextColor(default_color);
            }
        } else
            buttonView.setTextColor(default_color);
    }

    // flat fields
    public void setFieldFlat(TextView... views) {

        // The loop starts at index 1, so the first view passed keeps its look and only the rest
        // get white text on the btn_change drawable.
        for (int i = 1; i < views.length; i++) {
            views[i].setTextColor(Color.WHITE);
            views[i].setBackground(mCtx.getResources().getDrawable(R.drawable.btn_change));
        }
    }

    // set height of toolbar info
    public void setLLcountSize(LinearLayout ll, int fontType) {
        // Only font type 2 sets a fixed height of 40 pixels; other types leave the layout alone.
        // The layout must already have params.
        if (fontType == 2)
            ll.getLayoutParams().height = 40;

    }
    /**
     * Only "BLACK" and "WHITE" are recognised; any other name gives black. color_name must not be
     * null.
     */
    public int getColor(String color_name) {
        int color = Color.BLACK;

        if (color_name.equals("BLACK"))
            color = Color.BLACK;
        else if (color_name.equals("WHITE"))
            color = Color.WHITE;

        return color;
    }

    /**
     * Returns the index of the first element equal to key, or -1 when the array is null or has no
     * match. key must not be null once the array has elements.
     */
    public int getDefault(String[] array, String key) {

        int int_default = -1;

        if (array == null)
            return -1;

        int inum = array.length;

        for (int i = 0; i < inum; i++) {
            if (key.equals(array[i])) {
                int_default = i;
                break;
            }
        }
        return int_default;
    }

    /**
     * Numbers pass through unchanged. Otherwise one or two space-separated tokens are read, each
     * either a fraction "m/d" or a whole number. For example, "1 1/2" gives who 1, m 1, d 2, so 1
     * + 1/2 produces "1.5".
     */
    public String convertRecipeQuantity(String mstring) {
        if (isNumber(mstring))
            return mstring;

        String[] s = mstring.split(" ");

        // More than two tokens, e.g. "1 1 1/2", shows an "Invalid quantity" message and returns
        // "".
        if (s.length == 0 || s.length > 2) { // too many/few tokens
            customMessage("Invalid quantity!");
            return "";
        }

        String m = "";
        String d = "";
        String who = mstring;

        // split each token into whole number or fraction
        if (s.length != 0) {
            int snum = s.length;

            for (int i = 0; i < snum; i++) {
                String[] s2 = s[i].split("/");
                if (s2.length == 2) {
                    m = s2[0];
                    d = s2[1];
                } else
                    who = s2[0];
            }
        }

        if (who.equals(""))
            who = "0";

        // Each part that fails to parse counts as 0, so words such as "a pinch" give "0.0" with no
        // message.
        double dwho = 0;
        try {
            dwho = Integer.parseInt(who);
        } catch (NumberFormatException nfe) {
            ;
        }

        double dm = 0;
        try {
            dm = Integer.parseInt(m);
        } catch (NumberFormatException nfe) {
            ;
        }

        double dd = 0;
        try {
            dd = Integer.parseInt(d);
        } catch (NumberFormatException nfe) {
            ;
        }

        // The fraction is only added when both numerator and denominator are positive, so "1/0"
        // adds nothing instead of dividing by zero.
        if (dm > 0 && dd > 0) {
            dwho += (dm / dd);
        }

        return Double.valueOf(dwho).toString();
    }

    /**
     * Splits one comma-separated line into fields. Commas inside double quotes stay in the field,
     * and a doubled quote inside quotes becomes one quote character. For example, a,"b,c",d gives
     * a, b,c and d. An empty line gives one empty field, and a trailing comma gives a trailing
     * empty field.
     */
    public String[] parseString(String entry) {

        final List<String> fieldNames = new ArrayList<>();

        StringBuffer value = new StringBuffer();
        boolean inQuotes = false;
        entry = entry.trim();

        int len = entry.length();
        // The line is scanned once. With an odd number of quotes, the text after the last quote
        // stays in the final field.
        for (int i = 0; i < len; i++) {

            char ch = entry.charAt(i);

            if (ch == '"') {
                // A doubled quote inside a quoted field is kept as one literal quote, and the
                // second quote is skipped so quote mode does not flip.
                if (inQuotes && (len > i + 1) && (entry.charAt(i + 1) == '"')) {
                    // doubled quote inside quotes
                    value.append(entry.charAt(i + 1));
                    i++;
                    continue;
                }
                else {
                    inQuotes = !inQuotes;
                }

                // A quote is kept as text only when it comes after index 2, is not right after a
                // comma, and is not right before a comma or the end of the line. Quotes around a
                // field are therefore dropped.
                if (i > 2 && entry.charAt(i - 1) != ',') {
                    if ((len > i + 1) && entry.charAt(i + 1) != ',') {
                        value.append(ch);
                    }
                }

            } else if ((ch == ',') && !inQuotes) {
                fieldNames.add(value.toString());
                value = new StringBuffer();
            } else {
                value.append(ch);
            }
        }

        // The last field has no comma after it, so it is added once the scan is over.
        fieldNames.add(value.toString());
        String s[] = fieldNames.toArray(new String[fieldNames.size()]);

        return s;
    }

    /**
     * Null or empty input counts as "0". Non-numeric text loses its first character, so "$3.456"
     * becomes "3.456" and, at precision 2, gives "3.46". Text that still fails to parse stays -1
     * and prints as "-1.00".
     */
    public String fmtDecimal(int precision, String targetString) {

        // if null or length 0
        if (targetString == null || targetString.length() == 0)
            targetString = "0"; // default to zero

        // if double then just return it else backup and get numeric part
        if (!isNumber(targetString))
            targetString = targetString.substring(1, targetString.length());

        double d = -1;

        try {
            d = Double.parseDouble(targetString);
        } catch (NumberFormatException nfe) {
            ;
        }

        // Precision -1 returns the text unchanged after the prefix is removed, or "-1" when it
        // cannot be parsed.
        if (precision == -1) { // raw value
            if (d != -1)
                return targetString;
            else
                return "-1";
        }

        String fm = "%." + precision + "f";

        // Formatting uses US conventions, so the decimal mark is always "." whatever the device
        // locale.
        return String.format(Locale.US, fm, d);
    }

    // this is used to format double
    public String fmtDecimalD(int precision, double dd) {

        double d = dd;

        String s = Double.toString(d);

        // Rounds to the given number of decimals with a "." mark, e.g. precision 2 and 1.5 give
        // "1.50".
        String fm = "%." + precision + "f";

        return String.format(Locale.US, fm, d);
    }

    // format amount and add currency symbol to string
    public String fmt_money(String currency, String padAmount,
                            boolean bfcurrencySymbol, int vPRECISION) {
        // Null or empty amounts become "0". A non-numeric amount, such as one with a currency sign
        // in front, loses its first character before formatting.
        String padValue = "0";
        // if null or length 0 OR default 0
        if (padAmount != null && padAmount.length() != 0)
            padValue = padAmount;

        // if double then just return it else backup and get numeric part
        if (!isNumber(padValue))
            padValue = padAmount.substring(1, padAmount.length());

        // if user needs currency symbol get it
        // USER PREFERENCE
        String dcurrency = currency;

        // USER PREFERENCE
        if (currency == null)
            dcurrency = "$";
        else if (currency.equals("US"))
            dcurrency = "$";
        else if (currency.equals("GBP"))
            dcurrency = "£";
        else if (currency.equals("EURO"))
            dcurrency = "€";
        else if (currency.equals("KR"))
            dcurrency = "Kr ";
        else if (currency.equals("ZAR"))
            dcurrency = "R ";
        else if (currency.equals("None"))
            dcurrency = "";
        else if (currency.equals("KRW"))
            dcurrency = "₩";

        // For example, fmt_money("GBP", "4.5", true, 2) gives "4.50" here and "£4.50" once the
        // symbol is added.
        String fmt_amount = fmtDecimal(vPRECISION, padValue);

        if (bfcurrencySymbol)
            fmt_amount = dcurrency + fmt_amount;

        return fmt_amount;
    }

    // get the currency symbol for a currency type
    public String money_symbol(String currency) {

        // unknown types are returned unchanged
        String dcurrency = currency;

        // Unlike fmt_money, there is no null default, so currency must not be null.
        if (currency.equals("US"))
            dcurrency = "$";
        else if (currency.equals("GBP"))
            dcurrency = "£";
        else if (currency.equals("EURO"))
            dcurrency = "€";
        else if (currency.equals("KR"))
            dcurrency = "Kr ";
        else if (currency.equals("ZAR"))
            dcurrency = "R ";
        else if (currency.equals("None"))
            dcurrency = "";
        else if (currency.equals("KRW"))
            dcurrency = "₩";

        return dcurrency;
    }

    // replace spaces so that no stretch of text runs longer than size characters
    public String fmt_wpad(int size, String s, String replace) {
        // Each step finds the last space at or before i + size and replaces it, then continues
        // from that spot. With size 5, "aa bb cc dd" and "\n", the spaces at 5 and 8 are replaced,
        // giving "aa bb\ncc\ndd". A replacement longer than one character moves later positions.
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i + size < sb.length()
                && (i = sb.lastIndexOf(" ", i + size)) != -1; /* empty */) {
            sb.replace(i, i + 1, replace);

        }
        return sb.toString();
    }

    // get text size for a display size setting
    public int getDisplaySize(String mstring) {
        int new_size;

        // Codes "1" to "7" map to fixed text sizes, with "2" and "3" sharing 18. Any other
        // non-empty text is read as the size itself through rInt, so "24" gives 24 and unparsable
        // text gives -1. mstring must not be null, because equals is called on it before vS.
        if (mstring.equals("1"))
            new_size = 15;
        else if (mstring.equals("2") || mstring.equals("3"))
            new_size = 18;
        else if (mstring.equals("4"))
            new_size = 21;
        else if (mstring.equals("5"))
            new_size = 24;
        else if (mstring.equals("6"))
            new_size = 28;
        else if (mstring.equals("7"))
            new_size = 32;
        else {
            String s = vS(mstring);

            if (s.length() != 0)
                new_size = rInt(mstring);
            else
                new_size = 18;
        }

        return new_size;
    }

    // get tab bar font size
    public int getTabbarFont(String font_string) {
        int fSize = getDisplaySize(font_string);

        // Sizes below 19 give 18, 19 to 25 give 20, and larger sizes give 22; display code "4"
        // (21) gives 20.
        if (fSize < 19)
            return 18;
        else if (fSize < 26)
            return 20;

        return 22;
    }

    // checkbox size
    public int getCheckboxSize(int csize) {
        int checkbox_size = csize;
        // The compound assignment cuts the scaled value back to int, so 18 becomes 21. On a
        // density of 2.0 that is 42.5 plus rounding, giving 42 pixels, then kept within 30 to 100.
        checkbox_size *= 1.2;

        // Get a float value used for converting
        final float scale = mCtx.getResources().getDisplayMetrics().density;

        // Convert the dps to pixels, based on density scale
        checkbox_size = (int) (checkbox_size * scale + 0.5f);

        if (checkbox_size > 100)
            checkbox_size = 100;

        if (checkbox_size < 30)
            checkbox_size = 30;

        return checkbox_size;
    }

    // price pad for a display size setting
    public int getPricePad(String price_size) {
        int new_size;

        // Codes "1" to "7" pair up into pads 2, 4, 6 and 8; any other value gives 4.
        if (price_size.equals("1"))
            new_size = 2;
        else if ((price_size.equals("2")) || (price_size.equals("3")))
            new_size = 4;
        else if (price_size.equals("4") || price_size.equals("5"))
            new_size = 6; // small and medium
        else if (price_size.equals("6") || price_size.equals("7"))
            new_size = 8; // large and xlarge
        else
            new_size = 4;

        return new_size;
    }

    public Locale getLocale(String currencyType) {
        Locale locale = null;

        // Only US, GBP and EURO have a Locale. All other codes, known or not, return null, so
        // callers must handle null.
        if (currencyType.equals("US"))
            locale = Locale.US;
        else if (currencyType.equals("GBP"))
            locale = Locale.UK;
        else if (currencyType.equals("EURO"))
            locale = Locale.GERMANY;
        else if (currencyType.equals("KR"))
            locale = null;
        else if (currencyType.equals("ZAR"))
            locale = null;
        else if (currencyType.equals("None"))
            locale = null;
        else if (currencyType.equals("KRW"))
            locale = null;

        return locale;
    }

    public String getSymbol(String currencyType) {
        String currencySymbol;
        // Same table as money_symbol, but also defined for unknown codes, which are returned as
        // their own symbol.
        if (currencyType.equals("US"))
            currencySymbol = "$";
        else if (currencyType.equals("GBP"))
            currencySymbol = "£";
        else if (currencyType.equals("EURO"))
            currencySymbol = "€";
        else if (currencyType.equals("KR"))
            currencySymbol = "Kr ";
        else if (currencyType.equals("ZAR"))
            currencySymbol = "R ";
        else if (currencyType.equals("None"))
            currencySymbol = "";
        else if (currencyType.equals("KRW"))
            currencySymbol = "₩";
        else
            currencySymbol = currencyType;

        return currencySymbol;
    }

    // get a month name or translate it
    public String getMonthName(String month) {
        // gets a one based month number and returns the month name for it
        int m = rInt(month);
        // Zero, negatives and text rInt cannot parse (-1) return the input unchanged. Valid input
        // is 1 to 12; names come from the default locale.
        if (m > 0)
        {
            DateFormatSymbols dfs = new DateFormatSymbols();
            String months[] = dfs.getMonths();

            // The index is shifted to zero-based here.
            m--;
            return months[m];
        }
        return month;
    }

    /**
     * parseDouble trims surrounding whitespace and accepts forms such as "1e3" and "NaN", so those
     * count as numbers. A null argument is not caught: parseDouble throws NullPointerException for
     * it.
     */
    public static boolean isNumber(String s) {

        try {
            Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    public boolean hasQuote(String mstring) {
        // Checks only for the double-quote character; single quotes return false.
        for (int i = 0; i < mstring.length(); i++) {
            if (mstring.charAt(i) == '"')
                return true;
        }
        return false;
    }

    public boolean hasQuote_DisplayError(Context c, String whatString,
                                         String mstring) {
        // let's see if string has quotes will cause problems
        boolean bfhas_quote = hasQuote(mstring);
        // The context argument is not used; the dialog is built on the stored context and stays
        // open until OK, because delay is true.
        if (bfhas_quote)
            pause2(true, "Invalid entry, " + whatString
                            + " cannot contain quote character!",
                    "( " + mstring + " )");
        return bfhas_quote;
    }

    public String vSDollar(String dollar) {
        // Null, "0", "0.00" and "-1.00" are all blanked; "-1.00" is what fmtDecimal gives at
        // precision 2 for text it cannot parse.
        if (dollar == null || dollar.equals("0.00") || dollar.equals("-1.00")
                || dollar.equals("0"))
                dollar = "";
        return dollar;
    }

	/**
	 * For who "V", the size follows the unit: ("lb", "V", "3") gives "lb(s) 3". With no unit,
	 * Shop.vWEIGHT_SYMBOL and the size are used instead. Otherwise a present unit follows the
	 * size, e.g. "3 oz". With no unit, the original size is returned, which may be null.
	 */
	public String add_pkg(String unit, String who, String size) {
	
		String tunit = vS(unit);
		String twho = vS(who);
		String tsize = vS(size);
		
		// is unit variable (do not use unit)
		if (twho.equals("V")) {
			// is unit empty?
			if (tunit.length() > 0) {
				tunit += "(s) ";
		    	tunit += tsize;
			} else {
				tunit = Shop.vWEIGHT_SYMBOL;
				tunit += " ";
				tunit += tsize;
			}
			
			return tunit;
		}
		
		// not variable
		if (tunit.length() > 0) {
			tsize += " ";
			tsize += tunit;
			return tsize;
		}
		
		return size;
	}
	 
	// get filename
    public String fileName(String fnamev, String delim, String delim2) {
    	// if second delimiter not contained then take to end of name
    	int index = fnamev.lastIndexOf(delim2);
    	// The name runs from after the last delim up to the last delim2. For example,
    	// ("/a/b/photo.jpg", "/", ".") gives "photo". With no delim the name starts at 0, and with
    	// no delim2 it runs to the end.
    	int index2 = fnamev.lastIndexOf(delim);
    	
    	if (index < 0)
    		index = fnamev.length();
    	
        return fnamev.substring(index2+1, index);
    }
    
    // returns the part before the last delimiter
   	public String filePath(String fnamev, String delim) {
    	// "/a/b/photo.jpg" with "/" gives "/a/b". delim must occur, because a -1 index would make
    	// substring throw.
    	return fnamev.substring(0, fnamev.lastIndexOf(delim));
    }

    /**
     * Every view id looked up here except llCount must exist in v's layout, since the results are
     * used without null checks. Theme 2 uses the given miheader drawable and black bars. Other
     * themes use the primary colours, with the second primary when the list colour is neither
     * white nor black.
     */
    public void setMaterialDesign3(View v, LinearLayout ll, ListView lv, int theme, int color, int color_divider, int fggradient, int miheader) {

        final Button btnLOptions = (Button) v.findViewById(R.id.btnLOptions);
        final Button btnOptions = (Button) v.findViewById(R.id.btnOptions);

        final Button btnTitle = (Button) v.findViewById(R.id.btnTitle);
        final Button btnLeftField = (Button) v.findViewById(R.id.btnLeft);
        final Button btnRightField = (Button) v.findViewById(R.id.btnRight);
        final Button btnSpinner = (Button) v.findViewById(R.id.btnSpin);
        
        // rl and rlbg both refer to the same title bar view.
        LinearLayout rl = (LinearLayout) v.findViewById(R.id.llTitlebar);
        LinearLayout rlbg = (LinearLayout) v.findViewById(R.id.llTitlebar);
        LinearLayout llright = (LinearLayout) v.findViewById(R.id.llTitle);

        btnOptions.setVisibility(View.GONE);
        btnLOptions.setVisibility(View.GONE);

        btnLeftField.setVisibility(View.VISIBLE);
        btnRightField.setVisibility(View.VISIBLE);

        btnTitle.setBackgroundColor(Color.TRANSPARENT);

        if (theme == 2) {
            v.findViewById(R.id.llLOptions).setVisibility(View.GONE);

            rlbg.setBackground(mCtx.getResources().getDrawable(miheader));
            llright.setBackground(mCtx.getResources().getDrawable(miheader));
            setLLColor(ll, color, fggradient);

            v.findViewById(R.id.rlTabs).setBackgroundColor(Color.BLACK);
            if ((LinearLayout) v.findViewById(R.id.llCount) != null)
                v.findViewById(R.id.llCount).setBackgroundColor(Color.BLACK);
            
        } else {
            int colorPV = mCtx.getResources().getColor(R.color.colorPrimary);
            int colorPV2 = mCtx.getResources().getColor(R.color.colorPrimary2);

            setListDivider(lv, theme, color_divider);

            int ab_color = colorPV;

            if (!(color == Color.WHITE || color == Color.BLACK))
                    ab_color = colorPV2;

            // Theme 0 has no tab row: the option buttons are shown in place of the left and right
            // field buttons.
            if (theme == 0) {
                v.findViewById(R.id.rlTabs).setVisibility(View.GONE);
                btnOptions.setVisibility(View.VISIBLE);
                btnLOptions.setVisibility(View.VISIBLE);

                btnLeftField.setVisibility(View.GONE);
                btnRightField.setVisibility(View.GONE);
            }

            setLLColor(ll, color, fggradient);

            v.findViewById(R.id.rlTabs).setBackgroundColor(ab_color);

            setButtons(btnLeftField, btnRightField);

            btnTitle.setTextColor(Color.WHITE);
            btnLeftField.setTextColor(Color.WHITE);
            btnRightField.setTextColor(Color.WHITE);
            btnSpinner.setBackground(mCtx.getResources().getDrawable(R.drawable.btn_spinner_white));

            rl.setBackgroundColor(ab_color);

            setMaterialDesign3_subtitle(v, theme, color);
        }

        // This runs after setButtons, so left and right buttons with empty text lose the
        // background just given to them.
        String s = btnLeftField.getText().toString();


        if (s == null || s.length() == 0)
            btnLeftField.setBackground(null);

        s = btnRightField.getText().toString();

        if (s == null || s.length() == 0)
            btnRightField.setBackground(null);

    }

    /**
     * The secondary colour applies when the list colour is white or black, and the second
     * secondary otherwise, matching the choice of primary in setMaterialDesign3. Each view is
     * checked for null, because layouts may leave it out.
     */
    public void setMaterialDesign3_subtitle(View v, int theme, int color) {
        // customize listview by background and divider color

        int colorSV = mCtx.getResources().getColor(R.color.colorSecondary);
        int colorSV2 = mCtx.getResources().getColor(R.color.colorSecondary2);

        int cl_color = colorSV;

        if (!(color == Color.WHITE || color == Color.BLACK))
            cl_color = colorSV2;

        TextView tvSub = (TextView) v.findViewById(R.id.tvSubTitle);
        TextView tvSubLeft = (TextView) v.findViewById(R.id.tvCount);
        LinearLayout llCount = (LinearLayout) v.findViewById(R.id.llCount);

        // color for the sub toolbar light and material use colorSecondary
        if (llCount != null)
            llCount.setBackgroundColor(cl_color);

        if (tvSub != null)
            tvSub.setTextColor(Color.BLACK);

        if (tvSubLeft != null)
            tvSubLeft.setTextColor(Color.BLACK);

    }

    public void setListDivider(ListView lv, int theme, int color_divider) {

        // customize listview by background and divider color
        if (theme == 3) {
            // Theme 3, or myjdb.bfsLINES set, gives transparent 30 px gaps between rows; otherwise
            // rows get a 1 px line in color_divider. The height is set after the drawable because
            // setDivider replaces it with the drawable's own height.
            lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
            lv.setDividerHeight(30);
        }
        else if (myjdb.bfsLINES) {
            lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
            lv.setDividerHeight(30);
        }
        else {
            lv.setDivider(new ColorDrawable(color_divider));
            lv.setDividerHeight(1);
        }
    }

    public void setTransparent(View... views) {

        for (int i = 0; i < views.length; i++) {
            // Each view gets its own transparent drawable.
            views[i].setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setTitleColor(View v, int theme, int color) {

        final Button btnTitle= (Button) v.findViewById(R.id.btnTitle);

        btnTitle.setBackgroundColor(Color.TRANSPARENT);

        // For theme 2, color is a drawable resource id, not a colour value. Other themes ignore it
        // and choose the primary colour from Shop.vBACK_COLOR.
        if (theme == 2) {
            v.findViewById(R.id.llMain).setBackground(mCtx.getResources().getDrawable(color));
        } else {
            int colorPV = mCtx.getResources().getColor(R.color.colorPrimary);
            int colorPV2 = mCtx.getResources().getColor(R.color.colorPrimary2);

            int ab_color = colorPV;

            if (!(Shop.vBACK_COLOR == Color.WHITE || Shop.vBACK_COLOR == Color.BLACK))
                ab_color = colorPV2;

            v.findViewById(R.id.llMain).setBackgroundColor(ab_color);
        }
    }

    // highlight the row at v_position once the list has been laid out
    public int highlightSelected(final ListView v_listview, final int v_color, int v_position) {

        // Posting defers the colouring until the list has laid out its rows. getChildAt counts
        // only rows on screen, so v_position is taken as an index among visible children. The
        // position returns at once, before the colour is applied.
        v_listview.post(new Runnable() {
            @Override
            public void run() {
                v_listview.getChildAt(v_position).setBackgroundColor(v_color);
            }
        });
        
        return v_position;
    }

    // toggle search parms
    public void setupSearch(int toolbar, boolean bfIsKeyboardUp, boolean bfWarn, View llSearch, View etSearch, View lcon_filter, View lcon_sort, View lcon_clear) {

        // Everything in the search area is hidden first, then toolbar codes turn parts on: the
        // text field for 1, 4, 5 and 6 while the keyboard is up, sort for 2, 4 and 6, and clear
        // for 3, 5 and 6. Code 6 therefore shows all three, and the filter view is only ever set
        // to GONE here.
        llSearch.setVisibility(View.VISIBLE);
        etSearch.setVisibility(View.GONE);
        lcon_filter.setVisibility(View.GONE);
        lcon_sort.setVisibility(View.GONE);
        lcon_clear.setVisibility(View.GONE);

        if (toolbar != 0) {
            if ((toolbar == 1 || toolbar == 4 || toolbar == 5 || toolbar == 6) && bfIsKeyboardUp)
                etSearch.setVisibility(View.VISIBLE);

            if (toolbar == 2 || toolbar == 4 || toolbar == 6)
                lcon_sort.setVisibility(View.VISIBLE);

            if (toolbar == 3 || toolbar == 5 || toolbar == 6) {
                lcon_clear.setVisibility(View.VISIBLE);
            }
        }

        if (bfWarn)
            customMessage("Enter 3 or more characters to begin search!");
    }

    // get tab by header name
    public int getTab(String s) {
        final String TABNAMES[] = Constants.TABNAMES;
        int num = TABNAMES.length;

        // Table names are trimmed before comparing, but s is not. The tab comes from the second
        // column of the matching Constants.TABS row, and 0 means no match.
        for (int i = 0; i < num; i++) {
            if (s.equals(TABNAMES[i].trim())) {
                return Constants.TABS[i][1];
            }
        }
        return 0;
    }

    public void message(String s) {
        // Plain messages use a short toast; customMessage uses a long one. Both switch to the
        // custom toast when the big-message flag is set.
        if (bfMESSAGE_BIG)
            customMessageDelay(bfMESSAGE_FAST, s);
        else
            Toast.makeText(mCtx, s, Toast.LENGTH_SHORT).show();
    }

    public void setMessageSize(boolean big) {
        bfMESSAGE_BIG = big;
    }

    public void setMessageSpeed(boolean fst) {
        bfMESSAGE_FAST = fst;
    }

    public void customMessage(String text) {
        if (bfMESSAGE_BIG)
            customMessageDelay(bfMESSAGE_FAST, text);
        else
            Toast.makeText(mCtx, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The parameter hides the static speed flag of the same name; callers pass the static value
     * in. The layout root is looked up through the stored context cast to Activity.
     */
    public void customMessageDelay(boolean bfMESSAGE_FAST, String text) {

        LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) ((Activity) mCtx).findViewById(R.id.toast_layout_root));

        TextView text1 = (TextView) layout.findViewById(R.id.text1);
        text1.setText(text);

        Toast toast = new Toast(mCtx.getApplicationContext());
        // A second setGravity call replaces the first, so the toast ends up with horizontal
        // centring only.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

        if (bfMESSAGE_FAST)
            toast.setDuration(Toast.LENGTH_SHORT);
        else
            toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(layout);
        toast.show();
    }

    public int get_layout_size(String mstring) {
        int int_return = 0;
        // "normal" and any unknown text give 0. The known layout names give 1 to 4.
        if (!mstring.equals("normal")) {
            if (mstring.equals("Landscape"))
                int_return = 1;
            else if (mstring.equals("Large"))
                int_return = 2;
            else if (mstring.equals("Large-Landscape"))
                int_return = 3;
            else if (mstring.equals("XLarge"))
                int_return = 4;
        }
        return int_return;
    }


    /**
     * Works out a unit price and writes it to the country field through display_sale. "Sale
     * Amount" leaves every field alone and "Clear Sale Amount" only empties country.
     */
    public void set_sale_price(EditText mprice, EditText manufacturer,
                               EditText country, String calc_type) {

        if (calc_type.equals("Sale Amount"))
            return;

        if (calc_type.equals("Clear Sale Amount")) {
            country.setText("");
            return;
        } else {

            double pvalue = 0;

            // Buy one get one halves the price, so 500 gives 250 and display_sale writes "2.5000".
            // Buy two get one gives 2/3: 300 becomes 200, written as "2.0000". Second at half
            // price averages one full and one half price: 400 becomes (400 + 200) / 2 = 300,
            // written as "3.0000".
            if (calc_type.equals("Buy 1 Get 1 Free")) {
                String ss1 = mprice.getText().toString().trim();
                pvalue = rDouble(ss1);

                if (pvalue > 0) {
                    pvalue = pvalue / 2;
                    display_sale(country, pvalue);
                }
            } else if (calc_type.equals("Buy 2 Get 1 Free")) {
                String ss1 = mprice.getText().toString().trim();
                pvalue = rDouble(ss1);

                if (pvalue > 0) {
                    pvalue = 2 * pvalue / 3;
                    display_sale(country, pvalue);
                }
            } else if (calc_type.equals("Buy 1 2nd 50% off")) {
                String ss1 = mprice.getText().toString().trim();
                pvalue = rDouble(ss1);

                if (pvalue > 0) {
                    pvalue = (pvalue + (pvalue / 2)) / 2;
                    display_sale(country, pvalue);
                }
            } else {

                // Any other type divides the price field by the manufacturer field, e.g. 600 / 3 =
                // 200. Zero, negative or unparsable values (rDouble gives -1) leave country
                // unchanged.
                String ss1 = manufacturer.getText().toString().trim();
                String ss2 = mprice.getText().toString().trim();

                double A = rDouble(ss1);
                double B = rDouble(ss2);

                if (A > 0 && B > 0) {

                    pvalue = B / A;
                    display_sale(country, pvalue);
                }
            }
        }
    }

    // toggle boolean variable and visibility of view
    public boolean tb_toggle(View tbv, boolean bfdoToggle, boolean bftoggleVar) {
        // The new state is returned, and the caller must store it, because the boolean argument is
        // a copy.
        if (bfdoToggle)
            bftoggleVar = !bftoggleVar;

        if (bftoggleVar)
            tbv.setVisibility(View.VISIBLE);
        else
            tbv.setVisibility(View.GONE);

        return bftoggleVar;
    }

    public void display_sale(EditText country, double dpvalue) {
        // The value is divided by 100 and shown with four decimals, so 250 becomes "2.5000".
        String output = fmt(4, dpvalue / 100);
        country.setText(output);
    }

    // format with a fixed number of decimals, grouping commas are removed
    public String fmt(int mnum, double input) {
        // Exactly mnum decimals in US form, rounded half to even by NumberFormat's default.
        // Grouping commas are then removed, so fmt(2, 1234.5) gives "1234.50". An exact "0.00" is
        // shortened to ".00".
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(mnum);
        formatter.setMinimumFractionDigits(mnum);
        String s = formatter.format(input);

        s = s.replaceAll(",", "");

        if (s.equals("0.00"))
            s = ".00";

        return s;
    }

    // set gluten free flag text and color
    public void set_gluten_free(int size, TextView tvGF, TextView tvGF2, String gluten_free) {
        // The second view shows "F" only when the first has text. The size argument is applied as
        // the text colour of both views.
        String str = vS(gluten_free);
        String str2 = "F";
        if (str.length() == 0)
            str2 = "";

        tvGF.setText(str);
        tvGF2.setText(str2);

        tvGF.setTextColor(size);
        tvGF2.setTextColor(size);
    }

    // log the column names of a cursor
    public void list_cursor_fields(Context mctx, Cursor c) {
        // The context argument is not used. Column names are logged at warning level, whatever
        // bfDEBUG holds.
        for (int x = 0; x < c.getColumnCount(); x++) {
            Log.w("GTLOG", "field=" + c.getColumnName(x));
        }
    }

    public String today() {
        Calendar c = Calendar.getInstance();
        // Uses the same year-month-day pattern that format_date writes, in the device's default
        // time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return fmt.format(c.getTime());
    }

    // Portrait and landscape modes variable.
    public int getOrientation() {

        int mOrientation;

        DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // 2 when the display is wider than tall; square displays count as portrait (1).
        if (width > height)
            mOrientation = 2;   // landscape
        else
            mOrientation = 1;   // portrait

        return mOrientation;
    }

    public String get_popup_default(String ret, String[][] def_array) {
        // Each row maps a key in column 0 to a value in column 1. This returns the value for ret,
        // or ret itself when no row matches. get_popup_return does the reverse lookup, and rows
        // need at least two entries.
        for (String[] s : def_array) {
            if (ret.equals(s[0]))
                return s[1];
        }
        return ret;     // return what ever default was submitted
    }

    // returns key from array
    public String get_popup_return(String def, String[][] def_array) {
        for (String[] s : def_array) {
            if (def.equals(s[1]))
                return s[0];
        }
        return def;     // return what ever default was submitted
    }

    public void set_glutenTB(View v, int ctype) {
        TextView tvEX = (TextView) v.findViewById(R.id.tvGlutenFree1b);
        TextView tvEQ = (TextView) v.findViewById(R.id.tvGlutenFree2b);
        int color = ctype;
        // MIH
        if (Shop.vINTERFACE == 2)
            color = Color.WHITE;

        tvEX.setTextColor(color);
        tvEQ.setTextColor(color);
    }

    // set the equiv flags TB calls
    public void set_equivTB(View v, int ctype) {
        TextView tvEX = (TextView) v.findViewById(R.id.tvEq1b);
        TextView tvEQ = (TextView) v.findViewById(R.id.tvEq2b);
        TextView tvQ = (TextView) v.findViewById(R.id.tvEq3b);
        // Same rule as set_glutenTB, applied to the three equivalence labels.
        int color = ctype;
        // MIH
        if (Shop.vINTERFACE == 2)
            color = Color.WHITE;

        tvEX.setTextColor(color);

        tvEQ.setTextColor(color);

        tvQ.setTextColor(color);

    }

    // set the equiv flags
    public void set_equivNU(boolean bf_equiv, int ctype, TextView E, TextView EQ, TextView Q) {

        // When the flag is off, the texts are cleared and the colours left as they were.
        // set_equivFlag does the same on views found by id.
        if (!bf_equiv) {
            E.setText("");
            EQ.setText("");
            Q.setText("");
        } else {
            String equiv_str = "E";
            String q_str = "=";
            String equiv_str3 = "Q";

            E.setText(equiv_str);
            EQ.setText(q_str);
            Q.setText(equiv_str3);

            E.setTextColor(ctype);
            EQ.setTextColor(ctype);
            Q.setTextColor(ctype);

        }
    }

    public void set_equivFlag(View v, boolean bf_equiv, int ctype) {
        TextView E = (TextView) v.findViewById(R.id.tvEq1);
        TextView EQ = (TextView) v.findViewById(R.id.tvEq2);
        TextView Q = (TextView) v.findViewById(R.id.tvEq3);

        if (!bf_equiv) {
            E.setText("");
            EQ.setText("");
            Q.setText("");
        } else {
            String equiv_str = "E";
            String q_str = "=";
            String equiv_str3 = "Q";

            E.setText(equiv_str);
            EQ.setText(q_str);
            Q.setText(equiv_str3);

            E.setTextColor(ctype);
            EQ.setTextColor(ctype);
            Q.setTextColor(ctype);
        }
    }


    // strip the extension from a file name
    public static String getBaseName(String filename) {
        // Cuts at the last dot anywhere in the string, so "a.b.jpg" gives "a.b" and a name with no
        // dot comes back unchanged.
        int index = filename.lastIndexOf('.');

        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }

    // display about information and keys if enabled
    public void popup_about(Context mctx, boolean ukey, boolean ukeyb, String version, String db_created, String nf) {

        final Dialog dialog = new Dialog(mctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is set before show and the child views are looked up after it. ukey
        // switches the title and the pro key line, and ukeyb only the business key line.
        dialog.setContentView(R.layout.about);

        dialog.show();

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        final TextView tvVersion = (TextView) dialog.findViewById(R.id.version);
        final TextView tvPatch = (TextView) dialog.findViewById(R.id.patch);
        final TextView tvInit = (TextView) dialog.findViewById(R.id.xmlInit);
        final TextView tvPkey = (TextView) dialog.findViewById(R.id.tvProKey);
        final TextView tvBkey = (TextView) dialog.findViewById(R.id.tvBusKey);

        final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        if (ukey) {
            tvPkey.setText("ProKey Enabled");
            tvTitle.setText("Grocery Tracker Pro");
        }

        if (ukeyb)
            tvBkey.setText("Business Key Enabled");

        tvVersion.setText(version);
        tvPatch.setText(nf);
        tvInit.setText(db_created);

        btnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // popup a window
    public void popup_window(Context mContext, View basev, int x, int y, String mstring) {

        // Get a reference for the popup_window layout
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the popup window alone sizes it to wrap its content. It is
        // shown below basev, shifted by x and y, until the dismiss button is pressed.
        View popupView = inflater.inflate(R.layout.popup_window, null);

        // Creation of popup
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvMessage = (TextView) popupView.findViewById(R.id.tvMessage);

        tvMessage.setText(mstring);

        Button btnDismiss = (Button) popupView.findViewById(R.id.dismiss);
        btnDismiss.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(basev, x, y);
    }

    public int coupon_get_type(String ctype) {
        int cvalue = 0;

        // Kinds of coupon map to 0 to 4 and categories to 10 to 14, with "All" as -1. Unknown text
        // gives 0, the same as "Coupon Amount". coupon_get_name is the reverse lookup.
        if (ctype.equals("All"))
            cvalue = -1;
        else if (ctype.equals("Coupon Amount"))
            cvalue = 0;
        else if (ctype.equals("% Off"))
            cvalue = 1;
        else if (ctype.equals("Buy 1 Get 1 Free"))
            cvalue = 2;
        else if (ctype.equals("Buy 1 2nd 50% off"))
            cvalue = 3;
        else if (ctype.equals("Buy Quantity for Price"))
            cvalue = 4;
        else if (ctype.equals("General"))
            cvalue = 10;
        else if (ctype.equals("Manufacturer"))
            cvalue = 11;
        else if (ctype.equals("Store"))
            cvalue = 12;
        else if (ctype.equals("Rebate"))
            cvalue = 13;
        else if (ctype.equals("Digital"))
            cvalue = 14;

        return cvalue;
    }

    public String[] coupon_array(int type, String parent) {
        // With a non-empty parent the array holds six entries, parent first; otherwise five. Type
        // 1 gives the category names (10 to 14) and any other type gives the kind names (0 to 4).
        // parent must not be null.
        final boolean bfAdd = parent.length() > 0;
        int length = bfAdd ? 5 + 1 : 5;
        int i = 0;
        String[] picked = new String[length];

        if (bfAdd)
            picked[i++] = parent;

        if (type == 1) {
            picked[i++] = "General";
            picked[i++] = "Manufacturer";
            picked[i++] = "Store";
            picked[i++] = "Rebate";
            picked[i++] = "Digital";
        }
        else {
            picked[i++] = "Coupon Amount";
            picked[i++] = "% Off";
            picked[i++] = "Buy 1 Get 1 Free";
            picked[i++] = "Buy 1 2nd 50% off";
            picked[i++] = "Buy Quantity for Price";
        }

        return picked;
    }

    public String[] coupon_type_array() {
        return mCtx.getResources().getStringArray(R.array.coupon_stype);
    }

    /**
     * Reads an asset file as text and adds "\n" after every line, the last one included. Any
     * IOException returns "". The finally block closes the reader whether or not reading worked.
     */
    public String readData(String xml_file) {
        String name = xml_file;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(mCtx.getAssets()
                    .open(name)));
            String line;

            StringBuilder buffer = new StringBuilder();

            while ((line = in.readLine()) != null)
                buffer.append(line).append("\n");

            return buffer.toString();
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    void log(String... msgs) {

        // Messages are only written when debugging is on and the first argument is the text
        // "true"; the remaining arguments are joined with spaces.
        if (!bfDEBUG || !(msgs[0].equals("true")))
            return;

        String msg = "";

        for (int i = 1; i < msgs.length; i++)
            msg += msgs[i] + " ";

        log("GTLOG", msg);
    }

    public void playBeepSoundAndVibrate(boolean bfvibrate) {

        // Only vibrates, for 30 ms, and only when the flag is set; the context must grant the
        // vibrate permission.
        if (bfvibrate) {
            Vibrator v = (Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE);

            v.vibrate(30);
        }
    }

    public String logit() {
        String dname = "";
        File log = new File(Environment.getExternalStorageDirectory() + "/gtracker_log.txt");
        try {
            // Any old log file is deleted, then a logcat process is started that writes to a file
            // at the storage root. The process handle is not kept, so it runs on after this
            // returns. The path comes back, or "" if starting logcat fails.
            log.delete();
            Runtime.getRuntime().exec("logcat -f " + log);
            dname = log.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return dname;
    }

    public String coupon_get_name(int item_type) {
        // Any code not listed, -1 included, gives "All", so coupon_get_type's names round-trip
        // through these codes.
        String item_type_name = "All";
        if (item_type == 0)
            item_type_name = "Coupon Amount";
        else if (item_type == 1)
            item_type_name = "% Off";
        else if (item_type == 2)
            item_type_name = "Buy 1 Get 1 Free";
        else if (item_type == 3)
            item_type_name = "Buy 1 2nd 50% off";
        else if (item_type == 4)
            item_type_name = "Buy Quantity for Price";
        else if (item_type == 10)
            item_type_name = "General";
        else if (item_type == 11)
            item_type_name = "Manufacturer";
        else if (item_type == 12)
            item_type_name = "Store";
        else if (item_type == 13)
            item_type_name = "Rebate";
        else if (item_type == 14)
            item_type_name = "Digital";

        return item_type_name;
    }

    public boolean isTabbedInterface(int interfaceNum) {
        // Only interfaces 0 and 3 count as tabbed.
        if (interfaceNum == 0 || interfaceNum == 3)
            return true;

        return false;
    }

    // returns string using empty string if string is null
    public String vS(String sfield) {
        // Lets callers use length and equals without a null check.
        if (sfield == null)
            return "";
        return sfield;
    }
    
}
