/*
 * Stores cookies like a standard CookieManager that accepts every cookie, and also copies the
 * session id from the first matching Set-Cookie segment into the shared AppController instance.
 */
package bralenia.com.mobilepanel.network.retrofit;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.List;
import java.util.Map;

import bralenia.com.mobilepanel.common.AppController;
import bralenia.com.mobilepanel.network.utilityclasses.MConstants;

public class CustomCookieManager extends CookieManager {

    public CustomCookieManager() {
        // The default policy would keep only cookies from the original server.
        super.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // The cookie is stored before the search, so the cookie store is updated even when no
        // session id is found.
        super.put(uri, responseHeaders);

        if (responseHeaders != null) {
            List<String> sessionList = null;
            if (responseHeaders.get(MConstants.COOKIE_KEY) != null)
                sessionList = responseHeaders.get(MConstants.COOKIE_KEY);
            if (sessionList != null) {
                for (String setCookieHeader : sessionList) {
                    if (setCookieHeader != null) {
                        String sessionCookies[] = setCookieHeader.split(";");
                        for (String sessionCookie : sessionCookies) {
                            // Only a segment that begins exactly with the key matches, so
                            // "ASP.NET_SessionId=abc123; path=/" yields "abc123" from its first
                            // segment.
                            if (sessionCookie.startsWith(MConstants.SESSION_KEY) && sessionCookie.contains("=")) {
                                AppController.getInstance().sessionId = sessionCookie.split("=")[1];
                                // Returns at the first match, so later headers are not examined.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
