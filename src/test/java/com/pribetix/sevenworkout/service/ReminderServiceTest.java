/*
 * Robolectric tests that drive reminders from start to finish. Each test enables seeded reminders
 * in the Realm database and recreates the application. It then delivers either a fired alarm or a
 * boot broadcast. runStartedService lets the receiver start the service and then runs that intent
 * through ReminderService by hand. The first test checks the notification, the spoken text and
 * next week's alarm. The second checks that boot schedules one alarm for each selected day within
 * the coming week.
 */
package com.pribetix.sevenworkout.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.helper.ReminderManager;
import com.pribetix.sevenworkout.model.Reminder;
import com.pribetix.sevenworkout.widget.WeekHolder;

import io.realm.Realm;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the alarm service, through which the tests list scheduled alarms and fire them.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void alarmPostsNotificationSpeaksAndSchedulesNextWeek() {
		// Enables reminder 1 for Monday only. updateReminder then schedules its alarm, which is
		// read back as the first one scheduled.
		Reminder reminder = enable(1, WeekHolder.MONDAY_FLAG);
		ReminderManager.getManager().updateReminder(reminder);
		ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);

		// The alarm starts a fresh process, which reads the reminder from the stored file.
		app.onCreate();
		alarms.fireAlarm(alarm);
		runStartedService();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts under a fixed id, so the notification is looked up by that id.
		Notification notification = shadowOf(manager).getNotification(ReminderService.REMINDER_NOTIFICATION_ID);
		assertEquals(app.getString(R.string.notification_alert_title),
				shadowOf(notification).getContentTitle().toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test reports a successful init to the listener by hand. The text is checked only
		// after this, so the service is expected to speak once init succeeds.
		shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(app.getString(R.string.notification_alert_body), shadowOf(speech).getLastSpokenText());

		List<ScheduledAlarm> next = alarms.getScheduledAlarms();
		assertEquals(1, next.size());
		// The fired alarm must be replaced by exactly one alarm 604,800,000 ms (7 × 86,400,000)
		// later, for example Monday 10:00 followed by the next Monday 10:00.
		assertEquals(alarm.triggerAtTime + 7 * 86400000L, next.get(0).triggerAtTime);
	}

	@Test
	public void bootSchedulesEveryEnabledReminder() {
		// Seeded: reminder 1 at 10:00 and 2 at 16:00, Monday to Friday, both off.
		enable(2, WeekHolder.SUNDAY_FLAG | WeekHolder.SATURDAY_FLAG);
		app.onCreate();
		// Plays the reboot: the recreated app must reschedule from the stored reminders alone.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runStartedService();

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(2, scheduled.size());
		long now = System.currentTimeMillis();
		int days = 0;
		for (ScheduledAlarm alarm : scheduled) {
			// Every alarm must lie after now and at most seven days ahead.
			assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * 86400000L);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(alarm.triggerAtTime);
			// 16 is reminder 2's seeded hour. Reminder 1 stays off, so no 10:00 alarm may appear.
			assertEquals(16, calendar.get(Calendar.HOUR_OF_DAY));
			// DAY_OF_WEEK runs from 1 to 7, so subtracting 1 indexes DAY_FLAGS. OR-ing the flags
			// collects the weekdays hit, so two alarms equal to Saturday|Sunday means one alarm on
			// each.
			days |= WeekHolder.DAY_FLAGS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		}
		assertEquals(WeekHolder.SUNDAY_FLAG | WeekHolder.SATURDAY_FLAG, days);
	}

	/**
	 * Changes a seeded reminder in place and returns that same object. The id must be one of the
	 * seeded reminders.
	 */
	private Reminder enable(int id, int days) {
		Realm realm = Realm.getDefaultInstance();
		Reminder reminder = realm.where(Reminder.class).equalTo("id", id).findFirst();
		realm.beginTransaction();
		reminder.setEnabled(true);
		reminder.setDays(days);
		// Committing writes the database file that the recreated app reads.
		realm.commitTransaction();
		return reminder;
	}

	// The receiver hands the broadcast on to the service.
	private void runStartedService() {
		// Runs pending main-thread work, including the broadcast delivery that starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// The latest start belongs to the broadcast just sent.
		Intent intent = started.get(started.size() - 1);
		assertEquals(ReminderService.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not run a started IntentService, so it is built with the intent and
		// handleIntent calls onHandleIntent synchronously.
		Robolectric.buildIntentService(ReminderService.class, intent).create().handleIntent();
	}
}
