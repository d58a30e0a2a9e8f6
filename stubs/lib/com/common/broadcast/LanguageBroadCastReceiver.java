// Stand-in for the outside library's com.common.broadcast.LanguageBroadCastReceiver: redraws a screen when the language changes.
package com.common.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LanguageBroadCastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.common.broadcast.LANGUAGE_CHANGED";
    private final Activity activity;

    public LanguageBroadCastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.recreate();
    }
}
