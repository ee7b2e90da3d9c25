/*
 * Wraps a SeekBar taken from a horizontal or vertical layout and speaks in 1-based page numbers.
 * It turns the bar's 0-based progress into a page number and passes the bar's touch and change
 * events on to the listener. If the inflated view is not a SeekBar, seekBar stays null, the
 * setters do nothing and getCurrentPageNumber returns 0.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.lanretix.android.lismobookstore.R;

public class PageSeeker extends FrameLayout implements PageNavigable {
	@Nullable
	public PageNavigationListener listener;

	@Nullable
	public SeekBar seekBar;

	public PageSeeker(Context context) {
		this(context, null);
	}

	public PageSeeker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageSeeker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.getTheme().obtainStyledAttributes(
			attrs,
			R.styleable.PageSeeker,
			0, 0);

		// Attribute value 0 picks the horizontal layout; any other value picks the vertical one.
		int type = 0;

		try {
			type = a.getInteger(0, 0);
		} finally {
			a.recycle();
		}

		View target = null;

		if (type == 0) {
			// horizontal
			View.inflate(context, R.layout.viewer_page_seeker, this);
			target = findViewById(R.id.internal_seek_bar);
		} else {
			// vertical
			View.inflate(context, R.layout.viewer_page_vseeker, this);
			target = findViewById(R.id.internal_v_seek_bar);
		}

		if (target instanceof SeekBar) {
			seekBar = (SeekBar) target;
			// Draws the track unbroken under the thumb.
			seekBar.setSplitTrack(false);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (listener != null) {
						listener.onTrackingStart(PageSeeker.this);
					}
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (listener != null) {
						// Progress 0 becomes page 1. fromUser is passed on as userCaused, so a
						// setCurrentPageNumber call also reaches onPageSelected, with false.
						listener.onPageSelected(PageSeeker.this, progress + 1, fromUser);
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (listener != null) {
						listener.onTrackingStop(PageSeeker.this);
					}
				}
			});
		}
	}

	@Override
	public int getCurrentPageNumber() {
		return seekBar != null ? seekBar.getProgress() + 1 : 0;
	}

	/**
	 * Value 1 turns the bar end to end so progress runs the other way; 0 restores it, and other
	 * values leave the rotation as it is.
	 */
	public void setBookDirection(int bookDirection) {
		if (seekBar != null) {
			switch (bookDirection) {
				case 0:
					seekBar.setRotation(0);
					break;
				case 1:
					seekBar.setRotation(180);
					break;
			}
		}
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		if (seekBar != null) {
			// Page 1 maps to progress 0; SeekBar clamps the value to 0..max.
			seekBar.setProgress(currentPageNumber - 1);
			invalidate();
			requestLayout();
		}
	}

	public void setListener(@Nullable PageNavigationListener listener) {
		this.listener = listener;
	}

	public void setTotalPageCounts(int totalPageCounts) {
		if (seekBar != null) {
			// For 300 pages the max is 299, so progress 0..299 maps to pages 1..300. Call this
			// before setCurrentPageNumber, or the page is clamped to the old max.
			seekBar.setMax(totalPageCounts - 1);
		}
	}
}
