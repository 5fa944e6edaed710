/*
 * Runs the whole registration path: RegisterForNotifications starts the intent service, TestDevice
 * runs it, and the test reads what it logged under the NotificationsService tag and what it saved
 * in default preferences. Within one test, the stub token and the stub hub's registrations outlive
 * each register call, so a second run sees the first run's token and registration.
 */
package com.galsalio.azurenotificationsandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestDevice.installPlayServices();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Unity asks for registration; Android then runs the service that this started. */
    private List<String> register(boolean reRegister) {
        UnityBridge.RegisterForNotifications(activity, "cw", "42", "7", "3", reRegister);
        // Clearing the log here keeps the returned list to the service run, dropping anything
        // logged while RegisterForNotifications ran.
        ShadowLog.clear();
        TestDevice.runStartedRegistration();
        return ShadowLog.getLogsForTag("NotificationsService").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void firstRunRegistersFiveTagsAndStoresIdAndToken() {
        List<String> logs = register(false);

        // The tags combine the prefix with the saved ids, in the order user 42, alliance 3, world
        // 7, then cw.Global and an unprefixed Global; exactly one such line is expected.
        assertEquals(1, logs.stream()
                .filter("Registering with tags : [cw.User.42, cw.Alliance.3, cw.World.7, cw.Global, Global]"::equals).count());
        assertNotNull(prefs.getString("registrationID", null));
        // The stored tokenId must equal the stub's token, which a later run compares against when
        // deciding to skip.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("tokenId", null));
    }

    @Test
    public void sameTokenSkipsUnlessReRegisterIsAsked() {
        register(false);
        String registrationId = prefs.getString("registrationID", null);

        // With the same token and reRegister false, the run logs only the token and the skip line,
        // so nothing is registered again.
        assertEquals(List.of("FCM Registration Token: " + FirebaseInstanceId.getInstance().getToken(),
                "Skipping reg, Previously Registered Successfully"), register(false));

        // reRegister true forces a template registration even with an unchanged token. The stub
        // hub keeps the id for the same name and handle, so registrationID stays the same.
        List<String> logs = register(true);
        assertEquals(1, logs.stream().filter(log -> log.startsWith("New NH Registration Template")).count());
        assertEquals(registrationId, prefs.getString("registrationID", null));
    }

    @Test
    public void refusedConnectionStringStoresNoTokenSoTheNextRunTriesAgain() {
        String connectionString = NotificationSettings.HubListenConnectionString;
        // This string has an Endpoint but no SharedAccessKeyName or SharedAccessKey, so the stub
        // hub's constructor throws IllegalArgumentException. register returning normally shows the
        // service handles that failure, and it leaves tokenId unset.
        NotificationSettings.HubListenConnectionString = "Endpoint=sb://notification-namespace.example/";
        try {
            register(false);
            assertNull(prefs.getString("tokenId", null));
        } finally {
            NotificationSettings.HubListenConnectionString = connectionString;
        }

        // With no token stored, this run does not skip and registers with the restored string.
        register(false);
        assertNotNull(prefs.getString("tokenId", null));
    }
}
