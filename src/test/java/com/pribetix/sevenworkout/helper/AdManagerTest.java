/*
 * Checks the rewarded ads against the app's screens. Two tests pause ShadowChoreographer so that
 * animation frames follow the looper clock, then sample the home ad button's scale over 1 s of
 * clock time to see it pulse. One of them then plays the ad from the dialog and checks the 5-ruby
 * award, while the other checks that a destroyed screen's button stops pulsing. The third test
 * runs a short workout, checks that the banner appears near the end, and uses the x2 button to
 * earn 8 more rubies.
 */
package com.pribetix.sevenworkout.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.activity.WorkoutActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	@Test
	public void homeAdButtonPlaysAdAndAwardsFiveRubies() {
		// Frames follow the clock, so the pulse can be watched (Robolectric plays two cycles of it).
		ShadowChoreographer.setPaused(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first 20 ms let the first frames run, so the ad button has been set up and its pulse
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View adButton = activity.findViewById(R.id.ad_image_view);
		assertEquals(View.VISIBLE, adButton.getVisibility());
		// Both bounds start at the unscaled 1; twenty steps of 50 ms cover one second of looper
		// time.
		float min = 1f, max = 1f;
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			min = Math.min(min, adButton.getScaleX());
			max = Math.max(max, adButton.getScaleX());
		}
		// The pulse must go below 0.85 and above 1.15 within that second.
		assertTrue(min < 0.85f && max > 1.15f);
		// Back to frames on demand; the frame still pending from paused mode is run first.
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

		// The balance is read just before the click, so only the ad's own award is counted.
		int balance = AccountManager.getManager().getAccount().getBalance();
		adButton.performClick();
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ad.isShowing());
		// The ad is an AlertDialog; pressing its positive button completes it and the award
		// follows.
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(balance + 5, AccountManager.getManager().getAccount().getBalance());
		// The latest dialog is the award message, formatted with 5.
		Dialog award = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.award_rubies_format, 5),
				((TextView) award.findViewById(android.R.id.message)).getText().toString());
		assertEquals(Integer.toString(balance + 5),
				((TextView) activity.findViewById(R.id.balance_text_view)).getText().toString());
		// The next ad is cached at once, so the button shows again.
		assertEquals(View.VISIBLE, adButton.getVisibility());
	}

	@Test
	public void adButtonPulseEndsWithItsScreen() {
		ShadowChoreographer.setPaused(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View old = controller.get().findViewById(R.id.ad_image_view);
		// A closed screen's ad button stops pulsing; the next screen's button pulses.
		controller.pause().stop().destroy();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View adButton = activity.findViewById(R.id.ad_image_view);
		// The scale the old button had when its screen was destroyed must stay exactly the same
		// (delta 0) for the whole second.
		float scale = old.getScaleX();
		float min = 1f, max = 1f;
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertEquals(scale, old.getScaleX(), 0f);
			min = Math.min(min, adButton.getScaleX());
			max = Math.max(max, adButton.getScaleX());
		}
		assertTrue(min < 0.85f && max > 1.15f);
		// Paused mode is static, so it is switched off again and the pending frame is run before
		// the test ends.
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Test
	public void workoutBannerAndX2AdDoubleTheCoins() throws Exception {
		// Short times (below the settings' range) let the countdown reach the end quickly.
		Preferences.getPreferences().setRestingTime(100);
		Preferences.getPreferences().setBurningTime(100);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.start_image_view).performClick();
		// The workout is built from the intent that the start button launched, and its window is
		// given focus.
		WorkoutActivity activity = Robolectric.buildActivity(WorkoutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.ad_view);
		RecyclerView strip = (RecyclerView) activity.findViewById(R.id.actions_recycler_view);
		// The strip has one item per action; last is the index of the final one.
		int last = strip.getAdapter().getItemCount() - 1;

		// The banner is empty at the start and gets one child once the second-to-last action is
		// reached.
		assertEquals(0, banner.getChildCount());
		jumpToAction(activity, strip, last - 1);
		assertEquals(1, banner.getChildCount());

		jumpToAction(activity, strip, last);
		View finishLayout = activity.findViewById(R.id.finish_layout);
		long end = System.currentTimeMillis() + 120000;
		// The loop waits until the finish layout becomes clickable, which marks the end of the
		// workout, failing after 120 s of real time. Each pass sleeps 10 ms and runs the queued
		// main-looper tasks.
		while (!finishLayout.isClickable()) {
			assertTrue("the workout did not finish", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View x2 = activity.findViewById(R.id.x2_button);
		assertEquals(View.VISIBLE, x2.getVisibility());
		// The balance is read after the finish, so the check that follows counts only the x2
		// reward.
		int balance = AccountManager.getManager().getAccount().getBalance();
		x2.performClick();
		// The button is hidden at once on click, before the ad dialog is confirmed.
		assertEquals(View.GONE, x2.getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the ad adds 8, and the award message shows the same 8.
		assertEquals(balance + 8, AccountManager.getManager().getAccount().getBalance());
		assertEquals(activity.getString(R.string.award_rubies_format, 8), ((TextView) ShadowDialog
				.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	private void jumpToAction(WorkoutActivity activity, RecyclerView strip, int index) {
		// actions_layout is clicked first, and the strip is then scrolled so that the row at index
		// is laid out. findViewHolderForAdapterPosition returns null for a row that is not, which
		// would fail the click below.
		activity.findViewById(R.id.actions_layout).performClick();
		strip.scrollToPosition(index);
		shadowOf(Looper.getMainLooper()).idle();
		strip.findViewHolderForAdapterPosition(index).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
