package app.tags;

/**
 * Marker type of the InfoListener that MusicPlayer accepts.
 */
public interface InfoListener {
}
