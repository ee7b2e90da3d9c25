/*
 * Bookmark region built from explicit coordinates rather than JSON. It carries the bookmark's CFI
 * string, its title and a position code. A tap forwards position 0 or 1 to the view controller's
 * bookmark handler.
 */
package com.draratro.drbd.epubreader2.taparea;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IViewController;

/**
 * Tap area for a bookmark.
 */
public class EpubTapAreaBookmark extends EpubTapArea implements IEpubTapAreaBookmark {
    private final String mCfiString;
    private final String mTitle;
    private final int mPosition;

    private EpubTapAreaBookmark(float left, float top, float right, float bottom, String cfiString, int position, String title) {
        // A null path and a false flag are passed because the base constructor uses only the
        // rectangle.
        super(left, top, right, bottom, null, false);

        mCfiString = cfiString;
        mTitle = title;
        mPosition = position;
    }

    public static EpubTapAreaBookmark newInstance(float left, float top, float right, float bottom, String cfiString, int position, String title) {
        return new EpubTapAreaBookmark(left, top, right, bottom, cfiString, position, title);
    }

    @Override
    public boolean onTap(MotionEvent event, IViewController viewController) {
        // Positions other than 0 and 1 trigger nothing.
        switch (mPosition) {
            case 0:
                viewController.tapBookmark(0);
                break;
            case 1:
                viewController.tapBookmark(1);
                break;
            default:
                break;
        }

        // The tap is reported as handled for every position, so it is consumed even when nothing
        // happens.
        return true;
    }

    /**
     * copy constructor
     */
    private EpubTapAreaBookmark(@NonNull EpubTapAreaBookmark other) {
        super(other);

        this.mCfiString = other.mCfiString;
        this.mTitle = other.mTitle;
        this.mPosition = other.mPosition;
    }

    @Override
    public String getCfiString() {
        return mCfiString;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }
}
