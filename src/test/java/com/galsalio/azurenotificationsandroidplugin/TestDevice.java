/*
 * Both installers change Robolectric's package manager for the current test's application, so each
 * test calls them before code that checks for Play services or opens the game.
 * runStartedRegistration takes the next service recorded as started, which removes it from
 * Robolectric's record.
 */
package com.galsalio.azurenotificationsandroidplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Puts on Robolectric's device what the plug-in expects beside it: Play services and the game.
 * Runs the RegistrationIntentService that the plug-in started, as Android would.
 */
final class TestDevice {
    static final String GamePackage = "com.galsalio.capitalwar";

    static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        packageManager().installPackage(playServices);
    }

    static void installGame() throws Exception {
        // Adding the activity alone is not enough: its MAIN/LAUNCHER filter is what lets a launch
        // lookup for GamePackage resolve to it.
        ComponentName launcher = new ComponentName(GamePackage, "com.unity3d.player.UnityPlayerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager().addActivityIfNotPresent(launcher);
        packageManager().addIntentFilterForActivity(launcher, filter);
    }

    static void runStartedRegistration() {
        // Runs whatever start intent was recorded next, so call it only after something has
        // started RegistrationIntentService.
        Robolectric.buildIntentService(RegistrationIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
    }

    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }
}
