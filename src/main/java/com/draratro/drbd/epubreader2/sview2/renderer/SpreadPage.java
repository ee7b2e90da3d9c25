/*
 * Base class for a spread page that links itself into a doubly linked chain of pages when it is
 * built, and registers itself with the object monitor when the application context is a reader
 * application. Most interface methods return defaults (false, zero, null, no-op) for subclasses to
 * override. The shared helpers build the dog-ear rectangle in bitmap pixel space from the
 * renderer's dog-ear VBO and the page's spread value, then hand it to a callback. drawTapArea uses
 * that rectangle to draw markers and the bookmark texture. tap uses it for hit testing, after it
 * unprojects the screen point into texture coordinates.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IReaderApplication;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;
import com.draratro.drbd.epubreader2.sview2.area.Sv2Area;

import app.opengl.Texture;

/**
 * スプレッドページを表す
 */
public abstract class SpreadPage implements ISpreadPage {
    /**
     * Side values read by calcDogEarArea's default case: kLeftPage forces the left dog-ear and
     * kRightPage the right one. Any other side, such as kCenterPage, follows the content
     * direction.
     */
    static final int kLeftPage      = 0;
    static final int kRightPage     = 1;
    static final int kCenterPage    = 2;

    @Nullable
    private SpreadPage mPrev;
    @Nullable
    private SpreadPage mNext;

    /**
     * Inserts this page directly after prevPage, in front of prevPage's old successor. For
     * example, A<->B plus a new C with prev A gives A<->C<->B. A null prevPage leaves the new page
     * unlinked.
     */
    public SpreadPage(Context context, @Nullable SpreadPage prevPage) {
        // Object モニタへ追加
        if(context.getApplicationContext() instanceof IReaderApplication) {
            final IReaderApplication readerApplication = (IReaderApplication)context.getApplicationContext();
            readerApplication.getObjectMonitor().add(this);
        }

        // この前後関係
        if(prevPage != null) {
            // The old successor must be read before prevPage.mNext is overwritten below, or
            // nextPage would end up being this page.
            SpreadPage nextPage = prevPage.mNext;
            if(nextPage != null) {
                nextPage.mPrev = this;
                this.mNext = nextPage;
            }
            this.mPrev = prevPage;
            prevPage.mNext = this;
        }
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Nullable
    @Override
    public ISpreadPage prev() {
        return this.mPrev;
    }

    @Nullable
    @Override
    public ISpreadPage next() {
        return this.mNext;
    }

    @Override
    public boolean update(ISv2SpreadRenderer renderer) {
        return false;
    }

    @Override
    public boolean updateFrame(long tick) {
        return false;
    }

    @Override
    public float getWidth() {
        return 0f;
    }

    @Override
    public float getHeight() {
        return 0f;
    }

    @Override
    public ISv2PageData getProxyPageData() {
        return null;
    }

    @Override
    public void draw(ISv2SpreadRenderer renderer, int side, int idxVBO, int idxFBO, boolean bScreen) {
    }

    @Override
    public void cleanup() {

    }

    /**
     * The value the callback returns becomes calcDogEarArea's return value, so callers choose what
     * the boolean means (hit test, or ignored when drawing).
     */
    public interface ICalcDogEarArea {
        boolean onResult(ISv2Area dogArea, boolean bLeft);
    }

    /**
     * ドッグイヤーの領域計算
     *
     * @param renderer              レンダラー
     * @param side                  ページサイド
     * @param modelWidth            モデル幅
     * @param modelHeight           モデル高
     * @param bitmapWidth           ビットマップ幅
     * @param bitmapHeight          ビットマップ高
     * @param spread                見開きモード
     * @param adgAreaCalc           計算した領域を受け取るコールバック
     * @return  コールバックの結果 (ドッグイヤー VBO が無ければ false)
     */
    private boolean calcDogEarArea(ISv2SpreadRenderer renderer, int side, float modelWidth, float modelHeight,
                                   float bitmapWidth, float bitmapHeight,
                                   int spread, ICalcDogEarArea adgAreaCalc) {
        // Stays false and is returned unchanged when the renderer has no dog-ear VBO; in that case
        // the callback is never called.
        boolean bLeft = false;
        final IDogEarVBO dogEarVBO = renderer.getDogEarVBO();
        if(dogEarVBO != null) {
            // Scales the dog-ear's model size into bitmap pixels. For example, bitmapWidth 1000,
            // modelWidth 2 and VBO width 0.2 give 100 pixels. A zero model size yields an infinite
            // or NaN float instead of an exception.
            float dogEarWidth = bitmapWidth / modelWidth * dogEarVBO.width();
            float dogEarHeight = bitmapHeight / modelHeight * dogEarVBO.height();
            Sv2Area dogArea = new Sv2Area();

            // Spread 0 and 3 follow the content direction (nonzero means left), 1 forces left and
            // 2 forces right. Any other spread decides by side.
            switch(spread) {
                case 0:
                case 3:
                    bLeft = renderer.getContentDirection() != 0;
                    break;

                case 1:
                    bLeft = true;
                    break;

                case 2:
                    bLeft = false;
                    break;

                default:
                    // For example, side kCenterPage with content direction 1 gives left, while
                    // side kRightPage gives right whatever the direction.
                    bLeft = side == kLeftPage || (side != kRightPage && renderer.getContentDirection() != 0);
                    break;
            }

            // Both rectangles span from y 0 down to the dog-ear height; only the horizontal
            // placement differs.
            if(bLeft) {
                // 左ドッグイヤー
                dogArea.left = 0;
                dogArea.top = 0;
                dogArea.right = dogEarWidth;
                dogArea.bottom = dogEarHeight;
            }
            else {
                // 右ドッグイアー
                dogArea.left = bitmapWidth - dogEarWidth;
                dogArea.top = 0;
                dogArea.right = bitmapWidth;
                dogArea.bottom = dogEarHeight;
            }

            // 領域計算
            bLeft = adgAreaCalc.onResult(dogArea, bLeft);
        }

        return bLeft;
    }

    /**
     * タップ座標からドッグイヤーがあったかチェック
     *
     * @param renderer  レンダラー
     * @param side      ページサイド
     * @param modelWidth        モデルサイズ幅
     * @param modelHeight       モデルサイズ高
     * @param bitmapWidth       ビットマップサイズ幅
     * @param bitmapHeight      ビットマップサイズ高
     * @param spread    スプレッド判別
     * @param posX  x 座標
     * @param posY  y 座標
     */
    private boolean checkTapDogEar(ISv2SpreadRenderer renderer, int side, float modelWidth, float modelHeight,
                                   float bitmapWidth, float bitmapHeight,
                                   int spread, final float posX, final float posY) {

        // ドッグイヤー領域計算
        return calcDogEarArea(renderer, side, modelWidth, modelHeight, bitmapWidth, bitmapHeight, spread, new ICalcDogEarArea() {
            @Override
            public boolean onResult(ISv2Area dogArea, boolean bLeft) {
                // posX and posY must already be in bitmap pixel coordinates, the same space as
                // dogArea.
                return dogArea.contains(posX, posY);
            }
        });
    }

    /**
     * 領域マーカ描画
     */
    private void drawAreaMarker(ISv2SpreadRenderer renderer, float[] matrix, int mvptMatrix, @NonNull RectF pageArea, @NonNull ISv2Area area,
                                float texWidth, float texHeight, float[] color, int idxColor) {

        // 領域設定
        IAreaVBO areaVbo = renderer.areaVBO();
        // The area VBO is refilled even when the draw program is null, so its contents always
        // reflect the last area requested.
        areaVbo.setArea(pageArea, area, texWidth, texHeight);

        IDrawTapAreaProgram drawAreaProg = renderer.getDrawTapAreaProgram();
        if(drawAreaProg != null) {
            // The VBO is bound before the attribute pointers are set, because they refer to the
            // bound buffer. The program and VBO are released only after the draw.
            areaVbo.bind();

            drawAreaProg.useProgram();
            drawAreaProg.set_uPVMatrix(matrix, mvptMatrix);
            drawAreaProg.set_aPosition(areaVbo.stride(), 0);

            drawAreaProg.set_uColor(color, idxColor);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, areaVbo.counts());

            drawAreaProg.release();
            areaVbo.unbind();
        }

    }

    /**
     * 領域テクスチャ描画
     */
    private void drawAreaTexture(ISv2SpreadRenderer renderer, float[] matrix, int mvptMatrix, RectF pageArea, ISv2Area area, Texture texture, int texWidth, int texHeight) {
        // 領域設定
        IAreaVBO areaVbo = renderer.areaVBO();
        areaVbo.setArea(pageArea, area, texWidth, texHeight);

        final IDrawDogEarProgram drawDogProg = renderer.getDrawDogEarProgram();
        if(drawDogProg != null) {

            // Unit 1 is used here, and set_uTex(1) below must name the same unit for the sampler
            // to read this texture.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());

            areaVbo.bind();

            drawDogProg.useProgram();
            drawDogProg.set_uTex(1);
            drawDogProg.set_uPVMatrix(matrix, mvptMatrix);
            drawDogProg.set_aPosition(areaVbo.stride(), 0);
            // Within each vertex of one stride, positions start at offset 0 and texture
            // coordinates at offset 3.
            drawDogProg.set_aTexCoord(areaVbo.stride(), 3);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, areaVbo.counts());

            drawDogProg.release();
            areaVbo.unbind();
        }
    }

    /**
     * タップ範囲の描画
     */
    public void drawTapArea(final ISv2SpreadRenderer renderer, int side, float[] matrix, int mvptMatrix,
                            final RectF pageArea, final int texWidth, final int texHeight, final ISv2PageData pageData) {
        // For each tap area, drawing happens in this order: link texture, link outline when
        // kShowLink is set, blue marker when kDrawTapArea is set, then the grey fade while the
        // area is animating. Later layers draw over earlier ones.
        if(pageData != null) {
            for(ISv2Area area: pageData.getSv2TapAreas()) {

                // リンクテクスチャ描画
                Texture texture = area.getTexture();
                if (texture != null) {
                    drawAreaTexture(renderer, matrix, mvptMatrix, pageArea, area, texture, texWidth, texHeight);
                }

                // リンク情報の描画
                if (renderer.checkAppFlags(ReaderApplication.kShowLink)) {
                    IDrawUtils drawUtils = renderer.drawUtils();
                    if (drawUtils != null) {
                        drawUtils.drawLink(matrix, mvptMatrix, pageArea, area, texWidth, texHeight, renderer.getLinkColor(), 0);
                    }
                }

                // タップ領域のマーカ
                if(renderer.checkAppFlags(ReaderApplication.kDrawTapArea)) {
                    float[] color = {0f, 0f, 1f, 0.2f};
                    drawAreaMarker(renderer, matrix, mvptMatrix, pageArea, area, texWidth, texHeight, color, 0);
                }

                float existence = area.getAnimation();
                if(existence > 0) {
                    // 領域アニメーションのエフェクト
                    float alpha = (float)(Math.cos((1.0 - existence) * Math.PI / 2) * 0.8);
                    float[] color = {0.5f, 0.5f, 0.5f, alpha};
                    drawAreaMarker(renderer, matrix, mvptMatrix, pageArea, area, texWidth, texHeight, color, 0);
                }
            }

            // ドッグイアー領域計算
            calcDogEarArea(renderer, side, (pageArea.right - pageArea.left), (pageArea.top - pageArea.bottom), texWidth, texHeight, pageData.getSpread(), new ICalcDogEarArea(){
                @Override
                public boolean onResult(ISv2Area dogArea, boolean bLeft) {

                    // タップ領域のマーカ
                    if (renderer.checkAppFlags(ReaderApplication.kDrawTapArea)) {
                        float[] color = {0f, 0.2f, 1f, 0.2f};
                        drawAreaMarker(renderer, matrix, mvptMatrix, pageArea, dogArea, texWidth, texHeight, color, 0);
                    }

                    if(pageData.isBookmarked()) {
                        // The texture side follows the bLeft chosen by calcDogEarArea from spread,
                        // side and direction.
                        Texture texture = bLeft ? renderer.getLeftDogEarTexture() : renderer.getRightDogEarTexture();
                        if (texture != null) {
                            drawAreaTexture(renderer, matrix, mvptMatrix, pageArea, dogArea, texture, texWidth, texHeight);
                        }
                    }
                    // The return value is discarded by the caller, because drawTapArea ignores
                    // calcDogEarArea's result.
                    return false;
                }
            });
        }
    }

    /**
     * タップ処理
     *
     * @return タップを処理したら true
     */
    public boolean tap(ISv2SpreadRenderer renderer, int side, float[] matrix, int mvptMatrix, ISv2PageData pageData, IPageVBO vbo,
                       final float posX, final float posY, final ISv2Area.ITapCallback tapCallback) {
        // Returns true when any tap area handled the tap or the dog-ear was hit. It stays false
        // when vbo or pageData is null.
        boolean bTaped = false;
        if(vbo != null && pageData != null) {
            float modelWidth = vbo.getModelWidth();
            float modelHeight = vbo.getModelHeight();
            float bitmapWidth = vbo.getBitmapWidth();
            float bitmapHeight = vbo.getBitmapHeight();

            final float[] invModelMat = {0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f, 0.f};
            final float[] src = new float[8];

            // スクリーンからモデル空間へ戻すための逆行列
            Matrix.invertM(invModelMat, 0, matrix, mvptMatrix);

            // ビューポート -> NDC
            float ndcX = (posX / renderer.getScreenWidth()) * 2f - 1f;
            float ndcY = 1f - (posY / renderer.getScreenHeight()) * 2f;

            // 入力は後半 4 要素、結果は前半 4 要素に入る
            src[0] = 0f;
            src[1] = 0f;
            src[2] = 0f;
            src[3] = 0f;
            src[4] = ndcX;
            src[5] = ndcY;
            src[6] = 0f;
            src[7] = 1f;
            Matrix.multiplyMV(src, 0, invModelMat, 0, src, 4);

            // モデル座標 -> テクスチャ座標
            float texX = bitmapWidth / 2f + src[0] * 2 / modelWidth * bitmapWidth / 2f;
            float texY = bitmapHeight / 2f - src[1] * 2 / modelHeight * bitmapHeight / 2f;

            boolean bUpdate = false;

            // 領域チェック
            for(ISv2Area area: pageData.getSv2TapAreas()) {
                if(area.contains(texX, texY)) {

                    bTaped = area.onTap(texX, texY, tapCallback);
                    if(bTaped) {
                        bUpdate = true;
                        break;
                    }
                }
            }

            // The dog-ear is checked even after a tap area handled the tap, so one tap can fire
            // both the area handler and tapBookmark.
            if(checkTapDogEar(renderer, side, modelWidth, modelHeight, bitmapWidth, bitmapHeight, pageData.getSpread(), texX, texY)) {
                final ISv2PageData _data = pageData;
                tapCallback.tapBookmark(_data);
                bTaped = true;
                bUpdate = true;
            }

            // Page data is refreshed only when something handled the tap.
            if(bUpdate) {
                pageData.update(renderer);
            }
        }
        return bTaped;
    }
}
