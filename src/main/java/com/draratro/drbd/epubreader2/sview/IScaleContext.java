package com.draratro.drbd.epubreader2.sview;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom driven straight from a ScaleGestureDetector: start (pivot), each step, and the end.
 */
public interface IScaleContext {
    void scalingInitPivot(ScaleGestureDetector detector);

    void scalingApplyGesture(ScaleGestureDetector detector);

    void scalingDone(ScaleGestureDetector detector);
}
