package com.draratro.drbd.epubreader2;

/**
 * This class defines no state or behaviour and cannot be subclassed.
 */
public final class TextHighlight {
}
