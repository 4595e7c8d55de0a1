/*
 * Background IntentService that handles one request per intent and picks the request by the TYPE
 * extra. "901" calls findHelper.find with a URL, a upc and two database flags, and reports its
 * returnStatus. "902" passes four product strings to findHelper.xmit. "909" posts customer id,
 * name and password through findHelperGetString.run_post and passes the reply back. Each of these
 * three types ends with one broadcast on NOTIFICATION carrying RESULT and a RETURN string. A
 * missing or unknown TYPE sends nothing.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class DownloadService extends IntentService{
	/**
	 * The intent action of every result broadcast sent by publishResults.
	 */
	public static final String NOTIFICATION = "gtracker.receiver";
	public static final String TYPE = "TYPE";
	public static final String RESULT = "result";
	/**
	 * While false, logmess writes nothing.
	 */
	private boolean bfDEBUG = false;
	
	private findHelper finder = new findHelper();
	private findHelperGetString finderGetString = new findHelperGetString();
	public DownloadService() {
		super("DownloadService");
		logmess("Start Download Service");
	}	 
	 
	@Override
    protected void onHandleIntent(Intent intent) {
       	String vSERVICE = intent.getStringExtra(TYPE);
	
       	logmess("vSERVICE="+vSERVICE);
    	if (vSERVICE != null){
		if (vSERVICE.equals("901")) {
	        String vGT_URL = intent.getStringExtra("GT_URL");
	        String vupc = intent.getStringExtra("upc");
	        boolean vUSE_ADD_DB = intent.getBooleanExtra("USE_ADD_DB", false);
	        boolean vUSE_UPC_DB = intent.getBooleanExtra("USE_UPC_DB",false) ;
	        
	        logmess(vSERVICE +"\n"+vGT_URL +"\n"+vupc +"\n"+vUSE_ADD_DB+"\n"+vUSE_UPC_DB);
            finder.find(vGT_URL, vupc, vUSE_ADD_DB,vUSE_UPC_DB);
            
            // find's own return value is not used; success is read afterwards from returnStatus.
            if (finder.returnStatus()){										//if successful
            	publishResults(Activity.RESULT_OK, "");
            }else{
            	publishResults(Activity.RESULT_CANCELED, "");
            }
    	}else if (vSERVICE.equals("902")) {
	        String vbarcode = intent.getStringExtra("p_barcode");
	        String vbrand = intent.getStringExtra("p_brand");
	        String vname = intent.getStringExtra("p_name");
	        String vsize = intent.getStringExtra("v_size");
	        
	        logmess(vSERVICE +"\n"+vbarcode+"\n"+vbrand +"\n"+vname +"\n"+vsize);
            finder.xmit(vbarcode, vbrand, vname, vsize);
            // Type 902 reports RESULT_CANCELED with an empty RETURN every time, independent of
            // what xmit did.
            publishResults(Activity.RESULT_CANCELED, "");
    	}else if (vSERVICE.equals("909")) {
	        String vURL = intent.getStringExtra("url");
	        String vCustID = intent.getStringExtra("custid");
	        String vCustName = intent.getStringExtra("custname");
	        String vPassword = intent.getStringExtra("passwd");
	        
	        // Name/value pairs handed to run_post along with the target URL.
	        String[][] r_send_pairs={
	        		{"custid", vCustID}
	        		,{"custname", vCustName}
	        		,{"passwd", vPassword}};
	        
	        logmess(vSERVICE +"\n"+vURL +"\n");
	        String vReturnData = finderGetString.run_post(this,vURL,r_send_pairs);										//process send
	    	logmess("vReturnData="+vReturnData);
    	    // Success needs a non-empty reply that is not exactly the rejection text. Either way
    	    // the reply text goes back in RETURN, so the receiver can show it; an empty reply
    	    // yields RESULT_CANCELED with "".
    	    if (vReturnData.length()>0 && !(vReturnData.equals("Invalid Login or Password!"))){
	            publishResults(Activity.RESULT_OK, vReturnData);
    	    }else{
	            publishResults(Activity.RESULT_CANCELED, vReturnData);
    	    }
    	}
    }
	}

    private void publishResults(int result,String vRETURN) {
    	Intent intent = new Intent(NOTIFICATION);
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra(RESULT, result);
        intent.putExtra("RETURN", vRETURN);
        logmess("returning="+result);
        sendBroadcast(intent);
    }
    
    private void logmess(String my_message){
    	if(bfDEBUG)Log.w("ROBIN", "DownloadService: " + my_message);
    }
}
