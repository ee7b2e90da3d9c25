package com.draratro.drbd.epubreader2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.opf.Cfi;
import com.draratro.drbd.epubreader2.opf.ICfi;

/**
 * A captured page of the reflowable reader: its page info and a screen-sized bitmap from the
 * bitmap manager, into which the web view's picture is copied. The bitmap goes back to the
 * manager on cleanup.
 */
public class PageData implements IPageData {
    @NonNull
    private final IBitmapManager mBitmapManager;
    @NonNull
    private final IEpubPageInfo mPageInfo;
    private final int mWidth;
    private final int mHeight;
    @Nullable
    private Bitmap mBitmap;
    private volatile boolean bValid = false;

    private PageData(@NonNull IBitmapManager bitmapManager, int width, int height, @NonNull IEpubPageInfo pageInfo) {
        mBitmapManager = bitmapManager;
        mWidth = width;
        mHeight = height;
        mPageInfo = pageInfo;
    }

    public static IPageData newInstance(@NonNull IBitmapManager bitmapManager, int width, int height, @NonNull IEpubPageInfo pageInfo) {
        return new PageData(bitmapManager, width, height, pageInfo);
    }

    @NonNull
    @Override
    public IEpubPageInfo getPageInfo() {
        return mPageInfo;
    }

    /**
     * True when the CFI lies on this page: at or after the page's top CFI and before the top of
     * the next page (with no next page, anywhere after the top).
     */
    @Override
    public boolean hitTest(String cfiString) {
        ICfi target = Cfi.newInstance(cfiString);
        ICfi top = Cfi.newInstance(mPageInfo.getLowerPageTopCfi());
        if (target == null || top == null || target.compareTo(top) < 0) {
            return false;
        }
        String next = mPageInfo.getNextPageCfi();
        if (TextUtils.isEmpty(next)) {
            return true;
        }
        ICfi nextTop = Cfi.newInstance(next);
        return nextTop == null || target.compareTo(nextTop) < 0;
    }

    @Override
    public synchronized void cleanup() {
        bValid = false;
        if (mBitmap != null) {
            mBitmapManager.dispose(mBitmap);
            mBitmap = null;
        }
    }

    @Override
    public boolean isValid() {
        return bValid;
    }

    @Override
    public void setValid(boolean isValid) {
        bValid = isValid;
    }

    /** The page's bitmap, taken from the manager on first use. */
    @Nullable
    @Override
    public synchronized Bitmap getImageData() {
        if (mBitmap == null && mWidth > 0 && mHeight > 0) {
            mBitmap = mBitmapManager.get(mWidth, mHeight);
        }
        return mBitmap;
    }
}
