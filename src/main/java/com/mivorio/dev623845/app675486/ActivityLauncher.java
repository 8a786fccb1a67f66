/*
 * Routes a screen start through AdHelper.showInterstitial only when the launching activity is a
 * MivorioActivity that asks for it; every other activity starts the intent at once.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;
import android.content.Intent;

/** Starts a screen, behind an interstitial where the launching screen asks for one. */
final class ActivityLauncher {

    private ActivityLauncher() {
    }

    static void start(final Activity activity, final Intent intent) {
        if (activity instanceof MivorioActivity && ((MivorioActivity) activity).shouldShowInterstitial()) {
            // The start is wrapped in a Runnable, so whether and when the screen opens depends on
            // when AdHelper.showInterstitial runs it.
            AdHelper.showInterstitial(activity, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        } else {
            activity.startActivity(intent);
        }
    }
}
