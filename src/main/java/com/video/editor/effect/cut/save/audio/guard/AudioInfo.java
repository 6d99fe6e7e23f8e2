/*
 * Holds the audio stream details that the native getAudioInfo call returns for a file. The
 * constructor sets zero, null or false defaults, so a field that native code never fills keeps
 * that default. toString writes one labelled line per field, for logging.
 */
package com.video.editor.effect.cut.save.audio.guard;

public class AudioInfo
{
    public long bitrate;
    public long duration;
    public String format;
    /**
     * Numeric sample format code, kept alongside the sample_format name below.
     */
    public int sample_format_i;
    public String sample_format;
    public long channel_layout;
    public int channels;
    public int sample_rate;
    public int frameSize;
    public boolean isCanDecode;

    public AudioInfo()
    {
        bitrate = 0;
        duration = 0;
        format = null;
        // A value of -1 means no sample format code was set, because real codes start at zero.
        sample_format_i = -1;
        sample_format = null;
        channel_layout = 0;
        channels = 0;
        sample_rate = 0;
        frameSize = 0;
        isCanDecode = false;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(" Audio BitRate : ").append(bitrate)
                .append(" \n Audio Duration : ").append(duration)
                .append(" \n Audio Format : ").append(format)
                .append(" \n Audio Sample Format : ").append(sample_format_i)
                .append(" \n Audio Sample Format : ").append(sample_format)
                .append(" \n Audio Channel Layout : ").append(channel_layout)
                .append(" \n Audio Channels = ").append(channels)
                .append(" \n Audio Sample Rate : ").append(sample_rate)
                .append(" \n Audio Frame Size = ").append(frameSize)
                .append(" \n isCanDecode = ").append(isCanDecode);

        return builder.toString();
    }
}
