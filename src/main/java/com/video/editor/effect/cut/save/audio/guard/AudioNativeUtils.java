/*
 * Wraps the native audio routines (convert, compose, stop, format check and file probing) behind
 * Java methods. Loading the class loads the native libraries first. Native code reports progress
 * back through dealPercent, which passes it on to the listener that was set on this instance.
 */
package com.video.editor.effect.cut.save.audio.guard;

import android.content.Context;
import android.util.Log;

public class AudioNativeUtils
{
    /**
     * Loads the libraries in this order when the class is first used. A load failure is only
     * logged, so a later native call would fail with UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            System.loadLibrary("Cutfmpeg");
            System.loadLibrary("VideoUtils");
        }
        catch (UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            Log.e("VideoEditor", "WARNING: Could not load library libxxx.so!");
        }
    }

    public interface AudioNativeUtilsListener
    {
        void onAudioNativeUtilsProcessing(final int cur, final int total);
    }

    /**
     * Set by setAudioNativeUtilsListener and read on every progress callback from native code.
     */
    public AudioNativeUtilsListener mListener;


    public native int convertAudio(AudioConvertParam audioParam);

    public native int stopRun(int tid);

    public native int composeAudio(AudioConvertParam audioParam);

    public native int isSupportFileFormat(String inputFileName);

    // Called from native code to report progress
    public void dealPercent(int cur, int total)
    {
        // With no listener set, progress reports are dropped without any error.
        if (mListener != null)
            mListener.onAudioNativeUtilsProcessing(cur, total);
    }


    public void setAudioNativeUtilsListener(AudioNativeUtilsListener listener)
    {
        mListener = listener;
    }


    public static native boolean initConfig(Context ctx);

    public static native AudioInfo getAudioInfo(String fileName);

    public static native String getAudioInfo2(String fileName);

}
