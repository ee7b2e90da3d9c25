/*
 * Keeps a single quad that covers the whole screen in a vertex buffer and chooses which part of
 * the texture it shows, which lets a zoomed page be shown as a sub-window of the texture.
 * setScaleFactor turns a zoom pivot, scale and pan position into a texture rectangle, clamped so
 * the window stays within 0..1, and writes the clamped pan back to the factor. The setTexCoord
 * methods only store a rectangle and set a flag. applyTexCoord rewrites the buffer and uploads it
 * when that flag is set. setup must run first, because the float buffer is created there.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.ZoomScaleFactor;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;

import java.nio.FloatBuffer;

import logging.Logger;

public class ScaledVBO extends GlVertexBuffer implements IScaledVBO {
    /**
     * Each record is six floats: x, y and z, then u and v, then a trailing value of 1.
     */
    private static final int mRecordStride = 6;
    /**
     * A template of four vertices at the screen corners. At the start the v coordinate is
     * inverted, so the bottom vertices sample v=1.
     */
    private static final float mVertexBufferData[] = {-1.0f, -1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
            -1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, -1.0f, 0.0f, 1.0f, 1.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f};

    private RectF mTexCoord;
    private float mScreenWidth;
    private float mScreenHeight;
    private float mBitmapWidth;
    private float mBitmapHeight;
    /**
     * Set by every texture-coordinate change and by setup, and cleared only after an upload.
     */
    private boolean bUpdateTexCoord;
    private FloatBuffer mVertexBuffer;

    private ScaledVBO() {
        mTexCoord = new RectF(0, 0, 1, 1);
        bUpdateTexCoord = false;
    }

    public static ScaledVBO newInstance() {
        return new ScaledVBO();
    }

    /**
     * Writes the stored rectangle into the buffer and uploads it, but only when a change is
     * pending. Otherwise the call does nothing.
     */
    @Override
    public synchronized void applyTexCoord() {
        if (bUpdateTexCoord) {
            // setup makes the screen and bitmap sizes equal, so dw and dh are 1 and the quad spans
            // -1..1.
            final float dw = mBitmapWidth / mScreenWidth;
            final float dh = mBitmapHeight / mScreenHeight;
            mVertexBuffer.put(0, -dw);
            mVertexBuffer.put(1, -dh);
            mVertexBuffer.put(6, -dw);
            mVertexBuffer.put(7, dh);
            mVertexBuffer.put(12, dw);
            mVertexBuffer.put(13, -dh);
            mVertexBuffer.put(18, dw);
            mVertexBuffer.put(19, dh);

            float x1 = mTexCoord.left;
            float y1 = mTexCoord.top;
            float x2 = mTexCoord.right;
            float y2 = mTexCoord.bottom;

            // Bottom vertices take y2 and top vertices take y1, which keeps the template's
            // vertical inversion.
            mVertexBuffer.put(3, x1);
            mVertexBuffer.put(4, y2);
            mVertexBuffer.put(9, x1);
            mVertexBuffer.put(10, y1);
            mVertexBuffer.put(15, x2);
            mVertexBuffer.put(16, y2);
            mVertexBuffer.put(21, x2);
            mVertexBuffer.put(22, y1);

            this.setData(mVertexBuffer, mRecordStride, GLES20.GL_STATIC_DRAW);
            bUpdateTexCoord = false;
        }
    }

    /**
     * Without a factor the quad shows the full texture. With one, the visible window is 1/scale
     * wide and is placed around the pivot and pan.
     */
    @Override
    public synchronized void setScaleFactor(@Nullable ZoomScaleFactor factor) {
        float x1 = 0;
        float y1 = 0;
        float x2 = 1;
        float y2 = 1;
        if (factor != null) {
            // Pivot and pan are stored in -1..1 and are converted to 0..1 texture space.
            x1 = (factor.getPivotX() + 1) / 2;
            y1 = (factor.getPivotY() + 1) / 2;
            x2 = (factor.getLastX() + 1) / 2;
            y2 = (factor.getLastY() + 1) / 2;
            int limitY = 3;
            int limitX = 3;
            boolean bLimit = true;
            float left, top, right, bottom;
            // When one edge is clamped, x2 changes and the other edge is recomputed on the next
            // pass. There are at most three passes, which also stops a window wider than 1 (scale
            // below 1) from looping forever.
            do {
                bLimit = false;
                limitX--;
                left = x1 + (0 - x2) / factor.getScale();
                if (left < 0) {
                    // This value of x2 makes left exactly 0. For example, pivot -1 and pan 0 at
                    // scale 2 give x1=0 and x2=0.5, so left=-0.25. After clamping, x2=0 and the
                    // window becomes 0..0.5.
                    x2 = x1 * factor.getScale() + 0 * (1 - factor.getScale());
                    bLimit = true;
                }
                right = x1 + (1 - x2) / factor.getScale();
                if (right > 1) {
                    // This value of x2 makes right exactly 1, because x1+(1-x2)/scale reduces to
                    // 1.
                    x2 = x1 * factor.getScale() + 1 * (1 - factor.getScale());
                    bLimit = true;
                }
            } while (bLimit && limitX > 0);
            Logger.debug("limitX:%d", limitX);
            // The clamped pan is stored back in -1..1 form, so the next call starts from a
            // position that fits.
            factor.setLastX((x2 * 2) - 1);

            do {
                bLimit = false;
                limitY--;
                top = y1 + (0 - y2) / factor.getScale();
                if (top < 0) {
                    y2 = y1 * factor.getScale() + 0 * (1 - factor.getScale());
                    bLimit = true;
                }
                bottom = y1 + (1 - y2) / factor.getScale();
                if (bottom > 1) {
                    y2 = y1 * factor.getScale() + 1 * (1 - factor.getScale());
                    bLimit = true;
                }
            } while (bLimit && limitY > 0);
            Logger.debug("limitY:%d", limitY);
            factor.setLastY((y2 * 2) - 1);
            // The rectangle is only stored here. It reaches the GPU on the next applyTexCoord.
            setTexCoord(left, top, right, bottom);
        } else {
            setTexCoord(x1, y1, x2, y2);
        }
    }

    /**
     * Sizes the quad to match the screen and builds a fresh buffer from the template, then uploads
     * it at once with the current rectangle.
     */
    @Override
    public void setup(float srcWidth, float srcHeight) {
        mScreenWidth = srcWidth;
        mScreenHeight = srcHeight;
        mBitmapWidth = srcWidth;
        mBitmapHeight = srcHeight;

        mVertexBuffer = BufferUtils.toFloatBuffer(mVertexBufferData);

        bUpdateTexCoord = true;
        applyTexCoord();
    }

    @Override
    public void setTexCoord(float x1, float y1, float x2, float y2) {
        mTexCoord.set(x1, y1, x2, y2);
        bUpdateTexCoord = true;
    }

    @Override
    public void setTexCoord(float[] texCoord, int offset) {
        // A short array leaves the rectangle unchanged, but the flag is still set, so the next
        // applyTexCoord uploads the old values again.
        if (texCoord.length >= offset + 4) {
            mTexCoord.set(texCoord[offset], texCoord[offset + 1], texCoord[offset + 2], texCoord[offset + 3]);
        }
        bUpdateTexCoord = true;
    }
}
