// Test-host shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this API 36
// class in its method signatures, and the SDK 35 android-all lacks it, so WallpaperManager can't
// load under Robolectric without it. Nothing creates or uses it on SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
