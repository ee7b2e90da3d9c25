/*
 * Renders one reader page into an offscreen framebuffer and exposes that framebuffer's color
 * texture through getTexId. The caller stores page data (only ISvPageData is kept) and the surface
 * size, then calls updateTexture on the GL thread. updateTexture locks the page data and picks a
 * scheme from the page option. The scheme clears to gray, draws the page bitmap or bitmaps through
 * drawPage, then draws overlays for each tap area: dog-ear bookmarks, audio icons, debug boxes and
 * press highlights. All the shader programs draw a unit quad placed by a 4x4 matrix taken from one
 * shared float array, and bAvailable records whether the framebuffer holds a finished render.
 */
package com.draratro.drbd.epubreader2.sview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.opf.ISvPage;
import com.draratro.drbd.epubreader2.renderer.IPageTexture;
import com.draratro.drbd.epubreader2.sview.area.ISvArea;
import com.draratro.drbd.epubreader2.sview.area.ISvAreaAudio;
import com.draratro.drbd.epubreader2.sview.area.ISvAreaBookmark;

import app.opengl.BufferUtils;
import app.opengl.FrameBuffer;
import app.opengl.GlShaderProgram;
import app.opengl.GlTexture;
import app.opengl.GlVertexBuffer;
import app.opengl.Texture;
import app.opengl.VertexBuffer;

import java.util.List;

import logging.Logger;

public class SvPageTexture implements IPageTexture {

    /**
     * Draws a whole texture over the quad spanning 0..1 in x and y, placed by uMatrix. drawPage
     * uses it for page bitmaps, and the tap-area loops use it for ear and audio textures.
     */
    public static class DrawTextureProgram extends GlShaderProgram {

        private static final String sVertexShader =
            "precision highp float;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTexCoord;\n" +
                    "uniform mat4 uMatrix;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main(){\n" +
                    "  gl_Position = uMatrix * aPosition;\n" +
                    "  vTexCoord = aTexCoord;\n" +
                    "}\n";

        private static final String sFragmentShader =
            "precision highp float;\n" +
                    "uniform sampler2D uTex;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main(){\n" +
                    "  gl_FragColor = texture2D(uTex,vTexCoord);\n" +
                    "}\n";

        private int uTex;
        private int uMatrix;

        private int aPosition;
        private int aTexCoord;

        private VertexBuffer vbo;

        /**
         * Each row is x, y, z followed by u, v, and the texture coordinates equal the xy position,
         * so the full texture covers the square. The triangle-strip order (0,0), (0,1), (1,0),
         * (1,1) yields the two triangles 0-1-2 and 1-2-3.
         */
        private static final float[] sVertexBufferData = new float[]{
                0f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 1f,
                1f, 0f, 0f, 1f, 0f,
                1f, 1f, 0f, 1f, 1f
        };
        /**
         * Converts the float-counted stride and offsets to the byte counts glVertexAttribPointer
         * expects: a stride of 5 floats is 20 bytes, and the texture-coordinate offset of 3 floats
         * is 12 bytes.
         */
        private static final int kSizeOfFloat = 4;
        private static final int kSizeOfPosition = 3;
        private static final int kSizeOfTexCoord = 2;
        // stride and offsets are counted in floats
        private static final int kStride = kSizeOfPosition + kSizeOfTexCoord;
        private static final int kOffsetOfPosition = 0;
        private static final int kOffsetOfTexCoord = kSizeOfPosition;

        /**
         * Compiles the shaders through the superclass, so a GL context must be current. Attribute
         * and uniform locations are looked up once, and the quad is uploaded once with
         * GL_STATIC_DRAW.
         */
        public DrawTextureProgram() {
            super(sVertexShader, sFragmentShader);
            uTex = getUniformLocation("uTex");
            uMatrix = getUniformLocation("uMatrix");

            aPosition = getAttribLocation("aPosition");
            aTexCoord = getAttribLocation("aTexCoord");

            vbo = GlVertexBuffer.newInstance();
            vbo.setData(BufferUtils.toFloatBuffer(sVertexBufferData), kStride, GLES20.GL_STATIC_DRAW);
        }

        /**
         * texUnit is a GL_TEXTUREn enum value and offset selects which 16-float matrix inside the
         * array is used. Afterwards the attribute arrays are disabled and the texture is unbound,
         * so the next program starts from a neutral state.
         */
        public void draw(@NonNull Texture texture, float[] matrix, int offset, int texUnit) {
            useProgram();

            GLES20.glActiveTexture(texUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());
            // The sampler uniform takes a unit index, not the enum, so GL_TEXTURE0 is subtracted:
            // GL_TEXTURE2 becomes 2.
            GLES20.glUniform1i(uTex, texUnit - GLES20.GL_TEXTURE0);

            vbo.bind();

            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glEnableVertexAttribArray(aTexCoord);

            GLES20.glVertexAttribPointer(aPosition, kSizeOfPosition, GLES20.GL_FLOAT, false, kStride * kSizeOfFloat, kOffsetOfPosition * kSizeOfFloat);
            GLES20.glVertexAttribPointer(aTexCoord, kSizeOfTexCoord, GLES20.GL_FLOAT, false, kStride * kSizeOfFloat, kOffsetOfTexCoord * kSizeOfFloat);
            GLES20.glUniformMatrix4fv(uMatrix, 1, false, matrix, offset);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vbo.counts());

            vbo.unbind();

            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTexCoord);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Uses the same shaders and vertex layout as DrawTextureProgram, but its quad already spans
     * clip space from -1 to 1. With an identity matrix it therefore fills the whole render target,
     * which is how drawPage uses it for page options 2 and 3.
     */
    public static class DrawTextureProgram2 extends GlShaderProgram {

        private static final String sVertexShader =
            "precision highp float;\n" +
                    "attribute vec4 aPosition;\n" +
                    "attribute vec2 aTexCoord;\n" +
                    "uniform mat4 uMatrix;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main(){\n" +
                    "  gl_Position = uMatrix * aPosition;\n" +
                    "  vTexCoord = aTexCoord;\n" +
                    "}\n";

        private static final String sFragmentShader =
            "precision highp float;\n" +
                    "uniform sampler2D uTex;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main(){\n" +
                    "  gl_FragColor = texture2D(uTex,vTexCoord);\n" +
                    "}\n";

        private int uTex;
        private int uMatrix;

        private int aPosition;
        private int aTexCoord;

        private VertexBuffer vbo;

        /**
         * Positions sit at the clip-space corners, while texture coordinates still run from 0 to
         * 1, so the whole bitmap is stretched over the target.
         */
        private static final float[] sVertexBufferData = new float[]{
                -1, -1, 0f, 0f, 0f,
                -1, 1f, 0f, 0f, 1f,
                1f, -1, 0f, 1f, 0f,
                1f, 1f, 0f, 1f, 1f
        };
        private static final int kSizeOfFloat = 4;
        private static final int kSizeOfPosition = 3;
        private static final int kSizeOfTexCoord = 2;
        // stride and offsets are counted in floats
        private static final int kStride = kSizeOfPosition + kSizeOfTexCoord;
        private static final int kOffsetOfPosition = 0;
        private static final int kOffsetOfTexCoord = kSizeOfPosition;

        public DrawTextureProgram2() {
            super(sVertexShader, sFragmentShader);
            uTex = getUniformLocation("uTex");
            uMatrix = getUniformLocation("uMatrix");

            aPosition = getAttribLocation("aPosition");
            aTexCoord = getAttribLocation("aTexCoord");

            vbo = GlVertexBuffer.newInstance();
            vbo.setData(BufferUtils.toFloatBuffer(sVertexBufferData), kStride, GLES20.GL_STATIC_DRAW);
        }

        public void draw(@NonNull Texture texture, float[] matrix, int offset, int texUnit) {
            useProgram();

            GLES20.glActiveTexture(texUnit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());
            // Converts the unit enum to the index the sampler uniform expects, as in
            // DrawTextureProgram.
            GLES20.glUniform1i(uTex, texUnit - GLES20.GL_TEXTURE0);

            vbo.bind();

            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glEnableVertexAttribArray(aTexCoord);

            GLES20.glVertexAttribPointer(aPosition, kSizeOfPosition, GLES20.GL_FLOAT, false, kStride * kSizeOfFloat, kOffsetOfPosition * kSizeOfFloat);
            GLES20.glVertexAttribPointer(aTexCoord, kSizeOfTexCoord, GLES20.GL_FLOAT, false, kStride * kSizeOfFloat, kOffsetOfTexCoord * kSizeOfFloat);
            GLES20.glUniformMatrix4fv(uMatrix, 1, false, matrix, offset);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vbo.counts());

            vbo.unbind();

            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTexCoord);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    public static class DrawEmptyPageProgram extends GlShaderProgram {

        private static final String sVertexShader =
                "precision highp float;\n" +
                        "attribute vec4 aPosition;\n" +
                        "uniform mat4 uMatrix;\n" +
                        "void main(){\n" +
                        "  gl_Position = uMatrix * aPosition;\n" +
                        "}\n";

        private static final String sFragmentShader =
                "precision highp float;\n" +
                        "void main(){\n" +
                        "  gl_FragColor = vec4(1.0,1.0,1.0,1.0);\n" +
                        "}\n";

        private int uMatrix;

        private int aPosition;

        private VertexBuffer mVbo;

        /**
         * Shares the five-float layout of the texture programs, but only the first three floats of
         * each row are read, as aPosition.
         */
        private static final float[] sVertexBufferData = new float[]{
                0f, 0f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f, 1f,
                1f, 0f, 0f, 1f, 0f,
                1f, 1f, 0f, 1f, 1f
        };
        private static final int kSizeOfFloat = 4;
        private static final int kSizeOfPosition = 3;
        private static final int kSizeOfTexCoord = 2;
        // stride and offsets are counted in floats
        private static final int kStride = kSizeOfPosition + kSizeOfTexCoord;
        private static final int kOffsetOfPosition = 0;
        private static final int kOffsetOfTexCoord = kSizeOfPosition;
        /**
         * Gives 20 / 5 = 4 vertices for the triangle strip.
         */
        private static final int kCounts = sVertexBufferData.length / kStride;

        public DrawEmptyPageProgram() {
            super(sVertexShader, sFragmentShader);
            uMatrix = getUniformLocation("uMatrix");
            aPosition = getAttribLocation("aPosition");

            mVbo = GlVertexBuffer.newInstance();
            mVbo.setData(BufferUtils.toFloatBuffer(sVertexBufferData), kStride, GLES20.GL_STATIC_DRAW);
        }

        /**
         * Takes only a matrix, because the colour is fixed in the fragment shader.
         */
        public void draw(float[] matrix, int offset) {
            useProgram();
            mVbo.bind();

            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glVertexAttribPointer(aPosition, kSizeOfPosition, GLES20.GL_FLOAT, false, kStride * kSizeOfFloat, kOffsetOfPosition * kSizeOfFloat);
            GLES20.glUniformMatrix4fv(uMatrix, 1, false, matrix, offset);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, kCounts);

            mVbo.unbind();
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Fills the unit quad with the colour uColor. The update schemes use it for debug boxes and
     * for press highlights over tap areas.
     */
    public static class DrawTapAreaProgram extends GlShaderProgram {

        private static final String sVertexShader =
            "precision highp float;\n" +
                    "attribute vec4 aPosition;\n" +
                    "uniform mat4 uMatrix;\n" +
                    "void main(){\n" +
                    "  gl_Position = uMatrix * aPosition;\n" +
                    "}\n";

        private static final String sFragmentShader =
            "precision highp float;\n" +
                    "uniform vec4 uColor;\n" +
                    "void main(){\n" +
                    "  gl_FragColor = uColor;\n" +
                    "}\n";

        private int uMatrix;
        private int uColor;

        private int aPosition;

        private VertexBuffer mVbo;

        /**
         * Holds positions only, so the stride is three floats.
         */
        private static final float[] sVertexBufferData = new float[]{
                0f, 0f, 0f,
                0f, 1f, 0f,
                1f, 0f, 0f,
                1f, 1f, 0f
        };
        private static final int kSizeOfFloat = 4;
        private static final int kSizeOfPosition = 3;
        // stride and offsets are counted in floats
        private static final int kStride = kSizeOfPosition;
        private static final int kOffsetOfPosition = 0;
        /**
         * Gives 12 / 3 = 4 strip vertices.
         */
        private static final int kCounts = sVertexBufferData.length / kSizeOfPosition;

        public DrawTapAreaProgram() {
            super(sVertexShader, sFragmentShader);
            uMatrix = getUniformLocation("uMatrix");
            uColor = getUniformLocation("uColor");
            aPosition = getAttribLocation("aPosition");

            mVbo = GlVertexBuffer.newInstance();
            mVbo.setData(BufferUtils.toFloatBuffer(sVertexBufferData), kStride, GLES20.GL_STATIC_DRAW);
        }

        /**
         * offset0 selects the matrix in the matrix array and offset1 selects the RGBA quadruple in
         * the colour array.
         */
        public void draw(float[] matrix, int offset0, float[] color, int offset1) {
            useProgram();
            mVbo.bind();

            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glVertexAttribPointer(aPosition, kSizeOfPosition, GLES20.GL_FLOAT, false, kStride * kSizeOfFloat, kOffsetOfPosition * kSizeOfFloat);
            GLES20.glUniformMatrix4fv(uMatrix, 1, false, matrix, offset0);
            GLES20.glUniform4fv(uColor, 1, color, offset1);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, kCounts);

            mVbo.unbind();
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Takes both shader sources from the caller and adds no locations or draw method of its own.
     */
    public static class DrawPlainTextureProgram extends GlShaderProgram {

        public DrawPlainTextureProgram(String sVertexShader, String sFragmentShader) {
            super(sVertexShader, sFragmentShader);

        }


    }

    /**
     * Set only by drawPage for page options 2 and 3, from the center spine's bitmap. They stay 0
     * until such a page is drawn.
     */
    private float mBitmapWidth;
    private float mBitmapHeight;

    /**
     * Set by setSize. These values size the framebuffer and scale the page quads in drawPage.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * The render target for every update. mWorkTexture is one texture that each page bitmap is
     * uploaded into just before it is drawn, so bitmaps are drawn one after another, never held at
     * the same time.
     */
    private FrameBuffer mFbo;
    private Texture mWorkTexture;

    private DrawTextureProgram mDrawTextureProgram;
    private DrawTextureProgram2 mDrawTextureProgram2;
    private DrawEmptyPageProgram mDrawEmptyPageProgram;
    private DrawTapAreaProgram mDrawTapAreaProgram;
    private DrawPlainTextureProgram mDrawPlainTextureProgram;

    /**
     * Supplied by the caller, and drawn over bookmark tap areas on the left or right side.
     */
    private Texture mLeftEarTexture;
    private Texture mRightEarTexture;

    @Nullable
    private ISvPageData mPageData;
    /**
     * Becomes true when an update finishes rendering. While it is false, the next update calls
     * mFbo.setup, which sizes the framebuffer to the current surface.
     */
    private boolean bAvailable;

    /**
     * Offsets of 16-float column-major matrices in the shared array: 0, 16, 32 and 48, making the
     * array 64 floats long. drawPage writes the page transform at kWorkMatrix0, and the tap-area
     * loops write the per-area transform at kWorkMatrix1.
     */
    private final int kWorkMatrix0 = 0;
    private final int kWorkMatrix1 = kWorkMatrix0 + 16;
    private final int kLeftDogEarMatrix = kWorkMatrix1 + 16;
    private final int kRightDogEarMatrix = kLeftDogEarMatrix + 16;

    private float[] matrix = new float[kRightDogEarMatrix + 16];

    /**
     * Stays null when the application context is not a ReaderApplication; the debug tap-area
     * overlay is then skipped.
     */
    @Nullable
    private ReaderApplication mApplication;

    /**
     * Must run on a thread with a current GL context, because the constructor creates programs, a
     * framebuffer and a texture.
     */
    public static IPageTexture newInstance(Context context, Texture leftDogEar, Texture rightDogEar) {
        return new SvPageTexture(context, leftDogEar, rightDogEar);
    }

    /**
     * Builds four of the programs and the framebuffer, and generates one texture name that
     * mWorkTexture wraps. It starts with no page data and marked unavailable.
     */
    private SvPageTexture(Context context, Texture left, Texture right) {

        if (context.getApplicationContext() instanceof ReaderApplication) {
            mApplication = (ReaderApplication) context.getApplicationContext();
        }
        mDrawTextureProgram = new DrawTextureProgram();
        mDrawTextureProgram2 = new DrawTextureProgram2();
        mDrawEmptyPageProgram = new DrawEmptyPageProgram();
        mDrawTapAreaProgram = new DrawTapAreaProgram();

        mLeftEarTexture = left;
        mRightEarTexture = right;

        mFbo = FrameBuffer.create();

        // Preset to -1, then overwritten by glGenTextures with the generated name.
        int[] texIds = new int[]{-1};
        GLES20.glGenTextures(1, texIds, 0);

        mWorkTexture = GlTexture.createEmpty(texIds[0]);

        mPageData = null;
        bAvailable = false;
    }

    /**
     * Does nothing; page bitmaps are read from the spines of the page data instead.
     */
    @Deprecated
    @Override
    public void setBitmap(Bitmap bitmap) {
    }

    /**
     * Does nothing, like the single-argument overload.
     */
    @Override
    public void setBitmap(Bitmap bitmap, int bitmapw, int bitmaph) {

    }

    /**
     * Returns the height of the last center bitmap drawn for page option 2 or 3, or 0 before any
     * such page.
     */
    public float getBitmapHeight() {
        return mBitmapHeight;
    }

    public float getBitmapWidth() {
        return mBitmapWidth;
    }

    /**
     * Returns null when the last value given to setPageData was not an ISvPageData.
     */
    @Nullable
    @Override
    public IPageData getPageData() {
        return mPageData;
    }

    /**
     * Synchronized with updateTexture, so the page data cannot be replaced while a render is in
     * progress. Null or any other IPageData type clears it, and the next update then only marks
     * the texture unavailable.
     */
    @Override
    public synchronized void setPageData(IPageData pageData) {
        if (pageData instanceof ISvPageData) {
            mPageData = (ISvPageData) pageData;
        } else {
            mPageData = null;
        }
    }

    /**
     * The contents are meaningful only while isAvailable returns true.
     */
    @Override
    public int getTexId() {
        return mFbo.getTextureId();
    }

    /**
     * Used for page options 2 and 3, where tap-area coordinates are relative to the center
     * viewport, not to the surface. For example, with viewport left 100 and width 800, an area
     * from 300 to 500 gives l = 0.25 and r = 0.5. The translation is then 0.25*2-1 = -0.5 and the
     * scale 0.25*2 = 0.5, so the unit quad lands at -0.5..0 in clip space.
     */
    private void newUpdateTextureScheme() {

        // Allocation happens only on the first update, after setSize or reset, or after an update
        // that found no valid data. A size change must therefore go through setSize to reach the
        // framebuffer.
        if (!bAvailable) {
            mFbo.setup(mSurfaceWidth, mSurfaceHeight);
        }

        mFbo.bind();

        // Premultiplied-alpha blending: the source colour is added in full and the destination is
        // scaled by one minus the source alpha. For this reason the colours below carry RGB
        // already multiplied by alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Mid gray (128/255, about 0.5) stays visible wherever the page bitmaps do not cover the
        // target.
        GLES20.glClearColor(128f / 255f, 128f / 255f, 128f / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (mPageData != null) {

            // The page is drawn first, so every overlay in the loop below is blended on top of it.
            drawPage(mPageData, GLES20.GL_TEXTURE1);

            List<ISvArea> tapAreas = mPageData.getSvTapAreas();
            RectF viewPort = mPageData.getViewport().getCenterViewport();

            for (ISvArea svArea : tapAreas) {
                float viewPortWidth = viewPort.right - viewPort.left;
                float viewPortHeight = viewPort.bottom - viewPort.top;
                float l = (svArea.getLeft() - viewPort.left) / viewPortWidth;
                float t = (svArea.getTop() - viewPort.top) / viewPortHeight;
                float r = (svArea.getRight() - viewPort.left) / viewPortWidth;
                float b = (svArea.getBottom() - viewPort.top) / viewPortHeight;
                RectF normalized = new RectF(l, t, r, b);

                // translateM and scaleM each multiply on the right, so a vertex is scaled first
                // and then translated. This single matrix is reused by every overlay drawn for
                // this area.
                Matrix.setIdentityM(matrix, kWorkMatrix1);
                Matrix.translateM(matrix, kWorkMatrix1, normalized.left * 2f - 1f, normalized.top * 2f - 1f, 0f);
                Matrix.scaleM(matrix, kWorkMatrix1, (normalized.right - normalized.left) * 2f, (normalized.bottom - normalized.top) * 2f, 1f);

                if (svArea instanceof ISvAreaBookmark) {
                    ISvAreaBookmark bookmarkArea = (ISvAreaBookmark) svArea;
                    // Location 0 is the left ear and 1 the right ear. Each is drawn only when the
                    // page's bookmark position names that side or both; any other location draws
                    // nothing.
                    switch (bookmarkArea.location()) {
                        case 0:
                            int bookmarkPosition = mPageData.getPageInfo().getBookmarkPosition();
                            if (bookmarkPosition == IEpubPageInfo.kBookmarkLeft || bookmarkPosition == IEpubPageInfo.kBookmarkBoth) {
                                mDrawTextureProgram.draw(mLeftEarTexture, matrix, kWorkMatrix1, GLES20.GL_TEXTURE2);

                            }
                            break;

                        case 1:
                            bookmarkPosition = mPageData.getPageInfo().getBookmarkPosition();
                            if (bookmarkPosition == IEpubPageInfo.kBookmarkRight || bookmarkPosition == IEpubPageInfo.kBookmarkBoth) {
                                mDrawTextureProgram.draw(mRightEarTexture, matrix, kWorkMatrix1, GLES20.GL_TEXTURE2);
                            }
                            break;
                    }
                }

                // Audio areas supply their own icon texture, drawn on unit 3. These type checks
                // are independent, so an area matching several interfaces receives each overlay.
                if (svArea instanceof ISvAreaAudio) {
                    Logger.log("ISvAreaAudio:%s", svArea.toString());
                    Texture texture = ((ISvAreaAudio) svArea).getTexture();
                    if (texture != null) {
                        mDrawTextureProgram.draw(texture, matrix, kWorkMatrix1, GLES20.GL_TEXTURE3);
                    }
                }

                // Drawn only when the application's kDrawTapArea bit is set: a translucent
                // premultiplied blue box over each tap area.
                if (mApplication != null && (mApplication.getExtFlags() & ReaderApplication.kDrawTapArea) != 0) {
                    float[] color = new float[]{0f, 0f, .20f, .20f};
                    Logger.log("Animation:%.2f", color[0]);
                    mDrawTapAreaProgram.draw(matrix, kWorkMatrix1, color, 0);
                }

                // Fades with the area's animation value. At round = 1 the colour is (0.18, 0.18,
                // 0.18) with alpha 0.3, since 0.18 = 0.6*0.3. Zero or a negative value draws
                // nothing.
                float round = svArea.getAnimation();
                if (round > 0f) {
                    float[] color = new float[]{.6f * .3f * round, .6f * .3f * round, .6f * .3f * round, .3f * round};
                    mDrawTapAreaProgram.draw(matrix, kWorkMatrix1, color, 0);
                }
            }
        }
        // Restores the default framebuffer. The texture is marked available even when no area
        // produced an overlay.
        mFbo.unbind();
        bAvailable = true;

    }

    /**
     * Used for page options 0 and 1, where tap-area coordinates are pixels within the framebuffer.
     * For example, with width 1000, an area from 250 to 750 translates to 250/1000*2-1 = -0.5 and
     * scales by 500*2/1000 = 1, spanning -0.5..0.5 in clip space.
     */
    private void oldUpdateTextureScheme() {

        if (!bAvailable) {
            mFbo.setup(mSurfaceWidth, mSurfaceHeight);
        }

        mFbo.bind();

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glClearColor(128f / 255f, 128f / 255f, 128f / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (mPageData != null) {

            drawPage(mPageData, GLES20.GL_TEXTURE1);

            List<ISvArea> tapAreas = mPageData.getSvTapAreas();

            for (ISvArea svArea : tapAreas) {

                // Built as in the new scheme, translate then scale, so each unit-quad vertex is
                // scaled first and then moved.
                Matrix.setIdentityM(matrix, kWorkMatrix1);
                Matrix.translateM(matrix, kWorkMatrix1,
                        svArea.getLeft() / mFbo.getWidth() * 2f - 1f,
                        svArea.getTop() / mFbo.getHeight() * 2f - 1f, 0f);
                Matrix.scaleM(matrix, kWorkMatrix1,
                        (svArea.getRight() - svArea.getLeft()) * 2f / mFbo.getWidth(),
                        (svArea.getBottom() - svArea.getTop()) * 2f / mFbo.getHeight(),
                        1f);

                if (svArea instanceof ISvAreaBookmark) {
                    ISvAreaBookmark bookmarkArea = (ISvAreaBookmark) svArea;
                    // Location 0 is the left ear and 1 the right ear, each gated by the page's
                    // bookmark position as in the new scheme.
                    switch (bookmarkArea.location()) {
                        case 0:
                            int bookmarkPosition = mPageData.getPageInfo().getBookmarkPosition();
                            if (bookmarkPosition == IEpubPageInfo.kBookmarkLeft || bookmarkPosition == IEpubPageInfo.kBookmarkBoth) {
                                mDrawTextureProgram.draw(mLeftEarTexture, matrix, kWorkMatrix1, GLES20.GL_TEXTURE2);

                            }
                            break;
                        case 1:
                            bookmarkPosition = mPageData.getPageInfo().getBookmarkPosition();
                            if (bookmarkPosition == IEpubPageInfo.kBookmarkRight || bookmarkPosition == IEpubPageInfo.kBookmarkBoth) {
                                mDrawTextureProgram.draw(mRightEarTexture, matrix, kWorkMatrix1, GLES20.GL_TEXTURE2);

                            }
                            break;
                    }
                }

                if (svArea instanceof ISvAreaAudio) {
                    Logger.log("ISvAreaAudio:%s", svArea.toString());
                    Texture texture = ((ISvAreaAudio) svArea).getTexture();
                    if (texture != null) {
                        mDrawTextureProgram.draw(texture, matrix, kWorkMatrix1, GLES20.GL_TEXTURE3);
                    }
                }

                if (mApplication != null && (mApplication.getExtFlags() & ReaderApplication.kDrawTapArea) != 0) {
                    // Blue at 0.2 alpha. Unlike the new scheme, the RGB here is not multiplied by
                    // the alpha before blending.
                    float[] color = new float[]{0f, 0f, 1f, .20f};
                    Logger.log("Animation:%.2f", color[0]);
                    mDrawTapAreaProgram.draw(matrix, kWorkMatrix1, color, 0);
                }

                float round = svArea.getAnimation();
                if (round > 0f) {
                    // A fixed 0.6 gray whose alpha alone scales with round, reaching 0.3 at round
                    // = 1.
                    float[] color = new float[]{.6f, .6f, .6f, .3f * round};
                    mDrawTapAreaProgram.draw(matrix, kWorkMatrix1, color, 0);
                }
            }
            mFbo.unbind();
            bAvailable = true;
        }
    }

    /**
     * Does nothing but mark the texture unavailable when there is no page data or the data reports
     * itself invalid. Otherwise it holds the data's lock for the whole render. The unlock sits in
     * finally, so the lock is released even if drawing throws.
     */
    @Deprecated
    @Override
    public synchronized void updateTexture(@Deprecated float duration, float pageCurlAnimation) {

        if (mPageData == null || !mPageData.isValid()) {
            bAvailable = false;
            return;
        }

        try {
            mPageData.lock();

            ISvPage svPage = mPageData.getSvPage();
            // Options 0 and 1 use surface-pixel tap areas, and options 2 and 3 use
            // viewport-relative ones. Any other option draws nothing and leaves bAvailable
            // unchanged.
            switch (svPage.getPageOption()) {
                case 0:
                case 1:
                    oldUpdateTextureScheme();
                    break;

                case 2:
                case 3:
                    newUpdateTextureScheme();
                    break;
            }
        } finally {
            mPageData.unlock();
        }
    }

    @Override
    public boolean isAvailable() {
        return bAvailable;
    }

    /**
     * Forces the next update to set the framebuffer up again before drawing.
     */
    @Override
    public void reset() {
        bAvailable = false;
    }

    /**
     * Clearing bAvailable makes the next update call mFbo.setup with this new size.
     */
    public void setSize(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        bAvailable = false;
    }

    /**
     * For options 0 and 1, draws either one center page scaled by its viewport or a two-page
     * spread, with the left and right bitmaps on either side of the vertical center line. For
     * options 2 and 3, the center bitmap is stretched over the whole target. Every path uploads
     * the bitmap into mWorkTexture just before drawing it.
     */
    private void drawPage(ISvPageData pageData, int texUnit) {

        ISvPage svPage = pageData.getSvPage();

        ISpine spine;
        Bitmap bitmap;

        switch (svPage.getPageOption()) {

            case 0:
            case 1:

                spine = svPage.getCenterSpine();
                if (spine != null) {
                    bitmap = spine.getBitmap();
                    if (bitmap != null) {
                        RectF viewPort = pageData.getViewport().getCenterViewport();
                        if (viewPort != null) {
                            Matrix.setIdentityM(matrix, kWorkMatrix0);
                            // The viewport size as a fraction of the surface. The scale is applied
                            // after translating by -0.5, so the quad is centered. For a viewport
                            // of 800x1200 on a 1080x1920 surface, sx = 0.741 and sy = 0.625, and
                            // the quad spans -0.741..0.741 by -0.625..0.625.
                            float sx = (viewPort.right - viewPort.left) / mSurfaceWidth;
                            float sy = (viewPort.bottom - viewPort.top) / mSurfaceHeight;
                            Matrix.setIdentityM(matrix, kWorkMatrix0);
                            Matrix.scaleM(matrix, kWorkMatrix0, sx * 2f, sy * 2f, 1f);
                            Matrix.translateM(matrix, kWorkMatrix0, -0.5f, -0.5f, 0f);

                            mWorkTexture.setBitmap(bitmap);
                            mDrawTextureProgram.draw(mWorkTexture, matrix, kWorkMatrix0, GLES20.GL_TEXTURE1);
                        }
                    }
                } else {

                    // Spread layout: each page gets half the surface width.
                    ISpine leftSpine = svPage.getLeftSpine();
                    ISpine rightSpine = svPage.getRightSpine();

                    if (leftSpine != null) {

                        bitmap = leftSpine.getBitmap();
                        if (bitmap != null) {

                            float bitmapWidth = (float) bitmap.getWidth();
                            float bitmapHeight = (float) bitmap.getHeight();

                            // dx compares the bitmap width with half the surface width, and dy
                            // compares its height with the full height. The larger ratio decides
                            // which axis fills its slot, which keeps the bitmap's aspect ratio.
                            float dx = bitmapWidth / (mSurfaceWidth * 0.5f);
                            float dy = bitmapHeight / (float) mSurfaceHeight;

                            Matrix.setIdentityM(matrix, kWorkMatrix0);

                            // For example, a 600x800 bitmap on a 1080x1920 surface gives dx =
                            // 1.111 and dy = 0.417, so the scale is (1, 0.75). The page spans x
                            // -1..0 and y -0.375..0.375, which is 540x720 pixels, the same 3:4
                            // shape. Otherwise the height fills 2 and the width shrinks toward the
                            // center line.
                            if (dx > dy) {
                                Matrix.scaleM(matrix, kWorkMatrix0, 1f, dy * 2f / dx, 1f);
                            } else {
                                Matrix.scaleM(matrix, kWorkMatrix0, dx * 1f / dy, 2f, 1f);
                            }
                            // Moves the quad to x -1..0 before scaling, so the left page ends at
                            // the center line, and centers it vertically.
                            Matrix.translateM(matrix, kWorkMatrix0, -1f, -0.5f, 0f);

                            mWorkTexture.setBitmap(bitmap);
                            mDrawTextureProgram.draw(mWorkTexture, matrix, kWorkMatrix0, GLES20.GL_TEXTURE1);
                        }

                    } else if ((!svPage.isFirstPage() && !svPage.isLastPage()) && rightSpine != null) {

                        bitmap = rightSpine.getBitmap();
                        if (bitmap != null) {

                            float bitmapWidth = (float) bitmap.getWidth();
                            float bitmapHeight = (float) bitmap.getHeight();

                            float dx = bitmapWidth / (mSurfaceWidth * 0.5f);
                            float dy = bitmapHeight / (float) mSurfaceHeight;

                            Matrix.setIdentityM(matrix, kWorkMatrix0);
                            if (dx > dy) {
                                Matrix.scaleM(matrix, kWorkMatrix0, 1f, dy * 2f / dx, 1f);
                            } else {
                                Matrix.scaleM(matrix, kWorkMatrix0, dx * 1f / dy, 2f, 1f);
                            }
                            Matrix.translateM(matrix, kWorkMatrix0, -1f, -0.5f, 0f);
                            mDrawEmptyPageProgram.draw(matrix, kWorkMatrix0);
                        }
                    }

                    // The right page uses the same sizing, but the quad starts at the center line
                    // and extends to the right.
                    if (rightSpine != null) {

                        bitmap = rightSpine.getBitmap();
                        if (bitmap != null) {

                            float bitmapWidth = (float) bitmap.getWidth();
                            float bitmapHeight = (float) bitmap.getHeight();

                            float dx = bitmapWidth / (mSurfaceWidth * 0.5f);
                            float dy = bitmapHeight / (float) mSurfaceHeight;

                            Matrix.setIdentityM(matrix, kWorkMatrix0);
                            if (dx > dy) {
                                Matrix.scaleM(matrix, kWorkMatrix0, 1f, dy * 2f / dx, 1f);
                            } else {
                                Matrix.scaleM(matrix, kWorkMatrix0, dx * 1f / dy, 2f, 1f);
                            }
                            Matrix.translateM(matrix, kWorkMatrix0, 0f, -0.5f, 0f);

                            mWorkTexture.setBitmap(bitmap);
                            mDrawTextureProgram.draw(mWorkTexture, matrix, kWorkMatrix0, GLES20.GL_TEXTURE1);
                        }

                    } else if ((!svPage.isFirstPage() && !svPage.isLastPage()) && leftSpine != null) {

                        bitmap = leftSpine.getBitmap();
                        if (bitmap != null) {

                            float bitmapWidth = (float) bitmap.getWidth();
                            float bitmapHeight = (float) bitmap.getHeight();

                            float dx = bitmapWidth / (mSurfaceWidth * 0.5f);
                            float dy = bitmapHeight / (float) mSurfaceHeight;

                            Matrix.setIdentityM(matrix, kWorkMatrix0);
                            if (dx > dy) {
                                Matrix.scaleM(matrix, kWorkMatrix0, 1f, dy * 2f / dx, 1f);
                            } else {
                                Matrix.scaleM(matrix, kWorkMatrix0, dx * 1f / dy, 2f, 1f);
                            }
                            Matrix.translateM(matrix, kWorkMatrix0, 0f, -0.5f, 0f);

                            mDrawEmptyPageProgram.draw(matrix, kWorkMatrix0);
                        }
                    }
                }

                break;


            // Clears again to a colour of its own, replacing the scheme's gray, then stretches the
            // center bitmap over the whole target. The identity matrix is written at offset 0,
            // which is the kWorkMatrix0 slot.
            case 2:
                GLES20.glClearColor(128f / 255f, 128f / 255f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                spine = svPage.getCenterSpine();
                if (spine != null) {
                    bitmap = spine.getBitmap();
                    if (bitmap != null) {
                        mBitmapWidth = (float) bitmap.getWidth();
                        mBitmapHeight = (float) bitmap.getHeight();

                        Matrix.setIdentityM(matrix, 0);
                        mWorkTexture.setBitmap(bitmap);
                        mDrawTextureProgram2.draw(mWorkTexture, matrix, 0, GLES20.GL_TEXTURE1);
                    }
                }

                break;

            // Same as option 2 apart from the clear colour.
            case 3:
                GLES20.glClearColor(0f, 128f / 255f, 128f / 255f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                spine = svPage.getCenterSpine();
                if (spine != null) {
                    bitmap = spine.getBitmap();
                    if (bitmap != null) {
                        mBitmapWidth = (float) bitmap.getWidth();
                        mBitmapHeight = (float) bitmap.getHeight();

                        Matrix.setIdentityM(matrix, 0);
                        mWorkTexture.setBitmap(bitmap);
                        mDrawTextureProgram2.draw(mWorkTexture, matrix, 0, GLES20.GL_TEXTURE1);

                    }
                }
                break;
        }
    }

}
