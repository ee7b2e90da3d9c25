/*
 * Vertex buffer contract for a resizable quad: setSize stores its width and height, which width()
 * and height() report back.
 */
package com.draratro.drbd.epubreader2.sview2;

import app.opengl.VertexBuffer;

import java.nio.FloatBuffer;

public interface IDogEarVBO extends VertexBuffer {
    void setSize(float width, float height);
    float width();
    float height();

    @Override
    void bind();
    @Override
    void unbind();
    int startIndex();
    @Override
    int counts();
    @Override
    int stride();
    @Override
    void setData(FloatBuffer data, int stride, int usage);
}
