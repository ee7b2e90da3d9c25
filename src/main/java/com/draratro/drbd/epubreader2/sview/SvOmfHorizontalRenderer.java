package com.draratro.drbd.epubreader2.sview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.renderer.EpubGLSlideRenderer;
import com.draratro.drbd.epubreader2.renderer.IPageTexture;

/**
 * Horizontal continuous scroll: in a left-to-right book the previous page lies on the left, in a
 * right-to-left book on the right.
 */
public class SvOmfHorizontalRenderer extends SvOmfRenderer {
    private SvOmfHorizontalRenderer(@NonNull Context context) {
        super(context);
    }

    public static SvOmfHorizontalRenderer newInstance(@NonNull Context context, @NonNull ISvDrawingContext drawingContext) {
        return new SvOmfHorizontalRenderer(context);
    }

    @Override
    protected boolean isVertical() {
        return false;
    }

    @Override
    protected float alongAxis(@NonNull ISvDrawingContext ctx, float dx, float dy) {
        return dx;
    }

    /** Page direction 1 (right to left) puts the previous page on the right. */
    @Override
    protected float previousSide(@NonNull ISvDrawingContext ctx) {
        return ctx.getPageDirection() == 1 ? 1f : -1f;
    }

    @Override
    protected void drawAt(@NonNull EpubGLSlideRenderer painter, @NonNull IPageTexture texture, float offset) {
        painter.drawTexture(texture, offset, 0f);
    }

    @Override
    protected float tapAlongAxis(@NonNull ISvDrawingContext ctx, float tapX, float tapY, float offset) {
        return tapX - offset / 2f * ctx.getScreenWidth();
    }
}
