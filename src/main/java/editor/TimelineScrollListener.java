package editor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.VPAdapter;

import app.filter.util.FilterUtils;
import editor.timeline.EffectItem;

/**
 * Follows the editor's timeline list: keeps scrollOffset (pixels scrolled from the start), moves
 * the original-sound button and the music lane with it, and while the user drags the list it
 * pauses playback and seeks the player to the time under the centre line (unitWidth px per
 * 3000 ms).
 */
public class TimelineScrollListener extends RecyclerView.OnScrollListener {
    public final VideoMainActivity activity;

    public TimelineScrollListener(VideoMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            activity.seeking = true;
            if (activity.editor != null && activity.editor.isTickerRunning()) {
                activity.editor.finishPlayback();
            }
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            activity.seeking = false;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        activity.scrollOffset += dx;
        if (activity.originalSoundView != null) {
            activity.originalSoundView.setTranslationX(-activity.scrollOffset);
        }
        if (activity.musicTrack != null && dx != 0) {
            for (int i = 0; i < activity.musicTrack.items.size(); i++) {
                EffectItem item = activity.musicTrack.items.get(i);
                if (item != null) {
                    item.x -= dx;
                }
            }
            activity.musicTrack.invalidate();
        }
        // A fling after the drag keeps seeking until the list stops.
        if (activity.seeking && activity.editor != null && VPAdapter.unitWidth > 0) {
            long time = (long) (activity.scrollOffset / VPAdapter.unitWidth * 3000f);
            time = Math.max(0L, Math.min(time, activity.editor.totalDuration));
            activity.editor.seekTo(time);
            if (activity.currentTimeText != null) {
                activity.currentTimeText.setText(FilterUtils.formatTime(time));
            }
        }
    }
}
