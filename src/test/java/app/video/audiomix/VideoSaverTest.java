/*
 * Tests the saver on its own, outside the editor, under Robolectric. The started helper builds a
 * saver with one empty music entry and no clips, hooks a listener that records each progress
 * value, and calls startSaveFlow before the test drives it. The first test calls reportProgress
 * directly and checks how the stages are weighted and how often reports are let through. The
 * second test posts numbered messages to the saver's handler and runs the main looper one task at
 * a time, so that each step's effect on the output size can be checked.
 */
package app.video.audiomix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.save.SaverParam;

import host.HostMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoSaverTest {
    /**
     * Progress values the listener received, in the order they arrived; the progress test counts
     * them and checks each one.
     */
    private final List<Float> progress = new ArrayList<>();
    private final List<String> ends = new ArrayList<>();

    /**
     * startSaveFlow must come last, after the listener is set, so that no report can come from the
     * saver before the listener exists; HostMedia.install runs first, before the saver is built.
     */
    private VideoSaver started(int width, int height) {
        HostMedia.install();
        SaverParam param = new SaverParam();
        // The output goes into the app's files directory, so every run writes to the same path.
        param.outputPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "t.mp4").getPath();
        param.width = width;
        param.height = height;
        param.medias = new ArrayList<>();
        param.musics = new ArrayList<>();
        param.musics.add(new MusicMedia());
        VideoSaver saver = new VideoSaver(RuntimeEnvironment.getApplication(), param);
        saver.setMyRecorderListener(new VideoSaver.RecorderListener() {
            public void onMyRecorderProcessing(float p) { progress.add(p); }
            public void onMyRecorderProcessFinish() { ends.add("finish"); }
            public void onMyRecorderProcessStoped() { ends.add("stop"); }
            public void onMyRecorderCreateDecoderFailure() { ends.add("decoder"); }
        });
        saver.startSaveFlow();
        return saver;
    }

    @Test
    public void progressGivesVideoSeventyPercentAndAudioTheRestAtMostEvery300Ms() throws Exception {
        VideoSaver saver = started(640, 360);
        // Stage 0 is weighted 0.7, so 0.5 becomes 0.35. The 0.9 on the next line arrives well
        // inside 300 ms of it and is expected to be dropped.
        saver.reportProgress(0, 0.5f);
        saver.reportProgress(0, 0.9f);
        // Sleeping 310 ms puts the next report just past the 300 ms window, so it is delivered.
        Thread.sleep(310);
        // Stage 2 starts at 0.7 and covers the remaining 0.3: 0.7 + 0.5 × 0.3 = 0.85.
        saver.reportProgress(2, 0.5f);
        Thread.sleep(310);
        // A fraction of 2.0 for stage 0 is expected to come out as 0.7, the same as a fraction of
        // 1.0 (1.0 × 0.7). So values above 1 count as 1.
        saver.reportProgress(0, 2.0f);
        assertEquals(3, progress.size());
        assertEquals(0.35f, progress.get(0), 1e-6f);
        assertEquals(0.85f, progress.get(1), 1e-6f);
        assertEquals(0.7f, progress.get(2), 1e-6f);
    }

    @Test
    public void decoderFailureOnTheFirstMediaRetriesOneSizeTierDownUntilTooSmall() {
        // The saver starts at 3840 × 2160, so each step in the loop has a larger size to come down
        // from.
        VideoSaver saver = started(3840, 2160);
        int[] tiers = {1920, 1280, 720, 640};
        for (int tier : tiers) {
            // The message goes to the front of the queue, and exactly one task is run, so message
            // 291 is handled before anything startSaveFlow queued. Each run is expected to set
            // both width and height to the next tier and to leave message 272 waiting.
            saver.handler.sendMessageAtFrontOfQueue(saver.handler.obtainMessage(291));
            ShadowLooper.runMainLooperOneTask();
            assertEquals(tier, saver.outputWidth);
            assertEquals(tier, saver.outputHeight);
            assertTrue(saver.handler.hasMessages(272));
        }
        // Once the size has reached 640, one more message 291 leaves message 277 queued instead of
        // setting another size.
        saver.handler.sendMessageAtFrontOfQueue(saver.handler.obtainMessage(291));
        ShadowLooper.runMainLooperOneTask();
        assertTrue(saver.handler.hasMessages(277));
    }
}
