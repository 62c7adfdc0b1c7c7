package com.velvirix.musicplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velvirix.musicplayer.activity.SplashActivity;
import com.velvirix.musicplayer.background.MusicService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Host;

/** The start for the library tests: a fresh process (Robolectric keeps static fields), Splash to Home. */
final class Library {

    static Host host(boolean grantStorage) throws Exception {
        ReflectionHelpers.setStaticField(MusicService.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, MusicService.class));
        return new Host(grantStorage);
    }

    static Activity home(Host host) {
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.run(1000);
        return host.follow(splash);
    }
}
