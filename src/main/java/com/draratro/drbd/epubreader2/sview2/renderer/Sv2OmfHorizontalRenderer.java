/*
 * Draws a horizontal strip of up to three pages, the current one in the centre with its neighbours
 * on either side, using OpenGL ES 2.0, and turns touch gestures into scrolling, zooming, page
 * turns and taps on page areas. Gesture callbacks do not change state directly: they hand
 * runnables to the root renderer's queueEvent, and those runnables update the shared matrix array
 * and the current and base positions that draw() reads on each frame. Animated moves run through a
 * position interpolator, and draw() queues each of its steps back as an absolute scroll. When a
 * move or drag ends, adjustPagePosition asks the root renderer to shift pages, and the shift
 * callbacks rebase the position by the distance between page centres. Discrete page scrolls wait
 * in a queue and run one at a time once no animation is running, and initGLResources must run
 * before draw because it creates the textures that updatePageData fills.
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
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.ISv2RenderingInfo;
import com.draratro.drbd.epubreader2.sview2.MatrixHelper;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;
import com.draratro.drbd.epubreader2.sview2.area.Sv2Area;

import logging.Logger;
import app.opengl.GlTexture;
import app.opengl.Texture;

import java.util.LinkedList;

public class Sv2OmfHorizontalRenderer  implements ISv2OmfHorizontalRenderer {

    /**
     * Applies one pinch step. It finds the pinch focus in model coordinates, caps the total x
     * scale at maxScale and clamps the focus so the zoomed view stays inside the [-1,1] model
     * square. It then rescales the scaling matrix around that focus. When the resulting total
     * scale is at or below 1, the scaling matrix is reset to identity, so zooming out never
     * shrinks the page below its fitted size.
     */
    public class ScaleRunnable implements Runnable {

        private float scale;
        private float focusX;
        private float focusY;

        public ScaleRunnable(float scale, float focusX, float focusY) {
            this.scale = scale;
            this.focusX = focusX;
            this.focusY = focusY;
        }

        @Override
        public void run() {
            // Indices 0..3 hold the converted focus as a homogeneous vector with w = 1. Indices
            // 4..7 receive the same point after it is mapped through the inverse matrix, and only
            // 4 and 5 are read back.
            float[] point = new float[] { cvtFocusX(focusX), cvtFocusY(focusY), 0f, 1f, 0f, 0f, 0f, 1f };

            // Transforms the pinching point into model coordinate system.
            Matrix.multiplyMM(matrix, kDrawingWork, matrix, kDrawingMatrix, matrix, kScalingMatrix);
            Matrix.invertM(matrix, kDrawingInvert, matrix, kDrawingWork);
            Matrix.multiplyMV(point, 4, matrix, kDrawingInvert, point, 0);

            float focusModelX = point[4];
            float focusModelY = point[5];

            float targetScale = scale;

            // Checks max scale.
            float estimatedScale = matrix[kDrawingMatrix] * matrix[kScalingMatrix] * targetScale;
            Logger.log("estimated scale:%.4f", estimatedScale);
            if (estimatedScale > 1f) {
                if (estimatedScale > maxScale) {
                    estimatedScale = maxScale;
                    targetScale = estimatedScale / (matrix[kDrawingMatrix] * matrix[kScalingMatrix]);
                }

                // Calc boundary.
                float nx = 1f - 1f / estimatedScale;
                float xb = 1f / estimatedScale - 1f;

                if (focusModelX > nx) {
                    focusModelX = nx;
                }

                if (focusModelX < xb) {
                    focusModelX = xb;
                }

                if (focusModelY > nx) {
                    focusModelY = nx;
                }

                if (focusModelY < xb) {
                    focusModelY = xb;
                }

                // Adjusts scaling matrix.
                System.arraycopy(matrix, kScalingMatrix, matrix, kScalingWork, 16);
                Matrix.translateM(matrix, kScalingWork, focusModelX, focusModelY, 0f);
                Matrix.scaleM(matrix, kScalingMatrix, matrix, kScalingWork, targetScale, targetScale, 1f);
                Matrix.translateM(matrix, kScalingMatrix, -focusModelX, -focusModelY, 0f);
            } else {
                Matrix.setIdentityM(matrix, kScalingMatrix);
            }

            // The position is clamped again for the new zoom before a frame is requested, since a
            // zoom-out can leave the page outside the allowed region.
            checkBoundary();

            mRootRenderer.requestRender();
        }
    }

    /**
     * Moves the view during a drag. Each delta is measured from the position that mSetBaseRunnable
     * captured at touch-down, not from the previous drag step, so deltas from successive events do
     * not add up.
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
            Logger.log("##[ScrollRunnable %.4f, %.4f]", mdx, mdy);
            current_position_x = current_base_x + mdx * mRootRenderer.getViewportWidth();
            // Screen y grows downward while model y grows upward, so the y delta is subtracted.
            // Example with viewport height 2: a drag of 0.1 moves y from base 0 to -0.2.
            current_position_y = current_base_y - mdy * mRootRenderer.getViewportHeight();
            Logger.log("scroll set current_position(%.4f,%.4f)", current_position_x, current_position_y);

            mRootRenderer.requestRender();
        }
    }

    /**
     * Starts an inertial scroll while zoomed. The target is the current position plus 0.2 ×
     * velocity, and the interpolator animates towards it over 300 ticks; draw() then applies the
     * intermediate positions.
     */
    public class ZoomScrollerRunnable implements Runnable {

        private float mVelocityX;
        private float mVelocityY;

        public ZoomScrollerRunnable(float velocityX, float velocityY) {
            mVelocityX = velocityX;
            mVelocityY = velocityY;
        }

        @Override
        public void run() {
            float[] from = new float[] { current_position_x, current_position_y };
            float[] to = new float[] { current_position_x, current_position_y };
            to[0] += (mVelocityX * 0.2f);
            to[1] -= (mVelocityY * 0.2f);

            // Only x is limited here, to ±2 viewport widths; y is left to the checkBoundary call
            // that draw() makes on every frame. Example with viewport width 2 and velocityX 30: 0
            // + 6 is clamped to 4.
            if (to[0] > getViewportWidth() * 2.0f) {
                to[0] = getViewportWidth() * 2.0f;
            }
            else if (to[0] < -getViewportWidth() * 2.0f) {
                to[0] = -getViewportWidth() * 2.0f;
            }

            // draw() measures animation progress as getFrameTick() − startTick, so the start tick
            // is recorded before the interpolator is armed.
            startTick = mRootRenderer.getFrameTick();

            getInterpolator().setInitialPosition(from, to, 300);

            mRootRenderer.requestRender();
        }
    }

    /**
     * Toggles between 2× zoom about the pivot and no zoom; onDoubleTap has already converted the
     * pivot to model coordinates. The test compares the x scale exactly with 1, so any other zoom
     * level, including one set by a pinch, is reset to identity instead of being doubled.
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
            Logger.log("##[DoubleTapRunnable(%.4f,%.4f)]", mPivotX, mPivotY);
            if (matrix[kScalingMatrix] == 1f) {
                Matrix.setIdentityM(matrix, kScalingMatrix);
                Matrix.translateM(matrix, kScalingMatrix, mPivotX, mPivotY, 0f);
                Matrix.scaleM(matrix, kScalingMatrix, 2f, 2f, 1f);
                Matrix.translateM(matrix, kScalingMatrix, -mPivotX, -mPivotY, 0f);
            } else {
                Matrix.setIdentityM(matrix, kScalingMatrix);
            }

            mRootRenderer.requestRender();
        }
    }

    /**
     * Sets the position to absolute values. draw() queues one of these for each interpolator step,
     * which is how animated scrolls move the page.
     */
    public class ScrollAbsRunnable implements Runnable {

        private float mX, mY;

        public ScrollAbsRunnable(float x, float y) {
            mX = x;
            mY = y;
        }

        @Override
        public void run() {
            Logger.log("##[ScrollAbsRunnable %.4f, %.4f]", mX, mY);
            current_position_x = mX;
            current_position_y = mY;
            Logger.log("scroll set current_position(%.4f,%.4f)", current_position_x, current_position_y);

            mRootRenderer.requestRender();
        }
    }

    /**
     * Receives the dog-ear rectangle in bitmap pixels and whether it sits on the left corner; the
     * returned value becomes calcDogEarArea's result.
     */
    public interface ICalcDogEarArea {
        boolean onResult(ISv2Area dogEarArea, boolean left_side);
    }

    /**
     * Set when a pinch begins and cleared on the next onDown. While it is set, scroll and fling
     * gestures are ignored so that a pinch does not also drag or turn pages.
     */
    private boolean bPinchFlag = false;

    private static final float kZoomScrollThreshold = 1f;
    private static final float kMargin = 0f; // left/right margin
    /**
     * Offsets into the matrix array, each a 16-float column-major slot as used by
     * android.opengl.Matrix. They cover the drawing and scaling matrices with their work slots,
     * the inverse used for hit testing, one placement matrix for each page (left, centre, right)
     * and a work slot for boundary checks. The nine slots span indices 0 to 143.
     */
    private static final int kDrawingMatrix = 0;
    private static final int kDrawingWork = 16;
    private static final int kScalingMatrix = 32;
    private static final int kScalingWork = 48;
    private static final int kCenterMatrix = 96;
    private static final int kLeftMatrix = 80;
    private static final int kRightMatrix = 112;
    private static final int kDrawingInvert = 64;
    private static final int kBoundaryWork = 128;
    private static final int kMatrixCounts = 9;
    /**
     * Upper limit on the combined x scale of the drawing and scaling matrices; only ScaleRunnable
     * enforces it.
     */
    private static final float maxScale = 4f;

    private boolean bForceResetInterpolator;
    /**
     * Model-space offset of the centre page; the left and right pages are drawn relative to it.
     * The base pair is the position at touch-down and serves as the origin for drag deltas.
     */
    private float current_position_x;
    private float current_position_y;
    private float current_base_x;
    private float current_base_y;
    /**
     * Captures the current position as the drag origin. onDown queues it so that the following
     * ScrollRunnable deltas start from where the page was when the finger went down.
     */
    private Runnable mSetBaseRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.log("##[SetBaseRunnable]");
            current_base_x = current_position_x;
            current_base_y = current_position_y;

            mRootRenderer.requestRender();
        }
    };
    /**
     * checkBoundary asks this object how far the position may go for the current viewport and
     * centre page size.
     */
    private IViewportBoundary viewportBoundary = new ViewportBoundaryOmfHorizontal();

    /**
     * Pending page scrolls (mScrollLeft or mScrollRight), run oldest first. Adding and polling
     * both lock on the queue itself.
     */
    private LinkedList<Runnable> scrollRequestQueue = new LinkedList<Runnable>();

    /**
     * Runs at most one queued scroll, and only when no interpolated animation is in progress.
     * Otherwise the request stays queued, and checkScrollRequestQueue posts this runnable again
     * after the next draw, so consecutive page scrolls play one after another instead of replacing
     * each other.
     */
    private Runnable mScrollRequest = new Runnable() {

        @Override
        public void run() {
            if (!scrollRequestQueue.isEmpty()) {
                if (getInterpolator().isCompleted()) {
                    Runnable runnable;
                    synchronized (scrollRequestQueue) {
                        runnable = scrollRequestQueue.poll();
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }

            }
        }
    };

    /**
     * Queued by scrollRight; runs scrollTo(1), which brings the left neighbour into view.
     */
    private final Runnable mScrollRight = new Runnable() {

        @Override
        public void run() {
            scrollTo(1);
        }
    };

    /**
     * Queued by scrollLeft; runs scrollTo(0), which brings the right neighbour into view.
     */
    private final Runnable mScrollLeft = new Runnable() {

        @Override
        public void run() {
            scrollTo(0);
        }
    };

    @NonNull private Context mContext;
    /**
     * Supplies screen and viewport sizes, GL programs, page data, ticks and the event queue
     * through which the state changes here are applied.
     */
    @NonNull private IRootRenderer mRootRenderer;
    @NonNull private IPositionInterpolator mPositionInterpolator;
    @NonNull private IAreaVBO mVboArea;
    /**
     * Geometry for the three shown pages. mVboCurrent's model width is the centre page width in
     * model units and is used throughout for thresholds and offsets.
     */
    private IPageVBO mVboCurrent;
    private IPageVBO mVboLeft;
    private IPageVBO mVboRight;

    /**
     * Nine 4×4 matrices stored back to back at the k…Matrix offsets.
     */
    private float[] matrix = new float[16 * kMatrixCounts];

    /**
     * When set, updatePageData reloads the left and right pages as well. It is set after a page
     * shift and by setUpdateDataFlag, and cleared at the end of each updatePageData call that
     * finds a centre page.
     */
    private boolean bUpdateDataFlag = false;
    /**
     * True between initGLResources and purgeTextures, so texture names are generated only once per
     * GL setup.
     */
    private boolean bSetupTextures = false;

    /**
     * GL texture names for the left, centre and right pages, in that order; each is -1 until
     * glGenTextures fills it.
     */
    private int[] textures = { -1, -1, -1 };
    private Texture textureLeft;
    private Texture textureCenter;
    private Texture textureRight;

    @Nullable
    private ISv2PageData pageDataLeft;

    @Nullable
    private ISv2PageData pageDataCenter;

    @Nullable
    private ISv2PageData pageDataRight;
    /**
     * Drawing rectangles of the three pages in model units, centred on the origin, as computed by
     * calcPageRect.
     */
    private RectF leftRect = new RectF();
    private RectF centerRect = new RectF();
    private RectF rightRect = new RectF();

    /**
     * Queued when a drag or fling ends and when an animation finishes, to decide whether the page
     * has moved far enough to shift.
     */
    private Runnable mAdjustPagePositionRunnable = new Runnable() {

        @Override
        public void run() {
            adjustPagePosition();
        }
    };

    /**
     * Tick at which the running interpolator animation started.
     */
    private long startTick = 0;

    /**
     * Runs after a shift requested while the page was pushed left. It adds half the new centre
     * width, half the new left width and the gap, which cancels the left page's drawing offset in
     * draw(). As a result, a page that moves from the centre slot to the left slot stays at the
     * same place on screen. The base is set to the new position as well.
     */
    private ISv2RenderingInfo.IShiftCallback goRightCallback = new ISv2RenderingInfo.IShiftCallback() {

        @Override
        public void onCompleted(int pageShift) {
            // A shift of 0 means nothing changed, so the page data and the position are kept.
            if (pageShift == 0) {
                return;
            }

            cleanUpPageData(pageShift);
            updatePageData();

            current_position_x += (mVboCurrent.getModelWidth() + mVboLeft.getModelWidth()) / 2f + leftGap();
            current_base_x = current_position_x;
            current_base_y = current_position_y;

            Logger.log("### go right %.4f ###", current_position_x);
        }
    };

    /**
     * Calls cleanup on the page two steps from the current one. After pageShift 2 that is the page
     * after the next one; after any other value it is the page before the previous one. Setting
     * the flag makes the following updatePageData reload all three shown pages.
     */
    private void cleanUpPageData(int pageShift) {
        ISv2PageData pageData = mRootRenderer.getCurrentPageData();
        if (pageData != null) {
            if (pageShift == 2) {
                pageData = pageData.nextPageData();
                if (pageData != null) {
                    if (pageData.nextPageData() != null) {
                        pageData.nextPageData().cleanup();
                    }
                }
            } else {
                pageData = pageData.prevPageData();
                if (pageData != null) {
                    if (pageData.prevPageData() != null) {
                        pageData.prevPageData().cleanup();
                    }
                }
            }
        }

        bUpdateDataFlag = true;
    }

    private ISv2RenderingInfo.IShiftCallback goLeftCallback = new ISv2RenderingInfo.IShiftCallback() {

        @Override
        public void onCompleted(int pageShift) {
            if (pageShift == 0) {
                return;
            }

            cleanUpPageData(pageShift);
            updatePageData();

            // Mirror of goRightCallback: subtracting the distance between the new right page and
            // the new centre cancels the right page's drawing offset in draw().
            current_position_x -= (mVboRight.getModelWidth() + mVboCurrent.getModelWidth()) / 2f + rightGap();
            current_base_x = current_position_x;
            current_base_y = current_position_y;

            Logger.log("### go left %.4f ###", current_position_x);
        }
    };

    /**
     * Only requests a frame, since each ScaleRunnable step has already applied its zoom.
     */
    private Runnable mScaleEndRunnable = new Runnable() {

        @Override
        public void run() {
            mRootRenderer.requestRender();
        }
    };

    /**
     * Only sets a flag. draw() applies the reset once the centre page has a nonzero model width,
     * because showCurrentPageTop positions the page from that width.
     */
    private Runnable mResetZoomAndScroll = new Runnable() {

        @Override
        public void run() {
            bResetZoomAndScroll = true;
        }
    };

    private boolean bResetZoomAndScroll = false;

    public static Sv2OmfHorizontalRenderer newInstance(Context context, IRootRenderer rootRenderer) {
        return new Sv2OmfHorizontalRenderer(context, rootRenderer);
    }

    private Sv2OmfHorizontalRenderer(@NonNull Context context, @NonNull IRootRenderer rootRenderer) {
        mContext = context;
        mRootRenderer = rootRenderer;
        // Drives the animated scrolls and flings that draw() steps through.
        mPositionInterpolator = AccDecPositionInterpolator.newInstance(context);

        mVboLeft = new PageVBO();
        mVboCurrent = new PageVBO();
        mVboRight = new PageVBO();
        mVboArea = new AreaVBO();

        // Resets the positions and matrices; initGLResources calls it again whenever it creates
        // the textures.
        init();
    }

    /**
     * Asks the root renderer to shift pages once the centre page has moved more than half its
     * width plus the gap. Moving far to the left brings the right neighbour in, and moving far to
     * the right brings the left one. Example: a centre width of 1.5 with no gap gives thresholds
     * of ±0.75. Shift code 1 is logged as forward and 2 as backward. Content direction 0 treats
     * the right neighbour as the next page, matching updatePageData.
     */
    private void adjustPagePosition() {
        Logger.log("adjustPagePosition(x:%.4f, y:%.4f)", current_position_x, current_position_y);

        if (current_position_x < -(mVboCurrent.getModelWidth() / 2f + rightGap() + kMargin)) {
            switch (mRootRenderer.getContentDirection()) {
            case 0:
                Logger.log("request Forward");
                mRootRenderer.shift(1, goRightCallback);
                break;
            case 1:
                Logger.log("request Backward");
                mRootRenderer.shift(2, goRightCallback);
                break;
            }
        } else if (current_position_x > mVboCurrent.getModelWidth() / 2f + leftGap() + kMargin) {
            switch (mRootRenderer.getContentDirection()) {
            case 0:
                Logger.log("request Backward");
                mRootRenderer.shift(2, goLeftCallback);
                break;
            case 1:
                Logger.log("request Forward");
                mRootRenderer.shift(1, goLeftCallback);
                break;
            }
        }

        mRootRenderer.requestRender();
    }

    /**
     * Converts the dog-ear size from model units to bitmap pixels using the bitmap-per-model
     * ratio. Example: bitmap width 1200, model width 1.5 and dog-ear width 0.1 give 80 px. Spread
     * 1 places it at the top-left corner and spread 2 at the top-right; any other spread follows
     * the content direction (0 right, otherwise left). Returns false without calling the handler
     * when the root renderer has no dog-ear VBO.
     */
    private boolean calcDogEarArea(
        float modelWidth, float modelHeight, float bitmapWidth, float bitmapHeight, int spread, ICalcDogEarArea handler)
    {
        IDogEarVBO dogEarVBO = mRootRenderer.getDogEarVBO();
        if (dogEarVBO != null) {
            float dw = bitmapWidth / modelWidth * dogEarVBO.width();
            float dh = bitmapHeight / modelHeight * dogEarVBO.height();

            Sv2Area dogEarArea = new Sv2Area();

            boolean left_side = false;
            switch (spread) {
            case 1:
                // top left corner
                dogEarArea.left = 0;
                dogEarArea.top = 0;
                dogEarArea.right = dw;
                dogEarArea.bottom = dh;
                left_side = true;
                break;
            case 2:
                // top right corner
                dogEarArea.left = bitmapWidth - dw;
                dogEarArea.top = 0f;
                dogEarArea.right = bitmapWidth;
                dogEarArea.bottom = dh;
                break;
            default:
                if (mRootRenderer.getContentDirection() == 0) {
                    dogEarArea.left = bitmapWidth - dw;
                    dogEarArea.top = 0f;
                    dogEarArea.right = bitmapWidth;
                    dogEarArea.bottom = dh;
                } else {
                    dogEarArea.left = 0;
                    dogEarArea.top = 0;
                    dogEarArea.right = dw;
                    dogEarArea.bottom = dh;
                    left_side = true;
                }
                break;
            }

            return handler.onResult(dogEarArea, left_side);
        }

        return false;
    }

    /*
     * Calculates drawing area and stores in rect.
     */
    private void calcPageRect(RectF rect, Bitmap bitmap) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();

        // Drawing area normalize to screen.
        float dw = bw * (getScreenHeight() / bh) / getScreenWidth() * 2f;
        float dh = bh * (getScreenHeight() / bh) / getScreenHeight() * 2f;

        // Store left bottom and right top coordinates to rect.
        // Y coordinate is opposite orientation.
        rect.left = -dw / 2f;
        rect.right = dw / 2f;
        rect.top = dh / 2f;
        rect.bottom = -dh / 2f;
    }

    /**
     * Computes the visible model region for the current scale and drawing matrices, then lets
     * viewportBoundary clamp the position to it; the callback writes the adjusted position back.
     * If calcViewportBoundary returns false, the position is left unchanged.
     */
    private void checkBoundary() {
        float cur_x = current_position_x;
        float cur_y = current_position_y;

        float[] viewport = { 0f, 0f, 0f, 0f };

        Matrix.multiplyMM(matrix, kBoundaryWork, matrix, kScalingMatrix, matrix, kDrawingMatrix);
        if (MatrixHelper.calcViewportBoundary(viewport, 0, matrix, kBoundaryWork)) {
            viewportBoundary.boundaryCheck(mRootRenderer, viewport, 0
                    , mVboCurrent.getModelWidth(), mVboCurrent.getModelHeight()
                    , cur_x, cur_y, new IViewportBoundary.IBoundaryCheckCallback() {

                @Override
                public void onResult(float adjusted_x, float adjusted_y) {
                    current_position_x = adjusted_x;
                    current_position_y = adjusted_y;
                }
            });
        }

    }

    /**
     * Called at the end of every draw. While requests remain, it keeps posting mScrollRequest and
     * requesting frames, so a request held back by a running animation is tried again on each
     * frame until it runs.
     */
    private void checkScrollRequestQueue() {
        if (!scrollRequestQueue.isEmpty()) {
            mRootRenderer.queueEvent(mScrollRequest);
            mRootRenderer.requestRender();
        }
    }

    /**
     * Tests a point in bitmap pixels against the page's dog-ear rectangle; returns false when no
     * dog-ear VBO exists.
     */
    private boolean checkTapDogEar(float modelWidth, float modelHeight, float bitmapWidth, float bitmapHeight, int spread, final float px, final float py) {
        return calcDogEarArea(
            modelWidth, modelHeight, bitmapWidth, bitmapHeight, spread, new ICalcDogEarArea() {

                @Override
                public boolean onResult(ISv2Area dogEarArea, boolean left_side) {
                    return dogEarArea.contains(px, py);
                }
            }
        );
    }

    // translate from screen coord([0-1],[0-1]) to model
    // coord([-1,1],[-1,1])
    private float cvtFocusX(float x) {
        // Example, if getViewportWidth() is 2: x = 0.25 gives -0.5 and x = 1 gives 1.
        return (x) * getViewportWidth() - 1f;
    }

    // translate from screen coord([0-1],[0-1]) to model
    // coord([-1,1],[-1,1])
    private float cvtFocusY(float y) {
        // Y is flipped, so the top of the screen (y = 0) maps to 1 when the viewport height is 2.
        return 1f - (y) * getViewportHeight();
    }

    /**
     * Fills an area of a page with a flat RGBA colour, placed by the page matrix at matrixOffset.
     * The area VBO is rebuilt from the area's bitmap coordinates on every call.
     */
    private void drawAreaMarker(
        int matrixOffset, @NonNull RectF drawingArea
        , @NonNull ISv2Area area, float bitmapWidth, float bitmapHeight, float[] color, int colorOffset)
    {
        mVboArea.setArea(drawingArea, area, bitmapWidth, bitmapHeight);

        IDrawTapAreaProgram program = mRootRenderer.getDrawTapAreaProgram();

        mVboArea.bind();
        program.useProgram();

        program.set_uPVMatrix(matrix, matrixOffset);
        program.set_aPosition(mVboArea.stride(), 0);
        program.set_uColor(color, colorOffset);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboArea.counts());

        program.release();
        mVboArea.unbind();
    }

    /**
     * Draws a texture over an area using texture unit 1, which leaves unit 0 to the page texture.
     * Each vertex has its position at offset 0 and its texture coordinates at offset 3 within the
     * VBO stride.
     */
    private void drawAreaTexture(
        int matrixOffset, @NonNull RectF drawingArea
        , @NonNull ISv2Area area, @NonNull Texture texture, float bitmapWidth, float bitmapHeight)
    {
        mVboArea.setArea(drawingArea, area, bitmapWidth, bitmapHeight);

        IDrawDogEarProgram program = mRootRenderer.getDrawDogEarProgram();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

        mVboArea.bind();
        program.useProgram();

        program.set_uTex(1);
        program.set_uPVMatrix(matrix, matrixOffset);
        program.set_aPosition(mVboArea.stride(), 0);
        program.set_aTexCoord(mVboArea.stride(), 3);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboArea.counts());

        program.release();
        mVboArea.unbind();
    }

    /**
     * Draws the overlays of one page in this order: image marks of tap areas, link outlines when
     * kShowLink is set, translucent blue markers when kDrawTapArea is set, and the tap animation.
     * Last come the dog-ear marker and, for a bookmarked page, the dog-ear image. Nothing is drawn
     * for null page data.
     */
    private void drawTapArea(final int matrixOffset, final RectF pageArea, final float bitmapWidth, final float bitmapHeight, ISv2PageData pageData) {
        if (pageData != null) {
            for (ISv2Area area : pageData.getSv2TapAreas()) {
                Texture texture = area.getTexture();

                // draw image mark
                if (texture != null) {
                    drawAreaTexture(matrixOffset, pageArea, area, texture, bitmapWidth, bitmapHeight);
                }

                if (mRootRenderer.checkAppFlags(ReaderApplication.kShowLink)) {
                    IDrawUtils util = mRootRenderer.drawUtils();
                    if (util != null) {
                        util.drawLink(matrix, matrixOffset, pageArea, area, (int) bitmapWidth, (int) bitmapHeight, mRootRenderer.getLinkColor(), 0);
                    }
                }

                if (mRootRenderer.checkAppFlags(ReaderApplication.kDrawTapArea)) {
                    drawAreaMarker(matrixOffset, pageArea, area, bitmapWidth, bitmapHeight, new float[] { 0f, 0f, 1f, 0.2f }, 0);
                }

                // tap animation (fly effect)
                float animation = area.getAnimation();
                if (animation > 0f) {
                    drawAreaMarker(matrixOffset, pageArea, area, bitmapWidth, bitmapHeight, new float[] { 0.5f, 0.5f, 0.5f, (float) (Math.cos((1.0 - animation) * Math.PI / 2.0) * 0.8) }, 0);
                }
            }

            // The model size is taken from the page rectangle, so the dog-ear's pixel size matches
            // its size on the page. The handler's false return is not used here.
            calcDogEarArea(
                pageArea.right - pageArea.left, pageArea.top - pageArea.bottom, bitmapWidth, bitmapHeight, pageData.getSpread(), new ICalcDogEarArea() {

                    @Override
                    public boolean onResult(ISv2Area dogEarArea, boolean left_side) {
                        // draw rectangle mark
                        if (mRootRenderer.checkAppFlags(ReaderApplication.kDrawTapArea)) {
                            drawAreaMarker(matrixOffset, pageArea, dogEarArea, bitmapWidth, bitmapHeight, new float[] { 0f, 0.2f, 1f, 0.2f }, 0);
                        }

                        // draw dog eared image
                        if (pageData.isBookmarked()) {
                            // Left-corner dog-ears use the left texture and all others the right
                            // one.
                            Texture texture = left_side ? mRootRenderer.getLeftDogEarTexture() : mRootRenderer.getRightDogEarTexture();
                            if (texture != null) {
                                drawAreaTexture(matrixOffset, pageArea, dogEarArea, texture, bitmapWidth, bitmapHeight);
                            }
                        }

                        return false;
                    }
                }
            );
        }
    }

    /**
     * 0.04 model units divided by the x zoom, so the space between pages looks the same on screen
     * at any zoom: at 2× the gap is 0.02 units, which still shows as 0.04.
     */
    private float gap() {
        return (0.02f * 2f) / matrix[kScalingMatrix];
    }

    /**
     * Puts the current and base positions at the origin and sets all nine matrices to identity.
     */
    private void init() {
        bForceResetInterpolator = true;

        current_position_x = current_base_x = 0f;
        current_position_y = current_base_y = 0f;

        for (int i = 0; i < kMatrixCounts; ++i) {
            Matrix.setIdentityM(matrix, i * 16);
        }
    }

    /**
     * No gap when either page is missing, or when the centre is the right half and the left
     * neighbour the left half of a spread, so the two halves of a spread meet without a space. &&
     * binds tighter than ||, so the spread test is a single term.
     */
    private float leftGap() {
        return (pageDataCenter == null || pageDataLeft == null || pageDataCenter.getSpread() == ISpine.kSpreadRight && pageDataLeft.getSpread() == ISpine.kSpreadLeft) ? 0f : gap();
    }

    @NonNull private IPositionInterpolator getInterpolator() {
        return mPositionInterpolator;
    }

    /**
     * Deletes all three textures; clearing bSetupTextures lets the next initGLResources create
     * them again.
     */
    private void purgeTextures() {
        GLES20.glDeleteTextures(textures.length, textures, 0);

        bSetupTextures = false;
    }

    /**
     * Mirror of leftGap: no gap when the centre is the left half and the right neighbour the right
     * half of a spread.
     */
    private float rightGap() {
        return (pageDataCenter == null || pageDataRight == null || pageDataCenter.getSpread() == ISpine.kSpreadLeft && pageDataRight.getSpread() == ISpine.kSpreadRight) ? 0f : gap();
    }

    /**
     * Only queues the request; the scroll starts when checkScrollRequestQueue finds no running
     * animation.
     */
    private void scrollLeft() {
        synchronized (scrollRequestQueue) {
            scrollRequestQueue.addLast(mScrollLeft);
        }
        mRootRenderer.requestRender();
    }

    private void scrollRight() {
        synchronized (scrollRequestQueue) {
            scrollRequestQueue.addLast(mScrollRight);
        }
        mRootRenderer.requestRender();
    }

    // directionFlag: 0 scrolls to the left, 1 scrolls to the right
    private void scrollTo(int directionFlag) {
        if (pageDataCenter == null) {
            return;
        }

        ISv2PageData pageData = mRootRenderer.getCurrentPageData();
        if (pageData == null) {
            return;
        }

        float[] viewport = { 0f, 0f, 0f, 0f };

        int work = kBoundaryWork;
        Matrix.multiplyMM(matrix, work, matrix, kScalingMatrix, matrix, kDrawingMatrix);
        if (!MatrixHelper.calcViewportBoundary(viewport, 0, matrix, work)) {
            return;
        }

        // Indices 0 and 2 of the viewport are its left and right edges in model units.
        float left = viewport[0];
        float right = viewport[2];
        float view_width = right - left;

        float halfWidth = mVboCurrent.getModelWidth() / 2f;

        // lx and rx are the centre page's left and right edges at the current position.
        float cur_x = current_position_x;
        float lx = cur_x - halfWidth;
        float rx = cur_x + halfWidth;

        // directionFlag 0 tests the right neighbour and 1 tests the left one.
        if (directionFlag == 0 && mVboRight.getModelWidth() + rightGap() >= view_width || directionFlag == 1 && mVboLeft.getModelWidth() + leftGap() >= view_width) {
            // b: region of lx (1..3) | region of rx (0x04..0x0c) relative to the viewport
            if (directionFlag == 0) {
                // Example: left = -0.5, right = 0.5, lx = -1, rx = 1. Since lx ≤ left the first
                // part is 1, and since right < rx the second is 0x0c, so b = 0x0d. The page's
                // right edge is then aligned with the viewport's right edge: cur_x = 0.5 − 1 =
                // -0.5.
                int b = (right < lx) ? 3 : (left < lx) ? 2 : 1;
                b |= (right < rx) ? 0x0c : (left < rx) ? 0x08 : 0x04;
                switch (b) {
                case 0x09: // lx <= left < rx <= right
                    // Puts the page's right edge one gap left of the viewport, which places the
                    // right neighbour's left edge on the viewport's left edge.
                    cur_x = (left - rightGap()) - halfWidth;
                    break;
                case 0x0a: // left < lx < rx <= right
                    // A page lying fully inside has its right edge put on the viewport's left
                    // edge.
                    cur_x = left - halfWidth;
                    break;
                case 0x0d: // lx <= left < right < rx
                    cur_x = right - halfWidth;
                    break;
                case 0x0e: { // left < lx <= right < rx: move to the nearer edge
                    float to_left = left + halfWidth;
                    float to_right = right - halfWidth;
                    if ((to_left - current_position_x) * (to_left - current_position_x) < (to_right - current_position_x) * (to_right - current_position_x)) {
                        cur_x = to_left;
                    } else {
                        cur_x = to_right;
                    }
                    break;
                }
                case 0x0f: // right < lx < rx
                    // A page entirely right of the viewport has its left edge put one gap beyond
                    // the viewport's right edge.
                    cur_x = (right + rightGap()) + halfWidth;
                    break;
                default:
                    cur_x = current_position_x;
                    break;
                }
            } else {
                // Mirrored region coding for this direction; rx exactly at left still counts as
                // outside (0x04).
                int b = (lx < left) ? 1 : (lx < right) ? 2 : 3;
                b |= (rx <= left) ? 0x04 : (rx < right) ? 0x08 : 0x0c;
                switch (b) {
                case 0x05: // lx < rx <= left < right
                    // A page entirely to the left has its right edge moved to one gap left of the
                    // viewport's left edge.
                    cur_x = (left - leftGap()) - halfWidth;
                    break;
                case 0x09: { // lx < left < rx < right: move to the nearer edge
                    float to_left = left + halfWidth;
                    float to_right = right - halfWidth;
                    if ((to_left - current_position_x) * (to_left - current_position_x) < (to_right - current_position_x) * (to_right - current_position_x)) {
                        cur_x = to_left;
                    } else {
                        cur_x = to_right;
                    }
                    break;
                }
                case 0x0a: // left <= lx < rx < right
                    // A page lying fully inside has its right edge aligned with the viewport's
                    // right edge.
                    cur_x = right - halfWidth;
                    break;
                case 0x0d: // lx < left < right <= rx
                    // A page wider than the viewport on both sides has its left edge aligned with
                    // the viewport's left edge.
                    cur_x = left + halfWidth;
                    break;
                case 0x0e: // left <= lx < right <= rx
                    // Puts the page's left edge one gap beyond the viewport's right edge.
                    cur_x = (right + leftGap()) + halfWidth;
                    break;
                default:
                    cur_x = current_position_x;
                    break;
                }
            }
        } else {
            // Which neighbour sits on which side follows the content direction, using the same
            // mapping as updatePageData; the far pages are the ones beyond those neighbours.
            ISv2PageData rightPageData;
            ISv2PageData leftPageData;
            ISv2PageData farRightPageData = null;
            ISv2PageData farLeftPageData = null;
            if (mRootRenderer.getContentDirection() == 0) {
                leftPageData = pageData.prevPageData();
                if (leftPageData != null) {
                    farLeftPageData = leftPageData.prevPageData();
                }
                rightPageData = pageData.nextPageData();
                if (rightPageData != null) {
                    farRightPageData = rightPageData.nextPageData();
                }
            } else {
                rightPageData = pageData.prevPageData();
                if (rightPageData != null) {
                    farRightPageData = rightPageData.prevPageData();
                }
                leftPageData = pageData.nextPageData();
                if (leftPageData != null) {
                    farLeftPageData = leftPageData.nextPageData();
                }
            }

            if (directionFlag == 0) {
                if (rightPageData == null) {
                    // With no right page, the centre page's right edge is aligned with the
                    // viewport's right edge.
                    cur_x = right - halfWidth;
                } else {
                    if (farRightPageData == null) {
                        // When the right page is the last on that side, its right edge lands at
                        // viewport width / 2, which is the screen's right edge if the viewport
                        // width is 2. The right edge equals cur_x + halfWidth + rightGap + its
                        // width, so those terms cancel.
                        cur_x = -(halfWidth + rightGap() + (mVboRight.getModelWidth() - getViewportWidth() / 2f));
                    } else {
                        if (mVboRight.getModelWidth() < 2f) {
                            // A right page narrower than 2 units ends up centred at x = 0.
                            cur_x = -halfWidth - mVboRight.getModelWidth() / 2f - rightGap();
                        } else {
                            // A wider right page ends up centred at halfWidth − 1, which is 0 when
                            // the centre page is 2 units wide.
                            cur_x = -1f - mVboRight.getModelWidth() / 2f - rightGap();
                        }
                    }
                }
            } else {
                if (leftPageData == null) {
                    // With no left page, the centre page's left edge is aligned with the
                    // viewport's left edge.
                    cur_x = left + halfWidth;
                } else {
                    if (farLeftPageData == null) {
                        // Mirror case: the last left page's left edge lands at −viewport width /
                        // 2.
                        cur_x = (leftGap() + halfWidth + (mVboLeft.getModelWidth() - getViewportWidth() / 2f));
                    } else {
                        if (mVboLeft.getModelWidth() < 2f) {
                            // A left page narrower than 2 units ends up centred at x = 0.
                            cur_x = halfWidth + mVboLeft.getModelWidth() / 2f + leftGap();
                        } else {
                            cur_x = 1f + mVboLeft.getModelWidth() / 2f + leftGap();
                        }
                    }
                }
            }
        }

        float[] from = new float[] { current_position_x, current_position_y };
        float[] to = new float[] { cur_x, current_position_y };
        // Duration grows with the square of the distance and has a floor of 300. A move of 2 units
        // gives 40, raised to 300, while a move of 6 gives 360.
        long duration = Math.round((cur_x - current_position_x) * (cur_x - current_position_x) * 10f);

        if (duration < 300f) {
            duration = 300;
        }

        Logger.log("init: {0,0} -> {%.2f,0} %d", cur_x, duration);

        startTick = mRootRenderer.getCurrentTick();
        getInterpolator().setInitialPosition(from, to, duration);

        mRootRenderer.requestRender();
    }

    /*
     * Shows to current page top when starting reading.
     */
    private void showCurrentPageTop() {
        // Resets the zoom and drawing matrices, then puts the page's left edge at -1 and its top
        // edge at 1, the top-left corner of the clip area. Example: a page 2.4 wide and 2 tall
        // gets position (0.2, 0).
        Logger.log("showCurrentPageTop");

        // Clear scaling matrix.
        Matrix.setIdentityM(matrix, kScalingMatrix);

        // Clear drawing matrix.
        Matrix.setIdentityM(matrix, kDrawingMatrix);

        // ********** base_x + hw = offset_x + 1 (-1,-1)
        // ********** offset_x = base_x + hw - 1
        // get the image top screen position
        current_position_x = (-1f + mVboCurrent.getModelWidth() / 2f);
        current_position_y = 1f - mVboCurrent.getModelHeight() / 2f;
    }

    /**
     * Refreshes the three page slots from the root renderer's current page and picks the
     * neighbours by content direction. Each page may update its content, but its bitmap is
     * uploaded to the texture and VBO only when the page reports itself as updated. Neighbours are
     * refreshed only after a shift, after setUpdateDataFlag or while invalid. When there is no
     * current page, all slots become null and the flag stays set.
     */
    private void updatePageData() {
        pageDataCenter = mRootRenderer.getCurrentPageData();
        pageDataLeft = pageDataRight = null;

        if (pageDataCenter != null) {
            boolean isValid = false;
            if (pageDataCenter.isValid()) {
                isValid = true;
                // An animated page advances to the current frame tick; a true return asks for
                // another frame.
                if (pageDataCenter.updateFrame(mRootRenderer.getFrameTick())) {
                    mRootRenderer.requestRender();
                }
            }

            if (mRootRenderer.getContentDirection() == 1) {
                pageDataLeft = pageDataCenter.nextPageData();
                pageDataRight = pageDataCenter.prevPageData();
            } else {
                pageDataLeft = pageDataCenter.prevPageData();
                pageDataRight = pageDataCenter.nextPageData();
            }

            // isValid was read before updateFrame. The condition therefore holds in every case
            // except a page that turns valid between the two checks while the flag is clear.
            if (bUpdateDataFlag || !pageDataCenter.isValid() || isValid) {
                if (pageDataCenter.update(this)) {
                    mRootRenderer.currentPageUpdated();
                }

                Bitmap bitmap = pageDataCenter.getBitmap();
                if (bitmap != null) {
                    calcPageRect(centerRect, bitmap);
                    // Skipping the upload when nothing changed avoids sending the bitmap to GL on
                    // every frame.
                    if (pageDataCenter.isUpdated()) {
                        textureCenter.setBitmap(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                        mVboCurrent.setPageRect(centerRect, bitmap.getWidth(), bitmap.getHeight());
                    }
                }
            }

            if (pageDataLeft != null && (bUpdateDataFlag || !pageDataLeft.isValid())) {
                pageDataLeft.update(this);

                Bitmap bitmap = pageDataLeft.getBitmap();
                if (bitmap != null) {
                    calcPageRect(leftRect, bitmap);
                    if (pageDataLeft.isUpdated()) {
                        textureLeft.setBitmap(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                        mVboLeft.setPageRect(leftRect, bitmap.getWidth(), bitmap.getHeight());
                    }
                }
            }

            if (pageDataRight != null && (bUpdateDataFlag || !pageDataRight.isValid())) {
                pageDataRight.update(this);

                Bitmap bitmap = pageDataRight.getBitmap();
                if (bitmap != null) {
                    calcPageRect(rightRect, bitmap);
                    if (pageDataRight.isUpdated()) {
                        textureRight.setBitmap(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                        mVboRight.setPageRect(rightRect, bitmap.getWidth(), bitmap.getHeight());
                    }
                }
            }

            bUpdateDataFlag = false;
        }
    }

    /**
     * Advances any running animation, clamps the position, refreshes the page slots and applies a
     * pending zoom reset. It then draws the centre, left and right pages with their overlays and
     * finally posts queued page scrolls again. Each page's placement matrix stays in its slot for
     * onTap's hit testing.
     */
    @Override public void draw() {
        if (!getInterpolator().isCompleted()) {
            Logger.log("calc PositionInterpolator %d -> %d", startTick, mRootRenderer.getFrameTick());
            // The position for the elapsed ticks is not applied directly but queued as a
            // ScrollAbsRunnable. When getPosition returns true, adjustPagePosition is queued to
            // check whether the page should shift.
            if (getInterpolator().getPosition(mRootRenderer.getFrameTick() - startTick, new IPositionInterpolator.IResult() {

                @Override
                public void onPosition(float cx, float cy, float vx, float vy, float ax, float ay) {
                    Logger.log("anim: %.2f %.2f", cx, cy);
                    mRootRenderer.queueEvent(new ScrollAbsRunnable(cx, cy));
                }
            })) {
                mRootRenderer.queueEvent(mAdjustPagePositionRunnable);
            }
            mRootRenderer.requestRender();
        }

        Logger.log("draw current_position(%.4f, %.4f) %d", current_position_x, current_position_y, mRootRenderer.getFrameTick());
        checkBoundary();
        Logger.log("==> draw current_position(%.4f, %.4f)", current_position_x, current_position_y);

        updatePageData();

        // Keeps rendering while the page is missing, not yet valid or animating.
        if ((pageDataCenter == null) || !pageDataCenter.isValid() || pageDataCenter.hasAnimation()) {
            mRootRenderer.requestRender();
        }

        if (bResetZoomAndScroll) {
            // The model width stays 0 until a centre bitmap has set the VBO rectangle, so the
            // reset waits and keeps requesting frames until then.
            if (mVboCurrent.getModelWidth() > 0f) {
                showCurrentPageTop();
                bResetZoomAndScroll = false;
            } else {
                mRootRenderer.requestRender();
            }
        }

        int work = kDrawingWork;
        // The combined scale × drawing matrix; each page copies it and adds its own translation.
        Matrix.multiplyMM(matrix, work, matrix, kScalingMatrix, matrix, kDrawingMatrix);

        ISv2PageData shownDataLeft = null;
        ISv2PageData shownDataCenter = null;
        ISv2PageData shownDataRight = null;

        // Only valid pages are drawn; the others keep their slot data but are skipped this frame.
        if (pageDataLeft != null && pageDataLeft.isValid()) {
            shownDataLeft = pageDataLeft;
        }
        if (pageDataCenter != null && pageDataCenter.isValid()) {
            shownDataCenter = pageDataCenter;
        }
        if (pageDataRight != null && pageDataRight.isValid()) {
            shownDataRight = pageDataRight;
        }

        // Stays 0 when the centre has no bitmap, in which case each neighbour is offset only by
        // its own half-width plus the gap.
        float width_center = 0f;

        IDrawPageTextureProgram program = mRootRenderer.getDrawPageTextureProgram();
        if (shownDataCenter != null) {
            System.arraycopy(matrix, work, matrix, kCenterMatrix, 16);
            Matrix.translateM(matrix, kCenterMatrix, current_position_x, current_position_y, 0f); // put on center

            Bitmap bitmap = shownDataCenter.getBitmap();
            if (bitmap != null) {
                width_center = centerRect.right - centerRect.left;

                mVboCurrent.bind();
                program.useProgram();

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureCenter.getTexId());

                program.set_uTex(0);
                program.set_uPVMatrix(matrix, kCenterMatrix);
                program.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                program.set_aPosition(mVboCurrent.stride(), 0);
                program.set_aTexCoord(mVboCurrent.stride(), 3);

                // Only the centre page receives the screen marker flag; the neighbours always get
                // 0.
                if (mRootRenderer.checkAppFlags(ReaderApplication.kDrawScreenMarker)) {
                    program.set_uMarkFlag(1);
                } else {
                    program.set_uMarkFlag(0);
                }

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboCurrent.counts());
                program.release();
                mVboCurrent.unbind();

                drawTapArea(kCenterMatrix, centerRect, bitmap.getWidth(), bitmap.getHeight(), shownDataCenter);
            }

        }

        if (shownDataLeft != null) {
            Bitmap bitmap = shownDataLeft.getBitmap();
            if (bitmap != null) {
                System.arraycopy(matrix, work, matrix, kLeftMatrix, 16);

                // Example: centre 1.2 wide, left 1.0 wide, gap 0.04. The offset is -(0.04 + 1.1) =
                // -1.14, so the pages are separated only by the gap.
                float left_offset = -(leftGap() + (width_center + mVboLeft.getModelWidth()) / 2f);
                Matrix.translateM(matrix, kLeftMatrix, current_position_x + left_offset, current_position_y, 0f); // put on left

                mVboLeft.bind();
                program.useProgram();

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureLeft.getTexId());

                program.set_uTex(0);
                program.set_uPVMatrix(matrix, kLeftMatrix);
                program.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                program.set_aPosition(mVboLeft.stride(), 0);
                program.set_aTexCoord(mVboLeft.stride(), 3);

                program.set_uMarkFlag(0);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboLeft.counts());
                program.release();
                mVboLeft.unbind();

                drawTapArea(kLeftMatrix, leftRect, bitmap.getWidth(), bitmap.getHeight(), shownDataLeft);
            }
        }

        if (shownDataRight != null) {
            Bitmap bitmap = shownDataRight.getBitmap();
            if (bitmap != null) {
                System.arraycopy(matrix, work, matrix, kRightMatrix, 16);

                // Mirror of the left offset, positive so the right page sits one gap past the
                // centre page's right edge.
                float right_offset = (rightGap() + (width_center + mVboRight.getModelWidth()) / 2f);
                Matrix.translateM(matrix, kRightMatrix, current_position_x + right_offset, current_position_y, 0f); // put on right

                mVboRight.bind();
                program.useProgram();

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureRight.getTexId());

                program.set_uTex(0);
                program.set_uPVMatrix(matrix, kRightMatrix);
                program.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                program.set_aPosition(mVboRight.stride(), 0);
                program.set_aTexCoord(mVboRight.stride(), 3);

                program.set_uMarkFlag(0);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboRight.counts());
                program.release();
                mVboRight.unbind();

                drawTapArea(kRightMatrix, rightRect, bitmap.getWidth(), bitmap.getHeight(), shownDataRight);
            }
        }

        // Runs after drawing so a queued page scroll can start once the current animation has
        // finished.
        checkScrollRequestQueue();
    }

    @Override public int getContentDirection() {
        return mRootRenderer.getContentDirection();
    }

    @Override public float getScaleFactor() {
        // Returns only the x scale of the scaling matrix, without the drawing matrix.
        return matrix[kScalingMatrix];
    }

    @Override public float getScreenHeight() {
        return mRootRenderer.getScreenHeight();
    }

    @Override public float getScreenWidth() {
        return mRootRenderer.getScreenWidth();
    }

    @Override public float getViewportHeight() {
        return mRootRenderer.getViewportHeight();
    }

    @Override public float getViewportWidth() {
        return mRootRenderer.getViewportWidth();
    }

    /**
     * Generates the three texture names and wraps them, once until purgeTextures is called. It
     * also calls init, so each GL setup starts from an unzoomed view at the origin.
     */
    @Override public void initGLResources() {
        if (!bSetupTextures) {
            init();

            GLES20.glGenTextures(textures.length, textures, 0);
            textureLeft = GlTexture.createEmpty(textures[0]);
            textureCenter = GlTexture.createEmpty(textures[1]);
            textureRight = GlTexture.createEmpty(textures[2]);

            bSetupTextures = true;
        }
    }

    @Override public IEpubPageInfo makeEpubPageInfo(ISv2PageData pageData) {
        return new EpubPageInfoForOmfHorizontal(pageData);
    }

    @Override public int getPageTransitionDirection() {
        return 0;
    }

    /**
     * directionFlag 0 always scrolls toward the next page and 1 toward the previous page.
     * scrollLeft brings the right neighbour into view, which is the next page for content
     * direction 0 and the previous one otherwise, and scrollRight does the opposite.
     */
    @Override public void nextPosition(int directionFlag) {
        if (directionFlag == 0) {
            switch (mRootRenderer.getContentDirection()) {
            case 0:
                scrollLeft();
                break;
            default:
                scrollRight();
                break;
            }
        } else {
            switch (mRootRenderer.getContentDirection()) {
            case 0:
                scrollRight();
                break;
            default:
                scrollLeft();
                break;
            }
        }
    }

    /**
     * Converts the tap point to model coordinates immediately and queues the zoom toggle; returns
     * false.
     */
    @Override public boolean onDoubleTap(float focusX, float focusY) {
        // /////////////////////////////////////////////////////////////////////////
        // double tap changes zoom scale
        // /////////////////////////////////////////////////////////////////////////
        float pivotX = cvtFocusX(focusX);
        float pivotY = cvtFocusY(focusY);

        Runnable r = new DoubleTapRunnable(pivotX, pivotY);
        mRootRenderer.queueEvent(r);

        return false;
    }

    /**
     * Clears the pinch flag so later drags and flings are handled again, and queues capture of the
     * drag base.
     */
    @Override public boolean onDown(float screenX, float screenY) {
        Logger.log("onDown");
        bPinchFlag = false;

        mRootRenderer.queueEvent(mSetBaseRunnable);

        return true;
    }

    /**
     * The third and fourth arguments are logged as velocities and used as such. Flings are ignored
     * during a pinch or while an animation runs. Without zoom, a horizontal speed above 0.3 (its
     * square above 0.09) turns the page, with positive speeds going to scrollRight. When zoomed, a
     * speed above 1 with y weighted by 0.8 starts an inertial scroll, e.g. vx 0.9 and vy 0.6 give
     * 0.81 + 0.23 = 1.04. Slower flings only check for a page shift.
     */
    @Override public boolean onFling(float screenX1, float screenY1, float screenX2, float screenY2) {
        Logger.log("onFling(dx:%.4f, dy:%.4f, velocityX:%.4f, velocityY:%.4f)", screenX1, screenY1, screenX2, screenY2);

        if (bPinchFlag) {
            return true;
        }

        if (!getInterpolator().isCompleted()) {
            return true;
        }

        if (matrix[kScalingMatrix] == 1f) {
            // Not zoomed: a horizontal fling turns the page.
            if (screenX2 * screenX2 > 0.09f) {
                if (screenX2 > 0) {
                    scrollRight();
                } else {
                    scrollLeft();
                }
            }
        } else {
            if (screenX2 * screenX2 + screenY2 * 0.8f * screenY2 * 0.8f > 1f) {
                Runnable scroller = new ZoomScrollerRunnable(screenX2, screenY2);

                mRootRenderer.queueEvent(scroller);
            } else {
                mRootRenderer.queueEvent(mAdjustPagePositionRunnable);
            }
        }

        mRootRenderer.requestRender();

        return true;
    }

    /**
     * Each pinch step is queued and applied in order by ScaleRunnable.
     */
    @Override public boolean onScale(float scale, float focusX, float focusY) {
        mRootRenderer.queueEvent(new ScaleRunnable(scale, focusX, focusY));

        return true;
    }

    /**
     * The flag stays set until the next onDown, so scrolls and flings that follow the pinch are
     * ignored.
     */
    @Override public boolean onScaleBegin(float scale, float focusX, float focusY) {
        bPinchFlag = true;

        return true;
    }

    @Override public boolean onScaleEnd(float scale, float focusX, float focusY) {
        mRootRenderer.queueEvent(mScaleEndRunnable);

        return true;
    }

    /**
     * Ignored while pinching or animating. Dividing by the zoom makes the page follow the finger:
     * at 2× a drag of 0.1 moves the position by 0.05 model units, which the scaling matrix doubles
     * on screen.
     */
    @Override public boolean onScroll(float screenX, float screenY) {
        if (bPinchFlag) {
            return true;
        }

        if (!getInterpolator().isCompleted()) {
            return true;
        }

        ScrollRunnable r;
        float scale = matrix[kScalingMatrix];

        r = new ScrollRunnable(screenX / scale, screenY / scale);

        mRootRenderer.queueEvent(r);

        return true;
    }

    /**
     * The end of a drag checks whether the page moved far enough to shift.
     */
    @Override public boolean onScrollUp(float screenX, float screenY) {
        Logger.log("onScrollUp(dx:%.4f, dy:%.4f)", screenX, screenY);

        mRootRenderer.queueEvent(mAdjustPagePositionRunnable);
        mRootRenderer.requestRender();

        return true;
    }

    /**
     * Hit-tests the tap against the centre, then the left, then the right page, and stops at the
     * first page where a tap area or the dog-ear takes it. Each test uses that page's placement
     * matrix from the last draw, so it matches what was last shown. A page that took the tap is
     * asked to update itself.
     */
    @Override public boolean onTap(float x, float y, ISv2Area.ITapCallback callback) {
        Logger.log("onTap(screenX:%.2f, screenY:%.2f)", x, y);

        float xx, yy;
        ISv2PageData tapPageData;
        boolean tap_completed = false;

        // //////////////////////////
        // TapAreas
        // /////////////////////

        // center
        Matrix.invertM(matrix, kDrawingInvert, matrix, kCenterMatrix);
        // Screen pixels become clip coordinates in indices 4..7 with w = 1; the inverse mapping
        // writes its result into 0..3.
        float[] pp = { 0f, 0f, 0f, 0f, x / mRootRenderer.getScreenWidth() * 2f - 1f, 1f - y / mRootRenderer.getScreenHeight() * 2f, 0f, 1f };
        Matrix.multiplyMV(pp, 0, matrix, kDrawingInvert, pp, 4);

        // Maps model units to bitmap pixels with the origin at the top-left: x = bw/2 + px·bw/mw.
        // Example: a bitmap 1000 wide with model width 2 and px = 0.5 gives 500 + 250 = 750. Y is
        // flipped because bitmap rows grow downward.
        xx = mVboCurrent.getBitmapWidth() / 2f + pp[0] * 2f / mVboCurrent.getModelWidth() * mVboCurrent.getBitmapWidth() / 2f;
        yy = mVboCurrent.getBitmapHeight() / 2f - pp[1] * 2f / mVboCurrent.getModelHeight() * mVboCurrent.getBitmapHeight() / 2f;

        tapPageData = pageDataCenter;
        if (tapPageData != null) {
            boolean bUpdate = false;

            for (ISv2Area area : tapPageData.getSv2TapAreas()) {
                if (!area.contains(xx, yy)) {
                    continue;
                }

                // The first area whose onTap returns true ends the loop; areas that contain the
                // point but return false let later areas try.
                if ((tap_completed = area.onTap(xx, yy, callback))) {
                    bUpdate = true;
                    break;
                }
            }

            // The dog-ear test runs even when a tap area has already taken the tap, so both can
            // fire for one tap.
            if (checkTapDogEar(mVboCurrent.getModelWidth(), mVboCurrent.getModelHeight(), mVboCurrent.getBitmapWidth(), mVboCurrent.getBitmapHeight(), tapPageData.getSpread(), xx, yy)) {
                callback.tapBookmark(tapPageData);
                tap_completed = true;
                bUpdate = true;
            }

            if (bUpdate) {
                tapPageData.update(this);
            }
        }

        // left
        if (!tap_completed) {
            Matrix.invertM(matrix, kDrawingInvert, matrix, kLeftMatrix);
            float[] ppp = { 0f, 0f, 0f, 0f, x / mRootRenderer.getScreenWidth() * 2f - 1f, 1f - y / mRootRenderer.getScreenHeight() * 2f, 0f, 1f };
            Matrix.multiplyMV(ppp, 0, matrix, kDrawingInvert, ppp, 4);

            xx = mVboLeft.getBitmapWidth() / 2f + ppp[0] * 2f / mVboLeft.getModelWidth() * mVboLeft.getBitmapWidth() / 2f;
            yy = mVboLeft.getBitmapHeight() / 2f - ppp[1] * 2f / mVboLeft.getModelHeight() * mVboLeft.getBitmapHeight() / 2f;

            tapPageData = pageDataLeft;
            if (tapPageData != null) {
                boolean bUpdate = false;

                for (ISv2Area area : tapPageData.getSv2TapAreas()) {
                    if (!area.contains(xx, yy)) {
                        continue;
                    }

                    if ((tap_completed = area.onTap(xx, yy, callback))) {
                        bUpdate = true;
                        break;
                    }
                }

                if (checkTapDogEar(mVboLeft.getModelWidth(), mVboLeft.getModelHeight(), mVboLeft.getBitmapWidth(), mVboLeft.getBitmapHeight(), tapPageData.getSpread(), xx, yy)) {
                    callback.tapBookmark(tapPageData);
                    tap_completed = true;
                    bUpdate = true;
                }

                if (bUpdate) {
                    tapPageData.update(this);
                }
            }
        }

        // right
        if (!tap_completed) {
            Matrix.invertM(matrix, kDrawingInvert, matrix, kRightMatrix);
            float[] pppp = { 0f, 0f, 0f, 0f, x / mRootRenderer.getScreenWidth() * 2f - 1f, 1f - y / mRootRenderer.getScreenHeight() * 2f, 0f, 1f };
            Matrix.multiplyMV(pppp, 0, matrix, kDrawingInvert, pppp, 4);

            xx = mVboRight.getBitmapWidth() / 2f + pppp[0] * 2f / mVboRight.getModelWidth() * mVboRight.getBitmapWidth() / 2f;
            yy = mVboRight.getBitmapHeight() / 2f - pppp[1] * 2f / mVboRight.getModelHeight() * mVboRight.getBitmapHeight() / 2f;

            tapPageData = pageDataRight;
            if (tapPageData != null) {
                boolean bUpdate = false;

                for (ISv2Area area : tapPageData.getSv2TapAreas()) {
                    if (!area.contains(xx, yy)) {
                        continue;
                    }

                    if ((tap_completed = area.onTap(xx, yy, callback))) {
                        bUpdate = true;
                        break;
                    }
                }

                if (checkTapDogEar(mVboRight.getModelWidth(), mVboRight.getModelHeight(), mVboRight.getBitmapWidth(), mVboRight.getBitmapHeight(), tapPageData.getSpread(), xx, yy)) {
                    callback.tapBookmark(tapPageData);
                    tap_completed = true;
                    bUpdate = true;
                }

                if (bUpdate) {
                    tapPageData.update(this);
                }
            }
        }

        return tap_completed;
    }

    @Override public void releaseGLResources() {
        Logger.log("##### reset #####");

        // Deletes the page textures; the next initGLResources creates new ones and resets the
        // view.
        purgeTextures();
    }

    @Override public void resetZoomAndScroll() {
        // Only queued; draw() applies the reset once the centre page has a width.
        mRootRenderer.queueEvent(mResetZoomAndScroll);
    }

    @Override public boolean isShownPage(ISv2PageData pageData) {
        // Compares by reference against the three current slots.
        return (pageDataCenter == pageData || pageDataLeft == pageData || pageDataRight == pageData);
    }

    @Override public void setUpdateDataFlag() {
        // Makes the next updatePageData reload the neighbour pages as well as the centre.
        bUpdateDataFlag = true;
    }
}
