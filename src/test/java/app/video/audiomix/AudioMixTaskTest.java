/*
 * Runs AudioMixTask on a VideoSaver built from clips and music tracks whose sound is WAV files
 * written by the test, with HostMedia installed and ShadowAudioNativeUtils.lastParam cleared
 * first. The first test reads samples back from the mixed WAV to check offsets, volumes and the
 * muted case. The second inspects the AudioComposeItem list passed in lastParam. The third checks
 * that a project with nothing audible produces no file. Results show through messages queued on
 * the saver's handler, its audioPath and lastParam.
 */
package app.video.audiomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.SaverParam;
import com.video.editor.effect.cut.save.audio.guard.AudioComposeItem;

import host.HostMedia;
import host.ShadowAudioNativeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioMixTaskTest {
    private Context context;
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        HostMedia.install();
        // Cleared so that the last test can assert that no call set it.
        ShadowAudioNativeUtils.lastParam = null;
        dir = new File(context.getFilesDir(), "samples");
        dir.mkdirs();
    }

    /** Writes a 16-bit PCM WAV holding the same value in every frame (per channel). */
    static File wav(File dir, String name, int rate, long durationMs, short... values) throws IOException {
        File file = new File(dir, name);
        // Frame count = rate × duration, e.g. 44100 × 2000 / 1000 = 88200; the product is a long
        // because durationMs is long.
        int frames = (int) (rate * durationMs / 1000);
        byte[] data = new byte[frames * values.length * 2];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < values.length; c++) {
                // Channels are interleaved at 2 bytes per sample, low byte first, so sample c of
                // frame i starts at (i × channels + c) × 2.
                int at = (i * values.length + c) * 2;
                data[at] = (byte) values[c];
                data[at + 1] = (byte) (values[c] >> 8);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The header gets the data length, rate and channel count, and the PCM follows it.
            ShadowAudioNativeUtils.Wav.writeHeader(out, data.length, rate, values.length);
            out.write(data);
        }
        return file;
    }

    /**
     * Registers the clip's uri with HostMedia as a 640x360 clip of that length whose sound is the
     * given WAV; no mp4 file is ever written.
     */
    private VideoMedia clip(String name, long durationMs, long trimStart, long trimEnd, float volume, File sound) {
        VideoMedia media = new VideoMedia();
        media.uri = Uri.fromFile(new File(dir, name));
        media.duration = durationMs;
        media.trimStart = trimStart;
        media.trimEnd = trimEnd;
        media.volume = volume;
        media.width = 640;
        media.height = 360;
        HostMedia.addClip(context, media.uri, 640, 360, durationMs, sound);
        return media;
    }

    /**
     * The type is stored as given; the file is registered as audio only if it exists.
     */
    private MusicMedia music(File file, int type, long start, long trimStart, long trimEnd, float volume) {
        MusicMedia music = new MusicMedia();
        music.path = file.getPath();
        music.type = type;
        music.startTime = start;
        music.trimStart = trimStart;
        music.trimEnd = trimEnd;
        music.volume = volume;
        if (file.exists()) {
            HostMedia.addAudio(context, Uri.fromFile(file), file);
        }
        return music;
    }

    /**
     * A 640x360 saver writing out.mp4 in the samples folder; muted removes the clips' own sound,
     * as the second half of the first test shows.
     */
    private VideoSaver saver(boolean muted, List<BaseMedia> medias, List<MusicMedia> musics) {
        SaverParam param = new SaverParam();
        param.outputPath = new File(dir, "out.mp4").getPath();
        param.width = 640;
        param.height = 360;
        param.muted = muted;
        param.medias = medias;
        param.musics = musics;
        return new VideoSaver(context, param);
    }

    /**
     * Reads one stereo 16-bit frame at ms, at byte 44 + rate × ms / 1000 × 4; for 44100 and 200 ms
     * that is 44 + 8820 × 4 = 35324.
     */
    private static short[] frameAt(File wav, int rate, long ms) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.seek(44 + rate * ms / 1000 * 4);
            byte[] b = new byte[4];
            f.readFully(b);
            // Samples are assembled little-endian: the low byte is masked so its sign does not
            // spread, and the high byte's shift carries the sign.
            return new short[]{(short) ((b[0] & 0xFF) | (b[1] << 8)), (short) ((b[2] & 0xFF) | (b[3] << 8))};
        }
    }

    @Test
    public void mixesClipSoundAndMusicAtTheirOffsetsAndVolumes() throws Exception {
        // The clip is stereo, 1000 / −1000 at 44.1 kHz for 2 s. The song is mono 2000 at 22.05 kHz
        // for 1.5 s, yet it shows up on both channels of the 44.1 kHz stereo output.
        File clipSound = wav(dir, "clip.wav", 44100, 2000, (short) 1000, (short) -1000);
        File song = wav(dir, "song.wav", 22050, 1500, (short) 2000);
        List<BaseMedia> medias = new ArrayList<>();
        medias.add(clip("clip.mp4", 2000, 0, -1, 1.0f, clipSound));
        List<MusicMedia> musics = new ArrayList<>();
        // Starts at 500 ms at half volume; a trimEnd of −1 means up to the end, as clip a's cut
        // end of 2880 in the next test shows.
        musics.add(music(song, 33, 500, 0, -1, 0.5f));

        VideoSaver saver = saver(false, medias, musics);
        new AudioMixTask(saver).run();

        // The runs that produce a file queue message 279; the last test, which produces none,
        // queues 280.
        assertTrue(saver.handler.hasMessages(279));
        File mixed = new File(context.getCacheDir(), "Temp/AudioDealTmp.wav");
        assertEquals(mixed.getCanonicalPath(), new File(saver.audioPath).getCanonicalPath());
        // 2000 ms less the 120 ms warm-up trim, 44.1 kHz stereo 16-bit after a 44-byte header.
        assertEquals(44 + 1880 * 44100 / 1000 * 4, mixed.length());
        // At 200 ms the music has not started yet, so the clip's samples come through unchanged at
        // volume 1.
        assertArrayEquals(new short[]{1000, -1000}, frameAt(mixed, 44100, 200));
        // At 700 ms the music adds 2000 × 0.5 = 1000 to each channel: 1000 + 1000 = 2000 and −1000
        // + 1000 = 0.
        assertArrayEquals(new short[]{2000, 0}, frameAt(mixed, 44100, 700));
        // At 1700 ms the two still overlap, since the 1.5 s of music runs from 500 to 2000 ms.
        assertArrayEquals(new short[]{2000, 0}, frameAt(mixed, 44100, 1700));

        // With the original sound off only the music is in the mix.
        saver = saver(true, medias, musics);
        new AudioMixTask(saver).run();
        assertTrue(saver.handler.hasMessages(279));
        // The same mixed path is written again; 200 ms is now silent and 700 ms holds only the
        // halved music on both channels.
        assertArrayEquals(new short[]{0, 0}, frameAt(mixed, 44100, 200));
        assertArrayEquals(new short[]{1000, 1000}, frameAt(mixed, 44100, 700));
    }

    /**
     * Compares only the two channels of a frame.
     */
    private static void assertArrayEquals(short[] expected, short[] actual) {
        assertEquals(expected[0], actual[0]);
        assertEquals(expected[1], actual[1]);
    }

    @Test
    public void itemListTakesOffsetsCutsAndVolumesAndDropsSilentShortAndMissingItems() throws Exception {
        // Clip a plays whole, b is cut to 500–1500 at half volume and c is at volume 0. The first
        // music entry is cut to 200–1200 from 1000 ms at 0.8, the second is 100 ms long and the
        // third has type 99.
        File sound = wav(dir, "s.wav", 44100, 3000, (short) 100, (short) 100);
        File song = wav(dir, "m.wav", 44100, 3000, (short) 100);
        List<BaseMedia> medias = new ArrayList<>();
        medias.add(clip("a.mp4", 3000, 0, -1, 1.0f, sound));
        medias.add(clip("b.mp4", 2000, 500, 1500, 0.5f, sound));
        medias.add(clip("c.mp4", 2000, 0, -1, 0.0f, sound));
        List<MusicMedia> musics = new ArrayList<>();
        musics.add(music(song, 33, 1000, 200, 1200, 0.8f));
        musics.add(music(song, 33, 0, 0, 100, 1.0f));
        musics.add(music(song, 99, 0, 0, -1, 1.0f));

        VideoSaver saver = saver(false, medias, musics);
        new AudioMixTask(saver).run();

        List<AudioComposeItem> items = ShadowAudioNativeUtils.lastParam.audioList;
        // Only a, b and the first music entry remain; c, the 100 ms music and the type 99 entry
        // are left out.
        assertEquals(3, items.size());
        // Every clip counts, c included: (3000 − 120) + (1000 − 120) + (2000 − 120) = 2880 + 880 +
        // 1880 = 5640.
        assertEquals(3000 - 120 + 1000 - 120 + 2000 - 120, ShadowAudioNativeUtils.lastParam.durationMs);
        AudioComposeItem a = items.get(0);
        assertEquals(0, a.composeStartMs);
        assertEquals(0, a.mCutStartMs);
        // The cut end is a's 3000 ms less the 120 ms.
        assertEquals(2880, a.mCutEndMs);
        assertEquals(1.0f, a.audioVolume, 0f);
        // The host has no file path for the clip, so its sound is looped over the output.
        assertTrue(a.isRepeat);
        AudioComposeItem b = items.get(1);
        // b starts where a ends; it keeps its trimStart of 500 and ends at 1500 − 120 = 1380.
        assertEquals(2880, b.composeStartMs);
        assertEquals(500, b.mCutStartMs);
        assertEquals(1380, b.mCutEndMs);
        assertEquals(0.5f, b.audioVolume, 0f);
        // The name of b's cut sound file ends with those bounds.
        assertTrue(b.wavFileName.endsWith("_s500_e1380_rc.wav"));
        AudioComposeItem m = items.get(2);
        // The music keeps its own startTime and its 200–1200 cut with no 120 ms reduction, plays
        // once, and its WAV exists on disk.
        assertEquals(1000, m.composeStartMs);
        assertEquals(200, m.mCutStartMs);
        assertEquals(1200, m.mCutEndMs);
        assertEquals(0.8f, m.audioVolume, 0f);
        assertFalse(m.isRepeat);
        assertTrue(new File(m.wavFileName).exists());
    }

    @Test
    public void nothingAudibleEndsAsStoppedWithoutAFile() throws Exception {
        // A single clip at volume 0 and no music list at all: lastParam stays null, audioPath
        // stays null and 280 is queued.
        File sound = wav(dir, "q.wav", 44100, 1000, (short) 100, (short) 100);
        List<BaseMedia> medias = new ArrayList<>();
        medias.add(clip("q.mp4", 1000, 0, -1, 0.0f, sound));
        VideoSaver saver = saver(false, medias, null);
        new AudioMixTask(saver).run();
        assertTrue(saver.handler.hasMessages(280));
        assertNull(saver.audioPath);
        assertNull(ShadowAudioNativeUtils.lastParam);
    }
}
