package com.velvirix.musicplayer.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase calls onTokenRefresh here; the new token is not used.
 */
public class FCMIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
    }

}
