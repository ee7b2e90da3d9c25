/*
 * Sends each frame to one of two renderers it owns for its whole life, a slide renderer and a peel
 * renderer, or to an OMF renderer fetched from the drawing context. The effect is read from the
 * context on every draw call, so changing the effect needs no new instance. setup and reset always
 * reach both owned renderers. The slide renderer is also lent to the OMF renderers as their
 * painter.
 */
package com.draratro.drbd.epubreader2.sview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.renderer.EpubGLPeelRenderer;
import com.draratro.drbd.epubreader2.renderer.EpubGLSlideRenderer;
import com.draratro.drbd.epubreader2.renderer.IRendererFunction;

/**
 * ISvRendererFunction over the GL renderer functions of the reflowable reader: the peel effect
 * draws with EpubGLPeelRenderer, slide, flip and fade with EpubGLSlideRenderer, and the OMF modes
 * with the context's continuous scroll renderers (which draw through the slide renderer's quad).
 */
class SvRendererFunction implements ISvRendererFunction {
    @NonNull
    private final EpubGLSlideRenderer mSlide;
    @NonNull
    private final IRendererFunction mPeel;

    private SvRendererFunction() {
        mSlide = new EpubGLSlideRenderer();
        mPeel = EpubGLPeelRenderer.newInstance();
    }

    static ISvRendererFunction newInstance(Context context, ISvDrawingContext drawingContext) {
        return new SvRendererFunction();
    }

    /**
     * Both renderers are sized together, so either one is ready whichever effect is chosen later.
     */
    @Override
    public void setup(int width, int height) {
        mSlide.setup(width, height);
        mPeel.setup(width, height);
    }

    @Override
    public void draw(ISvDrawingContext ctx) {
        switch (ctx.getPageTransitionEffect()) {
            case ISvDrawingContext.kPeel:
                mPeel.draw(ctx, ctx.getNow(), ctx.getDown(), ctx.getOperation());
                break;
            case ISvDrawingContext.kOmfVertical: {
                SvOmfRenderer omf = ctx.getOmfVerticalRenderer();
                // When the context gives no OMF renderer for this mode, this frame draws nothing.
                if (omf != null) {
                    omf.draw(ctx, mSlide);
                }
                break;
            }
            case ISvDrawingContext.kOmfHorizontal: {
                SvOmfRenderer omf = ctx.getOmfHorizontalRenderer();
                if (omf != null) {
                    omf.draw(ctx, mSlide);
                }
                break;
            }
            // Any effect other than peel and the two OMF modes is drawn by the slide renderer.
            default:
                mSlide.draw(ctx, ctx.getNow(), ctx.getDown(), ctx.getOperation());
                break;
        }
    }

    @Override
    public void reset() {
        mSlide.reset();
        mPeel.reset();
    }

    @Override
    public boolean isStrictDirection(ISvDrawingContext ctx) {
        return ctx.getPageTransitionEffect() == ISvDrawingContext.kPeel;
    }

    /**
     * Returns true for peel, after resetting the peel renderer, and for both OMF modes. Every
     * other effect gets false.
     */
    @Override
    public boolean notifyPageChanged(ISvDrawingContext ctx) {
        switch (ctx.getPageTransitionEffect()) {
            case ISvDrawingContext.kPeel:
                mPeel.reset();
                return true;
            case ISvDrawingContext.kOmfVertical:
            case ISvDrawingContext.kOmfHorizontal:
                return true;
            default:
                return false;
        }
    }
}
