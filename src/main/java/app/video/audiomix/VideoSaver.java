/*
 * Turns an ordered list of video clips and still images into one MP4 file. Each item is drawn
 * through a GL filter chain onto the AVC encoder's input surface, and a MediaMuxer writes the
 * encoded output, with an AAC track when audio is present. One Handler drives the work through
 * messages: start configures the encoders and the muxer, each next-item message prepares a clip or
 * renders an image's frames, and the end-of-items message drains the video encoder and hands over
 * to audio encoding. The muxer is started only inside drainVideoEncoder, after its tracks are
 * added, because MediaMuxer takes no tracks after start. Presentation times run on across items as
 * elapsedUs plus mediaProcessedUs, and the message cases read shared fields such as running,
 * finishing and audioMixState to choose the next step.
 */
package app.video.audiomix;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import app.helper.FilterHelper;
import video.filter.CropFilter;
import video.filter.EffectFilter;
import video.filter.FilterChain;
import video.filter.GpuFilterWrapper;
import gpu.filter.FilterBase;
import gpu.filter.OesFilter;
import app.audio.compose.AudioComposer;
import video.render.EglCore;
import video.render.FrameSource;
import video.render.GeometryProvider;
import video.render.TexCoordProvider;
import video.render.VideoRenderer;
import app.filter.util.FilterUtils;

import com.video.editor.effect.cut.VideoApplication;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.SaverParam;
import com.video.editor.effect.cut.save.audio.guard.AudioNativeUtils;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Registered with the renderer as its frame source, geometry provider and texture-coordinate
 * provider, so every getter here describes the item at currentMediaIndex. Decoded video frames
 * arrive through onFrameAvailable on the SurfaceTexture that prepareTexture creates.
 */
public class VideoSaver implements FrameSource, SurfaceTexture.OnFrameAvailableListener, GeometryProvider, TexCoordProvider{

    /**
     * Handler message codes; only their identity matters. HandlerAudioFinish, HandlerFinish and
     * HandlerCreateDecoderFailure are tested before the switch, so a case for them inside the
     * switch would never be reached.
     */
    private static final int HandlerStartSaveFlow = 272;
    private static final int HandlerHaveNextRes = 273;
    private static final int HandlerLastImageFinish = 274;
    private static final int HandlerNextVideoFrame = 275;
    private static final int HandlerNoNextRes = 276;
    private static final int HandlerStop = 277;
    private static final int HandlerAudio = 278;
    private static final int HandlerAudioMixFinish = 279;
    private static final int HandlerAudioMixStop = 280;
    private static final int HandlerAudioEncoder = 281;
    private static final int HandlerAudioFinish = 288;
    private static final int HandlerFinish = 289;
    private static final int HandlerCreateDecoderFailure = 291;

    /**
     * Static, so every instance shares it. handlerVideo clears it for each clip and
     * decodeVideoFrame sets it before calling start, so a clip's decoder is started at most once
     * even though swapBuffers calls decodeVideoFrame again after each clip frame.
     */
    public static boolean decoderStarted;
    public AudioComposer audioComposer;
    public boolean videoReady;
    public boolean cancelledFlag;
    // 编码状态标志
    public boolean encoderStarted = false;
    /**
     * Destination of the MediaMuxer created in startSaveFlow; a restart after a decoder failure
     * opens a new muxer on the same path.
     */
    public String  outputPath = null;
    /**
     * Clip length in milliseconds, read from metadata by getCurVideoInfo; a value of zero makes
     * that method reject the clip.
     */
    public long sourceDuration = 0L;
    /**
     * cutEnd minus cutStart for the current clip, in milliseconds; getCurVideoInfo rejects the
     * clip when this is below 1.
     */
    public long cutDuration = 0L;
    // 剪切起始点
    public long cutStart = 0L;
    // 剪切结束点
    public long cutEnd = -1L;
    // 视频抽取器
    public MediaExtractor extractor = null;
    // 视频解码
    public MediaCodec     videoDecoder = null;
    // 视频编码
    public MediaCodec     videoEncoder = null;
    // 视频格式
    public MediaFormat    videoFormat = null;
    // 输出视频格式
    public MediaFormat    videoEncodeFormat = null;
    // 音频编码
    public MediaCodec     audioEncoder = null;
    /**
     * Starts as the requested AAC format and is replaced by the encoder's output format when the
     * audio track is added. It is set to null when no audio track can be added before the muxer
     * starts, and since most audio branches test it together with audioEncoder, a null here turns
     * the audio path off.
     */
    public MediaFormat    audioEncodeFormat = null;
    // 封装MP4器
    public MediaMuxer     muxer = null;

    // 混合器开始状态
    public boolean        muxerStarted = false;
    // 音视频插轨号
    public int            videoTrackIndex = -1, audioTrackIndex = -1;
    // 解码视频Surface
    public SurfaceTexture decodeSurfaceTexture = null;

    // 编码Surface
    public EglCore inputSurface = null;
    // 编码器Buffer信息
    public MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Reused by every call of drainAudioEncoder; each dequeue overwrites it, so its fields hold
     * only until the next dequeue.
     */
    public MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
    // 混合器操锁
    public final Object muxerLock = new Object();
    // 正在运行
    public volatile boolean  running = false;
    /**
     * Set once the last item is done and the video stream has ended. After that, next-item and
     * next-frame messages are ignored, and the mix-finish and mix-stop cases send
     * HandlerAudioEncoder straight away instead of leaving it to the end-of-video case.
     */
    public volatile boolean finishing = false;
    /**
     * Base for decoded frame times: while seekPhase is 0, swapBuffers sets mediaProcessedUs to
     * frameTimestamp minus this value. handlerVideo sets it to -1, and handlerImage sets it to 0
     * when the first item is an image.
     */
    public long frameBaseTime = -1L;
    public long frameTimestamp = 0L;
    public Context context = null;
    public boolean hasAudio = false;
    public int audioStreamCount = 0; //原始视频带音轨的个数
    /**
     * Values 3 to 7 make getCurVideoInfo compute cropMatrix for each clip; the default 1 leaves
     * cropMatrix unchanged.
     */
    public int fitState = 1;  //适应屏幕状态 或者fill状态
    public boolean useBlurBg = false; //是否适应屏幕状态加了背景模糊
    public int blurSize = 20;
    public int bgColor = -16777216; //背景画布颜色
    /**
     * GL texture of the current still image, or -1 when there is none. handlerImage deletes the
     * previous one before loading the next, so at most one image texture exists at a time.
     */
    public int imageTexture = -1;
    /**
     * External OES texture that prepareTexture creates once and binds to decodeSurfaceTexture, the
     * video decoder's output; it stays -1 until then.
     */
    public int videoTexture = -1;
    /**
     * In milliseconds: the constructor sums the media getDuration values,
     * and drainVideoEncoder divides a millisecond count by it.
     */
    public long totalDurationMs = 0L; //片段总长度
    /**
     * Width, height and rotation from the current clip's metadata. A negative rotation is clamped
     * to 0, and 90 or 270 swaps width and height in the crop calculation.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int videoRotation = 0;
    /**
     * Encoder frame size from the save parameters. The decoder-failure case lowers both values to
     * an even size on a smaller step and restarts the save.
     */
    public int outputWidth = 0;
    public int outputHeight = 0;
    /**
     * Receives the progress, finish, stop and decoder-failure callbacks; every call site checks it
     * for null, so it may be left unset.
     */
    public RecorderListener listener = null;
    public int extraCounter = 0;
    public boolean seekPending = false;
    /**
     * While true, decodeVideoFrame does nothing; startNextMedia and handlerVideo clear it for each
     * new item.
     */
    public boolean decodeBusy = false;
    /**
     * Share of the progress range given to video: 1.0 without audio and 0.7 with audio. With
     * audio, audioProgressOffset (0.3) is the audio share, which reportProgress places after the
     * video share.
     */
    public float videoProgressWeight = 1.0f;
    public float audioProgressOffset = 0.0f;
    /**
     * Factor in reportProgress's audio mapping; startSaveFlow resets it to 0.4 at the start of
     * each run.
     */
    public float progressScale = 0.4f;
    /**
     * onFrameAvailable draws only once this reaches warmupFrames. handlerVideo sets it to 0 after
     * seeking, and handlerImage sets it to warmupFrames + 1 so an image passes that test at once.
     */
    public int frameIndex = 0;
    /**
     * Four crop edges of the fitted picture. getCurVideoInfo fills them in for fitState 3 to 7,
     * and the default 0, 0, 1, 1 covers the whole frame.
     */
    public float[] cropMatrix = {0.0f, 0.0f, 1.0f, 1.0f};
    /**
     * Clip frames are drawn only after this many. The constructor also takes (warmupFrames + 1) ×
     * 40 ms off each item's duration, 120 ms with the value 2, so three 5000 ms items give a total
     * of 3 × 4880 = 14640 ms.
     */
    public int warmupFrames = 2;
    /**
     * When true, swapBuffers sets no presentation time, swaps no frame and drains nothing.
     */
    public boolean paused = false;
    /**
     * Consecutive INFO_TRY_AGAIN_LATER results in drainVideoEncoder. Because it is a field, the
     * count carries over between calls; any other encoder status resets it, as does each
     * end-of-stream drain.
     */
    public int retryCount = 0;
    /**
     * Largest video presentation time written so far, in microseconds, or -1 before the first
     * frame. Only later video timestamps are written, and audio samples and PCM input past this
     * value are cut off, so the audio track never outlasts the video.
     */
    public long videoCutDurationUs = -1L;
    /**
     * Consecutive empty polls of the audio encoder; during an end-of-stream drain, more than 50 of
     * them end the audio.
     */
    public int audioRetryCount = 0;
    /**
     * Time of the last written audio sample. A sample is written only when its time is greater,
     * which keeps the audio track strictly increasing; handlerAudio resets this to -1.
     */
    public long lastAudioWriteUs = -1L;
    /**
     * Once true, drainAudioEncoder returns at once; handlerAudio and handlerAudioEncoder clear it
     * before new audio work.
     */
    public boolean audioDone = false; //记录编码器结束的标志位
    /**
     * swapBuffers calls eglSwapBuffers, which sends the drawn frame to the encoder, only while
     * this is true. startNextMedia clears it for each item and handlerImage sets it.
     */
    public boolean frameReady = false;
    // Handler
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int msg = message.what;
            //如果被打断，则直接销毁资源
            if (!VideoSaver.this.running) {
                msg = HandlerStop;
            }
            // Three codes are routed before the switch: HandlerAudioFinish is sent on as
            // HandlerFinish, HandlerFinish closes the file and reports success, and
            // HandlerCreateDecoderFailure retries at a smaller size.
            if (msg != HandlerAudioFinish) {
                if (msg != HandlerFinish) {
                    if (msg != HandlerCreateDecoderFailure) {
                        switch (msg) {
                            case HandlerStartSaveFlow:
                                VideoSaver.this.startSaveFlow();
                                return;
                            case HandlerHaveNextRes:
                                // Once finishing is set, these late messages are dropped, so no
                                // new item can start after the video stream has ended.
                                if (VideoSaver.this.finishing) {
                                    return;
                                }
                                VideoSaver.startNextMedia(VideoSaver.this);
                                return;
                            case HandlerLastImageFinish:
                                if (VideoSaver.this.finishing) {
                                    return;
                                }
                                VideoSaver.this.handler.sendEmptyMessage(HandlerHaveNextRes);
                                return;
                            case HandlerNextVideoFrame:
                                if (VideoSaver.this.finishing) {
                                    return;
                                }
                                if (VideoSaver.this.finishing) {
                                    return;
                                }
                                VideoSaver.this.decodeVideoFrame();
                                return;
                            case HandlerNoNextRes:
                                if (VideoSaver.this.finishing) {
                                    return;
                                }
                                // With audio, the video encoder first gets end of stream, then
                                // audioMixState is read and finishing set under audioLock. The
                                // mix-finish and mix-stop cases take the same lock, so whichever
                                // side comes second sends HandlerAudioEncoder: this case when the
                                // mix has already ended (state 1 or 2), otherwise those cases once
                                // they see finishing.
                                if (VideoSaver.this.audioEncodeFormat != null && VideoSaver.this.audioEncoder != null) {
                                    VideoSaver.this.retryCount = 0;
                                    VideoSaver.this.drainVideoEncoder(true);
                                    int preState;
                                    synchronized (VideoSaver.this.audioLock) {
                                        preState = VideoSaver.this.audioMixState;
                                        VideoSaver.this.finishing = true;
                                    }
                                    if (preState > 0) {
                                        Log.e("VideoSaver", "Handler HandlerVideoFinish HandlerAudioEncoder!");
                                        VideoSaver.this.finishing = true;
                                        VideoSaver.this.handler.sendEmptyMessage(HandlerAudioEncoder);
                                    }
                                    return;
                                }
                                // No audio track: the video encoder is drained with end-of-stream,
                                // and then the file can be finalised.
                                VideoSaver.this.retryCount = 0;
                                VideoSaver.this.drainVideoEncoder(true);
                                VideoSaver.this.handler.sendEmptyMessage(HandlerFinish);
                                return;
                            case HandlerStop:
                                // Releasing resources also stops the muxer, and only then does the
                                // listener hear of the stop. Cancel and every failure that sends
                                // HandlerStop end here.
                                VideoSaver.this.releaseResources();
                                if (VideoSaver.this.listener != null) {
                                    VideoSaver.this.listener.onMyRecorderProcessStoped();
                                    return;
                                }
                                return;
                            case HandlerAudio:
                                VideoSaver.this.handlerAudio();
                                return;
                            case HandlerAudioMixFinish: //混音完成
                                Log.e("VideoSaver", "Handler HandlerAudioMixFinish !");
                                synchronized (VideoSaver.this.audioLock) {
                                    // State 2 makes handlerAudioEncoder encode the mixed PCM file.
                                    // It is written under audioLock so the end-of-video case reads
                                    // a settled value.
                                    VideoSaver.this.audioMixState = 2;
                                    if (VideoSaver.this.finishing) {
                                        Log.e("VideoSaver", "Handler HandlerAudioMixFinish HandlerAudioEncoder!");
                                        VideoSaver.this.handler.sendEmptyMessage(HandlerAudioEncoder);
                                    }
                                }
                                return;
                            case HandlerAudioMixStop:
                                //停止混音
                                Log.e("VideoSaver", "Handler HandlerAudioMixStop !");
                                synchronized (VideoSaver.this.audioLock) {
                                    // State 1 makes handlerAudioEncoder write a short silent track
                                    // instead of mixed audio.
                                    VideoSaver.this.audioMixState = 1;
                                    if (VideoSaver.this.finishing) {
                                        Log.e("VideoSaver", "Handler HandlerAudioMixFinish HandlerAudioEncoder!");
                                        VideoSaver.this.handler.sendEmptyMessage(HandlerAudioEncoder);
                                    }
                                }
                                return;
                            case HandlerAudioEncoder:
                                VideoSaver.this.handlerAudioEncoder();
                                return;
                            default:
                                return;
                        }
                    }
                    Log.e("VideoSaver", "------HandlerCreateDecoderFailure------");
                    // 首个片段创建解码器失败时，缩小输出尺寸后重新开始
                    if (VideoSaver.this.currentMediaIndex < 1) {
                        // Example: a 1080×1920 output has a longer side of 1920, which is not
                        // above 1920 but is above 1280, so the next step is 1280. A longer side of
                        // 640 or less gives 0, and the save then stops below.
                        int scale = VideoSaver.this.outputWidth > VideoSaver.this.outputHeight ? VideoSaver.this.outputWidth : VideoSaver.this.outputHeight;
                        int defaultWidth = scale > 1920 ? 1920 : scale > 1280 ? 1280 : scale > 720 ? 720 : scale > 640 ? 640 : 0;
                        int tmpW;
                        // Fits the step to aspectRatio by the longer side. Example: with
                        // aspectRatio 0.5625 the height 1280 / 0.5625 ≈ 2275 exceeds 1280, so the
                        // width becomes 720 and the height 1280; with the default 1.0 both become
                        // 1280.
                        int tmpH = (int) (1.0f * ((float) defaultWidth) / VideoSaver.this.aspectRatio);
                        if (tmpH > defaultWidth) {
                            tmpW = (int) (((float) defaultWidth) * VideoSaver.this.aspectRatio);
                            tmpH = defaultWidth;
                        } else {
                            tmpW = defaultWidth;
                        }
                        //扭转为偶数
                        if (tmpW % 2 == 1) {
                            tmpW--;
                        }

                        if (tmpH % 2 == 1) {
                            tmpH--;
                        }

                        VideoSaver.this.outputWidth = tmpW;
                        VideoSaver.this.outputHeight = tmpH;
                        Log.e("VideoSaver", "------HandlerCreateDecoderFailure------w:" + VideoSaver.this.outputWidth + " h:" + VideoSaver.this.outputHeight);

                        // Sizes of 10 or less, such as those from the 0 step, end in HandlerStop
                        // instead of a retry.
                        if (VideoSaver.this.outputWidth > 10 && VideoSaver.this.outputHeight > 10) {
                            if (VideoSaver.this.currentMediaIndex == 0) {
                                VideoSaver.this.currentMediaIndex = -1;
                            }

                            // The encoder, muxer and EGL surface are released first, so
                            // startSaveFlow builds them again at the new size.
                            VideoSaver.this.releaseResources();
                            Log.e("VideoSaver", "------HandlerCreateDecoderFailure------");
                            VideoSaver.this.handler.sendEmptyMessage(HandlerStartSaveFlow);
                            return;
                        }
                    }

                    VideoSaver.this.handler.sendEmptyMessage(HandlerStop);
                } else {
                    // Releasing resources stops the muxer, which completes the MP4 file, and only
                    // then is the listener told that the save finished.
                    Log.e("VideoSaver", "HandlerFinish handleMessage !");
                    Log.e("VideoSaver", "OutPutPath:" + VideoSaver.this.outputPath);
                    VideoSaver.this.releaseResources();
                    if (VideoSaver.this.listener != null) {
                        VideoSaver.this.listener.onMyRecorderProcessFinish();
                    }
                }
            } else {
                // Sent on through the queue rather than handled here, so messages queued before it
                // are handled before the file is closed.
                VideoSaver.this.handler.sendEmptyMessage(HandlerFinish);
            }
        }
    };
    /**
     * Index into mMediaList of the item being rendered: -1 before the first item and equal to the
     * list size once all are done. Outside the list the getters return -1 or null.
     */
    public int currentMediaIndex = 0;
    /**
     * mediaProcessedUs is the time into the current item in microseconds and elapsedUs the total
     * of all earlier items; swapBuffers stamps each frame with their sum.
     */
    public long mediaProcessedUs = 0L;
    public long elapsedUs = 0L;
    /**
     * 0 while a clip plays, so swapBuffers takes mediaProcessedUs from frame timestamps and calls
     * decodeVideoFrame. It is 1 for images and before the first item, where the image loop
     * advances mediaProcessedUs itself.
     */
    public int seekPhase = 0;
    /**
     * While true, encoded video output is discarded with a flush, and swapBuffers posts redraws
     * until keyFrameCount reaches 10.
     */
    public boolean keyFrameRequested = false;
    public int keyFrameCount = 0;
    /**
     * Read only by the decoder-failure resize, which uses it to derive the height from the width.
     */
    public float aspectRatio = 1.0f;
    /**
     * Keeps the mixing task to one start per object.
     */
    public boolean audioMixStarted = false;
    /**
     * Counters for the silence path of handlerAudioEncoder: buffers queued so far, and
     * input-buffer requests that failed since the last write.
     */
    public int emptyWriteCount = 0;
    public int inputBufferMissCount = 0;
    public volatile int audioMixState = -1;//混音结果//-1,未开启混音 // 1,混音停止 //2,混音完成
    /**
     * PCM file that handlerAudioEncoder reads after the mix finishes; when it is empty, no audio
     * is encoded and the flow goes on to HandlerAudioFinish.
     */
    public String audioPath = null;
    /**
     * Guards audioMixState and finishing together, shared between the end-of-video case and the
     * mix result cases.
     */
    public Object audioLock = new Object();
    public long emptyCount = -1L;
    /**
     * Time of the last progress callback, used to keep reports at least 300 ms apart.
     */
    public long lastProgressTime = 0L;
    /**
     * In reportProgress, the first flag-1 value seen while finishing, which later values are
     * measured from; it is reset to 0 while not finishing.
     */
    public float baseProgress = -1.0f;
    public SaverParam saveParam;
    /**
     * The items to save, in order; currentMediaIndex indexes this list.
     */
    public List<BaseMedia> mMediaList;
    public VideoRenderer   renderer;

    public void setMyRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Save callbacks: onMyRecorderProcessing receives a progress value, ProcessFinish follows a
     * completed file, ProcessStoped follows a teardown after a stop or failure, and
     * CreateDecoderFailure is called when no decoder can be configured for a clip.
     */
    public interface RecorderListener {
        void onMyRecorderProcessing(float process);
        void onMyRecorderProcessFinish();
        void onMyRecorderProcessStoped();
        void onMyRecorderCreateDecoderFailure();
    }
    /**
     * Builds the filter chain and renderer once, at the output size from the parameters, and adds
     * up the item durations for progress. Nothing is encoded until a HandlerStartSaveFlow message
     * is handled.
     */
    public VideoSaver(Context context, SaverParam saverParam) {
        this.context = context;
        saveParam = saverParam;

        long segmentDuration = 0L;
        // 片段总长度
        mMediaList = saverParam.medias;
        for (BaseMedia baseMedia : mMediaList) {
            // Each item's duration loses (warmupFrames + 1) × 40 ms, so with warmupFrames 2 a 5000
            // ms item counts as 4880 ms.
            segmentDuration += (baseMedia.getDuration() - (warmupFrames + 1) * 40);
        }
        // A non-positive sum leaves totalDurationMs at 0.
        if (segmentDuration > 0) {
            totalDurationMs = segmentDuration;
        }

        outputPath = saverParam.outputPath;

        cutStart = 0;
        // getCurVideoInfo sets the cut range again from each clip's trim values.
        cutEnd = -1;

        encoderStarted = false;

        outputWidth = saverParam.width;
        outputHeight = saverParam.height;

        if (saverParam.musics != null) {
            // A music list marks audio here, but startSaveFlow recomputes hasAudio from the
            // counted audio streams.
            hasAudio = true;
        }

        // 配置滤镜
        FilterChain filterChain = new FilterChain();
        filterChain.addFilter(new OesFilter());
        FilterBase base1 = new FilterBase();
        filterChain.addFilter(base1);
        EffectFilter effectFilter = new EffectFilter(4);
        effectFilter.setBgBlur(saverParam.bgBlur);
        effectFilter.bgColor = saverParam.bgColor;
        effectFilter.firstFilter.setBgColor(saverParam.bgColor);
        effectFilter.secondFilter.setBgColor(saverParam.bgColor);
        filterChain.addFilter(effectFilter);
        FilterBase base2 = new FilterBase();
        filterChain.addFilter(base2);
        CropFilter cropFilter = new CropFilter();
        filterChain.addFilter(cropFilter);
        GpuFilterWrapper effectFilterWrapper = new GpuFilterWrapper(GPUFilterType.NOFILTER);
        filterChain.addFilter(effectFilterWrapper);
        Log.e("tag", "ssss:"+filterChain.filters.size());
        // Effects are applied only when a background colour is given; a colour of 0 resets them.
        if (saverParam.bgColor != 0) {
            filterChain.scaled = true;
            filterChain.setScale(filterChain.scale);
        } else {
            filterChain.resetScale();
        }
        renderer = new VideoRenderer(outputWidth, outputHeight, filterChain);
        renderer.frameSource = this;
        renderer.geometry = this;
        renderer.texCoordProvider = this;
    }

    @Override
    public boolean isFrameAvailable() {
        return true;
    }

    @Override
    public int getSourceType() {
        if (this.currentMediaIndex < this.mMediaList.size() && this.currentMediaIndex >= 0) {
            return this.mMediaList.get(this.currentMediaIndex) instanceof VideoMedia ? 0 : 1;
        }
        return -1;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return this.decodeSurfaceTexture;
    }

    @Override
    public int getTextureId() {
        int sourceType = getSourceType();
        if (sourceType == 0) {
            return this.videoTexture;
        }
        if (sourceType != 1) {
            return -1;
        }
        return this.imageTexture;
    }

    @Override
    public float[] getTexCoords() {
        return new float[0];
    }

    @Override
    public float[] getCropVertices(int surfaceWidth, int surfaceHeight) {
        if (this.currentMediaIndex < this.mMediaList.size() && this.currentMediaIndex >= 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            return this.mMediaList.get(this.currentMediaIndex).getFitVertices(surfaceWidth, surfaceHeight);
        }
        return null;
    }

    @Override
    public float[] getMediaTexCoords() {
        if (this.currentMediaIndex < this.mMediaList.size() && this.currentMediaIndex >= 0) {
            // A copy is returned, so changes by the caller do not reach the item's own array.
            return (float[]) this.mMediaList.get(this.currentMediaIndex).textureCoords.clone();
        }
        return null;
    }

    @Override
    public float[] getCropTexCoords(int surfaceWidth, int surfaceHeight) {
        if (this.currentMediaIndex < this.mMediaList.size() && this.currentMediaIndex >= 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            BaseMedia baseMedia = this.mMediaList.get(this.currentMediaIndex);
            float videoRatio = baseMedia.getAspectRatio();
            float textureRatio = ((float) surfaceWidth) / surfaceHeight;
            int croppedWidth;
            int croppedHeight;
            if (videoRatio < textureRatio) {
                croppedWidth = baseMedia.getWidth();
                croppedHeight = (int) (croppedWidth / textureRatio);
            } else {
                croppedHeight = baseMedia.getHeight();
                croppedWidth = (int) (croppedHeight * textureRatio);
            }
            float u = ((float) (baseMedia.getWidth() - croppedWidth)) / baseMedia.getWidth() / 2.0f;
            float croppedV = ((float) (baseMedia.getHeight() - croppedHeight)) / baseMedia.getHeight() / 2.0f;
            return new float[]{u, 1.0f - croppedV, 1.0f - u, 1.0f - croppedV, u, croppedV, 1.0f - u, croppedV};
        }
        return null;
    }

    /**
     * Tries, in list order, every encoder that lists the MIME type and keeps the first one that
     * both creates and configures. A creation error moves on to the next codec, and a configure
     * error releases the codec first. The codec is left configured but not started, because
     * firstTimeSetup must create its input surface between configure and start.
     */
    public final boolean configureVideoEncoder(MediaFormat mediaFormat) {
        if (mediaFormat == null) {
            return false;
        }
        String mime = mediaFormat.getString("mime");
        if (mime == null) {
            return false;
        }
        for (MediaCodecInfo codecInfo : new MediaCodecList(0).getCodecInfos()) {
            if (codecInfo.isEncoder()) {
                boolean found = false;
                String[] supportedTypes = codecInfo.getSupportedTypes();
                int length = supportedTypes.length;
                for (int i = 0; i < length; i++) {
                    if (mime.equals(supportedTypes[i])) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    MediaCodec codec;
                    try {
                        codec = this.videoEncoder = MediaCodec.createByCodecName(codecInfo.getName());
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    try {
                        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("mVideoEncoder.configure : ");
                        stringBuilder.append(mediaFormat);
                        Log.i("VideoSaver", stringBuilder.toString());
                        return true;
                    } catch (IllegalArgumentException | MediaCodec.CryptoException | MediaCodec.CodecException e) {
                        this.videoEncoder.release();
                    }
                }
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void decodeVideoFrame() {
        if (!this.decodeBusy) {
            Log.i("VideoSaver", "----------decodeVideoFrame2------------");
            if (this.extractor == null || this.videoFormat == null || this.videoDecoder == null) {
                Log.e("VideoSaver", "decodeVideoFrame2 mVideoDecoder is null!");
                this.handler.sendEmptyMessage(HandlerHaveNextRes);
            } else if (!decoderStarted) {
                try {
                    decoderStarted = true;
                    this.videoDecoder.start();
                } catch (Exception e) {
                    this.videoDecoder.release();
                    this.videoDecoder = null;
                    this.handler.sendEmptyMessage(HandlerNextVideoFrame);
                }
            }
        }
    }

    /**
     * Moves encoded AAC from the audio encoder into the muxer, waiting 2 ms per poll. Without
     * endOfStream it returns at the first empty poll, or after up to 10 extra rounds once data was
     * written. With endOfStream it keeps polling until the encoder's end flag, a sample past the
     * video length, or more than 50 empty polls.
     */
    public final void drainAudioEncoder(boolean endOfStream) {
        Log.i("VideoSaver", "----------drainAudioEncoder----------!");
        if (this.audioDone) {
            return;
        }

        if (endOfStream) {
            Log.i("VideoSaver", "----------mAudioEncoder----------endOfStream!");
        }
        if (this.audioEncodeFormat == null || this.audioEncoder == null) {
            return;
        }

        try {
            ByteBuffer[] outputBuffers = this.audioEncoder.getOutputBuffers();
            boolean dataEncoded = false;
            int redos = 0;
            while (this.running && !this.audioDone) {
                int encoderStatus = this.audioEncoder.dequeueOutputBuffer(this.audioBufferInfo, 2000L);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {  // 超过2000
                    Log.i("VideoSaver", "Audio Encode output INFO_TRY_AGAIN_LATER!!!");
                    int audioRetryCnt = ++this.audioRetryCount;
                    if (!endOfStream) {
                        return;
                    }
                    // audioRetryCount carries over between calls, so a long run of empty polls at
                    // end of stream marks the audio done instead of polling forever.
                    if (audioRetryCnt > 50) {
                        this.audioDone = true;
                        return;
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    this.audioRetryCount = 0;
                    Log.i("VideoSaver", "Audio Encode output INFO_OUTPUT_BUFFERS_CHANGED!!!");
                    this.audioEncoder.getOutputBuffers();
                    return;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    this.audioRetryCount = 0;
                    Log.i("VideoSaver", "Audio Encode output INFO_OUTPUT_FORMAT_CHANGED!!!");
                    // MediaMuxer accepts tracks only before start, so a format change after the
                    // muxer has started cannot be added and is ignored.
                    if (this.muxerStarted) {
                        Log.e("VideoSaver", "Audio encoder format changed twice!");
                        return;
                    }
                    // The audio track is added under muxerLock, and notifyAll wakes any thread
                    // waiting on that lock. drainVideoEncoder checks audioTrackIndex before it
                    // starts the muxer.
                    synchronized (this.muxerLock) {
                        this.audioEncodeFormat = this.audioEncoder.getOutputFormat();
                        this.audioTrackIndex = this.muxer.addTrack(this.audioEncodeFormat);
                        Log.i("VideoSaver", "Muxer add Audio Track!!!");
                        try {
                            if (this.audioEncodeFormat != null) {
                                synchronized (this.muxerLock) {
                                    this.muxerLock.notifyAll();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                } else {
                    this.audioRetryCount = 0;
                    ByteBuffer encodedData = outputBuffers[encoderStatus];
                    if (encodedData == null) {
                        Log.e("VideoSaver", "encodedData is null!");
                        return;
                    } else if ((this.audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.e("VideoSaver", "AudioEncoder BUFFER_FLAG_CODEC_CONFIG !");
                        // Codec config data is not written as a sample: a size of 0 makes the
                        // checks below skip it, and the track format from getOutputFormat carries
                        // that data.
                        this.audioBufferInfo.size = 0;
                    }
                    long presentationTimeUs = this.audioBufferInfo.presentationTimeUs;
                    // Example: with videoCutDurationUs at 10,000,000 and lastAudioWriteUs at
                    // 4,000,000, a sample at 4,023,000 is written, one at 3,990,000 is dropped,
                    // and one at 10,020,000 ends the audio.
                    if (this.audioBufferInfo.size != 0 && presentationTimeUs <= this.videoCutDurationUs && presentationTimeUs > this.lastAudioWriteUs) {
                        if (this.muxerStarted) {
                            encodedData.position(this.audioBufferInfo.offset);
                            encodedData.limit(this.audioBufferInfo.offset + this.audioBufferInfo.size);
                            this.lastAudioWriteUs = presentationTimeUs;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("write presentUs:");
                            stringBuilder.append(presentationTimeUs);
                            stringBuilder.append("  mWriteVideoTimeUsBack:");
                            stringBuilder.append(this.videoCutDurationUs);
                            stringBuilder.append("  mWriteAudioTimeUsBack:");
                            stringBuilder.append(this.lastAudioWriteUs);
                            Log.i("VideoSaver", stringBuilder.toString());
                            this.muxer.writeSampleData(this.audioTrackIndex, encodedData, this.audioBufferInfo);
                            // Example: lastAudioWriteUs 5,000,000 against videoCutDurationUs
                            // 10,000,000 reports 0.5 under audio flag 2.
                            reportProgress(2, (1.0f * (((float) this.lastAudioWriteUs) / 1000.0f)) / (((float) this.videoCutDurationUs) / 1000.0f));
                            dataEncoded = true;
                        } else {
                            Log.e("VideoSaver", "muxer hasn't started!");
                            return;
                        }
                    } else if (this.audioBufferInfo.size != 0 && presentationTimeUs > this.videoCutDurationUs) {
                        StringBuilder stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("----------presentUs:");
                        stringBuilder2.append(presentationTimeUs);
                        stringBuilder2.append(" > mVideoCutDuration:");
                        stringBuilder2.append(this.videoCutDurationUs);
                        Log.d("VideoSaver", stringBuilder2.toString());
                        this.audioDone = true;
                    }
                    // The buffer goes back to the encoder whether or not the sample was written,
                    // before the end checks.
                    this.audioEncoder.releaseOutputBuffer(encoderStatus, false);
                    if ((this.audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || this.audioDone) {
                        Log.i("VideoSaver", "Encoder Audio BUFFER_FLAG_END_OF_STREAM !!");
                        return;
                    } else if (!endOfStream) {
                        if (dataEncoded && redos < 10) {
                            redos++;
                            continue;
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves encoded AVC output into the muxer; at end of stream it first signals the end on the
     * input surface. Returns false when the encoder is not set up, the format changes twice, a
     * buffer is null, or data comes before the muxer has started; otherwise it returns true once
     * the loop stops.
     */
    public final boolean drainVideoEncoder(boolean endOfStream) {
        if (this.encoderStarted && this.videoEncoder != null && this.videoEncodeFormat != null) {
            if (endOfStream) {
                try {
                    this.videoEncoder.signalEndOfInputStream();
                    Log.i("VideoSaver", "drainVideoEncoder signalEndOfInputStream !!!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ByteBuffer[] outputBuffers = this.videoEncoder.getOutputBuffers();
            boolean dataWritten = false;
            int redos = 0;
            while (this.running) {
                int encoderStatus;
                try {
                    encoderStatus = this.videoEncoder.dequeueOutputBuffer(this.videoBufferInfo, 2000L);
                } catch (Exception e) {
                    e.printStackTrace();
                    encoderStatus = MediaCodec.INFO_TRY_AGAIN_LATER;
                }
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.i("VideoSaver", "drainVideoEncoder INFO_TRY_AGAIN_LATER !!!:" + this.retryCount);
                    // Empty polls are retried only while the muxer has not started or at end of
                    // stream, up to 10 or 30 in a row. With a started muxer and no end of stream,
                    // the first empty poll ends the call.
                    if (endOfStream || !this.muxerStarted) {
                        this.retryCount++;
                        if (endOfStream ? this.retryCount <= 30 : this.retryCount <= 10) {
                            continue;
                        }
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.e("VideoSaver", "drainVideoEncoder INFO_OUTPUT_BUFFERS_CHANGED!:" + outputBuffers);
                    outputBuffers = this.videoEncoder.getOutputBuffers();
                    this.retryCount = 0;
                    if (this.running) {
                        continue;
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.e("VideoSaver", "drainVideoEncoder INFO_OUTPUT_FORMAT_CHANGED!");
                    this.retryCount = 0;
                    if (this.muxerStarted) {
                        Log.e("VideoSaver", "Video encoder format changed twice!");
                        return false;
                    }
                    // The video track is added first. If audio is configured, the audio encoder is
                    // polled up to 20 times for its own format change so both tracks go in before
                    // start. If there is still no audio track, the audio encoder is stopped,
                    // released and nulled, and the file gets video only; HandlerAudio is sent only
                    // when the audio track exists.
                    synchronized (this.muxerLock) {
                        this.videoEncodeFormat = this.videoEncoder.getOutputFormat();
                        this.videoTrackIndex = this.muxer.addTrack(this.videoEncodeFormat);
                        Log.i("VideoSaver", "Muxer mVideoEncodeFormat:" + this.videoEncodeFormat);
                        Log.i("VideoSaver", "Muxer add Video Track!!!");
                        if (this.audioEncodeFormat != null && this.audioEncoder != null) {
                            int audioTryCnt = 0;
                            try {
                                // 等待音频轨道加入混合器
                                while (this.running && this.audioTrackIndex == -1 && audioTryCnt < 20) {
                                    try {
                                        drainAudioEncoder(false);
                                        audioTryCnt++;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (this.audioTrackIndex == -1) {
                                    this.audioEncodeFormat = null;
                                    try {
                                        this.audioEncoder.stop();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        this.audioEncoder.release();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    this.audioEncoder = null;
                                }
                                // After start no track may be added, so muxerStarted gates every
                                // write in both drain methods.
                                this.muxer.start();
                                this.muxerStarted = true;
                                if (this.audioTrackIndex != -1) {
                                    this.handler.sendEmptyMessage(HandlerAudio);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            this.muxer.start();
                            this.muxerStarted = true;
                        }
                    }
                    if (this.running) {
                        continue;
                    }
                } else {
                    this.retryCount = 0;
                    ByteBuffer encodedData = outputBuffers[encoderStatus];
                    if (encodedData == null) {
                        Log.e("VideoSaver", "encoderOutputBuffer " + encoderStatus + " was null!");
                        return false;
                    }
                    if ((this.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.e("VideoSaver", "drainVideoEncoder BUFFER_FLAG_CODEC_CONFIG:" + this.videoBufferInfo.size);
                        this.videoBufferInfo.size = 0;
                    }
                    if (this.videoBufferInfo.size != 0) {
                        if (!this.muxerStarted) {
                            Log.e("VideoSaver", "muxer hasn't started!");
                            return false;
                        }
                        Log.e("VideoSaver", "--------Video Encoder persent---------:" + this.videoBufferInfo.presentationTimeUs + " flag:" + this.videoBufferInfo.flags);
                        // While a key frame is requested, encoded output is thrown away and the
                        // encoder is flushed instead of written.
                        if (!this.keyFrameRequested) {
                            encodedData.position(this.videoBufferInfo.offset);
                            encodedData.limit(this.videoBufferInfo.offset + this.videoBufferInfo.size);
                            long presentationTimeUs = this.videoBufferInfo.presentationTimeUs;
                            // Only increasing timestamps are written, and videoCutDurationUs
                            // follows the last one, so it ends as the video length used for the
                            // audio cut-off. Example: frames at 0, 40,000, 40,000 and 80,000 µs
                            // write three samples.
                            if (presentationTimeUs > this.videoCutDurationUs) {
                                this.videoCutDurationUs = presentationTimeUs;
                                this.muxer.writeSampleData(this.videoTrackIndex, encodedData, this.videoBufferInfo);
                                Log.i("VideoSaver", "MediaMuxer write presentationTimeUs:" + this.videoBufferInfo.presentationTimeUs + " flag:" + this.videoBufferInfo.flags);
                            }
                            // Example: elapsedUs 4,880,000 and mediaProcessedUs 2,000,000 give
                            // 6880 ms; against a total of 14640 ms that is 0.47, reported as 0.33
                            // when the video share is 0.7.
                            reportProgress(0, (float) (int) ((this.elapsedUs + this.mediaProcessedUs) / 1000L) / this.totalDurationMs);
                            this.videoEncoder.releaseOutputBuffer(encoderStatus, false);
                            dataWritten = true;
                        } else {
                            this.videoEncoder.releaseOutputBuffer(encoderStatus, false);
                            Log.e("VideoSaver", "--------mVideoEncoder.flush---------!");
                            try {
                                this.videoEncoder.flush();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        this.videoEncoder.releaseOutputBuffer(encoderStatus, false);
                    }
                    // Without the end flag, an end-of-stream drain keeps going and a normal drain
                    // polls once more after writing data; any other case, or the end flag, leaves
                    // the loop.
                    if ((this.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        if (endOfStream) {
                            continue;
                        }
                        if (dataWritten && redos < 1) {
                            Log.i("VideoSaver", "-------------drainVideoEncoder redo!!!----------------");
                            redos++;
                            continue;
                        }
                    }
                }
                break;
            }
            return true;
        }
        Log.e("VideoSaver", "drainVideoEncoder is not init or mVideoEncoder or mVideoEncodeFormat is null!");
        return false;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.i("VideoSaver", "-----------onSurfaceTextureFrameAvailable----------");
        // A missing renderer or a cleared running flag ends the save through HandlerStop.
        if (this.renderer == null || !this.running) {
            this.handler.sendEmptyMessage(HandlerStop);
            Log.e("VideoSaver", "HandlerStop onSurfaceTextureFrameAvailable stop running!");
        } else if (this.frameIndex >= this.warmupFrames) {
            float progress = (1.0f * ((float) ((int) ((this.frameTimestamp - this.frameBaseTime) / 1000)))) / ((float) this.cutDuration);
            if (progress < 0.0f) {
                progress = 0.0f;
            }
            if (progress > 1.0f) {
                progress = 1.0f;
            }
            // 画面绘制
            this.renderer.onDrawFrame(null);
            this.renderer.onDrawFrame(null);
            swapBuffers();
        }
    }

    /**
     * Copies the given audio file into a subfolder of the public Movies folder, writes its audio
     * track into a sidecar "<copy>.aac" with evenly spaced timestamps, and compares the rewritten
     * length with the source's metadata duration. Both temporary files are deleted on every path.
     * True means a track was found and both lengths are positive.
     */
    public final boolean muxAudioFile(File audioSegFile) {
        String srcPath = audioSegFile.getPath();
        String outAac = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator + this.context.getResources().getString(R.string.app_name);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(outAac);
        stringBuilder.append(File.separator);
        stringBuilder.append(System.currentTimeMillis());
        stringBuilder.append("_");
        stringBuilder.append(audioSegFile.getName());
        File outFile = new File(stringBuilder.toString());
        copyFile(srcPath, outFile.getPath());
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(outFile.getPath());
            int audioIndex = -1;
            int trackCount = extractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                // When there are several audio tracks, the last one wins.
                if (extractor.getTrackFormat(i).getString("mime").startsWith("audio/")) {
                    audioIndex = i;
                }
            }
            if (audioIndex == -1) {
                extractor.release();
                if (outFile.exists()) {
                    outFile.delete();
                }
                return false;
            }
            extractor.selectTrack(audioIndex);
            MediaFormat mediaFormat = extractor.getTrackFormat(audioIndex);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(outFile.getPath());
            stringBuilder2.append(".aac");
            MediaMuxer mediaMuxer = new MediaMuxer(stringBuilder2.toString(), 0);
            int writeAudioTrackIndex = mediaMuxer.addTrack(mediaFormat);
            mediaMuxer.start();
            ByteBuffer byteBuffer = ByteBuffer.allocate(512000);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            extractor.readSampleData(byteBuffer, 0);
            if (extractor.getSampleFlags() == 1) {
                extractor.advance();
            }
            extractor.readSampleData(byteBuffer, 0);
            long firstTimeUs = extractor.getSampleTime();
            extractor.advance();
            extractor.readSampleData(byteBuffer, 0);
            long mediaMuxerLastTime = 0;
            long secondTimeUs = extractor.getSampleTime();
            // Absolute gap between the two sample times read above, used as a fixed step for every
            // rewritten sample.
            long sampleUs = Math.abs(secondTimeUs - firstTimeUs);
            extractor.unselectTrack(audioIndex);
            extractor.selectTrack(audioIndex);
            while (true) {
                int readSampleSize = extractor.readSampleData(byteBuffer, 0);
                if (readSampleSize < 0) {
                    break;
                }
                bufferInfo.size = readSampleSize;
                bufferInfo.flags = extractor.getSampleFlags();
                extractor.advance();
                bufferInfo.offset = 0;
                // The shared BufferInfo starts at 0, so the first sample is stamped one step in.
                // Example: sample times 0 and 23,219 µs give steps of 23,219, so samples are
                // stamped 23,219, 46,438 and so on.
                bufferInfo.presentationTimeUs += sampleUs;
                // Whole seconds, truncated, so 29,976,000 µs counts as 29.
                mediaMuxerLastTime = bufferInfo.presentationTimeUs / 1000000;
                mediaMuxer.writeSampleData(writeAudioTrackIndex, byteBuffer, bufferInfo);
            }
            int duration = 0;
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(audioSegFile.getPath());
                // Metadata duration in milliseconds, divided down to whole seconds; if the read
                // fails it stays 0, and the check below then fails.
                duration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append(duration);
            stringBuilder3.append("--------------------------");
            stringBuilder3.append(mediaMuxerLastTime);
            Log.e("adad", stringBuilder3.toString());
            // Fails when either length is 0 or less: the first test holds when mediaMuxerLastTime
            // ≤ 0 and the second when duration ≤ 0. Example: 30 s against 29 s passes.
            if (duration - mediaMuxerLastTime >= duration || mediaMuxerLastTime - duration >= mediaMuxerLastTime) {
                mediaMuxer.release();
                extractor.release();
                if (outFile.exists()) {
                    outFile.delete();
                }
                StringBuilder stringBuilder4 = new StringBuilder();
                stringBuilder4.append(outFile.getPath());
                stringBuilder4.append(".aac");
                File aacFile = new File(stringBuilder4.toString());
                if (aacFile.exists()) {
                    aacFile.delete();
                }
                return false;
            }
            mediaMuxer.stop();
            Log.e("adad", "HandlerAudioMixStop--------    mediaMuxer.stop();");
            mediaMuxer.release();
            extractor.release();
            if (outFile.exists()) {
                outFile.delete();
            }
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append(outFile.getPath());
            stringBuilder5.append(".aac");
            File aacFile = new File(stringBuilder5.toString());
            if (aacFile.exists()) {
                aacFile.delete();
            }
            return true;
        } catch (Exception e) {
            extractor.release();
            if (outFile.exists()) {
                outFile.delete();
            }
            StringBuilder stringBuilder6 = new StringBuilder();
            stringBuilder6.append(outFile.getPath());
            stringBuilder6.append(".aac");
            File aacFile = new File(stringBuilder6.toString());
            if (aacFile.exists()) {
                aacFile.delete();
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies oldPath to newPath in 1444-byte chunks, creating the target first when needed and
     * printing the running byte count. Errors are printed and swallowed, so the caller goes on
     * with whatever the target holds; a missing source leaves an empty target if it could be
     * created.
     */
    private void copyFile(String oldPath, String newPath) {
        try {
            File dst;
            File src = new File(oldPath);
            if (!new File(newPath).exists()) {
                dst = new File(newPath);
                dst.createNewFile();
            }
            if (src.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                int byteread = 0;
                while (true) {
                    int read = inStream.read(buffer);
                    int length = read;
                    if (read != -1) {
                        byteread += length;
                        PrintStream printStream = System.out;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(byteread);
                        stringBuilder.append("");
                        printStream.println(stringBuilder.toString());
                        fs.write(buffer, 0, length);
                    } else {
                        inStream.close();
                        fs.close();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Sets running, then configures the AVC encoder, the muxer, the EGL input surface and, when
     * any audio stream exists, the AAC encoder. It then resets the per-run counters and sends
     * HandlerHaveNextRes to start the first item; setup failures end in HandlerStop through the
     * null check below.
     */
    public final void startSaveFlow() {
        this.running = true;
        boolean recording = true;
        try {
            this.videoEncodeFormat = MediaFormat.createVideoFormat("video/avc", this.outputWidth, this.outputHeight);
            this.videoEncodeFormat.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            int frameRate = 25;
            // The bitrate is width × height × 25 × 0.21, rounded up to a multiple of 64. Example:
            // 500×500 gives about 1,312,500, which becomes 1,312,512.
            int bitRate = (int) (((float) (this.outputWidth * this.outputHeight * frameRate)) * 1.0f * 0.07f * 3.0f);
            int remainder = bitRate % 64;
            if (remainder != 0) {
                bitRate += 64 - remainder;
            }
            this.videoEncodeFormat.setInteger("bitrate", bitRate);
            Log.i("VideoSaver", "MediaFormat.KEY_BIT_RATE:" + bitRate);
            this.videoEncodeFormat.setInteger("frame-rate", frameRate);
            this.videoEncodeFormat.setInteger("i-frame-interval", 1);
            // On failure, releaseResources nulls videoEncodeFormat, so the check below sends
            // HandlerStop.
            if (!configureVideoEncoder(this.videoEncodeFormat)) {
                releaseResources();
                recording = false;
            } else {
                // The muxer is created before the encoder starts, so it is ready when the first
                // format change reaches drainVideoEncoder.
                this.muxer = new MediaMuxer(this.outputPath, 0);
                // firstTimeSetup creates the EGL input surface and starts the encoder;
                // prepareTexture then makes that context current and makes sure the video texture
                // exists.
                firstTimeSetup();
                prepareTexture();
                this.videoProgressWeight = 1.0f;
                this.audioProgressOffset = 0.0f;
                //CheckAudio
                if (saveParam.musics != null && saveParam.musics.size() > 0) {
                    // Any number of music tracks counts as one stream.
                    this.audioStreamCount++;
                }
                // The clips' own audio streams are counted only when muted is false.
                if (!saveParam.muted) {
                    this.audioStreamCount += countAudioStreams();
                }
                Log.e("VideoSaver", "Audio Stream Cnt : " + this.audioStreamCount);
                // The progress split and the audio encoder depend only on this count, so a save
                // with no music and no clip audio, or with muted clips, gets no audio encoder and
                // a video-only file.
                this.hasAudio = this.audioStreamCount > 0;
                if (this.hasAudio) {
                    this.videoProgressWeight = 0.7f;
                    this.audioProgressOffset = 0.3f;
                    // 44,100 Hz stereo AAC at 128 kbit/s. handlerAudioEncoder stamps its PCM input
                    // on the assumption that it matches this rate, at 4 bytes per stereo frame.
                    this.audioEncodeFormat = new MediaFormat();
                    this.audioEncodeFormat.setString("mime", "audio/mp4a-latm");
                    this.audioEncodeFormat.setInteger("bitrate", 128000);
                    this.audioEncodeFormat.setInteger("channel-count", 2);
                    this.audioEncodeFormat.setInteger("sample-rate", 44100);
                    this.audioEncodeFormat.setInteger("max-input-size", 65536);
                    this.audioEncodeFormat.setInteger("aac-profile", 2);
                    this.audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                    this.audioEncoder.configure(this.audioEncodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    this.audioEncoder.start();
                }
                this.encoderStarted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(e.toString());
            Log.e("VideoSaver", stringBuilder.toString());
            releaseResources();
        }
        if (recording) {
            // drainVideoEncoder touches the encoder only after this is set.
            this.encoderStarted = true;
        }
        if (this.videoEncodeFormat == null || this.videoEncoder == null || this.muxer == null) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("HandlerStop startSaveFlow mVideoEncoder or mMediaMuxer is null  mVideoEncodeFormat:");
            stringBuilder2.append(this.videoEncodeFormat == null);
            stringBuilder2.append("  mVideoEncoder:");
            stringBuilder2.append(this.videoEncoder == null);
            stringBuilder2.append("  mMediaMuxer:");
            stringBuilder2.append(this.muxer == null);
            Log.e("VideoSaver", stringBuilder2.toString());
            this.handler.sendEmptyMessage(HandlerStop);
            return;
        }
        // Per-run state: currentMediaIndex -1 so the first HandlerHaveNextRes moves to item 0, and
        // seekPhase 1 so swapBuffers does not derive time from decoder frames before a clip
        // starts.
        this.frameReady = false;
        this.videoCutDurationUs = -1;
        this.progressScale = 0.4f;
        this.keyFrameRequested = false;
        this.elapsedUs = 0;
        this.currentMediaIndex = -1;
        this.mediaProcessedUs = 0;
        this.frameIndex = -1;
        this.seekPhase = 1;

        this.handler.sendEmptyMessage(HandlerHaveNextRes);
    }

    /**
     * Moves to the next item. It adds the finished item's time to elapsedUs so timestamps
     * continue, releases the previous clip's decoder and extractor, sets the item's filter, and
     * hands images to handlerImage and clips to handlerVideo. Null items and clips without a uri
     * are skipped, and past the end HandlerNoNextRes is sent.
     */
    public static void startNextMedia(VideoSaver saver) {
        saver.decodeBusy = false;
        saver.frameReady = false;
        Log.i("VideoSaver", "----------handlerNextRes------------");
        saver.currentMediaIndex++;
        // Example: an image that ended with mediaProcessedUs 3,040,000 makes the next item start
        // at elapsedUs 3,040,000, and its frames are stamped from there.
        saver.elapsedUs += saver.mediaProcessedUs;
        saver.mediaProcessedUs = 0;
        saver.videoFormat = null;
        if (saver.videoDecoder != null) {
            try {
                saver.videoDecoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                saver.videoDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            saver.videoDecoder = null;
        }
        if (saver.extractor != null) {
            try {
                saver.extractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            saver.extractor = null;
        }
        if (saver.currentMediaIndex < saver.mMediaList.size()) {
            BaseMedia mediaRes = saver.mMediaList.get(saver.currentMediaIndex);
            if (mediaRes != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("fitState:");
                stringBuilder.append(saver.fitState);
                stringBuilder.append(" isUseBlurBg:");
                stringBuilder.append(saver.useBlurBg);
                stringBuilder.append(" mBlurSize:");
                stringBuilder.append(saver.blurSize);
                stringBuilder.append(" mBgColor:");
                stringBuilder.append(saver.bgColor);
                Log.i("VideoSaver", stringBuilder.toString());
                if (saver.renderer != null) {
                    saver.renderer.setFilter(mediaRes.filterType);
                }

                if (!(mediaRes instanceof VideoMedia)) {
                    saver.handlerImage(mediaRes);
                } else if (mediaRes.uri != null) {
                    saver.handlerVideo(mediaRes);
                } else {
                    saver.handler.sendEmptyMessage(HandlerHaveNextRes);
                }
            } else {
                saver.handler.sendEmptyMessage(HandlerHaveNextRes);
            }
        } else {
            saver.handler.sendEmptyMessage(HandlerNoNextRes);
        }
    }

    /**
     * Sent only by drainVideoEncoder once the muxer has started with an audio track. It starts the
     * mixing task on its own thread, once per object; without an audio encoder it reports a mix
     * stop at once.
     */
    private void handlerAudio() {
        Log.i("VideoSaver", "----------handlerAudio------------");
        if (this.running) {
            if (this.audioEncodeFormat != null && this.audioEncoder != null) {
                    this.audioDone = false;
                    Log.i("VideoSaver", "----------handlerAudio-Mix-----------");
                    this.lastAudioWriteUs = -1;
                    if (!this.audioMixStarted) {
                        this.audioMixStarted = true;
                        new Thread(new AudioMixTask(this)).start();
                    }
            } else {
                this.handler.sendEmptyMessage(HandlerAudioMixStop);
            }
        }
    }

    /**
     * Runs after the video has ended and the mix has a result. State 2 encodes the PCM file at
     * audioPath and ends with HandlerAudioFinish, or with HandlerStop on an encoding error. Other
     * states write a short silent track and send HandlerAudioFinish if still running.
     */
    private void handlerAudioEncoder() {
        Log.e("VideoSaver", "---------start handlerAudioEncoder--------!");
        if (this.audioMixState == 2) {
            if (!this.running) {
                Log.e("VideoSaver", "HandlerStop handlerAudioMixFinish stop running!");
                this.handler.sendEmptyMessage(HandlerStop);
                return;
            }
            // Without a path, an encoder or an audio track, nothing is encoded and the flow goes
            // straight to HandlerAudioFinish.
            if (!TextUtils.isEmpty(this.audioPath) && this.audioEncodeFormat != null && this.audioEncoder != null && this.audioTrackIndex != -1) {
                FileInputStream input = null;
                boolean encodeFailure = false;
                try {
                    this.audioDone = false;
                    input = new FileInputStream(this.audioPath);
                    ByteBuffer[] inputBufferArr = this.audioEncoder.getInputBuffers();
                    MediaCodec.BufferInfo tmpOutBufferInfo = new MediaCodec.BufferInfo();
                    byte[] pcmChunk = new byte[4096];
                    // 跳过前44字节
                    int audioRawDataLen = input.read(new byte[44]);
                    boolean inputEnd = audioRawDataLen == -1;
                    int inputLen = 0;
                    int encodeFailCnt = 0;
                    boolean encodeFinish = false;
                    boolean encodeDone = false;
                    long writeAudioTimeUsBack = 0;
                    while (!encodeFinish) {
                        // Waits 10 ms for an input buffer. More than 50 misses in a row end the
                        // input, and every third miss drains output so the encoder can free input
                        // buffers.
                        int inputBufferIndex = this.audioEncoder.dequeueInputBuffer(10000);
                        if (inputBufferIndex < 0) {
                            encodeFailCnt++;
                            Log.e("VideoSaver", "mAudioEncoder not input buffer !");
                            if (encodeFailCnt > 50) {
                                Log.e("VideoSaver", "mAudioEncoder noAudioEncoderInputBufferCnt:" + encodeFailCnt);
                                encodeFinish = true;
                            }
                            if (encodeFailCnt % 3 == 0) {
                                drainAudioEncoder(false);
                            }
                        } else {
                            ByteBuffer inputBuffer = inputBufferArr[inputBufferIndex];
                            inputBuffer.clear();
                            int remaining = inputBuffer.remaining();
                            // The chunk is resized to the buffer's free space, so one read never
                            // overfills an input buffer.
                            if (remaining != pcmChunk.length) {
                                pcmChunk = new byte[remaining];
                            }
                            if (!inputEnd && !encodeDone) {
                                audioRawDataLen = input.read(pcmChunk);
                                if (audioRawDataLen == -1) {
                                    inputEnd = true;
                                }
                            }
                            //当PCM数据输完了的时候，要在输入中标记给出此标记。
                            if (inputEnd || encodeDone) {
                                Log.e("VideoSaver", "mAudioEncoder send BUFFER_FLAG_END_OF_STREAM data timeUs:" + writeAudioTimeUsBack);
                                this.audioEncoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                encodeDone = true;
                                encodeFinish = true;
                            } else {
                                inputBuffer.put(pcmChunk, 0, audioRawDataLen);
                                inputLen += audioRawDataLen;
                                Log.e("VideoSaver", "mAudioEncoder send encode data timeUs:" + writeAudioTimeUsBack);
                                this.audioEncoder.queueInputBuffer(inputBufferIndex, 0, audioRawDataLen, writeAudioTimeUsBack, 0);
                                // Timestamp of the next chunk, from the bytes queued so far: bytes
                                // / 2 / 2 gives 16-bit stereo frames, at 44,100 per second.
                                // Example: 176,400 bytes give 44,100 frames, which is 1,000,000
                                // µs.
                                writeAudioTimeUsBack = (long) (inputLen / 2.0d / 2.0d * 1000000.0d / 44100);
                                // The chunk that crosses the video length is still queued; only
                                // the buffer after it is replaced by end of stream, and
                                // drainAudioEncoder drops samples past videoCutDurationUs.
                                if (writeAudioTimeUsBack > this.videoCutDurationUs) {
                                    encodeDone = true;
                                }
                            }
                            drainAudioEncoder(false);
                            encodeFailCnt = 0;
                        }
                    }
                    // Final drain, which polls until the encoder's end flag, a sample past the
                    // video length, or more than 50 empty polls.
                    drainAudioEncoder(true);//全部处理完
                    Log.i("VideoSaver", "mAudioEncoder encode done!");
                } catch (Exception e) {
                    e.printStackTrace();
                    encodeFailure = true;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (encodeFailure) {
                    Log.e("VideoSaver", "HandlerStop handlerAudioMixFinish running!");
                    this.handler.sendEmptyMessage(HandlerStop);
                    return;
                }
            }
            Log.e("VideoSaver", "HandlerAudioFinish handlerAudioMixFinish running!");
            this.handler.sendEmptyMessage(HandlerAudioFinish);
        } else if (!this.running) {
            Log.e("VideoSaver", "HandlerStop handlerAudioMixStop stop running!");
            this.handler.sendEmptyMessage(HandlerStop);
        } else if (this.audioEncodeFormat != null && this.audioEncoder != null && this.audioTrackIndex != -1) {
            //直接写静音数据
            this.emptyWriteCount = 0;
            this.audioDone = false;
            while (true) {
                boolean emptyDataWritten = false;
                try {
                    while (this.running && this.emptyWriteCount < 3) {
                        Log.i("VideoSaver", "----------handlerAudio-write empty data-----------");
                        int inputIndex = this.audioEncoder.dequeueInputBuffer(10000);
                        if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            if (++this.emptyWriteCount == 3) {
                                this.audioEncoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                continue;
                            }
                            Log.d("VideoSaver", "handlerAudio start write empty data !");
                            this.inputBufferMissCount = 0;
                            byte[] silence = new byte[8192];
                            for (int i = 0; i < silence.length; i++) {
                                silence[i] = 0;
                            }
                            ByteBuffer silenceBuffer = ByteBuffer.allocateDirect(8192).order(ByteOrder.nativeOrder());
                            silenceBuffer.put(silence).position(0);
                            silenceBuffer.limit(8192);
                            this.audioEncoder.getInputBuffer(inputIndex).put(silenceBuffer);
                            this.audioEncoder.queueInputBuffer(inputIndex, 0, 8192, this.emptyWriteCount * 100000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                            emptyDataWritten = true;
                            break;
                        }
                        Log.d("VideoSaver", "no audio encoder input buffer cnt:" + this.inputBufferMissCount);
                        if (++this.inputBufferMissCount % 5 == 0) {
                            drainAudioEncoder(false);
                        }
                        if (this.inputBufferMissCount >= 50) {
                            break;
                        }
                    }
                    if (!emptyDataWritten) {
                        if (this.running) {
                            drainAudioEncoder(true);
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VideoSaver", "HandlerStop handlerAudioMixStop!");
                    this.handler.sendEmptyMessage(HandlerStop);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
                try {
                    drainAudioEncoder(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VideoSaver", "HandlerStop handlerAudioMixStop!");
                    this.handler.sendEmptyMessage(HandlerStop);
                    return;
                }
            }
            if (this.running) {
                Log.e("VideoSaver", "HandlerAudioFinish handlerAudioMixStop!");
                this.handler.sendEmptyMessage(HandlerAudioFinish);
            }
        }
    }

    /**
     * Renders a still image for its duration. The image is loaded into imageTexture; then, until
     * the muxer has started, up to 10 extra frames are drawn at the current time so the encoder
     * reports its format and drainVideoEncoder can start the muxer. After that a frame goes out
     * for every 40 ms of media time, matching the encoder's 25 fps setting, and
     * HandlerLastImageFinish moves on.
     */
    private void handlerImage(BaseMedia baseMedia) {
        Log.i("VideoSaver", "----------handlerImageRes------------");
        Log.i("VideoSaver", "handlerNextRes:" + baseMedia.uri);
        this.frameIndex = -1;
        prepareTexture();
        Log.i("VideoSaver", "handlerImageRes  requestRender: " + 1);
        this.retryCount = 0;
        if (this.currentMediaIndex == 0) {
            this.frameBaseTime = 0;
        }
        Log.i("VideoSaver", "handlerImageRes  requestRender: " + 2);
        this.frameIndex = -1;
        this.frameReady = true;
        // frameIndex above warmupFrames and frameReady true let every draw reach the encoder, and
        // seekPhase 1 keeps swapBuffers from overwriting mediaProcessedUs, which this method
        // advances.
        this.frameIndex = this.warmupFrames + 1;
        this.seekPhase = 1;
        this.mediaProcessedUs = 0;
        // Draws after this use imageTexture, because getTextureId returns it for non-video media.
        // The previous image's texture is deleted first.
        if (this.imageTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.imageTexture}, 0);
        }
        this.imageTexture = FilterUtils.loadTexture(FilterUtils.loadBitmapFromUri(VideoApplication.context, baseMedia.uri),-1,true);
        int mediaMuxerTryCnt = 0;
        while (!this.muxerStarted && mediaMuxerTryCnt < 10) {
            mediaMuxerTryCnt++;
            prepareTexture();
            this.renderer.onDrawFrame(null);
            this.renderer.onDrawFrame(null);
            swapBuffers();
        }
        long totalDurationMs = baseMedia.getDuration();
        float progress = 0;
        // Example: a 3000 ms image draws at 0, 40,000 … 3,000,000 µs, which is 76 frames, and
        // leaves mediaProcessedUs at 3,040,000, because 3040 ms is past 3000.
        while (this.running && progress <= 1.0f) {
            progress = (((float) ((int) (mediaProcessedUs / 1000))) * 1.0f) / ((float) totalDurationMs);
            this.retryCount = 0;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("handlerImageRes requestRender mCurProcUs:");
            stringBuilder.append(this.mediaProcessedUs);
            Log.i("VideoSaver", stringBuilder.toString());
            this.renderer.onDrawFrame(null);
            this.renderer.onDrawFrame(null);
            swapBuffers();
            mediaProcessedUs += 40000;
            if (mediaProcessedUs / 1000 > totalDurationMs) {
                break;
            }
        }
        if (this.running) {
            Log.e("VideoSaver", "HandlerCurTrans handlerImageRes !");
            this.handler.sendEmptyMessage(HandlerLastImageFinish);
            return;
        }
        Log.e("VideoSaver", "HandlerStop handlerImageRes stop running!");
        this.handler.sendEmptyMessage(HandlerStop);
    }

    /**
     * Prepares a clip: releases any old decoder, reads the clip's metadata and trim range, creates
     * a decoder that renders into decodeSurfaceTexture, seeks to cutStart and sends
     * HandlerNextVideoFrame to start it. A clip that cannot be read or seeked is skipped. When no
     * decoder can be configured, the listener is told and this method sends no further message.
     */
    private void handlerVideo(BaseMedia baseMedia) {
        Log.i("VideoSaver", "----------handlerVideoRes------------");
        Log.i("VideoSaver", "handlerNextRes:" + baseMedia.uri);
        this.videoFormat = null;
        if (this.videoDecoder != null) {
            try {
                this.videoDecoder.stop();
                this.videoDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.videoDecoder = null;
            }
        }
        if (getCurVideoInfo(this.context, baseMedia)) {
            decoderStarted = false;
            boolean decoderConfigured = false;

            // Requires the SurfaceTexture from prepareTexture as the decoder's output. Decoders
            // are searched the same way as encoders: the first match that both creates and
            // configures wins.
            if (this.decodeSurfaceTexture != null && this.videoDecoder == null) {
                MediaFormat format = this.videoFormat;
                String mime = format != null ? format.getString("mime") : null;
                if (mime != null) {
                    for (MediaCodecInfo codecInfo : new MediaCodecList(0).getCodecInfos()) {
                        if (!codecInfo.isEncoder()) {
                            boolean matchMimeTypes = false;
                            for (String supportedType : codecInfo.getSupportedTypes()) {
                                if (mime.equals(supportedType)) {
                                    matchMimeTypes = true;
                                    break;
                                }
                            }
                            if (matchMimeTypes) {
                                MediaCodec codec;
                                try {
                                    codec = this.videoDecoder = MediaCodec.createByCodecName(codecInfo.getName());
                                } catch (IOException ioe) {
                                    ioe.printStackTrace();
                                    continue;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // The callback is set before configure, as the asynchronous
                                // MediaCodec mode requires.
                                codec.setCallback(new DecoderCallback(this));
                                try {
                                    this.videoDecoder.configure(format, new Surface(this.decodeSurfaceTexture), null, 0);
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("mVideoDecoder.configure : ");
                                    stringBuilder.append(format);
                                    Log.i("VideoSaver", stringBuilder.toString());
                                    decoderConfigured = true;
                                    break;
                                } catch (IllegalArgumentException | MediaCodec.CryptoException | MediaCodec.CodecException e) {
                                    this.videoDecoder.release();
                                }
                            }
                        }
                    }
                }
                if (!decoderConfigured) {
                    this.videoDecoder = null;
                    // With encoderStarted false, later drainVideoEncoder calls return at once.
                    this.encoderStarted = false;
                }
            }

            if (decoderConfigured) {
                if (this.extractor == null || this.videoEncoder == null || this.videoDecoder == null) {
                    Log.e("VideoSaver", "handlerVideoRes mMediaExtractor failure!");
                    this.handler.sendEmptyMessage(HandlerHaveNextRes);
                    return;
                }
                this.frameIndex = -1;
                this.seekPhase = 1;
                this.decodeBusy = false;
                this.seekPending = false;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("------------videoSeekToCutStart:");
                stringBuilder2.append(this.cutStart);
                stringBuilder2.append("------------");
                Log.d("VideoSaver", stringBuilder2.toString());

                boolean seekResult = true;
                try {
                    // cutStart is in milliseconds and seekTo takes microseconds, so 2000 ms
                    // becomes 2,000,000 µs.
                    this.extractor.seekTo(1000 * this.cutStart, 0);
                } catch (Exception e) {
                    seekResult = false;
                }
                if (seekResult) {
                    this.frameBaseTime = -1;
                    this.frameIndex = 0;
                    // seekPhase 0 switches swapBuffers to frame-time mode for this clip.
                    this.seekPhase = 0;
                    if (this.running) {
                        Log.e("VideoSaver", "HandlerNextVideoFrame handlerVideoRes!");
                        this.handler.sendEmptyMessage(HandlerNextVideoFrame);
                    } else {
                        Log.e("VideoSaver", "HandlerStop handlerVideoRes stop running!");
                        this.handler.sendEmptyMessage(HandlerStop);
                    }
                    return;
                }
                Log.e("VideoSaver", "handlerVideoRes videoSeekToCutStart failure!");
                this.handler.sendEmptyMessage(HandlerHaveNextRes);
                return;
            }

            Log.e("VideoSaver", "HandlerCreateDecoderFailure handlerVideoRes !");
            if (this.listener != null) {
                this.listener.onMyRecorderCreateDecoderFailure();
            }
            return;
        }
        Log.e("VideoSaver", "handlerVideoRes getCurVideoInfo failure!");
        this.handler.sendEmptyMessage(HandlerHaveNextRes);
    }

    /**
     * Loads the clip's metadata, cut range and video track into the fields used for decoding.
     * Returns false for an item that is not a VideoMedia, missing video, zero size or duration, an
     * empty cut, or an unreadable source; on success extractor holds the clip with its video track
     * selected.
     */
    private boolean getCurVideoInfo(Context context, BaseMedia baseMedia) {
        MediaExtractor mediaExtractor;
        MediaFormat mediaFormat;
        boolean isValid = true;
        Uri videoUrl = baseMedia.uri;
        if (!(baseMedia instanceof VideoMedia) || videoUrl == null) {
            return false;
        }

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(context, videoUrl);
            String hasVideo = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (hasVideo == null || "no".equalsIgnoreCase(hasVideo)) {
                return false;
            }
            String videoDuration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (videoDuration == null || TextUtils.isEmpty(videoDuration)) {
                this.sourceDuration = 0;
            } else {
                this.sourceDuration = (long) Integer.parseInt(videoDuration);
            }
            String videoHeight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (videoHeight == null || TextUtils.isEmpty(videoHeight)) {
                this.videoHeight = 0;
            } else {
                this.videoHeight = Integer.parseInt(videoHeight);
            }
            String videoWidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (videoWidth == null || TextUtils.isEmpty(videoWidth)) {
                this.videoWidth = 0;
            } else {
                this.videoWidth = Integer.parseInt(videoWidth);
            }
            String videoRotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (videoRotation == null || TextUtils.isEmpty(videoRotation)) {
                this.videoRotation = 0;
            } else {
                this.videoRotation = Integer.parseInt(videoRotation);
            }
            if (this.sourceDuration == 0 || this.videoWidth == 0 || this.videoHeight == 0) {
                return false;
            }

            if (this.videoRotation < 0) {
                this.videoRotation = 0;
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Video width:");
            stringBuilder.append(this.videoWidth);
            stringBuilder.append(" height:");
            stringBuilder.append(this.videoHeight);
            Log.i("VideoSaver", stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!isValid) {
            return false;
        }

        VideoMedia videoMediaRes = (VideoMedia) baseMedia;
        // Example: trimStart 2000 and trimEnd -1 on a 10,000 ms clip give cutEnd 10,000 and
        // cutDuration 8000.
        this.cutStart = (int) videoMediaRes.trimStart;
        this.cutEnd = (int) videoMediaRes.trimEnd;
        if (this.cutEnd == -1) {
            this.cutEnd = baseMedia.duration;
        }
        this.cutDuration = this.cutEnd - this.cutStart;
        if (this.cutDuration < 1) {
            return false;
        }
        if (this.extractor != null) {
            try {
                this.extractor.release();
            } catch (Exception e) {
            } finally {
                this.extractor = null;
            }
        }

        mediaExtractor = new MediaExtractor();
        this.extractor = mediaExtractor;
        try {
            mediaExtractor.setDataSource(context, videoUrl, null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                this.extractor.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                this.extractor = null;
            }
        }
        if (this.extractor == null) {
            return false;
        }

        this.videoFormat = null;
        // Every video track is selected, and videoFormat keeps the last one found.
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            mediaFormat = this.extractor.getTrackFormat(i);
            if (mediaFormat.getString("mime").startsWith("video/")) {
                this.extractor.selectTrack(i);
                this.videoFormat = mediaFormat;
            }
        }

        if (this.videoFormat == null) {
            Log.e("VideoSaver", "not a valid file with audio track..");
            try {
                this.extractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.extractor = null;
            }
            return false;
        }

        // Fits the rotated video into the output for fitState 3 to 7. Example: 1920×1080 unrotated
        // into 1080×1920 gives calcHeight 1080 × 1080 / 1920 = 607, top (1920 − 607 + 2) / 2 /
        // 1920 ≈ 0.342 and bottom ≈ 0.658. The width is unchanged, so left is 0 and right is 1, or
        // 1080 / 1920 = 0.5625 for fitState 4 and 5.
        if (this.fitState == 3 || this.fitState == 4 || this.fitState == 5 || this.fitState == 6 || this.fitState == 7) {
            int calcVideoWidth = this.videoWidth;
            int calcVideoHeight = this.videoHeight;
            if (this.videoRotation == 90 || this.videoRotation == 270) {
                calcVideoWidth = this.videoHeight;
                calcVideoHeight = this.videoWidth;
            }
            int calcWidth = this.outputWidth;
            int calcHeight = this.outputHeight;

            if (calcVideoWidth > calcVideoHeight) {
                calcHeight = (int) (calcVideoHeight * calcWidth * 1.0f / calcVideoWidth);
            } else if (calcVideoHeight != calcVideoWidth) {
                calcWidth = (int) (calcVideoWidth * calcHeight * 1.0f / calcVideoHeight);
            }

            if (this.outputHeight != calcHeight) {
                this.cropMatrix[1] = ((((float) ((this.outputHeight - calcHeight) + 2)) * 1.0f) / 2.0f) / ((float) this.outputHeight);
            } else {
                this.cropMatrix[1] = 0.0f;
            }
            this.cropMatrix[3] = 1.0f - this.cropMatrix[1];

            if (this.fitState == 4 || this.fitState == 5) {
                if (this.outputWidth != calcWidth) {
                    this.cropMatrix[0] = ((((float) ((this.outputWidth - calcWidth) + 2)) * 1.0f) / 2.0f) / ((float) this.outputHeight);
                } else {
                    this.cropMatrix[0] = 0.0f;
                }
                this.cropMatrix[2] = (((float) this.outputWidth) * 1.0f) / ((float) this.outputHeight) - this.cropMatrix[0];
            } else {
                if (this.outputWidth != calcWidth) {
                    this.cropMatrix[0] = ((((float) ((this.outputWidth - calcWidth) + 2)) * 1.0f) / 2.0f) / ((float) this.outputWidth);
                } else {
                    this.cropMatrix[0] = 0.0f;
                }
                this.cropMatrix[2] = 1.0f - this.cropMatrix[0];
            }
        }
        return true;
    }

    /**
     * Releases the extractor, decoder, both encoders, the EGL surface and the muxer, each in its
     * own try so one failure does not skip the rest; stopping the muxer completes the file.
     * Formats, track indexes and muxerStarted are reset so startSaveFlow can run again, and since
     * each field is nulled, a second call does nothing more.
     */
    public final void releaseResources() {
        try {
            if (this.extractor != null) {
                this.extractor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.extractor = null;
        }
        try {
            if (this.videoDecoder != null) {
                this.videoDecoder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.videoDecoder != null) {
                this.videoDecoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.videoDecoder = null;
        }
        try {
            if (this.videoEncoder != null) {
                this.videoEncoder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.videoEncoder != null) {
                this.videoEncoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.videoEncoder = null;
        }
        try {
            if (this.audioEncoder != null) {
                this.audioEncoder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.audioEncoder != null) {
                this.audioEncoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.audioEncoder = null;
        }
        try {
            if (this.inputSurface != null) {
                this.inputSurface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.inputSurface = null;
        }

        try {
            if (this.muxer != null) {
                this.muxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.muxer != null) {
                this.muxer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.muxer = null;
        }
        this.videoFormat = null;
        this.videoEncodeFormat = null;
        this.audioEncodeFormat = null;
        this.muxerStarted = false;
        this.videoTrackIndex = -1;
        this.audioTrackIndex = -1;
    }

    /**
     * Makes the encoder's EGL context current on the calling thread before GL work, logging a
     * failure rather than passing it on. On the first call only, it creates the external video
     * texture and its SurfaceTexture, whose frames go to onFrameAvailable.
     */
    public final void prepareTexture() {
        if (this.inputSurface != null) {
            Log.e("VideoSaver", "mVideoEncodeInputSurface makeCurrent!");
            try {
                if (!EGL14.eglMakeCurrent(this.inputSurface.display, this.inputSurface.eglSurface, this.inputSurface.eglSurface, this.inputSurface.context)) {
                    throw new RuntimeException("eglMakeCurrent failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("VideoSaver", "makeCurrent mVideoEncodeInputSurface is null!");
        }
        if (this.videoTexture == -1) {
            int[] outerTexture = new int[1];
            GLES20.glGenTextures(1, outerTexture, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, outerTexture[0]);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10241, 9729.0f);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10240, 9729.0f);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10242, 33071);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 10243, 33071);
            this.videoTexture = outerTexture[0];
            this.decodeSurfaceTexture = new SurfaceTexture(this.videoTexture);
            this.decodeSurfaceTexture.setOnFrameAvailableListener(this);
        }
    }

    /**
     * Only flags and the composer are touched here. Teardown happens when the next handler message
     * becomes HandlerStop, and loops that test running end early.
     */
    public void cancel() {
        this.running = false;
        AudioComposer composer = this.audioComposer;
        if (composer != null) {
            composer.isStop = true;
            composer.isRunning = false;
            AudioNativeUtils nativeUtils = composer.nativeUtils;
            if (nativeUtils != null) {
                nativeUtils.stopRun(0);
            }
            this.audioComposer = null;
        }
    }

    /**
     * Counts VideoMedia items whose metadata reports audio, using one retriever for all of them;
     * an item that cannot be read is not counted.
     */
    public final int countAudioStreams() {
        int audioCount = 0;
        MediaMetadataRetriever mediaMetadataRetr = new MediaMetadataRetriever();
        for (int i = 0; i < this.mMediaList.size(); i++) {
            BaseMedia mediaRes = this.mMediaList.get(i);
            if (mediaRes instanceof VideoMedia) {
                try {
                    mediaMetadataRetr.setDataSource(this.context, mediaRes.uri);
                    String hasAudio = mediaMetadataRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    if (!(hasAudio == null || "no".equalsIgnoreCase(hasAudio))) {
                        audioCount++;
                    }
                } catch (Exception e) {
                }
            }
        }
        try {
            mediaMetadataRetr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioCount;
    }

    /**
     * Needs a configured encoder that has not started: the input surface is created between
     * configure and start, as MediaCodec requires, and wrapped for EGL. Returns true whenever
     * setup was tried; on an exception resources are released, and startSaveFlow's null check then
     * stops the run.
     */
    public boolean firstTimeSetup() {
        if ((this.videoEncoder != null) && this.inputSurface == null) {
            try {
                this.inputSurface = new EglCore(this.videoEncoder.createInputSurface());
                this.videoEncoder.start();
                Log.e("VideoSaver", "firstTimeSetup mVideoEncoder start!!!");
                EGLExt.eglPresentationTimeANDROID(this.inputSurface.display, this.inputSurface.eglSurface, 0);
                prepareTexture();
            } catch (Exception e) {
                e.printStackTrace();
                releaseResources();
            }
            return true;
        }
        Log.e("VideoSaver", "firstTimeSetup isRecording is false!!!");
        if (this.inputSurface != null) {
            Log.e("VideoSaver", "firstTimeSetup mVideoEncodeInputSurface is not null !");
        }
        return false;
    }

    /**
     * Sends the drawn frame to the encoder with its timestamp, then drains the output. The time in
     * nanoseconds is 1000 × (elapsedUs + mediaProcessedUs), so 4,880,000 + 1,000,000 µs gives
     * 5,880,000,000 ns. Synchronized because the frame callback, the image loop and posted redraws
     * all call it.
     */
    public final synchronized void swapBuffers() {
        boolean encoderReady = true;
        StringBuilder stringBuilder;
        if (this.videoEncoder == null) {
            encoderReady = false;
        }
        if (encoderReady) {
            if (!this.paused) {
                if (this.seekPhase < 1) {
                    this.mediaProcessedUs = this.frameTimestamp - this.frameBaseTime;
                }
                stringBuilder = new StringBuilder();
                stringBuilder.append("swapBuffers setPresentationTime:");
                stringBuilder.append(this.elapsedUs + this.mediaProcessedUs);
                Log.e("VideoSaver", stringBuilder.toString());
                EGLExt.eglPresentationTimeANDROID(this.inputSurface.display, this.inputSurface.eglSurface, 1000 * (this.elapsedUs + this.mediaProcessedUs));
                // Without frameReady the presentation time is set but nothing is swapped, so no
                // frame reaches the encoder.
                if (this.frameReady) {
                    Log.i("VideoSaver", "swapBuffers send data to encoder !");
                    EGL14.eglSwapBuffers(this.inputSurface.display, this.inputSurface.eglSurface);
                }
                try {
                    drainVideoEncoder(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // While a key frame is requested, up to 10 redraws are posted to the handler, each
                // running this method again; keyFrameCount resets once that stops.
                if (this.keyFrameRequested && this.running && this.keyFrameCount < 10) {
                    this.keyFrameCount++;
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("--------Request next keyFrame---------firstKeyFrameCnt:");
                            stringBuilder.append(VideoSaver.this.keyFrameCount);
                            Log.e("VideoSaver", stringBuilder.toString());
                            VideoSaver.this.renderer.onDrawFrame(null);
                            VideoSaver.this.renderer.onDrawFrame(null);
                            VideoSaver.this.swapBuffers();
                        }
                    });
                } else {
                    this.keyFrameCount = 0;
                    if (this.running) {
                        // For a clip, decodeVideoFrame is called again, and it does work only when
                        // the decoder has not yet been started.
                        if (this.seekPhase < 1) {
                            Log.e("VideoSaver", "HandlerNextVideoFrame swapBuffers!");
                            decodeVideoFrame();
                            return;
                        }
                        return;
                    }
                    Log.e("VideoSaver", "HandlerStop swapBuffers stop running!");
                    this.handler.sendEmptyMessage(HandlerStop);
                }
                return;
            }
        }
        Log.e("VideoSaver", "swapBuffers !isRecording");
    }

    /**
     * Turns a stage value into overall progress at most once per 300 ms, after clamping it to 0–1.
     * Video (flag 0) is scaled by videoProgressWeight, so 0.5 × 0.7 = 0.35; the audio flags are
     * placed after the video share, weighted by audioProgressOffset.
     */
    public final void reportProgress(int videoOrAudioFlag, float process) {
        //0,视频，2，音频
        if (this.listener != null) {
            long curTime = System.currentTimeMillis();
            if (curTime - this.lastProgressTime > 300) {
                this.lastProgressTime = curTime;
                float start = 0.0f;
                if (process < 0) {
                    process = 0.0f;
                } else if (process > 1.0f) {
                    process = 1.0f;
                }
                if (videoOrAudioFlag > 0) {
                    if (videoOrAudioFlag == 1) {
                        if (!this.finishing) {
                            this.baseProgress = 0.0f;
                            return;
                        }
                        if (this.baseProgress == 0.0f) {
                            this.baseProgress = process;
                        }
                        // Example: baseProgress 0.2, process 0.6, progressScale 0.4, offset 0.3
                        // and weight 0.7 give 0.5 × 0.4 × 0.3 + 0.7 = 0.76.
                        process = (process - this.baseProgress) / (1.0f - this.baseProgress) * this.progressScale * this.audioProgressOffset + this.videoProgressWeight;
                    } else {
                        // 区间映射
                        if (this.baseProgress > 0.0f) {
                            // Once a base has been recorded, the start point moves by
                            // progressScale × (1 − baseProgress), and it is passed to
                            // FilterHelper.interpolate before the audio share is applied.
                            start = this.progressScale * (1.0f - this.baseProgress);
                        }
                        process = FilterHelper.interpolate(1.0f, start, process, start) * this.audioProgressOffset + this.videoProgressWeight;
                    }
                } else {
                    process = process * this.videoProgressWeight;
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Cur Proc : ");
                stringBuilder.append(process);
                Log.i("VideoSaver", stringBuilder.toString());
                this.listener.onMyRecorderProcessing(process);
            }
        }
    }

    /**
     * Public entry that only calls releaseResources; running is left as it is, so a flow in
     * progress is not told to stop.
     */
    public void release() {
        releaseResources();
    }


}
