/*
 * Contract for checking a box at x, y of size w by h against the viewport, using the matrix at
 * offset index in the given array. The resulting left and top are reported through the callback
 * rather than returned.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import androidx.annotation.NonNull;

public interface IViewportBoundary {
    void boundaryCheck(@NonNull IRootRenderer rootRenderer, float[] matrix, int index, float x, float y, float w, float h,
                       @NonNull IBoundaryCheckCallback callback);

    interface IBoundaryCheckCallback {
        void onResult(float l, float t);
    }
}
