/*
 * Forwards progress from the native audio utility to an AudioComposer, turning a whole percentage
 * into a fraction and always reporting it as step 3.
 */
package app.audio.compose;

import android.util.Log;

import com.video.editor.effect.cut.save.audio.guard.AudioNativeUtils;

public class ComposeProgressListener implements AudioNativeUtils.AudioNativeUtilsListener {
    public final AudioComposer compose;
    public ComposeProgressListener(AudioComposer compose)
    {
        this.compose = compose;
    }

    @Override
    public void onAudioNativeUtilsProcessing(int procStep,int progress) {
        Log.e("AudioCompose", "Compose proc : " + progress + " %");
        Log.e("AudioCompose", "procStep 3");
        // The incoming procStep is not used; a progress of 50 is reported as 50 / 100 = 0.5 with
        // an extra of 0.
        compose.reportProgress(3,progress * 1.0f / 100.0f, 0);
    }
}
