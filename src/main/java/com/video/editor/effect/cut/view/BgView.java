/*
 * The constructor keeps the opening colour and blur twice: once as the values cancel restores and
 * once as the current values. It fills a horizontal list with a BgAdapter that starts on the
 * opening colour and calls back here. Swatch taps go through setBgColor to the activity. Blur taps
 * go through setBlur to the renderer's effect filter and ask the surface to redraw. dismiss
 * removes the panel and clears the activity's reference to it.
 */
package com.video.editor.effect.cut.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.BgAdapter;
import com.video.editor.effect.cut.mainvideo.R;

import video.filter.EffectFilter;

/**
 * BACKGROUND panel: a colour swatch fills the space around the media (0 = none) and a blur level
 * 1..5 softens it. Both apply to the preview at once; cancel puts back what the panel opened
 * with, confirm keeps them. The listener must be the VideoMainActivity.
 */
@SuppressLint("ViewConstructor")
public class BgView extends FrameLayout implements BgAdapter.BgCallback {
    /**
     * Button i sets blur level i + 1, so the array order fixes the levels: first is 1, fifth is 5.
     */
    public static final int[] BLUR_IDS = {R.id.bg_blur1, R.id.bg_blur2, R.id.bg_blur3, R.id.bg_blur4, R.id.bg_blur5};

    public BgListener listener;
    public View confirmButton;
    public BgAdapter adapter;
    public final int initialColor;
    public final float initialBlur;
    public int bgColor;
    public float bgBlur;

    public BgView(Context context, int color, float blur) {
        super(context);
        initialColor = color;
        initialBlur = blur;
        bgColor = color;
        bgBlur = blur;
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_bg_view, this, true);
        RecyclerView list = findViewById(R.id.scale_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BgAdapter(color, context);
        adapter.listener = this;
        list.setAdapter(adapter);
        for (int i = 0; i < BLUR_IDS.length; i++) {
            // A final copy per pass gives each listener its own level.
            final float level = i + 1;
            findViewById(BLUR_IDS[i]).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBlur(level);
                }
            });
        }
        // Marks the button of the opening level; a level that rounds outside 1..5 marks none.
        showBlur();
        findViewById(R.id.scale_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour is sent back only if it changed, but blur is always restored, which
                // also refreshes the buttons.
                if (bgColor != initialColor) {
                    setBgColor(initialColor);
                }
                setBlur(initialBlur);
                dismiss();
            }
        });
        confirmButton = findViewById(R.id.scale_sure);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only closes, because the choices were applied as they were made.
                dismiss();
            }
        });
    }

    /**
     * A swatch was tapped (0 when the selected one was tapped again): the renderer's background
     * mode follows.
     */
    public void setBgColor(int color) {
        bgColor = color;
        // Without a listener only the field changes; the cast requires a VideoMainActivity.
        if (listener != null) {
            ((VideoMainActivity) listener).onBgColorSelected(color);
        }
    }

    public void setBlur(float level) {
        bgBlur = level;
        if (listener != null) {
            VideoMainActivity activity = (VideoMainActivity) listener;
            // If the renderer or its filter is missing, the level is only stored and shown, but a
            // redraw is still asked for when the surface exists.
            EffectFilter effectFilter = activity.renderer != null ? activity.renderer.effectFilter : null;
            if (effectFilter != null) {
                effectFilter.setBgBlur(level);
            }
            if (activity.surfaceView != null) {
                activity.surfaceView.requestRender();
            }
        }
        showBlur();
    }

    public void showBlur() {
        for (int i = 0; i < BLUR_IDS.length; i++) {
            // Rounds the stored level, so 2.6 selects the third button.
            findViewById(BLUR_IDS[i]).setSelected(Math.round(bgBlur) == i + 1);
        }
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Clears the activity's reference to this panel and makes the preview layout visible
        // again.
        if (listener != null) {
            VideoMainActivity activity = (VideoMainActivity) listener;
            activity.bgView = null;
            if (activity.previewLayout != null) {
                activity.previewLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void setListener(BgListener listener) {
        this.listener = listener;
    }

    public interface BgListener {
    }
}
