/*
 * Runs a crop screen as an overlay: it inflates its layout and lists crop ratios in a horizontal
 * RecyclerView whose adapter calls back onRatioChanged, which sets a fractional crop rectangle on
 * cropOpView. The confirm button reads that rectangle back and moves the four points of
 * media.cropCoords onto it. It then builds a rotate-and-mirror matrix from media.rotation and
 * media.mirrored, carries the crop through it and rewrites media.textureCoords to the mapped
 * bounds. The back and confirm buttons both end in close, which releases player and detaches the
 * view, and the player's onPlayingChanged callback passes play state on to renderer.
 */
package com.video.editor.effect.cut.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.player.VideoPlayer;
import video.render.DrawFlagUpdater;
import video.render.VideoRenderer;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;

/**
 * 裁剪视图
 */
public class CropView extends FrameLayout implements CropAdapter.CropRatioListener, VideoPlayer.PlayerListener {

    public CropAdapter adapter;
    public RecyclerView cropList;
    public View cropParent;
    /**
     * Holds the crop rectangle as fractions of its own width and height; onRatioChanged writes it
     * and the confirm handler reads it back.
     */
    public CropOpView cropOpView;
    public GLSurfaceView surfaceView;
    public VideoRenderer renderer;
    public View sureButton;

    /**
     * Not assigned anywhere in this class; close releases it and then clears it.
     */
    public VideoPlayer player;
    /**
     * Edited in place on confirm, where its cropCoords and textureCoords arrays are rewritten;
     * when null, confirming changes nothing and only closes.
     */
    public BaseMedia media;
    public Listener listener;

    public CropView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sends the play state to the renderer as a queued task instead of a direct call, then asks
     * for a new frame. The state passed on is the inverse of isPlaying.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (renderer != null) {
            DrawFlagUpdater task = new DrawFlagUpdater(renderer, !isPlaying);
            // Adds under the list's own lock so the add does not interleave with other code that
            // synchronizes on runQueue.
            synchronized (renderer.runQueue) {
                renderer.runQueue.add(task);
            }
        }
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    @Override
    public void onProgress(long time, long total) {

    }

    @Override
    public void onMediaFocused(BaseMedia media) {

    }

    @Override
    public void onRatioChanged(float ratio) {
        // Pixel sizes at call time; the area built below stores fractions of them rather than
        // pixels.
        final int width = cropOpView.getWidth();
        final int height = cropOpView.getHeight();
        // -1 means a free crop without a fixed ratio
        if (ratio == -1.0F) {
            cropOpView.setFree(true);
            cropOpView.setCropArea(new RectF(0, 0, 1, 1));
        } else {
            float viewRatio = width * 1f / height;
            float w;
            float h;
            // A ratio wider than the view keeps the full width, otherwise the full height; e.g. a
            // 1080x1920 view with ratio 1 has viewRatio 0.5625, so w = 1080, h = 1080, left = 0,
            // top = 840 / 1920 / 2 = 0.21875, giving (0, 0.21875, 1, 0.78125).
            if (ratio > viewRatio) {
                w = width;
                // The int cast drops the fractional pixel, so the box can fall up to one pixel
                // short of the exact ratio.
                h = (int) (w / ratio);
            } else {
                h = height;
                w = (int) (ratio * h);
            }

            // Centers the box: half the leftover pixels on each side, divided by the view size to
            // become a fraction.
            float left = (width - w) / width / 2f;
            float top = (height - h) / height / 2f;

            cropOpView.setFree(false);
            cropOpView.setCropArea(new RectF(left, top, left + w / width, top + h / height));
        }
    }

    public void close() {
        if (player != null) {
           player.release();
        }
        this.player = null;
        // Detaches from whichever ViewGroup holds it; a view with no parent skips this.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // Reaches the activity by casting the listener to VideoMainActivity, clearing its cropView
        // reference and showing its own surfaceView again.
        if (listener != null) {
            ((VideoMainActivity) listener).cropView = null;
            ((VideoMainActivity) listener).surfaceView.setVisibility(VISIBLE);
        }
    }

    public final void initView(Context context) {
        // A clickable view consumes touches, so taps on empty parts of the overlay do not reach
        // the views underneath.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_crop_view, this, true);
        cropList = findViewById(R.id.cropListView);
        cropList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        adapter = new CropAdapter();
        // The adapter reports each ratio pick back through onRatioChanged on this view.
        adapter.listener = this;
        cropList.setAdapter(adapter);

        cropOpView = findViewById(R.id.op_crop);
        cropParent = findViewById(R.id.crop_parent);

        surfaceView = findViewById(R.id.crop_surface);
        // The renderer draws into this screen's own GLSurfaceView; onPlayingChanged queues work on
        // it.
        renderer = new VideoRenderer(surfaceView);

        View back = findViewById(R.id.crop_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        sureButton = findViewById(R.id.crop_sure);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without media or cropOpView nothing is changed or logged and the view just
                // closes.
                if (media != null && cropOpView != null) {
                    RectF area = cropOpView.getCropArea();
                    // A zero-width or zero-height area leaves both coordinate arrays untouched but
                    // is still logged.
                    if (area != null && area.width() != 0.0F && area.height() != 0.0F) {
                        RectF bounds = media.getCropBounds();
                        if (bounds != null) {
                            // move every crop point onto the same corner of the new area
                            int corner0 = media.getCornerIndex(media.cropCoords[0], media.cropCoords[1], bounds);
                            int corner1 = media.getCornerIndex(media.cropCoords[2], media.cropCoords[3], bounds);
                            int corner2 = media.getCornerIndex(media.cropCoords[4], media.cropCoords[5], bounds);
                            int corner3 = media.getCornerIndex(media.cropCoords[6], media.cropCoords[7], bounds);
                            media.setCorner(0, corner0, area, media.cropCoords);
                            media.setCorner(1, corner1, area, media.cropCoords);
                            media.setCorner(2, corner2, area, media.cropCoords);
                            media.setCorner(3, corner3, area, media.cropCoords);

                            Matrix matrix = new Matrix();
                            // Unit-square corners as x,y pairs: (0,1), (1,1), (0,0), (1,0); only
                            // the first pair's corner is used after each transform.
                            float[] unitCoords = {0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};

                            Matrix mirrorMatrix = new Matrix();
                            float[] mirroredCoords = new float[8];
                            if (media.mirrored) {
                                // Mirroring flips x about the square's center, 0.5.
                                mirrorMatrix.postScale(-1.0F, 1.0F, 0.5F, 0.5F);
                            }
                            mirrorMatrix.mapPoints(mirroredCoords, unitCoords);
                            RectF mirroredBounds = media.getBounds(mirroredCoords);
                            // Corner reached by the first unit point under the mirror alone.
                            int mirroredCorner = media.getCornerIndex(mirroredCoords[0], mirroredCoords[1], mirroredBounds);

                            Matrix rotateMatrix = new Matrix();
                            float[] rotatedCoords = new float[8];
                            // Undoes media.rotation about the center; for mirrored media at 90 or
                            // 270 degrees the flip is vertical instead, since a quarter turn swaps
                            // the x and y axes.
                            rotateMatrix.postRotate(-media.rotation, 0.5F, 0.5F);
                            if (media.mirrored) {
                                int rotation = media.rotation;
                                if (rotation != 90 && rotation != 270) {
                                    rotateMatrix.postScale(-1.0F, 1.0F, 0.5F, 0.5F);
                                } else {
                                    rotateMatrix.postScale(1.0F, -1.0F, 0.5F, 0.5F);
                                }
                            }
                            rotateMatrix.mapPoints(rotatedCoords, unitCoords);
                            RectF rotatedBounds = media.getBounds(rotatedCoords);

                            // quarter turns between the displayed and the texture orientation
                            int quarterTurns = mirroredCorner - media.getCornerIndex(rotatedCoords[0], rotatedCoords[1], rotatedBounds);
                            // A negative difference is taken modulo four: -1, -2, -3 become 3, 2, 1.
                            if (quarterTurns < 0) {
                                quarterTurns += 4;
                            }
                            // Example: quarterTurns 1 rotates by -90 degrees, but for mirrored
                            // media 4 - 1 = 3 gives -270 degrees, because a flip applied after a
                            // rotation reverses its direction; zero stays zero.
                            matrix.postRotate(-(media.mirrored && quarterTurns != 0 ? 4 - quarterTurns : quarterTurns) * 90, 0.5F, 0.5F);
                            if (media.mirrored) {
                                // postScale acts after the rotation, so the flip applies to the
                                // already rotated points.
                                matrix.postScale(-1.0F, 1.0F, 0.5F, 0.5F);
                            }

                            float[] mappedCoords = new float[8];
                            // Carries the new crop points into texture orientation; only their
                            // bounding box is used.
                            matrix.mapPoints(mappedCoords, media.cropCoords);
                            RectF mappedBounds = media.getBounds(mappedCoords);

                            RectF textureBounds = media.getBounds(media.textureCoords);
                            // Each texture point keeps its own corner index and moves to that
                            // corner of mappedBounds, so the texture's orientation stays while its
                            // extent becomes the crop.
                            int textureCorner0 = media.getCornerIndex(media.textureCoords[0], media.textureCoords[1], textureBounds);
                            int textureCorner1 = media.getCornerIndex(media.textureCoords[2], media.textureCoords[3], textureBounds);
                            int textureCorner2 = media.getCornerIndex(media.textureCoords[4], media.textureCoords[5], textureBounds);
                            int textureCorner3 = media.getCornerIndex(media.textureCoords[6], media.textureCoords[7], textureBounds);
                            media.setCorner(0, textureCorner0, mappedBounds, media.textureCoords);
                            media.setCorner(1, textureCorner1, mappedBounds, media.textureCoords);
                            media.setCorner(2, textureCorner2, mappedBounds, media.textureCoords);
                            media.setCorner(3, textureCorner3, mappedBounds, media.textureCoords);
                        }
                    }

                    try {
                        // Any exception here, including one raised while building the label, is
                        // printed and swallowed so that close below still runs.
                        FilterUtils.logEvent("MainFunc", "CROP", cropOpView.free ? "ori" : "w:h = " + area.width() / area.height());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not any coordinates were changed.
                close();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Declares no methods; close uses the instance only by casting it to VideoMainActivity.
     */
    public interface Listener {

    }
}
