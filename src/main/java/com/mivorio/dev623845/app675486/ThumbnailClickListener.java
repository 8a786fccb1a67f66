/*
 * One method, so a lambda or method reference can implement it.
 */
package com.mivorio.dev623845.app675486;

/** Told the position of the thumbnail that was tapped. */
public interface ThumbnailClickListener {
    void onThumbnailClick(int index);
}
