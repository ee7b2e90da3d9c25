/*
 * Drives an OpenGL ES 2.0 page view for an EPUB reader. The class is the GLSurfaceView renderer
 * and also the root object that page renderers call back into. onSurfaceCreated builds the
 * horizontal, vertical and webtoon renderers, one single-page renderer and one spread renderer
 * shared by all transition effects, plus shader programs and dog-ear textures; onSurfaceChanged
 * records the surface size and sizes the dog-ear geometry. Each onDrawFrame lets the active
 * renderer draw, then the magnifier, screenshot step, optional grid and queued callbacks; with no
 * active renderer it calls selectRenderer, which chooses one from the transition effect, spread
 * option, surface orientation and webtoon state. Touch input is scaled to fractions of the
 * surface, and most page-state calls and settings go to the ISv2RenderingInfo given at
 * construction, with fixed defaults when it is absent.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.media.EpubCfi;
import app.opengl.GlTexture;
import app.opengl.Texture;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubSetting;
import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.R;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.sview2.BitmapPool;
import com.draratro.drbd.epubreader2.sview2.DogEarVBO;
import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;
import com.draratro.drbd.epubreader2.sview2.IMagnifyFeature;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.ISv2RenderingInfo;
import com.draratro.drbd.epubreader2.sview2.MagnifyFeature;
import com.draratro.drbd.epubreader2.sview2.Sv2WebtoonUniqueDataBridge;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import logging.Logger;

/**
 * Serves two roles: GLSurfaceView calls the Renderer callbacks on its GL thread, and the
 * ISv2Renderer instances it owns call the IRootRenderer methods to reach settings, page data,
 * shader programs and frame timing.
 */
public class Sv2RootRenderer implements GLSurfaceView.Renderer, IRootRenderer {

    /**
     * Private; instances come from newInstance. Nothing GL-related is created here, because no GL
     * context exists until onSurfaceCreated runs.
     */
    private Sv2RootRenderer(@NonNull Context context, @NonNull ISv2RenderingInfo rendererInfo) {

        // When the rendering info object is itself the GLSurfaceView, GL error checking and
        // per-call GL logging are switched on for that view.
        if (rendererInfo instanceof GLSurfaceView) {
            ((GLSurfaceView)rendererInfo).setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
	    }

	    // Only the application context is kept, and it is what the renderers and shader programs
	    // later receive.
	    mAppContext = context.getApplicationContext();

	    mRI = rendererInfo;
        // mApplication stays null for any other application class, so the link color, the
        // magnifier and the max-texture-size report all depend on this check.
        if (mAppContext.getApplicationContext() instanceof ReaderApplication) {
            mApplication = (IReaderApplication)mAppContext.getApplicationContext();
        }

        // An effect of -1 means no renderer is selected yet. The first onDrawFrame passes this
        // value to selectRenderer, which leaves mRenderer null unless webtoon mode is enabled.
        mPageTransitionEffect = -1;
        mSpreadOption = 0;

        // Built before any surface exists; it only does work when onDrawFrame calls process, once
        // a renderer is active.
        screenShotFeature = ScreenShotFeature.newInstance(context, this);

        final float density = context.getResources().getDisplayMetrics().density;
        // 48 density-independent pixels converted to physical pixels. At density 3.0 this gives
        // 144 px, the lower bound for the dog-ear size set in onSurfaceChanged.
        minimumDogEarSize = 48.f * density;
    }

    public static Sv2RootRenderer newInstance(Context context, ISv2RenderingInfo rendererInfo) {
        return new Sv2RootRenderer(context, rendererInfo);
    }

    /**
     * Queues a task to run on the GL thread after the next frame is drawn, then requests that
     * frame. Tasks run in the order they were added, and only on frames where a renderer is
     * active. Nothing is queued when mRI is null.
     */
    @Override
    public void callAfterNextRendering(Runnable callable) {

        if (mRI == null) {
            return;
        }
        mPostEventList.add(callable);
        mRI.requestRender(); // the posted events run at the end of the next onDrawFrame()
    }

    @Override
    public boolean checkAppFlags(int flags) {
        return mRI != null ? mRI.checkAppFlags(flags) : false;
    }

    /**
     * Closes the screenshot feature, releases every renderer's GL resources and empties the shared
     * BitmapPool singleton, so other users of that pool lose its bitmaps too.
     */
    @Override
    public void close() {
        if (screenShotFeature != null) {
            screenShotFeature.close();
        }

        releaseGLResources();
        BitmapPool.getInstance().clear();
    }

    @Override
    public void currentPageUpdated() {
        if (mRI != null) {
            mRI.currentPageUpdated();
        }
    }

    @Override
    public void forceShift(int shift) {
        if (mRI != null) {
            mRI.forceShift(shift);
        }
    }

    /**
     * Only the webtoon renderer reports a scroll position. Every other renderer, or no renderer,
     * yields 0.
     */
    @Override
    public float getAbsolutePositionInPercent() {
        if (mRenderer instanceof Sv2WebtoonRenderer) {
            return ((Sv2WebtoonRenderer)mRenderer).getAbsolutePositionInPercent();
        }
        return 0;
    }

    @Override
    public int getContentDirection() {
        return mRI != null ? mRI.getContentDirection() : -1;
    }

    @Override
    public ISv2PageData getCurrentPageData() {
        return mRI != null ? mRI.getCurrentPageData() : null;
    }

    @Override
    public ISpreadPage getCurrentSpreadPage() {
        return mRI != null ? mRI.getCurrentSpreadPage() : null;
    }

    @Override
    public long getCurrentTick() {
        return Tick.getTick();
    }

    /**
     * Each getter below returns a fixed fallback when mRI is null. The fallback numbers appear
     * only here.
     */
    @Override
    public int getDisplayOrientation() {
       return mRI != null ? mRI.getDisplayOrientation() : 2;
    }

    @Override
    public float getDistanceForVolumeKey() {
        return mRI != null ? mRI.getDistanceForVolumeKey() : 0.67f;
    }

    @Override
    public long getDurationPerPage() {
        return mRI != null ? mRI.getDurationPerPage() : 500;
    }

    @Override
    public IEpubSetting getEpubSetting() {
        return mRI != null ? mRI.getEpubSetting() : null;
    }

    @Override
    public long getFrameTick() {
        return Tick.getCurrentTick();
    }

    @Override
    public Texture getLeftDogEarTexture() {
        return mLeftDogEarTexture;
    }

    /**
     * Falls back to all-zero RGBA, fully transparent black, when the application is not a
     * ReaderApplication.
     */
    @Override
    public float[] getLinkColor() {
        float linkColor[] = new float[]{0f, 0f, 0f, 0f};
        if (mApplication != null) {
            linkColor = mApplication.getLinkColor();
        }
        return linkColor;
    }

    @Override
    public long getMaxDuration() {
        return mRI != null ? mRI.getMaxDuration() : 1000;
    }

    @Override
    public float getMaxScrollDistance() {
        return mRI != null ? mRI.getMaxScrollDistance() : 2.5f;
    }

    @Override
    public long getMinDuration() {
        return mRI != null ? mRI.getMinDuration() : 500;
    }

    @Override
    public float getOverScrollLength() {
        return mRI != null ? mRI.getOverScrollLength() : 0.0f;
    }

    @Override
    public Texture getRightDogEarTexture() {
        return mRightDogEarTexture;
    }

    @Override
    public float getScaleFactor() {
        return mRenderer != null ? mRenderer.getScaleFactor() : 1f;
    }

    @Override
    public String getStartCfi() {
        return mRI != null ? mRI.getStartCfi() : null;
    }

    @Override
    public float getVelocityAdjust() {
        return mRI != null ? mRI.getVelocityAdjust() : 0.5f;
    }

    @Override
    public boolean isShownPage(ISv2PageData pageData) {
        return mRenderer != null ? mRenderer.isShownPage(pageData) : false;
    }

    /**
     * Checks the interfaces the active renderer implements. All four spread fields hold the same
     * Sv2SpreadRenderer instance, so this is true whenever that instance is active, provided it
     * implements one of these interfaces.
     */
    @Override
    public boolean isSpreadMode() {
        return mRenderer instanceof ISv2SpreadPeelRenderer || mRenderer instanceof ISv2SpreadSlideRenderer || mRenderer instanceof ISv2SpreadRenderer;
    }

    /**
     * Without an active renderer a DefaultEpubPageInfo is built from the page data alone, with a
     * placeholder viewport.
     */
    @Override
    public IEpubPageInfo makeEpubPageInfo(ISv2PageData data) {
        return mRenderer != null ? mRenderer.makeEpubPageInfo(data) : new DefaultEpubPageInfo(data);
    }

    /**
     * Normalizes the position: 0 passes through and any other value, negative included, becomes 1.
     */
    @Override
    public void nextPosition(int pos) {
        if (mRenderer != null) {
            if (pos == 0) {
                mRenderer.nextPosition(0);
            } else {
                mRenderer.nextPosition(1);
            }
        }
    }

    /**
     * Pixel coordinates are divided by the surface size before being passed on. A tap at (540,
     * 960) on a 1080x1920 surface arrives as (0.5, 0.5).
     */
    @Override
    public boolean onDoubleTap(float x, float y) {
        return mRenderer != null ? mRenderer.onDoubleTap(x /(float)surfaceWidth, y /(float)surfaceHeight) : false;
    }

    @Override
    public boolean onDown(float x, float y) {
        return mRenderer != null ? mRenderer.onDown(x / (float)surfaceWidth, y / (float)surfaceHeight) : false;
    }

    /**
     * Runs once per frame on the GL thread. The order is clear, tick update, viewport, page
     * drawing, magnifier, screenshot, grid and then queued tasks, so each later step works on what
     * the earlier ones drew.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        if (mRI == null) {
            return;
        }

        // Standard alpha blending for the page layers. The grid step below changes the blend
        // function, so it has to be set again at the start of every frame.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // app flag 1024 shows the debug grid
        if (mRI.checkAppFlags(ReaderApplication.kDrawScreenMarker)) {
            // The clear color tints the background differently while the screen-marker flag is
            // set, so marker mode is visible even where no page covers the surface.
            GLES20.glClearColor(0f, 0.53333f, 0.53333f, 1.0f);
        } else {
            GLES20.glClearColor(0.53333f, 0.53333f, 0.53333f, 1.0f);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Updates the shared frame tick before any renderer draws, so everything in this frame
        // reads the same time through getFrameTick.
        Tick.updateCurrentTick();

        // Reset every frame in case a renderer or feature changed the viewport in the previous
        // frame.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        if (mRenderer != null) {
            // Called every frame before draw, so the renderer can create its GL objects lazily on
            // the GL thread after the surface is (re)created.
            mRenderer.initGLResources();
            mRenderer.draw();

            if (magnifyFeature != null) {
                // The magnifier is drawn over the finished page at full surface size.
                magnifyFeature.draw(surfaceWidth, surfaceHeight);
            }

            if (screenShotFeature != null) {
                // Gets the frame after the page and magnifier have been drawn. takeAScreenShot
                // requests a frame so that this step runs.
                screenShotFeature.process(surfaceWidth, surfaceHeight);
            }

            if (mRI.checkAppFlags(ReaderApplication.kDrawScreenMarker) && mDrawGridProgram != null) {
                GLES20.glEnable(GLES20.GL_BLEND);
                // The grid uses ONE and ONE_MINUS_SRC_ALPHA blending instead of the SRC_ALPHA
                // blending used for pages.
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                mDrawGridProgram.draw();
            }

            // Removes from the front until the list is empty, so tasks run first-in first-out. A
            // task that queues another task has it run in this same loop.
            while (!mPostEventList.isEmpty()) {
                Runnable callable = mPostEventList.remove(0);
                callable.run();
            }

        } else {
            // to create renderer
            selectRenderer(mPageTransitionEffect, mSpreadOption);
            // Requests another frame so the renderer just chosen draws right away. If nothing was
            // chosen (effect still -1, webtoon off), every frame repeats this selection and
            // requests another one.
            mRI.requestRender();
        }

        // Frame syncing through Tick is skipped while webtoon mode is enabled.
        if (!Sv2WebtoonUniqueDataBridge.getInstance().isWebtoonEnabled()) {
            Tick.syncFrame();
        }
    }

    /**
     * Both the position and the velocity are scaled per axis. A horizontal fling of 2160 px/s on a
     * 1080-wide surface arrives as 2.0 surface widths per second.
     */
    @Override
    public boolean onFling(float x, float y, float vx, float vy) {
        return mRenderer != null ? mRenderer.onFling(x/surfaceWidth, y/surfaceHeight, vx/surfaceWidth, vy/surfaceHeight) : false;
    }

    @Override
    public void onPageChanged() {
        if (mRI != null) {
            mRI.onPageChanged();
        }
    }

    @Override
    public void onPageTurnCompleted(int pos) {
        if (mRI != null) {
            mRI.onPageTurnCompleted(pos);
        }
    }

    /**
     * Only the focus point is scaled. The span is passed on in pixels.
     */
    @Override
    public boolean onScale(float span, float focusX, float focusY) {
        return mRenderer != null ? mRenderer.onScale(span, focusX / (float)surfaceWidth, focusY / (float)surfaceHeight) : false;
    }

    @Override
    public boolean onScaleBegin(float span, float focusX, float focusY) {
        return mRenderer != null ? mRenderer.onScaleBegin(span, focusX / (float)surfaceWidth, focusY / (float)surfaceHeight) : false;
    }

    @Override
    public void onScaleEnd(float span, float focusX, float focusY) {
        if (mRenderer != null) {
            mRenderer.onScaleEnd(span, focusX / (float)surfaceWidth, focusY / (float)surfaceHeight);
        }
    }

    @Override
    public boolean onScroll(float dx, float dy) {
        return mRenderer != null ? mRenderer.onScroll(dx/surfaceWidth, dy/surfaceHeight) : false;
    }

    @Override
    public boolean onScrollUp(float x, float y) {
        return mRenderer != null ? mRenderer.onScrollUp(x / surfaceWidth, y / surfaceHeight) : false;
    }

    /**
     * Runs after onSurfaceCreated and on every resize or rotation. The stored width and height
     * control later touch scaling, renderer choice and dog-ear size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        if (mRI == null) {
            return;
        }

        Logger.log("onSurfaceChanged(%d,%d) - bgn", width, height);

        surfaceWidth = width;
        surfaceHeight = height;

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        // dog-ear size: 8% of the shorter side, at least minimumDogEarSize
        int shortSideSize = (surfaceWidth > surfaceHeight) ? surfaceHeight : surfaceWidth;
        // For a 1080x1920 surface at density 3.0, 1080 * 0.08 = 86.4 px is below the 144 px
        // minimum, so 144 px is used.
        float sizePixel = shortSideSize * 0.08f;
        if (sizePixel < minimumDogEarSize) {
            sizePixel = minimumDogEarSize;
        }
        // The size is converted to clip-space units, where the viewport spans 2 units (see
        // viewportWidth). In the example, 288 / 1080 ≈ 0.267 for x and 288 / 1920 = 0.15 for y, so
        // the dog-ear stays square in pixels.
        float sizeForX = sizePixel * 2 / (float) surfaceWidth;
        float sizeForY = sizePixel * 2 / (float) surfaceHeight;

        // A new VBO object is made on every surface change, replacing the previous one.
        mDogEarVBO = DogEarVBO.newInstance();
        mDogEarVBO.setSize(sizeForX, sizeForY);

        // Tells the rendering info object the new size after the local state is updated.
        mRI.onSurfaceUpdated(width, height);
        Logger.log("onSurfaceChanged - end");
    }

    /**
     * Runs whenever a new GL context is created, for example when the view starts or resumes.
     * Every GL object from an earlier context is treated as lost and is rebuilt here.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        Logger.log("onSurfaceCreated - begin");

        if (mRI == null) {
            return;
        }

        ISv2PageData pageData = mRI.getCurrentPageData();

        // The current page and its immediate neighbors are cleaned up so that they rebuild their
        // GL resources in the new context. Only these three pages are reached.
        if (pageData != null) {
            // force to clear resources
            pageData.cleanup();
            if (pageData.nextPageData() != null) {
                pageData.nextPageData().cleanup();
            }
            if (pageData.prevPageData() != null) {
                pageData.prevPageData().cleanup();
            }
        }

        // Reports GL_MAX_TEXTURE_SIZE to the application. It stays -1 if the query writes nothing.
        if (mApplication instanceof ReaderApplication) {
            int maxTextureSizeInt[] = new int[]{-1};
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSizeInt, 0);
            ((ReaderApplication)mApplication).setMaxTextureSize(maxTextureSizeInt[0]);
        }

        // Releases the GL resources held by the previous renderer set before the renderers are
        // replaced.
        releaseGLResources();

        mOmfHorizontalRenderer = Sv2OmfHorizontalRenderer.newInstance(mAppContext, this);
        mOmfVerticalRenderer = Sv2OmfVerticalRenderer.newInstance(mAppContext, this);
        mWebtoonRenderer = Sv2WebtoonRenderer.newInstance(mAppContext, this);

        // Peel, fade, flip and slide all share one Sv2SlideRenderer instance, so
        // releaseGLResources only needs to go through mSv2SlideRenderer for all of them.
        mSv2PeelRenderer = mSv2FadeRenderer = mSv2FlipRenderer = mSv2SlideRenderer = Sv2SlideRenderer.newInstance(mAppContext, this);
        // Likewise, all four spread fields point to one Sv2SpreadRenderer instance.
        mSv2SpreadPeelRenderer = mSv2SpreadFadeRenderer = mSv2SpreadFlipRenderer = mSv2SpreadSlideRenderer = Sv2SpreadRenderer.newInstance(mAppContext, this);

        mDrawPageTextureProgram = DrawPageTextureProgram.newInstance(mAppContext);
        mDrawDogEarProgram = DrawDogEarProgram.newInstance(mAppContext);
        mDrawTapAreaProgram = DrawTapAreaProgram.newInstance(mAppContext);
        mDrawGridProgram = DrawGridProgram.newInstance(mAppContext);
        mDrawTextureProgram = DrawTextureProgram.newInstance(mAppContext);
        mDrawUtils = DrawUtils.newInstance(mAppContext);

        if (mApplication != null) {
            magnifyFeature = MagnifyFeature.newInstance(mAppContext, mApplication.getMagnifySetting());
        }

        // Clears the active renderer so the next onDrawFrame picks again from the stored effect
        // and spread option, this time from the new instances.
        mRenderer = null;

        // Two texture names are generated here for the left and right bookmark dog-ears.
        int bookmarkTextures[] = new int[] {-1, -1};
        GLES20.glGenTextures(2, bookmarkTextures, 0);

        Bitmap bitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.bookmark_dogear_left);
        mLeftDogEarTexture = GlTexture.createWithBitmap(bookmarkTextures[0], bitmap);
        // The bitmap is recycled right after createWithBitmap, so that call must be finished with
        // the pixels by the time it returns.
        bitmap.recycle();

        bitmap = BitmapFactory.decodeResource(mAppContext.getResources(), R.drawable.bookmark_dogear_right);

        mRightDogEarTexture = GlTexture.createWithBitmap(bookmarkTextures[1], bitmap);
        bitmap.recycle();

        Logger.log("onSurfaceCreated - end");
        // Set only after every program, renderer and texture above exists. isReady reports this
        // flag.
        bSurfaceInitialized = true;
    }

    @Override
    public void onSurfaceUpdated(int width, int height) {
        if (mRI != null) {
            mRI.onSurfaceUpdated(width, height);
        }
    }

    /**
     * Unlike the other gesture handlers, the tap is passed on in pixel coordinates.
     */
    @Override
    public boolean onTap(float x, float y, ISv2Area.ITapCallback tc) {
        return mRenderer != null ? mRenderer.onTap(x, y, tc) : false;
    }

    @Override
    public void queueEvent(Runnable r) {
        if (mRI != null) {
            mRI.queueEvent(r);
        }
    }

    /**
     * Calls releaseGLResources on each renderer instance that exists. Because the effect fields
     * share instances, this covers all eleven fields.
     */
    public void releaseGLResources() {

        if (mOmfHorizontalRenderer != null) {
            mOmfHorizontalRenderer.releaseGLResources();
        }

        if (mOmfVerticalRenderer != null) {
            mOmfVerticalRenderer.releaseGLResources();
        }

        if (mWebtoonRenderer != null) {
            mWebtoonRenderer.releaseGLResources();
        }

        if (mSv2SlideRenderer != null) {
            mSv2SlideRenderer.releaseGLResources();
        }

        if (mSv2SpreadSlideRenderer != null) {
            mSv2SpreadSlideRenderer.releaseGLResources();
        }
    }

    @Override
    public void requestRender() {
        if (mRI != null) {
            mRI.requestRender();
        }
    }

    @Override
    public void resetZoomAndScroll() {
        if (mRenderer != null) {
            mRenderer.resetZoomAndScroll();
        }
    }

    /**
     * Only acts in webtoon mode: it stores the current start CFI as the jump target, then asks the
     * webtoon renderer to show the top of the current page.
     */
    public void resumeDrawPosition() {
        if (mRenderer instanceof Sv2WebtoonRenderer) {
            Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
            bridge.setCfiStringForJump(getStartCfi());
            ((Sv2WebtoonRenderer)mRenderer).showCurrentPageTop();
        }
    }

    /**
     * Stores the option, then picks mRenderer. Webtoon mode takes priority over the requested
     * effect. Renderers are created in onSurfaceCreated, so before that every choice here is null.
     */
    @Override
    public void selectRenderer(int transitionEffect, int option) {

        // Saved even when webtoon mode decides the renderer, so a later selection from onDrawFrame
        // uses the latest option.
        mSpreadOption = option;

        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        // Webtoon mode applies only once the webtoon renderer exists. Otherwise the effect-based
        // choice below runs.
        if (bridge.isWebtoonEnabled() && mWebtoonRenderer != null) {

            mRenderer = mWebtoonRenderer;

            if (mRenderer instanceof Sv2WebtoonRenderer) {
                // The stored effect becomes 4, and the start CFI is handed to the bridge as the
                // position to jump to.
                mPageTransitionEffect = 4;
                bridge.setCfiStringForJump(getStartCfi());
            }

        } else {
            // For effects 0 to 3 the spread option chooses between the spread renderer and the
            // single-page renderer. Spread option values other than 0 to 4 leave mRenderer
            // unchanged.
            switch (transitionEffect) {
                case 0: // slide
                    switch (mSpreadOption) {
                        // Option 3 always uses spread pages and option 4 always uses single pages.
                        case 3:
                            mRenderer = mSv2SpreadSlideRenderer;
                            break;
                        case 4:
                            mRenderer = mSv2SlideRenderer;
                            break;
                        // Options 0 and 1 use spread pages in landscape. For example, effect 0
                        // with option 1 on a 1920x1080 surface selects the spread renderer. A
                        // square surface gets single pages.
                        case 0:
                        case 1:
                            if (surfaceWidth > surfaceHeight) {
                                mRenderer = mSv2SpreadSlideRenderer;
                            } else {
                                mRenderer = mSv2SlideRenderer;
                            }
                            break;
                        // Option 2 is the reverse and uses spread pages only in portrait.
                        case 2:
                            if (surfaceHeight > surfaceWidth) {
                                mRenderer = mSv2SpreadSlideRenderer;
                            } else {
                                mRenderer = mSv2SlideRenderer;
                            }
                            break;
                    }
                    break;
                case 1: // peel
                    switch (mSpreadOption) {
                        case 3:
                            mRenderer = mSv2SpreadPeelRenderer;
                            break;
                        case 4:
                            mRenderer = mSv2PeelRenderer;
                            break;
                        case 0:
                        case 1:
                            if (surfaceWidth > surfaceHeight) {
                                mRenderer = mSv2SpreadPeelRenderer;
                            } else {
                                mRenderer = mSv2PeelRenderer;
                            }
                            break;
                        case 2:
                            if (surfaceHeight > surfaceWidth) {
                                mRenderer = mSv2SpreadPeelRenderer;
                            } else {
                                mRenderer = mSv2PeelRenderer;
                            }
                            break;
                    }
                    break;
                case 2: // flip
                    switch (mSpreadOption) {
                        case 3:
                            mRenderer = mSv2SpreadFlipRenderer;
                            break;
                        case 4:
                            mRenderer = mSv2FlipRenderer;
                            break;
                        case 0:
                        case 1:
                            if (surfaceWidth > surfaceHeight) {
                                mRenderer = mSv2SpreadFlipRenderer;
                            } else {
                                mRenderer = mSv2FlipRenderer;
                            }
                            break;
                        case 2:
                            if (surfaceHeight > surfaceWidth) {
                                mRenderer = mSv2SpreadFlipRenderer;
                            } else {
                                mRenderer = mSv2FlipRenderer;
                            }
                            break;
                    }
                    break;
                case 3: // fade
                    switch (mSpreadOption) {
                        case 3:
                            mRenderer = mSv2SpreadFadeRenderer;
                            break;
                        case 4:
                            mRenderer = mSv2FadeRenderer;
                            break;
                        case 0:
                        case 1:
                            if (surfaceWidth > surfaceHeight) {
                                mRenderer = mSv2SpreadFadeRenderer;
                            } else {
                                mRenderer = mSv2FadeRenderer;
                            }
                            break;
                        case 2:
                            if (surfaceHeight > surfaceWidth) {
                                mRenderer = mSv2SpreadFadeRenderer;
                            } else {
                                mRenderer = mSv2FadeRenderer;
                            }
                            break;
                    }
                    break;
                // Effects 4 and 5 ignore the spread option.
                case 4: // vertical scroll
                    mRenderer = mOmfVerticalRenderer;
                    break;
                // In landscape, horizontal scroll also uses the vertical renderer.
                case 5: // horizontal scroll
                    if (surfaceWidth > surfaceHeight) {
                        mRenderer = mOmfVerticalRenderer;
                    } else {
                        mRenderer = mOmfHorizontalRenderer;
                    }
                    break;
                // -1 clears the renderer. onDrawFrame then keeps requesting frames without drawing
                // a page.
                case -1:
                    mRenderer = null;
                    break;
                // An unknown effect keeps the current renderer but is still stored as the effect
                // below.
                default:
                    break;
            }

            mPageTransitionEffect = transitionEffect;
        }

        // Marks the chosen renderer's data as needing an update. It is not reset anywhere else in
        // this class.
        if (mRenderer != null) {
            mRenderer.setUpdateDataFlag();
        }

        Logger.log("selectRenderer(%d, spread:%d) %s", transitionEffect, option, mRenderer != null ? mRenderer.toString() : "unknown");
    }

    @Override
    public void setCurrentPageData(ISv2PageData pageData, boolean force) {
        if (mRI != null) {
            mRI.setCurrentPageData(pageData, force);
        }
    }

    /**
     * Besides forwarding to mRI, sets the webtoon jump target when the webtoon renderer is active.
     */
    @Override
    public void setStartCfi(String cfi) {
        if (mRI != null) {
            mRI.setStartCfi(cfi);
        }

        if (mRenderer != null) {
            if (mRenderer instanceof Sv2WebtoonRenderer) {
                Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
                bridge.setCfiStringForJump(cfi);
            }
        }
    }

    @Override
    public void setUpdateDataFlag() {
        if (mRenderer != null) {
            mRenderer.setUpdateDataFlag();
        }
    }

    @Override
    public void shift(int direction, @Nullable ISv2RenderingInfo.IShiftCallback callback) {
        if (mRI != null) {
            mRI.shift(direction, callback);
        }
    }

    @Override
    public void shiftSpreadPage(int shift, @Nullable ISv2RenderingInfo.IShiftCallback callback) {
        if (mRI != null) {
            mRI.shiftSpreadPage(shift, callback);
        }
    }

    /**
     * Hands the wrapped callback to the screenshot feature and then requests a frame, because the
     * capture happens in onDrawFrame. Nothing happens if mRI or the feature is null.
     */
    @Override
    public void takeAScreenShot(final IRootRenderer.IScreenShotCallback callback) {

        if (mRI == null) {
            return;
        }

        if (screenShotFeature != null) {
            screenShotFeature.takeAScreenShot(new IScreenShotFeature.IScreenShotCallback() {
                @Override
                public void onScreenShot(Bitmap bitmap) {
                    // A null caller callback is allowed and simply drops the bitmap.
                    Logger.log("takeAScreenShot - callback");
                    if (callback != null) {
                        callback.onScreenShot(bitmap);
                    }
                }
            });

            mRI.requestRender();
        }
    }

    @Override
    public void setCurrentPageData(int pageIndex, boolean force) {
        if (mRI != null) {
            mRI.setCurrentPageData(pageIndex, force);
        }
    }

    @Override
    @Nullable
    public IDrawUtils drawUtils() {
        return mDrawUtils;
    }

    @Override
    public IDogEarVBO getDogEarVBO() {
        return mDogEarVBO;
    }

    @Override
    @NonNull
    public IDrawDogEarProgram getDrawDogEarProgram() {
        return mDrawDogEarProgram;
    }

    @Override
    @NonNull
    public IDrawPageTextureProgram getDrawPageTextureProgram() {
        return mDrawPageTextureProgram;
    }

    @Override
    @NonNull
    public IDrawTapAreaProgram getDrawTapAreaProgram() {
        return mDrawTapAreaProgram;
    }

    @Override
    @NonNull
    public IDrawTextureProgram getDrawTextureProgram() {
        return mDrawTextureProgram;
    }

    @Override
    @Nullable
    public IMagnifyFeature getMagnifyFeature() {
        return magnifyFeature;
    }

    @Override
    public int getPageTransitionEffect() {
        return mPageTransitionEffect;
    }

    /**
     * Returns the pixel size of the surface as a float. It stays 0 until onSurfaceChanged runs.
     */
    @Override
    public float getScreenHeight() {
        return surfaceHeight;
    }

    @Override
    public float getScreenWidth() {
        return surfaceWidth;
    }

    /**
     * The viewport size is fixed at 2x2, the span of GL clip space from -1 to 1.
     */
    @Override
    public float getViewportHeight() {
        return viewportHeight;
    }

    @Override
    public float getViewportWidth() {
        return viewportWidth;
    }

    /**
     * True from the end of the first onSurfaceCreated onward.
     */
    @Override
    public boolean isReady() {
        return bSurfaceInitialized;
    }

    /**
     * Page info used when no renderer is active. It is an inner class, so each instance keeps a
     * reference to this root renderer.
     */
    public class DefaultEpubPageInfo extends SimpleEpubPageInfo {

        private int mBookmarkPosition;
        private IEpubViewport mViewport;

        public DefaultEpubPageInfo(@NonNull ISv2PageData pageData) {
            super(pageData);

            // Every handled spread value fills in the lower-page CFI and page number. Only the
            // bookmark side differs between them.
            switch (pageData.getSpread()) {
                case 1:
                    // Spread 1 always marks side 1, and spread 2 below always marks side 2.
                    if (pageData.isBookmarked()) {
                        mBookmarkPosition = 1;
                        mLowerPageHasBookMark = true;
                    }
                    mLowerCfi = EpubCfi.toCfi(pageData.getCfiStep());
                    mLowerPageNum = pageData.getPageNumber();
                    break;
                case 2:
                    if (pageData.isBookmarked()) {
                        mBookmarkPosition = 2;
                        mLowerPageHasBookMark = true;
                    }
                    mLowerCfi = EpubCfi.toCfi(pageData.getCfiStep());
                    mLowerPageNum = pageData.getPageNumber();
                    break;
                case 0:
                case 3:
                case 4:
                    if (pageData.isBookmarked()) {
                        // For spreads 0, 3 and 4 the side follows the page direction: direction 0
                        // gives 2, any other direction gives 1.
                        mBookmarkPosition = (pageData.getPageDirection() == 0) ? 2 : 1;
                        mLowerPageHasBookMark = true;
                    }
                    mLowerCfi = EpubCfi.toCfi(pageData.getCfiStep());
                    mLowerPageNum = pageData.getPageNumber();
                    break;
                // Any other spread value sets nothing here, so the bookmark position stays 0.
                default:
                    break;

            }

            // dummy viewport
            mViewport = new IEpubViewport() {
                @Override
                public RectF getCenterViewport() {
                    return new RectF();
                }

                @Override
                public ViewportType getViewportType() {
                    // The placeholder reports a single viewport with an empty center rectangle,
                    // and null for the left and right viewports.
                    return IEpubViewport.ViewportType.Single;
                }

                @Override
                public RectF getLeftViewport() {
                    return null;
                }

                @Override
                public RectF getRightViewport() {
                    return null;
                }
            };
        }

        @Override
        public int getBookmarkPosition() {
            return mBookmarkPosition;
        }

        @Override
        public String getTocUrl() {
            return null;
        }

        @Override
        public IEpubViewport getViewport() {
            return mViewport;
        }

    }

	/**
	 * Set once the GL objects are built in onSurfaceCreated.
	 */
	private boolean bSurfaceInitialized = false;
    /**
     * Lower bound for the dog-ear size in pixels, fixed at construction from the display density.
     */
    private final float minimumDogEarSize;
    @Nullable private IDrawGridProgram mDrawGridProgram;
    private IDrawDogEarProgram mDrawDogEarProgram;
    private IDrawTextureProgram mDrawTextureProgram;
    private IDrawPageTextureProgram mDrawPageTextureProgram;
    @Nullable private IDrawUtils mDrawUtils;

    private static final boolean PAUSE_RESUME_DEBUG = true;

    /**
     * Both dog-ear textures are rebuilt on every onSurfaceCreated and are null before the first
     * one.
     */
    @Nullable private Texture mLeftDogEarTexture; // left bookmark
    @Nullable private Texture mRightDogEarTexture; // right bookmark
    private IDrawTapAreaProgram mDrawTapAreaProgram;
    @Nullable private IDogEarVBO mDogEarVBO;

    /**
     * Surface size in pixels, written only by onSurfaceChanged. It is used to scale touch input
     * and to choose between spread and single-page layouts.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Constant viewport size in clip-space units, as used by the dog-ear size calculation.
     */
    private static final float viewportWidth = 2.f;
    private static final float viewportHeight = 2.f;

    @Nullable private IMagnifyFeature magnifyFeature;

    /**
     * The renderer that draws and receives input. It is null until selectRenderer chooses one, and
     * again after each onSurfaceCreated.
     */
    @Nullable private ISv2Renderer mRenderer;

    @NonNull private Context mAppContext;
    /**
     * Most getters and page-state calls forward to this object. Each of them checks it for null
     * first.
     */
    @NonNull private ISv2RenderingInfo mRI;
    @Nullable private IReaderApplication mApplication;

    /**
     * The last selected effect (-1 to 5, or 4 when webtoon mode wins), kept so onDrawFrame can
     * reselect after the renderers are rebuilt.
     */
    private int mPageTransitionEffect;
    private int mSpreadOption;

    @Nullable
    private ISv2Renderer mOmfHorizontalRenderer = null;
    @Nullable
    private ISv2Renderer mOmfVerticalRenderer = null;
    @Nullable
    private ISv2Renderer mWebtoonRenderer = null;
    /**
     * The four single-page effect fields are assigned together in onSurfaceCreated and always hold
     * the same instance.
     */
    @Nullable // for effect
    private ISv2Renderer mSv2SlideRenderer = null;
    @Nullable
    private ISv2Renderer mSv2FlipRenderer = null;
    @Nullable
    private ISv2Renderer mSv2FadeRenderer = null;
    @Nullable
    private ISv2Renderer mSv2PeelRenderer = null;
    /**
     * The four spread fields are likewise one shared instance.
     */
    @Nullable // for spread
    private ISv2Renderer mSv2SpreadSlideRenderer = null;
    @Nullable
    private ISv2Renderer mSv2SpreadFlipRenderer = null;
    @Nullable
    private ISv2Renderer mSv2SpreadFadeRenderer = null;
    @Nullable
    private ISv2Renderer mSv2SpreadPeelRenderer = null;

    /**
     * Tasks from callAfterNextRendering, drained at the end of each frame where a renderer is
     * active.
     */
    private ArrayList<Runnable> mPostEventList = new ArrayList<>();

    /**
     * Created in the constructor and closed in close.
     */
    @Nullable
    private IScreenShotFeature screenShotFeature;

}
