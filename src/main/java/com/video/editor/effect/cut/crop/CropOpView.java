package com.video.editor.effect.cut.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop box over the crop preview. The area is kept in fractions 0..1 of this view. A drag
 * near a corner moves that corner (the opposite one stays), a drag inside moves the box. In a
 * fixed ratio the box keeps the width:height (in pixels) it had when the area was set; free
 * lets both sides change.
 */
public class CropOpView extends View {
    public final RectF area = new RectF(0f, 0f, 1f, 1f);
    /**
     * True while the crop is free (the "original" choice of the ratio list).
     */
    public boolean free = true;
    public float lockedRatio = 1f;

    /**
     * 0..3 = corner being dragged (TL, TR, BR, BL), 4 = whole box, -1 = none.
     */
    public int dragMode = -1;
    public float lastX;
    public float lastY;

    public final Paint shadePaint = new Paint();
    public final Paint framePaint = new Paint();

    public CropOpView(Context context) {
        super(context);
        init();
    }

    public CropOpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropOpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        shadePaint.setColor(0x88000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /**
     * Sets the box (fractions, clamped to 0..1); a fixed ratio is taken from it.
     */
    public void setCropArea(RectF rect) {
        area.set(Math.max(0f, rect.left), Math.max(0f, rect.top), Math.min(1f, rect.right),
                Math.min(1f, rect.bottom));
        if (!free && area.height() > 0 && getHeight() > 0) {
            lockedRatio = area.width() * getWidth() / (area.height() * getHeight());
        }
        invalidate();
    }

    public RectF getCropArea() {
        return new RectF(area);
    }

    public float minSide() {
        return 40f * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float l = area.left * w;
        float t = area.top * h;
        float r = area.right * w;
        float b = area.bottom * h;
        canvas.drawRect(0, 0, w, t, shadePaint);
        canvas.drawRect(0, b, w, h, shadePaint);
        canvas.drawRect(0, t, l, b, shadePaint);
        canvas.drawRect(r, t, w, b, shadePaint);
        canvas.drawRect(l, t, r, b, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                return dragMode != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 4) {
                    moveBy(x - lastX, y - lastY);
                } else if (dragMode >= 0) {
                    dragCorner(dragMode, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The corner within touch reach of (x, y), else 4 inside the box, else -1.
     */
    public int hitTest(float x, float y) {
        float w = getWidth();
        float h = getHeight();
        float reach = 24f * getResources().getDisplayMetrics().density;
        float[][] corners = {{area.left * w, area.top * h}, {area.right * w, area.top * h},
                {area.right * w, area.bottom * h}, {area.left * w, area.bottom * h}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        if (area.contains(x / w, y / h)) {
            return 4;
        }
        return -1;
    }

    /**
     * Moves the box by (dx, dy) pixels, stopping at the edges.
     */
    public void moveBy(float dx, float dy) {
        float fx = dx / getWidth();
        float fy = dy / getHeight();
        fx = Math.max(-area.left, Math.min(fx, 1f - area.right));
        fy = Math.max(-area.top, Math.min(fy, 1f - area.bottom));
        area.offset(fx, fy);
    }

    /**
     * Puts corner at (x, y) with the opposite corner fixed; a fixed ratio shrinks the longer
     * side to fit.
     */
    public void dragCorner(int corner, float x, float y) {
        float w = getWidth();
        float h = getHeight();
        float ax = (corner == 0 || corner == 3 ? area.right : area.left) * w;
        float ay = (corner == 0 || corner == 1 ? area.bottom : area.top) * h;
        float signX = corner == 0 || corner == 3 ? -1f : 1f;
        float signY = corner == 0 || corner == 1 ? -1f : 1f;
        x = Math.max(0f, Math.min(x, w));
        y = Math.max(0f, Math.min(y, h));
        float min = Math.min(minSide(), Math.min(w, h));
        float cw = Math.max(min, (x - ax) * signX);
        float ch = Math.max(min, (y - ay) * signY);
        float maxW = signX > 0 ? w - ax : ax;
        float maxH = signY > 0 ? h - ay : ay;
        cw = Math.min(cw, maxW);
        ch = Math.min(ch, maxH);
        if (!free && lockedRatio > 0) {
            if (cw / ch > lockedRatio) {
                cw = ch * lockedRatio;
            } else {
                ch = cw / lockedRatio;
            }
        }
        float left = signX > 0 ? ax : ax - cw;
        float top = signY > 0 ? ay : ay - ch;
        area.set(left / w, top / h, (left + cw) / w, (top + ch) / h);
    }
}
