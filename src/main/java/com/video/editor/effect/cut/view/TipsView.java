/*
 * Provides an overlay that inflates a given layout into itself through setView and removes itself
 * from its parent on the first touch that reaches it. dispatchTouchEvent returns false, so the
 * event is neither handled here nor passed to the inflated children.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TipsView extends FrameLayout {

    public TipsView(Context context) {
        super(context);
        init();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A missing parent or one that is not a ViewGroup ends in the caught exception, which is
        // printed and ignored.
        try {
            ViewGroup vg = (ViewGroup) getParent();
            vg.removeView(TipsView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setView(int id) {
        LayoutInflater.from(getContext()).inflate(id, this, true);
    }
}
