package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for Firebase Cloud Messaging's FirebaseMessaging. There is no push service here; it
 * keeps the topics this install subscribed to.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
