package com.draratro.drbd.epubreader2;

import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;

import java.util.List;

/**
 * Monitor TapArea data.
 */
public interface ITapAreaMonitor {
    /**
     * Sets tap area drawing data
     */
    void set(List<IEpubTapArea> areas);

    /**
     * Shows/Hides tap area drawn
     */
    void show(boolean show);

    /**
     * Returns visibility status
     */
    boolean isVisible();
}
