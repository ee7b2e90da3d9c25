/*
 * Provides one static method whose body is empty, so calling it has no effect.
 */
package com.draratro.drbd.epubreader2;

public final class ViewHelper {
    // 何もしない
    public static void doNothing() {
    }
}
