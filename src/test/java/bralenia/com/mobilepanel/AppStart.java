/*
 * The run drives one full session on the test thread. It points both clients at a local HTTP
 * server, launches the activity with account extras and starts the location service from the
 * intent the activity recorded. It then waits for login, feeds three GPS fixes, waits for the
 * server to store them and taps the notification's close action. Progress goes to standard output
 * rather than to assertions, so the run reports what happened. All steps share the AppController
 * singleton and the main looper, so the order matters: the clients are configured before launch,
 * and the service is built only after the activity has asked for it.
 */
package bralenia.com.mobilepanel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

import bralenia.com.mobilepanel.activity.MainWebViewActivity;
import bralenia.com.mobilepanel.common.AppController;
import bralenia.com.mobilepanel.common.Utils;
import bralenia.com.mobilepanel.location.BackgroundLocationService;
import standin.ServersStandIn;

/**
 * The start: runs the app under Robolectric against the servers' stand-in, doing only the host's
 * part (permission, launch, handing started intents to the service, GPS fixes, the user's tap).
 * Run by `mvn -q test-compile exec:exec`; surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        ServersStandIn server = new ServersStandIn();
        AppController app = AppController.getInstance();
        // The stored URL makes onCreate point the service client and the WebView here. The
        // location client, which carries login and fixes, is set directly and rebuilt by
        // setLocationService.
        Utils.setURL(server.url(), app);
        app.setLocationServiceBaseUrl(server.url());
        app.setLocationService();
        // Granting the permission beforehand takes the branch where onCreate starts the service
        // itself, so no permission dialog needs answering.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // saha1 is one of the accounts in stubs/server/standin/accounts.properties.
        Intent launch = new Intent(app, MainWebViewActivity.class)
                .putExtra("UserName", "saha1").putExtra("UserPassword", "Saha.2026");
        // setup runs create, start and resume, so by now login has been sent, the service start is
        // recorded and the activity is registered on EventBus.
        MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());

        // Robolectric records started services without running them, so the recorded intent is
        // replayed here as start id 1 to run the service.
        ServiceController<BackgroundLocationService> controller = Robolectric
                .buildService(BackgroundLocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        Notification notification = service.getLastForegroundNotification();
        System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT)
                + " [" + notification.actions[0].title + "]");

        // This polls for up to 5 seconds (50 × 100 ms) until the login answer has stored its
        // cookie, so the fixes that follow are sent while logged in.
        for (int i = 0; i < 50 && Utils.getCookie(app).isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("logged in, cookie: " + Utils.getCookie(app));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        double[][] fixes = {{41.0082, 28.9784}, {41.0090, 28.9801}, {41.0103, 28.9822}};
        for (double[] fix : fixes) {
            // Advancing the clock by 15 seconds, the service's request interval, keeps each fix
            // from being held back. The same call also delivers the fix fed in the previous pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
            System.out.println("GPS fix fed: " + fix[0] + ", " + fix[1]);
        }
        // Delivers the last fix, still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Posts to the server are asynchronous, so this waits up to 5 seconds until all three
        // fixes are stored.
        for (int i = 0; i < 50 && server.fixes.size() < fixes.length; i++) {
            Thread.sleep(100);
        }

        // Robolectric does not fire PendingIntents, so the intent saved in the close action is
        // delivered as start id 2, as a tap would deliver it.
        Intent kapat = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        controller.withIntent(kapat).startCommand(0, 2);
        System.out.println("tapped \"" + notification.actions[0].title + "\": service stopped: "
                + service.isStoppedBySelf() + ", foreground left: " + service.isForegroundStopped()
                + ", notification removed: " + service.getNotificationShouldRemoved());

        System.out.println("server holds " + server.fixes.size() + " fixes");
    }
}
