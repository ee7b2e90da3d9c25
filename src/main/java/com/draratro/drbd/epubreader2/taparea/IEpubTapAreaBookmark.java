package com.draratro.drbd.epubreader2.taparea;

/**
 * Bookmark (dog-ear) region of a page.
 */
public interface IEpubTapAreaBookmark extends IEpubTapArea {
    String getCfiString();

    /** 0 or 1: which of the two dog-ears (tapBookmark's argument). */
    int getPosition();

    String getTitle();
}
