package com.draratro.drbd.epubreader2.sview2;

/**
 * The magnifier drawn over the page on the GL thread. Focus coordinates are fractions (0..1) of
 * the surface, from its top-left corner.
 */
public interface IMagnifyFeature {
    void openMagnify(float focusX, float focusY);

    void setFocus(float focusX, float focusY);

    void closeMagnify();

    /** Draws the magnifier, when open, over what the frame holds so far. */
    void draw(int surfaceWidth, int surfaceHeight);
}
