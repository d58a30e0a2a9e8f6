// Stand-in for the outside library's com.dialog.Dialog: builds and shows a modal one-button alert dialog.
package com.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Dialog {
    private final Context context;
    private String option;
    private String title;
    private int styleRes;
    private boolean cancelable = true;
    private OnDialogClickListener listener;

    private Dialog(Context context) {
        this.context = context;
    }

    public static Dialog with(Context context) {
        return new Dialog(context);
    }

    /** A single button with this text. */
    public Dialog asSingleOption(String buttonText) {
        option = buttonText;
        return this;
    }

    public Dialog title(String title) {
        this.title = title;
        return this;
    }

    public Dialog style(int styleRes) {
        this.styleRes = styleRes;
        return this;
    }

    public Dialog cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Dialog onClick(OnDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(context, styleRes)
                .setTitle(title)
                .setCancelable(cancelable)
                .setPositiveButton(option, (dialog, which) -> {
                    if (listener != null) listener.onClick(0, dialog, which, OnDialogClickListener.Button.POSITIVE);
                })
                .show();
    }
}
