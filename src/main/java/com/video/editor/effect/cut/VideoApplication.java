/*
 * Runs once per process start: publishes the application as a static context and, where the
 * platform supports channels, registers the low-importance channel named by notificationChannelId.
 */
package com.video.editor.effect.cut;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.filter.lib.core.base.AppModule;

/**
 * The application: holds the process-wide context, the saver's notification channel and the
 * optional app module.
 */
public class VideoApplication extends Application {
    public static String notificationChannelId = "saver";
    public static Context context;
    public AppModule appModule;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so startup code reading the static field finds it.
        context = this;
        // NotificationChannel exists only from API 26; older versions post without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(notificationChannelId, "saver",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
