/*
 * Copies a raw PCM file into a new file that starts with a 44-byte header built from the sample
 * rate, channel count and data length, and reports progress as it goes. A single shared instance
 * comes from getInstance, and callers set a progress listener before calling convertPcmToWav. The
 * volatile running flag is set to true at the start of each conversion. Another thread can clear
 * it to stop the copy loop, which makes the conversion return false.
 */
package app.audio.compose;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.video.editor.effect.cut.VideoApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavEncoder {
    /**
     * The constructor sets default cache-directory paths and names here, but convertPcmToWav takes
     * its own file names and does not read these.
     */
    public String tempDir;
    public String wavFileName;
    public String pcmFileName;
    private static final int FREQUENCY = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    static {
        AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
    }

    /**
     * Checked before each buffer read; clearing it from another thread ends the copy early and
     * makes convertPcmToWav report failure.
     */
    public volatile boolean running;
    public static WavEncoder instance;
    public WavProgressListener progressListener;

    public WavEncoder() {
        this.tempDir = VideoApplication.context.getCacheDir().getAbsolutePath() + "/.tmp/";
        this.wavFileName = "testRecord.wav";
        this.pcmFileName = "testRecord.pcm";
        this.running = false;
        this.progressListener = null;
    }

    /**
     * Lazily creates the one shared instance; the method is synchronized so concurrent first calls
     * cannot build two.
     */
    public static synchronized WavEncoder getInstance() {
        if (WavEncoder.instance == null) {
            WavEncoder.instance = new WavEncoder();
        }
        return WavEncoder.instance;
    }

    /**
     * Writes the whole header in one 44-byte call. Each multi-byte length and rate is stored
     * little-endian, low byte first, and only the low 32 bits of each long are kept. Byte 22 takes
     * the channel count and byte 32 takes 2 * channels, so two channels give 4.
     */
    public final void writeWavHeader(FileOutputStream fileOutputStream, final long pcmdatalenSize, final long totalDataLen, final long longSampleRate, final int channels, final long byteRate) throws IOException {
        final byte[] header = new byte[44];
        header[0] = 82;
        header[1] = 73;
        header[2] = 70;
        header[3] = 70;
        header[4] = (byte)(totalDataLen & 0xFFL);
        header[5] = (byte)(totalDataLen >> 8 & 0xFFL);
        header[6] = (byte)(totalDataLen >> 16 & 0xFFL);
        header[7] = (byte)(totalDataLen >> 24 & 0xFFL);
        header[8] = 87;
        header[9] = 65;
        header[10] = 86;
        header[11] = 69;
        header[12] = 102;
        header[13] = 109;
        header[14] = 116;
        header[15] = 32;
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        header[22] = (byte)channels;
        header[23] = 0;
        header[24] = (byte)(longSampleRate & 0xFFL);
        header[25] = (byte)(longSampleRate >> 8 & 0xFFL);
        header[26] = (byte)(longSampleRate >> 16 & 0xFFL);
        header[27] = (byte)(longSampleRate >> 24 & 0xFFL);
        header[28] = (byte)(byteRate & 0xFFL);
        header[29] = (byte)(byteRate >> 8 & 0xFFL);
        header[30] = (byte)(byteRate >> 16 & 0xFFL);
        header[31] = (byte)(byteRate >> 24 & 0xFFL);
        header[32] = (byte)(2 * channels);
        header[33] = 0;
        header[34] = 16;
        header[35] = 0;
        header[36] = 100;
        header[37] = 97;
        header[38] = 116;
        header[39] = 97;
        header[40] = (byte)(pcmdatalenSize & 0xFFL);
        header[41] = (byte)(pcmdatalenSize >> 8 & 0xFFL);
        header[42] = (byte)(pcmdatalenSize >> 16 & 0xFFL);
        header[43] = (byte)(pcmdatalenSize >> 24 & 0xFFL);
        fileOutputStream.write(header, 0, 44);
    }

    /**
     * Returns true only when the whole input was copied after its header; a missing file, any I/O
     * error, or a cleared running flag gives false. Output is opened after input, so a missing
     * input creates no output file.
     */
    public boolean convertPcmToWav(final String inFilename, final String outFilename, final int wavSampleRate, final int buffersize, final int wavChannelNum) {
        this.running = true;
        final long longSampleRate = wavSampleRate;
        // Bytes per second for 16-bit samples: 44100 Hz with two channels gives 16 * 44100 * 2 / 8
        // = 176400.
        final long byteRate = 16 * wavSampleRate * wavChannelNum / 8;
        final byte[] data = new byte[buffersize];
        try {
            final FileInputStream in = new FileInputStream(inFilename);
            try (in) {
                final FileOutputStream out = new FileOutputStream(outFilename);
                try (out) {
                    // The length is taken up front from the channel size so the header can be
                    // written before any data; a 1000-byte PCM file gives a data length of 1000
                    // and a total length of 1036.
                    final long pcmLength = in.getChannel().size();
                    final long totalDataLen = pcmLength + 36L;
                    this.writeWavHeader(out, pcmLength, totalDataLen, longSampleRate, wavChannelNum, byteRate);
                    int read = 0;
                    int copiedLength = 0;
                    while (this.running && (read = in.read(data)) != -1) {
                        copiedLength += read;
                        out.write(data, 0, read);
                        if (this.progressListener != null) {
                            // Fraction copied so far, from 0 to 1; it is computed only after a
                            // successful read, so an empty input never reaches this division. It
                            // is reported as step 2 with an extra of 0.
                            final float progress = copiedLength * 1.0f / pcmLength;
                            this.progressListener.onProgress(2,progress, 0);
                        }
                    }
                    out.flush();
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            e.getMessage();
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            e.getMessage();
            return false;
        }
        // A stop request mid-copy still leaves a closed, partial output file, but the method
        // reports failure.
        if (!this.running) {
            return false;
        }
        return true;
    }

    public void setProgressListener(final WavProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Receives a step number, a 0 to 1 fraction and an extra value; this class always passes step
     * 2 and extra 0.
     */
    public interface WavProgressListener {
        void onProgress(int procStep,float progress, int extra);
    }
}
