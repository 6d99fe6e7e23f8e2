package app.tags;

/**
 * Marker type of the CompletionListener that MusicPlayer accepts.
 */
public interface CompletionListener {
}
