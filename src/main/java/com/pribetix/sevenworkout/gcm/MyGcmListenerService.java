/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications, but only
 * while the app's own process is in the foreground and the message carries both a notification
 * title and body. The message's data payload is copied key by key into extras of an Intent for
 * MainActivity. That Intent is wrapped in a PendingIntent that runs when the notification is
 * tapped. Foreground state is decided by scanning the running processes for one whose name equals
 * the package name and whose importance is foreground.
 */
package com.pribetix.sevenworkout.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyGcmListenerService extends FirebaseMessagingService {
    private final String LOG_TAG = getClass().getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (!isAppRunningOnForeground()) {
            // Only messages received while the app is in the foreground are shown here
            return;
        }

        String title = null;
        String body = null;
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
        }

        // Both parts must be non-empty. A data-only message has no notification part, leaves both
        // values null and is dropped here.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(body)) {
            return;
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);

        // Each data entry becomes a string extra under the same key, so MainActivity can read the
        // payload from its launch Intent.
        Map<String, String> data = message.getData();
        if (data !=null ) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                notificationIntent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        handleNotification(title, body, notificationIntent);
    }

    /**
     * Displays notification based on parameters
     *
     * @param title        Notification title
     * @param bigText      Expanded notification text
     * @param activityData Intent opened when the notification is tapped
     */
    private void handleNotification(String title, String bigText, Intent activityData) {
        // Seconds since the epoch, cast to int. For example, 1,700,000,000,000 ms / 1000 =
        // 1,700,000,000, which fits below the int maximum of 2,147,483,647. PendingIntents are
        // matched by request code and Intent, not extras. So notifications in different seconds
        // keep their own extras, while two in the same second share a code and FLAG_UPDATE_CURRENT
        // overwrites the earlier extras.
        int requestID = (int) (System.currentTimeMillis() / 1000);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, requestID, activityData,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = new android.support.v7.app.NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bigText))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? 0 : StyleManager.getManager().getPrimaryColor())
                .build();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Built the same way as requestID. A notification posted in the same second as an earlier
        // one gets the same id and replaces it in the shade.
        int notificationId = (int) (System.currentTimeMillis() / 1000);
        manager.notify(notificationId, notification);

    }

    /**
     * Returns true only when some running process named exactly like the package has foreground
     * importance.
     */
    private boolean isAppRunningOnForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. That case counts as background, so the message
        // is dropped.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = this.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
