// Stand-in for the VMAX ad SDK's ad listener.
package com.vmax.android.ads.common;

import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.exception.VmaxAdError;

public interface VmaxAdListener {
    void onAdReady(VmaxAdView adView);

    void onAdError(VmaxAdError error);

    void onAdDismissed(VmaxAdView adView);

    void onAdEnd(boolean isVideoCompleted, long shownMillis);
}
