/*
 * Package-private contract for an overlay that follows pinch zoom through scale callbacks and
 * through page-scale and viewport-offset setters. It also draws the tap areas for a package and
 * shows or hides the media controller views.
 */
package com.draratro.drbd.epubreader2;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;

import java.util.List;

interface IEpubOverlayUxView {

    interface IScaleLambda{
        void onCompleted(ZoomScaleFactor sf);
    }

    /**
     * The completion callback may be null.
     */
    void applyZoomScaleFactor(ZoomScaleFactor zsf, @Nullable IScaleLambda callback);
    void invalidate();
    void onScale(ZoomScaleFactor sf);
    void onScaleBegin(ZoomScaleFactor sf);
    void onScaleEnd(ZoomScaleFactor sf);
    void requestLayout();
    void resetAudioControlIndex();
    void setPageScaleFactor(float pageScaleFactor);
    void setPinchViewportOffset(float offsetX, float offsetY);
    /**
     * The package and the tap-area list are both nullable, so implementations must accept either
     * one being absent.
     */
    void setTapAreaList(@Nullable IEpubPackage epubPackage, int flip, @Nullable List<IEpubTapArea> tapAreaList);
    void showMediaControllerViews(boolean visible);

}
