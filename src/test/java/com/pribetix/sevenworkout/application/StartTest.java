/*
 * Tests what the application does at start over its Realm store: seeding on first start, keeping
 * stored data on later starts, migrating a schema-version-2 store, unlocking for a partner app
 * installed meanwhile, the daily award and the rating prompt. restart() re-runs the application's
 * onCreate to act as a new process, and launch() builds and idles MainActivity. The first test
 * shows the seeded state each test begins from: 16 exercises, 119 actions, 2 reminders and one
 * account holding 50.
 */
package com.pribetix.sevenworkout.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.DateUtils;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.model.Account;
import com.pribetix.sevenworkout.model.Action;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.Reminder;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * SIDS[i] is the sid of the exercise with id i + 1, checked in id order.
	 */
	private static final String[] SIDS = {"full-body", "stretch-easy", "stretch-hard", "abs", "six-pack", "legs-butt",
			"chest-arms", "fat-loss-easy", "fat-lost-hard", "cardio", "muscle-building-easy", "muscle-building-hard",
			"chair", "lab-hard", "premium-pack", "custom-exercise"};

	private MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// A new process: the application's onCreate runs again over the stored data.
	private void restart() {
		RuntimeEnvironment.getApplication().onCreate();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static RealmResults<Exercise> exercises() {
		return Realm.getDefaultInstance().where(Exercise.class).findAllSorted("id", Sort.ASCENDING);
	}

	@Test
	public void firstStartSeedsAndOpensFourTabsWithoutAwards() {
		Realm realm = Realm.getDefaultInstance();
		RealmResults<Exercise> exercises = exercises();
		assertEquals(16, exercises.size());
		for (int i = 0; i < 16; i++) {
			// Ids run 1 to 16, in the same order as SIDS.
			assertEquals(i + 1, exercises.get(i).getId());
			assertEquals(SIDS[i], exercises.get(i).getSid());
		}
		// The set of srcs is as large as the action count, so no two actions share a src.
		Set<String> srcs = new HashSet<>();
		for (Action action : realm.where(Action.class).findAll())
			srcs.add(action.getSrc());
		assertEquals(119, srcs.size());
		assertEquals(119, realm.where(Action.class).findAll().size());
		RealmList<Action> chair = realm.where(Exercise.class).equalTo("sid", "chair").findFirst().getActions();
		assertEquals(12, chair.size());
		// The chair exercise lists 12 entries, and its first two are the same action object.
		assertSame(chair.get(0), chair.get(1));
		assertEquals("action_chair_ankle_pants", chair.get(0).getSrc());
		Action jacks = realm.where(Action.class).equalTo("src", "action_jumping_jacks").findFirst();
		assertEquals("Jumping Jacks", jacks.getTitle());
		assertFalse(jacks.isSwitchable());
		Action lunges = realm.where(Action.class).equalTo("src", "action_lunges").findFirst();
		assertEquals("Lunges", lunges.getTitle());
		assertTrue(lunges.isSwitchable());
		assertEquals(34, realm.where(Action.class).equalTo("switchable", true).findAll().size());

		RealmResults<Reminder> reminders = realm.where(Reminder.class).findAllSorted("id", Sort.ASCENDING);
		assertEquals(2, reminders.size());
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < 2; i++) {
			assertEquals(i + 1, reminders.get(i).getId());
			assertFalse(reminders.get(i).isEnabled());
			cal.setTime(reminders.get(i).getTime());
			// Both reminders start disabled, at 10:00 and 16:00 local time.
			assertEquals(i == 0 ? 10 : 16, cal.get(Calendar.HOUR_OF_DAY));
			assertEquals(0, cal.get(Calendar.MINUTE));
		}
		assertEquals(1, realm.where(Account.class).findAll().size());
		assertEquals(50, realm.where(Account.class).findFirst().getBalance());

		// The first launch shows four tabs, a balance of 50 and Full Body on the card.
		MainActivity activity = launch();
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		String[] titles = {"Workout", "Reminder", "Statistics", "Settings"};
		assertEquals(4, tabs.getTabCount());
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
		assertEquals("50", text(activity, R.id.balance_text_view));
		assertEquals("Full Body", text(activity, R.id.exercise_text_view));
		// No daily award on the first launch, and the promotion check (job 16) refuses: no dialog, nothing awarded.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(50, AccountManager.getManager().getAccount().getBalance());
	}

	@Test
	public void secondStartSeedsNothingAndKeepsStoredData() {
		// award(-20) takes 50 down to 30, and an extra reminder with id 3 is stored. The restart
		// must keep both and add no seeds.
		AccountManager.getManager().award(-20);
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.createObject(Reminder.class, 3).setTime(new Date(0));
		realm.commitTransaction();

		restart();
		realm = Realm.getDefaultInstance();
		assertEquals(16, exercises().size());
		assertEquals(119, realm.where(Action.class).findAll().size());
		assertEquals(3, realm.where(Reminder.class).findAll().size());
		assertEquals(new Date(0), realm.where(Reminder.class).equalTo("id", 3).findFirst().getTime());
		assertEquals(1, realm.where(Account.class).findAll().size());
		assertEquals(30, AccountManager.getManager().getAccount().getBalance());
	}

	@Test
	public void olderStoreIsMigrated() {
		// Store the seeded data as schema version 2, as an older install had it: no sids, shared unset.
		Realm.init(RuntimeEnvironment.getApplication());
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(2)
				.encryptionKey(Preferences.getPreferences().getEncryptionKey()).build());
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		for (Exercise exercise : exercises()) {
			exercise.setSid(null);
			exercise.setShared(true);
			exercise.setCoins(500);
		}
		realm.commitTransaction();

		restart();
		RealmResults<Exercise> exercises = exercises();
		assertEquals(16, exercises.size());
		for (int i = 0; i < 16; i++) {
			// Ids 1 to 14 get back their SIDS entries, while 15 and 16 keep null. shared is false
			// everywhere. Coins stay 500 except for id 15, which drops to 0.
			assertEquals(i < 14 ? SIDS[i] : null, exercises.get(i).getSid());
			assertFalse(exercises.get(i).isShared());
			assertEquals(i == 14 ? 0 : 500, exercises.get(i).getCoins());
		}
	}

	@Test
	public void partnerAppInstalledWhileAwayUnlocksAfterRestart() {
		// An exercise offered for installing the partner app (no seeded one is).
		Exercise abs = exercises().get(3);
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		abs.setFreeProductId("perfectcolors");
		realm.commitTransaction();
		// Its install button stored the flag and opened the store; the process ended meanwhile.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.pribetix.workout", Context.MODE_PRIVATE)
				.edit().putBoolean("installing_colors", true).commit();
		PackageInfo colors = new PackageInfo();
		colors.packageName = "com.pribetix.perfectcolors";
		// The partner package is installed through the shadow package manager, so a later start
		// can find it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(colors);

		restart();
		launch();
		// After the restart and launch, abs is purchased and the installing flag is cleared.
		assertTrue(exercises().get(3).isPurchased());
		assertFalse(Preferences.getPreferences().isInstallingColors());
	}

	@Test
	public void dailyAwardFromSecondLaunchOncePerDay() {
		// A restart counts as a second launch, so the launch shows the 10-ruby dialog: 50 + 10 =
		// 60.
		restart();
		MainActivity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Welcome back! Here are 10 rubies for today.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("60", text(activity, R.id.balance_text_view));

		restart();
		assertEquals("60", text(launch(), R.id.balance_text_view));
		// A second restart on the same day adds nothing and shows no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		// Moving the last award to 1 ms before today's midnight makes it yesterday's, so the next
		// launch adds 10 more: 70.
		Preferences.getPreferences().setLastDailyAwardTime(new Date(DateUtils.truncate(new Date(), Calendar.DATE).getTime() - 1));
		restart();
		assertEquals("70", text(launch(), R.id.balance_text_view));
		assertNotSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(instrumentedPackages = "org.codechimp.apprater")
	public void ratingPromptAfterSevenLaunchesAndThreeDays() {
		launch();
		// After the first launch the clock moves 3 days on. Launches 2 to 6 show no alert, and the
		// seventh shows "Rate Workout".
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		for (int i = 2; i < 7; i++) {
			launch();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Rate Workout", shadowOf(dialog).getTitle().toString());
	}
}
