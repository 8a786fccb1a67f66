/*
 * Stateless static helpers; the one check asks ActivityManager on every call rather than caching
 * the answer.
 */
package com.mivorio.dev623845.app675486;

import android.app.ActivityManager;

/** What this device lets the app do. */
final class DeviceFeatures {

    private DeviceFeatures() {
    }

    /** Setting the wallpaper is blocked while a monkey test drives the device. */
    static boolean isWallpaperBlocked() {
        return ActivityManager.isUserAMonkey();
    }
}
