/*
 * Holds a zoom state made of a scale, a pivot point and a last position, with copy operations and
 * a fixed-format string for logs.
 */
package com.draratro.drbd.epubreader2;

import java.util.Locale;

/**
 * 拡大用パラメータ
 */
public class ZoomScaleFactor implements IZoomScaleFactor {
    /**
     * Defaults describe no zoom: scale 1, with pivot and last point at the origin.
     */
    private float mScale = 1.0f;
    private float mPivotX= 0.0f;
    private float mPivotY= 0.0f;
    private float mLastX= 0.0f;
    private float mLastY= 0.0f;

    /**
     * Copies all five values through the interface getters, so any IZoomScaleFactor implementation
     * can be the source.
     */
    @Override
    public void set(IZoomScaleFactor factor) {
        mScale  = factor.getScale();
        mPivotX = factor.getPivotX();
        mPivotY = factor.getPivotY();
        mLastX  = factor.getLastX();
        mLastY  = factor.getLastY();
    }

    @Override
    public String toString() {
        // Locale.US keeps a dot as the decimal separator; a default state prints "Scale:1.00
        // Pivot:(0.00,0.00) Last:(0.00,0.00)".
        return String.format(Locale.US,
                "Scale:%.2f Pivot:(%.2f,%.2f) Last:(%.2f,%.2f)",
                mScale,mPivotX,mPivotY,mLastX,mLastY);
    }

    public ZoomScaleFactor() {
        mScale = 1.0f;
        mPivotX= 0.0f;
        mPivotY= 0.0f;
        mLastX= 0.0f;
        mLastY= 0.0f;
    }

    /**
     * Reads the source's fields directly, so the source must be a ZoomScaleFactor rather than any
     * interface implementation.
     */
    public ZoomScaleFactor(ZoomScaleFactor p) { //コピーコンストラクタ
        mScale = p.mScale;
        mPivotX = p.mPivotX;
        mPivotY = p.mPivotY;
        mLastX = p.mLastX;
        mLastY = p.mLastY;
    }

    @Override
    public float getLastX() {
        return mLastX;
    }

    @Override
    public float getLastY() {
        return mLastY;
    }

    @Override
    public float getPivotX() {
        return mPivotX;
    }

    @Override
    public float getPivotY() {
        return mPivotY;
    }

    @Override
    public float getScale() {
        return mScale;
    }

    @Override
    public void setLastX(float lastX) {
        this.mLastX = lastX;
    }

    @Override
    public void setLastY(float lastY) {
        this.mLastY = lastY;
    }

    @Override
    public void setPivotX(float pivotX) {
        this.mPivotX = pivotX;
    }

    @Override
    public void setPivotY(float pivotY) {
        this.mPivotY = pivotY;
    }

    @Override
    public void setScale(float scale) {
        this.mScale = scale;
    }
}
