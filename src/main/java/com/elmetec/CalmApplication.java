/*
 * Keeps the running Application in a static field for code that has no Context, and creates the
 * Android Auto content manager on the main thread as the app starts.
 */
package com.elmetec;

import android.app.Application;

import org.apache.cordova.media.auto.AndroidAutoContentManager;

/**
 * The app's Application. Classes without a Context of their own reach the running one through
 * {@link #getInstance()}.
 */
public class CalmApplication extends Application {
    /**
     * Set once in onCreate and never cleared afterwards.
     */
    private static CalmApplication instance;

    /**
     * The running application, or null before onCreate.
     */
    public static CalmApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The content manager's Handler binds to the thread that creates it: the main thread here.
        AndroidAutoContentManager.getInstance();
    }
}
