package com.util.categories;

import android.util.Log;

public final class LogUtil {
    /**
     * Off until logEnable(true); d() drops messages while it is off.
     */
    private static boolean enabled;

    protected LogUtil() {
    }

    /**
     * Turns debug logging on or off for the whole app.
     */
    public static void logEnable(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }
}
