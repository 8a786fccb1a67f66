/* Stand-in for the ad service's configuration (the ad service is not rebuilt here): the ad placements. */
package com.mivorio.dev623845.app675486;

public final class AdConfig {

    private AdConfig() {
    }

    public enum Placement {
        CONTENT
    }
}
