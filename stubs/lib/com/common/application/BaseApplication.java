// Stand-in for the outside library's com.common.application.BaseApplication: the Application base; keeps the app's package name.
package com.common.application;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    private static String appPackageName;

    /** The library names its storage (PrefUtil's preferences file) after this package. */
    public void setPackageName(String packageName) {
        appPackageName = packageName;
    }

    public static String prefsName(Context context) {
        return (appPackageName != null ? appPackageName : context.getPackageName()) + "_preferences";
    }
}
