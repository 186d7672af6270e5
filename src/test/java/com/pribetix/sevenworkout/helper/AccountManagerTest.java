/*
 * Checks the once-a-day rule for the workout award on the AccountManager singleton, using the last
 * award time kept in Preferences. The test moves that time to today or to just before midnight,
 * then checks the balance and canAwardWorkout.
 */
package com.pribetix.sevenworkout.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private static int balance() {
		return AccountManager.getManager().getAccount().getBalance();
	}

	@Test
	public void onceADayRules() {
		// Truncating to DATE gives today's midnight, and one millisecond earlier is 23:59:59.999
		// of the previous day.
		Date today = DateUtils.truncate(new Date(), Calendar.DATE);
		Date yesterday = new Date(today.getTime() - 1);
		AccountManager manager = AccountManager.getManager();
		Preferences pref = Preferences.getPreferences();

		// Workout award: 8 when no amount is given, once a calendar day.
		manager.awardWorkout(0);
		// The expected 58 is the starting balance plus the default award of 8.
		assertEquals(58, balance());
		// A second award on the same day is ignored, whatever the amount.
		manager.awardWorkout(12);
		assertEquals(58, balance());
		pref.setLastDailyWorkoutAwardTime(today);
		assertFalse(manager.canAwardWorkout());
		// A last award just before midnight counts as yesterday, so the award of 12 goes through:
		// 58 + 12 = 70.
		pref.setLastDailyWorkoutAwardTime(yesterday);
		manager.awardWorkout(12);
		assertEquals(70, balance());
	}
}
