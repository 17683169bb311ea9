/*
 * Login response wrapper; Gson fills Data from the JSON "Data" key and leaves it null when the key
 * is absent.
 */
package bralenia.com.mobilepanel.network.response;

import com.google.gson.annotations.SerializedName;

public class AuthResult {

    @SerializedName("Data")
    private AuthModel Data;

    public AuthModel getData() {
        return Data;
    }

    public void setData(AuthModel data) {
        Data = data;
    }
}
