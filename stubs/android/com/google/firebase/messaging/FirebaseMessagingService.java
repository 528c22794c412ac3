// Stand-in for Firebase Cloud Messaging, a Google push service that can't be reached here: the
// service the app extends. The push service would call onNewToken when it hands the device a new
// token, and onMessageReceived when a message for the device arrives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
