/*
 * Fetches one file into tempPath and moves it to filePath, reporting to the task's row along the
 * way. run checks that all three paths are present, marks the task START, posts a step that shows
 * the row's progress views, then downloads from the network or copies an asset depending on
 * entry.type, handing over progressListener. progressListener posts progress fractions to the row,
 * and its onComplete renames the temp file, optionally unzips it, reports success and marks the
 * task COMPLETED. Every failure path reports onDownloadError and leaves the status at ERROR,
 * except missing paths, which report the error without changing status. All row and callback work
 * is posted to the main-thread handler.
 */
package music.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.filter.util.ExecutorHolder.MainThreadExecutor;
import app.filter.util.FileDownloader;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.music.MusicOpAdapter.MusicOpViewHolder.ItemDownloadTag;

import java.io.File;
import java.io.IOException;

public class DownloadRunnable implements Runnable {
    public Context context;
    public DownloadManager.DownloadTask entry;
    /**
     * filePath is the final destination and tempPath is where the bytes land first; for the assets
     * type, url is passed as the asset name.
     */
    public String filePath, url, tempPath;
    /**
     * Only when this is true and unzipDir is non-empty is the renamed file passed to
     * FilterUtils.unzipFile with unzipDir.
     */
    public boolean unzipEnabled = false;
    public String unzipDir;


    public DownloadRunnable(Context context, DownloadManager.DownloadTask entry, String url, String tempPath, String savePath) {
        this.entry = entry;
        this.filePath = savePath;
        this.url = url;
        this.tempPath = tempPath;
        this.context = context;
    }

    @Override
    public void run() {
        // If any of the three strings is null or empty, nothing is fetched and only the error
        // callback is posted.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(tempPath)) {

            try {
                // Set before any work starts. It becomes COMPLETED or ERROR only in onComplete or
                // the catch below, or ERROR at once for an unknown type.
                this.entry.status = DownloadManager.DOWNLOAD_STATUS_START;
                // The row views may only be touched on the main thread, so this step and every row
                // update below are posted to the main-thread handler.
                MainThreadExecutor.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadCallback updater = entry.updater;
                        if (updater != null) {
                            synchronized (DownloadCallback.class) {
                                // The holder may since have been bound to another item. Touch it
                                // only while its tag taskKey still equals this entry's key.
                                if (updater.tag != null && updater.tag.taskKey instanceof String
                                        && TextUtils.equals(entry.key, (String) updater.tag.taskKey)) {
                                    ItemDownloadTag itemDownloadTag = (ItemDownloadTag) updater.tag;
                                    // show the progress views of the item being downloaded
                                    if (itemDownloadTag.holder.progressContainer.getVisibility() == View.GONE) {
                                        itemDownloadTag.holder.progressContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });

                FileDownloader downloader = new FileDownloader();

                // Both sources write to tempPath and report through the same progressListener.
                if (entry.type == DownloadManager.DOWNLOAD_TYPE_NETWORK) {

                    downloader.downloadFile(url, tempPath, progressListener);
                } else if (entry.type == DownloadManager.DOWNLOAD_TYPE_ASSETS) {

                    downloader.copyAssetToFile(context, url, tempPath, progressListener);
                } else {
                    // An unknown type fails at once, without fetching anything.
                    this.entry.status = DownloadManager.DOWNLOAD_STATUS_ERROR;
                    MainThreadExecutor.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (entry.updater != null) {
                                entry.updater.onDownloadError(entry);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Only exceptions thrown synchronously by the calls above land here; failures
                // reported later go through onComplete's own catch.
                e.printStackTrace();
                MainThreadExecutor.getInstance().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (entry.updater != null) {
                            entry.updater.onDownloadError(entry);
                        }
                    }
                });
                this.entry.status = DownloadManager.DOWNLOAD_STATUS_ERROR;
            }
        } else {
            // Missing paths leave entry.status as it was.
            if (this.entry != null) {
                if (this.entry.updater != null) {
                    MainThreadExecutor.getInstance().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            entry.updater.onDownloadError(entry);
                        }
                    });
                }
            }

        }

    }

    /**
     * Both callbacks post their work, so whichever thread calls them, the row updates and the
     * rename happen on the main thread.
     */
    public FileDownloader.DownloadCallback progressListener = new FileDownloader.DownloadCallback() {
        @Override
        public void onProgress(final int current, final int total) {
            MainThreadExecutor.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadCallback updater = entry.updater;
                    if (updater != null) {
                        synchronized (DownloadCallback.class) {
                            if (updater.tag != null && updater.tag.taskKey instanceof String
                                    && TextUtils.equals(entry.key, (String) updater.tag.taskKey)) {
                                ItemDownloadTag itemDownloadTag = (ItemDownloadTag) updater.tag;
                                if (itemDownloadTag.holder.progressContainer.getVisibility() == View.GONE) {
                                    itemDownloadTag.holder.progressContainer.setVisibility(View.VISIBLE);
                                }
                                // The row shows a fraction: current 512 of total 2048 gives 0.25;
                                // a total of 0 gives Infinity or NaN in float division rather than
                                // an exception.
                                itemDownloadTag.holder.progress.setProgress((float) current / total);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onComplete() {
            MainThreadExecutor.getInstance().handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The rename and the optional unzip run on the main thread inside this
                        // posted step.
                        File temp = new File(tempPath);
                        File origin = new File(filePath);
                        // The file appears under filePath only after the whole download has
                        // reached tempPath.
                        // A failed rename means the download is not at filePath, so it is an error.
                        if (!temp.renameTo(origin)) {
                            throw new IOException("cannot rename " + tempPath + " to " + filePath);
                        }
                        if(unzipEnabled && !TextUtils.isEmpty(unzipDir)){
                            FilterUtils.unzipFile(filePath,unzipDir);
                        }
                        // Success is reported before the status becomes COMPLETED; if the callback
                        // throws, the catch reports an error and sets ERROR instead.
                        if (entry.updater != null) {
                            entry.updater.onDownloadSuccess(entry);
                        }
                        entry.status = DownloadManager.DOWNLOAD_STATUS_COMPLETED;
                    } catch (Exception e) {
                        if (entry.updater != null) {
                            entry.updater.onDownloadError(entry);
                        }
                        entry.status = DownloadManager.DOWNLOAD_STATUS_ERROR;
                    }
                }
            });

        }
    };
}
