/*
 * Receiver that, on any broadcast, stops mService whatever the intent's action or extras.
 */
package com.hbisoft.servicenotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, mService.class);
            context.stopService(serviceIntent);

    }
}
