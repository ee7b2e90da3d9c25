/*
 * Contract for interpolating a vertical position from a start to an end over a duration,
 * optionally with start and end speeds. After setInitialPosition, getPosition samples by time or
 * tick and reports values to an optional IResult.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.Nullable;

public interface IPositionInterpolator {
    boolean getPosition(int direction, long time, @Nullable IResult result);

    boolean getPosition(long tick, @Nullable IResult result);

    long getDuration();

    float getDistanceY();

    float getGoalY();

    float getStartY();

    boolean isUpward();

    boolean isDownward();

    void setInitialPosition(float[] start, float[] end, long duration);

    void setInitialPosition(float[] start, float[] end, long duration, float startSpeed);

    void setInitialPosition(float[] start, float[] end, long duration, float startSpeed, float endSpeed);


    void cancel();

    boolean isCompleted();

    boolean isCanceled();

    float getStartAbsPos();

    float getEndAbsPos();

    /**
     * Callback for getPosition samples. Both getPosition overloads accept null in its place.
     */
    public interface IResult {
        void onPosition(float y, float distance, float gy, float startAbsPos, float endAbsPos, float endSpeed);
    }
}
