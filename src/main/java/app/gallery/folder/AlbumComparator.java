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
        // name, with case counted.
        return (album.name.equalsIgnoreCase("VideoEditor")) ? -1 : album0.name.equalsIgnoreCase("VideoEditor") ? 1 : album.name.compareTo(album0.name);
    }
}
