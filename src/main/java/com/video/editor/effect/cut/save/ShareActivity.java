/*
 * Runs a video export through SaverService while showing its progress, then lets the user open or
 * share the finished file and may show a rating dialog. onCreate posts startSaving, which starts
 * the service with the "param" extra, registers ConvertReceiver and binds the progress views. The
 * receiver turns each broadcast state into a Message for ShareHandler: arg1 from 0 to 99 is
 * progress, and 111 marks completion. On completion the handler switches panels, runs the rating
 * gate kept in the "bcoe_rate_prefs" shared preferences, scans the file and wires the share
 * buttons, then unregisters the receiver and stops the service. The shared saving flag decides
 * whether back and home also stop the service.
 */
package com.video.editor.effect.cut.save;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.helper.FilterHelper;
import app.ads.core.util.AdHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import android.graphics.drawable.Drawable;
import app.filter.lib.core.base.AppModule;
import app.filter.util.ConfirmDialog;
import app.filter.util.FilterUtils;
import app.rate.dialog.RateDialog;
import app.rate.dialog.RateInfo;

import com.video.editor.effect.cut.VideoApplication;
import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.save.guard.SaverService;
import com.video.editor.effect.cut.ui.activity.MainActivity;
import com.video.editor.effect.cut.utils.base.BaseActivity;
import com.video.editor.effect.cut.view.VideoSaveProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The receiver and handler post their UI work to the main thread, so the fields below are only
 * read and written there, apart from the scan callbacks, which hop back through runOnUiThread
 * first.
 */
public class ShareActivity extends BaseActivity {
    /**
     * True from startSaving until the receiver sees a finished, server-finish or stop state.
     * confirmBack and returnHome read it to decide whether the service must be stopped, and
     * onThumbClicked ignores taps while it is true.
     */
    public boolean saving;
    public RelativeLayout savingInfo;
    public FrameLayout savedInfoLayout;
    public TextView saveInfoText;
    public TextView shareInfoText;
    public TextView progressText;
    public ImageView thumbView;
    public ShareHandler handler;
    /**
     * Registered in startSaving and released either in onDestroy or by the handler after
     * completion. Every release nulls the field, so the next null check skips a second
     * unregisterReceiver, which would throw IllegalArgumentException.
     */
    public ConvertReceiver receiver;
    public VideoSaveProgressView progressView;
    /**
     * Set by the first completion message only, so a repeated 111 message does not rerun the panel
     * switch, the rating logic or the button wiring.
     */
    public boolean finished;
    public TextView savePathText;
    /**
     * Copied from the SaverParam in startSaving and null before that. The share and thumbnail
     * actions check both null and file existence before using it.
     */
    public String outputPath;

    public ShareActivity() {
        this.saving = false;
    }

    /**
     * Static bridge that ShareHandler uses to forward a progress value to updateProgress on the
     * activity it holds.
     */
    public static void pushProgress(ShareActivity share, int progress) {
        share.updateProgress(progress);
    }

    /**
     * Sends with a null package, so Android resolves the SEND intent against every app that
     * accepts video/mp4. A failure such as ActivityNotFoundException is caught and only printed.
     * It is called with a content Uri from a media scan, never a raw file path.
     */
    public static void showShareChooser(ShareActivity share, Uri fileuri) {
        FilterUtils.logEvent("share_more");
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", fileuri);
            intent.setPackage(null);
            intent.setType("video/mp4");
            intent.putExtra("android.intent.extra.TITLE", "Share Video");
            intent.putExtra("android.intent.extra.TEXT", share.getResources().getString(R.string.app_name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs under a fixed category and label. The event values used in this class are "share",
     * "back" and "home". Logging errors are swallowed so they can never block navigation.
     */
    public final void reportEvent(String event) {
        try {
            FilterUtils.logEvent("CommonRate", "Share2EditOrHome", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share);
        FilterUtils.setTransparentStatusBar(this);
        FilterUtils.setLightStatusBar(this, true);
        // Pads the top bar by the status bar height, because the bar was made transparent just
        // above and the layout would otherwise draw under it.
        FilterUtils.addStatusBarOffset(this.findViewById(R.id.top_bar));
        this.reportEvent("share");
        ViewGroup adLayout = (ViewGroup) this.findViewById(R.id.ly_bottomad_container);
        // Created before startSaving runs, so the receiver always has a target for its messages.
        // Handler() binds to the main looper of the thread that calls onCreate.
        this.handler = new ShareHandler(this);
        this.findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBack();
            }
        });
        this.findViewById(R.id.share_home_v).setOnClickListener(new OnHomeClickListener());
        final View view = this.getWindow().getDecorView();
        // post queues startSaving to run after onCreate returns. startSaving may call finish when
        // the "param" extra is missing, and it looks up views that setContentView has already
        // inflated.
        view.post(new Runnable() {
            @Override
            public void run() {
                startSaving();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver may already be null if the handler released it after completion.
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
            this.receiver = null;
        }

        // Leaving the screen ends any export that is still running.
        this.stopSaverService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) so that it always goes through the confirmation dialog instead
        // of finishing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.confirmBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from a MediaScannerConnection callback, which does not arrive on the main thread.
     * Glide's into() must run on the main thread, hence runOnUiThread. A null uri, which means the
     * scan failed, leaves the thumbnail unchanged. The path argument is not read.
     */
    public void loadThumbnail(final String path, final Uri uri) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (uri != null) {
                    FitCenter fitCenter = new FitCenter();
                    RequestBuilder<Drawable> loader = Glide.with(ShareActivity.this).load(uri)
                            .transform(fitCenter);
                    loader.into(ShareActivity.this.thumbView);
                }

            }
        });
    }

    /**
     * Both branches log "back" and finish after the user confirms. Only the saving branch stops
     * SaverService first, so an idle screen never touches the service.
     */
    public final void confirmBack() {
        if (this.saving) {
            ConfirmDialog dialog = new ConfirmDialog(new ConfirmDialog.ConfirmCallback() {
                public void onConfirm() {
                    reportEvent("back");
                    ShareActivity.this.stopSaverService();
                    ShareActivity.this.finish();
                }
            }, this, "Saving,are you sure to back?");
            dialog.show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(new ConfirmDialog.ConfirmCallback() {
                public void onConfirm() {
                    reportEvent("back");
                    ShareActivity.this.finish();
                }
            }, this, "Are you sure to back?");
            dialog.show();
        }
    }

    /**
     * Stops the export only if one is in progress. It then restarts the home screen and finishes
     * this one.
     */
    public void returnHome() {
        this.reportEvent("home");
        if (this.saving) {
            this.stopSaverService();
        }

        Application application = this.getApplication();
        // The home activity depends on whether the application is a VideoApplication with a
        // non-null appModule: MainActivity if so, otherwise VideoMainActivity.
        AppModule appModule = application instanceof VideoApplication
                ? ((VideoApplication) application).appModule : null;

        Intent intent = new Intent(this, (Class) ((appModule != null) ?
                MainActivity.class : VideoMainActivity.class));
        // CLEAR_TOP brings an existing instance of the target forward and removes activities above
        // it. NEW_TASK lets the start go through even when the target lives in another task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Home taps always ask for confirmation, whether or not an export is running.
     */
    public void onHomeClicked(View view) {
        ConfirmDialog dialog = new ConfirmDialog(new ConfirmDialog.ConfirmCallback() {
            public void onConfirm() {
                returnHome();
            }
        }, this, "Are you sure to return to the homepage?");
        dialog.show();
    }

    public void onThumbClicked(View view) {
        // Does nothing during an export or before the output file exists, so a half-written file
        // is never opened.
        if (!this.saving && this.outputPath != null && (new File(this.outputPath)
                .exists())) {
            try {
                // Scanning the path gets a media content Uri, which the viewer intent needs
                // instead of a file path. The callback arrives off the main thread, so openVideo
                // is posted back to it.
                MediaScannerConnection.scanFile(this.getApplicationContext(),
                        new String[]{this.outputPath}, (String[]) null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, final Uri uri) {
                                ShareActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (uri != null) {
                                            ShareActivity.this.openVideo(uri);
                                        }

                                    }
                                });
                            }
                        });
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * An empty package name does nothing. So does a missing or not-yet-written output file.
     */
    public void shareToApp(String pack) {
        if (pack.length() > 0) {
            if (this.outputPath == null) {
                return;
            }

            if (!(new File(this.outputPath)).exists()) {
                return;
            }

            boolean installed = false;
            PackageInfo pinfo = null;

            try {
                // getPackageInfo throws NameNotFoundException when the package is absent. The
                // catch leaves pinfo null, which the next line reads as not installed.
                pinfo = this.getPackageManager().getPackageInfo(pack, 0);
            } catch (Exception ignored) {
            }

            installed = pinfo != null;
            if (!installed) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this, R.string.app_not_installed, 0).show();
            } else {
                try {
                    // As in onThumbClicked, the file is scanned to get a content Uri, and
                    // sendToPackage is posted to the main thread only when the Uri is not null.
                    MediaScannerConnection.scanFile(this.getApplicationContext(),
                            new String[]{this.outputPath}, (String[]) null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path,
                                                            final Uri uri) {
                                    ShareActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (uri != null) {
                                                ShareActivity.this.sendToPackage(pack, uri);
                                            }

                                        }
                                    });
                                }
                            });
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Same SEND intent as showShareChooser but restricted to one package. It is started for result
     * with request code 10001, and any launch failure is printed.
     */
    public final void sendToPackage(String pack, Uri fileuri) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", fileuri);
            intent.setPackage(pack);
            intent.setType("video/mp4");
            intent.putExtra("android.intent.extra.TITLE", "Share Video");
            intent.putExtra("android.intent.extra.TEXT", this.getResources().getString(R.string.app_name));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivityForResult(intent, 10001);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the saving panel and hides the saved panel on every call, so it must only run while an
     * export is in progress. The views are bound in startSaving, which has to run first.
     */
    public final void updateProgress(int progress) {
        this.savingInfo.setVisibility(View.VISIBLE);
        this.savedInfoLayout.setVisibility(View.INVISIBLE);
        this.progressView.setCurrent(progress);
        this.progressText.setText(progress + "%");
        this.saveInfoText.setText(("Save Video：" + progress) + "%");

        try {
            // For a path whose last separator character (code 47) sits at index k, the name is the
            // text from k+1. If that character is absent, lastIndexOf returns -1 and the whole
            // path is used.
            final String shareStorageFile = this.outputPath;
            final String outputName = shareStorageFile.substring(shareStorageFile
                    .lastIndexOf(47) + 1);
            // This variant puts a line break before the file name. The saved panel's text, built
            // in the handler, keeps it on one line.
            final String shareText = this.getResources().getString(R.string.share_to) + " " + ": " +
                    this.getResources().getString(R.string.app_name) + "/" + "\n" + outputName;
            this.shareInfoText.setText(shareText);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, such as a null outputPath, is logged and leaves the progress views
            // already updated above.
            Log.e("?????", e.getMessage());
        }

    }

    public final void openVideo(Uri fileuri) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(fileuri, "video/*");
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing "param" extra finishes the screen straight away, with no service started and no
     * receiver registered.
     */
    public void startSaving() {
        Intent intent = new Intent(this.getApplicationContext(), SaverService.class);
        SaverParam param = this.getIntent().getParcelableExtra("param");
        if (param == null) {
            this.finish();
        } else {
            // outputPath is set before the service starts, so every later check on the file uses
            // the same path the service writes.
            this.outputPath = param.outputPath;
            Bundle bundle = new Bundle();
            bundle.putParcelable("param", param);
            intent.putExtras(bundle);
            // From API 26 a background-started service must be started as a foreground service.
            if (Build.VERSION.SDK_INT >= 26) {
                this.startForegroundService(intent);
            } else {
                this.startService(intent);
            }

            // If startSaving runs again, the old receiver is dropped first, so there is never more
            // than one registered and the field always holds the live one.
            if (this.receiver != null) {
                this.unregisterReceiver(this.receiver);
                this.receiver = null;
            }

            IntentFilter intentFilter = new IntentFilter();
            this.receiver = new ConvertReceiver();
            intentFilter.addAction(SaverService.ACTION_INTENT_RECEIVER);
            // On API 33 and above the exported flag is passed, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts sent by this app.
            if (Build.VERSION.SDK_INT >= 33) {
                this.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(this.receiver, intentFilter);
            }
            // The screen stays on during the export. The receiver clears this flag when it gets
            // the finished state.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.saving = true;
            // The views are bound only when outputPath is non-empty. updateProgress and
            // ShareHandler use these fields without null checks.
            if (!TextUtils.isEmpty(this.outputPath)) {
                this.savingInfo = (RelativeLayout) this.findViewById(R.id.saveing_info);
                this.progressView = (VideoSaveProgressView) this.findViewById(
                        R.id.video_progress);
                this.progressText = (TextView) this.findViewById(R.id.save_progree);
                this.saveInfoText = (TextView) this.findViewById(R.id.save_info);
                this.shareInfoText = (TextView) this.findViewById(R.id.save_path2);
                this.savedInfoLayout = (FrameLayout) this.findViewById(R.id.saved_info);
                this.thumbView = (ImageView) this.findViewById(R.id.video_thumb);
                this.savePathText = (TextView) this.findViewById(R.id.save_path);
                // Shows the saving panel at 0% before the first broadcast arrives.
                this.updateProgress(0);
                this.thumbView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ShareActivity.this.onThumbClicked(v);
                    }
                });
            }
        }
    }

    /**
     * Reads the running services and compares each class name with
     * SaverService.ACTION_INTENT_RECEIVER. It calls stopService only on a match, and any
     * exception, such as a failing system service call, is printed.
     */
    public final void stopSaverService() {
        try {
            String className = SaverService.ACTION_INTENT_RECEIVER;
            boolean isServiceRunning = false;
            List<ActivityManager.RunningServiceInfo> runningService = ((ActivityManager) this.getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
            if (runningService != null && runningService.size() > 0) {
                for (int i = 0; i < runningService.size(); ++i) {
                    if (runningService.get(i).service.getClassName().equals(className)) {
                        isServiceRunning = true;
                        break;
                    }
                }
            }

            if (isServiceRunning) {
                Intent intent = new Intent(this.getApplicationContext(), SaverService.class);
                this.stopService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps only a weak reference, so a pending message cannot hold a destroyed activity in
     * memory. Once the activity has been collected, a message is only logged.
     */
    public static class ShareHandler extends Handler {
        public WeakReference activityRef;

        public ShareHandler(ShareActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ShareActivity activity = (ShareActivity) this.activityRef.get();
            if (activity == null) {
                Log.e("?????", "shareActivity ");
            } else {
                boolean exit = false;
                // The receiver clamps progress to 0 through 99, so only the completion message
                // (arg1 111) is over 100. Every other value is shown as progress. For example,
                // arg1 45 displays 45%.
                if (msg.arg1 > 100) {
                    exit = true;
                    if (!activity.finished) {
                        activity.finished = true;
                        // Hides the progress panel and shows the saved panel with its thumbnail
                        // and share buttons.
                        activity.savingInfo.setVisibility(View.GONE);
                        activity.savedInfoLayout.setVisibility(View.VISIBLE);
                        RateInfo rateInfo = new RateInfo();

                        try {
                            // Each RateInfo field falls back to 0 when its key is missing. Any
                            // parse error is swallowed and leaves the RateInfo defaults in place.
                            JSONObject config = new JSONObject("");
                            rateInfo.rateInterval = config.has("rate_again_times") ? config
                                    .getInt("rate_again_times") : 0;
                            rateInfo.ratePosition = config.has("rate_positon") ? config.getInt(
                                    "rate_positon") : 0;
                            rateInfo.score = config.has("rate_rate") ? config.getInt("rate_rate")
                                    : 0;
                            rateInfo.userRated = config.has("rate_user") ? config.getInt(
                                    "rate_user") : 0;
                            rateInfo.minEnterCount = config.has("rate_start_times") ? config.getInt(
                                    "rate_start_times") : 0;
                            rateInfo.showToast = config.has("isshow_rt_tst") ? config.getInt(
                                    "isshow_rt_tst") : 0;
                            rateInfo.maxShowTimes = config.has("max_times") ? config.getInt(
                                    "max_times") : 0;
                            // SDK levels are copied into an int array. An empty array leaves
                            // noRateSdkLevels null, which turns off the per-SDK check further
                            // down.
                            if (config.has("no_rate_os")) {
                                JSONArray noRateVersions = config.getJSONArray("no_rate_os");
                                if (noRateVersions.length() > 0) {
                                    int[] noRateSdkLevels = new int[noRateVersions.length()];

                                    for (int index = 0; index < noRateVersions.length();
                                         ++index) {
                                        noRateSdkLevels[index] = noRateVersions.getInt(
                                                index);
                                    }

                                    rateInfo.noRateSdkLevels = noRateSdkLevels;
                                }
                            }
                        } catch (Throwable ignored) {
                        }

                        // Decide whether the rating dialog may be shown
                        boolean showRate = true;
                        // A stored value that parses to a non-zero number blocks the dialog. A
                        // value that is empty or not a number leaves dontShowAgain at 0, so
                        // showing stays allowed.
                        String dontShowPref = FilterUtils
                                .getSharedPref(activity, "bcoe_rate_prefs",
                                        "bcoe_rate_dont_show_again");
                        if (!TextUtils.isEmpty(dontShowPref)) {
                            long dontShowAgain = 0L;

                            try {
                                dontShowAgain = Long.parseLong(dontShowPref);
                            } catch (Exception ignored) {
                            }

                            showRate = dontShowAgain == 0L;
                        }

                        if (showRate) {
                            // A second gate decided by AdHelper from the configured score.
                            showRate = AdHelper.isRateEnabled(rateInfo.score);
                        }

                        if (showRate) {
                            try {
                                if (rateInfo.noRateSdkLevels != null) {
                                    int sdkVersion = Build.VERSION.SDK_INT;
                                    int[] versions = rateInfo.noRateSdkLevels;
                                    int length = versions.length;

                                    // The dialog is suppressed when the running SDK level appears
                                    // in noRateSdkLevels.
                                    for (int index = 0; index < length; ++index) {
                                        int version = versions[index];
                                        if (version == sdkVersion) {
                                            showRate = false;
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }

                        if (showRate) {
                            boolean positionMatches = false;
                            // Positions 1, 4, 5 and 7 go on to the counted dialog checks. Position
                            // 2 opens the rating flow at once through AdHelper and skips those
                            // checks. Any other value shows nothing.
                            switch ((int) rateInfo.ratePosition) {
                                case 1:
                                case 4:
                                case 5:
                                case 7:
                                    positionMatches = true;
                                    break;
                                case 2:
                                    AdHelper.launchRate(activity);
                                    positionMatches = false;
                                    break;
                                default:
                                    positionMatches = false;
                                    break;
                            }

                            if (positionMatches) {
                                String enterCountPref = FilterUtils
                                        .getSharedPref(activity, "bcoe_rate_prefs",
                                                "bcoe_rate_enter_count");
                                // The entry count defaults to 1. While it is below minEnterCount it is
                                // incremented and saved and no dialog is shown. With minEnterCount 3,
                                // the first two completions raise it to 2 and then 3, and the
                                // third goes on to the checks below.
                                int count = 1;
                                if (!TextUtils.isEmpty(enterCountPref)) {
                                    try {
                                        count = Integer.parseInt(enterCountPref);
                                    } catch (Exception ignored) {
                                    }
                                }

                                Log.e("RateAgent", FilterHelper
                                        .builder("rt_start_times:").append(rateInfo.minEnterCount)
                                        .toString());
                                // Here the counter is only advanced and saved. The dialog is not
                                // considered until a later completion finds count at or above
                                // minEnterCount.
                                if (count < rateInfo.minEnterCount) {
                                    ++count;

                                    try {
                                        FilterUtils.savePref(activity, "bcoe_rate_prefs",
                                                "bcoe_rate_enter_count",
                                                count + "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showRate = true;
                                    String maxTimesPerDayPref = FilterUtils
                                            .getSharedPref(activity, "bcoe_rate_prefs",
                                                    "bcoe_rate_max_times_per_day");
                                    // -1 stands for no stored daily cap, which skips the whole
                                    // per-day block below.
                                    long maxTimesPerDay = -1L;
                                    if (!TextUtils.isEmpty(maxTimesPerDayPref)) {
                                        try {
                                            maxTimesPerDay = Long.parseLong(maxTimesPerDayPref);
                                        } catch (Exception ignored) {
                                        }
                                    }

                                    if (maxTimesPerDay != -1L) {
                                        String lastShowTimePref = FilterUtils.getSharedPref(activity,
                                                "bcoe_rate_prefs",
                                                "bcoe_last_show_time");
                                        long lastShowTime = 0L;
                                        // On the first run the current time is stored, but
                                        // lastShowTime stays 0. The 24-hour test below therefore
                                        // succeeds and rewrites the time, resetting the day count
                                        // to 0.
                                        if (TextUtils.isEmpty(lastShowTimePref)) {
                                            FilterUtils.savePref(activity,
                                                    "bcoe_rate_prefs",
                                                    "bcoe_last_show_time",
                                                    FilterHelper.builder(
                                                            "")
                                                            .append(System
                                                                    .currentTimeMillis())
                                                            .toString());
                                        } else {
                                            try {
                                                lastShowTime = Long.parseLong(
                                                        lastShowTimePref);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        String todayShowPref = FilterUtils
                                                .getSharedPref(activity, "bcoe_rate_prefs",
                                                        "bcoe_today_show");
                                        long todayShow = 0L;
                                        // A missing day counter is created as "0". It is reset
                                        // again below whenever a day has passed.
                                        if (TextUtils.isEmpty(todayShowPref)) {
                                            FilterUtils.savePref(activity,
                                                    "bcoe_rate_prefs",
                                                    "bcoe_today_show",
                                                    "0");
                                        } else {
                                            try {
                                                todayShow = Long.parseLong(
                                                        todayShowPref);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        // A new day begins once more than 86400000 ms (24 hours)
                                        // have passed since the stored time. For example, a value
                                        // stored 25 hours ago resets the day count to 0, while one
                                        // stored 3 hours ago keeps the saved count.
                                        if (System.currentTimeMillis() -
                                                lastShowTime > 86400000L) {
                                            FilterUtils.savePref(activity,
                                                    "bcoe_rate_prefs",
                                                    "bcoe_last_show_time",
                                                    FilterHelper.builder(
                                                            "")
                                                            .append(System
                                                                    .currentTimeMillis())
                                                            .toString());
                                            FilterUtils.savePref(activity,
                                                    "bcoe_rate_prefs",
                                                    "bcoe_today_show",
                                                    "0");
                                            todayShow = 0L;
                                        }

                                        // Reaching the daily cap blocks the dialog and stores
                                        // rateInterval + 1 as the show interval.
                                        if ((int) todayShow >= maxTimesPerDay) {
                                            showRate = false;
                                            FilterUtils.savePref(activity,
                                                    "bcoe_rate_prefs",
                                                    "bcoe_show_interval",
                                                    FilterHelper.concat(
                                                            "", rateInfo.rateInterval +
                                                                    1L));
                                        }
                                    }

                                    if (showRate) {
                                        // The interval gate applies only after at least one dialog
                                        // has been shown and while rateInterval is positive. For
                                        // example, rateInterval 3 with a show interval of 2 blocks
                                        // the dialog and records that showing is not allowed, and
                                        // an interval of 3 allows it.
                                        if (AdHelper.getTotalShowCount(activity) > 0L && rateInfo.rateInterval > 0L) {
                                            if (AdHelper.getShowInterval(activity) < rateInfo.rateInterval) {
                                                showRate = false;
                                                AdHelper.setShowAllowed(activity, false);
                                            } else {
                                                AdHelper.setShowAllowed(activity, true);
                                            }
                                        }
                                    }

                                    if (showRate) {
                                        // Reads the day counter from storage again because the
                                        // 24-hour reset above may have rewritten it. It then
                                        // stores count plus 1.
                                        String curShowTimesPref = FilterUtils
                                                .getSharedPref(activity,
                                                        "bcoe_rate_prefs",
                                                        "bcoe_today_show");
                                        long curShowTimes = 0L;
                                        if (!TextUtils.isEmpty(curShowTimesPref)) {
                                            try {
                                                curShowTimes = Long.parseLong(curShowTimesPref);
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        FilterUtils.savePref(activity,
                                                "bcoe_rate_prefs",
                                                "bcoe_today_show", FilterHelper
                                                        .concat("", curShowTimes + 1L));
                                        long max = rateInfo.maxShowTimes;
                                        Log.e("RateAgent", "max_times:" + max);
                                        // A negative max turns this check off. For example, max 5
                                        // with a total of 4 shown gives 4 >= 4, so the limit is
                                        // marked reached just before this fifth dialog.
                                        if (max > -1L && AdHelper.getTotalShowCount(activity) >= max - 1L) {
                                            AdHelper.markMaxReached(activity);
                                        }

                                        // The total is read through AdHelper and stored plus 1
                                        // before the dialog is built.
                                        FilterUtils.savePref(activity,
                                                "bcoe_rate_prefs",
                                                "bcoe_total_show", FilterHelper
                                                        .concat("", AdHelper.getTotalShowCount(activity) + 1L));
                                        Log.e("RateAgent", "curTotalShow:" +
                                                AdHelper.getTotalShowCount(activity));
                                        RateDialog dialog = new RateDialog(activity, rateInfo);
                                        dialog.show();
                                    }
                                }
                            }
                        }

                        // Everything below needs the finished file. If it is missing, the saved
                        // panel shows no thumbnail, no path text and no working share buttons.
                        File file = new File(activity.outputPath);
                        if (file.exists()) {
                            try {
                                // The scan returns a content Uri for the thumbnail. loadThumbnail
                                // posts the Glide load to the main thread itself.
                                MediaScannerConnection.scanFile(activity
                                                .getApplicationContext(),
                                        new String[]{activity.outputPath},
                                        (String[]) null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String
                                                                                path,
                                                                        Uri uri) {
                                                activity.loadThumbnail(path,
                                                        uri);
                                            }
                                        });
                            } catch (Exception ignored) {
                            }

                            // The file name is the text after the last character with code 47, or
                            // the whole path if that character does not occur.
                            String fileName = activity.outputPath
                                    .substring(activity.outputPath.lastIndexOf(
                                            47) + 1);
                            String shareText = activity.getResources()
                                    .getString(R.string.share_to) + " : " +
                                    activity.getResources().getString(R.string.app_name) +
                                    "/" + fileName;
                            activity.savePathText.setText(shareText);
                            // The share buttons are wired only here, so taps before completion do
                            // nothing. Two of them target fixed package names through shareToApp,
                            // and the third opens the system match list.
                            activity.findViewById(R.id.share_instagram)
                                    .setOnClickListener(activity.new ShareInstagramClickListener());
                            activity.findViewById(R.id.share_facebook)
                                    .setOnClickListener(activity.new ShareFacebookClickListener());
                            activity.findViewById(R.id.share_more)
                                    .setOnClickListener(activity.new ShareMoreClickListener());
                        }
                    }

                    Application application = null;

                    try {
                        application = activity.getApplication();
                        if (application instanceof VideoApplication) {
                            AppModule appModule = ((VideoApplication) application).appModule;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("?????", e.getMessage());
                    }
                } else {
                    Log.e("?????", msg.arg1 + "");
                    ShareActivity.pushProgress(activity, msg.arg1);
                }

                // After completion the receiver is released and the service stopped, so later
                // broadcasts are ignored and nothing keeps running.
                if (exit) {
                    try {
                        if (activity.receiver != null) {
                            activity.unregisterReceiver(activity.receiver);
                            activity.receiver = null;
                        }
                    } catch (Exception e) {
                        Log.e("?????", e.getMessage());
                        e.printStackTrace();
                    }

                    activity.stopSaverService();
                }

                // Passed on to Handler's default handling, which has no effect for a plain Handler
                // subclass.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Sends home-button taps through the confirmation dialog in onHomeClicked.
     */
    class OnHomeClickListener implements View.OnClickListener {
        OnHomeClickListener() {
        }

        public void onClick(View v) {
            ShareActivity.this.onHomeClicked(v);
        }
    }

    public class ShareMoreClickListener implements View.OnClickListener {
        public ShareMoreClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Does nothing before outputPath is set or while the file does not exist yet.
            if (ShareActivity.this.outputPath == null) {
                return;
            }

            if (!(new File(ShareActivity.this.outputPath)).exists()) {
                return;
            }

            try {
                // The scan turns the path into a content Uri, and the chooser is posted back to
                // the main thread. A null Uri means the scan failed, and then nothing is shared.
                MediaScannerConnection.scanFile(ShareActivity.this
                                .getApplicationContext(),
                        new String[]{ShareActivity.this.outputPath},
                        (String[]) null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String paths, final Uri uri) {
                                ShareActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (uri != null) {
                                            ShareActivity.showShareChooser(ShareActivity.this,
                                                    uri);
                                        }

                                    }
                                });
                            }
                        });
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Logs the tap and passes a fixed package name to shareToApp. A missing app shows the
     * not-installed toast.
     */
    public class ShareFacebookClickListener implements View.OnClickListener {
        public ShareFacebookClickListener() {
        }

        @Override
        public void onClick(View v) {
            FilterUtils.logEvent("share_facebook");
            ShareActivity.this.shareToApp("com.facebook.katana");
        }
    }

    /**
     * Same flow as the listener above with another fixed package name.
     */
    public class ShareInstagramClickListener implements View.OnClickListener {
        public ShareInstagramClickListener() {
        }

        @Override
        public void onClick(View v) {
            FilterUtils.logEvent("share_instagram");
            ShareActivity.this.shareToApp("com.instagram.android");
        }
    }

    /**
     * Receives SaverService broadcasts on the main thread and sorts them by their "state" extra.
     * Progress and completion go through ShareHandler, and a stop state closes the screen.
     */
    public class ConvertReceiver extends BroadcastReceiver {
        public ConvertReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a state gets -1, which matches no branch and is ignored.
            int state = intent.getIntExtra("state", -1);
            String path;
            if (state == SaverService.INTENT_RECEIVER_STATE_DOING) {
                int progress = intent.getIntExtra("step", 0);
                // The progress is clamped to 0 through 99 so the handler never reads it as
                // completion. For example, a step of 120 is shown as 99 and -5 as 0.
                if (progress < 0) {
                    progress = 0;
                }

                if (progress >= 100) {
                    progress = 99;
                }

                Message msg = new Message();
                msg.arg1 = progress;
                ShareActivity.this.handler.sendMessage(msg);
            } else {
                if (state == SaverService.INTENT_RECEIVER_STATE_FINISHED) {
                    // A second finished broadcast is ignored because saving is already false, so
                    // the completion message is sent only once from here.
                    if (!ShareActivity.this.saving) {
                        return;
                    }

                    ShareActivity.this.saving = false;
                    path = ShareActivity.this.outputPath;

                    try {
                        // Indexes the output file with no listener. The handler scans again later
                        // to get the Uri it needs.
                        MediaScannerConnection.scanFile(ShareActivity.this, new String[]
                                {path}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
                    } catch (Throwable ignored) {
                    }

                    Message finishMsg = new Message();
                    // 111 is above 100, so the handler takes its completion branch.
                    finishMsg.arg1 = 111;
                    ShareActivity.this.handler.sendMessage(finishMsg);
                    ShareActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    // Every stop state clears saving and finishes the screen. The separate
                    // branches only log.
                    if (state != SaverService.INTENT_RECEIVER_STATE_STOPED &&
                            state != SaverService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY &&
                            state != SaverService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY &&
                            state != SaverService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC &&
                            state != SaverService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC) {
                        // The server-finish state clears saving without sending a completion
                        // message, so back and home then stop nothing and the thumbnail can be
                        // opened.
                        if (state == SaverService.INTENT_RECEIVER_STATE_SERVER_FINISH) {
                            ShareActivity.this.saving = false;
                        }
                    } else {
                        Log.e("?????", "!!!!!!!");
                        if (state == SaverService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY) {
                            Log.e("?????", "!!!!!!!");
                        } else if (state == SaverService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY) {
                            Log.e("?????", "!!!!!!!");
                        } else if (state == SaverService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC) {
                            Log.e("?????", "!!!!!!!");
                        } else if (state == SaverService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC) {
                            Log.e("?????", "!!!!!!!");
                        } else {
                            Log.e("?????", "!!!!!!!");
                        }

                        // Clearing saving before finish keeps confirmBack and returnHome from
                        // stopping a service that has already stopped.
                        ShareActivity.this.saving = false;
                        ShareActivity.this.finish();
                    }
                }
            }

        }
    }
}
