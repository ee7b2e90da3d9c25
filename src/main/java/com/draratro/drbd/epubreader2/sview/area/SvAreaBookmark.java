/*
 * Holds a fixed rectangle, an optional spine and an optional callback, all set at creation and
 * never changed. A tap records its time for the feedback animation and then defers to the
 * callback, whose answer becomes the result.
 */
package com.draratro.drbd.epubreader2.sview.area;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.opf.ISpine;
import com.draratro.drbd.epubreader2.sview.ISvDrawingContext;

/**
 * Bookmark corner of one spine's page. A tap hands the spine to the bookmark callback, which
 * toggles the mark.
 */
public class SvAreaBookmark extends SvArea implements ISvAreaBookmark {
    @Nullable
    private final ISpine mSpine;
    @Nullable
    private final ICallback mCallback;
    private final int mLocation;

    private SvAreaBookmark(float left, float top, float right, float bottom,
                           @Nullable ISpine spine, @Nullable ICallback callback, int location) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        mSpine = spine;
        mCallback = callback;
        mLocation = location;
    }

    public static SvAreaBookmark newInstance(float left, float top, float right, float bottom,
                                             @Nullable ISpine spine, @Nullable ICallback callback, int location) {
        return new SvAreaBookmark(left, top, right, bottom, spine, callback, location);
    }

    @Override
    public boolean onTap(float x, float y, @NonNull ISvDrawingContext.ICallback callback) {
        super.onTap(x, y, callback);
        return mCallback != null && mCallback.onTap(mSpine);
    }

    @Override
    public int location() {
        return mLocation;
    }
}
