/*
 * Declares an empty final class; it holds no state or behavior.
 */
package com.draratro.drbd.epubreader2;

public final class LayoutMetrics {
}
