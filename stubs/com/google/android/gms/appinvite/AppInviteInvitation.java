// Stand-in for Play services' invitation: builds an Android share intent, and reads ids from the returned intent.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {
    private static final String EXTRA_INVITATION_IDS = "invitation_ids";

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ids = data.getStringArrayExtra(EXTRA_INVITATION_IDS);
        }
        return ids != null ? ids : new String[0];
    }

    public static class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            this.deepLink = deepLink;
            return this;
        }

        // A share sheet has no button to label.
        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            return this;
        }

        // The share sheet reaches every platform the user picks.
        public IntentBuilder setOtherPlatformsTargetApplication(int targetPlatform, String clientId) {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, message + " " + deepLink);
            return intent;
        }
    }
}
