/*
 * Launches SplashActivity with a MAIN intent, lets the host run for 1000 and returns the activity
 * that host.follow finds after the splash.
 */
package com.velvirix.musicplayer;

import android.app.Activity;
import android.content.Intent;

import com.velvirix.musicplayer.activity.SplashActivity;

import stubs.host.Host;

/** The start for the library tests: Splash to Home. */
final class Library {

    static Activity home(Host host) {
        Activity splash = host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        host.run(1000);
        return host.follow(splash);
    }
}
