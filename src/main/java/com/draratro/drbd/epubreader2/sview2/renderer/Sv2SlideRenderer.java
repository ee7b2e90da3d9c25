/*
 * Renders a paged book as a horizontal strip: the current page is centred and its left and right
 * neighbours sit beside it, and all three move together. Gesture methods turn touches into scroll,
 * fling, pinch and tap actions, most of them as runnables queued on the root renderer. Turn
 * requests wait in a queue and start one at a time, each only after the running position animation
 * has finished. Each frame, draw() advances that animation, refreshes the page data and draws
 * either a page-peel effect or the three translated pages. When the strip passes half a page,
 * adjustPagePosition asks the root renderer to shift pages, and a callback re-centres the
 * position.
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
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.ISv2RenderingInfo;
import com.draratro.drbd.epubreader2.sview2.MatrixHelper;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import app.opengl.RenderTarget;
import app.opengl.Texture;

import java.util.LinkedList;

import logging.Logger;

/**
 * Works on the shared float array from matrix() by offset: 16 and 48 hold two 4x4 matrices whose
 * first element product is the zoom, 32 holds their product, 96, 112 and 128 the left, current and
 * right page matrices, 64 and 80 are scratch slots, and 144 is used for the boundary check;
 * element 48 is read throughout as the zoom scale, with 1.0 meaning not zoomed.
 */
public class Sv2SlideRenderer extends Sv2SingleRenderer implements ISv2SlideRenderer {
    /**
     * Set by mResetZoomAndScroll and by a double tap on a zoomed page, then applied in draw(),
     * which waits until the screen width is known before resetting.
     */
    private boolean bResetZoomAndScroll     = false;

    /**
     * Position captured on touch-down and after each page shift; ScrollRunnable adds the whole
     * drag offset to these, so drag deltas count from the start of the gesture and do not
     * accumulate.
     */
    private float current_base_x            = 0.0f;
    private float current_base_y            = 0.0f;
    /**
     * Translation of the current page in viewport units; 0 means centred, and a positive x moves
     * the strip right so the left page comes into view. It changes through checkBoundary, except
     * in showCurrentPageTop.
     */
    private float current_position_x        = 0.0f;
    private float current_position_y        = 0.0f;
    /**
     * True from the start of a pinch until the next touch-down; it blocks drag scrolling and peel
     * input while set.
     */
    private boolean bPinchFlag              = false;
    /**
     * Refreshed from the root renderer at the start of each draw pass; 1 selects the peel path and
     * forces spread centring, 2 selects the flip interpolator at scale 1 and stops drag scrolling.
     */
    private int mPageTransitionEffect;
    /**
     * 0 until the first movement after touch-down, then 2 for movement in the positive direction
     * or 1 for the negative one; mSetBaseRunnable resets it to 0.
     */
    private int mPageTransitionDirection;
    /**
     * Clamps candidate positions in checkBoundary so the page cannot be dragged past the limits it
     * computes.
     */
    private IViewportBoundary viewportBoundary       = new ViewportBoundarySingleSlide();
    /**
     * Makes the next draw() update the current page and both neighbours even if they are still
     * valid; draw() clears it after one pass.
     */
    private boolean bUpdateDataFlag           = false;
    /**
     * Upper limit for the zoom product checked in ScaleRunnable.
     */
    private static final float maxScale = 4.0f;
    /**
     * Tick at which the current interpolation began; draw() passes the frame tick minus this as
     * the elapsed time.
     */
    private long startTick;

    /**
     * Recomputed every draw pass; true only under the peel effect when the neighbour on that side
     * has the same page size as the current one.
     */
    private boolean bCanPeelLeft;
    private boolean bCanPeelRight;

    /**
     * Runs after the root renderer has shifted pages because the strip was dragged more than half
     * a page to the left. At scale 1 the new page simply becomes centred; when zoomed, the old
     * offset is moved forward by one viewport width plus two gaps so the view does not jump. It
     * then clamps the position, makes it the new drag base and frees page data two steps behind.
     */
    private ISv2RenderingInfo.IShiftCallback goRightCallback = new ISv2RenderingInfo.IShiftCallback() {
        @Override
        public void onCompleted(int direction) {
            ISv2PageData currentPage = rootRenderer().getCurrentPageData();
            if (currentPage != null && direction != 0) {
                float scale = matrix()[48];
                float newX;

                if ( scale == 1.0f ) {
                    newX = 0.0f;
                } else {
                    float gap;
                    if ( direction == 1) {
                        gap = leftGap(currentPage.prevPageData(), currentPage);
                    } else {
                        gap = leftGap(currentPage.nextPageData(),currentPage);
                    }
                    newX = current_position_x + (rootRenderer().getViewportWidth() + gap * 2.0f);
                }
                checkBoundary(newX, current_position_y);
                current_base_x = current_position_x;
                current_base_y = current_position_y;

                cleanUpPageData(direction);
            }
        }
    };
    /**
     * Mirror of goRightCallback for a shift after the strip passed half a page to the right; when
     * zoomed it subtracts one viewport width plus two gaps from the position instead of adding
     * them.
     */
    private ISv2RenderingInfo.IShiftCallback goLeftCallback = new ISv2RenderingInfo.IShiftCallback() {
        @Override
        public void onCompleted(int direction) {
            ISv2PageData currentPage = rootRenderer().getCurrentPageData();
            if (currentPage != null && direction != 0) {
                float scale = matrix()[48];
                float newX;

                if ( scale == 1.0f ) {
                    newX = 0.0f;
                } else {
                    float gap;
                    if ( direction == 1) {
                        gap = rightGap(currentPage, currentPage.prevPageData());
                    } else {
                        gap = rightGap(currentPage, currentPage.nextPageData());
                    }
                    newX = current_position_x - (rootRenderer().getViewportWidth() + gap * 2.0f);
                }
                checkBoundary(newX, current_position_y);
                current_base_x = current_position_x;
                current_base_y = current_position_y;

                cleanUpPageData(direction);
            }
        }
    };

    /**
     * Queued on touch-down. If an animation is still running it is jumped to its end by asking for
     * the position at Long.MAX_VALUE, and the page is settled, so a new drag never starts from a
     * position halfway through an animation.
     */
    private Runnable mSetBaseRunnable = new Runnable() {
        @Override
        public void run() {
            if ( !getInterpolator().isCompleted() ) {
                getInterpolator().getPosition(Long.MAX_VALUE,
                        new IPositionInterpolator.IResult() {

                            @Override
                            public void onPosition(float x, float y, float velocityX, float velocityY, float goalX, float goalY) {
                                checkBoundary(x, y);
                            }

                        });
                // Settling here lets a drag interrupted past the half-page point still finish its
                // page shift.
                adjustPagePosition();
            }
            // The new gesture measures its drag from here.
            current_base_x = current_position_x;
            current_base_y = current_position_y;

            mPeelRenderer.onDown();
            // Clearing the direction lets the next scroll decide a fresh direction.
            mPageTransitionDirection = 0;
            rootRenderer().requestRender();
        }
    };

    /**
     * Set by onScroll when the peel effect is active and the move is not negligible; cleared when
     * the gesture ends in onFling or onScrollUp.
     */
    private boolean bScrollFlag = false;

    private Runnable mAdjustPagePositionRunnable = new Runnable() {
        @Override
        public void run() {
            adjustPagePosition();
        }
    };

    /**
     * Pending turn requests (mScrollLeft, mScrollRight, mScrollCancel). It is locked on every
     * access because gesture methods add to it and queued events remove from it.
     */
    private LinkedList<Runnable> scrollRequestQueue = new LinkedList<>();
    /**
     * Queued once per frame by checkScrollRequestQueue. It runs at most one request per call, and
     * only when no animation is running, so requests made during a turn wait their turn instead of
     * restarting it.
     */
    private Runnable mScrollRequest = new Runnable() {
        @Override
        public void run() {
            Runnable r = null;
            synchronized (scrollRequestQueue) {
                if ( !scrollRequestQueue.isEmpty() && getInterpolator().isCompleted() ) {
                    r = scrollRequestQueue.pop();
                }
            }
            if (r!=null) r.run();
        }
    };

    /**
     * State 1 animates toward a positive x, bringing the left page to the centre.
     */
    private Runnable mScrollRight = new Runnable() {
        @Override
        public void run() {
            scrollTo(1);
        }
    };

    /**
     * State 0 animates toward a negative x, bringing the right page to the centre.
     */
    private Runnable mScrollLeft = new Runnable() {
        @Override
        public void run() {
            scrollTo(0);
        }
    };

    /**
     * State 2 animates back to x = 0, cancelling a partial drag.
     */
    private Runnable mScrollCancel = new Runnable() {
        @Override
        public void run() {
            scrollTo(2);
        }
    };

    /**
     * Draws the page-curl effect when isPeelRendererSelected is true and receives the scroll input
     * that drives it.
     */
    @NonNull
    private IPeelRenderer mPeelRenderer;

    /**
     * Default interpolator, used whenever the flip one is not chosen by getInterpolator.
     */
    @NonNull
    private IPositionInterpolator mAccDecPositionInterpolator;

    /**
     * Used only for transition effect 2 at scale 1; see getInterpolator.
     */
    @NonNull
    private IPositionInterpolator mFlipPositionInterpolator;

    /**
     * A pinch also drops any peel state, so a curl that has started does not stay on screen while
     * zooming.
     */
    private final Runnable mScaleBeginRunnable = new Runnable() {
        @Override
        public void run() {
            bPinchFlag = true;
            resetPeelRenderer();
            rootRenderer().requestRender();
        }
    };

    private Runnable mScaleEndRunnable = new Runnable() {
        @Override
        public void run() {
            rootRenderer().requestRender();
        }
    };

    /**
     * Only sets the flag; the reset happens in draw() so that it runs when the renderer draws.
     */
    private Runnable mResetZoomAndScroll = new Runnable() {
        @Override
        public void run() {
            bResetZoomAndScroll = true;
            rootRenderer().requestRender();
        }
    };

    /**
     * Private; instances come from newInstance. Both interpolators are built up front because
     * getInterpolator can switch between them from frame to frame.
     */
    private Sv2SlideRenderer(@NonNull Context context,
                             @NonNull IRootRenderer rootRenderer) {
        super(context, rootRenderer);

        mAccDecPositionInterpolator = AccDecPositionInterpolator.newInstance(context);
        mFlipPositionInterpolator = FlipPositionInterpolator.newInstance();
        mPeelRenderer = new PeelRenderer(context, rootRenderer, this);
    }

    /**
     * Checks whether the strip has moved past half the current page width and, if so, asks the
     * root renderer to shift pages. The shift code depends on the content direction: with
     * direction 0, moving left past the centre sends 1 and moving right sends 2, and the other
     * direction swaps them. Example: page width 2.0 gives centerX 1.0, so a position of -1.3
     * shifts toward the right page, while -0.8 shifts nothing.
     */
    private void adjustPagePosition() {
        ISv2PageData currentPage = rootRenderer().getCurrentPageData();
        if ( currentPage != null ) {
            float centerX = currentPage.getWidth() / 2.0f;
            if (current_position_x < -centerX) {
                if (rootRenderer().getContentDirection() == 0) {
                    rootRenderer().shift(1, goRightCallback);
                } else {
                    rootRenderer().shift(2, goRightCallback);
                }
            } else if (current_position_x > centerX) {
                if (rootRenderer().getContentDirection() == 0) {
                    rootRenderer().shift(2, goLeftCallback);
                } else {
                    rootRenderer().shift(1, goLeftCallback);
                }
            }
            // Runs whether or not a shift happened, so any peel state is dropped once the position
            // settles.
            resetPeelRenderer();
            rootRenderer().requestRender();
        }
    }

    /**
     * Every position change goes through here. In peel mode the position is taken unchanged;
     * otherwise the zoom matrix times the base matrix is built in slot 144, its viewport boundary
     * is computed and viewportBoundary hands back a clamped position. With no valid current page,
     * or if the boundary cannot be computed, the position is left as it was.
     */
    private void checkBoundary(float x, float y) {
        float[] mat = matrix();

        float[] boundary = {0,0,0,0};
        ISv2PageData currentPage = rootRenderer().getCurrentPageData();
        if ( currentPage != null && currentPage.isValid() ) {
            if (isPeelRendererSelected()) {
                current_position_x = x;
                current_position_y = y;
            } else {
                // Slot 144 is scratch, so the shared matrices at 48 and 16 are not disturbed.
                Matrix.multiplyMM(mat, 144, mat, 48, mat, 16);
                if (MatrixHelper.calcViewportBoundary(boundary, 0, mat, 144)) {
                    viewportBoundary.boundaryCheck(rootRenderer(), boundary, 0,
                            currentPage.getWidth(), currentPage.getHeight(),
                            x, y, new IViewportBoundary.IBoundaryCheckCallback() {
                                @Override
                                public void onResult(float nX, float nY) {
                                    current_position_x = nX;
                                    current_position_y = nY;
                                }

                            });
                }
            }
        }
    }

    /**
     * Stores the current transition effect and decides whether peeling toward each neighbour is
     * allowed. Peeling needs effect 1 and a neighbour whose page rectangle matches the current one
     * in width and height. The rectangle is read with top above bottom, so height is top minus
     * bottom.
     */
    private void checkPageTransitionEffect( @Nullable ISv2PageData previousPage,
                                            @Nullable ISv2PageData currentPage,
                                            @Nullable ISv2PageData nextPage ) {
        mPageTransitionEffect = rootRenderer().getPageTransitionEffect();

        // The check compares squared differences with 0.01, so each dimension may differ by up to
        // 0.1: a width difference of 0.05 gives 0.0025 and passes, while 0.2 gives 0.04 and fails.
        final float kMarginOfError = 0.01f;
        bCanPeelLeft = false;
        bCanPeelRight = false;

        if (mPageTransitionEffect == 1 && currentPage != null) {
            RectF r = currentPage.getRect();

            if (r != null) {
                float width = r.right - r.left;
                float height = r.top - r.bottom;
                float w;
                float h;

                if (previousPage != null) {
                    r = previousPage.getRect();
                    w = (r.right - r.left) - width;
                    h = (r.top - r.bottom) - height;
                    bCanPeelLeft = (w * w <= kMarginOfError && h * h <= kMarginOfError);
                }
                if (nextPage != null) {
                    r = nextPage.getRect();
                    w = (r.right - r.left) - width;
                    h = (r.top - r.bottom) - height;
                    bCanPeelRight = (w * w <= kMarginOfError && h * h <= kMarginOfError);
                }
            }
        }
    }

    /**
     * Called at the end of each draw(). While requests are pending it queues mScrollRequest and
     * asks for another frame, so a request blocked by a running animation is retried on later
     * frames until it starts.
     */
    private void checkScrollRequestQueue() {
        boolean bPending;
        synchronized (scrollRequestQueue) {
            bPending = !scrollRequestQueue.isEmpty();
        }
        if ( bPending ) {
            rootRenderer().queueEvent(mScrollRequest);
            rootRenderer().requestRender();
        }
    }

    /**
     * Limits val to [min, max] and logs whenever a limit is applied; values already in range come
     * back unchanged.
     */
    private float clamp(float val, float min, float max) {
        if ( val < min ) {
            Logger.log("clip to min:%.2f", min);
            return min;
        } else if ( val > max ) {
            Logger.log("clip to max:%.2f", max);
            return max;
        }
        return val;
    }

    /**
     * After a shift in the given direction, frees the page two steps away on the side that was
     * left behind: with direction 2 it frees the page after the next one, and with any other
     * direction the page before the previous one. The current page and its direct neighbours stay
     * loaded, and the flag makes the next draw refresh them.
     */
    private void cleanUpPageData(final int direction) {
        ISv2PageData page = rootRenderer().getCurrentPageData();

        if ( page != null ) {
            ISv2PageData cleanTarget;

            if ( direction == 2 ) {
                page = page.nextPageData();
                if ( page != null ) {
                    cleanTarget = page.nextPageData();
                    if (cleanTarget != null) {
                        cleanTarget.cleanup();
                    }
                }
            } else {
                page = page.prevPageData();
                if ( page != null ) {
                    cleanTarget = page.prevPageData();
                    if (cleanTarget != null) {
                        cleanTarget.cleanup();
                    }
                }
            }
            bUpdateDataFlag = true;
        }
    }

    /**
     * Maps a fraction of the viewport to device coordinates; with a viewport width of 2.0, 0.25
     * becomes -0.5 and 0.5 becomes 0.
     */
    private float cvtFocusX(float pX) {
        return pX * rootRenderer().getViewportWidth() - 1.0f;
    }

    /**
     * Same as cvtFocusX but with y flipped, because screen y grows downward while device y grows
     * upward; with height 2.0, 0.25 becomes 0.5.
     */
    private float cvtFocusY(float pY) {
        return 1.0f - pY * rootRenderer().getViewportHeight();
    }

    /**
     * Fills an area's shape with a flat colour using the page matrix at mOffset. It draws nothing
     * if no area VBO is available.
     */
    private void drawAreaMarker(final int mOffset,
                                @NonNull final RectF pageRect,
                                @NonNull ISv2Area area,
                                int bitmapWidth,
                                int bitmapHeight,
                                @NonNull float[] mColor,
                                int colorOffset) {

        IAreaVBO mAreaVbo = areaVbo();
        float[] mat = matrix();

        IDrawTapAreaProgram p = rootRenderer().getDrawTapAreaProgram();

        if ( mAreaVbo != null ) {
            mAreaVbo.setArea(pageRect, area, bitmapWidth, bitmapHeight);
            mAreaVbo.bind();
            p.useProgram();

            p.set_uPVMatrix(mat, mOffset);
            p.set_aPosition(mAreaVbo.stride(), 0);
            p.set_uColor(mColor, colorOffset);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mAreaVbo.counts());
            p.release();
            mAreaVbo.unbind();
        }
    }

    /**
     * Draws a texture over an area. It uses texture unit 1 so the page texture bound to unit 0 by
     * drawPage is left in place.
     */
    private void drawAreaTexture(final int mOffset,
                                   @NonNull final RectF pageRect,
                                   @NonNull final ISv2Area area,
                                   @NonNull Texture texture,
                                   float bitmapWidth,
                                   float bitmapHeight) {

        IAreaVBO mAreaVbo = areaVbo();
        IDrawDogEarProgram p = rootRenderer().getDrawDogEarProgram();

        if (mAreaVbo != null) {
            mAreaVbo.setArea(pageRect, area, bitmapWidth, bitmapHeight);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

            mAreaVbo.bind();
            p.useProgram();
            p.set_uTex(1);
            p.set_uPVMatrix(matrix(), mOffset);
            p.set_aPosition(mAreaVbo.stride(), 0);
            p.set_aTexCoord(mAreaVbo.stride(), 3);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mAreaVbo.counts());
            p.release();
            mAreaVbo.unbind();
        }
    }

    /**
     * Draws one page with the matrix at mOffset and the texture, VBO and FBO slot given by imageId
     * (0 left, 1 current, 2 right). It skips the page if its data, bitmap, texture or VBO is
     * missing.
     */
    private void drawPage(final int mOffset,
                          int imageId,
                          @Nullable ISv2PageData pageData,
                          boolean bEffectSelected) {

        if (pageData != null) {
            IDrawPageTextureProgram p = rootRenderer().getDrawPageTextureProgram();
            Texture mTex = texture(imageId);
            IPageVBO mVbo = pageVbo(imageId);
            float[] mat = matrix();

            if (mTex != null && mVbo != null && mat != null) {
                Bitmap bitmap = pageData.getBitmap();
                if ( bitmap != null) {
                    // The texture is uploaded and the quad resized only when the page reports new
                    // content; other frames reuse what the GPU already holds.
                    if (pageData.isUpdated()) {
                        mTex.setBitmap(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
                        mVbo.setPageRect(pageData.getRect(), bitmap.getWidth(), bitmap.getHeight());
                    }
                    mVbo.bind();
                    p.useProgram();

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTex.getTexId());
                    p.set_uTex(0);
                    p.set_uPVMatrix(mat, mOffset);
                    p.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                    p.set_aPosition(mVbo.stride(), 0);
                    p.set_aTexCoord(mVbo.stride(), 3);

                    // Passing the flags.
                    if (bEffectSelected && rootRenderer().checkAppFlags(ReaderApplication.kDrawScreenMarker)) {
                        p.set_uMarkFlag(1);
                    } else {
                        p.set_uMarkFlag(0);
                    }

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVbo.counts());
                    p.release();
                    mVbo.unbind();

                    // Overlays are drawn after the page quad, so they sit on top of it.
                    drawTapArea(mOffset, pageData);
                }
            }
        }
    }

    /**
     * Draws everything over a page's tap areas: each area's own texture, link highlights and debug
     * markers when the app flags ask for them, and a fading press highlight. It then draws the
     * dog-ear corner areas, with the bookmark corner texture when the page is bookmarked.
     */
    private void drawTapArea(final int mOffset, @Nullable ISv2PageData pageData) {
        if ( pageData == null ) {
            return;
        }

        final Bitmap bitmap = pageData.getBitmap();
        if ( bitmap == null) {
            return;
        }

        IDrawUtils drawUtils;
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        final RectF pageRect = pageData.getRect();

        for ( ISv2Area area : pageData.getSv2TapAreas() ) {

            Texture texture = area.getTexture();
            if ( texture != null ) {
                drawAreaTexture(mOffset, pageRect, area, texture, bitmapWidth, bitmapHeight);
            }

            if ( rootRenderer().checkAppFlags(ReaderApplication.kShowLink) ) {
                drawUtils = rootRenderer().drawUtils();
                if (drawUtils != null) {
                    drawUtils.drawLink(matrix(), mOffset, pageRect, area, bitmapWidth, bitmapHeight,
                            rootRenderer().getLinkColor(), 0);
                }
            }

            if ( rootRenderer().checkAppFlags(ReaderApplication.kDrawTapArea) ) {
                drawAreaMarker(mOffset, pageRect, area, bitmapWidth, bitmapHeight,
                        ISv2Renderer.kTapAreaColor, 0);
            }

            float animationRatio = area.getAnimation();
            if ( animationRatio > 0.0f ) {
                // The alpha follows a cosine of the remaining animation: a ratio of 1 gives 0.8,
                // 0.5 gives about 0.57, and values near 0 fade to almost nothing.
                float c = (float) ( Math.cos( (1.0 - animationRatio) * Math.PI/2.0 ) * 0.8 );
                drawAreaMarker( mOffset, pageRect, area, bitmapWidth, bitmapHeight,
                        new float[] { 0.5f, 0.5f, 0.5f, c }, 0);
            }
        }

        // The same spread-centre setting is used here as in processTap, so the drawn corners match
        // the ones tapping tests.
        calcDogEarArea( pageData, new ICalcDogEarArea() {

            @Override
            public boolean onResult(@NonNull ISv2Area area, boolean bLeft) {
                if ( rootRenderer().checkAppFlags(ReaderApplication.kDrawTapArea) ) {
                    drawAreaMarker( mOffset, pageRect, area, bitmapWidth, bitmapHeight,
                            ISv2Renderer.kDogEarAreaColor, 0);
                }

                if ( pageData.isBookmarked() ) {
                    Texture texture;
                    if ( bLeft ) {
                        texture = rootRenderer().getLeftDogEarTexture();
                    } else {
                        texture = rootRenderer().getRightDogEarTexture();
                    }
                    if ( texture != null ) {
                        drawAreaTexture(mOffset, pageRect, area, texture, bitmapWidth, bitmapHeight);
                    }
                }
                return false;
            }
        }, getForceSpreadCenter());
    }

    /**
     * The gap between pages is divided by the zoom so it stays the same on screen: 0.02 at scale 1
     * and 0.01 at scale 2.
     */
    private float gap() {
        float scale = matrix()[48];
        return 0.02f / scale;
    }

    /**
     * The peel effect always centres pages singly, as does the force-spread-centre app flag.
     */
    private boolean getForceSpreadCenter() {
        return mPageTransitionEffect == 1
                || rootRenderer().checkAppFlags(ReaderApplication.kForceSpreadCenter);
    }

    /**
     * The choice depends on the live zoom, so every caller checking isCompleted() looks at
     * whichever interpolator applies right now.
     */
    private IPositionInterpolator getInterpolator() {
        float scale = matrix()[48];
        if ( mPageTransitionEffect == 2 && scale == 1.0f ) {
            return mFlipPositionInterpolator;
        }
        return mAccDecPositionInterpolator;
    }

    /**
     * Peel drawing needs scale 1, effect 1, a position away from 0, and permission for the side
     * being revealed. Example: x = 0.3 reveals the left page, so bCanPeelLeft must be true; x =
     * -0.3 needs bCanPeelRight.
     */
    private boolean isPeelRendererSelected() {
        final float scale = matrix()[48];
        return (scale == 1.0f)
                && mPageTransitionEffect == 1
                && current_position_x != 0.0f
                && ( bCanPeelRight || (current_position_x >= 0.0f) )
                && ( bCanPeelLeft || (current_position_x <= 0.0f) );
    }

    /**
     * Space placed on the current page's left side between it and pageDataLeft. It is 0 when
     * either page is missing, or when the two form a left/right spread and centring is not forced,
     * so the pages touch. Otherwise a page narrower than the viewport gets half the empty width,
     * for example (2.0 - 1.4) / 2 = 0.3, and a full-width page gets gap().
     */
    private float leftGap(@Nullable ISv2PageData pageDataLeft, @Nullable ISv2PageData currentPageData) {
        if (pageDataLeft == null || currentPageData == null) {
            return 0.0f;
        } else if ((getForceSpreadCenter() ) ||
                !(pageDataLeft.getSpread() == ISpine.kSpreadLeft &&
                        currentPageData.getSpread() == ISpine.kSpreadRight)) {
            if ( currentPageData.getWidth() < getViewportWidth() ) {
                return (getViewportWidth() - currentPageData.getWidth()) / 2.0f;
            }
            return gap();
        }
        return 0.0f;
    }

    /**
     * Returns the page shown on the left, which is the previous page for content direction 0 and
     * the next page otherwise.
     */
    @Nullable
    private ISv2PageData leftPage(@Nullable ISv2PageData currentPageData) {
        if ( currentPageData != null ) {
            if (rootRenderer().getContentDirection() == 0) {
                return currentPageData.prevPageData();
            } else {
                return currentPageData.nextPageData();
            }
        }
        return null;
    }

    public static Sv2SlideRenderer newInstance(@NonNull Context context,
                                               @NonNull IRootRenderer rootRenderer) {
        return new Sv2SlideRenderer(context, rootRenderer);
    }

    /**
     * Reports the left end of the book with the same codes scrollTo uses when no neighbour exists:
     * 3 for no previous page and 2 for no next page, chosen by content direction.
     */
    private void no_more_left_page() {
        if (rootRenderer().getContentDirection() == 0) {
            rootRenderer().onPageTurnCompleted(3);
        } else {
            rootRenderer().onPageTurnCompleted(2);
        }
    }

    private void no_more_right_page() {
        if (rootRenderer().getContentDirection() == 0) {
            rootRenderer().onPageTurnCompleted(2);
        } else {
            rootRenderer().onPageTurnCompleted(3);
        }
    }

    /**
     * Maps a screen tap into the page bitmap's pixel space using the inverse of the page matrix at
     * mOffset, then offers it to each tap area that contains it. The first area whose onTap
     * returns true ends the search. A dog-ear hit toggles the bookmark and also counts as handled,
     * and any handled tap makes the page update.
     */
    private boolean processTap( @Nullable ISv2PageData pageData, final int mOffset,
                                IPageVBO bitmapVertex, float pX, float pY,
                                ISv2Area.ITapCallback tapCallback) {

        boolean bUpdateFlag = false;
        boolean bResult = false;

        if ( pageData == null || bitmapVertex == null ) {
            return false;
        }

        float vW = rootRenderer().getViewportWidth();
        float vH = rootRenderer().getViewportHeight();
        // The inverse goes into scratch slot 80, so the page matrices set by the last draw stay as
        // they are.
        Matrix.invertM(matrix(), 80, matrix(), mOffset);

        float rW = (float) rootRenderer().getScreenWidth();
        float rH = (float) rootRenderer().getScreenHeight();

        // Pixel coordinates become device coordinates; with a viewport width of 2.0, a tap at
        // pixel 270 on a 1080-pixel screen gives 0.5 - 1 = -0.5.
        pX = pX/rW*vW - 1.0f;
        pY = 1.0f - pY/rH*vH;

        // The first four floats receive the result and the last four hold the point with w = 1.
        float[] v = { 0, 0, 0, 0, pX, pY, 0, 1 };
        Matrix.multiplyMV(v, 0, matrix(), 80, v, 4);
        float bmpW = bitmapVertex.getBitmapWidth();
        float bmpH = bitmapVertex.getBitmapHeight();
        float modelW = bitmapVertex.getModelWidth();
        float modelH = bitmapVertex.getModelHeight();
        // Model x is scaled to bitmap pixels around the centre; with viewport and model width 2.0
        // and a 1000-pixel bitmap, model x 0 maps to 500 and -0.5 maps to 250. Y is flipped the
        // same way.
        float bmpX = bmpW/2.0f + vW * v[0] / modelW * bmpW / 2.0f;
        float bmpY = bmpH/2.0f - vH * v[1] / modelH * bmpH / 2.0f;

        for ( ISv2Area area : pageData.getSv2TapAreas() ) {
            if ( !area.contains(bmpX, bmpY) ) {
                continue;
            }

            bResult = area.onTap(bmpX, bmpY, tapCallback);
            if ( bResult ) {
                bUpdateFlag = true;
                break;
            }
        }

        // did the book mark toggled ?
        if ( checkTapDogEar(pageData, bmpX, bmpY, getForceSpreadCenter()) )  {
            tapCallback.tapBookmark(pageData);
            bResult = bUpdateFlag = true;
        }

        if ( bUpdateFlag ) {
            pageData.update(this);
        }

        return bResult;
    }

    private void resetPeelRenderer() {
        mPeelRenderer.reset();
    }

    /**
     * Space on the right side of pageDataLeft before currentPage. Its rules match leftGap, but the
     * width test uses pageDataLeft, so a narrow left page is centred in its own slot.
     */
    private float rightGap(@Nullable ISv2PageData pageDataLeft, @Nullable ISv2PageData currentPage) {
        if (pageDataLeft == null || currentPage == null) {
            return 0.0f;
        } else if ((getForceSpreadCenter()) || !(pageDataLeft.getSpread() == ISpine.kSpreadLeft
            && currentPage.getSpread() == ISpine.kSpreadRight)) {

            if ( pageDataLeft.getWidth() < this.getViewportWidth()) {
                return (getViewportWidth() - pageDataLeft.getWidth()) / 2.0f;
            }
            return gap();
        }
        return 0.0f;
    }

    /**
     * Returns the page shown on the right, which is the next page for content direction 0 and the
     * previous page otherwise.
     */
    @Nullable
    private ISv2PageData rightPage(@Nullable ISv2PageData currentPageData) {
        if (currentPageData != null) {
            if (rootRenderer().getContentDirection() == 0) {
                return currentPageData.nextPageData();
            } else {
                return currentPageData.prevPageData();
            }
        }
        return null;
    }

    /**
     * These three enqueue instead of starting at once; draw() starts them one at a time through
     * mScrollRequest.
     */
    private void scrollCancel() {
        synchronized (scrollRequestQueue) {
            scrollRequestQueue.addLast(mScrollCancel);
        }
        rootRenderer().requestRender();
    }

    private void scrollLeft() {
        synchronized (scrollRequestQueue) {
            scrollRequestQueue.addLast(mScrollLeft);
        }
        rootRenderer().requestRender();
    }

    private void scrollRight() {
        synchronized (scrollRequestQueue) {
            scrollRequestQueue.addLast(mScrollRight);
        }
        rootRenderer().requestRender();
    }

    /**
     * Starts an animated turn: state 1 moves to positive x to centre the left page, 0 moves to
     * negative x to centre the right page, and 2 goes back to 0. When the wanted neighbour is
     * missing, the end of the book is reported and the goal stays at the current x, so the
     * animation has zero length.
     */
    private void scrollTo(int state) {
        float newX = current_position_x;
        float newY = 0.0f;
        float LTR_offset;

        ISv2PageData currentPage = rootRenderer().getCurrentPageData();

        switch (state) {
            case 1:

                if (currentPage != null) {
                    ISv2PageData pageData;
                    if (rootRenderer().getContentDirection() == 0) {
                        pageData = currentPage.prevPageData();
                        if (pageData == null) {
                            rootRenderer().onPageTurnCompleted(3);
                        }
                    } else {
                        pageData = currentPage.nextPageData();
                        if (pageData == null) {
                            rootRenderer().onPageTurnCompleted(2);
                        }
                    }
                    if (pageData != null) {
                        // A narrow page moves by half of each page width plus both gaps. For
                        // full-width pages: viewport 2.0 and gaps 0.02 each give 2.04, the same
                        // offset draw() uses to place that neighbour, so the neighbour ends up
                        // centred.
                        if (currentPage.getWidth() < getViewportWidth()) {
                            LTR_offset = currentPage.getWidth() / 2.0f
                                    + pageData.getWidth() / 2.0f
                                    + rightGap(pageData, currentPage)
                                    + leftGap(pageData, currentPage);
                        } else {
                            LTR_offset = rootRenderer().getViewportWidth()
                                    + rightGap(pageData, currentPage)
                                    + leftGap(pageData, currentPage);
                        }
                        newX = LTR_offset;
                    }
                }
                break;

            // Mirror of state 1 for the right-hand neighbour; the gap arguments are swapped
            // because the neighbour now lies to the right.
            case 0:
                if ( currentPage != null ) {
                    ISv2PageData pageData;
                    if ( rootRenderer().getContentDirection() == 0) {
                        pageData = currentPage.nextPageData();
                        if (pageData == null) {
                            rootRenderer().onPageTurnCompleted(2);
                        }
                    } else {
                        pageData = currentPage.prevPageData();
                        if (pageData == null) {
                            rootRenderer().onPageTurnCompleted(3);
                        }
                    }

                    if (pageData != null) {
                        if (currentPage.getWidth() < getViewportWidth()) {
                            LTR_offset = currentPage.getWidth() / 2.0f
                                + pageData.getWidth() / 2.0f
                                + rightGap(currentPage, pageData)
                                + leftGap(currentPage, pageData);
                        } else {
                            LTR_offset = rootRenderer().getViewportWidth()
                                    + rightGap(currentPage, pageData)
                                    + leftGap(currentPage, pageData);
                        }
                        newX = -LTR_offset;
                    }
                }
                break;

            case 2:
                newX = 0.0f;
                break;
        }

        final float[] start_pos = {current_position_x, current_position_y};
        final float[] goal_pos = {newX, newY};
        // The duration grows with distance: moving 2.04 gives round(204.0) = 204 ticks, and a
        // cancel from 0.1 takes 10.
        final long offset = Math.round(100.0f * Math.abs(newX - current_position_x));

        mPeelRenderer.setDirection(state);

        // draw() measures elapsed time from this tick, so it must be stored before the
        // interpolator starts.
        startTick = rootRenderer().getCurrentTick();
        getInterpolator().setInitialPosition(start_pos, goal_pos, offset);

        rootRenderer().requestRender();
    }

    /**
     * Renders one page into the FBO for slot index so the peel renderer can use it. The FBO is
     * rebuilt only when the viewport size changes, and it is cleared to a solid colour first so
     * uncovered areas show plainly.
     */
    private void setupFbo(@NonNull int[] viewport, int index, @NonNull ISv2PageData pageData) {
        RenderTarget mFbo = pageFbo(index);
        if ( mFbo == null ) {
            return;
        }

        if ( mFbo.getWidth() != viewport[2]-viewport[0] ||
                mFbo.getHeight() != viewport[3]-viewport[1] ) {
            mFbo.setup( viewport[2]-viewport[0], viewport[3]-viewport[1] );
        }
        mFbo.bind();

        GLES20.glClearColor(0.4f, 0.0f, 0.4f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // Matrix slot 0 is used here, and the effect flag is off so no screen marker goes into the
        // FBO.
        drawPage(0, index, pageData, false);

        mFbo.unbind();
    }

    /**
     * Resets both the base and zoom matrices to identity and centres the page, undoing all zoom
     * and scroll.
     */
    private void showCurrentPageTop() {
        Matrix.setIdentityM(matrix(), 48);
        Matrix.setIdentityM(matrix(), 16);
        current_position_x = 0.0f;
        current_position_y = 0.0f;
    }

    /**
     * Decides a drag release at scale 1 by position alone: beyond 0.15 either way the turn
     * completes (0.2 turns to the left page), otherwise it snaps back (0.1 cancels).
     */
    private void static_shift() {
        final float OffsetX = current_position_x;
        if ( OffsetX > 0.15f ) {
            scrollRight();
        } else if ( OffsetX < -0.15f ) {
            scrollLeft();
        } else {
            scrollCancel();
        }
    }

    /**
     * Runs each frame. It advances any running animation through queued ScrollAbsRunnables,
     * refreshes page data, applies a pending zoom reset, then draws the peel effect or the three
     * positioned pages, and finally starts a queued turn request if one is waiting.
     */
    @Override
    public void draw() {
        if ( !getInterpolator().isCompleted() ) {
            IPositionInterpolator.IResult result = new IPositionInterpolator.IResult() {
                @Override
                public void onPosition(final float x, final float y,
                                       final float velocityX, final float velocityY,
                                       final float goalX, final float goalY) {
                    rootRenderer().queueEvent(new ScrollAbsRunnable(x,y,velocityX, velocityY,
                            goalX, goalY));
                }
            };

            // When the interpolator reports its end, the page-shift check is queued so a finished
            // turn swaps in the new current page.
            if ( getInterpolator().getPosition(rootRenderer().getFrameTick()-startTick,
                            result) ) {
                rootRenderer().queueEvent(mAdjustPagePositionRunnable);
            }

            rootRenderer().requestRender();
        }

        float mat[] = matrix();

        ISv2PageData currentPage = rootRenderer().getCurrentPageData();
        ISv2PageData leftPage = this.leftPage(currentPage);
        ISv2PageData rightPage = this.rightPage(currentPage);

        if (currentPage != null) {

            // The root renderer is told only when the current page's update reports a change;
            // neighbours are refreshed without notice.
            if ( bUpdateDataFlag || !currentPage.isValid() ) {
                if (currentPage.update(this)) {
                rootRenderer().currentPageUpdated();}
            }
            if ( leftPage != null ) {
                if ( bUpdateDataFlag || !leftPage.isValid() ) {
                    leftPage.update(this);
                }
            }
            if ( rightPage != null ) {
                if ( bUpdateDataFlag || !rightPage.isValid() ) {
                    rightPage.update(this);
                }
            }
            bUpdateDataFlag = false;

            if (currentPage.isValid()) {
                // The page's own frame animation only runs when the strip is nearly at rest,
                // within 0.1 of the centre, so it never plays during a turn.
                if ( (current_position_x*current_position_x + current_position_y*current_position_y < 0.01) &&
                        (currentPage.updateFrame(rootRenderer().getFrameTick()))) {
                    rootRenderer().requestRender();
                }
            }

            if (bResetZoomAndScroll) {
                if ( rootRenderer().getScreenWidth() > 0.0 ) {
                    showCurrentPageTop();
                    bResetZoomAndScroll = false;
                } else {
                    rootRenderer().requestRender();
                }
            }

            // Must run before isPeelRendererSelected, which reads the effect and peel flags it
            // sets.
            checkPageTransitionEffect(leftPage, currentPage, rightPage);

            if ( isPeelRendererSelected() ) {

                /* modify FBO size, if needed */
                int viewport[] = {0, 0, 0, 0};

                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);

                // The current page is always rendered into FBO 1, and a neighbour only when it
                // exists, so the peel renderer gets up to three page images.
                setupFbo(viewport, 1, currentPage);
                if ( leftPage != null ) {
                    setupFbo(viewport, 0, leftPage);
                }
                if (rightPage != null) {
                    setupFbo(viewport, 2, rightPage);
                }

                mPeelRenderer.draw(bCanPeelLeft, bCanPeelRight);
            } else {
                // Combines zoom and base into slot 32, then gives the current page its own copy in
                // 112 so translating it does not change the shared product.
                Matrix.multiplyMM(mat, 32, mat, 48, mat, 16);
                System.arraycopy(mat, 32, mat, 112, 16);

                // Without zoom, vertical drag is ignored for the current page so it only slides
                // sideways.
                if (mat[48] == 1.0f) {
                    Matrix.translateM(mat, 112,
                            current_position_x, 0.0f, 0.0f);
                } else {
                    Matrix.translateM(mat, 112,
                            current_position_x, current_position_y, 0.0f );
                }
                drawPage(112, 1, currentPage, true);

                if ( leftPage != null ) {
                    System.arraycopy(mat, 32, mat, 96, 16);
                    // The left page sits one combined half-width plus both gaps left of the
                    // current page; with widths 2.0 and gaps 0.02 that is current_position_x -
                    // 2.04.
                    Matrix.translateM(mat, 96, (current_position_x
                                    - (leftGap(leftPage, currentPage)
                                    + (currentPage.getWidth() + leftPage.getWidth()) / 2.0f
                                    + rightGap(leftPage, currentPage))),
                            current_position_y, 0.0f);
                    drawPage( 96, 0, leftPage, false);
                }
                if ( rightPage != null ) {
                    System.arraycopy(mat, 32, mat, 128, 16);
                    Matrix.translateM(mat, 128, (current_position_x
                                    + rightGap(currentPage, rightPage)
                                    + (currentPage.getWidth() + rightPage.getWidth()) / 2.0f
                                    + leftGap(currentPage, rightPage)),
                            current_position_y, 0.0f);
                    drawPage( 128, 2, rightPage, false);
                }
            }
        } else {
            Logger.log("####");
        }
        // Checked after drawing so a request can start even on frames without animation.
        checkScrollRequestQueue();
    }

    @Override
    public float getScaleFactor() {
        return matrix()[48];
    }

    @Override
    public void initGLResources() {
        super.initGLResources();
    }

    @Override
    public boolean isShownPage(ISv2PageData pageData) {
        // Only the current page counts as shown, even though neighbours may be partly visible.
        return pageData == rootRenderer().getCurrentPageData();
    }

    @Override
    public IEpubPageInfo makeEpubPageInfo(ISv2PageData pageData) {
        // Passes the same spread-centre setting used for drawing and tap testing.
        return new EpubPageInfoSlide(pageData, getForceSpreadCenter());
    }

    /**
     * shiftRequest 0 always moves forward in reading order: with direction 0 scrollLeft centres
     * the next page, and otherwise scrollRight also centres the next page. Any other value moves
     * back.
     */
    @Override
    public void nextPosition(int shiftRequest) {
        if (shiftRequest == 0) {
            if (rootRenderer().getContentDirection() == 0) {
                scrollLeft();
            } else {
                scrollRight();
            }
        } else {
            if (rootRenderer().getContentDirection() == 0) {
                scrollRight();
            } else {
                scrollLeft();
            }
        }
    }

    @Override
    public boolean onDoubleTap(float pX, float pY) {
        // The focus is converted here, so DoubleTapRunnable receives device coordinates directly.
        pX = cvtFocusX(pX);
        pY = cvtFocusY(pY);
        rootRenderer().queueEvent(new DoubleTapRunnable(pX, pY));
        return true;
    }

    @Override
    public boolean onDown(float pX, float pY) {
        bPinchFlag = false;
        // The base is reset on the event queue so it follows any queued scroll already waiting
        // there.
        rootRenderer().queueEvent(mSetBaseRunnable);
        return true;
    }

    /**
     * Ignored while an animation runs. At scale 1 a fast fling turns the page only when velX and
     * pX have the same sign, a sign mismatch cancels, and a slow fling falls back to the position
     * threshold. When zoomed, a fast fling starts an inertia scroll, otherwise the page settles.
     */
    @Override
    public boolean onFling(float pX, float pY, float velX, float velY) {
        if ( !getInterpolator().isCompleted() ) {
            return true;
        }

        float s_factor = matrix()[48];

        if ( s_factor == 1.0f ) {
            // The threshold of 0.09 on the square means |velX| above 0.3; a velX of 0.4 gives 0.16
            // and counts as fast.
            if ((velX*velX) > 0.09f) {
                if (velX > 0 && pX > 0) {
                    scrollRight();
                } else if (velX < 0 && pX < 0) {
                    scrollLeft();
                } else {
                    scrollCancel();
                }
            } else {
                this.static_shift();
            }
        } else {
            // Vertical speed counts at 0.8 of its size: velX 0.6 and velY 1.0 give 0.36 + 0.64 =
            // 1.0, which is not above 1, so the page only settles.
            float stretch_ratio = 0.8f;
            if ( (velX*velX) + velY*stretch_ratio*velY*stretch_ratio >1.0f ) {
                rootRenderer().queueEvent(new ZoomScrollerRunnable(velX, velY));
            } else {
                rootRenderer().queueEvent(mAdjustPagePositionRunnable);
            }
        }
        rootRenderer().requestRender();
        bScrollFlag = false;
        return true;
    }

    @Override
    public boolean onScale(float sf, float pX, float pY) {
        rootRenderer().queueEvent(new ScaleRunnable(sf, pX, pY));
        return true;
    }

    @Override
    public boolean onScaleBegin(float sf, float pX, float pY) {
        rootRenderer().queueEvent(mScaleBeginRunnable);
        return true;
    }

    @Override
    public boolean onScaleEnd(float sf, float pX, float pY) {
        rootRenderer().queueEvent(mScaleEndRunnable);
        return true;
    }

    /**
     * Drags are ignored during a pinch or a running animation. At scale 1 the flip effect takes no
     * drag, and the peel effect marks the gesture as a scroll once the squared move exceeds 0.001.
     */
    @Override
    public boolean onScroll(float dx, float dy) {
        if ( bPinchFlag ) {
            return true;
        }

        if ( !getInterpolator().isCompleted()) {
            return true;
        }

        float s_factor = matrix()[48];
        if ( s_factor == 1.0f ) {

            if ( (dx*dx + dy*dy) > 0.001f ) {
                if ( mPageTransitionEffect == 1 ) {
                    bScrollFlag = true;
                }
            }

            if ( bPinchFlag || mPageTransitionEffect == 2 ) {
                return true;
            }
            rootRenderer().queueEvent(new ScrollRunnable(dx, dy));
        } else {
            // Dividing by the zoom keeps content under the finger: at scale 2 a dx of 0.1 becomes
            // 0.05 in model units.
            rootRenderer().queueEvent(new ScrollRunnable(dx / s_factor, dy / s_factor));
        }

        return true;
    }

    /**
     * A drag release at scale 1 is decided by position; when zoomed, the page only settles and may
     * shift.
     */
    @Override
    public boolean onScrollUp(float pX, float pY) {
        if ( matrix()[48] == 1.0f ) {
            this.static_shift();
        } else {
            rootRenderer().queueEvent(mAdjustPagePositionRunnable);
        }
        rootRenderer().requestRender();
        bScrollFlag = false;
        return true;
    }

    /**
     * Tests the current page first and then the left and right neighbours, each with the matrix
     * its last draw used. The first page that handles the tap ends the search.
     */
    @Override
    public boolean onTap(float pX, float pY, ISv2Area.ITapCallback tapCallback) {
        ISv2PageData currentPage = rootRenderer().getCurrentPageData();
        boolean bResult = false;
        ISv2PageData pageData;

        if ( currentPage != null ) {
            // process center
            bResult = processTap(currentPage, 112, pageVbo(1), pX, pY, tapCallback);

            // process left
            if ( !bResult ) {
                pageData = leftPage(currentPage);
                bResult = processTap(pageData, 96, pageVbo(0), pX, pY, tapCallback);
            }

            if ( !bResult ) {
                pageData = rightPage(currentPage);
                bResult = processTap(pageData, 128, pageVbo(2), pX, pY, tapCallback);
            }
        }

        return bResult;
    }

    @Override
    public void releaseGLResources() {
        super.releaseGLResources();
    }

    /**
     * Queued so the reset is applied by draw() rather than on the calling thread.
     */
    @Override
    public void resetZoomAndScroll() {
        rootRenderer().queueEvent(mResetZoomAndScroll);
    }

    /**
     * Gives readable names for the turn request states 0, 1 and 2, with "none" for any other
     * value.
     */
    @SuppressWarnings("unused")
    private String requestToString(int which) {
        switch (which) {
            case 0:  return "kShiftLeft";
            case 1:  return "kShiftRight";
            case 2:  return "kShiftCancel";
        }
        return "none";
    }

    /**
     * Applies one pinch step around the focus point. The pivot is mapped into model space through
     * the inverse of the combined matrix, then the zoom matrix is scaled about that point. The
     * zoom is capped at maxScale, and any result of 1 or below resets the zoom to identity.
     */
    public class ScaleRunnable implements Runnable {
        private float s;
        private float pX;
        private float pY;

        public ScaleRunnable(float sf, float pX, float pY) {
            this.s = sf;
            this.pX = pX;
            this.pY = pY;
        }

        @Override
        public void run() {
            float mat[] = matrix();

            float pivX = cvtFocusX(pX);
            float pivY = cvtFocusY(pY);
            float s = this.s;
            float[] v = {pivX, pivY, 0, 1, 0, 0, 0, 1};
            Matrix.multiplyMM(mat, 32, mat, 16, mat, 48);
            Matrix.invertM(mat, 80, mat, 32);
            // The inverse from slot 80 maps the device pivot in v[0..3] to model coordinates in
            // v[4..7].
            Matrix.multiplyMV(v, 4, mat, 80, v, 0);
            float targetX = v[4];
            float targetY = v[5];
            float scale = mat[16] * mat[48] * s;

            /* constrain maximum & minimum size */
            if ( scale > 1.0f ) {
                // Only the incremental factor is cut down: with current products 1 and 3 and s
                // 1.5, scale 4.5 is reduced by s = 4/3 to exactly 4.
                if ( scale > maxScale) {
                    s = maxScale / (mat[16] * mat[48]);
                    scale = maxScale;
                }

                /* constrain target point */
                final float maxOffset = 1.0f - (1.0f / scale);

                if (0 < targetX) {
                    if (maxOffset < targetX) {
                        targetX = maxOffset;
                    }
                } else {
                    if (targetX < -maxOffset) {
                        targetX = -maxOffset;
                    }
                }
                if (0 < targetY) {
                    if (maxOffset < targetY) {
                        targetY = maxOffset;
                    }
                } else {
                    if (targetY < -maxOffset) {
                        targetY = -maxOffset;
                    }
                }

                // Scaling around a point means moving to it, scaling and moving back; the copy in
                // slot 64 is the source so slot 48 can be written in place.
                System.arraycopy(mat, 48, mat, 64, 16);
                Matrix.translateM(mat, 64, targetX, targetY, 0.0f);
                Matrix.scaleM(mat, 48, mat, 64, s, s, 1.0f);
                Matrix.translateM(mat, 48, -targetX, -targetY, 0.0f);
            } else {
                Matrix.setIdentityM(mat, 48);
            }

            // Zooming changes the allowed range, so the current position is clamped again.
            checkBoundary(current_position_x, current_position_y);
            rootRenderer().requestRender();
        }
    }

    /**
     * Zooms to 2x about the tap point when not zoomed, and otherwise schedules a full reset; a
     * double tap therefore toggles zoom.
     */
    public class DoubleTapRunnable implements Runnable {

        private float mPivotX ;
        private float mPivotY ;

        public DoubleTapRunnable(float pX, float pY) {
            mPivotX = pX ;
            mPivotY = pY ;
        }

        @Override
        public void run() {
            float mat[] = matrix();

            if ( mat[48] == 1.0f ) {
                Matrix.setIdentityM(mat, 48);
                Matrix.translateM(mat, 48, mPivotX, mPivotY, 0.0f);
                Matrix.scaleM(mat, 48, 2.0f, 2.0f, 1.0f);
                Matrix.translateM(mat, 48, -mPivotX, -mPivotY, 0.0f);
            } else {
                bResetZoomAndScroll = true;
            }

            rootRenderer().requestRender();
        }
    }

    public class ZoomScrollerRunnable implements Runnable {

        private float mVelocityX ;
        private float mVelocityY ;

        public ZoomScrollerRunnable(float velX, float velY) {
            mVelocityX = velX;
            mVelocityY = velY;
        }

        @Override
        public void run() {
            // Skipped while another animation runs, so inertia never cuts into a turn.
            if (!getInterpolator().isCompleted()) {
                return;
            }

            Logger.log("ZoomScrollerRunnable(%.4f, %.4f)", mVelocityX, mVelocityY);

            final float offsetX;
            final float offsetY;
            // The goal moves by one fifth of the velocity: velX 5 moves it 1.0. Y is subtracted
            // because screen and model y point in opposite directions.
            offsetX = 0.2f * mVelocityX;
            offsetY = 0.2f * mVelocityY;

            final float[] start_pos = {current_position_x, current_position_y};
            final float[] goal_pos = {current_position_x, current_position_y};

            goal_pos[0] += offsetX;
            goal_pos[1] -= offsetY;

            final float width = getViewportWidth();

            // The goal x stays within two viewport widths of the centre; with width 2.0, a goal of
            // 5.0 is cut to 4.0.
            if ( goal_pos[0] > 2.0f * width ) {
                goal_pos[0] = 2.0f * width;
            } else if ( goal_pos[0] < -2.0f * width ) {
                goal_pos[0] = -2.0f * width;
            }

            final long offset = 300;

            startTick = rootRenderer().getCurrentTick();
            getInterpolator().setInitialPosition(start_pos, goal_pos, offset);

            rootRenderer().requestRender();

        }
    }

    /**
     * Applies one interpolated animation position from draw(), clamping it and feeding it to the
     * peel renderer.
     */
    public class ScrollAbsRunnable implements Runnable {
        private float mX;
        private float mY;
        private float mStartX;
        private float mStartY;
        private float mGoalX;
        private float mGoalY;

        public ScrollAbsRunnable(float x, float y, float startX, float startY,
                                 float goalX, float goalY) {
            mX = x;
            mY = y;
            mStartX = startX;
            mStartY = startY;
            mGoalX = goalX;
            mGoalY = goalY;
        }

        @Override
        public void run() {

            // The direction is fixed only once per gesture, from the sign of the goal minus the
            // second coordinate pair: positive gives 2, anything else 1.
            if (mPageTransitionDirection == 0) {
                if ( (mGoalX - mStartX) > 0) {
                    mPageTransitionDirection = 2;
                } else {
                    mPageTransitionDirection = 1;
                }
            }
            checkBoundary(mX, mY);
            mPeelRenderer.onScrollAbs(mX, mY, mStartX, mStartY, mGoalX, mGoalY);

            rootRenderer().requestRender();
        }
    }

    /**
     * Applies one drag update: x and y are scaled by the viewport size and added to the base
     * captured on touch-down.
     */
    public class ScrollRunnable implements Runnable {
        private float mdx, mdy;

        public ScrollRunnable(float dx, float dy) {
            mdx = dx;
            mdy = dy;
        }

        @Override
        public void run() {

            final float tolerance = 0.0001f;
            // Moves within 0.0001 either way leave the direction undecided so a slight wobble does
            // not fix it.
            if (mPageTransitionDirection == 0) {
                if (mdx > tolerance) {
                    mPageTransitionDirection = 2;
                } else if (mdx < -tolerance) {
                    mPageTransitionDirection = 1;
                }
            }

            // With viewport width 2.0, base 0 and dx -0.25, the new x is -0.5, before clamping.
            float newX = current_base_x + rootRenderer().getViewportWidth() * mdx;
            float newY = current_base_y - rootRenderer().getViewportHeight() * mdy;

            checkBoundary(newX, newY);
            // The peel renderer sees only unzoomed, non-pinch drags.
            if ( !bPinchFlag && matrix()[48] == 1.0f ) {
                mPeelRenderer.onScroll(mdx, mdy);
            }

            rootRenderer().requestRender();
        }
    }

    private final static float kZoomScrollThreshold = 1.0f;
    private final static float kScrollThreshold = 1.0e-3f;

    @Override
    public int getPageTransitionDirection() {
        // Returns 0 when no direction has been fixed since the last touch-down, otherwise 1 or 2
        // as set by the scroll runnables.
        return mPageTransitionDirection;
    }

    @Override
    public void setUpdateDataFlag() {
        // Makes the next draw() refresh all three visible pages.
        bUpdateDataFlag = true;
    }

}
