// Stand-in for the VMAX ad SDK's registry of ad views by ad spot id.
package com.vmax.android.ads.api;

import java.util.HashMap;
import java.util.Map;

public class AdContainer {
    private static AdContainer instance;

    private final Map<String, VmaxAdView> adViews = new HashMap<>();

    public static AdContainer getInstance() {
        if (instance == null) {
            instance = new AdContainer();
        }
        return instance;
    }

    public VmaxAdView getAdView(String adSpotId) {
        return adViews.get(adSpotId);
    }

    void setAdView(String adSpotId, VmaxAdView adView) {
        adViews.put(adSpotId, adView);
    }
}
