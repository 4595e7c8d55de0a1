package jalvevan.gtracker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class findHelperGetString
{
	private Context  mCtx           = null;
	/**
	 * Body of the last successful find; find does not clear it on entry, so after a failure it
	 * still holds the earlier body.
	 */
	public  String   loc_string     = "";
	public  String   error_message  = "";
	public  String   loc_gt_id      = "";
	/**
	 * Raw result of the last run_get made through find; may be null.
	 */
	private String   getData;
	String           vReturnData  = "";
	private Date     vSTARTDATE;
	
	public String getData()
	{
		return loc_string;
	}
	public String getError()
	{
		return error_message;
	}
	public void setContext ( Context l_ctx )
	{
		mCtx = l_ctx;
	}
    /**
     * Returns false only when run_get gives null. run_get then holds "Error accessing web
     * database...", so the equality test fails and error_message ends as "Null response!". An
     * empty body is not null, so find returns true with loc_string set to "".
     */
    public  boolean find( String use_url )
    {
    	boolean	ret_value   = true;
    	String  url_dest    = "";
    	
    	null_return_variables();
    	
	    // use_url carries host, path and query without a scheme, e.g. "host/page.php?id=1".
	    url_dest = "http://" + use_url;
	    getData = run_get(url_dest);

		if ( getData == null )
		{
			if ( error_message.equals("Unable to access web database, please try later!"))
			{
				ret_value = false;
			} else
			{
				error_message = "Null response!";
				ret_value = false;
			}
		} else
	   {
			loc_string = getData;
			ret_value  = true;
	   }
		return ( ret_value );
    }      	
    
    /**
     * Returns the body, or null when any exception occurs; a null or empty body also sets
     * error_message.
     */
    public String run_get( String p_url )
	{ 
		String our_url    = "";
		String websiteData= null;
		URI    uri        = null;
		
		try
		{
			// Spaces become '+' because the URI constructor rejects unencoded spaces; other
			// illegal characters still fail there and reach the generic catch.
			our_url = p_url.replace(' ','+');
			uri           = new URI(our_url);
			HttpGet httpGet    = new HttpGet(uri);
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout is 3 s and read timeout 5 s.
			int timeoutConnection   = 3000;
			int timeoutSocket       = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		    HttpResponse resp = httpClient.execute(httpGet);
			HttpEntity e      = resp.getEntity();
		               
            InputStream content = e.getContent();
            websiteData = generateString(content);
            
		
		} catch (ClientProtocolException e) 
		{
			error_message = "Client Protocal Exception!";
			e.printStackTrace();
		} catch (IOException e)
		{
			error_message = "Client IO Exception!="+e;
            e.printStackTrace();
		} catch (Exception e)
		{
			error_message = "exception E!="+e;
		}
		if ( websiteData == null || websiteData.length() == 0) 
			error_message = "Error accessing web database, please try later!";
		
	return (websiteData);
	}
	/**
	 * Sends each row of p_htmlNV as a name and value form pair; every row needs at least two
	 * entries, and extra entries are ignored. Returns the reply body, null when the post fails, or
	 * a fixed "Host is not available" text when the checks fail, so callers must handle both.
	 * Exceptions other than protocol and I/O errors propagate.
	 */
	public  String  run_post( Context p_mCtx, String p_url, String[][] p_htmlNV )
	{
		// This local hides the vReturnData field, which is left unchanged.
		String vReturnData = "";
		
		log_time (true,"p_url="+p_url);
		// Both checks must pass; the server probe opens a real connection with a 5000 ms connect
		// timeout before the post is sent.
		if ( isNetworkAvailable( p_mCtx ) &&  isConnectedToServer ( p_url, 5000 )  )
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost          httppost   = new HttpPost( p_url );
			
			String n = "";
			String v = "";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
			for ( int x = 0; x < p_htmlNV.length; x++ )
			{
				 n = p_htmlNV[x][0];
				 v = p_htmlNV[x][1];
				 nameValuePairs.add(new BasicNameValuePair(n,v));
			}
			
			try 
	        {
	        	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	        } catch (UnsupportedEncodingException e1)
	        	{
	        		e1.printStackTrace();
	        		}

			
			String p_post = null;
			// Execute HTTP Post Request                    
	        try 
	        	{
	            
	        	HttpResponse response = httpClient.execute(httppost);
	            InputStream   content = response.getEntity().getContent();
	            p_post = generateString(content);
			} catch (ClientProtocolException e) 
			{
				error_message = "Client Protocal Exception!";
				e.printStackTrace();
			} catch (IOException e)
			{
				error_message = "exception E!";
				p_post = null;
			} 
			
			if ( p_post == null) 
				error_message = "Unable to access web database, please try later!";
	
			log_time (false,"run_post_time=");			
			vReturnData = p_post;
		} else
		{
			vReturnData = "Host is not available at this time!\nPlease try later!";
		}
	return ( vReturnData );
	}
	/**
	 * Joins lines without separators using the default charset, returns partial text after a read
	 * error, and closes the stream in every case.
	 */
	public String  generateString(InputStream stream) {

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
	
	/**
	 * Clears only error_message; loc_string keeps its previous value.
	 */
	private void null_return_variables()
	{
		error_message   = "";
	}
		
	/**
	 * True only when an active network exists and reports connected; cntx must be non-null.
	 */
	public boolean isNetworkAvailable( Context cntx ) 
	{
        ConnectivityManager connectivity = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                              activeNetwork.isConnected();
        return isConnected;
    }
	//checks if an url or http connection is available
	public boolean isConnectedToServer( String url, int timeout) 
	{
	    try
	    { 
	         // Any failure, including a malformed URL or a connect timeout, yields false; no
	         // response is read, so the HTTP status plays no part.
	         URL myUrl = new URL(url);
	         URLConnection connection = myUrl.openConnection();
	        connection.setConnectTimeout(timeout);
	        connection.connect();
	        return true;
	    } catch (Exception e)
	    {
	        return false;
	    }
	}
    /**
     * Connects to a fixed host with a 2 s connect timeout and returns true only for status 200;
     * any other status or any exception returns false.
     */
    public boolean isSystemAvailable ( Context cntx )
    {
    	int responseCode = 0;
    	
    	boolean isFound = true;
    	
    	log_time( true, "start isSystemAvailable");
    	
    	try 
    	{
    		
    		URL url = new URL("http://"+ "www.pantry-app.example");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            // Asks the server to close the connection after this single response.
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(2000);
            urlc.connect();
            responseCode = urlc.getResponseCode();       
            if (responseCode == 200) {            	
                isFound = true;
                log_time( false, "end isSystemAvailable found");
            } else {
        		isFound = false;
            	log_time( false, "end isSystemAvailable NO INTERNET");
            }
        } catch (Exception e) 
        {
                e.printStackTrace();
                log_time( false, "exit isSystemAvailable NOT FOUND time=");                
                isFound = false;
        }
    	
    		
		return(isFound);
    }
	// Timing hook; currently does nothing
	private void log_time(boolean set_flag, String line)
	{
	}
}
