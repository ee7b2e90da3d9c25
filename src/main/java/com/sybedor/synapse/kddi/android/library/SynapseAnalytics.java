package com.sybedor.synapse.kddi.android.library;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.util.Logr;

/**
 * Event log of the Synapse library (stand-in: the events are only logged, nothing is sent).
 */
public final class SynapseAnalytics {

    private SynapseAnalytics() {

    }


    public static void send(Context context) {
        Logr.d("SynapseAnalytics", "send");
    }

    public static void trackSideMenuOpenedEvent(Context context) {
        Logr.d("SynapseAnalytics", "trackSideMenuOpenedEvent");
    }
}
