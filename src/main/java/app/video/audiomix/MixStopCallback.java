/*
 * Stop path for a mix: clears the saver's audioComposer and sends message 280 to its handler when
 * composing ends early or fails.
 */
package app.video.audiomix;

import android.util.Log;

import app.audio.compose.AudioComposer;

public class MixStopCallback implements AudioComposer.ComposeListener {
    public final VideoSaver saver;

    public MixStopCallback(VideoSaver saver) {
        this.saver = saver;
    }

    public void onComposeStop() {
        Log.i("VideoSaver", "HandlerAudioMixStop---------onAudioComposeStopProc-------");
        saver.audioComposer = null;
        saver.handler.sendEmptyMessage(280);
    }
}
