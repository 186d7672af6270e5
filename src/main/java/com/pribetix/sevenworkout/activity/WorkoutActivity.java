/*
 * Runs a timed workout for one exercise, which is loaded from Realm using the id in the launching
 * intent. Each action gets a preparing or resting countdown and then a burning countdown. After
 * the last action, the finish layout fades in, coins may be awarded and a Work record is saved.
 * CountdownView callbacks (onCountdownUpdate, onCountdownFinish) move workoutState forward.
 * updateWorkoutState and WorkoutAnimation morph the layout between a compact burning layout and a
 * resting one by passing doUpdateWorkoutState a progress value from 0 to 1. Flags such as
 * togglingActions, togglingFinishLayout, paused and switchState stop overlapping animations and
 * callbacks from acting twice.
 */
package com.pribetix.sevenworkout.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elnotor.svg.SVGImageView;
import com.elnotor.wp.ActionView;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.ExerciseUtils;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.helper.SoundManager;
import com.pribetix.sevenworkout.helper.SpeechManager;
import com.pribetix.sevenworkout.helper.StyleManager;
import com.pribetix.sevenworkout.model.Action;
import com.pribetix.sevenworkout.model.Exercise;
import com.pribetix.sevenworkout.model.Work;
import com.pribetix.sevenworkout.widget.CountdownView;

import io.realm.Realm;

import java.util.Date;

/**
 * 训练界面
 */
public class WorkoutActivity extends PaymentActivity implements View.OnClickListener, CountdownView.OnCountdownViewListener {

    /**
     * Workout State
     */
    protected enum WorkoutState {
        /**
         * Countdown before an action when the workout starts, restarts or jumps to an action
         * picked from the list. It uses the resting time and shows the ready label.
         */
        Preparing,
        /**
         * Countdown between two actions, also using the resting time. Entered from Burning when
         * more actions remain, and the next action is already loaded.
         */
        Resting,
        /**
         * The action itself, timed by the burning time. It uses the compact layout unless the
         * actions list is open or the burn is held.
         */
        Burning,
        /**
         * Set after the last Burning countdown ends. The menu item then acts as repeat instead of
         * as the sound toggle.
         */
        Finished,
        Paused
    }

    /**
     * Switch State
     */
    protected enum SwitchState {
        /**
         * No side switch has happened yet for the current action. updateAction resets to this
         * value for every new action.
         */
        None,
        /**
         * The switch animation is playing and the countdown is held. onCountdownUpdate skips its
         * display and sound work in this state.
         */
        Animating,
        /**
         * The switch has happened for this action, so onCountdownUpdate will not trigger it again
         * until updateAction resets the state.
         */
        Animated
    }

    /**
     * 运动信息
     */
    private Exercise exercise;

    /**
     * Realm the exercise is read from
     */
    private Realm realm;

    /**
     * Intent extra holding the id of the Exercise to load. A missing extra reads as 0.
     */
    public static final String WORKOUT_EXERCISE_ID_EXTRA_KEY = "exercise_id";

    /**
     * Length in milliseconds of the layout morph run by workoutAnimation between the burning and
     * resting layouts.
     */
    private static final long WORKOUT_ANIMATION_DURATION = 250;

    private static final long ACTIONS_ANIMATION_DURATION = 250;

    /**
     * Length in milliseconds of the alpha fade of finishLayout in toggleFinishLayout, in both
     * directions.
     */
    private static final long FINISH_ANIMATION_DURATION = 250;

    /**
     * Runs workoutAnimation and is laid out again at the end of every doUpdateWorkoutState step.
     */
    private ViewGroup rootLayout;

    /**
     * Shows the ready or rest label. In the burning layout its alpha and height shrink to zero.
     */
    private TextView stateTextView;

    /**
     * Its layout weight goes from 6 in the resting layout to 3 in the burning layout.
     */
    private ViewGroup countdownLayout;

    /**
     * Its z-depth shadow colour and offset change each time the bottom layout flips orientation.
     */
    private SVGImageView countdownImageView;

    /**
     * Shows whole seconds left. onCountdownUpdate rounds up, and updateCountdown sets the starting
     * value.
     */
    private TextView countdownTextView;

    /**
     * Timer whose listener is this activity. Its ticks and its finish move the workout through its
     * states.
     */
    private CountdownView countdownView;

    /**
     * Its orientation marks which layout is in place: VERTICAL for burning and HORIZONTAL for
     * every other state. updateWorkoutState reads it to decide whether a morph is needed.
     */
    private LinearLayout bottomLinearLayout;

    /**
     * Shows the figure of the current action. It is stopped whenever the countdown is held and
     * restarted when the countdown resumes.
     */
    private ActionView actionView;

    /**
     * Holds readyTextView and actionTextView. Its width is MATCH_PARENT in the burning layout and
     * WRAP_CONTENT otherwise.
     */
    private LinearLayout actionLayout;

    /**
     * Height is zero in the burning layout and WRAP_CONTENT in the resting layout.
     */
    private TextView readyTextView;

    /**
     * Title of the current action, set in updateAction.
     */
    private TextView actionTextView;

    /**
     * onClick toggles the actions list when a view with this id is tapped. Its alpha is set to 1
     * or 0 after each show or hide animation.
     */
    private ViewGroup actionsLayout;

    /**
     * May be absent from the layout. toggleActions then animates the recycler view directly.
     */
    private ViewGroup actionsContentLayout;

    /**
     * Horizontal list with one item per action of the exercise. Tapping an item calls
     * selectAction.
     */
    private RecyclerView actionsRecyclerView;

    private LinearLayoutManager actionsLayoutManager;

    /**
     * Faded in when the workout finishes and faded out on repeat. It is clickable only while
     * shown.
     */
    private ViewGroup finishLayout;

    private TextView finishTextView;

    /**
     * Visible only when coins were awarded. INVISIBLE rather than GONE keeps its space in the
     * layout.
     */
    private ViewGroup awardLayout;

    /**
     * Shows the award amount, formatted once in configure.
     */
    private TextView awardTextView;

    /**
     * Shown on finish only if an ad can play. Hidden on tap, before playAdForWorkout runs with the
     * same award.
     */
    private Button x2Button;

    /**
     * Shown, together with its text, only when ExerciseUtils allows sharing and inviting this
     * exercise.
     */
    private ViewGroup shareInviteLayout;

    private TextView shareInviteTextView;

    /**
     * Given an ad request when the second to last action begins.
     */
    private AdView adView;

    /**
     * Balance line whose number is tinted by updateBalance. On finish it is visible only when
     * coins were awarded.
     */
    private TextView balanceTextView;

    /**
     * Space 1
     */
    private View space1;

    /**
     * Space 2
     */
    private View space2;

    /**
     * Space 3
     */
    private View space3;

    /**
     * Space 4
     */
    private View space4;

    /**
     * Space 5
     */
    private View space5;

    /**
     * Space 6
     */
    private View space6;

    /**
     * Space 7
     */
    private View space7;

    /**
     * Actions Adapter
     */
    private ActionsAdapter actionsAdapter;

    /**
     * Workout Animation
     */
    private WorkoutAnimation workoutAnimation;

    /**
     * Workout Menu Item
     */
    private MenuItem workoutMenuItem;

    /**
     * Showing Actions?
     */
    private boolean showingActions;

    /**
     * Workout Continuously
     */
    private boolean workoutContinuously;

    /**
     * Paused?
     */
    private boolean paused;

    /**
     * Just Started?
     */
    private boolean justStarted;

    /**
     * Action Index
     */
    private int actionIndex;

    /**
     * Workout State
     */
    private WorkoutState workoutState;

    /**
     * Toggling Actions?
     */
    private boolean togglingActions;

    /**
     * Toggling Finish Layout?
     */
    private boolean togglingFinishLayout;

    /**
     * Action
     */
    private Action action;

    /**
     * Switch State
     */
    private SwitchState switchState;

    /**
     * Switch Animation
     */
    private Animation switchAnimation;

    /**
     * Begin Time
     */
    private Date beginTime;

    /**
     * Countdown Second
     */
    private long countdownSecond;

    /**
     * Award
     */
    private int awardCoins;
    /**
     * Intent extra for the coins this workout awards. Without it,
     * AccountManager.WORKOUT_AWARD_COINS is used.
     */
    public static final String WORKOUT_AWARD_COINS_EXTRA_KEY = "award_coins";

    /**
     * On Create
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before configure, which looks up every view by id in this layout.
        this.setContentView(R.layout.activity_workout);

        // Volume Control
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Wires views and listeners, loads the exercise and sets the starting flags. The workout
        // itself only starts on the first window focus gain.
        this.configure();
    }

    /**
     * On Create Options Menu
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.workout_menu, menu);
        return true;
    }

    /**
     * On Prepare Options Menu
     * @param menu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is kept so that state changes can swap its icon later. updateWorkoutMenu does
        // nothing while this is still null.
        this.workoutMenuItem = menu.findItem(R.id.workout_item);

        this.updateWorkoutMenu();

        return true;
    }

    /**
     * On Options Item Selected
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        switch (id) {
            // One item has two roles: repeat when Finished, and the sound toggle otherwise. This
            // matches the icon that updateWorkoutMenu sets.
            case R.id.workout_item:
                if (this.workoutState == WorkoutState.Finished) {
                    // The state must leave Finished before toggleFinishLayout is called. That
                    // makes it fade the layout out and then call startWorkout when the fade ends.
                    this.workoutState = WorkoutState.Preparing;

                    this.toggleFinishLayout();

                    // The same bundle is sent under the same event name to both analytics
                    // services.
                    Bundle parameters = new Bundle();
                    parameters.putInt("exercise_id", this.exercise.getId());
                    AppEventsLogger.newLogger(this).logEvent("repeat_exercise", parameters);
                    FirebaseAnalytics.getInstance(this).logEvent("repeat_exercise", parameters);
                } else {
                    this.toggleSoundSetting();
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * On Window Focus Changed
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // configure sets justStarted to true, so only the first focus gain starts the workout.
            // Later gains resume instead.
            if (this.justStarted) {
                this.justStarted = false;
                // Applies the resting layout at once (progress 1). updateCountdown then starts the
                // Preparing countdown, and startWorkout resets the index and loads the first
                // action.
                this.updateWorkoutState(false);
                this.startWorkout();
            } else {
                // On a later focus gain during an active countdown phase, timer and figure come
                // back, unless the list is open or a burn is held.
                if (this.workoutState == WorkoutState.Preparing || this.workoutState == WorkoutState.Burning || this.workoutState == WorkoutState.Resting) {
                    if (!this.showingActions && !this.paused) {
                        // resume is used when the countdown reports being paused, as after onPause
                        // or the close dialog. Otherwise start is called.
                        if (this.countdownView.isPaused()) {
                            this.countdownView.resume();
                        } else {
                            this.countdownView.start();
                        }

                        this.actionView.startAnimation();
                    }
                }
            }
        }
    }

    /**
     * (On Pause)
     */
    @Override
    public void onPause() {
        super.onPause();

        // Only the three countdown phases hold the timer and the figure. onWindowFocusChanged
        // brings them back when focus returns.
        if (this.workoutState == WorkoutState.Preparing || this.workoutState == WorkoutState.Burning || this.workoutState == WorkoutState.Resting) {
            this.countdownView.pause();
            this.actionView.stopAnimation();
        }
    }

    /**
     * (On Destroy)
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The exercise is read until the screen goes, so its Realm is given back only here.
        this.realm.close();
    }

    /**
     * (Close)
     */
    @Override
    protected void close() {
        // Outside the three countdown phases, the screen closes through the parent at once. During
        // them, a confirmation dialog is shown first.
        if (this.workoutState != WorkoutState.Burning && this.workoutState != WorkoutState.Resting && this.workoutState != WorkoutState.Preparing) {
            super.close();
            return;
        }

        // Timer and figure stay held while the dialog is up. Choosing No leaves them held until
        // the window regains focus and onWindowFocusChanged resumes them.
        this.countdownView.pause();
        this.actionView.stopAnimation();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleManager.getManager().getAlertDialogTheme())
                .setMessage(R.string.do_you_really_want_to_stop_this_exercise)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No only dismisses the dialog. The resume is left to the focus change.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // goBack logs the interruption and closes through the parent, which skips
                        // this confirmation.
                        WorkoutActivity.this.goBack();
                    }
                });
        builder.show();
    }

    /**
     * (Configure)
     */
    @Override
    protected void configure() {
        this.displayBackButton = true;

        this.rootLayout = (ViewGroup) this.findViewById(R.id.root_layout);
        this.space1 = this.findViewById(R.id.space_1);
        this.stateTextView = (TextView) this.findViewById(R.id.state_text_view);
        this.space2 = this.findViewById(R.id.space_2);
        this.countdownLayout = (ViewGroup) this.findViewById(R.id.countdown_layout);
        this.countdownImageView = (SVGImageView) this.findViewById(R.id.countdown_image_view);
        this.countdownTextView = (TextView) this.findViewById(R.id.countdown_text_view);
        this.countdownView = (CountdownView) this.findViewById(R.id.countdown_view);
        // This activity receives every tick and the finish of the countdown through
        // onCountdownUpdate and onCountdownFinish.
        this.countdownView.setOnCountdownViewListener(this);
        this.space3 = this.findViewById(R.id.space_3);
        this.bottomLinearLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        this.space4 = this.findViewById(R.id.space_4);
        this.actionView = (ActionView) this.findViewById(R.id.action_view);
        this.space5 = this.findViewById(R.id.space_5);
        this.actionLayout = (LinearLayout) this.findViewById(R.id.action_layout);
        this.readyTextView = (TextView) this.findViewById(R.id.ready_text_view);
        this.actionTextView = (TextView) this.findViewById(R.id.action_text_view);
        this.space6 = this.findViewById(R.id.space_6);
        this.space7 = this.findViewById(R.id.space_7);
        this.actionsLayout = (ViewGroup) this.findViewById(R.id.actions_layout);
        this.actionsContentLayout = (ViewGroup) this.findViewById(R.id.actions_content_layout);
        this.actionsRecyclerView = (RecyclerView) this.findViewById(R.id.actions_recycler_view);
        // The list background uses the same primary colour as the balance tint in updateBalance.
        this.actionsRecyclerView.setBackgroundColor(StyleManager.getManager().getPrimaryColor());
        // Horizontal list in natural order, so action 0 is leftmost.
        this.actionsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.actionsRecyclerView.setLayoutManager(this.actionsLayoutManager);
        this.finishLayout = (ViewGroup) this.findViewById(R.id.finish_layout);
        this.finishTextView = (TextView) this.findViewById(R.id.finish_text_view);
        this.awardLayout = (ViewGroup) this.findViewById(R.id.award_layout);
        this.awardTextView = (TextView) this.findViewById(R.id.award_text_view);
        this.x2Button = (Button) this.findViewById(R.id.x2_button);
        this.shareInviteLayout = (ViewGroup) this.findViewById(R.id.share_invite_layout);
        Button shareButton = (Button) this.findViewById(R.id.share_button);
        // Share, invite and rate all route to onClick, which tells them apart by view id.
        shareButton.setOnClickListener(this);
        Button inviteButton = (Button) this.findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(this);
        Button rateButton = (Button) this.findViewById(R.id.rate_button);
        rateButton.setOnClickListener(this);
        this.shareInviteTextView = (TextView) this.findViewById(R.id.share_invite_text_view);
        this.adView = (AdView) this.findViewById(R.id.ad_view);
        this.balanceTextView = (TextView) this.findViewById(R.id.balance_text_view);
        // Shows the balance from the start. onCountdownFinish refreshes it after any award.
        this.updateBalance();

        // The morph animation only reports progress. The layout work happens in
        // WorkoutAnimation.applyTransformation through doUpdateWorkoutState.
        this.workoutAnimation = new WorkoutAnimation();
        this.workoutAnimation.setDuration(WORKOUT_ANIMATION_DURATION);
        // A linear interpolator makes weights and sizes change evenly over the 250 ms, for example
        // half of every change at 125 ms.
        this.workoutAnimation.setInterpolator(new LinearInterpolator());
        this.workoutAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the animation was run for a pause (toggleActions in Burning), its
                        // end only clears the flag. Otherwise the countdown for the new state is
                        // started, unless it already runs or is held: closing the list resumes
                        // it itself, and a held one resumes from the time it has left.
                        if (WorkoutActivity.this.paused) {
                            WorkoutActivity.this.paused = false;
                        } else if (!WorkoutActivity.this.countdownView.isRunning() && !WorkoutActivity.this.countdownView.isPaused()) {
                            WorkoutActivity.this.updateCountdown();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );

        Intent intent = this.getIntent();
        // A missing extra gives id 0.
        int exerciseId = intent.getIntExtra(WORKOUT_EXERCISE_ID_EXTRA_KEY, 0);
        this.realm = Realm.getDefaultInstance();
        // findFirst returns the first Exercise whose id matches, or null when none does.
        this.exercise = realm
                .where(Exercise.class)
                .equalTo("id", exerciseId)
                .findFirst();

        // Callers may pass a different award. Otherwise the default from AccountManager applies.
        this.awardCoins = intent.getIntExtra(WORKOUT_AWARD_COINS_EXTRA_KEY, AccountManager.WORKOUT_AWARD_COINS);
        String text = this.getString(R.string.workout_award_format, this.awardCoins);
        this.awardTextView.setText(text);

        // Starting state before the first focus gain. startWorkout later resets the index, the
        // begin time and the continuity flag.
        this.workoutState = WorkoutState.Preparing;
        this.paused = false;
        this.showingActions = false;
        this.togglingActions = false;
        this.actionsAdapter = new ActionsAdapter();
        this.actionsRecyclerView.setAdapter(this.actionsAdapter);
        this.togglingFinishLayout = false;
        // Read by onWindowFocusChanged to tell the first focus gain from later ones.
        this.justStarted = true;
        this.switchState = SwitchState.None;
        // -1 differs from any second count of zero or more, so the first tick always plays the
        // second sound.
        this.countdownSecond = -1;

        super.configure();

        ActionBar actionBar = this.getSupportActionBar();

        // A built-in exercise stores a string resource name as its title, which is looked up in
        // this package. A custom exercise stores the text itself.
        if (this.exercise.isBuiltin()) {
            actionBar.setTitle(this.getString(this.getResources().getIdentifier(this.exercise.getTitle(), "string", this.getPackageName())));
        } else {
            actionBar.setTitle(this.exercise.getTitle());
        }

        // The share, invite and rate buttons and the text above them appear only for exercises
        // that ExerciseUtils accepts.
        if (ExerciseUtils.canShareAndInviteExercise(this.exercise)) {
            this.shareInviteLayout.setVisibility(View.VISIBLE);
            this.shareInviteTextView.setVisibility(View.VISIBLE);
        } else {
            this.shareInviteLayout.setVisibility(View.GONE);
            this.shareInviteTextView.setVisibility(View.GONE);
        }
    }

    /**
     * (Update Configuration)
     */
    @Override
    protected void updateConfiguration() {
        // Only tablets resize the countdown text here. The size getters pick by orientation only
        // on tablets and use the portrait size on phones.
        boolean tablet = this.getResources().getBoolean(R.bool.tablet);

        if (tablet) {
            float textSize;
            Configuration configuration = this.getResources().getConfiguration();

            // Same condition as the burning branch of doUpdateWorkoutState, so the text size
            // matches the layout that is in place.
            if (this.workoutState == WorkoutState.Burning && !this.showingActions && !this.paused) {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    textSize = this.getResources().getDimension(R.dimen.burning_countdown_font_size);
                } else {
                    textSize = this.getResources().getDimension(R.dimen.landscape_burning_countdown_font_size);
                }
            } else {
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    textSize = this.getResources().getDimension(R.dimen.resting_countdown_font_size);
                } else {
                    textSize = this.getResources().getDimension(R.dimen.landscape_resting_countdown_font_size);
                }
            }

            // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX.
            this.countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.countdownTextView.requestLayout();
        }
    }

    /**
     * (On Click)
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.actions_layout) {
            // Taps while a toggle is running are dropped, which keeps showingActions in step with
            // the animations that are playing.
            if (!this.togglingActions) {
                // The flag is flipped before toggleActions, which reads it to choose between the
                // show and hide animations.
                this.showingActions = !this.showingActions;
                this.toggleActions();
                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                Bundle parameters = new Bundle();
                parameters.putInt("exercise_id", this.exercise.getId());
                parameters.putBoolean("state", this.showingActions);
                logger.logEvent("toggle_actions", parameters);
                FirebaseAnalytics.getInstance(this).logEvent("toggle_actions", parameters);
            }
        } else if (id == R.id.x2_button) {
            // Hidden at once, so the doubled reward can be asked for only once per finish.
            this.x2Button.setVisibility(View.GONE);
            this.playAdForWorkout(this.awardCoins);
        } else if (id == R.id.share_button) {
            this.shareExercise(this.exercise);
        } else if (id == R.id.invite_button) {
            this.inviteExercise(this.exercise);
        } else if (id == R.id.rate_button) {
            this.rateApp();
        }
    }

    /**
     * (On Countdown Update)
     *
     * @param millisecond
     */
    @Override
    public void onCountdownUpdate(long millisecond) {
        // Ticks are ignored while paused is set, which happens while a burn is held for the
        // actions list.
        if (!this.paused) {
            // A switchable action swaps sides once, when half the burning time is left. With a
            // 30000 ms burn, the first tick at or below 15000 ms triggers the swap. switchState
            // None keeps it to one swap per action.
            if (this.workoutState == WorkoutState.Burning && this.action.isSwitchable() && this.switchState == SwitchState.None && (millisecond * 2) <= Preferences.getPreferences().getBurningTime()) {
                this.switchState = SwitchState.Animating;
                // The countdown is held for the length of the switch animation and resumes from
                // the same remaining time when it ends.
                this.countdownView.pause();
                this.actionView.stopAnimation();
                SoundManager.getManager().play(SoundManager.SoundIdentifier.SwitchAction);
                SpeechManager.getManager().speak(this.getString(R.string.switch_side));
                // Loaded fresh for each switch. Its end listener plays the sound again and resumes
                // the countdown and the figure.
                this.switchAnimation = AnimationUtils.loadAnimation(this, R.anim.switch_action);
                this.switchAnimation.setAnimationListener(
                        new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Acts only while still Animating, so the resume happens once and
                                // not after updateAction has reset the state.
                                if (WorkoutActivity.this.switchState == SwitchState.Animating) {
                                    WorkoutActivity.this.switchState = SwitchState.Animated;
                                    SoundManager.getManager().play(SoundManager.SoundIdentifier.SwitchAction);
                                    WorkoutActivity.this.countdownView.resume();
                                    WorkoutActivity.this.actionView.startAnimation();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        }
                );
                this.actionView.startAnimation(this.switchAnimation);
            } else if (this.switchState != SwitchState.Animating) {
                // Rounds up to whole seconds. For example, 2400 ms gives 2 plus 1, which is 3,
                // while 3000 ms stays 3. The display shows 3 from 3000 ms down to 2001 ms.
                long second = millisecond / 1000;
                if ((second * 1000) != millisecond) {
                    second += 1;
                }
                // The second sound plays once each time the displayed number changes, not on every
                // tick.
                if (this.countdownSecond != second) {
                    this.countdownSecond = second;
                    SoundManager.getManager().play(SoundManager.SoundIdentifier.Second);
                }
                this.countdownTextView.setText(Long.toString(second));
            }
        }
    }

    /**
     * (On Countdown Finish)
     */
    @Override
    public void onCountdownFinish() {
        // Preparing and Resting both lead into Burning for the action that is already loaded.
        if (this.workoutState == WorkoutState.Preparing || this.workoutState == WorkoutState.Resting) {
            this.workoutState = WorkoutState.Burning;
            SoundManager.getManager().play(SoundManager.SoundIdentifier.Whistles);
            // Morphs to the compact layout. The Burning countdown is started from
            // workoutAnimation's end listener, not here.
            this.updateWorkoutState(true);
        } else if (this.workoutState == WorkoutState.Burning) {
            // Moves to the next action and rests before it while actions remain. With 7 actions,
            // finishing indices 0 to 5 leads to Resting and finishing index 6 ends the workout.
            if (this.actionIndex < this.exercise.getActions().size() - 1) {
                this.actionIndex += 1;
                // updateAction runs before the state change, so the rest screen already shows and
                // announces the next action.
                this.updateAction();
                this.workoutState = WorkoutState.Resting;
                SoundManager.getManager().play(SoundManager.SoundIdentifier.Rest);
                this.updateWorkoutState(true);
            } else {
                this.workoutState = WorkoutState.Finished;

                AccountManager manager = AccountManager.getManager();
                // Coins are given only when AccountManager allows it and no action was picked from
                // the list during this run.
                boolean awarded = manager.canAwardWorkout() && this.workoutContinuously;

                if (awarded) {
                    manager.awardWorkout(this.awardCoins);
                }

                // Show Award
                this.awardLayout.setVisibility(awarded ? View.VISIBLE : View.INVISIBLE);
                this.balanceTextView.setVisibility(awarded ? View.VISIBLE : View.INVISIBLE);

                // Ads
                this.x2Button.setVisibility(this.isAdPlayable() ? View.VISIBLE : View.GONE);

                // Update Balance
                this.updateBalance();

                // Applies the non-Finished layout branch at once. updateCountdown then stops the
                // timer and shows 0.
                this.updateWorkoutState(false);
                this.actionView.stopAnimation();
                SoundManager.getManager().play(SoundManager.SoundIdentifier.Complete);
                // Fades in the finish layout, saves the Work record and logs the duration.
                this.finishWorkout();
            }
        }
    }

    /**
     * (Update Workout Menu)
     */
    protected void updateWorkoutMenu() {
        // Does nothing until onPrepareOptionsMenu has cached the item.
        if (this.workoutMenuItem != null) {
            int icon;
            int title;

            if (this.workoutState == WorkoutState.Finished) {
                icon = R.drawable.icon_replay;
                title = R.string.repeat;
            } else {
                Preferences preferences = Preferences.getPreferences();
                boolean sound;

                // Sound counts as on when either sounds or voice is enabled.
                if (preferences.isSoundEnabled() || preferences.isVoiceEnabled()) {
                    sound = true;
                } else {
                    sound = false;
                }

                if (sound) {
                    icon = R.drawable.icon_sound_on;
                    title = R.string.sound_on;
                } else {
                    icon = R.drawable.icon_sound_off;
                    title = R.string.sound_off;
                }
            }

            this.workoutMenuItem.setIcon(icon);
            this.workoutMenuItem.setTitle(title);
        }
    }

    /**
     * (Toggle Sound Setting)
     */
    protected void toggleSoundSetting() {
        Preferences preferences = Preferences.getPreferences();
        boolean sound;

        if (preferences.isSoundEnabled() || preferences.isVoiceEnabled()) {
            sound = true;
        } else {
            sound = false;
        }

        // Both settings get the same flipped value. With sounds on and voice off, both turn off;
        // with both off, both turn on.
        sound = !sound;
        preferences.setSoundEnabled(sound);
        preferences.setVoiceEnabled(sound);
        this.updateWorkoutMenu();

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        Bundle parameters = new Bundle();
        parameters.putBoolean("state", sound);
        parameters.putInt("exercise_id", this.exercise.getId());
        logger.logEvent("switch_sound", parameters);
        FirebaseAnalytics.getInstance(this).logEvent("switch_sound", parameters);
    }

    /**
     * (Start Workout)
     */
    protected void startWorkout() {
        // Resets to the first action and starts the timing used for the Work record and the finish
        // log.
        this.workoutState = WorkoutState.Preparing;
        this.actionIndex = 0;
        this.beginTime = new Date();
        // Set true here and cleared by selectAction. onCountdownFinish awards coins only if it is
        // still true.
        this.workoutContinuously = true;
        this.updateWorkoutMenu();
        // Loads and announces action 0. The countdown is started by the caller's earlier
        // updateWorkoutState(false).
        this.updateAction();

        Bundle parameters = new Bundle();
        parameters.putInt("exercise_id", this.exercise.getId());
        AppEventsLogger.newLogger(this).logEvent("start_workout", parameters);
        FirebaseAnalytics.getInstance(this).logEvent("start_workout", parameters);
    }

    /**
     * (Finish Workout)
     */
    protected void finishWorkout() {
        this.updateWorkoutMenu();
        // The state is Finished here, so the finish layout fades in rather than out.
        this.toggleFinishLayout();

        // 保存历史记录
        Realm realm = Realm.getDefaultInstance();
        // New ids are one above the largest stored Work id, or 1 when there are none. Stored ids
        // 1, 2 and 5 give 6.
        Number maxId = realm.where(Work.class).max("id");
        int nextID = 1;
        if (maxId != null) {
            nextID = maxId.intValue() + 1;
        }
        // The record is created and filled in one transaction. The Realm opened here is closed
        // right after, separately from the activity's own Realm.
        realm.beginTransaction();
        Work work = realm.createObject(Work.class, nextID);
        work.setBegin(this.beginTime);
        work.setEnd(new Date());
        work.setExercise(this.exercise);
        realm.commitTransaction();
        realm.close();

        // Log
        Bundle parameters = new Bundle();
        parameters.putInt("exercise_id", this.exercise.getId());
        // Seconds elapsed since startWorkout, as a fraction. For example, 425300 ms gives 425.3.
        double value = (new Date().getTime() - this.beginTime.getTime()) / 1000.00;
        // The Facebook event carries the duration as its value. The Firebase event below carries
        // it as a value parameter.
        AppEventsLogger.newLogger(this).logEvent("finish_workout", value, parameters);

        parameters = new Bundle();
        parameters.putInt("exercise_id", this.exercise.getId());
        parameters.putDouble("value", value);
        FirebaseAnalytics.getInstance(this).logEvent("finish_workout", parameters);
    }

    /**
     * (Update Action)
     */
    protected void updateAction() {
        // An index outside the action list leaves the current action and the figure untouched.
        if (this.exercise != null && this.exercise.getActions() != null && this.actionIndex >= 0 && this.actionIndex < this.exercise.getActions().size()) {
            this.action = this.exercise.getActions().get(this.actionIndex);
            // Each new action may switch sides once.
            this.switchState = SwitchState.None;
            // Removes any switch animation still on the figure before the new source is loaded.
            this.actionView.clearAnimation();
            Resources resources = this.getResources();
            // The action's src names a raw resource in this package.
            this.actionView.setSrc(resources.getIdentifier(this.action.getSrc(), "raw", this.getPackageName()));
            this.actionView.startAnimation();

            String text = this.getString(R.string.ready_for_exercise_format, this.action.getTitle());
            SpeechManager.getManager().speak(text);

            this.actionTextView.setText(this.action.getTitle());

            // The ad starts loading when the second to last action begins, for example at index 5
            // of 7.
            if (this.actionIndex == this.exercise.getActions().size() - 2) {
                AdRequest request = new AdRequest.Builder().build();
                this.adView.loadAd(request);
            }
        }
    }

    /**
     * (Update Workout State)
     *
     * @param animation
     */
    protected void updateWorkoutState(boolean animation) {
        boolean startAnimation;

        if (animation) {
            // A morph is needed only when the layout in place doesn't match the target. A VERTICAL
            // bottom layout marks the burning layout, so a Burning target on an already vertical
            // layout starts nothing.
            if (this.workoutState == WorkoutState.Burning && !this.showingActions && !this.paused) {
                if (this.bottomLinearLayout.getOrientation() == LinearLayout.VERTICAL) {
                    startAnimation = false;
                } else {
                    startAnimation = true;
                }
            } else {
                if (this.bottomLinearLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                    startAnimation = false;
                } else {
                    startAnimation = true;
                }
            }

            if (startAnimation) {
                // Each frame of the animation calls doUpdateWorkoutState with the current
                // progress.
                this.rootLayout.startAnimation(this.workoutAnimation);
            }

            // The label changes at once while the layout morphs.
            this.updateStateTextView();
        } else {
            // Progress 1 applies the final layout at once. updateCountdown then starts the timer
            // that matches the state.
            this.doUpdateWorkoutState(1);
            this.updateCountdown();
            this.updateStateTextView();
        }
    }

    /**
     * (Do Update Workout State)
     *
     * @param interpolatedTime
     */
    protected void doUpdateWorkoutState(float interpolatedTime) {
        LinearLayout.LayoutParams layoutParams;

        // Burning branch: values go from the resting layout at progress 0 to the burning layout at
        // progress 1. The other branch runs the reverse.
        if (this.workoutState == WorkoutState.Burning && !this.showingActions && !this.paused) {
            // Space 1
            layoutParams = (LinearLayout.LayoutParams) this.space1.getLayoutParams();
            // Space 1 goes from weight 1 to 0.5 across the morph, for example 0.75 at half way.
            // Spaces 2 and 3 follow the same curve.
            layoutParams.weight = 1.0f - interpolatedTime / 2.0f;

            // State Text View
            this.stateTextView.setAlpha(1.0f - interpolatedTime);
            layoutParams = (LinearLayout.LayoutParams) this.stateTextView.getLayoutParams();
            // Height follows the action bar height and shrinks to 0 pixels by the end.
            layoutParams.height = Math.round((1.0f - interpolatedTime) * this.getSupportActionBar().getHeight());

            // Space 2
            layoutParams = (LinearLayout.LayoutParams) this.space2.getLayoutParams();
            layoutParams.weight = 1.0f - interpolatedTime / 2.0f;

            // Countdown Layout
            layoutParams = (LinearLayout.LayoutParams) this.countdownLayout.getLayoutParams();
            // Goes from 6 at the start down to 3 at the end.
            layoutParams.weight = 6.0f - 3.0f * interpolatedTime;

            // Countdown Text Size
            float textSize, restingCountdownTextSize, burningCountdownTextSize;

            restingCountdownTextSize = this.getRestingCountdownTextSize();
            burningCountdownTextSize = this.getBurningCountdownTextSize();
            // Linear blend of the two sizes. At 0.25, with 100 px resting and 200 px burning, it
            // gives 125 px.
            textSize = Math.round(restingCountdownTextSize * (1.0f - interpolatedTime) + burningCountdownTextSize * interpolatedTime);

            this.countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Space 3
            layoutParams = (LinearLayout.LayoutParams) this.space3.getLayoutParams();
            layoutParams.weight = 1.0f - interpolatedTime / 2.0f;

            // The orientation flip and the fixed parameters are applied only on the first frame,
            // because this check fails once setOrientation has run.
            if (this.bottomLinearLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                this.countdownImageView.updateZDepth(this.getResources().getColor(R.color.pressed_z_depth_color), this.getResources().getDimensionPixelSize(R.dimen.z_depth_x_offset), this.getResources().getDimensionPixelSize(R.dimen.small_z_depth_y_offset));

                // Bottom Layout
                this.bottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

                // Space 4
                layoutParams = (LinearLayout.LayoutParams) this.space4.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                layoutParams.weight = 0.0f;

                // Action View
                layoutParams = (LinearLayout.LayoutParams) this.actionView.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = 0;
                layoutParams.weight = 6.0f;

                // Space 5
                layoutParams = (LinearLayout.LayoutParams) this.space5.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                layoutParams.weight = 1.0f;

                // Ready Text View
                layoutParams = (LinearLayout.LayoutParams) this.readyTextView.getLayoutParams();
                layoutParams.height = 0;

                // Action Layout
                layoutParams = (LinearLayout.LayoutParams) this.actionLayout.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Space 6
                layoutParams = (LinearLayout.LayoutParams) this.space6.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                layoutParams.weight = 0.0f;
            }

            // Bottom Layout
            layoutParams = (LinearLayout.LayoutParams) this.bottomLinearLayout.getLayoutParams();
            // Goes from 3 up to 10, so the bottom layout takes most of the height while burning.
            layoutParams.weight = 3.0f + 7.0f * interpolatedTime;
        } else {
            // Space 1
            layoutParams = (LinearLayout.LayoutParams) this.space1.getLayoutParams();
            // Spaces 1 and 2 grow back from 0.5 to 1.
            layoutParams.weight = 0.5f + interpolatedTime / 2.0f;

            // State Text View
            this.stateTextView.setAlpha(interpolatedTime);
            layoutParams = (LinearLayout.LayoutParams) this.stateTextView.getLayoutParams();
            layoutParams.height = Math.round(this.getSupportActionBar().getHeight() * interpolatedTime);

            // Space 2
            layoutParams = (LinearLayout.LayoutParams) this.space2.getLayoutParams();
            layoutParams.weight = 0.5f + interpolatedTime / 2.0f;

            // Countdown Layout
            layoutParams = (LinearLayout.LayoutParams) this.countdownLayout.getLayoutParams();
            // Goes from 3 back up to 6.
            layoutParams.weight = 3.0f + 3.0f * interpolatedTime;

            // Countdown Text View
            float textSize, restingCountdownTextSize, burningCountdownTextSize;

            restingCountdownTextSize = this.getRestingCountdownTextSize();
            burningCountdownTextSize = this.getBurningCountdownTextSize();
            // The reverse blend: all burning size at progress 0 and all resting size at progress
            // 1.
            textSize = Math.round(restingCountdownTextSize * interpolatedTime + burningCountdownTextSize * (1.0f - interpolatedTime));

            this.countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Trigger Layout
            this.countdownTextView.requestLayout();

            // Space 3
            layoutParams = (LinearLayout.LayoutParams) this.space3.getLayoutParams();
            // Space 3 grows from 0 to 1.
            layoutParams.weight = interpolatedTime;

            // As in the burning branch, this runs only on the first frame of the morph back.
            if (this.bottomLinearLayout.getOrientation() == LinearLayout.VERTICAL) {
                this.countdownImageView.updateZDepth(this.getResources().getColor(R.color.z_depth_color), this.getResources().getDimensionPixelSize(R.dimen.z_depth_x_offset), this.getResources().getDimensionPixelSize(R.dimen.z_depth_y_offset));

                // Bottom Layout
                this.bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Space 4
                layoutParams = (LinearLayout.LayoutParams) this.space4.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                // Spacer weights in this layout come from integer resources, so they can differ by
                // configuration.
                layoutParams.weight = this.getResources().getInteger(R.integer.workout_activity_space_4_weight);

                // Action View
                layoutParams = (LinearLayout.LayoutParams) this.actionView.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.weight = 0.0f;

                // Space 5
                layoutParams = (LinearLayout.LayoutParams) this.space5.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.weight = this.getResources().getInteger(R.integer.workout_activity_space_5_weight);

                // Ready Text View
                layoutParams = (LinearLayout.LayoutParams) this.readyTextView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Action Layout
                layoutParams = (LinearLayout.LayoutParams) this.actionLayout.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Space 6
                layoutParams = (LinearLayout.LayoutParams) this.space6.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.weight = this.getResources().getInteger(R.integer.workout_activity_space_6_weight);
            }

            // Bottom Layout
            layoutParams = (LinearLayout.LayoutParams) this.bottomLinearLayout.getLayoutParams();
            // Goes from 10 down to 3, undoing the burning branch.
            layoutParams.weight = 10.0f - 7.0f * interpolatedTime;
        }

        // The weights and sizes set above take effect only after a layout pass.
        this.rootLayout.requestLayout();
    }

    /**
     * (Update State Text View)
     */
    protected void updateStateTextView() {
        // Only Preparing and Resting show a label. Every other state clears it.
        if (this.workoutState == WorkoutState.Preparing) {
            this.stateTextView.setText(R.string.big_ready);
        } else if (this.workoutState == WorkoutState.Burning) {
            this.stateTextView.setText(null);
        } else if (this.workoutState == WorkoutState.Resting) {
            this.stateTextView.setText(R.string.big_rest);
        } else if (this.workoutState == WorkoutState.Finished) {
            this.stateTextView.setText(null);
        } else {
            this.stateTextView.setText(null);
        }
    }

    /**
     * (Update Countdown)
     */
    protected void updateCountdown() {
        // Stays 0 for any state other than the three countdown phases, so the text then shows 0.
        long duration = 0;

        if (this.workoutState == WorkoutState.Burning) {
            // Times are in milliseconds, and the text shows them divided by 1000. For example,
            // 30000 gives 30.
            duration = Preferences.getPreferences().getBurningTime();
            this.countdownView.setDuration(duration);
            this.countdownView.start();
        } else if (this.workoutState == WorkoutState.Preparing || this.workoutState == WorkoutState.Resting) {
            duration = Preferences.getPreferences().getRestingTime();
            this.countdownView.setDuration(duration);
            this.countdownView.start();
        } else {
            this.countdownView.stop();
        }

        this.countdownTextView.setText(Long.toString(duration / 1000));
    }

    /**
     * (Toggle Actions)
     */
    protected void toggleActions() {
        // Opening the list freezes the countdown and the figure. Closing resumes them in
        // actionsAnimation's end listener, not here.
        if (this.showingActions && (this.workoutState == WorkoutState.Preparing || this.workoutState == WorkoutState.Burning || this.workoutState == WorkoutState.Resting)) {
            this.countdownView.pause();
            this.actionView.stopAnimation();
        }

        // In Burning, paused forces doUpdateWorkoutState into the resting layout while the list is
        // open. workoutAnimation's end listener clears the flag again.
        if (this.workoutState == WorkoutState.Burning) {
            this.paused = true;
            this.updateWorkoutState(true);
        }

        Animation actionsLayoutAnimation, actionsAnimation;

        if (this.showingActions) {
            actionsLayoutAnimation = AnimationUtils.loadAnimation(this, R.anim.show_actions_layout);
            actionsAnimation = AnimationUtils.loadAnimation(this, R.anim.show_actions);
        } else {
            actionsLayoutAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_actions_layout);
            actionsAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_actions);
        }

        // The toolbar shadow, when present, hides while the list shows and returns when it closes.
        if (this.shadowToolbarView != null) {
            Animation shadowAnimation;

            if (this.showingActions) {
                shadowAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_shadow);
            } else {
                shadowAnimation = AnimationUtils.loadAnimation(this, R.anim.show_shadow);
            }

            shadowAnimation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Sets the end alpha on the view, so the state holds once the
                            // animation is gone.
                            WorkoutActivity.this.shadowToolbarView.setAlpha(WorkoutActivity.this.showingActions ? 0.0f : 1.0f);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }
            );

            this.shadowToolbarView.startAnimation(shadowAnimation);
        }

        // The toolbar animator runs only on Lollipop and later. Older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator;

            if (this.showingActions) {
                animator = AnimatorInflater.loadAnimator(this, R.animator.hide_toolbar);
            } else {
                animator = AnimatorInflater.loadAnimator(this, R.animator.show_toolbar);
            }

            animator.setTarget(this.appBarLayout);

            animator.start();
        }

        // Further taps on the actions layout are ignored until actionsAnimation ends.
        this.togglingActions = true;

        actionsAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Taps on the actions layout are accepted again.
                        WorkoutActivity.this.togglingActions = false;

                        // On closing, any hold is cleared, the layout is morphed back if needed,
                        // and the timer and figure resume.
                        if (!WorkoutActivity.this.showingActions) {
                            if (WorkoutActivity.this.workoutState == WorkoutState.Preparing || WorkoutActivity.this.workoutState == WorkoutState.Burning || WorkoutActivity.this.workoutState == WorkoutState.Resting) {
                                // paused is cleared before updateWorkoutState so that Burning
                                // takes its burning branch. The morph's end then finds the
                                // countdown running or held and does not restart it.
                                WorkoutActivity.this.paused = false;
                                WorkoutActivity.this.updateWorkoutState(true);
                                WorkoutActivity.this.countdownView.resume();
                                WorkoutActivity.this.actionView.startAnimation();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );

        actionsLayoutAnimation.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Sets the end alpha on the view, so the list stays shown or hidden after
                        // the animation.
                        WorkoutActivity.this.actionsLayout.setAlpha(WorkoutActivity.this.showingActions ? 1.0f : 0.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }
        );

        this.actionsLayout.startAnimation(actionsLayoutAnimation);

        // The content layout is animated when present. Otherwise the recycler view itself is
        // animated.
        if (this.actionsContentLayout != null) {
            this.actionsContentLayout.startAnimation(actionsAnimation);
        } else {
            this.actionsRecyclerView.startAnimation(actionsAnimation);
        }
    }

    /**
     * (Toggle Finish Layout)
     */
    protected void toggleFinishLayout() {
        // A second call while the fade runs is ignored.
        if (!this.togglingFinishLayout) {
            this.togglingFinishLayout = true;

            float initialAlpha, finalAlpha;

            // Finished fades the layout in. Any other state fades it out.
            if (this.workoutState == WorkoutState.Finished) {
                initialAlpha = 0.0f;
                finalAlpha = 1.0f;
            } else {
                initialAlpha = 1.0f;
                finalAlpha = 0.0f;
            }

            AlphaAnimation animation = new AlphaAnimation(initialAlpha, finalAlpha);
            animation.setDuration(FINISH_ANIMATION_DURATION);
            animation.setInterpolator(new LinearInterpolator());
            // The fill settings keep the end alpha on screen until the listener sets it on the
            // view itself.
            animation.setFillAfter(true);
            animation.setFillBefore(false);
            animation.setFillEnabled(true);

            animation.setAnimationListener(
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            WorkoutActivity.this.finishLayout.setAlpha(finalAlpha);
                            WorkoutActivity.this.togglingFinishLayout = false;

                            if (WorkoutActivity.this.workoutState == WorkoutState.Finished) {
                                // Only the shown layout takes clicks, which keeps touches from the
                                // hidden one.
                                WorkoutActivity.this.finishLayout.setClickable(true);
                            } else {
                                WorkoutActivity.this.finishLayout.setClickable(false);
                                // After fading out on repeat, the resting layout and the Preparing
                                // countdown are set up, and then startWorkout resets to action 0.
                                WorkoutActivity.this.updateWorkoutState(false);
                                WorkoutActivity.this.startWorkout();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    }
            );

            this.finishLayout.startAnimation(animation);
        }
    }

    /**
     * (Go Back)
     */
    protected void goBack() {
        Bundle parameters = new Bundle();
        parameters.putInt("exercise_id", this.exercise.getId());
        AppEventsLogger.newLogger(this).logEvent("interrupt_workout", parameters);
        FirebaseAnalytics.getInstance(this).logEvent("interrupt_workout", parameters);
        // Calls the parent's close directly, which bypasses the confirmation in this class's
        // close.
        super.close();
    }

    /**
     * (Get Action)
     *
     * @param position
     * @return
     */
    protected Action getAction(int position) {
        Action action;

        // Returns null when the position is outside the action list or when the exercise or its
        // actions are missing.
        if (this.exercise != null && this.exercise.getActions() != null && position >= 0 && position < this.exercise.getActions().size()) {
            action = this.exercise.getActions().get(position);
        } else {
            action = null;
        }

        return action;
    }

    /**
     * (Get Resting Countdown Text Size)
     *
     * @return
     */
    protected float getRestingCountdownTextSize() {
        float textSize;
        // Phones always use the portrait size. Tablets choose by orientation.
        boolean tablet = this.getResources().getBoolean(R.bool.tablet);

        if (tablet) {
            Configuration configuration = this.getResources().getConfiguration();

            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                textSize = this.getResources().getDimension(R.dimen.resting_countdown_font_size);
            } else {
                textSize = this.getResources().getDimension(R.dimen.landscape_resting_countdown_font_size);
            }
        } else {
            textSize = this.getResources().getDimension(R.dimen.resting_countdown_font_size);
        }

        return textSize;
    }

    /**
     * (Get Burning Countdown Text Size)
     *
     * @return
     */
    protected float getBurningCountdownTextSize() {
        float textSize;
        // Same choice as getRestingCountdownTextSize, using the burning sizes.
        boolean tablet = this.getResources().getBoolean(R.bool.tablet);

        if (tablet) {
            Configuration configuration = this.getResources().getConfiguration();

            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                textSize = this.getResources().getDimension(R.dimen.burning_countdown_font_size);
            } else {
                textSize = this.getResources().getDimension(R.dimen.landscape_burning_countdown_font_size);
            }
        } else {
            textSize = this.getResources().getDimension(R.dimen.burning_countdown_font_size);
        }

        return textSize;
    }

    /**
     * (Update Balance)
     */
    @Override
    protected void updateBalance() {
        AccountManager manager = AccountManager.getManager();
        String balance = Integer.toString(manager.getAccount().getBalance());
        String text = this.getString(R.string.workout_balance_format, balance);
        Spannable spannable = new SpannableString(text);
        // indexOf finds the first place where the number appears in the formatted text. For a
        // balance of 120, the span covers those 3 characters.
        int position = text.indexOf(balance);
        spannable.setSpan(new ForegroundColorSpan(StyleManager.getManager().getPrimaryColor()), position, position + balance.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.balanceTextView.setText(spannable);
    }

    /**
     * (Select Action)
     *
     * @param actionIndex
     */
    protected void selectAction(int actionIndex) {
        // Restarts from the chosen action in Preparing. updateWorkoutState(false) applies the
        // resting layout at once and starts the resting countdown.
        this.actionIndex = actionIndex;
        this.workoutState = WorkoutState.Preparing;
        this.updateAction();
        this.updateWorkoutState(false);
        // Cleared before toggleActions so it plays the hide animations instead of showing the list
        // again.
        this.showingActions = false;
        // Picking an action breaks the continuous run, so no coins are awarded at the end.
        this.workoutContinuously = false;
        this.toggleActions();

        Bundle parameters = new Bundle();
        parameters.putInt("exercise_id", this.exercise.getId());
        // Logs the id of the action just loaded by updateAction.
        parameters.putInt("action_id", this.action.getId());
        AppEventsLogger.newLogger(this).logEvent("select_action", parameters);
        FirebaseAnalytics.getInstance(this).logEvent("select_action", parameters);
    }

    /**
     * Actions Adapter
     */
    protected class ActionsAdapter extends RecyclerView.Adapter<ActionHolder> {

        /**
         * (On Create View Holder)
         *
         * @param parent
         * @param viewType
         * @return
         */
        @Override
        public ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = WorkoutActivity.this.getLayoutInflater();
            return new ActionHolder(inflater.inflate(R.layout.workout_action_item, parent, false));
        }

        /**
         * (On Bind View Holder)
         *
         * @param holder
         * @param position
         */
        @Override
        public void onBindViewHolder(ActionHolder holder, int position) {
            // getAction supplies the action at this position, or null when the position is out of
            // range.
            holder.setAction(WorkoutActivity.this.getAction(position));
        }

        /**
         * (Get Item Count)
         *
         * @return
         */
        @Override
        public int getItemCount() {
            // Zero items when the exercise or its action list is missing, which matches the bounds
            // checked by getAction.
            if (exercise != null && exercise.getActions() != null) {
                return exercise.getActions().size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Action Holder
     */
    protected class ActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Action View
         */
        private ActionView actionView;

        /**
         * Action
         */
        private Action action;

        /**
         * Constructor
         *
         * @param itemView
         */
        public ActionHolder(View itemView) {
            super(itemView);

            // The whole row takes the tap, not only the figure.
            itemView.setOnClickListener(this);

            this.actionView = (ActionView) itemView.findViewById(R.id.action_view);
            this.actionView.setCarpetHidden(true);
        }

        /**
         * (On Click)
         *
         * @param view
         */
        @Override
        public void onClick(View view) {
            // The index is recovered by looking the bound action up in the exercise's list, rather
            // than being stored in the holder.
            int actionIndex = WorkoutActivity.this.exercise.getActions().indexOf(this.action);

            WorkoutActivity.this.selectAction(actionIndex);
        }

        /**
         * Set Action
         *
         * @param action
         */
        public void setAction(Action action) {
            this.action = action;

            // Same raw resource lookup as updateAction, using the action's src name.
            this.actionView.setSrc(WorkoutActivity.this.getResources().getIdentifier(action.getSrc(), "raw", WorkoutActivity.this.getPackageName()));
            this.actionView.startAnimation();
        }
    }

    /**
     * Workout Animation
     */
    protected class WorkoutAnimation extends Animation {

        /**
         * (Apply Transformation)
         *
         * @param interpolatedTime
         * @param transformation
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Each frame passes the interpolated progress on, so the layout morphs one step at a
            // time.
            WorkoutActivity.this.doUpdateWorkoutState(interpolatedTime);
        }

        /**
         * (Will Change Bounds)
         *
         * @return
         */
        @Override
        public boolean willChangeBounds() {
            // Returning true tells the framework that the animation changes view bounds, which
            // fits the weight and size changes it drives.
            return true;
        }
    }
}
