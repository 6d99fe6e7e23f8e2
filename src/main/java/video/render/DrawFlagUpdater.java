package video.render;

/**
 * Sets skipNextFrame; true skips the next draw once.
 */
public class DrawFlagUpdater implements Runnable {
    public final VideoRenderer renderer;
    public final boolean flag;

    public DrawFlagUpdater(VideoRenderer renderer, boolean flag) {
        this.renderer = renderer;
        this.flag = flag;
    }

    @Override
    public void run() {
        this.renderer.skipNextFrame = this.flag;
    }
}
