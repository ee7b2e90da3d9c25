/*
 * Contract for a single-page renderer with three page slots, left, center and right. Each slot has
 * its own render target, page vertex buffer and texture. The renderer also has one area vertex
 * buffer and a single float array that holds all its matrices.
 */
package com.draratro.drbd.epubreader2.sview2.renderer;

import android.content.Context;

import androidx.annotation.IntDef;

import app.opengl.RenderTarget;
import app.opengl.Texture;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

interface ISv2SingleRenderer extends ISv2Renderer {
    /**
     * Float offsets into matrix(). Each 4x4 matrix takes 16 floats, so kBoundaryWork at 144 ends
     * at 159, and kMatrixCounts of 10 needs an array of 160 floats.
     */
    int kIdentityMatrix = 0; // 0-15
    int kDrawingMatrix = 16; // 16-31
    int kDrawingWork = 32; // 32-47
    int kScalingMatrix = 48; // 48-63
    int kScalingWork = 64; // 64-79
    int kDrawingInvert = 80; //80-95
    int kLeftMatrix = 96; //kLeftPage 96-111
    int kCenterMatrix = 112; //kCenterPage 112-127
    int kRightMatrix = 128; //kRightPage 128-143
    int kBoundaryWork = 144; //144-159
    int kMatrixCounts = 10;

    int kShiftLeft = 0;
    int kShiftRight = 1;
    int kShiftCancel = 2;

    @IntDef({kShiftLeft, kShiftRight, kShiftCancel})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShiftDirection {
    }

    /**
     * Slot indices 0 to 2 for pageFbo, pageVbo and texture. kPageCounts gives the number of slots.
     */
    int kLeftPage = 0;
    int kCenterPage = 1;
    int kRightPage = 2;
    int kPageCounts = 3;

    @IntDef({kLeftPage, kCenterPage, kRightPage, kPageCounts})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageIndex {
    }

    IRootRenderer rootRenderer();

    RenderTarget pageFbo(@PageIndex int pageIndex);

    IPageVBO pageVbo(@PageIndex int pageIndex);

    Texture texture(@PageIndex int pageIndex);

    IAreaVBO areaVbo();

    float[] matrix();

    Context getContext();
}
