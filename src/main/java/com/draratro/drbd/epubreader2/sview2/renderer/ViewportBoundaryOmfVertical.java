/*
 * Clamps a proposed viewport centre for the vertical layout and passes the result to the callback.
 * y is limited only on the first and last page, with an extra overscroll allowance past the bottom
 * on the last page. x is kept within the left and right limits using half the viewport width.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.Sv2WebtoonUniqueDataBridge;

/**
 * 縦レイアウト 境界制御クラス
 */
public class ViewportBoundaryOmfVertical implements IViewportBoundary {
    @Override
    public void boundaryCheck(@NonNull IRootRenderer rootRenderer, float[] pageBounds, int idxPageBounds, float modelWidth, float modelHeight, float posX, float posY, @NonNull IBoundaryCheckCallback callback) {
        float result_x = posX;
        float result_y = posY;

        // With a zero model size, the position is passed back unchanged.
        if(modelWidth == 0 || modelHeight == 0) {
            callback.onResult(result_x, result_y);
            return;
        }

        float leftLimit   = pageBounds[idxPageBounds];              // 左の限界
        float topLimit    = pageBounds[idxPageBounds + 1];      // 上の限界
        float rightLimit  = pageBounds[idxPageBounds + 2];      // 右の限界
        float bottomLimit = pageBounds[idxPageBounds + 3];    // 下の限界

        // Overscroll length from the shared webtoon data singleton, read on every check.
        float overscroll = Sv2WebtoonUniqueDataBridge.getInstance().getOverScrollLength();

        // ビューポート高さを基準にした座標系へ変換
        overscroll = overscroll / rootRenderer.getViewportHeight() * 2;

        // 先頭・最終ページでの縦方向の制限
        final ISv2PageData currentPageData = rootRenderer.getCurrentPageData();

        float centerViewport = modelHeight / 2;
        // First page: if the top edge would pass topLimit, y is set so that posY plus half the
        // model height equals topLimit.
        if(currentPageData != null && currentPageData.isFirstPage() && posY + centerViewport < topLimit) {
            result_y = topLimit - centerViewport;
        }

        // Last page: the view may go overscroll beyond bottomLimit before it is clamped.
        if(currentPageData != null && currentPageData.isLastPage() && posY - centerViewport > bottomLimit + overscroll) {
            result_y = bottomLimit + centerViewport + overscroll;
        }

        // Both x checks test the original posX, so when both apply, the right-limit clamp
        // overrides the left one.
        float yleft = posX - rootRenderer.getViewportWidth() / 2;
        if(yleft > leftLimit)    result_x = leftLimit + rootRenderer.getViewportWidth() / 2;

        float yright = posX + rootRenderer.getViewportWidth() / 2;
        if(yright < rightLimit)    result_x = rightLimit - rootRenderer.getViewportWidth() / 2;

        callback.onResult(result_x, result_y);
    }
}
