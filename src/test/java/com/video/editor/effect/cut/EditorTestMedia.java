/*
 * Builds the inputs for the editor tests: a file that stands for a video clip, and a real 30 × 30
 * PNG for a photo. Each goes into the app's cache directory and is wrapped in a media object whose
 * duration and size are set directly, not read from the file. open then hands these media to the
 * editor through the picker's static selection, starts the editor, and drains the main looper, so
 * that work the editor posts while starting is finished before the test looks at it.
 */
package com.video.editor.effect.cut;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.ImageMedia;
import com.video.editor.effect.cut.play.VideoMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Media made by the tests (a small PNG and a file standing for a clip) and the editor opened on
 * them the way the picker's Next does it.
 */
public final class EditorTestMedia {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private EditorTestMedia() {
    }

    /**
     * Tests that open this file's file as a clip depend on the duration and size given here,
     * because nothing reads them from the bytes.
     */
    public static VideoMedia video(String name, long duration) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is 4096 zero bytes, so it exists and is not empty but is not a playable
            // video.
            out.write(new byte[4096]);
        }
        VideoMedia media = new VideoMedia();
        media.uri = Uri.fromFile(file);
        media.path = file.getPath();
        media.duration = duration;
        // A fixed 640 × 360, matching the clip size that FlowTest gives its real clip.
        media.width = 640;
        media.height = 360;
        return media;
    }

    public static ImageMedia image(String name, long duration) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The bitmap is filled with a solid colour and written as lossless PNG, so the file
        // decodes as a real image.
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageMedia media = new ImageMedia();
        media.uri = Uri.fromFile(file);
        media.path = file.getPath();
        media.duration = duration;
        // The media reports 300 × 300 whatever size the PNG on disk has.
        media.width = 300;
        media.height = 300;
        return media;
    }

    /**
     * Hands the media over as the picker does and starts the editor.
     */
    public static VideoMainActivity open(BaseMedia... media) {
        // The list is copied, so the editor gets a list it can change. VideoMainActivityTest
        // expects the static field to be null once the editor has started.
        MediaPickerActivity.selectedMedia = new ArrayList<>(Arrays.asList(media));
        // setup runs the activity through create, start and resume, so the editor has laid out and
        // bound its views before idle runs.
        VideoMainActivity activity = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs every task that is due on the main looper, including tasks that earlier tasks post,
     * until none is left.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
