// Stand-in for Firebase's FirebaseInstanceIdService, which no served firebase-iid has: a plain
// Service whose onTokenRefresh does nothing until a subclass overrides it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
