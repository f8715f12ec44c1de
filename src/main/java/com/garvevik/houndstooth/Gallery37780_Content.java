/*
 * Decodes the chosen file on the main thread from assets/Gallery37780/gallery_0 into an ImageView
 * built in code, and offers Up only when one of the parent classes named in a resource array can
 * be loaded.
 */
package com.garvevik.houndstooth;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the photo at the extra index_position full size; Back and Up return to the grid. */
public class Gallery37780_Content extends AndromoActivity {

    private static AndromoActivity.NavigationHelper parentNavigation = new AndromoActivity.NavigationHelper();
    protected ImageView photoView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery37780_activity_title);
        // Without the extra, index 0 opens the first photo; an index outside the array throws,
        // since only IOException is caught below.
        int index = getIntent().getIntExtra("index_position", 0);
        String[] photos = getResources().getStringArray(R.array.Gallery37780_photo_files);
        try (InputStream stream = getAssets().open("Gallery37780" + "/" + "gallery_0" + "/" + photos[index])) {
            // decodeStream returns null for data it cannot decode, which leaves the view empty.
            photoView.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            // the photo is missing from the assets; the screen stays empty
        }
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        return parentNavigation.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * AndromoActivity.onCreate calls this before the decode runs, so photoView is already set when
     * the bitmap is assigned.
     */
    protected void setContentView() {
        photoView = new ImageView(this);
        setContentView(photoView);
    }
}
