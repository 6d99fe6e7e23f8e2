/*
 * Declares a frame layout holding a RecordListener set through setListener; that interface has no
 * methods.
 */
package com.video.editor.effect.cut.view;

import android.widget.FrameLayout;

public class RecordView extends FrameLayout {
    public RecordListener listener;

    protected RecordView() {
        super(null);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {

    }
}
