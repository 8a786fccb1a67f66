/*
 * Runs a caller's action around an interstitial ad at the point that the subclass's getState
 * timing selects, and holds static audio playback state that a broadcast receiver updates.
 * showWithCallback stores the action: BEFORE_SHOW runs it at once, and AFTER_SHOW or a false
 * canShow runs it right after the check. The two close timings leave the action for onAdClosed or
 * onAdDismissed. Subclasses supply ad loading, showing, state and timing through the abstract
 * methods.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    private Runnable pendingAction;

    private void runPendingAction() {
        // The action is set to null after it runs, so a later call, such as a close after a
        // dismiss, runs nothing.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected final void onAdClosed() {
        // ON_CLOSE and ON_CLOSE_OR_DISMISS run the action here, and AdHelper is told that the
        // interstitial finished in every case.
        if (getState() == CallbackTiming.ON_CLOSE || getState() == CallbackTiming.ON_CLOSE_OR_DISMISS) {
            runPendingAction();
        }
        AdHelper.onInterstitialFinished();
    }

    protected final void onAdDismissed() {
        // Only ON_CLOSE_OR_DISMISS runs the action on a dismissal.
        if (getState() == CallbackTiming.ON_CLOSE_OR_DISMISS) {
            runPendingAction();
        }
        AdHelper.onInterstitialFinished();
    }

    public String getPlacement() {
        return "developer_forgot_about_this_one";
    }

    boolean interstitialEnabled = true;

    public final boolean showWithCallback(Runnable action) {
        // A new action replaces any earlier one that has not run yet.
        pendingAction = action;
        if (getState() == CallbackTiming.BEFORE_SHOW) {
            runPendingAction();
            AdHelper.onInterstitialFinished();
        }
        // The return value is what canShow reports; this method itself never calls showAd.
        boolean shown = canShow();
        if (!shown || getState() == CallbackTiming.AFTER_SHOW) {
            runPendingAction();
            AdHelper.onInterstitialFinished();
        }
        return shown;
    }

    /*
        Audio playback state shared with the audio service receiver.
    */

    static Context appContext;
    static boolean audioPending;
    static AudioItem currentAudioItem;

    static android.support.v4.content.LocalBroadcastManager broadcastManager;

    static InterstitialHelperBase.AudioServiceReceiver audioReceiver;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String stateExtra = intent.getStringExtra("");
                // Enum valueOf throws for a null or unknown state name.
                switch (AudioPlaybackStatus.State.valueOf(stateExtra)) {
                    case Paused:
                        // A Paused state while audioPending is set stores the item from the intent
                        // and lowers the flag, so only the first pause after the flag is set is
                        // recorded.
                        if (audioPending) {
                            currentAudioItem = intent.getParcelableExtra("");
                            audioPending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected abstract boolean showAd(Activity context);

    protected abstract boolean isLoaded();

    protected abstract void loadAd();

    protected abstract int getState();

    protected abstract boolean canShow();

    protected abstract boolean isAdShowing();
}
