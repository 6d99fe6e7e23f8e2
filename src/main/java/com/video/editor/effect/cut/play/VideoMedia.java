package com.video.editor.effect.cut.play;

import android.os.Parcel;

/** A video clip on the timeline, trimmed to trimStart..trimEnd of its source. */
public class VideoMedia extends BaseMedia {
    public static final Creator<VideoMedia> CREATOR = new Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel in) {
            return new VideoMedia(in);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };

    /** Sound level of the clip, 0..1. */
    public float volume = 1.0F;
    /** Start of the used part in ms. */
    public long trimStart;
    /** End of the used part in ms; -1 means the end of the source. */
    public long trimEnd = -1L;

    public VideoMedia() {
    }

    protected VideoMedia(Parcel in) {
        super(in);
        volume = in.readFloat();
        trimStart = in.readLong();
        trimEnd = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(volume);
        dest.writeLong(trimStart);
        dest.writeLong(trimEnd);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public long getDuration() {
        return (trimEnd == -1L ? duration : trimEnd) - trimStart;
    }

    @Override
    protected BaseMedia create(Parcel in) {
        return new VideoMedia(in);
    }
}
