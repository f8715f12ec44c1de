package com.garvevik.houndstooth;

import android.os.Build;

public final class DeviceCheck {

    /** Amazon's Fire tablets can't take a wallpaper from apps. */
    public static boolean isWallpaperUnsupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
