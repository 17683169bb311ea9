/*
 * Stand-in for Firebase's FirebaseApp. The real one needs Google Play services' resources and the
 * app's Firebase project, neither of which can be had here.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /**
     * Never null, unlike Firebase's without options.
     */
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
