/*
 * Checks VideoPlayer's timeline arithmetic over a photo, a trimmed clip and an untrimmed clip. End
 * times add up each media's played length, and seekTo picks the media whose span holds the
 * position. Trimming a clip moves the later end times once recalculateDuration runs.
 */
package app.music.player;

import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.VideoMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * An image plays its whole duration, since no trim applies.
     */
    private static ImageMedia image(long duration) {
        ImageMedia media = new ImageMedia();
        media.duration = duration;
        return media;
    }

    @Test
    public void timelineAddsUpPlayedLengthsAndSeeksIntoTheRightMedia() {
        ImageMedia photo = image(4000);
        // Plays trimEnd − trimStart = 7000 − 2000 = 5000 ms, so it ends at 4000 + 5000 = 9000.
        VideoMedia clip = new VideoMedia();
        clip.duration = 10000;
        clip.trimStart = 2000;
        clip.trimEnd = 7000;
        // No trim set, so all 3000 ms play, ending at 12000.
        VideoMedia whole = new VideoMedia();
        whole.duration = 3000;
        // A null argument is enough for these timeline calls.
        VideoPlayer player = new VideoPlayer(null);
        player.setMediaList(Arrays.<BaseMedia>asList(photo, clip, whole));

        assertEquals(4000, player.getEndTime(0));
        assertEquals(9000, player.getEndTime(1));
        assertEquals(12000, player.getEndTime(2));
        assertEquals(12000, player.totalDuration);
        assertSame(photo, player.getCurrentMedia());

        // 5000 lies in the clip's span 4000–9000; its file time is 5000 − 4000 + 2000 = 3000.
        player.seekTo(5000);
        assertSame(clip, player.getCurrentMedia());
        // One second into the trimmed clip is 3 s into its file.
        assertEquals(3000, player.mediaTimeAt(1, 5000));
        // A boundary belongs to the media that starts there.
        player.seekTo(9000);
        assertSame(whole, player.getCurrentMedia());
        assertEquals(0, player.mediaTimeAt(2, 9000));
        // A position past the end is clamped to totalDuration, which lies in the last media.
        player.seekTo(50000);
        assertEquals(12000, player.position);
        assertSame(whole, player.getCurrentMedia());
        // Jumps to the start of media 1, which is media 0's end time, 4000.
        player.jumpToMedia(1);
        assertEquals(4000, player.position);
        assertSame(clip, player.getCurrentMedia());

        // Shortening the clip moves everything after it.
        clip.trimEnd = 3000;
        // The new length 3000 − 2000 = 1000 gives a total of 4000 + 1000 + 3000 = 8000 and a clip
        // end of 5000.
        player.recalculateDuration();
        assertEquals(8000, player.totalDuration);
        assertEquals(5000, player.getEndTime(1));
        player.release();
    }
}
