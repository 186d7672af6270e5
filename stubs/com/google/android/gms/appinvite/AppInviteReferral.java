// Stand-in for Play services' invite referral: reads a deep link carried under this stand-in's own extra key.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    private static final String EXTRA_DEEP_LINK = "invitation_deep_link";

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getStringExtra(EXTRA_DEEP_LINK) != null;
    }

    public static String getDeepLink(Intent intent) {
        return intent.getStringExtra(EXTRA_DEEP_LINK);
    }
}
