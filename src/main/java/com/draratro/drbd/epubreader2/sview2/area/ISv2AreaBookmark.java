package com.draratro.drbd.epubreader2.sview2.area;

/**
 * Interface of an area representing a bookmark (a dog-ear of a page)
 */
public interface ISv2AreaBookmark extends ISv2Area {
    /**
     * Location of the bookmark on the page, as given when the area was made
     *
     * @return location of the bookmark
     */
    int location();
}
