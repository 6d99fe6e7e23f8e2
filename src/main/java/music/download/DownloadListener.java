package music.download;

/**
 * Base for per-item download tags. taskKey holds the task key that the callbacks compare against.
 */
public abstract class DownloadListener {
    public DownloadListener(){

    }
    public Object taskKey;

    /**
     * Row hooks; the download classes update the row's views themselves, so nothing calls these.
     */
    public void onStart(int action, String tag) {
    }

    public void onProgress(int progress, String tag) {
    }

    public void onFailed(String msg, String tag) {
    }

    public void onComplete(String path, String tag) {
    }
}
