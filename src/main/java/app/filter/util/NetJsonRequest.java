/*
 * Holds the URL, an 8000 ms default for both connect and read timeouts, and a result Handler bound
 * to the constructing thread's looper.
 */
package app.filter.util;

import android.os.Handler;

public class NetJsonRequest {

    public interface NetJsonListener {

    }

    public String url;
    public int timeoutMillis = 8000;
    public final Handler handler = new Handler();
    public NetJsonListener listener;

    public NetJsonRequest(String url) {
        this.url = url;
    }
}
