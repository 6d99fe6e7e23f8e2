/*
 * Checks that VideoMedia, ImageMedia and MusicMedia each come back from an Android Parcel with the
 * values they were written with. One shared helper does the write, rewind and read, and also
 * checks that the reader consumed every byte. The test asserts both raw fields and derived values
 * such as trimmed duration, normalized rotation and aspect ratio. This catches a field whose write
 * and read disagree.
 */
package com.video.editor.effect.cut.play;

import gpu.filter.TextureCoords;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaParcelTest {

    /**
     * Writes the media, rewinds to position 0, and rebuilds it through the given creator.
     * Afterwards the read position must equal the data size, so a field written but not read, or
     * read but not written, fails here even if every asserted field matches.
     */
    static <T extends Parcelable> T roundTrip(T media, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        media.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return back;
    }

    @Test
    public void everyFieldSurvivesTheParcel() {
        VideoMedia video = new VideoMedia();
        video.uri = Uri.parse("content://media/external/video/media/7");
        video.path = "7";
        video.duration = 9000;
        video.width = 1920;
        video.height = 1080;
        // 450 degrees is expected back as 90, so the stored rotation is reduced into one turn (450
        // − 360).
        video.setRotation(450);
        video.mirrored = true;
        video.filterType = GPUFilterType.LOFI;
        video.textureCoords = new float[]{0.1f, 0.9f, 0.9f, 0.9f, 0.1f, 0.1f, 0.9f, 0.1f};
        video.cropCoords = new float[]{0.2f, 0.8f, 0.8f, 0.8f, 0.2f, 0.2f, 0.8f, 0.2f};
        video.volume = 0.5f;
        video.trimStart = 1000;
        video.trimEnd = 4000;
        VideoMedia v = roundTrip(video, VideoMedia.CREATOR);
        assertEquals(video.uri, v.uri);
        assertEquals("7", v.path);
        assertEquals(1920, v.width);
        assertEquals(1080, v.height);
        // Reads the field directly, so the check also covers that the reduced value is what gets
        // parcelled.
        assertEquals(90, v.rotation);
        assertTrue(v.mirrored);
        assertEquals(GPUFilterType.LOFI, v.filterType);
        assertArrayEquals(video.textureCoords, v.textureCoords, 0f);
        assertArrayEquals(video.cropCoords, v.cropCoords, 0f);
        assertEquals(0.5f, v.volume, 0f);
        assertEquals(9000, v.duration);
        // The trimmed duration comes from the trim bounds, 4000 − 1000 = 3000, while the raw
        // duration field keeps 9000.
        assertEquals(3000, v.getDuration());
        // The expected ratio is height over width, 1080 / 1920 = 0.5625, to within 1e-6.
        assertEquals(1080f / 1920f, v.getAspectRatio(), 1e-6f);

        ImageMedia image = new ImageMedia();
        image.uri = Uri.parse("file:///sdcard/a.png");
        image.duration = 4000;
        // A null filter type has to survive the parcel as null rather than turn into some default
        // filter.
        image.filterType = null;
        ImageMedia i = roundTrip(image, ImageMedia.CREATOR);
        assertEquals(image.uri, i.uri);
        assertEquals(4000, i.getDuration());
        assertEquals(null, i.filterType);
        // Texture coordinates that were never set come back equal to TextureCoords.DEFAULT_COORDS.
        assertArrayEquals(TextureCoords.DEFAULT_COORDS, i.textureCoords, 0f);

        MusicMedia music = new MusicMedia();
        music.name = "song";
        music.album = "cover.png";
        music.url = "http://host/song.mp3";
        music.path = "/music/song.mp3";
        music.assetPath = "music/song.mp3";
        music.type = 36;
        music.duration = 60000;
        music.startTime = 2000;
        // The trim bounds go through setters here rather than field writes, so the setters'
        // results are what gets parcelled.
        music.setTrimStart(5000);
        music.setTrimEnd(20000);
        music.setVolume(0.25f);
        music.locked = true;
        music.offsetY = 12.5f;
        MusicMedia m = roundTrip(music, MusicMedia.CREATOR);
        assertEquals("song", m.name);
        assertEquals("cover.png", m.album);
        assertEquals(music.url, m.url);
        assertEquals(music.path, m.path);
        assertEquals(music.assetPath, m.assetPath);
        assertEquals(36, m.type);
        assertEquals(60000, m.duration);
        assertEquals(2000, m.startTime);
        assertEquals(5000, m.trimStart);
        // 20000 − 5000 = 15000; the music's startTime of 2000 does not enter the trimmed duration.
        assertEquals(15000, m.getDuration());
        assertEquals(0.25f, m.volume, 0f);
        assertTrue(m.locked);
        assertEquals(12.5f, m.offsetY, 0f);
    }
}
