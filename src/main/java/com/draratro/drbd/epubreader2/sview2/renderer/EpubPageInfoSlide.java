/*
 * Describes one page for the slide layout. It derives the bookmark side, bookmark flag, start CFI
 * and page number from one ISv2PageData. For spread values 0, 3 and 4 the page direction picks the
 * bookmark side. For 1 and 2 the side is fixed at 1 or 2, unless bookmarkInversion is set, in
 * which case the direction decides here too. The viewport has only a centre rectangle and no
 * table-of-contents URL is offered.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

import app.media.EpubCfi;

/**
 * EpubPageInfoSlide
 *  Slide 用のレイアウト情報を持つ部品。
 */
class EpubPageInfoSlide extends SimpleEpubPageInfo {
    private int mBookmarkPosition;
    private IEpubViewport mViewport;

    /**
     * bookmarkInversion affects only spread values 1 and 2.
     */
    public EpubPageInfoSlide(@NonNull final ISv2PageData lowerPage, final boolean bookmarkInversion) {
        super(lowerPage);

        // For a spread value outside 0 to 4 no case matches and mBookmarkPosition stays at the int
        // default of 0.
        switch (lowerPage.getSpread()) {
            case 0:
            case 3:
            case 4:
                // しおり位置をページの向きから設定
                if (lowerPage.getPageDirection() == 0) {
                    mBookmarkPosition = 2;
                }
                else {
                    mBookmarkPosition = 1;
                }
                break;
            case 1:
                // しおり位置を設定
                if (bookmarkInversion) {
                    if (lowerPage.getPageDirection() == 0) {
                        mBookmarkPosition = 2;
                    }
                    else {
                        mBookmarkPosition = 1;
                    }
                }
                else {
                    // Without inversion, spread 1 always puts the bookmark at position 1, whatever
                    // the direction.
                    mBookmarkPosition = 1;
                }
                break;
            case 2:
                // しおり位置を設定
                if (bookmarkInversion) {
                    if (lowerPage.getPageDirection() == 0) {
                        mBookmarkPosition = 2;
                    }
                    else {
                        mBookmarkPosition = 1;
                    }
                }
                else {
                    // Without inversion, spread 2 always puts the bookmark at position 2.
                    mBookmarkPosition = 2;
                }
                break;
        }

        // しおり設定
        if (lowerPage.isBookmarked()) {
            mLowerPageHasBookMark = true;
        }

        // 開始CFI/ページ番号を設定
        mLowerCfi = EpubCfi.toCfi(lowerPage.getCfiStep());
        mLowerPageNum = lowerPage.getPageNumber();

        // Left and right are null, and the centre is a new empty RectF on each call.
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

    // TOCのURL設定項目
    @Override
    public String getTocUrl() {
        return null;
    }

    @Override
    public IEpubViewport getViewport() {
        return mViewport;
    }
}
