/*
 * Intent action strings, the notification channel id and the foreground service id that
 * BackgroundLocationService matches intents against and posts its notice with.
 */
package bralenia.com.mobilepanel.common;

public class Constants {
    public static final String ACTION_START_LOCATION_SERVICE = "startLocationService";
    public static final String ACTION_STOP_LOCATION_SERVICE = "stopLocationService";
    public static final String NOTIFICATION_CHANNEL_ID = "backgroundLocationTrackingChannel";
    public static final int LOCATION_SERVICE_ID = 175;
}
