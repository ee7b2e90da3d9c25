/*
 * Draws one GL texture over the whole viewport with a pass-through shader pair. draw clears the
 * target, binds the texture to unit 0 and enables both attributes. The nested Screen then issues
 * the draw from its vertex buffer of four interleaved records, each an xyz position followed by a
 * uv coordinate. These form a triangle strip spanning clip space from -1 to 1.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.opengl.GLES20;

import app.opengl.BufferUtils;
import app.opengl.GlShaderProgram;
import app.opengl.GlVertexBuffer;
import app.opengl.RenderTarget;
import app.opengl.VertexBuffer;

import java.nio.FloatBuffer;

class DrawTextureProgram extends GlShaderProgram implements IDrawTexture {

    private static final String mVertexShader =
            "precision highp float;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTexCoord;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main(){\n" +
                    "  gl_Position = aPosition;\n" +
                    "  vTexCoord = aTexCoord;\n" +
                    "}\n";

    private static final String mFragmentShader =
            "precision highp float;\n" +
                    "uniform sampler2D uTex;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main(){\n" +
                    "  gl_FragColor = texture2D(uTex,vTexCoord);\n" +
                    "}\n";

    private Screen mScreen;

    private DrawTextureProgram() {
        super(mVertexShader, mFragmentShader);
        mScreen = Screen.newInstance();
    }

    public static DrawTextureProgram newInstance() {
        return new DrawTextureProgram();
    }

    @Override
    public void draw(RenderTarget texture) {
        draw(texture.getTextureId());
    }

    @Override
    public void draw(int textureId) {
        // Colour and depth are cleared to opaque red before every draw.
        GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        useProgram();

        // Locations are looked up on each draw rather than cached.
        int uTex = getUniformLocation("uTex");
        int aPosition = getAttribLocation("aPosition");
        int aTexCoord = getAttribLocation("aTexCoord");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(uTex, 0);

        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aTexCoord);

        mScreen.draw(aPosition, aTexCoord);

        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);

        // Unbinds the texture so later GL code starts with no 2D texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public static class Screen {
        private static final int mSizeOfPosition = 3;
        private static final int mSizeOfTexCoord = 2;
        private static final int mSizeOfFloat = 4;

        private static final int mOffsetOfPosition = 0;
        /**
         * Byte offset of uv within a record: 3 floats × 4 bytes = 12.
         */
        private static final int mOffsetOfTexCoord = (mOffsetOfPosition + mSizeOfPosition) * mSizeOfFloat;

        /**
         * 5 floats × 4 bytes gives a 20-byte record stride.
         */
        private static final int mRecordStride = (mSizeOfPosition+ mSizeOfTexCoord) * mSizeOfFloat;
        /**
         * Strip order bottom-left, top-left, bottom-right, top-right yields two triangles covering
         * the square; v is 0 at the bottom edge.
         */
        private static final float mVertexBufferData[] = {
                -1,-1,0, 0,0,
                -1, 1,0, 0,1,
                 1,-1,0, 1,0,
                 1, 1,0, 1,1
        };

        private VertexBuffer mVbo;

        private Screen() {
            FloatBuffer vertexBuffer = BufferUtils.toFloatBuffer(mVertexBufferData);

            mVbo = GlVertexBuffer.newInstance();
            // The second argument is the record size in floats, 3+2=5.
            mVbo.setData(vertexBuffer, mSizeOfPosition + mSizeOfTexCoord, GLES20.GL_STATIC_DRAW);
        }

        public static Screen newInstance() {
            return new Screen();
        }

        public void draw(int attrPosition, int attrTexCoord) {
            mVbo.bind();
            GLES20.glVertexAttribPointer(attrPosition,  mSizeOfPosition, GLES20.GL_FLOAT, false, mRecordStride, mOffsetOfPosition);
            GLES20.glVertexAttribPointer(attrTexCoord,  mSizeOfTexCoord, GLES20.GL_FLOAT, false, mRecordStride, mOffsetOfTexCoord);
            // 20 floats / 5 per record = 4 vertices.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexBufferData.length/(mSizeOfPosition + mSizeOfTexCoord));
            mVbo.unbind();
        }
    }
}
