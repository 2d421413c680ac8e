/*
 * Holds an app-wide chosen locale and applies it to resources. setLocale stores it and makes it
 * the JVM default. On API 17 and up, applyOverrideLocale pushes it into a ContextThemeWrapper; on
 * older versions, applyLocaleLegacy rewrites the application resources' configuration. Both apply
 * methods do nothing until setLocale has received a non-null locale.
 */
package org.daldarel.letsread.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.LayoutDirection;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LocaleUtils {

    private static Locale currentLocale;

    public static void setLocale(Locale currentLocale) {
        LocaleUtils.currentLocale = currentLocale;
        if (LocaleUtils.currentLocale != null) {
            Locale.setDefault(LocaleUtils.currentLocale);
        }
    }


    public static void applyOverrideLocale(ContextThemeWrapper contextWrapper) {
        if (currentLocale != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration();
            configuration.setLocale(currentLocale);

            // applyOverrideConfiguration must run before the wrapper's resources are first used,
            // or it throws IllegalStateException.
            contextWrapper.applyOverrideConfiguration(configuration);
        }
    }

    public static void applyLocaleLegacy(Application app, Configuration configuration) {

        if (currentLocale != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration conf = new Configuration(configuration);
            conf.locale = currentLocale;
            Context context = app.getBaseContext();
            Resources resources = context.getResources();
            resources.updateConfiguration(conf, resources.getDisplayMetrics());
        }
    }

    public static boolean isRtl(Context context) {

        // Layout direction is unavailable below API 17, so this reports false there.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && context.getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL;

    }


}
