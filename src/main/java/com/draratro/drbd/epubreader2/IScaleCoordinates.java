package com.draratro.drbd.epubreader2;

// Interface to access scale coordinate data
public interface IScaleCoordinates {
    /**
     * Scale factor plus the x and y offsets that go with it.
     */
    float scaleFactor();
    float offsetX();
    float offsetY();
}
