/*
 * Runs as a brief activity that posts a notification built from three message lines in the
 * "gtracker" preferences, then finishes without showing a screen. onCreate loads the lines into
 * static fields and branches on API level. From 26 it opens channel settings and posts through
 * NotificationHelper. Below 26 it posts an ongoing custom-layout notification that opens Shop when
 * tapped.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.RemoteViews;

public class notifyUser extends Activity{

	public static final int NOTI_PRIMARY1 = 1100;


	/**
	 * Static, so the lines are shared by all instances and stay in memory for the life of the
	 * process.
	 */
	private static String oMess1 = "";  // message lines read from preferences
	private static String oMess2 = "";
	private static String oMess3 = "";

    private NotificationHelper noti;


	public void onCreate(Bundle savedInstanceState) {

     super.onCreate(savedInstanceState);

      this.noti = new NotificationHelper(this);

	   	    oMess1 = get_prefs("pMess1");
	   	    oMess2 = get_prefs("pMess2");
	   	    oMess3 = get_prefs("pMess3");

	   	    if (Build.VERSION.SDK_INT >= 26)
          notify_user_oreo();
	   	    else {

			 	oMess1 = get_prefs("pMess1");
		   	    oMess2 = get_prefs("pMess2");
		   	    oMess3 = get_prefs("pMess3");

	   		    notify_user();
	   	    }

			// Called right after posting, so the activity closes at once while the notification
			// remains.
			finish();
	   }

	  private void notify_user () {
		  
		  
		   RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
		   contentView.setTextViewText(R.id.tvText1, oMess1);
		   contentView.setTextViewText(R.id.tvText2, oMess2);
		   contentView.setTextViewText(R.id.tvText3, oMess3);

		   // The third line is made visible only when non-empty; otherwise it keeps the layout's
		   // default visibility.
		   if (oMess3 != null && oMess3.length() > 0)
		   contentView.setViewVisibility(R.id.tvText3, View.VISIBLE);
		   
		   
	       Notification notification = new Notification(R.drawable.icon_notification, "Notify", System.currentTimeMillis());
	       notification.contentView = contentView;

	  	   
	       // Create an Intent to launch an Activity
	       Intent notificationIntent = new Intent(this, Shop.class);

	       notificationIntent.setFlags(    Intent.FLAG_ACTIVITY_NEW_TASK |
	                Intent.FLAG_ACTIVITY_CLEAR_TOP);



           NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
           // The no-clear and ongoing flags keep it from being dismissed. Fixed id 999 makes each
           // run replace the previous notification.
           notification.flags |= Notification.FLAG_NO_CLEAR;
           notification.flags |= Notification.FLAG_ONGOING_EVENT;
           notification.contentIntent =  PendingIntent.getActivity(this, 0, notificationIntent, 0);
           notificationManager.notify(999, notification);

     }
	  
	  private void notify_user_oreo () {
		  
		  
		  if (Build.VERSION.SDK_INT >= 26) {  
		  
		  prepToNotificationSettings();
		  
		  // Only the first two lines are passed on this path, and nothing is posted when the
		  // helper returns null.
		  Notification.Builder nb = this.noti.getNotification1(oMess1, oMess2);
		  
		  if (nb != null) {
		  this.noti.notify(NOTI_PRIMARY1, nb);
		  }
	  }
		  
     }
	
	  @RequiresApi(api = Build.VERSION_CODES.O)
	public void prepToNotificationSettings(){
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
        startActivity(intent);
    }
	  
	    public String get_prefs(String pName){

	      SharedPreferences prefs = getSharedPreferences("gtracker", MODE_PRIVATE);
	      // A missing key yields an empty string, never null.
	      return prefs.getString(pName,"");

	    }


}
