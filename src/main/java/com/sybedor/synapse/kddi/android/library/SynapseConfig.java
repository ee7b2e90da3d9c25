package com.sybedor.synapse.kddi.android.library;

/**
 * Settings of the Synapse library (stand-in for the partner-app SDK, which no registry serves).
 * The app sets them once at start; only the log flag is read back, by Logr.
 */
public final class SynapseConfig {

    private static String sMenuName;
    private static boolean sEnglishLocale;
    private static boolean sDmpTargetingEnabled;
    private static boolean sDebugMode;
    private static boolean sLogEnabled;
    private static boolean sCacheEnabled;
    private static String sPlayAdvertisingId;
    private static boolean sLimitAdTrackingEnabled;

    private SynapseConfig() {

    }


    public static void setMenuName(String menuName) {
        sMenuName = menuName;
    }

    public static void setEnglishLocale(boolean englishLocale) {
        sEnglishLocale = englishLocale;
    }

    public static void setDmpTargetingEnabled(boolean enabled) {
        sDmpTargetingEnabled = enabled;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    public static void setCacheEnabled(boolean enabled) {
        sCacheEnabled = enabled;
    }

    /**
     * A null or empty id is kept as given; the flag tells whether tracking is limited.
     */
    public static void setPlayAdvertisingId(String advertisingId, boolean limitAdTrackingEnabled) {
        sPlayAdvertisingId = advertisingId;
        sLimitAdTrackingEnabled = limitAdTrackingEnabled;
    }
}
