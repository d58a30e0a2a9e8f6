// Stand-in for the outside library's com.common.LanguageContextWrapper: puts a language on a context's resources.
package com.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageContextWrapper {

    /** Sets languageCode as the locale (and layout direction) of context's resources; with applicationToo also of the app's. */
    public static ContextWrapper wrap(Context context, String languageCode, boolean applicationToo) {
        Locale locale = new Locale(languageCode);
        apply(context.getResources(), locale);
        if (applicationToo && context.getApplicationContext() != null) apply(context.getApplicationContext().getResources(), locale);
        return new ContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
