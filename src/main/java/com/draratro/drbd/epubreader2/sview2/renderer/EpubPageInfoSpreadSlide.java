/*
 * Describes a two-page spread for the slide layout by copying values from the ISpreadPageInfo
 * attached to the page's spread page. The constructor maps the spread's bookmark position onto
 * lower and higher page flags. It then picks a split or joined viewport from the page location,
 * reduces the view type to 0 or 1, and copies the first/last state and each side's CFI and page
 * number. When either side's CFI step is null, that side's CFI is null and its page number is -1.
 * The getters return these stored values.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

import app.media.EpubCfi;

/**
 * EpubPageInfoSpreadSlide
 *  Spread Slide レイアウト情報を持つ
 */
class EpubPageInfoSpreadSlide extends SimpleEpubPageInfo {
    // しおり位置
    private int mBookmarkPosition;  //Get処理: Override

    // 表示領域 (for Left/Right)
    @NonNull
    private IEpubViewport mViewport;

    // Viewタイプ
    private int mViewType;  //Get処理: Override

    //表示領域定義
    private static final IEpubViewport forCenter = new IEpubViewport() {
        // Both viewport objects are static, so every spread using forCenter gets this same RectF;
        // writing into it changes it for all of them.
        private RectF dummyRect = new RectF();
        @Override
        public ViewportType getViewportType() {
            return ViewportType.Single;
        }

        @Nullable
        @Override
        public RectF getLeftViewport() {
            return null;
        }

        @Nullable
        @Override
        public RectF getRightViewport() {
            return null;
        }

        @Nullable
        @Override
        public RectF getCenterViewport() {
            return dummyRect;
        }
    };

    private static final IEpubViewport forLeftRight = new IEpubViewport() {
        // The split viewport returns the very same RectF for left and right, so the two can never
        // hold different rectangles.
        private RectF dummyRect = new RectF();
        @Override
        public ViewportType getViewportType() {
            return ViewportType.Double;
        }

        @Nullable
        @Override
        public RectF getLeftViewport() {
            return dummyRect;
        }

        @Nullable
        @Override
        public RectF getRightViewport() {
            return dummyRect;
        }

        @Nullable
        @Override
        public RectF getCenterViewport() {
            return null;
        }
    };

    public EpubPageInfoSpreadSlide(@NonNull final ISv2PageData lowerPage) {
        super(lowerPage);

        // Every value below is read from this one pageInfo; getSpreadPage and getSpreadPageInfo
        // must both return non-null objects, or construction throws.
        ISpreadPageInfo pageInfo = lowerPage.getSpreadPage().getSpreadPageInfo();

        int contentDirection = pageInfo.getContentDirection();

        int bmPos = pageInfo.getBookmarkPosition();
        // Positions 1 and 2 name a side, and content direction decides which page that is. For
        // example, position 1 with direction 0 flags the lower page, and with any other direction
        // the higher page. Position 3 flags both pages; 0 or any unknown value flags neither and
        // is stored as 0.
        switch (bmPos) {
            case 1:
                mBookmarkPosition = 1;
                if (contentDirection == 0) {
                    mLowerPageHasBookMark = true;
                    mHigherPageHasBookMark = false;
                }
                else {
                    mLowerPageHasBookMark = false;
                    mHigherPageHasBookMark = true;
                }
                break;
            case 2:
                // Position 2 is the mirror of case 1: direction 0 flags the higher page, any other
                // direction the lower one.
                mBookmarkPosition = 2;
                if (contentDirection == 0) {
                    mLowerPageHasBookMark = false;
                    mHigherPageHasBookMark = true;
                }
                else {
                    mLowerPageHasBookMark = true;
                    mHigherPageHasBookMark = false;
                }
                break;
            case 3:
                mBookmarkPosition = 3;

                mLowerPageHasBookMark = true;
                mHigherPageHasBookMark = true;
                break;
            case 0:
            default:
                mBookmarkPosition = 0;

                mLowerPageHasBookMark = false;
                mHigherPageHasBookMark = false;
                break;
        }

        int pageLocation = pageInfo.getPageLocation();
        // Locations 1, 2 and 3 use the split left/right viewport; any other value, 0 included,
        // uses the joined centre viewport.
        if (pageLocation == 1 || pageLocation == 2 || pageLocation == 3) {
            // 左右分割
            mViewport = forLeftRight;
        }
        else {
            // 左右連結
            mViewport = forCenter;
        }

        // Any view type other than 1, including unknown values, is stored as 0.
        if (pageInfo.getViewType() != 1) {
            mViewType = 0;
        }
        else {
            mViewType = 1;
        }

        // 最初のページ/最後のページ
        bFirstPage = pageInfo.isFirstPage();
        bLastPage = pageInfo.isLastPage();

        // With a null lower step no conversion is done: the lower CFI becomes null and the page
        // number -1.
        if (pageInfo.getLowerCfiStep() != null) {
            mLowerCfi = EpubCfi.toCfi(pageInfo.getLowerCfiStep());
            mLowerPageNum = pageInfo.getLowerPageNumber();
        }
        else {
            mLowerCfi = null;
            mLowerPageNum = -1;
        }

        // The higher side follows the same rule as the lower side: a null step gives a null CFI
        // and page number -1.
        if (pageInfo.getHigherCfiStep() != null) {
            mHigherCfi = EpubCfi.toCfi(pageInfo.getHigherCfiStep());
            mHigherPageNum = pageInfo.getHigherPageNumber();
        }
        else {
            mHigherCfi = null;
            mHigherPageNum = -1;
        }
    }

    @Override
    public boolean getHigherPageHasBookMark() {
        return super.getHigherPageHasBookMark();
    }

    @Override
    public int getHigherPageNum() {
        return super.getHigherPageNum();
    }

    @Override
    public String getHigherPageTopCfi() {
        return super.getHigherPageTopCfi();
    }

    @Override
    public boolean getLowerPageHasBookmark() {
        return super.getLowerPageHasBookmark();
    }

    @Override
    public int getBookmarkPosition() {
        return mBookmarkPosition;
    }

    @Override
    public int getLowerPageNum() {
        // Returns the field set in the constructor, which is -1 when the lower CFI step was null.
        return mLowerPageNum;
    }

    @Override
    public String getLowerPageTopCfi() {
        return mLowerCfi;
    }

    // TOCに設定するURL項目
    @Override
    public String getTocUrl() {
        return null;
    }

    @Override
    public int getViewType() {
        // Always 0 or 1, because of the reduction done in the constructor.
        return mViewType;
    }

    @Override
    public IEpubViewport getViewport() {
        // Returns one of the two shared static viewports, chosen by page location.
        return mViewport;
    }

    @Override
    public boolean isFirstPage() {
        return bFirstPage;
    }

    @Override
    public boolean isLastPage() {
        return bLastPage;
    }
}
