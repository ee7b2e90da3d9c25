/*
 * Static logging entry points at debug, error and warning level, each with or without a tag. Every
 * method calls SynapseConfig.isLogEnabled() and ignores its result and arguments.
 */
package com.sybedor.synapse.kddi.android.library.util;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;

public final class Logr {

    /**
     * Private so the class is used only through its static methods.
     */
    private Logr() {

    }


    public static void d(String tag, String message) {
        SynapseConfig.isLogEnabled();
    }

    public static void e(String tag, String message) {
        SynapseConfig.isLogEnabled();
    }

    public static void w(String tag, String message) {
        SynapseConfig.isLogEnabled();
    }

    public static void d(String message) {
        SynapseConfig.isLogEnabled();
    }

    public static void e(String message) {
        SynapseConfig.isLogEnabled();
    }

    public static void w(String message) {
        SynapseConfig.isLogEnabled();
    }
}
