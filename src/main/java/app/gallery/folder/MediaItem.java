package app.gallery.folder;

import android.net.Uri;

public class MediaItem {
    public Uri uri;
    public int mediaType;
    /**
     * AlbumManager uses this flag to put the item in an album's videos list or its images list.
     */
    public boolean isVideo;
    public String title;
    public String albumName;
    public String albumKey;
    public long dateAdded;
    public int width;
    public int height;

    public long startOffset = 0;

    public boolean checked = false;

    public long durationMs = 0;

    public long playedAt = -1;
	
	public int rotation = 0;
	

}
