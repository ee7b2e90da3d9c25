/*
 * Vertex buffer for geometry set up from the viewport width and height, with an optional zoom
 * scale factor. Texture coordinates can be set from an array or a min/max rectangle. startIndex
 * and counts give the draw range, and bind and unbind bracket its use.
 */
package com.draratro.drbd.epubreader2.renderer;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.ZoomScaleFactor;

import app.opengl.VertexBuffer;

import java.nio.FloatBuffer;

public interface IScaledVBO extends VertexBuffer {
    void setup(float vpW, float vpH);
    void setScaleFactor(@Nullable ZoomScaleFactor sf);
    void applyTexCoord();
    void setTexCoord(float[] texCoord, int offset);
    void setTexCoord(float minX, float minY, float maxX, float maxY);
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
