/*
 * Draws a horizontal row of equally spaced dots, with the dot at one index in a highlight colour.
 * The constructor reads the dot count, dot size, selected index and both colours from layout
 * attributes, and falls back to theme colours. onSizeChanged builds the dot rectangle, and onDraw
 * copies it and shifts it across the width. onMeasure asks for a height of twice the dot size, and
 * setSelectedPosition clamps the index before it redraws.
 */
package com.lanretix.android.lismobookstore.viewer.ReaderKit2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;

import com.lanretix.android.lismobookstore.R;

public class DotIndicator extends View {
    public int count;
    public int dotSize;
    public int selectedPosition;

    public RectF dotShape;
    /**
     * A scratch rectangle that every onDraw call reuses; each pass first resets it from dotShape.
     */
    public RectF offsetDot = new RectF();

    public Paint normalPaint;
    public Paint selectedPaint;

    public DotIndicator(Context context) {
        this(context, null, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.DotIndicator, 0, 0);

        int normalColor;
        int selectedColor;

        try {
            // Styleable indices 0 to 4 are read by position; the defaults are 5 dots, position 0
            // and 16 px.
            this.count = attributes.getInteger(0, 5);
            this.selectedPosition = attributes.getInteger(3, 0);
            this.dotSize = attributes.getDimensionPixelSize(1, 16);

            normalColor = attributes.getColor(2,
                    resolveThemeColor(R.attr.colorPrimary, Color.GRAY));
            selectedColor = attributes.getColor(4,
                    resolveThemeColor(R.attr.colorAccent, Color.BLACK));
        } finally {
            // Recycled in finally so the TypedArray is returned even if one of the reads throws.
            attributes.recycle();
        }

        normalPaint = new Paint();
        normalPaint.setColor(normalColor);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);
    }

    public final int resolveThemeColor(@AttrRes int attr, int defColor) {
        Resources.Theme theme = getContext().getTheme();
        TypedValue value = new TypedValue();

        // With resolveRefs true, references are followed and the resolved data is returned;
        // defColor is used when the theme lacks the attribute.
        if (theme.resolveAttribute(attr, value, true)) {
            return value.data;
        } else {
            return defColor;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The division is done on ints before widening to float: width 180 and count 5 give a gap
        // of 30, so the dot centres fall at 30, 60, 90, 120 and 150.
        float gap = getWidth() / (count + 1);
        float top = getHeight();

        // dotShape exists only after the first onSizeChanged, so nothing is drawn before the view
        // has a size.
        if(dotShape != null) {
            offsetDot.set(dotShape);
            // Puts the first dot's centre at x = gap and at half the height; with dotSize 16 and
            // gap 30 its left edge is at 22.
            offsetDot.offset(gap- dotSize/2, top/2f - dotSize/2);
            for(int i=0;i<count;i++) {
                if(i==selectedPosition) {
                    canvas.drawOval(offsetDot, selectedPaint);
                } else {
                    canvas.drawOval(offsetDot, normalPaint);
                }
                offsetDot.offset(gap, 0);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getSuggestedMinimumHeight() + getPaddingBottom() + getPaddingTop();
        // The requested height is twice dotSize, for example 32 px for 16, and it replaces the
        // padded minimum computed above.
        desiredHeight = dotSize * 2;

        int width = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        int height = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        this.setMeasuredDimension(width, height);
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return 40;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return 180;
    }

    @SuppressWarnings("unused")
    public int getCounts() {
        return count;
    }

    @SuppressWarnings("unused")
    public void setCounts(int counts) {
        // Only stores the value; no redraw or re-clamp of selectedPosition is requested here.
        this.count = counts;
    }

    @SuppressWarnings("unused")
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public void setSelectedPosition(int index) {
        // Clamps the index into 0..count-1: with count 5, 7 becomes 4 and -2 becomes 0; with count
        // 0 any non-negative index becomes -1, so no dot is highlighted.
        if (index < 0) {
            index = 0;
        } else if (index >= this.count) {
            index = this.count - 1;
        }
        selectedPosition = index;
        invalidate();

        this.requestLayout();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The shape uses the dotSize in effect at the last size change.
        dotShape = new RectF(0, 0, this.dotSize, this.dotSize);
    }
}
