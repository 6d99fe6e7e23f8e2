/*
 * Draws a ring progress indicator: setProgress stores a percent clamped to 0..100 and asks for a
 * redraw, and onDraw paints a full grey ring with a white arc over it, sized from the view's
 * current bounds on each draw.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Download ring: a grey circle with a white arc for the part done.
 */
public class CircularProgressView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    /**
     * 0 to 100.
     */
    public int progress;

    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * A fraction from 0 to 1; an unknown total gives a negative fraction, shown as 0.
     */
    public void setProgress(float fraction) {
        // Truncates toward zero after scaling, so 0.456 gives 45, and -0.5 gives -50, which the
        // int overload then clamps to 0.
        setProgress((int) (fraction * 100));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a tenth of the shorter side thick and never under 2 px, so a 100 x 80 view
        // gets 8.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.WHITE);
        // Starts at twelve o'clock and sweeps 3.6 degrees per percent, so 25 gives 90 degrees and
        // 100 gives a full circle.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
