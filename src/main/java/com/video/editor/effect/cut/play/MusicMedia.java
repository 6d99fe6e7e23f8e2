package com.video.editor.effect.cut.play;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A music track: its source (a device file, a downloaded online track or an asset), where it starts
 * on the timeline, the used part of the source and its volume.
 */
public class MusicMedia implements Parcelable {
    public static final Creator<MusicMedia> CREATOR = new Creator<MusicMedia>() {
        @Override
        public MusicMedia createFromParcel(Parcel in) {
            return new MusicMedia(in);
        }

        @Override
        public MusicMedia[] newArray(int size) {
            return new MusicMedia[size];
        }
    };

    /** Display name. */
    public String name;
    /** Icon path or url. */
    public String album;
    /** Download url of an online track. */
    public String url;
    /** Local file of the track. */
    public String path;
    /** Asset file of the track. */
    public String assetPath;
    /** 33 online, 34 the "Local" entry or an asset, 36 a device file. */
    public int type;
    /** Length of the whole source in ms. */
    public long duration;
    /** Where the track starts on the timeline, ms. */
    public long startTime;
    /** Start of the used part of the source, ms. */
    public long trimStart;
    /** End of the used part of the source, ms; 0 or less means the end of the source. */
    public long trimEnd;
    public float volume = 1.0F;
    /** Placed on the music lane: its start time and row are kept. */
    public boolean locked;
    /** Row of the track on the music lane. */
    public float offsetY;

    public MusicMedia() {
    }

    protected MusicMedia(Parcel in) {
        name = in.readString();
        album = in.readString();
        url = in.readString();
        path = in.readString();
        assetPath = in.readString();
        type = in.readInt();
        duration = in.readLong();
        startTime = in.readLong();
        trimStart = in.readLong();
        trimEnd = in.readLong();
        volume = in.readFloat();
        locked = in.readInt() != 0;
        offsetY = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(album);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(assetPath);
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeLong(startTime);
        dest.writeLong(trimStart);
        dest.writeLong(trimEnd);
        dest.writeFloat(volume);
        dest.writeInt(locked ? 1 : 0);
        dest.writeFloat(offsetY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    /** End of the used part in ms; the source's end when unset. */
    public long getTrimEnd() {
        return trimEnd > 0L ? trimEnd : duration;
    }

    /** The played length in ms. */
    public long getDuration() {
        return getTrimEnd() - trimStart;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public MusicMedia copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new MusicMedia(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
