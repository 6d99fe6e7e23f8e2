/*
 * Shows the edit panel for one selected media clip and routes its actions to the hosting
 * VideoMainActivity. Construction reveals the given SingleEdit container and inflates this view's
 * layout. setupFuncList then fills the container's horizontal action list and, for video clips, a
 * volume bar that writes back to the selected media. Clip actions cast the listener to
 * VideoMainActivity and call it, skipping the call when no listener is set, or when a clip is
 * needed and selectedIndex is out of range. dismiss removes the view, hides the container and
 * restores the activity's preview and editor state; start and onFinish both lead to it.
 */
package com.video.editor.effect.cut.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.timeline.PlaybackController;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.SingleAdapter;
import com.video.editor.effect.cut.adapter.SingleFuncAdapter;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.VideoMedia;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SingleView extends FrameLayout implements PlaybackController,
    SingleAdapter.SingleListener, SingleFuncAdapter.SingleFuncListener {
    public ItemTouchHelper itemTouchHelper;
    public SingleListener listener;
    public List<BaseMedia> mediaList = new ArrayList<>();
    public int selectedIndex;
    public SingleAdapter mediaAdapter;
    public SingleEdit editContainer;

    public SingleView(@NonNull Context context, SingleEdit container) {
        super(context);
        editContainer = container;
        // A clickable view consumes the touches it receives, so taps on the panel do not reach
        // views beneath it.
        setClickable(true);
        // Without a container nothing is inflated and the view stays empty.
        if (editContainer != null) {
            if (editContainer.getVisibility() != VISIBLE) {
                editContainer.setVisibility(View.VISIBLE);
            }
            LayoutInflater.from(context).inflate(R.layout.layout_single_m, this, true);
        }
    }

    public static void scrollTo(RecyclerView recyclerView, int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void start() {
        dismiss();
    }

    @Override
    public boolean canScroll() {
        return false;
    }

    @Override
    public void onFinish() {
        dismiss();
    }

    /**
     * Must run after selectedIndex and mediaList are set. It does nothing when there is no
     * container or the index is outside the list.
     */
    public final void setupFuncList() {
        if (editContainer == null) {
            return;
        }
        BaseMedia currentMedia = null;
        if (selectedIndex >= 0 && selectedIndex < mediaList.size()) {
            currentMedia = mediaList.get(selectedIndex);
        }
        if (currentMedia == null) {
            return;
        }
        // The adapter reports taps back to this view through SingleFuncListener.
        SingleFuncAdapter funcAdapter = new SingleFuncAdapter(this);
        RecyclerView recyclerView = editContainer.findViewById(R.id.single_op_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
            LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(funcAdapter);
        View panel = editContainer.findViewById(R.id.se_v_p);
        if (currentMedia instanceof VideoMedia) {
            panel.setVisibility(View.VISIBLE);
            SeekBar seekBar = editContainer.findViewById(R.id.single_e_sb);
            // Volume on a 0 to 1 scale is shown as 0 to 100, so 0.8 becomes 80.
            seekBar.setProgress((int) (100 * ((VideoMedia) currentMedia).volume));
            // Captured so the listener keeps acting on this clip even if selectedIndex changes
            // later.
            BaseMedia selectedMedia = currentMedia;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // The volume is written only when the user releases the thumb, as progress over
                // max; with a max of 100, 80 maps back to 0.8. The adapter row is then refreshed
                // at the clip's position in mediaList.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ((VideoMedia) selectedMedia).setVolume(seekBar.getProgress() / (float) seekBar.getMax());

                    if (mediaAdapter != null) {
                        mediaAdapter.notifyItemChanged(mediaList.indexOf(selectedMedia));
                    }
                }
            });
        } else {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Removes this view from its parent and hides the container. Through the activity, it then
     * drops the activity's reference to this view, shows the preview, reattaches the editor and
     * clears the active controller if that is a SingleView. The listener must be a
     * VideoMainActivity for the cast to succeed.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) getParent();
            container.removeView(SingleView.this);
        }
        if (editContainer != null) {
            editContainer.setVisibility(View.GONE);
        }
        if (listener != null) {
            VideoMainActivity videoMainActivity = (VideoMainActivity) listener;
            videoMainActivity.singleView = null;

            if (videoMainActivity.previewLayout != null) {
                videoMainActivity.previewLayout.setVisibility(View.VISIBLE);
            }
            videoMainActivity.attachEditor(videoMainActivity.editor);
            if (videoMainActivity.activeController instanceof SingleView) {
                videoMainActivity.activeController = null;
            }
        }
    }

    /**
     * Logging failures are caught and printed, so they never interrupt the caller.
     */
    public void trackAction(String event) {
        try {
            FilterUtils.logEvent("MainFunc", "SINGLE", event);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * showTrim, showCrop, flipClip and rotateClip pass no clip to the activity and do nothing when
     * no listener is set.
     */
    public void showTrim() {
        if (listener != null) {
            ((VideoMainActivity) listener).showClipView();
        }
    }

    /**
     * Hands the activity both the selected clip and a copy of it.
     */
    public void copyClip() {
        if (listener != null) {
            if (selectedIndex >= 0 && selectedIndex < mediaList.size()) {
                ((VideoMainActivity) listener).onMediaInserted(mediaList.get(selectedIndex),
                    mediaList.get(selectedIndex).copy());
            }
        }
    }

    public void showCrop() {
        if (listener != null) {
            ((VideoMainActivity) listener).openCrop();
        }
    }

    public void flipClip() {
        if (listener != null) {
            ((VideoMainActivity) listener).flipHorizontal();
        }
    }

    public void rotateClip() {
        if (listener != null) {
            ((VideoMainActivity) listener).rotate90();
        }
    }

    /**
     * Removal goes through the activity; mediaList is not changed here.
     */
    public void deleteClip() {
        if (listener != null) {
            if (selectedIndex >= 0 && selectedIndex < mediaList.size()) {
                ((VideoMainActivity) listener).removeMedia(mediaList.get(selectedIndex));
            }

        }
    }

    public void setListener(SingleListener listener) {
        this.listener = listener;
    }

    public interface SingleListener {

    }

}
