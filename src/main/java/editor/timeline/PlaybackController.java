package editor.timeline;

/**
 * An edit panel that the editor holds as activeController while it is open. Taps on the preview
 * go to isPlaying/start/pause when the panel has its own player; the other members have the
 * bodies of a panel without one.
 */
public interface PlaybackController {
    default boolean isPlaying() {
        return false;
    }

    void start();

    default void pause() {
    }

    default boolean canScroll() {
        return true;
    }

    default void onFinish() {
    }

    default void onBack() {
    }

    default boolean isActive() {
        return true;
    }
}
