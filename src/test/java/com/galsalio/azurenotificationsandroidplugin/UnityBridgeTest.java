/*
 * Checks the two outcomes of RegisterForNotifications, told apart only by whether the Play
 * services package is installed. With it, the ids go to default preferences, NotificationSettings
 * gets its tag fields, and RegistrationIntentService is started. Without it, an error dialog shows
 * and no service starts. setUp installs nothing, so each test decides whether Play services is
 * present.
 */
package com.galsalio.azurenotificationsandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void registerSavesIdsAndTagsAndStartsRegistration() {
        TestDevice.installPlayServices();

        UnityBridge.RegisterForNotifications(activity, "cw", "42", "7", "3", false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Preferences keep the raw ids, while the static tag fields join prefix, kind and id, as
        // in cw.User.42; cw.Global depends only on the prefix.
        assertEquals("42", prefs.getString(NotificationSettings.PrefsUserKey, null));
        assertEquals("7", prefs.getString(NotificationSettings.PrefsWorldKey, null));
        assertEquals("3", prefs.getString(NotificationSettings.PrefsAllianceKey, null));
        assertEquals("cw.User.42", NotificationSettings.userId);
        assertEquals("cw.World.7", NotificationSettings.worldId);
        assertEquals("cw.Alliance.3", NotificationSettings.allianceId);
        assertEquals("cw.Global", NotificationSettings.globalTag);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void registerWithoutPlayServicesShowsDialogAndStartsNothing() {
        UnityBridge.RegisterForNotifications(activity, "cw", "42", "7", "3", false);

        // The dialog comes from the stub GoogleApiAvailability, which counts the missing package
        // as an error the user can resolve.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Null means no service start was recorded at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
