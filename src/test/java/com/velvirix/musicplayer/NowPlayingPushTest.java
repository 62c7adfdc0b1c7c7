/*
 * Checks that the app declares its two Firebase messaging services under the library's own action
 * constants, and that each service handles one delivered intent and stops itself. deliver resolves
 * the action inside this package and compares the resolved class with the expected one. It then
 * creates and starts that service with the same intent.
 */
package com.velvirix.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.velvirix.musicplayer.fcm.FCMIdService;
import com.velvirix.musicplayer.fcm.FCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingPushTest {

    /** Delivers the action as Firebase does: to the app's service that declares it. */
    private static Service deliver(String action, Class<? extends Service> expected) {
        // setPackage limits resolution to this app's own services, and the extras imitate a
        // message's sender and title.
        Intent intent = new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from", "sender").putExtra("title", "Hello");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        assertEquals(expected.getName(), target.serviceInfo.name);
        // startCommand(0, 1) passes no flags and start id 1.
        Service service = Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
        // The service must have called stopSelf after handling the intent.
        assertTrue(shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void pushMessageAndTokenRefreshAreReceived() {
        deliver(FirebaseMessagingService.ACTION_MESSAGE, FCMService.class);
        deliver(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH, FCMIdService.class);
    }
}
