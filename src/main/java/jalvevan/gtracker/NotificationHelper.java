/*
 * Builds silent, low-importance notifications that open the main screen when tapped. On API 26 and
 * later, the constructor registers the channel, getNotification1 builds a notification for that
 * channel, and notify posts a built one under an id. All three go through a NotificationManager
 * that is fetched once and cached.
 */
package jalvevan.gtracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

class NotificationHelper extends ContextWrapper {

    public static final String PRIMARY_CHANNEL = "gtchannel02";

    public static final String noti_channel_default = "default " + PRIMARY_CHANNEL;

    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);

        // Channels exist only from API 26. Creating the channel again with the same id on each
        // construction keeps the settings the user has already chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel communicationsChannel = new NotificationChannel(
                    PRIMARY_CHANNEL, noti_channel_default,
                    NotificationManager.IMPORTANCE_LOW
            );
            communicationsChannel.setLightColor(Color.GREEN);
            communicationsChannel.setSound(null, null);
            // VISIBILITY_SECRET keeps these notifications off the lock screen.
            communicationsChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            getManager().createNotificationChannel(communicationsChannel);
        }
    }


    public Notification.Builder getNotification1(String title, String message) {

        // Tapping the notification opens the main screen.
        PendingIntent thePendingIntent;
        Intent theIntent = new Intent(this, main.class);

        // The time-based request code usually differs on each call, and FLAG_CANCEL_CURRENT
        // replaces any matching pending intent.
        thePendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(), theIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(getSmallIcon())
                    .setContentIntent(thePendingIntent)
                    .setSound(null, null)
                    .setAutoCancel(true);
        }
        // Before API 26 no builder is made and callers get null.
        return null;
    }

    public void notify(int id, Notification.Builder notification) {
        getManager().notify(id, notification.build());
    }

    /**
     * Fetched on first use, which is the constructor's channel setup on API 26 and later, and then
     * reused.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private int getSmallIcon() {
        return R.drawable.icon_notification;
    }
}
