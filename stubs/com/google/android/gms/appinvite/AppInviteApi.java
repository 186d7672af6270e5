// Stand-in for Play services' app invite API: there is no invitation server here, so every lookup fails.
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {
    private static final int STATUS_NO_SERVER = 17;

    AppInviteApi() {
    }

    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean launchDeepLink) {
        return new PendingResult<>(new AppInviteInvitationResult(new Status(STATUS_NO_SERVER), null));
    }
}
