package app.tags;

/**
 * Marker type of the VideoSizeChangedListener that MusicPlayer accepts.
 */
public interface VideoSizeChangedListener {
}
