/*
 * The activity starts three independent flows from onCreate. It loads the stored panel URL into a
 * JavaScript-enabled WebView. It sends an asynchronous login whose callback keeps the token in a
 * field and the session cookie in Utils. It starts BackgroundLocationService once fine location is
 * granted, either at once or from the permission answer. Fixes come back through EventBus while
 * the activity is between onStart and onStop, and each is posted with the current token and stored
 * cookie. Login and tracking run side by side, so each fix uses whatever token and cookie are held
 * when it arrives.
 */
package bralenia.com.mobilepanel.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bralenia.com.mobilepanel.R;
import bralenia.com.mobilepanel.common.AppController;
import bralenia.com.mobilepanel.common.Constants;
import bralenia.com.mobilepanel.common.Utils;
import bralenia.com.mobilepanel.location.BackgroundLocationService;
import bralenia.com.mobilepanel.location.SendLocationToActivity;
import bralenia.com.mobilepanel.network.request.AuthRequest;
import bralenia.com.mobilepanel.network.request.LocationTrackingRequest;
import bralenia.com.mobilepanel.network.response.ApiResponse;
import bralenia.com.mobilepanel.network.response.AuthResult;
import bralenia.com.mobilepanel.network.utilityclasses.MConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. Shows the panel page, logs in to the location server with the UserName and
 * UserPassword extras, starts BackgroundLocationService and sends every fix it posts.
 */
public class MainWebViewActivity extends Activity {

    private static final String TAG = "MainWebViewActivity";
    /**
     * Any int works here; onRequestPermissionsResult starts tracking only when the answer carries
     * this same code.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    // Written by the login callback on Retrofit's thread, read on the main thread.
    private volatile String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_web_view);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing the URL
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());

        // The stored URL is both the panel page and the service server.
        AppController app = AppController.getInstance();
        // Utils.getURL gives an empty string when nothing is stored, and then the application's
        // current base URL is loaded unchanged.
        String url = Utils.getURL(this);
        if (!url.isEmpty()) {
            app.setServiceBaseUrl(url);
            // setService rebuilds the service client for the new base URL; setting the URL alone
            // would leave the client on the old server.
            app.setService();
        }
        webView.loadUrl(app.getServiceBaseUrl());

        // Login goes through locationService, which this activity never repoints, so it reaches
        // whatever server AppController was configured with.
        login();

        // With the permission already held, the service starts now. Otherwise only a later grant
        // in onRequestPermissionsResult starts it, and a denial leaves tracking off until onCreate
        // asks again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, matching the single permission asked for; an empty array
        // means the request was interrupted and is treated like a denial.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationService();
        }
    }

    /**
     * Android requires a service started with startForegroundService to call startForeground soon
     * after. The action tells the service to begin; the service ignores unknown or missing
     * actions.
     */
    private void startLocationService() {
        Intent intent = new Intent(this, BackgroundLocationService.class);
        intent.setAction(Constants.ACTION_START_LOCATION_SERVICE);
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Either extra may be absent, giving a request with null credentials; nothing here checks them
     * before sending.
     */
    private void login() {
        AuthRequest request = new AuthRequest(getIntent().getStringExtra("UserName"),
                getIntent().getStringExtra("UserPassword"));
        AppController.getInstance().locationService.getToken(request).enqueue(new Callback<AuthResult>() {
            @Override
            public void onResponse(Call<AuthResult> call, Response<AuthResult> response) {
                // An answer without Data, such as an error body, leaves token as it was, which is
                // null before the first successful login.
                if (response.body() != null && response.body().getData() != null) {
                    token = response.body().getData().getToken();
                }
                // This runs for every HTTP answer, successful or not. Utils keeps the first cookie
                // up to its semicolon, so "ASP.NET_SessionId=s1; path=/" is stored as
                // "ASP.NET_SessionId=s1", and an answer without cookies keeps the old one. The
                // token line runs first, so code that waits for the cookie also sees the token
                // from the same answer.
                Utils.handleCookie(response.headers().values(MConstants.COOKIE_KEY), MainWebViewActivity.this);
            }

            @Override
            public void onFailure(Call<AuthResult> call, Throwable t) {
                // Retrofit calls onFailure only for transport or conversion errors; HTTP error
                // statuses arrive in onResponse.
                Log.e(TAG, "Giriş yapılamadı: " + t.getMessage());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here makes EventBus hand over the latest sticky fix at once, so a fix posted
        // while the activity was stopped is still sent when it returns.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering first stops fixes from reaching a stopped activity; the default bus lives
        // for the whole process and would otherwise keep this subscriber.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * With MAIN, a fix posted from the UI thread is handled inside the post call itself. Because
     * the event is sticky, the newest fix is also kept for late subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocation(SendLocationToActivity event) {
        LocationTrackingRequest request = new LocationTrackingRequest();
        // String.valueOf gives Java's shortest decimal form, so 41.5 is sent as "41.5" and 41.0 as
        // "41.0".
        request.setLatitude(String.valueOf(event.getLocation().getLatitude()));
        request.setLongitude(String.valueOf(event.getLocation().getLongitude()));

        // The token is read at send time, and Utils.getCookie gives "" until a cookie has been
        // stored.
        AppController.getInstance().locationService.postLocation(request, token, Utils.getCookie(this))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        Log.d(TAG, "Konum gönderildi. HTTP " + response.code() + ", ResultCode: "
                                + (response.body() != null ? response.body().getResultCode() : "-"));
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Log.e(TAG, "Konum gönderilemedi: " + t.getMessage());
                    }
                });
    }
}
