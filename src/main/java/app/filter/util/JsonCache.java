package app.filter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import music.FileCache;

/**
 * Cache of JSON bodies fetched by NetJsonFetcher: a memory map, an optional disk cache and a
 * preferences file for values that must outlive the process (the music list JSON and its expiry).
 */
public class JsonCache {
    public static JsonCache instance;

    public final SharedPreferences preferences;
    public final Map<String, String> memory = new HashMap<>();
    /**
     * Callbacks by request key; NetJsonFetcher looks the callback up when the result arrives.
     */
    public final Map<String, JsonCacheCallback> callbacks = new HashMap<>();
    /**
     * Null when the cache directory cannot be opened; disk results then go nowhere.
     */
    public DiskLruCache diskCache;

    public JsonCache(Context context) {
        preferences = context.getSharedPreferences("json_cache", 0);
        try {
            diskCache = DiskLruCache.open(new File(context.getCacheDir(), "json"), 1, 1, 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
            diskCache = null;
        }
    }

    public static JsonCache getInstance(Context context) {
        if (instance == null) {
            synchronized (JsonCache.class) {
                if (instance == null) {
                    instance = new JsonCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void putLong(Context context, String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * An unset key gives an empty string.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putMemory(String key, String value) {
        memory.put(key, value);
    }

    /**
     * DiskLruCache keys allow only [a-z0-9_-], so the key is hashed.
     */
    public String toDiskKey(String key) {
        return FileCache.md5(key);
    }

    /**
     * GETs url on the shared pool. The body is cached under key (type 0 memory, 1 disk) and then
     * handed to callback on the calling thread, which must have a Looper.
     */
    public void fetch(String url, String key, int type, JsonCacheCallback callback) {
        callbacks.put(key, callback);
        NetJsonRequest request = new NetJsonRequest(url);
        request.listener = new JsonCacheRequest(key, this, type);
        ExecutorHolder.getExecutor().execute(new NetJsonFetcher(request));
    }

    public interface JsonCacheCallback {
        void onSuccess(String data);

        void onFailure();
    }

    public static class JsonCacheRequest implements NetJsonRequest.NetJsonListener {
        public String key;
        public JsonCache cache;
        /**
         * 0 stores the result in memory, 1 on disk.
         */
        public int type;

        public JsonCacheRequest(String key, JsonCache cache, int type) {
            this.key = key;
            this.cache = cache;
            this.type = type;
        }
    }
}
