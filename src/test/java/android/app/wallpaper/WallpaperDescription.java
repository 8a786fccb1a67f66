/*
 * Test-only stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in
 * its method signatures, so on SDK 35 WallpaperManager cannot load without it. Nothing calls it.
 */
package android.app.wallpaper;

/**
 * Declares no members; loading only needs the class to exist under this package and name.
 */
public final class WallpaperDescription {
}
