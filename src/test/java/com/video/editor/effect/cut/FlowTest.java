/*
 * Runs the whole app end to end: the launch screen, the main menu, the picker, the editor and the
 * share screen, finishing with a real save done by the SaverService. follow checks which activity
 * each screen started and builds that activity from the recorded intent, so the extras reach the
 * next screen. wav and the TestMedia helpers write real media under a temporary folder, and
 * MediaStoreStandIn makes that folder visible to the app as device media. The test then checks the
 * SaverParam the editor passed on, runs the service by hand, polls until the share screen reports
 * that it has finished, and reads one sample of the mixed audio.
 */
package com.video.editor.effect.cut;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.filter.util.ExportDialog;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.music.MusicOpAdapter;
import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.picker.TestMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.SaverParam;
import com.video.editor.effect.cut.save.ShareActivity;
import com.video.editor.effect.cut.save.guard.SaverService;
import com.video.editor.effect.cut.ui.activity.LaunchActivity;
import com.video.editor.effect.cut.ui.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;

import host.HostMedia;
import host.ShadowAudioNativeUtils;
import standin.MediaPlayerStandIn;
import standin.MediaStoreStandIn;

import static com.video.editor.effect.cut.picker.MediaPickerActivityTest.cell;
import static com.video.editor.effect.cut.picker.MediaPickerActivityTest.selectTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program as a user runs it: from the launch screen through the picker and the editor to a
 * saved MP4, following every screen the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Under Robolectric, starting an activity only records its intent; this reads the next
     * recorded intent, checks the target class, and builds that activity with the intent.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A 16-bit PCM WAV of 44.1 kHz stereo, every sample the given value. */
    static File wav(File file, long durationMs, short value) throws Exception {
        // Bytes = frames × 4, because each frame holds two channels of 2 bytes each. For example,
        // 1500 ms gives 66150 frames, which is 264600 bytes.
        byte[] data = new byte[(int) (44100 * durationMs / 1000) * 4];
        for (int i = 0; i < data.length; i += 2) {
            // Each sample is written low byte first, which is the little-endian order a PCM WAV
            // uses.
            data[i] = (byte) value;
            data[i + 1] = (byte) (value >> 8);
        }
        // Creates the Music folder under the temporary root, which does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The header is written with the data length, the rate and the channel count, so it
            // agrees with the bytes that follow.
            ShadowAudioNativeUtils.Wav.writeHeader(out, data.length, 44100, 2);
            out.write(data);
        }
        return file;
    }

    static void tap(RecyclerView list, int position) {
        // Idling the looper for 50 ms after scrolling lets the list lay out, so that
        // findViewHolderForAdapterPosition returns a holder and not null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickEditAndSaveFromTheLaunchScreenToTheFinishedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostMedia.install();
        MediaPlayerStandIn.install();
        File root = tmp.newFolder("media");
        // TestMedia.mp4 writes a 640 × 360 clip lasting 2000 ms into the Camera folder.
        File clip = TestMedia.mp4(new File(root, "Camera"), "clip.mp4", 2000, 640, 360, 0, 2000);
        // The stream is opened in append mode, so the box is added after the MP4 that was just
        // written and does not replace it.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(clip, true))) {
            // The size 2048 counts the whole box: 4 bytes of size, 4 bytes of type and 2040 bytes
            // of payload.
            out.writeInt(2048); // a "free" box, so the clip is a file of over 1 KB as real clips are
            out.writeBytes("free");
            out.write(new byte[2040]);
        }
        TestMedia.png(new File(root, "Camera"), "photo.png", 1280, 720, 1000); // over 1 KB, as real photos are
        File song = wav(new File(root, "Music/song.wav"), 1500, (short) 2000);
        // Registers the media root, so the picker and the local music list find the clip, the
        // photo and the song.
        MediaStoreStandIn.register(root);
        // Points the music list URL at port 1 on localhost, so the online list is never fetched
        // from a real server.
        app.getSharedPreferences("settings", 0).edit().putString("music_list_url", "http://localhost:1/none").commit();

        MainActivity main = follow(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        main.findViewById(com.fast.square.video.editor.R.id.main_video).performClick();
        MediaPickerActivity picker = follow(main, MediaPickerActivity.class);
        // The picker loads its albums off the main thread, so the test waits until albumManager is
        // set before it taps any cell.
        TestMedia.await(() -> picker.albumManager != null);
        cell(picker, picker.videoAdapter, 0, R.id.imgView).performClick();
        selectTab(picker, 1);
        cell(picker, picker.imageAdapter, 0, R.id.imgView).performClick();
        picker.findViewById(R.id.media_picker_next_btn).performClick();
        TestMedia.await(() -> shadowOf(picker).peekNextStartedActivity() != null);
        // The picked clip's uri is only known at this point. HostMedia needs it to map the clip to
        // a 2000 ms WAV whose every sample is 1000, which the final mix check depends on.
        VideoMedia video = (VideoMedia) MediaPickerActivity.selectedMedia.get(0);
        HostMedia.addClip(app, video.uri, 640, 360, 2000, wav(new File(tmp.getRoot(), "clip.wav"), 2000, (short) 1000));
        VideoMainActivity editor = follow(picker, VideoMainActivity.class);
        assertEquals(2, editor.mediaList.size());
        assertTrue(editor.mediaList.get(1) instanceof ImageMedia);
        // The clip previews through its own MediaPlayer: a tap on the preview starts it, another pauses it.
        MediaPlayer clipPlayer = editor.editor.currentTrack().mediaPlayer;
        editor.findViewById(R.id.video_surface).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clipPlayer.isPlaying());
        editor.findViewById(R.id.video_surface).performClick();
        assertFalse(clipPlayer.isPlaying());

        // FRAME 4:3 and BACKGROUND colour 3 with blur 3; SAVE first confirms an open panel.
        editor.findViewById(R.id.item_corp).performClick();
        tap(editor.frameView.findViewById(R.id.scale_list), 5);
        // The first SAVE only closes the FRAME panel and does not start an export.
        editor.findViewById(R.id.save_btn).performClick();
        editor.findViewById(R.id.item_background).performClick();
        // The colour is read before the tap, so the later check can compare bgColor with the third
        // swatch.
        int colour = editor.bgView.adapter.colors[2];
        tap(editor.bgView.findViewById(R.id.scale_list), 2);
        editor.bgView.findViewById(R.id.bg_blur3).performClick();
        editor.findViewById(R.id.save_btn).performClick();
        // MUSIC: the device's song through the local list.
        editor.findViewById(R.id.item_music).performClick();
        RecyclerView list = editor.musicView.findViewById(R.id.music_l_r);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ((MusicOpAdapter.MusicOpViewHolder) list.findViewHolderForAdapterPosition(0)).cover.performClick();
        TestMedia.await(() -> editor.localMusic != null
                && ((RecyclerView) editor.localMusic.findViewById(R.id.music_local_list)).getChildCount() == 1);
        tap(editor.localMusic.findViewById(R.id.music_local_list), 0);
        editor.localMusic.findViewById(R.id.a_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With every panel closed, SAVE now opens the export dialog.
        editor.findViewById(R.id.save_btn).performClick();
        ExportDialog export = (ExportDialog) ShadowDialog.getLatestDialog();
        export.findViewById(R.id.quality_720).performClick();
        export.findViewById(R.id.quality_save).performClick();
        ShareActivity share = follow(editor, ShareActivity.class);
        SaverParam param = share.getIntent().getParcelableExtra("param");
        // The 720 quality with the 4:3 frame gives a height of 720 and a width of 720 × 4 / 3 =
        // 960.
        assertEquals(960, param.width);
        assertEquals(720, param.height);
        assertEquals(2, param.medias.size());
        assertEquals(video.uri, param.medias.get(0).uri);
        assertEquals(song.getPath(), param.musics.get(0).path);
        assertFalse(editor.editor.muted);
        assertFalse(param.muted);
        assertEquals(colour, param.bgColor);
        assertEquals(3f, param.bgBlur, 0f);

        // Robolectric only records a started service, so the test builds the service from the
        // recorded intent and delivers the start command itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SaverService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SaverService.class, started).create().startCommand(0, 1);
        // Polls every 10 ms for at most 60 s and drains the main looper each time, so that results
        // the saver posts can reach the share screen.
        long end = System.currentTimeMillis() + 60000;
        while (!share.finished && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(share.finished);
        assertTrue(new File(param.outputPath).length() > 0);
        // The clip's sound (1000, over the song's 1500 ms) ends with the clip: none of it at 2500 ms.
        try (RandomAccessFile mixed = new RandomAccessFile(new File(app.getCacheDir(), "Temp/AudioDealTmp.wav"), "r")) {
            // Offset 44 + 110250 × 4 = 441044, the first frame at 2500 ms. 44100 × 2500 still fits
            // in an int.
            mixed.seek(44 + 44100 * 2500 / 1000 * 4);
            // readShort reads big-endian, so reverseBytes turns the file's little-endian sample
            // back into its value.
            assertEquals(0, Short.reverseBytes(mixed.readShort()));
        }
        assertEquals(View.VISIBLE, share.findViewById(R.id.saved_info).getVisibility());
    }
}
