package com.video.editor.effect.cut.utils.bg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * A colour swatch of the colour gallery: its background colour with a thin white border.
 */
public class MvBorderImageView extends ImageView {
    public final Paint borderPaint = new Paint();

    public MvBorderImageView(Context context) {
        super(context);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(1f, 1f, getWidth() - 1f, getHeight() - 1f, borderPaint);
    }
}
