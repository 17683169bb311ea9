/*
 * These tests cover the application singleton. They check that its onCreate builds both API
 * clients and installs the cookie manager, that the form client follows a changed base URL, and
 * how Set-Cookie values reach sessionId. The form test uses the callback-style client, whose
 * answers Retrofit 1 hands to the main thread, so it idles the main looper while waiting.
 */
package bralenia.com.mobilepanel.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import bralenia.com.mobilepanel.network.request.FormRequest;
import bralenia.com.mobilepanel.network.response.BaseResponse;
import bralenia.com.mobilepanel.network.retrofit.CustomCookieManager;
import bralenia.com.mobilepanel.network.utilityclasses.MConstants;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    private final AppController app = (AppController) RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void shutdown() throws Exception {
        server.shutdown();
    }

    @Test
    public void onCreateBuildsBothClientsAndInstallsCookieManager() {
        assertSame(app, AppController.getInstance());
        assertNotNull(app.service);
        assertNotNull(app.locationService);
        assertTrue(CookieHandler.getDefault() instanceof CustomCookieManager);
    }

    @Test
    public void formGoesToChangedServerAndItsAnswerAndSessionAreKept() throws Exception {
        // Gson reads the answer leniently, so the unquoted key in {ResultCode: 1} still parses to
        // a ResultCode of 1.
        server.enqueue(new MockResponse().setBody("{ResultCode: 1}")
                .addHeader("Set-Cookie", "ASP.NET_SessionId=s1; path=/; HttpOnly"));
        // The client is built for the new server only by setService.
        app.setServiceBaseUrl("http://" + server.getHostName() + ":" + server.getPort());
        app.setService();

        FormRequest form = new FormRequest();
        form.setImage("JVBERi0x");
        BaseResponse[] answer = new BaseResponse[1];
        // postImage takes a Retrofit 1 callback, whereas the location client returns Retrofit 2
        // Call objects.
        app.service.postImage(form, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse response, Response raw) {
                answer[0] = response;
            }

            @Override
            public void failure(RetrofitError error) {
                fail(error.toString());
            }
        });
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/contracts/saveFeedPDF", request.getPath());
        assertEquals("{\"Image\":\"JVBERi0x\"}", request.getBody().readUtf8());
        // This waits up to 5 seconds, idling the main looper on each pass so that the queued
        // callback can run.
        for (int i = 0; i < 250 && answer[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check passes only while MConstants.SUCCESS_CODE is 1. The session id reaches
        // app.sessionId from the Set-Cookie header through the installed cookie manager.
        assertEquals(MConstants.SUCCESS_CODE, answer[0].getResultCode());
        assertEquals("s1", app.sessionId);
        // Neither the form content nor the session cookie may appear in any log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("JVBERi0x") || item.msg.contains("SessionId"));
        }
    }

    @Test
    public void firstSessionCookieWinsAndOtherCookiesAreIgnored() throws Exception {
        CustomCookieManager manager = new CustomCookieManager();
        URI uri = URI.create("http://panel.test/");
        // Cookies with other names are skipped and the first ASP.NET_SessionId is taken, so
        // "second" never replaces "first".
        manager.put(uri, Collections.singletonMap("Set-Cookie", Arrays.asList("lang=tr; path=/",
                "ASP.NET_SessionId=first; path=/", "ASP.NET_SessionId=second")));
        assertEquals("first", app.sessionId);

        // A later answer without the session cookie leaves sessionId unchanged.
        manager.put(uri, Collections.singletonMap("Set-Cookie", Collections.singletonList("lang=en")));
        assertEquals("first", app.sessionId);
    }
}
