/*
 * Edits nine visibility flags held in one settings string. initControls reads the stored value,
 * pads it and sets checkbox i from character i + 1. save_data writes "1" followed by the nine
 * current flags and closes the screen.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Screen for choosing which of the nine toolbar buttons are shown, stored as "1" plus a 0/1 flag
 * per button under "Setup Toolbar" (read by Shop and Inventory, short strings padded with 1).
 */
public class settings_toolbar extends Activity {

	/**
	 * TOOLS and CHECKS must stay the same length and order: index i pairs a label with its
	 * checkbox and with flag character i + 1.
	 */
	private static final String[] TOOLS = {"Scan", "Search", "Undo", "Share", "Alpha (A-Z)", "Category", "Filter", "Sort", "Plus/Minus"};
	private static final int[] CHECKS = {R.id.cbTool1, R.id.cbTool2, R.id.cbTool3, R.id.cbTool4, R.id.cbTool5,
			R.id.cbTool6, R.id.cbTool7, R.id.cbTool8, R.id.cbTool9};

	private myjdb mDbHelper;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_toolbar);
 		mDbHelper = myjdb.getInstance(getApplicationContext());
 		mDbHelper.open();
		initControls();
    }

    private void initControls() {
  		String db_tools = mDbHelper.pop_settings("Setup Toolbar", "M") + "1111111111";// padded so missing flags count as visible

		((TextView) findViewById(R.id.btnTitle)).setText("Setup Toolbar");
		((Button) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                save_data();
            }
		});
		for (int i = 0; i < CHECKS.length; i++) {
			CheckBox cb = (CheckBox) findViewById(CHECKS[i]);
			cb.setText(TOOLS[i]);
			// With stored "1101" the padded text is "11011111111111". Scan reads index 1 ("1",
			// checked), Search reads index 2 ("0", unchecked), Undo reads index 3 ("1"), and the
			// rest read padding. Any character other than "0" counts as checked.
			cb.setChecked(!db_tools.substring(i + 1, i + 2).equals("0"));
		}
    }
	//===================================================================
	private void save_data(){
		// The leading "1" fills index 0, which initControls never reads, so the saved value is
		// always ten characters long.
		String newTools = "1";
		for (int i = 0; i < CHECKS.length; i++)
			newTools += ((CheckBox) findViewById(CHECKS[i])).isChecked() ? "1" : "0";
		mDbHelper.put_settings("Setup Toolbar", newTools, "M");
		exit_module();
	}
	//===================================================================
 	private void exit_module() {
		// The left button reaches this without saving, yet the caller still gets RESULT_OK.
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
