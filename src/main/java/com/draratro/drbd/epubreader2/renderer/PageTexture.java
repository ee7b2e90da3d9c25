/*
 * Composes one displayable page in an offscreen framebuffer: the page bitmap from the current page
 * data is drawn full-frame, then dog-ear bookmark textures and any audio control bitmaps are
 * blended on top. updateTexture does all of the drawing, and getTexId hands out the framebuffer's
 * texture. bAvailable records whether a full composition pass has finished, and it also decides
 * when the framebuffer is resized. Positions arrive in dp or pixels, are scaled to bitmap pixels
 * and then mapped to normalized device coordinates, where -1..1 spans the framebuffer. Both
 * setBitmap overloads do nothing, so page content comes only from setPageData.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;
import com.draratro.drbd.epubreader2.taparea.IEpubTapAreaAudio;

import app.opengl.FrameBuffer;
import app.opengl.GlShaderProgram;
import app.opengl.GlTexture;
import app.opengl.Texture;

public class PageTexture implements IPageTexture {
    public static PageTexture newInstance(Texture leftEarTex, Texture rightEarTex) {
        return new PageTexture(leftEarTex, rightEarTex);
    }

    /**
     * The offscreen target that each page is composed into. It is sized from the first valid
     * bitmap after construction, after reset, or after an update with no valid data.
     */
    private FrameBuffer mFbo;
    private Texture mWorkTexture;
    /**
     * The two ear textures come from the caller and are only drawn here. This class never creates
     * or fills them.
     */
    private Texture mLeftEarTexture;
    private Texture mRightEarTexture;
    /**
     * One texture is shared by every audio control, and its bitmap is replaced before each control
     * is drawn.
     */
    private Texture mAudioControlTexture;
    @Nullable
    private IPageData mPageData;
    /**
     * This is true only after updateTexture has drawn a whole page and unbound the framebuffer.
     * While it is true, later updates keep the current framebuffer size.
     */
    private boolean bAvailable;

    /**
     * Runs GLES20 calls, so it needs a current GL context on the calling thread.
     */
    private PageTexture(Texture leftEarTex, Texture rightEarTex) {
        mLeftEarTexture = leftEarTex;
        mRightEarTexture = rightEarTex;

        mDrawBookmarkProgram = new DrawBookmarkProgram();

        mFbo = FrameBuffer.create();
        mDrawTextureProgram = DrawTextureProgram.newInstance();
        // Both texture names are generated in one call. The first holds the page bitmap and the
        // second holds the audio control bitmap.
        int texIds[] = {-1, -1};
        GLES20.glGenTextures(2, texIds, 0);
        mWorkTexture = GlTexture.createEmpty(texIds[0]);
        mAudioControlTexture = GlTexture.createEmpty(texIds[1]);
        mPageData = null;
        bAvailable = false;
    }

    @Override
    public void setBitmap(Bitmap bmp) {
    }

    private DrawTextureProgram mDrawTextureProgram;
    private DrawBookmarkProgram mDrawBookmarkProgram;

    /*
     * bookmark は右上か、左上に描画する。
     */
    private void drawLeftDogEar(float bookmarkWidth, float bookmarkHeight, float x, float y) {
        // x and y are the viewport's top-left corner in NDC. Adding half the ear size moves the
        // translation to the ear's center, which keeps the ear inside that corner.
        float mvMatrix[] = new float[16];
        Matrix.setIdentityM(mvMatrix, 0);
        Matrix.translateM(mvMatrix, 0, x + (bookmarkWidth / 2), y + (bookmarkHeight / 2), 0);
        mDrawBookmarkProgram.draw(mLeftEarTexture, mvMatrix, bookmarkWidth, bookmarkHeight);
    }

    /**
     * Here x is the viewport's right edge, so half the width is subtracted to keep the ear inside
     * the right corner.
     */
    private void drawRightDogEar(float bookmarkWidth, float bookmarkHeight, float x, float y) {
        float mvMatrix[] = new float[16];
        Matrix.setIdentityM(mvMatrix, 0);
        Matrix.translateM(mvMatrix, 0, x - (bookmarkWidth / 2), y + (bookmarkHeight / 2), 0);
        mDrawBookmarkProgram.draw(mRightEarTexture, mvMatrix, bookmarkWidth, bookmarkHeight);
    }

    /**
     * The tap bounds are given in dp. They are scaled by density to framebuffer pixels, then the
     * center is mapped to NDC and the size to an NDC span.
     */
    private void drawAudioControl(@NonNull IEpubTapAreaAudio audioTap, float density) {
        Bitmap bmp = audioTap.getControlBitmap();
        if (bmp != null) {
            float targetWidth = mFbo.getWidth();
            float  targetHeight = mFbo.getHeight();
            float x = audioTap.getLeft() * density;
            float x2 = audioTap.getRight() * density;
            float y = audioTap.getTop() * density;
            float y2 = audioTap.getBottom() * density;
            float width = (x2 - x);
            float height = (y2 - y);

            float mvMatrix[] = new float[16];

            Matrix.setIdentityM(mvMatrix, 0);
            // For example, with a framebuffer width of 1080, left and right of 100 and 200, and
            // density 3, x=300 and width=300. The center 450 maps to 450/1080*2-1 ≈ -0.167, and
            // the width span is 300/1080*2 ≈ 0.556.
            Matrix.translateM(mvMatrix, 0, (((x + (width / 2)) / targetWidth) * 2) - 1, (((y + (height / 2)) / targetHeight) * 2) - 1, 0);
            // The shared texture is uploaded and drawn right away, because the next control
            // overwrites the same texture.
            mAudioControlTexture.setBitmap(bmp);
            mDrawBookmarkProgram.draw(mAudioControlTexture, mvMatrix, (width / targetWidth) * 2, (height / targetHeight) * 2);
        }
    }

    /**
     * Builds the whole page in one pass: bind the framebuffer, clear it, draw the page, draw the
     * ears, draw the audio controls, then unbind.
     */
    @Override
    public void updateTexture(float adHeight, float bookmarkPixels) {
        if (mPageData != null && mPageData.isValid()) {
            Bitmap bitmap = mPageData.getImageData();
            // A null or recycled bitmap returns early and leaves bAvailable unchanged, so an
            // earlier composition still counts as available.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // The ear size is 8% of the bitmap's shorter side. The minimum is 48 dp, converted to
            // pixels through bookmarkPixels.
            final float dogearRatio = 0.08f;
            final float minimumDogearSize = 48;

            mWorkTexture.setBitmap(bitmap);
            // The framebuffer is sized only when no composition is available. A bitmap of a
            // different size is therefore drawn into the old size until reset or invalid data
            // clears the flag.
            if (!bAvailable) {
                mFbo.setup(bitmap.getWidth(), bitmap.getHeight());
            }
            mFbo.bind();
            GLES20.glEnable(GLES20.GL_BLEND);
            // With premultiplied-alpha blending, the ears and controls drawn later are composited
            // over the page using their alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glClearColor(0.298039216f, 0.423529412f, 0.701960784f, 1.0f);
            // Clearing first stops pixels from the previous page showing through transparent
            // areas.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            mDrawTextureProgram.draw(mWorkTexture.getTexId());

            // 幅と高さ
            float h = bitmap.getHeight();
            float w = bitmap.getWidth();

            // 短い方の辺を使って算出する。
            float dogearSize = Math.min(w, h) * dogearRatio;
            // minimumDogearSize は dp 換算のため補正する
            dogearSize = (dogearSize < minimumDogearSize * bookmarkPixels) ? minimumDogearSize * bookmarkPixels : dogearSize;
            // For example, a 1080x1920 bitmap with bookmarkPixels 3 gives 86.4 against a minimum
            // of 144, so the size is 144. That yields width 144/1080*2 ≈ 0.267 and height
            // 144/1920*2 = 0.15 in NDC.
            float dogearWidth = (dogearSize / bitmap.getWidth()) * 2;
            float dogearHeight = (dogearSize / bitmap.getHeight()) * 2;
            IEpubPageInfo info = mPageData.getPageInfo();
            RectF drawArea = null, drawArea2;

            // bookmark position: 1 = left, 2 = right, 3 = both; view type: 0 = center, 1 = side
            switch (info.getBookmarkPosition()) {
                case IEpubPageInfo.kBookmarkLeft:
                    // Only view types 0 and 1 pick a viewport. Any other type leaves drawArea
                    // null, and no ear is drawn.
                    switch (info.getViewType()) {
                        case 0:
                            drawArea = info.getViewport().getCenterViewport();
                            break;
                        case 1:
                            drawArea = info.getViewport().getLeftViewport();
                            break;
                        default:
                            break;
                    }
                    if (drawArea != null) {
                        // Viewport edges are scaled by bookmarkPixels to bitmap pixels, then
                        // mapped from 0..size to -1..1.
                        drawLeftDogEar(dogearWidth, dogearHeight,
                                ((drawArea.left * bookmarkPixels) / bitmap.getWidth()) * 2 - 1,
                                ((drawArea.top * bookmarkPixels) / bitmap.getHeight()) * 2 - 1);
                    }
                    break;
                case IEpubPageInfo.kBookmarkRight:
                    switch (info.getViewType()) {
                        case 0:
                            drawArea = info.getViewport().getCenterViewport();
                            break;
                        case 1:
                            drawArea = info.getViewport().getRightViewport();
                            break;
                        default:
                            break;
                    }
                    if (drawArea != null) {
                        drawRightDogEar(dogearWidth, dogearHeight,
                                ((drawArea.right * bookmarkPixels) / bitmap.getWidth()) * 2 - 1,
                                ((drawArea.top * bookmarkPixels) / bitmap.getHeight()) * 2 - 1);
                    }
                    break;
                // Both ears use the left and the right viewports whatever the view type.
                case IEpubPageInfo.kBookmarkBoth:
                    drawArea = info.getViewport().getLeftViewport();
                    drawLeftDogEar(dogearWidth, dogearHeight,
                            ((drawArea.left * bookmarkPixels) / bitmap.getWidth()) * 2 - 1,
                            ((drawArea.top * bookmarkPixels) / bitmap.getHeight()) * 2 - 1);
                    drawArea2 = info.getViewport().getRightViewport();
                    drawRightDogEar(dogearWidth, dogearHeight,
                            ((drawArea2.right * bookmarkPixels) / bitmap.getWidth()) * 2 - 1,
                            ((drawArea2.top * bookmarkPixels) / bitmap.getHeight()) * 2 - 1);
                    break;
                default:
                    break;
            }

            // Audio controls are drawn after the ears, so they appear on top of them.
            if (info.hasAudioControl()) {
                for (IEpubTapArea tap : info.getTapAreas()) {
                    if (tap instanceof IEpubTapAreaAudio) {
                        IEpubTapAreaAudio audioTap = (IEpubTapAreaAudio) tap;
                        if (audioTap.hasControls()) {
                            drawAudioControl(audioTap, bookmarkPixels);
                        }
                    }
                }
            }

            // The framebuffer is unbound before the result is marked available, so later drawing
            // goes back to the previous target.
            mFbo.unbind();
            bAvailable = true;
        } else {
            // Without valid page data the texture is marked unusable, and the next valid update
            // sizes the framebuffer again.
            bAvailable = false;
        }
    }

    @Override
    public int getTexId() {
        // Returns the framebuffer texture even when nothing has been composed yet. Callers should
        // check isAvailable first.
        return mFbo.getTextureId();
    }

    @Override
    public boolean isAvailable() {
        return bAvailable;
    }

    @Override
    public void reset() {
        // Clearing the flag also makes the next updateTexture run mFbo.setup with the new bitmap's
        // size.
        bAvailable = false;
    }

    @Override
    public void setPageData(IPageData pagedata) {
        // Setting new data leaves bAvailable as it is, so the old composition still reports as
        // available until updateTexture runs.
        mPageData = pagedata;
    }

    @Nullable
    @Override
    public IPageData getPageData() {
        return mPageData;
    }

    @Override
    public void setBitmap(Bitmap wallpaper, int imageWidth, int imageHeight) {
        // 無視する
    }

    /**
     * A minimal textured-quad shader program, used here for both the ears and the audio controls.
     */
    public static class DrawBookmarkProgram extends GlShaderProgram {
        /**
         * The vertex shader has no projection, so the translation in uMatrix is given directly in
         * NDC.
         */
        private static final String mVertexShader =
                "precision highp float;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec2 aTexCoord;\n" +
                        "uniform mat4 uMatrix;\n" +
                        "varying vec2 vTexCoord;\n" +
                        "void main(){\n" +
                        "  gl_Position = uMatrix * aPosition;\n" +
                        "  vTexCoord = aTexCoord;\n" +
                        "}\n";

        /**
         * The fragment shader outputs the texel unchanged and keeps its alpha for the blending the
         * caller has enabled.
         */
        private static final String mFragmentShader =
                "precision highp float;\n" +
                        "uniform sampler2D uTex;\n" +
                        "varying vec2 vTexCoord;\n" +
                        "void main(){\n" +
                        "  gl_FragColor = texture2D(uTex,vTexCoord);\n" +
                        "}\n";

        /**
         * One quad is shared by every draw made with this program and is resized on each call.
         */
        private ModelVbo mVbo;

        public DrawBookmarkProgram() {
            super(mVertexShader, mFragmentShader);
            mVbo = ModelVbo.newInstance();
        }

        public void draw(@NonNull Texture t, float frameMatrix[], float width, float height) {
            // The size is set on every call because ears and audio controls need different quad
            // sizes.
            mVbo.setDimensions(width, -height);
            useProgram();

            final int aPosition = getAttribLocation("aPosition");
            final int aTexCoord = getAttribLocation("aTexCoord");
            final int sTexture = getUniformLocation("uTex");
            final int uMatrix = getUniformLocation("uMatrix");
            // The texture is bound to unit 0, which matches the value 0 given to the uTex sampler.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t.getTexId());
            GLES20.glUniform1i(sTexture, 0);
            GLES20.glUniformMatrix4fv(uMatrix, 1, false, frameMatrix, 0);

            mVbo.bind();
            GLES20.glEnableVertexAttribArray(aPosition);
            GLES20.glVertexAttribPointer(aPosition, mVbo.getSizeOfPosition(), GLES20.GL_FLOAT, false, mVbo.getRecordStride(), mVbo.getOffsetOfPosition());
            GLES20.glEnableVertexAttribArray(aTexCoord);
            GLES20.glVertexAttribPointer(aTexCoord, mVbo.getSizeOfTexCoord(), GLES20.GL_FLOAT, false, mVbo.getRecordStride(), mVbo.getOffsetOfTexCoord());
            // Draws the quad as a triangle strip, with the vertex count taken from the VBO layout.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVbo.getCountOfPoints());
            mVbo.unbind();
        }
    }
}
