package app.gallery.folder;

import java.util.Comparator;

public class AlbumComparator implements Comparator {

    public AlbumComparator(AlbumManager manager) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        Album album1 = (Album)o1;
        Album album2 = (Album)o2;
        // An album named VideoEditor, in any letter case, sorts first. Other albums compare by
        // name, with case counted; an album without a name sorts last.
        boolean first = "VideoEditor".equalsIgnoreCase(album1.name);
        if (first != "VideoEditor".equalsIgnoreCase(album2.name)) return first ? -1 : 1;
        if (album1.name == null || album2.name == null) return album1.name == null ? (album2.name == null ? 0 : 1) : -1;
        return album1.name.compareTo(album2.name);
    }
}
