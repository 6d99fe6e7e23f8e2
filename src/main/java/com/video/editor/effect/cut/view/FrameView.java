/*
 * Lets the user pick a preview aspect ratio from a horizontal CropAdapter list, shown in the
 * background layout with its tab and blur sections hidden. Each ratio picked is applied at once
 * through the activity's setPreviewRatio. Cancel first restores initialScale when one was given;
 * both buttons then close, which removes the panel and shows the preview layout again.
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

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.crop.CropAdapter;
import com.video.editor.effect.cut.mainvideo.R;

public class FrameView extends FrameLayout implements CropAdapter.CropRatioListener {
    public FrameListener listener;
    /**
     * -1 means no starting ratio: cancel then restores nothing and the list is not scrolled.
     */
    public float initialScale = -1;

    public View sureButton;
    public RecyclerView scaleList;
    public CropAdapter adapter;

    public FrameView(@NonNull Context context, float initialScale) {
        super(context);
        this.initialScale = initialScale;
        init(context);
    }

    @Override
    public void onRatioChanged(float ratio) {
        if (listener != null) {
            VideoMainActivity activity = (VideoMainActivity) listener;
            activity.setPreviewRatio(ratio);
        }
    }

    public void close() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if (listener != null) {
            VideoMainActivity activity = (VideoMainActivity) listener;
            activity.frameView = null;
            if(activity.previewLayout!=null){
                activity.previewLayout.setVisibility(VISIBLE);
            }
        }
    }

    public final void init(Context context) {
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_bg_view, this, true);
        // Only the ratio list of the background layout is used here.
        findViewById(R.id.bg_tab_layout).setVisibility(View.GONE);
        findViewById(R.id.bg_blur_layout).setVisibility(View.GONE);
        scaleList = findViewById(R.id.scale_list);
        scaleList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CropAdapter();
        scaleList.setAdapter(adapter);
        adapter.listener = this;
        findViewById(R.id.scale_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel undoes the live ratio changes by re-applying the starting ratio.
                if (listener != null && initialScale != -1) {
                    VideoMainActivity activity = (VideoMainActivity) listener;
                    activity.setPreviewRatio(initialScale);
                }
                close();
            }
        });
        sureButton = findViewById(R.id.scale_sure);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (initialScale != -1) {
            // The index is found now, but scrolling is posted so it runs after the list has been
            // laid out.
            final int position = adapter.findRatioIndex(initialScale);
            scaleList.post(new Runnable() {
                @Override
                public void run() {
                    scaleList.scrollToPosition(position);
                }
            });

        }
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    /**
     * Has no members; every use of listener in this class casts it to VideoMainActivity.
     */
    public interface FrameListener {
    }


    /**
     * Built from XML, the panel keeps initialScale at -1.
     */
    public FrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
