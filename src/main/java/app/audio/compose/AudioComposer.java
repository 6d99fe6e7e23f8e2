/*
 * Decodes one audio item's chosen range to raw PCM with the platform MediaExtractor and
 * MediaCodec, then wraps that PCM as a WAV file through WavEncoder and reports weighted progress
 * to a VideoSaver. decodeItem makes sure outputDir exists, derives a temp path, opens the source,
 * picks its first audio track and starts a decoder, then hands both to writePcm and releases them
 * once writePcm returns. writePcm seeks to the cut start, feeds samples either once or in a loop,
 * appends each decoded chunk to the temp file, and converts the file to WAV only if isRunning is
 * still true. reportProgress turns per-item fractions into one overall value using stageWeights
 * and the lastIndex, accumulatedProgress and lastThousandths counters, which every call shares.
 */
package app.audio.compose;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.video.audiomix.MixStopCallback;
import app.video.audiomix.ProgressNotifier;
import app.video.audiomix.VideoSaver;

import com.video.editor.effect.cut.save.audio.guard.AudioComposeItem;
import com.video.editor.effect.cut.save.audio.guard.AudioConvertParam;
import com.video.editor.effect.cut.save.audio.guard.AudioNativeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 合成声音
 */

public class AudioComposer {
    /**
     * writePcm reads audioList to find an item's position, which picks its progress slot, and
     * reads durationMs as the length to fill in repeat mode.
     */
    public AudioConvertParam param;
    public Context context = null;

    /**
     * When null, reportProgress does nothing; otherwise it must be a MixStopCallback, because
     * reportProgress casts it to that type.
     */
    public ComposeListener listener;
    public volatile boolean isStop = false;
    /**
     * writePcm's decode loop and WAV conversion run only while this is true; if it is false when
     * writePcm starts, the temp file is created but no PCM is written and false is returned.
     */
    public volatile boolean isRunning = false;
    public String outputDir = null;
    /**
     * With these defaults, progress steps of 3 and above map onto 0.6 to 1.0 overall (0.6 + 0.4 *
     * progress).
     */
    public float encodeOffset = 0.6f;
    public float encodeScale = 0.4f;
    /**
     * Decoding (step 1) fills the first 80% of an item's weight, and step 2 fills the last 20%
     * (0.8 + 0.2 * progress).
     */
    public float decodeScale = 0.8f;
    public float decodeOffset = 0.2f;
    /**
     * One weight per entry of param.audioList, indexed the same way; reportProgress reads it
     * whenever a listener is set, so it must be assigned before progress flows.
     */
    public float[] stageWeights = null;

    public AudioNativeUtils nativeUtils = null;

    /**
     * Highest item index seen so far; when a higher index arrives, the previous item's weight is
     * added to accumulatedProgress once.
     */
    public int lastIndex = 0;
    public float accumulatedProgress = 0;
    /**
     * Last overall progress sent, in thousandths of the whole; only larger values go further.
     */
    public int lastThousandths = 0;
    public interface ComposeListener {
    }


    public AudioComposer(Context context, AudioConvertParam convertParam, String outputDir) {
        this.context = context;
        this.param = convertParam;
        this.outputDir = outputDir;
    }

    //use java api
    public final boolean decodeItem(AudioComposeItem item){
        // Created here and released in the finally block below, after writePcm has finished with
        // them, so writePcm must not keep either object.
        MediaExtractor audioExtractor = null;
        MediaCodec audioDecoder = null;
        try {
            //store temporary data in a temp file
            File dstFile;
            // A failure to create outputDir is only logged; opening the temp file in writePcm then
            // fails and returns false.
            try {
                dstFile = new File(outputDir);
                if (!dstFile.exists()) {
                    dstFile.mkdirs();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Two items with the same Uri path get the same temp name, so one item's data replaces
            // the other's.
            String tmpFileName = "temp" + item.fileName.getPath().hashCode();
            String tmpFilePath = outputDir + File.separator + tmpFileName + ".data";
            Log.i("AudioCompose", "tmpFilePath:" + tmpFilePath);
            //rm temp data
            try {
                File dstTempFile = new File(tmpFilePath);
                if (dstTempFile.exists()) {
                    dstTempFile.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            //extract init
            audioExtractor = new MediaExtractor();
            // set data source
            MediaFormat mediaFormat;
            // True once the source has opened; it stays true when no audio track exists, so that
            // case returns true with no WAV written.
            boolean succeed = false;
            try {
                audioExtractor.setDataSource(context, item.fileName, null);
                mediaFormat = null;
                // Takes the first track whose MIME type starts with "audio/" and selects it, so
                // the extractor only yields samples from that track.
                for (int i=0; i < audioExtractor.getTrackCount(); i++) {
                    MediaFormat format = audioExtractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        audioExtractor.selectTrack(i);
                        mediaFormat = format;
                        break;
                    }
                }
                succeed = true;
            }catch (Exception e){
                e.printStackTrace();
                mediaFormat = null;
            }

            if (!succeed || mediaFormat == null){
                Log.i("AudioCompose", "isRunning:" + isRunning + "  mediaFormat:" + mediaFormat);
                return succeed;
            }
            //decode prepare

            int sampleRate = 44100;
            // These defaults and the values read below are used only for logging here; writePcm
            // takes rate and channels from the decoder's own format.
            int channels = 2;
            long duration = 0;
            if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
            if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channels = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
            if (mediaFormat.containsKey("durationUs")) {
                duration = mediaFormat.getLong("durationUs");
            }
            String mime = "";
            if (mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            }
            Log.i("AudioCompose", "Track info: mime:" + mime + " 采样率sampleRate:" + sampleRate + " channels:" + channels + " duration:" + duration);

            // When the container gives no duration, metadata milliseconds are scaled to
            // microseconds (3000 ms becomes 3,000,000 us); the value is only logged.
            if(duration == 0){
                duration = getDurationMs(item.fileName) * 1000;
            }
            //check file type
            if (mime == null || TextUtils.isEmpty(mime) || !mime.startsWith("audio/")){
                Log.i("AudioCompose", "解码文件不是音频文件 mime:" + mime);
                succeed = false;
            }
            if (succeed) {
                // The MIME type is rewritten in both the format and the lookup type, so the
                // configured format names the same type as the decoder created from it.
                if("audio/ffmpeg".equals(mime)){
                    mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
                    mime = MediaFormat.MIMETYPE_AUDIO_MPEG;
                }
                // create the actual decoder, using the mime to select
                try {
                    // Any failure to create, configure or start the decoder makes decodeItem
                    // return false without calling writePcm.
                    audioDecoder = MediaCodec.createDecoderByType(mime);
                    audioDecoder.configure(mediaFormat, null, null, 0);
                    audioDecoder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    succeed = false;
                }

                if (succeed) {
                    Log.i("AudioCompose", item.fileName + " cutStartMs:" + item.mCutStartMs + " cutEndMs:" + item.mCutEndMs + " durationMs:" + duration);
                    return writePcm(audioExtractor, audioDecoder, mediaFormat, tmpFilePath, item);
                } else {
                    return false;
                }
            }
            return false;
        }
        finally {
            // release extractor and decoder
            if(audioExtractor != null) {
                // Each release has its own try so a failing call still lets the decoder be stopped
                // and released; stop runs before release.
                try {
                    audioExtractor.release();
                }catch (Exception e){e.printStackTrace();}
                audioExtractor = null;
            }
            if(audioDecoder != null) {
                try {
                    audioDecoder.stop();
                }catch (Exception e){e.printStackTrace();}
                try {
                    audioDecoder.release();
                }catch (Exception e){e.printStackTrace();}
                audioDecoder = null;
            }
        }
    }

    /**
     * Expects an extractor with one track selected and a started decoder; returns true only when
     * the PCM-to-WAV conversion succeeds.
     */
    public final boolean writePcm(MediaExtractor _audioExtractor, MediaCodec _audioDecoder, MediaFormat _decoderOutputAudioFormat, String tmpFileName, AudioComposeItem item){
        if (_audioDecoder == null || _decoderOutputAudioFormat == null){
            return false;
        }
        // An item missing from param.audioList has no progress slot, so it is refused before any
        // file is touched.
        int index = param.audioList.indexOf(item);
        if(index == -1){ //列表中找不到
            return false;
        }

        boolean encodeWav = false;
        // Each dequeue waits at most 10 ms, so the timeout counters below measure time in steps of
        // up to 10 ms.
        final int TIMEOUT_USEC = 10000;
        String dstWavFilePath = item.wavFileName;
        int cutStartMs = item.mCutStartMs;
        int cutEndMs = item.mCutEndMs;
        int mediaDuration = item.mAudioDurationMs;
        boolean isRepeat = item.isRepeat;
        int totalNeedProcMs = param.durationMs;

        // Non-repeat mode processes just the cut; repeat mode fills the whole output duration.
        // With cutStartMs 2000, cutEndMs -1 and a 10000 ms media, the case below gives 8000 ms.
        int cutDuration = cutEndMs - cutStartMs;
        totalNeedProcMs = isRepeat ? totalNeedProcMs : cutDuration;
        // A cut end of -1 runs to the media's end.
        if (!isRepeat && cutEndMs == -1) {
            totalNeedProcMs = mediaDuration - cutStartMs;
        }
        Log.i("AudioCompose", "cutStartMs:" + cutStartMs + "   cutEndMs:" + cutEndMs + " totalNeedProcMs:" + totalNeedProcMs);

        ByteBuffer[] decoderInputBuffers = null;
        ByteBuffer[] decoderOutputBuffers = null;
        MediaCodec.BufferInfo decoderInfo = null;

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        boolean audioDecoderDone = false;
        boolean audioExtractorDone = false;
        long startTimeUs = -1;
        long seekTimeUs = -1;
        long cutStartTimeUs = -1;
        int repeatPass = 0;
        int currExtPresentMs = 0;

        try {
            // The first sample's time is the base for all cut offsets; a negative value (no sample
            // available) is treated as 0.
            long firstSampleUs = _audioExtractor.getSampleTime();
            if(firstSampleUs < 0){
                firstSampleUs = 0;
            }
            startTimeUs = firstSampleUs;
            cutStartTimeUs = cutStartMs*1000L;
            seekTimeUs = startTimeUs + cutStartTimeUs;

            // Seeking lands on the sync sample at or before the target, so the loop below advances
            // until the current sample is less than 500 ms short of the cut start. With
            // startTimeUs 0 and cutStartMs 3000, a sample at 2000 ms (1000 ms short) is skipped
            // and one at 2600 ms (400 ms short) is kept.
            _audioExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            Log.i("AudioCompose", "startTimeUs :" + startTimeUs);
            if(cutStartMs > 0) {
                boolean end = false;
                do {
                    long timeUs = _audioExtractor.getSampleTime();
                    if (cutStartMs + startTimeUs / 1000 - timeUs / 1000 < 500) {
                        Log.i("AudioCompose", "seek to " + cutStartMs + "  cur:" + timeUs + "--------found--------");
                        break;
                    } else {
                        Log.i("AudioCompose", "seek to " + cutStartMs + "  cur:" + timeUs);
                    }
                    end = !_audioExtractor.advance();
                } while (!end);
                // Running out of samples before reaching the cut start fails the item before the
                // temp file is opened.
                if(end){
                    Log.i("AudioCompose", "seek to " + cutStartMs + "  is end of audio!!! ");
                    return false;
                }
            }

            // Clears any leftover data at this path so the file holds only this run's PCM.
            try {
                File dstTempFile = new File(tmpFileName);
                if (dstTempFile.exists()) {
                    dstTempFile.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                fos = new FileOutputStream(new File(tmpFileName));
            }catch (Exception e){
                e.printStackTrace();
                try {
                    if (new File(tmpFileName).exists()){

                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                return false;
            }

            // The 64 KiB buffer batches the many small decoded chunks into fewer file writes.
            bos = new BufferedOutputStream(fos, 64*1024);
            // Array-based buffer access: input indexes point into this array, and the output array
            // is refreshed whenever the decoder reports that its output buffers changed.
            decoderInputBuffers = _audioDecoder.getInputBuffers();
            decoderOutputBuffers = _audioDecoder.getOutputBuffers();
            decoderInfo = new MediaCodec.BufferInfo();
            // Counts consecutive timeouts: input is given up after more than 100 in a row, and
            // output after more than 50 in a row once input has ended.
            int noOutputCounter = 0;
            int noInputCounter = 0;
            // Each pass feeds at most one input sample and then polls once for output; clearing
            // isRunning stops the loop at the next pass.
            while (isRunning && !audioDecoderDone) {
                if (isRunning && !audioExtractorDone) {
                    int inIndex = _audioDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.d("AudioCompose", "no audio decoder input buffer");
                        noInputCounter += 1;
                        if (noInputCounter > 100) {
                            _audioDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            audioExtractorDone = true;
                        }
                    } else {
                        int chunkSize = _audioExtractor.readSampleData(decoderInputBuffers[inIndex], 0);
                        long curTimeUs = _audioExtractor.getSampleTime();
                        Log.d("AudioCompose", "audio extractor: returned buffer of size " + chunkSize + "  time:" + curTimeUs);
                        if(isRepeat){
                            // In repeat mode the cut range is played back to back, and each pass
                            // is shifted by one cut length. With cutDuration 3000 on the second
                            // pass (repeatPass 1), a sample 500 ms past the cut start gets
                            // 3000*1000 + 500000 = 3,500,000 us. This keeps presentation times
                            // rising across loops.
                            currExtPresentMs = cutDuration * repeatPass;
                            long cutStartTimeUs0 = cutStartTimeUs;
                            long  presentationTimeUs = currExtPresentMs*1000L + curTimeUs - startTimeUs - cutStartTimeUs0;
                            // Feeding stops 100 ms before the target length; with durationMs
                            // 10000, a sample whose shifted time is past 9900 ms queues end of
                            // stream instead.
                            if (presentationTimeUs/1000 <= totalNeedProcMs - 100) { // 100ms offset
                                if (chunkSize >= 0) {
                                    _audioDecoder.queueInputBuffer(inIndex, 0, chunkSize, presentationTimeUs, _audioExtractor.getSampleFlags());
                                }
                                _audioExtractor.advance();
                                //check finish
                                curTimeUs = _audioExtractor.getSampleTime();
                                // A pass wraps 50 ms before cutEndMs, or 150 ms before the media's
                                // end. It seeks back to the sync sample before the cut start
                                // (seekTimeUs) and counts one more pass.
                                if (curTimeUs/1000 > cutEndMs - 50|| curTimeUs/1000 > mediaDuration - 150){
                                    repeatPass ++;
                                    _audioExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                }
                                // Steps forward while curTimeUs is more than 50 ms before
                                // cutStartMs; curTimeUs holds the time read just after advance,
                                // before any wrap seek, and running out of samples marks input as
                                // done.
                                while(!audioExtractorDone && (curTimeUs/1000 < cutStartMs - 50)){
                                    curTimeUs = _audioExtractor.getSampleTime();
                                    audioExtractorDone = !_audioExtractor.advance();
                                    Log.d("AudioCompose", "while presentationTime:" + curTimeUs + "  audioExtractorDone:" + audioExtractorDone + " cutStartMs:" + cutStartMs);
                                }
                                // A sample was queued, so both timeout counts start again.
                                noOutputCounter = 0;
                                noInputCounter = 0;
                                // keep feeding input before draining output
                                continue;
                            } else {
                                // The target length is reached, so end of stream is queued and no
                                // more input is read.
                                _audioDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                noInputCounter = 0;
                                audioExtractorDone = true;
                                Log.d("AudioCompose", "audio extractor curExtPresentMs" + presentationTimeUs/1000 + " >  totalNeedProcMs:" + totalNeedProcMs);
                            }
                        }else if(cutEndMs == -1 || curTimeUs - startTimeUs < cutEndMs*1000L){//一次性
                            // One-shot mode queues samples with their raw extractor time while
                            // they are before cutEndMs relative to the first sample, or until the
                            // media ends when cutEndMs is -1; a negative chunk size means no
                            // sample is left and ends input.
                            if (chunkSize >= 0) {
                                _audioDecoder.queueInputBuffer(inIndex, 0, chunkSize, curTimeUs, _audioExtractor.getSampleFlags());
                            }else{
                                _audioDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                audioExtractorDone = true;
                            }
                            _audioExtractor.advance();
                            noOutputCounter = 0;
                            noInputCounter = 0;
                        }else{
                            // The sample lies at or beyond the cut end, so input ends here.
                            _audioDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            noInputCounter = 0;
                            audioExtractorDone = true;
                        }
                    }
                }

                if (isRunning && !audioDecoderDone) {
                    int outIndex = _audioDecoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_USEC);
                    if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.d("AudioCompose", "no audio decoder output buffer");
                        noOutputCounter++;
                        // Output is treated as finished only after input has ended and more than
                        // 50 polls in a row found nothing.
                        if (audioExtractorDone && noOutputCounter > 50) {
                            audioDecoderDone = true;
                        }
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.d("AudioCompose", "audio decoder: output buffers changed");
                        decoderOutputBuffers = _audioDecoder.getOutputBuffers();
                        noOutputCounter = 0;
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat decoderOutputAudioFormat = _audioDecoder.getOutputFormat();
                        Log.d("AudioCompose", "audio decoder: output format changed: " + decoderOutputAudioFormat);

                        // The decoder's own output format replaces the container format, so the
                        // WAV header later uses the rate, channel count and PCM encoding actually
                        // produced.
                        _decoderOutputAudioFormat = decoderOutputAudioFormat;
                        noOutputCounter = 0;
                    } else {
                        Log.d("AudioCompose", "audio decoder output size " + decoderInfo.size + " time:" + decoderInfo.presentationTimeUs);
                        noOutputCounter = 0;

                        // Codec config buffers carry no PCM, so nothing is written, but the buffer
                        // is still released below.
                        if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Log.d("AudioCompose", "audio decoder: codec config buffer");
                        } else {
                            if (decoderInfo.size > 0) {

                                byte[] chunkAudio = null;
                                ByteBuffer buf = decoderOutputBuffers[outIndex];
                                // Only the valid region from offset to offset + size is copied;
                                // restoring the position leaves the codec's buffer as it was.
                                buf.position(decoderInfo.offset);//跳
                                buf.limit(decoderInfo.offset + decoderInfo.size);//读
                                chunkAudio = new byte[decoderInfo.size];
                                buf.get(chunkAudio, 0, decoderInfo.size);
                                buf.position(decoderInfo.offset);
                                Log.i("AudioCompose", "chunkAudio size:" + decoderInfo.size);

                                try {
                                    bos.write(chunkAudio, 0, decoderInfo.size);

                                    // Repeat mode times start at 0, while one-shot times are raw
                                    // extractor times and so have seekTimeUs subtracted. With
                                    // seekTimeUs 2,000,000, a chunk at 5,000,000 us and
                                    // totalNeedProcMs 6000, progress is 3000 / 6000 = 0.5.
                                    float progress = ((float)(decoderInfo.presentationTimeUs - (isRepeat ? 0 : seekTimeUs))/1000)
                                            /totalNeedProcMs;
                                    Log.i("AudioCompose", "procStep 1:" + progress + "  " +
                                            decoderInfo.presentationTimeUs/1000 + "  " + totalNeedProcMs);
                                    reportProgress(1, progress,  index);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e("AudioCompose", "startProc bos.write error!!!");
                                    return false;
                                }
                            }

                            // End of stream ends the loop even when it arrives on a buffer with
                            // data, which is written first.
                            if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                audioDecoderDone = true;
                            }
                        }

                        // Every non-status output index is handed back to the codec, or it would
                        // run out of output buffers.
                        _audioDecoder.releaseOutputBuffer(outIndex, false);
                    }
                }
            }

            Log.i("AudioCompose", "isRunning : " + isRunning + "   audioDecoderDone : " + audioDecoderDone);
            // A cleared isRunning skips conversion, so the method returns false.
            if (isRunning) {
                // convert the decoded pcm data to wav
                int sampleRate;
                try {
                    // Each property falls back to a default (44100 Hz, 2 channels, 16-bit PCM)
                    // when it is missing or cannot be read.
                    sampleRate = _decoderOutputAudioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                            ? _decoderOutputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
                } catch (Exception e) {
                    e.printStackTrace();
                    sampleRate = 44100;
                }
                int channels;
                try {
                    channels = _decoderOutputAudioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                            ? _decoderOutputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    channels = 2;
                }
                int audioFormat;
                try {
                    audioFormat = _decoderOutputAudioFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)
                            ? _decoderOutputAudioFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
                } catch (Exception e) {
                    e.printStackTrace();
                    audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                }
                // Any channel count other than 1 is treated as stereo when sizing the buffer
                // passed to the encoder.
                int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, audioFormat);
                Log.i("AudioCompose", "bufferSize : " + bufferSize + " sample-rate:" + sampleRate + " channel:" + channels + " audioFormat:" + audioFormat);
                // The listener installed here ignores every callback, so WAV conversion adds
                // nothing to the reported progress.
                WavEncoder encoder = WavEncoder.getInstance();
                encoder.setProgressListener(new WavEncoder.WavProgressListener() {
                    @Override
                    public void onProgress(int procStep, float progress, int extra) {
                    }
                });
                // The PCM still buffered in bos must be in the file before it is wrapped.
                bos.flush();
                // The conversion result is what writePcm returns.
                encodeWav = encoder.convertPcmToWav(tmpFileName, dstWavFilePath, sampleRate, bufferSize, channels);
                try {
                    if (new File(tmpFileName).exists()){

                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }catch (Exception e){
            // Any other exception is only logged; the method then returns encodeWav, which is
            // false unless conversion had already succeeded.
            e.printStackTrace();
        }finally {
            // Closing bos also closes fos; the second close on fos is then a no-op for a
            // FileOutputStream.
            if(bos != null){
                try{
                    bos.flush();
                    bos.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if(fos != null){
                try{
                    fos.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            try {
                if (new File(tmpFileName).exists()){

                }
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }

        return encodeWav;
    }

    /**
     * Returns 0 whenever the source cannot be opened or its duration is missing, since parsing a
     * null string throws and is caught.
     */
    public final int getDurationMs(Uri fileUri) {
        // first set to 0 so it can be returned if none of the below work
        int durationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, fileUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Release runs after both success and failure, so the retriever is freed either way.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return durationMs;
    }

    /**
     * Maps one item's fraction onto the overall range: item weights fill the range in list order,
     * and steps 3 and above use the fixed encode range. With weights {0.3, 0.3} and item 1 at
     * decode progress 0.5, the first call for item 1 adds 0.3, giving 0.3 + 0.8 * 0.3 * 0.5 =
     * 0.42, or 420 thousandths.
     */
    public final void reportProgress(int procStep, float progress, int index) {
        if(listener != null) {
            float total;
            if(procStep < 3){
                // Only weights[index - 1] is added, once for each new higher index.
                if(index > lastIndex){
                    lastIndex = index;
                    if(index - 1 >= 0 && index-1 < stageWeights.length) {
                        accumulatedProgress += stageWeights[index - 1];
                    }
                }
                // An index beyond stageWeights gives 0, which never passes the rising check below.
                if(index < stageWeights.length){
                    if(procStep == 1){
                        total = accumulatedProgress + decodeScale * stageWeights[index] * progress;
                    }else{
                        total = accumulatedProgress + (decodeScale+decodeOffset*progress) * stageWeights[index];
                    }
                }else{
                    total = 0.0f;
                }
            }else{
                // The encode step overwrites accumulatedProgress with its own total.
                total =  encodeOffset + encodeScale*progress;
                accumulatedProgress= total;
            }

            // Values are clamped to 0..1 before being turned into thousandths.
            if(total < 0){
                total = 0;
            }else if(total > 1.0f){
                total = 1.0f;
            }
            // Progress is tracked in thousandths, and only a rise passes on. A rise dropped by the
            // time check below is not sent again, because lastThousandths has already moved.
            int thousandVal = (int)(total * 1000);
            // Only a rise in whole thousandths goes on to the throttle check.
            if(thousandVal > lastThousandths) {
                lastThousandths = thousandVal;
                // The callback's saver holds the shared throttle time and the handler that
                // delivers a ProgressNotifier carrying the total.
                MixStopCallback callback = (MixStopCallback) listener;
                Log.i("VideoSaver", "---------onAudioComposeProcStep:" + total + "-------");
                long currentTimeMillis = System.currentTimeMillis();
                VideoSaver saver = callback.saver;
                // post at most one progress update every 500ms
                if (currentTimeMillis - saver.lastProgressTime > 500) {
                    saver.lastProgressTime = currentTimeMillis;
                    saver.handler.post(new ProgressNotifier(callback, total));
                }
            }
        }
    }
}
