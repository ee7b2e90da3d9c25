package com.draratro.drbd.epubreader2.sview2.renderer;

/**
 * The single-page slide renderer, which also runs the peel effect (PeelRenderer draws from its
 * page FBOs).
 */
interface ISv2SlideRenderer extends ISv2SingleRenderer {
}
