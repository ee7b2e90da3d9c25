/*
 * Owns one GL array buffer. setData uploads floats and records a stride in floats, from which
 * counts gives the number of vertices. The buffer is generated in the constructor, so construction
 * needs a current GL context.
 */
package app.opengl;

import logging.Logger;

import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class GlVertexBuffer implements VertexBuffer {

    /**
     * Buffer name from glGenBuffers, never deleted here.
     */
    private int vbo;
    private int mCounts;
    private int mStride;
    private boolean bInitialized = false;

    public GlVertexBuffer() {
        Logger.log("##### ctor GLVbo:%s ####", this.toString());
        int[] id = {-1};
        glGenBuffers(1, id, 0);
        vbo = id[0];
        bInitialized = false;
    }

    public static VertexBuffer newInstance() {
        return new GlVertexBuffer();
    }

    @Override
    public void bind() {
        glBindBuffer(GL_ARRAY_BUFFER, vbo);
    }

    @Override
    public void setData(FloatBuffer data, int stride, int usage) {
        bind();
        // The first call allocates with glBufferData using the usage hint. Later calls overwrite
        // from offset 0 with glBufferSubData, so their data must fit the first size and their
        // usage is ignored.
        if (bInitialized) {
            // Sizes by capacity, not remaining, so the whole buffer is sent: 12 floats give 48
            // bytes.
            glBufferSubData(GL_ARRAY_BUFFER, 0, data.capacity() * Float.BYTES, data);
        } else {
            glBufferData(GL_ARRAY_BUFFER, data.capacity() * Float.BYTES, data, usage);
            bInitialized = true;
        }

        unbind();

        mStride = stride;
        if (mStride != 0) {
            // Example: 12 floats with stride 3 give 4 vertices. A stride of 0 gives 0 instead of
            // dividing by zero.
            mCounts = data.capacity() / mStride;
        } else {
            mCounts = 0;
        }
    }

    /**
     * Always 0, since data is written from the start of the buffer.
     */
    public int startIndex() {
        return 0;
    }

    @Override
    public int counts() {
        return mCounts;
    }

    @Override
    public int stride() {
        return mStride;
    }

    @Override
    public void unbind() {
        glBindBuffer(GL_ARRAY_BUFFER, 0);
    }
}
