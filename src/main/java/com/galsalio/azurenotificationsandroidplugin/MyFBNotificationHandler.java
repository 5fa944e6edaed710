/*
 * Receives Firebase data messages and turns their "message" field into a system notification that
 * opens the app's launch activity when tapped. onMessageReceived drops messages with no text. It
 * also skips display when the app process is already in the foreground, or when an Exclude_* field
 * matches the user, alliance or world ID that UnityBridge saved in default shared preferences.
 * sendNotification then checks the user's on/off preference, creates the channel on Android 8.0
 * and later, builds the notification and posts it under an ID taken from the current time.
 */
package com.galsalio.azurenotificationsandroidplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFBNotificationHandler extends FirebaseMessagingService {
    private String LOGTAG = "NotificationsService";

    // this is the package of the unity app
    private String packageName = "com.galsalio.capitalwar";
    /**
     * Fixed title for every notification; the message text goes into the body.
     */
    private String NotificationTitle = "حرب العاصمة";
    /**
     * Serves as the channel ID, the channel name and the channel description, and is passed to the
     * builder on Android 8.0 and later.
     */
    private String notificationChannelId = "eaa";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The keys read here (message, Exclude_User, Exclude_Alliance, Exclude_World) match the
        // data fields produced by the template registered in RegistrationIntentService.
        Map<String, String> msg = message.getData();

        final String logMessage = msg.get("message");

        // A message without text is logged and dropped before any preference or process lookup.
        if (logMessage == null) {
            Log.w(LOGTAG , "NULL MESSAGE RECEIVED");
            return;
        }

        Log.i(LOGTAG, "Galsalio Got Notification: " + logMessage);

        try {

            if (IsAppAlreadyOpen() || userExcluded(msg)) {
                Log.i(LOGTAG , "Galsalio app is already open, not sending Notification");
                return;
            }

            sendNotification(logMessage);
        } catch (Exception e) {
            // Any failure in the checks or in posting is logged and swallowed, so the callback
            // returns normally.
            Log.e("Notification Error", e.getMessage());
        }
    }


    private void sendNotification(String logMessage) {

        if (!ShouldShowNotification()) {
            return;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

        NotificationCompat.Builder notificationBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // On Android 8.0 and later the system drops a notification whose channel does not
            // exist, so the channel is created before every post; creating an existing channel
            // again does not add a second one.
            CreateNotificationChannel();

            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                            .setLargeIcon(BitmapFactory.decodeResource(this.getApplication().getResources(), R.drawable.falcon_192px))
                            .setSmallIcon(R.drawable.falcon_white_192px)
                            .setContentTitle(NotificationTitle)
                            .setContentText(logMessage)
                            .setChannelId(notificationChannelId)
                            .setContentIntent(GetOpenAppIntent());
        } else {
            // Channels do not exist before Android 8.0, so this builder is made without a channel
            // ID.
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setLargeIcon(BitmapFactory.decodeResource(this.getApplication().getResources(), R.drawable.falcon_192px))
                            .setSmallIcon(R.drawable.falcon_white_192px)
                            .setContentTitle(NotificationTitle)
                            .setContentText(logMessage)
                            .setContentIntent(GetOpenAppIntent());
        }

        Notification notification = notificationBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Posting under an ID that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(GetNotificationId(), notification);
    }

    /**
     * Compares each Exclude_* field with the raw IDs saved by UnityBridge.saveUserData, not with
     * the prefixed hub tags, and one match is enough. For example, a saved allianceId "7" and
     * Exclude_Alliance "7" return true even when user and world differ. A field missing from the
     * message, or an ID that was never saved, never matches.
     */
    private boolean userExcluded(Map<String, String> msg) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String userId = sharedPreferences.getString(NotificationSettings.PrefsUserKey, null);
        String allianceId = sharedPreferences.getString(NotificationSettings.PrefsAllianceKey, null);
        String worldId = sharedPreferences.getString(NotificationSettings.PrefsWorldKey, null);

        Log.i(LOGTAG, "Checking for exclusion, found saved data: " +
                userId + " alliance: " + allianceId + " world: " + worldId);

        if (msg.containsKey("Exclude_User")) {
            String receivedData = msg.get("Exclude_User");
            Log.i(LOGTAG, "Found Exclude Data for userID: " + receivedData);
            if (userId != null && userId.equals(receivedData)) {
                // current client is excluded
                return true;
            }
        }

        if (msg.containsKey("Exclude_Alliance")) {
            String receivedData = msg.get("Exclude_Alliance");
            Log.i(LOGTAG, "Found Exclude Data for allianceId: " + receivedData);
            if (allianceId != null && allianceId.equals(receivedData)) {
                // current client is excluded
                return true;
            }
        }

        if (msg.containsKey("Exclude_World")) {
            String receivedData = msg.get("Exclude_World");
            Log.i(LOGTAG, "Found Exclude Data for world: " + receivedData);
            if (worldId != null && worldId.equals(receivedData)) {
                // current client is excluded
                return true;
            }
        }

        return false;
    }

    /**
     * Creates the channel with default importance and does nothing below Android 8.0.
     */
    private void CreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(notificationChannelId);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds the tap action from the launch intent of the package named in packageName. Request
     * code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent, and its
     * contents are refreshed each time.
     */
    private PendingIntent GetOpenAppIntent() {

        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // only open activity on top of the task stack, don't start a new one, otherwise will do a cold start
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the ID from day of month, hour, minute and second. The 25th at 14:03:07 gives
     * "25140307", which parses to 25140307; the largest possible value, 31235959, fits in an int.
     * Notifications posted within the same second share an ID.
     */
    private int GetNotificationId() {

        Date date = new Date();

        // A fixed locale keeps the digits as plain 0-9, so parseInt can read them on devices whose
        // default locale uses other numerals.
        String s = new SimpleDateFormat("ddHHmmss", Locale.GERMANY).format(date);

        return Integer.parseInt(s);
    }

    /**
     * Reads the switch written by UnityBridge.SetRemoteNotificationsEnabled; if it was never
     * written, notifications are shown.
     */
    private boolean ShouldShowNotification() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getBoolean("remoteNotifications", true);
    }

    /**
     * Scans running processes for one at foreground importance whose name equals packageName,
     * ignoring case, and stops at the first match; every foreground process it sees is logged.
     */
    private boolean IsAppAlreadyOpen() {
        boolean isInForeground = false;

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Log.i("Foreground App", process.processName);
                if ( packageName.equalsIgnoreCase(process.processName) ) {
                    isInForeground = true;
                    break;
                }
            }
        }

        return isInForeground;
    }

}
