/*
 * A plain ViewPager subclass; the two-argument constructor is the one layout inflation uses, so it
 * can be named in XML.
 */
package com.mivorio.dev623845.app675486;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the photo screen. */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
