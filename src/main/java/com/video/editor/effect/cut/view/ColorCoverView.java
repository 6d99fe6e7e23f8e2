package com.video.editor.effect.cut.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder of the colour covers that a save may carry (SaverParam.covers).
 */
public class ColorCoverView {

    /** One colour cover over a time range of the output. */
    public static class Cover implements Parcelable {
        public Cover() {
        }

        protected Cover(Parcel in) {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Cover> CREATOR = new Creator<Cover>() {
            @Override
            public Cover createFromParcel(Parcel in) {
                return new Cover(in);
            }

            @Override
            public Cover[] newArray(int size) {
                return new Cover[size];
            }
        };
    }
}
