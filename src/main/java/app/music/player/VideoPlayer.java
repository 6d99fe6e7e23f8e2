package app.music.player;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.video.editor.effect.cut.VideoApplication;
import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.play.VideoMedia;

import java.util.ArrayList;
import java.util.List;

import video.render.FrameListener;
import video.render.FrameSource;
import video.render.GeometryProvider;
import video.render.TexCoordProvider;

/**
 * Preview engine: plays the media list one after the other on one timeline. Each media takes its
 * played length (getDuration()) on the timeline, so media i covers [getEndTime(i - 1),
 * getEndTime(i)). The clock is a ticker on PlayerThread's handler; a video follows it through its
 * own MediaPlayer drawing into a SurfaceTexture (made on the GL thread in onFrame), an image is a
 * texture loaded by ThumbnailTask. Listener calls arrive on the main thread.
 */
public class VideoPlayer implements FrameSource, GeometryProvider, TexCoordProvider, FrameListener {

    /**
     * Milliseconds between two ticks while playing.
     */
    public static final long TICK_MS = 40L;
    /**
     * Plain seeks reach a MediaPlayer at most this often, so a drag does not flood it.
     */
    public static final long SEEK_THROTTLE_MS = 100L;

    public interface PlayerListener {
        void onPlayingChanged(boolean isPlaying);

        void onProgress(long position, long totalDuration);

        /**
         * The timeline position entered another media (or a new list was set).
         */
        void onMediaFocused(BaseMedia media);
    }

    /**
     * The MediaPlayer of one video and the SurfaceTexture it draws into.
     */
    public static class Track {
        public final BaseMedia media;
        public MediaPlayer mediaPlayer;
        public boolean prepared;
        public int textureId = -1;
        public SurfaceTexture surfaceTexture;
        public Surface surface;

        public Track(BaseMedia media) {
            this.media = media;
        }
    }

    public static class Texture {
        public int textureId = -1;
    }

    /**
     * The texture of one image media.
     */
    public static class MediaEntry {
        public final BaseMedia media;
        public final Texture texture = new Texture();

        public MediaEntry(BaseMedia media) {
            this.media = media;
        }
    }

    public List<BaseMedia> media = new ArrayList<>();
    public List<Track> tracks = new ArrayList<>();
    public List<MediaEntry> entries = new ArrayList<>();
    public long position;
    public long totalDuration;
    /**
     * Index in media of the media under position, -1 before the first focus.
     */
    public int currentIndex = -1;
    public PlayerListener playerListener;
    public PlaybackListener playbackListener;
    public MusicPlayer musicPlayers = new MusicPlayer();
    public boolean muted;

    public final Handler handler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean ticking;
    public long lastTickTime;
    public long lastMediaSeek;

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public VideoPlayer(PlayerListener playerListener) {
        this.playerListener = playerListener;
        this.handler = PlayerThread.getInstance().handler;
    }

    public boolean isTickerRunning() {
        return ticking;
    }

    /**
     * Replaces the list: old tracks are released, the duration recomputed and the playhead put at
     * 0 on the first media.
     */
    public void setMediaList(List<BaseMedia> list) {
        synchronized (this) {
            releaseTracks(tracks);
            media.clear();
            if (list != null) {
                media.addAll(list);
            }
            recalculateDuration();
        }
        seekIgnoringThrottle(0L);
    }

    /**
     * totalDuration is the sum of the media's played lengths; the position is kept inside it.
     */
    public synchronized void recalculateDuration() {
        totalDuration = media.isEmpty() ? 0L : getEndTime(media.size() - 1);
        if (position > totalDuration) {
            position = totalDuration;
        }
        // The list may have changed under currentIndex, so the next seek focuses again.
        currentIndex = -1;
    }

    /**
     * Timeline time at which media index ends: the played lengths of media 0..index added up.
     * Example: an image of 4000 ms and a video trimmed to 1000..6000 give 4000 and 9000.
     */
    public synchronized long getEndTime(int index) {
        long end = 0L;
        for (int i = 0; i <= index && i < media.size(); i++) {
            end += Math.max(0L, media.get(i).getDuration());
        }
        return end;
    }

    public long getStartTime(int index) {
        return index <= 0 ? 0L : getEndTime(index - 1);
    }

    /**
     * The media under time: the first whose end lies after it; the end itself belongs to the last
     * media. -1 for an empty list.
     */
    public synchronized int indexAt(long time) {
        long end = 0L;
        for (int i = 0; i < media.size(); i++) {
            end += Math.max(0L, media.get(i).getDuration());
            if (time < end) {
                return i;
            }
        }
        return media.size() - 1;
    }

    public synchronized BaseMedia getCurrentMedia() {
        if (currentIndex >= 0 && currentIndex < media.size()) {
            return media.get(currentIndex);
        }
        return null;
    }

    /**
     * Time inside the media's own file for a timeline time: a video adds its trim start.
     */
    public long mediaTimeAt(int index, long time) {
        long offset = Math.max(0L, time - getStartTime(index));
        BaseMedia m = media.get(index);
        if (m instanceof VideoMedia && ((VideoMedia) m).trimStart > 0) {
            offset += ((VideoMedia) m).trimStart;
        }
        return offset;
    }

    public void seekTo(long time) {
        seek(time, false);
    }

    public void seekIgnoringThrottle(long time) {
        seek(time, true);
    }

    /**
     * Moves the playhead to the start of media index.
     */
    public void jumpToMedia(int index) {
        if (index < 0 || index >= media.size()) {
            return;
        }
        seekIgnoringThrottle(getStartTime(index));
    }

    /**
     * A seek to the position already held, with the same media in focus, reports no progress, so
     * a listener that seeks again from onProgress comes to rest.
     */
    public void seek(long time, boolean immediate) {
        boolean moved;
        synchronized (this) {
            long target = Math.max(0L, Math.min(time, totalDuration));
            int index = indexAt(target);
            moved = target != position || index != currentIndex;
            position = target;
            if (index != currentIndex) {
                focus(index);
                immediate = true;
            }
            Track track = currentTrack();
            long now = SystemClock.uptimeMillis();
            if (track != null && (immediate || now - lastMediaSeek >= SEEK_THROTTLE_MS)) {
                lastMediaSeek = now;
                seekTrack(track, mediaTimeAt(currentIndex, position));
            }
            musicPlayers.seekTo(position);
            if (ticking) {
                lastTickTime = now;
            }
        }
        if (moved) {
            notifyProgress();
        }
        requestRender();
    }

    public void startPlayback() {
        synchronized (this) {
            if (ticking || media.isEmpty()) {
                return;
            }
            if (position >= totalDuration) {
                // Played to the end: start again from the beginning.
                position = 0L;
                currentIndex = -1;
            }
            if (currentIndex != indexAt(position)) {
                focus(indexAt(position));
                Track track = currentTrack();
                if (track != null) {
                    seekTrack(track, mediaTimeAt(currentIndex, position));
                }
            }
            ticking = true;
            lastTickTime = SystemClock.uptimeMillis();
            startTrack(currentTrack());
            musicPlayers.seekTo(position);
            musicPlayers.play();
            handler.removeCallbacks(tickTask);
            handler.post(tickTask);
        }
        notifyPlaying(true);
    }

    public void finishPlayback() {
        stopPlayback(true);
    }

    /**
     * Stops the ticker, the video and the music. notify false keeps the listener from hearing
     * about it (the caller hands the preview to another player).
     */
    public void stopPlayback(boolean notify) {
        boolean wasTicking;
        synchronized (this) {
            wasTicking = ticking;
            ticking = false;
            handler.removeCallbacks(tickTask);
            pauseTrack(existingTrack());
            musicPlayers.pause();
        }
        if (notify && wasTicking) {
            notifyPlaying(false);
        }
    }

    /**
     * One step of the clock: the position grows by the time since the last tick; past the end
     * playback stops there.
     */
    public void tick() {
        boolean ended = false;
        long now;
        synchronized (this) {
            if (!ticking) {
                return;
            }
            now = SystemClock.uptimeMillis();
            long next = position + (now - lastTickTime);
            lastTickTime = now;
            if (next >= totalDuration) {
                position = totalDuration;
                ended = true;
            } else {
                position = next;
                int index = indexAt(position);
                if (index != currentIndex) {
                    focus(index);
                    Track track = currentTrack();
                    if (track != null) {
                        seekTrack(track, mediaTimeAt(currentIndex, position));
                        startTrack(track);
                    }
                }
                musicPlayers.position = position;
            }
        }
        notifyProgress();
        requestRender();
        if (ended) {
            stopPlayback(true);
        } else {
            // Timed from this tick's clock reading, so a slow tick does not push the next one back.
            handler.postAtTime(tickTask, now + TICK_MS);
        }
    }

    public void addMusic(MusicMedia music) {
        if (music == null) {
            return;
        }
        musicPlayers.addPlayer(music);
        musicPlayers.seekTo(position);
    }

    /**
     * Mutes or unmutes the media's own sound; music is not touched.
     */
    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume(existingTrack());
    }

    public synchronized void releaseTracks(List<Track> list) {
        if (list == null) {
            return;
        }
        for (Track track : list) {
            if (track.mediaPlayer != null) {
                try {
                    track.mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                track.mediaPlayer = null;
            }
            if (track.surface != null) {
                track.surface.release();
                track.surface = null;
            }
            if (track.surfaceTexture != null) {
                track.surfaceTexture.release();
                track.surfaceTexture = null;
            }
        }
        list.clear();
        currentIndex = -1;
    }

    public void release() {
        stopPlayback(false);
        synchronized (this) {
            releaseTracks(tracks);
            entries.clear();
        }
        musicPlayers.release();
    }

    /**
     * Makes index the current media: the old video pauses, a video gets its track.
     */
    public void focus(int index) {
        Track old = existingTrack();
        currentIndex = index;
        Track track = currentTrack();
        if (old != null && old != track) {
            pauseTrack(old);
        }
        final BaseMedia focused = getCurrentMedia();
        if (focused == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onMediaFocused(focused);
                }
            }
        });
    }

    /**
     * The track of the current media, made on first use; null for an image or no media.
     */
    public synchronized Track currentTrack() {
        BaseMedia current = getCurrentMedia();
        if (!(current instanceof VideoMedia)) {
            return null;
        }
        Track found = existingTrack();
        if (found != null) {
            return found;
        }
        final Track track = new Track(current);
        tracks.add(track);
        try {
            MediaPlayer player = new MediaPlayer();
            if (VideoApplication.context != null) {
                player.setDataSource(VideoApplication.context, current.uri);
            } else {
                player.setDataSource(current.uri.toString());
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (VideoPlayer.this) {
                        track.prepared = true;
                        int index = media.indexOf(track.media);
                        if (index >= 0) {
                            seekTrack(track, mediaTimeAt(index, position));
                        }
                        if (ticking && track == currentTrack()) {
                            startTrack(track);
                        }
                    }
                }
            });
            if (track.surface != null) {
                player.setSurface(track.surface);
            }
            track.mediaPlayer = player;
            applyVolume(track);
            player.prepareAsync();
        } catch (Exception e) {
            // No decoder for this media: the timeline still runs, the frame stays empty.
            Log.w("VideoPlayer", "no player for " + current.uri + ": " + e.getMessage());
            track.mediaPlayer = null;
        }
        return track;
    }

    /**
     * The current media's track if it was made already; the GL thread only looks it up.
     */
    public synchronized Track existingTrack() {
        BaseMedia current = getCurrentMedia();
        for (Track track : tracks) {
            if (track.media == current) {
                return track;
            }
        }
        return null;
    }

    public void seekTrack(Track track, long mediaTime) {
        if (track == null || track.mediaPlayer == null || !track.prepared) {
            return;
        }
        try {
            track.mediaPlayer.seekTo((int) mediaTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTrack(Track track) {
        if (track == null || track.mediaPlayer == null || !track.prepared) {
            return;
        }
        try {
            applyVolume(track);
            track.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseTrack(Track track) {
        if (track == null || track.mediaPlayer == null || !track.prepared) {
            return;
        }
        try {
            if (track.mediaPlayer.isPlaying()) {
                track.mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyVolume(Track track) {
        if (track == null || track.mediaPlayer == null) {
            return;
        }
        float volume = muted ? 0f : ((VideoMedia) track.media).volume;
        try {
            track.mediaPlayer.setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyProgress() {
        final long pos = position;
        final long total = totalDuration;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onProgress(pos, total);
                }
            }
        });
    }

    public void notifyPlaying(final boolean playing) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onPlayingChanged(playing);
                }
            }
        });
    }

    /**
     * The preview draws only on request; the attached activity's surface is asked for a frame.
     */
    public void requestRender() {
        if (playbackListener instanceof VideoMainActivity) {
            VideoMainActivity activity = (VideoMainActivity) playbackListener;
            if (activity.surfaceView != null) {
                activity.surfaceView.requestRender();
            }
        }
    }

    public synchronized MediaEntry currentEntry() {
        BaseMedia current = getCurrentMedia();
        if (current == null || current instanceof VideoMedia) {
            return null;
        }
        for (MediaEntry entry : entries) {
            if (entry.media == current) {
                return entry;
            }
        }
        MediaEntry entry = new MediaEntry(current);
        entries.add(entry);
        return entry;
    }

    /**
     * GL thread, every frame: makes the texture the current media draws from.
     */
    @Override
    public void onFrame() {
        Track track;
        MediaEntry entry;
        synchronized (this) {
            track = existingTrack();
            entry = currentEntry();
        }
        if (track != null && track.textureId == -1) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            track.textureId = textures[0];
            track.surfaceTexture = new SurfaceTexture(track.textureId);
            track.surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    requestRender();
                }
            });
            track.surface = new Surface(track.surfaceTexture);
            if (track.mediaPlayer != null) {
                try {
                    track.mediaPlayer.setSurface(track.surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (entry != null && entry.texture.textureId == -1) {
            new ThumbnailTask(this, entry).run();
        }
    }

    @Override
    public int getSourceType() {
        BaseMedia current = getCurrentMedia();
        if (current == null) {
            return -1;
        }
        return current instanceof VideoMedia ? 0 : 1;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        Track track = existingTrack();
        return track == null ? null : track.surfaceTexture;
    }

    @Override
    public boolean isFrameAvailable() {
        return getCurrentMedia() != null;
    }

    @Override
    public int getTextureId() {
        if (getCurrentMedia() instanceof VideoMedia) {
            Track track = existingTrack();
            return track == null ? -1 : track.textureId;
        }
        MediaEntry entry = currentEntry();
        return entry == null ? -1 : entry.texture.textureId;
    }

    /**
     * Letterbox quad that fits the current media inside the surface, as the export draws it.
     */
    @Override
    public float[] getCropVertices(int surfaceWidth, int surfaceHeight) {
        BaseMedia current = getCurrentMedia();
        if (current == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return null;
        }
        return current.getFitVertices(surfaceWidth, surfaceHeight);
    }

    /**
     * Centre-crop texture coordinates that fill the surface, as the export draws the background.
     */
    @Override
    public float[] getCropTexCoords(int surfaceWidth, int surfaceHeight) {
        BaseMedia current = getCurrentMedia();
        if (current == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return null;
        }
        float mediaRatio = current.getAspectRatio();
        float surfaceRatio = (float) surfaceWidth / surfaceHeight;
        float u = 0f;
        float v = 0f;
        if (mediaRatio < surfaceRatio) {
            v = (1f - mediaRatio / surfaceRatio) / 2f;
        } else {
            u = (1f - surfaceRatio / mediaRatio) / 2f;
        }
        return new float[]{u, 1f - v, 1f - u, 1f - v, u, v, 1f - u, v};
    }

    /**
     * The current media's texture coordinates (crop and mirror applied), turned by its rotation
     * about the texture centre.
     */
    @Override
    public float[] getMediaTexCoords() {
        BaseMedia current = getCurrentMedia();
        if (current == null || current.textureCoords == null) {
            return null;
        }
        float[] coords = current.textureCoords.clone();
        if (current.rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(current.rotation, 0.5f, 0.5f);
            matrix.mapPoints(coords);
        }
        return coords;
    }

    @Override
    public float[] getTexCoords() {
        return getMediaTexCoords();
    }
}
