/*
 * These tests check the activity's three flows separately: page load and tracking start with the
 * permission held, the ask-then-grant path without it, and the login-then-report exchange over
 * HTTP. Before each test the location client is rebuilt to point at a fresh MockWebServer, whose
 * dispatcher is set to fail fast so that logins in tests with nothing enqueued get a 404 at once
 * instead of waiting. After each test the activity is driven through destroy so that it leaves the
 * process-wide EventBus.
 */
package bralenia.com.mobilepanel.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import bralenia.com.mobilepanel.R;
import bralenia.com.mobilepanel.common.AppController;
import bralenia.com.mobilepanel.common.Constants;
import bralenia.com.mobilepanel.common.Utils;
import bralenia.com.mobilepanel.location.BackgroundLocationService;
import bralenia.com.mobilepanel.location.SendLocationToActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {

    /**
     * Robolectric creates the manifest's application before each test, so the cast holds and
     * AppController.onCreate has already built both clients.
     */
    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    private final MockWebServer locationServer = new MockWebServer();
    private ActivityController<MainWebViewActivity> controller;

    @Before
    public void pointLocationClientHere() {
        // A sticky fix left over from another test would be delivered on registration and trigger
        // an extra report that the queued answers don't expect.
        EventBus.getDefault().removeAllStickyEvents();
        ((QueueDispatcher) locationServer.getDispatcher()).setFailFast(true);
        app.setLocationServiceBaseUrl(locationServer.url("/").toString());
        app.setLocationService();
    }

    @After
    public void finish() throws Exception {
        // Unregisters the activity from EventBus, which outlives the test.
        controller.pause().stop().destroy();
        locationServer.shutdown();
    }

    /**
     * The controller is kept so that finish can tear the activity down; every test must call this,
     * because finish uses the controller.
     */
    private MainWebViewActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainWebViewActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void withPermissionLoadsStoredPageAndStartsTracking() {
        Utils.setURL("http://panel.test", app);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // A null intent launches without extras, so login goes out with null credentials and
        // receives the fail-fast 404.
        MainWebViewActivity activity = launch(null);

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://panel.test", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://panel.test", app.getServiceBaseUrl());
        // getNextStartedService pops the intent recorded by startForegroundService; the service
        // itself is not run.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Constants.ACTION_START_LOCATION_SERVICE, started.getAction());
        assertEquals(BackgroundLocationService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutPermissionAsksAndStartsTrackingOnlyWhenGranted() {
        // Under Robolectric the app holds no dangerous permission unless it is granted, so
        // onCreate asks for it instead of starting the service.
        MainWebViewActivity activity = launch(null);
        assertNull(shadowOf(app).getNextStartedService());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Robolectric shows no dialog, so answers are fed by hand with the request's own code. A
        // denial comes first and must start nothing; a grant follows.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(Constants.ACTION_START_LOCATION_SERVICE, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void logsInThenSendsEachFixWithTokenAndCookie() throws Exception {
        // The dispatcher answers in queue order: the login gets the token and the session cookie,
        // and the location post that follows gets ResultCode 1.
        locationServer.enqueue(new MockResponse().setBody("{\"Data\":{\"Token\":\"t1\"}}")
                .addHeader("Set-Cookie", "ASP.NET_SessionId=s1; path=/"));
        locationServer.enqueue(new MockResponse().setBody("{\"ResultCode\":1}"));
        launch(new Intent(app, MainWebViewActivity.class)
                .putExtra("UserName", "saha1").putExtra("UserPassword", "secret"));

        RecordedRequest login = locationServer.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/tspmobile/TSPMobile.svc/AuthenticationLogin", login.getPath());
        assertEquals("{\"UserName\":\"saha1\",\"UserPassword\":\"secret\"}", login.getBody().readUtf8());
        // This waits up to 5 seconds (250 × 20 ms) for the cookie; the callback sets the token
        // before the cookie, so both are ready once the loop ends.
        for (int i = 0; i < 250 && Utils.getCookie(app).isEmpty(); i++) {
            Thread.sleep(20);
        }

        Location location = new Location("gps");
        location.setLatitude(41.5);
        location.setLongitude(29.25);
        // Posted on the main thread to a MAIN subscriber, the event is handled inside this call,
        // so the report is already enqueued when takeRequest waits.
        EventBus.getDefault().postSticky(new SendLocationToActivity(location));

        RecordedRequest report = locationServer.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/tspmobile/TSPMobile.svc/ServiceTeamRoadJobLocation", report.getPath());
        // The token goes raw, with no scheme prefix, and the cookie goes without its path
        // attribute.
        assertEquals("t1", report.getHeader("Authorization"));
        assertEquals("ASP.NET_SessionId=s1", report.getHeader("Cookie"));
        JsonObject body = JsonParser.parseString(report.getBody().readUtf8()).getAsJsonObject();
        // Coordinates travel as JSON strings, not numbers.
        assertEquals("41.5", body.get("latitude").getAsString());
        assertEquals("29.25", body.get("longitude").getAsString());
    }
}
