/*
 * Sorts media items into albums keyed by bucket id. The constructor seeds a recent album, which
 * also receives every added item, and a recoder album, so those two lead albumList. addItem finds
 * or creates the item's bucket album, files the item under videos or images by isVideo, and always
 * adds it to all. albumsById and albumList hold the same Album objects, so a change made through
 * one shows in the other.
 */
package app.gallery.folder;

import android.content.Context;
import android.os.Environment;

import com.video.editor.effect.cut.mainvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumManager {
    // map contains bucketId to album map
    public HashMap<String, Album> albumsById = new HashMap<String, Album>();

    public Album allAlbum;
    public Album recorderAlbum;

    public List<Album> albumList = new ArrayList<Album>();

    public String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    public AlbumManager(Context context) {
        //相册“最近”
        String suffix = File.separator;
        allAlbum = new Album();
        allAlbum.bucketId ="recent";
        allAlbum.name = context.getString(R.string.recent);

        // Registered in both the map and the list so lookups by id and the ordered folder list
        // agree.
        albumsById.put(allAlbum.bucketId, allAlbum);
        albumList.add(allAlbum);

        //创建recoder 录屏相册
        recorderAlbum = new Album();
        recorderAlbum.bucketId = "recoder";
        recorderAlbum.name = "ScreenRecoder";

        albumsById.put(recorderAlbum.bucketId, recorderAlbum);
        albumList.add(recorderAlbum);
    }

    /**
     * An item whose bucketId matches a known bucket id, including recent or recoder, joins that
     * album. An unseen key creates an album named from this item's bucketName.
     */
    public void addItem(MediaItem item) {
        String bucketId = item.bucketId;
        Album album = null;
        //判断是否包含，如果不包含，则创建
        if (albumsById.containsKey(bucketId)) {
            album = albumsById.get(bucketId);
        } else {
            album = new Album();
            album.bucketId = bucketId;
            album.name = item.bucketName;
            // 相册
            albumsById.put(bucketId, album);
            // 集合
            albumList.add(album);
        }

        // 添加到集合
        if (item.isVideo) {
            album.videos.add(item);
        } else {
            album.images.add(item);
        }
        album.all.add(item);

        // allAlbum is public and may be set to null, in which case items go only to their own
        // bucket album.
        if (allAlbum != null) {
            if (item.isVideo) {
                allAlbum.videos.add(item);
            } else {
                allAlbum.images.add(item);
            }
            allAlbum.all.add(item);
        }
    }

}
