// Stand-in for the promotion validator: its server can't be reached, so it never validates.
package com.torronix.appvalidator;

import android.app.Activity;
import android.app.AlertDialog;

public class AppValidator {
    public interface OnAppValidatorListener {
        void validated();
    }

    public static void isIapToUnlock(Activity activity, OnAppValidatorListener listener) {
        // The promotion check stays in force: validated() is never called.
    }

    public static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
