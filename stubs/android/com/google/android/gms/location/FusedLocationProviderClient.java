/*
 * Stand-in for Google Play services' fused location provider client: it asks Android's
 * LocationManager for GPS fixes and hands each one to the callback as a LocationResult. Like the
 * real client it throws SecurityException without the location permission.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    // Every client of the app shares them, so another client can remove a callback's updates.
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns void, whereas the library's method returns a Task that tracks the request.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        LocationListener listener = listeners.computeIfAbsent(callback,
                c -> (Location location) -> c.onLocationResult(new LocationResult(location)));
        // LocationManager has no fastest interval: fixes come at most once each interval.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f,
                listener, looper);
    }

    /**
     * Also returns void; the library's method returns a Task.
     */
    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
