/*
 * Runs as a background Android service that polls a web endpoint for a count of pending import
 * items and broadcasts an alert when that count changes. onStart reads credentials, a buddy id and
 * alias, and a timer code from the intent extras, maps the code to seconds through get_timer and
 * calls start_service. start_service schedules one immediate poll and, unless the interval is 1, a
 * repeating one. Each poll posts form fields over HTTPS through check_import and passes any
 * non-empty reply other than "0" to notify_user, which remembers the last count in vLAST_QUANTITY.
 * The static bfIsRunning flag links start_service, poll_shoplist and onDestroy.
 */
package jalvevan.gtracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class importService extends Service 
{	
	private boolean bfDEBUG = false;
	/**
	 * Static, so it holds across instances of this service in the process; it is set only when the
	 * repeating task is scheduled, and start_service checks it to avoid a second timer.
	 */
	public static boolean bfIsRunning = false;
	
	private int 	wait_time  = 15;	// poll interval in seconds
	String 			loc_custid = "";	// get cust_id from intent
	String 			loc_passwd = "";	// get passwd from intent
	String 			loc_cname  = "";	// get cname  from intent
	String 			bud_custid = "";
	String 			bud_alias  = "";
	
	private int 	loc_time = 0;		// get  TIMER from intent
	/**
	 * Starts at "0", so the first nonzero count always differs from it and triggers a broadcast.
	 */
	private String 	vLAST_QUANTITY = "0";
	
	private Timer   timer;
	NetworkInfo mobileInfo;
	NetworkInfo wifiInfo;
	ConnectivityManager connectivityManager;
	
	public IBinder onBind(Intent intent) 
    {
		return null;
    } 
	 
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		Bundle extras = null;
		
		log("in onStart");			
		// A null intent throws here and the exception is swallowed, so extras stays null and the
		// service only logs.
		try
		{
			extras = intent.getExtras();		
		}
		catch (Exception e)
		{
		}
	
		if(extras!=null)
		{
			log("extras not null ");
						
			// getInt returns 0 when TIMER is absent, which get_timer maps to 0 and which stops
			// startup below.
			loc_time = extras.getInt("TIMER");
					
			loc_custid = extras.getString("CUSTID");
			loc_passwd = extras.getString("PASSWD");
			loc_cname  = extras.getString("CNAME");
			
	        bud_custid = extras.getString("BUD_CUSTID");
	        bud_alias  = extras.getString("BUD_ALIAS");
					
			log("loc_time ="+loc_time);
			log("loc_custid="+loc_custid);
			log("loc_passwd=****");
			log("loc_cname ="+loc_cname);
			
			log("bud_custid="+bud_custid);
			log("bud_alias =" +bud_alias);
			
			log("url       ="+"dbpoll_pollshop.php");
			
    		// For example, TIMER 3 gives 60 seconds, while TIMER 0 gives 0, so nothing is
    		// scheduled.
    		wait_time = get_timer(loc_time);
    		if (wait_time < 1) 
			{
				log("exit start service wait_time < 1");
    			return;
    		}
    		else
    			start_service(wait_time);
		}
		else
			log("extras null");
	}

    public void start_service(int wait_time)
    {
    	// Only a repeating schedule sets the flag, so a single-poll start (wait 1) can be started
    	// again.
    	if (bfIsRunning) 
        {
            log("Service already running!");
            return;
        }
        log("start_service wait="+wait_time);
        
        timer = new Timer("GTracker Timer");
        // Polls once right away on the timer thread, before any periodic run.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                poll_shoplist();
            }
        }, 0);

    	// a wait time of 1 means poll once only
    	if (wait_time != 1)
    	{
    		// The first repeat comes after one second, then every wait_time seconds; with 30 the
    		// polls run at 0 s, 1 s, 31 s, 61 s and so on.
    		timer.schedule(updateTask, 1000, wait_time * 1000);
    		bfIsRunning = true;
    	}
	}
    
    public void onDestroy() 
    {
        super.onDestroy();
        log("Stopping Service bfIsRunning="+bfIsRunning);
        // The timer is cancelled only when a repeating schedule was set up, and the flag is then
        // cleared so a later start can schedule again.
        if (bfIsRunning) // stop the timer
        {
	        if (timer!=null) 
	        {
	        	timer.cancel();
	        	timer = null;
	        }
        }
        bfIsRunning = false;
    }

    /**
     * Runs on the timer thread, so poll_shoplist and its network call stay off the main thread.
     */
    private TimerTask updateTask = new TimerTask() 
    {
        public void run() 
        {
        	log("Timer task running");
        	
        	poll_shoplist();
        	log("after calling poll_shoplist wait_time="+wait_time);
        }
    };

    /**
     * Always returns false. When wait_time is 1 and the flag is set, the first nonzero count also
     * cancels the timer.
     */
    private boolean poll_shoplist()
    {
		String websiteData = null;
		String p_cnt = "";
		
		websiteData = check_import(loc_custid, loc_passwd,loc_cname,bud_custid,bud_alias, "dbpoll_pollshop.php");
		if (websiteData != null && websiteData.length() != 0 && !websiteData.equals("0"))
		{
			p_cnt = websiteData;
			notify_user(p_cnt);	
			log("in poll_shoplist count="+p_cnt);
			
    		if ((wait_time == 1) && bfIsRunning)				
			{
    			log("exit start service");
				bfIsRunning = false;
				timer.cancel();
				timer = null;
				
				return false;
			}
		}
		else
			return false;
		
		return false;
	}
    
    /**
     * Maps a menu index to seconds: 0 is off, 1 is a single poll, and 2 to 6 run from 30 seconds
     * up to 10 minutes. Any other value is returned unchanged as seconds, so 45 gives 45.
     */
    public int get_timer(int ttimer)
    {
    	int i = ttimer;

    	
		log("loc_time="+ttimer);
		
		if      (ttimer == 0) {i = 0;}    //  "0 OFF"
		else if (ttimer == 1) {i = 1;}    //  "1 sec"
		else if (ttimer == 2) {i = 30;}    //  "30 sec"
		else if (ttimer == 3) {i = 60;}    //  "1 min"
		else if (ttimer == 4) {i = 2*60;}    // "2 min"
		else if (ttimer == 5) {i = 5*60;}    // "5 min"
		else if (ttimer == 6) {i = 10*60;}    //"10 min"
		

		log("exit get_timer i="+ttimer);
		return i;
    }
    
	private void notify_user(String p_cnt)
	{
		
		log("in notify_user p_cnt="+p_cnt);
		Intent mess3 = null;
		// The message is built before p_cnt is normalized, so it shows the server text as
		// received.
		String pMess3 = 	"New import list is available: " + p_cnt + " Item(s)!";
		// rDouble returns -1 for unparsable text, so a reply such as "abc" becomes -1.0, then "0",
		// and is dropped; negative counts are dropped the same way.
		if (p_cnt == null || rDouble(p_cnt) < 0.) 
			p_cnt = "0";
		if (p_cnt.equals("0"))
			return;
		
		// This compares strings, not numbers, so "3" and "3.0" count as different and both
		// broadcast.
		if (!p_cnt.equals(vLAST_QUANTITY))
		{
			mess3 = new Intent("PASSMESS");
			mess3.putExtra("DATA", "ALERT");
			mess3.putExtra("pMess3", pMess3);
			mess3.putExtra("COUNT", p_cnt);
			sendBroadcast(mess3);
		}
		vLAST_QUANTITY = p_cnt;
	}
	
	private String  check_import(String custid, String passwd, String cname, String bud_cust, String bud_alias, String url_name) 
	{
		String 		websiteData = null;	
		
		// Without an active connected network the method returns null, which poll_shoplist treats
		// like a "0" reply.
		if (isNetworkAvailable()) 
		{		
			DefaultHttpClient 	httpClient = new DefaultHttpClient();			
			String url = "https://www.listsync.example/" + url_name;
			HttpPost 	httpPost;
			httpPost = 	new HttpPost(url);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("custid", custid));
			nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
			nameValuePairs.add(new BasicNameValuePair("fromcust", bud_cust));
			nameValuePairs.add(new BasicNameValuePair("fromname", bud_alias));
					
			try 
			{
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			catch (UnsupportedEncodingException e1) 
			{
				e1.printStackTrace();
			}
			
			try
			{
				// The body is read whatever the HTTP status is, and any exception leaves
				// websiteData null.
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				InputStream in = entity.getContent();
				
				websiteData = generateString(in);
			}
		
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			}
		
			catch (Exception e) 
			{
			}
		}
		log("websiteData="+websiteData);
		return websiteData;
	}

	/**
	 * Lines are joined without separators, so a reply of "3\n" reads as "3". The stream is closed
	 * whether or not reading failed.
	 */
	public String generateString(InputStream stream) 
	{
	 
	     InputStreamReader reader = new InputStreamReader(stream);
	     BufferedReader buffer = new BufferedReader(reader);
	     StringBuilder sb = new StringBuilder();
	 
	     try
	     {
	         String cur;              
	         while ((cur = buffer.readLine()) != null) 
	         {
	             sb.append(cur);
	         }
	     } catch (IOException e) {e.printStackTrace();}
	 
	     try {stream.close();} catch (IOException e) {e.printStackTrace();}
	 
	     return sb.toString();
	 }
	
	/**
	 * Null or empty text yields 0, and unparsable text yields -1, which callers read as unknown.
	 */
	public double rDouble(String sval)
	{
		if      (sval == null || sval.length() == 0) {sval = "0";}
		Double vreturn = -1.; // unknown
		try
        {
	        vreturn = Double.parseDouble(sval);
        }
	    catch(NumberFormatException nfe)
        {
	    	// not a valid string
        }
		return vreturn;
	}
	
	/**
	 * Writes at warning level only when bfDEBUG is true.
	 */
	private void log(String message)
	{
		if (bfDEBUG)
			Log.w("APPLOG" , "importService: " + message);
	}
	
	/**
	 * Also stores the manager in the connectivityManager field, and any exception counts as no
	 * connection.
	 */
	public boolean isNetworkAvailable() 
    {
		boolean vbHASCONNECTION = false;
		try
		{
			connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		
			vbHASCONNECTION = (activeNetwork != null) && activeNetwork.isAvailable() && activeNetwork.isConnected();
		}
		catch (Exception e)
		{
			vbHASCONNECTION = false;
		}
		return vbHASCONNECTION;
    }
	
	/**
	 * Opens a plain HTTP connection with a 3-second connect timeout and counts only status 200 as
	 * online, so a redirect or any other code gives false.
	 */
	public boolean isOnline() 
	{
		final String ONLINE_CHECK_URL = "http://www.listsync.example";
        String myURL = ONLINE_CHECK_URL;
        log("in isOnLine url="+myURL);
		
		try 
        {
            HttpURLConnection urlc = (HttpURLConnection)(new URL(myURL).openConnection());
            urlc.setConnectTimeout(3000); // Timeout is in milliseconds
            urlc.connect();
            
            if (urlc.getResponseCode() == 200) 
            {
            	log("exit isOnline true");
                return (true);
            }
            else
            {
            	log("exit isOnLine false");
            	return false;
            }
        } 
        catch (IOException e) 
        {
        	log("exit isOnLine false");
        	return (false);
        }
	}
   
} // end class importService
