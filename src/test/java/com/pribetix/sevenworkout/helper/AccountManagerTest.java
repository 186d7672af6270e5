package com.pribetix.sevenworkout.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private static Date at(int year, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, Calendar.JANUARY, day, hour, minute);
		return cal.getTime();
	}

	private static int balance() {
		return AccountManager.getManager().getAccount().getBalance();
	}

	@Test
	public void onceADayRules() {
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+10"));
			assertTrue(DateUtils.isSameDay(at(2020, 1, 0, 0), at(2020, 1, 23, 59)));
			assertFalse(DateUtils.isSameDay(at(2020, 1, 23, 59), at(2020, 2, 0, 0)));
			assertFalse(DateUtils.isSameDay(at(2019, 1, 12, 0), at(2020, 1, 12, 0)));
			// 13:00 and 15:00 UTC of one day fall on two days at GMT+10.
			assertFalse(DateUtils.isSameDay(new Date(1577883600000L), new Date(1577890800000L)));
		} finally {
			TimeZone.setDefault(zone);
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date today = cal.getTime();
		Date yesterday = new Date(today.getTime() - 1);
		AccountManager manager = AccountManager.getManager();
		Preferences pref = Preferences.getPreferences();

		// Workout award: 8 when no amount is given, once a calendar day.
		manager.awardWorkout(0);
		assertEquals(58, balance());
		manager.awardWorkout(12);
		assertEquals(58, balance());
		pref.setLastDailyWorkoutAwardTime(today);
		assertFalse(manager.canAwardWorkout());
		pref.setLastDailyWorkoutAwardTime(yesterday);
		manager.awardWorkout(12);
		assertEquals(70, balance());

		// Invitation award: 10, once a calendar day.
		manager.awardInvitation();
		assertEquals(80, balance());
		manager.awardInvitation();
		assertEquals(80, balance());
		pref.setLastDailyInviteAwardTime(yesterday);
		manager.awardInvitation();
		assertEquals(90, balance());
	}
}
