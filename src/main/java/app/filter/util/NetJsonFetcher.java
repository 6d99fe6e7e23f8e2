/*
 * Fetches a URL body as one string with a GET and hands the result back on the request's handler
 * thread, where the text is cached and a callback is notified. The request's listener is cast to
 * JsonCache.JsonCacheRequest. Its key, cache type and cache object decide where the text goes.
 * They also decide which JsonCacheCallback, looked up by key in the cache's callbacks map, hears
 * of success or failure. A null result means the request failed; an empty string also counts as
 * failure but skips caching.
 */
package app.filter.util;

import android.text.TextUtils;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetJsonFetcher implements Runnable {

    public final NetJsonRequest request;

    public NetJsonFetcher(NetJsonRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // There are three outcomes: null when the connection fails or the code is not 200, an
        // empty string when reading the body throws, and otherwise the body text.
        String result = null;
        try {
            URL url = new URL(request.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setConnectTimeout(request.timeoutMillis);//超时设置
                conn.setReadTimeout(request.timeoutMillis);
                conn.setUseCaches(true);//设置是否使用缓存
                conn.setRequestMethod("GET");
                // Any code other than 200 leaves result null, which is reported as a failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    //返回字符串
                    try {
                        StringBuilder builder = new StringBuilder();
                        BufferedReader buffer = new BufferedReader(
                                new InputStreamReader(is));
                        String s;
                        // readLine drops line breaks, so a multi-line body is joined into one line
                        // with no separators.
                        while ((s = buffer.readLine()) != null) {
                            builder.append(s);
                        }
                        buffer.close();
                        result = builder.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "";
                    } finally {
                        is.close();
                    }
                }
            } finally {
                // Frees the socket whatever the response code or the body read gave.
                conn.disconnect();
            }
        } catch (Exception e) {
            // request failed, result stays null
        }
            // Copied into a final local so the posted task can read it.
            final String finalResult = result;
            // Everything below runs on the handler's thread, the looper of the thread that built
            // the request, so caches and callbacks are touched there and not on the fetch thread.
            request.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (request.listener != null) {
                        boolean isSucc = finalResult != null;

                        // The listener must be a JsonCacheRequest, which carries the key, the
                        // cache type and the owning cache.
                        JsonCache.JsonCacheRequest cacheRequest = (JsonCache.JsonCacheRequest) request.listener;
                        String key = cacheRequest.key;

                        JsonCache.JsonCacheCallback cb = null;
                        // With no key or no callbacks map, cb stays null and no one is notified,
                        // though caching still runs.
                        if (key != null && cacheRequest.cache.callbacks != null) {
                            cb = cacheRequest.cache.callbacks.get(key);
                        }
                        if (isSucc) {
                            //成功的情况
                            if (!TextUtils.isEmpty(finalResult)) {
                                //缓存结果
                                switch (cacheRequest.type) {
                                    case 0: {
                                        // memory cache
                                        cacheRequest.cache.putMemory(key, finalResult);
                                        break;
                                    }
                                    // Type 1 updates an existing disk entry in place. It falls
                                    // back to memory when the key is not on disk or a disk error
                                    // occurs. With no disk cache at all, the text is stored
                                    // nowhere.
                                    case 1: {
                                        // disk cache
                                        final JsonCache json = cacheRequest.cache;
                                        final String keyVal = cacheRequest.key;
                                        if (json.diskCache != null) {
                                            try {
                                                // Disk entries are looked up under toDiskKey's form
                                                // of the key, while memory uses the raw key.
                                                DiskLruCache.Snapshot snapshot = json.diskCache.get(json.toDiskKey(keyVal));
                                                if (snapshot != null) {//硬盘中已有，进行数据更新
                                                    DiskLruCache.Editor editor = snapshot.edit();
                                                    editor.set(0, finalResult);
                                                    editor.commit();//提交更改
                                                    json.diskCache.flush();//刷出到硬盘
                                                    // Leaves the switch at once so the updated text is
                                                    // not also put in memory.
                                                    break;
                                                }
                                                //硬盘中没有，保存到内存
                                                json.putMemory(keyVal, finalResult);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                //发生异常，保存到内存
                                                json.putMemory(keyVal, finalResult);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                                json.putMemory(keyVal, finalResult);
                                            }
                                        }
                                        break;
                                    }
                                }
                                // The callback runs after caching for type 0, type 1 and any other
                                // type value, and other type values cache nothing.
                                if (cb != null) {
                                    cb.onSuccess(finalResult);
                                    Log.e("tag_NetJsonCache", "finish:" + cacheRequest.key);
                                }
                            } else {
                                // An empty body, or a body read that threw, is reported as
                                // failure.
                                if (cb != null) {
                                    cb.onFailure();
                                }
                            }
                        } else {
                            //失败的情况
                            if (cb != null) {
                                // Reached when the connection failed or the response code was not
                                // 200.
                                cb.onFailure();
                                Log.e("tag_NetJsonCache", "error:" + cacheRequest.key);
                            }
                        }
                    }
                }
            });
        }
    }
