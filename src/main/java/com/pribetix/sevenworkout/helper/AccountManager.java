/*
 * Lazily created singleton that owns the single coin Account stored in Realm and the rules for
 * earning and spending coins. initialize must run before the other methods: it loads or creates
 * the Account and creates the Handler used for delayed awards. Each earning path checks a
 * once-only flag or a once-per-day timestamp in Preferences, adds coins through award, then
 * records the flag or time. award and unlockExercise change the balance inside a Realm transaction
 * and then notify Observers. Rating the app opens the Play Store and grants coins about three
 * seconds later through two chained delays, followed by a dialog.
 */
package com.pribetix.sevenworkout.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.model.Account;
import com.pribetix.sevenworkout.model.Exercise;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;
import java.util.Observable;

import org.apache.commons.lang3.StringUtils;

public class AccountManager extends Observable {
    private static AccountManager manager = null;
    /**
     * Realm-managed Account loaded in initialize. It is null until then, and award dereferences it
     * without a check.
     */
    private Account account;
    private Context context;
    private Handler handler;

    /**
     * Applied only when Realm holds no Account yet. An existing balance is never reset.
     */
    private static final int INITIAL_BALANCE = 50;

    public static final int WORKOUT_AWARD_COINS = 8;
    public static final int DAILY_AWARD_COINS = 10;
    public static final int AD_AWARD_COINS = 5;
    public static final int APP_RATE_AWARD_COINS = 350;
    public static final int UPDATED_APP_RATE_AWARD_COINS = 100;
    public static final int SHARE_APP_AWARD_COINS = 50;
    public static final int SHARE_EXERCISE_AWARD_COINS = 50;
    public static final int INVITE_AWARD_COINS = 10;

    public static final int MY_APP_FREE_AWARD_COINS = 1400;

    private AccountManager() {
    }

    public static AccountManager getManager() {
        if (manager == null) {
            manager = new AccountManager();
        }
        return manager;
    }

    public Account getAccount() {
        return account;
    }

    public void initialize(Context context) {
        this.context = context;
        Realm realm = Realm.getDefaultInstance();
        // Only the first Account found is used. The app keeps one account per install.
        account = realm.where(Account.class).findFirst();
        if (account == null) {
            realm.beginTransaction();
            account = realm.createObject(Account.class);
            account.setBalance(INITIAL_BALANCE);
            realm.commitTransaction();
        }
        // new Handler() binds to the calling thread's Looper, so initialize must run on a thread
        // that has one, normally the main thread.
        handler = new Handler();
    }

    public boolean canRateApp() {
        Preferences pref = Preferences.getPreferences();
        // True unless both rate flags are set or the user cancelled, and only after more than one
        // launch. On launch 1 it is false; on launch 2 with neither flag set it is true.
        return !(pref.isAppRated() && pref.isUpdatedAppRated()) && !pref.isCancelAppRate() && pref.getNumberOfLaunches() > 1;
    }

    public void rateApp(final Activity activity) {
        if (activity == null) {
            return;
        }

        // The market: scheme targets the Play Store app. If no activity handles it, the catch
        // opens the web store page instead.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }

        Preferences pref = Preferences.getPreferences();
        final int coins;
        // The amount is chosen before the flags are written. A first rating earns 350; if the app
        // was rated before, it earns 100.
        if (pref.isAppRated()) {
            coins = UPDATED_APP_RATE_AWARD_COINS;
        } else {
            coins = APP_RATE_AWARD_COINS;
        }
        // Setting both flags makes canRateApp return false from now on.
        pref.setAppRated(true);
        pref.setUpdatedAppRated(true);
        // Waits 2000 ms, and awardRateAppCoins then waits another 1000 ms. The coins and dialog
        // therefore arrive about 3 s after the store opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                awardRateAppCoins(activity, coins);
            }
        }, 2000);
        // The same event name and coin value are logged to both Facebook App Events and Firebase
        // Analytics.
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        logger.logEvent("rated_app_by_launch", coins);

        Bundle params = new Bundle();
        params.putInt("value", coins);
        FirebaseAnalytics.getInstance(activity).logEvent("rated_app_by_launch", params);
    }

    public boolean canShareApp() {
        Preferences pref = Preferences.getPreferences();
        return !pref.isSharedApp();
    }

    /**
     * A one-time award guarded by the sharedApp preference flag.
     */
    public void awardShareApp() {
        if (canShareApp()) {
            award(SHARE_APP_AWARD_COINS);

            Preferences pref = Preferences.getPreferences();
            pref.setSharedApp(true);
        }
    }

    public boolean canAwardWorkout() {
        Preferences pref = Preferences.getPreferences();
        // Allowed once per day, as judged by DateUtils.isSameDay against the last workout award
        // time.
        return !DateUtils.isSameDay(pref.getLastDailyWorkoutAwardTime(), new Date());
    }

    public void awardWorkout(int workoutRubies) {
        if (canAwardWorkout()) {
            // A non-positive argument falls back to the default: 0 gives 8 coins, while 12 gives
            // 12.
            int rubies = workoutRubies > 0 ? workoutRubies : WORKOUT_AWARD_COINS;
            award(rubies);

            Preferences pref = Preferences.getPreferences();
            pref.setLastDailyWorkoutAwardTime(new Date());
        }
    }

    public boolean canAwardDaily() {
        Preferences pref = Preferences.getPreferences();
        // Needs at least two launches plus no daily award yet today.
        return pref.getNumberOfLaunches() >= 2 && !DateUtils.isSameDay(pref.getLastDailyAwardTime(), new Date());
    }

    public void awardDaily() {
        if (canAwardDaily()) {
            award(DAILY_AWARD_COINS);

            Preferences pref = Preferences.getPreferences();
            pref.setLastDailyAwardTime(new Date());
        }
    }

    public boolean canAwardInvitation() {
        Preferences pref = Preferences.getPreferences();
        return !DateUtils.isSameDay(pref.getLastDailyInviteAwardTime(), new Date());
    }

    public void awardInvitation() {
        if (canAwardInvitation()) {
            award(INVITE_AWARD_COINS);

            Preferences pref = Preferences.getPreferences();
            pref.setLastDailyInviteAwardTime(new Date());
        }
    }

    /**
     * The amount is added exactly as given. Observers are notified only after the commit, so they
     * read the new balance.
     */
    public void award(int amount) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        account.setBalance(account.getBalance() + amount);
        realm.commitTransaction();
        realm.close();

        setChanged();
        notifyObservers();
    }

    public boolean unlockExercise(Exercise exercise) {
        // Fails without changing anything for a null or already-purchased exercise, an
        // uninitialized account, or too few coins. With balance 40 and cost 50 it returns false.
        if (exercise == null || exercise.isPurchased() || account == null || account.getBalance() < exercise.getCoins()) {
            return false;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        exercise.setPurchased(true);

        // Buying the premium pack product marks every Exercise in Realm purchased within the same
        // transaction. Only the pack's own coin price is deducted.
        if (StringUtils.equals(exercise.getProductId(), "com.pribetix.7workout.premium_pack")) {
            RealmResults<Exercise> results = realm.where(Exercise.class).findAll();
            for(Exercise e: results) {
                e.setPurchased(true);
            }
        }

        // The earlier balance check keeps this from dropping below zero.
        account.setBalance(account.getBalance() - exercise.getCoins());
        realm.commitTransaction();
        realm.close();

        setChanged();
        notifyObservers();
        return true;
    }

    protected void awardRateAppCoins(final Activity activity, final int coins) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doAwardRateAppCoins(activity, coins);
            }
        }, 1000);
    }

    /**
     * Coins are credited before the dialog is built. Any exception from building or showing the
     * dialog is caught and ignored, so the award stands.
     */
    private void doAwardRateAppCoins(Activity activity, int coins) {
        AccountManager.getManager().award(coins);
        try {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity, StyleManager.getManager().getAlertDialogTheme());
            dlgAlert.setMessage(activity.getString(R.string.award_rubies_format, coins));
            dlgAlert.setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dlgAlert.show();
        } catch (Exception e) {

        }
    }
}
