/*
 * Stand-in for org.xwalk.core.XWalkPreferences of Crosswalk (the runtime is not served): the
 * runtime's global switches, kept here for nobody to read.
 */
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    private static final Map<String, Boolean> sValues = new HashMap<>();

    private XWalkPreferences() {
    }

    public static synchronized void setValue(String key, boolean enabled) {
        sValues.put(key, enabled);
    }
}
