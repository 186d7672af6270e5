/*
 * Tests for the share and invite buttons in the first item of ExerciseActivity's list. Each button
 * starts an ACTION_SEND activity for result, and result() delivers a chosen result code and intent
 * back by hand. Balances come from AccountManager and award messages from the latest dialog.
 * Sharing pays 50 once per exercise. Inviting pays 10 once per day, and the daily limit is lifted
 * by moving the stored award time back past midnight.
 */
package com.pribetix.sevenworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.DateUtils;
import com.pribetix.sevenworkout.helper.Preferences;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareInviteTest {
	@Test
	public void shareExerciseAwardsFiftyOncePerExercise() {
		// Exercise 2 hides the whole share/invite layout; exercise 1 shows it.
		assertEquals(View.GONE, contentItem(exercise(2)).findViewById(R.id.share_invite_layout).getVisibility());
		ExerciseActivity activity = exercise(1);
		View share = contentItem(activity).findViewById(R.id.share_button);
		int balance = balance();

		share.performClick();
		Intent intent = shareSheet(activity);
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://workout.app.example/exercise/full-body #"));
		// A cancelled share gives nothing.
		result(activity, intent, Activity.RESULT_CANCELED, null);
		assertEquals(balance, balance());

		share.performClick();
		// An OK share adds 50 and shows the award dialog.
		result(activity, shareSheet(activity), Activity.RESULT_OK, null);
		assertEquals(balance + 50, balance());
		assertAwardDialog(activity, 50);

		share.performClick();
		// A third tap starts no activity, shows the already-shared message and leaves the balance
		// unchanged.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertDialogMessage(activity.getString(R.string.already_share_message));
		assertEquals(balance + 50, balance());
	}

	@Test
	public void inviteByGoogleOrFacebookAwardsTenOnceADay() {
		ExerciseActivity activity = exercise(1);
		View invite = contentItem(activity).findViewById(R.id.invite_button);
		int balance = balance();

		// Invite first asks with a dialog; both its negative and positive buttons lead to an
		// ACTION_SEND activity.
		invite.performClick();
		clickButton(AlertDialog.BUTTON_NEGATIVE);
		Intent google = shareSheet(activity);
		assertTrue(google.getStringExtra(Intent.EXTRA_TEXT).endsWith("workout://app.example/exercise/full-body"));
		// An OK result without invitation_ids, and any cancelled result, award nothing.
		result(activity, google, Activity.RESULT_OK, new Intent());
		invite.performClick();
		clickButton(AlertDialog.BUTTON_NEGATIVE);
		result(activity, shareSheet(activity), Activity.RESULT_CANCELED, null);
		invite.performClick();
		clickButton(AlertDialog.BUTTON_POSITIVE);
		result(activity, shareSheet(activity), Activity.RESULT_CANCELED, null);
		assertEquals(balance, balance());

		invite.performClick();
		clickButton(AlertDialog.BUTTON_NEGATIVE);
		// A negative-path OK carrying invitation_ids adds 10.
		result(activity, shareSheet(activity), Activity.RESULT_OK,
				new Intent().putExtra("invitation_ids", new String[] {"a", "b"}));
		assertEquals(balance + 10, balance());
		assertAwardDialog(activity, 10);

		invite.performClick();
		// A second invite on the same day shows the already-invited message first.
		assertDialogMessage(activity.getString(R.string.already_invite_message));
		clickButton(AlertDialog.BUTTON_POSITIVE);
		// OK still opens the Facebook invite; sending it awards nothing more today.
		result(activity, shareSheet(activity), Activity.RESULT_OK, new Intent().putExtra("to", "friend"));
		assertEquals(balance + 10, balance());
		// No award dialog is left showing after the repeat send.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Setting the last invite award to 1 ms before today's midnight makes it yesterday's, so
		// the next send adds 10 again: balance + 20.
		Preferences.getPreferences().setLastDailyInviteAwardTime(new Date(DateUtils.truncate(new Date(), Calendar.DATE).getTime() - 1));
		invite.performClick();
		clickButton(AlertDialog.BUTTON_POSITIVE);
		result(activity, shareSheet(activity), Activity.RESULT_OK, new Intent().putExtra("to", "friend"));
		assertEquals(balance + 20, balance());
		assertAwardDialog(activity, 10);
	}

	private static int balance() {
		return AccountManager.getManager().getAccount().getBalance();
	}

	/**
	 * Builds the screen for the given exercise id, then idles so posted work runs before its list
	 * is read.
	 */
	private static ExerciseActivity exercise(int id) {
		Intent intent = new Intent().putExtra(ExerciseActivity.EXERCISE_ID_KEY, id);
		ExerciseActivity activity = Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Position 0 of the list holds the content with the share/invite layout.
	 */
	private static View contentItem(ExerciseActivity activity) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
		return list.findViewHolderForAdapterPosition(0).itemView;
	}

	private static Intent shareSheet(Activity activity) {
		// getNextStartedActivityForResult takes the next recorded start, so each call sees a new
		// one, and null means none was started.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent;
	}

	/**
	 * Idling after the result lets the award dialog and the balance update land before the
	 * asserts.
	 */
	private static void result(Activity activity, Intent request, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(request, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertDialogMessage(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	private static void assertAwardDialog(Activity activity, int rubies) {
		// The expected text comes from award_rubies_format with the ruby count, e.g. 10.
		assertDialogMessage(activity.getString(R.string.award_rubies_format, rubies));
	}
}
