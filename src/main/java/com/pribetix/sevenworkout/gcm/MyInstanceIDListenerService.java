/*
 * Extends the Firebase instance ID service and overrides its token-refresh callback with an empty
 * body.
 */
package com.pribetix.sevenworkout.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private final String LOG_TAG = getClass().getSimpleName();

    @Override
    public void onTokenRefresh() {
    }
}
