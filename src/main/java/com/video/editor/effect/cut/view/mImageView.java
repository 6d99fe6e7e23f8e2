package com.video.editor.effect.cut.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

/**
 * Plain image view of the editor's lists (swatches, filter thumbnails, music covers).
 */
public class mImageView extends ImageView {
    public mImageView(Context context) {
        super(context);
    }

    public mImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
