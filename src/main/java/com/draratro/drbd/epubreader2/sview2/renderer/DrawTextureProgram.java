/*
 * Wraps the vs_draw_texture / fs_draw_texture shader pair for drawing a bitmap texture. The
 * constructor looks up the uniform and attribute locations once, and each setter pushes a value
 * into one of them. A caller makes the program current, calls set_aPosition and set_aTexCoord
 * against the bound vertex buffer, sets the uniforms, draws, then calls release to disable the two
 * attribute arrays that the setters enabled.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.opengl.GLES20;

import app.opengl.AssetShaderProgram;

/**
 * DrawTextureProgram
 *  Bitmap描画用 Shader program wrapper class
 */
class DrawTextureProgram extends AssetShaderProgram implements IDrawTextureProgram {
    private int uTex;
    private int uPVMatrix;
    private int uDiffuseColor;

    private int aPosition;
    private int aTexCoord;

    private DrawTextureProgram(final Context context) {
        super(context, "vs_draw_texture", "fs_draw_texture");

        uTex = getUniformLocation("uTex");
        uPVMatrix = getUniformLocation("uPVMatrix");
        uDiffuseColor = getUniformLocation("uDiffuseColor");

        aPosition = getAttribLocation("aPosition");
        aTexCoord = getAttribLocation("aTexCoord");
    }

    public static IDrawTextureProgram newInstance(final Context context) {
        return new DrawTextureProgram(context);
    }

    /**
     * Disables only the arrays enabled by set_aPosition and set_aTexCoord, so other programs are
     * left free to enable their own.
     */
    @Override
    public void release() {
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }

    @Override
    public void set_aPosition(final int stride, final int offset) {
        GLES20.glEnableVertexAttribArray(aPosition);
        // stride and offset are counted in floats and multiplied by 4, the byte size of GL_FLOAT;
        // for an interleaved x,y,z,u,v vertex, stride 5 and offset 0 become 20 and 0 bytes.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, stride * 4, offset * 4);
    }

    @Override
    public void set_aTexCoord(final int stride, final int offset) {
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, stride * 4, offset * 4);
    }

    @Override
    public void set_uDiffuseColor(final float value) {
        // Sends a single float, not a color vector, to uDiffuseColor.
        GLES20.glUniform1f(uDiffuseColor, value);
    }

    @Override
    public void set_uPVMatrix(final float[] value, final int offset) {
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, value, offset);
    }

    @Override
    public void set_uTex(final int value) {
        GLES20.glUniform1i(uTex, value);
    }
}
