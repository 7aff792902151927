/*
 * Robolectric tests for the location classes. The first checks that any broadcast to
 * LocationReceiver starts GoogleService. The second starts GoogleServiceFor, waits up to five
 * seconds for it to stop itself, then checks that foreground notification 1338 was shown and
 * removed.
 */
package com.elrinex.Gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    @Test
    public void anyBroadcastToLocationReceiverStartsTheLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("any.action").setClass(app, LocationReceiver.class));
        // Idling the main looper delivers the broadcast before the queue of started services is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // If no service was started, getNextStartedService returns null and this line throws.
        assertEquals(GoogleService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void googleServiceForShowsNotification1338AndRemovesIt() throws Exception {
        // startCommand is given flags 0 and start id 1.
        GoogleServiceFor service = Robolectric.buildService(GoogleServiceFor.class).create().startCommand(0, 1).get();
        // The test polls every 20 ms for up to 5 s so that stopSelf has time to happen. The
        // assertion below fails if the deadline passes first.
        long deadline = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1338, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Together with isForegroundStopped, this null check shows the notification was removed
        // and not merely replaced.
        assertNull(shadowOf(notifications).getNotification(1338));
    }
}
