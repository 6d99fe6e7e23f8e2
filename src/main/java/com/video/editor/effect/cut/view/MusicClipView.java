/*
 * Draws a horizontal range selector: a dark rounded bar, two draggable handles, a tinted band
 * between them and an optional white playback pointer. It reports the chosen range as start and
 * end ratios. Positions are kept in pixels as leftPos and rightPos, the left edges of the two
 * handles. Ratios come from dividing by the drag range, which is the width minus both handles. A
 * posted runnable places the handles once the view has a width, onDraw fills in any unset
 * position, and onTouchEvent moves one handle or the whole band and notifies the ClipListener on
 * each move.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.mainvideo.R;

public class MusicClipView extends View {
    public Paint linePaint = new Paint();
    public RectF leftRect = new RectF();
    public RectF rightRect = new RectF();
    public RectF middleRect = new RectF();
    /**
     * -1 marks a position not yet set. onDraw replaces it with the far left or far right edge, and
     * layoutRunnable sets both from the ratios once a width exists.
     */
    public int leftPos = -1;
    public int rightPos = -1;
    public boolean showPointer;
    public Drawable leftDrawable;
    public Drawable rightDrawable;

    /**
     * Width over height of the left handle drawable, or 1 when there is none. Handles are drawn at
     * the full view height with this aspect, so a 20x40 drawable on a 50 px tall view gives 25 px
     * wide handles.
     */
    public float aspectRatio;
    public int handleWidth;
    /**
     * Pointer position as a fraction of the drag range, starting at the middle.
     */
    public float pointRatio;
    public float startRatio;
    public float endRatio;
    public boolean leftDragging;
    public boolean rightDragging;
    public boolean centerDragging;
    /**
     * Extra hit slop of 10 dp on the outer side of each handle; it is also split across both sides
     * of the centre grab zone.
     */
    public int touchPadding;

    public ClipListener clipListener;

    public MusicClipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MusicClipView);
        pointRatio = 0.5f;
        aspectRatio = 1f;
        touchPadding = FilterUtils.dpToPx(context, 10.0F);
        leftDrawable = typedArray.getDrawable(R.styleable.MusicClipView_clipLeftDrawable);
        rightDrawable = typedArray.getDrawable(R.styleable.MusicClipView_clipRightDrawable);

        if (leftDrawable != null) {
            leftDrawable.setTint(ContextCompat.getColor(context, R.color.colorAccent));
        }
        if (rightDrawable != null) {
            rightDrawable.setTint(ContextCompat.getColor(context, R.color.colorAccent));
        }
        showPointer = typedArray.getBoolean(R.styleable.MusicClipView_showPointer, true);
        typedArray.recycle();
        // Only the left drawable sets the aspect, and it applies to both handles.
        if (leftDrawable != null) {
            aspectRatio = (float) leftDrawable.getIntrinsicWidth()
                / leftDrawable.getIntrinsicHeight();
        }
        startRatio = 0;
        endRatio = 1;

        // The width is still 0 during construction, so placing the handles is deferred to a posted
        // runnable.
        post(layoutRunnable);
    }

    // Waits until the view is measured, then places the handles and reports the range
    public Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getWidth() > 0) {
                // With width 500, height 50 and aspectRatio 0.5, handleWidth is 25 and the drag
                // range is 450. startRatio 0 and endRatio 1 then give leftPos 0 and rightPos 475,
                // so the right handle ends at the right edge.
                handleWidth = (int) (aspectRatio * getHeight());
                leftPos = (int) ((getWidth() - handleWidth * 2) * startRatio);
                rightPos = (int) ((getWidth() - handleWidth * 2) * endRatio + handleWidth);
                invalidate();
                int dragRange = getWidth() - handleWidth * 2;
                if (clipListener != null) {
                    // These locals shadow the fields. The ratios are recomputed from the truncated
                    // integer pixel positions, so they can differ slightly from the field values.
                    float startRatio = leftPos / (float) dragRange;
                    float endRatio = (rightPos - handleWidth) / (float) dragRange;
                    clipListener.onRangeChanged(startRatio, endRatio);
                }
            } else {
                // Retries every 50 ms until the view has been measured.
                postDelayed(layoutRunnable, 50);
            }
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        Context context = getContext();
        linePaint.setColor(Color.DKGRAY);
        if (height > 0 && context != null) {
            RectF bgRect = new RectF(0, 0, getWidth(), height);
            canvas.drawRoundRect(bgRect, FilterUtils.dpToPx(context, 6.0F),
                FilterUtils.dpToPx(context, 6.0F), linePaint);
            // Covers a draw that happens before layoutRunnable has run: the handles start at the
            // two ends.
            if (leftPos == -1) {
                leftPos = 0;
            }
            if (rightPos == -1) {
                rightPos = getWidth() - handleWidth;
            }
            leftRect.set(leftPos, 0, leftPos + handleWidth, height);
            rightRect.set(rightPos, 0, rightPos + handleWidth, height);
            if (leftDrawable != null) {
                leftDrawable.setBounds((int) leftRect.left,
                    (int) leftRect.top, (int) leftRect.right, (int) leftRect.bottom);
                leftDrawable.draw(canvas);
            }
            if (rightDrawable != null) {
                rightDrawable.setBounds((int) rightRect.left,
                    (int) rightRect.top, (int) rightRect.right, (int) rightRect.bottom);
                rightDrawable.draw(canvas);
            }

            linePaint.setColor(0x99FF5B00);
            // The band spans the gap between the inner edges of the handles and is empty when they
            // touch.
            middleRect.set(leftRect.right, 0, rightRect.left, height);
            canvas.drawRect(middleRect, linePaint);
            if (showPointer) {
                // Uses the same mapping as the handles: 0 is the inner edge of the left handle at
                // its leftmost spot, and 1 is the inner edge of the right handle at its rightmost.
                // Width 500 with 25 px handles and ratio 0.5 puts the line at 250.
                int pos = (int) (handleWidth + pointRatio * (getWidth() - handleWidth * 2));
                linePaint.setStrokeWidth(4f);
                linePaint.setColor(Color.WHITE);
                linePaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(pos, 0, pos, height, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();

                // Midpoint of the band between the handles. The centre grab zone around it is one
                // handle width plus the padding wide.
                float centerX = (leftPos + handleWidth + rightPos) / 2f;
                if (touchX >= centerX - handleWidth / 2f - touchPadding / 2f
                    && touchX <= centerX + handleWidth / 2f + touchPadding / 2f) {
                    centerDragging = true;
                    leftDragging = false;
                    rightDragging = false;
                }

                // The handle checks run after the centre check and clear its flag. Where zones
                // overlap, a handle wins over the centre, and the right handle wins over the left.
                if (touchX >= leftPos - touchPadding && touchX <= leftPos + handleWidth) {
                    leftDragging = true;
                    rightDragging = false;
                    centerDragging = false;
                }

                if (touchX >= rightPos && touchX <= rightPos + handleWidth + touchPadding) {
                    rightDragging = true;
                    leftDragging = false;
                    centerDragging = false;
                }

                // Stops a scrolling parent from taking over the gesture once a drag has started.
                if (leftDragging || rightDragging || centerDragging) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                leftDragging = false;
                rightDragging = false;
                centerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();

                if (centerDragging) {
                    // halfDis is half the band width. The finger is treated as the band centre, so
                    // the band keeps its width. Example: leftPos 100, rightPos 225 and handle 25
                    // give halfDis 50. A finger at 300 moves the handles to 225 and 350; a finger
                    // at 50 is clamped to 75, giving 0 and 125.
                    int dis = rightPos - leftPos;
                    float halfDis = (dis - handleWidth) / 2f;
                    if (touchX - halfDis <= handleWidth) {
                        touchX = handleWidth + halfDis;
                    }
                    if (touchX + halfDis >= getWidth() - handleWidth) {
                        touchX = getWidth() - handleWidth - halfDis;
                    }
                    leftPos = (int) (touchX - halfDis - handleWidth);
                    rightPos = (int) (touchX + halfDis);
                    invalidate();
                } else {
                    if (leftDragging) {
                        // The finger becomes the handle's left edge, clamped between the view
                        // start and the point where the handles touch.
                        if (touchX <= 0) {
                            touchX = 0;
                        }
                        if (handleWidth + touchX >= rightPos) {
                            touchX = rightPos - handleWidth;
                        }
                        leftPos = (int) touchX;
                        invalidate();
                    }

                    if (rightDragging) {
                        // Clamped so the right handle stays inside the view and never overlaps the
                        // left one.
                        if (touchX >= getWidth() - handleWidth) {
                            touchX = getWidth() - handleWidth;
                        }
                        if (touchX - handleWidth <= leftPos) {
                            touchX = leftPos + handleWidth;
                        }
                        rightPos = (int) touchX;
                        invalidate();
                    }
                }

                if (leftDragging || rightDragging || centerDragging) {
                    // The listener is told on every move, not only on release.
                    int dragRange = getWidth() - handleWidth * 2;
                    if (clipListener != null) {
                        float startRatio = leftPos / (float) dragRange;
                        float endRatio = (rightPos - handleWidth) / (float) dragRange;
                        clipListener.onRangeChanged(startRatio, endRatio);
                    }

                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
                leftDragging = false;
                rightDragging = false;
                centerDragging = false;
                break;
        }
        // Every event is consumed, including gestures that start outside any zone.
        return true;
    }

    public void setClipListener(ClipListener clipListener) {
        this.clipListener = clipListener;
    }

    public void setPointPosition(float ratio) {
        pointRatio = ratio;
        invalidate();
    }

    public interface ClipListener {
        void onRangeChanged(float startRatio, float endRatio);
    }

}
