/*
 * These tests drive BackgroundLocationService through Robolectric's service controller. Each test
 * builds the service with an action intent, runs onCreate and one start command, then inspects the
 * foreground state, the location requests held by the shadow LocationManager and the sticky event
 * on EventBus. Fixes are simulated on the location manager and delivered by idling the main
 * looper. The permission is granted per test, and without it the service must still go foreground.
 */
package bralenia.com.mobilepanel.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import bralenia.com.mobilepanel.common.Constants;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void clearEvents() {
        // The default EventBus outlives each test, so a sticky fix from an earlier test would
        // decide the null check after the close action for the wrong reason.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The helper runs onCreate and onStartCommand with flags 0 and start id 1; a null action is
     * allowed.
     */
    private ServiceController<BackgroundLocationService> start(String action) {
        Intent intent = new Intent(app, BackgroundLocationService.class).setAction(action);
        return Robolectric.buildService(BackgroundLocationService.class, intent).create().startCommand(0, 1);
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(location);
        // The fix reaches the listener through the main looper, so idling delivers it before the
        // caller reads EventBus.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startGoesForegroundAndPostsEachFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowService service = shadowOf(start(Constants.ACTION_START_LOCATION_SERVICE).get());

        assertEquals(Constants.LOCATION_SERVICE_ID, service.getLastForegroundNotificationId());
        Notification notification = service.getLastForegroundNotification();
        assertEquals("Kapat", notification.actions[0].title);
        assertEquals(Constants.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID));
        // 15000 ms is the interval the service asked for, passed on to LocationManager as the
        // minimum time between updates.
        assertEquals(15000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        fix(41.5, 29.25);
        // The service posts each fix as a sticky event, so it can be read back here without a
        // subscriber.
        Location posted = EventBus.getDefault().getStickyEvent(SendLocationToActivity.class).getLocation();
        assertEquals(41.5, posted.getLatitude(), 0);
        assertEquals(29.25, posted.getLongitude(), 0);
    }

    @Test
    public void startWithoutPermissionStillGoesForeground() {
        // No permission is granted here, so the service asks for no GPS updates but still has to
        // call startForeground.
        ShadowService service = shadowOf(start(Constants.ACTION_START_LOCATION_SERVICE).get());

        assertEquals(Constants.LOCATION_SERVICE_ID, service.getLastForegroundNotificationId());
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void kapatStopsUpdatesForegroundAndService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<BackgroundLocationService> controller = start(Constants.ACTION_START_LOCATION_SERVICE);
        ShadowService service = shadowOf(controller.get());

        // Robolectric does not fire the action's PendingIntent, so its saved intent is fed back as
        // start id 2, as a tap would deliver it.
        Intent kapat = shadowOf(service.getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        controller.withIntent(kapat).startCommand(0, 2);

        assertTrue(service.isStoppedBySelf());
        assertTrue(service.isForegroundStopped());
        assertTrue(service.getNotificationShouldRemoved());
        // A fix after stopping must produce no event, which shows that the updates were removed.
        fix(41.0, 29.0);
        assertNull(EventBus.getDefault().getStickyEvent(SendLocationToActivity.class));
    }

    @Test
    public void unknownOrMissingActionDoesNothing() {
        // Neither an unknown action nor a missing one may put the service in the foreground or
        // stop it.
        ShadowService unknown = shadowOf(start("unknown").get());
        ShadowService missing = shadowOf(start(null).get());

        for (ShadowService service : new ShadowService[]{unknown, missing}) {
            assertNull(service.getLastForegroundNotification());
            assertFalse(service.isStoppedBySelf());
        }
    }
}
