/*
 * Process-wide registry of download tasks keyed by their key string, plus the status and
 * source-type codes that DownloadRunnable reads and writes on each DownloadTask. The map is a
 * plain HashMap with no locking of its own.
 */
package music.download;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    // instance
    public static volatile DownloadManager instance;
    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check stops two racing threads from each creating an instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    // status
    public static final int DOWNLOAD_STATUS_ERROR = 17;
    public static final int DOWNLOAD_STATUS_COMPLETED = 18;
    public static final int DOWNLOAD_STATUS_START = 19;

    // types
    public static final int DOWNLOAD_TYPE_NETWORK = 20;
    public static final int DOWNLOAD_TYPE_ASSETS = 21;

    // download tasks by key
    public Map<String, DownloadTask> entries = new HashMap<>();

    public static class DownloadTask {
        public DownloadCallback updater;
        /**
         * A new task reads as ERROR until DownloadRunnable sets START; type defaults to a network
         * download.
         */
        public int status = DOWNLOAD_STATUS_ERROR;

        public int type = DOWNLOAD_TYPE_NETWORK;
        public String key;

        public DownloadTask(String key) {
            this.key = key;
        }
    }
}
