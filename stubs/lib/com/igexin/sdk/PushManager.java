// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: there is no push server, so nothing is ever sent or received.
package com.igexin.sdk;

import android.content.Context;

/**
 * Remembers the push service and intent-service classes the app names, so they can be registered,
 * but talks to no server: calls that would send something report false.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> serviceClass;
    private Class<?> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Remembers the app's push service class. */
    public void initialize(Context context, Class<?> userServiceClass) {
        serviceClass = userServiceClass;
    }

    /** Remembers the app's GTIntentService subclass, which would receive messages. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        intentServiceClass = intentService;
    }

    /** Would acknowledge a message to the server; there is none, so false. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }

    /** Would bind this device to an alias on the server; there is none, so false. */
    public boolean bindAlias(Context context, String alias) {
        return false;
    }
}
