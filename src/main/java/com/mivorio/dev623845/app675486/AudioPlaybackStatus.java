/*
 * Holds only the State enum; its private constructor blocks instances.
 */
package com.mivorio.dev623845.app675486;

/** Playback states that the audio service reports. */
public final class AudioPlaybackStatus {

    private AudioPlaybackStatus() {
    }

    public enum State {
        Paused,
        Playing
    }
}
