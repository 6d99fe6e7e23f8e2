package editor;

import com.video.editor.effect.cut.VideoMainActivity;

/**
 * Puts the editor's timeline back at position (an adapter position) and its scroll offset at 0.
 */
public class ScrollResetTask implements Runnable {
    public final VideoMainActivity activity;
    public final int position;

    public ScrollResetTask(VideoMainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        if (activity.timelineList != null) {
            activity.timelineList.scrollToPosition(position);
        }
        activity.resetTimelineOffset();
    }
}
