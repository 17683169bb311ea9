/*
 * Result codes 1 to 3; the fields are static but not final.
 */
package bralenia.com.mobilepanel.network.utilityclasses;

public class ServiceResultCode {
    public static int SUCCESS = 1;
    public static int LOGINREQUIRED = 2;
    public static int FAIL = 3;
}
