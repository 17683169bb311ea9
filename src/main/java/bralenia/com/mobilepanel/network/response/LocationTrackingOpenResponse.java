/*
 * Gson target for a location tracking reply in which ServiceID is read as a string and the other
 * ids as ints, with TeamID starting at 0.
 */
package bralenia.com.mobilepanel.network.response;

import com.google.gson.annotations.SerializedName;

public class LocationTrackingOpenResponse {

    @SerializedName("ServiceID")
    private String ServiceID;
    @SerializedName("ServiceStatusID")
    private int ServiceStatusID;
    @SerializedName("UserID")
    private int UserID;
    @SerializedName("TeamID")
    private int TeamID = 0;
}
