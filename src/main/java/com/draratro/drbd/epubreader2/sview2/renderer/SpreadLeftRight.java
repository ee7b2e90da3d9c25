/*
 * Draws a two-page spread with OpenGL ES 2.0. Each side's page bitmap is uploaded to a texture
 * from the renderer and drawn on a triangle strip from a matching VBO, shifted left or right of
 * the center line by half its width. update() must run before draw(), because calcPageRect in
 * update sizes the rectangles that draw uses for the translation and the VBO geometry. When one
 * side has no page data, draw fills that side with an opaque white or a fully transparent quad,
 * depending on whether a neighboring spread exists. draw also records the VBOs it used, which
 * onTap later passes to tap for hit testing.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import app.opengl.Texture;

import java.util.Locale;

public class SpreadLeftRight extends SpreadPage implements ISpreadLeftRight {
    @Nullable
    private ISv2PageData mLeftPageData;
    /**
     * Left page quad in viewport units, centered at the origin with top above bottom. It is filled
     * by calcPageRect, or copied from mRightRect when there is no left page.
     */
    private RectF mLeftRect = new RectF();
    @Nullable
    private ISv2PageData mRightPageData;
    /**
     * Right page quad, in the same form as mLeftRect. It starts empty, so its size is zero until
     * update or draw sets it.
     */
    private RectF mRightRect;
    @Nullable
    private ISv2PageData mProxyPageData;

    /**
     * Two 4x4 matrices side by side, at offsets kLeftMatrix and kRightMatrix, each rebuilt on
     * every draw from the renderer's base matrix.
     */
    @NonNull
    private final float[] mLocalMatrix;
    private static final int kLeftMatrix = 0;
    private static final int kRightMatrix = 16;

    /**
     * VBOs used for each side in the most recent draw. They are null until draw has reached that
     * side, and onTap hit-tests against them.
     */
    private IPageVBO lastLeftVBO;
    private IPageVBO lastRightVBO;

    /**
     * Registers this spread with each present page through setSpreadPage before choosing the proxy
     * page.
     */
    private SpreadLeftRight(@NonNull Context context, @Nullable ISv2PageData leftData,
                            @Nullable ISv2PageData rightData, SpreadPage nextPage) {
        super(context, nextPage);
        mLeftPageData = leftData;
        if (mLeftPageData != null) {
            mLeftPageData.setSpreadPage(this);
        }
        mRightRect = new RectF();
        mRightPageData = rightData;
        if (mRightPageData != null) {
            mRightPageData.setSpreadPage(this);
        }
        // With both pages present, the proxy is the left page when its direction is 0 and the
        // right page otherwise. With one page, the proxy is whichever is present, and it stays
        // null when both are null.
        if (mLeftPageData != null && mRightPageData != null) {
            if (mLeftPageData.getPageDirection() == 0) {
                mProxyPageData = mLeftPageData;
            } else {
                mProxyPageData = mRightPageData;
            }
        } else if (mLeftPageData == null) {
            mProxyPageData = mRightPageData;
        } else {
            mProxyPageData = mLeftPageData;
        }

        // Room for two 4x4 matrices: left page and right page.
        mLocalMatrix = new float[2 * 4 * 4];

        // Identity fill, so both matrix slots hold valid data even before the first draw
        // overwrites them.
        for (int i = 0; i < 2;++i) {
            Matrix.setIdentityM(mLocalMatrix, i * 16);
        }
    }

    /**
     * Fits the bitmap into half the screen width and the full screen height, keeping its aspect
     * ratio, then scales the result into viewport units. Example: screen 1600x1000, bitmap
     * 1000x1000, viewport 2x2 gives r1 = 0.8 and r2 = 1.0, so r = 0.8 and the page is 800x800
     * pixels. That becomes width 1.0 and height 1.6, so rect = (-0.5, 0.8, 0.5, -0.8). A null
     * bitmap leaves the rect unchanged.
     */
    private void calcPageRect(ISv2SpreadRenderer renderer, RectF rect, Bitmap bitmap) {
        if (bitmap != null) {
            float bitWidth = (float) bitmap.getWidth();
            float bitHeight = (float) bitmap.getHeight();
            float screenWidth = renderer.getScreenWidth();
            float screenHeight = renderer.getScreenHeight();
            float r1 = (screenWidth / 2.0f) / bitWidth;
            float r2 = screenHeight / bitHeight;
            // The smaller ratio keeps both scaled dimensions inside their limits.
            float r = r1 > r2 ? r2 : r1;
            float scaleWidth = bitWidth * r;
            float scaleHeight = bitHeight * r;
            float width = renderer.getViewportWidth() * (scaleWidth / screenWidth);
            float height = renderer.getViewportHeight() * (scaleHeight / screenHeight);
            // Centered on the origin; draw's translation later moves the rect to its side of the
            // spread.
            rect.left = -width / 2.0f;
            rect.right = width / 2.0f;
            rect.top = height / 2.0f;
            rect.bottom = -height / 2.0f;
        }
    }

    /**
     * Fills the quad with alpha 0, so nothing visible covers the background.
     */
    private void drawEmptyPage(ISv2SpreadRenderer renderer, IPageVBO vbo,
                               float[] mvpMatrix, int offset) {
        float[] color = new float[] {0.0f, 0.0f, 0.0f, 0.0f };
        drawGluePage(color, renderer, vbo, mvpMatrix, offset);
    }

    /**
     * Binds the VBO, sets the white-page program's position attribute, color and matrix, and draws
     * vbo.counts() vertices as a strip. It then releases the program and unbinds the VBO, so the
     * next draw starts with nothing bound.
     */
    private void drawGluePage(float[] color, ISv2SpreadRenderer renderer, IPageVBO vbo,
                              float[] mvpMatrix, int offset) {
        IDrawWhitePageProgram drawProgram = renderer.getDrawWhitePageProgram();
        // Make the surface filled with the color specified.
        vbo.bind();
        drawProgram.useProgram();
        drawProgram.set_aPosition(vbo.stride(), 0);
        drawProgram.set_uColor(color, 0);
        drawProgram.set_uPVMatrix(mvpMatrix, offset);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vbo.counts());

        drawProgram.release();
        vbo.unbind();
    }

    /**
     * Fills the quad with opaque white, standing in for a blank sheet of paper.
     */
    private void drawWhitePage(ISv2SpreadRenderer renderer, IPageVBO vbo,
                               float[] mvpMatrix, int offset) {
        float[] color = new float[] {1.0f, 1.0f, 1.0f, 1.0f };
        drawGluePage(color, renderer, vbo, mvpMatrix, offset);
    }

    /**
     * Encodes bookmarks as 1 for left only, 2 for right only, 3 for both and 0 for none. A missing
     * page counts as not bookmarked.
     */
    private int getBookmarkPosition() {
        int bookmarkPos = 0;
        boolean leftMarked = mLeftPageData != null ? mLeftPageData.isBookmarked() : false;
        boolean rightMarked = mRightPageData != null ? mRightPageData.isBookmarked() : false;

        bookmarkPos = (leftMarked & rightMarked) ? 3 : (leftMarked ? 1 : (rightMarked ? 2 : 0));

        return bookmarkPos;
    }

    /**
     * Only way to create a spread; the constructor is private.
     */
    public static SpreadPage newInstance(@NonNull Context context, @Nullable ISv2PageData leftData,
                                         @Nullable ISv2PageData rightData, SpreadPage nextPage) {
        return new SpreadLeftRight(context, leftData, rightData, nextPage);
    }

    /**
     * Delegates to each present page. The textures and VBOs come from the renderer and are not
     * released here.
     */
    @Override
    public void cleanup() {
        if (mLeftPageData != null) {
            mLeftPageData.cleanup();
        }
        if (mRightPageData != null) {
            mRightPageData.cleanup();
        }
    }

    /**
     * mvpMatrixOffset selects this spread's base matrix in renderer.matrix(). The two indices
     * select texture and VBO slots for each side. The left side is handled first, then the right.
     */
    @Override
    public void draw(ISv2SpreadRenderer renderer,
                     int mvpMatrixOffset,
                     int leftTextureIndex, int rightTextureIndex,
                     boolean drawMask) {

        float[] mvpMatrixs = renderer.matrix();
        Texture[] textures = renderer.texture();
        IPageVBO[] vbo = renderer.vbo();

        if (mLeftPageData != null) {

            // Shifts left by half the page width, so the page's right edge meets the center line.
            // With width 1.0 the shift is -0.5, and the page spans -1.0 to 0.
            Matrix.translateM(mLocalMatrix, kLeftMatrix,
                    mvpMatrixs, mvpMatrixOffset,
                    -(mLeftRect.right - mLeftRect.left)/2.0f, 0.0f, 0.0f);

            Bitmap bitmap = mLeftPageData.getBitmap();

            // Without a bitmap, nothing is drawn for this side and lastLeftVBO keeps its earlier
            // value.
            if (bitmap != null) {
                Texture leftTexture = textures[leftTextureIndex];
                IPageVBO leftVBO = vbo[leftTextureIndex];
                IDrawPageTextureProgram drawProgram = renderer.getDrawPageTextureProgram();

                if (leftTexture != null && leftVBO != null && drawProgram != null) {
                    lastLeftVBO = leftVBO;

                    // Texture upload and VBO geometry happen only when the page reports an update.
                    // Otherwise the slot's texture and geometry from an earlier frame are reused.
                    if (mLeftPageData.isUpdated()) {
                        leftTexture.setBitmap(bitmap);
                        leftVBO.setPageRect(mLeftRect, bitmap.getWidth(), bitmap.getHeight());
                    }

                    leftVBO.bind();

                    drawProgram.useProgram();

                    // Texture unit 2, matched by set_uTex(2) below.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, leftTexture.getTexId());

                    drawProgram.set_uTex(2);
                    drawProgram.set_uPVMatrix(mLocalMatrix, kLeftMatrix);
                    drawProgram.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                    // Both attributes read from the same interleaved vertices: positions from
                    // offset 0 and texture coordinates from offset 3.
                    drawProgram.set_aPosition(leftVBO.stride(), 0);
                    drawProgram.set_aTexCoord(leftVBO.stride(), 3);

                    // The mark is drawn only when the kDrawScreenMarker app flag is set and the
                    // caller asks for the mask.
                    if (renderer.checkAppFlags(ReaderApplication.kDrawScreenMarker) && drawMask) {
                        drawProgram.set_uMarkFlag(1);
                    } else {
                        drawProgram.set_uMarkFlag(0);
                    }

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, leftVBO.counts());

                    drawProgram.release();
                    leftVBO.unbind();
                    // Side index 0 marks the left page's tap areas.
                    drawTapArea(renderer, 0,
                            mLocalMatrix, kLeftMatrix, mLeftRect, bitmap.getWidth(), bitmap.getHeight(), mLeftPageData);
                }
            }

        } else if (mRightPageData != null) {
            // No left page: borrow the right page's size, so the blank quad mirrors it.
            mLeftRect.set(mRightRect);

            Matrix.translateM(mLocalMatrix, kLeftMatrix,
                    mvpMatrixs, mvpMatrixOffset,
                    -(mLeftRect.right - mLeftRect.left)/2.0f, 0.0f, 0.0f);

            IPageVBO leftVBO = vbo[leftTextureIndex];

            // Zero bitmap size, since no texture is sampled for the blank quad.
            leftVBO.setPageRect(mLeftRect, 0.0f, 0.0f);

            lastLeftVBO = leftVBO;

            // With direction 0 the left side holds the lower page (see getSpreadPageInfo), so a
            // blank left side is white when prev() exists. With direction 1 it is white when
            // next() exists. Otherwise it stays transparent, marking the edge of the book.
            if (mRightPageData.getPageDirection() == 0 && prev() != null
                    || mRightPageData.getPageDirection() == 1 && next() != null) {
                drawWhitePage(renderer, leftVBO, mLocalMatrix, kLeftMatrix);
            } else {
                drawEmptyPage(renderer, leftVBO, mLocalMatrix, kLeftMatrix);
            }
        }

        if (mRightPageData != null) {

            // Mirror of the left translation: the right page's left edge meets the center line.
            Matrix.translateM(mLocalMatrix, kRightMatrix,
                    mvpMatrixs, mvpMatrixOffset,
                    (mRightRect.right - mRightRect.left)/2.0f, 0.0f, 0.0f);

            Bitmap bitmap = mRightPageData.getBitmap();

            if (bitmap != null) {
                Texture rightTexture = textures[rightTextureIndex];
                IPageVBO rightVBO = vbo[rightTextureIndex];
                IDrawPageTextureProgram drawProgram = renderer.getDrawPageTextureProgram();

                if (rightTexture != null && rightVBO != null && drawProgram != null) {
                    lastRightVBO = rightVBO;

                    if (mRightPageData.isUpdated()) {
                        rightTexture.setBitmap(bitmap);
                        rightVBO.setPageRect(mRightRect, bitmap.getWidth(), bitmap.getHeight());
                    }

                    rightVBO.bind();

                    drawProgram.useProgram();

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rightTexture.getTexId());

                    drawProgram.set_uTex(2);
                    drawProgram.set_uPVMatrix(mLocalMatrix, kRightMatrix);
                    drawProgram.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                    drawProgram.set_aPosition(rightVBO.stride(), 0);
                    drawProgram.set_aTexCoord(rightVBO.stride(), 3);

                    if (renderer.checkAppFlags(ReaderApplication.kDrawScreenMarker) && drawMask) {
                        drawProgram.set_uMarkFlag(1);
                    } else {
                        drawProgram.set_uMarkFlag(0);
                    }

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, rightVBO.counts());

                    drawProgram.release();
                    rightVBO.unbind();

                    drawTapArea(renderer, 1,
                            mLocalMatrix, kRightMatrix, mRightRect, bitmap.getWidth(), bitmap.getHeight(), mRightPageData);
                }
            }
        } else if (mLeftPageData != null) {
            // No right page: copy the left page's size for the blank quad.
            mRightRect.set(mLeftRect);
            Matrix.translateM(mLocalMatrix, kRightMatrix,
                    mvpMatrixs, mvpMatrixOffset,
                    (mRightRect.right - mRightRect.left)/2.0f, 0.0f, 0.0f);
            IPageVBO rightVBO = vbo[rightTextureIndex];
            rightVBO.setPageRect(mRightRect, 0.0f, 0.0f);
            lastRightVBO = rightVBO;
            // Mirror of the left-side rule, with prev and next swapped for each direction.
            if (mLeftPageData.getPageDirection() == 1 && prev() != null
                    ||  mLeftPageData.getPageDirection() == 0 && next() != null) {
                drawWhitePage(renderer, rightVBO, mLocalMatrix, kRightMatrix);
            } else {
                drawEmptyPage(renderer, rightVBO, mLocalMatrix, kRightMatrix);
            }
        }
    }

    /**
     * Taller of the two page rects, in viewport units.
     */
    @Override
    public float getHeight() {
        float leftHeight = mLeftRect.top - mLeftRect.bottom;
        float rightHeight = mRightRect.top - mRightRect.bottom;
        return  rightHeight > leftHeight ? rightHeight : leftHeight;
    }

    /**
     * direction comes from the left page if present, otherwise the right, and defaults to 0. With
     * direction 0 the left page is the lower page. A missing page gives page number -1 and a null
     * CFI step.
     */
    @Override
    public ISpreadPageInfo getSpreadPageInfo() {
        SimpleSpreadPageInfo spi = new SimpleSpreadPageInfo();

        spi.bookmarkPosition = getBookmarkPosition();
        spi.pageLocation = getPageLocation();
        spi.viewType = 1;
        if (mLeftPageData != null) {
            if (mLeftPageData.getPageDirection() == 0) {
                spi.direction = 0;
            } else {
                spi.direction = 1;
            }
        } else if (mRightPageData != null) {
            if (mRightPageData.getPageDirection() == 0) {
                spi.direction = 0;
            } else {
                spi.direction = 1;
            }
        } else {
            spi.direction = 0;
        }

        // First and last are decided only by whether neighboring spreads are linked.
        spi.isFistPage = prev() == null ? true : false;
        spi.isLastPage = next() == null ? true : false;


        ISv2PageData lowerPage;
        ISv2PageData higherPage;

        if (spi.direction == 0) {
            lowerPage = mLeftPageData;
            higherPage = mRightPageData;
        } else {
            lowerPage = mRightPageData;
            higherPage = mLeftPageData;
        }

        if (lowerPage != null) {
            spi.lowerPageNumber = lowerPage.getPageNumber();
            spi.lowerCfiStep = lowerPage.getCfiStep();
        } else {
            spi.lowerPageNumber = -1;
            spi.lowerCfiStep = null;
        }


        if (higherPage != null) {
            spi.higherPageNumber = higherPage.getPageNumber();
            spi.higherCfiStep = higherPage.getCfiStep();
        } else {
            spi.higherPageNumber = -1;
            spi.higherCfiStep = null;
        }

        spi.hasAudioControl = false;
        return spi;
    }

    /**
     * Sum of both rect widths. Once draw has copied a present page's size to the missing side,
     * this is twice that page's width; before that, the missing side adds 0.
     */
    @Override
    public float getWidth() {
        float leftWidth = mLeftRect.right - mLeftRect.left;
        float rightWidth = mRightRect.right - mRightRect.left;
        return leftWidth + rightWidth;
    }

    /**
     * True only if every present page is valid; with no pages it is true.
     */
    @Override
    public boolean isValid() {
        boolean ret = true;
        if (mLeftPageData != null) {
            ret &= mLeftPageData.isValid();
        }
        if (mRightPageData != null) {
            ret &= mRightPageData.isValid();
        }
        return ret;
    }

    /**
     * Tests against the matrices and VBOs from the most recent draw, so taps land on what was last
     * shown.
     */
    @Override
    public boolean onTap(ISv2SpreadRenderer renderer, float x, float y, ISv2Area.ITapCallback callback) {
        // The right page is only tried when the left page did not handle the tap.
        return tap(renderer, 0,
                mLocalMatrix, kLeftMatrix, mLeftPageData, lastLeftVBO,
                x, y, callback)
                || tap(renderer, 1,
                mLocalMatrix, kRightMatrix, mRightPageData, lastRightVBO,
                x, y, callback);
    }

    /**
     * Delegates to each present page.
     */
    @Override
    public void resetAnimation() {
        if(mLeftPageData != null) {
            mLeftPageData.resetAnimation();
        }
        if(mRightPageData != null) {
            mRightPageData.resetAnimation();
        }
    }

    /**
     * Delegates to each present page.
     */
    @Override
    public void resetLastTick() {
        if(mLeftPageData != null) {
            mLeftPageData.resetLastTick();
        }
        if(mRightPageData != null) {
            mRightPageData.resetLastTick();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Page left:%s right:%s",
                mLeftPageData != null ? mLeftPageData.toString() : "null",
                mRightPageData != null ? mRightPageData.toString() : "null");
    }

    /**
     * `|=` evaluates both sides, so the right page updates even when the left returns true. Each
     * rect is recomputed from the page's current bitmap.
     */
    @Override
    public boolean update(ISv2SpreadRenderer renderer) {
        boolean handled = false;

        if (mLeftPageData != null) {
            handled |= mLeftPageData.update(renderer);
            calcPageRect(renderer, mLeftRect, mLeftPageData.getBitmap());
        }

        if (mRightPageData != null) {
            handled |= mRightPageData.update(renderer);
            calcPageRect(renderer, mRightRect, mRightPageData.getBitmap());
        }

        return handled;
    }

    /**
     * `|=` runs the right page's frame update even when the left one already returned true.
     */
    @Override
    public boolean updateFrame(long currentTimeMillis) {
        boolean ret = false;
        // Should update the left and the right page date both.
        if (mLeftPageData != null) {
            ret = mLeftPageData.updateFrame(currentTimeMillis);
        }
        if (mRightPageData != null) {
            ret |= mRightPageData.updateFrame(currentTimeMillis);
        }
        return ret;
    }

    /**
     * Delegates to each present page.
     */
    @Override
    public void updateTapArea() {
        if (mLeftPageData != null) {
            mLeftPageData.updateTapArea();
        }
        if (mRightPageData != null) {
            mRightPageData.updateTapArea();
        }
    }

    /**
     * Uses the same encoding as getBookmarkPosition: 1 for left only, 2 for right only, 3 for
     * both. With no pages it returns 2.
     */
    private int getPageLocation() {
        return mLeftPageData == null ? 2 : (mRightPageData == null ? 1 : 3);
    }

    @Nullable
    @Override
    public ISv2PageData getLeftPageData() {
        return mLeftPageData;
    }

    /**
     * Returns the live rect, not a copy. Changing it alters what the next draw renders.
     */
    @Nullable
    @Override
    public RectF getLeftRect() {
        return mLeftRect;
    }

    @Override
    public ISv2PageData getProxyPageData() {
        return mProxyPageData;
    }

    @Nullable
    @Override
    public ISv2PageData getRightPageData() {
        return mRightPageData;
    }

    @Nullable
    @Override
    public RectF getRightRect() {
        return mRightRect;
    }

    /**
     * Compares by reference. A null argument matches whenever either side is empty.
     */
    @Override
    public boolean hasPageData(ISv2PageData page) {
        return (mLeftPageData == page || mRightPageData == page);
    }
}
