// Stand-in for the device's media extractor.
package host;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's media extractor (the platform's parsers are not available here):
 * serves the tracks that {@link HostMedia} registered or computed from a sample file, with real
 * sample times, sizes and seeking, so that cuts and loops by time work as on a phone. Audio
 * samples are 100 ms of 16-bit PCM each; video samples are 40 ms frames of placeholder bytes.
 */
@Implements(MediaExtractor.class)
public class HostMediaExtractor {
    private List<HostMedia.Track> tracks = new ArrayList<>();
    private int[] positions = new int[0];
    private int selected = -1;

    private void open(String key) {
        tracks = HostMedia.tracksFor(key);
        positions = new int[tracks.size()];
        selected = -1;
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        open(uri.toString());
    }

    @Implementation
    protected void setDataSource(String path) {
        open(path);
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) {
        open(path);
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return tracks.get(index).format;
    }

    @Implementation
    protected void selectTrack(int index) {
        selected = index;
    }

    @Implementation
    protected void unselectTrack(int index) {
        if (selected == index) {
            selected = -1;
        }
    }

    private HostMedia.Sample current() {
        if (selected < 0) {
            return null;
        }
        List<HostMedia.Sample> samples = tracks.get(selected).samples;
        int at = positions[selected];
        return at < samples.size() ? samples.get(at) : null;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        HostMedia.Sample sample = current();
        if (sample == null) {
            return -1;
        }
        int size = Math.min(sample.size, buffer.capacity() - offset);
        ByteBuffer target = buffer.duplicate();
        target.clear();
        target.position(offset);
        target.put(tracks.get(selected).data, sample.offset, size);
        buffer.position(offset);
        buffer.limit(offset + size);
        return size;
    }

    @Implementation
    protected boolean advance() {
        if (current() == null) {
            return false;
        }
        positions[selected]++;
        return current() != null;
    }

    @Implementation
    protected long getSampleTime() {
        HostMedia.Sample sample = current();
        return sample == null ? -1 : sample.timeUs;
    }

    @Implementation
    protected long getSampleSize() {
        HostMedia.Sample sample = current();
        return sample == null ? -1 : sample.size;
    }

    @Implementation
    protected int getSampleFlags() {
        return current() == null ? 0 : MediaExtractor.SAMPLE_FLAG_SYNC;
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return current() == null ? -1 : selected;
    }

    /** Goes to the last sample at or before timeUs (every sample is a sync sample). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        if (selected < 0) {
            return;
        }
        List<HostMedia.Sample> samples = tracks.get(selected).samples;
        int at = 0;
        while (at + 1 < samples.size() && samples.get(at + 1).timeUs <= timeUs) {
            at++;
        }
        positions[selected] = at;
    }

    @Implementation
    protected void release() {
        tracks = new ArrayList<>();
        selected = -1;
    }
}
