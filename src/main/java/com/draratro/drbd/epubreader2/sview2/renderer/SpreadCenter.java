/*
 * Renders a single page centred in a spread and forwards lifecycle calls, such as cleanup,
 * animation resets, frame ticks and tap-area updates, to its optional page data. update sizes the
 * page rectangle from the page bitmap, and draw then uploads the texture when the data reports a
 * change and draws the rectangle. draw also records the matrix offset and vertex buffer it used,
 * and onTap reuses them, so tap hit-testing follows the last draw. Every method that reads the
 * page data checks it for null first, and with no data the page draws nothing and reports no size.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import app.opengl.Texture;

import java.util.Locale;

public class SpreadCenter extends SpreadPage implements ISpreadCenter {

    /**
     * Page rectangle in viewport units, centred on the origin. It stays empty until update sees a
     * bitmap.
     */
    @NonNull
    private RectF mCenterRect = new RectF();
    @Nullable
    private ISv2PageData mCenterPageData;

    /**
     * Matrix offset and vertex buffer from the latest draw that had a bitmap, kept for onTap.
     */
    private int lastMatrixOffset;
    private IPageVBO lastVBO;

    private SpreadCenter(@NonNull Context context, @Nullable ISv2PageData pageData, SpreadPage pageObject) {
        super(context, pageObject);
        mCenterPageData = pageData;
        if (null != pageData) {
            // Links the data back to this page so it can refer to the spread it belongs to.
            pageData.setSpreadPage(this);
        }
    }

    /**
     * Fits the bitmap inside the screen while keeping its aspect ratio, using the smaller of the
     * width and height scales. A two-page spread gets only half the screen width. For example, a
     * 1080x1920 screen with a 1000x1500 bitmap on a single page gives ratio 1.08 and ratioY 1.28,
     * so ratio stays 1.08 and the page is 1080x1620. That maps to the full viewport width and
     * 1620/1920 of its height.
     */
    private void calcPageRect(ISv2SpreadRenderer renderer, RectF rect, @NonNull Bitmap bitmap, boolean singlePage) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float viewWidth = (float) renderer.getScreenWidth();
        float viewHeight = (float) renderer.getScreenHeight();
        float ratio;
        if (singlePage) {
            ratio = viewWidth / bitmapWidth;
        } else {
            ratio = viewWidth / 2 / bitmapWidth;
        }
        float ratioY = viewHeight / bitmapHeight;
        if (ratio > ratioY) {
            ratio = ratioY;
        }
        float pageWidth = bitmapWidth * ratio;
        float pageHeight = bitmapHeight * ratio;
        float viewportWidth = (float) renderer.getViewportWidth() * (pageWidth / viewWidth);
        float viewportHeight = (float) renderer.getViewportHeight() * (pageHeight / viewHeight);
        // Centres the rectangle on the origin with top above bottom, so getWidth and getHeight
        // come out positive.
        rect.left = -(viewportWidth / 2);
        rect.right = viewportWidth / 2;
        rect.top = viewportHeight / 2;
        rect.bottom = -(viewportHeight / 2);
    }

    /**
     * Returns 0 when there is no page data, the page is not bookmarked, or the spread value is
     * outside 0 to 4. Otherwise it returns 1 or 2. For spreads 0, 3 and 4 the choice depends on
     * the page direction, with direction 0 giving 2.
     */
    private int getBookmarkPosition() {
        if (null != mCenterPageData && mCenterPageData.isBookmarked()) {
            switch (mCenterPageData.getSpread()) {
                case 0:
                    if (mCenterPageData.getPageDirection() == 0) {
                        return 2;
                    }
                    return 1;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                case 4:
                    if (mCenterPageData.getPageDirection() == 0) {
                        return 2;
                    }
                    return 1;
            }
        }
        return 0;
    }

    /**
     * Always reports location 0 for a centred page.
     */
    private int getPageLocation() {
        return 0;
    }

    public static SpreadPage newInstance(@NonNull Context context, @Nullable ISv2PageData pageData, SpreadPage pageObject) {
        return new SpreadCenter(context, pageData, pageObject);
    }

    @Override
    public void cleanup() {
        if (null != mCenterPageData) {
            mCenterPageData.cleanup();
        }
    }

    @Override
    public void draw(ISv2SpreadRenderer renderer, int offset, int index, int numberOfPages, boolean multiPagesRead) {
        float[] matrix = renderer.matrix();
        IPageVBO[] vbo = renderer.vbo();
        Texture[] texture = renderer.texture();
        if (null != mCenterPageData) {
            Bitmap bitmap = mCenterPageData.getBitmap();
            if (null != bitmap) {
                // The renderer's texture and buffer slots are chosen by index, so each page on
                // screen uses its own pair.
                Texture page = texture[index];
                IPageVBO pageVBO = vbo[index];
                IDrawPageTextureProgram program = renderer.getDrawPageTextureProgram();
                // These are recorded before the null checks below, so onTap still gets them even
                // when this draw is skipped.
                lastMatrixOffset = offset;
                lastVBO = pageVBO;
                if ((page != null) && (pageVBO != null) && (program != null)) {
                    // The texture upload and rectangle rebuild run only when the data reports a
                    // change. This relies on update having already filled mCenterRect.
                    if (mCenterPageData.isUpdated()) {
                        page.setBitmap(bitmap);
                        pageVBO.setPageRect(mCenterRect, bitmap.getWidth(), bitmap.getHeight());
                    }

                    // pageVBO
                    pageVBO.bind();

                    // program
                    program.useProgram();

                    // texture
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, page.getTexId());
                    program.set_uTex(3);

                    program.set_uPVMatrix(matrix, offset);
                    program.set_uBitmapSize(bitmap.getWidth(), bitmap.getHeight());
                    // Position is read from float offset 0 and texture coordinates from offset 3
                    // of each vertex.
                    program.set_aPosition(pageVBO.stride(), 0);
                    program.set_aTexCoord(pageVBO.stride(), 3);
                    // The marker is drawn only when the app flag is set and several pages are
                    // being read.
                    if (renderer.checkAppFlags(ReaderApplication.kDrawScreenMarker) && multiPagesRead) {
                        program.set_uMarkFlag(1);
                    } else {
                        program.set_uMarkFlag(0);
                    }

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, pageVBO.counts());
                    // The program and buffer are released before the tap-area pass that follows.
                    program.release();
                    pageVBO.unbind();

                    drawTapArea(renderer, 2, matrix, offset, mCenterRect, bitmap.getWidth(), bitmap.getHeight(), mCenterPageData);
                }
            }
        }
    }

    @Override
    public float getHeight() {
        // This is positive because top is above zero and bottom below it. It is 0 before the first
        // sizing.
        return mCenterRect.top - mCenterRect.bottom;
    }

    @Override
    public ISpreadPageInfo getSpreadPageInfo() {
        // With no page data the default info object is returned unfilled.
        SimpleSpreadPageInfo spreadPageInfo = new SimpleSpreadPageInfo();
        if (null != mCenterPageData) {
            spreadPageInfo.bookmarkPosition = getBookmarkPosition();
            spreadPageInfo.pageLocation = getPageLocation();
            spreadPageInfo.viewType = 0;
            spreadPageInfo.direction = mCenterPageData.getPageDirection();
            spreadPageInfo.isFistPage = (null == prev());
            spreadPageInfo.isLastPage = (null == next());

            spreadPageInfo.lowerPageNumber = mCenterPageData.getPageNumber();
            spreadPageInfo.lowerCfiStep = mCenterPageData.getCfiStep();
            // A single centred page has no second page, so the higher number is -1 and the higher
            // step is null.
            spreadPageInfo.higherPageNumber = -1;
            spreadPageInfo.higherCfiStep = null;
            spreadPageInfo.hasAudioControl = false;
        }
        return spreadPageInfo;
    }

    @Override
    public float getWidth() {
        return mCenterRect.right - mCenterRect.left;
    }

    @Override
    public boolean hasPageData(ISv2PageData pageData) {
        // Compares by identity, not by equals.
        return (mCenterPageData == pageData);
    }

    @Override
    public boolean isValid() {
        return (null != mCenterPageData && mCenterPageData.isValid());
    }

    @Override
    public ISv2PageData getProxyPageData() {
        return mCenterPageData;
    }

    @Override
    public boolean onTap(ISv2SpreadRenderer renderer, float x, float y, ISv2Area.ITapCallback callback) {
        if (null != mCenterPageData) {
            // Uses the offset and buffer from the last draw, so a tap before any draw passes a
            // null buffer.
            return tap(renderer, 2, renderer.matrix(), lastMatrixOffset, mCenterPageData, lastVBO, x, y, callback);
        }
        return false;
    }

    @Override
    public void resetAnimation() {
        if (null != mCenterPageData) {
            mCenterPageData.resetAnimation();
        }
    }

    @Override
    public void resetLastTick() {
        if (null != mCenterPageData) {
            mCenterPageData.resetLastTick();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Page center:%s", (null != mCenterPageData) ? mCenterPageData.toString() : "null");
    }

    @Override
    public boolean update(ISv2SpreadRenderer renderer) {
        boolean updated = false;
        // The rectangle is recomputed on every update that has a bitmap, even when the data
        // reports no change. The single-page width is used only when the spread is kSpreadNone.
        if (null != mCenterPageData) {
            updated = mCenterPageData.update(renderer);
            if (null != mCenterPageData.getBitmap()) {
                calcPageRect(renderer, mCenterRect, mCenterPageData.getBitmap(), mCenterPageData.getSpread() == ISpine.kSpreadNone);
            }
        }
        return updated;
    }

    @Override
    public boolean updateFrame(long tick) {
        // Returns false when there is no page data.
        if (null != mCenterPageData) {
            return mCenterPageData.updateFrame(tick);
        }
        return false;
    }

    @Override
    public void updateTapArea() {
        // Does nothing when there is no page data.
        if (null != mCenterPageData) {
            mCenterPageData.updateTapArea();
        }
    }
}
