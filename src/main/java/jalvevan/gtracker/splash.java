/*
 * Startup screen that opens the shared database, reads whether the splash should be shown, and
 * then hands control to the main activity. When the splash is shown, a background thread waits up
 * to five seconds, then finishes this activity and starts main. A touch wakes that thread early
 * through the same monitor. When the splash is off, main starts at once.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

public class splash extends Activity {

	private Thread mSplashThread;
	String start_message = "starting Grocery Tracker...";
	private myjdb mDbHelper;
	boolean ShowSplash = true;
	private String vVERSION = "";
	private String vINIT = "";
	private String vPATCH = "";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		String msgLevel = "";

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
	    mDbHelper = myjdb.getInstance(getApplicationContext());
	    mDbHelper.open();
	    
	    ShowSplash = mDbHelper.isset_settings("Show splash screen at startup", "C");
		mDbHelper.get_current_version();
		
		msgLevel = "Database Level: " + mDbHelper.pop_settings("PATCH", "S");
		
		if(ShowSplash) {
				TextView version = (TextView) findViewById(R.id.version);
				TextView level = (TextView) findViewById(R.id.patch);
				show_splash();
		} else {
			start_program();
		}
	}

	private void start_program () {
			Intent i = new Intent(this, main.class);		
			startActivity(i);
			// finish removes the splash, so Back from main does not return to it.
			finish();
	}

	private void show_splash() {
			final splash sPlashScreen = this;
			 mSplashThread =  new Thread() {
					public void run() {
						try {
							// The lock and wait are on the thread object itself, which is the same
							// monitor onTouchEvent notifies, so a tap ends the five-second wait
							// early.
							synchronized(this) {wait(5000);}
						}
						catch(InterruptedException ex){
						}
						
						finish();
						Intent intent = new Intent();
						intent.setClass(sPlashScreen, main.class);
						startActivity(intent);
			        }
				};
				
				mSplashThread.start();
				
	}
	
	
	@Override 
	public boolean onTouchEvent(MotionEvent evt) 
	{ 
	     if(evt.getAction() == MotionEvent.ACTION_DOWN) 
	     {
             synchronized(mSplashThread)
             {
                  mSplashThread.notifyAll();
             }
	     }
         return true;
	}
}
