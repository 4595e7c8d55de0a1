/*
 * Shows a configurable modal dialog whose layout depends on the alert_how mode, then reports the
 * chosen button through setResult and finishes. Mode 1 adds a text entry and hides the second
 * button, mode 2 hides the third button, mode 3 keeps only the first, and mode 5 shows just the
 * message with an Ok button. Any other mode shows all three buttons. Button text comes from
 * per-mode defaults, which non-empty caller prompts override. Each outcome is returned by
 * run_return as a "TRUE" string, plus "LIST_NAME" in mode 1.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class zalert extends Activity {
	private String LOC_NAME;
	private int vMETHOD=0;
	private boolean allowBack=false;

    /**
     * Any dismissal of the dialog, including back when allowed, calls run_return(0).
     */
    private DialogInterface.OnDismissListener mOnDismissListener= new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
        	run_return(0);
        }
    };


	//alerts
	public static final int	G_SHOP_SELECT 	= 1;
	private int run_how=G_SHOP_SELECT;

	// from bundle if passed
	private String loc_title="", loc_subtitle="", prompt1="Yes", prompt2="No", prompt3="Cancel", get1="", get2="", get3="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing alert_how reads as 0, which matches no branch in show_dialog, so all three
			// buttons show with Yes, No and Cancel.
			run_how=extras.getInt("alert_how");
			loc_title=extras.getString("alert_title");
			loc_subtitle=extras.getString("alert_string");		
			
			get1 = extras.getString("alert_prompt1");
			get2 = extras.getString("alert_prompt2");				
			get3 = extras.getString("alert_prompt3");

			int tmp=extras.getInt("alert_method");
			// Only a positive alert_method is kept; the value 2 switches the text entry's raw
			// input type in mode 1.
			if (tmp>0) vMETHOD=tmp;
			boolean tmpb=extras.getBoolean("alert_back");

			// These per-mode defaults are set first, so the caller prompts applied below take
			// precedence. Without extras, run_how stays 1 but prompt1 keeps "Yes".
			if (run_how==G_SHOP_SELECT) prompt1="Ok";
			else if (run_how==2) prompt1="Yes";
			else if (run_how==3) prompt1="Ok";
			
			// Nulls become empty strings so the length() calls in show_dialog cannot hit null.
			if (loc_title==null || loc_title.length()==0) loc_title="";
			if (loc_subtitle==null || loc_subtitle.length()==0) loc_subtitle="";		
		
			if (tmpb) allowBack=true;
			if (get1!=null && get1.length()>0) prompt1=get1;
			if (get2!=null && get2.length()>0) prompt2=get2;				
			if (get3!=null && get3.length()>0) prompt3=get3;
			}
	
		show_dialog(run_how);
	}	

	private void show_dialog(final int run_how)	{
		final InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.zalert);
		
		// Unless alert_back was true, the back key cannot cancel the dialog.
		if (!allowBack) dialog.setCancelable(false);
		dialog.setOnDismissListener( mOnDismissListener);
		
		dialog.show();
		LinearLayout lvDialog = (LinearLayout) dialog.findViewById(R.id.main);
		lvDialog.setBackgroundColor(Color.BLACK);

		TextView dtitle = (TextView) dialog.findViewById(R.id.title1);
		dtitle.setText(loc_title);		
		// The title and subtitle are made visible only when non-empty; mode 5 hides both again and
		// moves the subtitle text into message.
		if (loc_title.length()>0) dtitle.setVisibility(View.VISIBLE);
		
		TextView dsubtitle = (TextView) dialog.findViewById(R.id.title2);
		dsubtitle.setText(loc_subtitle);
		if (loc_subtitle.length()>0) dsubtitle.setVisibility(View.VISIBLE);
		
		final TextView message = (TextView) dialog.findViewById(R.id.title3);

		final EditText getdata = (EditText) dialog.findViewById(R.id.userdata);
		getdata.setVisibility(View.GONE);

		Button btnOK = (Button) dialog.findViewById(R.id.btn_prompt1);
		Button btnNEXT = (Button) dialog.findViewById(R.id.btn_prompt2);
		Button btnB = (Button) dialog.findViewById(R.id.btn_prompt3);
		
		btnOK.setText(prompt1);
		btnNEXT.setText(prompt2);
		btnB.setText(prompt3);

			if (run_how==G_SHOP_SELECT) {				
				dtitle.setText(loc_title);
				getdata.setVisibility(View.VISIBLE);
				imm.toggleSoftInput(2, 1);
				if (vMETHOD==2) getdata.setRawInputType(Configuration.KEYBOARD_12KEY);
				
				btnNEXT.setVisibility(View.GONE);
			} else if (run_how==2) {
				btnB.setVisibility(View.GONE);
			} else if (run_how==3) {
				btnNEXT.setVisibility(View.GONE);
				btnB.setVisibility(View.GONE);
			} else if (run_how==5) {
				message.setVisibility(View.VISIBLE);
				message.setText(loc_subtitle);
				btnOK.setText("Ok");
				dtitle.setVisibility(View.GONE);
				dsubtitle.setVisibility(View.GONE);
				btnNEXT.setVisibility(View.GONE);
				btnB.setVisibility(View.GONE);
			}

			btnOK.setOnClickListener(new View.OnClickListener()	{
				public void onClick(View v) {
					// The entry text is read here because run_return(1) trims LOC_NAME in mode 1.
					// Without this read LOC_NAME would still be null.
					LOC_NAME=getdata.getText().toString();
					imm.hideSoftInputFromWindow(getdata.getWindowToken(), 0);
					run_return(1);
	    			dialog.dismiss();				
				}
			});				
			
			btnNEXT.setOnClickListener(new View.OnClickListener()	{
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(getdata.getWindowToken(), 0);
					run_return(2);
	    			dialog.dismiss();				
				}
			});

			btnB.setOnClickListener(new View.OnClickListener()	{
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(getdata.getWindowToken(), 0);
					run_return(3);
					dialog.dismiss();
				}
			});

	}

	/**
	 * Maps the outcome to the result: 0 gives "back"; 1 gives "true" and, in mode 1, the trimmed
	 * name; 2 gives "false", or in mode 1 an empty LIST_NAME with no TRUE; anything else gives
	 * "cancel". For example, typing "  Milk " in mode 1 and pressing the first button gives
	 * LIST_NAME "Milk". Every path uses RESULT_OK, so callers must read the TRUE key.
	 */
	public void run_return(int what)	{
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();						
						
		if(what==0) bundle.putString("TRUE", "back");
		else if(what==1){					 
			bundle.putString("TRUE", "true");
			if (run_how==G_SHOP_SELECT) {
				LOC_NAME=LOC_NAME.trim();
				bundle.putString("LIST_NAME", LOC_NAME);
			}
		} else if (what==2) {
			if (run_how==G_SHOP_SELECT) {
				LOC_NAME="";
				bundle.putString("LIST_NAME", LOC_NAME);
			}
			else bundle.putString("TRUE", "false");							
		} else {
			if (run_how==G_SHOP_SELECT) {
				LOC_NAME="";
				bundle.putString("LIST_NAME", LOC_NAME);
			}
			bundle.putString("TRUE", "cancel");
		}
		mIntent.putExtras(bundle);					 
		setResult(RESULT_OK, mIntent);
		finish();				
	}
}
