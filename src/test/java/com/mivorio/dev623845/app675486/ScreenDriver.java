/*
 * Static helpers that the pager tests use to act like a user and to read results back. They
 * long-press a view and pick a context-menu entry, poll a condition while running the main looper,
 * unwrap chooser intents, and read bytes or a pixel colour from app assets and content URIs.
 * useLegacyMediaStore swaps out Robolectric's media provider.
 */
package com.mivorio.dev623845.app675486;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens, and what a test reads back. */
final class ScreenDriver {

    /**
     * Ends with a slash so file names can be appended directly.
     */
    static final String PHOTOS = "Gallery177036/gallery_1/";

    private ScreenDriver() {
    }

    /**
     * The app targets SDK 28, where MediaStore takes a path (_data) from an app with storage
     * access. Robolectric's fake media provider refuses that as a newer one does, so its plain
     * content resolver, which records each insert, stands in for MediaStore.
     */
    static void useLegacyMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /** Long-presses the view and picks the entry of its context menu with that label. */
    static void longPressChoose(View view, String label) {
        assertTrue(view.performLongClick());
        // Assumes the long press showed its menu as a list AlertDialog, the latest dialog shown.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by their toString text, so the label must match exactly.
            if (label.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
                // Runs the work the item posted before the caller checks its effects.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Lets the main thread run until the condition holds (background work may take a moment). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 tries 20 ms apart, about 4 s. Sleeping gives background threads time to
        // work, and idling delivers what they post to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Tests the condition once more, so a wait that runs out fails here.
        assertTrue(condition.getAsBoolean());
    }

    /** The intent that the chooser wraps, checking that it is a chooser. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Gives the wrapped intent, or null if the chooser carries none.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static byte[] asset(String path) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** The colour of the asset's pixel (5, 5), as this machine decodes it. */
    static int assetColour(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Pixel (5, 5) is the same point the test reads from the shown bitmap.
            return BitmapFactory.decodeStream(in).getPixel(5, 5);
        }
    }

    static byte[] read(Uri uri) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Going through the content resolver lets content URIs served by the app's provider be
        // opened.
        return read(context.getContentResolver().openInputStream(uri));
    }

    static byte[] read(InputStream in) throws IOException {
        // Closes the stream it was given, so callers hand over ownership.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1; an empty stream gives an empty array.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
