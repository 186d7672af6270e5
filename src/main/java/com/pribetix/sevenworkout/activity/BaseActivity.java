/*
 * Shared base activity for the app's screens. It locks orientation, sets up the toolbar, and
 * recolors the status bar and refreshes the balance when the StyleManager and AccountManager
 * singletons notify it. On each resume it logs an analytics event and unlocks exercises whose
 * companion apps are installed. It also drives the share, invite and rate flows. A share or invite
 * stores its exercise and a fresh CallbackManager in fields, shows a dialog, and gets its result
 * back through onActivityResult and a handler that logs events, writes to Realm, awards coins and
 * then clears those fields. Subclasses call configure after their layout is set and override the
 * empty hooks.
 */
package com.pribetix.sevenworkout.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.FreeProductIdType;

import io.realm.Realm;

import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Registers as an Observer of both manager singletons in onCreate and removes itself in onDestroy,
 * so update only reaches activities that have not been destroyed.
 */
public class BaseActivity extends AppCompatActivity implements Observer {
    /**
     * Uses the runtime class name, so each subclass gets its own tag without redeclaring it.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Subclasses set this before calling configure; when true, the toolbar shows the up arrow, and
     * both the back key and the home item go through close, which adds the fade transition.
     */
    protected boolean displayBackButton = false;

    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected View shadowToolbarView;

    /**
     * Tags the Google invite activity so onActivityResult can tell its result apart from any other
     * request code.
     */
    private static final int INVITE_REQUEST_CODE = 10001;

    /**
     * Rebuilt for every share or invite and cleared by the result handlers; while it is non-null,
     * onActivityResult forwards each result to it so the Facebook callbacks fire.
     */
    protected CallbackManager callbackManager;
    protected ShareDialog shareDialog;
    /**
     * Null means the pending share is of the app itself, non-null means an exercise share; the
     * three share handlers branch on this.
     */
    protected Exercise shareExercise;

    /**
     * Set to true in configure and cleared on the next onResume, so it is true only between those
     * two calls.
     */
    protected boolean activityJustCreated;
    protected AppInviteDialog inviteDialog;
    /**
     * Set by inviteExercise before the choice dialog appears; the invite methods and their
     * handlers read it and set it back to null once a result arrives.
     */
    protected Exercise inviteExercise;

    // ---------------------------------------------------------------------------------------------
    // Activity Callback
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orientation
        setRequestedOrientation(getResources().getBoolean(R.bool.tablet) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must be paired with the deleteObserver calls in onDestroy, or the singletons would keep
        // calling update on a destroyed activity.
        StyleManager.getManager().addObserver(this);
        AccountManager.getManager().addObserver(this);
    }

    @Override
    protected void onResume () {
        super.onResume();

        // Only clears the flag; in this class nothing reads it after this point.
        if (activityJustCreated) {
            activityJustCreated = false;
        }

        // Only tablets can rotate, given the orientation lock in onCreate, so only they need to
        // re-layout. The base updateConfiguration does nothing.
        if (getResources().getBoolean(R.bool.tablet)) {
            updateConfiguration();
        }

        // Runs on every resume, so a pending install flag in Preferences is checked as soon as any
        // screen comes back to the foreground.
        updateInstallingApp();

        // app events
        Bundle params = new Bundle();
        // The same bundle, keyed by the concrete activity name, goes to both analytics loggers
        // under one event name.
        params.putString("name", getClass().getSimpleName());
        AppEventsLogger.newLogger(this).logEvent("open_activity", params);
        FirebaseAnalytics.getInstance(this).logEvent("open_activity", params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        StyleManager.getManager().deleteObserver(this);
        AccountManager.getManager().deleteObserver(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getBoolean(R.bool.tablet)) {
            updateConfiguration();
        }
    }

    @Override
    public void onBackPressed() {
        // With the up arrow shown, the back key acts like it, so both exits get the same fade
        // transition.
        if (displayBackButton) {
            close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        // The home item is fully handled here and returns true. Every other item, including the
        // about item after it opens its screen, takes its return value from super.
        if (id == android.R.id.home) {
            close();
        } else {
            if (id == R.id.about_item) {
                openAboutActivity();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than RESULT_OK is treated as an error, including a cancel by the
        // user; the invitation ids are read only on RESULT_OK.
        if (requestCode == INVITE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                handleInviteByGoogleSuccess(ids);
            } else {
                handleInviteByGoogleError();
            }
        }

        // This runs for every request code, not only Facebook ones; the SDK's manager ignores
        // codes it does not own.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // IMPLEMENT : Observer callback
    // ---------------------------------------------------------------------------------------------

    @Override
    public void update(Observable observable, Object data) {
        // Compares by identity with the singletons. A style change recolors, an account change
        // refreshes the balance, and any other observable is ignored.
        if (observable == StyleManager.getManager()) {
            updateColor();
        } else if (observable == AccountManager.getManager()) {
            updateBalance();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Configurating
    // ---------------------------------------------------------------------------------------------

    protected void configure() {
        // Must be called after the layout is set, because every lookup below uses ids from it. The
        // action bar used in the back-button branch is the toolbar set just above.
        activityJustCreated = true;

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        shadowToolbarView = findViewById(R.id.shadow_toolbar_view);

        if (displayBackButton) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Applies the current colors right away, since update only fires on later StyleManager
        // changes.
        updateColor();
    }

    /**
     * Hook called on tablets from onResume and onConfigurationChanged.
     */
    protected void updateConfiguration() {
        // sub classes override this method to update right their configuration
    }

    protected void overridePendingTransition() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The transition call comes right after finish, so the fade applies to this exit rather than
     * to a later one.
     */
    protected void close() {
        finish();
        overridePendingTransition();
    }

    protected void updateColor() {
        StyleManager manager = StyleManager.getManager();

        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(manager.getDarkPrimaryColor());
        }
    }

    /**
     * Hook called from update whenever AccountManager notifies; the base version does nothing.
     */
    protected void updateBalance() {

    }

    protected void openAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // ---------------------------------------------------------------------------------------------
    // Exercise
    // ---------------------------------------------------------------------------------------------

    protected Exercise fetchCustomExercise() {
        Realm realm = Realm.getDefaultInstance();

        // Returns the first builtin exercise titled custom_exercise, or null when there is none.
        // The object is managed by the default Realm instance opened here.
        Exercise exercise = realm.where(Exercise.class)
                .equalTo("title", "custom_exercise")
                .equalTo("builtin", true)
                .findFirst();

        return exercise;
    }

    /**
     * Hook with no base behavior.
     */
    protected void startWorkoutForFreeRubies() {

    }

    // ---------------------------------------------------------------------------------------------
    // Share & invite
    // ---------------------------------------------------------------------------------------------

    protected void rateApp() {
        // The market scheme opens the installed store app. NO_HISTORY keeps the store out of this
        // app's back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached only when no app handles the market scheme; the same package id is then
            // opened as a web page. This second start is not guarded.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    protected void shareApp() {
        AccountManager accountManager = AccountManager.getManager();
        // AccountManager decides whether the app may be shared at all; when it refuses, no dialog
        // opens and no state changes.
        if (!accountManager.canShareApp()) {
            return;
        }

        // Clearing it tells the handlers that this is an app share, which picks the shared_app
        // events and the awardShareApp branch.
        shareExercise = null;

        String shareLink = "http://workout.app.example";
        String[] hashtagSet = getResources().getStringArray(R.array.hashtags);
        // nextInt(length) picks an index from 0 to length minus 1; with 3 hashtags the index is 0,
        // 1 or 2. An empty array would make nextInt throw IllegalArgumentException.
        String hashTag = hashtagSet[new Random().nextInt(hashtagSet.length)];

        ShareHashtag shareHashtag = new ShareHashtag.Builder()
                .setHashtag(hashTag)
                .build();

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareLink))
                .setShareHashtag(shareHashtag)
                .build();

        // A new manager replaces any earlier one. It must be stored in the field because
        // onActivityResult forwards to that field.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareSuccess(result);
            }

            @Override
            public void onCancel() {
                handleShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                handleShareError(error);
            }
        });
        shareDialog.show(shareLinkContent);
    }

    protected void shareExercise(Exercise exercise) {
        // Returns silently for a null exercise or when the SDK reports it cannot show link
        // content, so shareExercise stays unchanged.
        if (exercise == null || !ShareDialog.canShow(ShareLinkContent.class)) {
            return;
        }

        // An exercise is shared, and rewarded, at most once. handleShareSuccess sets the shared
        // flag, and from then on this branch shows a notice instead of the dialog.
        if (exercise.isShared()) {
            // already shared message
            AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                    .setMessage(R.string.already_share_message)
                    .setNegativeButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();

            return;
        }

        // Stored before the dialog opens so the callbacks know which exercise to log, mark and
        // reward.
        shareExercise = exercise;

        String shareLink = generateShareLink(exercise);
        String[] hashtagSet = getResources().getStringArray(R.array.hashtags);
        String hashTag = hashtagSet[new Random().nextInt(hashtagSet.length)];

        ShareHashtag shareHashtag = new ShareHashtag.Builder()
                .setHashtag(hashTag)
                .build();

        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareLink))
                .setShareHashtag(shareHashtag)
                .build();

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareSuccess(result);
            }

            @Override
            public void onCancel() {
                handleShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                handleShareError(error);
            }
        });
        shareDialog.show(shareLinkContent);
    }

    /**
     * Stores the exercise even when invites can no longer be rewarded, because the Facebook path
     * below still needs it.
     */
    protected void inviteExercise(Exercise exercise) {
        if (exercise == null) {
            return;
        }

        inviteExercise = exercise;

        AccountManager accountManager = AccountManager.getManager();
        // When no reward is available, only the Facebook path is offered.
        // handleInviteByFacebookSuccess checks canAwardInvitation again and skips the award.
        if (!accountManager.canAwardInvitation()) {
            // already invited
            new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                    .setTitle(R.string.free_rubies)
                    .setMessage(getString(R.string.already_invite_message))
                    .setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            inviteByFacebook();
                        }
                    })
                    .show();

            return;
        }

        // Positive sends a Facebook invite, negative a Google invite, and neutral only dismisses;
        // after a cancel, inviteExercise stays set.
        new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                .setTitle(R.string.invite_title)
                .setMessage(getString(R.string.invite_message))
                .setPositiveButton(R.string.invite_by_facebook, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inviteByFacebook();
                    }
                })
                .setNegativeButton(R.string.invite_by_google, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inviteByGoogle();
                    }
                })
                .setNeutralButton(R.string.cancel, new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }

    protected void inviteByFacebook() {
        if (inviteExercise == null) {
            return;
        }

        // Facebook
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(generateShareLink(inviteExercise))
                .setPreviewImageUrl(generateImageLink(inviteExercise))
                .build();
        // Shares the single callbackManager field with the share flows, so starting an invite
        // replaces the manager of any pending share.
        callbackManager = CallbackManager.Factory.create();
        inviteDialog = new AppInviteDialog(this);
        inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                handleInviteByFacebookSuccess(result);
            }

            @Override
            public void onCancel() {
                handleInviteByFacebookCancel();
            }

            @Override
            public void onError(FacebookException error) {
                handleInviteByFacebookError(error);
            }
        });
        inviteDialog.show(content);
    }

    protected void inviteByGoogle() {
        if (inviteExercise == null) {
            return;
        }

        // Google
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.app_invite_title))
                .setMessage(getString(R.string.app_invite_message))
                .setDeepLink(Uri.parse(generateDeepLink(inviteExercise)))
                .setCallToActionText(getString(R.string.app_invite_action))
                .setOtherPlatformsTargetApplication(1, "YOUR_CLIENT_ID.apps.googleusercontent.com")
                .build();
        startActivityForResult(intent, INVITE_REQUEST_CODE);
    }

    protected String generateShareLink(Exercise exercise) {
        // All three link builders put the exercise sid in the last path segment with %s; the image
        // link adds a .png suffix.
        return String.format("http://workout.app.example/exercise/%s", exercise.getSid());
    }

    protected String generateDeepLink(Exercise exercise) {
        return String.format("workout://app.example/exercise/%s", exercise.getSid());
    }

    protected String generateImageLink(Exercise exercise) {
        return String.format("http://workout.app.example/images/exercise/%s.png", exercise.getSid());
    }

    protected void handleShareSuccess(final Sharer.Result result) {
        // The SDK callback may arrive on another thread. In that case the call is reposted with
        // the same argument and returns, so dialogs and Realm writes run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // execute on UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleShareSuccess(result);
                }
            });
            return;
        }

        // A null result returns before the cleanup at the end, so shareExercise, callbackManager
        // and shareDialog keep their values.
        if (result == null) {
            return;
        }

        if (shareExercise != null) {
            // app events
            Bundle params = new Bundle();
            params.putInt("exercise_id", shareExercise.getId());
            AppEventsLogger.newLogger(this).logEvent("shared_exercise", params);
            FirebaseAnalytics.getInstance(this).logEvent("shared_exercise", params);

            // update database
            Realm realm = Realm.getDefaultInstance();
            // Changes to a managed Realm object must happen inside a write transaction on the
            // Realm that manages it.
            realm.beginTransaction();
            shareExercise.setShared(true);
            realm.commitTransaction();
            realm.close();

            // award
            final int award = AccountManager.SHARE_EXERCISE_AWARD_COINS;
            // An exercise share goes through the generic award with an explicit amount, while the
            // app share below calls awardShareApp and only uses SHARE_APP_AWARD_COINS for the
            // message.
            AccountManager.getManager().award(award);

            new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                    .setMessage(getString(R.string.award_rubies_format, award))
                    .setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            // app events
            AppEventsLogger.newLogger(this).logEvent("shared_app", null);
            FirebaseAnalytics.getInstance(this).logEvent("shared_app", null);

            // award
            final int award = AccountManager.SHARE_APP_AWARD_COINS;
            AccountManager.getManager().awardShareApp();

            new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                    .setMessage(getString(R.string.award_rubies_format, award))
                    .setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

        // Clearing the manager stops onActivityResult from forwarding to a finished dialog, and a
        // null shareExercise resets the next share to the app branch.
        shareExercise = null;
        callbackManager = null;
        shareDialog = null;
    }

    protected void handleShareCancel() {
        // Same main-thread rule as handleShareSuccess. A cancel only logs events and resets state,
        // with no award and no database change.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // execute on UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleShareCancel();
                }
            });
            return;
        }

        if (shareExercise != null) {
            // app events
            Bundle params = new Bundle();
            params.putInt("exercise_id", shareExercise.getId());
            AppEventsLogger.newLogger(this).logEvent("cancel_share_exercise", params);
            FirebaseAnalytics.getInstance(this).logEvent("cancel_share_exercise", params);
        } else {
            // app events
            AppEventsLogger.newLogger(this).logEvent("cancel_share_app", null);
            FirebaseAnalytics.getInstance(this).logEvent("cancel_share_app", null);
        }

        shareExercise = null;
        callbackManager = null;
        shareDialog = null;
    }

    protected void handleShareError(final FacebookException error) {
        // Same reposting as the other share handlers; an error logs a failed event and resets the
        // same three fields.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // execute on UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleShareError(error);
                }
            });
            return;
        }

        if (shareExercise != null) {
            // app events
            Bundle params = new Bundle();
            params.putInt("exercise_id", shareExercise.getId());
            AppEventsLogger.newLogger(this).logEvent("failed_share_exercise", params);
            FirebaseAnalytics.getInstance(this).logEvent("failed_share_exercise", params);
        } else {
            // app events
            AppEventsLogger.newLogger(this).logEvent("failed_share_app", null);
            FirebaseAnalytics.getInstance(this).logEvent("failed_share_app", null);
        }

        shareExercise = null;
        callbackManager = null;
        shareDialog = null;
    }

    protected void handleInviteByFacebookSuccess(AppInviteDialog.Result result) {
        // A missing result or data is treated as nothing sent: the invite state is cleared with no
        // event and no award.
        if (result == null || result.getData() == null) {
            inviteDialog = null;
            inviteExercise = null;

            return;
        }

        // app events
        Bundle params = new Bundle();
        // Reads inviteExercise before it is cleared a few lines below.
        params.putInt("exercise_id", inviteExercise.getId());
        AppEventsLogger.newLogger(this).logEvent("invite_by_facebook", params);
        FirebaseAnalytics.getInstance(this).logEvent("invite_by_facebook", params);

        inviteDialog = null;
        inviteExercise = null;

        // award: once a day, so an invite sent after the already-invited dialog shows no award
        final int award = AccountManager.INVITE_AWARD_COINS;
        if (!AccountManager.getManager().canAwardInvitation()) {
            return;
        }
        AccountManager.getManager().awardInvitation();

        new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                .setMessage(getString(R.string.award_rubies_format, award))
                .setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Expects inviteExercise to be set, which inviteByFacebook ensures before it shows the dialog.
     */
    protected void handleInviteByFacebookCancel() {
        // app events
        Bundle params = new Bundle();
        params.putInt("exercise_id", inviteExercise.getId());
        AppEventsLogger.newLogger(this).logEvent("cancel_invite_by_facebook", params);
        FirebaseAnalytics.getInstance(this).logEvent("cancel_invite_by_facebook", params);

        inviteDialog = null;
        inviteExercise = null;
    }

    /**
     * Same expectation as the cancel handler; it logs a failed event and clears the invite state.
     */
    protected void handleInviteByFacebookError(FacebookException error) {
        // app events
        Bundle params = new Bundle();
        params.putInt("exercise_id", inviteExercise.getId());
        AppEventsLogger.newLogger(this).logEvent("failed_invite_by_facebook", params);
        FirebaseAnalytics.getInstance(this).logEvent("failed_invite_by_facebook", params);

        inviteDialog = null;
        inviteExercise = null;
    }

    /**
     * Ignores a result that arrives when no invite is pending.
     */
    protected void handleInviteByGoogleSuccess(String[] ids) {
        if (inviteExercise == null) {
            return;
        }

        // If the array length is not 0, then we successfully sent the invites.
        // Otherwise, the user canceled sending the invites.
        if (ids != null && ids.length != 0) {
            // app events
            Bundle params = new Bundle();
            params.putInt("exercise_id", inviteExercise.getId());
            AppEventsLogger.newLogger(this).logEvent("invite_exercise", params);
            FirebaseAnalytics.getInstance(this).logEvent("invite_exercise", params);

            inviteExercise = null;

            // award
            final int award = AccountManager.INVITE_AWARD_COINS;
            // Unlike the Facebook path, this awards without checking canAwardInvitation; the
            // Google button appears only in the dialog shown when that check passed.
            AccountManager.getManager().awardInvitation();

            new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                    .setMessage(getString(R.string.award_rubies_format, award))
                    .setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        } else {
            // A null or empty id array counts as a cancel: the state is cleared with no event and
            // no award.
            inviteExercise = null;
        }
    }

    /**
     * Receives every non-OK result for INVITE_REQUEST_CODE and logs it as a failure.
     */
    protected void handleInviteByGoogleError() {
        if (inviteExercise == null) {
            return;
        }

        // app events
        Bundle params = new Bundle();
        params.putInt("exercise_id", inviteExercise.getId());
        AppEventsLogger.newLogger(this).logEvent("failed_invite_exercise", params);
        FirebaseAnalytics.getInstance(this).logEvent("failed_invite_exercise", params);

        inviteExercise = null;
    }

    // ---------------------------------------------------------------------------------------------
    // Installing application
    // ---------------------------------------------------------------------------------------------

    private void updateInstallingApp() {
        // Checks the two flags separately. Each is cleared after a single check whether or not the
        // app was found, so a later install is not picked up again here.
        Preferences preferences = Preferences.getPreferences();

        if (preferences.isInstallingColors()) {
            updateInstallingAppWithFreeProductIdType(FreeProductIdType.Colors);
            preferences.setInstallingColors(false);
        }

        if (preferences.isInstallingCollage()) {
            updateInstallingAppWithFreeProductIdType(FreeProductIdType.Collage);
            preferences.setInstallingCollage(false);
        }
    }

    /**
     * Maps the type to a package name; any other enum value leaves it null, and nothing is checked
     * or unlocked.
     */
    private void updateInstallingAppWithFreeProductIdType(FreeProductIdType freeProductIdType) {
        String packageName = null;

        if (freeProductIdType == FreeProductIdType.Colors) {
            packageName = "com.pribetix.perfectcolors";
        } else if (freeProductIdType == FreeProductIdType.Collage) {
            packageName = "com.pribetix.perfectcollage";
        }

        if (packageName != null && isAppInstalled(packageName)) {
            unlockTopicByFreeProductIdType(freeProductIdType);
        }
    }

    /**
     * Maps the type to the freeProductId stored on Exercise and marks the first matching exercise
     * as purchased; with no match or an unknown type, nothing changes.
     */
    public void unlockTopicByFreeProductIdType(FreeProductIdType freeProductIdType) {
        String freeProductId = null;

        if (freeProductIdType == FreeProductIdType.Colors) {
            freeProductId = "perfectcolors";
        } else if (freeProductIdType == FreeProductIdType.Collage) {
            freeProductId = "perfectcollage";
        }

        if (freeProductId != null) {
            Realm realm = Realm.getDefaultInstance();

            try {
                final Exercise exercise = realm.where(Exercise.class)
                        .equalTo("freeProductId", freeProductId)
                        .findFirst();

                if (exercise == null) {
                    return;
                }

                // executeTransaction commits when execute returns and cancels the transaction if
                // it throws; the finally block closes the Realm on every path, including the early
                // return.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        exercise.setPurchased(true);
                    }
                });
            } finally {
                realm.close();
            }
        }
    }

    private boolean isAppInstalled(String packageName) {
        boolean appInstalled = true;

        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // Every exception is caught and reported as false, so the initial true never survives.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = (packageInfo != null);
        } catch (Exception e) {
            appInstalled = false;
        }

        return appInstalled;
    }
}
