package com.lanneno.gruperas;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.activeandroid.ActiveAndroid;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MainApplication extends Application {

    private static Context sContext;
    /**
     * Set by ActivityMain in onResume and cleared in onPause.
     */
    private static boolean sActivityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // The fragments look views up through the activity and clear shared state in onDestroy,
        // assuming a replace takes the old screen down before the new one builds its view.
        FragmentManager.enableNewStateManager(false);
        ActiveAndroid.initialize(this);
        Fresco.initialize(this);
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }
}
