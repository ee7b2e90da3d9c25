/*
 * Keeps a quad of four interleaved records (x, y, z, u, v) in a GL vertex buffer, in
 * triangle-strip order, and lets callers resize it around the origin. The accessors expose the
 * component sizes, byte offsets and stride, so a shader program can set attribute pointers against
 * this buffer.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.opengl.GLES20;

import app.opengl.BufferUtils;
import app.opengl.GlVertexBuffer;

public class ModelVbo extends GlVertexBuffer {
    private static final int mSizeOfFloat = 4;
    private static final int mSizeOfTexCoord = 2;
    private static final int mSizeOfPosition = 3;
    /**
     * 3 floats at 4 bytes each gives 12, so texture coordinates start at byte 12; the stride is
     * (3+2)*4 = 20 bytes.
     */
    private static final int mOffsetOfTexCoord = mSizeOfFloat * mSizeOfPosition;
    private static final int mOffsetOfPosition = 0;
    private static final int mRecordStride = (mSizeOfPosition+mSizeOfTexCoord)*mSizeOfFloat;
    // Each record: x, y, z, u, v
    private float[] mModel = {
            -1, -1,  0,           0, 1,
            -1,  1,  0,           0, 0,
             1, -1,  0,           1, 1,
             1,  1,  0,           1, 0
    };

    public static ModelVbo newInstance(){
        return new ModelVbo();
    }

    private ModelVbo(){
        super();

        // In the initial data, v runs opposite to y: the corner at y=1 has v=0 and the corner at
        // y=-1 has v=1.
        setData(BufferUtils.toFloatBuffer(mModel), mRecordStride, GLES20.GL_STATIC_DRAW);
    }

    /**
     * The array holds 20 floats at 5 per record, which gives 4 points.
     */
    public int getCountOfPoints(){ return mModel.length / 5;}

    /**
     * x sits at indices 0, 5, 10 and 15, and y at 1, 6, 11 and 16 (record*5 and record*5+1). For
     * example, width 2 and height 4 give x = ±1 and y = ±2. Each call uploads the whole array
     * again.
     */
    public void setDimensions(float width, float height){
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        mModel[0] = mModel[ 5] = -halfWidth;
        mModel[1] = mModel[11] = -halfHeight;
        mModel[6] = mModel[16] = halfHeight;
        mModel[10] = mModel[15] = halfWidth;

        setData(BufferUtils.toFloatBuffer(mModel), mRecordStride, GLES20.GL_STATIC_DRAW);
    }

    public int getSizeOfPosition() {
        return mSizeOfPosition;
    }

    public int getSizeOfTexCoord() {
        return mSizeOfTexCoord;
    }

    public int getOffsetOfPosition() {
        return mOffsetOfPosition;
    }

    public int getOffsetOfTexCoord() {
        return mOffsetOfTexCoord;
    }

    public int getRecordStride() {
        return mRecordStride;
    }
}
