/*
 * Contract for a monitor that can be shown or hidden, displays colored text, and watches a
 * concurrent page-data table up to a maximum size.
 */
package com.draratro.drbd.epubreader2;

import java.util.concurrent.ConcurrentHashMap;

public interface IDebugMonitor {
    void invalidate();
    void setText(String text, float[] color);
    void update(int index, int column);
    void reset();
    void setTargetTable(ConcurrentHashMap<Integer, IPageData> pageCollection, int maxSize);
    void show(boolean showMonitor);
}
