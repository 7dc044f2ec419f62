/*
 * Foreground service that shows an ongoing "Compressing your files" notification with a progress
 * bar and updates it from "zip" broadcasts. onStartCommand registers the progress receiver,
 * creates a low-importance channel on Android O and later, builds the notification at the current
 * progress and promotes the service to the foreground under id 101. The receiver stores each
 * reported value in the shared progress field and reposts a rebuilt notification under the same
 * id. onDestroy cancels that notification, leaves the foreground state and unregisters the
 * receiver.
 */
package com.hbisoft.servicenotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class mService extends Service {

    /**
     * Last reported percentage, starting at 0, read each time the notification is rebuilt.
     */
    int progress=0;
    /**
     * Assigned in onStartCommand, so it is null if the service is destroyed before being started;
     * the try block in onDestroy covers that case.
     */
    NotificationManager notificationManager;
    Notification notification;

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("SERVICE", "WAS DESTROYED");
        try {
            // Same id as startForeground and the receiver's notify calls use, so this removes the
            // one progress notification.
            notificationManager.cancel(101);
        }catch (Exception ignored){
            ignored.printStackTrace();
        }

        stopForeground(true);

        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the try block absorbs.
            unregisterReceiver(progressReceiver);
        }catch (Exception ignored){
            ignored.printStackTrace();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients control the service only through start and stop
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so other apps'
            // "zip" broadcasts don't reach it.
            registerReceiver(progressReceiver, new IntentFilter("zip"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(progressReceiver, new IntentFilter("zip"));
        }

        // Notification channels exist only from Android O, and posting on channel "001" there
        // needs the channel to be created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the ongoing notification silent.
            final int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("001", "BackupApplication", importance);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);

                notification = new NotificationCompat.Builder(getApplicationContext(), "001")
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("Compressing your files")
                        .setProgress(100, progress, false)
                        .setColor(Color.parseColor("#26c2ef"))
                        .build();

                // Posts the notification under id 101 and makes the service foreground; progress
                // updates later replace it by reusing that id.
                startForeground(101,notification);
            }
        }else{
            // Before O the builder ignores the channel id, so no channel is created on this path.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notification = new NotificationCompat.Builder(getApplicationContext(), "001")
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("Compressing your files")
                        .setProgress(100, progress, false)
                        .setColor(Color.parseColor("#26c2ef"))
                        .build();

                startForeground(101,notification);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    /**
     * Runs on the main thread for each "zip" broadcast; for example, a progress extra of 40
     * redraws the bar at 40 of 100, and a missing extra resets it to 0.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress=intent.getIntExtra("progress",0);

            try {
                notification = new NotificationCompat.Builder(getApplicationContext(), "001")
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("Compressing your files")
                        .setProgress(100, progress, false)
                        .setColor(Color.parseColor("#26c2ef"))
                        .build();

                // Reposting under id 101 replaces the foreground notification instead of adding a
                // second one.
                notificationManager.notify(101,notification);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
}
