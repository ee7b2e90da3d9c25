// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging). The
// real SDK needs a Firebase project configuration and Google's push service, neither of which can
// be had here. getToken issues a token made on this device at its first call and kept in the app's
// private preferences for the install, as the SDK keeps its token until it is renewed; no message
// is ever sent to it.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The token of this install, made at the first call (the SDK finds the app as it starts). */
    public synchronized Task<String> getToken() {
        SharedPreferences preferences = ActivityThread.currentApplication()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return Tasks.forResult(token);
    }
}
