package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase's FirebaseMessagingService. There is no push service here: a run delivers a message by
 * starting the service with the message's data as string extras ("from" names the sender).
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!key.equals("from")) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
        }
        // This runs on the main thread, as onStartCommand does, whereas Firebase calls
        // onMessageReceived on a background thread.
        onMessageReceived(new RemoteMessage(extras != null ? extras.getString("from") : null, data));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
