package app.gallery.folder;

import java.util.Comparator;

public class AlbumComparator implements Comparator {

    public AlbumComparator(AlbumManager manager) {
    }

    @Override
    public int compare(Object obj, Object obj0) {
        Album album = (Album)obj;
        Album album0 = (Album)obj0;
        // An album named VideoEditor, in any letter case, sorts first. Other albums compare by
        // name, with case counted; an album without a name sorts last.
        boolean first = "VideoEditor".equalsIgnoreCase(album.name);
        if (first != "VideoEditor".equalsIgnoreCase(album0.name)) return first ? -1 : 1;
        if (album.name == null || album0.name == null) return album.name == null ? (album0.name == null ? 0 : 1) : -1;
        return album.name.compareTo(album0.name);
    }
}
