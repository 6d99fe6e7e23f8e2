package app.tags;

/**
 * Marker type of the PreparedListener that MusicPlayer accepts.
 */
public interface PreparedListener {
}
