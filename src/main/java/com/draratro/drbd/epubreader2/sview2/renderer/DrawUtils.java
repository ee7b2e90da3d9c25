/*
 * Draws one link highlight. The area's rectangle is loaded into an AreaVBO, the link shader is
 * configured against that buffer, and the vertices are drawn as a triangle strip. The VBO and
 * shader program are created once per instance and reused by every drawLink call.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

/**
 * DrawUtils
 *  シンプルな描画を行う
 */
public class DrawUtils implements IDrawUtils {
    @NonNull private IDrawLinkProgram drawLinkProgram;
    @NonNull private IAreaVBO areaVBO;

    private DrawUtils(@NonNull final Context context) {
        areaVBO = new AreaVBO();
        drawLinkProgram = DrawLinkProgram.newInstance(context);
    }

    public static DrawUtils newInstance(@NonNull final Context context) {
        return new DrawUtils(context);
    }

    @Override
    public void drawLink(
            final float[] ortho2D, final int PVMOffset,
            final RectF screenRect,
            final ISv2Area area, final int textureWidth, final int textureHeight,
            final float[] color, final int COLOffset) {
        // The vertex data is rebuilt for each call, so the one VBO is overwritten for every link
        // drawn.
        areaVBO.setArea(screenRect, area, textureWidth, textureHeight);
        areaVBO.bind();

        drawLinkProgram.useProgram();
        drawLinkProgram.set_uPVMatrix(ortho2D, PVMOffset);
        drawLinkProgram.set_aPosition(areaVBO.stride(), 0);
        // Position fills the first 3 floats of each vertex, so texture coordinates start at float
        // offset 3.
        drawLinkProgram.set_aTexCoord(areaVBO.stride(), 3);
        drawLinkProgram.set_uColor(color, COLOffset);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, areaVBO.counts());
        // Disables the attribute arrays enabled above before unbinding the buffer, so the next
        // draw starts from a clean state.
        drawLinkProgram.release();
        areaVBO.unbind();
    }
}
