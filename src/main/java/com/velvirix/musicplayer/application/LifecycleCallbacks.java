/*
 * Of all the activity and component callbacks, only onActivityCreated does anything; every other
 * one is empty.
 */
package com.velvirix.musicplayer.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvirix.musicplayer.background.MusicService;

/**
 * Registered by GlobalApplication. The screens call MusicService.getInstance() without a null
 * check, so whenever an activity is created and no MusicService exists, one is started.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {

    /**
     * The Context used to start the service, so the start does not go through the activity being
     * created.
     */
    private GlobalApplication application;

    public LifecycleCallbacks(GlobalApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Checked on each activity created, so a service that is gone is started again by the next
        // screen; startService returns before the service is created, so an activity may still see
        // a null instance right after.
        if (MusicService.getInstance() == null) {
            Intent svc = new Intent(application, MusicService.class);
            application.startService(svc);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
