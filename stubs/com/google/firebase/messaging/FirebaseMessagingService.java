/*
 * Stand-in for Firebase Cloud Messaging's service. No messages come from outside: a message is
 * delivered by calling onMessageReceived with a RemoteMessage, which the app's subclass handles.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
