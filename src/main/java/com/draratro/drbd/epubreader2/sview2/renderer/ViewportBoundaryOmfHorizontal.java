/*
 * Clamps a proposed viewport centre for the horizontal spread layout and reports the result
 * through the callback instead of returning it. Horizontally, it limits only on the first and last
 * page, mirroring by content direction and using half the model width. Vertically, it keeps the
 * viewport inside the top and bottom limits using half the viewport height.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

import logging.Logger;

/**
 * 見開き横レイアウト 境界制御クラス
 */
public class ViewportBoundaryOmfHorizontal implements IViewportBoundary {
    @Override
    public void boundaryCheck(@NonNull IRootRenderer rootRenderer, float[] pageBounds, int idxPageBounds, float modelWidth, float modelHeight, float xPos, float yPos, @NonNull IBoundaryCheckCallback callback) {
        float result_x = xPos;
        float result_y = yPos;

        // With a zero model size, the position is passed back unchanged.
        if(modelWidth == 0 || modelHeight == 0) {
            callback.onResult(result_x, result_y);
            return;
        }

        // pageBounds holds left, top, right and bottom at idxPageBounds to idxPageBounds+3.
        float leftLimit   = pageBounds[idxPageBounds];              // 左の限界
        float topLimit    = pageBounds[idxPageBounds + 1];          // 上の限界
        float rightLimit  = pageBounds[idxPageBounds + 2];          // 右の限界
        float bottomLimit = pageBounds[idxPageBounds + 3];          // 下の限界

        // 先頭・最終ページでの横方向の制限
        final ISv2PageData currentPageData = rootRenderer.getCurrentPageData();

        float centerViewport =  modelWidth / 2;
        int contentDirection = rootRenderer.getContentDirection();
        switch(contentDirection) {
            case 0:
                // Direction 0: on the first page, x is capped at leftLimit plus half the model
                // width. For example, leftLimit -1 and modelWidth 2 give firstLimit 0, so xPos 0.3
                // becomes 0.
                if(currentPageData != null && currentPageData.isFirstPage()) {
                    float firstLimit = leftLimit + centerViewport;
                    if(xPos > firstLimit) {
                        result_x = firstLimit;
                    }
                    Logger.debug("leftLimit:%.4f modelWidth/2:%.4f xPos:%.4f -> result_x:%.4f", leftLimit, centerViewport, xPos, result_x);
                }
                // On the last page, x is raised to at least rightLimit minus half the model width.
                // If the page is both first and last and both conditions hold, this later check
                // wins.
                if(currentPageData != null && currentPageData.isLastPage()) {
                    rightLimit = rightLimit - centerViewport;
                    if (rightLimit > xPos) {
                        result_x = rightLimit;
                    }
                }

                break;
            case 1:
                // Direction 1 mirrors direction 0: the first page uses the right limit and the
                // last page the left limit. Any other direction leaves x unchanged.
                if(currentPageData != null && currentPageData.isFirstPage()) {
                    rightLimit = rightLimit - centerViewport;
                    if(rightLimit > xPos) {
                        result_x = rightLimit;
                    }
                }
                if(currentPageData != null && currentPageData.isLastPage()) {
                    leftLimit = leftLimit + centerViewport;
                    if(xPos > leftLimit) {
                        result_x = leftLimit;
                    }
                }

                break;
        }

        // If the viewport's upper edge would fall below topLimit, y is moved so that yPos plus
        // half the height equals topLimit. For example, height 2, topLimit 1 and yPos -0.5 give
        // result_y 0.
        float xleft = yPos + rootRenderer.getViewportHeight() / 2;
        if(xleft < topLimit)    result_y = topLimit - rootRenderer.getViewportHeight() / 2;

        float xright = yPos - rootRenderer.getViewportHeight() / 2;
        // Both checks test the original yPos, so when both apply, the bottom clamp overrides the
        // top one.
        if(xright > bottomLimit) result_y = bottomLimit + rootRenderer.getViewportHeight() / 2;

        callback.onResult(result_x, result_y);
    }
}
