/*
 * Acts as a scripted start-up check rather than an assertion test: it follows the manifest's
 * launch intent, waits for the grid, and reports what it sees on standard output. GalleryTest
 * reuses loadThumbnails to wait for its own grid.
 */
package com.garvevik.houndstooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Robolectric is the Android host here: this starts the manifest's launcher screen, lets its
 * thumbnails load, prints what it shows and writes target/screen.png. With -Dtap=N it then taps
 * cell N and writes the screen it opens to target/tapped.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest rather than named here, so the check
        // follows whatever screen the app declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible; the cast fails
        // unless the launcher is Gallery37780.
        Gallery37780 grid = (Gallery37780) Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView recycler = loadThumbnails(grid);
        System.out.println("title: " + grid.getSupportActionBar().getTitle());
        System.out.println("thumbnails: " + recycler.getChildCount());
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // Cell i is paired with photoFiles[i], which holds while the first laid-out cell is
            // position 0.
            System.out.println("  " + i + ": Gallery37780/gallery_0/" + grid.adapter.photoFiles[i]
                    + (thumbnail.getDrawable() != null ? " shown" : " not loaded"));
        }
        writePng(grid, "target/screen.png");
        String tap = System.getProperty("tap");
        if (tap != null) {
            // A tap value beyond the laid-out cells makes getChildAt return null, and the click
            // then throws.
            recycler.getChildAt(Integer.parseInt(tap)).performClick();
            // Robolectric records the started intent without launching it, so the opened screen is
            // built from that intent by hand.
            Intent next = shadowOf(grid).getNextStartedActivity();
            Activity opened = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("tap " + tap + " opened " + opened.getLocalClassName()
                    + " with index_position " + next.getIntExtra("index_position", -1));
            writePng(opened, "target/tapped.png");
        }
    }

    /** Lays out the grid and waits, up to ten seconds, until every cell shows its thumbnail. */
    static RecyclerView loadThumbnails(Gallery37780 grid) {
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        long end = SystemClock.uptimeMillis() + 10000;
        boolean loading = true;
        while (loading && SystemClock.uptimeMillis() < end) {
            // idle runs queued main-thread work, such as posted thumbnail results, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // No children yet counts as still loading, so a grid that has not been laid out does
            // not end the wait.
            loading = recycler.getChildCount() == 0;
            for (int i = 0; i < recycler.getChildCount(); i++) {
                loading |= ((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null;
            }
            // Yielding gives the background decode threads a turn between polls.
            Thread.yield();
        }
        return recycler;
    }

    static void writePng(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + path);
    }
}
