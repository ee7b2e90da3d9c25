/*
 * Reports, as one boolean, whether a scale gesture detector is in anchored scale mode from a
 * double tap.
 */
package com.draratro.drbd.epubreader2;

public interface IMyScaleGestureDetectorExt {
	boolean inAnchoredScaleModeDoubleTap();
}
