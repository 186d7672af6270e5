// Stand-in for the Facebook SDK's share dialog: hands the link and hashtag to Android's share sheet.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends ShareSheetDialog<ShareLinkContent, Sharer.Result> {
    private static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    @Override
    String getText(ShareLinkContent content) {
        return content.getContentUrl() + " " + content.getShareHashtag().getHashtag();
    }

    @Override
    Sharer.Result createResult(Intent data) {
        return new Sharer.Result();
    }
}
