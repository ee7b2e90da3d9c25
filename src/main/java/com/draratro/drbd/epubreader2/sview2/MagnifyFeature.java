/*
 * Draws a magnifying lens on the GL thread: while the lens is open, each draw copies a block of
 * the frame drawn so far, around the focus, into a texture and draws it back larger in a rectangle
 * near the focus. openMagnify, setFocus and closeMagnify only store the open flag and the clamped
 * focus in volatile fields, which draw then reads. The shader program and texture are made on the
 * first draw that passes the early return, so draw needs a current GL context and must come after
 * the page is drawn in the frame.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IMagnifySetting;

import java.nio.FloatBuffer;

import app.opengl.BufferUtils;
import app.opengl.GlShaderProgram;
import app.opengl.ShaderProgram;

/**
 * Magnifier of the fixed-layout reader. While open, each frame copies the part of the drawn frame
 * around the focus into a texture and draws it enlarged by the zoom factor in a lens of
 * (surface size x width/height ratio), placed at the focus plus the setting's offsets (fractions
 * of the surface).
 */
public class MagnifyFeature implements IMagnifyFeature {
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

    @Nullable
    private final IMagnifySetting mSetting;
    /**
     * Volatile so that draw sees the flag and focus set by the other methods, which need not run
     * on the GL thread.
     */
    private volatile boolean bOpen = false;
    private volatile float mFocusX = 0.5f;
    private volatile float mFocusY = 0.5f;

    @Nullable
    private ShaderProgram mProgram;
    private int mTexId = 0;

    private MagnifyFeature(@Nullable IMagnifySetting setting) {
        mSetting = setting;
    }

    public static IMagnifyFeature newInstance(Context context, @Nullable IMagnifySetting setting) {
        return new MagnifyFeature(setting);
    }

    @Override
    public void openMagnify(float focusX, float focusY) {
        setFocus(focusX, focusY);
        bOpen = true;
    }

    @Override
    public void setFocus(float focusX, float focusY) {
        // Clamped to 0..1, so a focus of 1.3 becomes 1 and the lens stays tied to the surface
        // edge.
        mFocusX = Math.max(0f, Math.min(1f, focusX));
        mFocusY = Math.max(0f, Math.min(1f, focusY));
    }

    @Override
    public void closeMagnify() {
        bOpen = false;
    }

    private float zoom() {
        // A missing setting or a zoom of zero or less falls back to 2, which also keeps the
        // divisions in draw from dividing by zero.
        float z = mSetting != null ? mSetting.getZoomFactor() : 2.0f;
        return z > 0f ? z : 2.0f;
    }

    @Override
    public void draw(int surfaceWidth, int surfaceHeight) {
        if (!bOpen || surfaceWidth <= 0 || surfaceHeight <= 0) {
            return;
        }
        float widthRatio = mSetting != null && mSetting.getMagnifyWidthRatio() > 0f ? mSetting.getMagnifyWidthRatio() : 0.5f;
        float heightRatio = mSetting != null && mSetting.getMagnifyHeightRatio() > 0f ? mSetting.getMagnifyHeightRatio() : 0.25f;
        int lensW = Math.max(1, (int) (surfaceWidth * widthRatio));
        int lensH = Math.max(1, (int) (surfaceHeight * heightRatio));
        // Example: on a 1080x1920 surface with ratios 0.5 and 0.25 the lens is 540x480, and with
        // zoom 2 the source block is 270x240.
        int srcW = Math.max(1, (int) (lensW / zoom()));
        int srcH = Math.max(1, (int) (lensH / zoom()));

        // Source rect in GL window coordinates (origin bottom-left), kept inside the surface.
        int fx = (int) (mFocusX * surfaceWidth);
        // The focus is measured from the top, so it is flipped. With focus (0.5, 0.5) on
        // 1080x1920, the block starts at (405, 840); with focus (0, 0), fy is 1920 and srcY is
        // clamped to 1920-240 = 1680.
        int fy = (int) ((1f - mFocusY) * surfaceHeight);
        int srcX = Math.max(0, Math.min(surfaceWidth - srcW, fx - srcW / 2));
        int srcY = Math.max(0, Math.min(surfaceHeight - srcH, fy - srcH / 2));

        // Created once and reused. GL objects can only be made with a current context, which is
        // why this waits for draw.
        if (mProgram == null) {
            mProgram = new GlShaderProgram(kVertexShader, kFragmentShader);
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            mTexId = tex[0];
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Copies from the bound framebuffer, so the texture holds only what was drawn before this
        // call. It is reallocated at srcW x srcH each frame, and GL_RGB drops alpha.
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, srcX, srcY, srcW, srcH, 0);

        // Lens rect in pixels from the top-left, centred on the focus plus the offsets.
        float offsetX = mSetting != null ? mSetting.getMagnifyOffsetX() * surfaceWidth : 0f;
        float offsetY = mSetting != null ? mSetting.getMagnifyOffsetY() * surfaceHeight : 0f;
        // The lens is not clamped. An offsetY of -0.1 on 1920 pixels puts its centre 192 pixels
        // above the focus.
        float dstX = mFocusX * surfaceWidth + offsetX - lensW / 2f;
        float dstY = mFocusY * surfaceHeight + offsetY - lensH / 2f;

        FloatBuffer vertices = GlShaderProgram.makeVertexBuffer(dstX, dstY, lensW, lensH, surfaceWidth, surfaceHeight);
        // The copied texture has its origin at the bottom-left, like the vertices' bottom rows.
        FloatBuffer texCoords = BufferUtils.toFloatBuffer(new float[]{
                0f, 0f,
                0f, 1f,
                1f, 0f,
                1f, 1f
        });

        mProgram.useProgram();
        int aPosition = mProgram.getAttribLocation("aPosition");
        int aTexCoord = mProgram.getAttribLocation("aTexCoord");
        GLES20.glUniform1i(mProgram.getUniformLocation("uTex"), 0);
        // With no array buffer bound, the attribute pointers below read straight from the
        // client-side FloatBuffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
    }
}
