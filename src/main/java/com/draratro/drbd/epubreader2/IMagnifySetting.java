/*
 * Supplies the magnifier's zoom factor, x and y offsets, and width and height ratios.
 */
package com.draratro.drbd.epubreader2;

public interface IMagnifySetting {
	float getZoomFactor();
	float getMagnifyOffsetX();
	float getMagnifyOffsetY();
	float getMagnifyHeightRatio();
	float getMagnifyWidthRatio();
}
