package app.tags;

/**
 * Marker type of the ErrorListener that MusicPlayer accepts.
 */
public interface ErrorListener {
}
