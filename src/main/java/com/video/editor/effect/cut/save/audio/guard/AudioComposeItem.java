package com.video.editor.effect.cut.save.audio.guard;

import android.net.Uri;

/**
 * One sound source of a mix: the source uri and its decoded WAV, where it starts on the output
 * timeline, the cut taken from it, its volume and whether it loops over the whole output.
 */
public class AudioComposeItem {
    public Uri fileName;
    public String wavFileName;
    public int composeStartMs;
    public int mCutStartMs;
    public int mCutEndMs;
    public int mAudioDurationMs;
    public float audioVolume = 1.0f;
    public boolean isRepeat;
}
