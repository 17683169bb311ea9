/*
 * These tests cover the cookie and URL that Utils stores, on a fresh Robolectric app where nothing
 * is stored yet, so both start as empty strings.
 */
package bralenia.com.mobilepanel.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gettersGiveEmptyTextWhenUnset() {
        assertEquals("", Utils.getCookie(context));
        assertEquals("", Utils.getURL(context));
    }

    @Test
    public void handleCookieKeepsFirstHeaderBeforeSemicolon() {
        // Only the first header counts, cut at its first semicolon; an empty list keeps the value
        // already stored.
        Utils.handleCookie(Arrays.asList("SID=abc; Path=/; HttpOnly", "other=1"), context);
        assertEquals("SID=abc", Utils.getCookie(context));

        Utils.handleCookie(Collections.emptyList(), context);
        assertEquals("SID=abc", Utils.getCookie(context));
    }

}
