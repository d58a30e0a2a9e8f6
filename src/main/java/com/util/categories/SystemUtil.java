/*
 * Two stand-alone helpers over Android system services. One reports whether the active network is
 * connected; the other hides the soft keyboard for a view's window.
 */
package com.util.categories;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SystemUtil {
    protected SystemUtil() {
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which is read as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Hides the soft keyboard shown for the window the view is attached to.
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
