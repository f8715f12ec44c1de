package com.garvevik.houndstooth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeIdProvider {

    /** The resource id of the theme the context runs with: its activity's, else the app's. */
    public static int getId(Context context) {
        if (context instanceof Activity) {
            try {
                return context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // not a declared activity; use the app's theme
            }
        }
        return context.getApplicationInfo().theme;
    }
}
