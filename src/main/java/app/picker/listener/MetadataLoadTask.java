/*
 * Reads each listed video's rotation, and its size when that is unknown, with one
 * MediaMetadataRetriever. The values are written back into the MediaItem objects that
 * LoadMediaTask converts afterwards. Items whose URI the retriever rejects are removed from the
 * given list. The retriever is released whether the loop ends normally or fails.
 */
package app.picker.listener;

import android.media.MediaMetadataRetriever;

import app.gallery.folder.MediaItem;
import com.video.editor.effect.cut.picker.MediaPickerActivity;

import java.util.Iterator;
import java.util.List;

public class MetadataLoadTask implements Runnable {
    public final LoadMediaTask owner;
    public final List items;

    public MetadataLoadTask(LoadMediaTask owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        MediaPickerActivity activity = owner.activity;
        List<MediaItem> list = items;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (list != null) {
                Iterator<MediaItem> iterator = list.iterator();
                while (iterator.hasNext()) {
                    MediaItem item = iterator.next();
                    if (item == null) continue;
                    try {
                        // If the retriever rejects the URI, the item is removed from the list that
                        // was passed in and skipped.
                        mmr.setDataSource(activity, item.uri);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        iterator.remove();
                        continue;
                    }
                    // Rotation defaults to 0 when the key is missing or not a number. The loops
                    // then bring it into 0 to 360 inclusive: -90 becomes 270, 450 becomes 90, and
                    // 360 stays 360.
                    int orientation = 0;
                    String mediaRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    try {
                        orientation = Integer.parseInt(mediaRotation);
                    } catch (Exception ignored) {
                    }
                    while (orientation < 0) orientation += 360;
                    while (orientation > 360) orientation -= 360;
                    // Size is read when either dimension is 0, and then both are replaced. Each
                    // defaults to 300 if its metadata is missing or unparsable.
                    if (item.height == 0 || item.width == 0) {
                        String mediaWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        int width = 300;
                        int height = 300;
                        try {
                            width = Integer.parseInt(mediaWidth);
                        } catch (Exception ignored) {
                        }
                        String mediaHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        try {
                            height = Integer.parseInt(mediaHeight);
                        } catch (Exception ignored) {
                        }
                        item.width = width;
                        item.height = height;
                    }
                    // The rotation is stored in orientation, which LoadMediaTask passes on through
                    // setRotation().
                    item.orientation = orientation;
                }
            }
        } catch (Exception e) {
            // Any other exception ends the loop, so later items keep their old size and
            // orientation.
            e.printStackTrace();
        } finally {
            try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
    }
}
