/*
 * Feeds four media items into AlbumManager and checks how they are grouped. Every item goes to the
 * all-items album in the order added, and videos also go to its video list. Each bucket id gets
 * its own album, split into videos and images. The test then sorts albumList with AlbumComparator
 * and checks the order of the album names.
 */
package app.gallery.folder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AlbumManagerTest {

    /**
     * Builds a MediaItem with only bucket id, bucket name and the video flag set.
     */
    static MediaItem item(String bucketId, String bucketName, boolean video) {
        MediaItem item = new MediaItem();
        item.bucketId = bucketId;
        item.bucketName = bucketName;
        item.isVideo = video;
        return item;
    }

    @Test
    public void itemsGroupByBucketIntoRecentAndSortWithVideoEditorFirst() {
        AlbumManager manager = new AlbumManager(RuntimeEnvironment.getApplication());
        MediaItem clip = item("1", "camera", true);
        MediaItem photo = item("1", "camera", false);
        MediaItem saved = item("2", "videoeditor", true);
        MediaItem download = item("3", "Download", false);
        for (MediaItem item : List.of(clip, photo, saved, download)) {
            manager.addItem(item);
        }
        // Two items share bucket "1", so "camera" gets one video and one image, while allAlbum
        // keeps all four.
        assertEquals(List.of(clip, photo, saved, download), manager.allAlbum.all);
        assertEquals(List.of(clip, saved), manager.allAlbum.videos);
        Album camera = manager.albumsById.get("1");
        assertEquals("camera", camera.name);
        assertEquals(List.of(clip), camera.videos);
        assertEquals(List.of(photo), camera.images);

        // The expected order includes "Recent" and "ScreenRecoder", which no addItem call
        // supplied, so albumList already holds them when the manager is built.
        Collections.sort(manager.albumList, new AlbumComparator(manager));
        List<String> names = new ArrayList<>();
        for (Album album : manager.albumList) {
            names.add(album.name);
        }
        // VideoEditor in any case first, then by name with upper case before lower case
        assertEquals(List.of("videoeditor", "Download", "Recent", "ScreenRecoder", "camera"), names);
        // The all-items album is also stored in albumsById under the key "recent", as the very
        // same object.
        assertSame(manager.allAlbum, manager.albumsById.get("recent"));
    }
}
