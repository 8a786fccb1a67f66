/*
 * Both checks are constant false; startActivity throws ActivityNotFoundException if nothing
 * handles ACTION_SET_WALLPAPER.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;
import android.content.Intent;

/**
 * The app has no wallpaper prompt screen of its own, so neither check asks for one; show() opens
 * the system's wallpaper picker.
 */
final class WallpaperPrompt {

    private WallpaperPrompt() {
    }

    static boolean isRequired() {
        return false;
    }

    static boolean isSupported() {
        return false;
    }

    static void show(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
