/*
 * Runnable that, when run, sets a VideoRenderer's skipNextFrame to a fixed value, turning skipping
 * of its next draw on or off.
 */
package video.render;

public class DrawFlagUpdater implements Runnable {
    public final VideoRenderer renderer;
    public final boolean skip;

    public DrawFlagUpdater(VideoRenderer renderer, boolean skip) {
        this.renderer = renderer;
        this.skip = skip;
    }

    @Override
    public void run() {
        this.renderer.skipNextFrame = this.skip;
    }
}
