/*
 * Application subclass that, after the base setup runs, installs an empty AppModule as appModule.
 */
package com.video.editor.effect.cut.application;

import app.filter.lib.core.base.AppModule;

import com.video.editor.effect.cut.VideoApplication;

public class VideoEditorApplication extends VideoApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        appModule = new AppModule() {

        };
    }

}
