package app.tags;

/**
 * Marker type of the BufferingUpdateListener that MusicPlayer accepts.
 */
public interface BufferingUpdateListener {
}
