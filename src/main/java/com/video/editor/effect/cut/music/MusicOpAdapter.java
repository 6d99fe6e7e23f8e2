/*
 * Binds music tracks to rows with a cover image and title, and turns cover taps into local-music,
 * download or selection actions. Position 0 opens the local picker through MusicView. For other
 * rows, a running download ignores the tap, a missing local file starts a download through
 * MusicDownloader and an existing one selects the track. Each holder owns one download listener
 * for its whole life; binding points a running DownloadManager task, found by the md5 of the track
 * url, at that listener. Every callback re-reads the holder's position and drops events when it no
 * longer names a row.
 */
package com.video.editor.effect.cut.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import music.FileCache;
import music.MusicDownloader;
import app.filter.util.FilterUtils;
import music.download.DownloadCallback;
import music.download.DownloadListener;
import music.download.DownloadManager;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.view.CircularProgressView;
import com.video.editor.effect.cut.view.mImageView;

import java.util.List;

public class MusicOpAdapter extends RecyclerView.Adapter {
    public Context context;
    public MusicDownloader downloader;
    public List<MusicMedia> mediaList;
    public MusicOpListener listener;

    public MusicOpAdapter(Context context, List<MusicMedia> list) {
        this.context = context;
        mediaList = list;
        // One downloader per adapter; bind and click both ask it whether a track is downloading or
        // already stored.
        downloader = new MusicDownloader(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MusicOpViewHolder viewHolder = (MusicOpViewHolder) holder;
        // mediaList is non-null here because getItemCount reports 0 for a null list, so no row is
        // bound.
        MusicMedia resource = mediaList.get(position);
        viewHolder.title.setText(resource.name);
        
        // music bundled in the app's assets
        if (resource.type == 34) {
            Glide.with(context).load("file:///android_asset/" + resource.album).into(viewHolder.cover);
        } else {
            // For other types, album is passed to Glide unchanged.
            Glide.with(context).load(resource.album).into(viewHolder.cover);
        }
        
        // reattach the holder's callback to a download that is still running
        DownloadListener callback = viewHolder.downloadCallback;
        String path = resource.url;
        DownloadManager downloadManager = DownloadManager.getInstance();
        if (callback != null && !TextUtils.isEmpty(path)) {
            callback.taskKey = FileCache.md5(path);
            // Tasks are keyed by FileCache.md5(url), the same key set as the listener taskKey.
            DownloadManager.DownloadTask task = downloadManager.entries.get(FileCache.md5(path));
            if (task != null) {
                // Each bind replaces the task's updater with a fresh DownloadCallback wrapping
                // this holder's listener, so progress follows the holder now showing the track;
                // with an empty url no task is looked up.
                task.updater = new DownloadCallback(callback);
            }
        }
        // The state is reset before anything is shown, because a recycled holder may still show
        // the last row's state. 0xff000000 is opaque black. The progress container is shown again
        // only when isDownloading is true.
        viewHolder.progressContainer.setVisibility(View.GONE);
        viewHolder.title.setTextColor(0xff000000);
        if (downloader.isDownloading(resource)) {
            viewHolder.progressContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    public class MusicOpViewHolder extends RecyclerView.ViewHolder {
        public final mImageView cover;
        public final TextView title;
        public final View progressContainer;
        public final CircularProgressView progress;
        /**
         * Created once per holder, so the same listener object is passed to download and rewired
         * on every bind.
         */
        public final ItemDownloadTag downloadCallback = new ItemDownloadTag()
        {

            @Override
            public void onStart(int action, String tag) {
                // Resolves the row only to check it is still valid; a start event changes no view.
                final int pos = getAdapterPosition();
                final MusicMedia resource = (pos >= 0 && pos < MusicOpAdapter.this.mediaList.size())
                        ? MusicOpAdapter.this.mediaList.get(pos) : null;
                if(resource == null)
                {
                    return;
                }
                //do nothing
            }
            
            @Override
            public void onProgress(int progress, String tag) {
                final int pos = getAdapterPosition();
                // A position of -1 (unbound) or one past a shrunken list means the event no longer
                // belongs to a row here, so it is ignored.
                final MusicMedia resource = (pos >= 0 && pos < MusicOpAdapter.this.mediaList.size())
                        ? MusicOpAdapter.this.mediaList.get(pos) : null;
                if(resource == null)
                {
                    return;
                }

                progressContainer.setVisibility(View.VISIBLE);
                MusicOpViewHolder.this.progress.setProgress(progress);
                progressContainer.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onFailed(String msg, String tag) {

                final int pos = getAdapterPosition();
                final MusicMedia resource = (pos >= 0 && pos < MusicOpAdapter.this.mediaList.size())
                        ? MusicOpAdapter.this.mediaList.get(pos) : null;
                if(resource == null)
                {
                    return;
                }
                // Failure hides the progress ring and leaves the title color as it was.
                progressContainer.setVisibility(View.GONE);
            }
            
            @Override
            public void onComplete(String path, String tag) {

                final int pos = getAdapterPosition();
                final MusicMedia resource = (pos >= 0 && pos < MusicOpAdapter.this.mediaList.size())
                        ? MusicOpAdapter.this.mediaList.get(pos) : null;
                if(resource == null)
                {
                    return;
                }
                
                // Completion only updates the row and does not select the track, so a further tap
                // finds the local file and selects it.
                progressContainer.setVisibility(View.GONE);
                title.setTextColor(0xff000000);
            }
        };

        public final MusicOpAdapter adapter = MusicOpAdapter.this;

        /**
         * The row's download listener: the download classes reach the row's views through holder
         * while taskKey still holds the key of the task that the row shows.
         */
        public class ItemDownloadTag extends DownloadListener {
            public final MusicOpViewHolder holder = MusicOpViewHolder.this;
        }

        public MusicOpViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_img);
            title = itemView.findViewById(R.id.music_txt);
            progressContainer = itemView.findViewById(R.id.progressContainer);
            progress = itemView.findViewById(R.id.progress);
            // Only the cover reacts to taps, not the whole row.
            cover.setOnClickListener(this::onItemClick);
        }

        public void onItemClick(View view) {

            int pos = this.getAdapterPosition();
            final MusicMedia resource = MusicOpAdapter.this.mediaList.get(pos);
            if(resource == null)
            {
                return;
            }

            if(pos == 0) //local
            {
                // Event name music_use with value local, matching the track-name event logged on
                // selection.
                FilterUtils.logEvent("music_use", "local");
                // listener must be a MusicView for the cast below; MusicView sets itself as
                // listener when it builds this adapter.
                if(listener != null)
                {
                    ((MusicView) listener).openLocalMusic();
                }
                return;
            }

            // A click on a track whose isDownloading is true is ignored. Otherwise a missing local file
            // starts a download and an existing one selects the track.
            if(MusicOpAdapter.this.downloader.isDownloading(resource))
            {
                return;
            }
            if(!MusicOpAdapter.this.downloader.hasLocalFile(resource))
            {
                // The holder's own listener is passed, so progress and completion update this
                // row's views.
                MusicOpAdapter.this.downloader.download(resource, this.downloadCallback, MusicOpAdapter.this.context);
            }
            else
            {
                FilterUtils.logEvent("music_use", resource.name);
                if(listener != null)
                {
                    ((MusicView) listener).onMediaSelected(pos, mediaList.get(pos));
                }
            }
        }
    }

    @NonNull
    public MusicOpViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // Inflates with the adapter's stored context rather than the parent's, without attaching
        // to parent.
        return new MusicOpViewHolder(LayoutInflater.from(context).inflate(R.layout.adpter_music_item, parent, false));
    }

    /**
     * Marker type with no methods; the click handler casts listener to MusicView to act.
     */
    public interface MusicOpListener {
    }
}
