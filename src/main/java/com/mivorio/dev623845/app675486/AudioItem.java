/*
 * A Parcelable with no state, so it can travel in intents or bundles but carries no data.
 */
package com.mivorio.dev623845.app675486;

import android.os.Parcel;
import android.os.Parcelable;

/** The audio item that the audio service hands on with its state. */
public class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads nothing, matching writeToParcel, which writes nothing; each unparcelled item
            // is a new empty instance.
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
