/*
 * Holds the online music list in one lazily created shared instance. load uses the JSON cached in
 * JsonCache while "key_music_expires" lies in the future; otherwise it fetches getListUrl and
 * passes the text through MusicLoadCallback into parseMusicList. parseMusicList flattens each data
 * group's conf entries into MusicMedia items of type 33. A parse error zeroes the expiry, which
 * forces a fetch on the next load.
 */
package music;

import android.content.Context;
import android.text.TextUtils;

import app.filter.util.JsonCache;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.MusicMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
     * How long a fetched list is used before the server is asked again.
     */
    public static final long EXPIRY_MS = 24 * 60 * 60 * 1000L;

    /**
     * The list address: the "music_list_url" preference of "settings" when set, else the
     * music_list_url string resource.
     */
    public static String getListUrl(Context context) {
        // A null or empty preference falls back to the resource, so clearing the preference
        // restores the default address.
        String url = context.getSharedPreferences("settings", 0).getString("music_list_url", null);
        return TextUtils.isEmpty(url) ? context.getString(R.string.music_list_url) : url;
    }

    /**
     * Fills musicList from the cached JSON while it has not expired, else from the server through
     * JsonCache and MusicLoadCallback; a valid list from the server is cached with a new expiry.
     * onLoaded runs on the calling (main) thread once the list is in place.
     */
    public void load(final Context context, final Runnable onLoaded) {
        final JsonCache cache = JsonCache.getInstance(context);
        final String cached = cache.getString("key_music_json");
        // The cache is used only when it is non-empty and its expiry is still ahead; an expiry of
        // 0, written after any failure, never passes this test.
        if (!TextUtils.isEmpty(cached) && cache.getLong("key_music_expires") > System.currentTimeMillis()) {
            parseMusicList(cached, context);
            onLoaded.run();
            return;
        }
        final MusicLoadCallback callback = new MusicLoadCallback(this, cache, context);
        // The wrapper parses through MusicLoadCallback before updating the cache and calling
        // onLoaded. On failure it still calls onLoaded, with musicList left as it was.
        cache.fetch(getListUrl(context), "key_music_list", 0, new JsonCache.JsonCacheCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
                // Only a response that produced a non-empty list, is a JSON object and differs
                // from the cached text is stored. An identical response, or a fallback to the
                // cached copy, leaves the old expiry in place.
                if (!musicList.isEmpty() && !data.equals(cached) && isJsonObject(data)) {
                    cache.putString("key_music_json", data);
                    cache.putLong(context, "key_music_expires", System.currentTimeMillis() + EXPIRY_MS);
                }
                onLoaded.run();
            }

            @Override
            public void onFailure() {
                callback.onFailure();
                onLoaded.run();
            }
        });
    }

    public static boolean isJsonObject(String data) {
        try {
            new JSONObject(data);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public final String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        // A missing key or a JSON null gives an empty string instead of an exception or the text
        // "null".
        return jsonObject.isNull(key) ? "" : jsonObject.getString(key);
    }

    public final void parseMusicList(String jsonString, Context context) {
        this.musicList.clear();

        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // Any status other than 1 leaves the list empty without touching the expiry.
            if (jsonObj.getInt("status") == 1) {
                JSONArray musicSubArr = jsonObj.getJSONArray("data");

                for(int i = 0; i < musicSubArr.length(); ++i) {
                    // Items are read from data[i].conf[j].material, across all groups, in order.
                    JSONArray conf = musicSubArr.getJSONObject(i).getJSONArray("conf");

                    for(int j = 0; j < conf.length(); ++j) {
                        JSONObject sub = conf.getJSONObject(j).getJSONObject("material");
                        MusicMedia media = new MusicMedia();
                        media.album = this.getJsonString(sub, "album");
                        media.name = this.getJsonString(sub, "name");
                        // time is in seconds: "95" gives 95000 ms. An empty or non-numeric time
                        // throws NumberFormatException, which is caught below; items parsed before
                        // it stay in the list.
                        media.duration = 1000 * Integer.valueOf(this.getJsonString(sub, "time"));
                        media.url = this.getJsonString(sub, "data_url");
                        media.type = 33;
                        this.musicList.add(media);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonCache.getInstance(context).putLong(context, "key_music_expires", 0L);
        } catch (Throwable e) {
            // The Throwable branch also covers Errors; both branches zero the expiry so the next
            // load fetches again.
            e.printStackTrace();
            JsonCache.getInstance(context).putLong(context, "key_music_expires", 0L);
        }
    }
}
