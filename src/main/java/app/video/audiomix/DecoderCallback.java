/*
 * Runs an asynchronous MediaCodec video decoder for a VideoSaver. Input callbacks copy samples
 * from the saver's extractor into the codec until the cut end or the end of the track. Output
 * callbacks skip warm-up frames, render later frames and call updateTexImage on the saver's
 * decodeSurfaceTexture. All state is shared through the saver's public fields, and errors or end
 * of stream are reported by posting message codes to its handler.
 */
package app.video.audiomix;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class DecoderCallback extends MediaCodec.Callback {
    private static final String TAG = "VideoSaver";
    /**
     * Message codes posted to saver.handler; their handling lies with that handler.
     */
    private static final int MSG_ON_PROCESS_ERROR = 273;
    private static final int MSG_ON_PROCESS_END = 274;

    public final VideoSaver saver;

    public DecoderCallback(VideoSaver saver) {
        this.saver = saver;
    }

    @Override
    public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
        try {
            Log.i(TAG, "setVideoDecoderCallBack onInputBufferAvailable: index: " + index);
            ByteBuffer dstBuf = null;
            try {
                dstBuf = codec.getInputBuffer(index);
            } catch (Exception e) {
                saver.handler.sendEmptyMessage(MSG_ON_PROCESS_ERROR);
            }

            // Each pass either queues one sample and breaks, or queues end of stream and sets
            // seekPending, so at most one buffer is queued per callback.
            for (; dstBuf != null && saver.running && !saver.seekPending; ) {
                int sampleSize = saver.extractor.readSampleData(dstBuf, 0);

                long presentationTime = saver.extractor.getSampleTime();
                // cutEnd is in milliseconds and sample time in microseconds, so cutEnd 5000 stops
                // at 5,000,000 µs; -1 disables the limit.
                if (saver.cutEnd != -1L && presentationTime >= saver.cutEnd * 1000L) {
                    Log.d(TAG, "presentationTime >= mCutEndMs");
                    codec.queueInputBuffer(index,
                            0,
                            0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    saver.extractor.advance();
                    // Setting seekPending keeps later input callbacks from feeding more samples
                    // after end of stream.
                    saver.seekPending = true;
                    break;
                }

                if (sampleSize >= 0) {
                    Log.i(TAG, "setVideoDecoderCallBack decoder input is start");
                    codec.queueInputBuffer(index,
                            0,
                            sampleSize,
                            presentationTime,
                            saver.extractor.getSampleFlags());
                    saver.extractor.advance();
                    break;
                } else {
                    // A negative size means the extractor has no more samples, so end of stream is
                    // signalled instead.
                    codec.queueInputBuffer(index,
                            0,
                            0,
                            0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    saver.extractor.advance();
                    saver.seekPending = true;
                }
            }
        } catch (Exception ignored) {
            saver.handler.sendEmptyMessage(MSG_ON_PROCESS_ERROR);
        }
    }

    @Override
    public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
        try {
            Log.i(TAG, "setVideoDecoderCallBack onOutputBufferAvailable: index: " + index);
            if (!saver.running) {
                return;
            }
            // Once end of stream has been seen, decodeBusy makes this callback return for any
            // later output.
            if (saver.decodeBusy) {
                return;
            }
            // Codec config buffers carry no picture, so they are released without rendering.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.i(TAG, "setVideoDecoderCallBack decoder output config");
                codec.releaseOutputBuffer(index, false);
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i(TAG, "setVideoDecoderCallBack decoder output is end");
                saver.decodeBusy = true;
                codec.releaseOutputBuffer(index, false);
                saver.handler.sendEmptyMessage(MSG_ON_PROCESS_END);
            } else if (info.size != 0) {
                saver.frameTimestamp = info.presentationTimeUs;

                // Frames before the cut start are still released with rendering below but never
                // set frameReady.
                if (saver.frameTimestamp >= saver.cutStart * 1000L) {
                    if (saver.frameBaseTime == -1) {
                        saver.frameBaseTime = saver.frameTimestamp;
                    }

                    // The first warmupFrames frames are dropped and frameBaseTime follows each
                    // one. With warmupFrames 2, frames at index 0 and 1 are dropped, and the third
                    // frame resets the base to its own timestamp and bumps frameIndex to 3 so the
                    // reset happens once.
                    if (saver.frameIndex < saver.warmupFrames) {
                        Log.d(TAG, "--------video decoder drop frame : " + saver.frameIndex +
                                " curProcessTimeUs:" + saver.frameTimestamp);
                        saver.frameIndex++;
                        saver.frameBaseTime = saver.frameTimestamp;

                    } else {
                        if (saver.frameIndex == saver.warmupFrames) {
                            saver.frameIndex++;
                            saver.frameBaseTime = saver.frameTimestamp;
                        }
                        // These flags are how the saver learns that a new frame has reached the
                        // texture.
                        saver.frameReady = true;
                        saver.cancelledFlag = true;

                        try {
                            saver.decodeSurfaceTexture.updateTexImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                codec.releaseOutputBuffer(index, true);
            } else {
                // Empty buffers without the end-of-stream flag are released without rendering.
                codec.releaseOutputBuffer(index, false);
            }
        } catch (Exception ignored) {
            saver.handler.sendEmptyMessage(MSG_ON_PROCESS_ERROR);
        }
    }

    @Override
    public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
        e.printStackTrace();
        Log.i(TAG, "setVideoDecoderCallBack onError: ");
        saver.handler.sendEmptyMessage(MSG_ON_PROCESS_ERROR);
    }

    /**
     * Format changes are ignored.
     */
    @Override
    public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
    }
}
