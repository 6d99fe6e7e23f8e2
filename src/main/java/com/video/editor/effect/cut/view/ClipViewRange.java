package com.video.editor.effect.cut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The range bar over ClipView's thumbnail strip. Positions are fractions 0..1 of the clip.
 * Mode 0 (trim) and 1 (cut) have two handles, startPosition and endPosition; mode 2 (split) has
 * one, splitPosition. Trim keeps the inside, cut removes it; both darken what goes. A drag
 * reports the new values to the ClipView listener and seeks its player to the dragged handle.
 */
public class ClipViewRange extends View {

    /**
     * Marker for the owner; the range bar casts it to ClipView.
     */
    public interface RangeListener {
    }

    public float startPosition = 0f;
    public float endPosition = 1f;
    public float splitPosition = 0.5f;
    public float seekLinePosition = -1f;
    public int clipMode = 0;
    public RangeListener listener;

    /**
     * The handle being dragged: 0 start, 1 end, 2 split, -1 none.
     */
    public int dragging = -1;

    public final Paint shadePaint = new Paint();
    public final Paint handlePaint = new Paint();
    public final Paint linePaint = new Paint();

    public ClipViewRange(Context context) {
        super(context);
        init();
    }

    public ClipViewRange(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClipViewRange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        shadePaint.setColor(0x99000000);
        handlePaint.setColor(Color.rgb(255, 64, 129));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3f);
    }

    public void setListener(RangeListener listener) {
        this.listener = listener;
    }

    /**
     * Switches mode and puts the handles where that mode starts: trim back to the clip's saved
     * range, cut at 0.25..0.75, split at 0.5.
     */
    public void setClipMode(int mode) {
        clipMode = mode;
        if (mode == 0) {
            if (listener instanceof ClipView) {
                startPosition = ((ClipView) listener).savedStart;
                endPosition = ((ClipView) listener).savedEnd;
            }
        } else if (mode == 1) {
            startPosition = 0.25f;
            endPosition = 0.75f;
        } else {
            splitPosition = 0.5f;
        }
        invalidate();
    }

    /**
     * Where the player is, as a fraction; drawn as a thin line.
     */
    public void setSeekLinePosition(float position) {
        seekLinePosition = position;
        invalidate();
    }

    public float handleWidth() {
        return 8f * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float hw = handleWidth();
        if (clipMode == 2) {
            float x = splitPosition * w;
            canvas.drawRect(x - hw / 2f, 0, x + hw / 2f, h, handlePaint);
        } else {
            float s = startPosition * w;
            float e = endPosition * w;
            if (clipMode == 0) {
                canvas.drawRect(0, 0, s, h, shadePaint);
                canvas.drawRect(e, 0, w, h, shadePaint);
            } else {
                canvas.drawRect(s, 0, e, h, shadePaint);
            }
            canvas.drawRect(s - hw, 0, s, h, handlePaint);
            canvas.drawRect(e, 0, e + hw, h, handlePaint);
        }
        if (seekLinePosition >= 0f) {
            float x = seekLinePosition * w;
            canvas.drawLine(x, 0, x, h, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float w = getWidth();
        if (w <= 0) {
            return false;
        }
        float f = Math.max(0f, Math.min(1f, event.getX() / w));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = nearestHandle(f);
                getParent().requestDisallowInterceptTouchEvent(true);
                moveHandle(f, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(f, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveHandle(f, true);
                dragging = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public int nearestHandle(float f) {
        if (clipMode == 2) {
            return 2;
        }
        return Math.abs(f - startPosition) <= Math.abs(f - endPosition) ? 0 : 1;
    }

    /**
     * Moves the dragged handle to f (a start never passes its end) and tells the ClipView.
     */
    public void moveHandle(float f, boolean release) {
        if (dragging == -1) {
            return;
        }
        if (dragging == 0) {
            startPosition = Math.min(f, endPosition);
        } else if (dragging == 1) {
            endPosition = Math.max(f, startPosition);
        } else {
            splitPosition = f;
        }
        invalidate();
        if (!(listener instanceof ClipView)) {
            return;
        }
        ClipView clip = (ClipView) listener;
        if (clipMode == 0) {
            clip.setTrimRange(startPosition, endPosition);
        } else if (clipMode == 1) {
            clip.setCutRange(startPosition, endPosition);
        } else {
            clip.setSplitFraction(splitPosition);
        }
        float at = dragging == 0 ? startPosition : dragging == 1 ? endPosition : splitPosition;
        clip.seekToFraction(at, release);
    }
}
