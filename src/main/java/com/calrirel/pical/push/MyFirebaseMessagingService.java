/*
 * Receives Firebase push messages. It logs the sender and any data payload, then hands the data
 * map to PushHandler to parse. Only a message that parses to a non-null PushMessage is handled,
 * with this service as the context.
 */
package com.calrirel.pical.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calrirel.pical.d.PushHandler;
import com.calrirel.pical.d.PushMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // The payload is logged only when it is non-empty, but the map still goes to the parser
        // even when it is empty.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        Map<String, String> data = remoteMessage.getData();
        // A null result means the payload did not make a usable message, so nothing is handled.
        PushMessage message = PushHandler.parseMessage(data);
        if (message != null) {
            PushHandler.handleMessage(this, message);
        }
    }
}
