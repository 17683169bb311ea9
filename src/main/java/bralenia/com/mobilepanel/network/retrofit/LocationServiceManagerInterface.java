/*
 * Retrofit 2 endpoints that send login and location tracking requests as JSON; postLocation takes
 * its Authorization and Cookie header values from the caller.
 */
package bralenia.com.mobilepanel.network.retrofit;

import bralenia.com.mobilepanel.network.request.AuthRequest;
import bralenia.com.mobilepanel.network.request.LocationTrackingRequest;
import bralenia.com.mobilepanel.network.response.ApiResponse;
import bralenia.com.mobilepanel.network.response.AuthResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LocationServiceManagerInterface {
    @POST("/tspmobile/TSPMobile.svc/AuthenticationLogin")
    @Headers({"Accept: application/json",
            "Content-type: application/json"})
    Call<AuthResult> getToken(@Body AuthRequest params);

    /**
     * The leading slash makes the path resolve from the host root of the base URL, not from the
     * base URL's own path.
     */
    @POST("/tspmobile/TSPMobile.svc/ServiceTeamRoadJobLocation")
    Call<ApiResponse> postLocation(@Body LocationTrackingRequest params,
                             @Header("Authorization") String access_token,
                             @Header("Cookie") String cookies);

}
