// Stand-in for the outside library's com.pref.PrefUtil: key/value storage in the app's SharedPreferences.
package com.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.application.BaseApplication;

public class PrefUtil {
    private final SharedPreferences prefs;

    private PrefUtil(Context context) {
        prefs = context.getSharedPreferences(BaseApplication.prefsName(context), Context.MODE_PRIVATE);
    }

    public static PrefUtil with(Context context) {
        return new PrefUtil(context);
    }

    public void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
