package app.tags;

/**
 * Marker type of a MusicPlayer listener setter; the setters ignore it.
 */
public interface CompletionListener {
}
