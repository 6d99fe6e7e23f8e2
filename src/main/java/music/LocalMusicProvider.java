/*
 * Builds the music list shown to the user: a fixed "Local" entry of type 34 first, followed by the
 * entries RemoteMusicList holds at that moment. One lazily created shared instance serves all
 * callers.
 */
package music;

import com.video.editor.effect.cut.play.MusicMedia;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicProvider {
    public static LocalMusicProvider instance;
    public List<MusicMedia> musicList = new ArrayList<>();

    public LocalMusicProvider() {
    }

    public static LocalMusicProvider getInstance() {
        if (instance == null) {
            synchronized(LocalMusicProvider.class) {
                if (instance == null) {
                    instance = new LocalMusicProvider();
                }
            }
        }

        return instance;
    }

    public List<MusicMedia> getMusicList() {
        // The same list object is cleared and refilled on each call, so lists returned earlier
        // change as well.
        this.musicList.clear();
        MusicMedia media = new MusicMedia();
        media.name = "Local";
        media.album = "music/my/music_local.png";
        media.type = 34;
        this.musicList.add(media);
        // Before RemoteMusicList has loaded, only the Local entry is returned.
        this.musicList.addAll(RemoteMusicList.getInstance().musicList);
        return this.musicList;
    }
}
