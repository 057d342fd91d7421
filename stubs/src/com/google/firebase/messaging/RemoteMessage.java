/*
 * Stand-in for the Firebase Cloud Messaging library's RemoteMessage
 * (com.google.firebase:firebase-messaging), which needs Google Play services that the hosts this
 * project runs on lack (see shared/android-build.md). It carries the sender and the data payload,
 * the two things the app reads.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<>(data);
    }

    public String getFrom() {
        return from;
    }

    /**
     * Never null; empty when the message carries no data.
     */
    public Map<String, String> getData() {
        return data;
    }
}
