/*
 * Vertex buffer contract for one page quad: setPageRect places the quad and records the page
 * bitmap's size, and the model and bitmap getters report those sizes back.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import app.opengl.VertexBuffer;

import java.nio.FloatBuffer;

public interface IPageVBO extends VertexBuffer {
    void setPageRect(RectF pageRect, float width, float height);

    float getModelWidth();

    float getModelHeight();

    float getBitmapWidth();

    float getBitmapHeight();

    @Override
    void setData(FloatBuffer _data, int stride, int nUsage);

    @Override
    void bind();

    @Override
    void unbind();

    @Override
    int stride();

    @Override
    int counts();

    int startIndex();
}
