package editor.event;

/**
 * EventBus message for the editor's music; it carries nothing.
 */
public class MusicEvent {
}
