/*
 * Stores the server host and e-mail in a private preferences file and reads them back. The
 * constructor opens the file, createUserLoginSession writes both keys together, and getUserDetails
 * returns both in a map.
 */
package com.sytavel.Common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/** Keeps the server host and the support mail address in SharedPreferences. */
public class UserSessionManager {
    private static final String PREF_NAME = "UserSession";
    public static final String KEY_SERVER_HOST = "serverHost";
    public static final String KEY_EMAIL = "email";
    SharedPreferences pref;

    public UserSessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createUserLoginSession(String serverHost, String email) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_SERVER_HOST, serverHost);
        editor.putString(KEY_EMAIL, email);
        // commit writes synchronously, so the caller blocks until the file is saved.
        editor.commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // A key that was never written reads as null.
        user.put(KEY_SERVER_HOST, pref.getString(KEY_SERVER_HOST, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        return user;
    }
}
