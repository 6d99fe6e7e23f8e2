// Stand-in for what a phone's media framework knows about sample files (tracks, metadata, codec list).
package host;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The host's side of what a phone's media framework knows about files (not available here):
 * extractor tracks and retriever metadata computed from sample files. A 16-bit PCM WAV on disk is
 * an "audio/raw" track by itself; a video clip is registered with its frame size and duration and
 * a WAV for its sound, and a file with the same bytes as the clip's file (a copy) has its tracks.
 * Also registers the copy codecs for audio/raw with room for 100 ms samples.
 */
public final class HostMedia {
    private static final Map<String, List<Track>> registered = new HashMap<>();
    private static final Map<File, List<Track>> registeredFiles = new HashMap<>();

    private HostMedia() {
    }

    /** One sample of a track: where its bytes are, its time and size. */
    public static final class Sample {
        public int offset;
        public int size;
        public long timeUs;
    }

    /** A track's format, its bytes and its samples. */
    public static final class Track {
        public MediaFormat format;
        public byte[] data;
        public final List<Sample> samples = new ArrayList<>();
    }

    /**
     * Registers the codecs a phone lists: an H.264 encoder (surface input) and decoder, and copy
     * codecs for audio/raw (buffers that hold a whole 100 ms sample) and AAC.
     */
    public static void install() {
        registered.clear();
        registeredFiles.clear();
        HostMediaCodec.INPUT_SURFACES.clear();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW,
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8 * 1024, 8 * 1024, (in, out) -> out.put(in)));
        ShadowMediaCodecList.addCodec(codec("host.avc.encoder", true));
        ShadowMediaCodecList.addCodec(codec("host.avc.decoder", false));
    }

    private static MediaCodecInfo codec(String name, boolean encoder) {
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                .setIsEncoder(encoder)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                .build();
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setCapabilities(caps).build();
    }

    static synchronized List<Track> tracksFor(String key) {
        List<Track> tracks = registered.get(key);
        if (tracks != null) {
            return tracks;
        }
        String path = key.startsWith("file://") ? Uri.parse(key).getPath() : key;
        for (Map.Entry<File, List<Track>> entry : registeredFiles.entrySet()) {
            if (path != null && sameBytes(new File(path), entry.getKey())) {
                return entry.getValue();
            }
        }
        Track audio = path == null ? null : audioTrack(path);
        List<Track> found = new ArrayList<>();
        if (audio != null) {
            found.add(audio);
        }
        return found;
    }

    /** The audio/raw track of a WAV file, or null when the file is not a 16-bit PCM WAV. */
    public static Track audioTrack(String wavPath) {
        ShadowAudioNativeUtils.Wav wav;
        try {
            wav = ShadowAudioNativeUtils.Wav.read(wavPath);
        } catch (IOException e) {
            return null;
        }
        if (wav == null) {
            return null;
        }
        Track track = new Track();
        track.data = wav.data;
        track.format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, wav.rate, wav.channels);
        track.format.setInteger(MediaFormat.KEY_PCM_ENCODING, 2);
        track.format.setLong(MediaFormat.KEY_DURATION, wav.frames * 1000000L / wav.rate);
        int frameBytes = wav.channels * 2;
        int step = wav.rate / 10 * frameBytes;
        for (int at = 0; at < wav.data.length; at += step) {
            Sample sample = new Sample();
            sample.offset = at;
            sample.size = Math.min(step, wav.data.length - at);
            sample.timeUs = (long) at / frameBytes * 1000000L / wav.rate;
            track.samples.add(sample);
        }
        return track;
    }

    /** A WAV file as media at uri: its audio track and duration metadata. */
    public static void addAudio(Context context, Uri uri, File wav) {
        Track audio = audioTrack(wav.getPath());
        List<Track> tracks = new ArrayList<>();
        tracks.add(audio);
        put(uri, tracks);
        long durationMs = audio.format.getLong(MediaFormat.KEY_DURATION) / 1000;
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    }

    /**
     * A video clip at uri: an H.264 track of width x height, 25 frames a second, durationMs long,
     * and the sound of wav (none when wav is null), with the metadata a retriever reports.
     */
    public static void addClip(Context context, Uri uri, int width, int height, long durationMs, File wav) {
        Track video = new Track();
        video.format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        video.format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        int frames = (int) (durationMs / 40);
        video.data = new byte[frames * 16];
        for (int i = 0; i < frames; i++) {
            Sample sample = new Sample();
            sample.offset = i * 16;
            sample.size = 16;
            sample.timeUs = i * 40000L;
            video.samples.add(sample);
        }
        List<Track> tracks = new ArrayList<>();
        tracks.add(video);
        if (wav != null) {
            tracks.add(audioTrack(wav.getPath()));
        }
        put(uri, tracks);
        File file = file(context, uri);
        if (file != null) {
            synchronized (HostMedia.class) {
                registeredFiles.put(file, tracks);
            }
        }
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, wav != null ? "yes" : "no");
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        metadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    /** The file behind uri: its path, or the _data column of a content uri; null when there is none. */
    private static File file(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                    ? new File(cursor.getString(0)) : null;
        }
    }

    private static boolean sameBytes(File a, File b) {
        try {
            return a.isFile() && b.isFile() && a.length() == b.length()
                    && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    private static synchronized void put(Uri uri, List<Track> tracks) {
        registered.put(uri.toString(), tracks);
        if ("file".equals(uri.getScheme())) {
            registered.put(uri.getPath(), tracks);
        }
    }

    private static void metadata(Uri uri, int key, String value) {
        ShadowMediaMetadataRetriever.addMetadata(uri.toString(), key, value);
        if ("file".equals(uri.getScheme())) {
            ShadowMediaMetadataRetriever.addMetadata(uri.getPath(), key, value);
        }
    }
}
