/*
 * Tests how MainActivity handles incoming exercise links: a link by numeric id or by short name
 * opens ExerciseActivity with the matching exercise_id, unknown names and other paths or hosts
 * open nothing, and a link carried in an invitation extra waits for the user to accept a dialog.
 * launch starts MainActivity with an intent and calls idle; opened returns whatever activity that
 * start requested, or null.
 */
package com.pribetix.sevenworkout.activity;

import static com.pribetix.sevenworkout.activity.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
	private static MainActivity launch(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idling lets the work MainActivity posts on start run before the test looks for started
		// activities.
		idle();
		return main;
	}

	private static Intent opened(String uri) {
		MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void linkByIdOrSidOpensThatExerciseWhoseStartRunsIt() {
		MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("workout://open/exercise/abs")));
		Intent toExercise = shadowOf(main).getNextStartedActivity();
		assertEquals(ExerciseActivity.class.getName(), toExercise.getComponent().getClassName());
		// The short name abs resolves to exercise id 4.
		assertEquals(4, toExercise.getIntExtra("exercise_id", 0));
		ExerciseActivity detail = Robolectric.buildActivity(ExerciseActivity.class, toExercise).setup().get();
		assertEquals("Abs", detail.getSupportActionBar().getTitle().toString());
		// Start in the detail screen sets a result, which MainActivity receives and answers by
		// starting the workout for that id.
		assertTrue(shadowOf(detail).clickMenuItem(R.id.start_item));
		shadowOf(main).receiveResult(toExercise, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		Intent workout = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
		assertEquals(4, workout.getIntExtra("exercise_id", 0));
		// A locked exercise is run but does not become the current one.
		assertEquals(1, Preferences.getPreferences().getCurrentExerciseId());

		// A numeric path segment is taken as the id directly, and a trailing slash after a short
		// name is still accepted.
		assertEquals(3, opened("https://links.fitness.example/exercise/3").getIntExtra("exercise_id", 0));
		assertEquals(12, opened("workout://open/exercise/muscle-building-hard/").getIntExtra("exercise_id", 0));
		// An unknown name, a path that is not a single exercise, and a different host all start
		// nothing.
		assertNull(opened("workout://open/exercise/no-such"));
		assertNull(opened("workout://open/exercises"));
		assertNull(opened("https://other.example/exercise/3"));
	}

	@Test
	public void invitationAsksBeforeOpening() {
		Intent invited = new Intent(Intent.ACTION_MAIN).putExtra("invitation_deep_link", "workout://open/exercise/abs");
		MainActivity main = launch(invited);
		// Nothing opens before the invitation question is answered.
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.invitation_message), Ui.message(ask).toString());
		// button1, the positive answer, opens exercise 4.
		ask.findViewById(android.R.id.button1).performClick();
		idle();
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("exercise_id", 0));

		main = launch(invited);
		// button2, the negative answer, leaves the link unopened.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
