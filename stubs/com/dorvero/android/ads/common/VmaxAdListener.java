// Stand-in for the VMAX ad SDK's ad listener.
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.exception.VmaxAdError;

public interface VmaxAdListener {
    void onAdReady(VmaxAdView adView);

    void onAdError(VmaxAdError error);

    void onAdDismissed(VmaxAdView adView);

    void onAdEnd(boolean isVideoCompleted, long shownMillis);
}
