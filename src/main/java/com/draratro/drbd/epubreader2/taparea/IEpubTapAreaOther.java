package com.draratro.drbd.epubreader2.taparea;

/**
 * Region of a type the reader does not know.
 */
public interface IEpubTapAreaOther extends IEpubTapArea {
}
