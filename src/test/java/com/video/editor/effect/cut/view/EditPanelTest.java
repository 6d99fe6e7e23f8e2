/*
 * Exercises the editor's EDIT panel through its real views under Robolectric, on a timeline of a
 * 10 s video, a 4 s image and a 6 s video. Each test opens EDIT, selects a clip in the strip if
 * needed, taps a function tile or drags a view, then confirms. It checks both the media objects
 * and the editor's media list, total duration and playhead. Synthetic touch events stand in for
 * the user, and the main looper is idled after each step so posted layout and playback work runs
 * before anything is asserted.
 */
package com.video.editor.effect.cut.view;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.music.player.PlayerThread;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.crop.CropView;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.VideoMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.video.editor.effect.cut.EditorTestMedia.image;
import static com.video.editor.effect.cut.EditorTestMedia.open;
import static com.video.editor.effect.cut.EditorTestMedia.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * EDIT: the clip strip, the clip volume and the six functions, through the editor's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPanelTest {
    /**
     * Clips start at 0, 10000 and 14000 ms on a 20000 ms timeline.
     */
    private VideoMainActivity activity;
    private VideoMedia first;
    private ImageMedia photo;
    private VideoMedia last;

    @Before
    public void openEditor() throws Exception {
        first = video("first.mp4", 10000);
        photo = image("photo.png", 4000);
        last = video("last.mp4", 6000);
        activity = open(first, photo, last);
    }

    /**
     * Runs what is due, lays the views out and lets posted work run.
     */
    private static void settle() {
        // Advancing the fake clock by 50 ms also runs delayed posts that fall due within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the tasks that are due now, at most 1000, and checks that none is left.
     */
    private static void assertComesToRest() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The 1000-task cap stops a task that keeps posting itself from looping forever; the
        // assert then fails the test instead.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    private SingleView openEdit(int clip) {
        activity.findViewById(R.id.item_edit).performClick();
        settle();
        // The panel opens with clip 0 selected, so only other clips need a tap in the strip.
        if (clip != 0) {
            strip().findViewHolderForAdapterPosition(clip).itemView.performClick();
            settle();
        }
        return activity.singleView;
    }

    private RecyclerView strip() {
        return activity.singleView.findViewById(R.id.single_m_list);
    }

    /**
     * Taps a tile of the function row: 0 TRIM, 1 COPY, 2 CROP, 3 FLIP, 4 ROTATE, 5 DELETE.
     */
    private void tile(int index) {
        RecyclerView row = activity.findViewById(R.id.single_op_list);
        row.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle();
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Down, a midpoint move, a move to the end and up, each 50 ms apart, all at the same y.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int thumbnails(int clip) {
        RecyclerView timeline = activity.findViewById(R.id.vp_rv);
        // Each timeline item holds one child view per thumbnail, so the child count is the clip's
        // thumbnail count.
        return ((ViewGroup) timeline.findViewHolderForAdapterPosition(clip).itemView).getChildCount();
    }

    @Test
    public void stripListsTheClipsAndATapJumpsToOne() {
        SingleView single = openEdit(0);
        assertEquals(3, strip().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single_edit).getVisibility());
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.single_op_list)).getAdapter().getItemCount());

        strip().findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        assertEquals(2, single.selectedIndex);
        assertTrue(strip().findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertSame(last, activity.editor.getCurrentMedia());
        // Tapping clip 2 moves the playhead to its start, 10000 + 4000 = 14000 ms.
        assertEquals(14000, activity.editor.position);
    }

    @Test
    public void volumeBarReleaseSetsTheClipVolume() {
        openEdit(0);
        SeekBar bar = activity.findViewById(R.id.single_e_sb);
        assertEquals(100, bar.getProgress());
        // Targets 40% of the track between the paddings; the test expects the resulting progress
        // between 30 and 50 rather than exactly 40.
        float x = bar.getPaddingLeft() + 0.4f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();

        assertTrue(bar.getProgress() > 30 && bar.getProgress() < 50);
        // On release the clip volume becomes progress / 100, and the strip item shows the same
        // value as a percent.
        assertEquals(bar.getProgress() / 100f, first.volume, 0.001f);
        TextView percent = strip().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_s_v);
        assertEquals(bar.getProgress() + "%", percent.getText().toString());
    }

    @Test
    public void trimDragsTheRangeAndTheTimelineFollows() {
        openEdit(0);
        tile(0);
        ClipView clip = activity.clipView;
        assertNotNull(clip);
        assertSame(first, clip.media);
        ClipViewRange range = clip.findViewById(R.id.clip_range);
        float w = range.getWidth();
        // The handle rests between two milliseconds: 2517.857 ms.
        drag(range, 1f, 0.25178571f * w, range.getHeight() / 2f);
        assertComesToRest();
        // The start label shows the trimmed start to one decimal place, 0:2.5.
        assertEquals("0:2.5", ((TextView) clip.findViewById(R.id.show_txt_1)).getText().toString());
        activity.findViewById(R.id.video_surface).performClick();
        // Tapping the surface starts playback. After 500 ms of main clock and an idle of the
        // player thread, the position is about 2517 + 500 = 3017, within 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(PlayerThread.getInstance().thread.getLooper()).idle();
        assertTrue(clip.player.isTickerRunning());
        assertEquals(3017, clip.player.position, 100);

        clip.sureButton.performClick();
        settle();
        assertNull(activity.clipView);
        // Confirming keeps the start at 2517 (within 1) and leaves the end at the clip's full
        // 10000.
        assertEquals(2517, first.trimStart, 1);
        assertEquals(10000, first.trimEnd);
        // 7.5 s of clip: three thumbnails; 7.5 + 4 + 6 s in all.
        assertEquals(3, thumbnails(0));
        // 10000 − 2517 + 4000 + 6000 = 17483 within 1, shown in whole seconds as 00:17.
        assertEquals(17483, activity.editor.totalDuration, 1);
        assertEquals("00:17", text(R.id.main_total_ms));
    }

    @Test
    public void cutAndSplitGiveTwoClips() {
        openEdit(0);
        tile(0);
        // In cut mode the span between the handles is removed: the start handle stays at 2500 and
        // the end handle is moved from 7500 ms to 7517.857 ms.
        activity.clipView.findViewById(R.id.tv_cut).performClick();
        // The end handle rests between two milliseconds: 7517.857 ms.
        ClipViewRange range = activity.clipView.findViewById(R.id.clip_range);
        drag(range, 0.75f * range.getWidth(), 0.75178571f * range.getWidth(), range.getHeight() / 2f);
        assertComesToRest();
        activity.clipView.sureButton.performClick();
        settle();
        // The cut leaves first at 0–2500 and puts a new tail at 7517–10000 right after it, so the
        // list grows to four clips, and the editor's list follows.
        assertEquals(4, activity.mediaList.size());
        VideoMedia tail = (VideoMedia) activity.mediaList.get(1);
        assertEquals(0, first.trimStart);
        assertEquals(2500, first.trimEnd);
        assertEquals(7517, tail.trimStart, 1);
        assertEquals(10000, tail.trimEnd);
        assertEquals(4, activity.editor.media.size());
        assertEquals(2500 + 10000 - tail.trimStart + 4000 + 6000, activity.editor.totalDuration);

        // The 6 s video is now at index 3; split with the handles untouched divides it at 3000
        // into 0–3000 and a new 3000–6000 clip at index 4.
        openEdit(3);
        tile(0);
        activity.clipView.findViewById(R.id.tv_split).performClick();
        activity.clipView.sureButton.performClick();
        settle();
        assertEquals(5, activity.mediaList.size());
        VideoMedia second = (VideoMedia) activity.mediaList.get(4);
        assertEquals(0, last.trimStart);
        assertEquals(3000, last.trimEnd);
        assertEquals(3000, second.trimStart);
        assertEquals(6000, second.trimEnd);
    }

    @Test
    public void imageSecondsBarSetsItsDuration() {
        openEdit(1);
        tile(0);
        ClipView clip = activity.clipView;
        assertEquals(View.VISIBLE, clip.findViewById(R.id.image_panel).getVisibility());
        ((SeekBar) clip.findViewById(R.id.clip_seekbar)).setProgress(65);
        // The image panel's seek bar sets the image's length; progress 65 is expected to give 6000
        // ms, so the total becomes 10000 + 6000 + 6000.
        clip.sureButton.performClick();
        settle();
        assertEquals(6000, photo.duration);
        assertEquals(10000 + 6000 + 6000, activity.editor.totalDuration);
    }

    @Test
    public void copyInsertsTheCopyAfterTheClip() {
        openEdit(2);
        // The copy is a new object with the same URI, inserted after the clip at index 3; the
        // total becomes 10000 + 4000 + 6000 + 6000 = 26000.
        tile(1);
        assertEquals(4, activity.mediaList.size());
        BaseMedia copy = activity.mediaList.get(3);
        assertNotSame(last, copy);
        assertEquals(last.uri, copy.uri);
        assertEquals(4, activity.editor.media.size());
        assertEquals(26000, activity.editor.totalDuration);
    }

    @Test
    public void cropBoxWritesTheClipCrop() {
        openEdit(0);
        tile(2);
        CropView crop = activity.cropView;
        assertNotNull(crop);
        // Cropping hides the play surface and shows the crop view with its own player.
        assertEquals(View.GONE, activity.surfaceView.getVisibility());
        // Sized to the clip's 16:9 within the screen width.
        int width = crop.cropParent.getLayoutParams().width;
        int height = crop.cropParent.getLayoutParams().height;
        // The crop parent keeps the clip's 640:360 ratio to within 0.02.
        assertEquals(640f / 360f, width / (float) height, 0.02f);
        assertNotNull(crop.player);

        RecyclerView ratios = crop.findViewById(R.id.cropListView);
        // The crop area is in fractions of the parent, so ratio tile 1 gives a square on screen
        // when area width × parent width equals area height × parent height. A 20 px drag then
        // moves the left edge by 20 / width.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        RectF square = crop.cropOpView.getCropArea();
        assertEquals(1f, square.width() * width / (square.height() * height), 0.02f);
        drag(crop.cropOpView, width / 2f, width / 2f + 20, height / 2f);
        RectF moved = crop.cropOpView.getCropArea();
        assertEquals(square.left + 20f / width, moved.left, 0.01f);

        crop.sureButton.performClick();
        settle();
        assertNull(activity.cropView);
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());
        // Confirming writes the moved area into the clip's crop bounds and its texture
        // coordinates, then shows the surface again.
        RectF written = first.getCropBounds();
        assertEquals(moved.left, written.left, 0.001f);
        assertEquals(moved.right, written.right, 0.001f);
        assertEquals(moved.left, first.getBounds(first.textureCoords).left, 0.001f);
    }

    @Test
    public void flipMirrorsAndRotateTurnsTheClip() {
        openEdit(0);
        tile(3);
        assertTrue(first.mirrored);
        // Mirroring swaps the x coordinates of the default texture corners.
        assertArrayEquals(new float[]{1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f}, first.textureCoords, 0.001f);
        tile(4);
        // A mirrored clip turns the other way.
        assertEquals(270, first.rotation);
        // While mirrored, ROTATE turned 0 to 270. Unmirrored again, each ROTATE adds 90: 270 → 0 →
        // 90, with the texture corners turned to match.
        tile(3);
        tile(4);
        tile(4);
        assertEquals(90, first.rotation);
        assertArrayEquals(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}, first.textureCoords, 0.001f);
    }

    @Test
    public void deleteRemovesTheClipButNotTheLastOne() {
        openEdit(1);
        // Deleting the image leaves the two videos, 10000 + 6000 = 16000 ms.
        tile(5);
        assertEquals(2, activity.mediaList.size());
        assertTrue(!activity.mediaList.contains(photo));
        assertEquals(16000, activity.editor.totalDuration);

        openEdit(0);
        tile(5);
        openEdit(0);
        tile(5);
        // After two more deletes only one clip is left, because the last one is refused with a
        // toast.
        assertEquals(1, activity.mediaList.size());
        assertEquals("can not delete media any more", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingAClipInTheStripReordersTheTimeline() {
        openEdit(0);
        RecyclerView strip = strip();
        View clip = strip.findViewHolderForAdapterPosition(0).itemView;
        float y = clip.getTop() + clip.getHeight() / 2f;
        float x = clip.getLeft() + clip.getWidth() / 2f;
        float step = clip.getWidth() + 10f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves of a quarter item each, settling after every move so the strip can react while
        // dragging. The release at 1.5 items carries clip 0 past the photo.
        for (int i = 1; i <= 6; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + step * i / 4f, y, 0));
            settle();
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + step * 1.5f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertSame(photo, activity.mediaList.get(0));
        assertSame(first, activity.mediaList.get(1));
        assertSame(photo, activity.editor.media.get(0));
        // The selection follows the moved clip to index 1, and the playhead lands 2 ms into it,
        // since it now starts at 4000.
        assertEquals(1, activity.singleView.selectedIndex);
        // The playhead lands just inside the moved clip.
        assertEquals(4002, activity.editor.position);
    }
}
