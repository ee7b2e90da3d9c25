/*
 * Stand-in for org.xwalk.core.XWalkUIClient of Crosswalk (the runtime is not served): the
 * callbacks of a view's UI events, here with the page-scale notices of the build the reader used.
 * The stand-in view never calls them.
 */
package org.xwalk.core;

public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }

    /** The page scale changed from oldScale to newScale around (pivotX, pivotY). */
    public void onPageScaleFactorChanged(XWalkView view, float oldScale, float newScale, float pivotX, float pivotY) {
    }

    /** The pinch viewport moved to (x, y). */
    public void onPinchViewportOffsetChanged(XWalkView view, float x, float y) {
    }
}
