/*
 * Stores the signed-in user's code, name, phone, email and API token in a private
 * SharedPreferences file and reads them back. A stored token is what counts as being logged in.
 * openSession writes all five values in one batch, each getter returns null for a key that was
 * never written or has been cleared, and closeSession removes every key, so isLoggedIn turns false
 * afterwards.
 */
package net.dortato.zainmalonga.dortato.services;

import android.content.Context;
import android.content.SharedPreferences;

import net.dortato.zainmalonga.dortato.model.pojos.User;

/**
 * This class is responsible of writing and reading data from and to
 * application's shared preferences storage node.
 */
public class LocalStorageService {

    private static final String SHARED_PREF_NAME = "appsharedpref";
    private static final String USER_CODE = "USER_CODE";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_PHONE = "USER_PHONE";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String API_TOKEN = "API_TOKEN";
    private SharedPreferences pref;
    /**
     * Both write methods reassign this with a fresh edit() from pref, so no pending edits carry
     * over from one call to the next.
     */
    private SharedPreferences.Editor editor;

    // LocalStorageService constructor
    public LocalStorageService(Context context) {
        // Only this app reads the file.
        this.pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    // Writes user data to local storage
    public void openSession(User user) {
        editor = pref.edit();
        editor.putString(USER_CODE, user.getCode());
        editor.putString(USER_NAME, user.getName());
        editor.putString(USER_PHONE, user.getPhone());
        editor.putString(USER_EMAIL, user.getEmail());
        editor.putString(API_TOKEN, user.getApi_token());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new session.
        editor.apply();
    }

    public String getUserCode() {
        return pref.getString(USER_CODE, null);
    }

    public String getUserName() {
        return pref.getString(USER_NAME, null);
    }

    public String getUserPhone() {
        return pref.getString(USER_PHONE, null);
    }

    public String getApiToken() {
        return pref.getString(API_TOKEN, null);
    }

    public boolean isLoggedIn() {
        // Only the token decides. A session whose User had a null token counts as logged out even
        // though the other fields were written.
        return getApiToken() != null;
    }

    public void closeSession() {
        editor = pref.edit();
        editor.clear();
        editor.apply();
    }
}
