// Stand-in for the Facebook SDK's event logger: writes each event to the Android log.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String LOG_TAG = "AppEventsLogger";

    /**
     * This stub only logs, while the SDK also starts tracking app launches and sessions.
     */
    public static void activateApp(Application application) {
        Log.i(LOG_TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(LOG_TAG, eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(LOG_TAG, eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(LOG_TAG, eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(LOG_TAG, eventName + " " + valueToSum + " " + parameters);
    }
}
