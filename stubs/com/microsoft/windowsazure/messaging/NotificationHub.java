// Stand-in for the Azure Notification Hubs Android SDK's NotificationHub, which no registry here
// serves: a small hub client whose hub keeps its registrations itself, in memory, shared by every
// client of the same hub path. Only the members the plug-in calls.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationHub {
    private static final Map<String, Map<String, Registration>> hubs = new HashMap<>();

    private final Map<String, Registration> registrations;

    /**
     * Ignores context, which the SDK uses to store registration ids across runs.
     */
    public NotificationHub(String hubPath, String connectionString, Context context) {
        Map<String, String> settings = new HashMap<>();
        for (String part : connectionString.split(";")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                settings.put(part.substring(0, equals).trim(), part.substring(equals + 1).trim());
            }
        }
        for (String key : new String[] {"Endpoint", "SharedAccessKeyName", "SharedAccessKey"}) {
            String value = settings.get(key);
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Connection string has no " + key);
            }
        }
        synchronized (hubs) {
            registrations = hubs.computeIfAbsent(hubPath, path -> new HashMap<>());
        }
    }

    /**
     * Never throws, unlike the SDK's register and registerTemplate, which declare throws Exception
     * and call the hub service.
     */
    public Registration register(String pnsHandle, String... tags) {
        return save(new Registration(pnsHandle, null, null, tags));
    }

    public Registration registerTemplate(String pnsHandle, String templateName, String template, String... tags) {
        return save(new Registration(pnsHandle, templateName, template, tags));
    }

    // The same handle under the same name replaces its registration and keeps its id.
    private Registration save(Registration registration) {
        String key = registration.name + "|" + registration.pnsHandle;
        synchronized (registrations) {
            Registration previous = registrations.put(key, registration);
            registration.id = previous != null ? previous.id : UUID.randomUUID().toString();
        }
        return registration;
    }
}
