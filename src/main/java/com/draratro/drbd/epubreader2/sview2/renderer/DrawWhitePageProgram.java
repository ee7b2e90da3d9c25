/*
 * Wraps the vs_draw_white_page / fs_draw_white_page shader pair. It takes only a position
 * attribute, a projection-view matrix and one RGBA color, so the geometry is filled with a flat
 * color and no texture. Locations are looked up once in the constructor, and release disables the
 * one attribute array that set_aPosition enables.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import app.opengl.AssetShaderProgram;

class DrawWhitePageProgram extends AssetShaderProgram implements IDrawWhitePageProgram {
    private int uPVMatrix;
    private int uColor;
    private int aPosition;

    private DrawWhitePageProgram(final Context context) {
        super(context, "vs_draw_white_page", "fs_draw_white_page");

        uPVMatrix = getUniformLocation("uPVMatrix");
        uColor = getUniformLocation("uColor");
        aPosition = getAttribLocation("aPosition");
    }

    public static DrawWhitePageProgram newInstance(final Context context) {
        return new DrawWhitePageProgram(context);
    }

    @Override
    public void release() {
        GLES20.glDisableVertexAttribArray(aPosition);
    }

    @Override
    public void set_aPosition(final int stride, final int offset) {
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * 4, offset * 4);
    }

    @Override
    public void set_uColor(final float[] value, final int offset) {
        // Reads 4 floats from value starting at offset, so the array needs at least offset + 4
        // elements.
        GLES20.glUniform4fv(uColor, 1, value, offset);
    }

    @Override
    public void set_uPVMatrix(final float[] value, final int offset) {
        // Reads 16 floats, one 4x4 matrix, from offset; transpose must stay false under OpenGL ES
        // 2.0.
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, value, offset);
    }
}
