/*
 * Retrofit 1 endpoint that posts a FormRequest as JSON to the saveFeedPDF path; because it returns
 * void, it runs asynchronously and hands the BaseResponse or the error to the callback.
 */
package bralenia.com.mobilepanel.network.retrofit;

import bralenia.com.mobilepanel.network.request.FormRequest;
import bralenia.com.mobilepanel.network.response.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface ServiceManagerInterface {

    @POST("/contracts/saveFeedPDF")
    @Headers({
            "Accept: application/json",
            "Content-type: application/json",
    })
    void postImage(@Body FormRequest params, Callback<BaseResponse> callback);
}
