package music;

import android.content.Context;

import app.filter.util.JsonCache;

import com.video.editor.effect.cut.play.MusicMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide remote music entries; parseMusicList replaces them and LocalMusicProvider copies
 * them.
 */
public class RemoteMusicList {
    public static RemoteMusicList instance;
    public List<MusicMedia> musicList = new ArrayList<>();

    public RemoteMusicList() {
    }

    public static RemoteMusicList getInstance() {
        if (instance == null) {
            synchronized(RemoteMusicList.class) {
                if (instance == null) {
                    instance = new RemoteMusicList();
                }
            }
        }

        return instance;
    }

    /**
     * Missing or JSON-null keys yield an empty string.
     */
    public final String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.isNull(key) ? "" : jsonObject.getString(key);
    }

    public final void parseMusicList(String jsonString, Context context) {
        // Cleared first, so a failure leaves only the entries read before it, or none.
        this.musicList.clear();

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // Any status other than 1 leaves the list empty and keeps the expiry.
            if (jsonObj.getInt("status") == 1) {
                JSONArray musicSubArr = jsonObj.getJSONArray("data");

                for(int i = 0; i < musicSubArr.length(); ++i) {
                    JSONArray conf = musicSubArr.getJSONObject(i).getJSONArray("conf");

                    for(int j = 0; j < conf.length(); ++j) {
                        JSONObject sub = conf.getJSONObject(j).getJSONObject("material");
                        MusicMedia media = new MusicMedia();
                        media.album = this.getJsonString(sub, "album");
                        media.name = this.getJsonString(sub, "name");
                        // time "185" gives 185000; an empty or non-numeric time throws and ends
                        // parsing.
                        media.duration = 1000 * Integer.valueOf(this.getJsonString(sub, "time"));
                        media.url = this.getJsonString(sub, "data_url");
                        // Type 33 is what MusicDownloader treats as online.
                        media.type = 33;
                        this.musicList.add(media);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonCache.getInstance(context).putLong(context, "key_music_expires", 0L);
        } catch (Throwable e) {
            e.printStackTrace();
            JsonCache.getInstance(context).putLong(context, "key_music_expires", 0L);
        }
    }
}
