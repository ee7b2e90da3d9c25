package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * Continuous horizontal scroll through the pages (OMF horizontal).
 */
public interface ISv2OmfHorizontalRenderer extends ISv2Renderer {
}
