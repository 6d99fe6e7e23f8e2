/*
 * Receives the text fetched for the music list and hands it to RemoteMusicList.parseMusicList.
 * Text that is neither a JSON object nor a JSON array is replaced by the copy cached under
 * "key_music_json". On failure it zeroes "key_music_expires", so the next load treats the cache as
 * expired.
 */
package music;

import android.content.Context;

import app.filter.util.JsonCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLoadCallback implements JsonCache.JsonCacheCallback {
    public final RemoteMusicList musicList;
    public final JsonCache preferences;
    public final Context context;

    public MusicLoadCallback(RemoteMusicList list, JsonCache preferences, Context context) {
        this.musicList = list;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public void onFailure() {
        this.preferences.putLong(this.context, "key_music_expires", 0L);
    }

    @Override
    public void onSuccess(String data) {

        try {
            // A JSON array passes this check, but parseMusicList needs an object, so an array ends
            // in an empty list and a zeroed expiry.
            new JSONObject(data);
        } catch (JSONException e) {
            try {
                new JSONArray(data);
            } catch (JSONException e1) {
                // not valid JSON: fall back to the cached copy
                data = this.preferences.getString("key_music_json");
            }
        }

        this.musicList.parseMusicList(data, this.context);
    }
}
