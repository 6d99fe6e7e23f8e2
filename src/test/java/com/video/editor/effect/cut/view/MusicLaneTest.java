package com.video.editor.effect.cut.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.video.editor.effect.cut.adapter.VPAdapter;
import com.video.editor.effect.cut.play.MusicMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

import editor.timeline.MusicItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * EffectLayout's rules on a lane of its own: where items go and which drops overlap.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLaneTest {
    VideoMusic lane;
    float lineHeight, areaHeight, space;

    @Before
    public void setUp() {
        VPAdapter.unitWidth = 100;
        Activity activity = Robolectric.setupActivity(Activity.class);
        lane = new VideoMusic(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(lane, new FrameLayout.LayoutParams(1000, 0));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        lineHeight = lane.lineHeight;
        areaHeight = lane.areaHeight;
        space = lane.getResources().getDimension(com.video.editor.effect.cut.mainvideo.R.dimen.effect_view_line_space);
    }

    @After
    public void tearDown() {
        VPAdapter.unitWidth = -1;
    }

    /**
     * An item of the given times, x at 100 px per 3 s.
     */
    static MusicItem item(long start, long end, float y) {
        MusicMedia media = new MusicMedia();
        media.duration = end - start;
        return new MusicItem(media, start, end, start / 30f, y);
    }

    @Test
    public void itemsGoToTheBottomRowOrIntoAFreeGapOfTheirRow() {
        MusicItem first = item(3000, 6000, -1);
        lane.addItem(first);
        assertEquals(3 * lineHeight + 2 * space - lineHeight, first.y, 0f);
        assertTrue(lane.bottomItems.contains(first));

        // inside the first item: no room in that row
        assertFalse(lane.placeItem(item(4500, 7500, 0), 150, 100, 0));
        // before it: the width is cut back to the gap
        MusicItem before = item(0, 6000, 0);
        assertTrue(lane.placeItem(before, 0, 200, 0));
        assertEquals(first.y, before.y, 0f);
        assertEquals(3000L, before.end);
        // an empty row takes it whole
        MusicItem middle = item(4500, 7500, 0);
        assertTrue(lane.placeItem(middle, 150, 100, 1));
        assertEquals(lineHeight + space, middle.y, 0f);
        assertEquals(7500L, middle.end);
        assertFalse(lane.placeItem(middle, 150, 100, 3));
        lane.addItem(middle);

        // hidden while open, shown and opened again: each item keeps its own row
        lane.setOpen(true);
        lane.setVisibility(android.view.View.GONE);
        lane.setVisibility(android.view.View.VISIBLE);
        lane.setOpen(true);
        assertEquals(areaHeight + space, middle.y, 0f);
        assertEquals(3 * areaHeight + 2 * space - areaHeight, first.y, 0f);
    }

    void drag(MusicItem item, float dx, float y) {
        long now = SystemClock.uptimeMillis();
        lane.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.x + 5, item.y + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        lane.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, item.x + 5 + dx, y, 0));
    }

    @Test
    public void aDropTouchingAnotherItemOfTheRowOverlapsAndOnlyAFreeSpanDrops() {
        lane.setOpen(true);
        shadowOf(Looper.getMainLooper()).idle();
        float bottom = 3 * areaHeight + 2 * space - areaHeight;
        MusicItem left = item(0, 3000, bottom);
        MusicItem right = item(6000, 9000, bottom);
        lane.addItem(left);
        lane.addItem(right);

        // moved 3 s: it would end where right starts, and touching ends count as overlap
        drag(left, 100, bottom + 5);
        assertEquals(3000L, left.start);
        assertEquals(3000L, left.music.startTime);
        assertFalse(lane.dropped);
        // 2.97 s leaves a gap
        lane.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 104, bottom + 5, 0));
        assertEquals(2970L, left.start);
        assertTrue(lane.dropped);
        // the same span in the empty top row
        lane.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 105, 5, 0));
        assertEquals(0f, left.y, 0f);
        assertTrue(lane.dropped);
    }
}
