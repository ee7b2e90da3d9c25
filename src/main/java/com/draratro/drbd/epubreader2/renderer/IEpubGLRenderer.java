/*
 * Contract between the reader view and its GL page renderer. It takes the front, back and current
 * page data with a direction, and receives scale, fling, scroll and down gestures. It also runs
 * page-turn animations, automatic turns and zoom changes, captures the screen through a callback,
 * and can notify a caller after the next rendering.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.IPageRenderer;
import com.draratro.drbd.epubreader2.ZoomScaleFactor;

interface IEpubGLRenderer {
    /**
     * Any of the three pages may be null; dir gives the page direction.
     */
    void setPageData(@Nullable IPageData front, @Nullable IPageData back, @Nullable IPageData curr, int dir);

    boolean isReady();

    void onScaleBegin(ZoomScaleFactor scaleFactor);
    void onScale(ZoomScaleFactor scaleFactor);
    void onScaleEnd(ZoomScaleFactor scaleFactor);

    void onFling(float x, float y, float x_vector, float y_vector, float veloX, float veloY);
    void onScroll(float x0, float y0, float x, float y);
    void onDown(float x, float y);

    void executeAnimation(IPageRenderer.IAnimationListener listener);

    void applyZoomScaleFactor(@Nullable ZoomScaleFactor zoomScaleFactor, @Nullable IPageRenderer.IScaleLambda op);
    void autoTurn(int dir);
    boolean isEffective(float x0, float y0, float x1, float y1);

    interface ICaptureScreenCallback{
        void onCompleted(boolean bResult, Bitmap bmp);
    }
    void captureScreen(@NonNull GLSurfaceView view, @Nullable ICaptureScreenCallback callback);

    interface IRenderingControl{
        void onCompleted();
    }
    void callAfterNextRendering(@Nullable IRenderingControl p);
}
