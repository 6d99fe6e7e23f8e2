/*
 * Shows the device's audio files from MediaStore in a list panel and hands the chosen track to the
 * main activity. initView inflates the panel and, only when given an Activity, builds the list and
 * starts loader 0, whose cursor reaches the adapter through onLoadFinished and swapCursor. A list
 * tap only records selectedPosition. The next button reads path, title and duration from the
 * cursor row at that position into a MusicMedia for addMusic, then dismisses. dismiss detaches the
 * panel, clears the activity's reference, destroys the loader and stops the adapter's timer and
 * player.
 */
package com.video.editor.effect.cut.music;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.MusicListAdapter;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.MusicMedia;

import java.util.Timer;

public class MusicLocal extends FrameLayout implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {
    
    /**
     * onNextClick looks up DATA, TITLE and DURATION by name, so they must stay in this projection.
     * A missing column gives index -1, the read throws, the catch logs it and no track is added.
     */
    public static final String[] projection = {
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.AudioColumns.IS_MUSIC,
            MediaStore.Audio.AudioColumns.IS_RINGTONE,
            MediaStore.Audio.AudioColumns.IS_ALARM,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.Media.DURATION
    };
    
    public MusicListAdapter adapter;
    public MusicLocalListener listener;
    public View nextButton;
    public int selectedPosition = -1;
    public Activity activity;

    /**
     * Passes the activity, not context, to initView, so the list and loader are set up whenever
     * activity is an Activity; the XML constructors rely on context being one.
     */
    public MusicLocal(@NonNull Context context, Activity activity) {
        super(context);
        initView(activity);
    }

    public MusicLocal(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MusicLocal(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void dismiss(){
        if(getParent() instanceof ViewGroup){
            ((ViewGroup) getParent()).removeView(this);
        }
        // The listener must be a VideoMainActivity for the cast below to succeed.
        if(listener != null){
            ((VideoMainActivity) listener).localMusic = null;
        }

        // Id 0 matches initLoader; a failure here is logged so the player cleanup below still
        // runs.
        try{
            if(activity !=null)
                activity.getLoaderManager().destroyLoader(0);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(adapter != null){
            Timer timer = adapter.progressTimer;
            if(timer != null){
                timer.cancel();
            }
            // Nulled after cancel and release so nothing reuses the stopped timer or released
            // player.
            adapter.progressTimer = null;
            MediaPlayer mediaPlayer = adapter.player;
            if(mediaPlayer != null){
                mediaPlayer.release();
            }
            adapter.player = null;
        }
    }

    public final void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_music_local,this,true);
        findViewById(R.id.m_l_back_btn).setOnClickListener((v) -> dismiss());

        nextButton = findViewById(R.id.a_btn_next);
        nextButton.setOnClickListener(this::onNextClick);

        // With a non-Activity context no adapter or loader is created. adapter stays null, and the
        // adapter steps in swapCursor, onNextClick and dismiss are skipped.
        if(!(context instanceof Activity)){
            return;
        }
        activity = (Activity) context;

        RecyclerView musicListView = findViewById(R.id.music_local_list);
        musicListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new MusicListAdapter(getContext(), null);
        adapter.setOnItemClickListener(this);
        musicListView.setAdapter(adapter);

        // initLoader reuses an existing loader with id 0 and redelivers its data instead of
        // querying again.
        activity.getLoaderManager().initLoader(0, null, this);
    }

    public void onNextClick(View view){
        try{
            if(selectedPosition != -1 && adapter != null && adapter.cursor != null){
                Cursor cursor = adapter.cursor;
                cursor.moveToPosition(selectedPosition);
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                MusicMedia media = new MusicMedia();
                media.path = path;
                media.duration = duration;
                media.name = title;
                // type of music picked from device storage
                media.type = 36;
                if(listener != null){
                    ((VideoMainActivity) listener).addMusic(media);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs in every case: whether a track was added, none was selected or reading failed.
        dismiss();
    }

    /**
     * Installs the new cursor and refreshes before closing the old one. When the loader delivers
     * the same cursor again, old is set to null, so a cursor still in use is neither closed nor
     * re-notified. Without an adapter, the cursor is neither kept nor closed.
     */
    public void swapCursor(Cursor cursor){
        if(adapter != null){
            Cursor old = adapter.cursor;
            if(old == cursor){ //same cursor, do nothing
                old = null;
            }else{
                adapter.cursor = cursor;
                adapter.notifyDataSetChanged();
            }
            if(old != null){
                old.close();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // initLoader here passes null args, so the query has no selection and returns every row of
        // the audio table.
        String where = null;
        String[] selectionArgs = null;
        if(args != null){
            where = args.getString("selection");
            selectionArgs = args.getStringArray("argsArray");
        }

        Uri audioUri = null;
        // Below Android 10 the legacy external URI is used; from Android 10 on, the primary
        // external volume's URI is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            audioUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
        // Rows are sorted by the data path column, descending.
        return audioUri != null ? new CursorLoader(getContext(), audioUri, projection, where, selectionArgs, MediaStore.Video.VideoColumns.DATA + " DESC") : null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        swapCursor((Cursor) data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // The reference is dropped without close because CursorLoader closes its own cursor on
        // reset.
        if(adapter != null && adapter.cursor != null){
            adapter.cursor = null;
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(MusicLocalListener listener) {
        this.listener = listener;
    }

    public interface MusicLocalListener extends MusicView.MusicViewListener{
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
    }
}
