/*
 * Stand-in for the Firebase Cloud Messaging library's FirebaseMessagingService
 * (com.google.firebase:firebase-messaging). The real service receives pushes through Google Play
 * services, which the hosts this project runs on lack (see shared/android-build.md). Here it is a
 * plain Android Service: whoever delivers a message calls onMessageReceived(RemoteMessage).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called with each received message. Does nothing unless a subclass overrides it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
