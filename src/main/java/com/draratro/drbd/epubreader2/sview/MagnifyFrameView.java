/*
 * Overlay frame that, once shown at a point, turns drags into positions and reports them, then
 * hides itself on a single tap. show stores the callback and the base point, reports onOpen and
 * makes the view visible. A GestureDetector then routes touches: onScroll adds the drag offset,
 * divided by the view's width and height, to the base point and calls onMagnify, while
 * onSingleTapUp hides the view and calls onClose.
 */
package com.draratro.drbd.epubreader2.sview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.R;

import logging.Logger;

public class MagnifyFrameView extends FrameLayout implements IExtensionView, GestureDetector.OnGestureListener {

    private Paint mPaint;

    /**
     * The base is the point given to show, and the position is the latest dragged point. The base
     * is never moved by a drag, so each new drag starts again from the show point.
     */
    private float xPos = 0;
    private float xBase = 0;
    private float yPos = 0;
    private float yBase = 0;

    private @Nullable ICallback mCallback;

    private GestureDetector mGestureDetector;

    public MagnifyFrameView(Context context) {
        super(context);
        init(null, 0);
    }

    public MagnifyFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MagnifyFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The styled attributes are obtained and recycled without any value being read.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.MagnifyFrameView, defStyle, 0);

        typedArray.recycle();
        mGestureDetector = new GestureDetector(getContext(), this);
        mPaint = new Paint();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Logger.log("onDown");
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, float distanceX, float distanceY) {
        Logger.log("onScroll");

        // The offset is the total since the first touch, not distanceX. Example: base 0.5 and a
        // 100 px drag in a 400 px wide view give 0.5 + 100 / 400 = 0.75.
        float x = xBase + (e2.getX() - e1.getX()) / getWidth();
        float y = yBase + (e2.getY() - e1.getY()) / getHeight();

        xPos = x;
        yPos = y;

        invalidate();

        if (mCallback != null) {
            mCallback.onMagnify(xPos, yPos);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A single tap closes the overlay. The stored callback is kept, and a later show replaces
        // it.
        setVisibility(View.GONE);

        if (mCallback != null) {
            mCallback.onClose();
        }

        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Events the detector does not consume fall through to the normal FrameLayout handling.
        return mGestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
    }

    @Override
    public void show(float x, float y, @NonNull ICallback callback) {
        mCallback = callback;

        xPos = xBase = x;
        yPos = yBase = y;

        // onOpen is reported with the raw show point before the view becomes visible and redraws.
        callback.onOpen(x, y);

        setVisibility(View.VISIBLE);
        invalidate();
    }

}
