/*
 * Runnable carrying one progress value, reported to the saver behind a MixStopCallback with first
 * argument 1 when run.
 */
package app.video.audiomix;

public class ProgressNotifier implements Runnable {
    public final MixStopCallback owner;
    public final float progress;

    public ProgressNotifier(MixStopCallback owner, float progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.saver.reportProgress(1, this.progress);
    }
}
