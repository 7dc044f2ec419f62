package com.hbisoft.servicenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServiceNotificationTest {

    @Test
    public void theNotificationShowsFollowsTheProgressAndGoesAway() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceNotification serviceNotification = new ServiceNotification(app);

        serviceNotification.start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(mService.class.getName(), started.getComponent().getClassName());
        ServiceController<mService> service = Robolectric.buildService(mService.class, started).create().startCommand(0, 1);

        Notification shown = shadowOf(manager).getNotification(101);
        assertEquals("Compressing your files", shadowOf(shown).getContentTitle());
        assertEquals(0, shadowOf(shown).getProgress());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("001").getImportance());

        serviceNotification.setProgress(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, shadowOf(shadowOf(manager).getNotification(101)).getProgress());

        serviceNotification.stop();
        assertEquals(mService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(manager).getNotification(101));
    }
}
