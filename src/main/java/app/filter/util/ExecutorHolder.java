/*
 * Hands out a lazily created shared background thread pool and a singleton executor that runs
 * tasks on the main thread's looper.
 */
package app.filter.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

    public static ExecutorService executor;

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (ExecutorHolder.class) {
                if (executor == null) {
                    // One thread per available processor, falling back to 2 when the reported
                    // count is not positive.
                    executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() > 0 ? Runtime.getRuntime().availableProcessors() : 2);
                }
            }
        }
        return executor;
    }

    /**
     * Lets code that expects an Executor post work to the main thread, as FileDownloader does for
     * asset copy callbacks.
     */
    public static class MainThreadExecutor implements Executor {

        public static MainThreadExecutor instance;

        public static MainThreadExecutor getInstance() {
            if (instance == null) {
                synchronized (MainThreadExecutor.class) {
                    if (instance == null) {
                        instance = new MainThreadExecutor();
                    }
                }
            }
            return instance;
        }

        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Tasks run later on the main thread, in posting order, not inside execute.
            handler.post(command);
        }
    }
}
