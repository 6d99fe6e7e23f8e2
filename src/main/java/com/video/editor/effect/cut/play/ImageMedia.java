package com.video.editor.effect.cut.play;

import android.os.Parcel;

/** A still picture on the timeline; its duration is how long it shows. */
public class ImageMedia extends BaseMedia {
    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel in) {
            return new ImageMedia(in);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };

    public ImageMedia() {
    }

    protected ImageMedia(Parcel in) {
        super(in);
    }

    @Override
    protected BaseMedia create(Parcel in) {
        return new ImageMedia(in);
    }
}
