/*
 * Stand-in for org.chromium.content.browser.RenderCoordinates of Chromium's content layer (inside
 * Crosswalk, which is not served): the scale of a rendered page. Without a renderer the page is
 * unscaled.
 */
package org.chromium.content.browser;

public class RenderCoordinates {
    public float getPageScaleFactor() {
        return 1.0f;
    }

    public float getMinPageScaleFactor() {
        return 1.0f;
    }

    public float getMaxPageScaleFactor() {
        return 1.0f;
    }

    /** Physical pixels per density-independent pixel. */
    public float getDeviceScaleFactor() {
        return 1.0f;
    }
}
