/*
 * Vertex buffer for one page quad of four vertices, six floats each. setPageRect stores the rect
 * and bitmap size, writes the rect's corners into the first two floats of each vertex, and hands
 * the whole buffer to setData.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;
import android.opengl.GLES20;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;

import java.nio.FloatBuffer;

public class PageVBO extends GlVertexBuffer implements IPageVBO {
    private RectF mPageRect = new RectF();
    /**
     * Six floats per vertex: setPageRect overwrites the first two of each row, and the other four
     * keep these values.
     */
    private FloatBuffer mModelBuffer = BufferUtils.toFloatBuffer(new float[] {
                    -1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f,
                    -1.0f,  1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
                     1.0f, -1.0f, 0.0f, 1.0f, 0.0f, 1.0f,
                     1.0f,  1.0f, 0.0f, 1.0f, 1.0f, 1.0f
            });

    private float bitmapWidth;
    private float bitmapHeight;

    public PageVBO() {
    }

    @Override
    public float getModelWidth() {
        return mPageRect.right - mPageRect.left;
    }
    /**
     * Returns top minus bottom, so it is positive only when top is the larger value. For example,
     * top 1 and bottom -1 give 2.
     */
    @Override
    public float getModelHeight() {
        return mPageRect.top - mPageRect.bottom;
    }

    @Override
    public void setPageRect(RectF rect, float bW, float bH) {
        // The bitmap size is only stored for the getters and does not affect the vertices.
        bitmapWidth = bW;
        bitmapHeight = bH;
        mPageRect.set(rect);
        // Vertex 0 takes left and top, vertex 1 left and bottom, vertex 2 right and top, vertex 3
        // right and bottom. Each x sits at 6 times the vertex index, and its y one float after.
        mModelBuffer.put(0, rect.left);
        mModelBuffer.put(6, rect.left);
        mModelBuffer.put(12, rect.right);
        mModelBuffer.put(18, rect.right);
        mModelBuffer.put(1, rect.top);
        mModelBuffer.put(7, rect.bottom);
        mModelBuffer.put(13, rect.top);
        mModelBuffer.put(19, rect.bottom);
        // The stride of 6 floats matches the row length of the table above.
        setData(mModelBuffer, 3 + 3,  GLES20.GL_STATIC_DRAW);
    }

    @Override
    public float getBitmapHeight() {
        return bitmapHeight;
    }

    @Override
    public float getBitmapWidth() {
        return bitmapWidth;
    }
}
