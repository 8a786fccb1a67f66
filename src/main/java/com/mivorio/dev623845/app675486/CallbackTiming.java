/*
 * Int constants returned by getState(); InterstitialHelperBaseTest pins the moment each one names.
 */
package com.mivorio.dev623845.app675486;

/** When InterstitialHelperBase runs its caller's action. */
final class CallbackTiming {

    static final int BEFORE_SHOW = 0;
    static final int AFTER_SHOW = 1;
    static final int ON_CLOSE = 2;
    static final int ON_CLOSE_OR_DISMISS = 3;

    private CallbackTiming() {
    }
}
