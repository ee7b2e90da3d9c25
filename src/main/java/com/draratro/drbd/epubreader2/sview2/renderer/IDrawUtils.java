package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

/**
 * Simple drawing shared by the renderers.
 */
public interface IDrawUtils {
    /**
     * Fills a link area of a page with colour (4 floats at color[COLOffset]). screenRect is the
     * page's rect, texture sizes are the bitmap's, ortho2D[PVMOffset] the projection-view matrix.
     */
    void drawLink(float[] ortho2D, int PVMOffset, RectF screenRect, ISv2Area area,
                  int textureWidth, int textureHeight, float[] color, int COLOffset);
}
