/*
 * Drives MusicPlayer with one MusicMedia after MediaPlayerStandIn.install(), and checks how
 * timeline positions map to source times, both through seekTo and through one pass of updateTask.
 * The main looper is idled after each call so that posted work, such as preparing and seeking the
 * MediaPlayer, is done before the player is inspected.
 */
package app.music.player;

import android.media.MediaPlayer;
import android.os.Looper;

import com.video.editor.effect.cut.play.MusicMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.MediaPlayerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MusicPlayer against the timeline: a track at 2 s on the timeline that uses 0.5–6 s of its
 * 10 s source plays from 2 s to 7.5 s, its source time being position − 2000 + 500.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MusicPlayer musicPlayer;
    MusicMedia music;
    MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        MediaPlayerStandIn.install();
        File file = folder.newFile("song.mp3");
        // Zero-filled apart from its first three bytes; the file only needs to be accepted by the
        // player.
        byte[] data = new byte[160000];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xfb;
        data[2] = (byte) 0x90;
        Files.write(file.toPath(), data);
        music = new MusicMedia();
        music.path = file.getPath();
        // The track covers startTime to startTime + (trimEnd − trimStart) = 2000 + 5500 = 7500 on
        // the timeline.
        music.duration = 10000;
        music.startTime = 2000;
        music.trimStart = 500;
        music.trimEnd = 6000;
        musicPlayer = new MusicPlayer();
        musicPlayer.addPlayer(music);
        idle();
        // players maps each MusicMedia to its MediaPlayer, an entry that addPlayer created.
        player = musicPlayer.players.get(music);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seekMapsTimelinePositionToSourceTimeInsideTheTrackOnly() {
        // 3000 − 2000 + 500 = 1500 ms into the source.
        musicPlayer.seekTo(3000);
        idle();
        assertEquals(1500, player.getCurrentPosition());
        // 1000 is before the track starts, so only musicPlayer.position changes and the source
        // stays at 1500.
        musicPlayer.seekTo(1000);
        idle();
        assertEquals(1000L, musicPlayer.position);
        assertEquals(1500, player.getCurrentPosition());
        // 7500 is the track's end and counts as outside, so the source is again not moved.
        musicPlayer.seekTo(7500);
        idle();
        assertEquals(1500, player.getCurrentPosition());
    }

    @Test
    public void theLoopStartsTheTrackInItsSpanAtTheMatchingTimeAndPausesItOutside() {
        // Sets the timeline position by hand and runs one pass of updateTask; 4000 maps to 4000 −
        // 2000 + 500 = 2500.
        musicPlayer.position = 4000;
        musicPlayer.updateTask.run();
        idle();
        assertTrue(player.isPlaying());
        assertEquals(2500, player.getCurrentPosition());

        // Past the span, the same pass leaves the player not playing.
        musicPlayer.position = 7500;
        musicPlayer.updateTask.run();
        idle();
        assertFalse(player.isPlaying());

        // release must also empty the players map.
        musicPlayer.release();
        assertTrue(musicPlayer.players.isEmpty());
    }

    @Test
    public void theLoopStartsATrackOnlyOnceItHasPrepared() {
        // A fresh MusicPlayer that has not been idled has a player that is not yet prepared, so
        // the first pass leaves it stopped; after idle() the next pass starts it.
        MusicPlayer preparing = new MusicPlayer();
        preparing.addPlayer(music);
        preparing.position = 4000;
        preparing.updateTask.run();
        assertFalse(preparing.players.get(music).isPlaying());
        idle();
        preparing.updateTask.run();
        assertTrue(preparing.players.get(music).isPlaying());
    }
}
