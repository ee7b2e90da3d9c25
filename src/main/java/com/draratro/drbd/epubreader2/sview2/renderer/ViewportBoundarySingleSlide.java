/*
 * Clamps a proposed viewport centre for single-page slide view and hands the result to the
 * callback. The page rectangle is read as four floats starting at idx. The current page's
 * neighbours decide which horizontal edges are enforced, and the vertical check stops the viewport
 * from leaving the page entirely. When the renderer has no current page data, the proposed centre
 * is passed through unchanged.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

class ViewportBoundarySingleSlide implements IViewportBoundary {
    public ViewportBoundarySingleSlide() {
    }

    /**
     * Horizontal limits apply only on the first or last page, so on other pages the view can still
     * slide toward a neighbouring page.
     */
    @Override
    public void boundaryCheck(@NonNull IRootRenderer rootRenderer, float[] bounds, int idx, float currentX, float currentY, float viewportX, float viewportY, @NonNull IBoundaryCheckCallback checkCallback) {
        // The layout is minX, minY, maxX, maxY, so bounds must hold at least idx + 4 values.
        float minX = bounds[idx];
        float minY = bounds[idx + 1];
        float maxX = bounds[idx + 2];
        float maxY = bounds[idx + 3];

        ISv2PageData pageData = rootRenderer.getCurrentPageData();

        if (pageData != null) {
            // 横方向境界チェック
            float limitedViewportX = viewportX;
            float limitedViewportY = viewportY;

            // 0 is left-to-right and 1 is right-to-left.
            int direction = rootRenderer.getContentDirection();
            switch (direction) {
                case 0:
                    // LTOR
                    if ((pageData.prevPageData() == null) && (viewportX > (minX + rootRenderer.getViewportWidth() / 2.0f))) {
                        // Example of the first page in left-to-right order: minX 0, viewport width
                        // 1000 and viewportX 700 give 500.
                        limitedViewportX = minX + rootRenderer.getViewportWidth() / 2.0f;
                    }
                    // Both checks test the original viewportX. If a page has neither neighbour and
                    // both conditions hold, this later assignment wins: with maxX 2000, the 500
                    // from above becomes 1500.
                    if ((pageData.nextPageData() == null) && (maxX - rootRenderer.getViewportWidth() / 2.0f > viewportX)) {
                        limitedViewportX = maxX - rootRenderer.getViewportWidth() / 2.0f;
                    }
                    break;
                case 1:
                    // RTOL
                    if ((pageData.prevPageData() == null) && (maxX - rootRenderer.getViewportWidth() / 2.0f > viewportX)) {
                        // Right-to-left swaps which edge belongs to the first page and which to
                        // the last.
                        limitedViewportX = maxX - rootRenderer.getViewportWidth() / 2.0f;
                    }
                    if ((pageData.nextPageData() == null) && (viewportX > (minX + rootRenderer.getViewportWidth() / 2.0f))) {
                        limitedViewportX = minX + rootRenderer.getViewportWidth() / 2.0f;
                    }
                    break;
                // Any other direction value leaves the horizontal position as proposed.
                default:
                    break;
            }

            // 上下の境界チェック
            if ((viewportY - rootRenderer.getViewportHeight() / 2.0f) > maxY) {
                // This applies only once the viewport's top edge passes maxY. With height 800,
                // maxY 3000 and viewportY 3500, the centre becomes 3400, leaving that edge on
                // maxY.
                limitedViewportY = maxY + rootRenderer.getViewportHeight() / 2.0f;
            } else if ((viewportY + rootRenderer.getViewportHeight() / 2.0f) < minY) {
                // The mirror case puts the viewport's bottom edge on minY.
                limitedViewportY = minY - rootRenderer.getViewportHeight() / 2.0f;
            }

            viewportX = limitedViewportX;
            viewportY = limitedViewportY;
        }

        checkCallback.onResult(viewportX, viewportY);
    }
}
