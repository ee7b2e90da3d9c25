package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * Continuous vertical scroll through the pages (OMF vertical, and webtoon).
 */
public interface ISv2OmfVerticalRenderer extends ISv2Renderer {
}
