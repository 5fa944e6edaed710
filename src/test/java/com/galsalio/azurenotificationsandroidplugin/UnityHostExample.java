/*
 * Walks the whole flow once and prints it instead of asserting: registration, three deliveries,
 * then a token refresh that runs registration again. Setting ShadowLog.stream sends the plug-in's
 * log lines to standard output beside the printed deliveries. The second delivery excludes user
 * 42, the registered player, and the third arrives after notifications are turned off. So, as the
 * handler tests expect, only the first should print a notification.
 */
package com.galsalio.azurenotificationsandroidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The plug-in's start: plays the Unity game's part, while Robolectric plays Android's and this
 * delivers messages as Firebase would. Run alone: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        TestDevice.installPlayServices();
        TestDevice.installGame();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UnityBridge.RegisterForNotifications(activity, "cw", "42", "7", "3", false);
        TestDevice.runStartedRegistration();

        MyFBNotificationHandler handler = Robolectric.buildService(MyFBNotificationHandler.class).create().get();
        deliver(handler, Map.of("message", "The capital is under siege"));
        deliver(handler, Map.of("message", "Player 42 took a city", "Exclude_User", "42"));
        UnityBridge.SetRemoteNotificationsEnabled(false, activity);
        deliver(handler, Map.of("message", "A new world opens"));

        // The refresh starts a new RegistrationIntentService. With the token unchanged,
        // RegistrationIntentServiceTest shows such a run logging the skip line unless reRegister
        // was asked for.
        Robolectric.buildService(MyInstanceIDService.class).create().get().onTokenRefresh();
        TestDevice.runStartedRegistration();
    }

    private static void deliver(MyFBNotificationHandler handler, Map<String, String> data) {
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first leaves only this delivery's notifications in the shadow, so each
        // printout shows just what that message posted.
        manager.cancelAll();
        System.out.println("Firebase delivers " + data);
        handler.onMessageReceived(new RemoteMessage(data));
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Title and text are read from the extras, and either prints as null if the handler
            // did not set it.
            System.out.println("Notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
