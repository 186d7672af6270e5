/*
 * Handles reminder intents handed over by ReminderBroadcastReceiver on the IntentService worker
 * thread. On API 19 and later, an intent carrying a positive reminder id, day flag and time first
 * reschedules that reminder one week later through ReminderManager, if the Realm record still
 * exists. A reminder alarm action then posts a notification that opens MainActivity, and a boot
 * action asks ReminderManager to refresh all reminders. After either, the service releases the
 * receiver's wake lock.
 */
package com.pribetix.sevenworkout.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.helper.ReminderManager;
import com.pribetix.sevenworkout.helper.SpeechManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Reminder;

import io.realm.Realm;

import org.apache.commons.lang3.StringUtils;

public class ReminderService extends IntentService {
    /* Constants */
    public static final int REMINDER_REQUEST_CODE = 1001;
    public static final int REMINDER_NOTIFICATION_ID = 1;

    public ReminderService() {
        // The string passed to super names the worker thread.
        super("com.pribetix.workout.reminder_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if(!StringUtils.isEmpty(action)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int reminderId = intent.getIntExtra("reminder_id", 0);
                int dayFlag = intent.getIntExtra("reminder_day_flag", 0);
                long time = intent.getLongExtra("reminder_time", 0);
                // Missing extras read as 0, so the weekly reschedule runs only when all three
                // values were supplied and positive; this check comes before, and does not depend
                // on, the action.
                if(reminderId > 0 && dayFlag > 0 && time > 0) {
                    // Schedule for the next week.
                    Realm realm = Realm.getDefaultInstance();
                    Reminder reminder = realm.where(Reminder.class)
                            .equalTo("id", reminderId)
                            .findFirst();
                    if(reminder != null) {
                        // One week in milliseconds is 1000*60*60*24*7 = 604,800,000, which still
                        // fits in an int before it is added to the long time.
                        time = time + 1000 * 60 *60 * 24 * 7;
                        // ReminderManager is given this service as its context before scheduling.
                        ReminderManager.getManager().initialize(this);
                        ReminderManager.getManager().scheduleReminder(reminder, dayFlag, time);
                    }
                    realm.close();
                }
            }

            if (StringUtils.equals(action, "com.pribetix.workout.intent.action.REMINDER_ALARM")) {
                String notificationTitle = getString(R.string.notification_alert_title);
                String notificationBody = getString(R.string.notification_alert_body);
                SpeechManager.getManager().initialize(this, notificationBody);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The fixed request code with FLAG_UPDATE_CURRENT makes each alarm reuse and
                // refresh the same pending intent, and FLAG_ONE_SHOT lets it fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        REMINDER_REQUEST_CODE, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                Notification notification = new NotificationCompat.Builder(this)
                        .setContentTitle(notificationTitle)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                                ? 0 : StyleManager.getManager().getPrimaryColor())
                        .build();
                // The fixed id replaces an earlier reminder notification instead of adding
                // another.
                notificationManager.notify(REMINDER_NOTIFICATION_ID, notification);
            } else if (StringUtils.equals(action, "android.intent.action.BOOT_COMPLETED")) {
                ReminderManager.getManager().updateAllReminders();
            }
            // Complete the wakeful intent.
            ReminderBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
