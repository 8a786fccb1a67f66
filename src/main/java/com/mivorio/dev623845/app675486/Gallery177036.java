/*
 * Shows the app's bundled photos as a grid of thumbnails and lets the user open a photo, set it as
 * wallpaper or share it. onCreate sizes the thumbnails from the display and attaches a
 * ThumbnailAdapter, whose holders pass a tap to onThumbnailClick. A long press builds a context
 * menu whose group id picks the action and whose item id carries the adapter position, and
 * onContextItemSelected reads both. The wallpaper path may wait for the storage permission,
 * keeping the photo in pendingPhotoIndex until onRequestPermissionsResult. A direct wallpaper set
 * raises wallpaperSetPending, which the receiver registered in onCreate and unregistered in
 * onDestroy clears after showing a success toast.
 */
package com.mivorio.dev623845.app675486;

import android.Manifest.permission;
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
import android.support.v4.content.ContextCompat;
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

public class Gallery177036 extends MivorioActivity implements ThumbnailClickListener{

    /**
     * Holds the request code for the storage permission; it is set to 2 before the rationale
     * dialog, whose listener reads it later.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet known; onCreate fills it from IndexExtras only while it is still -1.
     */
    int currentIndex = -1;
    private int lastIndex = -1;
    /**
     * Raised just before a direct WallpaperManager.setStream call and lowered on IOException or by
     * WallpaperChangeReceiver, so the success toast belongs to a set started here.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Keeps the chosen photo across the asynchronous permission request, so
     * onRequestPermissionsResult can finish the wallpaper set.
     */
    private int pendingPhotoIndex;
    private final BroadcastReceiver wallpaperChangeReceiver= new WallpaperChangeReceiver();

    /**
     * Copies the asset into the public Pictures folder under "Abstract Wallpaper" with a free file
     * name, asks the media scanner to index it, and returns its file: URI. With isWallpaper the
     * base name becomes "wallpaper" and the asset's extension is kept, e.g.
     * "Gallery177036/gallery_1/sea.png" is saved as "wallpaper.png", or "wallpaper1.png" if that
     * exists; otherwise the asset's own name is used.
     */
    private Uri exportPhoto(int photoIndex, boolean isWallpaper) {

        String fromAssetPath = getPhotoPath(photoIndex);
        String file_name, file_extension, file_uri;

        if (fromAssetPath != "") {
            Uri assetUri = Uri.parse(fromAssetPath);
            if (assetUri != null) {
                File pictureFile = null;
                file_name = assetUri.getLastPathSegment();// get asset name from the path
                // The extension keeps its dot, e.g. ".png", so it can be appended straight to the
                // base name.
                file_extension = file_name.substring(file_name.lastIndexOf("."));
                if (isWallpaper) {
                    if (file_name != null && !"".equals(file_name)) {
                        file_extension = file_name.substring(file_name.lastIndexOf("."));
                        file_name = "wallpaper";
                    } else {
                        file_name = "wallpaper";
                        file_extension = ".jpg";
                    }

                } else {
                    if (file_name == null || "".equals(file_name)) {
                        file_name = "image";
                        file_extension = ".jpg";
                    }
                }

                File storageDir;
                // getExternalStoragePublicDirectory exists from API 8; older builds compose the
                // same Pictures path under the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Abstract Wallpaper");
                } else {
                    File sdCard = Environment.getExternalStorageDirectory();
                    storageDir = new File(sdCard.getPath() + File.separator + "Pictures" + File.separator + "Abstract Wallpaper");
                }
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                String path = storageDir.getAbsolutePath();
                if (path != null) {
                    file_uri = uniqueFileUri(path, file_name, file_extension);
                } else {
                    file_uri = null;
                }

                Uri toFileUri;
                if (file_uri != null) {
                    toFileUri = Uri.parse(file_uri);
                } else {
                    toFileUri = null;
                }

                if (toFileUri != null) {
                    pictureFile = new File(toFileUri.getPath());
                }
                if (pictureFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException that lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(fromAssetPath), pictureFile);
                        // The scan runs asynchronously, so findMediaStoreUri may not find the row
                        // yet and then inserts one itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, toFileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // No partial copy is left to be registered, and the user is told.
                        pictureFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // The URI is returned even when the copy threw, and then names no file. Null is
                // returned only when no target path could be built.
                return toFileUri;

            }
        }

        return null;

    }
    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI + "/42". With no row it inserts one
     * holding just the path, if the file exists, and returns the new URI; otherwise it returns
     * null. The cursor is closed on both branches.
     */
    private static Uri findMediaStoreUri(Context ctx, File imageFile) {

        final String absPath = imageFile.getAbsolutePath();

        Cursor c = ctx.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{absPath}, null);

        // moveToFirst is false when no row matches; if several rows share the path, the first is
        // used.
        if ((c != null) && (c.moveToFirst())) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (c != null) {
                c.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absPath);

                return ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            } else {
                return null;
            }
        }
    }
    /**
     * Probes names until one is free: with "wallpaper", ".jpg" and both wallpaper.jpg and
     * wallpaper1.jpg present, counter ends at 2 and the result names wallpaper2.jpg. Only
     * existence is checked; the file is not created here.
     */
    private static String uniqueFileUri(String directoryName, String filename, String extension) {
        int counter = 0;
        String uniqueName = filename + extension;
        File file = new File(directoryName, uniqueName);

        while (file.exists()){
            counter++;
            uniqueName = filename + counter + extension;
            file = new File(directoryName, uniqueName);
        }

        return "file://"+directoryName+ File.separator +uniqueName;
    }
    /**
     * Streams the asset into the target file in 8 KB chunks; any IOException is printed and
     * rethrown to the caller. Closing the output in the finally block also flushes the buffered
     * stream, so the file is complete only after that block has run.
     */
    private static void copyAssetToFile(AssetFileDescriptor from, File to) throws IOException {
        InputStream source = null;
        OutputStream output = null;
        final int ASSET_COPY_BUFFER = 8192;
        try {
            byte[] buffer = new byte[ASSET_COPY_BUFFER];

            source =  new BufferedInputStream(from.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(to));

            int bytesRead;
            while ((bytesRead = source.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally{
            try {

                if (source != null) {
                    source.close();
                }
                if (output != null) {
                    output.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }
    /**
     * Worked out once when the class loads; it gates the wallpaper menu entry and every wallpaper
     * path, and the static ThumbnailHolder reads it too.
     */
    private static boolean canSetWallpaper =  !DeviceFeatures.isWallpaperBlocked();
    /**
     * Also read by ThumbnailHolder to decide whether the share entry and the context menu appear.
     */
    private static boolean canShare = true;
    private static MivorioActivity.InterstitialPolicy interstitialPolicy = new MivorioActivity.InterstitialPolicy();
    /**
     * Maps a position to an asset path, e.g. entry "a.jpg" at index 0 gives
     * "Gallery177036/gallery_1/a.jpg", and a blank entry gives an empty string. The index must lie
     * within the photo_files array.
     */
    private String getPhotoPath(int index) {

        String assetName = "";
        Resources res = getResources();
        String[] photo_files = res.getStringArray(R.array.Gallery177036_photo_files);

        if (!photo_files[index].isEmpty()){
            assetName = "Gallery177036/gallery_1/" + photo_files[index];
        }
        return assetName;
    }
    /**
     * Before API 9, and when WallpaperPrompt is not required, the asset is streamed straight into
     * WallpaperManager; otherwise the photo goes through launchSetAsIntent so another app applies
     * it.
     */
    private void setWallpaper(int photoIndex) {
        if (canSetWallpaper){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperPrompt.isRequired()) {
                String assetPath = getPhotoPath(photoIndex);
                if (assetPath != ""){
                    try {
                        // Raised before setStream so the change broadcast that setStream causes
                        // finds it set.
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(is);
                        is.close();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetAsIntent(photoIndex);
            }
        }

    }
    /**
     * Exports a copy, looks up its MediaStore content URI and offers an ACTION_ATTACH_DATA
     * chooser, the system's "set as" flow, granting the chosen app read and write access to that
     * URI. When no app can take the chooser, it shows WallpaperPrompt if supported and otherwise
     * falls back to a direct setStream.
     */
    private void launchSetAsIntent(int photoIndex) {
        if (canSetWallpaper) {
            String assetPath = getPhotoPath(photoIndex);
            if (assetPath != ""){
                // canSetWallpaper is true inside this branch, so the copy is exported under the
                // "wallpaper" base name.
                Uri setFileUri = exportPhoto(photoIndex, canSetWallpaper);
                File setFile = new File(setFileUri.getPath());
                // A content URI is used because the grant flags below apply to content URIs handed
                // to other apps.
                Uri uri = findMediaStoreUri(this, setFile);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(
                            intent,
                            getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperPrompt.isSupported()) {
                            WallpaperPrompt.show(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    wallpaperSetPending = true;
                                    InputStream is = getResources().getAssets().open(assetPath);
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    wm.setStream(is);
                                    is.close();
                                }
                            } catch (IOException e) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e1) {
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * Opens the detail screen, loaded by class name, with the tapped position in "index_position".
     * CLEAR_TOP closes any activities above an existing instance of that screen in the task; if
     * the class cannot be found, the tap does nothing.
     */
    @Override
    public final void onThumbnailClick(int index) {
        try {
            Class<?> myClass = Class.forName("com.mivorio.dev623845.app675486.Gallery177036_Content");
            Intent contentIntent = new Intent(this,myClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", index);
            ActivityLauncher.start(this, contentIntent);

        } catch (ClassNotFoundException e0) {
        }

    }
    @Override
    protected final boolean isHomeActivity() {
        return false;
    }
    @Override
    public final String[] getActivityClasses() {
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected final String getScreenName() {
        return "Photo Index";
    }
    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Gallery177036_activity_title);
    }
    /**
     * The interstitial decision is left to the shared static policy under the "none" key.
     */
    @Override
    protected final boolean shouldShowInterstitial() {
        return interstitialPolicy.shouldShow(this, "none");
    }
    @Override
    protected final void setLayout() {
        setContentView(R.layout.photo_index_main);
    }
    /**
     * Also fills the content banner slot that onCreate loads.
     */
    @Override
    public final void loadAds() {
        super.loadAds();
        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
    /**
     * Decodes the menu built in onCreateContextMenu: the group id picks the action (1 wallpaper, 3
     * share, 2 none) and the item id is the adapter position. An item id of -1, RecyclerView's
     * NO_POSITION, carries no photo and goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);

        } else{
            switch(item.getGroupId()){
                case 2:
                    break;
                case 1:
                    if (canSetWallpaper){
                        // Both values are stored before asking, because the result arrives later
                        // in onRequestPermissionsResult, which reads pendingPhotoIndex.
                        permissionRequestCode = 2;
                        pendingPhotoIndex = itemId;
                        int permissionCheck = ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // Both buttons share one listener, and only BUTTON_POSITIVE goes on to
                            // request the permission; Cancel ends the flow without setting a
                            // wallpaper.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                                final String dialogMessage =  getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (i == DialogInterface.BUTTON_POSITIVE){
                                            ActivityCompat.requestPermissions(Gallery177036.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(dialogMessage)
                                        .setPositiveButton(android.R.string.ok, positiveListener)
                                        .setNegativeButton(android.R.string.cancel, positiveListener)
                                        .create()
                                        .show();


                            } else {
                                // Uses the same request code 2 that onRequestPermissionsResult
                                // handles.
                                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                            // The menu event counts as handled while the permission is pending;
                            // the wallpaper is set from the permission result.
                            return true;
                        } else {
                            setWallpaper(pendingPhotoIndex);
                            return true;
                        }

                    }
                    // Reached when wallpapers are blocked; the method then returns true below.
                    break;
                case 3:
                    // Shares through the app's asset content provider: the URI is the provider
                    // base plus the asset path, e.g.
                    // ".../FileAssetProvider/Gallery177036/gallery_1/a.jpg", sent as image/jpeg
                    // inside a chooser. A blank photo entry leaves shareIntent null and nothing
                    // starts.
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare){
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getPhotoPath(itemId);
                            if (assetPath !=""){
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623845.app675486.provider.FileAssetProvider/".concat(String.valueOf(assetPath))));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null){
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }


    }
    /**
     * Both are computed in onCreate and passed on to the adapter and the grid layout manager.
     */
    int thumbnailSize = 0;
    int columnCount = 0;
    /**
     * 1 selects a grid with padding and 0 a plain list; any other value also gives a list.
     */
    private int layoutType = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // listen for wallpaper changes
        IntentFilter wallpaperChangeIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before anything else so a change caused from this screen is seen; onDestroy
        // unregisters it.
        this.registerReceiver(wallpaperChangeReceiver, wallpaperChangeIntentFilter);

        if (this.currentIndex == -1){
            this.currentIndex = IndexExtras.getIndex(this);
        }
        initLayout();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null){

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // A thumbnail starts at a third of the shorter side, and the column count is rounded
            // up so the columns fill the width. On 1080x1920: min(360, 640) = 360, 3 columns, size
            // 360. On 1000x1800: 333, 1000/333 = 3 but 3.003 > 3, so 4 columns and the size
            // shrinks to 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/thumbnailSize;
            if (columnCount < (double) display.getWidth()/thumbnailSize){
                columnCount++;
            }
            // Integer division may leave a few pixels unused, e.g. 1001/4 = 250 leaves 1.
            thumbnailSize = display.getWidth()/columnCount;
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case (0):

                    layoutManager = new LinearLayoutManager(this);
                    break;
                case (1):
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default: layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);
            // Grid cells get a 4-unit padding decoration; the list layout gets none.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new PaddingItemDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);

        }

        AdHelper.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering balances the registration in onCreate; leaving it registered would leak
        // the receiver past the activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Only code 2, the storage permission, is handled here; a grant resumes the wallpaper set for
     * pendingPhotoIndex, and a denial or cancellation ends the flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setWallpaper(pendingPhotoIndex);
                }
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Inner class so it can read and lower the activity's wallpaperSetPending; wallpaper changes
     * made while the flag is down show nothing.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending){
                Toast.makeText(context,R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Binds one thumbnail per entry of the photo index files array. The same position is used by
     * the activity to index Gallery177036_photo_files, so the two arrays are read in step.
     */
    public static final  class ThumbnailAdapter extends RecyclerView.Adapter <ThumbnailAdapter.ThumbnailHolder> {

        private final LayoutInflater inflater;
        private ThumbnailClickListener clickListener;
        private ThumbnailCache imageLoader = null;
        Resources resources;
        String[] photoFiles;
        int photoIndexResId = R.array.Gallery177036_photo_index_files;
        private int thumbnailSize;

        public ThumbnailAdapter(Context context, int thumbnailSize, ThumbnailClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        /**
         * Inflates with the parent's context and attachToRoot false, since RecyclerView attaches
         * the view itself; each holder gets the square size and the click listener.
         */
        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int i) {
            Context ctx = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(ctx);
            View itemView = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView, thumbnailSize, clickListener);
        }

        /**
         * Static nested class, so it reads the outer class's static canSetWallpaper and canShare
         * flags directly.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ThumbnailClickListener listener;

            public ThumbnailHolder(View v, int thumbSize, ThumbnailClickListener listener) {
                super(v);
                this.listener = listener;
                v.setOnClickListener(this);
                // The context menu listener is attached only when at least one action exists, so a
                // long press never opens an empty menu.
                if (canSetWallpaper || canShare){
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null){
                    // Forces each thumbnail to a thumbSize by thumbSize square, matching the
                    // column width the activity computed.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }

            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the holder is rebinding;
                    // the value is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onThumbnailClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // add(groupId, itemId, order, title): the group picks the action and the item
                    // id carries the position, which onContextItemSelected splits apart again.
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }

        /**
         * Tags the view with the asset path before loading; when the cache hands back a drawable
         * at once, it is shown and the tag cleared, and otherwise the load listener gets the path
         * and the view.
         */
        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int i) {
            if ((holder != null) && (holder.thumbnail != null)){
                String assetPath = "Gallery177036/gallery_1/" + photoFiles[i];
                ThumbnailLoadListener thumbnailLoadListener = new ThumbnailLoadListener(holder.thumbnail, assetPath);
                holder.thumbnail.setTag(assetPath);
                BitmapDrawable thumbnailImage = this.imageLoader.loadDrawable(assetPath, thumbnailLoadListener);
                if (thumbnailImage != null) {
                    holder.thumbnail.setImageDrawable(thumbnailImage);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * The count comes from the thumbnail array, so it sets how many positions can reach the
         * activity's photo array.
         */
        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

    }
}
