package com.draratro.drbd.epubreader2.taparea;

import android.view.MotionEvent;

import com.draratro.drbd.epubreader2.IViewController;

/**
 * A tap region of a page, in page coordinates, and what a tap on it does.
 */
public interface IEpubTapArea {
    float getLeft();

    float getTop();

    float getRight();

    float getBottom();

    /**
     * Runs the tap action.
     * @return true when the tap was consumed here
     */
    boolean onTap(MotionEvent event, IViewController viewController);
}
