/*
 * Hosts the OpenGL page renderer in a GLSurfaceView and forwards gestures, zoom events, animation
 * and capture requests to it. setCurrentPageIndex gathers the previous, current and next page data
 * from the IEpubView2 given in initialize and hands all three to the renderer. Touch-down and
 * pinch start switch to continuous rendering. stopRendering returns to on-demand mode through a
 * callback registered with the renderer's callAfterNextRendering. When the application's zoom
 * debug flag is set, onDraw paints the pinch pivot and last touch point over the GL surface.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubView2;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.IPageRenderer;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.ZoomScaleFactor;

import logging.Logger;

public class EpubGLRendererView extends GLSurfaceView implements IPageRenderer, IPageRendererInfo {
    @NonNull
    private EpubGLRenderer mPageRenderer;
    @Nullable
    private IEpubView2 mEpubView;
    @Nullable
    private ReaderApplication mReaderApplication;

    private int mBookDirection;

    /**
     * Latest pinch state for the debug overlay; it is set on scale begin and scale and cleared on
     * scale end.
     */
    private ZoomScaleFactor mZoomScaleFactor = null;

    private Paint mPaint;

    public EpubGLRendererView(Context context) {
        this(context, null);
    }

    public EpubGLRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (context.getApplicationContext() instanceof ReaderApplication) {
            mReaderApplication = (ReaderApplication)context.getApplicationContext();
        }

        // Requests an OpenGL ES 2.0 context, which GLSurfaceView needs before setRenderer.
        setEGLContextClientVersion(2);

        mPageRenderer = new EpubGLRenderer(context, this);
        setRenderer(mPageRenderer);

        initDraw();
    }

    @Override
    public void initialize(IEpubView2 epubView, int bookDirection) {
        mBookDirection = bookDirection;

        mEpubView = epubView;
    }

    @Override
    public int getBookDirection() {
        return mBookDirection;
    }

    @Override
    public void applyZoomScaleFactor(ZoomScaleFactor factor, @Nullable IScaleLambda lambda) {
        mPageRenderer.applyZoomScaleFactor(factor, lambda);
    }

    @Override
    public void autoTurn(int direction) {
        mPageRenderer.autoTurn(direction);
    }

    @Override
    public void captureScreen(@Nullable final ICaptureScreenCallback callback) {
        // Adapts the caller's callback to the renderer's callback type and drops the result when
        // the caller passed null.
        mPageRenderer.captureScreen(this, new IEpubGLRenderer.ICaptureScreenCallback() {
            @Override
            public void onCompleted(boolean result, Bitmap bitmap) {
                if (callback!=null)
                    callback.onCompleted(result, bitmap);
            }
        });
    }

    @Override
    public void down(float x, float y) {
        // Switches to continuous frames before the press reaches the renderer, so the drag is
        // animated from its first move.
        startRendering();
        mPageRenderer.onDown(x,y);
    }

    @Override
    public void executeAnimation(final IAnimationListener listener) {
        mPageRenderer.executeAnimation(listener);
    }

    @Override
    public void fling(float velocityX, float velocityY, float x0, float y0, float x1, float y1) {
        mPageRenderer.onFling(velocityX, velocityY, x0, y0, x1, y1);
    }

    @Override
    public void forceUpdateTexture() {
        // Only asks for one more frame; nothing here rebuilds textures itself.
        requestRender();
    }

    @Override
    public boolean isEffective(float x0, float y0, float x1, float y1) {
        return mPageRenderer.isEffective(x0, y0, x1, y1);
    }

    @Override
    public boolean isReady() {
        return mPageRenderer.isReady();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDebugZoom()) {
            if (mZoomScaleFactor != null) {
                // The pivot is in normalized -1..1 coordinates, and (p+1)/2×size maps it to
                // pixels; e.g. pivot 0 on a 1080-pixel-wide view gives x=540, and -1 gives 0.
                float x = (mZoomScaleFactor.getPivotX() + 1) / 2.0f * getWidth();
                float y = (mZoomScaleFactor.getPivotY() + 1) / 2.0f * getHeight();

                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.parseColor("#8000FF00"));
                // Draws a 20-pixel square centred on the pivot, then a horizontal and a vertical
                // line through it.
                canvas.drawRect(x - 10, y - 10, x + 10, y + 10, mPaint);

                mPaint.setColor(Color.parseColor("#8000FF00"));
                canvas.drawLine(0, y, getWidth(), y, mPaint);
                canvas.drawLine(x, 0, x, getHeight(), mPaint);

                // The last touch point uses the same mapping and is marked with a red square.
                float x2 = (mZoomScaleFactor.getLastX() + 1) / 2.0f * getWidth();
                float y2 = (mZoomScaleFactor.getLastY() + 1) / 2.0f * getHeight();

                mPaint.setColor(Color.parseColor("#80FF0000"));
                canvas.drawRect(x2 - 10, y2 - 10, x2 + 10, y2 + 10, mPaint);
            }
        }
    }

    @Override
    public void onScale(final ZoomScaleFactor factor) {
        mPageRenderer.onScale(factor);

        mZoomScaleFactor = factor;

        // Redraws the overlay with the new pivot; the GL frame itself comes from continuous
        // rendering.
        invalidate();
    }

    @Override
    public void onScaleBegin(ZoomScaleFactor factor) {
        mPageRenderer.onScaleBegin(factor);

        startRendering();

        mZoomScaleFactor = factor;

        invalidate();
    }

    @Override
    public void onScaleEnd(final ZoomScaleFactor factor) {
        mPageRenderer.onScaleEnd(factor);

        // Continuous mode ends through the renderer's callAfterNextRendering callback, not
        // immediately.
        stopRendering();

        mZoomScaleFactor = null;

        invalidate();
    }

    @Override
    public void popAfterNextRendering(boolean bPopRendererView) {
        // Drops any zoom so the page is shown unscaled.
        mPageRenderer.applyZoomScaleFactor(null, null);

        // When popping, the switch back to on-demand mode is queued with the renderer first.
        // Continuous mode is set right after, so frames keep coming until that callback runs.
        if (bPopRendererView)
            stopRendering();

        startRendering();

        // Raises the view above its siblings, then redraws and asks the parent to lay out again so
        // the new order takes effect.
        bringToFront();
        invalidate();
        getParent().requestLayout();
    }

    @Override
    public void scroll(float velocityX, float velocityY, float x0, float y0) {
        mPageRenderer.onScroll(velocityX, velocityY, x0, y0);
    }

    @Override
    public void setCurrentPageIndex(int index, boolean bAnimation, int direction) {
        IPageData pageData;
        IPageData nextPageData;
        IPageData prevPageData;

        // Without an IEpubView2, as before initialize, all three pages are null.
        if (mEpubView != null) {
            pageData     = mEpubView.getPageData(index);
            // Neighbour indexes come from the epub view, so wrapping and bounds are its decision.
            nextPageData = mEpubView.getPageData(mEpubView.calcNextIndex(index));
            prevPageData = mEpubView.getPageData(mEpubView.calcPrevIndex(index));
        }
        else {
            pageData     = null;
            nextPageData = null;
            prevPageData = null;
        }

        mPageRenderer.setPageData(prevPageData, pageData, nextPageData, direction);
    }

    @Override
    public void startRendering() {
        Logger.log("startRendering()");

        Logger.log("set RENDERMODE_CONTINUOUSLY");
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void stopRendering() {
        Logger.log("stopRendering()");

        // The mode change is deferred to the renderer's callback rather than made now.
        mPageRenderer.callAfterNextRendering(new IEpubGLRenderer.IRenderingControl() {
            @Override
            public void onCompleted() {
                Logger.log("set RENDERMODE_WHEN_DIRTY");
                setRenderMode(RENDERMODE_WHEN_DIRTY);
            }
        });
    }

    private void initDraw() {
        // SurfaceView subclasses skip onDraw by default; this enables the debug overlay.
        setWillNotDraw(false);

        mPaint = new Paint();
        mPaint.setARGB(128, 255, 0, 0);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private boolean isDebugZoom() {
        if (mReaderApplication != null) {
            // 0x10: zoom debug overlay flag
            if ((mReaderApplication.getExtFlags() & ReaderApplication.kZoomMaker) != 0) {
                return true;
            }
        }

        return false;
    }
}
