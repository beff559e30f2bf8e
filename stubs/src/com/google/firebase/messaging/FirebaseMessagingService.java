// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging needs a
// Firebase project and Google's servers): a Service whose onMessageReceived the host calls with a
// RemoteMessage; the real one is started by the messaging intent and calls it the same way.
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
