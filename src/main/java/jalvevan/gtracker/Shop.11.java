package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Shop extends Activity implements AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener

{
    private String vURL;
    public  static myjdb mDbHelper;
    public  static boolean bfProKey;
    public  static String displayFont = "2";

    private boolean bfDEBUG = false;

    private String vBUDDY_LAST_CAT;

    private Utilities  utils;
    private shop_utilities sutils;

    InputMethodManager imm;

    private String loc_price;

    private String loc_coupon;
    private String loc_sale;
    private String loc_expires;
    private double loc_deposit;

    private String loc_custid;
    private String loc_passwd;
    private String loc_cname;
    private int vLSIZE;
    private int vCB_SIZE;
    private int vPRE_PAD;
    private int vQTY_WIDTH;
    private int vPRC_WIDTH;
    public static int vDECIMAL_PLACES = 2;

    // Converts the polling setting into seconds
    public int get_timer(int p_time){
        log("p_time="+p_time);
        int i = p_time;
        if (p_time < 1){
            i = 0;
        }else if (p_time == 1){
            i = 5;
        }else if (p_time == 2){
            i = 10;
        }else if (p_time == 3){
            i = 30;
        }else if (p_time == 4){
            i = 60;
        }else if (p_time == 5){
            i = 120;
        }else if (p_time == 6){
            i = 300;
        }else if (p_time == 7){
            i = 600;
        }

        log("exit get_timer i="+i);
        return i;
    }

    static ProgressBar pb;

    public static String vUSIZE = "9.9";

    // SYNC, SHARE and TIMER dependencies
    private String[][] vARGS;
    private boolean bfSyncRunning;
    private boolean bfSyncMode;
    private String vIMPORT_DATA;
    private Button btnTitle;
    private Button btnShare;
    private boolean bfTimer;
    private String vReturnMessage;
    private int vTIMELOOP;

    public static int vBCOLOR[] = new int[19];
    public static int vTCOLOR[] = new int[19];
    public static int vGCOLOR[] = new int[19];

    // Store Color dependencies
    private int CURRENT_STORE;

    Cursor  my_Cursor;

    private int SEND_REMOVE;

    private int locate_rec(int p_pid, String p_upc, String p_name, String p_desc, String p_size){
        int vLOC_ID = mDbHelper.find_product(p_pid, p_upc, p_name, p_desc, p_size);

        return vLOC_ID;
    } //locate_rec

    private void fade(){
        if ( mDbHelper.isset_settings("Fade", "S") ){
            mDbHelper.put_settings("Fade", "false", "S");
            pause(true, "Top Tabs", "Top tab bar scrolls left and right for more options!");
        }
    }

    // SYNC, SHARE and TIMER dependencies

    // Returns the polling time in seconds, or -1 when no profile is set
    private int isShopPollingSet() {
        if (load_profile() ) {
            String ck_smartp = mDbHelper.pop_settings("Set Polling for Shopping Mode", "M");
            return get_timer(utils.rInt(ck_smartp));
        }

        return -1;
    }

    private void startstopShare(){
        log("in startstopShare bfSyncMode="+bfSyncMode);
        if (bfSyncMode){                       													// Needs to stop
            log("in startstopShare calling stopShare");
            stopShare();
            bfSyncMode = false;
            message("Shopping List Sync stopped!");
        }else{                 																										// Needs to start
            log("in startstopShare calling startShare");
            startShare();
            bfSyncMode = true;
        }
    }

    private void startShare(){
        vTIMELOOP = isShopPollingSet();
        log("startShare vTIMELOOP="+vTIMELOOP);

        messageShare();

        if (vTIMELOOP > 0) {
            bfTimer = true;

            final Intent intent = new Intent(this, shop_import_service.class);

            stopService(intent);
            Bundle bundle = new Bundle();
            bundle.putInt("TIMER", vTIMELOOP);
            bundle.putString("CUSTID", loc_custid);
            bundle.putString("PASSWD", loc_passwd);
            bundle.putString("CNAME", loc_cname);
            bundle.putString("BUD_CUSTID", bud_custid);
            bundle.putString("BUD_ALIAS", bud_alias);
            bundle.putInt(shop_import_service.SIS_HOW, shop_import_service.SIS_SHARE);

            bundle.putBoolean("DEBUG", bfDEBUG);

            intent.putExtras(bundle);
            startService(intent);

            setTimerNotification();																																				// notify of Share Sync

            send_list(1, "", 0);
        }
    }

    private void stopShare(){
        log("bfTimer="+bfTimer);

        if (bfTimer == true) {
            bfTimer = false;
            stopService(new Intent(this, shop_import_service.class));
            setTimerNotification();        // Change button looks
            pb.setVisibility(View.GONE);
        }
    }

    private String bud_custid;
    private String bud_alias;

    private void messageShare(){

        if (vTIMELOOP < 0){
            pause(true, "Warning", "\n< No active buddy found! >");
            return;
        }
        else if (vTIMELOOP < 1) {
            pause(false, "Warning", " Shopping Mode not set in Settings!\n\n< Polling set to 10 seconds! >");
            vTIMELOOP = 10;
        }else{
            message("Shopping List Sync started!\nSync every "+vTIMELOOP+" seconds!");
        }
    }

    private void setTimerNotification(){
        if (bfTimer) {                            																													// Change button looks
            btnTitle.setTextColor(getResources().getColor(R.color.yellow));																						// Change btnTitle color to Yellow
            btnShare.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_share_active));															// Change btnShare looks
        }else{																//If bfTimer == false
            btnTitle.setTextColor(getResources().getColor(R.color.white));				  																						// Change btnTitle color to White
            btnShare.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_share));																	// Change btnShare looks
        }
    }

    private int loc_id;
    private int loc_ioid;
    private double loc_quantity;

                private int setSize(){

                    vLSIZE = utils.rInt(mDbHelper.pop_settings("FIT_FIELDS", "S"));

                    int vSIZE = vLSIZE;

                    if (vLSIZE == 1)
                    {
                        vSIZE = 4;
                    }

                    if (utils.getOrientation() == 2){
                        vSIZE = vLSIZE + 4;
                    }													//  Increased text size if landscape
                    return vSIZE;
                }	//setSize

    //MEASURED ROWS
    private void setup_row_sizes(){

        int dwCheckboxSize;

        dwCheckboxSize = utils.getDisplaySize(displayFont);

        vCB_SIZE = utils.getCheckboxSize(dwCheckboxSize);

        vPRE_PAD = 1;
        vPRC_WIDTH = 50;
        vQTY_WIDTH = 50;

        TextView		   tvListLine1         = (TextView) findViewById(R.id.tvListLine1);
        TextView		   tvListLine2         = (TextView) findViewById(R.id.tvListLine2);
        TextView	       tvListPad           = (TextView)findViewById(R.id.tvListPad);

        tvListPad.setTextSize(dwCheckboxSize);

        Paint tvQ = tvListPad.getPaint();

        vQTY_WIDTH = (int) tvQ.measureText(vUSIZE)+(1*vPRE_PAD);

        String vMask = "99.99";
        utils.fmt_money("", vMask, false, vDECIMAL_PLACES);

        vPRC_WIDTH = (int) tvQ.measureText(vUSIZE)+(1*vPRE_PAD);

    } 	//setup_row_sizes

    private void setDefaultStoreColor(){                                                  // STORE TEXT COLORS
        vBCOLOR[0] = 0;
        vTCOLOR[0] = 0;
        vGCOLOR[0] = 0;

        if (CURRENT_STORE > 0 && CURRENT_STORE < 19){
            vBCOLOR[0] = vBCOLOR[CURRENT_STORE];
            vTCOLOR[0] = vTCOLOR[CURRENT_STORE];
            vGCOLOR[0] = vGCOLOR[CURRENT_STORE];
        }

    } //setDefaultStoreColor

    private void setup_store_colors(){                                                  // STORE TEXT COLORS
        String 	my_query = "";

        for (int s=0; s < 19; s++){
            vBCOLOR[s] = 0;
            vTCOLOR[s] = 0;
            vGCOLOR[s] = 0;
        }

        if (!bfProKey){
            return;
        }

        my_query = "select lcolors_link,  lcolors_bcolor, lcolors_tcolor, lcolors_gcolor " +
            " from lcolors" +
            " where lcolors_type = 2" +
            " order by lcolors_link";

        Cursor c = mDbHelper.dbio_rselect(my_query);

        if (c.moveToFirst()) {
            do {
                int x = c.getInt(0);

                int y = c.getInt(1);
                int z = c.getInt(2);
                int b = c.getInt(3);

                // A store with no background colour is kept only if it has a text colour or the flag set
                if (y != 0 || z != 0 || b == 1){
                    vBCOLOR[x] = y;
                    vTCOLOR[x] = z;
                    vGCOLOR[x] = b;
                }
            } while (c.moveToNext());
        } //if (c.moveToFirst())

        mDbHelper.close_cursor(c);
    }//setup_store_colors

    private void get_layout_size(){

        setContentView(R.layout.layout_size);

        TextView txtMySize = (TextView) findViewById(R.id.mysize);

        vLSIZE = utils.get_layout_size(txtMySize.getText().toString());
    } 	//get_layout_size

    private void pause_cannot_add_to_all(){
        pause(false, "", "You cannot add items to All Stores.\nAll Stores is just a combination,\nof all your lists together!");
    }

    public void pause(boolean bfShort, String pTitle, String pMess) {
        // A short message closes by itself after five seconds

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (pTitle != null && pTitle.length() > 0){
            builder.setTitle(pTitle);
        }

        builder.setMessage(pMess);
        builder.setPositiveButton("OK", null);
        final AlertDialog dialog = builder.show();

        if (bfShort == false){
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    try {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 5000);
        }
    }

    private void quick_note(final int p_id){
        AlertDialog.Builder	builder		= new AlertDialog.Builder(this);
        builder.setTitle("Quick Note");
        final EditText input = new EditText(this);
        builder.setView(input);

        imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        input.setText("");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                save_quick_note(p_id, input.getText().toString());
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                save_quick_note(p_id, "");

                return;
            }
        });
        builder.show();
    } //quick_note


    // An empty note removes the item from the shopping list
    private void save_quick_note(int p_id, String p_note)
        {
            if (p_note == null || p_note.length() == 0)
            {
                mDbHelper.delete_shoppinglist(p_id);
            }
            else
            {
                String vDEPOSIT = "";

                if (loc_deposit != 0.0 ){
                    vDEPOSIT = utils.fmt_money("", Double.toString(loc_deposit), false, vDECIMAL_PLACES);
                }

                mDbHelper.update_shoppinglist(loc_id, loc_ioid, loc_quantity, loc_expires, p_note, loc_price, vDEPOSIT, loc_coupon, loc_sale, "");
            }
            reQuery();
        }

    private class webSync_async extends AsyncTask<String, Void, Boolean>
    {

        String vReturnData = "";

        public webSync_async(String p_source){
        }

        @Override
        protected void onPreExecute(){
            log("in onPreExecute");
            pb.setVisibility(View.VISIBLE);
        }  //onPreExecute


        @Override
        protected Boolean doInBackground( String... params)
        {

            log("in doinbackground bfSyncRunning="+bfSyncRunning);

            if (bfSyncRunning == true) {
                return false;
            }

            bfSyncRunning = true;

            log("b4 network not available");
            if (!sutils.isNetworkAvailable(Shop.this)) {						                                                   // Check to see if network is available, but do not alert if not available
                log("network not available");
                return false;
            }

            log("b4 system not available");
            if (!sutils.isSystemAvailable(Shop.this)) {
                log("system not available");
                return false;
            }

            log("still here calling run_post");
            vReturnData = sutils.run_post(vURL, vARGS);

            if (vReturnData == null){
                vReturnData = "";
            }

            log("still here after run_post vReturnMessage="+vReturnData);

            return true;
        } //doInBackground


        @Override
        protected void onPostExecute(final Boolean success)
        {

            log("in onPostExecute");
            bfSyncRunning = false;
            pb.setVisibility(View.GONE);

            if (vReturnData.equals("Invalid Login or Password")) {
                pause(true, "", vReturnData);							  //Display invalid login or password in a dialog box
            }

        }  //onPostExecute
    }  //webSync_async

    private void sync_restore_shoplist(String p_data){

        String[] lines = p_data.split("~");
        if ( lines[0].equals("") || lines.length == 0 ){
            vReturnMessage = "No New Buddy information found!";
        }
        else
        {
            String record  = lines[0];
            String fields[] = record.split("\\|");

            String vTK_NAME = fields[0].trim();

            if (vTK_NAME.equals("Invalid Login or Password")){
                vReturnMessage = "Invalid Login or Password!";
                return;
            }

            if (vTK_NAME.length() == 0 || (vTK_NAME.length() > 20)) { return ;}

            String vN        = "From " + vTK_NAME;

            mDbHelper.dbio_delete_all("savedlist", " savl_name = "+DatabaseUtils.sqlEscapeString(vN) );

            // The mode of a record carries over to following records that do not send one
            int vModes = 0;

            for( int x=0; x<lines.length; x=x+1)
            {
                record  = lines[x];

                record = record.replace("--!--", "'");

                fields = record.split("\\|");

                if(fields.length > 18)
                {

                    int vFLG = utils.rInt(fields[1].trim());
                    if (vFLG == 0){
                        vBUDDY_LAST_CAT = fields[6].trim();										// Last cat for Confirm alert

                        if (!fields[4].trim().equals("-")){
                            vBUDDY_LAST_CAT = vBUDDY_LAST_CAT + "\n" + fields[4].trim();               // Add last name for Confirm alert
                        }
                        pause(true, "Buddy info: ", vBUDDY_LAST_CAT);
                        continue;
                    }

                    vN        = "From " + fields[0].trim();

                    if (vN.length() == 0 || (vN.length() > 20))
                    {
                        vReturnMessage = "Invalid list name retrieved: " + vN;
                        continue;
                    }

                    int vPID    = utils.rInt(fields[1].trim());

                    String vUPC = fields[2].trim();

                    String vSUPPLIER = fields[3].trim();
                    String vPRODUCT = fields[4].trim();

                    String vPHONE = fields[5].trim();

                    String vPRICE = fields[6].trim();

                    String vQTY = fields[7].trim();
                    String vCOUPON = fields[8].trim();
                    String vSALE   = fields[9].trim();
                    String vEXPIRES = fields[10].trim();

                    int vSIG = utils.rInt(fields[11].trim());

                    int vIOID   = utils.rInt(fields[15].trim());

                    String vPREFIX = fields[16].trim();
                    String vMFG    = fields[17].trim();
                    String vNOTES = fields[18].trim();

                    String vEXTRA = fields[19].trim();
                    String vTM = fields[20].trim();

                    if (fields.length > 21)
                    {
                        vModes = utils.rInt(fields[21].trim());
                    }

                    String vNAME = vSUPPLIER + " " + vPRODUCT;
                    String vLNAME;
                    String vMNAME;

                    if (vPRODUCT.length() == 0){
                        vMNAME = vSUPPLIER;
                        vLNAME = vMNAME;
                    } else if (vSUPPLIER.length() == 0){
                        vMNAME = vPRODUCT.trim();
                        vLNAME = vPRODUCT.trim();
                    }else{
                        vMNAME = vPRODUCT.trim() + ", " + vSUPPLIER;
                        vLNAME = vSUPPLIER.trim() + " " + vPRODUCT;
                    }

                    int vIO_LOC = 0;
                    int vLOC_ID = 0;

                    // Remove the item from the shopping list instead of adding it
                    if (vModes == SEND_REMOVE){
                        vLOC_ID = locate_rec(vPID, vUPC, vSUPPLIER, vPRODUCT, vPHONE);

                        if (vLOC_ID > 0)
                        {

                            vIO_LOC = find_in_cursor(vLOC_ID);

                            if (vIO_LOC > 0)
                            {
                                mDbHelper.delete_shoppinglist(vIO_LOC);
                                reQuery();
                            }

                        } //if (vLOC_ID > 0)
                        continue;
                    } //if (vModes == SEND_REMOVE)

                    vLOC_ID = mDbHelper.manage_Products(vPID, vUPC, vSUPPLIER, vPRODUCT, vPHONE, vQTY, vMNAME, vLNAME, vPRICE, vPRICE, 1,
                            0.0, vMFG, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                            "", vEXTRA, vPREFIX, vCOUPON, vSALE, vEXPIRES, vSIG, "", "X", "", "", "", "", "", "", "", "", "", "", "",
                            "", 0, "", "", "", "", "", "", "", "", "", "", "", "");

                    if (vLOC_ID > 0) {
                        mDbHelper.manage_savedlist(vN, vLOC_ID, vIOID, vPREFIX, vMFG, vEXTRA, vNOTES, vTM, vModes);

                    }else{
                        vReturnMessage = "Error loading " + vNAME +"!";
                    }
                }  			// if (fields.length > 18)
                vReturnMessage = "Buddy Shopping List ("+vTK_NAME+") loaded!";

            } 				//  for( int x=0; x<lines.length; x=x+1)

            load_saved_list(vN);
        } 			// if (lines[0].equals("") || lines.length == 0 )
    }  			//sync_restore_shoplist


    private int find_in_cursor(int p_id)
    {
        int vID = 0;

        for (int x=0; x<  my_Cursor.getCount(); x=x+1)
        {
            my_Cursor.moveToPosition(x);

            int vVAL = my_Cursor.getInt(my_Cursor.getColumnIndex("io_id"));

            if (p_id == vVAL)
            {
                vID = my_Cursor.getInt(my_Cursor.getColumnIndex("_id"));

                break;
            }
        }
        return vID;
    }

    private String vS(String p_string){
        String    res = ("");
        if( p_string != null ){ res = p_string; }

        return(res);
    }  //vS

    private class web_ck_messages_async extends AsyncTask<String, Void, Boolean>{
        String[][] v_args;
        String v_url;

        public web_ck_messages_async( String pURL, String[][] pARGS){
            v_url = pURL;
            v_args = pARGS;
        }

        @Override
        protected void onPreExecute(){
            log("in onPreExecute");
        }  //onPreExecute

        @Override
        protected Boolean doInBackground( String... params){
            String vReturnData = sutils.run_post(v_url, v_args);
            vReturnMessage = "";

            if (vReturnData != null &&  vReturnData.length() > 0){
                vReturnMessage = sutils.isMessageValid(Shop.this, vReturnData);
            }

            return false;
        } //doInBackground


        @Override
        protected void onPostExecute( final Boolean success)
        {
            log("in ckMess onPostExecute");
            if (vReturnMessage.length() > 0)
            {
                pause(true, "", vReturnMessage);
            }
        }  //onPostExecute
    } ///web_ck_messages_async

    private void run_help_dialog(String p_html)
    {
        String MyHTML = "<div style=\"color:#FFFFFF ;  \">"+utils.readData(p_html)+" </div>";

        AlertDialog.Builder	builder		= new AlertDialog.Builder(this);

        View layout = getLayoutInflater().inflate(R.layout.shop_hint,null);

        WebView  wb = (WebView)layout.findViewById(R.id.WebView);

        wb.loadData(MyHTML, "text/html", "utf-8");
        wb.setBackgroundColor(0x00000000);


        builder.setView(layout);
        builder.setPositiveButton("OK", null);

        builder.show();
    } //run_help_dialog

    public boolean onRight(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    public class DataUpdateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();

            log("in onReceive action="+action);

            if (action.equalsIgnoreCase("PASSMESS"))
            {
                vIMPORT_DATA = "";

                int v_token = extras.getInt(shop_import_service.SIS_TOKEN);

                String pMess3 = utils.vS(extras.getString("pMess3"));
                String v_data = utils.vS(extras.getString("DATA"));
                String v_count = utils.vS(extras.getString("COUNT"));

                log(" v_data="+v_data);
                log("in Shop v_token="+v_token);

                if (v_token == shop_import_service.SIS_START_WHEEL){
                    pb.setVisibility(View.VISIBLE);
                }else if (v_token == shop_import_service.SIS_STOP_WHEEL){
                    pb.setVisibility(View.GONE);
                }else if (v_token == shop_import_service.SIS_LOAD_DATA){
                    pb.setVisibility(View.VISIBLE);
                    sync_restore_shoplist(v_data);
                    pb.setVisibility(View.GONE);
                }else if (v_token == shop_import_service.SIS_MESSAGE){
                    message(v_data);
                }else if (v_token == shop_import_service.SIS_LOAD_ASK){
                    myjdb.put_prefs("pMess3",pMess3);

                    sNotify();

                    if (bfSyncRunning == false) {
                        vIMPORT_DATA = v_data;
                        import_list_alert(v_count);
                    }
                }
            }
        }
    } //DataUpdateReceiver

}
