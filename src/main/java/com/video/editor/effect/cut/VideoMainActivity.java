/*
 * Runs the main video editing screen. It takes the media chosen in the picker and plays them
 * through a VideoPlayer, whose frames a VideoRenderer draws into a GLSurfaceView. A horizontal
 * timeline and a music track stay in step with the playback position. Tool panels such as crop,
 * background, frame, clip, single-item edit, music and filter are built on demand and added to an
 * overlay container while the preview is hidden; dismissOverlay closes them, and both the back
 * button and the system back key call it first. Timeline edits rebuild the timeline adapter at
 * once, update the player in a task posted to the list, then seek and widen the music track.
 * Export packs the current state into a SaverParam for ShareActivity, and onResume restores music
 * and playback after returning from it.
 */
package com.video.editor.effect.cut;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.helper.FilterHelper;
import editor.ExitAction;
import editor.ScrollResetTask;
import editor.TimelineScrollListener;
import editor.crop.CropLayoutTask;
import editor.dialog.ExitDialog;
import editor.event.MusicEvent;
import video.filter.EffectFilter;
import editor.timeline.EffectItem;
import editor.timeline.MusicItem;
import editor.timeline.PlaybackController;
import app.filter.util.ExportDialog;
import app.filter.util.FilterUtils;
import base.editor.app.common.core.util.FilterModel;
import base.editor.app.common.core.util.FilterModelLoader;
import app.filter.util.VideoFrameModel;
import app.filter.util.VideoModelLoader;
import app.music.player.MusicPlayer;
import app.music.player.PlaybackListener;
import app.music.player.PlayerThread;
import app.music.player.VideoPlayer;
import music.LocalMusicProvider;
import music.MusicDownloader;
import video.render.DrawFlagUpdater;
import video.render.VideoRenderer;

import com.video.editor.effect.cut.adapter.MainFuncAdapter;
import com.video.editor.effect.cut.adapter.SingleAdapter;
import com.video.editor.effect.cut.adapter.VPAdapter;
import com.video.editor.effect.cut.adapter.VPItemDecoration;
import com.video.editor.effect.cut.crop.CropView;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.music.MusicLocal;
import com.video.editor.effect.cut.music.MusicView;
import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.SaverParam;
import com.video.editor.effect.cut.save.ShareActivity;
import com.video.editor.effect.cut.utils.SingleItemTouchHelperCallback;
import com.video.editor.effect.cut.utils.base.BaseActivity;
import com.video.editor.effect.cut.view.BgView;
import com.video.editor.effect.cut.view.ClipView;
import com.video.editor.effect.cut.view.EffectLayout;
import com.video.editor.effect.cut.view.FilterView;
import com.video.editor.effect.cut.view.FrameView;
import com.video.editor.effect.cut.view.RecordView;
import com.video.editor.effect.cut.view.SingleEdit;
import com.video.editor.effect.cut.view.SingleView;
import com.video.editor.effect.cut.view.VideoMusic;
import com.video.editor.effect.cut.view.VolumeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every panel and player callback reports back to this one activity, and several panels cast their
 * listener back to VideoMainActivity to reach its fields.
 */
public class VideoMainActivity extends BaseActivity
        implements VideoPlayer.PlayerListener, MainFuncAdapter.MainFuncListener,
        EffectLayout.EffectInterface, CropView.Listener, BgView.BgListener, FrameView.FrameListener,
        ClipView.ClipListener, SingleView.SingleListener, VPAdapter.VPItemClickListener, VolumeView.VolumeListener,
        MusicView.MusicViewListener, MusicLocal.MusicLocalListener, VideoMusic.MusicListener,
        PlaybackListener, FilterView.FilterListener, RecordView.RecordListener {

    /**
     * Ordered items shown in the timeline, filled once in onCreate from the picker. It is a
     * separate list from editor.media, so insert and remove must change both, and keep both in the
     * same order.
     */
    public ArrayList<BaseMedia> mediaList;
    /**
     * Main player. It stays null when onCreate found no media or the GL setup in initViews threw,
     * which is why most methods check it first.
     */
    public VideoPlayer editor;
    /**
     * Draws frames from whichever player was last passed to attachEditor; that is not always the
     * main editor.
     */
    public VideoRenderer renderer;
    /**
     * View that lays music items out in rows under the timeline; updateMusicTrackWidth keeps its
     * width tied to the total duration.
     */
    public VideoMusic musicTrack;
    /**
     * Parent of the GL surface; updatePreviewSize and setPreviewRatio resize it through its
     * ConstraintLayout params.
     */
    public ViewGroup glParent;
    public GLSurfaceView surfaceView;
    public FrameLayout toolContainer;
    public ConstraintLayout previewLayout;

    /**
     * Width divided by height, so 1.0 is square and 16:9 is about 1.778; it sets both the preview
     * size and the export dimensions.
     */
    public float previewRatio = 1.0f; // 预览框宽高比 w:h

    public ConstraintLayout overlayContainer;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public RecyclerView timelineList;
    public FrameLayout bannerContainer;
    public Space bottomSpace;
    /**
     * Whether bottomSpace is at its taller height; setBottomSpaceExpanded compares against it to
     * skip relayouts that change nothing.
     */
    public boolean bottomSpaceExpanded;
    /**
     * Set in initViews. It is passed to the timeline decoration and added to every music item's x,
     * so the time under the playhead and a music item starting at that time share one screen x.
     */
    public int halfScreenWidth;
    public View playButton;

    public View originalSoundView;
    public LinearLayout editItem;
    public LinearLayout backgroundItem;
    public LinearLayout filterItem;
    public LinearLayout frameItem;
    public LinearLayout musicItem;

    public boolean seeking = false;
    /**
     * Pixels the timeline has scrolled horizontally. onProgress scrolls by the gap between it and
     * the target, and resetTimelineOffset sets it back to 0 whenever the adapter is replaced.
     */
    public int scrollOffset = 0;

    /**
     * Panel that owns its own preview player. While it is non-null, taps on the surface start or
     * pause that panel instead of the main editor; the filter, single, clip and music panels set
     * it.
     */
    public PlaybackController activeController;

    //普通View
    public CropView cropView;
    public BgView bgView;
    public FrameView frameView;
    public ClipView clipView;
    public SingleView singleView;
    public VolumeView volumeView;
    public MusicView musicView;
    public MusicLocal localMusic;
    public FilterView filterView;
    public RecordView recordView;

    /**
     * When false, exportVideo does all its preparation but returns before launching ShareActivity.
     */
    public boolean canShare = true;
    /**
     * Set when export launches ShareActivity; onResume clears it, adds the music back into the
     * player and restarts playback.
     */
    public boolean needsReload = false;
    /**
     * Ensures the share analytics event is logged only on the first export for this activity
     * instance.
     */
    public boolean hasShared = false;


    /**
     * Static entry points for the function bar clicks in initViews; each one forwards to the
     * matching instance method.
     */
    public static void openSingleEditor(VideoMainActivity activity, int targetIndex) {
        activity.showSingleView(targetIndex);
    }

    public static void openBackground(VideoMainActivity activity) {
        activity.showBackground();
    }

    public static void openFilter(VideoMainActivity activity) {
        activity.showFilterView();
    }

    public static void openFrame(VideoMainActivity activity) {
        activity.showFrameView();
    }

    /**
     * Passes null as the item, so showMusicView opens the panel empty and requires the local music
     * list to be non-empty.
     */
    public static void openMusic(VideoMainActivity activity, MusicItem musicItem) {
        activity.showMusicView(null);
    }


    /**
     * Stops playback and picks the current media, or else the last one in the list. It then hides
     * the GL surface and builds a CropView sized to that media's aspect inside the screen width
     * and the screen height minus 100 dp. All of this runs only while no crop view exists, so
     * repeated taps do not stack panels.
     */
    public void openCrop() {
        if (editor == null) {
            return;
        }

        if (editor.isTickerRunning()) {
            editor.finishPlayback();
        }
        if (cropView == null) {
            BaseMedia media = editor.getCurrentMedia();
            if (null == media && mediaList.size() > 0) {
                media = mediaList.get(mediaList.size() - 1);
            }
            // Without any media the surface is left visible and no crop view is created.
            if (null == media) {
                Toast.makeText(VideoMainActivity.this, "Please select a Media", Toast.LENGTH_SHORT).show();
                return;
            }
            surfaceView.setVisibility(View.GONE);
            cropView = new CropView(VideoMainActivity.this);
            cropView.setListener(this);

            if (null != toolContainer) {
                // Adding is posted so the container has been measured; if its height is still 0
                // when the task runs, the crop view is never added.
                toolContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (toolContainer.getHeight() > 0) {
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            lp.gravity = Gravity.BOTTOM;
                            toolContainer.addView(cropView, lp);

                        }
                    }
                });
            }
            // This single-item local list shadows the field, so CropLayoutTask only ever sees the
            // one media being cropped.
            ArrayList<BaseMedia> mediaList = new ArrayList<BaseMedia>();
            mediaList.add(media);
            CropView crop = cropView;
            // 按媒体宽高比计算裁剪预览区的尺寸
            if (mediaList.size() != 0 && crop.player == null && (crop.media = mediaList.get(0)) != null
                    && crop.cropParent.getLayoutParams() != null) {
                BaseMedia first = mediaList.get(0);
                RectF bounds = first.getBounds(first.cropCoords);
                float ratio;
                // Without usable crop bounds it uses the raw width over height, or 1 when those
                // are unknown. With bounds, a 90 or 270 rotation swaps the sides: a 1920x1080
                // media turned 90 gives 1080/1920 = 0.5625.
                if (bounds == null || !(bounds.width() > 0.0f) || !(bounds.height() > 0.0f)) {
                    if (first.width > 0 && first.height > 0) {
                        ratio = (float) first.width / first.height;
                    } else {
                        ratio = 1.0f;
                    }
                } else if (first.rotation != 90 && first.rotation != 270) {
                    ratio = (float) first.width / first.height;
                } else {
                    ratio = (float) first.height / first.width;
                }
                int width = FilterUtils.getScreenWidth(crop.getContext());
                int height = crop.getContext().getResources().getDisplayMetrics().heightPixels
                        - FilterUtils.dpToPx(crop.getContext(), 100.0f);
                // Fits the ratio inside the box. With a 1080x2000 box (ratio 0.54), a 1.778 media
                // is wider, so the height becomes 1080/1.778 ≈ 607; a 0.5 media is narrower, so
                // the width becomes 2000*0.5 = 1000.
                if (ratio > (float) width / height) {
                    height = (int) (width / ratio);
                } else {
                    width = (int) (height * ratio);
                }
                View preview = crop.cropParent;
                if (preview != null) {
                    ViewGroup.LayoutParams lp = preview.getLayoutParams();
                    if (lp != null) {
                        lp.width = width;
                        lp.height = height;
                        crop.cropParent.setLayoutParams(lp);
                        // Posted so the layout task runs after the new width and height have been
                        // applied to cropParent.
                        crop.cropParent.post(new CropLayoutTask(crop, mediaList, width, height));
                    }
                }
            }
        }
    }

    @Override
    public void onMediaFocused(BaseMedia media) {
        if (media != null && renderer != null) {
            renderer.setFilter(media.filterType);
        }
    }


    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (renderer != null && !isPlaying) {
            synchronized (renderer.runQueue) {
                renderer.runQueue.add(new DrawFlagUpdater(renderer, true));
            }
        }
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    @Override
    public void onProgress(long position, long totalDuration) {
        if (timelineList == null || timelineList.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Position over 3000, times unitWidth, is the target scroll: 4500 with unitWidth 200 gives
        // 300 px, and with scrollOffset 250 the list scrolls by 50.
        int totalWidth = (int) (position / 3000f * VPAdapter.unitWidth);
        int diff = totalWidth - scrollOffset;

        // A negative target returns before the time texts are updated.
        if (totalWidth >= 0) {
            timelineList.scrollBy(diff, 0);
        } else {
            return;
        }

        if (currentTimeText != null) {
            currentTimeText.setText(FilterUtils.formatTime(position));
        }
        if (totalTimeText != null) {
            totalTimeText.setText(FilterUtils.formatTime(totalDuration));
        }
    }

    /**
     * Closes at most one open panel per call, checked in a fixed order. A panel counts as open
     * only while it is attached to a parent, and its field is cleared so the next show builds a
     * fresh view. Returns false when nothing was open, which callers use to fall back to the exit
     * dialog.
     */
    public final boolean dismissOverlay() {
        if (cropView != null && cropView.getParent() != null) {
            cropView.close();
            cropView = null;
            return true;
        }
        if (bgView != null && bgView.getParent() != null) {
            bgView.dismiss();
            bgView = null;
            return true;
        }
        if (frameView != null && frameView.getParent() != null) {
            frameView.close();
            frameView = null;
            return true;
        }
        if (clipView != null && clipView.getParent() != null) {
            clipView.dismiss();
            clipView = null;
            return true;
        }
        if (singleView != null && singleView.getParent() != null) {
            singleView.dismiss();
            singleView = null;
            return true;
        }
        if (volumeView != null && volumeView.getParent() != null) {
            volumeView.dismiss();
            volumeView = null;
            return true;
        }
        if (musicView != null && musicView.getParent() != null) {
            musicView.close();
            musicView = null;
            return true;
        }
        if (localMusic != null && localMusic.getParent() != null) {
            localMusic.dismiss();
            localMusic = null;
            return true;
        }
        if (filterView != null && filterView.getParent() != null) {
            filterView.close();
            filterView = null;
            return true;
        }
        if (recordView != null && recordView.getParent() != null) {
            // The record view has no close call here; it is removed from its parent by hand, the
            // preview is shown again and the timeline scroll is reset in a posted task.
            if (recordView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) recordView.getParent()).removeView(recordView);
            }
            if (recordView.listener != null) {
                // 1. 恢复预览区
                VideoMainActivity activity = (VideoMainActivity) recordView.listener;
                if (activity.previewLayout != null) {
                    activity.previewLayout.setVisibility(View.VISIBLE);
                }

                // 2. 恢复外部时间轴
                activity.timelineList.post(new ScrollResetTask(activity, 0));
            }
            recordView = null;
            return true;
        }
        return false;
    }

    /**
     * Called from the background panel. renderer is used without a null check, so this relies on
     * the GL setup in initViews having succeeded.
     */
    public void onBgColorSelected(int color) {
        // After the background colour is applied, playback resumes if it was stopped.
        renderer.setBgColor(color);
        if (editor != null) {
            if (!editor.isTickerRunning()) {
                editor.startPlayback();  //恢复播放
            }
        }
    }

    /**
     * Rebuilds the timeline after one media was edited. The list is scrolled to 0 and offsets
     * reset first, so the new adapter starts aligned with scrollOffset 0. The posted task runs
     * after the list lays out, then recalculates the duration and seeks into the changed media.
     */
    public void onMediaChanged(final BaseMedia changedMedia) {
        if (timelineList == null || editor == null) {
            return;
        }
        timelineList.scrollToPosition(0);
        resetTimelineOffset();
        VPAdapter newTimelineAdapter = new VPAdapter(this.mediaList);
        newTimelineAdapter.listener = this;
        timelineList.setAdapter(newTimelineAdapter);
        timelineList.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayer targetPlayer = editor;
                        if (changedMedia != null) {
                            // If the changed media is not in the player's list, no seek happens,
                            // but the music track width is still updated.
                            int index = targetPlayer.media.indexOf(changedMedia);
                            if (index >= 0) {
                                targetPlayer.recalculateDuration();
                                long seekPosition;
                                if (index == 0) {
                                    seekPosition = 0L;
                                } else {
                                    // Seeks just past the end of the previous item, which lands
                                    // inside the changed one: if item index-1 ends at 5000 the
                                    // seek goes to 5002. The first item seeks to 0.
                                    seekPosition = targetPlayer.getEndTime(index - 1) + 2L;
                                }
                                targetPlayer.seekTo(seekPosition);
                                VideoPlayer.PlayerListener listener = targetPlayer.playerListener;
                                if (listener != null) {
                                    // Reporting progress right away syncs the timeline scroll and
                                    // time texts without waiting for the next tick.
                                    listener.onProgress(targetPlayer.position, targetPlayer.totalDuration);
                                }
                            }
                        }
                    }
                }
        );
        updateMusicTrackWidth();
    }

    /**
     * Inserts a media right after an anchor, in the activity's list at once and in the player's
     * list in the posted task. Both positions are found before any change, so the anchor must be
     * in both lists, or nothing happens.
     */
    public void insertMediaAfter(final BaseMedia afterMedia, final BaseMedia toInsert) {
        if (afterMedia == null || toInsert == null || timelineList == null || editor == null) {
            return;
        }
        int insertIndex = mediaList.indexOf(afterMedia);
        final int playerIndex = editor.media.indexOf(afterMedia);
        if (insertIndex < 0 || playerIndex < 0) {
            return;
        }
        insertIndex++;
        mediaList.add(insertIndex, toInsert);
        timelineList.scrollToPosition(0);
        resetTimelineOffset();
        VPAdapter newTimelineAdapter = new VPAdapter(this.mediaList);
        newTimelineAdapter.listener = this;
        timelineList.setAdapter(newTimelineAdapter);

        timelineList.post(new Runnable() {
            @Override
            public void run() {
                VideoPlayer targetPlayer = editor;
                int index = playerIndex;
                // The player's tracks are released before its list changes. If it has no tracks
                // yet, the item is left out of the player's list altogether.
                if (toInsert != null && index >= 0 && index < targetPlayer.media.size()) {
                    List<VideoPlayer.Track> tracks = targetPlayer.tracks;
                    if (tracks != null) {
                        targetPlayer.releaseTracks(tracks);
                        targetPlayer.media.add(index + 1, toInsert);
                        targetPlayer.recalculateDuration();
                        long seekPosition;
                        if (index == 0) {
                            seekPosition = 0L;
                        } else {
                            // Seeks to the start of the anchor, just before the new item: with the
                            // anchor at index 2 and item 1 ending at 8000, the seek goes to 8002
                            // and the new media sits at index 3.
                            seekPosition = targetPlayer.getEndTime(index - 1) + 2L;
                        }
                        targetPlayer.seekTo(seekPosition);
                        VideoPlayer.PlayerListener listener = targetPlayer.playerListener;
                        if (listener != null) {
                            listener.onProgress(targetPlayer.position, targetPlayer.totalDuration);
                        }
                    }
                }
            }
        });

        updateMusicTrackWidth();
    }

    /**
     * Listener entry point that forwards to insertMediaAfter.
     */
    public void onMediaInserted(BaseMedia afterMedia, BaseMedia toInsert) {
        insertMediaAfter(afterMedia, toInsert);
    }


    /**
     * Removes a media from both lists and restarts the player from 0. editor is used without a
     * check, so the player must already exist.
     */
    public void removeMedia(final BaseMedia toRemove) {
        if (toRemove == null) {
            return;
        }
        // A single remaining item is never removed, so the timeline always keeps at least one
        // media.
        if (mediaList.size() == 1) {
            Toast.makeText(VideoMainActivity.this, "can not delete media any more",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final int listIndex = mediaList.indexOf(toRemove);
        final int mediaIndex = editor.media.indexOf(toRemove);
        if (listIndex < 0 || mediaIndex < 0) {
            return;
        }
        mediaList.remove(toRemove);
        timelineList.scrollToPosition(0);
        resetTimelineOffset();

        VPAdapter newTimelineAdapter = new VPAdapter(this.mediaList);
        newTimelineAdapter.listener = this;
        timelineList.setAdapter(newTimelineAdapter);

        timelineList.post(new Runnable() {
            @Override
            public void run() {
                VideoPlayer targetPlayer = editor;
                // The player's list is changed only if remove actually found the item; then the
                // tracks are released and the duration rebuilt before seeking to 0.
                if (toRemove != null && targetPlayer.media.remove(toRemove)) {
                    targetPlayer.releaseTracks(targetPlayer.tracks);
                    targetPlayer.recalculateDuration();
                    targetPlayer.seekTo(0L);
                    VideoPlayer.PlayerListener listener = targetPlayer.playerListener;
                    if (listener != null) {
                        listener.onProgress(targetPlayer.position, targetPlayer.totalDuration);
                    }
                }
            }
        });
        updateMusicTrackWidth();
    }

    /**
     * Stops main playback and builds a FilterView bound to the current media. The panel gets its
     * own VideoPlayer over the same media list. attachEditor points the renderer at that player,
     * so from then on the GL surface shows the filter preview rather than the main editor.
     */
    public final void showFilterView() {
        if (filterView != null && filterView.getParent() != null) {
            return;
        }
        if (editor == null) {
            return;
        }
        BaseMedia currentMedia = editor.getCurrentMedia();
        editor.stopPlayback(false);
        filterView = new FilterView(this, currentMedia);
        filterView.setListener(this);

        FilterView view = filterView;
        activeController = view;
        List<BaseMedia> medias = mediaList;
        if (view.listener != null && medias != null && medias.size() != 0) {
            VideoPlayer previewPlayer = view.player = new VideoPlayer(view);
            VideoMainActivity host = (VideoMainActivity) view.listener;
            host.attachEditor(previewPlayer);
            view.player.setMediaList(medias);
        }

        // Each panel gets a generated id before it is added to the ConstraintLayout; here it is
        // pinned to the bottom of the overlay and the main preview is hidden.
        filterView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams flp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        flp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        overlayContainer.addView(filterView, flp);
        if (previewLayout != null) {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the current media's mirror flag and mirrors its crop coordinates around the crop
     * rect's centre. For 90 or 270 rotations it flips y instead of x. The texture coordinates are
     * mirrored around 0.5, so 0.2 becomes 0.8.
     */
    public void flipHorizontal() {
        if (editor == null) {
            return;
        }
        BaseMedia currentMedia = editor.getCurrentMedia();

        if (currentMedia == null) {
            return;
        }
        currentMedia.mirrored = !currentMedia.mirrored;
        RectF nowRect = currentMedia.getBounds(currentMedia.cropCoords);
        if (nowRect != null) {
            Matrix rotateMatrix = new Matrix();
            if (currentMedia.rotation == 90 || currentMedia.rotation == 270) {
                rotateMatrix.postScale(1.0f, -1.0f, nowRect.centerX(), nowRect.centerY());
            } else {
                rotateMatrix.postScale(-1.0f, 1.0f, nowRect.centerX(), nowRect.centerY());
            }
            rotateMatrix.mapPoints(currentMedia.cropCoords);

            rotateMatrix = new Matrix();
            rotateMatrix.postScale(-1.0f, 1.0f, 0.5f, 0.5f);
            rotateMatrix.mapPoints(currentMedia.textureCoords);
        }
        // A redraw is requested only while playback is stopped.
        if (!editor.isTickerRunning() && surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * Turns the current media a quarter turn. A mirrored media gets 270 added, the same as a 90
     * degree turn the other way.
     */
    public void rotate90() {
        if (editor == null) {
            return;
        }
        BaseMedia currentMedia = editor.getCurrentMedia();
        if (currentMedia == null) {
            return;
        }
        if (currentMedia.mirrored) {
            currentMedia.setRotation(currentMedia.rotation + 270);
        } else {
            currentMedia.setRotation(currentMedia.rotation + 90);
        }
        if (!editor.isTickerRunning() && surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * Frame panel seeded with the current previewRatio. Unlike other panels it does not stop
     * playback or take over surface taps.
     */
    public final void showFrameView() {
        if (frameView != null && frameView.getParent() != null) {
            return;
        }
        frameView = new FrameView(this, previewRatio);
        frameView.setListener(this);

        frameView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams flp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        flp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        overlayContainer.addView(frameView, flp);

        if (previewLayout != null) {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops playback, jumps the player to the chosen media and builds the single-item panel around
     * the SingleEdit view from the layout. The list, adapter and drag-to-reorder are set up only
     * for a valid index; otherwise the panel is added empty.
     */
    public final void showSingleView(final int mediaIndex) {
        if (singleView != null && singleView.getParent() != null) {
            return;
        }
        if (editor == null) {
            return;
        }
        if (editor.isTickerRunning()) editor.finishPlayback();
        editor.jumpToMedia(mediaIndex);

        singleView = new SingleView(this, (SingleEdit) findViewById(R.id.single_edit));
        singleView.setListener(this);
        activeController = singleView;
        SingleView single = singleView;
        List<BaseMedia> medias = mediaList;
        if (medias != null && mediaIndex >= 0 && mediaIndex < medias.size()) {
            single.selectedIndex = mediaIndex;
            // The panel holds its own list of the same media objects, so reordering inside it does
            // not reorder mediaList directly.
            single.mediaList.addAll(medias);
            final RecyclerView singleList = single.findViewById(R.id.single_m_list);
            singleList.setLayoutManager(new LinearLayoutManager(single.getContext(), LinearLayoutManager.HORIZONTAL, false));
            SingleAdapter singleAdapter = new SingleAdapter(single.mediaList);
            singleAdapter.selectedPosition = mediaIndex;
            singleAdapter.listener = single;
            single.mediaAdapter = singleAdapter;
            singleList.setAdapter(singleAdapter);
            // The scroll is posted so it runs after the horizontal list has laid out its items.
            singleList.post(() -> SingleView.scrollTo(singleList, mediaIndex));
            (single.itemTouchHelper = new ItemTouchHelper(new SingleItemTouchHelperCallback(single))).attachToRecyclerView(singleList);
            single.setupFuncList();
        }
        singleView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams slp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Placed directly below the single_edit view instead of at the bottom of the overlay.
        slp.topToBottom = R.id.single_edit;
        overlayContainer.addView(singleView, slp);
        if (previewLayout != null) {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the trim panel for the current media, or else the last one. Playback is stopped before
     * the empty check, so it stays stopped even when the toast is shown.
     */
    public void showClipView() {
        // 防止重复添加
        if (clipView != null && clipView.getParent() != null) {
            return;
        }
        if (editor == null) {
            return;
        }
        BaseMedia currentMedia = editor.getCurrentMedia();

        if (currentMedia == null) {
            if (mediaList.size() > 0) {
                currentMedia = mediaList.get(mediaList.size() - 1);
            }
        }
        editor.stopPlayback(false);
        if (currentMedia == null) {
            Toast.makeText(VideoMainActivity.this, "Please select a Media", Toast.LENGTH_SHORT).show();
            return;
        }
        clipView = new ClipView(this, currentMedia);
        clipView.setListener(this);
        activeController = clipView;
        ClipView clip = clipView;
        // Only video media get a preview player. It plays the object returned by copy(), with its
        // trim widened to the whole duration, so the full clip can be scrubbed.
        if (clip.listener != null && clip.media instanceof VideoMedia) {
            VideoPlayer clipPlayer = clip.player = new VideoPlayer(clip);
            VideoMainActivity host = (VideoMainActivity) clip.listener;
            host.attachEditor(clipPlayer);
            ArrayList<BaseMedia> clipMedias = new ArrayList<>();
            VideoMedia videoCopy = (VideoMedia) clip.media.copy();
            videoCopy.trimStart = 0L;
            videoCopy.trimEnd = videoCopy.duration;
            clipMedias.add(videoCopy);
            clip.player.setMediaList(clipMedias);
            // In clip mode 0 the previously saved trim range is put back as the selection.
            if (clip.clipMode == 0) {
                clip.setTrimRange(clip.savedStart, clip.savedEnd);
            }
        }
        clipView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        clp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        overlayContainer.addView(clipView, clp);
        if (previewLayout != null) {
            previewLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Collapses the music track, then reopens it only when type is 1; any other value leaves it
     * collapsed.
     */
    public void setOpen(int type) {
        if (musicTrack != null) {
            musicTrack.setOpen(false);
        }
        if (type == 1) {
            if (musicTrack != null) {
                musicTrack.setOpen(true);
            }
        }
    }

    /**
     * Adds a music clip to the track and the player. The clip is copied first; an unlocked clip
     * starts at the current playback position, while a locked one keeps its saved start and
     * vertical offset. It reaches the player only after it has a place on the track.
     */
    public void addMusic(MusicMedia mediaMusic) {
        if (editor == null || musicTrack == null || mediaMusic == null) {
            return;
        }
        if (editor.isTickerRunning()) {
            editor.finishPlayback();
        }
        // The first music makes the track visible and grows the bottom space to its taller height.
        if (musicTrack.getVisibility() == View.GONE) {
            musicTrack.setVisibility(View.VISIBLE);
            setBottomSpaceExpanded(true);
        }
        if (!musicTrack.expanded) {
            musicTrack.setOpen(false);
            if (musicTrack != null) {
                musicTrack.setOpen(true);
            }
            // The drag hint is shown only while the "drag_hint" preference is still empty.
            try {
                musicTrack.showHint = TextUtils.isEmpty(
                        FilterUtils.getSharedPref(musicTrack.getContext(), "vlog", "drag_hint"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MusicMedia musicMedia = mediaMusic.copy();
        if (!musicMedia.locked) {
            musicMedia.startTime = editor.position;
        }
        int type = musicMedia.type;
        // Types 35 and 36 keep their own path; any other type is pointed at name + ".mp3" in the
        // downloader's music directory.
        if (type != 35 && type != 36) {
            MusicDownloader musicDownloader = new MusicDownloader(this);
            musicMedia.path = musicDownloader.musicDir + musicMedia.name + ".mp3";
        }

        long startTime = musicMedia.startTime;
        long endTime = musicMedia.getDuration() + startTime;
        // Screen x of the clip's start: with halfScreenWidth 540, start 6000, unitWidth 200 and
        // scrollOffset 400, x is 540 + 400 - 400 = 540.
        float initStartX = halfScreenWidth + ((musicMedia.startTime / 3000f) * VPAdapter.unitWidth) - (scrollOffset);
        float initTop = musicMedia.locked ? musicMedia.offsetY : -1.0f;
        MusicItem newItem = new MusicItem(musicMedia, startTime, endTime, initStartX, initTop);

        if (musicMedia.locked) {
            musicTrack.addItem(newItem);
        } else {
            float startX = newItem.x;
            float itemWidth = VPAdapter.durationToWidth(newItem.end - newItem.start);

            boolean isAdded = false;

            if (musicTrack.getContext() != null) {
                // An empty track takes the item directly. Otherwise rows 0, 1 and 2 are tried in
                // order, and the first row where placeItem succeeds wins.
                if (musicTrack.items.size() == 0) {
                    newItem.y = -1.0f;
                    musicTrack.addItem(newItem);
                    isAdded = true;
                }
                // 1. 尝试放入第一行
                else if (musicTrack.placeItem(newItem, startX, itemWidth, 0)) {
                    isAdded = true;
                }
                // 2. 尝试放入第二行
                else if (musicTrack.placeItem(newItem, startX, itemWidth, 1)) {
                    isAdded = true;
                }
                // 3. 尝试新建行
                else if (musicTrack.placeItem(newItem, startX, itemWidth, 2)) {
                    isAdded = true;
                }

                // placeItem may already have added the item; the indexOf check prevents a
                // duplicate entry.
                if (isAdded && musicTrack.items.indexOf(newItem) < 0) {
                    musicTrack.addItem(newItem);
                }
            }
            // When all three rows are taken, the music is not added.
            if (!isAdded) {
                Toast.makeText(this, "No suitable add location was found", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        editor.addMusic(musicMedia);
    }


    /**
     * Opens the music panel. Without an item it requires the local music provider to have at least
     * one entry, otherwise it shows "Data Error" and stops.
     */
    public final void showMusicView(MusicItem musicItem) {
        // 防止重复添加
        if (musicView != null && musicView.getParent() != null) {
            return;
        }
        if (editor == null) {
            return;
        }
        if (editor.isTickerRunning()) {
            editor.finishPlayback();
        }
        if (null == musicItem) {
            if (LocalMusicProvider.getInstance().getMusicList().size() <= 0) {
                Toast.makeText(VideoMainActivity.this, "Data Error", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        musicView = new MusicView(this);
        activeController = musicView;
        musicView.setListener(this);

        musicView.setShow(musicItem);
        musicView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams mlp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        mlp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        overlayContainer.addView(musicView, mlp);

        if (previewLayout != null) {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called each time the timeline adapter is replaced and scrolled to 0. scrollOffset is zeroed
     * first, so baseHalfScreen equals halfScreenWidth and every item's x becomes its start width
     * plus half the screen: a start of 3000 with unitWidth 200 and half width 540 gives 740.
     */
    public final void resetTimelineOffset() {
        scrollOffset = 0;
        if (originalSoundView != null) {
            originalSoundView.setTranslationX(0);
        }
        // 更新所有条目的 x 坐标
        if (musicTrack != null) {
            float baseHalfScreen = (float) halfScreenWidth - scrollOffset;
            for (int i = 0; i < musicTrack.items.size(); i++) {

                EffectItem item = musicTrack.items.get(i);
                if (item == null) {
                    continue;
                }
                item.x = VPAdapter.durationToWidth(item.start) + baseHalfScreen;
            }
            musicTrack.invalidate();
        }
    }

    /**
     * Empty hook, called after a tap opens the music track.
     */
    public final void onPlaceholder() {
    }


    /**
     * Sets the bottom space to 245 dp while the music track is shown and to 165 dp otherwise;
     * addMusic and removeMusic drive it.
     */
    public final void setBottomSpaceExpanded(boolean expanded) {
        if (bottomSpaceExpanded == expanded) {
            return;
        }
        bottomSpaceExpanded = expanded;
        ViewGroup.LayoutParams lp = bottomSpace.getLayoutParams();
        lp.height = FilterHelper.dpToPx(expanded ? 245.0f : 165.0f);
        bottomSpace.setLayoutParams(lp);
    }

    /**
     * Redraws the music track and seeks to the current position so the player reloads its state at
     * the same time.
     */
    public void refreshTimeline() {
        if (musicTrack != null) {
            musicTrack.invalidate();
        }
        if (editor != null) {
            editor.seekTo(editor.position);
        }
    }

    /**
     * Width is the duration's timeline width plus one full screen, matching the half-screen offset
     * on each side. A 9000 duration with unitWidth 200 on a 1080 px screen gives 600 + 1080 =
     * 1680.
     */
    public final void updateMusicTrackWidth() {
        // A negative duration leaves the width unchanged.
        if (editor == null || editor.totalDuration < 0) return;

        float totalWidth = VPAdapter.durationToWidth(editor.totalDuration) + getResources().getDisplayMetrics().widthPixels;

        if (musicTrack != null) {
            ViewGroup.LayoutParams lp = musicTrack.getLayoutParams();
            if (lp != null) {
                lp.width = (int) totalWidth;
                musicTrack.setLayoutParams(lp);
                musicTrack.invalidate();
            }
        }
    }


    /**
     * Fits previewRatio inside the screen width and the height left after 217 dp and the status
     * bar. On a 1080x1800 area, 1.778 gives 1080x607 and 0.5 gives 900x1800.
     */
    public final void updatePreviewSize() {
        ViewGroup.LayoutParams lp = glParent.getLayoutParams();
        if (!(lp instanceof ConstraintLayout.LayoutParams)) return;

        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels - FilterHelper.dpToPx(217.0f) - FilterUtils.getStatusBarHeight();
        int tarW, tarH;
        if (previewRatio > (float) w / h) {
            tarW = w;
            tarH = (int) (w / previewRatio);
        } else {
            tarH = h;
            tarW = (int) (h * previewRatio);
        }

        // An unchanged size returns early, so no extra layout pass is triggered.
        if (tarW == lp.width && tarH == lp.height) {
            return;
        }
        lp.width = tarW;
        lp.height = tarH;
        glParent.setLayoutParams(lp);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Takes the picker's static selection and clears it so it is used only once. With no selection
     * it shows a toast and finishes before any layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFinish = false;
        if (MediaPickerActivity.selectedMedia != null && MediaPickerActivity.selectedMedia.size() > 0) {
            mediaList = new ArrayList<BaseMedia>();
            mediaList.addAll(MediaPickerActivity.selectedMedia);
            MediaPickerActivity.selectedMedia.clear();
            MediaPickerActivity.selectedMedia = null;
        } else {
            Toast.makeText(VideoMainActivity.this, "please select Video or Image", Toast.LENGTH_SHORT).show();
            finish();
            isFinish = true;
        }
        if (isFinish) {
            return;
        }
        setContentView(R.layout.video_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FilterUtils.setTransparentStatusBar(this);
        FilterUtils.setLightStatusBar(this, true);
        FilterUtils.addStatusBarOffset(findViewById(R.id.top_bar));
        overlayContainer = findViewById(R.id.b_indi);
        toolContainer = findViewById(R.id.video_full_tool);

        FilterUtils.logEvent("CommonRate", "Edit2Share", "edit");

        // initViews and the EventBus registration share one try, so if initViews throws, the
        // activity is not registered.
        try {
            initViews();
            EventBus.getDefault().register(VideoMainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bannerContainer = findViewById(R.id.banner_container);
    }


    /**
     * Releases the main player and stops the shared player thread. The check is repeated under the
     * class lock so only one caller quits the thread and clears the singleton.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editor != null) {
            editor.release();
        }
        if (PlayerThread.instance != null) {
            synchronized (PlayerThread.class) {
                if (PlayerThread.instance != null) {
                    PlayerThread.instance.thread.quitSafely();
                    PlayerThread.instance = null;
                }
            }
        }
        EventBus.getDefault().unregister(VideoMainActivity.this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Wires every view, the renderer and the main player. It registers Glide loaders that turn
     * VideoFrameModel and FilterModel into bitmaps.
     */
    public final void initViews() {
        try {
            Glide.get(this).getRegistry().append(VideoFrameModel.class, Bitmap.class,
                    new VideoModelLoader.Factory(getApplicationContext()));

            Glide.get(this).getRegistry().append(FilterModel.class, Bitmap.class,
                    new FilterModelLoader.Factory(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // unitWidth is static and starts at -1, so it is computed once per process: a
        // preview_height of 100 px and a pointer height of 10 px give 160.
        if (VPAdapter.unitWidth == -1) {
            VPAdapter.pointerHeight = (int) (getResources().getDimension(R.dimen.preview_pointer_height));
            VPAdapter.unitWidth = (int) (getResources().getDimension(R.dimen.preview_height) * 1.5f)
                    + VPAdapter.pointerHeight;  //注意 计算依赖 preview_height
        }

        originalSoundView = findViewById(R.id.original_sound);
        // The selected state means muted. It is mirrored to the editor here and copied onto any
        // new player by attachEditor.
        originalSoundView.setOnClickListener(v -> {
            boolean newMuteState = !originalSoundView.isSelected();
            originalSoundView.setSelected(newMuteState);
            if (editor != null) {
                editor.setMuted(newMuteState);
            }
        });

        halfScreenWidth = getResources().getDisplayMetrics().widthPixels / 2;

        playButton = findViewById(R.id.play_bth_home);

        findViewById(R.id.effect_op_p);
        previewLayout = findViewById(R.id.preview_p);
        bottomSpace = findViewById(R.id.bottom_space);

        editItem = findViewById(R.id.item_edit);
        editItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSingleEditor(VideoMainActivity.this, 0);
                logMainFunc("edit");
            }
        });
        backgroundItem = findViewById(R.id.item_background);
        backgroundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackground(VideoMainActivity.this);
                logMainFunc("bg");
            }
        });
        filterItem = findViewById(R.id.item_filter);
        filterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter(VideoMainActivity.this);
                logMainFunc("filter");
            }
        });
        frameItem = findViewById(R.id.item_corp);
        frameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFrame(VideoMainActivity.this);
                logMainFunc("frame");
            }
        });
        musicItem = findViewById(R.id.item_music);

        musicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMusic(VideoMainActivity.this, null);
                logMainFunc("music");
            }
        });

        findViewById(R.id.save_btn).setOnClickListener(VideoMainActivity.this::onSaveClicked);
        findViewById(R.id.back_btn).setOnClickListener(v -> {
            if (!dismissOverlay()) {
                new ExitDialog(new ExitAction(VideoMainActivity.this), VideoMainActivity.this).show();
            }
        });


        // Playback setup runs only when media exist. The renderer and player are wired through
        // attachEditor before setMediaList, so the media load into a player that is already
        // attached.
        try {
            if (mediaList != null && mediaList.size() != 0) {
                surfaceView = findViewById(R.id.video_surface);
                // 点击画面播放/停止
                surfaceView.setOnClickListener(v -> {
                    if (activeController != null) {
                        if (activeController.isPlaying()) {
                            activeController.pause();
                        } else {
                            activeController.start();
                        }
                        return;
                    }
                    if (editor.isTickerRunning()) {
                        editor.finishPlayback();
                    } else {
                        editor.startPlayback();
                    }
                });

                glParent = findViewById(R.id.gl_parent);

                renderer = new VideoRenderer(surfaceView);

                renderer.setBgColor(0);

                editor = new VideoPlayer(this);
                attachEditor(editor);

                updatePreviewSize();
                editor.setMediaList(mediaList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        RecyclerView homeRecycler = findViewById(R.id.home_main_func);
        homeRecycler.setLayoutManager(new LinearLayoutManager(VideoMainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        homeRecycler.setAdapter(new MainFuncAdapter(VideoMainActivity.this));

        timelineList = findViewById(R.id.vp_rv);
        musicTrack = findViewById(R.id.musicLayout);


        // setLinkedRecycler ties the music track to the timeline list.
        musicTrack.setLinkedRecycler(timelineList);
        musicTrack.setListener(this);

        // A tap on a collapsed music track opens it.
        musicTrack.setOnClickListener(v -> {
            if (!musicTrack.isExpanded()) {
                setOpen(1);
                onPlaceholder();
            }
        });

        // Sized from the editor's duration before the timeline adapter is set.
        updateMusicTrackWidth();


        timelineList.setLayoutManager(new LinearLayoutManager(VideoMainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // The decoration gets halfScreenWidth, the same offset used for music item x.
        timelineList.addItemDecoration(new VPItemDecoration(halfScreenWidth, (int) getResources().getDimension(R.dimen.preview_pointer_height)));

        VPAdapter adapter = new VPAdapter(mediaList);
        adapter.listener = this;
        timelineList.setAdapter(adapter);
        timelineList.addOnScrollListener(new TimelineScrollListener(this));

        currentTimeText = findViewById(R.id.main_current_ms);
        totalTimeText = findViewById(R.id.main_total_ms);

    }


    /**
     * Back first closes an open panel; otherwise it shows an exit dialog whose confirm finishes
     * the activity. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissOverlay()) {
                return true;
            }
            new ExitDialog(new ExitDialog.ExitListener() {
                @Override
                public void confirm() {
                    finish();
                }

                @Override
                public void cancel() {
                }
            }, VideoMainActivity.this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Prepares a player to drive the preview: it copies every music item from the track, applies
     * the original-sound mute state, makes this activity its playback listener and points all four
     * renderer hooks at it. renderer must already exist.
     */
    public final void attachEditor(VideoPlayer targetEditor) {
        if (musicTrack != null && musicTrack.getCount() > 0) {
            for (MusicItem item : musicTrack.getItemsCopy()) {
                targetEditor.addMusic(item.music);
            }
        }
        if (originalSoundView != null) {
            targetEditor.setMuted(originalSoundView.isSelected());
        }
        targetEditor.playbackListener = this;
        renderer.frameSource = targetEditor;
        renderer.geometry = targetEditor;
        renderer.frameListener = targetEditor;
        renderer.texCoordProvider = targetEditor;
    }

    /**
     * A ratio of -1 means the original shape: the current media's aspect, or 1 when there is none.
     */
    public void setPreviewRatio(float ratio) {
        if (ratio == -1f) {
            if (editor != null && editor.getCurrentMedia() != null) {
                previewRatio = editor.getCurrentMedia().getAspectRatio();
            } else {
                previewRatio = 1f;
            }
        } else {
            previewRatio = ratio;
        }

        try {
            FilterUtils.logEvent("MainFunc", "SCALE", ratio == -1f ? "ori" : "w:h = " + ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams lp = glParent.getLayoutParams();
        // The constraint ratio is cleared so it does not compete with the explicit width and
        // height that updatePreviewSize sets.
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) lp).dimensionRatio = ""; // 清空
        }
        updatePreviewSize();

    }


    public void logMainFunc(String option) {
        try {
            FilterUtils.logEvent("MainFunc", "MainFunc", option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the file path behind a content uri through its DATA column. Returns "" when the
     * query gives no cursor or no rows; getColumnIndexOrThrow throws if the column is missing.
     */
    public String getPathFromUri(Context context, Uri uri) {
        String result = "";

        // 定义一个包含媒体库文件路径的列名数组
        String[] projection = {MediaStore.Video.Media.DATA};

        // 使用ContentResolver查询媒体库以获取URI对应的文件路径
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // 获取列索引
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

            // 获取文件的实际路径
            result = cursor.getString(columnIndex);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Builds the SaverParam for an export of the given short-side size and starts ShareActivity.
     * The output is a timestamped .mp4 in the app's folder under Movies. If that folder cannot be
     * created, nothing else happens.
     */
    public void exportVideo(int exportHeight) {
        FilterUtils.logEvent("image_quality", exportHeight + "P_click");

        Intent shareIntent = new Intent(this, ShareActivity.class);
        SaverParam saverParam = new SaverParam();
        String appName = getResources().getString(R.string.app_name);
        File outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                + File.separator + appName);
        boolean dirAvailable = true;
        try {
            if (!outDir.exists()) {
                dirAvailable = outDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dirAvailable) {
            if (editor != null) {
                saverParam.duration = editor.totalDuration;
            }

            saverParam.outputPath = outDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".mp4";
            EffectFilter effectFilter = renderer.effectFilter;
            saverParam.bgColor = effectFilter != null ? effectFilter.bgColor : 0;
            saverParam.bgBlur = effectFilter != null ? effectFilter.bgBlur : 1f;


            boolean allHaveAudio = true;
            ArrayList<BaseMedia> videoList = mediaList;

            // Any media whose metadata explicitly reports no audio mutes the whole export; a null
            // answer leaves the flag unchanged.
            for (int i = 0; i < videoList.size(); i++) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Uri videoUri = videoList.get(i).uri;
                try {
                    retriever.setDataSource(getPathFromUri(VideoMainActivity.this, videoUri));

                    String hasAudio = retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    if (hasAudio != null && !hasAudio.equals("yes")) {
                        allHaveAudio = false;

                    }
                } catch (RuntimeException e) {
                    // An image, or a uri with no file path, cannot be opened: its metadata counts
                    // as missing.
                    e.printStackTrace();
                } finally {
                    try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
                }
            }

            // Next, any file under 1024 bytes also mutes the export. A uri with no path resolves
            // to "", whose length is 0, so it mutes too. Only when every check passes does the
            // export follow the editor's mute state.
            if (allHaveAudio) {
                boolean allLargeEnough = true;
                //获取文件大小
                for (int j = 0; j < videoList.size(); j++) {
                    File file = new File(getPathFromUri(VideoMainActivity.this, videoList.get(j).uri));
                    if (file.length() < 1024) {
                        allLargeEnough = false;
                    }
                }
                if (allLargeEnough) {
                    saverParam.muted = editor.muted;
                } else {
                    saverParam.muted = true;
                }
            } else {
                saverParam.muted = true;
            }

            saverParam.medias = mediaList;
            // The short side gets exportHeight and the long side is scaled and rounded up to even:
            // 720 at ratio 1.33 gives 957.6, truncated to 957, then 958.
            if (previewRatio > 1f) {
                saverParam.height = exportHeight;
                saverParam.width = (int) (exportHeight * previewRatio);
                if (saverParam.width % 2 != 0) {
                    saverParam.width += 1;
                }
            } else {
                saverParam.width = exportHeight;
                saverParam.height = (int) (exportHeight / previewRatio);
                if (saverParam.height % 2 != 0) {
                    saverParam.height += 1;
                }
            }
            if (musicTrack != null && musicTrack.getCount() > 0) {
                List<MusicMedia> list = musicTrack.getMusics();
                if (list != null && list.size() > 0) {
                    saverParam.musics = list;
                }
            }
            // Returning here skips the launch, but the output path and settings are already
            // computed.
            if (!canShare) {
                return;
            }
            shareIntent.putExtra("param", saverParam);
            if (editor != null) {
                // Marks the return from ShareActivity so onResume re-adds the music and restarts
                // playback.
                needsReload = true;
                editor.stopPlayback(false);
                System.gc();
            }
            if (!hasShared) {
                hasShared = true;
                FilterUtils.logEvent("CommonRate", "Edit2Share", "share");
            }
            startActivity(shareIntent); //分享

        }
    }


    /**
     * If a panel is open, the save button presses that panel's confirm button instead, and the
     * single-item panel is simply dismissed. Only with no panel open does it show the export
     * dialog, which calls exportVideo with the chosen height.
     */
    public void onSaveClicked(View v) {
        // 如果有打开的模块，点击保存时实际触发模块的确认按钮
        boolean handled = true;
        if (cropView != null && cropView.getParent() != null) {
            cropView.sureButton.performClick();
        } else if (bgView != null && bgView.getParent() != null) {
            bgView.confirmButton.performClick();
        } else if (frameView != null && frameView.getParent() != null) {
            frameView.sureButton.performClick();
        } else if (clipView != null && clipView.getParent() != null) {
            clipView.sureButton.performClick();
        } else if (singleView != null && singleView.getParent() != null) {
            singleView.dismiss();
        } else if (volumeView != null && volumeView.getParent() != null) {
            volumeView.confirmButton.performClick();
        } else if (musicView != null && musicView.getParent() != null) {
            musicView.sureButton.performClick();
        } else if (localMusic != null && localMusic.getParent() != null) {
            localMusic.nextButton.performClick();
        } else if (filterView != null && filterView.getParent() != null) {
            filterView.sureButton.performClick();
        } else if (recordView != null && recordView.getParent() != null) {
            throw new NullPointerException();
        } else {
            handled = false;
        }
        if (handled) {
            return;
        }
        ExportDialog dialog = new ExportDialog(this, this::exportVideo);
        dialog.show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicMsg(MusicEvent event) {
        if (event != null) {
            throw new NullPointerException();
        }
    }

    /**
     * Stops playback whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (editor != null) {
            editor.finishPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needsReload) {
            // 分享返回后恢复 editor 的音乐和播放状态
            needsReload = false;
            if (editor != null) {
                if (musicTrack != null && musicTrack.getCount() > 0) {
                    for (MusicItem item : musicTrack.getItemsCopy()) {
                        editor.addMusic(item.music);
                    }
                }
                editor.startPlayback();
            }
        }
    }

    /**
     * Background panel seeded with the renderer's current colour and blur, or 0 and 1.0 when there
     * is no effect filter, the same defaults exportVideo uses.
     */
    public final void showBackground() {
        if (bgView != null && bgView.getParent() != null) {
            return;
        }
        EffectFilter effectFilter = renderer.effectFilter;
        bgView = new BgView(this, effectFilter != null ? effectFilter.bgColor : 0,
                effectFilter != null ? effectFilter.bgBlur : 1.0f);
        bgView.setListener(this);
        bgView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams blp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        blp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        overlayContainer.addView(bgView, blp);
        if (previewLayout != null) {
            previewLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Removes a music clip. The track changes only if the player held a MediaPlayer for it and
     * that player was released; otherwise the item stays on the track.
     */
    public void removeMusic(MusicItem item) {
        if (editor == null) {
            return;
        }
        boolean ok = false;
        if (editor.musicPlayers != null && item.music != null) {
            try {
                MusicPlayer musicPlayers = editor.musicPlayers;
                MediaPlayer removed = musicPlayers.players.remove(item.music);
                if (removed != null) {
                    removed.release();
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ok) {
            if (musicTrack != null) {
                if (item != null) {
                    // The item is removed from the full list and from every row list, which clears
                    // whichever row held it.
                    musicTrack.items.remove(item);
                    musicTrack.topItems.remove(item);
                    musicTrack.middleItems.remove(item);
                    musicTrack.bottomItems.remove(item);
                }
                musicTrack.invalidate();
                // An empty track is hidden and the bottom space shrinks back to its shorter
                // height.
                if (musicTrack.getVisibility() == View.VISIBLE && musicTrack.getCount() <= 0) {
                    musicTrack.setVisibility(View.GONE);
                }
                setBottomSpaceExpanded(musicTrack.getVisibility() == View.VISIBLE);
            }
        }
    }
}
