package com.sysabex.connected.camera;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the thumbnail loader at start and holds the flags that tell the camera
 * list to reload (1 = reload pending).
 */
public class MyApplication extends Application {
    /**
     * Plain static ints with no synchronisation. CamerasActivity.reload resets all four, and they
     * are lost when the process ends.
     */
    public static int pendingRefresh;
    public static int setupDone;
    public static int cameraSettingsChanged;
    public static int pendingNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once at process start, before any activity can ask ImageLoader to display an image.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
