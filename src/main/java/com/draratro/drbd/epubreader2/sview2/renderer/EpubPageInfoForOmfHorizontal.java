/*
 * Describes one page for single-page display. It fills the bookmark side, bookmark flag, start CFI
 * and page number inherited from SimpleEpubPageInfo, all from one ISv2PageData. The bookmark side
 * depends on the page's spread value: for 0, 3 and 4 the page direction decides it, and for 1 and
 * 2 it is fixed. The viewport has only a centre rectangle and no table-of-contents URL is offered.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

import app.media.EpubCfi;

/**
 * EpubPageInfoForOmfHorizontal
 *  1ページの情報をかかえる
 */
class EpubPageInfoForOmfHorizontal extends SimpleEpubPageInfo {
    /**
     * Stays 0 when the spread value matches no case, or when a page with spread 0, 3 or 4 is not
     * bookmarked.
     */
    private int mBookmarkPosition = 0;
    private IEpubViewport mViewport;

    public EpubPageInfoForOmfHorizontal(@NonNull final ISv2PageData lowerPage) {
        super(lowerPage);

        // A spread value outside 0 to 4 matches no case, so the bookmark, CFI and page number are
        // not set here.
        switch (lowerPage.getSpread()) {
            case 0:
            case 3:
            case 4:
                // しおり位置をページの向きから設定
                if (lowerPage.isBookmarked()) {
                    // Direction 0 puts the bookmark at position 2 and any other direction at 1;
                    // for example, a bookmarked page with direction 1 gets 1.
                    if (lowerPage.getPageDirection() == 0) {
                        mBookmarkPosition = 2;
                    }
                    else {
                        mBookmarkPosition = 1;
                    }
                    mLowerPageHasBookMark = true;
                }

                // 開始CFI / ページ番号を設定
                mLowerCfi = EpubCfi.toCfi(lowerPage.getCfiStep());
                mLowerPageNum = lowerPage.getPageNumber();
                break;
            case 1:
                // しおり位置を設定
                if (lowerPage.isBookmarked()) {
                    mLowerPageHasBookMark = true;
                }
                // Unlike the 0/3/4 case, the position is set even when the page has no bookmark;
                // only the flag depends on isBookmarked.
                mBookmarkPosition = 1;

                // 開始CFI / ページ番号を設定
                mLowerCfi = EpubCfi.toCfi(lowerPage.getCfiStep());
                mLowerPageNum = lowerPage.getPageNumber();
                break;
            case 2:
                // しおり位置を設定
                if (lowerPage.isBookmarked()) {
                    mLowerPageHasBookMark = true;
                }
                // Spread 2 mirrors spread 1 but fixes the position at 2.
                mBookmarkPosition = 2;

                // 開始CFI / ページ番号を設定
                mLowerCfi = EpubCfi.toCfi(lowerPage.getCfiStep());
                mLowerPageNum = lowerPage.getPageNumber();
                break;
        }

        // Left and right are null, and the centre is a new empty RectF on each getCenterViewport
        // call.
        mViewport = new IEpubViewport() {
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
                return new RectF();
            }
        };
    }

    @Override
    public int getBookmarkPosition() {
        return mBookmarkPosition;
    }

    @Override
    public String getTocUrl() {
        return null;
    }

    @Override
    public IEpubViewport getViewport() {
        return mViewport;
    }
}
