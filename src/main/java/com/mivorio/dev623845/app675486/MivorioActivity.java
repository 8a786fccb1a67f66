/*
 * Subclasses fill in abstract hooks that this class calls at fixed points. onCreate applies the
 * manifest theme and then logs the screen name, and onResume calls loadAds whenever shouldShowAds
 * allows. Nothing here calls initLayout, so a subclass has to call it to get its layout, title and
 * Up arrow. Up presses are resolved against getActivityClasses()[0], and ActivityLauncher reads
 * shouldShowInterstitial from here.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of the app's screens: theme, layout, title, Up navigation over the classes that
 * getActivityClasses() names (the first is the top screen), and ads on resume.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    private static final String TAG = "MivorioActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is built with this theme.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        Log.i(TAG, "screen " + getScreenName());
    }

    /** Sets the layout and the title, with the Up arrow on every screen but the home one. */
    protected void initLayout() {
        setLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isHomeActivity()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Index 0 is the top screen. Example: on a detail screen whose array starts with the index
        // class, Up starts the index with FLAG_ACTIVITY_CLEAR_TOP, which finishes the screens
        // above it if the index is already in the task.
        String topClass = getActivityClasses()[0];
        if (getClass().getName().equals(topClass)) {
            finish();
        } else {
            startActivity(new Intent().setClassName(this, topClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Returning true marks the Up press as handled, so it is not passed on.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so loadAds has to tolerate repeated calls.
        if (shouldShowAds()) {
            loadAds();
        }
    }

    /** The theme that the manifest gives this activity (overrides a hidden framework method of the same name). */
    public int getThemeResId() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // The activity's own component not being found becomes an unchecked exception, so
            // onCreate fails rather than running without a theme.
            throw new IllegalStateException(e);
        }
    }

    protected boolean isHomeActivity() {
        return false;
    }

    protected boolean shouldShowAds() {
        return true;
    }

    public void loadAds() {
    }

    public abstract String[] getActivityClasses();

    protected abstract String getScreenName();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowInterstitial();

    protected abstract void setLayout();

    /** Decides by placement whether an interstitial is shown: never for "none". */
    public static class InterstitialPolicy {
        public boolean shouldShow(Activity activity, String placement) {
            // Only the exact string "none" suppresses the ad; null or any other placement gives
            // true.
            return !"none".equals(placement);
        }
    }
}
