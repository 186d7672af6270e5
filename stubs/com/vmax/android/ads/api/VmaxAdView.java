// Stand-in for the VMAX ad SDK's interstitial: always ready after cacheAd, shows a plain placeholder dialog.
package com.vmax.android.ads.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.vmax.android.ads.common.VmaxAdListener;

public class VmaxAdView extends View {
    public static final int UX_INTERSTITIAL = 1;

    public enum AdState {
        STATE_AD_NOT_REQUESTED,
        STATE_AD_READY,
        STATE_AD_STARTED
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VmaxAdListener adListener;
    private AdState adState = AdState.STATE_AD_NOT_REQUESTED;

    private VmaxAdView(Context context) {
        super(context);
    }

    /**
     * The ux type is ignored; every view here acts as an interstitial.
     */
    public static VmaxAdView getMutableInstance(Context context, String adSpotId, int uxType) {
        VmaxAdView adView = new VmaxAdView(new MutableContextWrapper(context));
        AdContainer.getInstance().setAdView(adSpotId, adView);
        return adView;
    }

    public void setAdListener(VmaxAdListener adListener) {
        this.adListener = adListener;
    }

    public AdState getAdState() {
        return adState;
    }

    public void cacheAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adState = AdState.STATE_AD_READY;
                if (adListener != null) {
                    adListener.onAdReady(VmaxAdView.this);
                }
            }
        });
    }

    public void showAd() {
        if (adState != AdState.STATE_AD_READY) {
            return;
        }
        adState = AdState.STATE_AD_STARTED;
        final long shownAt = SystemClock.uptimeMillis();
        Context activity = ((MutableContextWrapper) getContext()).getBaseContext();
        new AlertDialog.Builder(activity)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        adState = AdState.STATE_AD_NOT_REQUESTED;
                        if (adListener != null) {
                            // The flag is always true here, whatever was shown, and the duration
                            // is how long the dialog stayed open.
                            adListener.onAdEnd(true, SystemClock.uptimeMillis() - shownAt);
                            adListener.onAdDismissed(VmaxAdView.this);
                        }
                    }
                })
                .show();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
