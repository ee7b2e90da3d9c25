/*
 * Describes one page for single-page display. It fills the inherited bookmark flag, start CFI and
 * page number from one ISv2PageData. Unlike the horizontal variant it ignores the spread value and
 * chooses the bookmark side from the page direction alone, whether or not the page is bookmarked.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.IEpubViewport;
import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

import app.media.EpubCfi;

class EpubPageInfoForOmfVertical extends SimpleEpubPageInfo {
    private int mBookmarkPosition;
    private IEpubViewport mViewport;

    public EpubPageInfoForOmfVertical(@NonNull final ISv2PageData lowerPage) {
        super(lowerPage);

        // Direction 0 gives bookmark position 2 and any other direction gives 1.
        if (lowerPage.getPageDirection() == 0) {
            mBookmarkPosition = 2;
        }
        else {
            mBookmarkPosition = 1;
        }

        // しおり設定
        if (lowerPage.isBookmarked()) {
            mLowerPageHasBookMark = true;
        }

        // 開始CFI/ページ番号を設定
        mLowerCfi = EpubCfi.toCfi(lowerPage.getCfiStep());
        mLowerPageNum = lowerPage.getPageNumber();

        // Left and right are null, and the centre is a fresh empty RectF on each call.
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
