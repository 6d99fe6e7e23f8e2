package app.gallery.folder;

import android.net.Uri;

import java.util.Comparator;

/**
 * Orders items by URI descending. When either URI is null it falls back to newest dateModified first.
 * The album argument is ignored.
 */
public class UriComparator implements Comparator {
    public UriComparator(Album album) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        final MediaItem item1 = (MediaItem) o1;
        final MediaItem item2 = (MediaItem) o2;
        Uri uri1 = item1.uri;
        Uri uri2 = item2.uri;
        if (uri1 != null && uri2 != null) {
            return uri2.compareTo(uri1);
        }
        return Long.compare(item2.dateModified, item1.dateModified);
    }
}
