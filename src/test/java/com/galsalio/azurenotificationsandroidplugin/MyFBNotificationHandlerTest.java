/*
 * Drives the message handler the way Firebase would, by feeding it data maps, and checks what it
 * posts through Robolectric's record of the notification manager. setUp installs Play services and
 * the game, builds an activity, and registers player 42 in world 7 and alliance 3 under the prefix
 * cw. It builds the handler only after that, so every test starts from a saved player. deliver
 * turns alternating key and value arguments into a RemoteMessage. The tests cover the
 * notification's content and tap target, the exclusion keys, a missing saved player, the game in
 * the foreground, and the on/off switch.
 */
package com.galsalio.azurenotificationsandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFBNotificationHandlerTest {
    private Activity activity;
    private MyFBNotificationHandler handler;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Without the Play services package, RegisterForNotifications only shows a dialog and
        // starts nothing (see UnityBridgeTest), and the game's launcher is what a posted
        // notification opens.
        TestDevice.installPlayServices();
        TestDevice.installGame();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saves user 42, world 7 and alliance 3, the ids that the exclusion tests below match
        // against.
        UnityBridge.RegisterForNotifications(activity, "cw", "42", "7", "3", false);
        handler = Robolectric.buildService(MyFBNotificationHandler.class).create().get();
        // The shadow keeps every notification posted through the application's
        // NotificationManager, so size() counts posts.
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Reads the arguments in pairs as key, value, key, value; an odd count makes keysAndValues[i +
     * 1] throw ArrayIndexOutOfBoundsException.
     */
    private void deliver(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        handler.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messagePostsNotificationThatOpensTheGame() {
        deliver("message", "Your capital is under siege");

        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Your capital is under siege", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("eaa", notification.getChannelId());
        assertEquals(R.drawable.falcon_white_192px, notification.getSmallIcon().getResId());
        // The auto-cancel flag must be set, so that tapping the notification also removes it.
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // The tap must open the game's launcher activity installed by TestDevice.installGame, not
        // this test's own activity.
        assertEquals(TestDevice.GamePackage,
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getPackageName());
    }

    @Test
    public void messagesWithoutTextOrExcludingThePlayerPostNothing() {
        // A map with no message key posts nothing, even though 99 matches none of the saved ids.
        deliver("Exclude_User", "99");
        // Each of these three matches one saved id (user 42, alliance 3, world 7) and suppresses
        // its message.
        deliver("message", "Hello", "Exclude_User", "42");
        deliver("message", "Hello", "Exclude_Alliance", "3");
        deliver("message", "Hello", "Exclude_World", "7");
        assertEquals(0, notifications.size());

        // Ids that match none of 42, 98 or 97's counterparts (42, 3, 7) exclude nothing, so
        // exactly one notification follows the four silent deliveries.
        deliver("message", "Hello", "Exclude_User", "99", "Exclude_Alliance", "98", "Exclude_World", "97");
        assertEquals(1, notifications.size());
    }

    @Test
    public void templateMessageBeforeAnyPlayerIsSavedPostsNotification() {
        // Clearing the default preferences removes the saved ids, and the empty exclusion values
        // must still not count as a match against ids that no longer exist.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();

        deliver("message", "Hello", "Exclude_User", "", "Exclude_Alliance", "", "Exclude_World", "");

        assertEquals(1, notifications.size());
    }

    @Test
    public void eachNotificationStillOpensTheGameAfterAnotherIsTapped() throws Exception {
        deliver("message", "First");
        PendingIntent first = notifications.getAllNotifications().get(0).contentIntent;
        deliver("message", "Second");
        PendingIntent second = notifications.getAllNotifications().get(notifications.size() - 1).contentIntent;

        // send() throws PendingIntent.CanceledException for a cancelled intent, and this test has
        // no assertion otherwise. It fails only if tapping one notification leaves the other
        // unable to open the game.
        first.send();
        second.send();
    }

    @Test
    public void gameInTheForegroundPostsNothing() {
        // Robolectric reports this list as the running processes, and the game's package at
        // foreground importance must make the handler post nothing.
        ActivityManager.RunningAppProcessInfo game =
                new ActivityManager.RunningAppProcessInfo(TestDevice.GamePackage, 1, null);
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(game));

        deliver("message", "Hello");

        assertEquals(0, notifications.size());
    }

    @Test
    public void notificationsTurnedOffShowNothingUntilTurnedOn() {
        // The switch holds between calls, and a message that arrives while it is off is dropped,
        // not kept. That is why turning it back on gives a count of 1, not 2.
        UnityBridge.SetRemoteNotificationsEnabled(false, activity);
        deliver("message", "Hello");
        assertEquals(0, notifications.size());

        UnityBridge.SetRemoteNotificationsEnabled(true, activity);
        deliver("message", "Hello");
        assertEquals(1, notifications.size());
    }
}
