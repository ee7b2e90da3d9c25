package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * Position interpolator that also keeps the direction of the page turn it animates.
 */
interface IPeelPositionInterpolator extends IPositionInterpolator {
    void setInitialPosition(@IRootRenderer.Direction int direction, float[] start, float[] end, long durationMsec);

    @IRootRenderer.Direction
    int direction();
}
