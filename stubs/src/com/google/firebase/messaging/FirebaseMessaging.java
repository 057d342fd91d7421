/*
 * Stand-in for the Firebase Cloud Messaging library (com.google.firebase:firebase-messaging).
 * The real library needs Google Play services on the device and brings AndroidX, which clashes
 * with the app's support 28.0.0 libraries; neither works on the hosts this project runs on (see
 * shared/android-build.md). This class keeps only what the app calls: getInstance() and
 * subscribeToTopic(String), which records the topic so that it can be read back.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }

    /**
     * The topics subscribed so far, in subscription order (a copy).
     */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(subscribedTopics));
    }
}
