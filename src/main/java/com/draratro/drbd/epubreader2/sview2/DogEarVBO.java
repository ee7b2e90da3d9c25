/*
 * Holds a four-vertex quad in a GL vertex buffer and resizes it around the origin. Each vertex has
 * six floats; setSize rewrites only the first two, x and y, then uploads the whole buffer again.
 */
package com.draratro.drbd.epubreader2.sview2;

import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;

import java.nio.FloatBuffer;

public class DogEarVBO extends GlVertexBuffer implements IDogEarVBO {
    private float width;
    private float height;
    @NonNull private FloatBuffer mModelBuffer;

    private DogEarVBO() {
        super();
        // six floats per vertex
        mModelBuffer = BufferUtils.toFloatBuffer(new float[]{
                /*V0*/-1f, 1f,  0f, 0f, 0f, 1f,
                /*V1*/-1f,-1f,  0f, 0f, 1f, 1f,
                /*v2*/ 1f, 1f,  0f, 1f, 0f, 1f,
                /*v3*/ 1f,-1f,  0f, 1f, 1f, 1f,
        });
        // Stride 6 matches six floats per vertex; until setSize runs the quad spans -1 to 1 while
        // width() and height() return 0.
        setData(mModelBuffer, 6, GLES20.GL_STATIC_DRAW);
    }

    public static DogEarVBO newInstance() {
        return new DogEarVBO();
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;

        // e.g. setSize(100, 40) puts x at ±50 and y at ±20 for the vertices in order top-left,
        // bottom-left, top-right, bottom-right.
        mModelBuffer.put(0 + 0 * 6, -width / 2f);
        mModelBuffer.put(0 + 1 * 6, -width / 2f);
        mModelBuffer.put(0 + 2 * 6, + width / 2f);
        mModelBuffer.put(0 + 3 * 6, + width / 2f);

        mModelBuffer.put(1 + 0 * 6, + height / 2f);
        mModelBuffer.put(1 + 1 * 6, - height / 2f);
        mModelBuffer.put(1 + 2 * 6, + height / 2f);
        mModelBuffer.put(1 + 3 * 6, - height / 2f);

        setData(mModelBuffer, 6, GLES20.GL_STATIC_DRAW);
    }

    @Override
    public float width() {
        return width;
    }

    @Override
    public float height() {
        return height;
    }
}
