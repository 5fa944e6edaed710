/*
 * Checks that a token refresh on the instance-id service starts RegistrationIntentService, read
 * from Robolectric's record of services started on the application; the started service itself is
 * not run here.
 */
package com.galsalio.azurenotificationsandroidplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyInstanceIDServiceTest {

    @Test
    public void tokenRefreshStartsRegistrationAgain() {
        Robolectric.buildService(MyInstanceIDService.class).create().get().onTokenRefresh();

        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
