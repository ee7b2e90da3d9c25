/*
 * Spread page made of a left and a right page, each with its own page data and rect. Any of the
 * four getters may return null.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

interface ISpreadLeftRight extends ISpreadPage{
	public @Nullable ISv2PageData getLeftPageData();
	public @Nullable ISv2PageData getRightPageData();
	public @Nullable RectF getLeftRect();
	public @Nullable RectF getRightRect();
}
