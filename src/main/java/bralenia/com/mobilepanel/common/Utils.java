/*
 * Static helpers that persist a session cookie and a URL in the app's default SharedPreferences
 * under the keys "cookie" and "url". handleCookie keeps only the first header value, cut at its
 * first semicolon, so attributes are dropped. Both getters return an empty string when nothing is
 * stored. Each setter writes synchronously with commit.
 */
package bralenia.com.mobilepanel.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class Utils {

    public static void handleCookie(List<String> cookieList, Context context) {
        if (!cookieList.isEmpty()){
            // For example, "SID=abc; Path=/; HttpOnly" splits into three parts and only "SID=abc"
            // is stored.
            List<String> cookies =  Arrays.asList(cookieList.get(0).split(";"));

            if (!cookies.isEmpty()) {
                setCookie(cookies.get(0), context);
            }
        }
    }

    public static void setCookie(String cookie, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("cookie",cookie);
        // commit blocks until the value is written, so a following getCookie or getURL sees it.
        editor.commit();
    }

    public static String getCookie(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("cookie", "");
    }

    public static void setURL(String url, Context context){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("url",url);
        editor.commit();
    }

    public static String getURL(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("url","");
    }

}
