/*
 * Runs MediaPickerActivity over a temporary folder registered as the media store root and checks
 * what its media scan keeps. One test writes videos that differ in length, size and extension,
 * then checks which of them survive and in what order. The other passes a video's content URI in
 * the launch intent and checks that the video starts selected, with the picker on its tab.
 */
package app.gallery.folder;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.picker.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import standin.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaQueryTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds and sets up the picker, then waits through TestMedia.await until its albumManager is
     * non-null before handing it back.
     */
    static MediaPickerActivity scan(Intent intent) throws Exception {
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        TestMedia.await(() -> picker.albumManager != null);
        return picker;
    }

    @Test
    public void videosNeedOneSecondKnownSizeAndVideoExtension() throws Exception {
        File dir = tmp.newFolder("Movies");
        // The last argument rises file by file; together with old.wmv's 60000 it gives the
        // newest-first order asserted below.
        TestMedia.mp4(dir, "keep.mp4", 2000, 320, 240, 0, 10);
        // Exactly 1000 ms is kept while short.mp4 at 999 ms is not, so the one-second bound is
        // inclusive.
        TestMedia.mp4(dir, "edge.3GP", 1000, 176, 144, 0, 20);
        TestMedia.mp4(dir, "short.mp4", 999, 320, 240, 0, 30);
        // Dropped for its extension, although its length and size are fine.
        TestMedia.mp4(dir, "other.mkv", 5000, 320, 240, 0, 40);
        // Dropped because its width and height are 0.
        TestMedia.mp4(dir, "nosize.mp4", 3000, 0, 0, 0, 50);
        // old.wmv has no parseable content; the result shows its 2500 ms and 176x144, which come
        // from the old.wmv.properties file written next to it.
        File wmv = new File(dir, "old.wmv");
        try (FileWriter out = new FileWriter(wmv)) {
            out.write("not parsed");
        }
        try (FileWriter out = new FileWriter(new File(dir, "old.wmv.properties"))) {
            out.write("duration=2500\nwidth=176\nheight=144\n");
        }
        wmv.setLastModified(60000);
        MediaStoreStandIn.register(tmp.getRoot());
        MediaPickerActivity picker = scan(new Intent());
        List<String> kept = new ArrayList<>();
        for (MediaItem item : picker.albumManager.allAlbum.videos) {
            // Each kept video becomes "duration widthxheight", so one list comparison checks the
            // filter and the order together.
            kept.add(item.duration + " " + item.width + "x" + item.height);
        }
        // newest first: old.wmv, edge.3GP, keep.mp4
        assertEquals(List.of("2500 176x144", "1000 176x144", "2000 320x240"), kept);
    }

    @Test
    public void videoDataPreselectsThatItemAndOpensItsTab() throws Exception {
        File dir = tmp.newFolder("Camera");
        TestMedia.png(dir, "cat.png", 20, 10, 10);
        File clip = TestMedia.mp4(dir, "clip.mp4", 4000, 320, 240, 0, 20);
        MediaStoreStandIn.register(tmp.getRoot());
        String uri;
        // Finds the clip's row id by its _data path and builds the content URI that the picker
        // receives as video_data.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?",
                new String[]{clip.getAbsolutePath()}, null)) {
            cursor.moveToFirst();
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getLong(0);
        }
        MediaPickerActivity picker = scan(new Intent().putExtra("video_data", uri).putExtra("video_type", 1));
        // Only the passed video is preselected, even though cat.png sits in the same folder.
        assertEquals(1, picker.selectAdapter.getItemCount());
        assertEquals(uri, picker.selectAdapter.items.get(0).uri.toString());
        // The pager is on page 1, and the counter shows one video and no images.
        assertEquals(1, picker.galleryPager.getCurrentItem());
        assertEquals("Select 1 video / 0 image", picker.selectedText.getText().toString());
    }
}
