/*
 * Contract for the root of the page renderer. It exposes scale, viewport and screen sizes, frame
 * timing, dog-ear resources and the shader programs. It also takes touch gestures and page-turn
 * requests, and selects among page transition effects. The draw-utils and magnify getters may
 * return null and must be checked. The four shader program getters are declared non-null.
 * Screenshots come back through IScreenShotCallback.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.Bitmap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;
import com.draratro.drbd.epubreader2.sview2.IMagnifyFeature;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.ISv2RenderingInfo;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import app.opengl.Texture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IRootRenderer extends ISv2RenderingInfo {
    /**
     * Transition effect codes: kUnknown is -1 and the real effects run from 0 to 5. The
     * PageTransitionEffect annotation has source retention, so only lint checks it, not the
     * runtime.
     */
    int kUnknown = -1;
    int kSlide = 0;
    int kPeel = 1;
    int kFlip = 2;
    int kFade = 3;
    int kOmfVertical = 4;
    int kOmfHorizontal = 5;

    @IntDef({kUnknown, kSlide, kPeel, kFlip, kFade, kOmfVertical, kOmfHorizontal})
    @Retention(RetentionPolicy.SOURCE)
    @interface PageTransitionEffect {
    }

    /**
     * Turn directions for nextPosition. As with the effect codes, the Direction annotation is
     * checked at lint time only.
     */
    int kPositionForward = 0;
    int kPositionBackward = 1;

    @IntDef({kPositionForward, kPositionBackward})
    @Retention(RetentionPolicy.SOURCE)
    @interface Direction {
    }

    float getScaleFactor();

    float[] getLinkColor();

    float getViewportWidth();

    float getViewportHeight();

    float getScreenWidth();

    float getScreenHeight();

    long getFrameTick();

    long getCurrentTick();

    float getAbsolutePositionInPercent();

    Texture getLeftDogEarTexture();

    Texture getRightDogEarTexture();

    IDogEarVBO getDogEarVBO();

    /**
     * Both of these getters are nullable, so guard each use.
     */
    @Nullable
    IDrawUtils drawUtils();

    @Nullable
    IMagnifyFeature getMagnifyFeature();

    @NonNull
    IDrawTapAreaProgram getDrawTapAreaProgram();

    @NonNull
    IDrawTextureProgram getDrawTextureProgram();

    @NonNull
    IDrawPageTextureProgram getDrawPageTextureProgram();

    @NonNull
    IDrawDogEarProgram getDrawDogEarProgram();

    void setUpdateDataFlag();

    void callAfterNextRendering(Runnable runnable);

    boolean onDown(float x, float y);

    boolean onTap(float x, float y, ISv2Area.ITapCallback callback);

    boolean onDoubleTap(float x, float y);

    boolean onFling(float vx, float vy, float vw, float vh);

    boolean onScaleBegin(float x, float y, float scale);

    void onScaleEnd(float x, float y, float scale);

    boolean onScroll(float dx, float dy);

    boolean onScrollUp(float v, float h);

    boolean onScale(float dx, float dy, float scale);

    boolean isReady();

    void nextPosition(@Direction int direction);

    int getPageTransitionEffect();

    void selectRenderer(int effect, int direction);

    @Override
    boolean checkAppFlags(int mask);

    void close();

    void resetZoomAndScroll();

    boolean isSpreadMode();

    void takeAScreenShot(IScreenShotCallback callback);

    boolean isShownPage(ISv2PageData data);
    IEpubPageInfo makeEpubPageInfo(ISv2PageData data);

    interface IScreenShotCallback {
        void onScreenShot(Bitmap bitmap);
    }
}
