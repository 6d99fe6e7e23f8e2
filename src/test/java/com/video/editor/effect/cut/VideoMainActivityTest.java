/*
 * Drives the editor screen, opened on media built by EditorTestMedia. The tests check the timeline
 * it builds, playback and pausing through taps on the preview, dragging the timeline to seek, the
 * mute button, the menu panels and the confirmation on leaving. Playback runs on PlayerThread's
 * own looper, and its reports come back through the main looper, so play advances both loopers in
 * order. Several tests read the activity's and the editor's fields directly, such as position,
 * scrollOffset and the panel views.
 */
package com.video.editor.effect.cut;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.adapter.VPAdapter;
import com.video.editor.effect.cut.databinding.VideoActivityMainBinding;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.music.player.PlayerThread;

import static com.video.editor.effect.cut.EditorTestMedia.idle;
import static com.video.editor.effect.cut.EditorTestMedia.image;
import static com.video.editor.effect.cut.EditorTestMedia.open;
import static com.video.editor.effect.cut.EditorTestMedia.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {

    /**
     * Reads the current text of a TextView by id, for checks on the time labels.
     */
    private static String text(VideoMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Lets the clock run: the main looper moves time on, the player thread ticks, and its
     * reports reach the main thread.
     */
    private static void play(long ms) {
        // The order matters: the main looper first moves the clock on, then the player thread
        // handles its ticks for that time, and then the main looper runs the updates those ticks
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(PlayerThread.getInstance().thread.getLooper()).idle();
        idle();
    }

    @Test
    public void opensWithThePickedMediaOnTheTimeline() throws Exception {
        VideoMedia clip = video("clip.mp4", 10000);
        // Trimming to 1000–8000 ms leaves 7000 ms, and the 4000 ms photo makes 11000 ms in total,
        // shown as "00:11".
        clip.trimStart = 1000;
        clip.trimEnd = 8000;
        VideoMainActivity activity = open(clip, image("photo.png", 4000));

        assertNull(MediaPickerActivity.selectedMedia);
        assertEquals(2, activity.editor.media.size());
        assertEquals(11000, activity.editor.totalDuration);
        assertEquals("00:11", text(activity, R.id.main_total_ms));
        assertEquals("00:00", text(activity, R.id.main_current_ms));
        // One thumbnail per started 3 s: 7 s of clip give 3, 4 s of photo give 2.
        RecyclerView timeline = activity.findViewById(R.id.vp_rv);
        ViewGroup first = timeline.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vp_c);
        ViewGroup second = timeline.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vp_c);
        assertEquals(3, first.getChildCount());
        assertEquals(2, second.getChildCount());
        // The layout holds every view its binding requires.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // bind would fail if the layout lacked a view that the binding requires, so a non-null
        // result shows the layout and the binding agree.
        assertNotNull(VideoActivityMainBinding.bind(content.getChildAt(0)));
    }

    @Test
    public void aRecycledTimelineRowSizesItsLastThumbnailForItsOwnClip() throws Exception {
        // Durations run from 4000 to 5650 ms, all between 3 s and 6 s, so every row has exactly
        // two thumbnails.
        BaseMedia[] photos = new BaseMedia[12];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = image("p" + i + ".png", 4000 + 150 * i); // two thumbnails each
        }
        VideoMainActivity activity = open(photos);
        RecyclerView timeline = activity.findViewById(R.id.vp_rv);
        // Ten scrolls of 80 px move the list 800 px, so rows leave the screen and their views are
        // rebound to other photos.
        for (int step = 0; step < 10; step++) {
            timeline.scrollBy(80, 0);
            idle();
        }
        for (int i = 0; i < timeline.getChildCount(); i++) {
            View row = timeline.getChildAt(i);
            ViewGroup thumbs = row.findViewById(R.id.vp_c);
            // The last thumbnail covers the time past the first 3 s. For photo 0 that is 1000 ms,
            // so its width is 1000 / 3000 × unitWidth − pointerHeight.
            long rest = activity.mediaList.get(timeline.getChildAdapterPosition(row)).getDuration() - 3000;
            assertEquals((int) (rest / 3000f * VPAdapter.unitWidth - VPAdapter.pointerHeight),
                    thumbs.getChildAt(thumbs.getChildCount() - 1).getLayoutParams().width);
        }
    }

    @Test
    public void exportOfAPhotoTheRetrieverCannotOpenStartsTheShareScreen() throws Exception {
        // As on a phone, the retriever refuses a path that names no file.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(""), new IllegalArgumentException());
        VideoMainActivity activity = open(image("photo.png", 4000));
        // Even when the retriever throws for this photo, the export at 720 is expected to start
        // the share screen rather than stop.
        activity.exportVideo(720);
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutMediaTheEditorToastsAndCloses() {
        // With no selection handed over, the editor is expected to finish right away and show the
        // toast below.
        MediaPickerActivity.selectedMedia = null;
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("please select Video or Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnThePreviewPlaysAndPauses() throws Exception {
        // Two photos of 4000 ms each, so playback moves from the first to the second at 4000 ms.
        VideoMainActivity activity = open(image("a.png", 4000), image("b.png", 4000));
        View preview = activity.findViewById(R.id.video_surface);

        preview.performClick();
        idle();
        assertTrue(activity.editor.isTickerRunning());
        // The position only moves in 40 ms ticks on the player thread, so after 2500 ms it falls
        // somewhere between 2400 and 2600.
        play(2500);
        long first = activity.editor.position;
        // The player thread ticks every 40 ms on its own: the last tick may fall just before 2500.
        assertTrue(first > 2400 && first < 2600);
        assertEquals("00:02", text(activity, R.id.main_current_ms));
        play(2000);
        long second = activity.editor.position;
        // After 2000 ms more, the position is about 4500 ms, past the 4000 ms boundary, so the
        // second photo is the current media.
        assertTrue(second > first + 1900 && second < first + 2100);
        assertSame(activity.mediaList.get(1), activity.editor.getCurrentMedia());
        assertEquals("00:04", text(activity, R.id.main_current_ms));

        preview.performClick();
        idle();
        assertFalse(activity.editor.isTickerRunning());
        // Once the ticker has stopped, another second of clock time must leave the position
        // exactly where it was.
        play(1000);
        assertEquals(second, activity.editor.position);
    }

    @Test
    public void originalSoundButtonMutesThePlayer() throws Exception {
        VideoMainActivity activity = open(video("clip.mp4", 6000));
        View sound = activity.findViewById(R.id.original_sound);

        sound.performClick();
        // The button's selected state and the editor's muted flag change together, on each tap.
        assertTrue(sound.isSelected());
        assertTrue(activity.editor.muted);
        sound.performClick();
        assertFalse(sound.isSelected());
        assertFalse(activity.editor.muted);
    }

    @Test
    public void draggingTheTimelineSeeksThePlayer() throws Exception {
        VideoMainActivity activity = open(image("a.png", 6000), image("b.png", 6000));
        RecyclerView timeline = activity.findViewById(R.id.vp_rv);
        int unit = (int) VPAdapter.unitWidth;
        long t = SystemClock.uptimeMillis();
        float y = timeline.getHeight() / 2f;
        // The touch starts 10 px in from the right edge, so there is room to drag left.
        float x = timeline.getWidth() - 10f;
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Past the touch slop, then exactly two thumbnails (2 x 3 s) further.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 20, y, 0));
        // The offset is taken after the first move has used up the touch slop, so only the next
        // move of 2 × unit is measured.
        int start = activity.scrollOffset;
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x - 20 - 2 * unit, y, 0));
        idle();

        assertTrue(activity.seeking);
        // Moving the finger left by 2 × unit is expected to add exactly 2 × unit to scrollOffset.
        assertEquals(start + 2 * unit, activity.scrollOffset);
        // Time = offset / unitWidth × 3000. For example, an offset of exactly 2 × unitWidth gives
        // 6000 ms, shown as "00:06".
        long expected = (long) (activity.scrollOffset / VPAdapter.unitWidth * 3000f);
        assertEquals(expected, activity.editor.position);
        assertEquals(String.format("00:%02d", expected / 1000), text(activity, R.id.main_current_ms));
        // The up event ends the drag, so the timeline is not left in the middle of a gesture.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, x - 20 - 2 * unit, y, 0));
    }

    @Test
    public void menuAndFunctionListOpenTheirPanels() throws Exception {
        VideoMainActivity activity = open(video("clip.mp4", 6000), image("photo.png", 4000));

        activity.findViewById(R.id.item_edit).performClick();
        assertNotNull(activity.singleView.getParent());
        // EDIT hides the preview while its panel is open; dismissOverlay returns true because a
        // panel was open, and makes the preview visible again.
        assertEquals(View.GONE, activity.previewLayout.getVisibility());
        assertTrue(activity.dismissOverlay());
        assertEquals(View.VISIBLE, activity.previewLayout.getVisibility());

        activity.findViewById(R.id.item_background).performClick();
        assertNotNull(activity.bgView.getParent());
        activity.dismissOverlay();
        activity.findViewById(R.id.item_filter).performClick();
        assertNotNull(activity.filterView.getParent());
        assertSame(activity.filterView, activity.activeController);
        activity.dismissOverlay();
        activity.findViewById(R.id.item_corp).performClick();
        assertNotNull(activity.frameView.getParent());
        activity.dismissOverlay();
        activity.findViewById(R.id.item_music).performClick();
        assertNotNull(activity.musicView.getParent());
        activity.dismissOverlay();
        // Dismissing a panel is expected to clear its field as well as remove it, so that each
        // panel is created again when it is next opened.
        assertNull(activity.bgView);
        assertNull(activity.filterView);
        assertNull(activity.frameView);
        assertNull(activity.musicView);

        // The function list: FRAME, EDIT, BACKGROUND, MUSIC, FILTER.
        RecyclerView funcs = activity.findViewById(R.id.home_main_func);
        // Positions 0 to 4 must match the order in the comment above; each click is expected to
        // create that entry's panel.
        funcs.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(activity.frameView);
        activity.dismissOverlay();
        funcs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotNull(activity.singleView);
        activity.dismissOverlay();
        funcs.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNotNull(activity.bgView);
        activity.dismissOverlay();
        funcs.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertNotNull(activity.musicView);
        activity.dismissOverlay();
        funcs.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertNotNull(activity.filterView);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        VideoMainActivity activity = open(image("photo.png", 4000));

        activity.findViewById(R.id.back_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing "no" closes the dialog and leaves the editor running; the second round checks
        // "yes".
        dialog.findViewById(R.id.exit_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
