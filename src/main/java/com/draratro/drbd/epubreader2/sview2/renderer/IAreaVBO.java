/*
 * Vertex buffer contract for an area quad: setArea fills the buffer from a screen rectangle, an
 * ISv2Area and the texture size, and then bind, counts, stride and unbind serve a draw call the
 * way DrawUtils.drawLink uses them.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import app.opengl.VertexBuffer;

import java.nio.FloatBuffer;

/**
 * IAreaVBO
 *  Area定義のVBO定義
 */
public interface IAreaVBO extends VertexBuffer {
    void setArea(
            @NonNull RectF screenSize,
            @NonNull ISv2Area sv2Area,
            float textureWidth, float textureHeight);

    @Override
    void bind();

    @Override
    int counts();

    @Override
    void setData(FloatBuffer dataBuffer, int counts, int stride);

    int startIndex();

    @Override
    int stride();

    @Override
    void unbind();
}
