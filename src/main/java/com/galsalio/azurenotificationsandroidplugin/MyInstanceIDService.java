package com.galsalio.azurenotificationsandroidplugin;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Re-runs hub registration whenever Firebase issues a new token.
 */
public class MyInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDService";

    // Called when the instance ID token is refreshed
    @Override
    public void onTokenRefresh() {

        Log.d(TAG, "Refreshing FB Registration Token");

        try {
            // re-create the reg ID and send to azure
            Intent registrationServiceIntent = new Intent(this, RegistrationIntentService.class);
            // startService can throw IllegalStateException when the app is in the background on
            // newer Android versions.
            startService(registrationServiceIntent);
        } catch (IllegalStateException e) {
            Log.e("FBM notification error", e.getMessage());
        }
    }

}
