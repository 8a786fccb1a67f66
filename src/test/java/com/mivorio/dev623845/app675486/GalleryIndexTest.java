/*
 * Drives the launcher screen of Gallery177036 under Robolectric, starting it fresh from the
 * manifest's launch intent before each test and working through the grid's children by position.
 * The tests cover the thumbnail count and title, thumbnail decoding and caching, and tapping into
 * the photo screen. They also cover the Set as wallpaper flow with its storage permission, its
 * rationale dialog and its WallpaperManager outcome, and sharing through FileAssetProvider.
 * Long-press menu choices and asset reads go through ScreenDriver's static helpers.
 */
package com.mivorio.dev623845.app675486;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.mivorio.dev623845.app675486.ScreenDriver.PHOTOS;
import static com.mivorio.dev623845.app675486.ScreenDriver.asset;
import static com.mivorio.dev623845.app675486.ScreenDriver.assetColour;
import static com.mivorio.dev623845.app675486.ScreenDriver.chosen;
import static com.mivorio.dev623845.app675486.ScreenDriver.longPressChoose;
import static com.mivorio.dev623845.app675486.ScreenDriver.read;
import static com.mivorio.dev623845.app675486.ScreenDriver.useLegacyMediaStore;
import static com.mivorio.dev623845.app675486.ScreenDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryIndexTest {

    /**
     * The one permission the wallpaper flow asks for, requested with code 2 in these tests.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private Gallery177036 index;
    private RecyclerView grid;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails at once if the manifest's launcher is not a Gallery177036.
        index = (Gallery177036) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Gallery177036.class), launch)
                .setup().get();
        // All four entries are laid out as children, so a child can be addressed by its position.
        grid = index.findViewById(R.id.recycler);
        useLegacyMediaStore();
    }

    private ImageView thumbnail(int position) {
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /**
     * The place where the wallpaper flow writes its copies, under the public Pictures directory.
     */
    private static File wallpaperCopy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Abstract Wallpaper/" + name);
    }

    @Test
    public void launcherOpensTheIndexWithOneThumbnailPerEntry() {
        // The array of asset file names drives the grid; later tests rely on positions 0, 1 and 2
        // holding photo1.jpg, photo2.png and photo3.jpg.
        int entries = app.getResources().getStringArray(R.array.Gallery177036_photo_index_files).length;
        assertEquals(4, entries);
        assertEquals(entries, grid.getAdapter().getItemCount());
        // Every item is bound to a laid-out child, not just counted by the adapter.
        assertEquals(entries, grid.getChildCount());
        assertEquals("Photo Gallery", index.getTitle().toString());
    }

    @Test
    public void thumbnailsShowTheirAssetAndComeFromTheCacheAfterwards() throws Exception {
        // Thumbnails decode on a background thread and arrive by a main-thread post, so the test
        // waits for the first and the last child before reading any.
        waitFor(() -> thumbnail(3).getDrawable() != null && thumbnail(0).getDrawable() != null);
        String[] files = app.getResources().getStringArray(R.array.Gallery177036_photo_index_files);
        for (int i = 0; i < files.length; i++) {
            BitmapDrawable shown = (BitmapDrawable) thumbnail(i).getDrawable();
            // The pixel at (5,5) must match assetColour for the same file, so each child shows its
            // own asset and not a neighbour's.
            assertEquals(assetColour(PHOTOS + files[i]), shown.getBitmap().getPixel(5, 5));
            // A null tag shows the listener accepted the drawable and cleared the tag.
            assertNull(thumbnail(i).getTag());
        }
        String path = PHOTOS + "photo2.png";
        ImageView other = new ImageView(index);
        other.setTag(PHOTOS + "photo3.jpg");
        // A cache hit returns the drawable at once and queues nothing, so the listener on other is
        // never invoked.
        BitmapDrawable cached = ThumbnailCache.getInstance(index).loadDrawable(path, new ThumbnailLoadListener(other, path));
        // The same instance, not just equal pixels: the grid's drawable is the one that was put in
        // the cache.
        assertSame(thumbnail(1).getDrawable(), cached);
        // a view that has moved on to another asset keeps it
        new ThumbnailLoadListener(other, path).onLoad(cached);
        // The tag names photo3.jpg, not photo2.png, so onLoad leaves both the image and the tag
        // untouched.
        assertNull(other.getDrawable());
        assertEquals(PHOTOS + "photo3.jpg", other.getTag());
    }

    @Test
    public void tapOpensThePhotoAtThatPosition() {
        grid.getChildAt(2).performClick();
        // The start is already recorded when performClick returns.
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery177036_Content.class.getName(), started.getComponent().getClassName());
        // The same index_position key that IndexExtras reads, carrying 2.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesTheAssetAndOffersSetAs() throws Exception {
        // Child 0 holds photo1.jpg, the asset the copy is compared with later.
        longPressChoose(grid.getChildAt(0), "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        // Without the permission the long press only requests it, with code 2.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // Cleared so the denied answer below is checked against an empty list of started
        // activities.
        shadowOf(index).clearNextStartedActivities();

        // A denial starts nothing and writes no file.
        index.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());

        index.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(PHOTOS + "photo1.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
        Intent attach = chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
        // This first run inserts a MediaStore row whose DATA column is the copy's absolute path.
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(wallpaperCopy("wallpaper.jpg").getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // with the permission held, the next copy goes straight on under the next free name, and a
        // row that MediaStore already has is used
        shadowOf(app).grantPermissions(WRITE);
        // The fake cursor reports a row whose first column holds 7, so the id read back is 7 and
        // the data URI ends in /7.
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });
        // No request this time because the permission is held, and wallpaper.jpg already exists,
        // so the copy becomes wallpaper1.jpg.
        longPressChoose(grid.getChildAt(0), "Set as wallpaper");
        assertTrue(wallpaperCopy("wallpaper1.jpg").exists());
        assertEquals(Uri.parse("content://media/external/images/media/7"), chosen(shadowOf(index).getNextStartedActivity()).getData());
    }

    @Test
    public void onlyThePositiveButtonOfTheRationaleRequestsStorage() {
        // Forces the rationale path, so the long press shows an AlertDialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        longPressChoose(grid.getChildAt(1), "Set as wallpaper");
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without requesting anything.
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so that work posted by the click has run before the check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(index).getLastRequestedPermission());

        // A second long press shows a fresh dialog, and its positive button leads to the request
        // with code 2.
        longPressChoose(grid.getChildAt(1), "Set as wallpaper");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsAppTheAssetIsWrittenToTheWallpaper() throws Exception {
        // Granted up front, so the flow skips the request.
        shadowOf(app).grantPermissions(WRITE);
        // With activity checking on, startActivity throws for an intent that nothing resolves; the
        // test expects the asset to reach WallpaperManager instead.
        shadowOf(app).checkActivities(true);
        longPressChoose(grid.getChildAt(2), "Set as wallpaper");
        // Child 2 is photo3.jpg, so the system wallpaper's pixel at (5,5) must match its colour.
        assertEquals(assetColour(PHOTOS + "photo3.jpg"),
                shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));

        // The toast follows from this broadcast, which is delivered once the main looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheAssetThroughFileAssetProvider() throws Exception {
        // No permission is granted first, and the share chooser for child 1 is started straight
        // away.
        longPressChoose(grid.getChildAt(1), "Share");
        Intent send = chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the provider's class name and its path is the asset path,
        // which FileAssetProvider turns back into the asset.
        assertEquals("content://com.mivorio.dev623845.app675486.provider.FileAssetProvider/Gallery177036/gallery_1/photo2.png",
                stream.toString());
        // Reading the URI through the resolver yields the asset's exact bytes.
        assertArrayEquals(asset(PHOTOS + "photo2.png"), read(stream));
        // The MIME type comes from FileAssetProvider.getType, guessed from the .png extension.
        assertEquals("image/png", app.getContentResolver().getType(stream));
    }
}
