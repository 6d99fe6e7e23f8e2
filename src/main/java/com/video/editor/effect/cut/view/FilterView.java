/*
 * Shows a horizontal list of GPU filters, scrolled to the current media's filter, while a preview
 * plays through this view's own VideoPlayer. The list's adapter reports back through
 * FilterAdapter.FilterListener. Playback callbacks stop the player at the end and relay play state
 * to the activity, and start, pause and isPlaying drive the same player. The confirm and cancel
 * buttons both call close, which removes the panel and hands preview and playback back to the
 * activity's editor.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.timeline.PlaybackController;
import app.music.player.VideoPlayer;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.FilterAdapter;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

public class FilterView extends FrameLayout implements VideoPlayer.PlayerListener, PlaybackController,FilterAdapter.FilterListener{
    /**
     * Not created here; while it is null, start and pause do nothing, isPlaying reports false and
     * progress callbacks are ignored.
     */
    public VideoPlayer player;
    /**
     * Cast to VideoMainActivity wherever it is used.
     */
    public FilterListener listener;

    public View sureButton;

    public FilterView(@NonNull Context context, BaseMedia baseMedia) {
        super(context);
        // With no media the adapter gets a null filter.
        init(context, baseMedia == null ? null : baseMedia.filterType);
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (listener != null) {
            ((VideoMainActivity) listener).onPlayingChanged(isPlaying);
        }
    }

    @Override
    public void onProgress(long progress, long maxTime) {
        // Reaching or passing maxTime stops playback at the end.
        if(progress>=maxTime){
            if(player!=null){
                player.finishPlayback();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return player!=null && player.isTickerRunning();
    }

    @Override
    public void start() {
        if (player!=null && !player.isTickerRunning()) {
            player.startPlayback();
        }
    }

    @Override
    public void pause() {
        if(player!=null && player.isTickerRunning()){
            player.finishPlayback();
        }
    }

    @Override
    public void onMediaFocused(BaseMedia baseMedia) {

    }

    /**
     * Detaches, stops and releases the player, then clears it so start, pause and isPlaying
     * become no-ops. After that, the preview goes back to the activity's editor, and its playback
     * resumes only when a surface view exists. activeController is cleared only if it is still a
     * FilterView.
     */
    public void close() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }

        // The ticker is stopped before the player is released.
        if(player!=null){
            player.finishPlayback();
            player.release();
        }
        player = null;
        if (listener != null) {
            VideoMainActivity activity = (VideoMainActivity) listener;
            activity.filterView = null;
            if(activity.previewLayout!=null){
                activity.previewLayout.setVisibility(VISIBLE);
            }
            activity.attachEditor(activity.editor);
            if (activity.activeController instanceof FilterView) {
                activity.activeController = null;
            }
            if (activity.editor != null && !activity.editor.isTickerRunning()) {
                if(activity.surfaceView!=null){
                    activity.editor.startPlayback();
                }
            }
        }
    }

    public final void init(Context context, GPUFilterType mediaFilter) {
        // Being clickable, the panel consumes touches so they do not reach the views beneath it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_filter, this, true);
        sureButton = findViewById(R.id.filter_sure);
        // Confirm and cancel behave the same here: both only close.
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        View cancelButton = findViewById(R.id.filter_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        RecyclerView list = findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built with the starting filter and reports selections back to this view.
        FilterAdapter adapter = new FilterAdapter(mediaFilter);
        adapter.listener = this;
        list.setAdapter(adapter);
        // Scrolling is posted so it runs after the list has been laid out.
        list.post(new Runnable() {
            @Override
            public void run() {
                list.scrollToPosition(adapter.selectedIndex);
            }
        });

    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Adds nothing to ClipView.ClipListener.
     */
    public interface FilterListener extends ClipView.ClipListener {
    }

    /**
     * Built from XML, the panel starts with a null filter.
     */
    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public FilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }
}
