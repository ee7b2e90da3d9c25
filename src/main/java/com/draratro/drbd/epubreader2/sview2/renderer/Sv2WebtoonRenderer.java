/*
 * Draws a vertical strip of page images with OpenGL ES 2.0, keeping a five-slot window of pages
 * (two before, the current one, two after) stacked above and below the current page's center.
 * Gesture callbacks mostly queue Runnables on the root renderer, and those Runnables change the
 * shared position fields, the zoom matrix inside mMatrix and the single position interpolator.
 * Each draw() call advances the interpolator, corrects the horizontal position, refreshes the
 * slots, draws every valid slot with its own matrix and then starts any waiting fling; onTap later
 * inverts those same per-slot matrices for hit testing. When the vertical position leaves the
 * current page's band, shiftPageData rotates the slot array by one and rebases the position onto
 * the new current page. The position is then reported to the Sv2WebtoonUniqueDataBridge singleton,
 * whose answers set the out-of-range state that stops scrolling at the ends of the content.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.ReaderApplication;
import com.draratro.drbd.epubreader2.sview2.BitmapPool;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;
import com.draratro.drbd.epubreader2.sview2.MatrixHelper;
import com.draratro.drbd.epubreader2.sview2.Sv2WebtoonUniqueDataBridge;
import com.draratro.drbd.epubreader2.sview2.area.ISv2Area;

import app.opengl.GlTexture;
import app.opengl.Texture;

import app.media.EpubCfi;

import java.util.LinkedList;

/**
 * OMFVertical描画クラス
 */
public class Sv2WebtoonRenderer implements ISv2OmfVerticalRenderer {

/**
 * フレーム中心位置など
 */

    private float mCurrent_position_x;
    /**
     * Vertical offset of the current page's center in model units. drawImpl translates the current
     * page by this value and its neighbours by this value plus or minus their center distances.
     * checkIfNeedShift and shiftPageData compare it against half the current page's model height
     * plus gap() to decide when to move to the next or previous page.
     */
    private float mCurrent_position_y;
    /**
     * Base position for a drag. mSetBaseRunnable captures it on finger down, ScrollRunnable adds
     * the gesture distance to it, and shiftPageData overwrites base_y with the rebased position so
     * that a drag continues smoothly across a page change.
     */
    private float mCurrent_base_x;
    private float mCurrent_base_y;

    /**
     * Upper limit for the combined zoom, which ScaleRunnable computes as the drawing matrix's x
     * scale times the scaling matrix's x scale.
     */
    private static final float maxScale = 4.0f;
    // これ以上拡大されなければズーム・スクロール無効化
    private static final float kZoomScrollThreshold = 1.0f;

    // どれだけパディング（スペース）を追加するかの値。0 なら追加しない
    private static final float kMargin = 0;

    // updatePageData の更新方向
    final int UPDATE_ALL = 0;
    /**
     * These values are also the return values of checkIfNeedShift and shiftPageData, where 0 means
     * no shift. They are passed as the mode of updatePageData, where UPDATE_ALL (0) rebuilds all
     * five slots and the other two rotate the slots by one.
     */
    final int UPDATE_FORWARD = 1;
    final int UPDATE_BACKWORD = 2;

    // mPageDataSet のインデックス
    private final int PAGE_PREV2 = 0;
    /**
     * Slot indices into mPageDataSet, in the top-to-bottom order drawImpl uses: PREV2 and PREV1
     * are placed above PAGE_CUR, and NEXT1 and NEXT2 below it.
     */
    private final int PAGE_PREV1 = 1;
    private final int PAGE_CUR = 2;
    private final int PAGE_NEXT1 = 3;
    private final int PAGE_NEXT2 = 4;
    /**
     * Slot count. init creates this many PageDataSet objects, and updatePageData only reorders
     * those objects afterwards, so every slot is non-null once construction finishes.
     */
    private final int MAX_PAGE_NUM = 5;

    /**
     * private変数　描画関係
     */

    private float mScreenWidth = 0.0f;
    /**
     * Screen sizes are cached on first read by getScreenWidth and getScreenHeight. A value of 0
     * means "not read yet", so if the root renderer itself reports 0 it is asked again on every
     * call.
     */
    private float mScreenHeight = 0.0f;

    /**
     * ページ１枚分の描画データ
     */
    public class PageDataSet {
        /**
         * Page data shown in this slot. It is null when the slot is empty, for example beyond the
         * first or last page, or right after updatePageData resets all slots.
         */
        ISv2PageData mPageData = null;
        /**
         * Number of vertical strips the bitmap was split into, which is also the length that
         * drawTexture loops over. purgeTextures sets it to 0.
         */
        int mTextureCount = 0;
        Texture[] mTextures = null;
        /**
         * GL texture names, one per strip, generated in setupTexture and bound by drawTexture.
         */
        int[] mTextureIds = null;
        /**
         * VBO covering the whole page. Its model height is what drawImpl, the shift logic and the
         * position-to-percent conversion use to space pages and measure progress.
         */
        IPageVBO mWholeVbo = null;
        IPageVBO[] mVbos = null;
        RectF mWholeRect = new RectF();
        /**
         * Per-strip rectangles, stacked downward from mWholeRect.top by setupVBO; with a single
         * strip the first entry is mWholeRect itself.
         */
        RectF[] mTextureRects = null;
        Size mWholeSize = null;
        Size[] mSizes = null;
        /**
         * Set only after a bitmap has been uploaded. drawImpl skips slots where it is false, and
         * lazyLoadingBitmap retries exactly those slots.
         */
        Boolean mValid = false;

        /**
         * Deletes the names in mTextureIds through GLES20 and sets the count to 0. When the count
         * is already 0 the loop body never runs and nothing is deleted.
         */
        public void purgeTextures() {
            for (int i = 0; i < mTextureCount; i++) {
                GLES20.glDeleteTextures(mTextureIds.length, mTextureIds, 0);
            }
            mTextureCount = 0;
        }

        // 最大テクスチャサイズを超える画像は縦に分割してテクスチャ化する
        public void setupTexture(@NonNull Bitmap bitmap, int filter) {
            // The old strips go first, because a slot object is reused for a different page after
            // every rotation in updatePageData.
            purgeTextures();

            int picHeight = bitmap.getHeight();
            int picWidth = bitmap.getWidth();

            int maxTextureLength = BitmapPool.getInstance().getMaxTextureSize();
            // Ceiling division of the height by the maximum texture size. Example: with a maximum
            // of 4096, a 10000 px image gives 2 plus 1 for the 1808 px remainder, so 3 strips; an
            // image exactly 8192 px high gives 2 strips.
            int div = picHeight / maxTextureLength + (picHeight % maxTextureLength == 0 ? 0: 1);
            mTextureCount = div;
            mTextureIds = new int[div];
            mTextures = new GlTexture[div];
            mTextureRects = new RectF[div];
            mWholeSize = new Size((float)picWidth, (float)picHeight);
            mSizes = new Size[mTextureCount];

            // All names are generated in one call, then each is wrapped in an empty GlTexture so
            // that setBitmap can upload into it.
            GLES20.glGenTextures(mTextureCount, mTextureIds, 0);
            for (int j = 0; j < mTextureCount; ++j){
                mTextures[j] = GlTexture.createEmpty(mTextureIds[j]);
            }

            // Split images copy each horizontal band into a temporary bitmap before uploading it.
            // A single-strip image uploads the source bitmap directly.
            if (mTextureCount != 1) {
                Bitmap tmpBmp = null;
                int offsetY = 0;
                for (int j = 0; j < mTextureCount; ++j){
                    int height;
                    // Every strip except the last is exactly maxTextureLength tall, and the last
                    // one takes the remainder; in the 10000 px example that is 10000 - 2 * 4096 =
                    // 1808 px.
                    if (j != mTextureCount - 1) {
                        height = maxTextureLength;
                    } else {
                        height = picHeight - offsetY;
                    }

                    tmpBmp = Bitmap.createBitmap(bitmap, 0, offsetY, picWidth, height);
                    mTextures[j].setBitmap(tmpBmp, filter, filter);

                    // The temporary band is recycled right after the upload. The caller's source
                    // bitmap is never recycled here.
                    tmpBmp.recycle();

                    offsetY += height;
                    mSizes[j] = new Size((float)picWidth, (float)height);
                }
            } else {
                mTextures[0].setBitmap(bitmap, filter, filter);
                mSizes[0] = new Size((float)picWidth, (float)picHeight);
            }

            // Vertex buffers are built from mWholeSize and mSizes, so this call has to come after
            // the upload loop has filled them.
            setupVBO();
        }

        /**
         * Builds the whole-page VBO and, for a split image, one VBO per strip placed edge to edge,
         * so that the strips drawn with one shared translation line up as a single page. With one
         * strip, the strip arrays reuse the whole-page rect and VBO.
         */
        public void setupVBO() {
            calcPageRect(mWholeRect, mWholeSize.width(), mWholeSize.height());
            mWholeVbo = new PageVBO();
            mWholeVbo.setPageRect(mWholeRect, mWholeSize.width(), mWholeSize.height());

            mVbos = new PageVBO[mTextureCount];
            if (mTextureCount == 1) {
                mTextureRects[0] = mWholeRect;
                mVbos[0] = mWholeVbo;
            } else {
                // Each strip's top is the previous strip's bottom. The running position starts at
                // the whole page's top and moves down by each strip VBO's model height.
                float topPos = mWholeRect.top;
                for (int j = 0; j < mTextureCount; ++j) {
                    mTextureRects[j] = new RectF();
                    calcPageRect(mTextureRects[j], mSizes[j].width(), mSizes[j].height());
                    // calcPageRect sets top above bottom, so RectF.height() (bottom minus top)
                    // comes out negative. The absolute value is the strip's extent, which is then
                    // moved down to topPos.
                    float height = Math.abs(mTextureRects[j].height());
                    mTextureRects[j].top = topPos;
                    mTextureRects[j].bottom = topPos - height;

                    mVbos[j] = new PageVBO();
                    mVbos[j].setPageRect(mTextureRects[j], mSizes[j].width(), mSizes[j].height());

                    topPos -= mVbos[j].getModelHeight();
                }
            }
        }
    }

    /**
     * 幅・高さ
     */
    public class Size {
        float mWidth;
        float mHeight;

        public Size(float width, float height) {
            mWidth = width;
            mHeight = height;
        }

        public float height() {
            return mHeight;
        }

        public float width() {
            return mWidth;
        }
    }

    /**
     * UI変換マトリックス系
     */

    /**
     * マトリクス表サイズ
     */
    private static final int kMatrixCounts = 11;

    // x,y,z軸をまとめて処理するために4(x,y,z,1)でデータ1個
    // 並列にパースのワークを置く
    private static final int kDrawingWork = 16;
    /**
     * mMatrix is one float array holding 4x4 matrices of 16 floats at these offsets: 0 drawing, 16
     * work, 32 scaling, 48 scaling work, 64 inverse, 80 to 144 one per slot, 160 boundary work.
     * That makes 11 blocks in all.
     */
    private static final int kScalingWork = 48;
    private static final int kBoundaryWork = 160;

    // 係数群
    private static final int kScalingMatrix = 32;
    /**
     * Element 0 of the scaling block is read as the current zoom factor by getScaleFactor,
     * onScroll, onFling and DoubleTapRunnable.
     */
    private static final int kDrawingMatrix = 0;
    private static final int kDrawingInvert = 64;

    // オフセット計算済み用
    private static final int kPrev2Matrix = 80;
    /**
     * Per-slot final matrices, rewritten by drawTexture on every frame. hitTest inverts the same
     * slot's block, so taps are mapped through the transform that was last drawn.
     */
    private static final int kPrev1Matrix = 96;
    private static final int kCurMatrix = 112;
    private static final int kNext1Matrix = 128;
    private static final int kNext2Matrix = 144;

    /**
     * Allocated once; init sets every 16-float block to the identity matrix.
     */
    private final float[] mMatrix = new float[kMatrixCounts * 16];

    /**
     * Page
     */
    private PageDataSet mPageDataSet[] = null;

    @NonNull
    private final IRootRenderer mRootRenderer;

    @NonNull
    private final Context mContext;
    @NonNull
    private final IViewportBoundary mViewportBoundary;

    /**
     * The one animator shared by flings, zoom pans and the restart after a shift. draw polls it on
     * each frame, and its isCompleted state decides whether drags, flings and queued requests are
     * accepted.
     */
    @NonNull
    private final IPositionInterpolator mPositionInterpolator;
    /**
     * A single reused VBO for tap-area overlays; drawAreaTexture rewrites it with setArea before
     * each overlay is drawn.
     */
    @NonNull
    private final IAreaVBO mVboArea;
    /**
     * ScrollAbsRunnable subtracts mStartTick from this value to find how much of the animation has
     * already played when it restarts the animation after a shift.
     */
    private long mLastFrameTick;        // 最新フレームの時刻
    private long mStartTick;            // スクロール開始時刻

    /**
     * Fling requests wait here until the interpolator is idle. Adding and polling both synchronize
     * on the list itself, because scrollUp and scrollDown add to it from the gesture callbacks.
     */
    private final LinkedList<Runnable> mScrollRequestQueue; // スクロールリクエストリスト

    // アウト・オブ・レンジ判定管理用フラグ（ページトップ・ページエンドとの判定箇所）
    private final int OUT_OF_RANGE_NONE = 0;
    /**
     * mOutOfRange is set by updateAbsolutePositionY and alignWithTheEdge. While it is FORWARD, a
     * move with a non-positive delta is refused; while it is BACKWARD, a move with a non-negative
     * delta is refused. In those cases the gesture handlers report 2 or 3 through
     * onPageTurnCompleted instead of moving.
     */
    private final int OUT_OF_RANGE_FORWARD = 1;
    private final int OUT_OF_RANGE_BACKWARD = 2;

    /**
     * Holds the current out-of-range state, using one of the constants above.
     */
    private int mOutOfRange;
    /**
     * Lets the edge callback fire only once. onDown sets it when the bridge reports the content
     * top or end, nextPosition sets it unconditionally, and it is cleared after
     * onPageTurnCompleted(2 or 3).
     */
    private boolean mCallbackAllowed;

    private long lastDrawTick = 0;
    private float lastPosition = 0;

    /**
     * private変数 Vertical特有
     */

    /**
     * マルチタップ/ズーム対策
     */
    private boolean mPinchFlag;

    /**
     * updatePageData does nothing unless this flag is set or the current slot is empty.
     * setUpdateDataFlag and cleanUpPageData set it, and updatePageData clears it after any update.
     */
    private boolean bUpdateDataFlag = false;

    // 上と下のページとの間の間隔
    private float gap() {
        // Spacing added between adjacent pages in drawImpl and in every shift threshold. With
        // kMargin at 0 the pages touch.
        return kMargin;
    }

    /**
     * Bridge absolute position at finger down. scrollTo subtracts it from the current position to
     * find how far the drag had already moved before the fling.
     */
    private float mOnDownPosition;
    private boolean bOnDownOccurred;
    /**
     * Both flags must be true for scrollTo to count the distance already dragged; scrollTo clears
     * both.
     */
    private boolean bOnFlingOccured;

    /**
     * Drag distance already absorbed by a page shift during the current gesture. ScrollRunnable
     * subtracts it because base_y was rebased at that moment; onDown resets it to 0.
     */
    private float mMovedLengthY;

    // 倍率が変化した時にやり直し
    private boolean bResetZoomAndScroll = false;

    // スクロール関連の設定値
    private float mVelocityAdjust = 0.5f;
    /**
     * These are defaults only; init replaces all six tuning values with the ones reported by the
     * root renderer.
     */
    private long mDurationPerPage = 500,
            mMinDuration = 500,
            mMaxDuration = 1000;
    private float mMaxScrollDistance = 2.5f,
            mDistanceForVolumeKey = 0.67f;

    // スクロール実行中？
    private boolean mScrollingInProgress;

    /**
     * コンストラクタ
     */
    private Sv2WebtoonRenderer(@NonNull Context context, @NonNull IRootRenderer renderer) {
        mViewportBoundary = new ViewportBoundaryOmfVertical();

        mScrollRequestQueue = new LinkedList<>();

        // リクエストがあれば次のをキューに登録してキューを回す
        mScrollRequest = new Runnable() {
            @Override
            public void run() {
                // Runs one queued request, and only while the interpolator is idle, so flings
                // never overlap. checkScrollRequestQueue posts this Runnable again on each frame
                // until the queue is empty.
                if (!mScrollRequestQueue.isEmpty() && getInterpolator().isCompleted()) {
                    final Runnable nextRequest;
                    synchronized (mScrollRequestQueue) {
                        nextRequest = mScrollRequestQueue.poll();
                    }
                    if (nextRequest != null) {
                        nextRequest.run();
                    }
                }
            }
        };

        // onScaleEnd用
        mScaleEndRunnable = new Runnable() {
            @Override
            public void run() {
                mRootRenderer.requestRender();
            }
        };

        // 引数適用
        mContext = context;
        mRootRenderer = renderer;

        // アニメーション用補完
        // とりあえずAcc&Decで固定
        mPositionInterpolator = AccDecPositionInterpolator.newInstance(context);

        mVboArea = new AreaVBO();

        // init reads its timing values from mRootRenderer, so it must run after that field has
        // been assigned above.
        init();
    }

    /**
     * public functions
     */

    public static Sv2WebtoonRenderer newInstance(final Context context, final IRootRenderer renderer) {
        return new Sv2WebtoonRenderer(context, renderer);
    }

    @Override
    public void initGLResources() {
    }

    @Override
    public int getPageTransitionDirection() {
        return 0;
    }

    @Override
    public void releaseGLResources() {
        // Releases the GL textures of all five slots.
        purgeTextures();
    }

    @Override
    public float getScaleFactor() {
        // The translate-scale-translate sequences in ScaleRunnable and DoubleTapRunnable set the
        // same factor on x and y, so the x scale stands for the zoom.
        return mMatrix[kScalingMatrix];
    }

    @Override
    public int getContentDirection() {
        return mRootRenderer.getContentDirection();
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
    public void setUpdateDataFlag() {
        // Forces the next updatePageData call to run, even when the current slot already holds a
        // page.
        bUpdateDataFlag = true;
    }

    @Override
    public IEpubPageInfo makeEpubPageInfo(ISv2PageData pageData) {
        return new EpubPageInfoForWebtoon(pageData);
    }

    @Override
    public boolean isShownPage(ISv2PageData pageData) {
        // Matches by reference against all five slots, including slots whose bitmap is not loaded
        // yet or whose page the bridge would not display.
        if (mPageDataSet[PAGE_CUR] != null && mPageDataSet[PAGE_CUR].mPageData == pageData) {
            return true;
        }
        if (mPageDataSet[PAGE_PREV1] != null && mPageDataSet[PAGE_PREV1].mPageData == pageData) {
            return true;
        }
        if (mPageDataSet[PAGE_NEXT1] != null && mPageDataSet[PAGE_NEXT1].mPageData == pageData) {
            return true;
        }
        if (mPageDataSet[PAGE_PREV2] != null && mPageDataSet[PAGE_PREV2].mPageData == pageData) {
            return true;
        }
        if (mPageDataSet[PAGE_NEXT2] != null && mPageDataSet[PAGE_NEXT2].mPageData == pageData) {
            return true;
        }
        return false;
    }

    @Override
    public float getScreenWidth() {
        // 初回取得時にキャッシュする
        if (mScreenWidth == 0.0f) {
            mScreenWidth = mRootRenderer.getScreenWidth();
        }
        return mScreenWidth;
    }

    @Override
    public float getScreenHeight() {
        // 初回取得時にキャッシュする
        if (mScreenHeight == 0.0f) {
            mScreenHeight = mRootRenderer.getScreenHeight();
        }
        return mScreenHeight;
    }

    /**
     * ２点間を滑らかに補完する
     */
    public class ScrollAbsRunnable implements Runnable {
        /**
         * One interpolated target position, produced by the interpolator during draw and applied
         * later from the renderer's event queue.
         */
        private final float mX;
        private final float mY;

        public ScrollAbsRunnable(final float x, final float y) {
            mX = x;
            mY = y;
        }

        @Override
        public void run() {
            // The step is skipped when it would push further past a content end that has already
            // been reached. Only in that case is the edge callback considered.
            if (!(mOutOfRange == OUT_OF_RANGE_FORWARD && (mCurrent_position_y - mY) <= 0) && !(mOutOfRange == OUT_OF_RANGE_BACKWARD && (mCurrent_position_y - mY) >= 0)) {
                // どれくらい移動量が変わるか
                final float dy = mY - mCurrent_position_y;

                // 移動量変更
                mCurrent_position_x = mX;
                mCurrent_position_y = mY;

                IPositionInterpolator interpolator = getInterpolator();

                // 次のページ移行の必要性チェック
                final int pageDataSetNeedUpdate = checkIfNeedShift();
                if (pageDataSetNeedUpdate != 0) {
                    drawImpl();
                }

                // シフトの必要性チェック
                // シフトするときの処理
                final int pageDataSetShift = shiftPageData(dy, false);

                // A shift rebases mCurrent_position_y onto the new page, so the running animation
                // is restarted from there with the distance it had left. Example: total distance
                // 3.0 with 1.2 already covered leaves 1.8, added or subtracted depending on
                // isUpward. The remaining time is raised to at least 300 ms.
                if (pageDataSetShift != 0) {
                    float remainingDistance = interpolator.getDistanceY() - Math.abs(mY - interpolator.getStartY());
                    float targetPosition = mCurrent_position_y;
                    if (interpolator.isUpward()) {
                        targetPosition += remainingDistance;
                    } else {
                        targetPosition -= remainingDistance;
                    }
                    float[] initPos = new float[]{mCurrent_position_x, mCurrent_position_y};
                    float[] endPos = new float[]{mCurrent_position_x, targetPosition};

                    long remainingTime = interpolator.getDuration() - (mLastFrameTick - mStartTick);
                    if (remainingTime < 300) {
                        remainingTime = 300;
                    }
                    // The restarted animation counts from now, so the elapsed time that draw
                    // passes to the interpolator is measured from the shift.
                    mStartTick = mRootRenderer.getCurrentTick();
                    interpolator.setInitialPosition(
                            initPos,
                            endPos,
                            remainingTime,
                            Sv2WebtoonUniqueDataBridge.getInstance().getAbsolutePosition(false));
                }
                // Out of range: updateAbsolutePositionY has already snapped the position to an
                // edge, so the animation is stopped and any slots skipped during the animation get
                // their bitmaps loaded.
                if (!updateAbsolutePositionY()) {
                    // 範囲外
                    interpolator.cancel();
                    lazyLoadingBitmap();
                }

                // 再描画指示
                mRootRenderer.requestRender();
            } else {
                // 範囲外になったら処理を止める。範囲外だった場合は通知
                if (mCallbackAllowed) {
                    // コールバック
                    mRootRenderer.onPageTurnCompleted(mOutOfRange == OUT_OF_RANGE_FORWARD ? 2 : 3);
                    // Cleared so the edge callback fires at most once, until onDown or
                    // nextPosition allows it again.
                    mCallbackAllowed = false;
                }
            }
        }
    }

    /**
     * initialize
     */
    private void init() {
        // Zero positions place the current page's center at the view center. bResetZoomAndScroll,
        // set below, makes the first ready draw move to the page top instead.
        mCurrent_base_x = 0.0f;
        mCurrent_position_x = 0.0f;
        mCurrent_base_y = 0.0f;
        mCurrent_position_y = 0.0f;

        bResetZoomAndScroll = true;

        // ワークの初期化
        for (int i = 0; i < kMatrixCounts; i++) {
            // kDrawingWork (16) serves here as the matrix size, so the offsets step through all 11
            // blocks.
            Matrix.setIdentityM(mMatrix, i * kDrawingWork);
        }

        // PageDataSet の初期化を行う
        if ( mPageDataSet == null ) {
            // 配列の生成
            mPageDataSet = new PageDataSet[MAX_PAGE_NUM];
            // 各インデックスに空のデータを入れる
            for ( int i = 0; i < MAX_PAGE_NUM; i++ ) {
                // Slots are created only here and only reordered later, which is why the rest of
                // the code indexes mPageDataSet without null checks.
                mPageDataSet[i] = new PageDataSet();
            }
        }

        // 各種時間設定を取得する
        mVelocityAdjust = mRootRenderer.getVelocityAdjust();
        mDurationPerPage = mRootRenderer.getDurationPerPage();
        mMinDuration = mRootRenderer.getMinDuration();
        mMaxDuration = mRootRenderer.getMaxDuration();
        mMaxScrollDistance = mRootRenderer.getMaxScrollDistance();
        mDistanceForVolumeKey = mRootRenderer.getDistanceForVolumeKey();
    }

    private void calcPageRect(RectF target, Bitmap bitmap) {
        calcPageRect(target, bitmap.getWidth(), bitmap.getHeight());
    }

    // 画像に等倍で合わせるので向き無視
    private void calcPageRect(RectF target, float width, float height) {
        // Fits the image to the screen width: base = screenWidth / width, so the rect is ±1 wide
        // and ±height*base/screenHeight tall, centered on 0 in normalized units. Example: a
        // 720x2160 image on a 1080x1920 screen gives base 1.5 and top 2160 * 1.5 / 1920 = 1.6875.
        float base = mRootRenderer.getScreenWidth() / width;
        target.left = (float) (width * base / getScreenWidth() * 2.0f / 2.0f) * -1.0f;
        target.right = (float) (width * base / getScreenWidth() * 2.0f / 2.0f);
        target.top = (float) (height * base / getScreenHeight() * 2.0f / 2.0f);
        target.bottom = (float) (height * base / getScreenHeight() * 2.0f / 2.0f) * -1.0f;
    }

    /**
     * 座標計算
     */
    private void drawImpl() {
        // 最終マトリックスの作成   PV * S
        Matrix.multiplyMM(mMatrix, kDrawingWork, mMatrix, kScalingMatrix, mMatrix, kDrawingMatrix);

        // 各ページデータの取出し
        final PageDataSet prev2PageDataSet = mPageDataSet[PAGE_PREV2];
        // kDrawingWork now holds scaling × drawing. Every drawTexture call below starts from a
        // copy of it and adds its own slot's translation.
        final PageDataSet prev1PageDataSet = mPageDataSet[PAGE_PREV1];
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        final PageDataSet next1PageDataSet = mPageDataSet[PAGE_NEXT1];
        final PageDataSet next2PageDataSet = mPageDataSet[PAGE_NEXT2];

        // 表示可否チェック
        boolean prev2Valid = false;
        boolean prev1Valid = false;
        boolean curValid = false;
        boolean next1Valid = false;
        boolean next2Valid = false;
        // A slot is drawn only when its page data reports valid, the bridge's shouldDisplay
        // accepts its page index, and, checked further below, its texture has been uploaded.
        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();

        if ( prev2PageDataSet != null && prev2PageDataSet.mPageData != null ) {
            if ( prev2PageDataSet.mPageData.isValid() ) {
                prev2Valid = bridge.shouldDisplay(prev2PageDataSet.mPageData.getPageIndex());
            }
        }
        if (prev1PageDataSet != null && prev1PageDataSet.mPageData != null ) {
            if ( prev1PageDataSet.mPageData.isValid() ) {
                prev1Valid = bridge.shouldDisplay(prev1PageDataSet.mPageData.getPageIndex());
            }
        }
        if (curPageDataSet != null && curPageDataSet.mPageData != null ) {
            if ( curPageDataSet.mPageData.isValid() ) {
                curValid = bridge.shouldDisplay(curPageDataSet.mPageData.getPageIndex());
            }
        }
        if (next1PageDataSet != null && next1PageDataSet.mPageData != null ) {
            if ( next1PageDataSet.mPageData.isValid() ) {
                next1Valid = bridge.shouldDisplay(next1PageDataSet.mPageData.getPageIndex());
            }
        }
        if (next2PageDataSet != null && next2PageDataSet.mPageData != null ) {
            if ( next2PageDataSet.mPageData.isValid() ) {
                next2Valid = bridge.shouldDisplay(next2PageDataSet.mPageData.getPageIndex());
            }
        }

        // 各ページの座標を決定するためのワーク
        float curBaseOffset = 0.0f;
        // Offsets are distances from the current page's center to each neighbour's center. If the
        // current page is not drawn, curBaseOffset stays 0 and each neighbour is placed only half
        // its own height away.
        float next1BaseOffset = 0.0f;
        float next2BaseOffset = 0.0f;

        float prev1BaseOffset = 0.0f;
        float prev2BaseOffset = 0.0f;

        // 描画
        if ( curValid && curPageDataSet.mValid) {
            // 基準ページの描画
            final RectF curRect = curPageDataSet.mWholeRect;

            // Full model height of the current page. Example: current height 3.375 and a neighbour
            // of height 2.0 put that neighbour's center (3.375 + 2.0) / 2 = 2.6875 away, plus
            // gap().
            curBaseOffset = curRect.top - curRect.bottom;

            drawTexture(curPageDataSet, kCurMatrix, curRect, mCurrent_position_y);
            drawTapArea(kCurMatrix, curRect, (float) curPageDataSet.mWholeSize.width(), (float) curPageDataSet.mWholeSize.height(), curPageDataSet.mPageData);
        }
        // 前ページが必要か
        if ( prev1Valid && prev1PageDataSet.mValid ) {
            // 基準となる距離
            prev1BaseOffset = ((curBaseOffset + prev1PageDataSet.mWholeVbo.getModelHeight()) / 2.0f) + gap();

            // 座標の修正
            drawTexture(prev1PageDataSet, kPrev1Matrix, prev1PageDataSet.mWholeRect,
                    mCurrent_position_y + prev1BaseOffset);
            // The overlays are drawn with the slot matrix that drawTexture has just filled, so tap
            // areas move together with their page.
            drawTapArea(kPrev1Matrix, prev1PageDataSet.mWholeRect, (float) prev1PageDataSet.mWholeSize.width(), (float) prev1PageDataSet.mWholeSize.height(), prev1PageDataSet.mPageData);
        }

        // 次ページが必要か
        if ( next1Valid && next1PageDataSet.mValid ) {
            // 基準となる距離
            next1BaseOffset = ((curBaseOffset + next1PageDataSet.mWholeVbo.getModelHeight()) / 2.0f) + gap();

            // 座標の修正
            drawTexture(next1PageDataSet, kNext1Matrix, next1PageDataSet.mWholeRect,
                    mCurrent_position_y - next1BaseOffset);
            drawTapArea(kNext1Matrix, next1PageDataSet.mWholeRect, (float) next1PageDataSet.mWholeSize.width(), (float) next1PageDataSet.mWholeSize.height(), next1PageDataSet.mPageData);
        }

        // ２つ前ページが必要か
        if ( prev2Valid && prev2PageDataSet.mValid ) {
            // 基準となる距離
            prev2BaseOffset = ((curBaseOffset + prev2PageDataSet.mWholeVbo.getModelHeight()) / 2.0f) +
                    gap()
                    + prev1PageDataSet.mWholeVbo.getModelHeight();

            // 座標系の修正
            drawTexture(prev2PageDataSet, kPrev2Matrix, prev2PageDataSet.mWholeRect,
                    mCurrent_position_y + prev2BaseOffset);
            // The offset for the second page beyond the current one adds the first neighbour's
            // full height to the two half heights. Example: (3.375 + 2.0) / 2 + 0 + 1.5 = 4.1875
            // when PREV1 is 1.5 tall.
            drawTapArea(kPrev2Matrix, prev2PageDataSet.mWholeRect, (float) prev2PageDataSet.mWholeSize.width(), (float) prev2PageDataSet.mWholeSize.height(), prev2PageDataSet.mPageData);
        }

        // ２つ後ページが必要か
        if ( next2Valid && next2PageDataSet.mValid ) {
            // 基準となる距離
            next2BaseOffset = ((curBaseOffset + next2PageDataSet.mWholeVbo.getModelHeight()) / 2.0f) +
                    gap()
                    + next1PageDataSet.mWholeVbo.getModelHeight();

            // 座標系の修正
            drawTexture(next2PageDataSet, kNext2Matrix, next2PageDataSet.mWholeRect,
                    mCurrent_position_y - next2BaseOffset);
            // Mirrors PREV2, but downward, adding NEXT1's full height.
            drawTapArea(kNext2Matrix, next2PageDataSet.mWholeRect, (float) next2PageDataSet.mWholeSize.width(), (float) next2PageDataSet.mWholeSize.height(), next2PageDataSet.mPageData);
        }
    }

    /**
     * タップ領域の描画
     */
    private void drawTapArea(int offset, RectF rect, float width, float height, ISv2PageData pageData) {
        // Each tap area with a texture gets an overlay. When the app flag kShowLink is set, a link
        // frame is also drawn through drawUtils, using the same slot matrix offset.
        if ( pageData == null ) {
            return;
        }
        for ( ISv2Area area : pageData.getSv2TapAreas() ) {
            final Texture texture = area.getTexture();
            if ( texture != null ) {
                drawAreaTexture(offset, rect, area, texture, width, height);
            }
            // リンク表示フラグが立っていればリンク枠を描画
            if ( mRootRenderer.checkAppFlags(ReaderApplication.kShowLink) ) {
                final IDrawUtils utils = mRootRenderer.drawUtils();
                if ( utils != null ) {
                    utils.drawLink(mMatrix, offset, rect, area, (int) width, (int) height, mRootRenderer.getLinkColor(), 0);
                }
            }
        }
    }

    private void drawAreaTexture(int offset, @NonNull RectF rect, @NonNull ISv2Area area, @NonNull Texture texture, float width, float height) {
        // The shared area VBO is rewritten for this area in the page rect's coordinates. The
        // overlay then samples from texture unit 1, and set_uTex(1) below matches that unit.
        mVboArea.setArea(rect, area, width, height);
        final IDrawDogEarProgram program = mRootRenderer.getDrawDogEarProgram();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexId());
        // ロック
        mVboArea.bind();

        // プログラムを設定
        program.useProgram();
        program.set_uTex(1);
        program.set_uPVMatrix(mMatrix, offset);
        // Vertex layout: position starts at float 0 and texture coordinates at float 3 within each
        // stride.
        program.set_aPosition(mVboArea.stride(), 0);
        program.set_aTexCoord(mVboArea.stride(), 3);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVboArea.counts());

        // プログラムを解除
        program.release();

        // アンロック
        mVboArea.unbind();
    }

    /**
     * テクスチャ関係
     */

    private void drawTexture(PageDataSet pageDataSet, int offset, RectF longRect, float position) {
        // For each strip, the slot's matrix is rebuilt from the shared work matrix plus this
        // slot's translation, and then the strip is drawn as a triangle strip with texture unit 0.
        final IDrawPageTextureProgram program = mRootRenderer.getDrawPageTextureProgram();

        if ( pageDataSet == null || pageDataSet.mPageData == null ) {
            return;
        }

        for ( int i = 0; i < pageDataSet.mTextureCount; ++i ) {
            final IPageVBO vbo = pageDataSet.mVbos[i];
            final float width = pageDataSet.mTextureRects[i].width();
            final float height = pageDataSet.mTextureRects[i].height();

            // positionの調整
            System.arraycopy(mMatrix, kDrawingWork, mMatrix, offset, kDrawingWork);
            // The translation comes after the copy, so the slot matrix is work × T(x, position).
            // All strips of one page share this translation, because the strip offsets are already
            // built into each strip's VBO.
            Matrix.translateM(mMatrix, offset, mCurrent_position_x, position, 0.0f);

            // ロック
            vbo.bind();

            // プログラムを設定
            program.useProgram();

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pageDataSet.mTextureIds[i]);
            program.set_uTex(0);

            program.set_uPVMatrix(mMatrix, offset);
            program.set_uBitmapSize((int) width, (int) height);

            // 全部の頂点を取得 pos + tex で全部取得
            program.set_aPosition(vbo.stride(), 0);
            program.set_aTexCoord(vbo.stride(), 3);

            program.set_uMarkFlag(0);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vbo.counts());

            // プログラムを解除
            program.release();

            // アンロック
            vbo.unbind();
        }
    }

    @Override
    public void draw() {
        // Per-frame order: advance or finish the animation, correct x, refresh the slots, apply a
        // pending reset, draw, then start any waiting fling.
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        // An idle interpolator, or no current page, ends a scroll started by scrollTo, and
        // completion is reported once with 1.
        if ( curPageDataSet == null || curPageDataSet.mPageData == null || getInterpolator().isCompleted()) {
            if (mScrollingInProgress) {
                mRootRenderer.onPageTurnCompleted(1);
                mScrollingInProgress = false;
            }
        } else {
            // Elapsed time is measured from mStartTick. The interpolator's callback does not move
            // the view directly; it queues a ScrollAbsRunnable, so position changes run on the
            // same queue as gestures.
            mLastFrameTick = mRootRenderer.getCurrentTick();
            boolean needCache = getInterpolator().getPosition(curPageDataSet.mPageData.getPageIndex(), mLastFrameTick - mStartTick,
                    (x, y, velocityX, velocityY, initialX, initialY) -> mRootRenderer.queueEvent(new ScrollAbsRunnable(x, y)));
            // When the interpolator asks for caching, slots still without textures are loaded
            // through the queue.
            if (needCache) {
                mRootRenderer.queueEvent(mLazyLoadingBitmapRunnable);
            }
            mRootRenderer.requestRender();
        }

        // 画面外の範囲をチェック
        checkBoundary();

        // page data切替をする
        updatePageData(0, true);
        // 存在チェックと再描画
        final PageDataSet curPageDataSet2 = mPageDataSet[PAGE_CUR];
        // Rendering continues until the current page is ready, and continuously while its page
        // data reports an animation.
        if (curPageDataSet2 != null) {
            if (curPageDataSet2.mPageData == null || !curPageDataSet2.mPageData.isValid()) {
                // ページデータが未準備のため再描画する
                mRootRenderer.requestRender();
            } else {
                if (curPageDataSet2.mPageData.hasAnimation()) {
                    mRootRenderer.requestRender();
                }
            }
        }

        // 倍率変更時、移動量リセット
        if (bResetZoomAndScroll) {
            // curPageDataSet2 is a slot object and is non-null after init, so only its VBO is
            // checked.
            final IPageVBO wholeVbo = curPageDataSet2.mWholeVbo;
            if (wholeVbo == null || wholeVbo.getModelWidth() <= 0) {
                // データがないときはrenderを走らせて次の機会に
                mRootRenderer.requestRender();
            } else {
                // 初期位置設定
                showCurrentPageTop();
                // Cleared only after showCurrentPageTop has run with a built VBO; otherwise the
                // reset is retried on the next frame.
                bResetZoomAndScroll = false;
            }
        }
        // 描画実行
        drawImpl();
        // Flings queued by scrollUp or scrollDown start from here once the interpolator is idle.
        checkScrollRequestQueue();
    }

    // 現在位置が基準ページの範囲内にあるか
    private boolean isCenterContainsPos() {
        // True while mCurrent_position_y lies within ±(half the current page height + gap), the
        // same band whose limits checkIfNeedShift and shiftPageData test. Example: a page height
        // of 3.375 gives ±1.6875.
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        if (curPageDataSet != null) {
            if (curPageDataSet.mWholeVbo != null) {
                // モデル座標系での半分の長さ
                float modelHalfWidth = curPageDataSet.mWholeVbo.getModelHeight() / 2.0f;

                if ( mCurrent_position_y > modelHalfWidth + gap() + 0.0f ) {
                    return false;
                } else if ( mCurrent_position_y < -(modelHalfWidth + gap() + 0.0f) ) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    private void resetPageData(int index) {
        if (mRootRenderer == null)
            return;

        // Makes the given index the root renderer's current page, then forces a full rebuild of
        // all five slots from it.
        mRootRenderer.setCurrentPageData(index, false);
        setUpdateDataFlag();
        updatePageData(0, true);
    }

    /**
     *　描画範囲内にあるか判定してタップを処理する
     */
    private boolean hitTest(float x, float y, ISv2Area.ITapCallback callback, final PageDataSet pageDataSet, int paramIndex) {
        // Maps a screen point through the inverse of the slot's last draw matrix into model space,
        // converts it to bitmap pixels, and offers it to the page's tap areas in order. The first
        // area that handles the tap stops the search.
        boolean result = false;
        if ( pageDataSet == null || pageDataSet.mPageData == null || pageDataSet.mWholeVbo == null ) {
            return result;
        }
        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        if (!bridge.shouldDisplay(pageDataSet.mPageData.getPageIndex())) {
            return result;
        }
        ISv2PageData pageData = pageDataSet.mPageData;
        float[] attr = new float[8];
        IPageVBO pageVbo = pageDataSet.mWholeVbo;
        // 逆行列を求める
        Matrix.invertM(mMatrix, kDrawingInvert, mMatrix, paramIndex);

        // attr[0..3] receives the result; attr[4..7] is the screen point as a homogeneous vector
        // with w = 1.
        attr[0] = 0.0f;
        attr[1] = 0.0f;
        attr[2] = 0.0f;
        attr[3] = 0.0f;
        // 生のx yをスクリーン上の座標として扱う
        attr[4] = x / mRootRenderer.getScreenWidth() * 2.0f - 1.0f;
        // Pixels to normalized device coordinates: x from 0 to the width maps to -1 to 1, and y is
        // flipped so the top edge is +1. Example: y = 480 on a 1920 px screen gives 1 - 0.5 = 0.5.
        attr[5] = 1.0f - y / mRootRenderer.getScreenHeight() * 2.0f;
        attr[6] = 0.0f;
        attr[7] = 1.0f;
        // スクリーン座標をモデル座標に変換
        Matrix.multiplyMV(attr, 0, mMatrix, kDrawingInvert, attr, 4);

        // モデル座標をビットマップ上の座標に変換
        float modelX = pageVbo.getBitmapWidth() / 2.0f + attr[0] * 2.0f / pageVbo.getModelWidth() * pageVbo.getBitmapWidth() / 2.0f;
        float modelY = pageVbo.getBitmapHeight() / 2.0f - attr[1] * 2.0f / pageVbo.getModelHeight() * pageVbo.getBitmapHeight() / 2.0f;

        if ( pageData != null ) {
            for ( ISv2Area area : pageData.getSv2TapAreas() ) {
                if ( area.contains(modelX, modelY) ) {
                    result = area.onTap(modelX, modelY, callback);
                    if (result) {
                        break;
                    }
                }
            }
            // After a handled tap, the page data is updated with this renderer.
            if ( result ) {
                pageData.update(this);
            }
        }
        return result;
    }

    /**
     * 画面外の範囲をチェックし、はみ出していれば補正する
     */
    private void checkBoundary() {
        // Builds scaling × drawing in the boundary work block, derives the visible boundary from
        // it, and lets mViewportBoundary correct the position. Only the x correction is taken from
        // the callback.
        final IPageVBO wholeVbo = mPageDataSet[PAGE_CUR].mWholeVbo;
        if ( wholeVbo == null ) {
            return;
        }
        final float positionX = mCurrent_position_x;
        final float positionY = mCurrent_position_y;
        float[] boundary = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

        Matrix.multiplyMM(mMatrix, kBoundaryWork, mMatrix, kScalingMatrix,  mMatrix, kDrawingMatrix);
        if (MatrixHelper.calcViewportBoundary(boundary, 0, mMatrix, kBoundaryWork)) {
            mViewportBoundary.boundaryCheck(
                    mRootRenderer,
                    boundary,
                    0,
                    wholeVbo.getModelWidth(),
                    wholeVbo.getModelHeight(),
                    positionX,
                    positionY,
                    (correctionX, correctionY) -> {
                        mCurrent_position_x = correctionX;
                    });
        }
    }

    @Override
    public void resetZoomAndScroll() {
        // Runs on the renderer's event queue together with the other Runnables; the next draw then
        // calls showCurrentPageTop.
        mRootRenderer.queueEvent(mResetZoomAndScroll);
    }

    /**
     * 画面倍率・位置のリセット Runnable
     */
    private final Runnable mResetZoomAndScroll = new Runnable() {
        @Override
        public void run() {
            Sv2WebtoonUniqueDataBridge.getInstance().setScaleFactor(1.0f);

            // draw checks this flag and, once the current VBO exists, resets the matrices and the
            // position.
            bResetZoomAndScroll = true;
            mRootRenderer.requestRender();
        }
    };

    /**
     * 全ページのテクスチャを消す
     */
    private void purgeTextures() {
        final PageDataSet[] pageDataSets = {mPageDataSet[PAGE_PREV2], mPageDataSet[PAGE_PREV1], mPageDataSet[PAGE_CUR],
                mPageDataSet[PAGE_NEXT1], mPageDataSet[PAGE_NEXT2]};
        for (final PageDataSet pageDataSet : pageDataSets) {
            if (pageDataSet != null) {
                pageDataSet.purgeTextures();
            }
        }
    }

    // スクロール
    // Follow screen drag motion.
    @Override
    public boolean onScroll(float distanceX, float distanceY) {
        // At a content end, a drag toward that end only fires the edge callback, at most once, and
        // is consumed without moving.
        if (!mPinchFlag && getInterpolator().isCompleted())
        {
            if ( (mOutOfRange == OUT_OF_RANGE_FORWARD && distanceY <= 0) || (mOutOfRange == OUT_OF_RANGE_BACKWARD && distanceY >= 0) ) {
                if (mCallbackAllowed) {
                    mRootRenderer.onPageTurnCompleted(mOutOfRange == OUT_OF_RANGE_FORWARD ? 2 : 3);
                    mCallbackAllowed = false;
                }
                return true;
            }
        }
        // Distances are divided by the current zoom, so at 2x a drag of 0.1 becomes 0.05. Drags
        // are ignored while pinching or animating.
        if (!mPinchFlag && getInterpolator().isCompleted()) {
            float scalingNum = mMatrix[kScalingMatrix];
            mRootRenderer.queueEvent(new Sv2WebtoonRenderer.ScrollRunnable(distanceX / scalingNum, distanceY / scalingNum));
        }
        return true;
    }

    @Override
    public boolean onScrollUp(float x, float y) {
        // On finger lift after a drag, completion is reported with 1 and a frame is requested.
        mRootRenderer.requestRender();
        mRootRenderer.onPageTurnCompleted(1);
        return true;
    }

    // タップ
    @Override
    public boolean onTap(final float x, final float y, ISv2Area.ITapCallback callback) {
        // Taps are swallowed while the interpolator reports a canceled animation.
        if ( getInterpolator().isCanceled() ) {
            return true;
        }
        boolean result = false;
        // The current slot is tried first, then the nearest neighbours, then the outer pair; the
        // first slot that handles the tap wins.
        result = hitTest(x, y, callback, mPageDataSet[PAGE_CUR], kCurMatrix);
        if ( !result ) {
            result = hitTest(x, y, callback, mPageDataSet[PAGE_PREV1], kPrev1Matrix);
        }
        if ( !result ) {
            result = hitTest(x, y, callback, mPageDataSet[PAGE_NEXT1], kNext1Matrix);
        }
        if ( !result ) {
            result = hitTest(x, y, callback, mPageDataSet[PAGE_PREV2], kPrev2Matrix);
        }
        if ( !result ) {
            result = hitTest(x, y, callback, mPageDataSet[PAGE_NEXT2], kNext2Matrix);
        }

        return result;
    }

    @Override
    public boolean onDoubleTap(final float x, final float y) {
        final float focusX = cvtFocusX(x);
        final float focusY = cvtFocusY(y);
        DoubleTapRunnable runnable = new DoubleTapRunnable(focusX, focusY);
        mRootRenderer.queueEvent(runnable);
        // The double tap is applied later on the queue, and the event is reported as not consumed.
        return false;
    }

    @Override
    public boolean onFling(float x, float y, float velocityX, float velocityY) {
        // At zoom 1, a vertical fling with |velocityY| above 0.3 (squared above 0.09) queues a
        // scroll request. Example: velocityY 0.25 gives 0.0625 and is ignored. When zoomed, a
        // fling whose vx² + (0.8·vy)² exceeds 1 starts a short pan instead.
        if (!mPinchFlag && getInterpolator().isCompleted()) {
            if (mMatrix[kScalingMatrix] == 1.0f) {
                if (velocityY * velocityY > 0.09f) {
                    if (velocityY > 0) {
                        scrollDown(velocityX, velocityY);
                    } else {
                        scrollUp(velocityX, velocityY);
                    }
                }
            } else { //拡大・ズーム時の処理
                final float r = velocityX * velocityX + velocityY * 0.8f * velocityY * 0.8f;
                if (r > 1.0f) {
                    mRootRenderer.queueEvent(new ZoomScrollerRunnable(velocityX, velocityY));
                }
            }
            // Marks the fling so that scrollTo subtracts the distance already dragged since
            // onDown.
            bOnFlingOccured = true;
        }
        return true;
    }

    private final Runnable mScrollRequest;

    /**
     *	ズーム終了時に次のフレームを要求する
     */
    private final Runnable mScaleEndRunnable;

    /**
     *	指のダウン時に現在位置を基準位置として保持する
     */
    private final Runnable mSetBaseRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrent_base_x = mCurrent_position_x;
            mCurrent_base_y = mCurrent_position_y;
            mRootRenderer.requestRender();
        }
    };

    /**
     * private functions
     */

    private float getOuterFrameHeight() {
        // Half of the viewport height hidden by zoom. Example: at scale 2 a 2.0-high viewport
        // shows 1.0, giving (2.0 - 1.0) / 2 = 0.5; at scale 1 the result is 0.
        float height = mRootRenderer.getViewportHeight();
        float newHeight = height / getScaleFactor();
        return (height - newHeight) / 2f;
    }

    // ページデータのシフトが必要かどうか
    private int checkIfNeedShift() {
        // Reports whether the position has left the current page band, and only when a page exists
        // in that direction. It changes no state.
        PageDataSet pageDataSet = mPageDataSet[PAGE_CUR];
        if (pageDataSet == null || pageDataSet.mPageData == null || pageDataSet.mWholeVbo == null) {
            return 0;
        }

        int result = 0;
        // 下のシフトチェック
        if ( mCurrent_position_y > pageDataSet.mWholeVbo.getModelHeight() / 2.0f + gap() + 0.0f &&
                pageDataSet.mPageData.getPageIndex() + 1 < Sv2WebtoonUniqueDataBridge.getInstance().getImageCount() ) {
            result |= UPDATE_FORWARD;
        } else if (mCurrent_position_y < -(pageDataSet.mWholeVbo.getModelHeight() / 2.0f + gap() + 0.0f) &&
                pageDataSet.mPageData.getPageIndex() - 1 >= 0) {
            result |= UPDATE_BACKWORD;
        }

        return result;
    }

    // 実際にシフトする
    private int shiftPageData(float dy, boolean notLoadingBitmap) {
        // Moves the window one page when the position has left the current page in the direction
        // of dy, then rebases mCurrent_position_y and mCurrent_base_y so the same content stays on
        // screen. Returns the direction, or 0 when no shift happened.
        int result = 0;
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        if ( curPageDataSet == null || curPageDataSet.mPageData == null || curPageDataSet.mWholeVbo == null ) {
            return result;
        }

        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        // A forward shift also needs a next image and requires that the bridge is not in
        // over-scroll.
        if (dy >= 0.0f &&
                mCurrent_position_y > curPageDataSet.mWholeVbo.getModelHeight() / 2.0f + gap() + 0.0f &&
                curPageDataSet.mPageData.getPageIndex() + 1 < bridge.getImageCount() &&
                !bridge.isOverScroll() ) {
            // The root renderer is told first. The PREV2 page is then cleaned up, which also sets
            // bUpdateDataFlag, so that updatePageData below actually rotates the slots.
            mRootRenderer.forceShift(1);
            cleanUpPageData(UPDATE_FORWARD);

            updatePageData(UPDATE_FORWARD, notLoadingBitmap);

            // モデルをシフトさせる
            final float currentHeight = mPageDataSet[PAGE_CUR].mWholeVbo.getModelHeight();
            // The viewport terms cancel, leaving y - (prev1Height + currentHeight) / 2, the
            // distance between the two page centers. Example: y = 1.0 with heights 2.0 and 3.0
            // gives -1.5. A PREV1 slot without a VBO counts as height 0.
            final float viewportHeight = mRootRenderer.getViewportHeight();
            final float half = viewportHeight / 2.0f;
            float prev1Height = 0f;
            PageDataSet prevPageDataSet = mPageDataSet[PAGE_PREV1];
            if (prevPageDataSet != null && prevPageDataSet.mWholeVbo != null) {
                prev1Height = prevPageDataSet.mWholeVbo.getModelHeight();
            }
            mCurrent_position_y  = mCurrent_base_y = (half - currentHeight / 2.0f) - (( (viewportHeight + prev1Height) / 2.0f ) - mCurrent_position_y);
            // Reports the rebased position to the bridge in the new page's terms; this may snap to
            // an edge and set mOutOfRange.
            updateAbsolutePositionY();
            result = UPDATE_FORWARD;
        } else if ( dy <= 0.0f && mCurrent_position_y < -(curPageDataSet.mWholeVbo.getModelHeight() / 2.0f + gap() + 0.0f)
                && curPageDataSet.mPageData.getPageIndex() > 0 ) {
            mRootRenderer.forceShift(2);
            cleanUpPageData(UPDATE_BACKWORD);
            updatePageData(UPDATE_BACKWORD, notLoadingBitmap);

            // モデルをシフトさせる
            final float currentHeight = mPageDataSet[PAGE_CUR].mWholeVbo.getModelHeight();
            // nextModelHeight is already halved and the viewport terms cancel again, giving y +
            // (currentHeight + next1Height) / 2. Example: y = -1.6 with heights 2.0 and 3.0 gives
            // 0.9.
            final float half = mRootRenderer.getViewportHeight() / 2.0f;
            float nextModelHeight = 0f;
            PageDataSet nextPageDataSet = mPageDataSet[PAGE_NEXT1];
            if (nextPageDataSet != null && nextPageDataSet.mWholeVbo != null) {
                nextModelHeight = nextPageDataSet.mWholeVbo.getModelHeight() / 2.0f;
            }
            mCurrent_position_y = mCurrent_base_y = (currentHeight / 2.0f - half) - ((-1.0f * nextModelHeight - half) - mCurrent_position_y);
            updateAbsolutePositionY();
            result = UPDATE_BACKWORD;
        }

        return result;
    }

    /**
     * Queues an upward request with orientation 0, unless the matching content end is already
     * reached, in which case it only fires the edge callback once.
     */
    private void scrollUp(float velocityX, float velocityY) {
        // アウト・オブ・レンジチェック
        if ( (mOutOfRange == OUT_OF_RANGE_BACKWARD && velocityY >= 0) || (mOutOfRange == OUT_OF_RANGE_FORWARD && velocityY <= 0) ) {
            if ( mCallbackAllowed ) {
                // 処理完了のコールバック
                mRootRenderer.onPageTurnCompleted(mOutOfRange == OUT_OF_RANGE_FORWARD ? 2 : 3);
                mCallbackAllowed  = false;
            }
            return;
        }

        // The request waits until the interpolator is idle; draw's checkScrollRequestQueue hands
        // it to mScrollRequest.
        synchronized (mScrollRequestQueue) {
            mScrollRequestQueue.addLast(new ScrollWithVelocity(0, velocityX, velocityY));
        }

        mRootRenderer.requestRender();
    }

    /**
     * Same as scrollUp, but queues orientation 1.
     */
    private void scrollDown(float velocityX, float velocityY) {
        // アウト・オブ・レンジチェック
        if ( (mOutOfRange == OUT_OF_RANGE_BACKWARD && velocityY >= 0) || (mOutOfRange == OUT_OF_RANGE_FORWARD && velocityY <= 0) ) {
            if ( mCallbackAllowed ) {
                // 処理完了のコールバック
                mRootRenderer.onPageTurnCompleted(mOutOfRange == OUT_OF_RANGE_FORWARD ? 2 : 3);
                mCallbackAllowed  = false;
            }
            return;
        }

        synchronized (mScrollRequestQueue) {
            mScrollRequestQueue.addLast(new ScrollWithVelocity(1, velocityX, velocityY));
        }

        mRootRenderer.requestRender();

    }

    /**
     * Turns a fling or key request into one interpolated move. The distance comes from the fling
     * speed or a fixed key step, is reduced by what the finger already dragged, and is capped by
     * mMaxScrollDistance and by how far the bridge says the content extends; the duration follows
     * from mDurationPerPage.
     */
    private void scrollTo(int orientation, float velocityX, float velocityY) {
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        ISv2PageData pageData = curPageDataSet.mPageData;
        if (pageData == null || mRootRenderer.getCurrentPageData() == null) {
            return;
        }
        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        velocityY *= mVelocityAdjust;

        float initPos[], endPos[];

        // 指を置いてからフリングまでに既に動いた距離
        float distanceAsPixelD = 0.0f;
        // The dragged distance is counted only when the gesture both began with onDown and ended
        // with a fling.
        if (bOnDownOccurred && bOnFlingOccured) {
            distanceAsPixelD = bridge.getAbsolutePosition(false) - mOnDownPosition;
        }
        // Converts dragged pixels to viewport units. Example: 480 px on a 1920 px screen with a
        // viewport of 2.0 gives 480 / 1920 * 2.0 / 2 = 0.25.
        float adjust = Math.abs(distanceAsPixelD) / mRootRenderer.getScreenHeight() * mRootRenderer.getViewportHeight() / 2.0f;
        float distance;
        // With no counted drag (adjust 0, as with nextPosition), the fixed mDistanceForVolumeKey
        // step is used regardless of speed.
        if (adjust != 0f) {
            distance = Math.abs(velocityY);
        } else {
            distance = mDistanceForVolumeKey;
        }
        if (distance > mMaxScrollDistance) {
            distance = mMaxScrollDistance;
        }

        // The distance is in viewport heights. If the drag already covered all of it, the full
        // distance is used instead. Example: 0.67 minus 0.25 leaves 0.42, which times a viewport
        // of 2.0 gives 0.84.
        float remaining = distance - adjust;
        distance = mRootRenderer.getViewportHeight() * (remaining > 0 ? remaining : distance);

        // The margins limit travel to what the bridge says remains below or above the current
        // page, plus the outer frame hidden by zoom.
        float outerFrameHeight = getOuterFrameHeight();
        float downMargin = Math.abs(bridge.getDescentableDistance(pageData.getPageIndex())) + outerFrameHeight;
        float upMargin = Math.abs(bridge.getAscendableDistance(pageData.getPageIndex())) + outerFrameHeight;
        float dy = mCurrent_position_y;
        if (orientation == 1) { //スクロールダウン
            if (distance > downMargin) {
                // overshoot
                distance = downMargin;
            }
            dy -= distance;
        } else { //上スクロール
            if (distance > upMargin) {
                // overshoot
                distance = upMargin;
            }
            dy += distance;
        }
        // Gesture bookkeeping is cleared so the next fling starts without a prior drag.
        mOnDownPosition = 0.0f;
        bOnDownOccurred = false;
        bOnFlingOccured = false;

        initPos = new float[]{mCurrent_position_x, mCurrent_position_y};
        endPos = new float[]{mCurrent_position_x, dy};
        // The duration scales with the distance measured in viewport heights and is clamped.
        // Example: 0.84 over a viewport of 2.0 at 500 ms per page gives 210 ms, which is raised to
        // mMinDuration.
        long duration = (long) ((Math.abs(dy - mCurrent_position_y) / mRootRenderer.getViewportHeight()) * (float) mDurationPerPage);
        if (duration < mMinDuration) {
            duration = mMinDuration;
        } else if (duration > mMaxDuration) {
            duration = mMaxDuration;
        }
        mStartTick = mRootRenderer.getCurrentTick();
        float startAbsPos = Sv2WebtoonUniqueDataBridge.getInstance().getAbsolutePosition(false);
        // The end position converts the model delta to pixels: half the delta times the screen
        // height times the bridge's image ratio. shouldLoadBitmapNow later reads this start and
        // end range from the interpolator.
        float endAbsPos = startAbsPos + (endPos[1] - mCurrent_position_y) / 2.0f * mRootRenderer.getScreenHeight() * bridge.getImageRatio(pageData.getPageIndex());
        getInterpolator().setInitialPosition(initPos, endPos, duration, startAbsPos, endAbsPos);

        mRootRenderer.requestRender();
        // Lets draw report onPageTurnCompleted(1) once the animation ends.
        mScrollingInProgress = true;
    }

    /**
     * A deferred scrollTo call held in mScrollRequestQueue; mShift is passed as the orientation, 1
     * from scrollDown and 0 from scrollUp.
     */
    public class ScrollWithVelocity implements Runnable {
        private final int mShift;
        private final float mVelocityX;
        private final float mVelocityY;

        public ScrollWithVelocity(int shift, float velocityX, float velocityY) {
            mShift = shift;
            mVelocityX = velocityX;
            mVelocityY = velocityY;
        }

        @Override
        public void run() {
            scrollTo(mShift, mVelocityX, mVelocityY);
        }
    }

    /**
     * 現在ページ内での表示位置の割合を返す
     */
    public float getAbsolutePositionInPercent() {
        // Fraction of the current page above the viewport top. At the page-top position set by
        // showCurrentPageTop, y = vh/2 - H/2, it is 0, and every further H of y adds 1. Example:
        // vh 2.0, H 4.0 and y 0 give (0 - 1 + 2 + 0) / 4 = 0.25.
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        IPageVBO whole = null;
        if (curPageDataSet != null) whole = curPageDataSet.mWholeVbo;
        // Returns 0 while the current slot has no VBO.
        if (whole == null || mRootRenderer==null) return 0;
        float fullHeight = whole.getModelHeight();
        return (( mCurrent_position_y - mRootRenderer.getViewportHeight() / 2.0f + fullHeight / 2.0f + getOuterFrameHeight() ) / fullHeight);
    }

    /**
     * 現在のページのトップ（またはジャンプ先の位置）に移動し、倍率を1にする
     */
    public void showCurrentPageTop() {
        // Resets the zoom and drawing matrices to identity and places the current page at its top,
        // or at the progress stored in a pending jump CFI. When that CFI names another page, the
        // slot window is reloaded first.
        PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        if ( curPageDataSet == null || curPageDataSet.mPageData == null || curPageDataSet.mWholeVbo == null ) {
            return;
        }

        Matrix.setIdentityM(mMatrix, kScalingMatrix);
        Matrix.setIdentityM(mMatrix, kDrawingMatrix);

        float screenHalfHeight = mRootRenderer.getViewportHeight() / 2.0f;
        float fullHeight = curPageDataSet.mWholeVbo.getModelHeight();
        float modelHalfHeight = fullHeight / 2.0f;

        float percent = 0.0f;

        String cfiString = Sv2WebtoonUniqueDataBridge.getInstance().getCfiStringForJump();
        // ジャンプ先が指定されている場合
        if (cfiString != null) {
            // A progress of 0 from the CFI falls through to the page-top branch below.
            percent = EpubCfi.getProgress(cfiString);
            int foundIndex = findPageDataIndexFromCfistep(cfiString);
            int curPageIndex = curPageDataSet.mPageData.getPageIndex();
            // A reload happens only when the CFI matches a different page reachable through the
            // prev and next links.
            boolean needReload = foundIndex >= 0 && curPageIndex != foundIndex;
            if (needReload) {
                resetPageData(foundIndex);
                // The slots were rebuilt, so the current slot and its height are read again.
                curPageDataSet = mPageDataSet[PAGE_CUR];
                fullHeight = curPageDataSet.mWholeVbo.getModelHeight();
                modelHalfHeight = fullHeight / 2.0f;
            }
        }

        mCurrent_position_x = 0.0f;
        if (percent > 0.0f) {
            // Puts the viewport top at the given fraction of the page, the inverse of
            // getAbsolutePositionInPercent at scale 1. Example: vh 2.0, H 4.0 and percent 0.25
            // give 1 + 2 - 3 = 0.
            mCurrent_position_y = screenHalfHeight + modelHalfHeight - fullHeight * ( 1.0f - percent );

            // When that position falls outside the current page band and the CFI is the current
            // page's own, one shift is done. Passing true makes updatePageData load the incoming
            // slot's bitmap whatever the animation range.
            if ( !isCenterContainsPos() ) {
                if ( EpubCfi.normalize(cfiString).equals(EpubCfi.normalize(curPageDataSet.mPageData.getCfiStep())) ) {
                    // ページをシフトさせる
                    shiftPageData(0, true);
                }
            }
        } else {
            // Page top: y = vh/2 - H/2, so the page's top edge (y + H/2) meets the viewport top.
            // Example: vh 2.0 and H 4.0 give -1.
            mCurrent_position_y = screenHalfHeight - modelHalfHeight;
        }

        updateAbsolutePositionY();
        mRootRenderer.onPageChanged();
    }

    /**
     * Searches in one direction only, chosen by comparing the normalized CFI strings
     * lexicographically: a smaller string walks prevPageData links and a larger one walks
     * nextPageData. Returns the matching page index, or -1 when no exact match exists or the
     * current slot is not ready.
     */
    private int findPageDataIndexFromCfistep(String cfiStep) {
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        if (curPageDataSet == null || curPageDataSet.mPageData == null || curPageDataSet.mWholeVbo == null) {
            return -1;
        }

        String normalizedNew = EpubCfi.normalize(cfiStep);
        String normalizedCur = EpubCfi.normalize(curPageDataSet.mPageData.getCfiStep());

        int compareResult = normalizedNew.compareTo(normalizedCur);
        if (compareResult < 0) {
            ISv2PageData prev = curPageDataSet.mPageData.prevPageData();
            while (prev != null) {
                normalizedCur = EpubCfi.normalize(prev.getCfiStep());
                if (normalizedNew.equals(normalizedCur)) {
                    return prev.getPageIndex();
                }
                prev = prev.prevPageData();
            }
        } else if (compareResult > 0) {
            ISv2PageData next = curPageDataSet.mPageData.nextPageData();
            while (next != null) {
                normalizedCur = EpubCfi.normalize(next.getCfiStep());
                if (normalizedNew.equals(normalizedCur)) {
                    return next.getPageIndex();
                }
                next = next.nextPageData();
            }
        } else {
            return curPageDataSet.mPageData.getPageIndex();
        }

        return -1;
    }

    /**
     * Applies one drag step. The position is recomputed from mCurrent_base plus the given distance
     * times the viewport size, not added to the previous position.
     */
    public class ScrollRunnable implements Runnable {
        private final float mdx;
        private final float mdy;

        public ScrollRunnable(float dx, float dy) {
            mdx = dx;
            mdy = dy;
        }

        @Override
        public void run() {
            float adjustmentX = mCurrent_base_x + (mdx * mRootRenderer.getViewportWidth());
            // mMovedLengthY removes the drag already absorbed by a shift, because base_y was
            // rebased at that point. Example: viewport 2.0, mdy 0.3 and moved 0.2 give base_y -
            // 0.2.
            float adjustmentY = mCurrent_base_y - (mdy - mMovedLengthY) * mRootRenderer.getViewportHeight();

            mCurrent_position_x = adjustmentX;
            mCurrent_position_y = adjustmentY;

            // -mdy has the same sign as the change in y just applied, so it selects the shift
            // direction.
            final int pageDataSetShift = shiftPageData(-mdy, true);
            if (pageDataSetShift != 0) {
                // Records the distance at the moment of the shift, matching the base_y that
                // shiftPageData has just rebased.
                mMovedLengthY = mdy;
            }

            updateAbsolutePositionY();

            // 再描画
            mRootRenderer.requestRender();
        }
    }

    @Override
    public boolean onDown(float x, float y) {
        mPinchFlag = false;

        // 動きの停止
        mRootRenderer.queueEvent(mSetBaseRunnable);
        // Stopping a running animation can leave slots skipped during it without bitmaps, so
        // loading them is queued.
        if ( !getInterpolator().isCompleted() ) {
            getInterpolator().cancel();
            mRootRenderer.queueEvent(mLazyLoadingBitmapRunnable);
        }

        mOnDownPosition = Sv2WebtoonUniqueDataBridge.getInstance().getAbsolutePosition(false);
        bOnDownOccurred = true;

        mMovedLengthY = 0.0f;

        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        // Edge callbacks are allowed only for gestures that start at the content top or end.
        mCallbackAllowed = (bridge.isContentTop() || bridge.isContentEnd());
        return true;
    }

    /**
     * Sends the current page index and in-page fraction to the bridge. If the bridge accepts them,
     * mOutOfRange follows its content top and end state; otherwise the position is snapped to an
     * edge. Returns whether the position was in range.
     */
    public boolean updateAbsolutePositionY() {
        PageDataSet pageDataSet = mPageDataSet[PAGE_CUR];
        ISv2PageData pageData = pageDataSet.mPageData;
        if (pageData == null) {
            return false;
        }
        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        float absolutePositionInPercent = getAbsolutePositionInPercent();
        boolean inBound = bridge.setAbsolutePositionWithIndex(pageData.getPageIndex(), absolutePositionInPercent);
        if (inBound) {
            if (bridge.isContentTop()) {
                mOutOfRange = OUT_OF_RANGE_BACKWARD;
            } else if (bridge.isContentEnd()) {
                mOutOfRange = OUT_OF_RANGE_FORWARD;
            } else {
                mOutOfRange = OUT_OF_RANGE_NONE;
            }
        } else {
            // 範囲外なので端に位置を合わせる
            alignWithTheEdge();
        }
        return inBound;
    }

    /**
     * Snaps mCurrent_position_y to the first or last reachable position and records the matching
     * out-of-range direction. With one image the sign of y picks the edge; otherwise the page
     * index does, and middle pages use the bridge's distance to the edge.
     */
    public void alignWithTheEdge() {
        final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];
        ISv2PageData pageData = curPageDataSet.mPageData;
        IPageVBO vbo = curPageDataSet.mWholeVbo;
        if (mRootRenderer == null|| pageData == null || vbo == null) {
            return;
        }
        int pageIndex = pageData.getPageIndex();
        float screenHalfHeight = mRootRenderer.getViewportHeight() / 2.0f;
        float modelHalfHeight = vbo.getModelHeight() / 2.0f;
        float outerFrameHeight = getOuterFrameHeight();
        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        int imageCount = bridge.getImageCount();
        // Over-scroll length converted from pixels to model units at 2 units per screen height. It
        // is added only when aligning to the bottom edge.
        float overScrollCorrectY = (bridge.getOverScrollLength() / bridge.getScreenHeight(pageIndex)) * 2f;
        int shiftDirection = 0;
        if (imageCount == 1) {
            if (mCurrent_position_y < 0) {
                // Top edge: the page top (y + H/2) meets the viewport top, moved in by the outer
                // frame hidden by zoom.
                mCurrent_position_y = (-1 * modelHalfHeight) + screenHalfHeight - outerFrameHeight;
                shiftDirection = UPDATE_BACKWORD;
            } else {
                // Bottom edge: the page bottom (y - H/2) meets the viewport bottom, plus the outer
                // frame and the over-scroll length.
                mCurrent_position_y = modelHalfHeight - screenHalfHeight + outerFrameHeight + overScrollCorrectY;
                shiftDirection = UPDATE_FORWARD;
            }
        } else {
            if (pageIndex == 0) {
                mCurrent_position_y = (-1 * modelHalfHeight) + screenHalfHeight - outerFrameHeight;
                shiftDirection = UPDATE_BACKWORD;
            } else if (pageIndex == imageCount - 1) {
                mCurrent_position_y = modelHalfHeight - screenHalfHeight + outerFrameHeight + overScrollCorrectY;
                shiftDirection = UPDATE_FORWARD;
            } else {
                // Middle pages in the upper half of the index range align toward the end and the
                // rest toward the start. Example: with 5 images, indices 2 and 3 go forward and
                // index 1 goes backward.
                if (pageIndex >= imageCount / 2) {
                    mCurrent_position_y = modelHalfHeight + screenHalfHeight - ( vbo.getModelHeight() - ( bridge.getDistanceToTheEdge(pageIndex, true) - mRootRenderer.getViewportHeight() ) ) + getOuterFrameHeight() + overScrollCorrectY;
                    shiftDirection = UPDATE_FORWARD;
                } else {
                    mCurrent_position_y = screenHalfHeight - modelHalfHeight - bridge.getDistanceToTheEdge(pageIndex, false) - getOuterFrameHeight();
                    shiftDirection = UPDATE_BACKWORD;
                }
            }
        }
        // Reports the snapped position again so the bridge agrees with it.
        bridge.setAbsolutePositionWithIndex(pageData.getPageIndex(), getAbsolutePositionInPercent());
        mOutOfRange = shiftDirection == UPDATE_BACKWORD ? OUT_OF_RANGE_BACKWARD : OUT_OF_RANGE_FORWARD;
    }

    @Override
    public boolean onScaleBegin(float s, float px, float py) {
        // ピンチ中フラグを立てる
        mPinchFlag = true;
        return true;
    }

    // 内部の画像の拡大縮小
    @Override
    public boolean onScale(float s, float px, float py) {
        mRootRenderer.queueEvent(new Sv2WebtoonRenderer.ScaleRunnable(s, px, py));
        return true;
    }

    @Override
    public boolean onScaleEnd(float s, float px, float py) {
        mRootRenderer.queueEvent(mScaleEndRunnable);
        return true;
    }

    /**
     * ピンチによる拡大縮小処理
     */
    public class ScaleRunnable implements Runnable
    {
        /**
         * s is this pinch step's scale factor relative to the current zoom; px and py are mapped
         * through cvtFocusX and cvtFocusY.
         */
        private final float s;
        private final float pX;
        private final float pY;

        public ScaleRunnable(float s, float px, float py)
        {
            this.s = s;
            this.pX = px;
            this.pY = py;
        }

        @Override
        public void run()
        {
            // attr[0..3] is the focus as a homogeneous point; attr[4..7] receives it in model
            // space.
            float[] attr = {cvtFocusX(pX), cvtFocusY(pY), 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
            // PV * S　で現在のステートになる
            Matrix.multiplyMM(mMatrix, kDrawingWork, mMatrix, kDrawingMatrix, mMatrix, kScalingMatrix);

            // S付きの逆行列を求める
            Matrix.invertM(mMatrix, kDrawingInvert, mMatrix, kDrawingWork);
            // フォーカス位置をモデル座標に変換する
            Matrix.multiplyMV(attr, 4, mMatrix, kDrawingInvert, attr, 0);

            // Focus in model coordinates under the current drawing × scaling transform.
            float fx = attr[4];
            float fy = attr[5];
            float nowScale = s;

            // 現在の倍率
            float mWidth = mMatrix[kDrawingMatrix] * mMatrix[kScalingMatrix];

            // The current zoom is the drawing x scale times the scaling x scale. A step that would
            // end at or below 1 resets the zoom to identity instead of shrinking further.
            if ( s * mWidth > 1.0f ) {
                // Example: at zoom 3 a step of 1.5 would reach 4.5, so the step becomes 4 / 3.
                if ( s * mWidth > maxScale ) {
                    // 最大倍率を超えないように制限
                    nowScale = maxScale / mWidth;
                }
                // centerが画面範囲をはみ出さないように計算
                float upper = 1.0f - (1.0f / (s * mWidth));
                // Limits the pivot to ±(1 - 1 / target zoom). Example: a target of 2 gives ±0.5,
                // and a target of 4 gives ±0.75.
                float lower = (1.0f / (s * mWidth)) - 1.0f;
                if ( fx > upper ) {
                    fx = upper;
                }
                if ( fx < lower ) {
                    fx = lower;
                }
                if ( fy > upper ) {
                    fy = upper;
                }
                if ( fy < lower ) {
                    fy = lower;
                }

                // Scale about the pivot: copy S to the work block, translate by the pivot, scale
                // into S, then translate back, giving S · T(f) · Sc · T(-f).
                System.arraycopy(mMatrix, kScalingMatrix, mMatrix, kScalingWork, 16);

                Matrix.translateM(mMatrix, kScalingWork, fx, fy, 0.0f);
                Matrix.scaleM(mMatrix, kScalingMatrix, mMatrix, kScalingWork, nowScale, nowScale, 1.0f);
                Matrix.translateM(mMatrix, kScalingMatrix, -fx, -fy, 0.0f);

                // The bridge receives the resulting total zoom.
                Sv2WebtoonUniqueDataBridge.getInstance().setScaleFactor(nowScale * mWidth);
            } else {
                Matrix.setIdentityM(mMatrix, kScalingMatrix);
                Sv2WebtoonUniqueDataBridge.getInstance().setScaleFactor(1.0f);
            }

            // Corrects x again for the new zoom.
            checkBoundary();

            mRootRenderer.requestRender();
        }
    }  // end of inner class

    /**
     * 等倍なら2倍拡大 拡大してたらもとに戻す
     */
    public class DoubleTapRunnable implements Runnable {
        /**
         * Pivot used by run; this constructor sets it to 0 on both axes.
         */
        private final float mPivotX;
        private final float mPivotY;

        public DoubleTapRunnable(float x, float y) {
            mPivotX = 0.0f;
            mPivotY = 0.0f;
        }

        @Override
        public void run() {
            Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
            // Toggle: at zoom 1 the scaling matrix becomes 2x about the pivot, otherwise it
            // returns to identity. The bridge's scale and absolute position are updated to match.
            if (mMatrix[kScalingMatrix] == 1.0f) {
                Matrix.setIdentityM(mMatrix, kScalingMatrix);
                Matrix.translateM(mMatrix, kScalingMatrix, mPivotX, mPivotY, 0.0f);
                Matrix.scaleM(mMatrix, kScalingMatrix, 2.0f, 2.0f, 1);
                // 拡大・縮小時ピボットを中心にするための調整
                Matrix.translateM(mMatrix, kScalingMatrix, -mPivotX, -mPivotY, 0.0f);

                bridge.setScaleFactor(2.0f);
            } else {
                Matrix.setIdentityM(mMatrix, kScalingMatrix);

                bridge.setScaleFactor(1.0f);
            }
            updateAbsolutePositionY();
            mRootRenderer.requestRender();
        }
    }  // end of inner class

    public class ZoomScrollerRunnable implements Runnable
    {
        private final float mVelocityX;
        private final float mVelocityY;

        public ZoomScrollerRunnable(float velocityX, float velocityY)
        {
            mVelocityX = velocityX;
            mVelocityY = velocityY;
        }

        @Override
        public void run()
        {
            // Short pan while zoomed: the vertical distance is a third of the fling speed, capped
            // by the bridge's remaining margins, and the horizontal distance is a fifth of
            // velocityX. The pan is animated over 300 ms.
            final PageDataSet curPageDataSet2 = mPageDataSet[PAGE_CUR];
            ISv2PageData pageData = curPageDataSet2 != null ? curPageDataSet2.mPageData : null;
            if (pageData == null) {
                return;
            }

            float[] initPos, endPos;

            initPos = new float[] { mCurrent_position_x, mCurrent_position_y };
            endPos = new float[] { mCurrent_position_x, mCurrent_position_y };

            Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
            float outerFrameHeight = getOuterFrameHeight();
            float distance;
            float downMargin = Math.abs(bridge.getDescentableDistance(pageData.getPageIndex())) + outerFrameHeight;
            float upMargin = Math.abs(bridge.getAscendableDistance(pageData.getPageIndex())) + outerFrameHeight;
            distance = Math.abs(mVelocityY * 0.33f);

            if (mVelocityY > 0) { //下スクロール
                if (distance > downMargin) {
                    // overshoot
                    distance = downMargin;
                }
                endPos[1] = mCurrent_position_y - distance;
            } else { //上スクロール
                if (distance > upMargin) {
                    // overshoot
                    distance = upMargin;
                }
                endPos[1] = mCurrent_position_y + distance;
            }
            endPos[0] += mVelocityX * 0.20f;

            mStartTick = mRootRenderer.getFrameTick();
            getInterpolator().setInitialPosition(initPos, endPos, 300);
            mRootRenderer.requestRender();

        }
    }

    /**
     * 画像ロード処理
     */
    private final Runnable mLazyLoadingBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            lazyLoadingBitmap();
        }
    };

    private void lazyLoadingBitmap() {
        // Builds textures for every slot that has page data but no upload yet. A slot whose page
        // data has no updated bitmap stays invalid and is retried on the next call.
        final PageDataSet[] pageDataSets = {mPageDataSet[PAGE_PREV2], mPageDataSet[PAGE_PREV1], mPageDataSet[PAGE_CUR],
            mPageDataSet[PAGE_NEXT1], mPageDataSet[PAGE_NEXT2]};
        for (final PageDataSet pageDataSet : pageDataSets) {
            if (pageDataSet.mPageData != null && !pageDataSet.mValid) {
                pageDataSet.mPageData.update(this);
                Bitmap img = pageDataSet.mPageData.getBitmap();
                if ( img != null && pageDataSet.mPageData.isUpdated() ) {
                    pageDataSet.setupTexture(img, GLES20.GL_LINEAR);

                    pageDataSet.mValid = true;
                }
            }
        }
    }

    private boolean shouldLoadBitmapNow(PageDataSet pageDataSet, float startAbsPos, float endAbsPos) {
        // True when the slot's page index lies between the pages at the two absolute pixel
        // positions, in either order. Example: positions mapping to pages 6 and 3 accept pages 3
        // through 6.
        if (pageDataSet == null) return false;
        int pageIndex = pageDataSet.mPageData.getPageIndex();
        Sv2WebtoonUniqueDataBridge bridge = Sv2WebtoonUniqueDataBridge.getInstance();
        int minIndex = bridge.posToPageIndex((int) startAbsPos);
        int maxIndex = bridge.posToPageIndex((int) endAbsPos);

        if (minIndex <= maxIndex) {
            return minIndex <= pageIndex && pageIndex <= maxIndex;
        } else {
            return minIndex >= pageIndex && pageIndex >= maxIndex;
        }
    }

    /**
     * Rebuilds or rotates the five slots. UPDATE_ALL empties every slot, refills them from the
     * root renderer's current page and its prev and next links, and uploads every bitmap that is
     * ready. The other modes rotate the slots by one and refill only the slot that wraps around.
     */
    private void updatePageData(int pageDataSetMoveFlg, boolean notLoadingBitmap) {
        // 更新フラグが立っているか、現在ページが未設定の場合のみ更新する
        if ( bUpdateDataFlag || mPageDataSet[PAGE_CUR].mPageData == null ) {
            if ( pageDataSetMoveFlg == UPDATE_ALL ) {

                // 現在のページから前後すべてを更新していく
                final PageDataSet curPageDataSet = mPageDataSet[PAGE_CUR];

                final PageDataSet prev1PageDataSet = mPageDataSet[PAGE_PREV1];
                final PageDataSet prev2PageDataSet = mPageDataSet[PAGE_PREV2];
                final PageDataSet next1PageDataSet = mPageDataSet[PAGE_NEXT1];
                final PageDataSet next2PageDataSet = mPageDataSet[PAGE_NEXT2];

                // 始めにデータをリセットする
                curPageDataSet.mPageData = null;
                prev1PageDataSet.mPageData = null;
                prev2PageDataSet.mPageData = null;
                next1PageDataSet.mPageData = null;
                next2PageDataSet.mPageData = null;

                // mValid is cleared before refilling so drawImpl cannot draw a texture left over
                // from a slot's previous page.
                curPageDataSet.mValid = false;
                prev1PageDataSet.mValid = false;
                prev2PageDataSet.mValid = false;
                next1PageDataSet.mValid = false;
                next2PageDataSet.mValid = false;

                // 基準となるSv2PageDataの取得
                final ISv2PageData curSv2PageData = mRootRenderer.getCurrentPageData();

                // Data再格納
                curPageDataSet.mPageData = curSv2PageData;

                if ( curSv2PageData != null ) {
                    // 前後2ページ分のデータを取得
                    final ISv2PageData prev1Sv2PageData = curSv2PageData.prevPageData();
                    prev1PageDataSet.mPageData = prev1Sv2PageData;
                    if (prev1Sv2PageData != null) {
                        prev2PageDataSet.mPageData = prev1Sv2PageData.prevPageData();
                    }
                    final ISv2PageData next1Sv2PageData = curPageDataSet.mPageData.nextPageData();
                    next1PageDataSet.mPageData = next1Sv2PageData;
                    if (next1Sv2PageData != null) {
                        next2PageDataSet.mPageData = next1Sv2PageData.nextPageData();
                    }

                    // An animated page advances its frame to the frame tick, and a changed frame
                    // requests another render.
                    if ( curPageDataSet.mPageData.isValid() && curPageDataSet.mPageData.updateFrame(mRootRenderer.getFrameTick()) ) {
                        mRootRenderer.requestRender();
                    }

                    // Only the current page's update result is forwarded, to currentPageUpdated;
                    // the neighbours' results are ignored.
                    if (curPageDataSet.mPageData.update(this)) {
                        mRootRenderer.currentPageUpdated();
                    }
                    Bitmap img = curPageDataSet.mPageData.getBitmap();
                    // A texture is built only when a bitmap exists and the page reports it
                    // updated. Otherwise the slot stays invalid until lazyLoadingBitmap succeeds.
                    if (img != null && curPageDataSet.mPageData.isUpdated()) {
                        curPageDataSet.setupTexture(img, GLES20.GL_LINEAR);

                        curPageDataSet.mValid = true;
                    }
                    if (prev1PageDataSet.mPageData != null) {
                        prev1PageDataSet.mPageData.update(this);
                        img = prev1PageDataSet.mPageData.getBitmap();
                        if (img != null && prev1PageDataSet.mPageData.isUpdated()) {
                            prev1PageDataSet.setupTexture(img, GLES20.GL_LINEAR);

                            prev1PageDataSet.mValid = true;
                        }
                    }
                    if (next1PageDataSet.mPageData != null) {
                        next1PageDataSet.mPageData.update(this);
                        img = next1PageDataSet.mPageData.getBitmap();
                        if ( img != null && next1PageDataSet.mPageData.isUpdated()) {
                            next1PageDataSet.setupTexture(img, GLES20.GL_LINEAR);

                            next1PageDataSet.mValid = true;
                        }
                    }
                    if (prev2PageDataSet.mPageData != null) {
                        prev2PageDataSet.mPageData.update(this);
                        img = prev2PageDataSet.mPageData.getBitmap();
                        if (img != null && prev2PageDataSet.mPageData.isUpdated() ) {
                            prev2PageDataSet.setupTexture(img, GLES20.GL_LINEAR);

                            prev2PageDataSet.mValid = true;
                        }
                    }
                    if (next2PageDataSet.mPageData != null) {
                        next2PageDataSet.mPageData.update(this);
                        img = next2PageDataSet.mPageData.getBitmap();
                        if (img != null && next2PageDataSet.mPageData.isUpdated()) {
                            next2PageDataSet.setupTexture(img, GLES20.GL_LINEAR);

                            next2PageDataSet.mValid = true;
                        }
                    }
                }
            } else if (pageDataSetMoveFlg == UPDATE_FORWARD) {
                // 一番前のデータを再利用して一番後ろのページにする
                final PageDataSet prev1 = mPageDataSet[PAGE_PREV1];
                // Forward: the PREV2 object is reused as the new NEXT2 and filled with the page
                // after the old NEXT2, or emptied at the end of the chain.
                final PageDataSet next1 = mPageDataSet[PAGE_NEXT1];
                final PageDataSet next2 = mPageDataSet[PAGE_NEXT2];

                final PageDataSet curPageData = mPageDataSet[PAGE_CUR];
                final PageDataSet prev2 = mPageDataSet[PAGE_PREV2];

                if (next2.mPageData != null) {
                    prev2.mPageData = next2.mPageData.nextPageData();
                } else {
                    prev2.mPageData = null;
                }
                // 更新
                if (prev2.mPageData != null) {
                    // Marked invalid first so a stale texture is never drawn. The bitmap loads now
                    // if the caller asks for it or if the page falls within the animation range,
                    // which here is extended by one screen height.
                    prev2.mValid = false;
                    // スクロール範囲内にあるときだけ読み込む
                    if (notLoadingBitmap || shouldLoadBitmapNow(prev2, getInterpolator().getStartAbsPos(), getInterpolator().getEndAbsPos() + getScreenHeight())) {
                        prev2.mPageData.update(this);
                        Bitmap img = prev2.mPageData.getBitmap();
                        if (img != null && prev2.mPageData.isUpdated()) {
                            prev2.setupTexture(img, GLES20.GL_LINEAR);
                            prev2.mValid = true;
                        }
                    } else {
                        prev2.mValid = false;
                    }
                }

                // Every slot moves one step toward the top and the reused object lands at the
                // bottom. All five were read into locals above, so the order of these assignments
                // does not matter.
                mPageDataSet[PAGE_NEXT2] = prev2;
                mPageDataSet[PAGE_NEXT1] = next2;
                mPageDataSet[PAGE_CUR] = next1;
                mPageDataSet[PAGE_PREV1] = curPageData;
                mPageDataSet[PAGE_PREV2] = prev1;
            } else {
                // 一番後ろのデータを再利用して一番前のページにする
                final PageDataSet prev1 = mPageDataSet[PAGE_PREV1];
                final PageDataSet next1 = mPageDataSet[PAGE_NEXT1];
                final PageDataSet next2 = mPageDataSet[PAGE_NEXT2];

                final PageDataSet curPageData = mPageDataSet[PAGE_CUR];
                final PageDataSet prev2 = mPageDataSet[PAGE_PREV2];

                // Backward mirrors the forward case: NEXT2 becomes the new PREV2 holding the page
                // before the old PREV2, and the animation range is not extended.
                if (prev2.mPageData != null) {
                    next2.mPageData = prev2.mPageData.prevPageData();
                } else {
                    next2.mPageData = null;
                }
                // 更新
                if (next2.mPageData != null) {
                    next2.mValid = false;
                    // スクロール範囲内にあるときだけ読み込む
                    if (notLoadingBitmap || shouldLoadBitmapNow(next2, getInterpolator().getStartAbsPos(), getInterpolator().getEndAbsPos())) {
                        next2.mPageData.update(this);
                        Bitmap img = next2.mPageData.getBitmap();
                        if ( img != null && next2.mPageData.isUpdated() ) {
                            next2.setupTexture(img, GLES20.GL_LINEAR);
                            next2.mValid = true;
                        }
                    } else {
                        next2.mValid = false;
                    }
                }

                // Every slot moves one step toward the bottom and the reused object lands at the
                // top.
                mPageDataSet[PAGE_PREV1] = prev2;
                mPageDataSet[PAGE_CUR] = prev1;
                mPageDataSet[PAGE_NEXT1] = curPageData;
                mPageDataSet[PAGE_NEXT2] = next1;
                mPageDataSet[PAGE_PREV2] = next2;
            }

            // 更新完了したのでフラグをFalseにする
            bUpdateDataFlag = false;
        }
    }

    /**
     * シフトで外れるページのデータを解放する
     */
    private void cleanUpPageData(int direction) {
        // Calls cleanup on the page data about to leave the window in the given direction, before
        // the rotation reuses its slot. It also sets bUpdateDataFlag so that the following
        // updatePageData rotates.
        final PageDataSet pageDataSet;
        if ( direction == UPDATE_FORWARD ) {
            pageDataSet = mPageDataSet[PAGE_PREV2];
        } else {
            pageDataSet = mPageDataSet[PAGE_NEXT2];
        }

        if ( pageDataSet != null && pageDataSet.mPageData != null ) {
            pageDataSet.mPageData.cleanup();
        }
        // 次回にはデータの再生成が必要
        bUpdateDataFlag = true;
    }

    private float cvtFocusX(float x) {
        // x times the viewport width minus 1. Example: with a viewport width of 2.0, an x of 0.75
        // gives 0.5.
        return x * mRootRenderer.getViewportWidth() - 1.0f;
    }

    private float cvtFocusY(float y) {
        // Flipped for y, so a larger y gives a lower value: 1 minus y times the viewport height.
        return 1.0f - y * mRootRenderer.getViewportHeight();
    }

    // アニメーション用補完
    @NonNull
    private IPositionInterpolator getInterpolator() {
        return mPositionInterpolator;
    }

    @Override
    public void nextPosition(int direction) {
        // Key-driven step: it allows the edge callback, then queues a fixed-step scroll. Any
        // direction other than 0 or 1 is ignored.
        mCallbackAllowed = true;
        // direction 0->back,1->forward
        if ( direction == 0 ) {
            scrollUp(0.0f, -1.0f);
        } else if ( direction == 1 ) {
            scrollDown(0.0f, 1.0f);
        }
    }

    private void checkScrollRequestQueue() {
        // スクロールリクエストがあるかチェック
        if ( !mScrollRequestQueue.isEmpty() ) {
            // mScrollRequest does nothing while the interpolator is busy, so it is posted again on
            // each frame, together with a render request, until the queue is empty.
            mRootRenderer.queueEvent(mScrollRequest);
            mRootRenderer.requestRender();
        }
    }
}
