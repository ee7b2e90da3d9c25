/*
 * Moves a 2D point from start to goal over a duration. Set it up once, then poll getPosition with
 * the elapsed time. It passes the point to the optional callback and returns whether it has
 * finished.
 */
package com.draratro.drbd.epubreader2.renderer;

import androidx.annotation.Nullable;

public interface IPositionInterpolator {
    public interface IResult {
        void onPosition(float x, float y);
    }

    void setInitialPosition(float[] startPosition, float[] goalPosition, long duration);
    boolean getPosition(long delta, @Nullable IResult result);
    boolean isCompleted();
}
