/*
 * Registers this device's FCM token with an Azure Notification Hub on the IntentService worker
 * thread, under the tags that UnityBridge put into NotificationSettings. onHandleIntent fetches
 * the current token, and shouldRegister compares it with the token stored in default shared
 * preferences after the last successful run. register then makes a native registration and a
 * template registration, and saves the template registration ID and the token.
 */
package com.galsalio.azurenotificationsandroidplugin;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

import java.util.Arrays;

public class RegistrationIntentService extends IntentService {

    private static final String LOGTAG = "NotificationsService";
    private static final String PrefsKeyRegId = "registrationID";
    private static final String PrefsKeyToken = "tokenId";

    /**
     * The hub fills each $(...) placeholder from the properties of the sent notification,
     * producing the data fields that MyFBNotificationHandler reads.
     */
    private static final String NotificationTemplate =
            "{\"data\":{\"message\":\"$(message)\",\"Exclude_User\":\"$(Exclude_User)\",\"Exclude_World\":\"$(Exclude_World)\",\"Exclude_Alliance\":\"$(Exclude_Alliance)\"}}";

    // Constructor
    public RegistrationIntentService() {
        super(LOGTAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Failures are logged and swallowed, so nothing retries until the service is started
        // again.
        try {
            String FCM_token = FirebaseInstanceId.getInstance().getToken();
            Log.d(LOGTAG, "FCM Registration Token: " + FCM_token);

            if (shouldRegister(FCM_token)) {
                register(FCM_token);
            }
            else {
                Log.i(LOGTAG, "Skipping reg, Previously Registered Successfully");
            }
        } catch (Exception e) {
            Log.e("FBM notification error", e.getMessage());
        }
    }

    /**
     * Registration happens when no token is stored, when the token has changed, or when the caller
     * asked for re-registration.
     */
    private Boolean shouldRegister(String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String storedToken = sharedPreferences.getString(PrefsKeyToken, null);

        return
                storedToken == null ||
                        !storedToken.equals(token) ||
                        NotificationSettings.reRegister;
    }

    private void register(String FCM_token) {
        try {

            // initializing hub object
            NotificationHub hub = new NotificationHub(NotificationSettings.HubName,NotificationSettings.HubListenConnectionString, this);

            Log.i(LOGTAG, "Attempting a new registration with NH using FCM token : " + FCM_token);

            // Holds the prefixed user, alliance, world and app-wide tags from UnityBridge plus the
            // fixed master tag, so a send to any one of them reaches this device.
            String[] tags = new String[] {
                    NotificationSettings.userId, NotificationSettings.allianceId,
                    NotificationSettings.worldId, NotificationSettings.globalTag,
                    NotificationSettings.masterGlobalTag };

            Log.i(LOGTAG, "Registering with tags : " + Arrays.toString(tags));
            Registration reg = hub.register(FCM_token, tags);

            String regID = reg.getRegistrationId();

            Log.i(LOGTAG, "New NH Registration Successfully - RegisterID : " + regID);
            // The template registration uses the same token and tags as the native one and is
            // named "test".
            String templateRegistrationId = hub.registerTemplate(FCM_token, "test", NotificationTemplate, tags).getRegistrationId();
            Log.i(LOGTAG, "New NH Registration Template Successfully - TemplateRegId : " + templateRegistrationId);


            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putString(PrefsKeyRegId, templateRegistrationId).apply();
            // The token is saved only after both registrations succeed, so a failure above leaves
            // shouldRegister true and the next start tries again.
            sharedPreferences.edit().putString(PrefsKeyToken, FCM_token).apply();

        } catch (Exception e) {
            Log.e(LOGTAG, "Failed to complete registration", e);
        }

    }
}
