/*
 * Moves a 2D point in a straight line from start to goal, with progress proportional to elapsed
 * time. setInitialPosition stores the endpoints and duration and clears the completion flag. Each
 * getPosition call turns elapsed time into a fraction, clamps it to [0,1], passes it through a
 * linear TimeInterpolator and reports the blended point. The completion flag stays set until the
 * next setInitialPosition.
 */
package com.draratro.drbd.epubreader2.renderer;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;

public class LinearPositionInterpolator implements IPositionInterpolator {
    private float[] mStartPosition = {0.0f, 0.0f};
    private float[] mGoalPosition = {0.0f, 0.0f};
    private long    mDuration;
    private boolean bCompleted;
    @NonNull
    private TimeInterpolator mInterpolator = new LinearInterpolator();

    public static LinearPositionInterpolator newInstance(){
        return new LinearPositionInterpolator();
    }

    private LinearPositionInterpolator(){
    }

    @Override
    public void setInitialPosition(float[] startPosition, float[] goalPosition, long duration){
        // The arrays are kept by reference, so changing them during the animation changes the
        // path.
        mStartPosition = startPosition;
        mGoalPosition  = goalPosition;
        mDuration      = duration;
        bCompleted     = false;

        Logger.debug("setInitialPosition([%.2f,%.2f] -> [%.2f,%.2f], %d",
                mStartPosition[0], mStartPosition[1],
                mGoalPosition[0], mGoalPosition[1],
                mDuration
        );
    }

    @Override
    public boolean getPosition(long delay, @Nullable IResult result){
        // Example: delay 150 with duration 300 gives t=0.5, the midpoint. With zero duration,
        // delay 0 gives 0/0=NaN and a positive delay gives +infinity; the check below catches
        // both.
        float t = ((float)delay) / ((float)(mDuration));
        // Overshoot clamps to the goal and marks completion. A non-negative delay with zero
        // duration also finishes immediately.
        if( t >= 1.0f || Float.isNaN(t) ){
            t = 1.0f;
            bCompleted = true;
        }
        // A negative delay gives a negative t, which is clamped to the start point without marking
        // completion.
        t = t <= 0.0f ? 0.0f : t;

        // LinearInterpolator returns t unchanged; a different interpolator would change the easing
        // without touching the blend below.
        t = mInterpolator.getInterpolation(t);

        // Example: start (0,0), goal (100,40) and t=0.5 give (50,20).
        float x = mStartPosition[0] + t * (mGoalPosition[0]-mStartPosition[0]);
        float y = mStartPosition[1] + t * (mGoalPosition[1]-mStartPosition[1]);

        Logger.debug("getPosition([%.2f,%.2f] -> [%.2f,%.2f], %d, %.2f",
                mStartPosition[0], mStartPosition[1],
                mGoalPosition[0], mGoalPosition[1],
                delay, t
        );

        // With a null callback, the call still updates and returns the completion state.
        if( result != null ){
            result.onPosition(x, y);
        }

        return bCompleted;
    }

    @Override
    public boolean isCompleted() {
        return bCompleted;
    }
}
