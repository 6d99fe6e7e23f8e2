// Stand-in for the native libraries Cutfmpeg/VideoUtils behind AudioNativeUtils.
package host;

import com.video.editor.effect.cut.save.audio.guard.AudioComposeItem;
import com.video.editor.effect.cut.save.audio.guard.AudioConvertParam;
import com.video.editor.effect.cut.save.audio.guard.AudioNativeUtils;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native libraries Cutfmpeg/VideoUtils behind AudioNativeUtils (not available
 * here), for the host's Robolectric runs. Registering this shadow makes Robolectric instrument
 * AudioNativeUtils and route its native methods here. composeAudio really mixes: every item's
 * 16-bit PCM WAV is placed at its composeStartMs on the output timeline, scaled by its
 * audioVolume, summed and clipped, and written as a 44-byte-header WAV of the param's rate and
 * channel count (44.1 kHz stereo 16-bit), durationMs long. Sources of another rate are resampled
 * (nearest sample), mono sources go to both channels. Progress goes out through dealPercent(3, %);
 * stopRun makes a running mix return -1.
 */
@Implements(AudioNativeUtils.class)
public class ShadowAudioNativeUtils {
    /** The last param given to composeAudio, as the mix saw it. */
    public static volatile AudioConvertParam lastParam;
    @RealObject
    private AudioNativeUtils realObject;
    private volatile boolean stopped;

    @Implementation
    protected static boolean initConfig(Context ctx) {
        return true;
    }

    @Implementation
    protected int isSupportFileFormat(String inputFileName) {
        try {
            return Wav.read(inputFileName) != null ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int stopRun(int tid) {
        stopped = true;
        return 0;
    }

    @Implementation
    protected int composeAudio(AudioConvertParam param) {
        lastParam = param;
        stopped = false;
        int rate = param.outputSampleRate > 0 ? param.outputSampleRate : 44100;
        int channels = param.outputChannels > 0 ? param.outputChannels : 2;
        int frames = (int) ((long) param.durationMs * rate / 1000);
        if (frames <= 0 || param.audioList == null || param.outputFileName == null) {
            return -1;
        }
        float[] mix = new float[frames * channels];
        int count = param.audioList.size();
        for (int n = 0; n < count; n++) {
            if (stopped) {
                return -1;
            }
            AudioComposeItem item = param.audioList.get(n);
            Wav wav;
            try {
                wav = Wav.read(item.wavFileName);
            } catch (IOException e) {
                wav = null;
            }
            if (wav != null) {
                int start = (int) ((long) item.composeStartMs * rate / 1000);
                for (int i = start; i < frames; i++) {
                    long src = (long) (i - start) * wav.rate / rate;
                    if (src >= wav.frames) {
                        break;
                    }
                    for (int c = 0; c < channels; c++) {
                        mix[i * channels + c] += wav.sample((int) src, Math.min(c, wav.channels - 1)) * item.audioVolume;
                    }
                }
            }
            realObject.dealPercent(3, (n + 1) * 90 / count);
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(param.outputFileName))) {
            Wav.writeHeader(out, frames * channels * 2L, rate, channels);
            byte[] buf = new byte[channels * 2];
            for (int i = 0; i < frames; i++) {
                if (stopped) {
                    return -1;
                }
                for (int c = 0; c < channels; c++) {
                    int v = Math.round(mix[i * channels + c]);
                    v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                    buf[c * 2] = (byte) v;
                    buf[c * 2 + 1] = (byte) (v >> 8);
                }
                out.write(buf);
            }
        } catch (IOException e) {
            return -1;
        }
        realObject.dealPercent(3, 100);
        return 0;
    }

    /** A 16-bit PCM WAV held in memory. */
    public static final class Wav {
        public int rate;
        public int channels;
        public int frames;
        public byte[] data;

        public float sample(int frame, int channel) {
            int at = (frame * channels + channel) * 2;
            return (short) ((data[at] & 0xFF) | (data[at + 1] << 8));
        }

        /** Reads a RIFF/WAVE file of 16-bit PCM, or returns null for anything else. */
        public static Wav read(String path) throws IOException {
            if (path == null) {
                return null;
            }
            try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
                byte[] head = new byte[12];
                if (f.read(head) < 12 || !new String(head, 0, 4, "US-ASCII").equals("RIFF")
                        || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                    return null;
                }
                Wav wav = new Wav();
                int bits = 0;
                int format = 0;
                byte[] chunk = new byte[8];
                while (f.read(chunk) == 8) {
                    String id = new String(chunk, 0, 4, "US-ASCII");
                    long size = (chunk[4] & 0xFFL) | (chunk[5] & 0xFFL) << 8 | (chunk[6] & 0xFFL) << 16 | (chunk[7] & 0xFFL) << 24;
                    if (id.equals("fmt ")) {
                        byte[] fmt = new byte[(int) size];
                        f.readFully(fmt);
                        format = (fmt[0] & 0xFF) | (fmt[1] & 0xFF) << 8;
                        wav.channels = (fmt[2] & 0xFF) | (fmt[3] & 0xFF) << 8;
                        wav.rate = (fmt[4] & 0xFF) | (fmt[5] & 0xFF) << 8 | (fmt[6] & 0xFF) << 16 | (fmt[7] & 0xFF) << 24;
                        bits = (fmt[14] & 0xFF) | (fmt[15] & 0xFF) << 8;
                    } else if (id.equals("data")) {
                        long left = f.length() - f.getFilePointer();
                        wav.data = new byte[(int) Math.min(size, left)];
                        f.readFully(wav.data);
                        break;
                    } else {
                        f.seek(f.getFilePointer() + size);
                    }
                }
                if (format != 1 || bits != 16 || wav.channels <= 0 || wav.rate <= 0 || wav.data == null) {
                    return null;
                }
                wav.frames = wav.data.length / (2 * wav.channels);
                return wav;
            }
        }

        public static void writeHeader(OutputStream out, long dataLen, int rate, int channels) throws IOException {
            byte[] h = new byte[44];
            System.arraycopy("RIFF".getBytes("US-ASCII"), 0, h, 0, 4);
            putInt(h, 4, dataLen + 36);
            System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, h, 8, 8);
            putInt(h, 16, 16);
            h[20] = 1;
            h[22] = (byte) channels;
            putInt(h, 24, rate);
            putInt(h, 28, (long) rate * channels * 2);
            h[32] = (byte) (channels * 2);
            h[34] = 16;
            System.arraycopy("data".getBytes("US-ASCII"), 0, h, 36, 4);
            putInt(h, 40, dataLen);
            out.write(h);
        }

        private static void putInt(byte[] b, int at, long v) {
            for (int i = 0; i < 4; i++) {
                b[at + i] = (byte) (v >> (8 * i));
            }
        }
    }
}
