// Stand-in for the AppRater library: after enough launches and days, asks the user to rate the app in the store.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final String PREFERENCES_NAME = "apprater";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_FIRST_LAUNCH = "first_launch";
    private static final String PREF_VERSION_CODE = "version_code";
    private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";

    private static boolean versionCodeCheckEnabled;
    private static boolean lightTheme;

    public static void setVersionCodeCheckEnabled(boolean enabled) {
        versionCodeCheckEnabled = enabled;
    }

    public static void setLightTheme() {
        lightTheme = true;
    }

    public static void app_launched(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }

        long launchCount = preferences.getLong(PREF_LAUNCH_COUNT, 0);
        long firstLaunch = preferences.getLong(PREF_FIRST_LAUNCH, 0);
        SharedPreferences.Editor editor = preferences.edit();

        if (versionCodeCheckEnabled) {
            int versionCode = getVersionCode(context);
            // A new version starts the count again.
            if (preferences.getInt(PREF_VERSION_CODE, versionCode) != versionCode) {
                launchCount = 0;
                firstLaunch = 0;
            }
            editor.putInt(PREF_VERSION_CODE, versionCode);
        }

        long now = System.currentTimeMillis();
        launchCount++;
        if (firstLaunch == 0) {
            firstLaunch = now;
        }
        editor.putLong(PREF_LAUNCH_COUNT, launchCount).putLong(PREF_FIRST_LAUNCH, firstLaunch).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now - firstLaunch >= DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            showRateDialog(context, preferences);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences preferences) {
        int theme = lightTheme ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : android.R.style.Theme_DeviceDefault_Dialog_Alert;
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Title, message and button texts are fixed English strings here, where AppRater takes
        // them from localizable resources.
        new AlertDialog.Builder(context, theme)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store app to open
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().remove(PREF_LAUNCH_COUNT).remove(PREF_FIRST_LAUNCH).apply();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
