/*
 * Application subclass that, when the process starts, stores itself as a static singleton,
 * installs a process-wide cookie handler, builds two REST clients and then initializes Firebase.
 * The main service uses a Retrofit 1 RestAdapter over OkHttp with LenientGsonConverter, and the
 * location service uses a Retrofit 2 client with lenient Gson. Each client reads its base URL
 * field when it is built, so a setter changes nothing until the matching set method runs again.
 * Callers reach the clients through getInstance, which returns null until onCreate has run.
 */
package bralenia.com.mobilepanel.common;

import android.app.Application;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import bralenia.com.mobilepanel.network.retrofit.CustomCookieManager;
import bralenia.com.mobilepanel.network.retrofit.LenientGsonConverter;
import bralenia.com.mobilepanel.network.retrofit.LocationServiceManagerInterface;
import bralenia.com.mobilepanel.network.retrofit.ServiceManagerInterface;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppController extends Application {

    public String sessionId;
    public ServiceManagerInterface service;
    public LocationServiceManagerInterface locationService;

    public static String webUrl;

    /**
     * Returns the object stored in onCreate, so it is null if called before the Application has
     * been created.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private static AppController mInstance;

    private String LocationServiceBaseUrl = "https://location-api.example";
    private String ServiceBaseUrl = "https://mobile-api.example:8080";

    public void onCreate() {
        super.onCreate();

        // Assigned before the clients are built so any later getInstance caller receives this
        // fully registered object.
        mInstance = this;
        // The Retrofit 1 client's OkHttp hands every response's headers to the default handler.
        CookieHandler.setDefault(new CustomCookieManager());

        // Both clients are built from the default URLs held in the fields at this point, since no
        // setter can have run before onCreate.
        setService();
        setLocationService();

        //Firebase
        FirebaseApp.initializeApp(this);
    }

    public void setService() {
        try {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);

            Gson gson = new GsonBuilder().create();
            // Retrofit 1 client with a 20 s connect timeout. It logs only each request's method and
            // URL and the response's status, no headers or bodies. Responses are parsed with
            // LenientGsonConverter.
            service = new RestAdapter.Builder().setClient(new OkClient(client)).setEndpoint(ServiceBaseUrl).setLogLevel(RestAdapter.LogLevel.BASIC).setConverter(new LenientGsonConverter(gson)).build().create(ServiceManagerInterface.class);

        } catch (Exception e) {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);

            Gson gson = new GsonBuilder().create();
            service = new RestAdapter.Builder().setClient(new OkClient(client)).setEndpoint(ServiceBaseUrl).setLogLevel(RestAdapter.LogLevel.BASIC).setConverter(new LenientGsonConverter(gson)).build().create(ServiceManagerInterface.class);

        }
    }

    public void setLocationService() {
        try {

            // Lenient Gson accepts malformed JSON, such as unquoted names or single-quoted
            // strings, instead of throwing.
            Gson gson = new GsonBuilder().setLenient().create();

            locationService = new Retrofit.Builder()
                    .baseUrl(LocationServiceBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build().create(LocationServiceManagerInterface.class);

        } catch (Exception ex) {

            // On failure locationService keeps its previous value, which is null on the first call
            // from onCreate.
            Log.e("Error", "Retrofit servisi initialize edilirken hata oluştu.");
        }
    }

    /**
     * Only stores the value; setService must be called again before the service client uses it.
     */
    public void setServiceBaseUrl(String baseUrl) {
        ServiceBaseUrl = baseUrl;
    }

    /**
     * Only stores the value. Call setLocationService afterwards so the client uses it.
     */
    public void setLocationServiceBaseUrl(String baseUrl) {
        LocationServiceBaseUrl = baseUrl;
    }

    public String getServiceBaseUrl() {
        return ServiceBaseUrl;
    }

    public enum TrackerName {
        APP_TRACKER
    }
}
