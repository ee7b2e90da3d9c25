package com.draratro.drbd.epubreader2.sview2.area;

import androidx.annotation.Nullable;

import com.draratro.drbd.epubreader2.sview2.ISv2PageData;

/**
 * Implementation of an area representing a bookmark
 *
 */
public class Sv2AreaBookmark extends Sv2Area implements ISv2AreaBookmark {
    private int mLocation;
    private ISv2PageData pageData;

    /**
     * Constructing a bookmark area
     *
     * @param left left edge of the area
     * @param top top edge of the area
     * @param right right edge of the area
     * @param bottom bottom edge of the area
     * @param data data of the page this bookmark area belongs to
     * @param location location of the bookmark
     */
    private Sv2AreaBookmark(float left, float top, float right, float bottom,
                            ISv2PageData data,
                            int location) {
        super();
        // Coordinates are stored as given, with no page-to-screen scaling as in the link and audio
        // areas.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        pageData = data;
        mLocation = location;
    }

    public static Sv2AreaBookmark newInstance(float left, float top, float right, float bottom, ISv2PageData data, int location) {
        return new Sv2AreaBookmark(left, top, right, bottom, data, location);
    }

    /**
     * Respond to a tap at (x, y)
     *
     * @param x gl coordinate
     * @param y gl coordinate
     * @param callback mostly the page view
     */
    @Override
    public boolean onTap(float x, float y, @Nullable ITapCallback callback) {
        // Unlike the other areas, this does not call super.onTap, so no tap time is recorded. The
        // tap counts as handled only when a callback is present.
        boolean result = false;
        if (null != callback) {
            callback.tapBookmark(pageData);
            result = true;
        }
        return result;
    }

    @Override
    public int location() {
        return mLocation;
    }
}
