/*
 * Marker type for highlights; it adds nothing to IEpubMarkup.
 */
package com.draratro.drbd.epubreader2;

public interface IEpubHighlight extends IEpubMarkup {

}
