package app.filter.util;

import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.VideoMedia;

/**
 * Glide model of one thumbnail of a media: frame index of count frames spread over the media's
 * played range, width x height px (-1 = from the width and the media's ratio). The timeline also
 * passes the part of a full thumbnail its view shows, which does not change the frame. Loaded by
 * VideoModelLoader.
 */
public class VideoFrameModel {
    public final BaseMedia media;
    public final int index;
    public final int count;
    public final int width;
    public final int height;

    public VideoFrameModel(BaseMedia media, int index, int count, int width, int height) {
        this(media, index, count, width, height, 1f);
    }

    public VideoFrameModel(BaseMedia media, int index, int count, int width, int height, float widthRatio) {
        this.media = media;
        this.index = index;
        this.count = count;
        this.width = width;
        this.height = height;
    }

    /**
     * Time of the frame in the media's own file, in ms: the played range split into count equal
     * parts, frame index at the start of its part. A video trimmed to 2000..8000 with count 3 gives
     * 2000, 4000 and 6000.
     */
    public long frameTimeMs() {
        long start = 0L;
        if (media instanceof VideoMedia && ((VideoMedia) media).trimStart > 0) {
            start = ((VideoMedia) media).trimStart;
        }
        if (count <= 0) {
            return start;
        }
        return start + media.getDuration() * index / count;
    }

    /**
     * Identifies the picture for Glide's caches.
     */
    public String cacheKey() {
        return String.valueOf(media.uri) + "@" + frameTimeMs() + ":" + width + "x" + height;
    }
}
