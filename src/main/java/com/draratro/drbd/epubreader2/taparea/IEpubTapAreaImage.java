package com.draratro.drbd.epubreader2.taparea;

/**
 * Image region; it has no tap action.
 */
public interface IEpubTapAreaImage extends IEpubTapArea {
}
