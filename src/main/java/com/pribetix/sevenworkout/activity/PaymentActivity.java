/*
 * Base activity for screens where the user earns or spends coins. It reacts to ad-availability
 * changes, offers a menu of ways to earn free coins, and shows unlock dialogs for exercises. It
 * also logs ad watches and coin spending to Facebook and Firebase analytics. onCreate registers
 * the activity with the ad manager and onDestroy unregisters it, so ad notifications reach update
 * and then updateAdAvailability only while the activity exists. Dialog buttons lead to playAd,
 * PurchaseManager.purchase or AccountManager.unlockExercise, and a failed coin unlock falls back
 * to the watch-ad hint.
 */
package com.pribetix.sevenworkout.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.AdManager;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.PurchaseManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.FreeProductIdType;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.apache.commons.lang3.StringUtils;

public class PaymentActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Paired with deleteObserver in onDestroy; without that removal the ad manager would keep
		// notifying a destroyed activity.
		AdManager.getManager().addObserver(this);
	}
	@Override
    public void onDestroy() {
	    super.onDestroy();
	    AdManager.getManager().deleteObserver(this);
    }
	@Override
	public void update(Observable observable, Object data) {
		// Only notifications from the ad manager are handled here; any other observable is passed
		// to the base class.
		if (observable == AdManager.getManager()) {
			updateAdAvailability();
		}
		else {
			super.update(observable, data);
		}
	}

	/**
	 * Each option is added only when it is currently available, so the list changes from call to
	 * call.
	 */
	public void openAlertForFreeRubies() {

		List<String> items = new ArrayList<String>();
		if (isAdPlayable()) {
			items.add(getString(R.string.watch_video_ad));
		}

		AccountManager accountManager = AccountManager.getManager();
		if (accountManager.canRateApp()) {
			items.add(getString(R.string.rate_app));
		}
		if (accountManager.canShareApp()) {
			items.add(getString(R.string.share_app));
		}
		if (accountManager.canAwardWorkout()) {
			items.add(getString(R.string.start_workout));
		}
		// With no available option no dialog appears, so Cancel is never shown alone.
		if (items.size() == 0) {
			return;
		}
		items.add(getString(R.string.cancel));

		// The callback passes the tapped label text rather than its position, because positions
		// shift as options come and go; handleFreeRubiesItemClick matches that text against the
		// same string resources.
		new MaterialDialog.Builder(this).title(R.string.free_rubies).titleColor(StyleManager.getManager().getPrimaryColor()).content(R.string.free_rubies_message).items(items).itemsColor(StyleManager.getManager().getPrimaryColor()).itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {
				handleFreeRubiesItemClick(text);
			}
		}).show();
	}
	public boolean isAdPlayable() {
		return AdManager.getManager().isAdPlayable();
	}
	/**
	 * Rewards the fixed AD_AWARD_COINS amount and logs that same value to both analytics services
	 * under one event name.
	 */
	public void playAdForFreeCoins() {
		playAd(AccountManager.AD_AWARD_COINS);

		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("watch_ad_for_free_coins", AccountManager.AD_AWARD_COINS);

		//Firebase
		Bundle bundle = new Bundle();
		bundle.putInt(FirebaseAnalytics.Param.VALUE, AccountManager.AD_AWARD_COINS);
		FirebaseAnalytics.getInstance(this).logEvent("watch_ad_for_free_coins", bundle);
	}

	public void playAdForWorkout(int coins) {
		// A zero or negative argument falls back to the default, so playAdForWorkout(0) plays the
		// ad with WORKOUT_AWARD_COINS as both reward and logged value.
		if (coins <= 0) {
			coins = AccountManager.WORKOUT_AWARD_COINS;
		}
		playAd(coins);

		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("watch_ad_for_x2_coins", coins);

		//Firebase
		Bundle bundle = new Bundle();
		bundle.putInt(FirebaseAnalytics.Param.VALUE, coins);
		FirebaseAnalytics.getInstance(this).logEvent("watch_ad_for_x2_coins", bundle);
	}

	protected void playAd(int coinReward) {
		AdManager.getManager().playAd(this, coinReward);
	}
	protected void showHintAlertForUnlockingExercise(final Exercise exercise) {
		final String title;
		// Built-in exercises store a string resource name as their title, which is looked up at
		// runtime; custom exercises use the title text directly.
		if (exercise.isBuiltin()) {
			title = getResources().getString(getResources().getIdentifier(exercise.getTitle(), "string", getPackageName()));
		}
		else {
			title = exercise.getTitle();
		}
		String hintText = getResources().getString(R.string.unlock_exercise_format, title);
		String coinsText = null;
		// A coin option exists only when the exercise has a positive coin price.
		if (exercise.getCoins() > 0) {
			coinsText = getResources().getString(R.string.use_coins_format, exercise.getCoins());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme()).setMessage(hintText).setCancelable(true);
		PurchaseManager purchaseManager = PurchaseManager.getManager();
		// When in-app purchase is available, buying is the positive button and coins become the
		// neutral one. Without purchase, coins take the positive slot.
		if (purchaseManager.isPurchasable()) {
			String wideButtonText = getResources().getString(R.string.purchase_exercise_format, purchaseManager.getProductPrice(exercise.getProductId()));
			builder.setPositiveButton(wideButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					unlockExerciseByInApp(exercise);
				}
			});
			if (coinsText != null) {
				builder.setNeutralButton(coinsText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						unlockExerciseUsingCoins(exercise);
					}
				});
			}
		}
		else if (coinsText != null) {
			builder.setPositiveButton(coinsText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					unlockExerciseUsingCoins(exercise);
				}
			});
		}
		else {
			// No purchase and no coin price means there is nothing to offer, so no dialog is
			// shown.
			return;
		}
		builder.show();
	}

	protected void showHintAlertForWatchingAd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme()).setCancelable(true);
		// The message and button depend on ad availability: with a playable ad the button starts
		// it, otherwise a plain OK only dismisses the dialog.
		if (isAdPlayable()) {
			builder.setMessage(R.string.your_balance_is_not_enough_to_unlock_this_exercise_watch_ads_to_earn_free_coins).setPositiveButton(R.string.watch_video_ad, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					playAdForFreeCoins();
				}
			});
		}
		else {
			builder.setMessage(R.string.your_balance_is_not_enough_to_unlock_this_exercise).setNegativeButton(R.string.big_ok, null);
		}
		builder.show();
	}

	protected void handleFreeRubiesItemClick(CharSequence item) {
		// Items are matched by their shown text, so these string resources must stay distinct from
		// one another; Cancel is checked first and does nothing.
		if (StringUtils.equals(item, getString(R.string.cancel))) {
			return;
		}
		AccountManager accountManager = AccountManager.getManager();
		if (StringUtils.equals(item, getString(R.string.watch_video_ad))) {
			playAdForFreeCoins();
		}
		else if (StringUtils.equals(item, getString(R.string.rate_app))) {
			accountManager.rateApp(this);
		}
		else if (StringUtils.equals(item, getString(R.string.share_app))) {
			shareApp();
		}
		else if (StringUtils.equals(item, getString(R.string.start_workout))) {
			startWorkoutForFreeRubies();
		}
	}
	protected void unlockExerciseByInApp(final Exercise exercise) {
		PurchaseManager purchaseManager = PurchaseManager.getManager();
		purchaseManager.purchase(exercise.getProductId(), this);
	}

	protected void makeFreeUnlock(FreeProductIdType freeType, int exerciseId) {
		// Only the Colors and Collage types act below; every other type passes through with no
		// effect.
		if (freeType == FreeProductIdType.None || exerciseId <= 0) {
			return;
		}
		if (freeType == FreeProductIdType.Colors || freeType == FreeProductIdType.Collage) {
			String packageName;
			if (freeType == FreeProductIdType.Colors) {
				packageName = "com.pribetix.perfectcolors";
			}
			else {
				packageName = "com.pribetix.perfectcollage";
			}
			// The market scheme opens the store listing for the chosen package. The preference
			// flag then records which app the user was sent to install.
			String uri = "market://details?id=" + packageName;
			openUri(uri);

			Preferences preferences = Preferences.getPreferences();
			if (freeType == FreeProductIdType.Colors) {
				preferences.setInstallingColors(true);
			}
			else if (freeType == FreeProductIdType.Collage) {
				preferences.setInstallingCollage(true);
			}
		}
	}
	protected void unlockExerciseUsingCoins(final Exercise exercise) {
		AccountManager accountManager = AccountManager.getManager();
		// The account manager decides whether the balance covers the price. Both analytics events
		// are sent only on success, with the coin price as the value and the exercise id attached.
		boolean success = accountManager.unlockExercise(exercise);
		if (success) {
			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			Bundle parameters = new Bundle();
			parameters.putInt("exercise_id", exercise.getId());
			logger.logEvent("fb_mobile_spent_credits", exercise.getCoins(), parameters);

			//Firebase
			Bundle bundle = new Bundle();
			bundle.putInt("exercise_id", exercise.getId());
			bundle.putInt(FirebaseAnalytics.Param.VALUE, exercise.getCoins());
			FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
		}
		else {
			// On a failed unlock the user gets the not-enough-balance hint, which offers an ad
			// when one can be played.
			showHintAlertForWatchingAd();
		}
	}
	/**
	 * Does nothing here, but it runs on every ad-manager notification, so a subclass overrides it
	 * to react to ad changes.
	 */
	protected void updateAdAvailability() {
	}
	protected void openUri(String uri) {
		// Any exception from parsing or starting the activity is swallowed, for example when no
		// app can open the URI, so the call just does nothing.
		try {
			Uri parsedUri = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
			startActivity(intent);
		}
		catch (Exception ex) {
		}
	}
}
