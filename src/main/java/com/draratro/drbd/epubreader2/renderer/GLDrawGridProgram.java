/*
 * Draws a quad covering the whole clip space, with a fragment shader that colors only a thin cross
 * along the x and y axes in a fixed cyan-blue. The constructor compiles the shaders, builds a
 * client-side vertex buffer and looks up the attribute and uniform locations once. draw() then
 * binds all of this and issues a single triangle strip.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.opengl.GLES20;

import app.opengl.BufferUtils;
import app.opengl.GlShaderProgram;

import java.nio.FloatBuffer;

public class GLDrawGridProgram extends GlShaderProgram {
    private final static String kVertexShader =
            "precision highp float;\n" +
            "attribute vec4 aPosition;\n" +
            "varying vec4 vPosition;\n" +
            "void main(){\n" +
            "   vPosition = aPosition;\n" +
            "   gl_Position = aPosition;\n" +
            "}\n";
    /**
     * On each axis, step(-0.002,p)*(1-step(0.002,p)) is 1 only when the coordinate lies in
     * [-0.002,0.002). The sum is therefore 1 on one axis line, 2 at the origin and 0 elsewhere.
     * For example, x=0.001 gives 1*(1-0)=1 and x=0.5 gives 1*(1-1)=0.
     */
    private final static String kFragmentShader =
            "precision highp float;\n" +
            "uniform vec4 uColor;\n" +
            "varying vec4 vPosition;\n" +
            "void main(){\n" +
            "   vec2 pp = vec2(vPosition.x, vPosition.y);\n" +
            "   vec2 k0 = step(-0.002, pp);\n" +
            "   vec2 k1 = step( 0.002, pp);\n" +
            "   gl_FragColor = ((k0.x * (1.0-k1.x)) + (k0.y * (1.0-k1.y))) * uColor;\n" +
            "}\n";
    private int aPosition;
    private int uColor;

    private FloatBuffer mModelBuf;
    private float[] color = {0f, 0.7f, 1.0f, 1.0f};

    public static GLDrawGridProgram newInstance(){
        return new GLDrawGridProgram(kVertexShader, kFragmentShader);
    }

    private GLDrawGridProgram(String vs, String fs){
        super(vs, fs);
        // The four corners are ordered for GL_TRIANGLE_STRIP and span -1..1 at z=0, so the quad
        // fills the viewport without any projection matrix.
        float[] vertex = {
                -1, 1, 0,
                -1,-1, 0,
                 1, 1, 0,
                 1,-1, 0,
        };
        mModelBuf = BufferUtils.toFloatBuffer(vertex);
        aPosition = getAttribLocation("aPosition");
        uColor = getUniformLocation("uColor");
    }


    public void draw(){
        useProgram();
        GLES20.glEnableVertexAttribArray(aPosition);
        // Stride 0 means the 3-float positions are tightly packed.
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, mModelBuf);
        GLES20.glUniform4fv(uColor, 1, color, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Turning the array off again keeps this attribute location from staying enabled for the
        // next program drawn.
        GLES20.glDisableVertexAttribArray(aPosition);
    }


}
