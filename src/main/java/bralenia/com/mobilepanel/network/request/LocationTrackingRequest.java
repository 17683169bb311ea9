/*
 * Location tracking request body that Gson serializes under the annotated keys, with service,
 * status and team ids as numbers and the coordinates as strings. Unset ints go out as 0, and
 * because latitude and longitude default to empty strings they are sent as "" rather than dropped
 * as nulls would be.
 */
package bralenia.com.mobilepanel.network.request;

import com.google.gson.annotations.SerializedName;

public class LocationTrackingRequest {

    @SerializedName("ServiceID")
    private int ServiceID;
    @SerializedName("ServiceStatusID")
    private int ServiceStatusID;
    @SerializedName("TeamID")
    private int TeamID = 0;
    @SerializedName("latitude")
    private String latitude = "";
    @SerializedName("longitude")
    private String longitude = "";

    public int getTeamID() {
        return TeamID;
    }

    public void setTeamID(int teamID) {
        this.TeamID = teamID;
    }

    public int getServiceID() {
        return ServiceID;
    }

    public void setServiceID(int serviceID) {
        this.ServiceID = serviceID;
    }

    public int getServiceStatusID() {
        return ServiceStatusID;
    }

    public void setServiceStatusID(int serviceStatusID) {
        this.ServiceStatusID = serviceStatusID;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
