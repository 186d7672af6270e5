/*
 * Schedules weekly workout reminders as alarms, one for each chosen weekday, each delivered to
 * ReminderBroadcastReceiver. updateReminder cancels the old alarms, then works out the next time
 * each selected day reaches the reminder's hour and minute, and passes it to scheduleReminder.
 * updateAllReminders repeats this for every Reminder in Realm. generateReminderIntent gives each
 * reminder-and-day pair a stable identity, so removeReminder can find the same alarms. initialize
 * must supply a Context before any other call.
 */
package com.pribetix.sevenworkout.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.pribetix.sevenworkout.model.Reminder;
import com.pribetix.sevenworkout.service.ReminderBroadcastReceiver;
import com.pribetix.sevenworkout.widget.WeekHolder;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Date;

public class ReminderManager {
    public static final String REMINDER_INTENT_ACTION = "com.pribetix.workout.intent.action.REMINDER_ALARM";
    public static final String REMINDER_ID_KEY = "reminder_id";
    public static final String REMINDER_DAY_FLAG_KEY = "reminder_day_flag";
    public static final String REMINDER_TIME_KEY = "reminder_time";

    private final String LOG_TAG = getClass().getCanonicalName();

    /**
     * Created lazily on first getManager call, with no synchronization.
     */
    private static ReminderManager manager;

    private Context context;

    private ReminderManager() {

    }

    public static final ReminderManager getManager() {
        if (manager == null) {
            manager = new ReminderManager();
        }
        return manager;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    /**
     * Cancelling first means a disabled reminder, or one with no days, ends up with no alarms.
     */
    public void updateReminder(Reminder reminder) {
        // remove existing reminder
        removeReminder(reminder);

        if (reminder.isEnabled() && reminder.getDays() != 0) {
            // update with new setting
            Calendar calendarTemp = Calendar.getInstance();
            calendarTemp.setTime(reminder.getTime());
            // With Sunday as week start, setting DAY_OF_WEEK below moves within the
            // Sunday-to-Saturday week containing today.
            calendarTemp.setFirstDayOfWeek(Calendar.SUNDAY);
            int hour = calendarTemp.get(Calendar.HOUR_OF_DAY);
            int minute = calendarTemp.get(Calendar.MINUTE);

            // Only the hour and minute are kept from the stored time; the date becomes today's.
            calendarTemp.setTime(new Date());
            // move to Sunday of the current week
            calendarTemp.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            // set remind time
            calendarTemp.set(Calendar.HOUR_OF_DAY, hour);
            calendarTemp.set(Calendar.MINUTE, minute);
            calendarTemp.set(Calendar.SECOND, 0);
            calendarTemp.set(Calendar.MILLISECOND, 0);

            // setup a reminder for each selected day
            for (int i=1; i<=WeekHolder.DAY_FLAGS.length; i++) {
                int dayFlag = WeekHolder.DAY_FLAGS[i-1];
                if ((reminder.getDays() & dayFlag) > 0) {
                    calendarTemp.set(Calendar.DAY_OF_WEEK, i);
                    long time = calendarTemp.getTimeInMillis();
                    // 604800000 ms is seven days. E.g. on Wednesday at 10:00, a Monday 08:00
                    // reminder has already passed this week, so it is set for next Monday.
                    if (calendarTemp.getTime().before(new Date())) {
                        // add one week if time is before current time
                        time += 604800000;
                    }
                    scheduleReminder(reminder, dayFlag, time);
                }
            }
        }
    }

    /**
     * Rebuilds the PendingIntent with the same request code, action and data. Extras such as the
     * time do not take part in PendingIntent matching, so passing 0 still finds the scheduled
     * alarm.
     */
    public void removeReminder(Reminder reminder) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        for (int dayFlag : WeekHolder.DAY_FLAGS) {
            if ((reminder.getDays() & dayFlag) > 0) {
                PendingIntent pendingIntent = generateReminderIntent(reminder, dayFlag, 0);
                // Cancels both the PendingIntent itself and any alarm registered with it.
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    public void scheduleReminder(Reminder reminder, int dayFlag, long timeInMs) {
        long diffTimeInMs = timeInMs - System.currentTimeMillis();
        PendingIntent pendingIntent = generateReminderIntent(reminder, dayFlag, timeInMs);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, setExact fires once; older versions use setRepeating with a seven-day
        // interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMs, 604800000, pendingIntent);
        }
    }

    /**
     * Opens a Realm instance for the loop and closes it after every reminder is rescheduled.
     */
    public void updateAllReminders() {
        // reschedule every stored reminder
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Reminder> reminders = realm.where(Reminder.class).findAll();
        for (Reminder reminder : reminders) {
            updateReminder(reminder);
        }
        realm.close();
    }

    protected PendingIntent generateReminderIntent(Reminder reminder, int dayFlag, long timeInMs) {
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        intent.setAction(REMINDER_INTENT_ACTION);
        // The data URI differs for each reminder id and day flag, so the seven-day alarms of one
        // reminder do not replace each other.
        String url = String.format("reminder://alarm/%d/day/%d", reminder.getId(), dayFlag);
        Uri uri = Uri.parse(url);
        intent.setDataAndType(uri, "workout/reminder");
        Bundle bundle = new Bundle();
        bundle.putInt(REMINDER_ID_KEY, reminder.getId());
        bundle.putInt(REMINDER_DAY_FLAG_KEY, dayFlag);
        bundle.putLong(REMINDER_TIME_KEY, timeInMs);
        intent.putExtras(bundle);

        // E.g. reminder id 2 with day flag 4 gives 2 * 1001001 + 4 = 2002006.
        int requestCode = reminder.getId() * 1001001 + dayFlag;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent; FLAG_ONE_SHOT
        // allows it to be sent only once.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }
}
