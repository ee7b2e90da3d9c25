package com.draratro.drbd.epubreader2.sview2;

import android.opengl.Matrix;

/**
 * Matrix helpers of the renderers.
 */
public final class MatrixHelper {
    private MatrixHelper() {
    }

    /**
     * The part of the model that the view shows: the corners (-1,-1) and (1,1) of the view taken
     * back through the inverse of the 4x4 matrix at m[mOffset] (the renderer's scaling x drawing
     * matrix). Writes minX, minY, maxX, maxY at out[outOffset..outOffset+3].
     * @return false when the matrix can't be inverted (out is left as it was)
     */
    public static boolean calcViewportBoundary(float[] out, int outOffset, float[] m, int mOffset) {
        float[] inv = new float[16];
        if (!Matrix.invertM(inv, 0, m, mOffset)) {
            return false;
        }
        float[] v = {-1f, -1f, 0f, 1f, 1f, 1f, 0f, 1f};
        float[] r = new float[8];
        Matrix.multiplyMV(r, 0, inv, 0, v, 0);
        Matrix.multiplyMV(r, 4, inv, 0, v, 4);
        float x0 = r[0] / r[3], y0 = r[1] / r[3];
        float x1 = r[4] / r[7], y1 = r[5] / r[7];
        out[outOffset] = Math.min(x0, x1);
        out[outOffset + 1] = Math.min(y0, y1);
        out[outOffset + 2] = Math.max(x0, x1);
        out[outOffset + 3] = Math.max(y0, y1);
        return true;
    }
}
