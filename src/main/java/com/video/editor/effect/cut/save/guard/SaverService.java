/*
 * Runs a video save job as a foreground Android service and reports its state to the app through
 * broadcasts of one shared Intent. onStartCommand shows a foreground notification and starts a
 * HandlerThread. When that thread's looper is ready, it reads the "param" SaverParam and builds a
 * VideoSaver in startDeal. The saver's listener turns progress into "step" broadcasts, and turns
 * each ending into one "state" broadcast posted to the main handler, followed by stopSelf.
 * isStopService records that an ending was already sent, so onDestroy sends SERVER_FINISH only
 * otherwise, then cancels the saver on the worker thread and kills the process.
 */
package com.video.editor.effect.cut.save.guard;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;

import app.video.audiomix.VideoSaver;

import com.video.editor.effect.cut.VideoApplication;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.save.SaverParam;

public class SaverService extends Service
{
    public static final String TAG = "SlideShow";

    public static String ACTION_INTENT_RECEIVER = "com.video.editor.effect.cut.save.guard.SaverService";

    /**
     * Values for the "state" extra. DOING (0) is sent together with a "step" percentage, and the
     * other values each end a job.
     */
    public static int INTENT_RECEIVER_STATE_FINISHED = 1;
    public static int INTENT_RECEIVER_STATE_STOPED = 2;
    public static int INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY = 3;
    public static int INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY = 4;
    public static int INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC = 5;
    public static int INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC = 6;
    public static int INTENT_RECEIVER_STATE_SERVER_FINISH = 7;
    public static int INTENT_RECEIVER_STATE_DOING = 0;
    /**
     * Static, so it counts restarts with a null intent across service instances within the
     * process. Calls 1 to 3 ask for redelivery, and the 4th broadcasts STOPED and stops.
     */
    public static int reStartCnt = 0;
    public static final boolean isShowDebug = true;
    public int scaleType = 0;
    /**
     * The last clamped percentage seen from the saver, used to skip repeated values before
     * processing is called.
     */
    public int curProc = 0;
    public Intent bcIntent;
    /**
     * Set to true once an ending state has been broadcast, so onDestroy does not send
     * SERVER_FINISH on top of it.
     */
    public boolean isStopService = false;
    /**
     * Created with the service, so it posts to the main thread rather than to the worker thread
     * that runs the saver callbacks.
     */
    public Handler mHandler = new Handler();
    public HandlerThread handlerThread;

    /**
     * The highest step already broadcast. It starts at -1 so that a first report of 0 still goes
     * out.
     */
    public int procBak = -1;

    /**
     * Posted to the main handler because the saver calls back on the worker thread. The broadcast
     * goes out before stopSelf, so the receiver gets the state before onDestroy runs.
     */
    private void notSupportAudioFormat()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bcIntent == null)
                {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if (bcIntent != null)
                {
                    bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC);
                    sendBroadcast(bcIntent);
                    releaseWakeLock();
                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }

    private void notSupportVideoFormat()
    {
        Log.i(TAG, "-----------onMyRecorderNotSupportVideoFormat---------------");
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bcIntent == null)
                {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if (bcIntent != null)
                {
                    bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC);
                    sendBroadcast(bcIntent);
                    releaseWakeLock();
                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Sends FINISHED (1) and stops the service. The 100% step is never broadcast, so this state is
     * what marks completion.
     */
    private void procFinish()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bcIntent == null)
                {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if (bcIntent != null)
                {
                    bcIntent.putExtra("state", INTENT_RECEIVER_STATE_FINISHED);
                    sendBroadcast(bcIntent);
                    releaseWakeLock();
                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Also used when the saver fails to create a decoder and when the worker thread crashes.
     */
    private void procStop()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bcIntent == null)
                {
                    bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                }
                if (bcIntent != null)
                {
                    bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED);
                    sendBroadcast(bcIntent);
                    releaseWakeLock();
                    isStopService = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Runs on the worker thread and broadcasts only strictly increasing values. For example, after
     * 42 has been sent, a report of 42 or 40 is dropped.
     */
    private void processing(final int curProgress)
    {
        if (curProgress > procBak)
        {
            procBak = curProgress;
            if (bcIntent == null)
            {
                bcIntent = new Intent(ACTION_INTENT_RECEIVER);
            }
            if (bcIntent != null)
            {
                bcIntent.putExtra("step", curProgress);
                bcIntent.putExtra("state", INTENT_RECEIVER_STATE_DOING);
                sendBroadcast(bcIntent);
            }
        }
    }

    /**
     * Runs on the worker thread from onLooperPrepared. Every callback below runs there too, which
     * is why each ending is posted to mHandler.
     */
    private void startDeal(SaverParam saverParam)
    {
        Log.e(TAG, "-----------startDeal() run---------------");
        saver = new VideoSaver(getApplicationContext(), saverParam);
        saver.setMyRecorderListener(new VideoSaver.RecorderListener()
        {
            @Override
            public void onMyRecorderProcessing(float curProgress)
            {
                // Turns the fraction into a percentage held within 0..99. For example, 0.456 gives
                // 45, 1.0 gives 100 and is clamped to 99, and -0.1 gives 0.
                int curPrint = (int) (curProgress * 100);
                if (curPrint < 0)
                {
                    curPrint = 0;
                }
                else if (curPrint >= 100)
                {
                    curPrint = 99;
                }
                if (curPrint != curProc)
                {
                    curProc = curPrint;
                    processing(curPrint);
                }
            }

            @Override
            public void onMyRecorderProcessFinish()
            {
                // Frees the saver before the ending is posted, so onDestroy later finds saver null
                // and skips cancel and release.
                if (saver != null)
                {
                    saver.releaseResources();
                    saver = null;
                }
                procFinish();
            }

            @Override
            public void onMyRecorderProcessStoped()
            {
                if (saver != null)
                {
                    saver.releaseResources();
                    saver = null;
                }
                procStop();
            }

            public void onMyRecorderNotSupportVideoFormat()
            {
                if (saver != null)
                {
                    saver.releaseResources();
                    saver = null;
                }
                notSupportVideoFormat();
            }

            public void onMyRecorderNotSupportAudioFormat()
            {
                Log.i(TAG, "-----------onMyRecorderNotSupportAudioFormat---------------");
                if (saver != null)
                {
                    saver.releaseResources();
                    saver = null;
                }
                notSupportAudioFormat();
            }

            public void onMyRecorderNoAudioTrack()
            {
                Log.i(TAG, "-----------onMyRecorderNoAudioTrack---------------");
            }

            // Unlike the other failure callbacks, this one leaves saver set.
            @Override
            public void onMyRecorderCreateDecoderFailure()
            {
                Log.i(TAG, "-----------onMyRecorderCreateDecoderFailure---------------");
                procStop();
            }

            // Reports STOPED_VIDEO_DESTROY (3), posted to the main thread in the same way as the
            // other ending states.
            public void onMyRecorderNoVideoTrack()
            {
                Log.i(TAG, "-----------onMyRecorderNoVideoTrack---------------");
                if (saver != null)
                {
                    saver.releaseResources();
                    saver = null;
                }
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (bcIntent == null)
                        {
                            bcIntent = new Intent(ACTION_INTENT_RECEIVER);
                        }
                        bcIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY);
                        sendBroadcast(bcIntent);
                        releaseWakeLock();
                        isStopService = true;
                        stopSelf();
                    }
                });
            }
        });

        // Starts the save on this worker thread. Progress and the ending then arrive through the
        // listener set above.
        if (saver != null)
        {
            saver.startSaveFlow();
        }
    }

    /**
     * Shared between the worker thread callbacks and the cleanup that onDestroy posts.
     */
    public VideoSaver saver;
    /**
     * The process-wide handler that was in place before this service installed its own, restored
     * in onDestroy and after a worker crash.
     */
    public Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "-----------ConvertService-onDestroy--------------");
        // Removes the foreground notification. A true argument also dismisses it.
        stopForeground(true);
        scaleType = 0;

        if (bcIntent == null)
        {
            bcIntent = new Intent(ACTION_INTENT_RECEIVER);
        }
        // Covers a service destroyed without any ending state having been sent, for example one
        // stopped from outside.
        if (!isStopService)
        {
            if (bcIntent == null)
            {
                bcIntent = new Intent(ACTION_INTENT_RECEIVER);
            }
            bcIntent.putExtra("state", INTENT_RECEIVER_STATE_SERVER_FINISH);
            sendBroadcast(bcIntent);
        }

        if (handlerThread != null)
        {
            if (handlerThread.getLooper() != null)
            {
                // Cancels and releases the saver on the worker looper, the same thread that runs
                // it. quitSafely still delivers messages already due, so this posted task runs
                // before the looper exits.
                new Handler(handlerThread.getLooper()).post(() ->
                {
                    if (saver != null)
                    {
                        saver.cancel();
                        saver.release();
                    }
                });
                Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }
        stopForeground(true);
        super.onDestroy();
        Log.i(TAG, "-----------ConvertService-onDestroy--------------finish!");
        // Ends the whole process after cleanup, which also clears static state such as reStartCnt
        // and any native library state.
        Process.killProcess(Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Notification notification;
        // From Android O a notification must name a channel. It uses the channel id "saver", and
        // older versions get a bare Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String NOTIFICATION_CHANNEL_ID = VideoApplication.notificationChannelId;
            notification = new Notification.Builder(SaverService.this, "saver")
                    .setSmallIcon(R.drawable.icon_launcher_pic_icon)
                    .build();
        }
        else
        {
            notification = new Notification();
        }

        // Marks the notification as ongoing and not clearable while the save runs, before
        // startForeground shows it with id 1.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(0x01, notification);
        // A null intent means the system restarted the service without the original intent.
        if (intent == null)
        {
            reStartCnt++;
            Log.e("Service", "onStartCommand intent is null !!!!!!!!!!!!!!");
            if (reStartCnt < 4)
            {
                super.onStartCommand(intent, flags, startId);
                return START_REDELIVER_INTENT;
            }
            else
            {
                Intent stopIntent = new Intent(ACTION_INTENT_RECEIVER);
                stopIntent.putExtra("state", INTENT_RECEIVER_STATE_STOPED);
                sendBroadcast(stopIntent);
                releaseWakeLock();
                isStopService = true;
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        else
        {
            Log.e(TAG, "onStartCommand intent is not null !!!!!!!!!!!!!!");
            isStopService = false;
            // A fresh Intent drops extras left over from an earlier job.
            bcIntent = new Intent(ACTION_INTENT_RECEIVER);
            scaleType = 0;

            Log.e(TAG, "-----------call startDeal()---------------");
            // Only one worker thread per service instance, so a second start while a job runs does
            // not begin another save.
            if (handlerThread == null)
            {
                handlerThread = new HandlerThread("deal")
                {
                    @Override
                    public void onLooperPrepared()
                    {
                        // Reads the job parameters from the intent captured from this call, on the
                        // new thread.
                        SaverParam saverParam = intent.getParcelableExtra("param");
                        startDeal(saverParam);
                    }
                };
                defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                // A crash on the worker thread stops the job; other crashes go to the previous handler
                Thread.setDefaultUncaughtExceptionHandler((activeThread, exception) ->
                {
                    // Matches only the worker thread. procStop then broadcasts STOPED and stops
                    // the service, and restoring the old handler passes any later crash to it.
                    if (handlerThread == activeThread)
                    {
                        procStop();
                        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
                    }
                    else
                    {
                        if (defaultUncaughtExceptionHandler != null)
                            defaultUncaughtExceptionHandler.uncaughtException(activeThread, exception);
                    }
                });
                // Starting the thread triggers onLooperPrepared on it, which calls startDeal.
                handlerThread.start();
            }
        }
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, the system does not recreate the service after a normal start if
        // its process is killed.
        return START_NOT_STICKY;
    }

    private void releaseWakeLock()
    {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported. Clients drive the service only through start intents and
        // listen for its broadcasts.
        return null;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }
}
