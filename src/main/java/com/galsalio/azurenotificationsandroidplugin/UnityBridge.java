/*
 * Entry points called with the game's activity. RegisterForNotifications saves the raw user, world
 * and alliance IDs for exclusion checks, sets the static tag values in NotificationSettings and
 * then starts RegistrationIntentService. SetRemoteNotificationsEnabled stores the on/off switch
 * that MyFBNotificationHandler reads. Registration starts only when Google Play Services is
 * available.
 */
package com.galsalio.azurenotificationsandroidplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class UnityBridge {
    /**
     * Set by both public entry points; it is read only when registration starts.
     */
    private static Activity mainActivity;

    private static final String TAG = "MainActivity";
    /**
     * Request code passed along with the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    public static void RegisterForNotifications(Activity unityActivity, String azureTag, String uid, String wid, String aid, boolean reRegister) {

        Log.i("Reg for notifications", "with tags: user: " + uid + "| world:" + wid + "| alliance: " + aid);

        // The raw IDs go into preferences before the prefixed tags are built, because
        // MyFBNotificationHandler compares Exclude_* values against these raw IDs.
        saveUserData(unityActivity, uid, wid, aid);

        // override the prefix with the one passed by unity
        NotificationSettings.userId = azureTag + ".User." + uid;
        // With azureTag "cw", uid "42", wid "3" and aid "7", the tags are cw.User.42, cw.World.3,
        // cw.Global and cw.Alliance.7.
        NotificationSettings.worldId = azureTag + ".World." + wid;
        NotificationSettings.globalTag = azureTag + ".Global";
        NotificationSettings.allianceId = azureTag + ".Alliance." + aid;
        NotificationSettings.reRegister = reRegister;
        mainActivity = unityActivity;

        // The static fields must be set before this call, because the service reads them when it
        // registers.
        registerWithNotificationHubs(mainActivity);
    }

    private static void saveUserData(Activity unityActivity, String uid, String wid, String aid) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(unityActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(NotificationSettings.PrefsUserKey, uid);
        editor.putString(NotificationSettings.PrefsAllianceKey, aid);
        editor.putString(NotificationSettings.PrefsWorldKey, wid);

        // apply writes to disk in the background, but later reads in this process see the new
        // values at once.
        editor.apply();

    }

    public static void SetRemoteNotificationsEnabled(boolean remoteNotificationsEnabled, Activity unityActivity) {

        mainActivity = unityActivity;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(unityActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("remoteNotifications", remoteNotificationsEnabled);
        editor.apply();

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    static boolean checkPlayServices(Activity unityActivity) {
        // Returns false whenever Play Services is unavailable, and shows the fix-it dialog only
        // for errors the user can resolve.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(unityActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(unityActivity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.");

            }
            return false;
        }
        return true;
    }

    /**
     * @param unityActivity passed in via  Unity
     */
    static void registerWithNotificationHubs(Activity unityActivity) {
        try {
            if (checkPlayServices(unityActivity)) {
                // Start IntentService to register this application with FCM.
                Intent intent = new Intent(unityActivity, RegistrationIntentService.class);
                unityActivity.startService(intent);
            }
        } catch (Exception e) {
            // Errors here are only logged, so the caller gets no signal that registration did not
            // start.
            Log.e(TAG, "Register notification error." + e.getMessage());
        }
    }
}
