/*
 * Replaces timed interpolation for flip transitions with an immediate jump. It records start and
 * goal coordinates, and the first getPosition call reports the goal as the current position and
 * marks the motion complete. Duration and both absolute positions are always 0. An instance starts
 * out completed. The three- and five-argument setInitialPosition overloads mark it not completed
 * until getPosition or cancel is called.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.Nullable;

/**
 * FlipPositionInterpolator
 *  Flip用 PositionInterpolator 置き換え部品
 */
public class FlipPositionInterpolator implements IPositionInterpolator {
    /**
     * Starts true, so an instance that was never given positions reports itself finished.
     */
    private boolean bCompleted = true;
    private boolean bCanceled = false;
    private float startX, startY, goalX, goalY;

    private FlipPositionInterpolator() {
        // nop
    }

    public static FlipPositionInterpolator newInstance() {
        return new FlipPositionInterpolator();
    }

    /**
     * This overload ignores all its arguments, so the state and coordinates stay as they were.
     */
    @Override
    public void setInitialPosition(
            final float[] startPos, final float[] goalPos,
            final long millis, final float startAbsPos) {
        // nop
    }

    @Override
    public void setInitialPosition(
            final float[] startPos, final float[] goalPos,
            final long millis, final float startAbsPos, final float endAbsPos) {
        // Only indices 0 and 1 are read, so each array needs at least two elements; millis and
        // both absolute positions are ignored.
        startX = startPos[0];
        startY = startPos[1];
        goalX = goalPos[0];
        goalY = goalPos[1];

        bCompleted = false;
        bCanceled = false;
    }

    @Override
    public void setInitialPosition(
            final float[] startPos, final float[] goalPos, final long millis) {
        // Forwards 0 for both absolute positions, which the five-argument overload does not use.
        setInitialPosition(startPos, goalPos, millis, 0f, 0f);
    }

    @Override
    public void cancel() {
        // Marks the motion both completed and canceled; a later getPosition call clears canceled
        // again.
        bCompleted = true;
        bCanceled = true;
    }

    @Override
    public float getDistanceY() {
        return goalY - startY;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public float getEndAbsPos() {
        return 0;
    }

    @Override
    public float getGoalY() {
        return goalY;
    }

    @Override
    public float getStartAbsPos() {
        return 0;
    }

    @Override
    public float getStartY() {
        return startY;
    }

    @Override
    public boolean isCanceled() {
        return bCanceled;
    }

    @Override
    public boolean isCompleted() {
        return bCompleted;
    }

    @Override
    public boolean isDownward() {
        // A goal y smaller than the start y gives a negative distance and counts as downward; for
        // example, start 100 and goal 40 give -60. Equal values are neither upward nor downward.
        return getDistanceY() < 0;
    }

    @Override
    public boolean isUpward() {
        return getDistanceY() > 0;
    }

    @Override
    public boolean getPosition(final long millis, @Nullable final IResult resultObject) {
        bCompleted = true;
        // Completion is forced on whatever millis is, so each call finishes the motion at once.
        bCanceled = false;

        if (resultObject != null) {
            // Reports the goal as the current position, followed by the start and goal
            // coordinates.
            resultObject.onPosition(goalX, goalY,
                    startX, startY,
                    goalX, goalY);
        }

        // always completed
        return true;
    }

    /**
     * @param count Count Number (0/1/..)
     * @param millis Elapsed Time (ms)
     * @param resultObject result pointer Object
     * @return complete or not (true=complete)
     */
    @Override
    public boolean getPosition(int count, long millis, @Nullable IResult resultObject) {
        // count is ignored, so every call behaves like the two-argument getPosition.
        return getPosition(millis, resultObject);
    }
}
