/*
 * Target that receives a page scale factor and a pinch viewport offset.
 */
package com.draratro.drbd.epubreader2;

interface IZoomableDisplay {
    void setPageScaleFactor(float v);
    void setPinchViewportOffset(float offsetX, float offsetY);
}
