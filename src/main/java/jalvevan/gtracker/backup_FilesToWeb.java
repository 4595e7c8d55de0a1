/*
 * Moves a backup file between the device and a web server, driven by the extras of the Intent that
 * started the activity. When extras are present, onCreate reads the operation code, local path,
 * user id, customer name and optional extension, then starts the upload task or the download task.
 * An unknown code or an empty path ends the activity at once. Both tasks show a progress dialog in
 * onPreExecute, do the network and file work in doInBackground, and call exit_module, which packs
 * the message fields into a result Intent and closes the activity. The tasks and the activity
 * share state through the v-prefixed fields, so vMess and vReturnMessage set by a task decide the
 * text returned to the caller.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//-------------------------------------------------------------
// this module uploads a backup file from the phone to a web 
// server, or downloads it back.  Uploading will require a UID and 
// a file path
//-------------------------------------------------------------

public class backup_FilesToWeb extends Activity {
	/**
	 * Operation codes expected in the HOW extra; each DB and PICS pair differs only in the server
	 * file suffix, the dialog title and the progress text.
	 */
	public static final int O_TOWEB_DB=11;
	public static final int O_FROMWEB_DB=12;
	public static final int O_TOWEB_PICS=13;
	public static final int O_FROMWEB_PICS=14;
	private ProgressDialog mProgressDialog; 
	/**
	 * Sent back as RETURN_MESS; exit_module replaces it with vMess whenever vMess is non-empty.
	 */
	private String vReturnMessage="";
	private String vMess="";
	private String vWebFile="notused";
	/**
	 * Local file: the source for an upload, the destination for a download, and the file
	 * exit_module checks after a download.
	 */
	private String vPathToOurFile="";
	private int vDOWHAT=0;
	private String vUID="";
	private String vCUSTNAME="";
	private String vMESSAGE="";
	private String vEXTENSION="";
	private String vPHP="Tools/GT_webdb.php";
	/**
	 * Base URL for downloads; the download task appends the UID, the customer name and a suffix.
	 */
	private String vServerBaseDir = "https://www.backup-host.example/Tools/uploads";
	private String vEXT="";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   	
    	Bundle extras = getIntent().getExtras();
    	logmess("start");
       	// With no extras, no task starts and no result is set here.
       	if(extras!=null){
       		vDOWHAT=     extras.getInt("HOW");
    		vPathToOurFile =  extras.getString("SAVEFILE");
    		vUID =extras.getString("UID");
    		vCUSTNAME=extras.getString("CUSTNAME");  
    		vEXTENSION=extras.getString("EXTENSION");
    		logmess("vDOWHAT="+vDOWHAT);
    		logmess("vPathToOurFile="+vPathToOurFile);
    		logmess("vUID="+vUID);
    		logmess("vCUSTNAME="+vCUSTNAME);
    		logmess("vEXTENSION="+vEXTENSION);
    		// Every operation needs a non-empty path; otherwise the activity returns "Could not
    		// initiate restore!", even for an upload.
    		if( (vPathToOurFile!= null) && (vPathToOurFile.length() >0))
    		{
    			if (vDOWHAT==O_TOWEB_DB)
        		{
        			vMESSAGE="Uploading file...";
        			new uploadFileAsync().execute(vWebFile);
        		}
        		else
        			if(vDOWHAT==O_FROMWEB_DB)
        			{
        				vMESSAGE="Downloading file...";
        				new downloadFileAsync().execute(vWebFile); 
        			}
        			else
        				if (vDOWHAT==O_TOWEB_PICS)
        				{
        					logmess("in toweb_pics");
        					vMESSAGE="Uploading pics...";
        					new uploadFileAsync().execute(vWebFile);
        				}
        				else
        					if(vDOWHAT==O_FROMWEB_PICS)
        					{
        						vMESSAGE="Downloading file...";
        						new downloadFileAsync().execute(vWebFile); 
        					}
        					else
        					{
        						// Any HOW value other than the four codes returns an error naming
        						// the value.
        						vReturnMessage="Invalid call="+vDOWHAT;
        						exit_module();
        					}
    		}
    		else
    		{
    			vReturnMessage="Could not initiate restore!";
	     		exit_module();
    		}    			
       	}   	

    }
    
    /**
     * Builds a cancelable dialog titled with msg; stopDialog dismisses it.
     */
    private void startDialog(String msg) { 
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(msg);   
	   	mProgressDialog.setMessage("Please Wait...");   
	   	mProgressDialog.setCancelable(true);
    	mProgressDialog.show(); 
	}

    /**
     * The null check is needed because onPreExecute only creates a dialog for matching codes.
     */
    private void stopDialog() {
		if (mProgressDialog != null) { 
			mProgressDialog.dismiss(); 
		} 
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();	
	}

	@Override
	public void onPause(){
		super.onPause();
	}

    /**
     * Builds the caller's result. A non-empty vMess wins; for the two download codes a missing
     * local file replaces the message, and an empty message becomes a generic download error.
     * FOUND is always "true" and the result code is always RESULT_OK, so callers must read
     * RETURN_MESS to tell success from failure.
     */
    public void exit_module() { 
     	logmess("in exit_module vMess="+vMess);
    	if(vMess.length()>0){
     		vReturnMessage=vMess;
     	}
     	Bundle bundle = new Bundle();  
     	if ( (vDOWHAT==O_FROMWEB_DB) || (vDOWHAT==O_FROMWEB_PICS))
     	{
     		File fnew = new File(vPathToOurFile);
 			// After a completed download the file exists, so "Restored from web!\n" is kept as the
 			// message.
 			if(! fnew.isFile())
	     	{
	     		vReturnMessage="Could not restore file from web."
	         		+"  Verify User Profile is correct.";
	     	}
 			if(vReturnMessage.length()==0)
         		vReturnMessage="Error downloading file!";
     	}
     	logmess("in exit_module vReturnMessage-"+vReturnMessage);
     	logmess("in exit_module FOUND-"+"true");
     	bundle.putString("RETURN_MESS",vReturnMessage);
     	bundle.putString("FOUND","true");
     	Intent mIntent = new Intent();   
     	mIntent.putExtras(bundle);   
     	setResult(RESULT_OK, mIntent);
     	finish(); 
    }
    
        
    /**
     * Logs only while myjdb.bfDEBUG is set, under tag APPLOG with the class name as prefix.
     */
    private void logmess(String msg)
    {
    	if(myjdb.bfDEBUG)
    		Log.w("APPLOG", "backup_FilesToWeb:"+ msg);
    }
    

    
    
    
    /**
     * Downloads the remote file for the current UID and customer into vPathToOurFile.
     */
    private class downloadFileAsync extends AsyncTask<String, Integer, String> {
    	
    	@Override
	    protected void onPreExecute() { 
	    	super.onPreExecute();   
	    	logmess("start downloadFileAsync");
	    	if(vDOWHAT==O_FROMWEB_DB)
	    		startDialog("Restore Database from Web!");
	    	else    	
	    		if (vDOWHAT==O_FROMWEB_PICS)
	    			startDialog("Restore Pictures from Web!");  
	    } 
    	
    	@Override
    	protected String doInBackground(String... aurl) {
    	    int count;
    	    InputStream input = null;
    	    OutputStream output = null;
    	    HttpURLConnection connection = null;
    	    try {
    	    	logmess("in try block");
	    		String vServerFile=vServerBaseDir+"/"+vUID+".itemsDB";
	    		vServerFile=vServerFile+"."+vCUSTNAME;
	    		if (vDOWHAT==O_FROMWEB_DB)
	    			vEXT=".itemsDB";
	    		else if (vDOWHAT==O_FROMWEB_PICS)
	    				vEXT=".pics";
	    		// Rebuilds the URL from scratch: UID 42, customer "Joe Smith" and a DB restore
	    		// give base/42.Joe Smith.itemsDB, and the next lines turn that into
	    		// base/42.Joe_Smith.itemsDB. The EXTENSION extra is not added here.
	    		vServerFile=vServerBaseDir+"/"+vUID+"."+vCUSTNAME;
	    		vServerFile=vServerFile+vEXT;
	    		vServerFile=vServerFile.replace(" ", "_");
	    		logmess("vServerFile="+vServerFile);
    	        logmess("vServerFile="+vServerFile);
        	 	URL url = new URL(vServerFile);
            	connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, otherwise report the server's status
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
    		    	logmess("in connection ! OK");
            	vMess="Server returned HTTP " + connection.getResponseCode() + " "+ connection.getResponseMessage();
            	exit_module();
            	return null;
            }
            input = connection.getInputStream();
    	    // FileOutputStream replaces any existing file at this path.
    	    output = new FileOutputStream(vPathToOurFile);

    	    byte data[] = new byte[4096];
    	    logmess("reading file");
    	    // Copies in 4 KB chunks; a cancelled task returns without calling exit_module.
    	    while ((count = input.read(data)) != -1) {
    	        // stop if the task was cancelled
    	        if (isCancelled()) {
    	            input.close();
    	            return null;
    	        }
    	        output.write(data, 0, count);
    	    }
    	    logmess("after reading file");
         	vReturnMessage="Restored from web!\n";
         	exit_module();
    	   } catch (Exception ex) {
    		   logmess("in exception ex="+ex);
    		   vReturnMessage="Backup failed!\n";
    	       ex.printStackTrace();
    	       // Deletes the local file on any failure, so exit_module's isFile check then
    	       // replaces "Backup failed!" with the profile hint.
    	       new File(vPathToOurFile).delete();
    	       exit_module();
    	   } finally {
    	          // Runs on every path, including the early returns, to close the streams and
    	          // disconnect.
    	          try {
    	              if (output != null) output.close();
    	              if (input != null) input.close();
    	          } catch (IOException ignored) { }

    	          if (connection != null) connection.disconnect();
    	   }
    	   return null;
    	}

        
        
        
        
    	@Override
    	protected void onPostExecute(String result) {
    		// Copies vMess into vReturnMessage after exit_module has already built the result.
    		vReturnMessage=vMess;
    		stopDialog();
    	}
    }
    
    
    

/**
 * Uploads the local file as a single multipart form field through a POST to the server script.
 */
class uploadFileAsync extends AsyncTask<String, String, String> 
{
 
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logmess("start uploadFileAsync");
    	if(vDOWHAT==O_TOWEB_DB)
    		startDialog("Sending Database to Web!");
    	else    	
    		if (vDOWHAT==O_TOWEB_PICS)
    			startDialog("Sending Pictures to Web!");         
    }

    @Override
    protected String doInBackground(String... params) {
    	logmess("in doInBackground");
    	logmess("vPathToOurFile="+vPathToOurFile);
    	HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        String pathToOurFile = vPathToOurFile;
        // The fixed host plus vPHP gives the script URL; the remote file name travels in the form
        // data instead.
        String urlServer = "https://www.backup-host.example/"+vPHP;        
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024*1024;
        
        try
        {
               logmess("in try block");
               logmess(pathToOurFile);
        	   File fi = new File(pathToOurFile);
        	   // The existence check only logs; a missing file makes the FileInputStream below
        	   // throw, and the catch reports it.
        	   if(fi.exists()){ 
        		   logmess("file exists");
        	   }
        	   else{
        		   logmess("file does not exist");
        	   }
               FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile) );
               logmess("after stream init ");
               vEXT=".itemsDB";
               if (vDOWHAT==O_TOWEB_DB)
            	   vEXT=".itemsDB";
               else if (vDOWHAT==O_TOWEB_PICS)
            	   vEXT=".pics";
	       	   // Remote name example: UID 42, customer "Joe Smith", pictures, extension "zip"
	       	   // gives "42.Joe Smith.pics.zip", then "42.Joe_Smith.pics.zip".
	       	   String vServerFile=vUID+"."+vCUSTNAME+vEXT;
	       	   if(vEXTENSION != null && vEXTENSION.length() > 0)
	       		   vServerFile=vServerFile+"."+vEXTENSION;
	       	   vServerFile = vServerFile.replace(" ", "_");
               String v_url =urlServer;
               logmess("\nv_url="+v_url+"\nvServerFile="+vServerFile+
            		   "\nvPathToOurFile="+vPathToOurFile);
               URL url = new URL(v_url);
               connection = (HttpURLConnection) url.openConnection();
               logmess("after connection ");
               connection.setDoInput(true);
               connection.setDoOutput(true);
               connection.setUseCaches(false);
               connection.setRequestMethod("POST");
	           connection.setRequestProperty("Connection", "Keep-Alive");
	           // The body is a boundary line, a Content-Disposition header for field uploadedfile,
	           // a blank line, the file bytes, CRLF, then the closing boundary with trailing
	           // hyphens.
	           connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
               logmess("after multipart ");
               outputStream = new DataOutputStream( connection.getOutputStream() );
              outputStream.writeBytes(twoHyphens + boundary + lineEnd);
              outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + vServerFile + "\"" + lineEnd);
              outputStream.writeBytes(lineEnd);
              logmess("after writeBytes linefeed ");
              // The chunk size is min(available, 1 MB), and the buffer is sized once from the
              // first value. A 2.5 MB file reads 1 MB, 1 MB and 0.5 MB; then available is 0, read
              // of length 0 returns 0, and the loop ends.
              bytesAvailable = fileInputStream.available();
              bufferSize = Math.min(bytesAvailable, maxBufferSize);
              buffer = new byte[bufferSize];
              bytesRead = fileInputStream.read(buffer, 0, bufferSize);
              logmess("after bytesRead ");
              while (bytesRead > 0)
              {
                             outputStream.write(buffer, 0, bufferSize);
                             bytesAvailable = fileInputStream.available();
                             bufferSize = Math.min(bytesAvailable, maxBufferSize);
                             bytesRead = fileInputStream.read(buffer, 0, bufferSize);
              }
              logmess("after while bytesRead ");
              outputStream.writeBytes(lineEnd);
              outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
              logmess("after writeBytes ");
              // Asking for the response message sends the request and reads the status line;
              // success needs the reason phrase to be exactly "OK".
              String serverResponseMessage = connection.getResponseMessage();
              logmess("serverResponseMessage="+serverResponseMessage);
              vReturnMessage=serverResponseMessage;
              fileInputStream.close();
              outputStream.flush();
              outputStream.close();
              // Both upload codes use the same success text.
              if( serverResponseMessage.equals("OK") )
              {
         	     vReturnMessage="Database saved to web!";
         	     vMess=vReturnMessage;
              }
              else
              {
         	     // Here vReturnMessage keeps the server's reason phrase, which is what the caller
         	     // receives.
         	     logmess("in nogo serverResponseMessage="+serverResponseMessage);
              }
              exit_module();
         }
         catch(Exception ex)
         {
        	logmess("in exception ex="+ex);
        	// The exception text is appended so the caller sees the cause.
        	vReturnMessage="Backup failed!\n"+ex;
            ex.printStackTrace();
            exit_module();
         }
         return null;


    }
    
    @Override
    protected void onPostExecute(String result) {

        // Dismisses the dialog opened in onPreExecute, if one was created.
        stopDialog();
        
    }

}

}
