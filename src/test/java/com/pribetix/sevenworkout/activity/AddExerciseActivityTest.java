/*
 * Follows a custom exercise end to end: picked from the action grid, named in the add-exercise
 * dialog, paid for, listed in ExercisesActivity and swiped away, after which the home screen and
 * the workout fall back to the default exercise. The helpers read a grid row's pick number and
 * accept the newest dialog.
 */
package com.pribetix.sevenworkout.activity;

import static com.pribetix.sevenworkout.activity.Ui.idle;
import static com.pribetix.sevenworkout.activity.Ui.row;
import static com.pribetix.sevenworkout.activity.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.model.Action;
import com.pribetix.sevenworkout.model.Exercise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AddExerciseActivityTest {
	/**
	 * Returns the number shown on a grid row, or null when the number view is not visible, meaning
	 * the row is not picked.
	 */
	private static String number(RecyclerView grid, int position) {
		View number = row(grid, position).findViewById(R.id.number_text_view);
		return number.getVisibility() == View.VISIBLE ? text(row(grid, position), R.id.number_text_view) : null;
	}

	private static void answerHint() {
		// button1 is the dialog's positive button; idle lets posted work run before the test
		// checks its effects.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		idle();
	}

	@Test
	public void customExerciseIsPickedNamedPaidForListedAndSwipedAway() {
		ExercisesActivity exercises = Robolectric.buildActivity(ExercisesActivity.class).setup().get();
		RecyclerView list = (RecyclerView) exercises.findViewById(R.id.recycler_view);
		assertTrue(shadowOf(exercises).clickMenuItem(R.id.add_item));
		Intent toAdd = shadowOf(exercises).getNextStartedActivity();
		AddExerciseActivity add = Robolectric.buildActivity(AddExerciseActivity.class, toAdd).setup().get();
		idle();
		RecyclerView grid = (RecyclerView) add.findViewById(R.id.recycler_view);
		// 119 actions to choose from, and save stays hidden until at least one is picked.
		assertEquals(119, grid.getAdapter().getItemCount());
		MenuItem save = ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(R.id.save_item);
		assertFalse(save.isVisible());

		// Up to 12 picked, numbered in the order picked; unpicking renumbers the later ones.
		for (int position = 11; position >= 0; position--) {
			row(grid, position).performClick();
		}
		assertTrue(save.isVisible());
		// A 13th pick is refused, so row 12 shows no number.
		row(grid, 12).performClick();
		assertNull(number(grid, 12));
		assertEquals("12", number(grid, 0));
		// Unpicking row 11, which held 1, shifts every later pick down by one: row 10 goes from 2
		// to 1 and row 0 from 12 to 11, freeing a slot for row 12.
		row(grid, 11).performClick();
		assertNull(number(grid, 11));
		assertEquals("1", number(grid, 10));
		assertEquals("11", number(grid, 0));
		row(grid, 12).performClick();
		assertEquals("12", number(grid, 12));
		List<String> picked = new ArrayList<>();
		// The titles in pick order, numbers 1 to 12, to compare with the saved actions.
		for (int position : new int[] {10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 12}) {
			picked.add(text(row(grid, position), R.id.text_view));
		}

		// Save asks title and description, then wants the custom-exercise pack (1000 rubies).
		assertTrue(shadowOf(add).clickMenuItem(R.id.save_item));
		idle();
		View ask = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("add_exercise_fragment")).getView();
		((EditText) ask.findViewById(R.id.title_edit_text)).setText(" Morning ");
		((EditText) ask.findViewById(R.id.content_edit_text)).setText("Quick start");
		// The padded title checks that it is saved trimmed.
		ask.findViewById(R.id.save_button).performClick();
		idle();
		assertEquals("Unlock Custom Exercise?", Ui.message(ShadowDialog.getLatestDialog()).toString());
		// Accepting the unlock with the starting balance only brings the not-enough-balance
		// message.
		answerHint();
		assertTrue(Ui.message(ShadowDialog.getLatestDialog()).toString().startsWith("Your balance is not enough"));
		// With 1000 awarded, the same save and answer buy the unlock and leave a balance of 50;
		// the activity stays open, and one more save finishes it with RESULT_OK.
		AccountManager.getManager().award(1000);
		shadowOf(add).clickMenuItem(R.id.save_item);
		answerHint();
		assertEquals(50, AccountManager.getManager().getAccount().getBalance());
		assertFalse(add.isFinishing());
		shadowOf(add).clickMenuItem(R.id.save_item);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Exercise custom = Ui.exercise(null);
		assertEquals("Morning", custom.getTitle());
		assertEquals("Quick start", custom.getContent());
		List<String> saved = new ArrayList<>();
		for (Action action : custom.getActions()) {
			saved.add(action.getTitle());
		}
		// Actions are saved in pick order, not grid order.
		assertEquals(picked, saved);

		// Listed on return and selected; a swipe deletes it, while built-in rows do not swipe.
		shadowOf(exercises).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// 17 rows now, with the new exercise last at 16.
		assertEquals(17, list.getAdapter().getItemCount());
		assertEquals("Morning", text(row(list, 16), R.id.title_text_view));
		// Clicking its left part makes it the current exercise, which the end of the test depends
		// on.
		row(list, 16).findViewById(R.id.left_layout).performClick();
		ItemTouchHelper.Callback swipe = null;
		// The ItemTouchHelper callback is not exposed, so it is read from the list's decorations
		// by reflection.
		for (Object decoration : ReflectionHelpers.<List<?>>getField(list, "mItemDecorations")) {
			if (decoration instanceof ItemTouchHelper) {
				swipe = ReflectionHelpers.getField(decoration, "mCallback");
			}
		}
		// Zero movement flags mean the built-in row at 0 cannot be swiped, while the custom row
		// has some.
		assertEquals(0, swipe.getMovementFlags(list, list.getChildViewHolder(row(list, 0))));
		RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 16));
		assertNotEquals(0, swipe.getMovementFlags(list, holder));
		List<Integer> removed = new ArrayList<>();
		// Records the start position of each removal the adapter announces.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				removed.add(positionStart);
			}
		});
		swipe.onSwiped(holder, ItemTouchHelper.LEFT);
		idle();
		// The free-rubies row sits at 1 while some exercises are locked: the removal names row 16.
		assertEquals(Collections.singletonList(16), removed);
		assertEquals(16, list.getAdapter().getItemCount());
		assertNull(Ui.exercise(null));

		// It was the current one: home shows the default exercise again, and START runs it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Full Body", text(main.findViewById(R.id.exercise_card_view), R.id.exercise_text_view));
		main.findViewById(R.id.start_image_view).performClick();
		Intent toWorkout = shadowOf(main).getNextStartedActivity();
		// The workout started from home runs Full Body too, shown as its title.
		WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class, toWorkout).setup().get();
		assertEquals("Full Body", workout.getSupportActionBar().getTitle());
	}
}
