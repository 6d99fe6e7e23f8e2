package com.video.editor.effect.cut.save.audio.guard;

import java.util.ArrayList;

/**
 * What AudioNativeUtils.composeAudio mixes: the items' WAVs into outputFileName, at
 * outputSampleRate Hz with outputChannels channels of sample format outputSampleFmt (2 = 16-bit),
 * durationMs long.
 */
public class AudioConvertParam {
    public String outputFileName;
    public int outputSampleRate = 44100;
    public int outputChannels = 2;
    public int outputSampleFmt = 2;
    public int durationMs;
    public ArrayList<AudioComposeItem> audioList;
}
