package com.video.editor.effect.cut.save.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.SaverParam;

import host.HostMedia;
import host.ShadowAudioNativeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SaverServiceTest {

    @Test
    public void saveRunsToFinished() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        HostMedia.install();
        File dir = new File(app.getFilesDir(), "s");
        dir.mkdirs();
        File sound = new File(dir, "clip.wav");
        byte[] data = new byte[44100 * 4 * 2];
        try (FileOutputStream out = new FileOutputStream(sound)) {
            ShadowAudioNativeUtils.Wav.writeHeader(out, data.length, 44100, 2);
            out.write(data);
        }
        VideoMedia clip = new VideoMedia();
        clip.uri = Uri.fromFile(new File(dir, "clip.mp4"));
        clip.duration = 2000;
        clip.width = 640;
        clip.height = 360;
        HostMedia.addClip(app, clip.uri, 640, 360, 2000, sound);
        SaverParam param = new SaverParam();
        param.outputPath = new File(dir, "out.mp4").getPath();
        param.width = 640;
        param.height = 360;
        List<BaseMedia> medias = new ArrayList<>();
        medias.add(clip);
        param.medias = medias;

        List<Integer> states = new ArrayList<>();
        List<Integer> steps = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
                steps.add(intent.getIntExtra("step", -1));
            }
        }, new IntentFilter(SaverService.ACTION_INTENT_RECEIVER));
        Intent intent = new Intent(app, SaverService.class).putExtra("param", param);
        Robolectric.buildService(SaverService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !states.contains(1) && !states.contains(2)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("STATES " + states + " STEPS " + steps);
        assertTrue(states.contains(1));
        assertTrue(new File(param.outputPath).exists());
    }
}
