/*
 * Lays out effect items in three rows of a timeline strip and lets the user drag them between rows
 * and along time. addItem and placeItem choose an item's row and position, each row list is kept
 * sorted by x on insert, and onDraw passes every item to the subclass's drawItem. The strip's
 * height is three row heights plus two line spaces, and setOpen switches the row height, resizes
 * the view and moves each item's y to the matching row. A gesture runs DOWN (pick a candidate),
 * long press (make it selectedItem), MOVE (reposition it and set dropped from an overlap test),
 * then UP or CANCEL; events are also forwarded to linkedRecycler.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import android.util.Log;
import editor.timeline.EffectItem;
import editor.timeline.MusicItem;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.VPAdapter;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.MusicMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Timeline strip of effect items in three rows: y == 0 (topItems, area 2), y = row height + line
 * space (middleItems, area 1) and y = layout height − row height (bottomItems, area 0). The row
 * height is the line height when collapsed and the area height when expanded. Touch handling and
 * setup cast this view to VideoMusic, so the instance must be a VideoMusic.
 */
public abstract class EffectLayout<T extends EffectItem> extends View {

    /**
     * When set, touch events that the lane does not claim are also dispatched to this list, as
     * decided in dispatchTouchEvent.
     */
    public RecyclerView linkedRecycler;
    /**
     * All items in insertion order; drawing follows this order and hit tests keep the last match,
     * so later items win where they overlap.
     */
    public List<T> items = new ArrayList<>();

    public List<T> bottomItems = new ArrayList<>();//最下面一排
    public List<T> middleItems = new ArrayList<>();//中间一排
    public List<T> topItems = new ArrayList<>();//y=0 的一排
    /**
     * Ascending x; each row list is re-sorted with it on insert, and placeItem's gap scan depends
     * on that order.
     */
    public Comparator<T> xComparator = new Comparator<T>() {
        @Override
        public int compare(T a, T b) {
            if (a.x < b.x)
                return -1;
            else if (a.x > b.x)
                return 1;
            return 0;
        }
    };

    public float downX, downY;//按下时的座标，用于判断是否发生移动
    /**
     * Replaced in initAttrs by the system's scaled touch slop.
     */
    public float touchSlop = 3.0F;//最小移动距离

    public boolean moved;//点击 还是按住移动后松开
    public boolean expanded = false;//是否展开
    /**
     * Set by the long-press listener and cleared on DOWN, UP and CANCEL; dispatchTouchEvent reads
     * it before handling an event to decide where the event is forwarded.
     */
    public boolean dragging = false;
    /**
     * True until the first setLayoutParams call, which then applies openByDefault.
     */
    public boolean initPending = true;
    /**
     * Read from the open styled attribute in initAttrs; false if reading fails.
     */
    public boolean openByDefault = false;

    public EffectLayout(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public EffectLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public EffectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }


    public void addItem(T item) {
        items.add(item);

        // A negative y means the item has no row yet, so it goes to the bottom row at the current
        // row height. With line height 10, area height 30 and line space 4, the collapsed layout
        // height is 38 and y becomes 28; expanded it is 98 and y becomes 68.
        if (item.y < 0 && getContext() != null) {
            float lh = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
            float ah = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
            item.y = getLayoutHeight(getContext()) - (expanded ? ah : lh);
        }
        // The y == 0 test is an exact float compare. Other rows split at half the layout height,
        // so 28 ≥ 19 goes to bottomItems and the middle row (14) to middleItems. With a null context
        // the layout height is 0 and a negative y stays negative, so the item lands in middleItems.
        if (item.y == 0) {
            topItems.add(item);
            Collections.sort(topItems, xComparator);
        } else {
            if (item.y >= getLayoutHeight(getContext()) / 2f) {
                bottomItems.add(item);
                Collections.sort(bottomItems, xComparator);
            } else {
                middleItems.add(item);
                Collections.sort(middleItems, xComparator);
            }
        }
        invalidate();
    }

    /**
     * Maps a y coordinate to a row index: 0 bottom, 1 middle, 2 top, -1 outside. Collapsed with
     * line height 10 and space 4, y in [28, view height) gives 0, [14, 28) gives 1 and [0, 14)
     * gives 2, so each gap between rows counts toward the row above it. The bottom bound uses
     * getHeight() while the others use the computed layout height.
     */
    public int getAreaIndex(float mY) {
        float lh = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float ah = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);
        if (mY < getHeight() && mY >= getLayoutHeight(getContext()) - (expanded ? ah : lh)) {
            return 0;
        } else if (mY < getLayoutHeight(getContext()) - (expanded ? ah : lh) && mY >= (expanded ? ah : lh) + space) {
            return 1;
        } else if (mY < (expanded ? ah : lh) + space && mY >= 0) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Only the null check uses the argument; the dimensions are read through getContext(). With
     * the example sizes this gives 3 × 10 + 8 = 38 collapsed and 3 × 30 + 8 = 98 expanded.
     */
    public float getLayoutHeight(Context context) {
        if (context == null) {
            return 0;
        }

        float lh = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float ah = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);
        float otherHeight = space * 2;
        float openHeight = ah * 3 + otherHeight;
        float closeHeight = lh * 3 + otherHeight;
        return expanded ? openHeight : closeHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The view casts itself to reach dragItem, selectedItem and the saved drag origin kept on
        // VideoMusic.
        VideoMusic music = (VideoMusic) this;
        // idle is true when no drag was in progress as the event arrived; DOWN, MOVE and CANCEL
        // are then also forwarded to linkedRecycler. It is read before DOWN resets dragging.
        boolean idle = true;
        if (!music.dragging) {
            idle = true;
        } else {
            idle = false;
        }
        // hit starts null for every event; only DOWN and a tap on UP fill it.
        T hit = null;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("EffectLayout", "down");
                moved = false;
                dragging = false;
                downX = ev.getX();
                downY = ev.getY();
                // Drag candidates are picked only while expanded; when collapsed, dragItem keeps
                // its previous value.
                if (expanded && getContext() != null) {
                    float hitX = ev.getX();
                    float hitY = ev.getY();
                    float areaHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
                    // 取最后一个命中的单元作为拖动候选
                    for (T item : items) {
                        // An item's hit area spans from its x across the width of its duration,
                        // and one area height down from its y.
                        if (hitX >= item.x && hitX < item.x + VPAdapter.durationToWidth(item.end - item.start) && hitY >= item.y && hitY < item.y + areaHeight) {
                            hit = item;
                        }
                    }
                    // A DOWN that hits nothing sets dragItem to null, so a following long press
                    // selects nothing.
                    music.dragItem = (MusicItem) hit;
                    // The finger's x at DOWN; MOVE measures the horizontal drag from it.
                    music.touchX = ev.getX();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d("EffectLayout", "move");
                float x = ev.getX();
                float y = ev.getY();
                // Movement within touchSlop on both axes still counts as a tap, so the long press
                // is not cancelled.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                    //Cancel long press
                    cancelLongPress();
                    // Only a selectedItem set by the long-press listener is moved, and only while
                    // expanded.
                    if (expanded && music.selectedItem != null) {
                        float mY = ev.getY();
                        // Clamping keeps y within [0, layout height]; a y exactly at the layout
                        // height may still give -1 from getAreaIndex, which the row choice below
                        // treats like the bottom row.
                        if (mY < 0) {
                            mY = 0;
                        }
                        if (mY > music.getLayoutHeight(music.getContext())) {
                            mY = music.getLayoutHeight(music.getContext());
                        }
                        int whichArea = music.getAreaIndex(mY);
                        float closeHeight = music.getContext().getResources().getDimension(R.dimen.effect_view_line_height);
                        float openHeight = music.getContext().getResources().getDimension(R.dimen.effect_view_area_height);
                        float space = music.getContext().getResources().getDimension(R.dimen.effect_view_line_space);
                        float rowY = 0;
                        if (whichArea == 0) {
                            rowY = music.getLayoutHeight(music.getContext()) - (music.expanded ? openHeight : closeHeight);
                        } else if (whichArea == 1) {
                            rowY = space + (music.expanded ? openHeight : closeHeight);
                        } else if (whichArea == 2) {
                            rowY = 0;
                        } else {
                            rowY = music.getLayoutHeight(music.getContext()) - (music.expanded ? openHeight : closeHeight);
                        }
                        if (rowY >= 0) {
                            music.selectedItem.y = rowY;
                            // x follows the finger from savedX, and the start shifts by the same
                            // distance at 3000 per unitWidth pixels: with unitWidth 100, a
                            // 50-pixel drag adds 1500. End is set from the new start so the
                            // duration is kept.
                            float dis = (ev.getX() - music.touchX);
                            music.selectedItem.x = music.savedX + dis;
                            long duration = music.selectedItem.end - music.selectedItem.start;
                            music.selectedItem.setStart(music.startTime + (long) (dis / VPAdapter.unitWidth * 3000));
                            music.selectedItem.setEnd(music.selectedItem.start + duration);
                            // Row -1 uses the bottom list, matching rowY above. Only the item's x,
                            // y, start and end change here; its membership in the row lists does
                            // not.
                            List<MusicItem> rowItems;
                            if (whichArea == 2) {
                                rowItems = music.topItems;
                            } else if (whichArea == 1) {
                                rowItems = music.middleItems;
                            } else {
                                rowItems = music.bottomItems;
                            }
                            // dropped starts true and is cleared for a negative start or any
                            // overlap with another item of the target row.
                            music.dropped = true;
                            if (music.selectedItem.start < 0 ) {
                                music.dropped = false;
                            }
                            // 与同一排其他单元的时间段重叠时不能放下
                            for (int i = 0; i < rowItems.size(); i++) {
                                if (rowItems.get(i) == music.selectedItem) {
                                    continue;
                                }
                                // The four tests use inclusive bounds, so shared endpoints count
                                // as overlap: with another item at 1000–2000, a start of 2000 is
                                // refused.
                                if (music.selectedItem.start >= rowItems.get(i).start && music.selectedItem.start <= rowItems.get(i).end) {
                                    music.dropped = false;
                                    break;
                                }
                                if (rowItems.get(i).start >= music.selectedItem.start && rowItems.get(i).start <= music.selectedItem.end) {
                                    music.dropped = false;
                                    break;
                                }
                                if (music.selectedItem.end >= rowItems.get(i).start && music.selectedItem.end <= rowItems.get(i).end) {
                                    music.dropped = false;
                                    break;
                                }
                                if (rowItems.get(i).end >= music.selectedItem.start && rowItems.get(i).end <= music.selectedItem.end) {
                                    music.dropped = false;
                                    break;
                                }
                            }
                            music.invalidate();
                            // Moving an item stops the activity's editor playback if its ticker is
                            // running.
                            if (music.listener != null) {
                                VideoMainActivity activity = (VideoMainActivity) music.listener;
                                if (activity.editor != null && activity.editor.isTickerRunning()) {
                                    activity.editor.finishPlayback();
                                }
                            }
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                // A drag held at entry: the gesture was the lane's, not the list's.
                boolean laneGesture = !idle;
                dragging = false;
                // hit is a fresh local, so after a move onItemTouch always gets null.
                if (moved) {
                    if (expanded) {
                        onItemTouch(hit, ev);
                    }
                    setPressed(false); //move后click状态改成false
                    idle = false;
                } else {
                    if (getContext() != null) {
                        if (expanded) {
                            // A tap while expanded repeats DOWN's hit test at the UP point,
                            // keeping the last match; onItemTouch is called even when nothing is
                            // hit.
                            float hitX = ev.getX();
                            float hitY = ev.getY();
                            float areaHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
                            for (T item : items) {
                                if (hitX >= item.x && hitX < item.x + VPAdapter.durationToWidth(item.end - item.start) && hitY >= item.y && hitY < item.y + areaHeight) {
                                    hit = item;
                                }
                            }
                            onItemTouch(hit, ev);
                            // Only a tap on an item marks the event as the lane's, so the list is
                            // sent a cancel instead of the UP.
                            if (hit != null) {
                                setPressed(false);
                                idle = false;
                            }
                        }
                    }
                }

                // Unlike the other actions, UP goes to linkedRecycler only when idle is false (a
                // drag at entry, a move, or a tap on an item), as a cancel unless it ends a plain
                // swipe. Otherwise it goes to View's own handling, so a plain tap reaches the click
                // logic. UP is always reported as consumed.
                if (linkedRecycler != null && !idle && (laneGesture || hit != null)) {
                    // A drag or a tap on an item was the lane's: the list gets it as cancelled,
                    // so the clip under the touch is not clicked, and the long press is dropped.
                    cancelLongPress();
                    // A copy carries the changed action, so ev itself is left unchanged; the copy
                    // is recycled after dispatch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    linkedRecycler.dispatchTouchEvent(cancel);
                    cancel.recycle();
                } else if (linkedRecycler != null && !idle) {
                    // a swipe: the list ends its scroll (and may fling)
                    linkedRecycler.dispatchTouchEvent(ev);
                } else {
                    super.dispatchTouchEvent(ev);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // cancelDrag does nothing here; subclasses receive it only while expanded.
                if (expanded)
                    cancelDrag();

                // CANCEL goes to the list only when no drag was in progress as it arrived.
                if (linkedRecycler != null && idle) {
                    linkedRecycler.dispatchTouchEvent(ev);
                } else {
                    super.dispatchTouchEvent(ev);
                }
                return true;

            // Any other action falls through to the shared forwarding below.
            default:
        }

        // On this path the recycler gets the event first when idle is set, and super always gets
        // it afterwards.
        if (linkedRecycler != null && idle) {
            linkedRecycler.dispatchTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the open attribute, sets the touch slop, prepares VideoMusic's paint and sizes, and
     * installs the long-press listener that starts a drag.
     */
    public final void initAttrs(Context context, AttributeSet attrs) {
        try {
            // Any failure while reading the styled attribute is printed and leaves openByDefault
            // false.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EffectLayout);
            openByDefault = typedArray.getBoolean(R.styleable.EffectLayout_open, false);
            typedArray.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Get touch slop
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // A paint is created only if VideoMusic has none yet; its flags and the drawing sizes are
        // set on every call.
        VideoMusic music = (VideoMusic) this;
        if (music.paint == null) {
            music.paint = new Paint();
        }
        music.paint.setAntiAlias(true);
        music.paint.setDither(true);
        music.lineHeight = context.getResources().getDimension(R.dimen.effect_view_line_height);
        music.areaHeight = context.getResources().getDimension(R.dimen.effect_view_area_height);
        music.padding = FilterUtils.dpToPx(context, 5.0F);
        music.textSize = FilterUtils.dpToPx(context, 10.0F);
        music.cornerRadius = context.getResources().getDimension(R.dimen.effect_view_area_radius);
        // The stroke width equals the collapsed line height.
        music.paint.setStrokeWidth(music.lineHeight);
        music.thumbnail = context.getResources().getDrawable(R.drawable.icon_music_f);

        // Long press turns the DOWN candidate into the dragged item. Returning false leaves the
        // long click unconsumed.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // dragging is set even when collapsed or when no candidate was hit.
                EffectLayout.this.dragging = true;
                VideoMusic music = (VideoMusic) EffectLayout.this;
                if (music.expanded) {
                    music.selectedItem = music.dragItem;
                    if (music.selectedItem != null) {
                        // savedX and startTime are the origin that MOVE offsets from; savedY and
                        // endTime are saved with them.
                        music.savedX = music.selectedItem.x;
                        music.savedY = music.selectedItem.y;
                        music.startTime = music.selectedItem.start;
                        music.endTime = music.selectedItem.end;
                        if (music.listener != null) {
                            VideoMainActivity activity = (VideoMainActivity) music.listener;
                            if (activity.editor != null && activity.editor.isTickerRunning()) {
                                activity.editor.finishPlayback();
                            }
                        }
                        // Starting a drag hides the hint and records this under the drag_hint
                        // preference.
                        music.showHint = false;
                        FilterUtils.savePref(music.getContext(), "vlog", "drag_hint", "drag_hint");
                    }
                    EffectLayout.this.invalidate();
                }
                return false;
            }
        });
    }

    /**
     * Puts item at mX in row whichAreaIndex (0 bottom, 1 middle, 2 top) when that point is free,
     * setting x, y and end while start stays. It returns false for any other index, or when mX
     * lies inside an existing item or past the view's width. duration is compared with pixels, so
     * it acts as a width.
     */
    public final boolean placeItem(T item, float mX, float duration, int whichAreaIndex) {
        float closeLineHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float openLineHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);
        float rowY = 0;
        float lineHeight = expanded ? openLineHeight : closeLineHeight;
        List<T> addItems = null;
        if (whichAreaIndex == 0) {
            addItems = bottomItems;
            rowY = getLayoutHeight(getContext()) - lineHeight;
        } else if (whichAreaIndex == 1) {
            addItems = middleItems;
            rowY = lineHeight + space;
        } else if (whichAreaIndex == 2) {
            addItems = topItems;
            rowY = 0;
        } else {
            return false;
        }
        // Empty row: the width is duration, or the media's width when duration ≤ 0, cut so the
        // item ends at the view's right edge. With view width 1080, mX 1000 and duration 200 it
        // becomes 80. A null media gives 0, which then becomes the space up to the edge.
        if (addItems.size() == 0) {
            float itemWidth = duration;
            if (duration <= 0) {
                MusicMedia media = ((MusicItem) item).music;
                itemWidth = media != null ? (int) VPAdapter.durationToWidth(media.getDuration()) : 0;
            }
            if (itemWidth <= 0 || mX + itemWidth > getWidth()) {
                itemWidth = getWidth() - mX;
            }
            item.x = mX;
            item.y = rowY;
            // end = start + width / unitWidth × 3000; with unitWidth 100, a width of 80 adds 2400.
            item.setEnd((long) (item.start + itemWidth / VPAdapter.unitWidth * 3000));
            return true;
        } else {
            // lastX is the right edge of the previous item; starting at -1 lets an mX before the
            // first item pass. The row must be sorted by x for the gaps to be found.
            float lastX = -1;
            for (T singleItem : addItems) {
                // The first item right of mX closes the gap. With items spanning 0–100 and 300–400
                // and mX 150, the item at 300 matches, and the width is duration or, when that is
                // ≤ 0 or would run into the item, 150.
                if (singleItem.x > mX && mX >= lastX) {
                    float itemWidth = duration;
                    if (duration <= 0 || mX + itemWidth > singleItem.x) {
                        itemWidth = singleItem.x - mX;
                    }
                    item.x = mX;
                    // Here y is copied from the neighbouring item instead of using rowY.
                    item.y = singleItem.y;
                    item.setEnd((long) (item.start + itemWidth / VPAdapter.unitWidth * 3000));
                    return true;
                }
                // Right edge derived from the item's duration at unitWidth pixels per 3000.
                lastX = singleItem.x + (singleItem.end - singleItem.start) / 3000f * VPAdapter.unitWidth;
            }
            // After the last item the width rule is the same as for an empty row.
            if (getWidth() > mX && mX >= lastX) {
                float itemWidth = duration;
                if (duration <= 0) {
                    MusicMedia media = ((MusicItem) item).music;
                    itemWidth = media != null ? (int) VPAdapter.durationToWidth(media.getDuration()) : 0;
                }
                if (itemWidth <= 0 || mX + itemWidth > getWidth()) {
                    itemWidth = getWidth() - mX;
                }
                item.x = mX;
                item.y = rowY;
                item.setEnd((long) (item.start + itemWidth / VPAdapter.unitWidth * 3000));
                return true;
            } else {
                return false;
            }
        }
    }

    public void setLinkedRecycler(RecyclerView recycler) {
        this.linkedRecycler = recycler;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // 第一次设置布局参数时应用默认的展开状态
        if (initPending) {
            // Clearing the flag first keeps setOpen's own setLayoutParams call from re-entering
            // this branch.
            initPending = false;
            setOpen(openByDefault);
        }
    }

    /**
     * Switches between collapsed and expanded. expanded changes even when there are no layout
     * params, but the height and the items' y values are then left as they were.
     */
    public void setOpen(boolean open) {
        if (expanded == open) {
            return;
        }
        expanded = open;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (getContext() == null || layoutParams == null) {
            return;
        }
        float closeHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float openHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float space = getContext().getResources().getDimension(R.dimen.effect_view_line_space);
        float openLayoutHeight = (space * 2) + openHeight * 3;
        float closedLayoutHeight = (space * 2) + closeHeight * 3;
        // Items keep their row by comparing y with half the old layout height; the row lists hold
        // the same objects, so their y values change too. With the example sizes, opening moves 28
        // to 68 and 14 to 34; closing moves 68 to 28 and 34 to 14.
        if (expanded) {
            layoutParams.height = (int) openLayoutHeight;
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                // Top-row items are recognized by an exact y of 0.
                if (item.y == 0) {
                    item.y = 0;
                } else if (item.y > closedLayoutHeight / 2f) {
                    item.y = openLayoutHeight - openHeight;
                } else {
                    item.y = openHeight + space;
                }
            }
        } else {
            layoutParams.height = (int) closedLayoutHeight;
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                if (item.y == 0) {
                    item.y = 0;
                } else if (item.y > openLayoutHeight / 2f) {
                    item.y = closedLayoutHeight - closeHeight;
                } else {
                    item.y = closeHeight + space;
                }
            }
        }

        // Re-applying the params makes the new height take effect; initPending is already false by
        // then.
        setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Hiding collapses the strip: the height and the item rows take their collapsed values, as
     * setOpen(false) gives them.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            setOpen(false);
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * A new list holding the same item objects: changing the list leaves items untouched, but
     * changing an item affects the strip.
     */
    public List<T> getItemsCopy() {
        return new ArrayList<>(items);
    }

    /**
     * The y of the bottom row: 28 collapsed and 68 expanded with the example sizes.
     */
    public float getMaxY() {
        float closeLineHeight = getContext().getResources().getDimension(R.dimen.effect_view_line_height);
        float openLineHeight = getContext().getResources().getDimension(R.dimen.effect_view_area_height);
        float lineHeight = expanded ? openLineHeight : closeLineHeight;
        return getLayoutHeight(getContext()) - lineHeight;
    }

    public void cancelDrag() {
    }

    /**
     * Called on UP while expanded; item is null after a move or a tap on empty space.
     */
    public void onItemTouch(T item, MotionEvent e) {

    }

    /**
     * Called once per item by onDraw, in items order.
     */
    public abstract void drawItem(Canvas canvas, T item);

    @Override
    public void onDraw(Canvas canvas) {
        // An exception from drawItem is printed and stops drawing the remaining items for this
        // frame.
        try {
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                drawItem(canvas, item);//子类实现
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has no members; setIEffectInterface below ignores its argument.
     */
    public interface EffectInterface {
    }

    public void setIEffectInterface(EffectInterface iEffectInterface) {

    }
}
