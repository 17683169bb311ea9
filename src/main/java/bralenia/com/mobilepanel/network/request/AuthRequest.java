/*
 * Login request body holding a user name and password, which Gson writes under the JSON keys
 * UserName and UserPassword. The empty constructor leaves both fields null until the setters fill
 * them.
 */
package bralenia.com.mobilepanel.network.request;

import com.google.gson.annotations.SerializedName;

public class AuthRequest {

    public AuthRequest() {

    }

    public AuthRequest(String userName, String password) {
        this.UserName = userName;
        this.UserPassword = password;
    }

    @SerializedName("UserName")
    private String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String username) {
        this.UserName = username;
    }

    @SerializedName("UserPassword")
    private String UserPassword;

    /**
     * Gson reads the field, not this getter, so the JSON key stays UserPassword.
     */
    public String getPassword() {
        return UserPassword;
    }

    public void setPassword(String password) {
        this.UserPassword = password;
    }
}
