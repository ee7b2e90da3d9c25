// Stand-in for io.repro.android.Repro (Repro marketing SDK, which no registry serves). Calls are
// accepted and dropped; no in-app message or push is ever shown by it.
package io.repro.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import java.util.Date;
import java.util.Map;

public final class Repro {
    private Repro() {
    }

    public static void setup(Application application, String token) {
    }

    public static void setLogLevel(int level) {
    }

    public static void enablePushNotification() {
    }

    public static void setPushRegistrationID(String id) {
    }

    public static void disableInAppMessagesOnForegroundTransition() {
    }

    public static void enableInAppMessagesOnForegroundTransition(Activity activity) {
    }

    public static void setUserID(String userId) {
    }

    public static void setStringUserProfile(String key, String value) {
    }

    public static void setIntUserProfile(String key, int value) {
    }

    public static void setDoubleUserProfile(String key, double value) {
    }

    public static void setDateUserProfile(String key, Date value) {
    }

    public static void track(String event) {
    }

    public static void track(String event, Map<String, Object> properties) {
    }

    /** Repro handles no push here. */
    public static boolean applicationShouldHandlePushNotification(Context context, Bundle extras) {
        return false;
    }
}
