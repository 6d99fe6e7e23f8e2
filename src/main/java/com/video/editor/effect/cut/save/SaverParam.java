/*
 * Carries the settings for one export (output path, mute flag, canvas size, background, duration,
 * media, music and covers) so they can be passed through an Android Parcel. writeToParcel and the
 * Parcel constructor must read and write the fields in the same order, with the media list in
 * between.
 */
package com.video.editor.effect.cut.save;

import android.os.Parcel;
import android.os.Parcelable;

import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.view.ColorCoverView;

import java.util.ArrayList;
import java.util.List;

public class SaverParam implements Parcelable {

    /**
     * Rebuilds each instance through the Parcel constructor below.
     */
    public final static Parcelable.Creator<SaverParam> CREATOR = new Parcelable.Creator() {

        @Override
        public SaverParam createFromParcel(Parcel source) {
            return new SaverParam(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new SaverParam[size];
        }
    };

    public String outputPath; // 输出路径

    public boolean muted; // 是否静音

    public List<BaseMedia> medias; // 媒体

    public int width; // 输出画布宽度

    public int height; // 输出画布高度

    public int bgColor; // 背景颜色

    public float bgBlur; // 背景模糊

    public long duration; // 时长

    public List<MusicMedia> musics; // 音乐

    public ArrayList<ColorCoverView.Cover> covers = null;

    public SaverParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version is written first. The reader fills fields only when it reads 1 or more;
        // otherwise every field stays at its default.
        int version = 1;
        dest.writeInt(version);
        dest.writeString(outputPath);
        dest.writeInt(muted ? 1 : 0);
        // A null list is written as a count of 0, so it reads back as a null list, not an empty
        // one.
        dest.writeInt(medias == null ? 0 : medias.size());
        if (medias != null) {
            // Each entry is preceded by a type tag so the reader can pick the matching class
            // loader.
            for (BaseMedia baseMedia : medias) {
                if (baseMedia instanceof VideoMedia) {
                    dest.writeInt(0);
                    dest.writeParcelable((VideoMedia) baseMedia, flags);
                } else if (baseMedia instanceof ImageMedia) {
                    dest.writeInt(1);
                    dest.writeParcelable((ImageMedia) baseMedia, flags);
                } else {
                    // Tag 2 has no payload, and the reader adds nothing for it. Three entries with
                    // one of another kind therefore come back as two.
                    dest.writeInt(2);
                }
            }
        }
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bgColor);
        dest.writeFloat(bgBlur);
        dest.writeLong(duration);
        // A null list is written as -1 here, and createTypedArrayList returns null for it, so null
        // music and cover lists round-trip as null.
        dest.writeTypedList(musics);
        dest.writeTypedList(covers);
    }

    public SaverParam(Parcel in) {
        int version = in.readInt();
        if (version >= 1) {
            outputPath = in.readString();
            muted = in.readInt() != 0;
            int size = in.readInt();
            // If the count is 0, medias stays null.
            if (size > 0) {
                if (medias == null) {
                    medias = new ArrayList<>();
                }
                for (int i = 0; i < size; i++) {
                    int mediaType = in.readInt();
                    if (mediaType == 0) {
                        VideoMedia mediaBean = in.readParcelable(VideoMedia.class.getClassLoader());
                        medias.add(mediaBean);
                    } else if (mediaType == 1) {
                        ImageMedia mediaBean = in.readParcelable(ImageMedia.class.getClassLoader());
                        medias.add(mediaBean);
                    }
                }
            }
            width = in.readInt();
            height = in.readInt();
            bgColor = in.readInt();
            bgBlur = in.readFloat();
            duration = in.readLong();
            musics = in.createTypedArrayList(MusicMedia.CREATOR);
            covers = in.createTypedArrayList(ColorCoverView.Cover.CREATOR);
        }
    }
}
