/*
 * Gson reads ResultCode from the answer; when the key is missing the int stays 0, so {} reads as
 * 0.
 */
package bralenia.com.mobilepanel.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * ResultCode holds one of the app result codes of MConstants (SUCCESS_CODE, LOGIN_REQUIRED,
 * FAIL_CODE).
 */
public class BaseResponse {

    @SerializedName("ResultCode")
    private int ResultCode;

    public int getResultCode() {
        return ResultCode;
    }
}
