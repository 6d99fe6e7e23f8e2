package app.gallery.folder;

import android.net.Uri;

public class MediaItem {
    public Uri uri;
    public int orientation;
    /**
     * AlbumManager uses this flag to put the item in an album's videos list or its images list.
     */
    public boolean isVideo;
    public String id;
    public String bucketName;
    public String bucketId;
    public long dateModified;
    public int width;
    public int height;

    public long duration = 0;

    public boolean trimmed = false;

    public long durationMs = 0;

    /** How many times the item is in the selection strip; 0 when not selected. */
    public int selectCount = 0;

    /** Used part of a video in ms; trimEnd -1 means to its end. */
    public long trimStart = 0;
    public long trimEnd = -1;

    public long playedAt = -1;
	
	public int rotation = 0;
	

}
