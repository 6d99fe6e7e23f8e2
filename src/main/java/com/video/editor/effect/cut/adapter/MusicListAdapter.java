/*
 * Lists device audio tracks from a MediaStore cursor and shows which one is previewing.
 * onBindViewHolder moves the cursor to the row, fills in the title and mm:ss duration, and
 * attaches a MusicItemClickListener that gets the adapter and holder. playingPosition marks the
 * previewing row, whose selection, play state and progress bar follow the MediaPlayer in player.
 * play() starts that player, rebinds the row and schedules a MusicProgressTask on a Timer.
 */
package com.video.editor.effect.cut.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.editor.app.common.core.music.MusicItemClickListener;
import base.editor.app.common.core.music.MusicProgressTask;

import com.video.editor.effect.cut.mainvideo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

public class MusicListAdapter extends RecyclerView.Adapter {
    /**
     * Read only by position through moveToPosition. A null cursor yields an empty list.
     */
    public Cursor cursor;
    public Context context;
    public Timer progressTimer;
    /**
     * Points at the progress bar of the row at playingPosition. It is reassigned whenever that row
     * binds, so it follows the holder currently showing it.
     */
    public ProgressBar progressBar;
    public MediaPlayer player;
    /**
     * -1 means no track is previewing, so no row matches.
     */
    public int playingPosition = -1;
    public AdapterView.OnItemClickListener itemClickListener;

    public MusicListAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MusicListAdapter.MusicHolder musicHolder = (MusicListAdapter.MusicHolder)holder;
        if(cursor != null) {
            if(position == playingPosition) {
                musicHolder.selectedView.setSelected(true);

                // With no player yet, the previewing row gets only selectedView set, and its pan
                // and progress bar keep whatever state the recycled holder had.
                if(player != null) {
                    if(player.isPlaying()) {
                        musicHolder.panView.setSelected(true);
                        musicHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        musicHolder.panView.setSelected(false);
                        musicHolder.progressBar.setVisibility(View.GONE);
                    }
                }

                progressBar = musicHolder.progressBar;
            } else {
                musicHolder.selectedView.setSelected(false);
                musicHolder.panView.setSelected(false);
                musicHolder.progressBar.setVisibility(View.GONE);
            }

            // Selection state depends only on position, so moving the cursor after setting it is
            // harmless. Title and duration must be read after the move.
            cursor.moveToPosition(position);

            // The cursor must include the TITLE and DURATION columns.
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));

            musicHolder.titleView.setText(name);

            // the duration is a length of time, so it must not be shifted by the local time zone
            SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // DURATION is in milliseconds and only minutes and seconds are shown. For example,
            // 185000 ms becomes Date(185000) at UTC and formats as 03:05.
            String duration = durationFormat.format(new Date(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION))));

            musicHolder.infoView.setText(duration);

            // A fresh listener is attached on every bind, so it holds the holder now showing this
            // position.
            musicHolder.itemView.setOnClickListener(new MusicItemClickListener(this, musicHolder));
        }
    }

    @Override
    public int getItemCount() {
        if(cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @NonNull
    public MusicListAdapter.MusicHolder createHolder(@NonNull ViewGroup parent) {
        return new MusicListAdapter.MusicHolder(LayoutInflater.from(context).inflate(R.layout.adapter_local_music, parent, false));
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView infoView;
        public View selectedView;
        public View panView;
        public ProgressBar progressBar;

        public MusicHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            selectedView = itemView.findViewById(R.id.a_item_s_i);
            panView = itemView.findViewById(R.id.a_item_pan);
            progressBar = itemView.findViewById(R.id.a_audio_progress);

        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * Starts the given player without touching rows or the timer, unlike play().
     */
    public static void startPlayer(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }


    public void play(MediaPlayer mediaPlayer) {
        // The player starts before the row is rebound. isPlaying() is then already true when
        // onBindViewHolder runs for playingPosition, so the pan and progress bar show.
        mediaPlayer.start();

        notifyItemChanged(playingPosition);

        progressTimer = new Timer();

        // The Timer runs MusicProgressTask at once and then every 100 ms on its own background
        // thread.
        progressTimer.schedule(new MusicProgressTask(this), 0, 100);
    }
}
