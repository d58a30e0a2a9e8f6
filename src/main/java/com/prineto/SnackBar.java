/*
 * Static factory overloads pass an activity, a message given as a string resource id or literal
 * text, and an optional duration straight to a new SnackBuilder.
 */
package com.prineto;

import android.app.Activity;

import com.alertutil.alert.Alert;

/**
 * Entry point for building snack bar alerts.
 */
public class SnackBar extends Alert {

    /**
     * Private, so callers start from the static with() overloads instead of creating a SnackBar.
     */
    private SnackBar() {
    }

    public static SnackBuilder with(Activity activity, int stringResId) {
        return new SnackBuilder(activity, stringResId);
    }

    public static SnackBuilder with(Activity activity, String message) {
        return new SnackBuilder(activity, message);
    }

    public static SnackBuilder with(Activity activity, int stringResId, int duration) {
        return new SnackBuilder(activity, stringResId, duration);
    }

    public static SnackBuilder with(Activity activity, String message, int duration) {
        return new SnackBuilder(activity, message, duration);
    }
}
