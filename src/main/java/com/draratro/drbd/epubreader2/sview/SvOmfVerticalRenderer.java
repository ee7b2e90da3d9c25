package com.draratro.drbd.epubreader2.sview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.renderer.EpubGLSlideRenderer;
import com.draratro.drbd.epubreader2.renderer.IPageTexture;

/**
 * Vertical continuous scroll: the previous page lies above the current one, the next one below.
 */
public class SvOmfVerticalRenderer extends SvOmfRenderer {
    private SvOmfVerticalRenderer(@NonNull Context context) {
        super(context);
    }

    public static SvOmfVerticalRenderer newInstance(@NonNull Context context, @NonNull ISvDrawingContext drawingContext) {
        return new SvOmfVerticalRenderer(context);
    }

    @Override
    protected boolean isVertical() {
        return true;
    }

    /** dy is a fraction of the view width; in clip space the page is the view's height. */
    @Override
    protected float alongAxis(@NonNull ISvDrawingContext ctx, float dx, float dy) {
        float w = ctx.getScreenWidth();
        float h = ctx.getScreenHeight();
        // A move down (positive dy) moves the pages down, and GL's y grows upward.
        return h > 0f ? -dy * w / h : 0f;
    }

    @Override
    protected float previousSide(@NonNull ISvDrawingContext ctx) {
        return 1f;
    }

    @Override
    protected void drawAt(@NonNull EpubGLSlideRenderer painter, @NonNull IPageTexture texture, float offset) {
        painter.drawTexture(texture, 0f, offset);
    }

    @Override
    protected float tapAlongAxis(@NonNull ISvDrawingContext ctx, float tapX, float tapY, float offset) {
        // The page is moved up by offset/2 of its height, so the tap lies that much lower on it.
        return tapY + offset / 2f * ctx.getScreenHeight();
    }
}
