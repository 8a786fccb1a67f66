/*
 * Checks the photo detail pager as a user reaches it from the index. The setup clicks the index's
 * third thumbnail, builds the pager from the intent that click started, and keeps the controller
 * so tests can recreate, pause and resume the pager. Each test reads page views straight from the
 * adapter's fragments, drives actions through menu clicks and long-press menus, and checks the
 * results through files, started intents and view state. Background image loading and page
 * settling are polled with ScreenDriver.waitFor.
 */
package com.mivorio.dev623845.app675486;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static com.mivorio.dev623845.app675486.ScreenDriver.PHOTOS;
import static com.mivorio.dev623845.app675486.ScreenDriver.asset;
import static com.mivorio.dev623845.app675486.ScreenDriver.assetColour;
import static com.mivorio.dev623845.app675486.ScreenDriver.chosen;
import static com.mivorio.dev623845.app675486.ScreenDriver.longPressChoose;
import static com.mivorio.dev623845.app675486.ScreenDriver.read;
import static com.mivorio.dev623845.app675486.ScreenDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes decoded bitmaps carry real pixels, which the pixel comparison in the
 * first test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPagerTest {

    private Application app;
    /**
     * Kept so the last two tests can click the index's own home item and check its banner slot.
     */
    private Gallery177036 index;
    /**
     * Kept because recreation and pause/resume must go through the same controller that built the
     * pager.
     */
    private ActivityController<Gallery177036_Content> controller;
    private Gallery177036_Content pager;

    /** Opens the pager as a tap on the index's third thumbnail does. */
    @Before
    public void openThirdPhoto() {
        app = RuntimeEnvironment.getApplication();
        index = Robolectric.buildActivity(Gallery177036.class).setup().get();
        // Child 2 is the third laid-out thumbnail, which is why every test expects current item 2.
        index.<android.support.v7.widget.RecyclerView>findViewById(R.id.recycler).getChildAt(2).performClick();
        // Building from the started intent means the pager gets exactly the extras that the index
        // puts in.
        controller = Robolectric.buildActivity(Gallery177036_Content.class, shadowOf(index).getNextStartedActivity()).setup();
        pager = controller.get();
        // This must be in place before any test's wallpaper action, which inserts into MediaStore.
        ScreenDriver.useLegacyMediaStore();
    }

    private View page(int position) {
        // Only positions whose fragment the adapter still holds with a view work here; page 0 is
        // reached only after the pager moves there.
        return pager.pagerAdapter.fragments.get(position).get().getView();
    }

    private int captionVisibility(int position) {
        // Title and caption must share one visibility, so a single toggle hides or shows both; the
        // caption's value is returned.
        assertEquals(page(position).findViewById(R.id.title).getVisibility(), page(position).findViewById(R.id.caption).getVisibility());
        return page(position).findViewById(R.id.caption).getVisibility();
    }

    @Test
    public void opensThePhotoItWasGivenAndSwipesToTheNext() throws Exception {
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals("Blue", ((TextView) page(2).findViewById(R.id.title)).getText().toString());
        assertEquals("A plain blue field", ((TextView) page(2).findViewById(R.id.caption)).getText().toString());
        ImageView photo = page(2).findViewById(R.id.photo);
        // The image loads in the background, so the drawable changes type only after some
        // main-looper turns.
        waitFor(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap shown = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        // Both sides are decoded on this machine, so JPEG decoder differences cancel out.
        assertEquals(assetColour(PHOTOS + "photo3.jpg"), shown.getPixel(5, 5));
        assertEquals(R.style.DetailOverrides_PinnedWithBackgroundImage, pager.getThemeResId());

        pager.viewPager.beginFakeDrag();
        // Dragging left by 70% of the width passes the halfway point, so the pager settles on the
        // next page; on a 480-px pager that is -336 px.
        pager.viewPager.fakeDragBy(-pager.viewPager.getWidth() * 0.7f);
        pager.viewPager.endFakeDrag();
        // Settling is animated, so the new current item appears only after polling.
        waitFor(() -> pager.viewPager.getCurrentItem() == 3);
        assertEquals("Yellow", ((TextView) page(3).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void captionsTurnOffAndOnForEveryLivePageAndSurviveRecreation() {
        shadowOf(pager).clickMenuItem(R.id.captions);
        // Pages 1 to 3 are the ones alive around current item 2.
        for (int position = 1; position <= 3; position++) {
            assertEquals(View.GONE, captionVisibility(position));
        }
        shadowOf(pager).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(1));
        assertEquals(View.VISIBLE, captionVisibility(2));

        // Three clicks leave captions off, so recreation must carry that state over.
        shadowOf(pager).clickMenuItem(R.id.captions);
        pager = controller.recreate().get();
        // Idling lets restored fragments attach their views before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals(View.GONE, captionVisibility(2));
        // Page 0 is created after recreation, so it shows that newly made pages also pick up the
        // off state.
        pager.viewPager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, captionVisibility(0));
    }

    @Test
    public void setAsWallpaperFromTheMenuAndFromTheLongPressCopiesTheShownPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "Abstract Wallpaper");
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        // The first save is named wallpaper.jpg.
        assertArrayEquals(asset(PHOTOS + "photo3.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(pager).getNextStartedActivity()).getAction());

        longPressChoose(page(2).findViewById(R.id.photo), "Set as wallpaper");
        // The second save gets wallpaper1.jpg rather than overwriting the first.
        assertArrayEquals(asset(PHOTOS + "photo3.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(pager).getNextStartedActivity()).getAction());
    }

    @Test
    public void shareFromTheActionBarAndFromTheLongPressSendsAPrivateCopy() throws Exception {
        shadowOf(pager).clickMenuItem(R.id.share);
        // Both chooser intents are queued first; getNextStartedActivity then hands them back in
        // order.
        longPressChoose(page(2).findViewById(R.id.photo), "Share");
        for (int i = 0; i < 2; i++) {
            Intent send = chosen(shadowOf(pager).getNextStartedActivity());
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Without the read grant, the receiving app could not open the content URI.
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.mivorio.dev623845.app675486.provider", stream.getAuthority());
            assertArrayEquals(asset(PHOTOS + "photo3.jpg"), read(stream));
        }

        // With a plain file in place of the files folder the copy fails: no chooser, no crash.
        File files = pager.getFilesDir();
        // The two shares left their copies here, and the folder must be empty before delete
        // succeeds.
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // A plain file with the folder's name makes writing the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(pager).clickMenuItem(R.id.share);
        // Null means nothing was started, so the failure was handled without a chooser.
        assertEquals(null, shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void upGoesBackToTheIndexAndClosesTheIndex() {
        shadowOf(pager).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(pager).getNextStartedActivity();
        assertEquals(Gallery177036.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        shadowOf(index).clickMenuItem(android.R.id.home);
        assertTrue(index.isFinishing());
    }

    @Test
    public void eachScreenGetsOneBannerAlsoAfterResume() {
        // Only the pager is paused and resumed. The stub banner loader skips a slot that already
        // has a child, so the count stays 1 even if resume loads again; a count of 0 would mean no
        // load ran.
        controller.pause().resume();
        for (MivorioActivity screen : new MivorioActivity[]{index, pager}) {
            LinearLayout slot = screen.findViewById(R.id.contentAdLayout);
            assertEquals(1, slot.getChildCount());
            assertEquals("Ad", ((TextView) slot.getChildAt(0)).getText().toString());
        }
    }
}
