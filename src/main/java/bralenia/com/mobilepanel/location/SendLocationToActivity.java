/*
 * The event holds the Location passed to the constructor and returns that same object; the service
 * posts it sticky, so EventBus keeps the newest one.
 */
package bralenia.com.mobilepanel.location;

import android.location.Location;

/**
 * EventBus event that carries a new fix from BackgroundLocationService to MainWebViewActivity.
 */
public class SendLocationToActivity {

    private final Location location;

    public SendLocationToActivity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
