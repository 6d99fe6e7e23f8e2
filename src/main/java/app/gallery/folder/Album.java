package app.gallery.folder;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Each Album keeps its items split by type in images and videos; all holds both.
 */
public class Album {
    public String bucketId;
    public String name;
    public Uri cover;

    public List<MediaItem> images = new ArrayList<MediaItem>();
    public List<MediaItem> videos = new ArrayList<>();
    public List<MediaItem> all = new ArrayList<>();

    /** The count line of the folder list, worked out once. */
    public String countText;

    public String query = null;

}
