/*
 * Checks InterstitialHelperBase through a minimal subclass that logs each step to a list. run()
 * shows an ad, then fires dismissed, closed and dismissed again. The expected lists pin when the
 * caller's action runs for each CallbackTiming value, and that it runs only once. A last test
 * covers the static audioPending flag and the receiver that clears it.
 */
package com.mivorio.dev623845.app675486;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /** An ad adapter, as the callers of InterstitialHelperBase write one. */
    static final class Adapter extends InterstitialHelperBase {
        /**
         * Each hook appends to this list, so its final order is the order the base class called
         * them.
         */
        final List<String> events = new ArrayList<>();
        /**
         * The CallbackTiming value that getState returns.
         */
        final int state;
        /**
         * Drives canShow, showAd and isLoaded together, so the subclass either can show an ad at
         * every step or at none.
         */
        final boolean available;

        Adapter(int state, boolean available) {
            this.state = state;
            this.available = available;
        }

        boolean show() {
            // The action only appends "action", so its place in events shows when the base class
            // ran it.
            return showWithCallback(() -> events.add("action"));
        }

        void closed() {
            events.add("closed");
            onAdClosed();
        }

        void dismissed() {
            events.add("dismissed");
            onAdDismissed();
        }

        @Override
        protected boolean canShow() {
            // Logs "shown" when the base class asks whether it can show, which marks the show step
            // in the expected orders.
            events.add("shown");
            return available;
        }

        @Override
        protected int getState() {
            return state;
        }

        @Override
        protected boolean showAd(Activity context) {
            return available;
        }

        @Override
        protected boolean isLoaded() {
            return available;
        }

        @Override
        protected void loadAd() {
        }

        @Override
        protected boolean isAdShowing() {
            return false;
        }
    }

    /**
     * The second dismissal comes after the close, so an action tied to dismissal would appear
     * twice if the base ran it more than once.
     */
    private static List<String> run(int state, boolean available, boolean result) {
        Adapter adapter = new Adapter(state, available);
        assertEquals(result, adapter.show());
        adapter.dismissed();
        adapter.closed();
        adapter.dismissed();
        return adapter.events;
    }

    @Test
    public void theActionRunsOnceAtTheMomentItsTimingNames() {
        // BEFORE_SHOW runs the action before canShow is asked; AFTER_SHOW runs it right after.
        assertEquals(Arrays.asList("action", "shown", "dismissed", "closed", "dismissed"),
                run(CallbackTiming.BEFORE_SHOW, true, true));
        assertEquals(Arrays.asList("shown", "action", "dismissed", "closed", "dismissed"),
                run(CallbackTiming.AFTER_SHOW, true, true));
        // ON_CLOSE skips the first dismissal and waits for the close, while ON_CLOSE_OR_DISMISS
        // takes the first dismissal and later events do not repeat it.
        assertEquals(Arrays.asList("shown", "dismissed", "closed", "action", "dismissed"),
                run(CallbackTiming.ON_CLOSE, true, true));
        assertEquals(Arrays.asList("shown", "dismissed", "action", "closed", "dismissed"),
                run(CallbackTiming.ON_CLOSE_OR_DISMISS, true, true));
    }

    @Test
    public void withNoAdToShowTheActionRunsAtOnce() {
        // With nothing to show, show() returns false and the action runs right after canShow, even
        // though ON_CLOSE asked to wait.
        assertEquals(Arrays.asList("shown", "action", "dismissed", "closed", "dismissed"),
                run(CallbackTiming.ON_CLOSE, false, false));
    }

    @Test
    public void onlyAPausedStateOnTheReceiversActionClearsTheAudioWait() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // audioPending is static, so it is set first to keep the test independent of earlier ones.
        InterstitialHelperBase.audioPending = true;
        // Action "" but state Playing: the flag stays set.
        receiver.onReceive(null, new Intent("").putExtra("", AudioPlaybackStatus.State.Playing.name()));
        assertTrue(InterstitialHelperBase.audioPending);
        // Paused, but on a different action, is ignored as well.
        receiver.onReceive(null, new Intent("elsewhere").putExtra("", AudioPlaybackStatus.State.Paused.name()));
        assertTrue(InterstitialHelperBase.audioPending);
        // Only action "" with extra "" equal to "Paused" clears the flag, and a null Context is
        // accepted on this path.
        receiver.onReceive(null, new Intent("").putExtra("", AudioPlaybackStatus.State.Paused.name()));
        assertFalse(InterstitialHelperBase.audioPending);
    }
}
