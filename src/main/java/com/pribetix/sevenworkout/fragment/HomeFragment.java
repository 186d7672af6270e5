/*
 * Drives the home screen: it shows the account balance, the title of the current exercise and an
 * ad button, and forwards taps to MainActivity. Balance changes arrive through the AccountManager
 * observer inherited from BalanceFragment. Ad availability arrives through AdManager, registered
 * here once the view exists, and update sends each source to its own refresher. onViewCreated
 * binds every view before the first refresh, and the ad button's pulse runs from onViewCreated
 * until onDestroyView.
 */
package com.pribetix.sevenworkout.fragment;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.elnotor.svg.SVGImageView;
import com.elnotor.wp.ActionView;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.activity.MainActivity;
import com.pribetix.sevenworkout.helper.AccountManager;
import com.pribetix.sevenworkout.helper.AdManager;
import com.pribetix.sevenworkout.helper.Preferences;
import com.pribetix.sevenworkout.model.Account;
import com.pribetix.sevenworkout.model.Exercise;

import io.realm.Realm;

import java.util.Observable;

public class HomeFragment extends BalanceFragment implements View.OnClickListener {
    private SVGImageView coinImageView;
    private TextView balanceTextView;
    private CardView exerciseCardView;
    private TextView exerciseTextView;
    private SVGImageView startImageView;
    private SVGImageView adImageView;
    private ActionView actionView;
    private ValueAnimator adAnimator;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Ad
        adImageView = (SVGImageView) view.findViewById(R.id.ad_image_view);
        adImageView.setOnClickListener(this);

        // Coin
        coinImageView = (SVGImageView) view.findViewById(R.id.coin_image_view);
        coinImageView.setOnClickListener(this);

        // Balance
        balanceTextView = (TextView) view.findViewById(R.id.balance_text_view);
        balanceTextView.setOnClickListener(this);
        // First fill of the balance; later values come through update once AccountManager
        // notifies.
        updateBalance();

        // Start
        startImageView = (SVGImageView) view.findViewById(R.id.start_image_view);
        startImageView.setOnClickListener(this);

        // Action view
        actionView = (ActionView) view.findViewById(R.id.action_view);

        // Exercise
        exerciseCardView = (CardView) view.findViewById(R.id.exercise_card_view);
        exerciseCardView.setOnClickListener(this);
        exerciseTextView = (TextView) view.findViewById(R.id.exercise_text_view);
        updateCurrentExercise();

        // Registered here rather than in onCreate because updateAdAvailability touches
        // adImageView, which exists only from this point. java.util.Observable ignores a second
        // addObserver of the same object, so a recreated view does not double the notifications.
        AdManager.getManager().addObserver(this);
        updateAdAvailability();
        animateAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume so a current exercise chosen on another screen and stored in
        // Preferences shows on return.
        updateCurrentExercise();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onViewCreated starts a new pulse for the next view.
        adAnimator.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onViewCreated; it runs once per fragment, not once per view.
        AdManager.getManager().deleteObserver(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onViewCreated assigns actionView, hence the null checks. The
        // animation runs only while the page is visible to the user.
        if (isVisibleToUser) {
            if (actionView != null) actionView.startAnimation();
        } else {
            if (actionView != null) actionView.stopAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_image_view) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.openWorkout("home_start", 0, 0);
        } else if (id == R.id.exercise_card_view) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.openExercises();
        } else if (id == R.id.coin_image_view || id == R.id.balance_text_view) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.openAlertForFreeRubies();
        } else if (id == R.id.ad_image_view) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.playAdForFreeCoins();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Keeps BalanceFragment's balance path; the AdManager branch is added on top of it.
        super.update(observable, data);

        if (observable == AdManager.getManager()) {
            updateAdAvailability();
        }
    }

    public void updateCurrentExercise() {
        Realm realm = Realm.getDefaultInstance();

        // findFirst returns null when no exercise has the stored id, which clears the label below.
        Exercise exercise = realm.where(Exercise.class)
                .equalTo("id", Preferences.getPreferences().getCurrentExerciseId()).findFirst();
        if (exercise != null) {
            // Builtin titles hold the name of a string resource, looked up at runtime so the text
            // follows the app's localized strings; user-made titles are shown as stored.
            if (exercise.isBuiltin()) {
                exerciseTextView.setText(getResources().getIdentifier(exercise.getTitle(), "string",
                        getContext().getPackageName()));
            } else {
                exerciseTextView.setText(exercise.getTitle());
            }
        } else {
            exerciseTextView.setText(null);
        }
        // Closed after reading so each call balances its own getDefaultInstance.
        realm.close();
    }

    public void startAnimation() {
        // isVisible is false while the fragment is hidden or detached, so callers can invoke this
        // at any time without starting an off-screen animation.
        if (actionView != null && isVisible()) {
            actionView.startAnimation();
        }
    }

    @Override
    protected void updateBalance() {
        super.updateBalance();

        // AccountManager can notify from onCreate onward, before onViewCreated has found the text
        // view, so the null check skips those early updates. A null account leaves the last shown
        // value.
        if (balanceTextView != null) {
            Account account = AccountManager.getManager().getAccount();
            if (account != null) {
                balanceTextView.setText(Integer.toString(account.getBalance()));
            }
        }
    }

    private void updateAdAvailability() {
        // GONE rather than INVISIBLE, so the button gives up its space while no ad can play.
        adImageView.setVisibility(AdManager.getManager().isAdPlayable() ? View.VISIBLE : View.GONE);
    }

    private void animateAd() {
        // The keyframes scale the button 1, 0.8, 1.2, 0.8, 1 across one cycle. With the linear
        // interpolator over 1000 ms, the scale at 125 ms is 0.9, halfway between the first two
        // keys.
        Keyframe kf0 = Keyframe.ofFloat(0, 1f);
        Keyframe kf1 = Keyframe.ofFloat(0.25f, 0.8f);
        Keyframe kf2 = Keyframe.ofFloat(0.5f, 1.2f);
        Keyframe kf3 = Keyframe.ofFloat(0.75f, 0.8f);
        Keyframe kf4 = Keyframe.ofFloat(1f, 1f);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX", kf0, kf1, kf2, kf3, kf4);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY", kf0, kf1, kf2, kf3, kf4);
        adAnimator = ObjectAnimator.ofPropertyValuesHolder(adImageView, pvhX, pvhY);
        // INFINITE with REVERSE plays the pulse forward and then backward without end; the
        // keyframes are symmetric, so both directions look alike. The animator is kept in a field
        // so onDestroyView can cancel it.
        adAnimator.setRepeatCount(ValueAnimator.INFINITE);
        adAnimator.setRepeatMode(ValueAnimator.REVERSE);
        adAnimator.setDuration(1000);
        adAnimator.setInterpolator(new LinearInterpolator());
        adAnimator.start();
    }
}
