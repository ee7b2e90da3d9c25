/*
 * Mutable zoom state holding scale, pivot and last x/y, each with a getter and setter; set(other)
 * takes its values from another instance.
 */
package com.draratro.drbd.epubreader2;

interface IZoomScaleFactor {
    float getScale();
    void setScale(float scaleFactor);
    float getPivotX();
    void setPivotX(float v);
    float getPivotY();
    void setPivotY(float v);
    float getLastX();
    void setLastX(float v);
    float getLastY();
    void setLastY(float v);
    void set(IZoomScaleFactor other);
}
