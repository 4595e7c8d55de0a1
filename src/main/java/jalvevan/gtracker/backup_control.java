/*
 * Runs one backup, restore, catalog, shopping-list, inventory e-mail or account action chosen by
 * the run_mode extra, then finishes with RESULT_OK. Backups of products, items, recipes and menus,
 * and catalog uploads and downloads, first ask for confirmation on a zalert screen whose request
 * code equals the mode constant. onActivityResult turns a returned TRUE extra of "true" into a
 * second step that starts backup_pt2 under request PBAR. Restores, shopping lists, catalog import
 * and inventory e-mail skip the confirmation and start backup_pt2 directly, while registration and
 * password reset post the stored profile to a web service on a worker thread and show the reply.
 * The profile fields and mode extras read once in initControls are the shared state that the later
 * steps read.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class backup_control extends Activity {

    /**
     * Shared helper from myjdb.getInstance, opened in onCreate; it supplies the profile rows, the
     * record counts for the prompts and the display behind message().
     */
    private myjdb mDbHelper;
    String base_url = "";
    private TextView title;

	/**
	 * Operation code from the run_mode extra. It stays 0 when no extras arrive, and 0 makes
	 * continue_prog do nothing.
	 */
	private int run_prog = 0;
	/**
	 * Set only by load_profile, when the second profile row has more than four fields; read only
	 * for mode 6.
	 */
	private boolean BUDDY = false;

	/**
	 * Profile values copied by load_profile and posted by send_registration and reset_password.
	 */
	private String loc_custid = "";
    private String loc_passwd = "";
    private String loc_cname = "";
    private String loc_email = "";
    private String loc_zip = "";
    /**
     * Forwarded unchanged as LOAD_LIST to every shopping-list run.
     */
    private String loadList = "";

    /**
     * Catalog and display extras: vCATALOG goes to catalog upload, download and import, vCATNAME
     * appears only in the confirm prompts, and the DISPLAY and DATASET values are forwarded only
     * for modes 151 and 152.
     */
    private int vCATALOG = 0;
	private String vCATNAME = "";
	private int vCHECKED = 0;
	private String vCATEGORIES = "";
    private String vDATASET = "";

    String send_url;

    /**
     * Request code for backup_pt2 runs; onActivityResult shows their RETURN_MESS and then exits.
     */
    private static int PBAR = 10;
    private static final int INIT_PRODUCTS = 21;
    private static int NO_CONNECTION = 6;
    private static final int BK_EMAIL_INVENTORY = 30;

    /**
     * Each of these values serves both as a run_mode number and as the request code of its confirm
     * dialog, so onActivityResult can tell which second step follows a "true" answer.
     */
    private static final int BACKUP_PRODUCTS = 101;
    private static final int BACKUP_ITEMS = 102;
    private static final int BACKUP_RECIPES = 103;
    private static final int BACKUP_MENUS = 104;
    private static final int BACKUP_SCATALOG = 153;
    private static final int LOAD_SCATALOG = 252;

    private static final int REGISTER = 99;
    /**
     * Also the request code of every restore_products launch, including modes 10 and 211, so those
     * results are handled together with PBAR.
     */
    private static final int RESTORE_PRODUCTS = 201;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        cd = new ConnectionDetector(getApplicationContext());

        // The database must be open before initControls, because load_profile and the backup
        // counts read it.
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();

        initControls();
    }

    @Override 
	public void onConfigurationChanged(Configuration newConfig) {           
	    super.onConfigurationChanged(newConfig);
	}

    private void initControls() {

    	mDbHelper.true_profile();

        base_url = "www.pantry-sync.example";

        setContentView(R.layout.backup);

        title = (TextView) this.findViewById(R.id.btnTitle);
        title.setText("Backup/Restore Options");

        // getExtras returns null when the activity is started without extras; all mode fields then
        // keep their defaults and run_prog stays 0.
        Bundle b = null;

        b = getIntent().getExtras();
		if (b != null){
			run_prog = b.getInt("run_mode");
			loadList = b.getString("LOAD_LIST");
				
			vCATALOG = b.getInt("CATALOG");
			vCATNAME = b.getString("CATNAME");
			vCHECKED = b.getInt("DISPLAY_CHECKED");
			vCATEGORIES = b.getString("DISPLAY_CATEGORIES");
            vDATASET = b.getString("DATASET");
		}
		
		// This mode needs no profile. The activity finishes right after launching backup_pt2 and
		// does not wait for its result.
		if(run_prog == INIT_PRODUCTS){
			Intent prog = new Intent(backup_control.this, backup_pt2.class);
			prog.putExtra("run_what", INIT_PRODUCTS);
        	startActivityForResult(prog, PBAR);
        	exit_module();
		}
		else {
			if(run_prog == REGISTER){
				boolean have_profile = load_profile();
				if(!have_profile){
					message("Your User Profile must be built before using this function.");
					exit_module();
				}
				else {
					// Network calls run on a separate thread because Android rejects network
					// access on the main thread.
					Thread dothread = new Thread() {
			            @Override
			            public void run() {
			                // Thread.interrupted also clears the flag; a thread interrupted before
			                // it runs sends nothing.
			                if (Thread.interrupted()) {
			                    return;
			                }
			                send_registration();
			            }
			        };     
					dothread.start();
				}
			}
			else if(run_prog == 98){
				boolean have_profile = load_profile();
				if(!have_profile){
					message("Your User Profile must be built before using this function.");
					exit_module();
				}
				else {
					Thread dothread = new Thread() {
			            @Override
			            public void run() {
			                if (Thread.interrupted()) {
			                    return;
			                }
			                reset_password();
			            }
			        };     
					dothread.start();
				}
			}
			else {
	 			// Every other mode also needs a profile, then continue_prog picks the operation.
	 			boolean have_profile = load_profile();
				if(!have_profile){
					message("Your User Profile must be built before using this function.");
					exit_module();
				}
				else {
					continue_prog();
				}
			}
		}

		isInternetPresent = cd.isConnectingToInternet();
        if (!isInternetPresent) {
            Intent alert = new Intent(backup_control.this, zalert.class);
            alert.putExtra("alert_how", 3);
            alert.putExtra("alert_string", "No Network Connection");
        }
    }

    /**
     * Only positive modes are dispatched. Example: mode 12 calls backup_products, which asks
     * "Backup N Products?" under request BACKUP_PRODUCTS; on confirmation backup_products_pt2
     * sends run_what 12, not 101, because it forwards run_prog.
     */
    private void continue_prog(){
        
        if(run_prog > 0){
       	
	        if((run_prog == 6) && (!BUDDY)){
	        	message("There must be an active Buddy to use this option!");
	        	exit_module();
	        }
	        
            if(!ck_con()){
            	Intent alert = new Intent(backup_control.this, zalert.class);
				alert.putExtra("alert_how", 3);
				alert.putExtra("alert_string", "No Network Connection");
				startActivityForResult(alert, 91);
				exit_module();
            }
	        else {	        	
	        	switch (run_prog) {
                    case 12:
                        backup_products();
                        break;
                    case 13:
                        backup_items();
                        break;
                    case BACKUP_PRODUCTS:
                        backup_products();
                        break;
                    case BACKUP_ITEMS:
                        backup_items();
                        break;
                    case BACKUP_RECIPES:
                        backup_recipes();
                        break;
                    case BACKUP_MENUS:
                        backup_menus();
                        break;
                    case 10:
                        restore_products(10);
                        break;
                    case 9:
                        // backup_pt2 receives run_what 10, while run_prog holds 5 from here on.
                        run_prog = 5;
                        restore_products(10);
                        break;
                    case 11:
                        restore_items(11);
                        break;
                    case 151:
                        run_shoplist(151);
                        break;
                    case 152:
                        run_shoplist(152);
                        break;
                    case LOAD_SCATALOG:
                        load_scatalog();
                        break;
                    case BACKUP_SCATALOG:
                        backup_scatalog();
                        break;
                    case BK_EMAIL_INVENTORY:
                        email_inventory();
                        break;
                    case 352:
                        import_scatalog();
                        break;
                    case 202:
                        restore_items(run_prog);
                        break;
                    case RESTORE_PRODUCTS:
                        restore_products(run_prog);
                        break;
                    case 204:
                        restore_menus();
                        break;
                    case 203:
                        restore_recipes();
                        break;
                    case 211:
                        restore_products(run_prog);
                        break;
                    case 212:
                        restore_items(run_prog);
                        break;
                    case 251:
                        run_shoplist(251);
                        break;
                }
	        }
        }
    }

	/**
	 * The owner row from db_get_profile(true) needs more than five fields, otherwise this returns
	 * false and leaves the profile fields untouched. Fields 1, 2, 3, 5 and 8 are copied; the
	 * second call, with false, only decides BUDDY.
	 */
	private boolean load_profile(){
    	
    	String spullf[] = mDbHelper.db_get_profile(true);

		boolean do_reset = false ;

		if(spullf.length > 5)
			do_reset = true;
		else
			return false;

		loc_custid = spullf[1];
		loc_passwd = spullf[2];
		loc_cname = spullf[3];
		loc_email = spullf[5];
		loc_zip = spullf[8];

		spullf = mDbHelper.db_get_profile(false);
		
		if(spullf.length > 4)
			BUDDY = true;
		 
	    return do_reset;
    }
    	
    /**
     * The count of the products table, read with an empty filter, is used only in the prompt, e.g.
     * 42 rows gives "Backup 42 Products?". The answer arrives in onActivityResult under
     * BACKUP_PRODUCTS.
     */
    private void backup_products(){

        int record_cnt;
		record_cnt = mDbHelper.dbio_count("products","");
    	
    	Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 2);
		alert.putExtra("alert_string", "Backup " + record_cnt + " Products?");
		startActivityForResult(alert, BACKUP_PRODUCTS);
    }

    /**
     * Reached only after a "true" confirmation; the result comes back under PBAR.
     */
    private void backup_products_pt2(){

    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
    	startActivityForResult(prog, PBAR);
    }
    
	private void backup_items(){

        int record_cnt;
		record_cnt = mDbHelper.dbio_count("items","");
		   	
		Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 2);
		alert.putExtra("alert_string", "Backup " + record_cnt + " Items?");
		startActivityForResult(alert, BACKUP_ITEMS);
    }
    
    private void backup_items_pt2(){

    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
    	startActivityForResult(prog, PBAR);
    }
    
    /**
     * vCATNAME is only shown here; the upload itself is keyed by vCATALOG in backup_scatalog_pt2.
     */
    private void backup_scatalog(){
    	
	   	Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 2);
		alert.putExtra("alert_string", "Upload Specialty catalog " + vCATNAME + "?");
		startActivityForResult(alert, BACKUP_SCATALOG);
    }
    
    private void backup_scatalog_pt2(){

    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
		prog.putExtra("CATALOG", vCATALOG);
    	startActivityForResult(prog, PBAR);
    }
    
    private void load_scatalog(){
	   	
    	Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 2);
		alert.putExtra("alert_string", "Download Specialty catalog " + vCATNAME + "?");
		startActivityForResult(alert, LOAD_SCATALOG);
    }
    
    private void load_scatalog_pt2(){

    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
		prog.putExtra("CATALOG", vCATALOG);
    	startActivityForResult(prog, PBAR);
    }
    
    /**
     * Unlike upload and download, import starts backup_pt2 with no confirmation step.
     */
    private void import_scatalog(){

    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
		prog.putExtra("CATALOG", vCATALOG);
    	startActivityForResult(prog, PBAR);
    }
    
    /**
     * The request code is RESTORE_PRODUCTS whatever value of which is passed; only run_what
     * carries the mode.
     */
    private void restore_products(int which){

    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", which);
    	startActivityForResult(prog, RESTORE_PRODUCTS);
    }
    
	private void restore_items(int which){
   
    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", which);
    	startActivityForResult(prog, PBAR);
    }
    
    /**
     * Example: mode 251 gets only run_what and LOAD_LIST, while 151 and 152 also get the display
     * settings and dataset.
     */
    private void run_shoplist(int which){

    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", which);
		prog.putExtra("LOAD_LIST", loadList);
	
		if(which == 151 || which == 152){
			prog.putExtra("DISPLAY_CHECKED", vCHECKED);
			prog.putExtra("DISPLAY_CATEGORIES", vCATEGORIES);
            prog.putExtra("DATASET", vDATASET);
        }
    	startActivityForResult(prog, PBAR);
    }

    /**
     * Counts rows of table rcph for the prompt, the same way backup_products does for products.
     */
    private void backup_recipes(){
      	
        int record_cnt;
		record_cnt = mDbHelper.dbio_count("rcph","");
	
		Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 2);
		alert.putExtra("alert_string", "Backup " + record_cnt + " Recipes?");
		startActivityForResult(alert, BACKUP_RECIPES);
    }

    private void backup_recipes_pt2(){
    	
    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
    	startActivityForResult(prog, PBAR);
    }

    private void restore_recipes(){
    	
    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
    	startActivityForResult(prog, PBAR);
    }

    /**
     * Counts rows of table wmm for the prompt.
     */
    private void backup_menus(){

        int record_cnt;
		record_cnt = mDbHelper.dbio_count("wmm","");

		Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 2);
		alert.putExtra("alert_string", "Backup " + record_cnt + " Menus?");
		startActivityForResult(alert, BACKUP_MENUS);
    }

    private void backup_menus_pt2(){

    	message("In backup_menus_pt2");
    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
    	startActivityForResult(prog, PBAR);
    }

    private void restore_menus(){
    	
    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		prog.putExtra("run_what", run_prog);
		startActivityForResult(prog, PBAR);
    }
    
    private void email_inventory(){
    	
    	Intent prog = new Intent(backup_control.this, backup_pt2.class);
		// Passing the constant matches run_prog, because continue_prog reaches this method only
		// when run_prog equals BK_EMAIL_INVENTORY.
		prog.putExtra("run_what", BK_EMAIL_INVENTORY);
		startActivityForResult(prog, PBAR);
    }
    
    /**
     * Posts the five profile fields as a UTF-8 form to register.php and shows the reply text in a
     * zalert started under REGISTER; that result only closes this activity.
     */
    private void send_registration(){
    	HttpClient httpclient = new DefaultHttpClient();
		send_url = "https://" + base_url + "/register.php";

        HttpPost httppost = new HttpPost(send_url);  

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
        nameValuePairs.add(new BasicNameValuePair("custid", loc_custid));
    	nameValuePairs.add(new BasicNameValuePair("custname", loc_cname));
    	nameValuePairs.add(new BasicNameValuePair("passwd", loc_passwd));
    	nameValuePairs.add(new BasicNameValuePair("email", loc_email));
    	nameValuePairs.add(new BasicNameValuePair("zip", loc_zip));

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		} catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();  
        }
           
		// fetched stays null when the request throws; an IOException also shows the error message
		// through exception_mess before the alert opens.
		String fetched = null;
		try {  
            HttpResponse response = httpclient.execute(httppost);  
            InputStream is = response.getEntity().getContent();    

            fetched = generateString(is);  
        } catch (ClientProtocolException e) {
            e.printStackTrace();  
        } catch (IOException e) {
            exception_mess();
            e.printStackTrace();  
        }  
		
		Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 3);
		alert.putExtra("alert_string", fetched);
		startActivityForResult(alert, REGISTER);
		
    }
	
	/**
	 * Runs on a worker thread. The connect timeout is 1000 ms and the read timeout is 500 ms, so a
	 * slow server falls through to the fallback text. Both values go in the posted form, not in
	 * the address.
	 */
	private void reset_password(){
		
		String fetched = null;
		String url = "https://" + base_url + "/GT_passwd_change.php";
		
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("custid", loc_custid));
			nameValuePairs.add(new BasicNameValuePair("newpass", loc_passwd));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The timeouts are set on the client's HttpParams: 1000 ms to connect and 500 ms of
			// socket inactivity while reading.
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 1000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 500;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(httpPost);
			InputStream is = response.getEntity().getContent();
			fetched = generateString(is);
		} catch (ClientProtocolException e) {
			e.printStackTrace();  
		} catch (IOException e) {
			e.printStackTrace();  
		} catch (Exception e){
		}
		
		// Any failure caught above leaves fetched null, so the user sees this fallback text
		// instead of a server reply.
		if(fetched == null)
			fetched = "Unable to access web database, please try later!";
		
		Intent alert = new Intent(backup_control.this, zalert.class);
		alert.putExtra("alert_how", 3);
		alert.putExtra("alert_string", fetched);
		startActivityForResult(alert, REGISTER);
	}
	
	/**
	 * readLine drops line terminators, so lines are joined with nothing between them: a reply of
	 * "OK" then "Done" becomes "OKDone". The stream is closed even after a read error, and
	 * whatever was read up to that point is returned.
	 */
	public String generateString(InputStream stream) {
		  InputStreamReader reader = new InputStreamReader(stream);  
		  BufferedReader buffer = new BufferedReader(reader);  
		  StringBuilder sb = new StringBuilder();  
		  
		  try {  
		      String cur;  
		      while ((cur = buffer.readLine()) != null) {  
		          sb.append(cur);
		      }  
		  } catch (IOException e) {  
		      e.printStackTrace();  
		  }  
		  
		  try {  
		      stream.close();  
		  } catch (IOException e) {  
		      e.printStackTrace();  
		  }  
		  
		  return sb.toString();  
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Defaults to "false" so that a missing Intent, Bundle or TRUE extra counts as a declined
        // confirmation.
        String retn_val = "false";
		
		Bundle b = null;
		// data is null when the started screen finishes without a result Intent; the catch keeps
		// that from throwing.
		try{
			b = data.getExtras();
		}
		catch(Exception e){ }
        
		if(b != null){
			try{
				retn_val = b.getString("TRUE");
			}
			catch(Exception e){
			}
		}
		
		if(retn_val == null)
			retn_val = "false";

		// A resultCode of -1 is Activity.RESULT_OK; it clears run_prog and the activity stays
		// open, any other result exits.
		if(requestCode == NO_CONNECTION){
			if(resultCode == -1){
	    		run_prog = 0;
	    	}
			else
				exit_module();
		}
		else if(requestCode == BACKUP_PRODUCTS){
        	// Only the exact string "true" continues; any other value, including null mapped to
        	// "false", ends the activity.
        	if(retn_val.equals("true"))
        		backup_products_pt2();
        	else
        		exit_module();
		}
        else if(requestCode == BACKUP_ITEMS){
        	if(retn_val.equals("true"))
        		backup_items_pt2();
        	else
        		exit_module();
		}
        else if(requestCode == BACKUP_RECIPES){
        	if(retn_val.equals("true"))
        		backup_recipes_pt2();
        	else
        		exit_module();
		}
        else if(requestCode == BACKUP_MENUS){
        	if(retn_val.equals("true"))
        		backup_menus_pt2();
        	else
        		exit_module();
		}
        else if(requestCode == BACKUP_SCATALOG){
        	if(retn_val.equals("true"))
        		backup_scatalog_pt2();
        	else
        		exit_module();
		}
        else if(requestCode == LOAD_SCATALOG){
        	if(retn_val.equals("true"))
        		load_scatalog_pt2();
        	else
        		exit_module();
		}
        
		else if(requestCode == PBAR || requestCode == RESTORE_PRODUCTS){
        	if(b != null){
        		retn_val = b.getString("RETURN_MESS");
        		if(retn_val == null)
            		retn_val = "false";
			}
        	if(retn_val.length() > 0){
        		message(retn_val);		
        	}
        	exit_module();
		}		
		else if(requestCode == REGISTER){
			exit_module();
		}
	}
	
	/**
	 * Every user message goes through the database helper's display rather than a view in this
	 * activity.
	 */
	private void message(String mess){
		mDbHelper.message(mess);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back ends the activity through exit_module. Returning false for every key reports it as
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	exit_module();
        }
        return false;
    }

	private void exception_mess(){
		
		message("Unable to access web database, please try later!");	
	}
	
	/**
	 * The caller always receives RESULT_OK with an empty extras Bundle, whether the operation ran,
	 * was declined or failed, so it cannot tell these cases apart from the result.
	 */
	public void exit_module(){
		Bundle bun = new Bundle();
	    Intent mIntent = new Intent();
	    mIntent.putExtras(bun);
	    setResult(RESULT_OK, mIntent);
	    finish();	
	}
	
	private boolean ck_con() {
        // connection check is disabled, always treated as connected
        return true;
    }

    public void onItemSelected() {
    }

    public void onNothingSelected() {
    }

}
