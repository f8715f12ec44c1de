/*
 * Shows a grid of photo thumbnails taken from the app's assets and lets the user open one, share
 * it, or set it as the wallpaper. onCreate sizes square grid cells from the display and attaches
 * PhotoAdapter. Its ThumbnailHolder sends taps to onPhotoSelected and builds a context menu whose
 * group ids route the choice in onContextItemSelected. Setting a wallpaper first needs storage
 * write permission, then either streams the asset straight into WallpaperManager or exports it to
 * Pictures, resolves a MediaStore URI and offers a chooser. The awaitingWallpaperResult flag is
 * shared with WallpaperReceiver, so the success toast appears only while a write from this
 * activity is pending.
 */
package com.garvevik.houndstooth;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements PhotoClickListener so the adapter's holders can report taps back to the activity that
 * owns the grid.
 */
public class Gallery37780 extends AndromoActivity implements PhotoClickListener {

    /**
     * Static so ThumbnailHolder can read it when building context menus; it is fixed at class load
     * from DeviceCheck and gates the wallpaper menu item and both wallpaper paths.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isWallpaperUnsupported();
    /**
     * Gates the share menu item and the share branch of onContextItemSelected.
     */
    private static boolean shareEnabled = true;
    PhotoAdapter adapter;
    /**
     * Set to 2 before storage permission is requested; onRequestPermissionsResult acts only on
     * code 2.
     */
    int permissionRequestCode;
    /**
     * Photo position kept across the asynchronous permission request, so the grant callback knows
     * which photo to set.
     */
    private int pendingPhotoIndex;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeIdProvider once.
     */
    int themeId = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int lastIndex = -1;
    /**
     * True from the moment a wallpaper is written directly until WallpaperReceiver sees the change
     * or the write fails.
     */
    private boolean awaitingWallpaperResult = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the pair must stay balanced, since
     * unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private static AndromoActivity.NavigationHelper parentNavigation = new AndromoActivity.NavigationHelper();
    /**
     * Both values are computed in onCreate from the display; columnWidth becomes the side length
     * of each square thumbnail.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
     */
    private int layoutMode = 1;

    private Uri exportPhotoToPictures(int index, boolean isWallpaper) {
        String assetPath = getPhotoPath(index);
        Uri uri = null;
        if ((assetPath != "") &&
                ((uri = Uri.parse(assetPath)) != null)) {
            String filename = uri.getLastPathSegment();
            String extension = filename.substring(filename.lastIndexOf("."));
            if (isWallpaper) {
                if ((filename == null) || ("".equals(filename))) {
                    filename = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }
            } else {
                if ((filename == null) || ("".equals(filename))) {
                    filename = "image";
                    extension = ".jpg";
                }
            }
            File outputPath = null;
            // API 8 and later use the platform's public Pictures directory; older releases build
            // the same Pictures path under external storage by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Houndstooth Wallpapers");
            } else {
                outputPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                        File.separator + "Houndstooth Wallpapers");
            }
            // If the folder cannot be created, opening the output file below throws IOException
            // and the method returns null.
            if (!outputPath.exists()) {
                outputPath.mkdirs();
            }
            String filepath = outputPath.getAbsolutePath();
            String outputUri = null;
            if (filepath != null) {
                // Picks a name that does not collide with an existing file, so earlier exports are
                // never overwritten.
                outputUri = buildUniqueFileUri(filepath, filename, extension);
            }
            // Cleared so the method returns null unless the photo was copied to a destination below.
            uri = null;
            File outputFile = null;
            if (outputUri != null) {
                uri = Uri.parse(outputUri);
                if (uri != null) {
                    outputFile = new File(uri.getPath());
                }
            }
            if (outputFile != null) {
                try {
                    // openFd works only for assets stored uncompressed in the APK; any IOException
                    // here, including that one, makes the method return null.
                    AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                    copyAssetToFile(assetFd, outputFile);
                    // Asks the media scanner to index the new file so it shows up in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (IOException e) {
                    e.printStackTrace();
                    uri = null;
                }
            }
        }
        return uri;
    }

    /**
     * Maps a file on disk to a MediaStore content URI. It looks for an image row whose DATA column
     * equals the absolute path and appends that row's _ID; otherwise it inserts a new row if the
     * file exists. It returns null when neither happens, and the insert covers a file the scanner
     * has not indexed yet.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri uri = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed on both branches, including when no row matched.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private static String buildUniqueFileUri(String path, String filename, String extension) {
        File file;
        String candidate = filename + extension;
        int index = 0;
        file = new File(path, candidate);
        while (file.exists()) {
            candidate = filename + (++index) + extension;
            file = new File(path, candidate);
        }
        return "file://" + path + File.separator + candidate;
    }

    /**
     * Streams the asset through an 8 KB buffer into outputFile, overwriting any content. Errors
     * are logged and rethrown so the caller can report failure, and both streams are closed in
     * finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor fdSource, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(fdSource.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int b;
            // read returns how many bytes it filled, so only that many are written from the last,
            // partial chunk.
            while ((b = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to an asset path under Gallery37780/gallery_0 using the full-size file list.
     * That list must line up index for index with the thumbnail list PhotoAdapter shows. An empty
     * entry yields an empty path, which callers treat as no photo, and an index outside the array
     * throws.
     */
    private String getPhotoPath(int index) {
        String[] photos = getResources().getStringArray(R.array.Gallery37780_photo_files);
        if (photos[index] != "") {
            return "Gallery37780" + "/" + "gallery_0" + "/" + photos[index];
        } else {
            return "";
        }
    }

    /**
     * Before Gingerbread, unless WallpaperSupport asks for the chooser, the asset is streamed
     * straight into WallpaperManager; every other case goes through launchWallpaperChooser.
     * Nothing happens when wallpaper support is off.
     */
    private void setPhotoAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.useChooser()) {
                String path = getPhotoPath(index);
                if (path != "") {
                    try {
                        // Set before writing so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows produces the success toast.
                        awaitingWallpaperResult = true;
                        InputStream photoStream = this.getResources().getAssets().open(path);
                        try {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(photoStream);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            photoStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                launchWallpaperChooser(index);
            }
        }
    }

    /**
     * The chooser needs a content URI that other apps can read. The asset is therefore exported to
     * storage first and then resolved through MediaStore. If the export fails, a failure toast is
     * shown; if no media URI is found, nothing happens.
     */
    private void launchWallpaperChooser(int index) {
        if (wallpaperEnabled) {
            String path = getPhotoPath(index);
            if (path != "") {
                // wallpaperEnabled is true inside this branch, so the export always uses the
                // wallpaper file name.
                Uri outputUri = exportPhotoToPictures(index, wallpaperEnabled);
                if (outputUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File outputFile = new File(outputUri.getPath());
                Uri mediaUri = findOrInsertMediaUri(this, outputFile);
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the receiving app open the media URI through the granted URI
                    // permissions.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // When no app handles ATTACH_DATA, WallpaperSupport's fallback is used if
                        // it has one; otherwise the asset is written directly, as in
                        // setPhotoAsWallpaper.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        awaitingWallpaperResult = true;
                                        InputStream photoStream = this.getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            manager.setStream(photoStream);
                                        } finally {
                                            photoStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        awaitingWallpaperResult = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // wallpaper could not be set; nothing else to try
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the detail activity by name, so a missing class just makes the tap do nothing. The
     * index_position extra tells it which photo to show, and CLEAR_TOP removes activities stacked
     * above an existing instance.
     */
    @Override
    public final void onPhotoSelected(int index) {
        Class<?> detailActivity = null;
        Intent intent = null;
        try {
            detailActivity = Class.forName("com.garvevik.houndstooth.Gallery37780_Content");
            intent = new Intent(this, detailActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // detail activity is not part of this build
        }
    }

    /**
     * Supplies the title used for analytics; the wallpaper paths call it and do not use the
     * result.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery37780_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from a string array resource.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared static helper with the "material" style.
     */
    protected boolean isParentReachable() {
        return parentNavigation.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids come from ThumbnailHolder.onCreateContextMenu: 1 is set-as-wallpaper and 3 is
     * share, while the item id carries the adapter position. Handled groups return true; other
     * groups and invalid positions go to the base class.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // NO_POSITION is -1, which getAdapterPosition reports when the holder had no valid
        // position as the menu was built.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Code 2 ties this request to the check in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        pendingPhotoIndex = position;
                        boolean writePermissionGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                        if (!writePermissionGranted) {
                            // After an earlier denial, the rationale dialog comes first and only
                            // OK starts the request; Cancel closes it without asking.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String dialogText = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery37780.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            }
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(dialogText).setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set at once
                            // without a callback.
                            setPhotoAsWallpaper(pendingPhotoIndex);
                        }
                        return true;
                    }
                    // Reached only when wallpaper support is off; the event is still consumed by
                    // the final return true.
                    break;
                // Group 2 is never added by the context menu, so this case only consumes the
                // event.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent resultIntent = null;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is fixed as JPEG whatever the asset's extension.
                        intent.setType("image/jpeg");
                        String path = getPhotoPath(position);
                        if (path != "") {
                            // The URI is the FileAssetProvider authority followed by the asset
                            // path; no file is exported for sharing.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.garvevik.houndstooth.provider.FileAssetProvider/" + path));
                            resultIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                        if (resultIntent != null) {
                            startActivity(resultIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (themeId == -1) {
            themeId = ThemeIdProvider.getId(this);
        }
        setToolbarTitle(R.string.Gallery37780_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Cell size is a third of the shorter display side; the column count is then rounded
            // up to fill the width, and the width is split evenly again. For 1000x1500: min(333,
            // 500) is 333, 1000/333 is 3, and 3 < 3.003 gives 4 columns of 1000/4 = 250 px. For
            // 1080x1920 it stays at 3 columns of 360.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = (display.getWidth() / columnWidth);
            if (spanCount < (double) display.getWidth() / columnWidth) {
                spanCount++;
            }
            columnWidth = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // columnWidth is passed on as the square thumbnail side.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // Spacing decoration is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Ads are loaded in onCreate and again when the base class triggers a delayed load.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Handles only request code 2 from the wallpaper flow. Only the first result is checked,
     * because a single permission was requested, and a denial does nothing.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // pendingPhotoIndex was set before the request, so the grant completes the original
            // menu choice.
            setPhotoAsWallpaper(pendingPhotoIndex);
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds thumbnail assets listed in the index-files array to square cells. Its item count is
     * that array's length, so positions double as indexes into the full-size list read by
     * getPhotoPath.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        Resources resources;
        String[] photoFiles;
        int photoFilesResId = R.array.Gallery37780_photo_index_files;
        private final LayoutInflater inflater;
        private PhotoClickListener listener;
        private BitmapCache imageCache = null;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        public final int getItemCount() {
            return this.photoFiles.length;
        }

        /**
         * The view's tag is set to the asset key before the cache lookup and cleared only when a
         * drawable comes back at once. Otherwise the tag keeps recording which key the recycled
         * view is waiting for while the load task runs.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder viewHolder = (ThumbnailHolder) holder;
            if ((viewHolder != null) && (viewHolder.thumbnail != null)) {
                String folder = "Gallery37780" + "/" + "gallery_0" + "/";
                String assetName = photoFiles[position];
                String imageKey = folder + assetName;
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(viewHolder.thumbnail, imageKey);
                viewHolder.thumbnail.setTag(imageKey);
                BitmapDrawable d = imageCache.getDrawable(imageKey, loadTask);
                if (d != null) {
                    viewHolder.thumbnail.setImageDrawable(d);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, because RecyclerView attaches item
            // views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return (new ThumbnailHolder(view, thumbnailSize, listener));
        }

        /**
         * Owns one grid cell: it forwards taps to the listener and builds the wallpaper and share
         * context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View itemView, int thumbnailSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // Without either feature, no long-press menu is registered for the cell.
                if (Gallery37780.wallpaperEnabled || Gallery37780.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square cell with thumbnailSize on both sides, using the column width
                    // computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize));
                }
            }

            public final void onClick(View view) {
                if (listener != null) {
                    // The position is read at click time, not bind time, so it reflects later
                    // adapter changes.
                    int position = getAdapterPosition();
                    listener.onPhotoSelected(position);
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery37780.wallpaperEnabled) {
                    // The item id is the adapter position, which onContextItemSelected reads back
                    // with getItemId; the group id, 1 or 3, picks the action.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery37780.shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner class so it can read and clear the activity's awaitingWallpaperResult. The toast
     * appears at most once per direct write, and wallpaper changes that arrive while the flag is
     * clear are ignored.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }
}
