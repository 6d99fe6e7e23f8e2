/*
 * Runs the music panel in one of two modes chosen by setShow. With no item it shows the track
 * list: a MusicOpAdapter over LocalMusicProvider's list, refreshed once RemoteMusicList loads.
 * With an item holding music it shows adjust mode: a MusicClipView for the trim range, a volume
 * seek bar and a MusicPlayer previewing a full-length copy of the track. Confirming writes the
 * range and volume back and refreshes the timeline. Every exit, including onBack and start, goes
 * through close, which detaches the panel, restores the activity's preview and editor and releases
 * the preview player.
 */
package com.video.editor.effect.cut.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.editor.app.common.core.ShowLocalMusicTask;
import music.LocalMusicProvider;
import music.RemoteMusicList;
import app.music.player.MusicPlayer;
import editor.timeline.PlaybackController;
import editor.timeline.MusicItem;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.view.MusicClipView;

public class MusicView extends FrameLayout implements PlaybackController, MusicOpAdapter.MusicOpListener, MusicPlayer.MusicViewListener {

    public View listView;
    public View adjustView;

    /**
     * Starts as the list-mode confirm button; adjust mode reassigns it to the adjust confirm.
     */
    public View sureButton;//确认按钮
    public MusicViewListener listener;
    /**
     * The track being edited; it is null in list mode, where delete passes null to removeMusic.
     */
    public MusicItem trackInfo;
    public MusicPlayer playerManager;
    /**
     * Duration of the preview copy. The 1000 check against it is the one-second minimum from the
     * toast, so it is in milliseconds.
     */
    public long totalDuration;
    public float startRatio = 0f;
    /**
     * Fractions of totalDuration, from 0 to 1, set by the clip listener; the defaults cover the
     * whole track.
     */
    public float endRatio = 1f;
    /**
     * From 0 to 1, taken as seek bar progress over its max; initialized from the track when adjust
     * mode opens.
     */
    public float volume = 1.0f;

    public MusicClipView clipView;

    public MusicView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onBack() {
        close();
    }

    /**
     * activeController is cleared only when it is a MusicView, so another controller is kept; the
     * player is nulled after release, so a later close skips it.
     */
    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            VideoMainActivity activity = (VideoMainActivity) listener;
            activity.musicView = null;
            if (activity.previewLayout != null) {
                activity.previewLayout.setVisibility(View.VISIBLE);
            }
            activity.attachEditor(activity.editor);
            if (activity.activeController instanceof MusicView) {
                activity.activeController = null;
            }
        }
        if (playerManager != null) {
            playerManager.release();
        }
        playerManager = null;
    }

    public final void initView(Context context) {
        // Clickable so taps on empty parts of the panel are consumed rather than reaching views
        // beneath.
        this.setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_music, this, true);
        sureButton = findViewById(R.id.music_sure);
        sureButton.setOnClickListener((v) -> close());
        findViewById(R.id.music_cancel).setOnClickListener((v) -> close());
        findViewById(R.id.music_e_sure).setOnClickListener((v) -> {
            // Example: totalDuration 30000 with ratios 0.20 and 0.22 gives 600, under 1000, so the
            // toast shows and the panel stays open.
            if (totalDuration * (endRatio - startRatio) < 1000) {
                Toast.makeText(getContext(), "music duration is at lease 1s", Toast.LENGTH_SHORT).show();
                return;
            }
            // close leaves trackInfo alone, so the writes below still reach the track after the
            // panel and preview player are gone.
            close();
            if (trackInfo != null) {
                MusicMedia media = trackInfo.music;
                if (media != null && listener != null) {
                    media.setVolume(volume);
                    // Trim points are the ratios times the track's duration: 60000 with 0.25 and
                    // 0.75 gives 15000 and 45000. setEndTime runs after both trims are set, so
                    // getDuration is read with the new trim in place.
                    trackInfo.music.setTrimStart((long) (startRatio * trackInfo.music.duration));
                    trackInfo.music.setTrimEnd((long) (endRatio * trackInfo.music.duration));
                    trackInfo.setEndTime(trackInfo.getStartTime() + trackInfo.music.getDuration());

                    ((VideoMainActivity) listener).refreshTimeline();
                }
            }
        });
        findViewById(R.id.music_e_cancel).setOnClickListener((v) -> close());
        findViewById(R.id.music_delete).setOnClickListener((v) -> {
            // The panel closes first; removeMusic then receives trackInfo.
            close();
            if (listener != null) {
                ((VideoMainActivity) listener).removeMusic(trackInfo);
            }
        });
        listView = findViewById(R.id.music_list_v);
        adjustView = findViewById(R.id.music_adjust_v);
    }

    public MusicViewListener getListener() {
        return listener;
    }

    public void onMediaSelected(int pos, MusicMedia media) {
        close();
        if (listener != null) {
            ((VideoMainActivity) listener).addMusic(media);
        }
    }

    public void openLocalMusic() {
        close();
        if (listener != null) {
            VideoMainActivity main = (VideoMainActivity) listener;

            // A new picker is built only when none is attached and an editor exists; playback is
            // stopped first if the ticker is running.
            if ((main.localMusic == null || main.localMusic.getParent() == null) && main.editor != null) {
                if (main.editor.isTickerRunning()) {
                    main.editor.finishPlayback();
                }

                // main serves as both Context and Activity, so MusicLocal sets up its list and
                // loader.
                main.localMusic = new MusicLocal(main, main);
                ((MusicLocal) main.localMusic).setListener(main);
                if (main.toolContainer != null)
                {
                    // Showing is posted to the tool container, so it runs after the current UI
                    // work; without a container the picker is created but not shown.
                    main.toolContainer.post(new ShowLocalMusicTask(main));
                }
            }
        }
    }

    public void setListener(MusicViewListener listener) {
        this.listener = listener;
    }

    public interface MusicViewListener {
    }

    public void setShow(MusicItem item) {
        trackInfo = item;
        if (item == null) {
            if (listView != null) {
                listView.setVisibility(VISIBLE);
            }
            if (adjustView != null) {
                adjustView.setVisibility(GONE);
            }
            RecyclerView musicListView = findViewById(R.id.music_l_r);
            musicListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            MusicOpAdapter adapter = new MusicOpAdapter(getContext(), LocalMusicProvider.getInstance().getMusicList());
            adapter.listener = this;
            musicListView.setAdapter(adapter);
            // The online list is fetched when the panel opens; its rows follow "Local" once it
            // arrives (or from the cached list when the server cannot be reached).
            RemoteMusicList.getInstance().load(getContext(), () -> {
                LocalMusicProvider.getInstance().getMusicList();
                adapter.notifyDataSetChanged();
            });
        } else if (item.music != null) {
            if (adjustView != null) {
                adjustView.setVisibility(VISIBLE);
            }
            if (listView != null) {
                listView.setVisibility(GONE);
            }
            // Save in the editor confirms the open panel through sureButton: here that is the
            // adjust confirm, so the range and volume are kept.
            sureButton = findViewById(R.id.music_e_sure);
            clipView = findViewById(R.id.m_clip_a);
            // The float cast avoids long division: trimStart 15000 over duration 60000 gives 0.25,
            // not 0.
            float clipStart = (float) item.music.trimStart / item.music.duration;
            float clipEnd = (float) item.music.getTrimEnd() / item.music.duration;
            clipView.startRatio = clipStart;
            clipView.endRatio = clipEnd;
            // Posted so the clip view applies the ratios on a later UI pass rather than during
            // this call.
            clipView.post(clipView.layoutRunnable);
            TextView duration = findViewById(R.id.t_t_d);
            long dt = item.music.getDuration();
            duration.setText(FilterUtils.formatTime(dt));
            // With totalDuration 60000 and handles at 0.25 and 0.75, the preview seeks to 15000
            // and the label shows 30000 formatted.
            clipView.setClipListener((s, e) -> {
                startRatio = s;
                endRatio = e;
                if (playerManager != null) {
                    playerManager.seekTo((long) (s * (float) totalDuration));
                }
                if (duration != null) {
                    duration.setText(FilterUtils.formatTime((long) ((endRatio - startRatio) * (float) totalDuration)));
                }
            });
            SeekBar volumeSeekBar = findViewById(R.id.m_volume_seekbar);
            TextView volumeTv = findViewById(R.id.t_t_volume);
            int percent = (int) (item.music.volume * 100);
            volumeSeekBar.setProgress(percent);
            volumeTv.setText(percent + "%");
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (volumeTv != null) {
                        // The label follows the drag; the volume itself is applied only on
                        // release.
                        volumeTv.setText(progress + "%");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Example: progress 50 of max 100 gives 0.5. Only players whose span, from
                    // startTime to startTime plus getDuration, covers the current position get the
                    // new volume at once.
                    float volumeV = (float) seekBar.getProgress() / seekBar.getMax();
                    volume = volumeV;
                    if (playerManager != null) {
                        for (MusicMedia key : playerManager.players.keySet()) {
                            if (key.startTime <= playerManager.position && key.startTime + key.getDuration() > playerManager.position) {
                                MediaPlayer player = playerManager.players.get(key);
                                if (player != null) {
                                    player.setVolume(volumeV, volumeV);
                                }
                            }
                        }
                    }
                    if (volumeTv != null) {
                        volumeTv.setText(seekBar.getProgress() + "%");
                    }
                }
            });

            // The preview plays a copy reset to start 0 and trim 0..0 (the whole track), so the
            // clip ratios map onto totalDuration.
            playerManager = new MusicPlayer();
            // The copy keeps the edited track's own trim untouched while the preview plays it
            // whole.
            MusicMedia media = item.music.copy();
            media.trimStart = 0;
            media.trimEnd = 0;
            media.startTime = 0;
            totalDuration = media.duration;
            // Seeding volume from the track means confirming without moving the seek bar keeps the
            // old volume.
            volume = media.volume;
            playerManager.addPlayer(media);
            playerManager.musicViewListener = this;
            playerManager.play();
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void start() {
        close();
    }
}
