package com.draratro.drbd.epubreader2.sview2.renderer;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

/**
 * One page transition of the fixed-layout reader (slide, spread, scroll ...), chosen by
 * IRootRenderer.selectRenderer. It draws on the GL thread and takes the gestures the root renderer
 * passes on, in fractions of the surface size.
 */
public interface ISv2Renderer {
    /** Colours (RGBA) of the debug overlay that marks tap areas and dog-ear areas. */
    float[] kTapAreaColor = {0.0f, 0.0f, 1.0f, 0.3f};
    float[] kDogEarAreaColor = {1.0f, 0.0f, 0.0f, 0.3f};

    /** Creates the GL objects if not done yet; called before each draw. */
    void initGLResources();

    void releaseGLResources();

    void draw();

    /** Asks for the page data to be taken again on the next frame. */
    void setUpdateDataFlag();

    void resetZoomAndScroll();

    float getViewportWidth();

    float getViewportHeight();

    float getScreenWidth();

    float getScreenHeight();

    int getContentDirection();

    int getPageTransitionDirection();

    float getScaleFactor();

    boolean isShownPage(ISv2PageData pageData);

    IEpubPageInfo makeEpubPageInfo(ISv2PageData pageData);

    /** Turns the page: IRootRenderer.kPositionForward or kPositionBackward. */
    void nextPosition(@IRootRenderer.Direction int direction);

    boolean onDown(float x, float y);

    boolean onTap(float x, float y, ISv2Area.ITapCallback callback);

    boolean onDoubleTap(float x, float y);

    boolean onScroll(float dx, float dy);

    boolean onScrollUp(float x, float y);

    boolean onFling(float x, float y, float vx, float vy);

    boolean onScaleBegin(float scale, float focusX, float focusY);

    boolean onScale(float scale, float focusX, float focusY);

    boolean onScaleEnd(float scale, float focusX, float focusY);
}
