package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * The peel (page curl) effect of the spread renderer. The spread renderer passes its gestures
 * while the effect is active.
 */
interface ISv2SpreadPeelRenderer {
    /** Draws the curl; the flags tell whether a next or previous spread lies under the page. */
    void draw(boolean backDrawNext, boolean backDrawPrev);

    /** True while a curl is shown or animated. */
    boolean isActive();

    void forceCancel();

    void reset();

    boolean onDown(float x, float y);

    boolean onScroll(float dx, float dy);

    boolean onScrollUp(float dx, float dy);

    boolean onFling(float x, float y, float dx, float dy);

    void nextPosition(@IRootRenderer.Direction int requestType);
}
