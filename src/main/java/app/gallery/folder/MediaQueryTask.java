/*
 * Scans MediaStore for images and then videos, turns each accepted row into a MediaItem added to a
 * new AlbumManager, sorts the albums and the recorder album's lists, and posts the outcome to the
 * loader's handler. The video pass runs only if the image pass finished, and the sort only if the
 * video pass finished; a failure before that leaves the result null. On the handler's thread the
 * result goes into the MediaPickerActivity reached through the listener. That step picks the album
 * to show, fills the adapters and title, and preselects a requested item. It then shuts down and
 * clears the static loader instance.
 */
package app.gallery.folder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.picker.listener.ScanResultCallback;
import com.video.editor.effect.cut.picker.MediaPickerActivity;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class MediaQueryTask implements Runnable {
    public final MediaPickerLoader loader;

    public MediaQueryTask(MediaPickerLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Context context = loader.context;
        AlbumManager albumsData = new AlbumManager(context);
        // Stays null unless both queries finish; the posted runnable then hands null to the
        // activity as its album manager.
        AlbumManager result = null;
        Cursor cursor = null;

        boolean imagesLoaded = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = {"_id", "_data", "datetaken", "bucket_id", "bucket_display_name",
                    "orientation", "date_added", "date_modified", "width", "height"};
            // Images come from the "external" volume on Q and later, sorted by date_modified
            // newest first. The cursor is reused for the video query further down.
            cursor = resolver.query(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Images.Media.getContentUri("external")
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    "date_modified DESC");
            // A null cursor throws here; the exception is caught below, so imagesLoaded stays
            // false and nothing further is scanned.
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                // The bucket columns use getColumnIndex, which returns -1 for a missing column
                // instead of throwing like the other lookups.
                int bucketIdIndex = cursor.getColumnIndex("bucket_id");
                int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
                // fails when the column is missing
                cursor.getColumnIndexOrThrow("_data");
                int dateIndex = cursor.getColumnIndexOrThrow("date_modified");
                int widthIndex = cursor.getColumnIndexOrThrow("width");
                int heightIndex = cursor.getColumnIndexOrThrow("height");
                int orientationIndex = cursor.getColumnIndexOrThrow("orientation");
                do {
                    MediaItem item = new MediaItem();
                    // id holds the row id as text.
                    item.id = cursor.getString(idIndex);
                    item.bucketId = cursor.getString(bucketIdIndex);
                    item.bucketName = cursor.getString(bucketNameIndex);
                    // The URI is the images content URI with the row id appended, so row id 42
                    // ends in /42.
                    item.uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getString(cursor.getColumnIndex("_id")));
                    // MediaStore stores date_modified in seconds; multiplying gives milliseconds,
                    // for example 5 becomes 5000.
                    item.dateModified = cursor.getLong(dateIndex) * 1000L;
                    // For images, orientation holds the stored orientation in degrees.
                    item.orientation = cursor.getInt(orientationIndex);
                    item.width = cursor.getInt(widthIndex);
                    item.height = cursor.getInt(heightIndex);
                    albumsData.addItem(item);
                } while (cursor.moveToNext());
            }
            // Reached only if every row was read; an exception on any row skips this, and the
            // video pass and result are skipped with it.
            imagesLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on both the normal and the failing path before it is reassigned to
            // the video query.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (imagesLoaded) {
            boolean videosLoaded = false;
            try {
                ContentResolver resolver = context.getContentResolver();
                String[] projection = {"_id", "_data", "datetaken", "bucket_id",
                        "bucket_display_name", "duration", "date_added", "date_modified",
                        "width", "height", "resolution"};
                // Videos use the "external_primary" volume on Q and later and are sorted by
                // date_added newest first, unlike images.
                cursor = resolver.query(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? MediaStore.Video.Media.getContentUri("external_primary")
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        "date_added DESC");
                if (cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndexOrThrow("_id");
                    int bucketIdIndex = cursor.getColumnIndex("bucket_id");
                    int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
                    // The _data path is needed for the existence check and the extension filter
                    // below.
                    int dataIndex = cursor.getColumnIndexOrThrow("_data");
                    int durationIndex = cursor.getColumnIndexOrThrow("duration");
                    int dateIndex = cursor.getColumnIndexOrThrow("date_modified");
                    int widthIndex = cursor.getColumnIndexOrThrow("width");
                    int heightIndex = cursor.getColumnIndexOrThrow("height");
                    int resolutionIndex = cursor.getColumnIndexOrThrow("resolution");
                    do {
                        long duration = cursor.getLong(durationIndex);
                        String path = cursor.getString(dataIndex);
                        // Rows whose file is gone or shorter than 1000 ms are skipped. A null path
                        // throws here, which ends the whole video pass through the catch.
                        if (new File(path).exists() && duration >= 1000L) {
                            // The extension is whatever follows the last dot of the whole path, so
                            // "clip.Mp4" matches case-insensitively and a path with no dot is
                            // skipped.
                            int dot = path.lastIndexOf(".");
                            if (dot >= 0) {
                                String ext = path.substring(dot + 1);
                                if (ext.equalsIgnoreCase("MP4") || ext.equalsIgnoreCase("M4V")
                                        || ext.equalsIgnoreCase("3GP")
                                        || ext.equalsIgnoreCase("3GPP")
                                        || ext.equalsIgnoreCase("3G2")
                                        || ext.equalsIgnoreCase("3GPP2")
                                        || ext.equalsIgnoreCase("WMV")) {
                                    MediaItem item = new MediaItem();
                                    item.isVideo = true;
                                    int width = cursor.getInt(widthIndex);
                                    int height = cursor.getInt(heightIndex);
                                    if (width == 0 && height == 0) {
                                        // fall back to the "WxH" resolution column
                                        try {
                                            // "1280x720" gives 1280 and 720; a null or malformed
                                            // value is swallowed and leaves 0, which the size
                                            // check below then rejects.
                                            String[] size = cursor.getString(resolutionIndex).split("x");
                                            width = Integer.parseInt(size[0]);
                                            height = Integer.parseInt(size[1]);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    item.width = width;
                                    item.height = height;
                                    item.bucketName = cursor.getString(bucketNameIndex);
                                    // Videos still lacking a positive width and height after the
                                    // fallback are dropped, even though bucketName was already set
                                    // on them.
                                    if (width > 0 && height > 0) {
                                        item.id = cursor.getString(idIndex);
                                        item.bucketId = cursor.getString(bucketIdIndex);
                                        item.uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                cursor.getString(cursor.getColumnIndex("_id")));
                                        // duration carries the video duration in ms.
                                        item.duration = duration;
                                        item.dateModified = cursor.getLong(dateIndex) * 1000L;
                                        albumsData.addItem(item);
                                    }
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                videosLoaded = true;
            } catch (Exception e) {
                e.printStackTrace();
                // The log names an images read, though this catch covers the video query.
                Log.e("Test", "Read images db failed" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The album list is ordered by AlbumComparator; the recorder album's lists get their
            // own order below.
            if (videosLoaded) {
                try {
                    Collections.sort(albumsData.albumList, new AlbumComparator(albumsData));
                    if (albumsData.recorderAlbum != null) {
                        Album recorder = albumsData.recorderAlbum;
                        if (recorder.videos != null) {
                            // In the recorder album, videos go newest dateModified first and images
                            // by URI descending.
                            Collections.sort(recorder.videos, new DateDescComparator(recorder));
                        }
                        if (recorder.images != null) {
                            Collections.sort(recorder.images, new UriComparator(recorder));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Assigned after the try, so the result is still delivered when the sorting itself
                // threw.
                result = albumsData;
            }
        }

        // Captured in a final local so the anonymous runnable can read it.
        final AlbumManager finalResult = result;
        // The handler was created by the loader with no Looper argument, so this runs on the
        // thread that constructed the loader.
        loader.handler.post(new Runnable() {
            @Override
            public void run() {
                MediaPickerLoader.ResultListener listener = loader.listener;
                if (listener != null) {
                    // The listener must be a ScanResultCallback, or this cast throws; it is the
                    // only way the task reaches the activity.
                    MediaPickerActivity activity = ((ScanResultCallback) listener).activity;
                    activity.albumManager = finalResult;
                    if (finalResult != null) {
                        // The album is chosen in order: recorder album, then allAlbum, then the
                        // first entry of albumsById. Each fallback is used only when the previous
                        // choice is null or has a null or empty all list.
                        activity.currentAlbum = finalResult.recorderAlbum;
                        if (activity.currentAlbum == null || activity.currentAlbum.all == null || activity.currentAlbum.all.size() == 0) {
                            activity.currentAlbum = activity.albumManager.allAlbum;
                        }
                        if (activity.currentAlbum == null || activity.currentAlbum.all == null || activity.currentAlbum.all.size() == 0) {
                            AlbumManager mgr = activity.albumManager;
                            Iterator<String> it = mgr.albumsById.keySet().iterator();
                            Album first;
                            if (it.hasNext()) {
                                String id = it.next();
                                first = mgr.albumsById.get(id);
                            } else {
                                // An empty map leaves no album, which takes the "Select Directory"
                                // branch below.
                                first = null;
                            }
                            activity.currentAlbum = first;
                        }
                        // Hides the directory list and resets the arrow, so the picker opens
                        // showing media rather than folders.
                        activity.dirRecyclerView.setVisibility(View.INVISIBLE);
                        activity.downArrow.setRotation(0.0F);
                        String title;
                        if (activity.currentAlbum != null) {
                            // Videos win. A non-empty video list fills the video adapter and opens
                            // page 0; otherwise a non-empty image list fills the image adapter and
                            // opens page 1. If both are empty, neither adapter is touched.
                            if (activity.currentAlbum.videos.size() > 0) {
                                activity.videoAdapter.setItems(activity.currentAlbum.videos);
                                if (activity.galleryPager != null) activity.galleryPager.setCurrentItem(0);
                            } else if (activity.currentAlbum.images.size() > 0) {
                                activity.imageAdapter.setItems(activity.currentAlbum.images);
                                if (activity.galleryPager != null) activity.galleryPager.setCurrentItem(1);
                            }
                            title = activity.currentAlbum.name;
                            // Page index 1 is images and 0 is videos, matching
                            // GalleryPageChangeListener; a placeholder is hidden only when its
                            // list has items.
                            if (activity.galleryAdapter != null && activity.currentAlbum.images != null)
                                activity.galleryAdapter.setPlaceholderHidden(1, activity.currentAlbum.images.size() > 0);
                            if (activity.galleryAdapter != null && activity.currentAlbum.videos != null)
                                activity.galleryAdapter.setPlaceholderHidden(0, activity.currentAlbum.videos.size() > 0);
                            // Preselects the item whose URI string equals videoDataPath. The first
                            // match is added and switches the pager: videoType 0 to page 0, 1 to
                            // page 1, any other value leaves the page.
                            if (!TextUtils.isEmpty(activity.videoDataPath)) {
                                List<MediaItem> list = activity.currentAlbum.all;
                                for (MediaItem item : list) {
                                    if (!activity.videoDataPath.equals(String.valueOf(item.uri))) {
                                        continue;
                                    }
                                    activity.addSelectedItem(item);
                                    if (activity.videoType == 0) {
                                        if (activity.galleryPager != null) activity.galleryPager.setCurrentItem(0);
                                    } else if (activity.videoType == 1) {
                                        if (activity.galleryPager != null) activity.galleryPager.setCurrentItem(1);
                                    }
                                    break;
                                }
                                // Cleared whether or not a match was found, so the request applies
                                // to this delivery only.
                                activity.videoDataPath = null;
                            }
                        } else {
                            // With no album, all three adapters are emptied, all three
                            // placeholders shown and the title set to "Select Directory".
                            activity.imageAdapter.setItems(null);
                            activity.videoAdapter.setItems(null);
                            activity.allAdapter.setItems(null);
                            if (activity.galleryAdapter != null) {
                                activity.galleryAdapter.setPlaceholderHidden(1, false);
                                activity.galleryAdapter.setPlaceholderHidden(0, false);
                                activity.galleryAdapter.setPlaceholderHidden(2, false);
                            }
                            title = "Select Directory";
                        }
                        activity.topDirText.setText(title);
                    }
                    // The directory adapter receives the manager even when it is null, and is
                    // refreshed in both cases.
                    activity.dirAdapter.dirData = activity.albumManager;
                    activity.dirAdapter.notifyDataSetChanged();
                    // Teardown happens only when a listener was set. It stops the static loader's
                    // executor from taking new tasks and drops its context reference, so the next
                    // scan needs a new instance.
                    MediaPickerLoader current = MediaPickerLoader.instance;
                    if (current != null) {
                        ExecutorService executor = current.executor;
                        if (executor != null) {
                            executor.shutdown();
                        }
                        current.context = null;
                    }
                    MediaPickerLoader.instance = null;
                }
            }
        });
    }
}
