/*
 * Builds and caches rendering data for each page of a fixed-layout book. get(index) looks up an
 * SvPageData in a SparseArray keyed by page index, builds it from the package's spine list on
 * first use, and runs update on it whenever it is marked invalid. Each SvPageData is an inner
 * instance that reads the factory's screen size, book option, pin size, package and markup store.
 * For that reason setEpubPackage and reset must run before get, and reset throws away every cached
 * page so new sizes take effect. A page computes viewport rectangles for one image or a left/right
 * spread, adds audio, link and bookmark-pin tap areas inside them, and draws a screen-sized bitmap
 * on request.
 */
package com.draratro.drbd.epubreader2.sview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubMarkupStore;
import com.draratro.drbd.epubreader2.IEpubPackage;
import com.draratro.drbd.epubreader2.IEpubPageInfo;
import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.IPageData;
import com.draratro.drbd.epubreader2.opf.IAreaElement;
import com.draratro.drbd.epubreader2.opf.IAudioElement;
import com.draratro.drbd.epubreader2.opf.ILinkElement;
import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.opf.ISpineList;
import com.draratro.drbd.epubreader2.opf.ISvPage;
import com.draratro.drbd.epubreader2.opf.SpineList;
import com.draratro.drbd.epubreader2.sview.area.ISvArea;
import com.draratro.drbd.epubreader2.sview.area.ISvAreaBookmark;
import com.draratro.drbd.epubreader2.sview.area.SvAreaAudio;
import com.draratro.drbd.epubreader2.sview.area.SvAreaBookmark;
import com.draratro.drbd.epubreader2.sview.area.SvAreaLink;
import com.draratro.drbd.epubreader2.taparea.IEpubTapArea;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import logging.Logger;

/**
 * Factory class which provides page data. This class has instances of SvPageData.
 */
public class SvPageDataFactory implements IPageDataFactory
{
    /**
     * Cache of page data keyed by page index. Entries live until reset clears them. dispose cleans
     * a page up but leaves it in the array, so the next get for that index finds it invalid and
     * runs update on the same object.
     */
    @NonNull
    private SparseArray<SvPageData> mPageDataStorage;
    /**
     * Passed to every audio and link tap area; the constructor also reads the display density from
     * it.
     */
    private Context mContext;
    @Nullable
    private IEpubPackage mEpubPackage;
    /**
     * Set by setEpubPackage to the package's own store when it implements ISvMarkupStore,
     * otherwise to a helper built from the package. While it is null, mark, pin taps and update
     * skip all bookmark work.
     */
    @Nullable
    private ISvMarkupStore mMarkupStore;     // save the type of mEpubPackage.getMarkupStore().
    /**
     * ブックにオプションを付与するための属性
     */
    private int mBookOption;
    /**
     * スクリーンの幅
     */
    private int mScreenWidth;
    /**
     * スクリーンの高さ
     */
    private int mScreenHeight;
    /**
     * Shared by every page's getBitmap and reset at each use there, first for filtered bitmap
     * drawing and then for the white fill.
     */
    @NonNull
    private Paint mPaint;
    @NonNull
    private Paint mPaintWhite;
    /**
     * 画鋲の最小サイズ
     */
    private float mMinimumBookmarkSize;
    /**
     * 画鋲サイズ
     */
    private float mBookmarkSize;
    
    /**
     * @desc: Constructor
     */
    private SvPageDataFactory(final Context context)
    {
        mContext = context;
        // -1 marks a size that is not yet known. reset only replaces it with positive values, so a
        // reset with zero sizes keeps the previous ones.
        mScreenWidth = -1;
        mScreenHeight = -1;
        mEpubPackage = null;
        mMarkupStore = null;
        mPageDataStorage = new SparseArray<>();
        mPaint = new Paint();
        mPaintWhite = new Paint();
        mPaintWhite.setColor(Color.rgb(255,255,255));
        mPaintWhite.setStyle(Paint.Style.FILL_AND_STROKE);
        
        // Density converts dp to pixels. At density 3.0 the minimum pin is 48 × 3 = 144 px, and
        // reset uses this as the lower bound for its computed pin size.
        final float scale = context.getResources().getDisplayMetrics().density;
        mMinimumBookmarkSize = 48.0f * scale;    // 画鋲の最小サイズ(ピクセル)
        mBookmarkSize = mMinimumBookmarkSize;
    }

    /**
     * Returns null when no package is set, because the SvPageData constructor needs the package
     * for the spine list and for the page direction.
     */
    private SvPageData createPageData(final int index)
    {
        SvPageData pageData = null;
        if (mEpubPackage != null)
        {
            pageData = new SvPageData(index);
            Logger.log("++ createPageData(%d) -> %s", index, pageData.toString());
        }
        return pageData;
    }

    /**
     * The only way to create the factory, since the constructor is private.
     */
    public static SvPageDataFactory newInstance(final Context context)
    {
        return new SvPageDataFactory(context);
    }

    /**
     * Releases the page's resources through cleanup but does not remove it from mPageDataStorage,
     * so a later get can run update on the same object.
     */
    @Override
    public void dispose(@Nullable IPageData pageData)
    {
        if (pageData != null)
        {
            pageData.cleanup();
        }
    }

    @Nullable
    @Override
    public ISvPageData get(final int index)
    {
        Logger.log("++ SvPageDataFactory#get(%d)", index);

        SvPageData pageData = null;

        // -1 means no page: it returns null and leaves the cache untouched.
        if (index != -1)
        {
            pageData = mPageDataStorage.get(index);
            if (pageData == null)
            {
                // Without a package, createPageData returns null and null is stored.
                // SparseArray.get then returns null again, so creation is retried on every call
                // until a package is set.
                pageData = createPageData(index);
                mPageDataStorage.put(index, pageData);
            }
            // A new page starts with bValid false, so the first get always runs update to load
            // bookmark state. Later calls skip update until cleanup or setValid(false) clears the
            // flag.
            if (pageData != null && !pageData.isValid())
            {
                pageData.update();
            }
        }
        return pageData;
    }

    /**
     * Changes only the store. Cached pages keep their bLowBookmark and bHighBookmark flags until
     * their next update.
     */
    @Override
    public void mark(final ISpine spine, final boolean isMark)
    {
        if (mMarkupStore != null)
        {
            mMarkupStore.mark(spine, isMark);
        }
    }

    @Override
    public void reset(final int screenWidth, final int screenHeight, final int flag)
    {
        // Cleans up and drops every cached page before storing the new values. Each SvPageData
        // computes its viewports, tap areas and pins only once, in its constructor, from the
        // factory fields, so only pages built after this call use the new layout.
        Logger.log("reset width:%d height:%d pageOption:%s",
                screenWidth, screenHeight, SpineList.stringPageOption(flag));
        // 現在のPageData配列をクリアする。
        for (int i = 0 ; i < mPageDataStorage.size() ; i++)
        {
            SvPageData pageData = mPageDataStorage.valueAt(i);
            if (pageData != null)
            {
                pageData.cleanup();
            }
        }
        mPageDataStorage.clear();

        // Stored even when the sizes are ignored. It is read only while a page is being
        // constructed.
        mBookOption = flag;
        // 新しい値を設定する。
        // 0以下の値はセットしない。
        if (screenWidth > 0)
        {
            mScreenWidth = screenWidth;
        }
        if (screenHeight > 0)
        {
            mScreenHeight = screenHeight;
        }

        // 画鋲のサイズを計算する。
        if (mScreenWidth > mScreenHeight)
        {
            // The pin is 8% of the shorter screen side. 1080×1920 takes the else branch and gives
            // 1080 × 0.08 = 86.4 px; a landscape 1920×1080 gives the same 86.4 px through this
            // branch.
            mBookmarkSize = mScreenHeight * 0.08f;  // 画鋲サイズ
        }
        else
        {
            mBookmarkSize = mScreenWidth * 0.08f;   // 画鋲サイズ
        }

        // Raised to the density-based minimum. At density 2.0 the minimum is 96 px, so the 86.4 px
        // above becomes 96.
        if (mBookmarkSize < mMinimumBookmarkSize)
        {
            mBookmarkSize = mMinimumBookmarkSize;
        }
    }

    /**
     * epubPackage must be non-null, because its markup store is read at once. The cache is not
     * cleared, so pages built earlier keep the spines they were made from until reset.
     */
    @Override
    public void setEpubPackage(IEpubPackage epubPackage)
    {
        mEpubPackage = epubPackage;
        IEpubMarkupStore markupStore = epubPackage.getMarkupStore();
        if (markupStore instanceof ISvMarkupStore)
        {
            mMarkupStore = (ISvMarkupStore)markupStore;
        }
        else
        {
            mMarkupStore = SvMarkupStoreHelper.newInstance(epubPackage);
        }
    }

    /**
     * One page or spread. The constructor resolves the ISvPage for the index and chooses the
     * single layout (mViewType 0) when a center spine exists, otherwise the spread layout (1). It
     * then computes viewports and adds content tap areas and pins, in that order, because both
     * read the viewports. As an inner class it reads the factory's current fields, such as
     * mEpubPackage and mMarkupStore, each time it uses them.
     */
    public class SvPageData implements ISvPageData
    {
        /**
         * Null only when the package gave no spine list. cleanup passes the call on to it.
         */
        @Nullable
        private final ISvPage mSvPage;     // ISvPage
        // ページ対応データ
        @NonNull
        private List<ISvArea> mTapAreas;
        // viewport
        @Nullable
        private RectF centerViewport;
        /**
         * Screen-pixel rectangles. The single layout sets centerViewport and clears the side
         * rectangles; the spread layout sets both sides and clears the center. Pin placement,
         * position lookup and getBitmap all branch on which of these is set.
         */
        @Nullable
        private RectF leftViewport;
        @Nullable
        private RectF rightViewport;
        // タップ対応型情報
        private int mViewType;
        /**
         * Opaque colour painted over the whole canvas first in getBitmap; it shows wherever no
         * viewport or white fill covers the screen.
         */
        private final int kBackgroundColor = 0xff888888;
        // 見開きモードの場合、下位・上位ページ情報を持っておく。
        // 左右どちらが下位になるかはページ方向に依存する。
        // 0(左右) mLowerSpine = "LEFT",   mHigherSpine = "RIGHT"
        // 1(右左) mLowerSpine = "RIGHT",  mHigherSpine = "LEFT"
        // その他  mLowerSpine = null,     mHigherSpine = null
        @Nullable
        private final ISpine mLowerSpine;
        @Nullable
        private final ISpine mHigherSpine;
        // ページナビ表示用情報
        boolean bFirstPage;
        boolean bLastPage;
        /**
         * Filled by update from the markup store and used to index the position table. In the
         * single layout only the low flag can be true.
         */
        private boolean bLowBookmark;           // 表示上の下位ページに対応
        private boolean bHighBookmark;          // 表示上の上位ページに対応
        private boolean bPageFrame = false;     // true の場合、viewport を1ピクセル内側に縮める
        /**
         * Result of updateBookMarkPosition. It stays 0 until update runs, and also when the
         * direction is -1.
         */
        private int mBookmarkPosition;

        private final int mPageIndex;
        /**
         * Written as "epubcfi(" + step + ")" from the lower or higher spine, and null when that
         * spine is absent. setBookMarkArea adds a pin only where the matching CFI is non-empty.
         */
        @Nullable
        private final String mLowerCfi;
        @Nullable
        private final String mHigherCfi;
        /**
         * Pixel format for the bitmap that getBitmap allocates on each call.
         */
        private final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        // ページデータの排他制御用
        private Semaphore mSemaphore = new Semaphore(1);

        /**
         * False from construction until update finishes. The factory's get runs update again
         * whenever this is false.
         */
        private boolean bValid = false;
        /**
         * ブックマークが押された時の処理
         */
        private ISvAreaBookmark.ICallback mBookmarkCallback = new ISvAreaBookmark.ICallback()
        {
            // Toggles the tapped spine by reading its current mark and writing the opposite, and
            // always reports the tap as handled. The page's own bookmark flags are not refreshed
            // here, only on the next update.
            @Override
            public boolean onTap(final ISpine spine)
            {
                if (mMarkupStore != null)
                {
                    boolean isBookmark = mMarkupStore.isMarked(spine);
                    Logger.log("onTap %b", isBookmark);
                    mMarkupStore.mark(spine, !isBookmark);
                }
                return true;
            }
        };

        /**
         * コンストラクタ
         * @param index
         */
        public SvPageData(final int index)
        {
            mPageIndex = index;
            ISpineList spineList = null;
            if (mEpubPackage != null)
            {
                // Uses mBookOption as it stands while this page is built, which is the value from
                // the latest reset.
                spineList = mEpubPackage.getSpineList(mBookOption);
            }

            if (spineList != null)
            {
                ISvPage svPage = spineList.getPage(index);
                mSvPage = svPage;

                // The list must exist before setSvTapArea and setBookMarkArea add to it.
                mTapAreas = new LinkedList<>();

                // ページ対応データ
                ISpine spine = svPage.getCenterSpine();
                if (spine != null)
                {
                    // Single layout: only centerViewport is computed, from the spine's bitmap and
                    // the page's option.
                    mViewType = 0;
                    setViewport(spine.getBitmap(), svPage.getPageOption());
                    // centerSpine は必ず lower だが、mLowerSpine/mHigherSpine 対処に準じる
                    mLowerSpine = spine;    // 下位ページ情報
                    mHigherSpine = null;    // 上位ページ情報 mHigherSpine == null の場合、単一ページである。

                    // A spine step such as /6/4 becomes epubcfi(/6/4). The single layout has no
                    // higher CFI, so at most one pin is added.
                    mLowerCfi = String.format(Locale.US, "epubcfi(%s)", spine.getCfiStep());
                    mHigherCfi = null;
                    // Runs after setViewport because it needs a non-null centerViewport. A null or
                    // recycled bitmap therefore gives no content tap areas.
                    setSvTapArea(spine);
                }
                else
                {
                    // Spread layout: either side may be missing. setViewport(left, right) still
                    // sizes the empty side from the present bitmap.
                    mViewType = 1;
                    ISpine leftSpine = svPage.getLeftSpine();
                    ISpine rightSpine = svPage.getRightSpine();
                    Bitmap left = null;
                    Bitmap right = null;
                    if (leftSpine != null)
                    {
                        left = leftSpine.getBitmap();
                    }
                    if (rightSpine != null)
                    {
                        right = rightSpine.getBitmap();
                    }

                    setViewport(left, right);

                    // 見開き情報：ページ方向に依存する。
                    switch (getPageDirection())
                    {
                        // Direction 0 treats the left page as lower and direction 1 the right
                        // page. Any other value leaves both spines null, so both CFIs are null, no
                        // pins are added and the page-number getters return 0.
                        case 0:
                            mLowerSpine = leftSpine;
                            mHigherSpine = rightSpine;
                            break;
                        case 1:
                            mLowerSpine = rightSpine;
                            mHigherSpine = leftSpine;
                            break;
                        default:
                            mLowerSpine = null;
                            mHigherSpine = null;
                    }

                    if (mLowerSpine != null)
                    {
                        mLowerCfi = String.format(Locale.US, "epubcfi(%s)", mLowerSpine.getCfiStep());
                    }
                    else
                    {
                        mLowerCfi = null;
                    }

                    if (mHigherSpine != null)
                    {
                        mHigherCfi = String.format(Locale.US, "epubcfi(%s)", mHigherSpine.getCfiStep());
                    }
                    else
                    {
                        mHigherCfi = null;
                    }

                    // Each side's areas are placed against that side's viewport.
                    setSvTapArea(leftSpine, rightSpine);
                }

                // Pins are added after the content areas, so they come later in mTapAreas.
                setBookMarkArea();
            }
            else
            {
                // Without a spine list there are no spines or CFIs, and update skips bookmark work
                // because mSvPage is null.
                mSvPage = null;
                mLowerCfi = null;
                mHigherCfi = null;
                mLowerSpine = null;
                mHigherSpine = null;
            }
        }

        /**
         * 画鋲を設定する
         */
        private void setBookMarkArea()
        {
            // Single layout adds at most one pin, for the lower spine, at the top-right corner of
            // centerViewport for direction 0 and the top-left corner for direction 1. With an 86.4
            // px pin and a viewport whose right edge is 1000 and top is 0, direction 0 gives the
            // square (913.6, 0, 1000, 86.4).
            if (centerViewport != null)
            {
                Logger.log("viewType %d", getViewType());
                switch (getPageDirection())
                {
                    case 0:
                        if (!TextUtils.isEmpty(mLowerCfi))
                        {
                            mTapAreas.add(SvAreaBookmark.newInstance(
                                    centerViewport.right - mBookmarkSize, centerViewport.top, centerViewport.right, centerViewport.top + mBookmarkSize,
                                    mLowerSpine, mBookmarkCallback, 1));
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(mLowerCfi))
                        {
                            mTapAreas.add(SvAreaBookmark.newInstance(
                                    centerViewport.left, centerViewport.top, centerViewport.left + mBookmarkSize, centerViewport.top + mBookmarkSize,
                                    mLowerSpine, mBookmarkCallback, 0));
                        }
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // Spread layout puts each pin at the outer top corner of its half: top-left of the
                // left viewport and top-right of the right viewport. The spine each pin toggles
                // follows the direction: for 0 the left pin is lower and the right is higher, for
                // 1 the reverse. The last argument is 0 for the left-corner pins and 1 for the
                // right-corner pins.
                switch (getPageDirection())
                {
                    case 0:
                        if (leftViewport != null && !TextUtils.isEmpty(mLowerCfi))
                        {
                            mTapAreas.add(SvAreaBookmark.newInstance(
                                    leftViewport.left, leftViewport.top, leftViewport.left + mBookmarkSize, leftViewport.top + mBookmarkSize,
                                    mLowerSpine, mBookmarkCallback, 0));
                        }
                        if (rightViewport != null && !TextUtils.isEmpty(mHigherCfi))
                        {
                            mTapAreas.add(SvAreaBookmark.newInstance(
                                    rightViewport.right - mBookmarkSize, rightViewport.top, rightViewport.right, rightViewport.top + mBookmarkSize,
                                    mHigherSpine, mBookmarkCallback, 1));
                        }
                        break;
                    case 1:
                        if (leftViewport != null && !TextUtils.isEmpty(mHigherCfi))
                        {
                            mTapAreas.add(SvAreaBookmark.newInstance(
                                    leftViewport.left, leftViewport.top, leftViewport.left + mBookmarkSize, leftViewport.top + mBookmarkSize,
                                    mHigherSpine, mBookmarkCallback, 0));
                        }
                        if (rightViewport != null && !TextUtils.isEmpty(mLowerCfi))
                        {
                            mTapAreas.add(SvAreaBookmark.newInstance(
                                    rightViewport.right - mBookmarkSize, rightViewport.top, rightViewport.right, rightViewport.top + mBookmarkSize,
                                    mLowerSpine, mBookmarkCallback, 1));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * @return 領域の中央に、アスペクト比( width/height )を保持したまま最大に収まる矩形を返します。<br />
         * Returns a rectangle centered in the area with the maximum size keeping the aspect ratio.<br>
         *
         * <pre>
         *  |------------------------|
         *  |(0,0)      :            |
         *  |   ------------------   |
         *  |   | Aspect Ratio   |   |
         *  |   | Maximum Image  |   |
         *  |   |                |   |
         *  |   |----------------|   |
         *  |                (X,Y)   |
         *  |------------------------|
         * </pre>
         */
        public RectF calcViewport(final float srcImageW, final float srcImageH, final int areaWidth, final int areaHeight)
        {
            // Y 方向の領域比
            // Y axis direction area ratio
            float rateW = areaWidth / srcImageW;
            // Uses the smaller of the two scale factors, so the whole image fits. A 1000×1500
            // image in 1080×1920 gives rateW 1.08 and rateH 1.28, so the rate is 1.08, the shown
            // size is 1080×1620 and the rectangle is (0, 150, 1080, 1770).
            float rateH = areaHeight / srcImageH;
            float rate = rateW < rateH ? rateW : rateH;

            float showImageW = srcImageW * rate;
            float showImageH = srcImageH * rate;

            float w = areaWidth;
            float h = areaHeight;
            // Halving the leftover space on each axis centers the image; the axis that limited the
            // scale gets no margin.
            RectF viewPort = new RectF((w - showImageW) / 2, (h - showImageH) / 2, (w + showImageW) / 2, (h + showImageH) / 2);

            return viewPort;
        }

        /**
         * 高さに合わせて拡縮した、左上(0, 0)基準のビューポート設定
         * OMF Horizontal
         *
         * @return ビューポート
         */
        public RectF calcViewportAsOmfHorizontal(final float srcImageW, final float srcImageH, final int areaWidth, final int areaHeight)
        {
            // Y 方向の領域比
            // Y axis direction area ratio
            float rateH = areaHeight / srcImageH;
            // The scale depends only on the height, so the width can go past the area: 800×1200 at
            // height 1920 gives rate 1.6 and (0, 0, 1280, 1920), anchored top-left.
            float rate = rateH;

            float showImageW = srcImageW * rate;
            float showImageH = srcImageH * rate;

            RectF viewPort;
            viewPort = new RectF(0, 0, showImageW, showImageH);

            return viewPort;
        }

        /**
         * 幅に合わせて拡縮した、左上(0, 0)基準のビューポート設定
         * OMF Vertical
         *
         * @return ビューポート
         */
        public RectF calcViewportAsOmfVertical(final float srcImageW, final float srcImageH, final int areaWidth, final int areaHeight)
        {
            // X 方向の領域比
            // X axis direction area ratio
            float rateW = areaWidth / srcImageW;
            // Width-only scale: 800×1200 at width 1080 gives rate 1.35 and (0, 0, 1080, 1620). The
            // height can go past the area.
            float rate = rateW;

            float showImageW = srcImageW * rate;
            float showImageH = srcImageH * rate;

            RectF viewPort;
            viewPort = new RectF(0, 0, showImageW, showImageH);

            return viewPort;
        }

        /**
         * @return 幅areaWidth/2、高さareaHeightの領域に収まるよう、アスペクト比(width/height)を保持したまま
         * 最大に拡縮した画像矩形を、中心が(areaWidth/2, areaHeight/2)になるように配置したビューポート矩形を返します。
         */
        public RectF calcViewportCenter(final float srcImageW, final float srcImageH, final int areaWidth, final int areaHeight)
        {
            // Y 方向の領域比
            // Y axis direction area ratio

            float rateW = (areaWidth / 2) / srcImageW;
            // areaWidth / 2 is integer division, so 1081 becomes 540. With 1080×1920 and a
            // 1000×1500 image: rateW is 0.54 and rateH is 1.28, giving a 540×810 image centered on
            // the full area at (270, 555, 810, 1365).
            float rateH = areaHeight / srcImageH;
            float rate = rateW < rateH ? rateW : rateH;

            float showImageW = srcImageW * rate;
            float showImageH = srcImageH * rate;

            float w = areaWidth;
            float h = areaHeight;
            RectF viewPort = new RectF((w - showImageW) / 2, (h - showImageH) / 2, (w + showImageW) / 2, (h + showImageH) / 2);

            return viewPort;
        }

        @Override
        public void cleanup()
        {
            // Takes the page lock, so it waits until any other holder calls unlock. Afterwards the
            // object is invalid, and get will run update on it again if it is still cached.
            lock();
            try
            {
                bValid = false;
                if (mSvPage != null)
                {
                    mSvPage.cleanup();
                }
            }
            finally
            {
                unlock();
            }
        }

        @Override
        @Nullable
        public Bitmap getImageData()
        {
            return null;
        }

        @Override
        public Bitmap getBitmap()
        {
            // Allocates a new screen-sized bitmap on every call, so the caller owns each result.
            // The size comes from the factory's current screen fields.
            final Bitmap bmp = Bitmap.createBitmap(mScreenWidth, mScreenHeight, bitmapConfig);
            final Canvas canvas = new Canvas(bmp);
            canvas.drawColor(kBackgroundColor, PorterDuff.Mode.SRC_OVER);
            // ページ全体の背景を設定する
            boolean isDrawLeft = false;
            boolean isDrawRight = false;

            // mPaint is shared by all pages. reset clears any fill settings left from an earlier
            // call before bitmap filtering is turned on for scaled drawing.
            mPaint.reset();
            mPaint.setFilterBitmap(true);

            // ページ画像を描画する
            if (mSvPage.getCenterSpine() != null)
            {
                Bitmap pageBitmap = mSvPage.getCenterSpine().getBitmap();

                if (pageBitmap != null  )
                {
                    RectF centerVP = getViewport().getCenterViewport();
                    if (centerVP != null)
                    {
                        // The source is the whole bitmap and the destination is the viewport, so
                        // Canvas scales the image into the precomputed rectangle.
                        canvas.drawBitmap(
                                pageBitmap,
                                new Rect(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight()),
                                centerVP, mPaint);
                    }
                }
            }
            else
            {
                // Each side is drawn only when its spine, its bitmap and its viewport all exist;
                // the isDraw flags record which sides were drawn.
                ISpine leftSpine = mSvPage.getLeftSpine();
                if (leftSpine != null)
                {
                    Bitmap leftBmp = leftSpine.getBitmap();
                    RectF leftVP = getViewport().getLeftViewport();
                    if (leftBmp != null && leftVP != null)
                    {
                        isDrawLeft = true;
                        canvas.drawBitmap(
                                leftBmp,
                                new Rect(0, 0, leftBmp.getWidth(), leftBmp.getHeight()),
                                leftVP, mPaint);
                    }
                }
                ISpine rightSpine = mSvPage.getRightSpine();
                if (rightSpine != null)
                {
                    Bitmap rightBmp = rightSpine.getBitmap();
                    RectF rightVP = getViewport().getRightViewport();
                    if (rightBmp != null && rightVP != null)
                    {
                        isDrawRight = true;
                        canvas.drawBitmap(
                                rightBmp,
                                new Rect(0, 0, rightBmp.getWidth(), rightBmp.getHeight()),
                                rightVP, mPaint);
                    }
                }
                // 描画できなかった側を白で塗る
                mPaint.reset();
                // The paint switches from bitmap filtering to a solid white fill for any side that
                // was not drawn.
                mPaint.setColor(Color.WHITE);

                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (!isDrawLeft)
                {
                    // Only spreads that are neither the first nor the last page get a white side;
                    // otherwise the background shows. The fill mirrors the opposite viewport
                    // across the screen. With width 1080 and a right viewport whose right edge is
                    // 1000, the fill spans 80 to 540 with the same top and bottom.
                    if (!isFirstPage() && !isLastPage())
                    {
                        RectF rightViewport = getViewport().getRightViewport();

                        float left = mScreenWidth - rightViewport.right;
                        float right = mScreenWidth / 2;
                        RectF rect = new RectF(left, rightViewport.top, right, rightViewport.bottom);
                        canvas.drawRect(rect, mPaint);
                    }
                }
                if (!isDrawRight)
                {
                    if (!isFirstPage() && !isLastPage())
                    {
                        // Mirror case: the right fill runs from the center to the mirror of the
                        // left viewport's left edge.
                        RectF leftVP = getViewport().getLeftViewport();
                        float left = mScreenWidth / 2;
                        float right = mScreenWidth - leftVP.left;
                        RectF rect = new RectF(left,  leftVP.top, right, leftVP.bottom);
                        canvas.drawRect(rect, mPaint);
                    }
                }
            }

            return bmp;
        }

        @Override
        public int getCurrentPageNumber()
        {
            // Uses the lower page's number, falls back to the higher one, and returns 0 when
            // neither spine exists.
            int pageNum = 0;

            if (mLowerSpine != null)
            {
                pageNum = mLowerSpine.getPageNumber();
            }
            else if (mHigherSpine != null)
            {
                pageNum = mHigherSpine.getPageNumber();
            }
            return pageNum;
        }

        @Override
        public int getErrorCode()
        {
            return 0;
        }

        @Override
        public boolean isInitialInfo()
        {
            return false;
        }

        @Override
        public int getHigherPageNum()
        {
            return (mHigherSpine != null) ? mHigherSpine.getPageNumber() : 0;
        }

        @Override
        public int getLowerPageNum()
        {
            return (mLowerSpine != null) ? mLowerSpine.getPageNumber() : 0;
        }

        @Override
        public int getPageDirection()
        {
            // Reads the current package's direction on each call, so a package must be set. Only 0
            // and 1 assign spines and place pins.
            return mEpubPackage.getDirection();
        }

        @Override
        public String getTocUrl()
        {
            return null;
        }

        @Override
        public String getHigherPageTopCfi()
        {
            return mHigherCfi;
        }

        @Override
        public List<String> getHigherPageBookmarkCfiList()
        {
            return null;
        }

        @Override
        public String getHigherBookmarkText()
        {
            return null;
        }

        @Override
        public boolean getHigherPageHasBookMark()
        {
            return bHighBookmark;
        }

        @Override
        public String getLowerPageTopCfi()
        {
            return mLowerCfi;
        }

        @Override
        public List<String> getLowerPageBookmarkCfiList()
        {
            return null;
        }

        @Override
        public String getLowerBookmarkText()
        {
            return null;
        }

        @Override
        public boolean getLowerPageHasBookmark()
        {
            return bLowBookmark;
        }

        @Override
        public String getSpineIdRef()
        {
            return null;
        }

        @Override
        public boolean hasAudioControl()
        {
            return false;
        }

        @Override
        public String getNextPageCfi()
        {
            return null;
        }

        @Override
        public List<IEpubTapArea> getTapAreas()
        {
            return null;
        }

        @Override
        public void setValid(final boolean isValid)
        {
            // Setting false makes the next get for this index run update again.
            bValid = isValid;
        }

        @Override
        public int getBookmarkPosition()
        {
            return mBookmarkPosition;
        }

        @Override
        @NonNull
        public List<ISvArea> getSvTapAreas()
        {
            // Returns the page's own list, which holds content areas first and pins after them.
            return mTapAreas;
        }

        @Override
        public ISvPage getSvPage()
        {
            return mSvPage;
        }

        @Override
        public boolean hitTest(final String text)
        {
            return false;
        }

        @Override
        public int getViewType()
        {
            return mViewType;
        }

        @Override
        public IEpubViewport getViewport()
        {
            // Returns a new view on each call. Its getters read the fields when called, so they
            // reflect later setViewport calls and return the page's own RectF objects.
            return new IEpubViewport()
            {
                @Override
                public RectF getCenterViewport()
                {
                    return centerViewport;
                }

                @Override
                public RectF getLeftViewport()
                {
                    return leftViewport;
                }

                @Override
                public RectF getRightViewport()
                {
                    return rightViewport;
                }

                @Override
                public ViewportType getViewportType()
                {
                    // A page without a spine list keeps mViewType at its default 0 and reports
                    // Single.
                    return (mViewType == 0) ? ViewportType.Single : ViewportType.Double;
                }
            };
        }

        @Override
        public boolean isFirstPage()
        {
            return bFirstPage;
        }

        @Override
        public boolean isLastPage()
        {
            return bLastPage;
        }

        @NonNull
        @Override
        public IEpubPageInfo getPageInfo()
        {
            // The page itself serves as its page info.
            return this;
        }

        @Override
        public int getEndIndex()
        {
            return 0;
        }

        @Override
        public int getHistoryLength()
        {
            return 0;
        }

        @Override
        public int getStartIndex()
        {
            return 0;
        }

        @Override
        public boolean isValid()
        {
            return bValid;
        }

        @Override
        public void lock()
        {
            // The one-permit semaphore makes lock/unlock a non-reentrant mutex. Calling lock twice
            // on one thread without unlock blocks, so each lock must be matched by exactly one
            // unlock, as cleanup does in its finally block.
            try
            {
                mSemaphore.acquire();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * initialize viewport.
         *
         * @param centerBitmap       center bitmap. no need swap
         * @param pageOption         page option
         */
        public void setViewport(@Nullable final Bitmap centerBitmap, final int pageOption)
        {
            // set viewport.
            leftViewport = null;
            // Clearing the side rectangles makes this page a single layout. centerViewport is left
            // as it was when the bitmap is null or recycled.
            rightViewport = null;
            if (centerBitmap != null)
            {
                if (!centerBitmap.isRecycled())
                {
                    RectF viewport;
                    // pageOption picks the fit. 2 fits the width and 3 fits the height. 1 and any
                    // other value fit the whole image, except that 1 with book option 1 fits it to
                    // half the screen width, centered.
                    switch(pageOption)
                    {
                        case 1:
                        {
                            // 単一ページ表示の場合は中央寄せ
                            if (mBookOption == 1)
                            {
                                viewport = calcViewportCenter(
                                        centerBitmap.getWidth(), centerBitmap.getHeight(),
                                        mScreenWidth, mScreenHeight
                                );
                            }
                            else
                            {
                                viewport = calcViewport(
                                        centerBitmap.getWidth(), centerBitmap.getHeight(),
                                        mScreenWidth, mScreenHeight
                                );
                            }
                        }
                        break;
                        case 2:
                        {
                            viewport = calcViewportAsOmfVertical(
                                    centerBitmap.getWidth(), centerBitmap.getHeight(),
                                    mScreenWidth, mScreenHeight
                            );
                        }
                        break;
                        case 3:
                        {
                            viewport = calcViewportAsOmfHorizontal(
                                    centerBitmap.getWidth(), centerBitmap.getHeight(),
                                    mScreenWidth, mScreenHeight
                            );
                        }
                        break;
                        default:
                        {
                            viewport = calcViewport(
                                    centerBitmap.getWidth(), centerBitmap.getHeight(),
                                    mScreenWidth, mScreenHeight
                            );
                        }
                        break;
                    }
                    // When bPageFrame is true, the rectangle shrinks by one pixel on each side.
                    // The field starts false.
                    if (bPageFrame)
                    {
                        viewport.left +=1;
                        viewport.right -=1;
                        viewport.top +=1;
                        viewport.bottom -=1;
                    }
                    // Allocated once, then updated in place with set.
                    if (centerViewport == null)
                    {
                        centerViewport = new RectF();
                    }
                    centerViewport.set(viewport);
                }
                else
                {
                    Logger.log("center bitmap has been recycled.");
                }
            }
        }

        @Override
        public String toString()
        {
            // Used in the creation log line in createPageData.
            return String.format(Locale.US, "index:%d valid:%b", mPageIndex, bValid);
        }

        @Override
        public void unlock()
        {
            mSemaphore.release();
        }

        @Override
        public void update()
        {
            // Marks the page invalid while refreshing and sets it valid at the end, even when
            // nothing could be read, so get does not retry until the flag is cleared again. It
            // does not take the page lock.
            bValid = false;
            if (mPageIndex != -1)
            {
                // 画鋲の更新を行う
                if (mMarkupStore != null && mSvPage != null)
                {
                    // ページ対応
                    ISpine centerSpine = mSvPage.getCenterSpine();
                    if (centerSpine != null)
                    {
                        // Single layout: only the lower flag can be set.
                        bLowBookmark = mMarkupStore.isMarked(centerSpine);
                        bHighBookmark = false;
                    }
                    else
                    {
                        bLowBookmark = false;
                        bHighBookmark = false;
                        if (mLowerSpine != null)
                        {
                            bLowBookmark = mMarkupStore.isMarked(mLowerSpine);
                        }
                        if (mHigherSpine != null)
                        {
                            bHighBookmark = mMarkupStore.isMarked(mHigherSpine);
                        }
                    }
                    // Runs after both flags are set, because the position lookup reads them.
                    updateBookMarkPosition();
                }
            }
            bValid = true;
        }

        public void updateBookMarkPosition()
        {
            // The table is indexed as [direction][layout][lower marked][higher marked], with
            // layout 0 when centerViewport exists and 1 for a spread. Direction 0 with a single
            // page whose lower spine is marked gives pagePlace[0][0][1][0] = 2. Direction 0 with a
            // spread where both pages are marked gives pagePlace[0][1][1][1] = 3.
            int[][][][] pagePlace =
                {{
                    {{0, 0}, {2, 2}},
                    {{0, 2}, {1, 3}}
                },{
                    {{0, 0}, {1, 1}},
                    {{0, 1}, {2, 3}}
                }};
            mBookmarkPosition = 0;
            // A direction of -1 leaves the position at 0.
            if (getPageDirection() != -1)
            {
                mBookmarkPosition =
                    pagePlace[getPageDirection()][this.centerViewport == null ? 1 : 0]
                    [bLowBookmark ? 1 : 0]
                    [bHighBookmark ? 1 : 0];
            }
        }

        @Override
        public void updateBookmark(final boolean isLeft, final boolean bookMark)
        {
            // setBookMarkArea()で実施しているので未実装
        }

        public void setViewport(@Nullable final Bitmap leftBitmap, @Nullable final Bitmap rightBitmap)
        {
            centerViewport = null;
            // Splits the screen at mScreenWidth / 2: a width of 1081 gives a 540 px left half and
            // a 541 px right half.
            int leftW  = mScreenWidth / 2;
            int rightW = mScreenWidth - leftW;

            // Both side rectangles exist after this method even when both bitmaps are null, so
            // setSvTapArea(left, right) skips a side only when its spine is null.
            if (leftViewport == null)
            {
                leftViewport = new RectF();
            }
            if (leftBitmap != null)
            {
                if (!leftBitmap.isRecycled())
                {
                    // alignLeft false pushes the left image against the right edge of its half,
                    // which is the center seam.
                    RectF viewport = calcViewport(
                            leftBitmap.getWidth(), leftBitmap.getHeight(),
                            leftW, mScreenHeight, false
                    );

                    // Only the outer edges are inset; the seam edge keeps its position.
                    if (bPageFrame)
                    {
                        viewport.left +=1;
                        viewport.top +=1;
                        viewport.bottom -=1;
                    }
                    leftViewport.set(viewport);
                }
                else
                {
                    Logger.log("left bitmap has been recycled.");
                }
            }
            else if (rightBitmap != null)
            {
                // A missing left page takes its size from the right bitmap, so both halves get
                // matching rectangles.
                RectF viewport = calcViewport(
                        rightBitmap.getWidth(), rightBitmap.getHeight(),
                        leftW, mScreenHeight, false
                        );
                leftViewport.set(viewport);
            }

            if (rightViewport == null)
            {
                rightViewport = new RectF();
            }
            if (rightBitmap != null)
            {
                if (!rightBitmap.isRecycled())
                {
                    // alignLeft true keeps the image against the left edge of its half, and the
                    // shift by leftW moves it into the right half against the seam. At width 1080,
                    // a 1000×1500 image in a 540×1920 half becomes 540×810, centered vertically
                    // and shifted to (540, 555, 1080, 1365).
                    RectF viewport = calcViewport(
                            rightBitmap.getWidth(), rightBitmap.getHeight(),
                            rightW, mScreenHeight, true
                    );

                    viewport.left += leftW;
                    viewport.right += leftW;
                    if (bPageFrame)
                    {
                        viewport.right -=1;
                        viewport.top +=1;
                        viewport.bottom -=1;
                    }
                    rightViewport.set(viewport);
                }
                else
                {
                    Logger.log("right bitmap has been recycled.");
                }
            }
            else if (leftBitmap != null)
            {
                // A missing right page takes its size from the left bitmap and is placed the same
                // way.
                RectF viewport = calcViewport(
                        leftBitmap.getWidth(), leftBitmap.getHeight(),
                        rightW, mScreenHeight, true
                );
                viewport.left += leftW;
                viewport.right += leftW;
                rightViewport.set(viewport);
            }
        }

        /**
         * 画像付き矩形を、areaWidth×areaHeight 四角形の左寄せ・右寄せとしてアスペクト比(width/height)を保持したまま表示するように、
         * 画像表示のビューポートを計算して返します。
         * @param alignLeft 画像の左寄せにして表示する場合は true
         * @return 計算したビューポートを返します。
         */
        public RectF calcViewport(final float srcImageW, final float srcImageH, final int areaWidth, final int areaHeight, final boolean alignLeft)
        {
            // X 方向の領域比
            float rateW = areaWidth / srcImageW;
            // Same smallest-factor fit as the centered version. Only the horizontal placement
            // differs: flush left at 0 when alignLeft is true, flush right at areaWidth otherwise,
            // and always centered vertically.
            float rateH = areaHeight / srcImageH;
            float rate = rateW < rateH ? rateW : rateH;

            float showImageW = srcImageW * rate;
            float showImageH = srcImageH * rate;

            float w = areaWidth;
            float h = areaHeight;

            RectF viewPort = alignLeft ?
                new RectF(0, (h - showImageH) / 2, showImageW, (h + showImageH) / 2) :
                new RectF(w - showImageW, (h - showImageH) / 2, w, (h + showImageH) / 2);
            return viewPort;
        }

        /**
         * 見開き書籍の場合の、Tap可能エリア設定です。
         * 単一ページ書籍の場合は setSvTapArea(Spine spine), 見開き書籍の場合は setSvTapArea(Spine left, Spine right) を呼び出します。
         *
         * @param left  左ページの Spine
         * @param right 右ページの Spine
         */
        private void setSvTapArea(@Nullable final ISpine left, @Nullable final ISpine right)
        {
            // Each area element becomes an audio area, a link area, or both if it implements both
            // interfaces; other element types add nothing. Each area gets the viewport of the half
            // its spine is drawn in.
            List<IAreaElement> areas;
            if (left != null && leftViewport != null)
            {
                areas = left.getAreaElementList();
                for (IAreaElement area : areas)
                {
                    if (area instanceof IAudioElement)
                    {
                        mTapAreas.add(SvAreaAudio.newInstance(
                                mEpubPackage, (IAudioElement) area, leftViewport, mContext));
                    }
                    if (area instanceof ILinkElement)
                    {
                        mTapAreas.add(SvAreaLink.newInstance(
                                mEpubPackage, (ILinkElement) area, leftViewport, mContext));
                    }
                }
            }
            if (right != null && rightViewport != null)
            {
                areas = right.getAreaElementList();
                for (IAreaElement area : areas)
                {
                    if (area instanceof IAudioElement)
                    {
                        mTapAreas.add(SvAreaAudio.newInstance(
                                mEpubPackage, (IAudioElement) area, rightViewport, mContext));
                    }
                    if (area instanceof ILinkElement)
                    {
                        mTapAreas.add(SvAreaLink.newInstance(
                                mEpubPackage, (ILinkElement) area, rightViewport, mContext));
                    }
                }
            }
        }

        /**
         * 単一ページ書籍の場合の、Tap可能エリア設定です。
         * 見開き書籍の場合は setSvTapArea(Spine left, Spine right), 単一ページ書籍の場合は setSvTapArea(Spine spine) を呼び出します。
         *
         * @param spine ページの Spine
         */
        private void setSvTapArea(@Nullable final ISpine spine)
        {
            // Single-layout version: it needs centerViewport, so no content areas are added when
            // the center bitmap was null or recycled. Each element is checked separately against
            // the audio and link interfaces.
            List<IAreaElement> areas;
            if (spine != null && centerViewport != null)
            {
                areas = spine.getAreaElementList();
                for (IAreaElement area : areas)
                {
                    if (area instanceof IAudioElement)
                    {
                        mTapAreas.add(SvAreaAudio.newInstance(
                                mEpubPackage, (IAudioElement) area, centerViewport, mContext));
                    }
                    if (area instanceof ILinkElement)
                    {
                        mTapAreas.add(SvAreaLink.newInstance(
                                mEpubPackage, (ILinkElement) area, centerViewport, mContext));
                    }
                }
            }
        }
    }
}
