/*
 * Runs WorkoutActivity through its real countdowns. The activity starts when its window gets
 * focus, and runUntil alternates short real sleeps with main-looper steps until a condition holds.
 * setUp reports TextToSpeech init success so spoken text is recorded, and reaches SoundManager's
 * private soundPool so sound playbacks can be counted. Burn and rest times set through
 * Preferences, in milliseconds, keep a run short. tearDown pauses the controller so a running
 * countdown stops.
 */
package com.pribetix.sevenworkout.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.SoundManager;
import com.pribetix.sevenworkout.model.Action;
import com.pribetix.sevenworkout.model.Work;
import com.pribetix.sevenworkout.widget.CountdownView;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WorkoutActivityTest {
	private ActivityController<WorkoutActivity> controller;
	private WorkoutActivity activity;
	private ShadowSoundPool sounds;
	private ShadowTextToSpeech speech;

	@Before
	public void setUp() {
		// The last TextToSpeech instance is told its init succeeded, so later speech is recorded
		// in its shadow.
		speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		sounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getManager(), "soundPool"));
	}

	@After
	public void tearDown() {
		// A countdown left running would tick into the next test.
		if (controller != null) controller.pause();
	}

	@Test
	public void startButtonRunsTheWorkoutToTheAwardAndRepeatRunsItAgain() throws Exception {
		// A 300 ms burn and a 50 ms rest keep a whole run short in real time.
		Preferences.getPreferences().setBurningTime(300);
		Preferences.getPreferences().setRestingTime(50);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.start_image_view).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), intent.getComponent().getClassName());
		start(intent);
		runUntil(() -> view(R.id.finish_layout).isClickable());

		// The starting balance is 50, so finishing the workout awards 8: 50 + 8 = 58.
		assertEquals(58, AccountManager.getManager().getAccount().getBalance());
		assertEquals(View.VISIBLE, view(R.id.award_layout).getVisibility());
		assertTrue(text(R.id.balance_text_view).contains("58"));
		assertEquals(1, works().get(0).getExercise().getId());
		// The sound pool shadow records each playback by resource: 12 whistles, 11 rests and 1
		// complete sound.
		assertEquals(12, sounds.getResourcePlaybacks(R.raw.whistles).size());
		assertEquals(11, sounds.getResourcePlaybacks(R.raw.rest).size());
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.complete).size());
		assertTrue(sounds.wasResourcePlayed(R.raw.second));
		// The expected speech is one ready cue per action of exercise 1, in order.
		List<String> cues = new ArrayList<>();
		for (Action action : works().get(0).getExercise().getActions()) {
			cues.add(activity.getString(R.string.ready_for_exercise_format, action.getTitle()));
		}
		// Side switches are counted in the jump test, whose burn is long enough to see them.
		List<String> spoken = new ArrayList<>(speech.getSpokenTextList());
		spoken.removeIf(activity.getString(R.string.switch_side)::equals);
		assertEquals(cues, spoken);

		// Repeat on the same day: a second Work, no second award.
		assertEquals(activity.getString(R.string.repeat), workoutItem().getTitle());
		// The workout item now reads Repeat; pressing it runs the same exercise again.
		clickWorkoutItem();
		runUntil(() -> works().size() == 2 && view(R.id.finish_layout).isClickable());
		assertEquals(58, AccountManager.getManager().getAccount().getBalance());
		assertEquals(View.INVISIBLE, view(R.id.award_layout).getVisibility());
	}

	@Test
	public void aJumpEarnsNothingAndOnlySwitchableActionsSwitchHalfWay() throws Exception {
		start(new Intent().putExtra(WorkoutActivity.WORKOUT_EXERCISE_ID_EXTRA_KEY, 1));
		// Animations then move only as the test moves the clock, so the switch can be watched.
		ShadowChoreographer.setPaused(true);
		view(R.id.actions_layout).performClick();
		idle(500);
		// The open strip holds the get-ready countdown; the two actions left burn 4 s each.
		Preferences.getPreferences().setBurningTime(4000);
		Preferences.getPreferences().setRestingTime(50);
		RecyclerView strip = (RecyclerView) view(R.id.actions_recycler_view);
		strip.scrollToPosition(10);
		idle(20);
		// Scrolling and a 20 ms idle bind position 10 before it is clicked to jump there.
		strip.findViewHolderForAdapterPosition(10).itemView.performClick();

		CountdownView countdown = (CountdownView) view(R.id.countdown_view);
		// One-element arrays let the lambda record what it saw at the first switch_action sound.
		long[] leftAtSwitch = {-1};
		String[] actionAtSwitch = {null};
		runUntil(() -> {
			if (leftAtSwitch[0] < 0 && sounds.wasResourcePlayed(R.raw.switch_action)) {
				// At the switch, the countdown must be paused; its private value and the shown
				// action title are captured then.
				assertTrue(countdown.isPaused());
				leftAtSwitch[0] = ReflectionHelpers.getField(countdown, "value");
				actionAtSwitch[0] = text(R.id.action_text_view);
			}
			return view(R.id.finish_layout).isClickable();
		});
		assertEquals("Side Plank", actionAtSwitch[0]);
		// With a 4000 ms burn, the time left at the switch is at most 2000 ms, i.e. at most half
		// the burn.
		assertTrue(leftAtSwitch[0] > 0 && leftAtSwitch[0] <= 2000);
		assertEquals(2, sounds.getResourcePlaybacks(R.raw.switch_action).size());
		assertTrue(speech.getSpokenTextList().contains(activity.getString(R.string.switch_side)));

		// A jump awards nothing: the balance stays 50 and the award layout stays hidden.
		assertEquals(50, AccountManager.getManager().getAccount().getBalance());
		assertEquals(View.INVISIBLE, view(R.id.award_layout).getVisibility());
		assertEquals(1, works().size());
	}

	@Test
	public void closingTheActionsDuringABurnKeepsTheTimeLeft() throws Exception {
		Preferences.getPreferences().setBurningTime(10000);
		Preferences.getPreferences().setRestingTime(50);
		start(new Intent().putExtra(WorkoutActivity.WORKOUT_EXERCISE_ID_EXTRA_KEY, 1));
		ShadowChoreographer.setPaused(true);
		// The wait runs until the countdown text reads "8", while it counts down from "10".
		runUntil(() -> text(R.id.countdown_text_view).equals("8"));
		view(R.id.actions_layout).performClick();
		// 40 frames of 20 ms each move the animation 800 ms on the paused choreographer.
		frames(40);
		List<String> shown = new ArrayList<>();
		((TextView) view(R.id.countdown_text_view)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// Closing resumes the countdown; the layout's change back must not show the full burn again.
		view(R.id.actions_layout).performClick();
		frames(40);
		assertFalse(shown.toString(), shown.contains("10"));
	}

	@Test
	public void soundItemTogglesSoundAndBackAsksBeforeStopping() {
		// The first press turns both sound and voice off and retitles the item sound_off; the
		// second turns both back on.
		start(new Intent().putExtra(WorkoutActivity.WORKOUT_EXERCISE_ID_EXTRA_KEY, 1));
		Preferences preferences = Preferences.getPreferences();
		clickWorkoutItem();
		assertFalse(preferences.isSoundEnabled() || preferences.isVoiceEnabled());
		assertEquals(activity.getString(R.string.sound_off), workoutItem().getTitle());
		clickWorkoutItem();
		assertTrue(preferences.isSoundEnabled() && preferences.isVoiceEnabled());

		CountdownView countdown = (CountdownView) view(R.id.countdown_view);
		// Back pauses the countdown and asks. The negative button dismisses the dialog, and focus
		// coming back resumes the countdown without finishing the activity.
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && countdown.isPaused());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		controller.windowFocusChanged(true);
		assertFalse(countdown.isPaused() || activity.isFinishing());

		activity.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(WorkoutActivity.class, intent).setup();
		activity = controller.get();
		// The workout begins when its window first gets focus.
		controller.windowFocusChanged(true);
	}

	private void clickWorkoutItem() {
		((Toolbar) view(R.id.toolbar)).getMenu().performIdentifierAction(R.id.workout_item, 0);
	}

	private MenuItem workoutItem() {
		return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.workout_item);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Every Work in the store, one per finished run.
	 */
	private static List<Work> works() {
		return Realm.getDefaultInstance().where(Work.class).findAll();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** With the choreographer paused, view animations move one short step at a time. */
	private static void frames(int count) {
		for (int i = 0; i < count; i++) idle(20);
	}

	/** The countdown's Timer runs in real time; the looper runs what it posts. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		// The limit is 120000 ms of real time. Each pass sleeps 2 ms so the Timer's thread can
		// post, then runs 20 ms of looper time.
		long end = System.currentTimeMillis() + 120000;
		while (!done.getAsBoolean()) {
			assertTrue("the workout stalled", System.currentTimeMillis() < end);
			Thread.sleep(2);
			idle(20);
		}
	}
}
