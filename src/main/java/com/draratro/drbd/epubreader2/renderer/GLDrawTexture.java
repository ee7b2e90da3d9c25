/*
 * Draws textured geometry and multiplies each sampled texel by a per-vertex diffuse factor, which
 * shades the page. The constructor compiles the given shaders and caches the attribute and uniform
 * locations. The debug subclass reuses this constructor with shaders that declare the same names.
 * A draw goes: useProgram, set the three attribute pointers against one bound interleaved buffer,
 * set the matrix and texture unit, draw, then release().
 */
package com.draratro.drbd.epubreader2.renderer;

import android.opengl.GLES20;

import app.opengl.GlShaderProgram;

import java.nio.FloatBuffer;

public class GLDrawTexture extends GlShaderProgram {
    private final static String kVertexShader =
            "precision highp float;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "attribute float aDiffuse;\n" +
            "uniform mat4 uPVMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying float vDiffuse;\n" +
            "void main(){\n" +
            "    gl_Position = uPVMatrix*aPosition;\n" +
            "    vTexCoord = aTexCoord;\n" +
            "    vDiffuse = aDiffuse;\n" +
            "}\n";
    /**
     * The diffuse factor scales all four channels, including alpha. For example, 0.5 halves both
     * brightness and opacity.
     */
    private final static String kFragmentShader =
            "precision highp float;\n" +
            "uniform sampler2D uTex;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying float vDiffuse;\n" +
            "void main(){\n" +
            "  vec4 p = texture2D(uTex,vTexCoord);\n" +
            "  gl_FragColor = p * vDiffuse;\n" +
            "}\n";
    private int aPosition;
    private int aTexCoord;
    private int aDiffuse;
    private int uPVMatrix;
    private int uTex;

    /**
     * Public so the debug subclass can pass its own shader sources; the location lookups need the
     * uniform and attribute names used here.
     */
    public GLDrawTexture(String vs, String fs){
        super(vs,fs);
        aPosition = getAttribLocation("aPosition");
        aTexCoord = getAttribLocation("aTexCoord");
        aDiffuse = getAttribLocation("aDiffuse");
        uPVMatrix = getUniformLocation("uPVMatrix");
        uTex = getUniformLocation("uTex");
    }
    public static GLDrawTexture newInstance(){ return new GLDrawTexture(kVertexShader, kFragmentShader); }

    /**
     * true returns the variant that overlays red edge lines and green center lines; false returns
     * the plain program.
     */
    public static GLDrawTexture newInstance(boolean bDebug){
        return bDebug ? GLDrawTextureDebug.newInstance() : newInstance();
    }

    // common API
    public void set_aPosition(int recordStride, int positionOffset){
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, recordStride, positionOffset);
    }

    public void set_aTexCoord(int recordStride, int texCoordOffset){
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, recordStride, texCoordOffset);
    }

    public void set_aDiffuse(int recordStride, int diffuseOffset){
        GLES20.glEnableVertexAttribArray(aDiffuse);
        GLES20.glVertexAttribPointer(aDiffuse, 1, GLES20.GL_FLOAT, false, recordStride, diffuseOffset);
    }

    public void set_uPVMatrix(FloatBuffer pv){
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, pv);
    }

    /**
     * Reads 16 floats starting at offset, so one array can hold several matrices side by side.
     */
    public void set_uPVMatrix(float[] pv, int offset){
        GLES20.glUniformMatrix4fv(uPVMatrix, 1, false, pv, offset);
    }

    /**
     * unit is a texture unit index, for example 0 for GL_TEXTURE0, not a texture id.
     */
    public void set_uTex(int unit){
        GLES20.glUniform1i(uTex,unit);
    }

    /**
     * Disables all three arrays that the setters enable; without this call they stay enabled for
     * whatever draws next.
     */
    public void release(){
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glDisableVertexAttribArray(aDiffuse);
    }

}
