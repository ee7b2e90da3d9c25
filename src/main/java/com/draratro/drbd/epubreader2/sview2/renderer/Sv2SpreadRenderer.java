/*
 * Turns gestures into slide and zoom state that draw reads on each frame; most handlers wrap their
 * changes in runnables passed to mRootRenderer.queueEvent. On each frame with a current spread,
 * draw refreshes that spread and both neighbours when flagged or invalid, applies a pending reset,
 * and gives the frame to the peel renderer while bPeeling is set. Otherwise it advances a running
 * slide and draws the three spreads from one zoom × placement matrix, each with its own x offset.
 * Queued slides start one per frame once the interpolator is idle; a slide that ends past half a
 * spread's width asks the root to shift, and the shift callback recentres and cleans up.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.ISv2RenderingInfo;
import com.draratro.drbd.epubreader2.sview2.MatrixHelper;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import java.util.LinkedList;

import app.opengl.GlTexture;
import app.opengl.Texture;

/**
 * Two-page (spread) renderer. The current spread is drawn in the middle with its neighbours on
 * either side, placed by the content direction (left to right: the previous spread on the left).
 * A drag slides the row of spreads; on release it slides on to the neighbour or back, and the root
 * renderer is asked to shift the spread. Zoomed, a drag pans the current spread within its bounds.
 * With the peel effect, an unzoomed page turn is left to Sv2SpreadPeelRenderer.
 *
 * Model coordinates are those of the single-page renderers: a spread's rect is in viewport units
 * centred on 0, the drawing matrix (16) places it and the scaling matrix (48) zooms.
 */
public class Sv2SpreadRenderer implements ISv2SpreadSlideRenderer {
    /**
     * Upper limit of the zoom factor in onScale; the lower limit is 1, which means no zoom.
     */
    private static final float kMaxScale = 4.0f;
    /**
     * Compared directly with current_position_x in viewport units. For a viewport width of 2.0, a
     * drag of 0.1 of the surface at scale 1 moves 0.2, which passes the threshold and slides on.
     */
    private static final float kSlideThreshold = 0.15f;

    @NonNull
    private final Context mContext;
    @NonNull
    private final IRootRenderer mRootRenderer;
    /**
     * Several 4x4 matrices sit in one array, each at a multiple of 16. Element 0 of the scaling
     * slot is the x zoom, because translate, scale and translate back leave only the scale there.
     * That is why comparing mMatrix[kScalingMatrix] with 1.0f tells whether the view is zoomed.
     */
    @NonNull
    private final float[] mMatrix = new float[kMatrixCounts * 16];
    /**
     * Created in initGLResources and set to null in releaseGLResources, so they are null before
     * the first init and after a release. Each index up to kVboCounts has one VBO and one texture,
     * handed to the spreads through vbo() and texture().
     */
    @Nullable
    private IPageVBO[] mVbo;
    @Nullable
    private Texture[] mTexture;
    @Nullable
    private int[] mTexName;
    @Nullable
    private IAreaVBO mAreaVBO;
    @Nullable
    private IDrawWhitePageProgram mDrawWhitePageProgram;
    /**
     * Makes init and release run once each: a second init makes no new textures, and a second
     * release deletes none.
     */
    private boolean bGLInitialized = false;

    /**
     * Drives slides. scrollTo sets the start, goal and duration, and draw reads the position on
     * each frame. isCompleted() gates new queued slides, drags and flings.
     */
    @NonNull
    private final IPositionInterpolator mInterpolator;
    @NonNull
    private final Sv2SpreadPeelRenderer mPeelRenderer;
    /**
     * Clamps the panning of a zoomed spread in checkBoundary.
     */
    @NonNull
    private final IViewportBoundary mViewportBoundary = new ViewportBoundarySpreadSlide();

    /**
     * The base is the position when the finger went down. onScroll adds the whole drag to it to
     * get current_position_*, the translation of the current spread in viewport units, where (0,
     * 0) is centred.
     */
    private float current_base_x = 0f;
    private float current_base_y = 0f;
    /**
     * current_position_x also decides a shift in adjustSpreadPosition, and current.updateFrame
     * runs only while it is exactly 0.
     */
    private float current_position_x = 0f;
    private float current_position_y = 0f;
    /**
     * Tick at which the running slide started; draw passes frame tick minus this as the elapsed
     * time.
     */
    private long startTick;
    private int mPageTransitionDirection = 0;
    /**
     * Set by setUpdateDataFlag and cleanUpPageData; draw updates the three spreads once and then
     * clears it.
     */
    private boolean bUpdateDataFlag = false;
    /**
     * Set through queueEvent. draw applies it only once the screen width is above 0, so a reset
     * asked for before layout waits for a later frame.
     */
    private boolean bResetZoomAndScroll = false;
    /**
     * Set when a pinch begins and cleared on the next down; while it is set, onScroll ignores
     * drags.
     */
    private boolean bPinchFlag = false;
    /** True from the first drag of an unzoomed peel until the peel renderer lets it go. */
    private boolean bPeeling = false;

    /** Slides wait here and start one at a time, each when the last one has ended. */
    private final LinkedList<Runnable> mScrollRequestQueue = new LinkedList<>();

    /**
     * The root renderer calls this after shiftSpreadPage. A result of 0 leaves the position alone;
     * any other result is passed to cleanUpPageData, which reads 2 as a shift back.
     */
    private final ISv2RenderingInfo.IShiftCallback mShiftCallback = new ISv2RenderingInfo.IShiftCallback() {
        @Override
        public void onCompleted(int shiftResult) {
            if (shiftResult != 0) {
                // The new current spread is shown where the old one was: centred.
                current_position_x = 0f;
                // The base is reset too, so a drag that is still running is measured from the new
                // centre and not from the old spread's offset.
                current_base_x = 0f;
                cleanUpPageData(shiftResult);
            }
        }
    };

    /**
     * Only reachable through newInstance. Identity matrices mean the first draw shows the spread
     * unzoomed and centred.
     */
    private Sv2SpreadRenderer(@NonNull Context context, @NonNull IRootRenderer rootRenderer) {
        mContext = context;
        mRootRenderer = rootRenderer;
        mInterpolator = AccDecPositionInterpolator.newInstance(context);
        mPeelRenderer = new Sv2SpreadPeelRenderer(context, rootRenderer, this);
        initMatrix();
    }

    public static ISv2Renderer newInstance(@NonNull Context context, @NonNull IRootRenderer rootRenderer) {
        return new Sv2SpreadRenderer(context, rootRenderer);
    }

    /**
     * Used at construction and after a release; resetting the scaling slot also drops any zoom.
     */
    private void initMatrix() {
        for (int i = 0; i < kMatrixCounts; i++) {
            Matrix.setIdentityM(mMatrix, i * 16);
        }
    }

    // ---- GL resources ----

    @Override
    public void initGLResources() {
        // draw calls this before each frame, so the early return keeps textures from being made
        // again.
        if (bGLInitialized) {
            return;
        }
        mVbo = new IPageVBO[kVboCounts];
        mTexture = new Texture[kVboCounts];
        mTexName = new int[kVboCounts];
        // Names are generated first so that each empty Texture wraps its own GL name; this needs a
        // current GL context.
        GLES20.glGenTextures(mTexName.length, mTexName, 0);
        for (int i = 0; i < kVboCounts; i++) {
            mVbo[i] = new PageVBO();
            mTexture[i] = GlTexture.createEmpty(mTexName[i]);
        }
        mAreaVBO = new AreaVBO();
        mDrawWhitePageProgram = DrawWhitePageProgram.newInstance(mContext);
        bGLInitialized = true;
    }

    @Override
    public void releaseGLResources() {
        if (!bGLInitialized) {
            return;
        }
        bGLInitialized = false;
        if (mTexName != null) {
            // Only the textures are deleted with a GL call here; the VBOs, area VBO and white-page
            // program are dropped as references.
            GLES20.glDeleteTextures(mTexName.length, mTexName, 0);
        }
        mVbo = null;
        mTexture = null;
        mTexName = null;
        mAreaVBO = null;
        mDrawWhitePageProgram = null;
        initMatrix();
    }

    // ---- ISv2SpreadRenderer ----

    @Override
    public boolean checkAppFlags(int mask) {
        return mRootRenderer.checkAppFlags(mask);
    }

    /** The spread shown left of rootPage: the previous one in a left-to-right book. */
    @Nullable
    @Override
    public ISpreadPage leftPage(@Nullable ISpreadPage rootPage) {
        if (rootPage == null) {
            return null;
        }
        // Only direction 0 takes prev() for the left side; any other value takes next().
        return getContentDirection() == 0 ? rootPage.prev() : rootPage.next();
    }

    @Nullable
    @Override
    public ISpreadPage rightPage(@Nullable ISpreadPage rootPage) {
        if (rootPage == null) {
            return null;
        }
        // Mirror of leftPage: next() for direction 0, prev() otherwise.
        return getContentDirection() == 0 ? rootPage.next() : rootPage.prev();
    }

    /** Moves to (shiftX, shiftY) as far as the current spread's bounds allow. */
    @Override
    public void checkBoundary(float shiftX, float shiftY) {
        // While peeling, or at scale 1, the position is taken unclamped, so the row of spreads can
        // be dragged past the current spread's edges toward a neighbour.
        if (bPeeling || isSliding()) {
            current_position_x = shiftX;
            current_position_y = shiftY;
            return;
        }
        final float[] boundary = {0f, 0f, 0f, 0f};
        // The bounds come from scaling × drawing in the work slot, so they follow the present zoom
        // and placement.
        Matrix.multiplyMM(mMatrix, kBoundaryWork, mMatrix, kScalingMatrix, mMatrix, kDrawingMatrix);
        ISpreadPage spread = mRootRenderer.getCurrentSpreadPage();
        // With no current spread, or when MatrixHelper finds no boundary, the else branch takes
        // the move unclamped.
        if (spread != null && MatrixHelper.calcViewportBoundary(boundary, 0, mMatrix, kBoundaryWork)) {
            mViewportBoundary.boundaryCheck(mRootRenderer, boundary, 0, spread.getWidth(), spread.getHeight(),
                    shiftX, shiftY, new IViewportBoundary.IBoundaryCheckCallback() {
                        @Override
                        public void onResult(float l, float t) {
                            current_position_x = l;
                            current_position_y = t;
                        }
                    });
        } else {
            current_position_x = shiftX;
            current_position_y = shiftY;
        }
    }

    /** Unzoomed and moved sideways: the row of spreads slides rather than being clamped. */
    private boolean isSliding() {
        // Decided by the zoom factor alone: any position at scale 1 counts.
        return mMatrix[kScalingMatrix] == 1.0f;
    }

    @Override
    public IPageVBO[] vbo() {
        return mVbo;
    }

    @Override
    public Texture[] texture() {
        return mTexture;
    }

    @Override
    public float[] matrix() {
        return mMatrix;
    }

    @Override
    public IAreaVBO areaVBO() {
        return mAreaVBO;
    }

    /**
     * The dog-ear textures, the dog-ear VBO and the shared programs are asked of the root renderer
     * on each call.
     */
    @Override
    public Texture getLeftDogEarTexture() {
        return mRootRenderer.getLeftDogEarTexture();
    }

    @Override
    public Texture getRightDogEarTexture() {
        return mRootRenderer.getRightDogEarTexture();
    }

    @Override
    public IDogEarVBO getDogEarVBO() {
        return mRootRenderer.getDogEarVBO();
    }

    @Override
    public IDrawDogEarProgram getDrawDogEarProgram() {
        return mRootRenderer.getDrawDogEarProgram();
    }

    @Override
    public IDrawPageTextureProgram getDrawPageTextureProgram() {
        return mRootRenderer.getDrawPageTextureProgram();
    }

    @Override
    public IDrawTapAreaProgram getDrawTapAreaProgram() {
        return mRootRenderer.getDrawTapAreaProgram();
    }

    /**
     * This renderer's own program, which is null while GL resources are not initialised.
     */
    @Override
    public IDrawWhitePageProgram getDrawWhitePageProgram() {
        return mDrawWhitePageProgram;
    }

    @Override
    public float[] getLinkColor() {
        return mRootRenderer.getLinkColor();
    }

    @Override
    public IDrawUtils drawUtils() {
        return mRootRenderer.drawUtils();
    }

    /**
     * After a shift the spread two steps away against the move has left the window: its pages
     * are cleaned up (shift 2 went back, so the one after the next goes). The next frame updates
     * the three spreads.
     */
    @Override
    public void cleanUpPageData(int pageIndex) {
        // Example: with spreads A B C D E and C current, a shift 2 makes B current.
        // B.next().next() is D, which was in the old window B C D but is not in the new window A B
        // C.
        ISpreadPage current = mRootRenderer.getCurrentSpreadPage();
        if (current != null) {
            ISpreadPage beyond;
            if (pageIndex == 2) {
                beyond = current.next() != null ? current.next().next() : null;
            } else {
                // Any value but 2, 1 included, takes the spread two steps back.
                beyond = current.prev() != null ? current.prev().prev() : null;
            }
            if (beyond != null) {
                beyond.cleanup();
            }
        }
        bUpdateDataFlag = true;
        mRootRenderer.requestRender();
    }

    // ---- ISv2Renderer ----

    @Override
    public void setUpdateDataFlag() {
        bUpdateDataFlag = true;
    }

    @Override
    public void resetZoomAndScroll() {
        // Only sets a flag through queueEvent; draw resets the matrices and positions on a later
        // frame.
        mRootRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                bResetZoomAndScroll = true;
                mRootRenderer.requestRender();
            }
        });
    }

    @Override
    public float getViewportWidth() {
        return mRootRenderer.getViewportWidth();
    }

    @Override
    public float getViewportHeight() {
        return mRootRenderer.getViewportHeight();
    }

    @Override
    public float getScreenWidth() {
        return mRootRenderer.getScreenWidth();
    }

    @Override
    public float getScreenHeight() {
        return mRootRenderer.getScreenHeight();
    }

    @Override
    public int getContentDirection() {
        return mRootRenderer.getContentDirection();
    }

    /** 0 until a drag or slide picks one: 2 toward the right, 1 toward the left. */
    @Override
    public int getPageTransitionDirection() {
        return mPageTransitionDirection;
    }

    @Override
    public float getScaleFactor() {
        // Element 0 of the scaling matrix; 1 means unzoomed.
        return mMatrix[kScalingMatrix];
    }

    @Override
    public boolean isShownPage(ISv2PageData pageData) {
        ISpreadPage spread = mRootRenderer.getCurrentSpreadPage();
        // Only the current spread is asked, so a page held by a neighbour counts as not shown.
        return spread != null && spread.hasPageData(pageData);
    }

    @Override
    public IEpubPageInfo makeEpubPageInfo(ISv2PageData pageData) {
        // Every page has its spread once the page data factory has built the spread set.
        return new EpubPageInfoSpreadSlide(pageData);
    }

    private boolean isPeelSelected() {
        // The peel needs both the kPeel effect and no zoom. When zoomed, even with kPeel, drags
        // pan and page turns slide.
        return mRootRenderer.getPageTransitionEffect() == IRootRenderer.kPeel && mMatrix[kScalingMatrix] == 1.0f;
    }

    /** Distance between the centres of the current spread and a neighbour. */
    private float distanceTo(@NonNull ISpreadPage current, @Nullable ISpreadPage neighbour) {
        // Adding half of each width gives the distance at which the two edges meet, and the
        // viewport width is the minimum. Example: for viewport 2.0, widths 1.6 and 1.2 give 1.4,
        // which is raised to 2.0, while widths 2.4 and 2.0 give 2.2. With no neighbour the current
        // width is used.
        float w = neighbour != null ? (current.getWidth() + neighbour.getWidth()) / 2f : current.getWidth();
        return Math.max(getViewportWidth(), w);
    }

    @Override
    public void draw() {
        ISpreadPage current = mRootRenderer.getCurrentSpreadPage();
        if (current == null) {
            // Nothing is drawn, but queued slides are still polled.
            drainScrollRequests();
            return;
        }
        ISpreadPage left = leftPage(current);
        ISpreadPage right = rightPage(current);

        // Only when current.update returns true is the root told through currentPageUpdated;
        // neighbour updates report nothing.
        if (bUpdateDataFlag || !current.isValid()) {
            if (current.update(this)) {
                mRootRenderer.currentPageUpdated();
            }
        }
        if (left != null && (bUpdateDataFlag || !left.isValid())) {
            left.update(this);
        }
        if (right != null && (bUpdateDataFlag || !right.isValid())) {
            right.update(this);
        }
        // Cleared after all three spreads, so one flag refreshes each of them once.
        bUpdateDataFlag = false;

        // While the screen width is 0 the flag is kept for a later frame.
        if (bResetZoomAndScroll && getScreenWidth() > 0f) {
            bResetZoomAndScroll = false;
            Matrix.setIdentityM(mMatrix, kScalingMatrix);
            Matrix.setIdentityM(mMatrix, kDrawingMatrix);
            current_position_x = 0f;
            current_position_y = 0f;
        }

        // The peel renderer gets the whole frame, and the return comes before the slide step, the
        // three spread draws and the queue. bPeeling drops once the peel is inactive, so the next
        // frame draws normally.
        if (bPeeling && isPeelSelected()) {
            mPeelRenderer.draw(true, true);
            if (!mPeelRenderer.isActive()) {
                bPeeling = false;
            }
            return;
        }

        // The interpolator gives the position for the elapsed ticks. When it reports done,
        // adjustSpreadPosition decides whether the slide crossed into a neighbour. A frame is
        // requested each time through, so frames keep coming while the slide runs.
        if (!mInterpolator.isCompleted()) {
            boolean done = mInterpolator.getPosition(mRootRenderer.getFrameTick() - startTick, new IPositionInterpolator.IResult() {
                @Override
                public void onPosition(float x, float y, float distance, float gy, float startAbsPos, float endAbsPos) {
                    current_position_x = x;
                    current_position_y = y;
                }
            });
            if (done) {
                adjustSpreadPosition();
            }
            mRootRenderer.requestRender();
        }

        // current.updateFrame runs only while the current spread sits exactly in the middle; a
        // true result asks for another frame.
        if (current.isValid() && current_position_x == 0f && current.updateFrame(mRootRenderer.getFrameTick())) {
            mRootRenderer.requestRender();
        }

        // Zoom × placement is computed once into kDrawingWork and copied for each spread, so the
        // spreads differ only by their translation.
        Matrix.multiplyMM(mMatrix, kDrawingWork, mMatrix, kScalingMatrix, mMatrix, kDrawingMatrix);

        System.arraycopy(mMatrix, kDrawingWork, mMatrix, kCenterMatrix, 16);
        // translateM post-multiplies, so the offset is in model units and is scaled by the zoom:
        // at zoom 2, an offset of 0.5 moves 1.0 on screen.
        Matrix.translateM(mMatrix, kCenterMatrix, current_position_x, current_position_y, 0f);
        // The last argument is true only for the current spread, and each spread gets its own pair
        // of slot constants.
        current.draw(this, kCenterMatrix, kCL, kCR, true);

        if (left != null) {
            System.arraycopy(mMatrix, kDrawingWork, mMatrix, kLeftMatrix, 16);
            // The left neighbour sits one centre distance left of the current position, so it
            // comes into view as current_position_x grows; the right neighbour is the mirror.
            Matrix.translateM(mMatrix, kLeftMatrix, current_position_x - distanceTo(current, left), current_position_y, 0f);
            left.draw(this, kLeftMatrix, kLL, kLR, false);
        }
        if (right != null) {
            System.arraycopy(mMatrix, kDrawingWork, mMatrix, kRightMatrix, 16);
            Matrix.translateM(mMatrix, kRightMatrix, current_position_x + distanceTo(current, right), current_position_y, 0f);
            right.draw(this, kRightMatrix, kRL, kRR, false);
        }

        // Runs after drawing and only when no slide is running, so at most one queued slide starts
        // per frame.
        drainScrollRequests();
    }

    /**
     * The poll is synchronized, as is addLast in requestScroll; the slide itself starts outside
     * the lock.
     */
    private void drainScrollRequests() {
        if (!mScrollRequestQueue.isEmpty() && mInterpolator.isCompleted()) {
            Runnable r;
            synchronized (mScrollRequestQueue) {
                r = mScrollRequestQueue.poll();
            }
            if (r != null) {
                r.run();
            }
            mRootRenderer.requestRender();
        }
    }

    /**
     * Once the current spread has been moved more than half its width, the neighbour nearer the
     * middle becomes current (shift 1 forward, 2 back; the sides swap with the content direction).
     */
    private void adjustSpreadPosition() {
        // Example: with a current spread 1.6 wide, half is 0.8. A position of -1.0 in a
        // left-to-right book asks for shift 1, and 0.5 asks for none. Past an edge with no
        // neighbour on that side, nothing is asked either.
        ISpreadPage current = mRootRenderer.getCurrentSpreadPage();
        if (current == null) {
            return;
        }
        float half = current.getWidth() / 2f;
        boolean ltr = getContentDirection() == 0;
        if (current_position_x < -half && rightPage(current) != null) {
            mRootRenderer.shiftSpreadPage(ltr ? 1 : 2, mShiftCallback);
        } else if (current_position_x > half && leftPage(current) != null) {
            mRootRenderer.shiftSpreadPage(ltr ? 2 : 1, mShiftCallback);
        }
        mRootRenderer.requestRender();
    }

    /**
     * Starts a slide: 1 shows the left neighbour, 0 the right one, 2 goes back to the middle. At
     * the end of the book the end is reported and the spread slides back to the middle.
     */
    private void scrollTo(int state) {
        // y always goes to 0, and state 2 or any other value has goal 0. The duration argument is
        // round(100 × |goal − start|): from 0.3 to a neighbour at -2.0 it is 230.
        ISpreadPage current = mRootRenderer.getCurrentSpreadPage();
        float newX = 0f;
        boolean ltr = getContentDirection() == 0;
        if (current != null) {
            if (state == 1) {
                ISpreadPage left = leftPage(current);
                if (left == null) {
                    mRootRenderer.onPageTurnCompleted(ltr ? 3 : 2);
                    newX = 0f;
                } else {
                    newX = distanceTo(current, left);
                }
            } else if (state == 0) {
                ISpreadPage right = rightPage(current);
                if (right == null) {
                    mRootRenderer.onPageTurnCompleted(ltr ? 2 : 3);
                    newX = 0f;
                } else {
                    newX = -distanceTo(current, right);
                }
            }
        }
        final float[] start = {current_position_x, current_position_y};
        final float[] goal = {newX, 0f};
        startTick = mRootRenderer.getCurrentTick();
        mInterpolator.setInitialPosition(start, goal, Math.round(100f * Math.abs(newX - current_position_x)));
        mRootRenderer.requestRender();
    }

    /**
     * Queued rather than started, so a request made while a slide runs waits for it;
     * drainScrollRequests runs it on a later draw.
     */
    private void requestScroll(final int state) {
        synchronized (mScrollRequestQueue) {
            mScrollRequestQueue.addLast(new Runnable() {
                @Override
                public void run() {
                    scrollTo(state);
                }
            });
        }
        mRootRenderer.requestRender();
    }

    /** A release after a drag: slides on past kSlideThreshold, otherwise back. */
    private void settleSlide() {
        // Example: position 0.2 shows the left neighbour (state 1), -0.1 goes back (state 2), and
        // -0.3 shows the right neighbour (state 0).
        if (current_position_x > kSlideThreshold) {
            requestScroll(1);
        } else if (current_position_x < -kSlideThreshold) {
            requestScroll(0);
        } else {
            requestScroll(2);
        }
    }

    @Override
    public void nextPosition(int direction) {
        // With no zoom and the peel effect, the turn goes to the peel renderer, and bPeeling makes
        // draw give it the frames.
        if (isPeelSelected()) {
            bPeeling = true;
            mPeelRenderer.nextPosition(direction);
            return;
        }
        boolean forward = direction == IRootRenderer.kPositionForward;
        boolean ltr = getContentDirection() == 0;
        // Forward in a left-to-right book brings the right neighbour in.
        requestScroll(forward == ltr ? 0 : 1);
    }

    @Override
    public boolean onDown(float x, float y) {
        // A new touch ends any pinch state, so drags are taken again.
        bPinchFlag = false;
        // The peel renderer sees every such down, before it is known whether a drag follows; only
        // a drag sets bPeeling.
        if (isPeelSelected()) {
            mPeelRenderer.onDown(x, y);
        }
        mRootRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                // A down during a slide jumps it to its end (Long.MAX_VALUE as the elapsed time)
                // and settles the spread, so the new drag starts from rest.
                if (!mInterpolator.isCompleted()) {
                    mInterpolator.getPosition(Long.MAX_VALUE, new IPositionInterpolator.IResult() {
                        @Override
                        public void onPosition(float px, float py, float distance, float gy, float startAbsPos, float endAbsPos) {
                            current_position_x = px;
                            current_position_y = py;
                        }
                    });
                    adjustSpreadPosition();
                }
                // The drag adds to where the spread now is, and the cleared direction lets
                // onScroll choose afresh.
                current_base_x = current_position_x;
                current_base_y = current_position_y;
                mPageTransitionDirection = 0;
                mRootRenderer.requestRender();
            }
        });
        return true;
    }

    /** dx, dy: the whole move since the finger went down, as fractions of the surface. */
    @Override
    public boolean onScroll(final float dx, final float dy) {
        // Drags are dropped during a pinch or a running slide, though true is still returned.
        if (bPinchFlag || !mInterpolator.isCompleted()) {
            return true;
        }
        if (isPeelSelected()) {
            // The first drag starts the peel; from then on onScrollUp and onFling also go to the
            // peel renderer.
            bPeeling = true;
            return mPeelRenderer.onScroll(dx, dy);
        }
        final float scale = mMatrix[kScalingMatrix];
        mRootRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mPageTransitionDirection == 0 && dx != 0f) {
                    // Only the first non-zero dx of a drag sets the direction: dx 0.05 gives 2,
                    // and later moves back do not change it.
                    mPageTransitionDirection = dx > 0f ? 2 : 1;
                }
                // Example: with viewport width 2.0 and base 0, dx 0.1 gives 0.2 at scale 1 and 0.1
                // at scale 2, so a zoomed spread follows the finger. Unzoomed, vertical moves are
                // dropped; zoomed, dy is subtracted, matching the y flip in onDoubleTap.
                float newX = current_base_x + getViewportWidth() * dx / scale;
                float newY = scale == 1.0f ? 0f : current_base_y - getViewportHeight() * dy / scale;
                checkBoundary(newX, newY);
                mRootRenderer.requestRender();
            }
        });
        return true;
    }

    @Override
    public boolean onScrollUp(float dx, float dy) {
        // Unzoomed, the release settles the slide. Zoomed, it only checks whether panning went
        // past half the spread's width, which can shift to a neighbour.
        if (bPeeling && isPeelSelected()) {
            return mPeelRenderer.onScrollUp(dx, dy);
        }
        if (mMatrix[kScalingMatrix] == 1.0f) {
            mRootRenderer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    settleSlide();
                }
            });
        } else {
            mRootRenderer.queueEvent(new Runnable() {
                @Override
                public void run() {
                    adjustSpreadPosition();
                }
            });
        }
        mRootRenderer.requestRender();
        return true;
    }

    /** x, y: the move since down; vx, vy: the velocity, as fractions of the surface. */
    @Override
    public boolean onFling(final float x, final float y, final float vx, final float vy) {
        if (bPeeling && isPeelSelected()) {
            return mPeelRenderer.onFling(x, y, vx, vy);
        }
        // A running slide or any zoom makes the fling do nothing more.
        if (!mInterpolator.isCompleted() || mMatrix[kScalingMatrix] != 1.0f) {
            return true;
        }
        mRootRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                // A fling counts when |vx| is above 0.3, and it goes to a neighbour only when the
                // drag went the same way. For example, vx 0.5 with x 0.1 shows the left neighbour,
                // while vx 0.5 with x -0.1 goes back. scrollTo is called directly here, not
                // through the queue.
                if (vx * vx > 0.09f) {
                    if (vx > 0 && x > 0) {
                        scrollTo(1);
                    } else if (vx < 0 && x < 0) {
                        scrollTo(0);
                    } else {
                        scrollTo(2);
                    }
                } else {
                    settleSlide();
                }
            }
        });
        mRootRenderer.requestRender();
        return true;
    }

    /** x, y in pixels of the surface. The current spread gets the tap first, then its neighbours. */
    @Override
    public boolean onTap(float x, float y, ISv2Area.ITapCallback callback) {
        // Returns false with no current spread; otherwise the result is the current spread's.
        ISpreadPage current = mRootRenderer.getCurrentSpreadPage();
        if (current == null) {
            return false;
        }
        return current.onTap(this, x, y, callback);
    }

    /** Toggles between no zoom and a zoom of 2 around the tap (fractions of the surface). */
    @Override
    public boolean onDoubleTap(final float x, final float y) {
        // Example: in a viewport 2.0 × 3.0, a tap at (0.75, 0.25) gives px 0.5 and py 0.75.
        // Translating, scaling and translating back keeps that point fixed. Any zoom other than 1
        // is undone fully, and the position is recentred.
        mRootRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mMatrix[kScalingMatrix] != 1.0f) {
                    Matrix.setIdentityM(mMatrix, kScalingMatrix);
                    current_position_x = 0f;
                    current_position_y = 0f;
                } else {
                    float px = x * getViewportWidth() - getViewportWidth() / 2f;
                    float py = getViewportHeight() / 2f - y * getViewportHeight();
                    Matrix.setIdentityM(mMatrix, kScalingMatrix);
                    Matrix.translateM(mMatrix, kScalingMatrix, px, py, 0f);
                    Matrix.scaleM(mMatrix, kScalingMatrix, 2.0f, 2.0f, 1.0f);
                    Matrix.translateM(mMatrix, kScalingMatrix, -px, -py, 0f);
                }
                mRootRenderer.requestRender();
            }
        });
        return true;
    }

    @Override
    public boolean onScaleBegin(float scale, float focusX, float focusY) {
        // A pinch cancels a running peel and clears bPeeling, so draw goes back to the slide path.
        bPinchFlag = true;
        if (bPeeling) {
            mPeelRenderer.forceCancel();
            bPeeling = false;
        }
        return true;
    }

    /** Zooms by scale around the focus (pixels of the surface), between 1 and kMaxScale. */
    @Override
    public boolean onScale(final float scale, final float focusX, final float focusY) {
        mRootRenderer.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The step s is target over current, so applying s to the existing matrix lands on
                // the target. Example: current 3.0 and a pinch of 1.5 give 4.5, clamped to 4.0, so
                // s = 4/3.
                float current = mMatrix[kScalingMatrix];
                float target = Math.max(1.0f, Math.min(kMaxScale, current * scale));
                float s = target / current;
                // Maps surface pixels to centred viewport units, the same mapping as in
                // onDoubleTap but starting from pixels.
                float px = focusX / getScreenWidth() * getViewportWidth() - getViewportWidth() / 2f;
                float py = getViewportHeight() / 2f - focusY / getScreenHeight() * getViewportHeight();
                Matrix.setIdentityM(mMatrix, kScalingWork);
                Matrix.translateM(mMatrix, kScalingWork, px, py, 0f);
                Matrix.scaleM(mMatrix, kScalingWork, s, s, 1.0f);
                Matrix.translateM(mMatrix, kScalingWork, -px, -py, 0f);
                // A separate array holds the product because multiplyMM's result must not overlap
                // its inputs.
                float[] work = new float[16];
                Matrix.multiplyMM(work, 0, mMatrix, kScalingWork, mMatrix, kScalingMatrix);
                System.arraycopy(work, 0, mMatrix, kScalingMatrix, 16);
                // Back at 1, the identity drops any leftover translation and rounding, so the
                // checks against 1.0f hold exactly.
                if (target == 1.0f) {
                    Matrix.setIdentityM(mMatrix, kScalingMatrix);
                }
                mRootRenderer.requestRender();
            }
        });
        return true;
    }

    @Override
    public boolean onScaleEnd(float scale, float focusX, float focusY) {
        // Only requests a frame; the zoom reached in onScale stays, and bPinchFlag stays set until
        // the next onDown.
        mRootRenderer.requestRender();
        return true;
    }

    @Override
    public String toString() {
        return "Sv2SpreadRenderer";
    }
}
