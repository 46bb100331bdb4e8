/*
 * Runs once per process before any activity starts, giving ImageLoader its default configuration
 * before its first use.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FrameEditorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // ImageSettingActivity loads each cropped picture through ImageLoader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
