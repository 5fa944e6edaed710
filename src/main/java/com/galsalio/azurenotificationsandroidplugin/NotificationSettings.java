package com.galsalio.azurenotificationsandroidplugin;

/**
 * Shared static state; the tag fields stay null until UnityBridge.RegisterForNotifications runs in
 * this process.
 */
public class NotificationSettings {
    public static String userId, globalTag, worldId, allianceId;


    public static String masterGlobalTag = "Global";


    public static Boolean reRegister = false;

    // Firebase and Azure Notification Hub settings
    public static String SenderId = "YOUR_SENDER_ID"; // "Number" in the firebase console, for FCM token generation
    public static String HubName = "YOUR_HUB_NAME"; // "Name" in azure
    public static String HubListenConnectionString = "Endpoint=sb://notification-namespace.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY"; // connection string for your namespace


    /**
     * The same keys are written by UnityBridge.saveUserData and read by
     * MyFBNotificationHandler.userExcluded, so they must stay in sync.
     */
    public static String PrefsUserKey = "userId";
    public static String PrefsAllianceKey = "allianceId";
    public static String PrefsWorldKey = "worldId";

}
