/*
 * Plays several music clips against one shared timeline position in ms. addPlayer gives each
 * MusicMedia its own MediaPlayer in players and records the player in prepared once asynchronous
 * preparation ends. A clip is in range while startTime <= position < startTime + getDuration().
 * seekTo moves in-range players to the matching offset, and play starts them and posts updateTask,
 * which every 40 ms starts in-range players, pauses out-of-range ones and moves the MusicView clip
 * pointer. pause and release remove that loop, and release also frees every player.
 */
package app.music.player;

import android.media.MediaPlayer;
import android.os.Handler;

import app.tags.BufferingUpdateListener;
import app.tags.CompletionListener;
import app.tags.ErrorListener;
import app.tags.Flaggable;
import app.tags.InfoListener;
import app.tags.PreparedListener;
import app.tags.Taggable;
import app.tags.VideoSizeChangedListener;

import com.video.editor.effect.cut.music.MusicView;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.view.MusicClipView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MusicPlayer {
        public Map<MusicMedia, MediaPlayer> players = new HashMap<>();
        /**
         * Players whose asynchronous preparation has finished; only these are started.
         */
        public Set<MediaPlayer> prepared = new HashSet<>();
        /**
         * Timeline position in ms; only seekTo changes it, and play and updateTask read it to
         * choose the in-range clips.
         */
        public long position = 0;
        /**
         * Built with no looper argument, so it binds to the looper of the thread creating this
         * object; updateTask and its reposts run there.
         */
        public Handler handler = new Handler();
        public MusicViewListener musicViewListener;


        /**
         * A media that is already present is skipped. If setup fails, the error is printed and the
         * media stays out of the map. Preparation is asynchronous, so the player may not be ready
         * when play() runs; play() and updateTask start it only once it is in prepared. A player
         * whose setup fails is released.
         */
        public void addPlayer(final MusicMedia musicMedia) {
            //已经有了，就不添加了
            if (players.keySet().contains(musicMedia)) {
                return;
            }

            // The player is created before the try so the catch block can release it if
            // setDataSource or prepareAsync throws.
            final MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(musicMedia.path);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared.add(mp);
                    }
                });
                player.prepareAsync();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // A finished clip rewinds to its trimmed start and stays stopped;
                        // updateTask starts it again on a later tick if the position is still in
                        // its range.
                        player.seekTo((int) musicMedia.trimStart);
                    }
                });
                // Added to the map only after every setup call succeeded.
                players.put(musicMedia, player);
            } catch (Exception ex) {
                ex.printStackTrace();
                player.release();
            }
        }

        public Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                for(final MusicMedia musicMedia:players.keySet()){
                    final MediaPlayer player =  players.get(musicMedia);
                    // A player still preparing cannot be started; a later run starts it once prepared.
                    if (!prepared.contains(player)) continue;
                    //判断在不在区间内
                    if(musicMedia.startTime<= position  && (musicMedia.startTime+musicMedia.getDuration())> position){

                        if(player!=null && !(player.isPlaying() )){
                            long startTime = musicMedia.startTime;
                            long playerCurrent = player.getCurrentPosition();
                            // Seeks only when the player's offset does not map to the timeline
                            // position. Example: startTime 2000, trimStart 500 and position 3000
                            // give time 3000 - 2000 + 500 = 1500; a player already at 1500 maps
                            // back to 1500 - 500 + 2000 = 3000 and is not seeked.
                            if(playerCurrent-musicMedia.trimStart+startTime!=position){
                                long time = position-musicMedia.startTime+musicMedia.trimStart;
                                if(time<0){
                                    time = musicMedia.trimStart;
                                }
                                player.seekTo((int)time);
                            }
                            player.setVolume(musicMedia.volume,musicMedia.volume);
                            player.start();
                        }

                        if(player!=null && musicViewListener!=null) {
                            long current = player.getCurrentPosition();
                            // musicViewListener must be a MusicView here, or this cast throws
                            // ClassCastException.
                            MusicView musicView = (MusicView) musicViewListener;
                            if (musicView.totalDuration > 0) {
                                MusicClipView clipView = musicView.clipView;
                                if (clipView != null) {
                                    float duration = musicView.totalDuration;
                                    // Example: totalDuration 10000, startRatio 0.2 and endRatio
                                    // 0.8 give a window of 2000 to 8000; at 9000 the manager seeks
                                    // to 2000 + 10, and at 5000 the pointer moves to 0.5.
                                    if (current < musicView.startRatio * duration || current > musicView.endRatio * duration) {
                                        // outside the selected range: jump back to its start
                                        musicView.playerManager.seekTo((long) (musicView.totalDuration * musicView.startRatio) + 10);
                                    } else {
                                        clipView.setPointPosition(current / duration);
                                    }
                                }
                            }
                        }

                    }else{
                        if(player!=null && player.isPlaying()){
                            // Clips whose range no longer holds the position are paused, keeping
                            // their offset for the next seek.
                            player.pause();
                        }
                    }
                }
                // Reposts itself, so the loop keeps ticking every 40 ms until pause or release
                // removes it from handler.
                handler.postDelayed(this, 40);
            }
        };

        /**
         * Starts the update loop and starts the in-range players at their current positions, so
         * call seekTo first to align them. Exceptions are caught and printed, not thrown.
         * Players still preparing are left to updateTask.
         */
        public void play() throws IllegalStateException {
            // post queues the first tick on the handler's thread; the loop below starts in-range,
            // prepared players right away without waiting for it.
            handler.post(updateTask);
            try {
                for (final MusicMedia musicMedia : players.keySet()) {
                    //判断在不在区间内
                    if (musicMedia.startTime <= position && (musicMedia.startTime + musicMedia.getDuration()) > position) {
                        MediaPlayer player = players.get(musicMedia);
                        // Unprepared players are skipped here; updateTask starts them once
                        // onPrepared has added them to prepared.
                        if (!prepared.contains(player)) continue;
                        if (player != null) {
                            player.setVolume(musicMedia.volume, musicMedia.volume);
                            player.start();
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        public void release() {
            // The loop is removed first so no tick touches a player after it is released.
            handler.removeCallbacks(updateTask);
            try {
                for (MediaPlayer player : players.values()) {
                    player.release();
                }
                players.clear();
            }catch (Exception ex){
                ex.printStackTrace();
            }finally {
                // The finally block empties players and prepared even when a release call throws,
                // so a later addPlayer starts from empty collections.
                if(players!=null){
                    players.clear();
                }
                prepared.clear();
            }
        }

        public void seekTo(long position) throws IllegalStateException {
            this.position = position;

            try {
                for (final MusicMedia musicMedia : players.keySet()) {
                    //判断在不在区间内
                    if (musicMedia.startTime <= position && (musicMedia.startTime + musicMedia.getDuration()) > position) {
                        MediaPlayer player = players.get(musicMedia);
                        if (player != null) {
                            // Maps the timeline to the clip's own offset. Example: position 5000,
                            // startTime 4000 and trimStart 1000 seek the player to 5000 - 4000 +
                            // 1000 = 2000.
                            long areaPosition = position - musicMedia.startTime + musicMedia.trimStart;
                            if (areaPosition < 0)
                                areaPosition = musicMedia.trimStart;
                            player.seekTo((int) areaPosition);
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        public void pause() throws IllegalStateException {
            // Removed before pausing so a pending tick cannot restart a player that was just
            // paused.
            handler.removeCallbacks(updateTask);
            try {
                for (MediaPlayer player : players.values()) {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }




    public void setOnBufferingUpdateListener(BufferingUpdateListener listener) {

    }

    public void setOnPreparedListener(PreparedListener listener) {

    }

    public void setOnCompletionListener(CompletionListener listener) {

    }

    public void setOnErrorListener(ErrorListener listener) {


    }

    public void setOnInfoListener(InfoListener listener) {

    }

    public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {

    }

    public void setOnSeekCompleteListener(Taggable listener) {

    }

    public void setOnTimedTextListener(Flaggable listener) {

    }

    public interface MusicViewListener{
    }

}
