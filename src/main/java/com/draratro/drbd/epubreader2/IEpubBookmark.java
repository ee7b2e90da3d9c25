/*
 * Marker type for bookmarks; it adds nothing to IEpubMarkup.
 */
package com.draratro.drbd.epubreader2;

public interface IEpubBookmark extends IEpubMarkup {

}
