/*
 * Hosts a full-screen editing panel for one media item: videos get trim, cut and split modes over
 * a strip of eight thumbnails and a ClipViewRange, and images get a seek bar that sets their
 * on-screen duration. The mode in clipMode decides which fraction fields the range labels, the
 * playback rules in start and onProgress, and the confirm handler use. Confirming checks the
 * result against the player's length first, then calls dismiss, then writes trimStart/trimEnd or
 * duration back to the media and reports to the listener. dismiss detaches the view, restores the
 * activity's preview and editor, and releases the player.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import editor.timeline.PlaybackController;
import app.music.player.VideoPlayer;
import app.filter.util.FilterUtils;
import app.filter.util.VideoFrameModel;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.VideoMedia;

/**
 * Acts as the playback controller while open: start, pause and onProgress drive the shared player
 * field, which is checked for null everywhere because dismiss sets it to null.
 */
public class ClipView extends FrameLayout implements ClipViewRange.RangeListener, VideoPlayer.PlayerListener, PlaybackController {

    public VideoPlayer player;

    public BaseMedia media;

    public View sureButton;

    /**
     * 0 is trim (keep startFraction..endFraction), 1 is cut (remove cutStart..cutEnd), 2 is split
     * (divide at splitFraction).
     */
    public int clipMode = 0;
    public float startFraction = 0;
    public float endFraction = 1;
    /**
     * The media's own trim range as fractions when the panel opened; switching back to the trim
     * tab restores these rather than the defaults.
     */
    public float savedStart = 0;
    public float savedEnd = 1;
    public ClipViewRange rangeView;

    public TextView trimTab;
    public int trimCenter;
    public TextView cutTab;
    public int cutCenter;
    public TextView splitTab;
    public int splitCenter;
    public TextView startText;
    public TextView endText;
    public TextView totalText;

    /**
     * Fractions of the full length bounding the middle part that cut mode removes; the parts
     * before cutStart and after cutEnd are kept.
     */
    public float cutStart = 0.25f, cutEnd = 0.75f;

    public float splitFraction = 0.5f;
    /**
     * Whole seconds an image is shown, derived from the seek bar as progress / 100 * 10 and
     * truncated, so progress 45 gives 4.
     */
    public int imageSeconds = 4;

    /**
     * Declares no methods; every call through listener casts it to VideoMainActivity, so any other
     * implementation would fail with a ClassCastException.
     */
    public interface ClipListener {
    }

    public ClipListener listener;

    /**
     * The only constructor that sets media before initView runs; the attribute constructors leave
     * media null, so initView fills neither panel.
     */
    public ClipView(@NonNull Context context, BaseMedia media) {
        super(context);
        this.media = media;
        initView(context);
    }

    public ClipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setListener(ClipListener listener) {
        this.listener = listener;
    }

    public final void initView(final Context context) {
        setClickable(true);

        // Attaches the layout to this view, so every findViewById below searches the inflated
        // panel.
        LayoutInflater.from(context).inflate(R.layout.layout_clip_view, this, true);


        findViewById(R.id.clip_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        (sureButton = findViewById(R.id.clip_sure)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Media that is neither VideoMedia nor ImageMedia falls through both branches and
                // the button does nothing.
                if (media instanceof VideoMedia) {
                    if (clipMode == 0) {
                        FilterUtils.logEvent("video_trim", "trim");
                        // The checks run before dismiss because dismiss releases and nulls the
                        // player; with no player the checks are skipped. For example, a 10000 ms
                        // video trimmed from 0.2 to 0.25 keeps 500 ms and is rejected.
                        if (player != null && (endFraction - startFraction) * player.totalDuration < 1000) {
                            Toast.makeText(getContext(), "video duration is at least 1s", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The trim points come from media.duration, while the one-second check
                        // used player.totalDuration.
                        dismiss();
                        if(media instanceof VideoMedia){
                            ((VideoMedia)media).trimStart = (long)(media.duration * startFraction);
                            ((VideoMedia)media).trimEnd = (long)(media.duration * endFraction);
                        }
                        if (listener != null) {
                            ((VideoMainActivity) listener).onMediaChanged(media);
                        }
                    }

                    // Cut keeps two pieces: this media becomes the head from 0 to cutStart, and a
                    // copy becomes the tail from cutEnd to the end, inserted right after it.
                    if (clipMode == 1) {
                        FilterUtils.logEvent("video_trim", "cut");
                        // Both kept pieces must be at least 1000 ms; with 10000 ms and cutStart
                        // 0.05 the head would be 500 ms, so the toast shows and nothing changes.
                        if (player != null && ((player.totalDuration * cutStart < 1000) || ((1 - cutEnd) * player.totalDuration < 1000))) {
                            Toast.makeText(getContext(), "video duration is at least 1s", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        dismiss();
                        if(media instanceof VideoMedia){
                            ((VideoMedia)media).trimStart = 0;
                            ((VideoMedia)media).trimEnd = (long)(media.duration * cutStart);
                            // The copy is taken after the head's trim was written, so its
                            // trimStart and trimEnd are both overwritten next.
                            VideoMedia mediaCopy = (VideoMedia)media.copy();
                            mediaCopy.trimStart = (long)(media.duration * cutEnd);
                            mediaCopy.trimEnd = mediaCopy.duration;
                            if (listener != null) {
                                ((VideoMainActivity) listener).insertMediaAfter(media,mediaCopy);
                            }
                        }
                    }

                    // Works like cut with cutStart and cutEnd both equal to splitFraction, so no
                    // footage is dropped and each side must last at least one second.
                    if (clipMode == 2) {
                        FilterUtils.logEvent("video_trim", "split");
                        // Save split
                        if (player != null && ((player.totalDuration * splitFraction < 1000) || ((1 - splitFraction) * player.totalDuration < 1000))) {
                            Toast.makeText(getContext(), "video duration is at least 1s", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        dismiss();
                        if(media instanceof VideoMedia){
                            ((VideoMedia)media).trimStart = 0;
                            ((VideoMedia)media).trimEnd = (long)(media.duration * splitFraction);
                            VideoMedia mediaCopy = (VideoMedia)media.copy();
                            mediaCopy.trimStart = (long)(media.duration * splitFraction);
                            mediaCopy.trimEnd = mediaCopy.duration;
                            if (listener != null) {
                                ((VideoMainActivity) listener).insertMediaAfter(media,mediaCopy);
                            }
                        }
                    }
                }

                if(media instanceof ImageMedia){
                    // Seek bar progress below 10 truncates to 0 seconds, for example 9 / 100 * 10
                    // = 0.9 becomes 0, and is rejected.
                    if(imageSeconds<=0){
                        Toast.makeText(getContext(), "image duration is at least 1s", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    dismiss();
                    // Stored in milliseconds, so 4 seconds becomes 4000.
                    media.duration = imageSeconds * 1000L;
                    if (listener != null) {
                        ((VideoMainActivity) listener).onMediaChanged(media);
                    }
                }
            }
        });

        View videoPanel = findViewById(R.id.video_panel);
        View imagePanel = findViewById(R.id.image_panel);
        // Only video shows the range, thumbnails and mode tabs; the fields these set stay null for
        // images, which is why later methods check them for null.
        if(media instanceof VideoMedia){
            videoPanel.setVisibility(VISIBLE);
            imagePanel.setVisibility(GONE);
            rangeView = findViewById(R.id.clip_range);
            // A trimEnd of -1 stands for the full length, so it is replaced before the fractions
            // are computed.
            if(((VideoMedia)media).trimEnd==-1){
                ((VideoMedia)media).trimEnd = media.duration;
            }
            // Converts milliseconds to fractions of the length, for example trimStart 2000 of
            // 10000 gives 0.2.
            float start = (float) ((VideoMedia)media).trimStart / media.duration;
            float end = (float) ((VideoMedia)media).trimEnd / media.duration;
            if (rangeView != null) {
                rangeView.startPosition = start;
                rangeView.endPosition = end;
                rangeView.invalidate();
            }
            savedStart = start;
            savedEnd = end;
            setTrimRange(start,end);
            rangeView.setListener(this);
            rangeView.setClipMode(0);

            ImageView iv_1 = findViewById(R.id.s_i_1);
            ImageView iv_2 = findViewById(R.id.s_i_2);
            ImageView iv_3 = findViewById(R.id.s_i_3);
            ImageView iv_4 = findViewById(R.id.s_i_4);
            ImageView iv_5 = findViewById(R.id.s_i_5);
            ImageView iv_6 = findViewById(R.id.s_i_6);
            ImageView iv_7 = findViewById(R.id.s_i_7);
            ImageView iv_8 = findViewById(R.id.s_i_8);

            // The thumbnail strip spans the screen width minus 40 dp, and each of the eight frames
            // gets an eighth; if 40 dp is 120 px on a 1080 px screen, each frame is 120 px wide.
            int width = context.getResources().getDisplayMetrics().widthPixels - FilterUtils.dpToPx(context, 40.0F);
            // An untrimmed copy makes the thumbnails cover the whole video whatever the current
            // trim is, without changing the media itself.
            VideoMedia untrimmedClip = (VideoMedia) media.copy();
            untrimmedClip.trimStart = 0;
            untrimmedClip.trimEnd = untrimmedClip.duration;

            int frameCount = 8;
            VideoFrameModel frameModel0 = new VideoFrameModel(untrimmedClip, 0, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel0).into(iv_1);
            VideoFrameModel frameModel1 = new VideoFrameModel(untrimmedClip, 1, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel1).into(iv_2);
            VideoFrameModel frameModel2 = new VideoFrameModel(untrimmedClip, 2, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel2).into(iv_3);
            VideoFrameModel frameModel3 = new VideoFrameModel(untrimmedClip, 3, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel3).into(iv_4);
            VideoFrameModel frameModel4 = new VideoFrameModel(untrimmedClip, 4, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel4).into(iv_5);
            VideoFrameModel frameModel5 = new VideoFrameModel(untrimmedClip, 5, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel5).into(iv_6);
            VideoFrameModel frameModel6 = new VideoFrameModel(untrimmedClip, 6, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel6).into(iv_7);
            VideoFrameModel frameModel7 = new VideoFrameModel(untrimmedClip, 7, frameCount, width / frameCount, -1);
            Glide.with(context).asBitmap().load(frameModel7).into(iv_8);


            trimTab = findViewById(R.id.tv_trim);
            cutTab = findViewById(R.id.tv_cut);
            splitTab = findViewById(R.id.tv_split);

            selectTab(0);
            // Tab bounds are only known after layout, so the centers are read in posted runnables;
            // before layout getLeft and getRight return 0.
            trimTab.post(new Runnable() {
                @Override
                public void run() {
                    int left = trimTab.getLeft();
                    trimCenter = (trimTab.getRight() + left) / 2;
                }
            });
            cutTab.post(new Runnable() {
                @Override
                public void run() {
                    int left = cutTab.getLeft();
                    cutCenter = (cutTab.getRight() + left) / 2;
                }
            });
            splitTab.post(new Runnable() {
                @Override
                public void run() {
                    int left = splitTab.getLeft();
                    splitCenter = (splitTab.getRight() + left) / 2;
                }
            });

            trimTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipMode != 0) {
                        selectTab(0);
                        clipMode = 0;
                        rangeView.setClipMode(0);
                        setTrimRange(savedStart, savedEnd);
                    }
                }
            });

            // Entering cut or split mode always resets to the defaults 0.25–0.75 or 0.5 rather
            // than to any earlier choice.
            cutTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipMode != 1) {
                        selectTab(1);
                        clipMode = 1;
                        rangeView.setClipMode(1);
                        setCutRange(0.25f, 0.75f);
                    }
                }
            });

            splitTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clipMode != 2) {
                        selectTab(2);
                        clipMode = 2;
                        rangeView.setClipMode(2);
                        setSplitFraction(0.5f);

                    }
                }
            });

            startText = findViewById(R.id.show_txt_1);
            totalText = findViewById(R.id.show_txt_2);
            endText = findViewById(R.id.show_txt_3);
        }
        if(media instanceof ImageMedia){
            videoPanel.setVisibility(GONE);
            imagePanel.setVisibility(VISIBLE);
            final TextView cornerText = findViewById(R.id.c_n_i);
            final SeekBar seekBar = findViewById(R.id.clip_seekbar);
            // Maps media.getProgress() onto the seek bar's 0–100 scale by dividing by 10000 and
            // multiplying by 100, so 4000 gives progress 40 and then 4 seconds.
            seekBar.setProgress((int)(media.getProgress()/10000.0F * 100f));
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    imageSeconds = (int)(seekBar.getProgress()/100f*10f);
                    cornerText.setText(imageSeconds+"s");
                    // Centers the label over the thumb: left edge plus left padding plus the track
                    // width times progress / 100, minus half the label width. A 500 px track at
                    // progress 40 puts the label center 200 px into the track.
                    float labelX = seekBar.getLeft() + seekBar.getPaddingLeft()
                            + (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd()) * (seekBar.getProgress() / 100f) -
                            cornerText.getWidth() / 2f;
                    cornerText.setX(labelX);
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    imageSeconds = (int)(progress/100f*10f);
                    cornerText.setText(imageSeconds+"s");
                    float labelX = seekBar.getLeft() + seekBar.getPaddingLeft()
                            + (seekBar.getWidth() - seekBar.getPaddingStart() - seekBar.getPaddingEnd()) * (seekBar.getProgress() / 100f) -
                            cornerText.getWidth() / 2f;
                    cornerText.setX(labelX);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


    }

    @Override
    public void onMediaFocused(BaseMedia media) {

    }


    /**
     * Marks exactly one tab as selected; null tabs, as on the image panel, are skipped.
     */
    private void selectTab(int state) {


        if (trimTab != null) {
            if (state == 0) {
               trimTab.setSelected(true);
            } else {
                trimTab.setSelected(false);
            }

        }

        if (cutTab != null) {
            if (state == 1) {
                cutTab.setSelected(true);
            } else {
                cutTab.setSelected(false);
            }
        }

        if (splitTab != null) {
            if (state == 2) {
                splitTab.setSelected(true);
            } else {
                splitTab.setSelected(false);
            }
        }

    }

    /**
     * Adjusts the position only when starting from a stop; split mode has no rule and plays from
     * wherever the player is.
     */
    @Override
    public void start() {
        if (player != null) {
            if (!player.isTickerRunning()) {
                // A position within 0.01 of the end counts as finished, so a 10000 ms video
                // stopped at 0.795 with end 0.8 restarts at startFraction.
                if (clipMode == 0) {
                    float pos = (float) player.position / player.totalDuration;
                    // 如果当前位置在结束点附近或之后，重新从起始点开始播放
                    if (Math.abs(pos - endFraction) <= 0.01f || pos >= endFraction) {
                        player.seekTo((long) (player.totalDuration * startFraction));
                    } else if (pos < startFraction) {
                        player.seekTo((long) (player.totalDuration * startFraction));
                    }
                }
                if (clipMode == 1) {
                    float pos = (float) player.position / player.totalDuration;
                    // Inside the removed range it restarts from 0; a position in the last 0.01
                    // before cutEnd keeps playing, and onProgress then jumps to cutEnd.
                    if (pos >= cutStart && (cutEnd - pos) >= 0.01f) {
                        // Current position is within the cut range, restart from beginning
                        player.seekTo(0);
                    }
                    // Otherwise continue from current position
                }
                player.startPlayback();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isTickerRunning();
    }

    @Override
    public void pause() {
        if (player != null && player.isTickerRunning()) {
            player.finishPlayback();
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        if (listener != null) {
            ((VideoMainActivity) listener).onPlayingChanged(playing);
        }
    }

    /**
     * Runs on each progress report, keeping the range view's seek line in step and applying the
     * mode's limits while playing.
     */
    @Override
    public void onProgress(long position, long totalLength) {
        float rate = (float) position / totalLength;

        if (rangeView != null) {
            rangeView.setSeekLinePosition(rate);
        }

        // Playing past endFraction stops playback, and a position before startFraction jumps to
        // it, so trim mode only plays the kept range.
        if (clipMode == 0) {
            if (rate >= endFraction) {
                if (player != null) {
                    player.finishPlayback();
                }
            }
            if (rate < startFraction) {
                if (player != null) {
                    player.seekTo((long) (player.totalDuration * startFraction));
                }
            }
        }

        // With cut 0.25–0.75 on 10000 ms, any report between 2500 and 7499 ms jumps to 7500 ms, so
        // the preview plays as the edited result would.
        if (clipMode == 1) {
            // In cut mode, skip the removed range by jumping to cutEnd
            if (player != null && rate >= cutStart && rate < cutEnd) {
                player.seekTo((long) (player.totalDuration * cutEnd));
            }
        }
    }

    /**
     * The fraction is stored even without a player; only the labels need one. The middle label
     * shows the split point, for example 0.5 of 10000 ms gives 0:5.0.
     */
    public void setSplitFraction(float fraction) {
        splitFraction = fraction;
        if (player == null) return;

        if (startText != null) {
            startText.setText(formatTime(0L));
        }
        if (endText != null) {
            endText.setText(formatTime(player.totalDuration));
        }
        if (totalText != null) {
            totalText.setText(formatTime((int) (player.totalDuration * fraction)));
        }
    }

    /**
     * The stored fractions are what onProgress, start and the confirm handler read; the labels are
     * updated only while a player exists.
     */
    public void setCutRange(float start, float end) {
        cutStart = start;
        cutEnd = end;
        if (player == null) return;

        if (startText != null) {
            startText.setText(formatTime((long) (player.totalDuration * start)));
        }
        if (endText != null) {
            endText.setText(formatTime((long) (player.totalDuration * end)));
        }
        if (totalText != null) {
            // The total is the kept length: with 0.25–0.75 of 10000 ms, (1 - 0.75 + 0.25) * 10000
            // = 5000, shown as Total:0:5.0.
            totalText.setText("Total:" + formatTime((long) ((1.0F - end + start) * player.totalDuration)));
        }
    }

    /**
     * Stores the fractions the confirm handler later turns into trimStart and trimEnd; for 0.1–0.6
     * of 10000 ms the labels read 0:1.0, 0:6.0 and Total:0:5.0.
     */
    public void setTrimRange(float start, float end) {
        startFraction = start;
        endFraction = end;
        if (player == null) return;

        if (startText != null) {
            startText.setText(formatTime((long) (player.totalDuration * start)));
        }
        if (endText != null) {
            endText.setText(formatTime((long) (player.totalDuration * end)));
        }
        if (totalText != null) {
            totalText.setText("Total:" + formatTime((long) ((end - start) * player.totalDuration)));
        }
    }

    /**
     * Stops playback first so that a seek from the range view is not followed by playing on;
     * immediate uses seekIgnoringThrottle instead of seekTo.
     */
    public void seekToFraction(float fraction, boolean immediate) {
        if (player == null) return;

        if (player.isTickerRunning()) {
            player.finishPlayback();
        }
        if (immediate) {
            player.seekIgnoringThrottle((long) (fraction * player.totalDuration));
        } else {
            player.seekTo((long) (fraction * player.totalDuration));
        }
    }

    /**
     * Minutes, seconds and tenths, with seconds not zero-padded: 75250 ms gives 1:15.2 and 61000
     * ms gives 1:1.0.
     */
    public final String formatTime(long ms) {
        long minutes = ms / 60000;
        long seconds = ms % 60000 / 1000;
        long tenths = ms % 1000 / 100;
        return String.valueOf(minutes) + ":" + seconds + "." + tenths;
    }

    /**
     * Safe to reach more than once: each step checks for null or for the parent first, and the
     * player is nulled at the end so later start or pause calls do nothing.
     */
    public void dismiss() {

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Clears the activity's references to this panel and shows its preview layout and editor
        // again; activeController is cleared only when it still points at a ClipView.
        if (listener != null) {
            ((VideoMainActivity) listener).clipView = null;
            if(((VideoMainActivity) listener).previewLayout!=null){
                ((VideoMainActivity) listener).previewLayout.setVisibility(View.VISIBLE);
            }
            ((VideoMainActivity) listener).attachEditor(((VideoMainActivity) listener).editor);
            if(((VideoMainActivity) listener).activeController instanceof ClipView){
                ((VideoMainActivity) listener).activeController = null;
            }
        }
        // Stops and releases the player after the activity is restored; callers must read anything
        // they need from the player before calling this.
        if (player != null) {
            player.finishPlayback();
            player.release();
        }
        player = null;
    }
}
