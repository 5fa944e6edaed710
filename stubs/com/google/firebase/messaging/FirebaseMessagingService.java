// Stand-in for Firebase's FirebaseMessagingService, whose served versions deliver messages only
// through Google Play services on a real device: a plain Service whose onMessageReceived does
// nothing until a subclass overrides it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
