package com.sybedor.synapse.kddi.android.library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Entry point of the Synapse library (stand-in for the partner-app SDK, which no registry serves).
 * The partner-app service can't be reached here, so each load answers with an empty list, posted
 * to the main thread as the SDK delivers its results.
 */
public final class Synapse {

    private Synapse() {

    }


    public static void loadList(Activity activity, SynapseListCallback callback) {
        deliverEmpty(callback);
    }

    /**
     * Loads only the apps with unread notifications, for the badge of the side menu.
     */
    public static void loadUnreadNotification(Activity activity, SynapseListCallback callback) {
        deliverEmpty(callback);
    }

    private static void deliverEmpty(final SynapseListCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadingListFinished(Collections.<SynapseAppItem>emptyList());
            }
        });
    }
}
