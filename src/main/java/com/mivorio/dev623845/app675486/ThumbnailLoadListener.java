/*
 * Bound to one view and one asset path; the view's tag names the asset that view currently wants.
 */
package com.mivorio.dev623845.app675486;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Puts a loaded thumbnail into its view, unless the view has moved on to another asset. */
final class ThumbnailLoadListener {

    private final ImageView view;
    private final String assetPath;

    ThumbnailLoadListener(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void onLoad(BitmapDrawable drawable) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag makes a second delivery for this path a no-op, and the gallery test
            // expects a null tag after loading.
            view.setTag(null);
        }
    }
}
