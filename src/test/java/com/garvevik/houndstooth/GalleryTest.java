/*
 * Checks the grid screen end to end under Robolectric with native graphics, so decoded pixels can
 * be read back. Every test starts from a fresh grid whose thumbnails have loaded, then drives it
 * through taps, long presses and context-menu choices. The tests assert the intents it starts, the
 * permission requests, the files written to the public Pictures folder, the MediaStore inserts,
 * the wallpaper and the toasts, comparing exported files byte for byte with the bundled assets.
 */
package com.garvevik.houndstooth;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The permission array handed back through onRequestPermissionsResult, matching what the grid
     * asks for before exporting.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};
    /**
     * The colour expected at the sampled pixel of the photo at position 1, both when it is opened
     * full size and when it is set as wallpaper.
     */
    private static final int GREEN = Color.rgb(40, 190, 70);
    private Gallery37780 grid;
    private RecyclerView recycler;
    private File exportFolder;

    @Before
    public void openGrid() {
        grid = Robolectric.buildActivity(Gallery37780.class).setup().get();
        recycler = AppStart.loadThumbnails(grid);
        // Wallpaper exports are expected in this subfolder of the shared Pictures directory.
        exportFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Houndstooth Wallpapers");
    }

    @Test
    public void gridShowsEveryPhotoAsALoadedSquareThumbnail() {
        String[] photos = grid.getResources().getStringArray(R.array.Gallery37780_photo_index_files);
        assertEquals("Houndstooth", grid.getSupportActionBar().getTitle());
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(photos.length, recycler.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // A null tag shows that ThumbnailLoadTask finished for the cell, since it clears the
            // tag only after setting the drawable.
            assertNull(thumbnail.getTag());
            // Each cell is expected to be exactly 80 pixels tall once laid out.
            assertEquals(80, thumbnail.getHeight());
            assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }
    }

    @Test
    public void thumbnailIsNotShownInACellThatMovedOn() throws Exception {
        ImageView cell = new ImageView(grid);
        // The tag names a different key from the task's, just as a recycled cell would after
        // moving on to another photo.
        cell.setTag("Gallery37780/gallery_0/cyan_ring.png");
        // get() blocks until the decode returns, and idle then runs onPostExecute on the main
        // looper.
        new ThumbnailLoadTask(cell, "Gallery37780/gallery_0/red_square.png").execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cell.getDrawable());
        // The tag is cleared only when it matches, so it still holds the other key.
        assertEquals("Gallery37780/gallery_0/cyan_ring.png", cell.getTag());
    }

    @Test
    public void tapOpensThatPhotoAndUpReturnsToTheGrid() {
        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // Tapping a cell is expected to open Gallery37780_Content, with its position carried in
        // the intent.
        assertEquals(Gallery37780_Content.class.getName(), intent.getComponent().getClassName());
        Gallery37780_Content content = Robolectric.buildActivity(Gallery37780_Content.class, intent).setup().get();
        Bitmap photo = ((BitmapDrawable) content.photoView.getDrawable()).getBitmap();
        // The full-size view decoded the photo at position 1, which has this colour at the sampled
        // pixel.
        assertEquals(GREEN, photo.getPixel(135, 240));
        // The grid itself shows no Up arrow, so the DISPLAY_HOME_AS_UP bit is 0.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up is handled on the content screen only because its parent list names a loadable class
        // other than its own, and handling it finishes the screen.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());
    }

    @Test
    public void wallpaperAfterGrantExportsThePhotoAndStartsTheChooserOnItsMediaUri() throws Exception {
        choose(1, R.string.photo_context_menu_wallpaper);
        // Without the permission granted, choosing wallpaper requests it with request code 2
        // instead of exporting.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        // Clears any intent recorded before the grant, so the later read returns the chooser.
        shadowOf(grid).getNextStartedActivity();
        grid.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        File exported = new File(exportFolder, "wallpaper.png");
        // The export must copy the asset's bytes unchanged to wallpaper.png.
        assertArrayEquals(asset("green_circle.png"), Files.readAllBytes(exported.toPath()));
        ContentValues inserted = shadowOf(grid.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The exported file is inserted into MediaStore by its absolute path, and that insert
        // yields the content Uri the chooser receives.
        assertEquals(exported.getAbsolutePath(), inserted.getAsString(MediaStore.Images.Media.DATA));
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(grid.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The ATTACH_DATA data is an item under the external images Uri, not a file Uri.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void wallpaperRefusedOrCancelledDoesNothing() {
        choose(1, R.string.photo_context_menu_wallpaper);
        shadowOf(grid).getNextStartedActivity();
        // A denial and an empty result array, which comes back when the request is cancelled, must
        // both do nothing.
        grid.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        grid.onRequestPermissionsResult(2, STORAGE, new int[0]);
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertFalse(new File(exportFolder, "wallpaper.png").exists());
    }

    @Test
    public void wallpaperRationaleAsksAgainOnlyOnItsPositiveButton() {
        // When a rationale is due, a dialog explains the request before any permission prompt
        // appears.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        choose(1, R.string.photo_context_menu_wallpaper);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the dialog without requesting the permission.
        assertNull(shadowOf(grid).getLastRequestedPermission());
        choose(1, R.string.photo_context_menu_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button goes on to request the permission, with request code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperNameTakenGetsANumber() throws Exception {
        // The permission is granted ahead of time, so choosing wallpaper exports at once with no
        // request.
        shadowOf(grid.getApplication()).grantPermissions(STORAGE);
        exportFolder.mkdirs();
        assertTrue(new File(exportFolder, "wallpaper.png").createNewFile());
        choose(1, R.string.photo_context_menu_wallpaper);
        // Because wallpaper.png already exists, the export takes the next free name,
        // wallpaper1.png, and leaves the existing file alone.
        assertArrayEquals(asset("green_circle.png"), Files.readAllBytes(new File(exportFolder, "wallpaper1.png").toPath()));
    }

    @Test
    public void wallpaperWithNoAppForTheChooserIsSetDirectlyAndToastedOnce() {
        shadowOf(grid.getApplication()).grantPermissions(STORAGE);
        // checkActivities makes startActivity throw when no app resolves the intent, which sends
        // the grid down its path that sets the wallpaper directly.
        shadowOf(grid.getApplication()).checkActivities(true);
        choose(1, R.string.photo_context_menu_wallpaper);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(grid)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(GREEN, wallpaper.getPixel(135, 240));
        // Two change broadcasts must still produce exactly one toast.
        for (int i = 0; i < 2; i++) {
            grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAUriThatReadsBackThePhoto() throws Exception {
        choose(2, R.string.photo_context_menu_share);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(grid.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent declares image/jpeg for the type.
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri is read back through the content resolver, so the bytes come from
        // FileAssetProvider.
        try (InputStream in = grid.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset("blue_triangle.png"), in.readAllBytes());
        }
        // A path stepping out with ../ to a missing asset must fail with FileNotFoundException
        // rather than return data.
        Uri missing = Uri.withAppendedPath(stream, "../none.png");
        assertThrows(FileNotFoundException.class, () -> grid.getContentResolver().openInputStream(missing));
    }

    /** Long-presses a grid cell and picks the item with that title from its context menu. */
    private void choose(int position, int title) {
        // The long press must be handled, which opens the cell's context menu as an AlertDialog
        // list.
        assertTrue(recycler.getChildAt(position).performLongClick());
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Items are matched by their title text, so the test does not depend on the order of
            // the menu.
            if (grid.getString(title).equals(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString())) {
                shadowOf(menu).performItemClick(i);
            }
        }
        // Runs whatever the chosen item posted to the main thread before the test goes on to check
        // the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads an asset's raw bytes from the gallery folder for byte-for-byte comparison with
     * exported or shared data.
     */
    private byte[] asset(String name) throws Exception {
        try (InputStream in = grid.getAssets().open("Gallery37780/gallery_0/" + name)) {
            return in.readAllBytes();
        }
    }
}
