/*
 * Lazily created singleton around one Vmax interstitial ad spot. initialize creates the ad view
 * and starts caching. Its listener keeps an ad cached by recaching after dismissal and retrying a
 * minute after an error. Observers are notified on the main thread whenever availability may have
 * changed, so they can query isAdPlayable. playAd shows a ready ad from the given activity and
 * remembers that activity and the reward. A completed video then shows a dialog there and credits
 * the coins through AccountManager.
 */
package com.pribetix.sevenworkout.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.pribetix.sevenworkout.R;
import com.vmax.android.ads.api.AdContainer;
import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.exception.VmaxAdError;

import java.util.Observable;

public class AdManager extends Observable {
    private final String LOG_TAG = getClass().getCanonicalName();
    private static final String VMAX_ADSPOT_ID = "YOUR_VMAX_ADSPOT_ID";

    private static AdManager manager;
    private Context context;
    private Activity activity;
    /**
     * Reward set by the latest playAd and read when that ad ends.
     */
    private int adCoins;
    private Handler handler;
    /**
     * Retry delay after a load error: 60,000 ms, one minute.
     */
    private static final long VMAX_AD_LOAD_DELAY = 60000l;

    private AdManager() {
    }

    public static AdManager getManager() {
        if (manager == null) {
            manager = new AdManager();
        }
        return manager;
    }

    public void initialize(Context context) {
        this.context = context;
        // The Handler belongs to the calling thread's Looper. updateAdAvailability and
        // awardAdCoins post to it to reach the main thread, so initialize must run on the main
        // thread or those reposts would never stop.
        this.handler = new Handler();
        loadAd();
    }

    public void onResume(Activity activity) {
        if (this.activity == activity) {
            VmaxAdView adView = AdContainer.getInstance().getAdView(VMAX_ADSPOT_ID);
            adView.onResume();
        }
    }

    public void onPause(Activity activity) {
        // Only the activity that last played an ad pauses the view, as only it resumes it.
        if (this.activity == activity) {
            VmaxAdView adView = AdContainer.getInstance().getAdView(VMAX_ADSPOT_ID);
            adView.onPause();
        }
    }

    /**
     * Unlike resume and pause, this forwards the destroy for any activity, not only the one that
     * played the ad.
     */
    public void onDestroy(Activity activity) {
        VmaxAdView adView = AdContainer.getInstance().getAdView(VMAX_ADSPOT_ID);
        adView.onDestroy();
    }

    public boolean isAdPlayable() {
        VmaxAdView adView = AdContainer.getInstance().getAdView(VMAX_ADSPOT_ID);
        // Playable only when the view exists and reports the READY state. Observers call this
        // after each notification.
        return adView != null && adView.getAdState() == VmaxAdView.AdState.STATE_AD_READY;
    }

    public void playAd(Activity activity, int coins) {
        VmaxAdView adView = AdContainer.getInstance().getAdView(VMAX_ADSPOT_ID);
        if (adView == null || adView.getAdState() != VmaxAdView.AdState.STATE_AD_READY) {
            return;
        }
        // The activity and reward are stored only once an ad is actually shown, so awardAdCoins
        // credits the most recent playAd.
        this.activity = activity;
        adCoins = coins;
        // The view comes from getMutableInstance, so its context is a MutableContextWrapper. It is
        // pointed at the current activity so the interstitial is shown from it.
        if (adView.getContext() != null) {
            ((MutableContextWrapper) adView.getContext()).setBaseContext(activity);
        }
        adView.showAd();
    }

    private void loadAd() {
        // Created with the context passed to initialize.
        final VmaxAdView vmaxAdView = VmaxAdView.getMutableInstance(context, VMAX_ADSPOT_ID, VmaxAdView.UX_INTERSTITIAL);
        vmaxAdView.setAdListener(new VmaxAdListener() {
            @Override
            public void onAdReady(VmaxAdView vmaxAdView) {
                updateAdAvailability();
            }

            @Override
            public void onAdError(VmaxAdError vmaxAdError) {
                // After an error, observers are told the ad is unavailable and caching is retried
                // in 60 s. Every later error schedules another retry.
                updateAdAvailability();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vmaxAdView.cacheAd();
                    }
                }, VMAX_AD_LOAD_DELAY);
            }

            @Override
            public void onAdDismissed(VmaxAdView vmaxAdView) {
                // A new ad starts caching as soon as the shown one is dismissed.
                vmaxAdView.cacheAd();
                updateAdAvailability();
            }

            @Override
            public void onAdEnd(boolean isVideoCompleted, long shownMillis) {
                // Coins are credited only when the video plays to completion. A skipped video
                // earns nothing.
                if (isVideoCompleted) {
                    awardAdCoins();
                }
            }
        });
        vmaxAdView.cacheAd();
    }

    private void updateAdAvailability() {
        // Ad callbacks may arrive off the main thread. In that case the method reposts itself to
        // the Handler, so observers always run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateAdAvailability();
                }
            });
            return;
        }
        setChanged();
        notifyObservers();
    }

    private void awardAdCoins() {
        // Nothing is awarded if no ad was started through playAd.
        if (activity == null) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    awardAdCoins();
                }
            });
            return;
        }
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity, StyleManager.getManager().getAlertDialogTheme());
        dlgAlert.setMessage(activity.getString(R.string.award_rubies_format, adCoins));
        dlgAlert.setPositiveButton(R.string.big_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // A finished activity can no longer show the dialog, but the coins are still awarded.
        if (!activity.isFinishing()) {
            dlgAlert.show();
        }
        // The coins come from the adCoins value that playAd stored.
        AccountManager.getManager().award(adCoins);
    }
}
