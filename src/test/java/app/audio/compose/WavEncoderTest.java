/*
 * Checks that WavEncoder.convertPcmToWav writes a 44-byte little-endian RIFF/WAVE header and then
 * the raw PCM bytes unchanged. The header's sizes and rates are checked against the input length,
 * the sample rate and the channel count passed in.
 */
package app.audio.compose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WavEncoderTest {

    @Test
    public void convertPcmToWavWritesTheHeaderThenThePcm() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File pcm = new File(dir, "in.data");
        // A ramp of 1000 bytes, 0 to 255 and round again because the byte cast wraps, so any
        // reordering or loss in the copied data fails the final array comparison.
        byte[] samples = new byte[1000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(samples);
        }
        File wav = new File(dir, "out.wav");

        // Arguments are input path, output path, rate 44100, 256 and 2 channels; none of the
        // header fields asserted below reflect the 256.
        assertTrue(WavEncoder.getInstance().convertPcmToWav(pcm.getPath(), wav.getPath(), 44100, 256, 2));

        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals(44 + 1000, bytes.length);
        ByteBuffer h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own first 8 bytes: 1044 − 8 = 1036, the data
        // plus 36 header bytes.
        assertEquals(1000 + 36, h.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        // fmt chunk size 16, then format tag 1 (PCM) and 2 channels.
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));
        assertEquals(2, h.getShort(22));
        assertEquals(44100, h.getInt(24));
        // Byte rate = rate × channels × 2 bytes per 16-bit sample = 44100 × 2 × 2 = 176400; block
        // align at offset 32 is 2 × 2 = 4.
        assertEquals(44100 * 2 * 2, h.getInt(28));
        assertEquals(2 * 2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(1000, h.getInt(40));
        byte[] data = new byte[1000];
        System.arraycopy(bytes, 44, data, 0, 1000);
        assertArrayEquals(samples, data);
    }
}
