/*
 * Vertex buffer contract for a quad whose corner positions and texture coordinates are set
 * separately by setSize and setTexCoord, with commit as its own step.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import app.opengl.VertexBuffer;

import java.nio.FloatBuffer;

interface ISimpleVBO extends VertexBuffer {
    int kPOSITION = 0;
    int kTEXCOORD = 3;

    void setSize(float left, float top, float right, float bottom);

    void setTexCoord(float left, float top, float right, float bottom);

    @Override
    void setData(FloatBuffer buffer, int nStride, int nUsage);

    @Override
    void bind();

    @Override
    void unbind();

    @Override
    int stride();

    @Override
    int counts();

    int startIndex();

    void commit();
}
