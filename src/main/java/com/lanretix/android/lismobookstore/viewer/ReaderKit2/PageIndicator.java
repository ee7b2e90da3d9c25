package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanretix.android.lismobookstore.R;

import java.util.Locale;

/**
 * Provides represetation of current/total page counts.
 */
public class PageIndicator extends View {

	/**
	 * Current page number to show
	 */
	public int currentPageNumber = 0;

	/**
	 * Total page counts to be shown
	 */
	public int totalPageCounts = 0;

	/**
	 * Text color to show
	 */
	public ColorStateList textColor = null;

	/**
	 * Text size to show
	 */
	public int textSize = 0;

	/**
	 * Message to be shown while page number calculation is in progress
	 */
	public String processingMessage = null;

	/**
	 * Painter object
	 */
	public Paint paint;

	/**
	 * Constructs new PageIndicator object instance.
	 */
	public PageIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Constructs new PageIndicator object instance.
	 * @param context
	 * @param attrs
	 */
	public PageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Key method. set up all the initial values as well as Paint from the XML.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	@SuppressLint("NewApi")
	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		{
			TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.PageIndicator,
				0, 0);

			try {
				// Styleable indices are positional in R.styleable.PageIndicator: 0 current page, 5
				// total, 3 text color, 1 processing message, 2 text appearance.
				currentPageNumber = a.getInteger(0, 0);
				totalPageCounts   = a.getInteger(5, 0);
				textColor         = a.getColorStateList(3);
				// The size is always 16dp in pixels, e.g. 32 px at density 2.0. No attribute sets
				// it.
				textSize = (int) (16f * getResources().getDisplayMetrics().density);

				processingMessage = a.getString(1);
				if(null == processingMessage){
					// Falls back to the localized R.string.processing when the XML gives no
					// message.
					processingMessage = getResources().getString(R.string.processing);
				}

				int ap = a.getResourceId(2, -1);
				if (ap != -1) {
					TypedArray appearance = null;
					try {
						// A referenced text appearance can override the color. Its size entry only
						// reapplies the same 16dp value.
						appearance = context.obtainStyledAttributes(ap, R.styleable.TextAppearance);

						if (appearance != null) {
							int n = appearance.getIndexCount();
							for (int i = 0; i < n; i++) {
								// getIndex returns positions within R.styleable.TextAppearance, so
								// 3 and 0 below are positions in that array.
								int attr = appearance.getIndex(i);

								if (attr == 3) {
									textColor = appearance.getColorStateList(attr);
								} else if (attr == 0) {
									textSize = (int) (16f * getResources().getDisplayMetrics().density);
								}
							}
						}
					} finally {
						if (appearance != null) {
							appearance.recycle();
						}
					}
				}
			} finally {
				a.recycle();
			}

		}

		paint = new Paint();
		paint.setTextSize(textSize);
		int color = -1;
		if (textColor != null) {
			// The color is resolved once for the current drawable state. -1 is opaque white
			// (0xFFFFFFFF) when no color is set.
			color = textColor.getColorForState(getDrawableState(), -1);
		}
		paint.setColor(color);


		// The layout editor preview shows fixed sample numbers.
		if(isInEditMode()){
			currentPageNumber = 9999;
			totalPageCounts   = 9999;
		}
	}

	/**
	 * Sets the current page number
	 * @param number
	 */
	public void setCurrentPageNumber(int number){
		// Clamps the page to the total, so set the total first. With a total of 0 the page becomes
		// 0 and the processing message is drawn.
		this.currentPageNumber = (totalPageCounts < number)? totalPageCounts : number;
		invalidate();
		requestLayout();
	}
	public int getCurrentPageNumber(){
		return this.currentPageNumber;
	}

	/**
	 * Set total page counts
	 * @param number
	 */
	public void setTotalPageCounts(int number){
		this.totalPageCounts = number;
		invalidate();
		requestLayout();
	}
	public int getTotalPageCounts(){
		return totalPageCounts;
	}

	/**
	 * Sets the text color
	 * @param color
	 */
	public void setTextColor(int color) {
		// Updates both the field and the paint, then redraws.
		textColor = ColorStateList.valueOf(color);
		paint.setColor(color);
		invalidate();
	}
	public int getTextColor() {
		// Returns opaque black when the current state has no color.
		if (textColor == null) {
			return paint.getColor();
		}
		return textColor.getColorForState(getDrawableState(), 0xFF000000);
	}

	public void setTextSize(int _textSize) {
		textSize = _textSize;
		paint.setTextSize(textSize);
		invalidate();
		requestLayout();
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * Sets the processing message.
	 * Processing message that would be shown while page number calculation is in progress.
	 * Since message string might have to be localized, the type of parameter is resource ID.
	 * @param messageResourceId
	 */
	public void setProcessingMessage(int messageResourceId){
		this.processingMessage = getResources().getString(messageResourceId);
		invalidate();
		requestLayout();
	}

	/**
	 * measure dimension view
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final float marginWidth = 16;
		final float marginHeight = 8;
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Width is sized for five-digit current and total values, so it does not change as the
		// numbers grow, plus 16 px on each side.
		float contentWidth  = paint.measureText("00000 / 00000");
		float contentHeight = fontMetrics.bottom - fontMetrics.top;

		float width  = getPaddingLeft() + marginWidth + contentWidth   + getPaddingRight() + marginWidth;
		// Font height from top to bottom, plus 8 px above and below and the padding.
		float height = getPaddingTop()  + marginHeight + contentHeight + getPaddingBottom() + marginHeight;

		int measuredWidth  = (int) width;
		int measuredHeight = (int) height;

		measuredWidth  = View.resolveSizeAndState(measuredWidth, widthMeasureSpec, 0);
		measuredHeight = View.resolveSizeAndState(measuredHeight, heightMeasureSpec, 0);

		// measureDimension
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * draw View per count
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		String text = null;
		// Zero in either count means pagination is still running, so the processing message is
		// shown instead.
		if(currentPageNumber == 0 || totalPageCounts == 0){
			text = processingMessage;
		}else{
			// Locale.US keeps ASCII digits whatever the device locale.
			text = String.format(Locale.US, "%d / %d", currentPageNumber, totalPageCounts);
		}

		float textWidth = paint.measureText(text);

		// calculate positions
		float width  = getWidth()  - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop()  - getPaddingBottom();

		float x = getPaddingLeft() + width * 0.5f  - textWidth * 0.5f;
		// Centers the text box between font top and bottom. Top is negative: with top -20 and
		// bottom 5, the baseline sits 7.5 px below center.
		float y = getPaddingTop()  + height * 0.5f - (fontMetrics.bottom + fontMetrics.top) * 0.5f;
		canvas.drawText(text, x, y, paint);
	}
}
