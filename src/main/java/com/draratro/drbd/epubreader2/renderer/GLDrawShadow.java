/*
 * Renders geometry in black whose opacity comes per vertex from aAlpha and is interpolated across
 * each primitive. The caller binds an interleaved buffer, sets the position and alpha pointers
 * with the same record stride, and uploads the projection-view matrix. It then draws and calls
 * release() to disable both arrays.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.opengl.GLES20;

import app.opengl.GlShaderProgram;

import java.nio.FloatBuffer;

class GLDrawShadow extends GlShaderProgram {
    private final static String vertexShader =
            "precision highp float;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute float aAlpha;\n" +
            "uniform mat4 uPVMatrix;\n" +
            "varying float vAlpha;\n" +
            "void main(){\n" +
            "    gl_Position = uPVMatrix*aPosition;\n" +
            "    vAlpha = aAlpha;\n" +
            "}\n";

    /**
     * The color stays black and only alpha varies, so the output has a visible darkening effect
     * only when blending is enabled.
     */
    private final static String fragmentShader =
            "precision highp float;\n" +
            "varying float vAlpha;\n" +
            "void main(){\n" +
            "  gl_FragColor = vec4(0.0,0.0,0.0,vAlpha);\n" +
            "}\n";
    private int aPosition;
    private int aAlpha;
    private int uPVMatrix;

    public static GLDrawShadow newInstance(){ return new GLDrawShadow(); }

    private GLDrawShadow(){
        super(vertexShader, fragmentShader);
        aPosition = getAttribLocation("aPosition");
        aAlpha = getAttribLocation("aAlpha");
        uPVMatrix = getUniformLocation("uPVMatrix");
    }

    public void set_aPosition(int recordStride, int positionOffset){
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, recordStride, positionOffset);
    }

    /**
     * alphaOffset is the byte offset of the single alpha float within each record of the bound
     * buffer.
     */
    public void set_aAlpha(int recordStride, int alphaOffset){
        GLES20.glEnableVertexAttribArray(aAlpha);
        GLES20.glVertexAttribPointer(aAlpha, 1, GLES20.GL_FLOAT, false, recordStride, alphaOffset);
    }

    /**
     * Expects 16 floats in column-major order, because transpose is false.
     */
    public void set_uPVMatrix(FloatBuffer pv){
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, pv);
    }

    public void release(){
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aAlpha);
    }
}
