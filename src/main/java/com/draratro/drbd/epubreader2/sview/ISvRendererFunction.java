package com.draratro.drbd.epubreader2.sview;

/**
 * Draws the pages of the drawing context with its page transition effect (slide, peel, or the
 * continuous scroll of OMF).
 */
interface ISvRendererFunction {
    /** The surface size, before draw is used. */
    void setup(int width, int height);

    void draw(ISvDrawingContext drawingContext);

    /** Drops the state of a running transition. */
    void reset();

    /**
     * True when the effect can't turn a page against the direction its turn began in (the peel),
     * so a release the other way springs the page back.
     */
    boolean isStrictDirection(ISvDrawingContext drawingContext);

    /** Tells the effect that the current page changed; true when a new frame is needed. */
    boolean notifyPageChanged(ISvDrawingContext drawingContext);
}
