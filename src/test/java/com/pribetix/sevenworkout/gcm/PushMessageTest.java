/*
 * Starts MyGcmListenerService with message intents and checks what the app does with them. When
 * the app is in the foreground and the message has a body, a notification is posted. Its content
 * intent opens MainActivity with the coins, and there a dialog offers a workout carrying
 * award_coins and the current exercise id. The second test covers messages that are dropped: those
 * without a body, those received while the app's process is in the background, and tapped messages
 * with zero coins or with another type, none of which show a dialog.
 */
package com.pribetix.sevenworkout.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.activity.WorkoutActivity;
import com.pribetix.sevenworkout.helper.Preferences;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void messageInFrontPostsNotificationWhoseWorkoutAwardsTheCoins() {
		receive(message("Hi", "Time to move", "workout", "30"));

		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		assertEquals("Hi", shadowOf(posted.get(0)).getContentTitle().toString());
		assertEquals("Time to move", shadowOf(posted.get(0)).getBigText().toString());
		// The shadow of the notification's PendingIntent gives back the intent it would launch.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("30", open.getStringExtra("coins"));
		// Coins stay a string extra, while the title is not passed on to the activity.
		assertNull(open.getStringExtra("title"));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The workout offer is the latest dialog shown once the activity has been set up and the
		// looper has run.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent workout = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
		// The string "30" reaches the workout as the int extra award_coins, alongside the exercise
		// the preferences currently hold.
		assertEquals(30, workout.getIntExtra("award_coins", 0));
		assertEquals(Preferences.getPreferences().getCurrentExerciseId(), workout.getIntExtra("exercise_id", 0));
	}

	@Test
	public void messageIsDroppedInBackgroundOrWithoutBody() {
		// A message with a null body posts nothing.
		receive(message("Hi", null, "workout", "30"));
		// From here on, the shadow activity manager reports the app's only process, pid 1, at
		// background importance, so a complete message is dropped as well.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		receive(message("Hi", "Time to move", "workout", "30"));
		assertTrue(notifications().isEmpty());

		// Tapped notifications without coins, or of another type, offer no workout.
		Robolectric.buildActivity(MainActivity.class, message("Hi", "Go", "workout", "0")).setup();
		// Both intents open MainActivity directly, as a tapped notification would; the null latest
		// dialog shows that neither of them produced one.
		Robolectric.buildActivity(MainActivity.class, message("Hi", "Go", "news", "30")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * All extras are strings; message adds the coin amount to a fixed prefix, e.g. "Earn 30".
	 */
	private Intent message(String title, String body, String type, String coins) {
		return new Intent().putExtra("title", title).putExtra("body", body).putExtra("type", type)
				.putExtra("coins", coins).putExtra("message", "Earn " + coins);
	}

	private void receive(Intent intent) {
		// create runs the service's setup, and startCommand(0, 1) then delivers the intent with
		// flags 0 and start id 1.
		Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
