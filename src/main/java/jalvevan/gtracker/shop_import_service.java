/*
 * Polls a remote script over HTTP for a shop list and passes the reply on as a broadcast with the
 * "PASSMESS" action. onStart reads the login fields, poll interval and mode from the intent
 * extras, then start_service polls once right away and, for an interval above one second,
 * schedules updateTask to keep polling. Each poll checks connectivity and then starts a
 * webSync_async task, which POSTs the fields on a worker thread; its onPostExecute broadcasts the
 * reply. The reply passes through the websiteData field, and RUNHOW is stamped on every broadcast.
 */
package jalvevan.gtracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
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
import org.apache.http.protocol.HTTP;

public class shop_import_service extends Service {
  /**
   * Static, so it is shared by every instance in the process; it stops a second timer from
   * starting until onDestroy clears it.
   */
  public static boolean bfIsRunning = false;
  private boolean bfDEBUG = false;
  /**
   * Sent as the HOW extra on every broadcast; send_data_toShop sends nothing while it is 0, which
   * happens when onStart found no HOW extra and after onDestroy.
   */
  private int RUNHOW = SIS_NORMAL;
  public static int SIS_NORMAL    = 1;
  public static int SIS_SHARE     = 2;
  public static int SIS_MESSAGE   = 3;
  public static int SIS_LOAD_DATA = 4;
  public static int SIS_LOAD_ASK  = 5;
  
  
  public static String SIS_SERVICE = "PASSMESS";
  public static String SIS_TOKEN   = "TOKEN";
  public static String SIS_HOW   = "HOW";  
  /**
   * Values for the TOKEN extra; SIS_LOAD_DATA (4) uses the same key, so a receiver tells the three
   * messages apart by that value.
   */
  public static int SIS_START_WHEEL = 1;
  public static int SIS_STOP_WHEEL = 2;
  
  private int wait_time = 15;
  private Timer timer;
	
  ConnectivityManager connectivityManager; 
  String URL; //The URL of the poll script
  int loc_time = 0;  
  String loc_custid = "";
  String loc_passwd = "";
  String loc_cname  = "" ; 
  String loc_fcustid = "";
  String loc_fname   = "";
  /**
   * Written by doInBackground on a worker thread and read by onPostExecute on the main thread
   * after that task finishes.
   */
  String websiteData = ""; // the web output
	
  public shop_import_service() {
    URL = "https://www.listsync.example/dbpoll_pullshop3_new.php";
  }
	
 
 
  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }
 
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    Bundle extras = null;
    log("in onStart");
    // If getExtras throws, the error is swallowed and extras stays null, so only "extras null" is
    // logged and no poll starts.
    try { extras = intent.getExtras(); } catch (Exception e) {}
    if (extras !=null) {
      // getInt gives 0 for a missing key, so an intent without TIMER leaves wait_time at 0 and the
      // early return below skips polling.
      loc_time   = extras.getInt("TIMER");
      loc_custid = extras.getString("CUSTID");
      loc_passwd = extras.getString("PASSWD");
      loc_cname  = extras.getString("CNAME") ; 
      loc_fcustid = extras.getString("BUD_CUSTID");
      loc_fname   = extras.getString("BUD_ALIAS");
      bfDEBUG     = extras.getBoolean("DEBUG");
      RUNHOW = extras.getInt(SIS_HOW);
      
      if (bfDEBUG) {
        log("loc_time   =" + loc_time);
        log("loc_custid =" + loc_custid);
        // The password is logged only as "****" or an empty string, never as its value.
        log("loc_passwd =" + (loc_passwd == null || loc_passwd.length() == 0 ? "" : "****"));
        log("loc_cname  =" + loc_cname);
        log("loc_fcustid=" + loc_fcustid);
        log("loc_fname  =" + loc_fname);
      }
     //set the class wait_time varaible
      wait_time = loc_time; //save for use in timer task
     
      //Don't start the service unless they want it to poll
      if (wait_time < 1) {
        log("exit start service wait_time < 1");
        return;
      }
      
      start_service();
    } else 
      log("extras null");
  }
	
  /**
   * Only the first call while bfIsRunning is false polls and, for intervals above 1, starts the
   * timer; later calls just log.
   */
  public void start_service() {
    if (bfIsRunning) 
      log("Service already running!");
    else {
      log("start_service wait=" + loc_time);
      // poll now so we don't have to wait for the first timer run
        poll_shoplist();
      // a wait of 1 means a single poll without the timer
      if (loc_time == 1) return;
      // Start the timer task - first run after one second, then every (loc_time) seconds
      timer = new Timer("GTracker Timer");
      // With loc_time 30 the task first runs after 1000 ms and then every 30000 ms, so with the
      // immediate poll above, two polls happen within about one second.
      timer.schedule(updateTask, 1000L, loc_time * 1000L);
      bfIsRunning = true;
    }
  }
	
  // the task to do
  private TimerTask updateTask = new TimerTask() {
    @Override
    public void run() { 
      log("Timer task running");
      startstop_wheel(true); // let shop know that we are getting the data
      poll_shoplist();
      startstop_wheel(false); // let shop know that we are done
      log("after calling poll_shoplist wait_time=" + wait_time);
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    log("Stopping Service bfIsRunning=" + bfIsRunning);
    // For a single poll (loc_time 1) bfIsRunning stays false, so there is no timer here to cancel.
    if (bfIsRunning) {
      if (timer != null) {
    	  startstop_wheel(false); // let shop know that we are done
    	  timer.cancel();
    	  timer = null;	
    	  RUNHOW = 0;
      }
    }
    bfIsRunning = false;
  }
	
  /**
   * check_import returns "" both when offline and after starting the async task, so the reply is
   * broadcast from onPostExecute rather than from here.
   */
  private void poll_shoplist() {
    log("poll_shoplist");
    String p_data = "";
    //do a call to see if anything is in shoplist
    p_data = check_import();
    
    if (p_data.length() > 0) {
      //pass the data on to the shop
      send_data_toShop(p_data);
    }
  }
  
  /**
   * Nothing here checks for empty data, so an empty reply from onPostExecute is still broadcast
   * with the LOAD_DATA token.
   */
  private void send_data_toShop(String p_data) {
	  
    if (RUNHOW > 0) {
      log("sending p_data=" + p_data);
      Intent intnt = new Intent(SIS_SERVICE);
      intnt.putExtra(SIS_TOKEN,SIS_LOAD_DATA);
      intnt.putExtra("DATA", p_data);
      intnt.putExtra(SIS_HOW, RUNHOW);
      
      sendBroadcast(intnt);
    }
  }
  
  /**
   * Start and stop messages differ only in the TOKEN value; both carry the current RUNHOW.
   */
  private void startstop_wheel(boolean pbStart) {
    //tell the shop to start or stop the wheel
    Intent intnt = new Intent(SIS_SERVICE);
    intnt.putExtra(SIS_HOW, RUNHOW);	  
    if (pbStart) {
      intnt.putExtra(SIS_TOKEN,SIS_START_WHEEL);
      log("sending start wheel");
      sendBroadcast(intnt);
    }
    else {
      intnt.putExtra(SIS_TOKEN,SIS_STOP_WHEEL);
      log("sending  stop wheel");
      sendBroadcast(intnt);
    }
  }
  
  private String check_import() {
    String ret_val = "";
    
    // With no active, connected network, no request is made and nothing is broadcast for this
    // poll.
    if (!isNetworkAvailable()) return ret_val; // we can't go on...
    
    //we have to do a networking so lets thread it and let it run as it will!
	new webSync_async("notused").execute();
    return ret_val;
    
  }
  
  /**
   * readLine drops line breaks, so a body of "a\nb" comes back as "ab"; on a read error the text
   * read so far is returned, and the stream is closed in both cases.
   */
  public String generateString(InputStream stream) {
    InputStreamReader reader = new InputStreamReader(stream);
    BufferedReader buffer = new BufferedReader(reader);
    String line = "";
    StringBuilder stringBuilder = new StringBuilder();
    try {
      while ((line = buffer.readLine()) != null) {
        stringBuilder.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return stringBuilder.toString();
  }


  private class webSync_async extends AsyncTask<String, Void, Boolean> {
	/**
	 * The constructor argument is ignored; everything the request needs comes from the outer
	 * service's fields.
	 */
	public webSync_async(String p_string) {
		
	}
   
    @Override
	        protected void onPreExecute() {
	    	  log("in onPreExecute");
        // can call UI element here.
    }
 
    @Override
    protected Boolean doInBackground(String... params) {
    	log("in check_import p_url=" + URL);
        DefaultHttpClient httpClient = new DefaultHttpClient();
 
        // Builds a form POST with the four login and sender fields, encoded as UTF-8.
        HttpPost httpPost = new HttpPost(URL);
 
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("custid", loc_custid));
        nameValuePair.add(new BasicNameValuePair("passwd", loc_passwd));
        nameValuePair.add(new BasicNameValuePair("fromcust",loc_fcustid));
        nameValuePair.add(new BasicNameValuePair("fromname",loc_fname));
 
        // Encoding the request
        try {
        	log("in check_import try 1");
			// If this throws, the POST is sent with no form body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			log("in check_import catch 1");
			e1.printStackTrace();
		}
         
        // Cleared before the request, so any failure below leaves an empty reply rather than the
        // previous one.
        websiteData = "";
        try {
        	log("in check_import try 2");
            HttpResponse response = httpClient.execute(httpPost);
             
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                websiteData = generateString(instream);
                 
        } catch (ClientProtocolException e) {
        	log("in check_import exception 1");
            e.printStackTrace();
        } catch (Exception ee) {
        	log("in check_import exception 2");
        	ee.printStackTrace();
        }
        if (websiteData == null) websiteData = "";
        return true;
        
    }
 
    /**
     * Runs on the main thread once doInBackground has returned, so websiteData holds this
     * request's result.
     */
    @Override
	        protected void onPostExecute(Boolean result) {
        // can call UI element here.
    	send_data_toShop(websiteData);
    	log("in onPostExecute");
    	log("webSiteData=" + websiteData);
        
    }
 
	}
	
  public boolean isNetworkAvailable() {
    boolean ret_val = false;
    try {
      // The manager is stored in the field on each call; any exception, including a missing
      // service, counts as offline.
      connectivityManager 
      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
      if (networkInfo != null 
          && networkInfo.isAvailable() 
          && networkInfo.isConnected()) {
        ret_val =  true;
      } else { 
        ret_val = false;
      }
    } catch (Exception e) {
      log("connectivity..." + e.toString());
      ret_val = false;
    }
    return ret_val;
  }
  
  public boolean isOnline() {
    log("in isOnLine url=" + "http://www.listsync.example");
    boolean ret_val = false;
    try {
      java.net.URL my_url = new java.net.URL("http://www.listsync.example");
      // Opens a connection on the calling thread with a 3000 ms connect timeout; only a 200
      // response returns true, and any IOException returns false.
      HttpURLConnection con = (HttpURLConnection) my_url.openConnection();
      con.setConnectTimeout(3000);
      con.connect();
      int response_code = con.getResponseCode();
      
      if (response_code == HttpURLConnection.HTTP_OK) {
        ret_val = true;
        log("exit isOnline true");
        return ret_val;
      }
    }   
    catch (IOException e) {
    }
    
    log("exit isOnLine false");
    return ret_val;
  }
  
  private void log(String p_message) {
		
    // Messages logged before onStart sets bfDEBUG are dropped, because the flag starts out false.
    if (bfDEBUG)
      Log.w("DEVLOG","shopImportService: " + p_message);
  }
  
  private void exception_mess() {
  }
}
