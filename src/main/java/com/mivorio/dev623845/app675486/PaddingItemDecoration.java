/*
 * Converts the dp value to whole pixels once, at construction, and applies it as the offset on all
 * four sides of every item, so neighbours end up twice the padding apart.
 */
package com.mivorio.dev623845.app675486;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Pads each item of a RecyclerView by the same number of dp on every side. */
final class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    PaddingItemDecoration(Context context, float dp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px, stored as 4.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(padding, padding, padding, padding);
    }
}
