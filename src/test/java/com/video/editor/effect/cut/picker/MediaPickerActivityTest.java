/*
 * Robolectric tests that open MediaPickerActivity from the main screen's main_video button and
 * check its albums, tabs, selection strip, gallery and camera results, back handling and hand-off
 * to the editor. Each test first writes four media files into a fresh folder and registers it with
 * MediaStoreStandIn, so every test starts from the same store. The open helper then waits until
 * the picker's background loading has set albumManager. The other helpers lay out views before
 * touching grid cells. Tests that press next read MediaPickerActivity.selectedMedia, a static
 * list, only after the editor start has been seen.
 */
package com.video.editor.effect.cut.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.folder.MediaItem;

import com.google.android.material.tabs.TabLayout;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {
    /**
     * A new folder for each test, removed after it, so files from one test never leak into the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File camera;
    /**
     * Kept so tests can compare picked URIs with Uri.fromFile(shot).
     */
    File shot;

    @Before
    public void makeMedia() throws Exception {
        File root = tmp.newFolder("media");
        camera = new File(root, "Camera");
        // Modification times rise from beach (1000 s) to shot (4000 s), and the tests expect
        // newest-first lists: videos are party then beach, images are shot then cat, and the All
        // tab runs shot, cat, party, beach.
        TestMedia.mp4(camera, "beach.mp4", 3000, 640, 360, 90, 1000);
        TestMedia.mp4(camera, "party.mp4", 12500, 320, 240, 0, 2000);
        TestMedia.png(camera, "cat.png", 200, 100, 3000);
        shot = TestMedia.png(new File(root, "Screenshots"), "shot.png", 100, 200, 4000);
        MediaStoreStandIn.register(root);
    }

    /**
     * Clicks the main screen's button, checks that the started intent targets the picker, then
     * builds the picker from that same intent.
     */
    MediaPickerActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.fast.square.video.editor.R.id.main_video).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), intent.getComponent().getClassName());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        // Tests read adapter contents only after this wait, because albumManager is set once the
        // picker's background loading finishes.
        TestMedia.await(() -> picker.albumManager != null);
        return picker;
    }

    /**
     * Turns items into short labels so whole lists compare as strings, e.g. a 12.5 s video becomes
     * "video 12500" and a 200 by 100 image becomes "image 200x100".
     */
    static List<String> names(List<MediaItem> items) {
        List<String> names = new ArrayList<>();
        for (MediaItem item : items) {
            names.add(item.isVideo ? "video " + item.duration : "image " + item.width + "x" + item.height);
        }
        return names;
    }

    /**
     * Depth-first search for the RecyclerView bound to exactly this adapter instance, since pager
     * pages hold several grids; returns null when none matches.
     */
    static RecyclerView grid(View view, RecyclerView.Adapter adapter) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = grid(((ViewGroup) view).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View cell(MediaPickerActivity picker, RecyclerView.Adapter adapter, int position, int id) {
        // Layout runs first so view holders exist; for an unbound position
        // findViewHolderForAdapterPosition returns null and the next call throws
        // NullPointerException.
        TestMediaLayout.layout(picker);
        RecyclerView recycler = grid(picker.getWindow().getDecorView(), adapter);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void selectTab(MediaPickerActivity picker, int tab) {
        ((TabLayout) picker.findViewById(R.id.gallery_tab)).getTabAt(tab).select();
        // Re-laying out lets the pager attach the selected page before its cells are looked up.
        TestMediaLayout.layout(picker);
    }

    @Test
    public void mainVideoOpensPickerWithAlbumsAndTabs() throws Exception {
        MediaPickerActivity picker = open();
        assertEquals("Recent", text(picker, R.id.topDirTextView));
        List<String> albums = new ArrayList<>();
        for (app.gallery.folder.Album album : picker.dirAdapter.dirData.albumList) {
            albums.add(album.name);
        }
        // Four album rows, expected in this order.
        assertEquals(List.of("Camera", "Recent", "ScreenRecoder", "Screenshots"), albums);
        assertEquals(4, picker.dirAdapter.getItemCount());
        assertEquals(0, picker.galleryPager.getCurrentItem());
        // Videos newest first: party (modified 2000 s, 12500 ms) comes before beach (1000 s, 3000
        // ms).
        assertEquals(List.of("video 12500", "video 3000"), names(picker.videoAdapter.items));
        TestMediaLayout.layout(picker);
        assertEquals(View.GONE, picker.galleryAdapter.videoPlaceholder.getVisibility());
        selectTab(picker, 1);
        assertEquals(List.of("image 100x200", "image 200x100"), names(picker.imageAdapter.items));
        selectTab(picker, 2);
        assertEquals(4, picker.allAdapter.getItemCount());
        // Position 3 of the All tab is beach, the oldest file; its 3000 ms shows as "00:03".
        assertEquals("00:03", ((TextView) cell(picker, picker.allAdapter, 3, R.id.durationTxtView)).getText());
    }

    @Test
    public void pagerDropsAndRebuildsAPageOutOfReach() throws Exception {
        MediaPickerActivity picker = open();
        // With a limit of 1 only pages next to the current one are kept, so page 2 is out of reach
        // of page 0 and has to be built when its tab is selected.
        picker.galleryPager.setOffscreenPageLimit(1);
        selectTab(picker, 2);
        assertEquals(View.GONE, picker.galleryAdapter.allPlaceholder.getVisibility());
        assertEquals("00:03", ((TextView) cell(picker, picker.allAdapter, 3, R.id.durationTxtView)).getText());
    }

    @Test
    public void folderListChoosesAlbum() throws Exception {
        MediaPickerActivity picker = open();
        picker.findViewById(R.id.topDirContainer).performClick();
        assertEquals(View.VISIBLE, picker.dirRecyclerView.getVisibility());
        // The arrow turns to 180 degrees while the folder list is open and back to 0 once it
        // closes.
        assertEquals(180f, picker.downArrow.getRotation(), 0f);
        TestMediaLayout.layout(picker);
        RecyclerView dirs = picker.dirRecyclerView;
        // Row 3 is Screenshots, the last of the four albums, which holds one image.
        View row = dirs.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Screenshots", ((TextView) row.findViewById(R.id.dirNameTxtView)).getText());
        assertEquals("Image 1", ((TextView) row.findViewById(R.id.countTxtView)).getText());
        row.performClick();
        TestMediaLayout.layout(picker);
        assertEquals("Screenshots", text(picker, R.id.topDirTextView));
        // Choosing an album with only images moves the pager to the image tab; the video page then
        // shows its placeholder.
        assertEquals(1, picker.galleryPager.getCurrentItem());
        assertEquals(List.of("image 100x200"), names(picker.imageAdapter.items));
        assertEquals(View.VISIBLE, picker.galleryAdapter.videoPlaceholder.getVisibility());
        assertEquals(View.GONE, picker.galleryAdapter.imagePlaceholder.getVisibility());
        assertEquals(View.INVISIBLE, picker.dirRecyclerView.getVisibility());
        assertEquals(0f, picker.downArrow.getRotation(), 0f);
    }

    @Test
    public void tappingItemsFillsStripCounterAndNext() throws Exception {
        MediaPickerActivity picker = open();
        assertFalse(picker.nextButton.isEnabled());
        cell(picker, picker.videoAdapter, 0, R.id.imgView).performClick();
        assertEquals("Select 1 video / 0 image", text(picker, R.id.media_picker_sel_textView));
        assertTrue(picker.nextButton.isEnabled());
        assertEquals(View.VISIBLE, cell(picker, picker.videoAdapter, 0, R.id.selectMaskView).getVisibility());
        // A second tap on the same cell adds a second copy instead of removing it, so the badge
        // reads "2" and the counter counts strip entries, not distinct files.
        cell(picker, picker.videoAdapter, 0, R.id.imgView).performClick();
        assertEquals("2", ((TextView) cell(picker, picker.videoAdapter, 0, R.id.selectView)).getText());
        selectTab(picker, 1);
        // Image position 1 is cat (200x100), the older of the two images.
        cell(picker, picker.imageAdapter, 1, R.id.imgView).performClick();
        assertEquals("Select 2 video / 1 image", text(picker, R.id.media_picker_sel_textView));
        assertEquals(List.of("video 12500", "video 12500", "image 200x100"), names(picker.selectAdapter.items));
    }

    @Test
    public void stripRemovesReordersAndClears() throws Exception {
        MediaPickerActivity picker = open();
        // Strip order becomes party, beach, then shot after the image tap.
        cell(picker, picker.videoAdapter, 0, R.id.imgView).performClick();
        cell(picker, picker.videoAdapter, 1, R.id.imgView).performClick();
        selectTab(picker, 1);
        cell(picker, picker.imageAdapter, 0, R.id.imgView).performClick();
        MediaItem first = picker.selectAdapter.items.get(0);
        cell(picker, picker.selectAdapter, 0, R.id.closeImgView).performClick();
        assertEquals(List.of("video 3000", "image 100x200"), names(picker.selectAdapter.items));
        // Removing party from the strip resets its selectCount to 0.
        assertEquals(0, first.selectCount);
        assertEquals("Select 1 video / 1 image", text(picker, R.id.media_picker_sel_textView));

        // long-press the first strip item and drag it past the second one
        TestMediaLayout.layout(picker);
        RecyclerView strip = picker.selectRecyclerView;
        View firstView = strip.findViewHolderForAdapterPosition(0).itemView;
        float x = firstView.getLeft() + firstView.getWidth() / 2f;
        float y = firstView.getTop() + firstView.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock by one second makes the held press count as a long press before any
        // move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten moves of an eighth of the item width take the pointer 1.25 widths right, past the
        // second item; laying out after each move lets the strip react to it.
        for (int step = 1; step <= 10; step++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + step * firstView.getWidth() / 8f, y, 0));
            TestMediaLayout.layout(picker);
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + firstView.getWidth() * 1.25f, y, 0));
        assertEquals(List.of("image 100x200", "video 3000"), names(picker.selectAdapter.items));
        picker.findViewById(R.id.media_picker_next_btn).performClick();
        // Next builds the media list in the background, so the test waits for the editor start
        // before reading selectedMedia.
        TestMedia.await(() -> shadowOf(picker).peekNextStartedActivity() != null);
        assertTrue(MediaPickerActivity.selectedMedia.get(0) instanceof ImageMedia);
        assertTrue(MediaPickerActivity.selectedMedia.get(1) instanceof VideoMedia);

        // Delete all empties the strip, resets the counter and disables next.
        picker.findViewById(R.id.media_picker_delete_all).performClick();
        assertEquals(0, picker.selectAdapter.getItemCount());
        assertEquals("Select 0 video / 0 image", text(picker, R.id.media_picker_sel_textView));
        assertFalse(picker.nextButton.isEnabled());
    }

    @Test
    public void galleryAndCameraResultsAddImages() throws Exception {
        MediaPickerActivity picker = open();
        ShadowActivity shadow = shadowOf(picker);
        picker.findViewById(R.id.topGalleryBtn).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // images.get(0) is shot, the newest image, whose store URI is the file URI checked below.
        MediaItem shotItem = picker.currentAlbum.images.get(0);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(shotItem.uri));
        assertEquals(Uri.fromFile(shot), picker.selectAdapter.items.get(0).uri);
        assertEquals("Select 0 video / 1 image", text(picker, R.id.media_picker_sel_textView));
        assertTrue(picker.nextButton.isEnabled());
        picker.nextButton.performClick();
        TestMedia.await(() -> shadowOf(picker).peekNextStartedActivity() != null);
        assertEquals("com.video.editor.effect.cut.VideoMainActivity",
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(Uri.fromFile(shot), ((ImageMedia) MediaPickerActivity.selectedMedia.get(0)).uri);

        picker.findViewById(R.id.topCameraBtn).performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fast.square.video.editor.fileprovider", output.getAuthority());
        // The capture file must exist before the result arrives; writing bytes gives it content as
        // a camera would.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), ".tmpb/Capture_image.jpg");
        assertTrue(photo.exists());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The camera result carries no data, so the picker adds the URI it placed in EXTRA_OUTPUT.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(output, picker.selectAdapter.items.get(1).uri);
        assertFalse(picker.selectAdapter.items.get(1).isVideo);
        assertEquals("Select 0 video / 2 image", text(picker, R.id.media_picker_sel_textView));
    }

    @Test
    public void nextBuildsMediaInStripOrderAndStartsEditor() throws Exception {
        MediaPickerActivity picker = open();
        // Video position 1 is beach (3000 ms, 640x360, rotation 90) and image position 1 is cat
        // (200x100).
        cell(picker, picker.videoAdapter, 1, R.id.imgView).performClick();
        selectTab(picker, 1);
        cell(picker, picker.imageAdapter, 1, R.id.imgView).performClick();
        picker.findViewById(R.id.media_picker_next_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog stays up while the media list is built and is dismissed before the editor
        // starts.
        assertTrue(dialog.isShowing());
        TestMedia.await(() -> shadowOf(picker).peekNextStartedActivity() != null);
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.video.editor.effect.cut.VideoMainActivity", editor.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // selectedMedia follows strip order: the video tapped first comes first.
        List<BaseMedia> media = MediaPickerActivity.selectedMedia;
        assertEquals(2, media.size());
        VideoMedia video = (VideoMedia) media.get(0);
        assertEquals(picker.selectAdapter.items.get(0).uri, video.uri);
        assertEquals(3000, video.duration);
        assertEquals(640, video.width);
        assertEquals(360, video.height);
        assertEquals(90, video.rotation);
        ImageMedia image = (ImageMedia) media.get(1);
        assertEquals(picker.selectAdapter.items.get(1).uri, image.uri);
        assertEquals(4000, image.duration);
        assertEquals(200, image.width);
        assertEquals(100, image.height);
    }

    @Test
    public void backClosesFolderListFirst() throws Exception {
        MediaPickerActivity picker = open();
        picker.findViewById(R.id.topDirContainer).performClick();
        // With the folder list open, the top back button only closes the list; only when it is
        // closed does back finish the activity.
        picker.findViewById(R.id.topBackBtn).performClick();
        assertEquals(View.INVISIBLE, picker.dirRecyclerView.getVisibility());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.topDirContainer).performClick();
        // The back key also closes an open list and returns true to report the key as handled.
        assertTrue(picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.INVISIBLE, picker.dirRecyclerView.getVisibility());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.topBackBtn).performClick();
        assertTrue(picker.isFinishing());
    }
}
