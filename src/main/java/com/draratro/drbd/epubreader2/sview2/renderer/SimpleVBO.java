/*
 * Describes one textured rectangle as four vertices of five floats each: X, Y and Z position, then
 * S and T texture coordinates. The vertices run bottom-left, top-left, bottom-right, top-right,
 * the order a triangle strip needs. setSize and setTexCoord only edit the local float buffer, so
 * commit must be called after them to upload the edits with setData.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;

import java.nio.FloatBuffer;

class SimpleVBO extends GlVertexBuffer implements ISimpleVBO {

    /**
     * Vertex i starts at float index i * 5, so its X, Y, S and T sit at offsets 0, 1, 3 and 4.
     */
    @NonNull
    private FloatBuffer mModelBuffer = BufferUtils.toFloatBuffer(new float[] {
    //    Vertices              Texture
    //  X       Y       Z       S       T
        -1.0f,  -1.0f,  0.0f,   0.0f,   0.0f,
        -1.0f,  1.0f,   0.0f,   0.0f,   1.0f,
        1.0f,   -1.0f,  0.0f,   1.0f,   0.0f,
        1.0f,   1.0f,   0.0f,   1.0f,   1.0f,
    });

    private SimpleVBO() {
        // Uploads the default full -1..1 quad with full 0..1 texture coordinates.
        setData(mModelBuffer, 5, GLES20.GL_STATIC_DRAW);
    }

    public static SimpleVBO newInstance() {
        return new SimpleVBO();
    }

    @Override
    public void commit() {
        setData(mModelBuffer, 5, GLES20.GL_STATIC_DRAW);
    }

    @Override
    public void setSize(float left, float top, float right, float bottom) {

        // X, Y of each vertex
        mModelBuffer.put(0, left);
        mModelBuffer.put(1, bottom);

        // The second vertex, at index 5, is the top-left corner.
        mModelBuffer.put(5, left);
        mModelBuffer.put(6, top);

        mModelBuffer.put(10, right);
        mModelBuffer.put(11, bottom);

        mModelBuffer.put(15, right);
        mModelBuffer.put(16, top);
    }

    @Override
    public void setTexCoord(float left, float top, float right, float bottom) {
        // S, T of each vertex
        mModelBuffer.put(3, left);
        mModelBuffer.put(4, bottom);

        mModelBuffer.put(8, left);
        mModelBuffer.put(9, top);

        mModelBuffer.put(13, right);
        mModelBuffer.put(14, bottom);

        mModelBuffer.put(18, right);
        mModelBuffer.put(19, top);
    }
}
