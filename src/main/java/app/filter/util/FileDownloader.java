/*
 * Copies bytes to a local file path, either from an HTTP GET or from an app asset, in 4096-byte
 * chunks, and reports progress through a DownloadCallback. downloadFile calls the callback on the
 * calling thread. copyAssetToFile instead posts each callback to the main thread through
 * ExecutorHolder's main-thread executor. Both print and rethrow any exception, and onComplete is
 * reached only after every chunk has been written.
 */
package app.filter.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * Blocks the calling thread for the whole transfer, so it cannot run on Android's main thread;
     * identity encoding is requested so the body arrives without content encoding.
     */
    public void downloadFile(String urlString, String filePath, DownloadCallback callback) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        urlConnection.setDoInput(true);
        try {
            int code = urlConnection.getResponseCode();
            //301 重定向
            if (code == HttpURLConnection.HTTP_MOVED_PERM) {
                // A 301 restarts the whole download at the Location header's address with the same
                // path and callback; no other redirect code is followed, and the finally below
                // still disconnects this first connection.
                String location = urlConnection.getHeaderField("Location");
                downloadFile(location, filePath, callback);
                return;
            }
            // Any other non-200 code throws with the code as its message, and the outer catch then
            // prints and rethrows it.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException(String.valueOf(urlConnection.getResponseCode()));
            }
            // HttpURLConnection gives -1 when the length is unknown, and that value reaches
            // onProgress unchanged as totalSize.
            int serverFileSize = urlConnection.getContentLength();
            InputStream in = urlConnection.getInputStream();
            try {
                FileOutputStream out = new FileOutputStream(filePath);
                try {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    int total = 0;
                    // Progress sizes are cumulative; with full reads, a 10000-byte body reports
                    // 4096, 8192, then 10000.
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        total += bytesRead;
                        if (callback != null) {
                            callback.onProgress(total, serverFileSize);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (callback != null) {
                callback.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closes the connection on success and failure alike.
            urlConnection.disconnect();
        }
    }

    /**
     * onProgress receives the bytes copied so far and the expected total; onComplete follows the
     * last progress call.
     */
    public abstract static class DownloadCallback {

        public abstract void onProgress(int currentSize, int totalSize);

        public abstract void onComplete();
    }

    /**
     * Copies a bundled asset rather than a download. The copy runs on the calling thread while
     * progress and completion are posted to the main thread, so callbacks arrive after the copying
     * code has moved on.
     */
    public void copyAssetToFile(Context context, String assetFilePath, String filePath, DownloadCallback callback) throws Exception {
        try {
            if (context == null) {
                throw new RuntimeException("context can not be null");
            }
            AssetManager assetManager = context.getAssets();
            InputStream in = assetManager.open(assetFilePath);
            try {
                // The stream's available count is taken as the total size for progress.
                final int totalSize = in.available();
                FileOutputStream out = new FileOutputStream(filePath);
                try {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    int total = 0;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        total += bytesRead;
                        // Each chunk's running total goes into its own final variable, so every
                        // posted task reports the size at the moment it was posted.
                        final int currentSize = total;
                        ExecutorHolder.MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onProgress(currentSize, totalSize);
                                }
                            }
                        });
                    }
                    // Posted after all progress tasks, so on the main thread onComplete runs after
                    // the last progress update.
                    ExecutorHolder.MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
