/*
 * Thin wrappers over the default SharedPreferences for string values, plus logout, which deletes
 * the stored credentials and starts the login screen.
 */
package com.syvoria.datacandy.util;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.syvoria.datacandy.LoginActivity;

public class PrefUtils {

    public static void saveToPrefs(Context context, String key, String value) {
        // apply() writes asynchronously, but later reads in the same process see the new value at
        // once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getFromPrefs(Context context, String key) {
        // A missing key reads as the empty string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void logout(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("__USERNAME__")
                .remove("__PASSWORD__")
                .apply();

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a non-activity context. CLEAR_TASK drops the existing
        // screens so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
