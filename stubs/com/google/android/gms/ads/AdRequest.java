// Stand-in for Google Mobile Ads' ad request: carries nothing, since the banner stand-in shows a placeholder.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
