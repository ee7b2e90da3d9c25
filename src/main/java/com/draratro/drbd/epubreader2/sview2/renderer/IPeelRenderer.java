package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * The peel (page curl) effect of the single-page slide renderer.
 */
interface IPeelRenderer {
    void onDown();

    boolean onScroll(float dx, float dy);

    /** Places the curl at (x, y) on its way from (x2, y2) to (x3, y3). */
    void onScrollAbs(float x, float y, float x2, float y2, float x3, float y3);

    void draw(boolean isOpaque, boolean forceDraw);

    void reset();

    void setDirection(int dir);
}
