/*
 * Stand-in for the ad service's helper (the ad service is not rebuilt here): a banner slot gets one
 * plain placeholder labelled "Ad", and no interstitial is ever loaded.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdHelper {

    private AdHelper() {
    }

    /** Puts the placeholder banner into the slot, once. */
    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        if (layout == null || layout.getChildCount() > 0) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        layout.addView(banner);
    }

    public static void onInterstitialFinished() {
    }

    /** No interstitial is loaded, so the action runs at once. */
    public static void showInterstitial(Activity activity, Runnable action) {
        action.run();
    }
}
