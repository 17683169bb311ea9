/*
 * Foreground service, driven by intent actions, that starts or stops high-accuracy fused location
 * updates. Each fix is stored and posted as a sticky EventBus event, so a subscriber that
 * registers later still gets the newest position. Starting builds a notice that opens
 * MainWebViewActivity when tapped and has a "Kapat" action that sends the stop action back to this
 * service. On Android 8 and above the start step also creates the channel if it is missing.
 * Stopping removes the callback, drops the foreground notice and stops the service.
 */
package bralenia.com.mobilepanel.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.greenrobot.eventbus.EventBus;

import bralenia.com.mobilepanel.R;
import bralenia.com.mobilepanel.activity.MainWebViewActivity;
import bralenia.com.mobilepanel.common.Constants;

public class BackgroundLocationService extends Service {

    private static final long UPDATE_INTERVAL_IN_MIL = 15000; // 15 sn
    /**
     * Half the 15000 ms interval: 7500 ms, the shortest gap at which fixes are delivered.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MIL = UPDATE_INTERVAL_IN_MIL / 2;
    /**
     * The id that startForeground uses, so it replaces the notice posted with the channel and
     * stopForeground removes it.
     */
    private static final int NOTIFICATION_ID = Constants.LOCATION_SERVICE_ID;
    private static final String CHANNEL_ID = "backgroundLocationTrackingChannel";

    /**
     * Holds the latest fix; written only from the callback, which runs on the main looper passed
     * at registration.
     */
    private Location mLocation;

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            // Suanki konum bilgileri
            if (locationResult != null && locationResult.getLastLocation() != null) {
                double latitude = locationResult.getLastLocation().getLatitude();
                double longitude = locationResult.getLastLocation().getLongitude();

                mLocation = locationResult.getLastLocation();

                // A sticky post replaces the previous sticky SendLocationToActivity, so only the
                // newest location is kept for late subscribers.
                EventBus.getDefault().postSticky(new SendLocationToActivity(mLocation));

                Log.d("LOCATION_UPDATE", latitude + ", " + longitude);

            }
        }
    };

    private void startLocationService() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent openMainActivityIntent = new Intent(getApplicationContext(), MainWebViewActivity.class);
        PendingIntent openMainActivityPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0, openMainActivityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopServiceIntent = new Intent(getApplicationContext(), BackgroundLocationService.class);
        stopServiceIntent.setAction(Constants.ACTION_STOP_LOCATION_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier stop PendingIntent with the same request code,
        // so the notice always carries a fresh one.
        PendingIntent stopServicePendingIntent =
                PendingIntent.getService(this, 0, stopServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), Constants.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.appicon)
                        .setContentText("Konum takip ediliyor...")
                        .setContentTitle("TSPMobile")
                        .setAutoCancel(false)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(openMainActivityPendingIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setTicker("Konum takip ediliyor...")
                        .setWhen(System.currentTimeMillis())
                        .addAction(R.drawable.cancel, "Kapat", stopServicePendingIntent); // Notification'dan kapat butonu eklendi

        // Android 8 ve üzeri sürümlerde NotificationChannel zorunlu.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(Constants.NOTIFICATION_CHANNEL_ID);

            // The channel is created only when it does not exist yet, so the notice below is
            // posted only on that first start.
            if (notificationManager != null
                    && notificationManager.getNotificationChannel(Constants.NOTIFICATION_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, "TSP Mobile",
                                NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setDescription("Konum takip ediliyor...");

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
        LocationRequest locationRequest = getLocationRequest();
        // Without location permission the SecurityException is logged and the service still goes
        // to the foreground, just without updates.
        try {
            LocationServices.getFusedLocationProviderClient(this)
                    .requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (SecurityException securityException) {
            Log.e("ERROR","Location update alınamıyor. Msg: " + securityException.getLocalizedMessage());
        }

        startForeground(Constants.LOCATION_SERVICE_ID, builder.build());
    }

    private void stopLocationService(){
        // Must pass the same callback instance that was registered; that reference is what the
        // client matches to stop delivering fixes.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);

        // true also removes the notification posted for the foreground state.
        stopForeground(true);

        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown or missing action does nothing here and only reaches the
        // base implementation, whose return value sets the restart behaviour.
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals(Constants.ACTION_START_LOCATION_SERVICE)) {
                    startLocationService();
                } else if (action.equals(Constants.ACTION_STOP_LOCATION_SERVICE)) {
                    stopLocationService();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is controlled only through start
        // intents.
        return null;
    }

    /**
     * Set the LocationRequest
     *
     * @return LocationRequest
     */
    private LocationRequest getLocationRequest() {
        // Asks for a fix every 15 s, no faster than 7.5 s, at high accuracy.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MIL);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MIL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        return locationRequest;
    }
}
