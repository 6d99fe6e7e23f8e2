package app.gallery.folder;

import java.util.Comparator;

/**
 * Orders items newest dateModified first. The album argument is ignored.
 */
public class DateDescComparator implements Comparator {
    public DateDescComparator(Album album) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        final MediaItem item1 = (MediaItem) o1;
        final MediaItem item2 = (MediaItem) o2;
        return Long.compare(item2.dateModified, item1.dateModified);
    }
}
