/*
 * Drives the save-and-share screen under Robolectric. For a real save it writes generated WAV
 * sound, builds a SaverParam of one clip plus music, and opens ShareActivity with it. It then runs
 * SaverService by hand from the intent the activity started and polls until the activity reports
 * done. A receiver registered before each test records the state and step of every service
 * broadcast, so the tests can check progress order, the final state and the mixed sound. The other
 * tests broadcast a finished state directly. They then exercise the finished screen, the share
 * targets, the rating dialog and the stored preferences that gate it, and back-while-saving.
 */
package com.video.editor.effect.cut.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.rate.dialog.RateDialog;
import app.video.audiomix.VideoSaver;
import app.filter.util.ConfirmDialog;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.guard.SaverService;
import com.video.editor.effect.cut.ui.activity.MainActivity;

import host.HostMedia;
import host.ShadowAudioNativeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Application app;
    private File dir;
    /**
     * Filled by the receiver and read by the test; entry i of states and entry i of steps come
     * from the same broadcast, and -1 marks a broadcast without that extra.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> steps = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostMedia.install();
        dir = new File(app.getFilesDir(), "samples");
        dir.mkdirs();
        // Registered before any activity opens, so no broadcast from the service or from
        // finished() is missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
                steps.add(intent.getIntExtra("step", -1));
            }
        }, new IntentFilter(SaverService.ACTION_INTENT_RECEIVER));
    }

    private File wav(String name, int rate, long durationMs, short... values) throws IOException {
        File file = new File(dir, name);
        // Frame count is rate × duration, in long arithmetic before the cast: for example 44100 ×
        // 4000 / 1000 = 176400 frames, each holding values.length channels of 2 bytes.
        int frames = (int) (rate * durationMs / 1000);
        byte[] data = new byte[frames * values.length * 2];
        // Writes 16-bit little-endian samples, low byte first, cycling through values by channel;
        // with (1000, -1000) every frame is left 1000, right -1000.
        for (int i = 0; i < data.length; i += 2) {
            short v = values[(i / 2) % values.length];
            data[i] = (byte) v;
            data[i + 1] = (byte) (v >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The header takes the data byte count, the rate and the channel count, which is the
            // number of sample values passed.
            ShadowAudioNativeUtils.Wav.writeHeader(out, data.length, rate, values.length);
            out.write(data);
        }
        return file;
    }

    /** A save of one clip (its sound 1000/-1000) and music (2000 at half volume from 500 ms). */
    private SaverParam param(long clipMs) throws IOException {
        VideoMedia clip = new VideoMedia();
        clip.uri = Uri.fromFile(new File(dir, "clip.mp4"));
        clip.duration = clipMs;
        clip.width = 640;
        clip.height = 360;
        // The clip's sound is stereo at 44100 Hz for the full clip length; the song is mono at
        // 22050 Hz for 1500 ms.
        HostMedia.addClip(app, clip.uri, 640, 360, clipMs, wav("clip.wav", 44100, clipMs, (short) 1000, (short) -1000));
        File song = wav("song.wav", 22050, 1500, (short) 2000);
        HostMedia.addAudio(app, Uri.fromFile(song), song);
        MusicMedia music = new MusicMedia();
        music.path = song.getPath();
        music.type = 33;
        // The music starts 500 ms into the output, at half volume.
        music.startTime = 500;
        music.volume = 0.5f;
        SaverParam param = new SaverParam();
        param.outputPath = new File(dir, "out.mp4").getPath();
        param.width = 640;
        param.height = 360;
        List<BaseMedia> medias = new ArrayList<>();
        medias.add(clip);
        param.medias = medias;
        List<MusicMedia> musics = new ArrayList<>();
        musics.add(music);
        param.musics = musics;
        return param;
    }

    private ShareActivity open(SaverParam param) {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("param", param);
        // setup() runs create, start and resume; idling the main looper then lets posted work run,
        // including the activity's request to start the service.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the service the activity started, as the system would. */
    private ServiceController<SaverService> startService() {
        // Robolectric only records started services. The test checks that the activity started
        // SaverService, then builds it from that same intent and runs onCreate and onStartCommand
        // with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SaverService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(SaverService.class, started).create().startCommand(0, 1);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 60 s of wall clock, idling the main looper on each pass so broadcasts
        // sent from the service's worker get delivered. The last idle plus assert fails the test
        // on timeout instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The activity with a finished save of a file the test made, as the service reports it. */
    private ShareActivity finished() throws Exception {
        SaverParam param = new SaverParam();
        param.outputPath = new File(dir, "done.mp4").getPath();
        // Creates an empty output file, so the finished screen has a real file at the path.
        new FileOutputStream(param.outputPath).close();
        ShareActivity share = open(param);
        // Sends the end state the service reports, with no save running, then idles so the
        // activity's own receiver handles it.
        app.sendBroadcast(new Intent(SaverService.ACTION_INTENT_RECEIVER).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    private static short[] frameAt(File wav, long ms) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            // Byte offset is the 44-byte header plus 4 bytes per stereo 16-bit frame: at 200 ms
            // that is 44 + 8820 × 4 = 35324. This assumes a 44100 Hz stereo file.
            f.seek(44 + 44100 * ms / 1000 * 4);
            byte[] b = new byte[4];
            f.readFully(b);
            // Rebuilds each little-endian sample: the low byte is masked to stop sign extension,
            // and the high byte keeps the sign.
            return new short[]{(short) ((b[0] & 0xFF) | (b[1] << 8)), (short) ((b[2] & 0xFF) | (b[3] << 8))};
        }
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click lets the dialog dismissal and any posted work finish before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveRunsInTheServiceToFinishedWithTheMixedSound() throws Exception {
        SaverParam param = param(4000);
        ShareActivity share = open(param);
        startService();
        waitFor(() -> share.finished);

        // The last broadcast must be FINISHED and every earlier one DOING. Steps must rise
        // strictly and stay at most 99, since last starts at -1, and at least one step must be
        // above 0.
        assertEquals(Integer.valueOf(SaverService.INTENT_RECEIVER_STATE_FINISHED), states.get(states.size() - 1));
        int last = -1;
        for (int i = 0; i < states.size() - 1; i++) {
            assertEquals(Integer.valueOf(SaverService.INTENT_RECEIVER_STATE_DOING), states.get(i));
            assertTrue(steps.get(i) > last && steps.get(i) <= 99);
            last = steps.get(i);
        }
        assertTrue(last > 0);
        assertTrue(new File(param.outputPath).length() > 0);
        File mixed = new File(app.getCacheDir(), "Temp/AudioDealTmp.wav");
        // At 200 ms the music has not started, so the frame is the clip's own 1000 / -1000.
        assertEquals(1000, frameAt(mixed, 200)[0]);
        assertEquals(-1000, frameAt(mixed, 200)[1]);
        // At 700 ms, after the music's 500 ms start, the mixed frame is expected to read 2000 and
        // 0.
        assertEquals(2000, frameAt(mixed, 700)[0]);
        assertEquals(0, frameAt(mixed, 700)[1]);
        assertFalse(share.saving);
    }

    @Test
    public void finishedScreenShowsThePathAndBackAndHomeAskFirst() throws Exception {
        ShareActivity share = finished();
        assertEquals(View.VISIBLE, share.findViewById(R.id.saved_info).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.saveing_info).getVisibility());
        // The shown path is the folder name plus the file name, not the absolute file path.
        assertEquals("Saved to : Video Editor/done.mp4", ((TextView) share.findViewById(R.id.save_path)).getText().toString());

        share.findViewById(R.id.share_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to back?", ((TextView) ask.findViewById(R.id.d_text_msg)).getText().toString());
        // Answering no keeps the activity open; answering yes to the home prompt starts
        // MainActivity with clear-top and new-task, then finishes.
        click(ask, R.id.d_d_no);
        assertFalse(share.isFinishing());

        share.findViewById(R.id.share_home_v).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.d_d_yes);
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(share.isFinishing());
    }

    @Test
    public void sharesToInstalledAppsOrTheChooserAndOpensTheVideo() throws Exception {
        ShareActivity share = finished();
        share.findViewById(R.id.share_instagram).performClick();
        // With no Instagram package installed, the tap only shows a toast and starts nothing.
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        share.findViewById(R.id.share_facebook).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://media/"));

        share.findViewById(R.id.share_more).performClick();
        Intent more = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        // The generic share names no package, so any app that takes ACTION_SEND can handle it.
        assertNull(more.getPackage());

        share.findViewById(R.id.video_thumb).performClick();
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().toString().startsWith("content://media/"));
    }

    @Test
    public void ratingDialogAtTheThresholdLeadsToFeedbackOrRating() throws Exception {
        // Presetting the enter count to 5 makes the finished screen show the rating dialog and
        // records one total show.
        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_rate_enter_count", "5");
        finished();
        RateDialog rate = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("1", FilterUtils.getSharedPref(app, "bcoe_rate_prefs", "bcoe_total_show"));

        // Under five stars, the dialog swaps the title for the problem choices and the button
        // reads Feedback; five stars swaps them back to Rate us.
        click(rate, R.id.iv_star_3);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.problemRg).getVisibility());
        assertEquals(View.GONE, rate.findViewById(R.id.rate_title).getVisibility());
        assertEquals("Feedback", ((TextView) rate.findViewById(R.id.rate_btn)).getText().toString());
        click(rate, R.id.iv_star_5);
        assertEquals(View.GONE, rate.findViewById(R.id.problemRg).getVisibility());
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rate_title).getVisibility());
        assertEquals("Rate us", ((TextView) rate.findViewById(R.id.rate_btn)).getText().toString());

        click(rate, R.id.rate_btn);
        assertFalse(rate.isShowing());
        // Rating at five stars marks this run as rated and sets the stop mark, so the dialog is
        // not offered again.
        assertEquals("1", FilterUtils.getSharedPref(app, "is_rate_this_time", "key"));
        assertEquals("1", FilterUtils.getSharedPref(app, "bcoe_rate_prefs", "bcoe_rate_dont_show_again"));
    }

    @Test
    public void feedbackBelowFiveStarsIsLoggedWithItsReason() throws Exception {
        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_rate_enter_count", "5");
        finished();
        RateDialog rate = (RateDialog) ShadowDialog.getLatestDialog();
        click(rate, R.id.iv_star_2);
        click(rate, R.id.radioBtn3);
        // Sends feedback with two stars and the third reason selected.
        click(rate, R.id.rate_btn);
        assertFalse(rate.isShowing());
        // The logged event joins the star count and the chosen reason into one message; two stars
        // with radioBtn3 gives Feedback_2_havebugs.
        assertTrue(ShadowLog.getLogsForTag(FilterUtils.TAG).stream()
                .anyMatch(log -> log.msg.equals("event Rate Rate=Feedback_2_havebugs")));
    }

    @Test
    public void ratingRulesCountSavesAndRespectTheDailyCapAndTheStopMark() throws Exception {
        // With no preset count, one finished save shows no dialog and stores the count as "2".
        finished();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertEquals("2", FilterUtils.getSharedPref(app, "bcoe_rate_prefs", "bcoe_rate_enter_count"));

        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_rate_enter_count", "5");
        // A daily cap of 1, one show already counted today and a last show time of now block the
        // dialog, and the interval is stored as "1".
        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_rate_max_times_per_day", "1");
        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_last_show_time", String.valueOf(System.currentTimeMillis()));
        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_today_show", "1");
        finished();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertEquals("1", FilterUtils.getSharedPref(app, "bcoe_rate_prefs", "bcoe_show_interval"));

        // With the cap cleared, a stop mark of "1" still blocks the dialog; resetting it to "0"
        // lets the dialog show again.
        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_rate_max_times_per_day", "");
        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_rate_dont_show_again", "1");
        finished();
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);

        FilterUtils.savePref(app, "bcoe_rate_prefs", "bcoe_rate_dont_show_again", "0");
        finished();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void backWhileSavingStopsTheServiceAndTheSaveEndsStopped() throws Exception {
        // A 20 s clip keeps the save running while back is pressed. SaverService is listed in
        // ActivityManager's running services for the activity's back handling to find, and the
        // test waits for the first progress broadcast.
        ShareActivity share = open(param(20000));
        ServiceController<SaverService> service = startService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SaverService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        waitFor(() -> steps.size() > 0);

        share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmDialog);
        assertEquals("Saving,are you sure to back?", ((TextView) ask.findViewById(R.id.d_text_msg)).getText().toString());
        click(ask, R.id.d_d_yes);
        assertTrue(share.isFinishing());
        // Confirming back both finishes the activity and asks the system to stop the service.
        assertEquals(SaverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The system destroys the stopped service: the save on its worker is cancelled and released.
        VideoSaver saver = service.get().saver;
        Thread worker = service.get().handlerThread;
        // Destroys the service by hand, since Robolectric does not. It then waits up to 10 s for
        // the worker thread to end and checks that the saver stopped, dropped its encoder and
        // muxer, and broadcast SERVER_FINISH but never FINISHED.
        service.destroy();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(worker.isAlive());
        assertFalse(saver.running);
        assertNull(saver.videoEncoder);
        assertNull(saver.muxer);
        assertTrue(states.contains(SaverService.INTENT_RECEIVER_STATE_SERVER_FINISH));
        assertFalse(states.contains(SaverService.INTENT_RECEIVER_STATE_FINISHED));
    }
}
