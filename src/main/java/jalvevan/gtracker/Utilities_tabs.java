/*
 * Builds a shared tab strip inside a given view and routes tab presses back to the hosting
 * activity. setup_tabs walks Constants.TABS and sets each button's text, size, visibility,
 * background and click handler from a per-tab flag string. It then highlights the current tab and
 * posts a scroll that brings the tabs just before the current one into view. Clicks go through
 * return_tab_to_class, which casts the stored context to the activity type for the current tab,
 * calls its popup_return and then finish. mCtx is static, so every instance uses the context from
 * the most recent constructor call.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class Utilities_tabs extends Activity {
	private static Context mCtx;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Created directly with the host activity as its context. Later tab numbers must match the
	 * types that return_tab_to_class casts this context to.
	 */
	public Utilities_tabs(Context context){
		mCtx = context;
	}

	/**
	 * Set during setup_tabs to the last visible button whose view number is below the current tab.
	 * The posted scroll stops summing widths when it reaches this button.
	 */
	Button btnSetTo;
	public void setup_tabs(final int THIS_TAB,final View tabview, String v_tabs,boolean show_scrollbar) {
		int vFONTTB = Constants.vFONTTB;
		// v_tabs holds one character per tab, where "0" hides the tab and anything else shows it.
		// The twelve trailing spaces keep substring(x, x+1) in range when v_tabs is shorter than
		// TABS. A padded space counts as shown here, but the scroll pass only counts "1".
		final String v_tabs_string = v_tabs + "            ";
		
		 
		String v_tab_space = "";
		 // Fonts larger than 10 get a space on each side of the label.
		 if (vFONTTB > 10) {
			 v_tab_space = " ";
		 }
		String[] tabnames = Constants.TABNAMES;
        for (int x=0;x < Constants.TABS.length;x++) {

        	final int btn_id = Constants.TABS[x][0];
        	final int THIS_VIEW = Constants.TABS[x][1];
        	final String btn_text = v_tab_space + tabnames[x].trim() + v_tab_space;
        	
        	tabview.findViewById(btn_id).setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
	    				return_tab_to_class(THIS_TAB,THIS_VIEW,"");
			    }
		    });
		    
		    ((Button)tabview.findViewById(btn_id)).setText(btn_text);
		    ((Button)tabview.findViewById(btn_id)).setTextSize(vFONTTB);
		    
		    int visibility;
		    if (v_tabs_string.substring(x, x+1).equals("0")) {
		    	visibility = View.GONE;
		    } else {
			    visibility = View.VISIBLE;
			    if (THIS_VIEW < THIS_TAB) {
			    	btnSetTo = ((Button)tabview.findViewById(btn_id));
			    }
		    }
		    
		    // The tab with view 11 is always shown, even when its flag is "0".
		    if (THIS_VIEW == 11) { // Settings
		    	visibility = View.VISIBLE;
		    } 
		    tabview.findViewById(btn_id).setVisibility(visibility); 
		    if (Shop.bfShowButtons) {
				tabview.findViewById(btn_id).setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.btn_change));
		    } else {
				tabview.findViewById(btn_id).setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.btn_change_text));
		    }
		    // The current tab is forced visible and drawn bold italic in white, whatever its flag
		    // says.
		    if (THIS_VIEW == THIS_TAB) {
			    Button button = ((Button)tabview.findViewById(btn_id)); 
			    button.setTypeface(null, Typeface.BOLD_ITALIC);
			    button.setVisibility(View.VISIBLE); 
			    button.setTextColor(Color.WHITE);		    	
		    }
		}

		// Exit passes 99 as the target view and "Exit" as the option.
		tabview.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
	    		return_tab_to_class(THIS_TAB,99,"Exit");
		    }
		});
	    
	    
		final HorizontalScrollView sv;
		sv = (HorizontalScrollView) tabview.findViewById(R.id.svTabs);   
		// Button widths are only known after layout, so the scroll is posted to run later.
		sv.post(new Runnable() {   
		    public void run() {   
		    	int nTabs =((LinearLayout)sv.getChildAt(0)).getChildCount();
		    	int widthTotal = 0;
		    	int widthHalf = 0;
		    	for (int x=0;x < nTabs; x++) {
		    		View btnTab = ((LinearLayout)sv.getChildAt(0)).getChildAt(x);

		    		// The flag string is indexed by child position, so the children must be in
		    		// TABS order, and only "1" tabs count. Example: shown tabs of widths 100, 120
		    		// and 80 before btnSetTo give widthTotal 300 and widthHalf 40, so the strip
		    		// scrolls to 260 and half of the previous tab stays visible. If btnSetTo is
		    		// never reached, all shown tabs are summed.
		    		if ((v_tabs_string.substring(x, x+1).equals("1"))) {
				    	if (btnTab != btnSetTo) {
				    		widthTotal = widthTotal + btnTab.getWidth();
				    		widthHalf = btnTab.getWidth() / 2;
		    			}
				    }
		    		if (btnTab == btnSetTo) {
		    			break;
		    		}
		    	}
		    	// try to position current class within scrolling view
		    	sv.scrollTo(widthTotal-widthHalf, 0);
		    	 
		    }   
		});   	    

		// hide the scrollbar unless requested
		if (!show_scrollbar) {
			((HorizontalScrollView) tabview.findViewById(R.id.svTabs)).setHorizontalScrollBarEnabled(false);
		}
	    
			
	}

	/**
	 * Tab 6 and unknown tab numbers fall to default, so popup_return is not called, but finish
	 * still runs. Tabs 9, 10 and 12 all go to More. A context of the wrong type throws
	 * ClassCastException. The first argument is the same fixed 88888888 for every tab.
	 */
	private void return_tab_to_class(int THIS_TAB,int THIS_VIEW,String EXIT_OPTION) {
		
	    switch(THIS_TAB) {
	      case 1:
	    	  ((Shop) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 2:
	    	  ((Inventory) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 3:
	    	  ((Menus) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 4:
	    	  ((Recipes) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 5:
	    	  ((Coupons) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 7:
	    	  ((Tasks) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 8:
	    	  ((History) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 9:
	    	  ((More) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 10:
	    	  ((More) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 11:
	    	  ((Settings) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      case 12:
	    	  ((More) mCtx).popup_return(88888888, THIS_VIEW,EXIT_OPTION);
	    	  break;
	      default: 
	    	  break;
	    };
	    finish();
	}

}
