/*
 * Lets the user choose which tabs appear, previewing them as a row of twelve buttons, and stores
 * the choice as a twelve-character string of 0/1 flags under "DISPLAY_TABS". initControls reads
 * the current flags, labels each button from Constants.TABNAMES, and shows or hides it using
 * Constants.TABS. It then ticks the checkboxes, and each checkbox listener toggles one button's
 * visibility. save_data rebuilds the flag string from the checkboxes and exits. exit_module
 * returns RESULT_OK whether or not anything was saved.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class settings_tabbar extends Activity {
    /**
     * Vibration length in milliseconds, used by playBeepSoundAndVibrate when the vibrate setting
     * is on.
     */
    private static final long VIBRATE_DURATION = 30L;

    private static final int ME_HELP = Menu.FIRST + 9;
    private static final int ME_RESET = Menu.FIRST + 10;
    
	private myjdb mDbHelper; 

    private TextView title;
	private Button btnLeft, btnOk;
	private Button btnTab1,btnTab2,btnTab3,btnTab4, btnTab5, btnTab6, btnTab7;
	private Button btnTab8,btnTab9,btnTab10,btnTab11,btnTab12;
	/**
	 * Ten checkboxes cover flag positions 1–9 and 11; positions 0 and 10 have no checkbox and are
	 * always saved as "1".
	 */
	private CheckBox cbInventory,cbMenus,cbRecipes,cbMore,cbCoupons,cbCellfire,cbOptions,cbTodo,cbHistory,cbHelp;
	
	private boolean VIBRATE = false;

	String v_ck1 = "";
	String v_ck2 = "";
	String v_ck3 = "";
	String v_ck4 = "";
	String v_ck5 = "";
	String v_ck6 = "";
	String v_ck7 = "";
	String v_ck8 = "";
	String v_ck9 = "";
	String v_ck10 = "";
	String v_ck11 = "";
	String v_ck12 = "";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_tabbar);
 		mDbHelper = myjdb.getInstance(getApplicationContext());
 		mDbHelper.open(); 		
		// Read with type "C", unlike the "S" settings this screen writes.
		VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");

		View mainView = findViewById(R.id.main);
		mainView.setBackgroundColor(Color.BLACK);
 		
		initControls();
    }

    private void initControls() {
  		// Example: a stored "1011" becomes "1011111111111111", so positions 4 to 11 read as
  		// visible.
  		String db_tabs = mDbHelper.visibleTabs() + "111111111111";// padded so missing flags count as visible
  		
		title = (TextView) findViewById(R.id.btnTitle);
		title.setText("Setup Tabs");
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                save_data();
            }
		});
		btnOk.setVisibility(View.VISIBLE);

		//=============================================then change the buttons to what is selected
		btnTab1 = (Button) findViewById(R.id.btnTab1);
		btnTab2 = (Button) findViewById(R.id.btnTab2);
		btnTab3 = (Button) findViewById(R.id.btnTab3);
		btnTab4 = (Button) findViewById(R.id.btnTab4);
		btnTab5 = (Button) findViewById(R.id.btnTab5);
		btnTab6 = (Button) findViewById(R.id.btnTab6);
		btnTab7 = (Button) findViewById(R.id.btnTab7);
		btnTab8 = (Button) findViewById(R.id.btnTab8);
		btnTab9 = (Button) findViewById(R.id.btnTab9);
		btnTab10 = (Button) findViewById(R.id.btnTab10);
		btnTab11 = (Button) findViewById(R.id.btnTab11);
		btnTab12 = (Button) findViewById(R.id.btnTab12);

		cbInventory = (CheckBox) findViewById(R.id.cbInventory);
		// Each listener maps one checkbox to one preview button. They are registered before the
		// setChecked calls at the end of this method, so the initial ticks also show their
		// buttons.
		cbInventory.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab2.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab2.setVisibility(View.GONE);
			      } 
			  }); 
		cbMenus = (CheckBox) findViewById(R.id.cbMenus);
		cbMenus.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab3.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab3.setVisibility(View.GONE);
			      } 
			  });
		cbRecipes = (CheckBox) findViewById(R.id.cbRecipes);
		cbRecipes.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab4.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab4.setVisibility(View.GONE);
			      } 
			  });  		
		cbCoupons = (CheckBox) findViewById(R.id.cbCoupons);
		cbCoupons.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab5.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab5.setVisibility(View.GONE);
			      } 
			  });  
		cbCellfire = (CheckBox) findViewById(R.id.cbCellfire);
		cbCellfire.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab6.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab6.setVisibility(View.GONE);
			      } 
			  });  
		cbTodo = (CheckBox) findViewById(R.id.cbTodo);
		cbTodo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab7.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab7.setVisibility(View.GONE);
			      } 
			  });   		
		cbHistory = (CheckBox) findViewById(R.id.cbHistory);
		cbHistory.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab8.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab8.setVisibility(View.GONE);
			      } 
			  });   
		cbOptions = (CheckBox) findViewById(R.id.cbOptions);
		cbOptions.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab9.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab9.setVisibility(View.GONE);
			      } 
			  });  
		cbMore = (CheckBox) findViewById(R.id.cbMore);
		cbMore.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab10.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab10.setVisibility(View.GONE);
			      } 
			  });  
		cbHelp = (CheckBox) findViewById(R.id.cbHelp);
		cbHelp.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    	  if (isChecked)
			    		  btnTab12.setVisibility(View.VISIBLE);
			    	  else
			    		  btnTab12.setVisibility(View.GONE);
			      } 
			  });  			
		
		// iRow always equals i, and it indexes both Constants.TABS and the flag string.
		int viewId = 0;
		int iRow = -1;
		boolean indBtn;
		
		String[] oTxt = Constants.TABNAMES;
		for (int i=0;i<oTxt.length;i++){
			iRow++;
			// Column 0 of each Constants.TABS row is the button's view id, and column 1 is
			// compared with 11 below.
			viewId = Constants.TABS[iRow][0];//get the id

			String name = oTxt[i].trim();
			((Button) findViewById(viewId)).setText(name);

			// Any character other than "0" counts as visible; the padding keeps db_tabs long
			// enough for at least twelve positions.
			indBtn = (!db_tabs.substring(iRow, iRow+1).equals("0") ? true : false);

			// A row whose second column is 11 is shown whatever its stored flag says.
			if (Constants.TABS[iRow][1] == 11)// this tab is always shown
				indBtn = true;
			
			if (indBtn)
				((Button) findViewById(viewId)).setVisibility(View.VISIBLE);	
			else
				((Button) findViewById(viewId)).setVisibility(View.GONE);
		}
		//==========================================
		if (db_tabs.substring(1, 2).equals("1"))
			cbInventory.setChecked(true);
		if (db_tabs.substring(2, 3).equals("1"))
			cbMenus.setChecked(true);
		if (db_tabs.substring(3, 4).equals("1"))
			cbRecipes.setChecked(true);
		if (db_tabs.substring(4, 5).equals("1"))
			cbCoupons.setChecked(true);
		if (db_tabs.substring(5, 6).equals("1"))
			cbCellfire.setChecked(true);
		if (db_tabs.substring(6, 7).equals("1"))
			cbTodo.setChecked(true);
		if (db_tabs.substring(7, 8).equals("1"))
			cbHistory.setChecked(true);
		if (db_tabs.substring(8, 9).equals("1"))
			cbOptions.setChecked(true);
		if (db_tabs.substring(9, 10).equals("1"))
			cbMore.setChecked(true);
		if (db_tabs.substring(11, 12).equals("1"))
			cbHelp.setChecked(true);
    }
	//===================================================================//===================================================================
    //===================================================================
	private void save_data(){

			// first and eleventh tabs are always stored as visible
			String newTabs =  "1"
					+ (!cbInventory.isChecked() ? "0" : "1")
					+ (!cbMenus.isChecked() ? "0" : "1")
					+ (!cbRecipes.isChecked() ? "0" : "1")
					+ (!cbCoupons.isChecked() ? "0" : "1")
					+ (!cbCellfire.isChecked() ? "0" : "1")
					+ (!cbTodo.isChecked() ? "0" : "1")
					+ (!cbHistory.isChecked() ? "0" : "1")
					+ (!cbOptions.isChecked() ? "0" : "1")
					+ (!cbMore.isChecked() ? "0" : "1")
					+ "1"
					+ (!cbHelp.isChecked() ? "0" : "1");
			// The flag order matches the positions read in initControls. For example, every box
			// ticked except Coupons gives "111101111111".
			mDbHelper.put_settings("DISPLAY_TABS", newTabs,"S");
			exit_module();
	}
	
	/**
	 * This ticks every checkbox, and the listeners show the matching buttons, but nothing is
	 * written until Save runs save_data.
	 */
	private void resetTabs(){
		cbInventory.setChecked(true);
		cbMenus.setChecked(true);
		cbRecipes.setChecked(true);
		cbMore.setChecked(true);
		cbCoupons.setChecked(true);
		cbCellfire.setChecked(true);
		cbTodo.setChecked(true);
		cbHistory.setChecked(true);
		cbHelp.setChecked(true);		
		message("Use Save option to save changes.");
	}
	//===================================================================
 	private void exit_module() {	
		// Back and Save both end here with RESULT_OK and an empty Intent, so the caller cannot
		// tell from the result whether anything was saved.
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		finish();
	}	
 	//==========================================================
    private void playBeepSoundAndVibrate() {
    	// The device vibrates only when the "Vibrate on key press" setting read in onCreate is
    	// set.
    	if (VIBRATE){
  	      Vibrator myVib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
          myVib.vibrate(VIBRATE_DURATION);
    	}
    }
 	//==========================================================
 	private void message(String msg){
    	// Display is delegated to the shared myjdb instance opened in onCreate.
    	mDbHelper.message(msg);
    }
}
