package music.download;

/**
 * Base for per-item download tags. value holds the task key that the callbacks compare against.
 */
public abstract class DownloadListener {
    public DownloadListener(){

    }
    public Object value;
}
