/*
 * A GL texture tied to one page. Callers attach page data, check isAvailable, and call
 * updateTexture with display density and bookmark size; reset is also provided. getPageData may
 * return null.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IPageData;

import app.opengl.Texture;

public interface IPageTexture extends Texture {
    void setPageData(IPageData pageData);
    @Nullable
    IPageData getPageData();
    void reset();
    boolean isAvailable();
    void updateTexture(float density, float bkmkSize);
    @Override
    void setBitmap(Bitmap bmp);
    @Override
    void setBitmap(Bitmap bmp, int borderRightPx, int borderBottomPx);
    @Override
    int getTexId();
}
