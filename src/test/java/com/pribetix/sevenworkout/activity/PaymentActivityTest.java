/*
 * Tests for the free-rubies menu, a MaterialDialog opened from the home balance or coin or from
 * the free row of the exercise list. Ui.choose taps its items by text. Each way of earning is
 * checked against the stored balance: a video ad adds 5, an accepted share adds 50 once, and
 * rating adds 350 after a delay, or 100 for a new version. Which items the menu offers changes as
 * these are used.
 */
package com.pribetix.sevenworkout.activity;

import static com.pribetix.sevenworkout.activity.Ui.choose;
import static com.pribetix.sevenworkout.activity.Ui.freeRubies;
import static com.pribetix.sevenworkout.activity.Ui.idle;
import static com.pribetix.sevenworkout.activity.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.Preferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
	/**
	 * idle() lets work posted during start finish before the test taps anything.
	 */
	private static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	private static int balance() {
		return AccountManager.getManager().getAccount().getBalance();
	}

	/**
	 * Taps the balance text to open the menu and returns its items in list form, e.g. "[Watch a
	 * video ad, Cancel]", so whole menus can be compared.
	 */
	private static String offered(MainActivity main) {
		main.findViewById(R.id.balance_text_view).performClick();
		idle();
		return freeRubies().getItems().toString();
	}

	@Test
	public void homeBalanceAndCoinListWhatEarnsRubiesEachWorking() {
		MainActivity main = home();
		assertEquals("[Watch a video ad, Share the app, Start workout, Cancel]", offered(main));
		choose("Watch a video ad");
		// Confirming the ad dialog's positive button adds 5: 50 + 5 = 55.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		idle();
		assertEquals(55, balance());

		// A cancelled share gives nothing and is offered again.
		main.findViewById(R.id.coin_image_view).performClick();
		idle();
		choose("Share the app");
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// A cancelled share result leaves the balance at 55.
		shadowOf(main).receiveResult(share, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(55, balance());
		offered(main);
		choose("Share the app");
		share = shadowOf(main).getNextStartedActivity();
		// An OK result, even with an empty intent, adds 50: 55 + 50 = 105.
		shadowOf(main).receiveResult(share, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(105, balance());

		// After the paid share, "Share the app" is no longer offered.
		assertEquals("[Watch a video ad, Start workout, Cancel]", offered(main));
		choose("Cancel");
		// Cancel starts nothing, while "Start workout" starts WorkoutActivity straight from home.
		assertNull(shadowOf(main).getNextStartedActivity());
		offered(main);
		choose("Start workout");
		Intent workout = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
	}

	@Test
	public void rateIsOfferedFromTheSecondLaunchAwardedAfterItsDelayThenNoMore() {
		// logLaunch records an earlier launch, so this home counts as the second launch, the first
		// one offering "Rate the app".
		Preferences.getPreferences().logLaunch();
		MainActivity main = home();
		int before = balance();
		assertTrue(offered(main).contains("Rate the app"));
		choose("Rate the app");
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
		// The award is posted on the main looper: at 2900 ms nothing has arrived, at 3000 ms 350
		// rubies and their dialog have.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(before, balance());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(before + 350, balance());
		assertEquals("You got 350 rubies!", Ui.message(ShadowDialog.getLatestDialog()).toString());
		// After rating, the menu no longer offers "Rate the app".
		assertEquals("[Watch a video ad, Share the app, Start workout, Cancel]", offered(main));

		// A new version's rating is offered again and gives 100.
		Preferences.getPreferences().setUpdatedAppRated(false);
		// The second rating adds 100: before + 350 + 100 = before + 450.
		assertTrue(offered(main).contains("Rate the app"));
		choose("Rate the app");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(before + 450, balance());
	}

	@Test
	public void freeRubiesRowOfTheExerciseListStartsAWorkoutFromHome() {
		MainActivity main = home();
		main.findViewById(R.id.exercise_card_view).performClick();
		Intent toList = shadowOf(main).getNextStartedActivity();
		ExercisesActivity list = Robolectric.buildActivity(ExercisesActivity.class, toList).setup().get();
		// Row 1 of the list describes each way to earn, starting with the ad's 5 and the share's
		// 50 rubies.
		View freeRow = row((RecyclerView) list.findViewById(R.id.recycler_view), 1);
		String content = Ui.text(freeRow, R.id.content_text_view);
		assertTrue(content, content.startsWith("Watch a video ad 5 rubies\nShare the app 50 rubies\n"));
		freeRow.performClick();
		idle();
		assertEquals("[Watch a video ad, Share the app, Start workout, Cancel]", freeRubies().getItems().toString());
		choose("Start workout");
		// "Start workout" from this menu finishes the list. Its result makes home start
		// WorkoutActivity with exercise_id 1.
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Intent workout = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
		assertEquals(1, workout.getIntExtra("exercise_id", 0));
	}
}
