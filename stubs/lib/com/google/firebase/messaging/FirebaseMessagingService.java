// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, whose
// dependencies do not resolve here): a Service whose onMessageReceived gets each data message.
// Messages come from the device host's "push" command, which calls onMessageReceived directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Subclasses handle the message; the base class has nothing to do with it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
