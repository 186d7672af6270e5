/*
 * Forwards every broadcast it receives to ReminderService by pointing the intent at that service,
 * then starts it under a wake lock that stays held until the service calls completeWakefulIntent
 * with the same intent.
 */
package com.pribetix.sevenworkout.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class ReminderBroadcastReceiver extends WakefulBroadcastReceiver {

    public ReminderBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component = new ComponentName(context.getPackageName(),
                ReminderService.class.getName());
        intent.setComponent(component);
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
