/*
 * Clamps a proposed viewport centre for two-page spread view and reports it through the callback.
 * It follows the single-slide rules but takes the neighbours from the current spread rather than
 * from page data. A null spread skips only the horizontal limits; the vertical check always runs.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.NonNull;

public class ViewportBoundarySpreadSlide implements IViewportBoundary {
    @Override
    public void boundaryCheck(@NonNull IRootRenderer rootRenderer, float[] bounds, int idx, float currentX, float currentY, float viewportX, float viewportY, @NonNull IBoundaryCheckCallback checkCallback) {
        // The same layout as in single view: minX, minY, maxX, maxY from idx onward.
        float minX = bounds[idx];
        float minY = bounds[idx + 1];
        float maxX = bounds[idx + 2];
        float maxY = bounds[idx + 3];

        ISpreadPage spreadPage = rootRenderer.getCurrentSpreadPage();

        // 横方向境界チェック
        float limitedViewportX = viewportX;
        int direction = rootRenderer.getContentDirection();
        switch (direction) {
            case 0:
                // LTOR
                if (spreadPage != null) {
                    // On the first spread in left-to-right order, the centre may not go past minX
                    // plus half the viewport width.
                    if ( (spreadPage.prev() == null) && (viewportX > (minX + rootRenderer.getViewportWidth() / 2.0f))){
                        limitedViewportX = minX + rootRenderer.getViewportWidth() / 2.0f;
                    }

                    // This test uses the unclamped viewportX, so when a book has a single spread
                    // it overrides the previous clamp whenever both conditions hold.
                    if ( (spreadPage.next() == null) && (maxX - rootRenderer.getViewportWidth() / 2.0f > viewportX)){
                        limitedViewportX = maxX - rootRenderer.getViewportWidth() / 2.0f;
                    }
                }
                break;
            case 1:
                // RTOL
                if (spreadPage != null) {
                    // Right-to-left reverses the edges: the first spread is held on the maxX side
                    // and the last on the minX side.
                    if ( (spreadPage.prev() == null) && (maxX - rootRenderer.getViewportWidth() / 2.0f > viewportX)){
                        limitedViewportX = maxX - rootRenderer.getViewportWidth() / 2.0f;
                    }
                    if ( (spreadPage.next() == null) && (viewportX > (minX + rootRenderer.getViewportWidth() / 2.0f))){
                        limitedViewportX = minX + rootRenderer.getViewportWidth() / 2.0f;
                    }
                }
                break;
            default:
                break;
        }

        // 上下の境界チェック
        float limitedViewportY = viewportY;

        // At least one edge stays touching the page. With height 800 and minY 0, a centre at -500
        // (bottom edge at -100) becomes -400.
        if ((viewportY - rootRenderer.getViewportHeight() / 2.0f) > maxY) {
            limitedViewportY = maxY + rootRenderer.getViewportHeight() / 2.0f;
        } else if ((viewportY + rootRenderer.getViewportHeight() / 2.0f) < minY) {
            limitedViewportY = minY - rootRenderer.getViewportHeight() / 2.0f;
        }

        // The limited values are always reported, even when no spread is available.
        checkCallback.onResult(limitedViewportX, limitedViewportY);
    }
}
