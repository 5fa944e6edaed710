// Stand-in for the Azure Notification Hubs Android SDK's Registration: what the stand-in hub
// (NotificationHub beside it) keeps for one registration. Only the member the plug-in calls.
package com.microsoft.windowsazure.messaging;

import java.util.Arrays;
import java.util.List;

public class Registration {
    final String pnsHandle;
    final String name;
    final String template;
    final List<String> tags;
    String id;

    Registration(String pnsHandle, String name, String template, String... tags) {
        this.pnsHandle = pnsHandle;
        this.name = name;
        this.template = template;
        this.tags = Arrays.asList(tags.clone());
    }

    public String getRegistrationId() {
        return id;
    }
}
