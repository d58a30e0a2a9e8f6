/*
 * Collects a message, a duration, optional colour resources and an optional action listener, and
 * show() then builds a Material Snackbar on the activity's content view and applies them. Each
 * setter returns the builder so calls chain. Colours stay resource ids until show(), where 0 means
 * the Snackbar keeps its own colour. Constructors without a duration use LENGTH_LONG.
 */
package com.prineto;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import co.pritetix.redffinanciers.R;

/**
 * Builds a Material Snackbar on the activity's content view; nothing shows until show().
 */
public class SnackBuilder {
    private final Activity activity;
    private final String message;
    private int duration;
    /**
     * Colour resource ids, where 0 means unset; show() never resolves a 0, so the bar keeps its
     * default colour.
     */
    private int textColor;
    private int backgroundColor;
    private OnSnackBarActionListener listener;

    public SnackBuilder(Activity activity, String message) {
        this(activity, message, Snackbar.LENGTH_LONG);
    }

    public SnackBuilder(Activity activity, int stringResId) {
        this(activity, activity.getString(stringResId));
    }

    public SnackBuilder(Activity activity, int stringResId, int duration) {
        this(activity, activity.getString(stringResId), duration);
    }

    public SnackBuilder(Activity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    /** Error style: red background. */
    public SnackBuilder alert() {
        backgroundColor = R.color.red;
        return this;
    }

    /** Info style: the default snack bar background. */
    public SnackBuilder info() {
        // Resetting to 0 undoes an earlier alert() or backgroundColor(), because show() skips the
        // background when it is 0.
        backgroundColor = 0;
        return this;
    }

    public SnackBuilder textColor(int colorRes) {
        textColor = colorRes;
        return this;
    }

    public SnackBuilder backgroundColor(int colorRes) {
        backgroundColor = colorRes;
        return this;
    }

    /** One of Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE. */
    public SnackBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    /** Adds an OK action that calls the listener. */
    public SnackBuilder listener(OnSnackBarActionListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Every setting is read only here, so the builder can be changed freely until show() is
        // called.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, duration);
        View view = snackbar.getView();
        if (backgroundColor != 0) view.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor));
        // One text colour goes to both the message TextView and the action text.
        if (textColor != 0) {
            int color = ContextCompat.getColor(activity, textColor);
            ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(color);
            snackbar.setActionTextColor(color);
        }
        if (listener != null) {
            // The action label is the platform OK string, and the listener always gets tag 0
            // together with the tapped view.
            snackbar.setAction(android.R.string.ok, v -> listener.onSnackBarActionClicked(0, v));
        }
        snackbar.show();
    }
}
