/*
 * Starts and stops mService and pushes progress to it as a "zip" broadcast, which the running
 * service's own receiver turns into a notification update.
 */
package com.hbisoft.servicenotification;

import android.content.Context;
import android.content.Intent;

public class ServiceNotification {
    private Context context;

    public ServiceNotification(Context context) {
        // Keeps the application context, which outlives any single activity that creates this
        // object.
        this.context=context.getApplicationContext();
    }

    public void setProgress(int progress){
        try {
            Intent intent = new Intent("zip");
            // The value is drawn on a bar with a maximum of 100, so 0 to 100 is the meaningful
            // range; it only has an effect after start() has let the service register its
            // receiver.
            intent.putExtra("progress",progress);
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void start(){
        try {
            Intent intent = new Intent(context,mService.class);
            context.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stop(){
        Intent serviceIntent = new Intent(context, mService.class);
        context.stopService(serviceIntent);
    }

}
