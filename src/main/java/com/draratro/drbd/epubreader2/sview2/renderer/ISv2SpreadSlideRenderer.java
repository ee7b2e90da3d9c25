package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * The two-page (spread) renderer with the slide transition.
 */
public interface ISv2SpreadSlideRenderer extends ISv2SpreadRenderer {
}
