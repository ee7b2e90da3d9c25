package com.draratro.drbd.epubreader2.sview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.renderer.EpubGLSlideRenderer;
import com.draratro.drbd.epubreader2.renderer.IPageTexture;
import com.draratro.drbd.epubreader2.sview.area.ISvArea;

/**
 * Continuous scroll through the pages (OMF) for the drawing context: the previous, current and
 * next pages sit edge to edge along one axis and move with the finger; a fling goes on and slows
 * down. When the current page has moved more than half its length, the context is asked to shift
 * one page and the offset jumps back by one page, so the picture does not move. Offsets are in
 * clip space, where one page is 2.0 long.
 */
abstract class SvOmfRenderer implements ISvDrawingContext.IEventCallback {
    /** Speed lost per second, as a fraction of the speed. */
    private static final float kFriction = 3.0f;
    private static final float kMinSpeed = 0.05f;

    protected final Context mContext;
    private float mOffset = 0f;
    private float mBaseOffset = 0f;
    private float mSpeed = 0f;
    private long mLastTick = -1L;

    SvOmfRenderer(@NonNull Context context) {
        mContext = context;
    }

    /** The displacement along the scroll axis, from the normalized gesture values. */
    protected abstract float alongAxis(@NonNull ISvDrawingContext ctx, float dx, float dy);

    /** +1 when a positive offset shows the previous page (it lies before the current one). */
    protected abstract float previousSide(@NonNull ISvDrawingContext ctx);

    /** Draws one page texture moved by offset along the axis. */
    protected abstract void drawAt(@NonNull EpubGLSlideRenderer painter, @NonNull IPageTexture texture, float offset);

    /** The tap position along the axis, in page pixels, once the offset is taken out. */
    protected abstract float tapAlongAxis(@NonNull ISvDrawingContext ctx, float tapX, float tapY, float offset);

    protected abstract boolean isVertical();

    public void init() {
        mOffset = 0f;
        mBaseOffset = 0f;
        mSpeed = 0f;
        mLastTick = -1L;
    }

    /** Shows the current page from its start. */
    public void showCurrentPageTop(@NonNull ISvDrawingContext ctx) {
        init();
        ctx.requestRender();
    }

    /** Goes one page on (forward) or back. */
    public void nextPosition(@NonNull ISvDrawingContext ctx, boolean forward) {
        IPageData[] pages = ctx.getPageData();
        if (forward ? pages[2] == null : pages[0] == null) {
            return;
        }
        init();
        ctx.shift(forward ? ISvDrawingContext.kForward : ISvDrawingContext.kBackward, true);
        ctx.requestRender();
    }

    /** Hands a tap to the first area of the current page that contains it. */
    public boolean onTap(@NonNull ISvDrawingContext ctx, float tapX, float tapY, @NonNull ISvDrawingContext.ICallback callback) {
        ISvPageData page = ctx.getCurrentSvPageData();
        if (page == null) {
            return false;
        }
        float along = tapAlongAxis(ctx, tapX, tapY, mOffset);
        float x = isVertical() ? tapX : along;
        float y = isVertical() ? along : tapY;
        for (ISvArea area : page.getSvTapAreas()) {
            if (area.contains(x, y)) {
                return area.onTap(x, y, callback);
            }
        }
        return false;
    }

    /** Keeps the offset within the pages that exist, shifting pages when one is passed by half. */
    private void settle(@NonNull ISvDrawingContext ctx) {
        IPageData[] pages = ctx.getPageData();
        float prevSide = previousSide(ctx);
        boolean hasPrev = pages[0] != null;
        boolean hasNext = pages[2] != null;
        // The previous page is drawn at offset + 2 * prevSide, so it comes into view as the
        // offset moves toward -prevSide.
        float towardPrev = -mOffset * prevSide;
        // shift() only stages the move and the page data stays the old one until it is applied,
        // so the flags are set here: the page that was current becomes the one left behind.
        if (towardPrev > 1f && hasPrev) {
            ctx.shift(ISvDrawingContext.kBackward, true);
            mOffset += 2f * prevSide;
            mBaseOffset += 2f * prevSide;
            hasNext = true;
        } else if (towardPrev < -1f && hasNext) {
            ctx.shift(ISvDrawingContext.kForward, true);
            mOffset -= 2f * prevSide;
            mBaseOffset -= 2f * prevSide;
            hasPrev = true;
        }
        // The first page can't move past its start, nor the last one past its end.
        towardPrev = -mOffset * prevSide;
        if ((!hasPrev && towardPrev > 0f) || (!hasNext && towardPrev < 0f)) {
            mOffset = 0f;
            mSpeed = 0f;
        }
    }

    /** Advances a running fling and draws the three pages. */
    void draw(@NonNull ISvDrawingContext ctx, @NonNull EpubGLSlideRenderer painter) {
        long tick = ctx.getCurrentTick();
        if (mSpeed != 0f && mLastTick >= 0 && tick > mLastTick) {
            float dt = (tick - mLastTick) / 1000f;
            mOffset += mSpeed * dt;
            mSpeed -= mSpeed * Math.min(1f, kFriction * dt);
            if (Math.abs(mSpeed) < kMinSpeed) {
                mSpeed = 0f;
            }
            settle(ctx);
        }
        mLastTick = tick;
        if (mSpeed != 0f) {
            ctx.requestRender();
        }

        IPageData[] pages = ctx.getPageData();
        IPageTexture[] textures = ctx.getPageTextures();
        float prevSide = previousSide(ctx);
        float[] offsets = {mOffset + 2f * prevSide, mOffset, mOffset - 2f * prevSide};
        for (int i = 0; i < 3; i++) {
            if (pages[i] == null) {
                continue;
            }
            textures[i].setPageData(pages[i]);
            textures[i].updateTexture(ctx.getBookmarkSize(), ctx.getDensity());
            if (textures[i].isAvailable()) {
                drawAt(painter, textures[i], offsets[i]);
            }
        }
    }

    @Override
    public boolean onDown(ISvDrawingContext self, float x, float y) {
        mSpeed = 0f;
        mBaseOffset = mOffset;
        return true;
    }

    /** dx, dy: the whole move since the finger went down, as fractions of the view width. */
    @Override
    public boolean onScroll(ISvDrawingContext self, float dx, float dy) {
        mOffset = mBaseOffset + 2f * alongAxis(self, dx, dy);
        settle(self);
        self.requestRender();
        return true;
    }

    @Override
    public boolean onScrollUp(ISvDrawingContext self, float dx, float dy) {
        mBaseOffset = mOffset;
        return true;
    }

    /** Keeps moving with the fling's speed (fractions of the view per second), slowing down. */
    @Override
    public boolean onFling(ISvDrawingContext self, float x, float y, float velocityX, float velocityY) {
        // Clip space is 2.0 across the view, and its y grows upward.
        mSpeed = isVertical() ? -2f * velocityY : 2f * velocityX;
        mLastTick = self.getCurrentTick();
        self.requestRender();
        return true;
    }

    /** No zoom while scrolling continuously. */
    @Override
    public boolean onDoubleTap(ISvDrawingContext self, float x, float y) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ISvDrawingContext self, float focusX, float focusY, float scaleFactor) {
        return false;
    }

    @Override
    public boolean onScale(ISvDrawingContext self, float focusX, float focusY, float scaleFactor) {
        return false;
    }

    @Override
    public boolean onScaleEnd(ISvDrawingContext self, float focusX, float focusY, float scaleFactor) {
        return false;
    }
}
