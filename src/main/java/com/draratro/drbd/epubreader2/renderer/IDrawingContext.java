/*
 * Read-only state passed to each draw: page data and page textures, a projection-view matrix,
 * display density, bookmark size and page direction.
 */
package com.draratro.drbd.epubreader2.renderer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IPageData;

public interface IDrawingContext {
    @NonNull public IPageData[] getPageData();
    @NonNull public IPageTexture[] getPageTextures();
    /**
     * May return null when no matrix is available.
     */
    @Nullable public float[] getPvMatrix();
    public float getDensity();
    public float getBookmarkSize();
    public int getPageDirection();
}
