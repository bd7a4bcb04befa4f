package app.ad.helper.storage;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the install-source flags in the app's default shared preferences.
 */
public class ReferrerStore {
    @SuppressWarnings("deprecation")
    public static void saveBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
