/*
 * Shared constants: the header and cookie names that CustomCookieManager reads, HTTP status codes,
 * service result codes and list edit actions.
 */
package bralenia.com.mobilepanel.network.utilityclasses;

public class MConstants {
    /**
     * Used as an exact map key when looking up response headers.
     */
    public static final String       COOKIE_KEY = "Set-Cookie";
    public static final String       SESSION_KEY = "ASP.NET_SessionId";
    public static final String       SUCCESS = "SUCCESS";

    public static final int HTTP_SUCCESS_CODE = 200;
    public static final int HTTP_SERVER_ERROR = 500;
    public static final int HTTP_UNAUTH_CODE = 401;

    /**
     * Same values as SUCCESS, LOGINREQUIRED and FAIL in ServiceResultCode.
     */
    public static final int SUCCESS_CODE = 1;
    public static final int LOGIN_REQUIRED = 2;
    public static final int FAIL_CODE = 3;

    public static final int DATE_PICKER_DIALOG = 1;

    public enum ActionType {
        Add,
        Delete,
        MoveUp,
        MoveDown,
        ChangeRow
    }
}
