/*
 * Draws a save progress ring: the constructor fixes an 8 dp stroke and both colours once,
 * setCurrent clamps the value to 0..100 and redraws, and onDraw paints the track ring and then the
 * pink arc over it.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The save screen's progress ring: a grey circle with an arc for the current percent (0..99).
 */
public class VideoSaveProgressView extends View {
    public int current;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public VideoSaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke scales with screen density, so 8 dp is 24 px at density 3.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFF44445A);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0xFFFF4081);
    }

    public void setCurrent(int current) {
        this.current = Math.max(0, Math.min(100, current));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2;
        // Inset by half the stroke, because a stroke is centred on its path and would otherwise be
        // clipped at the view's edges.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, trackPaint);
        // Clockwise from twelve o'clock; the float 360f makes the division fractional, so 25 gives
        // 90 degrees.
        canvas.drawArc(bounds, -90, 360f * current / 100, false, arcPaint);
    }
}
