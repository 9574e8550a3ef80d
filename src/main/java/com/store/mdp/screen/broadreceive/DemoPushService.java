package com.store.mdp.screen.broadreceive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's Getui push service class (XiaoGeApp.userPushService), the one a
 * PushManager.initialize call would name. The push SDK does the work; this service has none of its
 * own and cannot be bound.
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
