// Stand-in for Firebase's FirebaseInstanceId, whose served versions issue a token only through
// Google Play services on a real device: issues a random token once and returns it after.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            // Never null, unlike the library's getToken before a token exists.
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
