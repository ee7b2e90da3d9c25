// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging).
// Google's push service cannot be reached here, so no message or token ever arrives from outside;
// an intent sent to the service (as a test does) is handed to handleIntent as the SDK would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Receives each message intent; the app's subclass reads the data extras. */
    public void handleIntent(Intent intent) {
    }

    /** Called when a new registration token is issued; never here (FirebaseMessaging.getToken hands out its token). */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleIntent(intent);
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
