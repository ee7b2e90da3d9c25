/*
 * Wraps a single-color shader that transforms positions by a projection-view matrix and fills
 * every fragment with one uniform color. The vertex layout comes from the caller. The sequence is:
 * make the program current, point aPosition into a bound buffer, set the color and matrix, draw,
 * then call release() to disable the attribute array. Point primitives are drawn 20 pixels wide.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.opengl.GLES20;

import app.opengl.GlShaderProgram;

import java.nio.FloatBuffer;

class GLDrawLine extends GlShaderProgram {
    private final static String vertexShader =
            "precision highp float;\n" +
            "attribute vec4 aPosition;\n" +
            "uniform vec4 uLineColor;\n" +
            "uniform mat4 uPVMatrix;\n" +
            "varying vec4 vColor;\n" +
            "void main(){\n" +
            "    gl_Position = uPVMatrix*aPosition;\n" +
            "    gl_PointSize = 20.0;\n" +
            "    vColor = uLineColor;\n" +
            "}\n";
    private final static String fragmentShader =
            "precision highp float;\n" +
            "varying vec4 vColor;\n" +
            "void main(){\n" +
            "  gl_FragColor = vColor;\n" +
            "}\n";
    private int uPVMatrix;
    private int aPosition;
    private int uLineColor;

    public static GLDrawLine newInstance(){ return new GLDrawLine(); }

    private GLDrawLine(){
        super(vertexShader, fragmentShader);
        uPVMatrix = getUniformLocation("uPVMatrix");
        uLineColor = getUniformLocation("uLineColor");
        aPosition = getAttribLocation("aPosition");
    }

    /**
     * positionOffset is a byte offset into the currently bound array buffer, so a vertex buffer
     * must be bound first; recordStride is the size of one record in bytes.
     */
    public void set_aPosition(int recordStride, int positionOffset){
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, recordStride, positionOffset);
    }

    public void set_uLineColor(float r, float g, float b, float a){
        GLES20.glUniform4f(uLineColor, r, g, b, a);
    }

    /**
     * Expects 16 floats in column-major order, because transpose is false.
     */
    public void set_uPVMatrix(FloatBuffer pv){
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, pv);
    }

    /**
     * Only disables the attribute array enabled by set_aPosition; the program itself stays usable.
     */
    public void release(){
        GLES20.glDisableVertexAttribArray(aPosition);
    }
}
