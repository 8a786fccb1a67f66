/*
 * NATIVE graphics mode makes Robolectric render real pixels, so drawing the decor view into an
 * ARGB_8888 bitmap gives a true picture of the screen. The launcher class is found by name from
 * the launch intent and built through setup(), and allLoaded is the readiness condition. The
 * printed summary reads the title, the child and item counts and the grid's span count.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host's part. Starts the launcher activity that the manifest names, waits
 * for its thumbnails, saves its window as target/start.png and prints what it shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved through the package manager, so the test follows whichever activity the
        // manifest marks as launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the grid is laid out
        // by the next line.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Thumbnails come from a background decode posted back to the main thread, so the
        // screenshot waits for them.
        ScreenDriver.waitFor(() -> allLoaded(grid));
        View window = activity.getWindow().getDecorView();
        // Sized to the decor view, which must already be measured; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the directory the test runs from.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("launcher: " + launcher.getName());
        System.out.println("title: " + activity.getTitle());
        // The child count covers only laid-out views, so it can be below the item count when the
        // grid does not fit.
        System.out.println("thumbnails: " + grid.getChildCount() + " of " + grid.getAdapter().getItemCount() + ", loaded");
        System.out.println("columns: " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static boolean allLoaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        // An empty grid counts as not loaded, so waiting cannot pass before the first layout.
        return grid.getChildCount() > 0;
    }
}
