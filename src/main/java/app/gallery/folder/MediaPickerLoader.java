/*
 * Holds the state MediaQueryTask reads: the context to query, the listener receiving results, a
 * Handler bound to the constructing thread's Looper, and an executor shut down after delivery.
 */
package app.gallery.folder;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

public class MediaPickerLoader {
    public Context context;
    public ResultListener listener;
    public final Handler handler = new Handler();
    public ExecutorService executor;

    public static MediaPickerLoader instance = null;
    public CounterHolder params;

    public MediaPickerLoader(Context context, CounterHolder params) {
        this.context = context;
        this.params = params;
    }

    public interface ResultListener {
    }
}
