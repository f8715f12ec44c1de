package com.garvevik.houndstooth;

import android.content.Context;
import android.content.Intent;

public final class WallpaperSupport {

    /** Whether devices below API 9 go through the "Set as" chooser too. */
    public static boolean useChooser() {
        return false;
    }

    /** Whether the system wallpaper picker is shown when no app takes the photo. */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
