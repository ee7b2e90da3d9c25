/*
 * Draws a slide page turn in which the previous, current and next pages use the same textured quad
 * spanning -1..1, each shifted sideways by a translation matrix. The shift follows the horizontal
 * drag distance between the current and last positions. The page direction from the drawing
 * context decides on which side each neighbour sits. Each page texture is given its page data and
 * refreshed right before drawing, and is skipped while not available.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.IPageRenderer;

import app.opengl.BufferUtils;

import java.nio.FloatBuffer;

public class EpubGLSlideRenderer implements IRendererFunction {
    private GLDrawTexture mGLDrawTexture;
    @NonNull
    private IScaledVBO mVBO;

    public EpubGLSlideRenderer() {
        mVBO = ScaledVBO.newInstance();

        // RectF fields are set directly, so top is 1 and bottom is -1 in clip space.
        final RectF rect = new RectF(-1.0f, 1.0f, 1.0f, -1.0f);

        // Each record holds six floats: x, y, a fixed z of -0.10, u, v and a diffuse value of 1.
        final float[] vertexPosition = {
                rect.left,  rect.top   , -0.10f, calcTexCoordU(rect.left), calcTexCoordV(rect.top)   , 1.0f,
                rect.left,  rect.bottom, -0.10f, calcTexCoordU(rect.left), calcTexCoordV(rect.bottom), 1.0f,
                rect.right, rect.top   , -0.10f, calcTexCoordU(rect.right), calcTexCoordV(rect.top)   , 1.0f,
                rect.right, rect.bottom, -0.10f, calcTexCoordU(rect.right), calcTexCoordV(rect.bottom), 1.0f
        };

        // 6 is the record size in floats, matching the byte offsets 0, 12 and 20 used in
        // drawTexture.
        mVBO.setData(BufferUtils.toFloatBuffer(vertexPosition), 6, GLES20.GL_STATIC_DRAW);

        mGLDrawTexture = GLDrawTexture.newInstance();
    }

    public static IRendererFunction newInstance() {
        return new EpubGLSlideRenderer();
    }

    @Override
    public void setup(int perspectiveWidth, int perspectiveHeight) {
        mVBO.setup(perspectiveWidth, perspectiveHeight);
    }

    @Override
    public void reset() {}

    @Override
    public void draw(@NonNull IDrawingContext drawingContext, @NonNull float[] position, @NonNull float[] lastPosition, IPageRenderer.IOperation operation) {
        IPageData[] pageData = drawingContext.getPageData();      // pageData[0]=PrevPageData, pageData[1]=CurrentPageData, pageData[2]=NextPageData
        IPageData currentPageData = pageData[1];
        IPageData prevPageData = pageData[0];
        IPageData nextPageData = pageData[2];

        IPageTexture[] pageTextures = drawingContext.getPageTextures();     // pageTextures[0]=PrevPageTexture,  pageTextures[1]=CurrentPageTexture,  pageTextures[2]=NextPageTexture

        // The drag difference is doubled; e.g. positions 0.35 and 0.10 give a shift of 0.5.
        float scrollValue = (position[0]-lastPosition[0]) * 2;
        float adjustPageOffset; // horizontal distance between neighbouring pages

        switch (drawingContext.getPageDirection()) {
            // In direction 1 the previous page sits to the right of the current one and the next
            // page to the left.
            case 1:
                // 2.0 is the full width of the quad, so neighbours sit edge to edge with the
                // current page.
                adjustPageOffset = 2.0f;

                // Each page gets its data and a texture refresh before the availability check, so
                // a texture that is not ready skips only that page.
                if (prevPageData != null) {
                    pageTextures[0].setPageData(prevPageData);
                    pageTextures[0].updateTexture(drawingContext.getBookmarkSize(), drawingContext.getDensity());
                    if (pageTextures[0].isAvailable()) {
                        drawTexture(pageTextures[0], scrollValue + adjustPageOffset, 0.0f);
                    }
                }
                if (currentPageData != null) {
                    pageTextures[1].setPageData(currentPageData);
                    pageTextures[1].updateTexture(drawingContext.getBookmarkSize(), drawingContext.getDensity());
                    if (pageTextures[1].isAvailable()) {
                        drawTexture(pageTextures[1], scrollValue, 0.0f);
                    }
                }
                if (nextPageData != null) {
                    pageTextures[2].setPageData(nextPageData);
                    pageTextures[2].updateTexture(drawingContext.getBookmarkSize(), drawingContext.getDensity());
                    if (pageTextures[2].isAvailable()) {
                        drawTexture(pageTextures[2], scrollValue - adjustPageOffset, 0.0f);
                    }
                }
                break;
            // Mirror of direction 1, with the previous page to the left and the next to the right.
            // E.g. a shift of 0.5 puts the previous page at -1.5, with its right edge at -0.5 and
            // visible, and the next page at 2.5, off screen.
            case 0: {
                adjustPageOffset = 2.0f;

                if (prevPageData != null) {
                    pageTextures[0].setPageData(prevPageData);
                    pageTextures[0].updateTexture(drawingContext.getBookmarkSize(), drawingContext.getDensity());
                    if (pageTextures[0].isAvailable()) {
                        drawTexture(pageTextures[0], scrollValue - adjustPageOffset, 0.0f);
                    }
                }
                if (currentPageData != null) {
                    pageTextures[1].setPageData(currentPageData);
                    pageTextures[1].updateTexture(drawingContext.getBookmarkSize(), drawingContext.getDensity());
                    if (pageTextures[1].isAvailable()) {
                        drawTexture(pageTextures[1], scrollValue, 0.0f);
                    }
                }
                if (nextPageData != null) {
                    pageTextures[2].setPageData(nextPageData);
                    pageTextures[2].updateTexture(drawingContext.getBookmarkSize(), drawingContext.getDensity());
                    if (pageTextures[2].isAvailable()) {
                        drawTexture(pageTextures[2], scrollValue + adjustPageOffset, 0.0f);
                    }
                }
            } break;
            // Direction -1 draws only the current page with no shift, ignoring the drag; any other
            // direction value draws nothing.
            case -1:
                if (currentPageData != null) {
                    pageTextures[1].setPageData(currentPageData);
                    pageTextures[1].updateTexture(drawingContext.getBookmarkSize(), drawingContext.getDensity());
                    if (pageTextures[1].isAvailable()) {
                        drawTexture(pageTextures[1], 0.0f, 0.0f);
                    }
                }
                break;
        }
    }

    private float calcTexCoordU(float posX) {
        // Maps x from -1..1 to u in 0..1.
        return (posX + 1.0f) / 2.0f;
    }

    private float calcTexCoordV(float posY) {
        // Maps y from -1..1 to v in 1..0, flipping vertically so the top edge (y=1) samples v=0.
        return 1.0f - (posY + 1.0f) / 2.0f;
    }

    public void drawTexture(IPageTexture pageTexture, float offsetX, float offsetY) {
        // Column-major, as GL expects, so the last four values form the translation column that
        // moves the quad by offsetX, offsetY.
        final float[] pvMatrix = {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                offsetX, offsetY, 0.0f, 1.0f,
        };
        FloatBuffer matrixBuffer = BufferUtils.toFloatBuffer(pvMatrix);

        mVBO.applyTexCoord();
        mVBO.bind();

        mGLDrawTexture.useProgram();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pageTexture.getTexId());
        mGLDrawTexture.set_uTex(0);
        mGLDrawTexture.set_uPVMatrix(matrixBuffer);
        // Strides are stride() times 4 bytes, and the offsets 12 and 20 skip the 3 position floats
        // and then the 2 texture coordinates.
        mGLDrawTexture.set_aPosition(4 * mVBO.stride(), 0);
        mGLDrawTexture.set_aTexCoord(4 * mVBO.stride(), 12);
        mGLDrawTexture.set_aDiffuse(4 * mVBO.stride(), 20);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVBO.counts());
        mGLDrawTexture.release();

        mVBO.unbind();
    }
}
