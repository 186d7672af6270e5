// Stand-in for the Facebook SDK's app invite dialog: hands the app link to Android's share sheet.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends ShareSheetDialog<AppInviteContent, AppInviteDialog.Result> {
    private static final int REQUEST_CODE = 64213;

    public AppInviteDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    String getText(AppInviteContent content) {
        return content.getApplinkUrl();
    }

    @Override
    Result createResult(Intent data) {
        return new Result(data != null ? data.getExtras() : null);
    }

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
