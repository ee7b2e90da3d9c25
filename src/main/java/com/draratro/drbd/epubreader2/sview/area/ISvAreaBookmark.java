package com.draratro.drbd.epubreader2.sview.area;

import com.draratro.drbd.epubreader2.opf.ISpine;

/**
 * Bookmark corner (dog-ear) of a page.
 */
public interface ISvAreaBookmark extends ISvArea {
    /**
     * Told which spine's corner was tapped.
     */
    interface ICallback {
        /** @return true when the tap was handled */
        boolean onTap(ISpine spine);
    }

    /** 0 for a left corner, 1 for a right corner. */
    int location();
}
