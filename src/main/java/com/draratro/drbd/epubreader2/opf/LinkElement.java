/*
 * Link area holding an href, a rectangle and an optional image media that only its setter fills.
 */
package com.draratro.drbd.epubreader2.opf;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LinkElement implements ILinkElement{
    @Nullable private IMedia mImageMedia;
    private String mHref;
    private RectF mRect;

    /**
     * Keeps the caller's RectF instance rather than a copy.
     */
    public LinkElement(String _href, RectF _rect) {
        mHref = _href;
        mRect = _rect;
    }

    /**
     * frame をビューポートの幅と高さで正規化した矩形を持つ
     */
    public LinkElement(String _href, float _frame_left, float _frame_top, float _frame_width, float _frame_height, RectF _viewport) {
        mHref = _href;

        // Only the viewport's width and height are used, not its left or top. Viewport
        // 0,0,800,1200 with a frame at 80,300 sized 160 by 600 gives 0.1, 0.25, 0.3, 0.75.
        final float div_x = _viewport.right - _viewport.left;
        final float div_y = _viewport.bottom - _viewport.top;
        mRect = new RectF(_frame_left / div_x, _frame_top / div_y, (_frame_left + _frame_width) / div_x, (_frame_top + _frame_height) / div_y);
    }

    @Override
    @NonNull
    public RectF getRect() {
        return mRect;
    }

    @Override
    public String getHref() {
        return mHref;
    }

    @Override
    @Nullable
    public IMedia getImageMedia() { return mImageMedia; }

    @Override
    public void setHref(final String _href) {
        mHref = _href;
    }

    @Override
    public void setImageMedia(final @Nullable IMedia _imageMedia) {
        mImageMedia = _imageMedia;
    }
}
