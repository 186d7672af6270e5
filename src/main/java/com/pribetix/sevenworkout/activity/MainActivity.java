/*
 * Runs the app's main screen: a four-tab pager of home, reminders, statistics and settings
 * fragments, plus startup checks fired once from onCreate. After building the pager, creation may
 * grant a daily award, query AppValidator, and inspect the launch intent for a notification
 * payload, an app invite or a deep link. Each of these can end in a dialog or in opening a workout
 * or exercise screen. Exercise choices come back through onActivityResult, which stores a
 * purchased exercise as current and may start a workout. Workout and exercise openings are logged
 * to both Facebook and Firebase with the same bundle.
 */
package com.pribetix.sevenworkout.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnotor.svg.SVGDrawable;
import com.torronix.appvalidator.AppValidator;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.fragment.BaseFragment;
import com.pribetix.sevenworkout.fragment.HomeFragment;
import com.pribetix.sevenworkout.fragment.RemindersFragment;
import com.pribetix.sevenworkout.fragment.SettingsFragment;
import com.pribetix.sevenworkout.fragment.StatisticFragment;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.AdManager;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Exercise;

import io.realm.Realm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.codechimp.apprater.AppRater;

/**
 * Implements the connection-failure listener because checkInvitation passes this activity as the
 * listener to enableAutoManage.
 */
public class MainActivity extends PaymentActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Keys read from the launch intent's extras by checkNotification; the coins value arrives as a
     * string and is parsed to an int.
     */
    public static final String NOTIFICATION_TYPE_KEY = "type";
    public static final String NOTIFICATION_MESSAGE_KEY = "message";
    public static final String NOTIFICATION_COINS_KEY = "coins";
    /**
     * Request codes that tell onActivityResult which screen returned: the exercise list or a
     * single exercise.
     */
    public static final int REQUEST_SELECT_EXERCISES = 1001;
    public static final int REQUEST_SELECT_EXERCISE = 1002;

    private static final long APP_RATE_PROMPT_DURATION = 24 * 60 * 60 * 1000; // 1 day

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * The fragment fields start null and are filled lazily by MainFragmentPagerAdapter.getItem, so
     * every use of homeFragment checks for null first.
     */
    private MainFragmentPagerAdapter pagerAdapter;
    private HomeFragment homeFragment;
    private RemindersFragment remindersFragment;
    private StatisticFragment statisticFragment;
    private SettingsFragment settingsFragment;

    /**
     * Set only when the launch intent carries no referral; with auto-manage, its connection
     * follows this activity's lifecycle.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setBackgroundDrawable(null);
        configure();

        checkDailyAward();
        checkTorroNix();

        // All three read getIntent(); checkInvitation queries the invite API only for intents
        // without a referral, while checkDeepLink handles referral intents directly, so one intent
        // is not handled twice.
        checkNotification();
        checkInvitation();
        checkDeepLink();

        AdManager.getManager().initialize(this);

        AppRater.app_launched(this);
        AppRater.setVersionCodeCheckEnabled(true);
        AppRater.setLightTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getManager().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getManager().onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getManager().onDestroy(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes read "exercise_id", where 0 means nothing was chosen and the result
        // is ignored.
        if (requestCode == REQUEST_SELECT_EXERCISES) {
            if (resultCode == Activity.RESULT_OK) {
                int exerciseId = data.getIntExtra("exercise_id", 0);
                if (exerciseId != 0) {
                    // The current exercise changes only if it is purchased, but the workout below
                    // still opens with the explicit id.
                    updateCurrentExercise(exerciseId);

                    // From the exercise list, a workout starts only when the result asks for it;
                    // from a single exercise it always starts.
                    boolean startExercise = data.getBooleanExtra("start_workout", false);
                    if (startExercise) {
                        // Passing 0 coins makes openWorkout fall back to the default workout
                        // award.
                        openWorkout("exercises", exerciseId, 0);
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_EXERCISE) {
            if (resultCode == Activity.RESULT_OK) {
                int exerciseId = data.getIntExtra("exercise_id", 0);
                if (exerciseId != 0) {
                    updateCurrentExercise(exerciseId);

                    openWorkout("exercise", exerciseId, 0);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus restarts the home animation; homeFragment is null until the pager
        // first requests position 0.
        if (hasFocus && homeFragment != null) {
            homeFragment.startAnimation();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void configure() {
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        // With 4 pages, a limit of 3 keeps every page within reach of the current one, so once
        // created no tab fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);

        pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout)findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        super.configure();
    }

    @Override
    protected void updateColor() {
        super.updateColor();

        toolbar.setNavigationIcon(new SVGDrawable(R.raw.icon_logo));
        tabLayout.setBackgroundColor(StyleManager.getManager().getPrimaryColor());
    }

    @Override
    protected void close() {
        // Back handling: any tab other than the first scrolls to tab 0, and only from tab 0 does
        // closing reach the superclass.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            super.close();
        }
    }

    @Override
    protected void startWorkoutForFreeRubies() {
        openWorkout("home-balance", 0, 0);
    }

    /**
     * Non-positive arguments select defaults: exerciseId <= 0 uses the stored current exercise and
     * coins <= 0 uses AccountManager.WORKOUT_AWARD_COINS. For example, openWorkout("notification",
     * 0, 25) opens the current exercise with a 25-coin award. The analytics bundle records the
     * resolved exercise id and the source, but not the coins.
     */
    public void openWorkout(String source, int exerciseId, int coins) {
        if (exerciseId <= 0) {
            exerciseId = Preferences.getPreferences().getCurrentExerciseId();
        }

        if (coins <= 0) {
            coins = AccountManager.WORKOUT_AWARD_COINS;
        }

        Intent intent = new Intent(this, WorkoutActivity.class);
        intent.putExtra("exercise_id", exerciseId);
        intent.putExtra("award_coins", coins);
        startActivity(intent);
        overridePendingTransition();

        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putInt("exercise_id", exerciseId);

        AppEventsLogger facebookLogger = AppEventsLogger.newLogger(this);
        facebookLogger.logEvent("open_workout", bundle);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("open_workout", bundle);
    }

    public void openExercises() {
        Intent intent = new Intent(this, ExercisesActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_EXERCISES);
        overridePendingTransition();
    }

    /**
     * Started for a result under REQUEST_SELECT_EXERCISE, so an exercise id returned from that
     * screen leads to a workout in onActivityResult.
     */
    public void openExercise(String source, int exerciseId) {
        Intent intent = new Intent(this, ExerciseActivity.class);
        intent.putExtra("exercise_id", exerciseId);
        startActivityForResult(intent, REQUEST_SELECT_EXERCISE);
        overridePendingTransition();

        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putInt("exercise_id", exerciseId);
        AppEventsLogger facebookLogger = AppEventsLogger.newLogger(this);
        facebookLogger.logEvent("open_exercise", bundle);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("open_exercise", bundle);
    }

    /**
     * Looks the id up in the default Realm. The stored current exercise and the home fragment's
     * display are updated only when that exercise is purchased. The Realm instance is closed after
     * use.
     */
    protected void updateCurrentExercise(int exerciseId) {
        Realm realm = Realm.getDefaultInstance();
        Exercise exercise = realm.where(Exercise.class).equalTo("id", exerciseId).findFirst();
        if (exercise.isPurchased()) {
            Preferences.getPreferences().setCurrentExerciseId(exerciseId);

            if (homeFragment != null) {
                homeFragment.updateCurrentExercise();
            }
        }
        realm.close();
    }

    /**
     * A dialog appears only when all three conditions hold: coins parse to a positive number, the
     * message is non-empty, and the type equals "workout" ignoring case. For example, coins "25",
     * a message, and type "Workout" show the dialog; its positive button opens the current
     * exercise with a 25-coin award. A missing coins extra defaults to "0" and returns early.
     */
    protected void checkNotification() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        final int coins = Integer.parseInt(bundle.getString(NOTIFICATION_COINS_KEY, "0"));
        if (coins <= 0) {
            return;
        }

        final String message = bundle.getString(NOTIFICATION_MESSAGE_KEY, null);
        if (StringUtils.isEmpty(message)) {
            return;
        }

        String type = bundle.getString(NOTIFICATION_TYPE_KEY, null);
        if (StringUtils.equalsIgnoreCase(type, "workout")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme());
            builder.setMessage(message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel simply dismisses; nothing is awarded or opened.
                public void onClick(DialogInterface dialog, int id) {
                }
                }).setPositiveButton(R.string.start_workout, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                        openWorkout("notification", 0, coins);
                }
            });
            builder.show();
        }
    }

    /**
     * The final argument false asks the invite API not to launch the deep link itself. Any
     * successful result is routed through handleInvitation, so the user confirms before anything
     * opens.
     */
    protected void checkInvitation() {
        Intent intent = getIntent();
        if (!AppInviteReferral.hasReferral(intent)) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(AppInvite.API).enableAutoManage(this, this).build();
            AppInvite.AppInviteApi.getInvitation(googleApiClient, this, false).setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                @Override public void onResult(@NonNull AppInviteInvitationResult result) {
                    if (result != null && result.getStatus() != null && result.getStatus().isSuccess()) {
                        handleInvitation(result.getInvitationIntent());
                    }
                }
            });
        }
    }

    /**
     * Extracts the invite's deep link; with no link, nothing is shown. Otherwise the user must
     * confirm, and the link is handled with source "invitation".
     */
    protected void handleInvitation(Intent intent) {
        String deepLink = AppInviteReferral.getDeepLink(intent);
        final Uri uri = deepLink != null ? Uri.parse(deepLink) : null;

        if (uri == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                .setTitle(R.string.invitation_title)
                .setMessage(R.string.invitation_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(R.string.open_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleDeepLink("invitation", uri);
                    }
                });
        builder.show();
    }

    protected void checkDeepLink() {
        Intent intent = getIntent();
        if (AppInviteReferral.hasReferral(intent)) {
            handleInvitation(intent);
            return;
        }

        // The intent's data may be null for a normal launch; handleDeepLink ignores a null uri.
        Uri uri = intent.getData();
        handleDeepLink("deep-link", uri);
    }

    protected void handleDeepLink(String source, Uri uri) {
        if (uri != null && (StringUtils.equals(uri.getHost(), "links.fitness.example") || StringUtils.equals(uri.getScheme(), "workout")) && !StringUtils.isEmpty(uri.getPath())) {
            String path = uri.getPath();
            if (path != null) {
                // trailing slash lets the pattern match an id at the end of the path
                path += "/";
            }
            // The lazy group stops at the first slash after the id, so "/exercise/12/extra/" also
            // yields "12".
            String idString = parseRegexValue(path, "/exercise/(.+?)/");
            if (!StringUtils.isEmpty(idString)) {
                Exercise exercise = null;
                Realm realm = Realm.getDefaultInstance();
                // A non-numeric id throws inside parseInt; the catch leaves exercise null so the
                // sid lookup runs.
                try {
                    int exerciseId = Integer.parseInt(idString);
                    exercise = realm.where(Exercise.class).equalTo("id", exerciseId).findFirst();
                } catch (Exception e) {
                }

                // The sid lookup also runs when a numeric id parsed but matched no row.
                if (exercise == null) {
                    exercise = realm.where(Exercise.class).equalTo("sid", idString).findFirst();
                }
                if (exercise != null) {
                    openExercise(source, exercise.getId());
                }
                realm.close();
            }
        }
    }

    /**
     * Returns capture group 1 of the first match, or null when the input or pattern is empty or
     * nothing matches; callers treat null and empty alike.
     */
    protected String parseRegexValue(String input, String pattern) {
        String value = null;

        if (!StringUtils.isEmpty(input) && !StringUtils.isEmpty(pattern)) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(input);
            if (m.find()) {
                value = m.group(1);
            }
        }

        return value;
    }

    /**
     * The award is granted before the dialog is shown, so dismissing the dialog does not undo it.
     * The message shows AccountManager.DAILY_AWARD_COINS, and canAwardDaily gates repeats.
     */
    protected void checkDailyAward() {
        AccountManager accountManager = AccountManager.getManager();
        if (!accountManager.canAwardDaily()) {
            return;
        }

        accountManager.awardDaily();

        new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                .setMessage(getString(R.string.daily_award_message_format, AccountManager.DAILY_AWARD_COINS))
                .setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * The validated callback is the only path to handleIapToUnlock.
     */
    protected void checkTorroNix() {
        AppValidator.isIapToUnlock(this, new AppValidator.OnAppValidatorListener() {
            @Override
            public void validated() {
                handleIapToUnlock();
            }
        });
    }

    protected void handleIapToUnlock() {
        // The same literal 1400 is both shown in the message and awarded, so the two must be
        // changed together.
        String message = getString(R.string.my_app_free_message_format, 1400);
        AppValidator.showDialog(this, message);
        AccountManager.getManager().award(1400);

        AppEventsLogger facebookLogger = AppEventsLogger.newLogger(this);
        facebookLogger.logEvent("unlock_using_my_app_free");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("unlock_using_my_app_free", null);
    }

    /**
     * As an inner class, it writes the activity's fragment fields. Each position creates its
     * fragment once and reuses it, so homeFragment refers to the instance the pager shows.
     */
    protected class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        public MainFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle; a position outside 0
            // to 3 would yield a null fragment and title.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;

            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = new HomeFragment();
                    }
                    fragment = homeFragment;
                    break;
                case 1:
                    if (remindersFragment == null) {
                        remindersFragment = new RemindersFragment();
                    }
                    fragment = remindersFragment;
                    break;
                case 2:
                    if (statisticFragment == null) {
                        statisticFragment = new StatisticFragment();
                    }
                    fragment = statisticFragment;
                    break;
                case 3:
                    if (settingsFragment == null) {
                        settingsFragment = new SettingsFragment();
                    }
                    fragment = settingsFragment;
                    break;
                default:
                    fragment = null;
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;

            // Title order must follow the fragment order in getItem, since the tab layout pairs
            // each title with the page at the same position.
            switch (position) {
                case 0:
                    title = getString(R.string.big_workout);
                    break;
                case 1:
                    title = getString(R.string.big_reminder);
                    break;
                case 2:
                    title = getString(R.string.big_statistics);
                    break;
                case 3:
                    title = getString(R.string.big_settings);
                    break;
                default:
                    title = null;
            }

            return title;
        }
    }
}
