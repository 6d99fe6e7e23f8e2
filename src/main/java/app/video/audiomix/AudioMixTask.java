/*
 * Builds the soundtrack for a video save. It turns the saver's video clips and added music tracks
 * into AudioComposeItem entries, then takes an AudioComposer through several steps: filtering,
 * reusing cached WAVs or copying and decoding sources, and one native compose into a single WAV.
 * All state is shared through VideoSaver fields that it reads and writes: mMediaList, saveParam,
 * audioPath, audioComposer and handler. The result reaches the save flow as handler messages: 279
 * after a successful mix, 280 when it stops, sent either directly or through MixStopCallback.
 * Before run is called, the saver's media list, output path and total duration must already be
 * set.
 */
package app.video.audiomix;

import android.database.Cursor;
import android.media.MediaExtractor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.audio.compose.AudioComposer;
import app.audio.compose.ComposeProgressListener;

import com.video.editor.effect.cut.VideoApplication;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.play.MusicMedia;
import com.video.editor.effect.cut.play.VideoMedia;
import com.video.editor.effect.cut.save.audio.guard.AudioComposeItem;
import com.video.editor.effect.cut.save.audio.guard.AudioConvertParam;
import com.video.editor.effect.cut.save.audio.guard.AudioNativeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only the saver it works on; every input and output passes through that saver's fields.
 */
public class AudioMixTask implements Runnable {
    public final VideoSaver saver;

    public AudioMixTask(VideoSaver saver) {
        this.saver = saver;
    }

    /**
     * Runs the whole mix on the calling thread and blocks through probing, decoding and native
     * composing; results leave through the saver's handler, not a return value.
     */
    @Override
    public void run() {
        Log.e("VideoSaver", "start new Thread to mix Audio !");
        // Cleared before any early exit, so values from an earlier run never survive into this
        // one.
        saver.videoReady = false;
        saver.audioMixState = 0;
        // Without clips, an output path or a positive total duration there is nothing to mix, so
        // the stop message 280 is sent and run ends.
        if (saver.mMediaList == null || saver.mMediaList.size() <= 0 || saver.outputPath == null || saver.totalDurationMs <= 0) {
            Log.e("VideoSaver", "HandlerAudioMixStop handlerAudioMix stop!");
            saver.handler.sendEmptyMessage(280);
        } else {
            // Cached WAVs and the mixed result are written into a Temp folder under the app cache
            // directory.
            String tmpPath = VideoApplication.context.getCacheDir().getAbsolutePath() + File.separator + "/Temp";
            if (tmpPath == null) {
                int index = saver.outputPath.lastIndexOf(File.separator);
                if (index > 0) {
                    tmpPath = saver.outputPath.substring(0, index) + File.separator + "Temp";
                } else {
                    tmpPath = VideoApplication.context.getCacheDir() + "/.tmp";
                }
            }
            Log.i("VideoSaver", "tmpPath:" + tmpPath);
            try {
                File dir = new File(tmpPath);
                // Created up front because the mixed output AudioDealTmp.wav and the cached WAVs
                // go into this folder.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Collects one entry per audible clip or music track; sources with volume 0 or below
            // are never added, so a silent source costs no decoding.
            ArrayList<AudioComposeItem> audioList = new ArrayList<>();
            
            // In a muted save, clip audio is skipped entirely and only music tracks can reach the
            // mix.
            if (!saver.saveParam.muted) {
                try {
                    long curPos = 0;
                    Iterator<BaseMedia> iterator = saver.mMediaList.iterator();
                    while (iterator.hasNext()) {
                        BaseMedia media = iterator.next();
                        // Only VideoMedia entries give audio here, but other media still take
                        // timeline time, because the offset loop sums every element before the
                        // clip.
                        if (media instanceof VideoMedia) {
                            AudioComposeItem item = new AudioComposeItem();
                            item.fileName = media.uri;
                            Log.i("VideoSaver", "Audio Deal:" + media.uri);
                            
                            if (saver.mMediaList != null) {
                                // Start offset is the sum, over earlier list entries, of duration
                                // minus (warmupFrames + 1) * 40 ms. With warmupFrames 2 and
                                // earlier clips of 3000 and 5000 ms, each loses 120 ms, so the
                                // clip starts at 2880 + 4880 = 7760 ms. The loop stops at the
                                // first element equal to this clip.
                                for (int i = 0; i < saver.mMediaList.size(); i++) {
                                    if (media.equals(saver.mMediaList.get(i))) {
                                        break;
                                    }
                                    curPos += (saver.mMediaList.get(i).getDuration() - ((long) ((saver.warmupFrames + 1) * 40)));
                                }
                            }
                            item.composeStartMs = (int) curPos;
                            // Clamped because short earlier clips can make the sum negative; one
                            // earlier 100 ms clip with warmupFrames 2 gives -20.
                            if (item.composeStartMs < 0) {
                                item.composeStartMs = 0;
                            }
                            item.audioVolume = ((VideoMedia) media).volume;
                            item.mCutStartMs = (int) ((VideoMedia) media).trimStart;
                            // A trimEnd of -1 means untrimmed, so the clip's full duration becomes
                            // the end.
                            long cutEnd = ((VideoMedia) media).trimEnd;
                            if (cutEnd == -1) {
                                cutEnd = media.duration;
                            }
                            // The same (warmupFrames + 1) * 40 ms is cut from the end, so trimEnd
                            // 5000 with warmupFrames 2 gives mCutEndMs 4880, matching the
                            // shortened step used for offsets.
                            item.mCutEndMs = ((int) cutEnd) - ((saver.warmupFrames + 1) * 40);
                            item.isRepeat = false;
                            
                            // 通过 MediaStore 查出文件的真实路径
                            Cursor cursor = saver.context.getContentResolver().query(item.fileName, new String[]{"_data"}, null, null, null);
                            String path;
                            try {
                                // A null cursor or no row leaves path empty. The cursor is closed
                                // in finally even when reading fails. A missing _data column makes
                                // getColumnIndexOrThrow throw, which the outer catch turns into
                                // the end of the clip pass.
                                path = cursor != null && cursor.moveToFirst()
                                        ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : "";
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            // A false result from muxAudioFile marks the item isRepeat. That adds
                            // _rc to its cache name and makes its decode work count the whole mix
                            // duration instead of its cut length.
                            if (!saver.muxAudioFile(new File(path))) {
                                item.isRepeat = true;
                            }
                            Log.e("adad", "TAG--------" + item.isRepeat);
                            if (item.audioVolume > 0.0f) {
                                audioList.add(item);
                            }
                        }
                        // Reset so the next clip's offset is summed again from the start of the
                        // list.
                        curPos = 0;
                    }
                } catch (Exception e) {
                    Log.e("error ??", String.valueOf(e.getMessage()));
                }
            }
            // Music entries keep their own startTime and trim values; no warm-up offset is applied
            // to them.
            if (saver.saveParam.musics != null) {
                if (saver.saveParam.musics.size() > 0) {
                    for (int i = 0; i < saver.saveParam.musics.size(); i++) {
                        MusicMedia music = saver.saveParam.musics.get(i);
                        AudioComposeItem musicItem = new AudioComposeItem();
                        Uri uri = null;
                        switch (music.type) {
                            case 33:
                            case 35:
                                uri = Uri.fromFile(new File(music.path));
                                break;
                            case 34:
                                uri = Uri.parse("file:///android_asset/" + music.assetPath);
                                break;
                            case 36:
                                uri = Uri.parse(music.path);
                                break;
                        }
                        musicItem.fileName = uri;
                        musicItem.audioVolume = music.volume;
                        musicItem.composeStartMs = (int) music.startTime;
                        musicItem.mCutStartMs = (int) music.trimStart;
                        musicItem.mCutEndMs = (int) music.getTrimEnd();
                        musicItem.isRepeat = false;
                        if (musicItem.audioVolume > 0.0f) {
                            audioList.add(musicItem);
                        }
                    }
                }
            }
            // Every source was muted or had volume 0 or below, so the stop message goes straight
            // to the handler without building a composer.
            if (audioList.size() == 0) {
                saver.handler.sendEmptyMessage(280);
            } else {
                // audioPath is set now to the mix target and is set again to the same name on
                // success.
                saver.audioPath = tmpPath + "/AudioDealTmp.wav";
                AudioConvertParam p = new AudioConvertParam();
                p.outputFileName = saver.audioPath;
                p.outputSampleRate = 44100;
                p.outputChannels = 2;
                p.outputSampleFmt = 2;
                p.audioList = audioList;
                p.durationMs = (int) saver.totalDurationMs;
                // The composer is stored on the saver before any work so MixStopCallback can clear
                // it; its fields are then driven directly by the steps below.
                saver.audioComposer = new AudioComposer(saver.context, p, tmpPath);
                saver.audioComposer.listener = new MixStopCallback(saver);
                AudioComposer composer = saver.audioComposer;
                AudioConvertParam param = composer.param;
                // An empty list stops through MixStopCallback, which clears audioComposer and
                // sends 280.
                if (param == null || param.audioList == null || param.audioList.size() == 0) {
                    Log.e("AudioCompose", "------startDeal--------param is null or param audiolist is null!");
                    if (composer.listener != null) {
                        ((MixStopCallback) composer.listener).onComposeStop();
                    }
                } else {
                    // isStop is checked by the decode loop and before the native compose, so a
                    // stop request between steps ends the job.
                    composer.isStop = false;
                    composer.isRunning = true;
                    if (composer.outputDir == null) {
                        composer.outputDir = VideoApplication.context.getCacheDir() + File.separator + "tmp";
                    }
                    Log.i("AudioCompose", "param.audioList.size()" + composer.param.audioList.size());
                    int maxEndMs = 0;
                    // 去掉无效或过短（不超过 120ms）的片段
                    for (int i = 0; i < composer.param.audioList.size(); i++) {
                        Log.i("AudioCompose", "mNext  (isStop)-2");
                        AudioComposeItem item = composer.param.audioList.get(i);
                        Uri fileName = item.fileName;
                        if (fileName != null) {
                            // Cut length is end minus start, corrected when the end is unset or
                            // past the real audio length. For example, start 1000, end 0 and
                            // duration 8000 give end 8000 and length 7000; end 9000 with duration
                            // 8000 is clamped to 8000, also length 7000.
                            int cutLength = item.mCutEndMs - item.mCutStartMs;
                            if (item.mAudioDurationMs <= 0) {
                                // Duration is probed only when not already known, through the
                                // composer's getDurationMs on the URI.
                                item.mAudioDurationMs = composer.getDurationMs(fileName);
                            }
                            if (item.mCutEndMs <= 0) {
                                if (item.mAudioDurationMs <= 0) {
                                    cutLength = 0;
                                } else {
                                    item.mCutEndMs = item.mAudioDurationMs;
                                    cutLength = item.mAudioDurationMs - item.mCutStartMs;
                                }
                            }
                            // When the duration could not be read (0 or below), this clamp pulls
                            // the end down to it; with a start of 0 or more the length becomes 0
                            // or less and the item is removed.
                            if (item.mCutEndMs > item.mAudioDurationMs) {
                                item.mCutEndMs = item.mAudioDurationMs;
                                cutLength = item.mAudioDurationMs - item.mCutStartMs;
                            }
                            // Items of 120 ms or less are dropped. Kept items raise maxEndMs to
                            // composeStart + length, so 7760 + 4880 gives 12640.
                            if (cutLength > 120) {
                                int endMs = item.composeStartMs + cutLength;
                                if (maxEndMs < endMs) {
                                    maxEndMs = endMs;
                                }
                            } else {
                                // Stepping i back before remove keeps the index on the element
                                // that slides into this slot; the same pattern is used for every
                                // removal below.
                                i--;
                                composer.param.audioList.remove(item);
                            }
                        } else {
                            Log.i("AudioCompose", "File not exist : " + item.fileName);
                            i--;
                            composer.param.audioList.remove(item);
                        }
                    }
                    if (composer.param.audioList.size() <= 0) {
                        Log.e("AudioCompose", "------startDeal------param audiolist size is 0 !");
                        if (composer.listener != null) {
                            ((MixStopCallback) composer.listener).onComposeStop();
                        }
                    } else {
                        // The mix length falls back to the latest end among the kept items when no
                        // positive duration was given.
                        if (composer.param.durationMs <= 0) {
                            composer.param.durationMs = maxEndMs;
                        }
                        Log.i("AudioCompose", "mNext  (isStop)0");
                        ArrayList<AudioComposeItem> decodeList = new ArrayList<>();
                        int totalDecodeMs = 0;
                        for (int i = 0; i < composer.param.audioList.size() && !composer.isStop; i++) {
                            AudioComposeItem item = composer.param.audioList.get(i);
                            String wavPath;
                            if (item != null && item.fileName != null) {
                                // The cache name is built from the source path hash, cut start,
                                // cut end ("n" for -1) and repeat flag, for example
                                // temp<hash>_s0_e4880_nc.wav. If a file with that name already
                                // exists it is reused, and nothing is decoded for the item.
                                String name = "temp" + item.fileName.getPath().hashCode() + "_s" + item.mCutStartMs + "_e";
                                if (item.mCutEndMs == -1) {
                                    name = name + "n";
                                } else {
                                    name = name + item.mCutEndMs;
                                }
                                name = item.isRepeat ? name + "_rc" : name + "_nc";
                                wavPath = composer.outputDir + File.separator + name + ".wav";
                            } else {
                                wavPath = composer.outputDir + "/tmp/tmp_" + System.currentTimeMillis() + ".wav";
                            }
                            // wavFileName is set for every item, decoded or not, because the
                            // native pass below checks each item through it.
                            item.wavFileName = wavPath;
                            boolean wavExists;
                            if (wavPath != null && !TextUtils.isEmpty(wavPath)) {
                                try {
                                    wavExists = new File(wavPath).exists();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    wavExists = false;
                                }
                            } else {
                                wavExists = false;
                            }
                            if (!wavExists) {
                                boolean isRawAudio = false;
                                // Only the first audio track's MIME type matters. If setDataSource
                                // throws, the extractor is released at once and the item counts as
                                // not raw, so it goes to decoding.
                                if (item.fileName != null) {
                                    MediaExtractor extractor = new MediaExtractor();
                                    boolean opened = true;
                                    try {
                                        extractor.setDataSource(composer.context, item.fileName, null);
                                    } catch (Exception e) {
                                        opened = false;
                                        extractor.release();
                                    }
                                    if (opened) {
                                        for (int track = 0; track < extractor.getTrackCount(); track++) {
                                            String mime = extractor.getTrackFormat(track).getString("mime");
                                            if (mime != null && mime.startsWith("audio")) {
                                                isRawAudio = mime.equals("audio/raw");
                                                break;
                                            }
                                        }
                                        try {
                                            extractor.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // A direct copy needs the whole source: start 0, and end unset or
                                // equal to the probed duration. Any trim sends the item to
                                // decoding instead.
                                if (isRawAudio && item.mCutStartMs == 0
                                        && (item.mCutEndMs == -1 || item.mCutEndMs == item.mAudioDurationMs)) {
                                    // 未裁剪的原始 PCM 直接复制，不再解码
                                    try (FileOutputStream out = new FileOutputStream(new File(item.wavFileName));
                                         InputStream in = composer.context.getContentResolver().openInputStream(item.fileName)) {
                                        // Copied in 102400-byte chunks; a failed copy is only
                                        // logged, and the item stays for the checks in the native
                                        // pass.
                                        byte[] buffer = new byte[102400];
                                        int read;
                                        while ((read = in.read(buffer)) != -1) {
                                            out.write(buffer, 0, read);
                                        }
                                    } catch (Exception e) {
                                        Log.e("AudioCompose", "---------wav file exist! " + e.getMessage());
                                    }
                                } else {
                                    decodeList.add(item);
                                    // totalDecodeMs sums the work: the whole mix duration for a
                                    // repeat item, the cut length otherwise. A 4880 ms cut plus a
                                    // repeat item in a 20000 ms mix gives 24880.
                                    if (item.isRepeat) {
                                        totalDecodeMs += composer.param.durationMs;
                                    } else {
                                        totalDecodeMs = item.mCutEndMs - item.mCutStartMs + totalDecodeMs;
                                    }
                                }
                            } else {
                                Log.e("AudioCompose", "------startDeal------wav file exist! " + item.wavFileName);
                            }
                        }
                        // The composer's progress counters are reset for this job before any
                        // decodeItem call.
                        composer.lastIndex = 0;
                        composer.accumulatedProgress = 0.0f;
                        composer.lastThousandths = 0;
                        Log.e("AudioCompose", "------startDeal------wav file exist! 1");
                        // 每个待解码片段占解码总时长的比例
                        composer.stageWeights = new float[composer.param.audioList.size()];
                        // Weights are indexed by position in audioList, not decodeList, and cached
                        // or copied items get 0. With the totals above, the weights are 4880/24880
                        // ≈ 0.196 and 20000/24880 ≈ 0.804.
                        for (int i = 0; i < composer.param.audioList.size(); i++) {
                            AudioComposeItem item = composer.param.audioList.get(i);
                            if (item != null && decodeList.contains(item)) {
                                if (item.isRepeat) {
                                    composer.stageWeights[i] = composer.param.durationMs * 1.0f / totalDecodeMs;
                                } else {
                                    composer.stageWeights[i] = (item.mCutEndMs - item.mCutStartMs) * 1.0f / totalDecodeMs;
                                }
                            } else {
                                composer.stageWeights[i] = 0.0f;
                            }
                            Log.e("AudioCompose", "------startDeal------wav file exist! 2");
                        }
                        if (decodeList.size() > 0) {
                            // With decoding to do, the encode stage gets offset 0.6 and scale 0.4;
                            // with none, 0 and 1. Both are set before decodeItem runs.
                            composer.encodeOffset = 0.6f;
                            composer.encodeScale = 0.4f;
                            for (AudioComposeItem item : decodeList) {
                                Log.i("AudioCompose", "Start Decode " + item.fileName + " !");
                                // Items decode one after another on this thread; a failed decode
                                // shows up later as a missing or rejected WAV, which the native
                                // pass removes.
                                composer.decodeItem(item);
                            }
                            Log.e("AudioCompose", "------startDeal------wav file exist! 3");
                        } else {
                            Log.e("AudioCompose", "------startDeal------wav file exist! 4");
                            composer.encodeOffset = 0.0f;
                            composer.encodeScale = 1.0f;
                        }
                        decodeList.clear();
                        if (composer.param.audioList.size() <= 0 && composer.listener != null) {
                            Log.e("AudioCompose", "------startDeal------wav file exist! 5");
                            Log.i("AudioCompose", "onAudioComposeStopProc param.audioList.size() <= 0 !");
                            ((MixStopCallback) composer.listener).onComposeStop();
                        } else {
                            Log.e("AudioCompose", "------startDeal------wav file exist! 6");
                            boolean outputExists = false;
                            // A null first entry stops the job before the native library is set
                            // up.
                            if (composer.param.audioList.get(0) == null) {
                                Log.e("AudioCompose", "------startDeal------wav file exist! 7");
                                Log.i("AudioCompose", "onAudioComposeStopProc item0 is null !");
                                ((MixStopCallback) composer.listener).onComposeStop();
                            } else {
                                Log.e("AudioCompose", "------startDeal------wav file exist! 8");
                                int res = -1;
                                AudioConvertParam composeParam = composer.param;
                                if (composeParam != null && composeParam.audioList != null && composeParam.audioList.size() != 0
                                        && !composer.isStop) {
                                    // Native config is set up, and a fresh AudioNativeUtils gets a
                                    // ComposeProgressListener tied to this composer, before any
                                    // format check or compose call.
                                    AudioNativeUtils.initConfig(composer.context);
                                    Log.e("AudioCompose", "mNext  (res)  start  ");
                                    composer.nativeUtils = new AudioNativeUtils();
                                    composer.nativeUtils.setAudioNativeUtilsListener(new ComposeProgressListener(composer));
                                    // Final filter over audioList. A missing WAV is removed. A WAV
                                    // the native side rejects is decoded once more and checked
                                    // again. Items still rejected, or whose probed duration is 0
                                    // or below, are removed.
                                    for (int i = 0; i < composer.param.audioList.size(); i++) {
                                        AudioComposeItem item = composer.param.audioList.get(i);
                                        try {
                                            File wavFile = new File(item.wavFileName);
                                            if (!wavFile.exists()) {
                                                i--;
                                                composer.param.audioList.remove(item);
                                                Log.i("AudioCompose", item.wavFileName + " is not exist!");
                                                Log.i("AudioCompose", "param.audioList.remove : " + item.fileName);
                                                continue;
                                            }
                                            if (composer.nativeUtils.isSupportFileFormat(wavFile.getPath()) < 0) {
                                                // 格式不支持时重新解码一次
                                                try {
                                                    if (composer.decodeItem(item)) {
                                                        Log.e("music", wavFile.getPath() + "              true");
                                                    } else {
                                                        Log.e("music", wavFile.getPath() + "              false");
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            if (composer.nativeUtils.isSupportFileFormat(item.wavFileName) >= 0) {
                                                if (item.mAudioDurationMs <= 0) {
                                                    composer.param.audioList.remove(item);
                                                    i--;
                                                    Log.e("AudioCompose", "param.audioList.remove : " + item.wavFileName);
                                                }
                                            } else {
                                                composer.param.audioList.remove(item);
                                                i--;
                                                Log.e("AudioCompose", "Not Support File Format : " + item.wavFileName);
                                                Log.e("AudioCompose", "param.audioList.remove : " + item.fileName);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.i("AudioCompose", "mNext  (res)  start  8");
                                    if (composer.param.audioList.size() > 0) {
                                        Log.i("AudioCompose", "mNext  (res)  start  9");
                                        try {
                                            // Any old output is deleted first, so the size check
                                            // after composeAudio measures only this run's file.
                                            File outFile = new File(composer.param.outputFileName);
                                            if (outFile.exists()) {
                                                outFile.delete();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // composeAudio writes the mix described by param; a
                                        // negative result counts as failure below.
                                        res = composer.nativeUtils.composeAudio(composer.param);
                                        Log.i("AudioCompose", "composeAudio return : " + res);
                                        Log.i("AudioCompose", "composeAudio OutPut : " + composer.param.outputFileName);
                                    } else {
                                        // Every item was filtered out; the early return skips the
                                        // result check and the final log line.
                                        if (composer.listener != null) {
                                            ((MixStopCallback) composer.listener).onComposeStop();
                                            return;
                                        }
                                    }
                                } else {
                                    Log.e("AudioCompose", "composeAudio param.audioList is null or size is 0 ");
                                    if (composer.listener != null) {
                                        ((MixStopCallback) composer.listener).onComposeStop();
                                        return;
                                    }
                                }
                                if (composer.listener != null) {
                                    // 输出文件不超过 100KB 视为失败并删除
                                    try {
                                        File outFile = new File(composer.param.outputFileName);
                                        if (outFile.exists()) {
                                            FileInputStream stream = new FileInputStream(composer.param.outputFileName);
                                            // available() on a freshly opened stream is used as
                                            // the file size; outputExists stays false when the
                                            // file is missing or the read throws.
                                            long size = stream.available();
                                            Log.e("AudioCompose", "------outPutFile------size:" + size);
                                            if (size > 102400L) {
                                                outputExists = true;
                                                stream.close();
                                            } else {
                                                stream.close();
                                                outFile.delete();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("AudioCompose",
                                            "------composeAudio------res:" + res + " isFileExist:" + outputExists + " isStop:"
                                            + composer.isStop);
                                    // Success needs all three: a non-negative native result, no
                                    // stop request, and an output larger than 102400 bytes.
                                    if (res >= 0 && !composer.isStop && outputExists) {
                                        Log.e("AudioCompose", "------startDeal------onAudioComposeProcFinish !");
                                        MixStopCallback callback = (MixStopCallback) composer.listener;
                                        String outputFileName = composer.param.outputFileName;
                                        Log.i("VideoSaver", "HandlerAudioMixFinish---------onAudioComposeProcFinish-------");
                                        // The finish path clears audioComposer and sends 279,
                                        // mirroring onComposeStop, which sends 280.
                                        callback.saver.audioPath = outputFileName;
                                        callback.saver.audioComposer = null;
                                        callback.saver.handler.sendEmptyMessage(279);
                                    } else {
                                        Log.e("AudioCompose", "------startDeal------onAudioComposeStopProc !");
                                        ((MixStopCallback) composer.listener).onComposeStop();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Logged when run ends, except after the early returns above.
        Log.e("VideoSaver", "start new Thread to mix Audio Finish!");
    }
}
