/*
 * Draws a vertically scrolling column of three pages (the current page with its previous page
 * above and next page below) using OpenGL ES 2.0, and keeps every transform as a 4x4 matrix at a
 * fixed offset in one float array. Gesture callbacks either change flags directly or hand
 * Runnables to the root renderer's event queue, and those Runnables move current_position or
 * rewrite the scaling matrix. Each draw() advances the position interpolator, clamps the position
 * to the viewport, refreshes page data and textures, then draws the center, top and bottom pages
 * with their tap areas and dog-ears. When a scroll settles, adjustPagePosition asks the root
 * renderer to shift pages, and the shift callbacks rebase the position so the picture does not
 * jump. initGLResources must run before draw() so that the three page textures exist.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.ISv2RenderingInfo;
import com.draratro.drbd.epubreader2.sview2.MatrixHelper;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;
import com.draratro.drbd.epubreader2.sview2.area.Sv2Area;

import app.opengl.GlTexture;
import app.opengl.Texture;

import java.util.LinkedList;

import logging.Logger;

/**
 * Vertical-scrolling renderer.
 *
 * Holds and draws the top/center/bottom page textures, interpolates animated
 * scrolling between page positions, handles zoom and tap, and drives page
 * transitions when the center page scrolls outside the viewport.
 */
public class Sv2OmfVerticalRenderer implements ISv2OmfVerticalRenderer {
    private static final float kZoomScrollThreshold = 1.0f;
    /**
     * Added to the shift threshold in adjustPagePosition; at 0 the threshold is exactly half the
     * center page height plus the gap.
     */
    private static final float kMargin = 0.0f; // margin at top and bottom

    // offsets of the 4x4 matrices packed in #matrix
    private static final int kDrawingMatrix = 0;
    private static final int kDrawingWork   = 16;
    private static final int kScalingMatrix = 32;
    private static final int kScalingWork   = 48;
    /**
     * Scratch slot that onTap and ScaleRunnable overwrite with a matrix inverse before each use.
     */
    private static final int kDrawingInvert = 64;
    /**
     * The top, center and bottom matrices are rebuilt in every draw(); onTap inverts them, so a
     * tap is mapped through the transforms of the last drawn frame.
     */
    private static final int kTopMatrix     = 80;
    private static final int kCenterMatrix  = 96;
    private static final int kBottomMatrix  = 112;
    /**
     * Holds the scale-times-drawing product that checkBoundary and scrollTo pass to
     * MatrixHelper.calcViewportBoundary.
     */
    private static final int kBoundaryWork  = 128;
    /**
     * The array size is derived from this count (9 x 16 = 144 floats), so a new slot at offset 144
     * also needs the count raised to 10.
     */
    private static final int kMatrixCounts  = 9; // number of matrices

    /**
     * Upper limit that ScaleRunnable enforces on the product of the drawing and scaling factors.
     */
    private static final float maxScale = 4.f;

    /**
     * Receives a dog-ear rectangle in bitmap pixels and whether it is the left corner;
     * calcDogEarArea returns whatever onResult returns.
     */
    public interface ICalcDogEarArea {
        boolean onResult(ISv2Area area, boolean isLeft);
    }

    @NonNull
    private Context mContext;
    @NonNull
    private IRootRenderer mRootRenderer;
    @NonNull
    private IPositionInterpolator mPositionInterpolator; // interpolator

    @NonNull
    private IAreaVBO mVboArea;

    /**
     * Their model heights feed the gap arithmetic in scrollTo, adjustPagePosition and the shift
     * callbacks, so each must match the page data it currently shows.
     */
    private IPageVBO mVboTop, mVboCurrent, mVboBottom;

    /**
     * Set by onScaleBegin and cleared only by onDown, so a pinch blocks scroll and fling until the
     * next touch begins.
     */
    private boolean bPinchFlag = false;         // while pinch-gesture, skip scrolling
    private boolean bForceResetInterpolator; // force reset current scroller

    /**
     * ScrollRunnable adds the whole drag offset to this base, so onScroll distances are treated as
     * totals since the drag began, not as per-event steps.
     */
    private float current_base_x;    // base position for drag scrolling
    /**
     * Translation of the center page's middle in GL world units; a positive y moves the column
     * upward on screen.
     */
    private float current_position_x;
    private float current_base_y;    // base position for drag scrolling
    private float current_position_y;

    /**
     * All matrices live in this one array so GL uniform setters can take (array, offset) pairs.
     */
    private float[] matrix = new float[kMatrixCounts * 16];

    /**
     * Filled by updatePageData from the root renderer's current page and its prev/next links; any
     * of them may be null.
     */
    @Nullable
    private ISv2PageData pageDataTop, pageDataCenter, pageDataBottom;

    // stores the current position as the base for drag scrolling
    private Runnable mSetBaseRunnable = new Runnable() {
        // Queued from onDown, so the base snapshot is taken in queue order after any scroll
        // already queued.
        @Override
        public void run() {
            Logger.debug("##[SetBaseRunnable]");
            Sv2OmfVerticalRenderer.this.current_base_x = current_position_x;
            Sv2OmfVerticalRenderer.this.current_base_y = current_position_y;
            mRootRenderer.requestRender();
        }
    };

    /**
     * Clamps the center-page position through a callback in checkBoundary.
     */
    private IViewportBoundary viewportBoundary = new ViewportBoundaryOmfVertical();
    /**
     * Page-button scroll requests; every access is guarded by synchronizing on this list.
     */
    private LinkedList<Runnable> scrollRequestQueue = new LinkedList<Runnable>();
    // special runnable to check scroll request, queued from #draw() method
    private Runnable mScrollRequest = new Runnable() {

        // Runs at most one queued request per call and only once the interpolator has finished;
        // otherwise the request stays queued and checkScrollRequestQueue queues this again after
        // the next draw.
        @Override
        public void run() {
            synchronized (scrollRequestQueue) {
                if (!scrollRequestQueue.isEmpty() && getInterpolator().isCompleted()) {
                    Runnable r = scrollRequestQueue.pop();
                    if (r != null) {
                        r.run();
                    }
                }
            }
        }
    };

    /**
     * Queued by scrollUp; calls scrollTo(0) when mScrollRequest pops it.
     */
    private final Runnable mScrollUp = new Runnable() {
        @Override
        public void run() {
            scrollTo(0);
        }
    };

    /**
     * Queued by scrollDown; calls scrollTo(1) when mScrollRequest pops it.
     */
    private final Runnable mScrollDown = new Runnable() {
        @Override
        public void run() {
            scrollTo(1);
        }
    };

    /**
     * Only asks for a redraw; bPinchFlag stays set until the next onDown.
     */
    private Runnable mScaleEndRunnable = new Runnable() {

        @Override
        public void run() {
            mRootRenderer.requestRender();
        }
    };

    /**
     * When true, updatePageData re-runs update() on all three pages; set by cleanUpPageData and
     * setUpdateDataFlag, and cleared only after a non-null center page has been processed.
     */
    private boolean bUpdateDataFlag = false;
    /**
     * Guards initGLResources so textures are generated once until purgeTextures clears it.
     */
    private boolean bSetupTextures = false;
    /**
     * Texture names in top, center, bottom order, matching textureTop, textureCenter and
     * textureBottom.
     */
    private int[] textures = {-1, -1, -1};
    private Texture textureTop, textureCenter, textureBottom;
    /**
     * Page quads in GL units, filled by calcPageRect and used for drawing and tap-area placement.
     */
    private RectF topRect = new RectF(), centerRect = new RectF(), bottomRect = new RectF();

    /**
     * Queued when a drag ends, when a fling is too slow, and when the interpolator reports its
     * end.
     */
    private Runnable mAdjustPagePositionRunnable = new Runnable() {
        @Override
        public void run() {
            adjustPagePosition();
        }
    };

    /**
     * Tick at which the running interpolation began; draw() subtracts it from the frame tick.
     */
    private long startTick = 0;

    /**
     * change current page with up direction
     */
    private ISv2RenderingInfo.IShiftCallback goUpCallback = new ISv2RenderingInfo.IShiftCallback() {
        // Runs after shift(1), requested when the center has moved up past its threshold.
        // Subtracting (center height + top height) / 2 + gap equals the offset draw() adds for the
        // top page, so whatever page mVboTop now holds is drawn exactly where the old position
        // was. At scale 1 a page shorter than 1.96 (2 minus the 0.04 gap) is instead centered at y
        // = 0.
        @Override
        public void onCompleted(int direction) {
            if (direction == 0) {
                return;
            }
            // Frees the page two steps away and sets bUpdateDataFlag, so the following
            // updatePageData reloads all three textures and VBO sizes before the heights below are
            // read.
            cleanUpPageData(direction);
            updatePageData();
            // if scale factor equal 1.0f and center page size smaller than viewport, show at center
            if (matrix[kScalingMatrix]  == 1.0f && mVboCurrent.getModelHeight() < 2.0f - gap() ) {
                // Base is rebased together with the position so a drag already in progress
                // continues from the new coordinates.
                current_position_y = 0.0f;
                current_base_x = current_position_x;
                current_base_y = current_position_y;
            } else {
                current_position_y -= (mVboCurrent.getModelHeight() + mVboTop.getModelHeight()) / 2.0f + gap();
                current_base_x = current_position_x;
                current_base_y = current_position_y;
            }
            Logger.debug("### go up %.4f ###", current_position_y);
        }
    };

    /**
     * change current page with down direction
     */
    private ISv2RenderingInfo.IShiftCallback goDownCallback = new ISv2RenderingInfo.IShiftCallback() {
        // Runs after shift(2), requested when the center has moved down past its threshold. Adding
        // (bottom height + center height) / 2 + gap equals the offset draw() subtracts for the
        // bottom page, so the page now in mVboBottom lands on the old position; short pages at
        // scale 1 are centered as in goUpCallback.
        @Override
        public void onCompleted(int direction) {
            if (direction == 0) {
                return;
            }
            cleanUpPageData(direction);
            updatePageData();
            // if scale factor equal 1.0f and center page size smaller than viewport, show at center
            if (matrix[kScalingMatrix] == 1.0f && mVboCurrent.getModelHeight() < 2.0f - gap()) {
                current_position_y = 0.0f;
                current_base_x = current_position_x;
                current_base_y = current_position_y;
            } else {
                // Uses heights refreshed by updatePageData just above, which is why cleanup and
                // update must run first.
                current_position_y += (mVboBottom.getModelHeight() + mVboCurrent.getModelHeight()) / 2.0f + gap();
                current_base_x = current_position_x;
                current_base_y = current_position_y;
            }
            Logger.debug("### go down %.4f ###", current_position_y);
        }
    };

    /**
     * Set on the event queue by mResetZoomAndScroll and consumed in draw() once the center page
     * has a nonzero width.
     */
    private boolean bResetZoomAndScroll = false;

    private Runnable mResetZoomAndScroll = new Runnable() {

        @Override
        public void run() {
            bResetZoomAndScroll = true;
            mRootRenderer.requestRender();
        }
    };

    /**
     * Private; callers use newInstance. GL textures are not created here but in initGLResources.
     */
    private Sv2OmfVerticalRenderer(@NonNull Context context, @NonNull IRootRenderer rootRenderer) {
        mContext = context;
        mRootRenderer = rootRenderer;

        mPositionInterpolator = AccDecPositionInterpolator.newInstance(context);

        mVboTop = new PageVBO();
        mVboCurrent = new PageVBO();
        mVboBottom = new PageVBO();
        mVboArea = new AreaVBO();

        init();
    }

    /**
     * Only requests the page shift; the position is rebased later in the shift callback. Example
     * at scale 1 with a center height of 2.0: the threshold is 1.0 + 0.04 = 1.04, so y = 1.1 calls
     * shift(1), y = -1.1 calls shift(2), and anything between leaves the pages as they are.
     */
    private void adjustPagePosition() {
        Logger.debug("adjustPagePosition(x:%.4f, y:%.4f)", current_position_x, current_position_y);

        // pass upper boundary check ?
        if (current_position_y > ((mVboCurrent.getModelHeight() / 2.0f) + gap() + kMargin)) {
            // then go up
            mRootRenderer.shift(1, goUpCallback);
        } else if (current_position_y < -((mVboCurrent.getModelHeight() / 2.0f) + gap() + kMargin)) {
            // then go down
            mRootRenderer.shift(2, goDownCallback);
        }

        mRootRenderer.requestRender();
    }

    /**
     * helper method to calculate dogear corner area
     *
     * @return result of the callback
     */
    private boolean calcDogEarArea(final float pageWidth, final float pageHeight, final float viewWidth, final float viewHeight, final ICalcDogEarArea call) {
        // Scales the dog-ear size from model units to bitmap pixels: a page 2.0 wide shown by a
        // 1000 px bitmap with a dog-ear width of 0.1 gives w = 1000 / 2.0 * 0.1 = 50 px. Without a
        // dog-ear VBO the callback is not called and false is returned.
        IDogEarVBO dogear = mRootRenderer.getDogEarVBO();
        boolean isDirect = false;
        if (dogear != null) {
            float w = viewWidth / pageWidth * dogear.width();
            float h = viewHeight / pageHeight * dogear.height();

            Sv2Area dogEarArea = new Sv2Area();

            // left corner unless content direction is 0
            isDirect = mRootRenderer.getContentDirection() != 0;

            if (isDirect) {
                dogEarArea.left = 0;
                dogEarArea.top = 0;
                dogEarArea.right = w;
                dogEarArea.bottom = h;
            } else {
                dogEarArea.left = viewWidth - w;
                dogEarArea.top = 0;
                dogEarArea.right = viewWidth;
                dogEarArea.bottom = h;
            }
            // The callback's answer replaces the corner flag as the method's return value.
            isDirect = call.onResult(dogEarArea, isDirect);
        }

        return isDirect;
    }

    /**
     * The bitmap-to-screen scale cancels out, so the quad always spans x from -1 to 1 and its
     * half-height is bitmap height * screenWidth / bitmapWidth / screenHeight. Example: a
     * 1000x1500 bitmap on a 1080x1920 screen gives 1500 * 1.08 / 1920 = 0.84375, a model height of
     * 1.6875.
     */
    private void calcPageRect(RectF rect, Bitmap bitmap) {
        float viewport_width = (float) bitmap.getWidth();
        float viewport_height = (float) bitmap.getHeight();
        float scale = (float) mRootRenderer.getScreenWidth()  / viewport_width;
        float flat_w = viewport_width * scale / (float) mRootRenderer.getScreenWidth()  * 2.0f / 2.0f;
        float flat_h = viewport_height * scale / (float) mRootRenderer.getScreenHeight() * 2.0f / 2.0f;

        rect.left   = -flat_w;
        rect.right    = flat_w;
        rect.top     = flat_h;
        rect.bottom = -flat_h;
    }

    /**
     * Derives the visible world rectangle from the scale-times-drawing product and lets
     * viewportBoundary adjust the position; if calcViewportBoundary fails, the position is left
     * untouched.
     */
    private void checkBoundary() {
        float x = current_position_x;
        float y = current_position_y;

        float[] bounds = {0, 0, 0, 0};

        Matrix.multiplyMM(matrix, kBoundaryWork, matrix, kScalingMatrix, matrix, kDrawingMatrix); // bounds <= m x f

        if (!MatrixHelper.calcViewportBoundary(bounds, 0, matrix, kBoundaryWork)) {
            return;
        }

        viewportBoundary.boundaryCheck(mRootRenderer, bounds, 0, mVboCurrent.getModelWidth(), mVboCurrent.getModelHeight(), x, y, new IViewportBoundary.IBoundaryCheckCallback() {
            @Override
            public void onResult(float cx, float cy) {
                current_position_x = cx;
                current_position_y = cy;
            }
        });
    }

    /**
     * Called at the end of every draw(), so while requests are pending mScrollRequest is retried
     * each frame until the running animation completes.
     */
    private void checkScrollRequestQueue() {
        // Scroll Request Queue
        synchronized (scrollRequestQueue) {
            if (!scrollRequestQueue.isEmpty()) {
                mRootRenderer.queueEvent(mScrollRequest);
                mRootRenderer.requestRender(); // be sure mScrollRequest to run
            }
        }
    }

    /**
     * Same corner as drawn by drawTapArea; x and y must already be in bitmap pixels, as onTap
     * computes them.
     */
    private boolean checkTapDogEar(float pageWidth, float pageHeight, float viewWidth, float viewHeight, final float x, final float y) {
        return calcDogEarArea(pageWidth, pageHeight, viewWidth, viewHeight, new ICalcDogEarArea() {
            @Override
            public boolean onResult(ISv2Area area, boolean isLeft) {
                return area.contains(x, y);
            }
        });
    }

    /**
     * Direction 2 cleans the page two after the current page and any other value the page two
     * before, which leaves the three pages about to be shown intact.
     */
    private void cleanUpPageData(int shiftdirection) {
        if (mRootRenderer.getCurrentPageData() != null) {
            if (shiftdirection == 2) {
                ISv2PageData pdata = mRootRenderer.getCurrentPageData().nextPageData();
                if (pdata != null && pdata.nextPageData() != null) {
                    pdata.nextPageData().cleanup();
                }
            } else {
                ISv2PageData pdata = mRootRenderer.getCurrentPageData().prevPageData();
                if (pdata != null && pdata.prevPageData() != null) {
                    pdata.prevPageData().cleanup();
                }
            }
        }
        // Set even when there is no current page, so the next updatePageData with a valid center
        // reloads everything.
        bUpdateDataFlag = true;
    }

    // convert x coordinate for opengl-world
    private float cvtFocusX(float x) {
        return x * mRootRenderer.getViewportWidth() - 1.f;
    }

    // convert y coordinate for opengl-world
    private float cvtFocusY(float y) {
        return 1.f - y * mRootRenderer.getViewportHeight();
    }

    /**
     * Draws the area as a flat RGBA quad read from color at offset, through the matrix at base, so
     * it follows the page it belongs to.
     */
    private void drawAreaMarker(int base, @NonNull RectF rect, @NonNull ISv2Area area, float imgw, float imgh, float[]color, int offset) {
        mVboArea.setArea(rect, area, imgw, imgh);

        IDrawTapAreaProgram program = mRootRenderer.getDrawTapAreaProgram();

        mVboArea.bind();
        program.useProgram();
        program.set_uPVMatrix(matrix, base);
        program.set_aPosition(mVboArea.stride(), 0);
        program.set_uColor(color, offset);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboArea.counts());
        program.release();
        mVboArea.unbind();
    }

    /**
     * Binds the texture on unit 1 so the page texture on unit 0 stays bound; texture coordinates
     * start after the three position floats of each vertex.
     */
    private void drawAreaTexture(int base, @NonNull RectF rect, @NonNull ISv2Area area, @NonNull Texture texture, float imgw, float imgh) {
        mVboArea.setArea(rect, area, imgw, imgh);

        IDrawDogEarProgram program = mRootRenderer.getDrawDogEarProgram();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

        mVboArea.bind();
        program.useProgram();
        program.set_uTex(1);
        program.set_uPVMatrix(matrix, base);
        program.set_aPosition(mVboArea.stride(), 0);
        program.set_aTexCoord(mVboArea.stride(), 3);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboArea.counts());
        program.release();
        mVboArea.unbind();
    }

    /**
     * For each tap area, draws in order its own texture, an optional link outline, an optional
     * debug marker and a fading gray overlay, then the dog-ear corner. For the overlay an
     * animation amount of 1 gives alpha cos(0) * 0.8 = 0.8, 0.5 gives about 0.57, and values near
     * 0 fade to nothing.
     */
    private void drawTapArea(int base, final RectF pageArea, final float imgw, final float imgh, final ISv2PageData pageData) {
        if (pageData != null) {
            for (ISv2Area area : pageData.getSv2TapAreas()) {
                Texture texture = area.getTexture();
                if (texture != null) {
                    drawAreaTexture(base, pageArea, area, texture, imgw, imgh);
                }
                if (mRootRenderer.checkAppFlags(ReaderApplication.kShowLink)) {
                    IDrawUtils utils = mRootRenderer.drawUtils();
                    if (utils != null) {
                        utils.drawLink(matrix, base, pageArea, area, (int) imgw, (int) imgh, mRootRenderer.getLinkColor(), 0);
                    }
                }
                if (mRootRenderer.checkAppFlags(ReaderApplication.kDrawTapArea)) {
                    drawAreaMarker(base, pageArea, area, imgw, imgh, new float[]{0.f, 0.f, 1.0f, 0.2f}, 0); // blue marker
                }
                float amount;
                if ((amount = area.getAnimation()) > 0) {
                    drawAreaMarker(base, pageArea, area, imgw, imgh, new float[]{0.5f, 0.5f, 0.5f, (float) (Math.cos((1.0 - amount) * Math.PI / 2.0) * 0.8)}, 0); // gray marker
                }
            }

            // Page width and height are passed in model units and the bitmap size as the view
            // size, so the corner rectangle comes back in bitmap pixels.
            calcDogEarArea(pageArea.right - pageArea.left, pageArea.top - pageArea.bottom, imgw, imgh, new ICalcDogEarArea() {

                @Override
                public boolean onResult(ISv2Area area, boolean isLeft) {
                    if (mRootRenderer.checkAppFlags(ReaderApplication.kDrawTapArea)) {
                        float[] color = {0.f, 0.2f, 1.0f, 0.2f}; // blue marker
                        drawAreaMarker(base, pageArea, area, imgw, imgh, color, 0);
                    }

                    // The dog-ear texture is only drawn for bookmarked pages, and only if the root
                    // renderer supplies one for that corner.
                    if (pageData.isBookmarked()) {
                        Texture dogEarTexture = isLeft ?
                                mRootRenderer.getLeftDogEarTexture() :
                                mRootRenderer.getRightDogEarTexture();
                        if (dogEarTexture != null) {
                            drawAreaTexture(base, pageArea, area, dogEarTexture, imgw, imgh);
                        }
                    }
                    return false;
                }
            });
            // ignore return value
        }
    }

    /**
     * helper method to calculate height of vertical gap
     */
    private float gap() {
        // Divided by the current zoom so the gap looks the same on screen: at scale 2 the model
        // gap is 0.02 and appears as 0.04.
        return 0.04f / matrix[kScalingMatrix];
    }

    /**
     * Called by the constructor and by initGLResources, so recreating GL resources also resets
     * scroll position and zoom to identity.
     */
    private void init() {
        bForceResetInterpolator = true;

        current_base_x = 0;
        current_position_x = 0;
        current_base_y = 0;
        current_position_y = 0;

        for (int index = 0; index < kMatrixCounts; index++) {
            Matrix.setIdentityM(matrix, index * 16);
        }
    }

    public static Sv2OmfVerticalRenderer newInstance(Context context, IRootRenderer rootRenderer) {
        Sv2OmfVerticalRenderer instance = new Sv2OmfVerticalRenderer(context, rootRenderer);
        Logger.debug("Sv2OmfVerticalRenderer factory %s", instance.toString());
        return instance;
    }

    /**
     * After this the Texture objects still hold the deleted names until initGLResources creates
     * new ones.
     */
    private void purgeTextures() {
        GLES20.glDeleteTextures(textures.length, textures, 0);
        bSetupTextures = false;
    }

    /**
     * Only enqueues the request; mScrollRequest runs it once no animation is active.
     */
    private void scrollDown() {
        synchronized (scrollRequestQueue) {
            scrollRequestQueue.addLast(mScrollDown);
        }
        mRootRenderer.requestRender();
    }

    /**
     * Picks a target y for the center page and starts an animation toward it, keeping x. When the
     * neighbour in the scroll direction is at least as tall as the visible span, the target is
     * found by classifying where the current page's edges sit against the viewport; otherwise it
     * jumps by whole pages. Returns early without a center page or when calcViewportBoundary
     * fails.
     */
    private void scrollTo(int direction) {
        if (pageDataCenter == null) {
            return;
        }
        if (mRootRenderer.getCurrentPageData() == null) {
            return;
        }

        float posTarget; // target position

        float[] bounds = {0, 0, 0, 0};

        Matrix.multiplyMM(matrix, kBoundaryWork, matrix, kScalingMatrix, matrix, kDrawingMatrix); // bounds <= m x f

        if (!MatrixHelper.calcViewportBoundary(bounds, 0, matrix, kBoundaryWork)) {
            return;
        }

        // get viewport boundary
        float top    = bounds[1];
        float bottom = bounds[3];
        // Top (y1) and bottom (y2) edges of the current page in world units.
        float cpage_y1 = current_position_y + mVboCurrent.getModelHeight() / 2;
        float cpage_y2 = current_position_y - mVboCurrent.getModelHeight() / 2;

        // adjacent page taller than the viewport: scroll within the pages
        if ( (direction == 1 && ( mVboTop.getModelHeight() + gap()) >= (top - bottom) )
                || (direction == 0 && ( mVboBottom.getModelHeight() + gap()) >= (top - bottom) )) {
            // state bits 0-1: page top above (1), inside (2) or below (3) the viewport
            // state bits 2-3: page bottom above (1), inside (2) or below (3) the viewport
            if (direction == 1) {

                // Example with the viewport from 1 to -1, a page height of 3 and y = 0.5: y1 = 2
                // is above the top (bits 01), y2 = -1 is not above the bottom (bits 11), giving
                // state 13, so the target is 1 - 1.5 = -0.5, which aligns the page top with the
                // viewport top.
                int state = 0;

                if (cpage_y1 > top) {
                    state |= (1 << 0);
                } else if (cpage_y1 > bottom) {
                    state |= (1 << 1);
                } else {
                    state |= (3 << 0);
                }

                if (cpage_y2 > top) {
                    state |= (1 << 2);
                } else if (cpage_y2 > bottom) {
                    state |= (1 << 3);
                } else {
                    state |= (3 << 2);
                }

                switch(state) {
                    case 5: // 0101 case: current page above top
                        // Puts the page bottom one gap above the viewport top, moving it fully out
                        // of view.
                        posTarget = top + gap() + mVboCurrent.getModelHeight() / 2;
                        break;
                    case 9: // 1001 case: page top above, page bottom inside
                        // Compares the part hidden above the top with the distance from page
                        // bottom to viewport bottom; the larger first part aligns the page bottom
                        // with the viewport bottom, otherwise the page top is aligned with the
                        // viewport top.
                        if ((cpage_y1 - top) > (cpage_y2 - bottom)) {
                            posTarget = bottom + mVboCurrent.getModelHeight() / 2;
                        } else {
                            posTarget = top - mVboCurrent.getModelHeight() / 2;
                        }
                        break;
                    case 10: // 1010 case: current page inside viewport
                        posTarget = bottom + mVboCurrent.getModelHeight() / 2;
                        break;
                    case 13: // 1101 case: current page covers viewport
                        posTarget = top - mVboCurrent.getModelHeight() / 2;
                        break;
                    case 14: // 1110 case: page top inside, page bottom below
                        // Puts the page top one gap below the viewport bottom.
                        posTarget = bottom - gap() - mVboCurrent.getModelHeight() / 2;
                        break;
                    default:
                        posTarget = current_position_y; // keep original position
                        break;
                }
            } else { // direction == 0
                // Edges are tested from the bottom up but stored with the same encoding, so the
                // state values mean the same as in the direction 1 branch.
                int state = 0;

                if (bottom > cpage_y2) {
                    state |= (3 << 2);
                } else if (top > cpage_y2) {
                    state |= (1 << 3);
                } else {
                    state |= (1 << 2);
                }

                if (bottom > cpage_y1) {
                    state |= (3 << 0);
                } else if (top > cpage_y1) {
                    state |= (1 << 1);
                } else {
                    state |= (1 << 0);
                }

                switch(state) {
                    case 9: // 1001 case: page top above, page bottom inside
                        posTarget = top + gap() + mVboCurrent.getModelHeight() / 2;
                        break;
                    case 10: // 1010 case: current page inside viewport
                        posTarget = top - mVboCurrent.getModelHeight() / 2;
                        break;
                    case 13: // 1101 case: current page covers viewport
                        // Aligns the page bottom with the viewport bottom.
                        posTarget = bottom + mVboCurrent.getModelHeight() / 2;
                        break;
                    case 14: // 1110 case: page top inside, page bottom below
                        // Compares the space above the page top with the part hidden below the
                        // viewport bottom to choose which edge to align.
                        if (((top - cpage_y1) > (bottom - cpage_y2))) {
                            posTarget = bottom + mVboCurrent.getModelHeight() / 2;
                        } else {
                            posTarget = top - mVboCurrent.getModelHeight() / 2;
                        }
                        break;
                    case 15: // 1111 case: current page below bottom
                        // Puts the page top one gap below the viewport bottom.
                        posTarget = bottom - gap() - mVboCurrent.getModelHeight() / 2;
                        break;
                    default:
                        posTarget = current_position_y; // keep original position
                        break;
                }
            }
        } else {
            // Adjacent page shorter than the visible span: move by whole pages.
            ISv2PageData pdata = mRootRenderer.getCurrentPageData();

            if (pdata != null) {
                ISv2PageData pre_pdata = pdata.prevPageData();
                ISv2PageData next_pdata = pdata.nextPageData();

                // scroll to next page
                if (direction == 1) {
                    // Example with a top page and center both 1.5 tall at scale 1: the target is
                    // -(0.75 + 0.75 + 0.04) = -1.54, which is exactly minus the offset draw() uses
                    // for the top page, so that page ends up centered at y = 0.
                    if (pre_pdata != null && pre_pdata.prevPageData() != null) {
                        if (mVboTop.getModelHeight() < 2.0f) {
                            posTarget = -(mVboCurrent.getModelHeight() / 2 + mVboTop.getModelHeight() / 2 + gap());
                        } else {
                            posTarget = -1.0f - mVboTop.getModelHeight() / 2 - gap();
                        }
                    } else {
                        // Without a page two steps back, the target puts the current page's top
                        // edge one page height below the viewport top.
                        posTarget = top - mVboCurrent.getModelHeight() / 2 - mVboCurrent.getModelHeight();
                    }
                } else {
                    if (next_pdata != null && next_pdata.nextPageData() != null) {
                        if (mVboBottom.getModelHeight() < 2.0f) {
                            posTarget = mVboCurrent.getModelHeight() / 2 + mVboBottom.getModelHeight() / 2 + gap();
                        } else {
                            posTarget = mVboBottom.getModelHeight() / 2 + 1.0f + gap();
                        }
                    } else {
                        // Without a page two steps ahead, the target puts the current page's
                        // bottom edge one page height above the viewport bottom.
                        posTarget = bottom + mVboCurrent.getModelHeight() / 2 + mVboCurrent.getModelHeight();
                    }
                }
            } else {
                posTarget = current_position_y;
            }
        }

        // Animation period grows with the squared distance, at least 300
        long duration = Math.round((posTarget - current_position_y) * (posTarget - current_position_y) * 10);
        // Example: moving by 1.54 gives round(2.37 * 10) = 24, which is raised to 300; moving by
        // 10 gives 1000.
        if (duration < 300) {
            duration = 300;
        }

        // Only y changes; x keeps its current value at both ends.
        float start_pos[]  = { current_position_x, current_position_y };
        float target_pos[] = { current_position_x, posTarget };

        // animation
        Logger.debug("init: {0,0} -> {0, %.2f} %d", posTarget, duration );

        // Recorded immediately before the interpolator is armed, so draw() measures elapsed time
        // from this start.
        startTick = mRootRenderer.getCurrentTick();
        getInterpolator().setInitialPosition(start_pos, target_pos, duration);

        mRootRenderer.requestRender();
    }

    private void scrollUp() {
        synchronized (scrollRequestQueue) {
            scrollRequestQueue.addLast(mScrollUp);
        }
        mRootRenderer.requestRender();
    }

    /**
     * Resets zoom and drawing matrices, then positions the center page. Runs from draw() only
     * after the page has a width, because it reads model sizes.
     */
    private void showCurrentPageTop() {
        Logger.debug("showCurrentPageTop");

        Matrix.setIdentityM(matrix, kScalingMatrix);
        Matrix.setIdentityM(matrix, kDrawingMatrix );

        // set position, if page is taller than viewport
        if (mVboCurrent.getModelHeight() > mRootRenderer.getViewportHeight()) {
            // A page taller than the viewport has its top edge placed at the viewport top: with a
            // viewport height of 2 and a page height of 3, y = 1 - 1.5 = -0.5.
            current_position_x = -mRootRenderer.getViewportWidth() / 2.0f + mVboCurrent.getModelWidth() / 2.0f;
            current_position_y = mRootRenderer.getViewportHeight() / 2.0f - mVboCurrent.getModelHeight() / 2.0f;
        } else {
            current_position_x = 0.0f;
            current_position_y = 0.0f;
            // align first page to top and last page to bottom
            ISv2PageData pdata = mRootRenderer.getCurrentPageData();
            if (pdata != null) {
                if (pdata.prevPageData() == null) {
                    // A short first page is aligned to the top and a short last page to the
                    // bottom; any other short page stays centered.
                    current_position_y = mRootRenderer.getViewportHeight() / 2.0f - mVboCurrent.getModelHeight() / 2.0f;
                } else if (pdata.nextPageData() == null) {
                    current_position_y = -mRootRenderer.getViewportHeight() / 2.0f + mVboCurrent.getModelHeight() / 2.0f;
                }
            }
        }

        mRootRenderer.requestRender();
    }

    /**
     * Refreshes the three page references and, where needed, their bitmaps, textures and VBO
     * sizes. The center is updated when invalid, flagged or showing a new animation frame; the
     * neighbours only when invalid or flagged. Textures are uploaded only when a page reports
     * isUpdated.
     */
    private void updatePageData() {
        // -------------------------------------------------
        // Display Contents
        // -------------------------------------------------
        pageDataCenter = mRootRenderer.getCurrentPageData();
        // Neighbours are cleared first so that a missing center leaves nothing drawn above or
        // below.
        pageDataTop  = null;
        pageDataBottom = null;
        if (pageDataCenter == null) {
            return;
        }

        // neighbouring pages
        pageDataTop  = pageDataCenter.prevPageData();
        pageDataBottom = pageDataCenter.nextPageData();

        boolean bReqRender = false;
        // For animated pages, a new frame at this tick marks the center for re-update and asks for
        // another render.
        if (pageDataCenter.isValid() && pageDataCenter.updateFrame(mRootRenderer.getFrameTick())) {
            bReqRender = true;
            mRootRenderer.requestRender();
        }
        if (!pageDataCenter.isValid() || bUpdateDataFlag || bReqRender) {
            if (pageDataCenter.update(this)) {
                // Lets the root renderer react when update() reports a change to the current page.
                mRootRenderer.currentPageUpdated();
            }
            Bitmap bitmap = pageDataCenter.getBitmap();
            if (bitmap != null) {
                calcPageRect(centerRect, bitmap);

                if (pageDataCenter.isUpdated()) {
                    textureCenter.setBitmap(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                    mVboCurrent.setPageRect(centerRect, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
        // Top
        if (pageDataTop != null && (!pageDataTop.isValid() || bUpdateDataFlag)) {
            pageDataTop.update(this);
            Bitmap bitmap = pageDataTop.getBitmap();
            if (bitmap != null) {

                calcPageRect(topRect, bitmap);

                if (pageDataTop.isUpdated()) {
                    textureTop.setBitmap(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                    mVboTop.setPageRect(topRect, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
        // Bottom
        if (pageDataBottom != null && (!pageDataBottom.isValid() || bUpdateDataFlag)) {
            pageDataBottom.update(this);
            Bitmap bitmap = pageDataBottom.getBitmap();
            if (bitmap != null) {

                calcPageRect(bottomRect, bitmap);

                if (pageDataBottom.isUpdated()) {
                    textureBottom.setBitmap(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                    mVboBottom.setPageRect(bottomRect, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
        // Reached only with a non-null center, so the flag survives until a center page is
        // available.
        bUpdateDataFlag = false;
    }

    /**
     * Advances any animation, clamps the position, refreshes page data, handles a pending zoom
     * reset, then draws the center page first because its height (model_h) sets where the top and
     * bottom pages go. Pending page-button scrolls are polled last.
     */
    @Override
    public void draw() {
        if (!getInterpolator().isCompleted()) {
            Logger.debug("calc PositionInterpolator %d -> %d", startTick, mRootRenderer.getFrameTick());
            // Each frame's interpolated position is queued as a ScrollAbsRunnable; when
            // getPosition returns true, a page-position check is queued as well.
            if (getInterpolator().getPosition(mRootRenderer.getFrameTick() - startTick, new IPositionInterpolator.IResult() {
                @Override
                public void onPosition(float px, float py, float vx, float vy, float ax, float ay) {
                    Logger.debug("anim: %.2f %.2f", px, py);
                    mRootRenderer.queueEvent(new ScrollAbsRunnable(px, py));
                }
            })) {
                // check position for next page
                mRootRenderer.queueEvent(mAdjustPagePositionRunnable);
            }

            // Keeps frames coming until the interpolator reports completion.
            mRootRenderer.requestRender();
        }

        Logger.debug("Sv2OmfVerticalRenderer draw %s", toString());
        Logger.debug("draw current_position(%.4f, %.4f) %d", current_position_x, current_position_y, mRootRenderer.getFrameTick());

        // check current position to be sure still inside viewport
        checkBoundary();
        Logger.debug("==> draw current_position(%.4f, %.4f)", current_position_x, current_position_y);

        updatePageData();

        // check new frame exists
        if (pageDataCenter == null || !pageDataCenter.isValid() || pageDataCenter.hasAnimation()) {
            // Invalid or animated pages need further frames to finish loading or to advance.
            mRootRenderer.requestRender();
        }

        if (bResetZoomAndScroll) {
            // A zero width means the center VBO has not yet received a page rect, so the reset
            // waits and retries on the next frame.
            if (mVboCurrent.getModelWidth() > 0) {
                showCurrentPageTop();
                bResetZoomAndScroll = false;
            } else {
                mRootRenderer.requestRender();
            }
        }

        // Calc drawing matrix array
        Matrix.multiplyMM(matrix, kDrawingWork, matrix, kScalingMatrix, matrix, kDrawingMatrix); // work <= scale matrix x matrix

        // Only valid pages are drawn; the unvalidated fields are still passed to drawTapArea for
        // the pages that are drawn.
        ISv2PageData pdataTop = pageDataTop != null && pageDataTop.isValid() ? pageDataTop : null;
        ISv2PageData pdataCurrent = pageDataCenter != null && pageDataCenter.isValid() ? pageDataCenter : null;
        ISv2PageData pdataBottom = pageDataBottom != null && pageDataBottom.isValid() ? pageDataBottom : null;

        Bitmap bitmap;
        IDrawPageTextureProgram program = mRootRenderer.getDrawPageTextureProgram();

        // Stays 0 when the center page is not drawn, in which case the neighbours are offset by
        // their own half-heights and the gap only.
        float model_h = 0.0f;
        // Center
        if (pdataCurrent != null) {
            // set center matrix: backup drawing matrix
            System.arraycopy(matrix, kDrawingWork, matrix, kCenterMatrix, 16);
            // Center matrix = scale x drawing x translate(position); onTap later inverts this same
            // slot.
            Matrix.translateM(matrix, kCenterMatrix, current_position_x, current_position_y, 0);
            // draw center
            bitmap = pdataCurrent.getBitmap();
            if (bitmap != null) {
                model_h = centerRect.top - centerRect.bottom;

                mVboCurrent.bind();
                program.useProgram();
                // Pages use texture unit 0; tap-area textures use unit 1.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureCenter.getTexId());
                program.set_uTex(0);
                program.set_uPVMatrix(matrix, kCenterMatrix);
                program.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                program.set_aPosition(mVboCurrent.stride(), 0);
                program.set_aTexCoord(mVboCurrent.stride(), 3);

                // Only the center page honours the screen-marker flag; top and bottom always pass
                // 0.
                if (mRootRenderer.checkAppFlags(ReaderApplication.kDrawScreenMarker)) {
                    program.set_uMarkFlag(1);
                } else {
                    program.set_uMarkFlag(0);
                }

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboCurrent.counts());
                program.release();
                mVboCurrent.unbind();

                drawTapArea(kCenterMatrix, centerRect, bitmap.getWidth(), bitmap.getHeight(), pageDataCenter);
            }
        }

        // top
        if (pdataTop != null ) {
            bitmap = pdataTop.getBitmap();
            if (bitmap != null ) {
                // calc top matrix
                System.arraycopy(matrix, kDrawingWork, matrix, kTopMatrix, 16);
                // Example with the center and top pages both 1.6875 tall at scale 1: the top page
                // sits 0.04 + 1.6875 = 1.7275 above the center.
                Matrix.translateM(matrix, kTopMatrix, current_position_x,
                        current_position_y + (gap() + (model_h + mVboTop.getModelHeight()) / 2.0f), 0);

                // draw top
                mVboTop.bind();
                program.useProgram();
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureTop.getTexId());
                program.set_uTex(0);
                program.set_uPVMatrix(matrix, kTopMatrix);
                program.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                program.set_aPosition(mVboTop.stride(), 0);
                program.set_aTexCoord(mVboTop.stride(), 3);
                program.set_uMarkFlag(0);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboTop.counts());
                program.release();
                mVboTop.unbind();

                drawTapArea(kTopMatrix, topRect, bitmap.getWidth(), bitmap.getHeight(), pageDataTop);
            }
        }

        // Bottom
        if (pdataBottom != null) {
            bitmap = pdataBottom.getBitmap();
            if (bitmap != null) {
                // calc bottom matrix
                System.arraycopy(matrix, kDrawingWork, matrix, kBottomMatrix, 16);
                // Mirror of the top offset, placing the bottom page one gap below the center page.
                Matrix.translateM(matrix, kBottomMatrix, current_position_x,
                        current_position_y - (gap() + (model_h + mVboBottom.getModelHeight()) / 2.0f), 0);

                // draw bottom
                mVboBottom.bind();
                program.useProgram();
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureBottom.getTexId());
                program.set_uTex(0);
                program.set_uPVMatrix(matrix, kBottomMatrix);
                program.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                program.set_aPosition(mVboBottom.stride(), 0);
                program.set_aTexCoord(mVboBottom.stride(), 3);
                program.set_uMarkFlag(0);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboBottom.counts());
                program.release();
                mVboBottom.unbind();

                drawTapArea(kBottomMatrix, bottomRect, bitmap.getWidth(), bitmap.getHeight(), pageDataBottom);
            }
        }

        // Runs after drawing so a request popped on the next queue pass sees the positions of this
        // frame.
        checkScrollRequestQueue();
    }

    @Override
    public int getContentDirection() {
        return mRootRenderer.getContentDirection();
    }

    @NonNull
    private IPositionInterpolator getInterpolator() {
        return mPositionInterpolator;
    }

    @Override
    public int getPageTransitionDirection() {
        // Always 0 for this renderer.
        return 0;
    }

    @Override
    public float getScaleFactor() {
        // Element 0 of the scaling matrix, its x scale, which ScaleRunnable and DoubleTapRunnable
        // keep equal to the y scale.
        return matrix[kScalingMatrix];
    }

    @Override
    public float getScreenHeight() {
        return mRootRenderer.getScreenHeight();
    }

    @Override
    public float getScreenWidth() {
        return mRootRenderer.getScreenWidth();
    }

    @Override
    public float getViewportHeight() {
        return mRootRenderer.getViewportHeight();
    }

    @Override
    public float getViewportWidth() {
        return mRootRenderer.getViewportWidth();
    }

    @Override
    public void initGLResources() {
        // Resets position and matrices, then creates three GL texture names wrapped as empty
        // textures for top, center and bottom.
        if (!bSetupTextures) {
            init();
            GLES20.glGenTextures(textures.length, textures, 0);
            textureTop = GlTexture.createEmpty(textures[0]);
            textureCenter = GlTexture.createEmpty(textures[1]);
            textureBottom = GlTexture.createEmpty(textures[2]);
            bSetupTextures = true;
        }
    }

    @Override
    public boolean isShownPage(ISv2PageData pageData) {
        // Compares references, not contents.
        return (pageDataCenter == pageData) || (pageDataTop == pageData) || (pageDataBottom == pageData);
    }

    @Override
    public IEpubPageInfo makeEpubPageInfo(ISv2PageData pageData) {
        return new EpubPageInfoForOmfVertical(pageData);
    }

    @Override
    public void nextPosition(int direction) {
        // Direction 0 queues scrollTo(0) and 1 queues scrollTo(1); any other value is ignored.
        switch (direction) {
        case 0:
            scrollUp();
            break;
        case 1:
            scrollDown();
            break;
        }
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        // Coordinates are converted here, so DoubleTapRunnable receives GL-space pivots.
        final float gx = cvtFocusX(x);
        final float gy = cvtFocusY(y);

        Runnable r = new DoubleTapRunnable(gx, gy);
        mRootRenderer.queueEvent(r);

        return false;
    }

    /**
     * called on the first touch of a gesture
     *
     * @param x
     * @param y
     */
    @Override
    public boolean onDown(float x, float y) {
        // Clears the pinch flag and snapshots the drag base through the event queue.
        Logger.debug("onDown");
        bPinchFlag = false;
        mRootRenderer.queueEvent(mSetBaseRunnable);
        return true;
    }

    @Override
    public boolean onFling(float dx, float dy, float velocity_x, float velocity_y) {
        Logger.debug("onFling(dx:%.4f, dy:%.4f, velocityX:%.4f, velocityY:%.4f)", dx, dy, velocity_x, velocity_y);

        // Flings are ignored during a pinch and while an animation runs.
        if (bPinchFlag) {
            return true;
        }

        // skip while animation is running
        if (!getInterpolator().isCompleted()) {
            return true;
        }

        // At exact scale 1 only vertical speed counts: |velocity_y| must exceed 0.3 (0.09
        // squared), and a positive value scrolls with direction 1.
        if (matrix[kScalingMatrix]  == 1.0f) {
            // only check vertical page scroll
            if (velocity_y * velocity_y > 0.09f) {
                if (velocity_y > 0) {
                    scrollDown();
                } else {
                    scrollUp();
                }
            }
        } else {
            // Zoomed: y speed is weighted by 0.8, so vx = 0 with vy = 1.2 gives 0.92 (below 1,
            // only a position check) while vy = 1.3 gives 1.08 and starts a momentum scroll.
            float threshold = 1.0f;

            if (velocity_x * velocity_x + velocity_y * 0.8f * velocity_y * 0.8f > threshold * threshold) {
                mRootRenderer.queueEvent(new ZoomScrollerRunnable(velocity_x, velocity_y));
            } else {
                mRootRenderer.queueEvent(mAdjustPagePositionRunnable);
            }
        }

        return true;
    }

    @Override
    public boolean onScale(float difx, float dify, float angle) {
        Runnable r = new ScaleRunnable(difx, dify, angle);
        mRootRenderer.queueEvent(r);
        return true;
    }

    @Override
    public boolean onScaleBegin(float difx, float dify, float angle) {
        // Set directly rather than queued, so onScroll and onFling reject input from the very next
        // event.
        bPinchFlag = true;
        return true;
    }

    @Override
    public boolean onScaleEnd(float difx, float dify, float angle) {
        mRootRenderer.queueEvent(mScaleEndRunnable);
        return true;
    }

    @Override
    public boolean onScroll(float difx, float dify) {
        // skip on pinch gesture
        if (bPinchFlag) {
            return true;
        }

        // Drags are ignored while an animation runs, so they cannot fight the interpolator over
        // current_position.
        if (!getInterpolator().isCompleted()) {
            return true;
        }

        // Dividing by the zoom keeps the on-screen movement equal to the finger movement: at scale
        // 2, dify 0.1 becomes 0.05 in world units.
        float scalefactor = matrix[kScalingMatrix];
        Runnable r = new ScrollRunnable(difx / scalefactor, dify / scalefactor);
        mRootRenderer.queueEvent(r);

        return true;
    }

    @Override
    public boolean onScrollUp(float dx, float dy) {
        // End of a drag: queue a page-position check, which may shift pages.
        Logger.debug("onScrollUp(dx:%.4f, dy:%.4f)", dx, dy);
        // check position for next page
        mRootRenderer.queueEvent(mAdjustPagePositionRunnable);

        mRootRenderer.requestRender();
        return true;
    }

    /**
     * handles a tap on the center, top or bottom page
     *
     * @param x     x point
     * @param y     y point
     * @return true if the tap was handled
     */
    @Override
    public boolean onTap(float x, float y, ISv2Area.ITapCallback call) {
        // Maps the tap from screen pixels through the inverse of each page's last drawn matrix
        // into model space, then into bitmap pixels. The center is tried first, then the top and
        // the bottom pages only while nothing has handled the tap. On the center page the first
        // area that handles the tap ends the loop; top and bottom offer the tap to every area.
        boolean handled = false;

        // pivot change
        Logger.debug("onTap(screenX:%.2f, screenY:%.2f)", x, y);
        Matrix.invertM(matrix, kDrawingInvert, matrix, kCenterMatrix);
        float[] pivot = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        // Screen pixels to GL coordinates: x = 0 gives -1 and x = screenWidth gives 1, while y is
        // flipped so the top edge is +1.
        pivot[4] = x / mRootRenderer.getScreenWidth() * 2.0f - 1.0f;
        pivot[5] = 1.0f - y / mRootRenderer.getScreenHeight() * 2.0f;
        // The transformed model-space point is written into pivot[0..3].
        Matrix.multiplyMV(pivot, 0, matrix, kDrawingInvert, pivot, 4);

        // current pivot
        float tapX = (mVboCurrent.getBitmapWidth() / 2.0f + ((pivot[0] * 2.0f) / mVboCurrent.getModelWidth() * mVboCurrent.getBitmapWidth() / 2.0f));
        float tapY = (mVboCurrent.getBitmapHeight() / 2.0f - ((pivot[1] * 2.0f) / mVboCurrent.getModelHeight() * mVboCurrent.getBitmapHeight() / 2.0f));

        ISv2PageData p = pageDataCenter;
        if (p != null) {
            boolean dirty = false;
            for (ISv2Area area : p.getSv2TapAreas()) {
                if (area.contains(tapX, tapY)) {
                    handled = area.onTap(tapX, tapY, call);
                    if (handled) {
                        dirty = true; // dirty for check animation allowance
                        break;
                    }
                }
            }

            // Checked after the areas, so a tap can both trigger an area and toggle the bookmark.
            if (checkTapDogEar(mVboCurrent.getModelWidth(), mVboCurrent.getModelHeight(), mVboCurrent.getBitmapWidth(), mVboCurrent.getBitmapHeight(), tapX, tapY)) {
                call.tapBookmark(p);
                dirty = handled = true;
            }
            if (dirty) {
                // Refreshes the page so tap effects such as area animations are picked up in later
                // frames.
                p.update(this);
            }
        }

        // top pivot
        if (!handled) {
            Matrix.invertM(matrix, kDrawingInvert, matrix, kTopMatrix);
            // Clears the pivot, including the previous result in pivot[0..3], before reusing it
            // for the top page.
            pivot[0] = 0.0f; pivot[1] = 0.0f; pivot[2] = 0.0f; pivot[3] = 0.0f;
            pivot[4] = 0.0f; pivot[5] = 0.0f; pivot[6] = 0.0f; pivot[7] = 1.0f;
            pivot[4] = x / mRootRenderer.getScreenWidth() * 2.0f - 1.0f;
            pivot[5] = 1.0f - y / mRootRenderer.getScreenHeight() * 2.0f;
            Matrix.multiplyMV(pivot, 0, matrix, kDrawingInvert, pivot, 4);

            // top page pivot
            tapX = (mVboTop.getBitmapWidth() / 2.0f + ((pivot[0] * 2.0f) / mVboTop.getModelWidth()    * mVboTop.getBitmapWidth()    / 2.0f));
            tapY = (mVboTop.getBitmapHeight() / 2.0f - ((pivot[1] * 2.0f) / mVboTop.getModelHeight() * mVboTop.getBitmapHeight() / 2.0f));


            p = pageDataTop;
            if (p != null) {
                boolean dirty = false;
                for (ISv2Area area : p.getSv2TapAreas()) {
                    if (area.contains(tapX, tapY) && area.onTap(tapX, tapY, call)) {
                        dirty = handled = true;
                    }
                }
                if (checkTapDogEar(mVboTop.getModelWidth(), mVboTop.getModelHeight(), mVboTop.getBitmapWidth(), mVboTop.getBitmapHeight(), tapX, tapY)) {
                    call.tapBookmark(p);
                    dirty = handled = true;
                }
                if (dirty) {
                    p.update(this);
                }
            }
        }

        // bottom pivot
        if (!handled) {
            Matrix.invertM(matrix, kDrawingInvert, matrix, kBottomMatrix);
            // Same reset as for the top page, now mapped through the bottom page's matrix.
            pivot[0] = 0.0f; pivot[1] = 0.0f; pivot[2] = 0.0f; pivot[3] = 0.0f;
            pivot[4] = 0.0f; pivot[5] = 0.0f; pivot[6] = 0.0f; pivot[7] = 1.0f;
            pivot[4] = x / mRootRenderer.getScreenWidth() * 2.0f - 1.0f;
            pivot[5] = 1.0f - y / mRootRenderer.getScreenHeight() * 2.0f;
            Matrix.multiplyMV(pivot, 0, matrix, kDrawingInvert, pivot, 4);

            // bottom page pivot
            tapX = (mVboBottom.getBitmapWidth() / 2.0f + ((pivot[0] * 2.0f) / mVboBottom.getModelWidth() * mVboBottom.getBitmapWidth() / 2.0f));
            tapY = (mVboBottom.getBitmapHeight() / 2.0f - ((pivot[1] * 2.0f) / mVboBottom.getModelHeight() * mVboBottom.getBitmapHeight() / 2.0f));

            p = pageDataBottom;
            if (p != null) {
                boolean dirty = false;
                for (ISv2Area area : p.getSv2TapAreas()) {
                    if (area.contains(tapX, tapY) && area.onTap(tapX, tapY, call)) {
                        dirty = handled = true;
                    }
                }
                if (checkTapDogEar(mVboBottom.getModelWidth(), mVboBottom.getModelHeight(), mVboBottom.getBitmapWidth(), mVboBottom.getBitmapHeight(), tapX, tapY)) {
                    call.tapBookmark(p);
                    dirty = handled = true;
                }
                if (dirty) {
                    p.update(this);
                }
            }
        }

        return handled;
    }

    @Override
    public void releaseGLResources() {
        Logger.debug("##### reset #####");
        // Deletes the textures; initGLResources must run again before the next draw.
        purgeTextures();
    }

    @Override
    public void resetZoomAndScroll() {
        // Deferred through the queue; draw() performs the reset once the center page has a width.
        mRootRenderer.queueEvent(mResetZoomAndScroll);
    }

    @Override
    public void setUpdateDataFlag() {
        bUpdateDataFlag = true;
    }

    /**
     * Zooms by mscale about a focus point given in normalized screen coordinates. Zoom below 1 is
     * not kept: the scaling matrix is then reset to identity.
     */
    public class ScaleRunnable implements Runnable {

        private float mscale;
        private float mpivotX;
        private float mpivotY;

        public ScaleRunnable(float scale, float pivotX, float pivotY) {
            mscale = scale;
            mpivotX = pivotX;
            mpivotY = pivotY;
        }

        @Override
        public void run() {
            // calc zoom
            float[] anchor = {cvtFocusX(mpivotX), cvtFocusY(mpivotY), 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, };

            // The anchor is taken through the inverse of drawing x scaling, giving the focus point
            // in unscaled world coordinates.
            Matrix.multiplyMM(matrix, kDrawingWork, matrix, kDrawingMatrix, matrix, kScalingMatrix);
            Matrix.invertM(matrix, kDrawingInvert, matrix, kDrawingWork);
            Matrix.multiplyMV(anchor, 4, matrix, kDrawingInvert, anchor, 0);

            float posx = anchor[4];
            float posy = anchor[5];

            float scale = mscale;
            float scalefactor = matrix[kDrawingMatrix] * matrix[kScalingMatrix] * mscale;

            // Example: a current factor of 2 with mscale 3 requests 6, above maxScale 4, so scale
            // becomes 4 / 2 = 2.
            if (scalefactor > 1.f) {
                // scale factor over maxScale(fixed value)
                if (scalefactor > maxScale) {
                    // change scale factor value
                    scale = maxScale / (matrix[kDrawingMatrix] * matrix[kScalingMatrix]);
                }

                // Uses the requested factor before any maxScale limit; the pivot is kept within 1
                // - norm of the center on each axis.
                float norm = 1.0f / scalefactor;

                float edge_plus = 1.0f - norm;
                float edge_minus = norm - 1.0f;

                if (posx > edge_plus) {
                    posx = edge_plus;
                }
                if (posx < edge_minus) {
                    posx = edge_minus;
                }

                if (posy > edge_plus) {
                    posy = edge_plus;
                }
                if (posy < edge_minus) {
                    posy = edge_minus;
                }

                // set scaling work-matrix
                System.arraycopy(matrix, kScalingMatrix, matrix, kScalingWork, 16);

                // set current position to center at 0,0
                Matrix.translateM(matrix, kScalingWork, posx, posy, 0.f);
                // scaling
                Matrix.scaleM(matrix, kScalingMatrix, matrix, kScalingWork, scale, scale, 1.f);
                // shift back position to original post
                Matrix.translateM(matrix, kScalingMatrix, -posx, -posy, 0.f);
            } else {
                // Any resulting factor of 1 or less resets to identity, so pinching out fully
                // returns to an unzoomed page.
                Matrix.setIdentityM(matrix, kScalingMatrix);
            }
            // Re-clamps the position, since the visible world rectangle shrinks or grows with the
            // zoom.
            checkBoundary();
            mRootRenderer.requestRender();
        }
    }

    /**
     * Starts a 300-tick momentum animation toward a point ahead of the current position in the
     * fling direction.
     */
    public class ZoomScrollerRunnable implements Runnable {
        private float mVelocityX;
        private float mVelocityY;

        public ZoomScrollerRunnable(float vx, float vy) {
            mVelocityX = vx;
            mVelocityY = vy;
        }

        @Override
        public void run() {
            float factorX = 0.2f;
            float factorY = 0.2f;

            float target_pos[] = {current_position_x, current_position_y};                  // target position

            float start_pos[] = {current_position_x, current_position_y};                   // current position
            // x follows the velocity and y is negated because GL y points up; vx = 5 moves the
            // target 1.0 to the right.
            target_pos[0] = current_position_x + mVelocityX * factorX;
            target_pos[1] = current_position_y - mVelocityY * factorY;

            // y is limited to twice the viewport height in either direction.
            if (target_pos[1] > getViewportHeight() * 2) {
                target_pos[1] = getViewportHeight() * 2;
            } else if (target_pos[1] < -getViewportHeight() * 2) {
                target_pos[1] = -getViewportHeight() * 2;
            }
            // Uses the frame tick as the start, the same clock draw() measures elapsed time with.
            startTick = mRootRenderer.getFrameTick();
            getInterpolator().setInitialPosition(start_pos, target_pos, 300);
            mRootRenderer.requestRender();
        }
    }

    /**
     * Toggles the zoom: at scale 1 it zooms 2x about the pivot, otherwise it returns to identity.
     */
    public class DoubleTapRunnable implements Runnable {

        private float mPivotX;
        private float mPivotY;

        public DoubleTapRunnable(float pivotX, float pivotY) {
            mPivotX = pivotX;
            mPivotY = pivotY;
        }

        @Override
        public void run() {
            // Scaling about the pivot keeps that point fixed: with pivot x 0.5, translating by
            // 0.5, scaling by 2 and translating by -0.5 maps 0.5 to 0.5.
            if (matrix[kScalingMatrix] == 1.f) {
                Matrix.setIdentityM(matrix, kScalingMatrix);
                // Translate scaling origin to pivot
                Matrix.translateM(matrix, kScalingMatrix, mPivotX, mPivotY, 0.f);
                Matrix.scaleM(matrix, kScalingMatrix, 2, 2, 1.f);
                // Translate scaling origin from pivot
                Matrix.translateM(matrix, kScalingMatrix, -mPivotX, -mPivotY, 0.f);
            } else {
                Matrix.setIdentityM(matrix, kScalingMatrix);
            }
            mRootRenderer.requestRender();
        }

    }

    /**
     * Sets the position outright; draw() queues one for each interpolated frame.
     */
    public class ScrollAbsRunnable implements Runnable {

        private float mX;
        private float mY;

        public ScrollAbsRunnable(float x, float y) {
            this.mX = x;
            this.mY = y;
        }

        @Override
        public void run() {
            Logger.debug("##[ScrollAbsRunnable %.4f, %.4f]", mX, mY);
            current_position_x = mX;
            current_position_y = mY;
            Logger.debug("scroll set current_position(%.4f,%.4f)", current_position_x, current_position_y);
            mRootRenderer.requestRender();
        }
    }

    /**
     * Positions relative to the base snapshot from onDown, with y negated because GL y points up:
     * with base_y 0, dy 0.1 and a viewport height of 2, y becomes -0.2.
     */
    public class ScrollRunnable implements Runnable {

        private float mdx;
        private float mdy;

        public ScrollRunnable(float dx, float dy) {
            mdx = dx;
            mdy = dy;
        }

        @Override
        public void run() {
            Logger.debug("##[ScrollRunnable %.4f, %.4f]", mdx, mdy);
            current_position_x = current_base_x + mdx * mRootRenderer.getViewportWidth();
            current_position_y = current_base_y - mdy * mRootRenderer.getViewportHeight();
            Logger.debug("scroll set current_position(%.4f,%.4f)", current_position_x, current_position_y);
            mRootRenderer.requestRender();
        }
    }

}
