package com.video.editor.effect.cut.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The editor's preview surface (layout id video_surface); VideoRenderer sets it up.
 */
public class VideoSurfaceView extends GLSurfaceView {
    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
