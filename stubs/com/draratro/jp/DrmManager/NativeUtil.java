/*
 * Stand-in for com.draratro.jp.DrmManager.NativeUtil of the DRM library, whose native code sets
 * environment variables that the engine reads. Without the engine there is nobody to read them:
 * the values are kept in this process only.
 */
package com.draratro.jp.DrmManager;

import java.util.HashMap;
import java.util.Map;

public class NativeUtil {
    private static final Map<String, String> sEnv = new HashMap<>();

    private NativeUtil() {
    }

    /** Sets a variable of the engine's environment (e.g. a file size hint). */
    public static synchronized void SetEnv(String key, String value) {
        sEnv.put(key, value);
    }
}
