/*
 * Opens the settings tab (tab index 3) of MainActivity before each test and checks that its
 * controls reach other parts of the app. The first test changes both time seek bars and the sound
 * switch, starts a workout from the tab, and reads the workout countdown's private duration and
 * the SoundManager's sound pool by reflection. The second test taps a colour swatch and checks the
 * StyleManager, the stored preference and the tab bar colour. A workout controller, if one was
 * built, is paused after each test.
 */
package com.pribetix.sevenworkout.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.activity.WorkoutActivity;
import com.pribetix.sevenworkout.helper.SoundManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.widget.CountdownView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	private MainActivity main;
	private ActivityController<WorkoutActivity> workout;

	@Before
	public void openSettingsTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
		// Idling lets the selected tab's fragment create its views before any findViewById call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// A countdown left running would tick into the next test.
		if (workout != null) workout.pause();
	}

	@Test
	public void changedTimesAndSoundOffAreWhatTheNextWorkoutUses() throws Exception {
		// A single key-down press moves each seek bar one step; the texts checked next show the
		// results, 35 s and 5 s.
		press(R.id.burning_time_seek_bar, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(R.id.resting_time_seek_bar, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("35 s", ((TextView) main.findViewById(R.id.burning_time_text_view)).getText().toString());
		assertEquals("5 s", ((TextView) main.findViewById(R.id.resting_time_text_view)).getText().toString());
		// Clicking toggles the sound switch off; the end of the first test expects that no sound
		// was played.
		main.findViewById(R.id.sound_switch).performClick();

		main.findViewById(R.id.start_image_view).performClick();
		// The start button's intent is captured by the main activity's shadow and used to build
		// the workout screen, so its extras reach WorkoutActivity.
		workout = Robolectric.buildActivity(WorkoutActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// The window is given focus, as on a device, before the countdown is read.
		workout.windowFocusChanged(true);
		WorkoutActivity activity = workout.get();
		CountdownView countdown = (CountdownView) activity.findViewById(R.id.countdown_view);
		TextView state = (TextView) activity.findViewById(R.id.state_text_view);
		// Getting ready counts the resting time, then the burn counts the burning time.
		assertEquals(5000L, (long) ReflectionHelpers.getField(countdown, "duration"));
		long end = System.currentTimeMillis() + 60000;
		// The loop waits for the state text to empty, the end of the get-ready phase, with a cap
		// of 60 s of real time. Each pass sleeps 5 ms of real time and advances the looper by 20
		// ms; if the cap is reached, the next assertion fails instead of the test hanging.
		while (state.length() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(35000L, (long) ReflectionHelpers.getField(countdown, "duration"));

		// The shadow records every resource played on the SoundManager singleton's pool, so
		// neither the second tick nor the whistle may appear.
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getManager(), "soundPool"));
		assertFalse(sounds.wasResourcePlayed(R.raw.second) || sounds.wasResourcePlayed(R.raw.whistles));
	}

	@Test
	public void aColourSwatchRecoloursTheOpenScreens() {
		// The first child of colors_layout holds the swatches; index 2 is the third swatch.
		ViewGroup colors = (ViewGroup) main.findViewById(R.id.colors_layout);
		((ViewGroup) colors.getChildAt(0)).getChildAt(2).performClick();

		// The expected colour is the third entry of the style palette, matching the swatch index.
		int color = StyleManager.getManager().getColors()[2];
		assertEquals(color, StyleManager.getManager().getPrimaryColor());
		// The index is stored under style_index in the com.pribetix.workout preferences; the
		// default of -1 would show that nothing was saved.
		assertEquals(2, main.getSharedPreferences("com.pribetix.workout", Context.MODE_PRIVATE).getInt("style_index", -1));
		// The tab bar of the already open main screen must be recoloured at once, with its
		// background being a ColorDrawable.
		assertEquals(color, ((ColorDrawable) main.findViewById(R.id.tabs).getBackground()).getColor());
	}

	private void press(int seekBarId, int keyCode) {
		// Only ACTION_DOWN is sent, and that is enough for the seek bar to move one step.
		main.findViewById(seekBarId).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}
}
