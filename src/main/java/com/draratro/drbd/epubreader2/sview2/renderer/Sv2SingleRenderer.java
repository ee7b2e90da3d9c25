/*
 * Base single-page renderer that passes viewport, screen and content-direction queries on to the
 * root renderer. It owns its own GL resources: three page VBOs, three render targets, three
 * textures, one area VBO and ten 4x4 matrices. initGLResources creates them once;
 * releaseGLResources deletes the textures, purges the render targets and drops the references.
 * Because these methods call GLES20, they need a current GL context. Until creation, and after
 * release, the accessors return null. Gesture, draw and info methods default to false, null or
 * no-op. calcDogEarArea and checkTapDogEar hit-test the dog-ear using the page data's own bitmap
 * size.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.sview2.IDogEarVBO;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;
import com.draratro.drbd.epubreader2.sview2.area.Sv2Area;

import app.opengl.FrameBuffer;
import app.opengl.GlTexture;
import app.opengl.RenderTarget;
import app.opengl.Texture;

abstract class Sv2SingleRenderer implements ISv2SingleRenderer {
    @NonNull
    private IRootRenderer mRootRenderer;
    @NonNull
    private Context mContext;
    /**
     * Guard flag that makes creation and purge idempotent; it is true only between initGLResource
     * and purgeGLResource.
     */
    private boolean bInitGLResources;

    /**
     * Ten consecutive 4x4 matrices, with matrix i starting at offset i*16. matrix() returns this
     * array itself, so callers share and modify it.
     */
    @NonNull
    private float[] mMatrix;
    /**
     * mVbo, mFbo, mTexName and mTexture are parallel arrays indexed by page position 0 to 2.
     * mTexture[i] wraps the texture name mTexName[i].
     */
    private IPageVBO[] mVbo;
    private RenderTarget[] mFbo;
    private int[] mTexName;
    private Texture[] mTexture;
    private IAreaVBO mVboArea;

    public Sv2SingleRenderer(@NonNull Context context, @NonNull IRootRenderer rootRenderer) {
        this.mContext = context;
        this.mRootRenderer = rootRenderer;
        this.bInitGLResources = false;

        // 4x4 行列 10 個分
        mMatrix = new float[10 * 16];

        // 単位行列を設定
        initMatrix();
    }

    private void initGLResource() {
        if(!bInitGLResources) {
            // GLリソースは一度だけ
            mVbo = new IPageVBO[3];
            mFbo = new RenderTarget[3];
            mTexture = new Texture[3];

            // テクスチャ用
            mTexName = new int[3];
            // Generates three texture names in one call. Each name is wrapped at the same index in
            // the loop below.
            GLES20.glGenTextures(mTexName.length, mTexName, 0);

            for (int i = 0; i < mVbo.length; i++) {
                mVbo[i] = new PageVBO();
                mFbo[i] = FrameBuffer.create();
                mTexture[i] = GlTexture.createEmpty(mTexName[i]);
            }

            // 単位行列を設定
            initMatrix();

            mVboArea = new com.draratro.drbd.epubreader2.sview2.renderer.AreaVBO();

            bInitGLResources = true;
        }
    }

    /**
     * 単位行列を設定
     */
    private void initMatrix() {
        for(int i = 0; i < 10; i++) {
            Matrix.setIdentityM(mMatrix, i * 16);
        }
    }

    private void purgeGLResource() {
        if(bInitGLResources) {
            // The flag is cleared first, so a second release call does nothing.
            bInitGLResources = false;

            // The texture names are deleted before mTexName is set to null below.
            GLES20.glDeleteTextures(mTexName.length, mTexName, 0);

            mVbo = null;
            for (RenderTarget fb: mFbo) {
                fb.purge();
            }
            mFbo = null;
            mTexName = null;
            mTexture = null;
            mVboArea = null;

            // Matrices return to identity, so a later initGLResources starts from the same state
            // as a new renderer.
            initMatrix();
        }
    }

    @Override
    public void initGLResources() {
        initGLResource();
    }

    @NonNull
    @Override
    public IRootRenderer rootRenderer() {
        return mRootRenderer;
    }

    @Override
    public void setUpdateDataFlag() {

    }

    @Override
    public float getViewportWidth() {
        return mRootRenderer.getViewportWidth();
    }

    @Override
    public float getViewportHeight() {
        return mRootRenderer.getViewportHeight();
    }

    @Override
    public float getScreenWidth() {
        return mRootRenderer.getScreenWidth();
    }

    @Override
    public float getScreenHeight() {
        return mRootRenderer.getScreenHeight();
    }

    @Override
    public int getContentDirection() {
        return mRootRenderer.getContentDirection();
    }

    @NonNull
    @Override
    public Context getContext() {
        return mContext;
    }

    @NonNull
    @Override
    public float[] matrix() {
        return mMatrix;
    }

    @Override
    public IPageVBO pageVbo(int position) {
        // position is not range-checked: once resources exist, values outside 0 to 2 throw
        // ArrayIndexOutOfBoundsException.
        return (mVbo != null) ? mVbo[position] : null;
    }

    @Override
    public RenderTarget pageFbo(int position) {
        return (mFbo != null) ? mFbo[position] : null;
    }

    @Override
    public IAreaVBO areaVbo() {
        return mVboArea;
    }

    @Override
    public Texture texture(int position) {
        return (mTexture != null) ? mTexture[position] : null;
    }

    @Override
    public void nextPosition(int type) {
    }

    @Override
    public void releaseGLResources() {
        purgeGLResource();
    }

    @Override
    public boolean onDown(float posX, float posY) {
        return false;
    }

    @Override
    public boolean onDoubleTap(float posX, float posY) {
        return false;
    }

    @Override
    public boolean onScroll(float posX, float posY) {
        return false;
    }

    @Override
    public boolean onScrollUp(float posX, float posY) {
        return false;
    }

    @Override
    public boolean onFling(float posX, float posY, float velX, float velY) {
        return false;
    }

    @Override
    public boolean onScaleBegin(float posX, float posY, float factor) {
        return false;
    }

    @Override
    public boolean onScale(float posX, float posY, float factor) {
        return false;
    }

    @Override
    public boolean onScaleEnd(float posX, float posY, float factor) {
        return false;
    }

    @Override
    public boolean onTap(float posX, float posY, ISv2Area.ITapCallback tapCallback) {
        return false;
    }

    @Override
    public void draw() {

    }

    @Override
    public void resetZoomAndScroll() {

    }

    @Override
    public IEpubPageInfo makeEpubPageInfo(ISv2PageData pageData) {
        return null;
    }

    public interface ICalcDogEarArea {
        boolean onResult(ISv2Area dogArea, boolean bLeft);
    }

    /**
     * Returns false when pageData, its bitmap or the root renderer's dog-ear VBO is null;
     * otherwise it returns the callback's answer. The rectangle is in the bitmap's pixel space,
     * scaled by the page's model size.
     */
    public boolean calcDogEarArea(ISv2PageData pageData, ICalcDogEarArea adgAreaCalc, boolean bSetLeftRight) {
        boolean bLeft = false;
        if(pageData != null) {
            Bitmap bitmap = pageData.getBitmap();
            if (bitmap != null) {
                float modelWidth = pageData.getWidth();
                float modelHeight = pageData.getHeight();
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();

                int spread = pageData.getSpread();

                final IDogEarVBO dogEarVBO = mRootRenderer.getDogEarVBO();
                if (dogEarVBO != null) {
                    // For example, bitmapWidth 1000, modelWidth 2 and VBO width 0.2 give a
                    // 100-pixel dog-ear.
                    float dogEarWidth = bitmapWidth / modelWidth * dogEarVBO.width();
                    float dogEarHeight = bitmapHeight / modelHeight * dogEarVBO.height();
                    Sv2Area dogArea = new Sv2Area();

                    // bSetLeftRight 指定時は 1, 2 を 4 として扱う
                    if (bSetLeftRight) {
                        switch (spread) {
                            case 1:
                            case 2:
                                // For example, spread 1 with bSetLeftRight true and content
                                // direction 0 becomes 4, falls to the default case and picks the
                                // right side.
                                spread = 4;
                                break;
                            default:
                                break;
                        }
                    }

                    // There is no side parameter here, so every spread except 1 and 2 follows the
                    // content direction.
                    switch (spread) {
                        case 1:
                            bLeft = true;
                            break;

                        case 2:
                            bLeft = false;
                            break;

                        default:
                            bLeft = mRootRenderer.getContentDirection() != 0;
                            break;
                    }

                    if (bLeft) {
                        // 左ドッグイヤー
                        dogArea.left = 0;
                        dogArea.top = 0;
                        dogArea.right = dogEarWidth;
                        dogArea.bottom = dogEarHeight;
                    } else {
                        // 右ドッグイアー
                        dogArea.left = bitmapWidth - dogEarWidth;
                        dogArea.top = 0;
                        dogArea.right = bitmapWidth;
                        dogArea.bottom = dogEarHeight;
                    }

                    // 領域計算
                    bLeft = adgAreaCalc.onResult(dogArea, bLeft);
                }
            }
        }

        return bLeft;
    }

    /**
     * タップ座標からドッグイヤーがあったかチェック
     *
     * @param posX  x 座標
     * @param posY  y 座標
     */
    public boolean checkTapDogEar(final ISv2PageData pageData, final float posX, final float posY, boolean bSetLeftRight) {

        // ドッグイヤー領域計算
        return calcDogEarArea(pageData, new ICalcDogEarArea() {
            @Override
            public boolean onResult(ISv2Area dogArea, boolean bLeft) {
                // True when the point lies inside the dog-ear rectangle; posX and posY must be in
                // bitmap pixel coordinates.
                return dogArea.contains(posX, posY);
            }
        }, bSetLeftRight);
    }
}
