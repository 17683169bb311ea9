/*
 * Gson fills Token from {"Data":{"Token":"t1"}}, giving "t1"; without that key, getToken returns
 * null.
 */
package bralenia.com.mobilepanel.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * The "Data" of a login answer: the token that later calls send as their Authorization header.
 */
public class AuthModel {

    @SerializedName("Token")
    private String Token;

    public String getToken() {
        return Token;
    }
}
