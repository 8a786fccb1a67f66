/*
 * Stateless lookup on the launching intent; the gallery test shows the same key carrying a tapped
 * thumbnail's position.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;

/** Reads the photo position that the launching intent carries. */
final class IndexExtras {

    private IndexExtras() {
    }

    /** The "index_position" extra, -1 when absent. */
    static int getIndex(Activity activity) {
        return activity.getIntent().getIntExtra("index_position", -1);
    }
}
