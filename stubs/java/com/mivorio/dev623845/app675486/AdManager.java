/* Stand-in for the ad service's manager (the ad service is not rebuilt here): one per app, holds nothing. */
package com.mivorio.dev623845.app675486;

import android.content.Context;

public final class AdManager {

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
}
