/*
 * A pluggable drawing step. setup receives the viewport size, and draw renders from the context
 * using the render target's projection-view and model matrices; reset is also provided.
 */
package com.draratro.drbd.epubreader2.renderer;

import androidx.annotation.NonNull;

import com.draratro.drbd.epubreader2.IPageRenderer;

public interface IRendererFunction {
    void setup(int width, int height);
    void draw(@NonNull IDrawingContext p, @NonNull float[] rtPVMatrix, @NonNull float[] rtMMatrix, IPageRenderer.IOperation op);
    void reset();
}
