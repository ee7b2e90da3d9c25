/*
 * Gives left, right and center RectF viewports, with getViewportType telling whether the view is
 * single or double.
 */
package com.draratro.drbd.epubreader2;

import android.graphics.RectF;

/**
 * 単面または両面のviewportの座標を表す
 *
 */

public interface IEpubViewport {
	enum ViewportType {
		Single, Double;
	}

	RectF getLeftViewport();
	RectF getRightViewport();
	RectF getCenterViewport();

	ViewportType getViewportType();
}
