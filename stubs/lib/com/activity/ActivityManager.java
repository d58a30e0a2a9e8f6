// Stand-in for the outside library's com.activity.ActivityManager: a fluent starter of activities.
package com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityManager {
    private final Context context;
    private Class<?> target;
    private int requestCode = -1;
    private Bundle bundle;
    private int enterAnim, exitAnim;

    private ActivityManager(Context context) {
        this.context = context;
    }

    public static ActivityManager with(Context context) {
        return new ActivityManager(context);
    }

    public ActivityManager startActivity(Class<?> cls) {
        target = cls;
        requestCode = -1;
        return this;
    }

    public ActivityManager startActivityForResult(Class<?> cls, int requestCode) {
        target = cls;
        this.requestCode = requestCode;
        return this;
    }

    public ActivityManager bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public ActivityManager animation(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    /** Starts the activity (for a result when a request code was given) with the bundle and the transition. */
    public void build() {
        Intent intent = new Intent(context, target);
        if (bundle != null) intent.putExtras(bundle);
        Activity activity = (Activity) context;
        if (requestCode >= 0) activity.startActivityForResult(intent, requestCode);
        else activity.startActivity(intent);
        if (enterAnim != 0 || exitAnim != 0) activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
