// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging). The
// real SDK needs a Firebase project configuration and Google's push service, neither of which can
// be had here, so no token is ever issued: getToken fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }
}
