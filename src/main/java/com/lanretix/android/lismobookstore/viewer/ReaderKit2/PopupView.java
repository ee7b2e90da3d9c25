/*
 * Holds at most one popup child, placed at a given point through layout margins. The popup is
 * moved left or up when it would run past this view's right or bottom edge. The caps on popup size
 * come from XML and default to 300 by 600 pixels, and any SizeConstrained child receives them
 * before it is added.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanretix.android.lismobookstore.R;

public class PopupView extends FrameLayout {

	public PopupView(Context context) {
		super(context);
		applyAttributes(null, 0);
	}

	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs, 0);
	}

	public PopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs, defStyle);
	}

	/**
	 * Every constructor calls this after super(). The field initializers of 0 have already run by
	 * then, so the values read here are the ones kept.
	 */
	public final void applyAttributes(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PopupView, defStyle, 0);
		maxWidth  = a.getDimensionPixelSize(1, 300);
		maxHeight = a.getDimensionPixelSize(0, 600);
		a.recycle();

		if (isInEditMode()) {
			boolean bShow = true;
			int x = 200;
			int y = 500;
			PopupMenu menu = new PopupMenu(getContext());
			addPopup(bShow, x, y, menu);
		}
	}

	public int maxWidth = 0;
	public int maxHeight = 0;

	public void addPopup(boolean bShow, int x, int y, View target) {
		// Each call replaces the previous popup; with bShow false it only clears.
		removeAllViews();

		if (bShow) {
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			if (target instanceof SizeConstrained) {
				((SizeConstrained) target).setMaxSize(maxWidth, maxHeight);
			}
			// With width 1080, x 900 and maxWidth 300, 1200 exceeds 1080, so leftMargin becomes
			// 600 and the popup ends at x. A width of 0, before layout, skips the flip.
			if (getWidth() > 0 && (x + maxWidth) > getWidth()) {
				lp.leftMargin = x - maxWidth;
			} else {
				lp.leftMargin = x;
			}

			if (getHeight() > 0 && (y + maxHeight) > getHeight()) {
				// With height 1920, y 1500 and maxHeight 600, 2100 exceeds 1920, so topMargin
				// becomes 964.
				lp.topMargin = y - maxHeight + 64;
			} else {
				lp.topMargin = y;
			}
			addView(target, lp);
		}


	}
}
