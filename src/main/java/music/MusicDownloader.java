/*
 * Downloads music into a per-package music directory under the app's files dir. A file is named
 * after the media's name, with .tmp while downloading and .mp3 when done. download builds a
 * DownloadManager task keyed by the MD5 of the URL, registers it in the manager's entries and runs
 * a DownloadRunnable on a shared executor. isDownloading looks up the same key and checks for the
 * start status. hasLocalFile and download both reject names whose paths resolve outside the music
 * directory.
 */
package music;

import android.content.Context;
import android.text.TextUtils;

import app.helper.FilterHelper;

import app.filter.util.ExecutorHolder;
import music.download.DownloadCallback;
import music.download.DownloadListener;
import music.download.DownloadManager;
import music.download.DownloadRunnable;

import com.video.editor.effect.cut.VideoApplication;
import com.video.editor.effect.cut.play.MusicMedia;

import java.io.File;
import java.io.IOException;

public class MusicDownloader extends FileCache {
    /**
     * Read at class load, so VideoApplication.context must be set before this class is first
     * used.
     */
    public static final String ROOT_DIR = VideoApplication.context.getFilesDir().getAbsolutePath() + "/.resources/";
    public String musicDir;

    public MusicDownloader(Context context) {
        // The same directory becomes musicDir, so FileCache's one-time wipe and mkdirs apply to
        // it.
        super(context, new File(ROOT_DIR + context.getPackageName() + "/music/"), "music.config");
        this.musicDir = ROOT_DIR + context.getPackageName() + "/music/";
    }

    public boolean isDownloading(MusicMedia media) {
        DownloadManager manager = DownloadManager.getInstance();
        String url = media.url;
        // The URL is hashed the same way download hashes it, so a task is found only for the exact
        // same URL string.
        return url != null && manager.entries.get(FileCache.md5(url)) != null
                && manager.entries.get(FileCache.md5(url)).status == DownloadManager.DOWNLOAD_STATUS_START;
    }

    public boolean hasLocalFile(MusicMedia media) {
        File file = new File(FilterHelper.concat(new StringBuilder().append(this.musicDir), media.name, ".mp3"));
        // The file counts only if its path stays inside musicDir, e.g. a name containing "../" is
        // rejected even if that file exists.
        return isInsideMusicDir(file.getPath()) && file.exists();
    }

    /**
     * Compares canonical paths, which resolve ".." segments. The trailing separator stops a
     * sibling directory such as "music2" from matching "music". Any IOException counts as outside.
     */
    private boolean isInsideMusicDir(String path) {
        try {
            String base = new File(this.musicDir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void download(MusicMedia media, DownloadListener listener, Context context) {
        DownloadManager manager = DownloadManager.getInstance();
        // Type 33 is the type RemoteMusicList gives its entries; any other type is marked
        // DOWNLOAD_TYPE_ASSETS.
        boolean online = media.type == 33;
        String url = media.url;
        String tmpPath = FilterHelper.concat(new StringBuilder().append(this.musicDir), media.name, ".tmp");
        String targetPath = FilterHelper.concat(new StringBuilder().append(this.musicDir), media.name, ".mp3");
        // With an empty URL or a path outside the directory, the method returns without creating a
        // task and without touching the listener.
        if (!TextUtils.isEmpty(url) && isInsideMusicDir(tmpPath) && isInsideMusicDir(targetPath)) {
            String key = FileCache.md5(url);
            if (listener != null) {
                // The listener gets the same key as the task, so it can be matched to entries in
                // the manager.
                listener.taskKey = key;
            }
            DownloadManager.DownloadTask task = new DownloadManager.DownloadTask(key);
            task.updater = new DownloadCallback(listener);
            if (online) {
                task.type = DownloadManager.DOWNLOAD_TYPE_NETWORK;
            } else {
                task.type = DownloadManager.DOWNLOAD_TYPE_ASSETS;
            }
            // Registered before execute so isDownloading sees it at once; a task with the same URL is
            // replaced.
            manager.entries.put(key, task);
            // The runnable receives the application context, which outlives any Activity the
            // caller may be.
            ExecutorHolder.getExecutor().execute(new DownloadRunnable(context.getApplicationContext(), task, url, tmpPath, targetPath));
        }
    }
}
