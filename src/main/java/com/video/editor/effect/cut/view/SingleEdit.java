package com.video.editor.effect.cut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The EDIT panel's upper part in video_activity_main: the clip volume bar (se_v_p, single_e_sb)
 * and the function row (single_op_list). SingleView shows it while open and fills it.
 */
public class SingleEdit extends FrameLayout {
    public SingleEdit(Context context) {
        super(context);
    }

    public SingleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
