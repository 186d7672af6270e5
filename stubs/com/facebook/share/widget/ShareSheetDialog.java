// Stand-in for the Facebook SDK's dialog base: sends the text to Android's share sheet and reports the result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

abstract class ShareSheetDialog<CONTENT, RESULT> {
    private final Activity activity;
    private final int requestCode;

    ShareSheetDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Any other result code is dropped and onError is never called here, whereas the
                // SDK reports failures through onError.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(createResult(data));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getText(content));
        activity.startActivityForResult(intent, requestCode);
    }

    abstract String getText(CONTENT content);

    abstract RESULT createResult(Intent data);
}
