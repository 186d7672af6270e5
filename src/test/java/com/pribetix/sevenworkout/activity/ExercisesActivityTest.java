/*
 * Robolectric tests that drive the exercise list screen from the home card: choosing a row with
 * its left side, opening one with its right side, unlocking rows with rubies, and showing the
 * premium pack once a store inventory reports it paid. Each finished activity's result is handed
 * back to the caller by hand with receiveResult, which chains home, list and detail together. The
 * tests then check the stored Realm exercises, the account balance and the home card text.
 */
package com.pribetix.sevenworkout.activity;

import static com.pribetix.sevenworkout.activity.Ui.exercise;
import static com.pribetix.sevenworkout.activity.Ui.idle;
import static com.pribetix.sevenworkout.activity.Ui.row;
import static com.pribetix.sevenworkout.activity.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.PurchaseManager;
import com.pribetix.sevenworkout.model.Exercise;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

@RunWith(RobolectricTestRunner.class)
public class ExercisesActivityTest {
	/**
	 * The list screen and the detail screen both keep their lists under recycler_view.
	 */
	private static RecyclerView list(ExercisesActivity activity) {
		return (RecyclerView) activity.findViewById(R.id.recycler_view);
	}

	@Test
	public void homeCardListsExercisesLeftSelectsRightOpensAndStartsOne() {
		// Abs is marked purchased in its own Realm transaction before home is built, so the
		// left-side tap later is expected to select it rather than ask to unlock it.
		Realm.getDefaultInstance().beginTransaction();
		exercise("abs").setPurchased(true);
		Realm.getDefaultInstance().commitTransaction();
		// setup() runs create, start and resume; idle() then runs work posted during start before
		// the card text is read.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		MainActivity main = controller.get();
		assertEquals("Full Body", text(main.getWindow().getDecorView(), R.id.exercise_text_view));

		main.findViewById(R.id.exercise_card_view).performClick();
		Intent toList = shadowOf(main).getNextStartedActivity();
		// Home is paused while the list is on top and resumed once the result is delivered, as a
		// real return to it would do.
		controller.pause();
		ExercisesActivity exercises = Robolectric.buildActivity(ExercisesActivity.class, toList).setup().get();
		RecyclerView list = list(exercises);
		// The list is expected to hold 16 adapter items, and position 4 is Abs.
		assertEquals(15 + 1, list.getAdapter().getItemCount());
		View abs = row(list, 4);
		assertEquals("Abs", text(abs, R.id.title_text_view));
		abs.findViewById(R.id.left_layout).performClick();
		assertTrue(exercises.isFinishing());
		// The result that finished the list is passed to home; resume and idle then let home
		// refresh its card to Abs.
		shadowOf(main).receiveResult(toList, shadowOf(exercises).getResultCode(), shadowOf(exercises).getResultIntent());
		controller.resume();
		idle();
		assertEquals("Abs", text(main.getWindow().getDecorView(), R.id.exercise_text_view));
		// Selecting with the left side starts nothing further, unlike the right-side path below.
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.exercise_card_view).performClick();
		toList = shadowOf(main).getNextStartedActivity();
		exercises = Robolectric.buildActivity(ExercisesActivity.class, toList).setup().get();
		// The right side of row 0 opens the detail screen for Full Body instead of finishing the
		// list.
		row(list(exercises), 0).findViewById(R.id.right_layout).performClick();
		Intent toExercise = shadowOf(exercises).getNextStartedActivity();
		ExerciseActivity detail = Robolectric.buildActivity(ExerciseActivity.class, toExercise).setup().get();
		assertEquals("Full Body", detail.getSupportActionBar().getTitle().toString());
		RecyclerView grid = (RecyclerView) detail.findViewById(R.id.recycler_view);
		// The detail grid has one item per action plus one; position 0 holds the exercise's
		// description.
		assertEquals(exercise("full-body").getActions().size() + 1, grid.getAdapter().getItemCount());
		assertEquals(main.getString(R.string.full_body_content), text(row(grid, 0), R.id.text_view));
		assertTrue(shadowOf(detail).clickMenuItem(R.id.start_item));
		// The start menu item finishes the detail screen. Its result goes to the list, which
		// finishes too, and the list's result goes to home. Home then starts WorkoutActivity with
		// exercise_id 1 and stores 1 as the current exercise.
		shadowOf(exercises).receiveResult(toExercise, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(exercises.isFinishing());
		shadowOf(main).receiveResult(toList, shadowOf(exercises).getResultCode(), shadowOf(exercises).getResultIntent());
		Intent workout = shadowOf(main).getNextStartedActivity();
		assertEquals(WorkoutActivity.class.getName(), workout.getComponent().getClassName());
		assertEquals(1, workout.getIntExtra("exercise_id", 0));
		assertEquals(1, Preferences.getPreferences().getCurrentExerciseId());
	}

	@Test
	public void detailOfAnUnknownExerciseCloses() {
		// No stored exercise has id 99, so the detail screen finishes itself during setup.
		Intent intent = new Intent().putExtra(ExerciseActivity.EXERCISE_ID_KEY, 99);
		assertTrue(Robolectric.buildActivity(ExerciseActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void coinButtonUnlocksOnlyWhenTheBalanceCoversThePrice() {
		RecyclerView list = list(Robolectric.buildActivity(ExercisesActivity.class).setup().get());
		AccountManager account = AccountManager.getManager();
		assertEquals("500", text(row(list, 2), R.id.coin_text_view));
		// The starting balance is 50 and row 2 costs 500, so the coin tap only shows the
		// not-enough dialog and nothing changes.
		row(list, 2).findViewById(R.id.coin_layout).performClick();
		assertTrue(Ui.message(ShadowDialog.getLatestDialog()).toString().startsWith("Your balance is not enough"));
		assertFalse(exercise("stretch-easy").isPurchased());
		assertEquals(50, account.getAccount().getBalance());

		// After the award of 1000 the balance is 1050; the same tap spends 500, leaving 550, and
		// hides the coin button.
		account.award(1000);
		row(list, 2).findViewById(R.id.coin_layout).performClick();
		assertTrue(exercise("stretch-easy").isPurchased());
		assertEquals(550, account.getAccount().getBalance());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.coin_layout).getVisibility());

		// Another tap on a locked row asks first, offering rubies only (no store, so no price).
		row(list, 3).findViewById(R.id.right_layout).performClick();
		// The confirm dialog's positive button reads "Use 500 rubies". Pressing it unlocks Hard
		// Stretch and spends 500 more: 550 - 500 = 50.
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("Unlock Hard Stretch?", Ui.message(hint).toString());
		assertEquals("Use 500 rubies", text(hint.getWindow().getDecorView(), android.R.id.button1));
		hint.findViewById(android.R.id.button1).performClick();
		idle();
		assertTrue(exercise("stretch-hard").isPurchased());
		assertEquals(50, account.getAccount().getBalance());
	}

	@Test
	public void premiumPackIsNotSoldWithoutAStoreAndOncePaidUnlocksEverything() {
		RecyclerView list = list(Robolectric.buildActivity(ExercisesActivity.class).setup().get());
		PurchaseManager purchases = PurchaseManager.getManager();
		// Row 15 is the premium pack. Its price stays hidden while isPurchasable() is false, and
		// tapping it opens no dialog.
		View premium = row(list, 15);
		assertEquals(View.GONE, premium.findViewById(R.id.price_text_view).getVisibility());
		assertFalse(purchases.isPurchasable());
		premium.findViewById(R.id.right_layout).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// The store's inventory with a paid premium pack, made by this test alone.
		Purchase paid = ReflectionHelpers.callConstructor(Purchase.class, from(String.class, "{productId: '"
				+ PurchaseManager.PREMIUM_PRODUCT_ID + "', purchaseTime: 1, token: 't'}"), from(String.class, "signature"));
		Inventory.Product product = ReflectionHelpers.callConstructor(Inventory.Product.class,
				from(String.class, "inapp"), from(boolean.class, true));
		ReflectionHelpers.callInstanceMethod(product, "setPurchases", from(List.class, Collections.singletonList(paid)));
		Inventory.Products products = ReflectionHelpers.callConstructor(Inventory.Products.class);
		ReflectionHelpers.callInstanceMethod(products, "add", from(Inventory.Product.class, product));
		try {
			// The manager's private inventoryCallback is fed these products as if the store had
			// loaded them; idle() runs what it posts. The finally block sets inventoryProduct back
			// to null even if the callback throws.
			ReflectionHelpers.<Inventory.Callback>getField(purchases, "inventoryCallback").onLoaded(products);
			idle();
		} finally {
			ReflectionHelpers.setField(purchases, "inventoryProduct", null);
		}
		// Once the pack is paid, no exercise is left unpurchased, the list shrinks to 14 items and
		// row 1 reads "Detail" instead of a price.
		assertTrue(Realm.getDefaultInstance().where(Exercise.class).equalTo("purchased", false).findAll().isEmpty());
		assertEquals(14, list.getAdapter().getItemCount());
		assertEquals("Detail", text(row(list, 1), R.id.price_text_view));
	}
}
