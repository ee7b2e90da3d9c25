package com.draratro.drbd.epubreader2.sview;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import app.opengl.BufferUtils;
import app.opengl.GlShaderProgram;

/**
 * Draws the magnifier of the first fixed-layout reader from a capture of the whole screen (a GL
 * texture): a lens of (width x height) of the screen, centred on the focus plus the offsets, shows
 * the captured screen around the focus enlarged by the zoom factor. All positions and sizes are
 * fractions of the screen, y from the bottom.
 */
class MagnifyProgram {
    private static final String kVertexShader =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String kFragmentShader =
            "precision mediump float;\n" +
            "uniform sampler2D uTex;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTex, vTexCoord);\n" +
            "}\n";

    private final GlShaderProgram mProgram;

    private MagnifyProgram() {
        mProgram = new GlShaderProgram(kVertexShader, kFragmentShader);
    }

    /** Must be called on the GL thread. */
    static MagnifyProgram newInstance() {
        return new MagnifyProgram();
    }

    void draw(ISvDrawingContext drawingContext, int textureName, float focusX, float focusY,
              float zoomFactor, float width, float height, float offsetX, float offsetY) {
        float zoom = zoomFactor > 0f ? zoomFactor : 1f;
        // Lens in clip space (-1..1).
        float cx = (focusX + offsetX) * 2f - 1f;
        float cy = (focusY + offsetY) * 2f - 1f;
        float hw = width;
        float hh = height;
        float[] vertices = {
                cx - hw, cy - hh, 0f,
                cx - hw, cy + hh, 0f,
                cx + hw, cy - hh, 0f,
                cx + hw, cy + hh, 0f,
        };
        // Part of the capture around the focus, 1/zoom of the lens' size.
        float tw = width / 2f / zoom;
        float th = height / 2f / zoom;
        float[] texCoords = {
                focusX - tw, focusY - th,
                focusX - tw, focusY + th,
                focusX + tw, focusY - th,
                focusX + tw, focusY + th,
        };
        FloatBuffer vb = BufferUtils.toFloatBuffer(vertices);
        FloatBuffer tb = BufferUtils.toFloatBuffer(texCoords);

        mProgram.useProgram();
        int aPosition = mProgram.getAttribLocation("aPosition");
        int aTexCoord = mProgram.getAttribLocation("aTexCoord");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
        GLES20.glUniform1i(mProgram.getUniformLocation("uTex"), 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, vb);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, tb);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }
}
